package com.melvaza.ui.base.auth;

import com.melvaza.ui.base.context.ContextValidationException;

/**
 * Authentication failed: the login page is shown.
 */
public class InvalidAuthenticationException extends ContextValidationException
{
    private static final long serialVersionUID = 1L;

    private final boolean badCredentials;
    private final boolean sessionExpired;

    /**
     * @param message the message
     * @param badCredentials wrong user or password
     * @param sessionExpired the session expired
     */
    public InvalidAuthenticationException(String message, boolean badCredentials, boolean sessionExpired)
    {
        super(message);
        this.badCredentials = badCredentials;
        this.sessionExpired = sessionExpired;
    }

    /** @return true for a wrong user or password */
    public boolean isBadCredentials()
    {
        return badCredentials;
    }

    /** @return true for an expired session */
    public boolean isSessionExpired()
    {
        return sessionExpired;
    }
}
