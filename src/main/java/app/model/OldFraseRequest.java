/*
 * Volley string request whose form body carries the session's user id and the remembered old
 * phrase under the key "frase"; the URL and the callbacks come from the caller.
 */
package app.model;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.Utils.RequestMap;

import java.util.Map;

/**
 * Form POST that puts the remembered old phrase back as the session user's phrase.
 */
public class OldFraseRequest extends StringRequest {
    private final UserSession session;
    private final Context context;
    private final String oldFrase;

    public OldFraseRequest(UserSession session, int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener, Context context, String oldFrase) {
        super(method, url, listener, errorListener);
        this.session = session;
        this.context = context;
        this.oldFrase = oldFrase;
    }

    @Override
    public Map<String, String> getParams() {
        // Unlike a plain HashMap, the body map here is a RequestMap built from the stored context,
        // and the two keys below are put on top of it.
        Map<String, String> params = new RequestMap(context);
        params.put("userId", String.valueOf(session.getId()));
        params.put("frase", oldFrase);
        return params;
    }
}
