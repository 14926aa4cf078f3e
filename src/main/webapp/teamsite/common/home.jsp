<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.auth.CSClientContext" %><%
    // The start page: links to the program's main screens (commands).
    ContextSet homeCs = ContextManager.getContextSetFromRequest(request);
    CSClientContext homeClient = (homeCs == null) ? null : (CSClientContext) homeCs.findContext(CSClientContext.class);
    String cmd = request.getContextPath() + "/command/";
%><!DOCTYPE html>
<html>
<head><title>Start</title></head>
<body>
<h1>Start</h1>
<% if (homeClient != null && homeClient.isValid()) { %><p>Signed in as <span class="user"><%= StringEscapeUtils.escapeHtml(homeClient.getUserName()) %></span>.</p><% } %>
<%@ include file="messages.jspf" %>
<ul class="main">
<li><a href="<%= cmd %>iw.teamsite.filesys.get_stores">Stores and branches</a></li>
<li><a href="<%= cmd %>iw.teamsite.filesys.get_workareas_for_user">My workareas</a></li>
<li><a href="<%= cmd %>iw.teamsite.filesys.favorite.get_favorites">Favorites</a></li>
<li><a href="<%= cmd %>iw.teamsite.workflow.task.get_tasks">My tasks</a></li>
<li><a href="<%= cmd %>iw.teamsite.workflow.job.get_jobs">Jobs</a></li>
<li><a href="<%= cmd %>iw.teamsite.access.user_list">Users</a></li>
<li><a href="<%= cmd %>iw.teamsite.access.list_groups">Groups</a></li>
</ul>
</body>
</html>
