/*
 * Volley string request that sends one chat message. Its form fields carry the caller's tipo, the
 * message's text form as data, and its getPara value as the recipient.
 */
package app.chat.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.TelaConversaMSN;

import java.util.HashMap;
import java.util.Map;

public class SendMessageRequest extends StringRequest {

    public final String tipo;
    public final Mensagens mensagem;

    public SendMessageRequest(TelaConversaMSN msn, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String tipo, Mensagens mensagem) {
        super(method, url, listener, errorListener);
        this.tipo = tipo;
        this.mensagem = mensagem;
    }

    @Override
    public Map<String, String> getParams() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("tipo", tipo);
        // The server gets whatever Mensagens.toString returns, so changing that method changes the
        // payload.
        map.put("data", mensagem.toString());
        map.put("to", String.valueOf(mensagem.getPara()));
        return map;
    }

}
