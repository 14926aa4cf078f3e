<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ taglib prefix="ts" uri="urn:iw-cc:teamsite" %><%@ page import="java.util.Collection,java.util.Iterator,java.util.Map,org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.teamsite.workflow.job.NewJobContext,com.melvaza.ui.teamsite.workflow.wft.Wft,com.melvaza.cssdk.filesys.CSWorkarea" %><%
    // NewJobCommand found several templates (choose one) or no area (choose a workarea); each choice posts back.
    NewJobContext nj = (NewJobContext) ContextManager.getContextSetFromRequest(request).findContext(NewJobContext.class);
    String action = request.getContextPath() + "/command/" + request.getAttribute("iw_command_id");
    Wft[] wfts = nj.getAvailableWfts();
    Map workareas = nj.getBranchWorkareaMapForCurrentUser();
%><!DOCTYPE html>
<html>
<head><title>New job</title></head>
<body>
<h1>New job</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<% if (wfts != null) { %><p>Choose a workflow template:</p>
<% for (int i = 0; i < wfts.length; i++) { %><form method="post" action="<%= action %>">
<input type="hidden" name="iw_template_file" value="<%= StringEscapeUtils.escapeHtml(wfts[i].getPath()) %>"/>
<input type="hidden" name="iw_template_name" value="<%= StringEscapeUtils.escapeHtml(wfts[i].getName()) %>"/>
<%@ include file="new_job_carry.jspf" %><input type="submit" value="<%= StringEscapeUtils.escapeHtml(wfts[i].getName()) %>"/>
</form>
<% } if (nj.getWorkareaVPathForWorkflow() != null) {
       // the template list of the branch for this workflow command (AvailableTemplatesCommand)
       String tplQuery = "iw_branch_vpath=" + java.net.URLEncoder.encode(new com.melvaza.cssdk.filesys.CSVPath(nj.getWorkareaVPathForWorkflow()).getBranch().getPathNoServer().toString(), "UTF-8")
               + "&workflow_command=" + java.net.URLEncoder.encode(nj.getWorkflow_command(), "UTF-8")
               + (request.getParameter("banner.flag") == null ? "" : "&banner.flag=" + java.net.URLEncoder.encode(request.getParameter("banner.flag"), "UTF-8")); %>
<p><ts:link JSP="/teamsite/common/menu_entry.jsp" url="<%= tplQuery %>" command="iw.teamsite.workflow.wft.available_templates" label="Template list"/></p>
<% } } else if (workareas != null) { %><p>Choose a workarea:</p>
<form method="post" action="<%= action %>"><select name="area.vpath">
<% for (Iterator it = workareas.values().iterator(); it.hasNext();) { for (Iterator w = ((Collection) it.next()).iterator(); w.hasNext();) {
       String wa = ((CSWorkarea) w.next()).getVPath().getPathNoServer().toString(); %><option><%= StringEscapeUtils.escapeHtml(wa) %></option>
<% } } %></select>
<%@ include file="new_job_carry.jspf" %><input type="submit" value="Next"/>
</form>
<% } %>
</body>
</html>
