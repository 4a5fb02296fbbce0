package com.valsalor.dvsdk.entities;

/** The mode that the bootstrap answer names under "mod". */
public enum ModeDefinition {
    DEFAULT,
    DEBUG;

    /** DEBUG for "debug" in any case; anything else is the default mode. */
    public static ModeDefinition fromString(String value) {
        return "debug".equalsIgnoreCase(value) ? DEBUG : DEFAULT;
    }
}
