package com.melvaza.ui.teamsite.util.message;

import com.melvaza.message100.TApplicationInfo;
import com.melvaza.message100.TFilePublisher;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.sharedutils100.TUserMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple wrapper around the TFilePublisher class.
 * 
 */
public abstract class FileMessagePublisher implements MessagePublisher
{
    private static final Log LOGGER = LogFactory.getLog(FileMessagePublisher.class);
    private static String LOG_LOCATION_KEY = "iwlogs";

    /** Wrapped message publisher */
    private TFilePublisher publisher;

    /** Represents the UI application in the API */
    private static final TApplicationInfo appInfo = new TApplicationInfo((short) 256, 
        (short) 0, (short) 1, (short) 0, 
        "IWOV UI Event Publisher version 0.1.0", null);

    private static final String RESOURCE_BUNDLE = "com.melvaza.ui.teamsite.common";
    
    /**
     * This cache is static and shared by every subclass. Once set, getFilePath(String) returns it
     * whatever base file later callers pass.
     */
    private static String filePath = null;
    
    private boolean initialized = false;
    
    /**
     * Opens the event log file supplied by the subclass.
     */
    protected FileMessagePublisher()
    {    	
    	// getFilePath() runs before the subclass constructor body, so implementations must not
    	// rely on subclass instance fields. This local hides the static cache.
    	String filePath = getFilePath();
    	if(filePath == null)
    	{
    		// Without a path the publisher stays uninitialized, and publish only logs an error.
    		return;
    	}
    	
        publisher = TFilePublisher.getPublisher();
        int result = publisher.open(new File(filePath), appInfo);

        // A nonzero open result is logged and the publisher stays uninitialized.
        if(result != 0)
        {
            LOGGER.error(new TUserMessage(
            		"eventpublisher.open_event_log_failed.error.msg",
            		RESOURCE_BUNDLE, new String[] { Integer.toString(result), filePath }));
            return;
        }
        
        initialized = true;
    }

    /**
    * Hook to allow different implementations to provide the file name to log to.
    * @return file name to use
    */
    protected abstract String getFilePath();

    /**
     * Utility method to build the complete file path from the log
     * directory and the base file name supplied by the caller.
     * The path is cached after the first successful call.
     *
     * @param baseFile the base file name of this UI instance's event log
     * @return the complete file path
     */
    protected static String getFilePath(String baseFile)
    {
        // A failed lookup leaves the cache null, so the next call tries again.
        if(filePath == null)
        {
            try
            {
                String logPath = 
                        InstalledLocations.getInstance().getIwlogs();
                // The separator follows the OS that InstalledLocations reports. On Unix the result
                // has the form <iwlogs>/iwui/iwevents/<baseFile>.
                if(InstalledLocations.getInstance().isWindows())
                {
                    filePath = 
                            logPath + "\\iwui" +
                            "\\iwevents\\" + baseFile;
                }
                else
                {
                    filePath = 
                            logPath + "/iwui" +
                            "/iwevents/" + baseFile;
                }
            }
            catch(UtildClientException ex)
            {
                filePath = null;
                LOGGER.error(new TUserMessage(
                        "eventpublisher.log_location_cfg_not_found.error.msg",
                        RESOURCE_BUNDLE, null));
            }
        }
        
		return filePath;
    }    
    
    /**
     * {@inheritDoc}
     */
    public void publish(int priority, String msg)
    {
    	if(!initialized)
    	{
    		LOGGER.error(new TUserMessage(
            		"eventpublisher.not_initialized.error.msg",
            		RESOURCE_BUNDLE, new String[] { msg }));
    		return;
    	}
    	
        byte[] data;

        try
        {
            // Every Java platform must support UTF-8, so the fallback below is not expected to
            // run.
            data = msg.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException uee)
        {
            LOGGER.error("Runtime error!  UnsupportedEncodingException thrown during publish.  Using server default encoding...");
            data = msg.getBytes();
        }
        publish(1, priority, data);
    }

    /**
     * {@inheritDoc}
     */
    public void publish(String msg)
    {
        // A message without a priority is published with PRIORITY_NONE.
        publish(MessagePublisher.PRIORITY_NONE, msg);
    }

    /**
     * {@inheritDoc}
     */
    public void publishDebug(String msg)
    {
        publish(MessagePublisher.PRIORITY_DEBUG, msg);
    }

    /**
     * {@inheritDoc}
     */
    public void publishInfo(String msg)
    {
        publish(MessagePublisher.PRIORITY_INFO, msg);
    }

    /**
     * {@inheritDoc}
     */
    public void publishWarning(String msg)
    {
        publish(MessagePublisher.PRIORITY_WARN, msg);
    }

    /**
     * This simply wraps the publisher.publish call.
     * @param pFlags the flags of the message
     * @param nPriority the priority of the message to be published
     * @param data the data in the message to be published
     */
    protected void publish(int pFlags, int nPriority, byte[] data)
    {
        publisher.publish(pFlags, nPriority, data);
    }

    /**
     * Close the internal publisher.
     */
    protected void finalize() throws Throwable
    {
    	if(initialized)
    	{
    		publisher.close();
    		// The flag is reset so the publisher is closed at most once.
    		initialized = false;
    		LOGGER.debug("UI Event Log closed on finalize()");
    	}
    }
}
