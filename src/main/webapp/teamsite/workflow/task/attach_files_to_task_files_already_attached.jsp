<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="com.melvaza.ui.teamsite.workflow.task.TaskContext" %><%
    // Some of the selected files were attached to the task before (the message says which task); the others were attached.
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
%><!DOCTYPE html>
<html>
<head><title>Files already attached</title></head>
<body>
<h1>Files already attached</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.get_task_details?taskid=<%= t.getTaskid() %>">Task details</a></p>
</body>
</html>
