<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    CSNode here = ((com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext) request.getAttribute("CurrentNodeContext")).getCurrentNode();
    CSNode[] nodes = ((com.melvaza.ui.teamsite.filesys.context.CSNodeContext) request.getAttribute("FileContext")).getNodes();
%><!DOCTYPE html>
<html>
<head><title>Locked files</title></head>
<body>
<h1>Locked files in <%= here == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(here.getVPath().toString()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<%@ include file="/teamsite/filesys/node_list.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
