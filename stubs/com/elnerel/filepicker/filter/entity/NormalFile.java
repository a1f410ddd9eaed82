// Stand-in for the file picker library's NormalFile entity: a picked document with its MIME type.
package com.elnerel.filepicker.filter.entity;

import android.os.Parcel;

/**
 * Writes the base fields to a Parcel and then the MIME type, and the Parcel constructor reads them
 * back in that same order.
 */
public class NormalFile extends BaseFile {
    public String mimeType;

    public NormalFile(String name, String path, long size, String mimeType) {
        super(name, path, size);
        this.mimeType = mimeType;
    }

    private NormalFile(Parcel in) {
        super(in);
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mimeType);
    }

    public static final Creator<NormalFile> CREATOR = new Creator<NormalFile>() {
        @Override
        public NormalFile createFromParcel(Parcel in) {
            return new NormalFile(in);
        }

        @Override
        public NormalFile[] newArray(int size) {
            return new NormalFile[size];
        }
    };
}
