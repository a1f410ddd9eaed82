/*
 * Handles a font choice on the chat settings screen. It stores the spinner position under the
 * FONTE preference, puts the matching typeface on the preview and then lets the screen apply its
 * own text style to the preview.
 */
package app.chat.ui;

import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnerel.emoji.TelaConfiguracoesConversa;

public class SettingsFontSelectListener implements AdapterView.OnItemSelectedListener
{
    public final TelaConfiguracoesConversa configuracoes;
    public final TextView fontPreview;

    public SettingsFontSelectListener(TelaConfiguracoesConversa configuracoes , TextView fontPreview)
    {
        this.configuracoes = configuracoes;
        this.fontPreview = fontPreview;
    }

    /**
     * A Spinner also reports its initial selection once the listener is set, so FONTE is written
     * with that position even before the user picks anything.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView , View view , int i , long l)
    {
        // The spinner position is stored as FONTE, and the same index picks the preview typeface.
        TelaConfiguracoesConversa.getPreferences(configuracoes).edit().putInt("FONTE" , i).apply();
        fontPreview.setTypeface(ChatHelpers.fontTypeface(configuracoes , i));
        // This runs after setTypeface, so the preview shows the new font together with the
        // screen's style settings.
        configuracoes.applyTextStyle(fontPreview);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
