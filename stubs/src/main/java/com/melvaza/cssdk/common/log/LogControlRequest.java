/*
 * Stand-in for the content server's client SDK (in-process stand-in): LogControlRequest, parsed server-log control
 * request (stat/head/tail/update).
 */
package com.melvaza.cssdk.common.log;

import org.apache.log4j.helpers.OptionConverter;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Parsed server-log control request (stat/head/tail/update):
 * <code>&lt;logcontrol action="stat|head|tail|update" log="webd.access.log" from="0" to="20" lines="20"&gt;
 * &lt;rotation time="daily"/&gt; or &lt;rotation size="10MB" backups="3"/&gt;&lt;/logcontrol&gt;</code>.
 * A missing or unreadable number is 0 (the command then applies its defaults); a missing action is "stat"; sizes may
 * carry a KB, MB or GB suffix.
 */
public class LogControlRequest {
    private static final String STAT = "stat";
    private static final String HEAD = "head";
    private static final String TAIL = "tail";
    private static final String UPDATE = "update";

    private final String action;
    private final String logId;
    private final int headFrom;
    private final int headTo;
    private final int numTailLines;
    private final RotationPolicy rotationPolicy;

    /** Empty request: action "stat", no log id. */
    public LogControlRequest() {
        action = STAT;
        logId = null;
        headFrom = 0;
        headTo = 0;
        numTailLines = 0;
        rotationPolicy = null;
    }

    /**
     * Parses <logcontrol action=".." log=".." from=".." to=".." lines=".."><rotation time=".."/> or <rotation size=".."
     * backups=".."/></logcontrol>.
     */
    public LogControlRequest(String requestXml) throws org.dom4j.DocumentException {
        if (requestXml == null) {
            throw new DocumentException("no log control request");
        }
        Element root = DocumentHelper.parseText(requestXml).getRootElement();
        if (!"logcontrol".equals(root.getName())) {
            throw new DocumentException("log control request must be <logcontrol>, not <" + root.getName() + ">");
        }
        String a = root.attributeValue("action");
        action = a == null || a.trim().length() == 0 ? STAT : a.trim();
        logId = root.attributeValue("log");
        headFrom = number(root.attributeValue("from"));
        headTo = number(root.attributeValue("to"));
        numTailLines = number(root.attributeValue("lines"));
        Element rotation = root.element("rotation");
        if (rotation == null) {
            rotationPolicy = null;
        } else if (rotation.attributeValue("time") != null) {
            rotationPolicy = new RotationPolicy(rotation.attributeValue("time"));
        } else if (rotation.attributeValue("size") != null) {
            rotationPolicy = new RotationPolicy(OptionConverter.toFileSize(rotation.attributeValue("size").trim(), 0L),
                number(rotation.attributeValue("backups")));
        } else {
            rotationPolicy = new RotationPolicy();
        }
    }

    private static int number(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "stat", "head", "tail" or "update". */
    public String getAction() {
        return action;
    }

    /** Action == stat. */
    public boolean isStatAction() {
        return STAT.equals(action);
    }

    /** Action == head. */
    public boolean isHeadAction() {
        return HEAD.equals(action);
    }

    /** Action == tail. */
    public boolean isTailAction() {
        return TAIL.equals(action);
    }

    /** Action == update. */
    public boolean isUpdateAction() {
        return UPDATE.equals(action);
    }

    /** Id of the log addressed (e.g. servletd, webd). */
    public String getLogId() {
        return logId;
    }

    /** First line for head (1-based). */
    public int getHeadFrom() {
        return headFrom;
    }

    /** Last line for head. */
    public int getHeadTo() {
        return headTo;
    }

    /** Number of lines for tail. */
    public int getNumTailLines() {
        return numTailLines;
    }

    /** Requested policy for update (null if none). */
    public RotationPolicy getRotationPolicy() {
        return rotationPolicy;
    }

    /** The request as &lt;logcontrol&gt; XML. */
    public String toString() {
        Element root = DocumentHelper.createElement("logcontrol");
        root.addAttribute("action", action);
        if (logId != null) {
            root.addAttribute("log", logId);
        }
        root.addAttribute("from", String.valueOf(headFrom));
        root.addAttribute("to", String.valueOf(headTo));
        root.addAttribute("lines", String.valueOf(numTailLines));
        if (rotationPolicy != null) {
            root.add(LogControlResponse.rotationElement(rotationPolicy));
        }
        return root.asXML();
    }
}
