/*
 * Groups junk items by kind into four fixed categories, each with an icon, a title and a list of
 * items. createCategories builds the categories and findByType picks one by kind.
 * collectSelectedItems flattens the chosen items of every category into one list.
 */
package com.obrilia.kakaclean.model;

import ir.rayanteam.behenesaz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JunkCategory {
    private int iconRes;
    private String title;
    // the scan adds items off the main thread while the screen iterates them
    private List<JunkItem> items = new CopyOnWriteArrayList<JunkItem>();
    private CategoryType type;

    /**
     * A linear search that returns the first category of that type, or null if none matches.
     */
    public static JunkCategory findByType(List<JunkCategory> categories, CategoryType type) {
        for (JunkCategory cat : categories) {
            if (cat.type == type) {
                return cat;
            }
        }
        return null;
    }

    /**
     * A selected item whose package name is 'system' is replaced by all of its children, whether
     * or not each child is selected. Other selected items are added as they are. Selected items
     * need a non-null package name, since equals is called on it.
     */
    public static List<JunkItem> collectSelectedItems(List<JunkCategory> categories) {
        List<JunkItem> items = new ArrayList<JunkItem>();
        for (JunkCategory category : categories) {
            if (!category.getItems().isEmpty()) {
                for (JunkItem ccItem : category.getItems()) {
                    if (ccItem.isSelected()) {
                        //重新整理一下条目
                        if (ccItem.getPackageName().equals("system")) {
                            for (JunkItem cache : ccItem.getSubItems()) {
                                items.add(cache);
                            }
                        } else {
                            items.add(ccItem);
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * The list comes back in the order cache, ad, APK, large file, not in the order the categories
     * are built.
     */
    public static List<JunkCategory> createCategories() {
        JunkCategory adCat = new JunkCategory();
        adCat.setType(CategoryType.AD);
        adCat.iconRes = R.mipmap.ad_junk_icon;
        adCat.title = "Ad Junk";
        JunkCategory apkCat = new JunkCategory();
        apkCat.setType(CategoryType.APK);
        apkCat.iconRes = R.mipmap.apk_package_icon;
        apkCat.title = "برنامه های بیهوده";
        JunkCategory largeFile = new JunkCategory();
        largeFile.setType(CategoryType.LAGRE_FILE);
        largeFile.iconRes = R.mipmap.large_file_icon;
        largeFile.title = "فایل های بزرگ بیهوده";
        //上面有3个icon,title
        JunkCategory cacheCat = new JunkCategory();
        cacheCat.setType(CategoryType.CACHE);
        cacheCat.iconRes = R.mipmap.cache_icon;
        cacheCat.title = "فایل های بیهوده حافظه کش";

        List<JunkCategory> categories = new ArrayList<JunkCategory>();
        categories.add(cacheCat);
        categories.add(adCat);
        categories.add(apkCat);
        categories.add(largeFile);
        return categories;
    }

    public int getIconRes() {
        return iconRes;
    }

    public enum CategoryType {
        AD, CACHE, APK, LAGRE_FILE
    }

    public void setType(CategoryType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public List<JunkItem> getItems() {
        return items;
    }
}
