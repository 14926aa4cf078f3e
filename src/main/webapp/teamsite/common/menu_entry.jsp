<%@ page session="false" %><%
    // A menu entry: the framework's LinkTag (<ts:link JSP="/teamsite/common/menu_entry.jsp">), included when its
    // permission check leaves it visible. Its "url" holds the query of the request (e.g. vpath=...): enabled, a link
    // to its command with that query (in its "target" window, if set); disabled, its label as plain text.
    com.melvaza.ui.base.widget.LinkTag entry = (com.melvaza.ui.base.widget.LinkTag) request.getAttribute("com.melvaza.ui.base.widget.LinkTag");
    String entryLabel = org.apache.commons.lang.StringEscapeUtils.escapeHtml(entry.getLabel());
    if (entry.isEnabled()) {
%><a href="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(entry.getHref() + (entry.getUrl() == null ? "" : "?" + entry.getUrl())) %>"<%= entry.getTarget() == null ? "" : " target=\"" + org.apache.commons.lang.StringEscapeUtils.escapeHtml(entry.getTarget()) + "\"" %>><%= entryLabel %></a><%
    } else {
%><span class="disabled"><%= entryLabel %></span><%
    }
%>