/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of an association between two
 * associatables (nodes or external assets).
 */
package com.melvaza.cssdk.impl;

/**
 * A typed link from a primary to a secondary associatable, both named by their UAI (vpath text for nodes).
 */
public class Association {
    /** UAI of the primary (parent) end. */
    public String primary;
    /** UAI of the secondary (child) end. */
    public String secondary;
    /** Association type. */
    public String type;
    /** Bound to the revision rather than the path. */
    public boolean versionSpecific;

    /** A new association. */
    public Association(String primary, String secondary, String type, boolean versionSpecific) {
        this.primary = primary;
        this.secondary = secondary;
        this.type = type;
        this.versionSpecific = versionSpecific;
    }
}
