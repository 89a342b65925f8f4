/*
 * Plain holder for one junk-cleaning entry: name, description, package name, path, level and type,
 * set through setters and read through getters. No setter checks its value, so the strings stay
 * null and level and type stay 0 until set. The level setter stores the clean level exactly as
 * given.
 */
package com.obrilia.kakaclean.model;

/**
 * 垃圾清理对象
 *
 */
public class CleanItem {

    private String name;
    private String description;
    private String packageName;
    private String path;
    private int level;
    private int type;
    public void setType(int _type){
        this.type = _type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLevel(int cleanLevel) {
        this.level = cleanLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }
}
