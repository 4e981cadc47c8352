/*
 * Connects a game to a remote account and user-content service. It shows login, registration and
 * password-recovery forms, sends HTTP requests, and parses the binary replies into a per-instance
 * property table. The static init must run first: it stores the language, game identifiers, HTTP
 * method, service URLs and record-store name, then loads the saved default login. Every request
 * method goes through ycRequest, which adds the login, the game fields and a password (plain,
 * session-hashed or none), then reads the reply's leading int code and hands it to setError.
 * Because the class extends Exception, setError records the code and throws the instance itself
 * for any nonzero code. Static fields hold the logged-in user's name and property table, shared
 * with getCurrent; save and load keep the default login, a unique code and, in local-account mode,
 * per-login balances in one record.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.ChoiceGroup;
import com.dorredex.artofwar2.talvetro.tnb.Command;
import com.dorredex.artofwar2.talvetro.tnb.CommandListener;
import com.dorredex.artofwar2.talvetro.tnb.Connector;
import com.dorredex.artofwar2.talvetro.tnb.Display;
import com.dorredex.artofwar2.talvetro.tnb.Displayable;
import com.dorredex.artofwar2.talvetro.tnb.Form;
import com.dorredex.artofwar2.talvetro.tnb.HttpConnection;
import com.dorredex.artofwar2.talvetro.tnb.Item;
import com.dorredex.artofwar2.talvetro.tnb.ItemStateListener;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;
import com.dorredex.artofwar2.talvetro.tnb.TextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

// The class handles all requests and changes to YourCraft_API
// Error codes:
// -1 = Connection Error
// 1 = Command Error
// 2 = Login Error
// 3 = Password Error
// 4 = Not Enough Credits to purchase content
// other = extended error
public class YourCraft extends Exception implements CommandListener, ItemStateListener {

/**
 * Codes read as the first int of each reply and stored by setError; ERROR_CONNECTION is the
 * starting value in every request method, so a missing reply or an exception reports -1.
 */
public static final int ERROR_CONNECTION = -1;
public static final int ERROR_OPERATION = 1;
public static final int ERROR_LOGIN = 2; //Incorrect login
public static final int ERROR_PASSWORD = 3; //Incorrect password on auth
public static final int ERROR_NO_CREDITS = 4;
public static final int ERROR_WRONG_DEVICE = 5;
public static final int ERROR_CONTENT_LOCKED = 6;
public static final int ERROR_NO_CONTENT = 7;
public static final int ERROR_NOT_ORIGINAL_CONTENT = 8;
public static final int ERROR_SERVER_DATA = 9;
public static final int ERROR_USER_EXISTS = 10;
public static final int ERROR_CLIENT_DATA = 11;
/**
 * ycRequest checks reply byte 3 against this value. Byte 3 is the low byte of the big-endian
 * leading int, so the reply bytes 00 00 00 0C trigger one retry with a fresh session.
 */
public static final int ERROR_SESSION_OUTDATED = 12;
public static final int ERROR_NO_EMAIL = 13;

/**
 * How ycRequest sends the password: NORMAL sends the URL-encoded plain password, HASH sends
 * getPasswordHash (a CRC32 over session id plus password), and NONE sends no password field.
 */
private static final byte PASSWORD_NORMAL = 0;
private static final byte PASSWORD_HASH   = 1;
private static final byte PASSWORD_NONE   = 2;

public static final int LI_LOGIN = 0;
public static final int LI_PASS = 1;

// UGC Content types
public static final int CONT_TYPE_LIFE  = 1;
public static final int CONT_TYPE_LEVEL = 2;

/**
 * fillInfoByUser polls while the state is WAIT; commandAction moves it to OK or CANCEL from the UI
 * callback.
 */
private static final int FORM_STATE_WAIT   = 0;
private static final int FORM_STATE_OK     = 1;
private static final int FORM_STATE_CANCEL = 2;
/**
 * The form type decides the fields and so the strFormItems indexes. Auth has login and password.
 * Register has login, password, confirmation, email and phone. Recovery has login only.
 */
private static final byte FORM_TYPE_AUTH           = 0;
private static final byte FORM_TYPE_REGISTER       = 1;
private static final byte FORM_TYPE_PASS_RECOVERY  = 2;
private static final int FORM_MAX_LOGIN_SIZE = 25;
private static final int FORM_MAX_PASSWORD_SIZE = 25;
private static final int FORM_MAX_EMAIL_SIZE = 25;
private static final int FORM_MAX_PHONE_SIZE = 12;
private static final int FORM_FIELDS_LAYOUT = Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND;

/**
 * Indexes into the strStrings array given to init, so that array needs at least 11 entries.
 */
private static final int STR_AUTH                    = 0;
private static final int STR_REGISTER                = 1;
private static final int STR_OK                      = 2;
private static final int STR_CANCEL                  = 3;
private static final int STR_NAME                    = 4;
private static final int STR_PASS1                   = 5;
private static final int STR_PASS2                   = 6;
private static final int STR_EMAIL                   = 7;
private static final int STR_SHOW_PASSWORD           = 8;
private static final int STR_PASSWORD_RECOVERY       = 9;
private static final int STR_PHONE_NUMBER			 = 10;

/**
 * Mask XORed onto every byte of strings written to and read from the record store by
 * writeXoredString and readXoredString.
 */
private static int RMS_XOR = 226;

/**
 * Keys looked up in props. parseAddData stores any key the server sends, so these are only the
 * names the code reads back.
 */
private static String PROP_BALANCE = "account";
private static String PROP_PRICE = "price";
private static String PROP_RATING = "rating";
private static String PROP_ACCOUNT_ID = "user_id";
private static String PROP_ACHIEVEMENTS = "cur_ach";
private static String PROP_EMAIL = "cur_email";
private static String PROP_PHONE = "cur_phone";
private static String PROP_SESS_ID = "sess";
private static String PROP_SESS_TIME = "sess_t";

/**
 * 10 * 60 * 1000 = 600000 ms; getSessionID fetches a new session once the stored timestamp is
 * older than this.
 */
private static final long SESSION_LIFE_TIME = 10 * 60 * 1000; // 10 min

/**
 * When true, balances are kept on the device in htLocalAccountsInfo, sent to the server as &ec,
 * and persisted by save.
 */
public static boolean bLocalAccountMode = false;
/**
 * Number of achievement bytes read from replies and required of arrays sent by syncAchievements.
 */
public static int iAchievementsCnt = 0;
// Obfuscated URLs constants: start
private static String strAPIURL_content = null;
private static String strAPIURL_account = null;
private static String strAPIURL_session = null;
private static String strProfileURLPart1 = null;
private static String strProfileURLPart2 = null;
private static String strProfileURLPart3 = null;

/**
 * init turns each row into a String with the platform charset. Row 0 is a base prefix joined to
 * rows 1 to 4; rows 5 and 6 are used as they are.
 */
private static final byte[][] PHC_URLS = new byte[][] {
{(byte)104,(byte)116,(byte)116,(byte)112,(byte)58,(byte)47,(byte)47,(byte)119,(byte)97,(byte)112,(byte)46,(byte)104,(byte)101,(byte)114,(byte)111,(byte)99,(byte)114,(byte)97,(byte)102,(byte)116,(byte)46,(byte)99,(byte)111,(byte)109,(byte)47},
{(byte)117,(byte)103,(byte)99,(byte)47,(byte)97,(byte)112,(byte)105},
{(byte)117,(byte)115,(byte)101,(byte)114,(byte)115,(byte)47,(byte)97,(byte)112,(byte)105},
{(byte)97,(byte)112,(byte)105,(byte)47,(byte)103,(byte)101,(byte)116,(byte)95,(byte)115,(byte)101,(byte)115,(byte)115,(byte)105,(byte)111,(byte)110},
{(byte)104,(byte)101,(byte)114,(byte)111,(byte)101,(byte)115,(byte)47},
{(byte)47,(byte)63,(byte)97,(byte)112,(byte)112,(byte)61,(byte)49,(byte)38,(byte)112,(byte)97,(byte)115,(byte)115,(byte)119,(byte)111,(byte)114,(byte)100,(byte)61},
{(byte)38,(byte)108,(byte)111,(byte)103,(byte)105,(byte)110,(byte)61}
};
// Obfuscated URLs constants: end

// Application data: initialized by init
private static String [] strErrors = null;
/**
 * strErrors is indexed by error code in setError; strStrings supplies the form labels.
 */
private static String [] strStrings = null;
private static String strRMSName = null;
/**
 * With GET, ycRequest appends the parameters to the URL; with POST, it sends them as the request
 * body.
 */
private static String strHttpConnectionMethod = "GET";

// Local accounts info
private static final Hashtable htLocalAccountsInfo = new Hashtable();

// Application's current info
private static final String [] strDefLoginInfo = {"",""};
private static MIDlet midletMain = null;
private static String strLang = null;
private static String strGame = null;
private static String strGameID = null;
private static boolean bEnabled = false;
private static String strLoggedInAs = null;
/**
 * The logged-in user's props table, shared by reference with the instance that logged in.
 * getCurrent hands the same table to its wrapper, so updates are seen by both.
 */
private static Hashtable htLoggedIn = null;
private static YourCraft ycCurrent = null;
/**
 * Masking with 0x7FFFFFFF clears the sign bit so the uid is never negative. load replaces it with
 * the saved value, so it stays the same across runs once saved.
 */
private static int iUniqueCode = (int)(System.currentTimeMillis() & 0x7FFFFFFF);

// Form's items values
private static boolean bShowPassword = false;

// Internal converters
private static String HEXES = "0123456789ABCDEF";
private static String[] hex = generateHexTable();
private static char[]   base64Chars = generateMappingTable();

// Instance's current login information
private final String [] strLoginInfo = {"",""};
private String strLastError = null;
private int iLastError = 0;
/**
 * Server-sent key/value strings plus a byte[] under PROP_ACHIEVEMENTS. getProperty casts values to
 * String, so that key must only be read through props.get.
 */
private Hashtable props = new Hashtable();
/**
 * Set only during ycRequest's single retry, so the nested call cannot retry again.
 */
private boolean bReRequest = false;

// UI Form Handling variables
private volatile int iFormState = 0;
private Form frmUser = null;
private ChoiceGroup chgShowPass = null;
private Command cmdOK = null;
private Command cmdCancel = null;
/**
 * Trimmed TextField values taken when OK is pressed; null after a cancel or invalid input.
 */
private String [] strFormItems = null;
private volatile int iFormType = 0;


// private constructor
private YourCraft() {}

/**
 * Builds an instance from known credentials without showing a form. Email and phone go into props
 * only when non-null, and register then sends them if non-empty.
 */
public YourCraft(String login, String password, String email, String phone)
{
    strLoginInfo[0] = login;
    strLoginInfo[1] = password;
    if (email != null)
      props.put(PROP_EMAIL, email);
    if (phone != null)
      props.put(PROP_PHONE, phone);
}

// Initialise functions
public static final void init(MIDlet midlet, String [] errors, String [] strings, String lang, String game, String game_id, boolean http_connection_method_get, boolean local_mode, int achievements_cnt)
{
    // Doing init and loading configuration
    midletMain = midlet;
    // Keeps the caller's arrays by reference; the indexes used later (STR_* and error codes) must
    // exist in them.
    strErrors  = errors;
    strStrings = strings;
    strLang    = lang;
    strGame    = game;
    strGameID  = game_id;
    strHttpConnectionMethod = http_connection_method_get ? "GET" : "POST";
    bLocalAccountMode = local_mode;
    iAchievementsCnt = achievements_cnt;

    // Obfuscated URLs constants: start
    String strBaseURL = new String(PHC_URLS[0]);
    strAPIURL_content = strBaseURL + new String(PHC_URLS[1]);
    strAPIURL_account = strBaseURL + new String(PHC_URLS[2]);
    strAPIURL_session = strBaseURL + new String(PHC_URLS[3]);
    strProfileURLPart1 = strBaseURL + new String(PHC_URLS[4]);
    strProfileURLPart2 = new String(PHC_URLS[5]);
    strProfileURLPart3 = new String(PHC_URLS[6]);
    // Obfuscated URLs constants: end

    strRMSName = strGame + strGameID + "yc" + (bLocalAccountMode ? "h" : "");

    // Clears any previous session before loading, so nobody counts as logged in until auth or
    // register succeeds after each init.
    strLoggedInAs = null;
    htLoggedIn = null;
    ycCurrent = null;
    bEnabled = true;
    // load only runs when bEnabled is true, so enabling must come first.
    load();
}

public static final boolean enabled()
{
    return bEnabled;
}

public static final boolean loggedInSession()
{
    // True only after setUserCurrent, which sets strLoggedInAs and strDefLoginInfo[0] together.
    return strLoggedInAs != null && strLoggedInAs.equals(strDefLoginInfo[0]);
}

public final boolean loggedIn()
{
    // Compares the session user with this instance's own login, so another instance with different
    // credentials answers false.
    return strLoggedInAs != null && strLoggedInAs.equals(strLoginInfo[0]);
}

public static YourCraft getCurrent()
{
    // Builds the wrapper lazily and gives it the session's props table. setUserCurrent nulls
    // ycCurrent, so the next call rebuilds it for the new user.
    if (loggedInSession()) {
      if (ycCurrent == null) {
        ycCurrent = new YourCraft(strDefLoginInfo[0], strDefLoginInfo[1], null, null);
        ycCurrent.props = htLoggedIn;
      }
      return ycCurrent;
    }
    return null;
}

/**
 * Blocks in fillInfoByUser until OK or Cancel. It returns null when disabled or cancelled; a
 * failing auth or register throws the new instance.
 */
public static YourCraft getNew(boolean register) throws YourCraft
{
    if (!enabled())
      return null;
    YourCraft yc = new YourCraft();

    if (yc.fillInfoByUser(register ? FORM_TYPE_REGISTER : FORM_TYPE_AUTH)) {
      if (register)
        yc.register();
      else
        yc.auth();
    } else {
      yc = null;
    }

    return yc;
}

/**
 * Returns true only after the server replied with code 0; a nonzero code throws from setError, and
 * a cancelled form returns false.
 */
public static boolean passwordRecovery() throws YourCraft
{
    if (!enabled())
      return false;
    YourCraft yc = new YourCraft();

    if (yc.fillInfoByUser(FORM_TYPE_PASS_RECOVERY)) {
      yc.passwordRecoveryRequest();
      return true;
    }
    return false;
}

public static void cleanUp()
{
    // Drops only the cached wrapper; the logged-in name and props stay, so getCurrent rebuilds it.
    ycCurrent = null;
}

// Authorize a user
public void auth() throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    try {
         // Reply layout: int code, int size, iAchievementsCnt bytes when size > 0, then a UTF
         // string of extra "key:value" data for parseAddData.
         byte [] data = ycRequest(strAPIURL_account, "auth", "&get_achievements", PASSWORD_HASH);
         if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            if (iErrorCode == 0) {
                 // parsing loaded achievements
                 try {
                    int size = dis.readInt();
                    if (size > 0) {
                         // Reads exactly iAchievementsCnt bytes whatever size says. read returns
                         // -1 at the end of data, and -1 & 0xFF = 255 is stored as (byte)-1.
                         byte byteResult[] = new byte[iAchievementsCnt];
                         for (int i = 0; i < iAchievementsCnt; i++)
                           byteResult[i] = (byte)(dis.read() & 0xFF);
                         props.put(PROP_ACHIEVEMENTS, byteResult);       
                    }
                    // parsing the rest of the additional parameters
                    parseAddData(dis.readUTF());
                 } catch (Exception e) {
                   // Any parse failure becomes code 1000019. Unless strErrors is that long,
                   // setError's message is then the number itself.
                   iErrorCode = 1000019;
                 }
            }
            dis.close();
         }
    } catch (Exception e) {
        // The return does not skip finally: setError still runs and throws this for the nonzero
        // code.
        return;
    } finally {
        setError(iErrorCode);
        // setError returns normally only for code 0, so only a successful auth makes this user
        // current and saves it.
        if (iLastError == 0) {
            setUserCurrent();
        }
    }
}

// Register a user
public void register() throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    try {
        String strEmail = getProperty(PROP_EMAIL);
        String strPhoneNumber = getProperty(PROP_PHONE);
        // Sends the plain password because no account exists to hash against; email and phone are
        // added only when non-empty.
        byte [] data = ycRequest(strAPIURL_account, "register", (strEmail == null || strEmail.length() <= 0 ? "" : "&email=" + urlEncode(strEmail)) + (strPhoneNumber == null || strPhoneNumber.length() <= 0 ? "" : "&phone=" + urlEncode(strPhoneNumber)), PASSWORD_NORMAL);
        if (data != null)
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            if (iErrorCode == 0) {
                // A new account starts with a zeroed achievements array plus whatever extra data
                // the server sends; the form's email and phone are dropped from props.
                props.clear();
                props.put(PROP_ACHIEVEMENTS, new byte[iAchievementsCnt]);       
                // parsing the rest of the additional parameters
                parseAddData(dis.readUTF());
            }
            dis.close();
        }
    } catch (Exception e) {
        return;
    } finally {
        setError(iErrorCode);
        if (iLastError == 0) {
            // Makes sure getBalance finds a number even when the reply carried no balance.
            if (getProperty(PROP_BALANCE) == null)
                props.put(PROP_BALANCE, "0");
            setUserCurrent();
    }
  }
}

// Request password recovery
public void passwordRecoveryRequest() throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    try {
         // auth_mail sends the login with no password field; a success reply still carries extra
         // data.
         byte [] data = ycRequest(strAPIURL_account, "auth_mail", null, PASSWORD_NONE);
         if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            if (iErrorCode == 0) {
                // parsing the rest of the additional parameters
                parseAddData(dis.readUTF());
            }
            dis.close();
         }
    } catch (Exception e) {
        return;
    } finally {
        setError(iErrorCode);
    }
}

public String [] listContent(String fields, String sort, int offset, int count) throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    String strResult [] = null;;
    try {
         // fields is URL-encoded but sort goes in as given. count 0 leaves out both paging fields,
         // so offset is then ignored.
         String req = "&fields=" + urlEncode(fields) +
         "&sort=" + sort +
         (count == 0 ? "" : "&offset=" + offset + "&count=" + count);
         byte [] data = ycRequest(strAPIURL_content, "list", req, PASSWORD_HASH);
         if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            if (iErrorCode == 0) {
                 // parsing loaded strings
                 try {
                     int len = dis.readInt();
                     // Each readUTF needs at least a 2-byte length prefix, so the count is capped
                     // at available / 2. For example, 10 bytes left allows at most 5 strings; a
                     // larger count throws and becomes 1000010.
                     strResult = new String[checkedSize(len, dis.available() / 2)];
                     for (int i = 0; i < strResult.length; i++)
                     strResult[i] = dis.readUTF();
                     // parsing the rest of the additional parameters
                     parseAddData(dis.readUTF());
                 } catch (Exception e) {
                    iErrorCode = 1000010;
                 }
            }
            dis.close();
         }
    } catch (Exception e) {
        // Any code that is still nonzero makes setError in finally throw, which replaces this
        // return.
        return strResult;
    } finally {
        setError(iErrorCode);
    }
    return strResult;
}

public byte[] downloadContent(int id) throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    byte byteResult[] = null;
    try {
         // Reply: int code, int size, size raw bytes, then extra data.
         byte [] data = ycRequest(strAPIURL_content, "download", "&id=" + id, PASSWORD_HASH);
         if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            if (iErrorCode == 0) {
                 // parsing loaded bytes
                try {
                     int size = dis.readInt();
                     // checkedSize rejects a negative size or one larger than the bytes left. For
                     // example, size 5000 with 100 bytes left throws, and the code becomes
                     // 1000011.
                     byteResult = new byte[checkedSize(size, dis.available())];
                     dis.readFully(byteResult);
                     // parsing the rest of the additional parameters
                     parseAddData(dis.readUTF());
                } catch (Exception e) {
                    iErrorCode = 1000011;
                }
            }
            dis.close();
         }
    } catch (Exception e) {
        return byteResult;
    } finally {
        setError(iErrorCode);
    }
    return byteResult;
}

public byte[] getSystemData(int index) throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    byte byteResult[] = new byte[0];
    try {
         // Same layout as downloadContent but on the account URL with "get_ad"; a parse failure
         // becomes 1000012.
         byte [] data = ycRequest(strAPIURL_account, "get_ad", "&index="+index, PASSWORD_HASH);
         if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            if (iErrorCode == 0) {
                 // parsing loaded bytes
                try {
                     int size = dis.readInt();
                     byteResult = new byte[checkedSize(size, dis.available())];
                     dis.readFully(byteResult);
                     // parsing the rest of the additional parameters
                     parseAddData(dis.readUTF());
                } catch (Exception e) {
                    iErrorCode = 1000012;
                }
            }
            dis.close();
         }
    } catch (Exception e) {
        return byteResult;
    } finally {
        setError(iErrorCode);
    }
    return byteResult;
}

public void putSystemData(byte[] sysdata, int index) throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    try {
         // Binary data is base64-encoded and then URL-encoded, since base64 '+' and '/' would
         // otherwise be altered in the query.
         byte [] data = ycRequest(strAPIURL_account, "submit_ad", "&data=" + urlEncode(new String(base64Encode(sysdata))) + "&index=" + index, PASSWORD_HASH);
         if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // Extra data is parsed whatever the code; setError then throws for a nonzero code.
            iErrorCode = dis.readInt();
            // parsing the rest of the additional parameters
            parseAddData(dis.readUTF());
            dis.close();
         }
    } catch (Exception e) {
        return;
    } finally {
        setError(iErrorCode);
    }
}

public void uploadContent(String name, String description, byte [] content) throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    try {
        // Sent to the account URL; only the reply code is read, so no extra data is parsed here.
        byte [] data = ycRequest(strAPIURL_account, "upload",
        "&name=" + urlEncode(name) +
        "&description=" + urlEncode(description) +
        "&data=" + urlEncode(new String(base64Encode(content))),
        PASSWORD_HASH);
        if (data != null)
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            dis.close();
        }
    } catch (Exception e) {
        return;
    } finally {
        setError(iErrorCode);
    }
}

// Unlock UGC content with credits charge
public void openContent(int contentType, int contentID) throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    try {
        // Levels use "open_level" with level_id; every other type uses "payment" and sends only
        // tp. Any new balance arrives through parseAddData.
        byte [] data = ycRequest(strAPIURL_account, contentType == CONT_TYPE_LEVEL ? "open_level" : "payment",
                "&tp=" + contentType +
                (contentType == CONT_TYPE_LEVEL ? "&level_id=" + contentID : ""), PASSWORD_HASH);
        if (data != null)
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            // parsing the rest of the additional parameters
            parseAddData(dis.readUTF());
            dis.close();
        }
    } catch (Exception e) {
        return;
    } finally {
        setError(iErrorCode);
    }
}

public int getPrice(int contentType) throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    try {
        byte [] data = ycRequest(strAPIURL_account, "get_price", "&tp=" + contentType, PASSWORD_HASH);
        if (data != null)
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            // parsing the rest of the additional parameters
            parseAddData(dis.readUTF());
            dis.close();
        }
    } catch (Exception e) {
    } finally {
        // The catch above is empty, so exceptions fall through here; setError still throws for a
        // nonzero code before the price is read.
        setError(iErrorCode);
    }
    int ret_val = 0;
    try {
        // Price comes from the extra data as PROP_PRICE; a missing or non-numeric value gives 0.
        ret_val = Integer.parseInt(getProperty(PROP_PRICE));
    } catch (Exception e) {}
    return ret_val;
}

public int getBalance(boolean refresh) throws YourCraft
{
    int ret_val = 0;
    Object bal = null;
    // In server mode the balance is cached in props and refreshed through auth. In local mode it
    // is read from htLocalAccountsInfo with no request, which is why ycRequest can call this to
    // build &ec.
    if (!bLocalAccountMode) {
        if (refresh || getProperty(PROP_BALANCE) == null)
          auth();
        bal = getProperty(PROP_BALANCE);
    } else {
        bal = htLocalAccountsInfo.get(strLoginInfo[0]);
    }
    try {
        ret_val = Integer.parseInt(bal.toString());
    } catch (Exception e) {}
    // Writes the value back in normal form, so a missing or bad balance becomes "0" in props.
    props.put(PROP_BALANCE, "" + ret_val);
    return ret_val;
}

public int getAccountID(boolean refresh) throws YourCraft
{
    int ret_val = -1;
    // A missing ID triggers auth, whose extra data is expected to carry PROP_ACCOUNT_ID; -1 means
    // it still could not be parsed.
    if (refresh || getProperty(PROP_ACCOUNT_ID) == null)
      auth();
    try {
        ret_val = Integer.parseInt(getProperty(PROP_ACCOUNT_ID));
    } catch (Exception e) {}
    return ret_val;
}

public String getAddCreditsSMSPostfix() throws YourCraft
{
    // Empty in local mode; otherwise the account ID as text, for example "-1" when none was
    // received.
    return bLocalAccountMode ? "" : getAccountID(false) + "";
}

public int addLocalCredits(int add)
{
    int ret_val = 0;
    // Only local mode changes anything. The sum is clamped at zero (balance 3, add -5 gives 0) and
    // saved at once; outside local mode this returns 0.
    if (bLocalAccountMode) {
        try {
           ret_val = getBalance(false);
        } catch (YourCraft ex) { }
        ret_val += add;
        if (ret_val < 0)
          ret_val = 0;
        htLocalAccountsInfo.put(strLoginInfo[0], "" + ret_val);
        save();
    }
    return ret_val;
}

public byte [] syncAchievements(byte [] achievements) throws YourCraft
{
    int iErrorCode = ERROR_CONNECTION;
    byte byteResult[] = new byte[iAchievementsCnt];
    try {
         // Achievements are sent only when the array length matches iAchievementsCnt; otherwise
         // the call only fetches the server's copy.
         byte [] data = ycRequest(strAPIURL_account, "achievements", achievements == null || achievements.length != iAchievementsCnt ? "" : "&achievements=" + urlEncode(new String(base64Encode(achievements))), PASSWORD_HASH);
         if (data != null) {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            iErrorCode = dis.readInt();
            if (iErrorCode == 0) {
                 // parsing loaded achievements
                 try {
                     int size = dis.readInt();
                     // With size <= 0 the result stays all zeros but is still stored in props,
                     // replacing the cached achievements.
                     if (size > 0) {
                         for (int i = 0; i < iAchievementsCnt; i++)
                           byteResult[i] = (byte)(dis.read() & 0xFF);                        
                     }
                     props.put(PROP_ACHIEVEMENTS, byteResult);                    
                     // parsing the rest of the additional parameters
                     parseAddData(dis.readUTF());
                } catch (Exception e) {
                    // A parse failure becomes code 1000013.
                    iErrorCode = 1000013;
                }
            }
            dis.close();
         }
    } catch (Exception e) {
        return byteResult;
    } finally {
        setError(iErrorCode);
    }
    return byteResult;
}

public boolean unlockAchievement(int num) throws YourCraft
{
    // Takes two requests: fetch the current array, then send it back with the flag set. num must
    // lie in 0..iAchievementsCnt-1, or the array index throws.
    byte [] achievements = syncAchievements(null);
    if (achievements[num] != 1) {
      achievements[num] = 1;
      syncAchievements(achievements);
      return true;
    }
    return false;
}

public byte [] getAchievements(boolean refresh) throws YourCraft {
    if (refresh || props.get(PROP_ACHIEVEMENTS) == null)
      syncAchievements(null);
    // Returns the array held in props itself when valid; a missing or wrong-length entry gives a
    // fresh zero array that is not stored.
    byte [] ret_val = (byte [])props.get(PROP_ACHIEVEMENTS);
    if (ret_val == null || ret_val.length != iAchievementsCnt)
      ret_val = new byte[iAchievementsCnt];
    return ret_val;
}

public int getRating(boolean refresh) throws YourCraft {
     int ret_val = 0;
     // Rating arrives in the extra data of the achievements reply, so a refresh runs
     // syncAchievements.
     if (refresh || getProperty(PROP_RATING) == null)
       if (syncAchievements(null) == null)
          return ret_val;
     try {
        ret_val = Integer.parseInt(getProperty(PROP_RATING));
     } catch (Exception e) {}
     return ret_val;
}

public final String getProfileURL()
{
    String passhash = null;
    try {
       // Forces a new session so the hash in the URL is fresh; a failure leaves passhash null and
       // the URL ends with "/" after the login.
       passhash = getPasswordHash(true);
    } catch (Exception e) {}
    // Removes the session id placed in the URL so the next request fetches its own session.
    props.remove(PROP_SESS_ID);
    return strProfileURLPart1 + urlEncode(strLoginInfo[0])
           + (passhash != null ? strProfileURLPart2 + passhash + strProfileURLPart3 + urlEncode(strLoginInfo[0]) : "/");
}

// Returning properties
public final String getProperty(String key)
{
    // Casts to String; calling it with PROP_ACHIEVEMENTS, whose value is a byte[], throws
    // ClassCastException.
    return (String)props.get(key);
}

@Override
public final String getMessage()
{
    // Message built by setError; null after a successful call.
    return strLastError;
}

public final int getError()
{
    return iLastError;
}


// Utilities
private static int checkedSize(int size, int available) throws IOException
{
    // Rejects negative sizes and sizes above the bytes left, so a bad length cannot cause a huge
    // allocation or an overread.
    if (size < 0 || size > available)
      throw new IOException();
    return size;
}

private static void save()
{
    if (enabled()) {
        // Saving basic information
        try { RecordStore.deleteRecordStore(strRMSName); } catch (Exception e) {}
        try {
            RecordStore rs = RecordStore.openRecordStore(strRMSName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Layout: XORed login, XORed password, int unique code, then in local mode a byte
            // count and XORed login/balance pairs. load must read it in the same order.
            writeXoredString(dos, strDefLoginInfo[0]);
            writeXoredString(dos, strDefLoginInfo[1]);
            dos.writeInt(iUniqueCode);
            if (bLocalAccountMode) {
               dos.writeByte(htLocalAccountsInfo.size());
               String key;
               for (Enumeration logins = htLocalAccountsInfo.keys(); logins.hasMoreElements();) {
                    key = (String)logins.nextElement();
                    writeXoredString(dos, key);
                    writeXoredString(dos, htLocalAccountsInfo.get(key).toString());
               }
            }
            byte [] data = baos.toByteArray();
            dos.close();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {}
    }
}

private static void load()
{
    if (enabled()) {
        // Loading basic information
        try {
            RecordStore rs = RecordStore.openRecordStore(strRMSName, true);
            // With no record, the defaults stay as they are; a parse error partway keeps whatever
            // fields were already read.
            if (rs.getNumRecords() > 0) {
                byte [] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                try
                {
                    strDefLoginInfo[0] = readXoredString(dis);
                    strDefLoginInfo[1] = readXoredString(dis);
                    iUniqueCode = dis.readInt();
                    if (bLocalAccountMode) {
                       int size = dis.readByte();
                       if (size > 0) {
                           String login;
                           // The local balance map is cleared and refilled only when the saved
                           // count is positive.
                           htLocalAccountsInfo.clear();
                           for (int i = 0; i < size; i++) {
                                login = readXoredString(dis);
                                htLocalAccountsInfo.put(login, readXoredString(dis));
                           }
                       }
                    }
                } catch (Exception e) {}
                if (dis != null)
                   dis.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {}
    }
}

private String getPasswordHash(boolean refresh) throws Exception
{
    String session_id = getSessionID(refresh);
    // CRC32.toHex runs over the string bytes of session id + password with no length prefix; it
    // returns null when no session could be fetched, and ycRequest then throws.
    return session_id != null ? CRC32.toHex(getUTFBytes(session_id + strLoginInfo[1], false)) : null;
}

private String getSessionID(boolean refresh) throws Exception
{
    String sessionID = getProperty(PROP_SESS_ID);
    long sessionTime = 0;
    // A missing or non-numeric timestamp stays 0, which makes the session count as expired.
    try { sessionTime = Long.parseLong(getProperty(PROP_SESS_TIME)); } catch (Exception e) {}
    // Math.abs treats a clock moved back more than 10 minutes as expired too. For example, a
    // session stored at t and checked at t + 600001 ms is fetched again.
    if (refresh || sessionID == null || Math.abs(System.currentTimeMillis() - sessionTime) > SESSION_LIFE_TIME) {
        sessionID = null;
        props.remove(PROP_SESS_ID);
        props.remove(PROP_SESS_TIME);
        // The session URL gets only the login, and the whole reply body is taken as the session id
        // string.
        byte [] data = ycRequest(strAPIURL_session, null, null, PASSWORD_NONE);
        if (data != null) {
            sessionID = new String(data);
            props.put(PROP_SESS_ID, sessionID);
            props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
        }
    }
    return sessionID;
}

// ycRequest forms the full url for each YourCraft request
private byte[] ycRequest(String url, String action, String req, int pass_type) throws Exception
{
    if (!enabled())
      return null;
    
    String pass = null;
    if        (pass_type == PASSWORD_NORMAL) {
        // HASH may itself make a session request first through getPasswordHash.
        pass = urlEncode(strLoginInfo[1]);
    } else if (pass_type == PASSWORD_HASH) {
        pass = getPasswordHash(false);
        if (pass == null)
          throw new Exception();
    }

    // The url is compared by reference with strAPIURL_session, which holds because getSessionID
    // passes that same field. The session request omits game fields and password.
    String strSendParams = "login="  + urlEncode(strLoginInfo[0]) +
                           (url == strAPIURL_session ? "" :
                                   ("&app=" + urlEncode(strGame) +
                                    "&language=" + strLang +
                                    "&uid=" + iUniqueCode +
                                    "&game_id=" + strGameID +
                                    (pass == null ? "" : "&password=" + pass) +
                                    (bLocalAccountMode ? "&ec=" + getBalance(false) : ""))) +
                           (action == null ? "" : ("&action=" + action)) +
                           (req == null ? "" : req);

    
    byte [] post_data = null;
    if (strHttpConnectionMethod == "GET")
        url += (url.indexOf("?") == -1 ? "?" : "&") + strSendParams;
    else
        post_data = strSendParams.getBytes();

    byte [] ret_val = httpRequest(url, strHttpConnectionMethod, post_data);
    // A reply with code 12 drops the session and repeats the request once. The flag blocks deeper
    // retries and is reset in finally even if the retry throws.
    if (!bReRequest && pass_type == PASSWORD_HASH && ret_val != null && ret_val.length > 3 && ret_val[3] == ERROR_SESSION_OUTDATED) {
        props.remove(PROP_SESS_ID);
        try { bReRequest = true; ret_val = ycRequest(url, action, req, pass_type); } finally { bReRequest = false; }
    }
    return ret_val;
}

private void parseAddData(String strAddData)
{
    if (strAddData != null)
    {
        // Extra data is "key:value" entries separated by ';', both parts trimmed; entries that do
        // not split into exactly two parts are skipped. For example, "account: 15; rating:3" sets
        // account=15 and rating=3.
        String [] elements = Porting.splitValue(strAddData, ';');
        String [] el;
        for (int i = 0; i < elements.length; i++) {
            el = Porting.splitValue(elements[i], ':');
            if (el != null && el.length == 2) {
                props.put((el[0] = el[0].trim()), (el[1] = el[1].trim()));     
                // A new session id from the server restarts the session timer.
                if (PROP_SESS_ID.equals(el[0]))
                  props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
                else if (bLocalAccountMode && loggedIn() && PROP_BALANCE.equals(el[0])) {
                    try {
                        int prev_b = getBalance(false);
                        htLocalAccountsInfo.put(strLoginInfo[0], el[1]);
                        if (prev_b != getBalance(false))
                          save();
                    } catch (YourCraft ex) {}
                }
            }
        }
    }
}

/**
 * Makes this instance the session: its props table is shared by reference, and its credentials
 * become the saved default login.
 */
private final void setUserCurrent() {
    strLoggedInAs = strLoginInfo[0];
    htLoggedIn = props;
    ycCurrent = null;
    strDefLoginInfo[0] = strLoginInfo[0];
    strDefLoginInfo[1] = strLoginInfo[1];
    // In local mode the device map is seeded with the balance from props.
    if (bLocalAccountMode)
      htLocalAccountsInfo.put(strLoginInfo[0], getProperty(PROP_BALANCE));
    save();
}

/**
 * Records the code, then for nonzero codes builds a message and throws this instance. The caller
 * catches the same object, so getError and getMessage describe the failure.
 */
private void setError(int code) throws YourCraft {
  strLastError = null;
  iLastError = code;
  if (code == 0) return;
  // ERROR_CONNECTION's message sits at strErrors[0]; iLastError keeps -1.
  if (code == ERROR_CONNECTION)
    code = 0;
  // A bad password, an outdated session or an operation error makes the next hashed request fetch
  // a new session.
  if (code == ERROR_PASSWORD || code == ERROR_SESSION_OUTDATED || code == ERROR_OPERATION || code == ERROR_CONNECTION)
    props.remove(PROP_SESS_ID);
  try {
    strLastError = strErrors[code];
  } catch (Exception e) {
  }
  // An index out of range or an empty entry gives the number as text, for example "1000010".
  if (strLastError == null || strLastError.length() < 1)
    strLastError = code + "";
  throw this;
}

public static void writeXoredString(DataOutputStream dos, String param) throws IOException
{
    // Writes the bytes without the 2-byte length prefix, XORs each with RMS_XOR, and stores them
    // as uppercase hex through writeUTF.
    dos.writeUTF(bytesToHex(getUTFBytes(param, false), RMS_XOR));
}

public static String readXoredString(DataInputStream dis) throws IOException
{
    // hexToBytes rebuilds the 2-byte length prefix, so readUTF can decode. For example, hex "ABCD"
    // gives 2 bytes plus the prefix 00 02.
    return new DataInputStream(new ByteArrayInputStream(hexToBytes(dis.readUTF(), RMS_XOR, true))).readUTF();
}

// Making an HTTP Request
public static byte[] httpRequest(String url, String method, byte [] data) throws Exception
{
    byte[] ret_val = null;
    HttpConnection hc = null;
    DataInputStream in = null;
    try {
        hc = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
        hc.setRequestMethod(method);
        // Form encoding is declared only for POST; a GET request has no body.
        if (method == "POST")
          hc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
        hc.setRequestProperty("com.dorredex.artofwar2.talvetro.tnb.Connection", "close");
        if (data != null) {
            DataOutputStream out = hc.openDataOutputStream();
            out.write(data);
            out.close();
        }
        if (hc.getResponseCode() == HttpConnection.HTTP_OK) {
            int len = (int)hc.getLength();
            in = hc.openDataInputStream();
            // An unknown length (-1) is read byte by byte to the end of the stream.
            if (len < 0) {
                int c;
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(buf);
                while ((c = in.read()) >= 0)
                  dos.write(c);
                ret_val = buf.toByteArray();
            } else {
              // A known length is read in chunks of up to 1024 bytes; for example, 2500 bytes come
              // as 1024, 1024 and 452. A stream that ends early throws EOFException, and length 0
              // returns null.
              if (len > 0) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte [] chunk = new byte[1024];
                int total = 0;
                int n;
                while (total < len && (n = in.read(chunk, 0, Math.min(chunk.length, len - total))) >= 0) {
                  buf.write(chunk, 0, n);
                  total += n;
                }
                if (total < len)
                  throw new EOFException();
                ret_val = buf.toByteArray();
              }
            }
        }
    } catch (Exception th) {
        // Errors are printed and then rethrown, so the request methods still see them; the finally
        // block closes the stream and connection.
        th.printStackTrace();
        throw th;
    } finally {
        if (in != null)
          in.close();
        if (hc != null)
          hc.close();
    }
    return ret_val;
}

public static String urlEncode(String s)
{
    if (s != null) {
      StringBuffer buf = new StringBuffer();
      int l = s.length();
      int c;
      for (int i = 0; i < l; i++) {
        c = (int)s.charAt(i);
        // Letters, digits and - _ . ! ~ * ' ( ) stay as they are, and a space becomes '+'. Other
        // ASCII becomes %XX; higher chars are encoded as 2 or 3 UTF-8 bytes, each percent-encoded.
        if (65 <= c && c <= 90) // A..Z
          buf.append((char)c);
        else if (97 <= c && c <= 122) // a..z
          buf.append((char)c);
        else if (48 <= c && c <= 57)  // 0..9
          buf.append((char)c);
        else if (c == 32)             // space
          buf.append('+');
        else if (c == 45 || c == 95   // unreserved
                 || c == 46 || c == 33
                 || c == 126 || c == 42
                 || c == 39 || c == 40
                 || c == 41)
          buf.append((char)c);
           
        else if (c <= 0x007f) {
          buf.append(hex[c]);
        } else if (c <= 0x07FF) {
          // For example, 'é' (0xE9) gives 0xC3 and 0xA9, that is "%C3%A9".
          buf.append(hex[0xC0 | (c >> 6)]);
          buf.append(hex[0x80 | (c & 0x3F)]);
        } else {
          buf.append(hex[0xE0 | (c >> 12)]);
          buf.append(hex[0x80 | ((c >> 6) & 0x3F)]);
          buf.append(hex[0x80 | (c & 0x3F)]);
        }
      }

      return buf.toString();
    }
    // null maps to null; concatenating that into a request adds the text "null".
    return null;
}

/**
 * Builds 256 entries like 0x2F -> "%2F", so urlEncode does one array lookup per byte.
 */
private static String[] generateHexTable() {
    String [] r = new String[256];
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < r.length; i++) {
      buf.setLength(0);
      buf.append('%');
      buf.append(HEXES.charAt((i & 0xF0) >> 4));
      buf.append(HEXES.charAt(i & 0x0F));
      r[i] = buf.toString();
    }
    return r;
}

/**
 * Standard base64 order: A-Z are 0-25, a-z 26-51, 0-9 52-61, '+' is 62 and '/' is 63.
 */
private static char [] generateMappingTable() {
    char [] ret = new char [64];
    int i = 0;
    char j = 'A';
    while (j <= 'Z')
      ret[i++] = j++;
    j = 'a';
    while (j <= 'z')
      ret[i++] = j++;
    j = '0';
    while (j <= '9')
      ret[i++] = j++;
    ret[i++] = '+';
    ret[i++] = '/';
    return ret;
}

public static String base64EncodeString(String s)
{
    // Uses the platform default charset for the string's bytes.
    return new String(base64Encode(s.getBytes()));
}

public static char [] base64Encode(byte[] in)
{
  return base64Encode(in, in.length);
}

public static char [] base64Encode(byte[] in, int iLen)
{
  // oDataLen counts the output chars carrying data; the rest of each group is '='. For iLen 4:
  // oDataLen = (16+2)/3 = 6 and oLen = 8, so the output ends "==". iLen 0 gives an empty array.
  int oDataLen = (iLen*4+2)/3;       // output length without padding
  int oLen = ((iLen+2)/3)*4;         // output length including padding
  char [] out = new char[oLen];
  int ip = 0;
  int op = 0;
  int b0, b1, b2, o0, o1, o2, o3;
  while (ip < iLen) {
    b0 = in[ip++] & 0xff;
    // Missing input bytes in the last group count as zero; those positions are then replaced by
    // '='.
    b1 = ip < iLen ? in[ip++] & 0xff : 0;
    b2 = ip < iLen ? in[ip++] & 0xff : 0;
    o0 = b0 >>> 2;
    o1 = ((b0 & 3) << 4) | (b1 >>> 4);
    o2 = ((b1 & 0xf) << 2) | (b2 >>> 6);
    o3 = b2 & 63;
    out[op++] = base64Chars[o0];
    out[op++] = base64Chars[o1];
    out[op] = op < oDataLen ? base64Chars[o2] : '='; op++;
    out[op] = op < oDataLen ? base64Chars[o3] : '='; op++;
  }
  return out;
}


// Hex converters
private static int getHexValue(int code)
{
	  // Letters past 'F' give values above 15, which hexToBytes trims with its masks; any other
	  // char counts as 0.
	  if (code >= '0' && code <= '9') return code - '0';
	  else if (code >= 'A' && code <= 'Z') return 10 + code - 'A';
	  else if (code >= 'a' && code <= 'z') return 10 + code - 'a';
	  else return 0;
}

public static byte[] hexToBytes(String strHex, int xorParam, boolean withLength)
{
  // Two chars make one byte, so an odd-length string makes charAt(i+1) throw on the last pair.
  int strLen = strHex.length() >> 1, delta = 0;
  if (withLength)
    delta = 2;
  byte[] bRet = new byte[strLen + delta];
  if (withLength) {
      // With withLength, the byte count goes first in big-endian order, matching the prefix that
      // readUTF expects.
      bRet[0] = (byte)((strLen & 0xFF00) >> 8);
      bRet[1] = (byte)(strLen & 0xFF);
  }
  for (int i = 0, ib = delta; i < strHex.length(); i += 2, ib++) {
    int ah = getHexValue(strHex.charAt(i)) << 4;
    int al = getHexValue(strHex.charAt(i+1));
    bRet[ib] = (byte)(((ah & 0xF0) | (al & 0x0F)) ^ xorParam);
  }
  return bRet;
}

public static String bytesToHex(byte[] raw, int xorParam)
{
    if (raw != null) {
        StringBuffer hex = new StringBuffer(2 * raw.length);
        byte b;
        for (int i = 0; i < raw.length; i++) {
            b = (byte)(raw[i] ^ xorParam);
            // Output is uppercase because HEXES is.
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }
        return hex.toString();
    }
    return null;
}

public static byte[] getUTFBytes(String src, boolean pre_size)
{
	// null is encoded as the empty string, which gives an empty array.
	if (src == null)
      src = "";
    byte [] data = null;
	try {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeUTF(src);
		data = b.toByteArray();
		d.close(); b.close();
	} catch (IOException e) {}
	// writeUTF puts a 2-byte length first; it is kept when pre_size is true and cut off otherwise.
	if (pre_size)
	  return data;
	byte [] ret_val = new byte[data.length-2];
	System.arraycopy(data, 2, ret_val, 0, ret_val.length);
	return ret_val;
}

@Override
public void commandAction(Command cmd, Displayable disp)
{

    // Only events from the live form count; both paths end the wait by changing iFormState or by
    // leaving it to retry.
    if (disp == frmUser) {
       if (cmd == cmdOK) {
           // Checking if form items are filled and valid
           int iItemsLen = frmUser.size() - (iFormType == FORM_TYPE_PASS_RECOVERY ? 0 : 1);
           strFormItems = new String[iItemsLen];
           for (int i = 0; i < strFormItems.length; i++)
           {
                strFormItems[i] = ((TextField)frmUser.get(i)).getString().trim();
           }
           
           //assume that everything seems to be right
           if (strFormItems[0].length() > 0 && (iFormType == FORM_TYPE_PASS_RECOVERY || strFormItems[1].length() > 0) &&
               (iFormType == FORM_TYPE_AUTH || iFormType == FORM_TYPE_PASS_RECOVERY || strFormItems[1].equals(strFormItems[2]))) {
               iFormState = FORM_STATE_OK;
               return;
           // Else form was filled incorrectly
           } else {
              // Invalid input leaves iFormState at WAIT, so the form stays up for another try.
              strFormItems = null;
              return;
           }
       }
       if (cmd == cmdCancel)
       {
            strFormItems = null;
            iFormState = FORM_STATE_CANCEL;
      }
    }
}

@Override
public void itemStateChanged(Item item)
{
    // Flips the PASSWORD flag on the password fields: item 1 on the auth form, items 1 and 2 on
    // the register form.
    if (item == chgShowPass && frmUser != null && iFormType != FORM_TYPE_PASS_RECOVERY) {
         bShowPassword = chgShowPass.isSelected(0);
         for (int i = 1; i < (iFormType == FORM_TYPE_AUTH ? 2 : 3); i++)
         {
              try {
                  TextField tf = (TextField)frmUser.get(i);
                  tf.setConstraints(bShowPassword ? tf.getConstraints() & ~TextField.PASSWORD : tf.getConstraints() | TextField.PASSWORD);
              } catch (Exception e) { }
         }
    }
}

private boolean fillInfoByUser(byte type)
{

    // Shows the form for the given type, blocks until OK or Cancel, restores the previous screen,
    // and copies the values into this instance. It returns false on cancel.
    final String REQ = "*";

    iFormState = FORM_STATE_WAIT;
    iFormType = type;
    String title = null;
    String login = null;
    String pass = null;
    // prepare a user's prompting form
    if        (type == FORM_TYPE_AUTH) {
        title = strStrings[STR_AUTH];
        // The auth form is prefilled with the saved default login and password; recovery uses this
        // instance's login, which is "" for a new instance.
        login = strDefLoginInfo[0];
        pass = strDefLoginInfo[1];
    } else if (type == FORM_TYPE_REGISTER) {
        title = strStrings[STR_REGISTER];
        login = "";
        pass = "";
    } else if (type == FORM_TYPE_PASS_RECOVERY) {
        title = strStrings[STR_PASSWORD_RECOVERY];
        login = strLoginInfo[0];
    }

    frmUser = new Form(title);
    TextField tf = new TextField(strStrings[STR_NAME] + REQ, login, FORM_MAX_LOGIN_SIZE, TextField.NON_PREDICTIVE | TextField.SENSITIVE);
    tf.setLayout(FORM_FIELDS_LAYOUT);
    frmUser.append(tf);
    if (type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER) {
        TextField tf1 = new TextField(strStrings[STR_PASS1] + REQ, pass, FORM_MAX_PASSWORD_SIZE, TextField.NON_PREDICTIVE | TextField.SENSITIVE | (bShowPassword ? 0 : TextField.PASSWORD));
        tf1.setLayout(FORM_FIELDS_LAYOUT);
        frmUser.append(tf1);
    }
    if (type == FORM_TYPE_REGISTER) {
        TextField tf1 = new TextField(strStrings[STR_PASS2] + REQ, "", FORM_MAX_PASSWORD_SIZE, TextField.NON_PREDICTIVE | TextField.SENSITIVE | (bShowPassword ? 0 : TextField.PASSWORD));
        tf1.setLayout(FORM_FIELDS_LAYOUT);
        frmUser.append(tf1);
    }
    if (type == FORM_TYPE_REGISTER) {
        TextField tf1 = new TextField(strStrings[STR_EMAIL], "", FORM_MAX_EMAIL_SIZE, TextField.EMAILADDR | TextField.NON_PREDICTIVE | TextField.SENSITIVE);
        tf1.setLayout(FORM_FIELDS_LAYOUT);
        frmUser.append(tf1);
    }
    if (type == FORM_TYPE_REGISTER) {
        TextField tf1 = new TextField(strStrings[STR_PHONE_NUMBER], "", FORM_MAX_PHONE_SIZE, TextField.PHONENUMBER | TextField.NON_PREDICTIVE | TextField.SENSITIVE);
        tf1.setLayout(FORM_FIELDS_LAYOUT);
        frmUser.append(tf1);
    }
    if (type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER) {
        chgShowPass = new ChoiceGroup(null, ChoiceGroup.MULTIPLE, new String [] {strStrings[STR_SHOW_PASSWORD]}, null);
        chgShowPass.setLayout(FORM_FIELDS_LAYOUT);
        chgShowPass.setSelectedIndex(0, bShowPassword);
        frmUser.append(chgShowPass);
    }
    // Kept so a cancelled form does not change the show-password choice for later forms.
    boolean prev_bShowPassword = bShowPassword;


    cmdOK = new Command(strStrings[STR_OK], Command.OK, 1);
    cmdCancel = new Command(strStrings[STR_CANCEL], Command.CANCEL, 2);
    frmUser.addCommand(cmdOK);
    frmUser.addCommand(cmdCancel);
    frmUser.setCommandListener(this);
    frmUser.setItemStateListener(this);
    
    Display display = Display.getDisplay(midletMain);
    Displayable dispPrev = display.getCurrent();
    Thread.yield();
    display.setCurrent(frmUser);

    // Wait for the User's input
    while (iFormState == FORM_STATE_WAIT)
      Porting.pause(30);

    // The form's references are cleared after use so they can be collected.
    display.setCurrent(dispPrev);
    frmUser = null;
    chgShowPass = null;
    cmdOK = cmdCancel = null;
    Porting.gc();
    if (iFormState == FORM_STATE_OK && strFormItems != null) {
      if        (type == FORM_TYPE_AUTH) {
        strLoginInfo[0] = strFormItems[0];
        strLoginInfo[1] = strFormItems[1];
      } else if (type == FORM_TYPE_REGISTER) {
        strLoginInfo[0] = strFormItems[0];
        strLoginInfo[1] = strFormItems[1];
        // Email and phone may be empty strings; register leaves them out of the request in that
        // case.
        props.put(PROP_EMAIL, strFormItems[3]);
        props.put(PROP_PHONE, strFormItems[4]);
      } else if (type == FORM_TYPE_PASS_RECOVERY) {
        strLoginInfo[0] = strFormItems[0];
      }
    } else {
      bShowPassword = prev_bShowPassword;
      return false;
    }
    return true;
}
}
