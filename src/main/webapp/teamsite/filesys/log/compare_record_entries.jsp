<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSNode,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentDirectoryContext,com.melvaza.ui.teamsite.filesys.context.VPathContext,com.melvaza.ui.teamsite.filesys.log.RecordContext" %><%
    // CompareRecordEntriesCommand: the record's files (VPathContext; a submitted revision stands for its path
    // in the target area) and its target area (cwd), in a form for iw.teamsite.filesys.compare_files.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSVPath[] vpaths = ((VPathContext) cs.getContext(VPathContext.class)).getVPaths();
    CSNode cwd = ((CurrentDirectoryContext) cs.getContext(CurrentDirectoryContext.class, "cwd")).getCurrentNode();
    // The area compared with, prefilled: the branch's staging area, or its newest edition for a record of the staging.
    com.melvaza.cssdk.filesys.CSArea target = ((RecordContext) cs.getContext(RecordContext.class)).getRecord().getTargetArea();
    CSNode other = (target instanceof com.melvaza.cssdk.filesys.CSStaging) ? target.getBranch().getLastEdition() : target.getBranch().getStaging();
%><!DOCTYPE html>
<html>
<head><title>Compare record</title></head>
<body>
<h1>Compare the files of <span class="record"><%= StringEscapeUtils.escapeHtml(((RecordContext) cs.getContext(RecordContext.class)).getRecordId()) %></span></h1>
<%@ include file="../../common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.compare_files">
<ul class="files"><% for (int i = 0; i < vpaths.length; i++) { String v = StringEscapeUtils.escapeHtml(vpaths[i].toString().replaceFirst(";[0-9]+$", "")); %>
<li><%= v %><input type="hidden" name="vpath" value="<%= v %>"/></li><% } %>
</ul>
<input type="hidden" name="cwd.vpath" value="<%= StringEscapeUtils.escapeHtml(cwd.getVPath().toString()) %>"/>
<p><label>Compare with area <input type="text" name="other.vpath" size="80" value="<%= StringEscapeUtils.escapeHtml(other.getVPath().toString()) %>"/></label>
(prefilled: the branch's staging area; for a submit record, the branch's newest edition)</p>
<p><input type="submit" value="Compare"/></p>
</form>
</body>
</html>
