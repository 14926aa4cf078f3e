<%@ include file="access.jspf" %><%
    CSGroup group = ((GroupContext) cs.findContext(GroupContext.class)).getGroup();
    String[] gpath = ((GroupPathContext) cs.findContext(GroupPathContext.class)).getGPath();
    ListGroupMembersCommand.FilterContext filter = (ListGroupMembersCommand.FilterContext) cs.findContext(ListGroupMembersCommand.FilterContext.class);
    String self = cmd + "iw.teamsite.access.list_group_members?groupName=" + u(group.getName());
    String remove = cmd + "iw.teamsite.access.remove_group_member?parent.groupName=" + u(group.getName());
    // users link to their details for those who may edit users (a hidden link would hide the name)
    String userCmd = ((com.melvaza.ui.teamsite.auth.CSClientContext) cs.findContext(com.melvaza.ui.teamsite.auth.CSClientContext.class))
            .getCSClient().getCurrentUser().isMaster() ? "iw.teamsite.access.edit_user" : null;
    // the add forms work for those who may change this group (masters, its managers)
    boolean canAdd = ((com.melvaza.ui.base.command.AbstractCommand) ((com.melvaza.ui.base.command.config.CommandDescriptorSet) com.melvaza.ui.base.config.ConfigManager.instance()
            .getConfig(com.melvaza.ui.base.command.config.CommandDescriptorSet.class)).getCommandDescriptor("iw.teamsite.access.add_group_members")
            .getSharedInstance()).isAllowed(cs, group) == com.melvaza.ui.base.auth.AuthorizationManager.IS_ALLOWED;
%><!DOCTYPE html>
<html>
<head><title>Group members</title></head>
<body>
<h1>Members of <ts:groupLink group="<%= group %>" command="iw.teamsite.access.get_group" showDefaultIcon="true"/></h1>
<%@ include file="../common/messages.jspf" %>
<p class="gpath">Path: <% for (int i = 0; i < gpath.length; i++) { %><%= i > 0 ? " &gt; " : "" %><a href="<%= cmd %>iw.teamsite.access.list_group_members?groupName=<%= u(gpath[i]) %>"><%= h(gpath[i]) %></a><% } %></p>
<p>Show: <a href="<%= self %>&amp;filter=collapsed">direct members</a> | <a href="<%= self %>&amp;filter=expanded">all members</a> (now: <%= h(filter.getFilter()) %>).</p>
<ul class="members">
<% if (filter.isCollapsed()) {
       CSGroup[] groups = ((GroupListContext) cs.findContext(GroupListContext.class)).getGroups();
       CSUser[] users = ((UserListContext) cs.findContext(UserListContext.class)).getUsers();
       for (int i = 0; groups != null && i < groups.length; i++) { %>
<li><ts:groupLink group="<%= groups[i] %>" command="iw.teamsite.access.list_group_members" showDefaultIcon="true"/> <a href="<%= remove %>&amp;groupName=<%= u(groups[i].getName()) %>">Remove</a></li>
<%     } for (int i = 0; users != null && i < users.length; i++) { %>
<li><ts:userLink user="<%= users[i] %>" command="<%= userCmd %>" showDefaultIcon="true"/> <a href="<%= remove %>&amp;userName=<%= u(users[i].getName()) %>">Remove</a></li>
<%     }
   } else {
       for (java.util.Iterator it = ((ExpandedGroupListContext) cs.findContext(ExpandedGroupListContext.class)).getMembers().iterator(); it.hasNext();) {
           GroupMemberInfo m = (GroupMemberInfo) it.next(); %>
<li><% if (m.isCSUser()) { %><ts:userLink user="<%= (CSUser) m.getMember() %>" command="<%= userCmd %>" showDefaultIcon="true"/><% } else { %><ts:groupLink group="<%= (CSGroup) m.getMember() %>" command="iw.teamsite.access.list_group_members" showDefaultIcon="true"/><% } %>
<%= m.getGroupPath().getLastGroup().length() == 0 ? "" : "(in " + h(m.getGroupPath()) + ")" %></li>
<%     }
   } %>
</ul>
<form method="post" action="<%= cmd %>iw.teamsite.access.add_group_members">
<input type="hidden" name="parent.groupName" value="<%= h(group.getName()) %>"/>
<p>Add user: <ts:userSearch textWidgetName="userName" userType="15" enabled="<%= canAdd %>"/> <input type="submit" value="Add"/></p>
</form>
<form method="post" action="<%= cmd %>iw.teamsite.access.add_group_members">
<input type="hidden" name="parent.groupName" value="<%= h(group.getName()) %>"/>
<p>Add group: <ts:groupSearch textWidgetName="groupName" enabled="<%= canAdd %>"/> <input type="submit" value="Add"/></p>
</form>
</body>
</html>
