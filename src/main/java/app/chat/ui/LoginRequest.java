/*
 * A Volley string request that sends the typed e-mail and password as the form parameters email
 * and senha. The response and any error go to the listeners passed in.
 */
package app.chat.ui;

import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether an account exists for the typed e-mail and password. Both fields are read when
 * Volley builds the body.
 */
public class LoginRequest extends StringRequest
{
    public final TelaLogin login;
    public final EditText edtEmail;
    public final EditText edtSenha;

    public LoginRequest(TelaLogin login , int method , String url , Response.Listener<String> listener , Response.ErrorListener errorListener , EditText edtEmail , EditText edtSenha)
    {
        super(method , url , listener , errorListener);

        this.login = login;
        this.edtEmail = edtEmail;
        this.edtSenha = edtSenha;
    }

    @Override
    public Map<String , String> getParams()
    {
        Map<String , String> params = new HashMap<>();
        params.put("email" , edtEmail.getText().toString());
        // The password goes exactly as typed, with no trimming. Volley's default body encoding
        // URL-encodes each parameter.
        params.put("senha" , edtSenha.getText().toString());
        return params;
    }
}
