/*
 * Ranks installed non-system apps by their share of CPU time and emits that list through an RxJava
 * Observable. observeUsage picks the data source by SDK level. On Lollipop and later it sums
 * cpuTicks from UsageHelper records per package. On earlier versions it matches running processes
 * to installed user apps and reads each process's /proc stat times. Both builders turn each app's
 * summed ticks into a percentage of the total, store it as the cache size, drop apps below
 * minPercent and sort the rest in descending order; minPercent is read only when a subscription
 * runs.
 */
package com.obrilia.kakaclean.usage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import rx.Subscriber;

import com.obrilia.kakaclean.model.AppInfo;
import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.util.PackageUtil;
import com.obrilia.kakaclean.util.TaskExecutor;
import com.obrilia.kakaclean.util.UsageHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMemoryScanner {

    public enum ScanMode {
       APP
    }

    private static final String TAG  = "AppMemoryScanner";
    private Context context;
    /**
     * With the default of 0, no app with non-negative usage is filtered out.
     */
    private double minPercent = 0f;
    /**
     * Reads /proc/<pid>/stat whole, splits it on spaces and sums the user, system and
     * waited-for-children times (indices 13 to 16) in clock ticks. Returns 0 when the file cannot
     * be read or has too few fields.
     */
    public static long readProcessCpuTime(int pid) {
        String cpuTime = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/stat");
            byte[] buff = new byte[1024];
            int len = -1;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            cpuTime = out.toString();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cpuTime == null) {
            return 0;
        }
        String[] array = cpuTime.split(" ");
        if (array == null) {
            return 0;
        }

        // Index 16 must exist, so at least 17 fields are required.
        if(array.length < 17) return 0;
        // 14 utime
        // 15 stime
        // 16 cutime
        // 17 cstime
        long utime = 0, stime = 0, cutime = 0, cstime = 0;
        utime = parseLongOrZero(array[13]);
        stime = parseLongOrZero(array[14]);
        cutime = parseLongOrZero(array[15]);
        cstime = parseLongOrZero(array[16]);
        return utime + stime + cutime + cstime;
    }

    /**
     * Null or non-numeric text counts as 0, so one bad field never aborts a sum.
     */
    private static long parseLongOrZero(final String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return 0;
        }
    }

    /**
     * 根据使用情况构建缓存清理项（5.0以上版本使用）
     */
    private List<AppInfo> buildAppUsageList(List<UsageHelper.UsageRecord> records){
        // Sums ticks per package across all records, then converts each package's sum to a
        // percentage of the grand total.
        List<AppInfo> result = new ArrayList<AppInfo>();
        // Keyed by package name, so repeated records for one package accumulate into a single
        // AppInfo whose size holds ticks.
        Map<String, AppInfo> map = new HashMap<String, AppInfo>();
        long timeTotal = 0;
        for (UsageHelper.UsageRecord process : records) {
            long processUsage = parseLongOrZero(process.cpuTicks);
            String pkgName = process.getPackageName();
            // Packages without an ApplicationInfo, the system UI, system apps and this app itself
            // are skipped before they count toward the total.
            ApplicationInfo appInfo = PackageUtil.getApplicationInfo(context,pkgName);
            //屏蔽自己
            if(appInfo == null || pkgName.equals("com.android.systemui")
                    || CommonUtil.isSystemApp(appInfo)|| CommonUtil.isSelfPackage(appInfo,context) )continue;
            if (null == pkgName) {
                if (map.containsKey(pkgName)) {
                    AppInfo app = map.get(pkgName);
                    app.setSize(app.getSize() + processUsage);
                } else {
                    try {
                        AppInfo app = new AppInfo(context, pkgName,processUsage);
                        map.put(pkgName, app);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The first record creates the AppInfo with its ticks, and later records add to
                // its size. When construction fails, the package stays out of the map.
                if (map.containsKey(pkgName)) {
                    AppInfo app = map.get(pkgName);
                    app.setSize(app.getSize() + processUsage);
                } else {
                    try {
                        AppInfo app = new AppInfo(context, pkgName,processUsage);
                        map.put(pkgName, app);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Ticks are added even when the AppInfo could not be built, which lowers every other
            // app's percentage.
            timeTotal += processUsage;
        }
        // Avoids division by zero; every app then gets 0 percent.
        if (timeTotal == 0)
            timeTotal = 1;
        result.addAll(map.values());
        // Walks backward so that remove(i) never shifts an entry not yet visited. With A at 300
        // ticks and B at 100, the total is 400, so A gets 75.0 and B gets 25.0; a minPercent of 30
        // removes B.
        for (int i = result.size() - 1; i >= 0; i--) {
            AppInfo info = result.get(i);
            double percent = 100.0 * info.getSize() / timeTotal;
            if(percent < minPercent){
                result.remove(i);
                continue;
            }
            // The cache size field carries the CPU percentage here, not a byte count.
            info.setCacheSize(percent);
        }

        Collections.sort(result, new Comparator<AppInfo>() {
            // 排序算法
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                // Orders larger percentages first. The sign of the difference is tested instead of
                // casting it to int, so small gaps such as 0.4 are not truncated to a tie.
                double size = lhs.getCacheSize() - rhs.getCacheSize();
                if ((size) < 0) {
                    return 1;
                } else if ((size) > 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return result;
    }

    /**
     * 获取当前运行的用户app进程（5.0以下版本使用）
     */
    private List<ActivityManager.RunningAppProcessInfo> getRunningUserProcesses() {
        // Keeps running processes whose processName equals the package name of an installed
        // non-system app, excluding this app and the spider package. Processes named differently
        // from their package are not included.
        String selfPkg = CommonUtil.getSelfPackageName(context);
        String spiderPkg = CommonUtil.getSpiderPackageName(context);
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ApplicationInfo> installedApps = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);
        List<ActivityManager.RunningAppProcessInfo> runningProcessList = am
                .getRunningAppProcesses();
        List<ActivityManager.RunningAppProcessInfo> cleanList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        for (ApplicationInfo app : installedApps) {
            // 系统进程不处理
            if (CommonUtil.isSelfPackage(app,context) ) {
                continue;
            }
            if (CommonUtil.isSystemApp(app)) {
                continue;
            }
            if(selfPkg.equals(app.packageName) || spiderPkg.equals(app.packageName) ) continue;
            // Scans all running processes for each installed app, so the cost grows with both list
            // sizes.
            for (ActivityManager.RunningAppProcessInfo process : runningProcessList) {
                if (!app.packageName.equals(process.processName)) {
                    continue;
                }
                cleanList.add(process);
            }
        }

        return cleanList;
    }

    /**
     * 根据使用情况构建缓存清理项（5.0以下版本使用）
     */
    private List<AppInfo> buildProcessUsageList(List<ActivityManager.RunningAppProcessInfo> processList){
        // Credits each process's CPU ticks to every package in its pkgList, or to its processName
        // when pkgList is null. Percentages, filtering and ordering then follow the same steps as
        // the Lollipop builder.
        List<AppInfo> result = new ArrayList<AppInfo>();
        Map<String, AppInfo> map = new HashMap<String, AppInfo>();
        long timeTotal = 0;
        for (ActivityManager.RunningAppProcessInfo process : processList) {
            long processTime = readProcessCpuTime(process.pid);
            String[] pkgList = process.pkgList;
            if(pkgList == null) {
                if( map.containsKey(process.processName) ) {
                    AppInfo app = map.get(process.processName);
                    app.setSize( app.getSize() + processTime );
                }else {
                    try {
                        AppInfo app = new AppInfo(context, process.processName,processTime);
                        map.put( process.processName, app);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // A process without a package list adds its ticks to the total only once.
                timeTotal += processTime;
                continue;
            }
            for(String str : pkgList){
                if( map.containsKey(str) ) {
                    AppInfo app = map.get(str);
                    app.setSize( app.getSize() + processTime );
                }else {
                    try {
                        map.put( str, new AppInfo(context, str,processTime));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                // The total grows once per listed package, so a shared process counts several
                // times. For example, a process with packages a and b and 50 ticks gives a 50, b
                // 50, a total of 100 and 50 percent each.
                timeTotal += processTime;
            }
        }
        // Prevents division by zero when no process reported any time.
        if(timeTotal == 0 ) timeTotal = 1;
        result.addAll(map.values());
        for (int i = result.size() -1; i >= 0; i--) {
            AppInfo info = result.get(i);
            double percent = 100.0 * info.getSize()/timeTotal;
            if(percent < minPercent ) {
                result.remove(i);
                continue;
            }
            info.setCacheSize( percent );
        }

        // Same descending-percentage order as the other builder.
        Collections.sort( result, new Comparator<AppInfo>(){
            // 排序算法
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                double size = lhs.getCacheSize() - rhs.getCacheSize();
                if (( size ) < 0 ) {
                    return 1;
                }else if ((size ) > 0) {
                    return -1;
                }else {
                    return 0;
                }
            }
        } );

        return result;

    }

    /**
     * The scan is deferred until subscription and runs on TaskExecutor's threads. The single list,
     * followed by completion, is delivered on the Android main thread.
     */
    public rx.Observable<List<AppInfo>> observeUsage() {
        return rx.Observable.create(new rx.Observable.OnSubscribe<List<AppInfo>>() {

            @Override
            public void call(Subscriber<? super List<AppInfo>> subscriber) {
                List<AppInfo> result = null;
                // Lollipop and later use usage records; older versions read running processes
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    List<UsageHelper.UsageRecord> records = UsageHelper.loadRecords(context);
                    result = buildAppUsageList(records);
                }else{
                    List<ActivityManager.RunningAppProcessInfo> processList = getRunningUserProcesses();
                    result = buildProcessUsageList(processList);
                }
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        })
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribeOn(rx.schedulers.Schedulers.from(TaskExecutor.getInstance()));
    }
    /**
     * The context is used for package lookups, system services and usage records.
     */
    public AppMemoryScanner(Context c){
        context = c;
    }

    /**
     * Takes a value on the 0 to 100 scale; for example, 5 drops apps using under 5 percent of the
     * total ticks.
     */
    public void setMinPercent(double minPercent){
        this.minPercent = minPercent;
    }
}
