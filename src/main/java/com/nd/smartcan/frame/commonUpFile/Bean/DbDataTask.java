package com.nd.smartcan.frame.commonUpFile.Bean;

/** An upload task whose data comes from the database. */
public class DbDataTask extends BaseWantUpDataTask {
}
