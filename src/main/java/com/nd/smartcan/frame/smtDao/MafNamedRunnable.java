/*
 * Subclasses put their work in execute; the final run gives the current thread the formatted name
 * for that work and restores the old name in finally, even when execute throws.
 */
package com.nd.smartcan.frame.smtDao;

/** A runnable that names its thread while it runs. */
public abstract class MafNamedRunnable implements Runnable {
    protected final String name;

    public MafNamedRunnable(String format, Object... args) {
        // With no arguments the format is used verbatim, so a '%' in it is never parsed.
        this.name = args == null || args.length == 0 ? format : String.format(format, args);
    }

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }

    protected abstract void execute();
}
