package com.nd.smartcan.selfimageloader.core;

/** The app's hook into the image loader (kept by CsImageLoader for its owner). */
public interface ICsManager {
}
