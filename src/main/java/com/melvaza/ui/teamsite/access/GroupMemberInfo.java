/*
 * Pairs a principal with the group path it was reached through, so one principal can appear once
 * per path. Instances sort by a lowercase key of display name plus last group name, built once at
 * construction. Equality and hashing use the principal's own equals and the identity of the path
 * object.
 */
package com.melvaza.ui.teamsite.access;

import com.melvaza.cssdk.access.CSPrincipal;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSException;

public class GroupMemberInfo
    implements Comparable
{

    private CSPrincipal member;

    private GroupPath gpath;

    private String comparableName;

    private boolean isCSUser;

    public GroupMemberInfo(CSPrincipal member, GroupPath gpath)
        throws CSException
    {
        this.member = member;
        this.gpath = gpath;
        // Worked out once here, so isCSUser and isCSGroup are always opposite and never change
        // afterwards.
        isCSUser = member instanceof CSUser;
        setComparableName();
    }

    private void setComparableName()
        throws CSException
    {
        // The key is fixed at construction, so later changes to the GroupPath do not reorder this
        // entry. For example, display name "Ann" in group "Editors" gives "anneditors".
        comparableName = (member.getDisplayName() + gpath.getLastGroup()).toLowerCase();
    }

    private String getComparableName()
    {
        return comparableName;
    }

    public CSPrincipal getMember()
    {
        return member;
    }

    public GroupPath getGroupPath()
    {
        return gpath;
    }

    public boolean isCSUser()
    {
        return isCSUser;
    }

    public boolean isCSGroup()
    {
        return !isCSUser;
    }

    @Override
    public boolean equals(Object o)
    {
        GroupMemberInfo oMember = (GroupMemberInfo) o;
        // The path is compared by reference, so two GroupPath objects holding the same names still
        // make the entries unequal.
        return member.equals(oMember.member) && gpath == oMember.gpath;
    }

    @Override
    public int hashCode()
    {
        // Uses the path's identity hash so that it stays consistent with the reference comparison
        // in equals.
        return 31 * member.hashCode() + System.identityHashCode(gpath);
    }

    public int compareTo(final Object other)
    {
        return compareTo((GroupMemberInfo) other);
    }

    public int compareTo(final GroupMemberInfo other)
    {
        return getComparableName().compareTo(other.getComparableName());
    }
}
