/*
 * Keeps an ImageView showing the sticker chosen in a WinksAdapter: on each full data change the
 * image is set to the drawable of the item at the adapter's current position.
 */
package app.chat.ui;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.WinkSticker;

import com.elnerel.emoji.Adapters.WinksAdapter;
import com.elnerel.emoji.TelaConversa;

public class ConversaWinkImageObserver extends RecyclerView.AdapterDataObserver
{

    public final ImageView imageView;
    public final WinksAdapter adapter;

    public ConversaWinkImageObserver(TelaConversa conversa , WinksAdapter adapter , ImageView imageView)
    {
        this.adapter = adapter;

        this.imageView = imageView;
    }

    @Override
    public void onChanged()
    {
        var position = adapter.getPos();

        // getPos must be a valid index into getList at the moment of notification.
        imageView.setImageResource(adapter.getList().get(position).getDrawableRes());
    }
}
