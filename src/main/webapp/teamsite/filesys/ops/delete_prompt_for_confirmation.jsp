<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CSNodeContext" %><%
    // DeleteCommand asks to confirm: the nodes left after its filter; the form posts them back with confirm=false.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode[] nodes = ((CSNodeContext) cs.getContext(CSNodeContext.class)).getNodes();
%><!DOCTYPE html>
<html>
<head><title>Delete</title></head>
<body>
<h1>Delete</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<p>Delete these items?</p>
<ul class="nodes"><% for (int i = 0; i < nodes.length; i++) { %>
<li><ts:nodeLink node="<%= nodes[i] %>" url="<%= nodeUrl(nodes[i]) %>"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(nodes[i].getVPath().toString()) %>"/></li><% } %>
</ul>
<input type="hidden" name="confirm" value="false"/>
<p><input type="submit" value="Delete"/></p>
</form>
</body>
</html>
