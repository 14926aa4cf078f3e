/*
 * Stand-in for the content server's client SDK (in-process stand-in): the association members shared by node
 * handles and external assets.
 */
package com.melvaza.cssdk.filesys.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.impl.Association;
import com.melvaza.cssdk.impl.Server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Association work on the server's association list, for an associatable named by its UAI (vpath text for nodes).
 * The associations handed out name the other end relative to the asking associatable: the child for child
 * associations, the parent for parent associations (the UI reads both through getSecondary()).
 */
final class Associations {
    private Associations() {
    }

    /** Associations where uai is primary (type null = any); recurse: also those of nodes below uai and the children's. */
    static CSAssociation[] children(CSClientImpl client, String uai, String type, boolean recurse)
        throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            List<CSAssociation> result = new ArrayList<CSAssociation>();
            Set<String> seen = new HashSet<String>();
            LinkedList<String> todo = new LinkedList<String>();
            todo.add(uai);
            seen.add(uai);
            while (!todo.isEmpty()) {
                String primary = todo.removeFirst();
                for (Association a : server.associations) {
                    boolean mine = a.primary.equals(primary)
                        || recurse && primary.equals(uai) && a.primary.startsWith(uai + "/");
                    if (mine && typeMatches(a.type, type)) {
                        result.add(new AssociationImpl(client, a.secondary));
                        if (recurse && seen.add(a.secondary)) {
                            todo.add(a.secondary);
                        }
                    }
                }
            }
            return result.toArray(new CSAssociation[result.size()]);
        }
    }

    /** Associations where uai is secondary (type null = any); their other end is the primary. */
    static CSAssociation[] parents(CSClientImpl client, String uai, String type) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            List<CSAssociation> result = new ArrayList<CSAssociation>();
            for (Association a : server.associations) {
                if (a.secondary.equals(uai) && typeMatches(a.type, type)) {
                    result.add(new AssociationImpl(client, a.primary));
                }
            }
            return result.toArray(new CSAssociation[result.size()]);
        }
    }

    /** Associations at either end of uai whose type matches the * / ? wildcard pattern query (null = any). */
    static CSAssociation[] query(CSClientImpl client, String uai, String query) throws CSException {
        client.checkSession();
        Pattern p = query == null ? null : SimpleFileImpl.wildcard(query);
        Server server = client.getServer();
        synchronized (server) {
            List<CSAssociation> result = new ArrayList<CSAssociation>();
            for (Association a : server.associations) {
                if (p != null && !p.matcher(a.type == null ? "" : a.type).matches()) {
                    continue;
                }
                if (a.primary.equals(uai)) {
                    result.add(new AssociationImpl(client, a.secondary));
                } else if (a.secondary.equals(uai)) {
                    result.add(new AssociationImpl(client, a.primary));
                }
            }
            return result.toArray(new CSAssociation[result.size()]);
        }
    }

    /** Adds links uai->other (asPrimary) or other->uai for each other (existing links are kept); returns them. */
    static CSAssociation[] create(CSClientImpl client, String uai, CSAssociatable[] others, String type,
                                  boolean versionSpecific, boolean asPrimary) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        List<CSAssociation> result = new ArrayList<CSAssociation>();
        if (others == null) {
            return new CSAssociation[0];
        }
        List<String> uais = new ArrayList<String>();
        for (CSAssociatable other : others) {
            uais.add(other.getUAI());
            if (other.isExternal()) {
                synchronized (server) {
                    server.externalAssets.add(other.getUAI());
                }
            }
        }
        synchronized (server) {
            for (String otherUai : uais) {
                String primary = asPrimary ? uai : otherUai;
                String secondary = asPrimary ? otherUai : uai;
                boolean exists = false;
                for (Association a : server.associations) {
                    if (a.primary.equals(primary) && a.secondary.equals(secondary)
                        && (a.type == null ? type == null : a.type.equals(type))) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    server.associations.add(new Association(primary, secondary, type, versionSpecific));
                }
                result.add(new AssociationImpl(client, otherUai));
            }
        }
        return result.toArray(new CSAssociation[result.size()]);
    }

    /** Removes the links of type (null = any) where uai is primary (asPrimary) or secondary. */
    static void delete(CSClientImpl client, String uai, String type, boolean asPrimary) throws CSException {
        client.checkSession();
        Server server = client.getServer();
        synchronized (server) {
            for (Iterator<Association> it = server.associations.iterator(); it.hasNext();) {
                Association a = it.next();
                if ((asPrimary ? a.primary : a.secondary).equals(uai) && typeMatches(a.type, type)) {
                    it.remove();
                }
            }
        }
    }

    /** True when uai is a known external asset (registered or named by an association). */
    static boolean isKnownAsset(Server server, String uai) {
        synchronized (server) {
            if (server.externalAssets.contains(uai)) {
                return true;
            }
            for (Association a : server.associations) {
                if (a.primary.equals(uai) || a.secondary.equals(uai)) {
                    return !uai.startsWith("/");
                }
            }
            return false;
        }
    }

    private static boolean typeMatches(String actual, String wanted) {
        return wanted == null || wanted.equals(actual);
    }
}
