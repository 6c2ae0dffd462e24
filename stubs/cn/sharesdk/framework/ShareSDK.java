// Stand-in for ShareSDK's entry point (the share SDK is not served by any registry): hands out
// platforms by name and keeps what was shared, in memory.
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareSDK {
    /** Platforms whose client app counts as installed (none unless a test adds one). */
    public static final Set<String> installed = new HashSet<>();
    /** Each share as {platform name, ShareParams}. */
    public static final List<Object[]> shared = new ArrayList<>();

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
