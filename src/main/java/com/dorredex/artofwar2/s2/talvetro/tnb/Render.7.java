package com.dorredex.artofwar2.s2.talvetro.tnb;
import java.util.Vector;

public class Render {

	static final byte MENU_HC;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
	static final byte MENU_HC_BACK;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
	public static String[] mnuHCCustomMenu;
	public static Object oHCCustomMenuData;
	public static int[] iHCCustomMenuToMenu;
	public static String strHCCustomMenuHeader;
	public static int iHCCustomMenuType;
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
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
    private boolean[] bOpenedCustomLevels;
    private Vector vDownloadedCustomLevels;
    private String strLevels2DownloadOnServer[][];
    private boolean bRankUp;
	int menu_pos_orig;
	private Vector vMenuStack;
	private int iYCLoginAct;
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	int text_curr;

    /**
     * Switches to newMenu and returns true, or returns false if it stays put. With saveOld the
     * current menu is pushed so it can be returned to; without it, the stack is unwound towards
     * newMenu and the saved scroll position is restored.
     */
    boolean setMenu(int newMenu, boolean saveOld) {
    	
    	if (newMenu == 7)
    		newMenu = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
    	else if (newMenu == 57)
    		newMenu = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
    	else if (newMenu == 6 || (newMenu == 5 && saved_level_cust < 0))
    		newMenu = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
    	else if (newMenu == MENU_HC_CUSTOM_MENU)
    		newMenu = iHCCustomMenuType;

    	synchronized (vMenuStack) {
    		if (saveOld) {
    			// A custom menu is saved as its subtype, so popping it rebuilds that list instead
    			// of reopening the generic custom menu.
    			int cur_mnu = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr;
    			int i = menu_pos_orig != -1 ? menu_pos_orig : menu_pos;
    			// Entry layout is {menu, position, first visible line}; menu_pos_orig wins over
    			// menu_pos when set.
    			vMenuStack.addElement(new int[]{cur_mnu, i, menu_first_line});
    		} else {
    			// Pops from the top until an entry for newMenu is found; MENU_HC_BACK takes the
    			// top entry. With no match the stack ends empty and menu_prev_pos_ and
    			// menu_prev_first_line hold the bottom entry's values.
    			int size = vMenuStack.size();
    			if (size > 0) {
    				for (int i = size - 1; i >= 0; i--) {
    					int[] mnu = (int[])vMenuStack.elementAt(i);
    					vMenuStack.removeElementAt(i);
    					int pmnu = mnu[0];
    					menu_prev_pos_ = mnu[1];
    					menu_prev_first_line = mnu[2];
    					if (newMenu == MENU_HC_BACK) {
    						newMenu = mnu[0];
    						break;
    					} else if (pmnu == newMenu) {
    						break;
    					}
    				}
    			}
    		}
    		if (newMenu == 0 || newMenu == 1) {
    			if (newMenu == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false))
    				canv.stopSound();
    			else {
    				if (newMenu == 0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false))
    					canv.startSound();    				
    			}
    			vMenuStack.removeAllElements();
    			Porting.gc();
    		}
    	}

    	// Item and action lists grow in step, so mnuHCCustomMenu[i] always runs
    	// iHCCustomMenuToMenu[i].
    	if (newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {
    		YourCraft.cleanUp();
    		Porting.gc();
    		vItemsTMP = new Vector();
    		vActionsTMP = new Vector();
			vItemsTMP.addElement(DrawText.textsAll[0][14]);
			vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
			if (YourCraft.enabled()) {
				vItemsTMP.addElement(DrawText.textsAll[0][13]);
				iYCLoginAct = 0;
				vActionsTMP.addElement(new Integer(YourCraft.loggedInSession() ? MENU_HC_CUSTOM_MENU_YOUR_CRAFT : MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER));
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
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		game_type_curr = 1;
    		// Every HC list is shown through MENU_HC_CUSTOM_MENU; iHCCustomMenuType records which
    		// list it is.
    		newMenu = MENU_HC_CUSTOM_MENU;
    		vItemsTMP = vActionsTMP = null;
    		Porting.gc();
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
    		mnuHCCustomMenu = new String[] {DrawText.textsAll[3][14], DrawText.textsAll[3][15], DrawText.textsAll[3][46], DrawText.textsAll[0][2]};
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = DrawText.textsAll[3][21];
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		newMenu = MENU_HC_CUSTOM_MENU;
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
    		vItemsTMP = new Vector();
    		vItemsTMP.addElement(DrawText.textsAll[0][13]);
    		vItemsTMP.addElement(DrawText.textsAll[3][32]);
    		if (!YourCraft.bLocalAccountMode) {
    			vItemsTMP.addElement(DrawText.textsAll[3][33]);
    		}
    		mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = null;
    		// If the balance cannot be read, the header stays null.
    		try {
    			strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": " + YourCraft.getCurrent().getBalance(false);
    		} catch (YourCraft e) {
    		}
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		vItemsTMP = null;
    		newMenu = MENU_HC_CUSTOM_MENU;
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY || newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
    		Vector v = new Vector();
    		int i;
    		if (newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
		    	for (i = 0; i < bOpenedCustomLevels.length; i++) {
		    		if (bOpenedCustomLevels[i]) {
		    			v.addElement(DrawText.textsAll[0][i + 87]);
		    		}
		    	}
    		}
	    	for (i = 0; i < vDownloadedCustomLevels.size(); i++) {
	    		v.addElement(((String[])vDownloadedCustomLevels.elementAt(i))[1] + (newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : ""));
	    	}
	    	int iVSize = v.size();
	    	// Nothing to list: drop the entry pushed above so going back does not reach a menu
	    	// that never opened, then show the dialog and return false with menu_curr unchanged.
	    	if (iVSize <= 0) {
	    		if (vMenuStack.size() > 0 && saveOld)
	    			vMenuStack.removeElementAt(vMenuStack.size() - 1);
	    		enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
	    		return false;
	    	} else {
	    		mnuHCCustomMenu = Porting.vector2strArray(v);
	    		iHCCustomMenuToMenu = null;
	    		int i1 = newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40;
	    		strHCCustomMenuHeader = DrawText.textsAll[0][i1];
	    		iHCCustomMenuType = newMenu;
	    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
	    		iHCCustomMenuSelectedItem = -1;
	    		newMenu = MENU_HC_CUSTOM_MENU;
	    		Porting.gc();
	    	}
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
    		// Row 1 holds names, row 0 ids checked against downloaded levels, row 3 a number that
    		// adds the yellow mark when positive. A bad entry is skipped for its mark only.
    		mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
    		for (int i = 0; i < mnuHCCustomMenu.length; i++) {
    			try {
    				mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
	    			if (isLevelDownloaded(strLevels2DownloadOnServer[0][i])) {
	    				mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
	    			} else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0) {
	    				mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
	    			}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = DrawText.textsAll[0][13];
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		newMenu = MENU_HC_CUSTOM_MENU;
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
    		mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
    		for (int i = 0; i < bOpenedCustomLevels.length; i++) {
    			mnuHCCustomMenu[i] = DrawText.textsAll[0][i + 87];
    			if (bOpenedCustomLevels[i]) {
    				mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
    			}
    		}
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = DrawText.textsAll[3][20];
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		newMenu = MENU_HC_CUSTOM_MENU;
    	} else if (menu_curr == MENU_HC_CUSTOM_MENU) {
    		mnuHCCustomMenu = null;
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = null;
    		oHCCustomMenuData = null;
    		Porting.gc();
    	}
    	
    	// A pending rank-up intercepts menu 12 once, returning before menu_curr changes.
    	if (newMenu == 12 && bRankUp) {
    		bRankUp = false;
    		bDWForward = true;
    		enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
    		canv.key_code = -1;
	        System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAA");
    		return true;
    	}

        if (newMenu == 33) {
            return setMenu(0, false);
        }
        if (newMenu == 30) {
            if (licence_curr < 2) {
            }
            newMenu = 31;
        }
        if (newMenu == 4) {
            if (saved_level_camp < 0 && this.started_level_camp <= 0) {
                game_type_curr = 0;
                // menu_curr is set before the save step, so 23 is what that step records and
                // compares.
                menu_curr = 23;
                menu_pos = 0;
                newMenu = 10;
            }
        } else if (newMenu == 16) {
            if (game_type_curr == 1) {
                menu_curr = 16;
                menu_pos = 0;
                return false;
            }
        } else if (newMenu == 28 && game_type_curr == 1) {
            menu_curr = 28;
            menu_pos = 0;
            newMenu = 9;
        }
        if (newMenu == 0) {
            level_curr = 0;
        }
        if (menu_curr == 14) {
            text_curr = menu_pos + 1;
            text_to_built = true;
        }
        
        if (saveOld) {
            // A previous menu is kept only when leaving a menu below 19 for one outside 25..28, or
            // when leaving any HC menu; otherwise it is cleared.
            if ((menu_curr < 19 && (newMenu < 25 || newMenu >= 29)) || menu_curr >= MENU_HC) {
            	menu_prev_ = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr;
            	menu_prev_pos_ = menu_pos;
            	if (menu_pos_orig != -1)
            		menu_prev_pos_ = menu_pos_orig;
                menu_prev_first_line = menu_first_line;
            } else {
                menu_prev_ = -1;
                menu_prev_first_line = 0;
            }
            menu_pos = 0;
            menu_first_line = 0;
        } else {
        	if (menu_curr != 28) {
        		// With no saved position, the default comes from the table at misc_data_off[86]
        		// indexed by the menu being left.
        		menu_pos = menu_prev_pos_ >= 0 ? menu_prev_pos_ : misc_data[misc_data_off[86] + menu_curr];
        		menu_first_line = menu_prev_first_line;
        		// Returning to menu 0 on a default position above 1 moves down one line for each
        		// optional entry present.
        		if (newMenu == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos > 1) {
        			if (Porting.strWapUrl != null)
        				menu_pos++;
        			if (Porting.strTellAFriendSMSText != null)
        				menu_pos++;
        			if (YourCraft.enabled())
        				menu_pos++;
        		}
        	} else {
        		menu_first_line = 0;
        		menu_pos = 0;
        	}
           menu_prev_pos_ = -1;
           menu_prev_ = -1;
           menu_prev_first_line = 0;
        }
        // Bit (newMenu & 7) of byte (newMenu >> 3) in the table at misc_data_off[88]; e.g. menu 12
        // reads bit 4 of byte 1. A clear bit, or no current menu, sets draw_back to 4.
        if (menu_curr < 0 || (misc_data[misc_data_off[88] + (newMenu >> 3)] & (1 << (newMenu & 7))) == 0) {
            draw_back = 4;
        }
        menu_curr = newMenu;
        
		// Text lookups below use menu 3's table entries; the real id is put back further down.
		if (newMenu == MENU_HC_ABOUT_DEFENCE)
			menu_curr = 3;
		
        this.menu_to_built = true;
        
        if (menu_curr == 4) {
            game_type_curr = 0;
        } else if (menu_curr == 5) {
            game_type_curr = 1;
        }
        if (menu_curr == 9) {
            text_curr = -1;
        }
        if (misc_data[misc_data_off[84] + menu_curr] >= 0 || newMenu == MENU_HC_ABOUT_DEFENCE) {
            // A negative table entry means no text. Byte.MAX_VALUE maps to 126; other entries get
            // 12 added for menus 19 and up, e.g. entry 5 on menu 20 gives text 17.
            text_curr = misc_data[misc_data_off[84] + menu_curr] == Byte.MAX_VALUE ? 126 : misc_data[misc_data_off[84] + menu_curr] + (menu_curr >= 19 ? 12 : 0);
            text_to_built = true;
        }
        if (menu_curr == 17) {
            text_curr = misc_data[misc_data_off[139] + dialog_off_ + ai.objectives_curr];
            text_to_built = true;
        }
        if (newMenu == MENU_HC_ABOUT_DEFENCE) {
            menu_curr = MENU_HC_ABOUT_DEFENCE;
        }

        // Rank-up on the new custom menu shows a dialog that leads back.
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
