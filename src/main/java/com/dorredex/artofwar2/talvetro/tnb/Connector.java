/*
 * Wraps java.net URL connections as MIDP connections. open builds a URL, lets it create a
 * connection object without connecting, and accepts only HTTP-family ones; the private Http class
 * passes each call straight to the HttpURLConnection, which connects when a response or stream is
 * first requested.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens http and https URLs as HttpConnections over java.net.HttpURLConnection; other schemes
 * are not found.
 */
public class Connector {

	public static final int READ_WRITE = 3;

	private Connector() {
	}

	public static Connection open(String name, int mode) throws IOException {
		URLConnection c;
		try {
			// A malformed name becomes an IllegalArgumentException carrying the name.
			c = new URL(name).openConnection();
		} catch (java.net.MalformedURLException e) {
			throw new IllegalArgumentException(name);
		}
		// https connections subclass HttpURLConnection and pass; a file: or ftp: URL ends here.
		if (!(c instanceof HttpURLConnection)) {
			throw new ConnectionNotFoundException();
		}
		return new Http((HttpURLConnection)c);
	}

	private static class Http implements HttpConnection {

		private final HttpURLConnection conn;

		Http(HttpURLConnection conn) {
			this.conn = conn;
			conn.setDoInput(true);
		}

		public void setRequestMethod(String method) throws IOException {
			conn.setRequestMethod(method);
		}

		public void setRequestProperty(String key, String value) throws IOException {
			conn.setRequestProperty(key, value);
		}

		public int getResponseCode() throws IOException {
			return conn.getResponseCode();
		}

		public long getLength() throws IOException {
			// Returns -1 when the server sends no content length.
			return conn.getContentLengthLong();
		}

		public InputStream openInputStream() throws IOException {
			return conn.getInputStream();
		}

		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}

		/**
		 * The request gets a body, so it is sent when the response is first asked for.
		 */
		public OutputStream openOutputStream() throws IOException {
			// doOutput must be set before the connection is made, so open this stream before
			// asking for the response code or the input stream.
			conn.setDoOutput(true);
			return conn.getOutputStream();
		}

		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}

		public void close() throws IOException {
			// Streams opened earlier become unusable after this.
			conn.disconnect();
		}
	}
}
