package com.talvetro.gc.request;

import com.talvetro.gc.DGCInternal;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP exchange: subclasses name the method, the path and the fields; excute() sends it
 * synchronously (on a worker thread) and keeps the status and body for the callbacks. The client
 * takes the standard proxy settings (http.proxyHost, http.proxyPort, https.proxyHost,
 * https.proxyPort) from the system properties.
 */
public abstract class HttpRequest {
    /**
     * getExpectedType() value for a body read as text.
     */
    public static final int TYPE_STRING = 1;
    /**
     * getExpectedType() value for a body read as bytes.
     */
    public static final int TYPE_BYTES = 2;

    private static final int SOCKET_TIMEOUT = 30 * 1000;

    private HttpUriRequest mRequest;
    private volatile int mResponseCode;
    private volatile Object mResponse;

    public abstract String getMethod();

    /**
     * @return a path relative to the server URL, or an absolute "http://" or "https://" URL
     */
    public abstract String getPath();

    public abstract HashMap<String, String> getData();

    /**
     * 1 is the API server, 2 the OAuth server. Both are served under the same base URL.
     */
    protected int getRequetUrlIdentifier() {
        return 1;
    }

    /**
     * @return TYPE_STRING or TYPE_BYTES, the form getResponse() gives the body in
     */
    public int getExpectedType() {
        return TYPE_STRING;
    }

    /**
     * An absolute path is returned unchanged; any other is appended to the server URL, which ends
     * with "/". The query string of a GET is not part of it.
     */
    public String getFinalUrl() {
        String path = getPath();
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return path;
        }
        return DGCInternal.getInstance().getServerUrl() + path;
    }

    /**
     * Built on first use, so headers can be set before the request is sent. A GET carries
     * getData() as its query string; a POST gets its body from the caller.
     *
     * @throws IllegalStateException when the URL is not valid or the method is neither GET nor POST
     */
    protected synchronized HttpUriRequest getRequest() {
        if (mRequest == null) {
            String url = getFinalUrl();
            String method = getMethod();
            try {
                if (HttpPost.METHOD_NAME.equalsIgnoreCase(method)) {
                    mRequest = new HttpPost(new URI(url));
                } else if (HttpGet.METHOD_NAME.equalsIgnoreCase(method)) {
                    List<NameValuePair> query = toList(getData());
                    if (query.size() > 0) {
                        url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(query, "UTF-8");
                    }
                    mRequest = new HttpGet(new URI(url));
                } else {
                    throw new IllegalStateException("unsupported HTTP method " + method);
                }
            } catch (URISyntaxException e) {
                throw new IllegalStateException("invalid URL " + url, e);
            }
        }
        return mRequest;
    }

    /**
     * A null map gives an empty list. A null value stays null and is sent as the bare name.
     */
    protected List<NameValuePair> toList(HashMap<String, String> data) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    /**
     * Opens TLS over the connected socket with the platform's default context, which checks the
     * server's certificate chain, and has the certificate checked against the host's name.
     */
    private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, timeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
                    target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
    };

    /**
     * Sends the request and reads the whole body. The connection is closed before this returns,
     * also when the request times out on the caller's side and is never released.
     */
    protected void excute() throws IOException, URISyntaxException {
        HttpUriRequest request = getRequest();
        RequestConfig config = RequestConfig.custom().setConnectTimeout(SOCKET_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT).build();
        // https takes TLS below, not the library's SSL socket factory: the platform's older
        // org.apache.http.conn.ssl classes come before the library's and break that one.
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", TLS).build();
        CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(schemes))
                .setDefaultRequestConfig(config).build();
        try {
            CloseableHttpResponse response = client.execute(request);
            try {
                HttpEntity entity = response.getEntity();
                if (getExpectedType() == TYPE_BYTES) {
                    mResponse = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
                } else {
                    mResponse = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                }
                mResponseCode = response.getStatusLine().getStatusCode();
            } finally {
                response.close();
            }
        } finally {
            client.close();
        }
    }

    /**
     * @return the body as a String, or as a byte[] when getExpectedType() is TYPE_BYTES; empty when
     *         nothing was received
     */
    public Object getResponse() {
        Object response = mResponse;
        if (response == null) {
            return getExpectedType() == TYPE_BYTES ? new byte[0] : "";
        }
        return response;
    }

    /**
     * @return the HTTP status, or 0 when no response was received
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Drops the body once the callbacks have read it.
     */
    public void releaseResources() {
        mResponse = null;
    }
}
