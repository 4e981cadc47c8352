/*
 * Keeps a midlet's static configuration and text state and the helpers around it. strman_init
 * loads a key/value resource into the shared strman_items table, and the getProperty overloads
 * read it as string, int or boolean, following values that point at descriptor properties.
 * initGameTexts moves the numbered text entries into the DrawText.textsAll arrays and reads the
 * game, provider and language IDs. initConnectionParams reads those texts and IDs to set up SMS,
 * WAP and online parameters, so calling it before initGameTexts leaves those inputs null. The rest
 * are string splitting, word wrapping, replacement and stream helpers.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Porting {

	/**
	 * Compile-time switch; when false, initConnectionParams never enables WAP, skips the online
	 * init, and getSupportStr returns null at once.
	 */
	public static final boolean HTTP_ENABLED = true;

	/**
	 * Resource path that initGameTexts hands to strman_init in modified-UTF-8 mode.
	 */
	public static final String RES_FILE_NAME = "/sn8p";
	public static final String GG_LOGO_FILE_NAME = "";
	public static final String HC_LOGO_FILE_NAME = "";
	public static final String MENU_BACK_FILE_NAME = "";
	public static final String SPLASH_FILE_NAME = "";
	public static final String WRONGDISPORIENT_FILE_NAME = "";

	public static final String PROP_CNTRL_DISP = "ORIENT";
	public static final String PROP_FSCR = "";
	public static final String PROP_LSK_1 = "";
	public static final String PROP_LSK_2 = "";
	public static final String PROP_RSK_1 = "";
	public static final String PROP_RSK_2 = "";

	/**
	 * Keys looked up through the getProperty overloads in strman_items, or in the descriptor when
	 * an entry carries the redirect prefix.
	 */
	public static final String PROP_PRODUCTIVITY = "PRODY";
	public static final String PROP_MAX_PRODUCTIVITY = "PRODMAX";
	public static final String PROP_MIN_PRODUCTIVITY = "PRODMIN";

	public static final int STR0_CONTINUE = 0;
	public static final int STR0_NEW_GAME = 1;
	public static final int STR0_HELP = 2;
	public static final int STR0_ABOUT = 3;
	public static final int STR0_MORE_GAMES = 4;
	public static final int STR0_LOAD_MAP = 13;
	public static final int STR0_SELECT_MAP = 14;
	public static final int STR0_SMS = 39;
	public static final int STR0_DELETE_MAP = 40;
	public static final int STR0_ATTENTION = 41;

	/**
	 * These indexes are used with DrawText.textsAll[1] in this class, so a number may repeat in
	 * another group without clashing.
	 */
	public static final int STR1_RANK_RESTRICTION = 30;
	public static final int STR1_NO_MAPS = 40;
	public static final int STR1_MAX_BU = 37;
	public static final int STR1_CHECK_UPDATE = 42;
	public static final int STR1_DLD_MAP_Q = 45;
	public static final int STR1_DLD_MAP_OK = 46;
	public static final int STR1_RMS_FULL = 47;
	public static final int STR1_DELETE_MAP_Q = 48;
	public static final int STR1_TRANSFER_DATA = 44;
	public static final int STR1_ABOUT = 0;
	public static final int STR1_SERVER_CONNECT_ERROR = 50;

	/**
	 * These indexes are used with DrawText.textsAll[3]; positions follow the order in which
	 * initGameTexts builds that array from keys "3_0", "3_1" and so on.
	 */
	public static final int STR_TELL_A_FRIEND_Q = 1;
	public static final int STR_MNU_TELL_A_FRIEND = 0;
	public static final int STR_OK = 2;
	public static final int STR_CANCEL = 3;
	public static final int STR_ENTER_NUMBER = 4;
	public static final int STR_SMS_SENDING = 5;
	public static final int STR_SMS_OK = 6;
	public static final int STR_SMS_FAIL = 7;
	public static final int STR_REPEAT_Q = 8;
	public static final int STR_ONLINE = 9;
	public static final int STR_SMS_LEVEL_Q = 10;
	public static final int STR_RANK_UP = 12;
	public static final int STR_ERROR = 18;
	public static final int STR_MAP_ALREADY_OPENED = 19;
	public static final int STR_OPEN_MAP = 20;
	public static final int STR_BUY_NOTE = 22;
	public static final int STR_REGISTER = 15;

	public static final int STR_LANGUAGE = 11;
	public static final int STR_ONLINE_SERVICE_HELP = 13;
	public static final int STR_PASSWORD_REPEAT = 39;
	public static final int STR_EMAIL = 40;
	public static final int STR_RATING = 41;
	public static final int STR_PASSWORD = 17;
	public static final int STR_PHONE_NUMBER = 48;
	public static final int STR_NAME = 16;
	public static final int STR_ADD_MONEY = 32;
	public static final int STR_PROFILE = 33;
	public static final int STR_ACHIEVEMENTS = 35;
	public static final int STR_ACHIEVEMENT_UNLOCKED = 36;
	public static final int STR_ACHIEVEMENT_CAMPAIGN = 37;
	public static final int STR_ACHIEVEMENT_SINGLE = 38;
	public static final int STR_SYNCH_Q = 42;
	public static final int STR_OPERATION_OK = 43;
	public static final int STR_SHOW_PASSWORD = 45;
	public static final int STR_RECOVERY_Q = 47;
	public static final int STR_PASSWORD_RECOVERY = 46;
	public static final int STR_ACCOUNT = 30;
	public static final int STR_LOGIN = 14;
	public static final int STR_PRICE = 31;
	public static final int STR_PHC_ERROR_1 = 23;
	public static final int STR_PHC_ERROR_2 = 24;
	public static final int STR_PHC_ERROR_3 = 25;
	public static final int STR_PHC_ERROR_4 = 26;
	public static final int STR_PHC_ERROR_5 = 27;
	public static final int STR_PHC_ERROR_6 = 28;
	public static final int STR_PHC_ERROR_7 = 29;
	public static final int STR_PHC_ERROR_10 = 44;
	public static final int STR_PHC_ERROR_13 = 49;
	public static final int STR_PLANETA_HEROCRAFT = 21;
	public static final int STR_SMS_ADD_MONEY_Q = 34;
	public static final int STR_PASSWORD_SENT = 50;
	public static final int STR_PAUSE = 51;

	public static final String STRMAN_SINGLE_LANG = "";
	public static final String STRMAN_SETTINGS_ONLY = "";

	public static final String SELECT_LANGUAGE = "Select language";

	/**
	 * Set by init and cleared by destroy; while null, getResourceAsStream returns null and
	 * redirected getProperty lookups give null through their catch.
	 */
	protected static aow2 midlet = null;
	public static String strSMSC = null;
	public static String strVersion = "1.0.0";
	/**
	 * Starts as the default version; initVersion rebuilds it with the provider ID appended.
	 */
	public static String strVersionPROVID = strVersion;
	public static String strWapUrl = null;
	public static String strDefenceWapUrl = null;
	public static boolean bWapJava = false;
	public static boolean bSmsJava = false;
	public static String strSupportURL = null;
	public static String strTellAFriendSMSText = null;
	public static String[] strSMSUnlockLevelParams = null;
	public static String[] strSMSAddMoneyParams = null;
	public static String strGameID = null;
	public static String strProvID = null;
	public static String strLangID = null;
	public static String strProductID = null;
	public static String strPortID = null;
	/**
	 * Keeps 1 when the ADDCRD property is missing or fails to convert in initConnectionParams.
	 */
	public static int iAddCrd = 1;
	public static boolean bSupportPause = false;
	public static byte currentLang = -1;
	/**
	 * strman_init and the GMG reader take a value as starting two characters after this delimiter,
	 * so entries look like "NAME: value".
	 */
	private static final char STRMAN_DELIMITER = ':';
	/**
	 * A stored value that begins with this prefix names a descriptor property; getProperty strips
	 * it and reads that property from the midlet.
	 */
	private static String STRMAN_JADPRP = "JADPRP-";
	/**
	 * Shared by every loader and lookup here; initGameTexts removes the numbered text keys once it
	 * has copied them.
	 */
	public static Hashtable strman_items = new Hashtable();
	public final static byte[] GAME_NAME_UPD = {};
	public static final byte[] GAME_NAME_4_SERGEY = {};
	private final static byte[] UPDATE_URL = {};
	private static byte[] str_smsc = {};
	public static String[] defenceSMSParams = null;
	public static byte[] UMGD = {};
	public static String strUMGD = null;

    /**
     * Must run before the other init methods because resource loading and descriptor lookups go
     * through the stored midlet.
     */
    public static void init(aow2 midlet_){
    	midlet = midlet_;
        // Builds the string from the byte array with the platform default charset.
        strUMGD = new String(UMGD);
    }

    /**
     * Reads the SMS flag, then the SMSC number and SMS price tables, then the WAP flag, support
     * URL and online service, and last the defence SMS parameters; each later step reads fields
     * that earlier steps set.
     */
    public static void initConnectionParams(){
        {
            {
            	// SMS properties
                boolean b = getProperty(new String(new byte[]{}), 0) > 0;
                bSmsJava = b;

                if (bSmsJava) {
                    strSMSC = getSMSC();
                    // The leading '+' is dropped so region prefixes compare against digits only,
                    // e.g. "+380501234567" becomes "380501234567".
                    if((strSMSC != null) && strSMSC.startsWith("+"))
                        strSMSC = strSMSC.substring(1);
                    strTellAFriendSMSText = getPropertyNoEmpty("TAFSMS");

            		String UA_SRC = "[USER_AGENT]";
			        String UA_PRP = "SMSUA";
			        // Index 2 of the parsed array is the message prefix, where the user-agent
			        // placeholder is replaced; a missing SMSUA property makes stringReplace remove
			        // the placeholder.
			        strSMSUnlockLevelParams = parseSMSParams(getProperty("UNLKS"), strSMSC);
			        if (strSMSUnlockLevelParams != null)
				        strSMSUnlockLevelParams[2] = stringReplace(strSMSUnlockLevelParams[2], UA_SRC, getProperty(UA_PRP));
			        strSMSAddMoneyParams = parseSMSParams(getProperty("ADDMS"), strSMSC);
			        if (strSMSAddMoneyParams != null)
			        {
				        strSMSAddMoneyParams[2] = stringReplace(strSMSAddMoneyParams[2], UA_SRC, getProperty(UA_PRP));
				        try {
							// Any exception in the hex conversion or the parse leaves iAddCrd at
							// its previous value.
							iAddCrd = Integer.parseInt(new String(YourCraft.hexToBytes(Porting.getProperty("ADDCRD"), GreatCanvas.iDefenceSMSXorer, false)));
						} catch (Exception e) {}
						DrawText.textsAll[3][STR_SMS_ADD_MONEY_Q] = Porting.stringReplace(DrawText.textsAll[3][STR_SMS_ADD_MONEY_Q], "", "" + iAddCrd);
			        }
                }
            }
	            // WAP properties
	            bWapJava = HTTP_ENABLED && getProperty(new String(new byte[]{}), false);
		        if (bWapJava) {
		        	strSupportURL = getSupportStr();

		            String wapKey = "";
		            strWapUrl = getPropertyNoEmpty(wapKey);
		            // A value that doesn't start with the HTTP prefix is taken as a descriptor
		            // property name: storing it back with the redirect prefix makes the second
		            // lookup return that property's value.
		            if ((strWapUrl != null) && (!strWapUrl.startsWith(new String(Render.str_httpSlash)))) {
		                setProperty(wapKey, STRMAN_JADPRP + strWapUrl);
		                strWapUrl = getPropertyNoEmpty(wapKey);
		            }

		            strDefenceWapUrl = strWapUrl;
		        	boolean b_HCOC = HTTP_ENABLED && getProperty("HCOC", false);
					// The online service starts only when its flag is on and add-money SMS
					// parameters were parsed in the SMS step above.
					if (b_HCOC && strSMSAddMoneyParams != null)
					{
						// In the error array, slot 0 holds the connection error and slots 1–7, 10
						// and 13 the matching PHC error texts; slots 8, 9, 11 and 12 are null.
						YourCraft.init(midlet,
	                            new String[] { DrawText.textsAll[1][STR1_SERVER_CONNECT_ERROR],
	                                    DrawText.textsAll[3][STR_PHC_ERROR_1],
	                                    DrawText.textsAll[3][STR_PHC_ERROR_2],
	                                    DrawText.textsAll[3][STR_PHC_ERROR_3],
	                                    DrawText.textsAll[3][STR_PHC_ERROR_4],
	                                    DrawText.textsAll[3][STR_PHC_ERROR_5],
	                                    DrawText.textsAll[3][STR_PHC_ERROR_6],
	                                    DrawText.textsAll[3][STR_PHC_ERROR_7],
					                    null,
					                    null,
					                    DrawText.textsAll[3][STR_PHC_ERROR_10],
					                    null,
					                    null,
					                    DrawText.textsAll[3][STR_PHC_ERROR_13]
	                            },
					                    new String[] { DrawText.textsAll[3][STR_LOGIN],
					                            DrawText.textsAll[3][STR_REGISTER],
					                            DrawText.textsAll[3][STR_OK],
					                            DrawText.textsAll[3][STR_CANCEL],
					                            DrawText.textsAll[3][STR_NAME],
					                            DrawText.textsAll[3][STR_PASSWORD],
					                            DrawText.textsAll[3][STR_PASSWORD_REPEAT],
	                                            DrawText.textsAll[3][STR_EMAIL],
	                                            DrawText.textsAll[3][STR_SHOW_PASSWORD],
	                                            DrawText.textsAll[3][STR_PASSWORD_RECOVERY],
	                                            DrawText.textsAll[3][STR_PHONE_NUMBER]},
	                            strLangID, new String(GAME_NAME_4_SERGEY), strGameID,
	                            getProperty("", false),
	                            getProperty("HCOCL", false), 2);
						// In local account mode the support URL is cleared, so nothing later reads
						// it.
						if (YourCraft.bLocalAccountMode)
							strSupportURL = null;
					}
		        }
	            // DefenceParams processing
	        	try {
					// Any exception while parsing leaves defenceSMSParams at its previous value.
					defenceSMSParams = parseSmsParams(getPropertyNoEmpty(new String(new byte[]{})));
				} catch (Exception e) {}
        }
	}

  	/**
  	 * Loads the text resource into strman_items, then builds one String array per text category
  	 * and reads the IDs and flags used by initConnectionParams and getSupportStr.
  	 */
  	public static void initGameTexts(){
		String strInitLang = "";
		{
	        try {
	        	// An IOException is swallowed, so entries read before the failure stay in
	        	// strman_items.
	        	strman_init(Porting.RES_FILE_NAME, true, strInitLang);
	        } catch (IOException ex) {}
		}

        // Collection and a short sleep between phases give the device time to free the loader's
        // memory.
        System.gc();
        Porting.pause(10);
        {
        	Vector vecArr = new Vector(200);
        	String strIndexKey;
        	// Copies keys "type_0", "type_1", … in order and stops at the first missing index;
        	// e.g. with "3_0" to "3_2" present and "3_3" absent, textsAll[3] gets three strings,
        	// and any entry after a gap stays in the table.
        	for (int text_type = 0; text_type < DrawText.textsAll.length; text_type++) {
        		int i = 0;
        		while (true) {
        			strIndexKey = ""+text_type+"_"+i;
        			Object objVal = strman_items.get(strIndexKey);
        			if (objVal == null)
        				break;
        			// Removing each copied entry keeps the text only in the new array.
        			strman_items.remove(strIndexKey);
        			vecArr.addElement(objVal);
        			i++;
        		}
        		DrawText.textsAll[text_type] = Porting.vector2strArray(vecArr);
        		// The vector is reused for the next category; vector2strArray has already copied
        		// its contents.
        		vecArr.removeAllElements();
        		System.gc();
        		Porting.pause(10);
        	}
        }

        // Read after loading because strman_init fills the table these lookups search.
        strGameID = getProperty("GAME_ID");
        strProvID = getProperty("PROV_ID");
        strLangID = getProperty("LANG_ID");

        bSupportPause = getProperty("", false);
        ImageFont.defaultFont = getProperty("DEFFNT", false);
        gc();

        /***************************/
        /** CHECKING GMG SETTINGS **/
        /***************************/

	    int i_GMG_Support = getProperty("gmgPlayerX", 0);

        // The settings file and descriptor are examined only when gmgPlayerX parses to exactly 1;
        // other values and non-numbers skip the block.
        if (i_GMG_Support == 1)
        {
	        boolean GMG_Mode = false;
	        String GMG_URL = "";
            DataInputStream settingsStream = null;
	        try {
		        // The file is read as CR-terminated byte lines, not modified UTF-8, and any
		        // exception while opening or reading leaves the defaults set above.
		        settingsStream = new DataInputStream(Porting.getResourceAsStream("/GMG/GMG_settings.txt"));
		        String line;
		        int i;

		        if (settingsStream != null)
		        {
			        try {
				        while ((line = Porting.readLine(settingsStream, false)) != null)
				        {
					        i = line.indexOf(':');
					        if (i > -1)
					        {
						        String lineName = line.substring(0, i);

						        if (lineName.equals(""))
						        {
						        	String value = line.substring(i + 2, line.length());

							        if (value.equals("Off"))
							        	GMG_Mode = false;
							        else if (value.equals(""))
							        	GMG_Mode = true;
						        }

						        if (lineName.equals(""))
						        {
							        i += 2;
							        GMG_URL = line.substring(i, line.length());
						        }
					        }
				        }
			        }
			        catch(EOFException e) {}

			        settingsStream.close();
		        }
	        }
	        catch(Exception e) {}

	        // A descriptor property, or failing that a system property, takes precedence over the
	        // file setting.
	        String midletProperty = midlet.getAppProperty("");
	        if (midletProperty == null)
	        	midletProperty = System.getProperty("");
	        if (midletProperty != null)
	        {
		        if (midletProperty.equals("Off"))
		        	GMG_Mode = false;
		        else if (midletProperty.equals(""))
		        {
		        	midletProperty = midlet.getAppProperty("");
		        	if (midletProperty == null)
		        		midletProperty = System.getProperty("");
		        	if (midletProperty != null)
		        	{
		        		GMG_Mode = true;
		        		GMG_URL = midletProperty;
		        	}
		        }
	        }

	        // The URL is stored only when the mode is on and a non-empty URL was found; otherwise
	        // the same key is overwritten.
	        if (GMG_Mode && GMG_URL.length() > 0)
	        {
	        	Porting.setProperty("", GMG_URL);
	        }
	        else
	        	Porting.setProperty("", "");
        }
    }

  	public static final void initVersion(){
	    // Changes the shared key that the hex conversions in initConnectionParams and
	    // parseSmsParams pass along, so the values they produce depend on whether this has already
	    // run.
	    GreatCanvas.iDefenceSMSXorer += 2;
        {
            // Without the descriptor property the default "1.0.0" stays; with strProvID "42" the
            // combined string becomes "1.0.0 (42)".
            String tmp_strVersion = midlet.getAppProperty("com.dorredex.artofwar2.talvetro.tnb.MIDlet-Version");
            if (tmp_strVersion != null)
            	strVersion = tmp_strVersion;
            strVersionPROVID = strVersion;
            if (strProvID != null)
            	strVersionPROVID += (" (" + strProvID + ")");
        }
	}

  	public static void destroy(){
  		midlet = null;
  	}

  	/**
  	 * Returns one line, or null when nothing was read, so an empty line ends the callers' read
  	 * loops just as end of stream does.
  	 */
  	public static final String readLine(DataInputStream in, boolean isJavaUTF) throws IOException
    {
        String s;

        if(isJavaUTF)
            s = in.readUTF();
        else{
            StringBuffer buf = new StringBuffer();

            try{
	            while(true)
	            {
	                byte ch = in.readByte();
	                if(ch == 13){
	                    in.readByte();
	                    break;
	                }
	                buf.append((char)ch);
	            }
            }
            catch (Exception e) {}
            // Any exception, including end of stream, ends the line, so a last line with no CR is
            // still returned.
            s = buf.length() > 0 ? buf.toString() : null;
        }

        return s;
    }

	/**
	 * Reads "NAME: value" lines into strman_items in one of three modes set by strLang: settings
	 * only, single language, or one chosen language.
	 */
	public static void strman_init(String fileName, boolean isJavaUTF, String strLang) throws IOException
    {
		System.out.println("Open file:"+fileName);
		int index;
        // In settings mode, non-translation entries are stored and reading stops at the first
        // translation entry; in the other modes only translation entries are stored.
        boolean bSettingsOnly = STRMAN_SETTINGS_ONLY.equals(strLang);
        boolean bSingleLang = STRMAN_SINGLE_LANG.equals(strLang);
        // In modified-UTF-8 mode the loop ends when readUTF throws EOFException, which the catch
        // below absorbs.
        DataInputStream in = Porting.getDataInputStream(Porting.getResourceAsStream(fileName));
        if (in != null)
        try {
            while (true) {
                String s = Porting.readLine(in, isJavaUTF);
                if(s == null)
                    break;
                if ((index = s.indexOf(STRMAN_DELIMITER)) > -1)
                {
                    String name = s.substring(0, index);
                    String value = s.substring(index + 2, s.length());
                    // A translation entry is recognised by 'T' at position 0 and '_' at position
                    // 2; a name shorter than three characters throws
                    // StringIndexOutOfBoundsException out of the method after the stream is
                    // closed.
                    boolean bTranslateProp = (name.charAt(0) == 'T') && (name.charAt(2) == '_');
                    if (bSettingsOnly) {
                        if (bTranslateProp)
                            break;
                    } else {
                        if (!bTranslateProp)
                            continue;
                        if (!bSingleLang) {
                            // For a chosen language the suffix must match and is removed, e.g.
                            // with strLang "EN" the name "TX_NAMEEN" is stored as "TX_NAME" and
                            // "TX_NAMEDE" is skipped.
                            if (!name.endsWith(strLang))
                                continue;
                            name = name.substring(0, name.length() - strLang.length());
                        }
                    }
                    // A repeated name replaces the earlier value.
                    strman_items.put(name, value);
                    System.out.println("strman_items.put('"+name+"', '"+value+"')");
                }
            }
        }
        catch (EOFException e) {}
        finally
        {
            if(in != null)
                in.close();
        }
    }

    /**
     * Returns the raw table value, or for a value such as "JADPRP-GAME_ID" the descriptor property
     * "GAME_ID" after trimming; any Throwable during that lookup, such as a null midlet, yields
     * null.
     */
    public static String getProperty(String key)
    {
    	String ret = (String) strman_items.get(key);
    	if ((ret != null) && (ret.startsWith(STRMAN_JADPRP))) {
    		try {
                ret = midlet.getAppProperty(ret.substring(STRMAN_JADPRP.length()).trim());
    		} catch (Throwable tAny) {
    			ret = null;
    		}
    	}
        return ret;
    }

  	public static String getProperty(String key, String defValue) {
  		String ret = getProperty(key);
  		if (ret == null)
  			ret = defValue;
  		return ret;
  	}

  	public static int getProperty(String key, int defValue){
  		try {if (key == Ai.strDefenceParamID[3])midlet.canv.ai.lDefencePlusChek -= midlet.canv.ai.lDefencePlusChek;} catch (Exception e) {}
  		String val = getProperty(key);
  		int res = defValue;
  		if (val != null) {
    		try {
				// A value that isn't a decimal int keeps the default, e.g. "12" gives 12 and "abc"
				// gives defValue.
				res = Integer.parseInt(val);
			} catch (Exception e) {}
  		}
  		return res;
  	}

  	public static boolean getProperty(String key, boolean defValue){
  		String val = getProperty(key);
  		boolean res = defValue;
  		if (val != null) {
  			// Only "true", "TRUE" and "1" give true; any other present value, such as "yes", gives
  			// false, not the default.
  			res = "true".equals(val) || "TRUE".equals(val) || ("1".equals(val));
  		}
  		return res;
  	}

    public static void setProperty(String key, String value)
    {
    	strman_items.put(key, value);
    }

    public static String getPropertyNoEmpty(String key)
    {
        String val = getProperty(key);
        // A value that is blank after trimming counts as missing.
        return (val != null) && (val.trim().length() < 1) ? null : val;
    }

	/**
	 * Expects four '%'-separated groups, regions%numbers%prefixes%prices, each '|'-separated and
	 * of equal length, and returns {region, number, prefix, price} or null.
	 */
	public static String[] parseSMSParams(String smsParams, String smsC)
	{
        String ret_val[] = (String[]) null;
        if (smsParams != null) {
            String strAllParams[] = splitValue(smsParams, '%');
            if ((strAllParams != null) && (strAllParams.length == 4)) {
                String strRegions[] = splitValue(strAllParams[0], '|');
                String strNumbers[] = splitValue(strAllParams[1], '|');
                String strPrefixes[] = splitValue(strAllParams[2], '|');
                String strPrices[] = splitValue(strAllParams[3], '|');
                int arrlen = strRegions.length;
                if ((strNumbers.length == arrlen) && (strPrefixes.length == arrlen) && (strPrices.length == arrlen)) {
                    // With a single region no SMSC is needed, and slot 0 stays null.
                    if (strRegions.length == 1) {
                        if ((strNumbers[0].length() > 0) && (strPrefixes[0].length() > 0) && (strPrices[0].length() > 0)) {
                            ret_val = new String[4];
                            ret_val[1] = strNumbers[0];
                            ret_val[2] = strPrefixes[0];
                            ret_val[3] = strPrices[0];
                        }
                    } else {
                        // With several regions the first region that prefixes smsC wins; e.g.
                        // "380|7%1111|2222%A|B%1|2" with smsC "7912" gives {"7", "2222", "B",
                        // "2"}, and a matched region with an empty field gives null without trying
                        // later regions.
                        if ((smsC != null) && (smsC.length() > 0)) {
                            for (int i=0; i<strRegions.length; i++) {
                                if (smsC.startsWith(strRegions[i])) {
                                    if ((strNumbers[i].length() > 0) && (strPrefixes[i].length() > 0) && (strPrices[i].length() > 0)) {
                                        ret_val = new String[] {strRegions[i], strNumbers[i], strPrefixes[i], strPrices[i]};
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (ret_val != null) {
                    	try {
                            // A non-empty HC-MP-suffix descriptor property is appended to the
                            // prefix after a space; a Throwable here leaves the result unchanged.
                            String strHC_MP_suffix = midlet.getAppProperty("HC-MP-suffix");
                            if ((strHC_MP_suffix != null) && (strHC_MP_suffix.length() > 0))
                            	ret_val[2] += " " + strHC_MP_suffix;
                    	} catch (Throwable t) {}
                    }
                }
            }
        }
        return ret_val;
    }

	/**
	 * Wraps text into lines no wider than bitmapsWidth, treating '&' and '\n' as forced breaks;
	 * separators are dropped, and any exception returns the lines built so far.
	 */
	public static Vector splitText(int bitmapsWidth, String Text, ImageFont pFont)
	{
		char[] breakChars = {};

		String textToSplit = Text.replace('&', '\n');
		Vector vLines = new Vector();
		// A zero or negative width yields an empty vector instead of looping with nothing able to
		// fit.
		if ( bitmapsWidth <= 0 ) {
			return vLines;
		}
		int start, end = -1, width, lines_count = 0;
		boolean breakWord = false;
		while ( true )
		{
			// After a forced word cut the next line starts exactly at the cut, and end is moved
			// one back so the scan below begins there.
			if ( !breakWord  ) {
				start = end + 1;
			}
			else {
				breakWord = false;
				start = end;
				end--;
			}
			while ( true )
			{
				try {
					// 'next' is the candidate end of the line, 'end' the last accepted one
					int next = textToSplit.indexOf( " ", end + 1 );
					if ( next == -1 ) {
						next = textToSplit.length();
					}
					// A newline before the next space ends the candidate at the newline, so forced
					// breaks win over width.
					int end_lmt = textToSplit.indexOf( "\n", end + 1 );
					if ( end_lmt == -1 ) {
						end_lmt = textToSplit.length();
					}
					if ( end_lmt < next ) {
						next = end_lmt;
					}
					width = pFont.stringWidth( textToSplit.substring( start, next ) );
					// E.g. with room for five characters, "aa bb cc" accepts "aa" and then "aa
					// bb"; "aa bb cc" is too wide, so the line is cut at the last accepted space,
					// giving "aa bb" and then "cc".
					if ( width > bitmapsWidth )
					{
						// we will break this word since it doesn't fit and its alone in a line
						if ( end < start )
						{
							int len;
							// Finds the longest prefix of the lone word that is still narrower
							// than the width, counting one character past it.
							for ( len = 0; ((start + len) < textToSplit.length())
									&& (pFont.stringWidth( textToSplit.substring( start, start + len ) ) < bitmapsWidth); len++ ) {}
							String delim_test = textToSplit.substring( start, start + len - 1 );

							// prefer to cut just after a break char
							for ( int pos = len - 1; pos > 0; pos-- )
							{
								// With an empty breakChars list this search finds nothing and the
								// cut length stays as measured.
								boolean found = false;
								for ( int ch_i=0; ch_i < breakChars.length; ch_i++ )
								{
									if ( delim_test.charAt( pos - 1 ) == breakChars[ ch_i ] )
									{
										found = true;
										break;
									}
								}
								if ( found ) {
									len = pos + 1;
									break;
								}
							}
							breakWord = true;
							// The cut keeps len - 1 characters, the last count at which the width
							// still held.
							next = start + (len - (breakWord ? 1 : 0) );
						}
						else {
							next = end;
						}
					}
					else if ( (next != end_lmt) && (next != textToSplit.length()) ) {
						// A candidate that fits and ends at a space is accepted, and the scan
						// moves on to the next space.
						end = next;
						continue;
					}
					if ( vLines != null ) {
						vLines.addElement( textToSplit.substring( start, next ) );
					}
					lines_count++;
					// Reaching the end of the text ends wrapping after the last line is added.
					if ( next >= textToSplit.length() ) {
						return vLines;
					}
					end = next;
					break;
				}
				catch ( Exception ex ) {
					return vLines;
				}
			}
		}
	}

	/**
	 * Replaces every occurrence by scanning again from the start each time, e.g. ("a[X]b[X]",
	 * "[X]", "1") gives "a1b1"; a null src gives null and a null replace removes the matches.
	 */
	public static String stringReplace(String src, String find, String replace)
	{
		String retVal = src;
		if (src == null)
			return null;
		if (find == null || find.length() == 0)
			return src;
		if (replace == null)
			replace = "";
        try {
            int iPos;
            while (true) {
                if ((iPos = retVal.indexOf(find)) < 0)
                    break;
                retVal = retVal.substring(0, iPos) + replace + retVal.substring(find.length() + iPos);
            }
            return retVal;
        } catch (Exception e) {}
        return retVal;
    }

    /**
     * Counts delimiters to size the array, then fills it from the end with lastIndexOf, so empty
     * fields are kept, e.g. "a|b||c" gives {"a", "b", "", "c"}; a null Value throws
     * NullPointerException.
     */
    public static String[] splitValue(String Value, char Delimeter){
        String[] Values;
        int ValuesLen = 1;

        for (int i=0; i<Value.length(); i++)
            if (Value.charAt(i)==Delimeter)
                ValuesLen++;

        Values = new String[ValuesLen];

        while ((--ValuesLen)>0){
            Values[ValuesLen] = Value.substring(Value.lastIndexOf(Delimeter) + 1);
            Value = Value.substring(0, Value.lastIndexOf(Delimeter));
        }

        Values[0] = Value;

        return Values;
    }

	/**
	 * Returns false for a null URL or any exception from the midlet call; the short pause comes
	 * before the request.
	 */
	public static boolean platformRequest(String URL)
    {
		if (URL == null)
			return false;
		Porting.pause(20);
    	boolean result = false;
        try
        {
        	    result = midlet.platformRequest(URL);
        }
        catch(Exception e) {}
        return result;
    }

    /**
     * Checks the SMSC prefix first and System.MCC second, returning the second column of the first
     * matching row, or strDefault when neither matches.
     */
    public String getCountry(String strDefault)
    {
        String[][] smscCodes = {
            {"380", ""}, // UA
            {"7", ""},   // RU & KZ
        };
        String[][] mccCodes = {
        	{"255", ""}, // UA
        	{"250", ""}, // RU
        };

		String ret_val = strDefault;
		String mcc = null;
        String smsc = getSMSC();
        int i;
        if (smsc != null) {
        	if (smsc.startsWith("+"))
        		smsc = smsc.substring(1);
            for (i=0; i<smscCodes.length; i++) {
            	if (smsc.startsWith(smscCodes[i][0])) {
            		ret_val = smscCodes[i][1];
            		return ret_val;
            	}
            }
        }
        try {mcc = System.getProperty("System.MCC");} catch (Throwable t) {}
        if (mcc != null) {
	        for (i=0; i<mccCodes.length; i++) {
	        	if (mcc.equals(mccCodes[i][0])) {
	        		ret_val = mccCodes[i][1];
	        		return ret_val;
	        	}
	        }
		}
        return ret_val;
    }

    /**
     * Returns null unless HTTP is enabled, its flag property is true and all three IDs are set;
     * the URL is a base prefix plus a Base64 query that carries a CRC32 of the IDs, version and
     * current time.
     */
    private static String getSupportStr() {
        String ret_val = null;
        if (!HTTP_ENABLED || !getProperty("", false))
            return ret_val;
        if ((strGameID != null) && (strProvID != null) && (strLangID != null)) {
            try {
        		String url = new String(UPDATE_URL);
                String url2 = new String(GAME_NAME_UPD);
                long msec = System.currentTimeMillis();

    			// The time in milliseconds goes into both the checksum and the query, so each call
    			// produces a different URL.
    			long crc32 = CRC32.calculate(url2 + strGameID + strLangID + strProvID + msec + strVersion);

            	url2 = YourCraft.base64EncodeString(""+strGameID+"&lng="+strLangID+""+strProvID+"&port="+crc32+""+msec+""+strVersion);
            	ret_val = url + url2;
            } catch (Exception e) {}
        }
        return ret_val;
    }

    public static InputStream getResourceAsStream(String name) {
    	// With no midlet set there is no stream, and callers receive null.
    	return (midlet == null) ? null : GetResource.getResourceAsStream(name, midlet);
    }

    public static String getSMSC()
    {
		String ret_val = null;
        try {
        	// The SMSC comes from a system property; platforms that throw or lack it give null.
        	ret_val = System.getProperty(new String(str_smsc));
        } catch (Throwable t) {}
        return ret_val;
    }

    public static void pause(long ms)
    {
        // Sleeps at least 3 ms, e.g. pause(0) sleeps 3; an interrupt ends the sleep early without
        // rethrowing.
        long delayTime = ms < 3 ? 3 : ms;
        try
        {
            Thread.sleep(delayTime);
        }
        catch(InterruptedException e) {}
    }

    public static void gc() {
    	System.gc();
    	pause(50);
    }

    /**
     * When BUFRD is true the whole source is copied into memory in 1024-byte chunks first; an
     * IOException keeps the bytes read so far.
     */
    public static final DataInputStream getDataInputStream(InputStream is) {
    	DataInputStream stream = null;
    	byte[] b = new byte[1024];
    	if (Porting.getProperty("BUFRD", false)) {
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		try {
	    		int readed;
	    		while ((readed = is.read(b)) != -1) {
	    		    baos.write(b, 0, readed);
	    		}
			} catch (IOException e) {}
			stream = new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
    	} else {
    		stream = new DataInputStream(is);
    	}
    	return stream;
    }

	/**
	 * Elements must be Strings, or the cast throws ClassCastException.
	 */
	public static String[] vector2strArray(Vector v) {
		int iVSize = v.size();
		String[] retval = new String[iVSize];
		for (int i=0; i<iVSize; i++)
			retval[i] = (String)(v.elementAt(i));
		return retval;
	}

	/**
	 * Elements must be Integers; each is unboxed into the int array.
	 */
	public static int[] vector2iArray(Vector v) {
		int iVSize = v.size();
		int[] retval = new int[iVSize];
		for (int i=0; i<iVSize; i++)
			retval[i] = ((Integer)(v.elementAt(i))).intValue();
		return retval;
	}

	// Decodes a hex string xored with the SMS key into '|'-separated SMS params
	static String[] parseSmsParams(String xoredString) {
		String[] params = (String[]) null;
		// Bytes come from the hex string with the shared SMS key and are read back as one
		// modified-UTF-8 string; a read failure returns null.
		byte [] byteBuf = YourCraft.hexToBytes(xoredString, GreatCanvas.iDefenceSMSXorer, true);
		ByteArrayInputStream bais = new ByteArrayInputStream(byteBuf);
		DataInputStream dataInput = new DataInputStream(bais);
		String decoded;
		try {
			decoded = dataInput.readUTF();
		} catch (Exception e) {
			return null;
		}
		finally {
			try {
				dataInput.close();
				bais.close();
			} catch (Exception e){}
		}
		String[] temp = splitValue(decoded,'|');
		// Fewer than eight '|' fields give null; otherwise slots 0 and 1 come from fields 0 and 1,
		// and in SMS mode slots 4 and 5 come from fields 5 and 6, otherwise slot 4 comes from
		// field 7.
		if (temp.length > 7){
			params = new String[6];
			params[0]=temp[0];
			params[1]=temp[1];
			if (bSmsJava) {
				params[4]=temp[5];
				params[5]=temp[6];
			} else {
				params[4]=temp[7];
			}

			// per-country numbers, texts and prices
			if (temp.length == 10) {
				// Without an SMSC or a matching country prefix nothing can be chosen, so the whole
				// result is null.
				String smsCC = strSMSC;
				if (smsCC == null)
					return null;
				if (smsCC.startsWith("+"))
					smsCC = smsCC.substring(1);
				String[] numbers = splitValue(temp[3], ';');
				String[] sms = splitValue(temp[4], ';');
				String[] countries = splitValue(temp[8],';');
				String[] prices = splitValue(temp[9],';');
				for (int i = 0; i < countries.length; i++) {
					if (smsCC.startsWith(countries[i])) {
						params[1] += numbers[i]+" ("+prices[i]+").";
						if (bSmsJava)
							params[1] += " "+temp[2];
						params[2] = numbers[i];
						params[3] = sms[i];
						return params;
					}
				}
				return null;
			} else {
				// With eight or nine fields in SMS mode, fields 3 and 4 are used directly as
				// number and text.
				if (bSmsJava) {
					params[1] += " "+temp[2];
					params[2] = temp[3];
					params[3] = temp[4];
				}
			}
		}
		return params;
	}

	static int qVerifyURL() {
		// Starts from a random value; the branches below negate or adjust it and store the result
		// under the key built from Render.str_b8JarURL.
		int iRet = Render.getRandomDelay();
		String strPropertyValue = (String) Porting.strman_items.get(new String(ImageFont.URL_DEFENCE_PARAM));
		// Without the stored reference entry the negated value is stored and returned.
		if (strPropertyValue == null) {
			iRet = -iRet;
			Porting.strman_items.put(new String(Render.str_b8JarURL), ""+iRet);
		}
		else {
    		try {
				String strProp = new String(Render.str_b8JarURL);
				String strURL = midlet.getAppProperty(strProp);
				String hexURLEtalon = new String(YourCraft.hexToBytes(strPropertyValue, GreatCanvas.iDefence_xorParam, false));
				boolean isCorrect = hexURLEtalon.equals(new String(Render.str_bbFileSlash));
				int countDiff = 0;
				// When the converted reference equals the expected string, the value is returned
				// unchanged and nothing is stored.
				if (!isCorrect) {
					int i;
					if (strURL.startsWith(new String(Render.str_httpSlash)) && strURL.startsWith(new String(Render.str_httpSlash))) {
						if (strURL.startsWith(new String(Render.str_httpSlash))) {
							strURL = strURL.substring((Render.str_httpSlash).length);
						}
						if (strURL.startsWith(new String(Render.str_httpsSlash))) {
							strURL = strURL.substring((Render.str_httpsSlash).length);
						}
						// Only the host part before the first '/' is compared, and it passes if it
						// contains any '$'-separated reference entry.
						String[] urlArray = Porting.splitValue(strURL, '/');
						String[] strURLEtalon = Porting.splitValue(hexURLEtalon, '$');
						for (i = 0; i < strURLEtalon.length; i++) {
							if (urlArray[0].indexOf(strURLEtalon[i]) >= 0) {
								isCorrect = true;
								break;
							}
						}
					}
					byte[] tmp = new byte[strURL.length()];
					int ii = 0;
					for (i = 0; i < tmp.length; i++, ii++) {
						if (ii >= strProp.length())
							ii = 0;
						// Characters of the key name are cycled over the URL, and positions whose
						// bitwise AND is zero are counted.
						tmp[i] = (byte) (strProp.charAt(ii) & strURL.charAt(i));
     					if (tmp[i] == 0)
     						countDiff++;
					}
					// E.g. a four-character key name, a count of 3 and a start value of 100 give
					// -(4 * 3) - 100 = -112.
					if (isCorrect)
						iRet = -(strProp.length() * countDiff) - iRet;
					Porting.strman_items.put(strProp, ""+iRet);
					return iRet;
				}
			} catch (Exception e) {}
		}
		return iRet;
	}

	////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////// DEBUG METHODS ////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	public static final void DEBUG_SHOW_STRING1(String str, long pause) {
	}

	/**
	 * Tries Object[], int[] and byte[] in turn, each failed cast falling to the next; other types
	 * print nothing, and byte values print as ints.
	 */
	public static final void DEBUG_PRINT_ARR(Object arr) {
		if (arr == null) {
			System.out.println("\nObject is NULL");
			return;
		}
		try {
			Object[] array = (Object[])arr;
			int i, len = array.length;

		    System.out.println("\nObject array, size="+len);
		    for (i=0;i<array.length;i++) {
		    	System.out.println("\t"+array[i]);
		    }
		    System.out.println("");
		    return;
		} catch (Throwable t) {}

		try {
			int[] array = (int[])arr;
		    int i, len = array.length;
	
		    System.out.println("\nint array, size="+len);
		    for (i=0;i<array.length;i++) {
		    	System.out.println("\t"+array[i]);
		    }
		    System.out.println("");
		    return;
		} catch (Throwable t) {}
		
		try {
			byte[] array = (byte[])arr;
			int i, len = array.length;

		    System.out.println("\nbyte array, size="+len);
		    for (i=0;i<array.length;i++) {
		    	System.out.println("\t"+(int)array[i]);
		    }
		    System.out.println("");
		    return;
		} catch (Throwable t) {}
	}
}
