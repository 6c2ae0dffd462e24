package com.nd.smartcan.frame.smtDao.network;

import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

import java.io.IOException;

/** Sends the network request of the DAO chain. */
public interface INetWork {
    IData request(String url, String method, DaoHeader headers, String requestMessage, DaoHeader extendInfo,
                  IDaoInterceptor.IDaoChain chain) throws IOException;
}
