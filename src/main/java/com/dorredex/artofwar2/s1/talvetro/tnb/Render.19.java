package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.MIDlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Render
{
    static final byte		MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
    static final byte		MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
    static final byte 		MENU_HC_BACK;
    static final byte 		MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
    static final byte 		MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
    static final byte 		MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
    static final byte 		MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
    static final byte 		MENU_HC_CUSTOM_MENU_YOUR_CRAFT;

    public static String[]	mnuHCCustomMenu;
    public static int[]		iHCCustomMenuToMenu;
    public static int		iHCCustomMenuType;
    public static boolean	bHCCustomMenuLSK;
    public static boolean	bHCCustomMenuRSK;
    public static int		iHCCustomMenuSelectedItem;
    
    private static String	ICO_GREEN_CHECK;
    private static String 	ICO_YELOW_CHECK;
    private static String 	ICO_DOWNLOADABLE;
    private static String	ENTER;

    static byte[]			str_b1Vendor;
    static byte[]			str_b3NoUse2;
    static byte[]			str_b6NoUse3;
    static byte[]			str_b9NoUse4;

    public static final Random		rand;

    int 					level_curr;
    int 					licence_curr;
    int 					menu_pos;
    
    private boolean[] 		bOpenedCustomLevels;
    private Vector 			vDownloadedCustomLevels;
    private String 			strCurrentDownloadedLevelName;
    private String[][]		strLevels2DownloadOnServer;
	private boolean 		bRankUp;
    private Object	 		oDialogWindowData;
    
    GreatCanvas 			canv;

    private void performKeyMenuHCCustom(boolean bLSK)
    {
        boolean bLSKHandled = false;
        boolean bRSKHandled = false;
        
        // The key is consumed up front, so the early returns for a disabled soft key also drop the
        // press.
        canv.key_code = -1;
        
        if(bLSK && !bHCCustomMenuLSK) return;
        if(!bLSK && !bHCCustomMenuRSK) return;

        boolean bRecover = false;

        if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER
        )
        {
            switch(menu_pos)
            {
                case 0:
                case 1:
                    if(bLSK)
                    {
                    	boolean bRegister = menu_pos == 1;
                        enableDialogWindow(null, DrawText.textsAll[1][44], Render.MENU_HC_BACK, false, false, 1, true, true);

                        YourCraft yo = null;
                    	try
                    	{
                    		yo = YourCraft.getNew(bRegister);
                    		disableDialogWindow();
                    	} catch(YourCraft excYC)
						{
                    		// Error 3 alone turns on the recover option (dialog type 12) and
                    		// appends the recovery hint to the message.
                    		bRecover = excYC.getError() == 3;
                    		enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage() + (bRecover ? ENTER + DrawText.textsAll[3][47] : ""), Render.MENU_HC_BACK, bRecover, true, bRecover ? 12 : 0, false, true);
		                }
                    	if(yo != null)
                    		processYCAction(yo, true);
                        bLSKHandled = true;
                    }
                    break;
                case 2:
				{
                    if(bLSK)
                    {
                        recoverPassword();
                        bLSKHandled = true;
                    }
                    break;
				}
                case 3:
                    if(bLSK)
                    {
                        enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13], Render.MENU_HC_BACK, false, true, 0, false, true);
                        bLSKHandled = true;
                    }
                    break;
                default:
            }
		} else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_YOUR_CRAFT
				)
		{
			try
			{
				if(bLSK)
				{
					String[] strServerLevels;
					switch(menu_pos)
					{
						case 0:
							enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
							Porting.gc();
							Porting.pause(500);							
							try
							{
								YourCraft yo = YourCraft.getCurrent();
								strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
								Porting.gc();
								disableDialogWindow();
								if(strServerLevels != null && strServerLevels.length > 0 && (strLevels2DownloadOnServer = parseServerLevelsInfo(strServerLevels)) != null)
								{
									setMenu(Render.MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);	
									// This break leaves the switch from inside the try. The "no
									// levels" dialog below is reached only when the list is empty
									// or fails to parse.
									break;
								}
							} catch(YourCraft excYC)
							{
								enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
								break;
							}
							enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_BACK, false, true, 0, false, true);
							break;

						case 1:
						{
							if(Porting.strSMSAddMoneyParams != null)
							{
								String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
								try
								{
									toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
								}
								catch(YourCraft ex)
								{
								}
							}
							break;
						}
						
						case 2:
						{
							if(!YourCraft.bLocalAccountMode)
							{
								enableDialogWindow(null, DrawText.textsAll[3][9], MENU_HC_BACK, false, true, 1, true, true);
								Porting.gc();
								if(Porting.platformRequest(YourCraft.getCurrent().getProfileURL()))
									canv.stop(null);
							}
							break;
						}
					}
				}
				else
				{
					setMenu(Render.MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
				}
				bRSKHandled = true;
				// Both flags are set only when nothing threw. After an exception they stay false,
				// so the generic mapping or BACK handling below runs.
				bLSKHandled = bRSKHandled;
			} catch(Exception excYC)
			{
			}
		} else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY
        )
        {
            if(bLSK)
            {
                level_curr = -1;
                if(Render.mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1)
                {
                	// Menu rows list only the opened levels, so the position counts among those.
                	// For example, opened {false,true,true} with menu_pos 1 gives level_curr 2.
                	int i_opened = -1;
                    for(int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++)
                    {
                    	if(bOpenedCustomLevels[i])
                    		i_opened++;
                        if(i_opened == menu_pos)
                            level_curr = i;
                    }
                }
                else
                {
                	strCurrentDownloadedLevelName = Porting.stringReplace(Render.mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
                	level_curr = 6 + getDownloadedLevelID(strCurrentDownloadedLevelName);
                }
                if(level_curr > -1)
                    setMenu(10, true);
                bLSKHandled = true;
            }
        } else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE
        )
        {
            if(bLSK)
            {
                // The row text itself is handed to dialog type 6 as the item to delete.
                oDialogWindowData = Render.mnuHCCustomMenu[menu_pos];
                enableDialogWindow(null, DrawText.textsAll[1][48], MENU_HC_BACK, true, true, 6, false, true);
                bLSKHandled = true;
            }
        } else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL
        )
        {
            if(bLSK)
            {
            	if(Render.mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1)	
            	{
            		enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
            	}
            	else if(Render.mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1)
            	{
            		try
            		{
            			downloadLevel(menu_pos);
            		} catch(Exception ex)            	
                	{}
            	}
            	else
            	{
	                try
	                {
	                	int balance = YourCraft.getCurrent().getBalance(false);
	                	int price = 0;
	                	try
	                	{
	                		// Row 2 is the price column. If it fails to parse, the price stays 0
	                		// and the confirmation path is taken.
	                		price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
	                	} catch(Exception ex)
	                	{}
	                	if(balance >= price)
	                	{
	                		String str = Porting.stringReplace(DrawText.textsAll[3][22], "[S]", strLevels2DownloadOnServer[2][menu_pos]);
	                		str = Porting.stringReplace(str, "[B]", "" + balance);
	                        // The index is boxed into oDialogWindowData for dialog type 4 to read
	                        // when the purchase is confirmed.
	                        oDialogWindowData = new Integer(menu_pos);
	                        enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, true, true, 4, false, true);
	                	}
	                	else
	                	{
	                		String str = DrawText.textsAll[3][26] + "&";
	                		str = str + DrawText.textsAll[3][31] + ": " + price + "&";
	                		str = str + DrawText.textsAll[3][30] + ": " + balance + "&";
	            			if(Porting.strSMSAddMoneyParams != null)
	            			{
	            				str = str + "&" + Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
	            				toSMSDialog(str, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2], 3);
	            			}
	            			else
	            			{
	            		        enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, false, true, 0, false, true);
	            			}
	                	}
	                } catch(YourCraft excYC)
	                {
	                	enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
	                }
            	}
                bLSKHandled = true;
            }
        } else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL
        )
        {
            if(bLSK)
            {
            	if(Render.mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1)
            		enableDialogWindow(DrawText.textsAll[3][20], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
            	else
                {
	                // level_curr is set before the SMS dialog so that the unlock applies to the
	                // chosen level.
	                level_curr = menu_pos;
            		if(Porting.strSMSUnlockLevelParams != null)
            		{
            			String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
            			toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
            		}
                }
                bLSKHandled = true;
            }
        }
        // Only presses not handled above fall through to the static item-to-menu table, and only
        // when it maps the row to a menu (>= 0).
        if(bLSK && !bLSKHandled && iHCCustomMenuToMenu != null && iHCCustomMenuToMenu[menu_pos] > -1)
        {
            iHCCustomMenuSelectedItem = menu_pos;
            setMenu(iHCCustomMenuToMenu[menu_pos], true);        	
        } else if(!bLSK && !bRSKHandled)
        	setMenu(Render.MENU_HC_BACK, false);
        canv.key_code = -1;
    }

	/**
	 * Builds a column-major table: rows 0..3 hold id, name, price and is_purchased, in the order
	 * the fields were requested from the server. A single line with fewer than four tab-separated
	 * fields makes the whole result null.
	 */
	private String[][] parseServerLevelsInfo(String[] levelsInfo)
	{
		String[][] ret_val = new String[4][levelsInfo.length];
		try
		{
			int size = levelsInfo.length;
			for(int i=0; i<size; i++)
			{
				String[] fields = Porting.splitValue(levelsInfo[i], '\t');
				ret_val[0][i] = fields[0];
				ret_val[1][i] = fields[1];
				ret_val[2][i] = fields[2];
				ret_val[3][i] = fields[3];
			}
		}
		catch(Exception ex)
		{
			ret_val = null;
		}
		return ret_val;
	}

	private boolean isLevelDownloaded(String id)
	{
		if(id != null)
		{
			for(int i = 0, size = vDownloadedCustomLevels.size(); i<size; i++)
				if(id.equals(((String[])vDownloadedCustomLevels.elementAt(i))[0]))	
					return true;
		}
		return false;
	}

	private void downloadLevel(int level_index)
	{
		int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500);
		try
		{
			YourCraft yo = YourCraft.getCurrent();
			byte[] byteLevelData = yo.downloadContent(level_id);
			Porting.gc();
			disableDialogWindow();
			// The level is marked as purchased before the data is checked, so an empty download
			// still counts as bought in this list.
			strLevels2DownloadOnServer[3][level_index] = "1";
			if(byteLevelData != null && byteLevelData.length > 0)
			{
				String strStoreError;
				// Downloaded maps are stored in slots offset by 6, past the built-in levels;
				// getDownloadedLevelID is read back with the same offset.
				if((strStoreError = storeMap(byteLevelData, 6 + level_id)) == null)
				{
					vDownloadedCustomLevels.addElement(new String[]{strLevels2DownloadOnServer[0][level_index], strLevels2DownloadOnServer[1][level_index]});
					// The first successful download raises the licence to at least 1 and flags a
					// rank-up before the settings are saved.
					if(licence_curr < 1)
					{
						licence_curr = 1;
						bRankUp = true;
					}
					saveSettings();
					enableDialogWindow(null, DrawText.textsAll[1][46], MENU_HC_BACK, false, true, 0, false, true);
				}
				else
					enableDialogWindow(DrawText.textsAll[3][18], strStoreError, MENU_HC_BACK, false, true, 0, false, true);
			}
		} catch(YourCraft excYC)
		{
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
		}
  	}

	/**
	 * Matches on the display name and returns -1 when no downloaded entry has it.
	 */
	private int getDownloadedLevelID(String name)
	{
		for(int i = 0, size = vDownloadedCustomLevels.size(); i<size; i++)
		{
			String[] level = (String[])vDownloadedCustomLevels.elementAt(i);
			if(name.equals(level[1]))	
				return Integer.parseInt(level[0]);
		}
		return -1;
	}

    static int getRandomDelay()
    {
    	// The remainder lies in -98110..98110, so abs cannot overflow and the result is always
    	// 199876..297986.
    	return Math.abs(rand.nextInt() % 98111) + 199876;
    }
    
    /**
     * Returns a delay that is positive when the vendor matches and negative on some mismatch
     * paths, and records the outcome in hash under the vendor key.
     */
    static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
    {
    	int iRet = getRandomDelay();
    	String strPropertyValue = null;
    	try
    	{
	    	String strVendorKey = new String(str_b1Vendor);
	        String strVendor = midlet.getAppProperty(strVendorKey);
	        strPropertyValue = (String)Porting.strman_items.get(propertyName);
	        // The expected vendor is kept hex-encoded in strman_items and decoded with xorParam,
	        // so it is never a plain literal.
	        String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));
	    	// On a mismatch the negated delay is stored only if the str_b3NoUse2 property equals
	    	// the expected vendor; otherwise hash is left untouched.
	    	if(!strVendor.equals(strVendorEtalon))
	    	{
	    		String temp = new String(str_b3NoUse2);
	    		if(midlet.getAppProperty(temp).equals(strVendorEtalon))
	    			hash.put(strVendorKey, ""+(-iRet));
	    	}
	    	else
	    	{
	    		hash.put(strVendorKey, ""+(iRet));
	    		String temp = new String(str_b6NoUse3);
	    		// Each later put replaces the earlier one, so the final value is "1.0" or "2.0",
	    		// taken from the str_b9NoUse4 property alone.
	    		if(midlet.getAppProperty(temp).equals("1.1"))
	    			hash.put(strVendorKey, "1.1");
	    		else
	    			hash.put(strVendorKey, "1.0");
	    		String temp1 = new String(str_b9NoUse4);
	    		if(midlet.getAppProperty(temp1).equals("1.0"))
	    			hash.put(strVendorKey, "1.0");
	    		else
	    			hash.put(strVendorKey, "2.0");
	    	}
    	}
    	catch(Exception ex)
    	{
    		// The delay is negated only when the expected value was never obtained; exceptions
    		// after that point keep the positive delay.
    		if(strPropertyValue == null)
    		{
    			iRet = -iRet;
    			hash.put(new String(str_b1Vendor), ""+iRet);
    		}
    	}
    	return iRet;
    }
}
