/*
 * Builds the XML query that lists a directory's entries, and runs it through CSDir.getFiles to
 * fetch one page. getQueryXML puts together three parts. The select list comes from the basic,
 * permission and shared extended attribute sets. The order-by list comes from the sort keys plus
 * the sort column and sort type held on the instance. The constraint is an OR built from file-type
 * bitmasks and an optional name pattern. addCustomColumnNames, addPermissionAttributes and the
 * setSort methods change state that getQueryXML reads only when it is called, so they must run
 * before the query is built; the extended attribute set is static, so names added through any
 * instance appear in every later query.
 */
package com.melvaza.ui.teamsite.filesys.query;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSAndConstraint;
import com.melvaza.cssdk.common.query.CSAttributeCase;
import com.melvaza.cssdk.common.query.CSComparisonConstraint;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSDataType;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSMatchesConstraint;
import com.melvaza.cssdk.common.query.CSNotConstraint;
import com.melvaza.cssdk.common.query.CSOperator;
import com.melvaza.cssdk.common.query.CSOrConstraint;
import com.melvaza.cssdk.common.query.CSOrderAttribute;
import com.melvaza.cssdk.common.query.CSOrderBy;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.ListviewTag;
import com.melvaza.ui.base.widget.ViewcolumnTag;
import com.melvaza.ui.teamsite.filesys.CSNodeSorting;
import com.melvaza.ui.teamsite.filesys.GetPagedListColumn;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class
FSQuery
{

	private static final Log LOGGER = LogFactory.getLog (FSQuery.class);

	/**
	 * Attributes selected with no info type. createInitialAttrs fills this set, and addBasicAttr
	 * and addCustomColumnNames grow it; because it is a set, a name added twice is selected once.
	 */
	private Set basicAttrs = null;

	/**
	 * Extended attribute names shared by every instance. addExtAttr creates the set lazily and
	 * getSelectAttrs reads it, both under the FSQuery class lock, so a name added for one listing
	 * stays selected in every query built afterwards.
	 */
	private static Set extAttrs = null;


	// Attrs for Permission selected as select columns
	private Set permAttrs = null;



	/**
	 * The setSort methods set these three fields; while a field is null its getter returns a
	 * default instead.
	 */
	private String sortOrder = null;

	private String sortType = null;

	private String sortColumn = null;

	/**
	 * Attribute names used in select lists, in constraints and in the sortAttributes table.
	 */
	public static final String
		NON = "none",
		NAME = "name",
		KIND = "kind",
		SIZE = "size",
		LOCKOWNER = "lockOwner",
		LOCKCOMMENT = "lockComment",

		CREATOR = "creator",
		CONTENTMODIFICATIONDATE = "contentModificationDate",
		CREATIONDATE = "creationDate",
		LOCKCREATIONDATE = "lockCreationDate",
		ATTRIBUTEMODIFICATIONDATE = "attributeModificationDate",
		LASTMODIFIER = "lastModifier",
		OWNER = "owner",
		GROUP = "group",
		LOCKAREANAME = "lockAreaName",
		AREARELATIVEPATH = "areaRelativePath",
		CANEDIT = "canEdit",
		READABLE = "readable",
		REVISIONNUMBER = "revisionNumber",
		ISNONDELETEDDIR = "isNonDeletedDir",
		ISNONDELETEDSYMLINK = "isNonDeletedSymlink",
		ISDELETED = "isDeleted",
		LOCKED = "locked",
		MODIFIED = "modified",
		PRIVATETOWORKAREA = "privateToWorkarea",
		ISDELETEDDIR = "isDeletedDir",
		ISDELETEDDIRORNONDELETEDDIR = "isDeletedOrNonDeletedDir",
		ISDELETEDSYMLINK = "isDeletedSymlink",
		ISDELETEDORMONDELETEDSYMLINK = "isDeletedOrNonDeletedSymlink";
	/**
	 * Permission names that getSelectAttrs selects with the PERMISSION info type.
	 */
	public static final String
		CREATEFORM = "CreateForm",
		CREATEFILE = "CreateFile",
		CREATEFOLDER = "CreateFolder",
		EDIT = "Edit",

		UNDOCHANGES = "UndoChanges",

		MOVEFILESANDFOLDERS = "MoveFilesAndFolders",
		DELETEFILESANDFOLDERS = "DeleteFilesAndFolders",
		RENAMEFILESANDFOLDERS = "RenameFilesAndFolders",
		REVERTFILE = "RevertFile",
		SUBMIT = "Submit",
		SEARCH = "Search",
		ASSIGN = "Assign",
		COPYFILESANDFOLDERS = "CopyFilesAndFolders",
		MERGEFILE = "MergeFile",
		LOCKFILE = "LockFile",
		UNLOCKFILE = "UnlockFile",
		MARKPRIVATE = "MarkPrivate",
		UNMARKPRIVATE = "UnmarkPrivate",
		PREVIEWFILE = "PreviewFile",
		PREVIEWFORM = "PreviewForm",
		GENERATEFORM = "GenerateForm",
		MODIFYFILEEAS = "ModifyFileExtendedAttributes",
		IMPORT = "Import",
		ATTACHTOTASK = "AttachToTask",
		DETACHFROMTASK = "DetachFromTask",
		MODIFYFILEANDFOLDERPERMISSIONS = "ModifyFileAndFolderPermissions",
		COMPARE = "Compare",
		VIEWFILEHISTORY = "ViewFileHistory";


	// Array for setting Sort By property
	String[] sortAttributes
		= {
			NON, // 0
			NAME, // 1
			SIZE, // 2
			CONTENTMODIFICATIONDATE, // 3
			ATTRIBUTEMODIFICATIONDATE, // 4
			LASTMODIFIER, // 5
			OWNER, // 6
			GROUP, // 7
			ISNONDELETEDDIR, // 8
			ISNONDELETEDSYMLINK, // 9
			ISDELETED, // 10
			LOCKED, // 11
			MODIFIED, // 12
			PRIVATETOWORKAREA, // 13
			ISDELETEDDIR, // 14
			ISDELETEDDIRORNONDELETEDDIR, // 15
			ISDELETEDSYMLINK, // 16
			ISDELETEDORMONDELETEDSYMLINK, // 17
			CREATIONDATE, // 18
			LOCKOWNER, // 19
			"lockCreator", // 20
			LOCKAREANAME, // 21
			LOCKCOMMENT, // 22
			CREATOR, // 23
			LOCKCREATIONDATE // 24
		};

	CSSortKey[] sortKeys = null;

	int fileTypes = 0;

	int regexFileTypes = 0;
	String nameRegex = null;

	/**
	 * Passed to order-by attributes only for name sorts and for extended attribute sorts of type
	 * "string".
	 */
	protected Locale locale = null;

	/**
	 * Matches entries whose modified attribute equals "t"; ANDed with deleted-entry constraints to
	 * build their modified variants.
	 */
	final CSConstraint isModifyConstraint = new CSComparisonConstraint(
		MODIFIED,
		null,
		null,
		locale,
		null,
		CSOperator.EQUALS,
		"t");

	final CSConstraint simplefileKindConstraint = new CSComparisonConstraint(KIND, null, null,
		locale, null, CSOperator.EQUALS,
		String.valueOf(1));

	final CSConstraint xmlCategoryKindConstraint = new CSComparisonConstraint(KIND, null, null,
		locale, null, CSOperator.EQUALS,
		String.valueOf(4));

	final CSConstraint xmlDocumentKindConstraint = new CSComparisonConstraint(KIND, null, null,
		locale, null, CSOperator.EQUALS,
		String.valueOf(5));

	final CSConstraint xmlComponentKindConstraint = new CSComparisonConstraint(KIND, null, null,
		locale, null, CSOperator.EQUALS,
		String.valueOf(6));

	final CSConstraint simpleFileConstraints[] = {simplefileKindConstraint,
		xmlCategoryKindConstraint,
		xmlDocumentKindConstraint,
		xmlComponentKindConstraint};

	/**
	 * Matches any entry whose kind equals 1, 4, 5 or 6; getConstraint picks it for bit 0x4.
	 */
	final CSConstraint simpleFileConstraint = new CSOrConstraint(simpleFileConstraints);

	/**
	 * Picked by getConstraint for bit 0x1.
	 */
	final CSConstraint dirConstraint = new CSComparisonConstraint(ISNONDELETEDDIR,
		null,
		null,
		locale,
		null,
		CSOperator.EQUALS,
		"t");

	/**
	 * Matches any entry with isDeleted "t"; picked for bit 0x10.
	 */
	final CSConstraint holeConstraint = new CSComparisonConstraint(ISDELETED, null, null,
		locale, null, CSOperator.EQUALS,
		"t");

	/**
	 * Matches kind 3; picked for bit 0x8.
	 */
	final CSConstraint symLinkConstraint = new CSComparisonConstraint(KIND, null, null,
		locale, null, CSOperator.EQUALS,
		String.valueOf(3));

	/**
	 * Picked for bit 0x80 when 0x20 is clear.
	 */
	final CSConstraint dirHoleConstraint = new CSComparisonConstraint(ISDELETEDDIR,
		null,
		null,
		locale,
		null,
		CSOperator.EQUALS,
		"t");

	final CSConstraint modifiedDirHoleArr[] = {isModifyConstraint, dirHoleConstraint};

	/**
	 * Picked instead of dirHoleConstraint when both 0x80 and 0x20 are set (mask 0xa0).
	 */
	final CSConstraint modifiedDirHoleConstraint = new CSAndConstraint(modifiedDirHoleArr);

	final CSConstraint allDirConstraintArr[] = {dirConstraint,
		dirHoleConstraint,
		modifiedDirHoleConstraint};

	/**
	 * Matches non-deleted or deleted directories, with the modified deleted case included.
	 */
	final CSConstraint allDirConstraint = new CSOrConstraint(allDirConstraintArr);

	/**
	 * Picked for bit 0x100 when 0x20 is clear.
	 */
	final CSConstraint symLinkHoleConstraint = new CSComparisonConstraint(
		ISDELETEDSYMLINK,
		null,
		null,
		locale,
		null,
		CSOperator.EQUALS,
		"t");

	final CSConstraint modifiedSymLinkHoleArr[] = {isModifyConstraint, symLinkHoleConstraint};

	/**
	 * Picked when both 0x100 and 0x20 are set (mask 0x120).
	 */
	final CSConstraint modifiedSymLinkHoleConstraint = new CSAndConstraint(modifiedSymLinkHoleArr);

	final CSConstraint dirHoleSymlinkHoleArr[] = {dirHoleConstraint, symLinkHoleConstraint};

	final CSConstraint dirHoleSymlinkHoleConstraint = new CSOrConstraint(dirHoleSymlinkHoleArr);

	/**
	 * Keeps simpleFileHoleConstraint from matching deleted directories and deleted symlinks, which
	 * have their own bits.
	 */
	final CSConstraint notDirHoleSymlinkHoleConstraint = new CSNotConstraint(
		dirHoleSymlinkHoleConstraint);

	final CSConstraint simpleFileHoleArr[] =
	{
		holeConstraint,
		notDirHoleSymlinkHoleConstraint
	};

	/**
	 * Deleted entries that are neither deleted directories nor deleted symlinks; picked for bit
	 * 0x40 when 0x20 is clear.
	 */
	final CSConstraint simpleFileHoleConstraint = new CSAndConstraint(simpleFileHoleArr);

	final CSConstraint revisionNumberConstraint = new CSComparisonConstraint(
		REVISIONNUMBER,
		null,
		null,
		locale,
		null,
		CSOperator.NOT_EQUALS,
		String.valueOf(0));

	final CSConstraint modifiedSimpleFileholeArr[] =
	{
		isModifyConstraint,
		simpleFileHoleConstraint,
		revisionNumberConstraint
	};

	/**
	 * A modified deleted entry of that kind whose revision number is not 0; picked when 0x40 and
	 * 0x20 are both set (mask 0x60).
	 */
	final CSConstraint modifiedSimpleFileholeConstraint
		= new CSAndConstraint(modifiedSimpleFileholeArr);

	final CSConstraint modifiedHoleArr[]
		= {isModifyConstraint, holeConstraint};

	/**
	 * Any modified deleted entry; picked when 0x10 and 0x20 are both set (mask 0x30).
	 */
	final CSConstraint modifiedHoleConstraint = new CSAndConstraint(modifiedHoleArr);

	final CSConstraint allFileArr[] =
	{
		simpleFileConstraint,
		simpleFileHoleConstraint,
		modifiedSimpleFileholeConstraint,
		symLinkConstraint,
		symLinkHoleConstraint,
		modifiedSymLinkHoleConstraint
	};

	/**
	 * Union of the file and symlink constraints, each in plain, deleted and modified deleted form.
	 */
	final CSConstraint allFileConstraint = new CSOrConstraint(allFileArr);

	final CSConstraint allNonHoleArr[] =
	{
		simpleFileConstraint,
		dirConstraint,
		symLinkConstraint
	};

	/**
	 * Union of the kind-based file constraint, non-deleted directories and kind 3.
	 */
	final CSConstraint allNonHoleConstraint = new CSOrConstraint(allNonHoleArr);

	final CSConstraint allTypesArr[] =
	{
		simpleFileConstraint,
		dirConstraint,
		holeConstraint,
		symLinkConstraint
	};

	/**
	 * Like allNonHoleConstraint, but also matches any deleted entry.
	 */
	final CSConstraint allTypesConstraint = new CSOrConstraint(allTypesArr);

	public FSQuery()
	{
		// Uses the JVM default locale for name and string sorts.
		this(Locale.getDefault());
	}

	public FSQuery(Locale l)
	{
		fileTypes = 0;
		// The locale must be set here, before any query is built, because getOrderbyAttrs reads
		// it.
		locale = l;
		createInitialAttrs();
	}

	public void setSortKeys(CSSortKey[] sortKeys)
	{
		this.sortKeys = sortKeys;
	}

	public void setSortBy(String column)
	{
		sortColumn = column;
	}

	public void setSortOrder(String order)
	{
		sortOrder = order;
	}

	public void setSortType(String type)
	{
		sortType = type;
	}

	public String getSortOrder()
	{
		if (sortOrder != null)
		{
			return sortOrder;
		}
		else
		{
			return "asc";
		}
	}

	/**
	 * The default "html" matches none of the types that getSelectAttrs maps to a data type, and is
	 * not "string", so getOrderbyAttrs passes no locale for it.
	 */
	public String getSortType()
	{
		if (sortType != null)
		{
			return sortType;
		}
		else
		{
			return "html";
		}
	}

	/**
	 * Defaults to the name column. getSelectAttrs compares extended attribute names against this
	 * value ignoring case, and extended attribute sorts use it as the order-by name.
	 */
	public String getSortBy()
	{
		if (sortColumn != null)
		{
			return sortColumn;
		}

		return NAME;
	}




	// Static method to add extended attributes
	public static synchronized void addExtAttr(String key)
	{
		// Null and empty keys are ignored. The method is synchronized on the class because the set
		// is static and getSelectAttrs iterates it under the same lock.
		if (key != null && key.length() != 0)
		{
			if (extAttrs == null)
			{
				extAttrs = new HashSet();
			}
			extAttrs.add(key);
		}
	}


	/**
	 * Adds "iw_form_valid" to the shared extended set on every construction; the set keeps one
	 * copy.
	 */
	private void createInitialAttrs()
	{
		basicAttrs = new HashSet();
		basicAttrs.add(NAME);

		basicAttrs.add(ISDELETEDDIRORNONDELETEDDIR);
		basicAttrs.add(MODIFIED);
		basicAttrs.add(LOCKED);
		basicAttrs.add(LOCKOWNER);
		basicAttrs.add(LOCKAREANAME);
		basicAttrs.add(REVISIONNUMBER);
		basicAttrs.add(ISDELETED);
		basicAttrs.add(PRIVATETOWORKAREA);
		basicAttrs.add(ISDELETEDDIR);
		basicAttrs.add(AREARELATIVEPATH);
		basicAttrs.add(KIND);
		basicAttrs.add(ISNONDELETEDDIR);
		basicAttrs.add(ISNONDELETEDSYMLINK);
		basicAttrs.add(ISDELETEDORMONDELETEDSYMLINK);
		basicAttrs.add(ISDELETEDSYMLINK);
		basicAttrs.add(READABLE);
		basicAttrs.add(CANEDIT);
		basicAttrs.add(CONTENTMODIFICATIONDATE);

		permAttrs = new HashSet();
		permAttrs.add(PREVIEWFILE);
		permAttrs.add(PREVIEWFORM);
		addExtAttr("iw_form_valid");
	}

	/**
	 * Changes only this instance's select list; a duplicate name has no effect.
	 */
	public void addBasicAttr(String attr)
	{
		basicAttrs.add(attr);
	}


	public void addCustomColumnNames(ListviewTag pgCtx, ContextSet contextSet)
	{
		// The sorting context and its sort column must both be non-null, since both are
		// dereferenced without a check.
		SortingContext sortCtx
			= (SortingContext) contextSet.getContext(SortingContext.class);

		String sortCol = sortCtx.getSortBy();
		Iterator columns = pgCtx.iterator();
		String custom = null;
		ViewcolumnTag column = null;

		while (columns.hasNext())
		{
			column = (ViewcolumnTag) columns.next();
			custom = column.getProperty();
			// Columns that have no property, or whose property yields no variable name, are
			// skipped.
			if (custom != null)
			{
				String key = GetPagedListColumn.getCustomVariableName(custom);
				if (key != null)
				{
					// On a case-insensitive match, the key's own spelling is stored as the sort
					// column.
					if (sortCol.equalsIgnoreCase(key))
					{
						setSortBy(key);
					}
					// Properties containing "extendedAttribute(" go to the static extended set and
					// so affect every instance; all other keys go to this instance's basic set.
					if (custom.indexOf("extendedAttribute(") != -1)
					{
						addExtAttr(key);
					}
					else
					{
						// createInitialAttrs already puts these two names in the basic set, under
						// their constant spellings.
						if (!key.equalsIgnoreCase("lockAreaName") &&
							!key.equalsIgnoreCase("lockOwner"))
						{
							basicAttrs.add(key);
						}
					}
				}
			}
		}
	}

	public void addPermissionAttributes(ListviewTag pgCtx, ContextSet contextSet)
	{
		// Puts every action permission in this instance's permission set. Because it adds to a
		// set, calling it again changes nothing.
		permAttrs.add(CREATEFORM);
		permAttrs.add(CREATEFILE);
		permAttrs.add(CREATEFOLDER);
		permAttrs.add(EDIT);

		permAttrs.add(UNDOCHANGES);

		permAttrs.add(MOVEFILESANDFOLDERS);
		permAttrs.add(DELETEFILESANDFOLDERS);
		permAttrs.add(RENAMEFILESANDFOLDERS);
		permAttrs.add(REVERTFILE);
		permAttrs.add(SUBMIT);
		permAttrs.add(SEARCH);
		permAttrs.add(ASSIGN);
		permAttrs.add(COPYFILESANDFOLDERS);
		permAttrs.add(MERGEFILE);
		permAttrs.add(LOCKFILE);
		permAttrs.add(UNLOCKFILE);
		permAttrs.add(MARKPRIVATE);
		permAttrs.add(UNMARKPRIVATE);
		permAttrs.add(GENERATEFORM);
		permAttrs.add(MODIFYFILEEAS);
		permAttrs.add(IMPORT);
		permAttrs.add(ATTACHTOTASK);
		permAttrs.add(DETACHFROMTASK);
		permAttrs.add(MODIFYFILEANDFOLDERPERMISSIONS);
		permAttrs.add(COMPARE);
		permAttrs.add(VIEWFILEHISTORY);
	}

	public CSIterator executeQuery(
		CSDir dir,
		int fileTypesMask,
		CSSortKey[] sortKeys,
		int filterMask,
		String filter,
		int offset,
		int pageSize)
		throws CSException
	{
		// filterMask holds the types the name pattern applies to, and filter is the pattern
		// itself. offset and pageSize go only to getFiles, so every page uses the same query text.
		String queryString = getQueryXML(fileTypesMask, sortKeys, filterMask, filter);
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("Issuing batch query:\n " + queryString + "\n");
		}
		try
		{
			return dir.getFiles(queryString, offset, pageSize);
		}
		catch (CSException e)
		{
			// Logs the full query text with the failure, then rethrows the same exception so
			// callers still see the CSException.
			LOGGER.error("CS Query exception:\nQuery: " + queryString + "\n", e);
			throw e;
		}
	}

	/**
	 * The parameters shadow the same-named fields, and only the arguments are read. The order-by
	 * list is null when no sort keys are given, and CSQuery.toString supplies the XML text that is
	 * returned.
	 */
	public String getQueryXML(
		int fileTypes,
		CSSortKey[] sortKeys,
		int regexFileTypes,
		String nameRegex)
	{

		CSSelectorAttribute[] selectAttrs = getSelectAttrs();

		CSOrderAttribute[] orderbyAttrs = getOrderbyAttrs(sortKeys);

		//Build the contraint element
		CSConstraint constraint = getConstraint(fileTypes, nameRegex, regexFileTypes);

		CSOrderBy orderby = new CSOrderBy(orderbyAttrs);
		// Now Build the select Element
		CSSelector selector = new CSSelector(selectAttrs);

		CSQuery query = new CSQuery(selector, constraint, orderby);

		return query.toString();
	}

	protected CSOrderAttribute[] getOrderbyAttrs(CSSortKey[] sortKeys)
	{
		Vector orderAttrs = new Vector();
		// Null or empty sortKeys yields null. Keys whose attribute ids are all 0 yield an empty
		// array instead.
		if (sortKeys != null && sortKeys.length != 0)
		{
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("getOrderbyAttrs: sortKeys.length= " + sortKeys.length);
			}
			for (int i = 0; i < sortKeys.length; i++)
			{
				// Id 0 maps to "none" and adds no order-by entry.
				if (sortKeys[i].getSortAttribute() != 0)
				{
					CSOrderAttribute attr = null;
					// 100 marks a sort on an extended attribute column
					if (sortKeys[i].getSortAttribute() == CSNodeSorting.EA_SORT_ATTR_ID)
					{
						// The attribute name comes from getSortBy, not from the key, and is typed
						// as a string. The locale is passed only when the sort type is "string",
						// so types such as "date" sort without it.
						Locale queryLocale = null;
						if (getSortType().equalsIgnoreCase("string"))
						{
							queryLocale = locale;
						}
						attr = new CSOrderAttribute(getSortBy(),
							CSInfoType.EXTENDED,
							CSDataType.STRING,
							queryLocale,
							CSAttributeCase.DEFAULT,
							sortKeys[i].isAscending());
					}
					else
					{
						// Any other id indexes sortAttributes directly and must be 1 to 24; a
						// larger id throws ArrayIndexOutOfBoundsException. For example, id 3 gives
						// "contentModificationDate" with no locale, while id 1 gives "name" with
						// the instance locale.
						String sortAttributeStr = sortAttributes[sortKeys[i].getSortAttribute()];
						Locale queryLocale = null;
						if (sortAttributes[sortKeys[i].getSortAttribute()].
							equalsIgnoreCase(NAME))
						{
							queryLocale = locale;
						}

						attr = new CSOrderAttribute(sortAttributeStr,
							null,
							null,
							queryLocale,
							null,
							sortKeys[i].isAscending()
						);
					}
					orderAttrs.add(attr);
					if (LOGGER.isDebugEnabled())
					{
						LOGGER.debug("getOrderbyAttrs: added attr= " + attr.toString());
					}
				}
			}


			// toArray fills and returns the array when its size matches, which it does here.
			CSOrderAttribute[] ret = new CSOrderAttribute[orderAttrs.size()];
			return (CSOrderAttribute[]) orderAttrs.toArray(ret);
		}
		return null;
	}


	protected CSSelectorAttribute[] getSelectAttrs()
	{
		//Build the select Attributes
		Collection selectAttrs = new Vector();

		Iterator i = basicAttrs.iterator();
		while (i.hasNext())
		{
			// Basic attributes carry no info type and no data type.
			selectAttrs.add(new CSSelectorAttribute(i.next().toString(),
				null,
				null,
				0));
		}

		Iterator k = permAttrs.iterator();
		while (k.hasNext())
		{
			// Permission attributes are typed PERMISSION so the query asks for access rights, not
			// stored values.
			selectAttrs.add(new CSSelectorAttribute(
				k.next().toString(),
				CSInfoType.PERMISSION,
				null,
				0));
		}

		// Uses the same lock as addExtAttr, so the static set cannot change while it is iterated.
		synchronized (FSQuery.class)
		{
		if (extAttrs != null)
		{
			// Add all extended attributes
			Iterator j = extAttrs.iterator();
			while (j.hasNext())
			{
				String dataVar = j.next().toString();
				CSDataType dataType = null;

				// Only the extended attribute being sorted on gets a data type. A sort type of
				// "string", "integer" or "date", in any case, maps to STRING, INTEGER or DATE, and
				// any other type leaves it null. For example, sortBy "price" with sort type
				// "integer" selects price as INTEGER.
				if (getSortBy().equalsIgnoreCase(dataVar))
				{
					if (getSortType().equalsIgnoreCase("string"))
					{
						dataType = CSDataType.STRING;
					}
					if (getSortType().equalsIgnoreCase("integer"))
					{
						dataType = CSDataType.INTEGER;
					}
					if (getSortType().equalsIgnoreCase("date"))
					{
						dataType = CSDataType.DATE;
					}
				}

				selectAttrs.add(
					new CSSelectorAttribute(
						dataVar,
						CSInfoType.EXTENDED,
						dataType,
						0));
			}
		}
		}

		// The order follows HashSet iteration, so the order of attributes in the XML is not fixed.
		CSSelectorAttribute[] ret = new CSSelectorAttribute[selectAttrs.size()];
		ret = (CSSelectorAttribute[]) selectAttrs.toArray(ret);
		return ret;
	}


	// Builds the constraint for the given file types and name pattern.
	private CSConstraint getConstraint(int fileTypes, String nameRegex, int regexFileTypes)
	{

		// Each mask bit picks one constraint: 0x4 the kind-based file constraint, 0x40 deleted
		// files, 0x8 symlinks, 0x100 deleted symlinks, 0x10 any deleted entry, 0x1 directories and
		// 0x80 deleted directories. Bit 0x20 adds nothing by itself; it swaps each deleted-entry
		// constraint for its modified variant.
		int noRegexCounter = 0;
		int regexCounter = 0;

		// compute intersection and union of given fileTypes
		// and the fileTypes for which a pattern exists.
		// If any type both has a regex pattern and is selected
		// it will be moved from simple to regex matching.
		int sharedRegexFileTypes = 0;
		int noRegexFileTypes = 0;

		Collection noRegexConstraints = new Vector();
		Collection regexConstraints = new Vector();

		// A null or blank pattern turns off pattern matching, so every selected type goes to the
		// plain list.
		if (nameRegex != null && nameRegex.trim().length() != 0)
		{
			sharedRegexFileTypes = fileTypes & regexFileTypes;
			// XOR with the shared bits removes them from the selection. For example, fileTypes
			// 0x65 with regexFileTypes 0x44 gives shared 0x44 and plain 0x21.
			noRegexFileTypes = fileTypes ^ sharedRegexFileTypes;

			// always search simple for modified files
			boolean isModifyInFileTypes = (fileTypes & 0x20) == 0x20;

			if (isModifyInFileTypes)
			{
				// This matters when regexFileTypes also has 0x20. For example, 0x60 with 0x60
				// gives shared 0x60, and plain would otherwise be 0 instead of 0x20.
				noRegexFileTypes |= 0x20;
			}
		}
		else
		{
			noRegexFileTypes = fileTypes;
		}


		// The plain checks run in a fixed order, which sets the order of entries inside the final
		// OR.
		if ((noRegexFileTypes & 0x4) == 0x4)
		{
			noRegexConstraints.add(simpleFileConstraint);
			noRegexCounter++;
		}

		if ((noRegexFileTypes & 0x40)
			== 0x40)
		{
			// With 0x20 also set, a deleted file must also be modified and have a revision number
			// other than 0.
			if ((noRegexFileTypes & 0x60)
				== 0x60)
			{
				noRegexConstraints.add(modifiedSimpleFileholeConstraint);
				noRegexCounter++;
			}
			else
			{
				noRegexConstraints.add(simpleFileHoleConstraint);
				noRegexCounter++;
			}
		}

		if ((noRegexFileTypes & 0x8)
			== 0x8)
		{
			noRegexConstraints.add(symLinkConstraint);
			noRegexCounter++;
		}

		if ((noRegexFileTypes & 0x100)
			== 0x100)
		{
			if ((noRegexFileTypes & 0x120)
				== 0x120)
			{
				noRegexConstraints.add(modifiedSymLinkHoleConstraint);
				noRegexCounter++;
			}
			else
			{
				noRegexConstraints.add(symLinkHoleConstraint);
				noRegexCounter++;
			}
		}

		if ((noRegexFileTypes & 0x10) == 0x10)
		{
			if ((noRegexFileTypes & 0x30)
				== 0x30)
			{
				noRegexConstraints.add(modifiedHoleConstraint);
				noRegexCounter++;
			}
			else
			{
				noRegexConstraints.add(holeConstraint);
				noRegexCounter++;
			}
		}

		if ((noRegexFileTypes & 0x1) == 0x1)
		{
			noRegexConstraints.add(dirConstraint);
			noRegexCounter++;
		}

		if ((noRegexFileTypes & 0x80) == 0x80)
		{
			if ((noRegexFileTypes & 0xa0)
				== 0xa0)
			{
				noRegexConstraints.add(modifiedDirHoleConstraint);
				noRegexCounter++;
			}
			else
			{
				noRegexConstraints.add(dirHoleConstraint);
				noRegexCounter++;
			}
		}

		// add the various regex constraints
		if (nameRegex != null && nameRegex.trim().length() != 0 && sharedRegexFileTypes != 0)
		{
			String nameRegexConstr = "<matches> \n" +
				"<name>name</name> \n" +
				"<value>" + nameRegex + "</value> \n" +
				"</matches> \n";

			// The raw pattern is matched against name and ANDed with the constraint of each shared
			// type.
			CSConstraint nameRegexConstraint
				= new CSMatchesConstraint(NAME, nameRegex, null);

			if ((sharedRegexFileTypes & 0x4)
				== 0x4)
			{
				CSConstraint[] tmp =
				{
					nameRegexConstraint,
					simpleFileConstraint
				};
				regexConstraints.add(new CSAndConstraint(tmp));
				regexCounter++;
			}

			if ((sharedRegexFileTypes & 0x8)
				== 0x8)
			{
				CSConstraint[] tmp =
				{
					nameRegexConstraint,
					symLinkConstraint
				};
				regexConstraints.add(new CSAndConstraint(tmp));
				regexCounter++;
			}

			if ((sharedRegexFileTypes & 0x40)
				== 0x40)
			{
				// Shared has 0x20 only when both masks have it. In the 0x65/0x44 example it does
				// not, so shared 0x44 gives name-match AND simpleFileConstraint and name-match AND
				// simpleFileHoleConstraint.
				if ((sharedRegexFileTypes & 0x60)
					== 0x60)
				{
					CSConstraint[] tmp =
					{
						nameRegexConstraint,
						modifiedSimpleFileholeConstraint
					};
					regexConstraints.add(new CSAndConstraint(tmp));
				}
				else
				{
					CSConstraint[] tmp =
					{
						nameRegexConstraint,
						simpleFileHoleConstraint
					};
					regexConstraints.add(new CSAndConstraint(tmp));
				}
				regexCounter++;
			}

			if ((sharedRegexFileTypes & 0x100)
				== 0x100)
			{
				if ((sharedRegexFileTypes & 0x120)
					== 0x120)
				{
					CSConstraint[] tmp =
					{
						nameRegexConstraint,
						modifiedSymLinkHoleConstraint
					};
					regexConstraints.add(new CSAndConstraint(tmp));
				}
				else
				{
					CSConstraint[] tmp =
					{
						nameRegexConstraint,
						symLinkHoleConstraint
					};
					regexConstraints.add(new CSAndConstraint(tmp));
				}
				regexCounter++;
			}

			if ((sharedRegexFileTypes & 0x10) == 0x10)
			{
				if ((sharedRegexFileTypes & 0x30)
					== 0x30)
				{
					CSConstraint[] tmp =
					{
						nameRegexConstraint,
						modifiedHoleConstraint
					};
					regexConstraints.add(new CSAndConstraint(tmp));
				}
				else
				{
					CSConstraint[] tmp =
					{
						nameRegexConstraint,
						holeConstraint
					};
					regexConstraints.add(new CSAndConstraint(tmp));
				}
				regexCounter++;
			}

			if ((sharedRegexFileTypes & 0x1) == 0x1)
			{
				CSConstraint[] tmp =
				{
					nameRegexConstraint,
					dirConstraint
				};
				regexConstraints.add(new CSAndConstraint(tmp));
				regexCounter++;
			}

			if ((sharedRegexFileTypes & 0x80)
				== 0x80)
			{
				if ((sharedRegexFileTypes & 0xa0)
					== 0xa0)
				{
					CSConstraint[] tmp =
					{
						nameRegexConstraint,
						modifiedDirHoleConstraint
					};
					regexConstraints.add(new CSAndConstraint(tmp));
				}
				else
				{
					CSConstraint[] tmp =
					{
						nameRegexConstraint,
						dirHoleConstraint
					};
					regexConstraints.add(new CSAndConstraint(tmp));
				}
				regexCounter++;
			}
		}


		// Pattern constraints come first and plain ones follow, all inside one OR. The example
		// yields those two pattern terms plus dirConstraint, and a fileTypes of 0 gives an OR over
		// an empty array.
		Collection allConstraints = new Vector();
		allConstraints.addAll(regexConstraints);
		allConstraints.addAll(noRegexConstraints);

		CSConstraint fileTypeArr[]
			= new CSConstraint[allConstraints.size()];
		return new CSOrConstraint((CSConstraint[]) allConstraints.toArray(fileTypeArr));

	} // End of getConstraint
}
