/*
 * Holder for the application key and secret, fixed at construction and only read back through the
 * getters.
 */
package com.talvetro.gamecenter;

/**
 * 接入游戏中心时由游戏提供的设置：应用的consumer key与consumer secret，
 * OAuth签名都以它们为准。
 */
public class DGCSettings {

	private final String mAppKey;

	private final String mAppSecret;

	public DGCSettings(String appKey, String appSecret) {
		mAppKey = appKey;
		mAppSecret = appSecret;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getAppSecret() {
		return mAppSecret;
	}
}
