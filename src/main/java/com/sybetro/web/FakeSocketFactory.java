/*
 * Supplies TLS sockets to the Apache HTTP client. One SSLContext is built on first use and reused.
 * createSocket makes unconnected sockets from it, and connectSocket binds and connects them with
 * the timeouts from the HTTP parameters. The four-argument createSocket layers TLS over an already
 * connected socket.
 */
package com.sybetro.web;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The https socket factory HTTP registers when DEBUG is on: it accepts any server certificate,
 * so a test server with a self-signed certificate can be reached. Never used in release builds.
 */
public class FakeSocketFactory implements LayeredSocketFactory {

	/**
	 * Built lazily by getSSLContext and kept for every later socket.
	 */
	private SSLContext sslContext;

	private SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[]{new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				}}, null);
				sslContext = context;
			} catch (Exception e) {
				// Setup failures are rethrown as IOException, the only checked exception these
				// socket methods may throw.
				throw new IOException(e.toString());
			}
		}
		return sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		// A socket handed in must have come from this factory, since it is cast to SSLSocket.
		SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			// Binding happens only when a local address or port was asked for; a negative port
			// becomes 0, meaning any free port.
			sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		// The connection timeout comes from params; 0 means wait without limit.
		sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return sslSocket;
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
