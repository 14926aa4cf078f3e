<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.util.BooleanContext,com.melvaza.ui.teamsite.filesys.context.CSNodeContext" %><%
    // ListDependencyCommand: whether the selected items have dependent files (has_dependency) or come from
    // parent associations (from_external); the form goes on to delete them.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode[] nodes = ((CSNodeContext) cs.getContext(CSNodeContext.class)).getNodes();
    boolean hasDep = ((BooleanContext) cs.getContext(BooleanContext.class, "has_dependency")).isTrue();
    boolean fromExternal = ((BooleanContext) cs.getContext(BooleanContext.class, "from_external")).isTrue();
%><!DOCTYPE html>
<html>
<head><title>Dependencies</title></head>
<body>
<h1>Dependencies</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.delete">
<ul class="nodes"><% for (int i = 0; i < nodes.length; i++) { if (nodes[i] == null) continue; %>
<li><ts:nodeLink node="<%= nodes[i] %>" url="<%= nodeUrl(nodes[i]) %>"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(nodes[i].getVPath().toString()) %>"/></li><% } %>
</ul>
<p class="has_dependency"><%= hasDep ? "Other files depend on these items." : "No other file depends on these items." %></p>
<p class="from_external"><%= fromExternal ? "These items have parent associations (they come from other assets)." : "These items have no parent associations." %></p>
<p><input type="submit" value="Delete"/></p>
</form>
</body>
</html>
