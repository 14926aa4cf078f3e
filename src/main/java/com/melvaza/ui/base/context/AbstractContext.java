package com.melvaza.ui.base.context;

/**
 * Base class of contexts that declare their bean-property/parameter mapping.
 */
public abstract class AbstractContext implements Context
{
    /** A new context. */
    public AbstractContext()
    {
    }

    /**
     * @return the mapping between bean properties and request parameters; may be empty
     */
    public abstract ParamProperty[] getNeededProperties();
}
