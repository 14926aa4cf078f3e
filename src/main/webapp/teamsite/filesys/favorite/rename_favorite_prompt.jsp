<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.teamsite.filesys.favorite.RenameFavoriteContext" %><%
    RenameFavoriteContext rename = (RenameFavoriteContext) request.getAttribute("RenameFavoriteContext");
    String label = StringEscapeUtils.escapeHtml(rename.getLabel() == null ? "" : rename.getLabel());
%><!DOCTYPE html>
<html>
<head><title>Rename favorite</title></head>
<body>
<h1>Rename favorite</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.favorite.rename_favorite">
<input type="hidden" name="favorite_label" value="<%= label %>"/>
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(rename.getVpathString() == null ? "" : rename.getVpathString()) %>"/>
<p><label>New name <input type="text" name="new_favorite_label" value="<%= label %>"/></label></p>
<p><button type="submit" name="rename_action" value="rename">Rename</button> <button type="submit" name="rename_action" value="cancel">Cancel</button></p>
</form>
</body>
</html>
