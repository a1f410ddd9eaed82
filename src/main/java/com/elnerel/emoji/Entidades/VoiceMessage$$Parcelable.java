/*
 * Parcelable wrapper that writes and reads a VoiceMessage while tracking object identity in a
 * ParcelIdentities list. On the write side, each instance is recorded the first time it appears,
 * and a repeat of the same object emits only its index. On the read side, a new index creates an
 * instance and an index already seen returns the stored one. Fields travel in the order duration,
 * size, pathEnviado, pathRecebido, url. writeToParcel and CREATOR each start a fresh
 * ParcelIdentities, so back-references span only one top-level write or read.
 */
package com.elnerel.emoji.Entidades;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.runtime.LoopException;
import parceling.runtime.ParcelIdentities;

import org.parceler.ParcelWrapper;

public class VoiceMessage$$Parcelable
        implements Parcelable, ParcelWrapper<VoiceMessage> {

    public VoiceMessage voiceMessage;

    public VoiceMessage$$Parcelable(VoiceMessage voiceMessage) {
        this.voiceMessage = voiceMessage;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(voiceMessage, parcel, flags, new ParcelIdentities());
    }

    /**
     * Example: writing one VoiceMessage twice with the same identities emits index 0 plus its five
     * fields, then just 0 the second time.
     */
    public static void write(VoiceMessage message, android.os.Parcel parcel, int flags, ParcelIdentities identities) {
        // look for an instance already written, compared by reference
        int id = 0;
        while (true) {
            if (id >= identities.instances.size()) {
                id = -1;
                break;
            }
            if (identities.instances.get(id) == message) {
                break;
            }
            id++;
        }
        // -1 means the object has not been seen yet: it is appended, then its new index and its
        // fields are written. Otherwise the index alone serves as the back-reference.
        if (id != -1) {
            parcel.writeInt(id);
        } else {
            identities.instances.add(message);
            parcel.writeInt(identities.instances.size() - 1);
            parcel.writeInt(message.duration);
            parcel.writeLong(message.size);
            parcel.writeString(message.pathEnviado);
            parcel.writeString(message.pathRecebido);
            parcel.writeString(message.url);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public VoiceMessage getParcel() {
        return voiceMessage;
    }

    public static final Parcelable.Creator<VoiceMessage$$Parcelable> CREATOR = new Creator<VoiceMessage$$Parcelable>() {
        @Override
        public VoiceMessage$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new VoiceMessage$$Parcelable(read(parcel, new ParcelIdentities()));
        }

        @Override
        public VoiceMessage$$Parcelable[] newArray(int size) {
            return new VoiceMessage$$Parcelable[size];
        }
    };

    public static VoiceMessage read(android.os.Parcel parcel, ParcelIdentities identities) {
        int id = parcel.readInt();
        if (id < identities.instances.size()) {
            // PENDING means the object at this index is still being built, so a reference to it
            // would be a cycle.
            if (identities.instances.get(id) == ParcelIdentities.PENDING) {
                throw new LoopException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (VoiceMessage) identities.instances.get(id);
        }
        // The slot is marked as in progress before any field is filled, so a nested read of the
        // same index trips the loop check.
        int reservedId = identities.reserve(ParcelIdentities.PENDING);
        VoiceMessage result = new VoiceMessage();
        // replace the pending placeholder with the new instance
        if (identities.instances.size() > reservedId) {
            identities.instances.remove(reservedId);
        }
        identities.instances.add(reservedId, result);
        int duration = parcel.readInt();
        result.duration = duration;
        long size = parcel.readLong();
        result.size = size;
        String pathEnviado = parcel.readString();
        result.pathEnviado = pathEnviado;
        String pathRecebido = parcel.readString();
        result.pathRecebido = pathRecebido;
        String url = parcel.readString();
        result.url = url;
        // The finished object is stored under the index read from the parcel, so later
        // back-references to that index resolve to it.
        if (identities.instances.size() > id) {
            identities.instances.remove(id);
        }
        identities.instances.add(id, result);
        return result;
    }
}
