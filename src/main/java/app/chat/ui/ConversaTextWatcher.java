/*
 * Watches the message field of a TelaConversa screen: it shows a YouTube preview while the text
 * holds a YouTube link, and it reports typing state. Each edit restarts a 900 ms timer; the first
 * edit after an idle spell turns typing on, and ConversaTypingTimeoutTask turns it off when the
 * timer fires with no newer edit.
 */
package app.chat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.common.base.util.StringUtil;

import com.elnerel.emoji.R;
import com.elnerel.emoji.TelaConversa;

import java.util.Timer;

public class ConversaTextWatcher implements TextWatcher {

    public final TelaConversa conversa;

    public Timer timer;

    /**
     * Volatile because the timeout task clears it on the Timer thread while edits set it on the UI
     * thread.
     */
    public volatile boolean typing;

    public ConversaTextWatcher(TelaConversa conversa) {
        this.conversa = conversa;
        this.timer = new Timer();
    }

    public static boolean setTyping(ConversaTextWatcher watcher, boolean typing) {
        return watcher.typing = typing;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //YOUTUBE EXAMPLE
        if (s.toString().contains("youtu.be") || s.toString().contains("youtube.com")) {
            TelaConversa.showYoutubeExample(conversa, StringUtil.extractUrls(s.toString()).get(0));
        } else {
            conversa.findViewById(R.id.ccYoutubeExample).setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A cancelled Timer accepts no new tasks, so each edit discards it and makes a fresh one,
        // which also drops the pending timeout.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new ConversaTypingTimeoutTask(this), 900L);
        if (!typing) {
            typing = true;
            conversa.setTyping(true);
        }
    }
}
