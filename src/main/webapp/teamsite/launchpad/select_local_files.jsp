<%@ page contentType="text/html; charset=UTF-8" session="false" %><!DOCTYPE html>
<html>
<head><title>Select local files</title></head>
<body>
<h1>Select local files</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<%@ include file="/teamsite/launchpad/launchpad.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
