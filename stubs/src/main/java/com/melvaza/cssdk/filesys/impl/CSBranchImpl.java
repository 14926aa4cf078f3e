/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSBranchImpl, concrete CSBranch built from raw
 * data (the branch handle).
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSInvalidGroupException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.common.impl.CSContextImpl;
import com.melvaza.cssdk.common.impl.RuntimeContext;
import com.melvaza.cssdk.common.query.impl.QueryEngine;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSInvalidBaseEditionException;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.pvt.CSBranchData;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Branch;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Lock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The branch handle (concrete CSBranch; also built from raw data by the UI).
 */
public class CSBranchImpl extends NodeImpl implements CSBranch {
    /** Internal: wraps raw branch data (its vpath) as a CSBranch of the client owning context. */
    public CSBranchImpl(RuntimeContext context, CSBranchData data) {
        this(((CSContextImpl) context.csContext).getClient(), new CSVPath(data.getBranchVPath()));
    }

    /** Handle of the branch at vpath, seen through client. */
    public CSBranchImpl(CSClientImpl client, CSVPath vpath) {
        super(client, vpath);
    }

    /** The branch model object; CSObjectNotFoundException when gone. */
    private Branch branch() throws CSException {
        Location loc = locate();
        if (loc.branch == null || loc.placeholder != 0 || loc.area != null) {
            throw new CSObjectNotFoundException("no such branch: " + getVPath());
        }
        return loc.branch;
    }

    /** Branch name (last segment). */
    public String getName() throws CSException {
        synchronized (getServer()) {
            return branch().name;
        }
    }

    /** Updates description (ModifyBranchProperties). */
    public void setDescription(String description) throws CSException {
        synchronized (getServer()) {
            Branch b = branch();
            FileSysModel.checkNotFrozen(b);
            AccessHooks.checkPermitted(getClient(), this, "ModifyBranchProperties");
            b.description = description;
        }
    }

    /** Creation time. */
    public Date getCreationDate() throws CSException {
        synchronized (getServer()) {
            return new Date(branch().created.getTime());
        }
    }

    /** Last submit/publish. */
    public Date getLastModificationDate() throws CSException {
        synchronized (getServer()) {
            return new Date(branch().lastModified.getTime());
        }
    }

    /** Store containing the branch. */
    public CSStore getStore() throws CSException {
        synchronized (getServer()) {
            return new StoreImpl(getClient(), new CSVPath(branch().store.vpath()));
        }
    }

    /** The staging area. */
    public CSStaging getStaging() throws CSException {
        synchronized (getServer()) {
            return new StagingImpl(getClient(), new CSVPath(branch().staging.vpath()));
        }
    }

    /** Child branches. */
    public CSBranch[] getSubBranches() throws CSException {
        synchronized (getServer()) {
            List<CSBranch> result = new ArrayList<CSBranch>();
            for (Branch b : branch().children) {
                result.add(new CSBranchImpl(getClient(), new CSVPath(b.vpath())));
            }
            return result.toArray(new CSBranch[result.size()]);
        }
    }

    /** Handles of all workareas of the branch. */
    private List<CSWorkarea> allWorkareas(Branch b) {
        List<CSWorkarea> result = new ArrayList<CSWorkarea>();
        for (Area a : b.workareas.values()) {
            result.add(new WorkareaImpl(getClient(), new CSVPath(a.vpath())));
        }
        return result;
    }

    /** Workareas readable by the caller. */
    public CSWorkarea[] getWorkareas() throws CSException {
        synchronized (getServer()) {
            List<CSWorkarea> result = new ArrayList<CSWorkarea>();
            for (CSWorkarea wa : allWorkareas(branch())) {
                if (AccessHooks.isReadable(getClient(), wa)) {
                    result.add(wa);
                }
            }
            return result.toArray(new CSWorkarea[result.size()]);
        }
    }

    /**
     * Workareas readable by the caller and, when owner is given, owned by him or shared with a group of his on this
     * branch and its sub-branches, matching the CSQuery XML (permission selectors evaluated for the caller), paged.
     */
    public CSIterator getWorkareas(CSUser owner, String query, int offset, int max) throws CSException {
        List<CSWorkarea> items = new ArrayList<CSWorkarea>();
        synchronized (getServer()) {
            List<Branch> branches = new ArrayList<Branch>();
            branches.add(branch());
            for (int i = 0; i < branches.size(); i++) {
                Branch b = branches.get(i);
                for (CSWorkarea wa : allWorkareas(b)) {
                    Area a = b.workareas.get(wa.getVPath().getAreaName());
                    if ((owner == null || ownedOrShared(a, owner.getName()))
                        && AccessHooks.isReadable(getClient(), wa)) {
                        items.add(wa);
                    }
                }
                if (owner != null) {
                    branches.addAll(b.children);
                }
            }
        }
        return QueryEngine.select(items, query, FileAttributes.INSTANCE, offset, max);
    }

    private boolean ownedOrShared(Area a, String user) {
        return user.equals(a.owner) || a.group != null && AccessHooks.isMember(getServer(), user, a.group);
    }

    /** Workareas owned by user or shared with a group of his (recurse = sub-branches too). */
    public CSWorkarea[] getWorkareasForUser(CSUser user, boolean recurse) throws CSException {
        synchronized (getServer()) {
            List<CSWorkarea> result = new ArrayList<CSWorkarea>();
            List<Branch> branches = new ArrayList<Branch>();
            branches.add(branch());
            for (int i = 0; i < branches.size(); i++) {
                Branch b = branches.get(i);
                for (Area a : b.workareas.values()) {
                    if (user != null && ownedOrShared(a, user.getName())) {
                        result.add(new WorkareaImpl(getClient(), new CSVPath(a.vpath())));
                    }
                }
                if (recurse) {
                    branches.addAll(b.children);
                }
            }
            return result.toArray(new CSWorkarea[result.size()]);
        }
    }

    /** Editions in publish order, or newest first (max <= 0 = all). */
    public CSEdition[] getEditions(boolean latestFirst, boolean publishedOnly, int max) throws CSException {
        synchronized (getServer()) {
            List<Area> editions = new ArrayList<Area>(branch().editions);
            if (latestFirst) {
                Collections.reverse(editions);
            }
            List<CSEdition> result = new ArrayList<CSEdition>();
            for (Area e : editions) {
                if (max > 0 && result.size() >= max) {
                    break;
                }
                result.add(new EditionImpl(getClient(), new CSVPath(e.vpath())));
            }
            return result.toArray(new CSEdition[result.size()]);
        }
    }

    /** Newest edition (initial edition "INITIAL" always exists). */
    public CSEdition getLastEdition() throws CSException {
        synchronized (getServer()) {
            Area last = branch().lastEdition();
            return last == null ? null : new EditionImpl(getClient(), new CSVPath(last.vpath()));
        }
    }

    /** The <branch>/WORKAREA container node (kind 16). */
    public CSPlaceHolder getWorkareaPlaceHolder() throws CSException {
        synchronized (getServer()) {
            return new PlaceHolderImpl(getClient(), new CSVPath(branch().vpath() + "/WORKAREA"));
        }
    }

    /** The <branch>/EDITION container node (kind 14). */
    public CSPlaceHolder getEditionPlaceHolder() throws CSException {
        synchronized (getServer()) {
            return new PlaceHolderImpl(getClient(), new CSVPath(branch().vpath() + "/EDITION"));
        }
    }

    /** 0 submit locking (lock taken on submit), 1 optional write lock, 2 mandatory write lock (lock before edit). */
    public int getBranchLockModel() throws CSException {
        synchronized (getServer()) {
            return branch().lockModel;
        }
    }

    /** The locked copy of path in any workarea of this branch, or null. */
    public CSFile getLockedFile(CSAreaRelativePath path) throws CSException {
        synchronized (getServer()) {
            Lock l = branch().locks.get(path == null ? "" : path.toString());
            return l == null ? null : FileSysModel.fileHandle(getClient(), l.workarea, l.path);
        }
    }

    /** Locked files in all workareas of the branch, paged. */
    public CSIterator getLockedFiles(String query, int offset, int max) throws CSException {
        List<CSFile> items = new ArrayList<CSFile>();
        synchronized (getServer()) {
            for (Lock l : branch().locks.values()) {
                items.add(FileSysModel.fileHandle(getClient(), l.workarea, l.path));
            }
        }
        return QueryEngine.select(items, query, FileAttributes.INSTANCE, offset, max);
    }

    /** Name of a registered user for an owner argument (null = the caller); CSInvalidUserException if unknown. */
    private String ownerName(CSUser owner) throws CSException {
        if (owner == null) {
            return getClient().getUserName();
        }
        if (!owner.isValid()) {
            throw new CSInvalidUserException("no such user: " + owner.getName());
        }
        return owner.getName();
    }

    /** Name of a group argument (null stays null); CSInvalidGroupException if unknown. */
    private static String groupName(CSGroup group) throws CSException {
        if (group != null && !group.isValid()) {
            throw new CSInvalidGroupException("no such group: " + group.getName());
        }
        return group == null ? null : group.getName();
    }

    /** The edition model object of a base edition of this store; CSInvalidBaseEditionException otherwise. */
    private Area baseEdition(Branch b, CSEdition edition) throws CSException {
        Location loc = edition == null ? null : getServer().locate(edition.getVPath());
        if (loc == null || loc.area == null || loc.area.type != Area.EDITION || loc.relPath.length() != 0
            || loc.store != b.store) {
            throw new CSInvalidBaseEditionException("not an edition of store " + b.store.name + ": "
                + (edition == null ? null : edition.getVPath()));
        }
        return loc.area;
    }

    /** New workarea seeded from baseEdition; CSObjectAlreadyExistsException (CreateWorkarea). */
    public CSWorkarea createWorkarea(String name, CSUser owner, CSGroup group, String description,
            CSEdition baseEdition)
        throws CSException {
        synchronized (getServer()) {
            Branch b = branch();
            AccessHooks.checkPermitted(getClient(), this, "CreateWorkarea");
            Area a = FileSysModel.createWorkarea(b, name, ownerName(owner), groupName(group), description,
                baseEdition(b, baseEdition));
            return new WorkareaImpl(getClient(), new CSVPath(a.vpath()));
        }
    }

    /**
     * New child branch whose staging and INITIAL edition copy baseEdition, with its configuration branch
     * (CreateBranch).
     */
    public CSBranch createSubBranch(String name, CSUser owner, CSGroup group, String description,
            CSEdition baseEdition, int branchLockModel)
        throws CSException {
        synchronized (getServer()) {
            Branch b = branch();
            AccessHooks.checkPermitted(getClient(), this, "CreateBranch");
            Branch child = FileSysModel.createSubBranch(b, name, ownerName(owner), groupName(group), description,
                baseEdition(b, baseEdition), branchLockModel, getClient().getUserName());
            FileSysModel.createConfigBranch(child, getClient().getUserName());
            return new CSBranchImpl(getClient(), new CSVPath(child.vpath()));
        }
    }

    /** Snapshot of staging as a new edition; CSTrivialPublishException if nothing changed and !force (CreateEdition). */
    public CSEdition publishEdition(String name, String description, boolean force) throws CSException {
        synchronized (getServer()) {
            Branch b = branch();
            AccessHooks.checkPermitted(getClient(), this, "CreateEdition");
            Area e = FileSysModel.publish(b, name, description, force, getClient().getUserName());
            return new EditionImpl(getClient(), new CSVPath(e.vpath()));
        }
    }

    /** Renames the branch (RenameBranch). */
    public void rename(String newName) throws CSException {
        synchronized (getServer()) {
            Branch b = branch();
            FileSysModel.checkNotFrozen(b);
            AccessHooks.checkPermitted(getClient(), this, "RenameBranch");
            FileSysModel.checkName(newName);
            for (Branch sibling : b.parent == null ? b.store.branches : b.parent.children) {
                if (sibling.name.equals(newName)) {
                    throw new CSObjectAlreadyExistsException("branch " + newName + " already exists");
                }
            }
            b.name = newName;
            movedTo(b.vpath());
        }
    }

    /** Deletes branch and everything below (DeleteBranch). */
    public void delete() throws CSException {
        synchronized (getServer()) {
            Branch b = branch();
            FileSysModel.checkNotFrozen(b);
            AccessHooks.checkPermitted(getClient(), this, "DeleteBranch");
            (b.parent == null ? b.store.branches : b.parent.children).remove(b);
        }
    }
}
