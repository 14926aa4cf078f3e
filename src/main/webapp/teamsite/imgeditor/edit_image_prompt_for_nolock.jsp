<%@ page contentType="text/html; charset=UTF-8" session="false" %><%
    String question = "The file is locked in another workarea. Edit it without a lock?";
    String choice = "nolock";
    boolean noAnswers = false;
%><%@ include file="/teamsite/launchpad/edit_prompt.jspf" %>
