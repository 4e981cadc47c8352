/*
 * Fetches the coin balance and tells the parser how to fill it. show sends a request with an empty
 * parameter map to the coins path and passes the parsed object to the callback. getResourceClass
 * maps the coins key onto the float field.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;

/**
 * The player's coin balance as parser type 116 returns it.
 */
public class Coins extends Property {
	public static final String CLASS_NAME = "Coins";
	private static final long serialVersionUID = -2264703518839740617L;
	private static final String KEY_COINS = "coins";

	/** 玩家的乐币余额 */
	public float coins;

	public interface CoinsCallback extends RequestCallback {
		void onSuccess(Coins coins);
	}

	/**
	 * 查询当前玩家的乐币余额
	 */
	public static void show(final CoinsCallback callback) {
		new JsonRequest() {
			@Override
			public int getParserType() {
				return ParserFactory.TYPE_COINS;
			}

			@Override
			public String getPath() {
				return "coins";
			}

			@Override
			public HashMap<String, String> getData() {
				// Returns an empty map rather than null; either way the request carries no
				// parameters of its own.
				return new HashMap<String, String>();
			}

			@Override
			public void onSuccess(Object object) {
				if (null != callback) {
					// The cast depends on the parser type producing a Coins; a null callback drops
					// the result.
					callback.onSuccess((Coins) object);
				}
			}

			@Override
			public void onFail(String reason) {
				if (null != callback) {
					callback.onFail(reason);
				}
			}
		}.makeRequest();
	}

	public static PropertyClass getResourceClass() {
		PropertyClass propertyClass = new PropertyClass(Coins.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Coins();
			}
		};
		HashMap<String, AbstractProperty> properties = propertyClass.properties;
		// FloatProperty works with the primitive float, so the getter and setter use the field
		// directly without boxing.
		properties.put(KEY_COINS, new FloatProperty(KEY_COINS) {
			@Override
			public float get(Property parent) {
				return ((Coins) parent).coins;
			}

			@Override
			public void set(Property parent, float value) {
				((Coins) parent).coins = value;
			}
		});
		return propertyClass;
	}
}
