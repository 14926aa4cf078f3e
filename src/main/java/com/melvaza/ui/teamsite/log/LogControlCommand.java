/*
 * Answers a log-control request for one log. It can report the file's size, modification time and
 * rotation policy, return lines from the head or tail of the file, or change how the log rotates.
 * execute checks the inherited isAllowed, fills a fresh State with the file's stats, and then
 * populateResponse branches on the log id. The "servletd.content_center.log" id works through the
 * DEFAULT appender of the log4j XML configuration; every other id works through LogControlUtils'
 * Apache rotation settings, followed by a graceful webd restart on update. Each branch dispatches
 * on the request action (update, tail, head, otherwise stat) and stores the resulting
 * LogControlResponse in the LogControlContext. Problems are collected as messages inside the
 * response, so an authorized call returns SUCCESS unless an exception escapes.
 */
package com.melvaza.ui.teamsite.log;

import com.melvaza.cssdk.common.log.LogControlRequest;
import com.melvaza.cssdk.common.log.LogControlResponse;
import com.melvaza.cssdk.common.log.RotationPolicy;
import com.melvaza.serverutils100.webd.WebdUtils;
import com.melvaza.sharedutils100.io.FileUtils;
import com.melvaza.sharedutils100.xml.Log4jConfigXml;
import com.melvaza.sharedutils100.xml.Log4jConfigXmlException;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.config.Config;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.LoggerLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.helpers.OptionConverter;
import org.w3c.dom.Element;

public class LogControlCommand extends LogBaseCommand {


    /**
     * Static logger used by all the instances of this class. 
     */
    private static final Log LOGGER = LogFactory.getLog( LogControlCommand.class );
    
    /**
     * Only this appender of the root log4j configuration is read or rewritten.
     */
    private static final String DEFAULT_APPENDER_NAME = "DEFAULT";
    
    /**
     * If the number of lines to be retrieved is greater than this threshold
     * for a head action request, the initial lines are still returned using the
     * default or specified "from", but the "to" value is set to the 
     * threshold from the given "from".
     */
    private static final int THRESHOLD_HEAD = 5000;


    /**
     * Per-request scratch holder, created anew in each execute. It is filled step by step by the
     * private methods, and it carries the request, file stats, log4j objects and messages between
     * them.
     */
    class State {
        
        public LogControlRequest request = null;
        public LogControlResponse response = null;
        public File logFile = null;
        /**
         * Size and last-modified time stay 0 when the log file does not exist.
         */
        public long currentLogFileSize = 0L;
        public long currentLogFileLastMod = 0L;
        public Log4jConfigXml log4jConfig = null;
        /**
         * The DEFAULT appender's DOM element. The update path changes it in place and then saves
         * it through log4jConfig.
         */
        public Element appenderElement = null;
        public RotationPolicy currentRotationPolicy = null;
        /**
         * Taken from the request on update. In the webd branch it is replaced by whatever
         * setApacheRotationPolicy returns, so the response reports the applied policy.
         */
        public RotationPolicy targetRotationPolicy = null;
        /**
         * This list object itself is passed into every response, so messages added before
         * construction are included.
         */
        public List<String> responseMessages = new ArrayList<String>();
        /**
         * Stays false unless an update path completes without error.
         */
        public boolean isUpdateSuccessful = false;
        
    }
 
    /**
     * @see com.melvaza.ui.base.command.Command#execute(com.melvaza.ui.base.context.ContextSet)
     */
    public CommandForward execute( ContextSet ctxs ) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext) ctxs.getContext( ErrorContext.class );
        // 1 means the command is allowed
        if( isAllowed( ctxs ) == AuthorizationManager.IS_ALLOWED )
        {
            
            LogControlContext logControlCtx = 
                (LogControlContext) ctxs.getContext( LogControlContext.class );
 
            if ( LOGGER.isDebugEnabled() )
                LOGGER.debug( "LogControlContext = " + logControlCtx.toString() );

            State state = new State();
            
            // Must run before populateResponse, because it sets state.request and state.logFile,
            // which every later step reads.
            populateCurrentLogFileStat( logControlCtx, state );
            populateResponse( logControlCtx, state );
            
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

        return CommandForward.SUCCESS;
    }  

    //---------- Private methods ----------//
    
    private void populateCurrentLogFileStat( 
        LogControlContext logControlCtx, State state)
    {
        state.request = logControlCtx.getLogControlRequest();
        state.logFile = LogControlUtils.getLogFile( state.request.getLogId() );
        
        state.currentLogFileSize = 0L;
        state.currentLogFileLastMod = 0L;

        // A missing file is not fatal: the stats stay 0, an error message is queued, and the
        // action still proceeds.
        if ( state.logFile.exists() )
        {
            state.currentLogFileSize = state.logFile.length();
            state.currentLogFileLastMod = state.logFile.lastModified();
        }
        else
        {
            String error = 
                "Log file " + state.logFile + " does not exist, so its stat cannot be queried.";
            LOGGER.error( error );
            state.responseMessages.add( error );
        }
        
    }

    private void populateCurrentLog4jConfig( State state )
    {
        Config config = ConfigManager.instance().getConfig( LoggerLoader.class );
        // The root log4j XML is kept as the ROOT_CONFIG item of the LoggerLoader configuration.
        state.log4jConfig = (Log4jConfigXml) config.getConfigItem( "ROOT_CONFIG" );
        
        state.appenderElement = state.log4jConfig.getAppender( DEFAULT_APPENDER_NAME );
        String appenderClassName = state.appenderElement.getAttribute( "class" );

        // rotation policy derived from the appender class
        if ( "org.apache.log4j.RollingFileAppender".equals( appenderClassName ) )
        {
            String strMaxFileSize = Log4jConfigXml.getAppenderParam( 
                state.appenderElement, "MaxFileSize" );
            // log4j's toFileSize accepts a plain byte count or a KB/MB/GB suffix, so "10MB" gives
            // 10,485,760. A missing or unparseable value gives the fallback 0.
            long maxFileSize = OptionConverter.toFileSize( strMaxFileSize, 0L );
            // A zero or negative size is reported as a warning, and the policy is still built with
            // size 0.
            if ( maxFileSize <= 0 )
            {
                String warning = 
                    "Invalide maxFileSize from log4jConfigXml, maxFileSize=\"" + 
                    strMaxFileSize + "\". Use default value 0. log4j config XML is:\n" +
                    state.log4jConfig.toString();
                LOGGER.warn( warning );
                state.responseMessages.add( warning );
                maxFileSize = 0;
            }

            String strMaxBackupIndex = Log4jConfigXml.getAppenderParam( 
                state.appenderElement, "MaxBackupIndex" );
            int maxBackupIndex = 0;
            try {
                // A missing MaxBackupIndex makes parseInt throw, which also leads to 0.
                maxBackupIndex = Integer.parseInt( strMaxBackupIndex );
            } catch (NumberFormatException ex) {
                String warning = 
                    "Invalide maxBackupIndex from log4jConfigXml, maxBackupIndex=\"" + 
                    strMaxBackupIndex + "\". Use default value 0. log4j config XML is:\n" +
                    state.log4jConfig.toString();
                LOGGER.warn( warning );
                state.responseMessages.add( warning );
                maxBackupIndex = 0;
            }
            
            // A size-based policy is built only for RollingFileAppender. The daily appender yields
            // a time-based policy, and every other class yields no policy.
            state.currentRotationPolicy = 
                new RotationPolicy( maxFileSize, maxBackupIndex );
        }
        else if ( "org.apache.log4j.DailyRollingFileAppender".equals( appenderClassName ) )
        {
            String datePattern = RotationPolicy.datePatternToRotationTime(
                Log4jConfigXml.getAppenderParam( 
                    state.appenderElement, "DatePattern" ) );
            state.currentRotationPolicy = new RotationPolicy( datePattern );
        }
        else if ( "org.apache.log4j.ConsoleAppender".equals( appenderClassName ) )
        {
            // Console and plain file appenders never rotate, so no policy is reported.
            state.currentRotationPolicy = null;
        }
        else if ( "org.apache.log4j.FileAppender".equals( appenderClassName ) )
        {
            state.currentRotationPolicy = null;
        }
        else 
        {
            // Any other appender class is reported, and the policy is treated as absent.
            String warning = "Unknown rotation policy class \"" + appenderClassName + 
                "\", policy discarded.";
            LOGGER.warn( warning );
            state.responseMessages.add( warning );
            state.currentRotationPolicy = null;
        }
    }
    
    private void populateResponse(
        LogControlContext logControlCtx, State state)
    {
        String logId = state.request.getLogId();

        // Only this exact id uses the log4j path. Every other id, including unknown ones, is
        // treated as a webd log.
        if("servletd.content_center.log".equals(logId))
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug("populating servletd log control response.");
            populateServletdLogResponse(logControlCtx, state);
        }
        else
        {
            if( LOGGER.isDebugEnabled() )
                LOGGER.debug("populating webd log control response.");
            populateWebdLogResponse(logControlCtx, state);
        }

        if ( LOGGER.isDebugEnabled() )
            LOGGER.debug( "created response: " + state.response.toString() );
        
        // The response is stored back in the context, where the caller of the command can read it.
        logControlCtx.setLogControlResponse( state.response );
        
        if ( LOGGER.isDebugEnabled() )
            LOGGER.debug( "LogControlContext is now: " + logControlCtx.toString() );    
    }
    
    private void populateServletdLogResponse(LogControlContext logControlCtx, State state) {
        
        String logId = state.request.getLogId();

        // The configuration is loaded for every action, because the update path edits the appender
        // element and the stat path reports the current policy derived from it.
        populateCurrentLog4jConfig( state );

        if ( state.request.isUpdateAction() )
        {
            // A null target policy, or one without a policy, makes the update switch the appender
            // to a plain non-rotating FileAppender.
            state.targetRotationPolicy = state.request.getRotationPolicy();
            try
            {
                // This sets isUpdateSuccessful to true only after saving and registering. Either
                // exception leaves it false, and the message is added to the response.
                updateServletdLogRotationPolicy( state );
            } catch (Log4jConfigXmlException ex) {
                LOGGER.error( "Error configurating log4j.", ex );
                state.responseMessages.add( "Error configurating log4j. " + ex.getMessage() );
                state.isUpdateSuccessful = false;
            } catch (IOException ex) {
                LOGGER.error( "Error saving log4j config.", ex );
                state.responseMessages.add( "Error saving log4j config. " + ex.getMessage() );
                state.isUpdateSuccessful = false;
            }
            
            // The response echoes the requested target policy rather than re-reading the
            // configuration.
            state.response = new LogControlResponse(
                state.isUpdateSuccessful ?
                    "success" :
                    "fail",
                "update",
                logId,
                state.logFile.toString(),
                LogControlUtils.canRotateBySize( logId ),
                LogControlUtils.canRotateByTime( logId ),
                state.currentLogFileSize,
                state.currentLogFileLastMod,
                state.targetRotationPolicy,
                null,
                state.responseMessages
            );
        }
        else if ( state.request.isTailAction() )
        {
            handleTailAction( state );
        }
        else if ( state.request.isHeadAction() )
        {
            handleHeadAction( state );
        }
        else 
        {
            // Any action not matched above is answered as stat, with a warning added unless it
            // really was stat.
            if ( ! state.request.isStatAction() )
            {
                String warning = 
                    "unknown action \"" + state.request.getAction() + 
                    "\" is received, defaulting to stat action.";
                LOGGER.warn( warning );
                state.responseMessages.add( warning );
            }
            state.response = new LogControlResponse(
                null, // status. 
                "stat",
                logId,
                state.logFile.toString(),
                LogControlUtils.canRotateBySize( logId ),
                LogControlUtils.canRotateByTime( logId ),
                state.currentLogFileSize,
                state.currentLogFileLastMod,
                state.currentRotationPolicy,
                null,
                state.responseMessages
            );
        }
    }
    
    private void populateWebdLogResponse(LogControlContext logControlCtx, State state) {

        String logId = state.request.getLogId();
        if ( state.request.isUpdateAction() )
        {
            state.targetRotationPolicy = state.request.getRotationPolicy();
            try {

                state.targetRotationPolicy = 
                    LogControlUtils.setApacheRotationPolicy( 
                        logId, state.targetRotationPolicy );

                // A nonzero return code marks the update as failed even though
                // setApacheRotationPolicy has already returned.
                int returnCode = WebdUtils.restartGracefully( 30000L );
                if ( returnCode == 0)
                {
                    state.isUpdateSuccessful = true;
                }
                else
                {
                    state.isUpdateSuccessful = false;
                    String errorMsg= 
                        "Attempted to restart webd gracefully, but received return code " + returnCode;
                    LOGGER.error( errorMsg );
                    state.responseMessages.add( errorMsg );
                }
            } catch (IOException ex) {
                // Either the policy write or the restart can raise this IOException. In both cases
                // the response carries the requested target policy and a "fail" status.
                state.isUpdateSuccessful = false;
                LOGGER.error( "Unable to set webd rotation policy.", ex );
                state.responseMessages.add( "Unable to set webd rotation policy. " + ex.getMessage() );
            }

            
            state.response = new LogControlResponse(
                state.isUpdateSuccessful ?
                    "success" :
                    "fail",
                "update",
                logId,
                state.logFile.toString(),
                LogControlUtils.canRotateBySize( logId ),
                LogControlUtils.canRotateByTime( logId ),
                state.currentLogFileSize,
                state.currentLogFileLastMod,
                state.targetRotationPolicy,
                null,
                state.responseMessages
            );

        }
        else if ( state.request.isTailAction() )
        {
            handleTailAction( state );
        }
        else if ( state.request.isHeadAction() )
        {
            handleHeadAction( state );
        }
        else 
        {
            if ( ! state.request.isStatAction() )
            {
                String warning = 
                    "unknown action \"" + state.request.getAction() + 
                    "\" is received, defaulting to stat action.";
                LOGGER.warn( warning );
                state.responseMessages.add( warning );
            }
            
            try {
                // Unlike the servletd branch, the webd policy is read only for stat. A read
                // failure gives a null policy plus a message.
                state.currentRotationPolicy = LogControlUtils.getApacheRotationPolicy( logId );
            } catch (IOException ex) {
                LOGGER.error( "Unable to read webd rotation policy.", ex );
                state.responseMessages.add( "Unable to read webd rotation policy. " + ex.getMessage() );
                state.currentRotationPolicy = null;
            }

            state.response = new LogControlResponse(
                null, // status. 
                "stat",
                logId,
                state.logFile.toString(),
                LogControlUtils.canRotateBySize( logId ),
                LogControlUtils.canRotateByTime( logId ),
                state.currentLogFileSize,
                state.currentLogFileLastMod, 
                state.currentRotationPolicy,
                null,
                state.responseMessages
            );
        }
    }
    
    /**
     * Rewrites the DEFAULT appender for the requested policy and then persists it. A non-null
     * rotation time selects DailyRollingFileAppender with a DatePattern. Otherwise it uses
     * RollingFileAppender with MaxFileSize and MaxBackupIndex written as plain numbers, for
     * example "10485760" and "5". toFileSize reads these back as bytes when stat runs. A null or
     * empty policy selects plain FileAppender. Exceptions propagate to
     * populateServletdLogResponse.
     */
    private void updateServletdLogRotationPolicy( State state ) 
    throws Log4jConfigXmlException, IOException
    {
        String appenderClassName = state.appenderElement.getAttribute( "class" );

        if ( state.targetRotationPolicy != null && state.targetRotationPolicy.hasPolicy() )
        {
            String rotationTime = state.targetRotationPolicy.getRotationTime();
            
            if ( rotationTime != null )
            {
                // The appender is reset only when its class differs from the one needed.
                if ( !"org.apache.log4j.DailyRollingFileAppender".equals( appenderClassName ) )
                    Log4jConfigXml.resetAppender( 
                        state.appenderElement, "org.apache.log4j.DailyRollingFileAppender" ); 

                Log4jConfigXml.setAppenderParam( 
                    state.appenderElement, 
                    "DatePattern",
                    RotationPolicy.rotationTimeToDatePattern( rotationTime ) );    
            }
            else
            {
                long rotationSize = state.targetRotationPolicy.getRotationSize();
                int maxRollingIndex = state.targetRotationPolicy.getMaxRollingIndex();
                
                if ( !"org.apache.log4j.RollingFileAppender".equals( appenderClassName ) )
                    Log4jConfigXml.resetAppender( 
                        state.appenderElement, "org.apache.log4j.RollingFileAppender" );

                Log4jConfigXml.setAppenderParam( 
                    state.appenderElement, "MaxFileSize", String.valueOf( rotationSize ) );
                Log4jConfigXml.setAppenderParam( 
                    state.appenderElement, "MaxBackupIndex", String.valueOf( maxRollingIndex ) );

            }
        }
        else
        {
            // remove the rotation policy.
            LOGGER.debug( "Removing servletd log rotation policy..." );
            Log4jConfigXml.resetAppender( state.appenderElement, "org.apache.log4j.FileAppender" );
        }

        // Saving comes before registering. A failure in either one throws before
        // isUpdateSuccessful is set.
        state.log4jConfig.save();
        state.log4jConfig.register();
        
        state.isUpdateSuccessful = true;
        
    }
    
    private void handleTailAction( State state )
    {
        String logId = state.request.getLogId();
        
        int numTailLines = state.request.getNumTailLines();
        // Zero defaults to 20 lines with a warning in the response. A negative count also becomes
        // 20, but that is only logged and not added to the response messages.
        if ( numTailLines == 0 )
        {
            String warning = 
                "LogControlRequest action is tail, but the number of lines to tail is not specified. " +
                "Defaults to 20.";
            LOGGER.warn( warning );
            state.responseMessages.add( warning );
            numTailLines = 20;
        }
        else if ( numTailLines < 0 )
        {
            LOGGER.warn( "Tail with a negative param (i.e. head) is not yet implemented. Defaults to 20." );
            numTailLines = 20;
        }
        
        List<String> lines = null;
        
        try {
            // If tailing fails, lines stays null, and the response carries null lines alongside
            // the error message.
            lines = FileUtils.tailLines( state.logFile, numTailLines );
        } catch (IOException ex) {
            LOGGER.error( "Exception when tailing log file.", ex );
            String error = "Exception when tailing log file. " + ex.getMessage();
            state.responseMessages.add( error );
        }

        state.response = new LogControlResponse(
            null, 
            "tail",
            logId,
            state.logFile.toString(),
            LogControlUtils.canRotateBySize( logId ),
            LogControlUtils.canRotateByTime( logId ),
            state.currentLogFileSize,
            state.currentLogFileLastMod,
            null, 
            lines,
            state.responseMessages
        );        
    }
    
    /**
     * Normalizes the line range before reading. For example, from -3 and to 0 become 0 and 20,
     * while from 100 and to 10000 exceed the 5000-line cap (9900 > 5000), so to becomes 5100. Each
     * adjustment adds a warning to the response.
     */
    private void handleHeadAction( State state )
    {
        String logId = state.request.getLogId();
        int headFrom = state.request.getHeadFrom();
        int headTo = state.request.getHeadTo();
        
        if ( headFrom < 0 )
        {
            String warning = 
                "LogControlRequest action is head, but the from attribute is negative. " +
                "Defaults to 0.";
            LOGGER.warn( warning );
            state.responseMessages.add( warning );
            headFrom = 0;
        }
        
        if ( headTo <= 0 )
        {
            String warning = 
                "LogControlRequest action is head, but the to attribute is zero or negative. " +
                "Defaults to +20.";
            LOGGER.warn( warning );
            state.responseMessages.add( warning );
            headTo = headFrom + 20;
        }
        
        if ( ( headTo - headFrom ) > THRESHOLD_HEAD )
        {
            String warning = 
                "LogControlRequest action is head, but number of lines to retrieve is greater " +
                "than the threshold of " + THRESHOLD_HEAD + ". Defaults to the threshold.";
            LOGGER.warn( warning );
            state.responseMessages.add( warning );
            headTo = headFrom + THRESHOLD_HEAD;
        }
        
        List<String> lines = null;
        
        try {
            // On failure, lines stays null, just as in the tail action.
            lines = FileUtils.readLines( state.logFile, headFrom, headTo );
        } catch (IOException ex) {
            LOGGER.error( "Exception when reading log file.", ex );
            String error = "Exception when reading log file. " + ex.getMessage();
            state.responseMessages.add( error );
        }

        state.response = new LogControlResponse(
            null, 
            "head",
            logId,
            state.logFile.toString(),
            LogControlUtils.canRotateBySize( logId ),
            LogControlUtils.canRotateByTime( logId ),
            state.currentLogFileSize,
            state.currentLogFileLastMod,
            null, 
            lines,
            state.responseMessages
        );        
    }

    /**
     * @see com.melvaza.ui.base.command.Command#getNeededContexts()
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // execute requires LogControlContext from the context set, so it is declared here.
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor( LogControlContext.class )
        };
    }
}
