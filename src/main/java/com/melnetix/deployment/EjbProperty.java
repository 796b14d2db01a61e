package com.melnetix.deployment;

import java.io.Serializable;

/**
 * Description and display name of a module's ejb descriptor.
 */
public class EjbProperty implements Serializable {
    private String description;
    private String displayName;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
