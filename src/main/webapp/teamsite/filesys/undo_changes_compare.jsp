<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.FileComparisonContext" %><%
    // UndoChangesCompareCommand: the changed file against the other area's (staging by default); undoing
    // reverts the file to the other area's version (iw.teamsite.filesys.ops.revert, confirmed).
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    FileComparisonContext fc = (FileComparisonContext) cs.getContext(FileComparisonContext.class);
%><%@ include file="compare_rows.jspf" %><!DOCTYPE html>
<html>
<head><title>Undo changes</title></head>
<body>
<h1>Undo changes</h1>
<%@ include file="../common/messages.jspf" %>
<%@ include file="compare_result.jspf" %>
<% if (rows.length == 1 && rows[0].thisFile != null && rows[0].otherFile != null) { %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.revert">
<input type="hidden" name="current.vpath" value="<%= StringEscapeUtils.escapeHtml(rows[0].thisFile.getVPath().toString()) %>"/>
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(rows[0].otherFile.getVPath().toString()) %>"/>
<input type="hidden" name="confirm" value="false"/>
<p>Replace <%= StringEscapeUtils.escapeHtml(rows[0].thisFile.getVPath().toString()) %> with the version of
<%= StringEscapeUtils.escapeHtml(fc.getOtherArea().getVPath().toString()) %>? <input type="submit" value="Undo changes"/></p>
</form><% } %>
</body>
</html>
