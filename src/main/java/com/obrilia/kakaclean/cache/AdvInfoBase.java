/*
 * Holds cached advertisement rows keyed by a row id; the nested describe-info type reads localized
 * descriptions from the advfolder_describeinfo table of adcache.db. findByIdAndLocale queries
 * every row for one id and builds each through fillFrom. It keeps the row matching the device
 * locale, or else a fallback. The query passes no column list, so fillFrom's positional reads rely
 * on the table's own column order being id, lang, value.
 */
package com.obrilia.kakaclean.cache;

import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

public abstract class AdvInfoBase {

    public long rowId = -1L;

    public static class AdvDescribeInfo extends AdvInfoBase {

        /**
         * Names the columns in the order that fillFrom reads them by index.
         */
        public static final String[] COLUMNS = {"id", "lang", "value"};
        public long infoId;
        public String language;
        public String value;

        /**
         * Looks up the description rows for the given id and picks the one matching the
         * current locale, falling back to English or the first row found.
         */
        public static AdvDescribeInfo findByIdAndLocale(final Context context, final long id) {
            Cursor cursor = null;
            AdvDescribeInfo result = null;

            try {
                final Locale locale = context.getResources().getConfiguration().locale;
                // Both values are lowercased to compare against the stored lang column, e.g. "zh"
                // and "zh_cn" for a Chinese-China locale.
                final String language = locale.getLanguage().toLowerCase();
                final String localeString = locale.toString().toLowerCase();

                final String[] selectArgs = new String[] {String.valueOf(id)};

                cursor = DatabaseManager.getInstance(context).getDatabase("adcache.db")
                        .query("advfolder_describeinfo", null, "id = ? ", selectArgs, null, null, null);

                while (cursor.moveToNext()) {
                    final AdvDescribeInfo tmpDescribe = new AdvDescribeInfo().fillFrom(cursor);

                    // A match on either the bare language or the full locale string ends the scan
                    // at once.
                    if (language.equals(tmpDescribe.language)
                            || localeString.equals(tmpDescribe.language)) {
                        result = tmpDescribe;
                        break;
                    }
                    // Until a match appears, the first row is kept and any later "en" row replaces
                    // it. With rows fr, en, de and a ja locale, fr is taken, en replaces it, and
                    // de is ignored, so en is returned.
                    if (result == null || "en".equals(tmpDescribe.language)) {
                        result = tmpDescribe;
                    }
                }
            } catch (final Exception e) {
                // On any failure the method returns whatever row was chosen before the error, or
                // null.
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, so the cursor is closed either way.
                CursorUtils.closeQuietly(cursor);
            }
            // Null when no row exists for the id.
            return result;
        }

        public AdvDescribeInfo fillFrom(final Cursor cursor) {
            infoId = cursor.getLong(0);
            language = cursor.getString(1);
            value = cursor.getString(2);

            return this;
        }
    }
}
