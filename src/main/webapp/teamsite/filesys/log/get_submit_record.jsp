<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSRecord,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.log.RecordContext" %><%
    // GetSubmitRecordCommand: the record (RecordContext) and this page of its entries, sorted.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSRecord record = ((RecordContext) cs.getContext(RecordContext.class)).getRecord();
%><!DOCTYPE html>
<html>
<head><title>Submit record</title></head>
<body>
<h1>Submit record <span class="record"><%= StringEscapeUtils.escapeHtml(record.getId()) %></span></h1>
<%@ include file="../../common/messages.jspf" %>
<p><%= record.getDate() %>, into <%= StringEscapeUtils.escapeHtml(record.getTargetArea().getVPath().toString()) %></p>
<%@ include file="record_entries.jspf" %>
<p><ts:link JSP="/teamsite/common/menu_entry.jsp" objectForPermissionCheck="<%= record.getTargetArea() %>" command="iw.teamsite.filesys.log.compare_record_entries" label="Compare the files"
 url='<%= "record_id=" + java.net.URLEncoder.encode(record.getId(), "UTF-8") + "&vpath=" + java.net.URLEncoder.encode(record.getTargetArea().getVPath().toString(), "UTF-8") %>'/></p>
<%@ include file="pager.jspf" %>
</body>
</html>
