// Stand-in for the Gensee SDK's playback speeds (vendor SDK, not served by any registry).
package com.gensee.media;

public enum PlaySpeed {
    SPEED_NORMAL, SPEED_125, SPEED_150
}
