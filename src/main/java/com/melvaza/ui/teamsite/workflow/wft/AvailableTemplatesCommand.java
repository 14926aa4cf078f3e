/*
 * Command that lists the workflow templates offered for a branch. execute reads the CS client,
 * AvailableTemplatesContext, error and banner contexts. It looks up the branch node from the
 * context's vpath and adds the portal prefix to the workflow command when the banner flag is true.
 * It then asks AvailableTemplates and the getAdditionalWorkflows hook for templates. If both come
 * back empty, an error message is added and ERROR is returned. Otherwise it picks a default
 * template name and stores the AvailableTemplates result back into the context.
 */
package com.melvaza.ui.teamsite.workflow.wft;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Gets the list of WFTs available under the given WF branch vpath.
 *
 */
public class AvailableTemplatesCommand extends AbstractCommand
{   
    public static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";
    
    private static final Log LOGGER = LogFactory.getLog(AvailableTemplatesCommand.class);

    /**
     * Constructor
     */
    public AvailableTemplatesCommand(){
        super();
    }
    
    /**
     * Constructor with parameters
     * @param params Parameters
     */
    public AvailableTemplatesCommand(final CommandParameters params) {
        super(params);
    }
    
    /**
     * Grants access unconditionally, without looking at the context set.
     */
    public int isAllowed(final ContextSet contextSet) {
        return AuthorizationManager.IS_ALLOWED;
    }
    
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        LOGGER.debug("entered AvailableTemplatesCommand.execute()");
        
        ErrorContext error = (ErrorContext)contextSet.getContext(ErrorContext.class, null); 
        CSClientContext csUserCtx = (CSClientContext)contextSet.getContext(CSClientContext.class, null);
                
        AvailableTemplatesContext availWftCtx = (AvailableTemplatesContext)contextSet.getContext(AvailableTemplatesContext.class, null);
        
        // The banner flag is the BooleanContext registered under the name "banner", as declared in
        // getNeededContexts.
        BooleanContext bannerCtx = (BooleanContext) contextSet.getContext(BooleanContext.class, "banner");
        
        if(LOGGER.isDebugEnabled())
        {
            LOGGER.debug("AvailableTemplatesContext is: \n" + availWftCtx.toString());
        }
              
        CSClient client = csUserCtx.getCSClient();
                       
        CSVPath branchVpath = availWftCtx.getBranchVPath();
                    
        CSNode wfBranch = client.getRoot().lookupByVPath(branchVpath);
        
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("wfBranch is \"" + wfBranch + "\"");
        }
        
        String filteredWorkflowCommand = availWftCtx.getWorkflow_command();
        
        // With the banner flag on, a command of submit becomes portal_submit. A null command stays
        // null and is passed on unprefixed.
        if(bannerCtx.isTrue() && filteredWorkflowCommand != null)
        {
        	filteredWorkflowCommand = AvailableTemplatesContext.WORKFLOW_CMD_PORTAL_PREFIX + filteredWorkflowCommand;
        }
        Wft[] wfts = AvailableTemplates.getWfts(client.getCurrentUser(), wfBranch, filteredWorkflowCommand);
        // A null result from either source is turned into an empty array, so the length checks
        // below never see null.
        if (wfts == null)
        {
            wfts = new Wft[0];
        }
        Wft[] otherWfts = getAdditionalWorkflows(client, wfBranch, filteredWorkflowCommand);
        if(otherWfts == null)
        {
        	otherWfts = new Wft[0];
        }
        // The error is raised only when both sources are empty. The message receives the user
        // name, an empty string, the branch vpath and the command as originally set in the
        // context, without the portal prefix.
        if (wfts.length == 0 && otherWfts.length == 0)
        {
        	LOGGER.debug("wfts is null or empty");
            TUserMessage msg = new TUserMessage("new_job.no_available_wfts.error.msg", RESOURCE_BUNDLE, new Object[]
                    { csUserCtx.getUserName(), "", branchVpath, availWftCtx.getWorkflow_command() });
            error.addErrorMessage(msg);
            LOGGER.error(msg);
            return CommandForward.ERROR;
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("WFT list contains " + wfts.length + " WFTs");
        }
        // Only the AvailableTemplates result is stored and used for the default name. The
        // additional workflows count only toward whether the error path is taken.
        if (wfts.length > 0)
        {
            setDefaultTemplate(availWftCtx, wfts);
        }
        availWftCtx.setAvailableWfts(wfts);
        return CommandForward.SUCCESS;
    }
    
    /**
     * Extension point that returns no extra templates here. A null from an override is treated the
     * same as an empty array.
     */
    protected Wft[] getAdditionalWorkflows(CSClient client, CSNode currNode, String workflowCommand)
    {
    	return new Wft[0];
    }
    
    /**
     * Keeps a template name the request already supplied. If the name is null, empty or
     * whitespace, the first template's name is used. Callers must pass a non-empty array.
     */
    protected void setDefaultTemplate(AvailableTemplatesContext availWftCtx, Wft[] wfts)
    {
        if (StringUtils.isBlank(availWftCtx.getIw_template_name()))
        {
            availWftCtx.setIw_template_name(wfts[0].getName());
        }
    }
    
    /**
     * Declares the contexts execute reads: the CS client, the template context, and the
     * BooleanContext named banner.
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] {
                        new CommandContextDescriptor(CSClientContext.class),
                        new CommandContextDescriptor(AvailableTemplatesContext.class),
                        new CommandContextDescriptor(BooleanContext.class, "banner")
        };
    }
}
