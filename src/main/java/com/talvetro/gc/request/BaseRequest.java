/*
 * Wraps an HttpRequest in an asynchronous lifecycle. makeRequest arms a timeout on a main-thread
 * Handler, then on a pool thread adds the OAuth Authorization header and the session cookie,
 * builds a POST body as either multipart or URL-encoded form, runs excute(), and reports the
 * outcome through onStateChanged. onStateChanged posts back to the main thread, dispatches to the
 * completion or failure hook, releases resources and removes the pending timeout. The volatile
 * canceled flag links these two paths: once the timeout has fired, a late result is dropped.
 * Request headers may only be changed before makeRequest.
 */
package com.talvetro.gc.request;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.gamecenter.resource.Session;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.OAuthUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.EntityTemplate;

public abstract class BaseRequest extends HttpRequest {

    /**
     * These state codes are passed from the worker thread to onStateChanged to select which hook
     * runs.
     */
    public static final int HTTP_COMPLETE = 12;
    public static final int HTTP_FAILED_NETWORK = 13;
    public static final int HTTP_FAILED_URI_INVALID = 14;
    /**
     * 30 seconds, in milliseconds.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT = 30 * 1000;
    public static final String FAIL_MSG_HTTP_IO = "HTTP request IO error";
    public static final String FAIL_MSG_TIMEOUT = "HTTP timeout error";
    public static final String FAIL_MSG_PARSE_JSON = "Parse JSON object error";
    public static final String FAIL_MSG_PARSE_SERVER_ERROR = "Parse ServerError object error";
    /**
     * 该Handler总是将请求结果Post到主线程
     */
    protected static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by makeRequest and checked by the header setters, which throw once it is true.
     */
    private boolean mIsRequestMade = false;
    /**
     * Written by the timeout runnable and read by isCanceled, possibly from another thread.
     * Nothing in this class ever resets it once it is true.
     */
    private volatile boolean canceled = false;
    /**
     * Created on the worker thread just before addOAuthHeader, which uses it for the timestamp,
     * the nonce and the signature.
     */
    private OAuthUtils mUtils;

    protected boolean needSessionId() {
        return true;
    }

    /**
     * 当HTTP 请求超时时 会调用这个方法
     */
    protected Runnable mTimeoutRunnable = new Runnable() {
        // Marks the request canceled before calling onTimeout. Any result posted later through
        // onStateChanged then finds the flag set and is ignored.
        @Override
        public void run() {
            markCanceled();
            onTimeout();
        }
    };

    /**
     * 默认的请求超时时间为30秒，如果想自定义超时时间，重写该方法
     *
     * @return 超时时间（毫秒）
     */
    protected int getDefaultTimeout() {
        return DEFAULT_REQUEST_TIMEOUT;
    }

    /**
     * 是否需要对HTTP的Body体进行解析。默认是true。
     *
     * @return 是否需要解析response数据。
     */
    protected boolean parseJsonRequired() {
        return true;
    }

    public abstract void onFail(String error);

    public String getMIMEType() {
        return null;
    }

    /**
     * @return 要上传的数据，与getMIMEType()都不为null时以multipart方式上传
     */
    public byte[] getUploadData() {
        return null;
    }

    /**
     * The charset name passed to UrlEncodedFormEntity. If the name is unsupported, the exception
     * is swallowed and the POST goes out with no body.
     */
    public String getPostUrlEncoder() {
        return "utf-8";
    }

    /**
     * 在makeRequest()之前设置请求头
     *
     * @param key   请求头名称
     * @param value 请求头的值
     */
    public final void setRequestHeader(String key, String value) {
        // After makeRequest the worker thread adds its own headers, so changes from the caller are
        // refused from then on.
        if (mIsRequestMade) {
            throw new IllegalStateException("Must called before makeRequest()");
        }

        getRequest().setHeader(key, value);
    }

    /**
     * 在makeRequest()之前添加请求头
     *
     * @param key   请求头名称
     * @param value 请求头的值
     */
    public final void addRequestHeader(String key, String value) {
        if (mIsRequestMade) {
            throw new IllegalStateException("Must called before makeRequest()");
        }

        getRequest().addHeader(key, value);
    }

    /**
     * The timestamp and nonce are generated once and used both in the signed map and in the
     * header, so the signature matches the parameters the server receives. The signature itself is
     * computed from the other six values and is added only to the header string. If anything
     * throws, the trace is printed and the request is sent without an Authorization header.
     */
    private void addOAuthHeader() {
        String consumerKey = DGCInternal.getInstance().getConsumerKey();
        final String consumerSecret = DGCInternal.getInstance().getConsumerSecret();
        final String accessTokenSecret = DGCInternal.getInstance().getAccessTokenSecret();
        String accessToken = DGCInternal.getInstance().getAccessToken();
        String oauthTimestamp = mUtils.generateTimestamp();
        String oauthNonce = mUtils.generateNonce();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("oauth_consumer_key", consumerKey);
        headers.put("oauth_token", accessToken);
        headers.put("oauth_signature_method", "HMAC-SHA1");
        headers.put("oauth_timestamp", oauthTimestamp);
        headers.put("oauth_nonce", oauthNonce);
        headers.put("oauth_version", "1.0");

        try {
            // Only the method, the final URL and the OAuth parameters are signed. The form fields
            // from getData() are not passed to sign.
            String signature = mUtils.sign(getMethod(), getFinalUrl(),
                    headers, consumerSecret, accessTokenSecret);
            String oauthHeader = OAuthUtils.prepareOAuthHeader("oauth_consumer_key", consumerKey,
                    "oauth_token", accessToken,
                    "oauth_signature_method", "HMAC-SHA1",
                    "oauth_signature", signature,
                    "oauth_timestamp", oauthTimestamp,
                    "oauth_nonce", oauthNonce,
                    "oauth_version", "1.0");
            getRequest().addHeader("Authorization", oauthHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要增加的OAuth header来进行鉴权
     */
    protected boolean needOAuth() {
        return true;
    }

    public final void makeRequest() {
        mIsRequestMade = true;
        // The timeout is armed on the calling thread before the executor picks up the work, so
        // queueing time counts toward it. If no executor is available, nothing is sent, and the
        // armed timeout later reports through onTimeout.
        sHandler.postDelayed(mTimeoutRunnable, getDefaultTimeout());
        ThreadPoolExecutor executor = DGCInternal.getInstance().getPoolExecutor();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The OAuth header is added only when an access token is ready and the
                    // subclass has not switched it off through needOAuth.
                    if (DGCInternal.getInstance().isAccessTokenReady() && needOAuth()) {
                        mUtils = new OAuthUtils();
                        addOAuthHeader();
                    }
                    Session session = DGCInternal.getInstance().getSession();
                    // The cookie is added only when a session with a non-null session_id exists.
                    if (session != null && session.session_id != null) {
                        getRequest().addHeader("Cookie", "session_id=" + session.session_id);
                    }

                    // Only POST requests get a body. The cast assumes getRequest() returns an
                    // HttpPost whenever getMethod() is POST.
                    if (HttpPost.METHOD_NAME.equalsIgnoreCase(getMethod())) {
                        HttpPost request = (HttpPost) getRequest();

                        String mimeType = getMIMEType();
                        byte[] data = getUploadData();

                        // Multipart is used only when both the MIME type and the upload bytes are
                        // non-null. The form fields from getData() travel inside it, under a fixed
                        // boundary in the Content-Type header.
                        if (mimeType != null && data != null) {
                            request.setHeader("Connection", "Keep-Alive");
                            request.setHeader("Content-Type", "multipart/form-data; boundary=----123456789");
                            request.setEntity(new EntityTemplate(new MultiProducer(data, mimeType, getData())));
                        } else {
                            List list = toList(getData());
                            // An empty parameter list leaves the POST with no entity at all.
                            if (list.size() > 0) {
                                try {
                                    request.setEntity(new UrlEncodedFormEntity(list, getPostUrlEncoder()));
                                } catch (UnsupportedEncodingException e) {
                                    // ignore it
                                }
                            }
                        }
                    }

                    try {
                        excute();
                        // The complete state is reported only when excute() returns without
                        // throwing.
                        onStateChanged(BaseRequest.this, HTTP_COMPLETE);
                    } catch (IOException e) {
                        try {
                            // Aborts the underlying request on an I/O failure. An
                            // UnsupportedOperationException from abort is ignored, so the network
                            // failure is still reported.
                            HttpUriRequest httpRequest = getRequest();
                            if (httpRequest != null) {
                                httpRequest.abort();
                            }
                        } catch (UnsupportedOperationException ex) {
                        }

                        onStateChanged(BaseRequest.this, HTTP_FAILED_NETWORK);
                    } catch (URISyntaxException ex) {
                        onStateChanged(BaseRequest.this, HTTP_FAILED_URI_INVALID);
                    } catch (IllegalStateException ex) {
                        // An IllegalStateException is reported the same way as a malformed URI.
                        onStateChanged(BaseRequest.this, HTTP_FAILED_URI_INVALID);
                    }
                }
            });
        }
    }

    protected boolean isCanceled() {
        return canceled;
    }

    protected void markCanceled() {
        canceled = true;
    }

    /**
     * Always runs the dispatch on the main thread. If the request was already canceled, for
     * example by a fired timeout, no hook runs and releaseResources is not called here. Otherwise
     * the matching hook runs, resources are released, and the pending timeout is removed so that
     * onTimeout cannot fire after a result. An unknown state only removes the timeout.
     */
    protected void onStateChanged(final HttpRequest request, final int state) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled()) {
                    if (HTTP_COMPLETE == state) {
                        onHttpComplete(request);
                        request.releaseResources();
                    } else if (HTTP_FAILED_NETWORK == state) {
                        onHttpFailNetwork(request);
                        request.releaseResources();
                    } else if (HTTP_FAILED_URI_INVALID == state) {
                        onHttpFailURIInvalid(request);
                        request.releaseResources();
                    }

                    sHandler.removeCallbacks(mTimeoutRunnable);
                }
            }
        });
    }

    protected abstract void onHttpComplete(HttpRequest request);

    protected void onHttpFailNetwork(HttpRequest request) {
        // The two network failure hooks and onTimeout each reduce their case to onFail with a
        // fixed user-facing message. Subclasses override these hooks to react differently.
        onFail("网络错误，请检查网络设置");
    }

    protected void onHttpFailURIInvalid(HttpRequest request) {
        onFail("服务器内部错误");
    }

    protected void onTimeout() {
        onFail("网络不稳定，连接服务器超时");
    }
}
