/*
 * Spinner listener that saves the chosen font's position under the FONTE preference and applies
 * the matching typeface to a preview text view.
 */
package app.chat.ui;

import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnerel.emoji.TelaConversaMSN;

public class FontSelectListener implements AdapterView.OnItemSelectedListener {

    public final TextView fontView;
    public final TelaConversaMSN msn;

    public FontSelectListener(TelaConversaMSN msn, TextView fontView) {
        this.msn = msn;
        this.fontView = fontView;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The raw position is stored, so saved values follow the spinner's item order; apply
        // writes the change asynchronously.
        TelaConversaMSN.getPreferences(msn).edit().putInt("FONTE", position).apply();
        fontView.setTypeface(ChatHelpers.fontTypeface(msn, position));

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
