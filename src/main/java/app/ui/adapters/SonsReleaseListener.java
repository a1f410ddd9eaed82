/*
 * MediaPlayer completion listener that asks the given SonsAdapter to release its player once
 * playback ends.
 */
package app.ui.adapters;

import android.media.MediaPlayer;

import com.elnerel.emoji.Adapters.SonsAdapter;

public class SonsReleaseListener implements MediaPlayer.OnCompletionListener {

    public final SonsAdapter sonsAdapter;

    public SonsReleaseListener(SonsAdapter sonsAdapter) {
        this.sonsAdapter = sonsAdapter;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        sonsAdapter.releaseMediaPlayer();
    }
}
