/*
 * Volley POST request that turns the user's visibility in searches on or off.
 * UserSession.updatePermitirEmBuscas sends it with no-op listeners.
 */
package app.model;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SearchVisibilityRequest extends StringRequest {
    private final UserSession session;
    private final boolean isChecked;

    public SearchVisibilityRequest(UserSession session, int method, String url, Response.Listener<String> listener,
                                           Response.ErrorListener errorListener, boolean isChecked) {
        super(method, url, listener, errorListener);
        this.session = session;
        this.isChecked = isChecked;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(session.getId()));
        // The flag is sent as text: checked gives valor=1 and unchecked gives valor=0.
        params.put("valor", isChecked ? "1" : "0");
        return params;
    }
}
