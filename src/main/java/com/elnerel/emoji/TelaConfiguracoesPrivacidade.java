/*
 * Privacy screen with two switches stored in the "DESIGN" preferences under "music" and
 * "privacidade", both on when never stored. Each toggle stores its value and also acts on the user
 * session: turning "music" off while the session phrase is empty sets the phrase to "fraseold",
 * and the "privacidade" value goes to updatePermitirEmBuscas. onResume applies the session's scene
 * theme.
 */
package com.elnerel.emoji;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseThemedActivity;
import app.model.Scene;
import app.model.UserSession;
import app.common.base.util.StringUtil;

public class TelaConfiguracoesPrivacidade extends BaseThemedActivity {

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_configuracoes_privacidade);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences("DESIGN", MODE_PRIVATE);

        // Ids switch1 and switch2 map to the "music" and "privacidade" keys, in that order.
        Switch music = findViewById( R.id.switch1 );
        Switch privacidade = findViewById( R.id.switch2);
        music.setChecked( preferences.getBoolean("music", true));
        privacidade.setChecked( preferences.getBoolean("privacidade", true));

        UserSession session = UserSession.getInstance(this);

        // setThumbTintList exists from Marshmallow on, so older versions keep the default thumb
        // color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Scene scene = UserSession.getInstance(this).getScene();

            music.setThumbTintList(ColorStateList.valueOf(scene.getCor()));
            privacidade.setThumbTintList(ColorStateList.valueOf(scene.getCor()));
        }

        music.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
                    preferences.edit().putBoolean("music", b).apply();
                    // Acts only when the switch is turned off and the session phrase is empty;
                    // turning it on never touches the phrase.
                    if (StringUtil.isEmpty(session.getFrase()) && !b)
                    {
                        session.updateFrase(this, "fraseold");
                    }
                }
        );

        privacidade.setOnCheckedChangeListener((CompoundButton compoundButton, boolean b) -> {
                    preferences.edit().putBoolean("privacidade", b).apply();

                    // The session is updated on every change, not only when the value differs from
                    // the stored one.
                    session.updatePermitirEmBuscas( b );
                }
        );

    }

    @Override
    public void onResume() {
        super.onResume();

        // Apply cover theme
        UserSession session = UserSession.getInstance(this);
        applyCoverTheme(session.getScene());

        // Aply cover theme
        applyCoverTheme(UserSession.getInstance(this).getScene());

    }
}
