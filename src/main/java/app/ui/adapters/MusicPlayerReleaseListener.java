/*
 * Completion listener: when a MediaPlayer finishes playback, it calls releaseMediaPlayer on the
 * SonsAdapter supplied at construction.
 */
package app.ui.adapters;

import android.media.MediaPlayer;

import com.elnerel.emoji.Adapters.SonsAdapter;

public class MusicPlayerReleaseListener implements MediaPlayer.OnCompletionListener {

    public final SonsAdapter sonsAdapter;

    public MusicPlayerReleaseListener(SonsAdapter sonsAdapter) {
        this.sonsAdapter = sonsAdapter;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.sonsAdapter.releaseMediaPlayer();
    }
}
