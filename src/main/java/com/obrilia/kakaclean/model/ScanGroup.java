/*
 * A titled list of scan items, with type and checked count.
 */
package com.obrilia.kakaclean.model;

import java.util.ArrayList;

public class ScanGroup {
    public String title;
    public int type = 0;
    public ArrayList<ScanItem> items = new ArrayList<ScanItem>();
    public int checkedCount = 0;
}
