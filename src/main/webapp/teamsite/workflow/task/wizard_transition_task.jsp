<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="com.melvaza.ui.teamsite.workflow.task.TaskContext,com.melvaza.ui.teamsite.workflow.task.WizardTransitionTaskContext" %><%
    // The end of the submit wizard: the task is finished (link to its feedback), or it is a CGI task whose CGI
    // the user starts from here (start_cgi=true).
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
    WizardTransitionTaskContext w = (WizardTransitionTaskContext) request.getAttribute("WizardTransitionTaskContext");
    String cmd = request.getContextPath() + "/command/";
%><!DOCTYPE html>
<html>
<head><title>Task</title></head>
<body>
<%@ include file="/teamsite/common/messages.jspf" %>
<% if (w.getShow_feedback()) { %><h1>Task <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(t.getName()) %> finished</h1>
<p><a href="<%= cmd %>iw.teamsite.workflow.workflow_feedback?taskid=<%= t.getTaskid() %>">Feedback</a></p>
<% } else { %><h1>Task <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(t.getName()) %> runs a form</h1>
<form method="post" action="<%= cmd %><%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="taskid" value="<%= t.getTaskid() %>"/>
<input type="hidden" name="start_cgi" value="true"/>
<p><input type="submit" value="Open the form"/></p>
</form>
<% } %><p><a href="<%= cmd %>iw.teamsite.workflow.task.get_tasks">My tasks</a></p>
</body>
</html>
