/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSPathCommentPair, path + lock comment.
 */
package com.melvaza.cssdk.filesys;

/**
 * Path + lock comment (input of CSWorkarea.lockFiles).
 */
public class CSPathCommentPair {
    private final CSAreaRelativePath path;
    private final String comment;

    /** Input of lockFiles. */
    public CSPathCommentPair(CSAreaRelativePath path, String comment) {
        this.path = path;
        this.comment = comment;
    }

    /** The path to lock. */
    public CSAreaRelativePath getAreaRelativePath() {
        return path;
    }

    /** The lock comment. */
    public String getComment() {
        return comment;
    }
}
