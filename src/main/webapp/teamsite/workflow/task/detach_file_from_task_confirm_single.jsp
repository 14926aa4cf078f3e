<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.teamsite.filesys.context.FileContext" %><%
    // Asks to confirm the detach; posts back with confirm=false (no further confirmation) and the same task and files.
    CSVPath[] vpaths = ((FileContext) request.getAttribute("FileContext")).getVPaths();
    String taskid = request.getParameter("taskid");
%><!DOCTYPE html>
<html>
<head><title>Detach files</title></head>
<body>
<h1>Detach files<%= taskid == null ? "" : " from task " + StringEscapeUtils.escapeHtml(taskid) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<% if (taskid != null) { %><input type="hidden" name="taskid" value="<%= StringEscapeUtils.escapeHtml(taskid) %>"/><% } %>
<input type="hidden" name="confirm" value="false"/>
<ul class="files">
<% for (int i = 0; i < vpaths.length; i++) { String v = StringEscapeUtils.escapeHtml(vpaths[i].toString()); %><li><input type="hidden" name="vpath" value="<%= v %>"/><%= v %></li>
<% } %></ul>
<p><input type="submit" value="Detach"/></p>
</form>
</body>
</html>
