/*
 * Models an owned quantity of a product, with its count and dates, and sends the item requests:
 * consume, list, show and reset. getResourceClass maps each key to a get/set accessor on the
 * matching field, and ItemList wraps a list of items under a single array property. Reads go
 * through an anonymous JsonRequest and changes through an UpdateRequest; each supplies a path,
 * parameters and a parser type, is started with makeRequest, and reports back through ItemCallback
 * or ListCallback. toPayableProduct converts an item and its product into a PayableProduct for the
 * payment package.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 物品
 */
public class Item extends Property {
	public static final String CLASS_NAME = "Item";
	private static final long serialVersionUID = -824550331057897653L;
	private static final String KEY_PRODUCT = "product";
	private static final String KEY_EXPIREDATE = "expiredate";
	private static final String KEY_ITEMCOUNT = "itemcount";
	private static final String KEY_CREATED = "created";
	private static final String KEY_UPDATED = "updated";
	/** 产品 */
	public Product product;
	/** 过期时间 */
	public Date expireDate;
	/** 物品个数 */
	public int itemCount;
	/** 创建时间 */
	public Date created;
	/** 更新时间 */
	public Date updated;

	/**
	 * 消耗某类物品
	 * 
	 * @param productID
	 *            产品ID
	 * @param count
	 *            消耗的数量
	 * @param cb
	 *            返回消耗结果
	 */
	public static final void consume(String productID, int count, final ItemCallback cb) {
		// Parameters are built before the request object, so productID and count are fixed at call
		// time; count is sent as decimal text.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_id", productID);
		params.put("count", String.valueOf(count));
		new UpdateRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_ITEM;
			}

			@Override
			public String getPath() {
				return "items/consume";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			// A null result is still forwarded, as a null Item.
			@Override
			public void onSuccess(Object obj) {
				if (cb != null)
					cb.onSuccess((Item) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * Built anew on every call; product is nested as a Product, and the other fields are three
	 * dates and a count.
	 */
	public static final PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Item.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Item();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(KEY_PRODUCT, new NestedProperty(Product.class) {
			@Override
			public Property get(Property res) {
				return ((Item) res).product;
			}

			@Override
			public void set(Property res, Property value) {
				((Item) res).product = (Product) value;
			}
		});
		properties.put(KEY_EXPIREDATE, new DateProperty(KEY_EXPIREDATE) {
			@Override
			public Date get(Property res) {
				return ((Item) res).expireDate;
			}

			@Override
			public void set(Property res, Date value) {
				((Item) res).expireDate = value;
			}
		});
		properties.put(KEY_ITEMCOUNT, new IntProperty(KEY_ITEMCOUNT) {
			@Override
			public int get(Property res) {
				return ((Item) res).itemCount;
			}

			@Override
			public void set(Property res, int value) {
				((Item) res).itemCount = value;
			}
		});
		properties.put(KEY_CREATED, new DateProperty(KEY_CREATED) {
			@Override
			public Date get(Property res) {
				return ((Item) res).created;
			}

			@Override
			public void set(Property res, Date value) {
				((Item) res).created = value;
			}
		});
		properties.put(KEY_UPDATED, new DateProperty(KEY_UPDATED) {
			@Override
			public Date get(Property res) {
				return ((Item) res).updated;
			}

			@Override
			public void set(Property res, Date value) {
				((Item) res).updated = value;
			}
		});
		return pc;
	}

	/**
	 * Wraps a bare list of items. Its only property is registered under the key no-key with
	 * Item.class as the element type, and set stores the list with an unchecked cast.
	 */
	public static final class ItemList extends Property {
		public static final String CLASS_NAME = "ItemLsit";
		private static final long serialVersionUID = 5621737006797416495L;
		public List<Item> items;

		public static final PropertyClass getResourceClass() {
			PropertyClass pc = new PropertyClass(ItemList.class, CLASS_NAME) {
				@Override
				public Property factory() {
					return new ItemList();
				}
			};
			pc.properties.put("no-key", new ArrayProperty(Item.class) {
				@Override
				public List<? extends Property> get(Property res) {
					return ((ItemList) res).items;
				}

				@Override
				public void set(Property res, List<?> value) {
					((ItemList) res).items = (List<Item>) value;
				}
			});
			return pc;
		}
	}

	/**
	 * 查看所有物品
	 * 
	 * @param cb
	 *            返回查询结果
	 */
	public static final void list(final ListCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_ITEM_LIST;
			}

			@Override
			public String getPath() {
				return "items";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			// Casts to List<Item> rather than ItemList, so the parsed result must be a List or the
			// cast fails.
			@Override
			public void onSuccess(Object obj) {
				if (cb != null)
					cb.onSuccess((List<Item>) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * Posts items/reset with no parameters and with parseJsonRequired turned off. Both callbacks
	 * are empty, so the caller gets neither a result nor a failure.
	 */
	public static final void reset() {
		new UpdateRequest() {

			@Override
			public int getParserType() {
				return 0;
			}

			@Override
			public String getPath() {
				return "items/reset";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			protected boolean parseJsonRequired() {
				return false;
			}

			@Override
			public void onSuccess(Object obj) {
			}

			@Override
			public void onFail(String info) {
			}
		}.makeRequest();
	}

	/**
	 * 查看某类物品
	 * 
	 * @param productID
	 *            产品ID
	 * @param cb
	 *            返回查询结果
	 */
	public static final void show(String productID, final ItemCallback cb) {
		// Same pattern as consume but sends only product_id; the result is forwarded even when it
		// is null.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("product_id", productID);
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_ITEM;
			}

			@Override
			public String getPath() {
				return "items/show";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public void onSuccess(Object obj) {
				if (cb != null)
					cb.onSuccess((Item) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	public interface ItemCallback extends RequestCallback {
		public void onSuccess(Item item);
	}

	public interface ListCallback extends RequestCallback {
		public void onSuccess(List<Item> items);
	}

	/**
	 * Requires product to be set. isConsumable is true only for product type 1. isOwned needs an
	 * itemCount above zero and, for type 2 only, an expireDate that is not before now. For
	 * example, itemCount 3 with type 2 and an expiry of yesterday gives false, while itemCount 3
	 * with type 1 gives true. expireDate is read only for type 2 with a positive count, and in
	 * that case it must not be null.
	 */
	public PayableProduct toPayableProduct() {
		PayableProduct payableProduct = new PayableProduct();
		payableProduct.icon = product.icon;
		payableProduct.identifier = product.identifier;
		payableProduct.isConsumable = 1 == product.type;
		payableProduct.isOwned = itemCount > 0
				&& !(2 == product.type && expireDate.before(new Date()));
		payableProduct.name = product.name;
		payableProduct.num = itemCount;
		payableProduct.price = product.price;

		return payableProduct;
	}
}
