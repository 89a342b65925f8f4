/*
 * Tests the CPU cooling flow, which is BoosterActivity opened with type 2. A scan runs under a
 * floating scan window, then CoolingActivity, then CpuCoolResultActivity. Two running apps are set
 * up before each test, and memory sizes come from BoosterActivityTest's shadow. The scan window is
 * found by walking the views Robolectric's window manager holds, so the bar's presence and its
 * drawable's level show whether the window is open and its sweep still moves. The last test swaps
 * the AsyncTask executor to run the background work by hand.
 */
package com.obrilia.kakaclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.kakaclean.util.CpuScanOverlay;
import com.obrilia.kakaclean.util.CommonUtil;

import ir.rayanteam.behenesaz.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoosterActivityTest.ProcessMemoryShadow.class)
public class CpuCoolingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    @Before
    public void twoRunningApps() {
        // Each package is its own label and gets pid 2000 or 2001 in array order.
        String[] packageNames = {"com.whatsapp", "org.telegram.messenger"};
        for (int i = 0; i < packageNames.length; i++) {
            shadowOf(context.getPackageManager()).installPackage(Host.app(packageNames[i], packageNames[i]));
            Host.runningService(packageNames[i], 2000 + i);
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The scan bar of the latest scan window shown. */
    private static ImageView scanBar(Context context) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        ImageView bar = null;
        // Later windows overwrite earlier finds, so the last added window's bar is returned; null
        // means no scan window is showing.
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.iv_cpu_scan) != null) bar = view.findViewById(R.id.iv_cpu_scan);
        }
        return bar;
    }

    private static boolean overlayShown(BoosterActivity activity) {
        return scanBar(activity) != null;
    }

    @Test
    public void coldButtonCoolsTheScannedApps() throws Exception {
        // Only create() is run, yet the scan window must already be shown.
        final BoosterActivity activity = Robolectric.buildActivity(BoosterActivity.class, BoosterActivity.createIntent(context, 2)).create().get();
        assertTrue(overlayShown(activity));
        Host.idleUntil(() -> activity.findViewById(R.id.iv_btn_rock_booster).getVisibility() == View.VISIBLE);
        // Both apps from the setup are listed once the scan ends.
        assertEquals(2, BoosterActivityTest.listed(activity).size());
        // the scan window goes a second after the scan
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(overlayShown(activity));

        activity.findViewById(R.id.iv_btn_rock_booster).performClick();
        // The cold button opens CoolingActivity directly rather than finishing into a result.
        Intent cooling = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoolingActivity.class.getName(), cooling.getComponent().getClassName());
        CoolingActivity coolingActivity = Robolectric.buildActivity(CoolingActivity.class, cooling).setup().get();
        // Three seconds of main-looper time let the cooling screen run and start the result
        // screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent result = shadowOf(coolingActivity).getNextStartedActivity();
        CpuCoolResultActivity resultActivity = Robolectric.buildActivity(CpuCoolResultActivity.class, result).setup().get();
        // The result text counts the two cooled apps.
        assertEquals("2 برنامه خنک شد", text(resultActivity, R.id.tv_result_text));
    }

    @Test
    public void backDuringTheSnowOpensNothing() {
        // frames are drawn only as the clock moves, so the snow can be left halfway
        ShadowChoreographer.setPaused(true);
        // A bare intent is used, so no scan results are passed to the cooling screen.
        CoolingActivity cooling = Robolectric.buildActivity(CoolingActivity.class, new Intent(context, CoolingActivity.class)).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        cooling.onBackPressed();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Back while frames are paused must stop the run, so no result screen is started even
        // after five more seconds.
        assertNull(shadowOf(cooling).getNextStartedActivity());
    }

    @Test
    public void theScanBarStopsWithItsWindow() {
        // frames are drawn only as the clock moves
        ShadowChoreographer.setPaused(true);
        CpuScanOverlay overlay = CpuScanOverlay.getInstance(context);
        overlay.show();
        // The drawable is kept so its level can still be read after the window is hidden.
        Drawable bar = scanBar(context).getDrawable();
        // the first frame starts the sweep, the second moves it
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        overlay.hide();
        // The level is read right after hide and again 100 ms later; a positive, unchanged level
        // shows the sweep had moved and then stopped.
        int level = bar.getLevel();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(level > 0);
        assertEquals(level, bar.getLevel());
    }

    @Test
    public void cooledWithinTheIntervalKillsAtOnceAndShowsDone() {
        // A cool time of now puts the last cooling within the interval, so the screen kills at
        // once.
        CommonUtil.saveLong(CpuCoolResultActivity.TAG, System.currentTimeMillis(), context);
        // the scan and the kill run in turn, before the main thread takes their results
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        BoosterActivity activity = Robolectric.buildActivity(BoosterActivity.class, BoosterActivity.createIntent(context, 2)).setup().get();
        // runAll runs the queued tasks in turn on this thread. The shadow reports the second
        // installed package, showing the kills reached the end of the list.
        executor.runAll();
        assertEquals("org.telegram.messenger", shadowOf(am).getBackgroundPackage());

        // Idling the main looper delivers the tasks' results, which start the result screen.
        ShadowLooper.idleMainLooper();
        Intent result = shadowOf(activity).getNextStartedActivity();
        CpuCoolResultActivity resultActivity = Robolectric.buildActivity(CpuCoolResultActivity.class, result).setup().get();
        assertEquals("تکمیل شد", text(resultActivity, R.id.tv_result_text));
    }
}
