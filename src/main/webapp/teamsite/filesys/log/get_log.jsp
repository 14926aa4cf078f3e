<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="java.net.URLEncoder,org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSNode,com.melvaza.cssdk.filesys.CSRecord,com.melvaza.cssdk.filesys.CSUpdateRecord,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.log.LogContext" %><%
    // GetLogCommand: this page of the area's submit or update log (LogContext), newest first; each
    // record links to its own view.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSRecord[] log = ((LogContext) cs.getContext(LogContext.class)).getLog();
    CSNode area = ((CurrentNodeContext) cs.getContext(CurrentNodeContext.class)).getCurrentNode();
    String cmd = request.getContextPath() + "/command/iw.teamsite.filesys.log.";
    String areaParam = "&amp;vpath=" + URLEncoder.encode(area.getVPath().toString(), "UTF-8");
%><!DOCTYPE html>
<html>
<head><title>Log</title></head>
<body>
<h1>Log of <span class="area"><%= StringEscapeUtils.escapeHtml(area.getVPath().toString()) %></span></h1>
<%@ include file="../../common/messages.jspf" %>
<table class="records">
<tr><th>Record</th><th>Date</th><th>Into</th></tr>
<% for (int i = 0; log != null && i < log.length; i++) {
       // A submit record is asked for with its first file entry (GetSubmitRecordCommand runs on files only, not folders).
       boolean update = log[i] instanceof CSUpdateRecord;
       String node = update ? areaParam : null;
       for (int e = 0; node == null && e < log[i].getRecordEntries().length; e++) {
           CSNode f = log[i].getRecordEntries()[e].getFile();
           if (f instanceof com.melvaza.cssdk.filesys.CSFile && !(f instanceof com.melvaza.cssdk.filesys.CSDir)) node = "&amp;vpath=" + URLEncoder.encode(f.getVPath().toString(), "UTF-8");
       } %>
<tr><td><% if (node != null) { %><a href="<%= cmd + (update ? "get_update_record" : "get_submit_record") %>?record_id=<%= URLEncoder.encode(log[i].getId(), "UTF-8") + node %>"><%= StringEscapeUtils.escapeHtml(log[i].getId()) %></a><% } else { %><%= StringEscapeUtils.escapeHtml(log[i].getId()) %><% } %></td>
<td><%= log[i].getDate() %></td><td><%= StringEscapeUtils.escapeHtml(log[i].getTargetArea().getVPath().toString()) %></td></tr><% } %>
</table>
<%@ include file="pager.jspf" %>
</body>
</html>
