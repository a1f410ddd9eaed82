/*
 * Sound settings with two vertical lists built by SonsAdapter: one for the new-message sound and
 * one for the contact-online sound. Each adapter receives the choice stored in "SONSCONFIG" and
 * the key it belongs to ("SMS" or "CONTACTONLINE"). Each list sits in its own expandable section,
 * toggled by hideShowNewMessage or hideShowContactOnline; both take a View so a layout click can
 * call them.
 */
package com.elnerel.emoji;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseThemedActivity;
import app.model.UserSession;

import com.elnerel.emoji.Adapters.SonsAdapter;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TelaConfiguracoesSons extends BaseThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes_sons);
        RecyclerView rcSom = findViewById(R.id.rcSomSms);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Declares that adapter changes do not resize the RecyclerView, so it can skip a full
        // relayout when items change.
        rcSom.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcSom.setLayoutManager(linearLayoutManager);
        SharedPreferences pref = getSharedPreferences("SONSCONFIG", MODE_PRIVATE);
        // When no SMS sound is stored, the adapter receives the literal "type".
        String strType = pref.getString("SMS", "type");
        // The third argument passes the preference key along with the stored value.
        SonsAdapter adapter = new SonsAdapter(this, strType, "SMS");
        rcSom.setAdapter(adapter);

        RecyclerView rcSomOnline = findViewById(R.id.rcSomContactOnline);
        rcSomOnline.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        rcSomOnline.setLayoutManager(linearLayoutManager2);
        // "contact online" (the sound Notificacao plays when none is stored) is used when no
        // contact-online sound is stored. It is keyed separately under "CONTACTONLINE".
        String strType2 = pref.getString("CONTACTONLINE", "contact online");
        SonsAdapter adapter2 = new SonsAdapter(this, strType2, "CONTACTONLINE");
        rcSomOnline.setAdapter(adapter2);
    }

    /**
     * Toggles the section: an expanded one collapses and a collapsed one expands. The layout is
     * looked up again on every call.
     */
    public void hideShowNewMessage(View view) {
        ExpandableLayout expandableLayout = findViewById(R.id.expandableLayout);
        if(expandableLayout.isExpanded()){
            expandableLayout.collapse();
        } else {
            expandableLayout.expand();
        }
    }

    public void hideShowContactOnline(View view) {
        ExpandableLayout expandableLayout = findViewById(R.id.expandableLayoutContactOnline);
        if(expandableLayout.isExpanded()){
            expandableLayout.collapse();
        } else {
            expandableLayout.expand();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Apply cover theme
        UserSession session = UserSession.getInstance(this);
        applyCoverTheme(session.getScene());
    }
}
