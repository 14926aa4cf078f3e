/*
 * Stand-in for the content server's workflow instantiator: the server side of httpd/iw-bin/iwwft_instantiator.cgi,
 * which posts the UI's new-job request here, since the in-process content server runs inside the web application.
 */
package com.melvaza.cssdk.workflow.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.impl.Server;
import com.melvaza.cssdk.impl.Session;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Starts a job from a workflow template of <code>&lt;iwconfigs&gt;/wft/</code> (<code>iw_template_file</code>) for the
 * user of the request's <code>session</code>. A template is a population &lt;job&gt; (see WorkflowHooks.populate)
 * whose <code>${name}</code> placeholders take the request parameter of that name; each
 * <code>&lt;input name label value/&gt;</code> child is a field the user fills in (value: its default, used unless
 * <code>iw_use_defaults=false</code>). A request without <code>iw_start</code> answers the form of those fields (the
 * rest of the request in hidden fields), which posts back here; with it, the job starts with the user as owner,
 * <code>iw_workarea</code> as area, the <code>iw_file</code>s attached to its start tasks and a job variable for each
 * <code>iw_setwfarg_&lt;name&gt;</code>, and the answer redirects to <code>iw_onsuccess_url</code> plus
 * <code>jobid=&lt;id&gt;</code>. With <code>iw_wftask=true</code> the job is the nested job of the sub-workflow task
 * <code>iw_taskid</code> (TransitionTaskCommand), which gives its owner and area unless the request names them.
 */
public class InstantiatorServlet extends HttpServlet {
    private static final Log LOGGER = LogFactory.getLog(InstantiatorServlet.class);
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([\\w.]+)\\}");
    private static final String ARG_PREFIX = "iw_setwfarg_";

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
        req.setCharacterEncoding("UTF-8");
        Server server = Server.getDefault();
        Session session = server.findSession(req.getParameter("session"));
        if (session == null || !session.isActive()) {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, "no valid session");
            return;
        }
        String name = req.getParameter("iw_template_file");
        try {
            File dir = new File(InstalledLocations.getInstance().getIwconfigs(), "wft").getCanonicalFile();
            File file = new File(dir, String.valueOf(name)).getCanonicalFile();
            if (!dir.equals(file.getParentFile()) || !file.isFile()) {
                throw new CSException(1, "no such template: " + name);
            }
            String text = FileUtils.readFileToString(file, "UTF-8");
            if (req.getParameter("iw_start") == null) {
                form(req, res, DocumentHelper.parseText(text).getRootElement());
                return;
            }
            Element job = DocumentHelper.parseText(substitute(text, req)).getRootElement();
            String parentTask = "true".equals(req.getParameter("iw_wftask")) ? req.getParameter("iw_taskid") : null;
            if (parentTask == null) {
                job.addAttribute("owner", session.user);
            }
            if (req.getParameter("iw_workarea") != null) {
                job.addAttribute("area", req.getParameter("iw_workarea"));
            }
            String[] files = req.getParameterValues("iw_file");
            for (int i = 0; files != null && i < files.length; i++) {
                job.addElement("file").addAttribute("path", files[i]);
            }
            for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
                String p = (String) e.nextElement();
                if (p.startsWith(ARG_PREFIX)) {
                    job.addElement("variable").addAttribute("name", p.substring(ARG_PREFIX.length()))
                        .addAttribute("value", req.getParameter(p));
                }
            }
            int id = WorkflowHooks.instantiate(server.newClient(session, req.getLocale(), "iw-cc"), job, parentTask);
            LOGGER.info("job " + id + " started from template " + name + " by " + session.user);
            String next = req.getParameter("iw_onsuccess_url");
            if (next == null || next.length() == 0) {
                page(res, 200, "Job " + id + " started", "");
            } else {
                res.sendRedirect(next + (next.indexOf('?') < 0 ? "?" : "&") + "jobid=" + id);
            }
        } catch (CSException e) {
            page(res, 400, "New job", "<p class=\"error\">" + esc(e.getMessage()) + "</p>");
        } catch (DocumentException e) {
            page(res, 500, "New job", "<p class=\"error\">Template " + esc(name) + ": " + esc(e.getMessage()) + "</p>");
        } catch (UtildClientException e) {
            page(res, 500, "New job", "<p class=\"error\">" + esc(e.getMessage()) + "</p>");
        }
    }

    /** The template text with each ${name} replaced by the request parameter name (XML-escaped; none = empty). */
    private static String substitute(String text, HttpServletRequest req) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = req.getParameter(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(StringEscapeUtils.escapeXml(value == null ? "" : value)));
        }
        return m.appendTail(sb).toString();
    }

    /** The form of the template's inputs; the other request parameters go on in hidden fields. */
    private static void form(HttpServletRequest req, HttpServletResponse res, Element template) throws IOException {
        boolean defaults = !"false".equalsIgnoreCase(req.getParameter("iw_use_defaults"));
        Set<String> asked = new HashSet<String>();
        StringBuilder sb = new StringBuilder("<form method=\"post\" action=\"" + req.getContextPath()
                                             + "/iwwft_instantiator\">\n");
        for (Iterator it = template.elementIterator("input"); it.hasNext();) {
            Element in = (Element) it.next();
            String name = in.attributeValue("name");
            String value = req.getParameter(name) != null ? req.getParameter(name)
                : defaults ? in.attributeValue("value", "") : "";
            asked.add(name);
            sb.append("<p><label>").append(esc(in.attributeValue("label", name))).append(" <input type=\"text\" name=\"")
                .append(esc(name)).append("\" value=\"").append(esc(value)).append("\"/></label></p>\n");
        }
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String[] values = asked.contains(name) ? new String[0] : req.getParameterValues(name);
            for (int i = 0; i < values.length; i++) {
                sb.append("<input type=\"hidden\" name=\"").append(esc(name)).append("\" value=\"").append(esc(values[i]))
                    .append("\"/>\n");
            }
        }
        String[] files = req.getParameterValues("iw_file");
        sb.append("<p>Workarea: ").append(esc(req.getParameter("iw_workarea"))).append("</p>\n<ul class=\"files\">");
        for (int i = 0; files != null && i < files.length; i++) {
            sb.append("<li>").append(esc(files[i])).append("</li>");
        }
        sb.append("</ul>\n<p><input type=\"submit\" name=\"iw_start\" value=\"Start job\"/></p>\n</form>\n");
        String title = req.getParameter("iw_template_name");
        page(res, 200, "New job: " + (title == null ? req.getParameter("iw_template_file") : title), sb.toString());
    }

    private static void page(HttpServletResponse res, int status, String title, String body) throws IOException {
        res.setStatus(status);
        res.setContentType("text/html; charset=UTF-8");
        res.getWriter().write("<!DOCTYPE html>\n<html><head><title>" + esc(title) + "</title></head><body>\n<h1>"
                              + esc(title) + "</h1>\n" + body + "</body></html>\n");
    }

    private static String esc(String s) {
        return StringEscapeUtils.escapeHtml(s == null ? "" : s);
    }
}
