package com.melvaza.ui.base.access;

import java.io.Serializable;
import java.util.List;

import com.melvaza.ui.base.context.Context;

/**
 * The current user's stored preferences; the implementation class is configured in the UI
 * configuration.
 */
public abstract class UserPreferencesContext implements Context
{
    /** A new context. */
    public UserPreferencesContext()
    {
    }

    /**
     * @param key the key
     * @return the value, or null if not set
     */
    public abstract String getString(String key);

    /**
     * @param key the key
     * @return the value, or null
     */
    public abstract Integer getInt(String key);

    /**
     * @param key the key
     * @return the value, or null
     */
    public abstract Boolean getBoolean(String key);

    /**
     * @param key the key
     * @return a live, shared list; changing it marks the key dirty
     */
    public abstract List getList(String key);

    /**
     * @param key the key
     * @param value the value
     */
    public abstract void setString(String key, String value);

    /**
     * @param key the key
     * @param value the value
     */
    public abstract void setObject(String key, Serializable value);

    /**
     * @param key the key
     */
    public abstract void remove(String key);

    /**
     * Persists the changes.
     */
    public abstract void flush();
}
