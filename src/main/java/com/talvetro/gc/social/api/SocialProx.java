/*
 * The contract every social network implementation meets, so the SDK, through OAuthConstant, works
 * against one interface. Queries answer asynchronously on a callback: onSuccess gets the result
 * and onFail gets a reason string. createFriendship reports nothing back. getCurUserFriends pages
 * by cursor, with cursor and count given as strings, such as "-1" and "200" from OAuthConstant.
 */
package com.talvetro.gc.social.api;

import android.app.Activity;

import java.util.List;

/**
 * 社交网络（微博）开放平台的统一接口
 */
public interface SocialProx {

	interface GetUserCallback {
		void onSuccess(User user);

		void onFail(String reason);
	}

	interface PostMessageCallback {
		void onSuccess();

		void onFail(String reason);
	}

	interface GetFriendsCallback {
		void onSuccess(List<User> friends);

		void onFail(String reason);
	}

	interface GetFriendIdsCallback {
		void onSuccess(List<String> ids);

		void onFail(String reason);
	}

	/** 当前授权用户的信息 */
	void currentUser(GetUserCallback cb);

	/** 发表一条消息 */
	void postMessage(String message, PostMessageCallback cb);

	/** 按ID或昵称查询用户 */
	void showUser(String idOrName, GetUserCallback cb);

	/** 关注指定用户 */
	void createFriendship(String id);

	String getAccessTokenURL();

	/** 用户标识的字段名 */
	String getApiIdentifier();

	/** 平台类型，如"sina" */
	String getApiType();

	void authorize(String accessToken, Activity activity);

	/** 当前用户关注的人，按游标分页 */
	void getCurUserFriends(String cursor, String count, GetFriendsCallback cb);

	/** 当前用户关注的人的ID */
	void getFriendsIds(GetFriendIdsCallback cb);
}
