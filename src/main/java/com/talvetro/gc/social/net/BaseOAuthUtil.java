/*
 * Provides shared OAuth 1.0 helpers: it builds the signature base string from an HTTP method, a
 * normalized URL and sorted parameters, and it generates nonces and timestamps. Regular
 * expressions pull token and secret pairs out of form-encoded server replies. Token state is kept
 * in protected fields filled in three stages: first the unauthorized token and secret, then the
 * authorized token and verifier, then the access token and secret. Each getter returns null until
 * its matching resolve call succeeds. Header building and the signature itself are left abstract
 * for subclasses.
 */
package com.talvetro.gc.social.net;

import com.google.gdata.util.common.base.PercentEscaper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

public abstract class BaseOAuthUtil {
	/**
	 * The Http Authorization header field name.
	 */
	public static final String HTTP_AUTHORIZATION_HEADER = "Authorization";

	/**
	 * Content-Type header indicating the post parameters should be read as
	 * standard form fields.
	 */
	public static final String FORM_ENCODED = "application/x-www-form-urlencoded";

	/**
	 * Default OAuth Version
	 */
	public static final String VERSION_1_0 = "1.0";

	/**
	 * The constant for MAC signature method.
	 */
	public static final String MAC_NAME = "HmacSHA1";
	/**
	 * MAC_NAME is the javax.crypto algorithm name, whereas this is the label sent as
	 * oauth_signature_method; both denote the same algorithm.
	 */
	public static final String SIGNATURE_METHOD = "HMAC-SHA1";

	/**
	 * The string encoding as used for all byte encoding throughout the library.
	 */
	public static final String ENCODING = "UTF-8";

	/******************************************************
	 * OAuth parameter constants
	 ******************************************************/

	public static final String OAUTH_CALLBACK = "oauth_callback";
	public static final String OAUTH_CALLBACK_CONFIRMED = "oauth_callback_confirmed";
	public static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
	public static final String OAUTH_NONCE = "oauth_nonce";
	public static final String OAUTH_SIGNATURE = "oauth_signature";
	public static final String OAUTH_SIGNATURE_METHOD = "oauth_signature_method";
	public static final String OAUTH_TIMESTAMP = "oauth_timestamp";
	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	public static final String OAUTH_VERSION = "oauth_version";
	public static final String OAUTH_VERIFIER = "oauth_verifier";

	/**
	 * Null becomes the empty string. Everything except letters, digits and -._~ is percent-encoded
	 * from its UTF-8 bytes, and a space becomes %20 rather than +, e.g. "a b/c" gives "a%20b%2Fc".
	 */
	public static String percentEncode(String value) {
		if(value==null)
			return "";
		else
			return percentEncoder.escape(value);
	}
	  private static final PercentEscaper percentEncoder =
		  new PercentEscaper("-._~" /* unreserved */,  false /* spaceToPlus */);
	protected String mUnauthorizedToken;
	protected String mUnauthorizedSecret;
	protected String mAuthorizedRequestToken;
	protected String mAuthorizedRequestTokenVerifier;
	protected String mAccessToken;
	protected String mAccessTokenSecret;
	/**
	 * Pattern_Token, AuthorizedToken and Pattern_Access_Secret require a '&' after the value, so
	 * they do not match a pair that ends the reply. Pattern_Secret stops at the next '&' or at the
	 * end of input.
	 */
	protected static final Pattern Pattern_Token = Pattern
			.compile("oauth_token=([\\s\\S]+?)&");
	protected static final Pattern Pattern_Secret = Pattern
			.compile("oauth_token_secret=([^&]+)");
	protected static final Pattern AuthorizedToken = Pattern
			.compile("oauth_token=([\\s\\S]+?)&");
	/**
	 * Captures everything after oauth_verifier= up to the end of input, including any pairs that
	 * follow it.
	 */
	protected static final Pattern AuthorizedVerifier = Pattern
			.compile("oauth_verifier=([\\s\\S]+)");
	protected static final Pattern Pattern_Access_Secret = Pattern
			.compile("oauth_token_secret=([\\s\\S]+?)&");

	private static final String TAG = "OAuthUtils";

	/**
	 * Being transient keeps the codec out of Java serialization of a subclass instance.
	 */
	protected transient Base64 base64 = new Base64();

	public BaseOAuthUtil() {
	}

	protected String base64Encode(byte[] bytes) {
		return new String(base64.encode(bytes));
	}

	public String generate(String httpMethod, String Url,
			HashMap<String, String> data) {
		try {
			String signatureBase64 = normalizeRequestUrl(Url);
			String nbs = normalizeParameters(data);
			String ret = new StringBuilder(String.valueOf(httpMethod)).append('&')
					.append(percentEncode(signatureBase64)).append('&')
					.append(percentEncode(nbs)).toString();
			return ret;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public abstract String generateGetAccessTokenOAuthHeader(
			String consumerKey, String consumerSecret, String source,
			String verifier);

	public abstract String generateGetRequestTokenOAuthHeader(
			String consumerKey, String consumerSecret);

	/**
	 * A new Random is created on every call, and the decimal long can carry a leading minus sign.
	 */
	public String generateNonce() {
		return Long.toString(new Random().nextLong());
	}

	/**
	 * Whole seconds since the epoch; the milliseconds are truncated by the integer division.
	 */
	public String generateTimestamp() {
		return Long.toString(System.currentTimeMillis() / 1000);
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
	 * Sorts keys by String.compareTo, which compares UTF-16 code units, so "Z" sorts before "a".
	 * It then joins key=value pairs with '&', skips oauth_signature and realm, and appends values
	 * exactly as stored. Null data gives "".
	 */
	public String normalizeParameters(HashMap<String, String> data) {
		if (data != null) {
			StringBuilder sb = new StringBuilder();
			Set<String> keys = data.keySet();
			ArrayList<String> ns = new ArrayList<String>(keys);
			Collections.sort(ns, new Comparator<String>() {
				public int compare(String object1, String object2) {
					return object1.compareTo(object2);
				};
			});

			final int numParams = ns.size();
			String value, key;
			for (int p = 0; p < numParams; p++) {
				key = ns.get(p);
				if (OAUTH_SIGNATURE.equals(key) || "realm".equals(key)) {
					continue;
				}
				if (p > 0) {
					sb.append("&");
				}
				value = data.get(key);
				sb.append(key);
				sb.append("=");
				sb.append(value);
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public String normalizeRequestUrl(String url) throws URISyntaxException {
		URI uri = new URI(url);
		String path = null;

		String scheme = uri.getScheme().toLowerCase();

		String authority = uri.getAuthority().toLowerCase();

		boolean dropPort = (scheme.equals("http") && uri.getPort() == 80)
				|| (scheme.equals("https") && uri.getPort() == 443);

		if (dropPort) {
			// find the last : in the authority
			int index = authority.lastIndexOf(":");
			if (index >= 0) {
				authority = authority.substring(0, index);
			}
		}

		path = uri.getRawPath();

		if (path == null || path.length() <= 0) {
			path = "/";
		}

		return scheme + "://" + authority + path;
	}

	public abstract String prepareOAuthHeader(String... objects);

	/**
	 * Both patterns must match, otherwise the fields stay unchanged and false is returned. For
	 * example, oauth_token=abc&oauth_token_secret=xyz&user_id=1 yields token abc and secret xyz.
	 * Without the trailing pair, the secret pattern finds no closing '&' and the method fails.
	 */
	public boolean resolveAccessToken(String result) {
		Matcher mat = Pattern_Token.matcher(result);
		Matcher mat2 = Pattern_Access_Secret.matcher(result);
		if (mat2.find() && mat.find()) {
			String access_secret = mat2.group(1);
			String access_token = mat.group(1);
			this.mAccessToken = access_token;
			this.mAccessTokenSecret = access_secret;
			return true;
		}

		return false;
	}

	/**
	 * For oauth_token=t1&oauth_verifier=v9 this yields token t1 and verifier v9. Because the token
	 * pattern needs a following '&', a reply whose last pair is the token does not match.
	 */
	public boolean resolveAuthorizedToken(String result) {
		Matcher mat = AuthorizedToken.matcher(result);
		Matcher mat2 = AuthorizedVerifier.matcher(result);
		if (mat2.find() && mat.find()) {
			String verifier = mat2.group(1);
			String access_token = mat.group(1);
			this.mAuthorizedRequestToken = access_token;
			this.mAuthorizedRequestTokenVerifier = verifier;
			return true;
		}
		return false;
	}

	/**
	 * For oauth_token=rt&oauth_token_secret=rs this yields token rt and secret rs. The secret may
	 * be the last pair, but the token may not.
	 */
	public boolean resolveUnauthorizedRequestTokenResponse(String result) {
		Matcher mat = Pattern_Token.matcher(result);
		Matcher mat2 = Pattern_Secret.matcher(result);
		if (mat2.find() && mat.find()) {
			String s1 = mat2.group(1);
			String s2 = mat.group(1);
			this.mUnauthorizedSecret = s1;
			this.mUnauthorizedToken = s2;
			return true;
		}
		return false;
	}

	public void setUnauthorizedSecret(String mUnauthorizedSecret) {
		this.mUnauthorizedSecret = mUnauthorizedSecret;
	}

	public void setUnauthorizedToken(String mUnauthorizedToken) {
		this.mUnauthorizedToken = mUnauthorizedToken;
	}

	public abstract String sign(String method, String url,
			HashMap<String, String> params, String consumerSecret,
			String token_secret) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException;

}
