<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.cssdk.filesys.CSVPath,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CSNodeContext" %><%
    // CopyFileCommand / MoveFileCommand ask for the destination (a file or directory path; an existing
    // directory for several sources) inside the sources' area, where they copy or move: the field holds the
    // path inside the area (the file chooser, opened on the area, fills it), and the form posts the sources
    // (vpath) and dest.vpath = area + "/" + that path back.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode[] nodes = ((CSNodeContext) cs.getContext(CSNodeContext.class)).getNodes();
    CSVPath[] dest = ((CSNodeContext) cs.getContext(CSNodeContext.class, "dest")).getVPaths();
    String what = (nodes.length > 1) ? "an existing directory" : (nodes[0] instanceof com.melvaza.cssdk.filesys.CSDir) ? "a directory" : "a file or directory";
    CSVPath area = nodes[0].getVPath().getArea();
    String inside = (dest.length == 0 ? nodes[0].getVPath().getParentPath() : dest[0]).getAreaRelativePath().toString();
    String chooser = request.getContextPath() + "/command/iw.teamsite.filesys.file_chooser?path_param=dest_path&ceiling="
            + java.net.URLEncoder.encode(area.toString(), "UTF-8") + "&current_path=" + java.net.URLEncoder.encode(area.toString(), "UTF-8");
    String title = String.valueOf(request.getAttribute("iw_command_id")).endsWith("move_file") ? "Move" : "Copy";
%><!DOCTYPE html>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>"
 onsubmit="var d = this.elements['dest.vpath']; d.disabled = false; d.value = d.getAttribute('data-area') + '/' + this.elements['dest_path'].value;">
<ul class="nodes"><% for (int i = 0; i < nodes.length; i++) { %>
<li><ts:nodeLink node="<%= nodes[i] %>" url="<%= nodeUrl(nodes[i]) %>"/><input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(nodes[i].getVPath().toString()) %>"/></li><% } %>
</ul>
<p><label>To <%= what %> in <span class="area"><%= StringEscapeUtils.escapeHtml(area.toString()) %></span>/<input type="text" name="dest_path" size="60" value="<%= StringEscapeUtils.escapeHtml(inside) %>"/></label>
<a href="<%= StringEscapeUtils.escapeHtml(chooser) %>" target="iw_file_chooser" rel="opener">Choose</a>
<input type="hidden" name="dest.vpath" data-area="<%= StringEscapeUtils.escapeHtml(area.toString()) %>" disabled="disabled"/></p>
<p><input type="submit" value="<%= title %>"/></p>
</form>
</body>
</html>
