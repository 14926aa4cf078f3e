/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of a branch.
 */
package com.melvaza.cssdk.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A branch: staging, editions (first "INITIAL"), workareas, sub-branches, the branch-wide locks and the revision
 * history of its files.
 */
public class Branch extends ModelNode {
    /** Store holding the branch. */
    public final Store store;
    /** Parent branch, null for a top-level branch. */
    public final Branch parent;
    /** Name (last segment of the branch path). */
    public String name;
    /** 0 submit locking, 1 optional write lock, 2 mandatory write lock. */
    public int lockModel;
    /** The staging area. */
    public Area staging;
    /** Editions in publish order; the first is "INITIAL". */
    public final List<Area> editions = new ArrayList<Area>();
    /** Workareas by name, in creation order. */
    public final Map<String, Area> workareas = new LinkedHashMap<String, Area>();
    /** Sub-branches in creation order. */
    public final List<Branch> children = new ArrayList<Branch>();
    /** Branch-wide locks by area-relative path. */
    public final Map<String, Lock> locks = new LinkedHashMap<String, Lock>();
    /** Revisions by area-relative path, oldest first. */
    public final Map<String, List<Revision>> history = new HashMap<String, List<Revision>>();

    /** A new branch without areas (not yet registered in its store or parent). */
    public Branch(Store store, Branch parent, String name) {
        this.store = store;
        this.parent = parent;
        this.name = name;
    }

    /** Branch path inside the store, e.g. "/main/dev". */
    public String path() {
        return (parent == null ? "" : parent.path()) + "/" + name;
    }

    /** Full vpath text, "//server/store/main/dev". */
    public String vpath() {
        return store.vpath() + path();
    }

    /** The newest edition, or null before the first publish. */
    public Area lastEdition() {
        return editions.isEmpty() ? null : editions.get(editions.size() - 1);
    }

    /** The area of a type (Area.WORKAREA, EDITION, STAGING) and name, or null. */
    public Area findArea(int type, String areaName) {
        if (type == Area.STAGING) {
            return staging;
        }
        if (type == Area.WORKAREA) {
            return workareas.get(areaName);
        }
        if (type == Area.EDITION) {
            for (Area e : editions) {
                if (e.name.equals(areaName)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The revision of path with the given number on this branch, or null. */
    public Revision findRevision(String path, long number) {
        List<Revision> list = history.get(path);
        if (list != null) {
            for (Revision r : list) {
                if (r.number == number) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Number of the newest revision of path on this branch (0 = never submitted here). */
    public long lastRevision(String path) {
        List<Revision> list = history.get(path);
        return list == null || list.isEmpty() ? 0 : list.get(list.size() - 1).number;
    }
}
