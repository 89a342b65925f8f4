/*
 * Static helpers with no shared state: package checks, storage and memory sizes, text formatting,
 * and launching a URL. The storage methods build on availableBytes and totalBytes, which read
 * StatFs and return 0 on any failure. The external variants first check that the storage is
 * removable or mounted. saveLong and loadLong share one private preference file. Most methods take
 * a Context only to reach system services, resources or package data.
 */
package com.obrilia.kakaclean.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import ir.rayanteam.behenesaz.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class CommonUtil {

    /**
     * FLAG_SYSTEM has the value 1, so the masked result is either 0 or 1, and comparing it with 1
     * tests the flag.
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
            return true;
        }
        return false;
    }

    /**
     * A null packageName counts as another app rather than throwing.
     */
    public static boolean isSelfPackage(ApplicationInfo applicationInfo, Context mContext) {
        return applicationInfo.packageName != null && applicationInfo.packageName
                .equals(mContext.getPackageName());
    }

    public static String getSelfPackageName(Context mContext) {
        return mContext.getPackageName();
    }

    /**
     * The name of this app's own helper process, which is never to be cleaned either.
     */
    public static String getSpiderPackageName(Context mContext) {
        return mContext.getPackageName() + ":spider";
    }

    /**
     * Elements are read with getString, so numbers come back as their text. A failure partway
     * through keeps the elements read before it, and a null array gives an empty list.
     */
    public static ArrayList<String> jsonArrayToList (JSONArray jsonArray) {
        ArrayList<String> lst = new ArrayList<String>();
        if (jsonArray != null) {
            try {
               for (int i = 0; i < jsonArray.length(); i++) {
                   lst.add(jsonArray.getString(i));
               }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lst;
    }

    public static boolean isNumeric(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                // Empty and null input return false before matching. Only ASCII digits pass, so
                // "-1" and "1.5" are false.
                Pattern pattern = Pattern.compile("[0-9]*");
                return pattern.matcher(content).matches();
            }
        } catch (Exception e) {
            Log.w("Util", "isNumeric", e);
        }
        return false;
    }

    /**
     * Returns the free bytes that apps may use on the file system holding path.
     */
    public static long availableBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return stat.getAvailableBytes();
            }
            // Before API 18 the size comes from block count times block size. The 1l forces long
            // multiplication, since 4096 * 1000000 = 4096000000 would overflow an int.
            return (1l * stat.getBlockSize() * stat.getAvailableBlocks());
        } catch (Exception e) {
            e.printStackTrace();
            // Any StatFs failure reports 0 bytes.
            return 0l;
        }
    }

    /**
     * Same steps as availableBytes but for the whole size of the file system, with the same long
     * multiplication and 0 on failure.
     */
    public static long totalBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return stat.getTotalBytes();
            }
            return (1l * stat.getBlockSize() * stat.getBlockCount());
        } catch (Exception e) {
            e.printStackTrace();
            return 0l;
        }
    }

    /**
     * Only the mounted read-write state counts; storage mounted read-only gives false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static DisplayMetrics getDisplayMetrics (Context mContext) {
        return mContext.getResources().getDisplayMetrics();
    }

    public static String getVersionName (Context mContext) {
        String versionName = "1.0";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // String.valueOf turns a null versionName into "null". A failed lookup keeps "1.0".
            versionName = String.valueOf(packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static long getExternalAvailableSpace(Context context) {
        // From Lollipop on, only removable primary storage counts, and non-removable storage
        // reports 0. Before that, the emulated path is excluded by name.
        if (sdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            if (!Environment.isExternalStorageRemovable()) {
                return 0l;
            }
            return availableBytes(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
        } else if (isExternalStorageMounted()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            //Ignore the internal storage
            if ("/storage/emulated/0".equals(path)) {
                return 0l;
            }
            return availableBytes(path);
        }
        return 0l;
    }

    /**
     * Uses the same storage checks as getExternalAvailableSpace but calls totalBytes, so both
     * methods agree on which storage counts.
     */
    public static long getExternalTotalSpace(Context context) {
        if (sdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            if (!Environment.isExternalStorageRemovable()) {
                return 0l;
            }

            return totalBytes(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
        } else if (isExternalStorageMounted()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            //Ignore the internal storage
            if ("/storage/emulated/0".equals(path)) {
                return 0l;
            }
            return totalBytes(path);
        }

        return 0l;
    }

    /**
     * Measures the internal data partition, where app data lives; returns 0 if StatFs fails.
     */
    public static long getDataAvailableSpace() {
        return availableBytes(Environment.getDataDirectory().getPath());
    }

    public static long getDataTotalSpace() {
        return totalBytes(Environment.getDataDirectory().getPath());
    }

    public static int sdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * availMem is the free memory in bytes that the system reports. Any failure, such as a missing
     * ActivityManager, gives 0.
     */
    public static long getAvailableMemory(Context context) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        } catch (Exception e) {
            e.printStackTrace();
            return 0l;
        }
    }

    public static long getTotalMemory(Context context) {
        String[] strArray = null;
        long totalSpaceSize = 0;
        try {
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(reader, 8192);
            String strof = localBufferedReader.readLine();
            // Splitting on runs of whitespace turns "MemTotal: 3906364 kB" into ["MemTotal:",
            // "3906364", "kB"], so index 1 holds the number.
            strArray = strof.split("\\s+");
            for (String num : strArray) {
                Log.i(strof, num + "\t");
            }
            // The first line of /proc/meminfo is the total in kB, taken as the second
            // whitespace-separated token and scaled to bytes. For example, "MemTotal: 3906364 kB"
            // gives 3906364 * 1024 = 4000116736. A read failure leaves 0.
            totalSpaceSize = (Long.valueOf(strArray[1]).longValue() * 1024l);
            localBufferedReader.close();
        } catch (IOException e) {
        }
        System.out.println("总运存--->>>" + totalSpaceSize);
        return totalSpaceSize;
    }

    public static String getInputMethodPackage (Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
        // The keyboard in use, else the first entry of the enabled input method list.
        String current = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        for (InputMethodInfo info : imis) {
            if (info.getId().equals(current)) return info.getPackageName();
        }
        // Requires at least one enabled input method, because get(0) is read whenever none matches
        // the current id.
        return imis.get(0).getPackageName();
    }

    /**
     * Returns the package of the activity that answers the home intent, or an empty string when
     * the result carries no activity.
     */
    public static String getHomePackage(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo.activityInfo == null) {
            return "";
        }
        // A resolved activity in the framework package "android" is returned as "android".
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "android";
        }
        return resolveInfo.activityInfo.packageName;
    }

    public static void saveLong(String key, long value, Context context) {
        // saveLong and loadLong must use the same preference file name. apply() writes
        // asynchronously.
        SharedPreferences settings = context.getSharedPreferences("wtf", Context.MODE_PRIVATE);
        settings.edit().putLong(key,value).apply();
    }

    public static long loadLong(String key, Context context) {
        SharedPreferences saves = context.getSharedPreferences("wtf", Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return saves.getLong(key,0);
    }

    /**
     * duration is an elapsed time in milliseconds and is shown in the largest whole unit: days,
     * then hours, then minutes. For example, 7200000 ms reads as 2 hours.
     */
    public static String formatTimeAgo (Context context, long duration) {
        // For example, 90000000 ms reads as 1 day.
        if (duration >= DateUtils.DAY_IN_MILLIS) {
            //days
            return context.getString(
                    R.string.time_format_start_days_ago,
                    duration/ DateUtils.DAY_IN_MILLIS
            );
        } else if (duration >= DateUtils.HOUR_IN_MILLIS) {
            //hours
             return context.getString(
                        R.string.time_format_start_hour_ago,
                        duration/DateUtils.HOUR_IN_MILLIS
                );
        } else {
            // minutes
            long minutes = (duration/DateUtils.MINUTE_IN_MILLIS);
            // Durations under one minute divide to 0 and are shown as 1 minute. For example, 30000
            // ms reads as 1 minute.
            return context.getString(
                    R.string.time_format_start_minute_ago,
                    minutes == 0 ? 1 : minutes
            );
        }
    }

    public static String formatDuration(Context context, double duration) {
        StringBuilder timeStr = new StringBuilder();
        int hours = 0;
        int minutes = 0;
        // Milliseconds are floored to whole seconds, then split into hours and minutes. For
        // example, 3725000 ms gives 1 h 2 min, and the 5 leftover seconds are dropped when hours
        // are shown.
        int seconds = (int) Math.floor(duration / 1000);
        //hours
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds = seconds - hours * 3600;
        }

        //minutes
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds - minutes * 60;
        }

        // Only the largest unit present picks the format. For example, 65000 ms gives 65 seconds,
        // which shows as 1 minute with the 5 seconds dropped, while 59000 ms shows as 59 seconds.
        if (hours > 0) {
            timeStr.append(
                    context.getString(
                            R.string.battery_history_hours,
                            hours,
                            minutes
                    )
            );
        } else if (minutes > 0) {
            timeStr.append(context.getString(
                R.string.battery_history_minutes,
                minutes
            ));
        } else {
            timeStr.append(context.getString(
                    R.string.battery_history_seconds,
                    seconds
            ));
        }

        return timeStr.toString();
    }

    /**
     * Opens url in a new task, aimed at the first system app that can view it, or left to the
     * system's choice when no system app can.
     */
    public static void openUrl(String url, Context context) {
        // prefer a system app to handle the URL
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        final Uri uri = Uri.parse(url);
        intent.setData(uri);
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        // Collections.copy needs a destination at least as long as the source, so the copy is
        // pre-filled with list.size() nulls. Iterating the copy lets entries be removed from list
        // without a ConcurrentModificationException.
        List<ResolveInfo> listCopy = new ArrayList<ResolveInfo>(Arrays.asList(new ResolveInfo[list.size()]));
        Collections.copy(listCopy, list);
        if (list != null) {
            for (ResolveInfo resolveInfo : listCopy) {
                ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
                // Only activities that belong to system apps stay as candidates.
                if (!isSystemApp(applicationInfo)) {
                    list.remove(resolveInfo);
                }
            }
            // The first system app left is targeted explicitly. If none is left, the intent stays
            // implicit.
            if (list.size() > 0) {
                ResolveInfo info = list.get(0);
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // FLAG_ACTIVITY_NEW_TASK, set above, lets this start from a context that is not an
        // activity.
        context.startActivity(intent);
    }

}
