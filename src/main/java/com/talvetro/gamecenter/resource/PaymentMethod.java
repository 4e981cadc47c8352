/*
 * Fetches the list of payment methods and turns the raw reply into PaymentMethod objects. list
 * sends a GET to "paymentprofile" with the channel and SDK version, tells the request layer not to
 * parse JSON, and hands the raw text to parse. parse reads a result array and copies each entry's
 * name, identifier, icon and two int arrays into a new object.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.request.DataRequest;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod extends Property {
	private static final long serialVersionUID = -4222981340029465608L;
	private static final String KEY_NAME = "name";
	private static final String KEY_IDENTIFIER = "identifier";
	private static final String KEY_ICON_URL = "icon";
	private static final String KEY_ACTUAL_VALUES = "actual_values";
	private static final String KEY_LIST_VALUES = "list_values";
	public String name;
	public String identifier;
	public String iconUrl;
	public int[] actualValues;
	public int[] listValues;

	public interface ListCallback extends RequestCallback {
		void onSuccess(PaymentMethod[] methods);
	}

	/**
	 * 回调返回支付方式列表
	 * 
	 * @param callback
	 *            : ListCallback的单实例
	 */
	public static void list(final ListCallback callback) {
		DataRequest request = new DataRequest() {

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getPath() {
				return "paymentprofile";
			}

			@Override
			public HashMap<String, String> getData() {
				DGCInternal sdk = DGCInternal.getInstance();
				final HashMap<String, String> map = new HashMap<String, String>();
				// Unlike Payment.create, a null channel identifier is put in as-is rather than
				// replaced by an empty string.
				map.put("channel_id", sdk.getChannelIdentifier());
				map.put("sdk_version", sdk.getSDKVersion());
				return map;
			}

			@Override
			protected boolean parseJsonRequired() {
				return false;
			}

			@Override
			public void onSuccess(String data) {
				LogUtil.e("PaymentMethod", data);
				if (null != callback) {
					// Parsing happens only when a callback exists; a JSONException becomes onFail
					// with a fixed message, and a null or empty reply reaches onSuccess as a null
					// array.
					try {
						PaymentMethod[] methods = PaymentMethod.parse(data);
						callback.onSuccess(methods);
					} catch (JSONException e) {
						callback.onFail("Parse JSON object error");
					}

				}
			}

			@Override
			public void onFail(String error) {
				if (null != callback) {
					callback.onFail(error);
				}

			}
		};
		request.makeRequest();
	}

	/**
	 * Expects {"result":[...]} where each entry holds name, identifier, icon, list_values and
	 * actual_values. org.json's getters throw JSONException when a key is missing or has the wrong
	 * type, so one bad entry fails the whole parse. Null or empty input returns null, not an empty
	 * array.
	 */
	public static PaymentMethod[] parse(String in) throws JSONException {
		PaymentMethod[] methods = null;
		if(null != in && in.length() > 0) {
			JSONObject object = new JSONObject(in);
			JSONArray array = object.getJSONArray("result");
			int length = array.length();
			methods = new PaymentMethod[length];
			for(int i = 0; i < length; i++) {
				PaymentMethod method = new PaymentMethod();
				JSONObject child = array.getJSONObject(i);
				method.name = child.getString(KEY_NAME);
				method.identifier = child.getString(KEY_IDENTIFIER);
				method.iconUrl = child.getString(KEY_ICON_URL);
				// parse list values
				JSONArray ltmp = child.getJSONArray(KEY_LIST_VALUES);
				int llen = ltmp.length();
				method.listValues = new int[llen];
				for(int j = 0; j < llen; j++) {
					method.listValues[j] = ltmp.getInt(j);
				}
				// parse actual values
				JSONArray atmp = child.getJSONArray(KEY_ACTUAL_VALUES);
				int alen = atmp.length();
				method.actualValues = new int[alen];
				for(int j = 0; j < alen; j++) {
					method.actualValues[j] = atmp.getInt(j);
				}
				methods[i] = method;
			}
		}
		return methods;
	}
}
