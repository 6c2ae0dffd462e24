package com.nd.smartcan.core.restful;

import java.util.Locale;

/**
 * @brief Represents the entity encoding metadata.
 */
public class EnCodings extends Metadata {

    /** GZIP */
    public static final EnCodings GZIP = new EnCodings("gzip", "GZip compression");

    /**
     * Constructor.
     * 
     * @param name
     *            The name.
     * @param description
     *            The description.
     */
    public EnCodings(String name, String description) {
        super(name, description);
    }

    @Override
    public final boolean equals(Object object) {
        // The name is compared without regard to case, so "GZIP" equals "gzip". A null name on
        // this side throws.
        return (object instanceof EnCodings)
                && getName().equalsIgnoreCase(((EnCodings)object).getName());
    }

    @Override
    public final int hashCode() {
        String name = getName();
        // The name is lowercased so the hash agrees with the case-blind equals; ENGLISH keeps the
        // result the same on locales such as Turkish.
        return (name == null) ? 0 : name.toLowerCase(Locale.ENGLISH).hashCode();
    }
}
