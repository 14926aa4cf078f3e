/*
 * Compares a set of files, or a whole area, in one content area against a second area and prepares
 * the results for display. The constructor turns request parameters into a comparison type bitmask
 * and two flags. execute finds this area from the first vpath or the current directory, and finds
 * the other area from its context or from the branch staging area. It then stores areas, paths and
 * the bitmask in a FileComparisonContext, and for whole-area comparisons with the auto filter it
 * pre-checks differences and narrows the filter. doCompare, called separately with that context,
 * runs the comparison, narrows the results through postProcess and filter, and returns them sorted
 * by directory then name.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.auth.AuthorizationManager;
import com.melvaza.ui.base.command.Command;
import com.melvaza.ui.base.command.CommandContextDescriptor;
import com.melvaza.ui.base.command.CommandForward;
import com.melvaza.ui.base.command.CommandParameters;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.context.ErrorContext;
import com.melvaza.ui.teamsite.auth.CSClientContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentAreaContext;
import com.melvaza.ui.teamsite.filesys.context.CurrentNodeContext;
import com.melvaza.ui.teamsite.filesys.context.VPathContext;
import com.melvaza.ui.teamsite.util.ConfigBranchUtils;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompareFilesCommand extends FileSystemCommand
{
    private static final Log LOGGER = LogFactory.getLog(CompareFilesCommand.class);

    /**
     * Request parameter names read by the constructor; a missing or non-true value for the two
     * boolean parameters yields false.
     */
    public static final String FILTER_PARAM = "cmpfilter";
    public static final String DEFAULT_TO_STAGING = "default_to_staging";
    public static final String VPATH_IS_OPTIONAL = "vpath_is_optional";
    
    public static final String DIFF_FILTER = "";
    /**
     * Filter names accepted by getFileCmpType; any other non-empty value makes it throw
     * IllegalArgumentException.
     */
    public static final String CONFLICTS_FILTER = "conflicts";
    public static final String NEWER_IN_THIS_FILTER = "newer_in_this";
    public static final String NEWER_IN_OTHER_FILTER = "newer_in_other";
    public static final String ALL_FILTER = "all";
    public static final String AUTO_FILTER = "auto";
    
    /**
     * Prefixes that select which CurrentNodeContext and CurrentAreaContext instances this command
     * reads, matching getNeededContexts.
     */
    public static final String CWD_PREFIX = "cwd";
    public static final String OTHER_PREFIX = "other";

    /**
     * Returned by execute when the other area is missing, does not resolve to an area, or equals
     * this area, so the user can choose it again.
     */
    protected static final CommandForward PROMPT_FOR_OTHER = new CommandForward("prompt_for_other");

    /**
     * Outcome codes of translateFileCmpResultTypeMask. When several kinds of difference exist, the
     * code checked last there wins, so conflicts take precedence over newer-in-this, which takes
     * precedence over newer-in-other.
     */
    private static final int NO_DIFFERENCES = 0;
    private static final int SHOW_CONFLICTS = 1;
    private static final int SHOW_NEWER_IN_THIS = 2;
    private static final int SHOW_NEWER_IN_OTHER = 3;
    
    /**
     * Orders CSFileCmpResult objects by their full area-relative path; passing any other type
     * throws ClassCastException.
     */
    public static final Comparator COMPARATOR = new Comparator()
    {
        public int compare(Object a, Object b)
        {
            CSAreaRelativePath ap = ((CSFileCmpResult)a).getAreaRelativePath();
            CSAreaRelativePath bp = ((CSFileCmpResult)b).getAreaRelativePath();
            return ap.compareTo(bp);
        }
    };

    // The file comparison type bitmask
    private final int fileCmpType;
    
    // Is the file comparison type "auto"?
    private final boolean autoFilter;
    
    /**
     * When true, a missing other area defaults to the staging area of this area's branch, and
     * container permission checks return the type-based result codes.
     */
    private final boolean defaultToStaging;
    
    /**
     * When true, execute succeeds without doing anything if there are no vpaths and no current
     * directory, instead of reporting an error.
     */
    private final boolean vpathIsOptional;

    /**
     * Parses the parameters once. getFileCmpType throws IllegalArgumentException for an unknown
     * filter, so construction fails for it. A null filter yields the same type as auto (79) but
     * leaves autoFilter false.
     */
    public CompareFilesCommand(CommandParameters params)
    {
        String filterType = params.getParameter(FILTER_PARAM);
        String defaultToStaging = params.getParameter(DEFAULT_TO_STAGING);
        String vpathIsOptional = params.getParameter(VPATH_IS_OPTIONAL);
        this.fileCmpType = getFileCmpType(filterType);
        this.autoFilter = AUTO_FILTER.equals(filterType);
        this.defaultToStaging = Boolean.valueOf(defaultToStaging).booleanValue();
        this.vpathIsOptional = Boolean.valueOf(vpathIsOptional).booleanValue();
    }

    /**
     * Declares the contexts execute reads: the vpaths to compare, the other area under the other
     * prefix, the current node under the cwd prefix, and the comparison context that receives the
     * results.
     */
    public CommandContextDescriptor[] getNeededContexts()
    {
        return new CommandContextDescriptor[] {
                new CommandContextDescriptor(VPathContext.class),
                new CommandContextDescriptor(CurrentAreaContext.class, OTHER_PREFIX),
                new CommandContextDescriptor(CurrentNodeContext.class, CWD_PREFIX),
                new CommandContextDescriptor(FileComparisonContext.class), };
    }

    /**
     * Reports the area of the first vpath as the operation type. It returns null when there is no
     * VPathContext, no usable first path, or the lookup throws CSException, which is ignored here.
     */
    @Override
    public Object getOperationType(ContextSet contextSet)
    {
        VPathContext vpathCtx  = (VPathContext)contextSet.findContext(VPathContext.class);
        if(vpathCtx==null)
        {
            System.out.println("CompareFilesCommand: getOperationType cannot find a VPathContext.");
            return null;
        }
        CSVPath[] vpaths = vpathCtx.getVPaths();
        CSArea area = null;
        try
        {
            area = getThisArea(contextSet, vpaths);
        }
        catch (CSException e)
        {}
        return area;
    }

    /**
     * Only files and areas can be compared; every other node type is never allowed, and a file or
     * area is allowed only when readable.
     */
    @Override
    public int isAllowed(ContextSet contextSet, CSNode node) throws CSException
    {
        if (!(node instanceof CSFile) && !(node instanceof CSArea))
        {
            return AuthorizationManager.IS_NEVER_ALLOWED;
        }
        return node.isReadable() ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
    }

    /**
     * Decides whether a container node offers this command. A config-branch node or an unreadable
     * node (a file is judged by its area) is not allowed. With defaultToStaging the result is 1
     * for workareas, editions, placeholders and branches and 2 for anything else; otherwise only
     * areas are allowed.
     */
    @Override
    public int isAllowedOnContainer(ContextSet contextSet, CSNode node) throws CSException
    {
        if (ConfigBranchUtils.isConfigBranch(node.getVPath()))
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        if (node instanceof CSFile)
        {
            node = ((CSFile)node).getArea();
        }
        if (!node.isReadable())
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        if (defaultToStaging)
        {
            return isNodeOfType(node, new Class[]
            { CSWorkarea.class, CSEdition.class, CSPlaceHolder.class, CSBranch.class }) ? 1
                    : 2;
        } else
        {
            return node instanceof CSArea ? AuthorizationManager.IS_ALLOWED : AuthorizationManager.IS_NOT_ALLOWED;
        }
    }
    

    /**
     * Adds one rule to the two-argument check: with defaultToStaging, a list that the description
     * context marks as a confusing compare screen is not allowed. The config-branch check runs
     * here before the two-argument check is called.
     */
    @Override
    public int isAllowedOnContainer(ContextSet contextSet, CSNode node, ListDescriptionContext listDescCtx) 
        throws CSException
    {
        if (ConfigBranchUtils.isConfigBranch(node.getVPath()))
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        else if (this.defaultToStaging && listDescCtx.listIsConfusingCompareScreen())
        {
            return AuthorizationManager.IS_NOT_ALLOWED;
        }
        else 
        {
            return this.isAllowedOnContainer(contextSet, node);
        }
    }

    /**
     * Reads the cwd-prefixed node and replaces an area by its root directory and anything that is
     * not a directory by null. It writes that result back into the context, so later readers see
     * the same directory or null.
     */
    private CSDir getCurrentDirectory(ContextSet contextSet) throws CSException
    {
        CurrentNodeContext cwdCtx = (CurrentNodeContext)contextSet.getContext(CurrentNodeContext.class, CWD_PREFIX);
        CSNode node = cwdCtx.getCurrentNode();
        if (node instanceof CSArea)
        {
            node = ((CSArea)node).getRootDir();
        }
        if (!(node instanceof CSDir))
        {
            node = null;
        }
        cwdCtx.setCurrentNode(node);
        return (CSDir)node;
    }

    /**
     * Looks up the area holding the first vpath through the client's root. It returns null when
     * the array is empty or its first element is null, which execute reports as file not found.
     */
    private CSArea getThisArea(ContextSet contextSet, CSVPath[] paths) throws CSException
    {
        CSClientContext clientCtx = (CSClientContext)contextSet.getContext(CSClientContext.class);
        CSClient csClient = clientCtx.getCSClient();
        CSRoot root = csClient.getRoot();
        return paths.length > 0 && paths[0] != null ? (CSArea)root.lookupByVPath(paths[0].getArea()) : null;
    }

    /**
     * Resolves the other area from the other-prefixed context. If none is set but a vpath was
     * given, the vpath did not resolve, so a file-not-found error is recorded and null is
     * returned. If no vpath was given and defaultToStaging is on, the staging area of this area's
     * branch is used and saved into the context; otherwise null is returned and execute prompts
     * for the other area.
     */
    private CSArea getOtherArea(ContextSet contextSet, CSArea thisArea) throws CSException
    {
        CurrentAreaContext otherAreaCtx = (CurrentAreaContext)contextSet.getContext(CurrentAreaContext.class,
                OTHER_PREFIX);
        CSArea otherArea = otherAreaCtx.getCurrentArea();
        if (otherArea == null)
        {
            if (otherAreaCtx.getVPath() != null)
            {
                ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
                errorCtx.addErrorMessage("common.file_not_found.error.msg",
                        "com.melvaza.ui.teamsite.filesys",
                        new Object[]
                        { otherAreaCtx.getVPath() });
            } else if (defaultToStaging)
            {
                otherArea = thisArea.getBranch().getStaging();
                otherAreaCtx.setCurrentArea(otherArea);
            }
        }
        return otherArea;
    }

    /**
     * Strips the area part from each vpath, giving the paths handed to the area comparison.
     */
    private CSAreaRelativePath[] getRelativePaths(CSVPath[] paths)
    {
        return CSVPath.extractAreaRelativePaths(paths);
    }

    /**
     * Always recursive here; the value is stored in the comparison context and passed to the area
     * compare in doCompare.
     */
    protected boolean isRecursive(ContextSet contextSet)
    {
        return true;
    }

    /**
     * Prepares the comparison context but does not run the full comparison; doCompare does that
     * later from the stored context. Any CSException during these steps becomes a generic error
     * carrying its message.
     */
    public CommandForward execute(ContextSet contextSet)
    {
        ErrorContext errorCtx = (ErrorContext)contextSet.getContext(ErrorContext.class);
        VPathContext vpathCtx = (VPathContext)contextSet.getContext(VPathContext.class);
        CSArea thisArea, otherArea;
        try
        {
            CSVPath[] paths = vpathCtx.getVPaths();
            CSDir cwd = getCurrentDirectory(contextSet);
            // Without explicit paths, fall back to the current directory
            if (paths.length == 0)
            {
                if (cwd == null)
                {
                    if(this.vpathIsOptional)
                    {
                        return Command.SUCCESS;
                    }
                    errorCtx.addErrorMessage("view_diff.no_vpath.error.msg", "com.melvaza.ui.teamsite.filesys", null);
                    return Command.ERROR;
                }
                paths = new CSVPath[]
                { cwd.getVPath() };
            }
            thisArea = getThisArea(contextSet, paths);
            if (thisArea == null)
            {
                errorCtx.addErrorMessage("common.file_not_found.error.msg",
                        "com.melvaza.ui.teamsite.filesys",
                        new Object[]
                        { paths[0] });
                return Command.ERROR;
            }
            // A second path must lie in the same area as the first, since every relative path is
            // compared within the one pair of areas.
            if (paths.length > 1 && !thisArea.getVPath().equals(paths[1].getArea()))
            {
                errorCtx.addErrorMessage("compare_files.different_areas.error.msg", "com.melvaza.ui.teamsite.filesys",
                        null);
                return Command.ERROR;
            }
            try
            {
                otherArea = getOtherArea(contextSet, thisArea);
                if (otherArea == null)
                {
                    return PROMPT_FOR_OTHER;
                }
            }
            catch (ClassCastException ex)
            {
                // Thrown when the path supplied doesn't represent an area
                CurrentAreaContext otherAreaCtx = (CurrentAreaContext)contextSet.getContext(CurrentAreaContext.class,
                        OTHER_PREFIX);
                errorCtx.addErrorMessage("compare_files.invalid_vpath.error.msg", "com.melvaza.ui.teamsite.filesys",
                        new Object[]
                        { otherAreaCtx.getVPath() });
                return PROMPT_FOR_OTHER;
            }
            // Comparing an area with itself is rejected and the user is asked to choose again.
            if (((Object)otherArea).equals(thisArea))
            {
                errorCtx.addErrorMessage("compare_files.same_areas.error.msg", "com.melvaza.ui.teamsite.filesys",
                        new String[]
                        { thisArea.getName(), otherArea.getName() });
                return PROMPT_FOR_OTHER;
            }
            FileComparisonContext compareCtx = (FileComparisonContext)contextSet
                    .getContext(FileComparisonContext.class);
            CSAreaRelativePath[] relPaths = getRelativePaths(paths);
            compareCtx.setRelPaths(relPaths);
            boolean recurse = isRecursive(contextSet);
            compareCtx.setRecursiveCompare(recurse);
            // If results are already stored and the filter is not auto, the earlier results are
            // kept and the areas and type set below are not updated; only the relative paths and
            // recursion flag were refreshed above.
            if (compareCtx.getFileCmpResults() != null && !autoFilter)
            {
                return CommandForward.SUCCESS;
            }
            compareCtx.setThisArea(thisArea);
            compareCtx.setOtherArea(otherArea);
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Comparing " + (relPaths == null ? "" : Arrays.asList(relPaths) + " in ") + thisArea.getVPath() + " and "
                        + otherArea.getVPath() + " (type " + fileCmpType + ")");
            }
            // The requested filter is stored before the area pre-check, so a file comparison, or
            // an area comparison with no differences, keeps the original type and auto flag.
            compareCtx.setAutoFilter(autoFilter);
            compareCtx.setFileCmpType(fileCmpType);
            // If this is an area comparison, determine whether there are:
            // (1) Conflicts
            // (2) Newer in this
            // (3) Newer in other
            if (isAreaComparison(relPaths))
            {
                // checkForDifferences is asked about every kind in the auto mask.
                // getFileCmpResultTypeMask(79) sets 0x40, then 0x15 because 79&5 is 5, then 0x2a
                // because 79&0xa is 10, giving 0x7f.
                int diffMask = thisArea.checkForDifferences(otherArea,
                        getFileCmpResultTypeMask(getFileCmpType(AUTO_FILTER)));
                int diffResults = translateFileCmpResultTypeMask(diffMask, compareCtx);
                // With auto, the highest-precedence difference found replaces the filter and turns
                // auto off; NO_DIFFERENCES matches no case, so auto stays on.
                if (autoFilter)
                {
                    switch (diffResults)
                    {
                        case SHOW_CONFLICTS:
                            compareCtx.setAutoFilter(false);
                            compareCtx.setFileCmpType(getFileCmpType(CONFLICTS_FILTER));
                            break;
                        case SHOW_NEWER_IN_THIS:
                            compareCtx.setAutoFilter(false);
                            compareCtx.setFileCmpType(getFileCmpType(NEWER_IN_THIS_FILTER));
                            break;
                        case SHOW_NEWER_IN_OTHER:
                            compareCtx.setAutoFilter(false);
                            compareCtx.setFileCmpType(getFileCmpType(NEWER_IN_OTHER_FILTER));
                            break;
                    }
                }
            }
        }
        catch (CSException e)
        {
            errorCtx.addError("compare_files.unknown.error.msg", "com.melvaza.ui.teamsite.filesys",
                    new Object[]
                    { e.getMessage() }, e);
            return CommandForward.ERROR;
        }
        return CommandForward.SUCCESS;
    }

    // Maps string filters to file comparison type values
    private static int getFileCmpType(String value) throws IllegalArgumentException
    {
        // Null, empty and auto share one type, 79. The all filter maps to -1, which
        // getFileCmpResultTypeMask passes through unchanged with every bit set.
        if (value == null || "".equals(value) || "auto".equals(value))
        {
            return 79;
        } else if (CONFLICTS_FILTER.equals(value))
        {
            return 64;
        } else if (NEWER_IN_THIS_FILTER.equals(value))
        {
            return 5;
        } else if (NEWER_IN_OTHER_FILTER.equals(value))
        {
            return 10;
        } else if (ALL_FILTER.equals(value))
        {
            return -1;
        } else
        {
            throw new IllegalArgumentException("Unrecognized filter: " + value);
        }
    }

    // Maps file comparison type values to CSFileCmpResult "kind" values.
    private static int getFileCmpResultTypeMask(int fileCmpType)
    {
        // Widens the type into result-kind bits: each group of type bits present adds its matching
        // kind bits. For example, type 5 gives 0x15 only, and type 64 gives 0x40 only.
        int result = 0;
        if (fileCmpType == -1)
        {
            result = -1;
        } else
        {
            if ((fileCmpType & 0x40) != 0)
            {
                result |= 0x40;
            }
            if ((fileCmpType & 5) != 0)
            {
                result |= 0x15;
            }
            if ((fileCmpType & 0xa) != 0)
            {
                result |= 0x2a;
            }
        }
        return result;
    }

    /**
     * Resets the three flags, then sets one for each kind group present in the mask. For a mask of
     * 0x41, the 0x15 test sets newer-in-this and then the 0x40 test sets conflicts, so the result
     * is SHOW_CONFLICTS with both flags true.
     */
    private static int translateFileCmpResultTypeMask(int fileCmpResult, FileComparisonContext compareCtx)
    {
        int result = NO_DIFFERENCES;
        compareCtx.setHasConflicts(false);
        compareCtx.setHasNewerInThis(false);
        compareCtx.setHasNewerInOther(false);
        if ((fileCmpResult & 0x2a) != 0)
        {
            result = SHOW_NEWER_IN_OTHER;
            compareCtx.setHasNewerInOther(true);
        }
        if ((fileCmpResult & 0x15) != 0)
        {
            result = SHOW_NEWER_IN_THIS;
            compareCtx.setHasNewerInThis(true);
        }
        if ((fileCmpResult & 0x40) != 0)
        {
            result = SHOW_CONFLICTS;
            compareCtx.setHasConflicts(true);
        }
        return result;
    }
    

    /**
     * Runs the comparison described by the context and returns display rows, or null after
     * recording an error or info message. The raw results are stored in the context and narrowed
     * there by postProcess. They are then paired with this and other file objects and sorted.
     */
    public static FileComparisonContext.CmpResult[] doCompare(FileComparisonContext fcCtx, ErrorContext errorCtx)
    {
        CSFileCmpResult[] fcr = null;
        try
        {
            fcr = fcCtx.getThisArea().compare(fcCtx.getRelPaths(), fcCtx.getOtherArea(), fcCtx.getFileCmpType(),
                    fcCtx.isRecursiveCompare());
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("after compare fcr.length = " + fcr.length);
            }
        }
        catch (CSException e)
        {
            errorCtx.addError("compare_files.unknown.error.msg", "com.melvaza.ui.teamsite.filesys",
                    new Object[]
                    { e.getMessage() }, e);
            return null;
        }
        // A null result from compare is returned as null without any message.
        if (fcr == null)
        {
            return null;
        }
        // postProcess reads and replaces the stored results, so they must be set first.
        fcCtx.setFileCmpResults(fcr);
        // Use null return as flag that no files are different...
        postProcess(fcCtx, errorCtx);
        fcr = fcCtx.getFileCmpResults();
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("after postProcess fcr.length = " + (fcr == null ? 0 : fcr.length));
        }
        // In the non-auto branch of postProcess a filter that matches nothing stores null, so this
        // reports that no differences remain.
        if (fcr == null)
        {
            errorCtx.addInfoMessage("compare_files.no_differences_found.info.msg", "com.melvaza.ui.teamsite.filesys", null);
            return null;
        }
        FileComparisonContext.CmpResult[] comps = new FileComparisonContext.CmpResult[fcr.length];
        try
        {
            // getThisFile and getOtherFile take the row index into the stored results; either may
            // throw MaxLimitException, which discards all rows.
            for (int i = 0; i < comps.length; i++)
            {
                comps[i] = new FileComparisonContext.CmpResult();
                comps[i].comp = fcr[i];
                comps[i].thisFile = fcCtx.getThisFile(i);
                comps[i].otherFile = fcCtx.getOtherFile(i);
            }
        }
        catch (FileComparisonContext.MaxLimitException e)
        {
            errorCtx.addError("compare_files.limit_exceeded.error.msg", "com.melvaza.ui.teamsite.filesys", null, e);
            return null;
        }
        // Sorts by parent directory first and name second, so files of one directory stay
        // together; for a/b/x and a/y the parents a/b and a decide the order, not the names.
        Arrays.sort(comps, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                FileComparisonContext.CmpResult acr = (FileComparisonContext.CmpResult)a;
                FileComparisonContext.CmpResult bcr = (FileComparisonContext.CmpResult)b;
                CSAreaRelativePath aarp = acr.comp.getAreaRelativePath();
                CSAreaRelativePath barp = bcr.comp.getAreaRelativePath();
                CSAreaRelativePath aarpp = aarp.getParentPath();
                CSAreaRelativePath barpp = barp.getParentPath();
                int cmp = aarpp.compareTo(barpp);
                if (cmp != 0)
                {
                    return cmp;
                }
                return aarp.getName().compareTo(barp.getName());
            }
        });
        return comps;
    }

    /**
     * Narrows the stored results and reports whether any remain. Without auto, results whose kind
     * has no bit set are dropped. Conflicts (bit 0x40) are also dropped unless the type asks for
     * them; for type 5, filterOut is therefore 64.
     */
    public static boolean postProcess(FileComparisonContext fcCtx, ErrorContext errorCtx)
    {
        if (!fcCtx.isAutoFilter())
        {
            int filterIn = -1;
            int filterOut = 0;
            if ((fcCtx.getFileCmpType() & 0x40) == 0)
            {
                filterOut = 64;
            }
            CSFileCmpResult[] fcr = filter(fcCtx.getFileCmpResults(), filterIn, filterOut);
            fcCtx.setFileCmpResults(fcr);
            return (fcr != null) && (fcr.length != 0);
        } else
        {
            // With auto, the three flags are first set from the full list, with newer-in-this and
            // newer-in-other counting only results that are not conflicts. Then the first
            // non-empty group, in the order conflicts, newer in this, newer in other, replaces
            // both the results and the type.
            CSFileCmpResult[] comps = fcCtx.getFileCmpResults();
            fcCtx.setHasConflicts(hasCompType(comps, 64, 0));
            fcCtx.setHasNewerInThis(hasCompType(comps, 5,
                    64));
            fcCtx.setHasNewerInOther(hasCompType(comps, 10,
                    64));
            CSFileCmpResult[] filtered = filter(comps, 64, 0);
            if (filtered != null)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Found conflicts");
                }
                fcCtx.setFileCmpResults(filtered);
                fcCtx.setFileCmpType(getFileCmpType(CONFLICTS_FILTER));
                return true;
            }
            filtered = filter(comps, 5, 64);
            if (filtered != null)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Found newerinthis");
                }
                fcCtx.setFileCmpResults(filtered);
                fcCtx.setFileCmpType(getFileCmpType(NEWER_IN_THIS_FILTER));
                return true;
            }
            filtered = filter(comps, 10, 64);
            if (filtered != null)
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Found newerinother");
                }
                fcCtx.setFileCmpResults(filtered);
                fcCtx.setFileCmpType(getFileCmpType(NEWER_IN_OTHER_FILTER));
                return true;
            }
            // Reaching here means no result matched any group. The results stay unchanged, and the
            // info message is added only when the list is empty.
            TDebug.ASSERT(comps.length == 0, comps.length + " extra items");
            if (comps.length == 0)
            {
                errorCtx.addInfoMessage("compare_files.no_differences_found.info.msg", "com.melvaza.ui.teamsite.filesys", null);
            }
            return false;
        }
    }

    /**
     * Keeps, in input order, the non-null results whose kind shares a bit with type and none with
     * notOfType; returns null rather than an empty array when none match. A first pass counts and
     * the second copies until count items are filled. The input array must not be null.
     */
    private static CSFileCmpResult[] filter(CSFileCmpResult[] in, int type, int notOfType)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Filtering " + in.length + " results for type " + type + "...");
        }
        int count = 0;
        for (int i = in.length - 1; i >= 0; i--)
        {
            if (in[i] != null && (in[i].getRelationshipKind() & type) != 0
                    && (in[i].getRelationshipKind() & notOfType) == 0)
            {
                ++count;
            }
        }
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Found " + count + " items");
        }
        if (count == 0)
        {
            return null;
        }
        CSFileCmpResult[] out = new CSFileCmpResult[count];
        int i = 0;
        int j = 0;
        // The loop stops on j rather than i; both passes use the same test, so exactly count
        // matches exist.
        for (; j < count; i++)
        {
            if (in[i] != null && (in[i].getRelationshipKind() & type) != 0
                    && (in[i].getRelationshipKind() & notOfType) == 0)
            {
                out[j++] = in[i];
            }
        }
        return out;
    }

    /**
     * Applies the same test as filter but stops at the first match; an empty array gives false.
     */
    private static boolean hasCompType(CSFileCmpResult[] in, int type, int notOfType)
    {
        for (int i = in.length - 1; i >= 0; i--)
        {
            if (in[i] != null && (in[i].getRelationshipKind() & type) != 0
                    && (in[i].getRelationshipKind() & notOfType) == 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A comparison covers the whole area when there are no relative paths, or exactly one that is
     * empty. && binds tighter than ||, so the emptiness test applies only to the single-path case.
     */
    private static boolean isAreaComparison(CSAreaRelativePath[] relPaths)
    {
        return relPaths == null || relPaths.length == 0 || relPaths.length == 1
                && relPaths[0].isEmpty();
    }
}
