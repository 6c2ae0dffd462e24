package com.nd.hy.android.error.log.model;

import java.io.Serializable;

/**
 * The resource that failed: name, id, type (VIDEO / DOCUMENT), URL and file format.
 */
public class ResourceMessage implements Serializable {
    public String name;
    public String resId;
    public String type;
    public String url;
    public String format;
}
