/*
 * Loads one submit record and its entries for display. The record is found either by the id held
 * in RecordContext, looked up in the store of the current node's branch, or, without an id, from
 * the submit record of the current file. The entries are sorted by the SortingContext, defaulting
 * to name, then paginated and stored in RecordContext next to the record. Authorization lets
 * record entries and records through and judges an entry by its file. The class also adds a
 * comment comparator to the shared sort map.
 */
package com.melvaza.ui.teamsite.filesys.log;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRecord;
import com.melvaza.cssdk.filesys.CSRecordEntry;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSSubmitRecordEntry;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * gets submit record either by its id from the store of the current area or by the entry for a file
 */
public class GetSubmitRecordCommand extends GetRecordCommand {
    static {
        ALL_RECORD_ENTRIES_COMPARATORS.put(SubmitRecordEntryCommentComparator.ID, new SubmitRecordEntryCommentComparator());
    }

    public static class SubmitRecordEntryCommentComparator extends AbstractRecordEntryComparator {
        public static final String ID = "submit_record_entry_comment";

        public SubmitRecordEntryCommentComparator() {
        }
        
        public int compare(CSRecordEntry re1, CSRecordEntry re2) throws CSException {
            final String s1 = ((CSSubmitRecordEntry) re1).getComment();
            final String s2 = ((CSSubmitRecordEntry) re2).getComment();
            // A null comment throws here, and the base class turns that into a tie at 0; a cast
            // failure on a non-submit entry is handled the same way.
            return s1.compareTo(s2);
        }

    }
 
    public Object getOperationType(ContextSet contextSet) {
        return getOperationType(CurrentNodeContext.class, contextSet);
    }


    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException {
        final int result;
        // Directories and anything that is not a file all get the raw value 3; only a file that is
        // not a directory is checked, and it is refused while modified.
        if (node instanceof CSDir || !(node instanceof CSFile)) {
            result = 3;
        }
        else {
            final CSFile file = (CSFile) node;
            result = file.isModified() ? AuthorizationManager.IS_NOT_ALLOWED : AuthorizationManager.IS_ALLOWED;
        }
        return result;
    }


    public int isAllowed(ContextSet contextSet, Object objectForEntry) {
        if (objectForEntry == null || objectForEntry instanceof CSNode) {
            return super.isAllowed(contextSet, objectForEntry);
        }
        else {
            if (FileSystemConstants.LOGGER.isDebugEnabled()) {
                FileSystemConstants.LOGGER.debug("checking isAllowed for " + objectForEntry);
            }
            if (objectForEntry instanceof CSRecordEntry) {
                try {
                    // A record entry is judged by its file; if the file cannot be fetched, the
                    // entry is still allowed.
                    return isAllowed(contextSet, ((CSRecordEntry) objectForEntry).getFile());
                } catch (CSException ignore) {
                    return AuthorizationManager.IS_ALLOWED;
                }
            }
            else if (objectForEntry instanceof CSSubmitRecord) {
                return AuthorizationManager.IS_ALLOWED;
            }
            else {
                if (FileSystemConstants.LOGGER.isDebugEnabled()) {
                    FileSystemConstants.LOGGER.debug("unexpected object for entry " + objectForEntry.getClass().getName()); 
                }
                // Objects of any other type are allowed after a debug message.
                return AuthorizationManager.IS_ALLOWED;
            }
        }
    }


    public int isAllowedOnContainer(ContextSet contextSet, CSNode node) {
        return AuthorizationManager.IS_ALLOWED;
    }


    public CommandForward execute(ContextSet contextSet) throws Exception {
        final ErrorContext errorCtx = (ErrorContext) contextSet.getContext(ErrorContext.class);

        final CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
        CSNode node = cnCtx.getCurrentNode();
        if (node == null) {
            errorCtx.addError("get_submit_record.no_node_provided", "com.melvaza.ui.teamsite.filesys", null, null);
            return CommandForward.ERROR;
        }

        final RecordContext recordCtx = (RecordContext) contextSet.getContext(RecordContext.class);
        CSRecord record = null;
        final String recordId = recordCtx.getRecordId();
        if (recordId != null) { // by id
            CSStore store = null;
            if (node instanceof CSFile) {
                // An id lookup with a file selected uses the store of the file's area, so the id
                // works with either a file or an area selected.
                node = ((CSFile) node).getArea();
            }
            if (!(node instanceof CSArea)) {
                errorCtx.addErrorMessage("get_submit_record.area_or_file_required.error.msg", "com.melvaza.ui.teamsite.filesys",
                    new Object[] { node.getVPath() });
                return CommandForward.ERROR;
            }
            store = ((CSArea) node).getBranch().getStore();
            record = store.getSubmitRecord(recordId);
            if (record == null) {
                errorCtx.addErrorMessage("get_submit_record.record_id_not_found.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] { recordId,
                    store.getVPath()});
                return CommandForward.ERROR;
            }
        }
        else { // by file
            if (!(node instanceof CSFile)) {
                // Without an id, only a file can supply a record, so any other node ends with an
                // error.
                errorCtx.addErrorMessage("get_submit_record.no_submit_record_found.error.msg", "com.melvaza.ui.teamsite.filesys", null);
                return CommandForward.ERROR;
            }
            final CSFile file = (CSFile) node;
            if (FileSystemConstants.LOGGER.isDebugEnabled()) {
                FileSystemConstants.LOGGER.debug("loading submit record from file " + file.getVPath().toString());
            }
            // A null result is reported with the file's vpath and revision number.
            record = file.getSubmitRecord();
            if (record == null) {
                errorCtx.addErrorMessage("get_submit_record.file_not_submitted.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[] {
                    file.getVPath(), new Long(file.getRevisionNumber())});
                return CommandForward.ERROR;
            }
        }
        recordCtx.setRecord(record);

        // The cast requires the record to return an array whose runtime type is
        // CSSubmitRecordEntry[]; an array of a supertype would throw ClassCastException even if
        // every element were a submit entry.
        CSSubmitRecordEntry[] entries = (CSSubmitRecordEntry[]) record.getRecordEntries();
        final SortingContext sc = (SortingContext) contextSet.getContext(SortingContext.class);
        if (sc.getSortBy() == null) {
            // Writing the default into the shared SortingContext means later readers of that
            // context see name as the active sort.
            sc.setSortBy("name");
        }
        sort(entries, sc);

        final PaginationContext pc = (PaginationContext) contextSet.getContext(PaginationContext.class);
        // Sorting runs on the full array before paging, so each page is a slice of one consistent
        // order.
        entries = (CSSubmitRecordEntry[]) pc.paginate(entries);

        recordCtx.setEntries(entries);
        return CommandForward.SUCCESS;
    }


    public CommandContextDescriptor[] getNeededContexts() {
        return new CommandContextDescriptor[] {new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(RecordContext.class), new CommandContextDescriptor(SortingContext.class),
            new CommandContextDescriptor(PaginationContext.class)};
    }
}
