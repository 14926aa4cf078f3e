<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CSNodeContext" %><%
    // CopyFileCommand / MoveFileCommand ask for the destination (a file or directory path; an existing
    // directory for several sources): the form posts the sources (vpath) and dest.vpath back.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode[] nodes = ((CSNodeContext) cs.getContext(CSNodeContext.class)).getNodes();
    CSVPath[] dest = ((CSNodeContext) cs.getContext(CSNodeContext.class, "dest")).getVPaths();
    String what = (nodes.length > 1) ? "an existing directory" : (nodes[0] instanceof com.melvaza.cssdk.filesys.CSDir) ? "a directory" : "a file or directory";
    String title = String.valueOf(request.getAttribute("iw_command_id")).endsWith("move_file") ? "Move" : "Copy";
%><!DOCTYPE html>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<ul class="nodes"><% for (int i = 0; i < nodes.length; i++) { %>
<li><ts:nodeLink node="<%= nodes[i] %>" url="<%= nodeUrl(nodes[i]) %>"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(nodes[i].getVPath().toString()) %>"/></li><% } %>
</ul>
<p><label>To <%= what %> <input type="text" name="dest.vpath" size="80" value="<%= StringEscapeUtils.escapeHtml(dest.length == 0 ? nodes[0].getVPath().getParentPath().toString() + "/" : dest[0].toString()) %>"/></label></p>
<p><input type="submit" value="<%= title %>"/></p>
</form>
</body>
</html>
