/*
 * Shows how many apps a cooling pass covered. The count is read from the same "cool_count_key"
 * extra that CoolingActivity passes through start().
 */
package com.obrilia.kakaclean;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obrilia.kakaclean.util.ToolbarHelper;

import ir.rayanteam.behenesaz.R;

/**
 * Result of a CPU cooling: the count of cooled apps, or "done" for 0.
 */
public class CpuCoolResultActivity extends AppCompatActivity {
    /**
     * Also the preference key under which BoosterActivity keeps the time of the last cooling.
     */
    public static final String TAG = "CpuCoolResultActivity";

    public static void start(Context context, int count) {
        Intent intent = new Intent(context, CpuCoolResultActivity.class);
        intent.putExtra("cool_count_key", count);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool_result);
        ToolbarHelper.initToolbar(this, findViewById(R.id.toolbar), "خنک شدن پردازنده");
        // A missing extra reads as 0 and so gets the fixed completion text. Otherwise the number
        // is prefixed to the label, so 3 shows "3" followed by the label.
        int count = getIntent().getIntExtra("cool_count_key", 0);
        ((TextView) findViewById(R.id.tv_result_text)).setText(count == 0 ? "تکمیل شد" : count + " برنامه خنک شد");
    }
}
