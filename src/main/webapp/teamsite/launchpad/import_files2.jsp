<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils" %><%
    com.melvaza.ui.teamsite.launchpad.ImportFilesLaunchpadContext imp = (com.melvaza.ui.teamsite.launchpad.ImportFilesLaunchpadContext) request.getAttribute("ImportFilesLaunchpadContext");
    String[] sources = imp.getSourcePath();
    String[] targets = imp.getVpaths();
%><!DOCTYPE html>
<html>
<head><title>Import files</title></head>
<body>
<h1>Import files into <%= StringEscapeUtils.escapeHtml(imp.getImportBasePath().toString()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<table class="imports">
<tr><th>Local file</th><th>Imported as</th></tr>
<% for (int i = 0; i < sources.length; i++) { %><tr><td><%= StringEscapeUtils.escapeHtml(sources[i]) %></td><td><%= StringEscapeUtils.escapeHtml(targets[i]) %></td></tr>
<% } %></table>
<%@ include file="/teamsite/launchpad/launchpad.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
