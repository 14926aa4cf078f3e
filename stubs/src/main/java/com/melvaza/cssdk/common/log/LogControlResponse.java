/*
 * Stand-in for the content server's client SDK (in-process stand-in): LogControlResponse, result of a log control
 * request, rendered as XML.
 */
package com.melvaza.cssdk.common.log;

import java.util.List;

/**
 * Result of a log control request, rendered as XML.
 */
public class LogControlResponse {
    /** Immutable value; toString() renders it as an XML document for the view. */
    public LogControlResponse(String status, String action, String logId, String logFile, boolean canRotateBySize,
            boolean canRotateByTime, long currentSize, long lastModified, RotationPolicy policy, List lines,
            List messages) {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
