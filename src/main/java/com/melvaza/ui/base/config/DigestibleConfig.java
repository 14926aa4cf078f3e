package com.melvaza.ui.base.config;

import java.io.File;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.FromXmlRuleSet;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.sharedutils100.TUserMessage;

/**
 * A config filled by parsing every toolkit's <code>config.xml</code> with commons-digester, using the
 * rules in the classpath resource <code>&lt;class name with slashes&gt;.rules</code> (digester xmlrules),
 * whose patterns are relative to the top element.
 */
public abstract class DigestibleConfig implements Config
{
    private static final Log LOGGER = LogFactory.getLog(DigestibleConfig.class);

    private String topElement = null;

    /** A config with no top element: the rule patterns are used as they are. */
    public DigestibleConfig()
    {
    }

    /**
     * Sets the digester pattern under which the rules apply, e.g. <code>*&#47;workflow-config</code>. A
     * plain name without <code>/</code> or <code>*</code> also matches at any depth.
     * @param pattern the pattern
     */
    protected void setTopElement(String pattern)
    {
        this.topElement = pattern;
    }

    /**
     * @return the pattern prefix of the rules
     */
    protected String getRulesPrefix()
    {
        if (topElement == null || topElement.length() == 0)
        {
            return "";
        }
        if (topElement.indexOf('/') < 0 && topElement.indexOf('*') < 0)
        {
            return "*/" + topElement;
        }
        return topElement;
    }

    /**
     * Parses the config.xml of every toolkit, in order, with this config as the digester root.
     * @param mgr the config manager
     * @throws ConfigurationException not thrown here; subclasses may
     * @throws FatalConfigurationException if the rules are missing or a file cannot be parsed
     */
    public void initialize(ConfigManager mgr) throws ConfigurationException, FatalConfigurationException
    {
        String rulesName = getClass().getName().replace('.', '/') + ".rules";
        ClassLoader loader = getClass().getClassLoader();
        URL rules = (loader == null) ? null : loader.getResource(rulesName);
        if (rules == null)
        {
            throw new FatalConfigurationException(new TUserMessage("config.rules_not_found.error.msg", ConfigManager.BUNDLE,
                    new Object[] { rulesName }));
        }
        File[] files = mgr.getConfigFiles();
        for (int i = 0; i < files.length; i++)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("digesting " + files[i] + " for " + getClass().getName());
            }
            Digester digester = new Digester();
            digester.setValidating(false);
            digester.setClassLoader(loader);
            digester.push(this);
            try
            {
                new FromXmlRuleSet(rules).addRuleInstances(digester, getRulesPrefix());
                digester.parse(files[i]);
            }
            catch (Exception e)
            {
                throw new FatalConfigurationException(new TUserMessage("config.parse.error.msg", ConfigManager.BUNDLE,
                        new Object[] { files[i].getPath(), String.valueOf(e.getMessage()) }), e);
            }
        }
    }
}
