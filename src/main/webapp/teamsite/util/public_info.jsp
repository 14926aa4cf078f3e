<%@ page contentType="text/html; charset=UTF-8" session="false" %><%@ page import="org.apache.commons.lang.StringEscapeUtils,com.melvaza.common100.caches.CacheManager,com.melvaza.common100.caches.CacheIfc,com.melvaza.ui.base.context.ContextSet,com.melvaza.ui.base.impl.command.CommandServlet,com.melvaza.ui.teamsite.util.RegistryCacheBaseServlet,com.melvaza.ui.teamsite.util.TeamSiteInfoContext,com.melvaza.ui.teamsite.util.TeamSiteLicenseUtils" %><%!
    private static String h(Object o)
    {
        return (o == null) ? "" : StringEscapeUtils.escapeHtml(String.valueOf(o));
    }
%><%
    // What anybody may know about this installation (CommandLineServlet command=publicInfo, no sign-in):
    // the installed product (TeamSiteInfoContext, request parameter productName) and the licence state.
    ContextSet infoCs = CommandServlet.getOrCreateContextSet(request, response, application);
    TeamSiteInfoContext info = (TeamSiteInfoContext) infoCs.getContext(TeamSiteInfoContext.class, null, true);
    CacheIfc values = CacheManager.getInstance().getCache("TeamSiteLicenseCache");
    CacheIfc states = CacheManager.getInstance().getCache("TeamSiteLicenseCache" + RegistryCacheBaseServlet.CACHE_STATE_SUFFIX);
%><!DOCTYPE html>
<html>
<head><title>Public information</title></head>
<body>
<h1>Public information</h1>
<table class="product">
<tr><th>Product</th><td id="product"><%= h(info.getProductName()) %></td></tr>
<tr><th>Version</th><td id="version"><%= h(info.getVersion()) %></td></tr>
<tr><th>Build</th><td id="build"><%= h(info.getBuildNumber()) %></td></tr>
<tr><th>Installed</th><td id="installed"><%= h(info.getInstallDate()) %> <%= h(info.getInstalledBy()) %></td></tr>
<tr><th>Updated</th><td id="updated"><%= h(info.getUpdateDate()) %> <%= h(info.getUpdatedBy()) %></td></tr>
</table>
<h2>Licence</h2>
<table class="licence">
<tr><th>Site publishing</th><td id="sitepublisher"><%= TeamSiteLicenseUtils.isLicensedForSitePublisher() ? "licensed" : "not licensed" %></td></tr>
<tr><th>Targeting</th><td id="targeting"><%= TeamSiteLicenseUtils.isLicensedForTargeting() ? "licensed" : "not licensed" %></td></tr>
</table>
<table class="licence-values">
<tr><th>Key</th><th>Value</th><th>State</th></tr>
<%
    TeamSiteLicenseUtils.TeamSiteLicenseKey[] keys = TeamSiteLicenseUtils.TeamSiteLicenseKey.values();
    for (int i = 0; i < keys.length; i++)
    {
        Object value = values.get(keys[i]);
        Object state = states.get(keys[i]);
%><tr><td><%= h(keys[i]) %></td><td><%= value == null ? "(not cached)" : "\"" + h(value) + "\"" %></td><td><%= state == null ? "(none)" : h(state) %></td></tr>
<%
    }
%></table>
</body>
</html>
