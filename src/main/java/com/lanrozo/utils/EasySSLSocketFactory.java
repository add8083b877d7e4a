/*
 * Supplies TLS sockets to the Apache HTTP client as a LayeredSocketFactory. Every socket comes
 * from one SSLContext, built on first use with EasyX509TrustManager as its only trust manager. The
 * client either asks for an unconnected socket and connects it through connectSocket with its own
 * timeouts, or wraps an already connected plain socket with the layered createSocket.
 */
package com.lanrozo.utils;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The https socket factory of the HTTP gateways: TLS sockets that trust the gateways' own
 * (self-signed) certificates through EasyX509TrustManager.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

	private SSLContext sslContext;

	/**
	 * Synchronized so that concurrent first calls build a single context. A failed init is
	 * rethrown as IOException and sslContext stays null, so the next call tries again.
	 */
	private synchronized SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[]{new EasyX509TrustManager(null)}, null);
				sslContext = context;
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		// A socket passed in is reused. Only a socket created here is closed on failure; the
		// caller's own socket is left for the caller.
		SSLSocket sslsock = (SSLSocket) (sock != null ? sock : createSocket());
		try {
			if (localAddress != null || localPort > 0) {
				// A negative local port becomes 0, which binds to any free port.
				sslsock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
			}
			sslsock.connect(new InetSocketAddress(host, port), connTimeout);
		} catch (SocketTimeoutException e) {
			if (sock == null) {
				sslsock.close();
			}
			// Mapped to ConnectTimeoutException so the HTTP client sees a connect timeout rather
			// than a plain socket timeout.
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		} catch (IOException e) {
			if (sock == null) {
				sslsock.close();
			}
			throw e;
		}
		// The read timeout is applied only after connecting; a connTimeout of 0 means the connect
		// waits without limit.
		sslsock.setSoTimeout(soTimeout);
		return sslsock;
	}

	@Override
	public boolean isSecure(Socket socket) {
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
