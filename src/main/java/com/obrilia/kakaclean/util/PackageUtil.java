/*
 * Wraps PackageManager queries: application and package info by name, the installed list,
 * home-screen packages, and a package's label and icon. Lookups of unknown names print the stack
 * trace and return null. getAppLabel and getAppIcon dereference that result, so they need an
 * installed package name.
 */
package com.obrilia.kakaclean.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * App帮助类
 */
public class PackageUtil {


    public static ApplicationInfo getApplicationInfo(Context context, String pkgName) {
        ApplicationInfo applicationInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            // GET_META_DATA fills the returned info's metaData bundle.
            applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        // The same flag fills metaData for each returned package.
        return context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
    }

    /**
     * @param context  上下文
     * @param packName 包名
     * @return 获取包信息
     */
    public static PackageInfo getPackageInfo(Context context, String packName) {
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }


    /**
     * @param context 上下文
     * @return 获取从包管理器返回的启动器包名列表
     */
    public static ArrayList<String> getLauncherPackages(Context context) {
        ArrayList<String> launcherPackages = new ArrayList<String>();
        try {
            // ACTION_MAIN with the HOME and DEFAULT categories matches activities that can act as
            // the home screen.
            Intent intent = new Intent(Intent.ACTION_MAIN);

            if (Intent.CATEGORY_HOME != null) {
                intent.addCategory(Intent.CATEGORY_HOME);
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(intent, 0);

            if (result != null && result.size() > 0) {
                for (ResolveInfo rf : result) {
                    boolean exists = false;
                    String installPackName = rf.activityInfo.packageName;
                    // Deduplicates by package, so a package with several home activities appears
                    // once, in first-seen order.
                    for (String pkgName : launcherPackages) {
                        if (pkgName.equals(installPackName)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        launcherPackages.add(installPackName);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null: any failure returns whatever was collected so far, possibly an empty list.
        return launcherPackages;
    }

    /**
     * @param context  上下文
     * @param packName 包名
     * @return 应用名
     */
    public static String getAppLabel(Context context, String packName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = getPackageInfo(context, packName);
        // loadLabel falls back to the package name when the app has no label, but an unknown
        // package makes pi null and throws here.
        return pi.applicationInfo.loadLabel(pm).toString();
    }

    /**
     * @param context  上下文
     * @param packName 包名
     * @return 应用区图标
     */
    public static Drawable getAppIcon(Context context, String packName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = getPackageInfo(context, packName);
        // An unknown package makes pi null and throws here, as in getAppLabel.
        return pi.applicationInfo.loadIcon(pm);
    }


}
