/*
 * Runs a workflow task's custom Java handler when a URL request arrives for that task. execute
 * reads the task from the TaskContext and requires it to be valid, of kind 3 and active. It then
 * loads the class named by the task's ClassName variable and instantiates it. If the class
 * implements CSURLExternalTask, execute calls it with the server connection from CSClientContext,
 * the task, and the request parameters gathered by URLExternalTaskContext. Every rejection and
 * every exception is logged and becomes Command.ERROR; only a completed handler call yields
 * Command.SUCCESS.
 */
package com.melvaza.ui.teamsite.workflow.task;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSURLExternalTask;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.teamsite.auth.CSClientContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class URLExternalTaskCommand extends AbstractCommand 
{
    private static final Log LOGGER =
       LogFactory.getLog(URLExternalTaskCommand.class);

    public final static String RESOURCE_BUNDLE =
        "com.melvaza.ui.teamsite.workflow";

    /**
     * Always answers IS_ALLOWED whatever the context set holds, so the only gatekeeping is the
     * task checks inside execute.
     */
    public int isAllowed(ContextSet contextSet)
    {
        return AuthorizationManager.IS_ALLOWED;
    }

    public CommandForward execute(ContextSet contextSet) throws Exception 
    {
    	LOGGER.debug("enter URLExternalTaskCommand");

        // retrieve context objects
        
        // CSClientContext object
        CSClientContext csClientCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
        
        // TaskContext object
        TaskContext taskCtx = (TaskContext)contextSet.getContext(TaskContext.class);
        // getTask is only reached once the context reports itself valid.
        if ( !taskCtx.isValid() ) 
		{
			LOGGER.error("external task: " + taskCtx.getName() + "is invalid");			
            return Command.ERROR;
        }
        
        CSTask task = taskCtx.getTask();
        
        if (LOGGER.isDebugEnabled()) 
        {
            LOGGER.debug("taskid = " + task.getId());
            LOGGER.debug("task kind = " + task.getKindName());
        }

        // Should be an external task
        if (task.getKind() != 3)
        {
			LOGGER.error("external task: " + taskCtx.getName() + "is not an external task");
            return Command.ERROR;
        }
        
        if(!task.isActive())
        {
			LOGGER.error("external task: " + taskCtx.getName() + "is not active");
            return Command.ERROR;        
        }
        
        // The ClassName task variable stores the name of 
        // the class to execute.  It must
        // implement CSURLExternalTask.
        
        String className = task.getVariable("ClassName");
        
        if (LOGGER.isDebugEnabled()) 
        {
            LOGGER.debug("className = " + className);
        }
        
        // Only a missing variable is caught here; an empty or misspelled name passes and fails in
        // Class.forName, ending in one of the catch blocks below.
        if(className == null)
        {
            LOGGER.error("No value for ClassName was specified on the task");
            return Command.ERROR;
        }
        
        try 
        {
            // The class is loaded and built through its no-argument constructor before the
            // interface check, so its constructor runs even when the instance is then rejected.
            Class theClass = Class.forName(className);
            Object inst = theClass.newInstance();
            if (!(inst instanceof CSURLExternalTask)) 
            {
            	LOGGER.error("The class " + className + " does not implement CSURLExternalTask");
                return Command.ERROR;
            }
            
            // obtain connection to server
            CSClient csClient = csClientCtx.getCSClient();
            
            // retrieve URLExternalTaskContext object
            URLExternalTaskContext extTaskCtx = (URLExternalTaskContext)contextSet.getContext(URLExternalTaskContext.class,true);
            
            ((CSURLExternalTask)inst).execute(csClient,(CSExternalTask)task, extTaskCtx.getParams());
 
        } 
        catch (ClassNotFoundException e) 
        {
        	LOGGER.error("Class " + className + " not found.",e);
        	return Command.ERROR;
		} 
        catch (InstantiationException e) 
        {
        	LOGGER.error("Excpetion when instantiating class " + className,e);
        	return Command.ERROR;
		} 
        catch (IllegalAccessException e) 
        {
        	LOGGER.error("Illegal access when instantiating class " + className,e);
        	return Command.ERROR;
		} 
        catch (Exception e) 
        {
        	// Catches whatever the handler's own execute throws, plus any reflective failure not
        	// matched by the clauses above.
        	LOGGER.error("Exception when excuting URL external task " + className,e);
        	return Command.ERROR;
		}
        catch (Throwable t)
        {
        	// Errors are caught too, for example a NoClassDefFoundError or
        	// ExceptionInInitializerError raised while loading the handler class, so no failure
        	// escapes the command.
        	LOGGER.error("Error when excuting URL external task " + className,t);
        	return Command.ERROR;
        }
        
        if (LOGGER.isDebugEnabled()) 
        {
            LOGGER.debug("done with " + className + " execute");
        }
            
        return Command.SUCCESS;
    }

    /**
     * Declares only TaskContext and CSClientContext; URLExternalTaskContext is not listed and is
     * fetched inside execute with the extra true argument instead.
     */
    public CommandContextDescriptor[] getNeededContexts() 
    {
        return new CommandContextDescriptor[] 
            {
                new CommandContextDescriptor(TaskContext.class),
                new CommandContextDescriptor(CSClientContext.class)
            };
    }
}
