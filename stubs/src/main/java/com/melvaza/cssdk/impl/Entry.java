/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of a file-system entry (file,
 * directory, hole, symlink) inside an area.
 */
package com.melvaza.cssdk.impl;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file-system entry in an area: kind (1 simple file, 2 dir, 3 hole, 4 symlink, 5-7 XML files), content, extended
 * attributes, change data and the revision it was copied from.
 */
public class Entry extends ModelNode {
    /** Node kind code: 1 file, 2 dir, 3 hole, 4 symlink, 5 XML document, 6 XML component, 7 XML category. */
    public int kind;
    /** Holes: kind of the deleted file. */
    public int previousKind;
    /** Holes: area-relative path the file was moved or renamed to (null: deleted). */
    public String movedTo;
    /** Symlinks: link target. */
    public String target;
    /** File content (empty for dirs, holes, symlinks). */
    public byte[] content = new byte[0];
    /** Extended attributes by name. */
    public final Map<String, String> eas = new LinkedHashMap<String, String>();
    /** Last content change. */
    public Date contentModified = created;
    /** Last attribute change. */
    public Date attrModified = created;
    /** User of the last content/attribute change. */
    public String lastModifier;
    /** File stays private to its workarea (not offered for submit). */
    public boolean privateToWorkarea;
    /** Branch of the revision this copy came from (null = new, never submitted). */
    public Branch baseBranch;
    /** Number of that revision (0 = new). */
    public long baseRevision;
    /** Workarea copy differs from the revision it came from (or is new). */
    public boolean modified;

    /** A new entry of a kind; owner and lastModifier as given. */
    public Entry(int kind, String owner) {
        this.kind = kind;
        this.owner = owner;
        this.lastModifier = owner;
        this.unixMode = kind == 2 ? 0755 : 0644;
    }

    /** A deep copy (content and attributes copied). */
    public Entry copy() {
        Entry e = new Entry(kind, owner);
        copyNodeDataTo(e);
        e.previousKind = previousKind;
        e.movedTo = movedTo;
        e.target = target;
        e.content = content.clone();
        e.eas.putAll(eas);
        e.contentModified = contentModified;
        e.attrModified = attrModified;
        e.lastModifier = lastModifier;
        e.privateToWorkarea = privateToWorkarea;
        e.baseBranch = baseBranch;
        e.baseRevision = baseRevision;
        e.modified = modified;
        return e;
    }
}
