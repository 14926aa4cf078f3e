package com.melvaza.ui.teamsite.workflow.wft;

import java.io.Serializable;

/**
 * One available workflow template: the path passed to the instantiator and the name shown.
 */
public class Wft implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String name;

    /**
     * @param path the template file path, as configured
     * @param name the template name, as configured
     */
    public Wft(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Gives "name (path)".
     */
    public String toString() {
        return name + " (" + path + ")";
    }
}
