/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of a file revision.
 */
package com.melvaza.cssdk.impl;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An immutable snapshot of a file made by a submit, kept in its branch's history. Its vpath is
 * <code>&lt;branch&gt;/STAGING/&lt;path&gt;;&lt;number&gt;</code>.
 */
public class Revision {
    /** Revision number on its branch (1, 2, ...). */
    public final long number;
    /** Branch where the revision was made. */
    public final Branch branch;
    /** Area-relative path. */
    public final String path;
    /** Node kind of the snapshot (3 = the file was deleted). */
    public int kind;
    /** Holes: kind of the deleted file. */
    public int previousKind;
    /** Content snapshot. */
    public byte[] content = new byte[0];
    /** Extended attributes snapshot. */
    public final Map<String, String> eas = new LinkedHashMap<String, String>();
    /** When submitted. */
    public Date date = new Date();
    /** Submitting user. */
    public String user;
    /** Id of the submit record. */
    public String submitRecordId;
    /** Per-file submit comment. */
    public String comment;
    /** Symlinks: link target. */
    public String target;
    /** Branch of the previous revision (what staging held before this submit), null if none. */
    public Branch predecessorBranch;
    /** Number of the previous revision on predecessorBranch (0 = none). */
    public long predecessorNumber;

    /** A new revision. */
    public Revision(Branch branch, String path, long number) {
        this.branch = branch;
        this.path = path;
        this.number = number;
    }

    /** Full vpath text of the revision. */
    public String vpath() {
        return branch.vpath() + "/STAGING/" + path + ";" + number;
    }
}
