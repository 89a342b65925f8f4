/*
 * Builds ServiceProcess lists from two sources: shell ps output filtered to lines containing
 * "u0_", and the ActivityManager's running services. Entries whose constructor throws
 * ServiceProcessException are dropped silently, and any other exception is printed and the entry
 * skipped.
 */
package com.obrilia.kakaclean.util;

import android.app.ActivityManager;

import com.obrilia.kakaclean.model.ServiceProcess;

import java.util.ArrayList;
import java.util.List;

public class ProcessLister {
    public static List<ServiceProcess> getShellProcesses() {
        List<ServiceProcess> processes = new ArrayList<ServiceProcess>();
        String output = ShellExecutor.exec("ps | grep u0_", false, true).stdout;
        String[] lines = output.split("\n");
        for (String line : lines) {
            // "\\s+" merges column padding into one split, though a line with leading whitespace
            // still yields an empty first element.
            String[] lineSegs = line.split("\\s+");
            try {
                ServiceProcess process = new ServiceProcess(lineSegs);
                processes.add(process);
            } catch (ServiceProcess.ServiceProcessException ignore) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processes;
    }

    public static List<ServiceProcess> getRunningServiceProcesses(ActivityManager am) {
        List<ServiceProcess> processes = new ArrayList<ServiceProcess>();
        // At most 500 services are returned.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(500);
        for (int i = 0, size = runningServiceInfos.size(); i < size; i++) {
            try {
                ServiceProcess process = new ServiceProcess(runningServiceInfos.get(i));
                processes.add(process);
            } catch (ServiceProcess.ServiceProcessException ignore) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processes;
    }
}
