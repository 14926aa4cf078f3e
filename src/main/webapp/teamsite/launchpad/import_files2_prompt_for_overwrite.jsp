<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,java.util.Map,java.util.Iterator,com.melvaza.ui.teamsite.launchpad.ImportFile" %><%
    ImportFile[] files = ((com.melvaza.ui.teamsite.launchpad.ImportFilesContext) request.getAttribute("ImportFilesContext")).getFile();
%><!DOCTYPE html>
<html>
<head><title>Import files</title></head>
<body>
<h1>Some files exist already</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<%
    for (Iterator it = request.getParameterMap().entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        String name = (String) e.getKey();
        String[] values = (String[]) e.getValue();
        for (int i = 0; i < values.length && !name.endsWith(".overwrite") && !name.endsWith(".flag"); i++) {
%><input type="hidden" name="<%= StringEscapeUtils.escapeHtml(name) %>" value="<%= StringEscapeUtils.escapeHtml(values[i]) %>"/>
<%
        }
    }
%><ul class="conflicts">
<% for (int i = 0; i < files.length; i++) {
       int type = files[i].getOverwriteType();
       if (type == ImportFile.CONFIRM_OVERWRITE) { %><li><label><input type="checkbox" name="import_file[<%= i %>].overwrite" value="true" checked="checked"/> Overwrite <%= StringEscapeUtils.escapeHtml(files[i].getCSVPath().toString()) %></label></li>
<%     } else if (type == ImportFile.NOT_WRITABLE) { %><li class="error"><%= StringEscapeUtils.escapeHtml(files[i].getCSVPath().toString()) %> exists and you may not change it: it is left out.</li>
<%     }
   } %></ul>
<p><label><input type="checkbox" name="update.flag" value="true"/> Bring these files up to date with staging first</label></p>
<p><button type="submit" name="overwrite.flag" value="true">Import</button> <a href="<%= request.getContextPath() %>/">Cancel</a></p>
</form>
</body>
</html>
