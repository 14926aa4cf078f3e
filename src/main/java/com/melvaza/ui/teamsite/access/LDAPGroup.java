package com.melvaza.ui.teamsite.access;

import java.io.Serializable;

/**
 * One group (or whole user database) shown in an LDAP search: name, display name and the LDAP url,
 * which is the group's full DN or the database's base DN.
 */
public class LDAPGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private String ldapUrl;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getLdapUrl()
    {
        return ldapUrl;
    }

    public void setLdapUrl(String ldapUrl)
    {
        this.ldapUrl = ldapUrl;
    }
}
