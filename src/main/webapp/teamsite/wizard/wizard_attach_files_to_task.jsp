<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="com.melvaza.ui.teamsite.workflow.task.TaskContext" %><%
    // Step 2 of the submit wizard done (the files are attached, or were before): goes on to finishing the task.
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
%><!DOCTYPE html>
<html>
<head><title>Files attached</title></head>
<body>
<h1>Files attached to task <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(t.getName()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.wizard.team_site_wizard">
<input type="hidden" name="iw_wizard_bean.navigation" value="2"/>
<input type="hidden" name="taskid" value="<%= t.getTaskid() %>"/>
<p><input type="submit" value="Next"/></p>
</form>
</body>
</html>
