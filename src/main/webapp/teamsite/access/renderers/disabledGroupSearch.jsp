<%! static final String KEY = com.melvaza.ui.teamsite.access.tag.GroupSearchTag.KEY_NAME; %><%@ include file="disabled.jspf" %>
