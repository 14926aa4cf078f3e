<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext current = (com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext) request.getAttribute("CurrentNodeContext");
    CSNode node = current.getCurrentNode();
    String vpath = current.getVPath() == null ? "" : current.getVPath().toString();
%><!DOCTYPE html>
<html>
<head><title>exists</title></head>
<body>
<%@ include file="/teamsite/common/messages.jspf" %>
<p class="node_exist"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(vpath) %> exists.<% if (node != null && nodeUrl(node) != null) { %> <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/><% } %></p>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
