package com.nd.hy.android.reader.core.model;

/**
 * How pages are laid out in the reader.
 */
public enum ViewMode {
    SINGLE_PAGE
}
