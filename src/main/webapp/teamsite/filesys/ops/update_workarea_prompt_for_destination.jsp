<%@ page contentType="text/html; charset=UTF-8" session="false" %><% String ask = "dest"; %><!DOCTYPE html>
<html>
<head><title>Update workarea</title></head>
<body>
<h1>Copy into which workarea?</h1>
<%@ include file="../../common/messages.jspf" %>
<%@ include file="update_workarea_form.jspf" %>
</body>
</html>
