/*
 * Stand-in for the content server's client SDK (in-process stand-in): StorePopulation, fills the store from
 * populate.xml at web-app start.
 */
package com.melvaza.cssdk.population;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import java.util.Properties;

/**
 * Fills the store from populate.xml at web-app start.
 */
public class StorePopulation {
    /** Client whose identity performs the population (may be null: then a system client is used). */
    public StorePopulation(CSClient client) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /** Values for ${name} references in the population file. */
    public void setVariableLookupTable(Properties variables) {
        throw new UnsupportedOperationException("TODO WP5");
    }

    /**
     * Reads the XML file and creates missing users, groups, branches, workareas, dirs, files, ACLs; existing objects
     * are kept.
     */
    public void populate(String populationXmlPath) throws org.dom4j.DocumentException, CSException {
        throw new UnsupportedOperationException("TODO WP5");
    }
}
