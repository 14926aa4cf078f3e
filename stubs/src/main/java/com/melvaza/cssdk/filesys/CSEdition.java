/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSEdition, frozen snapshot of staging.
 */
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import java.util.Date;

/**
 * Frozen snapshot of staging.
 */
public interface CSEdition extends CSArea {
    /** User who published. */
    CSUser getCreator() throws CSException;

    /** When published. */
    Date getPublishDate() throws CSException;

    /** Submits contained in this edition since stopEdition (null = since previous edition). */
    CSSubmitRecord[] getSubmitLog(CSEdition stopEdition, int max) throws CSException;

    /** Renames the edition. */
    void rename(String newName) throws CSException;

    /** Deletes; CSIllegalOpException code 2019 for the last edition of a branch. */
    void delete(boolean removeAnonymousEditions) throws CSException;
}
