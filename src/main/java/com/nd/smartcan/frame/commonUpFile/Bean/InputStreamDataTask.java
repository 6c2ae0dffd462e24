package com.nd.smartcan.frame.commonUpFile.Bean;

/** An upload task whose data comes from a stream (synchronous uploads only). */
public class InputStreamDataTask extends BaseWantUpDataTask {
}
