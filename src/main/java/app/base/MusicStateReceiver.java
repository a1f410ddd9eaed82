/*
 * Mirrors music-player broadcasts onto the session phrase. For a play-state action with the
 * playing extra true, the current phrase is first saved under FRASEOLD in STATUSPREFERENCE unless
 * it already starts with ♪♫, then replaced by a line built from the track and artist extras; when
 * playing is false or missing, updateFrase receives the literal text fraseold.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.model.UserSession;

/**
 * Listens for external music-player broadcasts and mirrors the current track
 * onto the user's status frase.
 */
public class MusicStateReceiver extends BroadcastReceiver {

    public final BaseThemedActivity activity;

    public MusicStateReceiver(BaseThemedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        boolean isPlaying = bundle != null && bundle.getBoolean("playing", false);

        // Skips the sticky value replayed at registration, so each onStart does not rewrite the
        // phrase from an old state.
        if (isInitialStickyBroadcast()) {
            return;
        }

        // Both spellings appear among the registered actions; metadata and queue actions stop
        // here.
        if (!action.contains("playbackstatechanged") && !action.contains("playstatechanged")) {
            return;
        }

        UserSession session = UserSession.getInstance(activity.getApplicationContext());
        if (isPlaying) {
            // The user's own phrase, not an earlier track, is what "fraseold" brings back.
            if (!session.getFrase().startsWith("♪♫")) {
                context.getSharedPreferences("STATUSPREFERENCE", Context.MODE_PRIVATE).edit().putString("FRASEOLD", session.getFrase()).apply();
            }
            String artist = intent.getStringExtra("artist");
            String track = intent.getExtras().getString("track");
            // Example: track Song and artist Band give ♪♫ Song - Band ♫♪; a missing extra shows up
            // as the text null, by string concatenation.
            session.updateFrase(context, "♪♫ " + track + " - " + artist + " ♫♪");
        } else {
            session.updateFrase(context, "fraseold");
        }
    }
}
