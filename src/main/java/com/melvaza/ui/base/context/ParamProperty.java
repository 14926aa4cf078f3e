package com.melvaza.ui.base.context;

/**
 * Maps a bean property of a context to a request parameter.
 */
public class ParamProperty
{
    private final String propertyName;
    private final String paramName;

    /**
     * @param name the property and parameter name
     */
    public ParamProperty(String name)
    {
        this(name, name);
    }

    /**
     * @param propertyName the bean property
     * @param paramName the request parameter
     */
    public ParamProperty(String propertyName, String paramName)
    {
        this.propertyName = propertyName;
        this.paramName = paramName;
    }

    /** @return the bean property */
    public String getPropertyName()
    {
        return propertyName;
    }

    /** @return the request parameter */
    public String getParamName()
    {
        return paramName;
    }
}
