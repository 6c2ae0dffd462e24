package com.nd.smartcan.appfactory.businessInterface.OperateImp;

/**
 * Apf初始化
 */
public class ApfInitializeImp {
}
