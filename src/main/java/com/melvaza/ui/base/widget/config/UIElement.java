package com.melvaza.ui.base.widget.config;

/**
 * A configured UI element.
 */
public interface UIElement
{
    /** @return the configuration id */
    String getId();
}
