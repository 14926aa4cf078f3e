/*
 * Stand-in for the content server's client SDK (in-process stand-in): the built-in permission model of the
 * in-process server, i.e. the built-in operations (id, object types, category) and the built-in roles with their
 * cumulative operation sets, written down as one table.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.impl.Location;

/**
 * The built-in permission model: every built-in operation with the object types it applies to, and the five built-in
 * roles, each granting the operations of the role below it plus its own. The server is set up from these tables
 * ({@link com.melvaza.cssdk.impl.AccessModel}); custom operations and categories come later through CSRoleManager, and
 * population may add operations to a role.
 *
 * <p>How a check is decided (AccessHooks): a user holds roles on a node through the ACL entries of the node and of the
 * nodes it inherits from (entries for the user or a group containing him), plus implicitly: the owner of a workarea
 * (and of the files in it) holds {@code author} there, the owner of a branch holds {@code admin} on the branch and
 * everything below it, and a master holds every role everywhere. An operation is permitted on a node when it applies to
 * the node's type (types mask) and one of the roles held there grants it. Task and job operations are permitted to the
 * task owner, the job owner or creator, members of a group task's group and admins of the task's area when one of their
 * roles grants the operation; masters always.</p>
 */
public final class Roles {
    /** Types mask bit: global (not bound to any object). */
    public static final int GLOBAL = 1;
    /** Types mask bit: the server root. */
    public static final int SERVER = 2;
    /** Types mask bit: store. */
    public static final int STORE = 4;
    /** Types mask bit: branch (also its WORKAREA/EDITION placeholders). */
    public static final int BRANCH = 8;
    /** Types mask bit: edition. */
    public static final int EDITION = 16;
    /** Types mask bit: staging area. */
    public static final int STAGING = 32;
    /** Types mask bit: workarea. */
    public static final int WORKAREA = 64;
    /** Types mask bit: folder (directory). */
    public static final int FOLDER = 128;
    /** Types mask bit: simple file (also XML documents, components, categories). */
    public static final int SIMPLEFILE = 256;
    /** Types mask bit: symlink. */
    public static final int SYMLINK = 512;
    /** Types mask bit: hole (deleted file). */
    public static final int HOLE = 1024;
    /** Types mask bit: job (workflow). */
    public static final int JOB = 2048;
    /** Types mask bit: task. */
    public static final int TASK = 4096;
    /** Any file-system entry: folder, simple file, symlink, hole. */
    public static final int FILE = FOLDER | SIMPLEFILE | SYMLINK | HOLE;
    /** Any area. */
    public static final int AREA = EDITION | STAGING | WORKAREA;
    /** A place where files can be created: folder or workarea (its root folder). */
    public static final int CONTAINER = FOLDER | WORKAREA;

    /** Category of the built-in file operations. */
    public static final String CAT_FILE = "FileOperations";
    /** Category of the built-in area, branch and store operations. */
    public static final String CAT_AREA = "AreaOperations";
    /** Category of the built-in workflow operations. */
    public static final String CAT_WORKFLOW = "WorkflowOperations";
    /** Category of the built-in user and group administration operations. */
    public static final String CAT_ADMIN = "AdministrationOperations";

    /** Built-in categories: id, display name. */
    public static final String[][] CATEGORIES = {
        {CAT_FILE, "File and folder operations"},
        {CAT_AREA, "Area, branch and store operations"},
        {CAT_WORKFLOW, "Job and task operations"},
        {CAT_ADMIN, "User and group administration"},
    };

    /**
     * THE TABLE. One row per built-in role, lowest first; each role also grants every operation of the rows above it.
     * Columns: role name, locking model (0 submit lock, 1 optional write lock, 2 mandatory write lock; the UI takes the
     * lowest of a user's roles, then the stricter of that and the branch model: 0 leaves the branch model in force),
     * then the operations the role adds, each as {id, category, types mask}.
     */
    public static final Object[][] ROLES = {
        // reviewer: reads, compares and previews files, and takes part in jobs (reads jobs and tasks, takes group
        // tasks, finishes, returns and takes back tasks, comments).
        {"reviewer", Integer.valueOf(0), new Object[][] {
            {"ViewFile", CAT_FILE, Integer.valueOf(FILE | AREA)},
            {"PreviewFile", CAT_FILE, Integer.valueOf(SIMPLEFILE | SYMLINK)},
            {"PreviewForm", CAT_FILE, Integer.valueOf(SIMPLEFILE)},
            {"Compare", CAT_FILE, Integer.valueOf(FILE | AREA)},
            {"ViewFileHistory", CAT_FILE, Integer.valueOf(FILE)},
            {"Search", CAT_FILE, Integer.valueOf(FOLDER | AREA)},
            {"ViewPermissions", CAT_AREA, Integer.valueOf(FILE | AREA | BRANCH | STORE | SERVER)},
            {"ReadJobProperties", CAT_WORKFLOW, Integer.valueOf(JOB)},
            {"ViewJobDetails", CAT_WORKFLOW, Integer.valueOf(JOB)},
            {"ReadTaskProperties", CAT_WORKFLOW, Integer.valueOf(TASK)},
            {"AddTaskComment", CAT_WORKFLOW, Integer.valueOf(TASK)},
            {"TransitionTask", CAT_WORKFLOW, Integer.valueOf(TASK)},
            {"TakeGroupTask", CAT_WORKFLOW, Integer.valueOf(TASK)},
            {"ReturnGroupTask", CAT_WORKFLOW, Integer.valueOf(TASK)},
            {"TakeBackTask", CAT_WORKFLOW, Integer.valueOf(TASK)},
        }},
        // author: changes files in workareas (create, edit, import, rename, move, copy, delete, revert, undelete,
        // undo, lock/unlock, private-to-workarea, extended attributes), updates workareas, starts jobs on files
        // (Assign), attaches/detaches task files, edits and retries tasks.
        {"author", Integer.valueOf(0), new Object[][] {
            {"Edit", CAT_FILE, Integer.valueOf(SIMPLEFILE)},
            {"CreateFile", CAT_FILE, Integer.valueOf(CONTAINER)},
            {"CreateForm", CAT_FILE, Integer.valueOf(CONTAINER)},
            {"CreateFolder", CAT_FILE, Integer.valueOf(CONTAINER)},
            {"GenerateForm", CAT_FILE, Integer.valueOf(SIMPLEFILE)},
            {"Import", CAT_FILE, Integer.valueOf(CONTAINER | SIMPLEFILE)},
            {"UndoChanges", CAT_FILE, Integer.valueOf(FILE)},
            {"RenameFilesAndFolders", CAT_FILE, Integer.valueOf(FILE)},
            {"MoveFilesAndFolders", CAT_FILE, Integer.valueOf(FILE)},
            {"CopyFilesAndFolders", CAT_FILE, Integer.valueOf(FILE)},
            {"DeleteFilesAndFolders", CAT_FILE, Integer.valueOf(FILE)},
            {"RevertFile", CAT_FILE, Integer.valueOf(FILE)},
            {"UndeleteFile", CAT_FILE, Integer.valueOf(HOLE)},
            {"MergeFile", CAT_FILE, Integer.valueOf(SIMPLEFILE)},
            {"LockFile", CAT_FILE, Integer.valueOf(FILE)},
            {"UnlockFile", CAT_FILE, Integer.valueOf(FILE)},
            {"MarkPrivate", CAT_FILE, Integer.valueOf(FILE)},
            {"UnmarkPrivate", CAT_FILE, Integer.valueOf(FILE)},
            {"ModifyFileExtendedAttributes", CAT_FILE, Integer.valueOf(FILE)},
            {"UpdateWorkarea", CAT_AREA, Integer.valueOf(FILE | AREA)},
            {"Assign", CAT_WORKFLOW, Integer.valueOf(FILE | WORKAREA)},
            {"AttachToTask", CAT_WORKFLOW, Integer.valueOf(FILE | TASK)},
            {"DetachFromTask", CAT_WORKFLOW, Integer.valueOf(FILE | TASK)},
            {"ModifyTaskProperties", CAT_WORKFLOW, Integer.valueOf(TASK)},
            {"RetryTask", CAT_WORKFLOW, Integer.valueOf(TASK)},
        }},
        // editor: submits to staging, publishes editions, creates workareas and sets their properties, sets owner,
        // group and file permissions, and manages jobs (change task owner, modify and end jobs).
        {"editor", Integer.valueOf(0), new Object[][] {
            {"Submit", CAT_FILE, Integer.valueOf(FILE | WORKAREA)},
            {"ModifyFileAndFolderPermissions", CAT_FILE, Integer.valueOf(FILE | WORKAREA)},
            {"ChangeOwner", CAT_AREA, Integer.valueOf(FILE | WORKAREA | EDITION | BRANCH)},
            {"ChangeGroup", CAT_AREA, Integer.valueOf(FILE | WORKAREA | EDITION | BRANCH)},
            {"CreateWorkarea", CAT_AREA, Integer.valueOf(BRANCH)},
            {"ModifyWorkareaProperties", CAT_AREA, Integer.valueOf(WORKAREA)},
            {"CreateEdition", CAT_AREA, Integer.valueOf(BRANCH | STAGING)},
            {"ChangeTaskOwner", CAT_WORKFLOW, Integer.valueOf(TASK)},
            {"ModifyJobProperties", CAT_WORKFLOW, Integer.valueOf(JOB)},
            {"EndJob", CAT_WORKFLOW, Integer.valueOf(JOB)},
        }},
        // admin: administers a branch: renames and deletes workareas and editions, creates, renames, deletes
        // sub-branches, sets branch properties and branch permissions (ACL entries on branches, stores, root).
        {"admin", Integer.valueOf(0), new Object[][] {
            {"DeleteWorkarea", CAT_AREA, Integer.valueOf(WORKAREA)},
            {"RenameWorkarea", CAT_AREA, Integer.valueOf(WORKAREA)},
            {"DeleteEdition", CAT_AREA, Integer.valueOf(EDITION)},
            {"RenameEdition", CAT_AREA, Integer.valueOf(EDITION)},
            {"ModifyEditionProperties", CAT_AREA, Integer.valueOf(EDITION)},
            {"CreateBranch", CAT_AREA, Integer.valueOf(BRANCH | STORE)},
            {"DeleteBranch", CAT_AREA, Integer.valueOf(BRANCH)},
            {"RenameBranch", CAT_AREA, Integer.valueOf(BRANCH)},
            {"ModifyBranchProperties", CAT_AREA, Integer.valueOf(BRANCH)},
            {"ModifyBranchPermissions", CAT_AREA, Integer.valueOf(BRANCH | STORE | SERVER)},
        }},
        // master: the server administrator: user and group administration (global operations), freezing and thawing
        // stores, server logs. Master users hold this role (and so every role) on every node.
        {"master", Integer.valueOf(0), new Object[][] {
            {"CreateTSUser", CAT_ADMIN, Integer.valueOf(GLOBAL)},
            {"DeleteTSUser", CAT_ADMIN, Integer.valueOf(GLOBAL)},
            {"CreateTSGroup", CAT_ADMIN, Integer.valueOf(GLOBAL)},
            {"DeleteTSGroup", CAT_ADMIN, Integer.valueOf(GLOBAL)},
            {"ManageServerLogs", CAT_ADMIN, Integer.valueOf(GLOBAL)},
            {"FreezeStore", CAT_AREA, Integer.valueOf(STORE)},
            {"ThawStore", CAT_AREA, Integer.valueOf(STORE)},
        }},
    };

    /**
     * Operations that change files: permitted only on nodes in a workarea, never on files of a staging area, an
     * edition or a revision (whatever the roles held there).
     */
    public static final String[] WORKAREA_ONLY = {
        "Edit", "CreateFile", "CreateForm", "CreateFolder", "GenerateForm", "Import", "UndoChanges",
        "RenameFilesAndFolders", "MoveFilesAndFolders", "DeleteFilesAndFolders", "RevertFile", "UndeleteFile",
        "MergeFile", "LockFile", "UnlockFile", "MarkPrivate", "UnmarkPrivate", "ModifyFileExtendedAttributes", "Submit",
        "ModifyFileAndFolderPermissions",
    };

    /** Role a workarea owner holds on his workarea and its files. */
    public static final String OWNER_ROLE = "author";
    /** Role a branch owner holds on his branch and everything below it. */
    public static final String BRANCH_OWNER_ROLE = "admin";
    /** Role of the master users (and the top of the table). */
    public static final String MASTER_ROLE = "master";

    private Roles() {
    }

    /** True when the operation changes files and so is permitted only in workareas (see {@link #WORKAREA_ONLY}). */
    public static boolean isWorkareaOnly(String operation) {
        for (String op : WORKAREA_ONLY) {
            if (op.equals(operation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The types-mask bit of a node kind code (1-7 files, 8 store, 9 branch, 10 workarea, 11 edition, 12 staging, 13
     * root, 14/16 placeholders count as their branch); 0 for an unknown kind.
     */
    public static int typeBit(int nodeKind) {
        switch (nodeKind) {
            case 1:
            case 5:
            case 6:
            case 7:
                return SIMPLEFILE;
            case 2:
                return FOLDER;
            case 3:
                return HOLE;
            case 4:
                return SYMLINK;
            case 8:
                return STORE;
            case 9:
            case Location.EDITION_PLACEHOLDER:
            case Location.WORKAREA_PLACEHOLDER:
                return BRANCH;
            case 10:
                return WORKAREA;
            case 11:
                return EDITION;
            case 12:
                return STAGING;
            case 13:
                return SERVER;
            default:
                return 0;
        }
    }
}
