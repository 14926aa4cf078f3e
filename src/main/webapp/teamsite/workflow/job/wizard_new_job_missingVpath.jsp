<%-- The wizard variant shows the same page. --%><%@ include file="new_job_missingVpath.jsp" %>
