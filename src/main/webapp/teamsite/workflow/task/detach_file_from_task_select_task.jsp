<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.cssdk.workflow.CSTask,com.melvaza.ui.teamsite.filesys.context.FileContext,com.melvaza.ui.teamsite.workflow.task.TaskListContext" %><%
    // The file is attached to several tasks: asks which ones to detach it from (TaskListContext "tasklist").
    CSVPath[] vpaths = ((FileContext) request.getAttribute("FileContext")).getVPaths();
    CSTask[] tasks = ((TaskListContext) request.getAttribute("tasklist")).getTasks();
%><!DOCTYPE html>
<html>
<head><title>Detach a file</title></head>
<body>
<h1>Detach <%= StringEscapeUtils.escapeHtml(vpaths[0].toString()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(vpaths[0].toString()) %>"/>
<input type="hidden" name="confirm" value="false"/>
<ul class="tasks">
<% for (int i = 0; tasks != null && i < tasks.length; i++) { %><li><label><input type="checkbox" name="tasklist.taskid" value="<%= tasks[i].getId() %>"/> <%= StringEscapeUtils.escapeHtml(tasks[i].getName()) %> (<%= tasks[i].getId() %>), job <%= StringEscapeUtils.escapeHtml(tasks[i].getWorkflow().getName()) %></label></li>
<% } %></ul>
<p><input type="submit" value="Detach"/></p>
</form>
</body>
</html>
