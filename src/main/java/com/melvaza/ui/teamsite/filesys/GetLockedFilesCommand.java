package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandManager;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.ListviewTag;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.query.FSQueryLocked;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command which returns the list of files locked in a CSBranch or CSDir.
 */
public class GetLockedFilesCommand extends AbstractDirectoryListCommand {
	private static final Log LOGGER = LogFactory.getLog(GetLockedFilesCommand.class);

	/**
	 * Parameter naming whether to list only the current user's locks.
	 */
	public static final String MY_LOCKED_PARAM = "my.locked";	
	protected final boolean isMyLocked;
	

	/**
	 * Create a new instance of <code>GetLockedFilesCommand</code>
	 * @param params command parameters
	 */
	public GetLockedFilesCommand(CommandParameters params) {
		super(params);
		String tmpStr = params.getParameter(MY_LOCKED_PARAM);
		// Boolean.valueOf gives false for a missing parameter and for anything but "true" in any
		// letter case, so by default all locks are listed.
		isMyLocked = Boolean.valueOf(tmpStr).booleanValue();
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("my locked = " + isMyLocked);
		}		
	}

	/**
	* Checks whether this command can be run on the given container.
	* Returns 1 if allowed, 2 if not.
	*/
	public int isAllowedOnContainer(ContextSet contextSet,CSNode node,ListDescriptionContext listDescCtx) throws CSException {
		
		//If these branch are virtual branches, there is no locked file in them
		if (ConfigBranchUtils.isConfigBranch(node.getVPath())) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
		
		// A directory is judged by the area it belongs to, so a folder inside a workarea is
		// allowed wherever that workarea is.
		if (node instanceof CSDir) {
			node = ((CSDir)node).getArea();
		}

		if (node.isReadable() && isNodeOfType(node,new Class[] { CSWorkarea.class, CSBranch.class })) {
			return AuthorizationManager.IS_ALLOWED;
		}
		// Branches and stores pass here even when not readable, but only for a list whose
		// description includes branch kinds.
		if (listDescCtx.containsKind(CSBranch.class) && isNodeOfType(node,new Class[] { CSBranch.class, CSStore.class })) {
			return AuthorizationManager.IS_ALLOWED;
		}
		return AuthorizationManager.IS_NOT_ALLOWED;
	}

		public int isAllowedOnContainer(ContextSet contextSet,CSNode node) throws CSException {

		//If these branch are virtual branches, there is no locked file in them
		if (ConfigBranchUtils.isConfigBranch(node.getVPath())) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
	
		if (node instanceof CSDir) {
			node = ((CSDir)node).getArea();
		}
		// Without a list description, any readable branch, store or workarea is accepted.
		return (node.isReadable() && isNodeOfType(node,new Class[] { CSBranch.class, CSStore.class, CSWorkarea.class }) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED);
	}

	/**
	 * Sorts by name by default.
	 */
	protected String getDefaultSortID() {
		return "name";
	}

	protected CSNode getNodeToList(CSNode node) throws CSException {
		if (node == null) {
			return null;
		}
		// Kind 9 is listed as it is, kind 8 is a CSStore listed through its first branch, and
		// kinds 14 and 16 are placeholders listed through their branch. Anything else goes to the
		// parent class.
		switch( node.getKind() ) {
			case 9 : 
				return node;
			case 8 : 
				return ((CSStore)node).getBranches()[ 0 ];
			case 14  : 
			 // we'll fall through here on purpose
			case 16 :
				return ((CSPlaceHolder)node).getBranch();
			default : break;
		}
		return super.getNodeToList( node );
	}
	
	/**
	 * Get listed files iterator
	 * @param node node
	 * @param contextSet context set
	 * @param sortKeys the keys for sorting
	 * @param offset where the nodes start
	 * @param pageSize size of the page
	 * @return <code>CSIterator</code> the iterator of files
	 * @throws CSException on server error
	 */
	protected CSIterator getFilesIteratorInternal( CSNode node, ContextSet contextSet, CSSortKey[] sortKeys, int offset, int pageSize ) throws CSException {
		
		ExpandContext expandCtx = (ExpandContext) contextSet.getContext( ExpandContext.class );
        // Listing a branch always expands, whatever the context held before.
        if (node instanceof CSBranch) {
            expandCtx.setExpand(true);
        }
		boolean expand = expandCtx.isExpand();
				
		String username = null;
		
		// username stays null unless only the current user's locks are requested. It goes to the
		// query builder unchanged.
		if ( isMyLocked ) {
			CSClientContext csUserCtx = (CSClientContext) contextSet.getContext( CSClientContext.class, null );
			CSClient client = csUserCtx.getCSClient();
			CSUser user = client.getCurrentUser();
			username = user.getName();
		}
		
		SortingContext sortCtx = (SortingContext) contextSet.getContext( SortingContext.class, null );
		LocaleContext lc =  (LocaleContext) contextSet.getContext( LocaleContext.class, null );
				
		FSQueryLocked query = new FSQueryLocked( lc.getLocale() );
		// Columns come from the list view or from the paged list config, depending on listView.
		// Without either, only the default permission attributes are requested.
		Object listView = null;
        if (this.listView)
            listView = getListView();
        else
            listView = getPagedListConfig();
        if (listView !=null) {
            query.addCustomColumnNames((ListviewTag)listView, contextSet);
            query.addPermissionAttributes((ListviewTag)listView, contextSet);
        } else {
            query.addPermissionAttributes(null, null);
        }   
        query.setSortOrder( sortCtx.getSortOrder() );
        
        if( LOGGER.isDebugEnabled() ) {
            LOGGER.debug( "getting " + (isMyLocked ? "my" : "") + " locked files in " + node.getVPath() + " with expand " + expand + "; sortOrder=" + sortCtx.getSortOrder() );
        }
        			
		// Sort keys that fail the check are left off the query, so sorting falls to the caller.
		if( !CSNodeSorting.hasInvalidSortKeys( sortKeys ) ) {
			query.setSortKeys( sortKeys ); 
        }
		
		String queryStr = query.getQueryXML( username );
		CSIterator files_i = null;
		
		try {

			// A workarea is tested before the general CSDir case. Any node that is neither must be
			// a CSBranch, or the cast throws. The branch call takes no expand flag.
			if( node instanceof CSWorkarea  ) {
				files_i =  ((CSWorkarea) node).getLockedFiles( queryStr, expand, offset, pageSize );
			}
			else
			{
				if (node instanceof CSDir) {
					files_i =  ((CSDir) node).getLockedFiles( queryStr, expand, offset, pageSize );
				}
				else
				{
					files_i =  ((CSBranch) node).getLockedFiles( queryStr, offset, pageSize );
				}
			}
			if( LOGGER.isDebugEnabled() ) {
				LOGGER.debug( "after getLockedFiles: node=" + node.getVPath().toString() + ";expand=" + expand + ";offset=" + offset + ";pageSize=" + pageSize + ";total_lockedfiles_size=" + files_i.getTotalSize());
			} 
			return files_i;
		}
		catch (CSException e)
		{
	    // A failed query is logged with its query text and then thrown on to the caller.
	    LOGGER.error("CS Query exception:\nQuery: "+queryStr+"\n", e);
	    throw e;
		}
	}

	/**
	 * Get the files iterator of the node
	 * @param node <code>CSNode</code> the node
	 * @param contextSet context set
	 * @return <code>CSIterator</code> the iterator of files in the node.
	 * @throws CSException on server error
	 */
	protected CSIterator getFilesIterator( CSNode node, ContextSet contextSet ) throws CSException {
	

		CSSortKey[] sortKeys = null;


        Object listView = null;
        if (this.listView)
            listView = getListView();
        else
            listView = getPagedListConfig();
        if (listView !=null) {
            sortKeys = CSNodeSorting.generateSortKey( (ListviewTag)listView, contextSet );
        }

		
		if( CSNodeSorting.hasInvalidSortKeys( sortKeys ) ) {
			return null; //fall back to array method
		}
			
		if( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "Using CSIterator..." );
		}
		
		PaginationContext pageCtx = (PaginationContext) contextSet.getContext( PaginationContext.class );
		int offset = getOffset( pageCtx );
		int pageSize = getPageSize( pageCtx );
		
		CSIterator fileIter = getFilesIteratorInternal( node, contextSet, sortKeys, offset, pageSize );

		if( fileIter != null ) {
			// The pager is sized from the server's total, not from the length of this page.
			pageCtx.setTotalItems( (int)fileIter.getTotalSize() );
		}
		
		return fileIter;
		
	}
	
	/**
	 * 
	 * Get the files of node
	 * @param node the node
	 * @param contextSet <code>ContextSet</code> the context set
	 * @return <code>CSFile[]</code> the file list
	 * @throws CSException on server error
	 */
	protected CSFile[] getFiles( CSNode node, ContextSet contextSet ) throws CSException {

		ArrayList filesList = new ArrayList();
		CSSortKey[] sortKeys = null;

        Object listView = null;
        if (this.listView)
            listView = getListView();
        else
            listView = getPagedListConfig();
        if (listView !=null) {
            sortKeys = CSNodeSorting.generateSortKey( (ListviewTag)listView, contextSet );
        }

		int offset = 0;
		int pageSize = -1;

		// With valid sort keys the server sorts and pages, so this branch returns early and skips
		// pageAndSort.
		if(!CSNodeSorting.hasInvalidSortKeys( sortKeys )) {
			PaginationContext pageCtx = (PaginationContext) contextSet.getContext( PaginationContext.class );
			offset = getOffset( pageCtx );
			pageSize = getPageSize( pageCtx );

			CSIterator files_i = getFilesIteratorInternal( node, contextSet, sortKeys, offset, pageSize );
			pageCtx.setTotalItems( (int)files_i.getTotalSize() );
			while (files_i.hasNext()) {
				filesList.add( (CSFile)files_i.next() );
			}
			return (CSFile[]) filesList.toArray( new CSFile[0] );

		} else {
			// Otherwise the query runs with offset 0 and pageSize -1, and pageAndSort sorts and
			// cuts the page in memory.
			CSIterator files_i = getFilesIteratorInternal( node, contextSet, sortKeys, offset, pageSize );
			while (files_i.hasNext()) {
				filesList.add( (CSFile)files_i.next() );
			}


		}
		CSFile[] allFiles = (CSFile[]) filesList.toArray( new CSFile[0] );

		if( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "Got a total of " + allFiles.length + " locked files." );
		}
		return (CSFile[]) pageAndSort( allFiles, contextSet );
	}
	
	/**
	 * Return the contexts needed by this command.
	 * @return contexts array
	 */
	public CommandContextDescriptor[] getNeededContexts() {
		// getFilesIteratorInternal reads ExpandContext without a null check, so it must be
		// declared here.
		CommandContextDescriptor[] contexts = {
			new CommandContextDescriptor(ExpandContext.class)
		};

		return CommandManager.concatenate( super.getNeededContexts(), contexts);
	}
	
	/**
	 * Comparator that sorts by CSFile.getLockOwner.
	 */
	public static class LockOwnerComparator extends CSNodeSorting.CSNodeComparator {

		public static final String ID = "lock_owner";
	
		/**
		 * Compare based on lock owner.
		 */
		public int compare(CSNode node1, CSNode node2) throws CSException {
			CSFile file1 = (CSFile)node1;
			CSFile file2 = (CSFile)node2;
			// Unlocked files order before locked ones and compare equal among themselves. Owner
			// names compare ignoring case, so "abc" sorts before "ABD".
			if      (file1.isLocked() && file2.isLocked())
				return file1.getLockOwner().getName().compareToIgnoreCase(file2.getLockOwner().getName());
			else if (file1.isLocked() && !file2.isLocked())
				return 1;
			else if (!file1.isLocked() && file2.isLocked())
				return -1;
			else
				return 0;
		}
	}
	
	/**
	 * Comparator that sorts by CSFile.getLockCreationDate.
	 */
	public static class LockCreationDateComparator extends CSNodeSorting.CSNodeComparator {

		public static final String ID = "lock_creation_date";
        
		/**
		 * Compare based on lock creation date.
		 */
		public int compare(CSNode node1, CSNode node2) throws CSException {
            CSFile file1 = (CSFile)node1;
            CSFile file2 = (CSFile)node2;      
            // Unlocked files come first. Among locked files, the older lock comes first.
            if (file1.isLocked() && file2.isLocked())
                return file1.getLockCreationDate().compareTo(file2.getLockCreationDate());
            else if (file1.isLocked() && !file2.isLocked()) 
                return 1;
            else if (!file1.isLocked() && file2.isLocked()) 
                return -1;
            else
                return 0;  
		}
	}
	
	/**
	 * Registers the comparators
	 */
	static {
		// Comparators are registered under their IDs when this class loads. A sort ID can only
		// find them after that.
		CSNodeSorting.ALL_COMPARATORS.put(LockOwnerComparator.ID, new LockOwnerComparator());
		CSNodeSorting.ALL_COMPARATORS.put(LockCreationDateComparator.ID, new LockCreationDateComparator());
	}
}
