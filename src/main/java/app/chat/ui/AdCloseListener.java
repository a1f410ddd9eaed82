package app.chat.ui;

import com.elnerel.emoji.TelaCriarPropriaScene;
import com.google.android.gms.ads.AdListener;

/**
 * The interstitial is shown after the scene is saved, so closing it ends the screen as the
 * no-ad path does.
 */
public class AdCloseListener extends AdListener
{
    public final TelaCriarPropriaScene scene;

    public AdCloseListener(TelaCriarPropriaScene scene)
    {
        this.scene = scene;
    }

    @Override
    public void onAdClosed()
    {
        scene.finish();
    }
}
