/*
 * Submits a prepaid card charge to a remote card-payment gateway once an order exists, and reports
 * the outcome to a delegate. onVirtualLedouOrderCreated stores the delegate from the API and calls
 * pay, which builds a signed form and posts it. The response handler forwards the raw reply, then
 * maps numeric status codes to failure reasons. mDelegate must be set before pay runs, because
 * both request callbacks use it.
 */
package com.talvetro.gamecenter.payment;

import android.util.Log;

import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.DataRequest;

import java.util.HashMap;

// 网银渠道充值
class TiantianfuNetPayment extends PaymentWapper{

	private static final String TAG = "TiantianfuNetPayment";
	
	static final String TEST_ID = "YOUR_TIANTIANFU_MERCHANT_ID";
	
	static final String TIANTIAN_ID = "YOUR_TIANTIANFU_MERCHANT_ID";
	
	static final String TEST_KEY = "YOUR_TIANTIANFU_TEST_KEY";
	
	static final String TIANTIAN_KEY = "YOUR_TIANTIANFU_KEY";

	static final boolean TEST_MODE = false;
	
	static final String TEST_URL = "https://pay.tiantianfu.com:8888/site/topup/cardBackPay.php";

	static final String TIANTIAN_URL = "https://gw.tiantianfu.com/topup/cardBackPay.php";
	
	/**
	 * Read when each instance is created, so a current player must exist by then, and every
	 * payment from this instance uses that uuid.
	 */
	final String USER = DGCInternal.getInstance().getCurrentPlayer().uuid;


	private VirtualLedouPaymentAPI.VirtualLedouDelegate mDelegate;
	
	/**
	 * Joins the fields with "|" in this fixed order and hashes the result with md5, e.g. merchant
	 * M, order O1, 50, empty URL, user u1, key K gives "M|O1|50||u1|K".
	 */
	private String buildSign(String merchantId, String orderId, int payMoney, String sendUrl, String userName, String key){
		String src = merchantId+"|"+orderId+"|"+payMoney+"|"+sendUrl+"|"+userName+"|"+ key;
		return md5(src);
	}
	
	// 状态码对应失败原因时通知失败并返回false，否则返回true
	private boolean checkNeedsRequestService(int statusCode){
		String reason = null;
		
		// Codes not listed here, such as 1 or 9, leave reason null, so the method returns true
		// without notifying the delegate.
		switch (statusCode) {
		case 2:
			reason = "暂不支持此类充值卡";
			break;
		case 3:
			reason = "卡密区域不一致";
			break;
		case 4:
			reason = "面值不正确";
			break;
		case 5:
			reason = "无效的充值卡，支付失败";
			break;
		case 6:
			reason = "充值卡面额大于实际金额";
			break;
		case 7:
			reason = "充值卡面额小于实际金额";
			break;
		case 8:
			reason = "充值金额与交易金额不符";
			break;
		case 12:
			reason = "签名校验失败";
			break;
		case 13:
			reason = "提交的商户ID不存在";
			break;
		case 18:
			reason = "交易信息不存在";
			break;
		case 20:
			reason = "其他错误";
			break;
		case 21:
			reason = "提交的充值卡信息有误";
			break;

		default:
			break;
		}
		
		if(reason != null){
			mDelegate.onVirtualCreditChargeFailed(reason);
		}
		
		return reason == null;
	}
	
	private void pay(String orderId, int payMoney, int parValue, String cardNo, String cardPass){
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("merId", TEST_MODE?TEST_ID:TIANTIAN_ID);
		data.put("orderId", orderId);
		data.put("payMoney", String.valueOf(payMoney));
		data.put("parValue", String.valueOf(parValue));
		data.put("sn", cardNo);
		data.put("password", cardPass);
		// The empty sendUrl is also passed to buildSign, so the form and the signature use the
		// same value.
		data.put("sendUrl", "");
		data.put("userName", USER);
		// TEST_MODE picks the merchant id and key together, so the sign always matches the merId
		// sent above.
		data.put("sign", buildSign(TEST_MODE?TEST_ID:TIANTIAN_ID, orderId, payMoney, "", USER, TEST_MODE?TEST_KEY:TIANTIAN_KEY));
		data.put("type", "net");
		
		DataRequest req = new DataRequest() {

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return TEST_MODE?TEST_URL:TIANTIAN_URL;
			}

			@Override
			public HashMap<String, String> getData() {
				return data;
			}

			@Override
			protected boolean needOAuth() {
				return false;
			}

			@Override
			public void onSuccess(String response) {
				if(response == null || response.length() <=0){
					Log.e(TAG, "unknown error, got no response from tiantianfu server");
				}
				
				// The raw reply is forwarded even when it is null or empty, since the log above
				// does not return.
				mDelegate.onTiantianfuServerResponse(response);
				try{
					// A non-numeric reply, including null, throws NumberFormatException and is
					// ignored after forwarding.
					int statusCode = Integer.parseInt(response);
					checkNeedsRequestService(statusCode);
				}catch(NumberFormatException e){
					
				}
			}

			@Override
			public void onFail(String response) {
				// Reports a fixed message and does not pass on the response text.
				mDelegate.onVirtualCreditChargeFailed("支付请求失败");
				
			}

			@Override
			protected boolean parseJsonRequired() {
				return false;
			}
		};
		req.makeRequest();
	}

	@Override
	public void onVirtualLedouOrderCreated(VirtualLedouPaymentAPI api,
			Payment payment) {
		mDelegate = api.getDelegate();
		// The card value is used as both the amount and the face value.
		pay(payment.id, api.getCardValue(), api.getCardValue(), api.getSN(), api.getPassword());
	}

}
