/*
 * Runs a client for a remote user-account service. It shows a login, registration or
 * password-recovery form, sends HTTP requests and decodes binary replies, and keeps the last
 * logged-in credentials in a record store. init must run first: it fills the shared static
 * settings, builds the service URLs and loads saved data, and until then every request ends as a
 * connection error. Each request method passes its query through ycRequest and reads an int error
 * code, an optional payload and a "key:value;" trailer that parseAddData merges into the
 * instance's props. It then calls setError in a finally block, which throws the instance itself
 * when the code is not 0.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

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
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/** Interaction with the user accounts web service */
public class YourCraft extends Exception implements CommandListener, ItemStateListener
    {
	// errors
	public static final int ERROR_CONNECTION			= -1;		// connection error
	/**
	 * Codes 1 to 13 arrive as the first int of a server reply; setError uses the code as an index
	 * into the strErrors array given to init, and a connection error looks up index 0.
	 */
	public static final int ERROR_OPERATION				= 1;		// wrong requested operation
	public static final int ERROR_LOGIN					= 2;		// login error
	public static final int ERROR_PASSWORD				= 3;		// wrong password
	public static final int ERROR_NO_CREDITS			= 4;		// not enough credits on the user balance
	public static final int ERROR_WRONG_DEVICE			= 5;		// wrong mobile device
	public static final int ERROR_CONTENT_LOCKED		= 6;		// locked content
	public static final int ERROR_NO_CONTENT			= 7;		// content not found
	public static final int ERROR_NOT_ORIGINAL_CONTENT	= 8;		// not original content
	public static final int ERROR_SERVER_DATA			= 9;		// server data error
	public static final int ERROR_USER_EXISTS			= 10;		// user already exists
	public static final int ERROR_CLIENT_DATA			= 11;		// client data error
	public static final int ERROR_SESSION_OUTDATED		= 12;		// session outdated
	public static final int ERROR_NO_EMAIL				= 13;		// no email attached to the account
	
	// content types
	public static final int CONT_TYPE_LIFE				= 1;		// content type - life
	public static final int CONT_TYPE_LEVEL				= 2;		// content type - level
	
	// login info array indexes
	public static final int LI_LOGIN	= 0;						// Login info array index - login
	/**
	 * Indexes into both strLoginInfo and strDefLoginInfo, which always hold exactly a login and a
	 * password.
	 */
	public static final int LI_PASS		= 1;						// Login info array index - password
	
	// password types sent with a request
	private static final byte PASSWORD_NORMAL	= 0;
	/**
	 * ycRequest sends PASSWORD_NORMAL as the url-encoded plain password and PASSWORD_HASH as a
	 * hash of session ID plus password, which may first fetch a session. PASSWORD_NONE adds no
	 * password parameter.
	 */
	private static final byte PASSWORD_HASH		= 1;
	private static final byte PASSWORD_NONE		= 2;
	/**
	 * getSessionID refetches a session once its stored timestamp is further than this many
	 * milliseconds from the current clock.
	 */
	private static final long SESSION_LIFE_TIME	= 600000L;// 10 minutes
	
	// strings
	private static final int STR_AUTH		= 0;
	/**
	 * Indexes into the strings array passed to init, so that array must follow the order listed in
	 * init's documentation.
	 */
	private static final int STR_REGISTER	= 1;
	private static final int STR_OK			= 2;
	private static final int STR_CANCEL		= 3;
	private static final int STR_NAME		= 4;
	private static final int STR_PASS1		= 5;
	private static final int STR_PASS2		= 6;
	private static final int STR_EMAIL		= 7;
	private static final int STR_SHOW_PASSWORD = 8;
	private static final int STR_PASSWORD_RECOVERY = 9;
	private static final int STR_PHONE_NUMBER = 10;
	
	// form types
	private static final byte FORM_TYPE_AUTH			= 0;
	/**
	 * Decides which fields fillInfoByUser builds and how commandAction counts and validates them.
	 */
	private static final byte FORM_TYPE_REGISTER		= 1;
	private static final byte FORM_TYPE_PASS_RECOVERY	= 2;
	
	// form states
	private static final int FORM_STATE_WAIT	= 0;
	/**
	 * fillInfoByUser polls iFormState and stays in its loop while it is FORM_STATE_WAIT; only
	 * commandAction moves it to OK or CANCEL.
	 */
	private static final int FORM_STATE_OK		= 1;
	private static final int FORM_STATE_CANCEL	= 2;
	
	// form fields
	private static final int FORM_FIELDS_LAYOUT		= 2049;
	private static final int FORM_MAX_LOGIN_SIZE	= 25;		// max string length for a login field
	private static final int FORM_MAX_PASSWORD_SIZE	= 25;		// max string length for a password field
	private static final int FORM_MAX_EMAIL_SIZE	= 25;		// max string length for an email field
	private static final int FORM_MAX_PHONE_SIZE	= 12;		// max string length for a phone number field
	
	// game specific data variables
	private static String PROP_BALANCE			= "account";
	/**
	 * Keys that parseAddData stores from the reply trailer, so they must match the names the
	 * server sends; email and phone are also set locally before a registration.
	 */
	private static String PROP_PRICE			= "price";
	private static String PROP_RATING			= "rating";
	private static String PROP_ACCOUNT_ID		= "user_id";
	private static String PROP_ACHIEVEMENTS		= "cur_ach";
	private static String PROP_EMAIL			= "cur_email";
	private static String PROP_PHONE			= "cur_phone";
	
	/** Flag indicating local account mode - credits data is stored on client's side */
	public static boolean bLocalAccountMode = false;					// Flag to use local account mode
	
	/** Count of achievements */
	public static int iAchievementsCnt = 0;
	
	// properties
	private static String PROP_SESS_ID	= "sess";
	/**
	 * PROP_SESS_TIME holds System.currentTimeMillis() as a decimal string, set whenever a session
	 * ID is stored.
	 */
	private static String PROP_SESS_TIME= "sess_t";
	
	/**
	 * These stay null until init builds them, so a request made before init has no URL.
	 */
	private static String strAPIURL_ugc_api = null;
	private static String strAPIURL_users_api = null;
	private static String strAPIURL_api_get_session = null;
	private static String strProfileURLPart1 = null;
	private static String strProfileURLPart2 = null;
	private static String strProfileURLPart3 = null;
	/**
	 * init joins entry 0 in front of entries 1 to 4 to form the service URLs and the profile
	 * prefix; entries 5 and 6 are used alone as the middle and tail of the profile URL.
	 */
	private static final byte[][] PHC_URLS = new byte[][] {
		{104, 116, 116, 112, 58, 47, 47, 119, 97, 112, 46, 101, 120, 97, 109, 112, 108, 101, 47}, 
		{117, 103, 99, 47, 97, 112, 105},
		{117, 115, 101, 114, 115, 47, 97, 112, 105},
		{97, 112, 105, 47, 103, 101, 116, 95, 115, 101, 115, 115, 105, 111, 110},
		{104, 101, 114, 111, 101, 115, 47},
		{47, 63, 97, 112, 112, 61, 49, 38, 112, 97, 115, 115, 119, 111, 114, 100, 61},
		{38, 108, 111, 103, 105, 110, 61}
	};
	
	// internal data
	private static String[] strErrors = null;		// Array of error description strings
	private static String[] strStrings = null;		// Array of form strings
	private static String strRMSName = null;		// Name of the RMS for authorization info save
	/**
	 * Only ever set to the "GET" or "POST" literal, and ycRequest and httpRequest compare it to
	 * those literals by identity.
	 */
	private static String strHttpConnectionMethod = "GET";		// Either GET or POST method is supported
	
	// last successfully authorized/registered data - static 
	private final static Hashtable htLocalAccountsInfo = new Hashtable();
	/**
	 * The last user who authorized or registered. load fills it from the record store, it prefills
	 * the auth form, and setUserCurrent overwrites it.
	 */
	private final static String[] strDefLoginInfo = new String[] {"", ""};
	private static MIDlet midletMain = null;
	private static String strLang = null;
	private static String strGame = null;
	private static String strGameID = null;
	private static boolean bEnabled = false;
	/**
	 * strLoggedInAs and htLoggedIn record the last successful user; htLoggedIn is that instance's
	 * own props Hashtable, not a copy.
	 */
	private static String strLoggedInAs = null;
	private static Hashtable htLoggedIn = null;
	/**
	 * Built lazily by getCurrent; setUserCurrent, init and cleanUp reset it so the next getCurrent
	 * rebuilds it.
	 */
	private static YourCraft ycCurrent = null;
	/**
	 * Sent as the "uid" parameter. It starts from the clock, load replaces it with the stored
	 * value and save writes it back, so it stays the same across runs once saved.
	 */
	private static int iUniqueCode = (int)(System.currentTimeMillis() & 0x7fffffff);
	/**
	 * Mask that writeXoredString and readXoredString XOR into every byte of the strings kept in
	 * the record store.
	 */
	private static int RMS_XOR = 226;
	/**
	 * Shared by all forms so the choice persists between them; fillInfoByUser puts back the
	 * previous value when a form is cancelled.
	 */
	private static boolean bShowPassword = false;
	
	// instance data
	private final String[] strLoginInfo = new String[] {"", ""};// Current user's authorization data
	private String strLastError = null;				// Last error string
	private int iLastError = 0;						// Last error code
	private Hashtable props = new Hashtable();
	/**
	 * Set only during the single retry that ycRequest makes after a session-outdated reply, so the
	 * retry can't trigger another one.
	 */
	private boolean bReRequest = false;
	/**
	 * Volatile because commandAction writes it while fillInfoByUser reads it in a polling loop.
	 */
	private volatile int iFormState = FORM_STATE_WAIT;
	private Form frmUser = null;
	private ChoiceGroup chgShowPass = null;
	private Command cmdOK = null;
	private Command cmdCancel = null;
	/**
	 * Trimmed texts of the form's text fields in form order; non-null only after OK passed
	 * validation.
	 */
	private String[] strFormItems = null;
	private volatile int iFormType = FORM_TYPE_AUTH;
	
	/** Creates an empty instance, filled later from the user form
	*/	
	private YourCraft()
		{
		}
		
	/** Constructor by login and password, can be used for restore connection of the current user
	*/	
	public YourCraft(String login, String password, String email, String phone)
	{
		// No checks are made here; email and phone go into props only when non-null, and register
		// later reads them from there.
		strLoginInfo[LI_LOGIN] = login;
		strLoginInfo[LI_PASS] = password;
		if(email != null)
			props.put(PROP_EMAIL, email);
		if(phone != null)
			props.put(PROP_PHONE, phone);
	}
	
	/** Initializes YourCraft class
	 @param midlet				Pointer to MIDlet class
	 @param errors				Array of error strings
	 @param strings				Array of strings, that would be used in the common form
								{"Login", "Register", "OK", "Back", "User name:", "Password:", "Repeat:", "E-mail:", "Show password", "Password recovery", "Phone number:"}
	 @param lang				Language string code (ru, en, pl, de etc.)
	 @param game				Game string name
	 @param game_id				Game ID
	 @param http_connection_method_get		Flag to use HTTP request method GET/POST
	 @param local_mode			Flag to use local user account mode
	 @param achievements_cnt	Count of achievements
	*/
	public static final void init(MIDlet midlet, String[] errors, String[] strings, String lang, String game, String game_id, boolean http_connection_method_get, boolean local_mode, int achievements_cnt)
		{
			// Must run before any other call; the fields set here feed every request and the
			// record-store name.
			midletMain = midlet;
			strErrors = errors;
			strStrings = strings;
			strLang = lang;
			strGame = game;
			strGameID = game_id;
			strHttpConnectionMethod = http_connection_method_get ? "GET" : "POST";
			bLocalAccountMode = local_mode;
			iAchievementsCnt = achievements_cnt;
			
			// Entry 0 is the common base that the API URLs and the first profile URL part are
			// joined to.
			String urlBase = new String(PHC_URLS[0]);
			strAPIURL_ugc_api			= urlBase + new String(PHC_URLS[1]);
			strAPIURL_users_api			= urlBase + new String(PHC_URLS[2]);
			strAPIURL_api_get_session	= urlBase + new String(PHC_URLS[3]);
			strProfileURLPart1			= urlBase + new String(PHC_URLS[4]);
			strProfileURLPart2			= new String(PHC_URLS[5]);
			strProfileURLPart3			= new String(PHC_URLS[6]);
			
			// For example game "G" with ID "7" gives "G7yc", or "G7ych" in local mode, so the two
			// modes use separate record stores.
			strRMSName = strGame + strGameID + "yc" + (bLocalAccountMode ? "h" :"");
			
			// Forgets any logged-in user; htLoggedIn and ycCurrent must stay consistent with
			// strLoggedInAs.
			strLoggedInAs = null;
			htLoggedIn = null;
			ycCurrent = null;
			
			bEnabled = true;
			
			// bEnabled is set before this call because load does nothing while disabled.
			load();
		}
		
	/** Returns enabled flag status
	*/
	public static final boolean enabled()
		{
			return bEnabled;
		}
	
	/** Check if the saved default user is logged in
	*/
	public static final boolean loggedInSession()
		{
			// Becomes true after a successful auth or register in this run, since setUserCurrent
			// copies the login into both strLoggedInAs and strDefLoginInfo.
			return (strLoggedInAs != null && strLoggedInAs.equals(strDefLoginInfo[LI_LOGIN]));
		}
	
	/** Check if this user is logged in
	*/
	public final boolean loggedIn()
		{
			// Compares with this instance's login, so a separate instance made with the same login
			// also counts as logged in.
			return (strLoggedInAs != null && strLoggedInAs.equals(strLoginInfo[LI_LOGIN]));
		}
		
	/** Returns the instance of the currently logged in user, or null if no user is logged in
	*/
	public static YourCraft getCurrent()
		{
			// Returns null unless the saved default login matches the last successful login.
			if(loggedInSession())
				{
					if(ycCurrent == null)
						{
							// The rebuilt instance takes htLoggedIn as its props, so it shares
							// properties, session and balance with the instance that logged in.
							ycCurrent = new YourCraft(strDefLoginInfo[LI_LOGIN], strDefLoginInfo[LI_PASS], null, null);
							ycCurrent.props = htLoggedIn;
						}
					return ycCurrent;
				}
			return null;
		}
		
	/** Starts form with an option to enter new login info and authorize/register
	@param isRegister Open form in the registration mode (otherwise authorization form)
	@return succesfully created and authorized YourCraft class instance, or null if the user cancelled the form
	@throws YourCraft If there is any error
	*/
	public static YourCraft getNew(boolean isRegister) throws YourCraft
		{
			// Returns null when init hasn't run or the user cancels the form; a failed request
			// throws from auth or register instead.
			if(enabled())
				{
					YourCraft yc = new YourCraft();
					// Blocks the calling thread until the user closes the form.
					if(yc.fillInfoByUser(isRegister ? FORM_TYPE_REGISTER : FORM_TYPE_AUTH))
						{
							if(isRegister)
								{
									// Register
									yc.register(); // May throw an exception								
								}
							else
								yc.auth(); // May throw an exception
							return yc;
						}
				}
			return null;
		}
		
	/**
	* Password recovery form
	* @return Returns TRUE if password recovery request was successfull, FALSE if the user cancelled the form
	* @throws YourCraft If there is any error
	*/
	public static boolean passwordRecovery() throws YourCraft
		{
			if(enabled())
				{
					YourCraft yc = new YourCraft();
					// Only the login is collected; the request sends no password.
					if(yc.fillInfoByUser(FORM_TYPE_PASS_RECOVERY))
						{
							yc.passwordRecoveryRequest();
							return true;
						}
				}
			return false;
		}
	
	/** Cleans resources
	*/
	public static void cleanUp()
		{
			// Only drops the cached instance; the static login state and the record store are left
			// as they are.
			ycCurrent = null;
		}
	
	/** Authorize user.
    @throws YourCraft If there is any error
	*/
	public void auth() throws YourCraft
		{
            // Stays ERROR_CONNECTION when ycRequest returns null or throws before the reply code
            // is read; the finally block reports whichever code was reached.
            int iErrorCode = ERROR_CONNECTION;
            try
                {
					// Reply layout: int code, then on success an int size, achievement bytes when
					// size is positive, and a UTF trailer; "&get_achievements" asks for the
					// achievements with the login.
					byte[] data = ycRequest(strAPIURL_users_api, "auth", "&get_achievements", PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            if(iErrorCode == 0)
                                {
									try
											{
												int size = dis.readInt();
												// The size only decides whether achievement bytes
												// follow; the loop always reads exactly
												// iAchievementsCnt bytes.
												if(size > 0)
														{
															byte[] byteResult = new byte[iAchievementsCnt];
															for(int i = 0; i < iAchievementsCnt; i++)
																{
																	byteResult[i] = (byte)(dis.read() & 0x000000ff);
																}
															props.put(PROP_ACHIEVEMENTS, byteResult);
														}
													parseAddData(dis.readUTF());
												}
											catch(Exception e)
												{
										            // Decoding failures get a code beyond strErrors, so
										            // setError's lookup fails and the message becomes
										            // the number itself, "1000019".
										            iErrorCode = 1000019;
												}
                                }
                            dis.close();
						}
					// The finally block still runs setError, which throws when the code is
					// non-zero, so returning normally means success.
					return;
                }
            catch(Exception error)
				{
					// error
					return;
				}
			finally
				{
					// setError throws on a non-zero code, so the next lines run only after a
					// successful reply.
					setError(iErrorCode);
					if(iLastError == 0)
						setUserCurrent();
				}
		}
	
	/** Register user
    @throws YourCraft If there is any error
	*/
	public void register() throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            try
                {
					// Create new user
					String strEmail = getProperty(PROP_EMAIL);
					String strPhoneNumber = getProperty(PROP_PHONE);
					byte[] data = ycRequest(strAPIURL_users_api, "register",
							(strEmail != null && strEmail.length() > 0 ? "&email=" + urlEncode(strEmail) : "")
							+ (strPhoneNumber != null && strPhoneNumber.length() > 0 ? "&phone=" + urlEncode(strPhoneNumber) : "")
						, PASSWORD_NORMAL);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            if(iErrorCode == 0)
                                {
									// Clearing props drops the email, phone and any session
									// entries; achievements start as iAchievementsCnt zero bytes.
									props.clear();
									props.put(PROP_ACHIEVEMENTS, new byte[iAchievementsCnt]);
									parseAddData(dis.readUTF());
                                }
                            dis.close();
						}
					return;
                }
            catch(Exception error)
				{
					// error
					return;
				}
			finally
				{
					setError(iErrorCode);
					if(iLastError == 0)
						{
							// A default balance of "0" keeps getBalance from calling auth just
							// because the server sent none.
							if(getProperty(PROP_BALANCE) == null)
								props.put(PROP_BALANCE, "0");
							setUserCurrent();
						}
				}
		}
	
	/** Request password recovery for the user with the current login
    @throws YourCraft If there is any error
	*/
	public void passwordRecoveryRequest() throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            try
                {
					// Only the login and the action are sent; the reply trailer is merged into
					// props on success.
					byte[] data = ycRequest(strAPIURL_users_api, "auth_mail", null, PASSWORD_NONE);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            if(iErrorCode == 0)
									{
										parseAddData(dis.readUTF());
									}
                            dis.close();
						}
					return;
                }
            catch(Exception error)
				{
					return;
				}
			finally
				{
					setError(iErrorCode);
				}
		}
	
	/** Get list of user's created contents
	@param fields		List of fields to be returned
	@param sort			Sort order
	@param offset		Number of the first record in the list (used only if count is not 0)
	@param count		Maximum records count, 0 for no limit
	@return Returns an array of the results entries or null if fail
    @throws YourCraft If there is any error or response is bad
	*/
	public String[] listContent(String fields, String sort, int offset, int count) throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            String[] strResult = null;
            try
                {
					// offset and count are sent only when count is non-zero, e.g. offset 20, count
					// 10 adds "&offset=20&count=10"; sort is appended as given.
					String req = "&fields=" + urlEncode(fields) + "&sort=" + sort
								+ (count == 0 ? "" : ("&offset=" + offset + "&count=" + count));
					byte[] data = ycRequest(strAPIURL_ugc_api, "list", req, PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            if(iErrorCode == 0)
									{
										try
												{
													// On success the payload is an int count followed by
													// that many UTF strings, then the trailer.
													int len = dis.readInt();
													strResult = new String[len];
													for(int i = 0; i < strResult.length; i++)
														strResult[i] = dis.readUTF();
													parseAddData(dis.readUTF());
												}
											catch(Exception e)
												{
										            iErrorCode = 1000010;
												}
									}
                            dis.close();
						}
					// When the code is non-zero setError throws in the finally block, so callers
					// never receive the null from a failed reply.
					return strResult;
                }
            catch(Exception error)
				{
					// error
					return strResult;
				}
			finally
				{
					setError(iErrorCode);
				}
		}
	
	/** Get user content from the server
	@param id		Content ID
	@return Returns binary data array
    @throws YourCraft If there is any error
	*/
	public byte[] downloadContent(int id) throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            byte[] byteResult = null;
            try
                {
					// Payload on success is an int byte count, the raw content bytes, then the
					// trailer.
					byte[] data = ycRequest(strAPIURL_ugc_api, "download", "&id=" + id, PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            if(iErrorCode == 0)
                                {
									try
											{
												int size = dis.readInt();
												byteResult = new byte[size];
												dis.readFully(byteResult);
												parseAddData(dis.readUTF());
											}
										catch(Exception e)
											{
									            iErrorCode = 1000011;
											}
                                }
                            dis.close();
						}
					return byteResult;
                }
            catch(Exception error)
				{
					// error
					return byteResult;
				}
			finally
				{
					setError(iErrorCode);
				}
		}
	
	/** Get system data by index on server
	@param index		Data index
	@return Returns binary data array
    @throws YourCraft If there is any error
	*/
	public byte[] getSystemData(int index) throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            // Starts as an empty array; on success it is replaced by the size-prefixed payload
            // read below.
            byte[] byteResult = new byte[0];
            try
                {
					byte[] data = ycRequest(strAPIURL_users_api, "get_ad", "&index=" + index, PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            if(iErrorCode == 0)
                                {
									try
											{
												int size = dis.readInt();
												byteResult = new byte[size];
												dis.readFully(byteResult);
												parseAddData(dis.readUTF());
											}
										catch(Exception e)
											{
									            iErrorCode = 1000012;
											}
								}
                            dis.close();
						}
					return byteResult;
                }
            catch(Exception error)
				{
					// error
					return byteResult;
				}
			finally
				{
					setError(iErrorCode);
				}
		}
		
	/** Set system data by index on server
	@param sysdata	System data
	@param index	Index ID
	@throws YourCraft If there is any error
	*/
	public void putSystemData(byte[] sysdata, int index) throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            try
                {
					// The data is Base64-encoded and then url-encoded, because urlEncode turns the
					// Base64 characters '+', '/' and '=' into %2B, %2F and %3D.
					byte[] data = ycRequest(strAPIURL_users_api, "submit_ad", "&data=" + urlEncode((new String(base64Encode(sysdata)))) + "&index=" + index, PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
							// The trailer is read whatever the code, so properties sent with an
							// error reply are still stored.
							parseAddData(dis.readUTF());
                            dis.close();
						}
					return;
                }
            catch(Exception error)
				{
					// error
					return;
				}
			finally
				{
					setError(iErrorCode);
				}
		}
	
	/** Upload content to the server
	@param name			Name of the level
	@param description	Level description - may be empty
	@param content		Actual level content
	@throws YourCraft If there is any error
	*/
	public void uploadContent(String name, String description, byte[] content) throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            try
                {
					// Name, description and Base64 content all travel in the query; only the
					// reply's error code is read.
					byte[] data = ycRequest(strAPIURL_users_api, "upload", "&name=" + urlEncode(name) + "&description=" + urlEncode(description) + "&data=" + urlEncode((new String(base64Encode(content)))), PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            dis.close();
						}
					return;
                }
            catch(Exception error)
				{
					// error
					return;
				}
			finally
				{
					setError(iErrorCode);
				}
		}
	
	/** Open item on server (level or life)
	@param contentType		CONT_TYPE_LEVEL or CONT_TYPE_LIFE
	@param contentID		Content ID (used only for a level)
	@throws YourCraft If there is any error
	*/
	public void openContent(int contentType, int contentID) throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            try
                {
					// Levels use "open_level" with a level_id; any other type uses "payment" with
					// only tp. For example, openContent(CONT_TYPE_LEVEL, 5) sends
					// "&tp=2&level_id=5".
					byte[] data = ycRequest(strAPIURL_users_api, contentType == CONT_TYPE_LEVEL ? "open_level" : "payment",
												"&tp=" + contentType + (contentType == CONT_TYPE_LEVEL ? ("&level_id=" + contentID) : ""), PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
							parseAddData(dis.readUTF());
                            dis.close();
						}
					return;
                }
            catch(Exception error)
				{
					// error
					return;
				}
			finally
				{
					setError(iErrorCode);
				}
		}
	
	/** Downloads current price for life or level
	@param contentType		CONT_TYPE_LEVEL or CONT_TYPE_LIFE
	@return Returns current price for life or level
	*/
	public int getPrice(int contentType) throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            try
                {
					byte[] data = ycRequest(strAPIURL_users_api, "get_price", "&tp=" + contentType, PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            parseAddData(dis.readUTF());
                            dis.close();
						}
                }
            catch(Exception error)
				{} finally
				{
					// Throws on a non-zero code, so the parsing below runs only after a successful
					// reply.
					setError(iErrorCode);
				}
			// The price is taken from the PROP_PRICE entry that parseAddData stored from the
			// trailer; a missing or non-numeric value gives 0.
			int ret_val = 0;
			try
				{
					ret_val = Integer.parseInt(getProperty(PROP_PRICE));
				}
			catch(Exception error)
				{}
			return ret_val;
		}
	
	/** Get current account's balance
	@param refresh		Refresh return value by reconnection to the server (not used in the local account mode)
	@return Returns Current balance of the user (the locally stored one in the local account mode)
	*/
	public int getBalance(boolean refresh) throws YourCraft
		{
			int ret_val = 0;
			Object bal;
			// Server mode calls auth when asked to refresh or when no balance is known yet; auth
			// refreshes props from its trailer.
			if(!bLocalAccountMode)
				{
					if(refresh || getProperty(PROP_BALANCE) == null)
						auth();
					bal = getProperty(PROP_BALANCE);
					
				}
			else
				{
					// Local mode reads the table; a login with no entry gives null, and toString
					// throws, so the balance falls back to 0.
					bal = htLocalAccountsInfo.get(strLoginInfo[LI_LOGIN]);
				}
			try
				{
					ret_val = Integer.parseInt(bal.toString());
				}
			catch(Exception error)
				{}
			// Writes the parsed value back, so props always holds a numeric balance string after
			// this call.
			props.put(PROP_BALANCE, "" + ret_val);
			return ret_val;
		}
	
	/** Get current account's ID
	@param refresh 		Refresh return value by reconnection to the server
	@return Returns Current ID of account, used by server, or -1 if unknown
	*/
	public int getAccountID(boolean refresh) throws YourCraft
		{
			int ret_val = -1;
			// Calls auth when asked to refresh or when no ID is known; an ID that still won't
			// parse gives -1.
			if(refresh || getProperty(PROP_ACCOUNT_ID) == null)
				auth();
			try
				{
					ret_val = Integer.parseInt(getProperty(PROP_ACCOUNT_ID));
				}
			catch(Exception error)
				{}
			return ret_val;
		}
	
	/** Get string that should be included to the SMS add credits command<br>
	In the local mode - string is empty
	*/
	public String getAddCreditsSMSPostfix() throws YourCraft
		{
			// In server mode this is the account ID as text, which may call auth first and so may
			// throw.
			return bLocalAccountMode ? "" : ("" + getAccountID(false));
		}
	
	/** Adds credits to the local account (local account mode only) <br>
	The method has to be called direcly after credits addition has been processed
	@param add 		Value of the credits added
	@return Returns new balance of the account, 0 if not in the local account mode
	*/
	public int addLocalCredits(int add)
		{
			// The current local balance is read with getBalance(false), which doesn't touch the
			// network in local mode.
			int ret_val = 0;
			if(bLocalAccountMode)
				{
					try
						{
							ret_val = getBalance(false);
						}
					catch(YourCraft e)
						{}
					ret_val += add;
					// The sum is clamped at zero, e.g. balance 5 with add -8 stores "0".
					if(ret_val < 0)
						ret_val = 0;
					htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], "" + ret_val);
					// Rewrites the whole record store, including the default login data, so the
					// new balance survives a restart.
					save(); // Save new credits amount info
				}
			return ret_val;
		}
	
	/** Sychronize achievements data with the server and returns actual one
	@param achievements 		Local achievements
	@return Returns Current achievements data from the server <br> Length is iAchievementsCnt
	@throws YourCraft If there is any error
	*/
	public byte[] syncAchievements(byte[] achievements)
		throws YourCraft
		{
            int iErrorCode = ERROR_CONNECTION;
            byte[] byteResult = new byte[iAchievementsCnt];
            try
                {
					// Local achievements are sent only when their length is exactly
					// iAchievementsCnt; otherwise the call only fetches the server's copy.
					byte[] data = ycRequest(strAPIURL_users_api, "achievements", achievements != null && achievements.length == iAchievementsCnt ?
						"&achievements=" + urlEncode(new String(base64Encode(achievements))) : "", PASSWORD_HASH);
					if(data != null)
						{
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                            iErrorCode = dis.readInt();
                            if(iErrorCode == 0)
									{
										try
												{
													int size = dis.readInt();
													if(size > 0)
														{
															for(int i = 0; i < iAchievementsCnt; i++)
																{
																	byteResult[i] = (byte)(dis.read() & 0x000000ff);
																}
														}
													// Stored even when the reply's size is not positive,
													// which leaves a zero-filled array of
													// iAchievementsCnt bytes.
													props.put(PROP_ACHIEVEMENTS, byteResult);
													parseAddData(dis.readUTF());
									            }
											catch(Exception e)
												{
									            	iErrorCode = 1000013;
									            }
									} 
                            dis.close();
						}
					return byteResult;
                }
            catch(Exception error)
				{
					// error
					return byteResult;
				}
			finally
				{
					setError(iErrorCode);
				}
		}
	
	/** Unlock achievement by number (the fuction would get net status from server and update if needed)
	@param num 		Achievement number
	@return Returns TRUE if changed or FALSE if not
	@throws YourCraft If there is any error
	@throws ArrayIndexOutOfBoundsException if param number less than 0 or equal/greater than iAchievementsCnt
	*/
	public boolean unlockAchievement(int num) throws YourCraft
		{
			byte[] achievements = syncAchievements(null);
			// Makes two requests, a fetch and then an upload with the flag set; index range checks
			// come from the array itself.
			if(achievements[num] != 1)
				{
					achievements[num] = 1;
					syncAchievements(achievements);
					return true;
				}
			return false;
		}
	
	/** Achievements data of the current account
	@param refresh 	Refresh return value by reconnection to the server
	@return Returns byte-array of length iAchievementsCnt
	*/
	public byte[] getAchievements(boolean refresh) throws YourCraft
		{
			// A missing or wrong-length array is replaced by zeros, so callers always get
			// iAchievementsCnt bytes.
			if(refresh || props.get(PROP_ACHIEVEMENTS) == null) // If refresh or achievements data have not been got from server yet
				syncAchievements(null);
			byte[] ret_val = (byte[])props.get(PROP_ACHIEVEMENTS);
			if(ret_val == null || ret_val.length != iAchievementsCnt)
				ret_val = new byte[iAchievementsCnt];
			return ret_val;
		}
	
	/** Last rating of the current account
	@param refresh 	Refresh return value by reconnection to the server
	@return Returns current rating of the user (or 0 if it is unknown)
	*/
	public int getRating(boolean refresh) throws YourCraft
		{
			int ret_val = 0;
			// A cached rating is used when not refreshing; otherwise syncAchievements runs, which
			// returns an array or throws, so the rating from its trailer is then parsed.
			if(!refresh && getProperty(PROP_RATING) != null || syncAchievements(null) != null)
				{
					try
						{
							ret_val = Integer.parseInt(getProperty(PROP_RATING));
						}
					catch(Exception e)
						{}
				}
			return ret_val;
		}
	
	/** Returns URL for profile in site version
	*/
	public final String getProfileURL()
		{
			String passhash = null;
			try
				{
					// Forces a new session for the hash; if it can't be fetched the URL is built
					// without credentials.
					passhash = getPasswordHash(true);
				}
			catch(Exception e)
				{}
			// The session used in the URL is dropped, so the next request fetches a new one.
			props.remove(PROP_SESS_ID);
			// Gives part1 + login + part2 + hash + part3 + login with a hash, or part1 + login +
			// "/" without one.
			return strProfileURLPart1 + urlEncode(strLoginInfo[LI_LOGIN]) + (passhash != null ?
				(strProfileURLPart2 + passhash + strProfileURLPart3 + urlEncode(strLoginInfo[LI_LOGIN])) : "/");
		}
	
	/** Returns property by name
	*/
	public final String getProperty(String key)
		{
			// Casts to String, so asking for PROP_ACHIEVEMENTS, which holds a byte array, throws
			// ClassCastException.
			return (String)props.get(key);
		}
	
	/** Returns Last error string
	*/
	@Override
	public final String getMessage()
		{
			// Set only by setError: the strErrors text for the code, or the code as a number.
			return strLastError;
		}
	
	/** @return Returns Last error code
	*/
	public final int getError()
		{
			return iLastError;
		}
	
	/** Saves default login info (and local accounts info) to the RMS
	*/
	private static void save()
		{
			// Does nothing before init; all errors are ignored, so a failed save leaves no trace.
			if(enabled())
				{
					try
						{
							// Deleting first means the new store has one record, record 1, which
							// load reads.
							RecordStore.deleteRecordStore(strRMSName);
						}
					catch(Exception error)
						{}
					try
						{
							RecordStore rs = RecordStore.openRecordStore(strRMSName, true);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baos);
							// Layout: login, password, iUniqueCode, then in local mode a one-byte
							// count followed by login and balance pairs.
							writeXoredString(dos, strDefLoginInfo[LI_LOGIN]);
							writeXoredString(dos, strDefLoginInfo[LI_PASS]);
							dos.writeInt(iUniqueCode);
							if(bLocalAccountMode) // If local accounts mode save local accounts credits info
								{
									// The count is written as a single byte, so it relies on the
									// table staying small enough to fit.
									dos.writeByte(htLocalAccountsInfo.size());
									Enumeration logins = htLocalAccountsInfo.keys();
									while(logins.hasMoreElements())
										{
											String key = (String)logins.nextElement();
											writeXoredString(dos, key);
											writeXoredString(dos, htLocalAccountsInfo.get(key).toString());
										}
								}
							byte[] data = baos.toByteArray();
							dos.close();
							rs.addRecord(data, 0, data.length);
							rs.closeRecordStore();
						}
					catch(Exception error)
						{}
				}
		}
	
	/** Loads default login info (and local accounts info) from the RMS
	*/
	private static void load()
		{
			if(enabled())
				{
					try
						{
							// Creates an empty store when none exists; in that case the defaults
							// are kept.
							RecordStore rs = RecordStore.openRecordStore(strRMSName, true);
							if(rs.getNumRecords() > 0)
								{
									// Reads only record 1, the single record that save writes.
									byte[] data = rs.getRecord(1);
									ByteArrayInputStream bais = new ByteArrayInputStream(data);
									DataInputStream dis = new DataInputStream(bais);
									try
										{
											strDefLoginInfo[LI_LOGIN] = readXoredString(dis);
											strDefLoginInfo[LI_PASS] = readXoredString(dis);
											iUniqueCode = dis.readInt();
											if(bLocalAccountMode)
												{
													// Entries are replaced only when the stored count is
													// positive; otherwise the table keeps its current
													// contents.
													int size = dis.readByte();
													if(size > 0)
														{
															htLocalAccountsInfo.clear();
															for(int i = 0; i < size; i++)
																{
																	String login = readXoredString(dis);
																	htLocalAccountsInfo.put(login, readXoredString(dis));
																}
														}
												}
										}
									catch(Exception error)
										{}
									// A truncated or damaged record stops reading silently,
									// keeping whatever fields were already read.
									if(dis != null)
										dis.close();
								}
							rs.closeRecordStore();
						}
					catch(Exception error)
						{}
				}
		}
			
	/** Generates password hash by current session and password
	 @return Password hash string, or null if no session could be got
	 */
    private String getPasswordHash(boolean refresh) throws Exception
        {
            // May request a session from the server, so this can do network I/O.
            String session_id = getSessionID(refresh);
			if(session_id != null)
				{
					// The hash covers the modified UTF-8 bytes of session ID followed by password,
					// without the two-byte length prefix, and is formatted by CRC32.toHex.
					return CRC32.toHex(getUTFBytes(session_id + strLoginInfo[LI_PASS], false));
				}
			return null;
        }
	
	/** Returns the stored session ID, or requests a new one from the server if it is missing or out of date
	@param refresh		Refresh (reload from the server) session ID
	@return Current session ID, or null if failed to get it
	@throws Exception If there is any error
	*/
	private String getSessionID(boolean refresh) throws Exception
		{
			// A missing PROP_SESS_ID or an unusable timestamp both lead to a new session request.
			String sessionID = getProperty(PROP_SESS_ID);
			long sessionTime = 0;
			try
				{
					// A missing or non-numeric time stays 0, which always counts as older than the
					// session lifetime.
					sessionTime = Long.parseLong(getProperty(PROP_SESS_TIME));
				}
			catch(Exception e)
				{}
			// For example, a session stored 660000 ms ago exceeds the 600000 ms limit and is
			// replaced; Math.abs also catches a clock moved backwards.
			if(refresh || sessionID == null || Math.abs(System.currentTimeMillis() - sessionTime) > SESSION_LIFE_TIME)
				{
					sessionID = null;
					props.remove(PROP_SESS_ID);
					props.remove(PROP_SESS_TIME);
					// ycRequest recognises this URL by identity and sends only the login, plus no
					// action and no extra parameters.
					byte[] data = ycRequest(strAPIURL_api_get_session, null, null, PASSWORD_NONE);
					if(data != null)
						{
							// The whole reply body becomes the session ID; a null reply leaves no
							// session and the method returns null.
							sessionID = new String(data);
							props.put(PROP_SESS_ID, sessionID);
							props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
						}
				}
			return sessionID;
		}
	
	/** YourCraft request
	 @param url				URL for the request
	 @param action			Action of the request
	 @param req 			Request string (following after basic request data <i>(action, app, language, uid, game_id, password)</i> )
	 @param pass_type		Password type (PASSWORD_NORMAL, PASSWORD_HASH or PASSWORD_NONE)
	 @return Returns data array of the server reply
	 @throws Exception If there is any error
	*/
	private byte[] ycRequest(String url, String action, String req, int pass_type) throws Exception
		{
			// Before init every caller gets null here, which they report as ERROR_CONNECTION.
			if(!enabled())
				return null;
			String pass = null;
			if(pass_type == PASSWORD_NORMAL)
				{
					pass = urlEncode(strLoginInfo[LI_PASS]);
				}
			else if(pass_type == PASSWORD_HASH)
				{
					// Without a session no request is sent; the exception ends in the caller's
					// catch and surfaces as ERROR_CONNECTION.
					pass = getPasswordHash(false);
					if(pass == null)
						throw new Exception();
				}
			// Typical shape:
			// "login=...&app=...&language=...&uid=...&game_id=...&password=...&action=auth"
			// followed by the request-specific string.
			String strSendParams =
				"login=" + urlEncode(strLoginInfo[LI_LOGIN])
					+ (url == strAPIURL_api_get_session ? "" :
							( "&app=" + urlEncode(strGame) + "&language=" + strLang + "&uid=" + iUniqueCode + "&game_id=" + strGameID
								+ (pass == null ? "" : ("&password=" + pass))
								+ (bLocalAccountMode ? "&ec=" + getBalance(false) : "")))
				+ (action == null ? "" : ("&action=" + action))
				+ (req == null ? "" : req);
			byte[] post_data = null;
			// GET appends the query with "?" or "&" depending on whether the URL has one; POST
			// sends it as the body.
			if(strHttpConnectionMethod == "GET")
				url += (url.indexOf("?") == -1 ? "?" : "&") + strSendParams;
			else // If POST method was specified
				post_data = strSendParams.getBytes();
			byte[] ret_val = httpRequest(url, strHttpConnectionMethod, post_data);
			// Replies start with a big-endian int code, so byte 3 is its low byte; an
			// outdated-session code triggers one retry for hashed requests.
			if(!bReRequest && pass_type == PASSWORD_HASH && ret_val != null && ret_val.length > 3 && ret_val[3] == ERROR_SESSION_OUTDATED) // Session data outdated - re-request
				{
					// With the session ID gone, getPasswordHash fetches a new session for the
					// retry.
					props.remove(PROP_SESS_ID);
					try
						{
							bReRequest = true;
							ret_val = ycRequest(url, action, req, pass_type);
						}
					finally
						{
							// Cleared in finally so a failing retry doesn't block retries for
							// later requests.
							bReRequest = false;
						}
				}
			return ret_val;
		}
	
	/** Parses "key:value;key:value" add data and stores it in the properties
	 @param strAddData	Add data for result
	 */
    private void parseAddData(String strAddData)
        {
			// Entries are split on ';' and each into key and value on ':'; pieces that don't give
			// exactly two parts are skipped, and both parts are trimmed.
			if(strAddData != null)
				{
	            String[] elements = Porting.splitValue(strAddData, ';');
	            for(int i = 0; i < elements.length; i++)
	                {
	                    String[] el = Porting.splitValue(elements[i], ':');
	                    if(el != null && el.length == 2)
							{
								el[0] = el[0].trim();
								el[1] = el[1].trim();
								props.put(el[0], el[1]);
								// A session ID sent by the server gets a fresh timestamp, so
								// getSessionID treats it as new.
								if(PROP_SESS_ID.equals(el[0]))
									props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
								else if(bLocalAccountMode && loggedIn() && PROP_BALANCE.equals(el[0])) // If local account mode set credits amount for currently got data
									{
										try
											{
												// In local mode a server-sent balance for the
												// logged-in user replaces the local one, and the
												// store is saved only if the value changed.
												int prev_b = getBalance(false);
												htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], el[1]);
												if(prev_b != getBalance(false))
													save(); // Save new credits amount info
											}
										catch(YourCraft e)
											{}
									}
								}
	                }
				}
        }
	
	/** Remember current user as logged in
	 */
    private final void setUserCurrent()
        {
			// Updates the static login state, the saved default credentials and the record store
			// together.
			strLoggedInAs = strLoginInfo[LI_LOGIN];
			// Shares this instance's props table, so later property changes show through
			// getCurrent.
			htLoggedIn = props;
			ycCurrent = null;
			strDefLoginInfo[LI_LOGIN] = strLoginInfo[LI_LOGIN];
			strDefLoginInfo[LI_PASS] = strLoginInfo[LI_PASS];
			if(bLocalAccountMode)
				htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], getProperty(PROP_BALANCE));
			save(); // Save login info
        }
	
	/** Sets error code and throws an exception if code is not 0
    */
    private void setError(int code) throws YourCraft
        {
            // The instance is also the exception, so code and message are stored in it before it
            // is thrown.
            strLastError = null;

            iLastError = code;
            if(code == 0)
                return;
            else if(code == ERROR_CONNECTION)
				code = 0;

            // Password, outdated-session and wrong-operation errors drop the session ID so the
            // next request fetches a new one.
            if(code == ERROR_PASSWORD || code == ERROR_SESSION_OUTDATED || code == ERROR_OPERATION || code == ERROR_CONNECTION)
				props.remove(PROP_SESS_ID); // Try to rerequest next time to tackle possible session related problems
            
            try
                {
                    // Codes outside the array, such as the local decode codes, raise an exception
                    // that is ignored here.
                    strLastError = strErrors[code];
                }
            catch (Exception error)
                {}
            // With no text found the message is the code itself, e.g. "1000019".
            if (strLastError == null || strLastError.length() < 1)
                strLastError = "" + code;

            // Throws this instance, so a caller catching YourCraft can read getError and
            // getMessage from it.
            throw this;
        }
	
	/** Writes a string xored and hex-coded
	 */
	public static void writeXoredString(DataOutputStream dos, String param) throws IOException
		{
			// Stores the modified UTF-8 bytes without their length prefix, each XORed with
			// RMS_XOR, as a hex string written with writeUTF.
			dos.writeUTF(bytesToHex(getUTFBytes(param, false), RMS_XOR));
		}
	
	/** Reads a string written by writeXoredString
	 */
	public static String readXoredString(DataInputStream dis) throws IOException
		{
			// hexToBytes rebuilds the two-byte length prefix, so the inner readUTF can decode the
			// bytes back into the string.
			return new DataInputStream(new ByteArrayInputStream(YourCraft.hexToBytes(dis.readUTF(), RMS_XOR, true))).readUTF();
		}
	
	/** Http request 
	*/
	public static byte[] httpRequest(String url, String method, byte[] data) throws Exception
		{
			byte[] ret_val = null;
			
			HttpConnection hc = null;
			DataInputStream in = null;
			try
				{
				// Reads the reply only for an OK status; any other status returns null, which
				// callers treat as a connection error.
				hc = (HttpConnection)Connector.open(url, 3);
				// Set the request method and headers
				hc.setRequestMethod(method);
				if(method == "POST")
					hc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				hc.setRequestProperty("com.dorredex.artofwar2.talvetro.tnb.Connection", "close");
				if(data != null)
					{
						DataOutputStream out = hc.openDataOutputStream();
						out.write(data);
						out.close();
					}
				// Get the response status
				if(hc.getResponseCode() == HttpConnection.HTTP_OK)
					{
						// A negative length means the size is unknown; a length of 0 leaves the
						// result null.
						int len = (int)hc.getLength();
						in = hc.openDataInputStream();
						 // With an unknown length, bytes are read one by one until the stream
						 // ends.
						 if(len < 0)
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								DataOutputStream dos = new DataOutputStream(baos);
								for (;;)
									{
										int c = in.read();
										if (c < 0)
											break;
										dos.write(c);
									}
								ret_val = baos.toByteArray();
							}
						  else if(len > 0)
							{
								// A known length is read completely with readFully, which throws
								// if the stream ends early.
								ret_val = new byte[len];
								in.readFully(ret_val);
							}
					}
					
				}
			catch(Exception th)
				{
					// The exception is rethrown after printing; the finally block closes the
					// stream and connection in both cases.
					th.printStackTrace();
					throw th; // re-throw
				}
			finally
				{
					if(in != null)
						in.close();
		
					if(hc != null)
						hc.close();
				}
			// Null when the status is not OK or the body length is 0.
			return ret_val;
		}
		
    /**
	* Create URL string from source string
	* source String to translate to URL
	* return url String
    */
    public static String urlEncode(String s)
        {
            // Letters, digits and "-_.!~*'()" pass through unchanged, a space becomes '+', and
            // everything else becomes %XX bytes in UTF-8.
            if (s != null)
                {
                    StringBuffer buf = new StringBuffer ();
                    int l = s.length();

                    for(int i = 0; i < l; i ++)
                        {
                            // Works on single UTF-16 chars, so each half of a surrogate pair is
                            // encoded on its own as three bytes.
                            int c = s.charAt(i);
                            if(65<=c && c<= 90) // A..Z
                                buf.append((char)c);
                            else if(97<=c && c<= 122) // a..z
                                buf.append((char)c);
                            else if(48<=c && c<= 57) // 0..9
                                buf.append((char)c);
                            else if(c == 32) // space
                                buf.append('+');
                            else if(c == 45 || c == 95 || c == 46 || c == 33 || c == 126 || c == 42 || c == 39 || c == 40 || c == 41) // -_.!~*'()
                                buf.append((char)c);
                            else if(c <= 0x007f)
                                buf.append(hex[c]);
                            else if (c <= 0x07FF)
                                {
                                    // For example 'é' (233) gives hex[0xC0 | 3] and hex[0x80 |
                                    // 0x29], that is "%C3%A9".
                                    buf.append(hex[0xc0 | (c >> 6)]);
                                    buf.append(hex[0x80 | (c & 0x3F)]);
                                }
                            else
                                {
                                    // Chars from 0x800 upward use three bytes, with the top four
                                    // bits in the lead byte.
                                    buf.append(hex[0xe0 | (c >> 12)]);
                                    buf.append(hex[0x80 | ((c >> 6) & 0x3F)]);
                                    buf.append(hex[0x80 | (c & 0x3F)]);
                                }
                        }
                    return buf.toString();
                }
            // Null input gives null, which would put the text "null" into a query.
            return null;
        }

    private static String HEXES = "0123456789ABCDEF";

    /**
     * Builds "%00" to "%FF", so urlEncode can look up any byte value directly.
     */
    private static String[] generateHexTable()
        {
            String[] r = new String[256];
            // "%XX" for every byte value
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < r.length; i ++)
                {
                    buf.setLength(0);
                    buf.append('%');
                    buf.append(HEXES.charAt((i & 0xF0) >> 4));
                    buf.append(HEXES.charAt(i & 0x0F));
                    r[i] = buf.toString();
                }
            return r;
        }

    /**
     * Must come after HEXES, because static initializers run in textual order.
     */
    private static String[] hex = generateHexTable();
	
	
	/** Convert string to base 64 string values
    */
    public static String base64EncodeString(String s)
        {
            // String.getBytes uses the platform default charset, unlike getUTFBytes.
            return new String(base64Encode(s.getBytes()));
        }
	
	/** Converts byte array to base 64
    */
    public static char[] base64Encode(byte[] in)
        {
			return base64Encode(in, in.length);
		}
	
	/** Converts first iLen bytes of the array to base 64
	*/
    public static char[] base64Encode(byte[] in, int iLen)
    {
      // For example 1 input byte gives oDataLen 2 and oLen 4, so two data characters and two '='
      // pad characters.
      int oDataLen = (iLen*4+2)/3;       // output length without padding
      int oLen = ((iLen+2)/3)*4;         // output length including padding
      char[] out = new char[oLen];
      int ip = 0;
      int iEnd = iLen;
      int op = 0;
      while(ip < iEnd)
        {
          // Missing second and third bytes of the last group count as 0.
          int i0 = (int)in[ip++] & 0xff;
          int i1 = 0;
          if (ip < iEnd) i1 = (int)in[ip++] & 0xff;
          int i2 = 0;
          if (ip < iEnd) i2 = (int)in[ip++] & 0xff;
          int o0 = i0 >>> 2;
          i0 = ((i0 & 3) << 4);
          int o1 = i0 |(i1 >>> 4);
          i1 = ((i1 & 0xf) << 2);
          int o2 = i1 | (i2 >>> 6);
          int o3 = i2 & 0x3f;
          out[op++] = base64Chars[o0];
          out[op++] = base64Chars[o1];
          // Positions past oDataLen become '=', e.g. 'M' (77) encodes as "TQ==".
          out[op] = op < oDataLen ? base64Chars[o2] : '=';
          op++;
          out[op] = op < oDataLen ? base64Chars[o3] : '=';
          op++;
        }
      return out;
    }
	
		/**
		 * Holds the standard Base64 alphabet: A-Z, a-z, 0-9, '+', '/'.
		 */
		private static char[] base64Chars = generateMappingTable();
	
    private static char[] generateMappingTable()
        {
            char[] ret = new char[64];
            int i = 0;
            for(char c = 'A'; c <= 'Z';  c ++)
			    ret[i++] = c;
            for(char c = 'a'; c <= 'z';  c ++)
				ret[i++] = c;
            for(char c = '0'; c <= '9';  c ++)
			    ret[i++] = c;
			ret[i++] = '+';
			ret[i++] = '/';
            return ret;
        }
	
	/** Returns value of hex digit in an integer form
    */
    private static int getHexValue(int code)
        {
            // Non-hex characters give 0, and letters beyond F give values above 15 whose high bits
            // hexToBytes masks off.
            if (code >= '0' && code <= '9')
                return code - '0';
            else if(code >= 'A' && code <= 'Z')
                return 10 + code - 'A';
            else if(code >= 'a' && code <= 'z')
                return 10 + code - 'a';
            return 0;
        }
	
	/** Hex string to bytes
	*/
    public static byte[] hexToBytes(String strHex, int xorParam, boolean withLength)
        {
            // Expects an even length; with an odd length the last pair reads past the end and
            // throws.
            int strLen = strHex.length() >> 1;
			int delta = 0;
			if(withLength)
				delta = 2;
            byte[] bRet = new byte[strLen + delta];
			//	store length
			if(withLength)
				{
					// With withLength set, a big-endian two-byte length is put first, so "4142"
					// with XOR 0 gives bytes 00 02 41 42.
					bRet[0] = (byte)((0xff00 & strLen) >> 8);
					bRet[1] = (byte)(0x00ff & strLen);
				}
            for(int i = 0, ib = delta; i < strHex.length(); i += 2, ib ++)
                {
                    int ah = getHexValue(strHex.charAt(i));
                    int al = getHexValue(strHex.charAt(i + 1));
					// High and low nibbles are combined, then XORed with xorParam to undo
					// bytesToHex.
					bRet[ib] = (byte)((((ah << 4) & 0xf0) | (al & 0x0f)) ^ xorParam);
                }
            return bRet;
        }

    /** Convert array of bytes into string with hex-coding
	*/
    public static String bytesToHex(byte[] raw, int xorParam)
        {
			// Each byte is XORed before hex-coding, so hexToBytes with the same xorParam reverses
			// it; null input gives null.
			if (raw != null)
				{
					StringBuffer hex = new StringBuffer(raw.length * 2);
					for (int i = 0; i < raw.length; i++)
						{
							byte b = (byte)(raw[i] ^ xorParam);
					        hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
						}
					return hex.toString();
				}
			return null;
        }
		
	/** Returns an array of bytes with the value of given string, converted using modified UTF-8 format used inside of the DataOutputStream.writeUTF()
	@param src value of the string to be converted
	@param pre_size		Include or not length integers in the returned array (length - the size of the src converted string)
	@return Modified UTF-8 array of bytes
	*/
    public static byte[] getUTFBytes(String src, boolean pre_size)
        {
			// Null is encoded as the empty string.
			if(src == null)
				src = "";
			byte[] data = null;
			try
				{
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					DataOutputStream d = new DataOutputStream(b);
					d.writeUTF(src);
					data = b.toByteArray();
					d.close();
					b.close();
				}
			catch (IOException e)
				{
				}
			byte[] ret_val;
			if(pre_size)
				ret_val = data;
			else
				{
					// Without pre_size the two-byte length that writeUTF puts first is removed.
					ret_val = new byte[data.length - 2];
					System.arraycopy(data, 2, ret_val, 0, ret_val.length);
				}
			return ret_val;
		}
	
	@Override
	public void commandAction(Command cmd, Displayable disp)
		{
			// Only events from the current form are handled; commands on other screens are
			// ignored.
			if(disp == frmUser)
				{
					if(cmd == cmdOK)
						{
							// all items except the trailing "show password" choice group are text fields
							int iItemsLen = frmUser.size() - (iFormType == FORM_TYPE_PASS_RECOVERY ? 0 : 1);
							// Recovery forms hold only the login field; auth forms have two text
							// fields and register forms five, each followed by the choice group.
							strFormItems = new String[iItemsLen];
							for(int i = 0; i < strFormItems.length; i ++)
								{
									strFormItems[i] = ((TextField)frmUser.get(i)).getString().trim();
								}
							// The login must be non-empty, and the password too except for
							// recovery.
							if(strFormItems[0].length() > 0 && (iFormType == FORM_TYPE_PASS_RECOVERY || strFormItems[1].length() > 0))
								{
									// Registration also needs the two password fields to match;
									// other forms pass straight through.
									if(iFormType == FORM_TYPE_AUTH || iFormType == FORM_TYPE_PASS_RECOVERY ||
										strFormItems[1].equals(strFormItems[2]))
										{
											iFormState = FORM_STATE_OK;
											return;
										}
								}
							// Failed validation leaves iFormState at WAIT, so the form stays on
							// screen for correction.
							strFormItems = null;
						}
					else if (cmd == cmdCancel)
						{
							strFormItems = null;
							iFormState = FORM_STATE_CANCEL;
						}
				}
		}
	
	@Override
	public void itemStateChanged(Item item)
		{
			// Only the show-password choice group matters; recovery forms have no password fields.
			if(item == chgShowPass && frmUser != null && iFormType != FORM_TYPE_PASS_RECOVERY)
				{
					bShowPassword = chgShowPass.isSelected(0);
					// Password fields sit at index 1, plus index 2 in the register form.
					for(int i = 1; i < (iFormType == FORM_TYPE_AUTH ? 2 : 3); i ++) // passwords
						{
							try
								{
									TextField tf = (TextField)frmUser.get(i);
									// toggle the password masking flag
									tf.setConstraints(bShowPassword ? (tf.getConstraints() & ~0x10000) : (tf.getConstraints() | 0x10000));
								}
							catch(Exception e)
								{}
						}
				}
		}
	
	/** Shows a form to enter new login info and waits until it is closed
	@param type		defines an type of the request <i> 0-Auth, 1-Register, 2-Password recovery </i>
	@return Returns true if OK pressed and info has been successfully entered from user
	**/
	private boolean fillInfoByUser(byte type)
		{
			// Builds the form, shows it, polls until commandAction decides, then puts back the
			// previous screen and copies the entered values into this instance.
			String REQ = "*";
			iFormState = FORM_STATE_WAIT;
			iFormType = type;
			String title = null;
			String login = null;
			String pass = null;
			if(type == FORM_TYPE_AUTH)
				{
					title = strStrings[STR_AUTH];
					// The auth form is prefilled with the last saved login and password.
					login = strDefLoginInfo[LI_LOGIN];
					pass = strDefLoginInfo[LI_PASS];
				}
			else if(type == FORM_TYPE_REGISTER)
				{
					title = strStrings[STR_REGISTER];
					login = pass = "";
				}
			else if(type == FORM_TYPE_PASS_RECOVERY)
				{
					title = strStrings[STR_PASSWORD_RECOVERY];
					// The recovery form is prefilled with this instance's login, which is "" for
					// an instance made by getNew or passwordRecovery.
					login = strLoginInfo[LI_LOGIN];
				}
			frmUser = new Form(title);
			TextField tf = new TextField(strStrings[STR_NAME] + REQ, login, FORM_MAX_LOGIN_SIZE, 0xc0000);
			tf.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf);
			if(type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER)
				{
					tf = new TextField(strStrings[STR_PASS1] + REQ, pass, FORM_MAX_PASSWORD_SIZE, 0xc0000 | (bShowPassword ? 0 : 0x10000));
					tf.setLayout(FORM_FIELDS_LAYOUT);
					frmUser.append(tf);
				}
			if(type == FORM_TYPE_REGISTER)
				{
					tf = new TextField(strStrings[STR_PASS2] + REQ, "", FORM_MAX_PASSWORD_SIZE, 0xc0000 | (bShowPassword ? 0 : 0x10000));
					tf.setLayout(FORM_FIELDS_LAYOUT);
					frmUser.append(tf);
				}
			if(type == FORM_TYPE_REGISTER)
				{
					tf = new TextField(strStrings[STR_EMAIL], "", FORM_MAX_EMAIL_SIZE, 0xc0001);
					tf.setLayout(FORM_FIELDS_LAYOUT);
					frmUser.append(tf);
				}
			if(type == FORM_TYPE_REGISTER)
				{
					tf = new TextField(strStrings[STR_PHONE_NUMBER], "", FORM_MAX_PHONE_SIZE, 0xc0003);
					tf.setLayout(FORM_FIELDS_LAYOUT);
					frmUser.append(tf);
				}
			if(type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER)
				{
					chgShowPass = new ChoiceGroup(null, 2, new String[] {strStrings[STR_SHOW_PASSWORD]}, null);
					chgShowPass.setLayout(FORM_FIELDS_LAYOUT);
					chgShowPass.setSelectedIndex(0, bShowPassword);
					frmUser.append(chgShowPass);
				}
			// Kept so that a cancelled form leaves the show-password setting as it was.
			boolean prev_bShowPassword = bShowPassword; // Save current show password value
				
			cmdOK = new Command(strStrings[STR_OK], Command.OK, 1);
			cmdCancel = new Command(strStrings[STR_CANCEL], Command.CANCEL, 2);
			
			frmUser.addCommand(cmdOK);
			frmUser.addCommand(cmdCancel);
			frmUser.setCommandListener(this);
			frmUser.setItemStateListener(this);

			// The previous screen is kept so it can be shown again after the form closes.
			Display display = Display.getDisplay(midletMain);
			Displayable dispPrev = display.getCurrent();
			Thread.yield();
			display.setCurrent(frmUser);
			// Polls every 30 ms; the loop ends only when commandAction sets OK or CANCEL.
			while(iFormState == FORM_STATE_WAIT)
				{
					Porting.pause(30L);
				}
			// References are cleared after the form closes so the form and its items can be
			// collected.
			display.setCurrent(dispPrev);
			frmUser = null;
			chgShowPass = null;
			cmdCancel = null;
			cmdOK = null;
			Porting.gc();
			// strFormItems is non-null only after validation passed, so an OK that never passed
			// validation can't reach here.
			if(iFormState == FORM_STATE_OK && strFormItems != null)
				{
					if(type == FORM_TYPE_AUTH)
						{
							strLoginInfo[LI_LOGIN] = strFormItems[0];
							strLoginInfo[LI_PASS] = strFormItems[1];
						}
					else if(type == FORM_TYPE_REGISTER)
						{
							strLoginInfo[LI_LOGIN] = strFormItems[0];
							strLoginInfo[LI_PASS] = strFormItems[1];
							// Register items are login, password, repeat, email and phone in that
							// order, so indexes 3 and 4 are email and phone.
							props.put(PROP_EMAIL, strFormItems[3]);
							props.put(PROP_PHONE, strFormItems[4]);
						}
					else if(type == FORM_TYPE_PASS_RECOVERY)
						{
							strLoginInfo[LI_LOGIN] = strFormItems[0];
						}
					return true;
				}
			// Reached on cancel; the show-password choice reverts to its value before the form
			// opened.
			bShowPassword = prev_bShowPassword; // If the form was cancelled - restore old value of show password
			return false;
		}
		
	}
