package com.obrilia.kakaclean.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One junk entry with optional children. Its Parcel layout is the summary, then the package name,
 * then size.
 */
public class JunkItem implements Parcelable {


    public static final Parcelable.Creator<JunkItem> CREATOR = new Parcelable.Creator<JunkItem>() {

        @Override
        public JunkItem createFromParcel(Parcel source) {
            JunkItem item = new JunkItem();
            // The first string is the "::"-joined summary, so path after unparcelling can
            // hold several paths. For example, "a::b".
            item.setPath(source.readString());
            item.setPackageName(source.readString());
            // Children, icon, label, description and selected are not parcelled and come back
            // empty or false.
            item.setSize(source.readLong());
            return item;
        }

        @Override
        public JunkItem[] newArray(int size) {
            return new JunkItem[size];
        }
    };
    private Drawable icon;
    private String label;
    private String packageName;
    private String description;
    private long size;
    private String path;
    private boolean selected;
    private List<JunkItem> children = new ArrayList<JunkItem>();
    private StringBuffer summary = new StringBuffer();

    public JunkItem() {
    }


    public String getPackageName() {
        return packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }


    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public List<JunkItem> getChildren() {
        return this.children;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSize() {
        return this.size;
    }

    public void setPath(String path) {
        this.path = path;
    }


    /**
     * Returns the same list as getChildren.
     */
    public List<JunkItem> getSubItems() {
        return children;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPath() {
        return this.path;
    }

    public String getLabel() {
        return this.label;
    }

    public Drawable getIcon() {
        return this.icon;
    }


    public boolean isSelected() {
        return selected;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // paths of this item and its children, joined by "::", anew on each write
        summary.setLength(0);
        summary.append(path);
        for (JunkItem item : this.getChildren()) {
            // Null children are skipped, so they add no separator.
            if (item != null) {
                summary.append("::");
                summary.append(item.path);
            }
        }
        // The order must stay summary, package name, size to match the CREATOR.
        dest.writeString(summary.toString());
        dest.writeString(packageName);
        dest.writeLong(size);
    }

}
