<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext current = (com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext) request.getAttribute("CurrentNodeContext");
    CSNode here = current.getCurrentNode();
    CSNode[] nodes = ((com.melvaza.ui.teamsite.filesys.context.CSNodeContext) request.getAttribute("FileContext")).getNodes();
%><!DOCTYPE html>
<html>
<head><title>Directory</title></head>
<body>
<h1>Directory <%= here == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(here.getVPath().toString()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<% if (here != null && here.getParent() != null) { %><p>Up: <ts:nodeLink node="<%= here.getParent() %>" url="<%= nodeUrl(here.getParent()) %>"/></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.favorite.add_favorite">
<% pageContext.setAttribute("selectName", "vpath"); %><%@ include file="/teamsite/filesys/node_list.jspf" %>
<%@ include file="/teamsite/filesys/menu_selection.jspf" %>
</form>
<%@ include file="/teamsite/filesys/menu_dir.jspf" %>
<%@ include file="/teamsite/filesys/also_links.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
