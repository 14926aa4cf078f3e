<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib uri="urn:iw-cc:teamsite" prefix="ts" %><%@ page import="java.util.Iterator,org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.config.ConfigManager,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.workflow.AttributeConfig,com.melvaza.ui.teamsite.workflow.AttributeListConfig,com.melvaza.ui.teamsite.workflow.WorkflowConfig,com.melvaza.ui.teamsite.workflow.job.JobContext,com.melvaza.ui.teamsite.workflow.job.SetJobAttributesCommand,com.melvaza.cssdk.workflow.CSTask,com.melvaza.cssdk.workflow.CSWorkflow" %><%
    // One job (JobContext): the attributes of the workflow-config attribute-list "job_details" (editable ones
    // post to set_job_attributes as key/value pairs), then its tasks.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    JobContext jobCtx = (JobContext) cs.findContext(JobContext.class);
    CSWorkflow job = jobCtx.getJob();
    WorkflowConfig wfc = (WorkflowConfig) ConfigManager.instance().getConfig(WorkflowConfig.class);
    AttributeListConfig attrs = (wfc == null) ? null : wfc.getAttributeListConfig("job_details");
    String cmd = request.getContextPath() + "/command/";
    if (!jobCtx.isValid()) {
%><!DOCTYPE html>
<html><head><title>Job <%= jobCtx.getJobid() %></title></head>
<body><h1>Job <%= jobCtx.getJobid() %></h1><p class="error">The job was not found.</p>
<p><a href="<%= cmd %>iw.teamsite.workflow.job.get_jobs">Jobs</a></p></body></html><%
        return;
    }
%><!DOCTYPE html>
<html>
<head><title>Job <%= job.getId() %></title></head>
<body>
<h1>Job <%= job.getId() %>: <%= StringEscapeUtils.escapeHtml(job.getName()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Owner: <ts:userLink user="<%= job.getOwner() %>"/>, <%= job.isActive() ? "running" : "ended" %></p>
<form method="post" action="<%= cmd %>iw.teamsite.workflow.job.set_job_attributes">
<input type="hidden" name="jobid" value="<%= job.getId() %>"/>
<table class="attributes">
<% for (Iterator it = (attrs == null) ? null : attrs.iterator(cs); it != null && it.hasNext();) {
       AttributeConfig a = (AttributeConfig) it.next();
       String value = SetJobAttributesCommand.getProperty(job, a.getProperty());
       String v = StringEscapeUtils.escapeHtml(value == null ? "" : value); %>
<tr><th><%= StringEscapeUtils.escapeHtml(a.getLabel() == null ? a.getId() : a.getLabel()) %></th>
<td><% if (a.getEditable()) { %><input type="hidden" name="key" value="<%= StringEscapeUtils.escapeHtml(a.getProperty()) %>"/><input type="text" name="value" value="<%= v %>"/><% } else { %><%= v %><% } %></td></tr>
<% } %>
</table>
<input type="submit" value="Save"/>
</form>
<h2>Tasks</h2>
<table class="tasks">
<tr><th>Id</th><th>Name</th><th>Kind</th><th>Owner</th><th>State</th></tr>
<% CSTask[] tasks = job.getTasks();
   for (int i = 0; i < tasks.length; i++) { int tid = tasks[i].getId(); %>
<tr><td><%= tid %></td>
<td><a href="<%= cmd %>iw.teamsite.workflow.task.get_task_details?taskid=<%= tid %>"><%= StringEscapeUtils.escapeHtml(tasks[i].getName()) %></a></td>
<td><%= StringEscapeUtils.escapeHtml(tasks[i].getKindName()) %></td>
<td><ts:userLink user="<%= tasks[i].getOwner() %>"/></td>
<td><%= tasks[i].isActive() ? "active" : "" %></td></tr>
<% } %>
</table>
<p><a href="<%= cmd %>iw.teamsite.workflow.job.remove_job?jobid=<%= job.getId() %>">Remove the job</a>
| <a href="<%= cmd %>iw.teamsite.workflow.job.get_jobs">Jobs</a></p>
</body>
</html>
