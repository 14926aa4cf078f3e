<%@ include file="access.jspf" %><%
    SelectedUsersContext selected = (SelectedUsersContext) cs.findContext(SelectedUsersContext.class);
    AddUserContext review = (AddUserContext) cs.findContext(AddUserContext.class);
    String[] uids = selected.getUids();
    CSNewUser[] newUsers = (review.getLoginIDs() == null) ? null : review.getSelectedUsers();
    if (newUsers != null) {
        request.getSession().setAttribute("iw.new_users", newUsers); // read by AddUsersContext
    }
%><!DOCTYPE html>
<html>
<head><title>Selected users</title></head>
<body>
<h1>Selected users</h1>
<%@ include file="../common/messages.jspf" %>
<% if (newUsers != null) { %>
<ul class="new-users">
<% for (int i = 0; i < newUsers.length; i++) { %><li><%= h(newUsers[i].getName()) %> <%= h(newUsers[i].getDisplayName()) %> <%= h(newUsers[i].getEmailAddress()) %></li>
<% } %></ul>
<form method="post" action="<%= cmd %>iw.teamsite.access.add_users"><p><input type="submit" value="Add <%= newUsers.length %> users"/></p></form>
<% } else { %>
<form method="post" action="<%= cmd %>iw.teamsite.access.selected_users">
<table class="selected">
<tr><th>User</th><th>Name</th><th>E-mail</th><th>Database</th><th>Interface</th><th>Master</th></tr>
<% for (int i = 0; uids != null && i < uids.length; i++) {
       String name = selected.getDisplayNames()[i], email = selected.getEmails()[i], db = selected.getDatabaseNames()[i]; %>
<tr><td><%= h(uids[i]) %><input type="hidden" name="uids" value="<%= h(uids[i]) %>"/><input type="hidden" name="login_ids" value="<%= h(uids[i]) %>"/></td>
<td><%= h(name) %><input type="hidden" name="display_names" value="<%= h(name) %>"/><input type="hidden" name="full_names" value="<%= h(name) %>"/></td>
<td><%= h(email) %><input type="hidden" name="emails" value="<%= h(email) %>"/></td>
<td><%= h(db) %><input type="hidden" name="database_names" value="<%= h(db) %>"/><input type="hidden" name="databases" value="<%= h(db) %>"/></td>
<td><select name="preferred_uis"><% for (int j = 0; j < AddUserContext.PREFERRED_UI_CHOICES.length; j++) { %><option><%= h(AddUserContext.PREFERRED_UI_CHOICES[j]) %></option><% } %></select></td>
<td><select name="is_masters"><option>false</option><option>true</option></select></td></tr>
<% } %>
</table>
<p><input type="submit" value="Review"/></p>
</form>
<% } %>
<p><a href="<%= cmd %>iw.teamsite.access.ldap_search">Browse the directories</a></p>
</body>
</html>
