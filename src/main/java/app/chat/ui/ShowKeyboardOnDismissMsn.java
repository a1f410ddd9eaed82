/*
 * On dialog dismissal, toggles the TelaConversaMSN screen's soft keyboard through
 * InputMethodManager.
 */
package app.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.elnerel.emoji.TelaConversaMSN;

public class ShowKeyboardOnDismissMsn implements DialogInterface.OnDismissListener {

    public final TelaConversaMSN msn;


    public ShowKeyboardOnDismissMsn(TelaConversaMSN msn) {
        this.msn = msn;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final InputMethodManager inputMethodManager = (InputMethodManager) msn.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_IMPLICIT as the hide flag has the same value as HIDE_IMPLICIT_ONLY, so a showing
        // keyboard is hidden only if it was opened implicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT);
    }

}
