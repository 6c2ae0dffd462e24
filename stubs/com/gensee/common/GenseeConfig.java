// Stand-in for the Gensee live/VOD SDK's GenseeConfig (vendor SDK, not served by any registry): only
// the settings the app's start writes.
package com.gensee.common;

public class GenseeConfig {

    /** Whether chat messages of a recording are loaded with it. */
    public static boolean isNeedChatMsg;
}
