/*
 * Shared base for screens painted from a Scene. Each applyCover* method swaps a null scene for the
 * default one parsed from JSON, fills the R.id.imgCover view when the layout has it, colors the
 * action bar with a darker shade of the scene color, and records the scene for getCurrentCover.
 * The tint helpers color image buttons, text views and checkboxes, either from a passed color or
 * from the session scene through getThemeColor, which can differ from the last applied cover.
 * onStart creates one MusicStateReceiver on first use and registers that same receiver again on
 * each later start.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import com.elnerel.emoji.Utils.ChatHelpers;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.CompoundButtonCompat;

import app.media.AvatarImageHelper;
import app.model.Scene;
import app.model.UserSession;

import com.elnerel.emoji.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Base activity for themed screens. Applies the cover/theme, keeps a
 * MusicStateReceiver registered while started, and offers shared
 * button/text/checkbox tint helpers.
 *
 * The MusicStateReceiver is registered in onStart() and unregistered in
 * onStop().
 */
public abstract class BaseThemedActivity extends AppCompatActivity {

    /**
     * Created on the first onStart and reused afterwards, so onStop unregisters the same instance
     * that onStart registered.
     */
    public BroadcastReceiver musicReceiver;
    /**
     * Last scene given to any applyCover* method, after a null was swapped for the default; null
     * until one of them runs.
     */
    public Scene currentCover;

    @Override
    public void onStart() {
        super.onStart();
        if (musicReceiver == null) {
            musicReceiver = new MusicStateReceiver(this);
        }
        // The filter is rebuilt on each start and lists action names from several music players;
        // MusicStateReceiver acts only on actions containing playstatechanged or
        // playbackstatechanged, so the metachanged, queuechanged and playbackcomplete entries
        // reach it and return early.
        IntentFilter filter = new IntentFilter();
        // Priority orders delivery only for ordered broadcasts, where higher values receive first;
        // 1000 sits well above the default of 0.
        filter.setPriority(1000);
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.android.music.playbackcomplete");
        filter.addAction("com.android.music.queuechanged");
        filter.addAction("com.google.android.music");
        filter.addAction("com.google.android.music");
        filter.addAction("com.google.android.music");
        filter.addAction("com.htc.music.metachanged");
        filter.addAction("com.htc.music.playstatechanged");
        filter.addAction("com.htc.music.playbackcomplete");
        filter.addAction("com.htc.music.queuechanged");
        filter.addAction("com.real.IMP.metachanged");
        filter.addAction("com.real.IMP.playstatechanged");
        filter.addAction("com.real.IMP.playbackcomplete");
        filter.addAction("com.real.IMP.queuechanged");
        filter.addAction("com.spotify.music");
        filter.addAction("com.spotify.music.onMetadataChanged");
        filter.addAction("com.spotify.music.playbackstatechanged");
        filter.addAction("com.spotify.music.queuechanged");
        filter.addAction("com.sec.android.app.music.metachanged");
        filter.addAction("com.rhapsody.playstatechanged");
        filter.addAction("com.rdio.android.metachanged");
        filter.addAction("com.rdio.android.playstatechanged");
        filter.addAction("com.rdio.android.playbackcomplete");
        filter.addAction("com.rdio.android.queuechanged");
        filter.addAction("com.real.IMP.metachanged");
        filter.addAction("com.real.IMP.playstatechanged");
        filter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        filter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
        filter.addAction("com.sec.android.app.music");
        filter.addAction("com.sonyericsson.music.metachanged");
        filter.addAction("com.sonyericsson.music.playstatechanged");
        filter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
        filter.addAction("fm.last.android.metachanged");
        filter.addAction("fm.last.android.playbackpaused");
        filter.addAction("deezer.android.app");
        filter.addAction("com.nullsoft.winamp.metachanged");
        filter.addAction("com.nullsoft.winamp.playstatechanged");
        filter.addAction("com.nullsoft.winamp.playbackcomplete");
        filter.addAction("com.nullsoft.winamp.queuechanged");
        registerReceiver(musicReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Depends on onStart having run, since it passes the receiver that onStart created and
        // registered.
        unregisterReceiver(musicReceiver);
    }

    /**
     * Takes a View like a click handler but ignores it and runs the default back behaviour.
     */
    public void voltar(View view) {
        super.onBackPressed();
    }

    /**
     * Unlike the other applyCover* methods, it also calls Scene.changeActivityColor and sets the
     * image straight from getResourceImage() instead of going through AvatarImageHelper.
     */
    public void applyCoverTheme(Scene scene) {
        if (scene == null) {
            scene = Scene.fromJson(Scene.getDefaultCover());
        }

        ImageView cover = findViewById(R.id.imgCover);

        Scene.changeActivityColor(this, scene.getCor());

        // A layout without imgCover skips only the image; the colors and currentCover are still
        // applied.
        if (cover != null) {
            cover.setImageResource(scene.getResourceImage());
        }

        // getSupportActionBar() returns null when the activity has no support action bar, and the
        // bar color is then skipped.
        if (getSupportActionBar() != null) {
            int color = scene.getCor();
            // The bar gets ChatHelpers.darker(color, 0.8f), not the raw color passed to
            // changeActivityColor.
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(ChatHelpers.darker(color, 0.8f)));
        }
        currentCover = scene;
    }

    /**
     * Each entry of buttons must be an ImageButton and each entry of texts a TextView, else the
     * cast throws ClassCastException; the color is read from the session scene once per view.
     */
    public void tintButtonsAndTexts(ArrayList<View> buttons, ArrayList<View> texts) {
        for (View view : buttons) {
            ImageButton btn = (ImageButton) view;
            // SRC_ATOP paints the color only over the image's non-transparent pixels, keeping its
            // shape.
            btn.setColorFilter(getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        }

        for (View view : texts) {
            TextView txt = (TextView) view;
            txt.setTextColor(getThemeColor());
        }
    }

    /**
     * Uses the passed color rather than the session scene; each entry of buttons must be a
     * TextView or null.
     */
    public void tintCheckBoxesAndViews(List<View> buttons, List<CheckBox> checkBoxes, int themeColor) {
        // CheckBox.setButtonTintList exists only from API 21, so older devices go through
        // CompoundButtonCompat.
        if (Build.VERSION.SDK_INT < 21) {
            for (CheckBox checkBox : checkBoxes) {
                CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(themeColor));
            }

        } else {
            for (CheckBox checkBox : checkBoxes) {
                checkBox.setButtonTintList(ColorStateList.valueOf(themeColor));
            }
        }

        for (View view : buttons) {
            if (view != null) {
                TextView txt = (TextView) view;
                txt.setTextColor(themeColor);
            }
        }
    }

    /**
     * Reads the color from the scene held by the UserSession singleton on every call, not from
     * currentCover.
     */
    public int getThemeColor() {
        return UserSession.getInstance(this).getScene().getCor();
    }

    /**
     * Applies the given cover (the default cover when null) through the image
     * helper with its flag set to true.
     * Also updates the action-bar background color to match the cover.
     */
    public void applyCoverAnimated(@Nullable Scene scene) {
        if (scene == null) {
            scene = Scene.fromJson(Scene.getDefaultCover());
        }

        ImageView cover = findViewById(R.id.imgCover);
        // Only the image load needs imgCover; the flag passed to the helper is the sole difference
        // from applyCoverPlain.
        if (cover != null) {
            AvatarImageHelper.loadItemWithReflection(this, cover, scene, true);
        }

        if (getSupportActionBar() != null) {
            int color = scene.getCor();
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(ChatHelpers.darker(color, 0.8f)));
        }
        currentCover = scene;
    }

    /**
     * Applies the given cover (the default cover when null) through the image
     * helper with its flag set to false.
     * Also updates the action-bar background color to match the cover.
     */
    public void applyCoverPlain(@Nullable Scene scene) {
        if (scene == null) {
            scene = Scene.fromJson(Scene.getDefaultCover());
        }

        ImageView cover = findViewById(R.id.imgCover);
        if (cover != null) {
            AvatarImageHelper.loadItemWithReflection(this, cover, scene, false);
        }

        if (getSupportActionBar() != null) {
            int color = scene.getCor();
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(ChatHelpers.darker(color, 0.8f)));
        }
        currentCover = scene;
    }

    /**
     * Returns the {@link Scene} that was last applied via one of the
     * {@code applyCover*} helpers, or {@code null} if no cover has been applied.
     */
    public Scene getCurrentCover() {
        return currentCover;
    }

    /**
     * Same as {@link #applyCoverPlain}, and on API 21+ also sets the
     * navigation bar color to the cover's color.
     */
    public void applyCoverWithNavBar(@Nullable Scene scene) {
        if (scene == null) {
            scene = Scene.fromJson(Scene.getDefaultCover());
        }

        ImageView cover = findViewById(R.id.imgCover);
        if (cover != null) {
            AvatarImageHelper.loadItemWithReflection(this, cover, scene, false);
        }

        if (getSupportActionBar() != null) {
            int color = scene.getCor();
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(ChatHelpers.darker(color, 0.8f)));
        }
        currentCover = scene;

        // Window.setNavigationBarColor exists only from API 21; the navigation bar gets the raw
        // scene color, while the action bar gets the darker shade.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(scene.getCor());
        }
    }
}
