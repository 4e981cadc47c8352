/*
 * Loads name/value strings from a bundled resource into the shared Hashtable strman_items and
 * serves them as typed properties. A value starting with "JADPRP-" is looked up in the application
 * descriptor instead. init must run first, because resource loading and descriptor lookups go
 * through the stored midlet. initGameTexts then fills the table and moves numbered text entries
 * into DrawText.textsAll, and initConnectionParams reads SMS and web settings from the same table
 * and from those texts. The rest is shared helpers: width-based line wrapping, substring
 * replacement, delimiter splitting, byte-stream line reading and descriptor-URL checking.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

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
   * Stores the midlet that getResourceAsStream, the descriptor lookup in getProperty and
   * platformRequest all go through; until this runs, getResourceAsStream returns null and nothing
   * can be loaded.
   */
  public static void init(aow2 midletApp) {
    midlet = midletApp;
    strUMGD = new String(UMGD);
  }
  public static final String GG_LOGO_FILE_NAME         =  "";
  public static final String HC_LOGO_FILE_NAME         =  "";
  public static final String SPLASH_FILE_NAME          =  "";
  public static final String MENU_BACK_FILE_NAME       =  "";
  public static final String WRONGDISPORIENT_FILE_NAME =  "";

  /**
   * Resource path that initGameTexts hands to strman_init.
   */
  public static final String RES_FILE_NAME =  "/translate";

  /**
   * Separates name from value in each resource line; strman_init takes the value from two
   * characters past it, so "T3_12: Help" gives name "T3_12" and value "Help".
   */
  private static final char STRMAN_DELIMITER = ':';

  public  static final String STRMAN_SETTINGS_ONLY = "";

  public static final String STRMAN_SINGLE_LANG    = "";

  public static final String SELECT_LANGUAGE   =  "Select language";
  public static final int STR0_CONTINUE        =  0;
  public static final int STR0_NEW_GAME        =  1;
  public static final int STR0_HELP            =  2;
  public static final int STR0_ABOUT           =  3;
  public static final int STR0_MORE_GAMES      =  4;
  public static final int STR0_LOAD_MAP        = 13;
  public static final int STR0_SELECT_MAP      = 14;
  public static final int STR0_SMS             = 39;
  public static final int STR0_DELETE_MAP      = 40;
  public static final int STR0_ATTENTION       = 41;

  /**
   * STR1_ values index DrawText.textsAll[1], as initConnectionParams does with
   * STR1_SERVER_CONNECT_ERROR.
   */
  public static final int STR1_ABOUT           =  0;
  public static final int STR1_MAX_BU          = 37;
  public static final int STR1_RANK_RESTRICTION= 30;
  public static final int STR1_DLD_MAP_Q       = 45;
  public static final int STR1_DLD_MAP_OK      = 46;
  public static final int STR1_TRANSFER_DATA   = 44;
  public static final int STR1_NO_MAPS         = 40;
  public static final int STR1_CHECK_UPDATE    = 42;
  public static final int STR1_RMS_FULL        = 47;
  public static final int STR1_DELETE_MAP_Q    = 48;
  public static final int STR1_SERVER_CONNECT_ERROR    = 50;


  /**
   * STR_ values index DrawText.textsAll[3], the row initConnectionParams reads its login labels
   * and error texts from.
   */
  public static final int STR_MNU_TELL_A_FRIEND=  0;
  public static final int STR_TELL_A_FRIEND_Q  =  1;
  public static final int STR_OK               =  2;
  public static final int STR_CANCEL           =  3;
  public static final int STR_ENTER_NUMBER     =  4;
  public static final int STR_SMS_SENDING      =  5;
  public static final int STR_SMS_OK           =  6;
  public static final int STR_SMS_FAIL         =  7;
  public static final int STR_REPEAT_Q         =  8;
  public static final int STR_SMS_LEVEL_Q      = 10;
  public static final int STR_LANGUAGE         = 11;
  public static final int STR_RANK_UP          = 12;
  public static final int STR_ONLINE_SERVICE_HELP = 13;

  public static final int STR_ONLINE           = 9;
  public static final int STR_NAME             = 16;
  public static final int STR_PASSWORD         = 17;
  public static final int STR_LOGIN            = 14;
  public static final int STR_REGISTER         = 15;
  public static final int STR_ERROR            = 18;
  public static final int STR_MAP_ALREADY_OPENED = 19;
  public static final int STR_OPEN_MAP         = 20;

  public static final int STR_BUY_NOTE          = 22;
  public static final int STR_PLANETA_HEROCRAFT = 21;

  public static final int STR_PHC_ERROR_1      = 23;
  public static final int STR_PHC_ERROR_2      = 24;
  public static final int STR_PHC_ERROR_3      = 25;
  public static final int STR_PHC_ERROR_4      = 26;
  public static final int STR_PHC_ERROR_5      = 27;
  public static final int STR_PHC_ERROR_6      = 28;
  public static final int STR_PHC_ERROR_7      = 29;
  public static final int STR_PHC_ERROR_10     = 44;
  public static final int STR_PHC_ERROR_13     = 49;

  public static final int STR_ACCOUNT          = 30;
  public static final int STR_PRICE            = 31;
  public static final int STR_ADD_MONEY        = 32;
  public static final int STR_PROFILE          = 33;
  public static final int STR_SMS_ADD_MONEY_Q  = 34;
  public static final int STR_ACHIEVEMENTS     = 35;
  public static final int STR_ACHIEVEMENT_UNLOCKED = 36;
  public static final int STR_ACHIEVEMENT_CAMPAIGN = 37;
  public static final int STR_ACHIEVEMENT_SINGLE   = 38;
  public static final int STR_PASSWORD_REPEAT  = 39;
  public static final int STR_EMAIL            = 40;
  public static final int STR_RATING           = 41;
  public static final int STR_SYNCH_Q          = 42;
  public static final int STR_OPERATION_OK     = 43;
  public static final int STR_SHOW_PASSWORD    = 45;
  public static final int STR_PASSWORD_RECOVERY= 46;
  public static final int STR_RECOVERY_Q       = 47;
  public static final int STR_PHONE_NUMBER     = 48;
  public static final int STR_PASSWORD_SENT    = 50;
  public static final int STR_PAUSE            = 51;

  /**
   * Shared by every descriptor lookup and resource read; set by init and cleared by destroy.
   */
  protected static aow2 midlet = null;

  /**
   * Filled by initConnectionParams with any leading "+" removed; parseSmsParams reads it for
   * country matching.
   */
  public static String strSMSC = null;
  /**
   * Default kept only when initVersion finds no version property in the descriptor.
   */
  public static String strVersion = "1.0.0";// ProductID version
  /**
   * Version with the provider ID appended by initVersion, e.g. "1.0.0 (17)" when strProvID is
   * "17".
   */
  public static String strVersionPROVID = strVersion;
  public static String strWapUrl = null;
  public static String strDefenceWapUrl = null;
  public static boolean bWapJava = false;
  public static boolean bSmsJava = false;// smsPurchase support

  public static String strSupportURL = null;
  public static String strTellAFriendSMSText = null;

  /**
   * Four-element arrays from parseSMSParams in the order region, number, prefix, price, or null
   * when the property is missing or malformed.
   */
  public static String[]  strSMSUnlockLevelParams = null;
  public static String[]  strSMSAddMoneyParams  = null;
  public static String strGameID = null;
  public static String strProvID = null;
  public static String strLangID = null;
  public static String strProductID = null;
  public static String strPortID = null;
  /**
   * Parsed from the ADDCRD property in initConnectionParams; stays 1 when that property is missing
   * or does not decode to a number.
   */
  public static int iAddCrd = 1;
  public static boolean bSupportPause = false;

  public static byte currentLang = -1;
  /**
   * Marks a table value as the name of a descriptor property; getProperty strips this prefix and
   * resolves the rest through the midlet.
   */
  private static String STRMAN_JADPRP = "JADPRP-";
  /**
   * Filled by strman_init, read by the getProperty overloads, written by setProperty, and emptied
   * of numbered text keys by initGameTexts.
   */
  public static Hashtable strman_items = new Hashtable();
  public static final byte[] GAME_NAME_UPD = {};
  public static final byte[] GAME_NAME_4_SERGEY = {};
  private static final byte[] UPDATE_URL = {};
  private static byte[] str_smsc = {  };
  /**
   * Six-element array from parseSmsParams, or null when decoding or matching fails.
   */
  public static String[] defenceSMSParams = null;

  /**
   * Reads SMS and web settings from the property table, so it only finds values once initGameTexts
   * has loaded the table. It also reads rows 1 and 3 of DrawText.textsAll and the IDs that
   * initGameTexts sets. The SMS block must come before the last step, because parseSmsParams
   * depends on bSmsJava and strSMSC.
   */
  public static void initConnectionParams() {
    // The assignment inside the condition records in bSmsJava whether the integer property is
    // positive; a missing or non-numeric value falls back to 0, so the flag becomes false.
    if ( bSmsJava = (getProperty( new String(new byte[] {}), 0 ) > 0) ) {
      strSMSC = getSMSC();
      // Drops the "+" so region prefixes compare against plain digits, e.g. "+380..." becomes
      // "380...".
      if ( strSMSC != null && strSMSC.startsWith("+") ) strSMSC = strSMSC.substring(1);
      strTellAFriendSMSText = getPropertyNoEmpty( "TAFSMS" );

      String UA_SRC = "[USER_AGENT]";
      String UA_PRP = "SMSUA";

      // Slot 2 is the message prefix; its "[USER_AGENT]" placeholder is replaced by the SMSUA
      // property, and a missing SMSUA removes the placeholder, because stringReplace treats a null
      // replacement as empty.
      strSMSUnlockLevelParams = parseSMSParams(getProperty("UNLKS"), strSMSC);
      if (strSMSUnlockLevelParams != null)
        strSMSUnlockLevelParams[2] = stringReplace(strSMSUnlockLevelParams[2], UA_SRC, getProperty(UA_PRP));
      strSMSAddMoneyParams   = parseSMSParams(getProperty("ADDMS"), strSMSC);
      if (strSMSAddMoneyParams != null) {
        strSMSAddMoneyParams[2] = stringReplace(strSMSAddMoneyParams[2], UA_SRC, getProperty(UA_PRP));
        try {
          // ADDCRD is hex text decoded with GreatCanvas.iDefenceSMSXorer; any decoding or parse
          // failure is swallowed and iAddCrd keeps its previous value.
          String strADDCRD = new String(YourCraft.hexToBytes(getProperty("ADDCRD"), GreatCanvas.iDefenceSMSXorer, false));
          iAddCrd = Integer.parseInt(strADDCRD);
        } catch (Exception e) {}
        DrawText.textsAll[3][34] = stringReplace(DrawText.textsAll[3][34],"", iAddCrd+"");
      }

    }

    // bWapJava is assigned inside the condition, as bSmsJava is above; a missing property gives
    // false.
    if ( bWapJava = (getProperty( new String(new byte[] {}), false )) ) {
      strSupportURL = getSupportStr();
      final String umg = "";
      strWapUrl = getPropertyNoEmpty(umg);
      final String addr_b8 = new String( Render.str_httpSlash );
      // A value that does not start with the prefix in Render.str_httpSlash is treated as a
      // descriptor property name. It is stored as "JADPRP-" plus that name and read back, so
      // getProperty returns the descriptor value, e.g. "Shop-URL" resolves through
      // getAppProperty("Shop-URL").
      if (strWapUrl!=null && !strWapUrl.startsWith(addr_b8))
      {
        setProperty(umg, STRMAN_JADPRP + strWapUrl);
        strWapUrl = getPropertyNoEmpty(umg);
      }
      strDefenceWapUrl = strWapUrl;
      // Runs only when HCOC is true and the add-money SMS parameters parsed. The first array is
      // placed so that its index matches the error number: slot 0 holds the connection error,
      // slots 1 to 7 hold errors 1 to 7, and slots 10 and 13 hold errors 10 and 13. The gaps are
      // null.
      if ( getProperty("HCOC", false) && strSMSAddMoneyParams != null) {
        YourCraft.init(midlet,
            new String[] {
              DrawText.textsAll[1][STR1_SERVER_CONNECT_ERROR], DrawText.textsAll[3][STR_PHC_ERROR_1], DrawText.textsAll[3][STR_PHC_ERROR_2], DrawText.textsAll[3][STR_PHC_ERROR_3], DrawText.textsAll[3][STR_PHC_ERROR_4], DrawText.textsAll[3][STR_PHC_ERROR_5], DrawText.textsAll[3][STR_PHC_ERROR_6], DrawText.textsAll[3][STR_PHC_ERROR_7], null, null, DrawText.textsAll[3][STR_PHC_ERROR_10], null, null, DrawText.textsAll[3][STR_PHC_ERROR_13]
            },
            new String[] {
              DrawText.textsAll[3][STR_LOGIN], DrawText.textsAll[3][STR_REGISTER], DrawText.textsAll[3][STR_OK], DrawText.textsAll[3][STR_CANCEL], DrawText.textsAll[3][STR_NAME], DrawText.textsAll[3][STR_PASSWORD], DrawText.textsAll[3][STR_PASSWORD_REPEAT], DrawText.textsAll[3][STR_EMAIL], DrawText.textsAll[3][STR_SHOW_PASSWORD], DrawText.textsAll[3][STR_PASSWORD_RECOVERY], DrawText.textsAll[3][STR_PHONE_NUMBER]
            },
            strLangID, new String(GAME_NAME_4_SERGEY), strGameID, getProperty("", false), getProperty("HCOCL", false), 2
        );
        // In local account mode no support URL is kept.
        if (YourCraft.bLocalAccountMode) strSupportURL = null;
      }

    }

    try {
          // Any decoding failure leaves defenceSMSParams null. This step runs whether or not SMS
          // support is on.
          defenceSMSParams = parseSmsParams(getPropertyNoEmpty(new String(new byte[] {})));
    } catch (Exception e) {}
  }
  /**
   * Loads the resource file into strman_items and regroups numbered text entries into the rows of
   * DrawText.textsAll. It then reads the IDs and flags that initConnectionParams, initVersion and
   * getSupportStr depend on, so it has to run before them.
   */
  public static void initGameTexts ()
  {

        // Now load all texts from resources..
        String strInitLang    = "".equals(STRMAN_SINGLE_LANG) ? "" : "";

        try
        {
          // A read error is swallowed, and whatever was stored before it stays in the table.
          strman_init( RES_FILE_NAME, "".equals(STRMAN_SINGLE_LANG), strInitLang );
        }
        catch (IOException e) { }
        // Collects garbage and pauses between loading steps.
        System.gc();
        pause(10);

        //Combines resource strings into appropriate groups.
        Vector vecArr = new Vector(200);
        // For each existing row, keys "row_i" are gathered for i = 0, 1, 2 … and the search stops
        // at the first missing index. If "3_0" and "3_1" exist but "3_2" does not, row 3 gets two
        // strings even when "3_3" exists. Each gathered key is removed from the table, and the row
        // array is replaced.
        for (int text_type = 0; text_type < DrawText.textsAll.length; text_type++ )
        {
          for (int i = 0;;i++) {
            String key = "" + text_type + "_" + i ;
            Object objVal = strman_items.get(key);
            if (objVal == null) break;
            strman_items.remove(key);
            vecArr.addElement(objVal);
          }
          DrawText.textsAll[text_type] = vector2strArray(vecArr);
          // The same vector is reused for every row, so it is emptied after its contents are
          // copied out.
          vecArr.removeAllElements();
          System.gc();
          pause(10);
        }

        // Read only after loading, since they come from the same table.
        strGameID = getProperty("GAME_ID");
        strProvID = getProperty("PROV_ID");
        strLangID = getProperty("LANG_ID");
        bSupportPause = getProperty( "", false );
        // Stays true when DEFFNT is absent; any present value other than "true", "TRUE" or "1"
        // makes it false.
        ImageFont.defaultFont = getProperty( "DEFFNT", true );

gc();

  // GMG initialization
        if (getProperty("gmgPlayerX", 0) == 1)
        {

      // This block runs only when gmgPlayerX is 1. The mode and URL start from the settings file,
      // a descriptor or system property can override them, and the result is written back into the
      // table.
      boolean GMG_Mode = false;
      String GMG_URL = "";

// Resource file reading
      try {
        // Any failure while opening or reading the settings file is swallowed by the outer catch,
        // leaving the mode off and the URL empty.
        DataInputStream datainputstream = new DataInputStream(
                        Porting.getResourceAsStream("/GMG/GMG_settings.txt")
                        );

        if (datainputstream!=null) {
          try {
            while (true) {
              String s = readLine(datainputstream, false);
              if (s == null) break;
              int i = s.indexOf(':');
              if (i > -1) {
                String optionName = s.substring(0, i);

                if (optionName.equals("") ) {
                  // As in strman_init, the value starts two characters past the colon.
                  String option = s.substring(i+2, s.length());
                  if (option.equals("Off") ) GMG_Mode = false;
                  else if (option.equals("") ) GMG_Mode = true;
                }

// URL
                if (optionName.equals("") ) {
                  GMG_URL = s.substring(i+2, s.length());
                }
              }
            }
          }
          catch (EOFException ex) {}
          datainputstream.close();
        }
      }
      catch (Exception e) {}

      String attr = null;

//      JAD
      attr = midlet.getAppProperty("");
      // The descriptor property is checked first and the system property is only a fallback;
      // either one overrides what the settings file set.
      if ( attr==null ) attr = System.getProperty("");
      if (attr!=null)
        if (attr.equals("Off") ) GMG_Mode = false;
        else if (attr.equals("")) {
          String attrUrl = midlet.getAppProperty("");
          if ( attrUrl==null ) attrUrl = System.getProperty("");
          if (attrUrl!=null){
            GMG_Mode = true;
            GMG_URL = attrUrl;
          }
        }

      // The URL is stored only when the mode is on and the URL is non-empty; otherwise an empty
      // value is stored under the same key.
      if ( GMG_Mode == true && GMG_URL.length() > 0 ) {
        setProperty( "", GMG_URL );
      }else{
        setProperty( "", "" );
      }

  } // GMG initialization end

  }

  /**
   * Adds 2 to GreatCanvas.iDefenceSMSXorer, the key that hexToBytes uses in initConnectionParams
   * and parseSmsParams, so decodes done before or after this call use different keys, and each
   * extra call shifts the key again. The provider suffix appears only if initGameTexts has already
   * set strProvID.
   */
  public static final void initVersion() {
    GreatCanvas.iDefenceSMSXorer += 2;
    String tmp_strVersion = midlet.getAppProperty( "com.dorredex.artofwar2.talvetro.tnb.MIDlet-Version" );
    if (tmp_strVersion!=null) strVersion = tmp_strVersion;
    strVersionPROVID = strVersion;
    if ( strProvID != null )
        strVersionPROVID += (" (" + strProvID + ")");
  }

  /**
   * After this, getResourceAsStream returns null and descriptor lookups fail.
   */
  public static void destroy() {	midlet=null;  }

  /**
   * When BUFRD is true, the whole stream is copied into memory in 1024-byte chunks and served from
   * a byte array. A read error keeps the bytes read so far. Otherwise the stream is wrapped
   * directly.
   */
  public  static final DataInputStream getDataInputStream( InputStream is ) {
    DataInputStream retval = null;
    if( getProperty( "BUFRD", false ) ) {
      byte[] b = new byte[ 1024 ];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      int readed = 0;
      try{
        while ((readed = is.read(b)) != -1) baos.write( b, 0, readed );
      } catch( IOException ex ) {}
      b = null;
      retval = new DataInputStream( new ByteArrayInputStream( baos.toByteArray() ) );
      baos = null;
    } else {
      retval = new DataInputStream( is );
    }
    return retval;
  }

  /**
   * In byte mode, each byte becomes one char, and bytes above 0x7F sign-extend into high char
   * values. A line ends at '\r', and the byte after it is skipped as the '\n'. End of stream or
   * any other exception also ends the line. Bytes "ab\r\ncd" give "ab", then "cd". An empty line
   * returns null, which callers treat the same as end of input.
   */
  public static final String readLine( DataInputStream in, boolean isJavaUTF ) throws IOException {
    if( isJavaUTF ) {
      return in.readUTF();
    } else {
        StringBuffer buf = new StringBuffer();

        try{for(;;) {

            byte ch = in.readByte();
            if (ch == '\r') {
                in.readByte();
                break;
            }
            buf.append((char)ch);
        }}catch( Exception ex ) {}
        return buf.length() > 0 ? buf.toString() : null;
    }
  }

  /**
   * Reads "name: value" lines into strman_items. A translation name has 'T' first and '_' third.
   * In settings-only mode, lines are stored until the first translation name, then reading stops.
   * Otherwise only translation names are stored, and, unless in single-language mode, only those
   * ending in strLang, with that suffix cut: "T3_12EN" with strLang "EN" is stored as "T3_12".
   */
  public static void strman_init ( final String fileName, final boolean isJavaUTF,
    final String strLang) throws IOException {
    DataInputStream Reader;
    System.out.println("Open file:" + fileName);
    final boolean bSettingsOnly = STRMAN_SETTINGS_ONLY.equals(strLang);
    final boolean bSingleLang   = STRMAN_SINGLE_LANG.equals(strLang);
    // A null resource stream (midlet not set) is passed straight to getDataInputStream.
    Reader = getDataInputStream(getResourceAsStream(fileName));
    if (Reader!=null)
    try
    {
      for ( ;; ) {
        String line = readLine(Reader, isJavaUTF);
        if (line==null) break;
        int index = line.indexOf(STRMAN_DELIMITER);
        if (index > -1) {
          String name  = line.substring(0, index);
          String value = line.substring(index + 2, line.length());

          final boolean bTranslateProp = name.charAt(0) == 'T' && name.charAt(2) == '_';

          if (bSettingsOnly == true)
          { //reading settings
            if ( bTranslateProp ) break;
          }
          else
          { //reading texts
            if ( !bTranslateProp ) continue;
            if ( !bSingleLang )
            {
              if ( !name.endsWith(strLang) ) continue;
              name = name.substring(0, name.length() - strLang.length());
            }
          }
          strman_items.put(name, value);
          System.out.println("strman_items.put(" + name + ": " + value + ")");
        }
      }
    } catch ( EOFException eof ) {
    } finally {
        // The reader is closed even when reading ends in an exception.
        if (Reader!=null)  Reader.close();
    }
  }

  /**
   * Resolves "JADPRP-" values through the descriptor: "JADPRP- Shop-URL" becomes
   * getAppProperty("Shop-URL") after trimming. Any Throwable there, such as a missing midlet,
   * yields null.
   */
  public static String getProperty(String key) {
    String ret = (String) strman_items.get(key);
    if ((ret!=null)&&(ret.startsWith(STRMAN_JADPRP)))
      try {
        ret = midlet.getAppProperty( ret.substring(STRMAN_JADPRP.length()).trim() );
      } catch (Throwable t) {  ret = null;  }
    return ret;
  }
  public static String getProperty(String key, String defValue) {
    String ret = getProperty(key);
    if (ret == null) ret = defValue;
    return ret;
  }

  /**
   * When key is the same object as Ai.strDefenceParamID[3] (reference equality, not equals),
   * lDefencePlusChek is set to zero by subtracting it from itself. The value is parsed as decimal:
   * "12" gives 12, while "12a" or a missing key gives defValue.
   */
  public static int getProperty(String key, int defValue) {
    try{
      if (key == Ai.strDefenceParamID[3])
                    midlet.canv.ai.lDefencePlusChek-=
                    midlet.canv.ai.lDefencePlusChek;
    } catch (Exception e) {}
    String val = getProperty(key);
    int res = defValue;
    if (val!=null) {
      try {
        res = Integer.parseInt(val);
      }catch (Exception e) {};
    }
    return res;
  }

  /**
   * Only "true", "TRUE" and "1" count as true; a present value such as "True" or "yes" gives
   * false, and only a missing key returns defValue.
   */
  public static boolean getProperty(String key, boolean defValue) {
    String val = getProperty(key);
    boolean res = defValue;
    if (val!=null) {
      res = "true".equals(val) || "TRUE".equals(val) || "1".equals(val);
    }
    return res;
  }
  /**
   * Overwrites any existing entry; a Hashtable throws NullPointerException for a null key or
   * value.
   */
  public static void setProperty(String key, String value) {
    strman_items.put(key, value);
  }
  /**
   * A value that is empty after trimming is reported as null, e.g. "  " gives null.
   */
  public static String getPropertyNoEmpty(String key) {
    String val = getProperty(key);
    if (val != null && val.trim().length()<1) val = null;
    return val;
  }

  /**
   * Parses sms params
   * @param smsParams
   * @param smsC
   * @return array with sms parameters in following format:<br>
   * [ strRegion, strNumber, strPrefix, strPrice ]
   */
  public static String[] parseSMSParams(final String smsParams, final String smsC) {
    String[] ret_val = (String[]) null;
    if (smsParams==null) return null;
    // Expects exactly four '%'-separated groups of regions, numbers, prefixes and prices, each a
    // '|'-separated list of equal length.
    String[] strAllParams = splitValue(smsParams, '%');
    if (strAllParams!=null && strAllParams.length == 4) {

      String[] strRegions  = splitValue(strAllParams[0], '|');
      String[] strNumbers  = splitValue(strAllParams[1], '|');
      String[] strPrefixes = splitValue(strAllParams[2], '|');
      String[] strPrices   = splitValue(strAllParams[3], '|');

      int arrlen = strRegions.length;
      if (strNumbers.length == arrlen &&
        strPrefixes.length == arrlen && strPrices.length == arrlen) {

        // With one region, no SMS centre is needed and the region slot is null, but all three
        // other fields must be non-empty.
        if (strRegions.length == 1) {
          if( !(strNumbers[0].length() > 0 && strPrefixes[0].length() > 0 && strPrices[0].length() > 0) ) return null;
          ret_val = new String[] { null, strNumbers[0], strPrefixes[0], strPrices[0] };
        } else {
          // Otherwise the first region that prefixes the SMS centre wins. With
          // "380|7%1234|5678%PAY|BUY%1|2" and centre "79..." the result is ["7","5678","BUY","2"].
          // A matching region with an empty field ends the search and gives null.
          if ( !(smsC!=null && smsC.length()>0) ) return null;
          for (int i = 0; i < strRegions.length; i++) {
            if (smsC.startsWith(strRegions[i])) {
              if( strNumbers[i].length() > 0 && strPrefixes[i].length() > 0 && strPrices[i].length() > 0 )
                ret_val = new String[] { strRegions[i], strNumbers[i], strPrefixes[i], strPrices[i] };
              break;
            }
          }
        }


        // The suffix is added to the prefix slot with a space, e.g. "PAY" becomes "PAY X1" for
        // suffix "X1".
        if (ret_val!=null) {// appends the HC-MP-suffix application property to the prefix, if present
          try{
            final String strHC_MP_suffix = midlet.getAppProperty( "HC-MP-suffix" );
            if (strHC_MP_suffix!=null && strHC_MP_suffix.length()>0) {
              ret_val[2] += " " + strHC_MP_suffix;
            }
          }catch(Throwable t){}
        }

        return ret_val;
      }
    }
    return null;
  }

  /**
   * Turns each '&' into a line break, then wraps greedily by pixel width from pFont. A width of
   * zero or less returns an empty vector, and an exception ends wrapping with the lines built so
   * far. With a width that fits "aa bb" but not "aa bb cc", the text "aa bb cc" becomes "aa bb"
   * and "cc".
   */
  public static Vector splitText(final int textWidth,
    final String textToSplit, final ImageFont pFont) {
      char[] breakChars = { };


    String textToSplit1 = textToSplit.replace('&','\n');
    Vector vLines = new Vector();
    if (textWidth > 0) {
      int lineStart,
      lineEnd = -1, lineEnd1,
      lineCount = 0, endlPos,
      lineWidth;
      boolean breakWord = false;

      for (; ; ) {
        if (breakWord == false) {
          lineStart = lineEnd + 1;
        } else {
          lineStart = lineEnd;
          breakWord = false;
          lineEnd -= 1;
        }

        for (; ; ) {
          try {
            lineEnd1 = textToSplit1.indexOf(" ", lineEnd + 1);
            if (lineEnd1 == -1) lineEnd1 = textToSplit1.length();
            endlPos = textToSplit1.indexOf("\n", lineEnd + 1);
            if (endlPos == -1) endlPos = textToSplit1.length();
            if (endlPos < lineEnd1) lineEnd1 = endlPos;
            lineWidth =
                pFont.stringWidth(textToSplit1.substring(lineStart, lineEnd1));

            // lineEnd below lineStart means no space has been accepted on this line yet, so the
            // first word alone is too wide.
            if (lineWidth > textWidth) {
              if (lineEnd < lineStart) {
                // a single word is wider than the line: break it by characters
                int index = 0;
                // index grows until the first index characters reach the width. With equal-width
                // characters and room for three, index stops at 3 and the line keeps two, so
                // "abcdef" splits into "ab", "cd" and "ef".
                while ( (index + lineStart < textToSplit1.length()) &&
                       pFont.stringWidth(textToSplit1.substring(lineStart,
                    lineStart + index)) < textWidth) {
                  ++index;
                }
                String delim_test = textToSplit1.substring(lineStart,
                    lineStart + index -1);
                int delim_i = index -1;
                // Moves index back to just after the last break character within the fitting part,
                // if there is one.
                while (delim_i > 0) {
                  boolean BreakFlag = false;
                  int ch_i = 0;
                  while (ch_i < breakChars.length) {
                    if (delim_test.charAt(delim_i -1) == breakChars[ch_i]) {
                      index = delim_i +1;
                      delim_i = 0;
                      BreakFlag = true;
                      break;
                    } else {
                      ++ch_i;
                    }
                  }
                  if (!BreakFlag) {
                    --delim_i;
                  }
                }
                // Because breakWord is set before the next line, the ternary always subtracts 1.
                // On the next pass the new line starts exactly at lineEnd1, with no character
                // skipped.
                breakWord = true;
                lineEnd1 = lineStart + (index - (breakWord ? 1 : 0));
              } else {
                // the line ends before the word that does not fit
                lineEnd1 = lineEnd;
              }
            } else if (lineEnd1 != endlPos && lineEnd1 != textToSplit1.length()) {
              // the word fits: keep extending the current line
              lineEnd = lineEnd1;
              continue;
            }

            if (vLines != null)
              vLines.addElement(textToSplit1.substring(lineStart,
                  lineEnd1));
            ++lineCount;
            // The last piece of text has been emitted once the line end reaches the text length.
            if (lineEnd1 >= textToSplit1.length()) return vLines;
            lineEnd = lineEnd1;
            break;
          } catch (Exception StringIndexOutOfBoundsException) {
            return vLines;
          }
        }
      }
    }


    return vLines;
  }

  /**
   * Replaces every occurrence, rescanning from the start after each one: ("a-b-c", "-", "+") gives
   * "a+b+c". A null src gives null, a null find leaves src unchanged, and a null replace deletes
   * the matches.
   */
  public static String stringReplace(String src, String find, String replace) {
    String retVal = src;
    if (src == null) retVal = null;
    else if (find!=null) {
      if (replace == null) replace = "";
      try {
        for (int iPos = retVal.indexOf(find); iPos >= 0; iPos = retVal.indexOf(find)) {
          retVal = retVal.substring(0, iPos) + replace + retVal.substring(iPos + find.length());
        }
      } catch (Exception e) {}
    }
    return retVal;
  }

  /**
   * Counts delimiters to size the array, then peels fields off from the right. "a|b||c" gives
   * ["a","b","","c"], and text without the delimiter gives a one-element array. A null Value
   * throws NullPointerException.
   */
  public static String[] splitValue(String Value, final char Delimeter)
  {
    int i = 0, ValuesLen = 1;

    for (; i < Value.length(); ++i)
        if (Value.charAt(i) == Delimeter) ++ValuesLen;

    final String[] Values = new String[ValuesLen];
    for ( ; --ValuesLen>0; ) {
        Values[ValuesLen] = Value.substring(
            Value.lastIndexOf(Delimeter) + 1);
        Value = Value.substring(0, Value.lastIndexOf(Delimeter));
    }
        Values[0] = Value;
    return Values;
  }

  /**
   * A null URL gives false without pausing. Otherwise it waits 20 ms, and any exception from the
   * midlet also gives false.
   */
  public static boolean platformRequest(String URL) {
    if (URL==null) return false;
    pause(20);
    boolean result = false;
    try {
      result = midlet.platformRequest(URL);
    } catch (Exception e) {}
    return result;
  }
  /**
   * Returns the country value derived from the SMS centre number or,
   * failing that, from the mobile country code (MCC).
   * @param strDefault value returned when no known code is found
   * @return country value
   */
  public String getCountry(String strDefault) {
    String[][] smscCodes = { { "380", /*Ukraine*/"" }, { "7", "" } };
    String[][] mccCodes  = { { "255", /*Ukraine*/"" }, { "250", "" } };

    String ret_val = strDefault, mcc = null, smsc = getSMSC();
    int i;
    if (smsc != null) {
      if (smsc.startsWith("+")) smsc = smsc.substring(1);
      for (i = 0; i < smscCodes.length; i++) {
        if (smsc.startsWith(smscCodes[i][0])) {
          return smscCodes[i][1];
        }
      }
    }
    try{ mcc = System.getProperty("System.MCC"); }catch(Throwable t){}
    if (mcc != null) {
      for (i = 0; i < mccCodes.length; i++) {
        if (mcc.equals(mccCodes[i][0])) {
          return mccCodes[i][1];
        }
      }
    }
    return ret_val;
  }

  /**
   * Returns null unless the property is true and game, provider and language IDs are all set. The
   * query carries a CRC32 over game name, IDs, current time and version, plus the time itself, so
   * every call produces a different URL. Any exception gives null.
   */
  private static String getSupportStr()  {

    if ( !getProperty("", false)) return null;

    if ( strGameID == null || strProvID == null || strLangID == null )
      return null;
    String result = null;
    try{
        String url = new String(UPDATE_URL);
        String url2=new String(GAME_NAME_UPD);
        final long msec = System.currentTimeMillis();
        final long crc32 = CRC32.calculate(url2 + strGameID + strLangID + strProvID + msec + strVersion);
        url2 = YourCraft.base64EncodeString("" + strGameID + "&lng=" + strLangID + "" + strProvID + "&port=" + crc32 + "" + msec + "" + strVersion);
        result = url + url2;
    }catch(Exception e){}
    return result;
  }

  public static InputStream getResourceAsStream(final String name) {
    return (midlet == null) ? null : GetResource.getResourceAsStream( name, midlet);
  }

  /**
   * Reads the system property whose name is held in str_smsc; any Throwable gives null.
   */
  public static String getSMSC() {
    String ret_val = null;
    try{ ret_val = System.getProperty(new String(str_smsc)); }catch(Throwable t){}
    return ret_val;
  }

  /**
   * Sleeps at least 3 ms, so pause(0) sleeps 3 ms; an interruption ends the sleep early without
   * notice.
   */
  public static void pause(long ms) {
    try{
      Thread.sleep(ms < 3 ? 3 : ms);
    }catch(InterruptedException ie) {}
  }

  public static void gc() {
    System.gc(); pause(50l);
  }

  /**
   * Each element must be a String, otherwise a ClassCastException is thrown.
   */
  public static String[] vector2strArray(Vector v) {
    int iVSize = v.size();
    String[] retval = new String[ iVSize ];
    for( int i = 0; i < iVSize; i++ ) {
      retval[i] = (String)v.elementAt(i);
    }
    return retval;
  }
  /**
   * Each element must be an Integer, otherwise a ClassCastException is thrown.
   */
  public static int[] vector2iArray(Vector v) {
    int iVSize = v.size();
    int[] retval = new int[ iVSize ];
    for( int i = 0; i < iVSize; i++ ) {
      retval[i] = ((Integer)v.elementAt(i)).intValue();
    }
    return retval;
  }

  /**
   * Decodes hex with GreatCanvas.iDefenceSMSXorer, reads one UTF string and splits it on '|'.
   * Fewer than eight fields give null. It depends on bSmsJava and strSMSC, so it has to run after
   * initConnectionParams sets them.
   */
  static String[]  parseSmsParams(String xoredString)  {
    String[] params = (String[]) null;
    byte[] byteBuf = YourCraft.hexToBytes(xoredString, GreatCanvas.iDefenceSMSXorer, true);
    ByteArrayInputStream bais = new ByteArrayInputStream(byteBuf);
    DataInputStream dis = new DataInputStream(bais);
    String str = null;
    try{
      str = dis.readUTF();
    }
    catch(Exception e)  {return null;}
    finally  {
      try  {
        dis.close();
        bais.close();
        bais  = null;
        dis  = null;
        byteBuf  = null;
      }  catch(Exception e){}
    }
    String[] temp = splitValue(str, '|');
    if  (temp.length > 7)  {
      params = new String[6];
      params[0]  = temp[0];
      params[1]  = temp[1];
      // With SMS support, fields 5 and 6 go to slots 4 and 5; without it, field 7 goes to slot 4.
      if  (bSmsJava)  {
        params[4]  = temp[5];
        params[5]  = temp[6];
      }  else params[4]  = temp[7];
      // Exactly ten fields mean per-country lists separated by ';': numbers in field 3, texts in
      // 4, countries in 8 and prices in 9. With countries "380;7" and centre "+79...", entry 1
      // appends "number (price)." to slot 1. A missing centre or no matching country gives null.
      if  (temp.length == 10)  {
        String smsCC  = strSMSC;
        if  (smsCC == null) return null;
        if  (smsCC.startsWith("+")) smsCC  = smsCC.substring(1);
        String[] numbers  = splitValue(temp[3], ';');
        String[] sms  = splitValue(temp[4], ';');
        String[] countries  = splitValue(temp[8], ';');
        String[] prices  = splitValue(temp[9], ';');
        for  (int i  = 0; i < countries.length; i++)  {
          if  (smsCC.startsWith(countries[i]))  {
            int index  = 1;
            String s  = params[index];
            params[index]  = s + numbers[i] + " (" + prices[i] + ").";
            if  (bSmsJava) params[index]  += " " + temp[2];
            params[2]  = numbers[i];//number
            params[3]  = sms[i];//sms
            prices  = null;
            return  params;
          }
        }
        countries  = null;
        numbers  = null;
        sms  = null;
        prices  = null;
        return  null;
      }  else if  (bSmsJava)  {
        int index  = 1;
        String s  = params[index];
        params[index]  = s + " " + temp[2];
        params[2]  = temp[3];//number
        params[3]  = temp[4];//sms
      }
    }
    temp  = null;
    return  params;
  }

  /**
   * Compares the descriptor URL under the name in Render.str_b8JarURL with a hex reference value
   * decoded with GreatCanvas.iDefence_xorParam. A missing reference stores and returns the random
   * value negated. A reference equal to Render.str_bbFileSlash returns the random value unchanged
   * and stores nothing. Any exception, such as a missing descriptor URL, also returns it
   * unchanged.
   */
  static int qVerifyURL()  {
    int iRet  = Render.getRandomDelay();
    String strPropertyValue = (String) strman_items.get(new String(ImageFont.URL_DEFENCE_PARAM));
    if (strPropertyValue==null) {
        iRet = -iRet;
        strman_items.put(new String(Render.str_b8JarURL), "" + iRet);
    } else {
        try {
          final String strProp = new String( Render.str_b8JarURL );// base URL
          String strURL = midlet.getAppProperty( strProp );// base URL
          final String hexURLEtalon  = new String(YourCraft.hexToBytes(strPropertyValue, GreatCanvas.iDefence_xorParam, false));

          int countDiff  = 0;
          boolean isCorrect   = hexURLEtalon.equals(new String(Render.str_bbFileSlash)) ;
          if (! isCorrect ) {
            if (  strURL.startsWith(new String( Render.str_httpSlash  )) && strURL.startsWith(new String( Render.str_httpSlash ))   ) {
              // The reference holds '$'-separated fragments. A match means any fragment occurs in
              // the part of the URL before the first '/', after the scheme prefix is removed.
              final String strURLEtalon[] = splitValue(hexURLEtalon, '$');
              if (strURL.startsWith(new String( Render.str_httpSlash ))) strURL = strURL.substring(Render.str_httpSlash .length);
              if (strURL.startsWith(new String( Render.str_httpsSlash ))) strURL = strURL.substring(Render.str_httpsSlash .length);
              String[] urlArray = splitValue(strURL, '/');
              for (int i = 0; i < strURLEtalon.length; i++) {
                  if ( urlArray[0].indexOf(strURLEtalon[i]) < 0) continue;
                  else {
                    isCorrect = true;
                    break;
                  }
              }
            }

            // Counts positions where a character of the URL ANDed with the cycled property name is
            // zero.
            byte[] tmp = new byte[strURL.length()];
            for (int i = 0, ii = 0; i < tmp.length; i++, ii++) {
              if (ii >= strProp.length()) ii = 0;
              tmp[i] = (byte) (strProp.charAt(ii) & strURL.charAt(i));
              if (tmp[i] == 0) countDiff += 1;
            }
            tmp = null;

            if (isCorrect) {
              // On a match the result becomes -(name length × count) minus the random value;
              // either way the result is stored under the property name and returned.
              iRet  = -((strProp.length() * countDiff)) - iRet;
            }

            strman_items.put(strProp, "" + iRet);
            return iRet;
          }
        } catch (Exception clEx) {}
    }
    return iRet;
  }

  public final static void DEBUG_SHOW_STRING1( final String str, final long pause ){
  }
  /**
   * Tries each cast in turn and ignores the ones that fail. Only Object[], int[] and byte[] arrays
   * print their contents; other objects print nothing, and null prints a notice.
   */
  public final static void DEBUG_PRINT_ARR( final Object arr ){
      if( arr == null ){
          System.out.println( "\nObject is NULL" );
          return;
      }
      try{
          final Object[] array = (Object[])arr;
          final int len = array.length;
          System.out.println( "\nObject array, size=" + len );
          for( int i = 0; i < array.length; i++ ) {
              System.out.println( "\t" + array[i] );
          }
          System.out.println( "" );
      }catch( Throwable e ){}
      try{
          final int[] array = (int[])arr;
          final int len = array.length;
          System.out.println( "\nint array, size=" + len );
          for( int i = 0; i < array.length; i++ ) {
              System.out.println( "\t" + array[i] );
          }
          System.out.println( "" );
      }catch( Throwable e ){}
      try{
          final byte[] array = (byte[])arr;
          final int len = array.length;
          System.out.println( "\nbyte array, size=" + len );
          for( int i = 0; i < array.length; i++ ) {
              System.out.println( "\t" + (int)array[i] );
          }
          System.out.println( "" );
      }catch( Throwable e ){}
  }



  public static final String PROP_PRODUCTIVITY = "PRODY";
  public static final String PROP_MIN_PRODUCTIVITY = "PRODMIN";
  public static final String PROP_MAX_PRODUCTIVITY = "PRODMAX";
  public static final String PROP_FSCR = "";
  public static final String PROP_CNTRL_DISP = "ORIENT";
  public static final String PROP_LSK_1 = "";
  public static final String PROP_RSK_1 = "";
  public static final String PROP_LSK_2 = "";
  public static final String PROP_RSK_2 = "";
  public static final boolean HTTP_ENABLED = true;

  /**
   * Turned into strUMGD by init.
   */
  public static byte[] UMGD  = {};
  public static String strUMGD = null;
}
