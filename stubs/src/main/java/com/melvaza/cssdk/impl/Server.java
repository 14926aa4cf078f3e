/*
 * Stand-in for the content server's client SDK (in-process stand-in): the in-process content server, holding all
 * store state in memory, and the registry of servers by name.
 */
package com.melvaza.cssdk.impl;

import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.impl.CSClientImpl;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.population.StorePopulation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;

/**
 * The in-process content server: stores (with branches, areas, entries, revisions, locks, records), users and groups
 * ({@link AccessModel}), jobs and tasks ({@link WorkflowModel}), external assets, associations and sessions. One
 * server per server name, made on first use by {@link #forConfig(Properties)} and seeded at start from every
 * <code>*.xml</code> file of <code>${iw.home}/seed/</code> (in file-name order, population format). One coarse lock:
 * synchronize on the server around every read of several model objects and every write.
 */
public final class Server {
    /** Factory property: server name used in vpaths (default "localhost"). */
    public static final String PROP_SERVER_NAME = "cssdk.server.name";
    /** Factory property: session lifetime in minutes (default 480). */
    public static final String PROP_SESSION_TIMEOUT = "cssdk.session.timeoutMinutes";
    /** Factory property: server OS type, 1 Unix, 2 Windows (default 1). */
    public static final String PROP_OS_TYPE = "cssdk.os.type";
    /** Factory property: server OS file-name encoding (default "UTF-8"). */
    public static final String PROP_OS_ENCODING = "cssdk.os.encoding";
    /** System property: the stand-in server's install folder; its <code>seed/</code> folder holds the seed data. */
    public static final String PROP_IW_HOME = "iw.home";
    /** Folder under iw.home holding the seed population files. */
    public static final String SEED_FOLDER = "seed";

    private static final Log LOGGER = LogFactory.getLog(Server.class);
    private static final Map<String, Server> SERVERS = new LinkedHashMap<String, Server>();
    private static Server defaultServer;

    private final String name;
    private final Properties config;
    private final long sessionTimeoutMillis;
    private final int osType;
    private final String osEncoding;
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    /** Model node of the root (//server): owner, ACL etc. of the root. */
    public final ModelNode root = new ModelNode();
    /** Stores by name, in creation order. */
    public final Map<String, Store> stores = new LinkedHashMap<String, Store>();
    /** Users, groups (and, later, roles, operations, categories, user databases). */
    public final AccessModel access = new AccessModel();
    /** Jobs and tasks. */
    public final WorkflowModel workflow = new WorkflowModel();
    /** UAIs of the known external (non-file) assets. */
    public final Set<String> externalAssets = new LinkedHashSet<String>();
    /** All associations. */
    public final List<Association> associations = new ArrayList<Association>();

    private Server(String name, Properties config) {
        this.name = name;
        this.config = config;
        this.sessionTimeoutMillis = Long.parseLong(config.getProperty(PROP_SESSION_TIMEOUT, "480")) * 60000L;
        this.osType = Integer.parseInt(config.getProperty(PROP_OS_TYPE, "1"));
        this.osEncoding = config.getProperty(PROP_OS_ENCODING, "UTF-8");
        root.owner = "SYSTEM";
    }

    /**
     * The server named by config (property cssdk.server.name, default "localhost"), made and seeded on first use.
     * Later calls with the same name share it (the first configuration wins).
     */
    public static synchronized Server forConfig(Properties config) {
        Properties props = config == null ? new Properties() : config;
        String serverName = props.getProperty(PROP_SERVER_NAME, "localhost");
        Server server = SERVERS.get(serverName.toLowerCase(Locale.ENGLISH));
        if (server == null) {
            server = new Server(serverName, props);
            SERVERS.put(serverName.toLowerCase(Locale.ENGLISH), server);
            if (defaultServer == null) {
                defaultServer = server;
            }
            LOGGER.info("content server stand-in '" + serverName + "' started");
            server.loadSeed();
        }
        return server;
    }

    /** The server of that name, or null if none was made. */
    public static synchronized Server get(String serverName) {
        return serverName == null ? null : SERVERS.get(serverName.toLowerCase(Locale.ENGLISH));
    }

    /** The first server made; if none exists yet, the one configured by the system properties. */
    public static synchronized Server getDefault() {
        return defaultServer != null ? defaultServer : forConfig(System.getProperties());
    }

    /** The default server if one was made, else null (does not make one). */
    public static synchronized Server peekDefault() {
        return defaultServer;
    }

    /** Server name used in vpaths (//name/...). */
    public String getName() {
        return name;
    }

    /** The properties the server was made with. */
    public Properties getConfig() {
        return config;
    }

    /** 1 Unix, 2 Windows. */
    public int getOSType() {
        return osType;
    }

    /** OS file-name encoding. */
    public String getOSEncoding() {
        return osEncoding;
    }

    /** Opens a session for a known user (no checks here); role as given at login. */
    public synchronized Session openSession(String user, String role) {
        Session s = new Session(UUID.randomUUID().toString(), user, role, sessionTimeoutMillis);
        sessions.put(s.id, s);
        return s;
    }

    /** The session with that session string (active, ended or expired), or null if unknown. */
    public synchronized Session findSession(String sessionString) {
        return sessionString == null ? null : sessions.get(sessionString);
    }

    /** A client on a session. */
    public CSClientImpl newClient(Session session, Locale locale, String appContext) {
        return new CSClientImpl(this, session, locale == null ? Locale.getDefault() : locale, appContext);
    }

    /** A client of the built-in master user SYSTEM (population, internal work). */
    public CSClientImpl newSystemClient() {
        return newClient(openSession("SYSTEM", ""), Locale.getDefault(), "");
    }

    /** The vpath with this server's name when it has none ("/default/main" → "//name/default/main"). */
    public CSVPath qualify(CSVPath vpath) {
        String text = vpath.toString();
        if (vpath.getServerName() != null || !text.startsWith("/")) {
            return vpath;
        }
        return new CSVPath(CSVPath.SERVER_SLASH + name + ("/".equals(text) ? "" : text));
    }

    /**
     * Resolves a vpath (server-less = this server) against the store: root, store, branch, placeholder, area, entry or
     * revision (<code>&lt;branch&gt;/STAGING/&lt;path&gt;;&lt;n&gt;</code>). Null when nothing is there (or the vpath
     * names another server); CSInvalidVPathException when it is malformed (relative, reserved name in place of a
     * branch).
     */
    public synchronized Location locate(CSVPath vpath) throws CSInvalidVPathException {
        if (vpath == null || !vpath.toString().startsWith("/")) {
            throw new CSInvalidVPathException("invalid vpath: " + vpath);
        }
        if (vpath.getServerName() != null && !vpath.getServerName().equalsIgnoreCase(name)) {
            return null;
        }
        Location loc = new Location(this, qualify(vpath));
        String noServer = vpath.getPathNoServer().toString();
        String[] segs = "/".equals(noServer) ? new String[0] : noServer.substring(1).split("/");
        if (segs.length == 0) {
            return loc;
        }
        loc.store = stores.get(segs[0]);
        if (loc.store == null) {
            return null;
        }
        if (segs.length == 1) {
            return loc;
        }
        String branchName = vpath.getBranchName();
        if (branchName == null) {
            throw new CSInvalidVPathException("no branch in vpath: " + vpath);
        }
        loc.branch = loc.store.findBranch(branchName);
        if (loc.branch == null) {
            return null;
        }
        int i = branchName.substring(1).split("/").length + 1;
        if (i == segs.length) {
            return loc;
        }
        int areaType = vpath.getAreaType();
        if (areaType < 0) {
            loc.placeholder = "WORKAREA".equals(segs[i]) ? Location.WORKAREA_PLACEHOLDER : Location.EDITION_PLACEHOLDER;
            return loc;
        }
        loc.area = loc.branch.findArea(areaType, vpath.getAreaName());
        if (loc.area == null) {
            return null;
        }
        loc.relPath = vpath.getAreaRelativePath().toString();
        if (loc.relPath.length() == 0) {
            return loc;
        }
        loc.entry = loc.area.tree.get(loc.relPath);
        if (loc.entry != null) {
            return loc;
        }
        int semi = loc.relPath.lastIndexOf(';');
        if (areaType == Area.STAGING && semi > 0 && semi < loc.relPath.length() - 1) {
            String digits = loc.relPath.substring(semi + 1);
            for (int k = 0; k < digits.length(); k++) {
                if (!Character.isDigit(digits.charAt(k))) {
                    return null;
                }
            }
            String path = loc.relPath.substring(0, semi);
            loc.revision = loc.branch.findRevision(path, Long.parseLong(digits));
            if (loc.revision != null) {
                loc.relPath = path;
                return loc;
            }
        }
        return null;
    }

    /** Loads every *.xml of ${iw.home}/seed in file-name order with StorePopulation as SYSTEM. */
    private void loadSeed() {
        String home = System.getProperty(PROP_IW_HOME);
        if (home == null) {
            LOGGER.info("system property " + PROP_IW_HOME + " not set: the store starts empty");
            return;
        }
        File[] files = new File(home, SEED_FOLDER).listFiles();
        if (files == null) {
            LOGGER.info("no seed folder " + new File(home, SEED_FOLDER) + ": the store starts empty");
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (!f.isFile() || !f.getName().endsWith(".xml")) {
                continue;
            }
            try {
                StorePopulation population = new StorePopulation(newSystemClient());
                population.setVariableLookupTable(System.getProperties());
                population.populate(f.getPath());
                LOGGER.info("seed data loaded from " + f);
            } catch (DocumentException e) {
                LOGGER.error("seed file " + f + " is not readable XML", e);
            } catch (CSException e) {
                LOGGER.error("seed file " + f + " could not be loaded", e);
            }
        }
    }
}
