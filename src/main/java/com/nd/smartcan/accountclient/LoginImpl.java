/*
 * Logs in by posting the given params to the "${UCBaseUrl}tokens" resource and converting the
 * response into a LoginResult. Options can tune the timeouts and retries. A failed request is
 * reported with its trace id and then rethrown.
 */
package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.model.LoginOptions;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;

public class LoginImpl implements Login {

	private static final String TAG = "LoginImpl";

	@Override
	public LoginResult login(String params, LoginOptions options) throws ResourceException {
		ClientResource clientResource = new ClientResource("${UCBaseUrl}tokens");
		clientResource.addField(params);
		// With null options, all of the ClientResource defaults stay in place.
		if (options != null) {
			int connectionTimeout = options.getConnectionTimeout();
			int readTimeout = options.getReadTimeout();
			int retryTimes = options.getRetryAttempts();
			int retryWaitTime = options.getRetryDelays();
			// Only positive values override the defaults; for example, a timeout of 0 leaves the
			// default timeout.
			if (connectionTimeout > 0) {
				clientResource.setConnectionTimeout(connectionTimeout);
			}
			if (readTimeout > 0) {
				clientResource.setReadTimeout(readTimeout);
			}
			// Unlike the other settings, 0 passes this check, so a caller can request zero retry
			// attempts. A negative value keeps the default.
			if (retryTimes > -1) {
				clientResource.setRetryAttempts(retryTimes);
			}
			if (retryWaitTime > 0) {
				clientResource.setRetryDelay(retryWaitTime);
			}
		}
		UCUtil.addUcColl(clientResource);
		try {
			return clientResource.post(new LoginResult.LoginResultConverter());
		} catch (ResourceException e) {
			// The exception is reported first and then rethrown, so the caller still receives it.
			UcExceptionReporterHelper.reportException(clientResource.getTraceId(), e);
			throw e;
		}
	}
}
