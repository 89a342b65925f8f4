/*
 * Robolectric tests of the home screen with made-up phone figures: setup fixes free RAM as a share
 * of the host machine's real total and registers a 64 GiB data partition. Each test then builds
 * MainActivity and checks either what it shows, against the values given to the shadows, or what
 * it starts, through the intents read one at a time from its shadow.
 */
package com.obrilia.kakaclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import ir.rayanteam.behenesaz.R;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    /**
     * Bytes, read in setup and used again to build the expected "free of total" text.
     */
    private long ramTotal;

    @Before
    public void givePhoneFigures() throws Exception {
        // total RAM is the first line of the machine's /proc/meminfo; 96% of it is free
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        // The first line reads "MemTotal: N kB", so field 1 is N in KiB and times 1024 gives
        // bytes; without a /proc/meminfo on the host, FileReader throws and every test fails.
        ramTotal = Long.parseLong(reader.readLine().split("\\s+")[1]) * 1024;
        reader.close();
        // This leaves 4% used, the "4%" the test expects; dividing first loses under 100 bytes to
        // rounding.
        memoryInfo.availMem = ramTotal / 100 * 96;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // 16M blocks of 4 KiB with 5M free: 68% used
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 5 << 20, 5 << 20);
    }

    private MainActivity start() {
        // setup() drives the activity through create, start and resume to visible, so its views
        // can be looked up at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Passes only if exactly one RelativeSizeSpan lies on the text and it covers [start, end), the
     * number of a figure.
     */
    private static void assertEnlarged(CharSequence text, int start, int end) {
        RelativeSizeSpan[] spans = ((Spanned) text).getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, ((Spanned) text).getSpanStart(spans[0]));
        assertEquals(end, ((Spanned) text).getSpanEnd(spans[0]));
    }

    @Test
    public void homeScreenShowsRamAndStorageFigures() throws Exception {
        MainActivity activity = start();
        final TextView usedMemory = activity.findViewById(R.id.tv_used_memory);
        // The figures are not there yet when setup returns, so the test waits for the text to
        // fill.
        Host.idleUntil(() -> usedMemory.getText().length() > 0);

        assertEquals("حافظه: 4%", usedMemory.getText().toString());
        // In "حافظه: 4%" the word takes indices 0-4, the colon 5 and the space 6, so only the "4"
        // at 7 is enlarged.
        assertEnlarged(usedMemory.getText(), 7, 8);
        assertEquals(Formatter.formatFileSize(context, memoryInfo.availMem) + " آزاد از " + Formatter.formatFileSize(context, ramTotal),
                ((TextView) activity.findViewById(R.id.tv_memory_info)).getText().toString());
        CharSequence usedStorage = ((TextView) activity.findViewById(R.id.tv_used_storage_info)).getText();
        // 11 of 16 parts used is 68.75%; the expected 68 is that figure without its fraction.
        assertEquals("فضای گوشی پر: 68%", usedStorage.toString());
        assertEnlarged(usedStorage, 14, 16);
        // 16M blocks of 4 KiB are 64 GiB and the 5M free blocks are 20 GiB.
        assertEquals(Formatter.formatFileSize(context, 20L << 30) + " آزاد از " + Formatter.formatFileSize(context, 64L << 30),
                ((TextView) activity.findViewById(R.id.tv_phone_storage_info)).getText().toString());
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() {
        MainActivity activity = start();
        // Each row holds a view id, the activity its click must start and the boost_type_key it
        // must carry; 0 also matches an intent with no such extra, since 0 is the default read.
        Object[][] buttons = {
                {R.id.btn_clean_junk, JunkActivity.class, 0}, {R.id.clean_btn, JunkActivity.class, 0},
                {R.id.btn_clean_memory, BoosterActivity.class, 1}, {R.id.booster_btn, BoosterActivity.class, 1},
                {R.id.btn_cpu_cool, BoosterActivity.class, 2}, {R.id.btn_depth_save, ScanBatteryActivity.class, 0}};
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            // Each call takes the next intent off the queue, so every click is checked against its
            // own intent.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
            assertEquals(button[2], started.getIntExtra("boost_type_key", 0));
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_setting, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the intent the menu sent, so that intent's extras
        // reach it.
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertEquals("نسخه 1.0", ((TextView) settingsActivity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void pictureButtonTakesPressesOnlyOnItsPicture() {
        MainActivity activity = start();
        IrregularViewPress press = new IrregularViewPress(activity.findViewById(R.id.clean_btn));
        // the round picture's corner is transparent, its centre is not
        press.at(2, 2);
        // A press on a transparent pixel must start nothing, so the queue stays empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
        press.at(press.view.getWidth() / 2f, press.view.getHeight() / 2f);
        assertEquals(JunkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends one tap at a point in the view's own coordinates, so the view's own touch handling
     * decides whether that pixel counts.
     */
    private static class IrregularViewPress {
        final android.view.View view;

        IrregularViewPress(android.view.View view) {
            this.view = view;
        }

        void at(float x, float y) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
            // Runs what the tap posted to the main looper, such as the click, before the test
            // looks for a started intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
