<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.teamsite.workflow.job.NewJobContext" %><%
    // NewJobCommand knows the template but not the area: ask for the workarea and post back.
    NewJobContext nj = (NewJobContext) ContextManager.getContextSetFromRequest(request).findContext(NewJobContext.class);
%><!DOCTYPE html>
<html>
<head><title>New job</title></head>
<body>
<h1>New job: <%= StringEscapeUtils.escapeHtml(nj.getIw_template_name()) %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="iw_template_file" value="<%= StringEscapeUtils.escapeHtml(nj.getIw_template_file()) %>"/>
<input type="hidden" name="iw_template_name" value="<%= StringEscapeUtils.escapeHtml(nj.getIw_template_name()) %>"/>
Workarea: <input type="text" name="area.vpath"/> <input type="submit" value="Next"/>
</form>
</body>
</html>
