package app.model;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST of a new phrase for the session's user. A null phrase makes Volley fail to encode the
 * body.
 */
public class FraseUpdateRequest extends StringRequest {
    private final UserSession session;
    private final String frase;

    public FraseUpdateRequest(UserSession session, int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener, String frase) {
        super(method, url, listener, errorListener);
        this.session = session;
        this.frase = frase;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(session.getId()));
        params.put("frase", frase);
        return params;
    }
}
