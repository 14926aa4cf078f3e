<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.teamsite.workflow.task.TaskContext,com.melvaza.ui.teamsite.workflow.task.TransitionTaskContext" %><%
    // Asks for the transition and comment of the task; posts back to the transition command that asked.
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
    TransitionTaskContext tt = (TransitionTaskContext) request.getAttribute("TransitionTaskContext");
    String[] transitions = tt.getPossibleTransitions();
    String selected = tt.getTransition();
%><!DOCTYPE html>
<html>
<head><title>Finish task</title></head>
<body>
<h1>Finish task <%= StringEscapeUtils.escapeHtml(t.getName()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="taskid" value="<%= t.getTaskid() %>"/>
<input type="hidden" name="do_transition" value="true"/>
<input type="hidden" name="cgi_transition" value="<%= tt.getCgi_transition() %>"/>
<% for (int i = 0; transitions != null && i < transitions.length; i++) { String tr = StringEscapeUtils.escapeHtml(transitions[i]); %><p><label><input type="radio" name="transition" value="<%= tr %>"<%= transitions[i].equals(selected) || (selected == null && i == 0) ? " checked=\"checked\"" : "" %>/> <%= tr %></label></p>
<% } %><p><label>Comment <textarea name="comment" rows="3" cols="60"><%= tt.getComment() == null ? "" : StringEscapeUtils.escapeHtml(tt.getComment()) %></textarea></label></p>
<p><input type="submit" value="Finish"/></p>
</form>
</body>
</html>
