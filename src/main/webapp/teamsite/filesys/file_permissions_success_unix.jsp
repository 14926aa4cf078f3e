<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.UnixFilePermissionContext,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext" %><%
    // The mode bits of a file or directory (FilePermissionsCommand, unix servers) and a form to change them
    // (SetUnixFilePermissionsCommand: three digits of 6 rw, 4 r, 2 w, 0 none; directories get x where readable).
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    UnixFilePermissionContext mode = (UnixFilePermissionContext) cs.findContext(UnixFilePermissionContext.class, null);
    String[] who = { "Owner", "Group", "Other" };
    int[] bits = { mode.getOwnerPermission(), mode.getGroupPermission(), mode.getOtherPermission() };
%><!DOCTYPE html>
<html>
<head><title>Permissions</title></head>
<body>
<h1>Permissions of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Mode <span class="mode"><%= StringEscapeUtils.escapeHtml(mode.getOctetString()) %></span></p>
<table class="unix">
<% for (int i = 0; i < 3; i++) { %><tr><th><%= who[i] %></th><td><%= (bits[i] & 4) != 0 ? "read" : "" %> <%= (bits[i] & 2) != 0 ? "write" : "" %></td></tr>
<% } %></table>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.set_unix_file_permissions">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<input type="hidden" name="permission" value="<%= StringEscapeUtils.escapeHtml(mode.getOctetString()) %>"/>
<p><label>New mode <input type="text" name="new.permission" size="3" value="<%= "" + bits[0] + bits[1] + bits[2] %>"/></label>
<input type="submit" value="Set"/></p>
</form>
</body>
</html>
