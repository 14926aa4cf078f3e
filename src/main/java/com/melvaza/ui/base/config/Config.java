package com.melvaza.ui.base.config;

/**
 * A configuration object that ConfigManager loads at start-up.
 */
public interface Config
{
    /**
     * @param id the item id
     * @return the item with this id, or null
     */
    Object getConfigItem(String id);

    /**
     * @return the ids of all items
     */
    String[] getConfigItemIDs();
}
