/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model, the data every node of the
 * file-system tree carries (root, store, branch, area, entry).
 */
package com.melvaza.cssdk.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data common to every node of the in-memory store: owner, group, description, dates, private flag, ACL entries with
 * their inheritance flag, unix mode and windows-style ACEs. Principals are kept by name. Access is guarded by
 * synchronizing on the {@link Server}.
 */
public class ModelNode {
    /** Owner user name (null = none). */
    public String owner;
    /** Group name (null = none). */
    public String group;
    /** Description (null = none). */
    public String description;
    /** Creation time. */
    public Date created = new Date();
    /** Last change (of the node or, for areas and branches, of anything below). */
    public Date lastModified = created;
    /** Private flag (branches, workareas: visible only to owner, group and ACL principals). */
    public boolean privateFlag;
    /** ACL entries defined on this node. */
    public final List<AclEntry> acl = new ArrayList<AclEntry>();
    /** Whether the node inherits the ACL entries of its parent. */
    public boolean inheritAcl = true;
    /** Unix mode bits, e.g. 0644. */
    public int unixMode;
    /** Explicit windows-style ACEs. */
    public final List<Ace> aces = new ArrayList<Ace>();
    /** Whether the node inherits the ACEs of its parent directory. */
    public boolean inheritAces = true;

    /** Copies the data of this node into another (lists are copied, entries shared: they are immutable). */
    public void copyNodeDataTo(ModelNode other) {
        other.owner = owner;
        other.group = group;
        other.description = description;
        other.created = created;
        other.lastModified = lastModified;
        other.privateFlag = privateFlag;
        other.acl.clear();
        other.acl.addAll(acl);
        other.inheritAcl = inheritAcl;
        other.unixMode = unixMode;
        other.aces.clear();
        other.aces.addAll(aces);
        other.inheritAces = inheritAces;
    }

    /** One ACL entry: principal (user or group name), role name and kind (1 allow, 0 deny). Immutable. */
    public static final class AclEntry {
        /** User or group name. */
        public final String principal;
        /** True when the principal is a group. */
        public final boolean isGroup;
        /** Role name. */
        public final String role;
        /** 1 allow, 0 deny. */
        public final int kind;

        /** An entry. */
        public AclEntry(String principal, boolean isGroup, String role, int kind) {
            this.principal = principal;
            this.isGroup = isGroup;
            this.role = role;
            this.kind = kind;
        }

        /** Same principal, principal type, role and kind. */
        public boolean equals(Object o) {
            if (!(o instanceof AclEntry)) {
                return false;
            }
            AclEntry e = (AclEntry) o;
            return e.principal.equals(principal) && e.isGroup == isGroup && e.role.equals(role) && e.kind == kind;
        }

        /** Hash of principal and role. */
        public int hashCode() {
            return principal.hashCode() * 31 + role.hashCode();
        }
    }

    /** One windows-style ACE: principal, permission bits and apply-to code (3 dir + children, 0 object). Immutable. */
    public static final class Ace {
        /** User or group name. */
        public final String principal;
        /** True when the principal is a group. */
        public final boolean isGroup;
        /** Permission bits as given. */
        public final int permission;
        /** Apply-to code as given. */
        public final int applyTo;

        /** An ACE. */
        public Ace(String principal, boolean isGroup, int permission, int applyTo) {
            this.principal = principal;
            this.isGroup = isGroup;
            this.permission = permission;
            this.applyTo = applyTo;
        }

        /** Same principal, principal type, permission and apply-to code. */
        public boolean equals(Object o) {
            if (!(o instanceof Ace)) {
                return false;
            }
            Ace a = (Ace) o;
            return a.principal.equals(principal) && a.isGroup == isGroup && a.permission == permission
                && a.applyTo == applyTo;
        }

        /** Hash of principal and permission. */
        public int hashCode() {
            return principal.hashCode() * 31 + permission;
        }
    }
}
