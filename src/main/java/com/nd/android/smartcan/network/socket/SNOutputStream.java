/*
 * Wraps a socket's output stream so that it also carries the domain, IP string and IP type the
 * connection was made with. SNSocket builds one after each successful connect and hands it out
 * from getOutputStream. All three write overloads, flush and close forward to the wrapped stream;
 * the three tags are only stored, read back and replaced through the setters.
 */
package com.nd.android.smartcan.network.socket;

import java.io.IOException;
import java.io.OutputStream;

public class SNOutputStream extends OutputStream {

	private OutputStream mOs;

	private String mDomain;

	private String mIp;

	private int mIpType;

	public void setDomain(String mDomain) {
		this.mDomain = mDomain;
	}

	public void setIp(String mIp) {
		this.mIp = mIp;
	}

	public void setIpType(int mIpType) {
		this.mIpType = mIpType;
	}

	public String getDomain() {
		return mDomain;
	}

	public String getIp() {
		return mIp;
	}

	public int getIpType() {
		return mIpType;
	}

	/**
	 * The wrapped stream is fixed here for the wrapper's life; only the tags can be changed
	 * afterwards.
	 */
	public SNOutputStream(OutputStream mOs, String domain, String ip, int ipType) {
		super();
		this.mOs = mOs;
		setDomain(domain);
		setIp(ip);
		setIpType(ipType);
	}

	@Override
	public void close() throws IOException {
		mOs.close();
	}

	@Override
	public void flush() throws IOException {
		mOs.flush();
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		// Write failures are printed and then rethrown to the caller.
		try {
			mOs.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		try {
			mOs.write(buffer, offset, count);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		try {
			mOs.write(oneByte);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
