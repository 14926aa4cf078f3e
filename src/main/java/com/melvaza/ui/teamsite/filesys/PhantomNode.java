/*
 * Supplies one node object that answers every area, edition, staging, branch, store, file, hole,
 * directory and placeholder interface of the content SDK without contacting a server. Read calls
 * return fixed values: empty arrays, zero counts, epoch dates, empty or "unknown" text, false
 * flags, null in a few places, or this same object wherever another node, area, branch, edition,
 * store or placeholder is asked for. Most mutators do nothing, while paged queries, file creation,
 * submit, update and association calls throw CSException with code 1 and "phantom_node". The only
 * state is the path and kind fixed at construction, which feed getName, getVPath, getUAI,
 * getLockAreaVPath, getKind and getPreviousKind. Two nested types supply owner and group
 * principals that behave the same way.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSInvalidGroupException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSPermissionEntry;
import com.melvaza.cssdk.access.CSPermissionInfo;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.access.CSUserDatabase;
import com.melvaza.cssdk.access.CSWindowsACE;
import com.melvaza.cssdk.access.CSWindowsACL;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIllegalOpException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSNameValuePair;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.common.CSServerBusyException;
import com.melvaza.cssdk.common.CSUnsupportedOpException;
import com.melvaza.cssdk.common.xml.ElementableUtils;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSConflictException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSEdition;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileAlreadyLockedException;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSFileNotLockedException;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSInvalidBaseEditionException;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSOverwriteFailedException;
import com.melvaza.cssdk.filesys.CSPathCommentPair;
import com.melvaza.cssdk.filesys.CSPathStatus;
import com.melvaza.cssdk.filesys.CSPlaceHolder;
import com.melvaza.cssdk.filesys.CSReadOnlyFileSystemException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSStore;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSSubmitResult;
import com.melvaza.cssdk.filesys.CSTrivialPublishException;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSUpdateResult;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.io.BufferedInputStream;
import java.util.Date;
import java.util.Map;

import org.dom4j.Element;

/**
 * Stand-in for a file system node that does not exist. Every kind of
 * area and node interface is implemented with harmless defaults, empty
 * results or a reference to this object, so callers can work with the
 * node without getting exceptions; a few operations throw a CSException.
 */
public class PhantomNode implements 
		CSWorkarea, CSEdition, CSStaging, CSBranch, CSStore, CSFile, CSHole, CSDir, CSPlaceHolder{


	/**
	 * User principal handed out wherever an owner, creator, last modifier, lock owner or lock
	 * creator is requested. Name-like readers give "unknown", list readers give empty arrays or
	 * null iterators, and kind readers give -1. Setters of user fields, delete, getUserDatabase
	 * and isNonOSUser throw CSException(1, "phantom_user"). It holds no fields, so each call that
	 * hands one out makes a fresh instance that no other object shares.
	 */
	private static class PhantomUser implements CSUser {

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSPrincipal#getProperties(java.lang.String[])
		 */
		public CSNameValuePair[] getProperties(String[] names) throws CSException {
			// Returns an empty array whatever names are asked for, so a caller's loop over the
			// result runs zero times instead of failing on null.
			return new CSNameValuePair[0];
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSPrincipal#setProperties(com.melvaza.cssdk.common.CSNameValuePair[])
		 */
		public void setProperties(CSNameValuePair[] nvPair) throws CSException {
			// Writing properties fails with CSException built from code 1 and "phantom_user";
			// callers that expect writes to succeed must catch CSException here.
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSPrincipal#removeProperties(java.lang.String[])
		 */
		public void removeProperties(String[] names) throws CSException {
			// Removal fails in the same way as setProperties, so property edits on this user
			// cannot be made to stick.
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSPrincipal#getName()
		 */
		public String getName() {
			// Returns the literal "unknown", the same text given for the short, full, normalized
			// and display names, description, email and preferred UI, so any two such users
			// compare equal by name.
			return "unknown";
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSPrincipal#getShortName()
		 */
		public String getShortName() throws CSException {
			return "unknown";
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSPrincipal#delete()
		 */
		public void delete() throws CSException {
			// Deleting fails with the "phantom_user" exception; in contrast, the group's delete
			// below is a silent no-op.
			throw new CSException(1, "phantom_user");
		}
		
		/**
		 * Returns -1, the same value getKind gives for this user.
		 */
		public int getEditableAttributesOfUser() {
			return -1;
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSPrincipal#getParentGroups(boolean)
		 */
		public CSIterator getParentGroups(boolean recurse) throws CSException {
			// Returns null rather than an empty CSIterator, so callers must test for null before
			// iterating; both getAdministrableGroups overloads behave the same.
			return null;
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getFullName()
		 */
		public String getFullName() throws CSException {
			return "unknown";
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#setFullName(java.lang.String)
		 */
		public void setFullName(String fullName) throws CSException {
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getNormalizedName()
		 */
		public String getNormalizedName() throws CSException {
			return "unknown";
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getAdministrableGroups()
		 */
		public CSIterator getAdministrableGroups() throws CSException {
			return null;
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getAdministrableGroups(java.lang.String, int, int)
		 */
		public CSIterator getAdministrableGroups(String query, int offset,
				int maxElements) throws CSException {
			// Query, offset and limit are ignored; the result is null for any combination.
			return null;
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getRoles(com.melvaza.cssdk.filesys.CSNode)
		 */
		public CSRole[] getRoles(CSNode node) throws CSException {
			// No roles for any node argument, null included, so role checks based on this list
			// find nothing.
			return new CSRole[0];
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getAdministrableBranches()
		 */
		public CSBranch[] getAdministrableBranches() throws CSException {
			// Empty array, consistent with getRoles: this user administers no branches.
			return new CSBranch[0];
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getKind()
		 */
		public int getKind() throws CSException {
			// Kind -1 matches getEditableAttributesOfUser; the number is fixed and does not depend
			// on any argument or state.
			return -1;
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getEmailAddress()
		 */
		public String getEmailAddress() throws CSException {
			// Same "unknown" text as the name getters; setEmailAddress below throws, so this value
			// cannot be changed.
			return "unknown";
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#setEmailAddress(java.lang.String)
		 */
		public void setEmailAddress(String emailAddress) throws CSException {
			// Throws like every other user-field setter, so a caller cannot attach an address to
			// this user.
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getPreferredUI()
		 */
		public String getPreferredUI() throws CSException {
			return "unknown";
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#setPreferredUI(java.lang.String)
		 */
		public void setPreferredUI(String preferredUI) throws CSException {
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getDisplayName()
		 */
		public String getDisplayName() throws CSException {
			// Display name "unknown" is what a UI listing this user would show, since the full
			// name is also "unknown".
			return "unknown";
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getDescription()
		 */
		public String getDescription() throws CSException {
			return "unknown";
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#setDescription(java.lang.String)
		 */
		public void setDescription(String description) throws CSException {
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#isMaster()
		 */
		public boolean isMaster() throws CSException {
			// Reports not master; setMaster below throws, so this answer cannot change during the
			// object's life.
			return false;
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#setMaster(boolean)
		 */
		public void setMaster(boolean isMaster) throws CSException {
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#isValid()
		 */
		public boolean isValid() {
			// Reports valid, unlike the enclosing node's isValid, which reports false.
			return true;
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#getUserDatabase()
		 */
		public CSUserDatabase getUserDatabase() throws CSException {
			// Throws instead of returning null, so code that reaches the user database through
			// this user fails at this call.
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.access.CSUser#isNonOSUser()
		 */
		public boolean isNonOSUser() throws CSException {
			// Even this read-only question throws, so callers cannot branch on OS-user status for
			// this user without catching CSException.
			throw new CSException(1, "phantom_user");
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.common.CSObject#invalidateCache()
		 */
		public void invalidateCache() {
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.common.CSObject#setCacheTimeoutMillis(long)
		 */
		public void setCacheTimeoutMillis(long millis) {
		}

		/* (non-Javadoc)
		 * @see com.melvaza.cssdk.common.CSObject#getCacheTimeoutMillis()
		 */
		public long getCacheTimeoutMillis() {
			// Zero timeout; setCacheTimeoutMillis ignores its argument, so this stays 0 after any
			// call.
			return 0;
		}


		public Element toElement(){
			// Uses the fixed element name "PhantomUser" and passes null options down to the
			// three-argument form.
			return toElement("PhantomUser", null);
		}

		public Element toElement(String elementName){
			// Keeps the caller's element name and supplies null options, ending in the same
			// three-argument method.
			return toElement(elementName, null);
		}

		public Element toElement(String elementName, Map options){
			// The options map is ignored; the element is built only from elementName and this
			// object by ElementableUtils.newElement.
			return ElementableUtils.newElement(elementName, this);
		}

	}

	/**
	 * Group principal returned by getGroup. Unlike the user, its membership and administrator
	 * mutators and delete silently do nothing, while listing users, groups, parent groups and
	 * administrators throws CSException(1, "phantom_group"). Text getters other than getName
	 * return null rather than "unknown".
	 */
	private static class PhantomGroup implements CSGroup {

		public String getName() {
			// "unknown" matches the user's name; the other text getters in this class return null
			// instead.
			return "unknown";
		}

		public CSIterator getUsers(boolean recurse)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
			// Throws instead of returning an empty iterator, so any walk over this group's members
			// fails at the start.
			throw new CSException(1, "phantom_group");
		}

		public CSIterator getGroups(boolean recurse)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
			// Sub-group listing fails the same way, whatever the recurse flag.
			throw new CSException(1, "phantom_group");
		}

		public CSIterator getParentGroups(boolean recurse)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
			throw new CSException(1, "phantom_group");
		}

		public int getMemberCount(boolean recursive, boolean countgroups)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
			// Zero members whatever the recursion or group-counting flags, which agrees with the
			// add and remove methods below storing nothing.
			return 0;
		}

		public int getKind() throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
			// -1, the same kind value the user principal reports.
			return -1;
		}

		/**
		 * Nothing is stored or removed, so getAdministrators still throws after any add or remove.
		 */
		public void removeAdministrators(CSUser[] admins)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
		}

		public void addAdministrators(CSUser[] admins)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
		}

		public CSIterator getAdministrators()
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
			throw new CSException(1, "phantom_group");
		}

		/**
		 * The text is discarded; getDescription keeps returning null.
		 */
		public void setDescription(String description)
				throws CSExpiredSessionException, CSRemoteException, CSException {
		}

		public String getDescription() throws CSExpiredSessionException,
				CSRemoteException, CSException {
			// Returns null, not "unknown"; code that formats the description, full name or display
			// name must handle null.
			return null;
		}

		public void setFullName(String fullName)
				throws CSExpiredSessionException, CSRemoteException, CSException {
		}

		public String getFullName() throws CSExpiredSessionException,
				CSRemoteException, CSException {
			return null;
		}

		public String getDisplayName() throws CSExpiredSessionException,
				CSRemoteException, CSException {
			return null;
		}

		/**
		 * Delete does nothing and throws nothing, whereas the user's delete throws.
		 */
		public void delete() throws CSAuthorizationException,
				CSRemoteException, CSExpiredSessionException, CSException {
		}

		public void removeMembers(CSPrincipal[] member)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
		}

		/**
		 * Members are discarded, so getMemberCount keeps returning 0 after any number of
		 * additions.
		 */
		public void addMembers(CSPrincipal[] member)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
		}

		public void removeGroups(CSGroup[] groups)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
		}

		public void addGroups(CSGroup[] groups) throws CSAuthorizationException,
				CSRemoteException, CSExpiredSessionException, CSException {
		}

		/**
		 * Users are not recorded; getUsers still throws afterwards.
		 */
		public void addUsers(CSUser[] users) throws CSAuthorizationException,
				CSRemoteException, CSExpiredSessionException, CSException {
		}

		public void removeUsers(CSUser[] users)
				throws CSAuthorizationException, CSRemoteException,
				CSExpiredSessionException, CSException {
		}

		public boolean isValid() {
			// Reports valid, like the user and unlike the enclosing node.
			return true;
		}

		public void invalidateCache() {
		}

		public void setCacheTimeoutMillis(long millis) {
		}

		public long getCacheTimeoutMillis() {
			// Zero timeout; the setter above ignores its argument.
			return 0;
		}

		public Element toElement() {
			// Default element name "PhantomGroup", with null options passed down.
			return toElement("PhantomGroup", null);
		}
		public Element toElement(String elementName) {
			return toElement(elementName, null);
		}
		public Element toElement(String elementName, Map options) {
			// Options are ignored; the element comes from elementName and this object alone.
			return ElementableUtils.newElement(elementName, this);
		}
	}


	/**
	 * Path given at construction and never checked for null; when it is null, getName,
	 * getLockAreaVPath and getUAI throw NullPointerException while getVPath returns null.
	 */
	private final CSVPath vpath;
	/**
	 * Value reported by getKind and getPreviousKind; it never changes after construction.
	 */
	private final int kind;

	/**
	 * Fixes kind at 3; use the two-argument constructor to report another kind.
	 */
	public PhantomNode(CSVPath vpath){
		this.vpath = vpath;
		this.kind = 3;
	}

	/**
	 * Kind is stored without checking, so any int the caller passes comes back unchanged from
	 * getKind.
	 */
	public PhantomNode(CSVPath vpath, int kind){
		this.vpath = vpath;
		this.kind = kind;
	}


	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSNode#getKind()
	 */
	public int getKind() throws CSObjectNotFoundException, CSException {
		// Returns the stored kind and throws none of the declared exceptions.
		return kind;
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSNode#getChildren()
	 */
	public CSNode[] getChildren() throws CSObjectNotFoundException,
	CSExpiredSessionException, CSException {
		// Empty children, so a recursive directory walk stops at this node.
		return new CSNode[0];
	}

	/**
	 * Returns this node itself, so climbing parents reaches the same object at once; a walk upward
	 * must stop on identity, because it never receives null.
	 */
	public CSNode getParent() throws CSObjectNotFoundException, CSExpiredSessionException, CSException {
		return this;
	}

	public CSVPath getVPath() {
		// Returns the constructor's path as given, null if the node was built with null.
		return vpath;
	}

	public CSUser getOwner() throws CSObjectNotFoundException, CSExpiredSessionException, CSException {
		// A new PhantomUser per call, so two calls return distinct objects with identical answers.
		return new PhantomUser();
	}

	public CSGroup getGroup() throws CSObjectNotFoundException, CSExpiredSessionException, CSException {
		// Likewise a new PhantomGroup per call.
		return new PhantomGroup();
	}


	/**
	 * The owner is not stored; getOwner still hands back a fresh PhantomUser afterwards.
	 */
	public void setOwner(CSUser owner) throws CSInvalidUserException,
			CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSRemoteException,
			CSExpiredSessionException, CSException {}

	public void setGroup(CSGroup group) throws CSInvalidGroupException,
			CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSRemoteException,
			CSUnsupportedOpException, CSExpiredSessionException, CSException {
	}

	/**
	 * This and isWritable both report false, so permission checks based on them refuse both
	 * reading and writing.
	 */
	public boolean isReadable() throws CSAuthorizationException,
	CSObjectNotFoundException, CSExpiredSessionException,
	CSRemoteException, CSException {
		return false;
	}

	public CSBranch[] getBranches() throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// No branches listed, consistent with getSubBranches and getBranchCount.
		return new CSBranch[0];
	}

	public boolean isWritable() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return false;
	}

	/**
	 * Answers itself as its own branch; the same self-reference is given for area, store, staging,
	 * editions, placeholders and root directory.
	 */
	public CSBranch getBranch() {
		return this;
	}


	public String getName() {
		// Taken from the stored path rather than a fixed string, so this is the one name that
		// differs between instances.
		return vpath.getName();
	}


	/**
	 * Rename is ignored; getName still reads the path given at construction.
	 */
	public void rename(String newName) throws CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSRemoteException, CSObjectAlreadyExistsException,
			CSExpiredSessionException, CSInvalidNameException, CSException {
	}


	public CSFile[] getModifiedFiles(boolean onlyByCurrentUser,
			int expandNewFolders) throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// The array form returns empty, while the paged query form below throws.
		return new CSFile[0];
	}

	public CSIterator getModifiedFiles(String query, int expandNewFolders,
			int offset, int maxElts) throws CSException {
		// Paged query variant throws CSException(1, "phantom_node"), so callers using paged
		// listings must catch it instead of expecting an empty iterator.
		throw new CSException(1, "phantom_node");
	}

	public CSSubmitRecord[] getSubmitLog() throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// No submissions are recorded, so the log is empty; the overload taking a stop edition
		// agrees.
		return new CSSubmitRecord[0];
	}

	public CSFile[] getLockedFiles(boolean ownedByUser, boolean recursively)
			throws CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// Same split as getModifiedFiles: empty array here, exception from the query overload.
		return new CSFile[0];
	}

	public CSIterator getLockedFiles(String query, boolean expandNewFolders,
			int offset, int maxElts) throws CSException {
		throw new CSException(1, "phantom_node");
	}

	public CSPathStatus[] lockFiles(CSPathCommentPair[] filePathComments)
			throws CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// Empty status array even for a non-empty request, so a caller pairing statuses with the
		// paths it passed by index finds zero entries.
		return new CSPathStatus[0];
	}

	public CSPathStatus[] unlockFiles(CSAreaRelativePath[] filePaths)
			throws CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// Unlocking likewise yields no statuses for any input.
		return new CSPathStatus[0];
	}

	public CSSubmitResult submitDirect(String comment, String infoComment,
			CSPathCommentPair[] filePathComments, int overwriteFlag)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSRemoteException, CSIllegalOpException, CSConflictException,
			CSServerBusyException, CSExpiredSessionException, CSException {
		// Submitting throws; no CSSubmitResult is ever produced by this class.
		throw new CSException(1, "phantom_node");
	}

	public CSUpdateResult update(CSAreaRelativePath[] filePaths,
			CSArea sourceArea, int overwriteFlag)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSRemoteException, CSReadOnlyFileSystemException,
			CSInvalidVPathException, CSConflictException,
			CSExpiredSessionException, CSException {
		// Updating from another area throws as well, whatever paths or overwrite flag are given.
		throw new CSException(1, "phantom_node");
	}

	public CSUpdateRecord[] getUpdateLog() throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		return new CSUpdateRecord[0];
	}

	public CSPathStatus[] deleteFiles(CSAreaRelativePath[] filePaths)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// Nothing is deleted and no statuses come back, mirroring lockFiles.
		return new CSPathStatus[0];
	}

	public CSSimpleFile createSimpleFile(CSAreaRelativePath areaRelPath)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSRemoteException,
			CSObjectAlreadyExistsException, CSInvalidVPathException,
			CSExpiredSessionException, CSInvalidNameException, CSException {
		// Creating a file by area-relative path throws, and createDirectory below does the same.
		throw new CSException(1, "phantom_node");
	}

	public CSDir createDirectory(CSAreaRelativePath areaRelPath)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSRemoteException,
			CSObjectAlreadyExistsException, CSInvalidVPathException,
			CSInvalidNameException, CSExpiredSessionException, CSException {
		throw new CSException(1, "phantom_node");
	}

	/**
	 * Both delete overloads do nothing and throw nothing, so a delete followed by a lookup still
	 * finds this node.
	 */
	public void delete() throws CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSRemoteException, CSException {}

	public void delete(boolean removeAnonymousEditions)
			throws CSAuthorizationException, CSIllegalOpException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSExpiredSessionException, CSRemoteException, CSException {}


	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStore#getStoragePath()
	 */
	public String getStoragePath() throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// Empty storage path rather than null.
		return "";
	}


	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStore#getFreezeExpiration()
	 */
	public Date getFreezeExpiration() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Date(0) is the epoch instant; each date getter in this class returns a new such object,
		// so changing one returned Date leaves the others untouched.
		return new Date(0);
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStore#getState()
	 */
	public int getState() throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {
		// State 0; freeze, thaw and deactivate below change nothing, so this value never moves.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStore#freeze(int)
	 */
	public void freeze(int seconds) throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {}


	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStore#thaw()
	 */
	public void thaw() throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {}


	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStore#deactivate()
	 */
	public void deactivate() throws CSAuthorizationException,
			CSObjectNotFoundException, CSRemoteException,
			CSExpiredSessionException, CSException {}

	public CSSubmitRecord getSubmitRecord(String id)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSRemoteException, CSException {
		// Null for any id, unlike the log methods, which return empty arrays.
		return null;
	}

	public CSUpdateRecord getUpdateRecord(String id)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSRemoteException, CSException {
		// Null for any id, as with getSubmitRecord.
		return null;
	}


	public CSFile getLockedFile(CSAreaRelativePath areaRelativePath)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Returns null, in contrast with getFile, which returns this node for any path.
		return null;
	}

	public CSDir createChildDirectory(String dirName)
			throws CSObjectAlreadyExistsException, CSInvalidNameException,
			CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Returns this node rather than a new child, so the directory handed back has this node's
		// path and name, not dirName.
		return this;
	}

	public CSSimpleFile createChildSimpleFile(String fileName)
			throws CSObjectAlreadyExistsException, CSInvalidNameException,
			CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Creating a child file throws, even though creating a child directory returns normally.
		throw new CSException(1, "phantom_node");
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSSimpleFile#getBufferedInputStream(boolean)
	 */
	public BufferedInputStream getBufferedInputStream(boolean threadSafe)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Null stream; a caller that reads the content without a null check gets a
		// NullPointerException.
		return null;
	}


	public int getPreviousKind() throws CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Delegates to getKind, so the previous and current kind are equal for every instance.
		return getKind();
	}

	public CSIterator getFiles(int fileTypes, CSSortKey[] sortKeys,
			int regexFileTypes, String nameRegex, int offset, int maxElements)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Each getFiles overload that takes filters, a regex or a query throws CSException(1,
		// "phantom_node"), whatever offset and limit are given.
		throw new CSException(1, "phantom_node");
	}

	public CSIterator getFiles(int fileTypes, CSSortKey[] sortKeys,
			int regexFileTypes, String nameRegex, int offset, int maxElements,
			boolean recurse) throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		throw new CSException(1, "phantom_node");
	}

	public CSIterator getFiles(int fileTypes, CSSortKey[] sortKeys,
			String nameRegex, int offset, int maxElements)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		throw new CSException(1, "phantom_node");
	}

	public CSIterator getFiles(String query, int offset, int maxElements)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		throw new CSException(1, "phantom_node");
	}

	public CSIterator getFiles(String query, int offset, int maxElements,
			boolean recurse) throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		throw new CSException(1, "phantom_node");
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#createWorkarea(java.lang.String, com.melvaza.cssdk.access.CSUser, com.melvaza.cssdk.access.CSGroup, java.lang.String, com.melvaza.cssdk.filesys.CSEdition)
	 */
	public CSWorkarea createWorkarea(String name, CSUser owner, CSGroup group,
			String description, CSEdition baseEdition)
			throws CSObjectAlreadyExistsException, CSInvalidUserException,
			CSInvalidGroupException, CSInvalidBaseEditionException,
			CSInvalidNameException, CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Name, owner, group, description and base edition are all ignored; the returned workarea
		// is this node.
		return this;
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#suggestNextEditionName()
	 */
	public String suggestNextEditionName() throws CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Null suggestion; code building an edition name from it needs its own fallback.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#getEditions(boolean, boolean, int)
	 */
	public CSEdition[] getEditions(boolean latestFirst, boolean publishedOnly,
			int maxSize) throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Empty regardless of ordering, published-only flag or size limit.
		return new CSEdition[0];
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#getWorkareas()
	 */
	public CSWorkarea[] getWorkareas() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// No workareas; getWorkareaCount reports 0 to match.
		return new CSWorkarea[0];
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#getWorkareas(com.melvaza.cssdk.access.CSUser, java.lang.String, int, int)
	 */
	public CSIterator getWorkareas(CSUser owner, String query, int offset, int maxElts) throws CSException {
		// The paged workarea query throws instead of returning an empty iterator.
		throw new CSException(1, "phantom_node");
	}


	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#getWorkareasForUser(com.melvaza.cssdk.access.CSUser, boolean)
	 */
	public CSWorkarea[] getWorkareasForUser(CSUser user, boolean recurse)
			throws CSInvalidUserException, CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Empty for any user and recurse flag; getWorkareasOwnedByUser behaves the same.
		return new CSWorkarea[0];
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#getWorkareasOwnedByUser(com.melvaza.cssdk.access.CSUser, boolean)
	 */
	public CSWorkarea[] getWorkareasOwnedByUser(CSUser owner, boolean recurse)
			throws CSInvalidUserException, CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new CSWorkarea[0];
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#getLockedFiles(boolean)
	 */
	public CSFile[] getLockedFiles(boolean ownedByCaller)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Empty array for either ownership flag.
		return new CSFile[0];
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#getLockedFiles(java.lang.String, int, int)
	 */
	public CSIterator getLockedFiles(String query, int offset, int maxElements) throws CSException {
		// Query variant throws, like the other paged queries in this class.
		throw new CSException(1, "phantom_node");
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.filesys.CSStaging#getStaging()
	 */
	public CSStaging getStaging() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Staging is this node, which also implements CSStaging.
		return this;
	}

	public CSEdition getBaseEdition() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// The base edition is this node; getFirstEdition and getLastEdition delegate here, so all
		// three give the same object.
		return this;
	}

	public CSEdition getFirstEdition() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return getBaseEdition();
	}

	public CSEdition getLastEdition() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return getBaseEdition();
	}

	public CSStore getStore() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return this;
	}

	public int getBranchLockModel() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Lock model 0, fixed; createSubBranch ignores the model it is given.
		return 0;
	}

	public String getDescription() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Empty description, not null; setDescription below does not store its argument.
		return "";
	}

	public void setDescription(String description)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSException {
	}

	public Date getLastModificationDate() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new Date(0);
	}

	public CSUser getCreator() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// A fresh PhantomUser, as for owner, last modifier and lock holders.
		return new PhantomUser();
	}

	public Date getCreationDate() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new Date(0);
	}

	public CSEdition getPrevEdition() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Previous and next edition are both this node, so stepping through editions in either
		// direction returns the same object each time; a loop must stop on identity.
		return this;
	}

	public CSEdition getNextEdition() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return this;
	}

	public CSFile getCorrespondingFile() throws CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// The corresponding file is this node, which also implements CSFile.
		return this;
	}

	public long getRevisionNumber() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
		// Revision 0; getRevisionString and getRevisionComment give empty text to match.
		return 0L;
	}

	public CSBranch getParentBranch() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return this;
	}

	public CSBranch createSubBranch(String name, CSUser owner, CSGroup group,
			String description, CSEdition baseEdition, int branchLockModel)
			throws CSObjectAlreadyExistsException, CSInvalidUserException,
			CSInvalidGroupException, CSInvalidBaseEditionException,
			CSInvalidNameException, CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Sub-branch creation returns this node and ignores every argument, while getSubBranches
		// still reports none.
		return this;
	}

	public CSBranch[] getSubBranches() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new CSBranch[0];
	}

	public long getSequenceNo() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Sequence number 0 for every instance.
		return 0;
	}

	public Date getPublishDate() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new Date(0);
	}

	public String getRevisionComment() throws CSObjectNotFoundException,
			CSUnsupportedOpException, CSException {
		return "";
	}

	public CSBranch getRevisionBranch() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
		return this;
	}

	public String getRevisionString() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
		return "";
	}

	public int getBranchCount() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Branch, edition and workarea counts are all 0, consistent with the empty arrays the list
		// methods return.
		return 0;
	}

	public int getEditionCount() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return 0;
	}

	public int getWorkareaCount() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return 0;
	}

	public CSPlaceHolder getWorkareaPlaceHolder() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Both the workarea and edition placeholders are this node, which also implements
		// CSPlaceHolder.
		return this;
	}

	public CSPlaceHolder getEditionPlaceHolder() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return this;
	}

	public CSUser[] getUsersWithAnyRoles(String[] roles)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Role-based user lookup throws rather than returning an empty array.
		throw new CSException(1, "phantom_node");
	}

	public CSFile[] getFiles(CSAreaRelativePath[] filePaths)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// The array lookup throws, while single-file getFile below returns this node for any path.
		throw new CSException(1, "phantom_node");
	}

	public CSFile getFile(CSAreaRelativePath filePath)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Any path, null included, yields this node.
		return this;
	}

	public CSFileCmpResult[] compare(CSAreaRelativePath[] filePaths,
			CSArea toArea, int compareFlags, boolean recurseFolders)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException,
			CSInvalidVPathException, CSException {
		// No comparison results, so a caller sees no differences against any target area.
		return new CSFileCmpResult[0];
	}

	public CSDir getRootDir() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Root directory is this node, so descending from the root lands on the same object whose
		// children are empty.
		return this;
	}

	public CSSubmitRecord getSubmitRecord() throws CSAuthorizationException,
			CSObjectNotFoundException, CSUnsupportedOpException,
			CSExpiredSessionException, CSRemoteException, CSException {
		// Throws, while the submit-log methods return empty arrays.
		throw new CSException(1, "phantom_node");
	}

	public CSSubmitRecord[] getSubmitLog(CSEdition stopEdition, int maxNumber)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
		return new CSSubmitRecord[0];
	}

	public CSEdition publishEdition(String editionName, String description,
			boolean force) throws CSObjectAlreadyExistsException,
			CSInvalidNameException, CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSRemoteException, CSTrivialPublishException,
			CSExpiredSessionException, CSException {
		// Publishing returns this node as the new edition; the given name and description are
		// ignored.
		return this;
	}

	/**
	 * Copy, move and the overwriting rename all return without effect or exception.
	 */
	public void copy(CSAreaRelativePath targetWorkareaRelativePath,
			boolean overwrite) throws CSObjectAlreadyExistsException,
			CSInvalidNameException, CSOverwriteFailedException,
			CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
	}

	public void move(CSAreaRelativePath newPath, boolean overwrite)
			throws CSObjectAlreadyExistsException, CSInvalidNameException,
			CSOverwriteFailedException, CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSExpiredSessionException, CSRemoteException,
			CSUnsupportedOpException, CSException {
	}

	public void rename(String newName, boolean overwrite)
			throws CSObjectAlreadyExistsException, CSInvalidNameException,
			CSOverwriteFailedException, CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSExpiredSessionException, CSRemoteException,
			CSUnsupportedOpException, CSException {
	}

	public CSFile getFileRevision(String revisionString)
			throws CSInvalidNameException, CSAuthorizationException,
			CSExpiredSessionException, CSObjectNotFoundException,
			CSRemoteException, CSUnsupportedOpException, CSException {
		// Any revision string gives this node, so revision lookups cannot fail.
		return this;
	}

	public CSFile[] getFileRevisionHistory(int maxResultSize)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException,
			CSUnsupportedOpException, CSException {
		// Empty history for any size limit, 0 or negative included.
		return new CSFile[0];
	}

	/**
	 * Both revert overloads are no-ops.
	 */
	public void revert(CSFile file) throws CSInvalidNameException,
			CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
	}

	public void revert(CSBranch revisionBranch, long revisionNumber)
			throws CSInvalidNameException, CSAuthorizationException,
			CSObjectNotFoundException, CSReadOnlyFileSystemException,
			CSExpiredSessionException, CSRemoteException,
			CSUnsupportedOpException, CSException {
	}

	public CSFileStatus[] getPredecessors() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
		// No predecessors or successors in the version graph.
		return new CSFileStatus[0];
	}

	public CSFileStatus[] getSuccessors() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
		return new CSFileStatus[0];
	}

	public CSFile getCommonPredecessor(CSVPath otherFileVPath)
			throws CSAuthorizationException, CSInvalidVPathException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
		// Common predecessor is this node for any other path.
		return this;
	}

	public CSArea getArea() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Area is this node, which implements every area kind listed in its declaration.
		return this;
	}

	public Date getContentModificationDate() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new Date(0);
	}

	public Date getAttributeModificationDate() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new Date(0);
	}

	public CSUser getLastModifier() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new PhantomUser();
	}

	/**
	 * Lock and unlock are ignored, so isLocked stays false.
	 */
	public void lock(String comment) throws CSFileAlreadyLockedException,
			CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
	}

	public void unlock() throws CSFileNotLockedException,
			CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSUnsupportedOpException, CSException {
	}

	public boolean isLocked() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return false;
	}

	public String getLockAreaName() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Empty lock area name, although getLockArea returns this node and getLockAreaVPath
		// returns the path's area.
		return "";
	}

	public boolean isModified() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return false;
	}

	public boolean isPrivateToWorkarea() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Reports private; setPrivateToWorkarea below does not change this.
		return true;
	}

	public void setPrivateToWorkarea(boolean flag)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSReadOnlyFileSystemException, CSExpiredSessionException,
			CSRemoteException, CSException {
	}

	public int[] getRelatedTaskIds() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Empty int array, not null.
		return new int[0];
	}

	public CSVPath getLockAreaVPath() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// The only lock accessor that reads construction state: it returns the area part of the
		// stored path as given by CSVPath.getArea.
		return vpath.getArea();
	}

	public CSUser getLockOwner() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new PhantomUser();
	}

	public CSUser getLockCreator() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new PhantomUser();
	}

	public Date getLockCreationDate() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return new Date(0);
	}

	public String getLockComment() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return "";
	}

	public CSArea getLockArea() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return this;
	}

	public String getPermissions() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Empty permission text rather than null.
		return "";
	}

	public void setUnixPermissionMode(int mode)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
	}

	public int getUnixPermissionMode() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		// Mode 0; setUnixPermissionMode above ignores its argument, so this stays 0.
		return 0;
	}

	/**
	 * Every Windows ACE and inheritance change is ignored, and getWindowsACL keeps returning null.
	 */
	public void removeWindowsACEs(CSWindowsACE[] aces)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
	}

	public void addWindowsACEs(CSWindowsACE[] aces)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
	}

	public void setWindowsACEs(CSWindowsACE[] aces)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
	}

	public void disableWindowsACLInheritance(boolean copyInheritedACEs)
			throws CSAuthorizationException, CSObjectNotFoundException,
			CSExpiredSessionException, CSRemoteException, CSException {
	}

	public void enableWindowsACLInheritance() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
	}

	public CSWindowsACL getWindowsACL() throws CSAuthorizationException,
			CSObjectNotFoundException, CSExpiredSessionException,
			CSRemoteException, CSException {
		return null;
	}

	public int checkForDifferences(CSArea toArea, int compareFlags) throws CSException {
		// Returns 0 for any target area and flags.
		return 0;
	}

	public CSPermissionInfo[] getPermissionInfo(boolean inherited, boolean direct) throws CSException {
		// Null, whereas getDelegableRoles and getRoles return empty arrays; callers must
		// null-check this one.
		return null;
	}

	public boolean isPrivate() throws CSException {
		// Reports private, like isPrivateToWorkarea; setPrivate below stores nothing.
		return true;
	}

	public CSOperation[] getPermittedOperations(CSUser user) throws CSException {
		// Null operations list for any user.
		return null;
	}

	public boolean isPermissionsInherited() throws CSException {
		return false;
	}

	public boolean isPermitted(CSOperation op) throws CSException {
		// False for any operation; the task and job variants below also deny.
		return false;
	}

	public boolean isPermittedOnTask(CSOperation op, int taskId) throws CSException {
		return false;
	}

	public boolean isPermittedOnJob(String jobName, int jobId) throws CSException {
		return false;
	}

	public CSRole[] getDelegableRoles(CSUser csUser) throws CSException {
		return new CSRole[0];
	}

	/**
	 * Permission entries are discarded by both add overloads and this remove.
	 */
	public void removePermissionEntry(CSPermissionEntry csPermissionEntry) throws CSException {

	}

	public void addPermissionEntry(CSPermissionEntry csPermissionEntry) throws CSException {

	}

	public void addPermissionEntry(CSRole role, CSPrincipal principal, int kind) throws CSAuthorizationException, CSObjectNotFoundException, CSExpiredSessionException, CSRemoteException, CSException {

	}

	public CSRole[] getRoles(CSUser user) throws CSAuthorizationException, CSObjectNotFoundException, CSExpiredSessionException, CSRemoteException, CSException {
		// Empty roles for any user.
		return new CSRole[0];
	}

	public void setPrivate(boolean b) throws CSException {

	}

	public void setPermissionsInherited(boolean b) throws CSException {

	}

	public String getUAI() throws CSException {
		// UAI is the stored path's text form, so it varies per instance and fails with
		// NullPointerException when the path is null.
		return vpath.toString();
	}

	public CSAssociation[] getChildAssociations(String type, boolean recurse, boolean versionSpecific) throws CSException {
		// Every association call, read or write, throws CSException(1, "phantom_node").
		throw new CSException(1, "phantom_node");
	}

	public CSAssociation[] getParentAssociations(String type) throws CSException {
		throw new CSException(1, "phantom_node");
	}

	public CSAssociation[] queryAssociations(String query) throws CSException {
		throw new CSException(1, "phantom_node");
	}

	public CSAssociation[] createChildAssociations(CSAssociatable[] childAssets, String type, boolean versionSpecific) throws CSException {
		throw new CSException(1, "phantom_node");
	}

	public CSAssociation[] createParentAssociations(CSAssociatable[] parentAssets, String type, boolean versionSpecific) throws CSException {
		throw new CSException(1, "phantom_node");
	}

	public void deleteChildAssociations(String type, boolean versionSpecific) throws CSException {
		throw new CSException(1, "phantom_node");
	}

	public void deleteParentAssociations(String type) throws CSException {
		throw new CSException(1, "phantom_node");
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.common.CSObject#isExternal()
	 */
	public boolean isExternal() {
		// Reports not external.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.common.CSObject#invalidateCache()
	 */
	public void invalidateCache() {
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.common.CSObject#setCacheTimeoutMillis(long)
	 */
	public void setCacheTimeoutMillis(long millis) {
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.common.CSObject#getCacheTimeoutMillis()
	 */
	public long getCacheTimeoutMillis() {
		// Zero timeout; the setter above keeps nothing.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.melvaza.cssdk.common.CSObject#isValid()
	 */
	public boolean isValid() {
		// Reports invalid, while the nested user and group both report valid.
		return false;
	}

	public Element toElement(){
		// Default element name "PhantomNode", with null options.
		return toElement("PhantomNode", null);
	}

	public Element toElement(String elementName){
		return toElement(elementName, null);
	}

	public Element toElement(String elementName, Map options){
		// Options are ignored; the element is built from elementName and this node by
		// ElementableUtils.newElement.
		return ElementableUtils.newElement(elementName, this);
	}
}
