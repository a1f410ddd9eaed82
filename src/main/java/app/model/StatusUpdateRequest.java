/*
 * Builds the form POST that sets the session user's status. The constructor stores the session and
 * the status, and Volley calls getParams when it encodes the body, so the user id is read from the
 * session at send time.
 */
package app.model;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST of a new status (0 available, 1 busy, 2 away, 3 invisible) for the session's user.
 */
public class StatusUpdateRequest extends StringRequest {
    private final UserSession session;
    private final int status;

    public StatusUpdateRequest(UserSession session, int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, int status) {
        super(method, url, listener, errorListener);
        this.session = session;
        this.status = status;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(session.getId()));
        // The status goes out as decimal text, so 2 becomes "2"; no range check happens here.
        params.put("status", String.valueOf(status));
        return params;
    }
}
