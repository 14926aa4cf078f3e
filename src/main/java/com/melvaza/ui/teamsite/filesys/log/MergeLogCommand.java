/*
 * Builds one combined entry list for an update log made of one or more update records. execute
 * takes the records from one of three sources: the single record in RecordContext when LogContext
 * holds no ids, records already loaded in LogContext, or ids loaded through loadUpdateRecords from
 * the store of the current workarea. The entries of all the records are joined, sorted with the
 * sorting context's current key, and paginated. That page is written to RecordContext, which also
 * receives the first record. isAllowed refuses only when the current node reports that it is not
 * readable.
 */
package com.melvaza.ui.teamsite.filesys.log;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSRecord;
import com.melvaza.cssdk.filesys.CSRecordEntry;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Command that collects the entries of an update log, which may be made
 * of one or more update records.
 */
public class MergeLogCommand extends GetUpdateRecordCommand{

    /**
     * This overload takes an Object rather than a CSNode. Whatever entry it is given, the answer
     * depends only on whether the current node is readable.
     */
    public int isAllowed(ContextSet contexts, Object objectForEntry) {
        CurrentNodeContext cnCtx =
            (CurrentNodeContext)contexts.getContext(CurrentNodeContext.class);
		
		try {
			if (!cnCtx.getCurrentNode().isReadable()) {
				return AuthorizationManager.IS_NOT_ALLOWED;
			}
		} catch (CSException cse) {
			// A failing readability check counts as allowed rather than refused.
			return AuthorizationManager.IS_ALLOWED;
		}
                
        return AuthorizationManager.IS_ALLOWED;		
	}
	

    public static CSRecord [] loadUpdateRecords( LogContext ctx, CSWorkarea workarea )
        throws CSException
    {
        // The HashSet removes duplicate ids, so ids a, b, a load two records. Its iteration order
        // is unspecified, so the records may not come back in request order.
        HashSet recordIds = new HashSet(Arrays.asList(ctx.getRecordIds()));
        // The array is sized to the number of distinct ids, and the loop fills exactly that many
        // slots.
        CSRecord [] records = new CSRecord[recordIds.size()];
        Iterator it = recordIds.iterator();
        CSStore store = workarea.getBranch().getStore();
        for ( int i = 0 ; it.hasNext() ; i++ )
        {
            records[i] = store.getUpdateRecord((String)it.next());
        }
        // setLog rewrites the context's ids to match the loaded records, so duplicates disappear
        // from the ids as well.
        ctx.setLog(records);

        return records;
    }



    public CommandForward execute(ContextSet contexts) throws Exception
    {
        ErrorContext errorCtx = (ErrorContext) contexts.getContext(ErrorContext.class);
        RecordContext recordCtx = (RecordContext) contexts.getContext(RecordContext.class);
        LogContext log = (LogContext)contexts.getContext(LogContext.class);

        // get the update record
        CSRecord [] records= log.getLog();
        CSRecordEntry [] entries = null;
        // No ids means LogContext found no record_id parameter and no usable RecordContext, or it
        // held a record context with no id.
        if ( log.getRecordIds().length == 0 )
        {
            // single record already filled in
            CSRecord record = recordCtx.getRecord();
            if ( record != null )
            {
                FileSystemConstants.LOGGER.debug("found update record " + record);
                // check that its an update record
                records = new CSUpdateRecord[] {(CSUpdateRecord)record};
                // These may be a page that an earlier command already set, or the record's full
                // entry list loaded lazily.
                entries = recordCtx.getEntries();
                // Storing the log also gives LogContext one id, so a later run takes the branch
                // for a filled-in log.
                log.setLog(records);
            }
            else
            {
                // no log or record, so just bind context and pass through
                FileSystemConstants.LOGGER.debug("no log or record found... " +
                        " assuming that nothing got updated");
                // An empty array passes through sorting and pagination unchanged, leaving
                // RecordContext with no entries.
                entries = new CSRecordEntry[0];
            }
        }
        else // log already filled in as a list of recordIds
        {
            // The log is null when ids arrived as parameters, or after setRecordIds or addRecordId
            // cleared it.
            if ( records == null ) // list of record ids submitted as parameter
            {
                // get it
                FileSystemConstants.LOGGER.debug("loading a log with " + log.getRecordIds().length +
                        " records");
                CurrentNodeContext cnCtx = (CurrentNodeContext)contexts.getContext(CurrentNodeContext.class);
                CSArea area = (CSArea)cnCtx.getCurrentNode();
                if ( area == null )
                {
                    errorCtx.addError("common.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys",
                        null, null);
                    return CommandForward.ERROR;
                }

                // check for workarea
                if ( !(area instanceof CSWorkarea) )
                {
                    errorCtx.addError("get_update_log.workarea_required.error.msg", "com.melvaza.ui.teamsite.filesys",
                        new Object[] {area.getVPath()}, null);
                    return CommandForward.ERROR;
                }

                records = loadUpdateRecords(log, (CSWorkarea)area);
            }
            else
            {
                FileSystemConstants.LOGGER.debug("passed a fully loaded log with " + records.length +
                        " records");
            }
            // The first record stands for the whole log in RecordContext, and setRecord also sets
            // the context's record id to that record's id.
            recordCtx.setRecord(records[0]);
            List allEntriesList = new ArrayList(records.length);
            for ( int i = 0 ; i < records.length ; i++ )
            {
                allEntriesList.addAll(Arrays.asList(records[i].getRecordEntries()));
            }
            // Entries keep record order before sorting, so records with 3 and 2 entries give 5
            // entries, the first three coming from the first record.
            entries = (CSRecordEntry[])
                allEntriesList.toArray(new CSRecordEntry[allEntriesList.size()]);
        }

        // sort the entries
        SortingContext sortCtx = (SortingContext)contexts.getContext(SortingContext.class);
        // Unlike GetUpdateRecordCommand, no default sort key is set here, so the sort uses
        // whatever the sorting context already holds.
        sort(entries, sortCtx);

        // paginate them
        PaginationContext pageCtx = (PaginationContext)contexts.getContext(PaginationContext.class);
        entries = (CSRecordEntry[])pageCtx.paginate(entries);

        // set into the recordContext
        recordCtx.setEntries(entries);

        return CommandForward.SUCCESS;                
    }

    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor []
        {
            new CommandContextDescriptor(RecordContext.class),
            new CommandContextDescriptor(LogContext.class),
            new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(SortingContext.class),
            new CommandContextDescriptor(PaginationContext.class)
        };
    }
}
