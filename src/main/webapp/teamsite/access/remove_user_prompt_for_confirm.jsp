<%@ include file="access.jspf" %><%
    String userName = ((UserContext) cs.findContext(UserContext.class)).getUserName();
%><!DOCTYPE html>
<html>
<head><title>Remove user</title></head>
<body>
<h1>Remove user <%= h(userName) %>?</h1>
<%@ include file="../common/messages.jspf" %>
<form method="post" action="<%= cmd %>iw.teamsite.access.remove_user">
<input type="hidden" name="userName" value="<%= h(userName) %>"/>
<input type="hidden" name="confirm" value="false"/>
<p><input type="submit" value="Remove"/></p>
</form>
</body>
</html>
