package com.melvaza.ui.base.widget;

/**
 * A column of a list view: the bean property (or data expression) shown, and its data type.
 */
public class ViewcolumnTag extends Widget
{
    private static final long serialVersionUID = 1L;

    private String property;
    private String type;
    private String label;

    /** A new column. */
    public ViewcolumnTag()
    {
    }

    /** {@inheritDoc} */
    protected void reset()
    {
        super.reset();
        property = null;
        type = null;
        label = null;
    }

    /** @return the property or expression, may be null */
    public String getProperty()
    {
        return property;
    }

    /**
     * @param property the property or expression
     */
    public void setProperty(String property)
    {
        this.property = property;
    }

    /** @return the data type of the values, may be null */
    public String getType()
    {
        return type;
    }

    /**
     * @param type the data type of the values
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /** @return the column heading (a bundle key or text), may be null */
    public String getLabel()
    {
        return label;
    }

    /**
     * @param label the column heading
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    /** {@inheritDoc} */
    public String toString()
    {
        return getClass().getName() + "{id:" + getId() + ",property:" + property + ",type:" + type + "}";
    }
}
