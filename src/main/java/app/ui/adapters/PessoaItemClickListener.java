/*
 * Click handler for one grid cell that starts TelaPerfil from the grid's context c, passing the
 * grid's list entry at the stored position as the pessoa extra.
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.elnerel.emoji.Adapters.PessoasGrid;
import com.elnerel.emoji.TelaPerfil;

public class PessoaItemClickListener implements View.OnClickListener {

    public final PessoasGrid grid;
    public final int position;

    public PessoaItemClickListener(PessoasGrid grid, int position) {
        this.grid = grid;
        this.position = position;
    }

    // Go to TelaPerfil to open the person's profile
    @Override
    public void onClick(View v) {
        // The entry is looked up at click time, so a list changed since binding yields whatever
        // now sits at position.
        Intent profile = new Intent(grid.c, TelaPerfil.class)
                .putExtra("pessoa", grid.list.get(position));

        grid.c.startActivity(profile);
    }
}
