package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.MIDlet;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Render {
    static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
    static final byte MENU_HC_BACK;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
    static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
    public static String[] mnuHCCustomMenu;
    public static int[] iHCCustomMenuToMenu;
    public static int iHCCustomMenuType;
    public static boolean bHCCustomMenuLSK;
    public static boolean bHCCustomMenuRSK;
    public static int iHCCustomMenuSelectedItem;
    private static String ICO_GREEN_CHECK;
    private static String ICO_YELOW_CHECK;
    private static String ICO_DOWNLOADABLE;
    private static String ENTER;
    static byte[] str_b1Vendor;
    static byte[] str_b3NoUse2;
    static byte[] str_b6NoUse3;
    static byte[] str_b9NoUse4;
    public static final Random rand;
    int level_curr;
    int licence_curr;
    int menu_pos;
    private boolean[] bOpenedCustomLevels;
    private Vector vDownloadedCustomLevels;
    private String strCurrentDownloadedLevelName;
    private String[][] strLevels2DownloadOnServer;
    private boolean bRankUp;
    private Object oDialogWindowData;
    GreatCanvas canv;

    private void performKeyMenuHCCustom(boolean bLSK) {
        // Clearing key_code before any dialog or menu switch stops the same press from being
        // handled again.
        canv.key_code = -1;
        // A left soft key press is acted on only when bHCCustomMenuLSK is set, and a right soft
        // key press only when bHCCustomMenuRSK is set. Otherwise the press is dropped after
        // key_code is cleared.
        if ((!bLSK || bHCCustomMenuLSK) && (bLSK || bHCCustomMenuRSK)) {
            boolean bLSKHandled = false;
            boolean bRSKHandled = false;
            if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
                switch (menu_pos) {
                    case 0:
                    case 1:
                        if (bLSK) {
                            boolean bRegister;
                            if (menu_pos == 1) {
                                bRegister = true;
                            } else {
                                bRegister = false;
                            }
                            enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true,
                                    true);
                            YourCraft yo = null;
                            try {
                                yo = YourCraft.getNew(bRegister);
                                disableDialogWindow();
                            } catch (YourCraft excYC) {
                                boolean recover;
                                // Only error code 3 offers recovery. It appends an extra line
                                // after ENTER and opens dialog type 12 instead of 0.
                                if (excYC.getError() == 3) {
                                    recover = true;
                                } else {
                                    recover = false;
                                }
                                enableDialogWindow(DrawText.textsAll[3][18],
                                        new StringBuilder(String.valueOf(excYC.getMessage()))
                                        .append(recover
                                        ? new StringBuilder(String.valueOf(ENTER)).append(DrawText.textsAll[3][47])
                                        .toString() : "").toString(), MENU_HC_BACK, recover, true, recover ? 12 : 0,
                                        false, true);
                            }
                            if (yo != null) {
                                processYCAction(yo, true);
                            }
                            bLSKHandled = true;
                        }
                        break;
                    case 2:
                        if (bLSK) {
                            recoverPassword();
                            bLSKHandled = true;
                        }
                        break;
                    case 3:
                        if (bLSK) {
                            enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13], MENU_HC_BACK, false,
                                    true, 0, false, true);
                            bLSKHandled = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
                if (bLSK) {
                    switch (menu_pos) {
                        case 0:
                            enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true,
                                    true);
                            Porting.gc();
                            Porting.pause(500L);
                            try {
                                YourCraft yo = YourCraft.getCurrent();
                                // Column order here must match the field indexes used by
                                // parseServerLevelsInfo and the price and id lookups below.
                                String[] strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
                                Porting.gc();
                                disableDialogWindow();
                                // The break leaves the switch only when the server returned rows
                                // and all of them parsed. An empty list or a parse failure falls
                                // through to the message dialog. strLevels2DownloadOnServer is
                                // overwritten even when parsing yields null.
                                if (strServerLevels != null && strServerLevels.length > 0) {
                                    String[][] levels;
                                    String[][] levelsCheck = levels = parseServerLevelsInfo(strServerLevels);
                                    strLevels2DownloadOnServer = levels;
                                    if (levelsCheck != null) {
                                        setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
                                        break;
                                    }
                                }
                                enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_BACK, false, true, 0, false,
                                        true);
                                break;
                            } catch (YourCraft excYC) {
                                enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false,
                                        true, 0, false, true);
                                break;
                            }
                        case 1:
                            if (Porting.strSMSAddMoneyParams != null) {
                                String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]",
                                        Porting.strSMSAddMoneyParams[3]);
                                try {
                                    toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1],
                                            new StringBuilder(String.valueOf(Porting.strSMSAddMoneyParams[2]))
                                            .append(YourCraft.getCurrent().getAddCreditsSMSPostfix()).toString(), 3);
                                } catch (YourCraft craft) {}
                            }
                            break;
                        case 2:
                            // In local account mode the profile entry does nothing.
                            if (!YourCraft.bLocalAccountMode) {
                                enableDialogWindow(null, DrawText.textsAll[3][9], MENU_HC_BACK, false, true, 1, true,
                                        true);
                                Porting.gc();
                                if (Porting.platformRequest(YourCraft.getCurrent().getProfileURL())) {
                                    canv.stop(null);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    setMenu(MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
                }
                // Both keys count as handled here, so the generic fallback below never runs for
                // this menu. RSK opens MENU_HC_CUSTOM_MENU_CUSTOM_NEW instead of going back.
                bRSKHandled = true;
                bLSKHandled = bRSKHandled;
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
                if (bLSK) {
                    level_curr = -1;
                    if (mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
                        int i_opened = -1;
                        // The menu lists only opened levels, so this maps the visible position to
                        // an index in bOpenedCustomLevels by counting opened entries. For example,
                        // with {true, false, true} and menu_pos 1, i_opened reaches 1 at i = 2, so
                        // level_curr becomes 2. The loop stops once level_curr is set. Without a
                        // match it stays -1 and no menu change follows.
                        for (int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++) {
                            if (bOpenedCustomLevels[i]) {
                                i_opened++;
                            }
                            if (i_opened == menu_pos) {
                                level_curr = i;
                            }
                        }
                    } else {
                        strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos],
                                ICO_DOWNLOADABLE, "");
                        // Downloaded levels are addressed as server id plus 6, the same slot
                        // storeMap receives in downloadLevel. Server id 3 becomes level 9.
                        level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;
                    }
                    if (level_curr > -1) {
                        setMenu(10, true);
                    }
                    bLSKHandled = true;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
                if (bLSK) {
                    oDialogWindowData = mnuHCCustomMenu[menu_pos];
                    enableDialogWindow(null, DrawText.textsAll[1][48], MENU_HC_BACK, true, true, 6, false, true);
                    bLSKHandled = true;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
                if (bLSK) {
                    // Items marked ICO_GREEN_CHECK only show a message. ICO_YELOW_CHECK items are
                    // downloaded without a balance check. All other items go through the price
                    // confirmation.
                    if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
                        enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19], MENU_HC_BACK, false,
                                true, 0, false, true);
                    } else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) {
                        try {
                            downloadLevel(menu_pos);
                        } catch (Exception e) {}
                    } else {
                        try {
                            int balance = YourCraft.getCurrent().getBalance(false);
                            int price = 0;
                            try {
                                // An unparseable price counts as 0 for the balance comparison.
                                price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
                            } catch (Exception e) {}
                            if (balance >= price) {
                                String text = Porting.stringReplace(DrawText.textsAll[3][22], "[S]",
                                        strLevels2DownloadOnServer[2][menu_pos]);
                                text = Porting.stringReplace(text, "[B]", new StringBuilder().append(balance).toString());
                                // The confirmation dialog, type 4, reads the menu index from
                                // oDialogWindowData. The delete dialog, type 6, instead receives
                                // the item text.
                                oDialogWindowData = new Integer(menu_pos);
                                enableDialogWindow(DrawText.textsAll[0][13], text, MENU_HC_BACK, true, true, 4, false,
                                        true);
                            } else {
                                String text = new StringBuilder(String.valueOf(DrawText.textsAll[3][26])).append("&")
                                        .toString();
                                String text1 = new StringBuilder(String.valueOf(text)).append(DrawText.textsAll[3][31])
                                        .append(": ").append(price).append("&").toString();
                                String text2 = new StringBuilder(String.valueOf(text1)).append(DrawText.textsAll[3][30])
                                        .append(": ").append(balance).append("&").toString();
                                if (Porting.strSMSAddMoneyParams != null) {
                                    text2 = new StringBuilder(String.valueOf(text2)).append("&")
                                            .append(Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]",
                                            Porting.strSMSAddMoneyParams[3])).toString();
                                    toSMSDialog(text2, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2],
                                            3);
                                } else {
                                    enableDialogWindow(DrawText.textsAll[0][13], text2, MENU_HC_BACK, false, true, 0,
                                            false, true);
                                }
                            }
                        } catch (YourCraft excYC) {
                            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true,
                                    0, false, true);
                        }
                    }
                    bLSKHandled = true;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL && bLSK) {
                if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
                    enableDialogWindow(DrawText.textsAll[3][20], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0,
                            false, true);
                } else {
                    // level_curr holds the menu position for the unlock SMS dialog, type 1. If no
                    // unlock SMS parameters exist, only level_curr changes.
                    level_curr = menu_pos;
                    if (Porting.strSMSUnlockLevelParams != null) {
                        String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]",
                                Porting.strSMSUnlockLevelParams[3]);
                        toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
                    }
                }
                bLSKHandled = true;
            }
            // An unhandled LSK follows iHCCustomMenuToMenu when that entry is not negative, and
            // records the chosen item. An unhandled RSK returns to MENU_HC_BACK.
            if (bLSK && !bLSKHandled && iHCCustomMenuToMenu != null && iHCCustomMenuToMenu[menu_pos] > -1) {
                iHCCustomMenuSelectedItem = menu_pos;
                setMenu(iHCCustomMenuToMenu[menu_pos], true);
            } else if (!bLSK && !bRSKHandled) {
                setMenu(MENU_HC_BACK, false);
            }
            canv.key_code = -1;
        }
    }

    private String[][] parseServerLevelsInfo(String[] levelsInfo) {
        // Array.newInstance with {4, size} builds a String[4][size] table, indexed as
        // [field][level]. Fields follow the requested column order: 0 id, 1 name, 2 price, 3
        // is_purchased.
        int[] sizes = new int[2];
        sizes[0] = 4;
        int size = levelsInfo.length;
        sizes[1] = size;
        String[][] ret_val = (String[][]) Array.newInstance(String.class, sizes);
        int i = 0;
        while (i < size) {
            // A row with fewer than four tab-separated fields makes the whole result null, not
            // just that row. An empty input array yields a 4 x 0 table.
            try {
                String[] fields = Porting.splitValue(levelsInfo[i], '\t');
                ret_val[0][i] = fields[0];
                ret_val[1][i] = fields[1];
                ret_val[2][i] = fields[2];
                ret_val[3][i] = fields[3];
                i++;
                continue;
            } catch (Exception e) {
                ret_val = null;
            }
            break;
        }
        return ret_val;
    }

    private boolean isLevelDownloaded(String id) {
        if (id != null) {
            int size = vDownloadedCustomLevels.size();
            for (int i = 0; i < size; i++) {
                // Each element is a String[] of {id, name}.
                if (id.equals(((String[]) vDownloadedCustomLevels.elementAt(i))[0])) {
                    return true;
                }
            }
        }
        return false;
    }

    private void downloadLevel(int level_index) {
        int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500L);
        try {
            YourCraft yo = YourCraft.getCurrent();
            byte[] byteLevelData = yo.downloadContent(level_id);
            Porting.gc();
            disableDialogWindow();
            // Marks the level as purchased once the download call returns, before the data is
            // checked or stored. An empty response also keeps this mark.
            strLevels2DownloadOnServer[3][level_index] = "1";
            if (byteLevelData != null && byteLevelData.length > 0) {
                // Stores the map under level_id + 6, the offset that the play menu adds back when
                // it looks up a downloaded level by name.
                String strStoreError = storeMap(byteLevelData, level_id + 6);
                if (strStoreError == null) {
                    vDownloadedCustomLevels.addElement(new String[]{strLevels2DownloadOnServer[0][level_index],
                            strLevels2DownloadOnServer[1][level_index]});
                    // The first successful download raises licence_curr to at least 1 and flags a
                    // rank up. saveSettings persists the change.
                    if (licence_curr < 1) {
                        licence_curr = 1;
                        bRankUp = true;
                    }
                    saveSettings();
                    enableDialogWindow(null, DrawText.textsAll[1][46], MENU_HC_BACK, false, true, 0, false, true);
                } else {
                    enableDialogWindow(DrawText.textsAll[3][18], strStoreError, MENU_HC_BACK, false, true, 0, false,
                            true);
                }
            }
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
        }
    }

    /**
     * Returns the id of the first entry whose name matches, or -1 if none does. A non-numeric
     * stored id throws NumberFormatException.
     */
    private int getDownloadedLevelID(String name) {
        int size = vDownloadedCustomLevels.size();
        int parseInt;
        for (int i = 0; i < size; i++) {
            String[] level = (String[]) vDownloadedCustomLevels.elementAt(i);
            if (name.equals(level[1])) {
                parseInt = Integer.parseInt(level[0]);
                return parseInt;
            }
        }
        parseInt = -1;
        return parseInt;
    }

    static int getRandomDelay() {
        // The remainder lies in -98110..98110, so abs gives 0..98110 and the result lies in
        // 199876..297986. It is always positive.
        return Math.abs(rand.nextInt() % 98111) + 199876;
    }

    static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
        int iRet = getRandomDelay();
        String strPropertyValue = null;
        try {
            String strVendorKey = new String(str_b1Vendor);
            String strVendor = midlet.getAppProperty(strVendorKey);
            strPropertyValue = (String) Porting.strman_items.get(propertyName);
            // The expected vendor value is decoded from the named string item with xorParam.
            String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));
            // On a mismatch, a hash entry is written only when the second property equals the
            // expected value, and it holds the negated delay.
            if (!strVendor.equals(strVendorEtalon)) {
                String temp = new String(str_b3NoUse2);
                if (midlet.getAppProperty(temp).equals(strVendorEtalon)) {
                    hash.put(strVendorKey, "" + -iRet);
                }
            } else {
                hash.put(strVendorKey, "" + iRet);
                String temp = new String(str_b6NoUse3);
                if (midlet.getAppProperty(temp).equals("1.1")) {
                    hash.put(strVendorKey, "1.1");
                } else {
                    hash.put(strVendorKey, "1.0");
                }
                String temp1 = new String(str_b9NoUse4);
                if (midlet.getAppProperty(temp1).equals("1.0")) {
                    hash.put(strVendorKey, "1.0");
                } else {
                    hash.put(strVendorKey, "2.0");
                }
            }
        } catch (Exception e) {
            // The delay is negated and recorded only if the failure happened before the property
            // value was read. Later failures return the positive delay with no entry added.
            if (strPropertyValue == null) {
                iRet = -iRet;
                hash.put(new String(str_b1Vendor), "" + iRet);
            }
        }
        return iRet;
    }
}
