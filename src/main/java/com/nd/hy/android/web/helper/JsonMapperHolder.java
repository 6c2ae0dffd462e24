/*
 * Holds one Jackson ObjectMapper in a package-visible field for reuse.
 */
package com.nd.hy.android.web.helper;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 持有JsonMapper实例
 */
public class JsonMapperHolder {

    ObjectMapper mapper = new ObjectMapper();

}
