<%@ include file="access.jspf" %><%
    GetRolesForUserContext roles = (GetRolesForUserContext) cs.findContext(GetRolesForUserContext.class);
    PaginationContext pages = (PaginationContext) cs.findContext(PaginationContext.class);
    GetRolesForUserContext.UserRolePair[] pairs = roles.getUserRoleList(null, pages);
    String vpath = request.getParameter("vpath");
%><!DOCTYPE html>
<html>
<head><title>Roles</title></head>
<body>
<h1>Roles<%= vpath == null || vpath.length() == 0 ? "" : " on " + h(vpath) %></h1>
<%@ include file="../common/messages.jspf" %>
<form method="post" action="<%= cmd %>iw.teamsite.access.get_roles_for_user">
<% if (vpath != null && vpath.length() > 0) { %><input type="hidden" name="vpath" value="<%= h(vpath) %>"/><% } %>
<p><label>User <input type="text" name="principalName" value="<%= h(roles.getPrincipalName()) %>"/></label> <input type="submit" value="Find"/></p>
</form>
<table class="roles">
<tr><th>User</th><th>Role</th></tr>
<% for (int i = 0; pairs != null && i < pairs.length; i++) { %>
<tr><td><ts:userLink user="<%= (CSUser) pairs[i].getUser() %>"/></td><td><%= h(pairs[i].getRole().getName()) %></td></tr>
<% } %>
</table>
<p><%= pages.getTotalItems() %> roles.</p>
</body>
</html>
