package com.melvaza.ui.base.access;

import java.io.Serializable;

/**
 * A preference value shared by all sessions of one user. Subclasses need a public no-arg constructor,
 * synchronise on {@link #mutex} and call <code>reference.preferenceChanged()</code> after each change.
 */
public abstract class SharedPreference implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Set by the owner; told about changes. */
    public SharedPreferenceReference reference;

    /** The owner's lock object. */
    public transient Object mutex;

    /**
     * The owner's side of a shared preference.
     */
    public interface SharedPreferenceReference
    {
        /** The preference changed and must be stored. */
        void preferenceChanged();
    }
}
