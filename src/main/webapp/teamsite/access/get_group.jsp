<%@ include file="access.jspf" %><%
    CSGroup group = ((GroupContext) cs.findContext(GroupContext.class)).getGroup();
%><!DOCTYPE html>
<html>
<head><title>Group</title></head>
<body>
<h1>Group</h1>
<%@ include file="../common/messages.jspf" %>
<% if (group != null) { %>
<p><ts:groupLink group="<%= group %>" command="iw.teamsite.access.list_group_members" showDefaultIcon="true"/></p>
<form method="post" action="<%= cmd %>iw.teamsite.access.set_group_properties">
<input type="hidden" name="groupName" value="<%= h(group.getName()) %>"/>
<p><label>Display name <input type="text" name="display_name" value="<%= h(group.getFullName()) %>"/></label></p>
<p><label>Description <input type="text" name="description" value="<%= h(group.getDescription()) %>"/></label></p>
<p><input type="submit" value="Save"/></p>
</form>
<p><a href="<%= cmd %>iw.teamsite.access.remove_group?groupName=<%= u(group.getName()) %>">Remove this group</a></p>
<% } %>
</body>
</html>
