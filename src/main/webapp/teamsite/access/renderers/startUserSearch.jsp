<%! static final String KEY = com.melvaza.ui.teamsite.access.tag.UserSearchTag.KEY_NAME; %><%@ include file="start.jspf" %>
