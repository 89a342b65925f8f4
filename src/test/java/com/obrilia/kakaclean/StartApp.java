/*
 * Boots MainActivity under Robolectric with fixed phone figures, prints its four figure texts and
 * saves a PNG of the drawn screen, so the home screen can be looked at without a device; it checks
 * nothing. Free RAM here is a fixed 1 GiB rather than a share of the machine's total.
 */
package com.obrilia.kakaclean;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import ir.rayanteam.behenesaz.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app in its host, Robolectric, doing only the phone's part: not a test (its name is
 * outside surefire's default includes). Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The phone: 1 GiB of RAM free (the total is the machine's own /proc/meminfo), and a
        // data partition of 64 GiB in 4 KiB blocks with 20 GiB free.
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Not tied to the total, so the used percentage printed depends on the machine it runs on.
        memoryInfo.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memoryInfo);
        // 16M blocks of 4 KiB with 5M free: 64 GiB with 20 GiB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 5 << 20, 5 << 20);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView usedMemory = activity.findViewById(R.id.tv_used_memory);
        // Waits for the figures to be filled in before reading them.
        Host.idleUntil(() -> usedMemory.getText().length() > 0);
        for (int id : new int[]{R.id.tv_used_memory, R.id.tv_memory_info, R.id.tv_used_storage_info, R.id.tv_phone_storage_info}) {
            // Newlines become spaces, so each view prints on one line.
            System.out.println(((TextView) activity.findViewById(id)).getText().toString().replace('\n', ' '));
        }
        View screen = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and transparency for the PNG.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must exist, or FileOutputStream throws; Maven makes it when it builds
        // the tests.
        FileOutputStream out = new FileOutputStream("target/home.png");
        // PNG is lossless, so the quality of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture of the screen: target/home.png");
    }
}
