package com.nd.sdp.networkmonitor.io;

import com.nd.sdp.networkmonitor.bus.StreamCompleteListener;

/**
 * A counting stream that tells its listeners when it ends.
 */
public interface StreamCompleteListenerSource {
    void addStreamCompleteListener(StreamCompleteListener listener);

    void removeStreamCompleteListener(StreamCompleteListener listener);
}
