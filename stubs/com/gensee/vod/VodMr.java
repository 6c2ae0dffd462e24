// Stand-in for the Gensee live/VOD SDK's VodMr (vendor SDK, not served by any registry): only the
// members the app calls. It is the SDK's store of known recordings; here it holds none.
package com.gensee.vod;

import com.gensee.entity.VodObject;

public class VodMr {

    private static final VodMr INSTANCE = new VodMr();

    public static VodMr getIns() {
        return INSTANCE;
    }

    /** The stored recording with this vod id, or null. */
    public VodObject getVodObjById(String vodId) {
        return null;
    }
}
