/*
 * For each insertion into the conversation adapter, either scrolls smoothly to the new message or
 * shows the jump button and increments the unread counter.
 */
package app.chat.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.TelaConversa;

public class UnreadCounterObserver extends RecyclerView.AdapterDataObserver
{
    public final TelaConversa conversa;

    public UnreadCounterObserver(TelaConversa conversa) {
        this.conversa = conversa;
    }

    @Override
    public void onItemRangeInserted(int positionStart , int itemCount)
    {
        var count = TelaConversa.getAdapter(conversa).getItemCount() - 1;
        var manager = (LinearLayoutManager) TelaConversa.getRecyclerView(conversa).getLayoutManager();
        var lastVisible = manager.findLastCompletelyVisibleItemPosition();

        // If no item is fully visible (-1), the list scrolls. Otherwise it scrolls only when the
        // insert is at the end and the item just before it was fully visible. With 10 items and an
        // insert at 9, last visible 8 scrolls, while last visible 5 counts the message as unread.
        if (lastVisible != -1 && (positionStart < count || lastVisible != positionStart - 1))
        {
            TelaConversa.getFab(conversa).show();
            TelaConversa.getUnreadCounter(conversa).setVisibility(View.VISIBLE);

            // The counter's text is the only store of the count, so it must always hold an
            // integer; ScrollToBottomListener resets it to "0".
            var total = Integer.parseInt(TelaConversa.getUnreadCounter(conversa).getText().toString()) + 1;

            TelaConversa.getUnreadCounter(conversa).setText(String.valueOf(total));
        } else
            TelaConversa.getRecyclerView(conversa).smoothScrollToPosition(positionStart);

    }
}
