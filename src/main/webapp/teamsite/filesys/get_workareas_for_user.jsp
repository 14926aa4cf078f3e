<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    CSNode[] nodes = ((com.melvaza.ui.teamsite.filesys.context.CSNodeContext) request.getAttribute("fs_list")).getNodes();
%><!DOCTYPE html>
<html>
<head><title>My workareas</title></head>
<body>
<h1><%= request.getParameter("userName") == null ? "My workareas" : "Workareas of " + org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getParameter("userName")) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Show: <a href="<%= request.getContextPath() %>/command/iw.teamsite.filesys.get_workareas_for_user?filter=owned_by">owned by me</a>
<a href="<%= request.getContextPath() %>/command/iw.teamsite.filesys.get_workareas_for_user?filter=shared_with">shared with me</a></p>
<%@ include file="/teamsite/filesys/node_list.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
