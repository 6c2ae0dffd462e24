package com.nd.smartcan.datatransfer.SelfException;

/** The same transfer is already queued or running. */
public class DuplicateTaskException extends Exception {
    public DuplicateTaskException(String message) {
        super(message);
    }
}
