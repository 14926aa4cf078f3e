<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CSNodeContext" %><%
    // InspectUsageLayoutCommand accepted one simple file: the page frames its usage list (inspect_usage, uai = the vpath).
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode file = ((CSNodeContext) cs.getContext(CSNodeContext.class)).getNodes()[0];
    String usage = request.getContextPath() + "/command/iw.teamsite.dependency.inspect_usage?uai="
            + java.net.URLEncoder.encode(file.getVPath().toString(), "UTF-8");
%><!DOCTYPE html>
<html>
<head><title>Inspect usage</title></head>
<body>
<h1>Usage of <ts:nodeLink node="<%= file %>" url="<%= nodeUrl(file) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<iframe src="<%= StringEscapeUtils.escapeHtml(usage) %>" width="100%" height="400"><a href="<%= StringEscapeUtils.escapeHtml(usage) %>">Dependencies</a></iframe>
</body>
</html>
