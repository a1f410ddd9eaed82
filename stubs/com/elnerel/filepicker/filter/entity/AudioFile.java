// Stand-in for the file picker library's AudioFile entity: a picked audio file with its duration (ms).
package com.elnerel.filepicker.filter.entity;

import android.os.Parcel;

/**
 * Writes the base fields to a Parcel and then the duration, and the Parcel constructor reads them
 * back in that same order.
 */
public class AudioFile extends BaseFile {
    public long duration;

    public AudioFile(String name, String path, long size, long duration) {
        super(name, path, size);
        this.duration = duration;
    }

    private AudioFile(Parcel in) {
        super(in);
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            return new AudioFile(in);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}
