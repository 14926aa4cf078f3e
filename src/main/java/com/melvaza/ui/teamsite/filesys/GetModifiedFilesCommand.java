package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSArea;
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
import com.melvaza.ui.teamsite.filesys.query.FSQueryModified;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command which returns the list of files modified in a CSDir.
 */
public class GetModifiedFilesCommand extends AbstractDirectoryListCommand {
	private static final Log LOGGER = LogFactory.getLog( GetModifiedFilesCommand.class );
    
    public static final String MY_MODIFIED_PARAM = "my.modified";
	/**
	 * Context ID of the second ExpandContext, which decides whether new directories are expanded
	 * too.
	 */
	public static final String EXPAND_NEW_DIRECTORIES_CONTEXT_ID = "new_directories";
	
	private final boolean myModified;
	

	/**
	 * Create a new instance of <code>GetModifiedFilesCommand</code>
	 * @param params command parameters
	 */
	public GetModifiedFilesCommand(CommandParameters params) {
		super(params);
		String tmpStr = params.getParameter(MY_MODIFIED_PARAM);
		// A missing parameter, or any value other than "true", gives false, so all modified files
		// are listed.
		myModified = Boolean.valueOf(tmpStr).booleanValue();
		
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("my modified = " + myModified);
		}		
	}
	
	/**
	 * If the command asks for my modified
	 * @return <code>boolean</code> true if <code> myModified</code> is true.
	 */
	protected boolean isMyModified() {
	    return myModified;
	}
	
	
	/**
	* Checks whether this command can be run on the given container.
	* Returns 1 if allowed, 2 if not.
	*/
	public int isAllowedOnContainer(ContextSet contextSet,CSNode node,ListDescriptionContext listDescCtx) throws CSException {
		
		//If these branch are virtual branches, there is no modified file in them
		if (ConfigBranchUtils.isConfigBranch(node.getVPath())) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
		
		// A directory is judged by its area, so a folder in a workarea follows the workarea's
		// rules.
		if (node instanceof CSDir) {
			node = ((CSDir)node).getArea();
		}
		if (node.isReadable() && isNodeOfType(node,new Class[] { CSWorkarea.class, CSBranch.class })) {
			return AuthorizationManager.IS_ALLOWED;
		}
		// Unreadable branches and stores pass only for lists whose description includes branch
		// kinds.
		if (listDescCtx.containsKind(CSBranch.class) && isNodeOfType(node,new Class[] { CSBranch.class, CSStore.class })) {
			return AuthorizationManager.IS_ALLOWED;
		}
		return AuthorizationManager.IS_NOT_ALLOWED;
	}

	public int isAllowedOnContainer(ContextSet contextSet,CSNode node) throws CSException {

		//If these branch are virtual branches, there is no modified file in them
		if (ConfigBranchUtils.isConfigBranch(node.getVPath())) {
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
	
		if (node instanceof CSDir) {
			node = ((CSDir)node).getArea();
		}
		return (node.isReadable() && isNodeOfType(node,new Class[] { CSBranch.class, CSStore.class, CSWorkarea.class }) ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED);
	}

	/**
	 * Sorts by name by default.
	 */
	protected String getDefaultSortID() {
		return "name";
	}

	
	/**
	 * Get the expand value
	 * @param contextSet <code>ContextSet</code> the context set
	 * @return <code>int</code> the expand integer: 1 when not expanded,
	 *         2 when new directories are expanded too, 0 otherwise
	 */
	protected int getExpand( ContextSet contextSet ) {
		
		ExpandContext expandCtx = (ExpandContext) contextSet.getContext( ExpandContext.class );
		ExpandContext newDirExpandCtx = (ExpandContext) contextSet.getContext( ExpandContext.class, EXPAND_NEW_DIRECTORIES_CONTEXT_ID );
		// The new-directories flag is only read when the main flag is on. Main on with new
		// directories on gives 2, and main off gives 1 whatever the second flag says.
		return( expandCtx.isExpand() ? ( newDirExpandCtx.isExpand() ? 2 : 0 ) : 1 );
		
	}
    
	protected CSNode getNodeToList( CSNode node ) throws CSException {
		if( node == null ) {
			return null;
		}
		
		// Same mapping as for locked files: kind 8 lists the store's first branch, and kinds 14
		// and 16 list the placeholder's branch.
		switch( node.getKind() ) {
			case 9 : {
				return node;
			}
			case 8 : {
				return ((CSStore) node).getBranches()[ 0 ];
			}
			case 14  : {
				// we'll fall through here on purpose
			}
			case 16 : {
				return ((CSPlaceHolder)node).getBranch();
			}
		}
		return super.getNodeToList( node );
	}

	/**
	 * Check if sorting and paging can be done by the server
	 * @param node the node
	 * @param sortKeys <code>CSSortKeys</code> the array of sort keys
	 * @return <code>boolean</code> true if there is exactly one node to query and the sort keys are valid.
	 * @throws CSException on server error
	 */
	private boolean serverSideSortingPaging( CSNode node, CSSortKey[] sortKeys ) throws CSException {
		CSNode[] nodesToQuery = null;
		// A branch is queried through all of its workareas. The server can sort and page only when
		// there is exactly one.
		if (node instanceof CSBranch) {
	    	nodesToQuery = ((CSBranch)node).getWorkareas();
	    } else {
	    	nodesToQuery = new CSNode[] { node };
	    }

		if( nodesToQuery.length == 1 && !CSNodeSorting.hasInvalidSortKeys( sortKeys ) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the iterator of files in the node
	 * @param dir the directory node
	 * @param contextSet context set
	 * @param sortKeys the array of sort keys
	 * @param offset the beginning of nodes
	 * @param pageSize the size of the page
	 * @return <code>CSIterator</code> the iterator of files.
	 * @throws CSException on server error
	 */
	protected CSIterator getFilesIteratorInternal( CSDir dir, ContextSet contextSet, CSSortKey[] sortKeys, int offset, int pageSize ) throws CSException {
		
		int expand = getExpand( contextSet );
		LocaleContext lc =  (LocaleContext) contextSet.getContext( LocaleContext.class, null );
		SortingContext sortCtx = (SortingContext) contextSet.getContext( SortingContext.class, null );
		
		String username = null;
		if ( isMyModified() ) {

	        CSClientContext csUserCtx = (CSClientContext) contextSet.getContext( CSClientContext.class, null );
			CSClient client = csUserCtx.getCSClient();
			CSUser user = client.getCurrentUser();
			username = user.getName();

		}


		FSQueryModified query = new FSQueryModified( lc.getLocale() );
		Object listView = null;
        if (this.listView)
            listView = getListView();
        else
            listView = getPagedListConfig();
        if (listView !=null) {
        	query.addCustomColumnNames((ListviewTag)listView, contextSet);
        	query.addPermissionAttributes((ListviewTag)listView, contextSet);
        } else {
        	query.addPermissionAttributes(null,null);
        }
       
		query.setSortOrder( sortCtx.getSortOrder() );
        
		// Last modifier and size are always requested, whatever columns the list view asks for.
		query.addBasicAttr( "lastModifier" );
		query.addBasicAttr( "size" );
		
		if( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "getting " + ( isMyModified() ? "my" : "" ) + " modified files in " + dir.getVPath() + " with expand " + expand + "; sortOrder=" + sortCtx.getSortOrder() );
		}
        if( serverSideSortingPaging( dir, sortKeys ) ) {
			query.setSortKeys( sortKeys ); 
        }
		String queryStr = query.getQueryXML( username );
		CSIterator files_i = null;
		
		try {
			files_i = dir.getModifiedFiles( queryStr, expand, offset, pageSize );
				
			if( LOGGER.isDebugEnabled() ) {
				LOGGER.debug( "after getModifiedFiles: dir=" + dir.getVPath().toString() + ";offset=" + offset + ";pageSize=" + pageSize + ";total_size=" + files_i.getTotalSize() );
			}

		
		} catch (CSAuthorizationException authEx) {
		    // do nothing
		} catch (CSException e) {
	    	LOGGER.error("CS Query exception:\nQuery: "+queryStr+"\n", e);
    		return null;
	    }
		return files_i;
	}

	/**
	 * Get the files iterator
	 * @param node the node list files
	 * @param contextSet <code>ContexSet</code> the context set
	 * @return <code>CSIterator</code> the files iterator
	 * @throws CSException on server error
	 */
	protected CSIterator getFilesIterator( CSNode node, ContextSet contextSet ) throws CSException {
		
		CSNode[] nodesToQuery = null;
		// A branch with several workareas, or invalid sort keys, sends the caller to getFiles. For
		// example, a branch with three workareas returns null below.
		if (node instanceof CSBranch) {
	    	nodesToQuery = ((CSBranch)node).getWorkareas();
	    } else {
	    	nodesToQuery = new CSNode[] { node };
	    }
		
		CSSortKey[] sortKeys = null;

		Object listView = null;
        if (this.listView)
            listView = getListView();
        else
            listView = getPagedListConfig();
        if (listView !=null) {
            sortKeys = CSNodeSorting.generateSortKey( (ListviewTag)listView, contextSet );
        }
		
		if( nodesToQuery.length != 1 || CSNodeSorting.hasInvalidSortKeys( sortKeys ) ) {
			return null; //fall back to array method
		}
			
		if( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "Using CSIterator..." );
		}
		
		CSNode dir = nodesToQuery[ 0 ];
		if( dir instanceof CSArea ) { // query from the area's root directory
			dir = ((CSArea)dir).getRootDir();
		}
		
		PaginationContext pageCtx = (PaginationContext) contextSet.getContext( PaginationContext.class );
		int offset = getOffset( pageCtx );
		int pageSize = getPageSize( pageCtx );
		
		CSIterator fileIter = getFilesIteratorInternal( (CSDir)dir, contextSet, sortKeys, offset, pageSize );

		// Null means the query failed, and the pager is left as it was.
		if( fileIter != null ) {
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
		
		CSNode[] nodesToQuery = null;
		ArrayList modFilesList = new ArrayList();
		if (node instanceof CSBranch) {
	    	nodesToQuery = ((CSBranch)node).getWorkareas();
	    } else {
	    	nodesToQuery = new CSNode[] { node };
	    }

		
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

		// With a single node and valid keys, the server sorts and pages, and pageAndSort is
		// skipped.
		if( nodesToQuery.length == 1 && !CSNodeSorting.hasInvalidSortKeys( sortKeys ) ) {

			PaginationContext pageCtx = (PaginationContext) contextSet.getContext( PaginationContext.class );
			offset = getOffset( pageCtx );
			pageSize = getPageSize( pageCtx );

			CSNode dir = nodesToQuery[ 0 ];
			if( dir instanceof CSArea ) { // query from the area's root directory
				dir = ((CSArea)dir).getRootDir();
			}
			CSIterator files_i = getFilesIteratorInternal( (CSDir)dir, contextSet, sortKeys, offset, pageSize );
			if( files_i != null ) {
				pageCtx.setTotalItems( (int)files_i.getTotalSize() );
			}
			while (files_i != null && files_i.hasNext()) {
				modFilesList.add( (CSFile)files_i.next() );
			}
			return (CSFile[]) modFilesList.toArray( new CSFile[0] );
		}


	    // Otherwise every workarea is queried in full with offset 0 and pageSize -1, and the
	    // results are merged. For example, 5 and 7 files give 12, which pageAndSort then sorts and
	    // pages.
	    for( int i = 0; i < nodesToQuery.length; i++ ) {

			CSNode dir = nodesToQuery[ i ];
			if( dir instanceof CSArea ) { // query from the area's root directory
				dir = ((CSArea)dir).getRootDir();
			}
			CSIterator files_i = getFilesIteratorInternal( (CSDir)dir, contextSet, sortKeys, offset, pageSize );
			while (files_i != null && files_i.hasNext()) {
				modFilesList.add( (CSFile)files_i.next() );
			}
		}
		CSFile[] allFiles = (CSFile[]) modFilesList.toArray( new CSFile[0] );

		if( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "Got a total of " + allFiles.length + " modified files." );
		}
		return (CSFile[]) pageAndSort( allFiles, contextSet );
	}
	
   /**
    * Return the contexts needed by this command.
    * @return contexts array
    */
	public CommandContextDescriptor[] getNeededContexts() {
		// getExpand reads both the default ExpandContext and the new-directories one, so both are
		// declared.
		CommandContextDescriptor[] contexts = {
			new CommandContextDescriptor(ExpandContext.class, EXPAND_NEW_DIRECTORIES_CONTEXT_ID),
			new CommandContextDescriptor(ExpandContext.class)
		};
        
		return CommandManager.concatenate( super.getNeededContexts(), contexts);
	}
}
