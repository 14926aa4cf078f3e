<%@ include file="access.jspf" %><!DOCTYPE html>
<html>
<head><title>New group</title></head>
<body>
<h1>New group</h1>
<%@ include file="../common/messages.jspf" %>
<form method="post" action="<%= cmd %>iw.teamsite.access.create_group">
<p><label>Name <input type="text" name="name"/></label></p>
<p><label>Display name <input type="text" name="display_name"/></label></p>
<p><label>Description <input type="text" name="description"/></label></p>
<p><input type="submit" value="Create"/></p>
</form>
</body>
</html>
