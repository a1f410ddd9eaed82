// Stand-in for the file picker library's (com.elnerel.filepicker) common file entity: a picked
// file's name, path and size, written to and read from a Parcel by the entities below.
package com.elnerel.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseFile implements Parcelable {
    public String name;
    public String path;
    public long size;

    BaseFile(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    BaseFile(Parcel in) {
        this(in.readString(), in.readString(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
