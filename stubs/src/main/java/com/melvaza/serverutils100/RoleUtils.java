/*
 * Stands in for the maker's server utilities (serverutils100): helpers on the content server's role
 * names.
 */
package com.melvaza.serverutils100;

/**
 * Role-name helpers.
 */
public final class RoleUtils
{
    /** The built-in roles, best (most rights) first. */
    private static final String[] BUILT_IN_ROLES = {"master", "admin", "editor", "author", "reviewer"};

    private RoleUtils()
    {
    }

    /**
     * Picks the best built-in role (master, admin, editor, author, reviewer, in that order, ignoring
     * case) among the given ones. Custom roles count only when no built-in role is given: then the
     * first one is returned.
     *
     * @param roleNames the role names a user holds
     * @return the best role name as given, or null for an empty or null array
     */
    public static String getBestRoleBeforeFlexRoles(String[] roleNames)
    {
        if (roleNames == null || roleNames.length == 0)
        {
            return null;
        }
        for (int rank = 0; rank < BUILT_IN_ROLES.length; rank++)
        {
            for (int i = 0; i < roleNames.length; i++)
            {
                if (BUILT_IN_ROLES[rank].equalsIgnoreCase(roleNames[i]))
                {
                    return roleNames[i];
                }
            }
        }
        return roleNames[0];
    }
}
