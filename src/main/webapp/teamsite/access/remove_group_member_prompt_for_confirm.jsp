<%@ include file="access.jspf" %><%
    String parent = ((GroupContext) cs.findContext(GroupContext.class, "parent")).getGroupName();
    String[] groups = request.getParameterValues("groupName");
    String[] users = request.getParameterValues("userName");
%><!DOCTYPE html>
<html>
<head><title>Remove members</title></head>
<body>
<h1>Remove members from <%= h(parent) %>?</h1>
<%@ include file="../common/messages.jspf" %>
<form method="post" action="<%= cmd %>iw.teamsite.access.remove_group_member">
<input type="hidden" name="parent.groupName" value="<%= h(parent) %>"/>
<input type="hidden" name="confirm_delete.confirm" value="false"/>
<ul>
<% for (int i = 0; groups != null && i < groups.length; i++) { %><li>Group <%= h(groups[i]) %><input type="hidden" name="groupName" value="<%= h(groups[i]) %>"/></li>
<% } for (int i = 0; users != null && i < users.length; i++) { %><li>User <%= h(users[i]) %><input type="hidden" name="userName" value="<%= h(users[i]) %>"/></li>
<% } %></ul>
<p><input type="submit" value="Remove"/></p>
</form>
</body>
</html>
