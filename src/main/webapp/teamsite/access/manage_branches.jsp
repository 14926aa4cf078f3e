<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib uri="urn:iw-cc:teamsite" prefix="ts" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="java.net.URLEncoder,com.melvaza.ui.base.auth.AuthorizationManager,com.melvaza.ui.base.command.config.CommandDescriptor,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.impl.command.CommandHandler,com.melvaza.ui.base.impl.context.ContextSetPrivate,com.melvaza.cssdk.filesys.CSBranch,com.melvaza.ui.teamsite.auth.CSClientContext" %><%!
    /** Whether the menu item "id" is offered on object o: the command the id names for o (a forward group chooses
     *  by canHandle, e.g. branch_config_not_allowed on configuration branches) allows it. */
    static boolean offered(ContextSet cs, String id, Object o) throws Exception {
        ((ContextSetPrivate) cs).setCurrentObject(o);
        try {
            CommandDescriptor cd = CommandHandler.findCommandDescriptor(id, cs);
            return cd != null && cd.getSharedInstance().isAllowed(cs) == AuthorizationManager.IS_ALLOWED;
        } finally {
            ((ContextSetPrivate) cs).setCurrentObject(null);
        }
    }
%><%
    // "Manage branches" (ManageBranchesCommand): the branches the user administers, each with its permission page
    // and, where offered, the new-branch form.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSBranch[] branches = ((CSClientContext) cs.findContext(CSClientContext.class)).getCSClient().getCurrentUser().getAdministrableBranches();
    String cmd = request.getContextPath() + "/command/";
%><!DOCTYPE html>
<html>
<head><title>Manage branches</title></head>
<body>
<h1>Manage branches</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<% if (branches.length == 0) { %><p>You administer no branch.</p><% } %>
<table class="branches">
<% for (int i = 0; i < branches.length; i++) {
    String vp = URLEncoder.encode(branches[i].getVPath().toString(), "UTF-8");
%><tr><td><ts:nodeLink node="<%= branches[i] %>" url="<%= nodeUrl(branches[i]) %>" label="<%= branches[i].getVPath().getPathNoServer().toString() %>"/></td>
<td><a href="<%= cmd %>iw.teamsite.filesys.ops.blc_get_permission_entries?cn_vpath.vpath=<%= vp %>">Permissions</a></td>
<td><% if (offered(cs, "iw.teamsite.filesys.ops.create_branch", branches[i])) { %><a href="<%= cmd %>iw.teamsite.filesys.ops.create_branch?vpath=<%= vp %>">New branch</a><% } else { %><span class="disabled">New branch</span><% } %></td></tr>
<% } %></table>
</body>
</html>
