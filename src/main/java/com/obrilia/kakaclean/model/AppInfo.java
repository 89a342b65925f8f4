/*
 * Wraps one installed app with its label, icon, size and cache size, ordered largest size first
 * and sendable in a Parcel. The public constructor reads the label and icon from PackageManager
 * straight away. The Parcel constructor restores only label, size, cache size and package name, so
 * icon, context and type are null after unparcelling.
 */
package com.obrilia.kakaclean.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.obrilia.kakaclean.usage.AppMemoryScanner;

import ir.rayanteam.behenesaz.R;

public class AppInfo implements Parcelable, Comparable {

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
    private Context context;
    private String label;
    private Drawable icon;
    private double size;
    private double cacheSize;
    public String packageName;

    private AppMemoryScanner.ScanMode type;

    /**
     * Reads in the same order writeToParcel writes: label, size, cache size, package name.
     */
    protected AppInfo(Parcel in) {
        label = in.readString();
        size = in.readDouble();
        cacheSize = in.readDouble();
        packageName = in.readString();
    }

    /**
     * Throws NameNotFoundException when the package is not installed, because loadAppInfo looks it
     * up at once. Cache size starts at 0 until setCacheSize is called.
     */
    public AppInfo(Context context, String packagename, double size) throws PackageManager.NameNotFoundException {
        this.context = context;
        this.size = size;
        this.packageName = packagename;
        this.type = AppMemoryScanner.ScanMode.APP;
        loadAppInfo(packagename);
    }

    private void loadAppInfo(String pkgName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
        Drawable di = info.loadIcon(pm);
        // An app with no icon gets this app's launcher icon instead. The getDrawable that takes a
        // theme is used from Lollipop on.
        if (di == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                di = context.getResources().getDrawable(R.mipmap.ic_launcher, null);

            } else {
                di = context.getResources().getDrawable(R.mipmap.ic_launcher);
            }
        }
        this.icon = di;
        this.label = info.loadLabel(pm).toString();
    }

    public double getSize() {
        return size;
    }

    public int compareSize(AppInfo arg0) {
        // The result has the sign of the other size minus this size, so larger apps sort first.
        // For example, this 10.0 and other 30.0 gives 1, and this one sorts after.
        return Double.compare(arg0.getSize(), this.getSize());
    }

    public Drawable getIcon() {
        return this.icon;
    }


    public double getCacheSize() {
        return this.cacheSize;
    }

    public String getLabel() {
        return label;
    }


    /**
     * another must be an AppInfo, or the cast throws ClassCastException. Sorting a list of AppInfo
     * with Collections.sort therefore puts the largest size first.
     */
    @Override
    public int compareTo(Object another) {

        return compareSize((AppInfo) another);
    }

    public void setCacheSize(double cache) {
        this.cacheSize = cache;
    }

    public void setSize(double size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Must keep the field order that the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(label);
        parcel.writeDouble(size);
        parcel.writeDouble(cacheSize);
        parcel.writeString(packageName);
    }
}
