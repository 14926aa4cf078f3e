/*
 * Shared base for record commands that sorts record entries by a sort id. Entry-specific
 * comparators live in a static map keyed by id, which subclasses extend from their own static
 * initializers. Any id not found there falls back to the file-node comparators of CSNodeSorting,
 * applied to each entry's file. Every container is allowed.
 */
package com.melvaza.ui.teamsite.filesys.log;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRecordEntry;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.util.CompoundComparator;
import com.melvaza.ui.base.util.ReverseComparator;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.teamsite.filesys.CSNodeSorting;
import com.melvaza.ui.teamsite.filesys.FileSystemCommand;
import com.melvaza.ui.teamsite.filesys.FileSystemConstants;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Base command for record commands, e.g. submit and update. Provides sorting of record entries.
 */

abstract class GetRecordCommand extends FileSystemCommand {
    /**
     * Mutable and shared by all subclasses; an id registered by a subclass is only present once
     * that subclass has been initialized.
     */
    public static final Map ALL_RECORD_ENTRIES_COMPARATORS = new HashMap();
    static {
        ALL_RECORD_ENTRIES_COMPARATORS.put(RecordEntryTypeComparator.ID, new RecordEntryTypeComparator());
    }


    
    public static abstract class AbstractRecordEntryComparator implements Comparator {
        public AbstractRecordEntryComparator() {
        }
        
        /**
         * Any exception or error from the typed comparison, including a failed cast, makes the
         * pair compare as equal instead of aborting the sort.
         */
        public int compare(Object o1, Object o2) {
            try {
                return compare((CSRecordEntry) o1, (CSRecordEntry) o2);
            } catch (Throwable t) {
                return 0;
            }
        }
        
        public abstract int compare(CSRecordEntry re1, CSRecordEntry re2) throws CSException;
    }
    
    public static class RecordEntryCSFileAdaptorComparator extends AbstractRecordEntryComparator {
        private final Comparator base;

        public RecordEntryCSFileAdaptorComparator(final Comparator base) {
            super();

            this.base = base;
        }

        public int compare(CSRecordEntry re1, CSRecordEntry re2) throws CSException {
            final CSFile f1 = re1.getFile();
            final CSFile f2 = re2.getFile();
            // Lets a comparator written for file nodes order record entries by handing it the
            // entries' files.
            return base.compare(f1, f2);
        }
    }    
    
    public static class RecordEntryTypeComparator extends AbstractRecordEntryComparator {
        public static final String ID = "record_entry_type";
        
        public int compare(CSRecordEntry re1, CSRecordEntry re2) throws CSException {
            // Entries order by their numeric type first; for example types 1 and 3 give a negative
            // result, placing the type-1 entry first.
            final Integer type1 = new Integer(re1.getType());
            final Integer type2 = new Integer(re2.getType());
            final int result = type1.compareTo(type2);
            if (result == 0) {
                // forced changes come before non-forced changes
                boolean b1 = re1.isForced();
                boolean b2 = re2.isForced();
                // With equal types and re1 forced but re2 not, the result is -1, so re1 comes
                // first; two forced or two non-forced entries tie at 0.
                return (b1 == b2) ? 0 : (b1 ? -1 : 1);
            }
            else {
                return result;
            }
        }
        
    }

    public int isAllowedOnContainer(ContextSet contextSet, CSNode container) {
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Sorts the record entries by the sorting context's sort id and direction.
     */
    protected void sort(CSRecordEntry[] recordEntries, SortingContext sortCtx) {
        final String id = sortCtx.getSortBy();
        Comparator comparator = (Comparator) ALL_RECORD_ENTRIES_COMPARATORS.get(id);
        if (comparator == null) {
            Comparator c = (Comparator) CSNodeSorting.ALL_COMPARATORS.get(id);
            if (c == null) {
                FileSystemConstants.LOGGER.debug("Unknown sort id '" + id + "'");
                // An unknown sort id is logged at debug level and served by the default node
                // comparator rather than failing.
                c = CSNodeSorting.DEFAULT_COMPARATOR;
            }
            comparator = new CompoundComparator(new CSNodeSorting.ContainerComparator(), new RecordEntryCSFileAdaptorComparator(c));
        }
        if (!sortCtx.isSortAscending()) {
            // Descending order wraps whichever comparator was chosen, so the forced-first ties of
            // the type comparator become forced-last.
            comparator = new ReverseComparator(comparator);
        }
        Arrays.sort(recordEntries, comparator);
    }
}
