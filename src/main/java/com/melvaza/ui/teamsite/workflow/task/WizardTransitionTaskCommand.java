/*
 * Adapts task transitions for wizard pages by deciding who starts a CGI task. When the request's
 * start_cgi flag is set, the parent TransitionTaskCommand starts it. Otherwise the command only
 * records the task and sets flags, reading the cgi-behavior setting to decide whether to raise the
 * popup flag. On success it marks the workflow command as task_transition and turns on feedback
 * display.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.workflow.CSCGITask;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.BooleanContext;
import com.melvaza.ui.teamsite.workflow.WorkflowConfig;
import com.melvaza.ui.teamsite.workflow.job.NewJobContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transition a user defined job task.
 */
public class WizardTransitionTaskCommand extends TransitionTaskCommand
{
    private final static Log LOGGER =
        LogFactory.getLog(WizardTransitionTaskCommand.class);

    public WizardTransitionTaskCommand (CommandParameters params)
    {
        super(params);
    }
    
    @Override
    protected CommandForward startCGITask(CSCGITask task,
            ErrorContext errorCtx, ContextSet contextSet) throws CSException
    {
        
        WizardTransitionTaskContext ttCtx = (WizardTransitionTaskContext) contextSet.findContext(WizardTransitionTaskContext.class,null);
        
        // start_cgi comes from WizardTransitionTaskContext and defaults to false, so without that
        // parameter the wizard path below is taken.
        if(ttCtx.getStart_cgi())
        {
            LOGGER.debug("TransitionTaskCommand will start CGI");
            return super.startCGITask(task, errorCtx, contextSet);  
        }
        else
        {
            LOGGER.debug("cgi_or_feedback will start CGI");
            
            WorkflowConfig wfConfig = (WorkflowConfig) ConfigManager.instance().getConfig(WorkflowConfig.class);
            
            // A missing cgi-behavior falls back to popup; any other value skips the BooleanContext
            // flag but still stores the task and returns SUCCESS.
            String val = wfConfig.getConfigProperty("cgi-behavior");
            if(val == null)
                val = "popup";
            
            NewJobContext njCtx = (NewJobContext) contextSet.findContext(NewJobContext.class,null);
            // Set before the popup branch, so it holds whatever cgi-behavior says.
            njCtx.setWorkflow_command("task_transition");
            
            if(val.equals("popup"))
            {
                BooleanContext boolCtx = (BooleanContext) contextSet.findContext(BooleanContext.class,null);
                boolCtx.setFlag(Boolean.TRUE);
            }
            
            // No CGI is started on this path; the task is only stored in TaskContext and SUCCESS
            // is returned.
            TaskContext taskCtx = (TaskContext) contextSet.getContext(TaskContext.class);
            taskCtx.setTask(task);

            return CommandForward.SUCCESS;
        }
    }
    
    @Override
    protected void setSuccessProperties(ContextSet contextSet)
    {
        // Replaces the parent's version without calling it; the same workflow command value as on
        // the CGI path is recorded, and show_feedback is switched on.
        NewJobContext njCtx = (NewJobContext) contextSet.findContext(NewJobContext.class,null);
        njCtx.setWorkflow_command("task_transition");
        
        WizardTransitionTaskContext tstCtx = (WizardTransitionTaskContext) contextSet.findContext(WizardTransitionTaskContext.class,null);
        tstCtx.setShow_feedback(true);
    }

    
    
    @Override
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Adds the three contexts this subclass reads to everything the parent already requires.
        return CommandManager.concatenate(super.getNeededContexts(),
            new CommandContextDescriptor[] 
                {
                    new CommandContextDescriptor(NewJobContext.class),
                    new CommandContextDescriptor(BooleanContext.class),
                    new CommandContextDescriptor(WizardTransitionTaskContext.class)
                });
    }
}
