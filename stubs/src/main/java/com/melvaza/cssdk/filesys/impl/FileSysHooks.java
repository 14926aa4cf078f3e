/*
 * Stand-in for the content server's client SDK (in-process stand-in): entry points of the file-system side (node
 * lookup, submit, update, population) used by clients, the workflow side and population.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.impl.AccessHooks;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSUpdateResult;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Branch;
import com.melvaza.cssdk.impl.Entry;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.Lock;
import com.melvaza.cssdk.impl.ModelNode;
import com.melvaza.cssdk.impl.Record;
import com.melvaza.cssdk.impl.Revision;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.Store;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Static entry points of the file-system side: CSClientImpl calls the client-level lookups, the workflow side calls
 * {@link #lookup}, {@link #submit} and {@link #update}, StorePopulation calls {@link #populate}.
 */
public final class FileSysHooks {
    /** Submit flag: submit even if staging is newer. */
    public static final int SUBMIT_OVERRIDE_CONFLICTS = 1;
    /** Submit flag: leave conflicting files out. */
    public static final int SUBMIT_SKIP_CONFLICTS = 2;
    /** Submit flag: leave files locked by others out. */
    public static final int SUBMIT_SKIP_LOCKED = 4;
    /** Submit flag: unlock the files after the submit. */
    public static final int SUBMIT_UNLOCK = 8;

    private static final Log LOGGER = LogFactory.getLog(FileSysHooks.class);
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private FileSysHooks() {
    }

    /** CSClient.getRoot: the root handle (//server). */
    public static CSRoot root(CSClientImpl client) {
        return new RootImpl(client, new CSVPath(CSVPath.SERVER_SLASH + client.getServer().getName()));
    }

    /**
     * Handle of any node by vpath (root, store, branch, placeholder, area, dir, file, hole, symlink, revision), of the
     * class matching its current kind; null if none, but CSObjectNotFoundException for a revision vpath
     * (<code>.../STAGING/&lt;path&gt;;&lt;n&gt;</code>) naming no revision; CSInvalidVPathException if malformed
     * (= CSRoot.lookupByVPath).
     */
    public static CSNode lookup(CSClientImpl client, CSVPath vpath) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            Location loc = server.locate(vpath);
            if (loc == null && vpath.toString().matches(".*/STAGING/.*;\\d+")) {
                throw new CSObjectNotFoundException("no such revision: " + vpath);
            }
            return loc == null ? null : FileSysModel.handle(client, loc);
        }
    }

    /** CSClient.getFile: the file-like node at a vpath inside an area (the area vpath: its root dir), or null. */
    public static CSFile getFile(CSClientImpl client, CSVPath vpath) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            Location loc = server.locate(vpath);
            if (loc == null || loc.area == null) {
                return null;
            }
            if (loc.revision != null) {
                return FileSysModel.revisionHandle(client, loc.revision);
            }
            return FileSysModel.fileHandle(client, loc.area, loc.relPath);
        }
    }

    /** Throws CSObjectNotFoundException when validate is set and nothing of the kind is at vpath. */
    private static void validate(CSClientImpl client, CSVPath vpath, boolean validate, int kind)
        throws CSException {
        if (validate) {
            Location loc = client.getServer().locate(vpath);
            if (loc == null || loc.getKind() != kind || loc.relPath != null && loc.relPath.length() != 0) {
                throw new CSObjectNotFoundException("not found: " + vpath);
            }
        }
    }

    /** The part of vpath up to its branch; CSInvalidVPathException when it names no branch. */
    private static CSVPath branchPart(CSVPath vpath) throws CSException {
        CSVPath b = vpath == null ? null : vpath.getBranch();
        if (b == null) {
            throw new CSInvalidVPathException("no branch in vpath: " + vpath);
        }
        return b;
    }

    /** The part of vpath up to its area of the given type; CSInvalidVPathException when it names none. */
    private static CSVPath areaPart(CSVPath vpath, int areaType) throws CSException {
        CSVPath a = vpath == null ? null : vpath.getArea();
        if (a == null || vpath.getAreaType() != areaType) {
            throw new CSInvalidVPathException("no " + (areaType == Area.WORKAREA ? "workarea" : "edition") + " in vpath: "
                + vpath);
        }
        return a;
    }

    /** CSClient.getBranch. */
    public static CSBranch getBranch(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        CSVPath b = branchPart(vpath);
        validate(client, b, validate, 9);
        return new CSBranchImpl(client, b);
    }

    /** CSClient.getWorkarea. */
    public static CSWorkarea getWorkarea(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        CSVPath a = areaPart(vpath, Area.WORKAREA);
        validate(client, a, validate, 10);
        return new WorkareaImpl(client, a);
    }

    /** CSClient.getStaging. */
    public static CSStaging getStaging(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        CSVPath a = branchPart(vpath).concat("STAGING");
        validate(client, a, validate, 12);
        return new StagingImpl(client, a);
    }

    /** CSClient.getEdition. */
    public static CSEdition getEdition(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        CSVPath a = areaPart(vpath, Area.EDITION);
        validate(client, a, validate, 11);
        return new EditionImpl(client, a);
    }

    /** CSClient.getStore. */
    public static CSStore getStore(CSClientImpl client, CSVPath vpath, boolean validate) throws CSException {
        CSVPath st = vpath == null ? null : vpath.getStore();
        if (st == null) {
            throw new CSInvalidVPathException("no store in vpath: " + vpath);
        }
        validate(client, st, validate, 8);
        return new StoreImpl(client, st);
    }

    /** CSClient.getExternalAsset: a known external asset; CSObjectNotFoundException if unknown. */
    public static CSAssociatable getExternalAsset(CSClientImpl client, String uai, int flags) throws CSException {
        client.checkSession();
        if (uai == null || !Associations.isKnownAsset(client.getServer(), uai)) {
            throw new CSObjectNotFoundException("no such external asset: " + uai);
        }
        return new ExternalAssetImpl(client, uai);
    }

    /** The workarea model object at vpath; CSObjectNotFoundException when there is none. */
    private static Area workarea(CSClientImpl client, CSVPath vpath) throws CSException {
        Location loc = client.getServer().locate(vpath);
        if (loc == null || loc.area == null || loc.area.type != Area.WORKAREA || loc.relPath.length() != 0) {
            throw new CSObjectNotFoundException("no such workarea: " + vpath);
        }
        return loc.area;
    }

    /**
     * Submits paths of a workarea to its branch's staging as the client's user: unmodified
     * and private-to-workarea files are skipped; flags SUBMIT_*; fileComments (path text → comment, may be null) go
     * into the record entries. Returns the submit record, or null when nothing was submitted. CSConflictException when
     * a file conflicts (staging changed since the workarea copy) and neither override nor skip is set. The client's
     * user needs write access to the workarea (a workflow submits on behalf of its job; no Submit role needed).
     */
    public static CSSubmitRecord submit(CSClientImpl client, CSVPath workarea, CSAreaRelativePath[] paths,
                                        String comment, Map<String, String> fileComments, int flags)
        throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            Area wa = workarea(client, workarea);
            AccessHooks.checkWritable(client, new WorkareaImpl(client, new CSVPath(wa.vpath())));
            Record r = FileSysModel.submit(wa, AreaImpl.texts(paths), comment, fileComments, flags,
                client.getUserName());
            if (r != null) {
                LOGGER.info(client.getUserName() + " submitted " + r.items.size() + " file(s) from " + wa.vpath()
                    + " (" + r.id + ")");
            }
            return r == null ? null : new SubmitRecordImpl(client, r);
        }
    }

    /**
     * Updates targetArea from sourceArea (null = the branch's staging) for paths (null/empty = all), as
     * CSWorkarea.update with overwriteFlag 0-3, plus: updateDeletes = propagate deletions (holes), acquireLocks = lock
     * the updated files for the client's user.
     */
    public static CSUpdateResult update(CSClientImpl client, CSVPath targetArea, CSAreaRelativePath[] paths,
                                        CSVPath sourceArea, int overwriteFlag, boolean updateDeletes,
                                        boolean acquireLocks) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            Area target = workarea(client, targetArea);
            Area source = target.branch.staging;
            if (sourceArea != null) {
                Location loc = server.locate(sourceArea);
                if (loc == null || loc.area == null || loc.relPath.length() != 0) {
                    throw new CSObjectNotFoundException("no such area: " + sourceArea);
                }
                source = loc.area;
            }
            AccessHooks.checkWritable(client, new WorkareaImpl(client, new CSVPath(target.vpath())));
            return updateResult(client, FileSysModel.update(target, source, AreaImpl.texts(paths), overwriteFlag,
                updateDeletes, acquireLocks, client.getUserName()));
        }
    }

    /** The CSUpdateResult of an update's outcome. */
    static CSUpdateResult updateResult(CSClientImpl client, FileSysModel.UpdateOutcome outcome) {
        CSUpdateRecord record = outcome.record == null ? null : new UpdateRecordImpl(client, outcome.record);
        return new UpdateResultImpl(record, WorkareaImpl.array(outcome.notCopied));
    }

    // ---- population ----

    /**
     * Creates what a &lt;store&gt; population element describes unless it exists: the store, its branches (with
     * staging, editions, workareas, dirs, files, locks, ACL entries through AccessHooks);
     * ${...} already replaced.
     * <pre>
     * &lt;store name&gt; &lt;acl principal role [kind]/&gt;
     *   &lt;branch name [owner group lockModel description private inheritAcl base]&gt;   (base: parent edition)
     *     &lt;acl .../&gt;
     *     &lt;staging [comment user]&gt; &lt;dir path/&gt; &lt;file path [kind src]&gt;text &lt;ea name value/&gt;&lt;/file&gt;
     *     &lt;/staging&gt;       (one submit record: new revisions; skipped when a submit with that comment exists)
     *     &lt;edition name [description creator]/&gt;                    (publishes staging)
     *     &lt;workarea name [owner group description base private]&gt;
     *       &lt;acl/&gt; &lt;dir path/&gt; &lt;file path ...&gt;text&lt;/file&gt; (written unless the copy is already modified)
     *       &lt;lock path [owner comment]/&gt;
     *     &lt;/workarea&gt;
     *     &lt;branch ...&gt; (sub-branch)
     *   &lt;/branch&gt;
     * &lt;/store&gt;
     * </pre>
     * A branch without an edition element gets an "INITIAL" edition of its staging at its end.
     */
    public static void populate(CSClientImpl client, Element store) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            String name = required(store, "name");
            Store st = server.stores.get(name);
            if (st == null) {
                st = new Store(server, name);
                st.owner = store.attributeValue("owner", client.getUserName());
                server.stores.put(name, st);
                LOGGER.info("store " + st.vpath() + " created");
            }
            for (Iterator it = store.elementIterator(); it.hasNext();) {
                Element child = (Element) it.next();
                if ("acl".equals(child.getName())) {
                    populateAcl(client, st, st.vpath(), child);
                } else if ("branch".equals(child.getName())) {
                    populateBranch(client, st, null, child);
                } else {
                    LOGGER.warn("unknown element <" + child.getName() + "> in <store> skipped");
                }
            }
        }
    }

    /**
     * Links two existing nodes as an &lt;association parent child [type]/&gt; population element names them (vpaths;
     * the child uses, depends on, the parent) unless that link exists.
     */
    public static void populateAssociation(CSClientImpl client, Element e) throws CSException {
        CSNode parent = lookup(client, new CSVPath(required(e, "parent")));
        CSNode child = lookup(client, new CSVPath(required(e, "child")));
        if (parent == null || child == null) {
            throw new CSObjectNotFoundException("<association> names a missing node: " + (parent == null
                ? e.attributeValue("parent") : e.attributeValue("child")));
        }
        parent.createChildAssociations(new CSAssociatable[] {child}, e.attributeValue("type"), false);
    }

    private static String required(Element e, String attribute) throws CSException {
        String value = e.attributeValue(attribute);
        if (value == null || value.length() == 0) {
            throw new CSException(1, "<" + e.getName() + "> without " + attribute + " in population file");
        }
        return value;
    }

    private static void populateBranch(CSClientImpl client, Store st, Branch parent, Element e) throws CSException {
        String name = required(e, "name");
        Branch b = parent == null ? st.findBranch("/" + name) : st.findBranch(parent.path() + "/" + name);
        String user = client.getUserName();
        if (b == null) {
            String owner = e.attributeValue("owner", user);
            int lockModel = Integer.parseInt(e.attributeValue("lockModel", "0"));
            if (parent == null) {
                b = FileSysModel.newBranch(st, null, name, owner, e.attributeValue("group"),
                    e.attributeValue("description"), lockModel);
            } else {
                Area base = parent.findArea(Area.EDITION, e.attributeValue("base"));
                if (base == null) {
                    base = parent.lastEdition();
                }
                b = FileSysModel.createSubBranch(parent, name, owner, e.attributeValue("group"),
                    e.attributeValue("description"), base, lockModel, user);
            }
            b.privateFlag = Boolean.valueOf(e.attributeValue("private", "false")).booleanValue();
            b.inheritAcl = Boolean.valueOf(e.attributeValue("inheritAcl", "true")).booleanValue();
            LOGGER.info("branch " + b.vpath() + " created");
        }
        for (Iterator it = e.elementIterator(); it.hasNext();) {
            Element child = (Element) it.next();
            String kind = child.getName();
            if ("acl".equals(kind)) {
                populateAcl(client, b, b.vpath(), child);
            } else if ("staging".equals(kind)) {
                populateStaging(b, child, child.attributeValue("user", b.owner != null ? b.owner : user));
            } else if ("edition".equals(kind)) {
                String edition = required(child, "name");
                if (b.findArea(Area.EDITION, edition) == null) {
                    FileSysModel.publish(b, edition, child.attributeValue("description"), true,
                        child.attributeValue("creator", user));
                }
            } else if ("workarea".equals(kind)) {
                populateWorkarea(client, b, child);
            } else if ("branch".equals(kind)) {
                populateBranch(client, st, b, child);
            } else {
                LOGGER.warn("unknown element <" + kind + "> in <branch> skipped");
            }
        }
        if (b.editions.isEmpty()) {
            FileSysModel.publish(b, "INITIAL", null, true, user);
        }
    }

    /** An ACL entry on the node at vpath (model node n) unless it is there (principal: a group if one has the name). */
    private static void populateAcl(CSClientImpl client, ModelNode n, String vpath, Element e) throws CSException {
        String principal = required(e, "principal");
        String role = required(e, "role");
        int kind = Integer.parseInt(e.attributeValue("kind", "1"));
        CSGroup group = AccessHooks.group(client, principal);
        boolean isGroup = group.isValid();
        if (n.acl.contains(new ModelNode.AclEntry(principal, isGroup, role, kind))) {
            return;
        }
        CSPrincipal p = isGroup ? (CSPrincipal) group : AccessHooks.user(client, principal);
        AccessHooks.addPermissionEntry(client, lookup(client, new CSVPath(vpath)), AccessHooks.getRole(client, role,
            true), p, kind);
    }

    /** One submit record of the staging element's dirs and files (new revisions), unless done before. */
    private static void populateStaging(Branch b, Element e, String user) throws CSException {
        String comment = e.attributeValue("comment");
        Area staging = b.staging;
        for (Record r : b.store.records.values()) {
            if (comment != null && r.submit && r.target == staging && comment.equals(r.comment)) {
                return;
            }
        }
        Record record = new Record(b.store.newRecordId(true), true);
        record.user = user;
        record.comment = comment;
        record.target = staging;
        for (Iterator it = e.elementIterator(); it.hasNext();) {
            Element child = (Element) it.next();
            String path = new CSAreaRelativePath(required(child, "path")).toString();
            Entry old = staging.tree.get(path);
            if (comment == null && old != null && old.kind != 3) {
                continue;
            }
            Entry ne;
            if ("dir".equals(child.getName())) {
                if (old != null && old.kind == 2) {
                    continue;
                }
                ne = new Entry(2, user);
            } else if ("file".equals(child.getName())) {
                ne = fileEntry(child, user);
                if (old != null && FileSysModel.sameContent(old, ne)) {
                    continue;
                }
            } else {
                LOGGER.warn("unknown element <" + child.getName() + "> in <staging> skipped");
                continue;
            }
            for (String q = FileSysModel.parentPath(path); q.length() > 0; q = FileSysModel.parentPath(q)) {
                Entry d = staging.tree.get(q);
                if (d == null || d.kind != 2) {
                    stage(b, q, new Entry(2, user), user, record, d);
                }
            }
            ne.group = b.group;
            stage(b, path, ne, user, record, old);
        }
        if (!record.items.isEmpty()) {
            b.store.records.put(record.id, record);
            staging.lastModified = record.date;
            b.lastModified = record.date;
        }
    }

    private static void stage(Branch b, String path, Entry ne, String user, Record record, Entry old) {
        Revision r = FileSysModel.addRevision(b, path, ne, user, record, record.comment);
        FileSysModel.putInStaging(b, path, ne, r);
        Record.Item item = new Record.Item(path, r, old == null || old.kind == 3 ? 1 : 3);
        item.comment = record.comment;
        record.items.add(item);
    }

    /** A new file entry as a &lt;file&gt; element describes it: kind, content (text or src), extended attributes. */
    private static Entry fileEntry(Element e, String user) throws CSException {
        Entry ne = new Entry(Integer.parseInt(e.attributeValue("kind", "1")), user);
        String src = e.attributeValue("src");
        if (src != null) {
            ne.content = readSource(e, src);
        } else {
            ne.content = e.getText().trim().getBytes(UTF8);
        }
        for (Iterator it = e.elementIterator("ea"); it.hasNext();) {
            Element ea = (Element) it.next();
            ne.eas.put(required(ea, "name"), ea.attributeValue("value", ""));
        }
        return ne;
    }

    /** The bytes of src: absolute, else relative to the population file's folder, else to ${iw.home}. */
    private static byte[] readSource(Element e, String src) throws CSException {
        File f = new File(src);
        if (!f.isAbsolute()) {
            String doc = e.getDocument() == null ? null : e.getDocument().getName();
            File base = null;
            if (doc != null) {
                base = new File(doc.startsWith("file:") ? URI.create(doc).getPath() : doc).getParentFile();
            }
            if (base == null || !new File(base, src).isFile()) {
                base = new File(System.getProperty(Server.PROP_IW_HOME, "."));
            }
            f = new File(base, src);
        }
        try {
            InputStream in = new FileInputStream(f);
            try {
                return IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new CSException(1, "cannot read " + f + ": " + ex.getMessage());
        }
    }

    private static void populateWorkarea(CSClientImpl client, Branch b, Element e) throws CSException {
        String name = required(e, "name");
        String user = client.getUserName();
        Area wa = b.workareas.get(name);
        if (wa == null) {
            Area base = b.findArea(Area.EDITION, e.attributeValue("base"));
            if (base == null) {
                if (b.editions.isEmpty()) {
                    FileSysModel.publish(b, "INITIAL", null, true, user);
                }
                base = b.lastEdition();
            }
            wa = FileSysModel.createWorkarea(b, name, e.attributeValue("owner", user), e.attributeValue("group"),
                e.attributeValue("description"), base);
            wa.privateFlag = Boolean.valueOf(e.attributeValue("private", "false")).booleanValue();
            LOGGER.info("workarea " + wa.vpath() + " created");
        }
        String owner = wa.owner != null ? wa.owner : user;
        for (Iterator it = e.elementIterator(); it.hasNext();) {
            Element child = (Element) it.next();
            String kind = child.getName();
            if ("acl".equals(kind)) {
                populateAcl(client, wa, wa.vpath(), child);
                continue;
            }
            String path = new CSAreaRelativePath(required(child, "path")).toString();
            Entry old = wa.tree.get(path);
            if ("dir".equals(kind)) {
                if (old == null || old.kind == 3) {
                    FileSysModel.ensureParents(wa, path, owner, null);
                    DirImpl.create(wa, path, 2, owner);
                }
            } else if ("file".equals(kind)) {
                Entry ne = fileEntry(child, owner);
                if (old != null && (old.modified || FileSysModel.sameContent(old, ne))) {
                    continue;
                }
                FileSysModel.ensureParents(wa, path, owner, null);
                if (old != null && old.kind != 3) {
                    old.kind = ne.kind;
                    old.content = ne.content;
                    old.eas.clear();
                    old.eas.putAll(ne.eas);
                    FileSysModel.touch(wa, old, owner, true);
                } else {
                    DirImpl.create(wa, path, ne.kind, owner);
                    Entry created = wa.tree.get(path);
                    created.content = ne.content;
                    created.eas.putAll(ne.eas);
                }
            } else if ("lock".equals(kind)) {
                if (old != null && old.kind != 2 && old.kind != 3 && !b.locks.containsKey(path)) {
                    b.locks.put(path, new Lock(path, wa, child.attributeValue("owner", owner),
                        child.attributeValue("comment")));
                }
            } else {
                LOGGER.warn("unknown element <" + kind + "> in <workarea> skipped");
            }
        }
    }
}
