/*
 * Builds one UsageRecord for each distinct running process, pairing the process name with its CPU
 * time. loadRecords picks how to list processes by Android version and skips repeated pids. It
 * then asks AppMemoryScanner for each pid's CPU ticks and stores the result as text.
 */
package com.obrilia.kakaclean.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.obrilia.kakaclean.model.ServiceProcess;
import com.obrilia.kakaclean.usage.AppMemoryScanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * CPU use of the running app processes, read on 5.0 and later.
 */
public class UsageHelper {

    public static class UsageRecord {
        /**
         * Holds the process name and is set only by loadRecords.
         */
        private String packageName;
        /**
         * utime + stime + cutime + cstime of the process in clock ticks, as text.
         */
        public String cpuTicks;

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * One record per running app process: from its services above 6.0, from ps on 5.x.
     */
    public static List<UsageRecord> loadRecords(Context context) {
        List<ServiceProcess> processes;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            processes = ProcessLister.getRunningServiceProcesses(
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        } else {
            processes = ProcessLister.getShellProcesses();
        }
        List<UsageRecord> records = new ArrayList<UsageRecord>();
        // Records are deduplicated by pid, not by name, so two processes of one app each get a
        // record.
        Set<Integer> seenPids = new HashSet<Integer>();
        for (ServiceProcess process : processes) {
            // several services can run in one process
            if (!seenPids.add(process.pid)) continue;
            UsageRecord record = new UsageRecord();
            record.packageName = process.getProcessName();
            // String.valueOf turns the number into text; for example, 1234 ticks becomes "1234".
            record.cpuTicks = String.valueOf(AppMemoryScanner.readProcessCpuTime(process.pid));
            records.add(record);
        }
        return records;
    }
}
