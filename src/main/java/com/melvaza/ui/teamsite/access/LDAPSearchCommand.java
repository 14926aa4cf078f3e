/*
 * Fills an LDAPSearchContext with LDAP groups, and optionally users, for one browse step. With no
 * database or URL selected, or with either set to the placeholder "LDAP Databases", it lists the
 * eligible LDAP user databases as top-level groups. Otherwise it resolves the named database, and
 * CSLDAPHelper.shouldQueryLDAP decides between listing the groups and users under the URL and
 * returning one group built from the URL. A database is eligible when its attribute-sync name or
 * values are null or at most one trimmed character long. The eligible list lives in a static field
 * that execute refreshes.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSLDAPDatabase;
import com.melvaza.cssdk.access.CSLDAPGroup;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class searches for LDAP vs Other Groups
 */
public class LDAPSearchCommand extends AbstractCommand {
	/**
	 * logger.
	 */
	private static final Log LOGGER = LogFactory.getLog(LDAPSearchCommand.class);

	/**
	 * When true, only groups are searched and the users in the context are left unset.
	 */
	private boolean search_only_groups = false;

	public LDAPSearchCommand() {
		search_only_groups = false;
	}

	/**
	 * Retrieves the config settings.
	 * 
	 * @param params
	 *            the config settings.
	 */
	public LDAPSearchCommand(CommandParameters params) {
		String search_only = params.getParameter("search_only_groups");
		// Boolean.valueOf gives true only for "true" in any case; null or any other text gives
		// false.
		search_only_groups = Boolean.valueOf(search_only).booleanValue();
	}

	/**
	 * {@inheritDoc}.
	 */
	public int isAllowed(ContextSet contextSet) {
		// Allowed only if at least one eligible LDAP database exists. Any exception, including a
		// failed cast, results in not allowed.
		CSClientContext csCliCtx;
		csCliCtx = (CSClientContext) contextSet.getContext(CSClientContext.class);
		CSClient csCli = csCliCtx.getCSClient();
		try {
			CSPrincipalManager pMgr = csCli.getPrincipalManager();
			CSUserDatabase[] database = pMgr.searchDatabases(1);
			ArrayList dbList = new ArrayList(database.length);
			for (int i = 0; i < database.length; i++) {
				CSLDAPDatabase ldapdatabase = (CSLDAPDatabase) database[i];
				// For example, a sync name of "x" (trimmed length 1) makes a database eligible,
				// while the name "dept" with the values "a,b" excludes it.
				if (ldapdatabase.getAttrSyncName() == null || ldapdatabase.getAttrSyncName().trim().length() <= 1 || ldapdatabase.getAttrSyncValues() == null || ldapdatabase.getAttrSyncValues().trim().length() <= 1) {
					dbList.add(ldapdatabase);
				}
			}
			if (!dbList.isEmpty()) {
				return AuthorizationManager.IS_ALLOWED;
			}
			return AuthorizationManager.IS_NOT_ALLOWED;
		} catch (Exception e) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
	}

	/**
	 * Shared by every instance of the command. Each searchLDAP call overwrites it, and
	 * setInitialGroups fills it only when it is still null.
	 */
	private static CSUserDatabase[] userDatabases = null;

	/**
	 * {@inheritDoc}.
	 */
	public CommandForward execute(ContextSet contextset)
			throws Exception {

		LDAPSearchContext searchCtx;
		searchCtx = (LDAPSearchContext) contextset.getContext(LDAPSearchContext.class);

		CSClientContext csCliCtx;
		csCliCtx = (CSClientContext) contextset.getContext(CSClientContext.class);

		ErrorContext errContext;
		errContext = (ErrorContext) contextset.getContext(ErrorContext.class);

		CSClient csCli = csCliCtx.getCSClient();

		// Problems are recorded in errContext, so SUCCESS is returned even when the search
		// reported errors.
		searchLDAP(searchCtx, csCli, errContext);

		return CommandForward.SUCCESS;

	}

	private void searchLDAP(LDAPSearchContext searchCtx, CSClient csCli, ErrorContext errContext)
			throws Exception {

		CSPrincipalManager pMgr = null;
		try {
			pMgr = csCli.getPrincipalManager();
		} catch (CSException e) {
			// Returns early without touching the search context, so its groups and users stay
			// unset.
			errContext.addErrorMessage("access_principal_manager_failed", "com.melvaza.ui.teamsite.access", null);
			return;
		}

		String ldap_url = searchCtx.getLdapUrl();
		String ldap_databaseName = searchCtx.getLdap_database();

		// Refreshes the shared list before the name lookup so that getUserDatabase sees the
		// current databases. A CSException here propagates out of execute.
		getUserDatabases(pMgr);

		// Both values must be present and not the placeholder; otherwise the top-level database
		// list is shown instead.
		if ((ldap_databaseName != null) && (ldap_url != null) && !ldap_url.equalsIgnoreCase("LDAP Databases")
			&& !ldap_databaseName.equalsIgnoreCase("LDAP Databases")) {
			CSUserDatabase database = null;
			try {
				// Returns null for an unknown name. The getDNBase call on that null below is
				// caught by the generic catch and reported as ldap_communication_failed.
				database = getUserDatabase(ldap_databaseName);
			} catch (CSException e) {
				errContext.addErrorMessage("access_userdatabases_failed", "com.melvaza.ui.teamsite.access", null);
			}
			String baseDN = null;
			try {
			baseDN = ((CSLDAPDatabase)database).getDNBase();
			// Parentheses are stripped the same way JNDIQueryEngine strips them, so the DN matches
			// the URL format that CSLDAPHelper compares against.
			baseDN = baseDN.replace("(", "");
			baseDN = baseDN.replace(")", "");
			} catch (Exception e) {
				errContext.addError("ldap_communication_failed", "com.melvaza.ui.teamsite.access", new Object[0], e);
				LOGGER.error(e);
				return;
			}
			boolean shouldQueryLDAP = CSLDAPHelper.shouldQueryLDAP(ldap_url, baseDN);
			
			if (shouldQueryLDAP) {
				try {
					CSLDAPGroup baseGroup = pMgr.makeCSLDAPGroup((CSLDAPDatabase) database, ldap_url);
					LDAPGroup[] myGroups = CSLDAPHelper.getLDAPGroup(baseGroup);
					// Users are fetched only when the command is not limited to groups. Groups are
					// set in either case.
					if (!search_only_groups) {
						LDAPUser[] myUsers = CSLDAPHelper.getLDAPUsers(baseGroup, false);
						searchCtx.setUsers(myUsers);
					}
					searchCtx.setGroups(myGroups);
					

				} catch (CSException e) {
					errContext.addError("ldap_communication_failed", "com.melvaza.ui.teamsite.access", new Object[0], e);
					LOGGER.error(e);
					return;
				}
			} else {
				String difference = CSLDAPHelper.getRemainingPart(ldap_url, baseDN);
				String[] list = CSLDAPHelper.getBaseDnsAndOuList(database);
				// Builds the group DN by joining the URL's remaining part and the first entry from
				// CSLDAPHelper with a comma.
				String queryString = difference+","+list[0];
				try {
					CSLDAPGroup baseGroup = pMgr.makeCSLDAPGroup((CSLDAPDatabase) database, queryString);
					String name = baseGroup.getName();
					// Uses the value of the first name component as both the display name and the
					// name. For example, "cn=Editors,ou=Groups,dc=example,dc=com" gives "Editors",
					// while ldapUrl keeps the full name.
					String[] parts = name.split(",");
					String[] tolook = parts[0].split("=");
					LDAPGroup topass = new LDAPGroup();
					topass.setDisplayName(tolook[1]);
					topass.setName(tolook[1]);
					topass.setLdapUrl(name);
					searchCtx.setGroups(new LDAPGroup[]{topass});
				} catch (CSException e) {
					errContext.addError("ldap_communication_failed", "com.melvaza.ui.teamsite.access", new Object[0], e);
					LOGGER.error(e);
					return;
				}
			}
		}else
		    setInitialGroups(csCli,searchCtx);
	}

	public CommandContextDescriptor[] getNeededContexts() {
		return (new CommandContextDescriptor[] {
			new CommandContextDescriptor(CSClientContext.class),
			new CommandContextDescriptor(LDAPSearchContext.class),
			new CommandContextDescriptor(ErrorContext.class),
			new CommandContextDescriptor(SortingContext.class)
		});
	}

	private static void getUserDatabases(CSPrincipalManager pMgr) throws CSException {
		CSUserDatabase[] database = pMgr.searchDatabases(1);
		ArrayList dbList = new ArrayList(database.length);
		for (int i = 0; i < database.length; i++) {
			CSLDAPDatabase ldapdatabase = (CSLDAPDatabase) database[i];
			if (ldapdatabase.getAttrSyncName() == null || ldapdatabase.getAttrSyncName().trim().length() <= 1 || ldapdatabase.getAttrSyncValues() == null || ldapdatabase.getAttrSyncValues().trim().length() <= 1) {
				dbList.add(ldapdatabase);
			}
		}
		userDatabases = (CSUserDatabase[]) dbList.toArray(new CSUserDatabase[dbList.size()]);
	}
	
	/**
	 * Turns each eligible database into a pseudo-group whose ldapUrl is the first entry from
	 * getBaseDnsAndOuList. The list is loaded lazily if no search has filled it yet.
	 */
	private static void setInitialGroups(CSClient  csCli,LDAPSearchContext searchCtx) throws CSException {
		if (userDatabases == null) {
			getUserDatabases(csCli.getPrincipalManager());
		}
		CSUserDatabase[] dbs = userDatabases;
		LDAPGroup[] databases = new LDAPGroup [dbs.length];
		for(int i=0;i<dbs.length;i++){
			databases[i]= new LDAPGroup();
			databases[i].setDisplayName(dbs[i].getDisplayName());
			databases[i].setName(dbs[i].getName());
			String[] dnlist = CSLDAPHelper.getBaseDnsAndOuList(dbs[i]);
			databases[i].setLdapUrl(dnlist[0]);
		}
		searchCtx.setGroups(databases);
	}

	/**
	 * Matches names exactly and case-sensitively, returns the first match, and returns null when
	 * none is found.
	 */
	private static CSUserDatabase getUserDatabase(String name) throws CSException {
		CSUserDatabase[] dbs = userDatabases;
		for (int i = 0; i < dbs.length; i++) {
			if (name.equals(dbs[i].getName())) {
				return dbs[i];
			}
		}
		return null;
	}

}
