<%@ page contentType="text/html; charset=UTF-8" session="false" %><!DOCTYPE html>
<html>
<head><title>Incomplete forms</title></head>
<body>
<h1>Incomplete forms</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Complete the forms before attaching them to a task.</p>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.get_tasks">My tasks</a></p>
</body>
</html>
