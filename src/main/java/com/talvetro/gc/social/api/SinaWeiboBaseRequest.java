/*
 * Base for Sina Weibo API calls that reuse the shared request flow and add OAuth 1.0 signing.
 * generaterBaseString creates the oauth_* parameters with a fresh timestamp and nonce.
 * addOAuthHeader signs them with the access token secret and writes an Authorization header
 * carrying the same timestamp and nonce. On completion a 200 body goes to onSuccess as a raw
 * string. Any other status becomes a getCause text, and for an error containing 40072 the player's
 * stored Sina account is also unbound.
 */
package com.talvetro.gc.social.api;

import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.OAuthUtils;
import com.talvetro.gc.request.HttpRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOAuthUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博开放平台接口交互基类
 * {@link BaseRequest}
 */
public abstract class SinaWeiboBaseRequest extends BaseRequest
{
    private final static String TAG = "SinaWeiboBaseRequest";

    /**
     * Only OK is visible to subclasses; onHttpComplete treats every other code, including other
     * 2xx codes, as failure.
     */
    protected final static int OK = 200;
    private final static int BAD_REQUEST = 400;
    private final static int NOT_MODIFIED = 304;
    private final static int NOT_AUTHORIZED = 401;
    private final static int FORBIDDEN = 403;
    private final static int NOT_FOUND = 404;
    private final static int NOT_ACCEPTABLE = 406;
    private final static int INTERNAL_SERVER_ERROR = 500;
    private final static int BAD_GATEWAY = 502;
    private final static int SERVICE_UNAVAILABLE = 503;
    
    /**
     * One signing helper per request, used for the timestamp, the nonce and the signature.
     */
    private SinaWeiboOAuthUtils mUtils = new SinaWeiboOAuthUtils();
    
    public SinaWeiboBaseRequest()
    {
        // Each construction records "sina" as the current platform in the shared OAuthConstant
        // singleton.
        OAuthConstant.getInstance().setCurWeibo("sina");
    }
    
    /**
     * 获取HTTP错误代码的含义
     */
    protected static String getCause(int status)
    {
        // For 304 the switch breaks before any assignment, so it returns null; unlisted codes such
        // as 200 or 418 return an empty string.
        String cause = null;
        switch (status)
        {
            case NOT_MODIFIED:
                break;
            
            case BAD_REQUEST:
                cause = "请求数据不合法，或者超过请求频率限制";
                break;
            
            case NOT_AUTHORIZED:
                cause = "授权失败，请稍候再试！";
                break;
            
            case FORBIDDEN:
                cause = "验证失败,用户名或者密码错误";
                break;
            
            case NOT_FOUND:
                cause = "请求的资源不存在";
                break;
            
            case NOT_ACCEPTABLE:
                cause = "Returned by the Search API when an invalid format is specified in the request.";
                break;
            
            case INTERNAL_SERVER_ERROR:
                cause = "服务器内部错误，请稍候再试";
                break;
            
            case BAD_GATEWAY:
                cause = "微博接口API关闭或正在升级";
                break;
            
            case SERVICE_UNAVAILABLE:
                cause = "服务端资源不可用";
                break;
            
            default:
                cause = "";

        }
        return cause;
    }
    
    private String parseErrorJson(String jsonString)
    {
        // Returns the body's "error" string. It returns null when the body is not a JSON object or
        // has no such key, since getString throws JSONException for a missing key.
        String errorResult = null;
        try
        {
            JSONObject json = new JSONObject(jsonString);
            errorResult = json.getString("error");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return errorResult;
    }

    @Override
    protected void onHttpComplete(HttpRequest request)
    {
        int status = request.getResponseCode();
        if (status != OK)
        {
            // The failure is reported first; the unbind below runs afterwards and its outcome is
            // ignored.
            onFail(getCause(status));
            String errorResult = parseErrorJson((String)request.getResponse());
            // Unbinding happens only when the error text contains 40072 and the current player has
            // Sina info stored.
            if (errorResult != null && errorResult.contains("40072"))
            {
                if (null != DGCInternal.getInstance().getCurPlayerSinaInfo())
                {                    // 将服务器上的旧SinaID 解绑定
                    SocialConnection.unbindSinaAccount(DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId, new SocialConnection.SCCallback()
                    {
                        
                        @Override
                        public void onSuccess(SocialConnection result)
                        {
                            
                        }
                        
                        @Override
                        public void onFail(String erroInfo)
                        {
                            
                        }
                    });
                }
            }
            return;
        }
        
        // The body is passed on unparsed, so subclasses decode it themselves.
        onSuccess((String)request.getResponse());
    }

    /**
     * 成功接收请求后返回
     */
    abstract protected void onSuccess(String response);

    @Override
    protected void onHttpFail(HttpRequest request)
    {
        // Replaces the base behaviour of logging the response with a fixed network-error message.
        onFail("网络错误，请稍候再试!");
    }

    @Override
    protected void addOAuthHeader(HashMap<String, String> params)
    {
        // The variable consumerKey holds CONSUMER_SECRET, which sign receives together with the
        // token secret.
        String consumerKey = SinaWeiboProx.CONSUMER_SECRET;
        String tokenSecret = OAuthConstant.getInstance().getAccessTokenSecret();
        String token = OAuthConstant.getInstance().getAccessToken();
        try
        {
            // The signature covers the method, the final URL and the params map. The header reuses
            // that map's timestamp and nonce so it matches what was signed.
            String signature = mUtils.sign(getMethod(), getFinalUrl(), params, consumerKey, tokenSecret);
            String finalOAuthHeader = OAuthUtils.prepareOAuthHeader("oauth_consumer_key",
                SinaWeiboProx.CONSUMER_KEY, "oauth_token", token,
                "oauth_signature_method", "HMAC-SHA1",
                "oauth_signature", signature, "oauth_timestamp", params.get("oauth_timestamp"),
                "oauth_nonce", params.get("oauth_nonce"),
                "oauth_version", "1.0");
            getRequest().addHeader("Authorization", finalOAuthHeader);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected HashMap<String, String> generaterBaseString()
    {
        String appKey = SinaWeiboProx.CONSUMER_KEY;
        String accessToken = OAuthConstant.getInstance().getAccessToken();
        // A new timestamp and nonce on every call. makeRequest calls this once and passes the map
        // straight to addOAuthHeader.
        String timestamp = mUtils.generateTimestamp();
        String nonce = mUtils.generateNonce();
        HashMap<String, String> base = new HashMap<String, String>();
        base.put("oauth_consumer_key", appKey);
        base.put("oauth_token", accessToken);
        base.put("oauth_signature_method", "HMAC-SHA1");
        base.put("oauth_timestamp", timestamp);
        base.put("oauth_nonce", nonce);
        base.put("oauth_version", "1.0");
        // source repeats the app key; it is part of the signed params but not of the Authorization
        // header.
        base.put("source", appKey);
        return base;
    }
}
