/*
 * Stand-in for the content server's client SDK (in-process stand-in): the factory of clients of the in-process server.
 */
package com.melvaza.cssdk.impl;

import com.melvaza.cssdk.access.CSAuthenticationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSInvalidSessionStringException;
import com.melvaza.cssdk.access.CSInvalidUserException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.factory.CSFactory;

import java.util.Locale;
import java.util.Properties;

/**
 * CSFactory of the in-process server: checks users and passwords against the server's registered users (an OS account
 * not registered with the server, kind 16, cannot sign in) and opens sessions.
 */
public class LocalFactory extends CSFactory {
    private final Properties config;
    private final Server server;

    /** A factory made with config for server. */
    public LocalFactory(Properties config, Server server) {
        this.config = config;
        this.server = server;
    }

    /** The server named by serverName (null = this factory's); CSRemoteException when no such server runs. */
    private Server server(String serverName) throws CSException {
        if (serverName == null || serverName.equalsIgnoreCase(server.getName())) {
            return server;
        }
        Server other = Server.get(serverName);
        if (other == null) {
            throw new CSRemoteException("no content server named " + serverName);
        }
        return other;
    }

    /** The registered user of that name on s (caller synchronizes on s); CSInvalidUserException if none. */
    private static AccessModel.User registeredUser(Server s, String user) throws CSException {
        AccessModel.User u = s.access.getUser(user);
        if (u == null || !u.isRegistered()) {
            throw new CSInvalidUserException("unknown user: " + user);
        }
        return u;
    }

    /** The properties the factory was made with. */
    public Properties getConfigProperties() {
        return config;
    }

    /** Password login; CSAuthenticationException on a wrong password, CSInvalidUserException for an unknown user. */
    public CSClient getClient(String user, String role, String password, Locale locale, String appContext,
                              String serverName) throws CSException {
        Server s = server(serverName);
        synchronized (s) {
            AccessModel.User u = registeredUser(s, user);
            if (u.password == null || !u.password.equals(password)) {
                throw new CSAuthenticationException("wrong password for user " + user);
            }
            return s.newClient(s.openSession(u.name, role), locale, appContext);
        }
    }

    /** Re-attach to a session; CSExpiredSessionException / CSInvalidSessionStringException. */
    public CSClient getClient(String sessionString, Locale locale, String appContext, String serverName)
        throws CSException {
        Server s = server(serverName);
        Session session = s.findSession(sessionString);
        if (session == null) {
            throw new CSInvalidSessionStringException("unknown session string");
        }
        if (!session.isActive()) {
            throw new CSExpiredSessionException("session expired or ended");
        }
        return s.newClient(session, locale, appContext);
    }

    /** Login without password (SSO, system tasks); CSInvalidUserException for an unknown user. */
    public CSClient getClientForTrustedUser(String user, String role, Locale locale, String appContext,
                                            String serverName) throws CSException {
        Server s = server(serverName);
        synchronized (s) {
            AccessModel.User u = registeredUser(s, user);
            return s.newClient(s.openSession(u.name, role), locale, appContext);
        }
    }

    /** Login as the OS user running the JVM (a built-in master user). */
    public CSClient getClientForCurrentUser(Locale locale, String appContext, String serverName) throws CSException {
        return getClientForTrustedUser(System.getProperty("user.name"), null, locale, appContext, serverName);
    }

    /** Server OS as the UI reads it: 0 Windows, 1 Unix (property cssdk.os.type: 1 Unix, 2 Windows). */
    public int getOSType(Locale locale, String appContext) throws CSException {
        return server.getOSType() == 2 ? 0 : server.getOSType();
    }

    /** Server OS file-name encoding (property cssdk.os.encoding). */
    public String getOSEncoding(Locale locale, String appContext) throws CSException {
        return server.getOSEncoding();
    }

    /** Encoding of server strings: "UTF-8". */
    public String getIWServerEncoding() {
        return "UTF-8";
    }
}
