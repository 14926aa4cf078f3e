package com.melvaza.ui.base.util;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.sharedutils100.TUserMessage;
import com.melvaza.sharedutils100.xml.Log4jConfigXml;
import com.melvaza.sharedutils100.xml.Log4jConfigXmlException;
import com.melvaza.ui.base.config.Config;
import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.config.FatalConfigurationException;

/**
 * Configures log4j from the first <code>log4j.xml</code> found in the toolkit folders (in toolkit order)
 * and offers it as the item <code>ROOT_CONFIG</code>.
 */
public class LoggerLoader implements Config
{
    /** The item id of the root log4j configuration. */
    public static final String ROOT_CONFIG = "ROOT_CONFIG";

    /** The file name looked for in each toolkit folder. */
    public static final String LOG4J_FILE = "log4j.xml";

    private static final Log LOGGER = LogFactory.getLog(LoggerLoader.class);

    private Log4jConfigXml root = null;

    /**
     * Reads the log4j configuration and applies it.
     * @param mgr the config manager
     * @throws FatalConfigurationException if the file exists but cannot be read or applied
     */
    public void initialize(ConfigManager mgr) throws FatalConfigurationException
    {
        String[] toolkits = mgr.getInstalledToolkits();
        for (int i = 0; i < toolkits.length && root == null; i++)
        {
            File f = new File(new File(mgr.getBaseDir(), toolkits[i]), LOG4J_FILE);
            if (!f.isFile())
            {
                continue;
            }
            try
            {
                root = new Log4jConfigXml(f);
                root.register();
            }
            catch (Log4jConfigXmlException e)
            {
                throw new FatalConfigurationException(new TUserMessage("config.parse.error.msg", ConfigManager.BUNDLE,
                        new Object[] { f.getPath(), e.getMessage() }), e);
            }
            LOGGER.info("log4j configured from " + f);
        }
        if (root == null)
        {
            LOGGER.warn("no " + LOG4J_FILE + " in the toolkits under " + mgr.getBaseDir());
        }
    }

    /** {@inheritDoc} */
    public Object getConfigItem(String id)
    {
        return ROOT_CONFIG.equals(id) ? root : null;
    }

    /** {@inheritDoc} */
    public String[] getConfigItemIDs()
    {
        return (root == null) ? new String[0] : new String[] { ROOT_CONFIG };
    }
}
