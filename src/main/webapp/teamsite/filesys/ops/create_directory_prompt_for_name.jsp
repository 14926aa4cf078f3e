<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext" %><%
    // CreateDirectoryCommand asks for the name of the new directory: the form posts vpath and name back.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CurrentNodeContext here = (CurrentNodeContext) cs.getContext(CurrentNodeContext.class);
    CSVPath vpath = here.getVPath();
    String name = request.getParameter("name");
%><!DOCTYPE html>
<html>
<head><title>New directory</title></head>
<body>
<h1>New directory in <% if (here.getCurrentNode() != null) { %><ts:nodeLink node="<%= here.getCurrentNode() %>" url="<%= nodeUrl(here.getCurrentNode()) %>"/><% } else { %><%= StringEscapeUtils.escapeHtml(String.valueOf(vpath)) %><% } %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(String.valueOf(vpath)) %>"/>
<p><label>Name <input type="text" name="name" value="<%= StringEscapeUtils.escapeHtml(name == null ? "" : name) %>"/></label></p>
<p><input type="submit" value="Create"/></p>
</form>
</body>
</html>
