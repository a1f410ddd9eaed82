/*
 * Watches a TelaConversaMSN message field: it shows a YouTube preview while the text holds a
 * YouTube link, and it reports typing state. Each edit restarts a 900 ms timer; the first edit
 * after an idle spell turns typing on, and MsnTypingTimeoutTask turns it off when the timer fires
 * with no newer edit.
 */
package app.chat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.common.base.util.StringUtil;

import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaConversaMSN;

import java.util.Timer;

public class MsnTextWatcher implements TextWatcher {

    public final TelaConversaMSN msn;

    public Timer timer;

    public final EditText text;

    /**
     * Volatile because the timeout task clears it on the Timer thread while edits set it on the UI
     * thread.
     */
    public volatile boolean typing;

    public MsnTextWatcher(TelaConversaMSN msn, EditText text) {
        this.msn = msn;
        this.text = text;
        this.timer = new Timer();
    }

    public static boolean setTyping(MsnTextWatcher watcher, boolean typing) {
        return watcher.typing = typing;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //YOUTUBE EXAMPLE
        if (s.toString().contains("youtu.be") || s.toString().contains("youtube.com")) {
            TelaConversaMSN.showYoutubeExample(msn, StringUtil.extractUrls(s.toString()).get(0));
        } else {
            msn.findViewById(R.id.ccYoutubeExample).setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A cancelled Timer accepts no new tasks, so each edit makes a fresh one and drops the
        // pending timeout.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new MsnTypingTimeoutTask(this), 900L);
        if (!typing) {
            typing = true;
            msn.setTyping(true);
        }
        // Removing and then re-adding keeps this watcher registered once on the field and moves it
        // to the end of the field's listener list.
        text.removeTextChangedListener(this);
        text.addTextChangedListener(this);
    }
}
