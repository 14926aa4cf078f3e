package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;

/**
 * Command used to execute file comparison and store the result (DIFF)
 * in the {@link com.melvaza.ui.teamsite.filesys.FileComparisonContext}.
 */
public class CompareFileCommand extends FileSystemCommand
{
    /**Context name for other node
     */
    public static final String
            OTHER_PREFIX = "other";
    /**
     * Operation type is derived from the {@link CurrentNodeContext}.
     */
    public Object getOperationType(ContextSet contextSet)
    {
       return getOperationType(CurrentNodeContext.class, contextSet);
    }

    /**
     * Checks whether the given node and the current node from the
     * {@link CurrentNodeContext} with {@link #OTHER_PREFIX} prefix
     * are files (or a file and an area) of the same area.
     * Returns 3 for a non file node, 2 for nodes of the same area, 1 otherwise.
     *
     * @see com.melvaza.cssdk.filesys.CSFile
     */
    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException
    {
        CSFile thisFile = null;
        if(node instanceof CSFile)
        {
           thisFile = (CSFile) node;
        } else
        {
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
        CurrentNodeContext otherCtx = (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class, OTHER_PREFIX);
        CSNode otherNode = otherCtx.getCurrentNode();
        if(thisFile == null || otherNode == null)
        {
            //Comparison context is not set
           return AuthorizationManager.IS_ALLOWED;
        }
        // Both an area and a file are accepted here, matching execute, which maps an area to the
        // file at the same relative path.
        if(otherNode instanceof CSFile || otherNode instanceof CSArea)
        {
           // Files from the same area give 2, and files from different areas give 1.
           if(thisFile.getVPath().getArea().equals(otherNode.getVPath().getArea()))
           {
              return AuthorizationManager.IS_NOT_ALLOWED;
           } else
           {
               return AuthorizationManager.IS_ALLOWED;
           }
        }
        //Other node is not a file or an area
        return AuthorizationManager.IS_ALLOWED;
    }

    /**
     * Determines if selected node (or for a file, its
     * {@link CSFile#getArea() area}) is of type
     * {@link com.melvaza.cssdk.filesys.CSWorkarea} or
     * {@link com.melvaza.cssdk.filesys.CSEdition}.
     * Returns 1 if so, 2 otherwise.
     *
     * @see com.melvaza.cssdk.filesys.CSFile
     */
    public int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException
    {
        if (node instanceof CSFile)
        {
            // A file is judged by its containing area, so a file in a workarea or edition counts
            // as allowed.
            node = ((CSFile)node).getArea();
        }
        if(isNodeOfType(node, new Class[] { CSWorkarea.class, CSEdition.class} ))
        {
           return AuthorizationManager.IS_ALLOWED;
        } else
        {
           return AuthorizationManager.IS_NOT_ALLOWED;
        }
    }

    /**
     * Implements the comparison command.
     * Method 'CSArea.compare' is used.
     *
     * @param contextSet existing contexts and ftl mapping
     * @return  <ul>
     *               <li><code>Command.SUCCESS</code> if selected file was compared with file from
     *                    context with OTHER_PREFIX key, or if the area relative paths of
     *                    both files differ and no comparison is done
     *               </li>
     *               <li><code>Command.ERROR</code> if
     *                     for any reason the comparison cannot be done. For example there is no
     *                     {@link CurrentNodeContext#getVPath()}.
     *               </li>
     *          </ul>
     */
    public CommandForward execute(ContextSet contextSet) throws Exception
    {
        // Get contexts (ErrorContext, CurrentNodeContext, CSClient)
        ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
        CSClientContext clientCtx = (CSClientContext)
                contextSet.getContext(CSClientContext.class);
        CSClient csClient = clientCtx.getCSClient();
        CSRoot root = csClient.getRoot();
        CurrentNodeContext thisCtx = (CurrentNodeContext)
                contextSet.getContext(CurrentNodeContext.class);
        if (thisCtx.getVPaths().length == 0)
        {
            //There is no current VPath
            errorCtx.addInfoMessage("view_diff.no_vpath.error.msg",
                "com.melvaza.ui.teamsite.filesys", null);
            return Command.ERROR;
        }
        // A null current node passes this check, so the area is then looked up from the first
        // VPath alone. A directory is rejected even though it matches CSFile.
        if( thisCtx.getCurrentNode() != null &&
                (!(thisCtx.getCurrentNode() instanceof CSFile)
                        || thisCtx.getCurrentNode() instanceof CSDir))
        {
            //We can not apply comparison on non file object
            errorCtx.addInfoMessage("view_diff.unsupported_on_node.error.msg",
                "com.melvaza.ui.teamsite.filesys", new Object[]{thisCtx.getVPath()});
            return Command.ERROR;
        }
        // We can work only with first node in selected list.
        CSFile thisFile = (CSFile) thisCtx.getCurrentNode();
        //First VPath for current node
        CSVPath thisVPath = thisCtx.getVPaths()[0];
        // With no current node, the area comes from the first VPath. If that VPath does not name
        // an area, the lookup result is cast to CSArea and the cast fails.
        CSArea thisArea = thisFile != null ? thisFile.getArea() : (CSArea) root.lookupByVPath(thisVPath.getArea());
        // No area exists
        if (thisArea == null)
        {
            // we can do nothing. return error message: current area not found
            errorCtx.addErrorMessage("common.file_not_found.error.msg",
                "com.melvaza.ui.teamsite.filesys",
                new Object[]{thisVPath.getArea()});
            return CommandForward.ERROR;
        }
        //
        // Now we need to determine the other file to compare with
        // the VPath and the actual file
        //
        CurrentNodeContext otherCtx = (CurrentNodeContext)
                contextSet.getContext(CurrentNodeContext.class, OTHER_PREFIX);
        CSNode otherNode = otherCtx.getCurrentNode();
        CSArea otherArea = null;
        if (otherNode instanceof CSArea)
        {
            //Here we need to use same area relative path and compare with file
            //from current area
            otherArea = ((CSArea)otherNode);
            // The other area is turned into the file at the same area relative path. The other
            // context is rewritten with that node and its VPath, so the path check before the
            // comparison sees a matching path, and later readers of the context see the file, not
            // the area.
            otherNode = otherArea.getFile(thisVPath.getAreaRelativePath());
            if (otherNode == null)
            {
                errorCtx.addErrorMessage("common.file_not_found.error.msg",
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[]{thisVPath.getAreaRelativePath()});
                return CommandForward.ERROR;
            }
            otherCtx.setCurrentNode(otherNode);
            otherCtx.setVPath(otherNode.getVPath());
        }

        // This is read after the possible rewrite above, so it holds the resolved file's VPath
        // when an area was selected.
        CSVPath otherVPath = otherCtx.getVPath();
        if( otherNode instanceof CSFile)
        {
            otherArea = ((CSFile) otherNode).getArea();
        } else if( otherNode == null && otherCtx.getVPaths().length == 1)
        {
            //Other context holds only a VPath; look up its area
            otherArea = (CSArea)root.lookupByVPath(otherVPath.getArea());
            if (otherArea == null)
            {
                // we can do nothing. return error message: other area does not exist
                errorCtx.addErrorMessage("common.file_not_found.error.msg",
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[]{otherVPath.getArea()});
                return CommandForward.ERROR;
            }
        } else
        {
            // With no other node, the fallback is the branch staging area. If this side is already
            // staging, that would compare the area with itself, so it is rejected and the same
            // name fills both message arguments.
            if (thisArea instanceof CSStaging)
            {
                errorCtx.addErrorMessage("compare_files.same_areas.error.msg",
                    "com.melvaza.ui.teamsite.filesys",
                    new Object[]{thisArea.getName(), thisArea.getName()});
                return CommandForward.ERROR;
            }
            // No other node given: compare with the staging area of the branch
            otherArea = thisArea.getBranch().getStaging();
        }
        // we need to set up area relative path for compare
        CSAreaRelativePath[] areaRelativePaths = new CSAreaRelativePath[1];
        // The comparison takes an array of paths. Only one is passed, so exactly one result is
        // expected and asserted below.
        areaRelativePaths[0] = thisVPath.getAreaRelativePath();
        // Nothing to compare if the other file has a different area relative path
        if ((otherVPath != null) &&
            !areaRelativePaths[0].equals(otherVPath.getAreaRelativePath()))
        {
            return CommandForward.SUCCESS;
        }
       
        try
        {
            // The guard avoids building the debug string when debug logging is off.
            if(FileSystemConstants.LOGGER.isDebugEnabled())
            {
               FileSystemConstants.LOGGER.debug(getClass().getName() + ".execute(): starting comparison");
            }
            // Perform the comparison using the area relative path..
            CSFileCmpResult[] cmpResults = thisArea.compare(areaRelativePaths, otherArea,
                -1, false);
            if(FileSystemConstants.LOGGER.isDebugEnabled())
            {
               FileSystemConstants.LOGGER.debug(getClass().getName() + ".execute(): finished comparison");
            }
            // Set the comparison results in the context..
            TDebug.ASSERT(cmpResults.length == 1);

            // The comparison results are stored in this context, together with both areas, for
            // later display.
            FileComparisonContext compareCtx =
                    (FileComparisonContext)contextSet.getContext(FileComparisonContext.class, true);

            compareCtx.setThisArea(thisArea);
            compareCtx.setOtherArea(otherArea);
            compareCtx.setFileCmpResults(cmpResults);
            //
            // advise the user if multiple VPaths were provided and only
            // one can be processed
            if (thisCtx.getVPaths().length > 1)
                errorCtx.addInfoMessage("view_diff.too_many_vpaths.error.msg",
                    "com.melvaza.ui.teamsite.filesys", new Object[]{thisVPath.getName()});

            return CommandForward.SUCCESS;
        } catch (CSException e)
        {
            // Only CSException is turned into an error forward. Any other exception propagates out
            // of execute.
            errorCtx.addError("compare_files.unknown.error.msg", "com.melvaza.ui.teamsite.filesys",
                new Object[]{e.getMessage()}, e);
            return CommandForward.ERROR;
        }
    }

    /** @see com.melvaza.ui.base.command.Command#getNeededContexts */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] {
            new CommandContextDescriptor(CurrentNodeContext.class),
            new CommandContextDescriptor(CurrentNodeContext.class, OTHER_PREFIX),
            new CommandContextDescriptor(CSClientContext.class),
            new CommandContextDescriptor(FileComparisonContext.class)
        };
    }
}
