/*
 * Common path-entry fields; id starts at -1, pathType at 101.
 */
package com.obrilia.kakaclean.model;

public abstract class CacheEntryBase {
    public int pathType = 101;
    public long id = -1;
    public long size;
    public String path;
    public String realPath;
}
