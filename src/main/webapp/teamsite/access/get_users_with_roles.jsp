<%@ include file="access.jspf" %><%
    GetUsersWithRolesContext ctx = (GetUsersWithRolesContext) cs.findContext(GetUsersWithRolesContext.class);
    CSUser[] users = ctx.getUsers();
    String field = (ctx.getParentFieldToUpdate() == null) ? "user" : ctx.getParentFieldToUpdate();
%><!DOCTYPE html>
<html>
<head><title>Users with roles</title></head>
<body>
<h1>Users with roles on <%= h(ctx.getVpath()) %></h1>
<%@ include file="../common/messages.jspf" %>
<p><label>User <select name="<%= h(field) %>">
<% for (int i = 0; users != null && i < users.length; i++) { %><option value="<%= h(users[i].getName()) %>"<%= users[i].getName().equals(ctx.getDefaultUserToSelect()) ? " selected" : "" %>><%= h(users[i].getDisplayName()) %> (<%= h(users[i].getName()) %>)</option>
<% } %></select></label>
<% if (ctx.getParentFieldToUpdate() != null) { // the picker of the field parent_field (its id) of the page that opened it %><button type="button" onclick="opener.document.getElementById('<%= h(StringEscapeUtils.escapeJavaScript(field)) %>').value = document.getElementsByName('<%= h(StringEscapeUtils.escapeJavaScript(field)) %>')[0].value; window.close();">Choose</button><% } %></p>
</body>
</html>
