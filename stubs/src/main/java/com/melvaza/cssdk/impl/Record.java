/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of a submit or update record.
 */
package com.melvaza.cssdk.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A submit ("S&lt;n&gt;") or update ("U&lt;n&gt;") record with one entry per file.
 */
public class Record {
    /** Record id, unique in the store. */
    public final String id;
    /** True for a submit, false for an update. */
    public final boolean submit;
    /** When it happened. */
    public Date date = new Date();
    /** User who did it. */
    public String user;
    /** Comment. */
    public String comment;
    /** Area the files came from (the workarea of a submit; the source of an update). */
    public Area source;
    /** Area that received the files (staging for a submit; the workarea of an update). */
    public Area target;
    /** One entry per file. */
    public final List<Item> items = new ArrayList<Item>();

    /** A new, empty record. */
    public Record(String id, boolean submit) {
        this.id = id;
        this.submit = submit;
    }

    /** One file of a record. */
    public static class Item {
        /** Area-relative path. */
        public final String path;
        /** Revision written (submit) or copied (update); null when none. */
        public Revision revision;
        /** 1 added, 2 deleted, 3 modified (as RecordContext maps them). */
        public int type;
        /** Overwrite was forced. */
        public boolean forced;
        /** Per-file comment. */
        public String comment;

        /** A new entry. */
        public Item(String path, Revision revision, int type) {
            this.path = path;
            this.revision = revision;
            this.type = type;
        }
    }
}
