/*
 * Lists running apps in an expandable list and totals their memory. It then either frees that
 * memory behind a rocket animation (type 1) or passes the scanned count on to CoolingActivity
 * (type 2). onCreate reads the type from the "boost_type_key" extra set by createIntent and starts
 * ScanProcessTask. That task's background pass fills the adapter's ScanGroup, and its
 * onPostExecute reveals the boost button. A button press, or an automatic start when cooling is
 * not due, runs KillProcessTask, which kills the checked packages and chooses the next screen.
 * Timestamps saved through CommonUtil under ResultActivity.boosterUpTimeKey and
 * CpuCoolResultActivity.TAG decide whether a repeat visit within ResultActivity.recentWindowMillis
 * skips the work and goes to a result screen.
 */
package com.obrilia.kakaclean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.kakaclean.adapter.ProcessListAdapter;
import com.obrilia.kakaclean.animation.RocketAnimator;
import com.obrilia.kakaclean.model.OptimizerConfig;
import com.obrilia.kakaclean.model.ScanGroup;
import com.obrilia.kakaclean.model.ScanItem;
import com.obrilia.kakaclean.model.ServiceProcess;
import com.obrilia.kakaclean.util.CpuScanOverlay;
import com.obrilia.kakaclean.util.CpuUtil;
import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.util.PackageUtil;
import com.obrilia.kakaclean.util.ProcessLister;
import com.obrilia.kakaclean.util.ToolbarHelper;

import ir.rayanteam.behenesaz.R;

import java.util.ArrayList;
import java.util.List;

public class BoosterActivity extends AppCompatActivity {


    /**
     * 1 selects memory boosting and 2 selects CPU cooling. The extra defaults to 0 when absent,
     * and onCreate styles 0 like cooling.
     */
    private int boostType;
    private ExpandableListView processList;
    private ProcessListAdapter adapter;
    private ImageView boostButton;
    private ViewGroup animContainer;
    private RocketAnimator animator;
    private TextView sizeText;
    private ProgressBar progressBar;
    private TextView currentFileText;
    private ViewGroup baseContainer;
    /**
     * Main-thread handler used for the delayed overlay hide and the delayed start of the result
     * screen.
     */
    private Handler handler = new Handler();
    private ImageView shadowImage;
    private ImageView rocketImage;
    private ImageView cloudImage;
    /**
     * Number of scanned items. It is set when the scan finishes and again by killProcesses, and it
     * is what CoolingActivity receives.
     */
    private int processCount;

    /**
     * getTotalPss reports kilobytes, so multiplying by 1024 gives bytes: a PSS of 2048 KB yields
     * 2,097,152. Any exception from the query is printed, and the process then counts as 0 bytes.
     */
    private long getProcessMemory(ActivityManager activityManager, int pid) {
        long memory ;
        try {
            memory = activityManager.getProcessMemoryInfo(new int[]{pid} )[0].getTotalPss() * 1024 ;
        } catch (Exception e ) {
            e.printStackTrace();
            memory = 0;
        }
        return memory ;
    }

    /**
     * Builds the launch intent. The type should be 1 or 2 to select one of the two behaviours
     * handled in onCreate and in the button listener.
     */
    public static Intent createIntent(Context context,int type){
        Intent intent=new Intent(context,BoosterActivity.class);
        intent.putExtra("boost_type_key",type);
        return intent;
    }


    /**
     * Kills the checked packages off the UI thread and hands the summed byte count of those items
     * to onKillFinished, which runs on the UI thread.
     */
    private class KillProcessTask extends AsyncTask<Integer,String,Long>{
        @Override
        protected Long doInBackground(Integer... params) {

            return killProcesses(params);

        }

        @Override
        protected void onPostExecute(Long aLong) {
            onKillFinished(aLong);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgress(values);
        }

        /**
         * Walks every scanned item but only kills those still checked, adding each one's recorded
         * size to the total. For example, checked items of 10 MB and 5 MB give 15 MB. With no
         * group the result is 0. The sizes come from the scan, not from a fresh measurement.
         */
        protected Long killProcesses(Integer... params) {
            long released;
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ScanGroup group = adapter.getScanGroup();
            released = 0;
            if (group != null) {
                // processCount takes the full item count, checked or not, and onKillFinished
                // passes this value to CoolingActivity.
                processCount = group.items.size();
                for (final ScanItem item : group.items) {
                    if (item.checked) {
                        activityManager.killBackgroundProcesses(item.name);
                        released += item.size;
                        // Each killed package name is published and reaches showProgress on the UI
                        // thread.
                        publishProgress(item.name);
                    }
                }
            }
            return released;
        }

        /**
         * For type 1, the animation is stopped and the result screen opens 1 s later, so the
         * rocket has time to finish. For other types, the next screen depends on isCoolingDue.
         */
        protected void onKillFinished(final Long result) {
            super.onPostExecute(result);
            // Type 1 waits 1 s after stopping the rocket, then hides the animation layer and opens
            // ResultActivity in mode 1 with the freed byte count.
            if(boostType==1){
                animator.stop();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animContainer.setVisibility(View.GONE);
                        startActivity(ResultActivity.createIntent(BoosterActivity.this,result, 1));
                        finish();
                    }
                }, 1000);

            }else {
                // When isCoolingDue is false, the cool result opens with 0 and the scan
                // overlay is hidden after 1 s. Otherwise CoolingActivity opens with the scanned
                // process count.
                if(!isCoolingDue()){
                    CpuCoolResultActivity.start(BoosterActivity.this,0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CpuScanOverlay.getInstance(BoosterActivity.this).hide();
                        }
                    }, 1000);
                }else {
                    CoolingActivity.start(BoosterActivity.this,processCount);
                }

                // finish() runs right after either screen is started. The delayed overlay hide
                // still fires through the handler 1 s later.
                finish();
            }
        }

        /**
         * Only forwards to the base method, so the killed names published above change nothing on
         * screen.
         */
        protected void showProgress(String... values){
            super.onProgressUpdate(values);
        }
    }

    /**
     * Builds the list of running apps on a background thread and reports progress as a percent,
     * the current label and a running byte total. It then shows the results on the UI thread.
     */
    private class ScanProcessTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... params) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = getPackageManager();
            // Running processes are listed differently depending on the API level
            List<?> runningApps;
            // API 24 and up use ProcessLister's service listing, API 21 to 23 use its shell
            // listing, and older releases use getRunningAppProcesses. The loop below accepts
            // either ServiceProcess or RunningAppProcessInfo elements.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                runningApps = ProcessLister.getRunningServiceProcesses(activityManager);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                runningApps = ProcessLister.getShellProcesses();
            } else {
                runningApps = activityManager.getRunningAppProcesses();
            }
            // The config is loaded on every scan, so its exclusion and critical lists are current
            // before filtering starts.
            OptimizerConfig config = OptimizerConfig.getInstance();
            config.loadConfig(BoosterActivity.this);
            ScanGroup group = adapter.getScanGroup();
            int allSize = 0;
            // Launcher packages are collected once per scan, and isWhitelisted uses them to keep
            // home-screen apps out of the list.
            final ArrayList<String> lchPackages = PackageUtil.getLauncherPackages(BoosterActivity.this);
            int count = runningApps.size();
            String processName;
            for (int i = 0; i < count; i++) {
                try {
                    int pid;
                    String packageName;
                    final Object process = runningApps.get(i);
                    if (process instanceof ServiceProcess) {
                        final ServiceProcess service = (ServiceProcess) process;
                        pid = service.pid;
                        processName = service.processName;
                        packageName = service.getProcessName();
                    } else {
                        final ActivityManager.RunningAppProcessInfo runningAppProcess = (ActivityManager.RunningAppProcessInfo) process;
                        pid = runningAppProcess.pid;
                        processName = runningAppProcess.processName;
                        // Only the first entry of pkgList names the process; any other packages
                        // sharing the process are not examined.
                        packageName = runningAppProcess.pkgList[0];
                    }
                    // The system server and the phone process are never listed.
                    if (processName.equals("system") || processName.equals("com.android.phone")) {
                        continue;
                    }
                    if (isExcluded(config, packageName)){
                        continue;
                    }

                    ScanItem item = new ScanItem();

                        // getPackageInfo throws for an unknown package name. The outer catch then
                        // skips this process without publishing progress for it.
                        final PackageInfo pinfo = pm.getPackageInfo(packageName,
                                PackageManager.GET_META_DATA);

                        if (isWhitelisted(pm, config, pinfo, lchPackages)) {
                            continue;
                        }
                        // Several processes of one package collapse into one item. A new package
                        // gets its icon, label, PSS and CPU time, while a repeat only adds its PSS
                        // to the existing item's size. For example, a 30 MB main process and a 10
                        // MB service process give one 40 MB item.
                        ScanItem existedApp = findAppInfo(group.items, pinfo);
                        if (existedApp == null) {
                            if (pinfo != null) {
                                item.name = pinfo.packageName;
                                item.icon = pinfo.applicationInfo.loadIcon(pm);
                                item.label = pinfo.applicationInfo.loadLabel(pm).toString();
                                item.size = getProcessMemory(activityManager, pid);
                                item.cpuTime = CpuUtil.getProcessCpuTime(pid);
                                group.items.add(item);
                                if(item.checked){
                                    group.checkedCount++;
                                }
                            }else {
                                Log.d("test","processName:"+processName);
                            }

                        } else {
                            item.size = getProcessMemory(activityManager, pid);
                            existedApp.size += item.size;
                        }
                        // For a repeat package, item is a throwaway holding only this process's
                        // size, so allSize grows by exactly the newly counted memory.
                        allSize += item.size;

                    // The values are the percent, the label and the running total, all as strings;
                    // at i = 5 of 20 the percent is 25.0. The percent is taken before the current
                    // item is counted, so the bar stays below 100 until the final "finish"
                    // message.
                    publishProgress("" + ((float) i / count) * 100, item.label,""+allSize);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A single-value publish is how showScanProgress recognises the end of the scan.
            publishProgress("finish");
            return null;
        }

        /**
         * Linear search by package name. It returns null when this package has not been added yet.
         */
        private ScanItem findAppInfo(ArrayList<ScanItem> items, PackageInfo pinfo) {
            for (ScanItem item : items) {
                if (item.name.equals(pinfo.packageName)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * A package is kept off the list if it is a launcher package, or if it has a shared user
         * id that appears in config.criticalUids.
         */
        private boolean isWhitelisted(PackageManager pm, OptimizerConfig config, PackageInfo pinfo, ArrayList<String> lchPackages) {
            if (TextUtils.isEmpty(pinfo.sharedUserId)) {
                if (isInList(pm, pinfo, lchPackages)) {
                    return true;
                }
            } else if (config.criticalUids.contains(pinfo.sharedUserId) || isInList(pm, pinfo, lchPackages)) {
                return true;
            }
            return false;
        }

        /**
         * Matches by package name only; a null launcher list matches nothing.
         */
        private boolean isInList(PackageManager pm, PackageInfo pinfo, ArrayList<String> lchPackages) {
            if (lchPackages != null) {

                if (lchPackages.contains(pinfo.packageName)) {

                    return true;
                }
            }
            return false;
        }

        /**
         * Skips empty names, this app's own package, and any package in the config's groups,
         * music, nc1, nc2 or critical lists.
         */
        private boolean isExcluded(OptimizerConfig config, String packageName) {
            return TextUtils.isEmpty(packageName)
                    || getPackageName().equals(packageName)
                    || config.groups.contains(packageName)
                    || config.musicPackages.contains(packageName)
                    || config.nc1Packages.contains(packageName)
                    || config.nc2Packages.contains(packageName)
                    || config.criticalPackages.contains(packageName);
        }

        @Override
        protected void onPostExecute(String s) {
            onScanFinished(s);
        }

        protected void onScanFinished(String s) {
            super.onPostExecute(s);
            // For cooling, the cold background is shown and the overlay is hidden after 1 s, but
            // only when isCoolingDue is true.
            if(boostType==2&&isCoolingDue()){
                baseContainer.setBackgroundColor(getResources().getColor(R.color.cpu_cold_color));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CpuScanOverlay.getInstance(BoosterActivity.this).hide();
                    }
                }, 1000);
            }
            // Shows the sum of every scanned item's size, regardless of selection, and calls
            // adapter.setAllChecked(false).
            updateBoostedSize();
            // the cold button hands the scanned count on before any kill has set it
            processCount = adapter.getScanGroup().items.size();
            adapter.notifyDataSetChanged();
            // Group 0 is expanded so the scanned items are visible without a tap.
            processList.expandGroup(0);
            boostButton.setVisibility(View.VISIBLE);
            Animation anim= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.btn_fly_up_into);
            boostButton.startAnimation(anim);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showScanProgress(values);
        }
        /**
         * A one-value message is the "finish" marker and hides the progress views. Otherwise
         * values[0] is a float percent truncated to an int, values[1] is the label shown as the
         * current item, and values[2] is the byte total formatted for display.
         */
        protected void showScanProgress(String... values){
            super.onProgressUpdate(values);
            if(values.length==1){
                currentFileText.setVisibility(View.INVISIBLE);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.INVISIBLE);
            }else{
                String progressString=values[0];
                progressBar.setProgress((int) Float.parseFloat(progressString));
                String path=values[1];
                Long size= Long.parseLong(values[2]);
                sizeText.setText(Formatter.formatFileSize(getApplicationContext(),size));
                currentFileText.setText(path);
            }
        }
    }

    // True when the last cooling is older than the result interval
    private boolean isCoolingDue(){
        // Compares the milliseconds since the last saved cooling time with the window. For
        // example, a cooling saved 10 minutes ago is due only if the window is shorter than 600000
        // ms.
        return System.currentTimeMillis() - CommonUtil.loadLong(CpuCoolResultActivity.TAG,BoosterActivity.this) > ResultActivity.recentWindowMillis;
    }


    private void startBoost(int s){
        new KillProcessTask().execute(s);
    }

    /**
     * Sums every scanned item's size, checked or not, shows it in sizeText, then calls
     * adapter.setAllChecked(false).
     */
    public void updateBoostedSize() {
        ScanGroup group = adapter.getScanGroup();
        long released = 0;
        if (group != null && group.items.size() > 0) {
            for (final ScanItem item : group.items) {
                released += item.size;
            }
        }
        String size=Formatter.formatFileSize(BoosterActivity.this, released);
        sizeText.setText(size);
        adapter.setAllChecked(false);
    }

    /**
     * Shows the animation layer, builds a RocketAnimator over the button, rocket and cloud images,
     * and then starts the kill task. onKillFinished stops this animator for type 1, so it must be
     * created before the task runs.
     */
    public void startBoostAnimation() {
        animContainer.setVisibility(View.VISIBLE);
        animator=new RocketAnimator(this, animContainer,boostButton,rocketImage,cloudImage);
        startBoost(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster);

        // Read before any views are styled, because the title, button image and shadow all depend
        // on it.
        boostType=getIntent().getIntExtra("boost_type_key",0);
        baseContainer= findViewById(R.id.base_container);
        shadowImage= findViewById(R.id.iv_bg_shadow);
        sizeText= findViewById(R.id.tv_app_boosted_size);
        progressBar= findViewById(R.id.pb_scan_file_progress);
        currentFileText= findViewById(R.id.tv_scan_current_file);
        animContainer= findViewById(R.id.layout_anim_boost);
        boostButton= findViewById(R.id.iv_btn_rock_booster);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(boostType==1){
                    // The timestamp is saved before boosting, so reopening within
                    // ResultActivity.recentWindowMillis goes straight to the result screen.
                    CommonUtil.saveLong(ResultActivity.boosterUpTimeKey, System.currentTimeMillis(),BoosterActivity.this);
                    startBoostAnimation();
                }else if(boostType==2){
                    CommonUtil.saveLong(CpuCoolResultActivity.TAG, System.currentTimeMillis(),BoosterActivity.this);
                    CoolingActivity.start(BoosterActivity.this,processCount);
                    BoosterActivity.this.finish();
                }
                // The button is hidden after any press, whatever the type, so a second press
                // cannot start another boost or cooling.
                boostButton.setVisibility(View.INVISIBLE);

            }
        });
        rocketImage= findViewById(R.id.iv_anim_rocket);
        cloudImage= findViewById(R.id.iv_anim_cloud);
        Toolbar toolbar = findViewById(R.id.toolbar);
        processList = findViewById(R.id.lv_booster_list);
        // The adapter owns the ScanGroup that both tasks and updateBoostedSize read, so it must
        // exist before ScanProcessTask starts below.
        adapter = new ProcessListAdapter(this);

        processList.setAdapter(adapter);

        toolbar.setTitle("");
        baseContainer.setBackgroundColor(getResources().getColor(R.color.app_main_color));
        // Type 1 gets the memory title. Every other value, including the default 0, gets the
        // cooling title, the cold button image and the snow shadow.
        if (boostType == 1) {
            ToolbarHelper.initToolbar(this, toolbar,"شتاب حافظه");
        }else{
            ToolbarHelper.initToolbar(this, toolbar,"خنک شدن پردازنده");
            boostButton.setImageResource(R.mipmap.btn_cold);
            shadowImage.setImageResource(R.mipmap.snow_shadow);

        }
        // On Lollipop and later the layout extends under a transparent status bar.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The scan always starts, even when the check below immediately redirects to a result
        // screen.
        new ScanProcessTask().execute();

        if(boostType==1){
            // If a boost happened within ResultActivity.recentWindowMillis, mode 3 of the result screen is
            // shown with 0 bytes instead of a new boost.
            if (System.currentTimeMillis() - CommonUtil.loadLong(ResultActivity.boosterUpTimeKey, BoosterActivity.this) <= ResultActivity.recentWindowMillis) {
                startActivity(ResultActivity.createIntent(BoosterActivity.this, 0, 3));
                finish();
            }
        }else if(boostType==2){
            // The overlay shown here is hidden by onScanFinished when cooling is due, or by
            // onKillFinished's delayed hide when it is not.
            CpuScanOverlay.getInstance(BoosterActivity.this).show();
            // When isCoolingDue is false, the kill task is queued right away, so the user does
            // not have to press the button.
            if(!isCoolingDue()){startBoost(0);}
        }

    }

    /**
     * onResume runs after onCreate, so on Lollipop and later this translucent dark colour replaces
     * the transparent one set there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#40000000"));
        }
    }
}
