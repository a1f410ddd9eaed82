/*
 * Application subclass that prepares process-wide state before any screen runs. In
 * attachBaseContext it enables MultiDex, loads every emoji category from AppEmojiProvider into the
 * f_2.a singleton's code table, compiles one alternation pattern over all emoji codes, and opens
 * the user session. onCreate then starts the ads SDK and Firebase with offline persistence and
 * creates the shared Volley queue. The static session and requestQueue fields are read elsewhere,
 * for example by Friends, so they exist only after these two callbacks have run.
 */
package com.elnerel.emoji.Core;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.multidex.MultiDex;

import app.common.base.util.StringUtil;
import app.support.check.common.Preconditions;
import app.chat.core.emoji.AppEmojiProvider;
import app.model.UserSession;
import b.n.a.a.c_2;
import b.n.a.a.b_2;
import b.n.a.f_2;
import b.n.a.o;

import com.android.volley.RequestQueue;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.elnerel.emoji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class App extends Application {

    /**
     * Set in attachBaseContext; Friends.getParaId reads its id and uid, so it must be set before
     * any conversation key is built.
     */
    public static UserSession session;

    /**
     * Created in onCreate and used by Friends.getFriendsOnServer, so it is null until onCreate has
     * run.
     */
    public static RequestQueue requestQueue;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed right after super and before the emoji setup, so classes in
        // secondary dex files load when that setup first touches them.
        MultiDex.install(this);

        // Registers every emoji with its variants and builds the pattern that finds them in text
        AppEmojiProvider provider = new AppEmojiProvider();
        f_2 manager = f_2.a;
        c_2[] categories = provider.a();
        Preconditions.checkNotNull(categories, "categories == null");
        manager.a_8 = categories;
        // Clearing first makes a repeat of this setup replace entries instead of mixing in old
        // ones; put overwrites duplicates, so the last emoji registered with a given code wins.
        f_2.a.a_9.clear();
        f_2.a.b = provider instanceof o ? (o) provider : f_2.a_6;
        // 3000 is only the starting capacity; the list grows past it.
        List<String> codes = new ArrayList<>(3000);
        int length = f_2.a.a_8.length;
        for (int index = 0; index < length; index++) {
            b_2[] emojis = f_2.a.a_8[index].a_5();
            Preconditions.checkNotNull(emojis, "emojies == null");
            for (b_2 emoji : emojis) {
                String unicode = emoji.a_5;
                List<b_2> variants = emoji.a();
                f_2.a.a_9.put(unicode, emoji);
                codes.add(unicode);
                // Variants are registered beside their base, so a base with two variants adds
                // three codes to both the table and the list.
                for (int position = 0; position < variants.size(); position++) {
                    b_2 variant = variants.get(position);
                    String variantUnicode = variant.a_5;
                    f_2.a.a_9.put(variantUnicode, variant);
                    codes.add(variantUnicode);
                }
            }
        }
        // Fails fast on an empty provider; without this, deleteCharAt below would be called with
        // index -1 and throw.
        if (codes.isEmpty()) {
            throw new IllegalArgumentException("Your EmojiProvider must at least have one category with at least one emoji.");
        }
        // Regex alternation tries alternatives from left to right, so the order given by f_2.a_5
        // decides which code wins when one code is a prefix of another.
        Collections.sort(codes, f_2.a_5);
        StringBuilder builder = new StringBuilder(12000);
        for (String code : codes) {
            // Quoting makes regex metacharacters inside a code match literally; for codes A and B
            // the builder holds quote(A)|quote(B)|.
            builder.append(Pattern.quote(code));
            builder.append('|');
        }
        // Drops the trailing '|' left by the loop, leaving quote(A)|quote(B).
        String regex = builder.deleteCharAt(builder.length() - 1).toString();
        f_2.a.a_7 = Pattern.compile(regex);
        Pattern.compile("(" + regex + ")+");

        session = UserSession.getInstance(context);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, getString(R.string.admob_id));
        FirebaseApp.initializeApp(this);
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // An existing queue is kept, so requests already added to it stay on the same queue.
        if (requestQueue == null)
            requestQueue = StringUtil.createRequestQueue(getApplicationContext());

    }


    /**
     * Shows the terms layout in a full-screen light dialog without a title bar, which the back key
     * can dismiss.
     */
    public static void showTermsDialog(Context context) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = inflater.inflate(R.layout.termos, null);
        dialog.setContentView(ll);

        dialog.setCancelable(true);
        dialog.show();
    }


}
