<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    CSNode[] nodes = ((com.melvaza.ui.teamsite.filesys.context.CSNodeContext) request.getAttribute("fs_list")).getNodes();
    CSNode here = ((com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext) request.getAttribute("CurrentNodeContext")).getCurrentNode();
%><!DOCTYPE html>
<html>
<head><title>Branches</title></head>
<body>
<h1>Branches of <%= here == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(here.getVPath().toString()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<%@ include file="/teamsite/filesys/node_list.jspf" %>
<%@ include file="/teamsite/filesys/menu_branch.jspf" %>
<%@ include file="/teamsite/filesys/also_links.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
