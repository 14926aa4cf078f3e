<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.teamsite.workflow.wft.AvailableTemplatesContext,com.melvaza.ui.teamsite.workflow.wft.Wft" %><%
    // The workflow templates AvailableTemplatesCommand found for the branch and workflow command; the default one is checked.
    AvailableTemplatesContext at = (AvailableTemplatesContext) ContextManager.getContextSetFromRequest(request).findContext(AvailableTemplatesContext.class);
    Wft[] wfts = at.getAvailableWfts();
%><!DOCTYPE html>
<html>
<head><title>Workflow templates</title></head>
<body>
<h1>Workflow templates for <%= StringEscapeUtils.escapeHtml(at.getIw_branch_vpath()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<ul class="templates">
<% for (int i = 0; wfts != null && i < wfts.length; i++) { String name = StringEscapeUtils.escapeHtml(wfts[i].getName()); %>
<li><label><input type="radio" name="iw_template_file" value="<%= StringEscapeUtils.escapeHtml(wfts[i].getPath()) %>"<%= wfts[i].getName().equals(at.getIw_template_name()) ? " checked" : "" %>/> <%= name %></label> (<%= StringEscapeUtils.escapeHtml(wfts[i].getPath()) %>)</li>
<% } %>
</ul>
</body>
</html>
