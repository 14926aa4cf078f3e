<%@ page contentType="text/html; charset=UTF-8" session="false" %><!DOCTYPE html>
<html>
<head><title>Transfer list</title></head>
<body>
<h1>Transfer list</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<%@ include file="/teamsite/launchpad/launchpad.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
