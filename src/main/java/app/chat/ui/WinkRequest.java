/*
 * Volley request that nudges the open conversation's contact. The body holds the signed-in user's
 * id, the Mensagens.NUDGE code as text and the contact's id under "para", all read when Volley
 * builds the body.
 */
package app.chat.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaConversa;
import com.elnerel.emoji.Entidades.Mensagens;

import app.model.UserSession;

import java.util.HashMap;
import java.util.Map;

public class WinkRequest extends StringRequest
{

    public final TelaConversa conversa;

    public WinkRequest(TelaConversa conversa , int method , String url , Response.Listener<String> listener , Response.ErrorListener errorListener)
    {
        super(method , url , listener , errorListener);

        this.conversa = conversa;
    }

    @Override
    public Map<String , String> getParams()
    {
        Map<String , String> data = new HashMap<>();
        data.put("userId" , String.valueOf(UserSession.getInstance(conversa).getId()));
        data.put("tipo" , String.valueOf(Mensagens.NUDGE));
        data.put("para" , String.valueOf(TelaConversa.getContact(conversa).getId()));
        return data;
    }
}
