<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CSNodeContext" %><%
    // CopyFileCommand / MoveFileCommand found existing targets: the sources left (vpath) and dest.vpath
    // are posted back with overwrite=true.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode[] nodes = ((CSNodeContext) cs.getContext(CSNodeContext.class)).getNodes();
    CSVPath dest = ((CSNodeContext) cs.getContext(CSNodeContext.class, "dest")).getVPaths()[0];
    String title = String.valueOf(request.getAttribute("iw_command_id")).endsWith("move_file") ? "Move" : "Copy";
%><!DOCTYPE html>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<p>Replace the existing items in <span class="dest"><%= StringEscapeUtils.escapeHtml(dest.toString()) %></span> with these?</p>
<ul class="nodes"><% for (int i = 0; i < nodes.length; i++) { %>
<li><ts:nodeLink node="<%= nodes[i] %>" url="<%= nodeUrl(nodes[i]) %>"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(nodes[i].getVPath().toString()) %>"/></li><% } %>
</ul>
<input type="hidden" name="dest.vpath" value="<%= StringEscapeUtils.escapeHtml(dest.toString()) %>"/>
<input type="hidden" name="overwrite" value="true"/>
<p><input type="submit" value="Replace"/></p>
</form>
</body>
</html>
