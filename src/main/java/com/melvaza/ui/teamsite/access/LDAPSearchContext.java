/*
 * Request context that carries the chosen LDAP URL and database name into LDAPSearchCommand and
 * the resulting groups and users back out. create reads ldap_url from the request itself, while
 * ldap_database arrives only through the declared bean property mapping. The two "set" flags
 * record whether a setter has run, so a view can tell a search that returned nothing apart from
 * one that never ran.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

public class LDAPSearchContext
	extends AbstractContext {

	// Parameter Names
	public static final String PARAM_LDAP_URL = "ldap_url";

	public static final String PARAM_DATABASE_NAME = "ldap_database";

	private LDAPGroup[] groups;

	private LDAPUser[] users;

	private boolean isGroupsSet;

	private boolean isUsersSet;

	private String ldap_database;

	private String ldapUrl;

	public void create(String key, Context.ScopeAccess sa)
		throws ContextValidationException {

		Context.RequestScope rs = sa.getRequestScope();

		String[] templdapUrl = rs.getParameterValues(null, PARAM_LDAP_URL);
		// Only a single non-empty value is accepted. Several values or an empty string leave
		// ldapUrl as it was.
		if (templdapUrl.length == 1 && !templdapUrl[0].equals(
				"")) {
			ldapUrl = templdapUrl[0];
		}
	}

	@Override
	public boolean doBeanInitialize() {
		return true;
	}

	@Override
	public ParamProperty[] getNeededProperties() {

		return new ParamProperty[] {
			new ParamProperty("ldapUrl", PARAM_LDAP_URL),
			new ParamProperty("ldap_database", PARAM_DATABASE_NAME)
		};
	}

	public String getLdapUrl() {
		return ldapUrl;
	}

	public void setLdapUrl(String ldapUrl) {
		this.ldapUrl = ldapUrl;
	}

	public LDAPGroup[] getGroups() {
		return groups;
	}

	public void setGroups(LDAPGroup[] groups) {
		// The flag becomes true even when groups is null, so it means "assigned", not "non-empty".
		isGroupsSet = true;
		this.groups = groups;
	}

	public boolean isGroupsSet() {
		return isGroupsSet;
	}

	public void setGroupsSet(boolean isGroupsSet) {
		this.isGroupsSet = isGroupsSet;
	}

	public boolean isUsersSet() {
		return isUsersSet;
	}

	public void setUsersSet(boolean isUsersSet) {
		this.isUsersSet = isUsersSet;
	}

	public LDAPUser[] getUsers() {
		return users;
	}

	public void setUsers(LDAPUser[] users) {
		// As with groups, calling this marks users as set regardless of the array's contents.
		isUsersSet = true;
		this.users = users;
	}

	public String getLdap_database() {
		return ldap_database;
	}

	public void setLdap_database(String ldap_database) {
		this.ldap_database = ldap_database;
	}
}
