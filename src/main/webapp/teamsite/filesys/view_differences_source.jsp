<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSFile,com.melvaza.cssdk.filesys.CSSimpleFile,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.FileComparisonContext" %><%
    // ViewDifferencesCommand, source view: the text of the file in this area and in the other area,
    // lines that differ marked with "*".
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    FileComparisonContext fc = (FileComparisonContext) cs.getContext(FileComparisonContext.class);
    boolean compared = fc.getFileCmpResults() != null && fc.getFileCmpResults().length == 1;
    CSFile[] files = compared ? new CSFile[] {fc.getThisFile(0), fc.getOtherFile(0)} : new CSFile[0];
    String[][] lines = new String[files.length][];
    for (int f = 0; f < files.length; f++) {
        byte[] text = (files[f] instanceof CSSimpleFile) ? ((CSSimpleFile) files[f]).read(0, (int) ((CSSimpleFile) files[f]).getSize()) : null;
        lines[f] = (text == null) ? new String[0] : new String(text, "UTF-8").split("\n", -1);
    }
%><!DOCTYPE html>
<html>
<head><title>Differences</title></head>
<body>
<h1>Differences</h1>
<%@ include file="../common/messages.jspf" %>
<% String to = "compare"; %><%@ include file="view_switch.jspf" %>
<% for (int f = 0; f < files.length; f++) { String[] other = lines[1 - f]; %>
<h2><%= f == 0 ? "This area" : "Other area" %>: <%= files[f] == null ? "(none)" : StringEscapeUtils.escapeHtml(files[f].getVPath().toString()) %></h2>
<pre class="<%= f == 0 ? "this" : "other" %>"><% for (int i = 0; i < lines[f].length; i++) {
    boolean same = i < other.length && other[i].equals(lines[f][i]); %><%= same ? "  " : "* " %><%= StringEscapeUtils.escapeHtml(lines[f][i]) %>
<% } %></pre><% } %>
</body>
</html>
