/*
 * Timer task that runs on the Timer thread once an edit has gone 900 ms without a newer one,
 * clearing the watcher's flag and telling the screen that typing stopped.
 */
package app.chat.ui;

import java.util.TimerTask;

public class MsnTypingTimeoutTask extends TimerTask {

    public final MsnTextWatcher watcher;

    public MsnTypingTimeoutTask(MsnTextWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void run() {
        MsnTextWatcher.setTyping(watcher, false);
        watcher.msn.setTyping(false);
    }

}
