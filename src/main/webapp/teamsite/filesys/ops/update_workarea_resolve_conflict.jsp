<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSFileCmpResult,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.FileComparisonContext,com.melvaza.ui.teamsite.filesys.log.RecordContext" %><%!
    private static String h(Object o)
    {
        return (o == null) ? "" : StringEscapeUtils.escapeHtml(String.valueOf(o));
    }
%><%
    // The conflicts an update left (FileComparisonContext: this = the workarea, other = the source); the
    // form sends the checked ones to resolve_update_conflict (overwrite.vpath), with the update record.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    FileComparisonContext fc = (FileComparisonContext) cs.getContext(FileComparisonContext.class);
    CSFileCmpResult[] conflicts = fc.getFileCmpResults();
    String dest = fc.getThisArea().getVPath().toString();
    String recordId = ((RecordContext) cs.getContext(RecordContext.class)).getRecordId();
%><!DOCTYPE html>
<html>
<head><title>Resolve conflicts</title></head>
<body>
<h1>Resolve conflicts</h1>
<%@ include file="../../common/messages.jspf" %>
<p>Files changed both in <span class="dest"><%= h(dest) %></span> and in <span class="source"><%= h(fc.getOtherArea().getVPath()) %></span>.
Check the files to overwrite with the source's version; the others keep their workarea version.</p>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.resolve_update_conflict">
<input type="hidden" name="source.vpath" value="<%= h(fc.getOtherArea().getVPath()) %>"/>
<input type="hidden" name="dest.vpath" value="<%= h(dest) %>"/>
<% if (recordId != null) { %><input type="hidden" name="record_id" value="<%= h(recordId) %>"/><% } %>
<ul class="conflicts"><% for (int i = 0; conflicts != null && i < conflicts.length; i++) { %>
<li><label><input type="checkbox" name="overwrite.vpath" value="<%= h(dest + "/" + conflicts[i].getAreaRelativePath()) %>"/><%= h(conflicts[i].getAreaRelativePath()) %></label></li><% } %>
</ul>
<p><input type="submit" value="Resolve"/></p>
</form>
</body>
</html>
