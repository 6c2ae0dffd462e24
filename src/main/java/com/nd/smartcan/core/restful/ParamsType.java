package com.nd.smartcan.core.restful;

/** How a ClientResource sends its fields: a JSON body or a form. */
public enum ParamsType {
    JSON,
    FORM
}
