package com.melvaza.ui.teamsite.log;

import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Request state for GetLogCommand: the log_id parameter, plus the resolved file and open stream
 * that the command sets.
 */
public class GetLogContext extends AbstractContext {

    /**
     * Static logger.
     */
    private static final Log LOGGER = LogFactory.getLog( GetLogContext.class );

    /**
     * The URL parameter name of the "log id".
     */
    public static final String URL_PARAM_LOG_ID = "log_id";

    /**
     * The log id.
     */
    private String logId = null;

    /**
     * The log file obtained from the log id.
     */
    private File logFile = null;

    /**
     * The log input stream obtained from the log file. The GetLogCommand opens this stream.
     */
    private InputStream logInputStream = null;

    /**
     * @see com.melvaza.ui.base.context.AbstractContext#doBeanInitialize()
     */
    public boolean doBeanInitialize() {
        return true;
    }

    /**
     * @see com.melvaza.ui.base.context.AbstractContext#getNeededProperties()
     */
    public ParamProperty[] getNeededProperties()
    {
        // Binds the URL parameter log_id to the logId property read and written by getLogId and
        // setLogId.
        return new ParamProperty[] {
            new ParamProperty( "logId", URL_PARAM_LOG_ID )
        };
    }

    /**
     * @see com.melvaza.ui.base.context.AbstractContext#create(java.lang.String, com.melvaza.ui.base.context.Context.ScopeAccess)
     */
    public void create(String id, Context.ScopeAccess sa) throws ContextValidationException
    {
        // Only the id is logged, since the file and stream are set later by the command.
        if ( LOGGER.isDebugEnabled() )
            LOGGER.debug( "GetLogContext created: " + toString() );
    }

    /**
     * @return Returns the logId.
     */
    public String getLogId()
    {
        return logId;
    }

    /**
     * @param logId The logId to set.
     */
    public void setLogId( String logId )
    {
        this.logId = logId;
    }

    /**
     * @return Returns the logFile.
     */
    public File getLogFile()
    {
        return logFile;
    }

    /**
     * @param logFile The logFile to set.
     */
    public void setLogFile( File logFile )
    {
        this.logFile = logFile;
    }

    /**
     * @return Returns the logInputStream.
     */
    public InputStream getLogInputStream()
    {
        return logInputStream;
    }

    /**
     * @param logInputStream The logInputStream to set.
     */
    public void setLogInputStream( InputStream logInputStream )
    {
        // The stream set here is already open. This context never closes it.
        this.logInputStream = logInputStream;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Only the id is printed; a null id appears as "null". The file and stream are left out.
        StringBuffer buffer = new StringBuffer( "<GetLogContext" );
        buffer.append( " logId=\"" );
        buffer.append( getLogId() );
        buffer.append( "\"/>" );
        return buffer.toString();
    }
}
