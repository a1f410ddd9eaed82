package app.chat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import app.media.AvatarImageHelper;
import app.model.UserSession;

import com.elnerel.emoji.TelaLogin;

/**
 * Watches the e-mail field of the login screen. Once the typed e-mail is no longer the remembered
 * user's, the remembered password, status and avatar no longer apply: the password is cleared and
 * the status and avatar go back to their defaults.
 */
public class LoginResetWatcher implements TextWatcher
{
    public final TelaLogin login;
    public final EditText edtEmail;
    public final EditText edtSenha;
    public final Spinner status;
    public final ImageView foto;

    public LoginResetWatcher(TelaLogin login , EditText edtEmail , EditText edtSenha , Spinner status , ImageView foto)
    {
        this.login = login;
        this.edtEmail = edtEmail;
        this.edtSenha = edtSenha;
        this.status = status;
        this.foto = foto;
    }

    @Override
    public void beforeTextChanged(CharSequence s , int start , int count , int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s , int start , int before , int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String remembered = UserSession.getInstance(login).getEmail();

        // With no remembered user there is nothing to reset.
        if (remembered == null || remembered.isEmpty() || remembered.equalsIgnoreCase(s.toString().trim()))
            return;

        edtSenha.setText("");
        status.setSelection(0);
        // "0" is the default avatar figure.
        AvatarImageHelper.loadAvatar(login , foto , "0");
    }
}
