/*
 * A Volley string request whose only parameter is email, taken from the login screen's e-mail box.
 * The caller supplies the method, the URL and both callbacks.
 */
package app.chat.ui;

import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the account of the typed e-mail. The field is read when Volley builds the body.
 */
public class EmailRequest extends StringRequest
{
    public final TelaLogin login;
    public final EditText edtEmail;

    public EmailRequest(TelaLogin login , int method , String url , Response.Listener<String> listener , Response.ErrorListener errorListener , EditText edtEmail)
    {
        super(method , url , listener , errorListener);

        this.login = login;
        this.edtEmail = edtEmail;
    }

    @Override
    public Map<String , String> getParams()
    {
        Map<String , String> params = new HashMap<>();
        // The text is read when the body is built, not in the constructor, so edits made before
        // sending still count. An empty box sends an empty string.
        params.put("email" , edtEmail.getText().toString());
        return params;
    }
}
