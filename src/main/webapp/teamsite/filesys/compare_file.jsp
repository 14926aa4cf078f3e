<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.FileComparisonContext" %><%
    // CompareFileCommand (and ViewDifferencesCommand): the file of this area against the other area's.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    FileComparisonContext fc = (FileComparisonContext) cs.getContext(FileComparisonContext.class);
%><%@ include file="compare_rows.jspf" %><!DOCTYPE html>
<html>
<head><title>Compare</title></head>
<body>
<h1>Compare</h1>
<%@ include file="../common/messages.jspf" %>
<% String to = "source"; %><%@ include file="view_switch.jspf" %>
<% if (fc.getThisArea() != null) { %><p>This area: <span class="this"><%= StringEscapeUtils.escapeHtml(fc.getThisArea().getVPath().toString()) %></span>,
other area: <span class="other"><%= StringEscapeUtils.escapeHtml(fc.getOtherArea().getVPath().toString()) %></span></p><% } %>
<%@ include file="compare_result.jspf" %>
</body>
</html>
