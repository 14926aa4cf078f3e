<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib prefix="ts" uri="urn:iw-cc:teamsite" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSRecord,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.log.LogContext" %><%
    // MergeLogCommand: the update records of the log (LogContext) and all their entries (RecordContext).
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSRecord[] log = ((LogContext) cs.getContext(LogContext.class)).getLog();
%><!DOCTYPE html>
<html>
<head><title>Update log</title></head>
<body>
<h1>Update log</h1>
<%@ include file="../../common/messages.jspf" %>
<table class="records">
<tr><th>Record</th><th>Date</th><th>Workarea</th><th></th></tr>
<% for (int i = 0; log != null && i < log.length; i++) { %>
<tr><td><%= StringEscapeUtils.escapeHtml(log[i].getId()) %></td><td><%= log[i].getDate() %></td>
<td><%= StringEscapeUtils.escapeHtml(log[i].getTargetArea().getVPath().toString()) %></td>
<td><ts:link JSP="/teamsite/common/menu_entry.jsp" objectForPermissionCheck="<%= log[i].getTargetArea() %>" command="iw.teamsite.filesys.log.compare_record_entries" label="Compare the files"
 url='<%= "record_id=" + java.net.URLEncoder.encode(log[i].getId(), "UTF-8") + "&vpath=" + java.net.URLEncoder.encode(log[i].getTargetArea().getVPath().toString(), "UTF-8") %>'/></td></tr><% } %>
</table>
<%@ include file="record_entries.jspf" %>
<%@ include file="pager.jspf" %>
</body>
</html>
