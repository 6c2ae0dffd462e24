// Stand-in for SoulPermission's permission result (not served by any registry).
package com.qw.soul.permission.bean;

public class Permission {
    public final String permissionName;
    public final boolean granted;

    public Permission(String permissionName, boolean granted) {
        this.permissionName = permissionName;
        this.granted = granted;
    }

    /** Whether the system would explain the permission itself; it never does here (no system prompt). */
    public boolean shouldRationale() {
        return false;
    }
}
