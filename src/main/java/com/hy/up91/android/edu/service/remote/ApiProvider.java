/*
 * Gives subclasses one shared accessor for the EduApi held by AppClient.INSTANCE.
 */
package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.api.EduApi;

public class ApiProvider {
    protected static EduApi getApi() {
        return AppClient.INSTANCE.getApi();
    }
}
