/*
 * Stand-in for the content server's client SDK (in-process stand-in): the principal attributes that principal
 * queries filter and order on.
 */
package com.melvaza.cssdk.access.impl;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.impl.QueryEngine;
import com.melvaza.cssdk.impl.AccessModel;
import com.melvaza.cssdk.impl.Server;

import java.util.Locale;

/**
 * Values of the principal query attributes of user and group handles: name, displayname, description;
 * users also email, preferredui, tsuserid, userkind, ismaster, userdbid; groups tsgroupid. Unknown attributes and
 * those a principal lacks are null.
 */
public class PrincipalAttributes implements QueryEngine.AttributeSource {
    private final Server server;

    /** Attribute source reading the principals of server. */
    public PrincipalAttributes(Server server) {
        this.server = server;
    }

    /** Value of the attribute name of item (a CSUser or CSGroup handle). */
    public Object getAttribute(Object item, String name, CSInfoType infoType) throws CSException {
        String attr = name.toLowerCase(Locale.ENGLISH);
        CSPrincipal p = (CSPrincipal) item;
        synchronized (server) {
            AccessModel m = server.access;
            if (p instanceof CSGroup) {
                AccessModel.Group g = m.groups.get(p.getName());
                if (g == null) {
                    return "name".equals(attr) ? p.getName() : null;
                }
                if ("name".equals(attr)) {
                    return g.name;
                } else if ("displayname".equals(attr)) {
                    return g.fullName == null || g.fullName.length() == 0 ? g.name : g.fullName;
                } else if ("description".equals(attr)) {
                    return g.description;
                } else if ("tsgroupid".equals(attr)) {
                    return Integer.valueOf(g.id);
                }
                return null;
            }
            AccessModel.User u = m.getUser(p.getName());
            if (u == null) {
                return "name".equals(attr) ? p.getName() : null;
            }
            if ("name".equals(attr)) {
                return u.name;
            } else if ("displayname".equals(attr)) {
                return u.fullName == null || u.fullName.length() == 0 ? u.name : u.fullName;
            } else if ("description".equals(attr)) {
                return u.description;
            } else if ("email".equals(attr)) {
                return u.email;
            } else if ("preferredui".equals(attr)) {
                return u.preferredUI;
            } else if ("tsuserid".equals(attr)) {
                return Integer.valueOf(u.id);
            } else if ("userkind".equals(attr)) {
                return Integer.valueOf(u.kind);
            } else if ("ismaster".equals(attr)) {
                return Boolean.valueOf(u.master);
            } else if ("userdbid".equals(attr)) {
                return u.database;
            }
            return null;
        }
    }
}
