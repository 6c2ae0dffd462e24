package com.nd.hy.android.logger.core.filter;

import com.nd.hy.android.logger.core.LogMessage;

/**
 * Filtering log information that should be ignored
 */
public abstract class AbstractFilter {

    /**
     * The log passes this filter
     */
    public static final int ALLOW = 1;
    /**
     * The log is rejected by this filter
     */
    public static final int DENY = -1;
    /**
     * Filtering is off by default, so a new filter passes everything until setAccept(true).
     */
    private boolean accept = false;

    /**
     * Execute filtering
     */
    public abstract int decide(LogMessage event);

    /**
     * Start filtering, determine do not execute filtering based on conditions
     */
    public int filter(LogMessage event) {
        // While filtering is off, decide is never called.
        if (!this.accept) {
            return AbstractFilter.ALLOW;
        }
        int result = this.decide(event);
        // Any result other than ALLOW, not only DENY, is turned into DENY.
        if (result == AbstractFilter.ALLOW) {
            return AbstractFilter.ALLOW;
        }
        return AbstractFilter.DENY;
    }

    /**
     * Whether to open filtering
     */
    public boolean isAccept() {
        return accept;
    }

    /**
     * Set up whether to open filtering
     */
    public void setAccept(boolean accept) {
        this.accept = accept;
    }

}
