<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.context.VPathContext" %><%
    // CompareFilesCommand asks for the area to compare with: the form posts the selection (and the
    // current directory) back with other.vpath.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSVPath[] vpaths = ((VPathContext) cs.getContext(VPathContext.class)).getVPaths();
    CurrentNodeContext cwd = (CurrentNodeContext) cs.getContext(CurrentNodeContext.class, "cwd");
%><!DOCTYPE html>
<html>
<head><title>Compare</title></head>
<body>
<h1>Compare with which area?</h1>
<%@ include file="../common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<ul class="files"><% for (int i = 0; i < vpaths.length; i++) { String v = StringEscapeUtils.escapeHtml(vpaths[i].toString()); %>
<li><%= v %><input type="hidden" name="vpath" value="<%= v %>"/></li><% } %>
</ul>
<% if (cwd.getCurrentNode() != null) { %><input type="hidden" name="cwd.vpath" value="<%= StringEscapeUtils.escapeHtml(cwd.getCurrentNode().getVPath().toString()) %>"/><% } %>
<p><label>Other area <input type="text" name="other.vpath"/></label></p>
<p><input type="submit" value="Compare"/></p>
</form>
</body>
</html>
