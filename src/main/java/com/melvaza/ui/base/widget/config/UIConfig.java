package com.melvaza.ui.base.widget.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.melvaza.ui.base.config.DigestibleConfig;
import com.melvaza.ui.base.wizard.Wizard;

/**
 * The <code>&lt;ui-config&gt;</code> section: configured UI elements (Widget beans such as PagedListTag
 * with ViewcolumnTag columns, LinkTag defaults, buttons), implementation bindings of framework base
 * types, session-scoped context classes, UI preference defaults and wizards.
 */
public class UIConfig extends DigestibleConfig
{
    private static final Log LOGGER = LogFactory.getLog(UIConfig.class);

    private final List elements = new ArrayList();
    private final Map implementationNames = new LinkedHashMap();
    private final Map implementations = new HashMap();
    private final Set sessionContextNames = new HashSet();
    private final Map preferences = new HashMap();
    private final Map wizards = new HashMap();

    /** An empty UI configuration; filled by the configuration. */
    public UIConfig()
    {
        setTopElement("*/ui-config");
    }

    /**
     * @param elementClass the element class (a subclass matches too)
     * @param id the id
     * @return the element, or null
     */
    public UIElement getUIElement(Class elementClass, String id)
    {
        if (id == null)
        {
            return null;
        }
        for (int i = 0; i < elements.size(); i++)
        {
            UIElement e = (UIElement) elements.get(i);
            if (elementClass.isInstance(e) && id.equals(e.getId()))
            {
                return e;
            }
        }
        return null;
    }

    /**
     * Adds an element; a later element with the same class and id goes before the earlier one.
     * @param element the element
     */
    public void addElement(UIElement element)
    {
        elements.add(0, element);
    }

    /**
     * Binds a base type to its implementation class.
     * @param base the base class name
     * @param impl the implementation class name
     */
    public void addImplementation(String base, String impl)
    {
        synchronized (implementations)
        {
            implementationNames.put(base, impl);
            implementations.clear();
        }
    }

    /**
     * @param base a base class
     * @return the configured implementation of base (or of a class that extends base), or null
     */
    public Class getImplementation(Class base)
    {
        synchronized (implementations)
        {
            if (implementations.containsKey(base))
            {
                return (Class) implementations.get(base);
            }
            Class impl = null;
            String name = (String) implementationNames.get(base.getName());
            if (name != null)
            {
                impl = load(name);
            }
            else
            {
                for (java.util.Iterator it = implementationNames.values().iterator(); it.hasNext() && impl == null;)
                {
                    Class c = load((String) it.next());
                    if (c != null && c != base && base.isAssignableFrom(c))
                    {
                        impl = c;
                    }
                }
            }
            implementations.put(base, impl);
            return impl;
        }
    }

    /**
     * Marks a context class as session-scoped.
     * @param className the context class name
     */
    public void addSessionContext(String className)
    {
        sessionContextNames.add(className);
    }

    /**
     * @param contextClass a context class
     * @return true if it is kept in the HTTP session
     */
    public boolean isSessionContext(Class contextClass)
    {
        return sessionContextNames.contains(contextClass.getName());
    }

    /**
     * Sets a UI preference default.
     * @param name the preference name
     * @param value the value
     */
    public void addPreference(String name, String value)
    {
        preferences.put(name, value);
    }

    /**
     * @param name the preference name
     * @return the configured default, or null
     */
    public String getPreference(String name)
    {
        return (String) preferences.get(name);
    }

    /**
     * @param wizard a wizard definition
     */
    public void addWizard(Wizard wizard)
    {
        wizards.put(wizard.getId(), wizard);
    }

    /**
     * @param id the wizard id
     * @return the wizard, or null
     */
    public Wizard getWizard(String id)
    {
        return (id == null) ? null : (Wizard) wizards.get(id);
    }

    /** {@inheritDoc} */
    public Object getConfigItem(String id)
    {
        return getUIElement(UIElement.class, id);
    }

    /** {@inheritDoc} */
    public String[] getConfigItemIDs()
    {
        String[] ids = new String[elements.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = ((UIElement) elements.get(i)).getId();
        }
        return ids;
    }

    private static Class load(String name)
    {
        try
        {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return Class.forName(name, true, loader != null ? loader : UIConfig.class.getClassLoader());
        }
        catch (Exception e)
        {
            LOGGER.error("configured implementation " + name + " cannot be loaded: " + e);
            return null;
        }
        catch (LinkageError e)
        {
            LOGGER.error("configured implementation " + name + " cannot be loaded: " + e);
            return null;
        }
    }
}
