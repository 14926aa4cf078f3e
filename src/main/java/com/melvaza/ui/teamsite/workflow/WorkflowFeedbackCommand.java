/*
 * Fills the file context with the files behind a job or task and adds info messages about them.
 * execute prefers a valid job context, then a valid task context. For a job it reads and deletes
 * the newjob_filelist and newjob_numfiles workflow variables, turns the list's vpath parameters
 * into vpaths, and notes when the declared count exceeds them. For a task it resolves the task's
 * area-relative paths to files and fills the gaps with PhantomNode objects.
 */
package com.melvaza.ui.teamsite.workflow;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.sharedutils100.util.URLBean;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.DonePageContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.PhantomNode;
import com.melvaza.ui.teamsite.filesys.context.FileContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.workflow.job.JobContext;
import com.melvaza.ui.teamsite.workflow.task.TaskContext;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowFeedbackCommand implements Command
{
    public static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.workflow";
    
    private static final Log LOGGER = LogFactory.getLog(WorkflowFeedbackCommand.class);
    
	/**
	 * @see com.melvaza.ui.base.command.Command#isAllowed(com.melvaza.ui.base.context.ContextSet)
	 */
	public int isAllowed( ContextSet contextSet )
	{
		// Every context set is allowed; the command makes no permission check.
		return AuthorizationManager.IS_ALLOWED;
	}

	/**
	 * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
	 */
	public CommandForward execute( ContextSet contextSet ) throws Exception
	{
		ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);
		JobContext jobCtx = (JobContext) contextSet.getContext( JobContext.class );
		
		FileContext fileCtx = (FileContext) contextSet.findContext( FileContext.class, null );
		TaskContext taskCtx = (TaskContext) contextSet.findContext( TaskContext.class, null );
		CSClientContext clientCtx = (CSClientContext) contextSet.findContext(CSClientContext.class);
		
        // The job is checked first, so when both contexts are valid the task is ignored; both
        // branches return, so the code below runs only when neither context is valid.
        if(jobCtx.isValid())        
            return setJobFeedbackInfo( jobCtx, fileCtx, errorCtx,clientCtx);
        else if(taskCtx.isValid())
            return setTaskFeedbackInfo( taskCtx, fileCtx, errorCtx);
		        
        // A job id other than -1 with an invalid job context yields the job_ended info message;
        // otherwise the command succeeds without touching the file context.
        if(jobCtx.getJobid() !=-1)
            errorCtx.addInfoMessage("workflow_feedback.job_ended.info.msg", RESOURCE_BUNDLE, new Object[]{});

        return CommandForward.SUCCESS;
	}
	
	/**
	 * @param taskCtx the task context
	 * @param fileCtx the file context
	 * @param errorCtx the error context
	 * 
	 * @return a failure code if we hit an exception extracting the files, or success otherwise
	 */
	public CommandForward setTaskFeedbackInfo(TaskContext taskCtx, FileContext fileCtx, ErrorContext errorCtx)
	{
		CSTask task = taskCtx.getTask();
		CSFile[] files = null;
		try
		{
			files = getTaskFeedbackFiles( task );
			fileCtx.setFiles( files );
		}
		catch (CSException e)
		{
			// Reached when reading the task's files fails; the file context keeps its earlier
			// contents.
			errorCtx.addError("workflow_feedback.cs.error.msg", RESOURCE_BUNDLE, new Object[] { }, null);
			return CommandForward.ERROR;
		}
		
		return CommandForward.SUCCESS;
	}
	
	/**
	 * Returns a list of the files involved in a task.
	 * 
	 * @param task the task
	 * 
	 * @return a list of the files involved in a task.
	 */
	public static CSFile[] getTaskFeedbackFiles( CSTask task ) throws CSException
	{
		CSAreaRelativePath[] fileVPaths = task.getFiles();
		CSArea area = task.getArea();
		// The loop below pairs files[i] with fileVPaths[i]: for paths [a.html, b.html] with
		// files[1] null, that slot becomes a PhantomNode built from the area's vpath concatenated
		// with "b.html".
		CSFile[] files = area.getFiles(fileVPaths);
		
			// make sure any phantom nodes are added as PhantomNodes
			for (int i=0; i<files.length; i++)
				if (files[i]==null)
					files[i] = new PhantomNode(area.getVPath().concat(fileVPaths[i].toString()));
			
			return files;
	}
	
	public CommandForward setJobFeedbackInfo(JobContext jobCtx, FileContext fileCtx, ErrorContext errorCtx, CSClientContext clientCtx)
	{
		CSWorkflow job = jobCtx.getJob();
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Job ID is: " +jobCtx.getJobid());
		}
		
		String fileList = null;
		String numFiles = null;
		
		try
		{
			// Both variables are read before either is deleted, and each is deleted only when
			// present; if any of these calls throws, ERROR is returned before the file context
			// changes.
			fileList = job.getVariable("newjob_filelist");
			numFiles = job.getVariable("newjob_numfiles");
			if(LOGGER.isDebugEnabled()){
				LOGGER.debug("fileList var is: " +fileList);
				LOGGER.debug("numFiles var is: " +numFiles);
			}
			if (fileList!=null)
				job.deleteVariable("newjob_filelist");
			if (numFiles!=null)
				job.deleteVariable("newjob_numfiles");
		}
		catch (CSException e)
		{
			errorCtx.addError("workflow_feedback.cs.error.msg", RESOURCE_BUNDLE, new Object[] { }, e);
			return CommandForward.ERROR;
		}
		
		CSVPath[] vpaths = null;
		
		// An empty list is treated like a missing one and leaves vpaths null.
		if(fileList!=null && !fileList.equals("") )
		{
			vpaths = getVPathsFromWFVar(fileList, clientCtx);
		    // The file context changes only when at least one vpath was converted.
		    if(vpaths !=null && vpaths.length>0)
		        fileCtx.setVPaths(vpaths);
		}
		if(numFiles!=null && !numFiles.equals(""))
		{
		    int fileVal=-1;
		    try
		    {
		        fileVal = Integer.valueOf(numFiles);
		        int vpathCount = (vpaths == null) ? 0 : vpaths.length;
		        // vpathCount is 0 when no list was converted, so any positive declared count
		        // triggers the message; for example, numFiles "3" against two vpaths adds
		        // too_many_vpaths with "3" as its argument.
		        if(fileVal>vpathCount)
		        {
		            errorCtx.addInfoMessage("workflow_feedback.too_many_vpaths.info.msg", RESOURCE_BUNDLE, new Object[]{numFiles});
		        }
		    }		    
		    catch (NumberFormatException e)
		    {
		        // not a number: skip the file count check
		    }
		    
		}
		
		return CommandForward.SUCCESS;        
	}	
	
	
	private CSVPath[] getVPathsFromWFVar(String value, CSClientContext clientCtx )
	{
		// The variable value is parsed as a URL parameter string against an empty base, and all
		// values of the vpath parameter are collected as a String array.
		URLBean fileListUrl = new URLBean("");
		
		fileListUrl.addParameters( value );
		
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("URLBean says url is: " +fileListUrl.getParameterString());
		}
		
		Map parameters = fileListUrl.getParameters();
		String[] vpathStrings = null;
		
		if(parameters!=null && !parameters.isEmpty() && parameters.containsKey("vpath")){
			vpathStrings=(String[]) parameters.get("vpath");
		}
		else{
			// vpathStrings stays null here and is still passed on to the conversion.
			LOGGER.warn("No vpath parameters were found");
		}
		
		return VPathContext.convertToVPaths(vpathStrings, clientCtx.getCSClient());
	}

	/**
	 * @see com.melvaza.ui.base.command.Command#getNeededContexts()
	 */
	public CommandContextDescriptor[] getNeededContexts()
	{
		return new CommandContextDescriptor[]
		                                    {
				new CommandContextDescriptor(DonePageContext.class),
				new CommandContextDescriptor(JobContext.class),
				new CommandContextDescriptor(FileContext.class),
				new CommandContextDescriptor(TaskContext.class),				
		                                    };		
	}
}
