package com.dorredex.artofwar2.s0.talvetro.tnb;

import java.util.Vector;

public class Render {

    /**
     * Custom sub-menu ids run from 101 to 110, above every ordinary menu id, and must stay under
     * 128 to fit a byte.
     */
    static final byte MENU_HC = 100;
    /**
     * sub menus
     */
    static final byte MENU_HC_CUSTOM_MENU = MENU_HC + 1; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER = MENU_HC + 2; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT = MENU_HC + 3; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY = MENU_HC + 4; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE = MENU_HC + 5; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW = MENU_HC + 6; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL = MENU_HC + 7; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL = MENU_HC + 8; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_ABOUT_DEFENCE = MENU_HC + 9; //correct ID - to not conflict with real menu ID
    static final byte MENU_HC_BACK = MENU_HC + 10; //correct ID - to not conflict with real menu ID
    /**
     * Array of menu items for MENU_HC_CUSTOM_MENU
     */
    public static String[] mnuHCCustomMenu;
    public static Object oHCCustomMenuData;
    public static int[] iHCCustomMenuToMenu;
    public static String strHCCustomMenuHeader;
    public static int iHCCustomMenuType;
    public static boolean bHCCustomMenuLSK, bHCCustomMenuRSK;
    public static int iHCCustomMenuSelectedItem;
    private static String ICO_GREEN_CHECK;
    private static String ICO_YELOW_CHECK;
    private static String ICO_DOWNLOADABLE;
    public static boolean bDWForward;

    Ai ai;
    boolean back_is_menu;
    byte dialog_off_;
    byte draw_back;
    int game_type_curr;
    int level_curr;
    int licence_curr;
    int menu_curr;
    int menu_first_line;
    int menu_pos;
    int menu_prev_;
    int menu_prev_first_line;
    int menu_prev_pos_;
    boolean menu_to_built;
    int saved_level_camp;
    int saved_level_cust;
    int started_level_camp;
    boolean text_to_built;
    private Vector vActionsTMP;
    private Vector vItemsTMP;
    /**
     * Custom levels player has opened. Compare with the content of vDownloadedCustomLevels to discover the difference
     * between normal and downloaded ones
     */
    private boolean[] bOpenedCustomLevels;
    private Vector vDownloadedCustomLevels;
    /**
     * Levels available on the server
     *
     * strLevels2DownloadOnServer[0] = LevelID <br> strLevels2DownloadOnServer[1] = name <br>
     * strLevels2DownloadOnServer[3] = Access <br>
     */
    private String[][] strLevels2DownloadOnServer;
    private boolean bRankUp;
    int menu_pos_orig;
    private Vector vMenuStack;
    private int iYCLoginAct;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    int text_curr;

    /**
     * Switches to menu menu_curr_. RGB_forward_ true means going forward and pushing history;
     * false means going back and popping it. Returns false when the menu is not switched (an empty
     * level list, or menu 16 with game type 1), and true otherwise.
     */
    boolean setMenu(int menu_curr_, boolean RGB_forward_) {

        // Ordinary ids 7, 57 and 6 are redirected to custom sub menus, as is 5 when no custom
        // level is saved. An id of MENU_HC_CUSTOM_MENU rebuilds whichever sub menu is active.
        if (menu_curr_ == 7) {
            menu_curr_ = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
        } else if (menu_curr_ == 57) {
            menu_curr_ = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
        } else if (menu_curr_ == 6 || (menu_curr_ == 5 && saved_level_cust < 0)) {
            menu_curr_ = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU) {
            menu_curr_ = iHCCustomMenuType;       // menu corelated with the sub level of MENU_HC_CUSTOM_MENU
        }

        synchronized (vMenuStack) {
            if (RGB_forward_) {
                // The stack stores the sub-menu type, not MENU_HC_CUSTOM_MENU, so a later back
                // step can rebuild that exact sub menu.
                int cur_mnu = this.menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType
                        : this.menu_curr;
                int i = menu_pos_orig != -1 ? menu_pos_orig : menu_pos;
                vMenuStack.addElement(new int[]{cur_mnu, i, menu_first_line});
            } else {
                int size = vMenuStack.size();
                if (size > 0) {
                    int[] mnu;
                    // Pops from the top until the target menu is found. MENU_HC_BACK pops one
                    // entry and goes to it. If the target is never found the whole stack is
                    // emptied and the bottom entry's position is kept.
                    for (int i = size - 1; i >= 0; i--) {
                        mnu = (int[]) vMenuStack.elementAt(i);
                        vMenuStack.removeElementAt(i);
                        int pmnu = (int) mnu[0];
                        menu_prev_pos_ = (int) mnu[1];
                        menu_prev_first_line = (int) mnu[2];
                        if (menu_curr_ == MENU_HC_BACK) {
                            menu_curr_ = (int) mnu[0];
                            break;
                        } else if (pmnu == menu_curr_) {
                            break;
                        }
                    }
                }
            }

            // Menus 0 and 1 reset the history. When the PSNDSTP property is set, sound stops on
            // entering 1 and restarts on entering 0.
            if (menu_curr_ == 0
                    || menu_curr_ == 1) {

                if (menu_curr_ == 1
                        && SoundManager.SoundIsOn
                        && Porting.getProperty("PSNDSTP", false)) {
                    canv.stopSound();
                } else if (menu_curr_ == 0
                        && SoundManager.SoundIsOn
                        && Porting.getProperty("PSNDSTP", false)) {
                    canv.startSound();
                }
                vMenuStack.removeAllElements();
                Porting.gc();
            }
        }
        // Items and actions are parallel lists and must be added in pairs, so item i maps to
        // action iHCCustomMenuToMenu[i].
        if (menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {
            YourCraft.cleanUp();
            Porting.gc();
            vItemsTMP = new Vector();
            vActionsTMP = new Vector();
            vItemsTMP.addElement(DrawText.textsAll[0][14]);
            vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
            if (YourCraft.enabled()) {
                vItemsTMP.addElement(DrawText.textsAll[0][13]);
                iYCLoginAct = 0; //login by default

                vActionsTMP.addElement(new Integer(YourCraft.loggedInSession() ? MENU_HC_CUSTOM_MENU_YOUR_CRAFT
                                : MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER));
            }
            if (Porting.strSMSUnlockLevelParams != null) {
                vItemsTMP.addElement(DrawText.textsAll[3][20]);
                vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
            }
            if (YourCraft.enabled()) {
                vItemsTMP.addElement(DrawText.textsAll[0][40]);
                vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE));
            }

            mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
            iHCCustomMenuToMenu = Porting.vector2iArray(vActionsTMP);
            strHCCustomMenuHeader = DrawText.textsAll[0][1];
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            game_type_curr = 1;
            // From here on the sub-menu id lives only in iHCCustomMenuType; menu_curr_ becomes the
            // shared custom-menu screen.
            menu_curr_ = MENU_HC_CUSTOM_MENU;

            vActionsTMP = null;
            vItemsTMP = null;
            Porting.gc();
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
            mnuHCCustomMenu = new String[]{DrawText.textsAll[3][14], DrawText.textsAll[3][15], DrawText.textsAll[3][46], DrawText.textsAll[0][2]};
            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = DrawText.textsAll[3][21];
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            menu_curr_ = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
            vItemsTMP = new Vector();
            vItemsTMP.addElement(DrawText.textsAll[0][13]);
            vItemsTMP.addElement(DrawText.textsAll[3][32]);
            if (!YourCraft.bLocalAccountMode) {
                vItemsTMP.addElement(DrawText.textsAll[3][33]);
            }
            mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = null;
            // If the balance query throws, the header stays null rather than showing a partial
            // text.
            try {
                strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": "
                        + YourCraft.getCurrent().getBalance(false);
            } catch (YourCraft craft) {
            }
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            vItemsTMP = null;
            menu_curr_ = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY
                || menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
            Vector v = new Vector();
            int i;
            if (menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
                // Level names start at text 87 of group 0, so opened level 2 shows
                // textsAll[0][89]. The delete list shows only downloaded levels.
                for (i = 0; i < bOpenedCustomLevels.length; i++) {
                    if (bOpenedCustomLevels[i]) {
                        v.addElement(DrawText.textsAll[0][i + 87]);
                    }
                }
            }
            //add downloaded levels too
            for (i = 0; i < vDownloadedCustomLevels.size(); i++) {
                v.addElement(((String[]) vDownloadedCustomLevels.elementAt(i))[1]
                        + (menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE
                                : "")); //display tick for downloadables, but not for delete action
            }

            int iVSize = v.size();
            // Nothing to list: drop the entry just pushed, show a dialog that leads back to the
            // custom menu, and leave menu_curr unchanged.
            if (iVSize <= 0) {
                if (vMenuStack.size() > 0 && RGB_forward_) {
                    //remove current menu from stack, since we return back to custom menu
                    vMenuStack.removeElementAt(vMenuStack.size() - 1);
                }
                enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);

                return false;
            } else {
                mnuHCCustomMenu = Porting.vector2strArray(v);
                iHCCustomMenuToMenu = null;
                i = menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40;
                strHCCustomMenuHeader = DrawText.textsAll[0][i];
                iHCCustomMenuType = menu_curr_;
                bHCCustomMenuLSK = true;
                bHCCustomMenuRSK = true;
                iHCCustomMenuSelectedItem = -1;
                menu_curr_ = MENU_HC_CUSTOM_MENU;
                Porting.gc();
            }
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
            // Row 1 holds the names and row 0 the ids, matched by index. A parse failure in row 3
            // only logs the error, and the name stays without a mark.
            mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
            for (int i = 0; i < mnuHCCustomMenu.length; i++) {
                try {
                    mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
                    if (isLevelDownloaded(strLevels2DownloadOnServer[0][i])) {
                        // The downloaded mark takes precedence over the openable mark.
                        mnuHCCustomMenu[i] += ICO_GREEN_CHECK; //level already downloaded
                    } else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0) {
                        mnuHCCustomMenu[i] += ICO_YELOW_CHECK; //level could be opened by user
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = DrawText.textsAll[0][13];
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            menu_curr_ = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
            mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
            for (int i = 0; i < bOpenedCustomLevels.length; i++) {
                mnuHCCustomMenu[i] = DrawText.textsAll[0][i + 87];
                if (bOpenedCustomLevels[i]) {
                    //opened level - mark with green check
                    //, otherwise - only level names should be displayed
                    mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
                }
            }
            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = DrawText.textsAll[3][20];
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            menu_curr_ = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr == MENU_HC_CUSTOM_MENU) {
            /**
             * Leaving the custom menu - free its data
             */
            mnuHCCustomMenu = null;
            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = null;
            oHCCustomMenuData = null;
            Porting.gc();
        }

        // The rank-up dialog is shown first and the switch to 12 is left to the dialog. The
        // pending key is cleared so it cannot act on the dialog.
        if (menu_curr_ == 12 && bRankUp) {
            bRankUp = false;
            bDWForward = true;
            enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
            canv.key_code = -1;
            return true;
        } else if (menu_curr_ != 6 && (menu_curr_ != 5 || saved_level_cust >= 0) && menu_curr_ == 33) {
            return setMenu(0, false);
        } else {
            if (menu_curr_ == 30) {
                if (licence_curr < 2) {
                }
                menu_curr_ = 31;
            }
            // Menu 4 with no saved or started campaign goes to 10. menu_curr is set to 23 before
            // the history step so that 23, not the old menu, decides what is recorded.
            if (menu_curr_ == 4) {
                if (saved_level_camp < 0 && started_level_camp <= 0) {
                    game_type_curr = 0;

                    menu_curr = 23;
                    menu_pos = 0;
                    menu_curr_ = 10;
                }
            } else if (menu_curr_ == 16) {
                if (game_type_curr == 1) {
                    menu_curr = 16;
                    menu_pos = 0;
                    return false;
                }
            } else if (menu_curr_ == 28 && game_type_curr == 1) {
                menu_curr = 28;
                menu_pos = 0;
                menu_curr_ = 9;
            }
            if (menu_curr_ == 0) {
                level_curr = 0;
            }
            // Leaving menu 14 opens text number position + 1, so position 2 gives text 3.
            if (menu_curr == 14) {
                text_curr = menu_pos + 1;
                text_to_built = true;
            }

            /**
             * Menu history (Menu back)
             */
            if (RGB_forward_) {
                // History is kept only when the old menu is below 19 and the new one is outside
                // 25..28, or when the old menu is a custom one.
                if ((menu_curr < 19 && (menu_curr_ < 25 || menu_curr_ >= 29)) || menu_curr >= MENU_HC) {
                    menu_prev_ = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType
                            : menu_curr;
                    menu_prev_pos_ = menu_pos;
                    if (menu_pos_orig != -1) {
                        menu_prev_pos_ = menu_pos_orig;
                    }
                    menu_prev_first_line = menu_first_line;
                } else {
                    menu_prev_ = -1;
                    menu_prev_first_line = 0;
                }
                menu_pos = 0;
                menu_first_line = 0;
            } else {
                // menu_curr is still the old menu here. Without a stored position, the default
                // comes from table 86, indexed by menu.
                if (menu_curr != 28) {
                    menu_pos = menu_prev_pos_ >= 0 ? menu_prev_pos_ : misc_data[misc_data_off[86] + menu_curr];
                    menu_first_line = menu_prev_first_line;
                    //position correction for the optional main menu items
                    if (menu_curr_ == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos > 1) {
                        if (Porting.strWapUrl != null) {
                            menu_pos++;
                        }
                        if (Porting.strTellAFriendSMSText != null) {
                            menu_pos++;
                        }
                        if (YourCraft.enabled()) {
                            menu_pos++;
                        }
                    }
                } else {
                    menu_pos = 0;
                    menu_first_line = 0;
                }
                menu_prev_pos_ = -1;
                menu_prev_ = -1;
                menu_prev_first_line = 0;
            }

            // redraw the background unless the new menu keeps it
            if (menu_curr < 0 || (((misc_data[misc_data_off[88]
                    + (menu_curr_ >> 3)]
                    & (1 << (menu_curr_ & 7))) == 0))) {
                draw_back = 4;
            }

            menu_curr = menu_curr_;
            // About-defence borrows menu 3's table entries for the text lookup and gets its own id
            // back below.
            if (menu_curr_ == MENU_HC_ABOUT_DEFENCE) {
                menu_curr = 3;
            }
            menu_to_built = true;

            if (menu_curr == 4) {
                game_type_curr = 0;
            } else if (menu_curr == 5) {
                game_type_curr = 1;
            }
            if (menu_curr == 9) {
                text_curr = -1;
            }
            // A negative entry means no text. 127 maps to 126, and menus from 19 upward add 12, so
            // entry 5 on menu 20 gives text 17.
            if (misc_data[misc_data_off[84] + menu_curr] >= 0 || menu_curr_ == MENU_HC_ABOUT_DEFENCE) {
                text_curr = (int) misc_data[misc_data_off[84] + menu_curr] == 127 ? 126
                        : (int) misc_data[misc_data_off[84] + menu_curr]
                        + (menu_curr >= 19 ? 12
                        : 0);
                text_to_built = true;
            }
            /**
             * Objectives text
             */
            if (menu_curr == 17) {
                // The objectives text index comes from table 139, offset by dialog_off_ and the
                // current objective.
                text_curr = (int) misc_data[misc_data_off[139] + dialog_off_ + ai.objectives_curr];
                text_to_built = true;
            }
            if (menu_curr_ == MENU_HC_ABOUT_DEFENCE) {
                menu_curr = MENU_HC_ABOUT_DEFENCE;
            }

            // A rank-up still pending on the custom screen is shown here, and the dialog leads
            // back one level.
            if (menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW && bRankUp) {
                bRankUp = false;
                enableDialogWindow(null, DrawText.textsAll[3][12], MENU_HC_BACK, false, true, 0, false, true);
            }

            if (menu_curr == 0 || menu_curr == 9) {
                back_is_menu = true;
            }
            return true;
        }
    }
}
