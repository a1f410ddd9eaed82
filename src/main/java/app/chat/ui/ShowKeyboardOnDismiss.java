/*
 * On dialog dismissal, toggles the TelaConversa screen's soft keyboard through InputMethodManager.
 */
package app.chat.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.elnerel.emoji.TelaConversa;

public class ShowKeyboardOnDismiss implements DialogInterface.OnDismissListener {

    public final TelaConversa conversa;


    public ShowKeyboardOnDismiss(TelaConversa conversa) {
        this.conversa = conversa;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final InputMethodManager inputMethodManager = (InputMethodManager) conversa.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_IMPLICIT is passed as the hide flag too; it has the same value as
        // HIDE_IMPLICIT_ONLY, so a showing keyboard is hidden only if it was opened implicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT);
    }

}
