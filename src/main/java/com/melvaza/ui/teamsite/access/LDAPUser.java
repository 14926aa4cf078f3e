package com.melvaza.ui.teamsite.access;

import java.io.Serializable;

/**
 * One user found in an LDAP user database: uid (the directory user's name), display name and
 * email. The email may be null.
 */
public class LDAPUser implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String uid;
    private String displayName;
    private String email;

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * May be null when the directory holds no address for the user.
     */
    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
