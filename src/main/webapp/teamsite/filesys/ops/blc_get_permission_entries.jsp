<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="java.util.List,org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.access.*,com.melvaza.cssdk.filesys.*,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.ops.BLCGetPermissionEntriesCommand,com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntriesContext" %><%
    // The branch's entries grouped per principal (BLCGetPermissionEntriesCommand); for local ones a form to
    // change or delete the roles, and a form to add entries (BLCAccessUpdateCommand).
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class, "cn_vpath")).getCurrentNode();
    // as the command does: the entries are those of the branch of an area, file or placeholder
    if (node instanceof CSFile) node = ((CSFile) node).getArea();
    if (node instanceof CSArea) node = ((CSArea) node).getBranch(); else if (node instanceof CSPlaceHolder) node = ((CSPlaceHolder) node).getBranch();
    PermissionEntriesContext pes = (PermissionEntriesContext) cs.findContext(PermissionEntriesContext.class, BLCGetPermissionEntriesCommand.LOCAL_AND_INHERITED);
    List[] groups = pes.getConsolidatedPermissionObjects();
    CSRole[] roles = node.getDelegableRoles(((com.melvaza.ui.teamsite.auth.CSClientContext) cs.findContext(com.melvaza.ui.teamsite.auth.CSClientContext.class)).getCSClient().getCurrentUser());
    String update = request.getContextPath() + "/command/iw.teamsite.filesys.ops.blc_access_update";
%><!DOCTYPE html>
<html>
<head><title>Branch permissions</title></head>
<body>
<h1>Branch permissions of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.branch_permissions_download?cn_vpath.vpath=<%= java.net.URLEncoder.encode(node.getVPath().toString(), "UTF-8") %>">Download as XML</a></p>
<table class="permissions">
<tr><th>Principal</th><th>Roles</th><th>Kind</th><th>Set on</th></tr>
<% for (int g = 0; groups != null && g < groups.length; g++) {
    PermissionEntriesContext.PermissionObject first = (PermissionEntriesContext.PermissionObject) groups[g].get(0);
    CSPrincipal p = first.getPrincipal();
    boolean user = p instanceof CSUser;
    String peName = user ? "pe_user" : "pe_group";
    String vp = StringEscapeUtils.escapeHtml(first.getVpath());
%><tr><td><% if (user) { %><ts:userLink user="<%= (CSUser) p %>"/><% } else { %><ts:groupLink group="<%= (CSGroup) p %>"/><% } %></td><td>
<%  if (first.isInherited()) {
        for (int i = 0; i < groups[g].size(); i++) { %><%= StringEscapeUtils.escapeHtml(((PermissionEntriesContext.PermissionObject) groups[g].get(i)).getRole().getName()) %> <% }
    } else { %><form method="post" action="<%= update %>"><input type="hidden" name="cn_vpath.vpath" value="<%= vp %>"/>
<input type="hidden" name="<%= peName %>" value="<%= StringEscapeUtils.escapeHtml(p.getName()) %>"/><input type="hidden" name="orig.<%= peName %>" value="<%= StringEscapeUtils.escapeHtml(p.getName()) %>"/>
<input type="hidden" name="pe_kind" value="<%= first.getKind() %>"/><input type="hidden" name="orig.pe_kind" value="<%= first.getKind() %>"/>
<%      java.util.Set held = new java.util.HashSet();
        for (int i = 0; i < groups[g].size(); i++) {
            String r = ((PermissionEntriesContext.PermissionObject) groups[g].get(i)).getRole().getName();
            held.add(r);
%><input type="hidden" name="orig.pe_roles" value="<%= StringEscapeUtils.escapeHtml(r) %>"/><%
        }
        for (int i = 0; roles != null && i < roles.length; i++) {
            String r = StringEscapeUtils.escapeHtml(roles[i].getName());
%><label><input type="checkbox" name="pe_roles" value="<%= r %>"<%= held.contains(roles[i].getName()) ? " checked" : "" %>/><%= r %></label> <%
        }
%><button type="submit" name="action" value="edit">Change</button> <button type="submit" name="action" value="delete">Delete</button></form><%
    } %></td><td><%= first.getKind() %></td><td><%= first.isInherited() ? vp : "here" %></td></tr>
<% } %></table>
<h2>Add entries</h2>
<form method="post" action="<%= update %>">
<input type="hidden" name="cn_vpath.vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<p><label>Principal <input type="text" name="principals"/></label>
<select name="types"><option value="1">user</option><option value="2">group</option></select>
<label>Role <select name="roles"><% for (int i = 0; roles != null && i < roles.length; i++) { %><option><%= StringEscapeUtils.escapeHtml(roles[i].getName()) %></option><% } %></select></label>
<button type="submit" name="action" value="select_users_roles">Review</button> <button type="submit" name="action" value="create">Add</button></p>
</form>
</body>
</html>
