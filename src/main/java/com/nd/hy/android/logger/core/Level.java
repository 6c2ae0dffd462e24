package com.nd.hy.android.logger.core;

/**
 * Log levels, lowest first. A category drops messages whose level compares below its own.
 */
public enum Level {
    VERBOSE(0, "VERBOSE"),
    DEBUG(1, "DEBUG"),
    INFO(2, "INFO"),
    WARN(3, "WARN"),
    ERROR(4, "ERROR");

    private final int value;

    private final String name;

    Level(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Positive when this level is above the other one.
     */
    public int compare(Level other) {
        return value - other.value;
    }

    /**
     * The level of the given name, ignoring case; null for an unknown or null name.
     */
    public static Level getLevel(String name) {
        if (name == null) {
            return null;
        }
        for (Level level : values()) {
            if (level.name.equalsIgnoreCase(name.trim())) {
                return level;
            }
        }
        return null;
    }
}
