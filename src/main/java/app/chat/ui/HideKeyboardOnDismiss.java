/*
 * On dialog dismissal, toggles the TelaConversa screen's soft keyboard through InputMethodManager.
 */
package app.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.elnerel.emoji.TelaConversa;

public class HideKeyboardOnDismiss implements DialogInterface.OnDismissListener {
    public final TelaConversa conversa;


    public HideKeyboardOnDismiss(TelaConversa conversa) {
        this.conversa = conversa;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final InputMethodManager inputMethodManager = (InputMethodManager) conversa.getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the current state, so a hidden keyboard is shown and a showing one
        // is hidden; hide flags of 0 put no condition on hiding.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
