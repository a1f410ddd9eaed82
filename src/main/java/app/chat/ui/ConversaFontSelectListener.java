/*
 * Handles a font choice in the conversation's spinner: the selected index is saved to the screen's
 * preferences and at once applied to a preview TextView.
 */
package app.chat.ui;

import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnerel.emoji.TelaConversa;

public class ConversaFontSelectListener implements AdapterView.OnItemSelectedListener
{
    public final TelaConversa conversa;
    public final TextView fontPreview;

    public ConversaFontSelectListener(TelaConversa conversa , TextView fontPreview)
    {
        this.conversa = conversa;
        this.fontPreview = fontPreview;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView , View view , int i , long l)
    {
        var prefs = TelaConversa.getPreferences(conversa);

        // The raw spinner position is stored under "FONTE", so the spinner's entry order must
        // match the indices fontTypeface accepts. apply() writes in the background.
        prefs.edit().putInt("FONTE" , i).apply();

        fontPreview.setTypeface(ChatHelpers.fontTypeface(conversa , i));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
