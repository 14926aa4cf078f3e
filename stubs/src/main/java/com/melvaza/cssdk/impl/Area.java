/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of an area (workarea, staging
 * or edition).
 */
package com.melvaza.cssdk.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An area: workarea, staging or edition, with its file tree keyed by area-relative path ("docs/a.html"). The area's
 * root directory has no entry: its node data is the area's own.
 */
public class Area extends ModelNode {
    /** Area type of a workarea (same code as CSVPath.getAreaType()). */
    public static final int WORKAREA = 0;
    /** Area type of an edition. */
    public static final int EDITION = 1;
    /** Area type of the staging area. */
    public static final int STAGING = 2;

    /** WORKAREA, EDITION or STAGING. */
    public final int type;
    /** Branch owning the area. */
    public final Branch branch;
    /** Workarea or edition name; "STAGING" for staging. */
    public String name;
    /** Entries by area-relative path (no entry for the root ""). */
    public final SortedMap<String, Entry> tree = new TreeMap<String, Entry>();
    /** Workareas: name of the edition the workarea was made from (null if none). */
    public String baseEdition;
    /** Editions: user who published. */
    public String creator;
    /** Editions: when published. */
    public Date publishDate;
    /** Editions: ids of the submit records since the previous edition. */
    public final List<String> submitIds = new ArrayList<String>();

    /** A new, empty area (not yet registered in its branch); its root directory has mode 0755. */
    public Area(Branch branch, int type, String name) {
        this.branch = branch;
        this.type = type;
        this.name = type == STAGING ? "STAGING" : name;
        this.unixMode = 0755;
    }

    /** Node kind code: 10 workarea, 11 edition, 12 staging. */
    public int kind() {
        return type == WORKAREA ? 10 : type == EDITION ? 11 : 12;
    }

    /** Full vpath text of the area. */
    public String vpath() {
        if (type == STAGING) {
            return branch.vpath() + "/STAGING";
        }
        return branch.vpath() + (type == WORKAREA ? "/WORKAREA/" : "/EDITION/") + name;
    }
}
