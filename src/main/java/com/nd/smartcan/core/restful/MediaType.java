package com.nd.smartcan.core.restful;

import java.util.Locale;

/**
 * @brief Represents the metadata defining the nature of the content.
 */
public class MediaType extends Metadata {

    /** APPLICATION_JSON **/
    public static final MediaType APPLICATION_JSON = new MediaType("application/json",
            "JavaScript Object Notation document");

    /** APPLICATION_ND_JSON **/
    public static final MediaType APPLICATION_ND_JSON = new MediaType(
            "application/dev.nd+json", "ND JavaScript Object Notation document");

    /**
     * Constructor.
     * 
     * @param name
     *            The name.
     * @param description
     *            The description.
     */
    public MediaType(String name, String description) {
        super(name, description);
    }

    @Override
    public final boolean equals(Object object) {
        // The name is compared without regard to case, so "Application/JSON" equals
        // APPLICATION_JSON. A null name on this side throws.
        return (object instanceof MediaType)
                && getName().equalsIgnoreCase(((MediaType)object).getName());
    }

    @Override
    public final int hashCode() {
        String name = getName();
        // The name is lowercased with a fixed locale so equal names give equal hashes whatever the
        // device locale.
        return (name == null) ? 0 : name.toLowerCase(Locale.ENGLISH).hashCode();
    }

}
