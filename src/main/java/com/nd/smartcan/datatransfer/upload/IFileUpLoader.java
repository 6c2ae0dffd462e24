package com.nd.smartcan.datatransfer.upload;

/** Sends a file's bytes for a data processor (none is built in; a processor may bring its own). */
public interface IFileUpLoader {
}
