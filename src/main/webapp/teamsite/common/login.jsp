<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,java.util.Map,java.util.Iterator" %><%
    // Posts back to the command that asked for the sign-in, with its parameters.
    String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
    if (action == null) {
        String start = application.getInitParameter("iw.start_command");
        action = request.getContextPath() + "/command/" + (start == null ? "" : start);
    }
%><!DOCTYPE html>
<html>
<head><title>Sign in</title></head>
<body>
<h1>Sign in</h1>
<%@ include file="messages.jspf" %>
<form method="post" action="<%= StringEscapeUtils.escapeHtml(action) %>">
<%
    for (Iterator it = request.getParameterMap().entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        String name = (String) e.getKey();
        if ("iw_user".equals(name) || "iw_password".equals(name)) {
            continue;
        }
        String[] values = (String[]) e.getValue();
        for (int i = 0; i < values.length; i++) {
%><input type="hidden" name="<%= StringEscapeUtils.escapeHtml(name) %>" value="<%= StringEscapeUtils.escapeHtml(values[i]) %>"/>
<%
        }
    }
%><p><label>User name <input type="text" name="iw_user" value="<%= StringEscapeUtils.escapeHtml(request.getParameter("iw_user") == null ? "" : request.getParameter("iw_user")) %>"/></label></p>
<p><label>Password <input type="password" name="iw_password"/></label></p>
<p><input type="submit" value="Sign in"/></p>
</form>
</body>
</html>
