package com.melvaza.ui.teamsite.blc;

import com.melvaza.ui.base.config.DigestibleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BranchLevelConfig class store the interested config information/objects 
 * at the branch level and exposed it through getter method.
 */
public class BranchLevelConfig extends DigestibleConfig
{
    
    private static final Log LOGGER = LogFactory.getLog(BranchLevelConfig.class);

    /**
     * Constructs a branch level config information from the config_branches element.
     * Populate the interested inforamtion into this object for later retrieval. 
     */
    public BranchLevelConfig()
    {
        if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("BranchLevelConfig - Constructing new BranchLevelConfig...");
        }
        // The leading wildcard pattern lets a config_branches element be matched at whatever depth
        // it sits in the document.
        setTopElement("*/config_branches");
        _branchConfigInfos = new ArrayList<BranchLevelConfigBranchInfo>();
        _branchConfigInfoMap = new HashMap<String, BranchLevelConfigBranchInfo>();
    }

    /**
     * Both collections are fed together. A repeated id replaces the map entry, but the list keeps
     * both objects, so getBranchConfigInfos can hold more entries than getConfigItemIDs.
     */
    public void addBranchLevelConfigBranchInfo(BranchLevelConfigBranchInfo branchLevelConfigInfo)
    {
        _branchConfigInfoMap.put(branchLevelConfigInfo.getId(), branchLevelConfigInfo);
        _branchConfigInfos.add(branchLevelConfigInfo);
    }
    
    /**
     * Returns the live list, so changes a caller makes show up in this config.
     */
    public List<BranchLevelConfigBranchInfo> getBranchConfigInfos() 
    {
        return _branchConfigInfos;
    }

    /**  Lookup for a specific branch's configuration information.
     *   @param id - branch name query by
     *   @return BranchLevelConfigBranchInfo.
     */
    public Object getConfigItem(String id) 
    {
        if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Fetching branch config informtaion for id: " + id);
        }
        // Returns null for an id that was never added.
        return _branchConfigInfoMap.get(id);
    }

    /**  Lookup the branch name array which list all branch names.
     *   @return String[] the list of all branch names.
     */
    public String[] getConfigItemIDs() 
    {
        // Order follows HashMap iteration, not the order in which branches were added.
        return _branchConfigInfoMap.keySet().toArray(new String[0]);
    }

    private Map<String,BranchLevelConfigBranchInfo> _branchConfigInfoMap = null;
    private List<BranchLevelConfigBranchInfo> _branchConfigInfos = null;

}
