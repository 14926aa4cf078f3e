<%@ include file="access.jspf" %><%
    CSGroup[] groups = ((GroupListContext) cs.findContext(GroupListContext.class)).getGroups();
    PaginationContext pages = (PaginationContext) cs.findContext(PaginationContext.class);
    String filter = ((ListGroupsCommand.FilterContext) cs.findContext(ListGroupsCommand.FilterContext.class)).getFilter();
%><!DOCTYPE html>
<html>
<head><title>Groups</title></head>
<body>
<h1>Groups</h1>
<%@ include file="../common/messages.jspf" %>
<p>Show: <a href="<%= cmd %>iw.teamsite.access.list_groups?filter=all">all groups</a> | <a href="<%= cmd %>iw.teamsite.access.list_groups?filter=managed_by">groups I manage</a> (now: <%= h(filter) %>).
<%= pages.getTotalItems() %> groups, page <%= pages.getCurrentPage() %> of <%= pages.getPageCount() %>.</p>
<table class="groups">
<tr><th>Group</th><th>Name</th><th>Description</th><th></th></tr>
<% for (int i = 0; groups != null && i < groups.length; i++) { if (groups[i] == null) continue; CSGroup group = groups[i]; %>
<tr><td><ts:groupLink group="<%= group %>" command="iw.teamsite.access.list_group_members" showDefaultIcon="true"/></td>
<td><%= h(group.getDisplayName()) %></td><td><%= h(group.getDescription()) %></td>
<td><a href="<%= cmd %>iw.teamsite.access.get_group?groupName=<%= u(group.getName()) %>">Properties</a></td></tr>
<% } %>
</table>
<p><a href="<%= cmd %>iw.teamsite.access.create_group">New group</a></p>
</body>
</html>
