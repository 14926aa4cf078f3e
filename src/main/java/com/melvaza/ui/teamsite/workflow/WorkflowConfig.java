package com.melvaza.ui.teamsite.workflow;

import com.melvaza.ui.base.config.DigestibleConfig;
import com.melvaza.ui.teamsite.workflow.job.NewJobConfiguration;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowConfig extends DigestibleConfig
{
	/**
	 * Hashtable rejects null keys and values, so a null property value, a null new-job
	 * configuration or an attribute list with a null id throws NullPointerException.
	 */
	private final Hashtable wfConfigs = new Hashtable();
    
    private static final String NEW_JOB_ID = "newJob";
	
	/** config to force skipping the tagging step. */
    public static final String PROP_SKIP_TAG_STEP = "skip-tag-step";
	/** config to force skipping the submit step. */
    public static final String PROP_SKIP_SUBMIT_STEP = "skip-submit-step";
    
    /** config to determine the cgi behavior */
	public static final String PROP_CGI_BEHAVIOR = "cgi-behavior";

    /** config value for cgi-behavior:display in a modal popup. */
	public static final String CGI_POPUP = "popup";
    /** config value for cgi-behavior:display in the main window. */
	public static final String CGI_INLINE = "inline";
	
	private static final Log LOGGER = LogFactory.getLog(WorkflowConfig.class);
    
    /**
     * Constructor
     */
    public WorkflowConfig()
    {
        LOGGER.debug("WorkflowConfig - Constructing new WorkflowConfig");
        
        this.setTopElement("*/workflow-config");
    }
    
    public Object getConfigItem(String id)
    {
        return wfConfigs.get(id);
    }
    
    public String[] getConfigItemIDs()
    {
        // Returns a new array of every key, including "newJob" once a new-job configuration has
        // been added.
        return (String[])wfConfigs.keySet().toArray(new String[wfConfigs.size()]);
    }
    
    /////////////////////////////////
    // Generic configuration methods:
    /////////////////////////////////
    
    public void addConfigProperty(String name, String value)
    {
    	// The guard skips the string concatenation when debug logging is off.
    	if(LOGGER.isDebugEnabled())
    	{
        	LOGGER.debug("adding property: " + name + " - " + value);
    	}
        wfConfigs.put(name, value);	
    }
    
    public String getConfigProperty(String name)
    {
    	if(LOGGER.isDebugEnabled())
    	{
    		LOGGER.debug("getting property: " + name); 
    	}
        return (String) wfConfigs.get(name);
	}
    
    public void addNewJobConfiguration(NewJobConfiguration newJobCfg)
    {
    	if(LOGGER.isDebugEnabled())
    	{
    		LOGGER.debug("Adding NewJobConfiguration " +  newJobCfg);
    	}
    	wfConfigs.put(NEW_JOB_ID, newJobCfg);
    }
    
    public NewJobConfiguration getNewJobConfiguration()
    {
        // Returns null when no new-job configuration was added.
        return (NewJobConfiguration)getConfigItem(NEW_JOB_ID);
    }
    
    public void addAttributeListConfig(AttributeListConfig attrlist)
    {
        if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("adding attribute list config " + attrlist);
        }
        this.wfConfigs.put(attrlist.getId(), attrlist);
    }

    public AttributeListConfig getAttributeListConfig(String id)
    {
        return (AttributeListConfig)this.getConfigItem(id);
    }
}
