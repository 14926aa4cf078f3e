<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.WindowsFilePermissionContext,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext" %><%
    // Confirms the deletion of an ACE (EditWindowsFilePermissionsCommand, action delete): posts it back with confirm=true.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    WindowsFilePermissionContext w = (WindowsFilePermissionContext) cs.findContext(WindowsFilePermissionContext.class, null);
    String prin = StringEscapeUtils.escapeHtml(w.getPrin());
%><!DOCTYPE html>
<html>
<head><title>Delete a permission</title></head>
<body>
<h1>Delete a permission of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.edit_windows_file_permissions">
<p>Delete the entry <b><%= StringEscapeUtils.escapeHtml(w.getDisplayPermissionString(Integer.parseInt(w.getPerm()))) %></b> of <b><%= prin %></b>?</p>
<input type="hidden" name="action" value="delete"/><input type="hidden" name="confirm" value="true"/>
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<input type="hidden" name="pe_prin" value="<%= prin %>"/><input type="hidden" name="pe_perm" value="<%= StringEscapeUtils.escapeHtml(w.getPerm()) %>"/>
<input type="hidden" name="pe_prin_type" value="<%= StringEscapeUtils.escapeHtml(w.getPrinType()) %>"/>
<p><input type="submit" value="Delete"/></p>
</form>
</body>
</html>
