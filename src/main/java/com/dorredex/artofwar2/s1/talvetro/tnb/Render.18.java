package com.dorredex.artofwar2.s1.talvetro.tnb;
import java.util.Vector;

/**
 * Drives menu and panel cursors and a single modal dialog window. Opening the dialog saves
 * game_state and switches to state 0 with menu MENU_HC_QUESTION. Closing it restores them only
 * while that menu is still the current one.
 */
public class Render {
    static final byte MENU_HC_QUESTION;
    static final byte MENU_HC_CUSTOM_MENU;
    static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
    static final byte MENU_HC_BACK;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
    static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
    public static int iHCCustomMenuType = 0;
    private static String ICO_GREEN_CHECK;
    private static String ENTER;
    public static boolean bDWForward;
    private static final byte[] tmpAchievements;
    public static int bSMSStatus;
    public static String strSMSNumber;
    public static String strSMSText;
    public static String strSMSQuestion;
    public static int iSMSType;
    Ai ai;
    short cur_dyn;
    byte cur_x;
    byte cur_y;
    byte draw_back;
    byte group_x;
    byte group_y;
    int level_curr;
    int licence_curr;
    int menu_count;
    int menu_curr;
    int menu_first_line;
    int menu_on_screen_count;
    int menu_pos;
    short panel_curr;
    boolean panel_is_text;
    DrawText text_new_;
    boolean text_to_built;
    byte[] menu_unit_count = new byte[5];
    private boolean[] bOpenedCustomLevels;
    private Vector vDownloadedCustomLevels;
    private boolean bRankUp;
    private String strDialogWindowText;
    private String strDialogWindowHeader;
    private int iDialogWindowPrevMenu;
    private boolean bDialogWindowLSK;
    private boolean bDialogWindowRSK;
    private int iDialogWindowProc;
    private boolean bDialogWindowMenuBack;
    private byte iDialogWindowGameState;
    private Object oDialogWindowData;
    public int iDialogWindowResult;
    private int iYCLoginAct;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;

    /**
     * Text panels, and panel 137 with the default font, scroll by d lines. The first line is
     * bounded by 0 and lines_count - lines_on_screen, so 20 lines with 8 on screen allow at most
     * 12. Panel 135 instead changes the unit count of the selected slot, bounded by the misc_data
     * table 130 entry for the current licence.
     */
    void movePanelUpDown(int d) {
        if (this.panel_is_text || (ImageFont.defaultFont && this.panel_curr == 137)) {
            this.text_new_.rawtext_first_line = this.ai.putInConstraints(this.text_new_.rawtext_first_line + d, 0, this.text_new_.rawtext_lines_count - this.text_new_.rawtext_lines_on_screen);
        } else if (this.panel_curr == 135) {
            this.menu_unit_count[this.menu_pos] = (byte) this.ai.putInConstraints(this.menu_unit_count[this.menu_pos] + d, 0, this.misc_data[this.misc_data_off[130] + this.licence_curr]);
        }
    }

    /**
     * Panels 139 and 140 ignore horizontal moves. On panel 137, each of the |d| steps moves by the
     * sign of d and is taken only when keyUpgradeNext returns 0 or more. The d != 0 test keeps d /
     * Math.abs(d) from dividing by zero.
     */
    void movePanelLeftRight(int d) {
        int i;
        if (this.panel_curr != 137) {
            if (this.panel_curr != 140 && this.panel_curr != 139) {
                this.menu_pos = this.ai.putInConstraints(this.menu_pos + d, 0, this.menu_count - 1);
            }
        } else if (this.un[-this.cur_dyn + 6868] < (short) 0 && d != 0) {
            for (i = 0; i < Math.abs(d); i++) {
                if (keyUpgradeNext(this.menu_pos, d / Math.abs(d)) >= 0) {
                    this.menu_pos = keyUpgradeNext(this.menu_pos, d / Math.abs(d));
                    this.text_to_built = true;
                }
            }
        }
    }

    void moveMenuUpDown(int d) {
        // Bit menu_curr of the table 89 bitset picks list scrolling (clear) or text scrolling
        // (set). Menu 11 reads byte 1, bit 3.
        if ((this.misc_data[this.misc_data_off[89] + (this.menu_curr >> 3)] & (1 << (this.menu_curr & 7))) == 0) {
            this.menu_first_line = this.ai.putInConstraints(this.menu_first_line + d, 0, this.menu_count - this.menu_on_screen_count);
            // In list mode the selection follows the top visible line.
            this.menu_pos = this.menu_first_line;
            return;
        }
        this.text_new_.rawtext_first_line = this.ai.putInConstraints(this.text_new_.rawtext_first_line + d, 0, this.text_new_.rawtext_lines_count - this.text_new_.rawtext_lines_on_screen);
    }

    void touchGroup(int x, int y, int w, int h, boolean click) {
        int offX = 0;
        if (this.ai.scr_x + 16 == this.ai.map_w) {
            offX = 0;
        }
        // Cells are 30x20 pixels; at the bottom edge of the map the grid is shifted by the leftover screen height
        int offY = 0;
        if (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) {
            // The outer % 20 turns an exact fit into 0 rather than 20. With SSZ_H 245 and no
            // double paint: (245 - 30) % 20 = 15, then 20 - 15 = 5.
            offY = (20 - (this.canv.PORT_DOUBLE_PAINT ? (int) GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 30) % 20) % 20;
        }
        // Without PORT_DOUBLE_PAINT the map rows start 15 pixels down.
        int top = this.canv.PORT_DOUBLE_PAINT ? 0 : 15;
        this.cur_x = (byte) (((x + offX) / 30) + this.ai.scr_x);
        this.cur_y = (byte) (((offY + y - top) / 20) + this.ai.scr_y);
        this.group_x = (byte) (((x + w + offX) / 30) + this.ai.scr_x);
        this.group_y = (byte) (((y + h + offY - top) / 20) + this.ai.scr_y);
        if (click) {
            getGroup(this.group_x, this.group_y, this.cur_x, this.cur_y);
            // group_x is set to -1 once the selection has been handed to getGroup, and the click
            // count restarts.
            this.group_x = (byte) -1;
            this.canv.click_count = 0;
        }
    }

    /**
     * Only the sign of y matters: one line per call, never past txt_start or txt_end.
     */
    void touchText(int y) {
        if (y < 0 && !this.text_new_.txt_start) {
            this.text_new_.rawtext_first_line--;
        }
        if (y > 0 && !this.text_new_.txt_end) {
            this.text_new_.rawtext_first_line++;
        }
    }

    public void enableDialogWindow(String strHeader, String strText, int iPrevMenu, boolean bLSK, boolean bRSK, int iProc, boolean bRedrawNow, boolean bMenuBack) {
        // An open dialog is closed first so its saved game_state and previous menu are restored.
        // Otherwise the new dialog would save state 0 and closing it would never return to the
        // game.
        if (this.canv.game_state == (byte) 0 && this.menu_curr == MENU_HC_QUESTION) {
            disableDialogWindow();
        }
        this.strDialogWindowText = strText;
        this.strDialogWindowHeader = strHeader;
        this.iDialogWindowPrevMenu = iPrevMenu;
        this.bDialogWindowLSK = bLSK;
        this.bDialogWindowRSK = bRSK;
        // When bDEFENCE111 is set, every dialog uses proc 2 whatever the caller passed.
        this.iDialogWindowProc = Ai.bDEFENCE111 ? 2 : iProc;
        this.iDialogWindowResult = 0;
        this.bDialogWindowMenuBack = bMenuBack;
        this.iDialogWindowGameState = this.canv.game_state;
        this.text_to_built = true;
        this.draw_back = (byte) 4;
        // Proc 1 stops sound; disableDialogWindow restarts it for the same proc.
        if (this.iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
            this.canv.stopSound();
            Thread.yield();
        }
        // Must precede setMenu so the check in disableDialogWindow matches this dialog.
        this.canv.game_state = (byte) 0;
        setMenu(MENU_HC_QUESTION, true);
        // Paints immediately, before callers block on pauses or network calls.
        if (bRedrawNow) {
            renderMenu();
            this.canv.redraw();
        }
    }

    /**
     * Does nothing unless the dialog is showing. A previous menu of -1 keeps the current menu.
     * bDWForward applies to one close only.
     */
    public void disableDialogWindow() {
        if (this.canv.game_state == (byte) 0 && this.menu_curr == MENU_HC_QUESTION) {
            if (this.iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
                this.canv.initSound();
            }
            this.strDialogWindowText = null;
            this.strDialogWindowHeader = null;
            this.bDialogWindowLSK = false;
            this.bDialogWindowRSK = false;
            this.iDialogWindowProc = -1;
            this.draw_back = (byte) 4;
            this.canv.game_state = this.iDialogWindowGameState;
            if (this.iDialogWindowPrevMenu > -1) {
                setMenu(this.iDialogWindowPrevMenu, bDWForward);
            }
            bDWForward = false;
        }
    }

    private void performKeyMenuDialogWindow(boolean bLSK) {
        // Clears the key so the same press is not handled again.
        this.canv.key_code = -1;
        // A soft key not enabled for this dialog is ignored. The result is 1 for the left key and
        // 2 for the right.
        if ((bLSK && this.bDialogWindowLSK) || (!bLSK && this.bDialogWindowRSK)) {
            this.iDialogWindowResult = bLSK ? 1 : 2;
            switch (Ai.bDEFENCE111 ? 2 : this.iDialogWindowProc) {
                case 0:
                case 1:
                    disableDialogWindow();
                    return;
                case 2:
                    if (bLSK) {
                        try {
                            // The text is param 3, then "a", then one digit per id: 1 if its
                            // property is above 0, else 0. Two ids with values 5 and 0 give "a10"
                            // after the prefix.
                            String mess = new StringBuilder(String.valueOf(Porting.defenceSMSParams[3])).append("a").toString();
                            for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                                mess = new StringBuilder(String.valueOf(mess)).append(Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0 ? 1 : 0).toString();
                            }
                            if (sendSMSMessage(Porting.defenceSMSParams[2], mess)) {
                                enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0, true, true);
                            } else {
                                enableDialogWindow(null, DrawText.textsAll[3][7], -1, false, false, 0, true, true);
                            }
                        } catch (Exception e) {
                        }
                        // Exceptions are swallowed, so the pause and stop still happen.
                        Porting.pause(2999);
                    }
                    Porting.gc();
                    this.canv.stop(null);
                    return;
                case 3:
                    if (Porting.bSmsJava) {
                        if (bLSK) {
                            // Type 2 with no number asks the user for one; a null entry cancels.
                            if (iSMSType == 2 && (strSMSNumber == null || strSMSNumber.length() < 1)) {
                                strSMSNumber = this.canv.getEnteredSMSNumber();
                                if (strSMSNumber == null) {
                                    disableDialogWindow();
                                    return;
                                }
                            }
                            // Closed before sendSMSMessage opens its own wait dialog.
                            disableDialogWindow();
                            if (sendSMSMessage(strSMSNumber, strSMSText)) {
                                int mnuBack;
                                bSMSStatus = 1;
                                if (iSMSType == 1) {
                                    mnuBack = MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
                                } else {
                                    mnuBack = MENU_HC_BACK;
                                }
                                // Type 3 uses proc 8, so closing this message refreshes the
                                // balance. strSMSNumber is cleared so the next type 2 send prompts
                                // again.
                                enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType == 3 ? 8 : 0, false, true);
                                processSMS_OK();
                                strSMSNumber = null;
                                return;
                            }
                            bSMSStatus = 2;
                            String smsFail = String.valueOf(new StringBuilder(String.valueOf(DrawText.textsAll[3][7])).append("&").toString()) + DrawText.textsAll[3][8];
                            // Proc 3 with both keys enabled: the left key retries with the same
                            // number and text.
                            enableDialogWindow(null, smsFail, MENU_HC_BACK, true, true, 3, false, true);
                            return;
                        }
                        strSMSNumber = null;
                        disableDialogWindow();
                    }
                    return;
                case 4: {
                    int nProc = this.iDialogWindowProc;
                    disableDialogWindow();
                    if (bLSK) {
                        try {
                            // oDialogWindowData must hold an Integer here; failures are ignored.
                            downloadLevel(((Integer) this.oDialogWindowData).intValue());
                        } catch (Exception e2) {
                        }
                    }
                    this.oDialogWindowData = null;
                    return;
                }
                case 6: {
                    boolean bMapDeleted = false;
                    if (bLSK) {
                        // oDialogWindowData holds the level name, which sits at index 1 of each
                        // String[] entry. Only the first match is removed.
                        String level_name = (String) this.oDialogWindowData;
                        int level_id = getDownloadedLevelID(level_name);
                        if (level_id > -1) {
                            int size = this.vDownloadedCustomLevels.size();
                            for (int i = 0; i < size; i++) {
                                if (level_name.equals(((String[]) this.vDownloadedCustomLevels.elementAt(i))[1])) {
                                    this.vDownloadedCustomLevels.removeElementAt(i);
                                    break;
                                }
                            }
                            saveSettings();
                            bMapDeleted = true;
                            // Settings are saved before the map in slot level_id + 6 is deleted.
                            deleteMap(level_id + 6);
                        }
                    }
                    disableDialogWindow();
                    if (bMapDeleted) {
                        // Moves the cursor back one, never below 0, so it stays inside the
                        // shortened list.
                        this.menu_pos--;
                        if (this.menu_pos < 0) {
                            this.menu_pos = 0;
                        }
                    }
                    this.oDialogWindowData = null;
                    return;
                }
                case 7:
                    if (Porting.bWapJava) {
                        // Leaves via the support URL only when no defence WAP URL is set;
                        // otherwise just closes.
                        if (bLSK && Porting.strSupportURL != null && Porting.strDefenceWapUrl == null) {
                            this.canv.nullSound();
                            this.canv.game_state = (byte) -2;
                            this.canv.stop(Porting.strSupportURL);
                            return;
                        }
                        disableDialogWindow();
                    }
                    return;
                case 8:
                    // Shows a wait dialog, pauses 3 s and refreshes the balance. Errors are
                    // ignored, and the final close removes the wait dialog.
                    if (YourCraft.enabled() && !YourCraft.bLocalAccountMode) {
                        disableDialogWindow();
                        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                        Porting.pause(3000);
                        try {
                            YourCraft.getCurrent().getBalance(true);
                        } catch (YourCraft yourCraft) {
                        }
                    }
                    disableDialogWindow();
                    return;
                case 9:
                    disableDialogWindow();
                    if (bLSK && YourCraft.enabled()) {
                        YCAction(1);
                    }
                    return;
                case 10:
                    // Cases 10 and 11 leave the switch and reach the right-key handling below.
                    break;
                case 11:
                    if (bLSK) {
                        disableDialogWindow();
                        processYCAction(YourCraft.getCurrent(), false);
                    }
                    break;
                case 12:
                    disableDialogWindow();
                    if (bLSK) {
                        recoverPassword();
                    }
                    return;
                case 13:
                    disableDialogWindow();
                    if (YourCraft.enabled()) {
                        showAchievements(YourCraft.getCurrent(), bLSK);
                    }
                    return;
                default:
                    return;
            }
            // The right key closes the dialog, and from the login-or-register custom menu it also
            // goes back.
            if (!bLSK) {
                disableDialogWindow();
                if (this.menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
                    setMenu(MENU_HC_BACK, false);
                }
            }
        }
    }

    public void toSMSDialog(String question, String num, String text, int type) {
        // Nothing happens if SMS is unsupported or any argument is null. An empty number is
        // allowed; type 2 then prompts for it.
        if (Porting.bSmsJava && question != null && num != null && text != null) {
            strSMSNumber = num;
            strSMSText = text;
            strSMSQuestion = question;
            iSMSType = type;
            bSMSStatus = 0;
            enableDialogWindow(null, strSMSQuestion, MENU_HC_BACK, true, true, 3, false, true);
            this.canv.key_code = -1;
        }
    }

    public boolean sendSMSMessage(String num, String text) {
        if (SoundManager.SoundIsOn) {
            this.canv.stopSound();
        }
        // The wait dialog has no soft keys and proc -1, so it cannot be dismissed. The caller
        // blocks about 1 s plus the send time.
        enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1, true, true);
        Porting.pause(500);
        boolean bSMSOK = SMSHandler.sendMessage(num, text);
        this.canv.redraw();
        Porting.pause(500);
        disableDialogWindow();
        if (SoundManager.SoundIsOn) {
            this.canv.initSound();
        }
        return bSMSOK;
    }

    private void processSMS_OK() {
        if (Porting.bSmsJava) {
            switch (iSMSType) {
                case 1:
                    // Unlocks the current custom level, then raises licence_curr (at most to 2)
                    // while its table 132 threshold is below level_curr.
                    this.bOpenedCustomLevels[this.level_curr] = true;
                    while (this.misc_data[this.misc_data_off[132] + this.licence_curr] < this.level_curr && this.licence_curr < 2) {
                        this.licence_curr++;
                        this.bRankUp = true;
                    }
                    saveSettings();
                    break;
                case 3:
                    if (YourCraft.bLocalAccountMode) {
                        YourCraft.getCurrent().addLocalCredits(Porting.iAddCrd);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void processAchievements(YourCraft yo) throws YourCraft {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500);
        String strCongratulations = "";
        // Each pending flag is cleared and saved even when the unlock returns false, so it is not
        // retried. A thrown YourCraft stops the loop and leaves later flags pending.
        for (int i = 0; i < tmpAchievements.length; i++) {
            if (tmpAchievements[i] != (byte) 0) {
                if (yo.unlockAchievement(i)) {
                    strCongratulations = new StringBuilder(String.valueOf(strCongratulations)).append(ENTER).append("\"").append(DrawText.textsAll[3][i == 0 ? 37 : 38]).append("\"").toString();
                }
                tmpAchievements[i] = (byte) 0;
                saveSettings();
            }
        }
        String strMessage;
        if (strCongratulations.length() < 1) {
            // Text 43 is shown when nothing new was unlocked.
            strMessage = DrawText.textsAll[3][43];
        } else {
            strMessage = new StringBuilder(String.valueOf(DrawText.textsAll[3][36])).append(strCongratulations).toString();
        }
        enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10, false, true);
    }

    private void showAchievements(YourCraft yo, boolean bSynch) {
        try {
            int i;
            if (bSynch) {
                enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                Porting.pause(500);
                // After syncing, both pending flags are cleared and saved.
                yo.syncAchievements(tmpAchievements);
                tmpAchievements[1] = (byte) 0;
                tmpAchievements[0] = (byte) 0;
                saveSettings();
                disableDialogWindow();
            }
            byte[] ach = yo.getAchievements(false);
            int cnt = 0;
            // Counts entries equal to 1; only the first two get a check mark, so ach needs at
            // least two entries.
            for (i = 0; i < ach.length; i++) {
                if (ach[i] == (byte) 1) {
                    cnt++;
                }
            }
            String ach1 = "\"" + DrawText.textsAll[3][37] + "\"" + (ach[0] == (byte) 1 ? ICO_GREEN_CHECK : "");
            String ach2 = "\"" + DrawText.textsAll[3][38] + "\"" + (ach[1] == (byte) 1 ? ICO_GREEN_CHECK : "");
            enableDialogWindow(new StringBuilder(String.valueOf(DrawText.textsAll[3][35])).append(": ").append(cnt).append("/").append(YourCraft.iAchievementsCnt).toString(), ach1 + ENTER + ENTER + ach2, MENU_HC_BACK, false, true, 10, false, true);
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 10, false, true);
        }
    }

    private void YCAction(int act) {
        // Remembered so the action can run once login finishes.
        this.iYCLoginAct = act;
        if (YourCraft.loggedInSession()) {
            processYCAction(YourCraft.getCurrent(), false);
        } else {
            setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
        }
    }

    private void processYCAction(YourCraft yo, boolean bJustLoggedIn) {
        String err;
        try {
            err = null;
            switch (this.iYCLoginAct) {
                case 0:
                    setMenu(MENU_HC_CUSTOM_MENU_YOUR_CRAFT, true);
                    break;
                case 1:
                    processAchievements(yo);
                    break;
                case 2:
                    if (bJustLoggedIn) {
                        showAchievements(yo, false);
                        break;
                    }
                    // Proc 13: the left key syncs before showing, the right key only shows.
                    enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 13, true, true);
                    break;
                default:
                    break;
            }
        } catch (YourCraft excYC) {
            err = excYC.getMessage();
        } catch (Exception e) {
            // Non-YourCraft failures are reported as code "1012".
            err = "1012";
        }
        if (err != null) {
            // Proc 11: the left key retries the same action.
            enableDialogWindow(DrawText.textsAll[3][18], err + ENTER + DrawText.textsAll[3][8], MENU_HC_BACK, true, true, 11, false, true);
        }
    }

    private void recoverPassword() {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        try {
            if (YourCraft.passwordRecovery()) {
                enableDialogWindow(null, DrawText.textsAll[3][50], MENU_HC_BACK, false, true, 0, false, true);
            } else {
                // A false result closes the wait dialog with no message.
                disableDialogWindow();
            }
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
        }
    }
}
