/*
 * Stand-in for the content server's client SDK (in-process stand-in): the shared base of the in-process server.
 */
/**
 * Shared base of the in-process content server stand-in, and the map of its parts.
 *
 * <h3>Shared base (this package, common.impl, factory)</h3>
 * <ul>
 * <li>{@link com.melvaza.cssdk.impl.Server}: registry (one server per name; {@code getDefault()}), config keys,
 * sessions,
 * {@code newSystemClient()}, {@code qualify(vpath)}, {@code locate(vpath)} → {@link com.melvaza.cssdk.impl.Location}
 * (store, branch, placeholder, area, relPath, entry, revision; {@code getKind()}, {@code target()},
 * {@code parentTarget()}), seed loading of {@code ${iw.home}/seed/*.xml} through StorePopulation. One coarse lock:
 * {@code synchronized (server)}.</li>
 * <li>{@link com.melvaza.cssdk.impl.Handle}: key + client, equality by domain + key, {@code checkSession()}.</li>
 * <li>{@link com.melvaza.cssdk.impl.ModelNode} (owner, group, ACL, unix mode, ACEs, flags) and the store model
 * Store, Branch, Area, Entry, Revision, Lock, Record, Association (plain public fields).</li>
 * <li>{@link com.melvaza.cssdk.impl.ListCSIterator} (CSIterator, {@code page(all, offset, max)}),
 * {@link com.melvaza.cssdk.impl.ErrorRecord}, {@link com.melvaza.cssdk.impl.LocalFactory}.</li>
 * </ul>
 *
 * <h3>Parts</h3>
 * <ul>
 * <li>File system, change management: filesys.impl (NodeImpl, FileImpl, CSBranchImpl, FileSysHooks, the other
 * node handles), Store/Branch/Area/Entry/Revision/Lock/Record/Association here. Calls AccessHooks (owners, checks),
 * WorkflowHooks.getRelatedTaskIds, QueryEngine.select.</li>
 * <li>Access: access.impl (AccessHooks, UserImpl, GroupImpl, ...), {@link
 * com.melvaza.cssdk.impl.AccessModel}.</li>
 * <li>Workflow: workflow.impl (WorkflowHooks, ...), {@link com.melvaza.cssdk.impl.WorkflowModel}. Calls
 * FileSysHooks.lookup/submit/update and AccessHooks.</li>
 * <li>Query, XML, log, population: common.query (+ impl.QueryEngine), common.xml, common.log, population,
 * transform. StorePopulation replaces ${name}, then hands each child of &lt;population&gt; in document order to
 * AccessHooks.populate (user, group, database, role), FileSysHooks.populate (store) or WorkflowHooks.populate
 * (job).</li>
 * </ul>
 */
package com.melvaza.cssdk.impl;
