package com.talvetro.gamecenter.payment;

/**
 * 对游戏公开的商品信息
 */
public class PayableProduct {

	/** 商品图标的URL */
	public String icon;

	/** 商品前缀标识 */
	public String identifier;

	/** 商品名称 */
	public String name;

	/** 是否为消耗品 */
	public boolean isConsumable;

	/** 是否已拥有 */
	public boolean isOwned;

	/** 拥有数量 */
	public int num;

	/** 价格 */
	public float price;
}
