/*
 * Expands selected LDAP groups and whole user databases into their member users and merges those
 * users into the selection held in SelectedUsersContext. execute loads the user database list once
 * into a static cache shared by all instances. It then walks the parallel arrays of
 * SelectedGroupsContext, collects members whose uid is not already selected, and writes the
 * combined arrays back. The four output arrays stay index-aligned, holding uid, email, display
 * name and database name for one user per index.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSLDAPDatabase;
import com.melvaza.cssdk.access.CSLDAPGroup;
import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedUsersCommand extends AbstractCommand 
{
	/**
	 * Forward returned on every normal exit, whether or not the selection changed.
	 */
	public static final CommandForward selected_user_bucket = new CommandForward("iw_selected_user_bucket");
	/**
	 * Static cache filled by getUserDatabases on first use and never refreshed, so every later
	 * request reuses the same array.
	 */
	private static CSUserDatabase[] userDatabases = null;
	
	public CommandForward execute(ContextSet contextSet) throws Exception 
	{
		SelectedUsersContext selectCtx = (SelectedUsersContext)contextSet.getContext(SelectedUsersContext.class);
		SelectedGroupsContext groupCtx =
			(SelectedGroupsContext)contextSet.getContext(SelectedGroupsContext.class);
		CSClientContext csCliCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		CSPrincipalManager pMgr = csCliCtx.getCSClient().getPrincipalManager();
		try
		{
			// Any exception from the database search propagates out of execute unchanged.
			getUserDatabases(pMgr);
		}
		catch (Exception e)
		{
			// failed to retrieve user databases; report it to the caller
			throw e;
		}
		
		String[] uids = selectCtx.getUids();
		String[] displayNames = selectCtx.getDisplayNames();
		String[] emails = selectCtx.getEmails();
		String [] ldap_urls = groupCtx.getLdap_url();
		String[] databaseNames = selectCtx.getDatabaseNames();
		String[] groupDatabase = groupCtx.getDatabaseNames();
		boolean[] is_Groups = groupCtx.getIsGroups();
		boolean[] is_databases =groupCtx.getIsDatabase();
		ArrayList<String> toAddUserIdslst = new ArrayList<String>();
		ArrayList<String> toAddDisplayNamelst = new ArrayList<String>();
		ArrayList<String> toAddEmailslst = new ArrayList<String>();
		ArrayList<String> toAddDatabaseList = new ArrayList<String>();
		
		
		if (null != ldap_urls && null != userDatabases)
		{
			for (int i = 0;i < ldap_urls.length;i++)
			{

				LDAPUser[] userToAdd = null;
				// For a database entry, the whole database is read as one group rooted at its base
				// DN.
				if (is_databases[i])
				{
					CSUserDatabase database = getUserDatabase(ldap_urls[i]);
					String  baseDN = ((CSLDAPDatabase)database).getDNBase();
					// Removes every parenthesis character from the base DN before the group is
					// built, e.g. "a(b)c" becomes "abc".
					baseDN = baseDN.replace("(", "");
					baseDN = baseDN.replace(")", "");
					CSLDAPGroup group = pMgr.makeCSLDAPGroup((CSLDAPDatabase)database, baseDN);
					userToAdd = CSLDAPHelper.getLDAPUsers(group, true);
				}
				// If both flags are set for one index, this result replaces the database one, and
				// the recorded database name is groupDatabase[i].
				if (is_Groups[i])
				{
					CSUserDatabase database = getUserDatabase(groupDatabase[i]);
					CSLDAPGroup group = pMgr.makeCSLDAPGroup((CSLDAPDatabase)database, ldap_urls[i]);
					userToAdd = CSLDAPHelper.getLDAPUsers(group, true);
				}
				
				for (int j = 0; j<userToAdd.length;j++)
				{
					List temp = new ArrayList();
					if (uids !=null)
					{
						temp =  Arrays.asList(uids);
					}
					// Only uids missing from the submitted selection and not yet added are added.
					if (temp.indexOf(userToAdd[j].getUid())<0 && toAddUserIdslst.indexOf(userToAdd[j].getUid())<0)
					{
						// Because a uid is kept only the first time it is seen, a user found under
						// several entries is recorded with the database of the first entry that
						// listed them.
						toAddUserIdslst.add(userToAdd[j].getUid());
						String emailId = "";
						// A missing email becomes an empty string, so the email list stays the
						// same length as the uid list.
						if (userToAdd[j].getEmail() != null)
						{
							toAddEmailslst.add(userToAdd[j].getEmail());
						}
						else
						{
							toAddEmailslst.add(emailId);
						}
						toAddDisplayNamelst.add(userToAdd[j].getDisplayName());
						// Group members are tagged with the group's database name; database
						// members are tagged with ldap_urls[i], which for those entries is the
						// database name.
						if (is_Groups[i])
						{
							toAddDatabaseList.add(groupDatabase[i]);
						}
						else
						{
							toAddDatabaseList.add(ldap_urls[i]);
						}
					}
				}
			}
			// When no new users were found, the context is left unchanged.
			if (!toAddUserIdslst.isEmpty())
			{
				// Previously selected users are appended after the new ones, so new users come
				// first; e.g. existing uids [a] plus new [b, c] gives [b, c, a].
				if (null !=uids && 0<uids.length)
				{
					List temp = Arrays.asList(uids);
					toAddUserIdslst.addAll(temp);
					temp = Arrays.asList(emails);
					toAddEmailslst.addAll(temp);
					temp = Arrays.asList(displayNames);
					toAddDisplayNamelst.addAll(temp);
					temp = Arrays.asList(databaseNames);
					toAddDatabaseList.addAll(temp);
				}
				List temp = null;
				String[] toAddUids = toAddUserIdslst.toArray(new String[toAddUserIdslst.size()]);
				String[] toAddDisplaynames = toAddDisplayNamelst.toArray(new String[toAddDisplayNamelst.size()]);
				String[] toAddEmails = toAddEmailslst.toArray(new String[toAddEmailslst.size()]);
				String[] toAddDatabases = toAddDatabaseList.toArray(new String[toAddDatabaseList.size()]);
				selectCtx.setUids(toAddUids);
				selectCtx.setEmails(toAddEmails);
				selectCtx.setDisplayNames(toAddDisplaynames);
				selectCtx.setDatabaseNames(toAddDatabases);
			}
		}
		return selected_user_bucket;
	}

	public CommandContextDescriptor[] getNeededContexts() 
	{
		return new CommandContextDescriptor[]
			{	new CommandContextDescriptor(AddUserContext.class),
				new CommandContextDescriptor(SelectedUsersContext.class),
				new CommandContextDescriptor(SelectedGroupsContext.class),
				new CommandContextDescriptor(CSClientContext.class)
			};
	}
	
	/**
     * Loads the user databases once and caches them
     * @param pMgr
     * @throws CSException
     */
    private static void getUserDatabases(CSPrincipalManager pMgr ) throws CSException {
        
    	// searchDatabases runs only while the static cache is still null; after that, every
    	// instance reads the same array.
    	if(userDatabases == null) {
            userDatabases = pMgr.searchDatabases(1);
        }
    }
    
    /* 
     * Get a particular user database using the database name 
     * @param name
     * @return a user database with name passed
     * @throws CSException
     */
    private static CSUserDatabase getUserDatabase(String name) throws CSException {
        // Returns the first database whose getName equals name, or null when none matches or the
        // cache is empty.
        if(userDatabases != null ) {
            for(int i=0;i<userDatabases.length;i++) {
                if(name.equals(userDatabases[i].getName()))
                    return userDatabases[i];
            }
        }
        return null;
    }

}
