<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.teamsite.log.LogControlContext" %><%
    // LogControlCommand: the response to the request (XML: stat, lines, rotation policy, messages) and a
    // form for the next request.
    LogControlContext lc = (LogControlContext) ContextManager.getContextSetFromRequest(request).getContext(LogControlContext.class);
%><!DOCTYPE html>
<html>
<head><title>Log control</title></head>
<body>
<h1>Log control</h1>
<%@ include file="../common/messages.jspf" %>
<pre class="response"><%= StringEscapeUtils.escapeHtml(String.valueOf(lc.getLogControlResponse())) %></pre>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<p><label>Request<br/><textarea name="request" rows="4" cols="80"><%= StringEscapeUtils.escapeHtml(lc.getLogControlRequest().toString()) %></textarea></label></p>
<p><input type="submit" value="Send"/></p>
</form>
</body>
</html>
