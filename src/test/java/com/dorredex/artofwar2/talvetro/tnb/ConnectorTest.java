/*
 * Checks the HTTP path of Connector.open against a JDK HttpServer on a loopback port. The handler
 * echoes the method, the request body and the X-Id header. A single answer therefore shows that
 * the method, a request property and the written body all reached the server.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ConnectorTest {

	@Test
	public void postSendsTheBodyAndReadsTheAnswer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; ) {
				body.write(b);
			}
			byte[] answer = (ex.getRequestMethod() + " " + body + " " + ex.getRequestHeaders().getFirst("X-Id")).getBytes("UTF-8");
			ex.sendResponseHeaders(200, answer.length);
			OutputStream out = ex.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		try {
			HttpConnection c = (HttpConnection)Connector.open("http://127.0.0.1:" + server.getAddress().getPort() + "/x", Connector.READ_WRITE);
			c.setRequestMethod("POST");
			c.setRequestProperty("X-Id", "7");
			DataOutputStream out = c.openDataOutputStream();
			out.write("hello".getBytes("UTF-8"));
			// The body is written and closed before getResponseCode, which is when the request is
			// sent and the answer read.
			out.close();
			assertEquals(HttpConnection.HTTP_OK, c.getResponseCode());
			// getLength returns the content length that sendResponseHeaders set to answer.length,
			// so readFully fills the array exactly.
			byte[] got = new byte[(int)c.getLength()];
			DataInputStream in = c.openDataInputStream();
			in.readFully(got);
			in.close();
			c.close();
			assertEquals("POST hello 7", new String(got, "UTF-8"));
		} finally {
			server.stop(0);
		}
	}
}
