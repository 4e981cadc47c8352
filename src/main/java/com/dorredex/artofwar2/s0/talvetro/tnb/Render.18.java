package com.dorredex.artofwar2.s0.talvetro.tnb;
import java.util.Vector;

public class Render {
	
	static final byte	MENU_HC_QUESTION;
	static final byte	MENU_HC_CUSTOM_MENU;
	static final byte	MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte	MENU_HC_BACK;
	static final byte	MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	static final byte	MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
	
	public static int		iHCCustomMenuType;
	
	private static String ICO_GREEN_CHECK;
	
	private static String ENTER;
	
	public static boolean		bDWForward;
	
	private static final byte[] tmpAchievements;
	
	private Vector		vDownloadedCustomLevels;
	
	public static  int		bSMSStatus;	// 0 - N/A, 1 - OK , 2 - ERR
	public static   String		strSMSNumber;
	public static   String		strSMSText;
	public static	String		strSMSQuestion;
	public static   int			iSMSType;	// 1 - open custom level, 2 - number may be entered by the user, 3 - buy credits
	
	Ai		ai;
	GreatCanvas canv;
	short	cur_dyn;
	byte	group_x;
	byte	group_y;
	byte	cur_x;
	byte	cur_y;
	byte	draw_back;

    short   panel_curr;
    boolean panel_is_text;
    DrawText    text_new_;
    boolean text_to_built;
    byte[]  menu_unit_count = new byte[5];
    int     licence_curr;   // rank information
    int     level_curr;

    private boolean[]   bOpenedCustomLevels;
	
    private byte[]  misc_data;
    private short[] misc_data_off;
    private byte[]  un;
	
	int menu_count;
	int menu_pos;
	int menu_on_screen_count;
	int menu_first_line;
	int menu_curr;
    
    // dialog window
    private String	strDialogWindowText;
    private String	strDialogWindowHeader;
    private int		iDialogWindowPrevMenu;
    private boolean	bDialogWindowLSK;
    private boolean	bDialogWindowRSK;
    private int		iDialogWindowProc;
    private boolean	bDialogWindowMenuBack;
    private byte	iDialogWindowGameState;
    private Object	oDialogWindowData;
    public int		iDialogWindowResult;
    
	private boolean bRankUp = false;

	private int iYCLoginAct;
			
	/**
	 * Text panels, and panel 137 under the default font, scroll by first line between 0 and
	 * lines_count - lines_on_screen; panel 135 instead changes the unit count at menu_pos, bounded
	 * by a per-licence entry of misc_data.
	 */
	void movePanelUpDown(int diff) {
		if(panel_is_text ||
		(ImageFont.defaultFont && panel_curr==137))
			text_new_.rawtext_first_line = ai.putInConstraints(
				text_new_.rawtext_first_line+diff,0,
				text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen);
		else
		if(panel_curr==135)
			menu_unit_count[menu_pos] = (byte) ai.putInConstraints(
				menu_unit_count[menu_pos]+diff,0,
				misc_data[misc_data_off[130] + licence_curr]);	
	}
	
	void movePanelLeftRight(int diff) {
		if(panel_curr==137)
		{
			// The diff != 0 guard also keeps diff/Math.abs(diff) from dividing by zero.
			if(un[6868-cur_dyn] < 0 && diff != 0) {
				// Steps one entry at a time, |diff| times, with the sign of diff as the direction;
				// a step is taken only when keyUpgradeNext returns a non-negative position.
				for(int i=0; i<Math.abs(diff); i++) {
					if(keyUpgradeNext(menu_pos, diff/Math.abs(diff))>=0) {
						menu_pos = keyUpgradeNext(menu_pos, diff/Math.abs(diff));
						text_to_built = true;
					}
				}
			}
		}
		else
		if (!(panel_curr==140 ||
				panel_curr==139)) {
			menu_pos = ai.putInConstraints(menu_pos+diff,0,menu_count-1);
		}
	}
	
	void moveMenuUpDown(int diff) {
		// One bit per menu at misc_data_off[89]: byte menu_curr>>3, bit menu_curr&7, e.g. menu 10
		// uses byte 1, mask 4. Bit clear scrolls the list with menu_pos tied to the first line;
		// bit set scrolls the text.
		if( (misc_data[misc_data_off[89]+(menu_curr>>3)] & (1<<(menu_curr&7))) == 0 ) {
			menu_pos = menu_first_line = ai.putInConstraints(
				menu_first_line+diff,0,menu_count-menu_on_screen_count);
		} else {
			text_new_.rawtext_first_line = ai.putInConstraints(
				text_new_.rawtext_first_line+diff,0,
				text_new_.rawtext_lines_count - text_new_.rawtext_lines_on_screen);
		}			
	}

	void touchGroup(int x1, int y1, int w, int h, boolean state){
		// Converts touch pixels to map cells of 30x20 px, offset by the scroll position.
		cur_x = (byte) ( ai.scr_x + ( (x1 + 0                                               )/30));
		// At the bottom of the map, rows are aligned to the bottom edge by adding (20 -
		// visibleHeight % 20) % 20. The outer % 20 turns 20 into 0 when the height is a multiple
		// of 20. Without double paint, 30 px are taken off the height and 15 px off y. E.g. SSZ_H
		// 320, no double paint: 290 % 20 = 10, so y1 100 gives (100 + 10 - 15) / 20 = 4.
		cur_y = (byte) ( ai.scr_y + (
				(y1 + ((ai.scr_y + ai.scr_h_curr == ai.map_h) ?
						(20 - ((canv.PORT_DOUBLE_PAINT? GreatCanvas.SSZ_H:(GreatCanvas.SSZ_H-15-15)))%20)%20 : 0) -
				  ((canv.PORT_DOUBLE_PAINT? 0:15)) )/20));

		group_x = (byte) ( ai.scr_x + ( (x1+w + ((ai.scr_x+8        == ai.map_w) ?  0 : 0                                                    ))/30));
		group_y = (byte) ( ai.scr_y + (
				(y1+h + ((ai.scr_y + ai.scr_h_curr == ai.map_h) ? (20 - ((canv.PORT_DOUBLE_PAINT? GreatCanvas.SSZ_H:(GreatCanvas.SSZ_H-15-15)))%20)%20 : 0) -
				 ((canv.PORT_DOUBLE_PAINT? 0:15)) )/20));
		// On release the group between the two corner cells is selected and group_x is set to -1.
		if(state){			
			getGroup(group_x, group_y, cur_x, cur_y);
			group_x = -1;
			canv.click_count = 0;
        }
	}

	void touchText(int a) {
		// Scrolls one line only while not already at the start or end.
		if(a<0&&!text_new_.txt_start) text_new_.rawtext_first_line--;
		if(a>0&&!text_new_.txt_end) text_new_.rawtext_first_line++;
	}
	
	// enable dialog window
    // + strHeader	- window header text (can be null - no header)
    // + strText	- window text
    // + iPrevMenu	- menu to return to when the window closes (-1 - none)
    // + bLSK		- enable left soft key
    // + bRSK		- enable right soft key
    // + iProc		- 0 - only close after select click, 1 - same, sound stopped while shown, 2 - send sms then stop, 3 - send sms, 4 - download level
    // + bRedrawNow - redraw now
    // + bMenuBack - menu back flag
    public void enableDialogWindow(String strHeader, String strText, int iPrevMenu, boolean bLSK, boolean bRSK, int iProc, boolean bRedrawNow, boolean bMenuBack) {        
        // If a question is already open, it is closed first so the saved game state and previous
        // menu are the real ones and not 0 from the open dialog.
        if(canv.game_state==0 && menu_curr == MENU_HC_QUESTION) {
            disableDialogWindow();
        }

        strDialogWindowText = strText;
        strDialogWindowHeader = strHeader;        
        iDialogWindowPrevMenu = iPrevMenu;
        bDialogWindowLSK = bLSK;
        bDialogWindowRSK = bRSK;
        // When Ai.bDEFENCE111 is set, every dialog gets proc 2, so confirming sends an sms and
        // stops.
        iDialogWindowProc = Ai.bDEFENCE111 ? 2 : iProc;
        iDialogWindowResult = 0;
        bDialogWindowMenuBack = bMenuBack;
        iDialogWindowGameState = canv.game_state;
        text_to_built = true;
        draw_back = 4;
        // Proc 1 silences sound while shown; disableDialogWindow restarts it for the same proc.
        if(iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
            canv.stopSound();
            Thread.yield();
        }
        canv.game_state = 0;
        setMenu(MENU_HC_QUESTION, true);
        if(bRedrawNow) {
            renderMenu();
            canv.redraw();
        }
    }

    public void disableDialogWindow() {
        // Does nothing unless a question dialog is showing, so repeated calls are harmless.
        if(canv.game_state==0 && menu_curr == MENU_HC_QUESTION) {
            if(iDialogWindowProc == 1 && SoundManager.SoundIsOn)
                canv.initSound();
            strDialogWindowText 	= null;
            strDialogWindowHeader   = null;
            bDialogWindowLSK = false;
            bDialogWindowRSK = false;
            iDialogWindowProc = -1;
            draw_back = 4;
            canv.game_state = iDialogWindowGameState;
            if(iDialogWindowPrevMenu>-1) {
                setMenu(iDialogWindowPrevMenu, bDWForward);
            }
            // bDWForward applies to one close only.
            bDWForward = false;
        }
    }

    private void performKeyMenuDialogWindow(boolean bLSK) {
    	
    	// Consumes the key first, even when that soft key is disabled, so it is not handled again.
    	canv.key_code = -1;

        if((bLSK && !bDialogWindowLSK) || (!bLSK && !bDialogWindowRSK))
            return;

        // iDialogWindowResult: 0 while open, 1 left, 2 right.
        if(bLSK) {
        	iDialogWindowResult = 1;
        } else {
        	iDialogWindowResult = 2;
        }
        
        switch(Ai.bDEFENCE111 ? 2 : iDialogWindowProc) {
            case 0:     // only close
            case 1:
                disableDialogWindow();
                return;
            case 2: {     // send sms then exit
                if(bLSK) {
                    try {
                        // Message is defenceSMSParams[3] + "a" plus one digit per param ID, e.g.
                        // three IDs with only the second positive give the suffix "a010".
                        String mess = Porting.defenceSMSParams[3] + "a";

                        for(int i=0; i < Ai.strDefenceParamID.length; i++)
                            mess += Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0 ? 1 : 0;

                        if(sendSMSMessage(Porting.defenceSMSParams[2], mess))
                            enableDialogWindow(null,DrawText.textsAll[3][6],-1,false,false,0,true,true);
                        else enableDialogWindow(null, DrawText.textsAll[3][7], -1, false, false, 0, true, true);
                    } catch (Exception e){}
                    // Leaves the result visible before the canvas stops; exceptions are swallowed
                    // so it stops anyway.
                    Porting.pause(2999);
                }
                Porting.gc();
                canv.stop(null);
                return;
            }
            case 3: { // send purchase sms
            	if (Porting.bSmsJava) {
            	
                    if(bLSK) {
                    	// Type 2 with no number asks the user; a null entry cancels and closes.
                    	if (	iSMSType == 2
                    		&&	(strSMSNumber == null || strSMSNumber.length()<1)) {
                    		// the number is entered by the user
                    		strSMSNumber = canv.getEnteredSMSNumber();
                    		if (strSMSNumber == null) {
                    			disableDialogWindow();
                    			return;
                    		}
                    	}
                    		                    	
                    	// Closes the question before sending; sendSMSMessage shows its own
                    	// progress dialog.
                    	disableDialogWindow();
                    	                    		
                        if(sendSMSMessage(strSMSNumber, strSMSText)) {
                        	bSMSStatus = 1;
                            // Type 1 returns to the open-level menu; type 3 uses proc 8 so closing
                            // refreshes the balance.
                            int mnuBack = iSMSType==1 ? MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL : MENU_HC_BACK;
                        	enableDialogWindow(
	    								null, 
	    								DrawText.textsAll[3][6], 
	    								mnuBack,
	    								false,
	    								true,
	    								iSMSType==3 ? 8 : 0,
	    								false,
	    								true);
                            processSMS_OK();
                            // Cleared so the next type-2 purchase asks for a number again.
                            strSMSNumber = null;
                            return;
                        }
                    	bSMSStatus = 2;
                    	// Failure reopens with proc 3 and the same number and text, so the left
                    	// key retries.
                    	final String smsFail = DrawText.textsAll[3][7] + "&" + DrawText.textsAll[3][8];
                    	enableDialogWindow(
								null,
								smsFail, 
								MENU_HC_BACK, 
								true, 
								true,
								3,
								false, 
								true);	
                        return;
                    } 
                	// Declined: number dropped and question closed.
                	strSMSNumber = null;
                	disableDialogWindow();
            	}
                return;
            }
            case 4: { // download level
                disableDialogWindow();
                if(bLSK) {
                    try {
                        // Null or a non-Integer throws and is swallowed, so nothing downloads.
                        int lev = (Integer) oDialogWindowData;
                        downloadLevel(lev);
                    } catch(Exception e) {}
                }
                oDialogWindowData = null;
                return;
            }
            case 6: { // ask before delete level
                boolean bMapDeleted = false;
                if(bLSK) {
                    String level_name = (String) oDialogWindowData;
                    int level_id = getDownloadedLevelID(level_name);
                    if(level_id>-1) {
                        int size = vDownloadedCustomLevels.size();
                        for(int i=0; i < size; i++) {
                            // Removes only the first entry whose name (index 1) matches; saves and
                            // deletes the map only if the ID was found.
                            if(level_name.equals(((String[]) vDownloadedCustomLevels.elementAt(i))[1])) {
                                vDownloadedCustomLevels.removeElementAt(i);
                                break;
                            }
                        }
                        saveSettings();
                        bMapDeleted = true;
                        deleteMap(level_id + 6);
                    }
                }
                disableDialogWindow();
                // Moves the cursor up one, not below 0, after the list shrinks.
                if(bMapDeleted) menu_pos = menu_pos-1 <0 ? 0 : menu_pos-1;
                oDialogWindowData = null;
                return;
            }
            case 7: { // open support url
            	if (Porting.bWapJava) {
                	// Leaves for the support URL only if it is set and strDefenceWapUrl is null;
                	// otherwise just closes.
                	if(bLSK && Porting.strSupportURL != null && Porting.strDefenceWapUrl==null) {
						canv.nullSound();
						canv.game_state = -2;
						canv.stop(Porting.strSupportURL);
						return;
                    }
                	disableDialogWindow();
                }
                return;
            }
            case 8: { // refresh YourCraft balance after buying credits
            	if (YourCraft.enabled() && !YourCraft.bLocalAccountMode) {
            		disableDialogWindow();
                	enableDialogWindow(	
                			null, 
                			DrawText.textsAll[1][44], 
                			MENU_HC_BACK, 
                			false, 
                			false,
                			1,
                			true,
                			true
                	);	                 
                	// Waits while the wait dialog shows, then requests the balance; errors are
                	// ignored and the dialog closes either way.
                	Porting.pause(3000);
                	try {
		            	YourCraft.getCurrent().getBalance(true);
		            } catch (YourCraft exc) {}       
        		}	
        		disableDialogWindow();
                return;
            }
            case 9: { // YourCraft achievements, logging in first if needed
            	disableDialogWindow();
            	if (bLSK && YourCraft.enabled())
                	YCAction(1);
                return; 
            }
            case 10: { // message, closed below by the right key
            	break; 
            }
            case 11: { // retry the YourCraft action after an error
            	if (bLSK)
            	{
            		disableDialogWindow();
            		processYCAction(YourCraft.getCurrent(), false); 
            	}                	
            	break; 
            }
            case 12: { // Recover password from YourCraft
            	disableDialogWindow();
            	if (bLSK) 
            		recoverPassword();
            	return; 
            }
            case 13: { // YourCraft achievements
            	disableDialogWindow();
            	// The left key syncs pending achievements before showing them; the right key only
            	// shows them.
            	if (YourCraft.enabled())
            		showAchievements(YourCraft.getCurrent(), bLSK);
            	return; 
            }
            default:
                return;
        }
        
		// Cases 10 and 11 fall through here: the right key closes, and from the login-or-register
		// custom menu also goes back.
		if(!bLSK) {
           	disableDialogWindow();
			if(menu_curr == MENU_HC_CUSTOM_MENU 
				&& iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
				setMenu(MENU_HC_BACK, false);
			}
       	}
    }	
    
    
    
    public void toSMSDialog(String question, String num, String text, int type) {
    	
    	// Needs sms support and all three strings, otherwise nothing is shown.
    	if (	Porting.bSmsJava
    		&&	question != null
    		&&	num != null
    		&&	text != null
    	) {
    		strSMSNumber = num;
    		strSMSText = text;
    		strSMSQuestion = question;
    		iSMSType = type;
    		bSMSStatus = 0;
    		
    		enableDialogWindow(
    				null,
    				strSMSQuestion, 
    				MENU_HC_BACK, 
    				true, 
    				true,
    				3,
    				false, 
    				true
    		);  
    		// Drops the key that opened the question so it does not confirm it at once.
    		canv.key_code = -1;
    	}
    }
    
    public boolean sendSMSMessage(String num, String text) {
    	if(SoundManager.SoundIsOn) {
    		canv.stopSound();
    	}    	
    	
    	// Any open dialog is closed by enableDialogWindow first, restoring its previous menu. The
    	// pauses let the progress dialog be drawn around the blocking send.
    	enableDialogWindow(	
    			null, 
    			DrawText.textsAll[3][5], 
    			MENU_HC_BACK, 
    			false, 
    			false,
    			-1,
    			true,
    			true
    	);
    	
		Porting.pause(500);
    	boolean bSMSOK = SMSHandler.sendMessage(num, text);
    	canv.redraw();
		Porting.pause(500);

		disableDialogWindow();
    	
    	if(SoundManager.SoundIsOn) {
			canv.initSound();
		}
		
		return bSMSOK;
    }
    
    private void processSMS_OK() {
    	if (Porting.bSmsJava) {	    	
	    	switch (iSMSType) {
		    	case 1: {
		    		this.bOpenedCustomLevels[level_curr] = true;
		    		// Raises the licence while the threshold for the current one is below
		    		// level_curr, up to 2, and flags the rank-up.
		    		while (    (misc_data[misc_data_off[132] + licence_curr] < level_curr)	
		            		&& (licence_curr<2)) {
		                licence_curr++;
		                bRankUp = true;
		            }
		    	    saveSettings();
		    	    break;
		    	}
		    	case 3: {
		    		// Credits are added locally only in local account mode; online accounts
		    		// refresh through proc 8.
		    		if (YourCraft.bLocalAccountMode)
                		YourCraft.getCurrent().addLocalCredits(Porting.iAddCrd);
		    		break;}
		    	default: {break;}
	    	}
    	}
    }
    
    
    private void processAchievements(final YourCraft yo) throws YourCraft {
    	
    	enableDialogWindow(	
    			null, 
    			DrawText.textsAll[1][44], 
    			MENU_HC_BACK, 
    			false, 
    			false,
    			1,
    			true,
    			true
    	);	
    	
    	Porting.pause(500);
    	
		String strCongratulations = "";
    	for (int i=0; i<tmpAchievements.length; ++i) {
    		if (tmpAchievements[i] != 0) {
    			// Each pending flag is cleared and saved on its own, so an exception part way
    			// keeps the ones not yet sent. Index 0 uses text 37, the others 38.
    			if (yo.unlockAchievement(i))
    				strCongratulations += ENTER + "\"" +  DrawText.textsAll[3][i==0 ? 37 : 38] + "\"";
    			tmpAchievements[i] = 0;
    			saveSettings();
    		}
    	}
    	
    	String strMessage;   	
    	// Nothing newly unlocked shows text 43.
    	if (strCongratulations.length() < 1)  		
    		strMessage = DrawText.textsAll[3][43];
    	else
    		strMessage = DrawText.textsAll[3][36] + strCongratulations;   		
			   	
    	enableDialogWindow(	null, 
    						strMessage, 
    						MENU_HC_BACK, 
    						false, 
    						true,
    						10,
    						false, 
    						true
    	);
    	
    }
    
    
    private void showAchievements(final YourCraft yo, final boolean bSynch) {
    	
    	try {
    		
    		if (bSynch) {
    	    	enableDialogWindow(	
    	    			null, 
    	    			DrawText.textsAll[1][44], 
    	    			MENU_HC_BACK, 
    	    			false, 
    	    			false,
    	    			1,
    	    			true,
    	    			true
    	    	);	
    	    	
    	    	Porting.pause(500);
    	    	 
    	    	yo.syncAchievements(tmpAchievements);
    			// Only the first two pending flags are cleared after syncing.
    			tmpAchievements[0] = tmpAchievements[1] = 0;
    			saveSettings();
    			
    			disableDialogWindow();   			
    		}
    		
    		// View achievements
    		final byte[] ach = yo.getAchievements(false);
    		// Header reads "title: unlocked/total", counting entries equal to 1.
    		int cnt = 0;
    		for (int i=0; i<ach.length; ++i) {
    			if (ach[i] == 1)
    				++cnt;
    		}
    		final String ach1 = "\""  +  DrawText.textsAll[3][37] + "\"" + (ach[0] == 1 ? ICO_GREEN_CHECK : "");
			final String ach2 = "\""  +  DrawText.textsAll[3][38] + "\"" + (ach[1] == 1 ? ICO_GREEN_CHECK : ""); 			
			enableDialogWindow(
		    			DrawText.textsAll[3][35] + ": " + cnt + "/" + YourCraft.iAchievementsCnt, 
		    			ach1 + ENTER + ENTER + ach2,
		    			MENU_HC_BACK, 
		    			false, 
		    			true,
		    			10, 
		    			false, 
		    			true
	        );
    	} catch (YourCraft excYC) {        	
        	enableDialogWindow(	DrawText.textsAll[3][18], 
					excYC.getMessage(), 
					MENU_HC_BACK, 
					false, 
					true,
					10,
					false, 
					true
			);	        	
        }
    }
    

    
    
    private void YCAction(final int act){  
    	// Remembered so the action can run after login when no session exists.
    	iYCLoginAct = act;
    	if (YourCraft.loggedInSession())
    		processYCAction(YourCraft.getCurrent(), false);
    	else
    		setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
    	return;
    }
    
    
    
    private void processYCAction(final YourCraft yo, final boolean bJustLoggedIn) {
    	
    	String err = null;
    	
    	try {
            switch (iYCLoginAct)
            { 			           		
            	case 0: {
            		setMenu(MENU_HC_CUSTOM_MENU_YOUR_CRAFT, true);
            		break;
            	}
            	case 1: {
            		processAchievements(yo);
            		break;
            	}
            	case 2: {
            		if (bJustLoggedIn)
            			showAchievements(yo, false);
            		else {
                		enableDialogWindow(	
    			                	null, 
    			                	DrawText.textsAll[3][42], 
    			                	MENU_HC_BACK, 
    			                	true, 
    			                	true,
    			                	13,
    			                	true, 
    			                	true
    			   ); 
            		}
            		break;
            	}
            	default:
            		break;
            }
	     } catch (YourCraft excYC) {
	    	 err = excYC.getMessage();
         } catch (Exception exc) {
        	 // Non-YourCraft failures show the code "1012". The error dialog uses proc 11, so the
        	 // left key retries the same action.
        	 err = "1012";
          }
    	
    	if (err != null) {
    		enableDialogWindow(	DrawText.textsAll[3][18], 
    				err + ENTER + DrawText.textsAll[3][8], 
    				MENU_HC_BACK, 
    				true, 
    				true,
    				11,
    				false, 
    				true
    		);	
    	}
    }
    
    
    
    private void recoverPassword() {
    	enableDialogWindow(	
    			null, 
    			DrawText.textsAll[1][44], 
    			MENU_HC_BACK, 
    			false, 
    			false,
    			1,
    			true,
    			true
    	);  
    	
    	try {        	
        	// true shows text 50; false just closes the wait dialog.
        	if (YourCraft.passwordRecovery())
        		enableDialogWindow(	null, 
						DrawText.textsAll[3][50], 
						MENU_HC_BACK, 
						false, 
						true,
						0,
						false, 
						true
				);	     
        	else
        		disableDialogWindow();   	
		} catch (YourCraft excYC) {
			enableDialogWindow(	DrawText.textsAll[3][18], 
					excYC.getMessage(), 
					MENU_HC_BACK, 
					false, 
					true,
					0,
					false, 
					true
			);	
		}
    }
}
