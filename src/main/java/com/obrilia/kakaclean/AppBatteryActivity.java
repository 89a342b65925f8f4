/*
 * Shows the apps passed to start() as a three-column grid and, when the force button is pressed,
 * asks the system to kill their background processes before opening DepthSaveResultActivity with
 * the number of chosen apps. The list travels as a parcelable array-list extra under
 * "key_app_list", so start() and onCreate must use the same key. The kill calls run on a plain
 * thread. The move to the result screen is posted back through the activity's handler, because
 * starting an activity and calling finish() belong on the UI thread.
 */
package com.obrilia.kakaclean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.kakaclean.model.AppInfo;
import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.util.PackageUtil;
import com.obrilia.kakaclean.util.ToolbarHelper;

import ir.rayanteam.behenesaz.R;

import java.util.ArrayList;
import java.util.List;

public class AppBatteryActivity extends AppCompatActivity {
    public static final String TAG = "AppBatteryActivity";
    private Button forceButton;
    private TextView countText;
    private TextView appCountText;
    private RecyclerView appList;
    /**
     * Created while the activity is built on the main thread, so runnables posted through it run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Callers pass the apps to stop. AppInfo must be Parcelable for putParcelableArrayListExtra,
     * and onCreate reads the list back under the same key.
     */
    public static void start(Context context, ArrayList<AppInfo> appList) {
        Intent intent = new Intent(context, AppBatteryActivity.class);
        intent.putParcelableArrayListExtra("key_app_list", appList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_battery);
        // Stores the current time in milliseconds under "scan_app_up_time" each time this screen
        // is created.
        CommonUtil.saveLong("scan_app_up_time", System.currentTimeMillis(), this);
        forceButton = findViewById(R.id.btn_force_app);
        countText = findViewById(R.id.tv_count);
        Toolbar toolbar = findViewById(R.id.toolbar);
        appList = findViewById(R.id.show_app_list);
        appCountText = findViewById(R.id.tv_count_app);

        // Three columns, so for example 7 selected apps fill three rows, the last holding one
        // cell.
        appList.setLayoutManager(new GridLayoutManager(this, 3));
        ToolbarHelper.initToolbar(this, toolbar, "");
        Intent intent = getIntent();
        if (intent != null) {
            final ArrayList<AppInfo> selectedApps
                    = intent.getParcelableArrayListExtra("key_app_list");

            // An empty selection goes straight to the result screen with a count of 0. finish()
            // does not end this method, so the else branch below still sets the label to 0.
            if(selectedApps!=null && selectedApps.size()==0) {

                DepthSaveResultActivity.start(AppBatteryActivity.this, selectedApps.size());
                finish();
            }

            if (selectedApps.size() != 0) {
                countText.setText(selectedApps.size() + "");
                appCountText.setText(String.format(getString(R.string.select_count_app), selectedApps.size()));
                appList.setAdapter(new SelectedAppAdapter(selectedApps));
            } else {
                appCountText.setText(String.format(getString(R.string.select_count_app), 0));
            }
            forceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // killBackgroundProcesses is a blocking system call made once per package, so
                    // it runs off the UI thread. selectedApps is final so that both this thread
                    // and the posted runnable can read it.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            for (int i = 0; i < selectedApps.size(); i++) {
                                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                for (AppInfo appInfo : selectedApps) {
                                    am.killBackgroundProcesses(appInfo.packageName);
                                }
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DepthSaveResultActivity.start(AppBatteryActivity.this, selectedApps.size());
                                    finish();
                                }
                            });
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * Binds each AppInfo to an app_selected_item cell, showing its label and the icon looked up by
     * package name.
     */
    private class SelectedAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<AppInfo>apps;

        public SelectedAppAdapter(List<AppInfo>appList) {
            this.apps = appList;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(AppBatteryActivity.this).inflate(R.layout.app_selected_item, parent, false);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract. The
            // child views are found again on every bind rather than cached in the holder.
            return new RecyclerView.ViewHolder(v) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CheckBox cb = (CheckBox) holder.itemView.findViewById(R.id.ck_check_app);
            TextView tvName = (TextView) holder.itemView.findViewById(R.id.tv_app_name);
            ImageView imgIcon = (ImageView) holder.itemView.findViewById(R.id.iv_app_icon);
            AppInfo appInfo = apps.get(position);
            tvName.setText(appInfo.getLabel());
            imgIcon.setImageDrawable(PackageUtil.getAppIcon(AppBatteryActivity.this, appInfo.packageName));
        }
    }
}
