/*
 * Watches the conversation's message adapter. On every insertion it removes the screen's current
 * item decoration from the RecyclerView, and all other change notifications do nothing.
 */
package app.chat.ui;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.TelaConversa;

public class DecorationObserver extends RecyclerView.AdapterDataObserver
{
    public final TelaConversa conversa;

    public DecorationObserver(TelaConversa conversa) {
        this.conversa = conversa;
    }

    @Override
    public void onChanged()
    {
    }

    @Override
    public void onItemRangeChanged(int positionStart , int itemCount , @Nullable Object payload)
    {
        // The payload variant forwards to the plain one, which is empty, so payload updates also
        // leave the decoration alone.
        onItemRangeChanged(positionStart , itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart , int itemCount)
    {
    }

    @Override
    public void onItemRangeInserted(int positionStart , int itemCount)
    {
        // The null check skips removal when the screen holds no decoration. This runs on every
        // insertion, and the screen's decoration field is not cleared here.
        if (TelaConversa.getItemDecoration(conversa) != null)
            TelaConversa.getRecyclerView(conversa).removeItemDecoration(TelaConversa.getItemDecoration(conversa));
    }

    @Override
    public void onItemRangeRemoved(int positionStart , int itemCount)
    {
    }

    @Override
    public void onItemRangeMoved(int fromPosition , int toPosition , int itemCount)
    {
    }
}
