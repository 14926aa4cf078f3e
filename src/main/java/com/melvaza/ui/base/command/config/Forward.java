package com.melvaza.ui.base.command.config;

import java.util.ArrayList;
import java.util.List;

import com.melvaza.ui.base.context.ContextSet;

/**
 * One entry of a forward group: the command it dispatches to and its criteria.
 */
public class Forward
{
    private String commandID;
    private final List criteria = new ArrayList();

    /** An empty entry (configuration). */
    public Forward()
    {
    }

    /** @return the command this entry dispatches to */
    public String getCommandID()
    {
        return commandID;
    }

    /**
     * @param commandID the command id (configuration attribute <code>command</code>)
     */
    public void setCommand(String commandID)
    {
        this.commandID = commandID;
    }

    /**
     * Adds a criterium, merging it into one of the same class where both allow it.
     * @param c the criterium
     */
    public void addCriterium(CommandCriterium c)
    {
        for (int i = 0; i < criteria.size(); i++)
        {
            CommandCriterium existing = (CommandCriterium) criteria.get(i);
            if (existing.getClass() == c.getClass() && existing.canMerge() && c.canMerge() && existing.merge(c))
            {
                return;
            }
        }
        criteria.add(c);
    }

    /**
     * Adds the criteria of another entry for the same command.
     * @param other the other entry
     */
    void mergeFrom(Forward other)
    {
        for (int i = 0; i < other.criteria.size(); i++)
        {
            addCriterium((CommandCriterium) other.criteria.get(i));
        }
    }

    /**
     * Replaces each criterium by its optimized form.
     */
    void optimize()
    {
        for (int i = 0; i < criteria.size(); i++)
        {
            criteria.set(i, ((CommandCriterium) criteria.get(i)).optimize());
        }
    }

    /**
     * @param cs the contexts
     * @return true if every criterium is available
     */
    public boolean isAvailable(ContextSet cs)
    {
        for (int i = 0; i < criteria.size(); i++)
        {
            if (!((CommandCriterium) criteria.get(i)).isAvailable(cs))
            {
                return false;
            }
        }
        return true;
    }
}
