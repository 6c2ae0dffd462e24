/*
 * Lets Skin set a platform theme on a context that overrides setTheme.
 */
package com.nd.android.skin;

public interface SysThemeSetter {
    public void setSysTheme(int resid);
}
