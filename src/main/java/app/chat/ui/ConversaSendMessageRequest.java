/*
 * Volley request carrying one outgoing message: the caller's type, the message's string form and
 * its recipient id are sent as form fields.
 */
package app.chat.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.TelaConversa;

import java.util.HashMap;
import java.util.Map;

public class ConversaSendMessageRequest extends StringRequest
{

    public final String type;
    /**
     * Serialized with toString() inside getParams, so the text sent is what Mensagens.toString
     * returns at send time.
     */
    public final Mensagens message;

    public ConversaSendMessageRequest(TelaConversa conversa , int method , String url , Response.Listener<String> listener , Response.ErrorListener errorListener , String type , Mensagens message)
    {
        super(method , url , listener , errorListener);

        this.type = type;
        this.message = message;
    }

    @Override
    public Map<String , String> getParams()
    {
        Map<String , String> data = new HashMap<>();
        data.put("tipo" , type);
        data.put("data" , message.toString());
        data.put("to" , String.valueOf(message.getPara()));
        return data;
    }
}
