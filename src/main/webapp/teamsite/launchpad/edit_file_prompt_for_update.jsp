<%@ page contentType="text/html; charset=UTF-8" session="false" %><%
    String question = "A newer version of the file is in staging. Bring your copy up to date before editing?";
    String choice = "update";
    boolean noAnswers = true;
%><%@ include file="/teamsite/launchpad/edit_prompt.jspf" %>
