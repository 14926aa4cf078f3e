<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.teamsite.filesys.context.FileContext" %><%
    // Asks for the task to attach the selected files to; posts back to the attach command with the files.
    FileContext files = (FileContext) request.getAttribute("FileContext");
    CSVPath[] vpaths = files.getVPaths();
%><!DOCTYPE html>
<html>
<head><title>Attach files to a task</title></head>
<body>
<h1>Attach files to a task</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<ul class="files">
<% for (int i = 0; i < vpaths.length; i++) { String v = StringEscapeUtils.escapeHtml(vpaths[i].toString()); %><li><input type="hidden" name="vpath" value="<%= v %>"/><%= v %></li>
<% } %></ul>
<p><label>Task id <input type="text" name="taskid"/></label> <input type="submit" value="Attach"/></p>
</form>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.get_tasks">My tasks</a></p>
</body>
</html>
