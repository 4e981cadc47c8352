/*
 * Keeps the game's platform-dependent setup as static state and helpers. init stores the midlet
 * first. initGameTexts then loads the resource file into strman_items and moves its numbered text
 * entries into DrawText.textsAll. initConnectionParams and initVersion come after, reading IDs,
 * SMS and HTTP settings through the getProperty overloads. A stored value starting with the
 * JADPRP- prefix is resolved through the midlet's getAppProperty instead. Text splitting, string
 * replacement, line reading and parsing of encoded parameter strings share strman_items and the
 * flags set here.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	Contains method stubs and constants which are game dependant.
 */

public final class Porting
{
	/**
	 * Set by init and cleared by destroy; getResourceAsStream returns null while it is null, and
	 * JADPRP lookups in getProperty then fall back to null through their catch.
	 */
	protected static aow2 midlet = null;
	/** SMSC loaded from phone **/
	public static String strSMSC = null;
	/** Midlet version: MIDlet-Version **/
	public static String strVersion = "1.0.0";
	/** Midlet version together with provider ID **/
	public static String strVersionPROVID = strVersion;
	/** WAP URL **/
	public static String strWapUrl = null;
	/**
	 * Copied from strWapUrl after the URL has been normalised in initConnectionParams.
	 */
	public static String strDefenceWapUrl = null;
	/**
	 * Both flags are set by initConnectionParams from integer and boolean properties; bSmsJava
	 * also decides which fields parseSmsParams copies, so it must be set before that call.
	 */
	public static boolean bWapJava = false;
	public static boolean bSmsJava = false;
		
	/** If supports "Support" **/
	public static String strSupportURL = null;
	/** Tell a friend SMS text. If null - not supported**/
	public static String strTellAFriendSMSText = null;
	
	/** Unlock level params **/
	public static String[] strSMSUnlockLevelParams = null;
	/** Add money params **/
	public static String[] strSMSAddMoneyParams = null;
	/** Game ID **/
	public static String strGameID = null;
	/** Provider ID **/
	public static String strProvID = null;
	/** Language ID **/
	public static String strLangID = null;
	/** Product ID **/
	public static String strProductID = null;
	/** Port ID **/
	public static String strPortID = null;
	/** How much credits added after purchase **/
	public static int iAddCrd = 1;	
	/** Supports pause/in/out events **/
	public static boolean bSupportPause = false;

	/**
	 * Must run before any method that uses midlet, including every getProperty call that meets a
	 * JADPRP- value.
	 */
	public static void init(aow2 newMidlet)
	{
		midlet = newMidlet;
		// strUMGD is rebuilt from the UMGD bytes on each init call.
		strUMGD = new String(UMGD);
	}
	
	/**
	 * Decide which connections are supported, load necessary params from JAR/JAD
 	 */
	public static void initConnectionParams()
	{
		// 1. Initialize SMS params
		bSmsJava = (Porting.getProperty(new String(new byte[] {}), 0) > 0);
		// SMS setup runs only when the integer property is positive; a missing or unparsable value
		// yields the default 0 and skips the whole block.
		if (bSmsJava)
		{	
			strSMSC = getSMSC();
			if (strSMSC != null)
			{
				// The leading '+' is dropped so that region prefixes match digits only, e.g.
				// "+380123" becomes "380123" and matches region "380" in parseSMSParams.
				if (strSMSC.startsWith("+"))
					strSMSC = strSMSC.substring(1);
			}

			// Stays null when the TAFSMS property is missing or blank.
			strTellAFriendSMSText = getPropertyNoEmpty("TAFSMS");
		
			// The placeholder token is replaced inside the prefix field, index 2, of each parsed
			// array; when SMSUA is missing, stringReplace substitutes an empty string and so
			// removes the token.
			String UA_SRC = "[USER_AGENT]";
			String UA_PRP = "SMSUA";

			// parseSMSParams returns null when the format or the region does not match, which
			// leaves the unlock feature unset.
			strSMSUnlockLevelParams = parseSMSParams(getProperty("UNLKS"),strSMSC);
			if (strSMSUnlockLevelParams != null)
			{
				strSMSUnlockLevelParams[2] = Porting.stringReplace(strSMSUnlockLevelParams[2], UA_SRC, getProperty(UA_PRP));
			}
		
			strSMSAddMoneyParams = parseSMSParams(getProperty("ADDMS"),strSMSC);
			if (strSMSAddMoneyParams != null)
			{
				strSMSAddMoneyParams[2] = Porting.stringReplace(strSMSAddMoneyParams[2], UA_SRC, getProperty(UA_PRP));
				// ADDCRD is hex-decoded with the current iDefenceSMSXorer value and parsed; any
				// failure, such as a missing property or a non-number, keeps iAddCrd at 1.
				try
				{
					String strADDCRD = new String(YourCraft.hexToBytes(getProperty("ADDCRD"),GreatCanvas.iDefenceSMSXorer,
						false));
					iAddCrd = Integer.parseInt(strADDCRD);
				}
				catch (Exception e)
				{
				}
			
				DrawText.textsAll[3][STR_SMS_ADD_MONEY_Q] =
					Porting.stringReplace(DrawText.textsAll[3][STR_SMS_ADD_MONEY_Q],
					"", "" + iAddCrd);
			}
		}

		// 2. Initialize HTTP params
		bWapJava = ((Porting.getProperty(new String(new byte[] {}), false)));
		// HTTP setup runs only when the boolean property is true; see getProperty(String, boolean)
		// for which values count as true.
		if (bWapJava)
		{
			strSupportURL = getSupportStr();

			// WapURL
			String umg = "";

			strWapUrl = getPropertyNoEmpty(umg);
		
			if (strWapUrl != null)
			{
				// A value that does not start with the prefix held in Render.str_httpSlash is
				// treated as the name of an application property: the stored entry becomes
				// "JADPRP-" plus that name, so the next read resolves it, e.g. "WAPURL" reads back
				// as the midlet's WAPURL property.
				if (!(strWapUrl.startsWith(new String(Render.str_httpSlash))))
				{
					setProperty(umg,STRMAN_JADPRP+strWapUrl);
					strWapUrl = getPropertyNoEmpty(umg);
				}
			}
			
			strDefenceWapUrl = strWapUrl;

			// The account service is initialised only when HCOC is true and add-money parameters
			// were parsed above.
			if (Porting.getProperty("HCOC", false) && (strSMSAddMoneyParams != null))
			{

				// Passes error texts, with null at positions 8, 9, 11 and 12, and label texts, all
				// read from DrawText.textsAll, so initGameTexts must already have filled those
				// rows.
				YourCraft.init(midlet, new String[] {
					DrawText.textsAll[1][STR1_SERVER_CONNECT_ERROR],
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
					DrawText.textsAll[3][STR_PHC_ERROR_13]},
					new String[] {
					DrawText.textsAll[3][STR_LOGIN],
					DrawText.textsAll[3][STR_REGISTER],
					DrawText.textsAll[3][STR_OK],
					DrawText.textsAll[3][STR_CANCEL],
					DrawText.textsAll[3][STR_NAME],
					DrawText.textsAll[3][STR_PASSWORD],
					DrawText.textsAll[3][STR_PASSWORD_REPEAT],
					DrawText.textsAll[3][STR_EMAIL],
					DrawText.textsAll[3][STR_SHOW_PASSWORD],
					DrawText.textsAll[3][STR_PASSWORD_RECOVERY],
					DrawText.textsAll[3][STR_PHONE_NUMBER]
				},
					Porting.strLangID, new String(GAME_NAME_4_SERGEY), Porting.strGameID, Porting.getProperty("", false),
					Porting.getProperty("HCOCL", false), 2);
					
				// In local account mode, the support URL is dropped.
				if (YourCraft.bLocalAccountMode)
					strSupportURL = null;
				
			}
				
		}
		
		// Any exception from decoding is swallowed, leaving defenceSMSParams with its earlier
		// value.
		try
		{
			defenceSMSParams = parseSmsParams(Porting.getPropertyNoEmpty(new String(
				new byte[] {})));
		}
		catch (Exception e)
		{
		}
		
	}


	/**
	 * Marks a stored value as a redirect to an application property; getProperty strips it and
	 * trims the rest before the lookup.
	 */
	private static String STRMAN_JADPRP = "JADPRP-";
	/**
	 * A value starts two characters after this delimiter, so "GAME_ID: 12" yields name "GAME_ID"
	 * and value "12".
	 */
	private static final char STRMAN_DELIMITER = ':';

	/**
	 * Resource read by initGameTexts through strman_init.
	 */
	public static final String RES_FILE_NAME = "/sn8p";
	public final static String STRMAN_SINGLE_LANG = "";
	public final static String STRMAN_SETTINGS_ONLY = "";
	/** Splash file path **/
	public static final String SPLASH_FILE_NAME = "";
	/** Menu background file path **/
	public static final String MENU_BACK_FILE_NAME = "";
	public static final String HC_LOGO_FILE_NAME = "";
	public static final String GG_LOGO_FILE_NAME = "";
	/** Wrong display orientation image path **/
	public static final String WRONGDISPORIENT_FILE_NAME = "";

	/**
	 * Perform all the texts initialization. Properties file needed.
	 */	
	public static void initGameTexts()
	{
		String strInitLang = STRMAN_SINGLE_LANG;

		try
		{
			// An IOException is ignored, so strman_items and the text rows may stay empty and
			// later lookups return defaults.
			Porting.strman_init(RES_FILE_NAME, true, strInitLang);
		}
		catch (IOException e)
		{
		}
		// A collection and a short pause after each heavy step keep peak memory low while the
		// tables are rebuilt.
		System.gc();
		pause(10);
		
		Vector vecArr = new Vector(200);
		// For each text type t, the keys "t_0", "t_1" and onward are collected until the first
		// missing index; with keys 3_0, 3_1 and 3_3, only two entries are taken and 3_3 stays in
		// the table.
		for (int text_type = 0; text_type < DrawText.textsAll.length; text_type++)
		{
			for (int i = 0;; i++)
			{
				String key = text_type + "_" + i;

				Object objVal = strman_items.get(key);

				if (objVal == null)
					break;
				else
				{
					// Each moved entry is removed from strman_items so the text exists only once
					// in memory.
					strman_items.remove(key);
					vecArr.addElement(objVal);
				}
			}
			// The row length equals the count of consecutive keys found, and the reused vector is
			// emptied for the next type.
			DrawText.textsAll[text_type] = Porting.vector2strArray(vecArr);

			vecArr.removeAllElements();
			System.gc();
			pause(10);
		}
		
    	// These IDs must be loaded before initConnectionParams, getSupportStr and initVersion,
    	// which read them.
    	strGameID = getProperty("GAME_ID");
    	strProvID = getProperty("PROV_ID");
    	strLangID = getProperty("LANG_ID");
    	bSupportPause = getProperty("", false);
	    	
       	
       	ImageFont.defaultFont = Porting.getProperty("DEFFNT", false);
       	gc();
       	
       	
	    // The settings-file and property block runs only when gmgPlayerX parses to exactly 1.
	    if (getProperty("gmgPlayerX", 0) == 1)
	    {
	 		String GMG_URL = "";
	 		boolean 	GMG_Mode = false;
	 		//Init GMG
	  			
	  		try
	  		{
	  			// The file is read as plain byte lines; any exception abandons the file and keeps
	  			// the defaults set above.
	  			DataInputStream cur = Porting.getDataInputStream(Porting.getResourceAsStream("/GMG/GMG_settings.txt"));			
	  			if (cur != null)
	  			{
	  				try
	  				{
	  					for (;;)
	  					{
	  						// read line
	  						String s1 = Porting.readLine(cur, false);
	  						
	  						// readLine also returns null for an empty line, so reading stops there
	  						// as well as at end of data.
	  						if(s1 == null) break; // end of file
	  						
	  						// find the separator
	  						int i = s1.indexOf(Porting.STRMAN_DELIMITER);
	  						if (i > -1)
	  						{
	  							// split
	  							String s2 = s1.substring(0, i);
	  							// save
	  							
	  							if((s2.equals("")))
	  							{
	  								// The value begins two characters after the delimiter, as in
	  								// strman_init.
	  								String value = s1.substring(i+2, s1.length());
	  								if(value.equals("Off"))
	  								{
	  									GMG_Mode = false;
	  								}  
	  								else 
	  								if(value.equals(""))
	  								{
	  									GMG_Mode = true;
	  								}
	  							} 
	  							if((s2.equals("")))
	  							{
	  								GMG_URL = s1.substring(i+2, s1.length());
	  							}
	  						}
	  					}
	  				}
	  				catch (EOFException myException)
	  				{
	  				}
	  				cur.close();
	  			}
	  		}
	  		catch (Exception myException)
	  		{
	  		}
	  			
	  		// An application property overrides whatever the file set, and the system property is
	  		// tried only when the application property is missing.
	  		String midletProperty = midlet.getAppProperty("");
	  		if (midletProperty == null)
	  		{
	  			midletProperty = System.getProperty("");
	  		}
	  		if (midletProperty != null)
	  		{
	  			if (midletProperty.equals("Off"))
	  			{
	  				GMG_Mode = false;
	  			}
	  			else if (midletProperty.equals(""))
	  			{
	  					midletProperty = midlet.getAppProperty("");
	  					if (midletProperty == null)
	  					{
	  						midletProperty = System.getProperty("");
	  					}
	  					if (midletProperty != null)
	  					{
	  						GMG_Mode = true;
	  						GMG_URL = midletProperty;
	  					}
	  			}
	  		}
	  		
		  		// The URL is stored only when the mode is on and the URL is not empty; otherwise
		  		// an empty string is stored under the same key.
		  		if(GMG_Mode && GMG_URL.length() > 0)
		  		{
		  			Porting.setProperty("", GMG_URL);
		  		}
		  		else
		  		{
		  			Porting.setProperty("", "");
		  		}
	    }
	    
	}
	/** Initializes midlet version for online purchases **/
    public final static void initVersion()
   	{
   		// Each call raises the key by 2; ADDCRD decoding and parseSmsParams read this key, so
   		// their results depend on whether and how often this ran before them.
   		GreatCanvas.iDefenceSMSXorer += 2;

   		// fill strMIDletVersion
    	String tmp_strVersion = midlet.getAppProperty("com.herocraft.game.artofwar2.MIDlet-Version");

    	// When the property is missing, strVersion keeps "1.0.0".
    	if (tmp_strVersion != null)
    	{
    		strVersion = tmp_strVersion;
    	}
   	   		
    	strVersionPROVID = strVersion;
    		
    	if (strProvID != null)
    	{
    		// For example, version "1.0.0" with provider "12" gives "1.0.0 (12)".
    		strVersionPROVID += " (" + strProvID + ")";
    	}
   	}

	/**
	 * Close Porting module
	 */
	public static void destroy()
	{
		// After this, resource lookups return null and JADPRP redirects resolve to null through
		// the catch in getProperty.
		midlet = null;
	}

	/******************************************************************************************************
	 *                                                                                                    -
	 *                   Game Specific Methods                                                            -
	 *                                                                                                    -
	 ******************************************************************************************************/
	
	
   private static String getSupportStr()
   {
   		// Returns null unless the boolean property is true, all three IDs are loaded, and building
   		// the string raises no exception.
   		String url = null;
   		if (getProperty("", false))
   		{
   			if ((strGameID != null) && (strProvID != null) && (strLangID != null))
   			{
   				try
   				{
   					url = new String(UPDATE_URL);
   					String url2 = new String(GAME_NAME_UPD);

   					long msec = System.currentTimeMillis();
   					// The checksum covers the IDs, the current time and the version, and the same
   					// time and version are written into the encoded query, so each call produces a
   					// different URL.
   					long crc32 = CRC32.calculate(url2 + strGameID + strLangID + strProvID + msec + strVersion);
   					
   					// The query string is Base64-encoded and appended to the base URL taken from
   					// UPDATE_URL.
   					url2 = YourCraft.base64EncodeString("" + strGameID + "&lng=" + strLangID + "" + strProvID + "&port="
   							+ crc32 + "" + msec + "" + strVersion);

   					url += url2;
   				}
   				catch (Exception e)
   				{
   					url = null;
   				}
   			}
   		}
   		
   		return url;
   }
    
	public final static boolean HTTP_ENABLED = true;

	public final static String PROP_FSCR = ""; 
	public final static String PROP_CNTRL_DISP = "ORIENT";
	public final static String PROP_LSK_1 = ""; 
	public final static String PROP_RSK_1 = ""; 
	public final static String PROP_LSK_2 = ""; 
	public final static String PROP_RSK_2 = ""; 
	public final static String PROP_PRODUCTIVITY = "PRODY"; 

	public final static String PROP_MIN_PRODUCTIVITY = "PRODMIN";
	public final static String PROP_MAX_PRODUCTIVITY = "PRODMAX";
	
	public static byte	currentLang	= -1;


	/**
	 * Shared table of settings and texts: strman_init fills it, getProperty reads it,
	 * initGameTexts removes text keys, and setProperty and qVerifyURL write into it.
	 */
	static public Hashtable strman_items = new Hashtable();

	public final static byte[] GAME_NAME_UPD = {};
    public final static byte[] GAME_NAME_4_SERGEY = {};
	
	public final static String SELECT_LANGUAGE				= "Select language";

	// Text indices
	public static final int STR0_ABOUT = 3;
	/**
	 * Indices into rows of DrawText.textsAll; in this file STR1_ values index row 1 and STR_
	 * values index row 3, and equal numbers in different rows do not collide, e.g.
	 * STR_PHONE_NUMBER and STR1_DELETE_MAP_Q are both 48.
	 */
	public static final int STR0_ATTENTION = 41;
	public static final int STR0_CONTINUE = 0;
	public static final int STR0_DELETE_MAP = 40;
	public static final int STR0_HELP = 2;
	public static final int STR0_LOAD_MAP = 13;
	public static final int STR0_MORE_GAMES = 4;
	public static final int STR0_NEW_GAME = 1;
	public static final int STR0_SELECT_MAP = 14;
	public static final int STR0_SMS = 39;
	public static final int STR1_ABOUT = 0;
	public static final int STR1_CHECK_UPDATE = 42;
	public static final int STR1_DELETE_MAP_Q = 48;
	public static final int STR1_DLD_MAP_OK = 46;
	public static final int STR1_DLD_MAP_Q = 45;
	public static final int STR1_MAX_BU = 37;
	public static final int STR1_NO_MAPS = 40;
	public static final int STR1_RANK_RESTRICTION = 30;
	public static final int STR1_RMS_FULL = 47;
	public static final int STR1_SERVER_CONNECT_ERROR = 50;
	public static final int STR1_TRANSFER_DATA = 44;
	public static final int STR_ACCOUNT = 30;
	public static final int STR_ACHIEVEMENTS = 35;
	public static final int STR_ACHIEVEMENT_CAMPAIGN = 37;
	public static final int STR_ACHIEVEMENT_SINGLE = 38;
	public static final int STR_ACHIEVEMENT_UNLOCKED = 36;
	public static final int STR_ADD_MONEY = 32;
	public static final int STR_BUY_NOTE = 22;
	public static final int STR_CANCEL = 3;
	public static final int STR_EMAIL = 40;
	public static final int STR_ENTER_NUMBER = 4;
	public static final int STR_ERROR = 18;
	public static final int STR_LANGUAGE = 11;
	public static final int STR_LOGIN = 14;
	public static final int STR_MAP_ALREADY_OPENED = 19;
	public static final int STR_MNU_TELL_A_FRIEND = 0;
	public static final int STR_NAME = 16;
	public static final int STR_OK = 2;
	public static final int STR_ONLINE = 9;
	public static final int STR_ONLINE_SERVICE_HELP = 13;
	public static final int STR_OPEN_MAP = 20;
	public static final int STR_OPERATION_OK = 43;
	public static final int STR_PASSWORD = 17;
	public static final int STR_PASSWORD_RECOVERY = 46;
	public static final int STR_PASSWORD_REPEAT = 39;
	public static final int STR_PASSWORD_SENT = 50;
	public static final int STR_PAUSE = 51;
	public static final int STR_PHC_ERROR_1 = 23;
	public static final int STR_PHC_ERROR_10 = 44;
	public static final int STR_PHC_ERROR_13 = 49;
	public static final int STR_PHC_ERROR_2 = 24;
	public static final int STR_PHC_ERROR_3 = 25;
	public static final int STR_PHC_ERROR_4 = 26;
	public static final int STR_PHC_ERROR_5 = 27;
	public static final int STR_PHC_ERROR_6 = 28;
	public static final int STR_PHC_ERROR_7 = 29;
	public static final int STR_PHONE_NUMBER = 48;
	public static final int STR_PLANETA_HEROCRAFT = 21;
	public static final int STR_PRICE = 31;
	public static final int STR_PROFILE = 33;
	public static final int STR_RANK_UP = 12;
	public static final int STR_RATING = 41;
	public static final int STR_RECOVERY_Q = 47;
	public static final int STR_REGISTER = 15;
	public static final int STR_REPEAT_Q = 8;
	public static final int STR_SHOW_PASSWORD = 45;
	public static final int STR_SMS_ADD_MONEY_Q = 34;
	public static final int STR_SMS_FAIL = 7;
	public static final int STR_SMS_LEVEL_Q = 10;
	public static final int STR_SMS_OK = 6;
	public static final int STR_SMS_SENDING = 5;
	public static final int STR_SYNCH_Q = 42;
	public static final int STR_TELL_A_FRIEND_Q = 1;

    private final static byte[] UPDATE_URL = {};

	/******************************************************************************************************
	 *                                                                                                    -
	 *                   Language Specific Methods                                                        -
	 *                                                                                                    -
	 ******************************************************************************************************/

	/**
	 * Hashtable with key: STRMAN_JADPRP-<jarkey> and value: text
	 * @param fileName file name to read from
	 * @param isJavaUTF true if contains UTF strings
	 * @param strLang if "" then is settings else game texts
	 * @throws IOException
	 */
	public static void strman_init(String fileName, boolean isJavaUTF, String strLang) throws IOException
	{
		DataInputStream reader = null;

		// When strLang is empty, reading stops at the first translated name; otherwise only
		// translated names are stored, and in multi-language mode only those ending in strLang.
		boolean bSettingsOnly = "".equals(strLang);
		boolean bSingleLang = STRMAN_SINGLE_LANG.equals(strLang);

		reader = Porting.getDataInputStream(Porting.getResourceAsStream(fileName));

		if (reader != null)
		{
			try
			{
				for (;;)
				{
					// read line
					String line = Porting.readLine(reader, isJavaUTF);

					// Only the byte-line mode returns null; in UTF mode the end of the file
					// arrives as the EOFException caught below.
					if (line == null)
					{
						break; // end of file
					}

					// find the separator
					int index = line.indexOf(STRMAN_DELIMITER);

					// Lines without the delimiter are skipped.
					if (index > -1)
					{
						// split
						String name = line.substring(0, index);
						String value = line.substring(index + 2, line.length());

						// A translated name has 'T' first and '_' third; names must be at least
						// three characters long, or charAt throws and the exception leaves the
						// method after the stream is closed.
						boolean bTranslateProp = false;

						// if name = T_xx_<nnn> 
						if ((name.charAt(0) == 'T') && (name.charAt(2) == '_'))
							bTranslateProp = true;

						if (bSettingsOnly)
						{
							// Settings must come before translated texts in the file, because the
							// first translated name ends settings-only reading.
							if (bTranslateProp)
								return;
						}
						else
						{
							if (!bTranslateProp)
								continue;

							if (!bSingleLang)
							{
								if (!name.endsWith(strLang))
									continue;

								// The language suffix is removed, e.g. with strLang "EN", the name
								// "T1_5EN" is stored as "T1_5".
								name = name.substring(0, name.length() - strLang.length());
							}
						}

						// A later line with the same name overwrites an earlier one.
						strman_items.put(name, value);
					}
				}
			}
			catch (EOFException myException)
			{
				// The end of the file is the normal exit in UTF mode; the finally block still
				// closes the reader.
				return;
			}
			finally
			{
				if (reader != null)
				{
					// close the streams
					reader.close();
				}
			}
		}
	}

	/**
	 * Return LangProperty (if there is such)
	 * @param key text key
	 * @return property value
	 */
	public static String getProperty(String key)
	{
		String ret = (String) strman_items.get(key);

		// A redirect value such as "JADPRP- NAME " looks up the application property "NAME" after
		// trimming; a null midlet or a failed lookup gives null.
		if ((ret != null) && (ret.startsWith(STRMAN_JADPRP)))
		{
			try
			{
				ret = midlet.getAppProperty(ret.substring(STRMAN_JADPRP.length()).trim());
			}
			catch (Throwable e)
			{
				ret = null;
			}
		}

		return ret;
	}

	/**
	 * Return LangProperty (if there is such) or default
	 * @param key text key
	 * @param defValue default text
	 * @return property value or default
	 */
	public static String getProperty(String key, String defValue)
	{
		// The default replaces only null, so an empty stored string is returned as is.
		String ret = getProperty(key);
		if (ret == null)
		{
			ret = defValue;
		}
		return ret;
	}

	/**
	 * Return LangProperty (if there is such) or default
	 * @param key text key
	 * @param defValue default value
	 * @return property value or default
	 */
	public static int getProperty(String key, int defValue)
	{
		try
		{
			// The key is compared by reference, not with equals, so only that exact String object
			// matches; the subtraction sets the counter to zero, and any exception, such as a null
			// midlet, is ignored.
			if (key == Ai.strDefenceParamID[3])
			{
				midlet.canv.ai.lDefencePlusChek -= midlet.canv.ai.lDefencePlusChek;
			}
		}
		catch (Exception e)
		{
		}
		
		String val = getProperty(key);
		int res = defValue;
		if (val != null)
		{
			try
			{
				// An unparsable value keeps the default, e.g. "12a" returns defValue.
				res = Integer.parseInt(val);
			}
			catch (Exception e)
			{
			}
		}
		return res;
	}

	/**
	 * Return LangProperty (if there is such) or default
	 * @param key text key
	 * @param defValue default value
	 * @return property value or default
	 */
	public static boolean getProperty(String key, boolean defValue)
	{
		String val = getProperty(key);
		boolean res = defValue;
		if (val != null)
		{
			// Only "true", "TRUE" and "1" are true; any other present value, such as "yes", gives
			// false whatever the default.
			if ("true".equals(val) || "TRUE".equals(val) || "1".equals(val))
			{
				res = true;
			}
			else
			{
				res = false;
			}
		}
		return res;
	}

	  public static void setProperty(String key, String value)
	  {
	    // Values stored here still pass through the JADPRP redirect on the next getProperty, which
	    // initConnectionParams relies on.
	    strman_items.put(key,value);
	  }
	
	/**
	 * Return LangProperty (if there is such) or null if text is empty
	 * @param key text key
	 * @return property value or null if empty
	 */
	public static String getPropertyNoEmpty(String key)
	{
		String val = getProperty(key);
		// A whitespace-only value counts as missing.
		if ((val != null) && (val.trim().length() < 1))
		{
			val = null;
		}
		return val;
	}

	/**
	 * Returns 4-element array: { region, number, prefix, price }
	 * @param smsParams '%' delimited params
	 * @param smsC SMS Center number (internationalized number is preffered)
	 * @return parsed string array
	 */
	public static String[] parseSMSParams(String smsParams, String smsC)
	{
		// For example, "380|7%1234|5678%P1|P2%5|10" with SMSC "380..." gives {"380", "1234", "P1",
		// "5"}; with a single option, the SMSC is not checked and element 0 stays null.
		String[] ret_val = (String[]) null;

		/*
		 * RegionList % NumberList % PrefixList % PriceList
		 * 
		 * each list is '|' delimited
		 */

		if (smsParams != null)
		{
			String[] strAllParams = splitValue(smsParams, '%');

			if ((strAllParams != null) && (strAllParams.length == 4))
			{
				String[] strRegions = splitValue(strAllParams[0], '|');
				String[] strNumbers = splitValue(strAllParams[1], '|');
				String[] strPrefixes = splitValue(strAllParams[2], '|');
				String[] strPrices = splitValue(strAllParams[3], '|');

				int arrlen = strRegions.length;

				// All four lists must have the same count, or the result is null.
				if ((strNumbers.length == arrlen) && (strPrefixes.length == arrlen) && (strPrices.length == arrlen))
				{
					// one exact option. no other checks
					if (strRegions.length == 1)
					{			
						if ((strNumbers[0].length() > 0) && (strPrefixes[0].length() > 0)
								&& (strPrices[0].length() > 0))
						{
							ret_val = new String[4];
							ret_val[1] = strNumbers[0];
							ret_val[2] = strPrefixes[0];
							ret_val[3] = strPrices[0];
						}
					}
					else if ((smsC != null) && (smsC.length() > 0))
					{
						for (int i = 0; i < strRegions.length; i++)
						{
							// The first region that prefixes the SMSC decides the result; if one
							// of its fields is empty, the loop stops with null instead of trying
							// later regions.
							if (smsC.startsWith(strRegions[i]))
							{
								if ((strNumbers[i].length() > 0) && (strPrefixes[i].length() > 0)
										&& (strPrices[i].length() > 0))
								{
									ret_val = new String[] { strRegions[i], strNumbers[i], strPrefixes[i], strPrices[i] };
								}
								break;
							}
						}
					}
					
					if (ret_val != null)
					{
						try
						{
							// A non-empty application suffix is appended to the prefix after a
							// space, and a failed lookup leaves the prefix unchanged.
							String strHC_MP_suffix = midlet.getAppProperty("HC-MP-suffix");
	
							if ((strHC_MP_suffix != null) && (strHC_MP_suffix.length() > 0))
							{
								ret_val[2] = ret_val[2] + " " + strHC_MP_suffix;
							}
						}
						catch (Throwable e)
						{
						}
					}				
				}
			}
		}

		return ret_val;
	}

	/**
	 * Performs string splitting for showing
	 * @param textWidth Width of one line
	 * @param textToSplit text string to split
	 * @param pFont used font to measure text width
	 * @return Vector of split string
	 */
	public static Vector splitText(int textWidth, String textToSplit, ImageFont pFont)
	{
		char[] breakChars = {};
		
		// '&' is treated as a forced line break.
		String textToSplit1 = textToSplit.replace('&', '\n');

		Vector vLines = new Vector();
		// A width of zero or less returns an empty vector.
		if (textWidth > 0)
		{
			int lineEnd = -1;
		
			int lineCount = 0;
			boolean breakWord = false;

			for (;;)
			{
				int lineStart;

				// After a word has been cut, the next line starts exactly at the cut, with no
				// separator to skip, and lineEnd steps back so the boundary search starts there.
				if (!breakWord)
				{
					lineStart = lineEnd + 1;
				}
				else
				{
					breakWord = false;
					lineStart = lineEnd;
					lineEnd--;
				}

				// add words to the line until it no longer fits
				for (;;)
				{
					int wordEnd;
					try
					{
						// find substring for one line
						// if not found, the end of the string assumed
						wordEnd = textToSplit1.indexOf(" ", lineEnd + 1);
						// The next boundary is the nearest space or newline after lineEnd, or the
						// end of the text when there is neither.
						if (wordEnd == -1)
						{
							wordEnd = textToSplit1.length();
						}

						int endlPos = textToSplit1.indexOf("\n", lineEnd + 1);
						if (endlPos == -1)
						{
							endlPos = textToSplit1.length();
						}

						if (endlPos < wordEnd)
						{
							wordEnd = endlPos;
						}

						// if measured string size is greater then paragraph size
						int lineWidth = (pFont.stringWidth(textToSplit1.substring(lineStart, wordEnd)));
						// When too wide, a line that has no whole word yet is cut by characters;
						// otherwise it ends at the previous word.
						if (lineWidth > textWidth)
						{
							// cannot split anymore
							if (lineEnd < lineStart)
							{
								int index = 0;

								// update to the maximum suitable size
								for (; (lineStart + index) < textToSplit1.length();)
								{
									// index grows while the prefix stays narrower than textWidth,
									// giving the number of characters that fit.
									if (pFont.stringWidth(textToSplit1.substring(lineStart, lineStart + index)) < textWidth)
									{
										index++;
									}
									else
									{
										break;
									}
								}

								// attempt to find the most suitable separator
								// -1 to bring last character in the line
								String delim_test = textToSplit1.substring(lineStart, lineStart + index - 1);
								int delim_i = index - 1;

								for (; delim_i > 0; delim_i--)
								{
									// scan for all characters
									for (int ch_i = 0; ch_i < breakChars.length; ch_i++)
									{
										if (delim_test.charAt(delim_i - 1) == breakChars[ch_i])
										{
											// include the separator in previous
											// word, to bring it into the line
											index = delim_i + 1;
											delim_i = 0;
											break;
										}
									}
								}
								// process as intact word
								breakWord = true;
								wordEnd = lineStart + (index - (breakWord ? 1 : 0));
								breakWord = true;
							}
							else
							{
								// the previous word end is the line end
								wordEnd = lineEnd;
							}
						}
						else if ((wordEnd != endlPos) && (wordEnd != textToSplit1.length()))
						{
							// the line still fits, try the next word
							lineEnd = wordEnd;
							// The candidate still fits and ends at a space, so that word is
							// accepted and the next one is tried.
							continue;
						}

						//ok, we have calculated sizes, do the split

						if (null != vLines)
						{
							// The line excludes its ending space or newline; e.g. if "ab cd" fits
							// but "ab cd ef" does not, "ab cd ef" yields "ab cd" and "ef".
							vLines.addElement(textToSplit1.substring(lineStart, wordEnd));
						}

						lineCount++;

						if (wordEnd >= textToSplit1.length())
						{
							return vLines;
						}

						lineEnd = wordEnd;
						break;
					}
					catch (Exception ex)
					{
						// Any index error ends splitting and returns the lines collected so far.
						return vLines;
					}
				}
			}
		}

		return vLines;
	}

	/**
	 * Replace all find with replace string
	 * 
	 * @param src is source param
	 * @param find is string to replace
	 * @param replace is string to replace with
	 * 
	 * @return val with all find strings is replaced with replace strings
	 */
	public static String stringReplace(String src, String find, String replace)
	{
		// A null src returns null, a null find returns src unchanged, and a null replace deletes
		// each match; e.g. ("a-b-c", "-", "+") gives "a+b+c".
		String retVal = null;

		if (null != src)
		{
			retVal = src;

			if (null != find)
			{
				if (null == replace)
				{
					replace = "";
				}

				try
				{
					int iPos = 0;
					// Each pass searches again from the start of the already-changed string.
					while (0 <= (iPos = retVal.indexOf(find)))
					{
						retVal = retVal.substring(0, iPos) + replace + retVal.substring(iPos + find.length());
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		return retVal;
	}

	/**
	 * Splits string by delimiter char
	 * 
	 * @param Value - input string
	 * @param Delimeter - delimiter
	 * 
	 * @return array of strings
	 */
	public static String[] splitValue(String Value, char Delimeter)
	{
		// The array length is the delimiter count plus one, filled from the end using lastIndexOf;
		// "a|b||c" gives ["a", "b", "", "c"], and "" gives [""].
		int ValuesLen = 1;
		for (int i = 0; i < Value.length(); i++)
		{ 
			if (Value.charAt(i) == Delimeter)
				ValuesLen++;
		}		
		String[] Values = new String[ValuesLen];
		while (--ValuesLen > 0)
		{
			Values[ValuesLen] = Value.substring(Value.lastIndexOf(Delimeter) + 1);
			Value = Value.substring(0, Value.lastIndexOf(Delimeter));
		}
		Values[0] = Value;
		return Values;
	}


	/**
	 * Performs operations on platform depending on platform support.
	 * 
	 * @param URL
	 *            URL for platformRequest() method or other actions
	 */
	public static boolean platformRequest(String URL)
	{
		// A null URL returns false at once; otherwise the call waits 20 ms, and any exception from
		// the request leaves false.
		boolean result = false;
		if (null == URL)
		{
			return false;
		}
		Porting.pause(20);
		try
		{
			{
				result = midlet.platformRequest(URL);
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Get country from smsc or mcc code.
	 * 
	 * @param strDefault
	 *            default country code. This value is returned if there is no
	 *            matching code
	 * @return country code
	 */
	public String getCountry(String strDefault)
	{

		/**
		 * Mapping of SMSC to Country code
		 */
		String[][] smscCodes =
		{
			{ "380", "" },
			{ "7", "" }
		};
	
		/**
		 * Mapping of MCC to Country code
		 */
		String[][] mccCodes =
		{
			{ "255", "" },
			{ "250", "" }
		};
	
		// Unlike the other helpers, this is an instance method; an SMSC prefix match returns at
		// once, and only when none matches is the System.MCC property compared exactly.
		String ret_val = strDefault;
		String mcc = null;
		String smsc = getSMSC();
	
		int i;
	
		if (smsc != null)
		{
			// Remove leading +
			if (smsc.startsWith("+"))
				smsc = smsc.substring(1);
	
			// try to find country by passed smsc code
			for (i = 0; i < smscCodes.length; i++)
			{
				// Prefix match after the '+' is removed, e.g. "+7912" matches row "7".
				if (smsc.startsWith(smscCodes[i][0]))
				{
					ret_val = smscCodes[i][1];
					return ret_val;
				}
			}
		}
	
		try
		{
			// try to get System code
			mcc = System.getProperty("System.MCC");
	
		}
		catch (Throwable e)
		{
		}
	
		// try to find country by MCC code
		if (mcc != null)
		{
			for (i = 0; i < mccCodes.length; i++)
			{
				if (mcc.equals(mccCodes[i][0]))
				{
					ret_val = mccCodes[i][1];
					return ret_val;
				}
			}
		}
		return ret_val;
	}
	

	/**
    * Returns content by stream name from jar file resources.
    *
    * @param name   stream name
    *
    * @return   stream in jar file or null.
    */
   public static InputStream getResourceAsStream(String name)
   {
       return midlet == null ? null : GetResource.getResourceAsStream(name, midlet);
   }

	public static String getSMSC()
	{
		String ret_val = null;

		try
		{
			// The property name is built from the str_smsc bytes; any Throwable gives null.
			ret_val = System.getProperty(new String(str_smsc));
		}
		catch (Throwable e)
		{
			// could not get property (security exception?)
		}
		return ret_val;
	}

	/**
	 * Pause in ms
	 * @param ms pause time in milliseconds
	 */
	public static void pause(long ms)
	{
		try
		{
			// Sleeps at least 3 ms, e.g. pause(0) sleeps 3 ms, and an interruption just ends the
			// pause early.
			Thread.sleep((ms < 3) ? 3 : ms);					
		}
		catch (InterruptedException e)
		{
		}
	}
	
	/**
	 * Perform forced garbage collection of program
	 */
	public static void gc()
	{
		System.gc();
		pause(50);
	}

	private static byte[] str_smsc = {};

	/**
	 * Returns DataInputStream created from input stream
	 */
	public final static DataInputStream getDataInputStream(InputStream is)
	{
		return new DataInputStream(is);
	}

	 /**
	  * UTF mode reads one length-prefixed modified UTF-8 string and throws EOFException at the
	  * end; byte mode reads up to '\r' and then drops the next byte.
	  */
	 public final static String readLine(DataInputStream in, boolean isJavaUTF) throws IOException
	    {
	        String s;

	        if (isJavaUTF)
	        {
	            s = in.readUTF();
	        }
	        else
	        {
	            StringBuffer buf = new StringBuffer();

	            try
	            {
	                for (;;)
	                {
	                    byte ch = in.readByte();

	                    if (ch == (byte) '\r')
	                    {
	                        // read extra new line character
	                        in.readByte();
	                        break;
	                    }

	                    // Each byte is widened to a char one by one, so only single-byte text
	                    // reads as intended.
	                    buf.append((char) ch);
	                }
	            }
	            catch (Exception ignored)
	            {
	                // ignores end of data
	            }

	            // End of data ends the line quietly, and an empty buffer returns null.
	            s = buf.length() > 0 ? buf.toString() : null;
	        }

	        return s;
	    }
	
	 public static final void DEBUG_SHOW_STRING1(String str, long pause)
	    {
	    }

	    /**
	     * The method tries casts to Object[], int[] and byte[] in turn and prints the first that
	     * succeeds; for any other type it prints nothing.
	     */
	    public static final void DEBUG_PRINT_ARR(Object arr)
	    {
	        if (arr == null)
	        {
	            System.out.println("\nObject is NULL");
	            return;
	        }

	        try
	        {
	            Object[] array = (Object[]) arr;

	            int len = array.length;
	            System.out.println("\nObject array, size=" + len);

	            for (int i = 0; i < array.length; i++)
	            {
	                System.out.println("\t" + array[i]);
	            }

	            System.out.println("");
	            return;
	        }
	        catch (Throwable e)
	        {
	        }

	        try
	        {
	            int[] array = (int[]) arr;

	            int len = array.length;
	            System.out.println("\nint array, size=" + len);

	            for (int i = 0; i < array.length; i++)
	            {
	                System.out.println("\t" + array[i]);
	            }

	            System.out.println("");
	            return;
	        }
	        catch (Throwable e)
	        {
	        }

	        try
	        {
	            byte[] array = (byte[]) arr;

	            int len = array.length;
	            System.out.println("\nbyte array, size=" + len);

	            for (int i = 0; i < array.length; i++)
	            {
	                System.out.println("\t" + (int) array[i]);
	            }

	            System.out.println("");
	            return;
	        }
	        catch (Throwable e)
	        {
	        }
	    }

	    /**
	     * Each element must be a String, or the cast throws ClassCastException.
	     */
	    public static String[] vector2strArray(Vector v)
	    {
	        int iVSize = v.size();
	        String[] retval = new String[iVSize];

	        for (int i = 0; i < iVSize; i++)
	        {
	            retval[i] = (String) v.elementAt(i);
	        }

	        return retval;
	    }

        /**
         * Each element must be an Integer, or the cast throws ClassCastException.
         */
        public static int[] vector2iArray(Vector v)
	    {
	        int iVSize = v.size();
	        int[] retval = new int[iVSize];

	        for (int i = 0; i < iVSize; i++)
	        {
	            retval[i] = ((Integer) v.elementAt(i)).intValue();
	        }

	        return retval;
	    }
	
	/**
	 * The input is hex-decoded with the current iDefenceSMSXorer key and read as one UTF string; a
	 * decoding failure returns null, and fewer than eight '|' fields return null as well.
	 */
	static String[] parseSmsParams(String xoredString)
	{
		String[] params = (String[]) null;

		byte[] byteBuf = YourCraft.hexToBytes(xoredString, GreatCanvas.iDefenceSMSXorer, true);

		ByteArrayInputStream bais = new ByteArrayInputStream(byteBuf);
		DataInputStream dis = new DataInputStream(bais);

		String str;

		// extract by text, singly
		try
		{
			str = dis.readUTF();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				dis.close();
				bais.close();
			}
			catch (Exception e)
			{
			}
		}

		String[] temp = splitValue(str, '|');

		if (temp.length > 7)
		{
			params = new String[6];
			params[0] = temp[0];
			params[1] = temp[1];
			
			// With SMS support, slots 4 and 5 take fields 5 and 6; without it, only slot 4 is set,
			// from field 7.
			if (bSmsJava)
			{
				params[4] = temp[5];
				params[5] = temp[6];
			}
			else
			{
				params[4] = temp[7];
			}

			// With exactly ten fields, fields 3, 4, 8 and 9 are ';' lists aligned by index, and
			// the first country that prefixes the SMSC is chosen; there is no result without an
			// SMSC or a match.
			if (temp.length == 10)		/* Multi country */
			{
				String smsCC = strSMSC;

				if (smsCC == null)
				{
					return null;
				}

				if (smsCC.startsWith("+"))
				{
					smsCC = smsCC.substring(1);
				}

				String[] numbers = splitValue(temp[3], ';');
				String[] sms = splitValue(temp[4], ';');
				String[] countries = splitValue(temp[8], ';');
				String[] prices = splitValue(temp[9], ';');

				for (int i = 0; i < countries.length; i++)
				{
					if (smsCC.startsWith(countries[i]))
					{
						// For example, text "Send ", number "1234" and price "5" give "Send 1234
						// (5).", followed by field 2 when SMS is supported.
						params[1] = params[1] + numbers[i] + " (" + prices[i] + ").";
						if (bSmsJava)
							params[1] = params[1] + " " + temp[2];
						params[2] = numbers[i]; /* Num */
						params[3] = sms[i]; /* SMS */
						return params;
					}
				}

				return null;
			}
			else
			{
				// With eight, nine or more than ten fields, slots 2 and 3 are filled only when SMS
				// is supported.
				if (bSmsJava)
				{
					params[1] = params[1] + " " + temp[2];
					params[2] = temp[3]; /* Num */
					params[3] = temp[4]; /* SMS */
				}
			}
		} 
		return params;
	}


	/**
	 * Set at the end of initConnectionParams; it stays null when decoding fails or nothing
	 * matches.
	 */
	public static String[] defenceSMSParams = null;

	  /** Checks the JAR URL against the expected hosts and stores the result in the properties **/
	  static int qVerifyURL()
	  {
		  // A random base value is returned and also stored as text in strman_items under the key
		  // built from Render.str_b8JarURL; a missing reference property stores the negated base.
		  int iRet = Render.getRandomDelay();
	      
	      String strPropertyValue = (String) strman_items.get(new String(ImageFont.URL_DEFENCE_PARAM));
	           
	       
	      if (strPropertyValue == null)
	      {
	    	 iRet = -iRet;
	         strman_items.put(new String(Render.str_b8JarURL), "" + iRet);
	      }
	      else
	      {
	        try
	        {	          
	    	    String      strProp = new String(Render.str_b8JarURL);
	    		String      strURL = midlet.getAppProperty(strProp);
	    		// The reference list is hex-decoded with GreatCanvas.iDefence_xorParam, and its
	    		// entries are separated by '$'.
	    		String      hexURLEtalon = new String(YourCraft.hexToBytes(strPropertyValue,
	    		        GreatCanvas.iDefence_xorParam, false));
	
	    		// Compare with etalon
	    		int countDiff = 0;
	    		boolean isCorrect = hexURLEtalon.equals(new String(Render.str_bbFileSlash));
	
	    		if (!isCorrect)
	    		{
	    			if (   strURL.startsWith(new String(Render.str_httpSlash))
	    				|| strURL.startsWith(new String(Render.str_httpSlash)))
	    			{
	    				// Removing the scheme prefix leaves the host as the first '/' segment,
	    				// e.g. "a/b/c.jar" gives "a".
	    				if (strURL.startsWith(new String(Render.str_httpSlash)))
	    				{
	    					strURL = strURL.substring(Render.str_httpSlash.length);
	    				}
	    				if (strURL.startsWith(new String(Render.str_httpsSlash)))
	    				{
	    					strURL = strURL.substring(Render.str_httpsSlash.length);
	    				}
	    				
	   	    			String[]      urlArray = Porting.splitValue(strURL, '/');
		    			String[]      strURLEtalon = Porting.splitValue(hexURLEtalon, '$');
		
		    			for (int i = 0; i < strURLEtalon.length; i++)
		    			{
		    				// A match anywhere inside the host counts as correct.
		    				if (urlArray[0].indexOf(strURLEtalon[i]) >= 0)
		    				{
		    					isCorrect = true;
		    					break;
		    				}
		    			}
		    			
		    			
	    			}

	    			byte[] tmp = new byte[strURL.length()];

	    	    	for (int i = 0, ii = 0; i < tmp.length; i++, ii++)
	    			{
	    				if (ii >= strProp.length())
	    				{
	    					ii = 0;
	    				}
	    				// The property name's characters are reused cyclically, and countDiff
	    				// counts positions where the bitwise AND of the two characters is zero.
	    				tmp[i] = (byte) (strProp.charAt(ii) & strURL.charAt(i));
	    				
	    		      	if (tmp[i] == 0)
		                {
		                	countDiff++;
		                }
	    			}
	    	    	
	    			if (isCorrect)
	    			{
	    				// For example, a name of length 10, countDiff 3 and base 50 give -10 * 3 -
	    				// 50 = -80; any exception, such as a missing URL, stores nothing and
	    				// returns the base.
	    				iRet = -strProp.length() * countDiff - iRet; 
	    			}
			        
	    	    	strman_items.put(strProp, "" + iRet);
	    			
	    		}
	        }
	        catch (Exception ez)
	        {
	        }
	      }
		return iRet;
	  }

	  /**
	   * Converted into strUMGD by init.
	   */
	  public static byte[] UMGD = {};
	  public static String strUMGD = null;
}
