/*
 * Volley POST request that sends a user's scene (image, name and colour) to the backend.
 * UserSession.updateScene builds it from a Scene and saves the scene locally only after success.
 */
package app.model;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.Utils.RequestMap;

import java.util.Map;

public class SceneUpdateRequest extends StringRequest {
    private final UserSession session;
    private final Context context;
    private final String imagem;
    private final String name;
    private final String cor;

    public SceneUpdateRequest(UserSession session, int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener, Context context, String imagem, String name, String cor) {
        super(method, url, listener, errorListener);
        this.session = session;
        this.context = context;
        this.imagem = imagem;
        this.name = name;
        this.cor = cor;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new RequestMap(context);
        params.put("userId", String.valueOf(session.getId()));
        params.put("imagem", imagem);
        params.put("name", name);
        params.put("cor", cor);
        return params;
    }
}
