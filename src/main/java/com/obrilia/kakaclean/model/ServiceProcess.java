/*
 * A RunningProcess with a selection flag and an optional FileGroup, both carried through a Parcel
 * after the parent's name and pid.
 */
package com.obrilia.kakaclean.model;

import android.app.ActivityManager;
import android.os.Parcel;

public class ServiceProcess extends RunningProcess {
    public static final Creator<ServiceProcess> CREATOR = new Creator<ServiceProcess>() {
        @Override
        public ServiceProcess createFromParcel(Parcel in) {
            return new ServiceProcess(in);
        }

        @Override
        public ServiceProcess[] newArray(int size) {
            return new ServiceProcess[size];
        }
    };
    public boolean selected;
    private FileGroup fileGroup;

    /**
     * Reads after super, in the order writeToParcel writes: the file group, then selected as one
     * byte.
     */
    protected ServiceProcess(Parcel in) {
        super(in);
        fileGroup = in.readParcelable(FileGroup.class.getClassLoader());
        selected = in.readByte() != 0;
    }

    /**
     * The two public constructors leave fileGroup null and selected false.
     */
    public ServiceProcess(ActivityManager.RunningServiceInfo runningServiceInfo) throws ServiceProcessException {
        super(runningServiceInfo);
    }

    public ServiceProcess(String[] strings) throws ServiceProcessException {
        super(strings);
    }

    // process name without the ":suffix" part
    public String getProcessName() {
        return (processName.split(":")[0]);
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(fileGroup, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final class ServiceProcessException extends Exception {
    }
}
