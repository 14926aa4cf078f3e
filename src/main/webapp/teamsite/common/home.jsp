<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib prefix="ts" uri="urn:iw-cc:teamsite" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.auth.CSClientContext" %><%
    // The start page: links to the program's main screens (commands).
    ContextSet homeCs = ContextManager.getContextSetFromRequest(request);
    CSClientContext homeClient = (homeCs == null) ? null : (CSClientContext) homeCs.findContext(CSClientContext.class);
    String cmd = request.getContextPath() + "/command/";
    // the logs are for masters (the log commands refuse everyone else)
    boolean homeMaster = homeClient != null && homeClient.isValid() && homeClient.getCSClient().getCurrentUser().isMaster();
    String[] homeLogs = { "servletd.content_center.log", "webd.access.log", "webd.error.log" };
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
<li><form method="get" action="<%= cmd %>iw.teamsite.workflow.job.new_job.assign"><label>New job for the workarea
<input type="text" name="area.vpath" size="50"/></label> <input type="submit" value="New job"/></form></li>
<li><a href="<%= cmd %>iw.teamsite.access.user_list">Users</a></li>
<li><a href="<%= cmd %>iw.teamsite.access.list_groups">Groups</a></li>
<li><ts:link command="iw.teamsite.access.manage_branches" label="Manage branches"/></li>
<% for (int i = 0; homeMaster && i < homeLogs.length; i++) { %><li>Log <%= homeLogs[i] %>: <a href="<%= cmd %>iw.teamsite.log.get_log?log_id=<%= homeLogs[i] %>">view</a>
<a href="<%= cmd %>iw.teamsite.log.log_control?request=<%= java.net.URLEncoder.encode("<logcontrol action=\"stat\" log=\"" + homeLogs[i] + "\"/>", "UTF-8") %>">log control</a></li>
<% } %></ul>
</body>
</html>
