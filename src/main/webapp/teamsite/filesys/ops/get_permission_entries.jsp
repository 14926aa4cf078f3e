<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,java.net.URLEncoder,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.util.PaginationContext,com.melvaza.cssdk.access.*,com.melvaza.cssdk.filesys.*,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.ops.AccessUpdateCommand.PermissionEntriesContext,com.melvaza.ui.teamsite.filesys.ops.GetPermissionEntriesCommand" %><%
    // The node's local and inherited role entries (GetPermissionEntriesCommand); on a branch, store or
    // root a delete link per local entry and a form to add entries (AccessUpdateCommand).
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    // as the command does: the entries are those of the branch of an area, file or placeholder
    if (node instanceof CSFile) node = ((CSFile) node).getArea();
    if (node instanceof CSArea) node = ((CSArea) node).getBranch(); else if (node instanceof CSPlaceHolder) node = ((CSPlaceHolder) node).getBranch();
    boolean editable = node instanceof CSBranch || node instanceof CSStore || node instanceof CSRoot;
    String vp = node.getVPath().toString();
    String update = request.getContextPath() + "/command/iw.teamsite.filesys.ops.access_update";
%><!DOCTYPE html>
<html>
<head><title>Permissions</title></head>
<body>
<h1>Permissions of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<% for (int l = 0; l < 2; l++) {
    String id = (l == 0) ? GetPermissionEntriesCommand.LOCAL : GetPermissionEntriesCommand.INHERITED;
    PermissionEntriesContext pes = (PermissionEntriesContext) cs.findContext(PermissionEntriesContext.class, id);
    PaginationContext pg = (PaginationContext) cs.findContext(PaginationContext.class, id);
    PermissionEntriesContext.PermissionObject[] pos = pes.getPermissionEntries();
%><h2><%= l == 0 ? "Local" : "Inherited" %> entries (<%= pg.getTotalItems() %>)</h2>
<table class="<%= id %>">
<tr><th>Principal</th><th>Role</th><th>Kind</th><th>Set on</th><th></th></tr>
<%  for (int i = 0; pos != null && i < pos.length; i++) {
        CSPrincipal p = pos[i].getPrincipal();
        boolean user = p instanceof CSUser;
%><tr><td><% if (user) { %><ts:userLink user="<%= (CSUser) p %>"/><% } else { %><ts:groupLink group="<%= (CSGroup) p %>"/><% } %></td>
<td><%= StringEscapeUtils.escapeHtml(pos[i].getRole().getName()) %></td><td><%= pos[i].getKind() %></td>
<td><%= StringEscapeUtils.escapeHtml(pos[i].getVpath()) %></td>
<td><% if (l == 0 && editable) { %><a href="<%= update %>?action=delete&amp;confirm=false&amp;vpath=<%= URLEncoder.encode(vp, "UTF-8") %>&amp;<%= user ? "pe_user" : "pe_group" %>=<%= URLEncoder.encode(p.getName(), "UTF-8") %>&amp;pe_role=<%= URLEncoder.encode(pos[i].getRole().getName(), "UTF-8") %>&amp;pe_kind=<%= pos[i].getKind() %>">Delete</a><% } %></td></tr>
<%  } %></table>
<% } %>
<% if (editable) { %><h2>Add an entry</h2>
<form method="post" action="<%= update %>">
<input type="hidden" name="action" value="create"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(vp) %>"/>
<p><label>Principal <input type="text" name="principals"/></label>
<select name="types"><option value="1">user</option><option value="2">group</option></select>
<label>Role <select name="roles"><% CSRole[] roles = node.getDelegableRoles(((com.melvaza.ui.teamsite.auth.CSClientContext) cs.findContext(com.melvaza.ui.teamsite.auth.CSClientContext.class)).getCSClient().getCurrentUser()); for (int i = 0; roles != null && i < roles.length; i++) { %><option><%= StringEscapeUtils.escapeHtml(roles[i].getName()) %></option><% } %></select></label>
<input type="submit" value="Add"/></p>
</form><% } %>
</body>
</html>
