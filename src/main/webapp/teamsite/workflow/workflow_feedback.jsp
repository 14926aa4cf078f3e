<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib uri="urn:iw-cc:teamsite" prefix="ts" %><%@ page import="com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.FileContext,com.melvaza.ui.teamsite.workflow.job.JobContext,com.melvaza.ui.teamsite.workflow.task.TaskContext,com.melvaza.cssdk.filesys.CSNode" %><%
    // After a new job or a transition: the files of the job (its newjob_filelist variable) or of the task.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    JobContext jobCtx = (JobContext) cs.findContext(JobContext.class);
    TaskContext taskCtx = (TaskContext) cs.findContext(TaskContext.class);
    FileContext fileCtx = (FileContext) cs.findContext(FileContext.class);
    CSNode[] files = (fileCtx.getVPaths() == null) ? new CSNode[0] : fileCtx.getNodes();
%><!DOCTYPE html>
<html>
<head><title>Workflow</title></head>
<body>
<h1><%= jobCtx.isValid() ? "Job " + jobCtx.getJobid() : (taskCtx.isValid() ? "Task " + taskCtx.getTask().getId() : "Workflow") %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<% if (files.length > 0) { %><p>Files:</p>
<ul class="files"><% for (int i = 0; i < files.length; i++) { if (files[i] != null) { %><li><ts:nodeLink node="<%= files[i] %>"/></li><% } } %></ul><% } %>
<p><% if (jobCtx.isValid()) { %><a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.job.get_job_details?jobid=<%= jobCtx.getJobid() %>">Job details</a> | <% } %>
<a href="<%= request.getContextPath() %>/command/iw.teamsite.workflow.task.get_tasks">My tasks</a></p>
</body>
</html>
