package com.melvaza.ui.teamsite.workflow.job;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Configuration of a new-job-command.
 */
public class NewJobConfiguration {

    /**
     * Like the other string fields, this starts as an empty string rather than null, so getters
     * return "" until a setter is called.
     */
    private String id = "";

    /** Stores whether the debug mode for new job is enabled */
    private String debugMode = "";

    /** Stores whether use defaults is specified or not */
    private String useDefaults = "";

    private static final Log LOGGER
        = LogFactory.getLog(NewJobConfiguration.class);


    /**
     * Constructs a new configuration.
     */
    public NewJobConfiguration() {
        LOGGER.debug("Creating NewJobConfiguration");
    }

    /**
     * Constructs a new configuration.
     *
     * @param useDefaults whether use defaults is specified (as String).
     * @param debugMode the debug mode flag (as String).
     */
    public NewJobConfiguration(String useDefaults, String debugMode) {
        StringBuffer sb = new StringBuffer("Creating NewJobConfiguration ");
        sb.append("with useDefaults=" + useDefaults);
        sb.append(" and debugMode=" + debugMode);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(sb.toString());
        }
        // Goes through the setters so each value is also logged when debug is on.
        setDebugMode(debugMode);
        setUseDefaults(useDefaults);
    }

    /**
     * Sets the ID.
     *
     * @param id the ID.
     */
    public void setID(String id) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("setID: " + id);
        }
        this.id = id;
    }
    /**
     * Gets the ID.
     *
     * @return the ID.
     */
    public String getID() {
        return this.id;
    }

    /**
     * Sets the debug mode.
     *
     * @param aValue the debug mode flag (as String).
     */
    public void setDebugMode(String aValue) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting debug mode to " + aValue);
        }
        this.debugMode  = aValue;
    }

    /**
     * Gets the debug mode.
     *
     * @return the debug mode flag (as String).
     */
    public String getDebugMode() {
        return this.debugMode;
    }

    /**
     * Gets the debug mode flag.
     *
     * @return the debug mode flag
     */
    public boolean getDebugModeFlag() {
        // Boolean.valueOf is true only for "true" in any case; null, "", "yes" or "1" all give
        // false.
        return Boolean.valueOf(this.debugMode).booleanValue();
    }

    /**
     * Sets whether use defaults is specified.
     *
     * @param useDefaults whether use defaults is specified (as String).
     */
    public void setUseDefaults(String useDefaults) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Setting use defaults to " + useDefaults);
        }
        this.useDefaults = useDefaults;
    }

    /**
     * Gets whether use defaults is specified.
     *
     * @return the flag whether use defaults is specified or not.
     */
    public String getUseDefaults() {
        return this.useDefaults;
    }

    /**
     * Gets whether use defaults is specified.
     *
     * @return the flag whether use defaults is specified
     */
    public boolean getUseDefaultsFlag() {
        // Same parsing as the debug flag: only "true", in any case, yields true.
        return Boolean.valueOf(this.useDefaults).booleanValue();
    }
}
