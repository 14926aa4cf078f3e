<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.context.ContextManager,com.melvaza.cssdk.filesys.CSNode,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.ops.FreezeStoreCommand.DurationContext" %><%
    // Confirms the freeze (FreezeStoreCommand): posts the duration back with confirm=false.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.findContext(CurrentNodeContext.class)).getCurrentNode();
    DurationContext d = (DurationContext) cs.findContext(DurationContext.class);
%><!DOCTYPE html>
<html>
<head><title>Freeze a store</title></head>
<body>
<h1>Freeze the store <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/iw.teamsite.filesys.ops.freeze_store">
<p>Nobody can change the store <%= d.isForever() ? "until it is thawed" : "for " + d.getDuration() + " seconds" %>. Freeze it?</p>
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<input type="hidden" name="<%= d.isForever() ? "forever" : "duration" %>" value="<%= d.isForever() ? "true" : String.valueOf(d.getDuration()) %>"/>
<input type="hidden" name="confirm" value="false"/>
<p><input type="submit" value="Freeze"/></p>
</form>
</body>
</html>
