/*
 * Reacts to scrolling in the conversation list. The jump-to-bottom button is hidden once the last
 * message shows, and the unread counter is hidden and reset to "0" on every scroll event in either
 * direction.
 */
package app.chat.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.TelaConversa;

public class ScrollToBottomListener extends RecyclerView.OnScrollListener
{
    public final TelaConversa conversa;

    public ScrollToBottomListener(TelaConversa conversa)
    {
        this.conversa = conversa;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView rv , int dx , int dy)
    {
        var manager = (LinearLayoutManager) TelaConversa.getRecyclerView(conversa).getLayoutManager();

        // With 20 messages the button hides only when findLastVisibleItemPosition returns 19. A
        // partly visible last item counts here, unlike UnreadCounterObserver, which uses the
        // completely visible position.
        if (TelaConversa.getAdapter(conversa).getItemCount() == manager.findLastVisibleItemPosition() +
                1)
            TelaConversa.getFab(conversa).hide();

        TelaConversa.getUnreadCounter(conversa).setVisibility(View.GONE);
        TelaConversa.getUnreadCounter(conversa).setText("0");
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView rv , int newState)
    {
    }
}
