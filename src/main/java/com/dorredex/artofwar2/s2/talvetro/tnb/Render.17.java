package com.dorredex.artofwar2.s2.talvetro.tnb;

import java.util.Vector;

public class Render
{
  static final byte MENU_HC_QUESTION;
  static final byte MENU_HC_CUSTOM_MENU;
  static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
  static final byte MENU_HC_BACK;
  static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
  static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
  public static int iHCCustomMenuType;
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
  byte[] menu_unit_count = new byte[5];
  short panel_curr;
  boolean panel_is_text;
  DrawText text_new_;
  boolean text_to_built;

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

  void movePanelUpDown(int diff)
  {
    if ((this.panel_is_text) || ((ImageFont.defaultFont) && (this.panel_curr == 137))) {
      this.text_new_.rawtext_first_line = this.ai.putInConstraints(this.text_new_.rawtext_first_line + diff, 0, this.text_new_.rawtext_lines_count - this.text_new_.rawtext_lines_on_screen);
    } else if (this.panel_curr == 135) {
      // The unit count is kept between 0 and a per-licence maximum taken from table 130.
      this.menu_unit_count[this.menu_pos] = ((byte)this.ai.putInConstraints(this.menu_unit_count[this.menu_pos] + diff, 0, this.misc_data[(this.misc_data_off[130] + this.licence_curr)]));
    }
  }

  void movePanelLeftRight(int diff)
  {
    if (this.panel_curr == 137) {
      if ((this.un[(6868 - this.cur_dyn)] < 0) && (diff != 0)) {
        for (int i = 0; i < Math.abs(diff); i++) {
          // Moves one step per unit of diff in its sign's direction, and stops moving where
          // keyUpgradeNext returns a negative value.
          if (keyUpgradeNext(this.menu_pos, diff / Math.abs(diff)) >= 0) {
            this.menu_pos = keyUpgradeNext(this.menu_pos, diff / Math.abs(diff));
            this.text_to_built = true;
          }
        }
      }
    } else if ((this.panel_curr != 140) && (this.panel_curr != 139)) {
      this.menu_pos = this.ai.putInConstraints(this.menu_pos + diff, 0, this.menu_count - 1);
    }
  }

  void moveMenuUpDown(int diff) {
    // One bit per menu: byte menu_curr >> 3, bit menu_curr & 7. For example, menu 10 uses byte 1,
    // bit 2. A clear bit scrolls the list, and the cursor follows the first line.
    if ((this.misc_data[(this.misc_data_off[89] + (this.menu_curr >> 3))] & 1 << (this.menu_curr & 0x7)) == 0) {
      this.menu_pos = (this.menu_first_line = this.ai.putInConstraints(this.menu_first_line + diff, 0, this.menu_count - this.menu_on_screen_count));
    } else {
      this.text_new_.rawtext_first_line = this.ai.putInConstraints(this.text_new_.rawtext_first_line + diff, 0, this.text_new_.rawtext_lines_count - this.text_new_.rawtext_lines_on_screen);
    }
  }

  void touchGroup(int x1, int y1, int w, int h, boolean state) {
    // Converts pixels to cells 30 wide and 20 high, offset by the scroll. For example, x1 = 95 and
    // scr_x = 4 give 95 / 30 + 4 = 7.
    this.cur_x = ((byte)((x1 + ((this.ai.scr_x + 8 == this.ai.map_w) ? 0 : 0)) / 30 + this.ai.scr_x));
    // When the view is scrolled to the bottom of the map, the partial row left over from the
    // screen height is added first.
    this.cur_y = ((byte)(((20 - (this.canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 * ((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) ? 1 : 0) + y1 - (this.canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + this.ai.scr_y));
    this.group_x = ((byte)((x1 + w + ((this.ai.scr_x + 8 == this.ai.map_w) ? 0 : 0)) / 30 + this.ai.scr_x));
    this.group_y = ((byte)(((20 - (this.canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 * ((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) ? 1 : 0) + (y1 + h) - (this.canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + this.ai.scr_y));
    if (state) {
      getGroup(this.group_x, this.group_y, this.cur_x, this.cur_y);
      // A group_x of -1 marks that no selection is in progress.
      this.group_x = -1;
      this.canv.click_count = 0;
    }
  }

  void touchText(int diff) {
    // Scrolls one line per call whatever the size of diff, and stops at either end of the text.
    if ((diff < 0) && (!this.text_new_.txt_start)) this.text_new_.rawtext_first_line -= 1;
    if ((diff > 0) && (!this.text_new_.txt_end)) this.text_new_.rawtext_first_line += 1;
  }

  public void enableDialogWindow(String strHeader, String strText, int iPrevMenu, boolean bLSK, boolean bRSK, int iProc, boolean bRedrawNow, boolean bMenuBack) {
    if ((this.canv.game_state == 0) && (this.menu_curr == MENU_HC_QUESTION)) disableDialogWindow();
    this.strDialogWindowText = strText;
    this.strDialogWindowHeader = strHeader;
    this.iDialogWindowPrevMenu = iPrevMenu;
    this.bDialogWindowLSK = bLSK;
    this.bDialogWindowRSK = bRSK;
    this.iDialogWindowProc = (!Ai.bDEFENCE111 ? iProc : 2);
    this.iDialogWindowResult = 0;
    this.bDialogWindowMenuBack = bMenuBack;
    // Must run before game_state is set to 0 below, or the state to return to is lost.
    this.iDialogWindowGameState = this.canv.game_state;
    this.text_to_built = true;
    this.draw_back = 4;
    // Proc 1 is a wait dialog. Sound stopped here is restarted in disableDialogWindow under the
    // same condition.
    if ((this.iDialogWindowProc == 1) && (SoundManager.SoundIsOn)) {
      this.canv.stopSound();
      Thread.yield();
    }
    this.canv.game_state = 0;
    setMenu(MENU_HC_QUESTION, true);
    if (bRedrawNow) {
      renderMenu();
      this.canv.redraw();
    }
  }

  public void disableDialogWindow() {
    if ((this.canv.game_state == 0) && (this.menu_curr == MENU_HC_QUESTION)) {
      if ((this.iDialogWindowProc == 1) && (SoundManager.SoundIsOn)) this.canv.initSound();
      this.strDialogWindowText = null;
      this.strDialogWindowHeader = null;
      this.bDialogWindowLSK = false;
      this.bDialogWindowRSK = false;
      this.iDialogWindowProc = -1;
      this.draw_back = 4;
      this.canv.game_state = this.iDialogWindowGameState;
      // A previous menu of -1 leaves the current menu unchanged. bDWForward applies to one close
      // only.
      if (this.iDialogWindowPrevMenu > -1) setMenu(this.iDialogWindowPrevMenu, bDWForward);
      bDWForward = false;
    }
  }

  private void performKeyMenuDialogWindow(boolean bLSK)
  {
    this.canv.key_code = -1;
    // A left key counts only if bDialogWindowLSK is set, and a right key only if bDialogWindowRSK
    // is set. Any other press is swallowed, because key_code has already been cleared.
    if (((!bLSK) || (this.bDialogWindowLSK)) && ((bLSK) || (this.bDialogWindowRSK))) {
      if (bLSK)
        this.iDialogWindowResult = 1;
      else {
        this.iDialogWindowResult = 2;
      }
      // with the defence flag set, every dialog is handled as the shutdown dialog (2)
      switch (!Ai.bDEFENCE111 ? this.iDialogWindowProc : 2) {
      case 0:
      case 1:
        disableDialogWindow();
        return;
      case 3:
        if (Porting.bSmsJava) if (bLSK) {
            String smsFail;
            // Type 2 asks for the number when none is set. A null entry cancels without sending.
            if ((iSMSType == 2) && ((strSMSNumber == null) || (strSMSNumber.length() < 1))) {
              strSMSNumber = this.canv.getEnteredSMSNumber();
              if (strSMSNumber == null) {
                disableDialogWindow();
                return;
              }
            }
            // This dialog must be closed before sending, because sendSMSMessage opens and closes
            // its own progress dialog.
            disableDialogWindow();
            if (sendSMSMessage(strSMSNumber, strSMSText)) {
              bSMSStatus = 1;
              int mnuBack;
              if (iSMSType == 1) {
                mnuBack = MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
              }
              else mnuBack = MENU_HC_BACK;
              // Type 1 returns to level selection. Type 3 uses proc 8, so confirming refreshes the
              // balance.
              enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType == 3 ? 8 : 0, false, true);
              processSMS_OK();
              // Cleared so that the next type 2 request prompts for a number again.
              strSMSNumber = null;
            } else {
              bSMSStatus = 2;
              smsFail = DrawText.textsAll[3][7] + "&" + DrawText.textsAll[3][8];
              // On failure the dialog reopens as proc 3 with both keys, so the left key resends
              // the same number and text.
              enableDialogWindow(null, smsFail, MENU_HC_BACK, true, true, 3, false, true);
            }
          } else {
            strSMSNumber = null;
            disableDialogWindow();
            return;
          }
        return;
      case 7:
        if (Porting.bWapJava)
          if ((bLSK) && (Porting.strSupportURL != null) && (Porting.strDefenceWapUrl == null)) {
            this.canv.nullSound();
            this.canv.game_state = -2;
            this.canv.stop(Porting.strSupportURL);
          } else {
            disableDialogWindow();
          }
        return;
      case 2:
        if (bLSK) {
          try {
            // The message is the prefix, then "a", then one digit per defence parameter: 1 if the
            // property is above zero, else 0. For example, three parameters with values 5, 0 and 2
            // append "101".
            String mess = Porting.defenceSMSParams[3] + "a";
            for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
              mess = mess + (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0 ? 1 : 0);
            }
            if (sendSMSMessage(Porting.defenceSMSParams[2], mess))
              enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0, true, true);
            else
              enableDialogWindow(null, DrawText.textsAll[3][7], -1, false, false, 0, true, true);
          }
          catch (Exception e) {
          }
          // Holds the result dialog on screen for about 3 s. The application then stops whichever
          // key was pressed, and even if sending threw.
          Porting.pause(2999L);
        }
        Porting.gc();
        this.canv.stop(null);
        return;
      case 8:
        if ((YourCraft.enabled()) && (!YourCraft.bLocalAccountMode)) {
          disableDialogWindow();
          enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
          Porting.pause(3000L);
          try {
            YourCraft.getCurrent().getBalance(true);
          } catch (YourCraft e) {
          }
        }
        disableDialogWindow();
        return;
      case 6:
        boolean bMapDeleted = false;
        if (bLSK) {
          String level_name = (String)this.oDialogWindowData;
          int level_id = getDownloadedLevelID(level_name);
          if (level_id > -1) {
            int size = this.vDownloadedCustomLevels.size();
            for (int i = 0; i < size; i++) {
              // Entries are matched by the name held at index 1. The settings are saved before the
              // map in slot 6 + id is deleted.
              if (level_name.equals(((String[])this.vDownloadedCustomLevels.elementAt(i))[1])) {
                this.vDownloadedCustomLevels.removeElementAt(i);
                break;
              }
            }
            saveSettings();
            bMapDeleted = true;
            deleteMap(6 + level_id);
          }
        }
        disableDialogWindow();
        if (bMapDeleted) {
          // Moves the cursor up one place, not below 0, because the list just lost an entry.
          this.menu_pos -= 1; if (this.menu_pos < 0) this.menu_pos = 0;
        }
        this.oDialogWindowData = null;
        return;
      case 11:
        if (bLSK) {
          disableDialogWindow();
          // Retries whatever action iYCLoginAct still holds.
          processYCAction(YourCraft.getCurrent(), false);
        }
        break;
      case 10:
        break;
      case 9:
        disableDialogWindow();
        if ((bLSK) && (YourCraft.enabled())) YCAction(1);
        return;
      case 12:
        disableDialogWindow();
        if (bLSK) recoverPassword();
        return;
      case 13:
        disableDialogWindow();
        if (YourCraft.enabled()) showAchievements(YourCraft.getCurrent(), bLSK);
        return;
      case 4:
        int iDialogWindowProc = this.iDialogWindowProc;
        disableDialogWindow();
        if (bLSK) try {
            // oDialogWindowData must hold an Integer. Any failure is ignored, and the data is
            // cleared either way.
            int lev = ((Integer)this.oDialogWindowData).intValue();
            downloadLevel(lev);
          } catch (Exception e) {
          }
        this.oDialogWindowData = null;
        return;
      default:
        return;
      }
      if (!bLSK) {
        disableDialogWindow();
        if ((this.menu_curr == MENU_HC_CUSTOM_MENU) && (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER))
          setMenu(MENU_HC_BACK, false);
      }
    }
  }

  public void toSMSDialog(String question, String num, String text, int type)
  {
    if ((Porting.bSmsJava) && (question != null) && (num != null) && (text != null)) {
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
    if (SoundManager.SoundIsOn) this.canv.stopSound();
    // Both keys are disabled and the dialog is drawn at once. The pauses keep it visible around
    // the send.
    enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1, true, true);
    Porting.pause(500L);
    boolean bSMSOK = SMSHandler.sendMessage(num, text);
    this.canv.redraw();
    Porting.pause(500L);
    disableDialogWindow();
    if (SoundManager.SoundIsOn) this.canv.initSound();
    return bSMSOK;
  }

  private void processSMS_OK() {
    if (Porting.bSmsJava)
      switch (iSMSType) {
      case 1:
        this.bOpenedCustomLevels[this.level_curr] = true;
        // Raises the licence while its threshold is below the opened level, to at most 2, and
        // marks a rank-up.
        while ((this.misc_data[(this.misc_data_off[132] + this.licence_curr)] < this.level_curr) && (this.licence_curr < 2)) {
          this.licence_curr += 1;
          this.bRankUp = true;
        }
        saveSettings();
        break;
      case 3:
        if (YourCraft.bLocalAccountMode)
          YourCraft.getCurrent().addLocalCredits(Porting.iAddCrd);
        break;
      default:
        break;
      }
  }

  private void processAchievements(YourCraft yo)
    throws YourCraft
  {
    enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
    Porting.pause(500L);
    String strCongratulations = "";
    for (int i = 0; i < tmpAchievements.length; i++) {
      // Each pending flag is sent once, then cleared and saved right away. If unlockAchievement
      // throws, the flags not yet handled stay pending.
      if (tmpAchievements[i] == 0) continue;
      if (yo.unlockAchievement(i)) strCongratulations += ENTER + "\"" + DrawText.textsAll[3][(i == 0 ? 37 : 38)] + "\"";
      tmpAchievements[i] = 0;
      saveSettings();
    }
    String strMessage;
    // If nothing was newly unlocked, text 43 is shown instead of the congratulation list.
    if (strCongratulations.length() < 1) {
      strMessage = DrawText.textsAll[3][43];
    } else {
      strMessage = DrawText.textsAll[3][36] + strCongratulations;
    }
    enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10, false, true);
  }

  private void showAchievements(YourCraft yo, boolean bSynch) {
    try {
      if (bSynch) {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500L);
        yo.syncAchievements(tmpAchievements);
        // Both pending flags are cleared only after the sync returns without an exception.
        tmpAchievements[0] = tmpAchievements[1] = 0;
        saveSettings();
        disableDialogWindow();
      }
      byte[] ach = yo.getAchievements(false);
      int cnt = 0;
      for (int i = 0; i < ach.length; i++) {
        if (ach[i] == 1) cnt++;
      }
      String ach1 = "\"" + DrawText.textsAll[3][37] + "\"" + (ach[0] == 1 ? ICO_GREEN_CHECK : "");
      String ach2 = "\"" + DrawText.textsAll[3][38] + "\"" + (ach[1] == 1 ? ICO_GREEN_CHECK : "");
      // The header reads as name, then unlocked count / total, for example ": 1/2".
      enableDialogWindow(DrawText.textsAll[3][35] + ": " + cnt + "/" + YourCraft.iAchievementsCnt, ach1 + ENTER + ENTER + ach2, MENU_HC_BACK, false, true, 10, false, true);
    }
    catch (YourCraft excYC) {
      enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 10, false, true);
    }
  }

  private void YCAction(int act)
  {
    // Stored so the action can run after a login completes.
    this.iYCLoginAct = act;
    if (YourCraft.loggedInSession())
      processYCAction(YourCraft.getCurrent(), false);
    else
      setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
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
        if (bJustLoggedIn)
          showAchievements(yo, false);
        else {
          enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 13, true, true);
        }
        break;
      }
    }
    catch (YourCraft excYC)
    {
      err = excYC.getMessage();
    }
    catch (Exception e) {
      // Exceptions other than YourCraft are reported as code "1012".
      err = "1012";
    }
    // Errors open proc 11, whose left key retries the same action.
    if (err != null) enableDialogWindow(DrawText.textsAll[3][18], err + ENTER + DrawText.textsAll[3][8], MENU_HC_BACK, true, true, 11, false, true);
  }

  private void recoverPassword() {
    enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
    try {
      if (YourCraft.passwordRecovery())
        enableDialogWindow(null, DrawText.textsAll[3][50], MENU_HC_BACK, false, true, 0, false, true);
      else
        disableDialogWindow();
    }
    catch (YourCraft excYC) {
      enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
    }
  }
}
