<%@ include file="access.jspf" %><%
    EditUserDetailsContext details = (EditUserDetailsContext) cs.findContext(EditUserDetailsContext.class);
    String userName = ((UserContext) cs.findContext(UserContext.class)).getUserName();
%><!DOCTYPE html>
<html>
<head><title>Drop master rights</title></head>
<body>
<h1>Drop your own master rights?</h1>
<%@ include file="../common/messages.jspf" %>
<p>You are about to take the master rights away from your own account <%= h(userName) %>.</p>
<form method="post" action="<%= cmd %>iw.teamsite.access.edit_user">
<input type="hidden" name="userName" value="<%= h(userName) %>"/>
<input type="hidden" name="email" value="<%= h(details.getEmail()) %>"/>
<input type="hidden" name="preferred_ui" value="<%= h(details.getPreferredUI()) %>"/>
<input type="hidden" name="is_master" value="false"/>
<input type="hidden" name="confirm" value="true"/>
<p><input type="submit" value="Drop master rights"/></p>
</form>
</body>
</html>
