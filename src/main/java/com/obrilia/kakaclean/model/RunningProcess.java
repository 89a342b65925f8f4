/*
 * Holds a process id and name, taken from a split text row, from a RunningServiceInfo, or from a
 * Parcel that stores the name before the pid.
 */
package com.obrilia.kakaclean.model;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

public class RunningProcess implements Parcelable {
    public static final Creator<RunningProcess> CREATOR = new Creator<RunningProcess>() {
        @Override
        public RunningProcess createFromParcel(Parcel in) {
            return new RunningProcess(in);
        }

        @Override
        public RunningProcess[] newArray(int size) {
            return new RunningProcess[size];
        }
    };
    public final int pid;
    public String processName = null;

    protected RunningProcess(Parcel in) {
        processName = in.readString();
        pid = in.readInt();
    }

    // column 1 holds the pid, column 8 the process name
    public RunningProcess(String[] params) {
        pid = Integer.parseInt(params[1]);
        processName = params[8];
    }

    public RunningProcess(ActivityManager.RunningServiceInfo runningServiceInfo) {
        this.pid = runningServiceInfo.pid;
        this.processName = runningServiceInfo.process;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the name before the pid, matching the Parcel constructor; subclasses append their
     * fields after these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processName);
        dest.writeInt(pid);
    }
}
