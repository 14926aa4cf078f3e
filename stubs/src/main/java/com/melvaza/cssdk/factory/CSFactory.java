/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSFactory, creates clients (login by password,
 * session string, trusted user, current OS user).
 */
package com.melvaza.cssdk.factory;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.impl.LocalFactory;
import com.melvaza.cssdk.impl.Server;

import java.util.Locale;
import java.util.Properties;

/**
 * Creates clients (login by password, session string, trusted user, current OS user) of the in-process server.
 */
public abstract class CSFactory {
    /**
     * Factory for the configured (in-process) server: the server named by the property cssdk.server.name (default
     * localhost), made and seeded on first use, shared by all factories of that name.
     */
    public static CSFactory getFactory(Properties config) {
        return new LocalFactory(config == null ? new Properties() : config, Server.forConfig(config));
    }

    /** The properties the factory was made with. */
    public abstract Properties getConfigProperties();

    /**
     * Password login; CSAuthenticationException on a wrong password, CSInvalidUserException for an unknown user.
     * serverName null = the factory's server.
     */
    public abstract CSClient getClient(String user, String role, String password, Locale locale, String appContext,
                                       String serverName) throws CSException;

    /** Re-attach to a session; CSExpiredSessionException / CSInvalidSessionStringException. */
    public abstract CSClient getClient(String sessionString, Locale locale, String appContext, String serverName)
        throws CSException;

    /** Login without password (SSO, system tasks); CSInvalidUserException for an unknown user. */
    public abstract CSClient getClientForTrustedUser(String user, String role, Locale locale, String appContext,
                                                     String serverName) throws CSException;

    /** Login as the OS user running the JVM (system account). */
    public abstract CSClient getClientForCurrentUser(Locale locale, String appContext, String serverName)
        throws CSException;

    /** Server OS: 0 Windows, 1 Unix (FilePermissionsCommand and the permission commands read these codes). */
    public abstract int getOSType(Locale locale, String appContext) throws CSException;

    /** Server OS file-name encoding, e.g. "UTF-8". */
    public abstract String getOSEncoding(Locale locale, String appContext) throws CSException;

    /** Encoding of server strings ("UTF-8"). */
    public abstract String getIWServerEncoding();
}
