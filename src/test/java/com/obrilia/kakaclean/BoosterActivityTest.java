/*
 * Tests the memory booster screen and the helpers CpuCoolingTest reuses. Packages with running
 * services are set up through Host, and BoosterActivity is opened with a type and waited on until
 * its boost button appears. The app rows in the first group of its expandable list are then read
 * back. ProcessMemoryShadow gives every process a memory size equal to its pid in KB, so expected
 * sizes follow from the pids chosen. Further tests cover ShellExecutor reading a large output,
 * ParcelableFile rebuilt from a Parcel, and the shortcut to the result when the boost ran
 * recently.
 */
package com.obrilia.kakaclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.os.Parcel;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrilia.kakaclean.model.ParcelableFile;
import com.obrilia.kakaclean.model.ScanItem;
import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.util.ShellExecutor;

import ir.rayanteam.behenesaz.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoosterActivityTest.ProcessMemoryShadow.class)
public class BoosterActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    /** The phone's per-process memory, which Robolectric lacks: a process of pid N uses N KB. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pids[0];
            return new Debug.MemoryInfo[]{info};
        }
    }

    /**
     * The process name is passed apart from the package name, so one package can run several
     * processes.
     */
    private void run(String packageName, String label, int pid, String process) {
        shadowOf(context.getPackageManager()).installPackage(Host.app(packageName, label));
        Host.runningService(process, pid);
    }

    static BoosterActivity scan(int type) throws Exception {
        // createIntent carries the type; these tests use 1 for the memory boost, and
        // CpuCoolingTest uses 2.
        final BoosterActivity activity = Robolectric.buildActivity(BoosterActivity.class, BoosterActivity.createIntent(RuntimeEnvironment.getApplication(), type)).setup().get();
        // The tests take the boost button's visibility as the sign that the background scan has
        // finished.
        Host.idleUntil(() -> activity.findViewById(R.id.iv_btn_rock_booster).getVisibility() == View.VISIBLE);
        return activity;
    }

    static List<ScanItem> listed(BoosterActivity activity) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.lv_booster_list)).getExpandableListAdapter();
        List<ScanItem> items = new ArrayList<ScanItem>();
        // Only group 0 is read, so rows of any other group are ignored.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) items.add((ScanItem) adapter.getChild(0, i));
        return items;
    }

    @Test
    public void boostKillsTheTickedAppAndShowsItsMemory() throws Exception {
        run("com.whatsapp", "WhatsApp", 2000, "com.whatsapp");
        run("org.telegram.messenger", "Telegram", 3000, "org.telegram.messenger");
        // listed in optimizer.dat as critical
        run("com.google.android.gms", "Services", 4000, "com.google.android.gms");

        BoosterActivity activity = scan(1);
        List<ScanItem> items = listed(activity);
        // The critical package is dropped, leaving the two others in the order their services were
        // added.
        assertEquals(2, items.size());
        assertEquals("com.whatsapp", items.get(0).name);
        assertEquals("org.telegram.messenger", items.get(1).name);
        assertFalse(items.get(0).checked);
        // The header totals both listed processes, 2000 KB + 3000 KB = 5000 KB, formatted from
        // bytes as 5000 * 1024.
        assertEquals(Formatter.formatFileSize(activity, 5000 * 1024), ((TextView) activity.findViewById(R.id.tv_app_boosted_size)).getText().toString());

        ExpandableListView list = activity.findViewById(R.id.lv_booster_list);
        ((CheckBox) list.getExpandableListAdapter().getChildView(0, 1, true, null, list).findViewById(R.id.checkbox)).performClick();
        activity.findViewById(R.id.iv_btn_rock_booster).performClick();
        final BoosterActivity booster = activity;
        // The boost ends by finishing the screen; each try advances the main looper 100 ms so the
        // boost animation can run.
        Host.idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return booster.isFinishing();
        });
        // Only the ticked package was passed to killBackgroundProcesses.
        assertEquals("org.telegram.messenger", shadowOf(am).getBackgroundPackage());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, result.getIntExtra("type", 0));
        // totalSize is the freed memory in bytes: 3000 KB * 1024 = 3072000.
        assertEquals(3000 * 1024, result.getLongExtra("totalSize", 0));
        ActivityController<ResultActivity> resultScreen = Robolectric.buildActivity(ResultActivity.class, result).setup();
        assertEquals(Formatter.formatFileSize(activity, 3000 * 1024), ((TextView) resultScreen.get().findViewById(R.id.tv_result_text)).getText().toString());
        // the ad shows once, also after the user comes back to the screen
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Pausing and resuming after the ad has had time to load must not add a second view to the
        // ad container.
        resultScreen.pause().resume();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, ((ViewGroup) resultScreen.get().findViewById(R.id.fl_ad_container)).getChildCount());
    }

    @Test(timeout = 20000)
    public void theShellIsReadWhileItWritesMoreThanAPipeHolds() {
        // For 1 to 100000, seq writes 588895 bytes, far more than a Linux pipe buffer holds. If
        // the output were read only after the process exits, the child would block, and the 20
        // second timeout turns that hang into a failure.
        ShellExecutor.ExecResult result = ShellExecutor.exec("seq 1 100000", false, true);
        assertEquals(0, result.exitCode);
        // One line per number shows that no output was lost.
        assertEquals(100000, result.stdout.split("\n").length);
    }

    @Test
    public void aParcelledFileKeepsItsLength() throws Exception {
        File file = File.createTempFile("process", ".bin");
        Files.write(file.toPath(), new byte[4000]);
        Parcel parcel = Parcel.obtain();
        parcel.writeString(file.getPath());
        parcel.writeString("x");
        parcel.setDataPosition(0);
        // The file is rebuilt from the parcel's first string, the temp file's path, so its length
        // is the 4000 bytes written.
        assertEquals(4000, ParcelableFile.CREATOR.createFromParcel(parcel).length());
    }

    @Test
    public void processesOfOnePackageMakeOneItemAndLaunchersAreLeftOut() throws Exception {
        run("com.whatsapp", "WhatsApp", 2000, "com.whatsapp");
        // A second process of the same package, under a suffixed process name.
        run("com.whatsapp", "WhatsApp", 2100, "com.whatsapp:push");
        run("com.microsoft.launcher", "Launcher", 3000, "com.microsoft.launcher");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.microsoft.launcher";
        home.activityInfo.name = "Home";
        // Registering the package's home activity makes it a launcher, which the scan leaves out.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT), home);

        List<ScanItem> items = listed(scan(1));
        assertEquals(1, items.size());
        assertEquals("com.whatsapp", items.get(0).name);
        // The single item sums both processes: 2000 KB + 2100 KB = 4100 KB, that is 4198400 bytes.
        assertEquals(4100 * 1024, items.get(0).size);
    }

    @Test
    public void reopeningWithinTheIntervalShowsTheDoneResult() {
        // A boost time of now puts the last boost within the interval.
        CommonUtil.saveLong(ResultActivity.boosterUpTimeKey, System.currentTimeMillis(), context);
        // Only create() is run; the screen is already finishing and has started the result with
        // type 3.
        BoosterActivity activity = Robolectric.buildActivity(BoosterActivity.class, BoosterActivity.createIntent(context, 1)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
    }
}
