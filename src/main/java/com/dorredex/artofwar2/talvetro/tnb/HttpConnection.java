/*
 * Adds request setup and response status to the input and output connection types, so one object
 * carries the headers, body and status of a single exchange.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import java.io.IOException;

/**
 * An HTTP request and its response. Writing the body comes before reading the response code.
 */
public interface HttpConnection extends InputConnection, OutputConnection {

	public static final int HTTP_OK = 200;

	public void setRequestMethod(String method) throws IOException;

	public void setRequestProperty(String key, String value) throws IOException;

	public int getResponseCode() throws IOException;

	/**
	 * The content length, or -1 when the response does not tell it.
	 */
	public long getLength() throws IOException;
}
