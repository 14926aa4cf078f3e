/*
 * Sorts content nodes into incomplete forms, marked by the extended attribute iw_form_valid
 * holding exactly false, and all other files, for callers that must treat unfinished forms
 * separately. A query string built once when the class loads selects non-deleted subdirectories
 * and incomplete forms; hasIncompleteForms runs it on a directory and searches the returned
 * subdirectories in turn. populateAllFiles uses that check to decide whether a directory or
 * workarea can be kept whole or must be opened and its children sorted one by one, filling two
 * lists kept on the instance.
 */
package com.melvaza.ui.teamsite.util;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSComparisonConstraint;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSDataType;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSOperator;
import com.melvaza.cssdk.common.query.CSOrConstraint;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.ui.teamsite.filesys.context.CSNodeContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormsPubUtils

{
    public static final String IS_NON_DELETED_DIR = "isNonDeletedDir";

    public static final String NAME = "name";

    public static final String AREA_RELATIVE_PATH = "areaRelativePath";

    public static final String KIND = "kind";

    public static final String FORM_VALID_EA = "iw_form_valid";

    /**
     * Assigned once in the static block below and then only read, so every directory search uses
     * the same query text.
     */
    public static final String INVALID_FORMS_AND_SUBDIRS_QUERY;

    private CSNodeContext myNodeContext;

    /**
     * Both lists only grow: populateAllFiles appends and nothing clears them, so calling it twice
     * on the same nodes lists them twice.
     */
    private List myIncompleteForms;

    private List myOtherFiles;
    
    static
    {
        CSSelectorAttribute name = new CSSelectorAttribute( NAME,
                                                            null,
                                                            null,
                                                            -1 );
        CSSelectorAttribute areaRelPath = new CSSelectorAttribute( AREA_RELATIVE_PATH, null, null, -1 );
        CSSelectorAttribute kind = new CSSelectorAttribute( KIND,
                                                            null,
                                                            null,
                                                            -1 );

        // The query returns name, area-relative path and kind for each match.
        CSSelector selector = new CSSelector( new CSSelectorAttribute[]
        {
            name, areaRelPath, kind
        } );

        // select any non-deleted directory
        CSConstraint dirConstraint = new CSComparisonConstraint( IS_NON_DELETED_DIR,
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 CSOperator.EQUALS,
                                                                 "t" );

        // select all invalid forms
        CSConstraint eaConstraint = new CSComparisonConstraint( FORM_VALID_EA,
                                                                CSInfoType.EXTENDED,
                                                                CSDataType.STRING,
                                                                null,
                                                                null,
                                                                CSOperator.EQUALS,
                                                                "false" );

        // combine the two constraints
        CSConstraint constraint = new CSOrConstraint( new CSConstraint[]
        {
            dirConstraint, eaConstraint
        } );

        // The OR of the two constraints makes one query return both non-deleted directories and
        // files whose iw_form_valid is the string false, so subdirectories can be searched in
        // turn.
        CSQuery query = new CSQuery( selector,
                                     constraint,
                                     null );

        INVALID_FORMS_AND_SUBDIRS_QUERY = query.toString();
        
    }

    private static final Log LOGGER = LogFactory.getLog( FormsPubUtils.class );

    public FormsPubUtils(CSNodeContext myNodeContext)
    {
        this.myNodeContext = myNodeContext;
        myIncompleteForms = new ArrayList();
        myOtherFiles = new ArrayList();
    }

    public FormsPubUtils()
    {
        myIncompleteForms = new ArrayList();
        myOtherFiles = new ArrayList();
    }

    /**
     * An empty list is reported as null, so callers must test for null rather than for an empty
     * list.
     */
    public List getOtherFiles()
    {
        if (!myOtherFiles.isEmpty())
        {
            return myOtherFiles;
        }
        return null;
    }

    /**
     * Any node that is not a CSSimpleFile counts as valid. The check is case-sensitive: only the
     * exact value false marks an invalid form, so FALSE or a missing attribute leaves the node
     * valid.
     */
    public static boolean isValidForm(CSNode node)
    {
        try
        {
            if ( !( node instanceof CSSimpleFile ) )
            {
                return true;
            }

            CSSimpleFile mySimpleFile = (CSSimpleFile)node;
            CSExtendedAttribute ea = mySimpleFile.getExtendedAttribute( FormsPubUtils.FORM_VALID_EA );
            if ( ( ea == null )
                 || ( ea.getValue() == null )
                 || ( !ea.getValue().equals( "false" ) ) )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Caught A CS exception", e);
        }

        // Reached only when reading the attribute throws; the error is logged and the node is
        // treated as valid.
        return true;
    }
    
    /** 
     * Checks if the file is an incomplete form (iw_form_valid = 'false').
     * Only CSSimpleFile can have this property.
     * 
     * @param node node to check.
     * @return true if CSNode is incomplete form
     */
    public static boolean isIncompleteForm(CSNode node)
    {
        boolean isIncompleteForm = false;
        
        if (node instanceof CSSimpleFile)
        {
            try
            {
                CSExtendedAttribute ea = 
                    ((CSSimpleFile)node).getExtendedAttribute(FormsPubUtils.FORM_VALID_EA);
                
                // The constant is compared first, so a null attribute value is simply not false.
                if (ea != null && "false".equals(ea.getValue()))
                {
                    isIncompleteForm = true;
                }
            }
            catch (Exception e)
            {
                LOGGER.error("Exception in isIncompleteForm(), returning false:", e);
                // On error this answers false, matching isValidForm's true, so a failing node is
                // treated as complete by both checks.
                isIncompleteForm = false;
            }           
        }
        
        return isIncompleteForm;
    }

    /**
     * Each node goes to exactly one list, except directories and workareas that contain incomplete
     * forms, which are replaced by their sorted children. For example, a directory holding one
     * invalid form and one ordinary file contributes the form to the incomplete list and the file
     * to the other list, not the directory itself.
     */
    public void populateAllFiles(CSNode[] myNodes) throws CSException
    {
        for (int i = 0; i < myNodes.length; i++)
        {
            CSNode node = myNodes[i];
            // Kind 2 and kind 10 nodes are cast to CSDir and CSWorkarea below, so nodes of those
            // kinds must be of those types; any kind not listed is kept whole.
            switch (node.getKind())
            {
                // Treat as regular file
                case 0:
                    myOtherFiles.add(node);
                    break;
                // Incomplete form so add to myIncompleteForms
                case 1:
                    // Only kind 1 nodes are checked for validity; a kind 0 node is kept whole
                    // without looking at its attribute.
                    if (!FormsPubUtils.isValidForm(node))
                    {

                        myIncompleteForms.add(node);
                    }
                    else
                    // Treat Simple File as regular file
                    {
                        myOtherFiles.add(node);
                    }
                    break;
                // Case for a directory made up of all valid files so add to
                // array
                case 2:
                    // Recursively call populateAllFiles() for each
                    // sub-directory
                    if (!hasIncompleteForms(node))
                    {
                        myOtherFiles.add(node);
                    }
                    else
                    {
                        // Opened only because hasIncompleteForms answered true; a directory where
                        // that check failed with a CSException is opened as well, since that check
                        // answers true on error.
                        CSDir myDir = (CSDir)node;
                        CSNode[] childNodes = myDir.getChildren();
                        populateAllFiles(childNodes);
                    }
                    break;

                case 10:
                    // Recursively call populateAllFiles() for each workarea
                    if (!hasIncompleteForms(node))
                    {
                        myOtherFiles.add(node);
                    }
                    else
                    {
                        CSWorkarea myWorkArea = (CSWorkarea)node;
                        CSNode[] childNodes2 = myWorkArea.getChildren();
                        populateAllFiles(childNodes2);
                    }
                    break;
                default:
                    myOtherFiles.add(node);
                    break;
            }
        }
    }

    /**
     * Returns the list of myIncompleteForms
     * 
     * @return myIncompleteForms
     */
    public List getMyIncompleteForms()
    {
        return myIncompleteForms;
    }

    /**
     * Answers true as soon as one incomplete form is found at any depth, and false only after
     * every returned subdirectory has been searched without finding one.
     */
    public static boolean hasIncompleteForms(CSNode node)
    {
        try
        {
            // Get the directory to search; a workarea uses its root dir.
            CSDir dir = null;
            // The node must be a CSDir or a CSWorkarea, so that dir is set before getFiles is
            // called on it.
            if (node instanceof CSDir)
            {
                dir = (CSDir)node;
            }

            if (node instanceof CSWorkarea)
            {
                dir = ((CSWorkarea)node).getRootDir();
            }

            // get iterator of incomplete files and sub-dirs
            CSIterator iter = dir.getFiles(INVALID_FORMS_AND_SUBDIRS_QUERY,
                                           0, // start
                                           -1); // page size

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("hasIncompleteForms: " +
                             "dir=" + dir.getVPath() + ";\n"
                             + " query=" + INVALID_FORMS_AND_SUBDIRS_QUERY + ";\n"
                             + " numResults=" + iter.getTotalSize());
            }

            // iterate
            while (iter.hasNext())
            {
                // Results are either directories, which are searched by recursion, or files
                // matching the incomplete-form constraint, so any non-directory result ends the
                // search with true.
                CSFile file = (CSFile)iter.next();
                if (file instanceof CSDir)
                {
                    // recurse
                    if (hasIncompleteForms(file))
                    {
                        return true;
                    }
                }
                else
                {
                    // Found an incomplete form that is not CSDir, so true
                    return true;
                }
            }
        }

        catch (CSException ex)
        {
            // An error answers true, so callers open the directory and check its children one at a
            // time rather than keep it whole.
            LOGGER.error("Caught A CS exception", ex);
            return true;
        }
        return false;

    }

    /**
     * True only for a non-empty directory whose every file is an incomplete form and whose every
     * subdirectory is itself all incomplete. For example, a directory with two files marked false
     * gives true, but adding an empty subdirectory gives false, since empty directories answer
     * false.
     */
    public static boolean isAllIncomplete(CSNode node)
    {
        try
        {
            if (node instanceof CSDir)
            {
                CSDir dir = (CSDir)node;

                // get all files and sub-dirs
                CSNode[] children = dir.getChildren();

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("isAllIncomplete: " + "dir=" + dir.getVPath() + ";\n"
                                + " numResults=" + children.length);
                }

                if (children.length == 0)
                {
                    return false;
                }
                for (int i = 0; i < children.length; i++)
                {
                    CSNode child = children[i];

                    // Non-directory children are checked with isValidForm, so a file that is not a
                    // CSSimpleFile counts as valid and makes the answer false.
                    if (child instanceof CSDir)
                    {
                        if (!isAllIncomplete(child))
                        {
                            return false;
                        }
                    }
                    else if (isValidForm(child))
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        catch (CSException e)
        {
            LOGGER.error("Caught A CS exception", e);
        }

        // Reached for any node that is not a CSDir and after a CSException; both cases answer
        // false.
        return false;

    }

}
