/*
 * Volley POST request that sends a new photo value for the session's user. UserSession.updateFoto
 * builds it and, on success, loads the returned avatar and stores the sent value.
 */
package app.model;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.Utils.RequestMap;

import java.util.Map;

public class PhotoUpdateRequest extends StringRequest {
    private final UserSession session;
    private final Activity activity;
    private final String foto;

    public PhotoUpdateRequest(UserSession session, int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener, Activity activity, String foto) {
        super(method, url, listener, errorListener);
        this.session = session;
        this.activity = activity;
        this.foto = foto;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new RequestMap(activity);
        params.put("userId", String.valueOf(session.getId()));
        params.put("foto", foto);
        return params;
    }
}
