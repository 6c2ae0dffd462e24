package com.nd.smartcan.selfimageloader.core;

/** Order in which image load tasks run. */
public enum CsQueueProcessingType {
    FIFO,
    LIFO
}
