package com.melvaza.ui.base.config;

import java.io.File;
import java.net.URL;

/**
 * Test helper: loads a configuration from a test resource folder and installs it as the instance.
 */
public final class TestConfigs
{
    private TestConfigs()
    {
    }

    /**
     * @param resourceDir the classpath folder holding the toolkits
     * @return the loaded manager
     * @throws Exception if loading fails
     */
    public static ConfigManager load(String resourceDir) throws Exception
    {
        URL url = TestConfigs.class.getClassLoader().getResource(resourceDir);
        ConfigManager mgr = new ConfigManager(new File(url.toURI()));
        ConfigManager old = ConfigManager.install(mgr);
        try
        {
            mgr.load();
        }
        finally
        {
            ConfigManager.install(old);
        }
        return mgr;
    }

    /**
     * Installs a configuration loaded from a test resource folder.
     * @param resourceDir the classpath folder holding the toolkits
     * @return the instance it replaced, for {@link #restore(ConfigManager)}
     * @throws Exception if loading fails
     */
    public static ConfigManager use(String resourceDir) throws Exception
    {
        return ConfigManager.install(load(resourceDir));
    }

    /**
     * @param previous the instance to put back (null: load again on next use)
     */
    public static void restore(ConfigManager previous)
    {
        ConfigManager.install(previous);
    }
}
