package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;
import com.dorredex.artofwar2.talvetro.tnb.RecordStoreFullException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Keeps menu, dialog, touch and map-view state for one GreatCanvas and works on arrays owned by
 * that canvas.
 */
/**
 * Draws the map view and tracks cursor, selection and group state. un_groups[g][50] holds the
 * member count of group g, slots 0..49 hold unit ids, and bit g of un[id + 2929] marks membership
 * in group g.
 */
// Draws the visible map: terrain cells, fog of war, buildings, units,
// their life and production bars, and selection marks.
/**
 * Draws each panel slot from the slot number, the item within the slot, an element id and a
 * position. Some slots only record layout or touch areas in touch_coords.
 */
// Touch input handling: pointer press, drag and release, touch key mapping,
// and the follow-up actions for touch drags and group selection.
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
	static final byte MAX_NICKNAME_LENGTH = 12;
	private static final byte STR_UNITS_COUNT = 14;
	static final byte STR_UNITS_ = 12;
	private static final byte STR_BUILDINGS_ = 26;
	private static final byte STR_BUILDINGS_COUNT = 8;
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
	// recalculated from the screen height in initRender()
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
    // store unit selected in current and clan panels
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
    // store user selections in menu
	int menu_curr;
    // number of items that fit into clan left panel on screen
    // scroll pos of left panel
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

	/* member variables */
	byte block_count, block_curr;
	int block_pos, block_len;
	boolean block_next_parse;

	int life_type;
	int life_w;

	private byte[][] map_death_first;
	private byte[] map_death_next;

    // Unit/animation/sprite rendering and supporting fields
	byte buf_cur;

    // minimap: current cursor position
	int minimap_cur_x;
	int minimap_cur_y;

	byte group_x;
	byte group_y;

	int life_x, life_y;

	// rank information
	int licence_curr;

	boolean licence_shown, level_unit_lic_shown;

    // minimap: screen shift on minimap
	int minimap_dx;
	int minimap_dy;

	int group_curr;
	byte group_count;

	int level_curr, level_to_send;
    // store difficulty values to change in game
	int difficulty;

    // game type and current level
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

    // index of the current creation set
	int create_set_curr, create_set_save;

    // store user selections in dialog window (menu 18)
	byte dialog_curr;
	byte dialog_next;
	byte dialog_pos;
	byte dialog_tick;
	byte dialog_off_;
	byte dialog_final;

	byte boom_tick;

	// running index for the MENU_HC* ids, starts at 100
	private static byte hc_mnu_ind = 100;
	/**
	 * Each id takes the counter and then increments it, in declaration order. Inserting or moving
	 * a line renumbers every id after it. The counter must stay declared above these lines,
	 * because a static initializer may not read a field declared later.
	 */
	final static byte MENU_HC						= hc_mnu_ind++;
	final static byte MENU_HC_QUESTION				= hc_mnu_ind++;
	
	//correct ID - to not conflict with real menu ID
	final static byte MENU_HC_ABOUT_DEFENCE 		= hc_mnu_ind++;
	
    /**
     * sub menus
     */
	//correct ID - to not conflict with real menu ID
	// custom menu variables
	final static byte MENU_HC_CUSTOM_MENU 							= hc_mnu_ind++;
	//correct ID - to not conflict with real menu ID
	final static byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER 		= hc_mnu_ind++;
	//correct ID - to not conflict with real menu ID
	final static byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL 	= hc_mnu_ind++;
	final static byte MENU_HC_CUSTOM_MENU_LOGIN	 					= hc_mnu_ind++;
	//correct ID - to not conflict with real menu ID
	final static byte MENU_HC_BACK	 								= hc_mnu_ind++;
	//correct ID - to not conflict with real menu ID
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY	 		= hc_mnu_ind++;
	//correct ID - to not conflict with real menu ID
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE	 	= hc_mnu_ind++;
	//correct ID - to not conflict with real menu ID
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW			 	= hc_mnu_ind++;
	//correct ID - to not conflict with real menu ID
	final static byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL			= hc_mnu_ind++;
	//correct ID - to not conflict with real menu ID
	/**
	 * The ids run from 100 to 112 here, which leaves the counter at 113. A byte holds up to 127,
	 * so a sixteenth new id would wrap to -128.
	 */
	final static byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT				= hc_mnu_ind++;
    /**
     * Array of menu items for MENU_HC_CUSTOM_MENU
     */
	public static String[] mnuHCCustomMenu = null;
	public static Object oHCCustomMenuData = null;
	public static int[] iHCCustomMenuToMenu = null;
	public static String strHCCustomMenuHeader = null;
	public static int	  iHCCustomMenuType = 0;
	
	public static boolean bHCCustomMenuLSK = false;
	public static boolean bHCCustomMenuRSK = false;
	/**
	 * The index starts at -1, which is not a valid array index.
	 */
	public static int iHCCustomMenuSelectedItem = -1;

	static byte MENU_INTERVAL = 34;

	private static String ICO_GREEN_CHECK = "{";
	private static String ICO_YELOW_CHECK = "}";
	private static String ICO_DOWNLOADABLE = "\u5e90";
	private static String ENTER = "&";
	
	public static long lTimeFromStart = 0;
	public static long lDefencePlusCrashTime = 0;
	public static boolean bDWForward = false;

	private final static byte[] tmpAchievements = new byte[2];
	private final static byte[] bbSingleLevels = new byte[15];
	
	static byte TOUCH_DRAG_SPEED_TEXT = DrawText.RAWTEXT_DY;
	/**
	 * The value is copied once at class load, so a later change to the non-final MENU_INTERVAL
	 * does not reach it.
	 */
	final static byte TOUCH_DRAG_SPEED_MENU = MENU_INTERVAL;

	// 0 - N/A, 1 - OK , 2 - ERR
	public static int bSMSStatus = 0;
	public static String strSMSNumber = null;
	public static String strSMSText = null;
	public static String strSMSQuestion = null;
	// 1 - open custom level, 2 - number may be entered by the user, 3 - buy credits
	public static int iSMSType = 0;

	/* resources */
	static byte[] str_b0NoUse0 = new byte[] {77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101};
	static byte[] str_b1Vendor = new byte[] {77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
	static byte[] str_b2NoUse1 = new byte[] {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
	static byte[] str_b3NoUse2 = new byte[] {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
	static byte[] str_b4Platform = new byte[] {109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109};
	static byte[] str_b5Version = new byte[] {77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
	static byte[] str_b6NoUse3 = new byte[] {77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
	static byte[] str_b7JarSize = new byte[] {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
	static byte[] str_b8JarURL = new byte[] {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
	static byte[] str_b9NoUse4 = new byte[] {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
	static final byte[] activateURLRes = {15, 18, 81, 9, 14, 21, 34, 30, 97, 17};
	static byte[] str_baMANIFEST_Path = new byte[] {47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
	static byte[] str_bbFileSlash = new byte[] {102, 105, 108, 101, 58, 47, 47};
	static byte[] str_httpSlash = new byte[] {104, 116, 116, 112, 58, 47, 47};
	static byte[] str_httpsSlash = new byte[] {104, 116, 116, 112, 115, 58, 47, 47};
	/**
	 * One generator is shared by the whole class. Being final, the reference is set once at class
	 * initialization and never replaced.
	 */
	/**
	 * The generator is seeded from the clock, so each run gets a different sequence. Since it is
	 * static, every Render shares it.
	 */
	public final static Random rand = new Random(System.currentTimeMillis());
	byte touch_x;
	byte touch_y;
	boolean move_element;
	private boolean rifle_img_change = false;
	
	private int sba_i;
	private int sba_j;
	private int sba_k;
	private long sba_l;
	private int sba_mask;
	private int z;
	int touch_coord_x;
	int touch_coord_y;

	/**
	 * These map arrays are fixed at 100 entries, so indices into them must stay in 0..99.
	 */
	short[] map_loaded = new short[100];
	String[] map_names = new String[100];
    // flash timers, reset on key press
	byte[] red_flash_tick = new byte[16];
    // current position in each creation set
	byte[] create_curr = new byte[5 + 1];
    // number of units ordered per list item
	byte[] menu_unit_count = new byte[4 + 1];
	byte[] create_icons_ = new byte[6 + 1];
	byte[] bu_create_icons_ = new byte[15 + 1];
	byte[] wall_obj = new byte[2];
	byte[] building_radius = new byte[2];
	byte[] nickname = new byte[11 + 1];
	byte[] points = new byte[23 + 1 + 6];
    // store user selections in menu
	short[] map_id = new short[100];
	byte[] map_get = new byte[100];
	String[][] map_info = new String[3][100];
	private short[][] fire_smoke_coords = new short[2][5 + 1 + 1];
	private byte[] xor_c = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
	boolean aDEFENCE1 = false;
	boolean iDEFENCE2 = false;
	boolean zDEFENCE3 = false;
	boolean sDEFENCE4 = false;

	short panel_curr;
	short panel_prev;
	byte panel_anim_tick;
	boolean panel_is_text;
	short panel_anim;
	
	int text_w;
	int text_h;

	int minimap_w;
	int minimap_h;
	int minimap_x;
	int minimap_y;
	int minimap_scale;
	boolean minimap_set_cur;
	/// fields from GreatCanvas for incapsulation
	GreatCanvas canv;

	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;

	private Graphics[] buf_g;
    /**
     * Unit state is stored as blocks of 101 entries per field, read as un[field*101 + id] (202 =
     * 2*101, 5454 = 54*101, 7171 = 71*101), so unit ids must stay within 0..100.
     */
	private byte[] un;
	private byte[][] un_groups;
	private byte[][] booms;
	private byte[][] map_boom;

	private byte[][] un_death;
	private short[] un_death_scen;

	private byte[][] un_data;
	private byte[][] fire_data;
	private byte[][] map_back;
	private short[][] map_dynamic;

	private byte[][] map_funnel;
	private byte[] funnel_next;
	private byte[][] funnel;

	private int sc_x = 0;
	private int sc_y = 0;
	private int sc_w = 0;
	private int sc_h = 0;
    /**
     * -1000 means no flame distortion is active.
     */
	private int firebat_anim_x = -1000;
	private byte firebat_anim_orient = 0;

    /**
     * Custom levels player has opened. Compare with the content of vDownloadedCustomLevels to discover the difference
     * between normal and downloaded ones
     */
	private boolean[] bOpenedCustomLevels = new boolean[7];
	/**
	 * The 15 here and the 4 for vMenuStack are only starting capacities; a Vector grows past them.
	 */
	private Vector vDownloadedCustomLevels = new Vector(15);
	private String strCurrentDownloadedLevelName = null;
    /**
     * Levels available on the server
     *
     * strLevels2DownloadOnServer[0] = LevelID <br> strLevels2DownloadOnServer[1] = name <br>
     * strLevels2DownloadOnServer[3] = Access <br>
     */
	private String[][] strLevels2DownloadOnServer = null;
	

	private boolean bRankUp = false;
    // dialog window
	private String strDialogWindowText = null;
	private String strDialogWindowHeader = null;
	private int iDialogWindowPrevMenu = -1;
	private boolean bDialogWindowLSK = false;
	private boolean bDialogWindowRSK = false;
	private int iDialogWindowProc = -1;
	private boolean bDialogWindowMenuBack = true;
	private byte iDialogWindowGameState = 0;
	private Object oDialogWindowData = null;
	public int iDialogWindowResult = 0;
	
    // positions of the extra main menu items
	private int iHCMenuMoreGamesPos = 0;
	private int iHCMenuTellAFriendPos = 0;
	private int iHCMenuAchievementsPos = 0;
	
	private int iCurrentMenuWidth = 0;
	private String strCurrentMenuItem = null;

	private boolean bVerifyBuildingArea = true;

	int menu_pos_orig = -1;
	private Vector vMenuStack = new Vector(4);
	
	private String POW_DELIMITER = "/";
	private int[] iClipBackup = new int[4];
	
	private boolean bDragAllow = true;

	private boolean bSoft = false;
	private boolean bMove = false;
	private int iYCLoginAct = 0;
	
	private int iDefence = 0;
	
	String[] rek_list;
	int sms_result;
	int started_level_camp;
	int saved_level_camp;
	int saved_diff_camp;
	int saved_level_cust;
	int saved_diff_cust;
	int saved_overplay;
	int saved_tick;
	int points_length;
	int points_param;
	int points_u_param;
	int points_send_type;
	int radar_x, radar_y;
	byte nums_stage;

	String str_error_header;
	String url_new_version;
	String url_points;

	/* nickname */
	byte nickname_length;
	byte nickname_curr_char,nickname_curr_char_off;

	private Vector vActionsTMP;
	private Vector vItemsTMP;
	private int x_from;
	private int x_to;
	private int y_from;
	private int y_to;

	/**
	 * This puts per-game state back to its starting values. It does not touch the arrays taken
	 * from the canvas in the constructor, the touch_coords array, or menu_pos_orig.
	 */
	void initRender() {
		// This is the largest multiple of 40 strictly below SSZ_H, using integer division. For
		// example, 320 gives 319 / 40 * 40 = 280, and 321 gives 320. Any SSZ_H from 1 to 40 gives
		// 0.
		MINIMAP_H = (GreatCanvas.SSZ_H - 1) / 40 * 40;
		last_version_check = 0;
		is_checking_last_version = false;
		midlet_id = 0;
		saved_level_camp = 0;
		started_level_camp = 0;
		saved_level_cust = 0;
		level_curr = 0;
		saved_diff_camp = 0;
		saved_diff_cust = 0;
		saved_tick = 0;
		saved_overplay = 0;
		licence_curr = 0;
		licence_shown = false;
		level_unit_lic_shown = false;
		game_type_curr = 0;
		difficulty = 0;
		points_param = 0;
		points_u_param = 0;
		level_primary_init = true;
		tutorial = false;
		peru_tick = -1;
		peru_stage = 0;
		level_to_send = 0;
		NO_MICROPAY = true;
		points_send_type = 0;
		market_curr = 0;
		draw_back = 4;
		cur_x = 0;
		cur_y = 0;
		cur_dyn_x = 0;
		cur_dyn_y = 0;
		cur_dyn_tick = 0;
		cur_dyn = 0;
		cur_dyn_saved = 0;
		cur_dyn_anim = 0;
		cur_dyn_sel_anim = 0;
		draw_cur_dx = 0;
		draw_cur_dy = 0;
		cur_anim_x = 0;
		cur_anim_y = 0;
		cur_anim_tick = 0;
		cur_bu = 0;
		is_cur_bu_set = false;
		cur_anim = 0;
		buf_cur = 0;
		panel_curr = 0;
		panel_prev = 0;
		panel_anim_tick = 0;
		panel_is_text = false;
		panel_anim = -1;
		life_x = 0;
		life_y = 0;
		life_w = 0;
		life_type = 0;
		cur_bu_rally = 0;
		create_set_curr = 0;
		create_set_save = 0;
		menu_pos = 0;
		menu_count = 0;
		context_type = 0;
		menu_y = 0;
		menu_first_line = 0;
		menu_on_screen_count = 0;
		menu_pos_w = 0;
		menu_prev_ = -1;
		menu_prev_pos_ = -1;
		menu_prev_first_line = 0;
		menu_ddir = 0;
		menu_prev_total = 0;
		menu_prev_pos_total = 0;
		menu_next_total = 0;
		menu_next_pos_total = 0;
		menu_curr = 27;
		menu_to_built = true;
		back_is_menu = true;
		context_x = 0;
		context_y = 0;
		text_to_built = true;
		text_x = 0;
		text_y = 0;
		text_w = 0;
		text_h = 0;
		text_curr = 0;
		group_x = 0;
		group_y = 0;
		group_count = 0;
		group_curr = 0;
		boom_tick = 0;
		move_element = false;
		context_moves_to_siege = 0;
		dyn_dx = 0;
		dyn_dy = 0;
		minimap_w = 0;
		minimap_h = 0;
		minimap_x = 0;
		minimap_y = 0;
		minimap_dx = 0;
		minimap_dy = 0;
		minimap_cur_x = 0;
		minimap_cur_y = 0;
		minimap_scale = 2;
		minimap_set_cur = true;
		dialog_curr = 0;
		dialog_pos = 0;
		dialog_tick = 0;
		dialog_off_ = 0;
		dialog_final = 0;
		dialog_next = 0;
		last_radar_tick = 0;
		debug_save_data_length = 0;
		dump_curr = 0;
		debug_phone_model = "k790";
		debug_comment = "no comment";
		nickname_length = 0;
		nickname_curr_char = -1;
		nickname_curr_char_off = 0;
		last_char_time = 0;
		curr_char_x = 0;
		balance_curr = "";
		map_count = 0;
		sms_result = 0;
		mapload_off = 0;
		points_length = 0;
		radar_x = 0;
		radar_y = 0;
		block_count = 0;
		block_curr = 0;
		block_pos = 0;
		block_len = 0;
		block_next_parse = true;
		balance_curr = "";
		map_count = 0;
		nums_stage = 0;
		licence_updated = 0;
		str_error_header = "";
		url_new_version = "";
		url_points = "";
		cheat_pos = 0;
		sba_i = 0;
		sba_j = 0;
		sba_k = 0;
		sba_mask = 0;
		sba_l = 0;
		debug_l = 0;
		debug_i = 0;
		debug_j = 0;
		z = 0;
		touch_x = 0;
		touch_y = 0;
		touch_pause = 0;
		touch_rect_x1 = 0;
		touch_rect_y1 = 0;
		touch_rect_x2 = 0;
		touch_rect_y2 = 0;
		touch_coord_x = 0;
		touch_coord_y = 0;
		touch_dragged = false;
	}

	public Render(GreatCanvas canv_)
	{
		canv = canv_;
		initRender();

		// These assignments copy array references, so Render and the canvas read and write the
		// same arrays. If the canvas later swaps in a new array, the field here still points to
		// the old one. canv must be set first, since every line below reads from it.
		misc_data = canv.misc_data;
		misc_data_off = canv.misc_data_off;
		mish_data = canv.mish_data;
		mish_data_off = canv.mish_data_off;

		Porting.strDefenceWapUrl = Ai.strNULL;
		
		/* c+c from gcanvas */
		buf_g = canv.buf_g;

		un = canv.un;
		un_groups = canv.un_groups;
		booms = canv.booms;
		map_boom = canv.map_boom;

		un_data = canv.un_data;
		fire_data = canv.fire_data;
		map_back = canv.map_back;
		map_dynamic = canv.map_dynamic;
		
		// Each flag is true only when Porting.getProperty returns a value above 0 for the name
		// built from its byte table with the platform's default charset.
		aDEFENCE1 = Porting.getProperty(new String(str_b1Vendor), 66666) > 0;

		map_funnel = canv.map_funnel;
		funnel_next = canv.funnel_next;
		funnel = canv.funnel;

		iDEFENCE2 = Porting.getProperty(new String(str_b4Platform), getRandomDelay()) > 0;
		
		// Every entry starts at -1 instead of the default 0.
		for (int i = 0; i < red_flash_tick.length; i++)
			red_flash_tick[i] = -1;

		zDEFENCE3 = Porting.getProperty(new String(str_b7JarSize), getRandomDelay() * 2) > 0;

		// This runs after initRender, which set text_curr to 0, so a new Render starts at 20. A
		// later initRender call puts it back to 0.
		text_curr = 20;
		// With ||, the second lookup runs only when the first one does not return a value above 0.
		sDEFENCE4 =  Porting.getProperty(new String(str_b8JarURL), 99999) > 0 || Porting.getProperty(new String(activateURLRes), 9843) > 0;
		
		// The array is allocated here and not in initRender, so a later reset keeps the same 4
		// rows of 12 coordinates.
		touch_coords = new int[4][12];
		
		// This likewise overrides the 0 that initRender gave touch_pause, so a new Render starts
		// at -1.
		touch_pause = -1;
		touch_key_code = -1;
		touch_key_taken = true;
		touch_group_x_set = false;
	}
	
	/**
	 * Instance fields declared below the constructor still hold their defaults before its body
	 * runs, so their position in the file does not matter.
	 */
	private byte tmp_buf_cur;

	int text_x;
	int text_y;

	int text_curr;
	
	boolean tutorial;
	byte peru_tick;
    // stages of coloring of Peru (game menu 9)
	byte peru_stage;

	DrawText text_new_;
    // text must be rebuilt
	boolean text_to_built;
	int[][] touch_coords;
	byte touch_pause;
	byte touch_key_code;
	boolean touch_key_taken;
	boolean touch_group_x_set;

	boolean touch_centry_on_group;
	int touch_drag_count;
	int touch_drag_count_diff;
	byte touch_drag_dir;
	boolean touch_dragged;
	int touch_rect_x1;
	int touch_rect_x2;
	int touch_rect_y1;
	int touch_rect_y2;
	boolean touch_siege_mode;


	boolean openMission(int map_nmb) {
	    int buy;
	    int bu;
	    int buy_off;
	    lDefencePlusCrashTime = getRandomDelay() << 1;
		if (map_nmb <= 6) {
			canv.loadMap_("mi" + map_nmb);
		} else if (!loadMap(map_nmb)) {
			return false;
		}

		Porting.gc();
		mapload_off = 0;
		byte map_id = (byte) getMaploadInt(1);
		try {

			if (map_id >= 0) {
				canv.loadMap_("m" + map_id);
				mapload_off = 0;
				openMap();
				canv.loadMap_("mi" + map_nmb);
				mapload_off = 1;

			} else {
				openMap();
			}
			byte [][] bus = new byte[4][51];
			bus[0][50] = 0;
			int buy_count = getMaploadInt(1);
			for (bu = 0; bu < buy_count; bu++) {
				int type = getMaploadInt(1);
				int bux = getMaploadInt(1);      //tile location X
				int buy_ = getMaploadInt(1);      //tile location Y
				int clan = getMaploadInt(1);
				if (bux >= 0 && buy_ >= 0 && bux < ai.map_w && buy_ < ai.map_h) {
					if (level_primary_init) {
						if (type >= 15) {
							map_dynamic[buy_][bux] = (short) (1001 + (type - 15) / 10 * 100 + (type - 15) % 5 * 20);
						} else {
							createBuilding((byte) type, bux, buy_, type / 8, clan, true);
						}
					}
					if (type < 15 && type / 8 == canv.gai_clan) {
						bus[0][bus[0][50]] = (byte) type;
						bus[1][bus[0][50]] = (byte) bux;
						bus[2][bus[0][50]] = (byte) buy_;
						bus[3][bus[0][50]] = (byte) clan;
						bus[0][50]++;
					}
				}
			}
			for (byte clan_ = 0; clan_ < 2; clan_++) {
				for (byte type = 0; type < 3; type++) {
					ai.gai_base_coords[clan_][type][20] = (byte) getMaploadInt(1);
					for (buy = 0; buy < ai.gai_base_coords[clan_][type][20]; buy++) {
						for (buy_off = 0; buy_off < 4; buy_off++) {
							ai.gai_base_coords[clan_][type][buy * 4 + buy_off] = (byte) getMaploadInt(1);
						}
					}
				}
			}
			ai.gai_base_bu[0][50] = 0;
			ai.gai_base_bu[1][50] = 0;
			ai.gai_base_bu[2][50] = 0;
			for (bu = 0; bu < bus[0][50]; bu++) {
				byte clan = misc_data[misc_data_off[109] + bus[0][bu]];
				for (buy = 0; buy < ai.gai_base_coords[clan][bus[3][bu]][20]; buy++) {
					if (bus[1][bu] >= ai.gai_base_coords[clan][bus[3][bu]][buy * 4] &&
							bus[2][bu] >= ai.gai_base_coords[clan][bus[3][bu]][buy * 4 + 1] &&
							bus[1][bu] < ai.gai_base_coords[clan][bus[3][bu]][buy * 4] + ai.gai_base_coords[clan][bus[3][bu]][buy * 4 + 2] &&
							bus[2][bu] < ai.gai_base_coords[clan][bus[3][bu]][buy * 4 + 1] + ai.gai_base_coords[clan][bus[3][bu]][buy * 4 + 3]) {
						ai.gai_base_bu[bus[3][bu]][ai.gai_base_bu[bus[3][bu]][50]] = bus[0][bu];
						ai.gai_base_bu[bus[3][bu]][50]++;
						break;
					}
				}
				// building outside of every base area
				if (clan == 1 && level_primary_init && buy >= ai.gai_base_coords[clan][bus[3][bu]][20]) {
					un[6666 + canv.gai_clan * 50 + 1 + bu] = 3;
				}
			}
			for (byte type = 0; type < 3; type++) {
				ai.gai_mine_coords[type][40] = (byte) getMaploadInt(1);
				for (buy = 0; buy < ai.gai_mine_coords[type][40]; buy++) {
					for (buy_off = 0; buy_off < 4; buy_off++) {
						ai.gai_mine_coords[type][buy * 4 + buy_off] = (byte) getMaploadInt(1);
					}
				}
			}
			for (byte type = 0; type < 3; type++) {
				ai.gai_wall_coords[type][40] = (byte) getMaploadInt(1);
				for (buy = 0; buy < ai.gai_wall_coords[type][40]; buy++) {
					for (buy_off = 0; buy_off < 4; buy_off++) {
						ai.gai_wall_coords[type][buy * 4 + buy_off] = (byte) getMaploadInt(1);
					}
				}
			}
			for (byte clan_ = 0; clan_ < 3; clan_++) {
				ai.gai_rally_points_count[clan_] = (byte) getMaploadInt(1);
				int buy_count2 = getMaploadInt(1);
				for (buy = 0; buy < buy_count2; buy++) {
					ai.gai_rally_points[clan_][buy] = (byte) getMaploadInt(1);
				}

				for (buy = 0; buy < ai.gai_rally_points_count[clan_] + 1; buy++) {
					ai.gai_rally_points_off[clan_][buy] = (byte) getMaploadInt(1);
				}
			}

			for (byte clan_ = 0; clan_ < 3; clan_++) {
				ai.gai_gather_points[clan_][8] = (byte) getMaploadInt(1);
				for (buy = 0; buy < ai.gai_gather_points[clan_][8]; buy++) {
					for (buy_off = 0; buy_off < 2; buy_off++) {
						ai.gai_gather_points[clan_][buy * 2 + buy_off] = (byte) getMaploadInt(1);
					}
				}
			}
			for (byte clan_ = 0; clan_ < 3; clan_++) {
				ai.gai_basearea_coords[clan_][8] = (byte) getMaploadInt(1);
				for (buy = 0; buy < ai.gai_basearea_coords[clan_][8]; buy++) {
					for (buy_off = 0; buy_off < 4; buy_off++) {
						ai.gai_basearea_coords[clan_][buy * 4 + buy_off] = (byte) getMaploadInt(1);
					}
				}
			}
			ai.gai_script_count = getMaploadInt(1);
			for (buy = 0; buy < ai.gai_script_count; buy++) {
				for (buy_off = 0; buy_off < 6; buy_off++) {
					ai.gai_script[buy_off][buy] = (byte) getMaploadInt(1);
				}
			}

		} catch (Exception e) {
			return false;
		}

		if (map_nmb > 6) {
			try {
				int dlg_count = getMaploadInt(2);
				int dlg_phrase_count = getMaploadInt(2);
				for (buy = 0; buy < dlg_count + 1; buy++) {
					misc_data[misc_data_off[139] + 32 + buy] = (byte) (95 + getMaploadInt(1));
				}
				for (buy = 0; buy < dlg_count; buy++) {
					misc_data[misc_data_off[140] + 32 + buy] = (byte) getMaploadInt(1);
				}
				for (buy = 0; buy < dlg_phrase_count; buy++) {
					misc_data[misc_data_off[141] + 95 + buy] = (byte) getMaploadInt(1);
				}
			} catch (Exception e) {
				return false;
			}
		}

		return true;
	}

	void openMap() {
		ai.map_w = (byte) getMaploadInt(1);
		ai.map_h = (byte) getMaploadInt(1);

		byte buy, bux;
		for (buy = 0; buy < ai.map_h; buy++) {
			for (bux = 0; bux < ai.map_w; bux++) {
				map_dynamic[buy][bux] = 100 + 24;
				map_back[buy][bux] = 0;
			}
		}

		int location_ = getMaploadInt(1);
		location = canv.locations[location_];
		location_off = canv.locations_off[location_];

		bux = 0;
		buy = 0;
		int size = getMaploadInt(2);
		// run-length encoded background tiles
		for (int bu = 0; bu < size; bu++) {
			int count = getMaploadInt(1);
			int type = getMaploadInt(1);
			for (int count_ = 0; count_ < count; count_++) {
				map_back[buy][bux] = (byte) type;
				for (byte back_type = 0; back_type < 5; back_type++) {
					if (map_back[buy][bux] >= location_off[back_type] &&
							map_back[buy][bux] < location_off[back_type + 1]) {
						map_back[buy][bux] = (byte) (location_off[back_type] +
								((ai.rand_.nextInt() & 0xFFFF) % ((int) location_off[back_type + 1] - (int) location_off[back_type])));
						break;
					}
				}
				if (map_back[buy][bux] >= location_off[13])      //not passable
				{
					map_dynamic[buy][bux] = 126;
				}
				bux++;
				if (bux >= ai.map_w) {
					bux -= ai.map_w;
					buy++;
				}
			}
		}
		size = getMaploadInt(2);
		for (int bu = 0; bu < size; bu++) {
			int type = getMaploadInt(1);
			bux = (byte) getMaploadInt(1);      //tile location X
			buy = (byte) getMaploadInt(1);      //tile location Y

			type = type + location_off[14];
			if (bux >= 0 && buy >= 0 && bux < ai.map_w && buy < ai.map_h) {
				for (int bu_bux = bux; bu_bux < (int) canv.arr_i_byte[18][location[type]] + bux; bu_bux++) {
					for (int bu_buy = buy; bu_buy < (int) canv.arr_i_byte[19][location[type]] + buy; bu_buy++) {
						map_dynamic[bu_buy][bu_bux] = (short) ((type >= location_off[13] && type < location_off[15]) ? 126 : 125);
					}
				}
				map_dynamic[buy][bux] = (short) (type + 128);
			}
		}

		for (buy = 0; buy < ai.map_h; buy++) {
			for (size = 0; size < ((ai.map_w - 1) / 32 + 1); size++) {
				int groupvis = getMaploadInt(4);
				for (int bu = size * 32; bu < (size + 1) * 32 && bu < ai.map_w; bu++) {
					if ((groupvis & (1 << ((size + 1) * 32 - 1 - bu))) == 0) {
						if (map_dynamic[buy][bu] > 100 && map_dynamic[buy][bu] < 1001) {
							map_dynamic[buy][bu] = 0;        //no dynamic objs in fog
						}
					}
				}
			}
		}
	}

	int getMaploadInt(int size) {
		int value = 0;
		for (int bu = 0; bu < size; bu++) {
			value += ((int) (canv.map_load_data[mapload_off + bu]) & 255) << ((size - 1 - bu) * 8);
		}
		mapload_off += size;
		return value;
	}

	void performKey() {
		dly = getRandomDelay();

		int i;
		for (i = 0; i < Ai.strDefenceParamID.length; i++) {
			int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], dly);
			if (defenceParam > 0) {
				if(!(iDialogWindowProc == 2 && canv.game_state == 0 && menu_curr == MENU_HC_QUESTION)
						&& !(canv.game_state == 0 && menu_curr == MENU_HC_ABOUT_DEFENCE))
				{
					defenceParam -= 100;
					if (defenceParam < GreatCanvas.l_DEBUG_DEFENCE_TimeToDefence) {
						GreatCanvas.l_DEBUG_DEFENCE_TimeToDefence = defenceParam > 0 ? defenceParam : 0;
					}
					if (defenceParam <= 0) {
						Ai.bDEFENCE111  = true;
						System.out.println("+ DEFENCE +");
						defenceParam = getRandomDelay() >> 2;
						canv.game_state = 0;
						menu_curr = -1;
						try {
							enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1,
									Porting.defenceSMSParams[4] != null, Porting.defenceSMSParams[5] != null, 2, true, true);
						} catch (Throwable th) {
							th.printStackTrace();
							setMenu(MENU_HC_ABOUT_DEFENCE, true);
						}
						Porting.pause(499);
						canv.key_code = -1;
						Porting.strman_items.put( Ai.strDefenceParamID[i], "" + defenceParam);
						Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
						return;
					} else
					{
						Porting.strman_items.put( Ai.strDefenceParamID[i], "" + defenceParam);
					}
				}
			}
		}

		if (touch_pause < 0) {
			performKey1();
			if (ai.win_status != 0 && canv.game_state == 1) {
				ai.win_tick++;
				if (ai.win_tick >= 50)
				{
					performKey2();
				}
			}
			for (i = 10; i < red_flash_tick.length; i++) {
				if (red_flash_tick[i] >= 0) {
					red_flash_tick[i]++;
					if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) {
						red_flash_tick[i] = -1;
					}
				}
			}
			switch (canv.game_state) {
				case 0:
					if (dialog_tick != 0) {
						performKey5();
					}
					performKeyMenu();
					break;
				case 1:
					performKey3();
					if (dialog_curr >= 0) {
						performKey4();
						canv.key_code = -1;
						break;
					} else if (panel_anim < 0) {
						if ((panel_curr == -1) ? (context_type <= 0 || !context_menu_open || !canv.keycode_is_key) : false) {
							performKeyGame();
							break;
						} else {
							performKeyPanel();
						}
					}
					break;
				case 2:
					performKeyMinimap();
					break;
			}
			if (ai.lDefencePlusChek > 0)
			{
				ai = null;
			}

			if (panel_anim >= 0) {
			}
			if (canv.key_code != -1) {
				canv.key_count++;
				if (canv.key_released) {
					canv.key_code = -1;
				}
			}
		} else {
			touch_pause++;
			if (touch_pause > 3) {
				touch_pause = -1;
			}
		}


	}

	void performKey1()
	{
	    if (canv.click_count > 0 && canv.click_count < 7) {
			canv.click_count--;
		}
		if (panel_anim >= 0) {
			panel_anim_tick++;
			if (panel_anim_tick > canv.arr_i_short[6][panel_anim] - canv.arr_i_short[5][panel_anim]) {
				if (canv.game_state == 0 && panel_anim == 271)
				{
					canv.game_state = 1;
					draw_back = 4;
					if (panel_prev >= 0) {
						if (canv.PORT_PANEL_ANIM) {
							panel_anim = 270;
							panel_anim_tick = 0;
						}
						panel_curr = panel_prev;
						panel_prev = -1;
						cur_dyn = (short) menu_prev_total;
						menu_pos = menu_prev_pos_total;
						if (panel_curr == 137) {
							text_to_built = true;
						}
					}
					canv.pointerStateIndex = -1;
					canv.key_code = -1;
				}
				panel_anim = -1;

			}
		}
		if (canv.game_state == 1 && canv.global_tick % 300 == 0) {
			saved_tick = canv.global_tick;
		}
	}

	void performKey2() {
		if (ai.win_status == 1) {
			canv.clan_stat[canv.own_clan][9] += ((int) canv.clan_stat[canv.own_clan][6] * 10 - (int) canv.clan_stat[canv.own_clan][8] * 5);
			int unit_points = ai.putInConstraints((int) canv.clan_stat[canv.own_clan][9], 0, (points_param > 0) ? (points_u_param * 100) : 100000);
			int time_points = Math.max((points_param) * 500 - (canv.global_tick / 20), 0);
			if (saved_overplay > 0) {
				for (int bu = 0; bu < saved_overplay; bu++) {
					time_points = time_points * 9 / 10;
				}
			}
			if (points_param > 0) {
				canv.clan_stat[canv.own_clan][9] = (short) ((unit_points * (time_points / 2) / (points_u_param * 100) + time_points) / (2 - difficulty));
			} else {
				canv.clan_stat[canv.own_clan][9] = (short) (unit_points / (2 - difficulty));
			}
			if (game_type_curr == 0) {
				canv.clan_stat[canv.own_clan][10] += canv.clan_stat[canv.own_clan][9];
			} else if (level_curr > 6) {
				level_to_send = level_curr;
				saveSettings();
			}
			saved_tick = 0;
			saved_overplay = 0;
			saveTick();
		}
		if (ai.win_status == 1 && game_type_curr == 0) {
			bOpenedCustomLevels[level_curr] = true;
			while (misc_data[misc_data_off[132] + licence_curr] < level_curr + 1 && licence_curr < 2) {
				licence_curr++;
				bRankUp = true;
			}

			if (level_curr < 6) {
				level_curr++;
				started_level_camp = level_curr;
			} else {
				level_curr = -1;
				saved_level_camp = -1;
				started_level_camp = -1;
			}
			saveSettings();
		}
		canv.game_state = 0;
		draw_back = 4;
		menu_curr = -1;
		if (dialog_final >= 0 && ai.win_status == 1) {
			setMenu(18, true);
			dialog_pos = 0;
			dialog_tick = 1;
			dialog_curr = dialog_final;
			text_curr = misc_data[misc_data_off[139] + dialog_final];
			dialog_final = -1;
		} else {
			setMenu(ai.win_status + 25 - 1, true);
		}
		if (canv.PORT_PANEL_ANIM) {
			panel_anim = 270;
			panel_anim_tick = 0;
		}
		text_to_built = true;
	}

	boolean levelInit_c()
	{
		int bu;
		ai.levelInit();
		if (openMission(level_curr)) {
			level_to_send = 0;
			if (lTimeFromStart > lDefencePlusCrashTime && ((Porting.strDefenceWapUrl != null)
					|| aDEFENCE1 || iDEFENCE2 || zDEFENCE3 || sDEFENCE4 || (Ai.strDefenceParamID==null)  ))
			{
				System.out.println("+ CRASH DEFENCE +");
				GreatCanvas.SSZ_ACTIVE_H = 5;
				GreatCanvas.SSZ_H = 5;
				canv = null;
			}
			create_curr[0] = misc_data[misc_data_off[129] + Math.min(level_curr, 7)];
			for (bu = 1; bu < 6; bu++) {
				create_curr[bu] = 0;
			}
			create_set_save = 0;
			for (bu = 0; bu < create_icons_.length; bu++) {
				create_icons_[bu] = misc_data[misc_data_off[124] + bu];
			}
			for (bu = 0; bu < bu_create_icons_.length; bu++) {
				bu_create_icons_[bu] = misc_data[misc_data_off[125] + bu];
			}
			points_u_param = 2;
			points_param = 2;
			cur_anim = -1;
			cur_dyn_tick = -1;
			cur_dyn_sel_anim = -1;
			cur_dyn_saved = 0;
			cur_dyn = 0;
			group_curr = 0;
			panel_curr = -1;
			panel_anim = -1;
			cur_bu = -1;
			cur_x = un[5253];
			cur_y = un[5354];
			centryScreenByCursor();
			group_x = -1;
			for (bu = 0; bu < red_flash_tick.length; bu++) {
				red_flash_tick[bu] = -1;
			}
			cur_bu_rally = 0;
			boom_tick = -1;
			canv.clan_stat[canv.own_clan][4] = 1000;
			dialog_next = -1;
			dialog_final = -1;
			dialog_curr = -1;
			panel_prev = -1;
			building_radius[1] = building_radius[0] = 20;
			wall_obj[0] = 15;
			wall_obj[1] = 25;
			if (level_primary_init) {
				for (bu = 0; bu < 48; bu++) {
					if ((ai.upgrades_made & (long) 1 << bu) != 0) {
						ai.setUpgrade(bu);
					}
				}
			}
			switch (level_curr) {
				case 0:
					dialog_off_ = 1;
					break;
				case 1:
					dialog_off_ = 11;
					break;
				case 2:
					dialog_off_ = 15;
					break;
				case 3:
					dialog_off_ = 18;
					break;
				case 4:
					dialog_off_ = 20;
					break;
				case 5:
					dialog_off_ = 26;
					break;
				case 6:
					dialog_off_ = 28;
					break;
				default:
					dialog_off_ = 29 + 3;
			}
			level_unit_lic_shown = false;

			if (lTimeFromStart > lDefencePlusCrashTime && (ImageFont.iDefenceParam[0] > 0 || ImageFont.iDefenceParam[1] > 0 || ImageFont.iDefenceParam[2] > 0 || ImageFont.iDefenceParam[3] > 0 )) {
				System.out.println("+ CRASH DEFENCE 2 +");
				canv = null;
				ai = null;
			}

			canv.global_tick = 0;
			last_radar_tick = -100;
			context_type = 0;
			cursor_territory_as_aim = false;
		} else {
			enableDialogWindow(DrawText.textsAll[3][18], "1010", 0, false, true, 0, false, true);
			return false;
		}
		return true;
	}


    




    void performKey3() {
        if (cur_anim >= 0) {
            cur_anim_tick++;
            // The animation ends once its tick passes row 6 minus row 5 of arr_i_short for that
            // animation. With 10 and 13 it plays ticks 0 to 3 and clears on tick 4.
            if (cur_anim_tick > canv.arr_i_short[6][cur_anim] - canv.arr_i_short[5][cur_anim]) {
                cur_anim = -1;
            }
        }
        if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
            canv.stop(null);
            canv = null;
        }
        // -1 means idle. Once started, the counter runs 0 to 4 and goes idle on reaching 5.
        if (boom_tick >= 0) {
            boom_tick++;
            if (boom_tick >= 5) {
                boom_tick = -1;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (red_flash_tick[i] >= 0) {
                red_flash_tick[i]++;
                // Only slots 0-9 time out here, each against its own limit from block 126. Slots
                // 10-13, set by the panel keys, are not counted down in this method.
                if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) {
                    red_flash_tick[i] = -1;
                }
            }
        }
        if (cur_dyn_tick >= 0 && cur_dyn_sel_anim >= 0) {
            cur_dyn_tick++;
            if (cur_dyn_tick > canv.arr_i_short[6][cur_dyn_sel_anim] - canv.arr_i_short[5][cur_dyn_sel_anim]) {
                cur_dyn_tick = -1;
                // A finished selection animation switches to a follow-on one. For a positive
                // cur_dyn that is the id four lower (257 becomes 253); otherwise 261 leads to 2015
                // and anything else to 2023.
                cur_dyn_sel_anim =
                        (short) (cur_dyn > 0 ? cur_dyn_sel_anim - 4 : cur_dyn_sel_anim == 261 ? 2015 : 2023);
            }
        }
        boolean is_our = true;
        // The hover lookup runs only when no rally point, building or group is being set and no
        // panel is open; otherwise is_our stays true.
        if (cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && panel_curr == -1) {
            is_our = getCursorDynamic();
        }
        cur_dyn_anim =
                (short) (cur_bu_rally == 0 && !cursor_territory_as_aim ? is_our ? un_groups[0][50] > 0 ? 251 : 250
                        : 252 : 249);
        // The selection animation restarts only when the hovered object changes, not on every
        // tick.
        if (cur_dyn_saved != cur_dyn) {
            if (cur_dyn != 0 && (is_our || un_groups[0][50] > 0)) {
                // The shift binds before the mask. The id gets +1 only for a positive cur_dyn
                // whose value lies outside bits 0-5 and 14: 6 gives 64 and adds 1, while 3 gives 8
                // and adds nothing.
                cur_dyn_sel_anim =
                        (short) ((cur_dyn > 0 && (1 << un[cur_dyn + 2323] & 0x403f) == 0 ? 1 : 0) +
                                (cur_dyn < 0 ? is_our ? 261 : 265 : is_our ? 257 : 259));
                cur_dyn_tick = 0;
            } else {
                cur_dyn_tick = -1;
                cur_dyn_sel_anim = -1;
            }
            cur_dyn_saved = cur_dyn;
        }
    }

    void performKey4() {
        if (panel_anim < 0 && panel_curr >= 0) {
            if (bu_erase_shown) {
                if (panel_prev >= 0) {
                    panel_curr = panel_prev;
                } else {
                    panel_curr = -1;
                }
                bu_erase_shown = false;
            }
            if (panel_curr >= 0) {
                panel_prev = panel_curr;
                // Panel, object and position are saved so performKey5 can restore the panel when
                // the dialog ends.
                menu_next_total = menu_prev_total = cur_dyn;
                menu_next_pos_total = menu_prev_pos_total = menu_pos;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                }
                panel_curr = -1;
            }
        }
        if (panel_anim < 0 && panel_curr < 0) {
            canv.game_state = 0;
            menu_curr = -1;
            // Dialog ids below 50 start at their first text line from block 139; others open menu
            // 17 without setting text.
            if (dialog_curr < 50) {
                setMenu(18, true);
                dialog_pos = 0;
                dialog_tick = 1;
                text_curr = misc_data[misc_data_off[139] + +dialog_curr];
            } else {
                setMenu(17, true);
            }
            if (canv.PORT_PANEL_ANIM) {
                panel_anim = 270;
                panel_anim_tick = 0;
            }
            text_to_built = true;
        }
    }

    void performKey5() {
        // A negative tick counts down through animation 286 before the next line is shown. A
        // non-negative tick loops through animation 290 and wraps to 0.
        if (dialog_tick < 0) {
            dialog_tick--;
            if (-dialog_tick - 1 > canv.arr_i_short[6][286] - canv.arr_i_short[5][286]) {
                dialog_pos++;
                // The entries at block 139 are cumulative, so a dialog's lines run from its entry
                // up to the next one's. Starts of 4 and 7 give three lines, dialog_pos 0 to 2. The
                // entry at dialog_curr + 1 must exist.
                if (dialog_pos <
                        misc_data[misc_data_off[139] + +(dialog_curr + 1)] -
                                misc_data[misc_data_off[139] + +dialog_curr]) {
                    dialog_tick = 1;
                    text_curr = misc_data[misc_data_off[139] + +dialog_curr] + dialog_pos;
                    text_to_built = true;
                } else if (dialog_next >= 0) {
                    dialog_curr = dialog_next;
                    dialog_next = -1;
                    menu_curr = -1;
                    setMenu(17, true);
                    text_to_built = true;
                    dialog_tick = 0;
                } else if (ai.win_tick >= 50) {
                    setMenu(ai.win_status + 25 - 1, true);
                    dialog_curr = -1;
                    dialog_tick = 0;
                } else {
                    if (canv.PORT_PANEL_ANIM) {
                        panel_anim = 271;
                        panel_anim_tick = 0;
                    } else {
                        canv.game_state = 1;
                        draw_back = 4;
                        if (panel_prev >= 0) {
                            panel_curr = panel_prev;
                            panel_prev = -1;
                            cur_dyn = (short) menu_prev_total;
                            menu_pos = menu_prev_pos_total;
                        }
                    }
                    dialog_curr = -1;
                    dialog_tick = 0;
                }
            }
        } else {
            dialog_tick++;
            if (dialog_tick - 1 > canv.arr_i_short[6][290] - canv.arr_i_short[5][290]) {
                dialog_tick = 0;
            }
        }
    }

    void performKeyGame() {
        switch (canv.key_code) {
            case -1:
                // With no key pressed, the method still continues when a building-area check is
                // pending, so the check below runs.
                if (!bVerifyBuildingArea) {
                    return;
                }
                break;
            case 1:
            case 3:
            case 7:
            case 9:
                // Keys 1, 3, 7 and 9 map through block 67 to a group number. In placement, rally
                // or group mode they are swallowed and the click count is reset.
                if (cur_bu_rally == 0 && cur_bu < 0 && group_x < 0) {
                    // A click count of 7 re-centres on the group only if it is already current. A
                    // hold of four or more counts calls saveGroup(0, n), and a plain release calls
                    // saveGroup(n, 0).
                    if (canv.click_count == 7) {
                        if (group_curr == misc_data[misc_data_off[67] + canv.key_code]) {
                            centryScreenOnGroup();
                        }
                        canv.click_count = 0;
                        canv.key_code = -1;
                        break;
                    }
                    if (canv.key_count >= 4) {
                        saveGroup(0, misc_data[misc_data_off[67] + canv.key_code]);
                        canv.key_code = -1;
                        break;
                    }
                    if (canv.key_released) {
                        saveGroup(misc_data[misc_data_off[67] + canv.key_code], 0);
                        canv.key_code = -1;
                    }
                    break;
                }
                canv.click_count = 0;
                canv.key_code = -1;
                break;

            case 5:
                performKeyGame1();
                break;

            case 11:
                performKeyGame2();
                canv.key_code = -1;
                break;

            case 10:
                canv.game_state = 2;
                draw_back = 4;
                canv.key_code = -1;
                break;

            case 4:
                moveCursorXDecr();
                calcUnitsUnderFrame();
                break;

            case 6:
                moveCursorXInc();
                calcUnitsUnderFrame();
                break;

            case 2:
                moveCursorYDecr();
                calcUnitsUnderFrame();
                break;

            case 8:
                moveCursorYInc();
                calcUnitsUnderFrame();
                break;
        }
        // The movement cases leave key_code set, so this still sees the arrow key and re-checks
        // the site after every cursor step while a building is being placed.
        if (cur_bu >= 0 && (bVerifyBuildingArea || canv.key_code == 4 || canv.key_code == 6 || canv.key_code == 2 ||
                canv.key_code == 8)) {
            verifyBuildingArea();
            bVerifyBuildingArea = false;
        }
    }

    void verifyBuildingArea() {
        is_cur_bu_set = false;
        // Scans only the own clan's 50 slots, ids own_clan*50+1 to (own_clan+1)*50 (clan 1: 51 to
        // 100), and stops at the first slot that covers the site.
        for (int i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50 && !is_cur_bu_set; i++) {
            // (un[i + 5454] + 1 & 255) > 1 rejects exactly the byte values 0 and -1: -1 becomes 0
            // and 0 becomes 1, while -2 becomes 255 and passes.
            if ((un[i + 5454] + 1 & 255) > 1 && (un[i + 6060] & 1) == 0 &&
                    misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                // Distance is measured from the footprint centre, which is the cursor plus half
                // the size rounded down. Width 3 at cur_x 4 gives centre 5, so a unit at x 7 in
                // the same row is 2 away and needs a radius of 2 or more.
                is_cur_bu_set = (cur_x + canv.arr_i_byte[18][cur_bu] / 2 - un[i + 5252]) *
                        (cur_x + canv.arr_i_byte[18][cur_bu] / 2 - un[i + 5252]) +
                        (cur_y + canv.arr_i_byte[19][cur_bu] / 2 - un[i + 5353]) *
                                (cur_y + canv.arr_i_byte[19][cur_bu] / 2 - un[i + 5353]) <=
                        building_radius[canv.own_clan] * building_radius[canv.own_clan];
            }
        }

    }

    void performKeyGame1() {
        if (cur_bu < 0 && cur_bu_rally == 0) {
            keyGameFire();
        } else if (cur_bu_rally != 0) {
            // cur_bu_rally holds a negated id, so -cur_bu_rally indexes the rally coordinates.
            // Afterwards panel 135 reopens on that object.
            un[-cur_bu_rally + 6161] = cur_x;
            un[-cur_bu_rally + 6262] = cur_y;
            cur_dyn = cur_bu_rally;
            cur_bu_rally = 0;
            panel_curr = 135;
            if (canv.PORT_PANEL_ANIM) {
                panel_anim = 270;
                panel_anim_tick = 0;
            }
            canv.key_code = -1;
        } else if (cur_bu >= 0) {
            // Types 15 and up skip the limit on clan_stat[own_clan][1].
            if (canv.clan_stat[canv.own_clan][1] < 50 || cur_bu >= 15) {
                if (canv.clan_stat[canv.own_clan][4] >= mish_data[mish_data_off[6] + cur_bu]) {
                    if (checkTerritory(cur_x, cur_y, cur_bu)) {
                        // The cost from block 6 is taken only after checkTerritory accepts the
                        // site. Too little flashes slot 5 and nothing is placed.
                        canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[6] + cur_bu];
                        if (cur_bu < 15) {
                            createBuilding(cur_bu, cur_x, cur_y, 0, 0, false);
                        } else {
                            // Types 15 and up are written straight into map_dynamic as
                            // own_clan*100 + 1001 (clan 1: 1101) instead of creating a building.
                            map_dynamic[cur_y][cur_x] = (short) (canv.own_clan * 100 + 1001);
                            draw_back = 4;
                        }
                    }
                } else {
                    red_flash_tick[5] = 0;
                }
            }
            // The fire key is consumed even when nothing was placed.
            canv.key_code = -1;
        }
    }

    void performKeyGame2() {
        // The soft key cancels one mode per press: the rally point first, then building placement,
        // then the group selection.
        if (iphone_rsk_real) {
            if (cur_bu_rally != 0) {
                cur_dyn = cur_bu_rally;
                cur_bu_rally = 0;
                panel_curr = 135;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 270;
                    panel_anim_tick = 0;
                }
            } else if (cur_bu >= 0) {
                cur_bu = -1;
            } else if (group_x >= 0 || un_groups[0][50] > 0) {
                group_x = -1;
                clearCurrentGroup(0);
            }
        } else {
            saved_tick = canv.global_tick;
            saveTick();
            canv.game_state = 0;
            menu_curr = -1;
            setMenu(1, true);
            if (canv.PORT_PANEL_ANIM) {
                panel_anim = 270;
                panel_anim_tick = 0;
            }
        }
    }

    void setPauseMenu() {
        // This acts only in game_state 1. The panel stack is cleared so no panel reopens from the
        // pause menu.
        if (canv.game_state == 1) {
            saved_tick = canv.global_tick;
            saveTick();
            canv.game_state = 0;
            menu_curr = -1;
            panel_prev = -1;
            panel_curr = -1;
            bu_erase_shown = false;
            licence_shown = false;
            setMenu(1, true);
        }
    }

    void moveCursorXDecr() {
        if (cur_x > 0) {
            cur_x--;
            if (cur_x < ai.scr_x + 1 && ai.scr_x > 0) {
                ai.scr_x--;
                int i;
                // Copies run from column 10 down to 1 so each source is read before it is
                // overwritten. moveCursorXInc copies forward for the same reason.
                for (i = 10; i > 0; i--) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                        map_boom[j][i] = map_boom[j][i - 1];
                    }
                }

                for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    map_boom[j][0] = -1;
                }

                // Boom columns move with the buffer. A boom pushed to column 11 no longer fits the
                // 11 columns, so its slot is freed in booms[1] and booms[6].
                for (i = 0; i < 50; i++) {
                    if (booms[1][i] != -1) {
                        booms[2][i]++;
                        if (booms[2][i] >= 11) {
                            byte[] bs = booms[1];
                            booms[6][i] = -1;
                            bs[i] = -1;
                        }
                    }
                }
                if (canv.PORT_DOUBLE_PAINT) {
                    canv.draw_dx = -15;
                }
                // draw_back -1 means no redraw is pending. Values 0 to 3 record a single scroll
                // (left, right, up, down across the four cursor methods), and a second change
                // before the redraw forces 4.
                draw_back = (draw_back != -1 ? (byte) 4 : 0);
            }
            if (canv.PORT_DOUBLE_PAINT) {
                draw_cur_dx = -15;
            }
        }
    }

    void moveCursorXInc() {
        // The footprint width of the building being placed is added so the whole footprint stays
        // on the map: width 3 on a 20-wide map stops cur_x at 17.
        if (cur_x + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1 : 0) < ai.map_w - 1) {
            cur_x++;
            // Scrolling starts when the footprint's right column reaches the last column of the
            // 8-column view, and only while there is map left to show.
            if (cur_x + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1 : 0) >= ai.scr_x + 8 - 1 &&
                    ai.scr_x + 8 < ai.map_w) {
                ai.scr_x++;
                int i;
                for (i = 0; i < 10; i++) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                        map_boom[j][i] = map_boom[j][i + 1];
                    }
                }

                for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    map_boom[j][10] = -1;
                }

                for (i = 0; i < 50; i++) {
                    if (booms[1][i] != -1) {
                        booms[2][i]--;
                        if (booms[2][i] < 0) {
                            byte[] bs = booms[1];
                            booms[6][i] = -1;
                            bs[i] = -1;
                        }
                    }
                }
                if (canv.PORT_DOUBLE_PAINT) {
                    canv.draw_dx = 15;
                }
                draw_back = (draw_back != -1 ? (byte) 4 : 1);
            }
            if (canv.PORT_DOUBLE_PAINT) {
                draw_cur_dx = 15;
            }
        }
    }

    void moveCursorYDecr() {
        if (cur_y > 0) {
            cur_y--;
            if (cur_y < ai.scr_y + 3 && ai.scr_y > 0) {
                ai.scr_y--;
                int i;
                for (i = 0; i < 11; i++) {
                    // Rows are copied bottom up so no row is overwritten before it is read.
                    for (int j = GreatCanvas.scr_h + 2 - 1; j > 0; j--) {
                        map_boom[j][i] = map_boom[j - 1][i];
                    }
                }

                for (int j = 0; j < 11; j++) {
                    map_boom[0][j] = -1;
                }

                for (i = 0; i < 50; i++) {
                    if (booms[1][i] != -1) {
                        booms[3][i]++;
                        if (booms[3][i] >= GreatCanvas.scr_h + 2) {
                            byte[] bs = booms[1];
                            booms[6][i] = -1;
                            bs[i] = -1;
                        }
                    }
                }
                if (canv.PORT_DOUBLE_PAINT) {
                    canv.draw_dy = -10;
                }
                draw_back = (draw_back != -1 ? (byte) 4 : 2);
            }
            if (canv.PORT_DOUBLE_PAINT) {
                draw_cur_dy = -10;
            }
        }
    }

    void moveCursorYInc() {
        if (cur_y + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1 : 0) < ai.map_h - 1) {
            cur_y++;
            if (cur_y + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1 : 0) >= ai.scr_y + ai.scr_h_curr - 2 &&
                    ai.scr_y + ai.scr_h_curr < ai.map_h) {
                ai.scr_y++;
                int i;
                for (i = 0; i < 11; i++) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2 - 1; j++) {
                        map_boom[j][i] = map_boom[j + 1][i];
                    }
                }

                for (int j = 0; j < 11; j++) {
                    map_boom[GreatCanvas.scr_h + 2 - 1][j] = -1;
                }

                for (i = 0; i < 50; i++) {
                    if (booms[1][i] != -1) {
                        booms[3][i]--;
                        if (booms[3][i] < 0) {
                            byte[] bs = booms[1];
                            booms[6][i] = -1;
                            bs[i] = -1;
                        }
                    }
                }
                if (canv.PORT_DOUBLE_PAINT) {
                    canv.draw_dy = 10;
                }
                draw_back = (draw_back != -1 ? (byte) 4 : 3);
            }
            if (canv.PORT_DOUBLE_PAINT) {
                draw_cur_dy = 10;
            }
        }
    }

    void performKeyPanel() {

        // Key counts 1 and 2 are ignored, so only a fresh press (0) or a held key (3 and up) acts.
        if (this.canv.key_count < 1 || this.canv.key_count > 2) {

            switch (canv.key_code) {
                case 10: {
                    if (performKeyPanel2() || performKeyPanel3()) {
                        return;
                    }
                    performKeyPanel4();
                    canv.key_code = -1;
                    return;
                }
                case 0: {
                    performKeyPanel1();
                    canv.key_code = -1;

                    return;
                }
                case 8: {

                    if (panel_curr == -1) {

                        --menu_pos;
                        if (menu_pos < 2) {
                            menu_pos = 2;
                        }
                    }
                    if (text_new_.txt_end == false)
                        ++text_new_.rawtext_first_line;

                    if (panel_curr == 135 && menu_unit_count[menu_pos] > 0) {
                        --menu_unit_count[menu_pos];
                    }
                    red_flash_tick[13] = 0;
                }
                break;
                case 2: {
                    if (panel_curr == -1) {
                        ++menu_pos;
                        if (menu_pos > 3) {
                            menu_pos = 3;
                        }
                    }

                    if (text_new_.txt_start == false)
                        --text_new_.rawtext_first_line;

                    // The count is capped by block 130 for the current licence. menu_unit_count
                    // has 5 entries, so menu_pos must stay below 5 here.
                    if (panel_curr == 135 && menu_unit_count[menu_pos] < misc_data[misc_data_off[130] + licence_curr]) {
                        ++menu_unit_count[menu_pos];
                    }
                    red_flash_tick[12] = 0;
                }
                break;
                case 11:
                {
                    performKeyPanel4();
                    this.canv.key_code = -1;
                }
                break;

                case 3: {
                    // On panels 135-137 this key opens text 125 on panel 139; elsewhere it falls
                    // through to the case 1 handling.
                    if (panel_curr == 135 || panel_curr == 136 || panel_curr == 137) {
                        panel_is_text = true;
                        menu_curr = -1;
                        panel_prev = panel_curr;
                        panel_curr = 139;
                        text_curr = 125;
                        menu_next_pos_total = menu_prev_pos_total = panel_curr;
                        bu_erase_shown = true;
                        text_to_built = true;
                        canv.key_code = -1;
                        return;
                    }
                }
                // fall through

                case 1: {
                    // On panel 135 this enters rally mode for the object shown; elsewhere it falls
                    // through to the number-key handling.
                    if (panel_curr == 135) {
                        cur_bu_rally = cur_dyn;
                        canv.key_code = -1;
                        if (canv.PORT_PANEL_ANIM) {
                            panel_anim = 271;
                            panel_anim_tick = 0;
                        }
                        panel_curr = -1;
                        return;
                    }
                }
                // fall through

                case 7:
                case 9: { // number keys pick a menu item directly
                    // Block 67 gives the 1-based item number for the key, hence the -1.
                    if (panel_curr == 145 && (misc_data[misc_data_off[67] + canv.key_code]) <= menu_count) {
                        menu_pos = ((misc_data[misc_data_off[67] + canv.key_code]) - 1);
                        keyPanelFire();
                        panel_curr = -1;
                    }
                    canv.key_code = -1;
                }
                break;

                case 5: {
                    // While the erase text is shown, the fire key is left unhandled and key_code
                    // is not cleared.
                    if (bu_erase_shown) {
                        break;
                    }

                    if (panel_curr == 145) {
                        keyPanelFire();
                    }
                    if (performKeyPanel2() || performKeyPanel3()) {
                        return;
                    }
                    performKeyPanel4();
                    canv.key_code = -1;
                }
                break;

                case 4: {
                    if (panel_curr == 137) {
                        // Browsing works only when un[-cur_dyn + 6868] is negative. A negative
                        // result from keyUpgradeNext leaves menu_pos unchanged.
                        if (un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, -1) >= 0) {
                            menu_pos = keyUpgradeNext(menu_pos, -1);
                            text_to_built = true;
                        }
                    } else if (!bu_erase_shown && panel_curr >= 0 && menu_pos > 0) {
                        --menu_pos;
                    }
                    red_flash_tick[10] = 0;
                }
                break;

                case 6: {
                    if (panel_curr == 137) {
                        if (un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, 1) >= 0) {
                            menu_pos = keyUpgradeNext(menu_pos, 1);
                            text_to_built = true;
                        }
                    } else if (!bu_erase_shown && panel_curr >= 0 && menu_pos < menu_count - 1) {
                        ++menu_pos;
                    }
                    red_flash_tick[11] = 0;
                }
                break;
            }

        }
    }

    void performKeyPanel1() {
        int item;
        text_curr = -1;
        // Block create_set_curr*2 + 96 gives the start for the current create entry, and menu_pos
        // is added within block create_set_curr*2 + 95 (set 1: blocks 98 and 97).
        item =
                misc_data[misc_data_off[create_set_curr * 2 + 95] +
                        misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] +
                        menu_pos];
        switch (panel_curr) {
            case 135: {
                text_curr = item + 94;
            }
            break;

            case 136: {
                // Items above 8 all share text 93.
                text_curr = Math.min(item, 8) + 85;
            }
            break;

            case 137: {
                text_curr = menu_pos + 101;
            }
            break;
        }

        menu_curr = -1;

        // Panels other than 135-137 leave text_curr at -1, so no text menu opens.
        if (text_curr >= 0) {
            panel_prev = panel_curr;
            menu_prev_pos_total = menu_pos;
           	menu_prev_total = cur_dyn;
        	menu_curr = -1;
        	text_to_built = true;
	        panel_is_text = true;
	        setMenu(2, true);
	        this.canv.game_state = 0;
		}
	}

    boolean performKeyPanel2() {
        //  Controls;   cancel create unit/upgrade
        if (bu_erase_shown) {
            // -cur_dyn is used as the index into the per-building slots of un, and bases 5454,
            // 6565, 6767 and 6868 each pick one slot.
            ai.generateShotDamageBu((byte) (-cur_dyn), un[(-cur_dyn) + 5454] & 255);
            // With no previous panel, performKeyPanel4 closes the panel instead of returning to
            // one.
            panel_prev = -1;
        }
        if (panel_curr == 136) {
            cur_bu = ai.bu_types_curr[
                    misc_data[misc_data_off[(create_set_curr * 2) + 95]
                    + misc_data[misc_data_off[(create_set_curr * 2) + 96] + create_curr[create_set_curr]] + menu_pos]];
            // The licence limit is tested before the fixed limit of 50. When both hold, text 30 is
            // shown and the licence flag is set, not text 37.
            if ((cur_bu < 15) && (canv.clan_stat[canv.own_clan][1] >= misc_data[misc_data_off[131] + licence_curr])) {
                cur_bu = -1;
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                text_curr = 30;
                // Both totals point back at panel 136.
                menu_prev_pos_total = 136;
                menu_next_pos_total = 136;
                licence_shown = true;
                text_to_built = true;
                return true;
            }
            if ((cur_bu < 15) && (canv.clan_stat[canv.own_clan][1] >= 50)) {
                cur_bu = -1;
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                text_curr = 37;
                text_to_built = true;
                return true;
            }
            un[(-cur_dyn) + 6868] = (byte) menu_pos;
            is_cur_bu_set = true;
            // Keeps cur_x in scr_x+1 .. scr_x+7-arr_i_byte[18][cur_bu]. Example: scr_x 10 and a
            // value of 3 give 11..14.
            cur_x = (byte) ai.putInConstraints(cur_x, ai.scr_x + 1, (ai.scr_x + 8) - canv.arr_i_byte[18][cur_bu] - 1);
            cur_y = (byte) ai.putInConstraints(cur_y, ai.scr_y + 1, (ai.scr_y + ai.scr_h_curr) - canv.arr_i_byte[19][cur_bu] - 1);
        }
        return false;
    }

    boolean performKeyPanel3() {
        //  Controls;   create unit/upgrade
        if (panel_curr == 135) {
            //  Controls;   clear the previous queue entries of this building
            if (un[(-cur_dyn) + 6767] >= 0) {
                // Clears only this building's run of queue entries: the walk starts at the stored
                // start index and stops at the first entry owned by another building, or at 60. A
                // stored value of 100 skips the loop, since 100 is not below 60.
                for (int i = un[(-cur_dyn) + 6767]; (i < 60) && (ai.bu_queue_bu[i] == (-cur_dyn)); i++) {
                    ai.bu_queue_bu[i] = 0;
                }
                // -1 marks that this building has no run in the queue.
                un[(-cur_dyn) + 6767] = -1;
            }

            // Counts the list items with at least one unit ordered, because findQueueStart must
            // get a block of that many free entries in a row.
            int res = 0;
            for (int i = 0; i < menu_count; i++) {
                if (menu_unit_count[i] > 0) {
                    res++;
                }
            }

            //  Controls;   put ordered units into the queue
            if (res > 0) {
                byte q = ai.findQueueStart(res);
                // A negative q means no block was found; nothing is queued and the start slot
                // stays -1 from the clearing above.
                if (q >= 0) {
                    res = 0;
                    // The list index becomes the queue type. Example: counts {2,0,3} fill entries
                    // q and q+1 with types 0 and 2 and counts 2 and 3.
                    for (byte i = 0; i < menu_count; i++) {
                        if (menu_unit_count[i] > 0) {
                            ai.bu_queue_bu[q + res] = (byte) (-cur_dyn);
                            ai.bu_queue_type[q + res] = i;
                            ai.bu_queue_count[q + res] = menu_unit_count[i];
                            res++;
                        }
                    }
                    un[(-cur_dyn) + 6767] = q;
                }
            } else if (un[(-cur_dyn) + 6868] >= 0) {
                // With no counts but a stored selection in slot 6868, one entry is queued with a
                // count of 0.
                byte q = ai.findQueueStart(1);
                if (q >= 0) {
                    ai.bu_queue_bu[q] = (byte) (-cur_dyn);
                    ai.bu_queue_type[q] = un[(-cur_dyn) + 6868];
                    ai.bu_queue_count[q] = 0;
                    un[(-cur_dyn) + 6767] = q;
                }
            }
        }

        //  Controls;   upgrade
        if (panel_curr == 137) {
            //  Controls;   already done?
            if (((ai.upgrades_made & (1L << menu_pos)) != 0L)
                    //  Controls;   not available?
                    || ((ai.upgrades_allowed & (1L << menu_pos)) == 0L)) {
                return true;
            }
            // The cost comes from mish_data table 7. When clan_stat[own_clan][4] is short, flash
            // timer 5 is restarted and nothing is charged.
            if (canv.clan_stat[canv.own_clan][4] < mish_data[mish_data_off[7] + menu_pos]) {
                red_flash_tick[5] = 0;
                return true;
            }
            // State is changed only after every check has passed, so a refused upgrade leaves
            // masks, slots and stock untouched.
            un[(-cur_dyn) + 6868] = (byte) menu_pos;
            // 100 is outside the 0..59 queue range, so a later clear in performKeyPanel3 walks no
            // entries.
            un[(-cur_dyn) + 6767] = 100;
            un[(-cur_dyn) + 6565] = 0;
            ai.upgrades_made |= (1L << menu_pos);
            canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[7] + menu_pos];
        }
        return false;
    }

    void performKeyPanel4() {
        licence_shown = false;
        // Remembers the cursor on the upgrade panel only while slot 6868 holds no upgrade.
        if ((panel_curr == 137) && (un[(-cur_dyn) + 6868] < 0)) {
            un[(-cur_dyn) + 6565] = (byte) menu_pos;
        }
        //  Controls;   previous panel is here?
        if (panel_prev >= 0) {
            // Going back from text panel 139 to panel 135 starts the list at the top again, unless
            // the erase prompt was showing.
            if ((panel_curr == 139) && (panel_prev == 135) && (bu_erase_shown == false)) {
                menu_pos = 0;
            }
            panel_curr = panel_prev;
            panel_prev = -1;
            text_to_built = true;
            bu_erase_shown = false;
            // Consumes the key so the panel just restored does not handle it as well.
            canv.key_code = -1;
        } else {
            // Panel 145 closes without the close animation and keeps bu_erase_shown.
            if (panel_curr != 145) {
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                }
                bu_erase_shown = false;
            }
            panel_curr = -1;
        }
    }

    void performKeyMinimap() {
        switch (canv.key_code) {
            case 1:
            case 3:
                //  Minimap;   set zoom from key 1 or 3
                minimap_scale = (canv.key_code + 1) / 2;
                draw_back = 4;
                canv.key_code = -1;
                break;
            case 2:
                if (minimap_cur_y > 0) {
                    // A held key (key_count above 0) moves two cells per step; the cursor never
                    // goes below 0.
                    minimap_cur_y = Math.max(minimap_cur_y - (canv.key_count == 0 ? 1 : 2), 0);
                    // The minimap scrolls by 20 cells once the cursor comes within 5 cells of the
                    // visible edge.
                    if ((minimap_dy > 0) && (minimap_cur_y - minimap_dy < 5)) {
                        minimap_dy -= 20;
                        draw_back = 2;
                    }
                }
                break;
            case 4:
                if (minimap_cur_x > 0) {
                    minimap_cur_x = Math.max(minimap_cur_x - (canv.key_count == 0 ? 1 : 2), 0);
                    if ((minimap_dx > 0) && (minimap_cur_x - minimap_dx < 5)) {
                        minimap_dx -= 20;
                        draw_back = 0;
                    }
                }
                break;
            case 5:
            case 10:
                //  Minimap;    Jump to screen point (x;y)
                cur_x = (byte) minimap_cur_x;
                cur_y = (byte) minimap_cur_y;
                int scr_x_old = ai.scr_x;
                int scr_y_old = ai.scr_y;
                // Puts the cursor near the middle of the 8-wide view, clamped to the map. Example:
                // cur_x 2 gives scr_x 0, and cur_x 30 on a 40-wide map gives 26.
                ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0, ai.map_w - 8);
                ai.scr_y = (byte) ai.putInConstraints(cur_y - (ai.scr_h_curr / 2), 0, ai.map_h - ai.scr_h_curr);
                // The old values now hold how far the screen moved, and moveBooms shifts by that
                // delta.
                scr_x_old = ai.scr_x - scr_x_old;
                scr_y_old = ai.scr_y - scr_y_old;
                moveBooms(scr_x_old, scr_y_old);
                calcUnitsUnderFrame();
                if (cur_bu >= 0) {
                    verifyBuildingArea();
                }

            // Keys 5 and 10 run on into this case after the jump, so each way out returns to game
            // state 1 and puts the cursor back.
            case 11:
                draw_back = 4;
                canv.game_state = 1;
                minimap_set_cur = true;
                canv.key_code = -1;
                break;
            case 6:
                if (minimap_cur_x < ai.map_w - 1) {
                    minimap_cur_x = Math.min(minimap_cur_x + (canv.key_count == 0 ? 1 : 2), ai.map_w - 1);
                    // The visible width is minimap_w / minimap_scale, so the right and lower
                    // scroll limits shrink as the scale grows.
                    if ((minimap_dx < ai.map_w - minimap_w / minimap_scale)
                            && (minimap_dx + minimap_w / minimap_scale - minimap_cur_x < 5)) {
                        minimap_dx += 20;
                        draw_back = 1;
                    }
                }
                break;
            case 8:
                if (minimap_cur_y < ai.map_h - 1) {
                    minimap_cur_y = Math.min(minimap_cur_y + (canv.key_count == 0 ? 1 : 2), ai.map_h - 1);
                    if ((minimap_dy < ai.map_h - minimap_h / minimap_scale)
                            && (minimap_dy + minimap_h / minimap_scale - minimap_cur_y < 5)) {
                        minimap_dy += 20;
                        draw_back = 3;
                    }
                }
                break;
            case 7:
            case 9:
        }
    }
    
    boolean performKeyMenuHC() {
        boolean bHandled = false;
        if (menu_curr != 0)
            return bHandled;
        
        int menu_pos_add = 0;

        // Click "More games"
        if (Porting.strWapUrl != null) {
            // Each enabled extra item above the selected one lowers menu_pos by one, so later code
            // sees positions as if that item were absent.
            if (menu_pos == iHCMenuMoreGamesPos) {
                bHandled = true;
                enableDialogWindow(null, DrawText.textsAll[3][9] /*text at pos.9*/,
                        menu_curr, false, true, 1, true, true);
                Porting.gc();
                // The game is stopped only when the platform accepts the request.
                if (Porting.platformRequest(Porting.strWapUrl)) {
                    canv.stop(null);
                }
            }
            else
            if (menu_pos > iHCMenuMoreGamesPos) {
                menu_pos_add -= 1;
            }
        }

        // Click "Tell A Friend"
        if (Porting.strTellAFriendSMSText != null) {
            if (menu_pos == iHCMenuTellAFriendPos) {
                bHandled = true;
                toSMSDialog (DrawText.textsAll[3][1], "",
                        Porting.strTellAFriendSMSText, 2);
            }
            else
            if (menu_pos > iHCMenuTellAFriendPos) {
                menu_pos_add -= 1;
            }
        }

         // Click "Achievements"
        if (YourCraft.enabled()) {
            if (menu_pos == iHCMenuAchievementsPos) {
                bHandled = true;
                YCAction(2);
            }
            else
            if (menu_pos > iHCMenuAchievementsPos) {
                menu_pos_add -= 1;
            }
        }
        
        if (!bHandled) {
            // Check BACK
            if (menu_pos == (menu_count-1)) {
                menu_pos_add += 1;
            } // end if (BACK)
            menu_pos += menu_pos_add;
        }  // end if (force add)

        if (bHandled)
            canv.key_code = -1;
        return bHandled;
    }

    void performKeyMenu() {
        //  Menu;   check/correct key press regarding some action running
        if (performKeyMenu1()) {
            return;
        }
        //  Menu;   ignore key repeats 1 and 2
        if ((canv.key_count >= 1) && (canv.key_count <= 2)) {
            return;
        }

        boolean menu_full;
        boolean menu_texted;
        //  Menu;   has the menu any items?
        if ((misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr]) > 0) {
            menu_full = true;
        } else {
            menu_full = false;
        }
        //  Menu;   is the menu a text one?
        if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) {
            menu_texted = true;
        } else {
            menu_texted = false;
        }
        switch (canv.key_code) {
            case 2:
                if (!menu_texted) {
                    if (menu_pos > 0) {
                        menu_pos--;
                        //  Controls;   scroll up?
                        if (menu_pos < menu_first_line) {
                            menu_first_line = menu_pos;
                        }
                        menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
                    }
                } //  Menu;   It's start of text line?
                else if (!text_new_.txt_start) {
                    text_new_.rawtext_first_line--;
                }
                // reset counter
                red_flash_tick[12] = 0;
                break;
            case 3:
            case 7:
            case 9:
                canv.key_code = -1;
                break;
            case 5:
            case 10:
                //  Menu;   perform action of selected item
                // reset counter
                red_flash_tick[14] = 0;
                
                if (menu_curr == MENU_HC_CUSTOM_MENU) {
                    performKeyMenuHCCustom(true);
                    break;
                }
                if (menu_curr == MENU_HC_QUESTION) {
                    performKeyMenuDialogWindow(true);
                    break;
                }
                if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
                    canv.stop(null);
                    break;
                }
                // Only the main menu saves its position, because only performKeyMenuHC shifts it;
                // every exit below restores it, so the highlight does not move.
                menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
                
                // Check for HC items first.
                if ( performKeyMenuHC() ) {
                    if ((menu_pos_orig != -1) && (menu_curr == 0))
                        menu_pos = menu_pos_orig;
                    menu_pos_orig = -1;
                    break;
                }

                if (performKeyMenu2()) {
                    if ((menu_pos_orig != -1) && (menu_curr == 0))
                        menu_pos = menu_pos_orig;
                    menu_pos_orig = -1;
                    break;
                }
                //  Menu;   item with leaves?
                if (menu_full) {
                    byte item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
                    //  Menu;   no submenu to open?
                    if ((misc_data[misc_data_off[83] + item] < 0)
                            || !setMenu(misc_data[misc_data_off[83] + item], true)) {
                        item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
                        switch (misc_data[misc_data_off[83] + item]) {
                            case -18:
                            case -17:
                            case -15:
                            case -14:
                            case -13:
                            case -12:
                            case -11:
                            case -10:
                            case -9:
                            case -8:
                                performKeyMenu3(item);
                                break;
                            case -7:
                            case -2:
                                performKeyMenu4(item);
                                break;
                            case -6:
                            case -5:
                            case -4:
                            case -3:
                                performKeyMenu5(item);
                        }
                    }
                }
                if (menu_curr == 18) {
                    // A dialog advances straight to the next line only while the next entry in
                    // table 141 equals the current one; otherwise dialog_tick -1 is set.
                    if (((dialog_pos + 1) < (misc_data[misc_data_off[139] + dialog_curr + 1]
                            - misc_data[misc_data_off[139] + dialog_curr]))
                            //  Data;   Next line is same as previous?
                            && (misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos] == misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1])) {
                        dialog_pos++;
                        text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
                        text_to_built = true;
                    } else {
                        dialog_tick = -1;
                    }
                }
                
                // Restore menu position of the main menu
                if ((menu_pos_orig != -1) && (menu_curr == 0))
                  menu_pos = menu_pos_orig;
                menu_pos_orig = -1;
                canv.key_code = -1;
                break;
            case 8:
                if (!menu_texted) {
                    if (menu_pos < (menu_count - 1)) {
                        menu_pos++;
                        //  Controls;   scroll down?
                        if (menu_pos >= menu_first_line + menu_on_screen_count) {
                            menu_first_line = (menu_pos - menu_on_screen_count) + 1;
                        }
                        menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
                    }
                } //  Menu;   It's end of text line?
                else if (!text_new_.txt_end) {
                    text_new_.rawtext_first_line++;
                }
                red_flash_tick[13] = 0;
                break;
            case 11:
                // reset counter
                red_flash_tick[15] = 0;
                if (menu_curr == MENU_HC_CUSTOM_MENU) {
                    performKeyMenuHCCustom(false);
                    break;
                }
                if (menu_curr == MENU_HC_QUESTION) {
                    performKeyMenuDialogWindow(false);
                    break;
                }
                if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
                    canv.stop(null);
                    break;
                }
                //  Menu;   move to previous menu
                performKeyMenu6();
                canv.key_code = -1;
        }
    }

    boolean performKeyMenu1() {
        //  Peru;   coloring?
        if (peru_tick >= 0) {
            peru_tick++;

            switch (peru_stage) {
                case 0:
                    if (peru_tick > (canv.arr_i_short[6][294] - canv.arr_i_short[5][294])) {
                        peru_tick = 0;
                        if ((level_curr != 0) && (level_curr != 3) && (level_curr != 5)) {
                            peru_stage = 4;
                        } else {
                            // Levels 0, 3 and 5 get stages 1, 2 and 3 from (level/2)+1; other
                            // levels go straight to stage 4.
                            peru_stage = (byte) ((level_curr / 2) + 1);
                        }
                        setMenu(16, true);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (peru_tick > (canv.arr_i_short[6][(peru_stage + 295) - 1] - canv.arr_i_short[5][(peru_stage + 295) - 1])) {
                        peru_tick = 0;
                        peru_stage = 4;
                    }
                    break;
                case 4:
                    // Stage 4 restarts its tick in a loop and no longer blocks keys.
                    if (peru_tick > (canv.arr_i_short[6][level_curr + 298] - canv.arr_i_short[5][level_curr + 298])) {
                        peru_tick = 0;
                    }
            }

            //  Peru;   don't handle keys while coloring
            if (peru_stage < 4) {
                canv.key_code = -1;
                return true;
            }
        }

        //  Menu;   scrolling in progress?
        if (menu_ddir != 0) {
            menu_ddir = 0;
            return true;
        } //  Controls;   panel animation running?
        else if (panel_anim >= 0) {
            canv.key_code = -1;
            return true;
        } //  Menu;   dialog text is running?
        else if ((menu_curr != 18) || (dialog_tick == 0)) {
            return false;
        } else {
            canv.key_code = -1;
            return true;
        }
    }

    boolean performKeyMenu2() {
        boolean menu_done = true;
        //  Menu;   finished tutorial?
        if (menu_curr == 28) {
            tutorial = true;
            saveSettings();
        }
        //  Menu;   select game type?
        if ((menu_curr == 0) && (menu_pos <= 1)) {
            game_type_curr = menu_pos;
        }
        if (menu_curr == 57) {
            menu_prev_total = 57;
            menu_prev_pos_total = menu_pos;
            setMenu(58, true);
            canv.key_code = -1;
        } //  Menu;   select map?
        else if (menu_curr == 8) {
            if (map_id[menu_pos] == 0) {
               setMenu(59, true);
            }
            else {
               menu_next_total = 8;
               menu_prev_total = 8;
               menu_prev_pos_total = menu_next_pos_total = menu_pos;
               // map_id 0 opens menu 59; otherwise map_get below 2 picks menu 54 and any other
               // value picks 55.
               setMenu(map_get[menu_pos] < 2 ? 54 : 55, true);
            }
            canv.key_code = -1;
        } else if (menu_curr == 59) {
        } else if (menu_curr == 48) {
        } else if ((menu_curr == 15) && (text_curr < (misc_data[misc_data_off[139] + 0 + 1] - 1))) {
            //  Menu;   show next text page
            text_curr++;
            text_to_built = true;
            canv.key_code = -1;
        } else if ((menu_curr == 63) && (text_curr != 51)) {
            text_curr = 51;
            text_to_built = true;
            canv.key_code = -1;
        } else {
            //  Menu;   campaign: start coloring Peru
            if ((menu_curr == 9) && (game_type_curr == 0)) {
                peru_tick = 0;
                // Level 0 starts at stage 0 and returns at once, so the menu waits for the
                // coloring.
                if (level_curr == 0) {
                    peru_stage = 0;
                    canv.key_code = -1;
                    return true;
                }
                if (level_curr == 0) {
                    peru_stage = 1;
                } else if (level_curr == 3) {
                    peru_stage = 2;
                } else if (level_curr == 5) {
                    peru_stage = 3;
                } else {
                    peru_stage = 4;
                }
            }
            if (menu_curr == 27) {
                SoundManager.SoundIsOn = true;
                canv.startSound();
            }
            //  Menu;   select difficulty?
            if (menu_curr == 10) {
                difficulty = menu_pos;
                if (game_type_curr == 0) {
                    saved_diff_camp = difficulty;
                } else {
                    saved_diff_cust = difficulty;
                }
                saveSettings();
            }
            if (menu_curr == 12) {
                // Entered when the campaign level is negative or any level is above 6.
                if (((game_type_curr == 0) && (level_curr < 0)) || (level_curr > 6)) {
                    menu_curr = 0;
                    menu_next_total = 0;
                    menu_prev_total = 0;
                    menu_next_pos_total = 0;
                    menu_prev_pos_total = 0;
                    boolean ach = false;

                    // Set achievements when finished Custom Game or Campaign
                    if (game_type_curr != 0) {
                      // Custom levels count from 7. Example: level_curr 7 gives completed_level 1
                      // and flag index 0.
                      byte completed_level = (byte) (level_curr - 6);
                      setMenu(33, true);
                      // Mark current level as played for achievements.
                      bbSingleLevels[completed_level-1] = 1;
                      saveSettings();
                      // Looks for all levels played flags.
                      boolean bAllLevels = true;
                      int i;
                      for (i=0; i < bbSingleLevels.length; i++) {
                          if (bbSingleLevels[i] == 0)
                              bAllLevels = false;
                      }

                      // Once every level flag is set, achievement 1 is raised and the flags are
                      // cleared, so the set can be completed again.
                      if (bAllLevels) {
                          // Update tmp achievement mask.
                          tmpAchievements[1] = 1;
                          // Flush played levels flags.
                          for (i=0; i < bbSingleLevels.length; i++) {
                              bbSingleLevels[i] = 0;
                          }
                          saveSettings();
                          ach = true;
                      }
                    }
                    else {
                          setMenu(47, true);
                          tmpAchievements[0] = 1;
                          saveSettings();
                          ach = true;
                    }  // end setAchievements data?

                    if (YourCraft.enabled() && ach) {
                        enableDialogWindow(null, DrawText.textsAll[3][42] /*text at pos.42*/,
                                MENU_HC_BACK, true, true, 9, false, true);
                    }

                    canv.key_code = -1;
                    return true;
                }
                if (game_type_curr == 1) {
                    menu_curr = -1;
                    setMenu(0, true);
                    canv.key_code = -1;
                    return true;
                }
            }
            // false lets performKeyMenu go on with submenu and action handling.
            menu_done = false;
        }
        return menu_done;
    }

    void performKeyMenu3(byte menu_item) {
        // The table at offset 83 maps a menu item to a negative action code, and unmatched codes
        // do nothing.
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case (-14):
                // A negative target menu means going back to the game. The stored position is then
                // a panel number, not a menu position.
                if (menu_next_total < 0) {
                    panel_curr = (short) menu_next_pos_total;
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                } else {
                    setMenu(menu_next_total, false);
                    menu_pos = menu_next_pos_total;
                }
                break;
            case (-12):
                if (menu_prev_total < 0) {
                    panel_curr = (short) menu_prev_pos_total;
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                } else {
                    setMenu(menu_prev_total, false);
                    menu_pos = menu_prev_pos_total;
                }
                break;
            case (-9):
                byte bNewProd = (byte) ((canv.PRODUCTIVITY + 1) % 3);
                // At least one of 0, 1 and 2 must lie in [minPRODUCTIVITY, maxPRODUCTIVITY], or
                // this loop never ends. For example, with PRODUCTIVITY 1 and range 0 to 1, the
                // next value is 2, which is skipped to 0.
                while ((bNewProd > canv.maxPRODUCTIVITY) || (bNewProd < canv.minPRODUCTIVITY)) {
                    bNewProd = (byte) ((bNewProd + 1) % 3);
                }
                setProductivity(canv.PRODUCTIVITY, bNewProd);
                saveSettings();
                break;
            case (-8):
                SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
                if (SoundManager.SoundIsOn) {
                    canv.startSound();
                } else {
                    canv.stopSound();
                }
                break;
        }
    }

    void performKeyMenu4(byte menu_item) {
        if (SoundManager.SoundIsOn) {
            if (Porting.getProperty("PSNDSTP", false)) canv.startSound();
        }
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case (-7):
                dialog_curr = -1;
                text_to_built = true;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                } else {
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                    if (panel_prev >= 0) {
                        panel_curr = panel_prev;
                        panel_prev = (short) -1;
                        cur_dyn = (short) menu_prev_total;
                        menu_pos = menu_prev_pos_total;
                    }
                }
                canv.pointerStateIndex = -1;
                canv.key_code = -1;
                break;
            case (-2):
                if (game_type_curr == 0) {
                    // A campaign level started after the last save opens menu 9 with fresh text.
                    // It does not load the saved game.
                    if (started_level_camp > saved_level_camp) {
                        level_curr = started_level_camp;
                        if (level_curr > misc_data[misc_data_off[132] + licence_curr]) {
                            ;
                        }
                        text_curr = 0;
                        setMenu(9, true);
                        break;
                    }
                    level_curr = saved_level_camp;
                    level_primary_init = false;
                    // If level init fails, the game stays in the menu and the state is not
                    // switched.
                    if (!levelInit_c()) break;
                    loadGame();
                } else {
                    // A negative saved custom level means there is no custom save, so menu 9 opens
                    // instead.
                    if (saved_level_cust < 0) {
                        text_curr = 0;
                        setMenu(9, true);
                        break;
                    }
                    level_curr = saved_level_cust;
                    level_primary_init = false;
                    if (!levelInit_c()) break;
                    loadGame();
                }
                canv.game_state = 1;
                back_is_menu = false;
                draw_back = 4;
                break;
        }
    }

    void performKeyMenu5(byte menu_item) {
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case (-6):
                if (Ai.strDefenceParamID == null) {
                    canv.stop(null);
                } else {
                    for (int i = 0; i < Ai.strDefenceParamID.length; ++i) {
                        int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (defenceParam > 0) {
                            Porting.strSupportURL = null;
                            Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
                            break;
                        }
                    }
                    if (game_type_curr == 0) {
                        // Campaign level 0 resets all saved progress and clan stat 10. A later
                        // level that was left mid-play, with saved_tick above 0, counts one more
                        // overplay.
                        if (level_curr == 0) {
                            saved_tick = 0;
                            saved_overplay = 0;
                            started_level_camp = 0;
                            saved_level_camp = -1;
                            canv.clan_stat[canv.own_clan][10] = 0;
                            saveSettings();
                            saveTick();
                        } else {
                            loadTick();
                            if (saved_tick > 0) {
                                saved_overplay++;
                                saved_tick = 0;
                                saveTick();
                            }
                        }
                    } else {
                        saved_tick = 0;
                        saved_overplay = 0;
                        saved_level_cust = -1;
                        saveTick();
                    }
                    peru_tick = -1;
                    level_primary_init = true;
                    if (levelInit_c()) {
                        canv.game_state = 1;
                        back_is_menu = false;
                        draw_back = 4;
                        if (SoundManager.SoundIsOn) {
                            if (Porting.getProperty("PSNDSTP", false)) canv.startSound();
                        }
                        canv.pointerStateIndex = -1;
                        canv.key_code = -1;
                    }
                }
                break;
            case (-5):
                canv.stop(null);
                break;
            case (-4):
                if ((Porting.strSupportURL != null) && (Porting.strDefenceWapUrl == null) && (Ai.strDefenceParamID != null)) {
                    int i = 0;
                    for (; i < Ai.strDefenceParamID.length; ++i) {
                        int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (defenceParam > 0) {
                            Porting.strSupportURL = null;
                            break;
                        }
                    }
                    // The dialog opens only when the loop ran to the end, meaning no listed
                    // property was positive.
                    if (i >= Ai.strDefenceParamID.length) {
                        enableDialogWindow(null, DrawText.textsAll[1][42], MENU_HC_BACK,
                                true, true, 7, false, true);
                    }
                }
                break;
            case (-3):
                // The level number is stored per game type so that continue can find it later.
                saveGame();
                if (game_type_curr == 0) {
                    saved_level_camp = level_curr;
                } else {
                    saved_level_cust = level_curr;
                }
                saveSettings();
                setMenu(menu_prev_, true);
                break;
        }
    }

    void performKeyMenu6() {
        if (menu_curr == 28) {
            tutorial = false;
            saveSettings();
        }
        // From menu 14 opened outside the menu tree, back always leads to menu 1.
        if ((menu_curr == 14) && (!back_is_menu)) {
            menu_prev_ = 1;
            menu_prev_pos_ = 5;
        }
        if (misc_data[misc_data_off[85] + menu_curr] == -20) {
            setMenu(61, false);
            menu_pos = 0;
        } else if (misc_data[misc_data_off[85] + menu_curr] == -12) {
            if (menu_prev_total < 0) {
                panel_curr = (short) menu_prev_pos_total;
                canv.game_state = 1;
                draw_back = 4;
            } else {
                setMenu(menu_prev_total, false);
                menu_pos = menu_prev_pos_total;
            }
        } else if ((misc_data[misc_data_off[85] + menu_curr] >= -2) && (menu_prev_ >= 0)) {
            setMenu(menu_prev_, false);
        } else if (misc_data[misc_data_off[85] + menu_curr] == -2) {
            if (dialog_next >= 0) {
                dialog_curr = dialog_next;
                dialog_next = -1;
                menu_curr = -1;
                setMenu(17, true);
                text_to_built = true;
            } else if ((menu_curr == 18) && (ai.win_tick >= 50)) {
                // The result menu follows the win status: win_status 1 opens menu 25.
                setMenu(ai.win_status + 25 - 1, true);
            } else {
                // In menu 2 with text 85 or above, the stored position is restored and the panel
                // animation is skipped.
                if ((menu_curr == 2) && (text_curr >= 85)) {
                    menu_pos = menu_prev_pos_total;
                }
                if ((menu_curr == 1) && (SoundManager.SoundIsOn)) {
                    if (Porting.getProperty("PSNDSTP", false)) canv.startSound();
                }
                if (canv.PORT_PANEL_ANIM && ((menu_curr != 2) || (text_curr < 85))) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                } else {
                    canv.game_state = 1;
                    draw_back = 4;
                    if (panel_prev >= 0) {
                        panel_curr = panel_prev;
                        panel_prev = (short) -1;
                        cur_dyn = (short) menu_prev_total;
                        menu_pos = menu_prev_pos_total;
                    }
                }
                dialog_curr = -1;
                dialog_tick = 0;
                text_to_built = true;
            }
        } else if (misc_data[misc_data_off[85] + menu_curr] >= 0) {
            setMenu(misc_data[misc_data_off[85] + menu_curr], false);
        }
        return;
    }

    void sendPoints() {
        return;
    }

    void keyGameFire() {
        if ((group_x == -1) && !canv.key_released && !cursor_territory_as_aim) {
            keyGameFire1();
        } else {
            if (cursor_territory_as_aim) {
                cursor_territory_as_aim = false;
                // un_groups[0][50] holds the selection size, and entries 0 to 49 hold the selected
                // ids.
                for (int i = 0; i < un_groups[0][50]; i++) {
                    // Fields of un sit at multiples of 101 (404, 707, 1717, 2929…), so un[id +
                    // k*101] is field k of unit or building id. The 0x60 bits mark units that take
                    // no new order here.
                    if ((un[un_groups[0][i] + 2929] & 0x60) != 0) {
                        continue;
                    }
                    if (misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] < 2) {
                        continue;
                    }
                    un[un_groups[0][i] + 1717] = cur_x;
                    un[un_groups[0][i] + 1818] = cur_y;
                    un[un_groups[0][i] + 1919] = 127;
                    un[un_groups[0][i] + 1111] = 0;
                    un[un_groups[0][i] + 4545] = 0;
                    un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                    un[un_groups[0][i] + 1515] = 1;
                    setCursorAnimation((short) 248);
                }
            } else if (group_x != -1) {
                getGroup(group_x, group_y, cur_x, cur_y);
                group_x = -1;
                canv.click_count = 0;
            } else if ((cur_dyn > canv.own_clan * 50)
                    && (cur_dyn <= (canv.own_clan + 1) * 50)) {
                getGroup(cur_dyn_x, cur_dyn_y, cur_dyn_x, cur_dyn_y);
                // The cursor steps one cell toward the picked unit on each axis when it is one
                // cell away.
                if ((cur_dyn_x - cur_x) == -1) {
                    moveCursorXDecr();
                } else if ((cur_dyn_x - cur_x) == 1) {
                    moveCursorXInc();
                }
                if ((cur_dyn_y - cur_y) == -1) {
                    moveCursorYDecr();
                } else if ((cur_dyn_y - cur_y) == 1) {
                    moveCursorYInc();
                }
            } else if ((-cur_dyn > canv.own_clan * 50)
                    && (-cur_dyn <= (canv.own_clan + 1) * 50)) {
                keyGameFire2();
            } else if (un_groups[0][50] > 0) {
                keyGameFire3();
            }
            // A click_count of 7 selects every unit in the visible frame, 8 columns wide and
            // scr_h_curr rows high, but only when no panel is open.
            if (canv.click_count == 7) {
                if (panel_curr < 0) {
                    getGroup(ai.scr_x, ai.scr_y,
                            ai.scr_x + 8 - 1,
                            ai.scr_y + ai.scr_h_curr - 1);
                }
                canv.click_count = 0;
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire1() {
        // With a selection, this opens the context menu at position 2. Without one, it starts a
        // frame selection anchored at the cursor.
        if (canv.key_count == 4) {
            if (un_groups[0][50] > 0) {
                if (context_type > 0) {
                    menu_pos = 2;
                    context_menu_open = true;
                }
            } else {
                group_x = cur_x;
                group_y = cur_y;
                calcUnitsUnderFrame();
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire2() {
        group_x = -1;
        if (canv.PORT_PANEL_ANIM) {
            panel_anim = 270;
            panel_anim_tick = 0;
        }
        // Blocked buildings, or types with no create set other than 4 and 12, show text 125
        // instead of a panel.
        if (((un[-cur_dyn + 6060] & 1) != 0)
                || (((misc_data[misc_data_off[94] + un[-cur_dyn + 5656]] < 0)
                && ((un[-cur_dyn + 5656] != 4)
                && (un[-cur_dyn + 5656] != 12))))) {
            menu_curr = -1;
            panel_curr = 139;
            text_curr = 125;
            panel_is_text = true;
            bu_erase_shown = true;
            text_to_built = true;
            return;
        }
        if ((un[-cur_dyn + 5656] == 4)
                || (un[-cur_dyn + 5656] == 12)) {
            panel_is_text = false;
            panel_curr = 137;
            // For types 4 and 12, a negative stored position falls back to the one in un[6565].
            menu_pos = un[-cur_dyn + 6868];
            if (menu_pos < 0) {
                menu_pos = un[-cur_dyn + 6565];
            }
            text_to_built = true;
            return;
        }
        panel_is_text = false;
        // The panel follows the low 3 bits of the building type: type 0 gives 136, types 2 and 3
        // give 135, type 5 gives 134.
        panel_curr = (short) (136 - (un[-cur_dyn + 5656] & 7) / 2);
        create_set_curr = misc_data[misc_data_off[94] + un[-cur_dyn + 5656]];
        // The option count is the gap between consecutive entries of the create-set table. It must
        // not exceed 5.
        menu_count = (misc_data[misc_data_off[96 + (create_set_curr * 2)] + create_curr[create_set_curr] + 1]
                - misc_data[misc_data_off[96 + (create_set_curr * 2)] + create_curr[create_set_curr]]);
        if (panel_curr == 135) {
            // The licence text is shown once per level, only while licence_curr is below 2.
            // panel_prev 135 returns to this panel afterwards.
            if ((!level_unit_lic_shown) && (canv.clan_stat[canv.own_clan][0]
                    >= misc_data[misc_data_off[130] + licence_curr])
                    && (licence_curr < 2)) {
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                panel_prev = 135;
                text_curr = 30;
                menu_prev_pos_total = -1;
                menu_next_pos_total = -1;
                licence_shown = true;
                text_to_built = true;
                level_unit_lic_shown = true;
            }
            int n = 0;
            for (int j = 0; j < menu_count; j++) {
                // n only advances on a match. Queue entries for this building must therefore start
                // at un[6767] and run contiguously in menu order j, and menu_count may not exceed
                // the 5 slots of menu_unit_count.
                if ((un[-cur_dyn + 6767] >= 0)
                        && (ai.bu_queue_type[n + un[-cur_dyn + 6767]] == j)
                        && (ai.bu_queue_bu[n + un[-cur_dyn + 6767]] == -cur_dyn)) {
                    menu_unit_count[j] = ai.bu_queue_count[n++
                            + un[-cur_dyn + 6767]];
                } else {
                    menu_unit_count[j] = 0;
                }
            }
        }
        // The text panel 139 keeps its own menu_pos. A negative stored position falls back to 0.
        if (panel_curr != 139) {
            menu_pos = Math.max(un[-cur_dyn + 6868], 0);
        }
    }

    void keyGameFire3() {
        int aim_type;
        int aim;
        // The enemy clan is own_clan ^ 1. With own_clan 0, enemy units are 51 to 100, enemy
        // buildings are -51 to -100, and aim_type 3 covers 1101 to 1200.
        if ((cur_dyn > ((canv.own_clan ^ 1) * 50))
                && (cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50))) {
            aim_type = 1;
        } else if ((-cur_dyn > ((canv.own_clan ^ 1) * 50))
                && (-cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50))) {
            aim_type = 2;
        } else if ((cur_dyn >= ((canv.own_clan ^ 1) * 100 + 1001))
                && (cur_dyn < ((canv.own_clan ^ 1) + 1) * 100 + 1001)) {
            aim_type = 3;
        } else {
            aim_type = 0;
        }
        for (int i = 0; i < un_groups[0][50]; i++) {
            if ((un[un_groups[0][i] + 2929] & 0x60) != 0) {
                continue;
            }
            // When aiming at a building, units whose un_data[3] value is above 1 go to the
            // building's stored point. Others clamp their own x into the footprint from un[6363]
            // to un[6363] + width - 1.
            un[un_groups[0][i] + 1717] = (byte) ((aim_type == 2)
                    ? ((un_data[3][un[un_groups[0][i] + 2323]] > 1)
                    ? un[-cur_dyn + 5252]
                    : ai.putInConstraints(un[un_groups[0][i] + 0], un[-cur_dyn + 6363],
                    un[-cur_dyn + 6363] + canv.arr_i_byte[18][un[-cur_dyn + 5656]] - 1)) : cur_dyn_x);
            un[un_groups[0][i] + 1818] = (byte) ((aim_type == 2)
                    ? ((un_data[3][un[un_groups[0][i] + 2323]] > 1)
                    ? un[-cur_dyn + 5353]
                    : ai.putInConstraints(un[un_groups[0][i] + 101], un[-cur_dyn + 6464],
                    un[-cur_dyn + 6464] + canv.arr_i_byte[19][un[-cur_dyn + 5656]] - 1)) : cur_dyn_y);
            un[un_groups[0][i] + 1111] = 0;
            un[un_groups[0][i] + 4545] = 0;
            if (canv.PORT_FOG < 2) {
                if ((aim_type > 0)
                        && (un_data[3][un[un_groups[0][i] + 2323]] > 0)
                        && ((((canv.dark_fog[1][cur_dyn_x >> 5][cur_dyn_y]
                        >> (cur_dyn_x & 31)) & 1) != 0) || ((((canv.dark_fog[0][cur_dyn_x >> 5][cur_dyn_y]
                        >> (cur_dyn_x & 31)) & 1) != 0) && (aim_type >= 2)))) {
                    // Type-3 targets are stored as aim 126, not as their id. A target that fails
                    // the fog or un_data[3] test gets aim 0.
                    aim = ((aim_type <= 2) ? cur_dyn : 126);
                } else {
                    aim = 0;
                }
            } else if (canv.PORT_FOG == 2) {
                if ((aim_type > 0) && (un_data[3][un[un_groups[0][i] + 2323]] > 0)
                        && (((canv.dark_fog_cast[cur_dyn_x >> 5][cur_dyn_y]
                        >> (cur_dyn_x & 31)) & 1) != 0)) {
                    aim = ((aim_type <= 2) ? cur_dyn : 126);
                } else {
                    aim = 0;
                }
            } else {
                if ((aim_type > 0) && (un_data[3][un[un_groups[0][i] + 2323]] > 0)) {
                    aim = ((aim_type <= 2) ? cur_dyn : 126);
                } else {
                    aim = 0;
                }
            }
            un[un_groups[0][i] + 1919] = (byte) aim;
            un[un_groups[0][i] + 3131] = ((aim_type == 3) ? 0
                    : ((aim_type == 1) ? un[cur_dyn + 3030] : un[-cur_dyn + 5858]));
            un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
            un[un_groups[0][i] + 1515] = 1;
            // Animation 248 marks an aimed order and 246 a plain move.
            setCursorAnimation((short) ((aim_type > 0) ? 248 : 246));
        }
        canv.click_count = 0;
    }

    void keyPanelFire() {
        switch (menu_pos) {
            case (2):
                for (int i = 0; i < un_groups[0][50]; i++) {
                    if ((un[un_groups[0][i] + 2929] & 0x60) != 0) {
                        continue;
                    }
                    if (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] < 0) {
                        continue;
                    }
                    // Mode 0 flags units whose mapped type index is higher than their own, and
                    // mode 1 flags those with a lower one. Negative mappings are skipped.
                    if ((((context_moves_to_siege == 0)
                            && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]]
                            > un[un_groups[0][i] + 2323]))
                            || (((context_moves_to_siege == 1)
                            && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]]
                            < un[un_groups[0][i] + 2323]))))) {
                        un[un_groups[0][i] + 2929] |= 0x20;
                    }
                }
                break;
            case (3)://move
                for (int i = 0; i < un_groups[0][50]; i++) {
                    if ((un[un_groups[0][i] + 2929] & 0x60) != 0) {
                        continue;
                    }
                    if (misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] < 2) {
                        continue;
                    }
                    // A move order targets the cursor cell with aim 127. Units whose misc value is
                    // below 2 are skipped.
                    un[un_groups[0][i] + 1717] = cur_x;
                    un[un_groups[0][i] + 1818] = cur_y;
                    un[un_groups[0][i] + 1919] = 127;
                    un[un_groups[0][i] + 1111] = 0;
                    un[un_groups[0][i] + 4545] = 0;
                    un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                    un[un_groups[0][i] + 1515] = 1;
                    setCursorAnimation((short) 248);
                }
                break;
            default:
                break;
        }
        canv.key_code = -1;
        context_menu_open = false;
    }

    // Next upgrade index of the own clan, stepping by off, that is not forbidden; -1 if none.
    int keyUpgradeNext(int from, int off) {
        int i = from + off;
        // Clan 0 owns upgrade bits 0 to 23 and clan 1 owns bits 24 to 47. For example, from 23
        // with off 1 for clan 0 gives -1. off must not be 0, or a forbidden start bit loops
        // forever.
        while ((i >= ((canv.own_clan == 0) ? 0 : 24))
                && (i < ((canv.own_clan == 0) ? 24 : 48))) {
            if ((ai.upgrades_forbidden & (1L << i)) == 0L) {
                return (i);
            }
            i += off;
        }
        return (-1);
    }


    /**
     * Switches to menu menu_curr_. RGB_forward_ true means going forward and pushing history;
     * false means going back and popping it. Returns false when the menu is not switched (an empty
     * level list, or menu 16 with game type 1), and true otherwise.
     */
    boolean setMenu(int menu_curr_, boolean RGB_forward_) {

        // Ordinary ids 7, 57 and 6 are redirected to custom sub menus, as is 5 when no custom
        // level is saved. An id of MENU_HC_CUSTOM_MENU rebuilds whichever sub menu is active.
        if (menu_curr_ == 7) {
            menu_curr_ = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
        } else if (menu_curr_ == 57) {
            menu_curr_ = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
        } else if (menu_curr_ == 6 || (menu_curr_ == 5 && saved_level_cust < 0)) {
            menu_curr_ = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU) {
            menu_curr_ = iHCCustomMenuType;       // menu corelated with the sub level of MENU_HC_CUSTOM_MENU
        }

        synchronized (vMenuStack) {
            if (RGB_forward_) {
                // The stack stores the sub-menu type, not MENU_HC_CUSTOM_MENU, so a later back
                // step can rebuild that exact sub menu.
                int cur_mnu = this.menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType
                        : this.menu_curr;
                int i = menu_pos_orig != -1 ? menu_pos_orig : menu_pos;
                vMenuStack.addElement(new int[]{cur_mnu, i, menu_first_line});
            } else {
                int size = vMenuStack.size();
                if (size > 0) {
                    int[] mnu;
                    // Pops from the top until the target menu is found. MENU_HC_BACK pops one
                    // entry and goes to it. If the target is never found the whole stack is
                    // emptied and the bottom entry's position is kept.
                    for (int i = size - 1; i >= 0; i--) {
                        mnu = (int[]) vMenuStack.elementAt(i);
                        vMenuStack.removeElementAt(i);
                        int pmnu = mnu[0];
                        menu_prev_pos_ = mnu[1];
                        menu_prev_first_line = mnu[2];
                        if (menu_curr_ == MENU_HC_BACK) {
                            menu_curr_ = mnu[0];
                            break;
                        } else if (pmnu == menu_curr_) {
                            break;
                        }
                    }
                }
            }

            // Menus 0 and 1 reset the history. When the PSNDSTP property is set, sound stops on
            // entering 1 and restarts on entering 0.
            if (menu_curr_ == 0
                    || menu_curr_ == 1) {

                if (menu_curr_ == 1
                        && SoundManager.SoundIsOn
                        && Porting.getProperty("PSNDSTP", false)) {
                    canv.stopSound();
                } else if (menu_curr_ == 0
                        && SoundManager.SoundIsOn
                        && Porting.getProperty("PSNDSTP", false)) {
                    canv.startSound();
                }
                vMenuStack.removeAllElements();
                Porting.gc();
            }
        }
        // Items and actions are parallel lists and must be added in pairs, so item i maps to
        // action iHCCustomMenuToMenu[i].
        if (menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {
            YourCraft.cleanUp();
            Porting.gc();
            vItemsTMP = new Vector();
            vActionsTMP = new Vector();
            vItemsTMP.addElement(DrawText.textsAll[0][14]);
            vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
            if (YourCraft.enabled()) {
                vItemsTMP.addElement(DrawText.textsAll[0][13]);
                iYCLoginAct = 0; //login by default

                vActionsTMP.addElement(new Integer(YourCraft.loggedInSession() ? MENU_HC_CUSTOM_MENU_YOUR_CRAFT
                                : MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER));
            }
            if (Porting.strSMSUnlockLevelParams != null) {
                vItemsTMP.addElement(DrawText.textsAll[3][20]);
                vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
            }
            if (YourCraft.enabled()) {
                vItemsTMP.addElement(DrawText.textsAll[0][40]);
                vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE));
            }

            mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
            iHCCustomMenuToMenu = Porting.vector2iArray(vActionsTMP);
            strHCCustomMenuHeader = DrawText.textsAll[0][1];
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            game_type_curr = 1;
            // From here on the sub-menu id lives only in iHCCustomMenuType; menu_curr_ becomes the
            // shared custom-menu screen.
            menu_curr_ = MENU_HC_CUSTOM_MENU;

            vActionsTMP = null;
            vItemsTMP = null;
            Porting.gc();
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
            mnuHCCustomMenu = new String[]{DrawText.textsAll[3][14], DrawText.textsAll[3][15], DrawText.textsAll[3][46], DrawText.textsAll[0][2]};
            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = DrawText.textsAll[3][21];
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            menu_curr_ = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
            vItemsTMP = new Vector();
            vItemsTMP.addElement(DrawText.textsAll[0][13]);
            vItemsTMP.addElement(DrawText.textsAll[3][32]);
            if (!YourCraft.bLocalAccountMode) {
                vItemsTMP.addElement(DrawText.textsAll[3][33]);
            }
            mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = null;
            // If the balance query throws, the header stays null rather than showing a partial
            // text.
            try {
                strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": "
                        + YourCraft.getCurrent().getBalance(false);
            } catch (YourCraft craft) {
            }
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            vItemsTMP = null;
            menu_curr_ = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY
                || menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
            Vector v = new Vector();
            int i;
            if (menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
                // Level names start at text 87 of group 0, so opened level 2 shows
                // textsAll[0][89]. The delete list shows only downloaded levels.
                for (i = 0; i < bOpenedCustomLevels.length; i++) {
                    if (bOpenedCustomLevels[i]) {
                        v.addElement(DrawText.textsAll[0][i + 87]);
                    }
                }
            }
            //add downloaded levels too
            for (i = 0; i < vDownloadedCustomLevels.size(); i++) {
                v.addElement(((String[]) vDownloadedCustomLevels.elementAt(i))[1]
                        + (menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE
                                : "")); //display tick for downloadables, but not for delete action
            }

            int iVSize = v.size();
            // Nothing to list: drop the entry just pushed, show a dialog that leads back to the
            // custom menu, and leave menu_curr unchanged.
            if (iVSize <= 0) {
                if (vMenuStack.size() > 0 && RGB_forward_) {
                    //remove current menu from stack, since we return back to custom menu
                    vMenuStack.removeElementAt(vMenuStack.size() - 1);
                }
                enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);

                return false;
            } else {
                mnuHCCustomMenu = Porting.vector2strArray(v);
                iHCCustomMenuToMenu = null;
                i = menu_curr_ == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40;
                strHCCustomMenuHeader = DrawText.textsAll[0][i];
                iHCCustomMenuType = menu_curr_;
                bHCCustomMenuLSK = true;
                bHCCustomMenuRSK = true;
                iHCCustomMenuSelectedItem = -1;
                menu_curr_ = MENU_HC_CUSTOM_MENU;
                Porting.gc();
            }
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
            // Row 1 holds the names and row 0 the ids, matched by index. A parse failure in row 3
            // only logs the error, and the name stays without a mark.
            mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
            for (int i = 0; i < mnuHCCustomMenu.length; i++) {
                try {
                    mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
                    if (isLevelDownloaded(strLevels2DownloadOnServer[0][i])) {
                        // The downloaded mark takes precedence over the openable mark.
                        mnuHCCustomMenu[i] += ICO_GREEN_CHECK; //level already downloaded
                    } else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0) {
                        mnuHCCustomMenu[i] += ICO_YELOW_CHECK; //level could be opened by user
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = DrawText.textsAll[0][13];
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            menu_curr_ = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr_ == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
            mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
            for (int i = 0; i < bOpenedCustomLevels.length; i++) {
                mnuHCCustomMenu[i] = DrawText.textsAll[0][i + 87];
                if (bOpenedCustomLevels[i]) {
                    //opened level - mark with green check
                    //, otherwise - only level names should be displayed
                    mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
                }
            }
            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = DrawText.textsAll[3][20];
            iHCCustomMenuType = menu_curr_;
            bHCCustomMenuLSK = true;
            bHCCustomMenuRSK = true;
            iHCCustomMenuSelectedItem = -1;
            menu_curr_ = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr == MENU_HC_CUSTOM_MENU) {
            /**
             * Leaving the custom menu - free its data
             */
            mnuHCCustomMenu = null;
            iHCCustomMenuToMenu = null;
            strHCCustomMenuHeader = null;
            oHCCustomMenuData = null;
            Porting.gc();
        }

        // The rank-up dialog is shown first and the switch to 12 is left to the dialog. The
        // pending key is cleared so it cannot act on the dialog.
        if (menu_curr_ == 12 && bRankUp) {
            bRankUp = false;
            bDWForward = true;
            enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
            canv.key_code = -1;
            return true;
        } else if (menu_curr_ != 6 && (menu_curr_ != 5 || saved_level_cust >= 0) && menu_curr_ == 33) {
            return setMenu(0, false);
        } else {
            if (menu_curr_ == 30) {
                if (licence_curr < 2) {
                }
                menu_curr_ = 31;
            }
            // Menu 4 with no saved or started campaign goes to 10. menu_curr is set to 23 before
            // the history step so that 23, not the old menu, decides what is recorded.
            if (menu_curr_ == 4) {
                if (saved_level_camp < 0 && started_level_camp <= 0) {
                    game_type_curr = 0;

                    menu_curr = 23;
                    menu_pos = 0;
                    menu_curr_ = 10;
                }
            } else if (menu_curr_ == 16) {
                if (game_type_curr == 1) {
                    menu_curr = 16;
                    menu_pos = 0;
                    return false;
                }
            } else if (menu_curr_ == 28 && game_type_curr == 1) {
                menu_curr = 28;
                menu_pos = 0;
                menu_curr_ = 9;
            }
            if (menu_curr_ == 0) {
                level_curr = 0;
            }
            // Leaving menu 14 opens text number position + 1, so position 2 gives text 3.
            if (menu_curr == 14) {
                text_curr = menu_pos + 1;
                text_to_built = true;
            }

            /**
             * Menu history (Menu back)
             */
            if (RGB_forward_) {
                // History is kept only when the old menu is below 19 and the new one is outside
                // 25..28, or when the old menu is a custom one.
                if ((menu_curr < 19 && (menu_curr_ < 25 || menu_curr_ >= 29)) || menu_curr >= MENU_HC) {
                    menu_prev_ = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType
                            : menu_curr;
                    menu_prev_pos_ = menu_pos;
                    if (menu_pos_orig != -1) {
                        menu_prev_pos_ = menu_pos_orig;
                    }
                    menu_prev_first_line = menu_first_line;
                } else {
                    menu_prev_ = -1;
                    menu_prev_first_line = 0;
                }
                menu_pos = 0;
                menu_first_line = 0;
            } else {
                // menu_curr is still the old menu here. Without a stored position, the default
                // comes from table 86, indexed by menu.
                if (menu_curr != 28) {
                    menu_pos = menu_prev_pos_ >= 0 ? menu_prev_pos_ : misc_data[misc_data_off[86] + menu_curr];
                    menu_first_line = menu_prev_first_line;
                    //position correction for the optional main menu items
                    if (menu_curr_ == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos > 1) {
                        if (Porting.strWapUrl != null) {
                            menu_pos++;
                        }
                        if (Porting.strTellAFriendSMSText != null) {
                            menu_pos++;
                        }
                        if (YourCraft.enabled()) {
                            menu_pos++;
                        }
                    }
                } else {
                    menu_pos = 0;
                    menu_first_line = 0;
                }
                menu_prev_pos_ = -1;
                menu_prev_ = -1;
                menu_prev_first_line = 0;
            }

            // redraw the background unless the new menu keeps it
            if (menu_curr < 0 || (((misc_data[misc_data_off[88]
                    + (menu_curr_ >> 3)]
                    & (1 << (menu_curr_ & 7))) == 0))) {
                draw_back = 4;
            }

            menu_curr = menu_curr_;
            // About-defence borrows menu 3's table entries for the text lookup and gets its own id
            // back below.
            if (menu_curr_ == MENU_HC_ABOUT_DEFENCE) {
                menu_curr = 3;
            }
            menu_to_built = true;

            if (menu_curr == 4) {
                game_type_curr = 0;
            } else if (menu_curr == 5) {
                game_type_curr = 1;
            }
            if (menu_curr == 9) {
                text_curr = -1;
            }
            // A negative entry means no text. 127 maps to 126, and menus from 19 upward add 12, so
            // entry 5 on menu 20 gives text 17.
            if (misc_data[misc_data_off[84] + menu_curr] >= 0 || menu_curr_ == MENU_HC_ABOUT_DEFENCE) {
                text_curr = (int) misc_data[misc_data_off[84] + menu_curr] == 127 ? 126
                        : (int) misc_data[misc_data_off[84] + menu_curr]
                        + (menu_curr >= 19 ? 12
                        : 0);
                text_to_built = true;
            }
            /**
             * Objectives text
             */
            if (menu_curr == 17) {
                // The objectives text index comes from table 139, offset by dialog_off_ and the
                // current objective.
                text_curr = (int) misc_data[misc_data_off[139] + dialog_off_ + ai.objectives_curr];
                text_to_built = true;
            }
            if (menu_curr_ == MENU_HC_ABOUT_DEFENCE) {
                menu_curr = MENU_HC_ABOUT_DEFENCE;
            }

            // A rank-up still pending on the custom screen is shown here, and the dialog leads
            // back one level.
            if (menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW && bRankUp) {
                bRankUp = false;
                enableDialogWindow(null, DrawText.textsAll[3][12], MENU_HC_BACK, false, true, 0, false, true);
            }

            if (menu_curr == 0 || menu_curr == 9) {
                back_is_menu = true;
            }
            return true;
        }
    }


	// Test and test to assign cur_dyn by real cursor position
	boolean getCursorDynamic() {
		// Returns whether the picked object is own. When nothing is picked, cur_dyn stays 0 and
		// the result is true.
		cur_dyn = 0;
		cur_dyn_x = cur_x;
		cur_dyn_y = cur_y;
		// Looking only in the current and neighbouring cells (without regard of viewport)
		boolean is_our;

		// Check the object right under the cursor, depending on the fog mode
		if (
			canv.PORT_FOG < 2 && (canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0 ||
				canv.PORT_FOG == 2 && (canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0 ||
				canv.PORT_FOG > 2
			) {
			// Checking if the unit or a building under the cursor is known
			//   [always true when PORT_FOG >= 2]
			// If unit is currently known, assume this unit as the current
			if (
				-map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] != 0
				) {
				// Positive ids are units and negative ids are buildings. Ids own_clan*50+1 ..
				// (own_clan+1)*50 belong to the own clan.
				boolean is_unit;

				if (map_dynamic[cur_y][cur_x] > 0) is_unit = true;
				else is_unit = false;

				if (is_unit)
					is_our = (map_dynamic[cur_y][cur_x] > canv.own_clan * 50 && map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50);
				else
					is_our = (-map_dynamic[cur_y][cur_x] > canv.own_clan * 50 && -map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50);


				// Precedence makes the building test ((v + 1) & 0xFF) > 1, so byte values 0 and -1
				// count as dead: -1 gives 0, 0 gives 1, 1 gives 2, -2 gives 255.
				boolean is_alive;
				if (is_unit)
					is_alive = (un[map_dynamic[cur_y][cur_x] + 1616] > 0);
				else
					is_alive = ((un[-map_dynamic[cur_y][cur_x] + 5454] + 1 & 0xFF) > 1);


				if (
					is_alive &&
						(canv.PORT_FOG >= 2 || (canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0 ||
							!is_unit &&
								(un[-map_dynamic[cur_y][cur_x] + 6060] & 0x2) != 0)
					) {
					cur_dyn = map_dynamic[cur_y][cur_x];
					return is_our;
				}
			}

			// With a group selected, an enemy building under the cursor becomes the aim
			if (un_groups[0][50] > 0 && (map_dynamic[cur_y][cur_x] >= 1001 + (canv.own_clan ^ 1) * 100 && map_dynamic[cur_y][cur_x] < 1001 + ((canv.own_clan ^ 1) + 1) * 100)) {
				cur_dyn = map_dynamic[cur_y][cur_x];
				return false;
			}
		}

		// Otherwise pick the closest alive unit in the neighbouring cells:
		//   own units without a selected group, enemy units with one
		int f_clan;
		if (un_groups[0][50] <= 0) f_clan = canv.own_clan; else f_clan = (canv.own_clan ^ 1);

		int best_dist = 10000;
		int best_x = 0;
		int best_y = 0;
		short best_dyn = 0;
		for (int y = Math.max(cur_y - 1, 0); y <= Math.min(cur_y + 1, ai.map_h - 1); y++) {
			for (int x = Math.max(cur_x - 1, 0); x <= Math.min(cur_x + 1, ai.map_w - 1); x++) {
				if (
					(canv.PORT_FOG >= 2 || (canv.dark_fog[1][x >> 5][y] >> (x & 31) & 1) != 0) &&
						(canv.PORT_FOG != 2 || (canv.dark_fog_cast[x >> 5][y] >> (x & 31) & 1) != 0) &&
						map_dynamic[y][x] > f_clan * 50 && map_dynamic[y][x] <= (f_clan + 1) * 50 &&
						un[map_dynamic[y][x] + 1616] > 0
					) {
					// Squared pixel distance, with cells 30 by 20 pixels plus the unit's offset
					// inside its cell. A unit one cell to the right with zero offset scores 900.
					int cur_dist =
						(
							(x - cur_x) * 30 + un[map_dynamic[y][x] + 202]
						) * (
							(x - cur_x) * 30 + un[map_dynamic[y][x] + 202]
						) + (
							(y - cur_y) * 20 + un[map_dynamic[y][x] + 303]
						) * (
							(y - cur_y) * 20 + un[map_dynamic[y][x] + 303]
						);
					if (best_dist > cur_dist)
					{
						best_dist = cur_dist;
						best_dyn = map_dynamic[y][x];
						best_x = x;
						best_y = y;
					}
				}
			}
		}

		// Only positive ids are collected above, so 0 means no candidate was found.
		if (best_dyn > 0) {
			cur_dyn = best_dyn;
			cur_dyn_x = (byte) best_x;
			cur_dyn_y = (byte) best_y;
			is_our = (f_clan == canv.own_clan);
		} else is_our = true;

		return is_our;
	}

	void getGroup(int x1, int y1, int x2, int y2) {
		clearCurrentGroup(0);

		// Looking only in the area (without regard of viewport)
		for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
			for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
				if (
					map_dynamic[y][x] > canv.own_clan * 50 && map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
						un[map_dynamic[y][x] + 1616] > 0
					) {
					un_groups[0][un_groups[0][50]] = (byte) map_dynamic[y][x];
					un[map_dynamic[y][x] + 2929] |= 1;
					un_groups[0][50]++;
				}
			}

		context_menu_open = false;
		cursor_territory_as_aim = false;
		setContextType();
	}

	void saveGroup(int group_from, int group_to) {
		if (un_groups[group_from][50] <= 0) return;

		// Clearing the target first drops its stale membership bits. It also resets group_curr,
		// which is set again below.
		clearCurrentGroup(group_to);

		for (int i = 0; i < un_groups[group_from][50]; i++) {
			if (group_to > 0) {
				// Not copying but moving -> checking all groups and removing units from old bindings
				for (int eu_i = 1; eu_i <= 4; eu_i++)
					if ((un[ un_groups[group_from][i] + 2929] & 1 << eu_i) != 0) {
						un[ un_groups[group_from][i] + 2929] &= ~(1 << eu_i);
						for (int eu_j = 0; eu_j < un_groups[eu_i][50]; eu_j++)
							if (un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
								for (; eu_j < un_groups[eu_i][50] - 1; eu_j++)
									un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
								un_groups[eu_i][50]--;
								break;
							}
					}
			}
			un_groups[group_to][i] = un_groups[group_from][i]; // Should be always a positive number
			un[ un_groups[group_to][i] + 2929] |= (1 << group_to);
		}
		un_groups[group_to][50] = un_groups[group_from][50];
		group_curr = Math.max(group_from, group_to);

		// When copying into the current group (0), close the group context menu
		if (group_to == 0) {
			context_menu_open = false;
			cursor_territory_as_aim = false;
			setContextType();
		}
	}

	void clearCurrentGroup(int group_nmb) {
		for (int i = 0; i < un_groups[group_nmb][50]; i++)
			un[un_groups[group_nmb][i] + 2929] &= ~(1 << group_nmb);
		un_groups[group_nmb][50] = 0;
		group_curr = 0;
		setContextType();
		if (group_nmb == 0)
			cursor_territory_as_aim = false;
	}

	void setContextType() {
		// An empty group gives type 0 and moves_to_siege 1. The type is the maximum over all
		// members. One member whose misc value is non-negative and above its own type clears
		// moves_to_siege.
		context_type = 0;
		context_moves_to_siege = 1;
		for (int i = 0; i < un_groups[0][50]; i++) {
			if (misc_data[misc_data_off[54 + 4] + un[un_groups[0][i] + 2323]] > context_type)
				context_type = misc_data[misc_data_off[54 + 4] + un[un_groups[0][i] + 2323]];
			if (misc_data[misc_data_off[48 + 4] + un[un_groups[0][i] + 2323]] >= 0 &&
				misc_data[misc_data_off[48 + 4] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323])
				context_moves_to_siege = 0;
		}
	}

	void calcUnitsUnderFrame() {
		// A negative group_x means no frame is being dragged, and group_count then keeps its old
		// value.
		if (group_x >= 0) {
			group_count = 0;
			for (int x = Math.min(cur_x, group_x); x <= Math.max(cur_x, group_x); x++)
				for (int y = Math.min(cur_y, group_y); y <= Math.max(cur_y, group_y); y++)
					if (
						map_dynamic[y][x] > canv.own_clan * 50 && map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
							un[map_dynamic[y][x] + 1616] > 0
						)
						group_count++;
		}
	}

	void centryScreenOnGroup() {
		if (un_groups[0][50] <= 0) return;

		int x = 0;
		int y = 0;
		for (int i = 0; i < un_groups[0][50]; i++) {
			x += un[un_groups[0][i] + 0];
			y += un[un_groups[0][i] + 101];
		}
		// Integer division truncates the mean. The cursor goes to the member nearest to it by cell
		// distance, not to the mean itself.
		x /= un_groups[0][50];
		y /= un_groups[0][50];
		int dist_min = 1000;
		int dist_cur;
		int un_id = 0;
		// Finding the closest unit
		for (int i = 0; i < un_groups[0][50]; i++) {
			dist_cur = Math.abs(x - un[un_groups[0][i] + 0]) + Math.abs(y - un[un_groups[0][i] + 101]);
			if (dist_cur < dist_min) {
				dist_min = dist_cur;
				un_id = un_groups[0][i];
			}
		}
		cur_x = un[un_id + 0];
		cur_y = un[un_id + 101];
		centryScreenByCursor();
	}

	void centryScreenByCursor() {
		int scr_x_old = ai.scr_x;
		int scr_y_old = ai.scr_y;

		// The view is 8 cells wide, so the cursor lands in column 4 unless the map edge stops it.
		ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0, ai.map_w - 8);
		ai.scr_y = (byte) ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0, ai.map_h - ai.scr_h_curr);

		// Passes the scroll delta actually applied, which may be smaller than requested after
		// clamping.
		moveBooms(ai.scr_x - scr_x_old, ai.scr_y - scr_y_old);

		// 4 asks renderBackground for a full redraw without the shifted blit.
		draw_back = 4;
	}

	/**
	 * Parameters are scroll deltas in cells. The loop direction follows their sign so each source
	 * cell is read before it is overwritten. Cells shifted in from outside become -1.
	 */
	void moveBooms(int scr_x_old, int scr_y_old) {
		// Move cell booms
		for (int i = scr_x_old >= 0 ? 0 : 10;
			 scr_x_old >= 0 && i < 11 ||
				 scr_x_old < 0 && i >= 0;
			 i += scr_x_old >= 0 ? 1 : -1)
			for (int j = scr_y_old >= 0 ? 0 : GreatCanvas.scr_h + 2 - 1;
				 scr_y_old >= 0 && j < GreatCanvas.scr_h + 2 ||
					 scr_y_old < 0 && j >= 0;
				 j += scr_y_old >= 0 ? 1 : -1) {
				if (
					i + scr_x_old >= 0 && j + scr_y_old >= 0 &&
						i + scr_x_old < 11 && j + scr_y_old < GreatCanvas.scr_h + 2
					) {
					map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
				} else map_boom[j][i] = -1;
			}

		// Move booms
		for (int i = 0; i < 50; i++)
			if (booms[1][i] != -1) {
				booms[2][i] -= (byte) (scr_x_old);
				booms[3][i] -= (byte) (scr_y_old);
				if (booms[2][i] < 0 || booms[3][i] < 0 || booms[2][i] >= 11 ||
					booms[3][i] >= GreatCanvas.scr_h + 2) booms[6][i] = booms[1][i] = -1;
			}
	}

	void setCursorAnimation(short type) {
		cur_anim = type;
		cur_anim_x = cur_dyn_x;
		cur_anim_y = cur_dyn_y;
		cur_anim_tick = 0;
	}

	void setProductivity(int from, int to) {
		canv.PRODUCTIVITY = (byte) to;
		canv.PORT_DOUBLE_PAINT = (to >= 2);
		canv.PORT_DOUBLE_MENU = (to >= 2);
		canv.PORT_PANEL_ANIM = (to >= 1);
		canv.PORT_SHADOWS = (to >= 1);
		canv.PORT_TRANSPARENT_RADAR = (to >= 1);
		canv.PORT_TRANSPARENT_PANELS = (to >= 1);
		canv.PORT_UNIT_SELECTION = (to >= 1);
		canv.PORT_FOG = (byte) (to >= 1 ? 0 : 1);

		// Remaining fire length is doubled and velocity halved when going up to level 2, and
		// reversed when coming back. Length 10 at step 4 becomes 16, then 16 - 12/2 = 10.
		if (menu_prev_ == 1) {
			if (from <= 1 && to >= 2)
				for (int i = 0; i < 400; i++) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] += j;
						ai.fire_vel_x[i] /= 2;
						ai.fire_vel_y[i] /= 2;
					}
				}
			if (from == 2 && to <= 1)
				for (int i = 0; i < 400; i++) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] -= (j / 2);
						ai.fire_vel_x[i] <<= 1;
						ai.fire_vel_y[i] <<= 1;
					}
				}
		}

		if (to == 0) ai.scr_h_curr = (byte) (GreatCanvas.scr_h - Ai.scr_dh);
		ai.scr_h_curr = GreatCanvas.scr_h;
		if (menu_prev_ == 1)
			ai.scr_y = (byte) Math.min(ai.scr_y, ai.map_h - GreatCanvas.scr_h);

		last_radar_tick = -100;
	}

	void renderDynamic(boolean as_usual) {
		buf_g[0].setClip(0, 0, 1000, 1000);
		buf_g[1].setClip(0, 0, 1000, 1000);
		move_element = true;
		if (draw_back != -1) {
			buf_cur = 0;
			renderBackground();
		}

		dyn_dx = 0;
		// When scrolled to the map bottom, the layer shifts up by the part of a row that does not
		// fit. Opaque panels add 15. With transparent panels and SSZ_H 250: 250 % 20 = 10 and (20
		// - 10) % 20 = 10, so dyn_dy is -10.
		dyn_dy = -(ai.scr_y + ai.scr_h_curr == ai.map_h ?
			(20 - (canv.PORT_TRANSPARENT_PANELS ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15) % 20) % 20 : 0) +
					(canv.PORT_TRANSPARENT_PANELS ? 0 : 15);

		if (dyn_dx < -15)	dyn_dx = -15;

		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx * 1, dyn_dy * 1, 0);

		if (!as_usual) {
			buf_cur = 0;
			buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
		}

		renderMain();
		renderCursor();

		// -1 and 241 place a touch edge off screen when the view cannot scroll further that way.
		touch_rect_x1 = ai.scr_x > 0 ? 30 : -1;
		touch_rect_y1 = ai.scr_y > 0 ? 35 : -1;
		touch_rect_x2 = ai.scr_x + 8 < ai.map_w ? 210 : 241;
		touch_rect_y2 = ai.scr_y + ai.scr_h_curr < ai.map_h ?
			GreatCanvas.SSZ_H - 15 - 20 : GreatCanvas.SSZ_H + 1;

		// The panels below are drawn without the map offset.
		move_element = false;
		dyn_dx = 0;
		dyn_dy = 0;

		renderObj(133, 0, 0, 1, 0);
		renderObj(134, 0, 0, 1, 0);

		if (!as_usual) {
			renderSprite(2133, 0, 0);
			buf_g[buf_cur].setClip(0, 0, 270, GreatCanvas.SSZ_H_BUF);
		}

		if (canv.game_state == 1)
			if (panel_curr == -1) renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
		renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);

		if (panel_anim >= 0 && as_usual)
			renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
		else if (panel_curr >= 0 && as_usual)
			renderObj(panel_curr, (panel_curr != 145 ? 120 : context_x), (panel_curr != 145 ? GreatCanvas.SSZ_H / 2 : context_y), 1, 0);
	}

	void renderBackground() {
		// Values 0..3 mean a one-cell scroll. The old frame is blitted shifted by the misc_data
		// cell offset and only the uncovered strip is redrawn. 4 redraws everything.
		if (draw_back != 4) {
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + (draw_back * 2)] * 30 * 1, misc_data[misc_data_off[12] + (draw_back * 2) + 1] * 20 * 1, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}

		// One more edge row/column when the screen height is not a multiple of the cell height
		f_k = GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1;

		x_from = draw_back == 1 ? ai.scr_x + 8 - f_k : ai.scr_x - 1;
		x_to = draw_back == 0 ? ai.scr_x + 1 : ai.scr_x + 8 + 1;
		y_from = draw_back == 3 ? ai.scr_y + ai.scr_h_curr - f_k : ai.scr_y - 1;
		y_to = draw_back == 2 ? ai.scr_y + 1 : ai.scr_y + ai.scr_h_curr + 1;

		for (int y = y_from; y < y_to; y++) {
			if (y < 0 || y >= ai.map_h) continue;
			for (int x = x_from; x < x_to; x++) {
				if (x < 0 || x >= ai.map_w) continue;
				renderSprite(location[(map_back[y][x] & 0xFF)], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
			}
		}

		// Draw funnels one cell beyond the redrawn area
		for (int y = y_from - 1; y < y_to + 1; y++) {
			if (y < 0 || y >= ai.map_h) continue;
			for (int x = x_from - 1; x < x_to + 1; x++) {
				if (x < 0 || x >= ai.map_w) continue;
				// Funnels in a cell form a list linked through funnel_next that ends at a negative
				// index.
				for (byte fi = map_funnel[y][x]; fi >= 0; fi = funnel_next[fi])
					renderSprite(ai.getFunnel(funnel[5][fi]) + funnel[6][fi],
						(x - ai.scr_x) * 30 + (funnel[2][fi] - 90), (y - ai.scr_y) * 20 + (funnel[3][fi] - 60));
			}
		}

		for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
			if (y < 0 || y >= ai.map_h) continue;
			for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; x++) {
				if (x < 0 || x >= ai.map_w) continue;
				renderCell(x, y, 0);
			}
		}

		// -1 marks the background as current, so renderDynamic skips renderBackground until
		// draw_back is set again.
		draw_back = -1;
	}

    void renderMain() {
        int i;
        // Rows start 4 above and columns 4 left of the view so that wide or tall objects anchored
        // off-screen can still reach into it; units, fire and overlays are limited to the one-cell
        // margin tested below.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; x++) {
                    if (x >= 0 && x < ai.map_w) {
                        // 0 - visible, 1 - explored but not visible, 2 - unexplored
                        int fog_curr = 0;
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1
                                && y < ai.scr_y + ai.scr_h_curr + 1) {
                            // Fog bits are packed 32 cells per int: cell x is bit x & 31 of word x
                            // >> 5. A clear bit in dark_fog[0] means unexplored, and a clear bit
                            // in dark_fog[1] means not currently visible. PORT_FOG 2 uses
                            // dark_fog_cast instead, and 3 or more turns fog off.
                            if (canv.PORT_FOG < 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0
                                    || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG < 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 1;
                            } else {
                                fog_curr = 0;
                            }
                            if (canv.PORT_FOG < 3 && fog_curr == 0) {}
                        }
                        // Values 1..100 are units, drawn only on visible cells. Everything else
                        // goes through renderCell, including buildings, which are stored as
                        // negated ids.
                        if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) {
                            if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1
                                    && y < ai.scr_y + ai.scr_h_curr + 1 && (canv.PORT_FOG >= 3 || fog_curr == 0)) {
                                renderUnit(map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                            }
                        } else {
                            renderCell(x, y, 1);
                        }
                        // These bounds keep the map_boom indices non-negative, because map_boom is
                        // indexed 3 columns and 2 rows offset from the view.
                        if ((canv.PORT_FOG >= 3 || fog_curr < 2) && x >= ai.scr_x - 3 && y >= ai.scr_y - 2
                                && x < ai.scr_x + 8 && y < ai.scr_y + ai.scr_h_curr) {
                            // booms of this cell form a linked list through booms[6]
                            for (i = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; i >= 0; i = booms[6][i]) {
                                byte boom_anim = booms[0][i];
                                int cell_x = (x - ai.scr_x) * 30;
                                int boom_x = booms[4][i] + cell_x;
                                int cell_y = (y - ai.scr_y) * 20;
                                renderAnimation(boom_anim, boom_x, booms[5][i] + cell_y, booms[1][i], -1);
                            }
                        }
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1
                                && y < ai.scr_y + ai.scr_h_curr + 1) {
                            if ((canv.PORT_FOG >= 3 || fog_curr == 0) && x >= ai.scr_x - 1 && y >= ai.scr_y - 1
                                    && x <= ai.scr_x + 8 && y <= ai.scr_y + ai.scr_h_curr) {
                                renderFire(x - ai.scr_x, y - ai.scr_y);
                            }
                            // un is indexed with -cur_dyn here, the same way building cells index
                            // it with their negated map value.
                            if (panel_curr == 135 && un[-cur_dyn + 6161] == x && un[-cur_dyn + 6262] == y) {
                                renderSprite(1830, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                            // PORT_FOG 0 and 1 pick shade sprites 1852 and 1853 for explored cells
                            // that are out of sight.
                            if (canv.PORT_FOG < 2 && fog_curr == 1) {
                                renderSprite(canv.PORT_FOG + 1852, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }
            }
        }
        if (cur_bu >= 0) {
            // outline the radius around own buildings
            buf_g[buf_cur].setColor(65280);
            // Clan c owns building slots c*50+1 .. c*50+50, which matches the (id-1)/50 ownership
            // test in renderCell1.
            for (i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50; i++) {
                // Adding 1 to the byte life and masking skips both 0 and 0xFF. Flag bit 0 also
                // skips a slot, and misc_data[94] % 3 == 0 selects the building kinds whose radius
                // is shown.
                if ((un[i + 5454] + 1 & 0xff) > 1 && (un[i + 6060] & 1) == 0
                        && misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                    // The 20 segments join 21 consecutive points from mish_data at offset 8,
                    // scaled by building_radius/20 around the cell centre (+15, +10 px). For
                    // example, a point value of 20 with radius 40 lands 40 px out.
                    for (int j = 0; j < 20; j++) {
                        Graphics graphics = buf_g[buf_cur];
                        int center_x1 = dyn_dx + 15 + (un[i + 5252] - ai.scr_x) * 30;
                        int x1 = mish_data[mish_data_off[8] + j * 2] * building_radius[canv.own_clan] / 20 + center_x1;
                        int center_y1 = dyn_dy + 10 + (un[i + 5353] - ai.scr_y) * 20;
                        int y1 = mish_data[mish_data_off[8] + j * 2 + 1] * building_radius[canv.own_clan] / 20 + center_y1;
                        int center_x2 = dyn_dx + 15 + (un[i + 5252] - ai.scr_x) * 30;
                        int x2 = mish_data[mish_data_off[8] + j * 2 + 2] * building_radius[canv.own_clan] / 20 + center_x2;
                        int center_y2 = dyn_dy + 10 + (un[i + 5353] - ai.scr_y) * 20;
                        drawLine(graphics, x1, y1, x2,
                                mish_data[mish_data_off[8] + j * 2 + 3] * building_radius[canv.own_clan] / 20 + center_y2);
                    }
                }
            }
        }
        // Fog is drawn last so that the black runs cover terrain, units and booms.
        if (canv.PORT_FOG < 3) {
            renderFog();
        }
    }

    void renderFog() {
        boolean fog_to_draw = false;
        int fog_x = 0;
        int y;
        // fill runs of unexplored cells with black, row by row
        for (y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; x++) {
                    if (x >= 0) {
                        // Passing the map's right edge closes an open run and includes this one
                        // off-map cell in the black rectangle.
                        if (x >= ai.map_w) {
                            if (fog_to_draw) {
                                int cells_count = x - fog_x + 1;
                                buf_g[buf_cur].setColor(0);
                                Graphics graphics = buf_g[buf_cur];
                                int base_x = dyn_dx + 15;
                                int rect_x = (fog_x - ai.scr_x) * 30 + base_x;
                                int base_y = dyn_dy + 10;
                                fillRect(graphics, rect_x, (y - ai.scr_y) * 20 + base_y, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        } else {
                            int fog_curr;
                            if (canv.PORT_FOG < 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0
                                    || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG < 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 1;
                            } else {
                                fog_curr = 0;
                            }
                            if (fog_curr == 2 && !fog_to_draw) {
                                fog_to_draw = true;
                                fog_x = x;
                            }
                            // A run also closes at the last screen column, so runs never span
                            // rows. The current cell is counted only if it is itself unexplored: a
                            // run from x=3 ended by a visible cell at x=6 covers 3 cells.
                            if ((fog_curr < 2 || x + 1 >= ai.scr_x + 8 + 1) && fog_to_draw) {
                                int cells_count = x - fog_x + (fog_curr == 2 ? 1 : 0);
                                buf_g[buf_cur].setColor(0);
                                Graphics graphics = buf_g[buf_cur];
                                int base_x = dyn_dx + 15;
                                int rect_x = (fog_x - ai.scr_x) * 30 + base_x;
                                int base_y = dyn_dy + 10;
                                fillRect(graphics, rect_x, (y - ai.scr_y) * 20 + base_y, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        }
                    }
                }
            }
        }
        if (canv.PORT_FOG == 0) {
            // soften the border of unexplored cells next to explored ones
            for (y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; x++) {
                        // Only unexplored cells that touch an explored one in one of four
                        // directions get the edge sprite. Neighbour checks stay inside the map.
                        if (x >= 0 && x < ai.map_w && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0 && (x > 0
                                && (canv.dark_fog[0][x - 1 >> 5][y] >> (x - 1 & 0x1f) & 1) != 0
                                || x < ai.map_w - 1 && (canv.dark_fog[0][x + 1 >> 5][y] >> (x + 1 & 0x1f) & 1) != 0
                                || y > 0 && (canv.dark_fog[0][x >> 5][y - 1] >> (x & 0x1f) & 1) != 0
                                || y < ai.map_h - 1 && (canv.dark_fog[0][x >> 5][y + 1] >> (x & 0x1f) & 1) != 0)) {
                            renderSprite(1851, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                        }
                    }
                }
            }
            return;
        }
    }

    void renderCell(int x, int y, int layer) {
        boolean is_bu;
        if (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
            is_bu = true;
        } else {
            is_bu = false;
        }
        boolean is_wall;
        if (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
            is_wall = true;
        } else {
            is_wall = false;
        }
        boolean is_obj;
        // This is also true for walls, so the wall test is placed before it wherever obj_type or
        // drawing is chosen.
        if (map_dynamic[y][x] >= 128) {
            is_obj = true;
        } else {
            is_obj = false;
        }
        int obj_type;
        if (is_bu) {
            obj_type = un[-map_dynamic[y][x] + 5656];
        } else if (is_wall) {
            // Walls 1001..1200 map to type 15 or 16 by which half of each hundred they fall in:
            // 1047 gives 15, 1062 gives 16, and 1147 gives 15 again.
            obj_type = (map_dynamic[y][x] - 1001) % 100 / 50 + 15;
        } else if (is_obj && map_dynamic[y][x] - 128 >= location_off[14]) {
            obj_type = location[map_dynamic[y][x] - 128];
        } else {
            obj_type = -1;
        }
        boolean dark_fogged;
        if (layer == 1 && (canv.PORT_FOG < 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0
                || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0)) {
            dark_fogged = true;
        } else {
            dark_fogged = false;
        }
        // Cells left of or above the view are still processed when an object anchored there
        // reaches into it. arr_i_byte[18] and [19] act as the footprint width and height in cells.
        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && y < ai.scr_y + ai.scr_h_curr + 1 || obj_type >= 0
                && x >= ai.scr_x - canv.arr_i_byte[18][obj_type] && y > ai.scr_y - canv.arr_i_byte[19][obj_type]) {
            if (dark_fogged) {
                if (obj_type < 0 || is_wall) {
                    return;
                }
                // skip the object only if all of its cells are unexplored
                for (int i = 0; i < canv.arr_i_byte[18][obj_type] && dark_fogged; i++) {
                    int j;
                    // dark_fogged can only be true on layer 1, so j starts at -1 and the row above
                    // is checked too. Row 0 has no row above.
                    if (y > 0) {
                        j = -layer;
                    } else {
                        j = 0;
                    }
                    for (; j < canv.arr_i_byte[19][obj_type] && dark_fogged; j++) {
                        if (canv.PORT_FOG < 2 && (canv.dark_fog[0][x + i >> 5][y + j] >> (x + i & 0x1f) & 1) == 0
                                || canv.PORT_FOG == 2
                                && (canv.dark_fog_cast[x + i >> 5][y + j] >> (x + i & 0x1f) & 1) == 0) {
                            dark_fogged = true;
                        } else {
                            dark_fogged = false;
                        }
                    }
                }
                if (dark_fogged) {
                    return;
                }
            }
            if (is_bu) {
                if (canv.PORT_FOG < 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) != 0
                        || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) != 0
                        || canv.PORT_FOG > 2) {
                    if ((un[-map_dynamic[y][x] + 6060] & 2) == 0
                            && (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || layer != 0)) {
                        // A building's first sighting is drawn into buffer 0, so buf_cur must be
                        // restored to the caller's layer before anything else in this cell is
                        // drawn.
                        buf_cur = 0;
                        renderObj(obj_type, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 - dyn_dx,
                                (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 - dyn_dy, 0, -map_dynamic[y][x]);
                        buf_cur = (byte) layer;
                    }
                    // Bit 2 marks a building as seen. It is set only while the building is visible
                    // or fog is off. Once set, the building keeps being drawn at its anchor even
                    // after its cells become explored-but-not-visible.
                    un[-map_dynamic[y][x] + 6060] |= 2;
                }
                if (un[-map_dynamic[y][x] + 6363] == x && un[-map_dynamic[y][x] + 6464] == y
                        && (un[-map_dynamic[y][x] + 6060] & 2) != 0) {
                    renderCell1(x, y, layer, obj_type);
                }
            } else if (is_wall) {
                // map value / 1101 picks wall set 0 for 1001..1100 and set 1 for 1101..1200, and
                // the remainder adds a variant 0..4. For example, 1047 gives wall_obj[0] + 2.
                renderObj(wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20,
                        (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            } else if (is_obj) {
                short cell = map_dynamic[y][x];
                int obj_base = 128;
                // Location entries below location_off[14] are flat sprites with no footprint,
                // drawn only on layer 1. The rest are multi-cell objects.
                if (cell - obj_base < location_off[14]) {
                    if (layer == 1) {
                        renderSprite(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                    }
                } else {
                    renderObj(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
                }
            }
        }
    }

    void renderCell1(int x, int y, int layer, int obj_type) {
        renderObj(obj_type, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, -map_dynamic[y][x]);
        if (layer == 1 && (un[-map_dynamic[y][x] + 5454] + 1 & 0xff) > 1) {
            int i = 0;
            // The bar length grows in 10 px steps with max life: a max of 170 gives 70/35*10 + 30
            // = 50 px.
            int bu_c_limit = ((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 * 10 + 30;
            int el_w = canv.arr_i_byte[3][1399] & 0xff;
            // life bar
            if (cur_dyn == map_dynamic[y][x] && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan
                    || (un[-map_dynamic[y][x] + 6060] & 1) != 0) {
                // The bar frame steps by the same max-life band, starting at 1863.
                renderSprite(((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 + 1863,
                        (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60);
                // The colour frame is chosen by remaining life in thirds: full life gives 1397 and
                // under a third gives 1399. Flag bit 0 forces 1401.
                life_type = (un[-map_dynamic[y][x] + 6060] & 1) == 0
                        ? 1399 - ((un[-map_dynamic[y][x] + 5454] & 0xff) - 1) * 3
                        / (misc_data[misc_data_off[59] + obj_type] & 0xff) : 1401;
                // Example: life 85 of 170 with a 50 px bar gives n = 25. With an 8 px element that
                // is 3 full elements and a 1 px piece, set through life_w = n % el_w.
                int n = (un[-map_dynamic[y][x] + 5454] & 0xff) * bu_c_limit
                        / (misc_data[misc_data_off[59] + obj_type] & 0xff);
                life_w = el_w;
                for (; i < n / el_w; i++) {
                    renderElement(life_type, life_x + life_w * i, life_y);
                }
                life_w = n % el_w;
                renderElement(life_type, life_x + i * el_w, life_y);
            }
            // production progress bar
            if (un[-map_dynamic[y][x] + 6868] >= 0 && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan
                    && (misc_data[misc_data_off[94] + obj_type] > 0 || obj_type == 4 || obj_type == 12)) {
                byte unit_curr;
                if (obj_type != 4 && obj_type != 12) {
                    unit_curr = ai.un_types_curr[misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2
                            + 95] + misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 96]
                            + create_curr[misc_data[misc_data_off[94] + obj_type]]] + un[-map_dynamic[y][x] + 6868]]];
                } else {
                    unit_curr = 0;
                }
                // This bar is drawn 5 px below the life bar.
                renderSprite(((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 + 1863,
                        (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60 + 5);
                // For types 4 and 12 the production time is stored per building. Otherwise it is
                // the unit's build time times the group's counter limit, divided by 10.
                int n = un[-map_dynamic[y][x] + 6565] * bu_c_limit / (obj_type != 4 && obj_type != 12
                        ? misc_data[misc_data_off[42] + unit_curr]
                        * ai.bu_counter_limit[misc_data[misc_data_off[94] + obj_type]] / 10
                        : (int) un[-map_dynamic[y][x] + 6767]);
                life_w = el_w;
                int k;
                for (k = 0; k < n / el_w; k++) {
                    renderElement(1400, life_x + life_w * k, life_y);
                }
                life_w = n % el_w;
                renderElement(1400, life_x + k * el_w, life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                int left_x = (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30;
                int anim_x = (canv.arr_i_byte[18][obj_type] - 1) * 15 + left_x;
                int top_y = (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20;
                int anim_y = (canv.arr_i_byte[19][obj_type] - 1) * 10 + top_y;
                int global_tick = canv.global_tick;
                // Adding the building id to the tick keeps different buildings' animations out of
                // phase. The horizontal offset is half of (width-1) cells: a width of 3 gives 30
                // px.
                renderAnimation(269, anim_x, anim_y, -map_dynamic[y][x] + global_tick, -1);
            }
            // selection corners
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                // Frames +0..+3 mark the top-left, top-right, bottom-left and bottom-right cells
                // of the footprint. A negative cur_dyn_tick draws them as still sprites instead of
                // animations.
                if (cur_dyn_tick >= 0) {
                    renderAnimation(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 1,
                            (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20,
                            cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 3,
                            (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20,
                            cur_dyn_tick, -1);
                } else {
                    renderSprite(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 1,
                            (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 3,
                            (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                }
            }
        }
    }

    void renderCursor() {
        if (this.cur_anim >= 0) {
            // Tiles are 30 px wide and 20 px high relative to the scroll origin. cur_anim_x 5 with
            // scr_x 3 lands at x 60.
            this.renderAnimation(this.cur_anim, (this.cur_anim_x - this.ai.scr_x) * 30, (this.cur_anim_y - this.ai.scr_y) * 20, this.cur_anim_tick, -1);
        }
        int y;
        int x;
        // In double-paint mode the cursor is shifted by draw_cur_dx/dy. Both are cleared at the
        // end, so each offset applies to one frame only.
        if (this.canv.PORT_DOUBLE_PAINT) {
            if (this.cur_bu >= 0) {
                y = this.cur_y;

                while(true) {
                    // arr_i_byte[18] and [19] give the footprint extent in tiles. Once the last
                    // row is done, the corners and price label are drawn. Corners sit at cur +
                    // size - 1, so width 3 at cur_x 10 puts the right corners on column 12.
                    if (y >= this.cur_y + this.canv.arr_i_byte[19][this.cur_bu]) {
                        x = (this.cur_x - this.ai.scr_x) * 30;
                        y = (this.cur_y - this.ai.scr_y) * 20;
                        this.renderSprite(2019, x - this.draw_cur_dx, y - this.draw_cur_dy);
                        this.renderSprite(2020, (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 - this.ai.scr_x) * 30 - this.draw_cur_dx, y - this.draw_cur_dy);
                        // From here y holds the pixel column and x the pixel row of the bottom
                        // corners.
                        y = (this.cur_x - this.ai.scr_x) * 30;
                        x = (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] - 1 - this.ai.scr_y) * 20;
                        this.renderSprite(2021, y - this.draw_cur_dx, x - this.draw_cur_dy);
                        this.renderSprite(2022, (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 - this.ai.scr_x) * 30 - this.draw_cur_dx, x - this.draw_cur_dy);
                        // The label sits one tile row above the footprint, 2 px right and 9 px
                        // down.
                        this.text_new_.setString((this.cur_x - this.ai.scr_x) * 30 - this.draw_cur_dx + 2, (this.cur_y - 1 - this.ai.scr_y) * 20 - this.draw_cur_dy + 9, 0, this.mish_data[this.mish_data_off[6] + this.cur_bu] + "$", 0);
                        this.text_new_.renderString(this.buf_g[this.buf_cur]);
                        break;
                    }

                    for(x = this.cur_x; x < this.cur_x + this.canv.arr_i_byte[18][this.cur_bu]; ++x) {
                        // A footprint tile gets 2044 only if map_dynamic is 0 there, is_cur_bu_set
                        // is true and fog allows it; otherwise it gets 2045. Fog bits pack 32
                        // columns per int, so x 37 reads word 1, bit 5. PORT_FOG 2 or more skips
                        // both dark_fog layers, and dark_fog_cast is consulted only when PORT_FOG
                        // is exactly 2.
                        this.renderSprite(this.map_dynamic[y][x] == 0 && this.is_cur_bu_set && (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[0][x >> 5][y] >> (x & 31) & 1) != 0 && (this.canv.dark_fog[1][x >> 5][y] >> (x & 31) & 1) != 0) && (this.canv.PORT_FOG != 2 || (this.canv.dark_fog_cast[x >> 5][y] >> (x & 31) & 1) != 0) ? 2044 : 2045, (x - this.ai.scr_x) * 30 - this.draw_cur_dx, (y - this.ai.scr_y) * 20 - this.draw_cur_dy);
                    }

                    ++y;
                }
            } else {
                this.renderAnimation(this.cur_dyn_anim, (this.cur_x - this.ai.scr_x) * 30 - this.draw_cur_dx, (this.cur_y - this.ai.scr_y) * 20 - this.draw_cur_dy, this.canv.global_tick, -1);
                // The count is drawn next to the cursor only when positive.
                if (this.un_groups[0][50] > 0) {
                    this.text_new_.setString((this.cur_x + 1 - this.ai.scr_x) * 30 - this.draw_cur_dx - 7, (this.cur_y + 1 - this.ai.scr_y) * 20 - this.draw_cur_dy + 4, 0, "" + this.un_groups[0][50], 0);
                    this.text_new_.renderString(this.buf_g[this.buf_cur]);
                }
            }

            this.draw_cur_dy = 0;
            this.draw_cur_dx = 0;
        } else {
            if (this.cur_bu >= 0) {
                for(y = this.cur_y; y < this.cur_y + this.canv.arr_i_byte[19][this.cur_bu]; ++y) {
                    for(x = this.cur_x; x < this.cur_x + this.canv.arr_i_byte[18][this.cur_bu]; ++x) {
                        // Same placement test as the double-paint branch, without the per-frame
                        // offset.
                        this.renderSprite(this.map_dynamic[y][x] == 0 && this.is_cur_bu_set && (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[0][x >> 5][y] >> (x & 31) & 1) != 0 && (this.canv.dark_fog[1][x >> 5][y] >> (x & 31) & 1) != 0) && (this.canv.PORT_FOG != 2 || (this.canv.dark_fog_cast[x >> 5][y] >> (x & 31) & 1) != 0) ? 2044 : 2045, (x - this.ai.scr_x) * 30, (y - this.ai.scr_y) * 20);
                    }
                }

                this.renderSprite(2019, (this.cur_x - this.ai.scr_x) * 30, (this.cur_y - this.ai.scr_y) * 20);
                this.renderSprite(2020, (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 - this.ai.scr_x) * 30, (this.cur_y - this.ai.scr_y) * 20);
                this.renderSprite(2021, (this.cur_x - this.ai.scr_x) * 30, (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] - 1 - this.ai.scr_y) * 20);
                this.renderSprite(2022, (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 - this.ai.scr_x) * 30, (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] - 1 - this.ai.scr_y) * 20);
                this.text_new_.setString((this.cur_x - this.ai.scr_x) * 30 + 2, (this.cur_y - 1 - this.ai.scr_y) * 20 + 9, 0, this.mish_data[this.mish_data_off[6] + this.cur_bu] + "$", 0);
                this.text_new_.renderString(this.buf_g[this.buf_cur]);
            } else {
                this.renderAnimation(this.cur_dyn_anim, (this.cur_x - this.ai.scr_x) * 30, (this.cur_y - this.ai.scr_y) * 20, this.canv.global_tick, -1);
                if (this.un_groups[0][50] > 0) {
                    this.text_new_.setString((this.cur_x + 1 - this.ai.scr_x) * 30 - 7, (this.cur_y + 1 - this.ai.scr_y) * 20 + 4, 0, "" + this.un_groups[0][50], 0);
                    this.text_new_.renderString(this.buf_g[this.buf_cur]);
                }
            }
        }

        if (this.group_x >= 0) {
            // The box spans the cursor and group corners in either order. Fill and edge loops are
            // clamped to one tile around the visible columns scr_x-1..scr_x+8 and rows up to
            // scr_y+scr_h_curr. The edge rows, columns and corners stay at the unclamped extremes.
            int x_from = Math.max(this.ai.scr_x - 1, Math.min(this.cur_x, this.group_x));
            int x_to = Math.min(this.ai.scr_x + 8, Math.max(this.cur_x, this.group_x));
            int y_from = Math.max(this.ai.scr_y - 1, Math.min(this.cur_y, this.group_y));
            int y_to = Math.min(this.ai.scr_y + this.ai.scr_h_curr, Math.max(this.cur_y, this.group_y));
            // The fill is drawn only with PORT_UNIT_SELECTION; the outline is always drawn.
            if (this.canv.PORT_UNIT_SELECTION) {
                for(x = x_from; x <= x_to; ++x) {
                    for(y = y_from; y <= y_to; ++y) {
                        this.renderSprite(2043, (x - this.ai.scr_x) * 30, (y - this.ai.scr_y) * 20);
                    }
                }
            }

            for(x = x_from; x <= x_to; ++x) {
                this.renderSprite(2039, (x - this.ai.scr_x) * 30, (Math.min(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
                this.renderSprite(2040, (x - this.ai.scr_x) * 30, (Math.max(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            }

            for(y = y_from; y <= y_to; ++y) {
                this.renderSprite(2041, (Math.min(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (y - this.ai.scr_y) * 20);
                this.renderSprite(2042, (Math.max(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (y - this.ai.scr_y) * 20);
            }

            this.renderSprite(2015, (Math.min(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (Math.min(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            this.renderSprite(2016, (Math.max(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (Math.min(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            this.renderSprite(2017, (Math.min(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (Math.max(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            this.renderSprite(2018, (Math.max(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (Math.max(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            this.text_new_.setString((this.cur_x + 1 - this.ai.scr_x) * 30 - 7, (this.cur_y + 1 - this.ai.scr_y) * 20 + 4, 0, "" + this.group_count, -1);
            this.text_new_.renderString(this.buf_g[this.buf_cur]);
        }

    }

    void renderFire(int x, int y) {
        // map_fire is indexed one cell in from its border, so x or y of -1 is a valid tile.
        // fire_next chains every fire on a tile, and a negative index ends the chain.
        for(int i = this.ai.map_fire[y + 1][x + 1]; i >= 0; i = this.ai.fire_next[i]) {
            int dx = x * 30 + this.ai.fire_dx[i] + 15 - 90;
            // The lift shrinks as fire_step grows. Height 12 and length 3 give 12*3/4 = 9 px at
            // step 1 and 12*1/4 = 3 px at step 3. The division rounds down.
            int dy = y * 20 + this.ai.fire_dy[i] - this.ai.fire_height[i] * (this.ai.fire_length[i] + 1 - this.ai.fire_step[i]) / (this.ai.fire_length[i] + 1) + 10 - 60 - 10;
            // misc_data table 48 picks the draw style for a fire type. Table 49 picks the sprite
            // set within that style.
            switch(this.misc_data[this.misc_data_off[48] + this.ai.fire_type[i]]) {
                case 0:
                    this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 32 + 1277 + this.ai.fire_orient[i], dx, dy);
                    break;
                case 1:
                    this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 32 + 1341 + this.ai.fire_orient[i], dx, dy);
                    break;
                case 2:
                    byte t = this.ai.fire_type[i];
                    if (false) {
                        dy -= this.misc_data[this.misc_data_off[50] + 15 - this.ai.fire_length[i] + this.ai.fire_step[i] * 2] - this.misc_data[this.misc_data_off[50] + 15 - this.ai.fire_length[i]];
                    }

                    // When the trace starts downward (non-negative y), the shell is drawn first
                    // and the smoke over it in trace order. When it starts upward, the smoke is
                    // walked backwards and the shell is drawn last, on top.
                    if (this.ai.fire_trace[1][0][i] >= 0) {
                        this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 16 + 1405 + this.ai.fire_orient[i], dx, dy);
                    }

                    int dx2 = dx;
                    int dy2 = dy;
                    if (this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] == 0) {
                    }

                    // Smoke points are spaced sv sevenths of a segment apart: 4 with double
                    // painting, 2 otherwise. The single-paint path therefore gets denser puffs.
                    int sv = 4 / (this.canv.PORT_DOUBLE_PAINT ? 1 : 2);
                    int ss = sv;
                    int sj = 0;

                    // collect smoke points along the trace segments
                    for(int j = 0; j < 4 && (this.ai.fire_trace[0][j][i] != 0 || this.ai.fire_trace[1][j][i] != 0); ++j) {
                        // ss carries the part past 7 into the next segment, so spacing stays even
                        // across segment joins. With sv 4: a point at 4/7 of segment 0, then ss
                        // becomes 1, giving points at 1/7 and 5/7 of segment 1. No more than 7
                        // points are kept, one for each smoke sprite 0..6 of a set.
                        for(; ss < 7 && sj < 7; ss += sv, ++sj) {
                            this.fire_smoke_coords[0][sj] = (short)(this.ai.fire_trace[0][j][i] * ss / 7 + dx2);
                            this.fire_smoke_coords[1][sj] = (short)(this.ai.fire_trace[1][j][i] * ss / 7 + dy2);
                        }

                        ss -= 7;
                        dx2 += this.ai.fire_trace[0][j][i];
                        dy2 += this.ai.fire_trace[1][j][i];
                    }

                    int z;
                    if (this.ai.fire_trace[1][0][i] >= 0) {
                        z = 0;
                    } else {
                        z = sj - 1;
                    }

                    while(this.ai.fire_trace[1][0][i] >= 0 && z < sj || this.ai.fire_trace[1][0][i] < 0 && z >= 0) {
                        this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 7 + 1440 + z, this.fire_smoke_coords[0][z], this.fire_smoke_coords[1][z]);
                        z += this.ai.fire_trace[1][0][i] >= 0 ? 1 : -1;
                    }

                    if (this.ai.fire_trace[1][0][i] < 0) {
                        this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 16 + 1405 + this.ai.fire_orient[i], dx, dy);
                    }
                    break;
                case 3:
                    // This style passes the fire index instead of -1 and uses fire_step - 1 as the
                    // frame. It has none of the centring offsets the other styles use.
                    this.renderAnimation(59, this.ai.fire_dx[i] + x * 30, this.ai.fire_dy[i] + y * 20, this.ai.fire_step[i] - 1, i);
            }
        }

    }

    void renderPanelTop(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int x_i;
        slot_switch:
        switch(cur_slot) {
            case 0:
                switch(cur_slot_item) {
                    case 0:
                        // A negative red_flash_tick entry hides the item; otherwise the entry is
                        // the animation frame. Items use entries 4, 6, 8, 5, 7 and 9.
                        if (this.red_flash_tick[4] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[4], -1);
                        }
                        break slot_switch;
                    case 1:
                        if (this.red_flash_tick[6] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[6], -1);
                        }
                        break slot_switch;
                    default:
                        this.text_new_.setString(x, y, 0, "" + this.canv.clan_stat[this.canv.own_clan][0], -1);
                        break slot_switch;
                }
            case 1:
                switch(cur_slot_item) {
                    case 0:
                        // Drawn only while the own clan's clan_stat[2] exceeds clan_stat[3].
                        if (this.canv.clan_stat[this.canv.own_clan][2] > this.canv.clan_stat[this.canv.own_clan][3]) {
                            this.renderSprite(o_i_cur, x, y);
                        }
                        break slot_switch;
                    case 1:
                        if (this.red_flash_tick[8] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[8], -1);
                        }
                        break slot_switch;
                    default:
                        this.text_new_.setString(x, y, 0, this.canv.clan_stat[this.canv.own_clan][2] + this.POW_DELIMITER + this.canv.clan_stat[this.canv.own_clan][3], -1);
                        break slot_switch;
                }
            case 2:
                switch(cur_slot_item) {
                    case 0:
                        if (this.red_flash_tick[5] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[5], -1);
                        }
                        break slot_switch;
                    case 1:
                        if (this.red_flash_tick[7] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[7], -1);
                        }
                        break slot_switch;
                    default:
                        // Style 0 applies only while red_flash_tick[5] is 0 or 1; otherwise -1.
                        this.text_new_.setString(x, y, 0, "" + this.canv.clan_stat[this.canv.own_clan][4], this.red_flash_tick[5] < 0 || this.red_flash_tick[5] > 1 ? -1 : 0);
                        break slot_switch;
                }
            case 3:
                switch(cur_slot_item) {
                    case 0:
                        // Item 0 only records x and y as the radar half-extents in tiles. The
                        // other slot 3 items and renderRadar read them, so it has to be handled
                        // before them.
                        this.radar_x = x;
                        this.radar_y = y;
                        break;
                    case 2:
                        if (this.red_flash_tick[9] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[9], -1);
                        }
                        break;
                    default:
                        if (this.canv.PORT_TRANSPARENT_RADAR) {
                            // The radar window is centred on column scr_x+4 and the middle visible
                            // row. radar_x 20 with scr_x 10 starts at column -6, and the bounds
                            // test skips those first 6 columns.
                            x_i = this.ai.scr_x + 4 - this.radar_x;
                            int y_i = this.ai.scr_y + this.ai.scr_h_curr / 2 - this.radar_y;
                            if (this.canv.PORT_DOUBLE_PAINT) {
                                this.setClip(this.buf_g[this.buf_cur], this.dyn_dx + 15 - this.canv.draw_dx, this.dyn_dy + 10 - this.canv.draw_dy, x, y);
                            } else {
                                this.setClip(this.buf_g[this.buf_cur], this.dyn_dx + 15, this.dyn_dy + 10, x, y);
                            }

                            for(int mda_i = 0; mda_i < this.radar_y * 2; ++mda_i) {
                                if (y_i + mda_i >= 0 && y_i + mda_i < this.ai.map_h) {
                                    for(int i = 0; i < this.radar_x * 2; ++i) {
                                        radar_cell: {
                                            if (x_i + i >= 0 && x_i + i < this.ai.map_w && (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[0][x_i + i >> 5][y_i + mda_i] >> (x_i + i & 31) & 1) != 0) && (this.canv.PORT_FOG != 2 || (this.canv.dark_fog_cast[x_i + i >> 5][y_i + mda_i] >> (x_i + i & 31) & 1) != 0)) {
                                                short j = this.map_dynamic[y_i + mda_i][x_i + i];
                                                // Values 1..100 are unit ids placed on the tile.
                                                // (j-1)/50*4 selects the first four radar sprites
                                                // for ids 1..50 and the next four for 51..100. These
                                                // also need the dark_fog[1] bit.
                                                if (j >= 1 && j <= 100) {
                                                    if (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[1][x_i + i >> 5][y_i + mda_i] >> (x_i + i & 31) & 1) != 0) {
                                                        // One pixel per map tile.
                                                        this.renderSprite(this.misc_data[this.misc_data_off[57] + this.un[j + 2323]] + 2047 + (j - 1) / 50 * 4, i - 90, mda_i - 60);
                                                        // The animation is drawn only while its tick lies in
                                                        // 0..arr_i_short[6][285]-arr_i_short[5][285].
                                                        if (this.un[j + 5151] >= 0 && this.un[j + 5151] <= this.canv.arr_i_short[6][285] - this.canv.arr_i_short[5][285]) {
                                                            this.renderAnimation(285, i, mda_i, this.un[j + 5151], -1);
                                                        }
                                                    }
                                                    break radar_cell;
                                                }

                                                // A negative entry is marked only when bit 1 of un
                                                // at 6060 is set and this tile matches the
                                                // coordinates stored at 5252/5353 for that id. The
                                                // mark therefore appears once per id.
                                                if (-j >= 1 && -j <= 100 && (this.un[-j + 6060] >> 1 & 1) != 0 && this.un[-j + 5252] == x_i + i && this.un[-j + 5353] == y_i + mda_i) {
                                                    this.renderSprite((-j - 1) / 50 * 4 + 2047, i - 90, mda_i - 60);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The clip is reset to the full 270-wide buffer so later panel drawing
                            // is not confined to the radar.
                            this.setClip(this.buf_g[this.buf_cur], 0, 0, 270, GreatCanvas.SSZ_H_BUF);
                        }
                }
                break;
            case 4:
                if (this.canv.PORT_TRANSPARENT_RADAR) {
                    this.renderSprite(o_i_cur, x, y);
                } else {
                    // Without transparency the radar is rebuilt into buf_img[2] at most every 10
                    // ticks, and the cached image is blitted every frame. With the last rebuild at
                    // 100 and the tick at 109, the cache is reused.
                    if (this.canv.global_tick - this.last_radar_tick >= 10) {
                        this.renderRadar(o_i_cur + 1);
                    }

                    if (this.canv.PORT_DOUBLE_PAINT) {
                        this.buf_g[this.buf_cur].drawImage(this.canv.buf_img[2], (this.dyn_dx + 15 - this.canv.draw_dx) * 1, (this.dyn_dy + 10 - this.canv.draw_dy) * 1, 0);
                    } else {
                        this.buf_g[this.buf_cur].drawImage(this.canv.buf_img[2], (this.dyn_dx + 15) * 1, (this.dyn_dy + 10) * 1, 0);
                    }
                }
                break;
            case 5:
                // Transparent panels use o_i_cur; opaque ones use the next sprite.
                this.renderSprite((this.canv.PORT_TRANSPARENT_PANELS ? 0 : 1) + o_i_cur, x, y);
                break;
            case 15:
                // Touch column 9 gets 0 in rows 0 and 1. Rows 2 and 3 get arr_i_byte[3]/[4] of the
                // panel item plus its position plus 5 px.
                x_i = 9;
                this.touch_coords[0][x_i] = 0;
                this.touch_coords[1][x_i] = 0;
                this.touch_coords[2][x_i] = this.canv.arr_i_byte[3][o_i_cur] + x + 5;
                this.touch_coords[3][x_i] = this.canv.arr_i_byte[4][o_i_cur] + y + 5;
        }
    }

    /**
     * Redraws the radar background and unit marks into buffer 2. It uses the same window and fog
     * rules as the transparent radar in renderPanelTop.
     */
    void renderRadar(int sprite) {
        // buf_cur is switched to 2 for the redraw and restored at the end. buf_img[2] is the image
        // slot 4 blits.
        this.tmp_buf_cur = this.buf_cur;
        this.buf_cur = 2;
        // The -15/-10 and draw_dx/draw_dy terms mirror the +15/+10 and -draw_dx/-draw_dy applied
        // when slot 4 blits this buffer.
        this.renderSprite(sprite, (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dx : 0) - 15, (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dy : 0) - 10);
        int x_from = this.ai.scr_x + 4 - this.radar_x;
        int y_from = this.ai.scr_y + this.ai.scr_h_curr / 2 - this.radar_y;

        for(int y = 0; y < this.radar_y * 2; ++y) {
            if (y_from + y >= 0 && y_from + y < this.ai.map_h) {
                for(int x = 0; x < this.radar_x * 2; ++x) {
                    if (x_from + x >= 0 && x_from + x < this.ai.map_w && (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[0][x_from + x >> 5][y_from + y] >> (x_from + x & 31) & 1) != 0) && (this.canv.PORT_FOG != 2 || (this.canv.dark_fog_cast[x_from + x >> 5][y_from + y] >> (x_from + x & 31) & 1) != 0)) {
                        int un_id = this.map_dynamic[y_from + y][x_from + x];
                        if (un_id >= 1 && un_id <= 100) {
                            if (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[1][x_from + x >> 5][y_from + y] >> (x_from + x & 31) & 1) != 0) {
                                this.renderSprite(this.misc_data[this.misc_data_off[57] + this.un[un_id + 2323]] + 2047 + (un_id - 1) / 50 * 4, x - 90 - 15 + (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dx : 0), y - 60 - 10 + (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dy : 0));
                            }
                        } else if (-un_id >= 1 && -un_id <= 100 && (this.un[-un_id + 6060] >> 1 & 1) != 0 && this.un[-un_id + 5252] == x_from + x && this.un[-un_id + 5353] == y_from + y) {
                            this.renderSprite((-un_id - 1) / 50 * 4 + 2047, x - 90 - 15 + (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dx : 0), y - 60 - 10 + (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dy : 0));
                        }
                    }
                }
            }
        }

        // Restarts the 10-tick throttle checked in renderPanelTop.
        this.last_radar_tick = this.canv.global_tick;
        this.buf_cur = this.tmp_buf_cur;
    }

    void renderPanelBottom(int cur_slot, int cur_slot_item, int o_i_cur, int x,
            int y) {
        switch (cur_slot) {
            case 6:
                // Without transparent panels the sprite after o_i_cur is drawn.
                int t_id = o_i_cur + ((canv.PORT_TRANSPARENT_PANELS) ? 0 : 1);
                renderSprite(t_id, x, y);
                break;
            case 15:
                // In game_state 1 cur_slot_item indexes the table directly. Otherwise items 1 and
                // 2 map to entries 0 and 1.
                if ((cur_slot_item > 0 && cur_slot_item < 3)
                        || canv.game_state == 1) {
                    int el_cur = misc_data[misc_data_off[66] + cur_slot_item
                            - ((canv.game_state == 1) ? 0 : 1)];
                    // Rows 0 and 1 hold the position. Rows 2 and 3 take the values arr_i_byte[3]
                    // and arr_i_byte[4] hold for this sprite.
                    touch_coords[0][el_cur] = x;
                    touch_coords[1][el_cur] = y;
                    touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                    touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
                }
                break;
            default:
                if (canv.game_state == 2) {
                    if (cur_slot > 2 && cur_slot < 5
                            && cur_slot_item > 1) {
                        // Item 2 draws "-" for slot 3 and "+" for slot 4. Higher items draw the
                        // matching misc_data count.
                        text_new_.setString(
                                x,
                                y,
                                (cur_slot_item == 2) ? 1 : 0,
                                (cur_slot_item == 2) ? ((cur_slot == 3) ? "-" : "+")
                                        : new StringBuilder()
                                                .append((int) misc_data[misc_data_off[66]
                                                        + cur_slot - 3]).toString(),
                                (cur_slot_item == 2) ? -1 : 1);
                    }
                    break;
                }
                // A negative tick means no flash is running for this slot.
                if (cur_slot_item == 1 && red_flash_tick[cur_slot - 2] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[cur_slot - 2],
                            -1);
                // Slots other than the current group draw nothing for items 0 and 1, apart from
                // the flash above.
                if (cur_slot - 1 != group_curr) {
                    if (cur_slot_item <= 1)
                        break;
                    // Numbers other than item 2 sit 2 pixels lower and 1 pixel left with the
                    // default font.
                    if (ImageFont.defaultFont && cur_slot_item != 2) {
                        y += 2;
                        x--;
                    }
                    text_new_.setString(
                            x,
                            y,
                            (cur_slot_item == 2) ? 1 : 0,
                            new StringBuilder()
                                    .append(((cur_slot_item == 2) ? un_groups[cur_slot - 1][50]
                                            : misc_data[misc_data_off[66] + cur_slot - 2])).toString(),
                            (cur_slot_item == 2) ? -1 : 1);
                } else {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (cur_slot_item > 1) {
                        if (ImageFont.defaultFont && cur_slot_item != 2) {
                            y += 2;
                            x--;
                        }
                        text_new_.setString(
                                x,
                                y,
                                (cur_slot_item == 2) ? 1 : 0,
                                new StringBuilder()
                                        .append(((cur_slot_item == 2) ? un_groups[cur_slot - 1][50]
                                                : misc_data[misc_data_off[66] + cur_slot - 2])).toString(),
                                (cur_slot_item == 2) ? -1 : 2);
                    }
                }
                break;
        }
    }

    void renderPanelUnits(int cur_slot, int cur_slot_item, int o_i_cur, int x,
            int y) {
        // The entry at offset 96 + 2k, plus create_curr[k], gives a start inside the list at
        // offset 95 + 2k, and menu_pos steps from that start. The shift picks one pair of offset
        // slots per set k.
        byte unit_pos = misc_data[misc_data_off[95 + (create_set_curr << 1)]
                + misc_data[misc_data_off[96 + (create_set_curr << 1)]
                + create_curr[create_set_curr]] + menu_pos];
        byte unit_curr = ai.un_types_curr[unit_pos];
        switch (cur_slot) {
            case 5:
                // Same index as unit_pos, so this draws create_icons_[unit_pos] offset from
                // o_i_cur.
                renderSprite(o_i_cur
                        + create_icons_[misc_data[misc_data_off[95 + (create_set_curr << 1)]
                        + misc_data[misc_data_off[96 + (create_set_curr << 1)]
                        + create_curr[create_set_curr]] + menu_pos]], x, y);
                break;
            case 6:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(((int) menu_unit_count[menu_pos])).toString(),
                        -1);
                break;
            case 4:
                text_new_.setFixedString(x, y, 1, unit_pos + 49);
                break;
            case 7:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(((int) un_data[4][unit_curr])).toString(),
                        -1);
                break;
            case 10:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(mish_data[mish_data_off[5]
                                        + unit_curr] * ai.un_price_decr[0] / 10).toString(),
                        -1);
                break;
            case 11:
                // Only the row equal to un[6868 - cur_dyn] shows the bar.
                if (menu_pos != un[6868 - cur_dyn]) {
                    break;
                }
                if (cur_slot_item == 0) {
                    renderSprite(o_i_cur, x, y);
                    break;
                }
                int i = 0;
                // The multiplier is in tenths and integer division truncates. Example: 20 * 15 /
                // 10 = 30.
                int bu_c_limit = (misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[misc_data[misc_data_off[94]
                        + un[5656 - cur_dyn]]]) / 10;
                // Scales un[6565 - cur_dyn] against the limit onto 52 pixels. bu_c_limit must be
                // nonzero, or the division throws.
                int n = (un[6565 - cur_dyn] * 52) / bu_c_limit;
                // Draws full segments while they fit, then one partial segment. Example: n = 26
                // with a segment width of 8 gives three segments at x, x + 8 and x + 16, then a
                // 2-wide piece at x + 24. A zero width makes the division throw.
                for (; i < n / (canv.arr_i_byte[3][1402]
                        & 0xff); i++) {
                    // life_w is assigned right before each renderElement call, so every segment
                    // gets the width set just above it.
                    life_w = (canv.arr_i_byte[3][1402] & 0xff);
                    renderElement(o_i_cur, i * life_w + x, y);
                }
                life_w = (n % (canv.arr_i_byte[3][1402] & 0xff));
                renderElement(o_i_cur, i * (canv.arr_i_byte[3][1402] & 0xff)
                        + x, y);
                break;
            case 8:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(((int) un_data[2][unit_curr])).toString(),
                        -1);
                break;
            case 9:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(10 - un_data[0][unit_curr]).toString(),
                        -1);
                break;
            case 0:
                // The previous arrow needs an entry before menu_pos. The next arrow at 184 needs
                // one after it, so with menu_count 0 or 1 neither arrow shows.
                if (menu_pos > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[10] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                }
                break;
            case 1:
                if (menu_pos < menu_count - 1) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[11] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                }
                break;
            case 2:
            case 3:
                // slot 2 adds a unit (up to 50), slot 3 removes one
                if (cur_slot == 2 && menu_unit_count[menu_pos] < 50
                        || cur_slot == 3 && menu_unit_count[menu_pos] > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    }
                    // cur_slot & 1 sends slot 2 to tick 12 and slot 3 to tick 13.
                    if (red_flash_tick[12 + (cur_slot & 1)] >= 0)
                        renderAnimation(o_i_cur, x, y,
                                red_flash_tick[12 + (cur_slot & 1)], -1);
                }
                break;
            case 15:
            {
                int el_cur;
                // Maps the item to its touch entry. Any item above 6 falls to entry 5.
                if (cur_slot_item == 0)
                    el_cur = 4;
                else if (cur_slot_item == 1)
                    el_cur = 6;
                else if (cur_slot_item == 2)
                    el_cur = 2;
                else if (cur_slot_item == 3)
                    el_cur = 8;
                else if (cur_slot_item == 4)
                    el_cur = 1;
                else if (cur_slot_item == 5)
                    el_cur = 0;
                else if (cur_slot_item == 6)
                    el_cur = 3;
                else
                    el_cur = 5;
                touch_coords[0][el_cur] = x;
                touch_coords[1][el_cur] = y;
                touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
            }
            break;
        }
    }

    void renderPanelBuildings(int cur_slot, int cur_slot_item, int o_i_cur,
            int x, int y) {
        byte bu_pos = misc_data[misc_data_off[95 + (create_set_curr << 1)]
                + misc_data[misc_data_off[96 + (create_set_curr << 1)]
                + create_curr[create_set_curr]] + menu_pos];
        byte bu_curr = misc_data[misc_data_off[93] + bu_pos];
        switch (cur_slot) {
            case 2:
                text_new_.setFixedString(x, y, 1, bu_pos
                        + 63);
                break;
            case 3:
                renderSprite(o_i_cur + bu_create_icons_[bu_pos], x, y);
                break;
            case 4:
                text_new_.setString(
                        x,
                        y,
                        1,
                        new StringBuilder()
                                .append(((int) mish_data[mish_data_off[6] + bu_curr]))
                                .toString(), -1);
                break;
            case 5:
                text_new_.setString(
                        x,
                        y,
                        1,
                        new StringBuilder()
                                .append(((int) misc_data[misc_data_off[61] + bu_curr]))
                                .toString(), -1);
                break;
            case 0:
                if (menu_pos > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[10] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                }
                break;
            case 1:
                if (menu_pos < menu_count - 1) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[11] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                }
                break;
            case 15:
            {
                int el_cur;
                // Items 0..3 map to 4, 6, 0 and 3. Anything higher maps to 5.
                if (cur_slot_item == 0)
                    el_cur = 4;
                else if (cur_slot_item == 1)
                    el_cur = 6;
                else if (cur_slot_item == 2)
                    el_cur = 0;
                else if (cur_slot_item == 3)
                    el_cur = 3;
                else
                    el_cur = 5;
                touch_coords[0][el_cur] = x;
                touch_coords[1][el_cur] = y;
                touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
            }
            break;
        }
    }

    void renderPanelLabs(int cur_slot, int cur_slot_item, int o_i_cur, int x,
            int y) {
        switch (cur_slot) {
            case 0:
                // Arrows show only while un[6868 - cur_dyn] is negative and keyUpgradeNext finds a
                // non-negative index in that direction.
                if (un[6868 - cur_dyn] < 0
                        && keyUpgradeNext(menu_pos, -1) >= 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[10] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                }
                break;
            case 1:
                if (un[6868 - cur_dyn] < 0
                        && keyUpgradeNext(menu_pos, 1) >= 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[11] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                }
                break;
            case 5:
                if (un[6868 - cur_dyn] >= 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    }
                    // Scales progress onto 34 pixels. Example: 3 of 6 gives 17. un[6767 - cur_dyn]
                    // must be nonzero.
                    life_w = ((un[6565 - cur_dyn] * 34) / un[6767
                            - cur_dyn]);
                    renderElement(o_i_cur, x, y);
                }
                break;
            case 4:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(((int) mish_data[mish_data_off[7]
                                        + menu_pos])).toString(),
                        -1);
                break;
            case 3:
                if (cur_slot_item == 0) {
                    renderSprite(o_i_cur + menu_pos, x, y);
                    break;
                }
                // 1L << menu_pos uses only the low 6 bits of the shift count, so menu_pos must
                // stay within 0..63 to test a distinct bit.
                if ((ai.upgrades_allowed & (1L << menu_pos)) == 0) {
                    renderSprite(o_i_cur, x, y);
                    break;
                } else if ((ai.upgrades_made & (1L << menu_pos)) != 0
                        && un[6868 - cur_dyn] < 0)
                    renderSprite(o_i_cur + 1, x, y);
                break;
            case 2:
                // Item 0 records the top-left and item 1 the bottom-right. The text is built only
                // when item 1 comes, so item 0 must be rendered first.
                if (text_to_built) {
                    if (cur_slot_item == 0) {
                        text_x = x;
                        text_y = y;
                    } else {
                        text_w = x - text_x;
                        text_h = y - text_y;
                        text_new_.buildIndex(text_x, text_y, text_w, text_h,
                                1, menu_pos
                                + 61, 1);
                        text_to_built = false;
                    }
                }
                if (cur_slot_item == 1) {
                    text_new_.renderRawtext(buf_g[buf_cur]);
                    // The two arrows show only when lines are hidden below or above the visible
                    // window.
                    if (ImageFont.defaultFont && text_new_.rawtext_lines_count > (text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line)) {
                        renderSprite(1999,
                                87, text_y - 16
                        );
                    }
                    if (ImageFont.defaultFont && text_new_.rawtext_first_line > 0) {
                        renderSprite(1998,
                                145, text_y - 16
                        );
                    }
                }
                break;
            case 15:
                int el_cur;
                if (cur_slot_item == 0)
                    el_cur = 4;
                else if (cur_slot_item == 1)
                    el_cur = 6;
                else if (cur_slot_item == 2)
                    el_cur = 0;
                else if (cur_slot_item == 3)
                    el_cur = 3;
                else
                    el_cur = 5;

                touch_coords[0][el_cur] = x;
                touch_coords[1][el_cur] = y;
                touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
                // Entries 8 and 2 are not set by the item mapping above, so these fixed boxes only
                // add scroll targets.
                if (ImageFont.defaultFont) {
                    if (text_new_.rawtext_lines_count > (text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line)) {
                        touch_coords[0][8] = 62;
                        touch_coords[1][8] = text_y - 35;
                        touch_coords[2][8] = 50;
                        touch_coords[3][8] = 45;
                    }
                    if (text_new_.rawtext_first_line > 0) {
                        touch_coords[0][2] = 120;
                        touch_coords[1][2] = text_y - 35;
                        touch_coords[2][2] = 50;
                        touch_coords[3][2] = 45;
                    }
                }
                break;
        }
    }

    void renderPanelName(int cur_slot, int o_i_cur, int x, int y) {
    }

    void renderPanelText(int cur_slot, int cur_slot_item, int o_i_cur, int x,
            int y) {
        // Order matters: text_curr below 12 is taken by the second test, so 12..21 and 61..84
        // reach the misc_data lookup, while 22..60 give no header.
        int header_curr = -1;
        if (menu_curr < 0 && bu_erase_shown)
            header_curr = un[5656 - cur_dyn]
                    + 63;
        else if (menu_curr == 17
                || text_curr < 12)
            header_curr = misc_data[misc_data_off[82] + menu_curr + 0];
        else if (text_curr < 101
                && text_curr >= 22
                && text_curr < 61)
            header_curr = -1;
        else if (text_curr < 85)
            header_curr = misc_data[misc_data_off[82] + text_curr - 12 + 19];
        else if (text_curr < 94)
            header_curr = text_curr + 63 - 85
                    + ((text_curr - 85 == 8) ? 7 : 0);
        else if (text_curr < 101)
            header_curr = text_curr + 49 - 94;
        else
            header_curr = -1;

        boolean bGotHeader = (header_curr >= 0);
        // For this menu the header comes from strDialogWindowHeader instead of an id, so a null
        // string means no header.
        if (menu_curr == MENU_HC_QUESTION)
            bGotHeader = (strDialogWindowHeader) != null;

        switch (cur_slot) {
            case 0:
                if (bGotHeader) {
                    switch (cur_slot_item) {
                        case 0:
                            if (menu_curr == MENU_HC_QUESTION) {
                                text_new_.setString(x, y, 1,
                                        strDialogWindowHeader,
                                        -1);
                            } else {
                                text_new_.setFixedString(x, y,
                                        1, header_curr);
                            }
                            break;
                        case 1:
                            renderSprite(o_i_cur, x, y);
                    }
                }
                break;
            case 1:
                // The text box starts at the item after the header sprite, or at item 0 when there
                // is no header.
                if ((bGotHeader && cur_slot_item == 1)
                        || (!bGotHeader && cur_slot_item == 0))
                    if (text_to_built) {
                        text_x = x;
                        text_y = y;
                    }
                break;
            case 2:
                // Uses text_x and text_y recorded by slot 1. Slot 1 must be rendered before slot 2
                // in the same pass, or the size comes out of stale values.
                if (text_to_built) {
                    text_w = x - text_x;
                    text_h = y - text_y;
                    if (menu_curr == MENU_HC_QUESTION) {
                        if (strDialogWindowText != null) {
                            text_new_.buildIndexHC(text_x, text_y, text_w,
                                    text_h, strDialogWindowText,
                                    3);
                        } else {
                            // With no dialog text, the previously built text is cleared so none of
                            // it is drawn.
                            DrawText.S2DBuilded_Clear();
                        }
                    } else {
                        // && binds tighter than ||, so text_curr 126 gets mode 3 whatever
                        // menu_curr is.
                        text_new_.buildIndex(
                                text_x,
                                text_y,
                                text_w,
                                text_h,
                                (menu_curr == 17
                                        || menu_curr == 15) ? 2 : 1,
                                text_curr,
                                (menu_curr == 17)
                                        ? 0
                                        : ((text_curr >= 12 && text_curr < 61
                                        && menu_curr != 30 && menu_curr != 31
                                        || text_curr == 126) ? 3 : 1));
                    }
                    // The layout is built once per text. Later frames only draw the built text
                    // until text_to_built is set again.
                    text_to_built = false;
                }
                text_new_.renderRawtext(buf_g[buf_cur]);
                break;
            case 3:
                // The forward button is drawn only while the text has more to show. Slot 4 does
                // the same for the start.
                if (!text_new_.txt_end) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y); // buttons are active
                        break;
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                }
                break;
            case 4:
                if (!(text_new_.txt_start)) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y); // buttons are active
                        break;
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                }
                break;
            case 5:
                if (((menu_curr == 30) || (menu_curr == 31))) {
                    // == SHOW LICENCE
                    int coord_y = ImageFont.defaultFont ? (y + 14) : y;
                    renderSprite(licence_curr + o_i_cur, x, coord_y);
                }
                break;
            case 15:
                int el_cur;
                // Item 0 registers touch entry 8 and every other item registers entry 2.
                if (cur_slot_item == 0)
                    el_cur = 8;
                else
                    el_cur = 2;
                touch_coords[0][el_cur] = x;
                touch_coords[1][el_cur] = y;
                touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
                break;
        }
    }


    void renderPanelMenu(int slot_cur, int cur_slot_item, int o_cur, int xSlot, int ySlot) {

        switch(slot_cur) {
        case 0:
            // A negative header id means this menu draws no header text or icon here.
            if(misc_data[misc_data_off[82]+menu_curr] >= (byte) 0)
                switch(cur_slot_item) {
                case 0:
                    if (this.menu_curr == MENU_HC_CUSTOM_MENU) {
                        if (strHCCustomMenuHeader != null) {
                            text_new_.setString(xSlot, ySlot, 1, strHCCustomMenuHeader, -1);
                        }
                    } else if (menu_curr == 1)
                        text_new_.setFixedStringHC(xSlot, ySlot, 1, 51);
                    else text_new_.setFixedString(xSlot, ySlot, 1, misc_data[misc_data_off[82]+menu_curr]);
                    break;

                case 1:
                    renderSprite(o_cur, xSlot, ySlot);
                    break;
                }
            break;

        case 1:
            if(menu_to_built) {
                if (this.menu_curr == MENU_HC_CUSTOM_MENU) {
                    if (strHCCustomMenuHeader != null) {
                        text_y = ySlot;
                    }
                }
                // The text area starts at the header's item 1 when the menu has a header id, and
                // at item 0 when it has none.
                if((misc_data[misc_data_off[82]+menu_curr] >= (byte) 0 && cur_slot_item == 1)
                    || (misc_data[misc_data_off[82]+menu_curr] < (byte) 0 && cur_slot_item == 0))
                        text_y = ySlot;
            }
            break;

        case 2: {
            if(menu_to_built) {
                text_h = ySlot - text_y;
                // When the two productivity bounds are equal, menu 11 keeps only its first entry,
                // the one tied to the sound setting below.
                if ((canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY) && (menu_curr == 11)) menu_count = 1;
                else if (menu_curr == MENU_HC_CUSTOM_MENU) menu_count = mnuHCCustomMenu.length;
                else {
                    // Table 81 holds each menu's start offset, so the count is the next menu's
                    // start minus this one's; it needs an entry at menu_curr+1.
                    menu_count = misc_data[misc_data_off[81]+menu_curr+1] - misc_data[misc_data_off[81]+menu_curr];
                    if (this.menu_curr == 0) {
                        // Menu 0 lists one standard entry fewer. Extras are inserted from row 2 in
                        // the order more games, tell a friend, achievements, and each extra that
                        // is present pushes the next one down a row.
                        menu_count--;
                        int pos_plus = 0;
                        if (Porting.strWapUrl != null) {
                            menu_count++;
                            iHCMenuMoreGamesPos = 2 + pos_plus;
                            pos_plus++;
                        }
                        if (Porting.strTellAFriendSMSText != null) {
                            iHCMenuTellAFriendPos = 2 + pos_plus;
                            menu_count++;
                            pos_plus++;
                        }
                        if (YourCraft.enabled()) {
                            menu_count++;
                            iHCMenuAchievementsPos = 2 + pos_plus;
                        }
                    }
                }

                // Block height: with MENU_INTERVAL 20 and 4 rows it is 75. In a 115 high area the
                // block is centered at text_y + 20 + 2. A taller block starts at the top and shows
                // only text_h / MENU_INTERVAL rows.
                menu_y = menu_count*MENU_INTERVAL - 5;
                if(menu_y > text_h) {
                    menu_y = text_y + 2;
                    menu_on_screen_count = text_h / MENU_INTERVAL;
                } else {
                    menu_y = text_y + ((text_h - menu_y) / 2) + 2;
                    menu_on_screen_count = menu_count;
                }

                // Keeps the selection in range and the visible window inside the list; the window
                // never starts below 0.
                if(menu_pos >= menu_count) menu_pos = 0;

                if(menu_first_line > menu_pos) menu_first_line = menu_pos;
                if(menu_first_line + menu_on_screen_count > menu_count) menu_first_line = Math.max(0, menu_count - menu_on_screen_count);
                this.menu_to_built = false;
            }

            // std_mnu_num counts the standard entries already drawn; a standard entry's index is
            // menu_first_line + std_mnu_num, so it starts negative by the number of extra entries
            // scrolled above the window.
            int cur_std_mnu_txt, shift, std_mnu_num = 0, cur_mnu_pos = 0;
            byte menu_dy = (byte) 0;
            int cur_mnu_y;

            // extra main menu entries above the first visible line shift the standard item index
            if (this.menu_curr == 0) {
                if ((Porting.strWapUrl != null) && (this.menu_first_line > this.iHCMenuMoreGamesPos)) std_mnu_num--;
                if ((Porting.strTellAFriendSMSText != null) && (this.menu_first_line > this.iHCMenuTellAFriendPos)) std_mnu_num--;
                if ((YourCraft.enabled()) && (this.menu_first_line > this.iHCMenuAchievementsPos)) std_mnu_num--;
            }

            for(int i = 0; i < menu_on_screen_count; i++) {
                cur_mnu_y = menu_y + cur_mnu_pos*MENU_INTERVAL - menu_dy;
                shift = 0;
                if(menu_ddir != 0) {
                    // While scrolling, the rows of the new and the previous selection (menu_pos +
                    // menu_ddir) are moved by menu_ddir.
                    if(menu_pos == menu_first_line + cur_mnu_pos
                            || menu_pos + menu_ddir == menu_first_line + cur_mnu_pos) {
                        shift = menu_ddir;
                    }
                }
                cur_mnu_y -= shift;
                if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos) {
                    text_new_.setFixedString(120, cur_mnu_y, 1, 4);
                    if (menu_first_line + cur_mnu_pos == menu_pos) {
                        iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
                    }
                } else if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos) {
                    text_new_.setFixedStringHC(120, cur_mnu_y, 1, 0);
                    if (menu_first_line + cur_mnu_pos == menu_pos) {
                        iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
                    }
                }
                else if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos) {
                    text_new_.setFixedStringHC(120, cur_mnu_y, 1, 35);
                    if (menu_first_line + cur_mnu_pos == menu_pos) {
                        iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
                    }
                }
                else {
                    // In menu 0 one standard entry was left out of menu_count, so the last row
                    // steps over it and shows the standard entry that follows it.
                    if (menu_curr == 0 && (menu_first_line + i == (this.menu_count - 1))) std_mnu_num++;
                    strCurrentMenuItem = null;
                    cur_std_mnu_txt = -1;
                    if (menu_curr == MENU_HC_CUSTOM_MENU) {
                        strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
                    } else {
                        // In menu 11 the text id gets an offset: the first entry adds 1 while
                        // sound is on, the others add canv.PRODUCTIVITY, so the table holds the
                        // base id of each label.
                        cur_std_mnu_txt = misc_data[misc_data_off[80]+misc_data[misc_data_off[81]+menu_curr]+std_mnu_num+menu_first_line]
                            + (menu_curr == 11 ? std_mnu_num == 0 ? SoundManager.SoundIsOn ? (byte) 1 : (byte) 0 : canv.PRODUCTIVITY : (byte) 0);
                    }

                    if (strCurrentMenuItem != null) {
                        text_new_.setString(120, cur_mnu_y, 1, strCurrentMenuItem, -1);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
                        }
                        strCurrentMenuItem = null;
                    } else if (cur_std_mnu_txt > -1) {
                        text_new_.setFixedString(120, cur_mnu_y, 1, cur_std_mnu_txt);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
                        }
                    }
                    std_mnu_num++;
                }

                if(menu_first_line + cur_mnu_pos == menu_pos) {
                    if(menu_ddir != 0) {
                        // While moving, the highlight width goes halfway toward the new text
                        // width, so 100 and 60 give 80; it is capped at 139.
                        menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
                    } else menu_pos_w = iCurrentMenuWidth;
                    if(menu_pos_w > 139) menu_pos_w = 139;
                }
                cur_mnu_pos++;
            }
            break;
        }

        case 3:
            // The down arrow hides only when the last rows are on screen and the last entry is
            // selected.
            if(menu_first_line + menu_on_screen_count >= menu_count && menu_pos >= menu_count - 1) break;
            if(cur_slot_item == 0)
                renderElement(o_cur, xSlot, ySlot);
            else if(red_flash_tick[13] >= 0)
                renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[13], -1);
            break;

        case 4:
            // The up arrow hides only at the top with the first entry selected.
            if(menu_first_line <= 0 && menu_pos <= 0) break;
            if(cur_slot_item == 0)
                renderElement(o_cur, xSlot, ySlot);
            else if(red_flash_tick[12] >= 0)
                renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[12], -1);
            break;

        case 15: {
            int shift = cur_slot_item == 0 ? 8 : 2;
            touch_coords[0][shift] = xSlot;
            touch_coords[1][shift] = ySlot;
            // In touch_coords, row 0 holds x, row 1 holds y, and rows 2 and 3 are copied from
            // canv.arr_i_byte rows 3 and 4. Item 0 uses column 8, the others column 2.
            touch_coords[2][shift] = canv.arr_i_byte[3][o_cur];
            touch_coords[3][shift] = canv.arr_i_byte[4][o_cur];
            break;
        }
        }
    }

    void renderPanelDialog(int slot_cur, int cur_slot_item, int o_cur, int xSlot, int ySlot) {

        // Table 139 gives each dialog's start in table 141, and dialog_pos picks the line; the id
        // then offsets sprites and strings below.
        byte text_id = misc_data[misc_data_off[141]+misc_data[misc_data_off[139]+dialog_curr]+dialog_pos];
        switch(slot_cur) {
        case 0:
            // dialog_tick 0 shows the still sprite. A negative tick plays item 1 at frame
            // -dialog_tick-1, so -1 gives frame 0. A tick above 1 plays item 2 at frame
            // dialog_tick-1. A tick of 1 draws nothing.
            if(dialog_tick == 0 && cur_slot_item == 0)
                renderSprite(o_cur + text_id, xSlot, ySlot);
            else if(dialog_tick < 0 && cur_slot_item == 1)
                renderAnimation(o_cur + text_id, xSlot, ySlot, -dialog_tick - 1, -1);
            else if(dialog_tick > 1 && cur_slot_item == 2)
                renderAnimation(o_cur + text_id, xSlot, ySlot, dialog_tick - 1, -1);
            break;

        case 1:
            // Slot 1 must come before slot 2, because slot 2 turns the corner stored here into
            // width and height.
            if(text_to_built) {
                text_x = xSlot; text_y = ySlot;
            }
            break;

        case 2:
            if(text_to_built) {
                text_w = xSlot - text_x; text_h = ySlot - text_y;
                // The text index is built once per new text; later calls only redraw it into the
                // current buffer.
                text_new_.buildIndex(text_x, text_y, text_w, text_h, 2, text_curr, 0);
                text_to_built = false;
            }
            text_new_.renderRawtext(buf_g[buf_cur]);
            break;

        case 3:
            if(!text_new_.txt_end) {
                if(cur_slot_item == 0)
                    renderElement(o_cur, xSlot, ySlot);
                else if(red_flash_tick[13] >= 0)
                    renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[13], -1);
            }
            break;

        case 4:
            if(!text_new_.txt_start) {
                if(cur_slot_item == 0)
                    renderElement(o_cur, xSlot, ySlot);
                else if(red_flash_tick[12] >= 0)
                    renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[12], -1);
            }
            break;

        case 5:
            // Each dialog id picks one of three consecutive string groups; the default font shifts
            // the first up 1 and the third down 4.
            text_new_.setFixedString(xSlot, ImageFont.defaultFont ? ySlot-1 : ySlot, 0, text_id+97);
            break;

        case 6:
            text_new_.setFixedString(xSlot, ySlot, 0, text_id+101);
            break;

        case 7:
            text_new_.setFixedString(xSlot, ImageFont.defaultFont ? ySlot+4 : ySlot, 0, text_id+105);
            break;

        case 15: {
            int shift = cur_slot_item == 0 ? 8 : 2;
            touch_coords[0][shift] = xSlot;
            touch_coords[1][shift] = ySlot;
            touch_coords[2][shift] = canv.arr_i_byte[3][o_cur];
            touch_coords[3][shift] = canv.arr_i_byte[4][o_cur];
            break;
        }
        }
    }

    void renderPanelStat(int CUR_slot, int CUR_slot_item, int O_CUR, int xSlot, int ySlot) {
        // slot 6 is drawn only outside menu 12, all other slots only inside it
        switch(CUR_slot) {
        case 6:
            if(menu_curr == 12) return;
            break;

        default:
            if(menu_curr != 12) return;
        }

        switch (CUR_slot) {
        case 0: {
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 0, 109);
                break;

            case 1:
                // One tick counts as 100 ms, so 36610 ticks are 3,661,000 ms, shown as 01:01:01.
                // Hours are not wrapped at 24.
                int seconds = (canv.global_tick * 100 / 1000) % 60;
                int minutes = (canv.global_tick * 100 / 60000) % 60;
                int hours = (canv.global_tick * 100 / 3600000);
                text_new_.setString(xSlot, ySlot, 2, (hours < 10 ? "0" : "") + hours + (minutes < 10 ? ":0" : ":") + minutes + (seconds < 10 ? ":0" : ":") + seconds, -1);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if(menu_curr == 12) renderSprite(O_CUR, xSlot, ySlot);
                break;
            }
        } break;

        case 1:
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 1, 110);
                break;

            case 1:
                text_new_.setString(xSlot, ySlot, 0, ""+(int)canv.clan_stat[canv.own_clan][5], -1);
                break;
            } break;

        case 2:
            text_new_.setString(xSlot, ySlot, 2, ""+(int)canv.clan_stat[canv.own_clan][6], -1);
            break;

        case 3:
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 1, 111);
                break;

            case 1:
                text_new_.setString(xSlot, ySlot, 0, ""+(int)canv.clan_stat[canv.own_clan][7], -1);
                break;
            } break;

        case 4:
            text_new_.setString(xSlot, ySlot, 2, ""+(int)canv.clan_stat[canv.own_clan][8], -1);
            break;

        case 5:
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 0, 112);
                break;

            case 1:
                text_new_.setString(xSlot, ySlot, 2, ""+(int)canv.clan_stat[canv.own_clan][9], -1);
                break;
            } break;

        case 6:
            switch (CUR_slot_item) {
            case 0:
                // Game type 0 uses level_curr+79 for the title; every other game type uses id 86.
                text_new_.setFixedString(xSlot, ySlot, 1, (game_type_curr == 0 ? level_curr : 7) + 79);
                break;

            case 1:
                if (ImageFont.defaultFont) ySlot += 5;
                // Levels 0 to 6 have built-in names. Later levels show the downloaded name, or
                // nothing when it is null.
                if(level_curr <= 6) {
                    text_new_.setFixedString(xSlot, ySlot, 1, level_curr + 87);
                } else {
                    if(strCurrentDownloadedLevelName != null) text_new_.setString(xSlot, ySlot, 1, strCurrentDownloadedLevelName, -1);
                }
                break;
            } break;

        case 7:
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 0, 113);
                break;

            case 1:
                // Shows stat column 10 for game type 0 and column 9 otherwise.
                text_new_.setString(xSlot, ySlot, 2, ""+canv.clan_stat[canv.own_clan][game_type_curr == 0 ? 10 : 9], -1);
                break;
            } break;
        }
    }

    void renderPanelMission(int CUR_slot, int CUR_slot_item, int O_CUR, int xSlot, int ySlot) {
        switch (CUR_slot) {
        case 0:
            switch(CUR_slot_item) {
            case 0:
                renderSprite(O_CUR, xSlot, ySlot);
                break;

            case 1:
                // Stages 1 to 3 play animations 295 to 297 and stage 4 plays a per-level animation
                // from 298; any other stage draws nothing.
                switch(peru_stage) {
                case 1:
                case 2:
                case 3:
                    renderAnimation(peru_stage - 1 + 295, xSlot, ySlot, peru_tick, -1);
                    break;

                 case 4:
                    renderAnimation(level_curr + 298, xSlot, ySlot, peru_tick, -1);
                    break;
                }
                break;
            }
            break;
        }
        if(CUR_slot == 15) {
            // Touch columns: item 0 uses 4, item 1 uses 6, and any other item uses 5.
            int i;
            switch(CUR_slot_item) {
            case 0:
                i = 4;
                break;

            case 1:
                i = 6;
                break;

            default:
                i = 5;
                break;
            }
            touch_coords[0][i] = xSlot;
            touch_coords[1][i] = ySlot;
            touch_coords[2][i] = canv.arr_i_byte[3][O_CUR];
            touch_coords[3][i] = canv.arr_i_byte[4][O_CUR];
        }
    }

    void renderPanelMaps(int slot_cur, int cur_slot_item, int o_cur, int xSlot, int ySlot) {
        int shift;
        switch(slot_cur) {
        case 0:
            text_new_.setString(xSlot, ySlot, 1, balance_curr, -1);
            break;

        case 1:
        case 2:
        case 3:
            // Rows 1 to 3 show entries menu_first_line to menu_first_line+2; rows past menu_count
            // stay empty.
            if(menu_count < slot_cur) break;
            switch(cur_slot_item) {
            case 0:
                if(menu_pos == menu_first_line + slot_cur - 1)
                    renderSprite(o_cur, xSlot, ySlot);
                break;

            case 1:
            case 2:
            case 3:
                // This test must come first: map_get 1 replaces the third column with ">", and any
                // other nonzero value hides that column.
                if ((cur_slot_item == 3) && (map_get[menu_first_line + slot_cur - 1] == 1)) {
                    text_new_.setString(xSlot, ySlot, 2, ">", 0);
                    break;
                }
                if ((cur_slot_item == 3) && (map_get[menu_first_line + slot_cur - 1] != 0)) break;
                shift = 2;
                if(cur_slot_item == 1) shift = 1;
                else if(cur_slot_item == 2) shift = 0;
                text_new_.setString(xSlot, ySlot, shift, map_info[cur_slot_item - 1][menu_first_line + slot_cur - 1], -1);
                break;

            case 4:
                // A map_get of 2 or more also draws a marker sprite.
                if(map_get[menu_first_line + slot_cur - 1] >= 2)
                    renderSprite(o_cur, xSlot, ySlot);
                break;
            }
            break;

        case 4:
            // The down arrow shows while entries remain below the window, the up arrow while the
            // window is scrolled.
            if(menu_first_line + menu_on_screen_count >= menu_count) break;
            if(cur_slot_item == 0)
                renderElement(o_cur, xSlot, ySlot);
            else if(red_flash_tick[13] >= 0)
                renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[13], -1);
            break;

        case 5:
            if(menu_first_line <= 0) break;
            if(cur_slot_item == 0)
                renderElement(o_cur, xSlot, ySlot);
            else if(red_flash_tick[12] >= 0)
                renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[12], -1);
            break;

        case 15:
            // Touch columns per item: 0 uses 8, 1 uses 2, 2 uses 1, 3 uses 3, and any other item
            // uses 7.
            if(cur_slot_item == 0)
                shift = 8;
            else if(cur_slot_item == 1)
                shift = 2;
            else if(cur_slot_item == 2)
                shift = 1;
            else if(cur_slot_item == 3)
                shift = 3;
            else shift = 7;
            touch_coords[0][shift] = xSlot;
            touch_coords[1][shift] = ySlot;
            // Masked to 0..255; row 4 is copied unmasked.
            touch_coords[2][shift] = canv.arr_i_byte[3][o_cur]&255;
            touch_coords[3][shift] = canv.arr_i_byte[4][o_cur];
            break;
        }
    }

	
	void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot){
		case 0:
		case 1:			
			//0 - LSK, 1 - RSK
			if(cur_slot == 0){
				// the left softkey is hidden in these states
				if (!(canv.game_state == 0 && (this.misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0 && (back_is_menu || cur_slot_item > 0) && (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack) && (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK) && (menu_curr != 3 || Porting.strSupportURL == null)
						|| (canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK && bDialogWindowMenuBack || menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK || menu_curr == 3 && Porting.strSupportURL == null))
				|| (cur_slot_item > 0 && (menu_curr == MENU_HC_QUESTION) && !bDialogWindowLSK)
				))
				{
					if (cur_slot_item == 2) {//Draw flash
						if ((red_flash_tick[14]) >= 0&&menu_curr != 3){
							renderAnimation(o_i_cur, x, y,red_flash_tick[14],-1);
						}
					} 
					else{
						// The support menu shows ICO_DOWNLOADABLE text in place of the left key
						// sprite.
						if(menu_curr == 3 && cur_slot_item == 1)
						{
							this.text_new_.setString((x + 4), (y + 3), 0, ICO_DOWNLOADABLE, -1);
						}
						else
							renderSprite(o_i_cur+((cur_slot_item == 1 && panel_curr == -1 && canv.game_state == 1 && cur_bu < 0)? 1 :  0), x, y);
					}	
				}
			}
			
			if(cur_slot == 1){
				// the right softkey is hidden in these states
				if(!(canv.game_state == 0 
						&& (this.misc_data[misc_data_off[91] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0 
						&& (back_is_menu || cur_slot_item > 0) 
						&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack)
						&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK)
						|| (canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK && bDialogWindowMenuBack || menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK))
				|| (cur_slot_item > 0 && (menu_curr == MENU_HC_QUESTION) && !bDialogWindowRSK)
				|| (canv.game_state == 1
						&& panel_curr < 0 && this.cur_bu_rally == 0 && this.cur_bu < 0 && group_x < 0 && this.un_groups[0][50] <= 0)
						))
						{
							//render right softkey sprite
							if(cur_slot_item == 2){
								// A negative tick means there is no flash to show.
								if ((red_flash_tick[15]) >= 0){
									renderAnimation(o_i_cur, x, y,red_flash_tick[15],-1);
								}
							}else{
								// Frame +1 is shown in game when nothing is selected and
								// un_groups[0][50] is 0.
								renderSprite(o_i_cur +((cur_slot_item == 1 && this.cur_bu < 0 && group_x < 0 && this.cur_bu_rally == 0 && panel_curr ==  -1 && canv.game_state == 1 && un_groups[0][50] == 0) ? 1 : 0) , x, y);
							}
						
						}	
						
				break;
				
			}
			
		break;
		
		case 15:
			// prepare coordinates for touch keys
			int cur_id = cur_slot_item == 0 ? 10 : 11;
			// Rows 0 and 1 hold x and y, and rows 2 and 3 hold arr_i_byte[3] and [4] of the
			// object. Slot 10 is the left key and slot 11 the right key.
			touch_coords[0][cur_id] = x;
			touch_coords[1][cur_id] = y;
			touch_coords[2][cur_id] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][cur_id] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
	}
	
	void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot){
		case 0:
			renderSprite(o_i_cur + context_type, x, y);			
			break;
		default:
				// Only context_type + 2 slots exist. Slot n matches menu entry n - 1.
				if (cur_slot>context_type+2){
					break;
				}
				switch (cur_slot_item){
				case 0:
					if (cur_slot-1==menu_pos) renderSprite(o_i_cur,x,y);
					return;
				case 1:
					renderElement(o_i_cur + (cur_slot==3?context_moves_to_siege:0), x, y);
					return;
				case 2:
					// The byte is widened to int so negative values print with a sign.
					this.text_new_.setString(x, y, 0, String.valueOf((int)this.misc_data[misc_data_off[66]+cur_slot-1]), (cur_slot-1==menu_pos) ? 2 : 1);
					return;
				}
			}
	}
	
	void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch(cur_slot){
		case 0:
			if (context_type > 0) {
				renderSprite(o_i_cur+(context_menu_open?context_type:0), x, y);
			}
			break;
		case 1:
			if (un_groups[0][50] > 0) {
				switch (cur_slot_item){
				case 0:
					renderSprite(o_i_cur,x,y);
					break;
				case 1:
					this.text_new_.setString(x, y, 1, String.valueOf((int)un_groups[0][50]), -1);
					break;
				}
			}
			break;
			
		case 15:
			// prepare coordinates for touch keys
			int cur_id = cur_slot_item*2+2;
			touch_coords[0][cur_id] = x;
			touch_coords[1][cur_id] = y;
			touch_coords[2][cur_id] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][cur_id] = canv.arr_i_byte[4][o_i_cur];
			break;
			
		default:
			// When the context menu is closed, only the button, the counter and the touch slots
			// are drawn.
			if (!context_menu_open) return;
			
			if (cur_slot <= context_type+1){
			switch (cur_slot_item){
			case 0:
				if (cur_slot==menu_pos) renderSprite(o_i_cur,x,y);
				break;
			case 1:
				renderElement(o_i_cur + (cur_slot==2?context_moves_to_siege:0), x, y);						
				break;
			case 2:
				this.text_new_.setString(x, y, 0, String.valueOf((int)this.misc_data[misc_data_off[66]+cur_slot]), (cur_slot==menu_pos) ? 2 : 1);
				break;
			}
			}
		}		 
	}
	
	void renderMinimap(){
		if (draw_back != -1) {
			buf_cur = 0;
			renderBackgroundMinimap();
		}
		// Buffer 0 keeps the background. Buffer 1 gets a fresh copy of it each frame, then the
		// cursor is drawn clipped to the map area.
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
		setClip(buf_g[buf_cur], 15 + dyn_dx + minimap_x, 10 + dyn_dy + minimap_y, minimap_w, minimap_h);

		renderSprite(2062, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200, minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
		// The clip goes back to the full buffer, so later drawing is not cut to the minimap.
		setClip(buf_g[buf_cur], 0, 0, 270, canv.SSZ_H_BUF);
	}
	void renderBackgroundMinimap(){
		int x;
		int y;
		draw_back = 4;
		if (draw_back == 4) {
			renderDynamic(false);
			draw_back = 4;
		if (minimap_set_cur){
			minimap_cur_x = ai.scr_x+4;
			minimap_cur_y = ai.scr_y + ai.scr_h_curr/2;
			minimap_set_cur = false;
		}
		// A map narrower than 200 pixels is shown whole. Otherwise the window start is centred on
		// the cursor, with bounds 0 and map_w minus the visible cells. For scale 2 and cursor 30,
		// the start is 30 - 50 = -20 before clamping.
		if (ai.map_w*minimap_scale < 200) {
			minimap_w = ai.map_w*minimap_scale;
			minimap_dx = 0;
		}
		else {
			minimap_w = 200;
			minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w/2/minimap_scale, 0, ai.map_w - minimap_w/minimap_scale);
		}
		if (ai.map_h*minimap_scale < MINIMAP_H) {
			minimap_h = ai.map_h*minimap_scale;
			minimap_dy = 0;
		}
		else {
			minimap_h = MINIMAP_H;
			minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h/2/minimap_scale, 0, ai.map_h - minimap_h/minimap_scale);
		}
		// The window is centred in a 240 pixel width and in the screen height.
		minimap_x = (240-minimap_w)/2;
		minimap_y = (GreatCanvas.SSZ_H-minimap_h)/2;
		renderSprite(2063, minimap_x-90, minimap_y-60);
		renderSprite(2064, minimap_x+minimap_w-90, minimap_y-60);
		renderSprite(2065, minimap_x+minimap_w-90, minimap_y+minimap_h-60);
		renderSprite(2066, minimap_x-90, minimap_y+minimap_h-60);
		
		for (x = 0; x< minimap_w; x+= 20) renderSprite(2067, minimap_x+x-90, minimap_y-60);	
		for (y = 0; y< minimap_h; y+= 20) renderSprite(2068, minimap_x+minimap_w-90, minimap_y+y-60);	
		for (x = 0; x< minimap_w; x+= 20) renderSprite(2069, minimap_x+x-90, minimap_y+minimap_h-60);	
		for (y = 0; y< minimap_h; y+= 20) renderSprite(2070, minimap_x-90, minimap_y+y-60);	
		buf_g[buf_cur].setColor(1825);
		fillRect(buf_g[buf_cur], 15 + dyn_dx + minimap_x, 10+dyn_dy + minimap_y, minimap_w, minimap_h);
		}
		else{
			buf_g[1].drawImage(canv.buf_img[0], 20*1*misc_data[misc_data_off[12]+draw_back*2], 20*1*misc_data[misc_data_off[12]+draw_back*2+1], 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}		
		setClip(buf_g[buf_cur], 15 + dyn_dx + minimap_x, 10+dyn_dy + minimap_y, minimap_w, minimap_h);
		int x_from = draw_back == 1 ? minimap_x + minimap_w - 20 : minimap_x;
		int x_to = draw_back == 0 ? minimap_x + 20 : minimap_x + minimap_w;
		int y_from = draw_back == 3 ? minimap_y + minimap_h - 20 : minimap_y;
		int y_to = draw_back == 2 ? minimap_y + 1 : minimap_y+minimap_h;
		int x_pos = 0;
		int x_length = 0;
		int x_type = -1;
		int c_add = -1;
		// cells of one type and shade in a row are joined into one rectangle
		for (y = y_from;y<y_to;y+=minimap_scale){
			for (x = x_from;x<x_to;x+=minimap_scale) {
				short map_dyn = this.map_dynamic[minimap_dy + (y - minimap_y)/minimap_scale][minimap_dx + (x - minimap_x)/minimap_scale];
				byte color_add = 0;
				if (canv.PORT_FOG < 2) {
						// The fog words hold 32 columns each: word x >> 5, bit x & 31. A clear bit
						// in layer 0 makes the cell -101. A clear bit only in layer 1 selects
						// colour tables 76 to 78.
						if ((canv.dark_fog[0][(minimap_dx + (x - minimap_x)/minimap_scale) >> 5][(minimap_dy + (y - minimap_y)/minimap_scale)] >> ((minimap_dx + (x - minimap_x)/minimap_scale) & 31) & 1) == 0) {						
							map_dyn = -101;
						}
						else if ((canv.dark_fog[1][(minimap_dx + (x - minimap_x)/minimap_scale) >> 5][(minimap_dy + (y - minimap_y)/minimap_scale)] >> ((minimap_dx + (x - minimap_x)/minimap_scale) & 31) & 1) == 0) {
							// Values -1 to -100 select an entry of un; map_dyn -5 reads un[6065].
							// If bit 1 there is clear, the cell is shown as empty ground.
							if (-map_dyn >= 1 && -map_dyn <= 100 && (this.un[6000 + 60 - map_dyn] >> 1 & 1) == 0) map_dyn = 0;
							color_add = 3;
						}
				} else if (canv.PORT_FOG == 2) {
				if ((canv.dark_fog_cast[(minimap_dx + (x - minimap_x)/minimap_scale) >> 5][(minimap_dy + (y - minimap_y)/minimap_scale)] >> ((minimap_dx + (x - minimap_x)/minimap_scale) & 31) & 1) == 0) {						
					map_dyn = -101;
				}
				}
				// The cell takes the first of the 15 types whose threshold is at or above map_dyn,
				// so the thresholds must rise. A value above all 15 draws nothing for that cell.
				for (int cell_type = 0;cell_type<15;cell_type++){
					if (map_dyn <= this.mish_data[mish_data_off[3] + cell_type]){
						// For the last cell in the row, the open run is drawn now. x_type is reset
						// so the next row never joins this run.
						if (x >= (x_to - minimap_scale))
						{
							// last cell of the row: draw what is left
							if (x_type == misc_data[misc_data_off[79] + cell_type] && c_add == color_add)
							{
								x_length++;
								fillRect(buf_g[buf_cur], 15 + dyn_dx + x_pos, 10 + dyn_dy + y, x_length*minimap_scale, minimap_scale);
							} else {
								fillRect(buf_g[buf_cur], 15 + dyn_dx + x_pos, 10 + dyn_dy + y, x_length*minimap_scale, minimap_scale);
								buf_g[buf_cur].setColor(misc_data[misc_data_off[color_add+73] + cell_type] & 0xff,
										misc_data[misc_data_off[color_add+74] + cell_type] & 0xff,
										misc_data[misc_data_off[color_add+75] + cell_type] & 0xff);
								fillRect(buf_g[buf_cur], 15 + dyn_dx + x, 10 + dyn_dy + y, minimap_scale, minimap_scale);
							}
							x_length = 0;
							x_type = -1;
						} else if (x_type == misc_data[misc_data_off[79] + cell_type] && c_add == color_add) {
							x_length++;
						} else {
							// The old run is drawn while its colour is still set. Only then is the
							// colour for the new run chosen.
							if (x_length > 0) {
								fillRect(buf_g[buf_cur], 15 + dyn_dx + x_pos, 10 + dyn_dy + y, (x_length)*minimap_scale, minimap_scale);
							}
							x_length = 1;
							x_type = misc_data[misc_data_off[79] + cell_type];
							x_pos = x;
							c_add = color_add;
							buf_g[buf_cur].setColor(misc_data[misc_data_off[color_add+73] + cell_type] & 0xff,
									misc_data[misc_data_off[color_add+74] + cell_type] & 0xff,
									misc_data[misc_data_off[color_add+75] + cell_type] & 0xff);
						}
						break;
					}
				}
			}
		}
		
		// The grid is shifted back by the scroll in pixels, modulo 20, so it moves with the map.
		// For dx 7 and scale 2 it starts 14 pixels before x_from.
		for (y = y_from - minimap_dy * minimap_scale	% 20; y < y_to; y += 20) {
			for (x = x_from - minimap_dx * minimap_scale % 20; x < x_to; x += 20) {
		     renderSprite(2071, x, y);
			}
		}
		setClip(buf_g[buf_cur], 0, 0, 270, canv.SSZ_H_BUF);
		// The background is done. renderMinimap draws it again only when draw_back is set to
		// something other than -1.
		draw_back = -1;
		}
	
	
	void renderMenu() {
		
		// This menu is drawn as menu 3 for this frame only. iDefence counts the frames in a row.
		if(menu_curr == MENU_HC_ABOUT_DEFENCE)
		{
			iDefence++;
			menu_curr = 3;
		}else
		{
			iDefence = 0;
		}
		
		if (draw_back != -1){
			buf_cur = 0;			
			if (back_is_menu || (menu_curr == MENU_HC_QUESTION && bDialogWindowMenuBack) || menu_curr == MENU_HC_CUSTOM_MENU){
				buf_g[buf_cur].setClip(0, 0, 270, canv.SSZ_H_BUF);
				buf_g[buf_cur].setColor(778);
				buf_g[buf_cur].fillRect(0, 0, 270, canv.SSZ_H_BUF);
				renderSprite(2134,0,0);
			}else{
				renderDynamic(false);				
			}
			draw_back = -1;
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
		if (peru_tick >= 0) {
			if (peru_stage == 0) {
				renderAnimation(270+24, 0, 0, peru_tick,-1);
			} else {
				if (level_curr==0) 
				{
					renderSprite(2221, 0, 0);
				}
			}
		}
		if (panel_anim >= 0){
			renderAnimation(panel_anim, 120, canv.SSZ_H/2, panel_anim_tick,-1);
			}
		else {
				int iMnuYShift = 0;
				if(back_is_menu)
					{
					// The menu is shifted down only over the menu background, by 5 for height 208
					// and by 15 for height 180.
					if(GreatCanvas.SSZ_H==208)
						iMnuYShift = 5;
					else
						if(GreatCanvas.SSZ_H==180)
							iMnuYShift = 15;
					}
				
				if (menu_curr == 12 || menu_curr == 9) {
					renderObj(141, 120, canv.SSZ_H/2+iMnuYShift, 1,0);
				} else if (menu_curr == 62 || menu_curr == 16) {
					renderObj(142, 120, canv.SSZ_H/2+((GreatCanvas.SSZ_H == 208 && back_is_menu) ? 5 : (GreatCanvas.SSZ_H == 180 && back_is_menu) ? 15 : 0), 1,0);
				} else if (menu_curr == 18) {
					renderObj(140, 120,canv.SSZ_H/2, 1,0);
				} else if (menu_curr == 8) {
					renderObj(143, 120,canv.SSZ_H/2, 1,0);
				} else {
					// Each byte of this table holds flags for eight menus, bit menu_curr & 7 of
					// byte menu_curr >> 3; menu 11 reads bit 3 of byte 1. A clear bit means the
					// menu is a list and draws the highlight bar.
					if ((this.misc_data[misc_data_off[89]+(menu_curr>>3)] & 1<<(menu_curr & 7)) == 0) {
						//render menu item list
						this.panel_is_text = false;
						renderObj(139, 120, canv.SSZ_H/2+iMnuYShift, 1,0);
						// The highlight sprite depends on the item width: width 75 gives
						// (75-40)/10 = 3, which is sprite 1905. The bar is moved by half an
						// interval in the direction menu_ddir.
						renderSprite(1902+ Math.max((this.menu_pos_w-40)/10,0), 30,this.menu_y + (this.menu_pos - this.menu_first_line)*MENU_INTERVAL + (MENU_INTERVAL/2*menu_ddir) + 3 - 60);
				}
					else {
						//render text
						this.panel_is_text = true;
						renderObj(139, 120, canv.SSZ_H/2+iMnuYShift, 1,0);
					}
				}
				
			}
		// menu_curr is restored after drawing. The bottom object 144 is skipped while the menu is
		// active.
		if(iDefence > 0)
		{
			menu_curr = MENU_HC_ABOUT_DEFENCE;
		}else
		{
			renderObj(144, 0, canv.SSZ_H, 1,0);
		}
	}

	boolean checkTerritory(int x, int y, int bu_type){		
		
		// The footprint is arr_i_byte[19] rows by arr_i_byte[18] columns from (x, y). It must lie
		// inside the map, since indexes are not checked.
		for (int i_y = y;i_y<y + this.canv.arr_i_byte[19][bu_type];i_y++){
			for (int i_x = x;i_x<x + this.canv.arr_i_byte[18][bu_type];i_x++){
				if (this.map_dynamic[i_y][i_x] != 0 || canv.PORT_FOG < 2 && ((this.canv.dark_fog[0][i_x >> 5][i_y] >> (i_x & 31) & 1) == 0 || (this.canv.dark_fog[1][i_x >> 5][i_y] >> (i_x & 31) & 1) == 0)) {
					return false;
				}
				else if (canv.PORT_FOG == 2 && (this.canv.dark_fog_cast[i_x >> 5][i_y] >> (i_x & 31) & 1) == 0) {
					return false;
				}
			}
		}
		// Even when every cell is free and visible, the result is false unless a building is set.
		return is_cur_bu_set;
	}
	

    boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast)
    {
        byte b_id;
        // A clan may hold at most 50 buildings. Slots are scanned from id 50*clan+1, and a slot is
        // free when its field at offset 5454 is zero.
        if (canv.clan_stat[clan][1]<50)
        {
            for (byte cu_i = (byte) (50*clan+1); cu_i <= 50*(clan+1); cu_i++)
            {
                if (un[cu_i+5454]==0)
                {
                    b_id = cu_i;
                    // The un array holds parallel per-slot fields at fixed offsets from the id.
                    // Example: width 3 placed at x=10 gives centre 10+3/2=11 and inclusive right
                    // edge 12. The bottom field is y+height, one past the last row.
                    un[b_id + 6363] = (byte) x;
                    un[b_id + 6464] = (byte) y;
                    un[b_id + 5252] = (byte) (canv.arr_i_byte[18][bu_type]/2+x);
                    un[b_id + 5353] = (byte) (canv.arr_i_byte[19][bu_type]/2+y);
                    un[b_id + 6161] = (byte) (un[b_id + 6363]+canv.arr_i_byte[18][bu_type]-1);
                    un[b_id + 6262] = (byte) (un[b_id + 6464]+canv.arr_i_byte[19][bu_type]);
                    un[b_id + 5656] = bu_type;
                    // A fast build starts at the full value from table 59. Otherwise it starts at
                    // a tenth of it, with flag 6060 set to 1.
                    if (build_fast)
                    {
                        un[b_id+5454] = misc_data[misc_data_off[59]+bu_type];
                        un[b_id+6060] = 0;
                    } else
                    {
                        un[b_id+5454] = (byte) ((misc_data[misc_data_off[59]+bu_type]&0xff)/10);
                        un[b_id+6060] = 1;
                    }
                    un[b_id+7070] = 
                        un[b_id+5757] = 
                        un[b_id+5959] = 
                        un[b_id+6565] = 0;
                    un[b_id+6767] = 
                        un[b_id+6868] = (byte) -1;
                    un[b_id+6666] = (byte) base;
                    un[b_id+5858] = canv.curr_add_id;
                    un[b_id+6969] = -1;
                    un[b_id+5555] = 0;
                    canv.curr_add_id++;
                    for (int y2 = y; y2 < canv.arr_i_byte[19][bu_type]+y; y2++)
                    {
                        for (int x2 = x; x2 < canv.arr_i_byte[18][bu_type]+x; x2++)
                        {
                            // Footprint cells store the negated id, the same negative form passed
                            // to addToHash below.
                            map_dynamic[y2][x2] = (byte) (-b_id);
                        }
                    }
                    canv.clan_stat[clan][1]++;
                    if (clan==canv.own_clan)
                    {
                        cur_bu = -1;
                        if (canv.PORT_FOG==2)
                        {
                            ai.clearFogArea(un[b_id+5252], un[b_id+5353],
                                                ai.bu_type_sight[bu_type]);
                        }
                    }
                    ai.addToHash(-b_id);
                    ai.calcEnergy(clan);
                    if (clan==canv.gai_clan)
                    {
                        if (misc_data[misc_data_off[94]+bu_type]%3==0)
                        {
                            ai.gai_cc_count[base]++;
                        }
                    }
                    // Redraws the background only when the footprint overlaps the visible area,
                    // which is 8 cells wide and scr_h_curr rows high.
                    if ((canv.arr_i_byte[18][bu_type]+x>ai.scr_x)&&
                        (canv.arr_i_byte[19][bu_type]+y>ai.scr_y)&&
                        (x<ai.scr_x+8)&&
                        (y<ai.scr_y+ai.scr_h_curr))
                    {
                        draw_back = 4;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    void parseBlock()
    {
    }

    void verifyDump()
    {
    }

    void verifyBugload()
    {
    }

    void verifyCheat()
    {
       byte[] cheat_keys = { 3,7,7,9 };
       // After 3,7,7,9 has been entered, the next key picks the effect. The key is then cleared to
       // -1 so it is not handled again.
       if (cheat_pos>=4)
       {
           cheat_pos = 0;
		   switch (canv.key_code)
		   {
			   case 1:
                   canv.cheat_invulnerability = !canv.cheat_invulnerability;
				   break;
			   case 3:
				   canv.cheat_map_open = !canv.cheat_map_open;
				   if (canv.PORT_FOG<2)
				   {
					   for (int i = 0; i < 4; i++)
					   {
						   for (int j = 0; j < 128; j++)
						   {
							   // Setting every fog entry to -1 sets all of its bits.
							   canv.dark_fog[1][i][j] = (-1);
							   canv.dark_fog[0][i][j] = (-1);
						   }
					   }
				   }
				   if (canv.PORT_FOG==2)
				   {
					   for (int i = 0; i < 4; i++)
					   {
						   for (int j = 0; j < 128; j++)
						   {
							   canv.dark_fog_cast[i][j] = (-1);
						   }
					   }
				   }
				   break;
			   case 9:
                   ai.win_status = 1;
                   ai.win_tick = 50;
				   break;
			   case 7:
				   // Adds 5000, clamped to the 0..30000 range.
				   canv.clan_stat[canv.own_clan][4] = (short) ai.putInConstraints(canv.clan_stat[canv.own_clan][4]+5000, 0, 30000);
				   break;
			   default:
				   break;
		   }
           canv.key_code = -1;
        } else 
        {
           // A wrong key restarts the sequence, but the same key is checked again so a 3 can begin
           // a new attempt.
           if (cheat_keys[cheat_pos] != canv.key_code)
           {
               cheat_pos = 0;
           }
           if (cheat_keys[cheat_pos] == canv.key_code)
           {
               cheat_pos++;
           }
        }
    }

    void saveArray(boolean[] bool_arr, byte[] byte_arr, short[] short_arr, int[] int_arr, int data_len,
            int arr_start, int arr_len, int add_val)
    {
        try {
            sba_i = arr_start;
            while (sba_i < arr_start + arr_len)
            {
                // Each element takes data_len bits in the long accumulator, and sba_k counts the
                // bits not yet written. Value plus add_val must be non-negative and fit in
                // data_len bits, or it spills into the previous element's bits.
                sba_l<<=data_len;
                sba_k += data_len;
                if (bool_arr!=null)
                {
                    if (bool_arr[sba_i])
                    {
                        sba_l++;
                    }
                } else if (byte_arr!=null)
                {
                    sba_l += ((int)byte_arr[sba_i]+add_val);
                } else if (short_arr!=null)
                {
                    sba_l += ((int)short_arr[sba_i]+add_val);
                } else if (int_arr!=null)
                {
                    sba_l += (int_arr[sba_i]+add_val);
                }
                // flush whole bytes once enough bits are pending or the last element is packed
                if ((sba_k>=32)||(sba_i == arr_start + arr_len-1))
                {
                    // Writes the top whole bytes of the pending bits. Under 8 bits stay in
                    // sba_l/sba_k and carry into the next saveArray call, so consecutive calls
                    // share one bit stream. Example: data_len 3, values 5,2,7 give bits 101010111;
                    // one byte 0xAB is written and one bit stays pending.
                    while (sba_k>=8)
                    {
                        das.write((int)(sba_l >> (sba_k-8)));
                        sba_k -= 8;
                    }
                }
                sba_i++;
            }
        } catch (Exception exp) {}
    }

    void loadArray(boolean[] bool_arr, byte[] byte_arr, short[] short_arr, int[] int_arr, int data_len,
            int arr_start, int arr_len, int add_val)
    {
        try {
            // Mask of data_len low bits, e.g. data_len 3 gives 7.
            sba_mask = 1;
            sba_i = 0;
            while (sba_i < data_len)
            {
                sba_mask*=2;
                sba_i++;
            }
            sba_mask--;
            sba_i = arr_start;
            while (sba_i < arr_start + arr_len)
            {
                // Pulls whole bytes until one element's bits are available. The leftover bits stay
                // in sba_l/sba_k for the next call, so loads must run in the same order, with the
                // same data_len and add_val, as the matching saves.
                while (sba_k<data_len)
                {
                    sba_l<<=8;
                    sba_l += dis.read();
                    sba_k += 8;
                }
                sba_j = (int) ((sba_l>>(sba_k-data_len))&(sba_mask));
                // Undoes the add_val offset applied in saveArray. A boolean reads as true only
                // when the result is above zero.
                sba_j -= add_val;
                if (bool_arr!=null)
                {
                    if (sba_j>0)
                    {
                        bool_arr[sba_i] = true;
                    } else
                    {
                        bool_arr[sba_i] = false;
                    }
                } else if (byte_arr!=null)
                {
                    byte_arr[sba_i] = (byte) (sba_j);
                } else if (short_arr!=null)
                {
                    short_arr[sba_i] = (short) (sba_j);
                } else if (int_arr!=null)
                {
                    int_arr[sba_i] = sba_j;
                }
                sba_k -= data_len;
                sba_i++;
            }
        } catch (Exception exp) {}
    }

    public String storeMap(byte[] map_buffer, int map_nmb)
    {
        try {
            int ab_len = map_buffer.length;
            // The record is a 2-byte big-endian length followed by the map bytes. loadMap reads
            // that length as a signed short, so maps must stay under 32768 bytes.
            byte[] aob = new byte[ab_len+2];
            aob[0] = (byte) ((ab_len>>8)&0xff);
            aob[1] = (byte) (ab_len&0xff);
            System.arraycopy(map_buffer, 0, aob, 2, ab_len);
            String rs_name = "aow2m"+map_nmb;
            try
			{
				// Deleting first leaves a single record, which keeps it at id 1 where loadMap
				// reads it.
				RecordStore.deleteRecordStore(rs_name);
			} catch (Exception exp) {}

            try {
                RecordStore encRS = RecordStore.openRecordStore(rs_name, true);
                encRS.addRecord(aob, 0, aob.length);
                encRS.closeRecordStore();
            } catch (RecordStoreFullException exp) {return DrawText.textsAll[1][47];}
            return null;

        } catch (Exception exp) {}
        return "1011";
    }
    
    public void deleteMap(int map_nmb)
    {
        try {
            String rs_name = "aow2m"+map_nmb;
            RecordStore.deleteRecordStore(rs_name);
        } catch (Exception exp) {}
    }
    
    boolean loadMap(int map_nmb)
    {
        boolean ret_val = false;
        int map_i = 0;
        try {
            // A missing store is created empty, has no records, and returns false.
            managerRms = RecordStore.openRecordStore("aow2m"+map_nmb, true); // true- creates new RS if it does not exist.
            if (managerRms.getNumRecords() > 0) {
                byte[] byteArray = managerRms.getRecord(1);
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
                    dis = new DataInputStream(bais);
                    int lgth = dis.readShort();
                    for (int i = 0; i < lgth; i++)
                    {
                        canv.map_load_data[i] = dis.readByte();
                        map_i = i;
                    }
                    ret_val = true;
                } catch (Exception exp) {}
                if (dis!=null)
                {
                    dis.close();
                }
                // append the bundled /dmt resource data after the stored map
                InputStream inp = Porting.getResourceAsStream("/dmt");
                if (inp != null)
                {
                    try {
                        while (true) {
                            int b = inp.read();
                            if (b == -1)
                                break;
                            canv.map_load_data[++map_i] = (byte)(b&0xff);
                        }
                    } catch (IOException go) {} finally {
                        inp.close();
                    }
                }
            }
            managerRms.closeRecordStore();
            managerRms = null;
        } catch (Exception exp) {}
        return ret_val;
    }

    void saveTick()
    {
            try {
                    RecordStore.deleteRecordStore("aow213");
            } catch (Exception exp) {}
            // Stores saved_tick and saved_overplay as two ints, 8 bytes in all.
            try {
                    managerRms = RecordStore.openRecordStore("aow213", true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    das = new DataOutputStream(baos);
                    das.writeInt(saved_tick);
                    das.writeInt(saved_overplay);
                    byte[] byteArray = baos.toByteArray();
                    das.close();
                    managerRms.addRecord(byteArray, 0, byteArray.length);
                    managerRms.closeRecordStore();
           } catch (Exception exp) {}
        }

            void loadTick()
            {
            try {
                    boolean non_empty = true;
                    managerRms = RecordStore.openRecordStore("aow213", true);
                    if (managerRms.getNumRecords() > 0) {
                            byte[] byteArray = managerRms.getRecord(1);
                                    try {
                                            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
                                            dis   = new DataInputStream(bais);
                                            saved_tick = dis.readInt();
                                            saved_overplay = dis.readInt();
                            } catch (Exception exp) { non_empty = false;}
                            if (dis!=null)
                            {
                                dis.close();
                            }
                    } else
                            {
                                    non_empty = false;
                            }
                    managerRms.closeRecordStore();
                    // An empty or short record resets both counters to 0.
                    if(!non_empty)
                    {
                            saved_tick = saved_overplay = 0;
                    }
            } catch (Exception exp) {}
    }

    void saveSettings()
    {
        try {
                RecordStore.deleteRecordStore("aow212"); } catch (Exception exp) {}
            try {
                    managerRms = RecordStore.openRecordStore("aow212", true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    das = new DataOutputStream(baos);
                    // Field order here must match loadSettings exactly. Array lengths are not
                    // stored, so bOpenedCustomLevels, tmpAchievements and bbSingleLevels must keep
                    // their sizes between save and load.
                    das.writeInt(midlet_id);
                    // Level values of -1 are stored as 0xFF and come back as -1 because readByte
                    // is signed.
                    das.writeByte(saved_level_camp);
                    das.writeByte(started_level_camp);
                    for (int i = 0; i < bOpenedCustomLevels.length; i++)
                    {
                        das.writeBoolean(bOpenedCustomLevels[i]);
                    }
                    synchronized (vDownloadedCustomLevels) {
                    
                        int size = vDownloadedCustomLevels.size();
                        // The count is stored in one byte, so only sizes 0..255 round-trip. Each
                        // entry is two UTF strings.
                        das.writeByte(size&0xff);
                        if (size>0)
                        {
                            String[] stmStr;
                            for (int i = 0; i < size; i++)
                            {
                                stmStr =(String[]) vDownloadedCustomLevels.elementAt(i);
                                das.writeUTF(stmStr[0]);
                                das.writeUTF(stmStr[1]);
                            }
                        }
                    } // synchronized vDownloadedCustomLevels
                    for (int i = 0; i < tmpAchievements.length; i++)
                    {
                        das.writeByte(tmpAchievements[i]&0xff);                        
                    }
                    for (int i = 0; i < bbSingleLevels.length; i++)
                    {
                        das.writeByte(bbSingleLevels[i]&0xff);                        
                    }
                    das.writeByte(saved_level_cust);
                    das.writeBoolean(tutorial);
                    das.writeByte(canv.PRODUCTIVITY);
                    das.writeByte(saved_diff_camp);
                    das.writeByte(saved_diff_cust);
                    // licence_curr is stored masked and read back unsigned, as 0..255.
                    das.writeByte(licence_curr&0xff);
                    das.writeShort(canv.clan_stat[canv.own_clan][10]);
                    das.writeShort(canv.clan_stat[canv.own_clan][9]);
                    byte[] byteArray = baos.toByteArray();
                    das.close();
                    managerRms.addRecord(byteArray, 0, byteArray.length);
                    managerRms.closeRecordStore();
                    managerRms = null;
                       } catch (Exception exp) {}
        }
    void saveNextByte(int save_byte)
    {
        try{
            // Each byte is XORed with the next entry of xor_c, and z wraps around the table. The
            // load must start at the same z as the save for the bytes to come back.
            das.writeByte((xor_c[z]^save_byte)&0xff);
            z = (z+1)%xor_c.length;
        } catch (Exception exp) {}
    }
    int loadNextByte()
    {
        // Returns 0 if the read fails, but z still only advances on success.
        int ret_val = 0;
        try{
            ret_val = dis.readByte()^xor_c[z];
            z = (z+1)%xor_c.length;
        } catch (Exception exp) {}
        return ret_val;
    }

    void loadSettings()
    {
        try {
            boolean non_empty = true;
            managerRms = RecordStore.openRecordStore("aow212", true);
            if (managerRms.getNumRecords() > 0)
            {
                byte[] byteArray = managerRms.getRecord(1);
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
                    dis   = new DataInputStream(bais);
                    midlet_id = dis.readInt();
                    saved_level_camp = dis.readByte();
                    started_level_camp = dis.readByte();
                    for (int i = 0; i < bOpenedCustomLevels.length; i++)
                    {
                        bOpenedCustomLevels[i] = dis.readBoolean();
                    }
                    vDownloadedCustomLevels.removeAllElements();
                    // Read unsigned to match the masked count written by saveSettings.
                    int iOpenedCustomLevelsCnt = dis.readByte()&0xff;
                    if (iOpenedCustomLevelsCnt>0)
                    {
                        String[] tmpLevelInfo;
                        vDownloadedCustomLevels.removeAllElements();
                        for (int i = 0; i < iOpenedCustomLevelsCnt; i++)
                        {
                            tmpLevelInfo = new String[2];
                            tmpLevelInfo[0] = dis.readUTF();
                            tmpLevelInfo[1] = dis.readUTF();
                            vDownloadedCustomLevels.addElement(tmpLevelInfo);
                        }
                    }
                    for (int i = 0; i < tmpAchievements.length; i++)
                    {
                        tmpAchievements[i] = dis.readByte();
                    }
                    for (int i = 0; i < bbSingleLevels.length; i++)
                    {
                        bbSingleLevels[i] = dis.readByte();
                    }
                    saved_level_cust = dis.readByte();
                    tutorial = dis.readBoolean();
                    canv.PRODUCTIVITY = dis.readByte();
                    saved_diff_camp = dis.readByte();
                    saved_diff_cust = dis.readByte();
                    licence_curr = dis.readByte()&0xff;
                    canv.clan_stat[canv.own_clan][10] = dis.readShort();
                    canv.clan_stat[canv.own_clan][9] = dis.readShort();
                } catch (Exception exp) { non_empty = false;}
                    if (dis!=null)
                    {
                        dis.close();
                    }
            } else
            {
                non_empty = false;
            }
            managerRms.closeRecordStore();
            managerRms = null;
            if(!non_empty)
            {
                // A fresh install gets a random nine-digit id, from 100000000 to 999999999.
                midlet_id = 100000000+(ai.rand_.nextInt()&0x7fffffff)%900000000;
                saved_level_camp = -1;
                started_level_camp = -1;
                saved_level_cust = -1;
                for (int i = 0; i < bOpenedCustomLevels.length; i++)
                {
                    bOpenedCustomLevels[i] = false;
                }
                vDownloadedCustomLevels.removeAllElements();

                Porting.currentLang = -1;
                licence_curr = 0;
            }
            setProductivity(-1, canv.PRODUCTIVITY);
            // Always rewrites the record, so freshly generated defaults such as midlet_id persist
            // from the first run.
            saveSettings();
        } catch (Exception exp) { }
    }


    /**
     * Writes the whole session as one record. Field order and widths must match loadGame exactly,
     * because nothing in the record marks where a field starts.
     */
    void saveGame() {
        try {
            int i;
            // No save is written while any of these properties is above zero.
            for (i = 0; i < Ai.strDefenceParamID.length; i++) {
                if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0) {
                    return;
                }
            }
            // The store is recreated so it holds only this save. loadGame reads record 1 and
            // nothing else.
            try {
                RecordStore.deleteRecordStore(game_type_curr == 0 ? "aow211" : "aow214");
            } catch (Exception e) {
            }
            // The store name must match the one loadGame builds from "aow21" plus "1" or "4".
            this.managerRms = RecordStore.openRecordStore(this.game_type_curr == 0 ? "aow211" : "aow214", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            this.das = new DataOutputStream(baos);
            this.das.writeByte(this.canv.curr_add_id);
            this.das.writeInt(this.canv.global_tick);
            this.das.writeByte(this.canv.own_clan);
            this.das.writeInt(this.ai.fire_from);
            this.das.writeInt(this.ai.fire_count);
            this.das.writeByte(this.ai.gai_script_pos);
            this.das.writeByte(this.ai.win_cond);
            this.das.writeByte(this.points_param);
            this.das.writeByte(this.points_u_param);
            this.das.writeByte(this.ai.loss_cond);
            this.das.writeByte(this.ai.objectives_curr);
            this.das.writeInt(this.ai.gai_last_command_tick);
            this.das.writeInt(this.ai.gai_script_loop);
            this.das.writeByte(this.ai.gai_troop_min);
            this.das.writeByte(this.ai.scr_x);
            this.das.writeByte(this.ai.scr_y);
            this.das.writeLong(this.ai.upgrades_made);
            this.das.writeByte(this.ai.win_status);
            this.das.writeByte(this.ai.win_tick);
            this.das.writeByte(this.ai.troop_coeff_own);
            this.das.writeByte(this.ai.troop_coeff_gai);
            this.das.writeByte(this.cur_x);
            this.das.writeByte(this.cur_y);
            this.das.writeByte(this.minimap_scale);
            this.das.writeByte(this.dialog_final);
            // Fog data is 4 x 128 ints (2048 bytes) from one of two sources. When PORT_FOG is 3 or
            // more, nothing is written, and loadGame must skip it the same way.
            if (this.canv.PORT_FOG < 2) {
                for (i = 0; i < 4; i++) {
                    for (int j = 0; j < 128; j++) {
                        this.das.writeInt(this.canv.dark_fog[0][i][j]);
                    }
                }
            } else if (this.canv.PORT_FOG < 3) {
                for (i = 0; i < 4; i++) {
                    for (int j = 0; j < 128; j++) {
                        this.das.writeInt(this.canv.dark_fog_cast[i][j]);
                    }
                }
            }
            // The count is written before the entries, so the map is scanned twice with the same
            // range test.
            int k = 0;
            for (i = 0; i < this.ai.map_h; i++) {
                for (int j = 0; j < this.ai.map_w; j++) {
                    if (this.map_dynamic[i][j] >= 121 && this.map_dynamic[i][j] <= 123) {
                        k++;
                    }
                }
            }
            this.das.writeInt(k);
            for (i = 0; i < this.ai.map_h; i++) {
                for (int j = 0; j < this.ai.map_w; j++) {
                    if (this.map_dynamic[i][j] >= 121 && this.map_dynamic[i][j] <= 123) {
                        this.das.writeByte(j);
                        this.das.writeByte(i);
                        // Stored as x, y, then value minus 121. For example, 123 is written as 2.
                        this.das.writeByte(this.map_dynamic[i][j] - 121);
                    }
                }
            }
            // Values 1001..1200 are stored minus 1001, giving 0..199. Anything above 127 no longer
            // fits a signed byte, so loadGame masks the value with 255. For example, 1200 is
            // written as 199, read back as -57, and restored as 199 + 1001.
            k = 0;
            for (i = 0; i < this.ai.map_h; i++) {
                for (int j = 0; j < this.ai.map_w; j++) {
                    if (this.map_dynamic[i][j] >= 1001 && this.map_dynamic[i][j] <= 1200) {
                        k++;
                    }
                }
            }
            this.das.writeInt(k);
            for (i = 0; i < this.ai.map_h; i++) {
                for (int j = 0; j < this.ai.map_w; j++) {
                    if (this.map_dynamic[i][j] >= 1001 && this.map_dynamic[i][j] <= 1200) {
                        this.das.writeByte(j);
                        this.das.writeByte(i);
                        this.das.writeByte(this.map_dynamic[i][j] - 1001);
                    }
                }
            }
            // The bit-packed section starts with an empty bit buffer. loadArray begins from the
            // same reset.
            this.sba_k = 0;
saveArray(null, null, this.canv.clan_stat[0], null, 18, 0, 10, 65536);
saveArray(null, null, this.canv.clan_stat[1], null, 18, 0, 10, 65536);
            for (i = 1; i <= 4; i++) {
saveArray(null, this.un_groups[i], null, null, 7, 0, 51, 0);
            }
            int off = 0;
            // un is split into 72 blocks of 101 entries, and each block uses entries 1..100 only.
            // For example, block 2 covers un[203..302]. Blocks whose misc_data width is 0 are not
            // written at all.
            for (i = 0; i < 72; i++) {
                if (this.misc_data[this.misc_data_off[8] + i] > 0) {
saveArray(null, this.un, null, null, this.misc_data[this.misc_data_off[8] + i], off + 1, 100, this.misc_data[this.misc_data_off[9] + i] & 255);
                }
                off += 101;
            }
saveArray(null, this.ai.bu_queue_type, null, null, 5, 0, 60, 1);
saveArray(null, this.ai.bu_queue_count, null, null, 6, 0, 60, 1);
saveArray(null, this.ai.bu_queue_bu, null, null, 7, 0, 60, 1);
saveArray(null, this.ai.fire_x, null, null, 7, 0, 400, 0);
saveArray(null, this.ai.fire_y, null, null, 7, 0, 400, 0);
saveArray(null, this.ai.fire_dx, null, null, 5, 0, 400, 16);
saveArray(null, this.ai.fire_dy, null, null, 5, 0, 400, 16);
saveArray(null, this.ai.fire_subj, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_obj, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_vel_x, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_vel_y, null, null, 8, 0, 400, 128);
saveArray(null, this.ai.fire_orient, null, null, 5, 0, 400, 0);
saveArray(null, this.ai.fire_step, null, null, 5, 0, 400, 1);
saveArray(null, this.ai.fire_length, null, null, 5, 0, 400, 1);
saveArray(null, this.ai.fire_height, null, null, 5, 0, 400, 1);
saveArray(null, this.ai.fire_type, null, null, 5, 0, 400, 1);
saveArray(this.ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
saveArray(null, this.ai.gai_base_type, null, null, 5, 0, 3, 0);
saveArray(null, this.ai.gai_cc_count, null, null, 5, 0, 3, 0);
saveArray(this.ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
saveArray(this.ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
saveArray(null, this.ai.gai_army_set[0], null, null, 5, 0, 3, 1);
saveArray(null, this.ai.gai_army_set[1], null, null, 5, 0, 3, 1);
saveArray(null, this.ai.gai_attack_set, null, null, 5, 0, 3, 1);
saveArray(null, null, null, this.ai.gai_next_attack_tick, 24, 0, 3, 1);
saveArray(null, null, null, this.ai.gai_attack_wait_tick, 24, 0, 3, 1);
saveArray(null, null, null, this.ai.gai_next_order_tick, 24, 0, 3, 1);
            // flush the bits still buffered by saveArray
            if (this.sba_k > 0) {
                // The shift is 8 - sba_k, which moves the pending bits to the top of one byte. For
                // example, 3 pending bits are shifted by 5.
                this.das.write((int) (this.sba_l << 8 - this.sba_k));
            }
            // These two fields follow the flush, so they start on a byte boundary.
            this.das.writeByte(this.create_set_save);
            this.das.writeByte(this.ai.gai_attack_full_wait);
            byte[] data = baos.toByteArray();
            this.das.close();
            this.managerRms.addRecord(data, 0, data.length);
            this.managerRms.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Restores the saved fields, then rebuilds the derived state: applied upgrades, energy, map
     * occupancy, the hash, fog and the AI base lists. The rebuild runs even when the store is
     * empty.
     */
    void loadGame() {
        try {
            this.managerRms = RecordStore.openRecordStore("aow21" + (this.game_type_curr == 0 ? "1" : "4"), true);
            int i;
            if (this.managerRms.getNumRecords() > 0) {
                byte[] data = this.managerRms.getRecord(1);
                // If a read fails, parsing stops here. Fields read so far keep their new values
                // and the rebuild below still runs.
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    this.dis = new DataInputStream(bais);
                    this.canv.curr_add_id = this.dis.readByte();
                    this.canv.global_tick = this.dis.readInt();
                    this.canv.own_clan = this.dis.readByte();
                    this.ai.fire_from = this.dis.readInt();
                    this.ai.fire_count = this.dis.readInt();
                    this.ai.gai_script_pos = this.dis.readByte();
                    this.ai.win_cond = this.dis.readByte();
                    this.points_param = this.dis.readByte();
                    this.points_u_param = this.dis.readByte();
                    this.ai.loss_cond = this.dis.readByte();
                    this.ai.objectives_curr = this.dis.readByte();
                    this.ai.gai_last_command_tick = this.dis.readInt();
                    this.ai.gai_script_loop = this.dis.readInt();
                    this.ai.gai_troop_min = this.dis.readByte();
                    this.ai.scr_x = this.dis.readByte();
                    this.ai.scr_y = this.dis.readByte();
                    this.ai.upgrades_made = this.dis.readLong();
                    this.ai.win_status = this.dis.readByte();
                    this.ai.win_tick = this.dis.readByte();
                    this.ai.troop_coeff_own = this.dis.readByte();
                    this.ai.troop_coeff_gai = this.dis.readByte();
                    this.cur_x = this.dis.readByte();
                    this.cur_y = this.dis.readByte();
                    this.minimap_scale = this.dis.readByte();
                    this.dialog_final = this.dis.readByte();
                    if (this.canv.PORT_FOG < 2) {
                        for (int i1 = 0; i1 < 4; i1++) {
                            for (int j = 0; j < 128; j++) {
                                this.canv.dark_fog[0][i1][j] = this.dis.readInt();
                            }
                        }
                    } else if (this.canv.PORT_FOG < 3) {
                        for (i = 0; i < 4; i++) {
                            for (int j = 0; j < 128; j++) {
                                this.canv.dark_fog_cast[i][j] = this.dis.readInt();
                            }
                        }
                    }
                    int k = this.dis.readInt();
                    for (i = 0; i < k; i++) {
                        int x = this.dis.readByte();
                        int y = this.dis.readByte();
                        this.map_dynamic[y][x] = (short) (this.dis.readByte() + 121);
                    }
                    k = this.dis.readInt();
                    for (i = 0; i < k; i++) {
                        int x = this.dis.readByte();
                        int y = this.dis.readByte();
                        this.map_dynamic[y][x] = (short) ((this.dis.readByte() & 255) + 1001);
                    }
                    this.sba_k = 0;
loadArray(null, null, this.canv.clan_stat[0], null, 18, 0, 10, 65536);
loadArray(null, null, this.canv.clan_stat[1], null, 18, 0, 10, 65536);
                    for (i = 1; i <= 4; i++) {
loadArray(null, this.un_groups[i], null, null, 7, 0, 51, 0);
                    }
                    int off = 0;
                    for (i = 0; i < 72; i++) {
                        if (this.misc_data[this.misc_data_off[8] + i] > 0) {
loadArray(null, this.un, null, null, this.misc_data[this.misc_data_off[8] + i], off + 1, 100, this.misc_data[this.misc_data_off[9] + i] & 255);
                        } else {
                            for (int j = 1; j < 101; j++) {
                                this.un[off + j] = 0;
                            }
                        }
                        off += 101;
                    }
loadArray(null, this.ai.bu_queue_type, null, null, 5, 0, 60, 1);
loadArray(null, this.ai.bu_queue_count, null, null, 6, 0, 60, 1);
loadArray(null, this.ai.bu_queue_bu, null, null, 7, 0, 60, 1);
loadArray(null, this.ai.fire_x, null, null, 7, 0, 400, 0);
loadArray(null, this.ai.fire_y, null, null, 7, 0, 400, 0);
loadArray(null, this.ai.fire_dx, null, null, 5, 0, 400, 16);
loadArray(null, this.ai.fire_dy, null, null, 5, 0, 400, 16);
loadArray(null, this.ai.fire_subj, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_obj, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_vel_x, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_vel_y, null, null, 8, 0, 400, 128);
loadArray(null, this.ai.fire_orient, null, null, 5, 0, 400, 0);
loadArray(null, this.ai.fire_step, null, null, 5, 0, 400, 1);
loadArray(null, this.ai.fire_length, null, null, 5, 0, 400, 1);
loadArray(null, this.ai.fire_height, null, null, 5, 0, 400, 1);
loadArray(null, this.ai.fire_type, null, null, 5, 0, 400, 1);
loadArray(this.ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
loadArray(null, this.ai.gai_base_type, null, null, 5, 0, 3, 0);
loadArray(null, this.ai.gai_cc_count, null, null, 5, 0, 3, 0);
loadArray(this.ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
loadArray(this.ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
loadArray(null, this.ai.gai_army_set[0], null, null, 5, 0, 3, 1);
loadArray(null, this.ai.gai_army_set[1], null, null, 5, 0, 3, 1);
loadArray(null, this.ai.gai_attack_set, null, null, 5, 0, 3, 1);
loadArray(null, null, null, this.ai.gai_next_attack_tick, 24, 0, 3, 1);
loadArray(null, null, null, this.ai.gai_attack_wait_tick, 24, 0, 3, 1);
loadArray(null, null, null, this.ai.gai_next_order_tick, 24, 0, 3, 1);
                    this.create_set_save = this.dis.readByte();
                    // Reads the preset that was saved as create_set_save. gai_attack_full_wait is
                    // read after this call.
                    this.ai.setPreset(this.create_set_save);
                    this.ai.gai_attack_full_wait = this.dis.readByte();
                } catch (Exception e) {
                }
                if (this.dis != null) {
                    this.dis.close();
                }
            }
            this.managerRms.closeRecordStore();
            this.un_groups[0][50] = 0;
            // Bit i of upgrades_made covers upgrades 0..47. Bits 0..23 check un slots 1..50, and
            // bits 24..47 check slots 51..100. For example, i = 30 scans j = 51..100.
            for (i = 0; i < 48; i++) {
                if ((this.ai.upgrades_made & 1L << i) != 0L) {
                    boolean to_make = true;
                    for (int j = i / 24 * 50 + 1; j <= (i / 24 + 1) * 50; j++) {
                        // (x + 1) & 255 > 1 holds only when x is neither 0 nor -1. If such a slot
                        // has type 4 or 12 and references upgrade i, setUpgrade is not called.
                        if ((this.un[j + 5454] + 1 & 255) > 1 && (this.un[j + 5656] == 4 || this.un[j + 5656] == 12)
                                && this.un[j + 6868] == i) {
                            to_make = false;
                            break;
                        }
                    }
                    if (to_make) {
                        this.ai.setUpgrade(i);
                    }
                }
            }
            for (i = 0; i < 2; i++) {
                this.ai.calcEnergy(i);
            }
            // Resets this field to -1 for every slot from 1 to 100.
            for (i = 1; i < 101; i++) {
                this.un[i + 5151] = (byte) -1;
            }
            // Each occupied slot marks its whole footprint with -i. The width comes from
            // arr_i_byte[18] and the height from arr_i_byte[19], indexed by type. For example,
            // slot 7 writes -7 into every covered cell.
            for (i = 1; i <= 100; i++) {
                if (this.un[i + 5454] != 0) {
                    for (int x = 0; x < this.canv.arr_i_byte[18][this.un[i + 5656]]; x++) {
                        for (int y = 0; y < this.canv.arr_i_byte[19][this.un[i + 5656]]; y++) {
                            this.map_dynamic[this.un[i + 6464] + y][this.un[i + 6363] + x] = (short) (-i);
                        }
                    }
                }
            }
            // This pass runs after the footprints, and it writes only into cells still 0, so
            // footprint marks are never overwritten. A unit's own cell gets its slot number.
            for (byte i1 = 1; i1 <= 100; i1 = (byte) (i1 + 1)) {
                if (this.un[i1 + 1616] != 0) {
                    if (this.map_dynamic[this.un[i1 + 101]][this.un[i1 + 0]] == 0) {
                        this.map_dynamic[this.un[i1 + 101]][this.un[i1 + 0]] = (short) i1;
                    }
                    // With flag 0x10 set, one extra cell is marked 127 if it is empty. Its offset
                    // comes from misc_data at misc_data_off[1]: dx at index un[i1 + 404] and dy 8
                    // entries further.
                    if ((this.un[i1 + 2828] & 0x10) != 0 && this.map_dynamic[this.un[i1 + 101] + this.misc_data[(this.misc_data_off[1] + 8) + this.un[i1 + 404]]][this.un[i1 + 0] + this.misc_data[this.misc_data_off[1] + this.un[i1 + 404]]] == 0) {
                        this.map_dynamic[this.un[i1 + 101] + this.misc_data[(this.misc_data_off[1] + 8) + this.un[i1 + 404]]][this.un[i1 + 0] + this.misc_data[this.misc_data_off[1] + this.un[i1 + 404]]] = 127;
                    }
                }
            }
            // Runs after map_dynamic has been fully rebuilt.
            this.ai.fillHash();
            loadTick();
            // When the stored tick is ahead of the loaded session's tick, saved_overplay is
            // incremented, and the stored tick is lowered to match and written back.
            if (this.saved_tick > this.canv.global_tick) {
                this.saved_overplay++;
                this.saved_tick = this.canv.global_tick;
                saveTick();
            }
            if (this.canv.PORT_FOG < 2) {
                this.ai.clearFog();
            }
            if (this.game_type_curr == 0) {
                this.difficulty = this.saved_diff_camp;
            } else {
                this.difficulty = this.saved_diff_cust;
            }
            for (byte k = 0; k < 3; k = (byte) (k + 1)) {
                if (this.ai.gai_base_type[k] > 0) {
                    // The list length is the gap between consecutive offsets at
                    // misc_data_off[108]. For example, offsets 10 and 14 give 4 entries, taken
                    // from misc_data_off[107] + 10..13 and mapped through bu_types_curr. Bases of
                    // type 0 are skipped.
                    this.ai.gai_base_bu[k][50] = (byte) (this.misc_data[(this.misc_data_off[108] + this.ai.gai_base_type[k]) + 1] - this.misc_data[this.misc_data_off[108] + this.ai.gai_base_type[k]]);
                    for (byte i1 = 0; i1 < this.ai.gai_base_bu[k][50]; i1 = (byte) (i1 + 1)) {
                        this.ai.gai_base_bu[k][i1] = this.ai.bu_types_curr[this.misc_data[this.misc_data_off[107] + this.misc_data[this.misc_data_off[108] + this.ai.gai_base_type[k]] + i1]];
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws with transform 0. Returns false instead of throwing if the draw call fails.
     */
    boolean drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
        boolean z = false;
        try {
            g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor);
            z = true;
        } catch (Exception e) {
        }
        return z;
    }

    final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
        byte shift = (byte) 0;
        g.fillRect(x_src, y_src, width, shift + height);
    }

    void drawRect(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    void log_(String msg) {
    }

    void renderObj(int obj_type, int o_x, int o_y, int flag, int obj_id) {
        int cur_slot = 0;
        int cur_slot_item = -1;
        int obj_damage = 0;
        if (obj_id > 0) {
            if (un[obj_id + 5454] == -1) {
                // A -1 in the 5454 field gives stage 7.
                obj_damage = 7;
            } else {
                // Damage stage runs from 7 down as hit points fall: 50 of 100 gives 7 - 200/100 =
                // 5. Bit 0 of the 6060 field forces 4. The result is passed to ai.putInConstraints
                // with bounds 4 and 7.
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ? 4 : 7 - ((un[obj_id + 5454] & 255) * 4) / (misc_data[misc_data_off[59] + obj_type] & 255), 4, 7);
            }
        }
        int i = canv.arr_i_short[14][obj_type];
        while (i <= canv.arr_i_short[15][obj_type]) {
            int o_i_cur = canv.arr_i_short[16][i];
            if (canv.arr_i_byte[24][i] == 2) {
                if (obj_type < 15) {
                    switch (canv.arr_i_byte[25][i]) {
                        case 1:
                            if (flag == 1 && canv.arr_i_byte[23][i] == 2 && un[obj_id + 6969] >= 0 && un[obj_id + 6969] < misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + obj_type]]) {
                                int anim_id = o_i_cur + un[obj_id + 7070];
                                int anim_x = o_x + canv.arr_i_short[17][i];
                                byte[][] arr_i_byte = canv.arr_i_byte;
                                o_i_cur = 20;
                                renderAnimation(anim_id, anim_x, o_y + arr_i_byte[20][i], un[obj_id + 6969], -1);
                                break;
                            }
                            break;
                        case 2:
                            if (flag == 1 && canv.arr_i_byte[23][i] == 1) {
                                int sprite_id = un[obj_id + 7070] + o_i_cur;
                                int sprite_x = canv.arr_i_short[17][i] + o_x;
                                byte[][] arr_i_byte = canv.arr_i_byte;
                                o_i_cur = 20;
                                renderSprite(sprite_id, sprite_x, arr_i_byte[20][i] + o_y);
                                break;
                            }
                            break;
                        case 10:
                            if (flag == 1) {
                                // Static fallback for an object whose animation layer is
                                // suppressed below; keep this in step with the animation condition
                                // further down.
                                if (((un[obj_id + 6060] & 1) != 0 || un[obj_id + 7171] == 0 || (((misc_data[misc_data_off[94] + obj_type] % 3) > 0 || obj_type == 4 || obj_type == 12) && un[obj_id + 6868] < 0)) && canv.arr_i_byte[23][i] == 1) {
                                    renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    // Consecutive entries with the same slot number are numbered 0, 1, 2, and the
                    // count restarts when the slot changes.
                    if (canv.arr_i_byte[25][i] != cur_slot) {
                        cur_slot = canv.arr_i_byte[25][i];
                        cur_slot_item = 0;
                    } else {
                        cur_slot_item++;
                    }
                    // Panels 134..143 clear touch_coords[2][0..8] once, at the first item of slot
                    // 15. Panels 144 and 145 leave them as they are.
                    if (obj_type >= 134 && obj_type < 144 && cur_slot == 15 && cur_slot_item == 0) {
                        for (int k = 0; k <= 8; k++) {
                            touch_coords[2][k] = -1;
                        }
                    }
                    switch (obj_type) {
                        case 133:
                            renderPanelTop(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 134:
                            renderPanelBottom(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 135:
                            renderPanelUnits(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 136:
                            renderPanelBuildings(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 137:
                            renderPanelLabs(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 138:
                            renderPanelName(cur_slot, o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                            break;
                        case 139:
                            if (panel_is_text) {
                                renderPanelText(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            } else {
                                renderPanelMenu(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            }
                            break;
                        case 140:
                            renderPanelDialog(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 141:
                            renderPanelStat(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 142:
                            renderPanelMission(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 143:
                            renderPanelMaps(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 144:
                            renderPanelSoftkeys(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 145:
                            renderPanelContextTouch(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                    }
                }
            } else if (canv.arr_i_byte[24][i] == flag || obj_type >= 133) {
                // Entries tagged with a damage stage are drawn only for that exact stage in pass
                // 0, and for every stage up to it in pass 1. With obj_id 0 or less the stage stays
                // 0, so all tagged entries are skipped.
                if (canv.arr_i_byte[25][i] > 0 && ((flag == 0 && canv.arr_i_byte[25][i] != obj_damage) || (flag == 1 && canv.arr_i_byte[25][i] > obj_damage))) {
                    i++;
                    continue;
                } else if (canv.arr_i_byte[23][i] == 0) {
                    renderElement(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                } else if (canv.arr_i_byte[23][i] == 1) {
                    renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                } else if (canv.arr_i_byte[23][i] == 2 && un[obj_id + 7171] != 0 && (un[obj_id + 6060] & 1) == 0 && ((misc_data[misc_data_off[94] + obj_type] % 3) <= 0 && obj_type != 4 && obj_type != 12 || un[obj_id + 6868] >= 0)) {
                    renderAnimation(o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i], canv.global_tick + obj_type + obj_id, -1);
                }
            }
            i++;
        }
        // Text queued by the panel renderers is drawn into the current buffer after every entry of
        // the object.
        if (DrawText.i_S2D_ParamsIndex > 0) {
            text_new_.renderString(buf_g[buf_cur]);
        }
    }

    void renderUnit(int uns_cur, int un_x, int un_y) {
        int un_scen;
        boolean under_frame;
        int draw_x = un_x + un[uns_cur + 202];
        int draw_y = un_y + un[uns_cur + 303];
        // Each clan owns 50 ids, from own_clan*50+1 to (own_clan+1)*50. For clan 1 that is
        // 51..100, the same range as the (uns_cur - 1) / 50 test below.
        if (un[uns_cur + 1616] > 0 && uns_cur > canv.own_clan * 50 && uns_cur <= (canv.own_clan + 1) * 50 && (un[uns_cur + 2929] & 1) != 0) {
            renderSprite((3 - misc_data[misc_data_off[57] + un[uns_cur + 2323]]) + 1811, draw_x - 90, draw_y - 60);
        }
        if (un[uns_cur + 1414] >= 10) {
            // States 10 and above map straight to scenario 231 onward. Lower states go through
            // ai.getScen.
            un_scen = (un[uns_cur + 1414] + 231) - 10;
        } else {
            un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + (((1 << un[uns_cur + 2323]) & 15) != 0 && un[uns_cur + 1414] == 0 && (un[uns_cur + 2828] & 7) != 0 ? 8 : 0) + un[uns_cur + 404];
        }
        int scen_length = (canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen]) + 1;
        // A negative group_x turns off the selection rectangle. Otherwise own units inside the box
        // spanned by group and cursor corners are marked.
        if (group_x < 0 || uns_cur <= canv.own_clan * 50 || uns_cur > (canv.own_clan + 1) * 50 || Math.min(group_x, cur_x) > un[uns_cur + 0] || Math.max(group_x, cur_x) < un[uns_cur + 0] || Math.min(group_y, cur_y) > un[uns_cur + 101] || Math.max(group_y, cur_y) < un[uns_cur + 101]) {
            under_frame = false;
        } else {
            under_frame = true;
        }
        // Out-of-range frame counters fall back to the first frame of the scenario.
        int usc_frame = canv.arr_i_short[11][un_scen] + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);
        renderUnitFrame(uns_cur, canv.arr_i_short[13][usc_frame], canv.arr_i_byte[15][usc_frame] + draw_x, canv.arr_i_byte[16][usc_frame] + draw_y, uns_cur >= 51);
        if (un[uns_cur + 1616] > 0 && (uns_cur - 1) / 50 == canv.own_clan && ((un[uns_cur + 2929] & 1) != 0 || cur_dyn == uns_cur || under_frame)) {
            // This sprite must be drawn before the bar element, because drawing sprites 1854..1867
            // is what sets life_x and life_y.
            renderSprite(((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12) + 1854, draw_x - 90, draw_y - 60);
            // Bar width grows with the unit's maximum hit points and scales with current ones: max
            // 90 gives (60/12)*2+12 = 22 px at full health and 11 px at 45.
            life_w = (((((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12) * 2) + 12) * un[uns_cur + 1616]) / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            // Picks one of three bar elements: hp 1..max maps to 0..2, so at hp 45 of 90, 44*3/90
            // = 1 gives element 1398.
            int life_type2 = ((un[uns_cur + 1616] - 1) * 3) / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            this.life_type = life_type2;
            renderElement(1399 - life_type2, life_x, life_y);
        }
        if (un[uns_cur + 1616] > 0) {
            if (cur_dyn == uns_cur && cur_dyn_sel_anim >= 0) {
                // Math.max keeps the tick non-negative so the modulo above stays inside the
                // animation.
                renderAnimation(cur_dyn_sel_anim, draw_x, draw_y, Math.max((int) cur_dyn_tick, 0), -1);
            }
            if (under_frame) {
                // Mask 16447 has bits 0..5 and 14 set, so those unit types use animation 253 and
                // all others 254.
                renderAnimation((((1 << un[uns_cur + 2323]) & 16447) == 0 ? 1 : 0) + 253, draw_x, draw_y, Math.max((int) cur_dyn_tick, 0), -1);
            }
        }
    }

    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change) {
        byte painting_flag = 7;
        rifle_img_change = img_change;
        for (int i = 0; i < 3; i++) {
            // Layers 0..2 are always painted. Each of the three bits of the 2828 field adds one
            // layer, taken from table 54 when the bit is clear and table 55 when it is set.
            painting_flag |= (1 << misc_data[misc_data_off[((un[uns_cur + 2828] >> i) & 1) + 54] + i]);
        }
        int i2 = canv.arr_i_short[8][un_cur];
        while (i2 <= canv.arr_i_short[9][un_cur]) {
            if (((1 << canv.arr_i_byte[13][i2]) & painting_flag) != 0) {
                int un_i_cur = canv.arr_i_short[10][i2];
                byte cur_tick = misc_data[misc_data_off[53] + canv.arr_i_byte[13][i2]];
                if (cur_tick > 0) {
                    if (un[uns_cur + 2323] == 17) {
                        i2++;
                        continue;
                    } else {
                        // Layers tied to another state row shift their index by that row's
                        // 404-field offset relative to the unit's own.
                        un_i_cur += un[(cur_tick * 101) + 404 + uns_cur] - un[uns_cur + 404];
                    }
                }
                if (canv.arr_i_byte[12][i2] == 0) {
                    renderElement(un_i_cur, canv.arr_i_byte[10][i2] + un_x, canv.arr_i_byte[11][i2] + un_y);
                } else if (canv.arr_i_byte[12][i2] == 1) {
                    renderSprite(un_i_cur, canv.arr_i_byte[10][i2] + un_x, canv.arr_i_byte[11][i2] + un_y);
                } else if (canv.arr_i_byte[13][i2] <= 2) {
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i2], un_y + canv.arr_i_byte[11][i2], canv.global_tick + uns_cur, -1);
                } else if (un[(cur_tick * 101) + 2525 + uns_cur] <= canv.arr_i_short[6][un_i_cur] - canv.arr_i_short[5][un_i_cur]) {
                    // Once a per-slot animation plays, the matching layer bit is cleared, so later
                    // entries in this loop on that layer are skipped. Entry order matters here.
                    painting_flag &= (1 << misc_data[misc_data_off[54] + canv.arr_i_byte[13][i2] + -3]) ^ (-1);
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i2], un_y + canv.arr_i_byte[11][i2], un[(cur_tick * 101) + 2525 + uns_cur], -1);
                }
            }
            i2++;
        }
        // Reset so that later draws outside this unit do not swap image 8.
        this.rifle_img_change = false;
    }

    void renderUnitFlame(int uns_cur, int un_x, int un_y) {
        int i = un_x + un[uns_cur + 202];
        int i1 = un_y + un[uns_cur + 303];
        int un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + un[uns_cur + 404];
        int scen_length = (canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen]) + 1;
        int usc_frame = canv.arr_i_short[11][un_scen] + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);
        for (int i2 = 0; i2 < 3; i2++) {
            if (misc_data[misc_data_off[34] + (un[uns_cur + 2323] * 3) + i2] == 10 && (un[uns_cur + 2828] & (1 << i2)) != 0) {
                // Flame animation 59 or 60 is chosen by bit 7 of the 2929 field. Only 59 records
                // the x position and orientation used for distortion.
                renderAnimation(((un[uns_cur + 2929] >> 7) & 1) + 59, i + canv.arr_i_byte[15][usc_frame], i1 + canv.arr_i_byte[16][usc_frame], un[(i2 * 101) + 2525 + uns_cur], uns_cur);
            }
        }
    }

    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id) {
        try {
            // Ticks wrap over the inclusive frame range: frames 10..13 with tick 6 give 10 + 6 % 4
            // = 12. A negative tick would land before the range.
            int sprite_cur = canv.arr_i_short[5][an_cur] + (an_tick % ((canv.arr_i_short[6][an_cur] - canv.arr_i_short[5][an_cur]) + 1));
            if (an_cur == 59) {
                firebat_anim_x = an_x;
                firebat_anim_orient = ai.fire_orient[un_id];
            }
            if (canv.arr_i_byte[9][sprite_cur] == 0) {
                renderElement(canv.arr_i_short[7][sprite_cur], canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            } else {
                renderSprite(canv.arr_i_short[7][sprite_cur], canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            }
            // -1000 switches the distortion off again for every other draw.
            this.firebat_anim_x = -1000;
        } catch (Exception e) {
        }
    }

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y) {
        // Sprites from 2257 and elements from 2095 up are drawn only when PORT_SHADOWS is set.
        if (canv.PORT_SHADOWS || sprite_cur < 2257) {
            int per_cur = canv.arr_i_short[0][sprite_cur];
            while (true) {
                int per_cur2 = per_cur;
                if (per_cur2 <= canv.arr_i_short[1][sprite_cur]) {
                    int pe_i_cur = canv.arr_i_short[2][per_cur2];
                    if (canv.arr_i_byte[6][per_cur2] == 0) {
                        renderElement(pe_i_cur, canv.arr_i_short[3][per_cur2] + sprite_x, canv.arr_i_short[4][per_cur2] + sprite_y);
                    } else {
                        renderSprite(pe_i_cur, canv.arr_i_short[3][per_cur2] + sprite_x, canv.arr_i_short[4][per_cur2] + sprite_y);
                    }
                    // The first part of a life-bar frame sprite fixes where the bar is drawn, one
                    // pixel inside that part.
                    if (per_cur2 == canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867) {
                        this.life_x = canv.arr_i_short[3][per_cur2] + sprite_x + 1;
                        this.life_y = canv.arr_i_short[4][per_cur2] + sprite_y + 1;
                    }
                    per_cur = per_cur2 + 1;
                } else {
                    return;
                }
            }
        }
    }

    void renderElement(int el_cur, int elem_x, int elem_y) {
        if (canv.PORT_SHADOWS || el_cur < 2095) {
            byte b = canv.arr_i_byte[0][el_cur];
            try {
                int img_num = b & 255;
                if (firebat_anim_x > -1000) {
                    elem_y += ((elem_x - firebat_anim_x) * misc_data[misc_data_off[14] + 32 + firebat_anim_orient]) / 100;
                    // While a 59 animation is drawn, each element is sheared vertically and scaled
                    // horizontally around the captured x. A factor of 100 leaves x unchanged.
                    elem_x = firebat_anim_x + ((((((elem_x - firebat_anim_x) - 15) + ((canv.arr_i_byte[3][el_cur] & 255) / 2)) * misc_data[misc_data_off[14] + firebat_anim_orient]) / 100) - ((canv.arr_i_byte[3][el_cur] & 255) / 2)) + 15;
                }
                int elem_x2 = elem_x + dyn_dx + 15;
                int elem_y2 = elem_y + dyn_dy + 10;
                // Double-paint mode draws relative to the canvas offset unless move_element is
                // set.
                if (canv.PORT_DOUBLE_PAINT && !move_element) {
                    elem_x2 -= canv.draw_dx;
                    elem_y2 -= canv.draw_dy;
                }
                switch (img_num) {
                    case 43:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        drawLine(buf_g[buf_cur], (canv.arr_i_byte[1][el_cur] & 255) + elem_x2, (canv.arr_i_byte[2][el_cur] & 255) + elem_y2, (canv.arr_i_byte[3][el_cur] & 255) + elem_x2, (canv.arr_i_byte[4][el_cur] & 255) + elem_y2);
                        return;
                    case 44:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        drawRect(buf_g[buf_cur], (canv.arr_i_byte[1][el_cur] & 255) + elem_x2, (canv.arr_i_byte[2][el_cur] & 255) + elem_y2, canv.arr_i_byte[3][el_cur] & 255, canv.arr_i_byte[4][el_cur] & 255);
                        return;
                    case 45:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        fillRect(buf_g[buf_cur], (canv.arr_i_byte[1][el_cur] & 255) + elem_x2, (canv.arr_i_byte[2][el_cur] & 255) + elem_y2, canv.arr_i_byte[3][el_cur] & 255, canv.arr_i_byte[4][el_cur] & 255);
                        return;
                    case 46:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        // Coordinates and sizes are stored divided by 4, so byte fields reach up
                        // to 1020 px.
                        drawRect(buf_g[buf_cur], ((canv.arr_i_byte[1][el_cur] & 255) << 2) + elem_x2, ((canv.arr_i_byte[2][el_cur] & 255) << 2) + elem_y2, (canv.arr_i_byte[3][el_cur] & 255) << 2, (canv.arr_i_byte[4][el_cur] & 255) << 2);
                        return;
                    default:
                        // Life-bar elements 1397..1402 take their width from life_w instead of the
                        // table, and image 8 becomes image 9 while rifle_img_change is set.
                        if (!drawRegion(buf_g[buf_cur], canv.img[0][img_num + ((img_num == 8 && rifle_img_change) ? 1 : 0)], canv.arr_i_byte[1][el_cur] & 255, canv.arr_i_byte[2][el_cur] & 255, (el_cur < 1397 || el_cur > 1402) ? canv.arr_i_byte[3][el_cur] & 255 : this.life_w, canv.arr_i_byte[4][el_cur] & 255, elem_x2, elem_y2, 20)) {
                        }
                        return;
                }
            } catch (Exception e) {
            }
        }
    }


   void pointerPressed_(int ctx, int cty) {
      this.bDragAllow = false;
      this.bMove = false;
      this.touch_x = -1;
      this.touch_dragged = false;
      this.touch_coord_x = ctx;
      this.touch_coord_y = cty;
      this.touch_drag_count_diff = this.touch_drag_count = 0;
      this.touch_drag_dir = -1;
      // The old cursor is kept so the release can tell whether the tap fell inside the current
      // building footprint.
      this.cur_x_old = this.cur_x;
      this.cur_y_old = this.cur_y;
      if (this.canv.game_state == 1 && this.panel_curr == -1) {
         if (this.ai.scr_x + 8 == this.ai.map_w) {
         }

         // Map tiles are 30 px wide and 20 px tall. The result is clamped so a touch past the map
         // edge picks the last tile.
         this.touch_x = (byte)this.ai.putInConstraints((ctx + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
         // vertical pixel offset when the view reaches the bottom of the map
         int offy;
         if (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) {
            // This aligns the last row with the screen bottom. It is 0 when the height is a
            // multiple of 20. With SSZ_H 320 and no double paint, 290 % 20 = 10, so the offset is
            // 10.
            offy = (20 - (this.canv.PORT_DOUBLE_PAINT ? (int)GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20;
         } else {
            offy = 0;
         }

         this.touch_y = (byte)this.ai.putInConstraints((cty + offy - 0) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
         if (this.cur_bu >= 0) {
            // A press inside the building footprint at the old cursor keeps the cursor there.
            // Otherwise the footprint is centred on the touch. A width of 3 shifts the cursor left
            // by 1, but never below 0.
            if (this.cur_x >= this.cur_x_old && this.cur_x < this.cur_x_old + this.canv.arr_i_byte[18][this.cur_bu] && this.cur_y >= this.cur_y_old && this.cur_y < this.cur_y_old + this.canv.arr_i_byte[19][this.cur_bu]) {
               this.cur_x = this.cur_x_old;
               this.cur_y = this.cur_y_old;
            } else {
               this.cur_x = (byte)Math.max(this.cur_x - this.canv.arr_i_byte[18][this.cur_bu] / 2, 0);
               this.cur_y = (byte)Math.max(this.cur_y - this.canv.arr_i_byte[19][this.cur_bu] / 2, 0);
            }
         }
      }

      if (ctx >= this.touch_coords[2][10] || cty < this.touch_coords[1][10]) {
         if (ctx >= this.touch_coords[0][11] && cty >= this.touch_coords[1][11]) {
            // Drags starting on the right soft key are allowed only on the plain map. That means
            // no panel, building, rally or group origin, and no selected units.
            if (this.canv.game_state == 1 && this.panel_curr < 0 && this.cur_bu_rally == 0 && this.cur_bu < 0 && this.group_x < 0 && this.un_groups[0][50] <= 0) {
               this.bDragAllow = true;
            }
         } else {
            this.bDragAllow = true;
            byte y2;
            int i;
            switch(this.canv.game_state) {
            case 0:
               for(y2 = 0; y2 < 12; ++y2) {
                  // 340 has bits 2, 4, 6 and 8 set, so a press reacts only to the keys with those
                  // indexes. The release loops take the other indexes.
                  if ((340 >> y2 & 1) != 0) {
                     if (ctx >= this.touch_coords[0][y2] && ctx < this.touch_coords[0][y2] + this.touch_coords[2][y2] && cty >= this.touch_coords[1][y2] && cty < this.touch_coords[1][y2] + this.touch_coords[3][y2]) {
                        this.touchKeyCode(y2);
                        break;
                     }
                  }
               }

               if (this.canv.key_code == 2) {
                  this.menu_pos = this.menu_first_line;
               }

               if (this.canv.key_code == 8) {
                  this.menu_pos = this.menu_first_line + this.menu_on_screen_count - 1;
               }
               break;
            case 1:
               if (this.panel_curr == -1) {
                  for(i = 0; i < 4; ++i) {
                     // Four key indexes are stored at misc_data_off[66]. A press on the first
                     // three sends their own key, and the fourth acts only on release as code 10.
                     if (ctx >= this.touch_coords[0][this.misc_data[this.misc_data_off[66] + i]] && ctx < this.touch_coords[0][this.misc_data[this.misc_data_off[66] + i]] + this.touch_coords[2][this.misc_data[this.misc_data_off[66] + i]] && cty >= this.touch_coords[1][this.misc_data[this.misc_data_off[66] + i]] && cty < this.touch_coords[1][this.misc_data[this.misc_data_off[66] + i]] + this.touch_coords[3][this.misc_data[this.misc_data_off[66] + i]]) {
                        if (i < 3) {
                           this.touchKeyCode(this.misc_data[this.misc_data_off[66] + i]);
                        }
                        break;
                     }
                  }

                  if (i >= 4) {
                     // find the touched context button among keys 2, 4, 6 and 8
                     for(i = 2; i <= 8 && (ctx < this.touch_coords[0][i] || ctx >= this.touch_coords[0][i] + this.touch_coords[2][i] || cty < this.touch_coords[1][i] || cty >= this.touch_coords[1][i] + this.touch_coords[3][i]); i += 2) {
                     }

                     // A context button counts only while its action is available. Otherwise i
                     // becomes 9 and the touch falls through to edge scrolling.
                     if (i <= 8 && (i != 8 || this.un_groups[0][50] <= 0) && (i != 2 || this.context_type <= 0) && (i != 4 || this.context_type <= 1 || !this.context_menu_open)) {
                        i = 9;
                     }

                     if (i > 8) {
                        // A touch outside touch_rect scrolls toward that side. bMove stops the
                        // matching release from moving the cursor to the touched tile.
                        if (ctx < this.touch_rect_x1) {
                           this.touchKeyCode((byte)4);
                           this.bMove = true;
                        } else if (cty < this.touch_rect_y1) {
                           this.touchKeyCode((byte)2);
                           this.bMove = true;
                        } else if (ctx > this.touch_rect_x2) {
                           this.touchKeyCode((byte)6);
                           this.bMove = true;
                        } else if (cty > this.touch_rect_y2) {
                           this.touchKeyCode((byte)8);
                           this.bMove = true;
                        }
                     }
                  }
               } else {
                  for(y2 = 0; y2 < 12; ++y2) {
                     if ((340 >> y2 & 1) != 0) {
                        if (ctx >= this.touch_coords[0][y2] && ctx < this.touch_coords[0][y2] + this.touch_coords[2][y2] && cty >= this.touch_coords[1][y2] && cty < this.touch_coords[1][y2] + this.touch_coords[3][y2]) {
                           this.touchKeyCode(y2);
                           break;
                        }
                     }
                  }
               }
               break;
            default:
               break;
            }
         }
      }

   }

   void pointerDragged_(int ctx, int cty) {
      if (this.bDragAllow) {
         // A drag starts once the finger moves 10 px on either axis. After that, every move is
         // treated as a drag until the next press.
         if (this.touch_dragged || Math.abs(this.touch_coord_x - ctx) >= 10 || Math.abs(this.touch_coord_y - cty) >= 10) {
            this.touch_dragged = true;
            // Cancels any key taken from the press, so a drag never acts as a tap.
            this.canv.key_code = -1;
            switch(this.canv.game_state) {
            case 0: {
               this.touchKeyCode((byte)-1);
               boolean menu_texted;
               // This is a bitset indexed by menu_curr, with the byte at menu_curr >> 3 and the
               // bit at menu_curr & 7. Menu 12, for example, reads bit 4 of byte 1.
               if ((this.misc_data[this.misc_data_off[89] + (this.menu_curr >> 3)] & 1 << (this.menu_curr & 7)) != 0) {
                  menu_texted = true;
               } else {
                  menu_texted = false;
               }

               if (this.touch_drag_dir == -1 && (Math.abs(this.touch_coord_y - cty) >= 10 || Math.abs(this.touch_coord_x - ctx) >= 10)) {
                  // The axis is fixed once the 10 px threshold is first crossed: 0 is vertical and
                  // 1 is horizontal. Equal movement on both axes counts as vertical.
                  this.touch_drag_dir = (byte)(Math.abs(this.touch_coord_y - cty) >= Math.abs(this.touch_coord_x - ctx) ? 0 : 1);
               }

               if (this.touch_drag_dir != -1) {
                  // Vertical steps count dragging up as positive, with one step per speed pixels.
                  // Horizontal steps are one per 30 px to the right. Dragging up 45 px at a speed
                  // of 15 gives 3.
                  this.touch_drag_count_diff = this.touch_drag_dir == 0 ? (this.touch_coord_y - cty) / (!menu_texted ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT) : (ctx - this.touch_coord_x) / 30;
               }
               break;
            }
            case 1:
               if (this.panel_curr == -1) {
                  // Clamped to the screen so a finger dragged off the bottom still maps to a
                  // visible row.
                  cty = this.ai.putInConstraints(cty, 0, GreatCanvas.SSZ_H - 1);
                  if (this.ai.scr_x + 8 == this.ai.map_w) {
                  }

                  this.cur_x = (byte)this.ai.putInConstraints((ctx + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
                  // vertical pixel offset when the view reaches the bottom of the map
                  int cy;
                  if (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) {
                     cy = (20 - (this.canv.PORT_DOUBLE_PAINT ? (int)GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20;
                  } else {
                     cy = 0;
                  }

                  this.cur_y = (byte)this.ai.putInConstraints((cty + cy - 0) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
                  if (ctx < this.touch_rect_x1) {
                     this.touchKeyCode((byte)4);
                  } else if (cty < this.touch_rect_y1) {
                     this.touchKeyCode((byte)2);
                  } else if (ctx > this.touch_rect_x2) {
                     this.touchKeyCode((byte)6);
                  } else if (cty > this.touch_rect_y2) {
                     this.touchKeyCode((byte)8);
                  } else {
                     this.touchKeyCode((byte)-1);
                     if (this.cur_bu < 0 && this.cur_bu_rally == 0 && !this.cursor_territory_as_aim && (Math.abs(this.touch_coord_x - ctx) >= 10 || Math.abs(this.touch_coord_y - cty) >= 10)) {
                        // Group selection is only flagged here. touchMiscActions later takes the
                        // group origin from touch_x and touch_y, which hold the press tile.
                        this.touch_group_x_set = true;
                     }
                  }

                  if (this.cur_bu >= 0) {
                     // The building footprint is centred on the finger, then clamped to the
                     // 8-column visible area. Reaching the right or bottom edge also scrolls that
                     // way.
                     this.cur_x = (byte)Math.max(this.cur_x - this.canv.arr_i_byte[18][this.cur_bu] / 2, 0);
                     this.cur_y = (byte)Math.max(this.cur_y - this.canv.arr_i_byte[19][this.cur_bu] / 2, 0);
                     if (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 >= this.ai.scr_x + 8 - 1) {
                        this.touchKeyCode((byte)6);
                     } else if (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] - 1 >= this.ai.scr_y + this.ai.scr_h_curr - 1) {
                        this.touchKeyCode((byte)8);
                     }

                     this.cur_x = (byte)Math.min(this.cur_x, this.ai.scr_x + 8 - this.canv.arr_i_byte[18][this.cur_bu]);
                     this.cur_y = (byte)Math.min(this.cur_y, this.ai.scr_y + this.ai.scr_h_curr - this.canv.arr_i_byte[19][this.cur_bu]);
                     this.bVerifyBuildingArea = true;
                  }
               } else {
                  this.touchKeyCode((byte)-1);
                  if (this.touch_drag_dir == -1 && (Math.abs(this.touch_coord_y - cty) >= 10 || Math.abs(this.touch_coord_x - ctx) >= 10)) {
                     this.touch_drag_dir = (byte)(Math.abs(this.touch_coord_y - cty) >= Math.abs(this.touch_coord_x - ctx) ? 0 : 1);
                  }

                  if (this.touch_drag_dir != -1) {
                     // Non-text panels use 10 px per vertical step.
                     this.touch_drag_count_diff = this.touch_drag_dir == 0 ? (this.touch_coord_y - cty) / (!this.panel_is_text ? (byte)10 : TOUCH_DRAG_SPEED_TEXT) : (ctx - this.touch_coord_x) / 30;
                  }
               }
               break;
            default:
               break;
            }
         }
      }
   }

   void pointerReleased_(int ctx, int cty) {
      this.bSoft = false;
      if (!this.touch_dragged) {
         if (ctx < this.touch_coords[0][10] + this.touch_coords[2][10] && cty >= this.touch_coords[1][10]) {
            if (this.canv.game_state == 1 && this.panel_curr < 0) {
               this.iphone_rsk_real = false;
               if (this.cur_bu >= 0) {
                  this.touchKeyCode((byte)5);
               } else {
                  this.touchKeyCode((byte)11);
               }
            } else {
               this.touchKeyCode((byte)10);
            }

            this.bSoft = true;
         } else if (ctx >= this.touch_coords[0][11] && cty >= this.touch_coords[1][11]) {
            if (this.canv.game_state == 1) {
               this.iphone_rsk_real = true;
            }

            this.touchKeyCode((byte)11);
            // On the plain map view, the right soft key leaves bSoft false, so the tap also moves
            // the cursor to the touched tile.
            if (this.canv.game_state != 1 || this.panel_curr >= 0 || this.cur_bu_rally != 0 || this.cur_bu >= 0 || this.group_x >= 0 || this.un_groups[0][50] > 0) {
               this.bSoft = true;
            }
         }
      }

      // The cursor jumps to the tapped tile unless a soft key or an edge scroll took the touch.
      if (!this.bSoft && !this.bMove && this.canv.game_state == 1 && this.panel_curr == -1) {
         cty = this.ai.putInConstraints(cty, 0, GreatCanvas.SSZ_H - 1);
         if (this.ai.scr_x + 8 == this.ai.map_w) {
         }

         this.cur_x = (byte)this.ai.putInConstraints((ctx + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
         // vertical pixel offset when the view reaches the bottom of the map
         int cy;
         if (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) {
            cy = (20 - (this.canv.PORT_DOUBLE_PAINT ? (int)GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20;
         } else {
            cy = 0;
         }

         this.cur_y = (byte)this.ai.putInConstraints((cty + cy - 0) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
      }

      this.bMove = false;
      if (!this.touch_dragged) {
         if (!this.bSoft) {
            byte i;
            switch(this.canv.game_state) {
            case 0:
               for(i = 0; i < 12; ++i) {
                  if ((340 >> i & 1) == 0) {
                     if (ctx >= this.touch_coords[0][i] && ctx < this.touch_coords[0][i] + this.touch_coords[2][i] && cty >= this.touch_coords[1][i] && cty < this.touch_coords[1][i] + this.touch_coords[3][i]) {
                        this.touchKeyCode(i);
                        break;
                     }
                  }
               }

               // In menu 8, keys 1, 3 and 7 pick the first three lines and confirm at once. Every
               // other tap is ignored, because the return skips the generic menu handling.
               if (this.menu_curr == 8) {
                  switch(this.touch_key_code) {
                  case 1:
                     this.menu_pos = this.menu_first_line;
                     this.touchKeyCode((byte)5);
                     this.touch_pause = 0;
                     break;
                  case 3:
                     this.menu_pos = this.menu_first_line + 1;
                     this.touchKeyCode((byte)5);
                     this.touch_pause = 0;
                     break;
                  case 7:
                     this.menu_pos = this.menu_first_line + 2;
                     this.touchKeyCode((byte)5);
                     this.touch_pause = 0;
                  }

                  return;
               }

               if ((this.misc_data[this.misc_data_off[89] + (this.menu_curr >> 3)] & 1 << (this.menu_curr & 7)) == 0 && this.menu_curr != 12 && this.menu_curr != 9 && this.menu_curr != 62 && this.menu_curr != 16 && this.menu_curr != 18) {
                  // The list hit area spans x 70 to 169, with MENU_INTERVAL-tall rows starting 4
                  // px above menu_y. With menu_y 100, an interval of 20 and cty 130, this selects
                  // row (130 + 4 - 100) / 20 = 1.
                  if (cty >= this.menu_y - 4 && cty < this.menu_y - 4 + Math.min(this.menu_on_screen_count, this.menu_count) * MENU_INTERVAL && ctx >= 70 && ctx < 170) {
                     this.menu_pos = this.menu_first_line + (cty + 4 - this.menu_y) / MENU_INTERVAL;
                     this.touchKeyCode((byte)5);
                     this.touch_pause = 0;
                  }
               } else if (this.canv.key_code == -1 && this.menu_curr != 62 && ctx >= 45 && cty >= (GreatCanvas.SSZ_H - 150) / 2 && ctx < 195 && cty < (GreatCanvas.SSZ_H + 150) / 2) {
                  this.touchKeyCode((this.misc_data[this.misc_data_off[90] + (this.menu_curr >> 3)] & 1 << (this.menu_curr & 7)) != 0 ? (byte)10 : (byte)11);
               }
               break;
            case 1:
               if (this.panel_curr == -1) {
                  int j;
                  for(j = 0; j < 4; ++j) {
                     if (ctx >= this.touch_coords[0][this.misc_data[this.misc_data_off[66] + j]] && ctx < this.touch_coords[0][this.misc_data[this.misc_data_off[66] + j]] + this.touch_coords[2][this.misc_data[this.misc_data_off[66] + j]] && cty >= this.touch_coords[1][this.misc_data[this.misc_data_off[66] + j]] && cty < this.touch_coords[1][this.misc_data[this.misc_data_off[66] + j]] + this.touch_coords[3][this.misc_data[this.misc_data_off[66] + j]]) {
                        if (j >= 3) {
                           this.touchKeyCode((byte)10);
                        }
                        break;
                     }
                  }

                  if (j >= 4) {
                     // find the touched context button among keys 2, 4, 6 and 8
                     for(j = 2; j <= 8 && (ctx < this.touch_coords[0][j] || ctx >= this.touch_coords[0][j] + this.touch_coords[2][j] || cty < this.touch_coords[1][j] || cty >= this.touch_coords[1][j] + this.touch_coords[3][j]); j += 2) {
                     }

                     if (j <= 8) {
                        if (j == 8 && this.un_groups[0][50] > 0) {
                           this.touch_centry_on_group = true;
                        } else if (j == 2 && this.context_type > 0) {
                           if (!this.context_menu_open) {
                              // Context button 2 works in two taps: the first opens the menu, and
                              // the second requests siege mode and closes it.
                              this.context_menu_open = true;
                           } else {
                              this.touch_siege_mode = true;
                              this.context_menu_open = false;
                           }
                        } else if (j == 4 && this.context_type > 1 && this.context_menu_open) {
                           this.cursor_territory_as_aim = true;
                           this.context_menu_open = false;
                        } else {
                           j = 9;
                        }
                     }

                     if (j > 8) {
                        if (this.cur_bu >= 0) {
                           // A tap inside the footprint at the old cursor confirms placement with
                           // code 5. A tap elsewhere only moves the footprint.
                           if (this.cur_x >= this.cur_x_old && this.cur_x < this.cur_x_old + this.canv.arr_i_byte[18][this.cur_bu] && this.cur_y >= this.cur_y_old && this.cur_y < this.cur_y_old + this.canv.arr_i_byte[19][this.cur_bu]) {
                              this.cur_x = this.cur_x_old;
                              this.cur_y = this.cur_y_old;
                              this.touchKeyCode((byte)5);
                           } else {
                              this.cur_x = (byte)Math.max(this.cur_x - this.canv.arr_i_byte[18][this.cur_bu] / 2, 0);
                              this.cur_y = (byte)Math.max(this.cur_y - this.canv.arr_i_byte[19][this.cur_bu] / 2, 0);
                           }

                           this.bVerifyBuildingArea = true;
                        } else if (this.canv.key_code == -1 && this.touch_key_code == -1) {
                           this.touchKeyCode((byte)5);
                        }
                     }
                  }
               } else {
                  for(i = 0; i < 12; ++i) {
                     if ((340 >> i & 1) == 0) {
                        if (ctx >= this.touch_coords[0][i] && ctx < this.touch_coords[0][i] + this.touch_coords[2][i] && cty >= this.touch_coords[1][i] && cty < this.touch_coords[1][i] + this.touch_coords[3][i]) {
                           this.touchKeyCode(i);
                           break;
                        }
                     }
                  }
               }
               break;
            case 2:
               for(i = 0; i < 12; ++i) {
                  if (ctx >= this.touch_coords[0][i] && ctx < this.touch_coords[0][i] + this.touch_coords[2][i] && cty >= this.touch_coords[1][i] && cty < this.touch_coords[1][i] + this.touch_coords[3][i]) {
                     this.touchKeyCode(i);
                     break;
                  }
               }

               if (ctx >= this.minimap_x && ctx <= this.minimap_x + this.minimap_w && cty >= this.minimap_y && cty <= this.minimap_y + this.minimap_h) {
                  // The minimap maps back to map cells by dividing by the scale and adding the
                  // scroll offset. With a scale of 2, dx 10 and a tap 6 px in, the result is 13.
                  this.minimap_cur_x = this.minimap_dx + (ctx - this.minimap_x) / this.minimap_scale;
                  this.minimap_cur_y = this.minimap_dy + (cty - this.minimap_y) / this.minimap_scale;
                  this.touchKeyCode((byte)5);
               }
               break;
            default:
               break;
            }
         }
      } else if (this.canv.game_state == 1 && this.panel_curr == -1) {
         // After a drag on the map, a building footprint is re-centred on the finger. A pending or
         // existing group selection is confirmed with code 5.
         if (this.cur_bu >= 0) {
            this.cur_x = (byte)Math.max(this.cur_x - this.canv.arr_i_byte[18][this.cur_bu] / 2, 0);
            this.cur_y = (byte)Math.max(this.cur_y - this.canv.arr_i_byte[19][this.cur_bu] / 2, 0);
         } else if (this.group_x >= 0 || this.touch_group_x_set) {
            this.touchKeyCode((byte)5);
         }
      }

   }

   void touchKeyCode(byte kc) {
      // The taken flag resets only when the code changes, so repeating the same code does not make
      // the key fire again.
      if (this.touch_key_code != kc) {
         this.touch_key_taken = false;
         this.touch_key_code = kc;
      }
   }

   void touchMiscActions() {
      if (this.touch_group_x_set) {
         this.group_x = this.touch_x;
         this.group_y = this.touch_y;
         this.touch_group_x_set = false;
      }

      if (this.touch_centry_on_group) {
         this.centryScreenOnGroup();
         this.touch_centry_on_group = false;
      }

      if (this.touch_siege_mode) {
         // Entry 50 of the first group holds its unit count. A unit gets bit 32 only when bits 32
         // and 64 are both clear and its table value fits the chosen direction.
         for(int i = 0; i < this.un_groups[0][50]; ++i) {
            if ((this.un[this.un_groups[0][i] + 2929] & 96) == 0 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] >= 0) {
               if (this.context_moves_to_siege == 0 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] > this.un[this.un_groups[0][i] + 2323] || this.context_moves_to_siege == 1 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] < this.un[this.un_groups[0][i] + 2323]) {
                  this.un[this.un_groups[0][i] + 2929] = (byte)(this.un[this.un_groups[0][i] + 2929] | 32);
               }
            }
         }

         this.touch_siege_mode = false;
      }

   }

   void touchDragResult() {
      if (this.canv.game_state == 1 && this.panel_curr >= 0) {
         if (this.touch_drag_dir == 0) {
            // Only the steps not yet applied are passed on, and touch_drag_count then catches up.
            // Calling this again during the same drag therefore moves by the new steps only.
            this.movePanelUpDown(this.touch_drag_count_diff - this.touch_drag_count);
         } else {
            this.movePanelLeftRight(this.touch_drag_count_diff - this.touch_drag_count);
         }

         this.touch_drag_count = this.touch_drag_count_diff;
      } else if (this.canv.game_state == 0) {
         if (this.touch_drag_dir == 0) {
            this.moveMenuUpDown(this.touch_drag_count_diff - this.touch_drag_count);
         } else if (this.menu_curr == 62) {
            // Adding menu_count * 10 keeps the left side of % non-negative when dragging back.
            // With count 5, pos 0 and a step of -1, that gives (0 + 50 - 1) % 5 = 4. A drag of
            // more than ten full cycles backwards would still go negative.
            this.menu_pos = (this.menu_pos + this.menu_count * 10 + this.touch_drag_count_diff - this.touch_drag_count) % this.menu_count;
            this.menu_to_built = true;
         }

         this.touch_drag_count = this.touch_drag_count_diff;
      }

   }
			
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

    private void performKeyMenuHCCustom(boolean bLSK) {
        // Clearing key_code before any dialog or menu switch stops the same press from being
        // handled again.
        canv.key_code = -1;
        // A left soft key press is acted on only when bHCCustomMenuLSK is set, and a right soft
        // key press only when bHCCustomMenuRSK is set. Otherwise the press is dropped after
        // key_code is cleared.
        if ((!bLSK || bHCCustomMenuLSK) && (bLSK || bHCCustomMenuRSK)) {
            boolean bLSKHandled = false;
            boolean bRSKHandled = false;
            if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
                switch (menu_pos) {
                    case 0:
                    case 1:
                        if (bLSK) {
                            boolean bRegister;
                            if (menu_pos == 1) {
                                bRegister = true;
                            } else {
                                bRegister = false;
                            }
                            enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true,
                                    true);
                            YourCraft yo = null;
                            try {
                                yo = YourCraft.getNew(bRegister);
                                disableDialogWindow();
                            } catch (YourCraft excYC) {
                                boolean recover;
                                // Only error code 3 offers recovery. It appends an extra line
                                // after ENTER and opens dialog type 12 instead of 0.
                                if (excYC.getError() == 3) {
                                    recover = true;
                                } else {
                                    recover = false;
                                }
                                enableDialogWindow(DrawText.textsAll[3][18],
                                        new StringBuilder(String.valueOf(excYC.getMessage()))
                                        .append(recover
                                        ? new StringBuilder(String.valueOf(ENTER)).append(DrawText.textsAll[3][47])
                                        .toString() : "").toString(), MENU_HC_BACK, recover, true, recover ? 12 : 0,
                                        false, true);
                            }
                            if (yo != null) {
                                processYCAction(yo, true);
                            }
                            bLSKHandled = true;
                        }
                        break;
                    case 2:
                        if (bLSK) {
                            recoverPassword();
                            bLSKHandled = true;
                        }
                        break;
                    case 3:
                        if (bLSK) {
                            enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13], MENU_HC_BACK, false,
                                    true, 0, false, true);
                            bLSKHandled = true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
                if (bLSK) {
                    switch (menu_pos) {
                        case 0:
                            enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true,
                                    true);
                            Porting.gc();
                            Porting.pause(500L);
                            try {
                                YourCraft yo = YourCraft.getCurrent();
                                // Column order here must match the field indexes used by
                                // parseServerLevelsInfo and the price and id lookups below.
                                String[] strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
                                Porting.gc();
                                disableDialogWindow();
                                // The break leaves the switch only when the server returned rows
                                // and all of them parsed. An empty list or a parse failure falls
                                // through to the message dialog. strLevels2DownloadOnServer is
                                // overwritten even when parsing yields null.
                                if (strServerLevels != null && strServerLevels.length > 0) {
                                    String[][] levels;
                                    String[][] levelsCheck = levels = parseServerLevelsInfo(strServerLevels);
                                    strLevels2DownloadOnServer = levels;
                                    if (levelsCheck != null) {
                                        setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
                                        break;
                                    }
                                }
                                enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_BACK, false, true, 0, false,
                                        true);
                                break;
                            } catch (YourCraft excYC) {
                                enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false,
                                        true, 0, false, true);
                                break;
                            }
                        case 1:
                            if (Porting.strSMSAddMoneyParams != null) {
                                String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]",
                                        Porting.strSMSAddMoneyParams[3]);
                                try {
                                    toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1],
                                            new StringBuilder(String.valueOf(Porting.strSMSAddMoneyParams[2]))
                                            .append(YourCraft.getCurrent().getAddCreditsSMSPostfix()).toString(), 3);
                                } catch (YourCraft craft) {}
                            }
                            break;
                        case 2:
                            // In local account mode the profile entry does nothing.
                            if (!YourCraft.bLocalAccountMode) {
                                enableDialogWindow(null, DrawText.textsAll[3][9], MENU_HC_BACK, false, true, 1, true,
                                        true);
                                Porting.gc();
                                if (Porting.platformRequest(YourCraft.getCurrent().getProfileURL())) {
                                    canv.stop(null);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    setMenu(MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
                }
                // Both keys count as handled here, so the generic fallback below never runs for
                // this menu. RSK opens MENU_HC_CUSTOM_MENU_CUSTOM_NEW instead of going back.
                bRSKHandled = true;
                bLSKHandled = bRSKHandled;
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
                if (bLSK) {
                    level_curr = -1;
                    if (mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
                        int i_opened = -1;
                        // The menu lists only opened levels, so this maps the visible position to
                        // an index in bOpenedCustomLevels by counting opened entries. For example,
                        // with {true, false, true} and menu_pos 1, i_opened reaches 1 at i = 2, so
                        // level_curr becomes 2. The loop stops once level_curr is set. Without a
                        // match it stays -1 and no menu change follows.
                        for (int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++) {
                            if (bOpenedCustomLevels[i]) {
                                i_opened++;
                            }
                            if (i_opened == menu_pos) {
                                level_curr = i;
                            }
                        }
                    } else {
                        strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos],
                                ICO_DOWNLOADABLE, "");
                        // Downloaded levels are addressed as server id plus 6, the same slot
                        // storeMap receives in downloadLevel. Server id 3 becomes level 9.
                        level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;
                    }
                    if (level_curr > -1) {
                        setMenu(10, true);
                    }
                    bLSKHandled = true;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
                if (bLSK) {
                    oDialogWindowData = mnuHCCustomMenu[menu_pos];
                    enableDialogWindow(null, DrawText.textsAll[1][48], MENU_HC_BACK, true, true, 6, false, true);
                    bLSKHandled = true;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
                if (bLSK) {
                    // Items marked ICO_GREEN_CHECK only show a message. ICO_YELOW_CHECK items are
                    // downloaded without a balance check. All other items go through the price
                    // confirmation.
                    if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
                        enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19], MENU_HC_BACK, false,
                                true, 0, false, true);
                    } else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) {
                        try {
                            downloadLevel(menu_pos);
                        } catch (Exception e) {}
                    } else {
                        try {
                            int balance = YourCraft.getCurrent().getBalance(false);
                            int price = 0;
                            try {
                                // An unparseable price counts as 0 for the balance comparison.
                                price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
                            } catch (Exception e) {}
                            if (balance >= price) {
                                String text = Porting.stringReplace(DrawText.textsAll[3][22], "[S]",
                                        strLevels2DownloadOnServer[2][menu_pos]);
                                text = Porting.stringReplace(text, "[B]", new StringBuilder().append(balance).toString());
                                // The confirmation dialog, type 4, reads the menu index from
                                // oDialogWindowData. The delete dialog, type 6, instead receives
                                // the item text.
                                oDialogWindowData = new Integer(menu_pos);
                                enableDialogWindow(DrawText.textsAll[0][13], text, MENU_HC_BACK, true, true, 4, false,
                                        true);
                            } else {
                                String text = new StringBuilder(String.valueOf(DrawText.textsAll[3][26])).append("&")
                                        .toString();
                                String text1 = new StringBuilder(String.valueOf(text)).append(DrawText.textsAll[3][31])
                                        .append(": ").append(price).append("&").toString();
                                String text2 = new StringBuilder(String.valueOf(text1)).append(DrawText.textsAll[3][30])
                                        .append(": ").append(balance).append("&").toString();
                                if (Porting.strSMSAddMoneyParams != null) {
                                    text2 = new StringBuilder(String.valueOf(text2)).append("&")
                                            .append(Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]",
                                            Porting.strSMSAddMoneyParams[3])).toString();
                                    toSMSDialog(text2, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2],
                                            3);
                                } else {
                                    enableDialogWindow(DrawText.textsAll[0][13], text2, MENU_HC_BACK, false, true, 0,
                                            false, true);
                                }
                            }
                        } catch (YourCraft excYC) {
                            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true,
                                    0, false, true);
                        }
                    }
                    bLSKHandled = true;
                }
            } else if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL && bLSK) {
                if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) {
                    enableDialogWindow(DrawText.textsAll[3][20], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0,
                            false, true);
                } else {
                    // level_curr holds the menu position for the unlock SMS dialog, type 1. If no
                    // unlock SMS parameters exist, only level_curr changes.
                    level_curr = menu_pos;
                    if (Porting.strSMSUnlockLevelParams != null) {
                        String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]",
                                Porting.strSMSUnlockLevelParams[3]);
                        toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
                    }
                }
                bLSKHandled = true;
            }
            // An unhandled LSK follows iHCCustomMenuToMenu when that entry is not negative, and
            // records the chosen item. An unhandled RSK returns to MENU_HC_BACK.
            if (bLSK && !bLSKHandled && iHCCustomMenuToMenu != null && iHCCustomMenuToMenu[menu_pos] > -1) {
                iHCCustomMenuSelectedItem = menu_pos;
                setMenu(iHCCustomMenuToMenu[menu_pos], true);
            } else if (!bLSK && !bRSKHandled) {
                setMenu(MENU_HC_BACK, false);
            }
            canv.key_code = -1;
        }
    }

    private String[][] parseServerLevelsInfo(String[] levelsInfo) {
        // Array.newInstance with {4, size} builds a String[4][size] table, indexed as
        // [field][level]. Fields follow the requested column order: 0 id, 1 name, 2 price, 3
        // is_purchased.
        int[] sizes = new int[2];
        sizes[0] = 4;
        int size = levelsInfo.length;
        sizes[1] = size;
        String[][] ret_val = (String[][]) Array.newInstance(String.class, sizes);
        int i = 0;
        while (i < size) {
            // A row with fewer than four tab-separated fields makes the whole result null, not
            // just that row. An empty input array yields a 4 x 0 table.
            try {
                String[] fields = Porting.splitValue(levelsInfo[i], '\t');
                ret_val[0][i] = fields[0];
                ret_val[1][i] = fields[1];
                ret_val[2][i] = fields[2];
                ret_val[3][i] = fields[3];
                i++;
                continue;
            } catch (Exception e) {
                ret_val = null;
            }
            break;
        }
        return ret_val;
    }

    private boolean isLevelDownloaded(String id) {
        if (id != null) {
            int size = vDownloadedCustomLevels.size();
            for (int i = 0; i < size; i++) {
                // Each element is a String[] of {id, name}.
                if (id.equals(((String[]) vDownloadedCustomLevels.elementAt(i))[0])) {
                    return true;
                }
            }
        }
        return false;
    }

    private void downloadLevel(int level_index) {
        int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500L);
        try {
            YourCraft yo = YourCraft.getCurrent();
            byte[] byteLevelData = yo.downloadContent(level_id);
            Porting.gc();
            disableDialogWindow();
            // Marks the level as purchased once the download call returns, before the data is
            // checked or stored. An empty response also keeps this mark.
            strLevels2DownloadOnServer[3][level_index] = "1";
            if (byteLevelData != null && byteLevelData.length > 0) {
                // Stores the map under level_id + 6, the offset that the play menu adds back when
                // it looks up a downloaded level by name.
                String strStoreError = storeMap(byteLevelData, level_id + 6);
                if (strStoreError == null) {
                    vDownloadedCustomLevels.addElement(new String[]{strLevels2DownloadOnServer[0][level_index],
                            strLevels2DownloadOnServer[1][level_index]});
                    // The first successful download raises licence_curr to at least 1 and flags a
                    // rank up. saveSettings persists the change.
                    if (licence_curr < 1) {
                        licence_curr = 1;
                        bRankUp = true;
                    }
                    saveSettings();
                    enableDialogWindow(null, DrawText.textsAll[1][46], MENU_HC_BACK, false, true, 0, false, true);
                } else {
                    enableDialogWindow(DrawText.textsAll[3][18], strStoreError, MENU_HC_BACK, false, true, 0, false,
                            true);
                }
            }
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
        }
    }

    /**
     * Returns the id of the first entry whose name matches, or -1 if none does. A non-numeric
     * stored id throws NumberFormatException.
     */
    private int getDownloadedLevelID(String name) {
        int size = vDownloadedCustomLevels.size();
        int parseInt;
        for (int i = 0; i < size; i++) {
            String[] level = (String[]) vDownloadedCustomLevels.elementAt(i);
            if (name.equals(level[1])) {
                parseInt = Integer.parseInt(level[0]);
                return parseInt;
            }
        }
        parseInt = -1;
        return parseInt;
    }

    static int getRandomDelay() {
        // The remainder lies in -98110..98110, so abs gives 0..98110 and the result lies in
        // 199876..297986. It is always positive.
        return Math.abs(rand.nextInt() % 98111) + 199876;
    }

    static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
        int iRet = getRandomDelay();
        String strPropertyValue = null;
        try {
            String strVendorKey = new String(str_b1Vendor);
            String strVendor = midlet.getAppProperty(strVendorKey);
            strPropertyValue = (String) Porting.strman_items.get(propertyName);
            // The expected vendor value is decoded from the named string item with xorParam.
            String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));
            // On a mismatch, a hash entry is written only when the second property equals the
            // expected value, and it holds the negated delay.
            if (!strVendor.equals(strVendorEtalon)) {
                String temp = new String(str_b3NoUse2);
                if (midlet.getAppProperty(temp).equals(strVendorEtalon)) {
                    hash.put(strVendorKey, "" + -iRet);
                }
            } else {
                hash.put(strVendorKey, "" + iRet);
                String temp = new String(str_b6NoUse3);
                if (midlet.getAppProperty(temp).equals("1.1")) {
                    hash.put(strVendorKey, "1.1");
                } else {
                    hash.put(strVendorKey, "1.0");
                }
                String temp1 = new String(str_b9NoUse4);
                if (midlet.getAppProperty(temp1).equals("1.0")) {
                    hash.put(strVendorKey, "1.0");
                } else {
                    hash.put(strVendorKey, "2.0");
                }
            }
        } catch (Exception e) {
            // The delay is negated and recorded only if the failure happened before the property
            // value was read. Later failures return the positive delay with no entry added.
            if (strPropertyValue == null) {
                iRet = -iRet;
                hash.put(new String(str_b1Vendor), "" + iRet);
            }
        }
        return iRet;
    }
}
