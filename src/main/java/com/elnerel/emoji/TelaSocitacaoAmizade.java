/*
 * Shows the logged-in user's friend invites in a vertical list and fetches them one page at a time
 * from the backend, using Volley for the request and Gson for the JSON. onCreate sets up the list,
 * its adapter and a scroll listener that is built with this activity, then asks for the first
 * page. The activity's friendsRequests list is the shared state: the adapter reads it through a
 * static accessor, loadFriendRequests appends to it, and removeRequest takes items out of it. Each
 * of these changes is followed by the matching adapter notification. Each row's accept and decline
 * buttons post an answer, and a successful answer removes that invite from the list.
 */
package com.elnerel.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseThemedActivity;
import app.chat.ui.AcceptFriendRequest;
import app.chat.ui.PaginationScrollListener;
import app.chat.ui.RejectFriendRequest;
import app.media.AvatarImageHelper;
import app.model.UserSession;
import app.util.StringUtil;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.FriendsRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend invites the user received, loaded one page at a time as the list is scrolled to its
 * end (PaginationScrollListener). Each row accepts (AcceptFriendRequest) or declines
 * (RejectFriendRequest). "texto" is the banner text of the main screen.
 */
public class TelaSocitacaoAmizade extends BaseThemedActivity {

    private RecyclerView recyclerView;
    /**
     * The invites loaded so far, in the order the pages arrived. The adapter keeps no copy of its
     * own and reads this list for every count and bind, so each change here must be followed by an
     * adapter notify call.
     */
    private List<FriendsRequest> friendsRequests = new ArrayList<>();
    /**
     * Set to true when a page request is queued and back to false in both the response callback
     * and the error callback.
     */
    private boolean loading;
    /** Set once a page comes back empty: there is nothing more to load. */
    public boolean lastPage;
    /**
     * The next page to request, starting at 1. It advances only when a page returns at least one
     * invite, so after an error the next call asks for the same page again.
     */
    public int page = 1;

    /**
     * Static accessors to the activity's private state; the nested adapter reads the invite list
     * through getFriendsRequests.
     */
    public static RecyclerView getRecyclerView(TelaSocitacaoAmizade activity) {
        return activity.recyclerView;
    }

    public static List<FriendsRequest> getFriendsRequests(TelaSocitacaoAmizade activity) {
        return activity.friendsRequests;
    }

    public static boolean isLoading(TelaSocitacaoAmizade activity) {
        return activity.loading;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tela_solicitacao_amizade);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's up arrow is handled by onSupportNavigateUp, which finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txtSolTexto)).setText(getIntent().getCharSequenceExtra("texto"));

        recyclerView = findViewById(R.id.rcSolicitacoes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is attached while the list is still empty, so the first page arrives as a
        // range insertion starting at 0.
        recyclerView.setAdapter(new FriendsRequestAdapter(this));
        recyclerView.addOnScrollListener(new PaginationScrollListener(this));

        // The progress and empty views stay as the layout sets them until the first response or
        // error calls showEmpty.
        loadFriendRequests();
    }

    public void loadFriendRequests() {
        // After a page comes back empty, nothing more is requested for the life of this activity.
        if (lastPage) return;
        loading = true;
        // The URL carries the session user's id and the current page. For example, user 42 on page
        // 3 requests .../convites/42?page=3.
        String url = "https://chat-backend.example/convites/" + UserSession.getInstance(this).getId() + "?page=" + page;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            // The TypeToken keeps the element type, so Gson builds a list of FriendsRequest
            // objects from the JSON array in the body.
            List<FriendsRequest> pagina = new Gson().fromJson(response, new TypeToken<List<FriendsRequest>>() {
            }.getType());
            // An empty page leaves the list as it is and only marks the end.
            if (pagina.isEmpty()) {
                lastPage = true;
            } else {
                // For example, with 10 invites held and a page of 5, start is 10, the new rows
                // take positions 10 to 14, the adapter is told of 5 insertions at 10, and page
                // goes up by one.
                int start = friendsRequests.size();
                friendsRequests.addAll(pagina);
                recyclerView.getAdapter().notifyItemRangeInserted(start, pagina.size());
                page++;
            }
            // The flag is cleared only after the list and the adapter are updated. showEmpty then
            // hides the progress view and shows the empty text if no invites are held.
            loading = false;
            showEmpty();
        }, error -> {
            // On error, neither page nor lastPage changes, and the screen shows whatever is
            // already loaded.
            error.printStackTrace();
            loading = false;
            showEmpty();
        });
        request.setRetryPolicy(StringUtil.getRetryPolicy());
        // The request is sent through StringUtil's shared queue with its retry policy; Volley
        // delivers both callbacks on the main thread.
        StringUtil.getInstance().addToRequestQueue(request);
    }

    public void showEmpty() {
        // The progress view is hidden on every call. The empty text depends only on the held list,
        // so it also appears when the very first load fails.
        findViewById(R.id.pbSolicitacoes).setVisibility(View.GONE);
        findViewById(R.id.txtSolVazio).setVisibility(friendsRequests.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes an answered invite off the list.
     */
    public void removeRequest(FriendsRequest request) {
        // indexOf matches with FriendsRequest.equals. An invite that is no longer in the list,
        // such as one already removed by an earlier response, gives -1 and changes nothing.
        int index = friendsRequests.indexOf(request);
        if (index == -1) return;
        friendsRequests.remove(index);
        // The adapter is notified with the same index, so the rows below it move up by one.
        // showEmpty then shows the empty text once the last invite is gone.
        recyclerView.getAdapter().notifyItemRemoved(index);
        showEmpty();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session's current scene is applied each time the screen comes back to the front, not
        // only when it is created.
        applyCoverTheme(UserSession.getInstance(this).getScene());
    }

    /**
     * The adapter holds the activity rather than a copy of the data, so its count and its rows
     * always reflect the activity's current list.
     */
    public static class FriendsRequestAdapter extends RecyclerView.Adapter<FriendsRequestAdapter.RequestHolder> {

        public final TelaSocitacaoAmizade activity;

        public FriendsRequestAdapter(TelaSocitacaoAmizade activity) {
            this.activity = activity;
        }

        @NonNull
        @Override
        public RequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_solicitacao_amizade, parent, false);
            return new RequestHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RequestHolder holder, int position) {
            // Each bind creates new listeners that hold the invite object itself, not its
            // position. A click therefore acts on the right invite even after earlier removals
            // have shifted the rows.
            FriendsRequest request = getFriendsRequests(activity).get(position);
            holder.nameView.setText(request.getName());
            holder.phraseView.setText(request.getFrase());
            AvatarImageHelper.loadAvatar(activity, holder.avatarView, request.getFotoRight());
            holder.acceptButton.setOnClickListener(new AcceptClickListener(this, request));
            holder.declineButton.setOnClickListener(new DeclineClickListener(this, request));
        }

        @Override
        public int getItemCount() {
            return getFriendsRequests(activity).size();
        }

        public class RequestHolder extends RecyclerView.ViewHolder {
            public ImageView avatarView;
            public TextView nameView;
            public TextView phraseView;
            public Button acceptButton;
            public Button declineButton;

            /**
             * Looks up the row's five views once per inflated row, so binding only sets values on
             * them.
             */
            public RequestHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.imgSolFoto);
                nameView = itemView.findViewById(R.id.txtSolNome);
                phraseView = itemView.findViewById(R.id.txtSolFrase);
                acceptButton = itemView.findViewById(R.id.btnSolAceitar);
                declineButton = itemView.findViewById(R.id.btnSolRecusar);
            }
        }

        /**
         * Accepts the invite; the new friend is then fetched into the local list with the others.
         */
        public static class AcceptClickListener implements View.OnClickListener {

            public final FriendsRequestAdapter adapter;
            public final FriendsRequest friendRequest;

            public AcceptClickListener(FriendsRequestAdapter adapter, FriendsRequest friendRequest) {
                this.adapter = adapter;
                this.friendRequest = friendRequest;
            }

            @Override
            public void onClick(View v) {
                // The request is posted to the responderconvite endpoint through
                // AcceptFriendRequest, which is built with this listener. On error only a toast is
                // shown and the invite stays in the list.
                Activity activity = adapter.activity;
                AcceptFriendRequest request = new AcceptFriendRequest(this, Request.Method.POST,
                        "https://chat-backend.example/responderconvite", response -> {
                    Toasty.success(activity, activity.getString(R.string.sol_aceito)).show();
                    adapter.activity.removeRequest(friendRequest);
                    // After the invite is removed, the friend list is fetched again from the
                    // server, so the new friend appears with the others.
                    Friends.getFriendsOnServer(activity);
                }, error -> Toasty.error(activity, activity.getString(R.string.sol_erro)).show());
                request.setRetryPolicy(StringUtil.getRetryPolicy());
                StringUtil.getInstance().addToRequestQueue(request);
            }
        }

        /**
         * Works like the accept listener and posts to the same endpoint through
         * RejectFriendRequest. A successful decline shows no toast and only removes the row; an
         * error shows the error toast.
         */
        public static class DeclineClickListener implements View.OnClickListener {

            public final FriendsRequestAdapter adapter;
            private final FriendsRequest request;

            public DeclineClickListener(FriendsRequestAdapter adapter, FriendsRequest request) {
                this.adapter = adapter;
                this.request = request;
            }

            /**
             * Static accessor to the listener's private invite.
             */
            public static FriendsRequest getRequest(DeclineClickListener listener) {
                return listener.request;
            }

            @Override
            public void onClick(View v) {
                Activity activity = adapter.activity;
                RejectFriendRequest reject = new RejectFriendRequest(this, Request.Method.POST,
                        "https://chat-backend.example/responderconvite",
                        response -> adapter.activity.removeRequest(request),
                        error -> Toasty.error(activity, activity.getString(R.string.sol_erro)).show());
                reject.setRetryPolicy(StringUtil.getRetryPolicy());
                StringUtil.getInstance().addToRequestQueue(reject);
            }
        }
    }
}
