/*
 * Runs one HTTP request on a worker thread and delivers its outcome on the main thread.
 * makeRequest schedules a timeout on the main-looper handler. Then, in the pool, it adds OAuth
 * headers, builds the POST body and executes. onStateChanged posts the result back, where it
 * becomes onHttpComplete or onHttpFail unless the timeout has already marked the request canceled.
 * Whichever reaches the main thread first wins: a result removes the pending timeout, and the
 * timeout sets the flag that discards a later result. Header setters work only before makeRequest.
 */
package com.talvetro.gc.social.api;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.request.HttpRequest;
import com.talvetro.gc.social.api.multipart.ByteArrayPartSource;
import com.talvetro.gc.social.api.multipart.FilePart;
import com.talvetro.gc.social.api.multipart.MultipartEntity;
import com.talvetro.gc.social.api.multipart.Part;
import com.talvetro.gc.social.api.multipart.StringPart;
import com.talvetro.gc.social.net.OAuthConstant;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 各类api的父抽象类
 */
public abstract class BaseRequest extends HttpRequest
{
    private final static String TAG = "BaseRequest";
    /**
     * 默认超时时间为30秒
     */
    private static final int DEFAULT_REQUEST_TIMEOUT = 30 * 1000;
    
    /**
     * Set by makeRequest and never cleared, so after that call both header setters throw.
     */
    private boolean mIsRequestMade = false;
    
    /**
     * Written by markCanceled and read in the runnable posted by onStateChanged; once true, any
     * later result is dropped.
     */
    private volatile boolean canceled = false;
    
    /**
     * Bound to the main looper, so the timeout and every result callback run on the main thread,
     * one after another.
     */
    protected static final Handler sHandler = new Handler(Looper.getMainLooper());
    
    /**
     * State codes passed to onStateChanged; any other value dispatches nothing but still removes
     * the timeout.
     */
    static final public int HTTP_COMPLETE = 12;
    static final public int HTTP_FAILED = 13;
   
    /**
     * Runs on the main thread after getDefaultTimeout() ms unless a result removes it first.
     * Marking canceled before onTimeout turns any result that arrives later into a no-op.
     */
    protected Runnable mTimeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            markCanceled();
            onTimeout();
        }
    };
    
    abstract public void onFail(String errInfo);
    
    abstract protected void onHttpComplete(HttpRequest request);
    
    public final void addRequestHeader(String name, String value)
    {
        if (mIsRequestMade)
        {
            throw new IllegalStateException("Must called before makeRequest()");
        }
        getRequest().addHeader(name, value);
    }
    
    protected boolean needOAuth()
    {
        return true;
    }
    
    abstract protected void addOAuthHeader(HashMap<String, String> params);
    
    abstract protected HashMap<String, String> generaterBaseString();
    
    public final void setRequestHeader(String name, String value)
    {
        if (mIsRequestMade)
        {
            throw new IllegalStateException("Must called before makeRequest()");
        }
        getRequest().setHeader(name, value);
    }
    
    /**
     * Milliseconds handed to postDelayed. The window starts in makeRequest, so time spent waiting
     * in the pool also counts.
     */
    protected int getDefaultTimeout()
    {
        return DEFAULT_REQUEST_TIMEOUT;
    }
    
    /**
     * 
     * 准备url和请求头 并执行操作
     * 如果不是POST请求 请不要将HTTP实体里加入数据
     * 
     */
    public final void makeRequest()
    {
        mIsRequestMade = true;
        // The timeout is scheduled before the pool check. If no pool is available, the request is
        // never sent and the caller still gets onTimeout after the delay.
        sHandler.postDelayed(mTimeoutRunnable, getDefaultTimeout());
        ThreadPoolExecutor mPoolExecutor = DGCInternal.getInstance().getPoolExecutor();
        if (mPoolExecutor == null)
        {
            return;
        }
        mPoolExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                
                // OAuth headers are added only once an access token is ready; otherwise the
                // request goes out without them.
                if (OAuthConstant.getInstance().isAccessTokenReady())
                {
                    addOAuthHeader(generaterBaseString());
                }
                if ("POST".equalsIgnoreCase(getMethod()))
                {
                    // A POST method requires getRequest() to be an HttpPost, or this cast throws.
                    HttpPost post = (HttpPost) getRequest();
                    
                    String mimeType = getMIMEType();
                    byte[] data = getUploadData();
                    // Multipart is chosen only when both a MIME type and upload bytes are
                    // non-null.
                    if (null != mimeType && null != data)
                    {
                        // getData must return a map here, possibly an empty one. For example, two
                        // fields give three parts: strings at 0 and 1 and the file at 2.
                        HashMap<String, String> map = getData();
                        Set<String> keys = map.keySet();
                        Iterator<String> iterator = keys.iterator();
                        Part[] parts = new Part[keys.size() + 1];
                        String key;
                        int count = 0;
                        while (iterator.hasNext())
                        {
                            key = iterator.next();
                            parts[count] = new StringPart(key, map.get(key), "utf-8");
                            ++count;
                        }
                        
                        String filename = getUploadKey();
                        
                        // The upload key serves as both the part name and the file name of the
                        // byte source.
                        parts[parts.length - 1] = new FilePart(filename, new ByteArrayPartSource(filename, data));
                        
                        post.setEntity(new MultipartEntity(parts, post.getParams()));
                    }
                    else
                    {
                        // Form-encoded body. An empty list leaves the POST without an entity, and
                        // so does an encoding failure.
                        List finalData = toList(getData());
                        if (finalData.size() > 0)
                        {
                            try
                            {
                                post.setEntity(new UrlEncodedFormEntity(finalData, "utf-8"));
                            }
                            catch (UnsupportedEncodingException e)
                            {
                            }
                        }
                    }
                }
                try
                {
                    // Any normal return from excute() is reported as complete, and the subclass's
                    // onHttpComplete then inspects the status.
                    excute();
                    onStateChanged(BaseRequest.this, HTTP_COMPLETE);
                }
                catch (IOException e)
                {
                    try
                    {
                        // After an I/O error the request is aborted. An
                        // UnsupportedOperationException from abort is ignored so that HTTP_FAILED
                        // is still posted.
                        HttpUriRequest request = getRequest();
                        if (null != request)
                        {
                            request.abort();
                        }
                    }
                    catch (UnsupportedOperationException e1)
                    {
                        
                    }
                    onStateChanged(BaseRequest.this, HTTP_FAILED);
                }
                catch (URISyntaxException e)
                {
                    onStateChanged(BaseRequest.this, HTTP_FAILED);
                }
                catch (IllegalStateException e)
                {
                    onStateChanged(BaseRequest.this, HTTP_FAILED);
                }
            }
        });
        
    }

    /**
     * 如果返回实体并非json格式,需要在此进行重载
     */
    protected boolean parseJsonRequired()
    {
        return true;
    }
    
    /**
     * Logs the response's text and reports FAIL_MSG_HTTP_IO; subclasses override this to give
     * their own message.
     */
    protected void onHttpFail(HttpRequest request)
    {
        LogUtil.e(TAG, request.getResponse().toString());
        onFail(FAIL_MSG_HTTP_IO);
    }
    
    /**
     * With these defaults, makeRequest sends a form-encoded POST body. Overriding getMIMEType and
     * getUploadData with non-null values switches it to multipart, with getUploadKey naming the
     * file part.
     */
    public String getMIMEType()
    {
        return null;
    }
    
    public byte[] getUploadData()
    {
        return null;
    }
    
    public String getUploadKey()
    {
        return null;
    }
    
    protected boolean isCanceled()
    {
        return canceled;
    }
    
    protected void markCanceled()
    {
        canceled = true;
    }
    
    protected void onStateChanged(final HttpRequest request, final int state)
    {
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // After a timeout the result is dropped here, so a subclass sees either the
                // timeout failure or a result, not both.
                if (!isCanceled())
                {
                    switch (state)
                    {
                    
                        case HTTP_COMPLETE:
                            onHttpComplete(request);
                            request.releaseResources();
                            break;
                        
                        case HTTP_FAILED:
                            onHttpFail(request);
                            request.releaseResources();
                            break;
                    }
                    
                    // Removing the timeout after dispatch keeps onTimeout from firing for a
                    // request that has already reported.
                    sHandler.removeCallbacks(mTimeoutRunnable);
                }
            }
        });
    }
    
    /**
     * Runs on the main thread right after markCanceled, with a message built from getPath().
     */
    protected void onTimeout()
    {
        onFail("Timeout to connect to " + getPath());
    }
    
    // 错误信息
    public static final String FAIL_MSG_TIMEOUT = "HTTP timeout error";
    public static final String FAIL_MSG_HTTP_IO = "HTTP request IO error";
    public static final String FAIL_MSG_PARSE_SERVER_ERROR = "Parse ServerError object error";
    public static final String FAIL_MSG_PARSE_JSON = "Parse JSON object error";
}
