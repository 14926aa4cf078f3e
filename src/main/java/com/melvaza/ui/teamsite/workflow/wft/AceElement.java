/*
 * Decides whether one leaf element of an access-control condition holds for a given user, node and
 * command, so that ConditionExpressionUtils can combine leaf results into a yes-or-no decision for
 * a workflow template. The first constructor caches the user's roles on the node and the user's
 * parent groups once. evaluate then compares each tag's attribute with these cached values. A
 * user, role or group tag answers true when there is no user, a command tag when there is no
 * command, and a path tag when there is no node vpath. An "allowed" tag hands its first child back
 * to ConditionExpressionUtils, which calls evaluate again for each leaf it reaches.
 */
package com.melvaza.ui.teamsite.workflow.wft;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.xml100.xml.ConditionExpressionException;
import com.melvaza.xml100.xml.ConditionExpressionLeaf;
import com.melvaza.xml100.xml.ConditionExpressionUtils;
import com.melvaza.xml100.xml.XMLUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.w3c.dom.Element;

public class AceElement implements ConditionExpressionLeaf {

    private static final Log LOGGER = LogFactory.getLog(AceElement.class);
    protected  CSUser user = null;
    protected  CSNode  node = null;
    protected  String  command = null;
    /**
     * Roles the user holds on this specific node. They stay null with the vpath-only constructor,
     * where role tags already answer true because user is null.
     */
    protected  CSRole[]  roles = null;
    /**
     * Parent groups are copied once here, so each group tag scans these cached names instead of
     * querying the server again.
     */
    protected  CSGroup[]  groups = null;
    protected String currentNodeVpath = null;
    
    public AceElement(CSUser user, CSNode node, String command) throws CSException {
        this.user = user;
        this.node = node;
        this.command = command;
        // The vpath is stored without the server prefix. It is the string that branch, vpath-regex
        // and branch-vpath tags test, and it is null when no node is given.
        this.currentNodeVpath = (this.node==null)? null: this.node.getVPath().getPathNoServer().toString();
        if (this.user != null){
            // Roles are fetched for this node, so the same user can pass a role tag on one node
            // and fail it on another.
            this.roles = this.user.getRoles(this.node);
            
            CSIterator iterGroup = this.user.getParentGroups(true);
            int groupSize = (int)iterGroup.getTotalSize();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("AceElement: current user " + this.user.getName() + " belongs to " + groupSize + " groups:");
            }
            
            groups = new CSGroup[groupSize];
            int i = 0; 
            while (iterGroup.hasNext()) {
                groups[i] = (CSGroup)iterGroup.next();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("AceElement: group " + i + " : " + groups[i].getName());
                }
                i++;
            }
        } else {
            LOGGER.debug("AceElement: constructed with null user.");
        }
    }

    /**
     * User, node, roles and groups all stay null here. Every user, role and group tag therefore
     * evaluates to true, and only the command and path tags can filter.
     */
    public AceElement(String currentNodeVpath, String command) throws CSException {
        this.user = null;
        this.currentNodeVpath = currentNodeVpath;
        this.command = command;
    }

    /**
     * check if the element matches the current user, role, group, command, branch, vpath-regex or branch-vpath.
     * 
     * @param ele the "allowed", "user", "role", "group", "command", "branch", "vpath-regex" or "branch-vpath" element. 
     */
    public boolean evaluate(Element ele) throws ConditionExpressionException {
        if (ele == null) {
            throw new ConditionExpressionException("Element to evaluate is null.");
        }
        String tagName = ele.getTagName();
        if ("allowed".equals(tagName)) {
            // Only the first child element is evaluated; any further siblings under "allowed" are
            // ignored. An empty "allowed" tag grants nothing.
            Element acl = XMLUtil.getFirstChildElement(ele);
            if (acl != null) {
                return ConditionExpressionUtils.evaluate(acl, this);
            } else {
                // no child condition element to evaluate
                return false;
            }
        }

        if ("user".equals(tagName)) {
            LOGGER.debug("  a user tag is found.");
            if (user == null) {
                return true;
            } else {
                String userName = ele.getAttribute("name");
                String currentUserName = user.getName();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    matching current user [" + currentUserName + "] with user tag name [" + userName + "]");
                }
                // User names compare case-insensitively on Windows and exactly elsewhere. For
                // example, "Admin" against "admin" matches only on Windows.
                if (InstalledLocations.isWindows()) {
                    return currentUserName.equalsIgnoreCase(userName);
                } else {
                    return currentUserName.equals(userName);
                }
            }
        }

        if ("role".equals(tagName)) {
            LOGGER.debug("  a role tag is found.");
            if (user == null) {
                return true;
            } else if (roles == null) {
                return false;
            }
            boolean isRoleMatch = false;
            String roleName = ele.getAttribute("name");
            for (int i=0; i<  roles.length; i++) {
                String userRole = roles[i].getName();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    matching the user role [" + userRole + "] with role tag name [" + roleName + "]");
                }
                // Role names always compare case-sensitively, whatever the platform, unlike user
                // and group names.
                if (roleName.equals(userRole)) {
                    isRoleMatch = true;
                    break;
                }
            }
            return isRoleMatch;
        }
        
        if ("group".equals(tagName)) {
            LOGGER.debug("  a group tag is found.");
            if (user == null) {
                return true;
            } else if (groups == null) {
                return false;
            }
            String groupName = ele.getAttribute("name");
            for (int i=0; i < groups.length; i++) {
                String userGroup = groups[i].getName();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    matching the user group [" + userGroup + "] with group tag name [" + groupName + "]");
                }
                // Group names follow the same platform rule as user names: case-insensitive on
                // Windows and exact elsewhere.
                if (InstalledLocations.isWindows()) {
                    if (groupName.equalsIgnoreCase(userGroup)) {
                        return true;
                    }
                }
                else {
                    if (groupName.equals(userGroup)) {
                        return true;
                    }
                }
            }
            return false;
        }
        
        if ("command".equals(tagName)) {
            LOGGER.debug("  a command tag is found.");
            if (command == null) {
                return true;
            } else {
                String allowedCommand = ele.getAttribute("name");
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    matching the current command [" + command + "] with command tag name [" + allowedCommand + "]");
                }
                // The command must equal the tag's name attribute exactly, including case.
                if (allowedCommand != null && allowedCommand.equals(command)){
                    return true;
                }
                return false;
            }
        }
        if ("branch".equals(tagName)) {
            LOGGER.debug("  a branch tag is found.");
            if (currentNodeVpath==null) {
                LOGGER.debug("    there is no current node context, this branch tag is returning true.");
                return true;
            } else {
                String branchPattern = ele.getAttribute("name");
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    matching the current node [" + currentNodeVpath + "] with branch tag pattern [" + branchPattern + "]");
                }
                try {
                    // contains accepts a match anywhere in the vpath, not only the whole string.
                    // For example, pattern "main/dev" matches "/default/main/dev/WORKAREA/wa". The
                    // pattern is recompiled on every call.
                    return new Perl5Matcher().contains(currentNodeVpath, new Perl5Compiler().compile(branchPattern));
                } catch (MalformedPatternException ex) {
                    throw new ConditionExpressionException("MalformedPatternException is thrown. The branch pattern "+branchPattern+" is not valid.");
                }
            }
        }
        if ("vpath-regex".equals(tagName)) {
            LOGGER.debug("  a vpath-regex tag is found.");
            if (currentNodeVpath==null) {
                LOGGER.debug("    there is no current node context, this vpath-regex tag is returning true.");
                return true;
            } else {
                // This tag reads its pattern from the "regex" attribute rather than "name";
                // otherwise it matches exactly like a branch tag.
                String vpathPattern = ele.getAttribute("regex");
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    matching the current node [" + currentNodeVpath + "] with vpath-regex tag pattern [" + vpathPattern + "]");
                }
                try {
                    return new Perl5Matcher().contains(currentNodeVpath, new Perl5Compiler().compile(vpathPattern));
                } catch (MalformedPatternException ex) {
                    throw new ConditionExpressionException("MalformedPatternException is thrown. The branch pattern "+vpathPattern+" is not valid.");
                }
            }
        }
        if ("branch-vpath".equals(tagName)) {
            LOGGER.debug("  a branch-vpath tag is found.");
            if (currentNodeVpath==null) {
                LOGGER.debug("    there is no current node context, this branch-vpath tag is returning true.");
                return true;
            } else {
                String allowedVpath = ele.getAttribute("vpath");
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    matching the current node [" + currentNodeVpath + "] with vpath tag name [" + allowedVpath + "]");
                }
                String workareaAppenedVpath = null;
                // Both "/default/main/dev" and "/default/main/dev/" become
                // "/default/main/dev/WORKAREA". A missing attribute produces an unused value here,
                // because the test below returns false first.
                if (allowedVpath != null && allowedVpath.endsWith("/")) {
                    workareaAppenedVpath = allowedVpath + "WORKAREA";
                } else {
                    workareaAppenedVpath = allowedVpath + "/" + "WORKAREA";
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    Current vpath: " + currentNodeVpath);
                    LOGGER.debug("    Filtering vpath: " + workareaAppenedVpath);
                }
                // A missing or empty vpath attribute makes the tag fail.
                if (allowedVpath!= null && allowedVpath.length() > 0){
                    // Example: "/default/main/dev/WORKAREA/wa1/a.html" contains
                    // "/default/main/dev/WORKAREA", so it passes.
                    // "/default/main/devx/WORKAREA/wa1" does not contain that string. A sub-branch
                    // such as "/default/main/dev/sub/WORKAREA/wa" also falls through to the
                    // include-subbranches check.
                    if (currentNodeVpath.contains(workareaAppenedVpath) || currentNodeVpath.equals(allowedVpath)) {
                        return true;
                    } else {
                        String includeSubbranches = ele.getAttribute("include-subbranches");
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("    Include subbranches = " + includeSubbranches);
                        }
                        // Only include-subbranches "true" (any case) widens the test to any vpath
                        // containing the branch vpath followed by "/", such as "/default/main/dev/sub/WORKAREA/x".
                        if ("true".equalsIgnoreCase(includeSubbranches)) {
                            return currentNodeVpath.contains(allowedVpath.endsWith("/") ? allowedVpath : allowedVpath + "/");
                        } else {
                            // This repeats the test that has just failed, so without
                            // include-subbranches a vpath that reaches this point is rejected.
                            return currentNodeVpath.contains(workareaAppenedVpath) || currentNodeVpath.equals(allowedVpath);
                        }
                    }
               }
               return false;
            }
        }
        // An unknown tag name raises an exception instead of returning false, so a misspelled tag
        // stops the whole evaluation.
        throw new ConditionExpressionException("a <" + tagName + "> is found when expecting a user, role, group, command, vpath-regex, branch-vpath or branch tag.");
    }

}
