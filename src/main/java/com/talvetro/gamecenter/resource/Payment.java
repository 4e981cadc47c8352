/*
 * Models one payment transaction and talks to the payment endpoints. create gathers the order
 * parameters into a map and sends them with an UpdateRequest to "payments/create"; show asks
 * "payments/show" for one payment by id with a JsonRequest. Both use parser type TYPE_PAYMENT and
 * hand the resulting Payment, or a failure message, to a PaymentCallback that may be null.
 * getResourceClass describes each public field to the property layer, mapping each wire key to a
 * typed getter and setter, with product held as a nested Product.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;

/**
 * 支付资源类
 * 
 */
public class Payment extends Property {
	private static final long serialVersionUID = -4903670005770847323L;
	/**
	 * Values for the type field and for the type argument of create.
	 */
	public static final int TYPE_PRODUCT = 0;
	public static final int TYPE_VIRTUAL_CREDIT = 1;
	public static final String CLASS_NAME = "Payment";
	private static final String KEY_PRICE = "price";
	private static final String KEY_QUANTITY = "quantity";
	private static final String KEY_TYPE = "type";
	private static final String KEY_AMOUNT = "amount";
	private static final String KEY_ID = "id";
	private static final String KEY_ORDERSTATE = "orderstate";
	private static final String KEY_PAYMENTSTATE = "paymentstate";
	/**
	 * Keys are the lowercase wire names and do not always match the field names: buycoinstate
	 * fills buyCoinState and decutcoinstate fills decutCoinState. getResourceClass reaches fields
	 * only through these keys, so renaming a field does not change what is read from the wire.
	 */
	private static final String KEY_BUYCOINSSTATE = "buycoinstate";
	private static final String KEY_DECUTCOINSTATE = "decutcoinstate";
	private static final String KEY_PRODUCTSTATE = "productstate";
	private static final String KEY_CREATED = "created";
	private static final String KEY_UPDATED = "updated";
	private static final String KEY_PAYMENT_URL = "payment_url";
	private static final String KEY_PLAYERCOINS = "playercoins";
	private static final String KEY_PRODUCT = "product";
	/**
	 * 支付金额
	 */
	public float amount;
	/**
	 * 交易ID
	 */
	public String id;
	/**
	 * 订单状态
	 */
	public boolean orderState;
	/**
	 * 支付状态
	 */
	public boolean paymentState;
	public boolean buyCoinState;
	public boolean decutCoinState;
	public boolean productState;
	/**
	 * 创建时间
	 */
	public Date created;
	/**
	 * 更新时间
	 */
	public Date updated;
	/**
	 * Filled through the accessors registered under payment_url, playercoins and product in
	 * getResourceClass.
	 */
	public String paymentUrl;
	public float playerCoins;
	public Product product;
	public float price;
	public int quantity;
	public int type;

	/**
	 * 创建交易
	 * 
	 * @param payChannel
	 *            : 支付渠道ID，-1表示不指定
	 * @param type
	 *            : 交易类型
	 * @param quantity
	 *            :交易数量
	 * @param product_id
	 *            : 交易的产品ID
	 * @param password
	 *            : 支付密码，可以为null
	 * @param callback
	 *            : PaymentCallback实现的单实例
	 */
	public static final void create(int payChannel, final int type, final int quantity, final String product_id, String password,
			final PaymentCallback callback) {
		// Optional values are added only when given: a payChannel of -1 leaves out paymethod, and
		// a null password or product_id leaves out that key. type and quantity are always sent as
		// decimal strings, so TYPE_VIRTUAL_CREDIT with quantity 5 gives "1" and "5".
		final HashMap<String, String> params = new HashMap<String, String>();
		// -1 表示不送支付渠道参数
		if (-1 != payChannel) {
			params.put("paymethod", String.valueOf(payChannel));
		}
		if (password != null) {
			params.put("password", password);
		}
		params.put("type", String.valueOf(type));
		params.put("quantity", String.valueOf(quantity));
		if (product_id != null) {
			params.put("product_id", product_id);
		}
		String channel = DGCInternal.getInstance().getChannelIdentifier();
		// channel_id is always present; a null channel identifier is sent as an empty string
		// rather than left out.
		params.put("channel_id", channel == null ? "" : channel);
		// The map is complete before the request is built, and getData returns that same instance
		// each time.
		final UpdateRequest updateRequest = new UpdateRequest() {
			@Override
			public void onSuccess(Object object) {
				if (null != callback) {
					// Assumes the object parsed as TYPE_PAYMENT is a Payment; any other type
					// throws ClassCastException.
					callback.onSuccess((Payment) object);
				}
			}

			@Override
			public void onFail(String message) {
				if (null != callback) {
					callback.onFail(message);
				}
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PAYMENT;
			}

			@Override
			public String getPath() {
				return "payments/create";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}
		};
		updateRequest.makeRequest();
	}

	/**
	 * 展示交易
	 * 
	 * @param paymentID
	 *            : 交易ID
	 * @param callback
	 *            : PaymentCallback实现的单实例
	 */
	public static void show(final String paymentID, final PaymentCallback callback) {

		// Lookup by id through JsonRequest; payment_id is the only parameter, and a null paymentID
		// goes into the map as-is.
		final JsonRequest request = new JsonRequest() {
			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PAYMENT;
			}

			@Override
			public String getPath() {
				return "payments/show";
			}

			@Override
			public HashMap<String, String> getData() {
				// A fresh map is built on every getData call, unlike create, which reuses one.
				final HashMap<String, String> data = new HashMap<String, String>();
				data.put("payment_id", paymentID);
				return data;
			}

			@Override
			public void onSuccess(Object object) {
				if (null != callback) {
					callback.onSuccess((Payment) object);
				}
			}

			@Override
			public void onFail(String log) {
				if (null != callback) {
					callback.onFail(log);
				}
			}
		};
		request.makeRequest();
	}

	/**
	 * 支付的资源类定义
	 * 
	 * @return 资源类
	 */
	public static final PropertyClass getResourceClass() {
		// The anonymous factory lets generic code create blank Payment instances; a new descriptor
		// is built on every call.
		PropertyClass propertyClass = new PropertyClass(Payment.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Payment();
			}
		};
		final HashMap<String, AbstractProperty> properties = propertyClass.properties;
		// Each accessor casts its parent to Payment, so using this descriptor with another
		// Property type throws ClassCastException.
		properties.put(KEY_ID, new StringProperty(KEY_ID) {

			@Override
			public String get(Property parent) {
				return ((Payment)parent).id;
			}

			@Override
			public void set(Property parent, String value) {
				((Payment)parent).id = value;
			}

		});
		properties.put(KEY_TYPE, new IntProperty(KEY_TYPE) {

			@Override
			public int get(Property parent) {
				return ((Payment)parent).type;
			}

			@Override
			public void set(Property parent, int value) {
				((Payment)parent).type = value;
			}
		});
		// price, amount and playerCoins are FloatProperty entries, so these values are held as
		// float and carry float rounding.
		properties.put(KEY_PRICE, new FloatProperty(KEY_PRICE) {

			@Override
			public float get(Property parent) {
				return ((Payment)parent).price;
			}

			@Override
			public void set(Property parent, float value) {
				((Payment)parent).price = value;
			}
		});
		properties.put(KEY_QUANTITY, new IntProperty(KEY_QUANTITY) {

			@Override
			public int get(Property parent) {
				return ((Payment)parent).quantity;
			}

			@Override
			public void set(Property parent, int value) {
				((Payment)parent).quantity = value;
			}
		});
		properties.put(KEY_AMOUNT, new FloatProperty(KEY_AMOUNT) {

			@Override
			public float get(Property parent) {
				return ((Payment)parent).amount;
			}

			@Override
			public void set(Property parent, float value) {
				((Payment)parent).amount = value;
			}
		});
		properties.put(KEY_ORDERSTATE, new BooleanProperty(KEY_ORDERSTATE) {

			@Override
			public boolean get(Property parent) {
				return ((Payment)parent).orderState;
			}

			@Override
			public void set(Property parent, boolean value) {
				((Payment)parent).orderState = value;
			}
		});
		properties.put(KEY_PAYMENTSTATE, new BooleanProperty(KEY_PAYMENTSTATE) {

			@Override
			public boolean get(Property parent) {
				return ((Payment)parent).paymentState;
			}

			@Override
			public void set(Property parent, boolean value) {
				((Payment)parent).paymentState = value;
			}
		});
		properties.put(KEY_BUYCOINSSTATE, new BooleanProperty(KEY_BUYCOINSSTATE) {

			@Override
			public boolean get(Property parent) {
				return ((Payment)parent).buyCoinState;
			}

			@Override
			public void set(Property parent, boolean value) {
				((Payment)parent).buyCoinState = value;
			}
		});
		properties.put(KEY_DECUTCOINSTATE, new BooleanProperty(KEY_DECUTCOINSTATE) {

			@Override
			public boolean get(Property parent) {
				return ((Payment)parent).decutCoinState;
			}

			@Override
			public void set(Property parent, boolean value) {
				((Payment)parent).decutCoinState = value;
			}
		});
		properties.put(KEY_PRODUCTSTATE, new BooleanProperty(KEY_PRODUCTSTATE) {

			@Override
			public boolean get(Property parent) {
				return ((Payment)parent).productState;
			}

			@Override
			public void set(Property parent, boolean value) {
				((Payment)parent).productState = value;
			}
		});
		// created and updated are DateProperty entries holding java.util.Date values; they stay
		// null until set.
		properties.put(KEY_CREATED, new DateProperty(KEY_CREATED) {

			@Override
			public Date get(Property parent) {
				return ((Payment)parent).created;
			}

			@Override
			public void set(Property parent, Date value) {
				((Payment)parent).created = value;
			}
		});
		properties.put(KEY_UPDATED, new DateProperty(KEY_UPDATED) {

			@Override
			public Date get(Property parent) {
				return ((Payment)parent).updated;
			}

			@Override
			public void set(Property parent, Date value) {
				((Payment)parent).updated = value;
			}
		});
		properties.put(KEY_PAYMENT_URL, new StringProperty(KEY_PAYMENT_URL) {

			@Override
			public String get(Property parent) {
				return ((Payment)parent).paymentUrl;
			}

			@Override
			public void set(Property parent, String value) {
				((Payment)parent).paymentUrl = value;
			}
		});
		properties.put(KEY_PLAYERCOINS, new FloatProperty(KEY_PLAYERCOINS) {
			@Override
			public float get(Property parent) {
				return ((Payment)parent).playerCoins;
			}

			@Override
			public void set(Property parent, float value) {
				((Payment)parent).playerCoins = value;
			}
		});
		// Built from Product.class rather than a key name; set casts its value to Product, and
		// product stays null until it is set.
		properties.put(KEY_PRODUCT, new NestedProperty(Product.class) {

			@Override
			public Property get(Property parent) {
				return ((Payment)parent).product;
			}

			@Override
			public void set(Property parent, Property value) {
				((Payment)parent).product = (Product) value;
			}
		});
		return propertyClass;
	}

	/**
	 * 交易回调的接口
	 */
	public interface PaymentCallback extends RequestCallback {
		/**
		 * 该方法为交易请求成功的回调的实现
		 * 
		 * @param payment
		 *            返回的交易实例
		 */
		void onSuccess(Payment payment);
	}

}
