package com.dorredex.artofwar2.s1.talvetro.tnb;
import java.util.Vector;

public class Render 
{
    final static byte MENU_HC;
    final static byte MENU_HC_ABOUT_DEFENCE;
    final static byte MENU_HC_CUSTOM_MENU;	
    final static byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
    final static byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
    final static byte MENU_HC_BACK;	
    final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
    final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
    final static byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
    final static byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
    final static byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
    
	public static String mnuHCCustomMenu[];
	private Vector vItemsTMP;
	private Vector vActionsTMP;
	public static Object oHCCustomMenuData;
	public static int iHCCustomMenuToMenu[];
	public static String strHCCustomMenuHeader;
	public static int iHCCustomMenuType;
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
	public static int iHCCustomMenuSelectedItem;
	
    Ai ai;
    int game_type_curr;
    boolean menu_to_built; // do we need to build this menu for this time
    int menu_curr;                 // current menu to display
    int menu_pos;                  // current menu position
    int menu_pos_orig;
    int menu_first_line;//first line to display on menu list

    int text_curr;                 //current text to display
    boolean text_to_built;

    int level_curr;

    boolean back_is_menu;          // back key redirect to menu or level

    int licence_curr;              //current licence
    
    byte draw_back;                // type of draw back clearer

    int menu_prev_;                //previous menu
    int menu_prev_pos_;            //previous menu position
    int menu_prev_first_line;//first line
    private Vector vMenuStack;

    int started_level_camp; //level to start

    int saved_level_camp; //saved sp level
    int saved_level_cust; //saved sp cust level

	GreatCanvas canv;

    private boolean[] bOpenedCustomLevels;
    private Vector vDownloadedCustomLevels;
    private boolean bRankUp;
    
 private int iYCLoginAct;
 public static boolean bDWForward;
 private byte[] misc_data;                 // current data
 private short misc_data_off[];
 byte dialog_off_;                 // current offset in dialog

    boolean setMenu(int menu_nmb, boolean flag)
    {
		// Custom menu ids are remapped here so the builders below handle them; MENU_HC_CUSTOM_MENU
		// resolves to the type last built.
		if (menu_nmb == 7)//play
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
		else if (menu_nmb == 57)
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
		else if ((menu_nmb == 6) || ((menu_nmb == 5) && (saved_level_cust < 0)))
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
		else if (menu_nmb == MENU_HC_CUSTOM_MENU) {
			menu_nmb = this.iHCCustomMenuType;
		}

		final int vmsz;
		synchronized (vMenuStack) {
			if (flag) {
				final int rel_curr;
				// The stack stores the concrete custom menu type rather than MENU_HC_CUSTOM_MENU,
				// because only the concrete type can rebuild the list when going back.
				if (menu_curr == MENU_HC_CUSTOM_MENU) {
					rel_curr = iHCCustomMenuType;
				} else {
					rel_curr = menu_curr;
				}
				final int rel_menu_pos_orig;
				if (menu_pos_orig != -1) {
				    rel_menu_pos_orig = menu_pos_orig;
				} else {
				    rel_menu_pos_orig = menu_pos;
				}
				vMenuStack.addElement(new int[] {
						rel_curr,
						rel_menu_pos_orig,
						menu_first_line,
				});
			} else {
				vmsz = vMenuStack.size();
				if (vmsz > 0) {
					// Pops from the top until the target menu is found; each popped entry
					// overwrites menu_prev_*, so if nothing matches the stack ends empty and the
					// bottom entry's position is used.
					for (int i = vmsz - 1; i >= 0; i--) {
						final int[] v = (int[]) vMenuStack.elementAt(i);
						vMenuStack.removeElementAt(i);
						final int _menu_curr = v[0];
						menu_prev_pos_ = v[1];
						menu_prev_first_line = v[2];
						if (menu_nmb == MENU_HC_BACK) {
							menu_nmb = v[0];
							break;
						}
						if (_menu_curr == menu_nmb) {
							break;
						}
					}
				}
	
			} // end of if(flag)		
			if(menu_nmb==0 || menu_nmb==1)
			{
				// Sound only stops or starts here when sound is on and the PSNDSTP property is
				// set.
				if( menu_nmb==1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {   // stop
					canv.stopSound();		
				} else if(menu_nmb==0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {	 // play	
					canv.startSound();
				}

				vMenuStack.removeAllElements();//clear stack when returning to main menu
				Porting.gc();
			}
		}
 
		if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {	
			YourCraft.cleanUp();
			Porting.gc();
		    
            vItemsTMP = new Vector();
            vActionsTMP = new Vector();
           
            // Items and actions are parallel lists; each addElement pair must stay together so
            // indices match.
            vItemsTMP.addElement(DrawText.textsAll[0][14]);
            vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
            if (YourCraft.enabled()) {
                vItemsTMP.addElement(DrawText.textsAll[0][13]);
                iYCLoginAct = 0;
                vActionsTMP.addElement(new Integer(YourCraft.loggedInSession()? MENU_HC_CUSTOM_MENU_YOUR_CRAFT: MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER));
            }
            if (Porting.strSMSUnlockLevelParams != null) {
                vItemsTMP.addElement(DrawText.textsAll[3][20]);                	
                vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
            }
            if (YourCraft.enabled()) {
            	vItemsTMP.addElement(DrawText.textsAll[0][40]);
                vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE));
            } 
            
			// The temporaries are dropped after conversion to free memory.
			mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
		    iHCCustomMenuToMenu = Porting.vector2iArray(vActionsTMP);			
			strHCCustomMenuHeader = DrawText.textsAll[0][1];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			game_type_curr = 1; //custom
			// Every builder ends on the generic custom screen, and the real type is kept in
			// iHCCustomMenuType.
			menu_nmb = MENU_HC_CUSTOM_MENU;
            vActionsTMP = null;
            vItemsTMP = null;
			Porting.gc();
		} else if (menu_nmb == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
			mnuHCCustomMenu = new String[2 + 2];
			mnuHCCustomMenu[0] = DrawText.textsAll[3][14];
			mnuHCCustomMenu[1] = DrawText.textsAll[3][15];
			mnuHCCustomMenu[2] = DrawText.textsAll[3][46];
			mnuHCCustomMenu[2 + 1] = DrawText.textsAll[0][2];
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][21];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
		} else if (menu_nmb == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
            vItemsTMP = new Vector();
           
            vItemsTMP.addElement(DrawText.textsAll[0][13]);
            vItemsTMP.addElement(DrawText.textsAll[3][32]);
            if(!(YourCraft.bLocalAccountMode)){
            	vItemsTMP.addElement(DrawText.textsAll[3][33]);
            }
			mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);				
			iHCCustomMenuToMenu = null;			
			strHCCustomMenuHeader = null;
			// If the balance lookup throws, the header stays null.
			try { 
				strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": " + YourCraft.getCurrent().getBalance(false); 
			} catch (Exception e) {	}
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
            vItemsTMP = null;
			menu_nmb = MENU_HC_CUSTOM_MENU; 			
		}  else if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
			final Vector v = new Vector();
			if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
				// In play mode, opened built-in levels come first and downloaded ones follow, so
				// list indices are offset by the opened count; the delete list holds only
				// downloaded levels.
				for (int i = 0; i < bOpenedCustomLevels.length; i++) {
					if (bOpenedCustomLevels[i]) {
						v.addElement(DrawText.textsAll[0][87 + i]);
					}
				}
			}
			for (int i = 0; i < vDownloadedCustomLevels.size(); i++) {
				v.addElement(((String[]) vDownloadedCustomLevels.elementAt(i))[1] + (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : ""));
			}
			final int iVSize = v.size();
			// An empty list undoes this call's push, shows a dialog and returns false, leaving
			// menu_curr unchanged.
			if (iVSize <= 0) {
				if (vMenuStack.size() > 0) {
					if (flag) vMenuStack.removeElementAt(vMenuStack.size() - 1);
				}
				enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
				return false;
			}
			mnuHCCustomMenu = Porting.vector2strArray(v);
			iHCCustomMenuToMenu = null;
			final int i1 = menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40;
			strHCCustomMenuHeader = DrawText.textsAll[0][i1];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
			Porting.gc();
		} else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
			mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
			for (int i = 0; i < mnuHCCustomMenu.length; i++) {
				// A failure on one row is caught, so that row keeps its title without a mark;
				// downloaded rows get the green check before the count is tested.
				try {
					mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
					if (isLevelDownloaded(strLevels2DownloadOnServer[0][i])) {
						mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
					} else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0) {
						mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[0][13];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
        } else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
			mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
			for (int i = 0; i < bOpenedCustomLevels.length; i++) {
				mnuHCCustomMenu[i] = DrawText.textsAll[0][87 + i];
				if (bOpenedCustomLevels[i]) {
					mnuHCCustomMenu[i] += ICO_GREEN_CHECK; 
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][20];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr == MENU_HC_CUSTOM_MENU) {
        	mnuHCCustomMenu = null;
        	iHCCustomMenuToMenu = null;
        	strHCCustomMenuHeader = null;
        	oHCCustomMenuData = null;
        	Porting.gc();
		} 

		// On rank-up, menu 12 shows a dialog instead and returns true without switching; key_code
		// -1 drops the pending key.
		if ((menu_nmb == 12) && (bRankUp)) {
			bRankUp = false;
			bDWForward = true;
			enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
			canv.key_code = -1;
			return true;
		}

		// Only menu 33 passes this test; it goes to menu 0 as a back move, so nothing is pushed.
		if ((menu_nmb != 6) && ((menu_nmb != 5) || (saved_level_cust >= 0)) && (menu_nmb == 33)) {
			return setMenu(0, false);
		} else {
			
			if (menu_nmb == 30) {
				if (licence_curr < 2) {
				}
				menu_nmb = 31;
			}

			if (menu_nmb==4) {
				// With no saved or started campaign, the request goes to menu 10, and menu 23 is
				// treated as the menu being left.
				if ((saved_level_camp < 0) && (started_level_camp <= 0)) {
					game_type_curr = 0;//single player campaign
					menu_curr = 23;
					menu_pos = 0;
					menu_nmb = 10;
				} 
			} else {
				// In custom mode, menu 16 is set directly without a rebuild, and the method
				// returns false.
				if (menu_nmb == 16) {
					if (game_type_curr == 1) {//custom
						menu_curr = 16;
						menu_pos = 0;
						return false;
					}
				} else if ( menu_nmb==28 ) {
					if (game_type_curr == 1) {//custom
						menu_curr = 28;
						menu_pos = 0;
						menu_nmb = 9;
					}
				}				
			}
			
			if (menu_nmb == 0) {
				level_curr = 0;
			}
			
			if (menu_curr == 14) {
				text_curr = menu_pos + 1;
				text_to_built = true;
			}
			
			if (flag) {
				// Forward moves remember the current menu only when it is below 19 and the target
				// is outside 25..28, or when it is at or above MENU_HC; otherwise the previous
				// menu is cleared.
				if (((menu_curr < 19) && ((menu_nmb < 25) || (menu_nmb >= 29)))
				|| (menu_curr >= MENU_HC)) {
					menu_prev_ = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr;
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
				if (menu_curr != 28) {
					// With no remembered position, the default comes from the table at offset 86,
					// indexed by the menu being left.
					menu_pos = menu_prev_pos_ >= 0 ? menu_prev_pos_ : misc_data[misc_data_off[86]+menu_curr];
					menu_first_line = menu_prev_first_line;
					
					// A default above 1 on menu 0 shifts by one per optional entry present, so 2
					// becomes 5 when all three are present.
					if (menu_nmb == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos>1) {
						if (Porting.strWapUrl != null) menu_pos++;
						if (Porting.strTellAFriendSMSText != null) menu_pos++;
						if (YourCraft.enabled()) menu_pos++;
					}
				} else {
					menu_first_line = 0;
					menu_pos = 0;
				}
				// Going back always clears the remembered position, and -1 means none is saved.
				menu_prev_pos_ = -1;
				menu_prev_ = -1;
				menu_prev_first_line = 0;
            }

			// One bit per menu id: byte menu_nmb>>3, bit menu_nmb&7, so menu 12 reads bit 4 of
			// byte 1. A clear bit or no current menu sets the clearer type to 4.
			if ((menu_curr < 0) || (misc_data[misc_data_off[88]
                                            +(menu_nmb >> 3)]
                                            & (1<<(menu_nmb&7))) == 0) {
				draw_back = 4;
			}
			
			menu_curr = menu_nmb;
			// The about screen borrows menu 3's table entries, and its own id is restored below.
			if(menu_curr==MENU_HC_ABOUT_DEFENCE) {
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
			
			if ((misc_data[misc_data_off[84]+menu_curr] >= 0)
			|| (menu_nmb == MENU_HC_ABOUT_DEFENCE)) {
				// A negative entry means no text unless it is the about screen; 127 maps to 126,
				// and menus from 19 up add 12, so entry 5 for menu 20 gives text 17.
				text_curr = misc_data[misc_data_off[84]+menu_curr] == 127 ? 126 : misc_data[misc_data_off[84]+menu_curr] + (menu_curr >= 19 ? 12 : 0);
				text_to_built = true;
			}			

			if (menu_curr == 17) {
				// Menu 17 text comes from the table at offset 139, indexed by dialog offset plus
				// the current objective.
				text_curr = misc_data[misc_data_off[139]+dialog_off_+ai.objectives_curr ];
				text_to_built = true;
			}
			
			if (menu_nmb == MENU_HC_ABOUT_DEFENCE) {
				menu_curr = MENU_HC_ABOUT_DEFENCE;
			}
			
			// The rank-up dialog for custom play is shown once on the new-custom menu and returns
			// via MENU_HC_BACK.
			if ((menu_curr == MENU_HC_CUSTOM_MENU) && (this.iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW)) {
				if (bRankUp) {
					bRankUp = false;
					enableDialogWindow(null, DrawText.textsAll[3][12], MENU_HC_BACK, false, true, 0, false, true);
				}
      
			}			
			if (0 == menu_curr || 9 == menu_curr)
			{
				back_is_menu = true;
			}

		}
		return true;
    }

    private String[][]strLevels2DownloadOnServer;

    private static String ICO_YELOW_CHECK;
    private static String ICO_GREEN_CHECK;
    
    private static String ICO_DOWNLOADABLE;
    
}
