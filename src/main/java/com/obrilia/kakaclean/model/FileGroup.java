/*
 * A ParcelableFile that also carries a list of FileItem entries, and it can only be built from a
 * Parcel through CREATOR. The parent's path and display name are written first, then the items,
 * and the Parcel constructor reads them back in that order.
 */
package com.obrilia.kakaclean.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class FileGroup extends ParcelableFile {

    public static final Parcelable.Creator<FileGroup> CREATOR = new Parcelable.Creator<FileGroup>() {
        @Override
        public FileGroup createFromParcel(Parcel in) {
            return new FileGroup(in);
        }

        @Override
        public FileGroup[] newArray(int size) {
            return new FileGroup[size];
        }
    };
    public final ArrayList<FileItem> items;

    private FileGroup(Parcel p) {
        super(p);
        items = p.createTypedArrayList(FileItem.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(items);
    }
}
