<%@ include file="access.jspf" %><%
    LDAPSearchContext ldap = (LDAPSearchContext) cs.findContext(LDAPSearchContext.class);
    String db = ldap.getLdap_database();
    boolean databases = (db == null || db.equalsIgnoreCase("LDAP Databases"));
    LDAPGroup[] groups = ldap.getGroups();
    LDAPUser[] users = ldap.getUsers();
%><!DOCTYPE html>
<html>
<head><title>Directory</title></head>
<body>
<h1><%= databases ? "User databases" : "Directory " + h(db) + ": " + h(ldap.getLdapUrl()) %></h1>
<%@ include file="../common/messages.jspf" %>
<ul class="groups">
<% for (int i = 0; groups != null && i < groups.length; i++) { LDAPGroup g = groups[i]; String gdb = databases ? g.getName() : db; %>
<li><a href="<%= cmd %>iw.teamsite.access.ldap_search?ldap_database=<%= u(gdb) %>&amp;ldap_url=<%= u(g.getLdapUrl()) %>"><%= h(g.getDisplayName()) %></a>
<% if (databases) { %><a href="<%= cmd %>iw.teamsite.access.selected_users?ldap_url=<%= u(g.getName()) %>&amp;is_database=true&amp;is_groups=false&amp;group_database=<%= u(gdb) %>">select all its users</a><%
   } else { %><a href="<%= cmd %>iw.teamsite.access.selected_users?ldap_url=<%= u(g.getLdapUrl()) %>&amp;is_database=false&amp;is_groups=true&amp;group_database=<%= u(gdb) %>">select its users</a><% } %></li>
<% } %>
</ul>
<ul class="users">
<% for (int i = 0; users != null && i < users.length; i++) { LDAPUser user = users[i]; %>
<li><a href="<%= cmd %>iw.teamsite.access.selected_users?uids=<%= u(user.getUid()) %>&amp;display_names=<%= u(user.getDisplayName()) %>&amp;emails=<%= u(user.getEmail()) %>&amp;database_names=<%= u(db) %>"><%= h(user.getUid()) %></a> <%= h(user.getDisplayName()) %> <%= h(user.getEmail()) %></li>
<% } %>
</ul>
</body>
</html>
