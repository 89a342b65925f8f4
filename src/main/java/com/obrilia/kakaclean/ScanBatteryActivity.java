/*
 * Plays an app-scan animation and then hands the scanned apps on. onCreate subscribes to
 * AppMemoryScanner; when the list arrives it keeps two clones, one consumed as icons are shown and
 * one passed intact to the next screen, then starts the animation. A growing circle is followed by
 * a spinning pointer whose start and each repeat show the next batch of up to four icons. When the
 * spin ends, a "scan_app_up_time" stamp within ResultActivity.recentWindowMillis leads to
 * DepthSaveResultActivity, otherwise to AppBatteryActivity, and this screen finishes.
 */
package com.obrilia.kakaclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.kakaclean.model.AppInfo;
import com.obrilia.kakaclean.usage.AppMemoryScanner;
import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.util.ToolbarHelper;

import ir.rayanteam.behenesaz.R;

import java.util.ArrayList;
import java.util.List;

public class ScanBatteryActivity extends AppCompatActivity {
    private List<AppInfo> appList = null;
    private ArrayList<AppInfo> appListCopy = null;
    private ImageView circleView, pointerView;
    private TextView appSizeText;
    private ImageView appIcon1, appIcon2, appIcon3, appIcon4;
    /** The scan and the endless pulses, cancelled when the screen is destroyed. */
    private final List<Animator> animators = new ArrayList<Animator>();

    public static void start(Context context) {
        Intent intent = new Intent(context, ScanBatteryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Fades through 0, 0.8 and 0.2 alpha once per second until the screen is destroyed.
     */
    private void pulseView(View view) {
        ObjectAnimator pAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.8f, 0.2f);
        pAnim.setRepeatCount(ObjectAnimator.INFINITE);
        pAnim.setDuration(1000);
        pAnim.start();
        // Registered so onDestroy can stop it, since an infinite repeat would otherwise never end.
        animators.add(pAnim);
    }

    /**
     * The circle scales from 0 to full size over one second, and then the pointer turns once per
     * 1200 ms, plus repeatCount extra turns.
     */
    private void startScanAnimation(View circleView, final View pointerView) {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pointerView, "rotation", 0, 360);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(1200);
        // one extra turn per four apps, at least three when there are any
        int size = appList.size() / 4 ;
        int repeatCount = 0;
        if(size != 0) {
            if (size >= 3)
                repeatCount = size;
            else
                repeatCount = 3;
        }
        objectAnimator.setRepeatCount(repeatCount);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                showAppIcons();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // a scan left with back, or cancelled at destroy, opens nothing
                if (isFinishing() || isDestroyed()) return;

                // For example, a stamp 4 minutes old falls inside the 5-minute window and opens
                // the result screen with argument 0.
                if (System.currentTimeMillis() - CommonUtil.loadLong("scan_app_up_time", ScanBatteryActivity.this) <= ResultActivity.recentWindowMillis) {
                    DepthSaveResultActivity.start(ScanBatteryActivity.this, 0);
                } else {
                    AppBatteryActivity.start(ScanBatteryActivity.this, appListCopy);
                }
                // Finishing keeps the scan screen out of the back stack, whichever screen was
                // opened.
                ScanBatteryActivity.this.finish();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                pointerView.setVisibility(View.VISIBLE);
                showAppIcons();

                pulseView(appIcon1);
                pulseView(appIcon2);
                pulseView(appIcon3);
                pulseView(appIcon4);
            }
        });

        AnimatorSet aniSet = new AnimatorSet();
        ObjectAnimator aniX = ObjectAnimator.ofFloat(circleView, "scaleX", 0f, 1f);
        ObjectAnimator aniY = ObjectAnimator.ofFloat(circleView, "scaleY", 0f, 1f);
        aniSet.play(aniX).with(aniY);
        aniX.setDuration(1000);
        aniY.setDuration(1000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator).after(aniSet);
        animatorSet.start();
        animators.add(animatorSet);

    }

    /**
     * Takes up to four apps from the front of appList into the icon slots, and slots not refilled
     * keep their previous icon. For example, with 6 apps the start shows 4 and the first repeat
     * replaces only slots 1 and 2. Once appList is empty, later repeats change nothing.
     */
    private void showAppIcons() {
        if (appList == null || appList.size() ==0) {
            return;
        }
        int listSize = appList.size();
        if(listSize >= 4) {
            appIcon1.setImageDrawable(takeNextIcon());
            appIcon2.setImageDrawable(takeNextIcon());
            appIcon3.setImageDrawable(takeNextIcon());
            appIcon4.setImageDrawable(takeNextIcon());
        } else if(listSize == 3) {
            appIcon1.setImageDrawable(takeNextIcon());
            appIcon2.setImageDrawable(takeNextIcon());
            appIcon3.setImageDrawable(takeNextIcon());
        } else if(listSize == 2) {
            appIcon1.setImageDrawable(takeNextIcon());
            appIcon2.setImageDrawable(takeNextIcon());
        } else if (listSize == 1) {
            appIcon1.setImageDrawable(takeNextIcon());
        }
    }

    private Drawable takeNextIcon() {
        // Removing from the front is what advances through the list. Callers check the size first,
        // so it never runs on an empty list.
        return appList.remove(0).getIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_battery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ToolbarHelper.initToolbar(this, toolbar, "در حال بررسی");
        circleView = findViewById(R.id.iv_circle);
        pointerView = findViewById(R.id.iv_pointer);
        appSizeText = findViewById(R.id.tv_app_size);
        appIcon1 = findViewById(R.id.iv1);
        appIcon2 = findViewById(R.id.iv2);
        appIcon3 = findViewById(R.id.iv3);
        appIcon4 = findViewById(R.id.iv4);

        final AppMemoryScanner appMemoryScanner = new AppMemoryScanner(this);
        appMemoryScanner.setMinPercent(0.0);
        appMemoryScanner.observeUsage().subscribe(new rx.functions.Action1<List<AppInfo>>() {
                            @Override
                            public void call(List<AppInfo> appInfos) {
                                // The cast requires the emitted list to be an ArrayList. appList
                                // is cloned because showAppIcons empties it, while appListCopy
                                // keeps every app for AppBatteryActivity.
                                appList = (ArrayList<AppInfo>) ((ArrayList<AppInfo>)appInfos).clone();
                                appListCopy = (ArrayList<AppInfo>) ((ArrayList<AppInfo>)appInfos).clone();
                                appSizeText.setText("" + appList.size());
                                startScanAnimation(circleView, pointerView);
                            }
                        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the four endless pulses and the scan sequence so they no longer animate views of a
        // destroyed screen.
        for (Animator animator : animators) animator.cancel();
    }
}
