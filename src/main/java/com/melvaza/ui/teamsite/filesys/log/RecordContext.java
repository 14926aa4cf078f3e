/*
 * Holds a single record for one request: its id, taken from the record_id parameter, the record
 * object once it is loaded, and its entries. setRecord and setRecordId keep the id and the record
 * consistent, and getRecordId derives the id from the record when only the record is known.
 * getEntries loads the entries from the record on first use and caches them, unless setEntries has
 * already supplied a list such as a paginated page. A static helper maps numeric update types to
 * label keys.
 */
package com.melvaza.ui.teamsite.filesys.log;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSRecord;
import com.melvaza.cssdk.filesys.CSRecordEntry;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;

public class RecordContext extends AbstractContext{

    public static final String RECORD_ID_PARAM = "record_id";
 
    private String _recordId;
    private CSRecord _record;
    private CSRecordEntry[] _entries;

    public RecordContext() {
    }

    public ParamProperty[] getNeededProperties(){
        return new ParamProperty [] {
           new ParamProperty("recordId",RECORD_ID_PARAM)
        };
    } 

    public boolean doBeanInitialize()
    {
        return false;
    }

    public void create(String id, Context.ScopeAccess scopeAccess)
        throws ContextValidationException
    {
	    Context.RequestScope requestScope = scopeAccess.getRequestScope();
        // When the parameter is absent the id is left unset, and it is filled in later only
        // through setRecord or setRecordId.
        _recordId = requestScope.getParameter( null, RECORD_ID_PARAM );

        FileSystemConstants.LOGGER.debug("using record id " + _recordId);
    }


    public void setRecordId( String recordId )
    {
        _recordId = recordId;
        // The record is cleared so that it can never be paired with a different id.
        _record = null;
    }
    
    public String getRecordId()
    {
        if ( _recordId == null && _record != null )
        {
            // The derived id is cached, so later calls return it without going back to the record.
            _recordId = _record.getId();
        }
        return _recordId;
    }
    
    public CSRecord getRecord()
    {
        return _record;
    }

    public void setRecord( CSRecord record )
    {
        _record = record;
        _recordId = ( _record == null ?  null : _record.getId());
    }
    
    public CSRecordEntry[] getEntries() 
		throws CSException
	{
        // A list given to setEntries takes precedence; otherwise the full entry list is read once
        // from the record and kept.
        if (_entries == null )
        {
            if ( _record == null )
            {
                return null;
            }
            _entries = _record.getRecordEntries();
        }
        
        return _entries;
    }

    public void setEntries( CSRecordEntry [] entries )
    {
        _entries = entries;
    }


    /**
     * Maps type 1 to the addition label, 2 to deletion and 3 to modification.
     */
    public static String getLocalizedTypePropertyKey(int type)
    {
        // update types: 1 addition, 2 deletion, 3 modification
        switch(type)
        {
            case 1:
                return "record.update_type_addition.label";
            case 2:
                return "record.update_type_deletion.label";
            case 3:
                return "record.update_type_modification.label";
        }
        // bad, we didn't map it
        TDebug.ASSERT( false ); // mapping must be incorrect
        // Any other code, for example 4, trips the debug assertion and then yields null.
        return null;
    }
}
