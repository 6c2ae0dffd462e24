/*
 * Background IntentService that marks the logged-in user's organization as local and may trigger
 * its synchronization. It reads the current user's details and takes org_id from the user's org
 * extra info, acting only when that id is positive. A sync starts if the organization has
 * synchronized before or the device is on Wi-Fi; otherwise this run does nothing. A missing login,
 * missing user info and sync failures are only logged, so the service never throws.
 */
package com.nd.smartcan.accountclient.extend;

import android.app.IntentService;
import android.content.Intent;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.Organization;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.exception.DaoException;

public class OrgSyncService extends IntentService {

    private static final String TAG = "OrgSyncService";

    public OrgSyncService() {
        // IntentService uses this name for its worker thread.
        super("OrgSyncService");
        Logger.d(TAG, "OrgSyncService create");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.i(TAG, "onHandleIntent start");
        if (null != UCManager.getInstance().getCurrentUser()) {
            User user = null;
            try {
                user = UCManager.getInstance().getCurrentUser().getUserInfo();
            } catch (AccountException acEx) {
                Logger.w(TAG, "onHandleIntent:" + acEx.getMessage());
            }

            if (null != user) {

                // A default of 0 covers a missing key, so a user without an organization falls
                // through the check below.
                long nOrgId = MapHelper.getLongValueByKey(user.getOrgExInfo(), "org_id", 0L);
                if (nOrgId > 0) {
                    Organization model = new Organization();
                    model.setOrgId(nOrgId);
                    model.setLocal(true);
                    Logger.d(TAG, "organization.setLocal(true);");

                    boolean isSyn = model.hadSynchronize();
                    Logger.d(TAG, "hadSynchronize:" + isSyn);
                    // A first sync waits for Wi-Fi. For example, never synced and on mobile data
                    // means it is skipped; already synced means it runs on any connection.
                    if (isSyn || Tools.isWifiConnected(getApplicationContext())) {
                        try {
                            Logger.i(TAG, "triggerSynchronize");
                            model.triggerSynchronize();
                        } catch (DaoException ex) {
                            Logger.w(TAG, "onHandleIntent:" + ex.getMessage());
                        }
                    }
                }
            } else {
                Logger.i(TAG, "user is null");
            }

        } else {
            Logger.i(TAG, "no login:getCurrentUser is null");
        }
    }

}
