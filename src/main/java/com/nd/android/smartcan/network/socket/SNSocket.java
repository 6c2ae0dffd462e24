/*
 * Wraps a java.net.Socket so that a host name can be rewritten by the URL converter configured in
 * NetworkOptions before connecting, and records the destination's domain, converted address
 * string, port and IP type. A connect call first fixes these fields, then connects the inner
 * socket and builds an SNOutputStream tagged with them. getInputStream, getInetAddress, getPort
 * and getRemoteSocketAddress report the fields back, while the other option and state methods pass
 * straight through to the inner socket. TCP_NODELAY is switched on at construction, and a failure
 * there is only logged.
 */
package com.nd.android.smartcan.network.socket;

import android.util.Log;

import com.nd.android.smartcan.network.NetworkOptions;
import com.nd.android.smartcan.network.util.IpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

public class SNSocket {

	/**
	 * Assigned in both constructors, so the pass-through methods can use it without a null check.
	 */
	private Socket mSocket;

	/**
	 * Stays null until a connect succeeds; each later successful connect replaces it.
	 */
	private SNOutputStream mOutputStream;

	private String mDomain;

	/**
	 * Null unless the converter rewrote the host, in which case it holds the converted name and
	 * getInetAddress parses it as dotted IPv4 text.
	 */
	private String mIp;

	/**
	 * Every constructor and connect path shown sets this to -1.
	 */
	private int mIpType;

	private int mPort;

	private final static String TAG = "QuickenSocket";

	public SNSocket() {
		super();
		setDest(null, null, -1, -1);
		mSocket = new Socket();
		setNoDelay();
	}

	/**
	 * Connects at once with timeout 0, which Socket treats as no timeout; the host is trimmed so
	 * surrounding spaces never reach the converter or the resolver.
	 */
	public SNSocket(String host, int port) throws UnknownHostException,
			IOException {
		super();
		setDest(host.trim(), null, port, -1);
		mSocket = new Socket();
		setNoDelay();
		connect(mDomain, mPort, 0);
	}

	private void setDest(String domain, String ip, int port, int ipType) {
		mDomain = domain;
		mIp = ip;
		mPort = port;
		mIpType = ipType;
	}

	public void connect(String dnsName, int port) throws IOException {
		connect(dnsName, port, 0);
	}

	public void connect(SocketAddress remoteAddr) throws IOException {
		connect(remoteAddr, 0);
	}

	/**
	 * Only InetSocketAddress is accepted because its host name and port fill the destination
	 * fields; any other type raises IllegalArgumentException.
	 */
	public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
		if (!(remoteAddr instanceof InetSocketAddress)) {
			throw new IllegalArgumentException(
					"Remote address not an InetSocketAddress: "
							+ remoteAddr.getClass());
		}

		InetSocketAddress inetSockAddr = (InetSocketAddress) remoteAddr;
		// getHostName can trigger a reverse lookup when the address was built from an InetAddress
		// with no name.
		mDomain = inetSockAddr.getHostName();
		mPort = inetSockAddr.getPort();
		// Cleared so a converted address from an earlier connect does not end up in this
		// connection's tags.
		mIp = null;
		mIpType = -1;
		// 如果是已经配置对应好IP的，直接连接
		if (IpUtils.isIpFormat(mDomain)) {
			Log.d(TAG, "传的是Ip，进入直连通道");
			mSocket.connect(inetSockAddr, timeout);
			mOutputStream = new SNOutputStream(mSocket.getOutputStream(),
					mDomain, mIp, mIpType);
			return;
		}
		connect(mDomain, mPort, timeout);
	}

	/**
	 * When a converter is set and the name is not a literal IP, both mDomain and mIp become the
	 * converted string, and that string is what gets resolved and connected; for example, a host
	 * mapped to another name connects to the mapped name and reports it as its domain.
	 */
	private void connect(String dnsName, int port, int timeoutMs)
			throws IOException {
		// 非IP地址时，交给配置的转换器进行域名转换
		if (!IpUtils.isIpFormat(dnsName) && NetworkOptions.getUrlConverter() != null) {
			mDomain = dnsName = NetworkOptions.getUrlConverter().convertUrl(dnsName);
			mIp = mDomain;
		}
		try {
			// An unresolvable name yields an unresolved address, and Socket.connect then throws
			// UnknownHostException, which is an IOException and so is logged and rethrown.
			InetSocketAddress remoteAddr = new InetSocketAddress(dnsName, port);
			mSocket.connect(remoteAddr, timeoutMs);
			mOutputStream = new SNOutputStream(mSocket.getOutputStream(),
					mDomain, mIp, mIpType);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void bind(SocketAddress localAddr) throws IOException {
		mSocket.bind(localAddr);
	}

	public SocketChannel getChannel() {
		return mSocket.getChannel();
	}

	/**
	 * Returns null when the socket is not connected. A literal IP domain becomes bytes without any
	 * lookup, a domain with no converted IP is resolved by name, and otherwise the converted IP's
	 * bytes are paired with the domain as the host name; a lookup failure is logged and gives
	 * null.
	 */
	public InetAddress getInetAddress() {
		if ((mSocket == null) || (!mSocket.isConnected())) {
			return null;
		}
		try {
			if (IpUtils.isIpFormat(mDomain)) {
				return InetAddress.getByAddress(IpUtils
						.ipv4Address2BinaryArray(mDomain));
			}
			if (mIp == null) {
				return InetAddress.getByName(mDomain);
			}
			return InetAddress.getByAddress(mDomain,
					IpUtils.ipv4Address2BinaryArray(mIp));
		} catch (UnknownHostException e) {
			Log.e(TAG, "APF" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * A new wrapper is built on every call, tagged with the destination fields as they are at that
	 * moment.
	 */
	public InputStream getInputStream() throws IOException {
		InputStream is = mSocket.getInputStream();
		return new SNSocketInputStream(is, mDomain, mIp, mIpType);
	}

	public boolean getKeepAlive() throws SocketException {
		return mSocket.getKeepAlive();
	}

	public InetAddress getLocalAddress() {
		return mSocket.getLocalAddress();
	}

	public int getLocalPort() {
		return mSocket.getLocalPort();
	}

	public SocketAddress getLocalSocketAddress() {
		return mSocket.getLocalSocketAddress();
	}

	public boolean getOOBInline() throws SocketException {
		return mSocket.getOOBInline();
	}

	public OutputStream getOutputStream() throws IOException {
		return mOutputStream;
	}

	public synchronized int getReceiveBufferSize() throws SocketException {
		return mSocket.getReceiveBufferSize();
	}

	/**
	 * Reports 0 before a connection is made, rather than the stored -1.
	 */
	public int getPort() {
		if ((mSocket == null) || (!mSocket.isConnected())) {
			return 0;
		}
		return mPort;
	}

	/**
	 * Built from the stored domain rather than the socket's real peer, so after a conversion it
	 * reports the converted name.
	 */
	public SocketAddress getRemoteSocketAddress() {
		if ((mSocket == null) || (!mSocket.isConnected())) {
			return null;
		}
		return new InetSocketAddress(mDomain, mPort);
	}

	public boolean getReuseAddress() throws SocketException {
		return mSocket.getReuseAddress();
	}

	public synchronized int getSendBufferSize() throws SocketException {
		return mSocket.getSendBufferSize();
	}

	public int getSoLinger() throws SocketException {
		return mSocket.getSoLinger();
	}

	public synchronized int getSoTimeout() throws SocketException {
		return mSocket.getSoTimeout();
	}

	public boolean getTcpNoDelay() throws SocketException {
		return mSocket.getTcpNoDelay();
	}

	public synchronized void close() throws IOException {
		mSocket.close();
	}

	public int getTrafficClass() throws SocketException {
		return mSocket.getTrafficClass();
	}

	public boolean isBound() {
		return mSocket.isBound();
	}

	public boolean isClosed() {
		return mSocket.isClosed();
	}

	public boolean isConnected() {
		return mSocket.isConnected();
	}

	public boolean isInputShutdown() {
		return mSocket.isInputShutdown();
	}

	public boolean isOutputShutdown() {
		return mSocket.isOutputShutdown();
	}

	public void sendUrgentData(int value) throws IOException {
		mSocket.sendUrgentData(value);
	}

	public void setKeepAlive(boolean keepAlive) throws SocketException {
		mSocket.setKeepAlive(keepAlive);
	}

	public void setOOBInline(boolean oobinline) throws SocketException {
		mSocket.setOOBInline(oobinline);
	}

	public synchronized void setReceiveBufferSize(int size)
			throws SocketException {
		mSocket.setReceiveBufferSize(size);
	}

	public void setReuseAddress(boolean reuse) throws SocketException {
		mSocket.setReuseAddress(reuse);
	}

	public synchronized void setSendBufferSize(int size) throws SocketException {
		mSocket.setSendBufferSize(size);
	}

	public void setSoLinger(boolean on, int timeout) throws SocketException {
		mSocket.setSoLinger(on, timeout);
	}

	public synchronized void setSoTimeout(int timeout) throws SocketException {
		mSocket.setSoTimeout(timeout);
	}

	public void setTcpNoDelay(boolean on) throws SocketException {
		mSocket.setTcpNoDelay(on);
	}

	public void setTrafficClass(int value) throws SocketException {
		mSocket.setTrafficClass(value);
	}

	public void shutdownInput() throws IOException {
		mSocket.shutdownInput();
	}

	public void shutdownOutput() throws IOException {
		mSocket.shutdownOutput();
	}

	private void setNoDelay() {
		try {
			mSocket.setTcpNoDelay(true);
		} catch (SocketException e) {
			Log.e(TAG, "APF" + e.getMessage(), e);
		}
	}
}
