/*
 * Builds the file-permissions view for the current node. `isAllowed` grants access only when the
 * resolved node (a workarea's root dir or a file) is readable. `execute` turns the current node
 * into a `CSFile` and branches on the client's OS type. For Windows, it splits the ACL's entries
 * into local and inherited lists, paginates each through its own `PaginationContext` and stores
 * the page in the matching `WindowsFilePermissionContext`; for Unix, it stores the mode in
 * `UnixFilePermissionContext`. The `LOCAL` and `INHERITED` qualifiers pair each pagination context
 * with its permission context, and `getNeededContexts` declares those pairs.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.CSWindowsACL;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.AbstractCommand;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.base.context.LocaleContext;
import com.melvaza.ui.base.util.PaginationContext;
import com.melvaza.ui.base.widget.PagedListTag;
import com.melvaza.ui.base.widget.config.UIConfig;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilePermissionsCommand extends AbstractCommand
{
	/**
	 * Logger
	 */
	private static final Log LOGGER = LogFactory.getLog(FilePermissionsCommand.class);

	/**
	 * Command forwards for different OS permissions
	 */
	public static final CommandForward SUCCESS_WINDOWS = new CommandForward("success.windows");
	/**
	 * The Windows page gets two lists while the Unix page gets one value, so each OS needs its own
	 * forward.
	 */
	public static final CommandForward SUCCESS_UNIX = new CommandForward("success.unix");
	/**
	 * Context qualifiers used both when declaring contexts and when fetching them, so each local
	 * or inherited lookup must use the same string as its declaration.
	 */
	public static final String INHERITED = "inherited";
	public final static String LOCAL = "local";

	/**
	 * Names of optional command parameters; when one is absent its ID stays null and that list
	 * keeps its pagination defaults.
	 */
	private static final String LOCAL_PAGED_LIST_CONFIG_PARAM = "local_pagedlist_config";
	private static final String INHERIT_PAGED_LIST_CONFIG_PARAM = "inherit_pagedlist_config";
	
	/**
	 * Command configuration
	 */
	private String localPagedListConfigID;
	private String inheritedPagedListConfigID;

	/**
	 * Get command parameters 
	 * @param params
	 */
	public FilePermissionsCommand(final CommandParameters params)
	{
		// Either ID may be null here; getWindowsFilePermission checks for null before looking up a
		// paged-list configuration.
		localPagedListConfigID = params.getParameter(LOCAL_PAGED_LIST_CONFIG_PARAM);
		inheritedPagedListConfigID = params.getParameter(INHERIT_PAGED_LIST_CONFIG_PARAM);
	}

	/**
	 * Entry point to access control.  This is the default implementation which expects a CSNode-derived
	 * object.  Derived classes should override getNodeForIsAllowed or pass in a CSNode-derived
	 * object as the objectForEntryPoint parameter if deriving AbstractCommand directly.
	 * @param contextSet
	 * @param objectForEntry
	 * 
	 * @return 1 if the user can access the node, 2 otherwise.
	 */
	public int isAllowed(final ContextSet contextSet, final Object objectForEntry)
	{
		// Get the node corresponding to the interceptor's dispatching object
		final CSNode node = getNodeForIsAllowed(contextSet, objectForEntry);

		try
		{
			// A null node reaches the overload and is denied there, because instanceof is false
			// for null.
			return isAllowed(contextSet, node);
		}
		catch (final CSException e)
		{
			// A server error while checking readability counts as a denial rather than
			// propagating.
			e.printStackTrace();
			return AuthorizationManager.IS_NOT_ALLOWED;
		}
	}

	/**
	 * Returns the objectForEntry parameter, if it is a CSNode object.
	 * If objectForEntry is null, returns the current node from the
	 * CurrentNodeContext in contextSet.
	 * 
	 * @param objectForEntry
	 * @return
	 */
	protected CSNode getNodeForIsAllowed(final ContextSet contextSet, final Object objectForEntry)
	{
		CSNode node = null;

		// A non-null object that is not a CSNode leaves node null and so is denied; only a null
		// object falls back to the current node.
		if (objectForEntry != null)
		{
			if (objectForEntry instanceof CSNode)
			{
				node = (CSNode)objectForEntry;
			}
		}
		else
		{
			CurrentNodeContext cnCtx = (CurrentNodeContext)contextSet.findContext(CurrentNodeContext.class);
			// If no CurrentNodeContext is found, node stays null and the caller denies access.
			if (cnCtx != null)
                node = cnCtx.getCurrentNode();
		}
		
		return node;
	}

	protected int isAllowed(ContextSet contextSet, CSNode node)
	throws CSException
	{
		// A workarea is judged by its root dir; if that dir is null, control falls through to the
		// CSFile check below.
		if (node instanceof CSWorkarea)
		{
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug( "node is of type CSWA");
			}
			CSDir rootDir = ((CSArea)node).getRootDir();
			if (rootDir != null)
			{
				return rootDir.isReadable()?AuthorizationManager.IS_ALLOWED:AuthorizationManager.IS_NOT_ALLOWED;
			}
		}
		if (node instanceof CSFile)
		{
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug( "node is of type CSFile");
			}
			return ((CSFile)node).isReadable()?AuthorizationManager.IS_ALLOWED:AuthorizationManager.IS_NOT_ALLOWED;
		}

		// Reached for null and for every node that is neither a workarea with a root dir nor a
		// CSFile.
		return AuthorizationManager.IS_NOT_ALLOWED;
	}
	/**
	 * @see com.melvaza.ui.base.command.AbstractCommand#execute(com.melvaza.ui.base.context.ContextSet)
	 */
	public CommandForward execute(final ContextSet contextSet)
	throws Exception
	{
		ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);

		CSClientContext csCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
		CurrentNodeContext cnCtx = (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class);
		
		// getNodeToList can already have added an unsupported-node error, so the not-found message
		// below may be a second one.
		CSFile f = getNodeToList(contextSet);
		if (f == null)
		{
			errorCtx.addErrorMessage("common.file_not_found.error.msg",
									 "com.melvaza.ui.teamsite.filesys",
									 new Object[] {cnCtx.getVPath().getName()});
			return CommandForward.ERROR;
		}

		// 0 = Windows, 1 = Unix
		final int osType = csCtx.getOSType();
		// Any OS type other than 0 or 1 ends in the os-not-found error.
		if (osType == 0)
		{
			return getWindowsFilePermission(f, contextSet);
		}
		else if (osType == 1)
		{
			// The Unix context is fetched only on this branch, so the Windows path never touches
			// it.
			final UnixFilePermissionContext unixPermCtx = (UnixFilePermissionContext) contextSet.getContext(UnixFilePermissionContext.class);
			return getUnixFilePermission(f, unixPermCtx, errorCtx);
		}
		else
		{
			errorCtx.addErrorMessage("common.os_not_found.error.msg",
									"com.melvaza.ui.teamsite.filesys",
									new Object[0]);
			return Command.ERROR;
		}
	}
	
	protected CommandForward getWindowsFilePermission(CSFile f, ContextSet contextSet)
	{
		CSWindowsACL permissions = null;
		CSWindowsACE permAces[] = null;
		final List<CSWindowsACE> local = new ArrayList<CSWindowsACE>();
		final List<CSWindowsACE> inherited = new ArrayList<CSWindowsACE>();
		WindowsFilePermissionContext localWinPermCtx = (WindowsFilePermissionContext)contextSet.getContext(WindowsFilePermissionContext.class, LOCAL);
		WindowsFilePermissionContext inheritedWinPermCtx = (WindowsFilePermissionContext)contextSet.getContext(WindowsFilePermissionContext.class, INHERITED);
		PaginationContext localPageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class, LOCAL);
		PaginationContext inheritedPageCtx = (PaginationContext) contextSet.getContext(PaginationContext.class, INHERITED);
		ErrorContext errCtx =  (ErrorContext)contextSet.getContext(ErrorContext.class);
		
		// The paged-list configuration must be applied before paginate runs below, so the page
		// settings take effect.
		if(localPagedListConfigID != null)
		{
			final UIConfig cfgClass = (UIConfig)ConfigManager.instance().getConfig(UIConfig.class);
			final PagedListTag cfg = (PagedListTag)cfgClass.getUIElement(PagedListTag.class, localPagedListConfigID);
			localPageCtx.useUIElement(cfg);
		}

		if(inheritedPagedListConfigID != null)
		{
			final UIConfig cfgClass = (UIConfig)ConfigManager.instance().getConfig(UIConfig.class);
			final PagedListTag cfg = (PagedListTag)cfgClass.getUIElement(PagedListTag.class, inheritedPagedListConfigID);
			inheritedPageCtx.useUIElement(cfg);		
		}

		try {
			permissions = f.getWindowsACL();

			// With no ACL or no ACE array, both page totals become zero and the permission
			// contexts keep their earlier contents, yet the Windows forward is still returned.
			if(permissions == null||permissions.getACEs()==null)
			{
					localPageCtx.setTotalItems(0);
					inheritedPageCtx.setTotalItems(0);
					errCtx.addInfoMessage("common.no_ace_found.msg", "com.melvaza.ui.teamsite.filesys", null);
			}
			else
			{
				permAces=permissions.getACEs();
				//get different ACEs from ACL separating them out in local and inherited collections
				for ( int i = 0; i < permissions.getACEs().length; i++)
				{
					// ACEs whose principal is not valid go into neither list; with 5 ACEs, 1
					// invalid and 3 inherited, the lists hold 3 inherited and 1 local.
					if ( permAces[i].getPrincipal().isValid() == true ) 
					{
						if(permAces[i].isInherited())
							inherited.add(permAces[i]);
						else
							local.add(permAces[i]);
					}
				}
				
				final CSWindowsACE localAces[] = local.toArray(new CSWindowsACE[local.size()]);
				final CSWindowsACE inheritAces[] = inherited.toArray(new CSWindowsACE[inherited.size()]);
				
			    // paginate returns the slice for the current page, so only that page is stored;
			    // both contexts receive the ACL's inheritance flag.
			    localWinPermCtx.setPermissionAces((CSWindowsACE[])localPageCtx.paginate(localAces), permissions.isInheritanceEnabled());
	
				inheritedWinPermCtx.setPermissionAces((CSWindowsACE[])inheritedPageCtx.paginate(inheritAces), permissions.isInheritanceEnabled());
			} 
		} //try
		catch (CSException cse) 
		{
			// A failed ACL read still returns SUCCESS_WINDOWS, so the page renders with this error
			// and whatever the contexts already held.
			errCtx.addErrorMessage("common.get.permission.error.msg",
					 "com.melvaza.ui.teamsite.filesys",
					 new Object[] {f.getVPath().getName()});
		} //catch
		return SUCCESS_WINDOWS;
	}
	
	protected CommandForward getUnixFilePermission(CSFile f, UnixFilePermissionContext permCtx,ErrorContext errCtx) 
	{
		// The 0 default is never stored, because a failed read returns ERROR before setPermission.
		int unixPermission = 0;
		try {
			unixPermission = f.getUnixPermissionMode();
		} catch (CSException e) {
			errCtx.addErrorMessage("common.get.permission.error.msg",
					 "com.melvaza.ui.teamsite.filesys",
					 new Object[] {f.getVPath().getName()});
			return CommandForward.ERROR;
		}
		
		// store the octal digits of the mode as a decimal number, e.g. 0755 becomes 755
		permCtx.setPermission(Integer.parseInt(Integer.toOctalString(unixPermission)));
		return SUCCESS_UNIX;
	}

	/**
	 * Resolves the current node to something with permissions: an area becomes its root dir, and a
	 * file or dir is used as is.
	 */
	protected CSFile getNodeToList(final ContextSet contextSet)
	throws CSException
	{
		final CurrentNodeContext cnCtx = (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class);
		final ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
		final CSNode n = cnCtx.getCurrentNode();
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("Current Node is " + (n == null ? "null" : n.getVPath().toString()));
		}
		// No message is added here; execute reports the not-found error for a null node.
		if (n == null)
		{
			return null;
		}
		// An area whose root dir is null falls through to the type checks and then gets the
		// unsupported-node error, unless it is also a CSFile.
		if (n instanceof CSArea)
		{
			CSDir rootDir = ((CSArea)n).getRootDir();
			if (rootDir != null)
			{
				return rootDir;
			}
		}
		if ((n instanceof CSFile) || (n instanceof CSDir))
		{
			return (CSFile)n;
		}

		// Other node kinds get this message and null, which makes execute add the not-found error
		// as well.
		errorCtx.addErrorMessage("file_permissions.unsupported_on_node.error.msg",
								 "com.melvaza.ui.teamsite.filesys",
								 new Object[] {n.getVPath().getName()});
		return null;
	}

	
	/**
	 * @see com.melvaza.ui.base.command.AbstractCommand#getNeededContexts()
	 */
	public CommandContextDescriptor[] getNeededContexts()
	{
		// Both qualified pairs are declared because the Windows branch fetches each of them by
		// qualifier.
		return new CommandContextDescriptor[] {
				new CommandContextDescriptor(CurrentNodeContext.class),
				new CommandContextDescriptor(CSClientContext.class),
				new CommandContextDescriptor(LocaleContext.class),
				new CommandContextDescriptor(PaginationContext.class, INHERITED),
				new CommandContextDescriptor(PaginationContext.class, LOCAL),
				new CommandContextDescriptor(WindowsFilePermissionContext.class, INHERITED),
				new CommandContextDescriptor(WindowsFilePermissionContext.class, LOCAL),
				new CommandContextDescriptor(UnixFilePermissionContext.class)
			};
	}
}
