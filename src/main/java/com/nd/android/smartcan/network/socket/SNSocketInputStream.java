/*
 * Wraps a socket input stream together with the domain, IP string and IP type of its connection;
 * SNSocket.getInputStream creates a fresh one on each call. Reads, skip, available, mark, reset
 * and close are all forwarded to the wrapped stream, and the three tags are only stored, read back
 * and replaced.
 */
package com.nd.android.smartcan.network.socket;

import java.io.IOException;
import java.io.InputStream;

/**
 * 包装socket输入流，并附带域名与IP信息
 */
public class SNSocketInputStream extends InputStream {

	private InputStream mIs;

	private String mDomain;

	private String mIp;

	private int mIpType;

	public static final int MAX_RECV_BUFFER = 1048576;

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
	 * The wrapped stream is fixed here; only the tags can change later.
	 */
	public SNSocketInputStream(InputStream mIs, String domain, String ip, int ipType) {
		super();
		this.mIs = mIs;
		setDomain(domain);
		setIp(ip);
		setIpType(ipType);
	}

	@Override
	public int available() throws IOException {
		return mIs.available();
	}

	@Override
	public void close() throws IOException {
		mIs.close();
	}

	@Override
	public void mark(final int readlimit) {
		mIs.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return mIs.markSupported();
	}

	@Override
	public int read() throws IOException {
		// Starts at 0; an error from the underlying stream is passed on to the caller.
		int result = 0;
		try {
			result = mIs.read();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int result = 0;
		try {
			// An error from the underlying stream is passed on to the caller.
			result = mIs.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * Returns the wrapped stream's count unchanged, including -1 at end of stream.
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int result = 0;
		try {
			result = mIs.read(buffer, offset, length);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * Only this wrapper is locked; the mark position lives in the wrapped stream, so reset depends
	 * on mark having been honored there.
	 */
	@Override
	public synchronized void reset() throws IOException {
		mIs.reset();
	}

	@Override
	public long skip(final long byteCount) throws IOException {
		return mIs.skip(byteCount);
	}
}
