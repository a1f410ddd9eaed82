/*
 * Volley string request that sends a nudge from the signed-in user to the open conversation's
 * contact. Method, URL and listeners come from the caller, and the form fields are built from the
 * screen passed in.
 */
package app.chat.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaConversaMSN;
import com.elnerel.emoji.Entidades.Mensagens;

import app.model.UserSession;

import java.util.HashMap;
import java.util.Map;

public class ChatActionRequest extends StringRequest {

    public final TelaConversaMSN msn;

    public ChatActionRequest(TelaConversaMSN msn, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.msn = msn;
    }

    @Override
    public Map<String, String> getParams() {
        // Ids are read from the session and the screen when Volley asks for the body, not when the
        // request is created, so both must still be available then.
        final HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(UserSession.getInstance(msn).getId()));
        map.put("tipo", String.valueOf(Mensagens.NUDGE));
        map.put("para", String.valueOf(TelaConversaMSN.getContact(msn).getId()));
        return map;
    }

}
