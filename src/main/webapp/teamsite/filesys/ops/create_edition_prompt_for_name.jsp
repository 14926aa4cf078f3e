<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext" %><%
    // The form of CreateEditionCommand: the name and comment of the edition to publish.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    String p = request.getParameter("name");
%><!DOCTYPE html>
<html>
<head><title>New edition</title></head>
<body>
<h1>Publish an edition of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.create_edition">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<p><label>Name <input type="text" name="name" value="<%= StringEscapeUtils.escapeHtml(p == null ? "" : p) %>"/></label></p>
<p><label>Comment <input type="text" name="comment"/></label></p>
<p><input type="submit" value="Publish"/></p>
</form>
</body>
</html>
