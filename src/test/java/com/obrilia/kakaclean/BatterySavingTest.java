/*
 * Drives the battery-saving flow end to end under Robolectric. Packages are installed and given
 * running services through Host, then ScanBatteryActivity runs until it finishes. The intent it
 * starts is fed to AppBatteryActivity or DepthSaveResultActivity. The helpers chain in that order:
 * scan returns the started intent that the next screen is built from, and shown reads a result
 * screen only after its animation has run. Each test checks what the scan lists, what is
 * force-stopped, or which screen the flow ends on.
 */
package com.obrilia.kakaclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrilia.kakaclean.model.AppInfo;
import com.obrilia.kakaclean.util.CommonUtil;

import ir.rayanteam.behenesaz.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BatterySavingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * Installs the package and adds a running service named after it, so the app appears both
     * installed and running to the code under test.
     */
    private void run(PackageInfo app, int pid) {
        shadowOf(context.getPackageManager()).installPackage(app);
        Host.runningService(app.packageName, pid);
    }

    /** Runs the screen's animation on the phone's clock until the screen is done. */
    private static Intent finish(final Activity activity) throws Exception {
        // Steps the main looper in 100 ms slices inside Host.idleUntil, so posted frames and
        // background results both advance. Once the activity is finishing, the intent it started
        // is returned, or null if it started none.
        Host.idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return activity.isFinishing();
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent scan() throws Exception {
        // setup() runs create, start and resume, so the scan begins at once; the returned intent
        // is whichever screen the scan chose to open.
        return finish(Robolectric.buildActivity(ScanBatteryActivity.class).setup().get());
    }

    /** The result screen after its animation. */
    private static String shown(Intent result, int id) {
        DepthSaveResultActivity activity = Robolectric.buildActivity(DepthSaveResultActivity.class, result).setup().get();
        // Five seconds of main-looper time run the result animation to its end before the text is
        // read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void forceStopsTheScannedAppsAndShowsTheTimeSaved() throws Exception {
        run(Host.app("com.whatsapp", "WhatsApp"), 2001);
        run(Host.app("org.telegram.messenger", "Telegram"), 2002);
        run(Host.app("com.instagram.android", "Instagram"), 2003);

        Intent list = scan();
        assertEquals(AppBatteryActivity.class.getName(), list.getComponent().getClassName());
        // parcelled sends the AppInfo list through a Parcel, as between activities on a phone, so
        // the screen reads rebuilt copies rather than the scan's own objects.
        AppBatteryActivity activity = Robolectric.buildActivity(AppBatteryActivity.class, Host.parcelled(list)).setup().get();
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("3 برنامه انتخاب شده", ((TextView) activity.findViewById(R.id.tv_count_app)).getText().toString());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.show_app_list)).getAdapter().getItemCount());

        activity.findViewById(R.id.btn_force_app).performClick();
        Intent result = finish(activity);
        // The shadow reports one package passed to killBackgroundProcesses, and the order of the
        // three stops is not fixed, so any of the three is accepted.
        assertTrue(shadowOf(am).getBackgroundPackage().matches("com.whatsapp|org.telegram.messenger|com.instagram.android"));
        assertEquals("3 دقیقه", shown(result, R.id.tv_result_text));
        assertEquals("Placeholder ad", shown(result, R.id.native_ad_title));
    }

    @Test
    public void systemAppsAndThisAppAreLeftOutAndSharesAreOfTheTotal() throws Exception {
        // the machine's own processes stand in for the apps' processes, so their CPU ticks are real
        int pid = Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
        BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"));
        // In /proc/<pid>/stat the fourth space-separated field is the parent pid, hence index 3.
        int parentPid = Integer.parseInt(reader.readLine().split(" ")[3]);
        reader.close();
        PackageInfo system = Host.app("com.android.vending", "Store");
        // FLAG_SYSTEM marks this package as a system app, which the scan must leave out.
        system.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        run(system, 1);
        // Only a service is added for this app's own package, since Robolectric already knows the
        // application package under test.
        Host.runningService(context.getPackageName(), 2);
        run(Host.app("com.whatsapp", "WhatsApp"), pid);
        run(Host.app("org.telegram.messenger", "Telegram"), parentPid);

        ArrayList<AppInfo> apps = scan().getParcelableArrayListExtra("key_app_list");
        // Of the four running entries, only the two ordinary apps remain.
        assertEquals(2, apps.size());
        double shares = 0;
        for (AppInfo app : apps) {
            assertTrue(app.packageName.equals("com.whatsapp") || app.packageName.equals("org.telegram.messenger"));
            // getCacheSize carries each app's share of CPU ticks in percent, so the shares must
            // add up to 100; for example 70 and 30 if one process used 70 percent of the pair's
            // ticks.
            shares += app.getCacheSize();
        }
        assertEquals(100.0, shares, 1e-9);
    }

    @Test
    public void backDuringTheScanOpensNothing() throws Exception {
        run(Host.app("com.whatsapp", "WhatsApp"), 2001);
        // frames are drawn only as the clock moves, so the scan can be left halfway
        ShadowChoreographer.setPaused(true);
        ActivityController<ScanBatteryActivity> scan = Robolectric.buildActivity(ScanBatteryActivity.class).setup();
        // Advances 50 ms at a time only until the pointer view is visible, so back is pressed
        // while the scan is still running.
        Host.idleUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return scan.get().findViewById(R.id.iv_pointer).getVisibility() == View.VISIBLE;
        });
        scan.get().onBackPressed();
        // The controller goes through pause, stop and destroy as after back, and five more seconds
        // let pending callbacks fire before checking that nothing was started.
        scan.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(scan.get()).getNextStartedActivity());
    }

    @Test
    public void noAppsGoStraightToTheResult() throws Exception {
        Intent list = scan();
        AppBatteryActivity activity = Robolectric.buildActivity(AppBatteryActivity.class, list).setup().get();
        // The list screen finishes during setup when it has nothing to list and hands on a saved
        // time of 0; the -1 default tells a missing extra apart from 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("save_time_key", -1));
    }

    @Test
    public void scannedWithinTheIntervalEndsOnDone() throws Exception {
        // Storing the current time under the scan's timestamp key puts the last scan inside the
        // interval, so the scan goes straight to the result screen.
        CommonUtil.saveLong("scan_app_up_time", System.currentTimeMillis(), context);
        Intent result = scan();
        assertEquals(DepthSaveResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("تکمیل شد", shown(result, R.id.tv_result_text));
    }

    @Test
    public void timeSavedReadsInHoursAndMinutesOrMinutesOrSeconds() {
        // 3725000 ms is 3725 s, that is 1 hour, 2 minutes and 5 seconds; the seconds are dropped
        // once hours are shown.
        assertEquals("1 ساعت و 2 دقیقه", CommonUtil.formatDuration(context, 3725000));
        // 45999 ms shows as 45 seconds, so the leftover milliseconds are cut off rather than
        // rounded.
        assertEquals("45 ثانیه", CommonUtil.formatDuration(context, 45999));
    }
}
