// Stand-in for the Gensee live/VOD SDK's ServiceType (vendor SDK, not served by any registry): only the
// members the app calls. 
package com.gensee.common;

public enum ServiceType {
    ST_MEETING, ST_TRAINING, ST_WEBCAST
}
