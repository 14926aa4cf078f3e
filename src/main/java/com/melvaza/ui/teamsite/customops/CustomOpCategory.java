package com.melvaza.ui.teamsite.customops;

import java.io.Serializable;

/**
 * CustomOpCategory contains info about a single operation category, built in or configured in
 * the custom-operations config.
 */
public class CustomOpCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDisplayName(String dname) {
        displayName = dname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    String id = null;
    String displayName = null;
    String description = null;
}
