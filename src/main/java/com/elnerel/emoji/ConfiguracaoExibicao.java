package com.elnerel.emoji;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseThemedActivity;
import app.model.UserSession;

/**
 * Display settings of the main screen, kept in the "DESIGN" preferences: which sections show, the
 * sort order ("ordenar" holds the checked radio button's id, R.id.rbStatus or R.id.rbNome), and the
 * row types of the friends and favourites lists (FriendsAdapter's 496, 236, 164 and 526). The
 * MSN-style chat flag goes in "USER" as "msnstyle". TelaPrincipal reloads its lists on return.
 */
public class ConfiguracaoExibicao extends BaseThemedActivity {

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracao_exibicao);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences("DESIGN", MODE_PRIVATE);
        SharedPreferences user = getSharedPreferences("USER", MODE_PRIVATE);

        bindSwitch(findViewById(R.id.swExibFavoritos), preferences, "mostrar_favoritos");
        bindSwitch(findViewById(R.id.swExibGrupos), preferences, "mostrar_grupos");
        bindSwitch(findViewById(R.id.swExibOffline), preferences, "mostrar_offline");

        Switch msn = findViewById(R.id.swExibMsn);
        msn.setChecked(user.getBoolean("msnstyle", false));
        msn.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) ->
                user.edit().putBoolean("msnstyle", b).apply());

        RadioGroup ordenar = findViewById(R.id.rgExibOrdenar);
        ordenar.check(preferences.getInt("ordenar", R.id.rbStatus));
        ordenar.setOnCheckedChangeListener((group, checkedId) ->
                preferences.edit().putInt("ordenar", checkedId).apply());

        bindTipo(findViewById(R.id.rgExibTipoAmigos), "tipo_amigos", 236,
                R.id.rbAmigosSimples, R.id.rbAmigosPequeno, R.id.rbAmigosMedio, R.id.rbAmigosGrande);
        bindTipo(findViewById(R.id.rgExibTipoFav), "tipo_fav", 526,
                R.id.rbFavSimples, R.id.rbFavPequeno, R.id.rbFavMedio, R.id.rbFavGrande);
    }

    /**
     * The three section switches default to on, as TelaPrincipal reads them.
     */
    public void bindSwitch(Switch view, SharedPreferences prefs, String key) {
        view.setChecked(prefs.getBoolean(key, true));
        view.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) ->
                prefs.edit().putBoolean(key, b).apply());
    }

    /**
     * The four buttons stand for FriendsAdapter's row types, in order: simple (496), small (236),
     * medium (164) and large (526).
     */
    public void bindTipo(RadioGroup group, String key, int padrao, int simples, int pequeno, int medio, int grande) {
        int[] tipos = {496, 236, 164, 526};
        int[] botoes = {simples, pequeno, medio, grande};
        int atual = preferences.getInt(key, padrao);
        // Any value other than the first three is a large row in FriendsAdapter.
        int marcado = grande;
        for (int i = 0; i < 3; i++) {
            if (tipos[i] == atual) marcado = botoes[i];
        }
        group.check(marcado);
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            for (int i = 0; i < botoes.length; i++) {
                if (botoes[i] == checkedId) preferences.edit().putInt(key, tipos[i]).apply();
            }
        });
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
