package com.elnerel.emoji;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseThemedActivity;
import app.model.UserSession;

import com.elnerel.emoji.Adapters.ApoiadoresAdapter;

/**
 * About screen: the app's version and the people behind it (ApoiadoresAdapter).
 */
public class SobreActivity extends BaseThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            String versao = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txtSobreVersao)).setText(getString(R.string.sobre_versao, versao));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RecyclerView rcApoiadores = findViewById(R.id.rcApoiadores);
        rcApoiadores.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rcApoiadores.setAdapter(new ApoiadoresAdapter(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyCoverTheme(UserSession.getInstance(this).getScene());
    }
}
