/*
 * One scan row; starts checked, with zero size and zero CPU time.
 */
package com.obrilia.kakaclean.model;

import android.graphics.drawable.Drawable;

public class ScanItem {
    public String name;
    public String label;
    public Drawable icon;
    public long cpuTime = 0;
    public long size = 0;
    public boolean checked = true;
}
