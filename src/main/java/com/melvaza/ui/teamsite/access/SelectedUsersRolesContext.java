/*
 * Holds three string arrays bound from the "principals", "types" and "roles" request parameters;
 * create does no validation.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

public class SelectedUsersRolesContext extends AbstractContext
{
	public static final String PARAM_PRINCIPALS = "principals";
	public static final String PARAM_TYPES = "types";
	public static final String PARAM_ROLES = "roles";
	
	/**
	 * The property keeps this spelling, and getNeededProperties refers to it as "prinicipals" to
	 * match getPrinicipals and setPrinicipals.
	 */
	private String[] prinicipals;
	
	private String[] types;
	
	private String[] roles;
	
	public String[] getPrinicipals() {
		return prinicipals;
	}
	public void setPrinicipals(String[] prinicipals) {
		this.prinicipals = prinicipals;
	}
	public String[] getTypes() {
		return types;
	}
	public void setTypes(String[] types) {
		this.types = types;
	}
	public String[] getRoles() {
		return roles;
	}
	public void setRoles(String[] roles) {
		this.roles = roles;
	}
	public void create(String id, Context.ScopeAccess sa) throws ContextValidationException
	{
	}

	public boolean doBeanInitialize()
	{
		return true;
	}

	public ParamProperty[] getNeededProperties() {
		// Each ParamProperty pairs a bean property name with the request parameter it is read
		// from; only the first entry's two names differ in spelling.
		return new ParamProperty[] 
			{new ParamProperty("prinicipals", PARAM_PRINCIPALS),
			 new ParamProperty("types", PARAM_TYPES),
			 new ParamProperty("roles", PARAM_ROLES)};
	}
}
