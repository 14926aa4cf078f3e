<%@ page contentType="text/html; charset=UTF-8" session="false" %><!DOCTYPE html>
<html>
<head><title>New job</title></head>
<body>
<h1>New job</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Start the job from a file list with Submit or Assign.</p>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
