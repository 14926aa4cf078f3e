<%@ include file="access.jspf" %><%
    com.melvaza.ui.teamsite.auth.CSClientContext client = (com.melvaza.ui.teamsite.auth.CSClientContext) cs.findContext(com.melvaza.ui.teamsite.auth.CSClientContext.class);
    CSUserDatabase[] databases = client.getCSClient().getPrincipalManager().searchDatabases(3);
%><!DOCTYPE html>
<html>
<head><title>Add a user</title></head>
<body>
<h1>Add a user</h1>
<%@ include file="../common/messages.jspf" %>
<form method="post" action="<%= cmd %>iw.teamsite.access.add_user">
<p><label>Login name <input type="text" name="login_ids"/></label></p>
<p><label>Full name <input type="text" name="full_names"/></label></p>
<p><label>E-mail <input type="text" name="emails"/></label></p>
<p><label>Interface <select name="preferred_uis"><% for (int i = 0; i < AddUserContext.PREFERRED_UI_CHOICES.length; i++) { %><option><%= h(AddUserContext.PREFERRED_UI_CHOICES[i]) %></option><% } %></select></label></p>
<p><label>Master <select name="is_masters"><option>false</option><option>true</option></select></label></p>
<p><label>User database <select name="databases"><option value="">server users</option><% for (int i = 0; i < databases.length; i++) { %><option value="<%= h(databases[i].getName()) %>"><%= h(databases[i].getDisplayName()) %></option><% } %></select></label></p>
<p><input type="submit" value="Add"/></p>
</form>
</body>
</html>
