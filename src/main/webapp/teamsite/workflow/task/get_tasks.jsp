<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib prefix="ts" uri="urn:iw-cc:teamsite" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.workflow.CSTask,com.melvaza.ui.base.util.PaginationContext,com.melvaza.ui.teamsite.workflow.task.TaskContext,com.melvaza.ui.teamsite.workflow.task.TaskListContext" %><%
    // The tasks GetTasksCommand found (TaskListContext "tasklist"), one page of them.
    TaskListContext list = (TaskListContext) request.getAttribute("tasklist");
    PaginationContext pages = (PaginationContext) request.getAttribute("PaginationContext");
    CSTask[] tasks = (list == null || list.getTasks() == null) ? new CSTask[0] : list.getTasks();
    String self = request.getContextPath() + "/command/" + request.getAttribute("iw_command_id");
    String cmd = request.getContextPath() + "/command/";
%><!DOCTYPE html>
<html>
<head><title>Tasks</title></head>
<body>
<h1>Tasks</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="get" action="<%= self %>">
<select name="base_query"><option value="my_open_tasks">My open tasks</option><option value="unassigned_my_group_tasks">Unassigned group tasks</option><option value="my_complete_retrivable_tasks">Finished tasks I can take back</option><option value="all_tasks">All tasks</option></select>
<input type="submit" value="Show"/>
</form>
<table class="tasks">
<tr><th>Id</th><th>Task</th><th>Type</th><th>Owner</th><th>Job</th><th>Area</th><th>Description</th></tr>
<%
    TaskContext row = new TaskContext();
    for (int i = 0; i < tasks.length; i++) {
        if (tasks[i] == null) {
            continue;
        }
        row.setTask(tasks[i]);
%><tr class="task"><td><%= tasks[i].getId() %></td>
<td><a href="<%= cmd %>iw.teamsite.workflow.task.get_task_details?taskid=<%= tasks[i].getId() %>"><%= StringEscapeUtils.escapeHtml(row.getCurrentTask()) %></a></td>
<td><%= row.getType() %></td>
<td><% if (TaskContext.NO_USER_TASK_OWNER.equals(tasks[i].getOwner().getName())) { %>(nobody)<% } else { %><ts:userLink user="<%= tasks[i].getOwner() %>"/><% } %></td>
<td><a href="<%= cmd %>iw.teamsite.workflow.job.get_job_details?jobid=<%= tasks[i].getWorkflowId() %>"><%= StringEscapeUtils.escapeHtml(tasks[i].getWorkflow().getName()) %></a></td>
<td><%= StringEscapeUtils.escapeHtml(row.getWorkareaVPath()) %></td>
<td><%= StringEscapeUtils.escapeHtml(org.apache.commons.lang.StringUtils.defaultString(row.getDescription())) %></td></tr>
<%
    }
%></table>
<% if (pages != null && pages.getPageCount() > 1) { %><p>Page <%= pages.getCurrentPage() %> of <%= pages.getPageCount() %>
<% if (pages.getCurrentPage() > 1) { %><a href="<%= self %>?page=<%= pages.getCurrentPage() - 1 %>">previous</a><% } %>
<% if (pages.getCurrentPage() < pages.getPageCount()) { %><a href="<%= self %>?page=<%= pages.getCurrentPage() + 1 %>">next</a><% } %></p><% } %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
