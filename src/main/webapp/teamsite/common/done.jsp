<%@ page contentType="text/html; charset=UTF-8" session="false" %><!DOCTYPE html>
<html>
<head><title>Done</title></head>
<body>
<h1>Done</h1>
<%@ include file="messages.jspf" %>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
