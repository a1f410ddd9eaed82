/*
 * Chat message record stored as a Room entity, passed between Android components as a Parcelable
 * and rendered to JSON with Gson in toString. Identity rests on the string id alone: equals and
 * hashCode ignore every other field, so collections treat two copies of one message as the same
 * entry. The raw payload lives in message, and the to...Message methods turn it into a typed
 * wrapper. writeToParcel and the Parcel constructor must keep the same field order, and updateOnDb
 * persists the object on a background thread.
 */
package com.elnerel.emoji.Entidades;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import com.elnerel.emoji.Utils.ChatHelpers;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;


import com.google.gson.Gson;
import com.elnerel.emoji.Core.App;
import com.elnerel.emoji.Database.Banco;

@Entity
public class Mensagens implements Parcelable {

    /**
     * Type codes kept in tipo; getTipoText distinguishes only WINK from the rest.
     */
    public static final int TEXT = 508;
    public static final int FILE = 4484;
    public static final int IMAGE = 840;
    public static final int VIDEO = 43;
    public static final int VOICE_MESSAGE = 843;
    public static final int YOUTUBE_CONTENT = 845;
    public static final int WINK = 256;
    public static final int EMOTICON = 215;
    public static final int AUDIO = 47;
    public static final int NUDGE = 703;
    @ColumnInfo
    public String message;
    /**
     * Primary key and the sole basis of equals and hashCode, so it must be set before the object
     * is compared, hashed or stored.
     */
    @NonNull
    @PrimaryKey
    public String id;
    @ColumnInfo
    public String paraId;
    /**
     * Sender user id; isISent compares it with the session user's id.
     */
    @ColumnInfo
    public int de;
    @ColumnInfo
    public int para;
    @ColumnInfo
    public int tipo;
    @ColumnInfo
    public int font;
    @ColumnInfo
    public int color;
    @ColumnInfo
    public boolean enviado;
    @ColumnInfo
    public long time;

    public boolean visualizada;

    /*
    Adicionais de fonte
     */
    public boolean negrito;
    public boolean italico;
    public boolean riscado;
    public boolean sublinhado;

    public Mensagens() {

    }

    public static final Creator<Mensagens> CREATOR = new Creator<Mensagens>() {
        @Override
        public Mensagens createFromParcel(Parcel in) {
            return new Mensagens(in);
        }

        @Override
        public Mensagens[] newArray(int size) {
            return new Mensagens[size];
        }
    };

    /**
     * Any argument that is not a Mensagens, including null, yields false; otherwise only the ids
     * are compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Mensagens)) {
            return false;
        }
        return ((Mensagens) obj).getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public int getColor() {
        return color;
    }

    public int getDe() {
        return de;
    }

    public int getFont() {
        return font;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getPara() {
        return para;
    }

    public String getParaId() {
        return paraId;
    }

    public long getTime() {
        return time;
    }

    public int getTipo() {
        return tipo;
    }

    /**
     * Every tipo other than WINK, such as IMAGE or NUDGE, maps to "sms".
     */
    public String getTipoText() {
        if (getTipo() != WINK) {
            return "sms";
        } else {
            return "wink";
        }
    }

    public boolean isEnviado() {
        return enviado;
    }

    /**
     * True when the sender id matches the id of the user held in App.session.
     */
    public boolean isISent() {
        return getDe() == App.session.getId();
    }

    public boolean isItalico() {
        return italico;
    }

    public boolean isNegrito() {
        return negrito;
    }

    public boolean isRiscado() {
        return riscado;
    }

    public boolean isSublinhado() {
        return sublinhado;
    }

    public boolean isVisualizada() {
        return visualizada;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDe(int de) {
        this.de = de;
    }

    public void setEnviado(boolean enviado) {
        this.enviado = enviado;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public void setId(String random) {
        this.id = random;
    }

    public void setItalico(boolean italico) {
        this.italico = italico;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegrito(boolean negrito) {
        this.negrito = negrito;
    }

    public void setPara(int para) {
        this.para = para;
    }

    public void setParaId(String paraId) {
        this.paraId = paraId;
    }

    public void setRiscado(boolean riscado) {
        this.riscado = riscado;
    }

    public void setSublinhado(boolean sublinhado) {
        this.sublinhado = sublinhado;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setVisualizada(boolean visualizada) {
        this.visualizada = visualizada;
    }

    /**
     * Each to...Message method hands the same message string to the wrapper's constructor, so the
     * caller must pick the one that matches tipo.
     */
    public DocumentMessage toDocumentMessage() {
        return new DocumentMessage(getMessage());
    }

    public FotoMessage toFotoMessage() {
        return new FotoMessage(getMessage());
    }

    /**
     * Serializes all fields with a new Gson instance on every call, so it costs more than a usual
     * toString.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public VideoMessage toVideoMessage() {
        return new VideoMessage(getMessage());
    }

    /**
     * Returns at once, while the insert and the database close after it run on a fresh thread. A
     * caller that reads the row right afterwards may not see it yet, and the context stays
     * referenced until the thread ends.
     */
    public void updateOnDb(Context context) {

        new Thread(() -> {
            Banco banco = ChatHelpers.openDatabase(context);
            banco.mensagensDao().insert(this);
            banco.close();

        }).start();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the format that the Parcel constructor reads back, so a new field
     * must go at the same position in both. Booleans are written as single bytes, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(message);
        parcel.writeString(id);
        parcel.writeString(paraId);
        parcel.writeInt(de);
        parcel.writeInt(para);
        parcel.writeInt(tipo);
        parcel.writeInt(font);
        parcel.writeInt(color);
        parcel.writeLong(time);
        parcel.writeByte((byte) (enviado ? 1 : 0));
        parcel.writeByte((byte) (riscado ? 1 : 0));
        parcel.writeByte((byte) (sublinhado ? 1 : 0));
        parcel.writeByte((byte) (italico ? 1 : 0));
        parcel.writeByte((byte) (negrito ? 1 : 0));
        parcel.writeByte((byte) (visualizada ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel wrote; any non-zero byte reads back as true.
     */
    public Mensagens(Parcel in) {
        message = in.readString();
        id = in.readString();
        paraId = in.readString();
        de = in.readInt();
        para = in.readInt();
        tipo = in.readInt();
        font = in.readInt();
        color = in.readInt();
        time = in.readLong();
        enviado = in.readByte() != 0;
        riscado = in.readByte() != 0;
        sublinhado = in.readByte() != 0;
        italico = in.readByte() != 0;
        negrito = in.readByte() != 0;
        visualizada = in.readByte() != 0;
    }
}
