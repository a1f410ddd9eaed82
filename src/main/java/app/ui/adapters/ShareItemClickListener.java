/*
 * Click handler for one share-list row: it opens TelaPreEnviarImagem from the adapter's context c,
 * passing that row's id as friendId, its getFotoRight() value as foto, and the adapter's u as
 * file.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.elnerel.emoji.Adapters.CompartilharAdapter;
import com.elnerel.emoji.TelaPreEnviarImagem;

public class ShareItemClickListener implements View.OnClickListener {

    public final CompartilharAdapter adapter;
    public final int position;

    public ShareItemClickListener(CompartilharAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    // Go to TelaPreEnviarImagem to share image
    @Override
    public void onClick(View v) {
        // position is fixed when the listener is made, so the adapter's list must still hold that
        // index when the click arrives.
        Intent intent = new Intent(adapter.c, TelaPreEnviarImagem.class)
                .putExtra("friendId", adapter.list.get(position).getId())
                .putExtra("foto", adapter.list.get(position).getFotoRight())
                .putExtra("file", adapter.u);

        adapter.c.startActivity(intent);
    }
}
