<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils" %><%
    CSNode[] nodes = ((com.melvaza.ui.teamsite.filesys.context.CSNodeContext) request.getAttribute("fs_list")).getNodes();
    String cmd = request.getContextPath() + "/command/iw.teamsite.filesys.favorite.";
%><!DOCTYPE html>
<html>
<head><title>Favorites</title></head>
<body>
<h1>Favorites</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<ul class="nodes">
<% for (int i = 0; i < nodes.length; i++) {
    Favorite fav = (Favorite) nodes[i];
    String label = StringEscapeUtils.escapeHtml(fav.getLabel());
    String vpath = StringEscapeUtils.escapeHtml(fav.getVPath().toString());
%><li><ts:nodeLink node="<%= fav %>" label="<%= fav.getLabel() %>" url="<%= nodeUrl(fav) %>"/>
<form method="post" action="<%= cmd %>remove_favorite"><input type="hidden" name="favorite_label" value="<%= label %>"/><input type="hidden" name="vpath" value="<%= vpath %>"/><input type="submit" value="Remove"/></form>
<form method="post" action="<%= cmd %>rename_favorite"><input type="hidden" name="favorite_label" value="<%= label %>"/><input type="hidden" name="vpath" value="<%= vpath %>"/><input type="submit" value="Rename"/></form></li>
<% } %></ul>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
