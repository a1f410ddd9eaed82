/*
 * Voice note metadata: remote url, duration, size, and paths for the sent and received copies. It
 * converts to JSON with Gson in toString and back through the String constructor. Its @Parcel
 * annotation pairs it with VoiceMessage$$Parcelable, which fills the public fields directly.
 */
package com.elnerel.emoji.Entidades;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import org.parceler.Parcel;

@Parcel
public class VoiceMessage {

    public String url;
    public int duration;
    public long size;
    public String pathRecebido;
    public String pathEnviado;


    public VoiceMessage() {
    }

    public int getDuration() {
        return duration;
    }

    public String getPathEnviado() {
        return pathEnviado;
    }

    public String getPathRecebido() {
        return pathRecebido;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPathEnviado(String pathEnviado) {
        this.pathEnviado = pathEnviado;
    }

    public void setPathRecebido(String pathRecebido) {
        this.pathRecebido = pathRecebido;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Parses the JSON into a temporary instance and copies its five fields over. A key missing
     * from the JSON leaves null or 0, and toString output round-trips to equal values.
     */
    public VoiceMessage(String string) {
        VoiceMessage voiceMessage = new Gson().fromJson(string, VoiceMessage.class);
        setUrl(voiceMessage.getUrl());
        setDuration(voiceMessage.getDuration());
        setSize(voiceMessage.getSize());
        setPathRecebido(voiceMessage.getPathRecebido());
        setPathEnviado(voiceMessage.getPathEnviado());
    }
}
