/*
 * Holds the request values for AvailableTemplatesCommand, namely template name, workflow command,
 * branch vpath and selection callback, and receives the templates it finds. getNeededProperties
 * lists four parameter names that match the getter and setter pairs for those values. The command
 * reads the branch through getBranchVPath, reads and may fill the template name, and stores its
 * result with setAvailableWfts.
 */
package com.melvaza.ui.teamsite.workflow.wft;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Context used to set and return the context attributes used by the 
 * available templates command. 
 */
public class AvailableTemplatesContext extends AbstractContext
{
    private String wftName = null;
    private String wftCommand = null;
    private String branchVpath = null;
    /**
     * Defaults to false, unlike the default of true used by AvailableTemplatesCfg.
     */
    private boolean isWorkareaRequired = false;
    private String wftSelectedJsCallBack = null;
    private Wft[] availableWfts = null;
    
    public static final String PARAM_BRANCH_VPATH = "iw_branch_vpath";
    public static final String PARAM_WFT_SELECTED_CALLBACK = "iw_wft_selected_callback";
    /**
     * AvailableTemplatesCommand puts this in front of the workflow command when the banner flag is
     * true.
     */
    public static final String WORKFLOW_CMD_PORTAL_PREFIX = "portal_";

    /**
     * Always returns true, with no initialization work.
     */
    public boolean doBeanInitialize()
    {
        return true;
    }

    public String getIw_template_name()
    {
        return wftName;
    }

    public void setIw_template_name(String wftName)
    {
        this.wftName = wftName;
    }

    public String getWorkflow_command()
    {
        return wftCommand;
    }

    public void setWorkflow_command(String command)
    {
        this.wftCommand = command;
    }

    public String getIw_branch_vpath()
    {
        return branchVpath;
    }

    public void setIw_branch_vpath(String vpath)
    {
        this.branchVpath = vpath;
    }
    
    /**
     * Turns a null, empty or whitespace-only vpath into null. Otherwise it returns a new CSVPath
     * built from the string on every call.
     */
    public CSVPath getBranchVPath()
    {
        if (StringUtils.isBlank(branchVpath))
        {
            return null;
        }
        return new CSVPath(branchVpath);
    }

    public String getIw_wft_selected_callback()
    {
        return wftSelectedJsCallBack;
    }

    public void setIw_wft_selected_callback(String callback)
    {
        this.wftSelectedJsCallBack = callback;
    }
    
    public boolean isWorkareaRequired()
    {
    	return isWorkareaRequired;
    }
    
    public void setIsWorkareaRequired(boolean isWorkareaRequired)
    {
    	this.isWorkareaRequired = isWorkareaRequired;
    }
    
    public Wft[] getAvailableWfts()
    {
    	return availableWfts;
    }
    
    public void setAvailableWfts(Wft[] wfts)
    {
    	this.availableWfts = wfts;
    }

    /**
     * Has no effect; nothing is checked or set when the context is created.
     */
    public void create(String id, Context.ScopeAccess scope) throws ContextValidationException
    {
    }
    
    /**
     * Includes the fields that matter for debugging the command, but not the selection callback.
     */
    public String toString()
    {
        return new ToStringBuilder(this)
            .append("wftName", wftName)
            .append("wftCommand", wftCommand)
            .append("branchVpath", branchVpath)
            .append("isWorkareaRequired", isWorkareaRequired)
            .append("availableWfts", availableWfts)
            .toString();
    }

    /**
     * The first two names match the iw_template_name and workflow_command property pairs, and the
     * last two are the constants for branch vpath and callback.
     */
    public ParamProperty[] getNeededProperties()
    {
        return new ParamProperty[] { 
                      new ParamProperty("iw_template_name"),
                      new ParamProperty("workflow_command"),
                      new ParamProperty(PARAM_BRANCH_VPATH),
                      new ParamProperty(PARAM_WFT_SELECTED_CALLBACK)
        };
    }
    
}
