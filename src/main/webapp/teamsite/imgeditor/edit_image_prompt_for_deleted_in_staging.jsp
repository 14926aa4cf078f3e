<%-- The image editor asks as the launchpad's edit check does. --%><%@ include file="/teamsite/launchpad/edit_file_prompt_for_deleted_in_staging.jsp" %>
