<%@ page contentType="text/html; charset=UTF-8" session="false" %><%
    String question = "The file was deleted in staging. Edit it anyway?";
    String choice = "deleted_in_staging";
    boolean noAnswers = false;
%><%@ include file="/teamsite/launchpad/edit_prompt.jspf" %>
