<%@ page contentType="text/xml; charset=UTF-8" session="false" trimDirectiveWhitespaces="true" %><%@ page import="com.melvaza.ui.base.context.ContextManager,com.melvaza.ui.teamsite.filesys.ops.BranchPermissionsDownloadCommand.XmlPermissionsContext" %><%
    // The branch's own entries as an XML file (BranchPermissionsDownloadCommand).
    XmlPermissionsContext xml = (XmlPermissionsContext) ContextManager.getContextSetFromRequest(request).findContext(XmlPermissionsContext.class);
    response.setHeader("Content-Disposition", "attachment; filename=\"permissions.xml\"");
    out.print(xml.getXmlPermissionDoc().asXML());
%>
