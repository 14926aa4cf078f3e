<%@ page contentType="text/html; charset=UTF-8" %><%
    String start = application.getInitParameter("iw.start_command");
    response.sendRedirect(request.getContextPath() + "/command/" + (start == null ? "" : start));
%>
