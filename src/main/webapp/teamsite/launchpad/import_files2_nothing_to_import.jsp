<%@ page contentType="text/html; charset=UTF-8" session="false" %><!DOCTYPE html>
<html>
<head><title>Import files</title></head>
<body>
<h1>Nothing to import</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>No file was selected that can be imported; the selected folders exist now.</p>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
