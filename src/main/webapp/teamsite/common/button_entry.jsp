<%@ page session="false" %><%
    // A form button: the framework's LinkTag (<ts:link JSP="/teamsite/common/button_entry.jsp">) inside a form, included
    // when its permission check leaves it visible. Enabled, a submit button that posts the form to its command (with the
    // query of its "url", if any); disabled, its label as plain text.
    com.melvaza.ui.base.widget.LinkTag entry = (com.melvaza.ui.base.widget.LinkTag) request.getAttribute("com.melvaza.ui.base.widget.LinkTag");
    String entryLabel = org.apache.commons.lang.StringEscapeUtils.escapeHtml(entry.getLabel());
    if (entry.isEnabled()) {
%><button type="submit" formaction="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(entry.getHref() + (entry.getUrl() == null ? "" : "?" + entry.getUrl())) %>"><%= entryLabel %></button><%
    } else {
%><span class="disabled"><%= entryLabel %></span><%
    }
%>