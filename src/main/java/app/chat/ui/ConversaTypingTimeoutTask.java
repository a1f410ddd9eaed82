/*
 * Timer task that runs on the Timer thread once an edit has gone 900 ms without a newer one,
 * clearing the watcher's flag and telling the screen that typing stopped.
 */
package app.chat.ui;

import java.util.TimerTask;

public class ConversaTypingTimeoutTask extends TimerTask {

    public final ConversaTextWatcher watcher;

    public ConversaTypingTimeoutTask(ConversaTextWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void run() {
        ConversaTextWatcher.setTyping(watcher, false);
        watcher.conversa.setTyping(false);
    }

}
