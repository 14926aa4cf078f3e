<%@ include file="access.jspf" %><%
    UserListContext users = (UserListContext) cs.findContext(UserListContext.class);
    PaginationContext pages = (PaginationContext) cs.findContext(PaginationContext.class);
    CSUser[] list = users.getUsers();
%><!DOCTYPE html>
<html>
<head><title>Users</title></head>
<body>
<h1>Users</h1>
<%@ include file="../common/messages.jspf" %>
<p><%= pages.getTotalItems() %> users, page <%= pages.getCurrentPage() %> of <%= pages.getPageCount() %>.
<% if (pages.getCurrentPage() > 1) { %><a href="<%= cmd %>iw.teamsite.access.user_list?page=<%= pages.getCurrentPage() - 1 %>">Previous</a><% } %>
<% if (pages.getCurrentPage() < pages.getPageCount()) { %><a href="<%= cmd %>iw.teamsite.access.user_list?page=<%= pages.getCurrentPage() + 1 %>">Next</a><% } %></p>
<table class="users">
<tr><th>User</th><th>Name</th><th>E-mail</th><th>UI</th><th>Master</th><th></th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { if (list[i] == null) continue; CSUser user = list[i]; %>
<tr><td><ts:userLink user="<%= user %>" objectForPermissionCheck="<%= user %>" command="iw.teamsite.access.edit_user" showDefaultIcon="true"/></td><td><%= h(user.getName()) %></td>
<td><%= h(user.getEmailAddress()) %></td><td><%= h(user.getPreferredUI()) %></td><td><%= user.isMaster() ? "yes" : "" %></td>
<td><a href="<%= cmd %>iw.teamsite.access.remove_user?userName=<%= u(user.getName()) %>">Remove</a>
<ts:link JSP="/teamsite/common/menu_entry.jsp" objectForPermissionCheck="<%= user %>" url='<%= "principalName=" + u(user.getName()) %>' command="iw.teamsite.access.get_roles_for_user" label="Roles"/></td></tr>
<% } %>
</table>
<p><a href="<%= cmd %>iw.teamsite.access.add_user">Add a user</a> | <a href="<%= cmd %>iw.teamsite.access.ldap_search">Add users from a directory</a>
| <ts:link JSP="/teamsite/common/menu_entry.jsp" command="iw.teamsite.access.flush_admin_ui_cache" label="Flush the admin UI's user cache"/></p>
</body>
</html>
