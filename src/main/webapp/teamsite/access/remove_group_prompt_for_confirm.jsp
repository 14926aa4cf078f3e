<%@ include file="access.jspf" %><%
    String groupName = ((GroupContext) cs.findContext(GroupContext.class)).getGroupName();
%><!DOCTYPE html>
<html>
<head><title>Remove group</title></head>
<body>
<h1>Remove group <%= h(groupName) %>?</h1>
<%@ include file="../common/messages.jspf" %>
<form method="post" action="<%= cmd %>iw.teamsite.access.remove_group">
<input type="hidden" name="groupName" value="<%= h(groupName) %>"/>
<input type="hidden" name="confirm_delete.confirm" value="false"/>
<p><input type="submit" value="Remove"/></p>
</form>
</body>
</html>
