<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand,com.melvaza.ui.teamsite.filesys.ops.BLCAccessUpdateCommand.PermissionEntriesContext" %><%
    // The principals and roles selected so far (BLCAccessUpdateCommand, action select_users_roles), to be added
    // to the branch with action create.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class, "cn_vpath")).getCurrentNode();
    PermissionEntriesContext pes = (PermissionEntriesContext) cs.findContext(PermissionEntriesContext.class, null);
    String[] names = pes.getPrincipals();
    String[] types = pes.getTypes();
    String[] roles = pes.getRoles();
%><!DOCTYPE html>
<html>
<head><title>Selected users and roles</title></head>
<body>
<h1>Add to the permissions of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.blc_access_update">
<input type="hidden" name="cn_vpath.vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<table class="selected">
<tr><th>Principal</th><th>Type</th><th>Role</th></tr>
<% for (int i = 0; i < names.length; i++) {
    boolean group = String.valueOf(BLCAccessUpdateCommand.TYPE_GROUP).equals(types[i]);
%><tr><td><input type="hidden" name="principals" value="<%= StringEscapeUtils.escapeHtml(names[i]) %>"/><%= StringEscapeUtils.escapeHtml(names[i]) %></td>
<td><input type="hidden" name="types" value="<%= StringEscapeUtils.escapeHtml(types[i]) %>"/><%= group ? "group" : "user" %></td>
<td><input type="hidden" name="roles" value="<%= StringEscapeUtils.escapeHtml(roles[i]) %>"/><%= StringEscapeUtils.escapeHtml(roles[i]) %></td></tr>
<% } %></table>
<p><button type="submit" name="action" value="create">Add</button></p>
</form>
</body>
</html>
