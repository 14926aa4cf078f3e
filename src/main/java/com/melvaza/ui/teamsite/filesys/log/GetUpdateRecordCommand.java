/*
 * Loads one update record, named by the record id in RecordContext, from the store of the current
 * area's branch. It sorts the record's entries, by name unless a key is already set, paginates
 * them, and puts the record and that page of entries back into RecordContext. If no record id is
 * present, it reports an error and returns ERROR. Both authorization checks always allow, and the
 * operation type is null.
 */
package com.melvaza.ui.teamsite.filesys.log;

import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSUpdateRecordEntry;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

public class GetUpdateRecordCommand extends GetRecordCommand{

    @Override
    public Object getOperationType(ContextSet context) {
        return null;
    }

    @Override
    public int isAllowed(ContextSet contexts, CSNode entry) {
        return AuthorizationManager.IS_ALLOWED;
    }

    @Override
    public int isAllowedOnContainer(ContextSet contexts, CSNode container) {
        return AuthorizationManager.IS_ALLOWED;
    }

    public CommandForward execute(ContextSet contexts) throws Exception {

        ErrorContext errorCtx = (ErrorContext)contexts.getContext(ErrorContext.class);
        RecordContext recordCtx = (RecordContext)contexts.getContext(RecordContext.class);

        String recordId = recordCtx.getRecordId();

        // getRecordId also falls back to the id of a record already held in the context, so this
        // error is reached only when neither an id nor a record is set.
        if ( recordId == null )
        {
            errorCtx.addError("get_update_record.no_update_record_found",
                              "com.melvaza.ui.teamsite.filesys",
                              null, null );
            return CommandForward.ERROR;
        }

        // get the update record
        CurrentNodeContext cnCtx = (CurrentNodeContext)contexts.getContext(CurrentNodeContext.class);
        // The current node is assumed to be an area; the record is looked up in the store its
        // branch belongs to.
        CSArea area = (CSArea)cnCtx.getCurrentNode();
        CSStore store = area.getBranch().getStore();
        CSUpdateRecord record = store.getUpdateRecord(recordId);
        // setRecord also replaces the context's record id with the loaded record's own id.
        recordCtx.setRecord(record);

        CSUpdateRecordEntry[] entries = record.getRecordEntries();

        // sort them
        SortingContext sortCtx = (SortingContext)contexts.getContext(SortingContext.class);
        // The default key is written into the sorting context itself, so it stays set for whatever
        // reads that context after this command.
        if (sortCtx.getSortBy() == null)
            sortCtx.setSortBy("name");
        sort(entries, sortCtx);

        // paginate them
        PaginationContext pageCtx = (PaginationContext)contexts.getContext(PaginationContext.class);
        // paginate returns only the current page, so RecordContext ends up holding that page and
        // not every entry of the record.
        entries = (CSUpdateRecordEntry[])pageCtx.paginate(entries);

        // set them in the context and return
        recordCtx.setEntries(entries);
        return CommandForward.SUCCESS;
    }

    /**
     * These contexts are the ones this command reads, apart from the ErrorContext it also fetches.
     */
    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[]
        {
            new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(RecordContext.class),
            new CommandContextDescriptor(SortingContext.class),
            new CommandContextDescriptor(PaginationContext.class) };
    }
}
