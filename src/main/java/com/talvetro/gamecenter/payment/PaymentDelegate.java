package com.talvetro.gamecenter.payment;

import java.util.List;

/**
 * 支付结果的回调，通过 PaymentAPI.setDelegate(PaymentDelegate) 设置
 */
public interface PaymentDelegate {

	/**
	 * 商品同步成功
	 */
	void onProductsSynced(List<PayableProduct> products);

	/**
	 * 商品同步失败
	 */
	void onProductsSyncFailed(PaymentError error);

	/**
	 * 商品购买成功
	 */
	void onProductPurchased(PayableProduct product);

	/**
	 * 商品购买失败，product 在商品未知时为 null
	 */
	void onProductPurchaseFailed(PayableProduct product, PaymentError error);

	/**
	 * 商品消耗成功
	 */
	void onProductConsumed(PayableProduct product);

	/**
	 * 商品消耗失败，product 在商品未知时为 null
	 */
	void onProductConsumeFailed(PayableProduct product, PaymentError error);
}
