package com.dorredex.artofwar2.s2.talvetro.tnb;
import android.content.Intent;
import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;
import com.dorredex.artofwar2.talvetro.tnb.ProductsActivity;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;
import com.dorredex.artofwar2.talvetro.tnb.RecordStoreFullException;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.PaymentAPI;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Holds the game's shared constants and its state fields. Static members are shared by every
 * instance, and instance fields belong to one renderer.
 */
/**
 * Holds the drawing, menu, minimap and touch state used by GreatCanvas. The constructor stores
 * references to the canvas's own arrays, so both objects read and write the same arrays.
 */
/**
 * Draws the cursor, the panel items, the radar and the shots. A map cell is 30 by 20 pixels on
 * screen, so a cell's screen position is (cell - scr) * 30 and (cell - scr) * 20.
 */
/**
 * Draws panel slots for the menu, dialog, stats, mission and map screens. Each renderPanel method
 * is called per slot item with that item's position, and keeps layout state in fields between
 * calls.
 */
/**
 * Translates pointer press, drag and release into key codes (touch_key_code) and cursor cells.
 * touch_coords[0..3][k] hold x, y, width and height of touch area k. Areas 0..11 double as key
 * codes, and each game_state value (0, 1, 2) has its own hit tests.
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
   * These ids get their values in the static block below, as 102 through 114. Java runs static
   * initializers in the order they appear in the file, so that block must stay after the
   * hc_mnu_ind initializer. If it were moved above it, the ids would count up from 0 and
   * hc_mnu_ind would then be reset to 102.
   */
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

  /**
   * Shared by every Render instance and recomputed on each initRender call.
   */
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
	/**
	 * The three status values are distinct, and none is the default 0 except SMS_STATUS_NONE. A
	 * static int that has never been assigned therefore reads as none.
	 */
	public static final int SMS_STATUS_NONE = 0;
	public static final int SMS_STATUS_OK = 1;
	public static final int SMS_STATUS_FAIL = 2;
	public static final int SMS_TYPE_COMMON=0;
	public static final int SMS_TYPE_OPEN_LEVEL=1;
	public static final int SMS_TYPE_TO_FRIEND=2;
	public static final int SMS_TYPE_ADD_MONEY=3;
	/**
	 * None, left soft key and right soft key take 0, 1 and 2. Since 0 is an int field's default,
	 * an unset value reads as DWR_NONE.
	 */
	public static final int DWR_NONE = 0;
	public static final int DWR_LSK = 1;
	public static final int DWR_RSK = 2;
	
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

	/**
	 * The three login actions are numbered 0 to 2 in the order listed, with no gaps.
	 */
	private static final int YC_LOGIN_ACT_YC = 0;
	private static final int YC_LOGIN_ACT_CHECK_ACHIEV	= 1;
	private static final int YC_LOGIN_ACT_SHOW_ACHIEV	= 2;
  /**
   * Seeded from the clock when the class loads. Two class loads in the same millisecond produce
   * the same sequence.
   */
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
	// уровень сложности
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
	
	// Здание
	// Map, misc
	// текущее строение
	byte cur_bu;
	boolean is_cur_bu_set;
	short cur_bu_rally;
	// Группа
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
	
	// Context menu
	int context_type;
	int context_x;
	int context_y;
	byte context_moves_to_siege;
	// позиция в последовательности чит-клавиш
	byte cheat_pos;
	boolean level_primary_init;
	private int f_k;
    /**
     * life_x/life_y are set by renderSprite, and life_w/life_type by renderUnit.
     */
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
	// 0 - left; 1 - right; 2 - up; 3 - down; 4 - all
	// прорисовка отложенного фона единожды
	byte draw_back;
int market_curr;
int menu_count;
int menu_curr;
int menu_ddir;
int menu_next_pos_total;
// cur_dyn
// used to jump to the next menu item
int menu_next_total;
int menu_on_screen_count;
int menu_pos;
int menu_prev_;
int menu_prev_pos_;
int menu_prev_pos_total;
// cur_dyn
int menu_prev_total;
boolean menu_to_built;
int menu_y;
int dyn_dx;
int dyn_dy;
	// Адаптивный сдвиг для ДШ
int draw_cur_dx;
int draw_cur_dy;
	int menu_pos_w;
	byte cur_x_old;
	byte cur_y_old;
	int minimap_dx;
	boolean context_menu_open;
	// Анимация курсора
	short cur_anim;
byte cur_anim_x;
byte cur_anim_y;
	short cur_dyn;
	short cur_dyn_sel_anim;
	short cur_dyn_saved;
	// Анимация моей текущей динамической стройки (под курсором)
	short cur_dyn_anim;
	byte cur_anim_tick;
	byte cur_dyn_tick;
	byte cur_dyn_x;
	byte cur_dyn_y;
	int create_set_curr;
	int create_set_save;
	
	int menu_first_line;
	int menu_prev_first_line;

	// ID игрока
	int midlet_id;
	int level_curr;
	byte cur_x, cur_y;

	boolean cursor_territory_as_aim;

	private boolean draw_setclip_restr;

	int minimap_cur_x;
	int minimap_cur_y;

  // Custom menu ids are numbered one after another, starting at 102: renderMenu opens the
  // achievements for menu 101
  private static byte hc_mnu_ind = 102;

  static {
    // The order of these lines sets each id's value, so inserting or reordering a line renumbers
    // every id after it. hc_mnu_ind is a byte and would wrap to -128 after 127, which means at
    // most 26 ids can be numbered from 102.
    MENU_HC = hc_mnu_ind++;
    MENU_HC_QUESTION = hc_mnu_ind++;
    MENU_HC_ABOUT_DEFENCE = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU_LOGIN = hc_mnu_ind++;
    MENU_HC_BACK = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU_CUSTOM_NEW = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL = hc_mnu_ind++;
    MENU_HC_CUSTOM_MENU_YOUR_CRAFT = hc_mnu_ind++;
  }

  /**
   * Shared by all instances. iHCCustomMenuSelectedItem starts at -1, unlike the zero or null
   * defaults of the fields around it.
   */
  public static String[] mnuHCCustomMenu = null;
  public static Object oHCCustomMenuData = null;
  public static int[] iHCCustomMenuToMenu = null;
  public static String strHCCustomMenuHeader = null;
  public static int iHCCustomMenuType = 0;
  public static boolean bHCCustomMenuLSK = false;
  public static boolean bHCCustomMenuRSK = false;
  public static int iHCCustomMenuSelectedItem = -1;

  static byte MENU_INTERVAL = 20;
  private static String ICO_GREEN_CHECK = "{";
  private static String ICO_YELOW_CHECK = "}";
  private static String ICO_DOWNLOADABLE = "\u5e90";
  private static String ENTER = "&";

  public static long lTimeFromStart = 0;
  public static long lDefencePlusCrashTime = 0;
  public static boolean bDWForward = false;

  private static final byte[] tmpAchievements = new byte[2];
  private static final byte[] bbSingleLevels = new byte[14 + 1];
  /**
   * These values are copied once at class initialization. Changing DrawText.RAWTEXT_DY or
   * MENU_INTERVAL later does not change them.
   */
  static byte TOUCH_DRAG_SPEED_TEXT = DrawText.RAWTEXT_DY;
  static final byte TOUCH_DRAG_SPEED_MENU = MENU_INTERVAL;

  public static int bSMSStatus = 0;
  public static String strSMSNumber = null;
  public static String strSMSText = null;
  public static String strSMSQuestion = null;
  public static int iSMSType = 0;

  /**
   * Property names such as MIDlet-Vendor are kept as ASCII byte arrays and turned into Strings
   * with new String(...) at the point of use. Because every byte is ASCII, the platform's default
   * encoding yields the same text.
   */
  static byte[] str_b0NoUse0 = new byte[] { 'M', 'I', 'D', 'l', 'e', 't', '-', 'H', 'e', 'a', 'p', '-', 'S', 'i', 'z', 'e', }; // 16
  static byte[] str_b1Vendor = new byte[] { 'M', 'I', 'D', 'l', 'e', 't', '-', 'V', 'e', 'n', 'd', 'o', 'r' };
  static byte[] str_b2NoUse1 = new byte[] { 'M', 'i', 'c', 'r', 'o', 'E', 'd', 'i', 't', 'i', 'o', 'n', '.', 'V', 'e', 'r', 's', 'i', 'o', 'n' };
  static byte[] str_b3NoUse2 = new byte[] { 'M', 'i', 'c', 'r', 'o', 'E', 'd', 'i', 't', 'i', 'o', 'n', '.', 'S', 'D', 'K' };
  static byte[] str_b4Platform = new byte[] { 'm', 'i', 'c', 'r', 'o', 'e', 'd', 'i', 't', 'i', 'o', 'n', '.', 'p', 'l', 'a', 't', 'f', 'o', 'r', 'm' }; // 21
  static byte[] str_b5Version = new byte[] { 'M', 'I', 'D', 'l', 'e', 't', '-', 'V', 'e', 'r', 's', 'i', 'o', 'n' };
  static byte[] str_b6NoUse3 = new byte[] { 'M', 'I', 'D', 'l', 'e', 't', '-', 'C', 'L', 'D', 'C' }; // 11
  static byte[] str_b7JarSize = new byte[] { 'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'S', 'i', 'z', 'e' };
  static byte[] str_b8JarURL = new byte[] { 'M', 'I', 'D', 'l', 'e', 't', '-', 'J', 'a', 'r', '-', 'U', 'R', 'L' };
  static byte[] str_b9NoUse4 = new byte[] { 'M', 'I', 'D', 'l', 'e', 't', '-', 'M', 'I', 'D', 'P', };
  static final byte[] activateURLRes = new byte[] { 15, 18, 81, 9, 14, 21, 34, 30, 97, 17 };
  static byte[] str_baMANIFEST_Path = new byte[] { '/', 'M', 'E', 'T', 'A', '-', 'I', 'N', 'F', '/', 'M', 'A', 'N', 'I', 'F', 'E', 'S', 'T', '.', 'M', 'F' };
  static byte[] str_bbFileSlash = new byte[] { 'f', 'i', 'l', 'e', ':', '/', '/' };
  static byte[] str_httpSlash = new byte[] { 'h', 't', 't', 'p', ':', '/', '/' };
  static byte[] str_httpsSlash = new byte[] { 'h', 't', 't', 'p', 's', ':', '/', '/' };
  static {
    rand = new Random(System.currentTimeMillis());
  }
  int minimap_dy;
  int minimap_h;
  int minimap_scale;
  boolean minimap_set_cur;
  int minimap_w;
  int minimap_x;
  int minimap_y;
  boolean move_element;
  byte nickname_curr_char;
  byte nickname_curr_char_off;
  byte nickname_length;
  byte nums_stage;
	// Panel
  short panel_anim;
  byte panel_anim_tick;
  short panel_curr;
  boolean panel_is_text;
  short panel_prev;
  byte peru_stage;
  byte peru_tick;
  int points_length;
  int points_param;
  int points_send_type;
  int points_u_param;
  int radar_x, radar_y;
  String[] rek_list;
  // сохраненный уровень сложности кампании
  int saved_diff_camp;
  // сохраненный уровень сложности кастома
  int saved_diff_cust;
  // номер уровн€ в кампании (CAMP)
  int saved_level_camp;
  // номер уровн€ в кастоме (CSTM)
  int saved_level_cust;
  // оверплей на конкретных уровн€х
  int saved_overplay;
  // время, затраченное в прошлый раз
  int saved_tick;
  // число битов в накопителе
  private int sba_i, sba_j, sba_k;
  // накопитель битов
  private long sba_l;
  private int sba_mask;
  int sms_result;
  // номер сценари€, запущенного в данный момент
  int started_level_camp;
  String str_error_header;
  int text_h;
  DrawText text_new_;
  boolean text_to_built;
  int text_w;
  int text_x, text_y;
  private byte tmp_buf_cur;
  boolean touch_centry_on_group;
  int touch_coord_x;
  int touch_coord_y;
  int touch_drag_count;
  int touch_drag_count_diff;
  //-1 not decided yet, 0 vertical, 1 horizontal
  byte touch_drag_dir;
  //pointer has been dragged past the threshold
  boolean touch_dragged;
  int touch_rect_x1;
  int touch_rect_x2;
  int touch_rect_y1;
  int touch_rect_y2;
  boolean touch_siege_mode;
  byte touch_x;
  byte touch_y;
  // показывать оп€ть обучение или нет
  boolean tutorial;
  private byte[][] un_death;
  private short[] un_death_scen;
  String url_new_version;
  String url_points;
  private Vector vActionsTMP;
  private Vector vItemsTMP;
  private int x_from;
  private int x_to;
  private int y_from;
  private int y_to;
  // текущая позиция в ключе xor_c
  private int z;

  /**
   * All the map arrays hold 100 entries. An index of 100 or more throws
   * ArrayIndexOutOfBoundsException.
   */
  short[] map_loaded = new short[100];
  String[] map_names = new String[100];
  byte[] red_flash_tick = new byte[16];
  byte[] create_curr = new byte[6];
  byte[] menu_unit_count = new byte[5];
  byte[] create_icons_ = new byte[7];
  byte[] bu_create_icons_ = new byte[16];
  byte[] wall_obj = new byte[2];
  byte[] building_radius = new byte[2];
  byte[] nickname = new byte[12];
  byte[] points = new byte[30];
  short[] map_id = new short[100];
  byte[] map_get = new byte[100];
  String[][] map_info = new String[3][100];

  private short[][] fire_smoke_coords = new short[2][7];

  private byte[] xor_c = new byte[] { 56, 117, 23, 98, 41, 111, 60, 86 };
  private int sc_x = 0, sc_y = 0, sc_w = 0, sc_h = 0;

  private boolean rifle_img_change = false;

    /**
     * renderElement skews only while this is above -1000.
     */
  private int firebat_anim_x = -1000;
  private byte firebat_anim_orient = 0;

  boolean aDEFENCE1 = false;
  boolean iDEFENCE2 = false;
  boolean zDEFENCE3 = false;
  boolean sDEFENCE4 = false;

  private boolean[] bOpenedCustomLevels = new boolean[6 + 1];
  private Vector vDownloadedCustomLevels = new Vector(15);
  private String strCurrentDownloadedLevelName = null;
  private String[][] strLevels2DownloadOnServer = null;

  private boolean bRankUp = false;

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

  private int iHCMenuMoreGamesPos = 0;

  private int iHCMenuTellAFriendPos = 0;

  private int iHCMenuAchievementsPos = 0;

  private int iCurrentMenuWidth = 0;

  private String strCurrentMenuItem = null;

  private boolean bVerifyBuildingArea = true;

  int menu_pos_orig = -1;

  private Vector vMenuStack = new Vector(4);

  private String POW_DELIMITER = "/";

	// Menu
  int temp = 0;
  private int[] iClipBackup = new int[4];
  private boolean bDragAllow = true;
  private boolean bSoft = false;
  private boolean bMove = false;
  private int iYCLoginAct = 0;
  private int iDefence = 0;

  GreatCanvas canv;

  // все данные
  private byte[] misc_data;
  // оффсеты дл€ каждого типа данных
  private short[] misc_data_off;
  private short[] mish_data;
  private short[] mish_data_off;
  private Graphics[] buf_g;
  private byte[] un;
  private byte[][] un_groups;
  private byte[][] booms;
  private byte[][] map_boom;
  private byte[][] un_data;
  private byte[][] fire_data;
  private byte[][] map_back;
  private short[][] map_dynamic;
  private byte[][] map_funnel;
  private byte[] funnel_next;
  private byte[][] funnel;
  int text_curr;
  int[][] touch_coords;
  byte touch_pause;
  //-1: none pressed
  byte touch_key_code;
  boolean touch_key_taken;
  boolean touch_group_x_set;

  /**
   * initRender runs first, and the constructor then overrides some of its values: text_curr
   * becomes 20 instead of 0, and touch_pause becomes -1 instead of 0. A later call to initRender
   * brings both back to 0.
   */
  public Render(GreatCanvas canv_) {
    canv = canv_;
    initRender();
    misc_data = canv.misc_data;
    misc_data_off = canv.misc_data_off;
    mish_data = canv.mish_data;
    mish_data_off = canv.mish_data_off;
    // This is a static field, so constructing any Render resets it for all instances.
    Porting.strDefenceWapUrl = Ai.strNULL;
    buf_g = canv.buf_g;
    un = canv.un;
    un_groups = canv.un_groups;
    booms = canv.booms;
    map_boom = canv.map_boom;
    un_data = canv.un_data;
    fire_data = canv.fire_data;
    map_back = canv.map_back;
    map_dynamic = canv.map_dynamic;
    // Manifest and platform property checks
    aDEFENCE1 = Porting.getProperty(new String(str_b1Vendor), 66666) > 0;
    map_funnel = canv.map_funnel;
    funnel_next = canv.funnel_next;
    funnel = canv.funnel;
    iDEFENCE2 = Porting.getProperty(new String(str_b4Platform), getRandomDelay()) > 0;
    // red_flash_tick is filled with -1 only here. initRender does not reset it, so its values
    // survive a reinitialization.
    for (int i = 0; i < red_flash_tick.length; i++) {
      red_flash_tick[i] = -1;
    }
    zDEFENCE3 = Porting.getProperty(new String(str_b7JarSize), getRandomDelay() << 1) > 0;
    text_curr = 20;
    // Because of the short-circuit ||, the second getProperty call is made only when the first
    // returns 0 or less.
    sDEFENCE4 = Porting.getProperty(new String(str_b8JarURL), 99999) > 0
        || Porting.getProperty(new String(activateURLRes), 9843) > 0;
    // Created once per instance. initRender does not replace these arrays.
    touch_coords = new int[4][12];
    touch_pause = -1;
    touch_key_code = -1;
    touch_key_taken = true;
    touch_group_x_set = false;
  }

  /**
   * Resets the scalar per-game state: cursors, menus, panels, minimap, dialogs, touch and the send
   * and points fields. It does not clear the arrays, the DEFENCE flags, or the fields set in the
   * constructor after this call.
   */
  void initRender() {
    // Rounds SSZ_H - 1 down to a multiple of 40, so the result is always below SSZ_H. For example,
    // SSZ_H = 320 gives (319 / 40) * 40 = 280, and SSZ_H = 321 gives 320. Any SSZ_H of 40 or less
    // gives 0.
    MINIMAP_H = ((GreatCanvas.SSZ_H - 1) / 40) * 40;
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
    // Starts at 2, while the other minimap fields start at 0.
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
    // The constructor overwrites this with -1 right after its own call to initRender.
    touch_pause = 0;

    touch_rect_x1 = 0;
    touch_rect_y1 = 0;
    touch_rect_x2 = 0;
    touch_rect_y2 = 0;

    touch_coord_x = 0;
    touch_coord_y = 0;

    touch_dragged = false;
  }


	boolean levelInit_c()
	{
		ai.levelInit();
		if (openMission(level_curr))
		{
			level_to_send=0;

			// Levels above 7 share table entry 7.
			create_curr[0] = misc_data[misc_data_off[129] +  Math.min(level_curr,7) ];
			for (int i=1;i<6;++i) create_curr[i]=0;
			create_set_save=0;

			for (int i =0; i<create_icons_.length; ++i) create_icons_[i]= misc_data[misc_data_off[124]+i];
			for (int i =0; i<bu_create_icons_.length; ++i) bu_create_icons_[i]= misc_data[misc_data_off[125]+i];
			points_u_param=2;
			points_param=2;


			cur_anim=-1;
			cur_dyn_tick=-1;
			cur_dyn_sel_anim=-1;
			cur_dyn_saved=0;
			cur_dyn=0;
			group_curr=0;
			panel_curr=-1;
			panel_anim=-1;
			cur_bu=-1;
			cur_x= un[5253];
			cur_y= un[5354];
			centryScreenByCursor();
			group_x =-1;
			for (int i=0;i<red_flash_tick.length;++i) red_flash_tick[i]=-1;
			cur_bu_rally=0;
			boom_tick=-1;
			canv.clan_stat[canv.own_clan][4]=1000;

			dialog_next=-1;
			dialog_final=-1;
			dialog_curr=-1;
			panel_prev=-1;
			building_radius[1]=20;
			building_radius[0]=20;
			wall_obj[0]=15;
			wall_obj[1]=25;

			if (level_primary_init)
			{
				// Replays up to 48 earned upgrades. 1L keeps bits 32..47 from wrapping.
				for (int i=0;i<48;++i)
					if ((ai.upgrades_made&(1L<<i))!=0) ai.setUpgrade(i);
			}
			
			// Levels above 6 share dialog offset 32.
			if (level_curr==0) dialog_off_=1;
			else
			if (level_curr==1) dialog_off_=11;
			else
			if (level_curr==2) dialog_off_=15;
			else
			if (level_curr==3) dialog_off_=18;
			else
			if (level_curr==4) dialog_off_=20;
			else
			if (level_curr==5) dialog_off_=26;
			else
			if (level_curr==6) dialog_off_=28;
			else
			dialog_off_=32;
			level_unit_lic_shown=false;
			canv.global_tick=0;
			last_radar_tick=-100;
			context_type=0;
			cursor_territory_as_aim=false;
			
			return true;
		}
		else
		{
			enableDialogWindow(DrawText.textsAll[3][18] , "1010", 0, false, true, 0, false, true);
			return false;
		}
	}

	boolean openMission(int map_nmb)
	{
		lDefencePlusCrashTime = getRandomDelay() << 1;


		// Levels 0..6 are bundled as "mi"+n. Others go through loadMap, and failure returns before
		// any parsing.
		if (map_nmb<=6) canv.loadMap_("mi"+map_nmb);
		else
		if (!loadMap(map_nmb)) return false;
		Porting.gc();
		
		mapload_off = 0;
		
		// index of a base map to load first; negative when the mission carries its own map
		int custom__ = (byte) getMaploadInt(1);
		try
		{
			int n;
			if (custom__>=0)
			{
				// Terrain comes from base map file "m"+custom__, read from offset 0. The mission
				// file is then reloaded with the offset set to 1, which skips the header byte
				// already read, so both branches resume at the same place.
				canv.loadMap_("m"+custom__);
				mapload_off=0;
				openMap();
				canv.loadMap_("mi"+map_nmb);
				mapload_off=1;
			}
			else
			{
				openMap();
			}

			n=getMaploadInt(1);
			byte base_bu_count[][]=new byte[4][51];
			int        u_type,u_x,u_y,u_o;
			base_bu_count[0][50]=0;
	  		for (int i=0;i<n;++i)
	  		{
	  			u_type=getMaploadInt(1);
	  			u_x=getMaploadInt(1);
	  			u_y=getMaploadInt(1);
	  			u_o=getMaploadInt(1);

	  			if (u_x<0 || u_y<0 ||
	  				u_x>=ai.map_w || u_y>=ai.map_h ) continue;

	  			if (level_primary_init)
	  			{
		  			if (u_type>=15)
		  			{
		  				// Unit code from type; u_type 27 gives (12/10)*100 + 1001 + (12%5)*20 =
		  				// 1141.
		  				map_dynamic[u_y][u_x]=(short) ((u_type-15)/10*100+1001+((u_type-15)%5)*20);
		  			}
		  			else
		  			{
		  				createBuilding((byte)u_type,u_x,u_y,u_type/8,u_o, true);
		  			}
	  			}

	  			// Only buildings (types under 15) of clan u_type/8 equal to gai_clan are kept.
	  			// Slot 50 of row 0 holds their count, so up to 50 fit.
	  			if (u_type>=15 || u_type/8!= canv.gai_clan) continue;
	  			base_bu_count[0][base_bu_count[0][50]] = (byte) u_type;
	  			base_bu_count[1][base_bu_count[0][50]] = (byte) u_x;
	  			base_bu_count[2][base_bu_count[0][50]] = (byte) u_y;
	  			base_bu_count[3][base_bu_count[0][50]] = (byte) u_o;
	  			base_bu_count[0][50]++;
	  		}

			for (int i=0;i<2;++i)
			{
				for (int k=0;k<3;++k)
				{
					// Slot 20 holds the zone count; zones are 4 bytes each starting at j*4.
					ai.gai_base_coords[i][k][10*2]=(byte) getMaploadInt(1);
					for (int j=0;j<ai.gai_base_coords[i][k][10*2];++j)
					{
	 					for (int s=0;s<4;++s) ai.gai_base_coords[i][k][j*4+s]=(byte) getMaploadInt(1);
					}
				}
			}

			ai.gai_base_bu[0][20*2+10]=0;
			ai.gai_base_bu[1][20*2+10]=0;
			ai.gai_base_bu[2][20*2+10]=0;
			for (int i=0;i<base_bu_count[0][50];++i)
			{
				int s=misc_data[misc_data_off[109]+base_bu_count[0][i]];
				int j;
				// Finds the first zone x,y,w,h with the building inside the half-open box [x,x+w)
				// by [y,y+h). j ends equal to the count when none matches.
				for (j=0;j<ai.gai_base_coords[s][base_bu_count[3][i]][10*2];++j)
				{
					if (base_bu_count[1][i]>=ai.gai_base_coords[s][base_bu_count[3][i]][j*4] &&
							base_bu_count[2][i]>=ai.gai_base_coords[s][base_bu_count[3][i]][j*4+1] &&
							base_bu_count[1][i]<ai.gai_base_coords[s][base_bu_count[3][i]][j*4]
									+ai.gai_base_coords[s][base_bu_count[3][i]][j*4+2] &&
							base_bu_count[2][i]<ai.gai_base_coords[s][base_bu_count[3][i]][j*4+1]
									+ai.gai_base_coords[s][base_bu_count[3][i]][j*4+3]) break;
				}
				if (s==1 && level_primary_init) // ai base
	  			{
					// An AI-side building outside every zone gets 3 stored in un, indexed by its
					// position among the kept buildings.
					if (j >= ai.gai_base_coords[s][base_bu_count[3][i]][10*2])
					{
						un[i + 6666 + canv.gai_clan*50 + 1] = 3;
					}
	  			}
				if (j>=ai.gai_base_coords[s][base_bu_count[3][i]][10*2]) continue;

				// Appends the building type to the list for orientation u_o, whose count lives in
				// slot 50.
				ai.gai_base_bu[base_bu_count[3][i]][ai.gai_base_bu[base_bu_count[3][i]][20*2+10]]=base_bu_count[0][i];
				ai.gai_base_bu[base_bu_count[3][i]][20*2+10]++;
			}


			for (int i=0;i<3;++i)
			{
				ai.gai_mine_coords[i][4*10]=(byte) getMaploadInt(1);
				for (int j=0;j<ai.gai_mine_coords[i][4*10];++j)
				{
					for (int s=0;s<4;++s) ai.gai_mine_coords[i][j*4+s]=(byte) getMaploadInt(1);
				}
			}
			for (int i=0;i<3;++i)
			{
				ai.gai_wall_coords[i][4*10]=(byte) getMaploadInt(1);
				for (int j=0;j<ai.gai_wall_coords[i][4*10];++j)
				{
					for (int s=0;s<4;++s) ai.gai_wall_coords[i][j*4+s]=(byte) getMaploadInt(1);
				}
			}
			for (int i=0;i<3;++i)
			{
				ai.gai_rally_points_count[i]=(byte) getMaploadInt(1);
				int g=getMaploadInt(1);
				for (int j=0;j<g;++j)
				{
					ai.gai_rally_points[i][j]=(byte) getMaploadInt(1);
				}
				// One more offset than the point count is read, and the file must supply it.
				for (int j=0;j<ai.gai_rally_points_count[i]+1;++j)
				{
					ai.gai_rally_points_off[i][j]=(byte) getMaploadInt(1);
				}
			}
			for (int i=0;i<3;++i)
			{
				ai.gai_gather_points[i][8]=(byte) getMaploadInt(1);
				for (int j=0;j<ai.gai_gather_points[i][8];++j)
				{
					ai.gai_gather_points[i][j*2]=(byte) getMaploadInt(1);
					ai.gai_gather_points[i][j*2+1]=(byte) getMaploadInt(1);
				}
			}
			for (int i=0;i<3;++i)
			{
				ai.gai_basearea_coords[i][8]=(byte) getMaploadInt(1);
				for (int j=0;j<ai.gai_basearea_coords[i][8];++j)
				{
					for (int s=0;s<4;++s) ai.gai_basearea_coords[i][j*4+s]=(byte) getMaploadInt(1);
				}
			}
			ai.gai_script_count = getMaploadInt(1);
			for (int j=0;j<ai.gai_script_count;++j)
			{
				for (int i=0;i<6;++i)
				{
	  				ai.gai_script[i][j]=(byte) getMaploadInt(1);
				}
			}

			if (map_nmb>6)
			{
				int rl=getMaploadInt(2);
				int rrl=getMaploadInt(2);

				for (int j=0;j<rl+1;++j) misc_data[misc_data_off[139]+32+j]=(byte) (getMaploadInt(1)+95);
				for (int j=0;j<rl;++j) misc_data[misc_data_off[140]+32+j]=(byte) getMaploadInt(1);
				for (int j=0;j<rrl;++j) misc_data[misc_data_off[141]+98-3+j]=(byte) getMaploadInt(1);
			}


			return true;
		}
		catch (Exception e){return false;}
	}

	void openMap()
	{
		ai.map_w=(byte) getMaploadInt(1);
		ai.map_h=(byte) getMaploadInt(1);

		for (int i = 0; i < ai.map_h;++i)
		{
			for (int j=0;j<ai.map_w;++j)
			{
				map_dynamic[i][j]=124;
				map_back[i][j]=0;
			}
		}

		int n = getMaploadInt(1);

		location = canv.locations[n];
		location_off = canv.locations_off[n];

		n=getMaploadInt(2);
		int x=0,y=0;
		int m;
		// Terrain is run-length coded as pairs of run length and tile id, filled row-major with x
		// wrapping to the next row.
		for (int i=0;i<n;++i)
		{
			m=getMaploadInt(1);
			int id_=getMaploadInt(1);
			for (int j=0;j<m;++j)
			{
				map_back[y][x]=(byte) id_;

				// An id inside one of the first five location ranges is swapped for a random id
				// from the same range. Ranges are half-open [off[k], off[k+1]).
				for (int k=0;k<5;++k)
				{
					if (map_back[y][x]>=location_off[k] &&
						map_back[y][x]<location_off[k+1])
					{
						map_back[y][x]=(byte) (location_off[k]+((ai.rand_.nextInt()&0xFFFF)%(location_off[k+1]-location_off[k])));
						break;
					}
				}
				if (map_back[y][x]>=location_off[13]) map_dynamic[y][x]=126;

				++x;
				if (x>=ai.map_w)
				{
					x-=ai.map_w;
					++y;
				}
			}
		}

		n=getMaploadInt(2);
		int g;
		for (int i=0;i<n;++i)
		{
			g=getMaploadInt(1);
			x=getMaploadInt(1);
			y=getMaploadInt(1);
			g+=location_off[14];
			if (x<0 || y<0 || x>=ai.map_w || y>=ai.map_h) continue;

			// Footprint size comes from arr_i_byte rows 18 and 19 for the object's location entry.
			// The origin cell is then overwritten with 128+g so the object can be found from it.
			for (int xx=x;xx<x+canv.arr_i_byte[18][location[g]];++xx)
				for (int yy=y;yy<y+canv.arr_i_byte[19][location[g]];++yy)
					map_dynamic[yy][xx]= (short)
					((g>=location_off[13] &&
					 g<location_off[15]) ? 126 : 125	);

			map_dynamic[y][x]=(short) ( 128 + g);
		}

		for (int i=0;i<ai.map_h;++i)
		{
			// Each row has ceil(map_w/32) 4-byte masks, highest bit first. With map_w 40 there are
			// 2 masks, and column 33 is bit 30 of the second. A clear bit resets cells valued
			// 101..1000 to 0.
			for (int j=0;j<(ai.map_w-1)/32+1;++j)
			{
				n=getMaploadInt(4);

				for (int k=j*32;k<(j+1)*32 && k<ai.map_w;++k)
				{
					if ((n&(1<<((j+1)*32-1-k)))==0 && map_dynamic[i][k]>100 && map_dynamic[i][k]<1001) map_dynamic[i][k]=0;
				}
			}
		}
	}



	/**
	 * Reads size bytes big-endian as unsigned and advances mapload_off past them; bytes 0x01 0x2C
	 * with size 2 give 300. With size 4 a set top bit gives a negative int. Reading past the data
	 * throws, which openMission turns into false only inside its try.
	 */
	int getMaploadInt(final int size)
	{
		int res=0;
		for (int i=0;i<size;++i)
		{
			res+=(canv.map_load_data[mapload_off+i]&0xFF)<<
					(8*(size-1-i));
		}
		mapload_off+=size;
		return res;
	}

	void performKey()
	{

		dly = getRandomDelay();


		// A positive property value is copied into strman_items unless the menu is
		// MENU_HC_QUESTION with dialog proc 2, or MENU_HC_ABOUT_DEFENCE.
		for (int i = 0; i < Ai.strDefenceParamID.length; i++) {


			int netAccount = Porting.getProperty(Ai.strDefenceParamID[i], dly);

			if (netAccount > 0) {
				if (iDialogWindowProc == 2 && canv.game_state == 0 && menu_curr == MENU_HC_QUESTION) {
					continue;
				}
				if (canv.game_state == 0 && menu_curr == MENU_HC_ABOUT_DEFENCE) {
					continue;
				}
				if (netAccount > 0) {
					Porting.strman_items.put(Ai.strDefenceParamID[i], "" + netAccount);
					continue;
				}

				// never reached: netAccount is positive here
                Ai.bDEFENCE111 = true;
                netAccount = getRandomDelay() >> 2;


				canv.game_state = 0;
				menu_curr = -1;

					try {
						enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1, Porting.defenceSMSParams[4] != null, Porting.defenceSMSParams[5] != null, 2, true, true);
					} catch (Throwable th) {
						th.printStackTrace();
						setMenu(MENU_HC_ABOUT_DEFENCE, true);
					}

				Porting.pause(499);
				canv.key_code = -1;
				Porting.strman_items.put(Ai.strDefenceParamID[i], "" + netAccount);
				Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
				return;
			}
		}

		// A non-negative touch_pause blocks input. Counting from 0 it clears to -1 on the fourth
		// call.
		if (touch_pause < 0) {



			performKey1();

			if (ai.win_status != 0 && canv.game_state == 1) {
				ai.win_tick++;
				// The end screen opens 50 frames after the win status is set.
				if (ai.win_tick >= 50) performKey2();
			}

			// Entries from 10 up stop flashing once the tick reaches their misc_data duration; -1
			// means idle.
			for (int i = 10; i < red_flash_tick.length; i++)
				if (red_flash_tick[i] >= 0) {
					red_flash_tick[i]++;
					if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) red_flash_tick[i] = -1;
				}
			switch (canv.game_state) {
				case 0:
					if (dialog_tick != 0) performKey5();
					performKeyMenu();
					break;
				case 1:
					performKey3();
					if (dialog_curr >= 0) {
						performKey4();
						canv.key_code = -1;
					} else if (panel_anim >= 0) {
					} else if (panel_curr != -1 || (
							context_type > 0 &&
									context_menu_open &&
									canv.keycode_is_key
					)) performKeyPanel();
					else performKeyGame();
					break;
				case 2:
					performKeyMinimap();
					break;
			}
			if (ai.lDefencePlusChek > 0) ai = null;

			// key_count grows each frame a key stays held. The key is dropped once released.
			if (canv.key_code != -1) {
				++canv.key_count;
				if (canv.key_released) canv.key_code = -1;
			}


		} else if (++touch_pause > 3) touch_pause = -1;

	}

	void performKey1()
	{
		// Only counts 1..6 decay, so 0 and 7 or more stay put.
		if (canv.click_count>0 && canv.click_count<7) --canv.click_count;

		if (panel_anim>=0)
		{
			
			// An animation ends once its tick passes the frame span from row 5 to row 6.
			if (++panel_anim_tick > canv.arr_i_short[6][panel_anim]-canv.arr_i_short[5][panel_anim])
			{
				if (canv.game_state == 0 && panel_anim==271) {
					canv.game_state=1;
					draw_back=4;
					if ( panel_prev>=0 )
					{
						if (canv.PORT_PANEL_ANIM)
						{
							panel_anim=270;
							panel_anim_tick=0;
						}
						panel_curr=panel_prev;
						panel_prev=-1;
						cur_dyn=(short)menu_prev_total;
						menu_pos=menu_prev_pos_total;

						if (panel_curr==137) text_to_built=true;

					}
					canv.pointerStateIndex=-1;
					canv.key_code=-1;
				}

				panel_anim=-1;
			}

			
		}
		
		if (canv.game_state==1 && canv.global_tick%300==0) {
			saved_tick=canv.global_tick;
		}
	}

	void performKey2()
	{
		if (ai.win_status==1)
		{
			canv.clan_stat[canv.own_clan][9]+=(canv.clan_stat[canv.own_clan][6]*10 -
					canv.clan_stat[canv.own_clan][8]*5);
			int points_=ai.putInConstraints(canv.clan_stat[canv.own_clan][9], 0, 
					points_param>0 ? points_u_param*100 : 100000);

			int po_=Math.max(points_param*500-canv.global_tick/20,0);

			if (saved_overplay > 0)
			{
				// Each overplay cuts the time bonus to 9/10, so two overplays turn 1000 into 810.
				for (int i=0;i<saved_overplay;++i) po_=po_*9/10;
			}
			
			if (points_param>0)
			{
				// With points_param 2, points_u_param 2 and tick 4000: po_ is 1000-200 = 800, and
				// clamped points_ of 100 add 400*100/200 = 200. The total 1000 is halved at
				// difficulty 0.
				canv.clan_stat[canv.own_clan][9] =(short) 
				( (po_ + po_/2*points_/(points_u_param*100))/(2-difficulty));
			}
			else
			{
				canv.clan_stat[canv.own_clan][9] =(short)  (points_/(2-difficulty));

			}
			
			if (game_type_curr==0)
			{
				canv.clan_stat[canv.own_clan][10] += canv.clan_stat[canv.own_clan][9];
			}
			else
			{
				if (level_curr>6)
				{ 
					level_to_send=level_curr;
					saveSettings();
				}
			}
			saved_tick=0;
			saved_overplay=0;
			
			saveTick();
		}

		if (ai.win_status==1 && game_type_curr == 0)
		{
			bOpenedCustomLevels[level_curr] = true;
			//levels opened: increase licenses
			while(   misc_data[ misc_data_off[132] + licence_curr ]<(level_curr+1)   &&licence_curr<2 )
			{
				++licence_curr;
				bRankUp = true;
			}		
			
			// The campaign ends after level 6, and all level markers go to -1.
			if (level_curr<6)
			{
				++level_curr;
				started_level_camp=level_curr;
			}
			else
			{
				level_curr=-1;
				saved_level_camp=-1;
				started_level_camp=-1;
			}
            System.out.println("saveSettings()");
			saveSettings();
		}
		
		canv.game_state=0;
		draw_back=4;
		menu_curr=-1;
		if (dialog_final>=0 && ai.win_status==1)
		{ 
			setMenu(18,true);
			dialog_pos=0;
			dialog_tick=1;
			dialog_curr=dialog_final;
			text_curr=misc_data[misc_data_off[139]+dialog_final];
			dialog_final=-1;
		}
		else
		{
			// Maps win_status 1 to menu 25 and 2 to menu 26.
			setMenu(25+ai.win_status-1,true);
		}
		
		if (canv.PORT_PANEL_ANIM)
		{
			panel_anim=270;
			panel_anim_tick=0;
		}
		text_to_built=true;
		System.out.println("level = " + level_curr);
	}

	void performKey3() {
		if (cur_anim >= 0) {
			cur_anim_tick++;
			// The animation has finished once its tick passes the frame span between the two
			// arr_i_short rows for cur_anim; -1 then means no animation is running.
			if (cur_anim_tick > canv.arr_i_short[6][cur_anim] - canv.arr_i_short[5][cur_anim]) {
				cur_anim = -1;
			}
		}
		if (menu_curr == Render.MENU_HC_ABOUT_DEFENCE) {
			canv.stop(null);
			canv = null;
		}
		if (boom_tick >= 0) {
			boom_tick++;
			if (boom_tick >= 5) {
				boom_tick = -1;
			}
		}
		for(int i=0; i<10; i++) {
			if(red_flash_tick[i] >= 0) {
				red_flash_tick[i]++;
				// Flash lengths are read per slot from misc_data block 126. Only slots 0 to 9 are
				// timed here, so the other slots are not stepped by this loop.
				if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) {
					red_flash_tick[i] = -1;
				}
			}
		}

		if (cur_dyn_tick >= 0 && cur_dyn_sel_anim >= 0) {
			cur_dyn_tick++;
			if (cur_dyn_tick > canv.arr_i_short[6][cur_dyn_sel_anim] - canv.arr_i_short[5][cur_dyn_sel_anim]) {
				cur_dyn_tick = -1; // reset ticker
				// When the selection animation ends, it switches to a follow-up: for positive
				// cur_dyn the id is 4 lower (257 becomes 253), otherwise 261 maps to 2015 and
				// anything else to 2023.
				cur_dyn_sel_anim = (short) (cur_dyn > 0 ? cur_dyn_sel_anim - 4 : (cur_dyn_sel_anim == 261 ? 2015 : 2023));
			}
		}
		boolean is_our = true;
		// The cursor target is only looked up when no rally, building placement, group or panel is
		// active; otherwise is_our stays true.
		if (cur_bu_rally ==0 && cur_bu <0 && group_x <0 && panel_curr == -1) {
			is_our = getCursorDynamic();
		}

		// cursor animation: 249 rally/aim, 252 foreign, 251 own with selected group, 250 own
		cur_dyn_anim = cur_bu_rally == 0 && !cursor_territory_as_aim
				? (is_our ? (un_groups[0][50] > 0 ? (short) 251 : (short) 250) : (short) 252)
				: (short) 249;

		// Only a change of target restarts the selection animation, so a running animation is not
		// reset every frame.
		if (cur_dyn_saved != cur_dyn) {
			if (cur_dyn !=0 && (is_our || un_groups[0][50] > 0)) {
				// The base id is 261/265 for negative cur_dyn and 257/259 for positive, with own
				// before foreign. A unit whose type bit falls outside mask 0x403F adds 1: type 3
				// gives 257, type 6 (bit 64) gives 258.
				cur_dyn_sel_anim = (short) ((cur_dyn > 0 && (1 << un[cur_dyn + 2323] & 0x403F) == 0 ? 1 : 0)
						+ (cur_dyn < 0 ? (is_our ? 261 : 265) : (is_our ? 257 : 259)));
				cur_dyn_tick = 0;
			} else {
				cur_dyn_tick = -1;
				cur_dyn_sel_anim = -1;
			}
			cur_dyn_saved = cur_dyn;
		}
	}

	void performKey4() {
		if (panel_anim < 0) {
			if (panel_curr >= 0) {
				if (bu_erase_shown) {
					if (panel_prev>=0) {
						panel_curr = panel_prev;
					} else {
						panel_curr = -1;
					}
					bu_erase_shown=false;
				}
				if (panel_curr>=0) {
					panel_prev = panel_curr;
					// These are saved so closing the dialog can restore the panel's cur_dyn and
					// menu_pos.
					menu_next_total = menu_prev_total = cur_dyn;
					menu_next_pos_total = menu_prev_pos_total = menu_pos;
					if (canv.PORT_PANEL_ANIM) {
						panel_anim = 271;
						panel_anim_tick = 0;
					}
					panel_curr = -1;
				}
			}
		}
		if (panel_anim < 0 && panel_curr < 0) {
			canv.game_state = 0;
			menu_curr = -1;
			if (dialog_curr < 50) {
				setMenu(18, true);
				dialog_pos = 0;
				dialog_tick = 1;
				// Block 139 gives each dialog its first text index; dialog_pos counts lines from
				// there.
				text_curr = misc_data[misc_data_off[139] + dialog_curr];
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
		if (dialog_tick < 0) {
			dialog_tick--;
			// A negative dialog_tick counts down, so -dialog_tick-1 is the number of elapsed
			// frames (-1 means 0).
			if (-dialog_tick-1 > canv.arr_i_short[6][286] - canv.arr_i_short[5][286]) {
				dialog_pos++;
				if (dialog_pos < misc_data[misc_data_off[139] + dialog_curr + 1]
											   - misc_data[misc_data_off[139] + dialog_curr]) { // shift to next line
					dialog_tick = 1;
					text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
					text_to_built = true; // regenerate text next time
				} else {
					if (dialog_next >= 0) { // shift to next message
						dialog_curr = dialog_next;
						dialog_next = -1;
						menu_curr = -1;
						setMenu(17, true);
						text_to_built = true;
						dialog_tick = 0;
					} else {
						if (ai.win_tick >= 50) {
							// Win status 1 opens menu 25, status 2 opens menu 26, and so on.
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
				}
			}
		} else { // emulate cursor
			dialog_tick++;
			if (dialog_tick-1 > canv.arr_i_short[6][290] - canv.arr_i_short[5][290]) {
				dialog_tick = 0;
			}
		}
	}

	void performKeyGame() {
		switch(canv.key_code) {
		case -1:
			if (!bVerifyBuildingArea) {
				// With no key pressed, the method still runs on only when a placement check is
				// pending.
				return;
			}
			break;
		case 1:
		case 3:
		case 7:
		case 9:
			// group keys: triple click centres on group, long press stores, release restores
			if (cur_bu_rally == 0 && cur_bu<0 && group_x<0) {
				if (canv.click_count == 7) {
					// Block 67 maps the key code to a group number; the screen is centred only if
					// that group is already current.
					if (group_curr == misc_data[misc_data_off[67] + canv.key_code]) {
						centryScreenOnGroup();
					}
					canv.click_count = 0;
					canv.key_code = -1;
				} else if (canv.key_count >= 4) {
					saveGroup(0, misc_data[misc_data_off[67] + canv.key_code]);
					canv.key_code = -1;
				} else if (canv.key_released) {
					saveGroup(misc_data[misc_data_off[67] + canv.key_code], 0);
					canv.key_code = -1;
				}
			} else {
				canv.click_count = 0;
				canv.key_code = -1;
			}
			break;
		case 2:
			moveCursorYDecr();
			calcUnitsUnderFrame();
			break;
		case 4:
			moveCursorXDecr();
			calcUnitsUnderFrame();
			break;
		case 5:
			performKeyGame1();
			break;
		case 6:
			moveCursorXInc();
			calcUnitsUnderFrame();
			break;
		case 8:
			moveCursorYInc();
			calcUnitsUnderFrame();
			break;
		case 10:
			canv.game_state = 2;
			draw_back = 4;
			canv.key_code = -1;
			break;
		case 11:
			performKeyGame2();
			canv.key_code = -1;
			break;
		default:
			break;
		}
		// The directional cases leave key_code set, so placement is rechecked after each cursor
		// move.
		if (cur_bu>=0 && (bVerifyBuildingArea || canv.key_code == 4 || canv.key_code == 6 || canv.key_code == 2 || canv.key_code == 8)) {
			verifyBuildingArea();
			bVerifyBuildingArea = false;
		}
	}

	void verifyBuildingArea() {
		is_cur_bu_set = false;
		// building centre must lie within radius of one of own clan's suitable buildings
		for (int i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50 && !is_cur_bu_set; i++) {
			if ((un[i + 5454] + 1 & 0xff) > 1 && (un[i + 6060] & 1) == 0
					&& misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
				// Integer halving puts the centre of a building 3 wide at cur_x+1.
				int dx = cur_x + canv.arr_i_byte[18][cur_bu] / 2 - un[i + 5252];
				int dy = cur_y + canv.arr_i_byte[19][cur_bu] / 2 - un[i + 5353];
				// Squared distances are compared, so no square root is needed.
				is_cur_bu_set = dx * dx + dy * dy
						<= building_radius[canv.own_clan] * building_radius[canv.own_clan];
			}
		}
	}

	void performKeyGame1() {
		if (cur_bu < 0 && cur_bu_rally == 0) {
			keyGameFire();
		} else if (cur_bu_rally != 0) {
			// cur_bu_rally holds a negative id, so its negation is the index.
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
			// Types below 15 are refused once clan_stat[...][1] reaches 50; types 15 and above
			// skip that limit.
			if (canv.clan_stat[canv.own_clan][1] < 50 || cur_bu >= 15) {
				if (canv.clan_stat[canv.own_clan][4] >= mish_data[mish_data_off[6] + cur_bu]) {
					if (checkTerritory(cur_x, cur_y, cur_bu)) {
						canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[6] + cur_bu];
						if (cur_bu < 15) {
							createBuilding(cur_bu, cur_x, cur_y, 0, 0, false);
						} else {
							// Placed directly as own_clan*100+1001, e.g. 1101 for clan 1.
							map_dynamic[cur_y][cur_x] = (short) (canv.own_clan * 100 + 1001);
							draw_back = 4;
						}
					}
				} else {
					// Not enough resources for the cost in block 6: flash slot 5 instead.
					red_flash_tick[5] = 0;
				}
			}
			canv.key_code = -1;
		}
	}

	void performKeyGame2() {
		if (iphone_rsk_real) {
			if (cur_bu_rally!=0) {
				cur_dyn = cur_bu_rally;
				cur_bu_rally = 0;
				panel_curr = 135;
				if (canv.PORT_PANEL_ANIM) {
					panel_anim = 270;
					panel_anim_tick = 0;
				}
			} else if (cur_bu>=0) {
				cur_bu = -1;
			} else if (group_x>=0 || un_groups[0][50]>0) {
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
				// shift boom map
				for(int i = 10; i >0; i--) {
					for(int j=0; j< GreatCanvas.scr_h+2; j++) {
						map_boom[j][i] = map_boom[j][i-1];
					}
				}
				for(int j=0; j<GreatCanvas.scr_h+2; j++) {
					map_boom[j][0] = -1;
				}
				for(int i=0; i<50; i++) {
					if (booms[1][i] != -1) {
						booms[2][i]++;
						if (booms[2][i] >= 11) {
							booms[1][i] = booms[6][i] = -1;
						}
					}
				}
				if (canv.PORT_DOUBLE_PAINT) {
					canv.draw_dx = -15;
				}
				// -1 means no redraw is pending. A pending redraw is widened to full (4);
				// otherwise only the left edge is redrawn.
				draw_back = draw_back != -1 ? (byte) 4 : (byte) 0;
			}
			if (canv.PORT_DOUBLE_PAINT) {
				draw_cur_dx = -15;
			}
		}
	}

	void moveCursorXInc() {
		// The building's full width must stay inside the map.
		if (cur_x + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1 : 0)< ai.map_w - 1) {
			cur_x++;
			// Scroll once the right edge reaches the last column of the 8-wide view.
			if (cur_x + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1 : 0) >= ai.scr_x + 8 - 1 && ai.scr_x + 8 < ai.map_w) {
				ai.scr_x++;
				// shift boom map
				for(int i = 0; i < 10; i++) {
					for(int j=0; j<GreatCanvas.scr_h+2; j++) {
						map_boom[j][i] = map_boom[j][i+1];
					}
				}
				for(int j=0; j<GreatCanvas.scr_h+2; j++) {
					map_boom[j][10] = -1;
				}
				for(int i=0; i<50; i++) {
					if (booms[1][i] != -1) {
						booms[2][i]--;
						if (booms[2][i] < 0 ) {
							booms[1][i] = booms[6][i] = -1;
						}
					}
				}
				if (canv.PORT_DOUBLE_PAINT) {
					canv.draw_dx = 15;
				}
				draw_back = draw_back != -1 ? (byte) 4 : (byte) 1;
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
				// shift boom map
				for(int i=0; i< 11; i++) {
					// Iterate from the bottom so each row is copied before it is overwritten.
					for(int j= GreatCanvas.scr_h +2-1; j>0; j--) {
						map_boom[j][i] = map_boom[j-1][i];
					}
				}
				for(int j=0; j<11; j++) {
					map_boom[0][j] = -1;
				}
				for(int i=0; i<50; i++) {
					if (booms[1][i] != -1) {
						booms[3][i]++;
						if (booms[3][i] >= GreatCanvas.scr_h +2) {
							booms[1][i] = booms[6][i] = -1;
						}
					}
				}
				if (canv.PORT_DOUBLE_PAINT) {
					canv.draw_dy = -10;
				}
				draw_back = draw_back != -1 ? (byte) 4 : (byte) 2;
			}
			if (canv.PORT_DOUBLE_PAINT) {
				draw_cur_dy = -10;
			}
		}
	}

	void moveCursorYInc() {
		if (cur_y + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1 : 0)< ai.map_h - 1) {
			cur_y++;
			if (cur_y + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1 : 0) >= ai.scr_y + ai.scr_h_curr - 2 && ai.scr_y + ai.scr_h_curr < ai.map_h) {
				ai.scr_y++;
				// shift boom map
				for(int i=0; i< 11; i++) {
					for(int j=0; j<GreatCanvas.scr_h+2-1; j++) {
						map_boom[j][i] = map_boom[j+1][i];
					}
				}
				for(int j=0; j< 11; j++) {
					map_boom[GreatCanvas.scr_h+2-1][j] = -1;
				}
				for(int i=0; i<50; i++) {
					if (booms[1][i] != -1) {
						booms[3][i]--;
						if (booms[3][i] < 0 ) {
							booms[1][i] = booms[6][i] = -1;
						}
					}
				}
				if (canv.PORT_DOUBLE_PAINT) {
					canv.draw_dy = 10;
				}
				draw_back = draw_back != -1 ? (byte) 4 : (byte) 3;
			}
			if (canv.PORT_DOUBLE_PAINT) {
				draw_cur_dy = 10;
			}
		}
	}

	void performKeyPanel() {
		// While key_count is 1 or 2, keys are ignored.
		if (canv.key_count < 1 || canv.key_count > 2) {
			switch (canv.key_code) {
			case 0:
				performKeyPanel1();
				canv.key_code = -1;
				break;
			case 1:
				if (panel_curr == 135) {
					cur_bu_rally = cur_dyn;
					canv.key_code = -1;
					if (canv.PORT_PANEL_ANIM) {
						panel_anim = 271;
						panel_anim_tick = 0;
					}
					panel_curr = -1;
					break;
				}
				// fall through
			case 3:
				// Key 1 also reaches this point by fall-through, hence the key_code check.
				if (canv.key_code == 3 && (panel_curr == 135 || panel_curr == 136 || panel_curr == 137)) {
					panel_is_text = true;
					menu_curr = -1;
					panel_prev = panel_curr;
					panel_curr = 139;
					text_curr = 125;
					menu_next_pos_total = menu_prev_pos_total = panel_curr;
					bu_erase_shown = true;
					text_to_built = true;
					canv.key_code = -1;
					break;
				}
				// fall through
			case 7:
			case 9:
				// In panel 145 keys pick an item by number: block 67 gives a 1-based item, while
				// menu_pos is 0-based.
				if (panel_curr == 145
						&& misc_data[misc_data_off[67] + canv.key_code] <= menu_count) {
					menu_pos = misc_data[misc_data_off[67] + canv.key_code] - 1;
					keyPanelFire();
					panel_curr = -1;
				}
				canv.key_code = -1;
				break;
			case 2:
				if (panel_curr == -1) {
					menu_pos++;
					// With no panel open, menu_pos stays within 2 to 3.
					if (menu_pos > 3) {
						menu_pos = 3;
					}
				}
				if (!text_new_.txt_start) {
					text_new_.rawtext_first_line--;
				}
				if (panel_curr == 135 && menu_unit_count[menu_pos] < misc_data[misc_data_off[130] + licence_curr]) {
					menu_unit_count[menu_pos]++;
				}
				red_flash_tick[12] = 0;
				break;
			case 8:
				if (panel_curr == -1) {
					menu_pos--;
					if (menu_pos < 2) {
						menu_pos = 2;
					}
				}
				if (!text_new_.txt_end) {
					text_new_.rawtext_first_line++;
				}
				if (panel_curr == 135 && menu_unit_count[menu_pos] > 0) {
					menu_unit_count[menu_pos]--;
				}
				red_flash_tick[13] = 0;
				break;
			case 4:
				if (panel_curr == 137) {
					// Stepping only happens when un[-cur_dyn+6868] is negative; keyUpgradeNext
					// returns a negative value when there is no further entry.
					if (un[- cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, -1) >= 0) {
						menu_pos = keyUpgradeNext(menu_pos, -1);
						text_to_built = true;
					}
				} else {
					if (!bu_erase_shown && panel_curr>=0 && menu_pos > 0) {
						menu_pos--;
					}
				}
				red_flash_tick[10] = 0;
				break;
			case 6:
				if (panel_curr == 137) {
					if (un[- cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, 1) >= 0) {
						menu_pos = keyUpgradeNext(menu_pos, 1);
						text_to_built = true;
					}
				} else {
					if (!bu_erase_shown && panel_curr>=0 && menu_pos < menu_count - 1) {
						menu_pos++;
					}
				}
				red_flash_tick[11] = 0;
				break;
			case 5:
				if (bu_erase_shown) {
					break;
				}
				if (panel_curr == 145) {
					keyPanelFire();
				}
				// fall through
			case 10:
				// Reached from key 10 and by fall-through from key 5.
				if (performKeyPanel2() || performKeyPanel3()) {
					break;
				}
				performKeyPanel4();
				canv.key_code = -1;
				break;
			case 11:
				performKeyPanel4();
				canv.key_code = -1;
				break;
			default:
				break;
			}
		}
	}

	void performKeyPanel1() {
		text_curr = -1;
		// Two-level lookup: the set's offset table gives the start of the current page, and
		// menu_pos selects the entry within it.
		final int item = misc_data[misc_data_off[create_set_curr * 2 + 95]
								+ misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos];
		switch (panel_curr) {
		case 135:
			text_curr = item + 94;
			break;
		case 136:
			// Items above 8 share the text at 93.
			text_curr = Math.min(item, 8) + 85;
			break;
		case 137:
			text_curr = menu_pos + 101;
			break;
		default:
			break;
		}
		menu_curr = -1;
		if (text_curr >= 0) {
			panel_prev = panel_curr;
			menu_prev_pos_total = menu_pos;
			menu_prev_total = cur_dyn;
			menu_curr = -1;
			text_to_built = true;
			panel_is_text = true;
			setMenu(2, true);
			canv.game_state = 0;
		}
	}

    boolean performKeyPanel2() {
        // create
        if (bu_erase_shown) {
            ai.generateShotDamageBu((byte) -cur_dyn, un[-cur_dyn + 5454]
                    & 255);
            panel_prev = -1;
        }
        if (panel_curr == 136) {
            // Each create set uses two misc_data sections, 95 + 2k and 96 + 2k; the second turns
            // the create_curr choice into an offset into the first, to which menu_pos is added.
            // For create_set_curr 1 the sections are 97 and 98.
            cur_bu = ai.bu_types_curr[misc_data[misc_data_off[create_set_curr * 2 + 95]
                    + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]]
                    + menu_pos]];
            // The licence limit is checked before the fixed cap of 50, so when both apply the
            // licence text is shown. Its previous and next totals point at panel 136 so leaving
            // the text returns there.
            if (cur_bu < 15
                    && canv.clan_stat[canv.own_clan][1] >= misc_data[misc_data_off[131] + licence_curr]) {
                cur_bu = -1;
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                text_curr = 30;
                menu_prev_pos_total = 136;
                menu_next_pos_total = 136;
                licence_shown = true;
                text_to_built = true;
                return true;
            }
            if (cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= 50) {
                cur_bu = -1;
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                text_curr = 37;
                text_to_built = true;
                return true;
            }
            un[-cur_dyn + 6868] = (byte) menu_pos;
            is_cur_bu_set = true;
            // Keeps the building footprint inside the 8-column view with one cell spare on each
            // side: with scr_x 10 and width 2 the bounds are 11 and 15.
            cur_x = (byte) ai.putInConstraints(cur_x, ai.scr_x + 1, ai.scr_x
                    + 8 - canv.arr_i_byte[18][cur_bu] - 1);
            cur_y = (byte) ai.putInConstraints(cur_y, ai.scr_y + 1, ai.scr_y
                    + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu] - 1);
        }
        return false;
    }

    boolean performKeyPanel3() {
        // start make
        if (panel_curr == 135) {
            int i;
            if (un[-cur_dyn + 6767] >= 0) {
                // Clears this building's previous order: walks from its stored start while entries
                // still belong to it, stopping at the end of the 60-entry queue. The old order is
                // removed before new space is looked for, so if no space is found the building
                // ends with no order.
                for (i = un[-cur_dyn + 6767]; i < 60
                        && ai.bu_queue_bu[i] == -cur_dyn; i++) {
                    ai.bu_queue_bu[i] = 0;
                }
                un[-cur_dyn + 6767] = -1;
            }
            int new_units_count = 0;
            for (i = 0; i < menu_count; i++) {
                if (menu_unit_count[i] > 0) {
                    new_units_count++;
                }
            }
            int new_line;
            int new_line_pos;
            // One queue entry is reserved per unit type with a nonzero count, in consecutive slots
            // from new_line; a negative findQueueStart result queues nothing and leaves the start
            // slot at -1.
            if (new_units_count > 0) {
                if ((new_line = ai.findQueueStart(new_units_count)) >= 0) {
                    new_line_pos = 0;
                    for (i = 0; i < menu_count; i++) {
                        if (menu_unit_count[i] > 0) {
                            ai.bu_queue_bu[new_line + new_line_pos] = (byte) -cur_dyn;
                            ai.bu_queue_type[new_line + new_line_pos] = (byte) i;
                            ai.bu_queue_count[new_line + new_line_pos] = menu_unit_count[i];
                            new_line_pos++;
                        }
                    }
                    un[-cur_dyn + 6767] = (byte) new_line;
                }
            } else if (un[-cur_dyn + 6868] >= 0
                    && (new_line = ai.findQueueStart(1)) >= 0) {
                ai.bu_queue_bu[new_line] = (byte) -cur_dyn;
                ai.bu_queue_type[new_line] = un[-cur_dyn + 6868];
                ai.bu_queue_count[new_line] = 0;
                un[-cur_dyn + 6767] = (byte) new_line;
            }
        }
        // research
        if (panel_curr == 137) {
            // Upgrades are bits of a 64-bit mask, so menu_pos must stay below 64. An upgrade
            // already made or not allowed consumes the key and changes nothing.
            if ((ai.upgrades_made & (1L << menu_pos)) != 0
                    || (ai.upgrades_allowed & (1L << menu_pos)) == 0) {
                return true;
            } else if (canv.clan_stat[canv.own_clan][4] < mish_data[mish_data_off[7]
                    + menu_pos]) {
                red_flash_tick[5] = 0;
                return true;
            } else {
                un[-cur_dyn + 6868] = (byte) menu_pos;
                // 100 is above the 0..59 queue range, so the clearing loop in this method does
                // nothing for this building while the value stays.
                un[-cur_dyn + 6767] = 100;
                un[-cur_dyn + 6565] = 0;
                ai.upgrades_made |= 1L << menu_pos;
                canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[7]
                        + menu_pos];
            }
        }
        return false;
    }

    void performKeyPanel4() {
        // cancel
        licence_shown = false;
        // With no research running, the highlighted upgrade is kept in slot 6565.
        if (panel_curr == 137
                && un[-cur_dyn + 6868] < 0) {
            un[-cur_dyn + 6565] = (byte) menu_pos;
        }
        if (panel_prev >= 0) {
            // Returning from text panel 139 to panel 135 without the erase prompt resets the
            // selection to the first entry.
            if (panel_curr == 139 && panel_prev == 135 && !bu_erase_shown) {
                menu_pos = 0;
            }
            panel_curr = panel_prev;
            panel_prev = -1;
            text_to_built = true;
            bu_erase_shown = false;
            canv.key_code = -1;
        } else {
            // Panel 145 closes without the closing animation and keeps the erase flag.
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
            // zoom
            minimap_scale = (canv.key_code + 1) / 2;
            draw_back = 4;
            canv.key_code = -1;
            break;
        case 2:
            if (minimap_cur_y > 0) {
                // The first press moves one cell and a held key moves two.
                minimap_cur_y = Math.max(minimap_cur_y - (canv.key_count == 0 ? 1 : 2), 0);
                // The window scrolls 20 cells once the cursor comes within 5 cells of its edge;
                // draw_back records which edge.
                if (minimap_dy > 0 && minimap_cur_y - minimap_dy < 5) {
                    minimap_dy -= 20;
                    draw_back = 2;
                }
            }
            break;
        case 8:
            if (minimap_cur_y < ai.map_h - 1) {
                minimap_cur_y = Math.min(minimap_cur_y + (canv.key_count == 0 ? 1 : 2),
                        ai.map_h - 1);
                // The visible height in cells is minimap_h / minimap_scale, so zooming in raises
                // the upper scroll limit.
                if (minimap_dy < ai.map_h - minimap_h / minimap_scale &&
                        minimap_dy + minimap_h / minimap_scale - minimap_cur_y < 5) {
                    minimap_dy += 20;
                    draw_back = 3;
                }
            }
            break;
        case 4:
            if (minimap_cur_x > 0) {
                minimap_cur_x = Math.max(minimap_cur_x - (canv.key_count == 0 ? 1 : 2), 0);
                if (minimap_dx > 0 && minimap_cur_x - minimap_dx < 5) {
                    minimap_dx -= 20;
                    draw_back = 0;
                }
            }
            break;
        case 6:
            if (minimap_cur_x < ai.map_w - 1) {
                minimap_cur_x = Math.min(minimap_cur_x + (canv.key_count == 0 ? 1 : 2),
                        ai.map_w - 1);
                if (minimap_dx < ai.map_w - minimap_w / minimap_scale &&
                        minimap_dx + minimap_w / minimap_scale - minimap_cur_x < 5) {
                    minimap_dx += 20;
                    draw_back = 1;
                }
            }
            break;
        case 5:
        case 10:
            // move the view to the minimap cursor, then leave the minimap
            cur_x = (byte) minimap_cur_x;
            cur_y = (byte) minimap_cur_y;
            int scr_x_old = ai.scr_x;
            int scr_y_old = ai.scr_y;
            // Centres the 8-column view on the cursor: cur_x 20 gives scr_x 16, clamped to the
            // map.
            ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0, ai.map_w
                    - 8);
            ai.scr_y = (byte) ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0,
                    ai.map_h - ai.scr_h_curr);
            // The view shift is passed on so effects on screen move with it.
            scr_x_old = ai.scr_x - scr_x_old;
            scr_y_old = ai.scr_y - scr_y_old;
            moveBooms(scr_x_old, scr_y_old);
            calcUnitsUnderFrame();
            if (cur_bu >= 0) {
                verifyBuildingArea();
            }
        // Select falls through to here, so both it and Back return to game state 1.
        case 11:
            draw_back = 4;
            canv.game_state = 1;
            minimap_set_cur = true;
            canv.key_code = -1;
            break;
        }
    }

    boolean performKeyMenuHC() {
        boolean bHandled = false;
        if (menu_curr == 0) {
            int menu_pos_add = 0;
            if (Porting.strWapUrl != null) {
                // On the top menu the optional entries shift the fixed layout. Each one present
                // before menu_pos subtracts one, and the last position adds one, mapping menu_pos
                // back to the fixed layout. With only More Games present at 2, position 4 becomes
                // 3.
                if (menu_pos == iHCMenuMoreGamesPos) {
                    bHandled = true;
                    enableDialogWindow(null, DrawText.textsAll[3][9], menu_curr, false, true, 1, true, true);
                    Porting.gc();
                    // When the platform request succeeds the canvas is stopped right away.
                    if (Porting.platformRequest(Porting.strWapUrl)) {
                        canv.stop(null);
                    }
                } else if (menu_pos > iHCMenuMoreGamesPos) {
                    menu_pos_add--;
                }
            }
            if (Porting.strTellAFriendSMSText != null) {
                if (menu_pos == iHCMenuTellAFriendPos) {
                    bHandled = true;
                    toSMSDialog(DrawText.textsAll[3][1], "", Porting.strTellAFriendSMSText, 2);
                } else if (menu_pos > iHCMenuTellAFriendPos) {
                    menu_pos_add--;
                }
            }
            if (YourCraft.enabled())
            {
                if (menu_pos == iHCMenuAchievementsPos) {
                    bHandled = true;
                    YCAction(2);
                } else if (menu_pos > iHCMenuAchievementsPos) {
                    menu_pos_add--;
                }
			}
            if (!bHandled) {
                if (menu_pos == menu_count - 1) {
                    menu_pos_add++;
                }
                menu_pos += menu_pos_add;
            }
        }
        if (bHandled) {
            canv.key_code = -1;
        }
        return bHandled;
    }

    void performKeyMenu() {
        if (!performKeyMenu1()) {
            // Key repeat counts 1 and 2 are ignored; the first press and longer holds are handled.
            if (canv.key_count < 1 || canv.key_count > 2) {
                // Section 81 holds each menu's start offset; the item count is the next menu's
                // start minus this one's.
                boolean menu_full = misc_data[misc_data_off[81] + menu_curr + 1]
                        - misc_data[misc_data_off[81] + menu_curr] > 0;
                // Section 89 is a bitset over menu ids: menu 10 reads byte 1, bit 2.
                boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 0x7))) != 0;
                switch (canv.key_code) {
                // Back
                case 11:
                    red_flash_tick[15] = 0;
                    if (menu_curr == MENU_HC_CUSTOM_MENU) {
                        performKeyMenuHCCustom(false);
                        break;
                    } else if (menu_curr == MENU_HC_QUESTION) {
                        performKeyMenuDialogWindow(false);
                        break;
                    } else if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
                        canv.stop(null);
                        break;
                    }
                    performKeyMenu6();
                    canv.key_code = -1;
                    break;
                // Select
                case 5:
                case 10:
                    red_flash_tick[14] = 0;
                    if (menu_curr == MENU_HC_CUSTOM_MENU) {
                        performKeyMenuHCCustom(true);
                        break;
                    } else if (menu_curr == MENU_HC_QUESTION) {
                        performKeyMenuDialogWindow(true);
                        break;
                    } else if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
                        canv.stop(null);
                        break;
                    } else {
                        // Only the top menu is remapped by performKeyMenuHC, so menu_pos is saved
                        // here and restored on every exit from the Select branch.
                        menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
                        if (performKeyMenuHC()) {
                            if (menu_pos_orig != -1 && menu_curr == 0) {
                                menu_pos = menu_pos_orig;
                            }
                            menu_pos_orig = -1;
                            break;
                        }
                        if (performKeyMenu2()) {
                            if (menu_pos_orig != -1 && menu_curr == 0) {
                                menu_pos = menu_pos_orig;
                            }
                            menu_pos_orig = -1;
                            break;
                        }
                        if (menu_full) {
                            byte menu_item = misc_data[misc_data_off[80]
                                    + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
                            // A target of 0 or more opens that menu. Negative targets, and menus
                            // that setMenu refuses, go to the action switch; a nonnegative target
                            // matches no case there.
                            if (misc_data[misc_data_off[83] + menu_item] < 0
                                    || !setMenu(misc_data[misc_data_off[83]
                                            + menu_item], true)) {
                                menu_item = misc_data[misc_data_off[80]
                                        + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
                                switch (misc_data[misc_data_off[83] + menu_item]) {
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
                                    performKeyMenu3(menu_item);
                                    break;
                                case -7:
                                case -2:
                                    performKeyMenu4(menu_item);
                                    break;
                                case -6:
                                case -5:
                                case -4:
                                case -3:
                                    performKeyMenu5(menu_item);
                                    break;
                                }
                            }
                        }
                    }

                    if (menu_curr == 18) {
                        // Select moves through dialog lines while the next line has the same
                        // section 141 value; otherwise dialog_tick goes to -1.
                        if (dialog_pos + 1 < misc_data[misc_data_off[139] + dialog_curr
                                + 1]
                                - misc_data[misc_data_off[139] + dialog_curr]
                                && misc_data[misc_data_off[141]
                                        + misc_data[misc_data_off[139] + dialog_curr]
                                        + dialog_pos] == misc_data[misc_data_off[141]
                                + misc_data[misc_data_off[139] + dialog_curr]
                                + dialog_pos + 1]) {
                            dialog_pos++;
                            text_curr = misc_data[misc_data_off[139] + dialog_curr]
                                    + dialog_pos;
                            text_to_built = true;
                        } else {
                            dialog_tick = -1;
                        }

                    }
                    if (menu_pos_orig != -1 && menu_curr == 0) {
                        menu_pos = menu_pos_orig;
                    }
                    menu_pos_orig = -1;
                    canv.key_code = -1;
                    break;
                // Up
                case 2:
                    if (!menu_texted) {
                        if (menu_pos > 0) {
                            menu_pos--;
                            if (menu_pos < menu_first_line) {
                                menu_first_line = menu_pos;
                            }
                            // A nonzero menu_ddir makes performKeyMenu1 consume the next key and
                            // reset it.
                            menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
                        }
                    } else if (!text_new_.txt_start) {
                        text_new_.rawtext_first_line--;
                    }
                    red_flash_tick[12] = 0;
                    break;
                // Down
                case 8:
                    if (!menu_texted) {
                        if (menu_pos < menu_count - 1) {
                            menu_pos++;
                            if (menu_pos >= menu_first_line + menu_on_screen_count) {
                                menu_first_line = menu_pos - menu_on_screen_count + 1;
                            }
                            menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
                        }
                    } else if (!text_new_.txt_end) {
                        text_new_.rawtext_first_line++;
                    }
                    red_flash_tick[13] = 0;
                    break;
                case 3:
                case 7:
                case 9:
                    canv.key_code = -1;
                    break;
                }
            }
        }
    }

    boolean performKeyMenu1() {
        boolean ret = false;
        if (peru_tick >= 0) {
            peru_tick++;
            switch (peru_stage) {
            case 0:
                // Each stage waits for the frame span arr_i_short[6][k] - arr_i_short[5][k]: k is
                // 294 for stage 0, 295 to 297 for stages 1 to 3, and 298 plus level_curr for stage
                // 4.
                if (peru_tick > canv.arr_i_short[6][294]
                        - canv.arr_i_short[5][294]) {
                    peru_tick = 0;
                    if (level_curr == 0 || level_curr == 3 || level_curr == 5) {
                        // Levels 0, 3 and 5 map to stages 1, 2 and 3 (0/2+1, 3/2+1, 5/2+1); other
                        // levels skip straight to stage 4.
                        peru_stage = (byte) (level_curr / 2 + 1);
                    } else {
                        peru_stage = 4;
                    }
                    setMenu(16, true);
                }
                break;
            case 1:
            case 2:
            case 3:
                if (peru_tick > canv.arr_i_short[6][peru_stage + 295
                        - 1]
                        - canv.arr_i_short[5][peru_stage + 295 - 1]) {
                    peru_tick = 0;
                    peru_stage = 4;
                }
                break;
            case 4:
                if (peru_tick > canv.arr_i_short[6][level_curr + 298]
                        - canv.arr_i_short[5][level_curr + 298]) {
                    peru_tick = 0;
                }
                break;
            default:
                break;
            }
            // Keys are swallowed until stage 4 is reached.
            if (peru_stage < 4) {
                canv.key_code = -1;
                return true;
            }
        }
        if (menu_ddir != 0) {
            ret = true;
            menu_ddir = 0;
        } else if (panel_anim >= 0) {
            canv.key_code = -1;
            ret = true;
        } else if (menu_curr == 18 && dialog_tick != 0) {
            canv.key_code = -1;
            ret = true;
        }
        return ret;
    }

    boolean performKeyMenu2() {
        boolean ret = false;
        if (menu_curr == 28) {
            tutorial = true;
            saveSettings();
        }
        if (menu_curr == 0) {
            if (menu_pos <= 1) {
                game_type_curr = menu_pos;
            }
        }
        if (menu_curr == 57) {
            menu_prev_total = 57;
            menu_prev_pos_total = menu_pos;
            setMenu(58, true);
            canv.key_code = -1;
            ret = true;
        } else if (menu_curr == 8) {
            // A map id of 0 opens menu 59; otherwise menu 54 or 55 opens depending on whether
            // map_get is below 2.
            if (map_id[menu_pos] == 0) {
                setMenu(59, true);
            } else {
                menu_next_total = 8;
                menu_prev_total = 8;
                menu_prev_pos_total = menu_next_pos_total = menu_pos;
                setMenu(map_get[menu_pos] < 2 ? 54 : 55, true);
            }
            canv.key_code = -1;
            ret = true;
        } else if (menu_curr == 59) {
            ret = true;
        } else if (menu_curr == 48) {
            ret = true;
        } else if (menu_curr == 15 && text_curr < misc_data[misc_data_off[139]
                + 0 + 1] - 1) {
            text_curr++;
            text_to_built = true;
            canv.key_code = -1;
            ret = true;
        } else if (menu_curr == 63 && text_curr != 51) {
            text_curr = 51;
            text_to_built = true;
            canv.key_code = -1;
            ret = true;
        } else {
            if (menu_curr == 9 && game_type_curr == 0) {
                peru_tick = 0;
                // For level 0 only stage 0 is set here; stage 1 follows from performKeyMenu1 once
                // stage 0 ends.
                if (level_curr == 0) {
                    peru_stage = 0;
                    canv.key_code = -1;
                    ret = true;
                    return ret;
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

            if (menu_curr == 10) {
                // The difficulty is saved separately for campaign and custom games.
                difficulty = menu_pos;
                if (game_type_curr == 0) {
                    saved_diff_camp = difficulty;
                } else {
                    saved_diff_cust = difficulty;
                }
                saveSettings();
            }

            if (menu_curr == 12) {
                // Java binds && tighter than ||, so this reads (campaign and level_curr < 0) or
                // level_curr > 6; any level above 6 enters here whatever the game type.
                if (game_type_curr == 0 && level_curr < 0 || level_curr > 6) {
                    boolean ach=false;
                    menu_curr = 0;
                    menu_next_total = 0;
                    menu_prev_total = 0;
                    menu_next_pos_total = 0;
                    menu_prev_pos_total = 0;
                    if (game_type_curr != 0) {
                        // Custom levels run from 7 upward, so level 7 gives completed_level 1 and
                        // marks bbSingleLevels[0].
                        byte completed_level = (byte)(level_curr-6);
                        setMenu(33, true);
                        bbSingleLevels[completed_level-1] = 1;
                        saveSettings();

                        boolean bAllLevels=true;
                        for (int i=0;i< bbSingleLevels.length;i++) {
                            if (bbSingleLevels[i] == 0) {
                                bAllLevels = false;
                            }
                        }
                        // When every single level has been marked, achievement slot 1 is set and
                        // the marks are cleared, so another full pass is needed to set it again.
                        if (bAllLevels) {
                            tmpAchievements[1] = 1;
                            for (int i=0;i< bbSingleLevels.length;i++) {bbSingleLevels[i] = 0;}
                            saveSettings();
                            ach = true;
                        }
                    } else {
                    	setMenu(47, true);
                        tmpAchievements[0] = 1;
                        saveSettings();
                        ach=true;
                    }
                    if (YourCraft.enabled() && ach) {
                        enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 9, false, true);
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
        }
        return ret;
    }


    void performKeyMenu3(byte menu_item)// Performs navigation, productivity and sound menu actions
    {
        // The table at misc_data_off[83] maps a menu item to an action code. Only the negative
        // codes listed here do anything.
        switch (misc_data[misc_data_off[83] + menu_item]) {

            case -14:  //next pressed
                // A negative target means the next step is a game panel, not a menu. The position
                // total is then used as the panel id.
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
            case -12:  //prev pressed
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
            case -8:
                SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
                if (SoundManager.SoundIsOn) {
                    canv.startSound();
                } else {
                    canv.stopSound();
                }
                break;
            case -9:  //productivity
            {
                // Productivity cycles 0, 1, 2, skipping values outside
                // minPRODUCTIVITY..maxPRODUCTIVITY. With PRODUCTIVITY 2 and max 1, the next value
                // is 0. At least one of 0..2 must lie in that range, or the loop does not end.
                byte bNewProd = (byte) ((canv.PRODUCTIVITY + 1) % 3);

                while (bNewProd > canv.maxPRODUCTIVITY || bNewProd < canv.minPRODUCTIVITY) {
                    bNewProd = (byte) ((bNewProd + 1) % 3);
                }
                setProductivity(canv.PRODUCTIVITY, bNewProd);
                saveSettings();
            }
            break;
            default:
                break;
        }

    }

    void performKeyMenu4(byte menu_item) {
        // When the PSNDSTP property is set and sound is on, sound is restarted before the item is
        // handled.
        if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
            canv.startSound();
        }
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case -7:
                dialog_curr = -1;
                text_to_built = true;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                } else {
                    // Without panel animation, the previous panel and its menu position are
                    // restored at once.
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                    if (panel_prev >= 0) {
                        panel_curr = panel_prev;
                        panel_prev = -1;
                        cur_dyn = (short) menu_prev_total;
                        menu_pos = menu_prev_pos_total;
                    }
                }
                canv.pointerStateIndex = -1;
                canv.key_code = -1;
                break;
            case -2:
                if (game_type_curr == 0) {
                    // A campaign started past the saved level shows text 0 via menu 9 instead of
                    // loading.
                    if (started_level_camp > saved_level_camp) {
                        level_curr = started_level_camp;
                        if (level_curr > misc_data[misc_data_off[132] + licence_curr]) {
                        }
                        text_curr = 0;
                        setMenu(9, true);
                        return;
                    }
                    level_curr = saved_level_camp;
                    level_primary_init = false;
                    // If level setup fails, nothing is loaded and the state is left unchanged.
                    if (!levelInit_c()) {
                        return;
                    }
                    loadGame();
                } else {

                    // A custom game with no saved level shows text 0 instead of loading.
                    if (saved_level_cust < 0) {
                        text_curr = 0;
                        setMenu(9, true);
                        return;
                    }
                    level_curr = saved_level_cust;
                    level_primary_init = false;
                    if (!levelInit_c()) {
                        return;
                    }
                    loadGame();

                }

                canv.game_state = 1;
                back_is_menu = false;
                draw_back = 4;

            default:
                break;
        }
    }

    void performKeyMenu5(byte menu_item) {
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case -6:  //retry
                // Without defence parameters, retry stops the canvas instead.
                if (Ai.strDefenceParamID == null) {
                    canv.stop(null);
                } else {
                    for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                        int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (defenceParam > 0) {
                            Porting.strSupportURL = null;

                            Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);

                            break;
                        }
                    }
                    if (game_type_curr == 0) {
                        // Retrying level 0 wipes campaign progress. Other levels count a replay
                        // only when a tick was saved.
                        if (level_curr == 0) {//If retrying the level 0, all progress is cleared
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
                        // A custom game always restarts from scratch and forgets its saved level.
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
                        if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
                            canv.startSound();
                        }
                        canv.pointerStateIndex = -1;
                        canv.key_code = -1;
                    }
                }
                break;
            case -5:  //quit
                canv.stop(null);
                break;
            case -3:  //menu
                // The level is recorded in the campaign or the custom slot, so continue can resume
                // it.
                saveGame();
                if (game_type_curr == 0) {
                    saved_level_camp = level_curr;
                } else {
                    saved_level_cust = level_curr;
                }
                saveSettings();
                setMenu(menu_prev_, true);
                break;
            case -4:
                if (Porting.strSupportURL != null && Porting.strDefenceWapUrl == null && Ai.strDefenceParamID != null) {
                    for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                        int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (defenceParam > 0) {
                            Porting.strSupportURL = null;
                            break;
                        }
                    }
                    if (Porting.strSupportURL != null) {
                        enableDialogWindow(null, DrawText.textsAll[1][42], MENU_HC_BACK, true, true, 7, false, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    void performKeyMenu6() {
        // Leaving menu 28 turns the tutorial off for good.
        if (menu_curr == 28) {
            tutorial = false;
            saveSettings();
        }
        // Opening menu 14 from the game forces back to go to menu 1, position 5.
        if (menu_curr == 14 && !back_is_menu) {
            menu_prev_ = 1;
            menu_prev_pos_ = 5;
        }
        // Code -20 on the current menu always opens menu 61 at the first item.
        if (misc_data[misc_data_off[85] + menu_curr] == -20) {
            setMenu(61, false);
            menu_pos = 0;
            return;
        }
        if (misc_data[misc_data_off[85] + menu_curr] == -12)//prev pressed
        {
            if (menu_prev_total < 0) {
                panel_curr = (short) menu_prev_pos_total;
                canv.game_state = 1;
                draw_back = 4;
            } else {
                setMenu(menu_prev_total, false);
                menu_pos = menu_prev_pos_total;
            }
        } else if (misc_data[misc_data_off[85] + menu_curr] >= -2 && menu_prev_ >= 0) {
            setMenu(menu_prev_, false);
        } else if (misc_data[misc_data_off[85] + menu_curr] == -2)//back
        {
            if (dialog_next >= 0) {
                dialog_curr = dialog_next;
                dialog_next = -1;
                menu_curr = -1;
                setMenu(17, true);
                text_to_built = true;
            } else if (menu_curr == 18 && ai.win_tick >= 50) {
                // win_status 1 opens menu 25 and 2 opens menu 26.
                setMenu(25 + ai.win_status - 1, true);
            } else {

                // Help texts from 85 on return without the panel animation and restore the stored
                // position.
                if (menu_curr == 2 && text_curr >= 85) {
                    menu_pos = menu_prev_pos_total;
                }
                if (menu_curr == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
                    canv.startSound();
                }
                if (canv.PORT_PANEL_ANIM && !(menu_curr == 2 && text_curr >= 85)) {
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
                text_to_built = true;
            }
        } else if (misc_data[misc_data_off[85] + menu_curr] >= 0) {
            setMenu(misc_data[misc_data_off[85] + menu_curr], false);
        }
    }

    void sendPoints() {
    }

    // Processes FIRE (center) key when in game mode
    void keyGameFire() {

        if (group_x == -1 && !canv.key_released && !cursor_territory_as_aim) {
            keyGameFire1();
        } else {
            if (cursor_territory_as_aim) {
                cursor_territory_as_aim = false;
                // Aiming at territory moves only units whose misc_data_off[58] value is at least
                // 2.
                for (int i = 0; i < un_groups[0][50]; i++) {
                    if ((un[un_groups[0][i] + 2929] & 0x60) == 0
                            && misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] >= 2) {
                        un[un_groups[0][i] + 1717] = cur_x;
                        un[un_groups[0][i] + 1818] = cur_y;
                        un[un_groups[0][i] + 1919] = 127;
                        un[un_groups[0][i] + 1111] = 0;
                        un[un_groups[0][i] + 4545] = 0;

                        un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];

                        un[un_groups[0][i] + 1515] = 1;
                        setCursorAnimation((short) 248);
                    }
                }
            } else if (group_x != -1)   // frame started: select the units inside it
            {
                getGroup(group_x, group_y, cur_x, cur_y);
                group_x = -1;
                canv.click_count = 0;
            } else if (cur_dyn > canv.own_clan * 50 && cur_dyn <= (canv.own_clan + 1) * 50) {
                //Власний. В некся юніт навелись
                getGroup(cur_dyn_x, cur_dyn_y, cur_dyn_x, cur_dyn_y);
                if (cur_dyn_x - cur_x == -1) {
                    moveCursorXDecr();
                } else if (cur_dyn_x - cur_x == 1) {
                    moveCursorXInc();
                }
                if (cur_dyn_y - cur_y == -1) {
                    moveCursorYDecr();
                } else if (cur_dyn_y - cur_y == 1) {
                    moveCursorYInc();
                }
            } else if (-cur_dyn > canv.own_clan * 50 && -cur_dyn <= (canv.own_clan + 1) * 50) {
                keyGameFire2();
            } else if (un_groups[0][50] > 0) //Нікого не обрали: Вести юніти
            {
                keyGameFire3();
            }
            // Seven clicks select the visible area, 8 columns by scr_h_curr rows, but only when no
            // panel is open.
            if (canv.click_count == 7) // select all units on screen
            {
                if (panel_curr < 0) {
                    getGroup(ai.scr_x, ai.scr_y, ai.scr_x + 8 - 1, ai.scr_y + ai.scr_h_curr - 1);
                }
                canv.click_count = 0;
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire1()//FIRE (center) key pressed in game mode
    {
        if (canv.key_count == 4) {
            // With units selected, the context menu opens only if context_type is positive.
            // Otherwise a selection frame starts at the cursor.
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

    void keyGameFire2()//FIRE (center) key pressed in game mode. 2
    {
        group_x = -1;
        if (canv.PORT_PANEL_ANIM) {
            panel_anim = 270;
            panel_anim_tick = 0;
        }
        if ((un[-cur_dyn + 6060] & 1) == 0 &&
                (misc_data[misc_data_off[94] + un[-cur_dyn + 5656]] >= 0
                        || un[-cur_dyn + 5656] == 4
                        || un[-cur_dyn + 5656] == 12))//can build
        {
            if (un[-cur_dyn + 5656] == 4
                    || un[-cur_dyn + 5656] == 12)//screen
            {
                panel_is_text = false;
                panel_curr = 137;
                menu_pos = un[-cur_dyn + 6868];
                // A negative stored position falls back to field 6565.
                if (menu_pos < 0)
                    menu_pos = un[-cur_dyn + 6565];
                text_to_built = true;
            } else {
                panel_is_text = false;
                int create_set_order;

                // Building type picks the panel: types 0-1 give 136, 2-3 give 135 and 6-7 give
                // 133. Types 4 and 12 took the screen branch above.
                panel_curr = (short) (136 - (un[-cur_dyn + 5656] & 0x7) / 2);

                create_set_curr = misc_data[misc_data_off[94] + un[-cur_dyn + 5656]];
                create_set_order = create_set_curr;
                // The item count is the gap between two consecutive entries of the building's
                // creation table. It must not exceed 5, the size of menu_unit_count.
                menu_count = misc_data[misc_data_off[create_set_order * 2 + 96] + create_curr[create_set_order] + 1]
                        - misc_data[misc_data_off[create_set_order * 2 + 96] + create_curr[create_set_order]];

                if (panel_curr == 135)//список
                {
                    // The licence text is shown at most once per level and only while licence_curr
                    // < 2.
                    if (!level_unit_lic_shown
                            && canv.clan_stat[canv.own_clan][0] >= misc_data[misc_data_off[130] + licence_curr]
                            && licence_curr < 2) {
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
                    // counts of units queued in this building, per menu item
                    int queue = 0;
                    // The queue pointer only advances on a match. Queue entries for this building
                    // must be stored in menu order, or later items read 0.
                    for (int i = 0; i < menu_count; i++) {
                        if (un[-cur_dyn + 6767] >= 0
                                && ai.bu_queue_type[un[-cur_dyn + 6767] + queue] == i
                                && ai.bu_queue_bu[un[-cur_dyn + 6767] + queue] == -cur_dyn) {
                            menu_unit_count[i] = ai.bu_queue_count[un[-cur_dyn + 6767] + queue];
                            queue++;
                        } else {
                            menu_unit_count[i] = 0;
                        }
                    }
                }

                // The licence help panel keeps the position set above.
                if (panel_curr != 139)//не экран помощи
                {
                    menu_pos = Math.max(un[-cur_dyn + 6868], 0);
                }
            }
        } else {
            // Buildings that cannot build, or have bit 1 of field 6060 set, show help text 125
            // instead.
            menu_curr = -1;
            panel_curr = 139;
            text_curr = 125;
            panel_is_text = true;
            bu_erase_shown = true;
            text_to_built = true;
        }
    }

    void keyGameFire3()//FIRE (center) key pressed in game mode. 3
    {
        int aim_type;
        // own_clan ^ 1 is the other clan when own_clan is 0 or 1. With own_clan 0, enemy units are
        // 51..100, enemy buildings -51..-100 and aim_type 3 is 1101..1200.
        if (cur_dyn > ((canv.own_clan ^ 1) * 50) && cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50)) {
            aim_type = 1;
        } else if (-cur_dyn > ((canv.own_clan ^ 1) * 50) && -cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50)) {
            aim_type = 2;
        } else if (cur_dyn >= ((canv.own_clan ^ 1) * 100 + 1001)
                && cur_dyn < (((canv.own_clan ^ 1) + 1) * 100 + 1001)) {
            aim_type = 3;
        } else {
            aim_type = 0;
        }

        for (int i = 0; i < un_groups[0][50]; i++) {
            if ((un[un_groups[0][i] + 2929] & 0x60) == 0) {
                // For a building target, units with un_data[3] > 1 head to the building's stored
                // point. Others keep their own x, bounded to the footprint from 6363 to 6363 +
                // width - 1. A building at x 10 with width 3 gives bounds 10..12.
                un[un_groups[0][i] + 1717] = (byte) (aim_type == 2 ?
                        (un_data[3][un[un_groups[0][i] + 2323]] > 1 ?
                                un[-cur_dyn + 5252]
                                : ai.putInConstraints(un[un_groups[0][i] + 0], un[-cur_dyn + 6363], un[-cur_dyn + 6363] + canv.arr_i_byte[18][un[-cur_dyn + 5656]] - 1))
                        : cur_dyn_x);
                un[un_groups[0][i] + 1818] = (byte) (aim_type == 2 ?
                        (un_data[3][un[un_groups[0][i] + 2323]] > 1 ?
                                un[-cur_dyn + 5353]
                                : ai.putInConstraints(un[un_groups[0][i] + 101], un[-cur_dyn + 6464], un[-cur_dyn + 6464] + canv.arr_i_byte[19][un[-cur_dyn + 5656]] - 1))
                        : cur_dyn_y);
                un[un_groups[0][i] + 1111] = 0;
                un[un_groups[0][i] + 4545] = 0;
                int aim;
                // Whether the unit gets a target depends on PORT_FOG. Below 2, the tile's bit must
                // be set in dark_fog[1], or in dark_fog[0] when aiming at a building or a
                // territory. At 2, only dark_fog_cast is checked. Above 2, fog is ignored. A zero
                // aim_type or a unit type with un_data[3] <= 0 always gives aim 0.
                if (canv.PORT_FOG < 2
                        ?
                        (aim_type <= 0 ?
                                false
                                : (un_data[3][un[un_groups[0][i] + 2323]] <= 0 ?
                                false
                                : (((canv.dark_fog[1][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1F)) & 0x1)) == 0 ?
                                (((canv.dark_fog[0][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1F)) & 0x1)) == 0 ?
                                false
                                : aim_type < 2
                                ? false
                                : true
                                : true))
                        :
                        (canv.PORT_FOG == 2
                                ?
                                (aim_type <= 0 ?
                                        false
                                        : (un_data[3][un[un_groups[0][i] + 2323]] <= 0 ?
                                        false
                                        : (((canv.dark_fog_cast[cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1F)) & 0x1)) == 0
                                        ? false
                                        : true))
                                : (aim_type <= 0 ?
                                false
                                : (un_data[3][un[un_groups[0][i] + 2323]] <= 0
                                ? false
                                : true))
                )) {
                    // units and buildings are aimed by id, a territory tile by the marker 126
                    if (aim_type <= 2) {
                        aim = cur_dyn;
                    } else {
                        aim = 126;
                    }
                } else {
                    aim = 0;
                }
                un[un_groups[0][i] + 1919] = (byte) aim;
                // Enemy units supply their field 3030 and buildings their field 5858. A territory
                // target always stores 0.
                un[un_groups[0][i] + 3131] = (aim_type == 3 ? (byte) 0 :
                        aim_type == 1 ? un[cur_dyn + 3030] :
                        un[-cur_dyn + 5858]);
                un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                un[un_groups[0][i] + 1515] = 1;
                setCursorAnimation(aim_type > 0 ? (short) 248 : (short) 246);
            }
        }
        canv.click_count = 0;
    }

    void keyPanelFire()//Processes call key when in movement panel mode.
    {
        switch (menu_pos) {
            case 2: //tranship
                for (int i = 0; i < un_groups[0][50]; i++) {
                    // Only units whose field 2323 maps to a different type move. It must be higher
                    // when context_moves_to_siege is 0 and lower when it is 1.
                    if ((un[un_groups[0][i] + 2929] & 0x60) == 0 &&
                            misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0 &&
                            ((context_moves_to_siege == 0 && misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323]) ||
                                    (context_moves_to_siege == 1 && misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] < un[un_groups[0][i] + 2323]))) {
                        // Bit 0x20 excludes the unit from later orders, since every order loop
                        // skips units with 0x60 set.
                        un[un_groups[0][i] + 2929] |= 0x20;
                    }
                }
                break;
            case 3: //move to cursor
                for (int i = 0; i < un_groups[0][50]; i++) {
                    if ((un[un_groups[0][i] + 2929] & 0x60) == 0 &&
                            misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] >= 2) {
                        un[un_groups[0][i] + 1717] = cur_x;
                        un[un_groups[0][i] + 1818] = cur_y;
                        // 127 marks a move to a tile, unlike a target id, 126 for territory or 0.
                        un[un_groups[0][i] + 1919] = 127;
                        un[un_groups[0][i] + 1111] = 0;
                        un[un_groups[0][i] + 4545] = 0;
                        // Field 404 is copied into 707 on every new order.
                        un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                        un[un_groups[0][i] + 1515] = 1;
                        setCursorAnimation((short) 248);
                    }
                }
                break;
            default:
                break;
        }
        // key_code is set to -1 so the same press is not handled again.
        canv.key_code = -1;
        context_menu_open = false;
    }

    int keyUpgradeNext(int upgrade_cur, int menu_delta) {
        do {
            upgrade_cur += menu_delta;
            if (upgrade_cur < (canv.own_clan == 0 ? 0 : 24) ||
                    upgrade_cur >= (canv.own_clan == 0 ? 24 : 48))//over and under bounds
                return -1;
        } while ((ai.upgrades_forbidden & (1L << upgrade_cur)) != 0);//forbidden
        return upgrade_cur;
    }


    /**
     * Switches to newMenu and returns true, or returns false if it stays put. With saveOld the
     * current menu is pushed so it can be returned to; without it, the stack is unwound towards
     * newMenu and the saved scroll position is restored.
     */
    boolean setMenu(int newMenu, boolean saveOld) {
    	
    	if (newMenu == 7)
    		newMenu = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
    	else if (newMenu == 57)
    		newMenu = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
    	else if (newMenu == 6 || (newMenu == 5 && saved_level_cust < 0))
    		newMenu = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
    	else if (newMenu == MENU_HC_CUSTOM_MENU)
    		newMenu = iHCCustomMenuType;

    	synchronized (vMenuStack) {
    		if (saveOld) {
    			// A custom menu is saved as its subtype, so popping it rebuilds that list instead
    			// of reopening the generic custom menu.
    			int cur_mnu = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr;
    			int i = menu_pos_orig != -1 ? menu_pos_orig : menu_pos;
    			// Entry layout is {menu, position, first visible line}; menu_pos_orig wins over
    			// menu_pos when set.
    			vMenuStack.addElement(new int[]{cur_mnu, i, menu_first_line});
    		} else {
    			// Pops from the top until an entry for newMenu is found; MENU_HC_BACK takes the
    			// top entry. With no match the stack ends empty and menu_prev_pos_ and
    			// menu_prev_first_line hold the bottom entry's values.
    			int size = vMenuStack.size();
    			if (size > 0) {
    				for (int i = size - 1; i >= 0; i--) {
    					int[] mnu = (int[])vMenuStack.elementAt(i);
    					vMenuStack.removeElementAt(i);
    					int pmnu = mnu[0];
    					menu_prev_pos_ = mnu[1];
    					menu_prev_first_line = mnu[2];
    					if (newMenu == MENU_HC_BACK) {
    						newMenu = mnu[0];
    						break;
    					} else if (pmnu == newMenu) {
    						break;
    					}
    				}
    			}
    		}
    		if (newMenu == 0 || newMenu == 1) {
    			if (newMenu == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false))
    				canv.stopSound();
    			else {
    				if (newMenu == 0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false))
    					canv.startSound();    				
    			}
    			vMenuStack.removeAllElements();
    			Porting.gc();
    		}
    	}

    	// Item and action lists grow in step, so mnuHCCustomMenu[i] always runs
    	// iHCCustomMenuToMenu[i].
    	if (newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {
    		YourCraft.cleanUp();
    		Porting.gc();
    		vItemsTMP = new Vector();
    		vActionsTMP = new Vector();
			vItemsTMP.addElement(DrawText.textsAll[0][14]);
			vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
			if (YourCraft.enabled()) {
				vItemsTMP.addElement(DrawText.textsAll[0][13]);
				iYCLoginAct = 0;
				vActionsTMP.addElement(new Integer(YourCraft.loggedInSession() ? MENU_HC_CUSTOM_MENU_YOUR_CRAFT : MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER));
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
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		game_type_curr = 1;
    		// Every HC list is shown through MENU_HC_CUSTOM_MENU; iHCCustomMenuType records which
    		// list it is.
    		newMenu = MENU_HC_CUSTOM_MENU;
    		vItemsTMP = vActionsTMP = null;
    		Porting.gc();
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
    		mnuHCCustomMenu = new String[] {DrawText.textsAll[3][14], DrawText.textsAll[3][15], DrawText.textsAll[3][46], DrawText.textsAll[0][2]};
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = DrawText.textsAll[3][21];
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		newMenu = MENU_HC_CUSTOM_MENU;
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
    		vItemsTMP = new Vector();
    		vItemsTMP.addElement(DrawText.textsAll[0][13]);
    		vItemsTMP.addElement(DrawText.textsAll[3][32]);
    		if (!YourCraft.bLocalAccountMode) {
    			vItemsTMP.addElement(DrawText.textsAll[3][33]);
    		}
    		mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = null;
    		// If the balance cannot be read, the header stays null.
    		try {
    			strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": " + YourCraft.getCurrent().getBalance(false);
    		} catch (YourCraft e) {
    		}
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		vItemsTMP = null;
    		newMenu = MENU_HC_CUSTOM_MENU;
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY || newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
    		Vector v = new Vector();
    		int i;
    		if (newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
		    	for (i = 0; i < bOpenedCustomLevels.length; i++) {
		    		if (bOpenedCustomLevels[i]) {
		    			v.addElement(DrawText.textsAll[0][i + 87]);
		    		}
		    	}
    		}
	    	for (i = 0; i < vDownloadedCustomLevels.size(); i++) {
	    		v.addElement(((String[])vDownloadedCustomLevels.elementAt(i))[1] + (newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : ""));
	    	}
	    	int iVSize = v.size();
	    	// Nothing to list: drop the entry pushed above so going back does not reach a menu
	    	// that never opened, then show the dialog and return false with menu_curr unchanged.
	    	if (iVSize <= 0) {
	    		if (vMenuStack.size() > 0 && saveOld)
	    			vMenuStack.removeElementAt(vMenuStack.size() - 1);
	    		enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
	    		return false;
	    	} else {
	    		mnuHCCustomMenu = Porting.vector2strArray(v);
	    		iHCCustomMenuToMenu = null;
	    		strHCCustomMenuHeader = DrawText.textsAll[0][newMenu == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40];
	    		iHCCustomMenuType = newMenu;
	    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
	    		iHCCustomMenuSelectedItem = -1;
	    		newMenu = MENU_HC_CUSTOM_MENU;
	    		Porting.gc();
	    	}
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
    		// Row 1 holds names, row 0 ids checked against downloaded levels, row 3 a number that
    		// adds the yellow mark when positive. A bad entry is skipped for its mark only.
    		mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
    		for (int i = 0; i < mnuHCCustomMenu.length; i++) {
    			try {
    				mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
	    			if (isLevelDownloaded(strLevels2DownloadOnServer[0][i])) {
	    				mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
	    			} else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0) {
	    				mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
	    			}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = DrawText.textsAll[0][13];
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		newMenu = MENU_HC_CUSTOM_MENU;
    	} else if (newMenu == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
    		mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
    		for (int i = 0; i < bOpenedCustomLevels.length; i++) {
    			mnuHCCustomMenu[i] = DrawText.textsAll[0][i + 87];
    			if (bOpenedCustomLevels[i]) {
    				mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
    			}
    		}
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = DrawText.textsAll[3][20];
    		iHCCustomMenuType = newMenu;
    		bHCCustomMenuLSK = bHCCustomMenuRSK = true;
    		iHCCustomMenuSelectedItem = -1;
    		newMenu = MENU_HC_CUSTOM_MENU;
    	} else if (menu_curr == MENU_HC_CUSTOM_MENU) {
    		mnuHCCustomMenu = null;
    		iHCCustomMenuToMenu = null;
    		strHCCustomMenuHeader = null;
    		oHCCustomMenuData = null;
    		Porting.gc();
    	}
    	
    	// A pending rank-up intercepts menu 12 once, returning before menu_curr changes.
    	if (newMenu == 12 && bRankUp) {
    		bRankUp = false;
    		bDWForward = true;
    		enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
    		canv.key_code = -1;
	        System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAA");
    		return true;
    	}

        if (newMenu == 33) {
            return setMenu(0, false);
        }
        if (newMenu == 30) {
            if (licence_curr < 2) {
            }
            newMenu = 31;
        }
        if (newMenu == 4) {
            if (saved_level_camp < 0 && this.started_level_camp <= 0) {
                game_type_curr = 0;
                // menu_curr is set before the save step, so 23 is what that step records and
                // compares.
                menu_curr = 23;
                menu_pos = 0;
                newMenu = 10;
            }
        } else if (newMenu == 16) {
            if (game_type_curr == 1) {
                menu_curr = 16;
                menu_pos = 0;
                return false;
            }
        } else if (newMenu == 28 && game_type_curr == 1) {
            menu_curr = 28;
            menu_pos = 0;
            newMenu = 9;
        }
        if (newMenu == 0) {
            level_curr = 0;
        }
        if (menu_curr == 14) {
            text_curr = menu_pos + 1;
            text_to_built = true;
        }
        
        if (saveOld) {
            // A previous menu is kept only when leaving a menu below 19 for one outside 25..28, or
            // when leaving any HC menu; otherwise it is cleared.
            if ((menu_curr < 19 && (newMenu < 25 || newMenu >= 29)) || menu_curr >= MENU_HC) {
            	menu_prev_ = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr;
            	menu_prev_pos_ = menu_pos;
            	if (menu_pos_orig != -1)
            		menu_prev_pos_ = menu_pos_orig;
                menu_prev_first_line = menu_first_line;
            } else {
                menu_prev_ = -1;
                menu_prev_first_line = 0;
            }
            menu_pos = 0;
            menu_first_line = 0;
        } else {
        	if (menu_curr != 28) {
        		// With no saved position, the default comes from the table at misc_data_off[86]
        		// indexed by the menu being left.
        		menu_pos = menu_prev_pos_ >= 0 ? menu_prev_pos_ : misc_data[misc_data_off[86] + menu_curr];
        		menu_first_line = menu_prev_first_line;
        		// Returning to menu 0 on a default position above 1 moves down one line for each
        		// optional entry present.
        		if (newMenu == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos > 1) {
        			if (Porting.strWapUrl != null)
        				menu_pos++;
        			if (Porting.strTellAFriendSMSText != null)
        				menu_pos++;
        			if (YourCraft.enabled())
        				menu_pos++;
        		}
        	} else {
        		menu_first_line = 0;
        		menu_pos = 0;
        	}
           menu_prev_pos_ = -1;
           menu_prev_ = -1;
           menu_prev_first_line = 0;
        }
        // Bit (newMenu & 7) of byte (newMenu >> 3) in the table at misc_data_off[88]; e.g. menu 12
        // reads bit 4 of byte 1. A clear bit, or no current menu, sets draw_back to 4.
        if (menu_curr < 0 || (misc_data[misc_data_off[88] + (newMenu >> 3)] & (1 << (newMenu & 7))) == 0) {
            draw_back = 4;
        }
        menu_curr = newMenu;
        
		// Text lookups below use menu 3's table entries; the real id is put back further down.
		if (newMenu == MENU_HC_ABOUT_DEFENCE)
			menu_curr = 3;
		
        this.menu_to_built = true;
        
        if (menu_curr == 4) {
            game_type_curr = 0;
        } else if (menu_curr == 5) {
            game_type_curr = 1;
        }
        if (menu_curr == 9) {
            text_curr = -1;
        }
        if (misc_data[misc_data_off[84] + menu_curr] >= 0 || newMenu == MENU_HC_ABOUT_DEFENCE) {
            // A negative table entry means no text. Byte.MAX_VALUE maps to 126; other entries get
            // 12 added for menus 19 and up, e.g. entry 5 on menu 20 gives text 17.
            text_curr = misc_data[misc_data_off[84] + menu_curr] == Byte.MAX_VALUE ? 126 : misc_data[misc_data_off[84] + menu_curr] + (menu_curr >= 19 ? 12 : 0);
            text_to_built = true;
        }
        if (menu_curr == 17) {
            text_curr = misc_data[misc_data_off[139] + dialog_off_ + ai.objectives_curr];
            text_to_built = true;
        }
        if (newMenu == MENU_HC_ABOUT_DEFENCE) {
            menu_curr = MENU_HC_ABOUT_DEFENCE;
        }

        // Rank-up on the new custom menu shows a dialog that leads back.
        if (menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW && bRankUp) {
    		bRankUp = false;
    		enableDialogWindow(null, DrawText.textsAll[3][12], MENU_HC_BACK, false, true, 0, false, true);
        }

        if (menu_curr == 0 || menu_curr == 9) {
            back_is_menu = true;
        }
        return true;
    }

    boolean getCursorDynamic() {
        cur_dyn = 0;
        cur_dyn_x = cur_x;
        cur_dyn_y = cur_y;

        boolean is_our_dyn = true;

        // The fog layers are bitsets packing 32 columns per int, indexed by [x >> 5][y], with bit
        // (x & 31). With PORT_FOG above 2 the fog tests are skipped.
        if((canv.PORT_FOG < 2 && (canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0) ||
           (canv.PORT_FOG == 2 && (canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0) ||
           (canv.PORT_FOG > 2)) {
            if(Math.abs(map_dynamic[cur_y][cur_x]) <= 100 &&
               map_dynamic[cur_y][cur_x] != 0) {
                boolean is_unit = map_dynamic[cur_y][cur_x] > 0;
                // Each clan owns a block of 50 ids: clan c holds c*50+1 through (c+1)*50, for both
                // positive and negated values.
                if(is_unit) is_our_dyn = map_dynamic[cur_y][cur_x] > canv.own_clan * 50 &&
                                                 map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50;
                    else is_our_dyn = -map_dynamic[cur_y][cur_x] > canv.own_clan * 50 &&
                                               -map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50;

                // The byte at offset 5454 is read as unsigned after adding 1, so a value of -1
                // becomes 0 and 0 becomes 1. Only values other than 0 and -1 count as shown.
                boolean is_shown = is_unit ? un[map_dynamic[cur_y][cur_x] + 1616] > 0 :
                                             (un[-map_dynamic[cur_y][cur_x] + 5454] + 1 & 0xff) > 1;

                if(is_shown) {
                    if(canv.PORT_FOG >= 2) {
                        cur_dyn = map_dynamic[cur_y][cur_x];

                        return is_our_dyn;
                    }
                    else if((canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0 ||
                            (!is_unit && (un[-map_dynamic[cur_y][cur_x] + 6060] & 2) != 0)) {
                        cur_dyn = map_dynamic[cur_y][cur_x];

                        return is_our_dyn;
                    }
                }
            }

            // With a selection active, an enemy value in that clan's block of 100 starting at 1001
            // is taken as the target. False is returned because it is not ours.
            if(un_groups[0][50] > 0 && map_dynamic[cur_y][cur_x] >= (canv.own_clan ^ 1) * 100 + 1001 &&
               map_dynamic[cur_y][cur_x] < ((canv.own_clan ^ 1) + 1) * 100 + 1001) {
                cur_dyn = map_dynamic[cur_y][cur_x];

                return false;
            }
        }

        // The enemy clan is own_clan ^ 1, so only clans 0 and 1 are handled. An empty selection
        // searches our own units, otherwise enemies.
        int f_clan = un_groups[0][50] <= 0 ? canv.own_clan : canv.own_clan ^ 1;

        int best_dist = 10000, best_x = 0, best_y = 0;
        short best_dyn = 0;
        for(int y = Math.max(cur_y - 1, 0); y <= Math.min(cur_y + 1, ai.map_h - 1); y++) {
            for(int x = Math.max(cur_x - 1, 0); x <= Math.min(cur_x + 1, ai.map_w - 1); x++) {
                if((canv.PORT_FOG >= 2 || (canv.dark_fog[1][x >> 5][y] >> (x & 31) & 1) != 0) &&
                   (canv.PORT_FOG != 2 || (canv.dark_fog_cast[x >> 5][y] >> (x & 31) & 1) != 0)) {
                    if(map_dynamic[y][x] > f_clan * 50 && map_dynamic[y][x] <= (f_clan + 1) * 50 &&
                       un[map_dynamic[y][x] + 1616] > 0) {
                        // This is the squared pixel distance from the cursor cell to the unit,
                        // with cells 30 by 20 plus the unit's offsets. For example, one cell right
                        // with offset 5 gives 35 * 35 = 1225.
                        int cur_dist = ((x - cur_x) * 30 + un[map_dynamic[y][x] + 202]) * ((x - cur_x) * 30 + un[map_dynamic[y][x] + 202]) +
                                       ((y - cur_y) * 20 + un[map_dynamic[y][x] + 303]) * ((y - cur_y) * 20 + un[map_dynamic[y][x] + 303]);
                        if(best_dist > cur_dist) {
                            best_dist = cur_dist;
                            best_dyn = map_dynamic[y][x];
                            best_x = x;
                            best_y = y;
                        }
                    }
                }
            }
        }

        if(best_dyn > 0) {
            cur_dyn = best_dyn;
            cur_dyn_x = (byte)best_x;
            cur_dyn_y = (byte)best_y;
            is_our_dyn = f_clan == canv.own_clan;
        } else {
            is_our_dyn = true;
        }

        return is_our_dyn;
    }

    void getGroup(int x1, int y1, int x2, int y2) {
        clearCurrentGroup(0);

        for(int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for(int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                if(map_dynamic[y][x] > canv.own_clan * 50 && map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
                   un[map_dynamic[y][x] + 1616] > 0) {
                    // Slot 50 of each group row holds its count, slots 0 to 49 its members. Bit g
                    // at offset 2929 mirrors membership in group g, with group 0 being the current
                    // selection.
                    un_groups[0][un_groups[0][50]] = (byte)map_dynamic[y][x];
                    un[map_dynamic[y][x] + 2929] |= 1;
                    un_groups[0][50]++;
                }
            }
        }
        context_menu_open = false;
        cursor_territory_as_aim = false;
        setContextType();
    }

    void saveGroup(int group_from, int group_to) {
        if(un_groups[group_from][50] <= 0) return;

        clearCurrentGroup(group_to);

        for(int i = 0; i < un_groups[group_from][50]; i++) {
            // Numbered groups 1 to 4 are exclusive. A unit saved into one is first removed from
            // the others, and their later members shift down one slot.
            if(group_to > 0) for(int eu_i = 1; eu_i <= 4; eu_i++) {
                if((un[un_groups[group_from][i] + 2929] & 1 << eu_i) != 0) {
                    un[un_groups[group_from][i] + 2929] &= ~(1 << eu_i);
                    for(int eu_j = 0; eu_j < un_groups[eu_i][50]; eu_j++) {
                        if(un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
                            for(; eu_j < un_groups[eu_i][50] - 1; eu_j++) {
                                un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
                            }
                            un_groups[eu_i][50]--;

                            break;
                        }
                    }
                }
            }
            un_groups[group_to][i] = un_groups[group_from][i];
            un[un_groups[group_to][i] + 2929] |= 1 << group_to;
        }
        un_groups[group_to][50] = un_groups[group_from][50];

        // This keeps the numbered group involved, since group 0 is the lower value.
        group_curr = Math.max(group_from, group_to);
        if(group_to == 0) {
            context_menu_open = false;
            cursor_territory_as_aim = false;
            setContextType();
        }
    }

    void clearCurrentGroup(int group_nmb) {
        for(int i = 0; i < un_groups[group_nmb][50]; i++) {
            un[un_groups[group_nmb][i] + 2929] &= ~(1 << group_nmb);
        }
        un_groups[group_nmb][50] = 0;
        group_curr = 0;

        setContextType();
        if(group_nmb == 0 ) cursor_territory_as_aim = false;
    }

    void setContextType() {
        context_type = 0;
        context_moves_to_siege = 1;
        for(int i = 0; i < un_groups[0][50]; i++) {
            // context_type is the highest table-58 value over the selected units' types at offset
            // 2323. context_moves_to_siege drops to 0 if any type has a table-52 entry that is
            // non-negative and above the type itself.
            if(misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] > context_type)
                context_type = misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]];

            if(misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0 &&
               misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323])
                context_moves_to_siege = 0;
        }
    }

    void calcUnitsUnderFrame() {
        // A negative group_x means no frame anchor is set, and the old count is kept.
        if(group_x < 0) return;
        group_count = 0;
        for(int x = Math.min(cur_x, group_x); x <= Math.max(cur_x, group_x); x++) {
            for(int y = Math.min(cur_y, group_y); y <= Math.max(cur_y, group_y); y++) {
                if(map_dynamic[y][x] > canv.own_clan * 50 &&
                   map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
                   un[map_dynamic[y][x] + 1616] > 0) {
                    group_count++;
                }
            }
        }
    }

    void centryScreenOnGroup() {
        if(un_groups[0][50] <= 0) return;

        int x = 0, y = 0, dist_min = 1000, un_id = 0;
        int i;

        for(i = 0; i < un_groups[0][50]; i++) {
            x += un[un_groups[0][i] + 0];
            y += un[un_groups[0][i] + 101];
        }

        // The empty check above rules out division by zero here. The average truncates toward
        // zero.
        x /= un_groups[0][50];
        y /= un_groups[0][50];

        // The cursor goes to the member nearest the average by Manhattan distance, so it lands on
        // a unit and not on an empty centre.
        for(i = 0; i < un_groups[0][50]; i++) {
            int dist_cur = Math.abs(x - un[un_groups[0][i] + 0]) + Math.abs(y - un[un_groups[0][i] + 101]);
            if(dist_cur < dist_min) {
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

        // The view is 8 cells wide and the cursor is centred, then clamped to the map. For
        // example, cur_x 2 gives scr_x 0.
        ai.scr_x = (byte)ai.putInConstraints(cur_x - 4, 0, ai.map_w - 8);
        ai.scr_y = (byte)ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0, ai.map_h - ai.scr_h_curr);

        moveBooms(ai.scr_x - scr_x_old, ai.scr_y - scr_y_old);

        // Value 4 makes renderBackground skip the shifted copy and redraw the whole view.
        draw_back = 4;
    }
    // Shifts the explosion map and the active explosions by the given screen offset
    void moveBooms(int scr_x_old, int scr_y_old) {
        int i, j;
        // The values passed in are scroll deltas, not old positions. The loops run against the
        // shift direction so each source cell is read before it is overwritten, as with an
        // overlapping copy. Cells with no source cell are set to -1.
        for(i = scr_x_old < 0 ? 10 : 0; scr_x_old >= 0 && i < 11 || scr_x_old < 0 && i >= 0; i += scr_x_old < 0 ? -1 : 1) {
            for(j = scr_y_old < 0 ? GreatCanvas.scr_h + 2 - 1 : 0; scr_y_old >= 0 && j < GreatCanvas.scr_h + 2 || scr_y_old < 0 && j >= 0; j += scr_y_old < 0 ? -1 : 1) {
                if(i + scr_x_old >= 0 && j + scr_y_old >= 0 && i + scr_x_old < 11 && j + scr_y_old < GreatCanvas.scr_h + 2) {
                    map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
                } else {
                    map_boom[j][i] = -1;
                }
            }
        }
        // Explosions use -1 in row 1 to mark a free slot. Those pushed outside the 11 by (scr_h +
        // 2) cell grid are freed, with row 6 reset as well.
        for(i = 0; i < 50; i++) if(booms[1][i] != -1) {
            booms[2][i] -= scr_x_old;
            booms[3][i] -= scr_y_old;
            if(booms[2][i] < 0 || booms[3][i] < 0 || booms[2][i] >= 11 || booms[3][i] >= GreatCanvas.scr_h + 2) booms[1][i] = booms[6][i] = -1;
        }
    }

    void setCursorAnimation(short type) {
        cur_anim = type;
        cur_anim_x = cur_dyn_x;
        cur_anim_y = cur_dyn_y;
        cur_anim_tick = 0;
    }

    void setProductivity(int from, int to) {
        canv.PRODUCTIVITY = (byte)to;
        canv.PORT_DOUBLE_PAINT = to >= 2;
        canv.PORT_DOUBLE_MENU = to >= 2;
        canv.PORT_PANEL_ANIM = to >= 1;
        canv.PORT_SHADOWS = to >= 1;
        canv.PORT_TRANSPARENT_RADAR = to >= 1;
        canv.PORT_TRANSPARENT_PANELS = to >= 1;
        canv.PORT_UNIT_SELECTION = to >= 1;
        canv.PORT_FOG = (byte)(to >= 1 ? 0 : 1);

        if(menu_prev_ == 1) {
            int i, j;
            // Only when menu_prev_ is 1 and the level crosses 2 do live entries keep their path
            // with a different number of steps. For example, length 10 at step 4 leaves 6 steps;
            // it becomes length 16, 12 steps at half velocity. The reverse turns 16 at step 4 back
            // into 10, 6 steps at double velocity.
            if(from <= 1 && to >= 2) for(i = 0; i < 400; i++) {
                j = ai.fire_length[i] - ai.fire_step[i];
                if(j > 0) {
                    ai.fire_length[i] += j;
                    ai.fire_vel_x[i] /= 2;
                    ai.fire_vel_y[i] /= 2;
                }
            }
            if(from == 2 && to <= 1) for(i = 0; i < 400; i++) {
                j = ai.fire_length[i] - ai.fire_step[i];
                if(j > 0) {
                    ai.fire_length[i] -= j / 2;
                    ai.fire_vel_x[i] *= 2;
                    ai.fire_vel_y[i] *= 2;
                }
            }
        }

        if(to == 0) ai.scr_h_curr = (byte)(GreatCanvas.scr_h - Ai.scr_dh);
        ai.scr_h_curr = GreatCanvas.scr_h;

        // This keeps the view from running past the map's bottom row.
        if(menu_prev_ == 1) ai.scr_y = (byte)Math.min(ai.scr_y, ai.map_h - GreatCanvas.scr_h);

        last_radar_tick = -100;
    }
    void renderDynamic(boolean as_usual) {
        buf_g[0].setClip(0, 0, 1000, 1000);
        buf_g[1].setClip(0, 0, 1000, 1000);
        move_element = true;

        if(draw_back != -1) {
            buf_cur = 0;
            renderBackground();
        }

        if(ai.scr_x + 8 == ai.map_w) {
        }

        dyn_dx = -0;
        // At the bottom of the map the view is pulled up by the leftover of a partial 20px row.
        // With SSZ_H 310 and transparent panels, 310 % 20 = 10 gives -10. With opaque panels, 295
        // % 20 = 15 gives -5 + 15 = 10.
        dyn_dy = -(ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - ((canv.PORT_TRANSPARENT_PANELS ? GreatCanvas.SSZ_H :
                                                                         GreatCanvas.SSZ_H - 15) % 20)) % 20 : 0) +
                                                                         (canv.PORT_TRANSPARENT_PANELS ? 0 : 15);
        if(dyn_dx < -15) dyn_dx = -15;

        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx * 2, dyn_dy * 2, 0);
        if(!as_usual) {
            buf_cur = 0;
            buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
        }

        renderMain();
        renderCursor();

        // A side gets an inset bound only while the view can still scroll that way. At a map edge
        // the bound reaches past the screen edge.
        touch_rect_x1 = ai.scr_x <= 0 ? -1 : 30;
        touch_rect_y1 = ai.scr_y <= 0 ? -1 : 35;
        touch_rect_x2 = ai.scr_x + 8 < ai.map_w ? 210 : 241;
        touch_rect_y2 = ai.scr_y + ai.scr_h_curr < ai.map_h ? GreatCanvas.SSZ_H - 15 - 20 : GreatCanvas.SSZ_H + 1;
        move_element = false;
        dyn_dy = 0;
        dyn_dx = 0;

        renderObj(133, 0, 0, 1, 0);
        renderObj(134, 0, 0, 1, 0);

        if(!as_usual) {
            renderSprite(2133, 0, 0);
            buf_g[buf_cur].setClip(0, 0, 540, GreatCanvas.SSZ_H_BUF);
        }

        if(canv.game_state == 1 && panel_curr == -1)
            renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);

        renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);

        if(panel_anim >= 0 && as_usual) renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        else if(panel_curr >= 0 && as_usual) renderObj(panel_curr, panel_curr != 145 ? 120 : context_x, panel_curr != 145 ? (GreatCanvas.SSZ_H / 2) : context_y, 1, 0);
    }
    void renderBackground() {
        if(draw_back != 4) {
            buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 30 * 2, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 2, 0);
            buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
        }

        // When the height is not a multiple of 20, a partial row shows, so edge strips are 2 cells
        // deep instead of 1.
        f_k = GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1;
        // Values 0 to 3 redraw only the newly exposed left, right, top or bottom strip after the
        // buffer copy above. Other values redraw the full view plus a 1-cell margin.
        x_from = draw_back == 1 ? ai.scr_x + 8 - f_k : ai.scr_x - 1;
        x_to = draw_back == 0 ? ai.scr_x + 1 : ai.scr_x + 8 + 1;
        y_from = draw_back == 3 ? ai.scr_y + ai.scr_h_curr - f_k : ai.scr_y - 1;
        y_to = draw_back == 2 ? ai.scr_y + 1 : ai.scr_y + ai.scr_h_curr + 1;

        int y, x;
        for(y = y_from; y < y_to; y++) {
            if(y < 0 || y >= ai.map_h) continue;
            for(x = x_from; x < x_to; x++) {
                if(x < 0 || x >= ai.map_w) continue;
                renderSprite(location[map_back[y][x] & 0xff], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
            }
        }

        byte funnel_id;
        // Funnel sprites are drawn with offsets into neighbouring cells, so one extra cell is
        // scanned on each side. Each cell's list ends at a negative id.
        for(y = y_from - 1; y < y_to + 1; y++) {
            if(y < 0 || y >= ai.map_h) continue;
            for(x = x_from - 1; x < x_to + 1; x++) {
                if(x < 0 || x >= ai.map_w) continue;
                for(funnel_id = map_funnel[y][x]; funnel_id >= 0; funnel_id = funnel_next[funnel_id]) {
                    renderSprite(ai.getFunnel(funnel[5][funnel_id]) + funnel[6][funnel_id], (x - ai.scr_x) * 30 + funnel[2][funnel_id] - 90, (y - ai.scr_y) * 20 + funnel[3][funnel_id] - 60);
                }
            }
        }

        // This starts 4 cells left of and above the view, so cells outside it are drawn too.
        for(y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if(y < 0 || y >= ai.map_h) continue;
            for(x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; x++) {
                if(x < 0 || x >= ai.map_w) continue;
                renderCell(x, y, 0);
            }
        }

        // -1 marks the background as current, so renderDynamic skips the redraw.
        draw_back = -1;
    }
	
	void renderMain() {
        int fog_curr;
        // The scan starts four cells left of and above the view, so objects and explosions
        // anchored outside it still draw into it. Fog is worked out only for the view plus a
        // one-cell border; elsewhere fog_curr stays 0.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; ++y) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; ++x) {
                    if (x >= 0 && x < ai.map_w) {
                        fog_curr = 0;
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1) {
                            // Each dark_fog word holds 32 columns, so x = 37 reads bit 5 of word
                            // 1. A clear bit in dark_fog[0] (or in dark_fog_cast when PORT_FOG is
                            // 2) gives 2. A clear bit only in dark_fog[1] gives 1. PORT_FOG 3 and
                            // up ignores fog.
                            if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) == 0) {
                            	fog_curr = 1;
                            }
                            if (canv.PORT_FOG < 3 && fog_curr == 0) {

                            }
                        }
                        if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) {
                            if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1 && (canv.PORT_FOG >= 3 || fog_curr == 0)) {
                                renderUnit(map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                            }
                        } else {
                            renderCell(x, y, 1);
                        }
                        if ((canv.PORT_FOG >= 3 || fog_curr < 2) && x >= ai.scr_x - 3 && y >= ai.scr_y - 2 && x < ai.scr_x + 8 && y < ai.scr_y + ai.scr_h_curr) {
                            // Explosions form a linked list per screen cell. map_boom holds the
                            // head, booms[6] the next index, and a negative index ends the list.
                            // The +2 and +3 match the range test above, so both indices stay
                            // non-negative.
                            for (int i = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; i >= 0; i = booms[6][i]) {
                                renderAnimation(booms[0][i], (x - ai.scr_x) * 30 + booms[4][i], (y - ai.scr_y) * 20 + booms[5][i], booms[1][i], -1);
                            }
                        }
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1) {
                            if ((canv.PORT_FOG >= 3 || fog_curr == 0) && x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x <= ai.scr_x + 8 && y <= ai.scr_y + ai.scr_h_curr) {
                                renderFire(x - ai.scr_x, y - ai.scr_y);
                            }
                            // For a building, cur_dyn holds its negated id, so 6161-cur_dyn reads
                            // entry 6161+id.
                            if (panel_curr == 135 && un[6161 - cur_dyn] == x && un[6262 - cur_dyn] == y) {
                                // -90 and -60 are three cells (3*30, 3*20), the offset every cell
                                // overlay sprite here uses.
                                renderSprite(1830, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                            if (canv.PORT_FOG < 2 && fog_curr == 1) {
                                renderSprite(1852 + (canv.PORT_FOG), (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }
            }
        }
        if (cur_bu >= 0) {
            buf_g[buf_cur].setColor(0xFF00);
            // Clan c owns building ids c*50+1 to c*50+50; clan 0 owns 1..50.
            for (int i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50; ++i) {
                // ((v+1)&255) > 1 skips the bytes 0 and -1.
                if ((((un[5454 + i] + 1) & 255) > 1) && (un[6060 + i] & 1) == 0 && misc_data[misc_data_off[94] + un[5656 + i]] % 3 == 0) {
                    for(int j = 0; j < 20; ++j) {
                        // Each of the 20 segments joins point j to point j+1 of the table, so the
                        // table needs 21 points. Points scale by building_radius/20 around the
                        // cell centre, and 15,10 is half of a 30x20 cell.
                        drawLine(buf_g[buf_cur], dyn_dx + 15 + (un[5252 + i] - ai.scr_x) * 30 + mish_data[mish_data_off[8] + j * 2] * building_radius[canv.own_clan] / 20,
                                dyn_dy + 10 + (un[5353 + i] - ai.scr_y) * 20 + mish_data[mish_data_off[8] + j * 2 + 1] * building_radius[canv.own_clan] / 20,
                                dyn_dx + 15 + (un[5252 + i] - ai.scr_x) * 30 + mish_data[mish_data_off[8] + j * 2 + 2] * building_radius[canv.own_clan] / 20,
                                dyn_dy + 10 + (un[5353 + i] - ai.scr_y) * 20 + mish_data[mish_data_off[8] + j * 2 + 3] * building_radius[canv.own_clan] / 20);
                    }
                }
            }
        }
        if (canv.PORT_FOG < 3) {
            renderFog();
        }
    }

    void renderFog() {
        int fog_curr;
        boolean fog_to_draw = false;
        int fog_x = 0;
        for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; ++y) {
            if (y >= 0 && (y < ai.map_h)) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; ++x) {
                    if (x >= 0) {
                        if (x >= ai.map_w) {
                            if (fog_to_draw) {
                                // At the map edge the rectangle spans one cell past the last map
                                // column: x = map_w gives map_w - fog_x + 1 cells.
                                int cells_count = (x - fog_x) + 1;
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + (fog_x - ai.scr_x) * 30, dyn_dy + 10 + (y - ai.scr_y) * 20, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        } else {
                            fog_curr = 0;
                            if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) == 0) {
                            	fog_curr = 1;
                            }
                            if (fog_curr == 2 && !fog_to_draw) {
                                fog_to_draw = true;
                                fog_x = x;
                            }
                            // A run of dark cells is filled as one rectangle. It ends at a lit
                            // cell (width excludes that cell) or at the last visible column (width
                            // includes it). Example: dark columns 3..5 and lit 6 give 6-3+0 = 3
                            // cells. A run never carries into the next row.
                            if ((fog_curr < 2 || x + 1 >= ai.scr_x + 8 + 1) && fog_to_draw) {
                                int cells_count = (x - fog_x) + (fog_curr == 2 ? 1 : 0);
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + (fog_x - ai.scr_x) * 30, dyn_dy + 10 + (y - ai.scr_y) * 20, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        }
                    }
                }
            }
        }
        if (canv.PORT_FOG == 0) {
            for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; ++y) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; ++x) {
                        if (x >= 0 && x < ai.map_w) {
                            // The edge sprite goes on a dark cell with at least one explored
                            // neighbour among its four sides. The bounds tests keep the neighbours
                            // inside the map.
                            if (((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 && (x > 0 && (canv.dark_fog[0][x - 1 >> 5][y] >> (x - 1 & 31) & 1) != 0 || x < ai.map_w - 1 && (canv.dark_fog[0][x + 1 >> 5][y] >> (x + 1 & 31) & 1) != 0 || y > 0 && (canv.dark_fog[0][x >> 5][y - 1] >> (x & 31) & 1) != 0 || y < ai.map_h - 1 && (canv.dark_fog[0][x >> 5][y + 1] >> (x & 31) & 1) != 0)) {
                                renderSprite(1851, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }
            }
        }
    }

    void renderCell(int x, int y, int layer) {
        int obj_type;
        // Cell codes: 1..100 is a unit id, -1..-100 a building id, 1001..1200 a wall, and other
        // values from 128 up index location at value-128. Walls also pass the >=128 test, so
        // is_wall must be checked before is_obj.
        boolean is_bu = -map_dynamic[y][x] >= 1 && (-map_dynamic[y][x] <= 100);
        boolean is_wall = map_dynamic[y][x] >= 1001 && (map_dynamic[y][x] <= 1200);
        boolean is_obj = (map_dynamic[y][x] >= 128);
        if (is_bu) {
            obj_type = un[5656 + (-map_dynamic[y][x])];
        } else if (is_wall) {
            // 1001..1050 give type 15 and 1051..1100 type 16, repeating every 100.
            obj_type = 15 + (map_dynamic[y][x] - 1001) % 100 / 50;
        } else if (is_obj && map_dynamic[y][x] - 128 >= location_off[14]) {
            obj_type = location[map_dynamic[y][x] - 128];
        } else {
            obj_type = -1;
        }
        boolean dark_fogged = (layer == 1 && (canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0));
        // A cell left of or above the view is drawn only when its object's width (arr_i_byte[18])
        // or height (arr_i_byte[19]) reaches into the view.
        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && y < ai.scr_y + ai.scr_h_curr + 1 || obj_type >= 0 && x >= ai.scr_x - canv.arr_i_byte[18][obj_type] && y > ai.scr_y - canv.arr_i_byte[19][obj_type]) {
            if (dark_fogged) {
                if (obj_type < 0 || is_wall) {
                    return;
                }
                // A fogged object stays hidden only if every cell it covers is dark; the loops
                // stop at the first visible cell. On layer 1 the row above is checked too, unless
                // y is 0.
                for (int i = 0; i < canv.arr_i_byte[18][obj_type] && dark_fogged; ++i) {
                    for (int j = (y > 0 ? -layer : 0); j < canv.arr_i_byte[19][obj_type] && dark_fogged; ++j) {
                        if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][x + i >> 5][y + j] >> ((x + i) & 31)) & 1) == 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x + i >> 5][y + j] >> ((x + i) & 31)) & 1) == 0) {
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
                // A building is drawn once its cell is explored, or while it is seen when PORT_FOG
                // is 2, and always when PORT_FOG is above 2.
                if (canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0 || canv.PORT_FOG > 2) {
                    if ((un[6060 + (-map_dynamic[y][x])] & 2) == 0 && !(un[6363 + (-map_dynamic[y][x])] == x && un[6464 + (-map_dynamic[y][x])] == y && layer == 0)) {
                        // Draws the building into buffer 0, then leaves buf_cur equal to layer,
                        // whatever it held on entry.
                        buf_cur = 0;
                        renderObj(obj_type, (un[6363 + (-map_dynamic[y][x])] - ai.scr_x) * 30 - dyn_dx, (un[6464 + (-map_dynamic[y][x])] - ai.scr_y) * 20 - dyn_dy, 0, - map_dynamic[y][x]);
                        buf_cur = (byte) layer;
                    }
                    // Bit 2 of un[6060+id] marks the building as reached. renderCell1 draws it at
                    // its origin cell only once this bit is set, so a multi-cell building is drawn
                    // once, not once per cell.
                    un[6060 + (-map_dynamic[y][x])] |= 2;
                }
                if (un[6363 + (-map_dynamic[y][x])] == x && un[6464 + (-map_dynamic[y][x])] == y && (un[6060 + (-map_dynamic[y][x])] & 2) != 0) {
                    renderCell1(x, y, layer, obj_type);
                }
            } else if (is_wall) {
                // v/1101 picks wall_obj[0] for 1001..1100 and wall_obj[1] for 1101..1200.
                // (v-1001)%100/20 then adds 0..4, so 1145 gives wall_obj[1]+2.
                renderObj(wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            } else if (is_obj) {
                if (map_dynamic[y][x] - 128 < location_off[14]) {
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
        int n;
        renderObj(obj_type, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, - map_dynamic[y][x]);
        if (layer == 1 && ((un[5454 + (-map_dynamic[y][x])] + 1) & 0xFF) > 1) {
            int i = 0;
            // With a table value of 170, (170-100)/35 = 2 gives a 30 + 20 = 50 pixel bar, and the
            // same step picks frame sprite 1863+2. A table value of 0 makes the divisions below
            // throw.
            int bu_c_limit = (30 + (((misc_data[misc_data_off[59] + obj_type] & 0xFF) - 100) / 35) * 10);
            int el_w = canv.arr_i_byte[3][1399] & 0xFF;
            // A building id's clan is (id-1)/50.
            if (cur_dyn == map_dynamic[y][x] && ((-map_dynamic[y][x]) - 1) / 50 == canv.own_clan || (un[6060 + (-map_dynamic[y][x])] & 1) != 0) {
                renderSprite(1863 + ((misc_data[misc_data_off[59] + obj_type] & 0xFF) - 100) / 35, (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60);
                // The frame steps by thirds of the table value: full life gives 1399 - 2 (for
                // values 3 and up), and life 1 gives 1399.
                life_type = (un[6060 + (-map_dynamic[y][x])] & 1) == 0 ? 1399 - (((un[-map_dynamic[y][x] + 5454] & 0xFF) - 1) * 3) / (misc_data[misc_data_off[59] + obj_type] & 0xFF) : 1401;
                n = (un[-map_dynamic[y][x] + 5454] & 0xFF) * bu_c_limit / (misc_data[misc_data_off[59] + obj_type] & 0xFF);
                life_w = el_w;
                // Draws n/el_w full elements, then one element cut to n%el_w wide. For example, n
                // = 37 and el_w = 8 give 4 full elements and one 5 wide.
                for (; i < n / el_w; ++i) {
                    renderElement(life_type, life_x + life_w * i, life_y);
                }
                life_w = n % el_w;
                renderElement(life_type, life_x + i * el_w, life_y);
            }
            // The progress bar shows only for own buildings with a queued entry, un[6868+id] >= 0.
            if (un[6868 + (-map_dynamic[y][x])] >= 0 && ((-map_dynamic[y][x]) - 1) / 50 == canv.own_clan && (misc_data[misc_data_off[94] + obj_type] > 0 || obj_type == 4 || obj_type == 12)) {
                byte unit_curr;
                if (obj_type == 4 || obj_type == 12) {
                    unit_curr = 0;
                } else {
                    unit_curr = ai.un_types_curr[misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 95] + misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 96] + create_curr[(misc_data[misc_data_off[94] + obj_type])]] + un[6868 + (-map_dynamic[y][x])]]];
                }
                renderSprite(1863 + ((misc_data[misc_data_off[59] + obj_type] & 0xFF) - 100) / 35, (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60 + 5);
                // The divisor is un[6767+id] for types 4 and 12; otherwise it is a table value
                // times bu_counter_limit/10. If the divisor is zero, the division throws.
                n = un[6565 + (-map_dynamic[y][x])] * bu_c_limit / (obj_type == 4 || obj_type == 12 ? un[6767 + (-map_dynamic[y][x])] : misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[(misc_data[misc_data_off[94] + obj_type])] / 10);
                life_w = el_w;
                for (i = 0; i < n / el_w; ++i) {
                    renderElement(1400, life_x + life_w * i, life_y);
                }
                life_w = n % el_w;
                renderElement(1400, life_x + i * el_w, life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                // Subtracting map_dynamic adds the building id to the tick, so buildings run this
                // animation out of step with each other.
                renderAnimation(269, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 + (canv.arr_i_byte[18][obj_type] - 1) * 15, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 + (canv.arr_i_byte[19][obj_type] - 1) * 10, canv.global_tick - map_dynamic[y][x], -1);
            }
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                if (cur_dyn_tick >= 0) {
                    // Four corner pieces: +0 top left, +1 top right, +2 bottom left, +3 bottom
                    // right. A cur_dyn_tick below 0 uses still sprites instead.
                    renderAnimation(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                } else {
                    renderSprite(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                }
            }
        }
    }
	
	void renderCursor() 
	{
		if ( cur_anim >= 0 ) renderAnimation(cur_anim, (cur_anim_x - ai.scr_x) * 30, (cur_anim_y - ai.scr_y) * 20, cur_anim_tick, -1);
		
		if ( canv.PORT_DOUBLE_PAINT ) {
			if ( cur_bu >= 0 ) {
				// The footprint spans row 18 of arr_i_byte in columns and row 19 in rows. The fog
				// bitmaps pack 32 cells per int: x_ >> 5 picks the word and x_ & 31 picks the bit.
				// A PORT_FOG of 2 or more skips the dark_fog test, and any value other than 2
				// skips the dark_fog_cast test. Sprite 2044 marks a cell that is empty and visible
				// while is_cur_bu_set holds; 2045 marks any other cell.
				for ( int y_ = cur_y; y_ < cur_y + canv.arr_i_byte[19][cur_bu]; y_++ )
					for ( int x_ = cur_x; x_ < cur_x + canv.arr_i_byte[18][cur_bu]; x_++ )
						renderSprite( map_dynamic[y_][x_] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][x_ >> 5][y_] >> (x_ & 31)) & 1) != 0 && ((canv.dark_fog[1][x_ >> 5][y_] >> (x_ & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x_ >> 5][y_] >> (x_ & 31)) & 1) != 0) ? 2044 : 2045, (x_ - ai.scr_x) * 30 - draw_cur_dx, (y_ - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite(2019, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite(2020, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite(2021, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite(2022, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
				text_new_.setString((cur_x - ai.scr_x) * 30 + 2 - draw_cur_dx, (cur_y - 1 - ai.scr_y) * 20 + 9 - draw_cur_dy, 0, "" + mish_data[mish_data_off[6] + cur_bu] + "$", 0);
				text_new_.renderString(buf_g[buf_cur]);
			} else {
				renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy, canv.global_tick, -1);
				if ( un_groups[0][50] > 0 ) {
					text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7 - draw_cur_dx, (cur_y + 1 - ai.scr_y) * 20 + 4 - draw_cur_dy, 0, "" + un_groups[0][50], 0);
					text_new_.renderString(buf_g[buf_cur]);
				}
			}
			// The adaptive shift lasts one frame only and must be set again before each call.
			draw_cur_dy = draw_cur_dx = 0;
		} else {
		if ( cur_bu >= 0 ) {
			for ( int y_ = cur_y; y_ < cur_y + canv.arr_i_byte[19][cur_bu]; y_++ )
				for ( int x_ = cur_x; x_ < cur_x + canv.arr_i_byte[18][cur_bu]; x_++ )
					renderSprite( map_dynamic[y_][x_] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][x_ >> 5][y_] >> (x_ & 31)) & 1) != 0 && ((canv.dark_fog[1][x_ >> 5][y_] >> (x_ & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x_ >> 5][y_] >> (x_ & 31)) & 1) != 0) ? 2044 : 2045, (x_ - ai.scr_x) * 30, (y_ - ai.scr_y) * 20);
			renderSprite(2019, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
			renderSprite(2020, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
			renderSprite(2021, (cur_x - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
			renderSprite(2022, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
			text_new_.setString((cur_x - ai.scr_x) * 30 + 2, (cur_y - 1 - ai.scr_y) * 20 + 9, 0, "" + mish_data[mish_data_off[6] + cur_bu] + "$", 0);
			text_new_.renderString(buf_g[buf_cur]);
		} else {
			renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20, canv.global_tick, -1);
			if ( un_groups[0][50] > 0 ) {
				text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + un_groups[0][50], 0);
				text_new_.renderString(buf_g[buf_cur]);
			}
		}
		}
		if ( group_x >= 0 ) 
		{
			// Clamps the selection box to one cell left of and above the view, to column scr_x + 8
			// and to row scr_y + scr_h_curr.
			int x_from = Math.max(ai.scr_x - 1, Math.min(cur_x, group_x));
			int x_to =  Math.min(ai.scr_x + 8, Math.max(cur_x, group_x));
			int y_from = Math.max(ai.scr_y - 1, Math.min(cur_y, group_y));
			int y_to =  Math.min(ai.scr_y + ai.scr_h_curr, Math.max(cur_y, group_y));
		
			if ( canv.PORT_UNIT_SELECTION )
			 for ( int x_ = x_from; x_ <= x_to; x_++ )
					for ( int y_ = y_from; y_ <= y_to; y_++)
						renderSprite(2043, (x_ - ai.scr_x) * 30, (y_ - ai.scr_y) * 20);
			
			for ( int x_ = x_from; x_ <= x_to; x_++ ) {
				renderSprite(2039, (x_ - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
				renderSprite(2040, (x_ - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
			}
			for ( int y_ = y_from; y_ <= y_to; y_++ ) {
				renderSprite(2041, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (y_ - ai.scr_y) * 20);
				renderSprite(2042, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (y_ - ai.scr_y) * 20);
			}
			// Corners are drawn after the edges so that they cover the edge sprites at the box's
			// ends.
			renderSprite(2015, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
			renderSprite(2016, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
			renderSprite(2017, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
			renderSprite(2018, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
			
			text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + group_count, ~0);
			text_new_.renderString(buf_g[buf_cur]);
		}

	}

	void renderPanelTop(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) 
	{
		switch ( cur_slot ) {
			case 0: 
				if ( cur_slot_item == 0 ) {
					// A negative flash tick hides the indicator; any other value selects the
					// animation frame.
					if ( red_flash_tick[4] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[4], -1);
				} else if ( cur_slot_item == 1 ) {
					if ( red_flash_tick[6] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[6], -1);
				} else
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][0], ~0);
			break;
				
			case 1: 
				if ( cur_slot_item == 0 ) {		
					if ( canv.clan_stat[canv.own_clan][2] > canv.clan_stat[canv.own_clan][3] ) renderSprite(o_i_cur, x, y);
				} else if ( cur_slot_item == 1 ) {
					if ( red_flash_tick[8] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[8], -1);
				} else
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][2] + POW_DELIMITER + canv.clan_stat[canv.own_clan][3], ~0);
			break;
			
			case 2: 
				if ( cur_slot_item == 0 ) {
					if ( red_flash_tick[5] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[5], -1);
				} else if ( cur_slot_item == 1 ) {
						if ( red_flash_tick[7] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[7], -1);
				} else
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][4], red_flash_tick[5] >= 0 && red_flash_tick[5] <= 1 ? 0 : ~0);
			break;
			
			case 3:	
				if ( cur_slot_item == 0 ) {
					// This item must run before the other items of slot 3 and before renderRadar,
					// because radar_x and radar_y are the half-sizes, in cells, of the scanned
					// area.
					radar_x = x;
					radar_y = y;
				} else if ( cur_slot_item == 2 ) {
					if ( red_flash_tick[9] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[9], -1);
				} else {		
					if ( canv.PORT_TRANSPARENT_RADAR ) {
					// Centres the scan on column scr_x + 4 and on the middle screen row. Cells off
					// the map are skipped: with radar_x 20 and scr_x 10 the scan covers columns -6
					// to 33, but only 0 upward are drawn.
					int x_from = ai.scr_x + 4 - radar_x;
					int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;
					if ( canv.PORT_DOUBLE_PAINT )
						setClip(buf_g[buf_cur], dyn_dx + 15 - canv.draw_dx, dyn_dy + 10 - canv.draw_dy, x, y);
					else
						setClip(buf_g[buf_cur], dyn_dx + 15, dyn_dy + 10, x, y);
					for ( int j = 0; j < radar_y * 2; j++ )
						
					if ( y_from + j < 0 || y_from + j >= ai.map_h ) continue;
					else for ( int i = 0; i < radar_x * 2; i++ )
						// Клетка видна сквозь туман войны
						if ( (x_from + i >= 0 && x_from + i < ai.map_w) && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0)  ) {
							final short map_dyn = map_dynamic[y_from + j][x_from + i];
							
							if ( map_dyn >= 1 && map_dyn <= 100 ) {
								if ( canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0 ) {
								   
								// Ids 1 to 50 and 51 to 100 use sprite sets 4 apart, chosen by
								// (map_dyn - 1) / 50.
								renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2047 + ((map_dyn - 1) / 50) * 4, i - 90, j - 60);
			
								// Animation 285 plays only while the stored frame lies between 0
								// and the difference of its two frame-table entries.
								if ( un[map_dyn + 5151] >= 0 && un[map_dyn + 5151] <= canv.arr_i_short[6][285] - canv.arr_i_short[5][285] )
									renderAnimation(285, i, j, un[map_dyn + 5151], -1);
								}
							} else if ( -map_dyn >= 1 && -map_dyn <= 100 && (un[-map_dyn + 6060] >> 1 & 1) != 0 && un[-map_dyn + 5252] == x_from + i && un[-map_dyn + 5353] == y_from + j )
								renderSprite(((-map_dyn - 1) / 50) * 4 + 2047, i - 90, j - 60);
						}
					
					// Restores the full-buffer clip so that later drawing is not confined to the
					// radar box.
					setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
					}
					
				}
				break;
				
			case 4: 
				if ( canv.PORT_TRANSPARENT_RADAR ) {
					renderSprite(o_i_cur, x, y);
				} else {
				// The radar buffer is rebuilt at most once every 10 ticks; between rebuilds the
				// last image is reused.
				if ( canv.global_tick - last_radar_tick >= 10 ) renderRadar(o_i_cur + 1);
				if ( canv.PORT_DOUBLE_PAINT )
					buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15 - canv.draw_dx) * 2, (dyn_dy + 10 - canv.draw_dy) * 2, 0);
				else
					buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15) * 2, (dyn_dy + 10) * 2, 0);
				}
				break;
				
			case 5:
				renderSprite((canv.PORT_TRANSPARENT_PANELS ? 0 : 1) + o_i_cur, x, y);
				break;
			
			case 15: {
					int touch_cell = 3 * 3;
					touch_coords[0][touch_cell] = 0;
					touch_coords[1][touch_cell] = 0;
					// Touch slot 9 (3 * 3) gets zeros in rows 0 and 1. Rows 2 and 3 get table rows
					// 3 and 4 for this sprite, plus the position, plus 5.
					touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur] + x + 5;
					touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur] + y + 5;
				}
				break;
		}	
	}
	
	// Отрисовка мини-карты в отдельный буфер
	void renderRadar(int sprite) 
	{
		// Drawing goes into buffer 2, which case 4 of renderPanelTop copies at doubled
		// coordinates. buf_cur must be restored before returning.
		tmp_buf_cur = buf_cur;
		buf_cur = 2;
		renderSprite(sprite, -15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), -10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
		int x_from = ai.scr_x + 4 - radar_x;
		int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;
		for ( int j = 0; j < radar_y * 2; j++ )
			if ( y_from + j < 0 || y_from + j >= ai.map_h ) continue;
			else for ( int i = 0; i < radar_x * 2; i++ )
				if ( (x_from + i >= 0 && x_from + i < ai.map_w) && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0) ) {
					final short map_dyn = map_dynamic[y_from + j][x_from + i];
					
					if ( map_dyn >= 1 && map_dyn <= 100 ) {
						if ( canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0 ) {
						
						renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2047 + ((map_dyn - 1) / 50) * 4, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), j - 60 - 10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
					}
					} else if ( -map_dyn >= 1 && -map_dyn <= 100 && (un[-map_dyn + 6060] >> 1 & 1) != 0 && un[-map_dyn + 5252] == x_from + i && un[-map_dyn + 5353] == y_from + j )
						renderSprite(((-map_dyn - 1) / 50) * 4 + 2047, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), j - 60 - 10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
				}
		last_radar_tick = canv.global_tick;
		
		buf_cur = tmp_buf_cur;
	}
	
	void renderFire(int x, int y)
	{
		// Walks this cell's shots as a list chained through fire_next, stopping at a negative
		// index. map_fire is read one row and one column past the cell.
		for ( int i = ai.map_fire[y + 1][x + 1]; i >= 0; i = ai.fire_next[i] )
		{
			int dx = x * 30 + ai.fire_dx[i] + 15 - 90;
			// The shot is lifted by a share of fire_height that shrinks as fire_step grows. With
			// height 20 and length 9, step 0 lifts 20 pixels and step 9 lifts 20 * 1 / 10 = 2,
			// using integer division.
			int dy = y * 20 + ai.fire_dy[i] - ( ai.fire_height[i] * (ai.fire_length[i] + 1 - ai.fire_step[i]) / (ai.fire_length[i] + 1)) + 10 - 60 - 10;
			switch ( misc_data[misc_data_off[48] + ai.fire_type[i]] ) {
				case 0:
					renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 32 + 1277 + ai.fire_orient[i], dx, dy);
				break;
				
				case 1:
					renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 32 + 1341 + ai.fire_orient[i], dx, dy);
				break;
				
				case 2: {
					byte fire_type = ai.fire_type[i];
					final byte      FIRE_SMOKE_THRESHOLD = 0,	
									SMOKE_TAIL_SEGMENTS = 7;
					final int SMOKE_SPRITE = 1440,
							  SMOKE_CONE_SPRITE = 1405;
					
					if ( 0 != 0 ) dy -= misc_data[misc_data_off[50] + 15 - ai.fire_length[i] + ai.fire_step[i] * 2] - misc_data[misc_data_off[50] + 15 - ai.fire_length[i]];
					if ( ai.fire_trace[1][0][i] >= FIRE_SMOKE_THRESHOLD )
						renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 16 + SMOKE_CONE_SPRITE + ai.fire_orient[i], dx, dy);
					int sx = dx, sy = dy;
					if ( misc_data[misc_data_off[49] + ai.fire_type[i]] == 0 ) {
					}
					// Each point advances 4 sevenths of a segment with double painting and 2
					// sevenths otherwise.
					final int sv = (4 / (canv.PORT_DOUBLE_PAINT ? 1 : 2)), ss_max = 7;
					int ss = sv, trace_count = 0;
					int j;
					// Точки дымового следа вдоль траектории
					for ( j = 0; j < 4 && (ai.fire_trace[0][j][i] != 0 || ai.fire_trace[1][j][i] != 0); j++ )
					{
						for ( ; ss < ss_max && trace_count < SMOKE_TAIL_SEGMENTS; ss += sv, trace_count++ ) {
							// Each sample point sits at ss/7 of the current trace segment, and ss
							// carries its remainder past 7 into the next segment. With sv = 2,
							// segment 0 gets points at 2/7, 4/7 and 6/7, and segment 1 starts at
							// 1/7. At most 7 points are kept, so each row of fire_smoke_coords
							// needs 7 entries.
							fire_smoke_coords[0][trace_count] = (short)(ai.fire_trace[0][j][i] * ss / ss_max + sx);
							fire_smoke_coords[1][trace_count] = (short)(ai.fire_trace[1][j][i] * ss / ss_max + sy);
						}
						ss -= ss_max;
						sx += ai.fire_trace[0][j][i];
						sy += ai.fire_trace[1][j][i];						
					}
					// If the first segment's vertical step is at least 0, the cone is drawn first
					// and the smoke runs from the first point to the last. Otherwise the smoke
					// runs from last to first and the cone is drawn on top afterwards.
					for ( j = (ai.fire_trace[1][0][i] >= FIRE_SMOKE_THRESHOLD ? 0 : trace_count - 1); (ai.fire_trace[1][0][i] >= FIRE_SMOKE_THRESHOLD && j < trace_count) || (ai.fire_trace[1][0][i] < FIRE_SMOKE_THRESHOLD && j >= 0); j += (ai.fire_trace[1][0][i] >= FIRE_SMOKE_THRESHOLD ? 1 : -1) ) 
						renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * SMOKE_TAIL_SEGMENTS + SMOKE_SPRITE + j, fire_smoke_coords[0][j], fire_smoke_coords[1][j]);
					if ( ai.fire_trace[1][0][i] < FIRE_SMOKE_THRESHOLD )
						renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 16 + SMOKE_CONE_SPRITE + ai.fire_orient[i], dx, dy);
					}				
				break;
				
				case 3:
					// Type 3 plays animation 59 at frame fire_step - 1, without the -90/-60 shift
					// used by the sprite types.
					renderAnimation(59, ai.fire_dx[i] + x * 30, ai.fire_dy[i] + y * 20, ai.fire_step[i] - 1, i);
				break;
			}
		}
	}

	void renderPanelBottom(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        switch(cur_slot)
        {
        case 15: // '\017'
            // && binds tighter than ||, so this is (item 1 or 2) or game state 1.
            if(cur_slot_item > 0 && cur_slot_item < 3 || canv.game_state == 1)
            {
                // Outside game state 1, items 1 and 2 map to entries 0 and 1 of table 66. In state
                // 1, item 0 maps to entry 0.
                int touch_cell = misc_data[misc_data_off[66] + cur_slot_item - (canv.game_state != 1 ? 1 : 0)];
                // Rows 0 and 1 hold the element's position. Rows 2 and 3 hold its arr_i_byte row 3
                // and row 4 values.
                touch_coords[0][touch_cell] = x;
                touch_coords[1][touch_cell] = y;
                touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            }
            return;

        case 6: // '\006'
            // Without transparent panels the sprite one index further on is used.
            renderSprite((canv.PORT_TRANSPARENT_PANELS ? 0 : 1) + o_i_cur, x, y);
            return;
        }
        if(canv.game_state == 2)
        {
            if(cur_slot > 2 && cur_slot < 5 && cur_slot_item > 1)
            {
                // In game state 2, slot 3 item 2 shows "-" and slot 4 item 2 shows "+". Items
                // above 2 show entry 0 or 1 of table 66.
                text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? (cur_slot == 3 ? "-" : "+") : "" + (int)misc_data[misc_data_off[66] + cur_slot - 3], cur_slot_item == 2 ? -1 : 1);
                return;
            }
        } else
        {
            // Uses red_flash_tick[cur_slot - 2], so slot 1 must not carry an item 1 here.
            if(cur_slot_item == 1 && red_flash_tick[cur_slot + 0 - 2] >= 0)
                renderAnimation(o_i_cur, x, y, red_flash_tick[cur_slot + 0 - 2], -1);
            // Slots count from 1 and group_curr from 0. The selected group also gets its sprite
            // and text style 2 instead of 1.
            if(cur_slot - 1 == group_curr)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(cur_slot_item > 1)
                {
                    // Default font: shift the text 2px down and 1px left
                    if (ImageFont.defaultFont && cur_slot_item != 2) { y += 2; x -= 1; }
                    text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, "" + (int)(cur_slot_item == 2 ? un_groups[cur_slot - 1][50] : misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item == 2 ? -1 : 2);
                }
                return;
            }
            if(cur_slot_item > 1)
            {
                // Default font: shift the text 2px down and 1px left
                if (ImageFont.defaultFont && cur_slot_item != 2) { y += 2; x -= 1; }
                text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, "" + (int)(cur_slot_item == 2 ? un_groups[cur_slot - 1][50] : misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item == 2 ? -1 : 1);
                return;
            }
        }
    }

    void renderPanelUnits(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        // Two-level lookup: table 96 + 2*set gives a start inside table 95 + 2*set for the current
        // create_curr. menu_pos then steps from that start. Set 1 uses tables 97 and 98.
        byte unit_pos = misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos];
        byte unit_curr = ai.un_types_curr[unit_pos];
        switch(cur_slot)
        {
        case 4: // '\004'
            text_new_.setFixedString(x, y, 1, unit_pos + 49);
            return;

        case 5: // '\005'
            renderSprite((int) create_icons_[misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos]] + o_i_cur, x, y);
            return;

        case 6: // '\006'
            text_new_.setString(x, y, 1, "" + (int)menu_unit_count[menu_pos], -1);
            return;

        case 7: // '\007'
            text_new_.setString(x, y, 1, "" + (int)un_data[4][unit_curr], -1);
            return;

        case 8: // '\b'
            text_new_.setString(x, y, 1, "" + (int)un_data[2][unit_curr], -1);
            return;

        case 9: // '\t'
            // Shows 10 minus the stored value, so a stored 3 displays 7.
            text_new_.setString(x, y, 1, "" + (10 - un_data[0][unit_curr]), -1);
            return;

        case 10: // '\n'
            // Multiply before dividing so the scale keeps precision: a price of 150 with factor 8
            // shows 150*8/10 = 120.
            text_new_.setString(x, y, 1, "" + mish_data[mish_data_off[5] + unit_curr] * ai.un_price_decr[0] / 10, -1);
            return;

        case 0: // '\0'
            // Arrows are drawn only when there is a previous or next entry.
            if(menu_pos > 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[10] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
            }
            return;

        case 1: // '\001'
            if(menu_pos < menu_count - 1)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[11] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
            }
            return;

        case 2: // '\002'
            // "+" is hidden at the cap of 50 units and "-" is hidden at 0.
            if(menu_unit_count[menu_pos] < 50)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[12] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
            }
            return;

        case 3: // '\003'
            if(menu_unit_count[menu_pos] > 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[13] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
            }
            return;

        case 15: // '\017'
            int touch_cell;
            switch(cur_slot_item)
            {
            case 0: // '\0'
                touch_cell = 4;
                break;

            case 1: // '\001'
                touch_cell = 6;
                break;

            case 2: // '\002'
                touch_cell = 2;
                break;

            case 3: // '\003'
                touch_cell = 8;
                break;

            case 4: // '\004'
                touch_cell = 1;
                break;

            case 5: // '\005'
                touch_cell = 0;
                break;

            case 6: // '\006'
                touch_cell = 3;
                break;

            default:
                touch_cell = 5;
                break;
            }
            touch_coords[0][touch_cell] = x;
            touch_coords[1][touch_cell] = y;
            touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            return;

        case 11: // '\013'
            // The bar is drawn only for the entry at position un[-cur_dyn + 6868].
            if(menu_pos == un[-cur_dyn + 6868])
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                int i = 0;
                // Health bar: n is the fill on a 0..52 scale. The limit multiplies before dividing
                // by 10, so a base of 12 with a factor of 15 gives 18, and a counter of 9 gives n
                // = 9*52/18 = 26.
                int bu_c_limit = misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[misc_data[misc_data_off[94] + un[-cur_dyn + 5656]]] / 10;
                int n = (un[-cur_dyn + 6565] * 52) / bu_c_limit;
                // full segments first, then the remainder
                while(i < n / ((int)canv.arr_i_byte[3][1402] & 0xff)) 
                {
					life_w = (int)canv.arr_i_byte[3][1402] & 0xff;
                    renderElement(o_i_cur, (life_w * i) + x, y);                	
                    i++;
                }
				// The last element goes at x+24 with life_w = 26 % 8 = 2. It is drawn even when
				// the remainder is 0. life_w is set right before each renderElement call, so keep
				// that order.
				life_w = n % ((int)canv.arr_i_byte[3][1402] & 0xff);
				renderElement(o_i_cur, (((int)canv.arr_i_byte[3][1402] & 0xff) * i) + x, y);
            }
            return;
        }
    }

    void renderPanelBuildings(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        byte bu_pos = misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos];
        byte bu_curr = misc_data[misc_data_off[93] + bu_pos];
        switch(cur_slot)
        {
        case 5: // '\005'
            text_new_.setString(x, y, 1, "" + (int)misc_data[misc_data_off[61] + bu_curr], -1);
            return;

        case 4: // '\004'
            text_new_.setString(x, y, 1, "" + (int)mish_data[mish_data_off[6] + bu_curr], -1);
            return;

        case 0: // '\0'
            if(menu_pos > 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[10] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
            }
            return;

        case 1: // '\001'
            if(menu_pos < menu_count - 1)
            {
                if(cur_slot_item == 0)
                {
                	renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[11] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
            }
            return;

        case 2: // '\002'
            text_new_.setFixedString(x, y, 1, bu_pos + 63);
            return;

        case 3: // '\003'
            renderSprite((int) bu_create_icons_[bu_pos] + o_i_cur, x, y);
            return;

        case 15: // '\017'
            int touch_cell;
            if(cur_slot_item == 0)
                touch_cell = 4;
            else
            if(cur_slot_item == 1)
                touch_cell = 6;
            else
            if(cur_slot_item == 2)
                touch_cell = 0;
            else
            if(cur_slot_item == 3)
                touch_cell = 3;
            else
                touch_cell = 5;
            touch_coords[0][touch_cell] = x;
            touch_coords[1][touch_cell] = y;
            touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            return;
        }
    }

    void renderPanelLabs(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        switch(cur_slot)
        {
        case 0: // '\0'
            // A negative un[-cur_dyn + 6868] means no upgrade is running. Arrows show only then,
            // and only when keyUpgradeNext is non-negative for that direction.
            if(un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, -1) >= 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[10] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
            }
            return;

        case 1: // '\001'
            if(un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, 1) >= 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[11] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
            }
            return;

        case 2: // '\002'
            // Item 0 records the top-left and item 1 gives the size. The index is built once, and
            // clearing the flag skips rebuilding on later frames.
            if(text_to_built)
            {
                if(cur_slot_item == 0)
                {
                    text_x = x;
                    text_y = y;
                } else
                {
                    text_w = x - text_x;
                    text_h = y - text_y;
                    text_new_.buildIndex(text_x, text_y, text_w, text_h, 1, menu_pos + 61, 1);
                    text_to_built = false;
                }
            }
            if(cur_slot_item == 1)
            {
                text_new_.renderRawtext(buf_g[buf_cur]);
                // Scroll arrows are drawn only with the default font. There is a down arrow while
                // lines remain below and an up arrow once scrolled.
                if (!ImageFont.defaultFont) return;
                if(text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line)
                    renderSprite(2036, 207, text_y - 16);
                if(text_new_.rawtext_first_line > 0)
                    renderSprite(2035, 265, text_y - 16);
            }
            return;
        
        case 3: // '\003'
            if(cur_slot_item == 0)
            {
                renderSprite(menu_pos + o_i_cur, x, y);
                return;
            }
            // Upgrade flags are bits of a long indexed by menu_pos, so positions run 0..63.
            if((ai.upgrades_allowed & 1L << menu_pos) == 0L)
            {
                renderSprite(o_i_cur, x, y);
                return;
            }
            if((ai.upgrades_made & 1L << menu_pos) != 0L && un[-cur_dyn + 6868] < 0)
                renderSprite(o_i_cur + 1, x, y);
            return;

        case 4: // '\004'
            text_new_.setString(x, y, 1, "" + (int)mish_data[mish_data_off[7] + menu_pos], -1);
            return;

        case 5: // '\005'
            if(un[-cur_dyn + 6868] >= 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                } else
                {
                	// Progress on a 34-wide bar: 20 of 40 gives 17.
                	life_w = ((un[-cur_dyn + 6565] * 34) / un[-cur_dyn + 6767]);
                    renderElement(o_i_cur, x, y);
                	return;
                }
            }
            return;

        case 15: // '\017'
            int touch_cell;
            if(cur_slot_item == 0)
                touch_cell = 4;
            else
            if(cur_slot_item == 1)
                touch_cell = 6;
            else
            if(cur_slot_item == 2)
                touch_cell = 0;
            else
            if(cur_slot_item == 3)
                touch_cell = 3;
            else
                touch_cell = 5;
            touch_coords[0][touch_cell] = x;
            touch_coords[1][touch_cell] = y;
            touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            // These touch zones mirror the arrow conditions above, with a fixed size of 50 by 45.
            // Cell 8 scrolls down and cell 2 scrolls up.
            if (!ImageFont.defaultFont) return;
            if(text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line)
            {
                touch_coords[0][8] = 182;
                touch_coords[1][8] = text_y - 35;
                touch_coords[2][8] = 50;
                touch_coords[3][8] = 45;
            }
            if(text_new_.rawtext_first_line > 0)
            {
                touch_coords[0][2] = 240;
                touch_coords[1][2] = text_y - 35;
                touch_coords[2][2] = 50;
                touch_coords[3][2] = 45;
            }
            return;
        }
    }

    void renderPanelName(int cur_slot, int o_i_cur, int x, int y)
    {
    }

    void renderPanelText(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        int header_curr = -1;
        // Header choice: a shown building erase takes the building's string at 63 + its index.
        // Texts 12..21 and 61..84 read table 82 at text_curr + 7. Texts below 12, or menu 17, read
        // table 82 at menu_curr. Texts 22..60 and 101 and above get no header.
        if(menu_curr < 0 && bu_erase_shown)
            header_curr = un[-cur_dyn + 5656] + 63;
        else
        if(menu_curr != 17 && text_curr >= 12)
        {
            if(text_curr < 101 && (text_curr < 22 || text_curr >= 61))
            {
                if(text_curr < 85)
                    header_curr = misc_data[misc_data_off[82] + text_curr - 12 + 19];
                else
                if(text_curr < 94)
                    header_curr = (text_curr + 63 - 85) + ((text_curr - 85 != 8) ? 0 : 7);
                else
                if(text_curr < 101)
                    header_curr = (text_curr + 49) - 94;
                else
                    header_curr = -1;
            }
        } else
        {
            header_curr = misc_data[misc_data_off[82] + menu_curr] + 0;
        }
        boolean bGotHeader = (header_curr >= 0) ? true : false;
        // For this menu the header exists only when strDialogWindowHeader is set, whatever
        // header_curr says.
        if (menu_curr == MENU_HC_QUESTION)
        {
        	bGotHeader = (strDialogWindowHeader != null) ? true : false;
        }

        switch (cur_slot)
        {
        case 0: // '\0'
            if(bGotHeader)
            {
                switch(cur_slot_item)
                {
                case 0: // '\0'
                    if (menu_curr != MENU_HC_QUESTION)
                    {
                	    text_new_.setFixedString(x, y, 1, header_curr);
                    }
                    else
                    {
                	    text_new_.setString(x, y, 1, strDialogWindowHeader, -1);		                    	
                    }
                    return;

                case 1: // '\001'
                    renderSprite(o_i_cur, x, y);
                    return;
                }
            }
            return;

        case 1: // '\001'
            // The text body's top-left corner is the first item after the header row, or item 0
            // when there is no header.
            if((bGotHeader && cur_slot_item == 1 || !bGotHeader && cur_slot_item == 0) && text_to_built)
            {
                text_x = x;
                text_y = y;
            }
            return;

        case 2: // '\002'
            if(text_to_built)
            {
                text_w = x - text_x;
                text_h = y - text_y;
                if (menu_curr == MENU_HC_QUESTION)
                {
    	            if (strDialogWindowText != null)
    	            {
    	                text_new_.buildIndexHC(text_x, text_y, text_w, text_h, strDialogWindowText, 3);
    	            }
    	            else
    	            {
    		    		DrawText.S2DBuilded_Clear();
    	            }                    	
                }
                else
                {
	                // Menus 15 and 17 use style 2, all others style 1. The last argument is 0 for
	                // menu 17. It is 3 for texts 12..60 outside menus 30 and 31, and for text 126.
	                // Otherwise it is 1.
	                text_new_.buildIndex(text_x, text_y, text_w, text_h, (menu_curr != 17 && menu_curr != 15) ? 1 : 2, text_curr, (menu_curr == 17) ? 0 : ((((text_curr >= 12) && (text_curr < 61) && menu_curr != 30 && menu_curr != 31) || (text_curr == 126)) ? 3 : 1));
                }
                // The layout is built once per text; renderRawtext below redraws it every frame.
                text_to_built = false;
            }
            text_new_.renderRawtext(buf_g[buf_cur]);
            return;

        case 3: // '\003'
            // The down arrow hides at the end of the text and the up arrow at its start.
            if(!text_new_.txt_end)
            {
                if(cur_slot_item == 0)
                {
                	renderElement(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[13] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
            }
            return;

        case 4: // '\004'
            if(!text_new_.txt_start)
            {
                if(cur_slot_item == 0)
                {
                	renderElement(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[12] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
            }
            return;

        case 5: // '\005'
            if(menu_curr == 30 || menu_curr == 31)
                renderSprite(licence_curr + o_i_cur, x, ImageFont.defaultFont ? (y + 14) : y);
            return;

        case 15: // '\017'
            int touch_cell;
            if(cur_slot_item == 0)
                touch_cell = 8;
            else
                touch_cell = 2;
            touch_coords[0][touch_cell] = x;
            touch_coords[1][touch_cell] = y;
            touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            return;
        }
    }

	void renderPanelMenu(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		
		switch(cur_slot)
		{
			case 0:
				if (misc_data[misc_data_off[82] + menu_curr] >= 0)
				{
					switch(cur_slot_item)
					{
						case 0:
							if (menu_curr == MENU_HC_CUSTOM_MENU) {
								if (strHCCustomMenuHeader != null)
									text_new_.setString(x, y, 1, strHCCustomMenuHeader, -1);
								break;
							} else if (menu_curr == 1) {
								text_new_.setFixedStringHC(x, y, 1, 51);
								break;
							}
							text_new_.setFixedString(x, y, 1, misc_data[misc_data_off[82] + menu_curr]);
							break;
						case 1:
							renderSprite(o_i_cur, x, y);
							break;
					}
				}
				break;
			case 1:
				if (menu_to_built)
				{
					if (menu_curr == MENU_HC_CUSTOM_MENU && strHCCustomMenuHeader != null)
						text_y = y;
					// A negative header id means no header. In that case item 0, not item 1, marks
					// the top of the text area.
					if (misc_data[misc_data_off[82] + menu_curr] >= 0 && cur_slot_item == 1 || misc_data[misc_data_off[82] + menu_curr] < 0 && cur_slot_item == 0)
						text_y = y;
				}
				break;
			case 2:
				if (menu_to_built)
				{
					text_h = y - text_y;
					// When the minimum and maximum productivity are equal, menu 11 shows only its
					// first entry.
					if (canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY && menu_curr == 11)
						menu_count = 1;
					else
					if (menu_curr == MENU_HC_CUSTOM_MENU)
						menu_count = mnuHCCustomMenu.length;
					else
					{
						// Table 81 holds start offsets, so a menu's entry count is the next menu's
						// start minus its own. For example, starts 5 and 9 give 4 entries.
						menu_count = misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr];
						// The main menu drops one standard entry, then inserts each enabled extra
						// at the next position from 2 up. For example, with no WAP URL but a
						// tell-a-friend text, tell-a-friend takes position 2.
						if (menu_curr == 0) {
							menu_count--;
							int iHiddenSubMenus = 0;
							if (Porting.strWapUrl != null) {
								menu_count++;
								iHCMenuMoreGamesPos = 2 + iHiddenSubMenus;
								iHiddenSubMenus++;
							}
							if (Porting.strTellAFriendSMSText != null) {
								iHCMenuTellAFriendPos = 2 + iHiddenSubMenus;
								menu_count++;
								iHiddenSubMenus++;
							}
							if (YourCraft.enabled()) {
								menu_count++;
								iHCMenuAchievementsPos = 2 + iHiddenSubMenus;
							}
						}
					}
					// menu_y first holds the list height. If that is taller than the text area,
					// the list starts at the top and only whole rows that fit are shown; otherwise
					// the list is centred.
					menu_y = menu_count * MENU_INTERVAL - 5;
					if (menu_y > text_h)
					{
						menu_y = text_y + 2;
						menu_on_screen_count = text_h / MENU_INTERVAL;
					}
					else
					{
						menu_y = text_y + (text_h - menu_y) / 2 + 2;
						menu_on_screen_count = menu_count;
					}
					// Keep the selection and the scroll window inside 0..menu_count after the
					// count has changed.
					if (menu_pos >= menu_count)
						menu_pos = 0;
					if (menu_first_line > menu_pos)
						menu_first_line = menu_pos;
					if (menu_first_line + menu_on_screen_count > menu_count)
						menu_first_line = Math.max(0, menu_count - menu_on_screen_count);
					// Layout is computed once; set menu_to_built again to recompute it.
					menu_to_built = false;
				}
				// "std_mnu_num" - index among the standard menu entries, not counting the additional ones
				int std_mnu_num = 0;
				byte menu_dy = 0;
				if (menu_curr == 0) {
					if (Porting.strWapUrl != null && menu_first_line > iHCMenuMoreGamesPos) {
						std_mnu_num--;
					}
					if (Porting.strTellAFriendSMSText != null && menu_first_line > iHCMenuTellAFriendPos) {
						std_mnu_num--;
					}
					if (YourCraft.enabled() && menu_first_line > iHCMenuAchievementsPos) {
						std_mnu_num--;
					}
				}

				int cur_mnu_pos = 0;
				for (int i = 0; i < menu_on_screen_count; i++)
				{
					int cur_mnu_y = menu_y + MENU_INTERVAL * cur_mnu_pos - menu_dy;
					// While scrolling, the selected row and the row it moves to are shifted by
					// menu_ddir.
					if (menu_ddir != 0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + menu_ddir == menu_first_line + cur_mnu_pos))
						cur_mnu_y -= menu_ddir;
					int cur_std_mnu_txt = -1;
					if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos) {
						text_new_.setFixedString(120, cur_mnu_y, 1, 4);
						if (menu_first_line + cur_mnu_pos == menu_pos)
							iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
					} else
					if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos) {
						text_new_.setFixedStringHC(120, cur_mnu_y, 1, 0);
						if (menu_first_line + cur_mnu_pos == menu_pos)
							iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
					} else
					if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos) {
						text_new_.setFixedStringHC(120, cur_mnu_y, 1, 35);
						if (menu_first_line + cur_mnu_pos == menu_pos)
							iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
					} else {
						// This skips one standard entry, matching the decrement of menu_count on
						// the main menu.
						if (menu_curr == 0 && menu_first_line + i == menu_count - 1) {
							std_mnu_num += 1; // the last line shows the next standard entry
						}
						strCurrentMenuItem = null;
						if (menu_curr == MENU_HC_CUSTOM_MENU)
							strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
						else {
							// In menu 11, the first entry chooses its text by sound state, and the
							// others are offset by canv.PRODUCTIVITY.
							cur_std_mnu_txt = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + std_mnu_num + menu_first_line] + (menu_curr == 11 ? (std_mnu_num == 0 ? (SoundManager.SoundIsOn ? 1 : 0) : canv.PRODUCTIVITY) : 0);
						}
						if (strCurrentMenuItem != null) {
							text_new_.setString(120, cur_mnu_y, 1, strCurrentMenuItem, -1);
							if (menu_first_line + cur_mnu_pos == menu_pos)
								iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
							strCurrentMenuItem = null;
						} else if (cur_std_mnu_txt > -1) {
							text_new_.setFixedString(120, cur_mnu_y, 1, cur_std_mnu_txt);
							if (menu_first_line + cur_mnu_pos == menu_pos)
								iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
						}
						std_mnu_num++;
					}
					if (menu_first_line + cur_mnu_pos == menu_pos)
					{
						// The half width is averaged with the previous value while scrolling, so
						// the marker moves smoothly. It is capped at 139.
						iCurrentMenuWidth >>= 1;
						if (menu_ddir != 0)
							menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
						else
							menu_pos_w = iCurrentMenuWidth;
						if (menu_pos_w > 139)
							menu_pos_w = 139;
					}
					cur_mnu_pos++;
				}
				break;
			case 3:
				// The down arrow is hidden only when the last page is visible and the last entry
				// is selected.
				if (!(menu_first_line + menu_on_screen_count >= menu_count && menu_pos >= menu_count - 1))
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					{
						// A negative red_flash_tick means no animation frame is drawn.
						if (red_flash_tick[13] >= 0)
							renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
					}
				}
				break;
			case 4:
				if (menu_first_line > 0 || menu_pos > 0)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					{
						if (red_flash_tick[12] >= 0)
							renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
					}
				}
				break;
			case 15:
			{
				int touch_idx;
				if (cur_slot_item == 0)	touch_idx = 8;
				else					touch_idx = 2;
				// Rows 0 and 1 take the slot position; rows 2 and 3 copy arr_i_byte rows 3 and 4
				// for the element.
				touch_coords[0][touch_idx] = x;
				touch_coords[1][touch_idx] = y;
				touch_coords[2][touch_idx] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][touch_idx] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		}
	}

	void renderPanelDialog(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		// Table 139 gives the dialog's start and table 141 the speaker per line. The speaker
		// offsets the sprite and the text ids 97, 101 and 105.
		byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos];
		switch(cur_slot)
		{
			case 0:
				if (dialog_tick == 0 && cur_slot_item == 0)
					renderSprite(o_i_cur + dia_speaker, x, y);
				else
				if (dialog_tick < 0 && cur_slot_item == 1 || dialog_tick > 1 && cur_slot_item == 2)
					renderAnimation(o_i_cur + dia_speaker, x, y, (dialog_tick > 0 ? (dialog_tick - 1) : (-dialog_tick - 1)), -1);
				break;
			case 1:
				// Slot 1 records the text's top-left corner, and slot 2 uses it, so slot 1 has to
				// be handled first.
				if (text_to_built)
				{
					text_x = x;
					text_y = y;
				}
				break;
			case 2:
				if (text_to_built)
				{
					text_w = x - text_x;
					text_h = y - text_y;
					// The text index is built once per text_to_built, but the raw text is drawn
					// every call.
					text_new_.buildIndex(text_x, text_y, text_w, text_h, 2, text_curr, 0);
					text_to_built = false;
				}
				text_new_.renderRawtext(buf_g[buf_cur]);
				break;
			case 3:
				if (!text_new_.txt_end)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					{
						if (red_flash_tick[13] >= 0)
							renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
					}
				}
				break;
			case 4:
				if (!text_new_.txt_start)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					{
						if (red_flash_tick[12] >= 0)
							renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
					}
				}
				break;
			case 5:
				text_new_.setFixedString(x, ImageFont.defaultFont ? y - 1 : y, 0, dia_speaker + 97);
				break;
			case 6:
				text_new_.setFixedString(x, y, 0, dia_speaker + 101);
				break;
			case 7:
				text_new_.setFixedString(x, ImageFont.defaultFont ? y + 4 : y, 0, dia_speaker + 105);
				break;
			case 15:
			{
				int touch_idx;
				if (cur_slot_item == 0)	touch_idx = 8;
				else					touch_idx = 2;
				touch_coords[0][touch_idx] = x;
				touch_coords[1][touch_idx] = y;
				touch_coords[2][touch_idx] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][touch_idx] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		}
	}

	void renderPanelStat(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		// This is true when exactly one side holds. For menu 12, every slot except 6 is drawn; for
		// any other menu, only slot 6 is drawn.
		if ((cur_slot != 6 || menu_curr != 12) && (cur_slot == 6 || menu_curr == 12))
		{
			switch(cur_slot)
			{
			case 0:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 0, 109);
					break;
				case 1:
					// Each tick counts as 100 ms. For example, global_tick 36610 gives 3,661,000
					// ms, which shows as 01:01:01. Hours do not wrap, so the hours field can grow
					// past two digits.
					int seconds = canv.global_tick * 100 / 1000 % 60;
					int minutes = canv.global_tick * 100 / 60000 % 60;
					int hours = canv.global_tick * 100 / 3600000;
					text_new_.setString(x, y, 2, (hours < 10 ? "0" : "") + hours + (minutes < 10 ? ":0" : ":") + minutes + (seconds < 10 ? ":0" : ":") + seconds, -1);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					if (menu_curr == 12) {
						renderSprite(o_i_cur, x, y);
					}
					break;
				}
				break;
			case 1:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 1, 110);
					break;
				case 1:
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][5], -1);
					break;
				}
				break;
			case 2:
				text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][6], -1);
				break;
			case 3:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 1, 111);
					break;
				case 1:
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][7], -1);
					break;
				}
				break;
			case 4:
				text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][8], -1);
				break;
			case 5:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 0, 112);
					break;
				case 1:
					text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][9], -1);
					break;
				}
				break;
			case 6:
				switch(cur_slot_item)
				{
				case 0:
					// Game type 0 uses text 79 + level_curr; any other type uses text 86.
					text_new_.setFixedString(x, y, 1, (game_type_curr == 0 ? level_curr : 7) + 79);
					break;
				case 1:
					if (ImageFont.defaultFont) {
						// shift the level name down for the default font
						y += 5;
					}
					// Levels 0..6 use fixed names. Later levels use the downloaded name, and draw
					// nothing if it is null.
					if (level_curr <= 6) {
						text_new_.setFixedString(x, y, 1, level_curr + 87);
					} else
					if (strCurrentDownloadedLevelName != null) {
						text_new_.setString(x, y, 1, strCurrentDownloadedLevelName, -1);
					}
					break;
				}
				break;
			case 7:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 0, 113);
					break;
				case 1:
					text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][(game_type_curr == 0 ? 10 : 9)], -1);
					break;
				}
				break;
			}
		}
	}

	void renderPanelMission(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		if (cur_slot == 0)
		{
			switch(cur_slot_item)
			{
			case 0:
				renderSprite(o_i_cur, x, y);
				break;
			case 1:
				switch(peru_stage)
				{
				case 1:
				case 2:
				case 3:
					// Stages 1..3 play animations 295..297, stage 4 plays 298 + level_curr, and
					// any other stage draws nothing.
					renderAnimation(295+peru_stage-1, x, y, peru_tick, -1);
					break;
				case 4:
					renderAnimation(298+level_curr, x, y, peru_tick, -1);
					break;
				}
				break;
			}
		}
		if (cur_slot == 15)
		{
			int touch_idx;
			if (cur_slot_item == 0)			touch_idx = 4;
			else if (cur_slot_item == 1)	touch_idx = 6;
			else							touch_idx = 5;
			touch_coords[0][touch_idx] = x;
			touch_coords[1][touch_idx] = y;
			touch_coords[2][touch_idx] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch_idx] = canv.arr_i_byte[4][o_i_cur];
		}
	}

	void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		switch(cur_slot)
		{
			case 0:
				text_new_.setString(x, y, 1, balance_curr, -1);
				break;
			case 1:
			case 2:
			case 3:
				// Slot n shows list row menu_first_line + n - 1, and only if that many rows exist.
				if (menu_count >= cur_slot)
				{
					switch(cur_slot_item)
					{
						case 0:
							if (menu_pos == menu_first_line + cur_slot - 1)
								renderSprite(o_i_cur, x, y);
							break;
						case 1:
						case 2:
						case 3:
							// In column 3, a map_get of 1 shows ">" and 0 shows the info text.
							// Values of 2 or more show no text there, but draw the item 4 sprite.
							if (cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] == 1)
								text_new_.setString(x, y, 2, ">", 0);
							else
							if (cur_slot_item != 3 || map_get[menu_first_line + cur_slot - 1] == 0)
								text_new_.setString(x, y, cur_slot_item == 1 ? 1 : (cur_slot_item == 2 ? 0 : 2),
									map_info[cur_slot_item - 1][menu_first_line + cur_slot - 1], -1);
							break;
						case 4:
							if (map_get[menu_first_line + cur_slot - 1] >= 2)
								renderSprite(o_i_cur, x, y);
							break;
					}
				}
				break;
			case 4:
				if (menu_first_line + menu_on_screen_count < menu_count)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					if (red_flash_tick[13] >= 0)
						renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
				}
				break;
			case 5:
				if (menu_first_line > 0)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					if (red_flash_tick[12] >= 0)
						renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
				}
				break;
			case 15:
			{
				int touch_idx;
				if (cur_slot_item == 0)			touch_idx = 8;
				else if (cur_slot_item == 1)	touch_idx = 2;
				else if (cur_slot_item == 2)	touch_idx = 1;
				else if (cur_slot_item == 3)	touch_idx = 3;
				else							touch_idx = 7;
				touch_coords[0][touch_idx] = x;
				touch_coords[1][touch_idx] = y;
				// The mask reads the byte as 0..255 instead of a negative value.
				touch_coords[2][touch_idx] = canv.arr_i_byte[3][o_i_cur] & 0xff;
				touch_coords[3][touch_idx] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		}
	}


	void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			// The softkey is hidden when any branch below holds. The first branch reads the menu's
			// bit in the per-menu bitset at misc_data_off[90]: byte menu_curr >> 3, bit menu_curr
			// & 7. For example, menu 12 reads byte 1, bit 4.
			if (canv.game_state == 0 && (misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
					&& (back_is_menu || cur_slot_item > 0)
					&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack)
					&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK)
					&& (menu_curr != 3 || Porting.strSupportURL == null)
					|| canv.game_state == 0 && ((menu_curr == MENU_HC_QUESTION && (!bDialogWindowLSK && bDialogWindowMenuBack))
													|| (menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK)
													|| (menu_curr == 3 && Porting.strSupportURL == null))
					|| (cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && (!bDialogWindowLSK)))
				return;

			// Item 2 is the flash animation and item 1 is the icon. Menu 3 shows the
			// ICO_DOWNLOADABLE text in place of the icon sprite.
			if (cur_slot_item == 2){
				if(red_flash_tick[14] >= 0 && menu_curr != 3){
					renderAnimation(o_i_cur, x, y, red_flash_tick[14], -1);
				}
			}  else if(menu_curr == 3 && cur_slot_item == 1)
				text_new_.setString(x + 4, y + 3, 0, ICO_DOWNLOADABLE, -1);
			else{
				// The next sprite frame is used in game state 1 when no panel is open and cur_bu
				// is negative.
				renderSprite(o_i_cur + ((cur_slot_item == 1 && panel_curr == -1 && canv.game_state == 1 && cur_bu < 0) ? 1 : 0), x, y);
			}
				
			break;

		case 1:
			// Same test as the left softkey, using the bitset at misc_data_off[91]. In game state
			// 1 the key is also hidden when nothing is selected and un_groups[0][50] is zero or
			// less.
			if (canv.game_state == 0 && (misc_data[misc_data_off[91] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
					&& (back_is_menu || cur_slot_item > 0)
					&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack)
					&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK)
					|| canv.game_state == 0 && ((menu_curr == MENU_HC_QUESTION && (!bDialogWindowRSK && bDialogWindowMenuBack)) 
													   || (menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK))
					|| (cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && (!bDialogWindowRSK))
					|| (canv.game_state == 1 && (panel_curr < 0) && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0))
				return;
			
			if (cur_slot_item == 2) {
				if(red_flash_tick[15] >= 0) 
					renderAnimation(o_i_cur, x, y, red_flash_tick[15], -1);
			} else {
				renderSprite(o_i_cur + 
						((cur_slot_item == 1 && cur_bu < 0 && group_x < 0 && cur_bu_rally == 0 && panel_curr == -1 && canv.game_state == 1 && un_groups[0][50] == 0)?1:0), 
						x, y);
			}
			break;

		case 15:
			int cell;
			if(cur_slot_item == 0) // left softkey
				cell = 10;
			else // right softkey
				cell = 11;
			
			// Touch rectangles are stored column-wise, with rows 0..3 holding x, y, w and h. Cells
			// 10 and 11 belong to the softkeys. Width and height come from rows 3 and 4 of
			// arr_i_byte.
			touch_coords[0][cell] = x; // x, y, w, h
			touch_coords[1][cell] = y;
			touch_coords[2][cell] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][cell] = canv.arr_i_byte[4][o_i_cur];

			break;
		}
	}

	void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			// Context goes here
			renderSprite(o_i_cur + context_type, x, y);
			break;

		default:
			// Slot 0 is the header, so slots 1..context_type+2 are rows. Row r matches menu_pos
			// r-1 and its label byte.
			if(cur_slot <= context_type + 2) {
			switch (cur_slot_item) {
			case 0:
				if (cur_slot - 1 == menu_pos) {
					// Hover :
					renderSprite(o_i_cur, x, y);
				}
				break;

			case 1:
				// Icon :
				renderElement(o_i_cur + ((cur_slot == 3) ? context_moves_to_siege : 0), x, y);
				break;

			case 2:
				// Context text :
				text_new_.setString(x, y, 0, "" + misc_data[misc_data_off[66] + cur_slot - 1], (cur_slot - 1 == menu_pos) ? 2 : 1);
				break;
			}
			break;
		}}
	}

	void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			// Context goes here
			if(context_type > 0)
				renderSprite(o_i_cur + (context_menu_open ? context_type : 0), x, y);
			break;

		case 1:
			// The count badge is drawn only when un_groups[0][50] is positive.
			if(un_groups[0][50] > 0) {
				switch (cur_slot_item) {
				case 0:
					renderSprite(o_i_cur, x, y);
					break;

				case 1:
					text_new_.setString(x, y, 1, "" + (int)un_groups[0][50], -1);
					break;
				}
			}
			break;

		case 15:
			// Items 0, 1 and 2 map to touch cells 2, 4 and 6.
			int touch_cell = cur_slot_item * 2 + 2;
			touch_coords[0][touch_cell] = x; // x, y, w, h
			touch_coords[1][touch_cell] = y;
			touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
			break;

		default:
			// Context menu item goes here
			if(context_menu_open && cur_slot <= context_type + 1) {
			switch (cur_slot_item) {
			case 0:
				if (cur_slot == menu_pos) {
					// Hover :
					renderSprite(o_i_cur, x, y);
				}
				break;

			case 1:
				// Icon :
				renderElement(o_i_cur + ((cur_slot == 2) ? context_moves_to_siege : 0), x, y);
				break;

			case 2:
				// Context text :
				text_new_.setString(x, y, 0, "" + misc_data[misc_data_off[66] + cur_slot], (cur_slot == menu_pos) ? 2 : 1);
				break;
			}}
			break;
		}
	}

	void renderMinimap() {
		// A pending draw_back rebuilds the background into buffer 0 first. Buffer 1 then copies it
		// and gets the cursor drawn on top, clipped to the minimap.
		if (draw_back != -1) {
			buf_cur = 0;
			renderBackgroundMinimap();
		}

		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);

		setClip(buf_g[buf_cur], dyn_dx + 15 + minimap_x, dyn_dy + 10 + minimap_y, minimap_w, minimap_h);

		renderSprite(2062, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200, minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
		
		// Clip is reset to the full 540-wide buffer for later drawing.
		setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
	}

	void renderBackgroundMinimap() {
		int x, y, x_from, y_from, x_pos, x_length, c_add, idx, x_type, y_to, x_to, y_add;
		short map_dyn;

		// With draw_back at 4, the ranges below cover the whole minimap rectangle.
		draw_back = 4;

		if (draw_back == 4) {
			renderDynamic(false);

			draw_back = 4;
			if (minimap_set_cur) {
				minimap_cur_x = ai.scr_x + 4;
				minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
				minimap_set_cur = false;
			}

			// The visible width is capped at 200 px. minimap_dx is in cells, centred on the cursor
			// and clamped to [0, map_w - visible cells]. With scale 2, map_w 150 and cursor 100,
			// 100 cells are visible and dx = clamp(50, 0, 50) = 50.
			if (ai.map_w * minimap_scale < 200) {
				minimap_w = ai.map_w * minimap_scale;
				minimap_dx = 0;
			} else {
				minimap_w = 200;
				minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w / 2 / minimap_scale, 0, 
						ai.map_w - minimap_w / minimap_scale);
			}

			if (ai.map_h * minimap_scale < MINIMAP_H) {
				minimap_h = ai.map_h * minimap_scale;
				minimap_dy = 0;
			} else {
				minimap_h = MINIMAP_H;
				minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h / 2 / minimap_scale, 0, 
						ai.map_h - minimap_h / minimap_scale);
			}

			// Centres the minimap in a 240-wide area.
			minimap_x = (240 - minimap_w) / 2;
			minimap_y = (GreatCanvas.SSZ_H - minimap_h) / 2;
			
			renderSprite(2063, minimap_x - 90, minimap_y - 60);
			renderSprite(2064, minimap_x + minimap_w - 90, minimap_y - 60);
			renderSprite(2065, minimap_x + minimap_w - 90, minimap_y + minimap_h - 60);
			renderSprite(2066, minimap_x - 90, minimap_y + minimap_h - 60);
			
			// Frame edges are tiled every 20 px between the corner sprites.
			for (x = 0; x < minimap_w; x += 20)
				renderSprite(2067, minimap_x + x - 90, minimap_y - 60);
			for (y = 0; y < minimap_h; y += 20)
				renderSprite(2068, minimap_x + minimap_w - 90, minimap_y + y - 60);
			for (x = 0; x < minimap_w; x += 20)
				renderSprite(2069, minimap_x + x - 90, minimap_y + minimap_h - 60);
			for (y = 0; y < minimap_h; y += 20)
				renderSprite(2070, minimap_x - 90, minimap_y + y - 60);
			
			buf_g[buf_cur].setColor(0x721);
			fillRect(buf_g[buf_cur], dyn_dx + 15 + minimap_x, dyn_dy + 10 + minimap_y, minimap_w, minimap_h);
		} else {
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 20 * 2, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 2, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}

		setClip(buf_g[buf_cur], dyn_dx + 15 + minimap_x, dyn_dy + 10 + minimap_y, minimap_w, minimap_h);

		x_from = (draw_back == 1) ? minimap_x + minimap_w - 20 : minimap_x;
		x_to = (draw_back == 0) ? minimap_x + 20 : minimap_x + minimap_w;
		y_from = (draw_back == 3) ? minimap_y + minimap_h - 20 : (minimap_y);
		y_to = (draw_back == 2) ? (minimap_y + 1) : (minimap_y + minimap_h);
		x_pos = x_length = 0;
		x_type = c_add = -1;

		for (y = y_from; y < y_to; y += minimap_scale) {
			for (x = x_from; x < x_to; x += minimap_scale) {
				map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx + (x - minimap_x) / minimap_scale];
				y_add = 0;

				if (canv.PORT_FOG < 2) {
					// dark_fog holds 32 cells per int: word x >> 5, bit x & 31. A clear bit in
					// layer 0 marks the cell -101.
					if((canv.dark_fog[0][(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale]
							>> ((minimap_dx + (x - minimap_x) / minimap_scale) & 0x1f) & 1) == 0) {
						map_dyn = -101;
					} else {
						// A clear bit in layer 1 selects the alternate colour tables (offsets
						// 76..78). It also clears values 1..100 unless bit 1 of their un entry is
						// set.
						if((canv.dark_fog[1][(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale]
								>> ((minimap_dx + (x - minimap_x) / minimap_scale) & 0x1f) & 1) == 0) {
							if (-map_dyn >= 1 && -map_dyn <= 100 && 
									(un[-map_dyn + 6060] >> 1 & 1) == 0)
								map_dyn = 0;
							y_add = 3;
						}
					}
				}

				if (canv.PORT_FOG == 2) {
					if((canv.dark_fog_cast[(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale]
							>> ((minimap_dx + (x - minimap_x) / minimap_scale) & 0x1f) & 1) == 0) {
						map_dyn = -101;
					} 
				}

				// Find the first color interval the cell value falls into
				for (idx = 0; idx < 15; idx++) {
					// The first of 15 thresholds at or above the value picks the colour. A value
					// above all of them draws nothing for that cell.
					if (map_dyn <= mish_data[mish_data_off[3] + idx]) {
						// Equal neighbouring cells are merged into one fillRect of x_length cells.
						// On the last column the pending run is flushed. Resetting x_type to -1
						// forces the next row to start a new run.
						if (x >= x_to - minimap_scale) {
							if (x_type != misc_data[misc_data_off[79] + idx] || c_add != y_add) {
								fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale, minimap_scale);
								buf_g[buf_cur].setColor((misc_data[misc_data_off[73 + y_add] + idx] & 0xff),
										(misc_data[misc_data_off[74 + y_add] + idx] & 0xff),
										(misc_data[misc_data_off[75 + y_add] + idx] & 0xff));
								fillRect(buf_g[buf_cur], dyn_dx + 15 + x, dyn_dy + 10 + y, minimap_scale, minimap_scale);
							} else {
								x_length++;
								fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale, minimap_scale);
							}
							x_length = 0;
							x_type = -1;
						} else if (x_type != misc_data[misc_data_off[79] + idx] || c_add != y_add) {
							if (x_length > 0)
								fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale, minimap_scale);
							x_length = 1;
							x_type = misc_data[misc_data_off[79] + idx];
							x_pos = x;
							c_add = y_add;
							buf_g[buf_cur].setColor((misc_data[misc_data_off[73 + y_add] + idx] & 0xff),
									(misc_data[misc_data_off[74 + y_add] + idx] & 0xff),
									(misc_data[misc_data_off[75 + y_add] + idx] & 0xff));
						} else
							x_length++;
						break;
					}
				}
			}
		}

		// Starting the 20 px grid at -(dy*scale)%20 keeps it aligned with map cells while
		// scrolling. With dy 7 and scale 2, it starts 14 px earlier.
		for (y = y_from - (minimap_dy * minimap_scale) % 20; y < y_to; y += 20)
			for (x = x_from - (minimap_dx * minimap_scale) % 20; x < x_to; x += 20) {
				renderSprite(2071, x, y);
			}

		setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
		// -1 marks the background as current, so later frames only copy it.
		draw_back = -1;
	}

	void renderMenu() 
	{
		// temp keeps the last regular menu so that achievements (101) and leaderboards (31) return
		// to it.
		if(menu_curr != 101 && menu_curr != 31) temp = menu_curr;
		
		if (menu_curr == 101)
		{
			DGC.showAchievements();
			menu_curr = temp;
		}
		else
		if (menu_curr == 31)
		{
			DGC.showLeaderboards();
			menu_curr = temp;
		}
		else
		{
			// iDefence > 0 keeps this menu drawn as menu 3, and it is restored at the end of the
			// call.
			if(menu_curr == MENU_HC_ABOUT_DEFENCE)
			{
				iDefence++;
				menu_curr = 3;
			}
			else
				iDefence = 0;
				
			if (draw_back != -1) {
				buf_cur = 0;
				if (back_is_menu || menu_curr == MENU_HC_QUESTION && bDialogWindowMenuBack || menu_curr == MENU_HC_CUSTOM_MENU) {
					buf_g[buf_cur].setClip(0, 0, 540, GreatCanvas.SSZ_H_BUF);
					buf_g[buf_cur].setColor(0x30a);
					buf_g[buf_cur].fillRect(0, 0, 540, GreatCanvas.SSZ_H_BUF);
					renderSprite(2134, 0, 0);
				} else
					renderDynamic(false);
				draw_back = -1;
			}
	
			buf_cur = 1;
			buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
			if (peru_tick >= 0) {
				if (peru_stage == 0)
					renderAnimation(294, 0, 0, peru_tick, -1);
				else if (level_curr == 0)
					renderSprite(2221, 0, 0);
			}
			if (panel_anim >= 0)
				renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
			else{
			int iMnuYShift = 0;
				if(back_is_menu) 
				{
					// With back_is_menu, screens 208 and 180 high shift the menu down 5 and 15 px.
					if(GreatCanvas.SSZ_H == 208) iMnuYShift = 5;
					else if(GreatCanvas.SSZ_H == 180) iMnuYShift = 15;
				}
				
							
				if (menu_curr == 12 || menu_curr == 9)
					renderObj(141, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
				else if (menu_curr == 62 || menu_curr == 16)
					if (menu_curr == 16 && level_curr == 1)
						if(PaymentAPI.getInstance().isProductOwned("com.dorredex.artofwar2.tnb"))renderObj(142, 120, GreatCanvas.SSZ_H / 2 + ((GreatCanvas.SSZ_H == 208 && back_is_menu) ? 5 : (GreatCanvas.SSZ_H == 180 && back_is_menu) ? 15 : 0), 1, 0);
						else
						{
						    // Switching to menu 9 keeps the next frame from launching the activity
						    // again.
						    AppCtrl.context.startActivity(new Intent(AppCtrl.context, ProductsActivity.class));
							menu_curr = 9;
						}
					else
						renderObj(142, 120, GreatCanvas.SSZ_H / 2 + ((GreatCanvas.SSZ_H == 208 && back_is_menu) ? 5 : (GreatCanvas.SSZ_H == 180 && back_is_menu) ? 15 : 0), 1, 0);
				else if (menu_curr == 18) 
				{
					renderObj(140, 120, GreatCanvas.SSZ_H / 2, 1, 0);
					
				}				
				else if (menu_curr == 8) renderObj(143, 120, GreatCanvas.SSZ_H / 2, 1, 0);
				else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0) {
					panel_is_text = false;
					renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
					// The highlight sprite is chosen by row width. For example, menu_pos_w 75
					// gives sprite 1905, and widths under 50 give 1902.
					renderSprite(1902 + Math.max((menu_pos_w - 40) / 10, 0), 30, menu_y + (menu_pos - menu_first_line) * MENU_INTERVAL + 3 - 0 + MENU_INTERVAL / 2 * menu_ddir - 60);
				} else {
					panel_is_text = true;
					renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
				}
			}
			if(menu_curr == 0)
			{
				buf_g[buf_cur].drawImage(canv.btn_link, 240 + 123, GreatCanvas.SSZ_H_BUF / 2 + 70, 20);
				buf_g[buf_cur].setClip(0, 0, 540, GreatCanvas.SSZ_H_BUF);
			}
			
			// The bottom object 144 is skipped while the substituted menu is restored.
			if(iDefence > 0)
			{
				menu_curr = MENU_HC_ABOUT_DEFENCE;
			}
			else
				renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
		}
	}
	

	/**
	 * The footprint is arr_i_byte[18] cells wide and arr_i_byte[19] tall and must lie inside
	 * map_dynamic. Fog rows pack 32 columns per int: column x is bit x&31 of word x>>5. With
	 * PORT_FOG below 2 both fog layers must be open at every cell, with PORT_FOG 2 the single cast
	 * layer must be. Even when every cell is clear, the result is still is_cur_bu_set.
	 */
	boolean checkTerritory(int x, int y, int bu_type) { // провер€етс€ на
															// возможность
															// поставить в
															// текущую клетку
															// строение
		for (int y_i = y; y_i < y + canv.arr_i_byte[19][bu_type]; y_i++) {
			for (int x_i = x; x_i < x + canv.arr_i_byte[18][bu_type]; x_i++) {

				if (map_dynamic[y_i][x_i] != 0
						|| ((canv.PORT_FOG < 2)
								&& (((canv.dark_fog[0][x_i >> 5][y_i] >> (x_i & 31)) & 1) == 0 || (canv.dark_fog[1][x_i >> 5][y_i] >> (x_i & 31) & 1) == 0))
						|| (canv.PORT_FOG == 2)
						&& ((canv.dark_fog_cast[x_i >> 5][y_i] >> (x_i & 31) & 1) == 0)) {
					return false;
				}
			}
		}

		return is_cur_bu_set;
	}

	/**
	 * Slots for a clan run from clan*50+1 to clan*50+50, so clan 0 uses 1..50 and clan 1 uses
	 * 51..100. The counter is a byte, so only clans whose last slot stays below 128 fit. Returns
	 * false when the clan already has 50 buildings or no slot is free.
	 */
	boolean createBuilding(byte bu_type, int x, int y, int clan, int base,
			boolean build_fast) { // строит строение определенного типа в
									// указанном месте
		if (canv.clan_stat[clan][1] < 50) {
			for (byte cu_i = (byte) (clan * 50 + 1); cu_i <= (clan + 1)
					* 50; cu_i++) {
				// A slot is free while its hit points are 0.
				if (un[cu_i + 5454] == 0) {
					un[cu_i + 6363] = (byte) x;
					un[cu_i + 6464] = (byte) y;
					// Centre cell, e.g. a footprint 3 wide placed at x=10 gives 11.
					un[cu_i + 5252] = (byte) (x + canv.arr_i_byte[18][bu_type] / 2); // определ€
																						// центр
																						// строени€
					un[cu_i + 5353] = (byte) (y + canv.arr_i_byte[19][bu_type] / 2);

					un[cu_i + 6161] = (byte) (un[cu_i + 6363]
							+ canv.arr_i_byte[18][bu_type] - 1);
					un[cu_i + 6262] = (byte) (un[cu_i + 6464]
							+ canv.arr_i_byte[19][bu_type]);

					un[cu_i + 5656] = bu_type;
					if (build_fast) {
						un[cu_i + 5454] = misc_data[misc_data_off[59]	+ bu_type];
						un[cu_i + 6060] = 0;
					} else { // строитс€
						// The table value is read unsigned, so 200 starts the building at 20 hit
						// points.
						un[cu_i + 5454] = (byte) ((misc_data[misc_data_off[59]+ bu_type] & 255) / 10); // при
																																// строительстве
																																// хит
																																// на
																																// 1/10
																																// полноценного
						un[cu_i + 6060] = 1; // запускаем
																			// таймер
																			// постройки
					}
					un[cu_i + 6565] = 0;
					un[cu_i + 5959] = 0;
					un[cu_i + 5757] = 0;
					un[cu_i + 7070] = 0;
					un[cu_i + 6868] = (byte) -1;
					un[cu_i + 6767] = (byte) -1;
					un[cu_i + 6666] = (byte) base;
					un[cu_i + 5858] = canv.curr_add_id;

					un[cu_i + 6969] = -1;

					un[cu_i + 5555] = 0;

					canv.curr_add_id++;

					// Cells hold the negated slot number, so a negative map value marks a building
					// and a non-zero one blocks checkTerritory.
					for (int y_i = y; y_i < y + canv.arr_i_byte[19][bu_type]; y_i++) { // записываем
																	// информацию
																	// о
																	// строении
																	// в
																	// игровую
																	// карту
						for (int x_i = x; x_i < x + canv.arr_i_byte[18][bu_type]; x_i++) {
							map_dynamic[y_i][x_i] = (byte) (-cu_i);
						}
					}
					canv.clan_stat[clan][1]++;

					if (clan == canv.own_clan) {
						cur_bu = -1;

						if (canv.PORT_FOG == 2) {
							ai.clearFogArea(un[cu_i + 5252],
									un[cu_i + 5353], ai.bu_type_sight[bu_type]);
						}
					}

					ai.addToHash(-cu_i);

					ai.calcEnergy(clan);

					// Only table values divisible by 3 count towards the base.
					if ((clan == canv.gai_clan)
							&& (misc_data[misc_data_off[94] + bu_type] % 3 == 0)) {
						ai.gai_cc_count[base]++;
					}

					// строение попало в видимую часть экрана - перерисовываем фон
					if ((canv.arr_i_byte[18][bu_type] + x) > ai.scr_x
							&& (canv.arr_i_byte[19][bu_type] + y) > ai.scr_y
							&& x < (ai.scr_x + 8)
							&& y < (ai.scr_y + ai.scr_h_curr)) {
						draw_back = 4;
					}

					return true;
				}
			}
		}

		return false;
	}

	void parseBlock() {
	}

	void verifyDump() {
	}

	void verifyBugload() {
	}

	/**
	 * Keys 3,7,7,9 arm the cheat and the next key picks it: 1 toggles invulnerability, 3 opens the
	 * map, 7 adds 5000 energy up to 30000 and 9 wins the level.
	 */
	void verifyCheat() { // транслирует посланные клавиши в игровые действи€
		byte[] cheat_keys = { 3, 7, 7, 9 };

		if (cheat_pos >= 4) {
			cheat_pos = 0;

			switch (canv.key_code) {
			case 1:
				canv.cheat_invulnerability = !canv.cheat_invulnerability;
				break;
			case 3:
				canv.cheat_map_open = !canv.cheat_map_open; // reveal map

				if (canv.PORT_FOG < 2) { // показываем всю карту
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 128; j++) {
							// -1 sets all 32 bits, so 4 words by 128 rows clear a 128 by 128 map.
							canv.dark_fog[0][i][j] = -1;
							canv.dark_fog[1][i][j] = -1;
						}
					}
				}

				if (canv.PORT_FOG == 2) { // показываем всю карту
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 128; j++) {
							canv.dark_fog_cast[i][j] = -1;
						}
					}
				}

				break;
			case 7:
				canv.clan_stat[canv.own_clan][4] = (short) ai.putInConstraints(
						canv.clan_stat[canv.own_clan][4] + 5000, 0, 30000); // +energy
				break;
			case 9:
				ai.win_status = 1;
				ai.win_tick = 50;

				break;
			}

			// The key is consumed so it does not also act as a game key.
			canv.key_code = -1;
		} else {
			// A mismatch restarts the sequence, and the same key is then tested against the first
			// code, so a stray 3 starts a new attempt.
			if (cheat_keys[cheat_pos] != canv.key_code) {
				cheat_pos = 0;
			}

			if (cheat_keys[cheat_pos] == canv.key_code) {
				cheat_pos++;
			}
		}
	}

	/**
	 * Packs each value into bits_num bits of sba_l and writes whole bytes once 32 bits have
	 * gathered or the block ends. Fewer than 8 leftover bits stay in sba_l and sba_k for the next
	 * call, so loadArray must be called in exactly the same order and with the same sizes. The
	 * value plus modificator must be non-negative and fit in bits_num bits, e.g. -3 with
	 * modificator 16 in 5 bits is stored as 13.
	 */
	void saveArray(boolean[] bool_arr, byte[] byte_arr, short[] short_arr,
			int[] int_arr, int bits_num, int start_i, int array_size,
			int modificator) { // сохран€ет массив
		try {
			for (sba_i = start_i; sba_i < start_i + array_size; sba_i++) { // дл
																				// каждого
																				// элемента
				sba_l = sba_l << bits_num;
				sba_k += bits_num;

				if (bool_arr != null) {
					if (bool_arr[sba_i]) {
						sba_l += 1L;
					}
				} else {
					if (byte_arr != null) {
						sba_l += byte_arr[sba_i] + modificator; // модификатор
																	// применитьс€
																	// затем,
																	// при
																	// обратном
																	// сохранении
					} else {
						if (short_arr != null) {
							sba_l += short_arr[sba_i] + modificator; // модификатор
																			// применитьс€
																			// затем,
																			// при
																			// обратном
																			// сохранении
						} else {
							if (int_arr != null) {
								sba_l += int_arr[sba_i] + modificator; // модификатор
																			// применитьс€
																			// затем,
																			// при
																			// обратном
																			// сохранении
							}
						}
					}
				}

				if (sba_k >= 32 || sba_i == start_i + array_size - 1) { // если
																	// накопилось
																	// 32 бита
																	// или
																	// пора
																	// писать
																	// окончание блока
					while (sba_k >= 8) { // ищем целый байт
						// Only the low 8 bits of the shifted accumulator reach the stream.
						das.write((int) (sba_l >> (sba_k - 8)));

						sba_k -= 8;
					}
				}
			}
		} catch (Exception inputE) {

		}
	}

	/**
	 * Reverses saveArray and shares its bit state, so the calls must mirror the save sequence.
	 * With bits_num 5 the mask is 31, and a stored 13 with modificator 16 comes back as -3.
	 */
	void loadArray(boolean[] bool_arr, byte[] byte_arr, short[] short_arr,
			int[] int_arr, int bits_num, int start_i, int array_size,
			int modificator) { // загружает массив
		try {
			sba_mask = 1;

			for (sba_i = 0; sba_i < bits_num; sba_i++) {
				sba_mask = sba_mask * 2;
			}

			sba_mask--;

			for (sba_i = start_i; sba_i < start_i + array_size; sba_i++) { // дл
																			// каждого
																			// элемента
				while (sba_k < bits_num) { // ищем целый байт
					sba_l = sba_l << 8;
					sba_l += dis.read();

					sba_k += 8;
				}

				sba_j = (int) ((sba_l >> (sba_k - bits_num)) & sba_mask);
				sba_j -= modificator;

				if (bool_arr != null) {
					// A boolean is true only when the decoded value is above zero.
					if (sba_j > 0) {
						bool_arr[sba_i] = true;
					} else {
						bool_arr[sba_i] = false;
					}
				} else {
					if (byte_arr != null) {
						byte_arr[sba_i] = (byte) sba_j;
					} else {
						if (short_arr != null) {
							short_arr[sba_i] = (short) sba_j;
						} else {
							if (int_arr != null) {
								int_arr[sba_i] = sba_j;
							}
						}
					}
				}

				sba_k -= bits_num;
			}
		} catch (Exception inputE) {

		}
	}

	/**
	 * Prefixes the map with its length in two big-endian bytes, e.g. 300 becomes 0x01,0x2C.
	 * Lengths above 65535 lose their high bits. Returns null on success, a text when storage is
	 * full and the initial value for any other failure.
	 */
	public String storeMap(byte[] map, int id) {
		String strError = "1011";
		try {
			int len = map.length;
			byte[] level = new byte[len + 2];
			level[0] = (byte) ((len >> 8) & 0x0FF);
			level[1] = (byte) (len & 0x0FF);
			System.arraycopy(map, 0, level, 2, len);

			String strRSName = "aow2m" + id;
			try {

				// The store is recreated so the map is always record 1.
				RecordStore.deleteRecordStore(strRSName);

			} catch (Exception e) {
			}
			try {
				RecordStore rs = RecordStore.openRecordStore(strRSName,true);
				rs.addRecord(level, 0, level.length);
				rs.closeRecordStore();
				strError = null;

			} catch (RecordStoreFullException e) {
				strError = DrawText.textsAll[1][47];
			}

		} catch (Exception e) {
		}

		return strError;
	}

	public void deleteMap(int id) {
		try {
			String strRSName = "aow2m" + id;
			RecordStore.deleteRecordStore(strRSName);
		} catch (Exception e) {
		}
	}

	boolean loadMap(int map_nmb) { // загружает карту
		boolean ret_val = false;

		int map_i = 0;
		String rs_name;
		try {
			rs_name = "aow2m" + map_nmb;
			managerRms = RecordStore.openRecordStore(rs_name, true);

			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(0 + 1);

				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);

					// The length is read signed, so above 32767 it is negative and no bytes are
					// copied.
					int lgth = dis.readShort();

					for (int i = 0; i < lgth; i++) {
						canv.map_load_data[i] = dis.readByte();
						map_i = i;
					}

					ret_val = true;
				} catch (Exception exc) {
				}
				if (dis != null) {
					dis.close();
				}

				// дописываем данные из ресурса после карты
				InputStream inp = Porting.getResourceAsStream("/dmt");
				if (inp != null) {
					try {
						int b = inp.read();
						while (b != -1) {
							map_i++;
							canv.map_load_data[map_i] = (byte) (b & 0xFF);
							b = inp.read();
						}
					} catch (IOException e) {
					} finally {
						inp.close();
					}
				}
			}

			managerRms.closeRecordStore();
			managerRms = null;
		} catch (Exception e) {
		}

		return ret_val;
	}

	void saveTick() {
		try {
			try {
				RecordStore.deleteRecordStore("aow213");
			} catch (Exception e) {
			}

			try {
				managerRms = RecordStore.openRecordStore("aow213", true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				das = new DataOutputStream(baos);

				das.writeInt(saved_tick);
				das.writeInt(saved_overplay);

				byte[] data = baos.toByteArray();
				das.close();

				managerRms.addRecord(data, 0, data.length);
				managerRms.closeRecordStore();

			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both counters fall back to 0 when the record is missing or short.
	 */
	void loadTick() {
		try {
			boolean bOk = true;

			managerRms = RecordStore.openRecordStore("aow213", true);

			if (managerRms.getNumRecords() > 0) {
				int record_i = 0;

				byte[] data = managerRms.getRecord(record_i + 1);

				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);

					dis = new DataInputStream(bais);

					saved_tick = dis.readInt();
					saved_overplay = dis.readInt();

				} catch (Exception exc) {
					bOk = false;
				}
				if (dis != null) {
					dis.close();
				}
			} else {
				bOk = false;
			}

			managerRms.closeRecordStore();

			if (!bOk) {
				saved_tick = 0;
				saved_overplay = 0;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The field order here must match loadSettings exactly.
	 */
	void saveSettings() {
		try {
			try {
				RecordStore.deleteRecordStore("aow212");
			} catch (Exception e) {
			}

			try {
				managerRms = RecordStore.openRecordStore("aow212", true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				das = new DataOutputStream(baos);

				das.writeInt(midlet_id);
				System.out.println("midlet_id = " + midlet_id);

				das.writeByte(saved_level_camp);
				System.out.println("saved_level_camp = " + saved_level_camp);

				das.writeByte(started_level_camp);
				System.out.println("started_level_camp = " + started_level_camp);

				for (int i = 0; i < bOpenedCustomLevels.length; i++) {
					das.writeBoolean(bOpenedCustomLevels[i]);
				}
				synchronized (vDownloadedCustomLevels) {
					int iOpenedCustomLevelsCnt = vDownloadedCustomLevels.size();
					// The count is one byte, so the list must hold at most 255 entries for the
					// reader to stay in step.
					das.writeByte(iOpenedCustomLevelsCnt & 0xff);
					if (iOpenedCustomLevelsCnt > 0) {
						for (int i = 0; i < iOpenedCustomLevelsCnt; i++) {
							String[] stmStr = (String[]) (vDownloadedCustomLevels
									.elementAt(i));
							das.writeUTF(stmStr[0]);
							das.writeUTF(stmStr[1]);
						}
					}
				}
				for (int i = 0; i < tmpAchievements.length; i++) {
					das.writeByte(tmpAchievements[i]);
				}

				for (int i = 0; i < bbSingleLevels.length; ++i) {
					das.writeByte(bbSingleLevels[i]);
					System.out.println("bbSingleLevels[i] = "
							+ bbSingleLevels[i]);
				}

				das.writeByte(saved_level_cust);
				System.out.println("saved_level_cust" + saved_level_cust);
				das.writeBoolean(tutorial);
				System.out.println("tutorial" + tutorial);
				das.writeByte(canv.PRODUCTIVITY);
				System.out.println("PRODUCTIVITY" + canv.PRODUCTIVITY);

				das.writeByte(saved_diff_camp);
				System.out.println("saved_diff_camp" + saved_diff_camp);
				das.writeByte(saved_diff_cust);
				System.out.println("saved_diff_cust" + saved_diff_cust);

				das.writeByte((licence_curr & 0xFF));
				System.out.println("licence_curr = " + (licence_curr & 0xFF));

				das.writeShort(canv.clan_stat[canv.own_clan][10]);
				System.out.println(difficulty == 0 ? "EASY" : "HARD");
				System.out.println("Total score:"
						+ canv.clan_stat[canv.own_clan][10]);

				System.out.println("menu_curr =" + menu_curr);
				System.out.println("licence_curr = " + licence_curr);
				// The score and rank achievement are reported only when menu_curr is -1 or 17.
				// Only ranks 1 to 3 unlock an achievement.
				if (menu_curr  == -1 || menu_curr == 17) {
					DGC.reportScore(canv.clan_stat[canv.own_clan][10], difficulty == 0 ? "com.dorredex.aow2.highscores.easy" : "com.dorredex.aow2.highscores.hard");
					System.out.println("&&&&&&&&&&&&& get a rank  &&&&&&&&&&&&");
					System.out.println("rank:"+licence_curr);
					switch (licence_curr-1) {
						case 0:
							DGC.updateAchievement(1.0f,"com.dorredex.aow2.achievement.majorgeneral");
							break;
						case 1:
							DGC.updateAchievement(1.0f,"com.dorredex.aow2.achievement.lieutenantgeneral");
							break;
						case 2:
							DGC.updateAchievement(1.0f,"com.dorredex.aow2.achievement.generalofarmy");
							break;
						default:
							break;
					}
				}
				das.writeShort(canv.clan_stat[canv.own_clan][9]);
				System.out.println("score:"+canv.clan_stat[canv.own_clan][9]);
				byte[] data = baos.toByteArray();
				das.close();


				managerRms.addRecord(data, 0, data.length);
				managerRms.closeRecordStore();

				managerRms = null;

			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each byte is XORed with the next key byte. z wraps around, and reading must start from the
	 * same z as writing.
	 */
	void saveNextByte(int next_byte) {
		try {
			das.writeByte((xor_c[z] ^ next_byte));
			z = (z + 1) % xor_c.length;
		} catch (Exception e) {
		}
	}

	int loadNextByte() {
		int b = 0;
		try {

			// Returns 0 when the read fails.
			b = (dis.readByte() ^ xor_c[z]);
			z = (z + 1) % xor_c.length;
		} catch (Exception e) {
		}
		return b;
	}

	void loadSettings() { // загружает игровые настройки
		try {
			boolean bOk = true;
			managerRms = RecordStore.openRecordStore("aow212", true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(0 + 1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					midlet_id = dis.readInt();
					saved_level_camp = dis.readByte();
					started_level_camp = dis.readByte();

					for (int i = 0; i < bOpenedCustomLevels.length; i++) {
						bOpenedCustomLevels[i] = dis.readBoolean();
					}

					// On a partial read, values read before the failure are kept and only those
					// reset below change.
					vDownloadedCustomLevels.removeAllElements();
					int iOpenedCustomLevelsCnt = dis.readByte() & 0xff;
					if (iOpenedCustomLevelsCnt > 0) {
						vDownloadedCustomLevels.removeAllElements();
						for (int i = 0; i < iOpenedCustomLevelsCnt; i++) {
							String[] tmpLevelInfo = new String[2];
							tmpLevelInfo[0] = dis.readUTF();
							tmpLevelInfo[1] = dis.readUTF();
							vDownloadedCustomLevels.addElement(tmpLevelInfo);
						}
					}

					for (int i = 0; i < tmpAchievements.length; i++) {
						tmpAchievements[i] = dis.readByte();
					}
					for (int i = 0; i < bbSingleLevels.length; ++i) {
						bbSingleLevels[i] = dis.readByte();
					}
					saved_level_cust = dis.readByte();
					tutorial = dis.readBoolean();
					canv.PRODUCTIVITY = dis.readByte();
					saved_diff_camp = dis.readByte();
					saved_diff_cust = dis.readByte();
					licence_curr = (dis.readByte() & 0xFF);

					canv.clan_stat[canv.own_clan][10] = dis.readShort();
					canv.clan_stat[canv.own_clan][9] = dis.readShort();
				} catch (Exception exc) {
					bOk = false;
				}
				if (dis != null) {
					dis.close();
				}
			} else {
				bOk = false;
			}

			managerRms.closeRecordStore();
			managerRms = null;
			if (!bOk) {
				// A new id falls in 100000000..999999999; the mask keeps the random value
				// non-negative.
				midlet_id = 100000000 + (ai.rand_.nextInt() & 0x7fffffff) % 900000000;
				saved_level_camp = -1;
				started_level_camp = -1;
				saved_level_cust = -1;
				for (int i = 0; i < bOpenedCustomLevels.length; i++) {
					bOpenedCustomLevels[i] = false;
				}
				vDownloadedCustomLevels.removeAllElements();
				Porting.currentLang = -1;
				licence_curr = 0;
			}
			setProductivity(-1, canv.PRODUCTIVITY);
			// Settings are always rewritten, so defaults after a failed read are stored straight
			// away.
			saveSettings();

		} catch (Exception e) {
		}
	}


	/**
	 * Writes one record holding the whole game state. loadGame reads the fields in exactly this
	 * order, so any field added, removed or resized here must change there in the same place.
	 */
	void saveGame() {
		try {
			int i, j, k;
			// Saving is skipped entirely when any of these properties is above 0.
			for (i = 0; i < Ai.strDefenceParamID.length; i++)
				if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0)
					return;        	

			// Deleting first leaves a single record in the store, which loadGame reads as record
			// 1. A missing store throws here and is ignored.
			try {
				RecordStore.deleteRecordStore(game_type_curr == 0 ? "aow211" : "aow214");
			} catch (Exception e) {
			}
			managerRms = RecordStore.openRecordStore(game_type_curr == 0 ? "aow211" : "aow214", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);				
			das.writeByte(canv.curr_add_id);
			das.writeInt(canv.global_tick);

			das.writeByte(canv.own_clan);
			das.writeInt(ai.fire_from);
			das.writeInt(ai.fire_count);
			das.writeByte(ai.gai_script_pos);
			das.writeByte(ai.win_cond);
			das.writeByte(points_param);
			das.writeByte(points_u_param);
			das.writeByte(ai.loss_cond);
			das.writeByte(ai.objectives_curr);
			das.writeInt(ai.gai_last_command_tick);
			das.writeInt(ai.gai_script_loop);
			das.writeByte(ai.gai_troop_min);
			das.writeByte(ai.scr_x);
			das.writeByte(ai.scr_y);
			das.writeLong(ai.upgrades_made);
			das.writeByte(ai.win_status);
			das.writeByte(ai.win_tick);
			das.writeByte(ai.troop_coeff_own);
			das.writeByte(ai.troop_coeff_gai);
			das.writeByte(cur_x);
			das.writeByte(cur_y);
			das.writeByte(minimap_scale);
			das.writeByte(dialog_final);

			// The fog block is 4 x 128 ints (2048 bytes) only when PORT_FOG is below 3. Save and
			// load must see the same PORT_FOG or every later field shifts.
			if (canv.PORT_FOG < 2) {
				for (i = 0; i < 4; i++) {
					for (j = 0; j < 128; j++) {
						das.writeInt(canv.dark_fog[0][i][j]);
					}
				}
			} else if (canv.PORT_FOG < 3) {
				for (i = 0; i < 4; i++) {
					for (j = 0; j < 128; j++) {
						das.writeInt(canv.dark_fog_cast[i][j]);
					}
				}
			}	
			// Each cell list is a count followed by (x, y, offset) byte triples. It takes two
			// passes because the count has to come first.
			k=0;
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j]>=121 && map_dynamic[i][j]<=123) k++;
			das.writeInt(k);
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j]>=121 && map_dynamic[i][j]<=123) {
						das.writeByte(j);
						das.writeByte(i);
						das.writeByte(map_dynamic[i][j]-121);
					}
			k=0;
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j]>=1001 && map_dynamic[i][j]<=1200) k++;
			das.writeInt(k);
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j]>=1001 && map_dynamic[i][j]<=1200) {
						das.writeByte(j);
						das.writeByte(i);
						// Offsets 0..199 don't fit a signed byte. For example 1150 is stored as
						// 149, reads back as -107, and the loader's & 0xff restores 149.
						das.writeByte(map_dynamic[i][j]-1001);
					}

			// The packed arrays share one bit buffer (sba_l, sba_k), so it starts empty here.
			// loadGame resets it at the same point.
			sba_k = 0;
			saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
			saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
			for (i = 1; i <= 4; i++)
				saveArray(null, un_groups[i], null, null, 7, 0, 51, 0);
			// un is laid out as 72 blocks of 101 entries, and entries 1..100 of each block are
			// packed. Blocks whose bit width in misc_data is 0 are not written. loadGame zeroes
			// those blocks instead, so both sides need the same misc_data.
			int off=0;
			for (i = 0; i < 72; i++) {
				if (misc_data[misc_data_off[8] + i] > 0)
					saveArray(null, un, null, null, misc_data[misc_data_off[8] + i], off+1, 100, misc_data[misc_data_off[9] + i] & 0xff);
				off+=101;
			}
			saveArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1);
			saveArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1);
			saveArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1);
			saveArray(null, ai.fire_x, null, null, 7, 0, 400, 0);
			saveArray(null, ai.fire_y, null, null, 7, 0, 400, 0);
			saveArray(null, ai.fire_dx, null, null, 5, 0, 400, 16);
			saveArray(null, ai.fire_dy, null, null, 5, 0, 400, 16);
			saveArray(null, ai.fire_subj, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_obj, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_orient, null, null, 5, 0, 400, 0);
			saveArray(null, ai.fire_step, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_length, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_height, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_type, null, null, 5, 0, 400, 1);
			saveArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
			saveArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0);
			saveArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0);
			saveArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
			saveArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
			saveArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1);
			saveArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1);
			saveArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1);
			saveArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1);
			saveArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1);
			saveArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1);

			// flush the remaining bits of the packed arrays
			if (sba_k>0) das.write((int) (sba_l<<(8-sba_k)));
			// These two bytes follow the padded last byte of packed bits.
			das.writeByte(create_set_save);
			das.writeByte(ai.gai_attack_full_wait);
			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * A record that is missing or cut short leaves the fields read so far set. The inner catch
	 * still lets the normalization below run on the partial data.
	 */
	void loadGame() {
		try {
			// Builds the same store names that saveGame uses.
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);
			int i, j, k, x, y;

			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord((1));
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);					
					canv.curr_add_id = dis.readByte();
					canv.global_tick = dis.readInt();
					canv.own_clan = dis.readByte();
					ai.fire_from = dis.readInt();
					ai.fire_count = dis.readInt();
					ai.gai_script_pos = dis.readByte();
					ai.win_cond = dis.readByte();
					points_param = dis.readByte();
					points_u_param = dis.readByte();
					ai.loss_cond = dis.readByte();
					ai.objectives_curr = dis.readByte();
					ai.gai_last_command_tick = dis.readInt();
					ai.gai_script_loop = dis.readInt();
					ai.gai_troop_min = dis.readByte();
					ai.scr_x = dis.readByte();
					ai.scr_y = dis.readByte();
					ai.upgrades_made = dis.readLong();
					ai.win_status = dis.readByte();
					ai.win_tick = dis.readByte();
					ai.troop_coeff_own = dis.readByte();
					ai.troop_coeff_gai = dis.readByte();
					cur_x = dis.readByte();
					cur_y = dis.readByte();
					minimap_scale = dis.readByte();
					dialog_final = dis.readByte();

					if (canv.PORT_FOG < 2) {
						for (i = 0; i < 4; i++) {
							for (j = 0; j < 128; j++) {
								canv.dark_fog[0][i][j] = dis.readInt();
							}
						}
					} else if (canv.PORT_FOG < 3) {
						for (i = 0; i < 4; i++) {
							for (j = 0; j < 128; j++) {
								canv.dark_fog_cast[i][j] = dis.readInt();
							}
						}
					}
					k=dis.readInt();
					for (i = 0; i < k; i++) {
						x=dis.readByte();
						y=dis.readByte();
						map_dynamic[y][x]=(short) (121+dis.readByte());
					}
					k=dis.readInt();
					for (i = 0; i < k; i++) {
						x=dis.readByte();
						y=dis.readByte();
						map_dynamic[y][x]=(short) (1001+(dis.readByte()&0xff));
					}

					sba_k = 0;
					loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
					loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
					for (i = 1; i <= 4; i++)
						loadArray(null, un_groups[i], null, null, 7, 0, 51, 0);
					int off=0;
					for (i = 0; i < 72; i++) {
						if (misc_data[misc_data_off[8] + i] > 0)
							loadArray(null, un, null, null, misc_data[misc_data_off[8] + i], off+1, 100, misc_data[misc_data_off[9] + i] & 0xff);
						else
							for (j = 1; j < 101; j++)
								un[off+j] = 0;
						off+=101;
					}
					loadArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1);
					loadArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1);
					loadArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1);
					loadArray(null, ai.fire_x, null, null, 7, 0, 400, 0);
					loadArray(null, ai.fire_y, null, null, 7, 0, 400, 0);
					loadArray(null, ai.fire_dx, null, null, 5, 0, 400, 16);
					loadArray(null, ai.fire_dy, null, null, 5, 0, 400, 16);
					loadArray(null, ai.fire_subj, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_obj, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_orient, null, null, 5, 0, 400, 0);
					loadArray(null, ai.fire_step, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_length, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_height, null, null, 5, 0, 400, 1);					
					loadArray(null, ai.fire_type, null, null, 5, 0, 400, 1);
					loadArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
					loadArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0);
					loadArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0);
					loadArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
					loadArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
					loadArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1);
					loadArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1);
					loadArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1);
					loadArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1);
					loadArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1);
					loadArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1);
					
					create_set_save = dis.readByte();
					ai.setPreset(create_set_save);
					ai.gai_attack_full_wait = dis.readByte();
				} catch (Exception e) {
				}

				// dis is a field, so it is closed here whether this load created it or an earlier
				// one did.
				if (dis != null)
					dis.close();
			}
			managerRms.closeRecordStore();

			/* normalize some values */
			un_groups[0][50] = 0;
			for (i = 0; i < 48; i++) {
				if ((ai.upgrades_made & 1L << i) != 0) {
					boolean to_make = true;
					// Upgrades 0..23 check units 1..50, and 24..47 check units 51..100. For
					// example i = 30 gives j = 51..100. In the test, (v + 1) & 255 > 1 excludes v
					// == 0 and v == -1.
					for (j = i / 24 * 50 + 1; j <= (i / 24 + 1) * 50; j++)
						if ((un[j + 5454] + 1 & 255) > 1 && (un[j + 5656] == 4 || un[j + 5656] == 12)
								&& un[j + 6868] == i) {
							to_make = false;
							break;
						}
					if (to_make)
						ai.setUpgrade(i);
				}
			}
			for (i = 0; i < 2; i++)
				ai.calcEnergy(i);
			// The map is rebuilt in order of priority. Footprint cells take -index first, then
			// each unit's own cell takes its index only if still empty, then the offset cell takes
			// 127 only if empty.
			for (i = 1; i < 101; i++)
				un[i + 5151] = -1;
			for (i = 1; i <= 100; i++)
				if (un[i + 5454] != 0)
					for (x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++)
						for (y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++)
							map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short)-i;
			for (byte b = 1; b <= 100; b++)
				if (un[b + 1616] != 0) {
					if (map_dynamic[un[b + 101]][un[b + 0]] == 0)
						map_dynamic[un[b + 101]][un[b + 0]] = b;
					if ((un[b + 2828] & 16) != 0 && map_dynamic[un[b + 101]
					                                                  + misc_data[misc_data_off[1] + 8 + un[b + 404]]][un[b + 0]
					                                                                                                                  + misc_data[misc_data_off[1] + un[b + 404]]] == 0)
						map_dynamic[un[b + 101]
						            + misc_data[misc_data_off[1] + 8 + un[b + 404]]][un[b + 0]
						                                                                     + misc_data[misc_data_off[1] + un[b + 404]]] = 127;
				}
			ai.fillHash();
			loadTick();
			// A saved tick ahead of the loaded one means an older save was loaded, which counts as
			// one more overplay.
			if (saved_tick > canv.global_tick) {
				saved_overplay++;
				saved_tick = canv.global_tick;
				saveTick();
			}

			if (canv.PORT_FOG < 2) {
				ai.clearFog();
			}

			/* load other stuff on level being played */
			difficulty = (game_type_curr == 0 ? this.saved_diff_camp : this.saved_diff_cust);
			for (byte c = 0; c < 3; c++)
				if (ai.gai_base_type[c] > 0) {
					// The count goes in slot 50 and is the gap between consecutive offsets in
					// table 108. Entries 4 and 7 give 3, which fills slots 0..2.
					ai.gai_base_bu[c][50] = (byte)(misc_data[misc_data_off[108] + ai.gai_base_type[c] + 1]
							- misc_data[misc_data_off[108] + ai.gai_base_type[c]]);
					for (byte d = 0; d < ai.gai_base_bu[c][50]; d++)
						ai.gai_base_bu[c][d] = ai.bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108]
						                                                                                             + ai.gai_base_type[c]] + d]];
				}
		} catch (Exception e) {
		}

	}
	


	// draws a region at doubled scale
	boolean drawRegion(Graphics g, Image src, int x_src, int y_src,
			int width, int height, int x_dest, int y_dest, int anchor) {
		// All drawing helpers double coordinates and sizes, so callers work at half resolution.
		x_src <<= 1;
		y_src <<= 1;
		width <<= 1;
		height <<= 1;
		x_dest <<= 1;
		y_dest <<= 1;
		// Returns false instead of throwing when the platform rejects the region.
		boolean drawn = false;
		try {
			g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest,
					anchor);
			drawn = true;
		} catch (Exception e) {
		}
		return drawn;
	}

	final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
		g.fillRect(x_src << 1, y_src << 1, width << 1, height << 1);
	}

	void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x << 1, y << 1, w << 1, h << 1);
	}

	void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x << 1, y << 1, w << 1, h << 1);
	}

	void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		x1 <<= 1;
		x2 <<= 1;
		y1 <<= 1;
		y2 <<= 1;
		// Diagonals are drawn once at 1 pixel. Axis-aligned lines are drawn twice, offset by 1, to
		// keep them 2 pixels thick. A zero-length line falls to the vertical branch and gives a 2
		// x 2 block.
		if (x1 != x2 && y1 != y2)
			g.drawLine(x1, y1, x2, y2);
		else if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
			g.drawLine(x1, y1 + 1, x2 + 1, y2 + 1);
			g.drawLine(x1, y1, x2 + 1, y2);
		} else {
			g.drawLine(x1 + 1, y1, x2 + 1, y2 + 1);
			g.drawLine(x1, y1, x2, y2 + 1);
		}
	}
	
	// logging hook, does nothing
	void log_(String report) {
	}

    /**
    Рисует объект, собранный из элементов, спрайтов и анимаций
    @see renderSprite()
    @param type Тип объекта
    @param obj_x X координата
    @param obj_y Y координата
    @param layer Номер слоя отрисовки (0, 1)
    @param obj_id id объекта
    */

    void renderObj(int type, int obj_x, int obj_y, int layer, int obj_id) {
        int o_cur          ,
            o_i_cur         ,
            obj_damage   = 0;
        int arr_slot = 0 , slot_item = -1;

        if (obj_id > 0) {
            // Damage level for the object. It is 0 with no object id and 7 when the value at 5454
            // is -1. Otherwise it is kept in 4..7 as 7 - value*4/max, or 4 when bit 0 at 6060 is
            // set. Example: 50 of 100 gives 5.
            if (un[obj_id + 5454] == -1) {
                obj_damage = 4 + 3;
            } else {
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ? 4 : 4 + 3 - (un[obj_id + 5454] & 0xFF) * 4 /
                             (misc_data[misc_data_off[59] + type] & 0xFF), 4, 4 + 3);
            }
        }


        for (o_cur = canv.arr_i_short[14][type]; o_cur <= canv.arr_i_short[15][type]; o_cur++) {
            o_i_cur = canv.arr_i_short[16][o_cur];

            if (canv.arr_i_byte[21 + 3][o_cur] == 2) {
                if (type < 15) {
                switch (canv.arr_i_byte[21 + 4][o_cur]) {
                    case 1: if (layer == 1 && canv.arr_i_byte[21 + 2][o_cur] == 2 &&
                                un[obj_id + 6969] >= 0&&un[obj_id + 6969]<
                                misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + type]]
                            )
                                renderAnimation(o_i_cur + un[obj_id + 7070],
                                                obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur],
                                                un[obj_id + 6969], -1);
                            break;
                    case 2: if (layer == 1 && canv.arr_i_byte[21 + 2][o_cur] == 1)
                                renderSprite(o_i_cur + un[obj_id + 7070],
                                             obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                            break;
                    case 10:if (layer == 1 && ((un[obj_id + 6060] & 1) != 0 ||
                                              un[obj_id + 7171] == 0 ||
                                              (misc_data[misc_data_off[94] + type] % 3 > 0 ||
                                              type == 4 || type == 12) && un[obj_id + 6868] < 0) &&
                                              canv.arr_i_byte[21 + 2][o_cur] == 1
                                   )
                                renderSprite(o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                            break;
                }
                }
                else {
                    // slot_item counts the parts in a run with the same slot, starting at 0.
                    // Example: slots 3,3,3,5 give items 0,1,2,0. A slot split into two runs
                    // restarts the count.
                    if (canv.arr_i_byte[21 + 4][o_cur] != arr_slot) {
                      arr_slot  = canv.arr_i_byte[21 + 4][o_cur];
                      slot_item = 0;
                    }
                    else
                      slot_item++;

                    // сброс координат касания для панелей
                    if (type >= 134 && type < 144 && arr_slot == 15 && slot_item == 0) {
                        for (int i = 0; i <= 8; i++)
                            touch_coords[2][i] = -1;
                    }


                    switch (type) {
                        case 133:  renderPanelTop(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 134:  renderPanelBottom(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 135:  renderPanelUnits(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 136:  renderPanelBuildings(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 137:  renderPanelLabs(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 138:  renderPanelName(arr_slot, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 139:  if (panel_is_text)
                                             renderPanelText(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           else
                                             renderPanelMenu(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 140:  renderPanelDialog(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 141:  renderPanelStat(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 142:  renderPanelMission(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 143:  renderPanelMaps(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 144:  renderPanelSoftkeys(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 145:  renderPanelContextTouch(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                    }
                }
            }
            else {
                // Panel types (133 and up) ignore the layer filter.
                if (canv.arr_i_byte[21 + 3][o_cur] != layer && type < 133) continue;

                if (canv.arr_i_byte[21 + 4][o_cur] > 0 ) {
                    // Layer 0 draws only parts of exactly the current damage level. Layer 1 draws
                    // every part up to it. Parts with level 0 are drawn at any damage.
                    if (layer == 0 && canv.arr_i_byte[21 + 4][o_cur] != obj_damage) continue;
                    if (layer == 1 && canv.arr_i_byte[21 + 4][o_cur] > obj_damage) continue;
                }

                if (canv.arr_i_byte[21 + 2][o_cur] == 0)
                    renderElement(o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                else
                if (canv.arr_i_byte[21 + 2][o_cur] == 1)
                    renderSprite(o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                else
                if (canv.arr_i_byte[21 + 2][o_cur] == 2 && un[obj_id + 7171] != 0 && (un[obj_id + 6060] & 1) == 0 &&
                    (misc_data[misc_data_off[94] + type] % 3 <= 0 && type != 4 && type != 12 || un[obj_id + 6868] >= 0)
                   )
                    renderAnimation(o_i_cur,obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur], canv.global_tick + type + obj_id, -1);
            }
        }

        // Text queued while drawing the object is output after all its parts.
        if (DrawText.i_S2D_ParamsIndex >0)
            text_new_.renderString(buf_g[buf_cur]);
    }

    /**
    Рисует юнит в текущем кадре его анимации
    @see renderAnimation()
    @param uns_cur  идентификатор юнита
    @param un_x X координата
    @param un_y Y координата
    */

    void renderUnit(int uns_cur, int un_x, int un_y) {
        // un holds fields of 101 entries each, indexed by id, so uns_cur + 202 is entry uns_cur of
        // the field at 202.
        int     px = un_x + un[uns_cur + 202]         ,
                py = un_y + un[uns_cur + 303]         ,

                un_scen = 0                        ,
                scen_length                         ,
                usc_frame                           ;
        boolean under_frame;

        if (un[uns_cur + 1616] > 0 && uns_cur > canv.own_clan * 50 && uns_cur <= (canv.own_clan + 1) * 50 &&
            (un[uns_cur + 2929] & 1) != 0)
            renderSprite(1811 + 3 - misc_data[misc_data_off[57] + un[uns_cur + 2323]], px - 90, py - 60);


        // States of 10 and above map straight to scenario 231 + state - 10, for example 12 gives
        // 233. Lower states add 8 for types 0..3 in state 0 when any of the low three bits of
        // field 2828 is set.
        if (  un[uns_cur + 1414] >= 10)
            un_scen = un[uns_cur + 1414] + 231 - 10;
        else
            un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + ((((1 << un[uns_cur + 2323]) & 0xf) != 0 && un[uns_cur + 1414] == 0 &&  (un[uns_cur + 2828] & 0x07) !=0) ?  8 : 0) + un[uns_cur + 404];
        scen_length = canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1;

        // The rectangle between group_x/y and cur_x/cur_y is normalised with min/max, so any drag
        // direction works. group_x < 0 means no rectangle.
        if (group_x >= 0 && uns_cur > canv.own_clan * 50 && uns_cur <= (canv.own_clan + 1) * 50 && Math.min(group_x, cur_x) <= un[uns_cur + 0] && Math.max(group_x, cur_x) >= un[uns_cur + 0] &&
            Math.min(group_y, cur_y) <= un[uns_cur + 101] && Math.max(group_y, cur_y) >= un[uns_cur + 101])
            under_frame = true;
        else
            under_frame = false;


          // A frame counter past the scenario length falls back to its first frame.
          usc_frame    = canv.arr_i_short[11][un_scen] + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);

          renderUnitFrame(uns_cur, canv.arr_i_short[13][usc_frame], px + canv.arr_i_byte[15][usc_frame], py + canv.arr_i_byte[16][usc_frame], uns_cur >= 51);

          // полоса жизни своего юнита
          if (un[uns_cur + 1616] > 0 && (uns_cur - 1) / 50 == canv.own_clan && ((un[uns_cur + 2929] & 1) != 0 || cur_dyn == uns_cur || under_frame))
            {
            // Bar frame sprite is picked from the max value. Example: max 54, value 27 gives
            // sprite 1856, life_w (2*2+12)*27/54 = 8, and life_type 26*3/54 = 1, so element 1398.
            // A value of 1..max keeps life_type in 0..2.
            renderSprite((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12 + 1854, px - 90, py - 60);
            life_w = ((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12 * 2 + 12) * un[uns_cur + 1616] / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            life_type = (un[uns_cur + 1616] - 1) * 3 / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            renderElement(1399 - life_type, life_x, life_y);
            }

        if (un[uns_cur + 1616] > 0) {
            if (cur_dyn == uns_cur && cur_dyn_sel_anim >= 0)
                renderAnimation(cur_dyn_sel_anim, px, py, Math.max(cur_dyn_tick, 0), -1);
            if (under_frame)
                renderAnimation((((1 << un[uns_cur + 2323]) & 0x403f) == 0 ? 1 : 0) + 253, px, py, Math.max(cur_dyn_tick, 0), -1);
        }
    }

    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change) {
        int     un_i_cur            ,
                i                   ,
                cur_tick            ;
        byte    painting_flag = 7   ;

        //для винтовок флагом определяем, что следует менять картинку на другую
        rifle_img_change = img_change;

        //битовая маска рисуемых частей
        for (i = 0; i < 3; i++)
            painting_flag |= 1 << misc_data[misc_data_off[(un[uns_cur + 2828] >> i & 0x1) + 54] + i];

        for (i = canv.arr_i_short[8][un_cur]; i <= canv.arr_i_short[9][un_cur]; i++) {

            //если часть задана к рисованию
            if (((painting_flag & (1 << canv.arr_i_byte[13][i]))) != 0) {
                 un_i_cur = canv.arr_i_short[10][i];
                //отрисовка зависимой от смены кадра части
                cur_tick = misc_data[misc_data_off[53] + canv.arr_i_byte[13][i]];
                // Parts tied to another counter shift their image by the difference between field
                // cur_tick*101+404 and field 404 of the same unit.
                if (cur_tick > 0) {
                    if ( un[uns_cur + 2323] != 17) //юнит типа 17 эту часть не отображает
                        un_i_cur+= un[cur_tick * 101 + 404 + uns_cur] - un[uns_cur + 404];
                    else continue;
                }
                if (canv.arr_i_byte[12][i] == 0)
                    renderElement(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                else
                if (canv.arr_i_byte[12][i] == 1)
                    renderSprite(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                //отрисовка обычной анимации юнита
                else
                if (canv.arr_i_byte[13][i] <= 2)
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i], un_y + canv.arr_i_byte[11][i], canv.global_tick + uns_cur, -1);
                //отрисовка ограниченной частичной анимации юнита
                else
                 if (un[cur_tick * 101 + 2525 + uns_cur] <= canv.arr_i_short[6][un_i_cur] - canv.arr_i_short[5][un_i_cur]) {
                   // A limited part that is still playing clears the bit of another part, so a
                   // part later in this same loop is skipped. The order of parts matters here.
                   painting_flag &= ~(1 << misc_data[misc_data_off[54] + canv.arr_i_byte[13][i] - 3]);
                   renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i], un_y + canv.arr_i_byte[11][i], un[cur_tick * 101 + 2525 + uns_cur], -1);
                 }
            }
        }
        // Reset so the alternate image for img 8 is used only inside this unit frame.
        rifle_img_change = false;
    }
    void renderUnitFlame(int uns_cur, int un_x, int un_y) {
      int     px = un_x + un[uns_cur + 202],
      py = un_y + un[uns_cur + 303],
      un_scen,
          fl;


      un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + un[uns_cur + 404];
      int scen_length = canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1;

      int usc_frame = canv.arr_i_short[11][un_scen] + ((un[uns_cur + 1313] < scen_length) ?
                      un[uns_cur + 1313] : 0);


      for ( fl = 0; fl < 3; fl++) {
        if (misc_data[misc_data_off[34] + un[uns_cur + 2323] * 3 + fl] == 10 && (un[uns_cur + 2828] & (1 << fl)) != 0) {
          // Bit 7 of field 2929 picks animation 59 or 60. uns_cur is passed so fire_orient can be
          // read for it.
          renderAnimation(59 + ((un[uns_cur + 2929] >> 7) & 1),
          px + canv.arr_i_byte[15][usc_frame], py + canv.arr_i_byte[16][usc_frame], un[fl * 101 + 2525 + uns_cur], uns_cur);
        }
      }
    }

    /**
    Рисует отдельный кадр анимации
    @see renderSprite()
    @param an_cur номер рисуемой анимации
    @param an_x X координата
    @param an_y y координата
    @param an_tick тик для анимации (перебираются отдельные спрайты в анимации)
    @param un_id идентификатор юнита
    */

    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id) {
        int an_i_frame;

        try {
            // Frames run from arr_i_short[5] to arr_i_short[6] inclusive, and the tick wraps over
            // that count. Example: first 10, last 13, tick 9 gives 10 + 9 % 4 = 11. A negative
            // tick would give a negative remainder, which is why callers pass Math.max(..., 0).
            an_i_frame = canv.arr_i_short[5][an_cur] + an_tick % (canv.arr_i_short[6][an_cur] - canv.arr_i_short[5][an_cur] + 1);

            // Only animation 59 turns on the skew in renderElement. The skew is switched off again
            // right after the frame is drawn, so that later elements are not bent.
            if (an_cur == 59) {
              firebat_anim_x = an_x;
              firebat_anim_orient = ai.fire_orient[un_id];
            }

            if (canv.arr_i_byte[9][an_i_frame] == 0)
              renderElement(canv.arr_i_short[7][an_i_frame], canv.arr_i_byte[7][an_i_frame] + an_x, canv.arr_i_byte[8][an_i_frame] + an_y);
            else
              renderSprite(canv.arr_i_short[7][an_i_frame], canv.arr_i_byte[7][an_i_frame] + an_x, canv.arr_i_byte[8][an_i_frame] + an_y);

            firebat_anim_x = -1000;
        } catch (Exception e) {}
    }

    /**
    Рисует спрайт, собранный из элементов и других спрайтов
    @param sprite_cur номер рисуемого спрайта
    @param sprite_x X координата
    @param sprite_y y координата
    */

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y) {
        int  per_cur, pe_i_cur;

        if (canv.PORT_SHADOWS || sprite_cur < 2257)
        for (per_cur = canv.arr_i_short[0][sprite_cur]; per_cur <= canv.arr_i_short[1][sprite_cur]; per_cur++) {
            pe_i_cur = canv.arr_i_short[2][per_cur] ;

            if (canv.arr_i_byte[6][per_cur] == 0)
                renderElement(pe_i_cur, canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);
            else
                renderSprite(pe_i_cur, canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);

            // The first part of a life bar sprite (1854..1867) sets life_x/life_y, one pixel
            // inside. renderUnit therefore has to draw the sprite before element 1399 - life_type.
            if (per_cur == canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867) {
                life_x = canv.arr_i_short[3][per_cur] + sprite_x + 1;
                life_y = canv.arr_i_short[4][per_cur] + sprite_y + 1;
            }
        }
    }

    /**
    Рисует элемент (картинку или её часть)
    @param el_cur номер элемента
    @param elem_x X координата
    @param elem_y y координата
    */

    void renderElement(int el_cur, int elem_x, int elem_y) {
        byte flag_byte = 0              ;
        int  img_num;

        if (canv.PORT_SHADOWS || el_cur < 2095) {
        flag_byte = canv.arr_i_byte[0][el_cur];

        try {
            // Table bytes are read with & 0xff as 0..255.
            img_num = flag_byte & 0xff;

            if (firebat_anim_x > -1000) {
              // Skew for animation 59: each element is sheared vertically by its x distance from
              // firebat_anim_x and its x is rescaled around firebat_anim_x, using the percentage
              // tables at misc_data_off[14] (+32 for y) for firebat_anim_orient. Example:
              // firebat_anim_x 100, elem_x 120, width 20, factor 50 gives 100 +
              // (120-100-15+10)*50/100 - 10 + 15 = 112.
              elem_y += (elem_x - firebat_anim_x) * misc_data[misc_data_off[14] + 32 + firebat_anim_orient] / 100;
              elem_x = firebat_anim_x + (
                        elem_x - firebat_anim_x - 15 + (canv.arr_i_byte[3][el_cur] & 0xff) / 2
                      ) * misc_data[misc_data_off[14] + firebat_anim_orient] / 100 - (canv.arr_i_byte[3][el_cur] & 0xff) / 2 + 15;
            }

            // The screen offsets are added after the skew, so the skew works in unshifted
            // coordinates.
            elem_x += dyn_dx + 15;
            elem_y += dyn_dy + 10;

            // With double paint, elements are drawn relative to draw_dx/draw_dy unless
            // move_element is set.
            if (canv.PORT_DOUBLE_PAINT && !move_element) {
                elem_x -= canv.draw_dx; elem_y -= canv.draw_dy;
            }

            switch (img_num) {
                case 43: buf_g[ buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 0xff]);
                          drawLine(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 0xff), elem_y + (canv.arr_i_byte[2][el_cur] & 0xff),
                                          elem_x + (canv.arr_i_byte[3][el_cur] & 0xff), elem_y + (canv.arr_i_byte[4][el_cur] & 0xff));
                                break;
                case 44: buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 0xff]);
                          drawRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 0xff), elem_y + (canv.arr_i_byte[2][el_cur] & 0xff),
                                           canv.arr_i_byte[3][el_cur] & 0xff, canv.arr_i_byte[4][el_cur] & 0xff);
                              break;
                case 45:
                    buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 0xff]);
                    fillRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 0xff), elem_y + (canv.arr_i_byte[2][el_cur] & 0xff),
                                           canv.arr_i_byte[3][el_cur] & 0xff, canv.arr_i_byte[4][el_cur] & 0xff);
                              break;
                case 46:
                    buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 0xff]);
                    // Type 46 stores coordinates and size divided by 4. Example: a stored 10 is
                    // drawn as 40 pixels.
                    drawRect(buf_g[buf_cur], elem_x + ((canv.arr_i_byte[1][el_cur] & 0xff) << 2), elem_y + ((canv.arr_i_byte[2][el_cur] & 0xff) << 2),
                                    (canv.arr_i_byte[3][el_cur] & 0xff) << 2, (canv.arr_i_byte[4][el_cur] & 0xff) << 2);
                    break;

                default:
                          if (!drawRegion(
                                  buf_g[buf_cur],
                                     canv.img[0][(img_num == 8 && rifle_img_change ? 1 : 0) + img_num],

                                  canv.arr_i_byte[1][el_cur] & 0xff, canv.arr_i_byte[2][el_cur] & 0xff,
                                  el_cur >= 1397 && el_cur <= 1402 ? life_w : canv.arr_i_byte[3][el_cur] & 0xff,
                                  canv.arr_i_byte[4][el_cur] & 0xff,
                                  elem_x, elem_y, 20))
                              ;
                          break;
              }
        } catch(Exception e) {}
        }
    }


    /**
     * Applies only the steps dragged since the last call. touch_drag_count_diff is the total since
     * the press, and touch_drag_count is how much of it has already been applied.
     */
    void touchDragResult() {
        if (canv.game_state == 1 && panel_curr >= 0) {
            if (touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }
            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                if (menu_curr == 62) {
                    // Adding menu_count * 10 keeps the left operand non-negative, so the result
                    // stays in 0..menu_count-1 for drags of up to 10 * menu_count steps backwards.
                    // Example: menu_count 5, menu_pos 1, delta -3 gives (1 + 50 - 3) % 5 = 3. A
                    // menu_count of zero would throw.
                    menu_pos = (menu_pos + menu_count * 10 + (touch_drag_count_diff - touch_drag_count)) % menu_count;
                    menu_to_built = true;
                }
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

    /**
     * Runs actions that the touch handlers only flag. Each flag is cleared after one run.
     */
    void touchMiscActions() {
        if (touch_group_x_set) {
            group_x = touch_x;
            group_y = touch_y;
            touch_group_x_set = false;
        }
        if (touch_centry_on_group) {
            centryScreenOnGroup();
            touch_centry_on_group = false;
        }
        if (touch_siege_mode) {
            // un_groups[0][50] is the number of entries used in un_groups[0]. Entries with bit
            // 0x20 or 0x40 set at offset 2929 are skipped, as are entries whose table-52 value is
            // negative. Of the rest, only those whose table value is greater
            // (context_moves_to_siege 0) or less (1) than their own value get bit 0x20.
            for (int i = 0; i < un_groups[0][50]; i++) {
                if ((un[un_groups[0][i] + 2929] & 0x60) != 0 || misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] < 0) {
                    //skip units that are busy or have no siege counterpart
                } else if ((context_moves_to_siege == 0 && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323]))
                        || (context_moves_to_siege == 1 && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] < un[un_groups[0][i] + 2323]))) {
                    un[un_groups[0][i] + 2929] |= 0x20;
                }
            }
            touch_siege_mode = false;
        }
    }

    /**
     * touch_key_taken is reset only when the code changes. Repeating the current code keeps an
     * already consumed key consumed.
     */
    void touchKeyCode(byte c) {
        if (touch_key_code != c) {
            touch_key_taken = false;
            touch_key_code = c;
        }
    }

    /**
     * Resets all per-gesture state. Drag and release rely on these start values.
     */
    void pointerPressed_( int x, int y) {
        bDragAllow = false;
        bMove = false;
        touch_x = -1;
        touch_dragged = false;
        touch_coord_x = x;
        touch_coord_y = y;
        touch_drag_count_diff = 0;
        touch_drag_count = 0;
        touch_drag_dir = -1; //not measured
        // Kept so a release inside the current building footprint can restore the position after
        // the cursor was moved to the touched cell.
        cur_x_old = cur_x;
        cur_y_old = cur_y;
        if (canv.game_state == 1 && panel_curr == -1) {
            //map cells are 30 px wide and 20 px high
            touch_x = (byte) ai.putInConstraints(ai.scr_x + ((0 + x) / 30), 0, ai.map_w - 1);
            // When the view reaches the map bottom, rows are shifted by (20 - H % 20) % 20 px so
            // the last row lines up with the screen bottom. For example, H = 290 gives 10 px. The
            // outer % 20 turns a full 20 into 0.
            touch_y = (byte) ai.putInConstraints(ai.scr_y + ((ai.scr_y + ai.scr_h_curr == ai.map_h ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) + (0 + y)) / 20, 0, ai.map_h - 1);
            if (cur_bu >= 0) {
                if (cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                    cur_x = cur_x_old;
                    cur_y = cur_y_old;
                } else {
                    // Centres the footprint on the touch. Math.max keeps its left or top edge at
                    // or after cell 0. Example: width 3 and cursor 5 give 5 - 1 = 4.
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0); //set bu center to touch coord
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                }
            }
        }
        // The left soft key area is resolved on release only.
        if (x >= touch_coords[2][10] || y < touch_coords[1][10]) { //outside the left soft key
            if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                if (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0) {
                    bDragAllow = true; //drag only map, no button!
                }
            } else {
                bDragAllow = true; //drag menu enabled by default
                switch (canv.game_state) {
                    case 0:
                        for (byte i = 0; i < 12; i++) {
                            // 340 = 4 + 16 + 64 + 256, which sets bits 2, 4, 6 and 8. Direction
                            // keys act on press, and all other keys act on release through the
                            // inverted test there.
                            if (((1 << i) & 340) != 0) {
                                if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                    touchKeyCode(i);
                                    break;
                                }
                            }
                        }
                        if (canv.key_code == 2) {
                            menu_pos = menu_first_line; //scroll to first
                        }
                        if (canv.key_code == 8) {
                            menu_pos = menu_first_line + menu_on_screen_count - 1; //scroll to last
                        }
                        break;
                    case 1:
                        if (panel_curr == -1) {
                            int i;
                            for (i = 0; i < 4; i++) //check only game-related touch areas
                            {
                                // Table 66 lists four area indices. The first three act on press,
                                // and the fourth acts on release as key 10.
                                if (x >= touch_coords[0][misc_data[misc_data_off[66] + i]] && x < touch_coords[0][misc_data[misc_data_off[66] + i]] + touch_coords[2][misc_data[misc_data_off[66] + i]] && y >= touch_coords[1][misc_data[misc_data_off[66] + i]] && y < touch_coords[1][misc_data[misc_data_off[66] + i]] + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                    if (i < 3) {
                                        touchKeyCode(misc_data[misc_data_off[66] + i]);//check unit/context key
                                    }
                                    break;
                                }
                            }
                            // i reaches 4 only when none of the four areas matched.
                            if (i >= 4) //not matched directed touch yet
                            {
                                // The loop ends with i = 10 when no direction area was hit, so i
                                // <= 8 means a hit.
                                for (i = 2; i <= 8; i += 2) {
                                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        break;
                                    }
                                }
                                if (i <= 8 && !((i == 8 && un_groups[0][50] > 0) || (i == 2 && context_type > 0) || (i == 4 && context_type > 1 && context_menu_open))) {
                                    i = 9; //no special action for this key
                                }
                                if (i > 8) { //undirected
                                    // Touches outside the inner rectangle act as held direction
                                    // keys. bMove stops the release from also moving the cursor.
                                    if (x < touch_rect_x1) {
                                        touchKeyCode((byte) 4);
                                        bMove = true;
                                    } else if (y < touch_rect_y1) {
                                        touchKeyCode((byte) 2);
                                        bMove = true;
                                    } else if (x > touch_rect_x2) {
                                        touchKeyCode((byte) 6);
                                        bMove = true;
                                    } else if (y > touch_rect_y2) {
                                        touchKeyCode((byte) 8);
                                        bMove = true;
                                    }
                                }
                            }
                        } else { //panel
                            for (byte i = 0; i < 12; i++) {
                                if (((1 << i) & 340) != 0) {
                                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        touchKeyCode(i);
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

    void pointerDragged_( int x, int y) {
        if (bDragAllow) {
            // A press becomes a drag only after moving at least 10 px on either axis. Once set,
            // touch_dragged stays set until the next press.
            if (touch_dragged || Math.abs(touch_coord_x - x) >= 10 || Math.abs(touch_coord_y - y) >= 10) {
                touch_dragged = true; //to cancel processing of release event

                canv.key_code = -1; //in case scrolling begins anew

                switch (canv.game_state) {
                    case 0:
                        touchKeyCode((byte) -1);
                        // The flag bit for menu_curr is bit (menu_curr & 7) of byte menu_curr >>
                        // 3. For example, 62 uses byte 7, bit 6.
                        boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 0x07))) != 0;
                        if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) { //decide which direction u want to go, first!
                            // The direction is locked on the first move past the threshold, taking
                            // the larger axis. A tie counts as vertical.
                            touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
                        }
                        if (touch_drag_dir != -1) {
                            // Dragging up or right gives positive steps. Horizontal steps are 30
                            // px, so 65 px gives 2.
                            touch_drag_count_diff = (touch_drag_dir == 0 ? (touch_coord_y - y) / (menu_texted ? TOUCH_DRAG_SPEED_TEXT : TOUCH_DRAG_SPEED_MENU) : (x - touch_coord_x) / 30);
                        }
                        break;

                    case 1:
                        if (panel_curr == -1) {
                            // y is clamped so the row math cannot leave the screen.
                            y = ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
                            cur_x = (byte) ai.putInConstraints(ai.scr_x + ((0 + x) / 30), 0, ai.map_w - 1);
                            cur_y = (byte) ai.putInConstraints(ai.scr_y + ((ai.scr_y + ai.scr_h_curr == ai.map_h ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) + (0 + y)) / 20, 0, ai.map_h - 1);
                            if (x < touch_rect_x1) {
                                touchKeyCode((byte) 4);
                            } else if (y < touch_rect_y1) {
                                touchKeyCode((byte) 2);
                            } else if (x > touch_rect_x2) {
                                touchKeyCode((byte) 6);
                            } else if (y > touch_rect_y2) {
                                touchKeyCode((byte) 8);
                            } else {
                                touchKeyCode((byte) -1);
                                // A group drag starts only when no building, rally or aim mode is
                                // active.
                                if (cur_bu < 0 && cur_bu_rally == 0 && !cursor_territory_as_aim && (Math.abs(touch_coord_x - x) >= 10 || Math.abs(touch_coord_y - y) >= 10)) {
                                    touch_group_x_set = true;
                                }
                            }
                            if (cur_bu >= 0) { //cursor center
                                cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                                cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                                // Scrolls when the footprint reaches the last of the 8 visible
                                // columns or the last visible row, then clamps. Example: width 2
                                // and scr_x 0 trigger at cur_x 6, and the clamp gives 0 + 8 - 2 =
                                // 6.
                                if (cur_x + canv.arr_i_byte[18][cur_bu] - 1 >= ai.scr_x + 8 - 1) {
                                    touchKeyCode((byte) 6);
                                } else if (cur_y + canv.arr_i_byte[19][cur_bu] - 1 >= ai.scr_y + ai.scr_h_curr - 1) {
                                    touchKeyCode((byte) 8);
                                }
                                cur_x = (byte) Math.min(cur_x, ai.scr_x + 8 - canv.arr_i_byte[18][cur_bu]);
                                cur_y = (byte) Math.min(cur_y, ai.scr_y + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
                                bVerifyBuildingArea = true;
                            }
                        } else {
                            touchKeyCode((byte) -1);
                            if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) { //decide which direction u want to go, first!
                                touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
                            }
                            if (touch_drag_dir != -1) {
                                // Panels use a fixed 10 px step unless the panel shows text.
                                touch_drag_count_diff = (touch_drag_dir == 0 ? (touch_coord_y - y) / (panel_is_text ? TOUCH_DRAG_SPEED_TEXT : 10) : (x - touch_coord_x) / 30);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    void pointerReleased_( int x, int y) {
        // bSoft is true only when this release hit a soft key, which suppresses the cursor move
        // and the hit tests below.
        bSoft = false;
        if (!touch_dragged) //if user doesn't wants to scroll
        {
            if (x < touch_coords[0][10] + touch_coords[2][10] && y >= touch_coords[1][10]) {
                if (canv.game_state == 1 && panel_curr < 0) {
                    iphone_rsk_real = false;
                    if (cur_bu >= 0) {
                        touchKeyCode((byte) 5);
                    } else {
                        touchKeyCode((byte) 11);
                    }
                } else {
                    touchKeyCode((byte) 10);
                }
                bSoft = true;
            } else if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                if (canv.game_state == 1) {
                    iphone_rsk_real = true;
                }
                touchKeyCode((byte) 11);
                // In the free-map state this area is plain map, so the release still moves the
                // cursor.
                if (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0) {
                    bSoft = false;
                } else {
                    bSoft = true;
                }
            }
        }
        // Presses that started edge scrolling (bMove) do not move the cursor on release.
        if (!bSoft && !bMove) {
            if (canv.game_state == 1 && panel_curr == -1) {
                y = ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
                cur_x = (byte) ai.putInConstraints(ai.scr_x + ((0 + x) / 30), 0, ai.map_w - 1);
                cur_y = (byte) ai.putInConstraints(ai.scr_y + ((ai.scr_y + ai.scr_h_curr == ai.map_h ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) + (0 + y)) / 20, 0, ai.map_h - 1);
            }

        }
        bMove = false;
        if (!touch_dragged) //if nor marked for ignoring release
        {
            if (!bSoft) {
                switch (canv.game_state) {
                    case 0:
                        for (byte i = 0; i < 12; i++) {
                            if (((1 << i) & 340) == 0) {
                                if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                    touchKeyCode(i);
                                    break;
                                }
                            }
                        }

                        // The three rows of this menu are mapped from areas 1, 3 and 7 and
                        // confirmed with key 5.
                        if (menu_curr == 8) {
                            switch (touch_key_code) {
                                case 1:
                                    menu_pos = (menu_first_line);
                                    touchKeyCode((byte) 5);
                                    touch_pause = 0;
                                    break;

                                case 3:
                                    menu_pos = (menu_first_line + 1);
                                    touchKeyCode((byte) 5);
                                    touch_pause = 0;
                                    break;

                                case 7:
                                    menu_pos = (menu_first_line + 2);
                                    touchKeyCode((byte) 5);
                                    touch_pause = 0;
                                    break;

                                default:
                                    break;
                            }
                        } else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 0x07))) != 0
                                || menu_curr == 12 || menu_curr == 9 || menu_curr == 62 || menu_curr == 16 || menu_curr == 18) { //any other text item
                            // Only a tap inside the central 150 x 150 box (x 45..194) answers a
                            // text screen, as 10 or 11 depending on the table-90 bit. Menu 62 is
                            // excluded because it is paged by horizontal drag.
                            if (canv.key_code == -1 && menu_curr != 62 && x >= 45 && y >= (GreatCanvas.SSZ_H - 150) / 2 && x < 195 && y < (GreatCanvas.SSZ_H + 150) / 2) {
                                touchKeyCode((byte) ((misc_data[misc_data_off[90] + (menu_curr >> 3)] & (1 << (menu_curr & 0x07))) != 0 ? 10 : 11));
                            }
                        } else if (y >= menu_y - 4 && y < menu_y - 4 + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL && x >= 70 && x < 170) { //directed single press
                            // Row = (y + 4 - menu_y) / MENU_INTERVAL. Example: menu_y 100,
                            // interval 20, y 137 gives row 2. The bounds above limit it to the
                            // visible rows.
                            menu_pos = (menu_first_line + ((y + 4) - menu_y) / MENU_INTERVAL);
                            touchKeyCode((byte) 5);
                            touch_pause = 0;
                        }
                        break;

                    case 1:
                        if (panel_curr == -1) {
                            int i;
                            for (i = 0; i < 4; i++) //check only game-related touch areas
                            {
                                if (x >= touch_coords[0][misc_data[misc_data_off[66] + i]] && x < touch_coords[0][misc_data[misc_data_off[66] + i]] + touch_coords[2][misc_data[misc_data_off[66] + i]] && y >= touch_coords[1][misc_data[misc_data_off[66] + i]] && y < touch_coords[1][misc_data[misc_data_off[66] + i]] + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                    if (i >= 3) {
                                        touchKeyCode((byte) 10);//unit/context keys are handled on press
                                    }
                                    break;
                                }
                            }
                            if (i >= 4) //not matched directed touch yet
                            {
                                for (i = 2; i <= 8; i += 2) { //direct, ignoring diagonals
                                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        break;
                                    }
                                }
                                if (i <= 8) { //directed search succeded
                                    // The context area works as a toggle. The first tap opens the
                                    // menu, and the second sets siege mode and closes it.
                                    if ((i == 8 && un_groups[0][50] > 0)) {
                                        touch_centry_on_group = true;
                                    } else if (i == 2 && context_type > 0) {
                                        if (!context_menu_open) {
                                            context_menu_open = true;
                                        } else {
                                            touch_siege_mode = true;
                                            context_menu_open = false;
                                        }
                                    } else if (i == 4 && context_type > 1 && context_menu_open) {
                                        cursor_territory_as_aim = true;
                                        context_menu_open = false;
                                    } else {
                                        i = 9;
                                    } //undirected selector
                                }
                                if (i > 8) { //undirected
                                    if (cur_bu >= 0) {
                                        // A tap inside the footprint at its pre-press position
                                        // restores it and confirms with key 5. Any other tap
                                        // recentres the footprint.
                                        if (cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                                            cur_x = cur_x_old;
                                            cur_y = cur_y_old; //undo touch primary move and select the building
                                            touchKeyCode((byte) 5);
                                        } else {
                                            cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0); //set bu center to touch coord
                                            cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                                        }
                                        bVerifyBuildingArea = true;
                                    } else if (canv.key_code == -1 && touch_key_code == -1) {
                                        touchKeyCode((byte) 5);
                                    }
                                }
                            }
                        } else { //panel
                            for (byte i = 0; i < 12; i++) {
                                if (((1 << i) & 340) == 0) {
                                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        touchKeyCode(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    case 2:
                        byte i;
                        for (i = 0; i < 12; i++) {
                            if ((x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i])) {
                                touchKeyCode(i);
                                break;
                            }
                        }

                        // Bounds include the right and bottom edges. Cell = offset + px / scale.
                        // Example: scale 2 and 13 px give dx + 6. A scale of zero would throw.
                        if (x >= minimap_x && x <= minimap_x + minimap_w && y >= minimap_y && y <= minimap_y + minimap_h) {
                            minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
                            minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;
                            touchKeyCode((byte) 5);
                        }
                        break;

                    default:
                        break;
                }
            }
        } else { //after a drag: place building or set aim point
            if (canv.game_state == 1 && panel_curr == -1) {
                if (cur_bu >= 0) { //move (set bu center to released coord)
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                } else if (group_x >= 0 || touch_group_x_set) {
                    touchKeyCode((byte) 5); //to cause unit, rally, group aim point
                }
            }
        }
    }


  void movePanelUpDown(int diff)
  {
    if ((this.panel_is_text) || ((ImageFont.defaultFont) && (this.panel_curr == 137))) {
      this.text_new_.rawtext_first_line = this.ai.putInConstraints(this.text_new_.rawtext_first_line + diff, 0, this.text_new_.rawtext_lines_count - this.text_new_.rawtext_lines_on_screen);
    } else if (this.panel_curr == 135) {
      // The unit count is kept between 0 and a per-licence maximum taken from table 130.
      this.menu_unit_count[this.menu_pos] = ((byte)this.ai.putInConstraints(this.menu_unit_count[this.menu_pos] + diff, 0, this.misc_data[(this.misc_data_off[130] + this.licence_curr)]));
    }
  }

  void movePanelLeftRight(int diff)
  {
    if (this.panel_curr == 137) {
      if ((this.un[(6868 - this.cur_dyn)] < 0) && (diff != 0)) {
        for (int i = 0; i < Math.abs(diff); i++) {
          // Moves one step per unit of diff in its sign's direction, and stops moving where
          // keyUpgradeNext returns a negative value.
          if (keyUpgradeNext(this.menu_pos, diff / Math.abs(diff)) >= 0) {
            this.menu_pos = keyUpgradeNext(this.menu_pos, diff / Math.abs(diff));
            this.text_to_built = true;
          }
        }
      }
    } else if ((this.panel_curr != 140) && (this.panel_curr != 139)) {
      this.menu_pos = this.ai.putInConstraints(this.menu_pos + diff, 0, this.menu_count - 1);
    }
  }

  void moveMenuUpDown(int diff) {
    // One bit per menu: byte menu_curr >> 3, bit menu_curr & 7. For example, menu 10 uses byte 1,
    // bit 2. A clear bit scrolls the list, and the cursor follows the first line.
    if ((this.misc_data[(this.misc_data_off[89] + (this.menu_curr >> 3))] & 1 << (this.menu_curr & 0x7)) == 0) {
      this.menu_pos = (this.menu_first_line = this.ai.putInConstraints(this.menu_first_line + diff, 0, this.menu_count - this.menu_on_screen_count));
    } else {
      this.text_new_.rawtext_first_line = this.ai.putInConstraints(this.text_new_.rawtext_first_line + diff, 0, this.text_new_.rawtext_lines_count - this.text_new_.rawtext_lines_on_screen);
    }
  }

  void touchGroup(int x1, int y1, int w, int h, boolean state) {
    // Converts pixels to cells 30 wide and 20 high, offset by the scroll. For example, x1 = 95 and
    // scr_x = 4 give 95 / 30 + 4 = 7.
    this.cur_x = ((byte)((x1 + ((this.ai.scr_x + 8 == this.ai.map_w) ? 0 : 0)) / 30 + this.ai.scr_x));
    // When the view is scrolled to the bottom of the map, the partial row left over from the
    // screen height is added first.
    this.cur_y = ((byte)(((20 - (this.canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 * ((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) ? 1 : 0) + y1 - (this.canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + this.ai.scr_y));
    this.group_x = ((byte)((x1 + w + ((this.ai.scr_x + 8 == this.ai.map_w) ? 0 : 0)) / 30 + this.ai.scr_x));
    this.group_y = ((byte)(((20 - (this.canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20 * ((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) ? 1 : 0) + (y1 + h) - (this.canv.PORT_DOUBLE_PAINT ? 0 : 15)) / 20 + this.ai.scr_y));
    if (state) {
      getGroup(this.group_x, this.group_y, this.cur_x, this.cur_y);
      // A group_x of -1 marks that no selection is in progress.
      this.group_x = -1;
      this.canv.click_count = 0;
    }
  }

  void touchText(int diff) {
    // Scrolls one line per call whatever the size of diff, and stops at either end of the text.
    if ((diff < 0) && (!this.text_new_.txt_start)) this.text_new_.rawtext_first_line -= 1;
    if ((diff > 0) && (!this.text_new_.txt_end)) this.text_new_.rawtext_first_line += 1;
  }

  public void enableDialogWindow(String strHeader, String strText, int iPrevMenu, boolean bLSK, boolean bRSK, int iProc, boolean bRedrawNow, boolean bMenuBack) {
    if ((this.canv.game_state == 0) && (this.menu_curr == MENU_HC_QUESTION)) disableDialogWindow();
    this.strDialogWindowText = strText;
    this.strDialogWindowHeader = strHeader;
    this.iDialogWindowPrevMenu = iPrevMenu;
    this.bDialogWindowLSK = bLSK;
    this.bDialogWindowRSK = bRSK;
    this.iDialogWindowProc = (!Ai.bDEFENCE111 ? iProc : 2);
    this.iDialogWindowResult = 0;
    this.bDialogWindowMenuBack = bMenuBack;
    // Must run before game_state is set to 0 below, or the state to return to is lost.
    this.iDialogWindowGameState = this.canv.game_state;
    this.text_to_built = true;
    this.draw_back = 4;
    // Proc 1 is a wait dialog. Sound stopped here is restarted in disableDialogWindow under the
    // same condition.
    if ((this.iDialogWindowProc == 1) && (SoundManager.SoundIsOn)) {
      this.canv.stopSound();
      Thread.yield();
    }
    this.canv.game_state = 0;
    setMenu(MENU_HC_QUESTION, true);
    if (bRedrawNow) {
      renderMenu();
      this.canv.redraw();
    }
  }

  public void disableDialogWindow() {
    if ((this.canv.game_state == 0) && (this.menu_curr == MENU_HC_QUESTION)) {
      if ((this.iDialogWindowProc == 1) && (SoundManager.SoundIsOn)) this.canv.initSound();
      this.strDialogWindowText = null;
      this.strDialogWindowHeader = null;
      this.bDialogWindowLSK = false;
      this.bDialogWindowRSK = false;
      this.iDialogWindowProc = -1;
      this.draw_back = 4;
      this.canv.game_state = this.iDialogWindowGameState;
      // A previous menu of -1 leaves the current menu unchanged. bDWForward applies to one close
      // only.
      if (this.iDialogWindowPrevMenu > -1) setMenu(this.iDialogWindowPrevMenu, bDWForward);
      bDWForward = false;
    }
  }

  private void performKeyMenuDialogWindow(boolean bLSK)
  {
    this.canv.key_code = -1;
    // A left key counts only if bDialogWindowLSK is set, and a right key only if bDialogWindowRSK
    // is set. Any other press is swallowed, because key_code has already been cleared.
    if (((!bLSK) || (this.bDialogWindowLSK)) && ((bLSK) || (this.bDialogWindowRSK))) {
      if (bLSK)
        this.iDialogWindowResult = 1;
      else {
        this.iDialogWindowResult = 2;
      }
      // with the defence flag set, every dialog is handled as the shutdown dialog (2)
      switch (!Ai.bDEFENCE111 ? this.iDialogWindowProc : 2) {
      case 0:
      case 1:
        disableDialogWindow();
        return;
      case 3:
        if (Porting.bSmsJava) if (bLSK) {
            String smsFail;
            // Type 2 asks for the number when none is set. A null entry cancels without sending.
            if ((iSMSType == 2) && ((strSMSNumber == null) || (strSMSNumber.length() < 1))) {
              strSMSNumber = this.canv.getEnteredSMSNumber();
              if (strSMSNumber == null) {
                disableDialogWindow();
                return;
              }
            }
            // This dialog must be closed before sending, because sendSMSMessage opens and closes
            // its own progress dialog.
            disableDialogWindow();
            if (sendSMSMessage(strSMSNumber, strSMSText)) {
              bSMSStatus = 1;
              int mnuBack;
              if (iSMSType == 1) {
                mnuBack = MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
              }
              else mnuBack = MENU_HC_BACK;
              // Type 1 returns to level selection. Type 3 uses proc 8, so confirming refreshes the
              // balance.
              enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType == 3 ? 8 : 0, false, true);
              processSMS_OK();
              // Cleared so that the next type 2 request prompts for a number again.
              strSMSNumber = null;
            } else {
              bSMSStatus = 2;
              smsFail = DrawText.textsAll[3][7] + "&" + DrawText.textsAll[3][8];
              // On failure the dialog reopens as proc 3 with both keys, so the left key resends
              // the same number and text.
              enableDialogWindow(null, smsFail, MENU_HC_BACK, true, true, 3, false, true);
            }
          } else {
            strSMSNumber = null;
            disableDialogWindow();
            return;
          }
        return;
      case 7:
        if (Porting.bWapJava)
          if ((bLSK) && (Porting.strSupportURL != null) && (Porting.strDefenceWapUrl == null)) {
            this.canv.nullSound();
            this.canv.game_state = -2;
            this.canv.stop(Porting.strSupportURL);
          } else {
            disableDialogWindow();
          }
        return;
      case 2:
        if (bLSK) {
          try {
            // The message is the prefix, then "a", then one digit per defence parameter: 1 if the
            // property is above zero, else 0. For example, three parameters with values 5, 0 and 2
            // append "101".
            String mess = Porting.defenceSMSParams[3] + "a";
            for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
              mess = mess + (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0 ? 1 : 0);
            }
            if (sendSMSMessage(Porting.defenceSMSParams[2], mess))
              enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0, true, true);
            else
              enableDialogWindow(null, DrawText.textsAll[3][7], -1, false, false, 0, true, true);
          }
          catch (Exception e) {
          }
          // Holds the result dialog on screen for about 3 s. The application then stops whichever
          // key was pressed, and even if sending threw.
          Porting.pause(2999L);
        }
        Porting.gc();
        this.canv.stop(null);
        return;
      case 8:
        if ((YourCraft.enabled()) && (!YourCraft.bLocalAccountMode)) {
          disableDialogWindow();
          enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
          Porting.pause(3000L);
          try {
            YourCraft.getCurrent().getBalance(true);
          } catch (YourCraft e) {
          }
        }
        disableDialogWindow();
        return;
      case 6:
        boolean bMapDeleted = false;
        if (bLSK) {
          String level_name = (String)this.oDialogWindowData;
          int level_id = getDownloadedLevelID(level_name);
          if (level_id > -1) {
            int size = this.vDownloadedCustomLevels.size();
            for (int i = 0; i < size; i++) {
              // Entries are matched by the name held at index 1. The settings are saved before the
              // map in slot 6 + id is deleted.
              if (level_name.equals(((String[])this.vDownloadedCustomLevels.elementAt(i))[1])) {
                this.vDownloadedCustomLevels.removeElementAt(i);
                break;
              }
            }
            saveSettings();
            bMapDeleted = true;
            deleteMap(6 + level_id);
          }
        }
        disableDialogWindow();
        if (bMapDeleted) {
          // Moves the cursor up one place, not below 0, because the list just lost an entry.
          this.menu_pos -= 1; if (this.menu_pos < 0) this.menu_pos = 0;
        }
        this.oDialogWindowData = null;
        return;
      case 11:
        if (bLSK) {
          disableDialogWindow();
          // Retries whatever action iYCLoginAct still holds.
          processYCAction(YourCraft.getCurrent(), false);
        }
        break;
      case 10:
        break;
      case 9:
        disableDialogWindow();
        if ((bLSK) && (YourCraft.enabled())) YCAction(1);
        return;
      case 12:
        disableDialogWindow();
        if (bLSK) recoverPassword();
        return;
      case 13:
        disableDialogWindow();
        if (YourCraft.enabled()) showAchievements(YourCraft.getCurrent(), bLSK);
        return;
      case 4:
        int iDialogWindowProc = this.iDialogWindowProc;
        disableDialogWindow();
        if (bLSK) try {
            // oDialogWindowData must hold an Integer. Any failure is ignored, and the data is
            // cleared either way.
            int lev = ((Integer)this.oDialogWindowData).intValue();
            downloadLevel(lev);
          } catch (Exception e) {
          }
        this.oDialogWindowData = null;
        return;
      default:
        return;
      }
      if (!bLSK) {
        disableDialogWindow();
        if ((this.menu_curr == MENU_HC_CUSTOM_MENU) && (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER))
          setMenu(MENU_HC_BACK, false);
      }
    }
  }

  public void toSMSDialog(String question, String num, String text, int type)
  {
    if ((Porting.bSmsJava) && (question != null) && (num != null) && (text != null)) {
      strSMSNumber = num;
      strSMSText = text;
      strSMSQuestion = question;
      iSMSType = type;
      bSMSStatus = 0;
      enableDialogWindow(null, strSMSQuestion, MENU_HC_BACK, true, true, 3, false, true);
      this.canv.key_code = -1;
    }
  }
  public boolean sendSMSMessage(String num, String text) {
    if (SoundManager.SoundIsOn) this.canv.stopSound();
    // Both keys are disabled and the dialog is drawn at once. The pauses keep it visible around
    // the send.
    enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1, true, true);
    Porting.pause(500L);
    boolean bSMSOK = SMSHandler.sendMessage(num, text);
    this.canv.redraw();
    Porting.pause(500L);
    disableDialogWindow();
    if (SoundManager.SoundIsOn) this.canv.initSound();
    return bSMSOK;
  }

  private void processSMS_OK() {
    if (Porting.bSmsJava)
      switch (iSMSType) {
      case 1:
        this.bOpenedCustomLevels[this.level_curr] = true;
        // Raises the licence while its threshold is below the opened level, to at most 2, and
        // marks a rank-up.
        while ((this.misc_data[(this.misc_data_off[132] + this.licence_curr)] < this.level_curr) && (this.licence_curr < 2)) {
          this.licence_curr += 1;
          this.bRankUp = true;
        }
        saveSettings();
        break;
      case 3:
        if (YourCraft.bLocalAccountMode)
          YourCraft.getCurrent().addLocalCredits(Porting.iAddCrd);
        break;
      default:
        break;
      }
  }

  private void processAchievements(YourCraft yo)
    throws YourCraft
  {
    enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
    Porting.pause(500L);
    String strCongratulations = "";
    for (int i = 0; i < tmpAchievements.length; i++) {
      // Each pending flag is sent once, then cleared and saved right away. If unlockAchievement
      // throws, the flags not yet handled stay pending.
      if (tmpAchievements[i] == 0) continue;
      if (yo.unlockAchievement(i)) strCongratulations += ENTER + "\"" + DrawText.textsAll[3][(i == 0 ? 37 : 38)] + "\"";
      tmpAchievements[i] = 0;
      saveSettings();
    }
    String strMessage;
    // If nothing was newly unlocked, text 43 is shown instead of the congratulation list.
    if (strCongratulations.length() < 1) {
      strMessage = DrawText.textsAll[3][43];
    } else {
      strMessage = DrawText.textsAll[3][36] + strCongratulations;
    }
    enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10, false, true);
  }

  private void showAchievements(YourCraft yo, boolean bSynch) {
    try {
      if (bSynch) {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500L);
        yo.syncAchievements(tmpAchievements);
        // Both pending flags are cleared only after the sync returns without an exception.
        tmpAchievements[0] = tmpAchievements[1] = 0;
        saveSettings();
        disableDialogWindow();
      }
      byte[] ach = yo.getAchievements(false);
      int cnt = 0;
      for (int i = 0; i < ach.length; i++) {
        if (ach[i] == 1) cnt++;
      }
      String ach1 = "\"" + DrawText.textsAll[3][37] + "\"" + (ach[0] == 1 ? ICO_GREEN_CHECK : "");
      String ach2 = "\"" + DrawText.textsAll[3][38] + "\"" + (ach[1] == 1 ? ICO_GREEN_CHECK : "");
      // The header reads as name, then unlocked count / total, for example ": 1/2".
      enableDialogWindow(DrawText.textsAll[3][35] + ": " + cnt + "/" + YourCraft.iAchievementsCnt, ach1 + ENTER + ENTER + ach2, MENU_HC_BACK, false, true, 10, false, true);
    }
    catch (YourCraft excYC) {
      enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 10, false, true);
    }
  }

  private void YCAction(int act)
  {
    // Stored so the action can run after a login completes.
    this.iYCLoginAct = act;
    if (YourCraft.loggedInSession())
      processYCAction(YourCraft.getCurrent(), false);
    else
      setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
  }

  private void processYCAction(YourCraft yo, boolean bJustLoggedIn) {
    String err;
    try {
      err = null;
      switch (this.iYCLoginAct) {
      case 0:
        setMenu(MENU_HC_CUSTOM_MENU_YOUR_CRAFT, true);
        break;
      case 1:
        processAchievements(yo);
        break;
      case 2:
        if (bJustLoggedIn)
          showAchievements(yo, false);
        else {
          enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 13, true, true);
        }
        break;
      }
    }
    catch (YourCraft excYC)
    {
      err = excYC.getMessage();
    }
    catch (Exception e) {
      // Exceptions other than YourCraft are reported as code "1012".
      err = "1012";
    }
    // Errors open proc 11, whose left key retries the same action.
    if (err != null) enableDialogWindow(DrawText.textsAll[3][18], err + ENTER + DrawText.textsAll[3][8], MENU_HC_BACK, true, true, 11, false, true);
  }

  private void recoverPassword() {
    enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
    try {
      if (YourCraft.passwordRecovery())
        enableDialogWindow(null, DrawText.textsAll[3][50], MENU_HC_BACK, false, true, 0, false, true);
      else
        disableDialogWindow();
    }
    catch (YourCraft excYC) {
      enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
    }
  }

	private void performKeyMenuHCCustom(boolean bLSK) {
		canv.key_code = -1;
		// LSK acts only while bHCCustomMenuLSK is set, and RSK only while bHCCustomMenuRSK is set;
		// any other key press is ignored.
		if ((!bLSK || bHCCustomMenuLSK) && (bLSK || bHCCustomMenuRSK)) {
			boolean bLSKHandled = false;
			boolean bRSKHandled = false;
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
				switch (menu_pos) {
					case 0 : // login
					case 1 : // register
						if (bLSK) {
							boolean bRegister = (menu_pos == 1);
							enableDialogWindow(null, DrawText.textsAll[1][44],
									MENU_HC_BACK, false, false, 1, true, true);
							YourCraft yo = null;
							try {
								yo = YourCraft.getNew(bRegister);
								disableDialogWindow();
							} catch (YourCraft excYC) {
								// Error code 3 adds the recovery hint and opens dialog type 12
								// instead of 0.
								boolean recover = (excYC.getError() == 3); // offer password recovery
								enableDialogWindow(DrawText.textsAll[3][18],
										excYC.getMessage() + (recover ? ENTER + DrawText.textsAll[3][47] : ""),
										MENU_HC_BACK, recover, true, (recover ? 12 : 0), false, true);
							}
							if (yo != null) {
								processYCAction(yo, true);
							}
							bLSKHandled = true;
						}
						break;
					case 2 : // forgot password
						if (bLSK) {
							recoverPassword();
							bLSKHandled = true;
						}
						break;
					case 3 :
						if (bLSK) {
							enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13],
									MENU_HC_BACK, false, true, 0, false, true);
							bLSKHandled = true;
						}
						break;
				}
			} else // 'Your craft' menu
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
				if (bLSK) {
					switch (menu_pos) {
						case 0 : // 'Download levels'
							enableDialogWindow(null, DrawText.textsAll[1][44],
									MENU_HC_BACK, false, false, 1, true, true);
							Porting.gc();
							Porting.pause(500);
							String[] strServerLevels = null;
							YourCraft yo = null;
							try {
								yo = YourCraft.getCurrent();
								strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
								Porting.gc();
								disableDialogWindow();
								if (strServerLevels != null && strServerLevels.length > 0) {
									strLevels2DownloadOnServer = parseServerLevelsInfo(strServerLevels);
									if (strLevels2DownloadOnServer != null) {
										setMenu(MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);
										// Leaves the switch, so the "no levels" dialog below is
										// shown only when the list is empty or could not be
										// parsed.
										break;
									}
								}
								enableDialogWindow(null, DrawText.textsAll[1][40],
										MENU_HC_BACK, false, true, 0, false, true);
							} catch (YourCraft excYC) {
								enableDialogWindow(DrawText.textsAll[3][18],
										excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
							}
							break;
						case 1 : // 'Add money'
							if (Porting.strSMSAddMoneyParams != null) {
								String strTMP = Porting.stringReplace(DrawText.textsAll[3][34],
										"[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
								try {
									toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2]
											+ YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
								} catch (YourCraft excYC) {
								}
							}
							break;
						case 2 : // 'Manage account'
							if (!YourCraft.bLocalAccountMode) {
								enableDialogWindow(null, DrawText.textsAll[3][9],
										MENU_HC_BACK, false, true, 1, true, true);
								Porting.gc();
								if (Porting.platformRequest(YourCraft.getCurrent().getProfileURL())) {
									canv.stop(null);
								}
							}
							break;
					}
					bLSKHandled = true;
				} else {
					setMenu(MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
					bLSKHandled = true;
				}
				// In this menu RSK always opens the custom-new menu, so it must count as handled
				// or the default back action would run as well.
				bRSKHandled = bLSKHandled;
			} else // Custom menu - open level
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
				if (bLSK) {
					level_curr = -1;
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1) {
						int i_opened = -1;
						// Maps menu_pos to the index of the menu_pos-th opened level: with {true,
						// false, true} and menu_pos 1, the loop stops at i = 2.
						for (int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++) {
							if (bOpenedCustomLevels[i]) {
								i_opened++;
							}
							if (i_opened == menu_pos) {
								level_curr = i;
							}
						}
					} else {
						strCurrentDownloadedLevelName = Porting.stringReplace(mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
						// Downloaded levels are stored under server id + 6, the same offset
						// downloadLevel passes to storeMap.
						level_curr = getDownloadedLevelID(strCurrentDownloadedLevelName) + 6;
					}
					if (level_curr > -1) {
						setMenu(10, true);
					}
					bLSKHandled = true;
				}
			} else // Custom menu - delete level
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
				if (bLSK) {
					oDialogWindowData = mnuHCCustomMenu[menu_pos];
					enableDialogWindow(null, DrawText.textsAll[1][48],
							MENU_HC_BACK, true, true, 6, false, true);
					bLSKHandled = true;
				}
			} else // Download levels from server - select level
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
				if (bLSK) {
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) { // already opened level
						enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19],
								MENU_HC_BACK, false, true, 0, false, true);
					} else if (mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1) { // try to re-download level
						try {
							downloadLevel(menu_pos);
						} catch (Exception ex) {
						}
					} else {
						try {
							int balance = YourCraft.getCurrent().getBalance(false);
							int price = 0;
							try {
								// An unparsable price stays 0, so the buy prompt is offered.
								price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
							} catch (Exception ex) {
							}
							if (balance >= price) { // enough credits - buy ask
								String str = Porting.stringReplace(DrawText.textsAll[3][22],
										"[S]", strLevels2DownloadOnServer[2][menu_pos]);
								str = Porting.stringReplace(str, "[B]", "" + balance);
								// Dialog type 4 takes the menu index of the level to buy from
								// oDialogWindowData; at the delete dialog it holds the level name
								// instead.
								oDialogWindowData = new Integer(menu_pos);
								enableDialogWindow(DrawText.textsAll[0][13],
										str, MENU_HC_BACK, true, true, 4, false, true);
							} else { // not enough credits - ask for add money (if available)
								String str = DrawText.textsAll[3][26] + "&"
										+ DrawText.textsAll[3][31] + ": " + price + "&";
								str += DrawText.textsAll[3][30] + ": " + balance + "&";
								if (Porting.strSMSAddMoneyParams != null) {
									str += "&" + Porting.stringReplace(DrawText.textsAll[3][34],
											"[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
									toSMSDialog(str, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2], 3);
								} else {
									enableDialogWindow(DrawText.textsAll[0][13],
											str, MENU_HC_BACK, false, true, 0, false, true);
								}
							}
						} catch (YourCraft excYC) {
							enableDialogWindow(DrawText.textsAll[3][18],
									excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
						}
					}
					bLSKHandled = true;
				}
			} else // SMS click: Unlock level - select level
			if (iHCCustomMenuType == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
				if (bLSK) {
					if (mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1) { // already opened level
						enableDialogWindow(DrawText.textsAll[3][20],
								DrawText.textsAll[3][19],
								MENU_HC_BACK, false, true, 0, false, true);
					} else {
						// In this menu level_curr holds the menu index of the level to unlock.
						level_curr = menu_pos;
						if (Porting.strSMSUnlockLevelParams != null) {
							String strTMP = Porting.stringReplace(DrawText.textsAll[3][10],
									"[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
							toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
						}
					}
					bLSKHandled = true;
				}
			}

			// default (and one more) action - menu back or forward (if applicable)
			if (bLSK && !bLSKHandled && iHCCustomMenuToMenu != null && iHCCustomMenuToMenu[menu_pos] > -1) { // Custom menus
				iHCCustomMenuSelectedItem = menu_pos; // remember selected item before go to submenu
				setMenu(iHCCustomMenuToMenu[menu_pos], true);
			} else if (!bLSK && !bRSKHandled) {
				setMenu(MENU_HC_BACK, false);
			}
			canv.key_code = -1;
		}
	}

	private String[][] parseServerLevelsInfo(String[] levelsInfo) {
		// Column-major result: row 0 ids, 1 names, 2 prices, 3 purchase flags, in the order of the
		// fields requested by listContent. One malformed line makes the whole result null.
		String[][] ret_val = new String[4][levelsInfo.length];
		for (int i = 0; i < ret_val[0].length; i++) {
			try {
				String[] fields = Porting.splitValue(levelsInfo[i], '\t');
				ret_val[0][i] = fields[0];
				ret_val[1][i] = fields[1];
				ret_val[2][i] = fields[2];
				ret_val[3][i] = fields[3];
			} catch (Exception ex) {
				ret_val = null;
				break;
			}
		}
		return ret_val;
	}

	/**
	 * Entries are {id, name}; a null id is never found.
	 */
	private boolean isLevelDownloaded(String id) {
		if (id != null) {
			String[] level;
			for (int i = 0, k = vDownloadedCustomLevels.size(); i < k; i++) {
				level = (String[]) vDownloadedCustomLevels.elementAt(i);
				if (id.equals(level[0])) {
					return true;
				}
			}
		}
		return false;
	}

	private void downloadLevel(int level_index) {
		int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
		enableDialogWindow(null, DrawText.textsAll[1][44],
				MENU_HC_BACK, false, false, 1, true, true);
		Porting.pause(500);
		YourCraft yo = null;
		try {
			yo = YourCraft.getCurrent();
			byte[] byteLevelData = yo.downloadContent(level_id);
			Porting.gc();
			disableDialogWindow();
			// The flag is set as soon as the download returns, even when the data is empty or
			// storing fails.
			strLevels2DownloadOnServer[3][level_index] = "1"; // It's downloaded already... Mark this level as downloaded and check map
																// data
			if (byteLevelData != null && byteLevelData.length > 0) {
				String strStoreError = storeMap(byteLevelData, level_id + 6); // 6 == 1st downloadable map ID!!!
				if (strStoreError == null) { // Successfuly downloaded
					vDownloadedCustomLevels.addElement(new String[] { // level id and name
					strLevels2DownloadOnServer[0][level_index], strLevels2DownloadOnServer[1][level_index] });
					// The first stored download raises licence_curr to at least 1 and flags a
					// rank-up; saveSettings then persists the extended list.
					if (licence_curr < 1) {
						licence_curr = 1;
						bRankUp = true;
					}
					saveSettings();
					enableDialogWindow(null, DrawText.textsAll[1][46],
							MENU_HC_BACK, false, true, 0, false, true);
				} else {
					enableDialogWindow(DrawText.textsAll[3][18],
							strStoreError, MENU_HC_BACK, false, true, 0, false, true);

				}

			}
		} catch (YourCraft excYC) {
			enableDialogWindow(DrawText.textsAll[3][18],
					excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
		}
	}

	/**
	 * Returns the id of the first entry whose name matches, or -1 when none does.
	 */
	private int getDownloadedLevelID(String name) {
		int ret_val = -1;
		String[] level;
		for (int i = 0, k = vDownloadedCustomLevels.size(); i < k; i++) {
			level = (String[]) vDownloadedCustomLevels.elementAt(i);
			if (name.equals(level[1])) {
				ret_val = Integer.parseInt(level[0]);
				break;
			}
		}
		return ret_val;
	}

	static int getRandomDelay() {
		// The remainder lies in (-98111, 98111), so abs gives 0..98110 and the result is always
		// 199876..297986. The sign of this value is what marks pass or fail.
		return (Math.abs(rand.nextInt() % 98111) + 199876);
	}

	static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
		int iRet = getRandomDelay();
		String strPropertyValue = null;
		try {
			String strVendorKey = new String(str_b1Vendor);
			String strVendor = midlet.getAppProperty(strVendorKey);
			strPropertyValue = (String) Porting.strman_items.get(propertyName);
			// The expected value comes from Porting.strman_items under propertyName, decoded with
			// xorParam.
			String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));
			if (!strVendor.equals(strVendorEtalon)) {
				// vendor mismatch: compare against another application property
				String temp = new String(str_b3NoUse2);
				String strMIDletVersion = midlet.getAppProperty(temp);
				if (strMIDletVersion.equals(strVendorEtalon)) {
					// Only the hash entry becomes negative here; the returned iRet stays positive.
					hash.put(strVendorKey, "" + -iRet);
				}
			} else { // vendor matches
				// Each later put under the same key replaces this one, so the entry ends as "1.0"
				// or "2.0".
				hash.put(strVendorKey, "" + iRet);
				String temp = new String(str_b6NoUse3);
				String temp1 = midlet.getAppProperty(temp);
				if (temp1.equals("1.1")) {
					hash.put(strVendorKey, "1.1");
				} else {
					hash.put(strVendorKey, "1.0");
				}
				String temp2 = new String(str_b9NoUse4);
				String temp3 = midlet.getAppProperty(temp2);
				if (temp3.equals("1.0")) {
					hash.put(strVendorKey, "1.0");
				} else {
					hash.put(strVendorKey, "2.0");
				}
			}
		} catch (Exception ex) {
			// property value missing: mark the check as failed
			if (strPropertyValue == null) {
				// Only a missing property value makes the return value negative; an exception
				// after it was found returns a positive iRet and may leave the hash unchanged.
				iRet = -iRet;
				hash.put(new String(str_b1Vendor), "" + iRet);
			}
		}
		return iRet;
	}

}
