package com.nd.smartcan.accountclient;

/**
 * Avatar URLs and upload for a user.
 */
public interface UCAvatar {

    String setAvatar(long uid, byte[] data, String category) throws Exception;

    String getAvatar(long uid, String category, int size);

    String getRealAvatar(long uid, String category);
}
