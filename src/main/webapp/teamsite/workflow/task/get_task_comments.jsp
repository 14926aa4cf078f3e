<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.teamsite.workflow.task.TaskCommentContext,com.melvaza.ui.teamsite.workflow.task.TaskContext" %><%
    // The comments GetTaskCommentsCommand / GetTaskFileCommentsCommand loaded (TaskCommentContext).
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
    TaskCommentContext c = (TaskCommentContext) request.getAttribute("TaskCommentContext");
    TaskCommentContext.Comment[] comments = c.getComments();
    String[] vpaths = request.getParameterValues("vpath");
%><!DOCTYPE html>
<html>
<head><title>Comments</title></head>
<body>
<h1>Comments of task <%= StringEscapeUtils.escapeHtml(t.getName()) %><%= vpaths == null ? "" : " on " + StringEscapeUtils.escapeHtml(vpaths[0]) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<table class="comments">
<tr><th>By</th><th>Date</th><th>Comment</th></tr>
<% for (int i = 0; i < comments.length; i++) { %><tr class="comment"><td><%= StringEscapeUtils.escapeHtml(comments[i].getCreator()) %></td><td><%= comments[i].getDate() %></td><td><%= StringEscapeUtils.escapeHtml(comments[i].getComment()) %></td></tr>
<% } %></table>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.get_task_details?taskid=<%= t.getTaskid() %>">Task details</a></p>
</body>
</html>
