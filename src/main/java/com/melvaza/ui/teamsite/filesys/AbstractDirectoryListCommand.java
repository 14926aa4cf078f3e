package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.ListviewTag;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.FileContext;

/**
 * AbstractDirectoryListCommand will place a list in the FileContext.
 *
 * The current implementation will check/use parameters, the list from 
 * getFiles (see below), pagination context and handle the ErrorContext.
 * If you need to have custom return behaviors, override this execute method.
 */
public abstract class AbstractDirectoryListCommand
		extends AbstractNodeListCommand
{
	/**
	 * If the list_files_as_parent_dirs parameter is set for an abstract node
	 * list command, then file nodes will be listed from their parent directory.
	 */
	public static final String LIST_FILES_AS_PARENT_DIRS_PARAM =
			"list_files_as_parent_dirs";
	
	/**
	 * Stays false unless the list_files_as_parent_dirs parameter is present; see the constructor.
	 */
	private boolean listFilesAsParentDirs = false;
	
	protected boolean listView;
	protected String paged_list;
	
	protected AbstractDirectoryListCommand(CommandParameters params)
	{
		// The superclass constructor reads pagedlist_config and use_pagination from the same
		// parameters.
		super(params);
		
		String listFilesAsParentDirs =
				params.getParameter(LIST_FILES_AS_PARENT_DIRS_PARAM);
		
		if (listFilesAsParentDirs != null)
		{
			// Boolean.valueOf gives true only for "true" in any case, so any other present value
			// turns the option off.
			this.listFilesAsParentDirs = Boolean.valueOf(listFilesAsParentDirs);
		}
		
		// set if the paged_list property we're looking for is
		//   listview_config or pagedlist_config
		listView = false;
		// If pagedlist_config is present, listview_config is ignored. If neither is present,
		// listView ends up true and paged_list is null.
		paged_list = params.getParameter("pagedlist_config");
		if(paged_list == null){
			listView = true;
			paged_list = params.getParameter("listview_config");
		}
	}
	
	@Override
	protected CSNode getNodeToList(ContextSet contextSet)
			throws CSException
	{
		CurrentNodeContext cnCtx =
				(CurrentNodeContext) contextSet.getContext(CurrentNodeContext.class);
		
		CSNode n = cnCtx.getCurrentNode();
		
		// Check to see if list files as parent dirs is true.  If it is, use
		//   the parent path of the first vpath
		
		CSVPath vps[] = cnCtx.getVPaths();
		
		// The parent is tried only when the current node cannot be resolved and the option is on.
		// Only the first vpath is replaced, and the array is written back so the context resolves
		// the node again from the parent path.
		if (n == null && vps.length > 0 && listFilesAsParentDirs)
		{
			vps[0] = vps[0].getParentPath();
			
			cnCtx.setVPaths(vps);
			
			n = cnCtx.getCurrentNode();
		}
		
		// check if this command can handle this current node
		
		n = getNodeToList(n);
		
		// A rejected node leaves the context's current node unchanged.
		if (n != null)
		{
			cnCtx.setCurrentNode(n);
		}
		
		return n;
	}
	
	@Override
	protected CSNode getNodeToList(CSNode n)
			throws CSException
	{
		// A null node stays null, so an unresolved vpath never reaches the kind switch.
		if( n == null )
		{
			return null; 
		}
		
		// If the list_files_as_parent_dirs parameter is set for an abstract node
		//   list command, then file nodes will be listed from their parent directory.
		switch( n.getKind() )
		{
			case 1:
			case 3:
			case 4:
				// For these kinds, the parent is run through this same method, so it must itself
				// pass the area or directory check below. With the option off, these kinds are
				// never listed.
				n = listFilesAsParentDirs ? getNodeToList( n.getParent() ) : null;
				break;
		
			default:
				break;
		}
		
		// Whatever the kind check leaves, only an area or a directory is returned; any other node
		// becomes null.
		if( !(n instanceof CSArea) && !(n instanceof CSDir) )
		{
			n = null;
		}
		
		return n;
	}
	
    protected PagedListTag getPagedListConfig()
    {
        final UIConfig cfgClass = (UIConfig)ConfigManager.instance().getConfig(UIConfig.class);
        // Both lookups return null when no UIConfig is registered. Callers must also expect a null
        // key when neither config parameter was given.
        if (cfgClass == null)
        {
                return null;
        }
        return (PagedListTag) cfgClass.getUIElement(PagedListTag.class, paged_list);
    }
    
    protected ListviewTag getListView()
    {
        final UIConfig cfgClass = (UIConfig)ConfigManager.instance().getConfig(UIConfig.class);
        if (cfgClass == null)
        {
                return null;
        }
        return (ListviewTag) cfgClass.getUIElement(ListviewTag.class, paged_list);
    }

	/**
	 * Get the array of files of the given node.
	 *
	 * @param n
	 * @param contextSet
	 * @return an array of files
	 * @throws CSException
	 */
	abstract protected CSFile[] getFiles( CSNode n, ContextSet contextSet )
			throws CSException;

	/**
	 * Get an iterator of files. getFilesIterator is called before getFiles()
	 * if this method returns a non-null value, then getFiles will not be 
	 * invoked. Thus, subclasses should provide only one of these methods 
	 * or have this method call get files.
	 * 
	 */
	protected CSIterator getFilesIterator( CSNode n, ContextSet contextSet )
			throws CSException
	{
		// Returning null here makes execute fall back to getFiles.
		return null;
	}
	
	public CommandForward execute(ContextSet contextSet)
	{
		ErrorContext errorCtx =
				(ErrorContext) contextSet.getContext(ErrorContext.class);
		SortingContext sortCtx =
				(SortingContext) contextSet.getContext(SortingContext.class);
		PaginationContext pageCtx =
				(PaginationContext) contextSet.getContext(PaginationContext.class);
		FileContext listCtx =
				(FileContext) contextSet.getContext(FileContext.class);

        // common code, set up the pagination and sorting contexts
	initContexts(pageCtx, sortCtx);
		
		
		// 1. Determine the node or area to list, i.e. the current node or its parent
		
		CSNode currentNode = null;
			
		try {
			// A CSException here is treated the same as a missing node and leads to the
			// invalid-vpath forward.
			currentNode = getNodeToList( contextSet );
		} catch ( CSException ignore ) {
			// handled below as a missing or invalid vpath
		}
			
		// 2. Check if the node exists and we can read it
		if (currentNode == null)
		{
			// An empty array is set so the view never shows a list left over from before.
			listCtx.setFiles(new CSFile[0]);
			return handleInvalidVPathError(contextSet);
		}
		
		
		// 3. List nodes
		
		CSFile[] files = null;
		CSIterator fileIter = null;
		
		try{
			// An unreadable node is not an error. It adds an info message, lists nothing, sets
			// zero items and still returns SUCCESS.
			if (currentNode.isReadable())
			{
				fileIter = getFilesIterator(currentNode, contextSet);
				if (fileIter == null) {
					files = getFiles( currentNode, contextSet );
				}
			} else {
				errorCtx.addInfoMessage("common.not_readable.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[]{currentNode.getVPath()});
				files = new CSFile[0];
	            pageCtx.setTotalItems(0);
			}
			
		}
        catch (CSException cse)
        {
            errorCtx.addError("list_nodes.cs.error.msg", "com.melvaza.ui.teamsite.filesys", new Object[]{currentNode.getVPath()}, cse);
            // On a listing failure, the FileContext is left untouched.
            return Command.ERROR;
        }
        
		// When the subclass supplies an iterator, it wins over any array.
		if (fileIter != null) {
			listCtx.setNodeIterator(fileIter);
		} else {
			listCtx.setFiles(files);
		}

		// DONE
		return CommandForward.SUCCESS;
	}

	public CommandContextDescriptor[] getNeededContexts()
	{
		return new CommandContextDescriptor[] {
				new CommandContextDescriptor(CurrentNodeContext.class),
				new CommandContextDescriptor(FileContext.class),
				new CommandContextDescriptor(SortingContext.class),
				new CommandContextDescriptor(PaginationContext.class)
		};
	}
	
	protected int getOffset( PaginationContext pageCtx )
	{
		int pageSize = -1;
		int offset = 0;
		// With pagination off or show-all set, the offset is 0. Otherwise it is (page - 1) * size;
		// for example, page 3 of size 20 gives 40.
		if( usePagination() && !pageCtx.isShowAll() )
		{
			pageSize = pageCtx.getPageSize();
			offset = (pageCtx.getCurrentPage() - 1) * pageSize;
		}
		
		return offset;
	}
	
	protected int getPageSize( PaginationContext pageCtx )
	{
		// -1 is returned whenever pagination is off or show-all is set.
		int pageSize = -1;
		if( usePagination() && !pageCtx.isShowAll() )
		{
			pageSize = pageCtx.getPageSize();
		}
		
		return pageSize;
	}

}
