/*
 * Settings hub screen: onClick sends each tappable row, and the avatar, to a helper that starts
 * the matching screen; the avatar opens the profile screen with an extra asking it to change the
 * image. onCreate makes the status bar transparent and lets content draw beneath it. onResume then
 * builds a new banner ad, applies the session's scene, greets the user by first name, loads the
 * avatar with its status and tints the section icons. onPause removes and destroys that banner, so
 * each resume works with a fresh one.
 */
package com.elnerel.emoji;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseThemedActivity;
import app.media.AvatarImageHelper;
import app.model.UserSession;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elnerel.emoji.Core.App;

import java.util.ArrayList;

public class TelaConfiguracoes extends BaseThemedActivity implements  View.OnClickListener {

    /**
     * Created in onResume and destroyed in onPause, so it is null until the first onResume and
     * refers to a destroyed view between a pause and the next resume.
     */
    public AdView adView;


    /*****
      * Acoes de botao
      *
     ****/

    public void openAbout()
    {
        startActivity( new Intent(this, SobreActivity.class) );
    }

    public void openEditPhoto()
    {
        // Opens the same screen as openProfile and differs only by the boolean extra
        // "alterarImagem" set to true.
        startActivity( new Intent(this, TelaMeuPerfil.class).putExtra("alterarImagem", true) );
    }

    public void openProfile()
    {
        startActivity( new Intent(this, TelaMeuPerfil.class) );
    }

    public void openChatSettings()
    {
        startActivity( new Intent(this, TelaConfiguracoesConversa.class) );
    }

    public void openDisplaySettings()
    {
        startActivity( new Intent(this, ConfiguracaoExibicao.class) );
    }

    public void openPrivacySettings()
    {
        startActivity( new Intent(this, TelaConfiguracoesPrivacidade.class) );
    }

    public void openSoundSettings()
    {
        startActivity( new Intent(this, TelaConfiguracoesSons.class) );
    }


    /**
     * The View parameter gives it the signature a layout click handler needs; the view itself is
     * not used.
     */
    public void mostrarTermosDeUso(View v) {
        App.showTermsDialog(this);
    }

    /***
     * Evento de click do botao
     */
    @Override
    public void onClick(View view) {
        // Ids that match no case are ignored. The avatar (R.id.img) is a target too, and tapping
        // it opens photo editing rather than the plain profile.
        switch(view.getId()) {
            case R.id.rlAjuda:
            {
                openAbout();
                break;
            }

            case R.id.rlConta:
            {
                openProfile();
                break;
            }

            case R.id.img:
            {
                openEditPhoto();
                 break;
            }

            case R.id.rlChats:
            {
                openChatSettings();
                break;
            }

            case R.id.rlDisplay:
            {
                openDisplaySettings();
                break;
            }

            case R.id.rlPrivacy:
            {
                openPrivacySettings();
                break;
            }

            case R.id.rlSons:
            {
                openSoundSettings();
                break;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // On Lollipop and later the bar is painted transparent. KitKat has only the translucent
        // flag, so that flag is used instead. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tela_editar_perfil);
        // These layout flags let the content extend behind the now transparent status bar while
        // keeping insets stable, so the bar shows the screen beneath it.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Undoes what onResume built. The listener is cleared and the banner is detached from its
        // container before destroy, so the next onResume can add a new AdView to an empty
        // container.
        final LinearLayout adContainer = this.findViewById(R.id.adViewLayout);
        adView.setAdListener(null);
        adContainer.removeAllViews();
        adView.destroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        // A new AdView is needed on every resume because onPause destroyed the previous one. It is
        // sized and added to the container before loadAd is called.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_tela_configuracoes));
        adView.setAdSize(AdSize.BANNER);
        LinearLayout llAdContainer = findViewById(R.id.adViewLayout);
        llAdContainer.addView(adView);

        // Devices listed here receive AdMob test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("37E50254B84CA31D2AD6BB4FEC7825A1")
                .addTestDevice("A8A134CADD89FE7B66421577D415D927")
                .build();

        adView.loadAd(adRequest);

        // Apply cover theme
        UserSession session = UserSession.getInstance(this);
        applyCoverWithNavBar(session.getScene());

        TextView nome = findViewById(R.id.txtNome);
        UserSession sessa = UserSession.getInstance(this);
        String fotoRight = sessa.getFotoRight();
        int userStatus = sessa.getStatus();

        // Only the first space-separated word is used. For "Ana Souza", names[0] is "Ana", and the
        // format places it right after the hello string, adding no separator of its own.
        String[] names = sessa.getNome().split(" ");
        String showName = String.format("%s%s", getResources().getString(R.string.hello), names[0]);

        ImageView imgProfile = findViewById(R.id.img);
        AvatarImageHelper.loadAvatarWithStatus(this, imgProfile, fotoRight, userStatus);
        nome.setText(showName);

        // Apply all tints
        ArrayList<View> views = new ArrayList<>();
        // The six section icons go in the first argument of tintButtonsAndTexts. The second list
        // is empty, so only icons are tinted here.
        ArrayList imageViews = new ArrayList<>();
        imageViews.add(findViewById(R.id.imgProfile));
        imageViews.add(findViewById(R.id.imgCvs));
        imageViews.add(findViewById(R.id.imgSons));
        imageViews.add(findViewById(R.id.imgSecurity));
        imageViews.add(findViewById(R.id.imgHelp));
        imageViews.add(findViewById(R.id.imgDisplay));
        tintButtonsAndTexts(imageViews, views);
    }
}
