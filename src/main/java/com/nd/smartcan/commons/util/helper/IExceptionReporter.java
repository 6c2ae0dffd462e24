package com.nd.smartcan.commons.util.helper;

import java.util.Map;

/** Reports a caught failure somewhere (set with UploadExceptionUtils.setIExceptionReporter). */
public interface IExceptionReporter {
    boolean reportException(String fragmentTag, String action, String comment, Exception exception,
                            String rawResult, String options, Map<String, Object> postParams);
}
