/*
 * Client for a remote game account service: it shows login, registration and password-recovery
 * forms, sends requests over HTTP, parses binary replies and caches account properties per
 * instance. Every request goes through ycRequest, which adds login, game and password parameters
 * and then calls httpRequest. Replies start with a big-endian int error code, usually followed by
 * a payload and a "key:value;..." string that parseAddData merges into props. Each public request
 * ends in setError, which throws the instance itself for any nonzero code. Static state set by
 * init must exist before any other call, and the last current login, password, install code and
 * local balances persist in one record store record.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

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

/**
 * Instances serve both as the account handle and as the thrown error: setError stores the code and
 * message on the instance and throws it, so getError and getMessage read the last failure.
 */
public class YourCraft extends Exception implements CommandListener, ItemStateListener {
	/**
	 * Codes come back as the first int of each reply. In setError positive values index strErrors,
	 * while ERROR_CONNECTION looks up index 0.
	 */
	public static final int ERROR_CONNECTION = 			-1;					// Connection error
	public static final int ERROR_OPERATION = 			1;					// Requested operation failed
	public static final int ERROR_LOGIN = 				2;					// Login failed
	public static final int ERROR_PASSWORD = 			3;					// Wrong password
	public static final int ERROR_NO_CREDITS = 			4;					// Not enough credits
	public static final int ERROR_WRONG_DEVICE = 		5;					// Wrong device
	public static final int ERROR_CONTENT_LOCKED = 		6;					// Content is locked
	public static final int ERROR_NO_CONTENT = 			7;					// Content not found
	public static final int ERROR_NOT_ORIGINAL_CONTENT =8;					// Content is not original
	public static final int ERROR_SERVER_DATA = 		9;					// Error in server data
	public static final int ERROR_USER_EXISTS = 		10;					// User already exists
	public static final int ERROR_CLIENT_DATA = 		11;					// Error in client data
	public static final int ERROR_SESSION_OUTDATED = 	12;					// Session outdated
	public static final int ERROR_NO_EMAIL = 			13;					// User has no email

	/**
	 * Content types are sent as tp; openContent sends CONT_TYPE_LEVEL to open_level and any other
	 * type to payment.
	 */
	public static final int CONT_TYPE_LIFE = 			1;
	public static final int CONT_TYPE_LEVEL = 			2;

	private static final int FORM_MAX_LOGIN_SIZE = 		25;
	private static final int FORM_MAX_PASSWORD_SIZE =	25;
	private static final int FORM_MAX_EMAIL_SIZE = 		25;
	private static final int FORM_MAX_PHONE_SIZE = 		12;
	private static final int FORM_FIELDS_LAYOUT = 		2049;
	
	/**
	 * Selects how ycRequest fills the password parameter: plain and URL-encoded, the CRC32 hex of
	 * session id plus password, or left out.
	 */
	private static final byte PASSWORD_NORMAL = 		0;					// Plain password
	private static final byte PASSWORD_HASH = 			1;					// Password hash based on session
	private static final byte PASSWORD_NONE = 			2;					// Request without password

	/**
	 * Indexes into strLoginInfo, strDefLoginInfo and the form's text items, which always put the
	 * login first and the password second.
	 */
	public static final int LI_LOGIN = 					0;
	public static final int LI_PASS =  					1;
	
	private static final byte FORM_TYPE_AUTH =			0;
	private static final byte FORM_TYPE_REGISTER =		1;
	private static final byte FORM_TYPE_PASS_RECOVERY =	2;
	
	/**
	 * Each UTF byte of a string written to the record store is XORed with this value by
	 * writeXoredString, and readXoredString reverses it.
	 */
	private static int RMS_XOR = 						0xE2;
	/**
	 * Property keys in props, mostly set by the server through the add-data string; for example
	 * "account:15;rating:3" stores "15" under PROP_BALANCE.
	 */
	private static String PROP_BALANCE =				"account";
	private static String PROP_PRICE = 					"price";
	private static String PROP_RATING = 				"rating";
	private static String PROP_ACCOUNT_ID =				"user_id";
	private static String PROP_ACHIEVEMENTS = 			"cur_ach";
	private static String PROP_EMAIL = 					"cur_email";
	private static String PROP_PHONE = 					"cur_phone";
	private static String PROP_SESS_ID =				"sess";
	private static String PROP_SESS_TIME =				"sess_t";

	/**
	 * When true, balances are kept in htLocalAccountsInfo and the record store, getBalance reads
	 * them from there, and every request sends the local balance as ec.
	 */
	public static boolean bLocalAccountMode = 			false;
	/**
	 * Number of achievement bytes read from the server; syncAchievements uploads only arrays of
	 * exactly this length.
	 */
	public static int iAchievementsCnt = 				0;

	/**
	 * getSessionID reuses a cached session id for at most this many milliseconds.
	 */
	private static final long SESSION_LIFE_TIME = 		600000; // 600 seconds
	
	/**
	 * Service URLs built once in init from PHC_URLS; getProfileURL joins the three profile parts
	 * with the login and the password hash.
	 */
	private static String strAPIURL_ugc_api = 			null;
	private static String strAPIURL_users_api =			null;
	private static String strAPIURL_api_get_session =	null;
	private static String strProfileURLPart1 =			null;
	private static String strProfileURLPart2 =			null;
	private static String strProfileURLPart3 =			null;
	/**
	 * init turns each byte array into a string; entry 0 is the common prefix, which init joins to
	 * entries 1 to 4.
	 */
	private static final byte[][] PHC_URLS = {
		{104, 116, 116, 112, 58, 47, 47, 119, 97, 112, 46, 104, 101, 114, 111, 99, 114, 97, 102, 116, 46, 99, 111, 109, 47},
		{117, 103, 99, 47, 97, 112, 105},
		{117, 115, 101, 114, 115, 47, 97, 112, 105},
		{97, 112, 105, 47, 103, 101, 116, 95, 115, 101, 115, 115, 105, 111, 110},
		{104, 101, 114, 111, 101, 115, 47},
		{47, 63, 97, 112, 112, 61, 49, 38, 112, 97, 115, 115, 119, 111, 114, 100, 61},
		{38, 108, 111, 103, 105, 110, 61} };

	private static String[] strErrors = 				null;				// List of string errors
	private static String[] strStrings = 				null;				// List of string UI elements
	/**
	 * Built by init; the store holds one record, written by save and read by load.
	 */
	private static String strRMSName = 					null;
	private static String strHttpConnectionMethod = 	"GET";				// "GET" or "POST"
	/**
	 * Persisted with the record store in local account mode; both keys and values are strings.
	 */
	private static final Hashtable htLocalAccountsInfo= new Hashtable();	// login-balance array
	/**
	 * Login and password of the last account made current. They prefill the auth form, decide
	 * loggedInSession and survive restarts through save and load.
	 */
	private static final String[] strDefLoginInfo = 	{"", ""};			// Login active account
	
	/**
	 * fillInfoByUser needs it to reach the Display.
	 */
	private static MIDlet midletMain = 					null;
	
	private static String strLang = 					null;
	private static String strGame = 					null;
	private static String strGameID = 					null;
	/**
	 * Set by init. While it is false, save, load and ycRequest do nothing, getNew returns null and
	 * passwordRecovery returns false.
	 */
	private static boolean bEnabled = 					false;
	
	private static String strLoggedInAs = 				null;				// Name of active account
	/**
	 * Shares the props table of the instance passed to setUserCurrent, so a change through either
	 * one is seen by both.
	 */
	private static Hashtable htLoggedIn = 				null;				// Account properties
	/**
	 * Built lazily by getCurrent and reset to null whenever another account becomes current.
	 */
	private static YourCraft ycCurrent = 				null;				// Singleton
	/**
	 * Per-install code sent as uid. It is seeded from the clock and masked to a non-negative int,
	 * replaced by load when a record exists, and written back by save.
	 */
	private static int iUniqueCode = 					(int)(System.currentTimeMillis() & 0x7FFFFFFF);
	/**
	 * Remembered show-password choice. It sets the initial state of the next form and is restored
	 * when a form is cancelled.
	 */
	private static boolean bShowPassword = 				false;
	
	/**
	 * Login and password of this instance, filled by the constructor or by fillInfoByUser and sent
	 * with every request.
	 */
	private final String[] strLoginInfo = {"","" };
	
	private String strLastError = 						null;
	private int iLastError = 							0;
	private Hashtable props = 							new Hashtable();	// Properties of account
	/**
	 * Set only during the single retry in ycRequest, so an outdated-session reply is retried at
	 * most once.
	 */
	private boolean bReRequest = 						false;
	

	///////////////////////////// User form /////////////////////////////
	private static final int FORM_STATE_WAIT = 			0;
	private static final int FORM_STATE_OK = 			1;
	private static final int FORM_STATE_CANCEL = 		2;
	/**
	 * Indexes into strStrings for form titles, field labels and command labels.
	 */
	private static final int STR_AUTH =					0;
	private static final int STR_REGISTER =				1;
	private static final int STR_OK =					2;
	private static final int STR_CANCEL =				3;
	private static final int STR_NAME =					4;
	private static final int STR_PASS1 =				5;
	private static final int STR_PASS2 =				6;
	private static final int STR_EMAIL = 				7;
	private static final int STR_SHOW_PASSWORD =		8;
	private static final int STR_PASSWORD_RECOVERY =	9;
	private static final int STR_PHONE_NUMBER =			10;

	
	/**
	 * Written by commandAction and read by the polling loop in fillInfoByUser on the caller's
	 * thread, which is why it is volatile.
	 */
	private volatile int iFormState = 					FORM_STATE_WAIT;
	private Form frmUser = 								null;
	private ChoiceGroup chgShowPass = 					null;
	private Command cmdOK = 							null;
	private Command cmdCancel = 						null;
	
	/**
	 * Trimmed text field values, captured when OK passes validation; null after cancel or after
	 * failed validation.
	 */
	private String[] strFormItems = 					null;
	private volatile int iFormType = 					FORM_TYPE_AUTH;
	///////////////////////////////////////////////////////////////////////////////////////////////


	private YourCraft() {
	}

	/**
	 * Creates an account handle without showing a form. A null email or phone leaves that property
	 * unset, and register sends each one only when it is non-empty.
	 */
	public YourCraft(
		String login,
		String password,
		String email,
		String phone) {
		
		strLoginInfo[0] = login;
		strLoginInfo[1] = password;
		if (email != null) {
			props.put(PROP_EMAIL, email);
		}
		if (phone != null) {
			props.put(PROP_PHONE, phone);
		}
	}

	/**
	 * Must run before any other call. It stores the UI strings and settings and builds the service
	 * URLs. The record store name ends in "h" in local mode, so local and online modes use
	 * separate stores. Finally it clears any current login and loads saved data.
	 */
	public static final void init(
		MIDlet midlet,
		String[] errors,
		String[] strings,
		String lang,
		String game,
		String game_id,
		boolean http_connection_method_get,
		boolean local_mode,
		int achievements_cnt) {
		midletMain = midlet;
		strErrors = errors;
		strStrings = strings;
		strLang = lang;
		strGame = game;
		strGameID = game_id;
		strHttpConnectionMethod = http_connection_method_get ? "GET" : "POST";
		bLocalAccountMode = local_mode;
		iAchievementsCnt = achievements_cnt;
		
		String wap_herocraft_com = new String(PHC_URLS[0]);
		strAPIURL_ugc_api = wap_herocraft_com + new String(PHC_URLS[1]);
		strAPIURL_users_api = wap_herocraft_com + new String(PHC_URLS[2]);
		strAPIURL_api_get_session = wap_herocraft_com + new String(PHC_URLS[3]);
		strProfileURLPart1 = wap_herocraft_com + new String(PHC_URLS[4]);
		strProfileURLPart2 = new String(PHC_URLS[5]);
		strProfileURLPart3 = new String(PHC_URLS[6]);

		strRMSName = strGame + strGameID + "yc" + (bLocalAccountMode ? "h" : "");
		strLoggedInAs = null;
		htLoggedIn = null;
		ycCurrent = null;
		bEnabled = true;
		load();
	}

	public static final boolean enabled() {
		return bEnabled;
	}

	/**
	 * True only when an account has been made current and its login is the one saved as the
	 * default.
	 */
	public static final boolean loggedInSession() {
		return strLoggedInAs != null 
			&& strLoggedInAs.equals(strDefLoginInfo[LI_LOGIN]);
	}

	/**
	 * True when the current account's login equals this instance's login.
	 */
	public final boolean loggedIn() {
		return strLoggedInAs != null 
			&& strLoggedInAs.equals(strLoginInfo[LI_LOGIN]);
	}

	/**
	 * Returns one shared instance for the current account, built from the saved login and password
	 * and using htLoggedIn as its props; returns null when no account is current.
	 */
	public static YourCraft getCurrent() {
		if (loggedInSession()) {
			if (ycCurrent == null) {
				ycCurrent = new YourCraft(strDefLoginInfo[LI_LOGIN], strDefLoginInfo[LI_PASS], null, null);
				ycCurrent.props = htLoggedIn;
			}
			return ycCurrent;
		}
		return null;
	}

	/**
	 * Shows the auth or register form, then sends the matching request. It returns null if the
	 * service is disabled or the user cancels. Otherwise the returned account has already been
	 * made current, because auth and register throw on any error.
	 */
	public static YourCraft getNew(boolean register) throws YourCraft {
		YourCraft yc = null;
		if (enabled()) {
			yc = new YourCraft();
			if (yc.fillInfoByUser(register ? FORM_TYPE_REGISTER : FORM_TYPE_AUTH)) {
				if (register) {
					yc.register();
				
				} else {
					yc.auth();
				}
				
			} else {
				yc = null;
			}
		}
		return yc;
	}


	/**
	 * Returns false when the service is disabled or the form is cancelled, and true once the
	 * recovery request succeeds; a failed request throws from passwordRecoveryRequest.
	 */
	public static boolean passwordRecovery() throws YourCraft {
		if (enabled()) {
			YourCraft yc = new YourCraft();
			if (yc.fillInfoByUser(FORM_TYPE_PASS_RECOVERY)) {
				yc.passwordRecoveryRequest();
				return true;
				
			}
		}
		return false;
	}

	/**
	 * Drops the shared instance, so the next getCurrent builds a fresh one over htLoggedIn.
	 */
	public static void cleanUp() {
		ycCurrent = null;
	}

	/**
	 * Sends auth with a hashed password. The reply holds an int code, then on success an int size,
	 * iAchievementsCnt bytes when size is positive, and the add-data string. Any exception leaves
	 * ERROR_CONNECTION in place, and setError in finally throws for every nonzero code, so
	 * setUserCurrent runs only on success.
	 */
	public void auth() throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		try {
			byte[] data = ycRequest(strAPIURL_users_api, "auth", "&get_achievements", PASSWORD_HASH);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				if (iErrorCode == 0) {
					try {
						int size = dis.readInt();
						if (size > 0) {
							// Always reads iAchievementsCnt bytes; size only says whether any
							// bytes follow.
							byte[] byteResult = new byte[iAchievementsCnt];
							int i;
							for (i = 0; i < iAchievementsCnt; i++) {
								byteResult[i] = (byte)(dis.read() & 0xFF);
							}
							props.put(PROP_ACHIEVEMENTS, byteResult);
						}
	
						parseAddData(dis.readUTF());
						
					} catch (Exception th) {
						// A parse failure after a success code is reported as this code. setError
						// shows it as the decimal number when strErrors has no non-empty entry at
						// that index.
						iErrorCode = 1000019;
					}
				}
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
			if (iLastError == 0) {
				setUserCurrent();
			}
		}
	}

	/**
	 * Sends the login and the plain password, adding email and phone only when they are non-empty.
	 * On success props is reset to a zero-filled achievements array plus the reply's add data, and
	 * the balance defaults to "0" before the account is made current.
	 */
	public void register() throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		try {
			String strEmail = getProperty(PROP_EMAIL);
			String strPhoneNumber = getProperty(PROP_PHONE);
			byte[] data = ycRequest(strAPIURL_users_api, "register", 
				((strEmail != null && strEmail.length() > 0) ? "&email=" + urlEncode(strEmail) : "") +
				((strPhoneNumber != null && strPhoneNumber.length() > 0) ? "&phone=" + urlEncode(strPhoneNumber) : ""),
				PASSWORD_NORMAL);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				if (iErrorCode == 0) {
					props.clear();
					props.put(PROP_ACHIEVEMENTS, new byte[iAchievementsCnt]);
					parseAddData(dis.readUTF());
				}
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
			if (iLastError == 0) {
				if (getProperty(PROP_BALANCE) == null) {
					props.put(PROP_BALANCE, "0");
				}
				setUserCurrent();
			}
		}
	}
	
	/**
	 * Sends auth_mail with only the login and no password; on success the reply's add data is
	 * merged into props.
	 */
	public void passwordRecoveryRequest() throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		try {
			byte[] data = ycRequest(strAPIURL_users_api, "auth_mail", null, PASSWORD_NONE);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				if (iErrorCode == 0) {
					parseAddData(dis.readUTF());
				}
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
	}

	/**
	 * Returns the UTF strings listed in the reply, preceded by their int count. When count is 0,
	 * neither offset nor count is sent. sort is appended without urlEncode, so it must already be
	 * URL-safe.
	 */
	public String[] listContent(
		String fields,
		String sort,
		int offset,
		int count) throws YourCraft {

		int iErrorCode = ERROR_CONNECTION;
		String[] strResult = null;
		try {
			String req = "&fields=" + urlEncode(fields) + 
				"&sort=" + sort +
				(count == 0 ? "" : "&offset=" + offset + "&count=" + count);
			byte[] data = ycRequest(strAPIURL_ugc_api, "list", req, PASSWORD_HASH);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				if (iErrorCode == 0) {
					try {
						int len = dis.readInt();
						strResult = new String[len];
						for (int  i = 0; i < strResult.length; i++) {
							strResult[i] = dis.readUTF();
						}
						parseAddData(dis.readUTF());
					} catch (Exception th) {
						iErrorCode = 1000010;
					}
				}
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
		
		return strResult;
	}

	/**
	 * After the code, the reply holds an int length, that many bytes and the add data. The method
	 * returns only on success, because setError throws for any other code.
	 */
	public byte[] downloadContent(int id) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		byte[] byteResult = null;
		try {
			String req = "&id=" + id;
			byte[] data = ycRequest(strAPIURL_ugc_api, "download", req, PASSWORD_HASH);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				if (iErrorCode == 0) {
					try {
						int size = dis.readInt();
						byteResult = new byte[size];
						dis.readFully(byteResult);
						parseAddData(dis.readUTF());
					} catch (Exception th) {
						iErrorCode = 1000011;
					}
				}
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
		
		return byteResult;
	}

	/**
	 * Same reply layout as downloadContent, for the get_ad action; it returns only when the code
	 * is 0.
	 */
	public byte[] getSystemData(int index) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		byte[] byteResult =  new byte[0];
		try {
			byte[] data = ycRequest(strAPIURL_users_api, "get_ad", "&index=" + index, PASSWORD_HASH);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				if (iErrorCode == 0) {
					try {
						int size = dis.readInt();
						byteResult = new byte[size];
						dis.readFully(byteResult);
						parseAddData(dis.readUTF());
					} catch (Exception th) {
						iErrorCode = 1000012;
					}
				}
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
		
		return byteResult;
	}

	/**
	 * Sends sysdata as URL-encoded Base64. The add-data string is read even when the code is
	 * nonzero, so every reply must carry one.
	 */
	public void putSystemData(byte[] sysdata, int index) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		try {
			byte[] data = ycRequest(strAPIURL_users_api, "submit_ad", "&data=" + urlEncode(new String(base64Encode(sysdata))) + "&index=" + index, PASSWORD_HASH);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				parseAddData(dis.readUTF());
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
	}
 
	/**
	 * Uploads content as URL-encoded Base64 together with its name and description; only the
	 * reply's error code is read.
	 */
	public void uploadContent(
		String name, 
		String description, 
		byte[] content) throws YourCraft {
		
		int iErrorCode = ERROR_CONNECTION;
		try {
			byte[] data = ycRequest(
				strAPIURL_users_api,
				"upload",
				"&name=" + urlEncode(name) + 
				"&description=" + urlEncode(description) +
				"&data=" + urlEncode(new String(base64Encode(content))),
				PASSWORD_HASH);
				
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
	}

	/**
	 * Level content goes to open_level with its id. Other types go to payment, which sends only tp
	 * and ignores contentID.
	 */
	public void openContent(int contentType, int contentID) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		try {
			byte[] data = ycRequest(
				strAPIURL_users_api, 
				contentType == CONT_TYPE_LEVEL ? "open_level" : "payment",
				"&tp=" + contentType +
				(contentType == CONT_TYPE_LEVEL ? "&level_id=" + contentID : ""),
				PASSWORD_HASH);
				
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				parseAddData(dis.readUTF());
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
	}

	/**
	 * The price arrives through the add data under PROP_PRICE; a missing or non-numeric value
	 * yields 0.
	 */
	public int getPrice(int contentType) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		try {
			byte[] data = ycRequest(strAPIURL_users_api, "get_price", "&tp=" + contentType, PASSWORD_HASH);
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				parseAddData(dis.readUTF());
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
		int ret_val = 0;
		try {
			ret_val = Integer.parseInt(getProperty(PROP_PRICE));
		} catch (Exception th) {
		}
		return ret_val;
	}


	/**
	 * In online mode auth runs when refresh is set or no balance is cached; in local mode the
	 * balance comes from htLocalAccountsInfo by login. Any value that fails to parse counts as 0,
	 * and the result is written back to props as a string.
	 */
	public int getBalance(boolean refresh) throws YourCraft {
		int ret_val = 0;
		Object bal;
		if (!bLocalAccountMode) {
			if (refresh || getProperty(PROP_BALANCE) == null) {
				auth();
			}
			bal = getProperty(PROP_BALANCE);
		} else {
			bal = htLocalAccountsInfo.get(strLoginInfo[LI_LOGIN]);
		}
		try {
			ret_val = Integer.parseInt(bal.toString());	
		} catch (Exception th) {
		}
		props.put(PROP_BALANCE, "" + ret_val);
		return ret_val;
	}
	
	/**
	 * Returns -1 when auth did not supply a numeric user_id.
	 */
	public int getAccountID(boolean refresh) throws YourCraft {
		int ret_val = -1;
		if (refresh || getProperty(PROP_ACCOUNT_ID) == null) {
			auth();
		}
		try {
			ret_val = Integer.parseInt(getProperty(PROP_ACCOUNT_ID));
		} catch (Exception th) {
		}
		return ret_val;
	}

	/**
	 * Empty in local mode; online it is the account id as text, which may be -1 from getAccountID.
	 */
	public String getAddCreditsSMSPostfix() throws YourCraft {
		return bLocalAccountMode ? "" : (getAccountID(false) + "");
	}
	
	/**
	 * In local mode it adds add to the stored balance, clamps the result at 0 (balance 5 plus -8
	 * gives 0), stores it and saves. In online mode it returns 0 and changes nothing.
	 */
	public int addLocalCredits(int add) {
		int ret_val = 0;
		if (bLocalAccountMode) {
			try {
				ret_val = getBalance(false);
			} catch (YourCraft e) {
			}
			ret_val += add;
			if (ret_val < 0) {
				ret_val = 0;
			}
			htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], "" + ret_val);
			save();
		}
		return ret_val;
	}


	/**
	 * Uploads achievements when the array has exactly iAchievementsCnt bytes, and otherwise only
	 * fetches. The server's copy is stored in props and returned; it is all zeros when the reply
	 * size is 0.
	 */
	public byte[] syncAchievements(byte[] achievements) throws YourCraft {
		int iErrorCode = ERROR_CONNECTION;
		byte[] byteResult = new byte[iAchievementsCnt];
		try {
			byte[] data = ycRequest(strAPIURL_users_api, "achievements", 
				achievements != null && achievements.length == iAchievementsCnt ? 
					"&achievements=" + urlEncode(new String(base64Encode(achievements))) 
					: "", 
				PASSWORD_HASH);
				
			if (data != null) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				iErrorCode = dis.readInt();
				if (iErrorCode == 0) {
					try {
						int i;
						int size = dis.readInt();
						if (size > 0) {
							for (i = 0; i < iAchievementsCnt; i++) {
								byteResult[i] = (byte)(dis.read() & 0xFF);
							}
						}
						props.put(PROP_ACHIEVEMENTS, byteResult);
	
						parseAddData(dis.readUTF());
	
					} catch (Exception th) {
						iErrorCode = 1000013;
					}
				}
				dis.close();
			}
			
		} catch (Exception th) {
		
		} finally {
			setError(iErrorCode);
		}
		
		return byteResult;
	}

	/**
	 * Fetches the current array. If entry num is not 1, it sets the entry and uploads the whole
	 * array, which makes two requests. Returns true only when the entry changed.
	 */
	public boolean unlockAchievement(int num) throws YourCraft {
		byte[] achievements = syncAchievements(null);
		if (achievements[num] != 1) {
			achievements[num] = 1;
			syncAchievements(achievements);
			return true;
		}
		return false;
	}
	
	/**
	 * Falls back to a new zero-filled array when the cached value is missing or has a different
	 * length.
	 */
	public byte[] getAchievements(boolean refresh) throws YourCraft {
		if (refresh || props.get(PROP_ACHIEVEMENTS) == null) {
			syncAchievements(null);
		}
		byte[] ret_val = (byte[])props.get(PROP_ACHIEVEMENTS);
		if (ret_val == null || ret_val.length != iAchievementsCnt) {
			ret_val = new byte[iAchievementsCnt];
		}
		return ret_val;
	}

	/**
	 * The rating comes from add data. With refresh set or no cached value, syncAchievements runs
	 * first to update it; since that call throws on error, parsing only follows a successful
	 * reply. A missing or non-numeric rating gives 0.
	 */
	public int getRating(boolean refresh) throws YourCraft {
		int ret_val = 0;
		if (!refresh && getProperty(PROP_RATING) != null || syncAchievements(null) != null) {
			try {
				ret_val = Integer.parseInt(getProperty(PROP_RATING));
			} catch (Exception th) {
			}
		}
		return ret_val;
	}
	
	/**
	 * Builds a profile URL from the login. When a fresh session hash can be obtained, the URL also
	 * carries the hash and the login a second time. The session id is then removed, so the next
	 * hashed request fetches a new session instead of reusing this one.
	 */
	public final String getProfileURL() {
		String passhash = null;
		try {
			passhash  = getPasswordHash(true);
		} catch (Exception th) {
		}
		props.remove(PROP_SESS_ID);
		return strProfileURLPart1 +
			urlEncode(strLoginInfo[LI_LOGIN]) + 
			(passhash != null ? strProfileURLPart2 + passhash + strProfileURLPart3 + urlEncode(strLoginInfo[LI_LOGIN]) : "/");
	}

	
	/**
	 * Values from parseAddData are strings. PROP_ACHIEVEMENTS holds a byte array, so reading it
	 * here would throw a ClassCastException; it must be read from props directly.
	 */
	public final String getProperty(String key) {
		return (String)	props.get(key);
	}

	@Override
	public final String getMessage() {
		return strLastError;
	}

	public final int getError() {
		return iLastError;
	}

	/**
	 * Replaces the whole store with a single record: XORed login and password, the install code,
	 * and in local mode a one-byte count followed by login and balance pairs. All errors are
	 * swallowed.
	 */
	private static void save() {
		if (enabled()) {
			try {
				// Deleting first keeps the store at one record, which load reads as record 1.
				RecordStore.deleteRecordStore(strRMSName);
			} catch (Exception th) {
			}
			try {
				RecordStore rs = RecordStore.openRecordStore(strRMSName, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				writeXoredString(dos, strDefLoginInfo[LI_LOGIN]);
				writeXoredString(dos, strDefLoginInfo[LI_PASS]);
				dos.writeInt(iUniqueCode);
				if (bLocalAccountMode) {
					dos.writeByte(htLocalAccountsInfo.size());
					for (Enumeration logins=htLocalAccountsInfo.keys(); logins.hasMoreElements(); ) {
						String key = (String)logins.nextElement();
						writeXoredString(dos, key);
						writeXoredString(dos, htLocalAccountsInfo.get(key).toString());
					}
				}
				byte[] data = baos.toByteArray();
				dos.close();
				rs.addRecord(data, 0, data.length);
				rs.closeRecordStore();
			} catch (Exception th) {
			}
		}
	}
	
	/**
	 * Reads record 1 in the layout save writes. If the record is truncated, the fields read before
	 * the failure are kept. The local table is replaced only when the stored count is positive.
	 */
	private static void load() {
		if (enabled()) {
			try {
				RecordStore rs = RecordStore.openRecordStore(strRMSName, true);
				if (rs.getNumRecords() > 0) {
					byte[] data = rs.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					try {
						strDefLoginInfo[LI_LOGIN] = readXoredString(dis);
						strDefLoginInfo[LI_PASS] = readXoredString(dis);
						iUniqueCode = dis.readInt();
					
						if (bLocalAccountMode) {
							int i, size = dis.readByte();
							if (size > 0) {
								htLocalAccountsInfo.clear();
								for (i = 0; i < size; i++) {
									String login = readXoredString(dis);
									htLocalAccountsInfo.put(login, readXoredString(dis));
								}
							}
						}
					} catch (Exception th) {
					}
					if (dis != null) {
						dis.close();
					}
				}
				rs.closeRecordStore();
				
			} catch (Exception th) {
			}
		}
	}

	
	/**
	 * CRC32 hex of the UTF bytes of the session id followed by the password; null when no session
	 * could be obtained.
	 */
	private String getPasswordHash(boolean refresh) throws Exception{
		String session_id = getSessionID(refresh);
		return session_id != null ? CRC32.toHex(getUTFBytes(session_id + strLoginInfo[LI_PASS], false)) : null;
	}
	
	
	/**
	 * Returns the cached session id unless refresh is set, none is cached, or its age exceeds
	 * SESSION_LIFE_TIME in either direction. In those cases it asks the session URL, uses the
	 * whole reply body as the id and records the time.
	 */
	private String getSessionID(boolean refresh) throws Exception {
		String sessionID = getProperty(PROP_SESS_ID);
		long sessionTime = 0;
		try {
			sessionTime = Long.parseLong(getProperty(PROP_SESS_TIME));
		} catch (Exception th) {
		}
		if (refresh || 
			sessionID == null || 
			Math.abs(System.currentTimeMillis() - sessionTime) > SESSION_LIFE_TIME) {
			
			sessionID = null;
			props.remove(PROP_SESS_ID);
			props.remove(PROP_SESS_TIME);

			// Sent with PASSWORD_NONE, so this call never recurses into getPasswordHash.
			byte[] data = ycRequest(strAPIURL_api_get_session, null, null, PASSWORD_NONE);
			if (data != null) {
				sessionID = new String(data);
				props.put(PROP_SESS_ID, sessionID);
				props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());
			}
		}
		return sessionID;
	}	

	/**
	 * Builds the query. The login is always sent. URLs other than the session URL also get app,
	 * language, uid, game id, password and, in local mode, the balance as ec. action and req come
	 * last, and req must already start with "&".
	 */
	private byte[] ycRequest(
		String url,
		String action,
		String req,
		int pass_type) throws Exception {

		byte[] ret_val = null;
		if (enabled()) {
			String pass = null;
			if (pass_type == PASSWORD_NORMAL) {
				pass = urlEncode(strLoginInfo[LI_PASS]);
			} else if (pass_type == PASSWORD_HASH) {
				// A hashed request needs a session; without one it fails at once, and callers
				// report that as ERROR_CONNECTION.
				pass = getPasswordHash(false);
				if (pass == null) {
					throw new Exception();
				}
			}
			String strSendParams = 
				"login=" + urlEncode(strLoginInfo[LI_LOGIN]) +
				(url == strAPIURL_api_get_session ? 
					"" : 
					"&app=" + urlEncode(strGame) + 
					"&language=" + strLang + 
					"&uid=" + iUniqueCode + 
					"&game_id=" + strGameID + 
					(pass == null ? "" : "&password="+pass) +
					(bLocalAccountMode ? "&ec=" + getBalance(false) : "")
				) +
				(action == null ? "" : "&action="+action) +
				(req == null ? "" : req);
			

			byte[] post_data = null;
			if (strHttpConnectionMethod == "GET") {
				// GET appends the parameters to the URL, using "&" when it already has a query;
				// POST sends them as the body.
				url += (url.indexOf("?") == -1 ? "?" : "&") + strSendParams;
			} else {
				post_data = strSendParams.getBytes();
			}
			ret_val = httpRequest(url, strHttpConnectionMethod, post_data);
			// Outdated session: drop it and repeat the request once
			if (!bReRequest && pass_type == PASSWORD_HASH && ret_val != null && ret_val.length > 3 && ret_val[3] == ERROR_SESSION_OUTDATED) {
				props.remove(PROP_SESS_ID);
				try {
					bReRequest = true;
					ret_val = ycRequest(url, action, req, pass_type);
				} finally {
					bReRequest = false;
				}
			}
		}
		return ret_val;
	}

	
	/**
	 * Splits the string on ";" and each element on ":". Only two-part elements are stored in
	 * props, after trimming, so " account : 15 " stores "15" under "account". A session id also
	 * stamps its time. In local mode a balance for the logged-in account is copied into
	 * htLocalAccountsInfo and saved only when it differs from the previous value.
	 */
	private void parseAddData(String strAddData) {
		if (strAddData != null) {
			String[] elements = Porting.splitValue(strAddData, ';');
			int i;
			for (i = 0; i < elements.length; i++) {
				String[] el = Porting.splitValue(elements[i], ':');
				if (el != null && el.length == 2) {
					el[0] = el[0].trim();
					el[1] = el[1].trim();
					props.put(el[0], el[1]);
					if (PROP_SESS_ID.equals(el[0])) {
						props.put(PROP_SESS_TIME, "" + System.currentTimeMillis());

					} else if (bLocalAccountMode && loggedIn() && PROP_BALANCE.equals(el[0])) {
						try {
							int prev_b = getBalance(false);
							htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], el[1]);
							if (prev_b != getBalance(false)) {
								save();
							}
						} catch (YourCraft e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Makes this instance's account current. The static fields now share its props, the default
	 * login and password take its values, in local mode its balance goes into the table, and
	 * everything is saved.
	 */
	private final void setUserCurrent() {
		strLoggedInAs = strLoginInfo[LI_LOGIN];
		htLoggedIn = props;
		ycCurrent = null;
		strDefLoginInfo[LI_LOGIN] = strLoginInfo[LI_LOGIN];
		strDefLoginInfo[LI_PASS] = strLoginInfo[LI_PASS];
		if (bLocalAccountMode) {
			htLocalAccountsInfo.put(strLoginInfo[LI_LOGIN], getProperty(PROP_BALANCE));
		}
		save();
	}

	/**
	 * Records the code and throws this instance for any nonzero code, so a normal return means
	 * success. Password, session and operation errors drop the cached session id so the next
	 * hashed request starts a new one. The message is strErrors at the code, or the code in
	 * decimal when that entry is missing or empty.
	 */
	private void setError(int code) throws YourCraft {
		strLastError = null;
		iLastError = code;
		if (code == 0) {
			return;	
		} else if (code == ERROR_CONNECTION) {
			code = 0;
		}
		if (code == ERROR_PASSWORD 
			|| code == ERROR_SESSION_OUTDATED
			|| code == ERROR_OPERATION
			|| code == ERROR_CONNECTION) {
			props.remove(PROP_SESS_ID);
		}
		try {
			strLastError = strErrors[code];
		} catch (Exception th) {
		}
		if (strLastError == null || strLastError.length() < 1) {
			strLastError = "" + code;
		}
		throw this;
	}

	
	/**
	 * Writes the string's UTF bytes without their length prefix, each XORed with RMS_XOR and
	 * turned into hex, inside one writeUTF; "A" (0x41) becomes "A3".
	 */
	public static void writeXoredString(DataOutputStream dos, String param) throws IOException {
		dos.writeUTF(bytesToHex(getUTFBytes(param, false), RMS_XOR));
	}

	/**
	 * Reverses writeXoredString: hexToBytes restores the bytes with a two-byte length prefix, so
	 * the inner readUTF can decode them.
	 */
	public static String readXoredString(DataInputStream dis) throws IOException {
		return new DataInputStream(
			new ByteArrayInputStream(hexToBytes(dis.readUTF(), RMS_XOR, true))
			).readUTF();
	}

	/**
	* Sends an HTTP request and returns the response body
	*/
	public static byte[] httpRequest(String url,
		String method,
		byte[] data
		) throws Exception {

		DataInputStream in = null;
		byte[] ret_val = null;
		HttpConnection hc = null;
		try {
			hc = (HttpConnection) Connector.open(url, 3);
			hc.setRequestMethod(method);
			if (method == "POST") {
				hc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			}
			hc.setRequestProperty("com.herocraft.game.artofwar2.Connection", "close");
			if (data != null) {
				DataOutputStream out = hc.openDataOutputStream();
				out.write(data);
				out.close();
			}
	
			// Only HTTP_OK yields a body; any other status returns null, which callers turn into
			// ERROR_CONNECTION. An unknown length of -1 is read byte by byte until end of stream,
			// and a zero length also returns null.
			if(hc.getResponseCode() == HttpConnection.HTTP_OK) {
				int len = (int)hc.getLength();
				in = hc.openDataInputStream();
				if (len < 0) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(bytes);
					int c;
					while ((c = in.read()) >= 0) {
						dos.write(c);
					}
					ret_val = bytes.toByteArray();
	
				} else if (len > 0) {
					ret_val = new byte[len];
					in.readFully(ret_val);
				}
				in.close();
				in = null;
			}	
	
		} catch (Exception th) {
			// The exception is printed and rethrown; finally still closes the stream and the
			// connection.
			th.printStackTrace();
			throw th;
			
		} finally {
			if (in != null) {
				in.close();
			}
			if(hc != null) {
				hc.close();
			}
		}
		return ret_val;
	}

	/**
	* url encode
	*/
	public static String urlEncode(String s) {
		// Letters, digits and - _ . ! ~ * ' ( ) pass through unchanged, and a space becomes "+".
		// Every other char becomes percent-escaped UTF-8, so é (0xE9) gives %C3%A9. Null input
		// returns null.
		if (s != null) {
			StringBuffer buf = new StringBuffer();
			int l = s.length();
			for (int i = 0; i < l; i++) {
				int c = s.charAt(i);
				if (0x41 <= c && c <= 0x5A) {
						 buf.append((char) c); // A..Z
					}
					else
					if (0x61 <= c && c <= 0x7A) {
						 buf.append((char) c); // a..z
					}
					else
					if (0x30 <= c && c <= 0x39) {
						 buf.append((char) c); // 0..9
					}
					else
					if (c == 0x20) {
						 buf.append('+'); // space
					}
					else if (c == '-' || c == '_' || c == '.'
							|| c == '!' || c == '~' || c == '*'
							|| c == '\'' || c == '(' || c == ')') {
						buf.append((char)c);
					}
					else {
						if (c <= 0x7f) {
								 buf.append(hex[c]);
								}
								else
								if (c <= 0x7ff) {
									buf.append(hex[0xc0 | (c >> 6)]);
									buf.append(hex[0x80 | (c & 0x3F)]);
								}
								else {
									buf.append(hex[0xe0 | (c >> 12)]);
									buf.append(hex[0x80 | ((c >> 6) & 0x3F)]);
									buf.append(hex[0x80 | (c & 0x3F)]);
								}
				}
			}
			return buf.toString();
		} else {
			return null;
		}
	}
	/**
	 * Must stay above hex, because static fields initialise in order and generateHexTable reads
	 * HEXES.
	 */
	private static String HEXES = "0123456789ABCDEF";
	/**
	 * hex[i] is "%" plus two upper-case hex digits, so hex[32] is "%20"; urlEncode indexes it with
	 * byte values from 0 to 255.
	 */
	private static String[] hex = generateHexTable();
	
	private static String[] generateHexTable() {
		String[] r = new String[256];
		StringBuffer buf = new StringBuffer(); // reusable
		for (int i = 0; i < r.length; i++) {
			buf.setLength(0);
			buf.append('%');
			buf.append(HEXES.charAt((i & 0xf0) >> 4));
			buf.append(HEXES.charAt(i & 0xf));
			r[i] = buf.toString();
		}
		return r;
	}

	//////////////////////////////
	private static char[] base64Chars = generateMappingTable();
	
	/**
	 * The standard Base64 alphabet: A to Z, a to z, 0 to 9, then "+" and "/".
	 */
	private static char[] generateMappingTable() {
		char[] ret = new char[64];
		char c;
		int i = 0;
		for (c = 'A'; c <= 'Z'; c++) ret[i++] = c;
		for (c = 'a'; c <= 'z'; c++) ret[i++] = c;
		for (c = '0'; c <= '9'; c++) ret[i++] = c;
		ret[i++] = '+';
		ret[i++] = '/';
		return ret;
	}

	/**
	 * The string's bytes come from the platform default charset.
	 */
	public static String base64EncodeString(String s){
		return new String(base64Encode(s.getBytes()));
	}

	public static char[] base64Encode(byte[] in) {
		return base64Encode(in, in.length);
	}

	/**
	 * Encodes the first iLen bytes in groups of three and pads with "=". For iLen 4, oDataLen is
	 * (16+2)/3 = 6 and oLen is 8, so the second group writes two data chars followed by two "=".
	 */
	public static char[] base64Encode(byte[] in, int iLen) {
		int oDataLen = (iLen * 4 + 2) / 3;     // output length without padding
		int oLen =     ((iLen + 2) / 3) * 4; // output length including padding
		char[] out = new char[oLen];
		int ip=0;
		int op=0;
		while (ip < iLen) {
			int i0 = in[ip++] & 0xff;
			int i1 = ip < iLen ? in[ip++] & 0xff : 0;
			int i2 = ip < iLen ? in[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			out[op++] = base64Chars[o0];
			out[op++] = base64Chars[o1];
			out[op] = op < oDataLen ? base64Chars[o2] : '=';
			op++;
			out[op] = op < oDataLen ? base64Chars[o3] : '=';
			op++;
		}
		
		return out;
	}
	
	//////////////////////////
	private static int getHexValue(int code) {
		// Letters past F are not rejected and non-hex chars give 0; hexToBytes masks each result
		// to four bits.
		return code >= '0' && code <= '9' ? code - '0' :
			(code >= 'A' && code <= 'Z' ? code - 'A' + 10 :
			(code >= 'a' && code <= 'z' ? code - 'a' + 10 : 0));
	}

	/**
	 * Decodes pairs of hex digits and XORs each byte with xorParam. withLength adds the byte count
	 * first as a big-endian short, the layout readUTF expects. strHex must have an even length, or
	 * charAt(i+1) runs past the end.
	 */
	public static byte[] hexToBytes(String strHex, int xorParam, boolean withLength) {
		int iStrLen = strHex.length() >> 1;
		int iDelta = withLength ? 2 : 0;
		byte[] bRet = new byte[iStrLen + iDelta];
		if (withLength) {
			bRet[0] = (byte)((iStrLen & 0xFF00) >> 8);
			bRet[1] = (byte)(iStrLen & 0xFF);
		}
		byte ah,al;
		for (int i=0, ib=iDelta; i<strHex.length(); i+=2, ++ib) {
			ah = (byte)(getHexValue(strHex.charAt(i)) << 4);
			al = (byte)(getHexValue(strHex.charAt(i+1)));
			bRet[ib] = (byte)((ah & 0xf0 | al & 0x0f) ^ xorParam);
		}
		return 	bRet;
	}

	/**
	 * Each byte is XORed with xorParam and written as two upper-case hex digits; null input gives
	 * null.
	 */
	public static String bytesToHex(byte[] raw, int xorParam) {
		if (raw != null) {
			final StringBuffer hex = new StringBuffer(2 * raw.length);
			for (int i = 0; i < raw.length; i++) {
				byte b = (byte)(raw[i] ^ xorParam);
				hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
			}
			return hex.toString();
		}
		return null;
	}
	
	/**
	 * Returns the modified UTF-8 from writeUTF, keeping its two-byte length prefix when pre_size
	 * is true and dropping it otherwise. Null is treated as "", which gives an empty array when
	 * the prefix is dropped.
	 */
	public static byte[] getUTFBytes(String src, boolean pre_size) {
		if (src == null) {
			src = "";
		}
		byte[] data = null;
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeUTF(src);
			data = b.toByteArray();
			d.close();
			b.close();
		} catch (IOException e) {
		}
		byte[] ret_val;
		if (pre_size) {
			ret_val = data;
		} else {
			ret_val = new byte[data.length -2];
			System.arraycopy(data, 2, ret_val, 0, ret_val.length);
		}
		return ret_val;
	}
 
	@Override
	public void commandAction(Command cmd, Displayable disp) {
		if (disp == frmUser) {
			if (cmd == cmdOK) {
				int i;
				// Every item except the trailing show-password choice is a text field; the choice
				// is absent in recovery forms, so nothing is subtracted there.
				int iItemsLen = frmUser.size() - (iFormType == FORM_TYPE_PASS_RECOVERY ? 0 : 1);
				strFormItems = new String[iItemsLen];
				for (i=0; i < strFormItems.length; ++i) {
					strFormItems[i] = ((TextField)frmUser.get(i)).getString().trim();
				}
				// Accepts only a non-empty login, a non-empty password outside recovery, and in
				// registration a repeat password equal to the first. Invalid input leaves
				// iFormState waiting, so the form stays shown.
				if ( strFormItems[LI_LOGIN].length() > 0 && 
					(iFormType == FORM_TYPE_PASS_RECOVERY || strFormItems[LI_PASS].length() > 0) &&
					(iFormType == FORM_TYPE_AUTH || iFormType == FORM_TYPE_PASS_RECOVERY || strFormItems[LI_PASS].equals(strFormItems[2])) ) {
					
					iFormState = FORM_STATE_OK;
				} else {
					strFormItems = null;
				}
			} else if (cmd == cmdCancel) {
				strFormItems = null;
				iFormState = FORM_STATE_CANCEL;
			}
		} 
	}

	@Override
	public void itemStateChanged(Item item) {
		// Toggles the 0x10000 constraint bit, which the forms set on password fields while
		// passwords are hidden. It affects item 1 for auth and items 1 and 2 for registration.
		if (item == chgShowPass) {
			if (frmUser != null && iFormType != FORM_TYPE_PASS_RECOVERY) {
				bShowPassword = chgShowPass.isSelected(0);
				int i;
				for (i = 1; i < (iFormType == FORM_TYPE_AUTH ? 2 : 3); ++i) {
					try {
						TextField tf = (TextField)frmUser.get(i);
						tf.setConstraints(bShowPassword ? tf.getConstraints() & ~0x10000 : tf.getConstraints() | 0x10000);
					
					} catch (Exception th) {
					}
				}
			}
		}
	}

	/**
	 * Builds the form for the given type, shows it, and blocks the calling thread with 30 ms
	 * pauses until commandAction sets OK or cancel; the previous screen is then restored. On OK it
	 * copies the values into strLoginInfo, and for registration it puts email (item 3) and phone
	 * (item 4) into props.
	 */
	private boolean fillInfoByUser(byte type) {

		final String REQ = "*";
		iFormState = FORM_STATE_WAIT;
		iFormType = type;
		String title = null;
		String login = null;
		String pass = null;
		if (type == FORM_TYPE_AUTH) {
			title = strStrings[STR_AUTH];
			login = strDefLoginInfo[LI_LOGIN];
			pass = strDefLoginInfo[LI_PASS];
		} else if (type == FORM_TYPE_REGISTER) {
			title = strStrings[STR_REGISTER];
			login = "";
			pass = "";
		} else if (type == FORM_TYPE_PASS_RECOVERY) {
			title = strStrings[STR_PASSWORD_RECOVERY];
			// Recovery prefills this instance's login, which is empty on a new instance.
			login = strLoginInfo[LI_LOGIN];
		}
		
		frmUser = new Form(title);
		TextField tf = new TextField(strStrings[STR_NAME] + REQ, login, 
			FORM_MAX_LOGIN_SIZE, 786432);
			tf.setLayout(FORM_FIELDS_LAYOUT);
		frmUser.append(tf);
		if (type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER) {
			TextField tf1 = new TextField(strStrings[STR_PASS1] + REQ, pass, 
				FORM_MAX_PASSWORD_SIZE, 0xc0000 | (bShowPassword ? 0 : 0x10000));
				tf1.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf1);
		}
		if (type == FORM_TYPE_REGISTER) {
			TextField tf1 = new TextField(strStrings[STR_PASS2] + REQ, "", 
				FORM_MAX_PASSWORD_SIZE, 0xc0000 | (bShowPassword ? 0 : 0x10000));
				tf1.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf1);
		}
		if (type == FORM_TYPE_REGISTER) {
			TextField tf1 = new TextField(strStrings[STR_EMAIL], "", 
				FORM_MAX_EMAIL_SIZE, 786433);
				tf1.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf1);
		}
		if (type == FORM_TYPE_REGISTER) {
			TextField tf1 = new TextField(strStrings[STR_PHONE_NUMBER], "", 
				FORM_MAX_PHONE_SIZE, 786435);
				tf1.setLayout(FORM_FIELDS_LAYOUT);
			frmUser.append(tf1);
		}
		if ((type == FORM_TYPE_AUTH || type == FORM_TYPE_REGISTER)) {
			chgShowPass = new ChoiceGroup(null, 2, new String[]{strStrings[STR_SHOW_PASSWORD]}, null);
				chgShowPass.setLayout(FORM_FIELDS_LAYOUT);
				chgShowPass.setSelectedIndex(0, bShowPassword);
			frmUser.append(chgShowPass);
		}
		// Saved so a cancelled form leaves the remembered show-password choice unchanged.
		final boolean prev_bShowPassword = bShowPassword;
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
		// Wait until the user confirms or cancels the form
		while (iFormState == FORM_STATE_WAIT) {
			Porting.pause(30L);
		}
		// Restored before the results are checked, so the previous screen returns whether the user
		// confirmed or cancelled.
		display.setCurrent(dispPrev);
		frmUser = null;
		chgShowPass = null;
		cmdCancel = null;
		cmdOK = null;
		Porting.gc();
		if (iFormState == FORM_STATE_OK && strFormItems != null) {
			if (type == FORM_TYPE_AUTH) {
				strLoginInfo[LI_LOGIN] = strFormItems[0];
				strLoginInfo[LI_PASS] = strFormItems[1];
				
			} else if (type == FORM_TYPE_REGISTER) {
				strLoginInfo[LI_LOGIN] = strFormItems[0];
				strLoginInfo[LI_PASS] = strFormItems[1];
				props.put(PROP_EMAIL, strFormItems[3]);
				props.put(PROP_PHONE, strFormItems[4]);
				
			} else if (type == FORM_TYPE_PASS_RECOVERY) {
				strLoginInfo[LI_LOGIN] = strFormItems[0];
			}
			return true;
		}
		bShowPassword = prev_bShowPassword;
		return false;
	}

}
