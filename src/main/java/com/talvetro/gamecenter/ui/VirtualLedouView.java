/*
 * Builds the recharge screen as one vertical list inside a ScrollView, then fills in the coin
 * balance once Coins.show answers. The two recharge buttons read their fields only on click.
 * amount() filters out bad input, and charge() writes a pending status and hands a fresh
 * VirtualLedouPaymentAPI this view as its delegate. The gateway's answers come back through the
 * two delegate methods. Each hops to the UI thread and either rewrites the shared status line
 * mAnswer or opens WapPageView on the returned address.
 */
package com.talvetro.gamecenter.ui;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.VirtualLedouPaymentAPI;
import com.talvetro.gamecenter.resource.Coins;
import com.talvetro.gamecenter.resource.PaymentMethod;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DevSettingsSynchronizer;

/**
 * The dashboard's payment screen (DGCInternal.showPaymentDashboard): the player's coin balance, the
 * payment methods of the settings sync with their amounts, recharge of 乐豆 by a prepaid card or
 * through the WAP payment page (VirtualLedouPaymentAPI), each answer of the gateway, and the way to
 * the payment history. The gateways may answer on a worker thread.
 */
final class VirtualLedouView extends AbstractView implements VirtualLedouPaymentAPI.VirtualLedouDelegate {

	/**
	 * Shows "查询中..." from enrichContent until either callback of Coins.show in onFinishInit
	 * replaces the text.
	 */
	private TextView mBalance;
	/**
	 * The one status line shared by charge() and both delegate callbacks. Each of them rewrites
	 * it, and only a failure can append to it.
	 */
	private TextView mAnswer;
	/**
	 * The card fields and mWapMoney are read only when their button is clicked, never while the
	 * screen is built.
	 */
	private EditText mCardValue;
	private EditText mCardSN;
	private EditText mCardPassword;
	private EditText mWapMoney;

	VirtualLedouView(Profile profile) {
		super(profile);
	}

	@Override
	protected ViewGroup returnParent(Profile profile) {
		// A ScrollView takes a single child, which is why enrichContent adds everything to one
		// LinearLayout rather than to root directly.
		return new ScrollView(profile);
	}

	@Override
	public void enrichContent(ViewGroup root) {
		final Profile profile = mProfile;
		// 7 dp in pixels, truncated by the cast. For example, density 1.5 gives 10.5, stored as
		// 10.
		int gap = (int) (7 * Configuration.getDensity(profile));
		LinearLayout layout = new LinearLayout(profile);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(gap, gap, gap, gap);
		root.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Profile.addHeadView(profile, layout, null, "乐豆充值", -1);
		mBalance = addLine(layout, "我的乐币：查询中...");
		mBalance.setTextColor(Profile.getFirstLineTextColor());
		addLine(layout, "支付方式：");
		// Read once while the screen is built, so methods synced later appear only when the view
		// is built again.
		PaymentMethod[] methods = DevSettingsSynchronizer.getInstance().getPaymentMethods();
		// A null or empty array gives one placeholder line instead of any method lines.
		if (methods == null || methods.length == 0) {
			addLine(layout, "暂无可用的支付方式");
		} else {
			for (PaymentMethod method : methods) {
				addLine(layout, describe(method));
			}
		}

		Profile.addHeadView(profile, layout, null, "充值卡充值", -1);
		mCardValue = addField(layout, "充值卡面额（元）", InputType.TYPE_CLASS_NUMBER);
		mCardSN = addField(layout, "充值卡序列号", InputType.TYPE_CLASS_TEXT);
		mCardPassword = addField(layout, "充值卡密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		addButton(layout, "充值卡充值", new View.OnClickListener() {
			public void onClick(View v) {
				// amount returns 0 after showing its toast for bad input, so only a positive face
				// value reaches the gateway.
				int value = amount(mCardValue, "请输入充值卡面额");
				if (value > 0) {
					// Serial and password are trimmed, so spaces typed around them are not
					// submitted.
					charge().chargeByCard(PaymentAPI.WAY_TIANTIANFU_NET, value, mCardSN.getText().toString().trim(),
							mCardPassword.getText().toString().trim());
				}
			}
		});

		Profile.addHeadView(profile, layout, null, "支付宝WAP充值", -1);
		mWapMoney = addField(layout, "充值金额（元）", InputType.TYPE_CLASS_NUMBER);
		addButton(layout, "WAP充值", new View.OnClickListener() {
			public void onClick(View v) {
				int money = amount(mWapMoney, "请输入充值金额");
				if (money > 0) {
					// The gateway's answer, normally the address of the payment page, comes back
					// through onTiantianfuServerResponse.
					charge().chargeByWap(PaymentAPI.WAY_TIANTIANFU_WAP, money);
				}
			}
		});

		mAnswer = addLine(layout, null);
		addButton(layout, "支付历史", new View.OnClickListener() {
			public void onClick(View v) {
				// profile is the final local from above, since the anonymous listener cannot use a
				// non-final local.
				new PaymentHistoryView(profile).bringSelfToFront();
			}
		});
	}

	@Override
	protected void onFinishInit() {
		Coins.show(new Coins.CoinsCallback() {
			public void onSuccess(Coins coins) {
				mBalance.setText("我的乐币：" + coins.coins);
			}

			public void onFail(String reason) {
				mBalance.setText("我的乐币：查询失败");
			}
		});
	}

	/** "name：10元=10乐豆、…", the amounts one can pay and what each brings. */
	private static String describe(PaymentMethod method) {
		// Worked example: name "A" with listValues {10, 20} and actualValues {10, 22} gives
		// "A：10元=10乐豆、20元=22乐豆".
		StringBuilder sb = new StringBuilder(method.name).append("：");
		// Pairs only as many entries as the shorter array has, and none when either is null; the
		// latter leaves just "name：".
		int n = method.listValues == null || method.actualValues == null ? 0
				: Math.min(method.listValues.length, method.actualValues.length);
		for (int i = 0; i < n; i++) {
			// The "、" separator goes before every pair except the first.
			sb.append(i == 0 ? "" : "、").append(method.listValues[i]).append("元=").append(method.actualValues[i])
					.append("乐豆");
		}
		return sb.toString();
	}

	/** The field's whole positive number, else 0 after the toast. */
	private static int amount(EditText field, String toast) {
		try {
			// The text is trimmed first, so " 50 " gives 50. Empty text, "1.5", letters and
			// numbers beyond int range throw NumberFormatException. "0" and "-3" parse but fall
			// through to the toast.
			int value = Integer.parseInt(field.getText().toString().trim());
			if (value > 0) {
				return value;
			}
		} catch (NumberFormatException e) {
		}
		// Reached by both the exception path and a non-positive value.
		DGCInternal.getInstance().makeToast(toast);
		return 0;
	}

	private VirtualLedouPaymentAPI charge() {
		// The pending text is set before the request starts, so a fast answer from the gateway
		// overwrites it rather than the other way round.
		mAnswer.setText("正在提交充值订单...");
		return new VirtualLedouPaymentAPI(this);
	}

	private TextView addLine(LinearLayout layout, String text) {
		// A null text gives an empty line; mAnswer is created this way.
		TextView tv = generateTextView(mProfile, -1, text, Profile.getDefaultTextSize(), -1, -1, null);
		int gap = (int) (5 * Configuration.getDensity(mProfile));
		tv.setPadding(gap, gap, gap, gap);
		layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private EditText addField(LinearLayout layout, String hint, int inputType) {
		EditText edit = new EditText(mProfile);
		edit.setHint(hint);
		edit.setSingleLine(true);
		edit.setInputType(inputType);
		layout.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return edit;
	}

	private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
		float density = Configuration.getDensity(mProfile);
		TextView button = generateTextView(mProfile, -1, text, Profile.getDefaultTextSize(), Gravity.CENTER,
				R.drawable.dgc_btn_long_blue, listener);
		// -1 is MATCH_PARENT. The height is 44 dp, for example 88 px at density 2.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, (int) (44 * density));
		lp.setMargins(0, (int) (5 * density), 0, (int) (5 * density));
		layout.addView(button, lp);
	}

	public void onVirtualCreditChargeFailed(final String reason) {
		// The gateway may call from a worker thread, so the view change is posted to the UI
		// thread.
		mProfile.runOnUiThread(new Runnable() {
			public void run() {
				CharSequence before = mAnswer.getText();
				String line = "充值失败：" + reason;
				// If a gateway answer is already shown, the failure goes under it; otherwise it
				// replaces the pending text. For example, "网关应答：X" becomes "网关应答：X\n充值失败：reason".
				mAnswer.setText(before.toString().startsWith("网关应答") ? before + "\n" + line : line);
			}
		});
	}

	/** A card's status from the gateway, or the address of the WAP gateway's page to pay, which opens. */
	public void onTiantianfuServerResponse(final String response) {
		mProfile.runOnUiThread(new Runnable() {
			public void run() {
				// Any answer starting with "http", including "https", counts as a page address.
				// null and other text are shown as is, so null appears as "网关应答：null".
				if (response != null && response.startsWith("http")) {
					mAnswer.setText("已打开支付宝付款页面");
					new WapPageView(mProfile, response).bringSelfToFront();
				} else {
					mAnswer.setText("网关应答：" + response);
				}
			}
		});
	}

	/** The WAP gateway's page to pay the recharge order. */
	static final class WapPageView extends AbstractView {
		private final String mUrl;
		private WebView mWebView;

		WapPageView(Profile profile, String url) {
			super(profile);
			mUrl = url;
		}

		@Override
		protected ViewGroup returnParent(Profile profile) {
			// Vertical, so the head view sits above the web view, which takes the remaining
			// height.
			LinearLayout layout = new LinearLayout(profile);
			layout.setOrientation(LinearLayout.VERTICAL);
			return layout;
		}

		@Override
		public void enrichContent(ViewGroup root) {
			Profile.addHeadView(mProfile, root, null, "支付宝付款", -1);
			mWebView = new WebView(mProfile);
			// links of the page stay in this view
			mWebView.setWebViewClient(new WebViewClient());
			// Without JavaScript enabled, the page's scripted parts would not run in this view.
			mWebView.getSettings().setJavaScriptEnabled(true);
			root.addView(mWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		@Override
		protected void onFinishInit() {
			// mWebView is created in enrichContent, so this relies on enrichContent having run
			// before onFinishInit.
			mWebView.loadUrl(mUrl);
		}
	}
}
