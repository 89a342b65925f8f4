/*
 * Shows the app's version name under the toolbar. The name comes from CommonUtil.getVersionName,
 * which falls back to "1.0" when the package lookup fails.
 */
package com.obrilia.kakaclean;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.util.ToolbarHelper;

import ir.rayanteam.behenesaz.R;

/**
 * Settings screen, opened from the home screen's menu. The app has no setting yet; it shows the
 * app's version.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ToolbarHelper.initToolbar(this, findViewById(R.id.toolbar), "تنظیمات");
        ((TextView) findViewById(R.id.tv_version)).setText("نسخه " + CommonUtil.getVersionName(this));
    }
}
