package com.nd.uc.account.internal.di;

import com.nd.uc.account.interfaces.IOrgManager;
import com.nd.uc.account.internal.UcOrgManager;

/**
 * Holder of the UC SDK's services; OrgManagerHolder takes the org manager from its first value by
 * reflection.
 */
public enum NdUcDagger {
    INSTANCE;

    private volatile IOrgManager orgManager;

    public IOrgManager getIOrgManager() {
        if (orgManager == null) {
            synchronized (this) {
                if (orgManager == null) {
                    orgManager = new UcOrgManager();
                }
            }
        }
        return orgManager;
    }
}
