/*
 * Builds the three message parts of an error report by filling their public fields directly.
 * ErrorType and ResourceType supply the localized description, the numeric code and the type name,
 * and the resource format is derived from the URL.
 */
package com.nd.hy.android.error.log.helper;

import android.content.Context;

import com.nd.hy.android.error.log.model.ErrorMessage;
import com.nd.hy.android.error.log.model.ErrorType;
import com.nd.hy.android.error.log.model.RequestMessage;
import com.nd.hy.android.error.log.model.ResourceMessage;
import com.nd.hy.android.error.log.model.ResourceType;

public class MessageFactory {

    public static ErrorMessage createErrorMessage(Context context, ErrorType errorType, String cause) {

        ErrorMessage message = new ErrorMessage();
        message.errorType = errorType;
        message.cause = cause;
        // The description is empty when context is null, while the code comes from getCode, which
        // needs no context.
        message.message = errorType.getDescription(context, errorType);
        message.code = errorType.getCode(errorType);
        return message;
    }

    public static ResourceMessage createResourceMessage(ResourceType type, String name, String resId, String url) {

        ResourceMessage message = new ResourceMessage();
        message.name = name;
        message.resId = resId;
        message.type = type.getTypeName(type);
        message.url = url;
        // The format is whatever follows the last dot of the URL; for example, a URL ending in
        // clip.mp4 gives mp4. A null or empty URL gives an empty string.
        message.format = ClassNameUtils.getSimpleName(url);
        return message;
    }

    public static RequestMessage createRequestMessage(String request, String ip, String responseHeader, String responseBody) {

        RequestMessage message = new RequestMessage();
        message.request = request;
        message.ip = ip;
        message.responseHeader = responseHeader;
        message.responseBody = responseBody;
        return message;
    }
}
