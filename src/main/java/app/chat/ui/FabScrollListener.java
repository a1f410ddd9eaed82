/*
 * Shows the scene-selection screen's floating button while its list scrolls up and hides it while
 * the list scrolls down.
 */
package app.chat.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.elnerel.emoji.TelasSelecionarCenas;

public class FabScrollListener extends RecyclerView.OnScrollListener
{

    public final TelasSelecionarCenas cenas;

    public FabScrollListener(TelasSelecionarCenas cenas)
    {
        this.cenas = cenas;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view , int newState)
    {
    }

    @Override
    public void onScrolled(RecyclerView view , int dx , int dy)
    {
        // A negative dy means a scroll toward the top, and zero, as on a layout pass, changes
        // nothing. The isShown checks avoid calling show or hide again when the button is already
        // in that state.
        if (dy < 0 && !TelasSelecionarCenas.getFab(cenas).isShown())
            TelasSelecionarCenas.getFab(cenas).show();

        else if (dy > 0 && TelasSelecionarCenas.getFab(cenas).isShown())
            TelasSelecionarCenas.getFab(cenas).hide();
    }
}
