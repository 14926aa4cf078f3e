package com.melvaza.ui.base.config;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.melvaza.sharedutils100.TUserMessage;

/**
 * Loads and holds the configuration. The config root (system property <code>iw.client.config.path</code>,
 * else the web application's <code>WEB-INF/conf</code>) holds one folder per toolkit; a toolkit is a folder
 * with a <code>config.xml</code>. The <code>&lt;configs&gt;&lt;config class="..."/&gt;&lt;/configs&gt;</code>
 * entries of all toolkits name the config classes, which are loaded in that order.
 */
public class ConfigManager
{
    /** The system property naming the config root. */
    public static final String CONFIG_PATH_PROPERTY = "iw.client.config.path";

    /** The file name of a toolkit's configuration. */
    public static final String CONFIG_FILE = "config.xml";

    /** The toolkit loaded first. */
    public static final String DEFAULT_TOOLKIT = "default";

    /** The framework's message bundle. */
    public static final String BUNDLE = "com.melvaza.ui.base.common";

    private static final Log LOGGER = LogFactory.getLog(ConfigManager.class);

    private static ConfigManager instance = null;
    private static volatile ConfigManager ready = null;
    private static File fallbackBaseDir = null;

    private final File baseDir;
    private final Map configs = new HashMap();
    private String[] toolkits = new String[0];

    ConfigManager(File baseDir)
    {
        this.baseDir = baseDir;
    }

    /**
     * The process-wide instance; loads the configuration on first use.
     * @return the config manager
     * @throws IllegalStateException if the configuration has a fatal error
     */
    public static ConfigManager instance()
    {
        ConfigManager mgr = ready;
        return (mgr != null) ? mgr : loadInstance();
    }

    private static synchronized ConfigManager loadInstance()
    {
        if (instance == null)
        {
            ConfigManager mgr = new ConfigManager(locateBaseDir());
            // Set before loading: configs may ask for the manager while they initialize.
            instance = mgr;
            try
            {
                mgr.load();
            }
            catch (FatalConfigurationException e)
            {
                instance = null;
                LOGGER.error("fatal configuration error: " + e.getMessage(), e);
                throw new IllegalStateException("fatal configuration error: " + e.getMessage(), e);
            }
            ready = mgr;
        }
        return instance;
    }

    /**
     * Replaces the instance (tests and reloads).
     * @param mgr the new instance, null to load again on next use
     * @return the previous instance
     */
    static synchronized ConfigManager install(ConfigManager mgr)
    {
        ConfigManager old = instance;
        instance = mgr;
        ready = mgr;
        return old;
    }

    /**
     * Sets the config root used when the system property is not set (the web application's
     * WEB-INF/conf).
     * @param dir the folder
     */
    public static synchronized void setFallbackConfBaseDir(File dir)
    {
        fallbackBaseDir = dir;
    }

    /**
     * @return the root folder of the configuration; each toolkit is a sub-folder
     */
    public static synchronized File getConfBaseDir()
    {
        return (instance != null) ? instance.baseDir : locateBaseDir();
    }

    private static File locateBaseDir()
    {
        String path = System.getProperty(CONFIG_PATH_PROPERTY);
        if (path != null && path.trim().length() > 0)
        {
            return new File(path.trim());
        }
        if (fallbackBaseDir != null)
        {
            return fallbackBaseDir;
        }
        return new File("WEB-INF" + File.separator + "conf");
    }

    /** @return the config root of this instance */
    public File getBaseDir()
    {
        return baseDir;
    }

    /**
     * @return the toolkit folder names in load order ("default" first, then alphabetical); never null
     */
    public String[] getInstalledToolkits()
    {
        return toolkits.clone();
    }

    /**
     * @return the config.xml of every toolkit, in load order
     */
    public File[] getConfigFiles()
    {
        File[] files = new File[toolkits.length];
        for (int i = 0; i < toolkits.length; i++)
        {
            files[i] = new File(new File(baseDir, toolkits[i]), CONFIG_FILE);
        }
        return files;
    }

    /**
     * @param configClass the exact config class
     * @return the loaded instance, or null if the class is not registered
     */
    public Config getConfig(Class configClass)
    {
        synchronized (configs)
        {
            return (Config) configs.get(configClass);
        }
    }

    /**
     * Finds the toolkits, reads the registry and loads each registered config in order.
     * @throws FatalConfigurationException on a fatal error
     */
    void load() throws FatalConfigurationException
    {
        toolkits = findToolkits(baseDir);
        LOGGER.info("loading configuration from " + baseDir + ", toolkits " + Arrays.asList(toolkits));
        List classNames = readRegistry();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
        {
            loader = ConfigManager.class.getClassLoader();
        }
        for (int i = 0; i < classNames.size(); i++)
        {
            String name = (String) classNames.get(i);
            Config config;
            try
            {
                config = (Config) Class.forName(name, true, loader).newInstance();
            }
            catch (Exception e)
            {
                throw new FatalConfigurationException(new TUserMessage("config.class_not_found.error.msg", BUNDLE,
                        new Object[] { name, String.valueOf(e) }), e);
            }
            catch (LinkageError e)
            {
                throw new FatalConfigurationException(new TUserMessage("config.class_not_found.error.msg", BUNDLE,
                        new Object[] { name, String.valueOf(e) }), e);
            }
            try
            {
                initialize(config);
            }
            catch (ConfigurationException e)
            {
                LOGGER.error("configuration " + name + " skipped: " + e.getMessage(), e);
                continue;
            }
            synchronized (configs)
            {
                configs.put(config.getClass(), config);
            }
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("loaded config " + name);
            }
        }
    }

    private void initialize(Config config) throws ConfigurationException, FatalConfigurationException
    {
        if (config instanceof DigestibleConfig)
        {
            ((DigestibleConfig) config).initialize(this);
            return;
        }
        Method m;
        try
        {
            m = config.getClass().getMethod("initialize", new Class[] { ConfigManager.class });
        }
        catch (NoSuchMethodException e)
        {
            return;
        }
        try
        {
            m.invoke(config, new Object[] { this });
        }
        catch (InvocationTargetException e)
        {
            Throwable t = e.getTargetException();
            if (t instanceof FatalConfigurationException)
            {
                throw (FatalConfigurationException) t;
            }
            if (t instanceof ConfigurationException)
            {
                throw (ConfigurationException) t;
            }
            throw new FatalConfigurationException(new TUserMessage("config.init.error.msg", BUNDLE,
                    new Object[] { config.getClass().getName(), String.valueOf(t) }), t);
        }
        catch (IllegalAccessException e)
        {
            throw new FatalConfigurationException(new TUserMessage("config.init.error.msg", BUNDLE,
                    new Object[] { config.getClass().getName(), String.valueOf(e) }), e);
        }
    }

    private static String[] findToolkits(File root)
    {
        File[] dirs = root.listFiles();
        List names = new ArrayList();
        if (dirs != null)
        {
            for (int i = 0; i < dirs.length; i++)
            {
                if (dirs[i].isDirectory() && new File(dirs[i], CONFIG_FILE).isFile())
                {
                    names.add(dirs[i].getName());
                }
            }
        }
        java.util.Collections.sort(names);
        if (names.remove(DEFAULT_TOOLKIT))
        {
            names.add(0, DEFAULT_TOOLKIT);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private List readRegistry() throws FatalConfigurationException
    {
        List names = new ArrayList();
        File[] files = getConfigFiles();
        for (int i = 0; i < files.length; i++)
        {
            Document doc;
            try
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setValidating(false);
                doc = dbf.newDocumentBuilder().parse(files[i]);
            }
            catch (Exception e)
            {
                throw new FatalConfigurationException(new TUserMessage("config.parse.error.msg", BUNDLE,
                        new Object[] { files[i].getPath(), String.valueOf(e.getMessage()) }), e);
            }
            NodeList sections = doc.getElementsByTagName("configs");
            for (int s = 0; s < sections.getLength(); s++)
            {
                NodeList entries = ((Element) sections.item(s)).getElementsByTagName("config");
                for (int e = 0; e < entries.getLength(); e++)
                {
                    String name = ((Element) entries.item(e)).getAttribute("class").trim();
                    if (name.length() > 0 && !names.contains(name))
                    {
                        names.add(name);
                    }
                }
            }
        }
        return names;
    }
}
