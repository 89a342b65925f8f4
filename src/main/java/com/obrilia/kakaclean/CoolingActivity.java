/*
 * Plays a snow animation and then forwards a cooled-app count to CpuCoolResultActivity. start()
 * puts the count under "cool_count_key", and onCreate reads it back, getting 0 when it is missing.
 * The animation's end listener then opens the result screen with that count and closes this one.
 */
package com.obrilia.kakaclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obrilia.kakaclean.util.ToolbarHelper;

import ir.rayanteam.behenesaz.R;

/**
 * Cooling screen: snow falls for a while, then the cooling result opens with the count of apps.
 */
public class CoolingActivity extends AppCompatActivity {

    public static void start(Context context, int count) {
        Intent intent = new Intent(context, CoolingActivity.class);
        intent.putExtra("cool_count_key", count);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooling);
        ToolbarHelper.initToolbar(this, findViewById(R.id.toolbar), "خنک شدن پردازنده");
        // Declared final so the anonymous end listener below can capture it.
        final int count = getIntent().getIntExtra("cool_count_key", 0);

        // three falls of 1000 ms each
        ObjectAnimator snowFall = ObjectAnimator.ofFloat(findViewById(R.id.iv_snow), "translationY", 0, 600);
        snowFall.setDuration(1000);
        // onAnimationEnd fires once, after the last repeat, not after each fall.
        snowFall.setRepeatCount(2);
        snowFall.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // a cooling left with back opens no result
                if (isFinishing()) return;
                CpuCoolResultActivity.start(CoolingActivity.this, count);
                // Finishing keeps back from the result screen from returning to a cooling that has
                // already ended.
                finish();
            }
        });
        snowFall.start();
    }
}
