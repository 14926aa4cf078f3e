<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib prefix="ts" uri="urn:iw-cc:teamsite" %><%@ page import="java.net.URLEncoder,java.util.Iterator,org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.workflow.CSComment,com.melvaza.ui.teamsite.workflow.task.TaskContext" %><%
    // The task GetTaskDetailsCommand loaded (TaskContext): its fields, files, comments and the forms of its actions.
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
    String cmd = request.getContextPath() + "/command/iw.teamsite.workflow.task.";
    int id = t.getTaskid();
    String entryJsp = "/teamsite/common/menu_entry.jsp";
    String taskQuery = "taskid=" + id;
%><!DOCTYPE html>
<html>
<head><title>Task <%= id %></title></head>
<body>
<h1>Task <%= StringEscapeUtils.escapeHtml(t.getName()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<table class="task">
<tr><th>Type</th><td class="type"><%= t.getType() %></td></tr>
<tr><th>Owner</th><td class="owner"><% if (TaskContext.NO_USER_TASK_OWNER.equals(t.getOwner())) { %>(nobody)<% } else { %><ts:userLink user="<%= t.getTask().getOwner() %>"/><% } %></td></tr>
<tr><th>Job</th><td><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.job.get_job_details?jobid=<%= t.getTask().getWorkflowId() %>"><%= StringEscapeUtils.escapeHtml(t.getWorkflow().getName()) %></a></td></tr>
<tr><th>Area</th><td class="area"><%= StringEscapeUtils.escapeHtml(t.getWorkareaVPath()) %></td></tr>
<tr><th>Description</th><td class="description"><%= StringEscapeUtils.escapeHtml(org.apache.commons.lang.StringUtils.defaultString(t.getDescription())) %></td></tr>
<tr><th>Priority</th><td class="priority"><%= StringEscapeUtils.escapeHtml(t.getPriority() == null ? "" : t.getPriority()) %></td></tr>
<tr><th>Active</th><td class="active"><%= t.getTask().isActive() %></td></tr>
</table>
<h2>Files</h2>
<ul class="files">
<% com.melvaza.cssdk.filesys.CSAreaRelativePath[] taskPaths = t.getTask().getFiles(); int fi = 0;
   for (Iterator it = t.getTaskFiles(); it != null && it.hasNext();) { TaskContext.TaskFile f = (TaskContext.TaskFile) it.next();
       // the file's own entries: detach, its comments, a comment on it (checked for the file or the task)
       com.melvaza.cssdk.filesys.CSFile taskFile = t.getArea().getFile(taskPaths[fi++]);
       String fileVpath = taskFile.getVPath().toString();
       String fileQuery = taskQuery + "&vpath=" + URLEncoder.encode(fileVpath, "UTF-8"); %><li><%= StringEscapeUtils.escapeHtml(f.getName()) %><%= f.isModified() ? " (modified)" : "" %>
<ts:link JSP="<%= entryJsp %>" objectForPermissionCheck="<%= taskFile %>" url="<%= fileQuery %>" command="iw.teamsite.workflow.task.detach_file_from_task" label="Detach"/>
<ts:link JSP="<%= entryJsp %>" objectForPermissionCheck="<%= t.getTask() %>" url="<%= fileQuery %>" command="iw.teamsite.workflow.task.get_task_file_comments" label="Comments"/>
<form method="post" action="<%= cmd %>add_task_file_comment"><input type="hidden" name="taskid" value="<%= id %>"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(fileVpath) %>"/>
<input type="text" name="comment"/> <ts:link JSP="/teamsite/common/button_entry.jsp" objectForPermissionCheck="<%= t.getTask() %>" command="iw.teamsite.workflow.task.add_task_file_comment" label="Comment on the file"/></form></li>
<% } %></ul>
<h2>Comments</h2>
<ul class="comments">
<% CSComment[] comments = t.getComments(); for (int i = 0; comments != null && i < comments.length; i++) { %><li><%= StringEscapeUtils.escapeHtml(comments[i].getCreator()) %>: <%= StringEscapeUtils.escapeHtml(comments[i].getComment()) %></li>
<% } %></ul>
<h2>Actions</h2>
<ul class="actions">
<li><a href="<%= cmd %>transition_task?taskid=<%= id %>">Finish</a></li>
<li><a href="<%= cmd %>take_task?taskid=<%= id %>">Take</a></li>
<li><a href="<%= cmd %>return_task?taskid=<%= id %>">Return</a></li>
<li><a href="<%= cmd %>undo_finish_task?taskid=<%= id %>">Take back</a></li>
<li><a href="<%= cmd %>retry_submit?taskid=<%= id %>">Retry</a></li>
<li><a href="<%= cmd %>get_task_comments?taskid=<%= id %>">All comments</a></li>
<li><a href="<%= cmd %>browse_files_for_task?taskid=<%= id %>">Browse the task's files</a></li>
<li><ts:link JSP="<%= entryJsp %>" objectForPermissionCheck="<%= t.getTask() %>" url="<%= taskQuery %>" command="iw.teamsite.workflow.task.browse_files_for_task.create_file" label="New file for the task"/></li>
<% if (t.getTask() instanceof com.melvaza.cssdk.workflow.CSSubmitTask) { %><li><ts:link JSP="<%= entryJsp %>" objectForPermissionCheck="<%= t.getTask() %>" url="<%= taskQuery %>" command="iw.teamsite.workflow.task.resolve_task_conflicts" label="Resolve conflicts"/></li>
<% } %></ul>
<form method="post" action="<%= cmd %>add_task_comment"><input type="hidden" name="taskid" value="<%= id %>"/>
<p><label>Comment <input type="text" name="comment"/></label> <input type="submit" value="Add comment"/></p></form>
<form method="post" action="<%= cmd %>save_changes_task_details"><input type="hidden" name="taskid" value="<%= id %>"/>
<p><input type="hidden" name="key" value="description"/><label>Description <input type="text" name="value" value="<%= StringEscapeUtils.escapeHtml(org.apache.commons.lang.StringUtils.defaultString(t.getDescription())) %>"/></label></p>
<p><input type="hidden" name="key" value="owner"/><label>Owner <input type="text" id="owner" name="value" value="<%= StringEscapeUtils.escapeHtml(t.getOwner()) %>"/></label>
<ts:link JSP="<%= entryJsp %>" target="iw_chooser" command="iw.teamsite.access.get_users_with_roles" label="Choose" url='<%= "vpath=" + URLEncoder.encode(t.getWorkareaVPath(), "UTF-8")
    + "&role=reviewer&role=author&role=editor&role=admin&parent_field=owner&default_user=" + URLEncoder.encode(t.getOwner(), "UTF-8") %>'/></p>
<p><input type="hidden" name="key" value="custom-priority"/><label>Priority <input type="text" name="value" value="<%= StringEscapeUtils.escapeHtml(t.getPriority() == null ? "" : t.getPriority()) %>"/></label></p>
<p><label>Comment <input type="text" name="comment"/></label> <input type="submit" value="Save"/>
<ts:link JSP="/teamsite/common/button_entry.jsp" objectForPermissionCheck="<%= t.getTask() %>" command="iw.teamsite.workflow.task.set_task_attributes" label="Set attributes"/></p></form>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.get_tasks">My tasks</a></p>
</body>
</html>
