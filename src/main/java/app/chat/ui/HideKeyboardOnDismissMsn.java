/*
 * On dialog dismissal, toggles the TelaConversaMSN screen's soft keyboard through
 * InputMethodManager.
 */
package app.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.elnerel.emoji.TelaConversaMSN;

public class HideKeyboardOnDismissMsn implements DialogInterface.OnDismissListener {
    public final TelaConversaMSN msn;


    public HideKeyboardOnDismissMsn(TelaConversaMSN msn) {
        this.msn = msn;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final InputMethodManager inputMethodManager = (InputMethodManager) msn.getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the current state, so a hidden keyboard is shown and a showing one
        // is hidden; hide flags of 0 put no condition on hiding.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
