package com.elnerel.emoji.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.room.Room;

import com.elnerel.emoji.Database.Banco;
import com.elnerel.emoji.Entidades.Friends;
import com.elnerel.emoji.Entidades.Mensagens;
import com.elnerel.emoji.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The app's own helpers.
 */
public class ChatHelpers {

    /**
     * Font families for the font spinner's seven names, in spinner order: Normal, Cambria,
     * Castellar, Comic Sans MS, Constantia, SNAP, Trebuchet MS. The named fonts are not
     * bundled, so each maps to the closest platform family.
     */
    private static final String[] FONT_FAMILIES = {
            null, "serif", "sans-serif-smallcaps", "casual", "serif-monospace", "cursive", "sans-serif-condensed"
    };

    /**
     * Opens the local "amigos" database. Each call builds a new instance, which the caller
     * closes. Main-thread queries are allowed because the services run their inserts on the
     * thread that hands them the intent.
     */
    public static Banco openDatabase(Context context) {
        return Room.databaseBuilder(context, Banco.class, "amigos").allowMainThreadQueries().build();
    }

    /**
     * The conversation with this friend. Both users reach the same node, because paraId is
     * built from the two uids in a fixed order.
     */
    public static DatabaseReference conversation(Friends friend) {
        return FirebaseDatabase.getInstance().getReference().child("conversas").child(friend.getParaId());
    }

    /**
     * The event node of one user (typing states pushed by the other side).
     */
    public static DatabaseReference events(int id, String uid) {
        return FirebaseDatabase.getInstance().getReference().child("eventos").child(id + "_" + uid);
    }

    /**
     * Darker shade: each RGB channel is multiplied by factor, alpha is kept. For example 0.8
     * turns 0xFF1AA18D into 0xFF158171.
     */
    public static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor),
                Math.round(Color.blue(color) * factor));
    }

    /**
     * Lighter shade: each RGB channel moves towards 255 by (1 - factor), alpha is kept. A
     * factor of 0.9 gives a colour 10% closer to white.
     */
    public static int lighter(int color, float factor) {
        return Color.argb(Color.alpha(color),
                lighten(Color.red(color), factor),
                lighten(Color.green(color), factor),
                lighten(Color.blue(color), factor));
    }

    private static int lighten(int channel, float factor) {
        return Math.round(channel + (255 - channel) * (1 - factor));
    }

    /**
     * True when the colour is light, so dark content reads better on it.
     */
    public static boolean isLight(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * The name of a status: 0 available, 1 busy, 2 away, anything else invisible.
     */
    public static int statusName(int status) {
        switch (status) {
            case 0:
                return R.string.disponivel;
            case 1:
                return R.string.Ocupado;
            case 2:
                return R.string.Ausente;
            default:
                return R.string.Invisivel;
        }
    }

    /**
     * The typeface of the font spinner item at fontIndex; out-of-range indexes give the
     * default typeface.
     */
    public static Typeface fontTypeface(Context context, int fontIndex) {
        if (fontIndex <= 0 || fontIndex >= FONT_FAMILIES.length) {
            return Typeface.DEFAULT;
        }
        return Typeface.create(FONT_FAMILIES[fontIndex], Typeface.NORMAL);
    }

    /**
     * Sets or clears strike-through and underline, then sets the bold/italic style on the
     * text view's current font.
     */
    public static void applyTextStyle(TextView textView, boolean riscado, boolean sublinhado, boolean negrito, boolean italico) {
        setPaintFlags(textView, riscado, sublinhado);
        textView.setTypeface(Typeface.create(textView.getTypeface(), style(negrito, italico)));
    }

    /**
     * Shows a text message in the font and styles it was sent with. The colour is left to the
     * caller.
     */
    public static void applyMessageStyle(TextView textView, Mensagens mensagem) {
        setPaintFlags(textView, mensagem.isRiscado(), mensagem.isSublinhado());
        textView.setTypeface(fontTypeface(textView.getContext(), mensagem.getFont()), style(mensagem.isNegrito(), mensagem.isItalico()));
    }

    private static void setPaintFlags(TextView textView, boolean riscado, boolean sublinhado) {
        int flags = textView.getPaintFlags();
        flags = riscado ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG;
        flags = sublinhado ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG;
        textView.setPaintFlags(flags);
    }

    private static int style(boolean negrito, boolean italico) {
        if (negrito && italico) return Typeface.BOLD_ITALIC;
        if (negrito) return Typeface.BOLD;
        if (italico) return Typeface.ITALIC;
        return Typeface.NORMAL;
    }

    /**
     * Tells the user that this contact can't receive the message (an account without a full
     * uid, or a send that failed). Shown instead of sending.
     */
    public static void showCannotReceive(Context context, Friends friend) {
        Toast.makeText(context, friend.getNameToShow() + " não pode receber esta mensagem agora.", Toast.LENGTH_LONG).show();
    }
}
