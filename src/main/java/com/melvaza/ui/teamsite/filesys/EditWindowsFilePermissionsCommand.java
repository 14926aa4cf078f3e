/*
 * Handles a permissions request on a Windows server by reading the action from the current
 * WindowsFilePermissionContext and applying it to the file taken from the current node. execute
 * resolves the target through getNodeToList and checks the client's OS type. It then dispatches to
 * addFilePermissions, setFilePermissions, deleteFilePermissions or the inheritance switch, and
 * each permission helper turns a context into CSWindowsACE objects through getACEList and reports
 * failures into the ErrorContext. Two WindowsFilePermissionContext instances are read: the
 * unqualified one carries the action and the existing entries, and the one qualified by NEW_PERM
 * carries the entries to add and the inheritance settings. The isAllowed methods allow the command
 * only on a writable CSFile.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.util.ConfirmContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command that adds, edits or deletes the Windows permissions of a file,
 * or enables or disables its ACL inheritance.
 * 
 * Contexts:<ul>
 * <li>CurrentNodeContext
 * <li>CSClientContext
 * <li>ConfirmContext
 * <li>WindowsFilePermissionContext
 * </ul>
 * 
 */
public class EditWindowsFilePermissionsCommand extends FileSystemCommand
{
    private static final Log LOGGER =
        LogFactory.getLog(EditWindowsFilePermissionsCommand.class);

    @Override
    public Object getOperationType(final ContextSet contextSet)
    {
        // Delegates to the inherited lookup keyed on CurrentNodeContext, so the operation type
        // follows the node held in that context.
        return getOperationType(CurrentNodeContext.class, contextSet);
    }

    @Override
    public int isAllowed(final ContextSet contextSet, final Object objectForEntry)
    {
        // A null node from this lookup reaches isAllowed(ContextSet, CSNode), where it fails the
        // CSFile test and yields IS_NOT_ALLOWED.
        CSNode node = getNodeForIsAllowed(contextSet, objectForEntry);
        try
        {
            return isAllowed(contextSet, node);
        }
        catch (CSException e)
        {
            // A server error while checking writability is logged and treated as a denial rather
            // than passed on to the caller.
            LOGGER.warn("FileSystemCommand.isAllowed", e);
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
    }

    /**
     * @param objectForEntry object the entry is rendered for
     * @return the entry object if it is a node, otherwise the current node
     *        when no entry object is given, or null
     */
    @Override
    protected CSNode getNodeForIsAllowed(
            final ContextSet contextSet, final Object objectForEntry)
    {
        if (objectForEntry != null)
        {
            if (objectForEntry instanceof CSNode)
            {
                return (CSNode) objectForEntry;
            }
        }
        else
        {
            CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet.findContext(CurrentNodeContext.class);
            // When the set holds no CurrentNodeContext, findContext gives null here and the method
            // returns null instead of failing.
            if (cnCtx != null)
            {
                return cnCtx.getCurrentNode();
            }
        }
        return null;
    }

    @Override
    protected int isAllowed(final ContextSet contextSet, final CSNode node)
            throws CSException
    {
      // Only files can have their permissions edited: any other node kind, and a file whose
      // isWritable is false, gets IS_NOT_ALLOWED.
      if (node instanceof CSFile)
      {
          return ((CSFile) node).isWritable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
      }
      return AuthorizationManager.IS_NOT_ALLOWED;
    }

    @Override
    protected int isAllowedOnContainer(
            final ContextSet contextSet, final CSNode node)
    {
        // The container check always passes, so the decision rests on the per-node check above.
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Builds one CSWindowsACE per principal from the context's parallel arrays; each single-value
     * getter (getPrin, getPerm, getPrinType), when non-null, replaces its array with a one-element
     * array. The arrays are read together up to principals.length, so permissions and userOrGroup
     * need at least that many entries. Example: principals {"editors"}, permissions {"5"},
     * userOrGroup {"group"} gives one ACE for the group editors with permission 5. An empty
     * principals array gives an empty list.
     */
    protected static List getACEList(final WindowsFilePermissionContext permissionCtx,
            final CSFile file, final CSClient csClient)
            throws CSException
    {
        final ArrayList ACEList = new ArrayList();
        CSPrincipal principal = null;
        final String[] principals = (permissionCtx.getPrin() != null)?
            new String[] {permissionCtx.getPrin()}: permissionCtx.getPrincipal();
        final String[] permissions = (permissionCtx.getPerm() != null) ?
            new String[] {permissionCtx.getPerm()} : permissionCtx.getPermission();
        final String[] userOrGroup =(permissionCtx.getPrinType() != null) ?
                new String[] {permissionCtx.getPrinType()} : permissionCtx.getUserOrGroup();

        for (int j = 0; j < principals.length; j++)
        {
           if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug(new StringBuilder()
                .append("File ")
                .append(file.getVPath())
                .append(" has permission")
                .append("  ")
                .append(principals[j])
                .append(", ")
                .append(permissions[j])
                .append(", ")
                .append(userOrGroup[j])
                .toString());
            }
            // The match ignores case and only "user" selects a user lookup; any other value is
            // looked up as a group.
            if (userOrGroup[j].equalsIgnoreCase("user"))
            {
                principal = csClient.getUser(principals[j], true);
            }
            else
            {
            	 principal = csClient.getGroup(principals[j], true);
            }

            CSWindowsACE ace = null;
            // directories and files get ACEs with different apply-to flags
            if (file instanceof CSDir)
            {
                // The permission string is parsed as a decimal int; a non-numeric value throws
                // NumberFormatException, which is not a CSException and so is not caught by the
                // callers' handlers.
                ace = csClient.createWindowsACE(principal,
                    Integer.parseInt(permissions[j]),
                    3);
            }
            else
            {
                ace = csClient.createWindowsACE(principal,
                    Integer.parseInt(permissions[j]),
                    0);
            }
            ACEList.add(ace);
        }

        return ACEList;
    }

    private static boolean equalsACE(final CSWindowsACE ace1, final CSWindowsACE ace2)
    {
        // Two ACEs match when they have equal principals and the same permission value; the
        // apply-to flag passed to createWindowsACE is not compared.
        return ace1.getPrincipal().equals(ace2.getPrincipal()) && (ace1.getPermission() == ace2.getPermission());
    }
    /**
     * Sets permissions for a file, after removing the given permissions.
     * @return SUCCESS if there are no errors, ERROR if an error occurs
     */
    static CommandForward setFilePermissions(final CSFile file,
        final WindowsFilePermissionContext newPermCtx,
        final WindowsFilePermissionContext oldPermCtx,
        final CSClient csClient, final ErrorContext errorCtx)
    {
        // new permission list
        List addList;
        // remove permission list
        List removeList;
         try
        {
            // Both lists are built before the ACL is read, so a failed principal lookup aborts the
            // edit with the file's ACL unchanged.
            addList = getACEList(newPermCtx, file, csClient);
            removeList = getACEList(oldPermCtx, file, csClient);
            // Build the complete new ACL: existing ACEs minus removed ones
            // (and those with invalid principals), plus the added ones.
            CSWindowsACE[] fileACL = file.getWindowsACL().getACEs();
            // The capacity is only a size hint: with 5 existing ACEs, 2 to remove and 1 to add it
            // is 4.
            ArrayList newACLList =
                new ArrayList(fileACL.length - removeList.size() + addList.size());
            // Kept ACEs stay in their original order and the added ones are appended after them;
            // an existing ACE is dropped if it matches any removal entry.
            for (int i = 0; i < fileACL.length; i++)
            {
                boolean found = false;
                for (int j = 0; j < removeList.size(); j++)
                {
                    // The invalid-principal test sits inside the loop over removeList, so such
                    // ACEs are dropped only when at least one removal entry exists.
                    if (equalsACE(fileACL[i], (CSWindowsACE) removeList.get(j))
                            || !fileACL[i].getPrincipal().isValid())
                        found = true;
                }
                if (!found)
                    newACLList.add(fileACL[i]);
            }
            for (int j = 0; j < addList.size(); j++)
            {
                newACLList.add((CSWindowsACE) addList.get(j));
            }
            CSWindowsACE[] newACL = (CSWindowsACE[])newACLList.toArray(new CSWindowsACE[0]);
            // setWindowsACEs receives the whole rebuilt list, so an edit replaces the ACL in one
            // call instead of a separate remove and add.
            file.setWindowsACEs(newACL);
        }
        catch (CSException e)
        {
            // A CSException from the lookups, the ACL read or the write is reported under this one
            // message key, with the exception attached.
            errorCtx.addError("common.set_permission.error.msg",
                "com.melvaza.ui.teamsite.filesys", null, e);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

    /**
     * Adds permissions to a file.
     * @return SUCCESS if there are no errors, ERROR if an error occurs
     */
    protected static CommandForward addFilePermissions(
        final CSFile file, final WindowsFilePermissionContext permissionCtx,
        final CSClient csClient, final ErrorContext errorCtx)
    {
        List ACEList;
        try
        {
            // The new ACEs are appended through addWindowsACEs; existing entries are not looked at
            // or removed first.
            ACEList = getACEList(permissionCtx, file, csClient);

            // Add windows ACE(s) to file
            file.addWindowsACEs((CSWindowsACE[]) ACEList.
                toArray(new CSWindowsACE[ACEList.size()]));
        }
        catch (CSException e)
        {
            errorCtx.addError("common.add_permission.error.msg",
                "com.melvaza.ui.teamsite.filesys", null, e);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

    /**
     * Deletes permissions from a file.
     * @return SUCCESS if there are no errors, ERROR if an error occurs
     */
    protected static CommandForward deleteFilePermissions(final CSFile file,
        final WindowsFilePermissionContext permissionCtx,
        final CSClient csClient, final ErrorContext errorCtx)
    {
        List ACEList;
        try
        {
            // Deletion is built from the context passed in, which execute fills with the
            // unqualified context holding the existing entries, not the NEW_PERM one.
            ACEList = getACEList(permissionCtx, file, csClient);
            //Delete windows ACE(s) from a file.
            file.removeWindowsACEs((CSWindowsACE[]) ACEList.
                    toArray(new CSWindowsACE[ACEList.size()]));
        }
        catch (CSException e)
        {
            errorCtx.addError("common.delete_permission.error.msg",
                "com.melvaza.ui.teamsite.filesys", null, e);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

	/**
	 * Resolves the command's target: an area is swapped for its root directory, and a node that
	 * ends up neither a CSFile nor a CSDir is rejected with an error message and null. When
	 * getRootDir fails, n stays the area, so the check below rejects it and a second
	 * unsupported-node message is added.
	 */
	private CSFile getNodeToList(final ContextSet contextSet)
    {
        CurrentNodeContext cnCtx = (CurrentNodeContext) contextSet
                .getContext(CurrentNodeContext.class);

        ErrorContext errorCtx = (ErrorContext) 
            contextSet.getContext(ErrorContext.class);

        //Use the current node; an area is replaced by its root directory.
        CSNode n = cnCtx.getCurrentNode();
        // A null current node returns null without a message here; execute then adds its own
        // file-not-found message.
        if (n == null)
        {
            return null;
        }
        else if (n instanceof CSArea)
        {
            CSDir rootDir = null;
            try
            {
                rootDir = ((CSArea)n).getRootDir();
            }
            catch (CSException e)
            {
                LOGGER.warn("CSException from CSArea.getRootDir()", e);
                errorCtx.addErrorMessage(
                   "file_permissions.unsupported_on_node.error.msg",
                   "com.melvaza.ui.teamsite.filesys",  
                    new Object[]{n.getVPath().getName()});
            }
            if (rootDir != null)
            {
                n = rootDir;
            }
        }
        if (!(n instanceof CSFile)&& !(n instanceof CSDir))
        {
            errorCtx.addErrorMessage("file_permissions.unsupported_on_node.error.msg", 
            		"com.melvaza.ui.teamsite.filesys", new Object[]{n.getVPath().getName()} );
            return null;
        }
        return (CSFile)n;
    }

    /**
     * Qualifier under which the second WindowsFilePermissionContext, holding the entries to add
     * and the inheritance settings, is registered; getNeededContexts declares both instances.
     */
    public static final String NEW_PERM = "new";

    /**
     * Returned for a delete that has not been confirmed yet, so that a prompt can be shown before
     * deleteFilePermissions runs.
     */
    public static final CommandForward PROMPT_FOR_DELETE = new CommandForward("prompt_for_delete");
	
	/**
	 * {@inheritDoc}
	 */
	public CommandForward execute(ContextSet contextSet)
	{
        ErrorContext errorCtx = (ErrorContext) 
           contextSet.getContext(ErrorContext.class);
        CSClientContext csCtx = (CSClientContext)
            contextSet.getContext(CSClientContext.class);
        CurrentNodeContext cnCtx = (CurrentNodeContext)
            contextSet.getContext(CurrentNodeContext.class);
        ConfirmContext confirmCtx = (ConfirmContext)
            contextSet.getContext(ConfirmContext.class);
            /*
             * Get the base CSClient
             */
        CSClient csClient = csCtx.getCSClient();

        //Select a CSFile to set permission
        CSFile f = getNodeToList(contextSet);
        // getNodeToList may already have recorded an unsupported-node message, so a rejected node
        // can end up with two errors.
        if (f == null)
        {
        	errorCtx.addErrorMessage("common.file_not_found.error.msg",
                    "com.melvaza.ui.teamsite.filesys", 
                    new Object[]{cnCtx.getVPath().getName()});
            return CommandForward.ERROR;
        }

        // The OS check comes after the node lookup, so a missing file is reported before an
        // unsupported OS type; any type other than 0 stops here before the permission contexts are
        // read.
        if (csCtx.getOSType() != 0)
        {
            errorCtx.addErrorMessage("common.os_not_found.error.msg",
                "com.melvaza.ui.teamsite.filesys", new Object[0]);
            return CommandForward.ERROR;
        }
        
        WindowsFilePermissionContext currentPermCtx = (WindowsFilePermissionContext)
            contextSet.getContext(WindowsFilePermissionContext.class);
        WindowsFilePermissionContext newPermCtx = (WindowsFilePermissionContext)
            contextSet.getContext(WindowsFilePermissionContext.class, NEW_PERM);


        // The action comes from the unqualified context: a null action ends with SUCCESS and no
        // change, and an unrecognized one returns ERROR without adding a message.
        String action = currentPermCtx.getAction();
        if (action == null)
        {
            return CommandForward.SUCCESS;
        }
        else if (action.equalsIgnoreCase("add"))
        {
            LOGGER.debug("Action is Add.");
            return addFilePermissions(f, newPermCtx, csClient, errorCtx);
        }
        else if (action.equalsIgnoreCase("edit"))
        {
            LOGGER.debug("Action is Edit.");
            // Edit passes the NEW_PERM context as entries to add and the current context as
            // entries to remove, so changing one permission becomes removing the old ACE and
            // adding the new one.
            return setFilePermissions(f, newPermCtx,
                currentPermCtx, csClient, errorCtx);
        }
        else if (action.equalsIgnoreCase("delete"))
        {
            LOGGER.debug("Action is Delete.");
            // The first delete request returns PROMPT_FOR_DELETE; only a request with confirmation
            // set reaches deleteFilePermissions.
            if (!confirmCtx.isConfirm())
            {
                return PROMPT_FOR_DELETE;
            }
            else
            {
                return deleteFilePermissions(f, currentPermCtx, csClient, errorCtx);
            }
        }
        else if (action.equalsIgnoreCase("inheritance"))
        {
            // A failure here is recorded in errorCtx and ERROR is returned.
            try
            {
                // The inheritance flag and the copy-local setting both come from the NEW_PERM
                // context; getCopyLocal is passed through unchanged when disabling.
                if (newPermCtx.getAclInheritance())
                {
                    if(LOGGER.isDebugEnabled())
                        LOGGER.debug("Action is Inheritance.");
                    f.enableWindowsACLInheritance();
                }
                else
                {
                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Action is DisInheritance." + newPermCtx.getCopyLocal());
                    f.disableWindowsACLInheritance(newPermCtx.getCopyLocal());
                }
            }
            catch (CSException e)
            {
                errorCtx.addError("file_permissions.inherit.error.msg", 
                "com.melvaza.ui.teamsite.filesys", new Object[0], e);
                return CommandForward.ERROR;
            }
            return CommandForward.SUCCESS;
        }
        else
        {
            return CommandForward.ERROR;
        }

    }

    /**
     * @see Command#getNeededContexts
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        // Both permission contexts are required; the unqualified one and the NEW_PERM one are
        // separate instances.
        return new CommandContextDescriptor[]
        {
                new CommandContextDescriptor(CurrentNodeContext.class),
                new CommandContextDescriptor(CSClientContext.class),
                new CommandContextDescriptor(ConfirmContext.class),
                new CommandContextDescriptor(WindowsFilePermissionContext.class),
                new CommandContextDescriptor(WindowsFilePermissionContext.class,
                    NEW_PERM),
        };
    }
}
