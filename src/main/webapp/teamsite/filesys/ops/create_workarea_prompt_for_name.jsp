<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.*,com.melvaza.ui.teamsite.auth.CSClientContext,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.ops.CreateWorkareaCommand" %><%
    // The form of CreateWorkareaCommand: name, base edition, owner, group (when shared), private flag, description.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    String me = ((CSClientContext) cs.findContext(CSClientContext.class)).getUserName();
    String p = request.getParameter("name");
%><!DOCTYPE html>
<html>
<head><title>New workarea</title></head>
<body>
<h1>New workarea on <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.create_workarea">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<p><label>Name <input type="text" name="name" value="<%= StringEscapeUtils.escapeHtml(p == null ? "" : p) %>"/></label></p>
<p><label>Base edition <select name="edition.vpath"><%
    if (node instanceof CSBranch) { %><option value="<%= StringEscapeUtils.escapeHtml(((CSBranch) node).getLastEdition().getVPath().toString()) %>">the newest</option><%
        CSEdition[] eds = ((CSBranch) node).getEditions(true, false, 0);
        for (int i = 0; i < eds.length; i++) { %><option value="<%= StringEscapeUtils.escapeHtml(eds[i].getVPath().toString()) %>"><%= StringEscapeUtils.escapeHtml(eds[i].getName()) %></option><% }
    } %></select></label></p>
<p><label>Owner <input type="text" name="userName" value="<%= StringEscapeUtils.escapeHtml(me) %>"/></label></p>
<p><label><input type="checkbox" name="<%= CreateWorkareaCommand.GROUP_PREFIX %>.flag" value="true"/> shared with the group</label>
<input type="text" name="groupName"/></p>
<p><label><input type="checkbox" name="<%= CreateWorkareaCommand.PRIVATE_PREFIX %>.flag" value="true"/> private</label></p>
<p><label>Description <input type="text" name="<%= CreateWorkareaCommand.DESCRIPTION_PREFIX %>.comment"/></label></p>
<p><input type="submit" value="Create"/></p>
</form>
</body>
</html>
