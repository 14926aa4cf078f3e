<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,java.net.URLEncoder,com.melvaza.ui.base.widget.HierbrowserContext,com.melvaza.ui.teamsite.auth.CSClientContext,com.melvaza.cssdk.filesys.CSVPath" %><%
    // The opened folder (current_path, kept within the ceiling) with its entries: folders open in the chooser,
    // a file or folder is chosen (hier_entry) by posting back; the choice is shown in the field named by path_param
    // and put into the field of that name on the page that opened the chooser, as the path inside the ceiling.
    HierbrowserContext hier = (HierbrowserContext) request.getAttribute("HierbrowserContext");
    CSClientContext client = (CSClientContext) com.melvaza.ui.base.context.ContextManager.getContextSetFromRequest(request).findContext(CSClientContext.class);
    CSNode here = client.getCSClient().getRoot().lookupByVPath(new CSVPath(hier.getCurrent_path()));
    CSNode[] children = (here == null) ? new CSNode[0] : here.getChildren();
    String self = request.getContextPath() + "/command/" + request.getAttribute("iw_command_id") + "?ceiling="
            + URLEncoder.encode(hier.getCeiling() == null ? "" : hier.getCeiling(), "UTF-8") + "&path_param=" + URLEncoder.encode(hier.getPath_param(), "UTF-8") + "&current_path=";
%><!DOCTYPE html>
<html>
<head><title>Choose a file or folder</title></head>
<body>
<h1>Choose a file or folder</h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<p>Folder: <span class="path"><%= StringEscapeUtils.escapeHtml(hier.getCurrent_path()) %></span>
<% if (here != null && !new CSVPath(hier.getCurrent_path()).equals(new CSVPath(hier.getCeiling()))) { %> <a href="<%= StringEscapeUtils.escapeHtml(self + URLEncoder.encode(here.getVPath().getParentPath().toString(), "UTF-8")) %>">Up</a><% } %></p>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="current_path" value="<%= StringEscapeUtils.escapeHtml(hier.getCurrent_path()) %>"/>
<input type="hidden" name="ceiling" value="<%= StringEscapeUtils.escapeHtml(hier.getCeiling() == null ? "" : hier.getCeiling()) %>"/>
<input type="hidden" name="path_param" value="<%= StringEscapeUtils.escapeHtml(hier.getPath_param()) %>"/>
<ul class="nodes">
<% for (int i = 0; i < children.length; i++) {
    CSNode c = children[i];
    String vp = c.getVPath().toString();
    if (c.getKind() == 2 || c.getKind() >= 8) { %><li><% if (c.getKind() == 2) { %><input type="radio" name="hier_entry" value="<%= StringEscapeUtils.escapeHtml(c.getVPath().getName()) %>"<%= c.getVPath().getName().equals(hier.getHier_entry()) ? " checked=\"checked\"" : "" %>/><% } %><ts:nodeLink node="<%= c %>" url="<%= self.substring(request.getContextPath().length()) + URLEncoder.encode(vp, \"UTF-8\") %>"/></li>
<%  } else { %><li><label><input type="radio" name="hier_entry" value="<%= StringEscapeUtils.escapeHtml(c.getVPath().getName()) %>"<%= c.getVPath().getName().equals(hier.getHier_entry()) ? " checked=\"checked\"" : "" %>/><ts:nodeLink node="<%= c %>"/></label></li>
<%  }
} %></ul>
<p><input type="submit" value="Choose"/></p>
<% if (hier.getHier_entry() != null && here != null) {
    String chosen = here.getVPath().concat(hier.getHier_entry()).toString();
    String inCeiling = hier.getCeiling() == null ? "" : new CSVPath(hier.getCeiling()).toString() + "/";
    inCeiling = chosen.startsWith(inCeiling) ? chosen.substring(inCeiling.length()) : chosen; %><p><label>Chosen <input type="text" readonly="readonly" name="<%= StringEscapeUtils.escapeHtml(hier.getPath_param()) %>" value="<%= StringEscapeUtils.escapeHtml(chosen) %>"/></label></p>
<script>if (window.opener && !window.opener.closed) { var f = window.opener.document.getElementsByName('<%= StringEscapeUtils.escapeJavaScript(hier.getPath_param()) %>')[0]; if (f) f.value = '<%= StringEscapeUtils.escapeJavaScript(inCeiling) %>'; }</script><% } %>
</form>
</body>
</html>
