/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSRecord, submit or update log record.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;
import java.util.Date;

/**
 * Submit or update log record.
 */
public interface CSRecord {
    /** Record id (unique in the store). */
    String getId();

    /** When the submit/update happened. */
    Date getDate();

    /** One entry per file. */
    CSRecordEntry[] getRecordEntries() throws CSException;

    /** Staging (submit) or workarea (update) that received the files. */
    CSArea getTargetArea() throws CSException;
}
