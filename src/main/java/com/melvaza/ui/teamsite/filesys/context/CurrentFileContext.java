package com.melvaza.ui.teamsite.filesys.context;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;

/**
 * Provides a reference to an arbitrary file/directory for any JSp or action.
 */
public class CurrentFileContext extends CurrentNodeContext {
	
	/**
	 * Subclasses narrow the element type; the quantity is always ZERO_OR_ONE.
	 */
	protected CurrentFileContext(Class componentType) { super(AcceptableQuantity.ZERO_OR_ONE, componentType); }
	
	public CurrentFileContext() { this(CSFile.class); }
	
	public CSFile getCurrentFile() { 
		CSNode node = getCurrentNode();
		// Yields null when there is no node or when the node is not a CSFile.
		if (node instanceof CSFile) return (CSFile)node;
		return null; 
	}
	
	public void setCurrentFile(CSFile file) { setCurrentNode(file); }
	
	/**
	 * <p>Return a revision label with the file's revision and branch name. 
	 * Revision labels look like:</p>
	 * <ul>
	 * <li><strong>&lt;BranchName&gt;/&lt;RevisionNumber&gt;</strong> <em>(Kind Of A Old Style Path)</em></li>
	 * </ul>
	 */
	public static String getOldStyleRevisionString(CSFile f) throws CSException {
		// Directories produce an empty string. For example, revision 3 on branch main with local
		// changes gives "main/3+".
		StringBuffer result = new StringBuffer();
		if (!(f instanceof CSDir)) {
			result.append(f.getRevisionBranch().getVPath().getBranchName());
			result.append('/');
			result.append(f.getRevisionNumber());
			if (f.isModified())
				result.append('+');			
		}
		return result.toString();
	}	
			
	/**
	 * <p>Return a revision label according to current branch.  Revision labels
	 * look like:</p>
	 * <ul>
	 * <li><code>&lt;RevisionID&gt;</code> <em>(on current branch)</em></li>
	 * <li><code>&lt;RevisionID&gt;+</code> <em>(modified on current branch)</em></li>
	 * <li><code>&lt;RevisionID&gt; (&lt;BranchName&gt;)</code> <em>(off the current branch)</em></li>
	 * </ul>
	 */
	public static String getRevisionString(CSFile f) throws CSException {
		return getRevisionString(f, f.getArea().getBranch());
	}
	
	/**
	 * <p>Return a revision label according to given branch.  Revision labels
	 * look like:</p>
	 * <ul>
	 * <li><code>&lt;RevisionID&gt;</code> <em>(on given branch)</em></li>
	 * <li><code>&lt;RevisionID&gt;+</code> <em>(modified on given branch)</em></li>
	 * <li><code>&lt;RevisionID&gt; (&lt;BranchName&gt;)</code> <em>(off given branch, or no branch given)</em></li>
	 * </ul>
	 */
	public static String getRevisionString(CSFile revision, CSBranch currentBranch) throws CSException {
		// Directories produce an empty string.
		StringBuffer result = new StringBuffer();
		if (!(revision instanceof CSDir)) {
			result.append(revision.getRevisionNumber());
			if (revision.isModified()) 				 // if modified
				result.append('+'); 				//  indicate
			// A null branch always appends the revision's branch name. For example, a modified
			// revision 3 on branch dev, checked against main, gives "3+ (dev)".
			if (currentBranch == null || !revision.getRevisionBranch().equals(currentBranch)) {
				// if off given branch
				result.append(" (");				  // indicate what branch
				result.append(revision.getRevisionBranch().getVPath().getBranchName()); // we are on
				result.append(")");
			}
		}
		return result.toString();
	}
}
