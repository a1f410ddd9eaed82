/*
 * Adapter observer for the TelaConversaMSN message list that, each time items are inserted,
 * detaches the screen's current item decoration from its RecyclerView. Other notifications do
 * nothing.
 */
package app.chat.ui;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.TelaConversaMSN;

public class ItemDecorationObserver extends RecyclerView.AdapterDataObserver {

    public final TelaConversaMSN msn;

    public ItemDecorationObserver(TelaConversaMSN msn) {
        super();
        this.msn = msn;
    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {

    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        // Payload changes forward to the two-argument form, which is empty, so they are ignored as
        // well.
        onItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        // Runs for every insertion batch whatever its position or count, and only when the screen
        // has a decoration.
        if (TelaConversaMSN.getItemDecoration(msn) != null)
            TelaConversaMSN.getRecyclerView(msn).removeItemDecoration(TelaConversaMSN.getItemDecoration(msn));

    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {

    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {

    }
}
