package com.nd.hy.android.logger.core.appender;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.filter.AbstractFilter;
import com.nd.hy.android.logger.core.internal.InternalLogger;
import com.nd.hy.android.logger.core.layout.AbstractLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes log messages somewhere. It is activated on its first message, runs the messages through
 * its filters, formats them with its layout and hands them to append.
 */
public abstract class Appender {
    private String name;

    private boolean async;

    private AbstractLayout layout;

    private final List<AbstractFilter> filters = new CopyOnWriteArrayList<>();

    private boolean activated;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An asynchronous appender is called on the dispatcher thread, others on the logging thread.
     */
    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public AbstractLayout getLayout() {
        return layout;
    }

    public void setLayout(AbstractLayout layout) {
        this.layout = layout;
    }

    public void addFilter(AbstractFilter filter) {
        filters.add(filter);
    }

    public synchronized void doAppend(LogMessage message) {
        if (!activated) {
            activated = activateHandler();
            if (!activated) {
                InternalLogger.error("Appender " + name + " cannot be activated.");
                return;
            }
        }
        for (AbstractFilter filter : filters) {
            if (filter.filter(message) == AbstractFilter.DENY) {
                return;
            }
        }
        String formatted = layout == null ? message.getMessage() : layout.format(message);
        try {
            append(message, formatted);
        } catch (Exception e) {
            InternalLogger.error("Appender " + name + " failed to append. Cause " + e.getMessage(), e);
        }
    }

    /**
     * Opens what the appender writes to; false if it cannot.
     */
    public boolean activateHandler() {
        return true;
    }

    public abstract void append(LogMessage record, String formattedMessage) throws Exception;
}
