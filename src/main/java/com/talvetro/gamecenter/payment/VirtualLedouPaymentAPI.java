/*
 * Runs a top-up in two steps. chargeByCard or chargeByWap stores the payment details in fields,
 * then createOrder asks the server for an order. Once the order exists, this object and the order
 * go to a channel object, which reads the stored details back through the getters. If creating the
 * order fails, the failure goes straight to the delegate.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gc.DGCInternal;

/**
 * 乐豆（虚拟货币）充值。先在游戏中心创建充值订单，再交给充值渠道付款。
 */
public class VirtualLedouPaymentAPI {

	/**
	 * 充值结果的回调
	 */
	public interface VirtualLedouDelegate {

		/**
		 * 充值失败
		 */
		void onVirtualCreditChargeFailed(String reason);

		/**
		 * 支付网关的应答：充值卡渠道为网关返回的状态，WAP 渠道为付款页面的地址
		 */
		void onTiantianfuServerResponse(String response);
	}

	private final VirtualLedouDelegate mDelegate;

	private int mCardValue;

	private String mSN;

	private String mPassword;

	private int mWapMoney;

	public VirtualLedouPaymentAPI(VirtualLedouDelegate delegate) {
		mDelegate = delegate;
	}

	public VirtualLedouDelegate getDelegate() {
		return mDelegate;
	}

	public int getCardValue() {
		return mCardValue;
	}

	public String getSN() {
		return mSN;
	}

	public String getPassword() {
		return mPassword;
	}

	public int getWapMoney() {
		return mWapMoney;
	}

	/**
	 * 用充值卡充值 cardValue 个乐豆
	 * 
	 * @param payChannel
	 *            支付渠道，如 PaymentAPI.WAY_TIANTIANFU_NET；-1 表示不指定
	 */
	public void chargeByCard(int payChannel, int cardValue, String sn, String password) {
		// Stored before the request so the channel can read them through the getters; starting a
		// second charge before the first order returns overwrites them.
		mCardValue = cardValue;
		mSN = sn;
		mPassword = password;
		createOrder(payChannel, cardValue, new TiantianfuNetPayment());
	}

	/**
	 * 通过支付宝 WAP 页面充值 money 个乐豆
	 * 
	 * @param payChannel
	 *            支付渠道；-1 表示不指定
	 */
	public void chargeByWap(int payChannel, int money) {
		mWapMoney = money;
		createOrder(payChannel, money, new AliPayPayment());
	}

	private void createOrder(int payChannel, int quantity, final PaymentWapper wapper) {
		Payment.create(payChannel, Payment.TYPE_VIRTUAL_CREDIT, quantity, null, null,
				new Payment.PaymentCallback() {

					public void onSuccess(final Payment payment) {
						// Gateways may block on network I/O, so they run on the request pool and
						// the delegate may be called from that thread.
						DGCInternal.getInstance().getPoolExecutor().execute(new Runnable() {
							public void run() {
								wapper.onVirtualLedouOrderCreated(VirtualLedouPaymentAPI.this, payment);
							}
						});
					}

					public void onFail(String message) {
						// The delegate may be null, in which case order failures are dropped.
						if (mDelegate != null) {
							mDelegate.onVirtualCreditChargeFailed(message);
						}
					}
				});
	}
}
