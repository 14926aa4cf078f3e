package com.melvaza.ui.base.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.melvaza.sharedutils100.TUserMessage;

/**
 * A config that is a plain property set, read from <code>&lt;SimpleClassName&gt;.properties</code> in each
 * toolkit folder, in toolkit order (a later toolkit overrides a key of an earlier one).
 */
public class PropertyConfig implements Config
{
    private final Properties properties = new Properties();

    /** An empty property set until initialized. */
    public PropertyConfig()
    {
    }

    /**
     * Reads the property files of all toolkits.
     * @param mgr the config manager
     * @throws FatalConfigurationException if a file exists but cannot be read
     */
    public void initialize(ConfigManager mgr) throws FatalConfigurationException
    {
        String[] toolkits = mgr.getInstalledToolkits();
        String name = getClass().getSimpleName() + ".properties";
        for (int i = 0; i < toolkits.length; i++)
        {
            File f = new File(new File(mgr.getBaseDir(), toolkits[i]), name);
            if (!f.isFile())
            {
                continue;
            }
            try
            {
                InputStream in = new FileInputStream(f);
                try
                {
                    properties.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                throw new FatalConfigurationException(new TUserMessage("config.parse.error.msg", ConfigManager.BUNDLE,
                        new Object[] { f.getPath(), e.getMessage() }), e);
            }
        }
    }

    /** @return the loaded properties, never null */
    public Properties getProperties()
    {
        return properties;
    }

    /** {@inheritDoc} */
    public Object getConfigItem(String id)
    {
        return properties.getProperty(id);
    }

    /** {@inheritDoc} */
    public String[] getConfigItemIDs()
    {
        return properties.keySet().toArray(new String[properties.size()]);
    }
}
