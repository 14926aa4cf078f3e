<%@ page contentType="text/html; charset=UTF-8" session="false" %><%
    String question = "Your copy conflicts with the version in staging. Replace your copy with the staging version before editing?";
    String choice = "overwrite";
    boolean noAnswers = true;
%><%@ include file="/teamsite/launchpad/edit_prompt.jspf" %>
