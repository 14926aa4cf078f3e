<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.context.FileNameContext" %><%
    // RenameCommand found a file of the new name: the form posts vpath and name back with overwrite=true.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.getContext(CurrentNodeContext.class)).getCurrentNode();
    String name = StringEscapeUtils.escapeHtml(((FileNameContext) cs.getContext(FileNameContext.class)).getName());
%><!DOCTYPE html>
<html>
<head><title>Rename</title></head>
<body>
<h1>Rename <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<input type="hidden" name="name" value="<%= name %>"/>
<input type="hidden" name="overwrite" value="true"/>
<p>Replace the existing file <span class="file"><%= name %></span>?</p>
<p><input type="submit" value="Replace"/></p>
</form>
</body>
</html>
