<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    CSNode[] nodes = ((com.melvaza.ui.teamsite.filesys.context.CSNodeContext) request.getAttribute("fs_list")).getNodes();
%><!DOCTYPE html>
<html>
<head><title>Stores</title></head>
<body>
<h1>Stores</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<%@ include file="/teamsite/filesys/node_list.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
