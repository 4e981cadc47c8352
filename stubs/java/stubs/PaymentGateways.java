/*
 * Stand-ins for the two payment gateways that the SDK's recharge code calls at the hosts fixed in
 * the code, reached through the proxy setting (GameCenterServer routes requests for these hosts
 * here). Test code, not part of the app. Nothing is ever paid through them; what they are sent is
 * kept in memory (the cards tried, the trades created).
 *
 * Card gateway (https://gw.tiantianfu.com/topup/cardBackPay.php; the test host
 * pay.tiantianfu.com:8888, /site/topup/cardBackPay.php, with the test key; over TLS through
 * GameCenterServer's secure proxy): a form POST answered with a bare status code: 12 when sign
 * is not md5(merId|orderId|payMoney|sendUrl|userName|key) with the merchant's key, 21 when
 * the card's value, serial number or password is missing, else 5 (not a valid card).
 *
 * WAP gateway (wappaygw.alipay.com, /service/rest.htm), signed requests: sign is
 * md5(the sorted k=v pairs but sign, joined by &, + the partner's key).
 * alipay.wap.trade.create.direct (POST) answers a signed reply with a request token for the trade;
 * alipay.wap.auth.authAndExecute (GET, the page the app shows) answers the page to pay that trade,
 * which stays unpaid. A bad signature or unknown token gets an error.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentGateways {

	/** Merchant id -> key of the card gateway, and of its test host. */
	private static final Map<String, String> CARD_KEYS = Map.of("YOUR_TIANTIANFU_MERCHANT_ID", "YOUR_TIANTIANFU_KEY");
	private static final Map<String, String> CARD_TEST_KEYS = Map.of("YOUR_TIANTIANFU_MERCHANT_ID", "YOUR_TIANTIANFU_TEST_KEY");
	/** Partner id -> key of the WAP gateway. */
	private static final Map<String, String> PARTNER_KEYS = Map.of("YOUR_ALIPAY_PARTNER_ID", "YOUR_ALIPAY_KEY");

	/** An answer: content type and body. */
	static final class Reply {
		final String type, body;

		Reply(String type, String body) {
			this.type = type;
			this.body = body;
		}
	}

	/** The cards tried, as sent (form fields). */
	public final List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
	/** Request token -> the trade's req_data as sent. */
	public final Map<String, String> trades = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	static boolean serves(String host) {
		return host.endsWith("tiantianfu.com") || host.endsWith("alipay.com");
	}

	/** The gateway's answer for host and path to the params (query and form body in one map). */
	synchronized Reply answer(String host, String path, Map<String, String> p) {
		if (host.endsWith("tiantianfu.com")) {
			boolean test = host.startsWith("pay.");
			if (!path.equals(test ? "/site/topup/cardBackPay.php" : "/topup/cardBackPay.php")) {
				return new Reply("text/plain", "20");
			}
			return new Reply("text/plain; charset=utf-8", String.valueOf(card(p, test ? CARD_TEST_KEYS : CARD_KEYS)));
		}
		if (!path.equals("/service/rest.htm")) {
			return new Reply("text/plain", "not found");
		}
		if ("alipay.wap.auth.authAndExecute".equals(p.get("service"))) {
			return new Reply("text/html; charset=utf-8", payPage(p));
		}
		return new Reply("text/plain; charset=utf-8", createTrade(p));
	}

	/** The card gateway's status code for this card. */
	int card(Map<String, String> p, Map<String, String> keys) {
		cards.add(new HashMap<String, String>(p));
		String key = keys.get(p.get("merId"));
		String src = p.get("merId") + "|" + p.get("orderId") + "|" + p.get("payMoney") + "|" + p.get("sendUrl") + "|"
				+ p.get("userName") + "|" + key;
		if (key == null || !md5(src).equals(p.get("sign"))) {
			return 12;
		}
		if (blank(p.get("sn")) || blank(p.get("password")) || !positive(p.get("parValue"))) {
			return 21;
		}
		return 5;
	}

	/** The signature the WAP gateway checks: md5 of the sorted pairs but sign, then the key. */
	static String wapSign(Map<String, String> p, String key) {
		List<String> keys = new ArrayList<String>(p.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			if (!k.equals("sign")) {
				sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(p.get(k) == null ? "" : p.get(k));
			}
		}
		return md5(sb + key);
	}

	/** The key of a signed WAP request, or null when its partner is unknown or the signature is wrong. */
	private static String checked(Map<String, String> p) {
		String key = PARTNER_KEYS.get(p.get("partner"));
		return key != null && wapSign(p, key).equals(p.get("sign")) ? key : null;
	}

	private String createTrade(Map<String, String> p) {
		String key = checked(p);
		Map<String, String> reply = new HashMap<String, String>();
		reply.put("v", p.get("v"));
		reply.put("service", p.get("service"));
		reply.put("partner", p.get("partner"));
		reply.put("sec_id", "MD5");
		reply.put("req_id", p.get("req_id"));
		String data = p.get("req_data");
		if (key == null || data == null || !data.contains("<out_trade_no>")) {
			reply.put("res_error", "<err><code>0005</code><msg>invalid sign or request</msg></err>");
		} else {
			byte[] b = new byte[10];
			random.nextBytes(b);
			String token = hex(b);
			trades.put(token, data);
			reply.put("res_data", "<direct_trade_create_res><request_token>" + token + "</request_token></direct_trade_create_res>");
		}
		reply.put("sign", wapSign(reply, key == null ? "" : key));
		StringBuilder sb = new StringBuilder();
		for (String k : new String[] { "v", "service", "partner", "req_id", "res_data", "res_error", "sec_id", "sign" }) {
			if (reply.get(k) != null) {
				sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(GameCenterServer.enc(reply.get(k)));
			}
		}
		return sb.toString();
	}

	private String payPage(Map<String, String> p) {
		String token = tag(p.get("req_data"), "request_token");
		String trade = token == null ? null : trades.get(token);
		if (checked(p) == null || trade == null) {
			return "<html><body><h3>支付宝</h3><p>错误：签名无效或交易不存在</p></body></html>";
		}
		return "<html><body><h3>支付宝 收银台</h3><p>商品：" + tag(trade, "subject") + "</p><p>订单号："
				+ tag(trade, "out_trade_no") + "</p><p>金额：" + tag(trade, "total_fee") + " 元</p><p>收款方："
				+ tag(trade, "seller_account_name") + "</p><p>状态：等待付款</p></body></html>";
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml == null ? "" : xml);
		return m.find() ? m.group(1) : null;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean positive(String s) {
		try {
			return Integer.parseInt(s.trim()) > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
