/*
 * Orders content-store nodes for list views, both in memory and as server-side sort keys. A
 * registry maps string sort ids to comparators. The sort overloads look up the id from a
 * SortingContext and fall back to name order. They can also combine that comparator with a
 * container comparator and reverse it for descending order before Arrays.sort runs.
 * generateSortKey turns the same id into a CSSortKey array, using either the comparator's
 * getSortKey number or a match against an extended-attribute column.
 */
package com.melvaza.ui.teamsite.filesys;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.serverutils100.IWConfig;
import com.melvaza.sharedutils100.debug.TDebug;
import com.melvaza.ui.base.context.ContextSet;
import com.melvaza.ui.base.util.CompoundComparator;
import com.melvaza.ui.base.util.ReverseComparator;
import com.melvaza.ui.base.util.SortingContext;
import com.melvaza.ui.base.widget.ListviewTag;
import com.melvaza.ui.base.widget.ViewcolumnTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSNodeSorting
{
    // map of sorting criteria
    public static final Map ALL_COMPARATORS = new HashMap();

    /** Default sort key (if not configured) */
    public static final Comparator DEFAULT_COMPARATOR;

    /**
     * Attribute id put into the sort key when checkEASorting matches the sort id to a list view
     * column, in place of a comparator's own getSortKey value.
     */
    public static final int EA_SORT_ATTR_ID = 100;
    private static final Log LOGGER = LogFactory.getLog(CSNodeSorting.class);

    /**
     * Static initializers run in textual order, so ALL_COMPARATORS and LOGGER already exist here.
     * GROUP_CONTAINERS is declared further down and is still unset, so this block must not read
     * it. Keys are the public ID strings, so a second put with the same ID replaces the first
     * entry.
     */
    static
    {
	ALL_COMPARATORS.put(ParentComparator.ID, new ParentComparator());
	ALL_COMPARATORS.put(AreaRelativeParentComparator.ID, new AreaRelativeParentComparator());
	ALL_COMPARATORS.put(VPathComparator.ID, new VPathComparator());
	ALL_COMPARATORS.put(AreaRelativePathComparator.ID, new AreaRelativePathComparator());
	ALL_COMPARATORS.put(LockCommentComparator.ID, new LockCommentComparator());
	ALL_COMPARATORS.put(LockAreaNameComparator.ID,new LockAreaNameComparator());

	// Assigned before it is registered under the name id, so a lookup of "name" and the fallback
	// for unknown ids yield the same instance.
	DEFAULT_COMPARATOR = new NameComparator();

	ALL_COMPARATORS.put(NameComparator.ID, DEFAULT_COMPARATOR);
	ALL_COMPARATORS.put(NameComparator.ID, DEFAULT_COMPARATOR);
	ALL_COMPARATORS.put(CreatorComparator.ID, new CreatorComparator());
	ALL_COMPARATORS.put(BranchNameComparator.ID, new BranchNameComparator());

	ALL_COMPARATORS.put(OwnerComparator.ID, new OwnerComparator());
	ALL_COMPARATORS.put(LockOwnerComparator.ID,new LockOwnerComparator());
	ALL_COMPARATORS.put(CreationDateComparator.ID, new CreationDateComparator());
	ALL_COMPARATORS.put(LockCreationDateComparator.ID, new LockCreationDateComparator());
	ALL_COMPARATORS.put(LastModifierComparator.ID, new LastModifierComparator());
	ALL_COMPARATORS.put(LastModificationDateComparator.ID, new LastModificationDateComparator());
	ALL_COMPARATORS.put(AttributeModificationDateComparator.ID, new AttributeModificationDateComparator());
	ALL_COMPARATORS.put(GroupComparator.ID, new GroupComparator());
	ALL_COMPARATORS.put(SizeComparator.ID, new SizeComparator());

    }


    // bit mask over node kinds (1 << kind) that count as containers
    public static final long CONTAINER_KIND_MASK = 0x2304L;

    private CSNodeSorting()
	{
	}

    /**
     * Read once when the class initializes, defaulting to true when unset, so later configuration
     * changes are not seen by this field.
     */
    private static final boolean GROUP_CONTAINERS =
	IWConfig.getConfig().getBoolean("ui", "group_containers", true);

    /**
     * perform sorting according to the SortingContext.
     * @param nodes
     * @param sort
     */
    public static void sort(CSNode[] nodes, SortingContext sort)
	{
	sort(nodes, sort, GROUP_CONTAINERS);
	}

    /**
     * sort the given list and group containers depending on the groupContainers flag.
     * @param nodes
     * @param sort
     * @param groupContainers
     */
    public static void sort(CSNode[] nodes, SortingContext sort, boolean groupContainers)
	{
	sort(nodes, sort,groupContainers?new ContainerComparator():null);
	}

    /**
     * sort the given list and group containers if a container comparator is provided.
     * @param nodes
     * @param sort
     * @param containerComparator an additional comparator applied to the containers first<br/>
     * if null no container handling is applied.
     */
    public static void sort(CSNode[] nodes, SortingContext sort,Comparator containerComparator)
	{
	if (LOGGER.isDebugEnabled()) LOGGER.debug(CSNodeSorting.ALL_COMPARATORS.size() + " comparators registered");
	String id = sort.getSortBy();
	// Exact, case-sensitive HashMap lookup. Any id that is not registered, null included, falls
	// back to name order, so an unknown column never stops the sort.
	Comparator c = (Comparator)CSNodeSorting.ALL_COMPARATORS.get(id);
	if (c==null)
	    {
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Unknown sort id '"+id+"'");
		c = CSNodeSorting.DEFAULT_COMPARATOR;
	    }
	sort(nodes,c,sort.isSortAscending(),containerComparator);
	}

    /**
     * sort in the desired direction.
     * @param nodes
     * @param c
     * @param ascending
     * @param groupContainers
     */
    public static void sort(CSNode[] nodes, Comparator c, boolean ascending,boolean groupContainers)
	{
	sort(nodes, c, ascending, groupContainers?new ContainerComparator():null);
	}

    /**
     * sort in the desired direction.
     * @param nodes
     * @param c
     * @param ascending
     * @param containerComparator
     */
    public static void sort(CSNode[] nodes, Comparator c, boolean ascending,Comparator containerComparator)
	{
	// CSNode[] already is an Object[]. The cast only selects the Object[] overload; without it
	// this call would resolve to this same method and recurse.
	sort((Object[]) nodes, c, ascending, containerComparator);
	}

    /**
     * sort in the desired direction.
     * @param nodes
     * @param c
     * @param ascending
     * @param containerComparator
     */
    public static void sort(Object[] nodes, Comparator c, boolean ascending,Comparator containerComparator)
	{
	// Holds the comparator as it is built up, step by step, from c.
	Object o = c;
	if(LOGGER.isDebugEnabled())LOGGER.debug("sorting with "+o);
	// group containers?
	if (containerComparator != null)
	    {
	    // containerComparator is passed as the first argument and c as the second.
	    o = new CompoundComparator(containerComparator,(Comparator)o);
	    }
	// descending order
	if (!ascending)
	    {
	    // The reversal wraps the combined comparator, not c alone, so it applies to the container
	    // grouping as well as to the chosen key.
	    o = new ReverseComparator((Comparator)o);
	    }
	// Arrays.sort on objects is stable, so nodes that compare equal keep their input order,
	// including pairs whose comparison threw. The array is sorted in place.
	Arrays.sort(nodes,(Comparator)o);
	}

    /**
     * split the given nodes into groups (containers/simple nodes).<br/>
     * The given nodes will not be changed.
     * @param allNodes
     * @return [Container,SimpleNodes]
     */
    static CSNode[][] group(CSNode[] allNodes)
	{
	// Both lists are presized to the input length, the most either can hold.
	List containers = new ArrayList(allNodes.length);
	List nodes = new ArrayList(allNodes.length);

	for (int i=0;i<allNodes.length;i++)
	    {
	    try
		{
		// Tests bit getKind() of the mask. Unlike ContainerComparator, this uses the node's own
		// kind, so a hole is classified by its current kind rather than its previous one.
		if (((1 << allNodes[i].getKind()) & CONTAINER_KIND_MASK) != 0)
		    containers.add(allNodes[i]);
		else
		    nodes.add(allNodes[i]);
		}
	    catch (CSException cse)
		{
		// A failed kind lookup trips the debug assertion, and the node is then treated as a simple
		// node.
		TDebug.ASSERT(false);
		nodes.add(allNodes[i]);
		}
	    }
	// Index 0 holds the containers and index 1 the rest, each in input order; the input array
	// itself is left as it was.
	return new CSNode[][]{(CSNode[])containers.toArray(new CSNode[containers.size()]),
			      (CSNode[])nodes.toArray(new CSNode[nodes.size()])};

	}

    /**
     * Returns a key for EA_SORT_ATTR_ID in the context's direction when the sort id names one of
     * the list view's columns, or null when none match. Each column property is mapped through
     * GetPagedListColumn.getCustomVariableName and compared to the sort id ignoring case. The
     * first match wins, and columns without a property are skipped.
     */
    private static CSSortKey checkEASorting(ListviewTag pgCnf, SortingContext sortCtx, ContextSet contextSet)
    {
	Iterator it = pgCnf.iterator(contextSet);
	String val = null;
	ViewcolumnTag vc = null;
	while (it.hasNext()) {
	    vc = (ViewcolumnTag) it.next();
	    val = vc.getProperty();
	    if (val != null) {
		val = GetPagedListColumn.getCustomVariableName(val);
		if (sortCtx.getSortBy().equalsIgnoreCase(val)) {
		    return new CSSortKey(EA_SORT_ATTR_ID, sortCtx.isSortAscending());
		}
	    }
	}
	return null;
    }


    /**
     * check if the given sort key is null or if it contains a
     * invalid (-1) sort key
     */
    public static boolean hasInvalidSortKeys(CSSortKey[] sk)
    {
	// A null array counts as invalid. An empty array has no -1 entry and yields false. Elements
	// must be non-null.
	if (sk==null)
	    {
	    return true;
	    }
	for(int i=0;i<sk.length;i++)
	    {
	    // -1 is the CSNodeComparator default for comparators without a server-side mapping, and
	    // generateSortKey can pass it through.
	    if(sk[i].getSortAttribute()==-1)
		{
		return true;
		}
	    }

	return false;
    }

    /**
     * get the server side sort key according to the sorting context of the given context set.
     * @param pgConf the list view configuration (checked for extended attribute columns)
     * @param contextSet the context set holding the sorting context
     * @return the sort key
     */
    public static CSSortKey[] generateSortKey(ListviewTag pgConf, ContextSet contextSet)
	{
	// Expects the context set to hold a SortingContext.
	SortingContext sortCtx = (SortingContext)contextSet.getContext(SortingContext.class);
	CSSortKey sk = null;
	String id = sortCtx.getSortBy();
	Comparator c = (Comparator)CSNodeSorting.ALL_COMPARATORS.get(id);
	if (c==null)
	    {
		c = CSNodeSorting.DEFAULT_COMPARATOR;
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Unknown sort id '"+id+"'");
		// Only unknown ids are checked against the extended-attribute columns, so a registered id
		// never produces EA_SORT_ATTR_ID.
		sk = checkEASorting(pgConf, sortCtx, contextSet);
	    }
	if (sk==null)
	    {
	    // Every comparator registered in the static block extends CSNodeComparator. This branch
	    // covers other entries put into the public map.
	    if (!(c instanceof CSNodeComparator))
		{
		// safety...
		LOGGER.warn(id+" is not a node comparator");
		c = CSNodeSorting.DEFAULT_COMPARATOR;;
		}
	    // Comparators that do not override getSortKey give -1, for example "parent_vpath",
	    // "lockOwner" or "creator". That -1 is still placed in the returned key, where
	    // hasInvalidSortKeys detects it. An unknown id with no column match uses the default
	    // comparator and gets 1.
	    int sId=((CSNodeComparator)c).getSortKey();
	    if (sId==-1)
		{
		LOGGER.warn("there is no sort key mapping for "+id);
		c = CSNodeSorting.DEFAULT_COMPARATOR;
		}
	    sk = new CSSortKey(sId, sortCtx.isSortAscending());
	    }
	// With grouping on, a fixed leading key (attribute 15, descending) goes before the chosen one.
	// For example, "size" ascending gives [(15,false),(2,true)], and an unknown id matching a
	// column gives [(15,false),(100,direction)]. With grouping off, the array holds only the
	// chosen key.
	if (CSNodeSorting.GROUP_CONTAINERS)
	    {
		return new CSSortKey[]
		    {
			new CSSortKey(15,false),
			sk
		    };
	    }
	return new CSSortKey[]
	    {
		sk
	    };
	}

    /**
     * Base for every registered comparator. It adapts Comparator's Object signature to CSNode and
     * gives each subclass a server-side sort attribute through getSortKey.
     */
    public static abstract class CSNodeComparator
	implements Comparator
	    {
	/**
	 * Package-private default meaning no server-side sort attribute. Subclasses with one override
	 * it.
	 */
	int getSortKey()
	    {
	    return -1;
	    }

	    public CSNodeComparator()
	    {
	    }
	    public int compare(Object o1,Object o2)
	    {
	    try
		{
		// The casts select the CSNode overload. A non-CSNode argument throws ClassCastException,
		// which is caught below.
		return compare((CSNode)o1,(CSNode)o2);
		}
	    catch(Throwable t)
		{
		// any failure counts as equal
		}
	    // Any throwable, whether a wrong cast, a CSException or a null value inside a subclass,
	    // makes the pair equal, so a failing comparison does not throw out of compare.
	    return 0;
	    }
	    protected abstract int compare(CSNode n1,CSNode n2)
		throws CSException;
	    }

    public static class ContainerComparator
	extends CSNodeComparator
	    {
	/**
	 * A hole is classified by its previous kind, so a deleted container still groups with
	 * containers.
	 */
	private int getKind(CSNode n)
		throws CSException
	    {
	    return n instanceof CSHole?
		((CSHole)n).getPreviousKind():
		n.getKind();
	    }
	public int compare(CSNode n1,CSNode n2)
	    throws CSException
	    {
	    boolean b1 = ((1 << getKind(n1)) & CONTAINER_KIND_MASK)!=0;
	    boolean b2 = ((1 << getKind(n2)) & CONTAINER_KIND_MASK)!=0;
	    // Containers come first. If n1 is a container and n2 is not, the result is -1; the reverse
	    // gives 1; two nodes of the same class give 0.
	    return (b1==b2?0:(b1?-1:1));
	    }
	}

	public static class ParentComparator
	    extends CSNodeComparator
		{
		public static final String ID="parent_vpath";

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    CSVPath p1 = n1.getVPath();
		    CSVPath p2 = n2.getVPath();
		    // Parent paths decide first, and the node names only break ties between nodes in the
		    // same parent.
		    int result = p1.getParentPath().compareToIgnoreCase(p2.getParentPath());
		    if (result==0)
			{
			result = p1.getName().compareToIgnoreCase(p2.getName());
			}
		    return result;
		    }
		}

	    public static class AreaRelativeParentComparator
	    extends CSNodeComparator
		{
		public static final String ID="area_relative_parent_vpath";

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    // Uses the parent's path relative to its area, so nodes in same-named folders of
		    // different areas tie on this step and are then ordered by name.
		    CSAreaRelativePath p1 = n1.getParent().getVPath().getAreaRelativePath();
		    CSAreaRelativePath p2 = n2.getParent().getVPath().getAreaRelativePath();
		    int result = p1.compareToIgnoreCase(p2);
		    if (result==0)
			{
			result = n1.getVPath().getName().compareToIgnoreCase(n2.getVPath().getName());
			}
		    return result;
		    }
		}



	    public static class VPathComparator
	    extends CSNodeComparator
		{
		public static final String ID="VPath";

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    return n1.getVPath().compareToIgnoreCase(n2.getVPath());
		    }
		}


	    public static class AreaRelativePathComparator
	    extends CSNodeComparator
		{
		public static final String ID="areaRelativePath";

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    CSAreaRelativePath p1 = n1.getVPath().getAreaRelativePath();
		    CSAreaRelativePath p2 = n2.getVPath().getAreaRelativePath();
		    // A node without an area-relative path sorts before one that has one. Two nodes
		    // without one fall back to full vpaths ignoring case, and two with one use compareTo.
		    if ( p2==null && p1!=null) return 1;
		    else if ( p1==null && p2!=null) return -1;
		    else if ( p1==null && p2==null) return n1.getVPath().compareToIgnoreCase(n2.getVPath());
		    else return p1.compareTo(p2);
		    }
		}

	    public static class LockCommentComparator
	    extends CSNodeComparator
		{
		public static final String ID="lockComment";

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
			// Casts to CSFile, so for any other node the base compare returns 0. A null comment
			// sorts before a non-null one, and two non-null comments use the case-sensitive
			// String.compareTo.
			String l1 = ((CSFile)n1).getLockComment();
			String l2 = ((CSFile)n2).getLockComment();
			if (l2== null && l1!=null) return 1;
			else if (l1== null && l2!=null) return -1;
			else if (l1== null && l2== null) return ((CSFile)n1).getLockComment().compareToIgnoreCase(((CSFile)n2).getLockComment());
			else return l1.compareTo(l2);
		    }
		}

		public static class LockAreaNameComparator
		    extends CSNodeComparator
			{
			public static final String ID="lockAreaName";

			public int compare(CSNode n1,CSNode n2)
			    throws CSException
			    {
			    // Files only. A missing lock area sorts before a present one, and two areas are
			    // ordered by name with compareTo.
			    CSArea p1 = ((CSFile)n1).getLockArea();
			    CSArea p2 = ((CSFile)n2).getLockArea();
			    if ( p2==null && p1!=null) return 1;
			    else if ( p1==null && p2!=null) return -1;
			    else if ( p1==null && p2==null) return ((CSFile)n1).getLockArea().getName().compareToIgnoreCase(((CSFile)n2).getLockArea().getName());
			    else return p1.getName().compareTo(p2.getName());
			    }
			}


	    /**
	     * sort by name
	     */
	    public static class NameComparator
		extends CSNodeComparator
		    {
		public static final String ID="name";

		/**
		 * Server-side attribute 1. generateSortKey also uses it for unknown ids that match no
		 * column.
		 */
		int getSortKey()
		    {
		    return 1;
		    }

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    // Compares only the last path segment, so same-named files in different folders tie
		    // and keep their input order.
		    return n1.getVPath().getName().compareToIgnoreCase(n2.getVPath().getName());
		    }
		    }


	    /**
	     * sort by role
	     */
	    public static class RoleComparator
		extends CSNodeComparator
		    {
		public static final String ID="role";

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    // Same comparison as NameComparator, with no server-side key.
		    return n1.getVPath().getName().compareToIgnoreCase(n2.getVPath().getName());
		    }
		    }


	    /**
	     * sort by creator
	     */
	    public static class CreatorComparator
		extends CSNodeComparator
		    {
		public static final String ID="creator";

		    public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    // Orders by the owner's short name, like OwnerComparator, but has no server-side key,
		    // so generateSortKey yields -1 for "creator".
		    CSUser u1 = n1.getOwner();
		    CSUser u2 = n2.getOwner();
		    return u1.getShortName().compareToIgnoreCase(u2.getShortName());
		    }
		}


	    /**
	     * sort by branch_name
	     */
	    public static class BranchNameComparator
		extends CSNodeComparator
		{
		public static final String ID="branch_name";
		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
			// Orders by the name of the branch each node's vpath belongs to.
			String u1 = n1.getVPath().getBranch().getName();
			String u2 = n2.getVPath().getBranch().getName();
			return u1.compareToIgnoreCase(u2);
		    }
		}


	    /**
	     * sort by Owner
	     */
	    public static class OwnerComparator
		extends CSNodeComparator
		{
		public static final String ID="owner";

		int getSortKey()
		    {
		    return 6;
		    }

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    CSUser u1 = n1.getOwner();
		    CSUser u2 = n2.getOwner();
		    return u1.getShortName().compareToIgnoreCase(u2.getShortName());
		    }
		}



	    /**
	     * sort by lock Owner
	     */
	    public static class LockOwnerComparator
		extends CSNodeComparator
		{
		public static final String ID="lockOwner";

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    // Files only. A non-file, or a null lock owner that throws on getShortName, makes the
		    // pair compare equal through the base class.
		    CSUser u1 = ((CSFile)n1).getLockOwner();
		    CSUser u2 = ((CSFile)n2).getLockOwner();
		    return u1.getShortName().compareToIgnoreCase(u2.getShortName());
		    }
		}


	    /**
	     * sort by CreationDate
	     */
	    public static class CreationDateComparator
		extends CSNodeComparator
		    {
		public static final String ID="creationDate";

		int getSortKey()
		    {
		    return 18;
		    }

		/**
		 * Branches and areas report their own creation date. Any other node gets the current time,
		 * so in ascending order it follows nodes created in the past.
		 */
		private Date getCreationDate(CSNode n)
		    throws CSException
		    {
		    if ( n instanceof CSBranch  ) {
			return ((CSBranch)n).getCreationDate();
		    } else if ( n instanceof CSArea ) {
			return ((CSArea)n).getCreationDate();
		    }
		    return new Date();
		    }


		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    Date d1 = getCreationDate(n1);
		    Date d2 = getCreationDate(n2);
		    return d1.compareTo(d2);
		    }
		    }

	    /**
	     * sort by lockCreationDate
	     */
	    public static class LockCreationDateComparator
		extends CSNodeComparator
		{
		public static final String ID="lockCreationDate";

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    // Files only. A non-file or a null date makes the pair compare equal through the base
		    // class.
		    Date d1 = ((CSFile)n1).getLockCreationDate();
		    Date d2 = ((CSFile)n2).getLockCreationDate();
		    return d1.compareTo(d2);
		    }
		}


	    /**
	     * sort by LastModifier
	     */
	    public static class LastModifierComparator
		extends CSNodeComparator
		    {
		public static final String ID="lastModifier";

		int getSortKey()
		    {
		    return 5;
		    }

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    // Files only; the matching server-side attribute is 5.
		    CSUser u1 = ((CSFile)n1).getLastModifier();
		    CSUser u2 = ((CSFile)n2).getLastModifier();
		    return u1.getShortName().compareToIgnoreCase(u2.getShortName());
		    }
		}


	    /**
	     * sort by LastModificationDate
	     */
	    public static class LastModificationDateComparator
		extends CSNodeComparator
		    {
		public static final String ID="contentModificationDate";

		int getSortKey()
		    {
		    return 3;
		    }

		/**
		 * Files use their content modification date, while branches, workareas and staging areas
		 * use their last modification date. Any other node counts as modified now.
		 */
		private Date getLastModificationDate(CSNode n)
		    throws CSException
		    {
		    if ( n instanceof CSFile  ) {
			return ((CSFile)n).getContentModificationDate();
		    } else if ( n instanceof CSBranch ) {
			return ((CSBranch)n).getLastModificationDate();
		    } else if ( n instanceof CSWorkarea ) {
			return ((CSWorkarea)n).getLastModificationDate();
		    } else if ( n instanceof CSStaging ) {
			return ((CSStaging)n).getLastModificationDate();
		    }
		    return new Date();
		    }


		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    Date d1 = getLastModificationDate(n1);
		    Date d2 = getLastModificationDate(n2);
		    return d1.compareTo(d2);
		    }
		    }


	    /**
	     * sort by AttributeModificationDate
	     */
	    public static class AttributeModificationDateComparator
		extends CSNodeComparator
		    {
		public static final String ID="attributeModificationDate";


		int getSortKey()
		    {
		    return 4;
		    }

		private Date getAttributeModificationDate(CSNode n)
		    throws CSException
		    {
		    // Only files supply an attribute modification date. Every other node is dated at the
		    // moment of the call.
		    if ( n instanceof CSFile ) {
			return ((CSFile)n).getAttributeModificationDate();
		    }
		    return new Date();
		    }

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    Date d1 = getAttributeModificationDate(n1);
		    Date d2 = getAttributeModificationDate(n2);
		    return d1.compareTo(d2);
		    }
		    }


	    /**
	     * sort by group
	     */
	    public static class GroupComparator
		extends CSNodeComparator
		    {
		public static final String ID="group";

		int getSortKey()
		    {
		    return 7;
		    }

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    CSGroup g1 = n1.getGroup();
		    CSGroup g2 = n2.getGroup();
		    // Orders by the name of each node's group.
		    return g1.getName().compareToIgnoreCase(g2.getName());
		    }
		    }

	    /**
	     * sort by size
	     * WARNING: only simple-files should appear in the node list
	     */
	    public static class SizeComparator
		extends CSNodeComparator
		    {
		public static final String ID="size";

		int getSortKey()
		    {
		    return 2;
		    }

		public int compare(CSNode n1,CSNode n2)
		    throws CSException
		    {
		    // Casts to CSSimpleFile, so for any other node compare returns 0 and the node keeps
		    // its input position. Sizes compare numerically, so 900 comes before 12000.
		    Long l1 = new Long(((CSSimpleFile)n1).getSize());
		    Long l2 = new Long(((CSSimpleFile)n2).getSize());
		    return l1.compareTo(l2);
		    }
		    }

} // end of class
