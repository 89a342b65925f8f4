/*
 * Helpers shared by the test classes for phone state Robolectric's shadows don't set up alone:
 * package entries, running services, an intent parcel round trip, and a wait loop for background
 * work. Tests call app and runningService so that a package looks installed and running. They then
 * call idleUntil while the app's own threads finish.
 */
package com.obrilia.kakaclean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests need of the phone beside Robolectric's own shadows.
 */
class Host {

    /** Runs the main looper, as the phone would, until the app's background work has come back. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 1000 tries of 10 ms real sleep, about ten seconds, since background work runs on
        // real threads; each try idles the main looper so results posted to it are handled.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test with this
        // message instead of letting it go on.
        assertTrue("the app's work did not finish", done.call());
    }

    static PackageInfo app(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // FLAG_INSTALLED marks the package as installed; the label is also set as
        // nonLocalizedLabel, which loadLabel returns without looking up resources.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** Adds a running service in the given process to those the phone already runs. */
    static void runningService(String process, int pid) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The current list is copied and extended because setServices replaces it; earlier
        // services would otherwise be lost.
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>(am.getRunningServices(Integer.MAX_VALUE));
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.pid = pid;
        service.process = process;
        services.add(service);
        shadowOf(am).setServices(services);
    }

    /** An intent after the trip between two activities on a phone, which parcels its extras. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading back yields a new intent whose extras are rebuilt from bytes, as a receiving
        // activity gets them.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
