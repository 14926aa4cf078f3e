<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib prefix="ts" uri="urn:iw-cc:teamsite" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.cssdk.workflow.CSTask,com.melvaza.ui.teamsite.filesys.context.FileContext,com.melvaza.ui.teamsite.wizard.WizardGetTasksCommand,com.melvaza.ui.teamsite.workflow.task.TaskListContext" %><%
    // Step 1 of the submit wizard: the tasks of the files' area (TaskListContext "tasklist") to attach the files to.
    CSTask[] tasks = ((TaskListContext) request.getAttribute("tasklist")).getTasks();
    FileContext files = (FileContext) request.getAttribute("FileContext");
    CSVPath[] vpaths = (files == null) ? new CSVPath[0] : files.getVPaths();
%><!DOCTYPE html>
<html>
<head><title>Select a task</title></head>
<body>
<h1>Select the task for the files</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.wizard.team_site_wizard">
<input type="hidden" name="iw_wizard_bean.navigation" value="1"/>
<ul class="files">
<% for (int i = 0; i < vpaths.length; i++) { String v = StringEscapeUtils.escapeHtml(vpaths[i].toString()); %><li><input type="hidden" name="vpath" value="<%= v %>"/><%= v %></li>
<% } %></ul>
<ul class="tasks">
<% for (int i = 0; tasks != null && i < tasks.length; i++) { %><li><label><input type="radio" name="taskid" value="<%= tasks[i].getId() %>"<%= i == 0 ? " checked=\"checked\"" : "" %>/> <%= StringEscapeUtils.escapeHtml(WizardGetTasksCommand.getTaskDropDownDisplayString(tasks[i])) %></label></li>
<% } %></ul>
<p><input type="submit" value="Next"/></p>
</form>
<% if (vpaths.length > 0) {
       // or a new job on the files (wizard_new_job), checked for the first file
       StringBuffer newJobQuery = new StringBuffer();
       for (int i = 0; i < vpaths.length; i++) newJobQuery.append(i == 0 ? "" : "&").append("vpath=").append(java.net.URLEncoder.encode(vpaths[i].toString(), "UTF-8"));
       com.melvaza.ui.teamsite.auth.CSClientContext client = (com.melvaza.ui.teamsite.auth.CSClientContext) com.melvaza.ui.base.context.ContextManager.getContextSetFromRequest(request).findContext(com.melvaza.ui.teamsite.auth.CSClientContext.class);
       com.melvaza.cssdk.filesys.CSNode first = client.getCSClient().getRoot().lookupByVPath(vpaths[0]); %>
<p><ts:link JSP="/teamsite/common/menu_entry.jsp" objectForPermissionCheck="<%= first %>" url="<%= newJobQuery.toString() %>" command="iw.teamsite.workflow.job.wizard_new_job" label="Start a new job instead"/></p>
<% } %></body>
</html>
