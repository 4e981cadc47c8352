package com.talvetro.gc;

import com.google.gdata.util.common.base.PercentEscaper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 根据oauth 1.0实现的生成oauth 1.0签名的工具类
 */

public final class OAuthUtils {
    private transient Base64 base64 = new Base64();

    public final static String VERSION_1_0 = "1.0";
    public final static String ENCODING = "UTF-8";
    private static final String MAC_NAME = "HmacSHA1";
    private static final String TAG = OAuthUtils.class.getSimpleName();

    // oauth 1.0 defined parameters
    public final static String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
    public final static String OAUTH_TIMESTAMP = "oauth_timestamp";
    public final static String OAUTH_NONCE = "oauth_nonce";
    public final static String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
    public final static String OAUTH_VERSION = "oauth_version";
    public final static String OAUTH_SIGNATURE = "oauth_signature";
    public final static String OAUTH_CALLBACK = "oauth_callback";
    public final static String OAUTH_TOKEN = "oauth_token";
    public final static String OAUTH_CALLBACK_CONFIRMED = "oauth_callback_confirmed";

    public final static String OAUTH_TOKEN_SECRET = "oauth_token_secret";
    public final static String OAUTH_VERIFIER = "oauth_verifier";

    public final static String FORM_ENCODED = "application/x-www-form-urlencoded";
    public final static String HTTP_AUTHORIZATION_HEADER = "Authorization";
    public final static String SIGNATURE_METHOD = "HMAC-SHA1";

    // 一些正则表达式匹配在返回数据中的常量字符串
    private final static Pattern Pattern_Token = Pattern.compile("oauth_token=([\\s\\S]+?)&");
    /**
     * The token pattern is lazy and needs a following '&', so the token must not be the last
     * field. The secret pattern stops at the next '&' or the end of input. Example:
     * "oauth_token=abc&oauth_token_secret=xyz" gives "abc" and "xyz".
     */
    private final static Pattern Pattern_Secret = Pattern.compile("oauth_token_secret=([^&]+)");

    private final static Pattern AuthorizedToken = Pattern.compile("oauth_token=([\\s\\S]+?)&");
    private final static Pattern AuthorizedVerifier = Pattern.compile("oauth_verifier=([\\s\\S]+)");

    /**
     * Leaves letters, digits and "-._~" as they are, and encodes a space as %20, never '+', as
     * OAuth 1.0 signing expects.
     */
    private static final PercentEscaper percentEncoder = new PercentEscaper("-._~", false);

    /*
     * The token pairs parsed from server responses. Each pair is replaced only when both of its
     * values match.
     */

    // 返回数据后的retrieved access token
    private String mAccessToken;
    private String mAccessTokenSecret;

    // 用户授权后的token&verifier
    private String mAuthorizedRequestToken;
    private String mAuthorizedRequestTokenVerifier;

    // 未授权前的token和token secret
    private String mUnauthorizedToken;
    private String mUnauthorizedSecret;

    private String base64Encode(byte[] b) {
        return new String(base64.encode(b));
    }

    /**
     * Percent-encode the content of the given <code>String</code>. If the
     * content is null, this method will return an empty string.
     */
    public static String percentEncode(String s) {
        // Because null maps to an empty string, a missing token secret still yields a key such as
        // "cs&".
        return s == null ? "" : percentEncoder.escape(s);
    }

    /**
     * 根据给定的键值对参数封装成一个authorization http header string
     * 
     * @param params
     * @return
     */
    public static String prepareOAuthHeader(String... params) {
        // Arguments come as name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException. Example: ("oauth_nonce", "a b") gives OAuth
        // oauth_nonce="a%20b".
        StringBuilder sb = new StringBuilder();
        sb.append("OAuth ");

        for (int i = 0; i < params.length; i += 2) {
            if (i > 0) {
                sb.append(", ");
            }

            String value = null;
            // Only oauth_ values are percent-encoded. Any other value is copied verbatim into the
            // quotes.
            if (params[i].startsWith("oauth_")) {
                value = percentEncode(params[i + 1]);
            } else {
                value = params[i + 1];
            }
            sb.append(percentEncode(params[i]) + "=\"" + value + "\"");

        }
        return sb.toString();
    }

    /**
     * The base string is a consistent reformulation of the request into a single string. That way the same string can be calculated by
     * both the consumer and the service provider.
     * 
     * @param method
     *            The HTTP request method in uppercase. For example: HEAD, GET, POST, etc.
     * @param url
     *            The request URL.
     * @param params
     *            The parameters of the request. The realm and oauth_signature parameters are not included in the normalized
     *            parameter string.
     * @return 签名用的基础字符串, URL无法解析时返回null
     */
    public String generate(String method, String url, HashMap<String, String> params) {
        try {
            String normalizedURL = normalizeRequestUrl(url);
            String normalizedRequestParameters = normalizeParameters(params);
            StringBuilder sb = new StringBuilder();
            sb.append(method).append('&').append(OAuthUtils.percentEncode(normalizedURL)).append('&')
                    .append(OAuthUtils.percentEncode(normalizedRequestParameters));
            return sb.toString();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // A null return makes sign throw NullPointerException, which the header builders catch and
        // turn into a null header.
        return null;
    }

    /**
     * 登陆后请求access token
     * 
     * @return prepare OAuth Header
     */
    public String generateGetAccessTokenOAuthHeader(String method, String url, String requestToken, String verifier) {
        HashMap<String, String> oauthParameters = new HashMap<String, String>();
        String consumerKey = DGCInternal.getInstance().getConsumerKey();
        // The timestamp and nonce are created once and reused in both the signed map and the
        // header. The server rejects the request if they differ.
        String timestamp = generateTimestamp();
        String nonce = generateNonce();
        oauthParameters.put(OAuthUtils.OAUTH_CONSUMER_KEY, consumerKey);
        oauthParameters.put(OAuthUtils.OAUTH_TOKEN, requestToken);
        oauthParameters.put(OAuthUtils.OAUTH_VERIFIER, verifier);
        oauthParameters.put(OAuthUtils.OAUTH_SIGNATURE_METHOD, OAuthUtils.SIGNATURE_METHOD);
        oauthParameters.put(OAuthUtils.OAUTH_TIMESTAMP, timestamp);
        oauthParameters.put(OAuthUtils.OAUTH_NONCE, nonce);
        oauthParameters.put(OAuthUtils.OAUTH_VERSION, OAuthUtils.VERSION_1_0);

        String oauthSignature = null;
        try {
            oauthSignature = sign(method, url, oauthParameters, DGCInternal.getInstance().getConsumerSecret(),
                    DGCInternal.getInstance().getAccessTokenSecret());
        } catch (Exception e) {
            return null;
        }
        // The header must carry the same oauth_ parameters that were signed, plus the signature.
        // Adding a parameter to only one side breaks verification.
        String authorizationHeader = OAuthUtils.prepareOAuthHeader(OAuthUtils.OAUTH_CONSUMER_KEY, consumerKey,
                OAuthUtils.OAUTH_TOKEN, requestToken, OAuthUtils.OAUTH_VERIFIER, verifier,
                OAuthUtils.OAUTH_SIGNATURE_METHOD, OAuthUtils.SIGNATURE_METHOD,
                OAuthUtils.OAUTH_SIGNATURE, oauthSignature, OAuthUtils.OAUTH_TIMESTAMP, timestamp, OAuthUtils.OAUTH_NONCE,
                nonce, OAuthUtils.OAUTH_VERSION, OAuthUtils.VERSION_1_0);
        return authorizationHeader;
    }

    /**
     * 未登录前请求request token
     * 
     * @param method
     * @param url
     * @return prepare OAuth Header
     */
    public String generateGetRequestTokenOAuthHeader(String method, String url) {
        HashMap<String, String> oauthParameters = new HashMap<String, String>();
        String consumerKey = DGCInternal.getInstance().getConsumerKey();
        String timestamp = generateTimestamp();
        String nonce = generateNonce();
        oauthParameters.put(OAuthUtils.OAUTH_CONSUMER_KEY, consumerKey);
        oauthParameters.put(OAuthUtils.OAUTH_SIGNATURE_METHOD, OAuthUtils.SIGNATURE_METHOD);
        oauthParameters.put(OAuthUtils.OAUTH_TIMESTAMP, timestamp);
        oauthParameters.put(OAuthUtils.OAUTH_NONCE, nonce);
        oauthParameters.put(OAuthUtils.OAUTH_VERSION, OAuthUtils.VERSION_1_0);
        oauthParameters.put(OAuthUtils.OAUTH_CALLBACK, "dgc-request-token-callback");

        String oauthSignature = null;
        try {
            oauthSignature = sign(method, url, oauthParameters, DGCInternal.getInstance().getConsumerSecret(), null);
        } catch (Exception e) {
            return null;
        }
        String authorizationHeader = OAuthUtils.prepareOAuthHeader(OAuthUtils.OAUTH_CONSUMER_KEY, consumerKey,
                OAuthUtils.OAUTH_SIGNATURE_METHOD, OAuthUtils.SIGNATURE_METHOD, OAuthUtils.OAUTH_SIGNATURE, oauthSignature,
                OAuthUtils.OAUTH_TIMESTAMP, timestamp, OAuthUtils.OAUTH_NONCE, nonce, OAuthUtils.OAUTH_VERSION,
                OAuthUtils.VERSION_1_0, OAuthUtils.OAUTH_CALLBACK, "dgc-request-token-callback");
        return authorizationHeader;
    }

    /**
     * This method generates a random nonce from a random long value.
     * 
     * @return a random number as string
     */
    public String generateNonce() {
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        // The nonce is a signed decimal long, so it may start with '-'.
        sb.append(Long.toString(r.nextLong()));
        return sb.toString();
    }

    /**
     * time stamp字符串
     * 
     * @return This method will generate the timestamp
     */
    public String generateTimestamp() {
        // OAuth timestamps are whole seconds, hence the division of milliseconds by 1000.
        long time_stamp = System.currentTimeMillis() / 1000;
        return Long.toString(time_stamp);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getAccessTokenSecret() {
        return mAccessTokenSecret;
    }

    public String getAuthorizedRequestToken() {
        return mAuthorizedRequestToken;
    }

    public String getAuthorizedRequestTokenVerifier() {
        return mAuthorizedRequestTokenVerifier;
    }

    public String getUnauthorizedSecret() {
        return mUnauthorizedSecret;
    }

    public String getUnauthorizedToken() {
        return mUnauthorizedToken;
    }

    /**
     * 标准化参数
     * 
     * @param requestParameters
     * @return
     */
    public String normalizeParameters(HashMap<String, String> requestParameters) {
        if (requestParameters != null) {
            StringBuilder sb = new StringBuilder();
            Set<String> keys = requestParameters.keySet();
            ArrayList<String> lk = new ArrayList<String>(keys);
            // Keys sort in natural String order. Map keys are unique, so values never need a
            // tiebreak.
            Collections.sort(lk, new Comparator<String>() {
                @Override
                public int compare(final String lhs, final String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            final int size = lk.size();
            for (int i = 0; i < size; i++) {
                String k = lk.get(i);
                // oauth_signature and realm are never part of the signed parameter string.
                if (!OAuthUtils.OAUTH_SIGNATURE.equals(k) && !"realm".equals(k)) {
                    if (i > 0) {
                        sb.append("&");
                    }
                    String v = requestParameters.get(k);
                    sb.append(OAuthUtils.percentEncode(k));
                    sb.append("=");
                    // Keys and values are percent-encoded here. generate percent-encodes the joined
                    // string again.
                    sb.append(OAuthUtils.percentEncode(v));
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * url标准化
     * 
     * @param uri
     * @return
     * @throws URISyntaxException
     */
    public String normalizeRequestUrl(String uri) throws URISyntaxException {
        URI u = new URI(uri);
        // A URL without a scheme or authority throws NullPointerException here, which generate
        // does not catch.
        String scheme = u.getScheme().toLowerCase();
        String authority = u.getAuthority().toLowerCase();
        boolean dropPort = (scheme.equals("http") && u.getPort() == 80) || (scheme.equals("https") && u.getPort() == 443);
        if (dropPort) {
            // find the last : in the authority
            int index = authority.lastIndexOf(":");
            if (index >= 0) {
                authority = authority.substring(0, index);
            }
        }
        // The raw path keeps its existing escapes. Query and fragment are left out of the
        // normalized URL.
        String path = u.getRawPath();
        if (path == null || path.length() <= 0) {
            path = "/"; // eg http://foo.com?query
        }
        // all normalized URLs are at least depth 1
        return scheme + "://" + authority + path;
    }

    /**
     * token 返回数据处理
     * 
     * @param result
     * @return
     */
    public boolean resolveAccessToken(String result) {
        // A null result throws NullPointerException. On no match the stored values stay unchanged
        // and false is returned.
        Matcher matcherToken = Pattern_Token.matcher(result);
        Matcher matcherSecret = Pattern_Secret.matcher(result);
        if (matcherSecret.find() && matcherToken.find()) {
            mAccessToken = matcherToken.group(1);
            mAccessTokenSecret = matcherSecret.group(1);
            return true;
        }
        return false;
    }

    /**
     * 处理授权后的token数据的返回值
     * 
     * @param result
     * @return
     */
    public boolean resolveAuthorizedToken(String result) {
        Matcher matcherToken = AuthorizedToken.matcher(result);
        Matcher verifierToken = AuthorizedVerifier.matcher(result);
        if (verifierToken.find() && matcherToken.find()) {
            String token = matcherToken.group(1);
            String verifier = verifierToken.group(1);
            mAuthorizedRequestToken = token;
            mAuthorizedRequestTokenVerifier = verifier;
            return true;
        }
        return false;
    }

    /**
     * 处理request token 数据的返回值
     * 
     * @param result
     * @return
     */
    public boolean resolveUnauthorizedRequestTokenResponse(String result) {
        Matcher m1 = Pattern_Token.matcher(result);
        Matcher m2 = Pattern_Secret.matcher(result);

        if (m2.find() && m1.find()) {
            String rt = m1.group(1);
            String sc = m2.group(1);
            mUnauthorizedToken = rt;
            mUnauthorizedSecret = sc;
            return true;
        } else {
            return false;
        }
    }

    /**
     * OAuth签名
     * 
     * @param method
     * @param uri
     * @param oauthParameters
     * @param consumerSecret
     * @param token
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public String sign(String method, String uri, HashMap<String, String> oauthParameters, String consumerSecret, String token)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        StringBuilder signatureInitKey = new StringBuilder();
        // The HMAC key is enc(consumerSecret)&enc(token). Example: secret "cs" with a null token
        // gives key "cs&".
        signatureInitKey.append(OAuthUtils.percentEncode(consumerSecret)).append('&').append(OAuthUtils.percentEncode(token));
        byte[] keyBytes = signatureInitKey.toString().getBytes(OAuthUtils.ENCODING);
        SecretKeySpec sk = new SecretKeySpec(keyBytes, MAC_NAME);
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(sk);
        String baseString = generate(method, uri, oauthParameters);
        byte[] text = baseString.getBytes(OAuthUtils.ENCODING);
        // An HMAC-SHA1 digest is 20 bytes, which encodes to 28 Base64 characters. trim removes any
        // surrounding whitespace from the encoder output.
        return base64Encode(mac.doFinal(text)).trim();
    }

}
