/*
 * Volley POST request that asks the backend to rename the session's user. The listeners come from
 * the caller, and UserSession.updateNome stores the new name only after success.
 */
package app.model;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class NameUpdateRequest extends StringRequest {
    private final UserSession session;
    private final String nome;

    public NameUpdateRequest(UserSession session, int method, String url, Response.Listener<String> listener,
                                     Response.ErrorListener errorListener, String nome) {
        super(method, url, listener, errorListener);
        this.session = session;
        this.nome = nome;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(session.getId()));
        params.put("nome", nome);
        return params;
    }
}
