<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.teamsite.filesys.context.FileContext,com.melvaza.ui.teamsite.workflow.task.TaskContext" %><%
    // Step 2 of the submit wizard done (the files are attached, or were before): goes on to finishing the task.
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
    FileContext files = (FileContext) request.getAttribute("FileContext");
    CSVPath[] vpaths = (files == null) ? new CSVPath[0] : files.getVPaths();
%><!DOCTYPE html>
<html>
<head><title>Files attached</title></head>
<body>
<h1>Files attached to task <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(t.getName()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<ul class="files">
<% for (int i = 0; i < vpaths.length; i++) { %><li><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(vpaths[i].toString()) %></li>
<% } %></ul>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.wizard.team_site_wizard">
<input type="hidden" name="iw_wizard_bean.navigation" value="2"/>
<input type="hidden" name="taskid" value="<%= t.getTaskid() %>"/>
<p><input type="submit" value="Next"/></p>
</form>
</body>
</html>
