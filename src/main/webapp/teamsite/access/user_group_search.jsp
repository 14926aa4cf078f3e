<%@ include file="access.jspf" %><%
    UserGroupChooserContext chooser = (UserGroupChooserContext) cs.findContext(UserGroupChooserContext.class);
    PaginationContext pages = (PaginationContext) cs.findContext(PaginationContext.class);
    java.util.Iterator found = chooser.getPrincipalIterator();
%><!DOCTYPE html>
<html>
<head><title>Search results</title></head>
<body>
<h1>Search results</h1>
<%@ include file="../common/messages.jspf" %>
<%@ include file="chooser_form.jspf" %>
<p><%= pages.getTotalItems() %> found.</p>
<ul class="found">
<% while (found != null && found.hasNext()) { CSPrincipal p = (CSPrincipal) found.next(); String name = p.getName(); %>
<li><% if (chooser.getCallback() != null) { %><a href="#" onclick="opener.<%= h(chooser.getCallback()) %>('<%= h(StringEscapeUtils.escapeJavaScript(name)) %>'); window.close(); return false;"><%= h(name) %></a><% } else { %><%= h(name) %><% } %>
<%= h(p.getDisplayName()) %></li>
<% } %>
</ul>
</body>
</html>
