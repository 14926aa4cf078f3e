<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="java.net.URLEncoder,org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.access.*,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.FilePermissionsCommand,com.melvaza.ui.teamsite.filesys.WindowsFilePermissionContext,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext" %><%
    // The local and inherited ACEs of a file (FilePermissionsCommand, ACL servers) with the forms of
    // EditWindowsFilePermissionsCommand: delete (confirmed), add, inheritance on/off.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    String vp = node.getVPath().toString();
    String edit = request.getContextPath() + "/command/iw.teamsite.filesys.edit_windows_file_permissions";
    WindowsFilePermissionContext local = (WindowsFilePermissionContext) cs.findContext(WindowsFilePermissionContext.class, FilePermissionsCommand.LOCAL);
    int[] allowed = local.getAllowedPermissions();
%><!DOCTYPE html>
<html>
<head><title>Permissions</title></head>
<body>
<h1>Permissions of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<% for (int l = 0; l < 2; l++) {
    WindowsFilePermissionContext w = (l == 0) ? local : (WindowsFilePermissionContext) cs.findContext(WindowsFilePermissionContext.class, FilePermissionsCommand.INHERITED);
    CSWindowsACE[] aces = w.getPermissionAces();
%><h2><%= l == 0 ? "Local" : "Inherited" %> entries</h2>
<table class="<%= l == 0 ? "local" : "inherited" %>">
<% for (int i = 0; aces != null && i < aces.length; i++) {
    CSPrincipal p = aces[i].getPrincipal();
    boolean user = p instanceof CSUser;
%><tr><td><% if (user) { %><ts:userLink user="<%= (CSUser) p %>"/><% } else { %><ts:groupLink group="<%= (CSGroup) p %>"/><% } %></td>
<td><%= StringEscapeUtils.escapeHtml(w.getDisplayPermissionString(aces[i].getPermission())) %></td>
<td><% if (l == 0) { %><a href="<%= edit %>?action=delete&amp;confirm=false&amp;vpath=<%= URLEncoder.encode(vp, "UTF-8") %>&amp;pe_prin=<%= URLEncoder.encode(p.getName(), "UTF-8") %>&amp;pe_perm=<%= aces[i].getPermission() %>&amp;pe_prin_type=<%= user ? "user" : "group" %>">Delete</a><% } %></td></tr>
<% } %></table>
<% } %>
<h2>Add an entry</h2>
<form method="post" action="<%= edit %>"><input type="hidden" name="action" value="add"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(vp) %>"/>
<p><label>Principal <input type="text" name="new.pe_prin"/></label>
<select name="new.pe_prin_type"><option>user</option><option>group</option></select>
<select name="new.pe_perm"><% for (int i = 0; i < allowed.length; i++) { %><option value="<%= allowed[i] %>"><%= StringEscapeUtils.escapeHtml(local.getDisplayPermissionString(allowed[i])) %></option><% } %></select>
<input type="submit" value="Add"/></p>
</form>
<form method="post" action="<%= edit %>"><input type="hidden" name="action" value="inheritance"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(vp) %>"/>
<p><label><input type="checkbox" name="new.acl_inheritance" value="true"<%= local.getAclInheritance() ? " checked" : "" %>/> inherit the entries of the folder</label>
<label><input type="checkbox" name="new.cpy_local" value="true"/> keep the inherited entries as local ones when turning it off</label>
<input type="submit" value="Set"/></p>
</form>
</body>
</html>
