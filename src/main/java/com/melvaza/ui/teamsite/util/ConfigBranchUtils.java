package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.blc.BranchLevelConfigBranchInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Config branch utils.
 *
 */
public final class ConfigBranchUtils
{
    private final static Log LOGGER = LogFactory.getLog(ConfigBranchUtils.class);

    public final static int IW_CONFIG_BRANCH_NAME_LENGTH = "iwconfig".length();
    public final static String IW_CONFIG_BRANCH_NAME_WSLASH = "/iwconfig";

    private ConfigBranchUtils()
    {
    }

    /**
     * Return the config branch VPath given the content branch VPath.
     * 
     * @param contentVPath content branch VPath.
     * @return config branch VPath.
     */
    public static CSVPath getConfigVPath(CSVPath contentVPath)
    {
        CSVPath configVPath = null;

        // Sanity check.
        if (contentVPath == null)
        {
            return configVPath;
        }

        // Build the config VPath.
        StringBuilder buffer = new StringBuilder(contentVPath.toString().length() + IW_CONFIG_BRANCH_NAME_LENGTH);
        buffer.append(contentVPath.getStore().toString());
        buffer.append(IW_CONFIG_BRANCH_NAME_WSLASH);

        String branchName = contentVPath.getBranchName();
        if (StringUtils.isNotBlank(branchName))
        {
            buffer.append(branchName);
        }

        configVPath = new CSVPath(buffer.toString());
        return configVPath;
    }

    /**
     * Return the content branch VPath given the config branch VPath.
     * 
     * @param configVPath config branch VPath.
     * @return content branch VPath.
     */
    public static CSVPath getContentVPath(CSVPath configVPath)
    {
        CSVPath contenVPath = null;

        // Sanity check.
        if (configVPath == null)
        {
            return configVPath;
        }

        // Build the content VPath.   
        StringBuilder buffer = new StringBuilder(configVPath.toString().length());
        buffer.append(configVPath.getStore().toString());

        String branchName = configVPath.getBranchName();
        if (StringUtils.isNotBlank(branchName))
        {
            buffer.append(getContentBranchName(branchName));
        }

        contenVPath = new CSVPath(buffer.toString());
        return contenVPath;
    }

    /**
     * Return the content branch name given the config branch name.
     * 
     * @param branchPath config branch name.
     * @return content branch name.
     */
    public static String getContentBranchName(String branchPath)
    {
        return StringUtils.removeStart(branchPath, IW_CONFIG_BRANCH_NAME_WSLASH);
    }

    /**
     * Determine if the branch name points to config branch.
     * 
     * @param branchPath branch path.
     * @return true if the branch path points to config branch.
     */
    public static boolean isConfigBranch(String branchPath)
    {
        boolean flag = false;

        if (StringUtils.isNotBlank(branchPath))
        {
            if (branchPath.startsWith(IW_CONFIG_BRANCH_NAME_WSLASH))
            {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Determine if the node VPath points to config branch.
     * 
     * @param vpath config VPath or content VPath
     * @return true if node VPath points to config branch.
     */
    public static boolean isConfigBranch(CSVPath vpath)
    {
        if (vpath == null)
        {
            return false;
        }
        
        return isConfigBranch(vpath.getBranchName());
    }
    
    /**
     * Determine if the config branch exists.
     * 
     * @param csClient csClient.
     * @param vpath config VPath or content VPath
     * 
     * @return true if config branch exists.
     */
    public static boolean isConfigBranchExists(CSClient csClient, CSVPath vpath)
    {
        boolean ret = false;
        
        // If vpath does not point to config branch, then return false.
        if (!isConfigBranch(vpath))
        {
            return false;
        }

        // Try to lookup the node.
        try
        {
            CSNode node = csClient.getRoot().lookupByVPath(vpath);
            if (node != null)
            {
                ret = true;
            }
        }
        catch (CSException ex)
        {
            // Log the error.
            if (LOGGER.isErrorEnabled())
            {
                LOGGER.error("config branch for node: " + vpath + " does not exits.", ex);
            }
        }

        return ret;
    }

    /**
     * Create a new config branch, together with a public workarea.
     * 
     * @param configBranchInfo config branch info.
     * @param parentBranch parent branch.
     * @param masterUser master user.
     * @param createWorkarea not used; the workarea is always created.
     * 
     * @return config branch.
     * 
     * @throws CSObjectAlreadyExistsException if the branch already exists.
     * @throws CSException
     */
    public static CSBranch createNewConfigBranch(final BranchLevelConfigBranchInfo configBranchInfo,
                                                 final CSBranch parentBranch,
                                                 final CSUser masterUser,
                                                 final boolean createWorkarea) throws CSObjectAlreadyExistsException, CSException
    {
        // Branch name, description and base Edition
        String branchName = configBranchInfo.getBranchName();       
        String description = configBranchInfo.getDescription();
        CSEdition baseEdition = parentBranch.getLastEdition();

        if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("parent branch: " + parentBranch.getVPath()
                         + ", user: " + masterUser.getName()
                         + ", group: NULL"
                         + ", name: " + branchName
                         + ", description: " + description
                         + ", base edition: " + baseEdition.getVPath());
        }
        CSBranch configBranch = parentBranch.createSubBranch(branchName, masterUser, null, description, baseEdition, 0);
        configBranch.setPrivate(false);
        configBranch.setPermissionsInherited(false);

        // create a sandbox for this branch
        CSWorkarea configWorkarea = configBranch.createWorkarea("iw-wa", masterUser, null, description + "'s workarea", baseEdition);
        configWorkarea.setPrivate(false);

        return configBranch;
    }
    
    /**
     * Verify that the branch name is valid for content branch. Branch name
     * "iw" and other branched prefixed with "iw" are reserved.
     * 
     * @param branchName branch name to check against.
     * 
     * @return true if the branch name is valid.
     */
    public static boolean isBranchNameValidForContentBranch(String branchName)
    {
        boolean flag = true;

        if (StringUtils.isNotBlank(branchName) && branchName.startsWith("iw"))
        {
            flag = false;
        }

        return flag;
    }

}
