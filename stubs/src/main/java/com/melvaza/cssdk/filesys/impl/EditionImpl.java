/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSEdition, a frozen snapshot of staging.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Branch;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * An edition handle (&lt;branch&gt;/EDITION/&lt;name&gt;): read-only copy of staging at publish time.
 */
public class EditionImpl extends AreaImpl implements CSEdition {
    /** Error code: the newest edition of a branch cannot be deleted. */
    static final int LAST_EDITION = 2019;

    /** Handle of the edition at vpath, seen through client. */
    public EditionImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** User who published. */
    public CSUser getCreator() throws CSException {
        synchronized (getServer()) {
            return AccessHooks.user(getClient(), area().creator);
        }
    }

    /** When published. */
    public Date getPublishDate() throws CSException {
        synchronized (getServer()) {
            Date d = area().publishDate;
            return d == null ? null : new Date(d.getTime());
        }
    }

    /**
     * Submits contained in this edition since stopEdition (null = since the previous edition), newest first, at most
     * max.
     */
    public CSSubmitRecord[] getSubmitLog(CSEdition stopEdition, int max) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            Branch b = a.branch;
            Set<String> ids = new HashSet<String>(a.submitIds);
            if (stopEdition != null) {
                Area stop = other(stopEdition);
                int from = b.editions.indexOf(stop);
                int to = b.editions.indexOf(a);
                for (int i = from + 1; from >= 0 && i < to; i++) {
                    ids.addAll(b.editions.get(i).submitIds);
                }
            }
            return submitLog(ids, null, b.staging, max);
        }
    }

    /** Renames the edition (admin: RenameEdition). */
    public void rename(String newName) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            FileSysModel.checkNotFrozen(a.branch);
            AccessHooks.checkPermitted(getClient(), this, "RenameEdition");
            FileSysModel.checkName(newName);
            if (a.branch.findArea(Area.EDITION, newName) != null) {
                throw new CSObjectAlreadyExistsException("edition " + newName + " already exists");
            }
            a.name = newName;
            movedTo(a.vpath());
        }
    }

    /** Deletes (admin: DeleteEdition); CSIllegalOpException code 2019 for the newest edition of the branch. */
    public void delete(boolean removeAnonymousEditions) throws CSException {
        synchronized (getServer()) {
            Area a = area();
            FileSysModel.checkNotFrozen(a.branch);
            AccessHooks.checkPermitted(getClient(), this, "DeleteEdition");
            int i = a.branch.editions.indexOf(a);
            if (i == a.branch.editions.size() - 1) {
                throw new CSIllegalOpException(LAST_EDITION, a.name + " is the last edition of " + a.branch.path());
            }
            a.branch.editions.get(i + 1).submitIds.addAll(0, a.submitIds);
            a.branch.editions.remove(a);
        }
    }
}
