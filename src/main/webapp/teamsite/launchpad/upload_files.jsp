<%@ page contentType="text/html; charset=UTF-8" session="false" %><%
    com.melvaza.cssdk.filesys.CSVPath[] targets = ((com.melvaza.ui.teamsite.filesys.context.VPathContext) request.getAttribute("FileContext")).getVPaths();
%><!DOCTYPE html>
<html>
<head><title>Upload files</title></head>
<body>
<h1>Upload files</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<ul class="vpaths">
<% for (int i = 0; i < targets.length; i++) { %><li><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(targets[i].toString()) %></li>
<% } %></ul>
<%@ include file="/teamsite/launchpad/launchpad.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
