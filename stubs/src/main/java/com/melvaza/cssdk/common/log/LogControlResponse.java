/*
 * Stand-in for the content server's client SDK (in-process stand-in): LogControlResponse, result of a log control
 * request, rendered as XML.
 */
package com.melvaza.cssdk.common.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Result of a log control request, rendered as XML:
 * <code>&lt;logcontrolresponse status action log file canRotateBySize canRotateByTime size lastModified&gt;
 * &lt;rotation .../&gt;&lt;lines&gt;&lt;line&gt;..&lt;/line&gt;&lt;/lines&gt;&lt;messages&gt;&lt;message&gt;..&lt;/message&gt;
 * &lt;/messages&gt;&lt;/logcontrolresponse&gt;</code> (status only when given; rotation only with a policy; lines
 * only when given; lastModified in milliseconds).
 */
public class LogControlResponse {
    private final String status;
    private final String action;
    private final String logId;
    private final String logFile;
    private final boolean canRotateBySize;
    private final boolean canRotateByTime;
    private final long currentSize;
    private final long lastModified;
    private final RotationPolicy policy;
    private final List lines;
    private final List messages;

    /** Immutable value; toString() renders it as an XML document for the view. */
    public LogControlResponse(String status, String action, String logId, String logFile, boolean canRotateBySize,
            boolean canRotateByTime, long currentSize, long lastModified, RotationPolicy policy, List lines,
            List messages) {
        this.status = status;
        this.action = action;
        this.logId = logId;
        this.logFile = logFile;
        this.canRotateBySize = canRotateBySize;
        this.canRotateByTime = canRotateByTime;
        this.currentSize = currentSize;
        this.lastModified = lastModified;
        this.policy = policy;
        this.lines = lines == null ? null : Collections.unmodifiableList(new ArrayList(lines));
        this.messages = messages == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(new ArrayList(messages));
    }

    /** The response as XML. */
    public String toString() {
        Element root = DocumentHelper.createElement("logcontrolresponse");
        put(root, "status", status);
        put(root, "action", action);
        put(root, "log", logId);
        put(root, "file", logFile);
        root.addAttribute("canRotateBySize", String.valueOf(canRotateBySize));
        root.addAttribute("canRotateByTime", String.valueOf(canRotateByTime));
        root.addAttribute("size", String.valueOf(currentSize));
        root.addAttribute("lastModified", String.valueOf(lastModified));
        if (policy != null) {
            root.add(rotationElement(policy));
        }
        if (lines != null) {
            Element linesElement = root.addElement("lines");
            for (Iterator it = lines.iterator(); it.hasNext();) {
                linesElement.addElement("line").setText(String.valueOf(it.next()));
            }
        }
        Element messagesElement = root.addElement("messages");
        for (Iterator it = messages.iterator(); it.hasNext();) {
            messagesElement.addElement("message").setText(String.valueOf(it.next()));
        }
        return root.asXML();
    }

    private static void put(Element element, String name, String value) {
        if (value != null) {
            element.addAttribute(name, value);
        }
    }

    /** &lt;rotation time=".."/&gt;, &lt;rotation size=".." backups=".."/&gt; or &lt;rotation/&gt; for no rotation. */
    static Element rotationElement(RotationPolicy policy) {
        Element rotation = DocumentHelper.createElement("rotation");
        if (policy.getRotationTime() != null) {
            rotation.addAttribute("time", policy.getRotationTime());
        } else if (policy.getRotationSize() > 0) {
            rotation.addAttribute("size", String.valueOf(policy.getRotationSize()));
            rotation.addAttribute("backups", String.valueOf(policy.getMaxRollingIndex()));
        }
        return rotation;
    }
}
