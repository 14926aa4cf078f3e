<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="java.net.URLEncoder,org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSArea,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.teamsite.filesys.context.CurrentAreaContext,com.melvaza.ui.teamsite.filesys.context.VPathContext,com.melvaza.ui.teamsite.workflow.task.TaskContext" %><%
    // The files of a task that needs attention, to compare with the other area (an update task's source;
    // else the staging area of the branch).
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
    CSVPath[] vpaths = ((VPathContext) request.getAttribute("VPathContext")).getVPaths();
    CurrentAreaContext otherCtx = (CurrentAreaContext) request.getAttribute("other");
    CSArea other = (otherCtx == null) ? null : otherCtx.getCurrentArea();
    StringBuffer compare = new StringBuffer(request.getContextPath() + "/command/iw.teamsite.filesys.compare_files?");
    for (int i = 0; i < vpaths.length; i++) {
        compare.append("vpath=").append(URLEncoder.encode(vpaths[i].toString(), "UTF-8")).append('&');
    }
    if (other != null) {
        compare.append("other.vpath=").append(URLEncoder.encode(other.getVPath().toString(), "UTF-8"));
    }
%><!DOCTYPE html>
<html>
<head><title>Resolve conflicts</title></head>
<body>
<h1>Resolve the conflicts of task <%= StringEscapeUtils.escapeHtml(t.getName()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<% if (other != null) { %><p>Other area: <span class="other"><%= StringEscapeUtils.escapeHtml(other.getVPath().toString()) %></span></p><% } %>
<ul class="files">
<% for (int i = 0; i < vpaths.length; i++) { %><li><%= StringEscapeUtils.escapeHtml(vpaths[i].toString()) %></li>
<% } %></ul>
<p><a href="<%= StringEscapeUtils.escapeHtml(compare.toString()) %>">Compare the files</a></p>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.retry_submit?taskid=<%= t.getTaskid() %>">Retry</a>
 <a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.retry_submit?taskid=<%= t.getTaskid() %>&amp;overwrite=true">Retry, overwriting</a></p>
</body>
</html>
