/*
 * Closes a possibly null cursor, printing rather than propagating any close exception.
 */
package com.obrilia.kakaclean.cache;

import android.database.Cursor;

public class CursorUtils {

    public static void closeQuietly(final Cursor cursor) {
        if (cursor != null) try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
