package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.ui.base.context.AbstractContext;
import com.melvaza.ui.base.context.Context;
import com.melvaza.ui.base.context.ContextValidationException;
import com.melvaza.ui.base.context.ParamProperty;
import com.melvaza.ui.base.util.SortingContext;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Context containing expanded group members.
 */
public class ExpandedGroupListContext extends AbstractContext
{
// ----------------------------- LOGGER ---------------------------------

/**
 * Class logger
 */
private final static Log LOGGER = LogFactory.getLog(ExpandedGroupListContext.class);


/**
 * Inner, not static, so each Sorter is tied to an enclosing context instance.
 */
public class Sorter implements Comparator
{
    private boolean isAscending = true;

    public Sorter(boolean asc)
    {
        isAscending = asc;
    }

    /**
     * Compare group members; when sorting descending, groups
     * come before other members.
     */
    public int compare(Object o1, Object o2)
    {
        // Short circuit on same object.
        if (o1 == o2)
            return 0;

        // Do standard compare
        GroupMemberInfo m1 = (GroupMemberInfo) o1;
        GroupMemberInfo m2 = (GroupMemberInfo) o2;

        // Groups are forced ahead of other members only when sorting descending. In ascending
        // order, GroupMemberInfo.compareTo alone decides.
        if (!isAscending && (m1.isCSGroup() != m2.isCSGroup()))
        {
            if (m1.isCSGroup())
                return -1;
            return 1;
        }

        // The TreeSet keeps only the first of two entries that compare as 0.
        return isAscending ? m1.compareTo(m2) : m2.compareTo(m1);

    }
}


/**
 * Set of expanded group members.
 */
private TreeSet sortedMembers = new TreeSet();

/**
 * Set of visited groups.
 */
private HashSet visitedGroups = new HashSet();


// ----------------------------------------------------- Context interfaces

public boolean doBeanInitialize()
{
   return false;
}

/**
 * Returns the properties required by this context.
 */
public ParamProperty[] getNeededProperties()
{
    return null;
}



public void create(String contextName, Context.ScopeAccess scopeAccess)
        throws ContextValidationException
{
}


// ----------------------------------------------------- Context methods


/**
 * Resets the context using the sorting context as a guide.
 */
public void initSorting(SortingContext sortCtx)
{
    // Replaces the set and discards members added before, so call it before addGroup.
    // visitedGroups is not cleared, so groups walked earlier still count as visited.
    sortedMembers = new TreeSet(new Sorter(sortCtx.isSortAscending()));
}


/**
 * Add the group members to the list.
 *
 * @param group
 */
public void addGroup(CSGroup group)
        throws CSException
{
    walkGroup(group, null);
}


/**
 * Walk a the group adding all its children to a list.
 *
 * @param group the group to add
 */
private void walkGroup(CSGroup group, GroupPath gpath)
        throws CSException
{
    // see if we have already added this group.
    if (visitedGroups.contains(group))
    {
        // A group seen before is listed as a member at this path but not walked again. This ends
        // recursion on cycles and on groups reached twice.
        addGroupMember(group, gpath);
        return;
    }
    // Marked before its children are walked, so a cycle back to it hits the branch above.
    visitedGroups.add(group);

    // create a new group path
    if (gpath == null)
        gpath = new GroupPath();
    else
    {
        // otherwise add this group to the existing path
        addGroupMember(group, gpath);
        // The path is copied so sibling branches do not share it. The top group is never added as
        // a member, and its path is empty.
        gpath = new GroupPath(gpath);
        gpath.addGPath(group);
    }

    // walk the immediate user members
    for (CSIterator users = group.getUsers(false); users.hasNext();)
        addGroupMember((CSPrincipal) users.next(), gpath);

    // walk the immediate group members
    for (CSIterator groups = group.getGroups(false); groups.hasNext();)
        walkGroup((CSGroup) groups.next(), gpath);
}


/**
 * Add the member to the list.
 *
 * @param member - a principal
 * @param gpath
 */
private void addGroupMember(CSPrincipal member, GroupPath gpath)
        throws CSException
{
    sortedMembers.add( new GroupMemberInfo(member, gpath) );
}


/**
 * Returns the group members.
 */
public Set getMembers()
{
    // Returns the live set, not a copy.
    return sortedMembers;
}


}
