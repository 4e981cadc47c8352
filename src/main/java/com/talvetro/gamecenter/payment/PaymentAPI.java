/*
 * Public payment entry point that keeps an in-memory cache of items keyed by product identifier
 * and reports every result through one delegate. syncProducts fills that cache from the server,
 * rewrites a per-player SQLite table, and falls back to that table when the server call fails. The
 * query methods, purchaseProduct and consumeProduct read only the cache, so a successful
 * syncProducts must come before any of them can find a product. purchaseProduct checks ownership,
 * then opens a full-screen dialog laid out by product type; confirming it, after a password prompt
 * when one is required, creates a payment. On success the item is fetched again, cached, written
 * locally and passed to onProductPurchased. consumeProduct follows the same pattern: consume on
 * the server, fetch again, update the cache, notify.
 */
package com.talvetro.gamecenter.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.resource.Product;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gamecenter.ui.AbstractView;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.SQLiteHelper;
import com.talvetro.gc.request.BitmapRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * DGC 支付对外接口。 <br/>
 * <br/>
 * 使用说明：
 * <ul>
 * <li>调用 setDelegate(PaymentDelegate) 设置用户回调函数并实现其对应方法</li>
 * <li>调用 syncProducts() 同步商品信息</li>
 * </ul>
 * <ul>商品购买流程：
 * <li>调用 purchaseProduct(Activity, String) 购买商品</li>
 * <li>付费和充值成功后，原符会收到 onProductPurchased(PayableProduct) 回调。</li>
 * </ul>
 * <ul>商品查询：
 * <li>商品同步成功后，可以通过 getProduct(String) 或者 getProductCount(String) 来查询某一商品的信息。</li>
 * </ul>
 * <ul>商品消耗：
 * <li>调用 consumeProduct(String, int) 消耗商品。操作成功后，会收到 onProductConsumed(PayableProduct)
 * 回调。</li>
 * 
 */
public class PaymentAPI {

	/**
	 * Log tag used when buildPurchaseDialog meets an unknown product type.
	 */
	private static final String TAG = "PaymentAPI";

	/** 天天付( WAP 方式 ) */
	public static final int WAY_TIANTIANFU_WAP = 1;
	/** 天天付（ NET 方式 ） */
	public static final int WAY_TIANTIANFU_NET = 2;

	/**
	 * Receives every result callback; it may be null, and each callback site checks it first, so
	 * results are silently dropped until setDelegate is called.
	 */
	private PaymentDelegate delegate;

	/**
	 * Cache keyed by product identifier, filled by a successful syncProducts and updated by the
	 * refreshes after purchase and consume; all query methods read it.
	 */
	private HashMap<String, Item> items = new HashMap<String, Item>();

	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static PaymentAPI sAPI;

	// Constructor is private.
	private PaymentAPI() {
	}

	/**
	 * 根据商品前缀标识查找对应的虚拟货币条目
	 * 
	 * @param identifier
	 *            前缀标识
	 * @return 虚拟货币条目， 或 null
	 */
	private Item findItemByIdentifier(String identifier) {
		// A null identifier short-circuits to null, so an item that syncProducts stored under a
		// null key is never returned.
		if (identifier == null) {
			return null;
		} else {
			return items.get(identifier);
		}
	}

	/**
	 * 根据商品前缀标识查找对应的商品
	 * 
	 * @param identifier
	 *            前缀标识
	 * @return 商品或者 null
	 */
	private PayableProduct findProductByIdentifier(String identifier) {
		Item item = findItemByIdentifier(identifier);
		if (item != null) {
			// Each lookup converts the cached Item through toPayableProduct, so callers see the
			// values of the latest cached Item.
			return item.toPayableProduct();
		} else {
			return null;
		}
	}

	/**
	 * 获取支付接口对象
	 * 
	 * @return 支付接口对象
	 */
	public static PaymentAPI getInstance() {
		// Created on the first call; later calls return the same object and thus share the cache
		// and delegate.
		if (sAPI == null) {
			sAPI = new PaymentAPI();
		}
		return sAPI;
	}

	/**
	 * Fallback source for syncProducts: reads the current player's rows of the products table into
	 * PayableProduct objects; with no current player or a null cursor the list is empty.
	 */
	private ArrayList<PayableProduct> readProductsFromLocal() {
		ArrayList<PayableProduct> products = new ArrayList<PayableProduct>();
		DGCInternal internal = DGCInternal.getInstance();
		if (internal.getCurrentPlayer() != null) {
			SQLiteDatabase db = SQLiteHelper.getDb(internal
					.getApplicationConext());
			String sql = "SELECT * FROM products WHERE _player_id="
					+ internal.getCurrentPlayer().uuid;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				return products;
			}

			// Columns are read by position, so this mapping depends on the table's column order;
			// positions 0 and 7 are not read, and the integer flags at 5 and 8 count as true only
			// when equal to 1.
			while (cursor.moveToNext()) {
				PayableProduct product = new PayableProduct();
				product.name = cursor.getString(1);
				product.identifier = cursor.getString(2);
				product.icon = cursor.getString(3);
				product.price = cursor.getFloat(4);
				product.isOwned = cursor.getInt(5) == 1;
				product.num = cursor.getInt(6);
				product.isConsumable = cursor.getInt(8) == 1;
				products.add(product);
			}
			cursor.close();
		}
		return products;
	}

	// 由于消耗品的特殊性，所以当消耗完毕后，需要再次同步最新的商品信息并进行回调
	private void syncItemAfterConsume(String id, final Item consumedItem) {
		// Fetches the product again by server id after a consume so the delegate gets the updated
		// count; this path updates the cache but not the local table.
		Item
				.show(id, new Item.ItemCallback() {
					// If the refresh fails, the delegate still hears of the consume, using the
					// item returned by the consume call itself.
					public void onFail(String reason) {
						if (delegate != null) {
							delegate
									.onProductConsumed(consumedItem
											.toPayableProduct());
						}
					}

					public void onSuccess(Item item) {
						// Replacing the cache entry makes later getProductCount calls see the new
						// quantity.
						items.put(item.product.identifier, item);
						if (delegate != null) {
							delegate.onProductConsumed(item.toPayableProduct());
						}
					}
				});
	}

	/**
	 * After a successful payment, fetches the product again by server id; on failure it still
	 * reports onProductPurchased, using the item cached before the payment.
	 */
	private void syncItemAfterPurchase(String id, final Item purchasedItem) {
		Item
				.show(id, new Item.ItemCallback() {
					public void onFail(String reason) {
						if (delegate != null) {
							delegate
									.onProductPurchased(purchasedItem
											.toPayableProduct());
						}
					}

					public void onSuccess(Item item) {
						// The table write runs before the cache update and the callback; only type
						// 0 items with a positive count reach the table through this overload.
						writeProductsToLocal(item);
						items.put(item.product.identifier, item);
						if (delegate != null) {
							delegate.onProductPurchased(item.toPayableProduct());
						}
					}
				});
	}

	/**
	 * Adds one row for the current player; a null item, a missing player, a type other than 0 or
	 * an itemCount of 0 or less leave the table unchanged.
	 */
	private void writeProductsToLocal(Item item) {
		DGCInternal internal = DGCInternal.getInstance();
		if (internal.getCurrentPlayer() == null || item == null) {
			return;
		}
		SQLiteDatabase db = SQLiteHelper.getDb(DGCInternal.getInstance()
				.getApplicationConext());
		Product product = item.product;
		if (product.type == 0) {
			if(item.itemCount > 0) {
				PayableProduct payableProduct = item.toPayableProduct();
				ContentValues contentValues = new ContentValues();
				contentValues.put("_identifier", payableProduct.identifier);
				contentValues.put("_name", payableProduct.name);
				contentValues.put("_num", payableProduct.num);
				contentValues.put("_owned", payableProduct.isOwned);
				contentValues.put("_player_id",
						DGCInternal.getInstance().getCurrentPlayer().uuid);
				contentValues.put("_price", payableProduct.price);
				contentValues.put("_consumable", payableProduct.isConsumable);
				contentValues.put("_icon", payableProduct.icon);
				db.insert("products", null, contentValues);
			}
		}
	}

	/**
	 * Replaces the current player's rows with the synced list: existing rows are deleted first,
	 * then only type 0 items with a positive itemCount are inserted. A null or empty list returns
	 * before the delete, so the previous rows stay.
	 */
	private void writeProductsToLocal(List<Item> list) {
		DGCInternal internal = DGCInternal.getInstance();
		if (internal.getCurrentPlayer() == null || list == null || list.size() == 0) {
			return;
		}
		SQLiteDatabase db = SQLiteHelper.getDb(DGCInternal.getInstance()
				.getApplicationConext());
		// Example: a sync returning three items, one of type 0 with count 2 and two of type 1,
		// leaves exactly one row for this player.
		db.execSQL("DELETE FROM products WHERE _player_id=" + internal.getCurrentPlayer().uuid);
		for (Item item : list) {
			Product product = item.product;
			if (product.type == 0) {
				if(item.itemCount > 0) {
					PayableProduct payableProduct = item.toPayableProduct();
					ContentValues contentValues = new ContentValues();
					contentValues.put("_identifier", payableProduct.identifier);
					contentValues.put("_name", payableProduct.name);
					contentValues.put("_num", payableProduct.num);
					contentValues.put("_owned", payableProduct.isOwned);
					contentValues.put("_player_id",
							DGCInternal.getInstance().getCurrentPlayer().uuid);
					contentValues.put("_price", payableProduct.price);
					contentValues.put("_consumable", payableProduct.isConsumable);
					contentValues.put("_icon", payableProduct.icon);
					db.insert("products", null, contentValues);
				}
			}
		}
	}

	/**
	 * Spinner labels for the consumable dialog; their order must match mConsumeListener, which
	 * maps positions 0 to 5 to the quantities 1, 2, 5, 10, 20 and 50.
	 */
	private static final String[] COUNTS = { "购买1个", "购买2个", "购买5个", "购买10个",
			"购买20个", "购买50个" };

	/**
	 * 消耗制定数量的商品
	 * 
	 * @param identifier
	 *            商品前缀标识
	 * @param count
	 *            消耗数量
	 */
	public void consumeProduct(String identifier, final int count) {
		// Both lookups must succeed: the identifier must resolve to a server id and an item must
		// already be cached from a sync; otherwise code 10 is reported with a null product.
		final String id = DGCInternal.getInstance().parseProductIdentifier(
				identifier);
		final PayableProduct product = findProductByIdentifier(identifier);
		if (id == null || product == null) {
			if (delegate != null) {
				delegate.onProductConsumeFailed(null, new PaymentError(10));
			}
		} else if (!product.isConsumable) {
			if (delegate != null) {
				delegate.onProductConsumeFailed(product, new PaymentError(7));
			}
		} else {
			// count is sent as given; this method does no range check on it.
			Item.consume(id, count, new Item.ItemCallback() {
				public void onFail(String message) {
					if (delegate != null) {
						// The failure message is read as a numeric error code: "7" yields 7, while
						// a non-numeric message such as "timeout" leaves it at -1.
						int code = -1;
						try {
							code = Integer.parseInt(message);
						} catch (NumberFormatException e) {
						}
						delegate.onProductConsumeFailed(product,
								new PaymentError(code));
					}
				}

				public void onSuccess(Item item) {
					// The refresh uses the server id from the consume response rather than the id
					// parsed locally.
					String productId = item.product.id;
					syncItemAfterConsume(productId, item);
				}
			});
		}
	}

	/**
	 * 根据商品标示符获取某一商品的信息
	 * 
	 * @param identifier
	 *            商品标示符
	 * @return 对应的商品；或者 null
	 */
	public PayableProduct getProduct(String identifier) {
		// Returns null for identifiers not in the cache, including every identifier before the
		// first successful sync.
		return findProductByIdentifier(identifier);
	}

	/**
	 * 获得指定商品的数量
	 * 
	 * @param identifier
	 *            商品前缀标识
	 * @return 商品数量
	 */
	public int getProductCount(String identifier) {
		PayableProduct product = findProductByIdentifier(identifier);
		// Unknown or unsynced identifiers yield 0 rather than an error.
		return (product != null) ? product.num : 0;
	}

	/**
	 * 获取指定订阅产品类型，还在有效期内的时间截止
	 * @param identifier
	 * @return 有效期时间截止，如果为非订阅类型，则返回null
	 */
	public Date getSubscriptionExpiryDate(String identifier) {
		Item item = findItemByIdentifier(identifier);
		if (item != null) {
			Product product = item.product;
			// Only type 2 items give their expiry date; other types and unknown identifiers give
			// null.
			if (2 == product.type) {
				return item.expireDate;
			}
		}
		return null;
	}

	/**
	 * 某个商品是否已购买
	 * 
	 * @param identifier
	 *            商品前缀标识
	 * @return 若商品已购买，则返回 true；否则，返回 false
	 */
	public boolean isProductOwned(String identifier) {
		PayableProduct product = findProductByIdentifier(identifier);
		// Unknown identifiers count as not owned.
		return (product != null) ? product.isOwned : false;
	}

	/**
	 * Builds and drives the purchase dialog for one item: it picks a layout by product type, keeps
	 * the widgets its click listeners read later, and on confirmation calls innerPurchase,
	 * possibly after a password prompt.
	 */
	private final class PaymentViewBuilder {
		private Activity mActivity;
		private Dialog mDialog;
		private Product mProduct;

		/**
		 * Only the item's product is kept; innerPurchase looks up the currently cached item again
		 * by identifier when the payment is made.
		 */
		private PaymentViewBuilder(Activity activity, Item item) {
			mActivity = activity;
			mProduct = item.product;
		}

		/**
		 * Confirm button for type 0, wired to mActivationListener, which always buys a quantity of
		 * 1.
		 */
		private void addActivationButton(DGCInternal internal,
				LinearLayout layout, Activity activity, float density) {
			Button btnOK = new Button(activity);
			btnOK.setText("确认激活");
			btnOK.setBackgroundDrawable(internal
					.getDrawable(R.drawable.dgc_btn_addfriend));
			btnOK.setOnClickListener(mActivationListener);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Sizes are given in dp and scaled by density; at density 1.5, a margin of 20 becomes
			// 30 pixels.
			layoutParams.topMargin = (int) (20 * density);
			layout.addView(btnOK, layoutParams);
		}

		/**
		 * Product card for type 0: icon at the top left, name below it, description to its right.
		 */
		private void addActivationContent(DGCInternal internal,
				LinearLayout layout, Activity activity, float density) {
			FrameLayout frameLayout = new FrameLayout(activity);
			frameLayout
					.setBackgroundDrawable(internal
							.getDrawable(R.drawable.dgc_bg_tablist_bottom));
			int margin = (int) (20 * density);
			frameLayout.setPadding(margin, margin, margin, margin);
			layout.addView(frameLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			RelativeLayout relativeLayout = new RelativeLayout(activity);
			frameLayout.addView(relativeLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			ImageView imageView = new ImageView(activity);
			// Ids 12 and 13 only need to be unique inside this RelativeLayout; the BELOW and
			// RIGHT_OF rules below anchor on id 12.
			imageView.setId(12);
			imageView.setImageDrawable(DGCInternal.getInstance().getDrawable(
					R.drawable.dgc_icon_item_default));
			RelativeLayout.LayoutParams rel1 = new RelativeLayout.LayoutParams(
					(int) (72 * density), (int) (72 * density));
			rel1.setMargins((int) (20 * density), (int) (15 * density), 0, 0);
			relativeLayout.addView(imageView, rel1);
			// The default icon stays visible until fillImageView supplies the product image.
			BitmapRequest.fillImageView(mProduct.icon, imageView);

			TextView textName = new TextView(activity);
			textName.setId(13);
			textName.setText(mProduct.name);
			textName.setTextColor(0xFF404040);
			textName.setSingleLine();
			RelativeLayout.LayoutParams rel2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rel2.addRule(RelativeLayout.BELOW, 12);
			rel2.setMargins((int) (20 * density), (int) (10 * density),
					(int) (20 * density), (int) (20 * density));
			relativeLayout.addView(textName, rel2);

			TextView tv2 = new TextView(activity);
			tv2.setTextColor(0xFF404040);
			tv2.setTextSize(16);
			tv2.setText(mProduct.description);
			RelativeLayout.LayoutParams rel3 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rel3.addRule(RelativeLayout.RIGHT_OF, 12);
			rel3.setMargins((int) (30 * density), (int) (15 * density), 0, 0);
			relativeLayout.addView(tv2, rel3);
		}

		/**
		 * Title bar of the type 0 dialog; the subscription head shows the same title text.
		 */
		private void addActivationHead(DGCInternal internal,
				LinearLayout layout, Activity activity, float density) {
			TextView tvTitle = new TextView(activity);
			tvTitle.setTextColor(0xFFFFFFFF);
			tvTitle.setBackgroundDrawable(internal
					.getDrawable(R.drawable.dgc_bg_subtitle));
			tvTitle.setText("激活");
			layout.addView(tvTitle, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		/**
		 * Same card as the activation content, but with a quantity spinner in place of the
		 * description.
		 */
		private void addConsumeContent(DGCInternal internal,
				LinearLayout layout, Activity activity, float density) {
			FrameLayout frameLayout = new FrameLayout(activity);
			frameLayout
					.setBackgroundDrawable(internal
							.getDrawable(R.drawable.dgc_bg_tablist_bottom));
			int margin = (int) (20 * density);
			frameLayout.setPadding(margin, margin, margin, margin);
			layout.addView(frameLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			RelativeLayout relativeLayout = new RelativeLayout(activity);
			frameLayout.addView(relativeLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			ImageView imageView = new ImageView(activity);
			imageView.setId(12);
			imageView.setImageDrawable(DGCInternal.getInstance().getDrawable(
					R.drawable.dgc_icon_item_default));
			RelativeLayout.LayoutParams rel1 = new RelativeLayout.LayoutParams(
					(int) (72 * density), (int) (72 * density));
			rel1.setMargins((int) (20 * density), (int) (15 * density), 0, 0);
			relativeLayout.addView(imageView, rel1);
			BitmapRequest.fillImageView(mProduct.icon, imageView);

			TextView textName = new TextView(activity);
			textName.setId(13);
			textName.setText(mProduct.name);
			textName.setSingleLine();
			textName.setTextColor(0xFF404040);
			RelativeLayout.LayoutParams rel2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rel2.addRule(RelativeLayout.BELOW, 12);
			rel2.setMargins((int) (20 * density), (int) (10 * density),
					(int) (20 * density), (int) (20 * density));
			relativeLayout.addView(textName, rel2);

			Spinner spinner = new Spinner(activity);
			// mConsumeListener reads this field, so the content must be added before the purchase
			// button can be clicked; buildConsumable does it in that order.
			mQuntitySpinner = spinner;
			RelativeLayout.LayoutParams rel3 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rel3.addRule(RelativeLayout.RIGHT_OF, 12);
			rel3.setMargins((int) (30 * density), (int) (15 * density), 0, 0);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, COUNTS);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			relativeLayout.addView(spinner, rel3);
		}

		/**
		 * Title bar of the type 1 dialog.
		 */
		private void addConsumeHead(DGCInternal internal, LinearLayout layout,
				Activity activity, float density) {
			TextView tvTitle = new TextView(activity);
			tvTitle.setTextColor(0xFFFFFFFF);
			tvTitle.setBackgroundDrawable(internal
					.getDrawable(R.drawable.dgc_bg_subtitle));
			tvTitle.setText("道具购买");
			layout.addView(tvTitle, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		/**
		 * Confirm button for type 1; its listener turns the spinner position into a quantity.
		 */
		private void addPurchaseButton(DGCInternal internal,
				LinearLayout layout, Activity activity, float density) {
			Button btnOK = new Button(activity);
			btnOK.setText("确认购买");
			btnOK.setBackgroundDrawable(internal
					.getDrawable(R.drawable.dgc_btn_addfriend));
			btnOK.setOnClickListener(mConsumeListener);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (int) (20 * density);
			layout.addView(btnOK, layoutParams);
		}

		/**
		 * Confirm button for type 2, wired to mSubscribeListener, which always buys a quantity of
		 * 1.
		 */
		private void addSubscriptionButton(DGCInternal internal,
				LinearLayout layout, Activity activity, float density) {
			Button btnOK = new Button(activity);
			btnOK.setText("确认订阅");
			btnOK.setBackgroundDrawable(internal
					.getDrawable(R.drawable.dgc_btn_addfriend));
			btnOK.setOnClickListener(mSubscribeListener);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (int) (20 * density);
			layout.addView(btnOK, layoutParams);
		}

		/**
		 * Subscription card: icon, name below it, and the duration in days to its right, for
		 * example 30 giving "有效期限： 30天".
		 */
		private void addSubscriptionContent(DGCInternal internal,
				LinearLayout layout, Activity activity, float density) {
			FrameLayout frameLayout = new FrameLayout(activity);
			frameLayout
					.setBackgroundDrawable(internal
							.getDrawable(R.drawable.dgc_bg_tablist_bottom));
			int margin = (int) (20 * density);
			frameLayout.setPadding(margin, margin, margin, margin);
			layout.addView(frameLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			RelativeLayout relativeLayout = new RelativeLayout(activity);
			frameLayout.addView(relativeLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			ImageView imageView = new ImageView(activity);
			imageView.setId(12);
			imageView.setImageDrawable(DGCInternal.getInstance().getDrawable(
					R.drawable.dgc_icon_item_default));
			RelativeLayout.LayoutParams rel1 = new RelativeLayout.LayoutParams(
					(int) (72 * density), (int) (72 * density));
			rel1.setMargins((int) (20 * density), (int) (15 * density), 0, 0);
			relativeLayout.addView(imageView, rel1);
			BitmapRequest.fillImageView(mProduct.icon, imageView);

			TextView textName = new TextView(activity);
			textName.setId(13);
			textName.setText(mProduct.name);
			textName.setTextColor(0xFF404040);
			textName.setSingleLine();
			RelativeLayout.LayoutParams rel2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rel2.addRule(RelativeLayout.BELOW, 12);
			rel2.setMargins((int) (20 * density), (int) (10 * density),
					(int) (20 * density), (int) (20 * density));
			relativeLayout.addView(textName, rel2);

			TextView textValidTime = new TextView(activity);
			textValidTime.setTextColor(0xFF404040);
			textValidTime.setTextSize(18);
			textValidTime.setText("有效期限： " + mProduct.duration + "天");
			RelativeLayout.LayoutParams rel3 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rel3.addRule(RelativeLayout.RIGHT_OF, 12);
			rel3.setMargins((int) (30 * density), (int) (15 * density), 0, 0);
			relativeLayout.addView(textValidTime, rel3);
		}

		private void addSubscriptionHead(DGCInternal internal,
				LinearLayout layout, Activity activity, float density) {
			TextView tvTitle = new TextView(activity);
			tvTitle.setTextColor(0xFFFFFFFF);
			tvTitle.setBackgroundDrawable(internal
					.getDrawable(R.drawable.dgc_bg_subtitle));
			tvTitle.setText("激活");
			layout.addView(tvTitle, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		/**
		 * Each build method stacks head, content and button vertically in that order; at density 2
		 * the padding is 14 pixels left and right and 20 at the top.
		 */
		private View buildActivation() {
			DGCInternal internal = DGCInternal.getInstance();
			Activity activity = mActivity;
			float density = Configuration.getDensity(activity);
			LinearLayout layout = new LinearLayout(activity);
			layout.setBackgroundColor(0xFFDED9D0);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding((int) (7 * density), (int) (10 * density),
					(int) (7 * density), 0);

			addActivationHead(internal, layout, activity, density);
			addActivationContent(internal, layout, activity, density);
			addActivationButton(internal, layout, activity, density);

			return layout;
		}

		/**
		 * Layout for type 1 products, the only one with a quantity choice.
		 */
		private View buildConsumable() {
			DGCInternal internal = DGCInternal.getInstance();
			Activity activity = mActivity;
			float density = Configuration.getDensity(activity);
			LinearLayout layout = new LinearLayout(activity);
			layout.setBackgroundColor(0xFFDED9D0);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding((int) (7 * density), (int) (10 * density),
					(int) (7 * density), 0);

			addConsumeHead(internal, layout, activity, density);
			addConsumeContent(internal, layout, activity, density);
			addPurchaseButton(internal, layout, activity, density);

			return layout;
		}

		/**
		 * Layout for type 2 products.
		 */
		private View buildSubscription() {
			DGCInternal internal = DGCInternal.getInstance();
			Activity activity = mActivity;
			float density = Configuration.getDensity(activity);
			LinearLayout layout = new LinearLayout(activity);
			layout.setBackgroundColor(0xFFDED9D0);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding((int) (7 * density), (int) (10 * density),
					(int) (7 * density), 0);

			addSubscriptionHead(internal, layout, activity, density);
			addSubscriptionContent(internal, layout, activity, density);
			addSubscriptionButton(internal, layout, activity, density);

			return layout;
		}

		/**
		 * Turns the spinner position into a quantity; with no selection the position is -1,
		 * selectedCount stays -1 and the click does nothing.
		 */
		private View.OnClickListener mConsumeListener = new View.OnClickListener() {

			public void onClick(View v) {
				int selectedCount = -1;
				switch (mQuntitySpinner.getSelectedItemPosition()) {
				case 0:
					selectedCount = 1;
					break;
				case 1:
					selectedCount = 2;
					break;
				case 2:
					selectedCount = 5;
					break;
				case 3:
					selectedCount = 10;
					break;
				case 4:
					selectedCount = 20;
					break;
				case 5:
					selectedCount = 50;
					break;
				}
				if (-1 != selectedCount) {
					purchase(selectedCount);
				}
			}
		};

		private View.OnClickListener mSubscribeListener = new View.OnClickListener() {

			public void onClick(View v) {
				purchase(1);
			}
		};

		private View.OnClickListener mActivationListener = new View.OnClickListener() {

			public void onClick(View v) {
				purchase(1);
			}
		};

		/**
		 * Ignores any exception from dismiss, including the one raised when mDialog was never
		 * created.
		 */
		private void close() {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
			}
		}

		/**
		 * Passes its arguments through to AbstractView.generateTextView unchanged.
		 */
		private final TextView generateTextView(Activity activity, int id,
				String text, float textSize, int gravity, int bg,
				View.OnClickListener listener) {
			return AbstractView.generateTextView(activity, id, text, textSize, gravity, bg, listener);
		}

		/**
		 * Looks up the cached product and item when the payment is made: the product goes into
		 * failure reports, and the item is the fallback for onProductPurchased if the refresh
		 * after payment fails. The password is forwarded only when withPassword is true.
		 */
		private void innerPurchase(int quantity, boolean withPassword,
				String password) {
			final PayableProduct product = findProductByIdentifier(mProduct
					.identifier);
			final Item item = findItemByIdentifier(mProduct.identifier);
			Payment.create(-1, 0, quantity, mProduct
					.id, withPassword ? password : null,
					new Payment.PaymentCallback() {

						public void onFail(String message) {
							// The purchase dialog closes before the delegate learns the result, on
							// both failure and success.
							close();
							if (delegate != null) {
								int code = -1;
								try {
									code = Integer.parseInt(message);
								} catch (NumberFormatException e) {
								}
								delegate.onProductPurchaseFailed(product,
										new PaymentError(code));

								// Code 11 also shows a top-up toast and opens the payment
								// dashboard, but only when a delegate is set, since this sits
								// inside the delegate check.
								if (11 == code) {
									DGCInternal.getInstance().makeToast(
											"乐币不足，请充值");
									DGCInternal.getInstance()
											.showPaymentDashboard();
								}
							}
						}

						public void onSuccess(Payment payment) {
							close();
							// Fetches the item again by the product's server id, with the
							// previously cached item as fallback.
							syncItemAfterPurchase(mProduct.id, item);
						}
					});
		}

		/**
		 * Builds the password prompt: a title, a masked single-line field kept in
		 * mEditInputPasswd, and a confirm button wired to mSecurityListener.
		 */
		private View prepareDialogView(float density) {
			Activity activity = mActivity;
			LinearLayout mainContainer = new LinearLayout(activity);
			mainContainer.setOrientation(LinearLayout.VERTICAL);
			mainContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			mainContainer.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView tvTitle = generateTextView(activity, -1, "请输入密码", 16,
					Gravity.CENTER, -1, null);
			tvTitle.setTextColor(0xFFFFFFFF);
			LinearLayout.LayoutParams lpInput = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpInput.topMargin = (int) (15 * density);
			mainContainer.addView(tvTitle, lpInput);

			EditText edit = new EditText(activity);
			// mSecurityListener reads this field, so the prompt must be built before that listener
			// can run.
			mEditInputPasswd = edit;
			edit.setGravity(Gravity.TOP);
			edit.setSingleLine(true);
			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins((int) (10 * density), (int) (15 * density),
					(int) (10 * density), 0);
			mainContainer.addView(edit, layoutParams);

			TextView textButton = generateTextView(activity, -1, "确定", -1,
					Gravity.CENTER, R.drawable.dgc_btn_short_blue,
					mSecurityListener);
			textButton.setTextColor(Color.WHITE);
			textButton.setOnClickListener(mSecurityListener);
			// Confirm button fixed at 150 by 60 dp, for example 300 by 120 pixels at density 2.
			lpInput = new LinearLayout.LayoutParams((int) (150 * density),
					(int) (60 * density));
			lpInput.setMargins(0, (int) (10 * density), 0, (int) (10 * density));
			mainContainer.addView(textButton, lpInput);
			return mainContainer;
		}

		private Spinner mQuntitySpinner;

		/**
		 * Holds the quantity across the password prompt, because the confirm click arrives later
		 * with no arguments.
		 */
		private int mQuantity;
		private Dialog mPasswdDialog;
		private EditText mEditInputPasswd;

		/**
		 * Stores the quantity, then either shows a password prompt when the current security
		 * settings require one or pays at once without a password.
		 */
		private void purchase(int quantity) {
			mQuantity = quantity;
			if (DGCInternal.getInstance().getCurrentSecurity().paySecurityRequired) {
				View dialogContentView = prepareDialogView(Configuration.getDensity(mActivity));
				mPasswdDialog = new AlertDialog.Builder(mActivity).setView(
						dialogContentView).show();
			} else {
				innerPurchase(quantity, false, null);
			}

		}

		private View.OnClickListener mSecurityListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The prompt closes first; the entered text is trimmed, so leading and trailing
				// spaces are not sent.
				mPasswdDialog.dismiss();
				innerPurchase(mQuantity, true, mEditInputPasswd.getText()
						.toString().trim());
			}
		};

		/**
		 * Picks the layout by product type: 0 activation, 1 consumable with a quantity spinner, 2
		 * subscription. Any other type is logged and no dialog appears, and no delegate callback
		 * is made.
		 */
		public void buildPurchaseDialog() {
			View view = null;

			int type = mProduct.type;
			switch (type) {
			case 0:
				view = buildActivation();
				break;
			case 1:
				view = buildConsumable();
				break;
			case 2:
				view = buildSubscription();
				break;
			default:
				Log.e(TAG, "unknown product type " + type);
			}

			if (view != null) {
				// Full-screen dialog without a title bar; mDialog is what close() dismisses once
				// the payment result arrives.
				mDialog = new Dialog(mActivity,
						android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				mDialog.addContentView(view, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mDialog.show();
			}
		}
	}

	/**
	 * 购买商品。<br/>
	 * 购买成功后，会触发 onProductPurchased(PayableProduct) 回调。<br/>
	 * 购买失败后，会触发 onProductPurchaseFailed(PayableProduct, PaymentError) 回调。<br/>
	 * 
	 * @param activity
	 *            当前 activity
	 * @param identifier
	 *            商品前缀标识
	 */
	public void purchaseProduct(final Activity activity, String identifier) {
		// Same lookup rules as consumeProduct: an unresolvable identifier or an item missing from
		// the cache reports code 10 with a null product.
		String id = DGCInternal.getInstance().parseProductIdentifier(identifier);
		Item item = findItemByIdentifier(identifier);
		if (id == null || item == null) {
			if (delegate != null) {
				delegate.onProductPurchaseFailed(null, new PaymentError(10));
			}
		} else {
			PayableProduct product = item.toPayableProduct();
			Product dgcProduct = item.product;
			// Owned products of type 0 or 2 are refused with code 2; type 1 products can be bought
			// again even when owned.
			if (product.isOwned
					&& (0 == dgcProduct.type || 2 == dgcProduct.type)) {
				if (delegate != null) {
					delegate.onProductPurchaseFailed(product,
							new PaymentError(2));
				}
			} else {
				// Nothing is reported until the user confirms in the dialog; this code sets no
				// listener for closing the dialog without confirming.
				PaymentViewBuilder viewBuilder = new PaymentViewBuilder(
						activity, item);
				viewBuilder.buildPurchaseDialog();
			}
		}
	}

	public void resetPayments() {
	}

	/**
	 * 设置或者更新委托对象
	 * 
	 * @param delegate
	 *            委托对象
	 */
	public void setDelegate(PaymentDelegate delegate) {
		// Replaces any earlier delegate; passing null silences all callbacks.
		this.delegate = delegate;
	}

	/**
	 * 与服务端同步商品信息
	 */
	public void syncProducts() {
		// Fetches the full item list from the server; on failure the local table is used instead.
		Item.list(new Item.ListCallback() {
			public void onFail(String message) {
				// The local rows go only to the delegate and the cache is not filled, so
				// getProduct and purchaseProduct still see only items from an earlier successful
				// sync.
				ArrayList<PayableProduct> products = readProductsFromLocal();
				// An empty fallback is reported as a sync failure with code 10.
				if (products.size() == 0) {
					if (delegate != null) {
						delegate.onProductsSyncFailed(new PaymentError(10));
					}
				} else {
					if (delegate != null) {
						delegate.onProductsSynced(products);
					}
				}
			}

			public void onSuccess(List<Item> list) {
				HashMap<String, Item> myItems = items;
				ArrayList<PayableProduct> products = new ArrayList<PayableProduct>();
				for (Item item : list) {
					Product product = item.product;
					String identifier = product.identifier;
					String productId = product.id;
					// The mapping is stored under "P_" plus the identifier, and only when both the
					// identifier and the server id are non-empty.
					if (identifier != null && identifier.length() > 0
							&& productId != null && productId.length() > 0) {
						DGCInternal.getInstance().setPropertyString(
								"P_" + identifier, productId);
					}
					products.add(item.toPayableProduct());

					// Each item replaces any earlier cache entry with the same identifier; entries
					// missing from this list stay in the cache.
					if (myItems.containsKey(identifier)) {
						myItems.remove(identifier);
					}
					myItems.put(identifier, item);
				}

				// The local table is rewritten before the delegate is called, so a handler of
				// onProductsSynced that reads the table sees the new rows.
				writeProductsToLocal(list);

				if (delegate != null) {
					delegate.onProductsSynced(products);
				}
			}
		});
	}
}
