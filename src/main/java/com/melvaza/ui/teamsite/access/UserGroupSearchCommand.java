package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSPrincipalManager;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A command that will perform a search of users or groups and load the
 * results into a context.  The search mode (searching for users or groups)
 * is determined by examining the UserGroupChooserContext.
 *
 */
public class UserGroupSearchCommand extends AbstractCommand
{
    /** Path to UserGroupChooserContext resource bundle */
    protected static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.access";
    
    /**
     * Logger for this class
     */
    private static final Log LOGGER = LogFactory.getLog (UserGroupSearchCommand.class);
    
    /** Name of the parameter used to give the ID for the Pagination Config */
    protected final String PARAM_USERS_PAGEDLIST_CONFIG = "users_pagedlist_config";
    
    /** Name of the parameter used to give the ID for the Pagination Config */
    protected final String PARAM_GROUPS_PAGEDLIST_CONFIG = "groups_pagedlist_config";
    
    /**
     * Parameter whose value "true", in any letter case, switches the command to a database search.
     */
    protected final String DATABASE_SEARCH = "database_search";

    /** The constant to use for LDAP User number limit **/
    public static final int LDAP_USER_NUMBER_LIMIT = 1000;
    
    /**
     * The paged list config that controls the pagination, sorting,
     * and page size defaults
     */
    private final String m_sUsersPagedListConfigID;
    private final String m_sGroupsPagedListConfigID;
    
    /**
     * Set only in the constructor. It is true only when the database_search parameter equals
     * "true" ignoring case; an absent or other value leaves it false.
     */
    private boolean m_bDatabaseSearch;
    
    /**
     * UserGroupSearchCommand constructor
     */
	public UserGroupSearchCommand(final CommandParameters commandParameters)
	{
        m_bDatabaseSearch = false;
        m_sUsersPagedListConfigID = commandParameters.getParameter (PARAM_USERS_PAGEDLIST_CONFIG);
        m_sGroupsPagedListConfigID = commandParameters.getParameter (PARAM_GROUPS_PAGEDLIST_CONFIG);
        final String ldap = commandParameters.getParameter (DATABASE_SEARCH);
        // Calling equalsIgnoreCase on the literal means a missing parameter (null) just yields
        // false.
        if ("true".equalsIgnoreCase(ldap))
        {
            m_bDatabaseSearch = true;
        }
	}
    
    /**
     * Executes the command.
     *
     * @param contextSet contains the contexts used for the search.
     *
     * @return Command.SUCCESS if the search was performed, Command.ERROR otherwise.
     * @throws Exception for some error conditions.
     */
    public CommandForward execute(final ContextSet contextSet) throws Exception
    {
        UserGroupChooserContext ugChooserContext = (UserGroupChooserContext)contextSet.getContext(UserGroupChooserContext.class);
        PaginationContext pageContext = (PaginationContext)contextSet.getContext(PaginationContext.class);
        SortingContext sortingContext = (SortingContext)contextSet.getContext(SortingContext.class);
        CSClientContext csClientContext = (CSClientContext)contextSet.getContext(CSClientContext.class);
        ErrorContext errorContext = (ErrorContext)contextSet.getContext(ErrorContext.class);
        CSPrincipalManager pMgr = csClientContext.getCSClient().getPrincipalManager();
        CSUserDatabase[] databases = null;

        // If this lookup throws during a database search of a named database, the command returns
        // ERROR. Otherwise databases stays null, and the null checks below then send the search
        // down the XML-query path and the searchUsers(16, ...) branch.
        try { databases = pMgr.searchDatabases(3); }
        catch (CSException e)
        {
            if (m_bDatabaseSearch && !"OS".equals(ugChooserContext.getDatabaseName()))
            {
                LOGGER.error("Problem encountered while looking up user databases.", e);
                errorContext.addErrorMessage("user_group_chooser.search_query.error.msg", RESOURCE_BUNDLE, new Object[]{e.toString()});
                return Command.ERROR;
            }
        }
        final Integer userType = ugChooserContext.getUserType();
        final Integer groupType = ugChooserContext.getGroupType();
        final int mode = ugChooserContext.getSearchMode();
        final String database = ugChooserContext.getDatabaseName();
        String query = null; 
        
        // A database search of a named database passes the bare name as the query. The "OS"
        // database, a null database list and non-database searches all use the XML query built
        // with the sorting context. Keep this condition in step with the ones at the user search
        // and the empty-result fallback.
        if (!m_bDatabaseSearch || "OS".equals(database) || (databases == null))
	    {
            query = ugChooserContext.getQueryXML(sortingContext);
	    }
        else 
        {
            query = ugChooserContext.getName();
        }

        // Mode 1 uses the users paged list config and any other mode uses the groups config. This
        // runs before the page size and current page are read below, so the config values apply to
        // them.
        setupPaginationAndSorting(pageContext, (mode == UserGroupChooserContext.USER_MODE) ? m_sUsersPagedListConfigID : m_sGroupsPagedListConfigID, sortingContext);
        
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("userType: "+userType);
            LOGGER.debug("groupType: "+groupType);
            LOGGER.debug("mode: "+mode);
            LOGGER.debug("query: "+query);
        }
        
        // A null query stops before any search. It is reported as an info message but still
        // returns ERROR.
        if (query == null)
        {
            errorContext.addInfoMessage("user_group_chooser.no_search_query.error.msg", RESOURCE_BUNDLE, null);
            return Command.ERROR;
        }
        
        // Pages are numbered from 1. For example, page size 20 on page 3 gives offset 20 * (3 - 1)
        // = 40, and page 1 gives 0.
        int offset = pageContext.getPageSize() * (pageContext.getCurrentPage() - 1);
        int numberOfElements = pageContext.isShowAll() ? -1 : pageContext.getPageSize();
        // For database searches the offset and count computed above are discarded, so page size,
        // current page and show-all have no effect on them.
        if (m_bDatabaseSearch)
	    {
            offset = 0;
            // Database searches start at the first result and fetch
            // LDAP_USER_NUMBER_LIMIT + 1 entries.
            numberOfElements = LDAP_USER_NUMBER_LIMIT + 1;
	    }
        
        Iterator iter = null;
        // Mode 1 searches users and mode 2 searches groups. Any other mode returns ERROR.
        switch (mode)
        {
            case UserGroupChooserContext.USER_MODE:
            {
                try
                {
                    if (m_bDatabaseSearch == false)
                    {
                        // getUserType() must be non-null here, or intValue() throws a
                        // NullPointerException.
                        int userTypeInt = ugChooserContext.getUserType().intValue();
                        iter = pMgr.searchUsers(userTypeInt, query, offset, numberOfElements);
                    }
                    else
                    {
                        if (("OS".equals(database)) || (databases == null))
		                {
		                    iter = pMgr.searchUsers(16, query, offset, numberOfElements);
		                }
		                else
		                {
    		                // This literal database name searches every database returned by
    		                // searchDatabases at once.
    		                if ("all LDAP databases".equals(database))
    		                {
    		                    iter = pMgr.searchUsers(databases, query, offset, numberOfElements);
    		                }
    		                else
    		                {
        		                // Names are compared exactly, so the match is case-sensitive. If
        		                // no database matches, iter stays null and the command returns
        		                // SUCCESS without setting an iterator or total.
        		                for (int i=0; i<databases.length; i++)
        		                {
        		                    if ((databases[i].getName()).equals(database))
        		                    {
        		                        CSUserDatabase temp[] = new CSUserDatabase[1];
        		                        temp[0] = databases[i];
        		                        iter = pMgr.searchUsers(temp, query, offset, numberOfElements);
        		                        break;
        		                    }
        		                }
    		                }
		                }
                    }
                }
                catch (CSException e)
                {
                    LOGGER.error("Problem encountered while performing search.", e);
                    errorContext.addErrorMessage("user_group_chooser.search_query.error.msg", RESOURCE_BUNDLE, new Object[]{e.toString()});
                    return Command.ERROR;
                }
            }
            break;

            case UserGroupChooserContext.GROUP_MODE:
            {
                try
                {
                    // getGroupType() must be non-null. Offset and count are the same as for users,
                    // including the database-search override.
                    iter = pMgr.searchGroups(ugChooserContext.getGroupType().intValue(), query, offset, numberOfElements);
                }
                catch (CSException e)
                {
                    LOGGER.error("Problem encountered while performing search.", e);
                    errorContext.addErrorMessage("user_group_chooser.search_query.error.msg", RESOURCE_BUNDLE, new Object[]{e.toString()});
                    return Command.ERROR;
                }
            }
            break;

            default:
            {
                LOGGER.error("No search mode was found.");
                errorContext.addErrorMessage("user_group_chooser.search_query.error.msg", RESOURCE_BUNDLE, null);
                return Command.ERROR;
            }
        } // end-switch
        // With a null iterator, neither the principal iterator nor the total item count is set.
        if (iter != null)
          {
            int totalItems = (int)((CSIterator)iter).getTotalSize();
            
            // This fallback runs only for user searches on Solaris or Linux that used the
            // XML-query path (the same condition as the query choice above).
            if( totalItems == 0 && mode == UserGroupChooserContext.USER_MODE &&
                (InstalledLocations.isSolaris() || InstalledLocations.isLinux()) &&
                (!m_bDatabaseSearch || "OS".equals( database ) || (databases == null)))
            {
                // If the search came back empty make a final effort on Solaris and Linux to look the user up directly.

                CSUser tmpUser = csClientContext.getCSClient().getUser(ugChooserContext.getName(), true);

                if( LOGGER.isDebugEnabled() )
                {
                  LOGGER.debug( "Did not find user - " + ugChooserContext.getName() + ".  Trying with CSClient.getUser()" );
                }

                // A user found this way replaces the empty result, and the total is forced to 1 to
                // match.
                if( tmpUser != null )
                {
                    if( LOGGER.isDebugEnabled() )
                    {
                      LOGGER.debug( "Found user with CSClient.getUser()" );
                    }

                    ArrayList usersList = new ArrayList(1);
                    usersList.add( tmpUser );

                    // This is a plain list iterator, not a CSIterator, so readers of the principal
                    // iterator cannot rely on it being a CSIterator.
                    iter = usersList.iterator();

                    totalItems = 1;
                }
            }
            
            // Set our iterator into the context.
            ugChooserContext.setPrincipalIterator(iter);
            pageContext.setTotalItems(totalItems);
          } // end if
        
        return Command.SUCCESS;
    }

    /**
     * Setup the pagination context to use the specified paged list config.
     */
    protected void setupPaginationAndSorting(PaginationContext pager, String pagedListConfigID, SortingContext sorter) throws Exception
    {
        // Get our information from our configuration.
        if (pagedListConfigID != null)
        {
	        // Reached only when a config ID was given. A null ID leaves the pager untouched, and
	        // only the sort defaults below apply.
	        UIConfig uiConfig = (UIConfig) ConfigManager.instance().getConfig(UIConfig.class);
	        PagedListTag paginationConfig = (PagedListTag) uiConfig.getUIElement(PagedListTag.class, pagedListConfigID);
            
	        // Setup our pagination context using this configuration.
	        pager.useUIElement(paginationConfig);
            
            if (sorter != null)
            {
                // The config is applied before the defaults below, so its sort settings win over
                // "name" and "asc".
                sorter.useUIElement(paginationConfig);
            }
        }
        
        // Make sure some defaults get set if they are not already
        if (sorter != null)
        {
            // Defaults only fill in missing values and never overwrite a sort already chosen.
            if (sorter.getSortBy() == null)
            {
                sorter.setSortBy("name");
            }
            
            if (sorter.getSortOrder() == null)
            {
                sorter.setSortOrder("asc");
            }
        }
    }
    
    /**
     * Returns the list of classes of ContextAccessors that this command 
     * needs to receive as input.  
     *
     * @return list of context classes
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(UserGroupChooserContext.class),
            new CommandContextDescriptor(PaginationContext.class),
            new CommandContextDescriptor(SortingContext.class) };
    }
}
