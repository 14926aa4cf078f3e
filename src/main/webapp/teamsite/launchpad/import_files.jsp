<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    // The directory the files go into (the command resolved a file or an area to it).
    CSNode[] nodes = new CSNode[] {((com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext) request.getAttribute("CurrentNodeContext")).getCurrentNode()};
%><!DOCTYPE html>
<html>
<head><title>Import files</title></head>
<body>
<h1>Import files</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<%@ include file="/teamsite/filesys/node_list.jspf" %>
<%@ include file="/teamsite/launchpad/launchpad.jspf" %>
<%-- What the launchpad posts once the local files are chosen (one file here). --%>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.launchpad.import_files2">
<input type="hidden" name="vpath" value="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(nodes[0].getVPath().toString()) %>"/>
<input type="hidden" name="import_file[0].file_type" value="file"/>
<p><label>Local folder <input type="text" name="import_file[0].base_path"/></label>
<label>File (path below the folder) <input type="text" name="import_file[0].partial_path"/></label>
<input type="submit" value="Import"/></p>
</form>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
