/*
 * Shows the home screen: on each resume a background task measures RAM and storage (internal data
 * plus external), packs totals, free amounts and used percentages into a CleanItem, and showStats
 * writes them into four text views with the percent digits enlarged. Six clickable views share
 * onClick, which opens the junk, booster or battery-scan screens, and the options menu opens
 * settings. Only the task's onPostExecute touches views, so showStats runs on the UI thread.
 */
package com.obrilia.kakaclean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.kakaclean.font.FontLoader;
import com.obrilia.kakaclean.model.CleanItem;
import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.view.IrregularView;
import com.google.firebase.analytics.FirebaseAnalytics;

import ir.rayanteam.behenesaz.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private IrregularView cleanButton, boosterButton;
    private Toolbar toolbar;
    private TextView usedMemoryText, usedStorageText, phoneStorageText;
    private TextView memoryInfoText;
    private TextView cleanJunkButton, cleanMemoryButton;
    private TextView depthSaveButton;
    private TextView cpuCoolButton;
    private ImageView rockImage;
    private FirebaseAnalytics analytics;



    /**
     * Renders a CleanItem filled by StorageStatsTask, whose fields are reused as follows: type is
     * the RAM used percent, level the storage used percent, name and packageName the RAM total and
     * free text, description and path the storage total and free text. Each label is formatted
     * from a string resource and given the FontLoader font.
     */
    private void showStats(CleanItem stats) {
        SpannableString ss = new SpannableString(String.format(getString(R.string.used_memory_36_str), stats.getType()));
        // The 2.5x span starts at offset 7 and is as wide as the percent's digits: 5 spans 7 to 8,
        // 36 spans 7 to 9, and 100 spans 7 to 10. Text added to the resource before the number
        // would shift this offset.
        if (stats.getType() < 10) {
            ss.setSpan(new RelativeSizeSpan(2.5f), 7, 8, 0);
        } else if(stats.getType() >= 10 && stats.getType() < 100) {
            ss.setSpan(new RelativeSizeSpan(2.5f), 7, 9, 0);
        } else {
            ss.setSpan(new RelativeSizeSpan(2.5f), 7, 10, 0);
        }

        usedMemoryText.setText(ss);
        usedMemoryText.setTypeface(FontLoader.loadFont(this));

        // Free RAM fills the first placeholder and total RAM the second, for example "1.2 GB" then
        // "3.7 GB".
        memoryInfoText.setText(String.format(getString(R.string.memory_info_str), stats.getPackageName(), stats.getName()));
        memoryInfoText.setTypeface(FontLoader.loadFont(this));

        SpannableString usedStorageLabel;
        // storage used percent
        if (stats.getLevel() < 10) {
            // Same digit-width rule as the memory label, but the number sits at offset 14: 8 spans
            // 14 to 15, 42 spans 14 to 16, and 100 spans 14 to 17. All three branches format the
            // same string and differ only in the span end.
            usedStorageLabel = new SpannableString(String.format(getString(R.string.used_storage_info_str), stats.getLevel()));
            usedStorageLabel.setSpan(new RelativeSizeSpan(2.5f), 14, 15, 0);
        } else if (stats.getLevel() >= 10 && stats.getLevel() < 100) {
            usedStorageLabel = new SpannableString(String.format(getString(R.string.used_storage_info_str), stats.getLevel()));
            usedStorageLabel.setSpan(new RelativeSizeSpan(2.5f), 14, 16, 0);
        } else {
            usedStorageLabel = new SpannableString(String.format(getString(R.string.used_storage_info_str), stats.getLevel()));
            usedStorageLabel.setSpan(new RelativeSizeSpan(2.5f), 14, 17, 0);
        }

        usedStorageText.setText(usedStorageLabel);
        usedStorageText.setTypeface(FontLoader.loadFont(this));

        phoneStorageText.setTypeface(FontLoader.loadFont(this));
        // Storage free (path) goes into the first placeholder and storage total (description) into
        // the second.
        phoneStorageText.setText(String.format(getString(R.string.phone_storage_info_str), stats.getPath(), stats.getDescription()));
    }

    /**
     * Gathers RAM and storage figures off the UI thread; onPreExecute creates the result object
     * and onPostExecute hands it to showStats.
     */
    private class StorageStatsTask extends AsyncTask<Void, Void, CleanItem> {
        private CleanItem stats = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stats = new CleanItem();
        }

        @Override
        protected CleanItem doInBackground(Void... params) {
            long ramTotal = CommonUtil.getTotalMemory(MainActivity.this);
            long ramFree = CommonUtil.getAvailableMemory(MainActivity.this);
            // Internal data and external storage are summed, so the storage percent below covers
            // both together.
            long storageTotal = CommonUtil.getDataTotalSpace() + CommonUtil.getExternalTotalSpace(MainActivity.this);
            long storageFree = CommonUtil.getDataAvailableSpace() + CommonUtil.getExternalAvailableSpace(MainActivity.this);

            int ramPercent, storagePercent;

            // Multiplying by 100 before dividing keeps whole-percent precision in long arithmetic,
            // and the int cast truncates: a total of 4,000 MB with 1,100 MB free gives
            // 2,900*100/4,000 = 72.
            ramPercent = (int) ((ramTotal - ramFree) * 100 / ramTotal);

            storagePercent = (int) ((storageTotal - storageFree) * 100 / storageTotal);
            // Byte counts become human-readable text through the platform Formatter, with
            // surrounding whitespace trimmed.
            stats.setName(Formatter.formatFileSize(MainActivity.this, ramTotal).trim());
            stats.setPackageName(Formatter.formatFileSize(MainActivity.this, ramFree).trim());

            stats.setDescription(Formatter.formatFileSize(MainActivity.this, storageTotal).trim());
            stats.setPath(Formatter.formatFileSize(MainActivity.this, storageFree).trim());

            stats.setType(ramPercent);
            stats.setLevel(storagePercent);

            return stats;
        }

        @Override
        protected void onPostExecute(CleanItem stats) {
            super.onPostExecute(stats);
            showStats(stats);
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onResume() {
        super.onResume();
        // A new task is created on each resume because an AsyncTask instance can execute only
        // once. This refreshes the figures whenever the screen returns to the foreground.
        new StorageStatsTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        analytics = FirebaseAnalytics.getInstance(this);
        toolbar = findViewById(R.id.toolbar);
        memoryInfoText = findViewById(R.id.tv_memory_info);
        depthSaveButton = findViewById(R.id.btn_depth_save);
        cpuCoolButton = findViewById(R.id.btn_cpu_cool);
        rockImage = findViewById(R.id.iv_rock);


        usedMemoryText = findViewById(R.id.tv_used_memory);
        cleanButton = findViewById(R.id.clean_btn);
        boosterButton = findViewById(R.id.booster_btn);
        usedStorageText = findViewById(R.id.tv_used_storage_info);
        phoneStorageText = findViewById(R.id.tv_phone_storage_info);
        cleanJunkButton = findViewById(R.id.btn_clean_junk);
        cleanMemoryButton = findViewById(R.id.btn_clean_memory);
        rockImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rock_fly_in));

        // All six views share this activity as their listener, and onClick tells them apart by
        // view id.
        cleanButton.setOnClickListener(this);
        boosterButton.setOnClickListener(this);
        cleanMemoryButton.setOnClickListener(this);
        cleanJunkButton.setOnClickListener(this);
        cpuCoolButton.setOnClickListener(this);
        depthSaveButton.setOnClickListener(this);

        setSupportActionBar(toolbar);
        toolbar.setTitle("PowerCleaner");

    }

    /**
     * Logs Build.TYPE, then every key and value of the JSON object stored under "savedProperties"
     * in a private preferences file. A missing entry logs nothing more, and a JSONException ends
     * the loop silently.
     */
    public void logSavedProperties(Context mContext) {
        Log.d("TAG", "" + Build.TYPE);
        String savedProperties;
        SharedPreferences appsFlyerPreferences = mContext.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        savedProperties = appsFlyerPreferences.getString("savedProperties", null);
        if (savedProperties != null) {
            try {
                JSONObject propertiesJson = new JSONObject(savedProperties);
                Iterator<String> it = propertiesJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = propertiesJson.getString(key);
                    Log.d("TAG", key + "value:" + value);
                }
            } catch (JSONException e) {

            }
        }
    }
    @Override
    public void onClick(View v) {
        // Both junk buttons open JunkActivity and log the saved properties. The booster and memory
        // buttons open BoosterActivity with code 1, the CPU button uses code 2, and the depth-save
        // button starts the battery scan.
        switch (v.getId()) {
            case R.id.booster_btn: {
                startActivity(BoosterActivity.createIntent(this, 1));

            } break;

            case R.id.clean_btn: {
                startActivity(JunkActivity.createIntent(this));
                logSavedProperties(this);
            } break;

            case R.id.btn_depth_save: {
                ScanBatteryActivity.start(this);
            } break;

            case R.id.btn_clean_junk: {
                startActivity(JunkActivity.createIntent(this));
                logSavedProperties(this);

            } break;

            case R.id.btn_clean_memory: {
                startActivity(BoosterActivity.createIntent(this, 1));

            } break;

            case R.id.btn_cpu_cool: {
                startActivity(BoosterActivity.createIntent(this, 2));
            } break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_setting) {
            startActivity(new Intent(this, SettingsActivity.class));
        }

        // Returns the superclass result even when settings was opened, so this method does not
        // itself report the selection as consumed.
        return ( super.onOptionsItemSelected( item ) );
    }
}
