/*
 * Drives the app's payment flows under Robolectric through a Start program, one per test. signIn
 * logs a new account in and waits for the product sync before each test, and close ends the
 * program and its GameCenterServer after it. Tests open the product list or the dashboard's
 * payment screen, then act by clicking views or running Start steps. The view helpers search trees
 * with find, which checks children before the view itself. Assertions cover row texts, toasts, the
 * server's recorded TLS tunnels and the product staying unowned.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.ui.Profile;
import com.talvetro.gc.DGCInternal;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.GameCenterServer;

/**
 * The payment jobs from the program's start: the product screen (ProductsActivity through
 * PaymentAPI) and the dashboard's payment screen, against stand-ins that answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	private Start program;

	@Before
	public void signIn() throws Exception {
		program = new Start();
		program.open("480x800");
		// The nanoTime suffix gives each run a fresh name, e.g. "pay4217", so earlier runs'
		// purchases or grants do not carry over.
		program.login("pay" + System.nanoTime() % 100000);
		// Waits up to 15 s of real time, pumping the UI, until the consumable is known to
		// PaymentAPI.
		assertTrue("the products are synced after the login",
				program.until(() -> PaymentAPI.getInstance().getProduct(GameCenterServer.CONSUMABLE_IDENTIFIER) != null, 15000));
	}

	@After
	public void close() {
		program.close();
	}

	private void openProducts() throws Exception {
		program.front().startActivity(new Intent(program.front(), ProductsActivity.class));
		// Both conditions are needed: the activity may already be in front while its adapter is
		// still empty or unset.
		assertTrue("the product screen lists the products", program.until(() -> program.front() instanceof ProductsActivity
				&& list().getAdapter() != null && list().getAdapter().getCount() == 2, 10000));
	}

	private ListView list() {
		return (ListView) program.front().findViewById(R.id.lv_products);
	}

	/** The product's row as the list shows it. */
	private View row(String product) {
		ListView list = list();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each call, so the texts reflect
			// its current data; the final check of the consume test depends on that.
			View row = list.getAdapter().getView(i, null, list);
			if (product.equals(text(row, R.id.tv_product_name))) {
				return row;
			}
		}
		throw new AssertionError("no row for " + product);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private boolean paymentScreen() {
		// The payment screen is recognised by the simple class name of the Profile strategy's
		// current view.
		return program.front() instanceof Profile
				&& ((Profile) program.front()).getViewStrategy().getCurrentView().getClass().getSimpleName().equals("VirtualLedouView");
	}

	private boolean showing(String prefix) {
		// A prefix match, so the text may go on after the asserted part, e.g. further amounts.
		return find(program.front().getWindow().getDecorView(),
				v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(prefix)) != null;
	}

	@Test
	public void theProductScreenListsNamePriceTypeAndOwnedCountAndTheGateStaysClosed() throws Exception {
		openProducts();
		View game = row("Full game");
		assertEquals("价格： 2.0 乐币", text(game, R.id.tv_product_type));
		assertEquals("备注：不需重复购买", text(game, R.id.tv_product_consumable));
		assertEquals("拥有：0个", text(game, R.id.tv_product_num));
		assertEquals("备注：可消耗型商品", text(row("Supplies"), R.id.tv_product_consumable));
		assertFalse("s2's purchase check stays closed", PaymentAPI.getInstance().isProductOwned(GameCenterServer.PRODUCT_IDENTIFIER));
	}

	@Test
	public void aPurchaseIsRefusedUnpaidAndOpensThePaymentScreenWithBalanceAndPaymentMethods() throws Exception {
		openProducts();
		row("Full game").findViewById(R.id.b_purchase).performClick();
		// The pause lets the confirmation dialog appear before its button is looked up by text.
		program.steps("wait 300", "click 确认激活");
		assertTrue("the payment screen opens", program.until(this::paymentScreen, 10000));
		assertTrue(ShadowToast.showedToast("乐币不足"));
		assertTrue(ShadowToast.showedToast("乐币不足，请充值"));
		assertTrue("the balance", program.until(() -> showing("我的乐币：0.0"), 5000));
		assertTrue("the synced payment methods with their amounts", showing("Tiantianfu：10元=10乐豆、20元=20乐豆"));
		assertFalse(PaymentAPI.getInstance().isProductOwned(GameCenterServer.PRODUCT_IDENTIFIER));
	}

	@Test
	public void severalOfAConsumableWithThePayPasswordEndUnpaidWithTheError() throws Exception {
		// Makes the purchase ask for a pay password, so the entered "wrong" reaches the password
		// check.
		DGCInternal.getInstance().getCurrentSecurity().paySecurityRequired = true;
		openProducts();
		row("Supplies").findViewById(R.id.b_purchase).performClick();
		program.steps("wait 300");
		inWindows(Spinner.class).setSelection(2); // 购买5个
		program.steps("click 确认购买", "wait 300");
		inWindows(android.widget.EditText.class).setText("wrong");
		program.steps("click 确定");
		assertTrue("the wrong pay password is refused", program.until(() -> ShadowToast.showedToast("密码错误"), 10000));
		assertFalse(paymentScreen());
	}

	/** The first shown view of this class in the program's windows, newest window first. */
	private static <T extends View> T inWindows(Class<T> type) {
		// WindowManagerGlobal keeps every window root in mViews, including dialogs and spinner
		// popups, which the activity's own decor view does not contain.
		java.util.List<View> roots = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
		// Walking from the end puts the newest window first, so a dialog's view beats one behind
		// it.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View f = find(roots.get(i), v -> type.isInstance(v) && v.isShown());
			if (f != null) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " is shown");
	}

	private static View find(View v, java.util.function.Predicate<View> p) {
		// The instanceof test in the loop condition lets a plain View skip straight to its own
		// test.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) {
				return f;
			}
		}
		// Tested after the children, so a matching descendant wins over its matching ancestor.
		return p.test(v) ? v : null;
	}

	@Test
	public void aConsumeOfNothingOwnedFailsAndAfterAGrantLowersTheCount() throws Exception {
		openProducts();
		row("Supplies").findViewById(R.id.b_consume).performClick();
		assertTrue("nothing owned", program.until(() -> ShadowToast.showedToast("道具数不足"), 10000));
		// Gives the current player 3 items directly on the server, so the next consume leaves 3 -
		// 1 = 2.
		program.server.grantItem(DGCInternal.getInstance().getCurrentPlayer().id, GameCenterServer.CONSUMABLE_IDENTIFIER, 3);
		row("Supplies").findViewById(R.id.b_consume).performClick();
		assertTrue("one of three consumed", program.until(() -> ShadowToast.showedToast("消耗成功，现在还共有 2 个商品"), 10000));
		assertEquals("拥有：2个", text(row("Supplies"), R.id.tv_product_num));
	}

	@Test
	public void cardAndWapRechargesAreRefusedUnpaidAndTheHistoryListsTheirOrders() throws Exception {
		DGCInternal.getInstance().showPaymentDashboard();
		assertTrue("the payment screen opens", program.until(this::paymentScreen, 10000));
		View root = program.front().getWindow().getDecorView();
		type(root, "充值卡面额（元）", "20");
		type(root, "充值卡密码", "123456");
		program.steps("click 充值卡充值");
		assertTrue("an empty serial number", program.until(() -> showing("网关应答：21\n充值失败：提交的充值卡信息有误"), 10000));
		// The serial is filled in only now, so the first attempt went without it and got gateway
		// code 21.
		type(root, "充值卡序列号", "88886666");
		program.steps("click 充值卡充值");
		assertTrue("a made-up card", program.until(() -> showing("网关应答：5\n充值失败：无效的充值卡，支付失败"), 10000));
		// The server logs one CONNECT target per card attempt, so two attempts give two entries.
		assertEquals("the cards went to the gateway over TLS", Arrays.asList("gw.tiantianfu.com:443", "gw.tiantianfu.com:443"),
				program.server.tunnels);
		type(root, "充值金额（元）", "50");
		program.steps("click WAP充值");
		// Leaving the payment screen alone is not enough; a shown WebView must also be there
		// before the page is read.
		assertTrue("the WAP page opens", program.until(() -> !paymentScreen() && web() != null, 10000));
		String page = fetch(web());
		assertTrue(page, page.contains("金额：50 元") && page.contains("等待付款"));
		program.steps("back", "click 支付历史");
		String history = fetch(web());
		// Counts the marker by splitting: three occurrences give four parts, minus one is 3, i.e.
		// both card orders and the WAP order.
		assertEquals(history, 3, history.split("乐豆充值").length - 1);
		assertTrue(history.contains("金额 50.0 元，未支付"));
	}

	private static void type(View root, String hint, String text) {
		((TextView) find(root, v -> v instanceof TextView && hint.equals(String.valueOf(((TextView) v).getHint())))).setText(text);
	}

	private WebView web() {
		return (WebView) find(program.front().getWindow().getDecorView(), v -> v instanceof WebView && v.isShown());
	}

	/** The page the WebView loaded, as a browser gets it. */
	private static String fetch(WebView web) {
		// The page is read through HostWebView only after the shadow confirms a URL was loaded.
		assertNotNull("a page is loaded", ((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl());
		return HostWebView.page(web);
	}
}
