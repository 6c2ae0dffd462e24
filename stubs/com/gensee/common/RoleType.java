// Stand-in for the Gensee live SDK's RoleType (vendor SDK, not served by any registry): the role bits of
// a room member.
package com.gensee.common;

public class RoleType {
    public static final int ROLE_HOST = 1;
    public static final int ROLE_ATTENDEE = 8;

    public static boolean isHost(int role) {
        return (role & ROLE_HOST) != 0;
    }
}
