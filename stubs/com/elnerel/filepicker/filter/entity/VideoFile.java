// Stand-in for the file picker library's VideoFile entity: a picked video with its duration (ms).
package com.elnerel.filepicker.filter.entity;

import android.os.Parcel;

/**
 * Writes the base fields to a Parcel and then the duration, and the Parcel constructor reads them
 * back in that same order; getters return the four public fields.
 */
public class VideoFile extends BaseFile {
    public long duration;

    public VideoFile(String name, String path, long size, long duration) {
        super(name, path, size);
        this.duration = duration;
    }

    private VideoFile(Parcel in) {
        super(in);
        duration = in.readLong();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(duration);
    }

    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            return new VideoFile(in);
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}
