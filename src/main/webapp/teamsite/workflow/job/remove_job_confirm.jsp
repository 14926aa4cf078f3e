<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.teamsite.workflow.job.JobContext" %><%
    // Asks before RemoveJobCommand terminates the job; "Remove" posts back with confirm=false.
    JobContext jobCtx = (JobContext) ContextManager.getContextSetFromRequest(request).findContext(JobContext.class);
%><!DOCTYPE html>
<html>
<head><title>Remove job</title></head>
<body>
<h1>Remove job</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Remove job <%= jobCtx.getJobid() %> (<%= StringEscapeUtils.escapeHtml(jobCtx.getName()) %>, owner <%= StringEscapeUtils.escapeHtml(jobCtx.getOwner()) %>)? Its tasks end at once.</p>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.workflow.job.remove_job">
<input type="hidden" name="jobid" value="<%= jobCtx.getJobid() %>"/>
<input type="hidden" name="confirm" value="false"/>
<input type="submit" value="Remove"/>
</form>
<p><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.job.get_job_details?jobid=<%= jobCtx.getJobid() %>">Cancel</a></p>
</body>
</html>
