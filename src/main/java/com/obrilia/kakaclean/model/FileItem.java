/*
 * A Parcelable file entry that adds nothing to ParcelableFile. Its CREATOR lets a Parcel, and so
 * an intent extra, rebuild FileItem objects by reading their fields through the superclass
 * constructor.
 */
package com.obrilia.kakaclean.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a FileGroup.
 */
public final class FileItem extends ParcelableFile {

    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    private FileItem(Parcel in) {
        super(in);
    }
}
