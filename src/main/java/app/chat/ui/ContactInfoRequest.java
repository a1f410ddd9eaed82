/*
 * Sends the contact shown in the conversation as "pessoaId" and the signed-in user as "userId".
 */
package app.chat.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaConversa;

import app.model.UserSession;

import java.util.HashMap;
import java.util.Map;

public class ContactInfoRequest extends StringRequest
{
    public final TelaConversa conversa;

    public ContactInfoRequest(TelaConversa conversa , int method , String url , Response.Listener<String> listener , Response.ErrorListener errorListener)
    {
        super(method , url , listener , errorListener);

        this.conversa = conversa;
    }

    @Override
    public Map<String , String> getParams()
    {
        Map<String , String> params = new HashMap<>();
        // Both ids are read only when Volley encodes the body, so the contact the screen holds at
        // send time is the one sent, not the one at construction.
        params.put("pessoaId" , String.valueOf(TelaConversa.getContact(conversa).getId()));
        params.put("userId" , String.valueOf(UserSession.getInstance(conversa).getId()));
        return params;
    }
}
