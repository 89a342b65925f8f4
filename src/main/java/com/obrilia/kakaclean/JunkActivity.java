/*
 * Scans the device for reclaimable storage and shows it as an expandable list of categories, each
 * item with a checkbox; the floating button hands the selected items to the clean screen. After
 * setting up views, onCreate builds the categories, attaches the adapter and starts ScanTask. The
 * task first asks the package manager for each installed package's cache size and waits on a
 * latch, then walks external storage matching directory path hashes against a cache path table,
 * then checks MediaStore entries against an ad path table. Results are added to the item lists
 * inside junkGroups, which the adapter reads on the UI thread while the background thread fills
 * them. publishProgress signals refreshes, progress and the end of scanning.
 */
package com.obrilia.kakaclean;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.kakaclean.model.AdPathInfo;
import com.obrilia.kakaclean.model.CachePathInfo;
import com.obrilia.kakaclean.model.JunkCategory;
import com.obrilia.kakaclean.model.JunkItem;
import com.obrilia.kakaclean.cache.CursorUtils;
import com.obrilia.kakaclean.font.FontLoader;
import com.obrilia.kakaclean.util.BoosterHash;
import com.obrilia.kakaclean.util.FileUtil;
import com.obrilia.kakaclean.util.CommonUtil;
import com.obrilia.kakaclean.util.PackageUtil;

import ir.rayanteam.behenesaz.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The view fields are assigned in onCreate only after the recent-clean check, so on that early
 * path they stay null.
 */
public class JunkActivity extends AppCompatActivity {

    /**
     * The intent carries no extras; everything shown comes from the scan started in onCreate.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, JunkActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk);

        // A clean within recentWindowMillis of the last one sends the user to the result screen
        // instead of scanning.
        if(System.currentTimeMillis() - CommonUtil.loadLong(ResultActivity.cleanUpTimeKey, this) <= ResultActivity.recentWindowMillis){
            startActivity(ResultActivity.createIntent(this, 0L, 3));
            finish();
            // Returning here skips all setup, so scanTask stays null, which is the case onDestroy
            // checks for.
            return;
        }

        viewContainer = findViewById(R.id.view_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.pb_scan_file_progress);
        currentFileView = findViewById(R.id.tv_scan_current_file);
        junkCountView = findViewById(R.id.tv_junk_count);
        // The loaded font is applied only to the running total view.
        junkCountView.setTypeface(FontLoader.loadFont(this));
        expandableListView = findViewById(R.id.expendable_list_view);
        appBarContainer = findViewById(R.id.ly_app_bar_junk_container);

        toolbar.setTitle("");
        ((TextView) (toolbar.findViewById(R.id.tv_activity_title_center))).setText("فایل های بیهوده");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both calls run in order: the back handling first, then an explicit finish.
                onBackPressed();
                finish();
            }
        });

        fabView = findViewById(R.id.fab);
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the time before leaving makes any onCreate within the recent window go
                // straight to ResultActivity instead of scanning.
                CommonUtil.saveLong(ResultActivity.cleanUpTimeKey, System.currentTimeMillis(), JunkActivity.this);
                // Selection comes from the scan, which marks found items selected, and from later
                // checkbox changes.
                List<JunkItem> selectedItems = JunkCategory.collectSelectedItems(junkGroups);
                startActivity(CleanJunkActivity.createIntent(JunkActivity.this, selectedItems));
                finish();
            }
        });

        // junkGroups must exist before the adapter and the scan, because both read it and the scan
        // adds its items into these categories' lists.
        junkGroups = JunkCategory.createCategories();
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                JunkCategory group = junkGroups.get(groupPosition);
                List<JunkItem> items = group.getItems();
                // Consuming the click on an empty group keeps it from expanding; returning false
                // for others lets the list expand or collapse it as usual.
                if (items.isEmpty()) return true;
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning false leaves child clicks to the default handling; selection is
                // changed only through each row's checkbox.
                return false;
            }
        });
        adapter = new ListAdapter(this);
        expandableListView.setAdapter(adapter);

        // From Lollipop on, content is laid out behind a transparent status bar so the animated
        // background shows there; onResume runs after this and replaces the colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // The scan runs in the background while the colour animation runs on the UI thread.
        scanTask = new ScanTask();
        scanTask.execute();
        startBackgroundAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a running task is cancelled; the scan loops and onProgressUpdate check isCancelled,
        // and AsyncTask skips onPostExecute for a cancelled task.
        if(scanTask != null && scanTask.getStatus().equals(AsyncTask.Status.RUNNING)) scanTask.cancel(true);
    }

    private RelativeLayout viewContainer;
    private RelativeLayout appBarContainer;
    private ImageView fabView;
    private ProgressBar progressBar;
    private TextView currentFileView;
    private TextView junkCountView;
    /**
     * Shared between the UI thread, which reads it in the adapter and listeners, and ScanTask's
     * background thread, which adds items to its lists.
     */
    private List<JunkCategory> junkGroups;
    private ExpandableListView expandableListView = null;
    private ListAdapter adapter;
    private ScanTask scanTask;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results are only passed on; the scan neither waits for nor reacts to the user's answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startBackgroundAnimation() {
        RelativeLayout viewContainer = findViewById(R.id.view_container);

        // ofInt drives setBackgroundColor through the "backgroundColor" property, and
        // ArgbEvaluator blends the channels so the three colours fade into each other over 4000 ms
        // once, since no repeat is set.
        ObjectAnimator animator = ObjectAnimator.ofInt(viewContainer,
                "backgroundColor",
                Color.parseColor("#00B2D0"), Color.parseColor("#d76f00"),
                Color.parseColor("#E23C21"));
        animator.setDuration(4000);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }


    /**
     * Holders keep a row's looked-up views in its tag, so a recycled row skips findViewById.
     */
    private class GroupHolder {
        ImageView icon;
        TextView title;
        CheckBox checkBox;
        TextView selectedSize;
    }

    private class ChildHolder {
        ImageView icon;
        TextView title;
        CheckBox checkBox;
        TextView size;
    }

    private class ListAdapter extends BaseExpandableListAdapter {

        private Context context;

        public ListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Sums the sizes of every selected item across all groups; for example selected items of
         * 2048 and 1024 bytes plus an unselected one of 4096 give 3072 bytes. notifyDataSetChanged
         * then redraws group rows so their ticks and per-group sizes follow. It touches views, so
         * it must run on the UI thread, as it does from the listeners, onProgressUpdate and
         * onPostExecute.
         */
        public void updateJunkCount() {
            long t = 0;
            for (JunkCategory junkCategory : junkGroups) {
                List<JunkItem> items = junkCategory.getItems();
                if (!items.isEmpty()) {
                    for (JunkItem item : items) {
                        if (item.isSelected()) t += item.getSize();
                    }
                }
            }
            junkCountView.setText(Formatter.formatFileSize(JunkActivity.this, t));
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return junkGroups.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildHolder holder;
            if(convertView == null){
                // With a null parent the row root's own layout params are ignored when inflating.
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_item, null);
                holder = new ChildHolder();
                holder.title = convertView.findViewById(R.id.junk_title);
                holder.size = convertView.findViewById(R.id.tv_junk_size);
                holder.icon = convertView.findViewById(R.id.img);
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            }else{
                holder = (ChildHolder)convertView.getTag();
            }
            // The item is looked up afresh on each bind, so a recycled row always shows the item
            // now at these positions.
            final JunkItem item = junkGroups.get(groupPosition).getItems().get(childPosition);
            holder.title.setText(item.getLabel());
            holder.size.setText(Formatter.formatFileSize(getApplicationContext(), item.getSize()));
            holder.icon.setImageDrawable(item.getIcon());
            // a recycled row still carries the listener of its previous item
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The item is found again by the positions captured at bind time, its state
                    // set, and the totals recomputed, which also redraws the group row's tick and
                    // size.
                    JunkItem child = junkGroups.get(groupPosition).getItems().get(childPosition);
                    child.setSelected(b);
                    adapter.updateJunkCount();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return junkGroups.get(groupPosition).getItems().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return junkGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return junkGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_group, parent, false);
                holder = new GroupHolder();
                holder.title = convertView.findViewById(R.id.txt);
                holder.selectedSize = convertView.findViewById(R.id.tv_selected_size);
                holder.icon = convertView.findViewById(R.id.img);
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            }else{
                holder = (GroupHolder)convertView.getTag();
            }
            // The tick shows whether the group has selected items, also on a row recycled from
            // another group. Ticking a group sets every item in it to the same state, then
            // recomputes the totals.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The tick follows the selected size, so a group whose selected items all weigh zero
            // bytes shows unticked.
            holder.checkBox.setChecked(getSelectedSize(groupPosition) > 0);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    List<JunkItem> items = junkGroups.get(groupPosition).getItems();
                    for (JunkItem item : items) {
                        item.setSelected(b);
                    }
                    adapter.updateJunkCount();
                }
            });
            JunkCategory junkCategory = junkGroups.get(groupPosition);
            holder.icon.setImageResource(junkCategory.getIconRes());
            holder.title.setText(junkCategory.getTitle());
            // Shows the sum of selected item sizes in this group, computed by getSelectedSize.
            holder.selectedSize.setText(Formatter.formatFileSize(JunkActivity.this, getSelectedSize(groupPosition)));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }
    }


    /**
     * Runs on the scan's background thread. When the reported SDK level is M or above it requests
     * only the missing permissions: with storage read granted and package size not granted, the
     * array becomes just GET_PACKAGE_SIZE; with both missing, both are requested. The request does
     * not block, so the scan continues at once whatever the user answers.
     */
    private void checkStoragePermissions(PackageManager pm) {
        if (CommonUtil.sdkVersion() >= Build.VERSION_CODES.M) {
            boolean readExternalStoragePermission = pm.checkPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    getPackageName()
            ) == PackageManager.PERMISSION_GRANTED;
            boolean packageSizePermission = pm.checkPermission(Manifest.permission.GET_PACKAGE_SIZE,
                    getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (!readExternalStoragePermission || !packageSizePermission) {
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.GET_PACKAGE_SIZE};
                if (readExternalStoragePermission && !packageSizePermission) {
                    permissions = new String[]{Manifest.permission.GET_PACKAGE_SIZE};
                } else if (!readExternalStoragePermission && packageSizePermission) {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
    }

    private class ScanTask extends AsyncTask<Void, Long, Void> {

        /**
         * Matches on the package name. When nothing matches, it returns
         * a new item that is not in the list.
         */
        private JunkItem findItem(List<JunkItem> items, String pkgName) {
            for (JunkItem item : items) {
                if (pkgName.equals(item.getPackageName())) return item;
            }
            return new JunkItem();
        }

        /**
         * Recursively visits subdirectories of parent; plain files are ignored. For each directory
         * the path below sdcard is lowercased and split, and its segment hashes are combined into
         * a key compared with every cache path. For example, /storage/emulated/0/Foo/Cache with
         * that sdcard root gives "foo/cache" and segments ["foo", "cache"]. Directories with more
         * than five segments are skipped and not descended into, so the walk stops at that depth.
         */
        private void scanDirectory(File parent, String sdcard,
                                   List<CachePathInfo> caches, final List<JunkItem> junkItems) {
            if (isCancelled()) return;
            if (parent == null) return;
            File[] files = parent.listFiles();
            if (files == null || files.length <= 0) return;
            for (File f : files) {
                if (f.isDirectory()) {
                    showCurrentFile(f.getName());
                    String absPath = f.getAbsolutePath();
                    // The substring holds because every path reached here lies under sdcard, the
                    // root the walk started from.
                    String remainPath = absPath.substring((sdcard + "/").length()).toLowerCase();
                    String[] splitArr = remainPath.split("/");
                    if (splitArr.length > 5) continue;
                    String k = BoosterHash.combineHashes(splitArr);
                    /* caches */
                    for (CachePathInfo cache : caches) {
                        if (!k.equals(cache.path)) continue;
                        // The first match for a package creates a top-level item with the folder's
                        // full size; later matches for the same package are added as children, and
                        // their size is added to that item.
                        JunkItem junkItem = findItem(junkItems, cache.pkgName);
                        // Zero size with no package name marks the fresh item from findItem.
                        if(junkItem.getSize() == 0 && junkItem.getPackageName() == null) {
                            junkItem.setIcon(PackageUtil.getAppIcon(JunkActivity.this, cache.pkgName));
                            junkItem.setLabel(PackageUtil.getAppLabel(JunkActivity.this, cache.pkgName));
                            junkItem.setPath(f.getAbsolutePath());
                            junkItem.setSelected(true);
                            junkItem.setPackageName(cache.pkgName);
                            junkItem.setSize(FileUtil.sizeOf(f));
                            junkItem.setDescription(Formatter.formatFileSize(JunkActivity.this, junkItem.getSize()).trim());
                            junkItems.add(junkItem);
                        }else{
                            JunkItem child = new JunkItem();
                            child.setSize(FileUtil.sizeOf(f));
                            child.setPath(f.getAbsolutePath());
                            junkItem.setSize(junkItem.getSize() + child.getSize());
                            junkItem.getChildren().add(child);
                        }
                        // An empty publish makes onProgressUpdate recompute totals and expand the
                        // groups on the UI thread.
                        publishProgress();
                    }
                    // The walk goes into every subdirectory, whether or not it matched a cache
                    // path.
                    scanDirectory(f, sdcard, caches, junkItems);
                }
            }
        }

        /**
         * Unlike scanDirectory, the relative path is not lowercased here. Each ad entry is
         * compared first with the plain relative path and then with the combined hash, and the
         * first entry matching either wins. The match gets the real path, folder size and title
         * written into that same shared AdPathInfo object, so a later file matching the same entry
         * overwrites them.
         */
        private AdPathInfo matchFile(List<AdPathInfo> adPaths, File f) {
            String absPath = f.getAbsolutePath();
            String remainPath = absPath.substring((Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/").length());
            String[] split = remainPath.split("/");
            if (null != split && split.length > 5) {
                return null;
            }
            String hash = BoosterHash.combineHashes(split);
            AdPathInfo plain = null;
            for (AdPathInfo pathInfo : adPaths) {
                if (pathInfo.path.equals(remainPath)) {
                    plain = pathInfo;
                    break;
                }
                if (pathInfo.path.equals(hash)) {
                    plain = pathInfo;
                    break;
                }
            }
            if (plain != null) {
                plain.realPath = f.getAbsolutePath();
                plain.size = FileUtil.sizeOf(f);
                plain.loadTitle(JunkActivity.this);
            }
            return plain;
        }


        /**
         * Queries the MediaStore files table for rows whose mime type is null and, among them,
         * checks only directories against the ad table. Each match becomes a new selected item
         * with package name "ad" added to the AD category. The loop stops early on cancellation,
         * and any exception is printed and swallowed so that the finally block still runs.
         */
        private void scanAdFiles(List<AdPathInfo> adPaths) {
            List<JunkItem> adItems = JunkCategory.findByType(junkGroups, JunkCategory.CategoryType.AD).getItems();
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{MediaStore.Files.FileColumns.DATA},
                        "mime_type is null ",
                        new String[]{},
                        null);
                assert (cursor != null);
                while (cursor.moveToNext() && !isCancelled()) {
                    File f = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                    showCurrentFile(f.getName());
                    if (f.isDirectory()) {
                        AdPathInfo matchPath = matchFile(adPaths, f);
                        if (null == matchPath) continue;
                        Log.d("TAG-junk-ad", matchPath.toString());
                        JunkItem junkItem = new JunkItem();
                        junkItem.setLabel(matchPath.title);
                        junkItem.setSelected(true);
                        junkItem.setPackageName("ad");
                        junkItem.setPath(matchPath.realPath);
                        junkItem.setSize(FileUtil.sizeOf(new File(matchPath.realPath)));
                        junkItem.setDescription(Formatter.formatFileSize(JunkActivity.this, junkItem.getSize()));
                        junkItem.setIcon(getResources().getDrawable(R.mipmap.ad_junk));
                        adItems.add(junkItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 10001 tells onProgressUpdate that scanning has finished, also after an error
                publishProgress(10001L);
                CursorUtils.closeQuietly(cursor);
            }
        }

        /**
         * Asks the package manager for each installed package's stats and collects packages with a
         * positive cache size under one root item. A latch sized to the package count lets the
         * background thread wait until callbacks have counted down; with no packages it starts at
         * zero and await returns at once. The root then replaces everything in the CACHE category,
         * and only after that does scanExternalStorage add sdcard cache items to the same list, so
         * this order keeps the sdcard results.
         */
        private void scanSystemCache(List<CachePathInfo> caches, List<AdPathInfo> adPaths,
                final List<PackageInfo> packages, PackageManager pm) {
            try {
                final JunkItem systemCacheRoot = new JunkItem();
                systemCacheRoot.setIcon(getResources().getDrawable(R.mipmap.system_cache_icon));
                systemCacheRoot.setLabel("System Cache");
                // hidden API, reached through reflection
                Method sysGetPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo",
                        String.class, IPackageStatsObserver.class);
                final int pCount = packages.size();
                final CountDownLatch latch = new CountDownLatch(pCount);
                for (int i = 0; i < pCount; i++) {
                    sysGetPackageSizeInfoMethod.invoke(pm, packages.get(i).packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) {
                            // Callbacks can arrive on other threads, and the lock on packages
                            // serializes their updates to systemCacheRoot and its sub-items.
                            synchronized (packages) {
                                if (isCancelled()) return;
                                if (succeeded && pStats.cacheSize > 0) {
                                    showCurrentFile(pStats.packageName);
                                    final JunkItem junkItem = new JunkItem();
                                    junkItem.setLabel(PackageUtil.getAppLabel(JunkActivity.this, pStats.packageName));
                                    junkItem.setSize(pStats.cacheSize);
                                    junkItem.setPackageName(pStats.packageName);
                                    junkItem.setSelected(true);
                                    junkItem.setPath("/data/data/" + pStats.packageName + "/cache/*");
                                    systemCacheRoot.setSize(junkItem.getSize() + systemCacheRoot.getSize());
                                    systemCacheRoot.setSelected(true);
                                    systemCacheRoot.setPackageName("system");
                                    systemCacheRoot.getSubItems().add(junkItem);
                                    // The share still outstanding is read before this callback
                                    // counts down; with 200 packages and a count of 50 it is 25,
                                    // and onProgressUpdate turns that into a bar at 75.
                                    float pending = (float) latch.getCount() / pCount;
                                    pending *= 100;
                                    // The second value is the running system cache size, shown in
                                    // the total view during this phase.
                                    publishProgress((long) pending, systemCacheRoot.getSize());
                                    publishProgress();
                                }
                            }
                            synchronized (latch) {
                                latch.countDown();
                            }
                        }

                    });
                }
                latch.await();
                systemCacheRoot.setDescription(Formatter.formatFileSize(JunkActivity.this, systemCacheRoot.getSize()));
                JunkCategory systemCacheCategory = JunkCategory.findByType(junkGroups, JunkCategory.CategoryType.CACHE);
                assert (null != systemCacheCategory);
                // Root fields such as selection and package name are set only if some package
                // reported cache, so with none the root keeps the defaults set by the JunkItem
                // constructor.
                systemCacheCategory.getItems().clear();
                systemCacheCategory.getItems().add(systemCacheRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // the sdcard caches are scanned also when the hidden size method fails
            scanExternalStorage(caches);
        }

        /**
         * Starts the recursive walk at the external storage root, adding matched items to the
         * CACHE category's list after the system cache root.
         */
        private void scanExternalStorage(List<CachePathInfo> caches) {
            File sdCard = Environment.getExternalStorageDirectory();
            JunkCategory junkCategory = JunkCategory.findByType(junkGroups, JunkCategory.CategoryType.CACHE);
            assert (null != junkCategory);
            List<JunkItem> junkItems = junkCategory.getItems();
            scanDirectory(sdCard, sdCard.getAbsolutePath(), caches, junkItems);
        }

        /**
         * Maps each installed package name's hash to the name; if two names hash alike, the later
         * package in the list keeps the key.
         */
        private HashMap<Long, String> buildPackageMap(List<PackageInfo> packages) {
            HashMap<Long, String> hashMap = new HashMap<>();
            for (PackageInfo pInfo : packages) {
                hashMap.put(BoosterHash.hashToLong(pInfo.packageName), pInfo.packageName);
            }
            return hashMap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<PackageInfo> packages = PackageUtil.getInstalledPackages(JunkActivity.this);
            HashMap<Long, String> packageMap = buildPackageMap(packages);
            PackageManager pm = getPackageManager();
            ArrayList<CachePathInfo> caches = CachePathInfo.loadCachePaths(JunkActivity.this, packageMap);
            ArrayList<AdPathInfo> adPaths = AdPathInfo.loadAdPaths(JunkActivity.this);
            checkStoragePermissions(pm);
            scanSystemCache(caches, adPaths, packages, pm);
            scanAdFiles(adPaths);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            fabView.setVisibility(View.VISIBLE);
            fabView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_fly_up_into));
            currentFileView.setVisibility(View.INVISIBLE);
            adapter.updateJunkCount();
            for (int groupPosition = 0; groupPosition < adapter.getGroupCount(); groupPosition++) {
                expandableListView.expandGroup(groupPosition);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (isCancelled()) return;
            if (values.length == 0) {
                adapter.updateJunkCount();
                for (int groupPosition = 0; groupPosition < adapter.getGroupCount(); groupPosition++) {
                    expandableListView.expandGroup(groupPosition);
                }
                return;
            }
            long progress = values[0];
            if (progress == 10001) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            // The bar shows the done share; for example 25 outstanding sets it to 75, and at 100
            // it is hidden.
            progressBar.setProgress((int) (100 - progress));
            junkCountView.setText(Formatter.formatFileSize(getApplicationContext(), values[1]));
            if(progressBar.getProgress() == 100) progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * The same sum as updateJunkCount, limited to one group; an empty group gives 0.
     */
    private long getSelectedSize(int groupPosition) {
        List<JunkItem> items = junkGroups.get(groupPosition).getItems();
        if (items.isEmpty()) return 0;
        long t = 0;
        for (JunkItem item : items) {
            if (item.isSelected()) t += item.getSize();
        }
        return t;
    }

    /**
     * Called from the background thread and from package stats callbacks, so the text change is
     * posted to the handler to run on the UI thread.
     */
    private void showCurrentFile(final String fileName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentFileView.setText(fileName);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // onResume runs after onCreate and on every return, so this translucent dark colour
            // replaces the transparent one set in onCreate.
            getWindow().setStatusBarColor(Color.parseColor("#40000000"));
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main looper; it is used only through post, and handleMessage adds nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
