package com.melvaza.ui.teamsite.workflow.wft;

import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.serverutils100.RoleUtils;
import com.melvaza.xml100.xml.ConditionExpressionException;
import com.melvaza.xml100.xml.ConditionExpressionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Matcher;
import org.w3c.dom.Element;

/**
 * AvailableTemplates filters the configured list of wfts by 
 * the command, the user and the current node's branch. 
 */
public class AvailableTemplates {
    private static final Log LOGGER = LogFactory.getLog(AvailableTemplates.class);
    /**
     * The configuration is shared by every caller. setConfigFile replaces it for all later calls.
     */
    private static AvailableTemplatesCfg cfgFile = new AvailableTemplatesCfg();
    static {
        // available templates config file is read without validation
        cfgFile.setValidating(false);
    }
    
    /**
     * Prevents instantiation of this class.
     */
    private AvailableTemplates() {
        super();
    }

    /**
     * @return TRUE if the config requires a workarea.
     */
    public static boolean isWorkareaRequired() {
        return cfgFile.isWorkareaRequired();
    }
    
    /**
     * Returns the wfts from the config that are available for the given 
     * user, the workflow command and the branch of the given node. 
     * 
     * @param user csUser object to filter by. 
     * @param currentNode csNode to filter by.
     * @param command workflow command to filter by.
     *                            
     * @return Array of matched workflow templates, or null if the config 
     *         has no entries or none of them matches.
     *  
     * @exception CSException                  wrapper for TeamSite exceptions (thrown by TeamSite)
     * @exception IOException                  cannot read the config file
     * @exception ConditionExpressionException for malformed "allowed" entries in the config
     */
    public static Wft[] getWfts( CSUser user, CSNode currentNode, String command  ) 
        throws IOException, CSException, ConditionExpressionException {

        // No entries gives null, and so does an empty result further down.
        List wftEntries = cfgFile.getWftEntries();
        if (wftEntries == null){
            return null;
        }

        List wftList = new ArrayList(wftEntries.size());
        // One evaluator is built per call and reused for every entry with an ACL.
        AceElement aceElement = new AceElement(user, currentNode, command); 
        
        // loop through the templates in the file
        Iterator iter = wftEntries.iterator();
        while (iter.hasNext()) {
            AvailableTemplateEntry wftEntry = (AvailableTemplateEntry) iter.next();
            Element acl = wftEntry.getAcl();
            // An "allowed" ACL takes precedence. The entry's old-format lists are not consulted
            // when it is present.
            if (acl!= null) {
                LOGGER.debug("an allowed tag for available wft is found.");
                if (ConditionExpressionUtils.evaluate(acl, aceElement)){
                    wftList.add(new Wft(wftEntry.getPath(), wftEntry.getName()) );
                }
            } else {
                // handling of old format
                LOGGER.debug("an old ACL for available wft is found.");
                // Old-format entries need a non-null user, because its name and roles are read
                // here.
                String userName = user.getName();
                String currentNodeVpath = (currentNode==null)? null: currentNode.getVPath().getPathNoServer().toString();
                CSRole[] roles = user.getRoles(currentNode);
                String role = RoleUtils.getBestRoleBeforeFlexRoles(csRolesToStrings(roles));
                // All three filters must pass. Evaluation stops at the first that fails.
                if (  doesCommandMatch(command, wftEntry) 
                   && doRoleAndUserMatch(role, userName, wftEntry) 
                   && doesBranchMatch(currentNodeVpath, wftEntry) ) {
                        wftList.add(new Wft(wftEntry.getPath(), wftEntry.getName()) );
                    }
            }
        } //end the while loop on wfts

        // return null or an array of template objects
        if (wftList.size() > 0) {
            // An empty result is returned as null, not as an empty array, so callers must check
            // for null.
            return (Wft[]) wftList.toArray(new Wft[0]);
        } else {
            return null;
        }
    } // end public Wft[] getWfts( ) 

    /**
     * Checks the command filters for a match. True if:
     *  - no filters at all.
     *  - a filter matches and is included.
     *  - no filter matches and the last "all" filter is included.
     */
    private static boolean doesCommandMatch(String thisCommand, AvailableTemplateEntry wftEntry) {
        // Order of items matters: the first item naming the command decides, and otherwise the
        // last "all" item decides. For example [all exclude, submit include] gives true for
        // "submit" and false for "approve".
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("  matching the requested workflow command [" + thisCommand + "] to the command_list.");
        }
        if (wftEntry.command_list == null) {
            return true;
        }
        // loop through the commands we've collected
        boolean allRule = false; 
        for (int i = 0; i < wftEntry.command_list.length; i++) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("    command_list item " + i + " = " + wftEntry.command_list[i].value);
            }
            // A null command never equals a value, so it can only pass through an "all" rule.
            if (wftEntry.command_list[i].value.equalsIgnoreCase(thisCommand)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    command matches one in the command list, returning the include value: " + wftEntry.command_list[i].include);
                }
                return (wftEntry.command_list[i].include);                
            }
            if (wftEntry.command_list[i].value.equalsIgnoreCase("all")) {
                allRule= (wftEntry.command_list[i].include);                
            }
        }
        // return the last all rule.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("    there is no direct match, returning the allRule: " + allRule);
        }
        return allRule;        
    }

    /**
     * Check role and user filter. A matching role (or else the "all" role) decides:
     * excluded means no match, included with all users means a match, otherwise
     * the user filter is examined. Without role filters only the user filter is examined.
     * 
     * @param role the best role a submitter has
     * @param user user he's working under
     * 
     * @return TRUE if that user and role can use this wft. 
     */
    private static boolean doRoleAndUserMatch(String role, String user, AvailableTemplateEntry wftEntry) {

        // The first role item naming the role decides before any user item. An excluded role
        // denies even users whose user items include them.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("  matching the current role [" + role + "] and user [" + user + "] to the role_list and user_list.");
        }
          
        if (wftEntry.role_list == null) {
            return doesUserMatch(user, wftEntry);
        }
        // loop through the roles we've collected
        boolean allRule = false;
        boolean allRuleAllUsers = false; 
      	for (int i = 0; i < wftEntry.role_list.length; i++) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug("    role_list item " + i + " = " + wftEntry.role_list[i].value);
            }
      	    //if role matches, it trumps user match
      	    if (wftEntry.role_list[i].value.equalsIgnoreCase(role)) {
      	        LOGGER.debug("    current role matches one in the role list.");
                
                //no match if role is excluded; match for everyone if included for all users
      	        if (!wftEntry.role_list[i].include) {
                    LOGGER.debug("    but it is not included, returning false.");      	            
                    return false;
      	        }
                if (wftEntry.role_list[i].allusers) {
                    LOGGER.debug("    it is included and all users rule is true, so returning true.");
                    return true;
                }
                
                //needs to check to user filters for users who have this role
                LOGGER.debug("    it is included but all users rule is false, go to check user_list.");
                return doesUserMatch(user, wftEntry);
          }
                
            if (wftEntry.role_list[i].value.equalsIgnoreCase("all")) {
                allRule = wftEntry.role_list[i].include;
                allRuleAllUsers = wftEntry.role_list[i].allusers;                
            }                  
        }
        
        //role has no direct match and no included "all" role
        if (!allRule){
            LOGGER.debug("    role does not match any in role_list and all roles rule is false, returning false.");
            return false;
        }

        //role not caught by previous rules, check all user rule
        if (allRuleAllUsers){
            LOGGER.debug("    role does not match any in role_list but all roles rule and all users rule are both true, returning true.");
            return true;
        }

        //role not caught by any rule, now check the explicit user filters
        LOGGER.debug("    role does not match any in role_list, all users rule is false, go to check user_list.");
        return doesUserMatch(user, wftEntry);
    }

    /**
     * Checks the user filters for a match. True if:
     *  - no filters at all.
     *  - a filter matches and is included.
     *  - no filter matches and the last "all" filter is included.
     */
    private static boolean doesUserMatch(String user, AvailableTemplateEntry wftEntry) {
        // This follows the same order rule as commands: a direct match wins, otherwise the last
        // "all" item. User names are compared ignoring case here.
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("  matching the current user [" + user + "] to the user_list.");
        }
          
        if (wftEntry.user_list == null) {
            return true;
        }
          
        // loop through the users we've collected
        boolean allRule = false;
        for (int i = 0; i < wftEntry.user_list.length; i++) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("    user_list item " + i + " = " + wftEntry.user_list[i].value);
            }
            if (wftEntry.user_list[i].value.equalsIgnoreCase(user)) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    user matches one in user_list, returning the user included rule, which is " + wftEntry.user_list[i].include);
                }
                return wftEntry.user_list[i].include;
            }
            if (wftEntry.user_list[i].value.equalsIgnoreCase("all")) {
                allRule = wftEntry.user_list[i].include;
            }                
        }

        // return the last all rule;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("    user does not match any in user_list, returning all user rule = " + allRule);
        }
        return allRule;        
    }

    /**
     * Checks the branch filters against the submitter's branch. True if:
     *  - no filters at all, or no branch to check.
     *  - a filter pattern matches and is included.
     *  - no pattern matches and the last "all" filter is included.
     */
    private static boolean doesBranchMatch(String branch, AvailableTemplateEntry wftEntry) {
        // Every item, including "all" items, is tested through fPattern, so each item needs a
        // compiled pattern.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("  matching the current branch [" + branch + "] to the branch_list.");
        }
          
        if (wftEntry.branch_list == null){
            return true;
        }
          
        // nothing to check in the branches
        if (branch == null){
            return true;
        }

        // A fresh matcher per call means concurrent calls never share match state.
        PatternMatcher matcher = new Perl5Matcher();

        // loop through the filters we've collected
        boolean allRule = false;        
        for (int i=0; i < wftEntry.branch_list.length; i++) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("    branch_list item " + i + " pattern = \"" + wftEntry.branch_list[i].value + "\"");
            }
            // The first matching pattern decides. An "all" item's pattern is tried like any other
            // before its value is checked.
            if (matcher.contains(branch, wftEntry.branch_list[i].fPattern)){
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    pattern matches, returning the include rule: " + wftEntry.branch_list[i].include);
                }
                return (wftEntry.branch_list[i].include);
            }
            if (wftEntry.branch_list[i].value.equalsIgnoreCase("all")) {
                allRule = wftEntry.branch_list[i].include;
            }                
        }
          
        // return the last ALL rule;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("    pattern does not match any in branch_list, returning the all rule: " + allRule);
        }
        return allRule;
    }

    /**
     * Null roles become an empty array.
     */
    private static String[] csRolesToStrings(CSRole[] roles) throws CSException {
        if (roles == null){
            return new String[0];
        }
        String roleStrings[] = new String[roles.length];
        for (int i=0; i< roles.length; i++) {
          roleStrings[i] = roles[i].getName();
        }          
        return roleStrings;
      }
    
    /**
     * The replacement is used as given. The static block's setValidating(false) applied only to
     * the original object.
     */
    protected static void setConfigFile( AvailableTemplatesCfg cfg ) {
        cfgFile = cfg;
    }
} //end AvailableTemplates
