package com.melvaza.ui.teamsite.workflow.task.urltask;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSContext;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameValuePair;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.workflow.CSExternalTask;
import com.melvaza.cssdk.workflow.CSURLExternalTask;
import com.melvaza.serverutils100.InstalledLocations;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.io.FileCleaner;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * External Task That starts an OpenDeploy deployment. 
 * This task is aware that the user may have ControlHub installed, and
 * if so it will delegate to ControlHub's implementation of this task.
 */

public class DeployURLExternalTask 
implements CSURLExternalTask 
{
	/* ************************************************************************************************ 
	 * static final constants 
	 **************************************************************************************************/
	private static final Log LOGGER = LogFactory.getLog (DeployURLExternalTask.class);
	/**
	 * The ControlHub class is loaded by name at run time, so there is no compile-time dependency
	 * on it. If it cannot be loaded, this class runs the deployment itself.
	 */
	private static final String CONTROLHUB_CLASS_NAME = "com.melvaza.ui.controlhub.workflow.urltask.CHDeployURLExternalTask";

	/* ************************************************************************************************ 
	 * non-static member variables
	 **************************************************************************************************/
	private Exception fCaught = null;
	
	/* these are task variable names */
    public static final String DEPLOY_TASKVAR_DEPLOYNAME
        = "odDeploymentName";

    public static final String DEPLOY_TASKVAR_HOSTNAME
        = "odHost";

    public static final String DEPLOY_TASKVAR_PORTNUM
        = "odPort";

    public static final String DEPLOY_TASKVAR_SUBST_PREFIX
        = "odSubst_";

    public static final String DEPLOY_TASKVAR_UUID
        = "odUuid";

    /**
     * Task variable holding the deployment status.
     */
    public static final String DEPLOY_TASKVAR_STATUS
    	= "odDeploymentStatus";

    public static final String URLTASK_PARAM_SUCCESS_TRANSITION
        = "successTransition";

    public static final String URLTASK_PARAM_FAILURE_TRANSITION
        = "failureTransition";

    /** Job variable name to store the model name */
    public static final String JOBVAR_MODEL_NAME
        = "IW-ModelName";

    /** Job variable name to store the model display name */
    public static final String JOBVAR_MODEL_DISPLAY_NAME
        = "IW-ModelDispName";


    /* ************************************************************************************************ 
	 * methods
	 **************************************************************************************************/
    public void setCaught(Exception e)
    {
    	fCaught = e;
    }
    
    public Exception getCaught()
    {
    	return fCaught;
    }
    
	/**
	 * Delegates the whole task to the ControlHub handler when one loads and implements
	 * CSURLExternalTask. Otherwise it starts the deployment locally.
	 */
	public void execute(CSClient client, CSExternalTask task, Hashtable params) throws CSException
	{
		// The session string is read before any delegation happens. The local deployment passes it
		// on to the helper.
		CSContext csContext = client.getContext(); // needed for sessionString later
    	String csSessionString = csContext.getSessionString();
		LOGGER.debug (">>> entering DeployURLExternalTask.execute()");
		
		// check whether a ControlHub handler for this task is available
		CSURLExternalTask chHandler = null; 
		// The handler is loaded and instantiated again on every call. ClassNotFoundException and
		// IllegalAccessException are silent, other failures are logged, and every failure falls
		// through to the local deployment.
		try 
		{
			String className = CONTROLHUB_CLASS_NAME;
			Class theClass = Class.forName (className);
			Object inst = theClass.newInstance();
			
			//if ControlHub is installed, make sure it is an external task handler
			if (inst instanceof CSURLExternalTask)
			{
				chHandler = (CSURLExternalTask) inst;
			}
			else
			{
				LOGGER.error ("The class " + className + " does not implement CSURLExternalTask");
			}
			
		}
		//ok, we get one if ControlHub is not installed
		catch (ClassNotFoundException e)
		{
			//ignore
		}
        catch (InstantiationException e)
        {
        	LOGGER.error (e);
        }
        catch (IllegalAccessException e)
        {
        	//ignore
        }
        catch (Exception e)
        {
        	LOGGER.error (e);
        }	
        
		if (chHandler != null)
		{
			//let ControlHub process it
			LOGGER.debug("!!! found a ControlHub handler");
			chHandler.execute(client, task, params);
			LOGGER.debug("<<<  exiting DeployURLExternalTask.execute()");
			// Once ControlHub has handled the task, the local deployment must not run as well.
			return; //DONE
		}
		
		//if we get here then ControlHub is not installed so handle this ourself
		startDeployment (task, params, csSessionString);
		
		LOGGER.debug("<<<  exiting DeployURLExternalTask.execute()");
	}

   
    // creates the deployment helper; subclasses may override it
    protected StartDeploy getStartDeployHelper()
    {
        return new StartDeploy();
    }

    /**
     * Starts an OpenDeploy deployment in synchronous mode and processes its result.
     */
    protected void startDeployment(CSExternalTask task, Hashtable params, String csSessionString) throws CSException
    {
        LOGGER.debug(">>> entering DeployURLExternalTask.startDeployment");
        
        StartDeploy start = getStartDeployHelper();
        // At debug log level the helper's own debug output is also switched on, and its version
        // object is logged.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("about to call setDebug()");
        	start.setDebug(true);
            LOGGER.debug("returned from setDebug()");
            String ver = start.getVersionObj().toString();
            LOGGER.debug("clt version obj is: " + ver);
        }

    	// The status, code and uuid read after runIt are taken to describe the finished
    	// deployment.
    	start.setSynchronous(true);

        LOGGER.debug("about to call task.getOwner().getName()");
        String taskOwner = task.getOwner().getName();
        start.setUserName(taskOwner);
        start.setDeploymentName(task.getVariable(DEPLOY_TASKVAR_DEPLOYNAME));
        start.setExtTaskID(task.getId());
        start.setOdHost(task.getVariable(DEPLOY_TASKVAR_HOSTNAME));
        start.setSessionString(csSessionString);
        String portVar = task.getVariable(DEPLOY_TASKVAR_PORTNUM);
        if (portVar != null && portVar.length() > 0)
        {
            // A non-numeric odPort makes parseInt throw NumberFormatException, which is not a
            // CSException. An empty or unset port leaves the helper's default in place.
            start.setOdPort(Integer.parseInt(portVar));
        }

    	// optional deployment instance name
        String instName = task.getVariable("odDeploymentInst");
    	if (instName != null && instName.length() > 0)
    	{
    		start.setInst(instName);
    	}        
        
        // FileCleaner deletes the temp file only after this task object is garbage collected, not
        // when this method returns.
        File tempFile = createTempFilelistFile(task);
        Vector keyValuePairs = getSubstKeyValuePairs(task, tempFile);
        start.setSubsKeyValue(keyValuePairs);

        /* mark the deployment as started, or restarted if a status was already set */
        String status = task.getVariable(DEPLOY_TASKVAR_STATUS);
        // A null or empty previous status gives "Started". Any other value, for example "Failed",
        // gives "Restarted".
        if (status != null && !"".equals(status))
            status = "Restarted";
        else
            status = "Started";

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("about to call task.setVariable(" + DEPLOY_TASKVAR_STATUS + ", " + status + ")");
        task.setVariable(DEPLOY_TASKVAR_STATUS, status);
        LOGGER.debug("returned from task.setVariable()");

        StringBuffer resultBuffer = new StringBuffer();

        try
        {
            // A failure from runIt does not stop processing. The first exception kept on this
            // instance later forces the failure transition.
            start.runIt(resultBuffer);
        }
        catch (Exception e)
        {
            LOGGER.warn("caught this from start.runIt(): " , e);
            if (getCaught() == null)
            {
            	setCaught(e);
            	
            }
        }

        if (LOGGER.isDebugEnabled()) LOGGER.debug("result buffer: " + resultBuffer.toString());

        String uuid = start.getUuid();
        if(uuid != null)
            task.setVariable(DEPLOY_TASKVAR_UUID, uuid);

        // The helper's reported status replaces "Started"/"Restarted" only when it is non-null.
        status = start.getDeploymentStatus();
        if(status != null)
            task.setVariable(DEPLOY_TASKVAR_STATUS, status);
        else
            status = "";

        String code = start.getDeploymentStatusCode();

        if(code == null)
            code = "";  // it is safer to convert null to "" here than doing null checks on all the booleans methods below.

        String[] transitions = task.getTransitions();

        String successTransition = getSuccessTransitionName(params, transitions);
        String failureTransition = getFailureTransitionName(params, transitions);

        //if an exception is thrown, then just send it
        if (getCaught() != null)
        {
        	task.chooseTransition (failureTransition, getCaught().getLocalizedMessage());
        }		
        // completed with errors or failed: send this to failure transition
        else if (StartDeploy.deploymentCompletedWithError(code))
        {
            task.chooseTransition(failureTransition, resultBuffer.toString());            
        }
        else if (StartDeploy.deploymentFailed(code))
        {
            task.chooseTransition(failureTransition, resultBuffer.toString());            
        }
        // only conclude success if status is "S_COMPLETED" 
        else if ("S_COMPLETED".equals(code))
        {
            task.chooseTransition(successTransition, resultBuffer.toString());
        }
        // if we reach here the status code is unknown
        else
        {
            task.chooseTransition(failureTransition, "OpenDeploy Status Unknown. FAILED. " + resultBuffer.toString());
        }
    }
 
    /**
     * Creates temporary text file with list of files in target area.
     */
    private File createTempFilelistFile(CSExternalTask task) throws CSException
    {
        File tempFile = null;

        try
        {
            tempFile = File.createTempFile("deploytask-filelist-", ".txt");
            FileCleaner.track(tempFile, this);
            Writer writer = new BufferedWriter(new FileWriter(tempFile));
            try
            {
                CSAreaRelativePath[] paths = task.getFiles();
                for (CSAreaRelativePath path : paths)
                {
                    writer.write(path.toString() + "\n");
                }
            }
            finally
            {
                writer.close();
            }

            return tempFile;
        }
        catch (IOException e)
        {
            throw new CSException(e);
        }
    }

    /**
     * Obtains values to be used in substitution variables:
     * <ul>
     * <li><b>area</b></li>
     * <li><b>filelist</b></li>
     * <li><b>edition_name</b> and <b>areavpath</b>, for archival runs</li>
     * <li>Any task variables that start with {@link #DEPLOY_TASKVAR_SUBST_PREFIX}.</li>
     * </ul>
     * <p>Note that each substitution value is represented as a string in the format of <b>key=value</b>.</p>
     */
    private static Vector getSubstKeyValuePairs(CSExternalTask task, File filelistFile) throws CSException
    {
        CSNameValuePair[] vars = task.getVariables(null);
        Vector keyValuePairs = new Vector(4 + (vars == null ? 0 : vars.length));

        String workarea = task.getArea().getVPath().getPathNoServer().toString();
        // The area path is the mount root plus the area vpath without its server part.
        String areaPath = InstalledLocations.getIwmount() + workarea;
        keyValuePairs.add("area=" + areaPath);

        try
        {
            keyValuePairs.add("filelist=" + filelistFile.getCanonicalPath());
        }
        catch (IOException e)
        {
            throw new CSException(e);
        }

        // for archival runs, also pass the edition name and the area vpath
        String archivalRunID = task.getWorkflow().getVariable("archival_run_id");
        // The archival pairs are added only when the job's archival_run_id is non-empty.
        if (archivalRunID != null && archivalRunID.length() > 0)
        {
            keyValuePairs.add("edition_name="+task.getArea().getName());
            keyValuePairs.add("areavpath="+workarea);
        }

        if (vars != null)
        {
            for (int i = 0; i < vars.length; i++)
            {
                String name = vars[i].getName();
                if (name != null && name.startsWith(DEPLOY_TASKVAR_SUBST_PREFIX))
                {
                    String value = vars[i].getValue();
                    String realName = name.substring(DEPLOY_TASKVAR_SUBST_PREFIX.length());
                    keyValuePairs.add(realName + "=" + value);
                }
            }
        }

        return keyValuePairs;
    }

    /**
     * Gets the name of the success transition.
     */
    private static String getSuccessTransitionName(Hashtable params, String[] taskTransitions)
    {
        return getTransitionName(params, URLTASK_PARAM_SUCCESS_TRANSITION, taskTransitions, 0);
    }

    /**
     * Gets the name of the failure transition.
     */
    private static String getFailureTransitionName(Hashtable params, String[] taskTransitions)
    {
        return getTransitionName(params, URLTASK_PARAM_FAILURE_TRANSITION, taskTransitions, 1);
    }

    /**
     * Uses the first element of the String[] request parameter. If there is none, it falls back to
     * taskTransitions[index], so index 1 needs at least two transitions. Otherwise it returns
     * null.
     */
    private static String getTransitionName(Hashtable params, String transitionNameParam, String[] taskTransitions, int transitionArrayIndex)
    {
        String transitionToReturn = null;

        Object value = params.get(transitionNameParam);
        if (value != null)
        {
            // This is checked only when assertions are enabled. Without them, a non-array value
            // fails at the cast.
            assert (value instanceof String[]);
            String[] paramValues = (String[]) value;
            if (paramValues.length >= 1)
            {
                transitionToReturn = paramValues[0];
            }
        }

        // if the transition param is not found, choose from the list of
        // transitions of this external task.
        if (transitionToReturn == null
            && taskTransitions != null && taskTransitions.length >= transitionArrayIndex + 1)
        {
            transitionToReturn = taskTransitions[transitionArrayIndex];
        }

        return transitionToReturn;
    }

    protected static class StartDeploy extends StartDeployHelper {}
}
