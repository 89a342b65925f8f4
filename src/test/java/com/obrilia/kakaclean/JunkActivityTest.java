/*
 * Tests the junk scan and clean flow. JunkActivity scans package caches, app-data folders on
 * external storage, and ad folders reported by a media provider. CleanJunkActivity then deletes
 * the ticked items and opens ResultActivity. Before each scan the test builds the phone: packages
 * with a cache size, folders holding one junk.bin of a known size, and folder paths in the static
 * list the provider returns. Expected totals follow from those byte counts; further tests cover
 * the rules database, refused package sizes, the category list and the recent-clean shortcut.
 */
package com.obrilia.kakaclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrilia.kakaclean.model.JunkCategory;
import com.obrilia.kakaclean.model.JunkItem;
import com.obrilia.kakaclean.util.CommonUtil;

import ir.rayanteam.behenesaz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JunkActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File sdcard = Environment.getExternalStorageDirectory();
    /** MediaStore's files table: the folders the phone knows of. */
    private static final List<String> mediaFolders = new ArrayList<String>();

    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri or selection, returns all listed folders in one _data
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String folder : mediaFolders) cursor.addRow(new Object[]{folder});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phone() {
        mediaFolders.clear();
        // Registers the provider under the media authority, the one MediaStore uris use.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private File folderWithFile(String path, int bytes) throws Exception {
        File folder = new File(sdcard, path);
        folder.mkdirs();
        // Each folder gets one file of the given size, so the folder's size equals that byte
        // count.
        FileOutputStream out = new FileOutputStream(new File(folder, "junk.bin"));
        out.write(new byte[bytes]);
        out.close();
        return folder;
    }

    private void installWithCache(String packageName, String label, long cacheSize) {
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheSize;
        // addPackage pairs the package with its PackageStats, whose cacheSize the package-size
        // query then reports.
        shadowOf(context.getPackageManager()).addPackage(Host.app(packageName, label), stats);
    }

    private JunkActivity scan() throws Exception {
        final JunkActivity activity = Robolectric.buildActivity(JunkActivity.class).setup().get();
        // The floating action button is the tests' sign that the scan has finished.
        Host.idleUntil(() -> activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static List<JunkItem> items(JunkActivity activity, int group) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expendable_list_view)).getExpandableListAdapter();
        List<JunkItem> items = new ArrayList<JunkItem>();
        // Rows are the adapter's child objects of the given group, in order.
        for (int i = 0; i < adapter.getChildrenCount(group); i++) items.add((JunkItem) adapter.getChild(group, i));
        return items;
    }

    private static String total(JunkActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_junk_count)).getText().toString();
    }

    @Test
    public void scanFindsJunkAndCleanRemovesTheTickedFolders() throws Exception {
        // The fa qualifier selects the Persian strings, against which the ad label below is
        // checked.
        RuntimeEnvironment.setQualifiers("fa");
        installWithCache("com.whatsapp", "WhatsApp", 4096);
        File appCache = folderWithFile("Android/data/com.whatsapp/cache", 1000);
        File adFolder = folderWithFile("ads", 300);
        // Only the provider lists this folder, which is how the ad group finds it.
        mediaFolders.add(adFolder.getAbsolutePath());

        JunkActivity activity = scan();
        // group 0 is the cache group: the system caches under one item, then the app's folder
        List<JunkItem> caches = items(activity, 0);
        assertEquals(2, caches.size());
        assertEquals("System Cache", caches.get(0).getLabel());
        // The system cache item carries the 4096 bytes from the package stats.
        assertEquals(4096, caches.get(0).getSize());
        assertEquals("WhatsApp", caches.get(1).getLabel());
        assertEquals(appCache.getAbsolutePath(), caches.get(1).getPath());
        assertEquals(1000, caches.get(1).getSize());
        List<JunkItem> ads = items(activity, 1);
        assertEquals(1, ads.size());
        assertEquals("فایل های تبلیغاتی", ads.get(0).getLabel());
        assertEquals(300, ads.get(0).getSize());
        // Everything starts ticked: 4096 + 1000 + 300 = 5396 bytes.
        assertEquals(Formatter.formatFileSize(context, 5396), total(activity));

        // untick the ad folder through its row; the group's tick follows, also on a reused row
        ExpandableListView list = activity.findViewById(R.id.expendable_list_view);
        View adGroup = list.getExpandableListAdapter().getGroupView(1, true, null, list);
        assertTrue(((CheckBox) adGroup.findViewById(R.id.checkbox)).isChecked());
        View adRow = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        ((CheckBox) adRow.findViewById(R.id.checkbox)).performClick();
        // Unticking the 300-byte ad folder drops the total to 5396 - 300 = 5096.
        assertEquals(Formatter.formatFileSize(context, 5096), total(activity));
        // Passing the old group view for reuse checks that a recycled row still shows the group's
        // new unticked state.
        adGroup = list.getExpandableListAdapter().getGroupView(1, true, adGroup, list);
        assertFalse(((CheckBox) adGroup.findViewById(R.id.checkbox)).isChecked());

        activity.findViewById(R.id.fab).performClick();
        Intent clean = shadowOf(activity).getNextStartedActivity();
        // the phone may parcel the same items more than once
        Host.parcelled(clean);
        // The intent launched is the second parcelled copy, so writing the items once must leave
        // them fit to be written again.
        final CleanJunkActivity cleaner = Robolectric.buildActivity(CleanJunkActivity.class, Host.parcelled(clean)).setup().get();
        Host.idleUntil(cleaner::isFinishing);
        // The ticked app cache folder is deleted while the unticked ad folder's file is kept.
        assertFalse(appCache.exists());
        assertTrue(new File(adFolder, "junk.bin").exists());

        Intent result = shadowOf(cleaner).getNextStartedActivity();
        // The cleaned size is the ticked total, 5096 bytes, which includes the 4096-byte system
        // cache.
        assertEquals(5096, result.getLongExtra("totalSize", 0));
        ResultActivity resultActivity = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals(Formatter.formatFileSize(context, 5096), ((TextView) resultActivity.findViewById(R.id.tv_result_text)).getText().toString());
        // after its animation the screen shows the stand-in's ad
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        TextView adTitle = resultActivity.findViewById(R.id.native_ad_title);
        assertEquals("Placeholder ad", adTitle.getText().toString());
        // A positive width shows the ad view was measured and laid out, not only given text.
        assertTrue("the ad's title is laid out with a width", adTitle.getWidth() > 0);
    }

    @Test
    public void deepFoldersAndUninstalledAppsAreNotMatchedAndAdTitlesFallBackToEnglish() throws Exception {
        // With the de qualifier, the ad label is expected in English.
        RuntimeEnvironment.setQualifiers("de");
        installWithCache("com.android.chrome", "Chrome", 0);
        // a rule of six levels is never reached, and Telegram is not installed
        folderWithFile("Android/data/com.android.chrome/app_chrome/default/cache", 100);
        // This folder belongs to a package that is not installed.
        folderWithFile("Android/data/org.telegram.messenger/cache", 100);
        mediaFolders.add(folderWithFile(".adcache", 10).getAbsolutePath());

        JunkActivity activity = scan();
        // Every cache item has size 0: the system cache is 0 and neither folder is matched.
        for (JunkItem item : items(activity, 0)) assertEquals(0, item.getSize());
        assertEquals("Ad cache", items(activity, 1).get(0).getLabel());
    }

    @Test
    public void anAppsCacheFolderIsListedWhenNoAppReportsASystemCache() throws Exception {
        // A cache size of 0 still keeps the system cache row first.
        installWithCache("org.telegram.messenger", "Telegram", 0);
        File appCache = folderWithFile("Android/data/org.telegram.messenger/cache", 4000);

        List<JunkItem> caches = items(scan(), 0);
        assertEquals(2, caches.size());
        assertEquals(0, caches.get(0).getSize());
        assertEquals(appCache.getAbsolutePath(), caches.get(1).getPath());
        assertEquals(4000, caches.get(1).getSize());
    }

    @Test
    public void aRuleWithoutItsFolderRowLeavesTheRulesAfterIt() throws Exception {
        File db = context.getDatabasePath("pkgcache.db");
        db.getParentFile().mkdirs();
        // The rules database is copied from the assets into the app's database path, and one row
        // is appended to its pathinfo table.
        Files.copy(context.getAssets().open("pkgcache.db"), db.toPath());
        SQLiteDatabase rules = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        rules.execSQL("insert into pathinfo values (0, 1, 999, 1, 1, 0, 'none', 1)");
        rules.close();
        installWithCache("com.whatsapp", "WhatsApp", 0);
        folderWithFile("Android/data/com.whatsapp/cache", 1000);

        // The app cache folder is still found as the second cache item with its 1000 bytes.
        assertEquals(1000, items(scan(), 0).get(1).getSize());
    }

    /** A phone whose hidden package size method is refused, as newer systems do. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class NoPackageSizes extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            throw new UnsupportedOperationException("no package sizes");
        }
    }

    @Test
    @Config(shadows = NoPackageSizes.class)
    public void theSdcardCachesAreScannedWhenPackageSizesAreRefused() throws Exception {
        installWithCache("com.whatsapp", "WhatsApp", 0);
        File appCache = folderWithFile("Android/data/com.whatsapp/cache", 1000);

        List<JunkItem> caches = items(scan(), 0);
        // With no package sizes the system cache row is left out, and only the external storage
        // folder is listed.
        assertEquals(1, caches.size());
        assertEquals(appCache.getAbsolutePath(), caches.get(0).getPath());
    }

    @Test
    public void aGroupTakesItemsWhileItIsRead() {
        // the scan adds to a group off the main thread while the screen totals it
        List<JunkItem> caches = JunkCategory.createCategories().get(0).getItems();
        caches.add(new JunkItem());
        // The loop must not see its own additions: it runs once over the single item and adds one,
        // giving 2, where a plain ArrayList would throw ConcurrentModificationException.
        for (JunkItem item : caches) caches.add(new JunkItem());
        assertEquals(2, caches.size());
    }

    @Test
    public void reopeningWithinTheIntervalShowsTheDoneResult() {
        // A clean time of now puts the last clean within the interval.
        CommonUtil.saveLong(ResultActivity.cleanUpTimeKey, System.currentTimeMillis(), context);
        JunkActivity activity = Robolectric.buildActivity(JunkActivity.class).create().get();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        // Type 3 makes ResultActivity show the done text instead of a size.
        assertEquals(3, result.getIntExtra("type", 0));
        ResultActivity resultActivity = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("تکمیل شد", ((TextView) resultActivity.findViewById(R.id.tv_result_text)).getText().toString());
    }
}
