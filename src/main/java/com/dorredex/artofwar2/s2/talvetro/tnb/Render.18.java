package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.MIDlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Render {

	final static byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER = 1;
	final static byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL = 2;
	final static byte MENU_HC_BACK = 5;
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY = 6;
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE = 7;
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW = 8;
	final static byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL = 9;
	final static byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT = 12;

	public static String[] mnuHCCustomMenu = null;
	public static int[] iHCCustomMenuToMenu = null;
	public static int iHCCustomMenuType = -1;
	public static boolean bHCCustomMenuLSK = false;
	public static boolean bHCCustomMenuRSK = false;
	public static int iHCCustomMenuSelectedItem = -1;

	private static String ICO_GREEN_CHECK = "(HC_ico_g_c)";
	private static String ICO_YELOW_CHECK = "(HC_ico_y_c)";
	private static String ICO_DOWNLOADABLE = "(HC_ico_dnld)";
	private static String ENTER = "&";

	static byte[] str_b1Vendor = new byte[] { 0x22, 0x2a, 0x36, 0x2b, 0x54, 0x37, 0x34, 0x3a, 0x24, 0x22, 0x2A, 0x26, 0x67,
			0x58, 0x35, 0x74, 0x35, 0x38, 0x79, 0x7c, 0x75, 0x38, 0x4c, 0x37, 0x65, 0x63, 0x34, 0x4F, 0x4c, 0x46, 0x4D };
	static byte[] str_b3NoUse2 = new byte[] { 0x3D, 0x51, 0x45, 0x5A, 0x56, 0x5A, 0x5C, 0x59, 0x28, 0x3D, 0x55, 0x5B, 0x45, 0x5F,
			0x5B };
	static byte[] str_b6NoUse3 = new byte[] { 0x5e, 0x5b, 0x5a, 0x4a, 0x61, 0x67, 0x71, 0x53, 0x5e, 0x6a, 0x5f };
	static byte[] str_b9NoUse4 = new byte[] { 0x5d, 0x5c, 0x5b, 0x41, 0x66, 0x66, 0x72, 0x51, 0x5d, 0x63, 0x5a };

	public static final Random rand = new Random();

	int level_curr;
	int licence_curr;

	private boolean[] bOpenedCustomLevels = null;

	int menu_pos;

	private Vector vDownloadedCustomLevels = null;

	private String strCurrentDownloadedLevelName = null;

	private String[][] strLevels2DownloadOnServer = null;
	private boolean bRankUp = false;

	private Object oDialogWindowData = null;

	GreatCanvas canv;
	int temp;

	private void performKeyMenuHCCustom(boolean bLSK) {
		canv.key_code = -1;
		// LSK acts only while bHCCustomMenuLSK is set, and RSK only while bHCCustomMenuRSK is set;
		// any other key press is ignored.
		if ((!bLSK || bHCCustomMenuLSK) && (bLSK || bHCCustomMenuRSK)) {
			boolean bLSKHandled = false;
			boolean bRSKHandled = false;
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
				switch (menu_pos) {
					case 0 : // login
					case 1 : // register
						if (bLSK) {
							boolean bRegister = (menu_pos == 1);
							enableDialogWindow(null, DrawText.textsAll[1][44],
									MENU_HC_BACK, false, false, 1, true, true);
							YourCraft yo = null;
							try {
								yo = YourCraft.getNew(bRegister);
								disableDialogWindow();
							} catch (YourCraft excYC) {
								// Error code 3 adds the recovery hint and opens dialog type 12
								// instead of 0.
								boolean recover = (excYC.getError() == 3); // offer password recovery
								enableDialogWindow(DrawText.textsAll[3][18],
										excYC.getMessage() + (recover ? ENTER + DrawText.textsAll[3][47] : ""),
										MENU_HC_BACK, recover, true, (recover ? 12 : 0), false, true);
							}
							if (yo != null) {
								processYCAction(yo, true);
							}
							bLSKHandled = true;
						}
						break;
					case 2 : // forgot password
						if (bLSK) {
							recoverPassword();
							bLSKHandled = true;
						}
						break;
					case 3 :
						if (bLSK) {
							enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13],
									MENU_HC_BACK, false, true, 0, false, true);
							bLSKHandled = true;
						}
						break;
				}
			} else // 'Your craft' menu
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
				if (bLSK) {
					switch (menu_pos) {
						case 0 : // 'Download levels'
							enableDialogWindow(null, DrawText.textsAll[1][44],
									MENU_HC_BACK, false, false, 1, true, true);
							Porting.gc();
							Porting.pause(500);
							String[] strServerLevels = null;
							YourCraft yo = null;
							try {
								yo = YourCraft.getCurrent();
								strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
								Porting.gc();
								disableDialogWindow();
								if (strServerLevels != null && strServerLevels.length > 0) {
									strLevels2DownloadOnServer = parseServerLevelsInfo(strServerLevels);
									if (strLevels2DownloadOnServer != null) {
										setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
										// Leaves the switch, so the "no levels" dialog below is
										// shown only when the list is empty or could not be
										// parsed.
										break;
									}
								}
								enableDialogWindow(null, DrawText.textsAll[1][40],
										MENU_HC_BACK, false, true, 0, false, true);
							} catch (YourCraft excYC) {
								enableDialogWindow(DrawText.textsAll[3][18],
										excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
							}
							break;
						case 1 : // 'Add money'
							if (Porting.strSMSAddMoneyParams != null) {
								String strTMP = Porting.stringReplace(DrawText.textsAll[3][34],
										"[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
								try {
									toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2]
											+ YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
								} catch (YourCraft excYC) {
								}
							}
							break;
						case 2 : // 'Manage account'
							if (!YourCraft.bLocalAccountMode) {
								enableDialogWindow(null, DrawText.textsAll[3][9],
										MENU_HC_BACK, false, true, 1, true, true);
								Porting.gc();
								if (Porting.platformRequest(YourCraft.getCurrent().getProfileURL())) {
									canv.stop(null);
								}
							}
							break;
					}
					bLSKHandled = true;
				} else {
					setMenu(MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
					bLSKHandled = true;
				}
				// In this menu RSK always opens the custom-new menu, so it must count as handled
				// or the default back action would run as well.
				bRSKHandled = bLSKHandled;
			} else // Custom menu - open level
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
				if (bLSK) {
					level_curr = -1;
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
						int i_opened = -1;
						// Maps menu_pos to the index of the menu_pos-th opened level: with {true,
						// false, true} and menu_pos 1, the loop stops at i = 2.
						for (int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++) {
							if (bOpenedCustomLevels[i]) {
								i_opened++;
							}
							if (i_opened == menu_pos) {
								level_curr = i;
							}
						}
					} else {
						strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
						// Downloaded levels are stored under server id + 6, the same offset
						// downloadLevel passes to storeMap.
						level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;
					}
					if (level_curr > -1) {
						setMenu(10, true);
					}
					bLSKHandled = true;
				}
			} else // Custom menu - delete level
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
				if (bLSK) {
					oDialogWindowData = mnuHCCustomMenu[menu_pos];
					enableDialogWindow(null, DrawText.textsAll[1][48],
							MENU_HC_BACK, true, true, 6, false, true);
					bLSKHandled = true;
				}
			} else // Download levels from server - select level
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
				if (bLSK) {
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) { // already opened level
						enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19],
								MENU_HC_BACK, false, true, 0, false, true);
					} else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) { // try to re-download level
						try {
							downloadLevel(menu_pos);
						} catch (Exception ex) {
						}
					} else {
						try {
							int balance = YourCraft.getCurrent().getBalance(false);
							int price = 0;
							try {
								// An unparsable price stays 0, so the buy prompt is offered.
								price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
							} catch (Exception ex) {
							}
							if (balance >= price) { // enough credits - buy ask
								String str = Porting.stringReplace(DrawText.textsAll[3][22],
										"[S]", strLevels2DownloadOnServer[2][menu_pos]);
								str = Porting.stringReplace(str, "[B]", "" + balance);
								// Dialog type 4 takes the menu index of the level to buy from
								// oDialogWindowData; at the delete dialog it holds the level name
								// instead.
								oDialogWindowData = new Integer(menu_pos);
								enableDialogWindow(DrawText.textsAll[0][13],
										str, MENU_HC_BACK, true, true, 4, false, true);
							} else { // not enough credits - ask for add money (if available)
								String str = DrawText.textsAll[3][26] + "&"
										+ DrawText.textsAll[3][31] + ": " + price + "&";
								str += DrawText.textsAll[3][30] + ": " + balance + "&";
								if (Porting.strSMSAddMoneyParams != null) {
									str += "&" + Porting.stringReplace(DrawText.textsAll[3][34],
											"[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
									toSMSDialog(str, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2], 3);
								} else {
									enableDialogWindow(DrawText.textsAll[0][13],
											str, MENU_HC_BACK, false, true, 0, false, true);
								}
							}
						} catch (YourCraft excYC) {
							enableDialogWindow(DrawText.textsAll[3][18],
									excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
						}
					}
					bLSKHandled = true;
				}
			} else // SMS click: Unlock level - select level
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
				if (bLSK) {
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) { // already opened level
						enableDialogWindow(DrawText.textsAll[3][20],
								DrawText.textsAll[3][19],
								MENU_HC_BACK, false, true, 0, false, true);
					} else {
						// In this menu level_curr holds the menu index of the level to unlock.
						level_curr = menu_pos;
						if (Porting.strSMSUnlockLevelParams != null) {
							String strTMP = Porting.stringReplace(DrawText.textsAll[3][10],
									"[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
							toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
						}
					}
					bLSKHandled = true;
				}
			}

			// default (and one more) action - menu back or forward (if applicable)
			if (bLSK && !bLSKHandled && iHCCustomMenuToMenu != null && iHCCustomMenuToMenu[menu_pos] > -1) { // Custom menus
				iHCCustomMenuSelectedItem = menu_pos; // remember selected item before go to submenu
				setMenu(iHCCustomMenuToMenu[menu_pos], true);
			} else if (!bLSK && !bRSKHandled) {
				setMenu(MENU_HC_BACK, false);
			}
			canv.key_code = -1;
		}
	}

	private String[][] parseServerLevelsInfo(String[] levelsInfo) {
		// Column-major result: row 0 ids, 1 names, 2 prices, 3 purchase flags, in the order of the
		// fields requested by listContent. One malformed line makes the whole result null.
		String[][] ret_val = new String[4][levelsInfo.length];
		for (int i = 0; i < ret_val[0].length; i++) {
			try {
				String[] fields = Porting.splitValue(levelsInfo[i], '\t');
				ret_val[0][i] = fields[0];
				ret_val[1][i] = fields[1];
				ret_val[2][i] = fields[2];
				ret_val[3][i] = fields[3];
			} catch (Exception ex) {
				ret_val = null;
				break;
			}
		}
		return ret_val;
	}

	/**
	 * Entries are {id, name}; a null id is never found.
	 */
	private boolean isLevelDownloaded(String id) {
		if (id != null) {
			String[] level;
			for (int i = 0, k = vDownloadedCustomLevels.size(); i < k; i++) {
				level = (String[]) vDownloadedCustomLevels.elementAt(i);
				if (id.equals(level[0])) {
					return true;
				}
			}
		}
		return false;
	}

	private void downloadLevel(int level_index) {
		int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
		enableDialogWindow(null, DrawText.textsAll[1][44],
				MENU_HC_BACK, false, false, 1, true, true);
		Porting.pause(500);
		YourCraft yo = null;
		try {
			yo = YourCraft.getCurrent();
			byte[] byteLevelData = yo.downloadContent(level_id);
			Porting.gc();
			disableDialogWindow();
			// The flag is set as soon as the download returns, even when the data is empty or
			// storing fails.
			strLevels2DownloadOnServer[3][level_index] = "1"; // It's downloaded already... Mark this level as downloaded and check map
																// data
			if (byteLevelData != null && byteLevelData.length > 0) {
				String strStoreError = storeMap(byteLevelData, level_id + 6); // 6 == 1st downloadable map ID!!!
				if (strStoreError == null) { // Successfuly downloaded
					vDownloadedCustomLevels.addElement(new String[] { // level id and name
					strLevels2DownloadOnServer[0][level_index], strLevels2DownloadOnServer[1][level_index] });
					// The first stored download raises licence_curr to at least 1 and flags a
					// rank-up; saveSettings then persists the extended list.
					if (licence_curr < 1) {
						licence_curr = 1;
						bRankUp = true;
					}
					saveSettings();
					enableDialogWindow(null, DrawText.textsAll[1][46],
							MENU_HC_BACK, false, true, 0, false, true);
				} else {
					enableDialogWindow(DrawText.textsAll[3][18],
							strStoreError, MENU_HC_BACK, false, true, 0, false, true);

				}

			}
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18],
					excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
		}
	}

	/**
	 * Returns the id of the first entry whose name matches, or -1 when none does.
	 */
	private int getDownloadedLevelID(String name) {
		int ret_val = -1;
		String[] level;
		for (int i = 0, k = vDownloadedCustomLevels.size(); i < k; i++) {
			level = (String[]) vDownloadedCustomLevels.elementAt(i);
			if (name.equals(level[1])) {
				ret_val = Integer.parseInt(level[0]);
				break;
			}
		}
		return ret_val;
	}

	static int getRandomDelay() {
		// The remainder lies in (-98111, 98111), so abs gives 0..98110 and the result is always
		// 199876..297986. The sign of this value is what marks pass or fail.
		return (Math.abs(rand.nextInt() % 98111) + 199876);
	}

	static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
		int iRet = getRandomDelay();
		String strPropertyValue = null;
		try {
			String strVendorKey = new String(str_b1Vendor);
			String strVendor = midlet.getAppProperty(strVendorKey);
			strPropertyValue = (String) Porting.strman_items.get(propertyName);
			// The expected value comes from Porting.strman_items under propertyName, decoded with
			// xorParam.
			String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));
			if (!strVendor.equals(strVendorEtalon)) {
				// vendor mismatch: compare against another application property
				String temp = new String(str_b3NoUse2);
				String strMIDletVersion = midlet.getAppProperty(temp);
				if (strMIDletVersion.equals(strVendorEtalon)) {
					// Only the hash entry becomes negative here; the returned iRet stays positive.
					hash.put(strVendorKey, "" + -iRet);
				}
			} else { // vendor matches
				// Each later put under the same key replaces this one, so the entry ends as "1.0"
				// or "2.0".
				hash.put(strVendorKey, "" + iRet);
				String temp = new String(str_b6NoUse3);
				String temp1 = midlet.getAppProperty(temp);
				if (temp1.equals("1.1")) {
					hash.put(strVendorKey, "1.1");
				} else {
					hash.put(strVendorKey, "1.0");
				}
				String temp2 = new String(str_b9NoUse4);
				String temp3 = midlet.getAppProperty(temp2);
				if (temp3.equals("1.0")) {
					hash.put(strVendorKey, "1.0");
				} else {
					hash.put(strVendorKey, "2.0");
				}
			}
		} catch (Exception ex) {
			// property value missing: mark the check as failed
			if (strPropertyValue == null) {
				// Only a missing property value makes the return value negative; an exception
				// after it was found returns a positive iRet and may leave the hash unchanged.
				iRet = -iRet;
				hash.put(new String(str_b1Vendor), "" + iRet);
			}
		}
		return iRet;
	}

}
