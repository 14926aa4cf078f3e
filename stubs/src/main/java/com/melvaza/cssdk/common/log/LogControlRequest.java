/*
 * Stand-in for the content server's client SDK (in-process stand-in): LogControlRequest, parsed server-log control
 * request (stat/head/tail/update).
 */
package com.melvaza.cssdk.common.log;

/**
 * Parsed server-log control request (stat/head/tail/update).
 */
public class LogControlRequest {
    /** Empty request: action "stat", no log id. */
    public LogControlRequest() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /**
     * Parses <logcontrol action=".." log=".." from=".." to=".." lines=".."><rotation time=".."/> or <rotation size=".."
     * backups=".."/></logcontrol>.
     */
    public LogControlRequest(String requestXml) throws org.dom4j.DocumentException {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** "stat", "head", "tail" or "update". */
    public String getAction() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Action == stat. */
    public boolean isStatAction() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Action == head. */
    public boolean isHeadAction() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Action == tail. */
    public boolean isTailAction() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Action == update. */
    public boolean isUpdateAction() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Id of the log addressed (e.g. servletd, webd). */
    public String getLogId() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** First line for head (1-based). */
    public int getHeadFrom() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Last line for head. */
    public int getHeadTo() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Number of lines for tail. */
    public int getNumTailLines() {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Requested policy for update (null if none). */
    public RotationPolicy getRotationPolicy() {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
