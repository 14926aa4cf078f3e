/*
 * Stand-in for the content server's client SDK (in-process stand-in): the evaluation of group membership, ACL
 * entries, ownership and roles on the in-memory store.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Area;
import com.melvaza.cssdk.impl.Branch;
import com.melvaza.cssdk.impl.Location;
import com.melvaza.cssdk.impl.ModelNode;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.Store;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Model computations behind the permission checks (callers synchronize on the server): group closure, the chain of
 * nodes a node inherits from, the roles a user holds on a node or anywhere, operation grants.
 */
final class AccessLogic {
    private AccessLogic() {
    }

    /** One node of an inheritance chain with its vpath. */
    static final class Link {
        /** The node's data. */
        final ModelNode node;
        /** The node's full vpath. */
        final String vpath;

        Link(ModelNode node, String vpath) {
            this.node = node;
            this.vpath = vpath;
        }
    }

    // ---- groups ----

    /** Names of the groups containing the user, directly (recurse false) or also through nested groups. */
    static Set<String> groupsOfUser(AccessModel m, String user, boolean recurse) {
        Set<String> direct = new LinkedHashSet<String>();
        for (AccessModel.Group g : m.groups.values()) {
            if (g.users.contains(user)) {
                direct.add(g.name);
            }
        }
        return recurse ? closeUpwards(m, direct) : direct;
    }

    /** Names of the groups containing the group, directly (recurse false) or transitively. */
    static Set<String> groupsOfGroup(AccessModel m, String group, boolean recurse) {
        Set<String> direct = new LinkedHashSet<String>();
        for (AccessModel.Group g : m.groups.values()) {
            if (g.groups.contains(group)) {
                direct.add(g.name);
            }
        }
        return recurse ? closeUpwards(m, direct) : direct;
    }

    /** The given groups plus every group containing one of them, transitively (cycle-safe). */
    private static Set<String> closeUpwards(AccessModel m, Set<String> start) {
        Set<String> result = new LinkedHashSet<String>(start);
        Deque<String> todo = new ArrayDeque<String>(start);
        while (!todo.isEmpty()) {
            String name = todo.pop();
            for (AccessModel.Group g : m.groups.values()) {
                if (g.groups.contains(name) && result.add(g.name)) {
                    todo.push(g.name);
                }
            }
        }
        return result;
    }

    /** Names of the member groups of group: direct ones, or all nested ones (cycle-safe). */
    static Set<String> memberGroups(AccessModel m, String group, boolean recurse) {
        Set<String> result = new LinkedHashSet<String>();
        AccessModel.Group g = m.groups.get(group);
        if (g == null) {
            return result;
        }
        Deque<String> todo = new ArrayDeque<String>();
        for (String sub : g.groups) {
            if (m.groups.containsKey(sub) && result.add(sub)) {
                todo.add(sub);
            }
        }
        while (recurse && !todo.isEmpty()) {
            AccessModel.Group sub = m.groups.get(todo.poll());
            for (String name : sub.groups) {
                if (m.groups.containsKey(name) && !name.equals(group) && result.add(name)) {
                    todo.add(name);
                }
            }
        }
        return result;
    }

    /** Names of the member users of group: direct ones, or also those of all nested groups. */
    static Set<String> memberUsers(AccessModel m, String group, boolean recurse) {
        Set<String> result = new LinkedHashSet<String>();
        AccessModel.Group g = m.groups.get(group);
        if (g == null) {
            return result;
        }
        addUsers(m, g, result);
        if (recurse) {
            for (String sub : memberGroups(m, group, true)) {
                addUsers(m, m.groups.get(sub), result);
            }
        }
        return result;
    }

    private static void addUsers(AccessModel m, AccessModel.Group g, Set<String> out) {
        for (String u : g.users) {
            if (m.users.containsKey(u)) {
                out.add(u);
            }
        }
    }

    /** True when user is a member of group, directly or through nested groups. */
    static boolean isMember(AccessModel m, String user, String group) {
        return user != null && group != null && memberUsers(m, group, true).contains(user);
    }

    /** True when the ACL entry (or ACE principal) names the user or one of the groups containing him. */
    static boolean matches(String principal, boolean isGroup, String user, Set<String> userGroups) {
        return isGroup ? userGroups.contains(principal) : principal.equals(user);
    }

    // ---- chains and subtrees ----

    /**
     * The node named by loc and the nodes above it, nearest first: entry, its parent dirs, area, branch, parent
     * branches, store, root. A revision starts at its staging area, a placeholder at its branch.
     */
    static List<Link> chain(Location loc) {
        List<Link> out = new ArrayList<Link>();
        Area area = loc.area;
        if (area != null) {
            String areaPath = area.vpath();
            if (loc.entry != null) {
                out.add(new Link(loc.entry, areaPath + "/" + loc.relPath));
            }
            if (loc.revision == null && loc.relPath != null) {
                int i = loc.relPath.lastIndexOf('/');
                while (i > 0) {
                    String dirPath = loc.relPath.substring(0, i);
                    ModelNode dir = area.tree.get(dirPath);
                    if (dir != null) {
                        out.add(new Link(dir, areaPath + "/" + dirPath));
                    }
                    i = loc.relPath.lastIndexOf('/', i - 1);
                }
            }
            out.add(new Link(area, areaPath));
        }
        for (Branch b = loc.branch; b != null; b = b.parent) {
            out.add(new Link(b, b.vpath()));
        }
        if (loc.store != null) {
            out.add(new Link(loc.store, loc.store.vpath()));
        }
        out.add(new Link(loc.server.root, "//" + loc.server.getName()));
        return out;
    }

    /**
     * The nodes of the chain whose ACL entries apply to the node: the node itself and, while a node inherits, the ones
     * above it.
     */
    static List<Link> effectiveChain(Location loc) {
        List<Link> all = chain(loc);
        List<Link> out = new ArrayList<Link>();
        for (Link l : all) {
            out.add(l);
            if (!l.node.inheritAcl) {
                break;
            }
        }
        return out;
    }

    /** Every node of the subtree named by loc (root: everything; store; branch with its areas and sub-branches). */
    static List<ModelNode> subtree(Location loc) {
        List<ModelNode> out = new ArrayList<ModelNode>();
        if (loc.area != null) {
            addArea(loc.area, out);
        } else if (loc.branch != null) {
            addBranch(loc.branch, out);
        } else if (loc.store != null) {
            addStore(loc.store, out);
        } else {
            out.add(loc.server.root);
            for (Store s : loc.server.stores.values()) {
                addStore(s, out);
            }
        }
        return out;
    }

    /** Every node of the server. */
    static List<ModelNode> allNodes(Server server) {
        List<ModelNode> out = new ArrayList<ModelNode>();
        out.add(server.root);
        for (Store s : server.stores.values()) {
            addStore(s, out);
        }
        return out;
    }

    /** Every branch of the server, depth first. */
    static List<Branch> allBranches(Server server) {
        List<Branch> out = new ArrayList<Branch>();
        for (Store s : server.stores.values()) {
            for (Branch b : s.branches) {
                addBranches(b, out);
            }
        }
        return out;
    }

    private static void addBranches(Branch b, List<Branch> out) {
        out.add(b);
        for (Branch c : b.children) {
            addBranches(c, out);
        }
    }

    private static void addStore(Store s, List<ModelNode> out) {
        out.add(s);
        for (Branch b : s.branches) {
            addBranch(b, out);
        }
    }

    private static void addBranch(Branch b, List<ModelNode> out) {
        out.add(b);
        if (b.staging != null) {
            addArea(b.staging, out);
        }
        for (Area e : b.editions) {
            addArea(e, out);
        }
        for (Area w : b.workareas.values()) {
            addArea(w, out);
        }
        for (Branch c : b.children) {
            addBranch(c, out);
        }
    }

    private static void addArea(Area a, List<ModelNode> out) {
        out.add(a);
        out.addAll(a.tree.values());
    }

    // ---- roles ----

    /** The names of all roles, in model order. */
    static Set<String> allRoles(AccessModel m) {
        return new LinkedHashSet<String>(m.roles.keySet());
    }

    /**
     * Roles user holds on the node named by loc: allowing ACL entries of the node and the nodes it inherits from for the
     * user or a group containing him, the owner roles (workarea owner: author there; branch owner: admin on the branch
     * and below), minus denied roles; a master holds every role. In model order.
     */
    static Set<String> rolesAt(Location loc, String user) {
        AccessModel m = loc.server.access;
        AccessModel.User u = m.getUser(user);
        if (u == null) {
            return new LinkedHashSet<String>();
        }
        return u.master ? allRoles(m) : grantedRolesAt(loc, user);
    }

    /** Roles user holds on the node named by loc through ACL entries and ownership (his master status not counted). */
    static Set<String> grantedRolesAt(Location loc, String user) {
        AccessModel m = loc.server.access;
        Set<String> groups = groupsOfUser(m, user, true);
        Set<String> allow = new LinkedHashSet<String>();
        Set<String> deny = new LinkedHashSet<String>();
        for (Link l : effectiveChain(loc)) {
            for (ModelNode.AclEntry e : l.node.acl) {
                if (matches(e.principal, e.isGroup, user, groups)) {
                    (e.kind == 0 ? deny : allow).add(e.role);
                }
            }
        }
        if (loc.area != null && loc.area.type == Area.WORKAREA && user.equals(loc.area.owner)) {
            allow.add(Roles.OWNER_ROLE);
        }
        for (Branch b = loc.branch; b != null; b = b.parent) {
            if (user.equals(b.owner)) {
                allow.add(Roles.BRANCH_OWNER_ROLE);
            }
        }
        allow.removeAll(deny);
        return ordered(m, allow);
    }

    /** Roles user holds on any of nodes (allowing entries and owner roles only); every role for a master. */
    static Set<String> rolesIn(AccessModel m, List<ModelNode> nodes, String user) {
        AccessModel.User u = m.getUser(user);
        if (u == null) {
            return new LinkedHashSet<String>();
        }
        if (u.master) {
            return allRoles(m);
        }
        Set<String> groups = groupsOfUser(m, user, true);
        Set<String> found = new LinkedHashSet<String>();
        for (ModelNode n : nodes) {
            for (ModelNode.AclEntry e : n.acl) {
                if (e.kind != 0 && matches(e.principal, e.isGroup, user, groups)) {
                    found.add(e.role);
                }
            }
            if (user.equals(n.owner)) {
                if (n instanceof Branch) {
                    found.add(Roles.BRANCH_OWNER_ROLE);
                } else if (n instanceof Area && ((Area) n).type == Area.WORKAREA) {
                    found.add(Roles.OWNER_ROLE);
                }
            }
        }
        return ordered(m, found);
    }

    /** Roles user holds anywhere on the server. */
    static Set<String> rolesAnywhere(Server server, String user) {
        return rolesIn(server.access, allNodes(server), user);
    }

    private static Set<String> ordered(AccessModel m, Set<String> names) {
        Set<String> out = new LinkedHashSet<String>();
        for (String r : m.roles.keySet()) {
            if (names.contains(r)) {
                out.add(r);
            }
        }
        return out;
    }

    /** True when one of the roles grants the operation. */
    static boolean grants(AccessModel m, Set<String> roles, String operation) {
        for (String r : roles) {
            AccessModel.Role role = m.roles.get(r);
            if (role != null && role.operations.contains(operation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when operation applies to the node named by loc: its types mask has the node's type bit, and a file-changing
     * operation is asked for a node of a workarea.
     */
    static boolean applies(Location loc, AccessModel.Operation op) {
        if ((op.typesMask & Roles.typeBit(loc.getKind())) == 0) {
            return false;
        }
        boolean inWorkarea = loc.revision == null && (loc.area == null || loc.area.type == Area.WORKAREA);
        return inWorkarea || !Roles.isWorkareaOnly(op.name);
    }

    /** The node-level permission check: the operation applies and a role user holds there grants it (masters: all). */
    static boolean permitted(Location loc, String user, String operation) {
        AccessModel m = loc.server.access;
        AccessModel.Operation op = m.operations.get(operation);
        AccessModel.User u = m.getUser(user);
        if (op == null || u == null || !applies(loc, op)) {
            return false;
        }
        return u.master || grants(m, rolesAt(loc, user), operation);
    }

    /**
     * False when a private branch or workarea on the chain hides the node from the user: only its owner, members of its
     * group and the principals of its ACL entries see it.
     */
    static boolean privateAllows(Location loc, String user) {
        AccessModel m = loc.server.access;
        Set<String> groups = null;
        for (Link l : chain(loc)) {
            ModelNode n = l.node;
            boolean hideable = n instanceof Branch || (n instanceof Area && ((Area) n).type == Area.WORKAREA);
            if (!hideable || !n.privateFlag || user.equals(n.owner)) {
                continue;
            }
            if (groups == null) {
                groups = groupsOfUser(m, user, true);
            }
            boolean named = n.group != null && groups.contains(n.group);
            for (ModelNode.AclEntry e : n.acl) {
                named |= e.kind != 0 && matches(e.principal, e.isGroup, user, groups);
            }
            if (!named) {
                return false;
            }
        }
        return true;
    }
}
