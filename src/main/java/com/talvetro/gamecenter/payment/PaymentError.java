/*
 * Wraps a numeric payment error code and picks a fixed user-facing Chinese message for it in the
 * constructor. Code and message are read back through the getters or toString.
 */
package com.talvetro.gamecenter.payment;

public class PaymentError {
	
	
	public static final int CODE_TYPE_INVALID = 1;
	
	public static final int CODE_ALREADY_OWNED = 2;
	
	public static final int CODE_EXCEEDS_MAX_COUNT = 3;
	
	public static final int CODE_PRODUCT_NOT_EXPIRED = 4;
	
	public static final int CODE_CREATE_ORDER_FAIL = 5;
	
	public static final int CODE_DECUTE_COIN_FAIL = 6;
	
	public static final int CODE_NOT_CONSUMABLE = 7;
	
	public static final int CODE_SYNC_ERROR = 10;
	
	public static final int CODE_NOT_ENOUGH_MONEY = 11;
	
	public static final int CODE_NOT_ENOUGH_PRODUCT = 12;
	
	public static final int CODE_WRONG_PASSWORD = 14;
	
	
	private int mCode;
	
	private String message;
	
	/**
	 * Package-private, so only classes in this package can create errors; the message is fixed
	 * here and never changes.
	 */
	PaymentError(int code){
		mCode = code;
		
		switch (code) {
		case CODE_TYPE_INVALID:
			message = "未知的商品类型";
			break;
		case CODE_CREATE_ORDER_FAIL:
			message = "创建订单失败";
			break;
		case CODE_DECUTE_COIN_FAIL:
			message = "扣除乐币失败";
			break;
		case CODE_NOT_CONSUMABLE:
			message = "该物品不能被消耗";
			break;
		case CODE_PRODUCT_NOT_EXPIRED:
			message = "物品还没有过期，无需购买";
			break;
		case CODE_EXCEEDS_MAX_COUNT:
			message = "已超过物品最多可购买数";
			break;
		case CODE_ALREADY_OWNED:
			message = "已拥有该物品，不能重复购买";
			break;
		case CODE_SYNC_ERROR:
			message = "物品列表同步失败";
			break;
		case CODE_NOT_ENOUGH_MONEY:
			message = "乐币不足";
			break;
		case CODE_NOT_ENOUGH_PRODUCT:
			message = "道具数不足";
			break;
		case CODE_WRONG_PASSWORD:
			message = "密码错误";
			break;
		// Codes 8, 9 and 13 have no constant, so they, like any other unlisted value, get the
		// unknown-error message.
		default:
			message = "未知错误";
			break;
		}
	}
	
	public int getErrorCode(){
		return mCode;
	}
	
	public String getErrorMessage(){
		return message;
	}
	
	@Override
	public String toString() {
		// For example, code 11 prints as "[code=11, message=乐币不足]".
		return ("[code="+mCode+", message="+message+"]");
	}
}
