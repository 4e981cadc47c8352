package com.dorredex.artofwar2.s2.talvetro.tnb;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

/**
 * Holds the game's shared constants and its state fields. Static members are shared by every
 * instance, and instance fields belong to one renderer.
 */
public class Render {
	/**
	 * These flags are constant false, so Java treats every block guarded by them as dead code that
	 * never runs. Turning one on brings that code back.
	 */
	private static final boolean	DEBUG					= false;
	static final boolean	DEBUG_BUGLOAD					= false;
	static final boolean	DEBUG_2LEVELS					= false;
	static final boolean	DEBUG_MAPLOAD					= false;
	static final byte		DEBUG_SYSTEM_VERSION			= 0;
	
	private static final byte		IPHONE_CUSTOM_COUNT		= 15;
	/**
	 * This is an int because 340 is outside the byte range of -128 to 127.
	 */
	static final int 		key_code_arrow					= 340;
	private static final byte		MENU_HELP_SELECT		= 14;
	static byte				MENU_INTERVAL;

	static final byte		I_SLOT							= 25;
	private static final byte		I_LAYER_TYPE			= 24;

	/**
	 * These are int because both values far exceed the short range as well as the byte range.
	 */
	static final int		timeDelay						= 297987;
	static final int		timeMinimumDelay				= 199876;
	
	static final byte		STR_UNITS_						= 12;
	private static final byte		STR_BUILDINGS_			= 26;
	private static final byte		TXT_UPG_COUNT			= 24;
	/**
	 * These are blank finals. Java requires each one to be assigned exactly once while the class
	 * initializes, and none can change afterwards. They are fixed for a run but are not
	 * compile-time constants, so they cannot be used as switch case labels.
	 */
	static final byte		MENU_HC;
	static final byte		MENU_HC_QUESTION;
	static final byte		MENU_HC_ABOUT_DEFENCE;
	static final byte		MENU_HC_CUSTOM_MENU;
	static final byte		MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte		MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;

	static final byte		MENU_HC_CUSTOM_MENU_LOGIN;
	
	static final byte		MENU_HC_BACK;
	static final byte		MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte		MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte		MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	static final byte		MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	
	static final byte		MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
	private static byte		hc_mnu_ind;

	private static String	ICO_GREEN_CHECK;
	private static String	ICO_YELOW_CHECK;
	private static String	ICO_DOWNLOADABLE;
	private static String	ENTER;


	private boolean			draw_zoom;
	/**
	 * The PORT_ flags are compile-time constants too. With zoom true and the other two false, only
	 * the zoom branches are live.
	 */
	private static final boolean	PORT_CORRECT_FILLRECT_	= false;
	private static final boolean	PORT_NO_DRAWREGION_		= false;
	boolean		bu_erase_shown;
	private static final boolean	PORT_ZOOM_				= true;
	
	private static final byte		MIDP_					= 2;

	static final byte		SETTING_VERSION					= 2;
	
	static final byte		BOOM_LENGTH						= 5;
	static final byte		CHEAT_LENGTH					= 4;

	private static final byte		STR_UNITS_COUNT			= 14;
	private static final byte		STR_BUILDINGS_COUNT		= 8;
	static final byte		STR_MENU_COUNT				= 12;

	static final byte		LEVEL_CAMPAIGN_MAX				= 6;

	/**
	 * DIALOG_OVER, and TEXT_OVER further down, are short because 2000 and 1000 do not fit in a
	 * byte.
	 */
	static final short		DIALOG_PHRASE_OVER				= 20;
	static final short		DIALOG_COUNT_OVER				= 10;
	static final short		DIALOG_OVER						= 2000;

	static final byte		MAP_MAX							= 100;
	
	static final byte		FLASH_LSK						= 14;
	static final byte		FLASH_RSK						= 15;

	private static final byte		OBJ_E							= 15;

	private static int				MINIMAP_H;
	/**
	 * This is an int since 200 would not fit in a byte. MINIMAP_H is not final and can change at
	 * run time.
	 */
	private static final int		MINIMAP_W 						= 200;
	private static final byte		SOFT_ZONE 						= 15;
	
	/**
	 * Campaign is 0 and custom is 1. These byte constants widen to int when compared with an int
	 * field such as game_type_curr.
	 */
	static final byte		GAME_TYPE_CAMPAIGN				= 0;
	static final byte		GAME_TYPE_CUSTOM				= 1;
	
	private static final byte		OBJ_I_X					= 17;
	private static final byte		OBJ_I_Y					= 20;
	static final byte		OBJ_W							= 18;
	static final byte		OBJ_H							= 19;
	private static final byte		OBJ_I_TYPE				= 23;
	private static final byte		OBJ_I_ID				= 16;
	private static final byte		OBJ_S					= 14;
	private static final byte		OBJ_I_XX				= 21;
	private static final byte		OBJ_I_YY				= 22;
	
	private static final byte		AN_I_X					= 7;
	private static final byte		AN_I_Y					= 8;
	private static final byte		AN_I_TYPE				= 9;
	private static final byte		AN_I_ID					= 7;
	static final byte		AN_E							= 6;
	static final byte		AN_S							= 5;

	static final byte		DUMPS_COUNT						= 5;
	/**
	 * This is an int because 17000 exceeds the byte range. As a worked number, DUMPS_COUNT dumps
	 * of this length come to 5 * 17000 = 85000 bytes.
	 */
	static final int 		DUMPS_LENGTH					= 17000;
	static final int 		DUMP_INTERVAL					= 150;
	static final byte		LICENCE_0						= 0;
	static final byte		LICENCE_1						= 1;
	static final byte		LICENCE_2						= 2;
	private static final byte		UNS_I_X							= 15; // for drawing scripts
	private static final byte		UNS_I_Y							= 16;
	private static final byte		UNS_I_TYPE						= 17;
	private static final byte		UNS_I_ID						= 13;
	static final byte		UNS_E							= 12;
	static final byte		UNS_S							= 11;
	static final byte		UNS_ORIENT_COUNT				= 14;
	static final byte		MENU_UNIT_MAX					= 50;
	private static final byte		UN_I_X					= 10;
	private static final byte		UN_I_Y					= 11;
	private static final byte		UN_I_BODY_TYPE					= 13;
	private static final byte		UN_I_TYPE						= 12;
	private static final byte		UN_I_ID							= 10;
	private static final byte		UN_E					= 9;
	private static final byte		UN_S					= 8;
	/**
	 * The body part types take consecutive values from 0 to 5, so a part type can index a
	 * six-entry table directly.
	 */
	private static final byte		BODY_TYPE_HEAD					= 0;
	private static final byte		BODY_TYPE_BODY					= 1;
	private static final byte		BODY_TYPE_HAND					= 2;
	private static final byte		BODY_TYPE_FOOT					= 3;
	private static final byte		BODY_TYPE_HAT					= 4;
	private static final byte		BODY_TYPE_CARGO					= 5;
	
	/**
	 * Menu ids are typed byte, so they must stay within -128 to 127. An id past 127 would need a
	 * wider type everywhere it is stored.
	 */
	static final byte		MENU_DIFFICULTY					= 10;
	static final byte		MENU_LEVEL_PREVIEW				= 9;
	static final byte		MENU_HELP						= 2;
	static final byte		MENU_ABOUT						= 3;
	static final byte		MENU_CUSTOM						= 5;
	static final byte		MENU_CAMPAIGN					= 4;
	static final byte		MENU_CUSTOM_NEW					= 6;
	static final byte		MENU_CUSTOM_LOAD				= 8;
	private static final byte		MENU_MAIN						= 0;
	static final byte		MENU_LEVEL_STAT					= 12;
	static final byte		MENU_QUEST_COUNTRY				= 60;
	static final byte		MENU_QUEST_EXIT2				= 20;
	static final byte		MENU_QUEST_EXIT1				= 19;
	static final byte		MENU_DIALOG						= 18;
	static final byte		MENU_OBJECTIVES					= 17;
	static final byte		MENU_LEVEL_ANIM					= 16;
	static final byte		MENU_LEGEND						= 15;
	static final byte		MENU_SETTINGS					= 11;
	static final byte		MENU_BALANCE 					= 59;
	static final byte		MENU_COUNTRY 					= 48;
	static final byte		MENU_ERROR	 					= 49;
	static final byte		MENU_RENEW_VERSION	 			= 50;
	static final byte		MENU_DELETE_MAP 				= 57;
	static final byte		MENU_CUSTOM_LEVEL	 			= 7;
	
	static final byte		MENU_LICENCE_LEVEL				= 29;
	static final byte		MENU_LICENCE_BEST				= 31;
	static final byte		MENU_LICENCE_CONFIRM			= 64;
	static final byte		MENU_MARKET		 				= 62;

	static final byte		MENU_FINAL						= 47;
	static final byte		MENU_NAME						= 46;
	static final byte		MENU_OPTION_UNAVAIL				= 45;
	static final byte		MENU_NO_CUSTOM					= 44;

	static final byte		MENU_DOWNLOAD_VERSION	 		= 51;
	static final byte		MENU_WAIT	 				= 53;
	static final byte		MENU_RESELECT_COUNTRY	 		= 52;
	static final byte		MENU_QUEST_MAP_DOWNLOAD 		= 54;
	
	static final byte		MENU_MAP_DOWNLOADED 			= 55;
	static final byte		MENU_NOT_ENOUGH_HEAP 			= 56;
	
	static final byte		MENU_QUEST_MAP_DELETE 			= 58;

	static final byte		MENU_QUEST_FULL					= 39;

	static final byte		MENU_SMS_ERROR_LICENCE 			= 35;
	static final byte		MENU_SMS_SUCC_LICENCE 			= 37;
	static final byte		MENU_SMS_ERROR_MAP 				= 36;
	static final byte		MENU_SMS_SUCC_MAP 				= 38;
	static final byte		MENU_SMS_ERROR_POINTS 			= 41;
	static final byte		MENU_SMS_SUCC_POINTS 			= 40;

	static final byte		MENU_QUEST_LOAD					= 22;
	static final byte		MENU_QUEST_SAVE					= 21;
	static final byte		MENU_QUEST_NEWGAME				= 23;
	static final byte		MENU_QUEST_REPLAY				= 24;
	static final byte		MENU_QUEST_TUTORIAL				= 28;
	static final byte		MENU_QUEST_WIN					= 25;
	static final byte		MENU_COUNTRY_WARN				= 63;
	static final byte		MENU_CONNECT_UNAVAIL			= 61;
	static final byte		MENU_QUEST_SOUND				= 27;
	static final byte		MENU_QUEST_LICENCE				= 30;
	static final byte		MENU_QUEST_LOSS					= 26;
	static final byte		MENU_MAPLOAD_UNAVAIL			= 32;
	static final byte		MENU_QUEST_POINTS				= 33;
	static final byte		MENU_QUEST_SEND					= 34;
	static final byte		MENU_QUEST_POINTS_RESEND		= 42;
	static final byte		MENU_QUEST_NAME					= 43;

	/**
	 * Action codes are all negative, from -2 to -18, while the menu ids above run from 0 to 64
	 * with no repeats. The sign alone therefore separates an action from a menu id. New actions
	 * belong below -18 and new menus above 64 to keep the two sets apart.
	 */
	static final byte		MENU_ACTION_BACK				= -12;
	static final byte		MENU_ACTION_CONTINUE			= -7;
	static final byte		MENU_ACTION_DELETE_MAP			= -17;
	static final byte		MENU_ACTION_DOWNLOAD			= -15;
	static final byte		MENU_ACTION_EXIT				= -5;
	static final byte		MENU_ACTION_LOAD				= -2;
	static final byte		MENU_ACTION_MAP					= -16;
	static final byte		MENU_ACTION_MTOG				= -18;
	static final byte		MENU_ACTION_NEWGAME				= -6;
	static final byte		MENU_ACTION_NEXT				= -14;
	static final byte		MENU_ACTION_PROD				= -9;
	static final byte		MENU_ACTION_SAVE				= -3;
	static final byte		MENU_ACTION_SEND_POINTS			= -11;
	static final byte		MENU_ACTION_SEND_SMS			= -10;
	static final byte		MENU_ACTION_SOUND				= -8;
	static final byte		MENU_ACTION_SUPPORT				= -4;
	static final byte		MENU_ACTION_TABLE				= -13;

	static final byte		MENU_FRAME_DY					= 3;
	static final byte		MAX_NICKNAME_LENGTH				= 12;
	static final byte		MENU_SEND_RESULT				= 13;

	static final byte		TXT_ABOUT						= 0;
	static final byte		TXT_HELP_						= 1;
	static final byte		TXT_HELP_COUNT					= 2;
	static final byte		TXT_QUESTION					= 3;
	static final byte		TXT_QUEST_COUNT					= 6;
	static final byte		TXT_UPGRADE						= 9;
	static final short		TEXT_OVER						= 1000;
	
	static final byte		RED_FLASH_ATTACK				= 9;
	static final byte		BLUE_FLASH_ENERGY				= 8;
	static final byte		BLUE_FLASH_MONEY				= 7;
	static final byte		BLUE_FLASH_UNITS				= 6;

	static final byte		RED_FLASH_MONEY					= 5;
	static final byte		RED_FLASH_UNITS					= 4;
	static final byte		RED_FLASH_GROUP3				= 1;
	static final byte		RED_FLASH_GROUP9				= 3;
	static final byte		RED_FLASH_GROUP7				= 2;
	static final byte		RED_FLASH_GROUP1				= 0;

	/**
	 * Flash ids run without gaps from 0 to 15 across the red, blue, arrow and soft-key groups,
	 * ending with FLASH_LSK at 14 and FLASH_RSK at 15. No two flashes share an id, and a new one
	 * keeps them unique by taking 16.
	 */
	static final byte		FLASH_ARROW_RIGHT				= 11;
	static final byte		FLASH_ARROW_LEFT				= 10;
	static final byte		FLASH_ARROW_DOWN				= 13;
	static final byte		FLASH_ARROW_UP					= 12;

	private static final int		ACHIEVEMENT_SINGLE				= 1;
	private static final int		ACHIEVEMENT_CAMPAIGN			= 0;

	/**
	 * Columns 0 to 3 are consecutive, so a four-entry row holds id, name, price and purchased flag
	 * in that order.
	 */
	private static final int		L2D_ID							= 0;
	private static final int		L2D_NAME						= 1;
	private static final int		L2D_PRICE						= 2;
	private static final int		L2D_PURCHASED					= 3;

	/**
	 * Touch zone indices follow a phone keypad. The corner zones carry their own digit (1, 3, 7,
	 * 9), the arrows take 2, 4, 6 and 8, and fire takes 5. 0 is TOUCH_ZERO, and 10 and 11 are the
	 * soft keys. TOUCH_COUNT is one past the highest index, so a table sized by it covers every
	 * zone.
	 */
	static final byte		TOUCH_DOWN						= 8;
	static final byte		TOUCH_RSK						= 11;
	static final byte		TOUCH_LSK						= 10;
	static final byte		TOUCH_RIGHT						= 6;
	static final byte		TOUCH_LEFT						= 4;
	static final byte		TOUCH_FIRE						= 5;
	static final byte		TOUCH_3							= 3;
	static final byte		TOUCH_1							= 1;
	static final byte		TOUCH_9							= 9;
	static final byte		TOUCH_7							= 7;
	static final byte		TOUCH_UP						= 2;
	static final byte		TOUCH_ZERO						= 0;
	static final byte		TOUCH_COUNT						= 12;

	static final byte		TILE_DYNAMIC					= 14;
	static final byte		TILE_TREES						= 15;
	static final byte		TILE_PASS						= 16;
	static final byte		TILE_STONES						= 13;
	static final byte		TILE_SAND_DIRT					= 12;
	static final byte		TILE_GRASS_DIRT					= 10;
	static final byte		TILE_GRASS_SAND					= 9;
	static final byte		TILE_SWAMP						= 8;
	static final byte		TILE_GRASS_WATER				= 7;
	static final byte		TILE_GRASS_GROUND				= 6;
	static final byte		TILE_GRASS_DL					= 5;
	static final byte		TILE_WATER						= 4;
	static final byte		TILE_GROUND_LIGHT				= 2;
	static final byte		TILE_GROUND_DARK				= 3;
	static final byte		TILE_GRASS_LIGHT				= 0;
	static final byte		TILE_GRASS_DARK					= 1;
	static final byte		TILE_GRASS_DARK_DIRT			= 11;
	static final byte		TILE_COUNT						= 30;

	static final byte		BUILDING_RADIUS_INIT			= 20;
	static final byte		BUILDING_RADIUS_UPG				= 25;
	static final byte		BUILDING_ELLIPSIS_COUNT			= 20;

	static final byte		CELLS_OVERDRAW					= 1;
	static final byte		CELLS_OVERDRAW_OBJ_UP			= 4;
	static final byte		CELLS_OVERDRAW_OBJ_LEFT			= 4;
	static final byte		CELLS_OVERDRAW_OBJ_DOWN			= 2;
	static final byte		CELLS_OF_EDGE					= 1;
	static final byte		CELLS_OF_EDGE_DOWN				= 2;
	private static final byte		CELLS_OF_EDGE_UP				= 3;
	static final byte		CONTEXT_W						= 27;
	static final byte		CONTEXT_H						= 21;

	/**
	 * The four sides use 0 to 3, the whole area uses 4, and nothing uses -1. A single sign test
	 * therefore rules out the nothing case before a side is chosen.
	 */
	static final byte		DRAW_FULL						= 4;
	static final byte		DRAW_DOWN						= 3;
	static final byte		DRAW_UP							= 2;
	static final byte		DRAW_RIGHT						= 1;
	static final byte		DRAW_LEFT						= 0;
	static final byte		DRAW_NOTHING					= -1;

	static final byte		MINIMAP_TYPE_COUNT				= 15;
	
	static final byte		PROGRESS_UNIT_W					= 52;

	static final byte		TOUCH_DRAG_SPEED_UNIT_COUNT		= 10;
	static final byte		TOUCH_DRAG_SPEED_UNIT_TYPE		= 30;
	static byte				TOUCH_DRAG_SPEED_TEXT;
	static final byte		TOUCH_DRAG_SPEED_MENU;

	/**
	 * -1 means no direction has been picked yet. Vertical is 0 and horizontal is 1, so a
	 * non-negative value always names an axis.
	 */
	static final byte		TOUCH_DRAG_DIR_NONE				= -1;
	static final byte		TOUCH_DRAG_DIR_HOR				= 1;
	static final byte		TOUCH_DRAG_DIR_VERT				= 0;

	static final byte		MAPS_ON_SCREEN					= 3;
	
	static final byte		FIRE_SPRITE_DX					= 90;
	static final byte		FIRE_SPRITE_DY					= 60;
	static final byte		FIRE_HEIGHT						= 10;

	public static final byte		MENU_PAUSE						= 1;
	
	// types
	private static final byte		T_ELEMENT						= 0;
	private static final byte		T_SPRITE						= 1;
	private static final byte		T_ANIMATION						= 2;
	private static final byte		T_UNIT							= 3;
	private static final byte		T_UNIT_SCRIPT					= 4;

	/* T_ELEMENT */
	private static final byte	EL_COLOR					= 5;
	private static final byte	EL_H_						= 4;
	private static final byte	EL_W_						= 3;
	private static final byte	EL_ID						= 0;
	private static final byte	EL_X						= 1;
	private static final byte	EL_Y						= 2;
	
	/* T_SPRITE */
	private static final byte	SP_S						= 0;
	private static final byte	SP_E						= 1;
	private static final byte	SP_I_ID						= 2;
	private static final byte	SP_I_X						= 3;
	private static final byte	SP_I_Y						= 4;
	private static final byte	SP_I_TYPE					= 6;

	static final byte		KEY_PARAM						= 1;

	static final byte		SMS_LICENCE						= 3;

	static byte[] str_b0NoUse0;
	static byte[] str_b1Vendor;
	static byte[] str_b2NoUse1;
	static byte[] str_b3NoUse2;
	static byte[] str_b4Platform;
	static byte[] str_b5Version;
	static byte[] str_b6NoUse3;
	static byte[] str_b7JarSize;
	static byte[] str_b8JarURL;

	static byte[] str_b9NoUse4;
	
	public static int bSMSStatus;
	/**
	 * The three status values are distinct, and none is the default 0 except SMS_STATUS_NONE. A
	 * static int that has never been assigned therefore reads as none.
	 */
	public static final int SMS_STATUS_NONE = 0;
	public static final int SMS_STATUS_OK = 1;
	public static final int SMS_STATUS_FAIL = 2;
	public static String strSMSNumber;
	public static String strSMSText;
	public static String strSMSQuestion;
	public static int iSMSType;
	public static final int SMS_TYPE_COMMON=0;
	public static final int SMS_TYPE_OPEN_LEVEL=1;
	public static final int SMS_TYPE_TO_FRIEND=2;
	public static final int SMS_TYPE_ADD_MONEY=3;
	
	public static int iHCCustomMenuToMenu[];
	public static String mnuHCCustomMenu[];
	public static String strHCCustomMenuHeader;
	public static int iHCCustomMenuType;
	/**
	 * None, left soft key and right soft key take 0, 1 and 2. Since 0 is an int field's default,
	 * an unset value reads as DWR_NONE.
	 */
	public static final int DWR_NONE = 0;
	public static final int DWR_LSK = 1;
	public static final int DWR_RSK = 2;
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
	public static int iHCCustomMenuSelectedItem;
	public static Object oHCCustomMenuData;
	
	
	static byte[] str_baMANIFEST_Path;
	static byte[] str_bbFileSlash;
	static byte[] str_httpSlash;
	static byte[] str_httpsSlash;
	
	static final byte[] activateURLRes;
	
	/**
	 * DW_NONE is -1, outside the 0 to 13 range of the other DW_ codes, so it cannot be mistaken
	 * for any of them.
	 */
	public static final int DW_NONE = -1;
	public static final int DW_COMMON = 0;
	public static final int DW_COMMON_SND = 1;
	public static final int DW_DEAD_END_aka_DEFENCE = 2; 
	public static final int DW_SEND_SMS_COMMON = 3;
	public static final int DW_DOWNLOAD_MAP = 4;
	public static final int DW_SUPPORT = 7;
	public static final int DW_DELETE_MAP = 6;
	public static final int DW_JUST_ADDED_MONEY = 8;
	public static final int DW_SERVER_CHECK_ACHIEV = 9;
	public static final int DW_BACK_FROM_YC = 10;
	public static final int DW_REPEAT_YC = 11;
	public static final int DW_PASS_RECOVERY = 12;
	public static final int DW_SERVER_SYNCH_ACHIEV = 13;

	private static final byte[] tmpAchievements;

	/**
	 * The three login actions are numbered 0 to 2 in the order listed, with no gaps.
	 */
	private static final int YC_LOGIN_ACT_YC = 0;
	private static final int YC_LOGIN_ACT_CHECK_ACHIEV	= 1;
	private static final int YC_LOGIN_ACT_SHOW_ACHIEV	= 2;
	
	public static long lTimeFromStart;
	/**
	 * Because this is a blank static final, the single Random must be created during class
	 * initialization. Every caller then shares the same generator and sequence.
	 */
	public static final Random rand;

	private DataInputStream dis;
	private DataOutputStream das;

	int game_type_curr;
	private byte[] iphone_order_sound;
	private String[] iphone_custom_names;
	private byte[] iphone_settings;
	private String[][] iphone_settings_str;
	boolean back_is_menu;
	int level_to_send;
	Image market_img;
	private RecordStore managerRms;
	Ai ai;
	int difficulty;
	
	byte group_count;
	int group_curr;
	byte dialog_tick;	
	byte dialog_next;
	byte dialog_final;
	byte dialog_curr;
	byte dialog_pos;
	byte dialog_off_;
	boolean is_checking_last_version;
	
	int mapload_off;
	
	byte cur_bu;
	boolean is_cur_bu_set;
	short cur_bu_rally;
	byte group_x;
	byte group_y;

int curr_char_x;
	byte licence_updated;
	int map_count;
	int licence_curr;
	int last_radar_tick;
	short[] location;
	short[] location_off;
  
  boolean NO_MICROPAY;
  
	int[] debug_dumps_count;
	byte[][] debug_dumps;
	int dump_curr;
	String debug_phone_model;
	String debug_comment;
	byte[] debug_save_data;
	int debug_save_data_length;
	
	int context_type;
	int context_x;
	int context_y;
	byte context_moves_to_siege;
	byte cheat_pos;
	boolean level_primary_init;
	private int f_k;
	int life_x;
	int life_y;
	int life_w;
	int life_type;
	
	private int debug_i;
	private int debug_j;
	private long debug_l;
	long last_char_time;
	boolean level_unit_lic_shown;
	long last_version_check;
	byte[] key_chars;
	byte[] key_char_offsets;
	boolean iphone_rsk_real;
	boolean licence_shown;
	private byte[][] map_death_first;
	private byte[] map_death_next;
	boolean block_next_parse;
	byte boom_tick;
	byte buf_cur;
	byte block_count;
	byte block_curr;
	int block_pos;
	int block_len;
	String balance_curr;
	int dly;
	byte draw_back;
int market_curr;
int menu_count;
int menu_curr;
int menu_ddir;
int menu_next_pos_total;
int menu_next_total;
int menu_on_screen_count;
int menu_pos;
int menu_prev_;
int menu_prev_pos_;
int menu_prev_pos_total;
int menu_prev_total;
boolean menu_to_built;
int menu_y;
int dyn_dx;
int dyn_dy;
int draw_cur_dx;
int draw_cur_dy;
	int menu_pos_w;
	byte cur_x_old;
	byte cur_y_old;
	int minimap_dx;
	boolean context_menu_open;
	short cur_anim;
byte cur_anim_x;
byte cur_anim_y;
	short cur_dyn;
	short cur_dyn_sel_anim;
	short cur_dyn_saved;
	short cur_dyn_anim;
	byte cur_anim_tick;
	byte cur_dyn_tick;
	byte cur_dyn_x;
	byte cur_dyn_y;
	int create_set_curr;
	int create_set_save;
	private static final byte[] bbSingleLevels;
	
	
	public static long lDefencePlusCrashTime;
	
	int menu_first_line;
	int menu_prev_first_line;
	public static boolean bDWForward;

	int midlet_id;
	int level_curr;
	byte cur_x, cur_y;

	boolean cursor_territory_as_aim;

	private boolean draw_setclip_restr;

	int minimap_cur_x;
	int minimap_cur_y;
}
