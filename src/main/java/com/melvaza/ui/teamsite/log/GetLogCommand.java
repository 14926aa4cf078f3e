/*
 * Opens a log file chosen by a request's log id and hands an open input stream over it to the
 * request's GetLogContext, but only for users the inherited isAllowed check lets through. execute
 * reads the id from the context, resolves it to a File through LogControlUtils.getLogFile, and
 * stores both the File and a FileInputStream back in that context for later readers; the stream is
 * not closed here. When the file is larger than a byte threshold, the stream is first advanced so
 * only the last threshold bytes remain. The threshold is loaded lazily from the application's
 * default parameters into a static field shared by all instances.
 */
package com.melvaza.ui.teamsite.log;

import com.melvaza.ui.base.application.ApplicationManager;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetLogCommand extends LogBaseCommand {


    /**
     * Static logger used by all the instances of this class. 
     */
    private static final Log LOGGER = LogFactory.getLog( GetLogCommand.class );

    // 64M
   private static final long DEFAULT_FILE_READ_THRESHOLD = 1024L * 1024L * 64L; 

    /**
     * Negative means not yet loaded. It is written only by reloadFileReadThresholdConfig, which is
     * called only from the synchronized getFileReadThreshold. After loading it is either a
     * positive byte count or Long.MAX_VALUE for unlimited.
     */
    private static long fileReadThreshold = -1;

    /**
     * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
     */
    public CommandForward execute(ContextSet ctxs) throws Exception
    {
        // Every failure path below adds a message to this error context and returns ERROR.
        ErrorContext errorCtx = (ErrorContext) ctxs.getContext( ErrorContext.class );
        // 1 means the command is allowed
        if ( isAllowed( ctxs ) == AuthorizationManager.IS_ALLOWED )
        {
            GetLogContext getLogCtx = (GetLogContext) ctxs.getContext( GetLogContext.class );
            if ( LOGGER.isDebugEnabled() )
                LOGGER.debug( "GetLogContext = " + getLogCtx.toString() );

            String logId = getLogCtx.getLogId();
            if ( LOGGER.isDebugEnabled() )
                LOGGER.debug( "logId from GetLogContext is \"" + logId + "\"" );
            // A null, empty or whitespace-only id is reported as a missing parameter, naming the
            // log_id URL parameter.
            if ( StringUtils.isBlank( logId ) )
            {
                errorCtx.addErrorMessage(
                    "cmd.missing_param.error.msg", 
                    LogBaseCommand.RESOURCE_BUNDLE_BASE, new String[] {
                        GetLogContext.URL_PARAM_LOG_ID
                    }
                );
                return CommandForward.ERROR;
            }
            
            File logFile = LogControlUtils.getLogFile( logId );
            if ( LOGGER.isDebugEnabled() )
                LOGGER.debug( "logFile of the logId is \"" + logFile + "\"" );
            
            // A null File means the id does not map to any known log.
            if ( logFile == null )
            {
                errorCtx.addErrorMessage(
                    "common.invalid_log_id", 
                    "com.melvaza.ui.teamsite.common", new String[] { logId } );
                return CommandForward.ERROR;
            }

            else if ( !logFile.exists() )
            {
                errorCtx.addErrorMessage(
                    "common.log_file_does_not_exist", 
                    "com.melvaza.ui.teamsite.common", new String[] { logFile.toString() } );
                return CommandForward.ERROR;
            }
            
            // The File is stored before the stream is opened, so the context holds it even if
            // opening fails.
            getLogCtx.setLogFile( logFile );

            long size = logFile.length();
            // The first call loads the threshold from configuration. Later calls reuse the cached
            // value.
            long threshold = getFileReadThreshold();
            CommandForward forward = null;
            try
            {
                InputStream is = new FileInputStream( logFile );
                // Example: a 100 MB file (104,857,600 bytes) with the default threshold skips
                // 37,748,736 bytes, leaving the last 64 MB. With an unlimited threshold of
                // Long.MAX_VALUE, this branch is never taken.
                if ( size > threshold )
                {
                    if ( LOGGER.isDebugEnabled() )
                        LOGGER.debug( 
                            "Log file size " + size + " is larger than the threshold " + 
                            threshold + ", skipping " + (size - threshold) + " bytes before reading." );
                    // Skipping counts bytes, not lines, so the first line a reader sees may be cut
                    // partway through.
                    is.skip( size - threshold );
                }
                getLogCtx.setLogInputStream( is );
                forward = CommandForward.SUCCESS;
            }
            catch ( IOException ex )
            {
                // A FileNotFoundException from the constructor, for example a file that vanished
                // or cannot be read, is an IOException and ends up here.
                errorCtx.addError( ex.getMessage(), ex );
                forward = CommandForward.ERROR;
            }
            return forward;
        }
        else
        {
            LOGGER.debug( "LogControlCommand is not allowed" );
            
            errorCtx.addErrorMessage( 
                "cmd.cmd_execution_not_allowed.error.msg", 
                LogBaseCommand.RESOURCE_BUNDLE_BASE, 
                new Object[] { getClass().getName() } );

            return CommandForward.ERROR;
        }
    }

    /**
     * Re-load the file read threshold config. This config variable indicates the
     * max number of bytes read from the end of a log file.
     */
    private static void reloadFileReadThresholdConfig()
    {
        ApplicationManager am = 
            (ApplicationManager) ConfigManager.instance().getConfig( ApplicationManager.class );

        // The value "unlimited" is matched case-insensitively. Any other value must parse as a
        // long byte count.
        String key = "iw.teamsite.log_file_read_threshold"; 
        String strThreshold = am.getDefaultParameter( key );

        if ( "unlimited".equalsIgnoreCase( strThreshold ) )
        {
            LOGGER.debug( "file read threshold is set to unlimited." );
            fileReadThreshold = Long.MAX_VALUE;
        }
        else
        {
            try
            {
                // If the parameter comes back null or holds text such as "64M", Long.parseLong
                // throws and the default applies.
                fileReadThreshold = Long.parseLong( strThreshold );
            }
            catch ( NumberFormatException ex )
            {
                fileReadThreshold = DEFAULT_FILE_READ_THRESHOLD;
                LOGGER.warn(
                    "NumberFormatException when parsing " + key + " value \"" + 
                    strThreshold + "\", setting to default threshold = " +
                    fileReadThreshold
                );
            }
        }
        // Zero is treated like "unlimited". A negative value is replaced by the default, so "-5"
        // becomes 67,108,864.
        if ( fileReadThreshold == 0 )
        {
            LOGGER.debug(
                "0 is found for file read threshold, setting to unlimited threshold." );
            fileReadThreshold = Long.MAX_VALUE;
        }
        else if ( fileReadThreshold < 0 )
        {
            fileReadThreshold = DEFAULT_FILE_READ_THRESHOLD;
            LOGGER.warn( "negative file read threshold is found, reset to default threshold = "
                + fileReadThreshold );
        }
    }
    
    /**
     * Get the current file read threshold. If internal variable is a negative number,
     * it means that this value has not been filled from the config manager yet.
     */
    private static synchronized long getFileReadThreshold()
    {
        // Only the -1 sentinel can be seen here, because reloading always leaves a positive value.
        if ( fileReadThreshold < 0 )
        {
            reloadFileReadThresholdConfig();
        }
        return fileReadThreshold;
    }
    
    /**
     * @see com.melvaza.ui.base.command.Command#getNeededContexts()
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // execute pulls GetLogContext from the context set, so it is declared here as required.
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor( GetLogContext.class )
        };
    }
}
