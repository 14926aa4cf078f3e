/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSAreaRelativePath, path inside an area
 * ("docs/a.html").
 */
package com.melvaza.cssdk.filesys;

/**
 * Path inside an area ("docs/a.html"; "" = the area root). Value object: equals/hashCode/toString by its text.
 */
public class CSAreaRelativePath {
    private final String path;

    /** Parses a path inside an area: repeated and leading/trailing "/" are dropped; null gives the area root. */
    public CSAreaRelativePath(String path) {
        StringBuilder sb = new StringBuilder();
        if (path != null) {
            for (String seg : path.split("/")) {
                if (seg.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append('/');
                    }
                    sb.append(seg);
                }
            }
        }
        this.path = sb.toString();
    }

    /** Last segment. */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Without last segment ("" at top). */
    public CSAreaRelativePath getParentPath() {
        int i = path.lastIndexOf('/');
        return new CSAreaRelativePath(i < 0 ? "" : path.substring(0, i));
    }

    /** Path is the area root. */
    public boolean isEmpty() {
        return path.length() == 0;
    }

    /** String order. */
    public int compareTo(CSAreaRelativePath other) {
        return path.compareTo(other.path);
    }

    /** Case-insensitive order. */
    public int compareToIgnoreCase(CSAreaRelativePath other) {
        return path.compareToIgnoreCase(other.path);
    }

    /** Equal when the texts are equal. */
    public boolean equals(Object o) {
        return o instanceof CSAreaRelativePath && ((CSAreaRelativePath) o).path.equals(path);
    }

    /** Hash of the text. */
    public int hashCode() {
        return path.hashCode();
    }

    /** The path text, without leading "/". */
    public String toString() {
        return path;
    }
}
