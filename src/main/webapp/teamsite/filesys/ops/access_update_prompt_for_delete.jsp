<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.ops.AccessUpdateCommand.PermissionEntryContext" %><%
    // Confirms the deletion of one role entry (AccessUpdateCommand, action delete): posts it back with confirm=true.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    PermissionEntryContext pe = (PermissionEntryContext) cs.findContext(PermissionEntryContext.class, null);
    boolean user = pe.isPrincipalTypeUser();
    String principal = StringEscapeUtils.escapeHtml(user ? pe.getUser() : pe.getGroup());
    String role = StringEscapeUtils.escapeHtml(pe.getRole());
%><!DOCTYPE html>
<html>
<head><title>Delete a permission</title></head>
<body>
<h1>Delete a permission of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.access_update">
<p>Delete the role <b><%= role %></b> of the <%= user ? "user" : "group" %> <b><%= principal %></b>?</p>
<input type="hidden" name="action" value="delete"/><input type="hidden" name="confirm" value="true"/>
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<input type="hidden" name="<%= user ? "pe_user" : "pe_group" %>" value="<%= principal %>"/>
<input type="hidden" name="pe_role" value="<%= role %>"/><input type="hidden" name="pe_kind" value="<%= pe.getKind() %>"/>
<p><input type="submit" value="Delete"/></p>
</form>
</body>
</html>
