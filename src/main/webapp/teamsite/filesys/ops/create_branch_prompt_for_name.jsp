<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.*,com.melvaza.ui.teamsite.auth.CSClientContext,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.ops.CreateBranchCommand" %><%
    // The form of CreateBranchCommand: name, base edition, owner, group, flags, description, lock model.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    String me = ((CSClientContext) cs.findContext(CSClientContext.class)).getUserName();
    String p = request.getParameter("name");
    // The group posted back, else the parent branch's group.
    String group = request.getParameter("groupName");
    if (group == null && node.getGroup() != null) group = node.getGroup().getName();
    if (group == null) group = "";
%><!DOCTYPE html>
<html>
<head><title>New branch</title></head>
<body>
<h1>New branch below <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.create_branch">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<p><label>Name <input type="text" name="name" value="<%= StringEscapeUtils.escapeHtml(p == null ? "" : p) %>"/></label></p>
<p><label>Base edition <select name="edition.vpath"><%
    if (node instanceof CSBranch) { %><option value="<%= StringEscapeUtils.escapeHtml(((CSBranch) node).getLastEdition().getVPath().toString()) %>">the newest</option><%
        CSEdition[] eds = ((CSBranch) node).getEditions(true, false, 0);
        for (int i = 0; i < eds.length; i++) { %><option value="<%= StringEscapeUtils.escapeHtml(eds[i].getVPath().toString()) %>"><%= StringEscapeUtils.escapeHtml(eds[i].getName()) %></option><% }
    } %></select></label></p>
<p><label>Owner <input type="text" name="userName" value="<%= StringEscapeUtils.escapeHtml(me) %>"/></label>
<label>Group <input type="text" name="groupName" value="<%= StringEscapeUtils.escapeHtml(group) %>"/></label></p>
<p><label>Lock model <select name="lock_model"><option value="0">submit locking</option><option value="1">optional write locks</option><option value="2">mandatory write locks</option></select></label></p>
<p><label><input type="checkbox" name="<%= CreateBranchCommand.PRIVATE_PREFIX %>.flag" value="true"/> private</label>
<label><input type="checkbox" name="<%= CreateBranchCommand.INHERIT_PREFIX %>.flag" value="true" checked/> inherits permissions</label><input type="hidden" name="<%= CreateBranchCommand.INHERIT_PREFIX %>.flag" value="false"/></p>
<p><label>Description <input type="text" name="<%= CreateBranchCommand.DESCRIPTION_PREFIX %>.comment"/></label></p>
<p><input type="submit" value="Create"/></p>
</form>
</body>
</html>
