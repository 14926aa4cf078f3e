<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext" %><%
    // SetOwnerCommand asks for the new owner: the form posts vpath and userName back.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.getContext(CurrentNodeContext.class)).getCurrentNode();
%><!DOCTYPE html>
<html>
<head><title>Owner</title></head>
<body>
<h1>Owner of <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Now: <ts:userLink user="<%= node.getOwner() %>"/></p>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<p>New owner: <ts:userSearch textWidgetName="userName" userType="15"/> <input type="submit" value="Set owner"/></p>
</form>
</body>
</html>
