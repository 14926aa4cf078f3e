<%@ include file="access.jspf" %><%
    CSUser user = ((UserContext) cs.findContext(UserContext.class)).getUser();
%><!DOCTYPE html>
<html>
<head><title>User</title></head>
<body>
<h1>User <%= h(user == null ? "" : user.getName()) %></h1>
<%@ include file="../common/messages.jspf" %>
<% if (user != null) { %>
<p>Name: <%= h(user.getDisplayName()) %></p>
<form method="post" action="<%= cmd %>iw.teamsite.access.edit_user">
<input type="hidden" name="userName" value="<%= h(user.getName()) %>"/>
<input type="hidden" name="confirm" value="false"/>
<p><label>E-mail <input type="text" name="email" value="<%= h(user.getEmailAddress()) %>"/></label></p>
<p><label>Interface <select name="preferred_ui"><% for (int i = 0; i < AddUserContext.PREFERRED_UI_CHOICES.length; i++) { String ui = AddUserContext.PREFERRED_UI_CHOICES[i]; %><option<%= ui.equals(user.getPreferredUI()) ? " selected" : "" %>><%= h(ui) %></option><% } %></select></label></p>
<p><label><input type="checkbox" name="is_master" value="true"<%= user.isMaster() ? " checked" : "" %>/> Master</label></p>
<p><input type="submit" value="Save"/></p>
</form>
<p><a href="<%= cmd %>iw.teamsite.access.remove_user?userName=<%= u(user.getName()) %>">Remove this user</a></p>
<% } %>
</body>
</html>
