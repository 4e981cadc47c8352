/*
 * Wraps the server's social-connection endpoints as static calls and also serves as the record
 * (source, identifier) that the property framework fills in. Each call builds its parameters and
 * subclasses UpdateRequest or JsonRequest anonymously to supply data, parser type and path, then
 * calls makeRequest. Replies arrive in onSuccess or onFail, which forward to an optional callback.
 * The Sina bind and unbind calls also update the current player's Sina record held by DGCInternal
 * before that callback runs. getResourceClass registers the accessors that map the source and
 * identifier keys onto the two fields.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;
import com.talvetro.gc.social.api.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialConnection extends Property {

	/**
	 * Callback for calls that yield one SocialConnection; the onFail it receives is declared by
	 * RequestCallback.
	 */
	public static interface SCCallback extends RequestCallback {

		public void onSuccess(SocialConnection result);
	}

	/**
	 * Callback for the list query, given the array parser's result cast to a list.
	 */
	public static interface ListCallback extends RequestCallback {

		public void onSuccess(List<SocialConnection> result);
	}

	private static final long serialVersionUID = -2597851158175477111L;
	public static final String CLASS_NAME = "SocialConnection";
	/**
	 * These keys are used both as request parameter names and as property names in
	 * getResourceClass.
	 */
	private static final String KEY_SOURCE = "source";
	private static final String KEY_ID = "identifier";
	public String source;
	public String identifier;


	public static final void bindSocialAccount(final String identifier, final String source,
			final SCCallback cb) {
		// Built once before the request starts and captured by the anonymous subclass, so getData
		// returns the same map on every call.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put(KEY_SOURCE, source);
		params.put(KEY_ID, identifier);
		new UpdateRequest() {

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_SOCIAL_CONN;
			}

			@Override
			public String getPath() {
				return "socialconnections/bind";
			}

			@Override
			public void onFail(String message) {
				// cb may be null, in which case the reply is simply dropped.
				if (cb != null) {
					cb.onFail(message);
				}
			}

			@Override
			public void onSuccess(Object o) {
				if (cb != null) {
					cb.onSuccess((SocialConnection)o);
				}
			}
		}.makeRequest();
	}
	
	/**
	 * id must be a decimal long string. The success handler parses it, and a non-numeric value
	 * throws there before cb is called.
	 */
	public static final void bindSinaAccount(final String id,final String avartarURL,final String name,final String gender ,final String token,final String secret,
			final SCCallback cb){
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("sina_id", id);
		params.put("sina_avartar_url", avartarURL);
		params.put("sina_screen_name", name);
		params.put("sina_gender", gender);
		params.put("sina_token", token);
		params.put("sina_secret", secret);
		
		new UpdateRequest() {
			
			@Override
			public HashMap<String, String> getData() {
				return params;
			}
			
			@Override
			public int getParserType() {
				return ParserFactory.TYPE_SOCIAL_CONN;
			}
			
			@Override
			public String getPath() {
				return "socialconnections/bind_sina";
			}
			
			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
				
			}
			
			@Override
			public void onSuccess(Object o) {
				
				// Reuses the cached Sina record when one exists, otherwise starts from a new one.
				Sina sina = DGCInternal.getInstance().getCurPlayerSinaInfo();
				if(sina == null){
					sina = new Sina();
				}				
				sina.sinaId = Long.parseLong(id);
				sina.sinaToken = token;
				sina.sinaSecret = secret;
				
				// The cache and player flag are updated before cb runs, so the callback already
				// sees the account as bound.
				DGCInternal.getInstance().copySina(sina);
				
				// The flag is only set when a current player is loaded.
				if(DGCInternal.getInstance().getCurrentPlayer() != null)
					DGCInternal.getInstance().getCurrentPlayer().isSinaBinded = true;
				
				if (cb != null) {
					cb.onSuccess((SocialConnection)o);
				}
				
			}
			
			// Returns false, unlike bindSocialAccount, which keeps the request's default.
			@Override
			protected boolean parseJsonRequired(){
				return false;
			}
		}.makeRequest();
	}
		
	public static final void getSocialConnections(final ListCallback cb) {
		new JsonRequest() {

			@Override
			public HashMap<String, String> getData() {
				// The list query sends no parameters.
				return null;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_SOCIAL_CONN_ARRAY;
			}

			@Override
			public String getPath() {
				return "socialconnections";
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

			@Override
			public void onSuccess(Object o) {
				if (cb != null) {
					// Unchecked cast of the TYPE_SOCIAL_CONN_ARRAY parser's result.
					cb.onSuccess((List<SocialConnection>)o);
				}
			}
		}.makeRequest();
	}

	public static final void importFriends(final String source,
			final ArrayList<String> identifiers) {
		new UpdateRequest() {

			@Override
			public HashMap<String, String> getData() {
				// Rebuilt on each getData call from the live list. Example: source "x" with
				// identifiers ["a","b"] gives source=x, friends[0]=a, friends[1]=b.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(KEY_SOURCE, source);
				for (String id : identifiers) {
					// A repeated identifier gets the index of its first occurrence, so it writes
					// to the same key again.
					params.put("friends[" + identifiers.indexOf(id) + "]", id);
				}
				return params;
			}

			@Override
			public int getParserType() {
				// Parser type 0 and empty handlers: both the result and any failure are ignored.
				return 0;
			}

			@Override
			public String getPath() {
				return "socialconnections/import_friends";
			}

			@Override
			public void onFail(String message) {
			}

			@Override
			public void onSuccess(Object o) {
			}

			@Override
			protected boolean parseJsonRequired(){
				return false;
			}
		}.makeRequest();
	}

	// Escapes backslashes and quotes so a value can be placed inside a JSON string literal.
	private static String escapeJson(String value) {
		// Null passes through; the caller's string concatenation then writes "null" between the
		// quotes.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again.
		// Example: a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	public static final void importSinaFriends(final ArrayList<User> userList) {
		// An empty list sends no request.
		if(userList.size() > 0 ){
			new UpdateRequest() {

				@Override
				public HashMap<String, String> getData() {
					HashMap<String, String> params = new HashMap<String, String>();
				
					// Builds a JSON array of [id, name, image url] triples. Example with two
					// users: [["1","Ann","u1"],["2","Bo","u2"]].
					StringBuffer buffer = new StringBuffer();
					buffer.append("[");
					for (int i = 0; i < userList.size(); i++) {
						User user = userList.get(i);
						
						// The last triple is written without a trailing comma.
						if(i == userList.size() - 1){
							buffer.append("[\""+user.user_id+"\",\""+escapeJson(user.user_name)+"\",\""+user.user_image_url+"\"]");
						}else{
							buffer.append("[\""+user.user_id+"\",\""+escapeJson(user.user_name)+"\",\""+user.user_image_url+"\"],");
						}
						
					}
					buffer.append("]");
					
					// The whole array goes as one string parameter.
					params.put("friends",buffer.toString());		
					return params;
				}

				@Override
				public int getParserType() {
					return 0;
				}

				@Override
				public String getPath() {
					return "socialconnections/import_sina_friends";
				}

				@Override
				public void onFail(String message) {
				}

				@Override
				public void onSuccess(Object o) {
				}
				
				@Override
				protected boolean parseJsonRequired(){
					return false;
				}
				
				
			}.makeRequest();
		}
	}

	public static final PropertyClass getResourceClass() {
		// factory gives blank instances that the framework fills through the accessors registered
		// below.
		PropertyClass pc = new PropertyClass(SocialConnection.class, CLASS_NAME) {

			@Override
			public Property factory() {
				return new SocialConnection();
			}
		};
		// Fills the PropertyClass's own map in place, so the entries belong to pc.
		HashMap<String, AbstractProperty> props = pc.properties;
		props.put(KEY_SOURCE, new StringProperty(KEY_SOURCE) {

			@Override
			public String get(Property property) {
				// The cast assumes the framework passes only SocialConnection instances.
				SocialConnection sc = (SocialConnection) property;
				return sc.source;
			}

			@Override
			public void set(Property property, String val) {
				SocialConnection sc = (SocialConnection) property;
				sc.source = val;
			}
		});
		props.put(KEY_ID, new StringProperty(KEY_ID) {

			@Override
			public String get(Property property) {
				SocialConnection sc = (SocialConnection) property;
				return sc.identifier;
			}

			@Override
			public void set(Property property, String val) {
				SocialConnection sc = (SocialConnection) property;
				sc.identifier = val;
			}
		});
		return pc;
	}

	public static final void unbindSocialAccount(final String source,
			final SCCallback cb) {
		final HashMap<String, String> params = new HashMap<String, String>();
		// Only the source is sent; no identifier is needed to unbind.
		params.put(KEY_SOURCE, source);
		new UpdateRequest() {

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public int getParserType() {
				return 0;
			}

			@Override
			public String getPath() {
				return "socialconnections/unbind";
			}

			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
			}

			@Override
			public void onSuccess(Object o) {
				if (cb != null) {
					// o is cast even though this request asks for parser type 0.
					cb.onSuccess((SocialConnection)o);
				}
			}
			
			@Override
			protected boolean parseJsonRequired(){
				return false;
			}
		}.makeRequest();
	}
	
	/**
	 * The long argument (the Sina uid) is sent as sina_id. On success, the cached record is reset
	 * to id 0 with no token or secret before cb runs.
	 */
	public static final void unbindSinaAccount(final long source,final SCCallback cb) {
		
		new UpdateRequest() {
			
			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				// source+"" renders the long in decimal, e.g. 12345 becomes "12345".
				params.put("sina_id", source+"");
				
				return params;
			}
			
			@Override
			public int getParserType() {
				return 0;
			}
			
			@Override
			public String getPath() {
				return "socialconnections/unbind_sina";
			}
			
			@Override
			public void onFail(String message) {
				if (cb != null) {
					cb.onFail(message);
				}
				
			}
			
			@Override
			public void onSuccess(Object o) {
				Sina sina = DGCInternal.getInstance().getCurPlayerSinaInfo();
				if(sina == null){
					sina = new Sina();
				}				
				sina.sinaId = 0;
				sina.sinaToken = null;
				sina.sinaSecret = null;
				
				DGCInternal.getInstance().copySina(sina);
				
				// The bound flag is cleared only when a current player is loaded, after the cache
				// reset and before cb.
				if(DGCInternal.getInstance().getCurrentPlayer() != null)
					DGCInternal.getInstance().getCurrentPlayer().isSinaBinded = false;
				
				if (cb != null) {
					cb.onSuccess((SocialConnection)o);
				}
				
			}
			
			@Override
			protected boolean parseJsonRequired(){
				return false;
			}
		}.makeRequest();		
	}
}
