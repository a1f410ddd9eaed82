/*
 * Mirrors media playback into the user's status phrase. A playing broadcast replaces the phrase
 * with the track and artist framed by music notes. A stopped broadcast restores the phrase kept
 * under FRASEOLD in the STATUSPREFERENCE preferences.
 */
package com.elnerel.emoji.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.model.UserSession;

public class MusicReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        boolean isPlaying = intent.getExtras().getBoolean("playing", false);

        SharedPreferences sharedPreferences = context.getSharedPreferences("STATUSPREFERENCE",Context.MODE_PRIVATE);
        // Empty when nothing has been saved yet, so a stop broadcast then sets an empty phrase.
        String fraseOld = sharedPreferences.getString("FRASEOLD","");
        // Any action containing either substring counts; other actions leave the phrase and the
        // preferences unchanged.
        if (action.contains("playbackstatechanged") || action.contains("playstatechanged")) {
            if (isPlaying) {
                String artist = intent.getStringExtra("artist");
                // Example: track "Song" and artist "Band" give "Song - Band"; a missing extra
                // appears as "null" through string concatenation.
                String music = intent.getExtras().getString("track") + " - " + artist;
                UserSession.getInstance(context).updateFrase(context,"\u266A\u266B " + music + " \u266B\u266A");

                // The user's own phrase, not an earlier track, is what a pause brings back.
                String frase = UserSession.getInstance(context).getFrase();
                sharedPreferences.edit().putString("FRASEOLD",frase.startsWith("\u266A\u266B") ? fraseOld : frase).apply();

            } else {
                UserSession.getInstance(context).updateFrase(context,fraseOld);
            }
        }
    }
}
