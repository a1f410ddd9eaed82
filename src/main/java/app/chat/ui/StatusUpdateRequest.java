package app.chat.ui;

import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaLogin;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the account of the typed e-mail and sets the status chosen on the login screen (the
 * spinner position is the status value).
 */
public class StatusUpdateRequest extends StringRequest
{
    public final TelaLogin login;
    public final EditText edtEmail;
    public final Spinner status;

    public StatusUpdateRequest(TelaLogin login , int method , String url , Response.Listener<String> listener , Response.ErrorListener errorListener , EditText edtEmail , Spinner status)
    {
        super(method , url , listener , errorListener);

        this.login = login;
        this.edtEmail = edtEmail;
        this.status = status;
    }

    @Override
    public Map<String , String> getParams()
    {
        Map<String , String> params = new HashMap<>();
        params.put("email" , edtEmail.getText().toString());
        params.put("status" , String.valueOf(status.getSelectedItemPosition()));
        return params;
    }
}
