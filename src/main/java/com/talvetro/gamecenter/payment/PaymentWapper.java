/*
 * Base for payment channels: a subclass receives the charging API and the created order, and md5
 * gives subclasses a shared hex digest helper.
 */
package com.talvetro.gamecenter.payment;

import com.talvetro.gamecenter.resource.Payment;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.UnsupportedEncodingException;

/**
 * 充值渠道的基类。乐豆充值订单创建后，由对应渠道完成付款。
 */
public abstract class PaymentWapper {

	/**
	 * 充值订单已在游戏中心创建，由渠道向支付网关付款
	 * 
	 * @param api
	 *            发起充值的接口，提供回调及卡号、密码、金额
	 * @param payment
	 *            游戏中心创建的订单
	 */
	public abstract void onVirtualLedouOrderCreated(VirtualLedouPaymentAPI api, Payment payment);

	/**
	 * @return src 的 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	protected String md5(String src) {
		try {
			return DigestUtils.md5Hex(src.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset; every JVM must support UTF-8, so this
			// branch is not expected to run.
			return DigestUtils.md5Hex(src.getBytes());
		}
	}
}
