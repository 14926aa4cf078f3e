package com.melvaza.ui.base.command.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melvaza.ui.base.config.ConfigManager;
import com.melvaza.ui.base.config.ConfigurationException;
import com.melvaza.ui.base.config.DigestibleConfig;
import com.melvaza.ui.base.config.FatalConfigurationException;
import com.melvaza.ui.base.context.ContextSet;

/**
 * The configured commands, forward groups and global forwards: the <code>&lt;commands&gt;</code> section.
 */
public class CommandDescriptorSet extends DigestibleConfig
{
    private final Map commands = new LinkedHashMap();
    private final Map groups = new HashMap();
    private final Map globalForwards = new HashMap();

    /** An empty set; filled by the configuration. */
    public CommandDescriptorSet()
    {
        setTopElement("*/commands");
    }

    /**
     * Parses the configuration, then optimizes the criteria of the forward groups.
     * {@inheritDoc}
     */
    public void initialize(ConfigManager mgr) throws ConfigurationException, FatalConfigurationException
    {
        super.initialize(mgr);
        for (Iterator it = groups.values().iterator(); it.hasNext();)
        {
            List entries = (List) it.next();
            for (int i = 0; i < entries.size(); i++)
            {
                ((Forward) entries.get(i)).optimize();
            }
        }
    }

    /**
     * Adds a command; a later one with the same id replaces the earlier one.
     * @param cd the descriptor
     */
    public void addCommandDescriptor(CommandDescriptor cd)
    {
        commands.put(cd.getId(), cd);
    }

    /**
     * Adds the entries of a forward group; an entry for a command already in the group adds its
     * criteria to that entry.
     * @param group the group
     */
    public void addForwardGroup(ForwardGroup group)
    {
        List entries = (List) groups.get(group.getId());
        if (entries == null)
        {
            entries = new ArrayList();
            groups.put(group.getId(), entries);
        }
        for (int i = 0; i < group.entries.size(); i++)
        {
            Forward f = (Forward) group.entries.get(i);
            Forward existing = null;
            for (int j = 0; j < entries.size() && existing == null; j++)
            {
                if (((Forward) entries.get(j)).getCommandID().equals(f.getCommandID()))
                {
                    existing = (Forward) entries.get(j);
                }
            }
            if (existing == null)
            {
                entries.add(f);
            }
            else
            {
                existing.mergeFrom(f);
            }
        }
    }

    /**
     * Adds a global forward (see CommandDescriptor.addForward).
     * @param name the name
     * @param jsp a view
     * @param command a command id
     * @param redirect a URL
     * @param cgi "true" for the CGI
     */
    public void addGlobalForward(String name, String jsp, String command, String redirect, String cgi)
    {
        globalForwards.put(name, ForwardTarget.create(name, jsp, command, redirect, cgi));
    }

    /**
     * @param name the forward name
     * @return the global target, or null
     */
    public ForwardTarget getGlobalForward(String name)
    {
        return (ForwardTarget) globalForwards.get(name);
    }

    /**
     * @param id the command id
     * @return the descriptor, or null
     */
    public CommandDescriptor getCommandDescriptor(String id)
    {
        return (CommandDescriptor) commands.get(id);
    }

    /**
     * @param id a forward group id
     * @param cs the contexts of the request
     * @return the group's entries whose criteria are all available (maybe none), or null if id is no
     *         forward group
     */
    public Iterator getForwardIterator(String id, ContextSet cs)
    {
        List entries = (List) groups.get(id);
        if (entries == null)
        {
            return null;
        }
        List available = new ArrayList();
        for (int i = 0; i < entries.size(); i++)
        {
            Forward f = (Forward) entries.get(i);
            if (f.isAvailable(cs))
            {
                available.add(f);
            }
        }
        return available.iterator();
    }

    /** {@inheritDoc} */
    public Object getConfigItem(String id)
    {
        return getCommandDescriptor(id);
    }

    /** {@inheritDoc} */
    public String[] getConfigItemIDs()
    {
        return (String[]) commands.keySet().toArray(new String[commands.size()]);
    }

    /**
     * A forward group while it is read from the configuration.
     */
    public static class ForwardGroup
    {
        private String id;
        private final List entries = new ArrayList();

        /** @return the group id */
        public String getId()
        {
            return id;
        }

        /**
         * @param id the group id
         */
        public void setId(String id)
        {
            this.id = id;
        }

        /**
         * @param f an entry
         */
        public void addForward(Forward f)
        {
            entries.add(f);
        }
    }
}
