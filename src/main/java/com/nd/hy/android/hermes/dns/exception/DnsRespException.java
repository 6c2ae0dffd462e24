/*
 * An IOException subtype for DNS response errors; its four constructors pass any message and cause
 * unchanged to IOException, so callers can catch it as a general I/O failure.
 */
package com.nd.hy.android.hermes.dns.exception;

import java.io.IOException;

/**
 * dns响应异常
 * 
 */
@SuppressWarnings("serial")
public class DnsRespException extends IOException{

	public DnsRespException() {
		super();
	}
	
	public DnsRespException(String msg) {
		super(msg);
	}
	
	public DnsRespException(String msg, Throwable th) {
		super(msg, th);
	}
	
	public DnsRespException(Throwable th) {
		super(th);
	}
}
