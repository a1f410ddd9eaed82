/*
 * Chat appearance settings. The bubble color (COLOR), the font position (FONTE) and four style
 * flags are stored in the "FONTCOLOR" preferences, and "Enter sends" is stored in "DESIGN" under
 * ENTERENVIA. onCreate reads the stored values, restores the controls, then attaches listeners
 * that write every change back immediately with apply() and refresh the sample text view, so the
 * preview follows the settings. The preferences field must be assigned in onCreate before
 * applyTextStyle or any style listener runs.
 */
package com.elnerel.emoji;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.chat.ui.SettingsFontSelectListener;
import app.base.BaseThemedActivity;
import app.model.UserSession;

import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ObservableColor;

import java.util.ArrayList;

public class TelaConfiguracoesConversa extends BaseThemedActivity {

    /**
     * Assigned in onCreate. applyTextStyle reads it, and FontStyleListener writes to it through
     * getPreferences.
     */
    public SharedPreferences preferences;

    /**
     * Reads all four flags fresh on every call, so the preview shows their combined state; missing
     * keys count as false. ChatHelpers.applyTextStyle takes bold before italic, an order that
     * differs from the order the flags are read here.
     */
    public void applyTextStyle(TextView view)
    {
        boolean riscado = preferences.getBoolean("RISCADO", false);
        boolean sublinhado = preferences.getBoolean("SUBLINHADO", false);
        boolean italico = preferences.getBoolean("ITALICO", false);
        boolean negrito  = preferences.getBoolean("NEGRITO", false);
        ChatHelpers.applyTextStyle(view, riscado, sublinhado, negrito, italico);
    }

    /**
     * One instance is attached to each checkbox, all bound to the same sample view. Which flag
     * gets stored depends on the id of the checkbox that fired, not on the instance.
     */
    private class FontStyleListener implements CompoundButton.OnCheckedChangeListener
    {

        public TextView textView;
        public FontStyleListener(TextView view)
        {
             this.textView = view;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Example: checking Negrito stores NEGRITO=true, and applyTextStyle then re-reads all
            // four flags. An unknown id stores nothing, but the preview is still refreshed.
            switch(compoundButton.getId())
            {
                case R.id.chNegrito:{
                    getPreferences(TelaConfiguracoesConversa.this).edit().putBoolean("NEGRITO", b).apply();
                    break;
                }


                case R.id.chSublinhado:
                {
                    getPreferences(TelaConfiguracoesConversa.this).edit().putBoolean("SUBLINHADO", b).apply();
                    break;
                }

                case R.id.chRiscado:
                {
                    getPreferences(TelaConfiguracoesConversa.this).edit().putBoolean("RISCADO", b).apply();
                    break;
                }

                case R.id.chItalico:
                {
                    getPreferences(TelaConfiguracoesConversa.this).edit().putBoolean("ITALICO", b).apply();
                    break;
                }
            }
            // apply() updates the in-memory SharedPreferences at once, so this read already sees
            // the value just written.
            applyTextStyle(textView);
        }
    }

    /**
     * Static accessor used by the inner listener. It returns null until onCreate has assigned the
     * field.
     */
    public static SharedPreferences getPreferences(TelaConfiguracoesConversa conversa )
    {
        return conversa.preferences;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_configuracoes_conversa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences("FONTCOLOR", MODE_PRIVATE);
        int indexFont = preferences.getInt("FONTE", 0);

        boolean risc = preferences.getBoolean("RISCADO", false);
        boolean sub = preferences.getBoolean("SUBLINHADO", false);
        boolean ita = preferences.getBoolean("ITALICO", false);
        boolean neg  = preferences.getBoolean("NEGRITO", false);

        // The parsed hex color is the default until a color has been stored.
        int color = preferences.getInt("COLOR", Color.parseColor("#1aa18d"));
        ColorPickerView colorPickerView = findViewById(R.id.colorPicker);
        colorPickerView.setCurrentColor(color);

        TextView txtExample = findViewById(R.id.txtExample);
        Drawable dr = getResources().getDrawable(R.drawable.balloon_incoming_normal);
        // SRC_IN recolors only the opaque area of the incoming-bubble drawable with the picker
        // color, so the balloon keeps its shape.
        dr.setColorFilter(new PorterDuffColorFilter(colorPickerView.getColor(), PorterDuff.Mode.SRC_IN));
        // noinspection deprecation
        txtExample.setBackground(dr);


        // Every picker change stores COLOR right away and re-tints a newly fetched bubble
        // drawable, so the sample follows the picker while it is being dragged.
        colorPickerView.addColorObserver((ObservableColor oc) -> {

            preferences.edit().putInt("COLOR", colorPickerView.getColor()).apply();
            Drawable dr1 = getResources().getDrawable(R.drawable.balloon_incoming_normal);
            dr1.setColorFilter(new PorterDuffColorFilter(colorPickerView.getColor(), PorterDuff.Mode.SRC_IN));
            txtExample.setBackground(dr1);
        });

        Spinner spnfonte = findViewById(R.id.spnFonte);
        // FONTE is read as a position and passed to setSelection, so it indexes this list in this
        // order; 0 selects "Normal". Reordering or inserting entries changes which font a stored
        // value picks.
        ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        myAdapter.add("Normal");
        myAdapter.add("Cambria");
        myAdapter.add("Castellar");
        myAdapter.add("Comic Sans MS");
        myAdapter.add("Constantia");
        myAdapter.add("SNAP");
        myAdapter.add("Trebuchet MS");
        myAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spnfonte.setAdapter(myAdapter);
        spnfonte.setOnItemSelectedListener(new SettingsFontSelectListener(this, txtExample));
        // The select listener is attached first, so it is already in place when the restored
        // position is reported.
        spnfonte.setSelection(indexFont);

        CheckBox chriscado = findViewById(R.id.chRiscado);
        CheckBox chsublinhado = findViewById(R.id.chSublinhado);
        CheckBox chitalico = findViewById(R.id.chItalico);
        CheckBox chnegrito = findViewById(R.id.chNegrito);
        // The checkboxes are set before their listeners are attached at the end of onCreate, so
        // restoring them writes nothing back to preferences.
        chriscado.setChecked(risc);
        chsublinhado.setChecked(sub);
        chitalico.setChecked(ita);
        chnegrito.setChecked(neg);

        applyTextStyle(txtExample);

        CheckBox ckTecla = findViewById(R.id.chTeclaEnterEnvia);
        SharedPreferences sp = getSharedPreferences("DESIGN", MODE_PRIVATE);
        boolean chEnter = sp.getBoolean("ENTERENVIA", false);
        ckTecla.setChecked(chEnter);

        // Kept in the separate "DESIGN" file, not in "FONTCOLOR".
        ckTecla.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {

            sp.edit().putBoolean("ENTERENVIA", b).apply();
        });

        chriscado.setOnCheckedChangeListener(new FontStyleListener(txtExample));
        chitalico.setOnCheckedChangeListener(new FontStyleListener(txtExample));
        chsublinhado.setOnCheckedChangeListener(new FontStyleListener(txtExample));
        chnegrito.setOnCheckedChangeListener(new FontStyleListener(txtExample));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Apply cover theme
        UserSession session = UserSession.getInstance(this);
        applyCoverTheme(session.getScene());

        // Apply all texts and tints
        ArrayList<View> views = new ArrayList<>();
        // Three labels are passed in the second argument of tintButtonsAndTexts with an empty
        // first list, so only text views are tinted.
        ArrayList textViews = new ArrayList<>();
        textViews.add(findViewById(R.id.textView48));
        textViews.add(findViewById(R.id.textView29));
        textViews.add(findViewById(R.id.textView32));
        tintButtonsAndTexts(views, textViews);

    }
}
