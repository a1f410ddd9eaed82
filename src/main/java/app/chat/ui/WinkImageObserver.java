/*
 * Adapter observer that, on a full data change, sets an image view to the drawable of the winks
 * adapter's item at its current position.
 */
package app.chat.ui;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;


import com.elnerel.emoji.Adapters.WinksAdapter;
import com.elnerel.emoji.TelaConversaMSN;

public class WinkImageObserver extends RecyclerView.AdapterDataObserver {

    public final WinksAdapter adapter;
    public final ImageView image;

    public WinkImageObserver(TelaConversaMSN msn, WinksAdapter adapter, ImageView image) {
        this.adapter = adapter;
        this.image = image;
    }

    @Override
    public void onChanged() {
        // pos must be a valid index into the adapter's list, or get throws.
        final int pos = adapter.getPos();
        image.setImageResource(adapter.getList().get(pos).getDrawableRes());
    }
}
