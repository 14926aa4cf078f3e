package com.melvaza.ui.teamsite.blc;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One configured config branch from the config_branches element: the id it is looked up by, and
 * the name and description the branch and its workarea are created with.
 */
public class BranchLevelConfigBranchInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final Log LOGGER = LogFactory.getLog(BranchLevelConfigBranchInfo.class);

    /**
     * create a new BranchLevelConfigBranchInfo
     */
    public BranchLevelConfigBranchInfo()
    {
    }

    /**
     * set the field id
     * @param id String, the key in BranchLevelConfig
     */
    public void setId(String id)
    {
        this.id = id;
        if(LOGGER.isDebugEnabled())
            LOGGER.debug("set config branch id: " + id);
    }
    /**
     * getter
     * @return String
     */
    public String getId() { return id; }

    /**
     * set the field branchName
     * @param branchName String
     */
    public void setBranchName(String branchName)
    {
        this.branchName = branchName;
        if(LOGGER.isDebugEnabled())
            LOGGER.debug("set config branch name: " + branchName);
    }
    /**
     * getter
     * @return String
     */
    public String getBranchName() { return branchName; }

    /**
     * set the field description
     * @param description String
     */
    public void setDescription(String description)
    {
        this.description = description;
        if(LOGGER.isDebugEnabled())
            LOGGER.debug("set config branch description: " + description);
    }
    /**
     * getter
     * @return String
     */
    public String getDescription() { return description; }

    private String id = null;
    private String branchName = null;
    private String description = null;
}
