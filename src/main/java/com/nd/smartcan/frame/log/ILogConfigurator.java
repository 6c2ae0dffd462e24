package com.nd.smartcan.frame.log;

/** Applies ConfigureLog4J's settings to a logging back end. */
public interface ILogConfigurator {
    void configure();

    /** Sets the root level and returns the level in effect. */
    String setRootLevel(String rootLevel, String defaultRootLevel);

    void setLevel(String loggerName, String level);

    void canConfigure(boolean canConfigure);
}
