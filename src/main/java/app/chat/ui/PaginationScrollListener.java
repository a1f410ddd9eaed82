package app.chat.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.TelaSocitacaoAmizade;

public class PaginationScrollListener extends RecyclerView.OnScrollListener {

    public final TelaSocitacaoAmizade friendsActivity;

    public PaginationScrollListener(TelaSocitacaoAmizade friendsActivity) {
        this.friendsActivity = friendsActivity;
    }

    @Override
    public void onScrolled(RecyclerView view , int dx , int dy)
    {
        // This holds the last fully visible position, or -1 when none is fully visible.
        int visibleItemCount = ((LinearLayoutManager) TelaSocitacaoAmizade.getRecyclerView(friendsActivity).getLayoutManager()).findLastCompletelyVisibleItemPosition();

        // As the last index of the list is always its size minus 1:
        // - If the item reaches the last item's index that indicates the end of the list and it can be paginated
        if (visibleItemCount == TelaSocitacaoAmizade.getFriendsRequests(friendsActivity).size() - 1)
            if (!TelaSocitacaoAmizade.isLoading(friendsActivity))
                friendsActivity.loadFriendRequests();
    }
}
