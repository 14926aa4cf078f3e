<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ErrorContext,com.melvaza.ui.teamsite.filesys.CompareFilesCommand,com.melvaza.ui.teamsite.filesys.FileComparisonContext" %><%
    // CompareFilesCommand: the differences of the selection (or whole area) with the other area, as
    // CompareFilesCommand.doCompare filters them (no differences: an info message).
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    FileComparisonContext fc = (FileComparisonContext) cs.getContext(FileComparisonContext.class);
    FileComparisonContext.CmpResult[] rows = (fc.getThisArea() == null) ? null
            : CompareFilesCommand.doCompare(fc, (ErrorContext) cs.getContext(ErrorContext.class));
%><!DOCTYPE html>
<html>
<head><title>Compare</title></head>
<body>
<h1>Compare</h1>
<%@ include file="../common/messages.jspf" %>
<% if (fc.getThisArea() != null) { %><p>This area: <span class="this"><%= StringEscapeUtils.escapeHtml(fc.getThisArea().getVPath().toString()) %></span>,
other area: <span class="other"><%= StringEscapeUtils.escapeHtml(fc.getOtherArea().getVPath().toString()) %></span></p>
<% if (fc.getRelPaths() == null || fc.getRelPaths().length == 0 || fc.getRelPaths().length == 1 && fc.getRelPaths()[0].isEmpty()) { %>
<p class="summary"><%= fc.getHasConflicts() ? "conflicts " : "" %><%= fc.getHasNewerInThis() ? "newer-in-this " : "" %><%= fc.getHasNewerInOther() ? "newer-in-other" : "" %></p><% } %>
<%@ include file="compare_result.jspf" %><% } %>
</body>
</html>
