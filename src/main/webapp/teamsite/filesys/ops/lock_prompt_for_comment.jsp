<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.VPathContext" %><%
    // LockCommand asks for the lock comment: the form posts the selection back with "comment".
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSVPath[] vpaths = ((VPathContext) cs.getContext(VPathContext.class)).getVPaths();
%><!DOCTYPE html>
<html>
<head><title>Lock</title></head>
<body>
<h1>Lock</h1>
<%@ include file="../../common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<ul class="files"><% for (int i = 0; i < vpaths.length; i++) { String v = StringEscapeUtils.escapeHtml(vpaths[i].toString()); %>
<li><%= v %><input type="hidden" name="vpath" value="<%= v %>"/></li><% } %>
</ul>
<p><label>Comment <input type="text" name="comment"/></label></p>
<p><input type="submit" value="Lock"/></p>
</form>
</body>
</html>
