<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext" %><%
    // RenameCommand asks for the new name (also after name_the_same): the form posts vpath and name back.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.getContext(CurrentNodeContext.class)).getCurrentNode();
    String name = request.getParameter("name");
%><!DOCTYPE html>
<html>
<head><title>Rename</title></head>
<body>
<h1>Rename <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<p><label>New name <input type="text" name="name" value="<%= StringEscapeUtils.escapeHtml(name == null ? node.getVPath().getName() : name) %>"/></label></p>
<p><input type="submit" value="Rename"/></p>
</form>
</body>
</html>
