/*
 * Holds the record ids that make up an update log, and optionally the loaded records themselves.
 * create takes every record_id request parameter. When there is none, it borrows the single
 * record, or just its id, from a RecordContext found in the request scope. The two fields are kept
 * in step: setLog derives the ids from the records, and setRecordIds drops any loaded records.
 * MergeLogCommand either uses the loaded records directly or loads them from the ids.
 */
package com.melvaza.ui.teamsite.filesys.log;

import com.melvaza.cssdk.filesys.CSRecord;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;

import java.lang.reflect.Array;

public class LogContext extends AbstractContext{

    /**
     * Loaded records. This is null until setLog is called, and it is reset to null by each
     * setRecordIds.
     */
    private CSRecord [] _log;
    /**
     * Ids in the same order as _log when they were set through setLog.
     */
    private String [] _recordIds;

    public static final String RECORD_ID_PARAM = "record_id";

    public LogContext() {
	}

    public ParamProperty[] getNeededProperties(){
        // we don't know necessarily how many RecordId parameters we get
        // so we take them all manually at the create stage.
        return new ParamProperty[] {
           new ParamProperty("recordIds", RECORD_ID_PARAM)
        };
    } 

    public boolean doBeanInitialize()
    {
        return false;
    }

    public void create(String id, Context.ScopeAccess scopeAccess) throws ContextValidationException
    {
		 Context.RequestScope requestScope = scopeAccess.getRequestScope();

         // Every value of the parameter is taken, so a request carrying record_id twice yields two
         // ids.
         _recordIds = requestScope.getParameterValues( null, RECORD_ID_PARAM );

		 // The RecordContext fallback is used only when the request named no ids at all.
		 if ( _recordIds.length == 0 )
         {
             // check if there is a record id in the context
             RecordContext ctx = (RecordContext)scopeAccess.getRequestScope().
                                 findContext(RecordContext.class, id);
             if ( ctx != null )
             {
                 // found one
                 String recordId = ctx.getRecordId();
                 if ( recordId != null )
                 {
                     FileSystemConstants.LOGGER.debug("found record " + recordId + " in the ContextSet");
                     CSRecord record = ctx.getRecord();
                     if ( record != null )
                     {
                         // The array's component type is the record's runtime class, so a later
                         // cast of this array to that subtype's array type, such as
                         // CSUpdateRecord[], succeeds.
                         CSRecord [] log = (CSRecord [])
                            Array.newInstance(record.getClass(), 1);
                         log[0] = record;                         
                         setLog(log);
                     }
                     else
                     {
                         // Only the id is known, so the log stays null and the record must be
                         // loaded later from the id.
                         setRecordIds(new String[] { recordId});
                     }
                 }
                 else
                 {
                     FileSystemConstants.LOGGER.debug("found a record context but it was empty");
                 }
             }
             else
             {
                 // Reached when no RecordContext exists, so the context keeps the empty id array
                 // and no log.
                 FileSystemConstants.LOGGER.debug("found " + _recordIds.length + " recordIds");
             }
         }
    }

    public String [] getRecordIds()
    {
        return _recordIds;
    }

    public void addRecordId( String recordId )
    {
        // Each call copies the array into one that is one slot longer; duplicate ids are not
        // filtered here.
        String [] newArray = new String[_recordIds.length + 1];
        System.arraycopy(_recordIds, 0, newArray, 0, _recordIds.length);
        newArray[newArray.length - 1] = recordId;
        setRecordIds(newArray);
    }

    public void addRecord( CSRecord record )
    {
        // Only the id is kept, and because it goes through setRecordIds, any loaded log is
        // discarded.
        addRecordId(record.getId());
    }
    
    public void setRecordIds( String [] recordIds )
    {
        _recordIds = recordIds;
        // Clearing the log means the records will have to be reloaded from the new ids.
        _log = null;
    }

    public CSRecord [] getLog()
    {
        return _log;
    }

    public void setLog( CSRecord [] log )
    {
        _log = log;
        // Ids are rebuilt from the records, so a log of two records with ids a and b gives ids {a,
        // b}.
        _recordIds = new String[log.length];
        for ( int i = 0 ; i < log.length ; i++ )
        {
            _recordIds[i] = log[i].getId();
        }
    }

}
