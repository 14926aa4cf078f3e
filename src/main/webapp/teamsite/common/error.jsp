<%@ page contentType="text/html; charset=UTF-8" session="false" isErrorPage="true" %><%@ page import="org.apache.commons.lang.StringEscapeUtils" %><!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<%@ include file="messages.jspf" %>
<%
    Object containerMessage = request.getAttribute("javax.servlet.error.message");
    if (com.melvaza.ui.base.context.ContextManager.getContextSetFromRequest(request) == null && containerMessage != null) {
%><p class="error"><%= StringEscapeUtils.escapeHtml(String.valueOf(containerMessage)) %></p><%
    }
%>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
