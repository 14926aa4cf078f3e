<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext" %><%
    // Asks FreezeStoreCommand for the length of the freeze.
    CSNode node = ((CurrentNodeContext) ContextManager.getContextSetFromRequest(request).findContext(CurrentNodeContext.class)).getCurrentNode();
%><!DOCTYPE html>
<html>
<head><title>Freeze a store</title></head>
<body>
<h1>Freeze the store <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.freeze_store">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<p><label>For <input type="text" name="duration"/> seconds</label> <label><input type="checkbox" name="forever" value="true"/> until thawed</label></p>
<p><input type="submit" value="Next"/></p>
</form>
</body>
</html>
