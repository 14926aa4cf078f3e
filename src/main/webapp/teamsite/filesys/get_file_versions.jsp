<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSFile,com.melvaza.ui.teamsite.filesys.context.CSNodeContext" %><%
    CSNode[] nodes = ((CSNodeContext) request.getAttribute("fs_list")).getNodes();
    CSNode[] current = ((CSNodeContext) request.getAttribute("current_revision")).getNodes();
    CSNode file = ((CSNodeContext) request.getAttribute("CurrentNodeContext")).getNodes()[0];
%><!DOCTYPE html>
<html>
<head><title>Versions</title></head>
<body>
<h1>Versions of <%= StringEscapeUtils.escapeHtml(file.getVPath().toString()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Folder: <ts:nodeLink node="<%= file.getParent() %>" url="<%= nodeUrl(file.getParent()) %>"/></p>
<%@ include file="/teamsite/filesys/menu_file.jspf" %>
<table class="versions">
<tr><th>Version</th><th>Modified</th><th>By</th><th></th></tr>
<% for (int i = 0; i < nodes.length; i++) {
    CSFile v = (CSFile) nodes[i];
    boolean isCurrent = current.length > 0 && v.getRevisionString().equals(((CSFile) current[0]).getRevisionString());
%><tr<%= isCurrent ? " class=\"current\"" : "" %>><td><%= StringEscapeUtils.escapeHtml(v.getRevisionString()) %><%= isCurrent ? " (current)" : "" %></td><td><%= v.getContentModificationDate() %></td><td><%= v.getLastModifier() == null ? "" : StringEscapeUtils.escapeHtml(v.getLastModifier().getName()) %></td>
<td><% if (!isCurrent && file.getVPath().getAreaType() == 0) { String revertQuery = "current." + fileQuery + "&vpath=" + java.net.URLEncoder.encode(v.getVPath().toString(), "UTF-8"); %><ts:link JSP="<%= entryJsp %>" objectForPermissionCheck="<%= file %>" url="<%= revertQuery %>" command="iw.teamsite.filesys.ops.revert" label="Revert to this"/><% } %></td></tr>
<% } %></table>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
