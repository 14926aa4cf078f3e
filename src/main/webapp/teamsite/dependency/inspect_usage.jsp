<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.auth.CSClientContext,com.melvaza.ui.teamsite.dependency.InspectUsageContext" %><%
    // InspectUsageCommand: the dependees and dependents of the asset (parameters uai, external), or its message.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    InspectUsageContext usage = (InspectUsageContext) cs.getContext(InspectUsageContext.class);
    InspectUsageContext.DependencyInfo[] rows = usage.getDependencyInfoList();
    com.melvaza.cssdk.common.CSClient client = ((CSClientContext) cs.getContext(CSClientContext.class)).getCSClient();
%><!DOCTYPE html>
<html>
<head><title>Dependencies</title></head>
<body>
<h1>Dependencies<%= usage.getUai() == null ? "" : " of " + StringEscapeUtils.escapeHtml(usage.getFileName() == null ? usage.getUai() : usage.getFileName()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<% if (usage.getErrorMessage() != null) { %><p class="message"><%= StringEscapeUtils.escapeHtml(usage.getErrorMessage()) %></p><% } %>
<% if (rows != null && rows.length > 0) { %><table class="dependencies">
<tr><th>Usage</th><th>Name</th><th>Location</th></tr>
<% for (int i = 0; i < rows.length; i++) {
    CSNode n = rows[i].isExternal() ? null : client.getFile(new CSVPath(rows[i].getVpath())); %><tr>
<td><%= StringEscapeUtils.escapeHtml(rows[i].getUsage()) %></td>
<td><% if (n != null) { %><ts:nodeLink node="<%= n %>" url="<%= nodeUrl(n) %>"/><% } else { %><%= StringEscapeUtils.escapeHtml(rows[i].getFileName()) %><% } %></td>
<td><%= StringEscapeUtils.escapeHtml(rows[i].getLocation()) %></td>
</tr>
<% } %></table>
<% } %></body>
</html>
