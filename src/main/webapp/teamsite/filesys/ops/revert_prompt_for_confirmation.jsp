<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSFile,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentFileContext" %><%
    // RevertCommand asks to confirm: the file (CurrentFileContext "current") and the chosen revision
    // (CurrentFileContext without id); the form posts both back with confirm=false.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSFile file = ((CurrentFileContext) cs.getContext(CurrentFileContext.class, "current")).getCurrentFile();
    CSFile revision = ((CurrentFileContext) cs.getContext(CurrentFileContext.class)).getCurrentFile();
%><!DOCTYPE html>
<html>
<head><title>Revert</title></head>
<body>
<h1>Revert</h1>
<%@ include file="../../common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<p>Revert <span class="file"><%= StringEscapeUtils.escapeHtml(file.getVPath().toString()) %></span>
(revision <%= StringEscapeUtils.escapeHtml(file.getRevisionString()) %>)
to revision <span class="revision"><%= StringEscapeUtils.escapeHtml(revision.getRevisionString()) %></span>?</p>
<input type="hidden" name="current.vpath" value="<%= StringEscapeUtils.escapeHtml(file.getVPath().toString()) %>"/>
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(revision.getVPath().toString()) %>"/>
<input type="hidden" name="confirm" value="false"/>
<p><input type="submit" value="Revert"/></p>
</form>
</body>
</html>
