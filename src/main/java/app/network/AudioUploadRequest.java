/*
 * Sends a message as a Volley string request with form parameters. getParams builds "tipo" from
 * the type given to the constructor, "data" from the message's toString and "to" from getPara.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.Servicos.EnviarAudio;

import java.util.HashMap;
import java.util.Map;

public class AudioUploadRequest extends StringRequest {
    public final String type;
    public final Mensagens message;

    public AudioUploadRequest(final EnviarAudio audioService, final int method, final String url, final Response.Listener response, final Response.ErrorListener errorResponse,
                              final String type, final Mensagens message) {
        super(method, url, response, errorResponse);
        this.type = type;
        this.message = message;
    }

    @Override
    public Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("tipo", type);
        params.put("data", message.toString());
        params.put("to", String.valueOf(message.getPara()));
        return params;
    }
}
