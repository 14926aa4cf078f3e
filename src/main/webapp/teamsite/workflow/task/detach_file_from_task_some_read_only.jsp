<%@ page contentType="text/html; charset=UTF-8" session="false" %><!DOCTYPE html>
<html>
<head><title>Detach files</title></head>
<body>
<h1>Detach files</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p class="read_only">Some of the tasks are read-only or no longer active: the files stay attached to them.</p>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.get_tasks">My tasks</a></p>
</body>
</html>
