package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

public class Render {
	static final byte LEVEL_CAMPAIGN_MAX = 6;
	static final byte TOUCH_COUNT = 12;
	static final byte BUILDING_ELLIPSIS_COUNT = 20;
	/**
	 * Touch codes 0 to 11 follow a phone keypad: UP, LEFT, FIRE, RIGHT and DOWN sit on 2, 4, 5, 6
	 * and 8, and the soft keys take 10 and 11. TOUCH_COUNT of 12 covers every code.
	 */
	static final byte TOUCH_ZERO = 0;
	static final byte TOUCH_1 = 1;
	static final byte TOUCH_UP = 2;
	static final byte TOUCH_3 = 3;
	static final byte TOUCH_LEFT = 4;
	static final byte TOUCH_FIRE = 5;
	static final byte TOUCH_RIGHT = 6;
	static final byte TOUCH_7 = 7;
	static final byte TOUCH_DOWN = 8;
	static final byte TOUCH_9 = 9;
	static final byte TOUCH_LSK = 10;
	static final byte TOUCH_RSK = 11;
	static final short DIALOG_PHRASE_OVER = 20;
	static final short DIALOG_COUNT_OVER = 10;
	static final byte TXT_ABOUT = 0;
	/**
	 * Text ids form back-to-back blocks. Help starts at 1 and takes TXT_HELP_COUNT entries, so 1 +
	 * 2 = 3 is where TXT_QUESTION begins. Changing a count means moving the start of the next
	 * block.
	 */
	static final byte TXT_HELP_ = 1;
	static final byte TXT_HELP_COUNT = 2;
	static final byte TXT_QUESTION = 3;
	/**
	 * Questions run from 3 for six entries, so 3 + 6 = 9 gives TXT_UPGRADE. Upgrades then take
	 * TXT_UPG_COUNT ids, 9 through 32.
	 */
	static final byte TXT_QUEST_COUNT = 6;
	static final byte TXT_UPGRADE = 9;
	private static final byte TXT_UPG_COUNT = 24;
	static final byte STR_MENU_COUNT = 12;
	static final byte CONTEXT_W = 27;
	static final byte CONTEXT_H = 21;
	static final byte LICENCE_0 = 0;
	static final byte LICENCE_1 = 1;
	static final byte LICENCE_2 = 2;
	static final byte MAPS_ON_SCREEN = 3;
	static final byte PROGRESS_UNIT_W = 52;
	/**
	 * Int rather than byte because 150 is above 127. DUMPS_LENGTH, at 17000, likewise needs more
	 * than a byte.
	 */
	static final int DUMP_INTERVAL = 150;
	static final byte DUMPS_COUNT = 5;
	static final int DUMPS_LENGTH = 17000;
	static final byte SMS_LICENCE = 3;
	static final byte MENU_NAME = 46;
	/**
	 * MENU_HC is a blank final, as are the MENU_HC_* ids, tmpAchievements, bbSingleLevels,
	 * activateURLRes and rand. Java requires each to receive its value exactly once during class
	 * initialization, and nothing may assign it afterwards.
	 */
	static final byte MENU_HC;
	/**
	 * -1 means no dialog. The other codes fall between 0 and 13 in scattered order, with 5 left
	 * unused.
	 */
	public static final int DW_NONE = -1;
	public static final int DW_COMMON = 0;
	public static final int DW_COMMON_SND = 1;
	public static final int DW_DEAD_END_aka_DEFENCE = 2;
	public static final int DW_SEND_SMS_COMMON = 3;
	public static final int DW_DOWNLOAD_MAP = 4;
	public static final int DW_SUPPORT = 7;
	public static final int DW_JUST_ADDED_MONEY = 8;
	public static final int DW_BACK_FROM_YC = 10;
	public static final int DW_REPEAT_YC = 11;
	/**
	 * Dialog results use 1 for the left soft key and 2 for the right, with DWR_NONE as 0.
	 */
	public static final int DWR_LSK = 1;
	public static final int DWR_RSK = 2;
	public static final int DW_SERVER_CHECK_ACHIEV = 9;
	public static final int DW_SERVER_SYNCH_ACHIEV = 13;
	public static final int DW_DELETE_MAP = 6;
	public static final int DW_PASS_RECOVERY = 12;
	private static final int ACHIEVEMENT_CAMPAIGN = 0;
	private static final int ACHIEVEMENT_SINGLE = 1;
	static final byte BUILDING_RADIUS_INIT = 20;
	static final byte BUILDING_RADIUS_UPG = 25;
	public static final int DWR_NONE = 0;
	static final byte GAME_TYPE_CAMPAIGN = 0;
	static final byte GAME_TYPE_CUSTOM = 1;
	private static final byte MENU_MAIN = 0;
	static final byte MENU_HELP = 2;
	static final byte MENU_ABOUT = 3;
	static final byte MENU_CAMPAIGN = 4;
	static final byte MENU_CUSTOM = 5;
	static final byte MENU_CUSTOM_NEW = 6;
	static final byte MENU_CUSTOM_LEVEL = 7;
	static final byte MENU_CUSTOM_LOAD = 8;
	static final byte MENU_LEVEL_PREVIEW = 9;
	static final byte MENU_DIFFICULTY = 10;
	static final byte MENU_SETTINGS = 11;
	static final byte MENU_LEVEL_STAT = 12;
	static final byte MENU_SEND_RESULT = 13;
	private static final byte MENU_HELP_SELECT = 14;
	static final byte MENU_DIALOG = 18;
	static final byte MENU_QUEST_MAP_DOWNLOAD = 54;
	static final byte MENU_QUEST_COUNTRY = 60;
	static final byte MENU_QUEST_EXIT1 = 19;
	static final byte MENU_RENEW_VERSION = 50;
	static final byte MENU_QUEST_NAME = 43;
	static final byte MENU_QUEST_EXIT2 = 20;
	static final byte MENU_QUEST_SAVE = 21;
	static final byte MENU_QUEST_LOAD = 22;
	static final byte MENU_QUEST_NEWGAME = 23;
	static final byte MENU_QUEST_REPLAY = 24;
	static final byte MENU_QUEST_WIN = 25;
	static final byte MENU_QUEST_LOSS = 26;
	static final byte MENU_QUEST_SOUND = 27;
	static final byte MENU_QUEST_TUTORIAL = 28;
	static final byte MENU_QUEST_LICENCE = 30;
	static final byte MENU_LICENCE_LEVEL = 29;
	static final byte MENU_LICENCE_BEST = 31;
	static final byte MENU_MAPLOAD_UNAVAIL = 32;
	static final byte MENU_QUEST_POINTS = 33;
	static final byte MENU_QUEST_SEND = 34;
	static final byte MENU_SMS_ERROR_LICENCE = 35;
	static final byte MENU_SMS_ERROR_MAP = 36;
	static final byte MENU_SMS_SUCC_LICENCE = 37;
	static final byte MENU_SMS_SUCC_MAP = 38;
	static final byte MENU_QUEST_FULL = 39;
	static final byte MENU_SMS_ERROR_POINTS = 41;
	static final byte MENU_SMS_SUCC_POINTS = 40;
	static final byte MENU_QUEST_POINTS_RESEND = 42;
	static final byte MENU_NO_CUSTOM = 44;
	static final byte MENU_FINAL = 47;
	static final byte MENU_QUEST_MAP_DELETE = 58;
	static final byte MENU_OPTION_UNAVAIL = 45;
	static final byte MENU_WAIT = 53;
	static final byte MENU_RESELECT_COUNTRY = 52;
	static final byte MENU_COUNTRY = 48;
	static final byte MENU_DOWNLOAD_VERSION = 51;
	static final byte MENU_DELETE_MAP = 57;
	static final byte MENU_MAP_DOWNLOADED = 55;
	static final byte MENU_NOT_ENOUGH_HEAP = 56;
	static final byte MENU_ERROR = 49;
	static final byte MENU_UNIT_MAX = 50;
	static final byte MENU_LEGEND = 15;
	static final byte MENU_OBJECTIVES = 17;
	static final byte MENU_LEVEL_ANIM = 16;
	static final byte MENU_FRAME_DY = 3;
	/**
	 * Short because 1000 and DIALOG_OVER's 2000 both exceed the byte range while staying below the
	 * short limit of 32767.
	 */
	static final short TEXT_OVER = 1000;
	static final short DIALOG_OVER = 2000;
	static final byte MENU_BALANCE = 59;
	static final byte MENU_CONNECT_UNAVAIL = 61;
	static final byte MENU_MARKET = 62;
	static final byte MENU_COUNTRY_WARN = 63;
	static final byte MENU_LICENCE_CONFIRM = 64;
	static final byte MAP_MAX = 100;
	static final byte KEY_PARAM = 1;
	static final byte SETTING_VERSION = 2;
	static final byte DRAW_LEFT = 0;
	static final byte DRAW_RIGHT = 1;
	static final byte DRAW_UP = 2;
	static final byte DRAW_DOWN = 3;
	private static final byte IPHONE_CUSTOM_COUNT = 15;
	/**
	 * DRAW_FULL follows the four directions 0 to 3. DRAW_NOTHING is -1, so it never equals a
	 * direction.
	 */
	static final byte DRAW_FULL = 4;
	static final byte DRAW_NOTHING = -1;
	/**
	 * Flash codes 0 to 15 are all distinct. RED_FLASH_ATTACK takes 9, after the blue codes 6 to 8,
	 * so a new flash code has to start at 16.
	 */
	static final byte RED_FLASH_GROUP1 = 0;
	static final byte RED_FLASH_GROUP3 = 1;
	static final byte RED_FLASH_GROUP7 = 2;
	static final byte RED_FLASH_GROUP9 = 3;
	static final byte RED_FLASH_UNITS = 4;
	static final byte RED_FLASH_MONEY = 5;
	static final byte RED_FLASH_ATTACK = 9;
	static final byte BLUE_FLASH_UNITS = 6;
	static final byte BLUE_FLASH_MONEY = 7;
	static final byte BLUE_FLASH_ENERGY = 8;
	static final byte FLASH_ARROW_LEFT = 10;
	static final byte FLASH_ARROW_RIGHT = 11;
	static final byte FLASH_ARROW_UP = 12;
	static final byte FLASH_ARROW_DOWN = 13;
	static final byte FLASH_LSK = 14;
	static final byte FLASH_RSK = 15;
	static final byte TOUCH_DRAG_SPEED_UNIT_TYPE = 30;
	static final byte TOUCH_DRAG_SPEED_UNIT_COUNT = 10;
	static final byte CELLS_OVERDRAW = 1;
	static final byte CELLS_OVERDRAW_OBJ_UP = 4;
	static final byte CELLS_OVERDRAW_OBJ_LEFT = 4;
	static final byte CELLS_OVERDRAW_OBJ_DOWN = 2;
	static final byte CELLS_OF_EDGE = 1;
	static final byte CELLS_OF_EDGE_DOWN = 2;
	private static final byte CELLS_OF_EDGE_UP = 3;
	public static final int SMS_STATUS_NONE = 0;
	public static final int SMS_STATUS_OK = 1;
	public static final int SMS_STATUS_FAIL = 2;
	static final byte TILE_GRASS_LIGHT = 0;
	static final byte TILE_GRASS_DARK = 1;
	static final byte TILE_GROUND_LIGHT = 2;
	static final byte TILE_GROUND_DARK = 3;
	static final byte TILE_WATER = 4;
	static final byte TILE_GRASS_DL = 5;
	static final byte TILE_GRASS_GROUND = 6;
	static final byte TILE_GRASS_WATER = 7;
	static final byte TILE_SWAMP = 8;
	static final byte TILE_GRASS_SAND = 9;
	static final byte TILE_GRASS_DIRT = 10;
	static final byte TILE_GRASS_DARK_DIRT = 11;
	static final byte TILE_SAND_DIRT = 12;
	static final byte TILE_STONES = 13;
	static final byte TILE_DYNAMIC = 14;
	static final byte TILE_TREES = 15;
	static final byte TILE_PASS = 16;
	/**
	 * TILE_COUNT of 30 exceeds the named tiles, which stop at TILE_PASS = 16, so codes 17 to 29
	 * have no constant here.
	 */
	static final byte TILE_COUNT = 30;
	private static final int YC_LOGIN_ACT_YC = 0;
	private static final int YC_LOGIN_ACT_CHECK_ACHIEV = 1;
	private static final int YC_LOGIN_ACT_SHOW_ACHIEV = 2;
	private static final byte[] tmpAchievements;
	private static final byte[] bbSingleLevels;
	static byte TOUCH_DRAG_SPEED_TEXT;
	static final byte TOUCH_DRAG_SPEED_MENU;
	static final byte MAX_NICKNAME_LENGTH = 12;
	private static final byte STR_UNITS_COUNT = 14;
	static final byte STR_UNITS_ = 12;
	private static final byte STR_BUILDINGS_ = 26;
	private static final byte STR_BUILDINGS_COUNT = 8;
	static final byte[] activateURLRes;
	static byte[] str_baMANIFEST_Path;
	static byte[] str_bbFileSlash;
	static byte[] str_httpSlash;
	static byte[] str_httpsSlash;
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
	public static final byte MENU_PAUSE = 1;
	/**
	 * Menu actions use negative codes from -2 to -18, which keeps them apart from every menu id
	 * here, since all of those lie between 0 and 64. A new action must stay negative to keep that
	 * split.
	 */
	static final byte MENU_ACTION_LOAD = -2;
	static final byte MENU_ACTION_SAVE = -3;
	static final byte MENU_ACTION_SUPPORT = -4;
	static final byte MENU_ACTION_EXIT = -5;
	static final byte MENU_ACTION_NEWGAME = -6;
	static final byte MENU_ACTION_CONTINUE = -7;
	static final byte MENU_ACTION_SOUND = -8;
	static final byte MENU_ACTION_PROD = -9;
	static final byte MENU_ACTION_SEND_SMS = -10;
	static final byte MENU_ACTION_SEND_POINTS = -11;
	static final byte MENU_ACTION_BACK = -12;
	static final byte MENU_ACTION_TABLE = -13;
	static final byte MENU_ACTION_NEXT = -14;
	static final byte MENU_ACTION_DOWNLOAD = -15;
	static final byte MENU_ACTION_MAP = -16;
	static final byte MENU_ACTION_DELETE_MAP = -17;
	static final byte MENU_ACTION_MTOG = -18;
	static final int timeMinimumDelay = 199876;
	static final int timeDelay = 297987;
	static final int key_code_arrow = 340;
	static final byte CHEAT_LENGTH = 4;
	static final byte BOOM_LENGTH = 5;
	/**
	 * These flags are compile-time constants set to false, so any branch guarded by them never
	 * runs.
	 */
	private static final boolean DEBUG = false;
	static final boolean DEBUG_2LEVELS = false;
	static final boolean DEBUG_BUGLOAD = false;
	static final boolean DEBUG_MAPLOAD = false;
	static final byte DEBUG_SYSTEM_VERSION = 0;
	private static final byte MIDP_ = 2;
	private static final boolean PORT_CORRECT_FILLRECT_ = false;
	private static final boolean PORT_NO_DRAWREGION_ = false;
	private static final boolean PORT_ZOOM_ = false;
	private static final byte SOFT_ZONE = 15;
	private int debug_i;
	private int debug_j;
	private long debug_l;
	public static final int SMS_TYPE_COMMON = 0;
	public static final int SMS_TYPE_OPEN_LEVEL = 1;
	public static final int SMS_TYPE_TO_FRIEND = 2;
	public static final int SMS_TYPE_ADD_MONEY = 3;
	private static final int L2D_ID = 0;
	private static final int L2D_NAME = 1;
	private static final int L2D_PRICE = 2;
	private static final int L2D_PURCHASED = 3;
	// indices into the resource layout tables
	private static final byte T_ELEMENT = 0;
	private static final byte T_SPRITE = 1;
	private static final byte T_ANIMATION = 2;
	private static final byte T_UNIT = 3;
	private static final byte T_UNIT_SCRIPT = 4;
	private static final byte EL_ID = 0;
	private static final byte EL_X = 1;
	private static final byte EL_Y = 2;
	private static final byte EL_W_ = 3;
	private static final byte EL_H_ = 4;
	private static final byte EL_COLOR = 5;
	private static final byte SP_S = 0;
	private static final byte SP_E = 1;
	private static final byte SP_I_ID = 2;
	private static final byte SP_I_X = 3;
	private static final byte SP_I_Y = 4;
	private static final byte SP_I_TYPE = 6;
	static final byte AN_S = 5;
	static final byte AN_E = 6;
	private static final byte AN_I_ID = 7;
	private static final byte AN_I_X = 7;
	private static final byte AN_I_Y = 8;
	private static final byte AN_I_TYPE = 9;
	private static final byte UN_S = 8;
	private static final byte UN_E = 9;
	private static final byte UN_I_ID = 10;
	private static final byte UN_I_X = 10;
	private static final byte UN_I_Y = 11;
	private static final byte UN_I_TYPE = 12;
	private static final byte UN_I_BODY_TYPE = 13;
	static final byte UNS_S = 11;
	static final byte UNS_E = 12;
	private static final byte UNS_I_ID = 13;
	static final byte UNS_ORIENT_COUNT = 14;
	private static final byte UNS_I_X = 15;
	private static final byte UNS_I_Y = 16;
	private static final byte UNS_I_TYPE = 17;
	private static final byte OBJ_S = 14;
	private static final byte OBJ_E = 15;
	private static final byte OBJ_I_ID = 16;
	private static final byte OBJ_I_X = 17;
	static final byte OBJ_W = 18;
	static final byte OBJ_H = 19;
	private static final byte OBJ_I_Y = 20;
	private static final byte OBJ_I_XX = 21;
	private static final byte OBJ_I_YY = 22;
	private static final byte OBJ_I_TYPE = 23;
	private static final byte I_LAYER_TYPE = 24;
	static final byte I_SLOT = 25;
	private static final byte BODY_TYPE_HEAD = 0;
	private static final byte BODY_TYPE_BODY = 1;
	private static final byte BODY_TYPE_HAND = 2;
	private static final byte BODY_TYPE_FOOT = 3;
	private static final byte BODY_TYPE_HAT = 4;
	private static final byte BODY_TYPE_CARGO = 5;
	private static byte hc_mnu_ind;
	/**
	 * Blank finals like MENU_HC. These ids are fixed once when the class initializes, unlike the
	 * mutable hc_mnu_ind above them.
	 */
	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_LOGIN;
	static final byte MENU_HC_BACK;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
	static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
	static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
	static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT;
	public static String[] mnuHCCustomMenu;
	public static Object oHCCustomMenuData;
	public static int[] iHCCustomMenuToMenu;
	public static String strHCCustomMenuHeader;
	public static int iHCCustomMenuType;
	public static boolean bHCCustomMenuLSK;
	public static boolean bHCCustomMenuRSK;
	public static int iHCCustomMenuSelectedItem;
	static byte MENU_INTERVAL;
	private static String ICO_GREEN_CHECK;
	private static String ICO_YELOW_CHECK;
	private static String ICO_DOWNLOADABLE;
	private static String ENTER;
	public static long lTimeFromStart;
	public static long lDefencePlusCrashTime;
	public static boolean bDWForward;
	public static int bSMSStatus;
	public static String strSMSNumber;
	public static String strSMSText;
	public static String strSMSQuestion;
	public static int iSMSType;
	/**
	 * One generator is shared by the whole class. Being final, the reference is set once at class
	 * initialization and never replaced.
	 */
	public static final Random rand;
	private static int MINIMAP_H;
	/**
	 * Declared int, not byte, because 200 exceeds the byte maximum of 127.
	 */
	private static final int MINIMAP_W = 200;
	static final byte MINIMAP_TYPE_COUNT = 15;
	/**
	 * -1 holds until a direction is fixed. After that, 0 means vertical and 1 horizontal.
	 */
	static final byte TOUCH_DRAG_DIR_HOR = 1;
	static final byte TOUCH_DRAG_DIR_NONE = -1;
	static final byte TOUCH_DRAG_DIR_VERT = 0;
	/**
	 * The casts change nothing here, since 10, 90 and 60 all fit in a byte, whose range ends at
	 * 127.
	 */
	static final byte FIRE_HEIGHT = (byte) 10;
	static final byte FIRE_SPRITE_DX = (byte) 90;
	static final byte FIRE_SPRITE_DY = (byte) 60;
	private byte[] iphone_order_sound;
	private byte[] iphone_settings;
	private String[][] iphone_settings_str;
	private String[] iphone_custom_names;
	short[] location;
	short[] location_off;
	boolean is_cur_bu_set;
	boolean cursor_territory_as_aim;
	byte[] key_char_offsets;
	byte[] key_chars;
	private boolean draw_setclip_restr;
	private boolean draw_zoom;
	int draw_cur_dx;
	int draw_cur_dy;
	int dyn_dx;
	int dyn_dy;
	boolean back_is_menu;
	byte licence_updated;

	short cur_dyn;
	short cur_dyn_saved;
	short cur_anim;
	short cur_dyn_anim;
	byte cur_anim_tick;
	byte cur_dyn_tick;
	byte cur_anim_x;
	byte cur_anim_y;
	byte cur_dyn_x;
	byte cur_dyn_y;
	byte cur_bu;
	short cur_bu_rally;
	/**
	 * Cursor cells are bytes, so a coordinate past 127 would wrap to a negative value.
	 */
	byte cur_x;
	byte cur_y;
	byte cur_x_old;
	byte cur_y_old;

	boolean bu_erase_shown;

	boolean level_primary_init;
	byte context_moves_to_siege;
	int context_x, context_y;
	int context_type;

	byte cheat_pos;

	boolean is_checking_last_version;
	long last_version_check;

	boolean context_menu_open;

	int menu_pos;
	int menu_count;
	int menu_curr;
	int menu_first_line, menu_on_screen_count;

	int menu_pos_w;
	int menu_y;
	boolean menu_to_built;

	int menu_next_pos_total;
	int menu_prev_pos_total;
	int menu_next_total;
	int menu_prev_total;

	int menu_ddir;

	int menu_prev_;
	int menu_prev_first_line;
	int menu_prev_pos_;

	byte block_count, block_curr;
	int block_pos, block_len;
	boolean block_next_parse;

	int life_type;
	int life_w;

	private byte[][] map_death_first;
	private byte[] map_death_next;

	byte buf_cur;

	int minimap_cur_x;
	int minimap_cur_y;

	byte group_x;
	byte group_y;

	int life_x, life_y;

	int licence_curr;

	boolean licence_shown, level_unit_lic_shown;

	int minimap_dx;
	int minimap_dy;

	int group_curr;
	byte group_count;

	int level_curr, level_to_send;
	int difficulty;

	int game_type_curr;
	long last_char_time;
	int curr_char_x;

	short cur_dyn_sel_anim;

	byte[] debug_save_data;
	int debug_save_data_length;

	int last_radar_tick;

	boolean iphone_rsk_real;

	int mapload_off;

	boolean NO_MICROPAY;
	int map_count;

	byte draw_back;
	private RecordStore managerRms;

	Ai ai;
	int midlet_id;
	int dly;
	private int f_k;

	String balance_curr;
	int market_curr;
	Image market_img;

	private DataInputStream dis;
	private DataOutputStream das;

	int dump_curr;
	byte[][] debug_dumps;
	int[] debug_dumps_count;
	String debug_comment;

	String debug_phone_model;

	int create_set_curr, create_set_save;

	byte dialog_curr;
	byte dialog_next;
	byte dialog_pos;
	byte dialog_tick;
	byte dialog_off_;
	byte dialog_final;

	byte boom_tick;
}
