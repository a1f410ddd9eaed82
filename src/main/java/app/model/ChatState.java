/*
 * Models a chat presence signal: the sender id (de), whether they are typing, a kind code (tipo)
 * and the creation time in epoch milliseconds. The two value constructors fill de from App.session
 * and time from the clock, and the empty constructor leaves every field at its default.
 */
package app.model;

import com.elnerel.emoji.Core.App;

public class ChatState {

    public static final int TYPING = 138;
    public static final int RECORD_AUDIO = 619;

    public long de;
    public boolean typing;
    public long time;
    public int tipo;

    /**
     * tipo keeps its default 0 here, which matches neither TYPING nor RECORD_AUDIO.
     */
    public ChatState(boolean typing) {
        this.de = App.session.getId();
        this.typing = typing;
        this.time = System.currentTimeMillis();
    }

    public ChatState(boolean typing, int type) {
        this.de = App.session.getId();
        this.typing = typing;
        this.tipo = type;
        this.time = System.currentTimeMillis();
    }

    public ChatState() { }

    public long getDe() {
        return de;
    }

    public long getTime() {
        return time;
    }

    /**
     * Age in milliseconds: a state created 1,500 ms ago gives 1500. If time is still 0, this
     * returns the whole current epoch time.
     */
    public long getTimeSented() {
        return System.currentTimeMillis() - getTime();
    }

    public int getTipo() {
        return tipo;
    }

    public boolean isTyping() {
        return typing;
    }

    public void setDe(long de) {
        this.de = de;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }
}
