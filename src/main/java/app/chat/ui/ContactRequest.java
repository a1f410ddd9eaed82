/*
 * Volley string request whose form fields pair the open conversation's contact id, as pessoaId,
 * with the signed-in user's id, as userId. The caller chooses method, URL and listeners.
 */
package app.chat.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaConversaMSN;

import app.model.UserSession;

import java.util.HashMap;
import java.util.Map;

public class ContactRequest extends StringRequest {

    public final TelaConversaMSN msn;

    public ContactRequest(TelaConversaMSN msn, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.msn = msn;
    }

    @Override
    public Map<String, String> getParams() {
        // Both ids are looked up when Volley builds the body, not at construction.
        final HashMap<String, String> map = new HashMap<>();
        map.put("pessoaId", String.valueOf(TelaConversaMSN.getContact(msn).getId()));
        map.put("userId", String.valueOf(UserSession.getInstance(msn).getId()));
        return map;
    }
}
