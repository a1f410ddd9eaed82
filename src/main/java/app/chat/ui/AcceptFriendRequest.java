/*
 * Answers a friend request with acceptance through Volley. getParams, which Volley calls when it
 * builds the request body, reads the signed-in user from UserSession and the inviting user from
 * the click listener that created this request.
 */
package app.chat.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaSocitacaoAmizade;

import app.model.UserSession;

import java.util.HashMap;
import java.util.Map;

public class AcceptFriendRequest extends StringRequest
{

    /**
     * Supplies both the activity used to look up the session and the friend request being
     * answered, so it must be non-null when the body is built.
     */
    public final TelaSocitacaoAmizade.FriendsRequestAdapter.AcceptClickListener acceptClickListener;

    public AcceptFriendRequest(TelaSocitacaoAmizade.FriendsRequestAdapter.AcceptClickListener acceptClickListener , int method , String url , Response.Listener<String> listener , Response.ErrorListener errorListener)
    {
        super(method , url , listener , errorListener);

        this.acceptClickListener = acceptClickListener;
    }

    @Override
    public Map<String , String> getParams()
    {
        Map<String , String> data = new HashMap<>();
        // The fixed "sim" marks acceptance; the declining request sends "nao" under the same key.
        data.put("aceitar" , "sim");
        data.put("userId" , String.valueOf(UserSession.getInstance(acceptClickListener.adapter.activity).getId()));
        data.put("userConvidou" , String.valueOf(acceptClickListener.friendRequest.getId()));
        data.put("nome" , UserSession.getInstance(acceptClickListener.adapter.activity).getNome());
        return data;
    }
}
