/*
 * Loads cache-cleaning path rules for the given package ids from pkgcache.db and turns their
 * stored paths into folder strings. loadCachePaths first loads the whole dirmd5 table through
 * loadDirMd5s. It then joins pathinfo with pkg and pathdata and fills one CachePathInfo per row.
 * Finally it swaps each numeric part of a '+'-joined path for its dirmd5 md5 string. Each rule's
 * package name comes from the caller's map, not from the database, and langName is not filled by
 * the loader.
 */
package com.obrilia.kakaclean.model;

import android.content.Context;
import android.database.Cursor;

import com.obrilia.kakaclean.cache.CursorUtils;
import com.obrilia.kakaclean.cache.DatabaseManager;
import com.obrilia.kakaclean.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CachePathInfo extends CacheEntryBase {
    /**
     * cleanType, cleanLevel and cleanAdv hold the raw integers of the matching pathinfo columns.
     */
    public int cleanType;
    /**
     * 可清理级别
     */
    public int cleanLevel;
    public int cleanAdv;
    /**
     * pkgId is pkg.pkgid, the same id used as a packageMap key, not the _id of the pkg row.
     */
    public long pkgId;
    public String pkgName;
    public long pathId;
    public String langDesc;//描述名
    public String langName;

    /**
     * packageMap maps package ids to package names. Its keys become the SQL "in (...)" list.
     * They are Long values, so only digits and "-" go into the query.
     */
    public static ArrayList<CachePathInfo> loadCachePaths(Context context, HashMap<Long, String> packageMap) {
        // Builds the comma list from the map keys in the map's own iteration order; for keys 3 and
        // 7 it becomes '3,7'.
        StringBuffer pkgids = new StringBuffer();
        Set<Long> pkgIds = packageMap.keySet();
        ArrayList<CachePathInfo> pathInfoList = new ArrayList<CachePathInfo>();
        int i = 0;
        for (long pkid : pkgIds) {
            if (i > 0) {
                pkgids.append(",");
            }
            pkgids.append(pkid);
            i += 1;
        }
        HashMap<Long, String> pkgDirs = CachePathInfo.loadDirMd5s(context);
        // The where clause on pkg.pkgid keeps only rules whose pkg row matches, so the inner left
        // join drops rules without a package. The outer left join keeps rules without a pathdata
        // row, giving them a null path.
        String sql = "select pathinfo2.pathid as pathid, pathinfo2.pathtype as pathtype, pathdata.dir as path," +
                "pathinfo2.cleantype as cleantype,pathinfo2.cleanlevel as cleanlevel," +
                "pathinfo2.cleanadv as cleanadv,pathinfo2.langnamedesc as langnamedesc," +
                "pathinfo2.pkgid as pkgid from (select pathinfo.pathid as pathid," +
                "pathinfo.pathtype as pathtype,pathinfo.path as path,pathinfo.cleantype as cleantype," +
                "pathinfo.cleanlevel as cleanlevel,pathinfo.cleanadv as cleanadv," +
                "pathinfo.langnamedesc as langnamedesc,pkg.pkgid as pkgid from pathinfo " +
                "left join pkg on pathinfo.pkgid=pkg._id where pkg.pkgid in (" + pkgids.toString() + ")) " +
                "as pathinfo2 left join pathdata on pathinfo2.path=pathdata._id";
        Cursor c = null;
        try {
            c = DatabaseManager.getInstance(context).getDatabase("pkgcache.db").rawQuery(sql, null);
            while (c.moveToNext()) {
                CachePathInfo pathInfo = new CachePathInfo();
                pathInfo.pathId = c.getLong(c.getColumnIndex("pathid"));
                pathInfo.pathType = c.getInt(c.getColumnIndex("pathtype"));
                pathInfo.path = c.getString(c.getColumnIndex("path"));
                pathInfo.cleanType = c.getInt(c.getColumnIndex("cleantype"));
                pathInfo.cleanLevel = c.getInt(c.getColumnIndex("cleanlevel"));
                pathInfo.cleanAdv = c.getInt(c.getColumnIndex("cleanadv"));
                pathInfo.langDesc = c.getString(c.getColumnIndex("langnamedesc"));
                pathInfo.pkgId = c.getLong(c.getColumnIndex("pkgid"));
                // Rows only carry pkg ids from the in list, so each pkgId here is a key of
                // packageMap.
                pathInfo.pkgName = packageMap.get(pathInfo.pkgId);
                pathInfoList.add(pathInfo);

                // numeric path parts are ids into the dirmd5 table; a rule whose folder row is
                // missing keeps its null path and matches nothing
                if (pathInfo.path == null) continue;
                // split takes a regex, so '+' is escaped. For example, '12+cache' with dirmd5 row
                // 12 gives '<md5 of 12>+cache'. A path made only of '+' splits to no parts, and
                // size 0 leaves it unchanged.
                String[] paths = pathInfo.path.split("\\+");
                int size = paths.length;
                if (size > 0) {
                    String newpath = "";
                    // i is reused here; its earlier count of package ids is no longer needed.
                    for (i = 0; i < size; i++) {
                        if (i > 0) {
                            newpath = newpath + "+";
                        }
                        if (CommonUtil.isNumeric(paths[i])) {
                            newpath += pkgDirs.get(Long.parseLong(paths[i]));
                        } else {
                            newpath += paths[i];
                        }
                    }
                    pathInfo.path = newpath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return pathInfoList;
    }

    /**
     * Returns dirmd5 _id mapped to its md5 string. On error it returns
     * whatever was loaded before the failure.
     */
    public static HashMap<Long, String> loadDirMd5s(Context context) {
        HashMap<Long, String> dirs = new HashMap<Long, String>();
        Cursor c = null;
        try {
            c = DatabaseManager.getInstance(context).getDatabase("pkgcache.db").rawQuery("select dirmd5._id, dirmd5.md5 from dirmd5", null);
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex("_id"));
                String md5 = c.getString(c.getColumnIndex("md5"));
                dirs.put(id, md5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return dirs;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("JunkCachePathInfo{");
        sb.append("pathId=").append(pathId);
        sb.append(", cleanType=").append(cleanType);
        sb.append(", cleanLevel=").append(cleanLevel);
        sb.append(", cleanAdv=").append(cleanAdv);
        sb.append(", pkg='").append(pkgName).append('\'');
        sb.append(", pkgId=").append(pkgId);
        sb.append(", langDesc='").append(langDesc).append('\'');
        sb.append(", langName='").append(langName).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
