/*
 * Names each monitored category with its string form, e.g. BLOCK reports as "lag" and LOADCOST as
 * "boot-time".
 */
package com.nd.apm;

public enum QCType {
    NONE("none"), CRASH("crash"), BLOCK("lag"),LOADCOST("boot-time"),MEMORYLEAK("mem-leak"),DATABASE("database"),NETWORK("net");
    private final String value;
    QCType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
