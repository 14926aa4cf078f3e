/*
 * Holds a user search by name and turns its results into paged user/role pairs. getQuery builds
 * query XML from the principal name and the locale read in create. A caller runs the search and
 * hands the result iterator to setPrincipalIterator. getUserRoleList then expands each user into
 * one pair per role on a node, keeps only the current page and caches that page until a new
 * iterator is set. create must run before getQuery, and getUserRoleList returns null until an
 * iterator is set.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.sharedutils100.codec.JavaCodec;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.PaginationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* This class holds the user search and the resulting user/role pairs.
* Contexts:
*  LocaleContext - used to get current LOCALE
*  
* Properties:
*  principalName - the name to search for
*/
public class GetRolesForUserContext extends AbstractContext {

    /**
     * One role held by one principal; a user with three roles on the node yields three pairs.
     */
    public static class UserRolePair {
        private CSPrincipal user;
        private CSRole role;

        public UserRolePair() { }

        public UserRolePair(CSPrincipal user, CSRole role) {
            this.user = user;
            this.role = role;
        }
        
		public void setUser(CSPrincipal p) { user = p; }
		public CSPrincipal getUser()       { return user; }
        
        public void setRole(CSRole p) { role = p; }
		public CSRole getRole()       { return role; }
    }

    /********************************************************************************************
     * Construction related code
     ********************************************************************************************/
    // logger
	private static final Log LOGGER = LogFactory.getLog(GetRolesForUserContext.class);


    // constants for parameters
	public static final String PARAM_PRINCIPAL_NAME = "principalName";
	// strings for the xml query
	private Locale locale	= null;
    /**
     * Both match constraints in getQueryStruct use this case-insensitive setting.
     */
    private static final CSAttributeCase attrCase = CSAttributeCase.INSENSITIVE;

	private Iterator principalIterator	= null;
	private String name		= null;
    private UserRolePair [] userRoleList = null;

	public boolean doBeanInitialize() { return true; }

    public ParamProperty[] getNeededProperties() {
        return new ParamProperty[] { 
            	new ParamProperty(PARAM_PRINCIPAL_NAME)
			};
		}

	/**
     * Reads the current locale from the LocaleContext of the request.<br>
     */
	public void create(String id, ScopeAccess scope) throws ContextValidationException {
        // extract the requestScope from the supplied scopeAccess.
        RequestScope rs = scope.getRequestScope();

        // We will only use locale from this object.
        LocaleContext localeCtx = (LocaleContext) rs.getContext(LocaleContext.class, null, true);
        // getQuery builds its query with this locale, so it stays null until create has run.
        locale = localeCtx.getLocale();
    }

	/**
     * getPrincipalName<br>
     */

	 public String getPrincipalName() {
	    return name;
    }

	/**
     * setPrincipalName<br>
     */

    public void setPrincipalName(String prinName) {     
        name = prinName;
    }

	/**
     * setPrincipalIterator<br>
     */    
    public void setPrincipalIterator(Iterator iter) {
        principalIterator = iter;
        // Clearing the cached page makes the next getUserRoleList call rebuild it from the new
        // iterator.
        userRoleList = null;
    }

    public UserRolePair[] getUserRoleList(CSNode node, PaginationContext pageCtx) throws CSException {
        // The cached array is returned whatever node or paging is passed, because building it used
        // up the iterator.
        if (userRoleList != null)
            return userRoleList;

        if (principalIterator == null)
            return null;

        // The iterator must be a CSIterator here; its total size only presizes the buffer.
        List buffer = new ArrayList((int)((CSIterator) principalIterator).getTotalSize());

        int resultCounter = 0;
        while(principalIterator.hasNext()) {
            CSPrincipal principal = (CSPrincipal)principalIterator.next();
            // Every result is cast to CSUser, so the iterator must hold users only; a null roles
            // array skips the user and an empty one adds no pairs.
            CSRole[] roles = ((CSUser)principal).getRoles(node);
            if (roles != null) {
                int rolesLength = 0;
                if(roles.length > 0) {
                    rolesLength = roles.length;
                }
                
                for(int i=0; i < rolesLength; i++){
                    buffer.add(new UserRolePair(principal,roles[i]));
                    resultCounter++;
                }
            }
        }

        // Example: page size 10 on page 2 gives offset 10 and at most 10 elements, so of 25 pairs
        // the indexes 10 to 19 are kept; with show-all every pair is kept.
        int pageOffset  = pageCtx.getPageSize() * (pageCtx.getCurrentPage() - 1);
        int maxElements  = pageCtx.isShowAll() ? -1 : pageCtx.getPageSize();

        List finalList = new ArrayList();
        int finalCount = 0;
        for(int i=0; i < buffer.size(); i++) {
            // Outside show-all, a pair is kept only when its index is at or past the offset and
            // fewer than maxElements pairs are kept so far.
            if(!((i < pageOffset || finalCount >= maxElements) && !pageCtx.isShowAll())) {
                finalList.add(buffer.get(i));
                finalCount++;
            }
        }

        // The total counts every pair rather than users or the page, so paging controls see 25 in
        // the example above.
        pageCtx.setTotalItems(resultCounter);
        userRoleList = (UserRolePair[])finalList.toArray(new UserRolePair[finalList.size()]);
        return userRoleList;
    }

    public String getQuery() {
		CSPrincipalQuery query = null;
		
	    query = new CSUserQuery( locale );

		if( query == null ) {
            return null;
        }
		getQueryStruct( (CSUserQuery) query );

		if( LOGGER.isDebugEnabled() )
			LOGGER.debug( "getQuery: Query being sent - " + query.getQueryXML() );	
		
        return query.getQueryXML();
	}

    public void getQueryStruct( CSPrincipalQuery query )
	{
		//matches given the text the queries will be added to the query structure
        query.addSelector("email");
		query.addSelector("description");
		query.addSelector("preferredui");
		query.addSelector("tsuserid");
		query.addSelector("userkind");
		query.addSelector("ismaster");
		query.addSelector("name");
		query.addSelector("displayname");

        if (name != null && name.length() != 0) {
            // A null or empty name adds no constraints; a lone asterisk becomes .* before
            // escaping, and the same value is matched against both name and displayname.
            query.addMatchesConstraint( "name", getEscapedString((name.equals("*") ? "." + name : name)), attrCase);
            query.addMatchesConstraint( "displayname", getEscapedString((name.equals("*") ? "." + name : name)), attrCase);
        }
    }

	private String getEscapedString(String string)
    {
        return JavaCodec.encode(string);
    }	

	/**
	 * This is the same iterator getUserRoleList reads to its end, so after that call it has no
	 * elements left.
	 */
	public Iterator getPrincipals() {
        if(principalIterator != null)
			return principalIterator;
            return null;
    }
}
