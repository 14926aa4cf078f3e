<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib uri="urn:iw-cc:teamsite" prefix="ts" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.util.PaginationContext,com.melvaza.ui.teamsite.workflow.job.JobListContext,com.melvaza.ui.teamsite.workflow.job.JobListQueryContext,com.melvaza.cssdk.workflow.CSWorkflow" %><%
    // The job list of GetJobsCommand (JobListContext), one page; base_query names the list.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSWorkflow[] jobs = ((JobListContext) cs.findContext(JobListContext.class)).getJobs();
    PaginationContext pc = (PaginationContext) cs.findContext(PaginationContext.class);
    String list = ((JobListQueryContext) cs.findContext(JobListQueryContext.class)).getBaseQuery();
    String cmd = request.getContextPath() + "/command/";
%><!DOCTYPE html>
<html>
<head><title>Jobs</title></head>
<body>
<h1>Jobs</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="get" action="<%= cmd %>iw.teamsite.workflow.job.get_jobs">
<select name="base_query"><% String[] lists = { "my_jobs", "my_requested", "my_overdue", "my_pending", "all", "all_overdue", "all_pending" };
    for (int i = 0; i < lists.length; i++) { %><option<%= lists[i].equals(list) ? " selected" : "" %>><%= lists[i] %></option><% } %></select>
<select name="search_column"><option>name</option><option>description</option></select>
<input type="text" name="search_value"/> <input type="submit" value="Show"/>
</form>
<table class="jobs">
<tr><th>Id</th><th>Name</th><th>Owner</th><th>Description</th><th></th></tr>
<% for (int i = 0; jobs != null && i < jobs.length; i++) { if (jobs[i] == null) continue; int id = jobs[i].getId(); %>
<tr><td><%= id %></td>
<td><a href="<%= cmd %>iw.teamsite.workflow.job.get_job_details?jobid=<%= id %>"><%= StringEscapeUtils.escapeHtml(jobs[i].getName()) %></a></td>
<td><ts:userLink user="<%= jobs[i].getOwner() %>"/></td>
<td><%= StringEscapeUtils.escapeHtml(String.valueOf(jobs[i].getDescription() == null ? "" : jobs[i].getDescription())) %></td>
<td><a href="<%= cmd %>iw.teamsite.workflow.job.remove_job?jobid=<%= id %>">Remove</a></td></tr>
<% } %>
</table>
<p><%= pc.getTotalItems() %> job(s), page <%= pc.getCurrentPage() %> of <%= pc.getPageCount() %>.
<% if (pc.getCurrentPage() > 1) { %><a href="<%= cmd %>iw.teamsite.workflow.job.get_jobs?page=<%= pc.getCurrentPage() - 1 %>">Previous</a><% } %>
<% if (pc.getCurrentPage() < pc.getPageCount()) { %><a href="<%= cmd %>iw.teamsite.workflow.job.get_jobs?page=<%= pc.getCurrentPage() + 1 %>">Next</a><% } %></p>
<p><a href="<%= request.getContextPath() %>/">Start page</a></p>
</body>
</html>
