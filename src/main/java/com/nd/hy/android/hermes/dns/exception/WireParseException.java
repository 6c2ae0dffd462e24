/*
 * An IOException subtype for DNS wire-parsing errors; its four constructors pass any message and
 * cause unchanged to IOException, so callers can catch it as a general I/O failure.
 */
package com.nd.hy.android.hermes.dns.exception;

import java.io.IOException;

/**
 * dns解包异常
 * 
 */
@SuppressWarnings("serial")
public class WireParseException extends IOException {

	public WireParseException() {
		super();
	}
	
	public WireParseException(String msg) {
		super(msg);
	}
	
	public WireParseException(String msg, Throwable th) {
		super(msg, th);
	}
	
	public WireParseException(Throwable th) {
		super(th);
	}
}
