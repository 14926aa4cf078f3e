<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%
    CSNode[] nodes = new CSNode[] {((com.melvaza.ui.teamsite.filesys.context.CurrentFileContext) request.getAttribute("CurrentFileContext")).getCurrentFile()};
    String vpath = org.apache.commons.lang.StringEscapeUtils.escapeHtml(nodes[0].getVPath().toString());
%><!DOCTYPE html>
<html>
<head><title>Image editor</title></head>
<body>
<h1>Image editor</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<%@ include file="/teamsite/filesys/node_list.jspf" %>
<%-- The editor sends the pixels (r,g,b,a values) in chunks: action=upload with i (index) and d (data), then action=save. --%>
<dl class="image-editor">
<dt>Image</dt><dd class="vpath"><%= vpath %></dd>
<dt>Save to</dt><dd class="save"><%= request.getContextPath() %>/command/iw.teamsite.imgeditor.save_image</dd>
</dl>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
