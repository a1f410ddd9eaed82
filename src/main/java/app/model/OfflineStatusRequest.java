/*
 * Volley string request whose form body is built in getParams from the session's user id and a
 * fixed status value; the URL and the callbacks come from the caller.
 */
package app.model;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST that marks the session's user offline (status 3, the invisible status) on logout.
 */
public class OfflineStatusRequest extends StringRequest {
    private final UserSession session;

    public OfflineStatusRequest(UserSession session, int method, String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.session = session;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Volley calls getParams when it builds the body, so the id sent is the session's id at
        // that moment, not at construction.
        params.put("userId", String.valueOf(session.getId()));
        params.put("status", "3");
        return params;
    }
}
