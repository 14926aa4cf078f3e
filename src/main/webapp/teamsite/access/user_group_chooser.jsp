<%@ include file="access.jspf" %><%
    UserGroupChooserContext chooser = (UserGroupChooserContext) cs.findContext(UserGroupChooserContext.class);
%><!DOCTYPE html>
<html>
<head><title>Choose</title></head>
<body>
<h1>Search <%= chooser.getSearchMode() != null && chooser.getSearchMode().intValue() == UserGroupChooserContext.GROUP_MODE ? "groups" : "users" %></h1>
<%@ include file="../common/messages.jspf" %>
<%@ include file="chooser_form.jspf" %>
</body>
</html>
