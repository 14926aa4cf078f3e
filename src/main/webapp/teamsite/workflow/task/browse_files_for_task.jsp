<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib prefix="ts" uri="urn:iw-cc:teamsite" %><%@ page import="java.net.URLEncoder,org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.*,com.melvaza.ui.base.widget.HierbrowserContext,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.workflow.task.TaskContext" %><%
    // The folder BrowseFilesForTaskCommand opened (the task's area or a folder below it, within the ceiling):
    // its folders lead further down, its files can be attached to the task.
    TaskContext t = (TaskContext) request.getAttribute("TaskContext");
    HierbrowserContext hb = (HierbrowserContext) request.getAttribute("HierbrowserContext");
    CSNode node = ((CurrentNodeContext) request.getAttribute("CurrentNodeContext")).getCurrentNode();
    CSNode[] children = (node instanceof CSWorkarea) ? ((CSWorkarea) node).getChildren()
            : (node instanceof CSDir) ? ((CSDir) node).getChildren() : new CSNode[0];
    String self = request.getContextPath() + "/command/" + request.getAttribute("iw_command_id") + "?taskid=" + t.getTaskid()
            + "&ceiling=" + URLEncoder.encode(hb.getCeiling(), "UTF-8") + "&" + hb.getPath_param() + "=";
%><!DOCTYPE html>
<html>
<head><title>Files for task <%= t.getTaskid() %></title></head>
<body>
<h1>Files for task <%= StringEscapeUtils.escapeHtml(t.getName()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p class="current"><%= StringEscapeUtils.escapeHtml(hb.getCurrent_path()) %></p>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.attach_files_to_task">
<input type="hidden" name="taskid" value="<%= t.getTaskid() %>"/>
<ul class="children">
<% for (int i = 0; i < children.length; i++) { String v = children[i].getVPath().toString(); %><li><% if (children[i] instanceof CSDir) { %><a href="<%= self + URLEncoder.encode(v, "UTF-8") %>"><%= StringEscapeUtils.escapeHtml(children[i].getVPath().getName()) %>/</a><% } else { %><label><input type="checkbox" name="vpath" value="<%= StringEscapeUtils.escapeHtml(v) %>"/> <%= StringEscapeUtils.escapeHtml(children[i].getVPath().getName()) %></label><% } %></li>
<% } %></ul>
<p><input type="submit" value="Attach to the task"/></p>
</form>
<% if (String.valueOf(request.getAttribute("iw_command_id")).endsWith(".create_file")) { // the create-file variant: a new file in this folder %>
<p><ts:link JSP="/teamsite/common/menu_entry.jsp" objectForPermissionCheck="<%= node %>" url='<%= "vpath=" + URLEncoder.encode(node.getVPath().toString(), "UTF-8") %>' command="iw.teamsite.filesys.ops.create_files" label="New file here"/></p><% } %>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.get_task_details?taskid=<%= t.getTaskid() %>">Task details</a></p>
</body>
</html>
