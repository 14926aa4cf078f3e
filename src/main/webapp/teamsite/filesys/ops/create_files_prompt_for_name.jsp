<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ include file="/teamsite/filesys/node_links.jspf" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext,com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateConfig,com.melvaza.ui.teamsite.filesys.ops.template.FileTemplateContext" %><%!
    /** A label of the file-template configuration: a key of its bundle when it names one. */
    static String label(String label, String bundle, java.util.Locale locale) {
        try {
            return (bundle == null) ? label : java.util.ResourceBundle.getBundle(bundle, locale).getString(label);
        } catch (java.util.MissingResourceException e) {
            return label;
        }
    }
%><%
    // CreateFilesCommand asks for the name and, where file templates apply (prompt_for_file_template),
    // for the template: the form posts vpath, name and file_template_id back.
    ContextSet cs = ContextManager.getContextSetFromRequest(request);
    CSNode node = ((CurrentNodeContext) cs.getContext(CurrentNodeContext.class)).getCurrentNode();
    FileTemplateContext tmpl = (FileTemplateContext) cs.getContext(FileTemplateContext.class);
    FileTemplateConfig.Group[] groups = tmpl.getGroups(node);
    String chosen = tmpl.getSelectedTemplateID();
    String name = request.getParameter("name");
%><!DOCTYPE html>
<html>
<head><title>New file</title></head>
<body>
<h1>New file in <ts:nodeLink node="<%= node %>" url="<%= nodeUrl(node) %>"/></h1>
<%@ include file="/teamsite/common/messages.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/command/<%= request.getAttribute("iw_command_id") %>">
<input type="hidden" name="vpath" value="<%= StringEscapeUtils.escapeHtml(node.getVPath().toString()) %>"/>
<p><label>Name <input type="text" name="name" value="<%= StringEscapeUtils.escapeHtml(name == null ? "" : name) %>"/></label></p>
<% if (groups.length > 0) { %><fieldset><legend>Template</legend><%
    for (int g = 0; g < groups.length; g++) { %><p><%= StringEscapeUtils.escapeHtml(label(groups[g].getLabel(), groups[g].getResourceBundle(), request.getLocale())) %>:<%
        FileTemplateConfig.Template[] ts = groups[g].getTemplates();
        for (int t = 0; t < ts.length; t++) { %>
<label><input type="radio" name="file_template_id" value="<%= StringEscapeUtils.escapeHtml(ts[t].getId()) %>"<%= ts[t].getId().equals(chosen) ? " checked" : "" %>/> <%= StringEscapeUtils.escapeHtml(label(ts[t].getLabel(), ts[t].getResourceBundle(), request.getLocale())) %></label><% } %></p>
<% }
    if (tmpl.getAllowEmpty()) { %><p><label><input type="radio" name="file_template_id" value="<%= FileTemplateContext.NO_TEMPLATE_ID %>"<%= FileTemplateContext.NO_TEMPLATE_ID.equals(chosen) ? " checked" : "" %>/> Empty file</label></p><% } %>
</fieldset>
<% } %><p><input type="submit" value="Create"/></p>
</form>
</body>
</html>
