/*
 * Carries four parallel arrays, bound from request parameters, that describe selected group and
 * database entries. SelectedUsersCommand reads them by the same index i, so entry i of each array
 * belongs to one selection. When isGroups[i] is true, ldap_url[i] is a group DN resolved in the
 * database named databaseNames[i]; when isDatabase[i] is true, ldap_url[i] is itself the database
 * name.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

public class SelectedGroupsContext extends AbstractContext
{
	public static final String IS_GROUP_PARAMS = "is_groups";
	public static final String IS_DATABASE_PARAMS =	"is_database";
	public static final String PARAM_LDAP_URL = "ldap_url";
	public static final String PARAM_GROUP_DATABASE = "group_database";

	private boolean[] isGroups;
	
	private boolean[] isDatabase;
	
	private String[] ldap_url;

	private String[] databaseNames;
	
	public void create(String arg0, Context.ScopeAccess arg1) throws ContextValidationException 
	{
	}

	public boolean doBeanInitialize() {
		return true;
	}

	@Override
	public ParamProperty[] getNeededProperties() 
	{
		// Property names follow the getter and setter spelling, including "ldap_url" for
		// getLdap_url and setLdap_url; the second argument is the request parameter name.
		return new ParamProperty[] 
				{new ParamProperty("isGroups", IS_GROUP_PARAMS),
				 new ParamProperty("isDatabase", IS_DATABASE_PARAMS),
				 new ParamProperty("ldap_url", PARAM_LDAP_URL),
				 new ParamProperty("databaseNames", PARAM_GROUP_DATABASE) };
	}

	public boolean[] getIsDatabase() {
		return isDatabase;
	}

	public void setIsDatabase(boolean[] isDatabase) {
		this.isDatabase = isDatabase;
	}

	public boolean[] getIsGroups() {
		return isGroups;
	}

	public void setIsGroups(boolean[] isGroups) {
		this.isGroups = isGroups;
	}

	public String[] getLdap_url() {
		return ldap_url;
	}

	public void setLdap_url(String[] ldap_url) {
		this.ldap_url = ldap_url;
	}

	public String[] getDatabaseNames() {
		return databaseNames;
	}

	public void setDatabaseNames(String[] databaseNames) {
		this.databaseNames = databaseNames;
	}	
}
