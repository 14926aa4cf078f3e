package com.melvaza.ui.base.impl.config;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.melvaza.ui.base.config.ConfigManager;

/**
 * Loads the configuration when the web application starts (a fatal configuration error stops the
 * start). Without the system property <code>iw.client.config.path</code> the config root is the web
 * application's <code>WEB-INF/conf</code>. Declare it before the other listeners.
 */
public class ConfigStartupListener implements ServletContextListener
{
    /** {@inheritDoc} */
    public void contextInitialized(ServletContextEvent sce)
    {
        String conf = sce.getServletContext().getRealPath("/WEB-INF/conf");
        if (conf != null)
        {
            ConfigManager.setFallbackConfBaseDir(new File(conf));
        }
        ConfigManager.instance();
    }

    /** {@inheritDoc} */
    public void contextDestroyed(ServletContextEvent sce)
    {
    }
}
