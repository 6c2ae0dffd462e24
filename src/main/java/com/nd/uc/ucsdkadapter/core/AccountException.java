/*
 * Checked exception that carries the HTTP Status and ExtraErrorInfo from the request layer, and
 * derives an ErrorCode from the error info when it is constructed.
 */
package com.nd.uc.ucsdkadapter.core;

import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.Status;

/**
 * 账号错误信息封装
 * 
 * 主要转换auth sdk的反馈消息
 */
public final class AccountException extends Exception {
	
	/** 错误码*/
	private ErrorCode mCode;
	/** 错误信息*/
    private ExtraErrorInfo mErrorInfo;
    /** 返回状态码信息*/
    private Status mStatus;

    /** 获取错误*/
    public ExtraErrorInfo getErrorInfo() {
        return mErrorInfo;
    }

    /** 构造函数
     * 
     * @param status 状态信息
     * @param codeInfo 错误信息
     */
    public AccountException(Status status, ExtraErrorInfo codeInfo) {
        mStatus = status;
        mErrorInfo = codeInfo;
        // fromErrorInfo returns NO_CODE for null info, so mCode is never null and getCode always
        // returns an instance.
        mCode = ErrorCode.fromErrorInfo(mErrorInfo);
    }
    
    /** 获取account 错误code
     * 
     * @return ErrorCode
     */
    public ErrorCode getCode() {
    	return mCode;
    }
      
    /** 获取状态信息
     * 
     * @return Status
     */
    public Status getStatus() {
        return mStatus;
    }

    /** 获取设置的错误信息
     * 
     * @return 错误信息
     */
    public String getErrorMessage() {
        // When there is no error info, a fixed Chinese network-unavailable text is returned
        // instead of null.
        return (mErrorInfo == null ? "网络不可用" : mErrorInfo.getMessage());

    }


    @Override
    public void printStackTrace() {
        // Status may be null, in which case only the business error line is printed. Both lines go
        // to System.out, before the usual stack trace is written to standard error.
        if (mStatus != null) {
            System.out.println(String.format("http status : %d , description : %s", mStatus.getCode(),
                    mStatus.getDescription()));
        }
        if (mCode != null) {
            System.out.println(String.format("business error code : %s , description : %s", mCode.getCode(),
                    mCode.getMessage()));
        }
        super.printStackTrace();
    }
}
