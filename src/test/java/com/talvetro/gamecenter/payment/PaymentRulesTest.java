/*
 * Checks the payment rules without any screen. PaymentError is asked for the message of each code.
 * The card gateway's private buildSign and checkNeedsRequestService are reached through
 * Robolectric's ReflectionHelpers, while the WAP gateway's signature helpers are called directly.
 * The md5 helper recomputes each expected signature on its own, so a test compares the gateway's
 * output with a digest of a string written out by hand. Each card test starts with card(), which
 * sets the current player before building the payment; the sign test expects USER to carry that
 * player's uuid.
 */
package com.talvetro.gamecenter.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gc.DGCInternal;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The rules the payment jobs rest on: error messages, the gateways' signatures, the card gateway's status codes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// BigInteger with signum 1 reads the digest as unsigned, and %032x pads it to 32 hex
		// digits. A digest whose first byte is 0x0f therefore still yields a leading 0 rather than
		// a 31-character string.
		return String.format("%032x", new BigInteger(1, d));
	}

	/** The card gateway's payment of the signed-in player. */
	private static TiantianfuNetPayment card() {
		Player player = new Player();
		player.uuid = "1234567890";
		// The player is made current before the payment is constructed; the sign test checks that
		// USER then holds this uuid.
		DGCInternal.getInstance().setCurrentPlayer(player);
		return new TiantianfuNetPayment();
	}

	@Test
	public void eachErrorCodeHasItsMessageAndAnUnknownCodeAGeneralOne() {
		assertEquals("乐币不足", new PaymentError(PaymentError.CODE_NOT_ENOUGH_MONEY).getErrorMessage());
		assertEquals("密码错误", new PaymentError(PaymentError.CODE_WRONG_PASSWORD).getErrorMessage());
		assertEquals("道具数不足", new PaymentError(PaymentError.CODE_NOT_ENOUGH_PRODUCT).getErrorMessage());
		assertEquals("物品列表同步失败", new PaymentError(PaymentError.CODE_SYNC_ERROR).getErrorMessage());
		// -1 matches none of the named codes, so it exercises the fallback message.
		assertEquals("未知错误", new PaymentError(-1).getErrorMessage());
	}

	@Test
	public void theCardGatewaySignsTheOrderFieldsAndTheKeyJoinedByBars() throws Exception {
		TiantianfuNetPayment card = card();
		assertEquals("the signed-in player's uuid", "1234567890", card.USER);
		String sign = ReflectionHelpers.callInstanceMethod(card, "buildSign", ClassParameter.from(String.class, "M1"),
				ClassParameter.from(String.class, "O2"), ClassParameter.from(int.class, 20),
				ClassParameter.from(String.class, ""), ClassParameter.from(String.class, "u"),
				ClassParameter.from(String.class, "K"));
		// The six arguments are joined in order with '|', with the key last. The empty fourth
		// argument leaves two bars side by side and the int 20 is written as its digits, giving
		// M1|O2|20||u|K before hashing.
		assertEquals(md5("M1|O2|20||u|K"), sign);
	}

	@Test
	public void theWapGatewaySignsTheSortedPairsButSignThenTheKeyAndAReplyMustCarryThatSignature() throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("v", "2.0");
		m.put("sign", "x");
		m.put("partner", "P");
		m.put("req_data", "<a>1</a>");
		// The sign entry is dropped and the rest are sorted by key and joined as key=value with &.
		// Values are left unencoded, as the raw <a>1</a> in the expected string shows.
		String data = AliPayPayment.getSignData(m);
		assertEquals("partner=P&req_data=<a>1</a>&v=2.0", data);
		AliPayPayment wap = new AliPayPayment();
		// The key is appended straight after the data, with no separator, and the whole is hashed.
		assertEquals(md5(data + "K"), wap.sign(data, "K"));
		assertTrue(wap.verify(data, md5(data + "K"), "K"));
		assertFalse("a reply signed with another key", wap.verify(data, md5(data + "L"), "K"));
	}

	@Test
	public void eachCardStatusCodeTellsItsReasonAndOtherCodesNoFailure() {
		final List<String> failures = new ArrayList<String>();
		TiantianfuNetPayment card = card();
		// The delegate is swapped in by reflection, so every reason passed to
		// onVirtualCreditChargeFailed is collected in failures.
		ReflectionHelpers.setField(TiantianfuNetPayment.class, card, "mDelegate", new VirtualLedouPaymentAPI.VirtualLedouDelegate() {
			public void onVirtualCreditChargeFailed(String reason) {
				failures.add(reason);
			}

			public void onTiantianfuServerResponse(String response) {
			}
		});
		// The index is the status code. A null entry means the code lets the payment go on with no
		// failure reported; a text is the reason the delegate must receive. Codes 22 and above are
		// not checked.
		String[] reasons = { null, null, "暂不支持此类充值卡", "卡密区域不一致", "面值不正确", "无效的充值卡，支付失败", "充值卡面额大于实际金额",
				"充值卡面额小于实际金额", "充值金额与交易金额不符", null, null, null, "签名校验失败", "提交的商户ID不存在", null, null, null,
				null, "交易信息不存在", null, "其他错误", "提交的充值卡信息有误" };
		for (int code = 0; code < reasons.length; code++) {
			// Cleared for each code, so a reason left from the previous code can't be taken for
			// this one's.
			failures.clear();
			boolean goesOn = ReflectionHelpers.callInstanceMethod(TiantianfuNetPayment.class, card, "checkNeedsRequestService",
					ClassParameter.from(int.class, code));
			// For code 2, say, checkNeedsRequestService must return false and the first reported
			// reason must be reasons[2]; for code 0 it must return true with nothing reported.
			assertEquals("code " + code, reasons[code] == null, goesOn);
			assertEquals("code " + code, reasons[code], failures.isEmpty() ? null : failures.get(0));
		}
	}
}
