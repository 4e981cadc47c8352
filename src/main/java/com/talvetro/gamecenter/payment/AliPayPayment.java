/*
 * Runs a two-step, MD5-signed payment exchange for a virtual currency order.
 * onVirtualLedouOrderCreated captures the delegate and calls pay, which builds a trade-create
 * request, signs it, POSTs it with send and checks the signed reply in praseResult. On success a
 * request token is taken from the reply, and a second, separately signed authAndExecute parameter
 * set becomes a redirect URL handed to the delegate; a failed first step reports a charge failure
 * instead. Signing and verification both go through getSignData, so requests and replies are
 * hashed over the same sorted key=value text.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gc.DGCInternal;
import org.apache.commons.codec.digest.DigestUtils;
import com.talvetro.gc.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPayPayment extends PaymentWapper{

	private static final String TAG = "AliPayPayment";
	
	//请求url
	private static final String REQ_URL = "http://wappaygw.alipay.com/service/rest.htm";
	//签名算法
	private static final String SEC_ID = "MD5";
	//******商家信息******//
	//partner
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	//key
	private static final String KEY = "YOUR_ALIPAY_KEY";

	//******payment信息********//
	//格式(默认)
	private static final String FORMAT = "xml";
	//版本
	private static final String V = "2.0";
	//通知url
	private static final String NOTIFY_URL = "http://feed.example/alipay_callback";
	//付款成功跳转
	public static final String CALLBACK_URL = "";
	/**
	 * Default service name set by prepareCommonParams; the auth step overwrites it afterwards.
	 */
	private static final String SERVICE = "alipay.wap.trade.create.direct";
	//回调本类实例
	private VirtualLedouPaymentAPI.VirtualLedouDelegate mDelegate;

	/**
	 * 从url参数中获取对应的value值 
	 * @param urlStr 包含url参数的字符串
	 * @param key url参数的名称
	 * @return url参数的值
	 */
	public static String getParameter(String urlStr, String key) {
		
			int begin;
			int end;
			int tempInt;
			String tempStr;
			String tempOutStr = null;

			// Returns null for a null or empty key, or when key= does not occur. Otherwise the
			// value runs from just after the first key= to the next & or the end. For example,
			// "a=1&b=2" with key "b" gives begin 4+2=6 and no & after it, so end is 7 and the
			// result is "2".
			if (key == null || key.equals("")) {
				return null;
			}
		
			tempStr = key + "=";
			begin = urlStr.indexOf(tempStr);
			if (begin < 0) {
				return null;
			}
			begin += tempStr.length();
			end = urlStr.indexOf("&", begin);
			if (end == -1) {
				end = urlStr.length();
			}
			tempInt = end - begin;
			tempOutStr = urlStr.substring(begin, begin + tempInt);
			
			return tempOutStr;
	}
	
	/**
	 * 把？左包含的url及请求参数转化为redirectUrl方式的url 
	 * @param params
	 * @param url
	 * @return
	 * @throws Exception
	 */
	private String getRedirectUrl(Map<String , String> params , String url) throws Exception {
		// Parameters follow the ? in mapToUrl's order and encoding, so req_data is appended
		// unencoded unless it is the first key iterated.
		url = url + "?";
		
			url += mapToUrl(params);

		return url;
	}
	
	
	/**
	 * 组织加密所需的原串(按照前面协议中描述的规则) 
	 * @param map
	 * @return
	 */
	public static String getSignData(Map<String , String> map){
		StringBuffer content = new StringBuffer();
	
		// 按照key做首字母升序排列
		List<String> keys = new ArrayList<String>(map.keySet());
		// Sorting makes the signed text independent of HashMap order. Skipping sign means a map
		// that already holds its signature yields the same text: {v=2.0, partner=p, sign=x} gives
		// "partner=p&v=2.0".
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if ("sign".equals(key)) {
				continue;
			}
			String value = map.get(key);
			if(value != null){
				// The & depends on list position, so only the first sorted key has no separator. A
				// null value still contributes "key=".
				content.append((i == 0 ? "" : "&") + key + "=" + value);
			}else{
				content.append((i == 0 ? "" : "&") + key + "=");
			}
		}
		
		return content.toString();
	}
	
	/**
	 * 将map转换为url
	 * @param params
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static String mapToUrl(Map<String ,String> params) throws UnsupportedEncodingException{
		LogUtil.e(TAG, params.toString());
		StringBuilder url = new StringBuilder();
		
		boolean isFirstElement = true;
		// Keys come out in the map's iteration order, not sorted; signing does its own sort.
		for (String key : params.keySet()) {
			String value = params.get(key);
			// The first key is always URL-encoded as UTF-8, even req_data. Later keys are encoded
			// too, except req_data, which is appended as is, and a later null value becomes
			// "key=".
			if (isFirstElement) {
				url.append(key + "=" + URLEncoder.encode(value, "utf-8"));
				isFirstElement = false;
			} else {
				if (value != null) {
					if (key.equals("req_data")) {
					url.append("&" + key + "=" + value);
					} else {
						url.append("&" + key + "=" + URLEncoder.encode(value, "utf-8"));
					}
				} else {
					url.append("&" + key + "=");
				}

			}
			
		}	
		LogUtil.e(TAG, url.toString());
		return url.toString();
	}
	
	/**
	 * 解析请求令牌 
	 * @param str
	 * @return
	 */
	private static String matchToken(String str){
		String result = null;
		
		String regEx = "<request_token>[a-z0-9]+</request_token>";
		
		Pattern p = Pattern.compile(regEx);  
		Matcher m = p.matcher(str);  
		// Only lowercase letters and digits are accepted between the tags. If several tokens
		// match, the loop keeps the last one, and the result is null when none match.
		while(m.find()){   
			result = m.group(0);
			result = result.replace("<request_token>", "");
			result = result.replace("</request_token>", "");
		}
			
		return result;
	}
	
	/*解析响应内容
	 */
	private ResponseResult praseResult(String str , String secId ,  String key) throws Exception {
	
		// Rebuilds the fields the reply was signed over from its query-style text. sec_id comes
		// from the caller, not from the reply.
		Map<String , String> map = new HashMap<String, String>();
		String v = getParameter(str, "v");
		String service = getParameter(str, "service");
		String partner = getParameter(str, "partner");
		String sign = getParameter(str, "sign");
		String reqId = getParameter(str, "req_id");
		
		map.put("v", v);
		map.put("service", service);
		map.put("partner", partner);
		map.put("sec_id", secId);
		map.put("req_id", reqId);
		ResponseResult result = new ResponseResult();
		// Any reply containing <err> counts as failure and is verified over res_error. Otherwise
		// res_data becomes the business result and is verified.
		if (str.contains("<err>")) {
			result.isSuccess = false;
			String errerNumber = getParameter(str, "res_error");
			map.put("res_error", getParameter(str, "res_error"));
		} else {
			String resData = getParameter(str, "res_data");
			result.isSuccess = true;
			result.businessResult = resData;
			map.put("res_data", resData);
		}
		
		String signData = getSignData(map);
		System.out.println(signData);
		// A missing sign gives false, because a computed hex string never equals null, so an
		// unsigned reply throws just like a wrong one.
		boolean verify = verify(signData, sign, key);
		if (!verify) {
			throw new Exception("验证签名失败");
		}
		
		return result;
	}
	
	
	/**
	 * 准备alipay.wap. auth.authAndExecute接口Map 
	 * @param requestToken
	 * @return
	 */
	private Map<String , String> prepareAuthParamsMap(String requestToken){

		Map<String , String> map = new HashMap<String , String>();
		StringBuilder sb = new StringBuilder();
		sb.append("<auth_and_execute_req>");
		sb.append("<request_token>" + requestToken + "</request_token>");
		sb.append("</auth_and_execute_req>");
		
		map.put("req_data", sb.toString());

		map.putAll(prepareCommonParams());
		
		// Must come after putAll, because prepareCommonParams sets service to the trade-create
		// name, which would otherwise replace this step's service.
		map.put("service", "alipay.wap.auth.authAndExecute");
		
		return map;
	}
	
	/**
	 * 准备公用Map 
	 * @return
	 */
	private Map<String , String> prepareCommonParams(){

		// A new map is built on every call, so callers can add or override entries without
		// affecting later requests.
		Map<String , String> map = new HashMap<String , String>();
		map.put("service", SERVICE);
		map.put("sec_id", SEC_ID);
		map.put("partner", PARTNER);
		map.put("format", FORMAT);
		map.put("v", V);
		
		System.out.println("prepareCommonParams" + map);
		
		return map;
	}
	
	/**
	 * 准备alipay.wap.trade.create.direct接口Map
	 * @param subject
	 * @param outTradeNo
	 * @param totalFee
	 * @param sellerAccountName
	 * @param outUser
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	private Map<String,String> prepareTradeRequestParamsMap(String subject , String outTradeNo , String totalFee ,String sellerAccountName ,
			String outUser ,String callBackUrl ,String notifyUrl , String merchantUrl) throws UnsupportedEncodingException{
		
		Map<String , String> map = new HashMap<String , String>();
		StringBuilder sb = new StringBuilder();
		sb.append("<direct_trade_create_req>");
		sb.append("<subject>" + subject + "</subject>");
		sb.append("<out_trade_no>" + outTradeNo + "</out_trade_no>");
		sb.append("<total_fee>" + totalFee + "</total_fee>");
		sb.append("<seller_account_name>" + sellerAccountName + "</seller_account_name>");
		sb.append("<call_back_url>" + callBackUrl + "</call_back_url>");
		sb.append("<notify_url>" + notifyUrl + "</notify_url>");
		sb.append("<out_user>" + outUser + "</out_user>");
		sb.append("<merchant_url>" + merchantUrl + "</merchant_url>");
		sb.append("</direct_trade_create_req>");
		
		map.put("req_data", sb.toString());
		// req_id is the current time in milliseconds, written as a decimal string.
		map.put("req_id", System.currentTimeMillis() + "");
		
		// No common key clashes with req_data or req_id, so putAll only adds entries here.
		map.putAll(prepareCommonParams());
		
		System.out.println("prepareTradeRequestParamsMap" + map);
		
		return map;
	}

	private ResponseResult send(Map<String , String> map , String reqUrl ,String secId ,  String key) throws Exception{
		
		ResponseResult result = null;
		// Parameters travel in the POST body; the URL only gains a trailing ?.
		String tempReqUrl = reqUrl + "?";
		
			URL url = new URL(tempReqUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.connect();
			
			String reqData = mapToUrl(map);

			// getBytes uses the platform default charset. Encoded values are ASCII, but an
			// unencoded req_data keeps its original characters.
			con.getOutputStream().write(reqData.getBytes());
			
			InputStream ins = con.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(ins));
			String line;
			StringBuffer buffer = new StringBuffer();
			// Lines are joined with no separator, and the whole reply is then URL-decoded as UTF-8
			// before parsing.
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			String response = URLDecoder.decode(buffer.toString() , "utf-8");
			LogUtil.e(TAG, "response:" + response);
			con.disconnect();
			// Connection, decoding and signature-check failures all propagate to pay as
			// exceptions.
			result = praseResult(response, secId, key);
		
		return result;
	}
	
	private String sign(Map<String ,String> map , String key){
		
		String sign = null ;
		String signData = getSignData(map);
		
		// A signing failure is printed and gives an empty sign instead of stopping the request.
		try {
			sign = sign(signData, key);
		} catch (Exception e) {
			e.printStackTrace();
			sign = "";
		}
		return sign; 
	}
	
	/*根据指定字符集将签名原串转化byte[]
	 */
	protected byte[] getContentBytes(String content , String charset) throws UnsupportedEncodingException{
		
		// A null or empty charset falls back to the platform default encoding.
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		} else {
			return content.getBytes(charset);
		}
	
	}
	
	private static final String INPUT_CHARSET = "utf-8";
	@Override
	public void onVirtualLedouOrderCreated(VirtualLedouPaymentAPI api,
			Payment payment) {
		// pay reports through mDelegate, and only this method sets it, so this method must run
		// before pay.
		mDelegate = api.getDelegate();
		String money = String.valueOf(api.getWapMoney());
		
		try {
			LogUtil.e(TAG, "payment.id:" + payment.id);
			// The payment id becomes the trade number, the WAP money the total fee, and the
			// current player's id the outUser.
			pay("乐豆", payment.id, money, "seller@shop.example", DGCInternal.getInstance().getCurrentPlayer().id, CALLBACK_URL, NOTIFY_URL, "mercharurl");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void pay(String subject , String outTradeNo , String totalFee ,String sellerAccountName ,
			String outUser ,String callBackUrl ,String notifyUrl , String merchantUrl) throws UnsupportedEncodingException{
		Map<String, String> reqMap = prepareTradeRequestParamsMap(subject, outTradeNo, totalFee, sellerAccountName, outUser, callBackUrl, notifyUrl, merchantUrl);
		// Signs over every entry and only then adds sign, which getSignData would skip anyway.
		String sign = sign(reqMap, KEY);
		reqMap.put("sign", sign);
		
		ResponseResult result = null;
		// A send failure is only printed: result stays null and the else branch reports a charge
		// failure.
		try {
			result = send(reqMap, REQ_URL, SEC_ID, KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != null && result.isSuccess) {
			//业务处理
			String businessResult = result.businessResult;
			LogUtil.e(TAG, "业务成功结果:" + businessResult);
			//获取request_token
			String requestToken = matchToken(businessResult);
			LogUtil.e(TAG, "requestToken:" + requestToken);
			// The auth request is a new map signed on its own; the first request's sign is not
			// reused.
			reqMap = prepareAuthParamsMap(requestToken);
			sign = sign(reqMap, KEY);
			reqMap.put("sign", sign);

			LogUtil.e(TAG, reqMap.toString());
			
			String requestUrl = "";
			try {
				requestUrl = getRedirectUrl(reqMap, REQ_URL);
				LogUtil.e(TAG, reqMap.toString());
				System.out.println("跳转地址:" + requestUrl);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If building the URL threw, requestUrl is still empty and no delegate callback is
			// made.
			if(requestUrl != null && !"".equals(requestUrl)){
				// The redirect URL is delivered through onTiantianfuServerResponse, the same
				// callback the card channel uses for its raw reply.
				mDelegate.onTiantianfuServerResponse(requestUrl);
			}
		} else {
			//业务失败处理
			mDelegate.onVirtualCreditChargeFailed("业务失败");
		}
	}
	
	public String sign(String content , String key) throws Exception{
		String signString = content == null ? "" : content;
		
			// The key is appended to the content with no separator, so content "a=1" with key k
			// hashes "a=1k". The result is the lowercase hex MD5.
			signString += key;
			try {
				// Turning the hex digest into bytes and back yields the same ASCII string.
				byte[] signArray = DigestUtils.md5Hex( getContentBytes(signString, INPUT_CHARSET)).getBytes();
				return new String(signArray);
			} catch (UnsupportedEncodingException e) {
				throw new SignatureException("MD5\u01e9\ufffd\ufffd[content = " + content + "; charset = " + INPUT_CHARSET + "]\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3!", e);
			}

	}
	
	public boolean verify(String content , String signature  , String key) throws Exception{
		
		String signString = content == null ? "" : content;
		
			signString += key;
			try {
				String md5 = DigestUtils.md5Hex(getContentBytes(signString, INPUT_CHARSET));
				// The comparison is exact and case-sensitive against the lowercase hex digest.
				return md5.equals(signature);
			} catch (UnsupportedEncodingException e) {
				throw new SignatureException("MD5\ufffd\ufffd\u05a4\u01e9\ufffd\ufffd[content = " + content + "; charset =" + INPUT_CHARSET + " ; signature = "+  signature + "]\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3!", e);
			}

	}
	
	/**
	 * 响应结果封装类 
	 */
	class ResponseResult{
		
		/**
		 * Stays false unless praseResult finds no <err> marker, in which case businessResult holds
		 * res_data.
		 */
		public boolean isSuccess = false;
		public String businessResult;
		public String errorMessage;
		
	}
	
}
