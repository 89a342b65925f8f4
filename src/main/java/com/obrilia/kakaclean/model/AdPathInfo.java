/*
 * Loads ad folder records from the advfolder table of adcache.db into AdPathInfo objects, and can
 * later look up each record's title separately. loadAdPaths fills id, path, description and extra
 * from each row. The title stays null until loadTitle is called, and loadTitle matches by id, so
 * loadAdPaths must run first.
 */
package com.obrilia.kakaclean.model;

import android.content.Context;
import android.database.Cursor;

import com.obrilia.kakaclean.cache.CursorUtils;
import com.obrilia.kakaclean.cache.DatabaseManager;
import com.obrilia.kakaclean.cache.AdvInfoBase.AdvDescribeInfo;

import java.util.ArrayList;

//缓存广告记录
public class AdPathInfo extends CacheEntryBase {
    public String description;
    public String extra;
    public String title;

    /**
     * Any exception, such as a missing column, ends the read. The rows read before it are still
     * returned, so an empty list means either no rows or an early failure.
     */
    public static ArrayList<AdPathInfo> loadAdPaths(Context context) {
        ArrayList<AdPathInfo> pathInfoList = new ArrayList<AdPathInfo>();
        Cursor c = null;
        try {
            c = DatabaseManager.getInstance(context).getDatabase("adcache.db").rawQuery("select * from advfolder", null);
            while (c.moveToNext()) {
                AdPathInfo adInfo = new AdPathInfo();
                adInfo.id = c.getLong(c.getColumnIndex("_id"));
                adInfo.path = c.getString(c.getColumnIndex("path"));
                adInfo.description = c.getString(c.getColumnIndex("describeinfo"));
                adInfo.extra = c.getString(c.getColumnIndex("extra"));
                pathInfoList.add(adInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return pathInfoList;
    }

    public void loadTitle(Context context) {
        AdvDescribeInfo result = AdvDescribeInfo.findByIdAndLocale(context, id);
        // When no description is found, the earlier title is kept.
        if (result != null) {
            this.title = result.value;
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("JunkAdPathInfo{");
        buf.append("desc='").append(description).append('\'');
        buf.append(", extra='").append(extra).append('\'');
        buf.append(", title='").append(title).append('\'');
        buf.append(", path='").append(path).append('\'');
        buf.append(", real_path='").append(realPath).append('\'');
        buf.append('}');
        return buf.toString();
    }
}
