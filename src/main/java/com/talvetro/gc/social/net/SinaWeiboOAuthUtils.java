/*
 * Builds OAuth 1.0 HMAC-SHA1 Authorization headers for the request-token, access-token and xAuth
 * steps, and parses token values out of server responses. Each header method gathers the oauth_
 * parameters plus source into a map and passes it to sign. sign calls generate, which builds the
 * base string from normalizeRequestUrl and normalizeParameters, and prepareOAuthHeader then
 * formats the result. The resolve methods store matched tokens in inherited fields. The
 * access-token and xAuth headers read the unauthorized secret from that state, so it holds
 * whatever an earlier resolveUnauthorizedRequestTokenResponse on this instance stored.
 */
package com.talvetro.gc.social.net;

import com.talvetro.gc.social.api.SinaWeiboProx;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SinaWeiboOAuthUtils extends BaseOAuthUtil {
    /**
     * Sent as oauth_callback in the request-token step, both in the signed parameters here and in
     * the request data built by SinaWeiboOauthRequest.
     */
    public static final String CALLBACK = "com.talvetro.gc.prox";
    public static final String OAUTH_SOURCE = "source";
    private static final String TAG = "OAuthUtils";

    // URL-encodes the value, then turns '*' into %2A, '+' into %20 and %7E back into '~'
    public static String encode(String value) {
        String encoded;
        try {
            // URLEncoder leaves '*' unescaped, writes a space as '+' and escapes '~' as %7E, and
            // the loop below rewrites those three cases. Example: "a b*~" encodes to "a+b*%7E" and
            // leaves the loop as "a%20b%2A~".
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = null;
        }
        StringBuffer buffer = new StringBuffer(encoded.length());
        int i = 0;
        int length;
        for (length = encoded.length(); i < length; i++) {
            char c = encoded.charAt(i);
            if (c == '*') {
                buffer.append("%2A");
            } else if (c == '+') {
                buffer.append("%20");
            } else if (c != '%' || i + 1 >= encoded.length() || encoded.charAt(i + 1) != '7' || encoded.charAt(i + 2) != 'E') {
                buffer.append(c);
            } else {
                buffer.append('~');
                i += 2;
            }
        }

        return buffer.toString();
    }

    /**
     * Produces METHOD&encoded-url&encoded-params, the signature base string. The method is used as
     * passed, not upper-cased. A URISyntaxException is printed and yields null, which makes sign
     * throw on getBytes, and the header methods' catch blocks then return null.
     */
    @Override
    public String generate(String method, String url, HashMap<String, String> params) {
        String baseString = null;
        String normalizedUrl;
        String normalizedParams;
        try {
            normalizedUrl = normalizeRequestUrl(url);
            normalizedParams = normalizeParameters(params);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder builder = (new StringBuilder(String.valueOf(method))).append('&');
        String encoded = encode(normalizedUrl);
        builder = builder.append(encoded).append('&');
        // The parameters are joined first and encoded as one string, so their '=' and '&'
        // separators appear as %3D and %26 in the base string.
        encoded = encode(normalizedParams);
        baseString = builder.append(encoded).toString();
        return baseString;
    }

    /**
     * The signature covers oauth_verifier and source, but the header carries neither.
     * SinaWeiboOauthRequest.retrieveAccessToken sends both as request data. The token secret is
     * whatever getUnauthorizedSecret holds from the last resolved request-token response.
     */
    @Override
    public String generateGetAccessTokenOAuthHeader(String method, String url, String token, String verifier) {
        String header = null;
        HashMap<String, String> params = new HashMap<String, String>();
        String consumerKey = SinaWeiboProx.CONSUMER_KEY;
        String timestamp = generateTimestamp();
        String nonce = generateNonce();
        params.put("oauth_consumer_key", consumerKey);
        params.put("oauth_token", token);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", timestamp);
        params.put("oauth_nonce", nonce);
        params.put("oauth_version", "1.0");
        params.put("oauth_verifier", verifier);
        params.put("source", consumerKey);
        try {
            String tokenSecret = getUnauthorizedSecret();
            String signature = sign(method, url, params, SinaWeiboProx.CONSUMER_SECRET, tokenSecret);
            header = prepareOAuthHeader("oauth_consumer_key", consumerKey, "oauth_token", token, "oauth_signature_method", "HMAC-SHA1", "oauth_signature", signature, "oauth_timestamp", timestamp, "oauth_nonce", nonce, "oauth_version", "1.0");
        } catch (Exception e) {
            // pass, return null
        }

        return header;
    }

    /**
     * Signs username, password and mode along with the oauth_ values, percent-encoded as the other
     * signed values are. prepareOAuthHeader encodes only values whose names start with "oauth_",
     * so the x_auth_ values are encoded here for the header too. Any exception yields null.
     */
    public String generateGetAccessTokenXAuthHeader(String method, String url, String username, String password) {
        username = encode(username);
        password = encode(password);
        HashMap<String, String> params = new HashMap<String, String>();
        String consumerKey = SinaWeiboProx.CONSUMER_KEY;
        String timestamp = generateTimestamp();
        String nonce = generateNonce();
        params.put("oauth_version", "1.0");
        params.put("oauth_nonce", nonce);
        params.put("oauth_timestamp", timestamp);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_consumer_key", consumerKey);
        // These values were encoded above, and normalizeParameters appends values as given. They
        // therefore sit once-encoded inside the params string before generate encodes that whole
        // string again.
        params.put("x_auth_username", username);
        params.put("x_auth_password", password);
        params.put("x_auth_mode", "client_auth");
        params.put("source", consumerKey);
        String header;
        header = null;
        try {
            // No request-token step happens in xAuth, so the key uses whatever unauthorized secret
            // this instance holds at this point, possibly none.
            String tokenSecret = getUnauthorizedSecret();
            String signature = sign(method, url, params, SinaWeiboProx.CONSUMER_SECRET, tokenSecret);
            header = prepareOAuthHeader("oauth_consumer_key", consumerKey, "oauth_signature_method", "HMAC-SHA1", "oauth_signature", signature, "oauth_timestamp", timestamp, "oauth_nonce", nonce, "oauth_version", "1.0", "x_auth_username", username, "x_auth_password", password, "x_auth_mode", "client_auth");
        } catch (Exception e) {
            // pass, return null
        }

        return header;
    }

    /**
     * Signed with the consumer secret and a null token secret, since no token exists yet.
     * oauth_callback and source are signed but left out of the header, and retrieveRequestToken
     * sends them as request data.
     */
    @Override
    public String generateGetRequestTokenOAuthHeader(String method, String url) {
        String header = null;
        HashMap<String, String> params = new HashMap<String, String>();
        String consumerKey = SinaWeiboProx.CONSUMER_KEY;
        String timestamp = generateTimestamp();
        String nonce = generateNonce();
        params.put("oauth_consumer_key", consumerKey);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", timestamp);
        params.put("oauth_nonce", nonce);
        params.put("oauth_version", "1.0");
        params.put("oauth_callback", "com.talvetro.gc.prox");
        params.put("source", consumerKey);
        String consumerSecret = SinaWeiboProx.CONSUMER_SECRET;

        try {
            String signature = sign(method, url, params, consumerSecret, null);
            header = prepareOAuthHeader("oauth_consumer_key", consumerKey, "oauth_signature_method", "HMAC-SHA1", "oauth_signature", signature, "oauth_timestamp", timestamp, "oauth_nonce", nonce, "oauth_version", "1.0");
        } catch (Exception e) {
            // pass, return null
        }

        return header;
    }

    /**
     * Sorts the keys in natural String order (the comparator only delegates to compareTo), skips
     * oauth_signature and realm, and joins key=value pairs with '&'. Values are not encoded here.
     * Example: {source=k, b=2, a=1} gives "a=1&b=2&source=k". Null params give an empty string.
     */
    @Override
    public String normalizeParameters(HashMap<String, String> params) {
        String result;
        StringBuilder builder;
        if (params != null) {
            builder = new StringBuilder();
            List<String> keys = new ArrayList<String>(params.keySet());
            Comparator<String> comparator = new Comparator<String>() {

                @Override
                public int compare(String first, String second) {
                    return first.compareTo(second);
                }
            };
            Collections.sort(keys, comparator);
            int i = 0;
            for (int size = keys.size(); i < size; i++) {
                String key = keys.get(i);
                if (!"oauth_signature".equals(key) && !"realm".equals(key)) {
                    if (i > 0) {
                        builder.append("&");
                    }
                    String value = params.get(key);
                    builder.append(key);
                    builder.append("=");
                    builder.append(value);
                }
            }

            result = builder.toString();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Rebuilds the URL from the lower-cased scheme and authority plus the raw path, so any query
     * and fragment are dropped and an empty path becomes "/". getScheme and getAuthority give null
     * for a relative URL, and toLowerCase then throws, so the input must be absolute.
     */
    @Override
    public String normalizeRequestUrl(String url) throws URISyntaxException {
        URI uri;
        String scheme;
        String authority;
        String path;
        boolean isDefaultPort;
        int index;
        uri = new URI(url);
        scheme = uri.getScheme().toLowerCase();
        authority = uri.getAuthority().toLowerCase();
        // A port counts as default only for http on 80 or https on 443. For http on 443 the port
        // stays. When no port is given, getPort returns -1 and there is no colon to strip anyway.
        if ((!scheme.equals("http") || uri.getPort() != 80) && (!scheme.equals("https") || uri.getPort() != 443)) {
            isDefaultPort = false;
        } else {
            isDefaultPort = true;
        }
        // default ports are left out of the normalized URL
        if (isDefaultPort) {
            index = authority.lastIndexOf(":");
            if (index >= 0) {
                authority = authority.substring(0, index);
            }
        }
        // getRawPath keeps existing percent escapes, so the later encode call turns their '%' into
        // %25.
        path = uri.getRawPath();
        if (path == null || path.length() <= 0) {
            path = "/";
        }
        return (new StringBuilder(String.valueOf(scheme))).append("://").append(authority).append(path).toString();
    }

    /**
     * Takes alternating names and values, so the argument count must be even, or pairs[i + 1]
     * throws ArrayIndexOutOfBoundsException. Each pair becomes name="value", and the pairs are
     * joined by ", " after the "OAuth " prefix.
     */
    @Override
    public String prepareOAuthHeader(String... pairs) {
        StringBuilder builder = new StringBuilder("OAuth ");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) {
                builder.append(", ");
            }
            String name = percentEncode(pairs[i]);
            String value = pairs[i + 1];
            // Names are always percent-encoded, but values only when the name starts with oauth_.
            // This covers the Base64 signature, and it is why the x_auth_ values are encoded by
            // their caller.
            if (pairs[i].startsWith("oauth_")) {
                value = percentEncode(value);
            }
            StringBuilder entry = new StringBuilder(String.valueOf(name));
            entry = entry.append("=\"");
            entry = entry.append(value);
            entry = entry.append("\"");
            name = entry.toString();
            builder.append(name);
        }
        return builder.toString();
    }

    /**
     * Both patterns must match somewhere in the response. Only then is the first capture group of
     * each stored; otherwise the fields keep their previous values and false is returned.
     */
    @Override
    public boolean resolveAccessToken(String response) {
        Matcher tokenMatcher = Pattern_Token.matcher(response);
        Matcher secretMatcher = Pattern_Access_Secret.matcher(response);
        if (secretMatcher.find() && tokenMatcher.find()) {
            mAccessToken = tokenMatcher.group(1);
            mAccessTokenSecret = secretMatcher.group(1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean resolveAuthorizedToken(String response) {
        Matcher tokenMatcher = AuthorizedToken.matcher(response);
        Matcher verifierMatcher = AuthorizedVerifier.matcher(response);
        if (verifierMatcher.find() && tokenMatcher.find()) {
            String token = tokenMatcher.group(1);
            String verifier = verifierMatcher.group(1);
            mAuthorizedRequestToken = token;
            mAuthorizedRequestTokenVerifier = verifier;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same token pattern as resolveAccessToken but a different secret pattern. The secret
     * stored here later keys the access-token and xAuth signatures.
     */
    @Override
    public boolean resolveUnauthorizedRequestTokenResponse(String response) {
        Matcher tokenMatcher = Pattern_Token.matcher(response);
        Matcher secretMatcher = Pattern_Secret.matcher(response);
        if (secretMatcher.find() && tokenMatcher.find()) {
            mUnauthorizedToken = tokenMatcher.group(1);
            mUnauthorizedSecret = secretMatcher.group(1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The HMAC key is the percent-encoded consumer secret and token secret joined by '&'.
     * key.getBytes() uses the platform default charset, while the base string is encoded as UTF-8.
     * The 20-byte HMAC-SHA1 digest is Base64-encoded and trimmed of surrounding whitespace.
     */
    @Override
    public String sign(String method, String url, HashMap<String, String> params, String consumerSecret, String tokenSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        String key = (new StringBuilder(String.valueOf(percentEncode(consumerSecret)))).append('&').append(percentEncode(tokenSecret)).toString();
        byte[] keyBytes = key.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        String baseString = generate(method, url, params);
        byte[] data = baseString.getBytes("UTF-8");
        byte[] digest = mac.doFinal(data);
        return base64Encode(digest).trim();
    }
}
