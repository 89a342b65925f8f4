/*
 * A File that also keeps a display name and can travel in a Parcel as its absolute path followed
 * by that name.
 */
package com.obrilia.kakaclean.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class ParcelableFile extends File implements Parcelable {

    public static final Parcelable.Creator<ParcelableFile> CREATOR = new Parcelable.Creator<ParcelableFile>() {
        @Override
        public ParcelableFile createFromParcel(Parcel in) {
            return new ParcelableFile(in);
        }

        @Override
        public ParcelableFile[] newArray(int size) {
            return new ParcelableFile[size];
        }
    };
    public final String displayName;

    protected ParcelableFile(Parcel in) {
        super(in.readString());
        displayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long length() {
        return super.length();
    }
    /**
     * Writes the absolute path, so a file made from a relative path comes back absolute. The order
     * must match the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(displayName);
    }
}
