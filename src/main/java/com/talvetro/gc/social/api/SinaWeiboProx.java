/*
 * Implements the SocialProx operations against a Sina Weibo REST API. Each public operation builds
 * an anonymous SinaWeiboBaseRequest (or SinaWeiboUploadFileRequest) that supplies the HTTP method,
 * URL and parameters, starts it with makeRequest, and routes the response text to the caller's
 * callback. User data passes through parseToUser or parseFriends, and ID lists through
 * parseFriendIds; a null from a parser is reported as a failure carrying the raw response. Every
 * request sends CONSUMER_KEY as the source parameter.
 */
package com.talvetro.gc.social.api;

import android.app.Activity;
import android.util.Log;

import com.talvetro.gc.social.net.SinaWeiboOAuthUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboProx implements SocialProx  {
	private static final String TAG = "SinaWeiboProx";
	/**
	 * Read inside each getData call rather than copied at construction, so a reassignment affects
	 * every request built afterwards.
	 */
	public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	public static final String DREAMSKY_ID = "YOUR_WEIBO_UID";
	private static final String SUFFIX = ".json";

	public static final String APITYPE = "sina";

	/**
	 * Must stay declared above the endpoint constants, which are concatenated from it once during
	 * static initialization; reassigning baseURL later does not change them.
	 */
	public static String baseURL = "http://api.t.sina.com.cn/";
	private static final String CURRENT_USER = baseURL + "account/verify_credentials" +SUFFIX;
	private static final String STATUSES_UPDATE = baseURL + "statuses/update" +SUFFIX;
	private static final String STATUSES_UPLOAD = baseURL + "statuses/upload" +SUFFIX;
	/**
	 * Ends in a slash without SUFFIX because showUser and createFriendship append the id and then
	 * ".json" themselves.
	 */
	private static final String SHOW_USER = baseURL + "users/show/";
	private static final String FRIENDSHIPS_CREATE = baseURL + "friendships/create/";
	private static String STATUSES_FRIENDS = baseURL +"statuses/friends" + SUFFIX;
	private static String friends_ids = baseURL +"friends/ids" + SUFFIX;

	@Override
	public void currentUser(final SocialProx.GetUserCallback cb) {
		new SinaWeiboBaseRequest(){

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return CURRENT_USER;
			}

			@Override
			protected void onSuccess(String response) {
				// parseToUser returns null for malformed JSON or any missing field, so an error
				// body reaches cb.onFail as raw text. cb is called without a null check and must
				// be supplied.
				User user = parseToUser(response);
				if(user == null){
					cb.onFail(response);
				}else{
					cb.onSuccess(user);
				}
			}
			
			public void onFail(String error){
				cb.onFail(error);
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("source", CONSUMER_KEY);
				return data;
			}


			
		}.makeRequest();
		
	}
	
	
	/**
	 * Expects an object holding a "users" array and reads twelve fields from each entry with
	 * getString. One entry missing any field makes the whole result null rather than skipping that
	 * entry; an empty array yields an empty list.
	 */
	private List<User> parseFriends(String response){
		try {
			JSONArray array = new JSONObject(response).getJSONArray("users");
			final int length = array.length();
			List<User> users = new ArrayList<User>();
			User user;
			for(int i = 0;i< length;i++){
				user = new User();
				JSONObject u = array.getJSONObject(i);
				user.user_id = u.getString("id");
				user.user_name = u.getString("name");
				user.user_srceen_name = u.getString("screen_name");
				user.user_image_url = u.getString("profile_image_url");
				user.gender = u.getString("gender");
				user.desc = u.getString("description");
				user.location = u.getString("location");
				user.url  = u.getString("url");
				user.follow_counts = u.getString("followers_count");
				user.friend_counts = u.getString("friends_count");
				user.status_counts = u.getString("statuses_count");
				user.favorites = u.getString("favourites_count");
				users.add(user);
			}
			return users;
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Turns each numeric ID into a decimal string, e.g. {"ids":[11,22]} gives ["11","22"]. A
	 * missing "ids" key or a non-numeric element returns null for the whole list.
	 */
	private ArrayList<String> parseFriendIds(String response){
		try {
			JSONArray array = new JSONObject(response).getJSONArray("ids");
			final int length = array.length();
			ArrayList<String> ids = new ArrayList<String>();
			for(int i = 0;i< length;i++){
				long index = array.getLong(i);
				ids.add(index+"");
			}
			return ids;
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Catches Exception rather than only JSONException, so any failure while reading fields also
	 * yields null.
	 */
	private User parseToUser(String response){
		User user = new User();
		try {
			JSONObject u = new JSONObject(response);
			user.user_id = u.getString("id");
			user.user_name = u.getString("name");
			user.user_srceen_name = u.getString("screen_name");
			user.user_image_url = u.getString("profile_image_url");
			user.gender = u.getString("gender");
			user.desc = u.getString("description");
			user.location = u.getString("location");
			user.url  = u.getString("url");
			user.follow_counts = u.getString("followers_count");
			user.friend_counts = u.getString("friends_count");
			user.status_counts = u.getString("statuses_count");
			user.favorites = u.getString("favourites_count");
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		
	}

	@Override
	public void postMessage(final String message,final SocialProx.PostMessageCallback cb) {
		new SinaWeiboBaseRequest(){

			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return STATUSES_UPDATE;
			}

			@Override
			protected void onSuccess(String response) {
				// A response that reached onSuccess is still reported as a failure when its body
				// contains "error_code" anywhere. The callback may be null, and then the result is
				// dropped.
				if(response.indexOf("error_code") != -1)
				{
					if(cb!=null)cb.onFail(response);
				}else{
					if(cb!=null)cb.onSuccess();
				}
			}
			
			public void onFail(String error){
				if(cb!=null)cb.onFail(error);
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String,String>();
				data.put("source", CONSUMER_KEY);
				data.put("status", message);
				return data;
			}


			
			// Extends the map from the superclass with the status encoded by
			// SinaWeiboOAuthUtils.encode, while getData carries the raw message; the two maps are
			// built separately and must both hold the status.
			protected HashMap<String,String> generaterBaseString(){
				HashMap<String,String> map = super.generaterBaseString();
				map.put("status", SinaWeiboOAuthUtils.encode(message));
				return map;
			}
		}.makeRequest();
	}
	
	/**
	 * Same flow as postMessage, but the pic bytes are sent under the form key "pic" and always
	 * labelled image/png, whatever format the bytes actually have.
	 */
	public void postMessageWithPic(final String message,final byte[] pic,final SocialProx.PostMessageCallback cb){
		new SinaWeiboUploadFileRequest(){
			
			@Override
			public int getParserType() {
				return 0;
			}
			
			@Override
			public String getUploadKey() {
				return "pic";
			}
			
			@Override
			public byte[] getUploadData() {
				return pic;
			}
			
			@Override
			public String getMIMEType() {
				return "image/png";
			}
			
			@Override
			public String getMethod() {
				return "POST";
			}

			@Override
			public String getPath() {
				return STATUSES_UPLOAD;
			}

			@Override
			protected void onSuccess(String response) {
				// The test is inverted relative to postMessage, but the outcome is the same: no
				// "error_code" in the body means success.
				if(response.indexOf("error_code") == -1)
				{
					if(cb != null)cb.onSuccess();

				}else{
					if(cb != null)cb.onFail(response);
					
				}
			}
			
			public void onFail(String error){
				if(cb != null)cb.onFail(error);
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String,String>();
				data.put("source", CONSUMER_KEY);
				data.put("status", message);
				return data;
			}


			
			protected HashMap<String,String> generaterBaseString(){
				HashMap<String,String> map = super.generaterBaseString();
				map.put("status", SinaWeiboOAuthUtils.encode(message));
				return map;
			}
		}.makeRequest();
	}

	@Override
	public void showUser(final String idOrName,final SocialProx.GetUserCallback cb) {
		new SinaWeiboBaseRequest() {
			
			public String getPath() {
				return SHOW_USER+idOrName+SUFFIX;
			}
			
			@Override
			public String getMethod() {
				return "GET";
			}
			
			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("source",CONSUMER_KEY);
				return data;
			}
			
			@Override
			protected void onSuccess(String response) {
				User user = parseToUser(response);
				if(user ==null){
					cb.onFail(response);
				}else{
					cb.onSuccess(user);
				}
			}
			
			@Override
			public void onFail(String error) {
				cb.onFail(error);
			}
		}.makeRequest();
	}

	/**
	 * Fire-and-forget: both outcomes are ignored and the caller receives no result or error.
	 */
	@Override
	public void createFriendship(final String id) {
		new SinaWeiboBaseRequest() {
			
			@Override
			public String getPath() {
				return FRIENDSHIPS_CREATE+id+SUFFIX;
			}
			
			@Override
			public String getMethod() {
				return "POST";
			}
			
			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("source",CONSUMER_KEY);
				return data;
			}

			@Override
			protected void onSuccess(String response) {
				
			}

			@Override
			public void onFail(String error) {
				
			}
		}.makeRequest();
	}
	/**
	 * This proxy offers no access-token URL and its authorize does nothing, so callers must not
	 * rely on either for this API type.
	 */
	@Override
	public String getAccessTokenURL() {
		return null;
	}

	@Override
	public String getApiIdentifier() {
		return "user_id";
	}
	
	@Override
	public String getApiType() {
		return APITYPE;
	}
	
	@Override
	public void authorize(String accessToken, Activity activity) {
		
	}
	@Override
	public void getCurUserFriends(String cursorestr,String count,final SocialProx.GetFriendsCallback rcb) {
		// Defaults apply when a value is null or empty: count "20" and cursor "-1". For example,
		// (null, "") requests the first 20 friends.
		if(count == null || count.equals("")){
			count = "20";
		}
		if(cursorestr == null || cursorestr.equals("")){
			cursorestr = "-1";
		}
		// The parameters were reassigned above, so they are copied into final locals that the
		// anonymous request can capture.
		final String countstr = count;
		final String cursor = cursorestr;
		new SinaWeiboBaseRequest(){
		
			@Override
			protected HashMap<String, String> generaterBaseString() {
				HashMap<String,String> map= super.generaterBaseString();
				map.put("count",countstr);
				map.put("cursor", cursor);
				return map;
			}
			@Override
			public HashMap<String, String> getData() {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("cursor", cursor);
				map.put("count", countstr);
				map.put("source", CONSUMER_KEY);
				return map;
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return STATUSES_FRIENDS;
			}

			@Override
			protected void onSuccess(String response) {
				List<User> users = parseFriends(response);
				if(users == null){
					// Parse failures are prefixed with "final" and then the raw response, whereas
					// getFriendsIds uses "fail".
					if(rcb!=null)rcb.onFail("final"+response);
				}else{
					if(rcb!=null)rcb.onSuccess(users);
				}
			}
			
			public void onFail(String error){
				Log.d(TAG,error);
				if(rcb!=null)rcb.onFail(error);
			}
		}.makeRequest();
	}
	
	@Override
	public void getFriendsIds(final SocialProx.GetFriendIdsCallback cb) {
		new SinaWeiboBaseRequest(){
			@Override
			protected HashMap<String, String> generaterBaseString() {
				HashMap<String,String> map= super.generaterBaseString();
				// The count is fixed at 2000 in both maps and no cursor is sent, so only a single
				// page of IDs is requested.
				map.put("count", "2000");
				return map;
			}
			@Override
			public HashMap<String, String> getData() {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("count", "2000");
				map.put("source", CONSUMER_KEY);
				return map;
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return friends_ids;
			}

			@Override
			protected void onSuccess(String response) {
				 ArrayList<String> ids = parseFriendIds(response);
				if(ids == null){
					// cb is used without a null check on both paths, so callers must pass a
					// callback.
					cb.onFail("fail"+response);
				}else{
					cb.onSuccess(ids);
				}
			}
			
			public void onFail(String error){
				Log.d(TAG,error);
				cb.onFail(error);
			}
		}.makeRequest();
		
	}

}
