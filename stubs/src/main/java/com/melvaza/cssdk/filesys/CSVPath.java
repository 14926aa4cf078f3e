/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSVPath, parsed vpath value object
 * (equals/hashCode/toString by text).
 */
package com.melvaza.cssdk.filesys;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed vpath: <code>[//server]/store[/branch...[/WORKAREA/name|/STAGING|/EDITION/name[/path]]]</code>.
 * <code>WORKAREA</code>, <code>STAGING</code> and <code>EDITION</code> are reserved segments; the first one ends the
 * branch path; <code>&lt;branch&gt;/WORKAREA</code> and <code>&lt;branch&gt;/EDITION</code> alone are the placeholder
 * nodes. The text is normalised (repeated "/" after the server part and a trailing "/" dropped); equals, hashCode and
 * toString use it. A file revision is written <code>&lt;branch&gt;/STAGING/&lt;path&gt;;&lt;n&gt;</code>; the ";n"
 * suffix is kept as part of the last segment.
 */
public class CSVPath {
    /** Prefix of a server-qualified vpath. */
    public static final String SERVER_SLASH = "//";

    private static final String WORKAREA = "WORKAREA";
    private static final String STAGING = "STAGING";
    private static final String EDITION = "EDITION";

    /** Server name, null when the text did not start with "//". */
    private final String server;
    /** True when the text (after the server part) starts with "/". */
    private final boolean absolute;
    private final String[] segs;
    /** Index after the last branch segment (1 = no branch). */
    private final int branchEnd;
    private final int areaType;
    private final String areaName;
    /** Index after the area segments, -1 outside areas. */
    private final int areaEnd;
    private final String text;

    /** Parses; never throws (syntax errors show as getAreaType() -1 etc.). */
    public CSVPath(String path) {
        String p = path == null ? "" : path;
        String srv = null;
        String rest = p;
        if (p.startsWith(SERVER_SLASH)) {
            rest = p.substring(2);
            int i = rest.indexOf('/');
            srv = i < 0 ? rest : rest.substring(0, i);
            rest = i < 0 ? "" : rest.substring(i);
            if (srv.length() == 0) {
                srv = null;
            }
        }
        this.server = srv;
        this.absolute = srv != null || rest.startsWith("/");
        List<String> list = new ArrayList<String>();
        for (String seg : rest.split("/")) {
            if (seg.length() > 0) {
                list.add(seg);
            }
        }
        this.segs = list.toArray(new String[list.size()]);

        int bEnd = 1;
        int aType = -1;
        String aName = null;
        int aEnd = -1;
        if (absolute && segs.length > 1) {
            while (bEnd < segs.length && !isReserved(segs[bEnd])) {
                bEnd++;
            }
            if (bEnd > 1 && bEnd < segs.length) {
                String r = segs[bEnd];
                if (STAGING.equals(r)) {
                    aType = 2;
                    aName = STAGING;
                    aEnd = bEnd + 1;
                } else if (bEnd + 1 < segs.length) {
                    aType = WORKAREA.equals(r) ? 0 : 1;
                    aName = segs[bEnd + 1];
                    aEnd = bEnd + 2;
                }
            }
        }
        this.branchEnd = bEnd;
        this.areaType = aType;
        this.areaName = aName;
        this.areaEnd = aEnd;
        this.text = build(srv, absolute, segs, segs.length);
    }

    /** Copy. */
    public CSVPath(CSVPath other) {
        this(other == null ? null : other.text);
    }

    private static boolean isReserved(String seg) {
        return WORKAREA.equals(seg) || STAGING.equals(seg) || EDITION.equals(seg);
    }

    private static String build(String srv, boolean abs, String[] segs, int n) {
        StringBuilder sb = new StringBuilder();
        if (srv != null) {
            sb.append(SERVER_SLASH).append(srv);
        }
        for (int i = 0; i < n; i++) {
            if (i > 0 || abs) {
                sb.append('/');
            }
            sb.append(segs[i]);
        }
        if (sb.length() == 0 && abs) {
            sb.append('/');
        }
        return sb.toString();
    }

    /** The vpath made of the server part and the first n segments. */
    private CSVPath prefix(int n) {
        return new CSVPath(build(server, absolute, segs, n));
    }

    /** Element-wise getAreaRelativePath(). */
    public static CSAreaRelativePath[] extractAreaRelativePaths(CSVPath[] paths) {
        if (paths == null) {
            return null;
        }
        CSAreaRelativePath[] result = new CSAreaRelativePath[paths.length];
        for (int i = 0; i < paths.length; i++) {
            result[i] = paths[i] == null ? null : paths[i].getAreaRelativePath();
        }
        return result;
    }

    /** Server part or null if the path starts with a single "/". */
    public String getServerName() {
        return server;
    }

    /** First segment after the server. */
    public String getStoreName() {
        return absolute && segs.length > 0 ? segs[0] : null;
    }

    /** Vpath up to the store. */
    public CSVPath getStore() {
        return absolute && segs.length > 0 ? prefix(1) : null;
    }

    /** Branch path inside the store, e.g. "/main/dev" (null above branch level). */
    public String getBranchName() {
        if (!absolute || branchEnd <= 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < branchEnd; i++) {
            sb.append('/').append(segs[i]);
        }
        return sb.toString();
    }

    /** Vpath up to the branch. */
    public CSVPath getBranch() {
        return absolute && branchEnd > 1 ? prefix(branchEnd) : null;
    }

    /** 0 workarea, 1 edition, 2 staging, -1 none. */
    public int getAreaType() {
        return areaType;
    }

    /** Workarea/edition name, "STAGING", or null. */
    public String getAreaName() {
        return areaName;
    }

    /** Vpath up to the area, or null. */
    public CSVPath getArea() {
        return areaEnd < 0 ? null : prefix(areaEnd);
    }

    /** Part after the area ("" for the area itself), or null. */
    public CSAreaRelativePath getAreaRelativePath() {
        if (areaEnd < 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = areaEnd; i < segs.length; i++) {
            if (i > areaEnd) {
                sb.append('/');
            }
            sb.append(segs[i]);
        }
        return new CSAreaRelativePath(sb.toString());
    }

    /** Last segment ("" for the root). */
    public String getName() {
        return segs.length == 0 ? "" : segs[segs.length - 1];
    }

    /** Vpath without the last segment (null for the root). */
    public CSVPath getParentPath() {
        return segs.length == 0 ? null : prefix(segs.length - 1);
    }

    /** Same path without "//server". */
    public CSVPath getPathNoServer() {
        return new CSVPath(build(null, absolute, segs, segs.length));
    }

    /** Appends "/child" (child may contain slashes). */
    public CSVPath concat(String child) {
        return new CSVPath((text.endsWith("/") ? text : text + "/") + (child == null ? "" : child));
    }

    /** String order. */
    public int compareTo(CSVPath other) {
        return text.compareTo(other.text);
    }

    /** Case-insensitive order. */
    public int compareToIgnoreCase(CSVPath other) {
        return text.compareToIgnoreCase(other.text);
    }

    /** Case-insensitive equality. */
    public boolean equalsIgnoreCase(CSVPath other) {
        return other != null && text.equalsIgnoreCase(other.text);
    }

    /** Text after the last "." of the name, or null. */
    public String getExtension() {
        String name = getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? null : name.substring(i + 1);
    }

    /** Equal when the normalised texts are equal. */
    public boolean equals(Object o) {
        return o instanceof CSVPath && ((CSVPath) o).text.equals(text);
    }

    /** Hash of the normalised text. */
    public int hashCode() {
        return text.hashCode();
    }

    /** The normalised vpath text. */
    public String toString() {
        return text;
    }
}
