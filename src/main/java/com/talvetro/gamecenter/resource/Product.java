/*
 * Describes a store product for the parser, plus a wrapper for a list of products.
 * getResourceClass registers one getter and setter pair per JSON key, typed to match each field:
 * five strings, a float price and two ints. ProductList registers a single array under "no-key"
 * whose element type is Product.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;

import java.util.HashMap;
import java.util.List;

/**
 * 商品: a product of the game's store as Item and Payment carry it.
 */
public class Product extends Property {
	public static final String CLASS_NAME = "Product";
	private static final long serialVersionUID = -6153808906046913405L;
	/**
	 * Each constant serves as both the map key and the name passed to its property's constructor,
	 * so a renamed key needs changing only on its own line.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_IDENTIFIER = "identifier";
	private static final String KEY_NAME = "name";
	private static final String KEY_ICON = "icon";
	private static final String KEY_PRICE = "price";
	private static final String KEY_TYPE = "type";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_DURATION = "duration";
	/** 服务器ID */
	public String id;
	/** 开发者定义的标识 */
	public String identifier;
	/**
	 * The display name, kept apart from identifier, which is the developer's own id.
	 */
	public String name;
	/** 图标URL */
	public String icon;
	/**
	 * A float, so prices go through binary rounding: 6.0 is held exactly, while 0.1 is held only
	 * approximately.
	 */
	public float price;
	/** 0 一次性购买, 1 可消耗, 2 按期限订阅 (expires after duration days) */
	public int type;
	public String description;
	/** 订阅的有效天数 */
	public int duration;

	public static final PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Product.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Product();
			}
		};

		// All eight entries go into the same map, keyed by the constants above; an added field
		// stays at its default unless it also gets an entry here.
		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(KEY_ID, new StringProperty(KEY_ID) {
			@Override
			public String get(Property res) {
				return ((Product) res).id;
			}

			@Override
			public void set(Property res, String value) {
				((Product) res).id = value;
			}
		});
		properties.put(KEY_IDENTIFIER, new StringProperty(KEY_IDENTIFIER) {
			@Override
			public String get(Property res) {
				return ((Product) res).identifier;
			}

			@Override
			public void set(Property res, String value) {
				((Product) res).identifier = value;
			}
		});
		properties.put(KEY_NAME, new StringProperty(KEY_NAME) {
			@Override
			public String get(Property res) {
				return ((Product) res).name;
			}

			@Override
			public void set(Property res, String value) {
				((Product) res).name = value;
			}
		});
		properties.put(KEY_ICON, new StringProperty(KEY_ICON) {
			@Override
			public String get(Property res) {
				return ((Product) res).icon;
			}

			@Override
			public void set(Property res, String value) {
				((Product) res).icon = value;
			}
		});
		// FloatProperty hands the setter a float; a price the response never sets leaves the field
		// at 0.
		properties.put(KEY_PRICE, new FloatProperty(KEY_PRICE) {
			@Override
			public float get(Property res) {
				return ((Product) res).price;
			}

			@Override
			public void set(Property res, float value) {
				((Product) res).price = value;
			}
		});
		// duration matters for type 2, where the product runs out after that many days. For types
		// 0 and 1 the field is left as the response gives it, or 0 if it is absent.
		properties.put(KEY_TYPE, new IntProperty(KEY_TYPE) {
			@Override
			public int get(Property res) {
				return ((Product) res).type;
			}

			@Override
			public void set(Property res, int value) {
				((Product) res).type = value;
			}
		});
		properties.put(KEY_DESCRIPTION, new StringProperty(KEY_DESCRIPTION) {
			@Override
			public String get(Property res) {
				return ((Product) res).description;
			}

			@Override
			public void set(Property res, String value) {
				((Product) res).description = value;
			}
		});
		properties.put(KEY_DURATION, new IntProperty(KEY_DURATION) {
			@Override
			public int get(Property res) {
				return ((Product) res).duration;
			}

			@Override
			public void set(Property res, int value) {
				((Product) res).duration = value;
			}
		});
		return pc;
	}

	/**
	 * Wrapper holding a list of products. Like Item.ItemList, its only property is the array,
	 * registered under "no-key": the parser fills it from the response's "result".
	 */
	public static final class ProductList extends Property {
		public static final String CLASS_NAME = "ProductList";
		public static final String KEY_PRODUCTS = "no-key";
		private static final long serialVersionUID = -1497315725932361180L;
		/**
		 * Null until the setter runs.
		 */
		public List<Product> products;

		public static final PropertyClass getResourceClass() {
			PropertyClass pc = new PropertyClass(ProductList.class, CLASS_NAME) {
				@Override
				public Property factory() {
					return new ProductList();
				}
			};
			// The setter stores the list object it is given; the unchecked cast relies on the
			// registered element type Product.
			pc.properties.put(KEY_PRODUCTS, new ArrayProperty(Product.class) {
				@Override
				public List<? extends Property> get(Property res) {
					return ((ProductList) res).products;
				}

				@Override
				public void set(Property res, List<?> value) {
					((ProductList) res).products = (List<Product>) value;
				}
			});
			return pc;
		}
	}
}
