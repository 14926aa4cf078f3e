<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="java.util.List,org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.context.FileContext,com.melvaza.ui.teamsite.util.FormsPubUtils" %><%
    // Some selected files are your incomplete forms: lists them and offers to attach only the other files.
    FileContext files = (FileContext) request.getAttribute("FileContext");
    FormsPubUtils split = new FormsPubUtils();
    split.populateAllFiles(files.getNodes());
    List incomplete = split.getMyIncompleteForms();
    List others = split.getOtherFiles();
    String taskid = request.getParameter("taskid");
%><!DOCTYPE html>
<html>
<head><title>Incomplete forms</title></head>
<body>
<h1>Incomplete forms</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>These forms are not complete and will not be attached:</p>
<ul class="incomplete">
<% for (int i = 0; i < incomplete.size(); i++) { %><li><%= StringEscapeUtils.escapeHtml(((CSNode) incomplete.get(i)).getVPath().toString()) %></li>
<% } %></ul>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<% if (taskid != null) { %><input type="hidden" name="taskid" value="<%= StringEscapeUtils.escapeHtml(taskid) %>"/><% } %>
<ul class="files">
<% for (int i = 0; others != null && i < others.size(); i++) { String v = StringEscapeUtils.escapeHtml(((CSNode) others.get(i)).getVPath().toString()); %><li><input type="hidden" name="vpath" value="<%= v %>"/><%= v %></li>
<% } %></ul>
<p><input type="submit" value="Attach the other files"/></p>
</form>
</body>
</html>
