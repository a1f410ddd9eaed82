/*
 * Declines a friend request through Volley. Unlike the accepting request, the body starts from a
 * RequestMap built from the adapter's activity. It then adds the refusal flag, the signed-in
 * user's id, the inviter's id and the specific request id, all read when Volley asks for params.
 */
package app.chat.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elnerel.emoji.TelaSocitacaoAmizade;
import com.elnerel.emoji.Utils.RequestMap;

import app.model.UserSession;

import java.util.Map;

public class RejectFriendRequest extends StringRequest
{

    public final TelaSocitacaoAmizade.FriendsRequestAdapter.DeclineClickListener declineClickListener;

    public RejectFriendRequest(TelaSocitacaoAmizade.FriendsRequestAdapter.DeclineClickListener declineClickListener , int method , String url , Response.Listener<String> listener , Response.ErrorListener errorListener)
    {
        super(method , url , listener , errorListener);

        this.declineClickListener = declineClickListener;
    }

    @Override
    public Map<String , String> getParams()
    {
        Map<String , String> data = new RequestMap(declineClickListener.adapter.activity);
        // put replaces any entry the RequestMap already holds under these keys.
        data.put("aceitar" , "nao");
        data.put("userId" , String.valueOf(UserSession.getInstance(declineClickListener.adapter.activity).getId()));
        data.put("userConvidou" , String.valueOf(TelaSocitacaoAmizade.FriendsRequestAdapter.DeclineClickListener.getRequest(declineClickListener).getId()));
        // Only the declining request sends requestId, so the server can tell which request is
        // refused as well as who sent it.
        data.put("requestId" , String.valueOf(TelaSocitacaoAmizade.FriendsRequestAdapter.DeclineClickListener.getRequest(declineClickListener).getIdRequest()));
        return data;
    }
}
