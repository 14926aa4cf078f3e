<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    // The selection, directories expanded to the simple files below them.
    CSNode[] nodes = ((com.melvaza.ui.teamsite.filesys.context.CSNodeContext) request.getAttribute("CSNodeContext")).getNodes();
%><!DOCTYPE html>
<html>
<head><title>Download files</title></head>
<body>
<h1>Download files</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<%@ include file="/teamsite/filesys/node_list.jspf" %>
<%@ include file="/teamsite/launchpad/launchpad.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
