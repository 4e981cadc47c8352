package com.dorredex.artofwar2.s1.talvetro.tnb;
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
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Most of this class is groups of small integer codes. The comments on each group list the values
 * in use, so a new entry can take a free value in its family.
 */
/**
 * Draws the map view in 30 x 20 pixel cells, 16 columns from ai.scr_x and ai.scr_h_curr rows from
 * ai.scr_y. map_dynamic codes: 1..100 units, -100..-1 bu cells, 1001..1200 walls, other values
 * from 128 up index location at value - 128.
 */
/**
 * Draws the map cursor, flying fire and the top panel, including the radar. Map tiles are 30 px
 * wide and 20 px high, so a tile at (x, y) is drawn at ((x - ai.scr_x) * 30, (y - ai.scr_y) * 20).
 */
/**
 * Saves and restores one game slot in a record store, and wraps a few drawing calls.
 */
// Draws game objects, units, unit frames, animations, sprites and elements, and dispatches panel drawing.
/**
 * Turns touch events into key codes (through touchKeyCode) and cursor moves. Game state 0 handles
 * menus, state 1 the map and its panels, and state 2 the minimap. Map tiles are 30 pixels wide and
 * 20 pixels high.
 */
/**
 * Drives menu and panel cursors and a single modal dialog window. Opening the dialog saves
 * game_state and switches to state 0 with menu MENU_HC_QUESTION. Closing it restores them only
 * while that menu is still the current one.
 */
public class Render {

    static final byte AN_S = 5;
    static final byte AN_E = 6;
    private static final byte AN_I_ID = 7;
    private static final byte AN_I_X = 7;
    private static final byte AN_I_Y = 8;
    private static final byte AN_I_TYPE = 9;

    /**
     * These flags are compile-time constant false. Java compiles an if on a constant false as
     * conditional compilation, so the guarded code is left out of the class file. Setting one to
     * true brings that code back.
     */
    private static final boolean PORT_CORRECT_FILLRECT_ = false;
    private static final boolean PORT_ZOOM_ = false;
    private static final boolean PORT_NO_DRAWREGION_ = false;

    /**
     * Touch codes 0..11 are each used once, and TOUCH_COUNT is one past the last. TOUCH_UP,
     * TOUCH_FIRE, TOUCH_RIGHT, TOUCH_DOWN, TOUCH_LSK and TOUCH_RSK are declared further down.
     * Directions follow the keypad digits: 2 up, 4 left, 5 fire, 6 right, 8 down.
     */
    static final byte TOUCH_ZERO = 0;
    static final byte TOUCH_1 = 1;
    static final byte TOUCH_3 = 3;
    static final byte TOUCH_LEFT = 4;
    static final byte TOUCH_7 = 7;
    static final byte TOUCH_9 = 9;
    static final byte TOUCH_COUNT = 12;

    private DataInputStream dis;
    private DataOutputStream das;

    boolean block_next_parse;
    int block_len;
    int block_pos;
    byte block_count;
    byte block_curr;
    private byte[] map_death_next;
    private byte[][] map_death_first;

    private boolean draw_setclip_restr;
    private boolean draw_zoom;

    private byte[] iphone_order_sound;
    private String[] iphone_custom_names;
    private String[][] iphone_settings_str;
    private byte[] iphone_settings;
    boolean iphone_rsk_real;

    private RecordStore managerRms;

    private static final int YC_LOGIN_ACT_YC    = 0;
    private static final int YC_LOGIN_ACT_CHECK_ACHIEV = 1;
    private static final int YC_LOGIN_ACT_SHOW_ACHIEV = 2;

    /**
     * These indices are chained by +1: ID 0, NAME 1, PRICE 2, PURCHASED 3. Inserting a field
     * between two of them means re-pointing the one after it.
     */
    private static final int L2D_ID         = 0;
    private static final int L2D_NAME       = L2D_ID + 1;
    private static final int L2D_PRICE      = L2D_NAME + 1;
    private static final int L2D_PURCHASED  = L2D_PRICE + 1;

    /**
     * These use the same constant-false pattern as the PORT_ flags, so their guarded code stays
     * out of the build while false.
     */
    private static final boolean DEBUG = false;
    static final boolean DEBUG_MAPLOAD = false;
    static final boolean DEBUG_2LEVELS = false;
    static final boolean DEBUG_BUGLOAD = false;
    static final byte DEBUG_SYSTEM_VERSION = 0;
    static final byte SETTING_VERSION = 2;

    static final byte MAP_MAX = 100;
    static final byte CONTEXT_W = 27;
    static final byte BUILDING_RADIUS_INIT = 20;
    static final byte BUILDING_RADIUS_UPG = 25;
    static final byte BUILDING_ELLIPSIS_COUNT = 20;
    static final byte TILE_COUNT = 30;
    static final byte MINIMAP_TYPE_COUNT = 15;
    static final byte LEVEL_CAMPAIGN_MAX = 6;
    public static final int DWR_NONE = 0;
    public static final int DWR_LSK = 1;
    public static final int DWR_RSK = 2;


    static final int key_code_arrow = 340;

    /**
     * Both values are beyond the short range, hence int. timeMinimumDelay is 99938 × 2 = 199876,
     * below timeDelay's 297987.
     */
    static final int timeDelay = 297987;
    static final int timeMinimumDelay = 99938*2;

    /**
     * DW_NONE is -1. The other DW_ codes, including DW_COMMON..DW_SERVER_SYNCH_ACHIEV and
     * DW_BACK_FROM_YC, cover 0..13 with no repeats. No constant takes 5.
     */
    public static final int DW_NONE = -1;
    public static final int DW_JUST_ADDED_MONEY = 8;
    public static final int DW_PASS_RECOVERY = 12;
    public static final int DW_REPEAT_YC = 11;

    public static final int DW_COMMON = 0;
    public static final int DW_COMMON_SND = 1;
    public static final int DW_DEAD_END_aka_DEFENCE = 2;
    public static final int DW_SEND_SMS_COMMON = 3;
    public static final int DW_DOWNLOAD_MAP = 4;
    public static final int DW_DELETE_MAP = 6;
    public static final int DW_SUPPORT = 7;
    public static final int DW_SERVER_CHECK_ACHIEV = 9;
    public static final int DW_SERVER_SYNCH_ACHIEV = 13;

    public static final int DW_BACK_FROM_YC = 10;

    /**
     * Menu ids with non-negative values run 0..64 across this class, each used exactly once with
     * no gaps. The next free id is 65, and all of them must stay within a byte's limit of 127.
     */
    private static final byte MENU_MAIN = 0;
    public static final byte MENU_PAUSE = 1;
    private static final byte MENU_HELP_SELECT = 14;

    static final short DIALOG_OVER = 2000;
    static final short DIALOG_PHRASE_OVER = 20;
    static final short TEXT_OVER = 1000;
    static final short DIALOG_COUNT_OVER = 10;

    static final byte TOUCH_DRAG_SPEED_UNIT_COUNT = 10;
    static final byte TOUCH_DRAG_SPEED_UNIT_TYPE = 30;


    static final byte LICENCE_0 = 0;
    static final byte LICENCE_1 = 1;
    static final byte LICENCE_2 = 2;

    static final byte MAX_NICKNAME_LENGTH = 12;

    static final byte CONTEXT_H = 21;

    public static final int SMS_STATUS_NONE = 0;
    public static final int SMS_STATUS_OK = 1;
    public static final int SMS_STATUS_FAIL = 2;

    public static final int SMS_TYPE_COMMON = 0;
    public static final int SMS_TYPE_OPEN_LEVEL = 1;
    public static final int SMS_TYPE_TO_FRIEND = 2;
    public static final int SMS_TYPE_ADD_MONEY = 3;

    private static final byte SOFT_ZONE = 15;

    private static final int ACHIEVEMENT_CAMPAIGN = 0;
    private static final int ACHIEVEMENT_SINGLE = 1;

    /**
     * Unit strings start at 12 and span 14 entries, 12..25. STR_BUILDINGS_ is 26 = STR_UNITS_ +
     * STR_UNITS_COUNT, and its 8 entries cover 26..33. Changing the unit count means moving the
     * building start.
     */
    static final byte STR_UNITS_ = 12;
    private static final byte STR_BUILDINGS_ = 26;
    private static final byte STR_UNITS_COUNT = 14;
    private static final byte STR_BUILDINGS_COUNT = 8;
    static final byte STR_MENU_COUNT = 12;

    static final byte PROGRESS_UNIT_W =  52;


    private static final byte UNS_I_X = 15;
    private static final byte UNS_I_Y = 16;
    private static final byte UNS_I_ID = 13;
    private static final byte UNS_I_TYPE = 17;

    /**
     * Sprite indices are 0..4 and 6, with 5 unused. SP_I_X (3) and SP_I_Y (4) are declared further
     * down.
     */
    private static final byte SP_S = 0;
    private static final byte SP_E = 1;
    private static final byte SP_I_ID = 2;
    private static final byte SP_I_TYPE = 6;

    static final byte GAME_TYPE_CAMPAIGN = 0;
    static final byte GAME_TYPE_CUSTOM = 1;
    static final byte KEY_PARAM = 1;

    static final byte MENU_LICENCE_BEST = 31;

    static final byte MENU_QUEST_TUTORIAL = 28;
    static final byte MENU_QUEST_SAVE = 21;
    static final byte MENU_QUEST_SEND = 34;
    static final byte MENU_QUEST_FULL = 39;
    static final byte MENU_QUEST_LOSS = 26;
    static final byte MENU_QUEST_REPLAY = 24;
    static final byte MENU_QUEST_WIN = 25;

    static final byte MENU_SMS_ERROR_LICENCE = 35;
    static final byte MENU_SMS_ERROR_MAP = 36;
    static final byte MENU_SMS_SUCC_LICENCE = 37;
    static final byte MENU_SMS_SUCC_MAP = 38;
    static final byte MENU_SMS_SUCC_POINTS = 40;
    static final byte MENU_SMS_ERROR_POINTS = 41;
    static final byte MENU_QUEST_POINTS = 33;
    static final byte MENU_QUEST_POINTS_RESEND = 42;

    /**
     * The width is a constant. The height is a non-final static with no initializer, so it stays 0
     * until something assigns it.
     */
    private static final int MINIMAP_W = 440;
    private static int MINIMAP_H;

    static final byte MENU_ABOUT = 3;

    static final byte MENU_DIFFICULTY = 10;

    static final byte FLASH_LSK = 14;
    static final byte FLASH_RSK = 15;

    static final byte TOUCH_LSK = 10;
    static final byte TOUCH_RSK = 11;


    static final byte I_SLOT = 25;

    private static final byte T_ELEMENT = 0;


    /**
     * These text slots are derived by addition. TXT_QUESTION = 1 + 2 = 3, and TXT_UPGRADE = 3 + 6
     * = 9. With TXT_UPG_COUNT at 24, the upgrade block spans 9..32.
     */
    static final byte TXT_ABOUT = 0;
    static final byte TXT_HELP_ = 1;
    static final byte TXT_HELP_COUNT = 2;
    static final byte TXT_QUESTION = TXT_HELP_ + TXT_HELP_COUNT;
    static final byte TXT_QUEST_COUNT = 6;
    static final byte TXT_UPGRADE = TXT_QUESTION + TXT_QUEST_COUNT;

    static final byte TOUCH_DOWN = 8;
    static final byte TOUCH_UP = 2;
    static final byte TOUCH_RIGHT = 6;

    /**
     * Tile ids run 0..16, each distinct, all below TILE_COUNT's 30.
     */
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
     * DRAW_NOTHING is -1, which keeps it outside the 0..4 range of the real draw modes.
     */
    static final byte DRAW_LEFT = 0;
    static final byte DRAW_RIGHT = 1;
    static final byte DRAW_UP = 2;
    static final byte DRAW_DOWN = 3;
    static final byte DRAW_FULL = 4;
    static final byte DRAW_NOTHING = -1;

    private static final byte TXT_UPG_COUNT = 24;


    private static final byte SP_I_X = 3;
    private static final byte SP_I_Y = 4;

    private static final byte T_SPRITE = 1;
    private static final byte T_ANIMATION = 2;
    private static final byte T_UNIT = 3;

    int menu_prev_total;
    int menu_prev_pos_total;
    //previous menu position
    int menu_prev_pos_;
    //previous menu
    int menu_prev_;
    //first line
    int menu_prev_first_line;

    static final byte TOUCH_FIRE = 5;

    /**
     * At these sizes, a full set of dumps comes to 5 × 17000 = 85000.
     */
    static final int DUMP_INTERVAL = 150;
    static final byte DUMPS_COUNT = 5;
    static final int DUMPS_LENGTH = 17000;

    static final byte MENU_QUEST_NEWGAME = 23;
    static final byte MENU_QUEST_EXIT2 = 20;

    static final byte MENU_ACTION_NEXT = -14;

    private static final byte MIDP_ = 0x2;

    static final byte CHEAT_LENGTH = 4;

    static final byte BOOM_LENGTH = 5;
    static final byte FIRE_HEIGHT = 10;
    static final byte FIRE_SPRITE_DX = 90;
    static final byte FIRE_SPRITE_DY = 60;

    private static final byte IPHONE_CUSTOM_COUNT = 15;

    static final byte CELLS_OF_EDGE = 1;
    static final byte CELLS_OF_EDGE_DOWN = 2;
    private static final byte CELLS_OF_EDGE_UP = 3;
    static final byte CELLS_OVERDRAW = 1;
    static final byte CELLS_OVERDRAW_OBJ_DOWN = 2;
    static final byte CELLS_OVERDRAW_OBJ_LEFT = 4;
    static final byte CELLS_OVERDRAW_OBJ_UP = 4;

    /**
     * Flash codes share one numbering, 0..15. Red uses 0..5 and 9, blue 6..8, arrows 10..13, and
     * the soft keys 14 and 15.
     */
    static final byte FLASH_ARROW_LEFT = 10;
    static final byte FLASH_ARROW_RIGHT = 11;
    static final byte FLASH_ARROW_UP = 12;
    static final byte FLASH_ARROW_DOWN = 13;
    private static final byte I_LAYER_TYPE = 24;

    private static final byte UN_S = 8;
    private static final byte UN_E = 9;

    private static final byte UN_I_X = 10;
    private static final byte UN_I_Y = 11;
    private static final byte UN_I_ID = 10;
    private static final byte UN_I_TYPE = 12;
    private static final byte UN_I_BODY_TYPE = 13;

    static final byte UNS_S = 11;
    static final byte UNS_E = 12;
    static final byte UNS_ORIENT_COUNT = 14;

    static final byte MENU_UNIT_MAX = 50;

    private static final byte BODY_TYPE_HEAD = 0;
    private static final byte BODY_TYPE_BODY = 1;
    private static final byte BODY_TYPE_HAND = 2;
    private static final byte BODY_TYPE_FOOT = 3;
    private static final byte BODY_TYPE_HAT = 4;
    private static final byte BODY_TYPE_CARGO = 5;


    private static final byte EL_ID = 0;
    private static final byte EL_X = 1;
    private static final byte EL_Y = 2;
    private static final byte EL_W_ = 3;
    private static final byte EL_H_ = 4;

    private static final byte EL_COLOR = 5;

    private static final byte OBJ_S = 14;
    private static final byte OBJ_E = 15;

    static final byte OBJ_W = 18;
    static final byte OBJ_H = 19;

    private static final byte OBJ_I_ID = 16;
    private static final byte OBJ_I_X = 17;
    private static final byte OBJ_I_Y = 20;
    private static final byte OBJ_I_XX = 21;
    private static final byte OBJ_I_YY = 22;
    private static final byte OBJ_I_TYPE = 23;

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

    private static final byte T_UNIT_SCRIPT = 4;

    static final byte MAPS_ON_SCREEN = 3;

    /**
     * Menu actions are negative, -2..-18, each distinct. This means they never collide with the
     * non-negative menu ids. None of them takes -1.
     */
    static final byte MENU_ACTION_EXIT = -5;
    static final byte MENU_ACTION_SOUND = -8;
    static final byte MENU_ACTION_CONTINUE = -7;

    static final byte MENU_ACTION_LOAD = -2;
    static final byte MENU_ACTION_MTOG = -18;

    static final byte MENU_ACTION_MAP = -16;
    static final byte MENU_ACTION_DELETE_MAP = -17;

    static final byte MENU_ACTION_DOWNLOAD = -15;
    static final byte MENU_ACTION_TABLE = -13;
    static final byte MENU_ACTION_BACK = -12;
    static final byte MENU_ACTION_SEND_POINTS = -11;
    static final byte MENU_ACTION_SEND_SMS = -10;


    static final byte MENU_ACTION_PROD = -9;
    static final byte MENU_ACTION_NEWGAME = -6;
    static final byte MENU_ACTION_SUPPORT = -4;
    static final byte MENU_ACTION_SAVE = -3;

    static final byte MENU_HELP = 2;
    static final byte MENU_LEGEND = 15;
    static final byte MENU_CAMPAIGN = 4;
    static final byte MENU_CUSTOM = 5;
    static final byte MENU_CUSTOM_NEW = 6;
    static final byte MENU_CUSTOM_LEVEL = 7;
    static final byte MENU_CUSTOM_LOAD = 8;
    static final byte MENU_LEVEL_PREVIEW = 9;
    static final byte MENU_SETTINGS = 11;
    static final byte MENU_OBJECTIVES = 17;
    static final byte MENU_LEVEL_STAT = 12;
    static final byte MENU_SEND_RESULT = 13;
    static final byte MENU_LEVEL_ANIM = 16;
    static final byte MENU_DIALOG = 18;
    static final byte MENU_QUEST_EXIT1 = 19;
    static final byte MENU_QUEST_LOAD = 22;
    static final byte MENU_QUEST_SOUND = 27;
    static final byte MENU_QUEST_LICENCE = 30;
    static final byte MENU_LICENCE_LEVEL = 29;
    static final byte MENU_MAPLOAD_UNAVAIL = 32;
    static final byte MENU_FINAL = 47;

    static final byte MENU_QUEST_NAME = 43;
    static final byte MENU_OPTION_UNAVAIL = 45;
    static final byte MENU_NO_CUSTOM = 44;

    static final byte MENU_NAME = 46;

    static final byte MENU_ERROR = 49;
    static final byte MENU_QUEST_MAP_DOWNLOAD = 54;
    static final byte MENU_MAP_DOWNLOADED = 55;
    static final byte MENU_NOT_ENOUGH_HEAP = 56;

    static final byte MENU_QUEST_MAP_DELETE = 58;
    static final byte MENU_DELETE_MAP = 57;
    static final byte MENU_QUEST_COUNTRY = 60;
    static final byte MENU_CONNECT_UNAVAIL = 61;
    static final byte MENU_MARKET = 62;
    static final byte MENU_COUNTRY_WARN = 63;
    static final byte MENU_LICENCE_CONFIRM = 64;
    static final byte MENU_DOWNLOAD_VERSION = 51;
    static final byte MENU_RESELECT_COUNTRY = 52;

    static final byte MENU_WAIT = 53;
    static final byte MENU_BALANCE = 59;
    static final byte MENU_COUNTRY = 48;
    static final byte MENU_RENEW_VERSION = 50;

    static final byte MENU_FRAME_DY = 8;

    int dly;
    // do we need to build this menu for this time
    boolean menu_to_built;

    static final byte TOUCH_DRAG_DIR_VERT = 0;
    static final byte TOUCH_DRAG_DIR_HOR = 1;
    static final byte TOUCH_DRAG_DIR_NONE = -1;


    Image market_img;
    int market_curr;

    byte cur_anim_x;
    byte cur_anim_y;
    /**
     * Byte tick counters here and below wrap from 127 to -128 if incremented past the top.
     */
    byte cur_anim_tick;
    short cur_anim;

    short cur_dyn_sel_anim;
    short cur_dyn_anim;
    short cur_dyn;
    byte cur_dyn_tick;
    byte cur_dyn_x;
    byte cur_dyn_y;

    short cur_dyn_saved;

    /**
     * выбранное для постройки здание (отрицательное — нет)
     */
    byte cur_bu;
    short cur_bu_rally;
    boolean is_cur_bu_set;

    /**
     * Cursor cells are bytes, so both the current and the old coordinates are limited to
     * -128..127.
     */
    byte cur_x;
    /**
     * координаты курсора в момент нажатия
     */
    byte cur_x_old;
    byte cur_y;
    byte cur_y_old;
   /**
    * Extra offset for the cursor in double-paint mode. It is zeroed after each cursor draw, so it
    * applies to one frame only.
    */
    int draw_cur_dx;
    int draw_cur_dy;
    boolean cursor_territory_as_aim;

    int dyn_dx;
    int dyn_dy;


    int menu_y;
    // current menu to display
    /**
     * текущее меню
     */
    int menu_curr;
    int menu_count;
    int menu_pos_w;
    int menu_on_screen_count;

    //first line to display on menu list
    int menu_first_line, menu_next_total, menu_next_pos_total, menu_ddir;

    // type of draw back clearer
    byte draw_back;

    byte[] key_chars;
    int map_count;

    boolean bu_erase_shown;
    boolean level_unit_lic_shown;
    /**
     * контекстное меню открыто
     */
    boolean context_menu_open;
    byte context_moves_to_siege;
    int context_type;
    int context_x;
    int context_y;
    int group_curr;
    byte group_x;
    byte group_y;
    byte boom_tick;

    byte[] key_char_offsets;

    boolean NO_MICROPAY;
    Ai ai;
    // back key redirect to menu or level
    boolean back_is_menu;
    byte buf_cur;
    byte cheat_pos;
    int create_set_curr;
    int create_set_save;
    byte[][] debug_dumps;
    int[] debug_dumps_count;
    private int debug_i;
    private int debug_j;
    private long debug_l;
    byte[] debug_save_data;

    int difficulty;
    private int f_k;
    int game_type_curr;

    boolean is_checking_last_version;
    long last_version_check;
    int last_radar_tick;
    boolean level_primary_init;
    int level_to_send;

    //current licence
    int licence_curr;
    boolean licence_shown;
    byte licence_updated;

    int life_type;
    int life_w;
    int life_x;
    int life_y;

    short[] location;
    short[] location_off;

    int midlet_id;

    int minimap_cur_x;
    int minimap_cur_y;
    int minimap_dx;
    int minimap_dy;

    // menu ids are numbered one after another, starting at 100
    private static byte hc_mnu_ind = 100;
    /**
     * Each id comes from its declaration order, so inserting, removing or moving a line renumbers
     * every id after it. The 13 ids take 100 to 112, which stays inside byte range.
     */
    static final byte MENU_HC = hc_mnu_ind++;
    static final byte MENU_HC_QUESTION = hc_mnu_ind++;
    static final byte MENU_HC_ABOUT_DEFENCE = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU_LOGIN = hc_mnu_ind++;
    static final byte MENU_HC_BACK = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL = hc_mnu_ind++;
    static final byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT = hc_mnu_ind++;
    public static String[] mnuHCCustomMenu = null;
    public static Object oHCCustomMenuData = null;
    public static int[] iHCCustomMenuToMenu = null;
    public static String strHCCustomMenuHeader = null;
    public static int iHCCustomMenuType = 0;
    public static boolean bHCCustomMenuLSK = false;
    public static boolean bHCCustomMenuRSK = false;
    /**
     * -1 lies outside any array index. Like the other custom-menu fields, this is static and
     * shared by every Render.
     */
    public static int iHCCustomMenuSelectedItem = -1;
    static byte MENU_INTERVAL = 40;
    private static String ICO_GREEN_CHECK = "{";
    private static String ICO_YELOW_CHECK = "}";
    private static String ICO_DOWNLOADABLE = "\u5e90";
    private static String ENTER = "&";
    /**
     * These are static, so one copy is shared by every Render instance.
     */
    public static long lTimeFromStart = 0;
    public static long lDefencePlusCrashTime = 0;
    public static boolean bDWForward = false;
    private static final byte[] tmpAchievements = new byte[2];
    private static final byte[] bbSingleLevels = new byte[15];
    /**
     * скорость перетягивания текста вверх, вниз
     */
    /**
     * This copies DrawText.RAWTEXT_DY once, when the class is initialised. A later change to the
     * source does not reach this field.
     */
    static byte TOUCH_DRAG_SPEED_TEXT = DrawText.RAWTEXT_DY;
    /**
     * MENU_INTERVAL is declared above, so this reads 40 at class initialisation. Assigning
     * MENU_INTERVAL later leaves this final copy unchanged.
     */
    static final byte TOUCH_DRAG_SPEED_MENU = MENU_INTERVAL;
    /**
     * This SMS state is static, so only one pending request exists for the whole program, not one
     * per Render.
     */
    public static int bSMSStatus = 0;
    public static String strSMSNumber = null;
    public static String strSMSText = null;
    public static String strSMSQuestion = null;
    public static int iSMSType = 0;
    /**
     * new String(byte[]) in the constructor decodes these arrays with the platform default
     * charset. Their bytes must therefore read the same under any charset the device uses.
     */
    static byte []str_b0NoUse0 = {(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)72, (byte)101, (byte)97, (byte)112, (byte)45, (byte)83, (byte)105, (byte)122, (byte)101};
    static byte []str_b1Vendor = {(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)86, (byte)101, (byte)110, (byte)100, (byte)111, (byte)114};
    static byte []str_b2NoUse1 = {(byte)77, (byte)105, (byte)99, (byte)114, (byte)111, (byte)69, (byte)100, (byte)105, (byte)116, (byte)105, (byte)111, (byte)110, (byte)46, (byte)86, (byte)101, (byte)114, (byte)115, (byte)105, (byte)111, (byte)110};
    static byte []str_b3NoUse2 = {(byte)77, (byte)105, (byte)99, (byte)114, (byte)111, (byte)69, (byte)100, (byte)105, (byte)116, (byte)105, (byte)111, (byte)110, (byte)46, (byte)83, (byte)68, (byte)75};
    static byte []str_b4Platform = {(byte)109, (byte)105, (byte)99, (byte)114, (byte)111, (byte)101, (byte)100, (byte)105, (byte)116, (byte)105, (byte)111, (byte)110, (byte)46, (byte)112, (byte)108, (byte)97, (byte)116, (byte)102, (byte)111, (byte)114, (byte)109};
    static byte []str_b5Version = {(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)86, (byte)101, (byte)114, (byte)115, (byte)105, (byte)111, (byte)110};
    static byte []str_b6NoUse3 = {(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)67, (byte)76, (byte)68, (byte)67};
    static byte []str_b7JarSize = {(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)74, (byte)97, (byte)114, (byte)45, (byte)83, (byte)105, (byte)122, (byte)101};
    static byte []str_b8JarURL = {(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)74, (byte)97, (byte)114, (byte)45, (byte)85, (byte)82, (byte)76};
    static byte []str_b9NoUse4 = {(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)77, (byte)73, (byte)68, (byte)80};
    final static byte[] activateURLRes = {15,18,81,9,14,21,34,30,97,17};
    static byte []str_baMANIFEST_Path = {(byte)47, (byte)77, (byte)69, (byte)84, (byte)65, (byte)45, (byte)73, (byte)78, (byte)70, (byte)47, (byte)77, (byte)65, (byte)78, (byte)73, (byte)70, (byte)69, (byte)83, (byte)84, (byte)46, (byte)77, (byte)70};
    static byte []str_bbFileSlash = {(byte)102, (byte)105, (byte)108, (byte)101, (byte)58, (byte)47, (byte)47};
    static byte []str_httpSlash = {(byte)104, (byte)116, (byte)116, (byte)112, (byte)58, (byte)47, (byte)47};
    static byte []str_httpsSlash = {(byte)104, (byte)116, (byte)116, (byte)112, (byte)115, (byte)58, (byte)47, (byte)47};
    /**
     * The seed is the current time, so each run draws a different sequence that cannot be
     * replayed.
     */
    public static final Random rand = new Random(System.currentTimeMillis());
    int text_x, text_y;
    /**
     * This holds a fixed 100 map slots. map_count tracks how many are in use, and map_info,
     * map_id, map_get and map_loaded use the same index range.
     */
    String[] map_names = new String[100];
    /**
     * The first index picks one of 3 text fields and the second picks the map, so an entry reads
     * map_info[field][map].
     */
    String[][] map_info = new String[3][100];
    short[] map_id = new short[100];
    byte[] map_get = new byte[100];
    String balance_curr = "";
    /**
     * клетка карты под точкой нажатия
     */
    byte touch_x, touch_y, touch_pause;
    /**
     * скрин тапа координаты
     */
    /**
     * границы области, за которыми нажатие прокручивает карту
     */
    int touch_rect_x1, touch_rect_y1, touch_rect_x2,
            touch_rect_y2, touch_coord_x, touch_coord_y;
    private int sba_i;
    private int sba_j;
    private int sba_k;

    byte nums_stage;

    private int sba_mask;
    private long sba_l;

    private short[][] fire_smoke_coords = new short[2][7];

    private byte tmp_buf_cur = 0;
    String debug_comment = "no comment";
    byte[] bu_create_icons_ = new byte[16];
    byte[] wall_obj = new byte[2];
    byte[] building_radius = new byte[2];
    private boolean bMove = false;
    private boolean bSoft = false;
    boolean tutorial;
    // current data
    /**
     * общие данные, смещения разделов в misc_data_off
     */
    private byte[] misc_data;
    private byte[][] un_groups, booms, map_boom, un_data, fire_data;
    private short[][] map_dynamic;
    private short[] misc_data_off;
    private byte[] funnel_next;
    private byte[][] map_back, map_funnel, funnel;
    /**
     * Per-unit data is laid out as field*101 + unit index, so offsets such as 202, 303, 404 and
     * 1616 each select one field row.
     */
    /**
     * данные юнитов
     */
    private byte[] un;
    private Graphics[] buf_g;
    private Vector vActionsTMP;
    private Vector vItemsTMP;

    boolean aDEFENCE1 = false;
    boolean iDEFENCE2 = false;
    boolean zDEFENCE3 = false;
    boolean sDEFENCE4 = false;

    private boolean[] bOpenedCustomLevels = new boolean[7];
    
    /**
     * 15 is only the starting capacity, and the Vector grows past it.
     */
    private Vector vDownloadedCustomLevels = new Vector(15);
    private String strCurrentDownloadedLevelName = null;
    
    private String[][] strLevels2DownloadOnServer = null;

    private boolean bRankUp = false;

    private String strDialogWindowText = null;
    private String strDialogWindowHeader = null;
    private int iDialogWindowPrevMenu = -1;
    // context menu:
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
    private int iYCLoginAct = 0;
    private int iDefence = 0;
    
    private boolean bDragAllow = true;

    String[] rek_list;

    String str_error_header = "";

    GreatCanvas canv;

    /**
     * initRender() runs first and resets everything. The assignments after it, such as text_curr =
     * 20 and touch_pause = -1, override its zeroes. Moving them above the call would lose those
     * values.
     */
    public Render(GreatCanvas canv_) {
        canv = canv_;
        initRender();
        // These copy array references, not contents, so Render and canv read and write the same
        // arrays.
        misc_data = canv.misc_data;
        misc_data_off = canv.misc_data_off;
        mish_data = canv.mish_data;
        mish_data_off = canv.mish_data_off;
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
        // Each DEFENCE flag is true only when Porting.getProperty returns a value above zero for
        // its key and second argument.
        aDEFENCE1 = Porting.getProperty(new String(str_b1Vendor), 66666) > 0;
        map_funnel = canv.map_funnel;
        funnel_next = canv.funnel_next;
        funnel = canv.funnel;
        iDEFENCE2 = Porting.getProperty(new String(str_b4Platform), getRandomDelay()) > 0;
        // The field initializer has already created the 16-entry array, so this loop only replaces
        // the default 0 in every slot with -1.
        for (int qqww = 0; qqww < red_flash_tick.length; qqww += 1) {
            red_flash_tick[qqww] = -1;
        }
        // The second argument here is getRandomDelay() shifted left by one, i.e. doubled.
        zDEFENCE3 = Porting.getProperty(new String(str_b7JarSize), getRandomDelay() << 1) > 0;
        text_curr = 20;
        // The flag is true if either lookup returns a positive value. The second lookup runs only
        // when the first does not.
        sDEFENCE4 = Porting.getProperty(new String(str_b8JarURL), 99999) > 0 || Porting.getProperty(new String(activateURLRes), 9843) > 0;
        touch_pause = -1;
    }

    boolean touch_centry_on_group;
    boolean touch_siege_mode;
    /**
     * координаты кнопок
     */
    /**
     * This is 4 rows of 12 ints each.
     */
    int[][] touch_coords = new int[4][3 * 4];
    byte touch_key_code = -1;
    boolean touch_key_taken = true;
    boolean touch_group_x_set;
    String debug_phone_model = "k790";
    String url_points = "";
    int saved_tick;
    String url_new_version = "";
    
    private boolean bVerifyBuildingArea = true;
    byte nickname_curr_char_off;
    int points_send_type;
    byte peru_stage, peru_tick;
    short[] map_loaded = new short[100];
    //level to start
    int started_level_camp, mapload_off;
    byte group_count = 0;
    //saved sp level
    //saved sp cust level
    int saved_level_cust, level_curr, saved_level_camp;
    int saved_diff_camp, saved_diff_cust, saved_overplay;
   /**
    * A negative entry means that slot has no flash running; a value of 0 or more is the frame
    * passed to renderAnimation.
    */
	//state
    byte[] red_flash_tick = new byte[16];

    private boolean rifle_img_change = false;
    /**
     * -1000 means no transform; any larger value is the x anchor used by renderElement.
     */
    private int firebat_anim_x = -1000;
    private byte firebat_anim_orient = 0;

    int sms_result;

    // placeholder for the XOR key
    private byte[] xor_c = {0, 0, 0, 0,
                            0, 0, 0, 0};
    /**
     * The initial capacity is 4, and the stack grows as more menus are pushed.
     */
    private Vector vMenuStack = new Vector(4);
    private int sc_x = 0, sc_y = 0, sc_w = 0, sc_h = 0;
    boolean text_to_built;
    DrawText text_new_;
    //current text to display
    int text_curr;
    private String POW_DELIMITER = "/";
    private int[] iClipBackup = new int[4];
    int points_length;
    int points_param, points_u_param;
    int radar_x, radar_y;
    byte[] create_curr = new byte[6];
    byte[] menu_unit_count = new byte[5];

    private int x_from, x_to, y_from, y_to, z;

    int text_w,
            text_h, minimap_w, minimap_h, minimap_x, minimap_y, minimap_scale;
    boolean minimap_set_cur;

    /**
     * Отображается ли на панели текст.
     */
    boolean panel_is_text;
    // panel & anim temp:
    /**
     * текущая панель, -1 — нет
     */
    short panel_curr, panel_prev, panel_anim;
    byte panel_anim_tick;
    byte[] create_icons_ = new byte[7];

    // current offset in dialog
    byte dialog_curr, dialog_pos, dialog_tick = 0, dialog_off_, dialog_final, dialog_next;
    boolean move_element;

    int touch_drag_count, touch_drag_count_diff;
    /**
     * 0 - отлип вверх-вниз 1 - влево-вправо
     */
    byte touch_drag_dir;
    boolean touch_dragged;

    private short[] mish_data;
    private short[] mish_data_off;

    /**
     * A nickname holds at most 12 bytes. nickname_length counts the filled ones, and
     * nickname_curr_char starts at -1 both here and in initRender.
     */
    byte[] nickname = new byte[12];
    byte nickname_length = 0;
    byte nickname_curr_char = -1;
    long last_char_time = 0;
    int curr_char_x = 0;
    byte[] points = new byte[30];
    
    int dump_curr = 0, debug_save_data_length = 0;

    /**
     * The mixed declarator makes this a byte[][]: one [] on the type and one on the name.
     */
    private byte[] un_death[];
    private short[] un_death_scen;

    // current menu position
    int menu_pos, menu_pos_orig = -1;

    /**
     * This resets per-game state to fixed starting values. menu_curr, draw_back, minimap_scale and
     * peru_tick start at non-zero values, so a new field added here needs its own deliberate start
     * value.
     */
    void initRender() {
        // The -1 makes an exact multiple of 40 drop a whole step before rounding down. For
        // example, SSZ_H 320 gives 319 / 40 * 40 = 280, and 330 gives 320. MINIMAP_H is static, so
        // every call recomputes it for all instances.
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
        last_char_time = 0L;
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
        sba_l = 0L;
        debug_l = 0L;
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

	boolean levelInit_c() {
		ai.levelInit();
		if (openMission(level_curr)) {
			level_to_send = 0;
			
			// tampering detected: drop the canvas so the game cannot go on
			if(lTimeFromStart > lDefencePlusCrashTime && (null != Porting.strDefenceWapUrl || this.aDEFENCE1 || this.iDEFENCE2 || this.zDEFENCE3 || this.sDEFENCE4 || null == Ai.strDefenceParamID)) {
				System.out.println("+ CRASH DEFENCE +");
				GreatCanvas.SSZ_ACTIVE_H = GreatCanvas.SSZ_H = 5;
				canv = null;
			}
			
			// Levels above 7 share the entry for level 7.
			create_curr[0] = misc_data[misc_data_off[129] + Math.min(level_curr, 7)];

			for (int arr_id = 1; arr_id < 6; arr_id++) {
				create_curr[arr_id] = 0;
			}
			create_set_save = 0;

			for (int a = 0; a < create_icons_.length; a++) {
				create_icons_[a] = misc_data[misc_data_off[124] + a];
			}
			for (int a = 0; a < bu_create_icons_.length; a++) {
				bu_create_icons_[a] = misc_data[misc_data_off[125] + a];
			}

			points_param = points_u_param = 2;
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
			for (int a = 0; a < red_flash_tick.length; a++) {
				red_flash_tick[a] = -1;
			}
			cur_bu_rally = 0;
			boom_tick = -1;

			canv.clan_stat[canv.own_clan][4] = (short) 1000;
			dialog_final = dialog_curr = dialog_next = -1;
			panel_prev = -1;
			building_radius[0] = building_radius[1] = 20;
			wall_obj[0] = 15;
			wall_obj[1] = 25;

			// The 48-bit upgrade mask is reapplied only on a primary init.
			if (level_primary_init) {
				for (int up_id = 0; up_id < 48; up_id++) {
					if ((ai.upgrades_made & (1L << up_id)) != 0) {
						ai.setUpgrade(up_id);
					}
				}
			}

			// Campaign levels 0 to 6 have fixed dialog offsets. Every custom level uses the last
			// one.
			switch (level_curr) {
			case 0:
				dialog_off_ = 0 + 1;
				break;
			case 1:
				dialog_off_ = 10 + 1;
				break;
			case 2:
				dialog_off_ = 14 + 1;
				break;
			case 3:
				dialog_off_ = 17 + 1;
				break;
			case 4:
				dialog_off_ = 19 + 1;
				break;
			case 5:
				dialog_off_ = 25 + 1;
				break;
			case 6:
				dialog_off_ = 27 + 1;
				break;
			default:
				dialog_off_ = 31 + 1;
				break;
			}
			level_unit_lic_shown = false;
			
			if( lTimeFromStart > lDefencePlusCrashTime 
					&&( ImageFont.iDefenceParam[0] > 0 || ImageFont.iDefenceParam[1] > 0
					 || ImageFont.iDefenceParam[2] > 0 || ImageFont.iDefenceParam[3] > 0 )
			) {
				System.out.println("+ CRASH DEFENCE 2 +");
				// With canv null, the canv.global_tick line below throws NullPointerException, so
				// the level never starts.
				canv = null;
				ai = null;
			}
			
			canv.global_tick = 0;
			last_radar_tick = -100;
			context_type = 0;
			cursor_territory_as_aim = false;
			return true;
		} else {
			enableDialogWindow(DrawText.textsAll[3][18], "1010", 0, false, true, 0, false, true);
		}
		return false;
	}

	boolean openMission(int map_nmb) {
		lDefencePlusCrashTime = getRandomDelay()<<1;
		if (map_nmb <= 6) {
			canv.loadMap_("mi" + map_nmb);
		} else {
			if (!loadMap(map_nmb)) {
				return false;
			}
		}
		Porting.gc();
		mapload_off = 0;
		int maploadInt = getMaploadInt(1);
		try {
			// When a shared terrain file is named, it is parsed first. The mission file is then
			// reloaded and reading resumes at offset 1, just past this id byte, because openMap
			// consumed the shared buffer.
			byte map_id = (byte) maploadInt; // negative: the terrain is stored in this mission file
			if (map_id >= 0) {
				canv.loadMap_("m" + map_id);
				mapload_off = 0;
				openMap();
				canv.loadMap_("mi" + map_nmb);
				mapload_off = 1;
			} else {
				openMap();
			}

			int deploy_count = getMaploadInt(1);
			// Up to 50 buildings of clan gai_clan are kept for AI bookkeeping. Index 50 of row 0
			// holds the count.
			byte[][] bus = new byte[4][50 + 1]; // ID, X, Y, OBJ, COUNT
			bus[0][50] = 0;
			for (int a = 0; a < deploy_count; a++) {
				int bu_id = getMaploadInt(1);
				int bu_x = getMaploadInt(1);
				int bu_y = getMaploadInt(1);
				int object_nmb = getMaploadInt(1);
				// Entries off the map are skipped, but their four values have already been read,
				// so the stream stays aligned.
				if (bu_x < 0 || bu_y < 0 || bu_x >= ai.map_w || bu_y >= ai.map_h) {
					continue;
				}
				if (level_primary_init) {
					if (bu_id >= 15) {
						// Ids from 15 up become map_dynamic codes from 1001 up: 1001 + (n % 5) *
						// 20 + (n / 10) * 100, where n = id - 15. Id 27 gives n = 12 and 1001 + 40
						// + 100 = 1141.
						map_dynamic[bu_y][bu_x] = (short) (1001 + (bu_id - 15) % 5 * 20 + (bu_id - 15) / 10 * 100);
					} else {
						createBuilding((byte) bu_id, bu_x, bu_y, bu_id / 8, object_nmb, true);
					}
				}
				if (bu_id < 15 && bu_id / 8 == canv.gai_clan) {
					bus[0][bus[0][50]] = (byte) bu_id;
					bus[1][bus[0][50]] = (byte) bu_x;
					bus[2][bus[0][50]] = (byte) bu_y;
					bus[3][bus[0][50]] = (byte) object_nmb;
					bus[0][50]++;
				}
			}
			for (int cur_clan = 0; cur_clan < 2; cur_clan++) {
				// count at [20], then x, y, w, h per area
				for (int a = 0; a < 3; a++) {
					ai.gai_base_coords[cur_clan][a][20] = (byte) getMaploadInt(1);
					for (int b = 0; b < ai.gai_base_coords[cur_clan][a][20]; b++) {
						for (int c = 0; c < 4; c++) {
							ai.gai_base_coords[cur_clan][a][b * 4 + c] = (byte) getMaploadInt(1);
						}
					}
				}
			}
			ai.gai_base_bu[2][50] = ai.gai_base_bu[1][50] = ai.gai_base_bu[0][50] = 0;
			for (int a = 0; a < bus[0][50]; a++) {
				byte cur_clan = misc_data[misc_data_off[109] + bus[0][a]];
				int c;
				for (c = 0; c < ai.gai_base_coords[cur_clan][bus[3][a]][20]; c++) {
					if (bus[1][a] >= ai.gai_base_coords[cur_clan][bus[3][a]][c * 4]
							&& bus[2][a] >= ai.gai_base_coords[cur_clan][bus[3][a]][c * 4 + 1]
							&& bus[1][a] < ai.gai_base_coords[cur_clan][bus[3][a]][c * 4]
									+ ai.gai_base_coords[cur_clan][bus[3][a]][c * 4 + 2]
							&& bus[2][a] < ai.gai_base_coords[cur_clan][bus[3][a]][c * 4 + 1]
									+ ai.gai_base_coords[cur_clan][bus[3][a]][c * 4 + 3]) {
						// The building joins the list of the first base area whose x, y, w, h box
						// contains it. Index 50 of that list is its count.
						ai.gai_base_bu[bus[3][a]][ai.gai_base_bu[bus[3][a]][50]] = bus[0][a];
						ai.gai_base_bu[bus[3][a]][50]++;
						break;
					}
				}
				// building lies outside every base area
				if (cur_clan == 1 && level_primary_init && c >= ai.gai_base_coords[cur_clan][bus[3][a]][20]) {
					un[a + 6666 + canv.gai_clan * 50 + 1] = 3;
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_mine_coords[a][40] = (byte) getMaploadInt(1);
				for (int b = 0; b < ai.gai_mine_coords[a][40]; b++) {
					for (int c = 0; c < 4; c++) {
						ai.gai_mine_coords[a][b * 4 + c] = (byte) getMaploadInt(1);
					}
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_wall_coords[a][40] = (byte) getMaploadInt(1);
				for (int b = 0; b < ai.gai_wall_coords[a][40]; b++) {
					for (int c = 0; c < 4; c++) {
						ai.gai_wall_coords[a][b * 4 + c] = (byte) getMaploadInt(1);
					}
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_rally_points_count[a] = (byte) getMaploadInt(1);
				int rally_points_all = getMaploadInt(1);
				for (int b = 0; b < rally_points_all; b++) {
					ai.gai_rally_points[a][b] = (byte) getMaploadInt(1);
				}
				for (int b = 0; b < ai.gai_rally_points_count[a] + 1; b++) {
					ai.gai_rally_points_off[a][b] = (byte) getMaploadInt(1);
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_gather_points[a][8] = (byte) getMaploadInt(1);
				for (int b = 0; b < ai.gai_gather_points[a][8]; b++) {
					for (int c = 0; c < 2; c++) {
						ai.gai_gather_points[a][b * 2 + c] = (byte) getMaploadInt(1);
					}
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_basearea_coords[a][8] = (byte) getMaploadInt(1);
				for (int b = 0; b < ai.gai_basearea_coords[a][8]; b++) {
					for (int c = 0; c < 4; c++) {
						ai.gai_basearea_coords[a][b * 4 + c] = (byte) getMaploadInt(1);
					}
				}
			}
			ai.gai_script_count = getMaploadInt(1);
			for (int a = 0; a < ai.gai_script_count; a++) {
				for (int b = 0; b < 6; b++) {
					ai.gai_script[b][a] = (byte) getMaploadInt(1);
				}
			}

			if (map_nmb > 6) {
				// Only custom maps carry their own dialog tables. Dialog starts are stored offset
				// by 95, and there is one fewer entry in the second table than dialog starts.
				int dlg_count = getMaploadInt(2) + 1;
				int dlg_phrase_count = getMaploadInt(2);
				for (int a = 0; a < dlg_count; a++) {
					misc_data[misc_data_off[139] + 32 + a] = (byte) (getMaploadInt(1) + 95);
				}
				for (int a = 0; a < dlg_count - 1; a++) {
					misc_data[misc_data_off[140] + 32 + a] = (byte) getMaploadInt(1);
				}
				for (int a = 0; a < dlg_phrase_count; a++) {
					misc_data[misc_data_off[141] + 95 + a] = (byte) getMaploadInt(1);
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	void openMap() {
		ai.map_w = (byte) getMaploadInt(1);
		ai.map_h = (byte) getMaploadInt(1);
		for (int h = 0; h < ai.map_h; h++) {
			for (int w = 0; w < ai.map_w; w++) {
				map_dynamic[h][w] = 124;
				map_back[h][w] = 0;
			}
		}
		int setId = getMaploadInt(1);
		location = canv.locations[setId];
		location_off = canv.locations_off[setId];
		int runLengthCount = getMaploadInt(2);
		int x = 0, y = 0;
		// Runs fill the map row-major, wrapping to the next row when x reaches map_w.
		for (int rl = 0; rl < runLengthCount; rl++) {
			int length = getMaploadInt(1);
			int bgId = getMaploadInt(1);
			for (int rl2 = 0; rl2 < length; rl2++) {
				map_back[y][x] = (byte) bgId;
				for (byte lid = 0; lid < 5; lid++) {
					if (map_back[y][x] >= location_off[lid] && map_back[y][x] < location_off[lid + 1]) {
						// A tile in one of the first five location ranges is swapped for a random
						// tile in the same range. The & 0xFFFF keeps the value non-negative before
						// the modulo.
						map_back[y][x] = (byte) (location_off[lid] + (ai.rand_.nextInt() & 0xFFFF)
								% (location_off[lid + 1] - location_off[lid]));
						break;
					}
				}
				if (map_back[y][x] >= location_off[13]) {
					map_dynamic[y][x] = 126;
				}
				x++;
				if (x >= ai.map_w) {
					x -= ai.map_w;
					y++;
				}
			}
		}
		runLengthCount = getMaploadInt(2);
		for (int rl = 0; rl < runLengthCount; rl++) {
			int bgId = getMaploadInt(1);
			x = getMaploadInt(1);
			y = getMaploadInt(1);
			bgId += location_off[14];
			if (x < 0 || y < 0 || x >= ai.map_w || y >= ai.map_h) {
				continue;
			}
			// The object's footprint, with its width and height taken from arr_i_byte rows 18 and
			// 19, is filled with 125 or 126. The anchor cell then gets bgId + 128.
			for (int sh = x; sh < x + canv.arr_i_byte[18][location[bgId]]; sh++) {
				for (int sv = y; sv < y + canv.arr_i_byte[19][location[bgId]]; sv++) {
					map_dynamic[sv][sh] = (short) (bgId >= location_off[13] && bgId < location_off[15]
							? 126
							: 125);
				}
			}
			map_dynamic[y][x] = (short) (bgId + 128);
		}

		// one bit per cell, 32 cells per word; objects with a clear bit are removed
		for (int YY = 0; YY < ai.map_h; YY++) {
			for (int XX = 0; XX < (ai.map_w - 1) / 32 + 1; XX++) {
				int visergy = getMaploadInt(4);
				for (int bit_part = XX * 32; bit_part < (XX + 1) * 32 && bit_part < ai.map_w; bit_part++) {
					// Bits are read most significant first: column 0 of each word is bit 31. Only
					// codes 101 to 1000 are cleared, so unit codes from 1001 up survive.
					if ((visergy & (1 << (XX + 1) * 32 - 1 - bit_part)) == 0 && map_dynamic[YY][bit_part] > 100
							&& map_dynamic[YY][bit_part] < 1001) {
						map_dynamic[YY][bit_part] = 0;
					}
				}
			}
		}
	}

	/**
	 * Reads byteCount bytes big-endian from map_load_data at mapload_off and advances the cursor
	 * past them. Bytes 0x01 0x2C with a count of 2 give 300. A count of 1 gives 0 to 255, so a
	 * later byte cast turns 128 and above negative. A count of 4 can give a negative int.
	 */
	int getMaploadInt(int byteCount) {
		int counter = 0;
		for (int b = 0; b < byteCount; b++) {
			counter += (0xFF & canv.map_load_data[mapload_off + b]) << ((byteCount - 1 - b) * 8);
		}
		mapload_off += byteCount;
		return counter;
	}

	void performKey() {
		this.dly = getRandomDelay();
		// Each parameter drops by 100 per call and is written back. This is paused while the
		// question dialog (proc 2) or the about menu is showing in menu state.
		for( int i = 0; i < Ai.strDefenceParamID.length; ++i ) {
			int defenceParam = Porting.getProperty( Ai.strDefenceParamID[i], this.dly );
			if(
				defenceParam > 0
				&& (
					iDialogWindowProc != 2
					|| canv.game_state != 0
					|| menu_curr != Render.MENU_HC_QUESTION
				)
				&&
				(
					canv.game_state != 0
					|| menu_curr != Render.MENU_HC_ABOUT_DEFENCE
				)
			) {
				defenceParam -= 100;
				if( defenceParam < GreatCanvas.l_DEBUG_DEFENCE_TimeToDefence ) {
					GreatCanvas.l_DEBUG_DEFENCE_TimeToDefence = defenceParam > 0 ? defenceParam : 0;
				}
				if(
					defenceParam<=0
				) {
					Ai.bDEFENCE111 = true;
					
					System.out.println("+ DEFENCE +");
					defenceParam = Render.getRandomDelay()>>2; // reset
					canv.game_state = 0;
					menu_curr = -1;

					try {
						// If the dialog cannot be built, the about menu is shown instead.
						// Returning skips all other input for this frame.
						enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1, Porting.defenceSMSParams[4]!=null, Porting.defenceSMSParams[5]!=null, 2, true, true);
					} catch(Throwable roger) {
						roger.printStackTrace();
						setMenu(MENU_HC_ABOUT_DEFENCE, true);
					}
					Porting.pause( 499 );
					canv.key_code = -1;

					Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
					Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
					return;
				} else {
					Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
				}
			}
		}

		// A non-negative touch_pause skips input. Starting from 0, four frames pass before it is
		// set back to -1.
		if( touch_pause < 0 ) {
			performKey1();
	
			if( ai.win_status != 0 && canv.game_state == 1 ) {
				ai.win_tick++;
				// The result screen waits 50 frames after win_status becomes nonzero.
				if( ai.win_tick >= 50 ) {
					performKey2();
				}
			}
			// Only slots 10 to 15 count here. -1 means idle, and each slot expires at its own
			// length from table 126.
			for( int i = 10; i < red_flash_tick.length; i++ ) {
				if( red_flash_tick[i] >= 0 ) {
					red_flash_tick[i]++;
					if( red_flash_tick[i] >= misc_data[misc_data_off[126] + i] ) {
						red_flash_tick[i] = -1;
					}
				}
			}
			switch( canv.game_state ) {
				case 0:
					if( dialog_tick != 0 ) {
						performKey5();
					}
					performKeyMenu();
				break;

				case 1:
					performKey3();
					if( dialog_curr >= 0 ) {
						performKey4();
						canv.key_code = -1;
					} else {
						if( panel_anim >= 0 ) {
	
						} else {
							if(
								panel_curr != -1
								||
								(
									context_type > 0
									&&
									context_menu_open
									&&
									canv.keycode_is_key
								)
							) {
								performKeyPanel();
							} else {
								performKeyGame();
							}
						}
					}
				break;

				case 2:
					performKeyMinimap();
				break;
				
				default:
				break;
			}
			
			if( ai.lDefencePlusChek > 0 ) {
				ai = null;
			}

			if( panel_anim >= 0 ) {
			}
	
			if( canv.key_code != -1 ) {
				canv.key_count++;
				if( canv.key_released ) {
					canv.key_code = -1;
				}
			}
		} else {
			touch_pause++;

			if( touch_pause > 3 ) {
				touch_pause = -1;
			}
		}
	}

	void performKey1() {
		// Counts of 7 or more are left for other code to handle.
		if( canv.click_count > 0 && canv.click_count < 7 ) {
			canv.click_count--;
		}
		if( panel_anim >= 0 ) {
			panel_anim_tick++;
			// The animation ends once its tick exceeds its frame span. When animation 271 ends in
			// menu state, the game resumes and the panel saved before the menu opened is restored.
			if( panel_anim_tick > canv.arr_i_short[6][panel_anim] - canv.arr_i_short[5][panel_anim] ) {
				if( canv.game_state == 0 && panel_anim == 271 ) {
					canv.game_state = 1;
					draw_back = 4;
					if( panel_prev >= 0 ) {
						if( canv.PORT_PANEL_ANIM ) {
							panel_anim = 270;
							panel_anim_tick = 0;
						}
						panel_curr = panel_prev;
						panel_prev = -1;
						cur_dyn = (short) menu_prev_total;
						menu_pos = menu_prev_pos_total;
	
						if( panel_curr == 137 ) {
							text_to_built = true;
						}
					}

					canv.pointerStateIndex = -1;
					canv.key_code = -1;
				}
				panel_anim = -1;
			}
		}

		if( canv.game_state == 1 && canv.global_tick % 300 == 0 ) {
			saved_tick = canv.global_tick;
		}
	}

	void performKey2() {
		if( ai.win_status == 1 ) {
			// unit_points = stat 9 + stat 6 * 10 - stat 8 * 5, clamped to 0..100 * points_u_param,
			// which is 0..200 with the defaults from levelInit_c.
			canv.clan_stat[canv.own_clan][9] += canv.clan_stat[canv.own_clan][6] * 10
					- canv.clan_stat[canv.own_clan][8] * 5;
			int unit_points = ai.putInConstraints( canv.clan_stat[canv.own_clan][9], 0,
					points_param > 0 ? 100 * points_u_param : 100000 );
			// With points_param 2 at tick 4000, this gives 1000 - 200 = 800. Each overplay then
			// cuts it by 10% in integer steps.
			int time_points = Math.max( 500 * points_param - canv.global_tick / 20, 0 );
			if( saved_overplay > 0 ) {
				for( int so = 0; so < saved_overplay; so++ ) {
					time_points = time_points * 9 / 10;
				}
			}
			if( points_param > 0 ) {
				// For time 800, units 200 and points_u_param 2: 400 * 200 / 200 + 800 = 1200. That
				// is halved at difficulty 0 and kept at difficulty 1. Difficulty 2 would divide by
				// zero.
				canv.clan_stat[canv.own_clan][9] = (short) ( ( time_points / 2 * unit_points / ( points_u_param * 100 ) + time_points ) / ( 2 - difficulty ) );
			} else {
				canv.clan_stat[canv.own_clan][9] = (short) ( unit_points / ( 2 - difficulty ) );
			}
	
			if( game_type_curr == 0 ) {
				canv.clan_stat[canv.own_clan][10] += canv.clan_stat[canv.own_clan][9];
			} else {
				if( level_curr > 6 ) {
					level_to_send = level_curr;
					saveSettings();
				}
			}
	
			saved_tick = 0;
			saved_overplay = 0;
			saveTick();
		}
			if( ai.win_status == 1 && game_type_curr == 0 ) {
				bOpenedCustomLevels[level_curr] = true;
				// The licence rises, capped at 2, while its level threshold is below the next
				// level.
				while(misc_data[misc_data_off[132]+licence_curr] < level_curr+1 && licence_curr<2) {
					++licence_curr;
					bRankUp = true;
				}
	
				if( level_curr < 6 ) {
					level_curr++;
					started_level_camp = level_curr;
				} else {
					// After the last campaign level, the campaign state resets to -1.
					level_curr = -1;
					saved_level_camp = -1;
					started_level_camp = -1;
				}
	
				saveSettings();
			}
		canv.game_state = 0;
		draw_back = 4;
		menu_curr = -1;
		// A pending final dialog is played through menu 18. Otherwise menu 25 + win_status - 1
		// shows the result.
		if( dialog_final >= 0 && ai.win_status == 1 ) {
			setMenu( 18, true );
			dialog_pos = 0;
			dialog_tick = 1;
			dialog_curr = dialog_final;
			text_curr = misc_data[misc_data_off[139] + dialog_final];
			dialog_final = -1;
		} else {
			setMenu( 25 + ai.win_status - 1, true );
		}
		if( canv.PORT_PANEL_ANIM ) {
			panel_anim = 270;
			panel_anim_tick = 0;
		}

		text_to_built = true;
	}


    void performKey3() {
        short s = (short) -1;
        if (this.cur_anim >= (short) 0) {
            this.cur_anim_tick = (byte) (this.cur_anim_tick + 1);
            if (this.cur_anim_tick > this.canv.arr_i_short[6][this.cur_anim] - this.canv.arr_i_short[5][this.cur_anim]) {
                this.cur_anim = (short) -1;
            }
        }
        if (this.menu_curr == MENU_HC_ABOUT_DEFENCE) {
            this.canv.stop(null);
            this.canv = null;
        }
        if (this.boom_tick >= (byte) 0) {
            this.boom_tick = (byte) (this.boom_tick + 1);
            if (this.boom_tick >= (byte) 5) {
                this.boom_tick = (byte) -1;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (this.red_flash_tick[i] >= (byte) 0) {
                this.red_flash_tick[i] = (byte) (this.red_flash_tick[i] + 1);
                if (this.red_flash_tick[i] >= this.misc_data[this.misc_data_off[126] + i]) {
                    this.red_flash_tick[i] = (byte) -1;
                }
            }
        }
        // The selection animation plays once, from tick 0 to its frame span. It then switches to a
        // follow-up id: 4 lower for positive cur_dyn (257 becomes 253), otherwise 2062 when it was
        // 261 and 2070 for anything else.
        if (this.cur_dyn_tick >= (byte) 0 && this.cur_dyn_sel_anim >= (short) 0) {
            this.cur_dyn_tick = (byte) (this.cur_dyn_tick + 1);
            if (this.cur_dyn_tick > this.canv.arr_i_short[6][this.cur_dyn_sel_anim] - this.canv.arr_i_short[5][this.cur_dyn_sel_anim]) {
                this.cur_dyn_tick = (byte) -1;
                if (this.cur_dyn > (short) 0) {
                    this.cur_dyn_sel_anim = (short) (this.cur_dyn_sel_anim - 4);
                } else {
                    this.cur_dyn_sel_anim = this.cur_dyn_sel_anim == (short) 261 ? (short) 2062 : (short) 2070;
                }
            }
        }
        boolean is_our = true;
        // At this point s is still -1, so this is true only with no rally, no building being
        // placed, no group frame and no open panel.
        if (this.cur_bu_rally == (short) 0 && this.cur_bu < (byte) 0 && this.group_x < (byte) 0 && this.panel_curr == s) {
            is_our = getCursorDynamic();
        }
        if (this.cur_bu_rally == (short) 0 && !this.cursor_territory_as_aim) {
            if (is_our) {
                s = this.un_groups[0][50] > (byte) 0 ? (short) 251 : (short) 250;
            } else {
                s = (short) 252;
            }
        } else {
            s = (short) 249;
        }
        this.cur_dyn_anim = s;
        // The selection animation restarts only when the target changes, so holding the cursor on
        // one object does not replay it every frame.
        if (this.cur_dyn_saved != this.cur_dyn) {
            if (this.cur_dyn == (short) 0 || !(is_our || this.un_groups[0][50] > (byte) 0)) {
                this.cur_dyn_tick = (byte) -1;
                this.cur_dyn_sel_anim = (short) -1;
            } else {
                // Offset 1 is chosen when cur_dyn is positive and the un entry at cur_dyn + 2323
                // names a bit that is clear in the mask 16447; otherwise offset 0. Java uses only
                // the low five bits of an int shift count, so a negative or large entry still
                // yields a valid shift.
                s = this.cur_dyn > (short) 0 && !(((1 << this.un[this.cur_dyn + 2323]) & 16447) != 0) ? (short) 1 : (short) 0;
                if (!is_our) {
                    // Base plus offset gives the selection animation: 259/260 for another side's
                    // positive target, 265/266 for a negative one, 257/258 and 261/262 for our
                    // own. For example, another side's positive target with offset 1 gives 260.
                    s = this.cur_dyn < (short) 0 ? (short) (s + 265) : (short) (s + 259);
                } else if (this.cur_dyn < (short) 0) {
                    s = (short) (s + 261);
                } else {
                    s = (short) (s + 257);
                }
                this.cur_dyn_sel_anim = s;
                this.cur_dyn_tick = (byte) 0;
            }
            this.cur_dyn_saved = this.cur_dyn;
        }
    }

    void performKey4() {
        if (this.panel_anim < (short) 0 && this.panel_curr >= (short) 0) {
            if (this.bu_erase_shown) {
                if (this.panel_prev >= (short) 0) {
                    this.panel_curr = this.panel_prev;
                } else {
                    this.panel_curr = (short) -1;
                }
                this.bu_erase_shown = false;
            }
            // The panel, target and position are saved here so that performKey5 can restore them
            // when the dialog ends.
            if (this.panel_curr >= (short) 0) {
                this.panel_prev = this.panel_curr;
                this.menu_next_total = this.cur_dyn;
                this.menu_prev_total = this.cur_dyn;
                this.menu_next_pos_total = this.menu_pos;
                this.menu_prev_pos_total = this.menu_pos;
                if (this.canv.PORT_PANEL_ANIM) {
                    this.panel_anim = (short) 271;
                    this.panel_anim_tick = (byte) 0;
                }
                this.panel_curr = (short) -1;
            }
        }
        // This runs only after any closing animation started above has finished, which happens on
        // a later call because panel_anim must be negative again.
        if (this.panel_anim < (short) 0 && this.panel_curr < (short) 0) {
            this.canv.game_state = (byte) 0;
            this.menu_curr = -1;
            // Dialogs below 50 open the text dialog at its first line. Higher values go straight
            // to menu 17.
            if (this.dialog_curr < (byte) 50) {
                setMenu(18, true);
                this.dialog_pos = (byte) 0;
                this.dialog_tick = (byte) 1;
                this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_curr];
            } else {
                setMenu(17, true);
            }
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = (short) 270;
                this.panel_anim_tick = (byte) 0;
            }
            this.text_to_built = true;
        }
    }

    void performKey5() {
        byte b = (byte) 0;
        if (this.dialog_tick < (byte) 0) {
            this.dialog_tick = (byte) (this.dialog_tick - 1);
            // A negative dialog_tick is a countdown. The count of played frames is -dialog_tick -
            // 1, compared with the span of animation 287. At -3 the count is 2.
            if ((-this.dialog_tick) - 1 > this.canv.arr_i_short[6][287] - this.canv.arr_i_short[5][287]) {
                this.dialog_pos = (byte) (this.dialog_pos + 1);
                // The misc entries at offset 139 hold each dialog's first text index. The next
                // entry minus this one is the line count, so entry dialog_curr + 1 must exist.
                if (this.dialog_pos < this.misc_data[this.misc_data_off[139] + this.dialog_curr + 1] - this.misc_data[this.misc_data_off[139] + this.dialog_curr]) {
                    this.dialog_tick = (byte) 1;
                    this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_curr] + this.dialog_pos;
                    this.text_to_built = true;
                } else if (this.dialog_next >= (byte) 0) {
                    this.dialog_curr = this.dialog_next;
                    this.dialog_next = (byte) -1;
                    this.menu_curr = -1;
                    setMenu(17, true);
                    this.text_to_built = true;
                    this.dialog_tick = b;
                } else if (this.ai.win_tick >= 50) {
                    // A win_status of 1 opens menu 25, 2 opens menu 26, and so on.
                    setMenu((this.ai.win_status + 25) - 1, true);
                    this.dialog_curr = (byte) -1;
                    this.dialog_tick = b;
                } else {
                    if (this.canv.PORT_PANEL_ANIM) {
                        this.panel_anim = (short) 271;
                        this.panel_anim_tick = b;
                    } else {
                        this.canv.game_state = (byte) 1;
                        this.draw_back = (byte) 4;
                        if (this.panel_prev >= (short) 0) {
                            this.panel_curr = this.panel_prev;
                            this.panel_prev = (short) -1;
                            this.cur_dyn = (short) this.menu_prev_total;
                            this.menu_pos = this.menu_prev_pos_total;
                        }
                    }
                    this.dialog_curr = (byte) -1;
                    this.dialog_tick = b;
                }
            }
            return;
        }
        // The positive tick loops over the span of animation 291 and then wraps to 0.
        this.dialog_tick = (byte) (this.dialog_tick + 1);
        if (this.dialog_tick - 1 > this.canv.arr_i_short[6][291] - this.canv.arr_i_short[5][291]) {
            this.dialog_tick = b;
        }
    }

    void performKeyGame() {
        switch (this.canv.key_code) {
            case -1:
                // With no key pressed, control reaches the area check below only when a check is
                // pending.
                if (!this.bVerifyBuildingArea) {
                    return;
                }
                break;
            case 1:
            case 3:
            case 7:
            case 9:
                // Keys 1, 3, 7 and 9 map through the misc table at offset 67 to group numbers.
                // They act only with no rally, no placement and no group frame; otherwise the
                // press is dropped.
                if (this.cur_bu_rally == (short) 0 && this.cur_bu < (byte) 0 && this.group_x < (byte) 0) {
                    // A click_count of 7 recentres on the mapped group when it is already current.
                    // A hold of four repeats calls saveGroup(0, n). A plain release calls
                    // saveGroup(n, 0).
                    if (this.canv.click_count == 7) {
                        if (this.group_curr == this.misc_data[this.misc_data_off[67] + this.canv.key_code]) {
                            centryScreenOnGroup();
                        }
                        this.canv.click_count = 0;
                        this.canv.key_code = -1;
                    } else if (this.canv.key_count >= 4) {
                        saveGroup(0, this.misc_data[this.misc_data_off[67] + this.canv.key_code]);
                        this.canv.key_code = -1;
                    } else if (this.canv.key_released) {
                        saveGroup(this.misc_data[this.misc_data_off[67] + this.canv.key_code], 0);
                        this.canv.key_code = -1;
                    }
                    break;
                }
                this.canv.click_count = 0;
                this.canv.key_code = -1;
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
                this.canv.game_state = (byte) 2;
                this.draw_back = (byte) 4;
                this.canv.key_code = -1;
                break;
            case 11:
                performKeyGame2();
                this.canv.key_code = -1;
                break;
            default:
                break;
        }
        if (this.cur_bu < (byte) 0) {
            return;
        }
        // Placement validity is rechecked only while a building is being placed, and only after a
        // cursor move or a pending request.
        if (this.bVerifyBuildingArea || this.canv.key_code == 4 || this.canv.key_code == 6 || this.canv.key_code == 2 || this.canv.key_code == 8) {
            verifyBuildingArea();
            this.bVerifyBuildingArea = false;
        }
    }

    void verifyBuildingArea() {
        this.is_cur_bu_set = false;
        // This scans only our own clan's 50 slots (own_clan 1 covers 51..100) and stops at the
        // first match. building_radius has two entries, so own_clan must be 0 or 1.
        int i = this.canv.own_clan * 50 + 1;
        while (i <= (this.canv.own_clan + 1) * 50 && !this.is_cur_bu_set) {
            // The entry counts only when its un + 5454 value is neither 0 nor -1, since (v + 1) &
            // 255 drops to 0 or 1 for exactly those two. Its flag bit at 6060 must be clear, and
            // its misc type at offset 94 must be a multiple of 3.
            if (((this.un[i + 5454] + 1) & 255) > 1 && (this.un[i + 6060] & 1) == 0 && this.misc_data[this.misc_data_off[94] + this.un[i + 5656]] % 3 == 0) {
                // This compares squared distances, so no square root is needed. The footprint
                // centre uses integer halves: cur_x 10 with width 3 gives 11. A unit at x 14 on
                // the same row gives 9, which passes when the radius is 4 (9 <= 16).
                this.is_cur_bu_set = (((this.cur_x + (this.canv.arr_i_byte[18][this.cur_bu] / 2)) - this.un[i + 5252]) * ((this.cur_x + (this.canv.arr_i_byte[18][this.cur_bu] / 2)) - this.un[i + 5252])) + (((this.cur_y + (this.canv.arr_i_byte[19][this.cur_bu] / 2)) - this.un[i + 5353]) * ((this.cur_y + (this.canv.arr_i_byte[19][this.cur_bu] / 2)) - this.un[i + 5353])) <= this.building_radius[this.canv.own_clan] * this.building_radius[this.canv.own_clan];
            }
            i++;
        }
    }

    void performKeyGame1() {
        if (this.cur_bu < (byte) 0 && this.cur_bu_rally == (short) 0) {
            keyGameFire();
        } else if (this.cur_bu_rally != (short) 0) {
            // cur_bu_rally holds a negative object id, so its negation indexes the rally x and y
            // slots. Afterwards the same object's panel 135 reopens.
            this.un[(-this.cur_bu_rally) + 6161] = this.cur_x;
            this.un[(-this.cur_bu_rally) + 6262] = this.cur_y;
            this.cur_dyn = this.cur_bu_rally;
            this.cur_bu_rally = (short) 0;
            this.panel_curr = (short) 135;
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = (short) 270;
                this.panel_anim_tick = (byte) 0;
            }
            this.canv.key_code = -1;
        } else if (this.cur_bu >= (byte) 0) {
            // Types from 15 upward skip the 50 limit on clan_stat[1]. The cost in mish_data at
            // offset 6 must be covered by clan_stat[4], or red flash 5 starts.
            if (this.canv.clan_stat[this.canv.own_clan][1] < (byte) 50 || this.cur_bu >= (byte) 15) {
                if (this.canv.clan_stat[this.canv.own_clan][4] < this.mish_data[this.mish_data_off[6] + this.cur_bu]) {
                    this.red_flash_tick[5] = (byte) 0;
                } else if (checkTerritory(this.cur_x, this.cur_y, this.cur_bu)) {
                    // The cost is deducted before the object is created. The territory check has
                    // already passed at this point.
                    this.canv.clan_stat[this.canv.own_clan][4] -= this.mish_data[this.mish_data_off[6] + this.cur_bu];
                    if (this.cur_bu < (byte) 15) {
                        createBuilding(this.cur_bu, this.cur_x, this.cur_y, 0, 0, false);
                    } else {
                        // Types 15 and above only stamp the map cell, with own_clan * 100 + 1001
                        // (1101 for clan 1). draw_back 4 then repaints the background.
                        this.map_dynamic[this.cur_y][this.cur_x] = (short) ((this.canv.own_clan * 100) + 1001);
                        this.draw_back = (byte) 4;
                    }
                }
            }
            this.canv.key_code = -1;
        }
    }

    void performKeyGame2() {
        // The right soft key cancels in priority order: rally, then building placement, then group
        // selection. Without it, the key opens the pause menu.
        if (this.iphone_rsk_real) {
            if (this.cur_bu_rally != (short) 0) {
                this.cur_dyn = this.cur_bu_rally;
                this.cur_bu_rally = (short) 0;
                this.panel_curr = (short) 135;
                if (this.canv.PORT_PANEL_ANIM) {
                    this.panel_anim = (short) 270;
                    this.panel_anim_tick = (byte) 0;
                }
            } else if (this.cur_bu >= (byte) 0) {
                this.cur_bu = (byte) -1;
            } else if (this.group_x >= (byte) 0 || this.un_groups[0][50] > (byte) 0) {
                this.group_x = (byte) -1;
                clearCurrentGroup(0);
            }
        } else {
            // The tick is saved before the state leaves play, matching setPauseMenu.
            this.saved_tick = this.canv.global_tick;
            saveTick();
            this.canv.game_state = (byte) 0;
            this.menu_curr = -1;
            setMenu(1, true);
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = (short) 270;
                this.panel_anim_tick = (byte) 0;
            }
        }
    }

    void setPauseMenu() {
        // Only a running game, state 1, can be paused. The panel and erase state are cleared so
        // nothing reopens on resume.
        if (this.canv.game_state == (byte) 1) {
            this.saved_tick = this.canv.global_tick;
            saveTick();
            this.canv.game_state = (byte) 0;
            this.menu_curr = -1;
            this.panel_prev = (short) -1;
            this.panel_curr = (short) -1;
            this.bu_erase_shown = false;
            this.licence_shown = false;
            setMenu(1, true);
        }
    }

    void moveCursorXDecr() {
        if (this.cur_x <= (byte) 0) {
            return;
        }
        this.cur_x = (byte) (this.cur_x - 1);
        // The view scrolls once the cursor is within one column of the left edge and the map
        // extends further left.
        if (this.cur_x < this.ai.scr_x + 1 && this.ai.scr_x > 0) {
            this.ai.scr_x--;
            int i;
            int j;
            // shift the explosion map one column to the right
            for (i = 18; i > 0; i--) {
                for (j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    this.map_boom[j][i] = this.map_boom[j][i - 1];
                }
            }
            for (j = 0; j < GreatCanvas.scr_h + 2; j++) {
                this.map_boom[j][0] = (byte) -1;
            }
            // Each active boom keeps a column in booms[2]. A boom shifted past column 18 frees its
            // slot by setting booms[1] and booms[6] to -1.
            for (i = 0; i < 50; i++) {
                if (this.booms[1][i] != (byte) -1) {
                    this.booms[2][i] = (byte) (this.booms[2][i] + 1);
                    if (this.booms[2][i] >= (byte) 19) {
                        byte[] bArr = this.booms[1];
                        this.booms[6][i] = (byte) -1;
                        bArr[i] = (byte) -1;
                    }
                }
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.canv.draw_dx = -15;
            }
            // The first scroll in a frame records its direction (0 to 3). A second scroll in the
            // same frame falls back to 4.
            this.draw_back = this.draw_back == (byte) -1 ? (byte) 0 : (byte) 4;
        }
        if (this.canv.PORT_DOUBLE_PAINT) {
            this.draw_cur_dx = -15;
        }
    }

    void moveCursorXInc() {
        // The building footprint width is counted so that the whole building stays inside the map.
        if (this.cur_x + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[18][this.cur_bu] - 1 : 0) < this.ai.map_w - 1) {
            this.cur_x = (byte) (this.cur_x + 1);
            // No scroll happens while the right edge is more than one column inside the 16-column
            // view, or when the view already touches the map edge.
            if (this.cur_x + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[18][this.cur_bu] - 1 : 0) < (this.ai.scr_x + 16) - 1 || this.ai.scr_x + 16 >= this.ai.map_w) {
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.draw_cur_dx = 15;
                }
                return;
            }
            this.ai.scr_x++;
            int i;
            int j;
            // shift the explosion map one column to the left
            for (i = 0; i < 18; i++) {
                for (j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    this.map_boom[j][i] = this.map_boom[j][i + 1];
                }
            }
            for (j = 0; j < GreatCanvas.scr_h + 2; j++) {
                this.map_boom[j][18] = (byte) -1;
            }
            for (i = 0; i < 50; i++) {
                if (this.booms[1][i] != (byte) -1) {
                    this.booms[2][i] = (byte) (this.booms[2][i] - 1);
                    if (this.booms[2][i] < (byte) 0) {
                        byte[] bArr = this.booms[1];
                        this.booms[6][i] = (byte) -1;
                        bArr[i] = (byte) -1;
                    }
                }
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.canv.draw_dx = 15;
            }
            this.draw_back = this.draw_back == (byte) -1 ? (byte) 1 : (byte) 4;
        }
        if (this.canv.PORT_DOUBLE_PAINT) {
            this.draw_cur_dx = 15;
        }
    }

    void moveCursorYDecr() {
        if (this.cur_y <= (byte) 0) {
            return;
        }
        this.cur_y = (byte) (this.cur_y - 1);
        // The vertical margin is 3 rows at the top and 2 at the bottom, matching moveCursorYInc.
        if (this.cur_y < this.ai.scr_y + 3 && this.ai.scr_y > 0) {
            this.ai.scr_y--;
            int i;
            int j;
            // shift the explosion map one row down
            for (i = 0; i < 19; i++) {
                for (j = GreatCanvas.scr_h + 2 - 1; j > 0; j--) {
                    this.map_boom[j][i] = this.map_boom[j - 1][i];
                }
            }
            for (j = 0; j < 19; j++) {
                this.map_boom[0][j] = (byte) -1;
            }
            for (i = 0; i < 50; i++) {
                if (this.booms[1][i] != (byte) -1) {
                    this.booms[3][i] = (byte) (this.booms[3][i] + 1);
                    // Booms leaving the scr_h + 2 row buffer free their slots.
                    if (this.booms[3][i] >= GreatCanvas.scr_h + 2) {
                        byte[] bArr = this.booms[1];
                        this.booms[6][i] = (byte) -1;
                        bArr[i] = (byte) -1;
                    }
                }
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.canv.draw_dy = -10;
            }
            this.draw_back = this.draw_back == (byte) -1 ? (byte) 2 : (byte) 4;
        }
        if (this.canv.PORT_DOUBLE_PAINT) {
            this.draw_cur_dy = -10;
        }
    }

    void moveCursorYInc() {
        if (this.cur_y + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[19][this.cur_bu] - 1 : 0) < this.ai.map_h - 1) {
            this.cur_y = (byte) (this.cur_y + 1);
            // The footprint height is counted, as in moveCursorXInc.
            if (this.cur_y + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[19][this.cur_bu] - 1 : 0) < (this.ai.scr_y + this.ai.scr_h_curr) - 2 || this.ai.scr_y + this.ai.scr_h_curr >= this.ai.map_h) {
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.draw_cur_dy = 10;
                }
                return;
            }
            this.ai.scr_y++;
            int i;
            int j;
            // shift the explosion map one row up
            for (i = 0; i < 19; i++) {
                for (j = 0; j < GreatCanvas.scr_h + 2 - 1; j++) {
                    this.map_boom[j][i] = this.map_boom[j + 1][i];
                }
            }
            for (j = 0; j < 19; j++) {
                this.map_boom[GreatCanvas.scr_h + 2 - 1][j] = (byte) -1;
            }
            for (i = 0; i < 50; i++) {
                if (this.booms[1][i] != (byte) -1) {
                    this.booms[3][i] = (byte) (this.booms[3][i] - 1);
                    if (this.booms[3][i] < (byte) 0) {
                        byte[] bArr = this.booms[1];
                        this.booms[6][i] = (byte) -1;
                        bArr[i] = (byte) -1;
                    }
                }
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.canv.draw_dy = 10;
            }
            this.draw_back = this.draw_back == (byte) -1 ? (byte) 3 : (byte) 4;
        }
        if (this.canv.PORT_DOUBLE_PAINT) {
            this.draw_cur_dy = 10;
        }
    }

    void performKeyPanel() {
        // Held-key counts of 1 and 2 are ignored, so a key acts on the first press and again from
        // count 3 onward.
        if (this.canv.key_count < 1 || this.canv.key_count > 2) {
            switch (this.canv.key_code) {
                case 0:
                    performKeyPanel1();
                    this.canv.key_code = -1;
                    return;
                case 1:
                    // Key 1 on panel 135 starts rally placement. On other panels it falls through
                    // to the key 3 check and the digit-shortcut check.
                    if (this.panel_curr == (short) 135) {
                        this.cur_bu_rally = this.cur_dyn;
                        this.canv.key_code = -1;
                        if (this.canv.PORT_PANEL_ANIM) {
                            this.panel_anim = (short) 271;
                            this.panel_anim_tick = (byte) 0;
                        }
                        this.panel_curr = (short) -1;
                        return;
                    }
                    // fall through
                case 3:
                    // Key 3 on panels 135 to 137 opens the erase confirmation, panel 139 with text
                    // 125. The current panel is saved so performKey4 can restore it.
                    if (this.canv.key_code == 3 && (this.panel_curr == (short) 135 || this.panel_curr == (short) 136 || this.panel_curr == (short) 137)) {
                        this.panel_is_text = true;
                        this.menu_curr = -1;
                        this.panel_prev = this.panel_curr;
                        this.panel_curr = (short) 139;
                        this.text_curr = 125;
                        this.menu_prev_pos_total = this.panel_curr;
                        this.menu_next_pos_total = this.panel_curr;
                        this.bu_erase_shown = true;
                        this.text_to_built = true;
                        this.canv.key_code = -1;
                        return;
                    }
                    // fall through
                case 7:
                case 9:
                    // On panel 145, a digit picks entry n of the list directly, as long as n does
                    // not exceed menu_count.
                    if (this.panel_curr == (short) 145 && this.misc_data[this.misc_data_off[67] + this.canv.key_code] <= this.menu_count) {
                        this.menu_pos = this.misc_data[this.misc_data_off[67] + this.canv.key_code] - 1;
                        keyPanelFire();
                        this.panel_curr = (short) -1;
                    }
                    this.canv.key_code = -1;
                    return;
                case 2:
                    // With no panel open, menu_pos is held between 2 and 3 by the clamps here and
                    // under key 8.
                    if (this.panel_curr == (short) -1) {
                        this.menu_pos++;
                        if (this.menu_pos > 3) {
                            this.menu_pos = 3;
                        }
                    }
                    if (!this.text_new_.txt_start) {
                        this.text_new_.rawtext_first_line--;
                    }
                    // Unit counts on panel 135 range from 0 up to the cap for licence_curr, taken
                    // from the misc table at offset 130.
                    if (this.panel_curr == (short) 135 && this.menu_unit_count[this.menu_pos] < this.misc_data[this.misc_data_off[130] + this.licence_curr]) {
                        this.menu_unit_count[this.menu_pos] = (byte) (this.menu_unit_count[this.menu_pos] + 1);
                    }
                    this.red_flash_tick[12] = (byte) 0;
                    return;
                case 4:
                    if (this.panel_curr == (short) 137) {
                        // keyUpgradeNext is called once to test and once to take the value, so
                        // both calls must return the same result.
                        if (this.un[(-this.cur_dyn) + 6868] < (byte) 0 && keyUpgradeNext(this.menu_pos, -1) >= 0) {
                            this.menu_pos = keyUpgradeNext(this.menu_pos, -1);
                            this.text_to_built = true;
                        }
                    } else if (!this.bu_erase_shown && this.panel_curr >= (short) 0 && this.menu_pos > 0) {
                        this.menu_pos--;
                    }
                    this.red_flash_tick[10] = (byte) 0;
                    return;
                case 5:
                    // While the erase confirmation is shown, fire does nothing here.
                    if (!this.bu_erase_shown) {
                        if (this.panel_curr == (short) 145) {
                            keyPanelFire();
                        }
                        break;
                    }
                    return;
                case 6:
                    if (this.panel_curr == (short) 137) {
                        if (this.un[(-this.cur_dyn) + 6868] < (byte) 0 && keyUpgradeNext(this.menu_pos, 1) >= 0) {
                            this.menu_pos = keyUpgradeNext(this.menu_pos, 1);
                            this.text_to_built = true;
                        }
                    } else if (!this.bu_erase_shown && this.panel_curr >= (short) 0 && this.menu_pos < this.menu_count - 1) {
                        this.menu_pos++;
                    }
                    this.red_flash_tick[11] = (byte) 0;
                    return;
                case 8:
                    if (this.panel_curr == (short) -1) {
                        this.menu_pos--;
                        if (this.menu_pos < 2) {
                            this.menu_pos = 2;
                        }
                    }
                    if (!this.text_new_.txt_end) {
                        this.text_new_.rawtext_first_line++;
                    }
                    if (this.panel_curr == (short) 135 && this.menu_unit_count[this.menu_pos] > (byte) 0) {
                        this.menu_unit_count[this.menu_pos] = (byte) (this.menu_unit_count[this.menu_pos] - 1);
                    }
                    this.red_flash_tick[13] = (byte) 0;
                    return;
                case 10:
                    break;
                case 11:
                    performKeyPanel4();
                    this.canv.key_code = -1;
                    return;
                default:
                    return;
            }
            // Fire and key 10 are offered first to performKeyPanel2 and performKeyPanel3. Only if
            // neither handles them does performKeyPanel4 run and consume the key.
            if (performKeyPanel2() || performKeyPanel3()) {
                return;
            }
            performKeyPanel4();
            this.canv.key_code = -1;
        }
    }

    void performKeyPanel1() {
        this.text_curr = -1;
        // This is a two-level lookup. The table at create_set_curr * 2 + 96 gives the start for
        // the current item, and the table at create_set_curr * 2 + 95 holds the order numbers. Set
        // 1 uses tables 97 and 98.
        byte order_nmbr = this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 95] + this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 96] + this.create_curr[this.create_set_curr]] + this.menu_pos];
        switch (this.panel_curr) {
            case 135:
                this.text_curr = order_nmbr + 94;
                break;
            case 136:
                // Order numbers of 8 and above all share text 93.
                this.text_curr = Math.min((int) order_nmbr, 8) + 85;
                break;
            case 137:
                this.text_curr = this.menu_pos + 101;
                break;
            default:
                break;
        }
        this.menu_curr = -1;
        // On other panels text_curr stays -1, so no help text opens.
        if (this.text_curr >= 0) {
            this.panel_prev = this.panel_curr;
            this.menu_prev_pos_total = this.menu_pos;
            this.menu_prev_total = this.cur_dyn;
            this.menu_curr = -1;
            this.text_to_built = true;
            this.panel_is_text = true;
            setMenu(2, true);
            this.canv.game_state = (byte) 0;
        }
    }

	
	boolean performKeyPanel2(){
		if (bu_erase_shown) {
			// cur_dyn holds the selected building as a negative value, so -cur_dyn is its index
			// into the per-building slots of un at offsets 5454, 6565, 6767 and 6868, and also the
			// byte id written to the queue.
			ai.generateShotDamageBu((byte) -cur_dyn, un[-cur_dyn + 5454] & 0xFF);
			panel_prev = -1;
		} 
		if (panel_curr == 136){
			cur_bu = ai.bu_types_curr[(misc_data[misc_data_off[95 + create_set_curr * 2] + misc_data[misc_data_off[96 + create_set_curr * 2] + create_curr[create_set_curr]] + menu_pos])];
			// Only types below 15 are limited. The licence limit is checked before the fixed cap
			// of 50, so text 30 wins when both hold.
			if (cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= misc_data[misc_data_off[131] + licence_curr]) {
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
			}else if(cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= 50){
				cur_bu = -1;
				panel_is_text = true;
				menu_curr = -1;
				panel_curr = 139;
				text_curr = 37;	
				text_to_built = true;
				return true;
			}
			else {
				un[-cur_dyn + 6868] = (byte) menu_pos;
				is_cur_bu_set = true;
				// This keeps the footprint inside the 16-wide view with a one-cell margin. For
				// example, with scr_x 10 and width 3, cur_x is held in 11..22.
				cur_x = (byte) ai.putInConstraints(cur_x, ai.scr_x + 1, ai.scr_x + 16 - canv.arr_i_byte[18][cur_bu] - 1);
				cur_y = (byte) ai.putInConstraints(cur_y, ai.scr_y + 1, ai.scr_y + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu] - 1);
			}
		}
		return false;
	}
	
	boolean performKeyPanel3(){
		if (panel_curr == 135) {
			// Slot 6767 is this building's first queue index, or -1 for none. Its entries are
			// cleared from there until the first entry owned by another building, and this must
			// happen before reserving again so the freed slots can be reused.
			if (un[-cur_dyn + 6767] >= 0) {
				for (int i = un[-cur_dyn + 6767]; i < 60; ++i)
					if (ai.bu_queue_bu[i] == -cur_dyn) {
						ai.bu_queue_bu[i] = 0;
					} 
					else {
						break;
					}
				un[-cur_dyn + 6767] = -1;
			}
			int n = 0;
			for (int i = 0; i < menu_count; ++i)
				if (menu_unit_count[i] > 0)
					++n;
			if (n > 0) {
				// One contiguous run is reserved, with one slot per unit type that has a nonzero
				// count. If findQueueStart returns a negative value, nothing is enqueued and slot
				// 6767 stays -1.
				byte k = ai.findQueueStart(n);
				if (k >= 0) {
					n = 0;
					for (byte i = 0; i < menu_count; ++i)
						if (menu_unit_count[i] > 0) {
							ai.bu_queue_bu[k + n] = (byte) -cur_dyn;
							ai.bu_queue_type[k + n] = i;
							ai.bu_queue_count[k + n] = menu_unit_count[i];
							++n;
						}
					un[-cur_dyn + 6767] = k;
				}
			} 
			else {
				// With no counts set, a single entry with count 0 is queued for the type stored in
				// slot 6868, but only if that slot is set.
				if (un[-cur_dyn + 6868] >= 0) {
					byte k = ai.findQueueStart(1);
					if (k >= 0) {
						ai.bu_queue_bu[k] = (byte) -cur_dyn;
						ai.bu_queue_type[k] = un[-cur_dyn + 6868];
						ai.bu_queue_count[k] = 0;
						un[-cur_dyn + 6767] = k;
					}
				}
			}
		}
		if (panel_curr == 137) {
			// Upgrades are bits in 64-bit masks, so menu_pos must stay below 64. Returning true
			// consumes the key without buying anything.
			if ((ai.upgrades_made & 1L << menu_pos) != 0 ||
					(ai.upgrades_allowed & 1L << menu_pos) == 0)
			{
				return true;
			}
			if (canv.clan_stat[canv.own_clan][4] < mish_data[mish_data_off[7] + menu_pos]) {
				// Restarting flash 5 signals that the resource in clan_stat column 4 is too low
				// for this upgrade.
				red_flash_tick[5] = 0;
				return true;
			}
			un[-cur_dyn + 6868] = (byte) menu_pos;
			un[-cur_dyn + 6767] = 100;
			un[-cur_dyn + 6565] = 0;
			// The upgrade is marked as made and its cost is deducted in the same step, so it
			// cannot be bought twice.
			ai.upgrades_made |= 1L << menu_pos;
			canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[7] + menu_pos];
		}
		return false;
	}

	
	void performKeyPanel4(){
		licence_shown = false;
		// When leaving the upgrade panel with nothing chosen, the cursor is kept in slot 6565.
		if (panel_curr == 137 && un[-cur_dyn + 6868] < 0)
			un[-cur_dyn + 6565] = (byte) menu_pos;
		// A saved previous panel means going back rather than closing. key_code is reset so the
		// same key is not handled again by that panel.
		if (panel_prev >= 0) {
			if (panel_curr == 139 && panel_prev == 135 && !bu_erase_shown)
				menu_pos = 0;
			
			panel_curr = panel_prev;
			panel_prev = -1;
			text_to_built = true;
			bu_erase_shown = false;
			canv.key_code = -1;
		} 
		else {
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

	
	void performKeyMinimap()
	{
		switch (canv.key_code) {
		case 1:
		case 3:
			// Key 1 gives scale (1+1)/2 = 1 and key 3 gives (3+1)/2 = 2.
			minimap_scale = (canv.key_code + 1) / 2;
			draw_back = 4;
			canv.key_code = -1;
			break;
		case 2:
			if (minimap_cur_y > 0) {
				// A held key (key_count nonzero) moves two cells per step.
				minimap_cur_y = Math.max(minimap_cur_y - (canv.key_count == 0 ? 1 : 2), 0);
				// Within 5 cells of the visible edge, the minimap window shifts by 20 cells.
				// draw_back tells the drawing code which edge to redraw, and 4 means a full
				// redraw.
				if (minimap_dy > 0 && minimap_cur_y - minimap_dy < 5) {
					minimap_dy -= 20;
					draw_back = 2;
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
				minimap_cur_x = Math.min(minimap_cur_x + (canv.key_count == 0 ? 1 : 2), ai.map_w - 1);
				// The visible span in map cells is minimap_w / minimap_scale, which is why the
				// scale must not be zero here.
				if (minimap_dx < ai.map_w - minimap_w / minimap_scale && minimap_dx + minimap_w / minimap_scale - minimap_cur_x < 5) {
					minimap_dx += 20;
					draw_back = 1;
				}
			}
			break;
		case 8:
			if (minimap_cur_y < ai.map_h - 1) {
				minimap_cur_y = Math.min(minimap_cur_y + (canv.key_count == 0 ? 1 : 2), ai.map_h - 1);
				if (minimap_dy < ai.map_h - minimap_h / minimap_scale && minimap_dy + minimap_h / minimap_scale - minimap_cur_y < 5) {
					minimap_dy += 20;
					draw_back = 3;
				}
			}
			break;
		case 10:
		case 5:
			cur_x = (byte) minimap_cur_x;
			cur_y = (byte) minimap_cur_y;
			int scr_x_old = ai.scr_x;
			int scr_y_old = ai.scr_y;
			// This centres the 16-cell-wide main view on the cursor, clamped to the map. For
			// example, cur_x 5 gives 5-8 = -3, which becomes 0.
			ai.scr_x = (byte) ai.putInConstraints(cur_x - 8, 0, ai.map_w - 16);
			ai.scr_y = (byte) ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0, ai.map_h - ai.scr_h_curr);
			// The old scroll variables are reused to hold the scroll delta that moveBooms needs.
			scr_x_old = ai.scr_x - scr_x_old;
			scr_y_old = ai.scr_y - scr_y_old;
			moveBooms(scr_x_old, scr_y_old);
			calcUnitsUnderFrame();
			if (cur_bu >= 0) {
				verifyBuildingArea();
			}
			// falls through: leave the minimap
		case 11:
			draw_back = 4;
			canv.game_state = 1;
			minimap_set_cur = true;
			canv.key_code = -1;
			break;
		}
	}

	/**
	 * обрабатывает выбор дополнительных пунктов главного меню
	 * @return <b>true</b> если пункт обработан здесь,
	 * <b>false</b> иначе
	 */
	boolean performKeyMenuHC()
	{
		boolean bHandled = false;
		
		if ( menu_curr == 0 )
		{
			// menu_pos_add subtracts one for each extra item shown above the cursor. For example,
			// with extras at 2 and 3 and the cursor at 5, menu_pos becomes 3.
			int menu_pos_add = 0;
		
			if ( Porting.strWapUrl != null )
			{
				if ( menu_pos == iHCMenuMoreGamesPos )
				{
					bHandled = true;
					
					enableDialogWindow( null, DrawText.textsAll[3][9], menu_curr, false, true, 1, true, true );

					Porting.gc();
					// The application stops only if the platform accepts the request.
					if ( Porting.platformRequest( Porting.strWapUrl ) )
						canv.stop( null );
				}
				else if ( menu_pos > iHCMenuMoreGamesPos )
					menu_pos_add--;
			}
			
			if ( Porting.strTellAFriendSMSText != null )
			{
				if ( menu_pos == iHCMenuTellAFriendPos )
				{
					bHandled = true;
					toSMSDialog( DrawText.textsAll[3][1], "", Porting.strTellAFriendSMSText, 2 );
				}
				else if ( menu_pos > iHCMenuTellAFriendPos )
					menu_pos_add--;
			}
			
			if ( YourCraft.enabled() )
			{
				if ( menu_pos == iHCMenuAchievementsPos )
				{
					bHandled = true;
					YCAction( 2 );
				}
				else if ( menu_pos > iHCMenuAchievementsPos )
					menu_pos_add--;				
			}
		
			if ( !bHandled )
			{
				// The last visible item is shifted up by one instead.
				if ( menu_pos == (menu_count-1) )
					menu_pos_add++;
					
				menu_pos += menu_pos_add;
			}			
		}
		
		if ( bHandled )
			canv.key_code = -1;
		
		return bHandled;
	}

	void performKeyMenu()
	{
		if ( performKeyMenu1() )
			return;
		
		// Key repeats with count 1 or 2 are ignored.
		if ( canv.key_count >= 1 && canv.key_count <= 2 )
			return;
		
		// A menu has fixed items when its offset in table 81 differs from the next menu's offset.
		final boolean menu_full = (misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr]) > 0;
		// Table 89 is a bitset with one bit per menu. For example, menu 11 is byte 1, bit 3.
		final boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0;
		switch (canv.key_code) {
		case 5:
		case 10:
			red_flash_tick[14] = 0;
			
			if (menu_curr == MENU_HC_CUSTOM_MENU)
			{
				performKeyMenuHCCustom( true );
				break;
			}
			
			if (menu_curr == MENU_HC_QUESTION)
			{
				performKeyMenuDialogWindow( true );
				break;
			}
			
			if (menu_curr == MENU_HC_ABOUT_DEFENCE)
			{
				canv.stop( null );
				break;
			}			

			// performKeyMenuHC may remap menu_pos for the main menu, so the cursor the player saw
			// is restored on every exit path.
			menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
			if (performKeyMenuHC())
			{
				if ( menu_pos_orig != -1 && menu_curr == 0 )
					menu_pos = menu_pos_orig;
				menu_pos_orig = -1;
				break;
			}
			if (performKeyMenu2())
			{
				if ( menu_pos_orig != -1 && menu_curr == 0 )
					menu_pos = menu_pos_orig;
				menu_pos_orig = -1;
				break;
			}

			if (menu_full) {
				byte menu_item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
				// A negative action, or a submenu that setMenu refuses, is dispatched by its
				// action code.
				if (misc_data[misc_data_off[83] + menu_item] < 0 || !setMenu(misc_data[misc_data_off[83] + menu_item], true)) {
					menu_item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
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

			if (menu_curr == 18) {
				// Dialog lines advance on a key press while the next line has the same table 141
				// value. Otherwise dialog_tick = -1 ends the dialog.
				if (dialog_pos + 1 < misc_data[misc_data_off[139] + dialog_curr + 1] - misc_data[misc_data_off[139] + dialog_curr] &&
						misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos] == misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1]) {
					++dialog_pos;
					text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
					text_to_built = true;
				} else {
					dialog_tick = -1;
				}
			}

			if ( menu_pos_orig != -1 && menu_curr == 0 )
				menu_pos = menu_pos_orig;
			menu_pos_orig = -1;
			canv.key_code = -1;
			break;
		case 7:
		case 3:
		case 9:
			canv.key_code = -1;
			break;
		case 2:
			if (!menu_texted) {
				if (menu_pos > 0) {
					if (--menu_pos < menu_first_line) {
						menu_first_line = menu_pos;
					}
					menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
				}
			} else if (!text_new_.txt_start)
			{
				--text_new_.rawtext_first_line;
			}
			red_flash_tick[12] = 0;
			break;
		case 8:
			if (!menu_texted) {
				if (menu_pos < menu_count - 1) {
					if (++menu_pos >= menu_first_line + menu_on_screen_count) {
						menu_first_line = menu_pos - menu_on_screen_count + 1;
					}
					menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
				}
			} else if (!text_new_.txt_end) {
				++text_new_.rawtext_first_line;				
			}
			red_flash_tick[13] = 0;
			break;		
		case 11:
			red_flash_tick[15] = 0;
			
			if (menu_curr == MENU_HC_CUSTOM_MENU)
			{
				performKeyMenuHCCustom( false );
				break;
			}
			
			if (menu_curr == MENU_HC_QUESTION)
			{
				performKeyMenuDialogWindow( false );
				break;
			}			

			if (menu_curr == MENU_HC_ABOUT_DEFENCE)
			{
				canv.stop( null );
				break;
			}
			
			performKeyMenu6();
			canv.key_code = -1;
			break;
		}
	}

	boolean performKeyMenu1() {
		
		// A running timed sequence swallows keys until stage 4. Each duration is arr_i_short[6][i]
		// minus arr_i_short[5][i].
		if ( peru_tick >= 0 )
		{		
			peru_tick++;
			switch (peru_stage) {
			case 0:
				if (peru_tick > canv.arr_i_short[6][295] - canv.arr_i_short[5][295])
				{
					peru_tick = 0;
					if ((level_curr != 0) &&
							(level_curr != 3) &&
							(level_curr != 5)) {
						peru_stage = 4;
					} 
					else {
						// Levels 0, 3 and 5 map to stages 1, 2 and 3 (for example, 1 + 5/2 = 3).
						peru_stage = (byte) (1 + level_curr / 2);
					}
					setMenu(16, true);
				}
				break;
			case 1:
			case 2:
			case 3:
				if (peru_tick > canv.arr_i_short[6][295 + 1 + peru_stage - 1] - canv.arr_i_short[5][295 + 1 + peru_stage - 1])
				{
					peru_tick = 0;
					peru_stage = 4;
				}
				break;
			case 4:
				if (peru_tick > canv.arr_i_short[6][297 + 2 + level_curr] - canv.arr_i_short[5][297 + 2 + level_curr])
				{
					peru_tick = 0;
				}
				break;
			}
			if (peru_stage < 4) {
				canv.key_code = -1;
				return true;
			}
		}
		
		// A pending double-menu step consumes exactly one call.
		if ( menu_ddir != 0 )
		{
			menu_ddir = 0;
			return true;
		}
				
		if ( panel_anim >= 0 )
		{
			canv.key_code = -1;
			return true;
		}
		
		if ( menu_curr == 18 && dialog_tick != 0 )
		{
			canv.key_code = -1;
			return true;
		}
		
		return false;
	}
	
	boolean performKeyMenu2()
	{
		if (menu_curr == 28) {
			tutorial = true;
			saveSettings();
		}

		// The first two main menu items select game type 0 or 1.
		if (menu_curr == 0 && menu_pos <= 1) {
			game_type_curr = menu_pos;
		}					
		
		if ( menu_curr == 57 )
		{
			menu_prev_total = 57;
			menu_prev_pos_total = menu_pos;
			setMenu( 58, true );
			canv.key_code = -1;
			return true;
		}
		else if ( menu_curr == 8 )
		{
			if ( map_id[menu_pos] == 0 )
				setMenu( 59, true );
			else
			{
				menu_next_total = 8;
				menu_prev_total = 8;	
				menu_prev_pos_total = menu_next_pos_total = menu_pos;
				setMenu( map_get[menu_pos] < 2 ? 54 : 55, true );
			}
			canv.key_code = -1;
			return true;			
		}
		else if ( menu_curr == 59 )
		{
			return true;			
		}
		else if ( menu_curr == 48 )
		{
			return true;			
		}
		else if ( menu_curr == 15 && text_curr < misc_data[misc_data_off[139] + 0 + 1] - 1 )
		{
			text_curr++;
			text_to_built = true;
			canv.key_code = -1;
			return true;			
		}
		else if ( menu_curr == 63 && text_curr != 51 )
		{
			text_curr = 51;
			text_to_built = true;
			canv.key_code = -1;
			return true;
		}
		else
		{
			if (menu_curr == 9 && game_type_curr == 0)
			{
				peru_tick = 0;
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

			if (menu_curr == 10)
			{
				// Difficulty is remembered separately for campaign and custom games.
				difficulty = menu_pos;
				if ( game_type_curr == 0 )
					saved_diff_camp = difficulty;
				else
					saved_diff_cust = difficulty;
					
				saveSettings();
			}

			if (menu_curr == 12) {
				
				
				if (game_type_curr == 0 && level_curr < 0 || level_curr > 6) {
					menu_curr = 0;
					menu_next_total = 0;
					menu_prev_total = 0;					
					menu_next_pos_total = 0;
					menu_prev_pos_total = 0;
					boolean ach = false;

					if ( game_type_curr != 0 )
					{
						// Custom levels are numbered after the six campaign levels. For example,
						// level_curr 8 gives 2, which is flag index 1.
						byte completed_level = (byte) (level_curr - 6);										
						setMenu(33, true);												
						bbSingleLevels[completed_level-1] = 1;
						saveSettings();
						boolean bAllLevels = true;
						for ( int i = 0; i < bbSingleLevels.length; i++ )
							if ( bbSingleLevels[i] == 0 )
								bAllLevels = false;
						// Once every flag is set, the achievement is awarded and the flags are
						// reset so the next cycle starts over.
						if ( bAllLevels )
						{
							tmpAchievements[1] = 1;
							for ( int i = 0; i < bbSingleLevels.length; i++ )
								bbSingleLevels[i] = 0;
							saveSettings();
							ach = true;
						}						
					}
					else
					{
						setMenu( 47, true );
						tmpAchievements[0] = 1;
						saveSettings();
						ach = true;
					}
					
					if ( YourCraft.enabled() && ach )
					{
						enableDialogWindow( null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 9, false, true );
					}
				    
					canv.key_code = -1;					
					return true;					
				} 
				else if (game_type_curr == 1) {
					menu_curr = -1;
					setMenu(0, true);
					canv.key_code = -1;
					return true;
				}
			}
		}
		
		return false;
	}	
	

    void performKeyMenu3(byte menu_item) {
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case -14:
                if (menu_next_total < 0) {
                    // A negative target menu means return to the game, with the stored position
                    // reused as the panel id.
                    panel_curr = (short) menu_next_pos_total;
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                } else {
                    setMenu(menu_next_total, false);
                    menu_pos = menu_next_pos_total;
                }
                break;
            case -12:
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
            case -9: {
                //next productivity level within the allowed range
                byte newProductivity = (byte) ((canv.PRODUCTIVITY + 1) % 3);
                // Wraps through 0, 1, 2 until a value lies inside [minPRODUCTIVITY,
                // maxPRODUCTIVITY]. From 2 with range 1..2: 0 is rejected, so the result is 1.
                while (newProductivity > canv.maxPRODUCTIVITY || newProductivity < canv.minPRODUCTIVITY) {
                    newProductivity = (byte) ((newProductivity + 1) % 3);
                }
                setProductivity(canv.PRODUCTIVITY, newProductivity);
                saveSettings();
                break;
            }
            case -8: //sound on/off
                SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
                if (SoundManager.SoundIsOn) {
                    canv.startSound();
                } else {
                    canv.stopSound();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The sound restart is repeated in several places when the PSNDSTP property is set.
     */
    void performKeyMenu4(byte menu_item) {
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
                // Clearing the pointer and key state keeps the same press from acting again in the
                // game.
                canv.pointerStateIndex = -1;
                canv.key_code = -1;
                break;
            case -2:
                if (game_type_curr == 0) {
                    // A campaign level that was started but never saved shows text menu 9 instead
                    // of loading a save.
                    if (started_level_camp > saved_level_camp) {
                        level_curr = started_level_camp;
                        if (level_curr > misc_data[misc_data_off[132] + licence_curr]) {
                        }
                        text_curr = 0;
                        setMenu(9, true);
                        break;
                    }
                    level_curr = saved_level_camp;
                } else {
                    // A negative value means there is no custom save, so text menu 9 is shown
                    // instead.
                    if (saved_level_cust < 0) {
                        text_curr = 0;
                        setMenu(9, true);
                        break;
                    }
                    level_curr = saved_level_cust;
                }
                // false makes levelInit_c take the resume path. If it fails, the menu stays open
                // and nothing is loaded.
                level_primary_init = false;
                if (levelInit_c()) {
                    loadGame();
                    canv.game_state = 1;
                    back_is_menu = false;
                    draw_back = 4;
                }
                break;
            default:
                break;
        }
    }

    void performKeyMenu5(byte menu_item) {
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case -6:
                if (Ai.strDefenceParamID == null) {
                    canv.stop(null);
                    break;
                }
                //определяем, есть ли защита у на.
                for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                    // The first parameter with a positive value clears the support address and
                    // replaces it with the property named by strUMGD.
                    int iDefenceValue = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                    if (iDefenceValue > 0) {
                        //сбрасываем строку с адресом для поддержки...
                        Porting.strSupportURL = null;
                        //вместо нее устанавливаем страницу платить
                        Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
                        break;
                    }
                }

                if (game_type_curr == 0) {
                    // A fresh campaign start resets the progress counters and stores -1 as "no
                    // saved level".
                    if (level_curr == 0) {
                        saved_tick = 0x00;
                        saved_overplay = 0x00;
                        started_level_camp = 0x00;
                        saved_level_camp = -1;
                        canv.clan_stat[canv.own_clan][10] = 0;
                        saveSettings();
                        saveTick();
                    } else {
                        loadTick();
                        // On a replayed level, a positive saved tick is folded into saved_overplay
                        // before the tick is cleared.
                        if (saved_tick > 0) {
                            saved_tick = 0x00;
                            saved_overplay++;
                            saveTick();
                        }
                    }
                } else {
                    saved_level_cust = -1;
                    saved_tick = 0x00;
                    saved_overplay = 0x00;
                    saveTick();
                }
                peru_tick = -1;
                level_primary_init = true;
                if (levelInit_c()) {
                    canv.game_state = 1; //запускаем игру
                    back_is_menu = false;
                    draw_back = 4;
                    if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
                        canv.startSound();
                    }
                    canv.pointerStateIndex = -1;
                    canv.key_code = -1;
                } //levelInit_c может вернуть ошибку
                break;
            case -5: //Exit
                canv.stop(null);
                break;
            case -4:
                if (Porting.strSupportURL != null && Porting.strDefenceWapUrl == null && Ai.strDefenceParamID != null) {
                    int iDefenceValue = 0;
                    for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                        iDefenceValue = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (iDefenceValue > 0) {
                            //сбрасываем строку с адресом для поддержки...
                            Porting.strSupportURL = null;
                            break;
                        }
                    }
                    if (Porting.strSupportURL != null) {
                        enableDialogWindow(null, DrawText.textsAll[1][42], MENU_HC_BACK, true, true, 7, false, true);
                    }
                }
                break;
            case -3: //в меню
                saveGame();
                if (game_type_curr == 0) {
                    // The level is recorded before saveSettings so the stored settings include it.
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
        if (menu_curr == 14) {
            // Entered from the game rather than a menu, so going back leads to menu 1, position 5.
            if (!this.back_is_menu) {
                menu_prev_ = 1;
                menu_prev_pos_ = 5;
            }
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
        } else if (misc_data[misc_data_off[85] + menu_curr] >= -2 && menu_prev_ >= 0) {
            setMenu(menu_prev_, false);
        } else if (misc_data[misc_data_off[85] + menu_curr] == -2) {
            if (dialog_next >= 0) {
                dialog_curr = dialog_next;
                dialog_next = -1;
                menu_curr = -1;
                setMenu(17, true);
                text_to_built = true;
            } else if (menu_curr == 18 && ai.win_tick >= 50) {
                // Maps the win status to a menu: status 1 opens menu 25, status 2 opens menu 26.
                setMenu(ai.win_status + 25 - 1, true);
            } else {
                if (menu_curr == 2 && text_curr >= 85) {
                    menu_pos = this.menu_prev_pos_total;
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

    void keyGameFire() {
        if (group_x != -1 || canv.key_released || cursor_territory_as_aim) {
            if (cursor_territory_as_aim) {
                cursor_territory_as_aim = false;
                // Entry 50 of un_groups[0] holds the selection size, and entries 0..size-1 hold
                // the selected indices. Entries with either 0x60 bit set are skipped. Of those
                // bits, this class itself only sets 0x20, in keyPanelFire.
                for (int id = 0; id < this.un_groups[0][50]; id++) {
                    if ((un[un_groups[0][id] + 2929] & 0x60) == 0) {
                        if (misc_data[misc_data_off[58] + this.un[un_groups[0][id] + 2323]] >= 2) {
                            this.un[un_groups[0][id] + 1717] = cur_x; //X
                            this.un[un_groups[0][id] + 1818] = cur_y; //Y
                            this.un[un_groups[0][id] + 1919] = 127;
                            // These field writes repeat in keyGameFire3 and keyPanelFire case 3,
                            // so keep all three in step.
                            un[un_groups[0][id] + 1111] = 0;
                            un[un_groups[0][id] + 4545] = 0;
                            un[un_groups[0][id] + 707] = un[un_groups[0][id] + 404];
                            un[un_groups[0][id] + 1515] = 1;
                            setCursorAnimation((short) 0x00f8);
                        }
                    }
                }
            } else if (group_x != -1) {
                getGroup(group_x, group_y, cur_x, cur_y);
                group_x = -1;
                canv.click_count = 0;
            } else if (cur_dyn > 50 * canv.own_clan && cur_dyn <= 50 * (canv.own_clan + 1)) {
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
            } else if (-cur_dyn > 50 * canv.own_clan && -cur_dyn <= 50 * (canv.own_clan + 1)) {
                keyGameFire2();//BU_QUEUE
            } else if (this.un_groups[0][50] > 0) {
                keyGameFire3();
            }
            // On the seventh click with no panel open, the selection grows to the visible screen:
            // 16 columns wide from scr_x and scr_h_curr rows tall from scr_y.
            if (canv.click_count == 7) {
                if (panel_curr < 0) {
                    getGroup(this.ai.scr_x, this.ai.scr_y, this.ai.scr_x + 16 - 1, this.ai.scr_y + this.ai.scr_h_curr - 1);
                }
                canv.click_count = 0;
            }
            canv.key_code = -1;
        } else { //unselected groops
            keyGameFire1();
        }
    }

    void keyGameFire1() {
        if (canv.key_count == 4) {
            if (un_groups[0][50] > 0) {
                //a selection exists: open its context menu
                if (context_type > 0) {
                    menu_pos = 2;
                    context_menu_open = true;
                }
            } else {
                //start a selection frame at the cursor
                group_x = cur_x;
                group_y = cur_y;
                calcUnitsUnderFrame();
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire2() { //BU_QUEUE
        this.group_x = -1;
        if (canv.PORT_PANEL_ANIM) {
            panel_anim = 270;
            panel_anim_tick = 0;
        }
        if ((this.un[-cur_dyn + 6060] & 1) == 0 && (misc_data[misc_data_off[94] + this.un[-cur_dyn + 5656]] >= 0 || this.un[-cur_dyn + 5656] == 4 || this.un[-cur_dyn + 5656] == 12)) {
            if (this.un[-cur_dyn + 5656] == 4 || this.un[-cur_dyn + 5656] == 12) {
                this.panel_is_text = false;
                this.panel_curr = 137;
                this.menu_pos = this.un[-cur_dyn + 6868];
                if (this.menu_pos < 0) {
                    this.menu_pos = this.un[-cur_dyn + 6565];
                }
                text_to_built = true;
            } else {
                this.panel_is_text = false;
                // The panel depends on the type's low three bits. Type 3 gives 136 - 1 = 135, type
                // 5 gives 134, types 0 and 1 give 136. Only panel 135 fills menu_unit_count.
                this.panel_curr = (short) (136 - ((this.un[-cur_dyn + 5656]) & 0x7) / 2);
                this.create_set_curr = misc_data[misc_data_off[94] + this.un[-cur_dyn + 5656]];
                // The item count is the gap between two consecutive entries of the per-set table.
                // An entry of 4 followed by 9 gives menu_count = 5. menu_unit_count has room for
                // only 5.
                menu_count = misc_data[misc_data_off[96 + create_set_curr * 2] + (create_curr[create_set_curr]) + 1] - misc_data[misc_data_off[96 + create_set_curr * 2] + (create_curr[create_set_curr])];
                if (this.panel_curr == 135) {
                    if (!this.level_unit_lic_shown && this.canv.clan_stat[this.canv.own_clan][0] >= misc_data[misc_data_off[130] + this.licence_curr] && this.licence_curr < 2) {
                        this.panel_is_text = true;
                        this.licence_shown = true;
                        this.menu_curr = -1;
                        this.panel_curr = 139;
                        this.panel_prev = 135;
                        this.text_curr = 30;
                        this.menu_prev_pos_total = -1;
                        this.menu_next_pos_total = -1;
                        text_to_built = true;
                        this.level_unit_lic_shown = true;
                    }
                    // Queue records for this building are consecutive from the index in field
                    // 6767. Q_count advances only on a match, so the records must be in ascending
                    // type order to line up with menu items 0..menu_count-1. Items with no record
                    // get a count of 0. A negative start index means an empty queue.
                    int Q_count = 0;
                    for (int i = 0; i < menu_count; i++) {
                        if (this.un[-cur_dyn + 6767] >= 0 && i == this.ai.bu_queue_type[this.un[-cur_dyn + 6767] + Q_count] && ai.bu_queue_bu[this.un[-cur_dyn + 6767] + Q_count] == -cur_dyn) {
                            this.menu_unit_count[i] = this.ai.bu_queue_count[this.un[-cur_dyn + 6767] + Q_count];
                            Q_count++;
                        } else {
                            menu_unit_count[i] = 0;
                        }
                    }
                }
                if (this.panel_curr != 139) {
                    // A negative stored position means none, and the list starts at item 0.
                    this.menu_pos = Math.max(this.un[-cur_dyn + 6868], 0);
                }
            }

        } else {
            menu_curr = -1;
            panel_curr = 139;
            text_curr = 125;
            this.panel_is_text = true;
            bu_erase_shown = true;
            text_to_built = true;
        }
    }

    void keyGameFire3() {
        int aim_type;
        // The bands are computed for the other clan (own_clan ^ 1). With own_clan 0 they are
        // 51..100 for aim_type 1, -51..-100 for aim_type 2 and 1101..1200 for aim_type 3. Anything
        // else gives aim_type 0, a move to cur_dyn_x/cur_dyn_y.
        if ((cur_dyn > ((canv.own_clan ^ 1) * 50) && cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50))) {
            aim_type = 1;
        } else if ((-cur_dyn > ((canv.own_clan ^ 1) * 50) && -cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50))) {
            aim_type = 2;
        } else if (cur_dyn >= 1001 + ((canv.own_clan ^ 1) * 100) && cur_dyn < 1001 + (((canv.own_clan ^ 1) + 1) * 100)) {
            aim_type = 3;
        } else {
            aim_type = 0;
        }

        for (int id = 0; id < this.un_groups[0][50]; id++) {
            if ((un[un_groups[0][id] + 2929] & 0x60) == 0) {
                // Fields of un sit in blocks of 101 entries, so field n of entry i is un[n * 101 +
                // i]. Here a building is reached as -cur_dyn, which stays inside a block because
                // the band check caps it at 100. For aim_type 2, a type whose un_data[3] value is
                // above 1 takes the target's stored point. Any other type is clamped into the
                // target's footprint: with an origin x of 10 and a width of 3 from arr_i_byte[18],
                // the result lies in 10..12.
                this.un[un_groups[0][id] + 1717] = aim_type == 2 ? ((this.un_data[3][un[un_groups[0][id] + 2323]] > 1 ? this.un[-cur_dyn + 5252] : (byte) this.ai.putInConstraints(un[un_groups[0][id] + 0], un[-cur_dyn + 6363], un[-cur_dyn + 6363] + (this.canv.arr_i_byte[18][un[-cur_dyn + 5656]] - 1)))) : cur_dyn_x; //X
                this.un[un_groups[0][id] + 1818] = aim_type == 2 ? ((this.un_data[3][un[un_groups[0][id] + 2323]] > 1 ? this.un[-cur_dyn + 5353] : (byte) this.ai.putInConstraints(un[un_groups[0][id] + 101], un[-cur_dyn + 6464], un[-cur_dyn + 6464] + (this.canv.arr_i_byte[19][un[-cur_dyn + 5656]] - 1)))) : cur_dyn_y; //Y
                un[un_groups[0][id] + 1111] = 0;
                un[un_groups[0][id] + 4545] = 0;

                int aim;
                if (canv.PORT_FOG < 2) {//0,1
                    // Fog bits pack 32 columns per int: x = 37 reads word 1, bit 5. Because of the
                    // parentheses, a bit in dark_fog[1] is enough for any aim type. A bit in
                    // dark_fog[0] counts only when aim_type is 2 or 3. If the type's un_data[3]
                    // value is 0, the order always becomes a plain move with aim 0.
                    if (aim_type > 0 && (un_data[3][un[un_groups[0][id] + 2323]] > 0 && (((canv.dark_fog[1][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1f)) & 1) != 0 || (((canv.dark_fog[0][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1f)) & 1) != 0) && aim_type >= 2))) {
                        aim = aim_type <= 2 ? cur_dyn : 126;
                    } else {
                        aim = 0; //unvisible place - attack ground(move)
                    }
                } else if (canv.PORT_FOG == 2) {
                    if (aim_type > 0 && (un_data[3][un[un_groups[0][id] + 2323]] > 0 && (((canv.dark_fog_cast[cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1f)) & 1) != 0))) {
                        aim = aim_type <= 2 ? cur_dyn : 126;
                    } else {
                        aim = 0; //unvisible place - attack ground(move)
                    }
                } else {
                    if (aim_type > 0 && (un_data[3][un[un_groups[0][id] + 2323]] > 0)) {
                        aim = aim_type <= 2 ? cur_dyn : 126;
                    } else {
                        aim = 0;
                    }
                }

                un[un_groups[0][id] + 1919] = (byte) aim;
                if (aim_type == 3) {
                    un[un_groups[0][id] + 3131] = 0;
                } else if (aim_type == 1) {
                    un[un_groups[0][id] + 3131] = this.un[cur_dyn + 3030];
                } else {
                    un[un_groups[0][id] + 3131] = this.un[-cur_dyn + 5858];
                }
                un[un_groups[0][id] + 707] = un[un_groups[0][id] + 404];
                un[un_groups[0][id] + 1515] = 1;
                setCursorAnimation(aim_type > 0 ? (short) 0x00f8 : (short) 0x00f6);
            }
        }
        canv.click_count = 0;
    }

    void keyPanelFire() {
        byte id;
        switch (menu_pos) {
            case 2:
                for (id = 0; id < this.un_groups[0][50]; id++) {
                    if ((this.un[un_groups[0][id] + 2929] & 0x60) == 0) {
                        // Marks a unit when its table-52 counterpart exists and lies above its own
                        // type, or below it when context_moves_to_siege is 1. Marked units are
                        // left out of later orders in this class.
                        if (misc_data[misc_data_off[52] + this.un[un_groups[0][id] + 2323]] >= 0 && ((context_moves_to_siege == 0 && misc_data[misc_data_off[52] + this.un[un_groups[0][id] + 2323]] > this.un[un_groups[0][id] + 2323]) || (context_moves_to_siege == 1 && misc_data[misc_data_off[52] + this.un[un_groups[0][id] + 2323]] < this.un[un_groups[0][id] + 2323]))) {
                            this.un[un_groups[0][id] + 2929] |= 0x20;
                        }
                    }
                }
                break;
            case 3:
                for (id = 0; id < this.un_groups[0][50]; id++) {
                    if ((un[un_groups[0][id] + 2929] & 0x60) == 0) {
                        if (misc_data[misc_data_off[58] + un[un_groups[0][id] + 2323]] >= 2) {
                            this.un[un_groups[0][id] + 1717] = cur_x; //X
                            this.un[un_groups[0][id] + 1818] = cur_y; //Y
                            this.un[un_groups[0][id] + 1919] = 127;
                            un[un_groups[0][id] + 1111] = 0;
                            un[un_groups[0][id] + 4545] = 0;
                            un[un_groups[0][id] + 707] = un[un_groups[0][id] + 404];
                            un[un_groups[0][id] + 1515] = 1;
                            setCursorAnimation((short) 0x00f8);
                        }
                    }
                }
        }
        canv.key_code = -1;
        context_menu_open = false;
    }

    int keyUpgradeNext(int curr, int dir) {
        int id;
        //search in direction dir for the next upgrade of the own clan that is not forbidden
        for (id = curr + dir; id >= ((canv.own_clan == 0 ? 0 : 24)) && id < ((canv.own_clan == 0 ? 24 : 48)); id += dir) {
            if ((ai.upgrades_forbidden & 1L << id) == 0) {
                return id;
            }
        }
        id = -1;
        return id;
    }

    boolean setMenu(int menu_nmb, boolean flag)
    {
		// Custom menu ids are remapped here so the builders below handle them; MENU_HC_CUSTOM_MENU
		// resolves to the type last built.
		if (menu_nmb == 7)//play
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY;
		else if (menu_nmb == 57)
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE;
		else if ((menu_nmb == 6) || ((menu_nmb == 5) && (saved_level_cust < 0)))
			menu_nmb = MENU_HC_CUSTOM_MENU_CUSTOM_NEW;
		else if (menu_nmb == MENU_HC_CUSTOM_MENU) {
			menu_nmb = this.iHCCustomMenuType;
		}

		final int vmsz;
		synchronized (vMenuStack) {
			if (flag) {
				final int rel_curr;
				// The stack stores the concrete custom menu type rather than MENU_HC_CUSTOM_MENU,
				// because only the concrete type can rebuild the list when going back.
				if (menu_curr == MENU_HC_CUSTOM_MENU) {
					rel_curr = iHCCustomMenuType;
				} else {
					rel_curr = menu_curr;
				}
				final int rel_menu_pos_orig;
				if (menu_pos_orig != -1) {
				    rel_menu_pos_orig = menu_pos_orig;
				} else {
				    rel_menu_pos_orig = menu_pos;
				}
				vMenuStack.addElement(new int[] {
						rel_curr,
						rel_menu_pos_orig,
						menu_first_line,
				});
			} else {
				vmsz = vMenuStack.size();
				if (vmsz > 0) {
					// Pops from the top until the target menu is found; each popped entry
					// overwrites menu_prev_*, so if nothing matches the stack ends empty and the
					// bottom entry's position is used.
					for (int i = vmsz - 1; i >= 0; i--) {
						final int[] v = (int[]) vMenuStack.elementAt(i);
						vMenuStack.removeElementAt(i);
						final int _menu_curr = v[0];
						menu_prev_pos_ = v[1];
						menu_prev_first_line = v[2];
						if (menu_nmb == MENU_HC_BACK) {
							menu_nmb = v[0];
							break;
						}
						if (_menu_curr == menu_nmb) {
							break;
						}
					}
				}
	
			} // end of if(flag)		
			if(menu_nmb==0 || menu_nmb==1)
			{
				// Sound only stops or starts here when sound is on and the PSNDSTP property is
				// set.
				if( menu_nmb==1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {   // stop
					canv.stopSound();		
				} else if(menu_nmb==0 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {	 // play	
					canv.startSound();
				}

				vMenuStack.removeAllElements();//clear stack when returning to main menu
				Porting.gc();
			}
		}
 
		if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_NEW) {	
			YourCraft.cleanUp();
			Porting.gc();
		    
            vItemsTMP = new Vector();
            vActionsTMP = new Vector();
           
            // Items and actions are parallel lists; each addElement pair must stay together so
            // indices match.
            vItemsTMP.addElement(DrawText.textsAll[0][14]);
            vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY));
            if (YourCraft.enabled()) {
                vItemsTMP.addElement(DrawText.textsAll[0][13]);
                iYCLoginAct = 0;
                vActionsTMP.addElement(new Integer(YourCraft.loggedInSession()? MENU_HC_CUSTOM_MENU_YOUR_CRAFT: MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER));
            }
            if (Porting.strSMSUnlockLevelParams != null) {
                vItemsTMP.addElement(DrawText.textsAll[3][20]);                	
                vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL));
            }
            if (YourCraft.enabled()) {
            	vItemsTMP.addElement(DrawText.textsAll[0][40]);
                vActionsTMP.addElement(new Integer(MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE));
            } 
            
			// The temporaries are dropped after conversion to free memory.
			mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);
		    iHCCustomMenuToMenu = Porting.vector2iArray(vActionsTMP);			
			strHCCustomMenuHeader = DrawText.textsAll[0][1];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			game_type_curr = 1; //custom
			// Every builder ends on the generic custom screen, and the real type is kept in
			// iHCCustomMenuType.
			menu_nmb = MENU_HC_CUSTOM_MENU;
            vActionsTMP = null;
            vItemsTMP = null;
			Porting.gc();
		} else if (menu_nmb == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
			mnuHCCustomMenu = new String[2 + 2];
			mnuHCCustomMenu[0] = DrawText.textsAll[3][14];
			mnuHCCustomMenu[1] = DrawText.textsAll[3][15];
			mnuHCCustomMenu[2] = DrawText.textsAll[3][46];
			mnuHCCustomMenu[2 + 1] = DrawText.textsAll[0][2];
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][21];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
		} else if (menu_nmb == MENU_HC_CUSTOM_MENU_YOUR_CRAFT) {
            vItemsTMP = new Vector();
           
            vItemsTMP.addElement(DrawText.textsAll[0][13]);
            vItemsTMP.addElement(DrawText.textsAll[3][32]);
            if(!(YourCraft.bLocalAccountMode)){
            	vItemsTMP.addElement(DrawText.textsAll[3][33]);
            }
			mnuHCCustomMenu = Porting.vector2strArray(vItemsTMP);				
			iHCCustomMenuToMenu = null;			
			strHCCustomMenuHeader = null;
			// If the balance lookup throws, the header stays null.
			try { 
				strHCCustomMenuHeader = DrawText.textsAll[3][30] + ": " + YourCraft.getCurrent().getBalance(false); 
			} catch (Exception e) {	}
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
            vItemsTMP = null;
			menu_nmb = MENU_HC_CUSTOM_MENU; 			
		}  else if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY || menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE) {
			final Vector v = new Vector();
			if (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY) {
				// In play mode, opened built-in levels come first and downloaded ones follow, so
				// list indices are offset by the opened count; the delete list holds only
				// downloaded levels.
				for (int i = 0; i < bOpenedCustomLevels.length; i++) {
					if (bOpenedCustomLevels[i]) {
						v.addElement(DrawText.textsAll[0][87 + i]);
					}
				}
			}
			for (int i = 0; i < vDownloadedCustomLevels.size(); i++) {
				v.addElement(((String[]) vDownloadedCustomLevels.elementAt(i))[1] + (menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? ICO_DOWNLOADABLE : ""));
			}
			final int iVSize = v.size();
			// An empty list undoes this call's push, shows a dialog and returns false, leaving
			// menu_curr unchanged.
			if (iVSize <= 0) {
				if (vMenuStack.size() > 0) {
					if (flag) vMenuStack.removeElementAt(vMenuStack.size() - 1);
				}
				enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false, true, 0, false, true);
				return false;
			}
			mnuHCCustomMenu = Porting.vector2strArray(v);
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[0][menu_nmb == MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY ? 14 : 40];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
			Porting.gc();
		} else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL) {
			mnuHCCustomMenu = new String[strLevels2DownloadOnServer[1].length];
			for (int i = 0; i < mnuHCCustomMenu.length; i++) {
				// A failure on one row is caught, so that row keeps its title without a mark;
				// downloaded rows get the green check before the count is tested.
				try {
					mnuHCCustomMenu[i] = strLevels2DownloadOnServer[1][i];
					if (isLevelDownloaded(strLevels2DownloadOnServer[0][i])) {
						mnuHCCustomMenu[i] += ICO_GREEN_CHECK;
					} else if (Integer.parseInt(strLevels2DownloadOnServer[3][i]) > 0) {
						mnuHCCustomMenu[i] += ICO_YELOW_CHECK;
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[0][13];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
        } else if (menu_nmb == MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL) {
			mnuHCCustomMenu = new String[bOpenedCustomLevels.length];
			for (int i = 0; i < bOpenedCustomLevels.length; i++) {
				mnuHCCustomMenu[i] = DrawText.textsAll[0][87 + i];
				if (bOpenedCustomLevels[i]) {
					mnuHCCustomMenu[i] += ICO_GREEN_CHECK; 
				}
			}
			iHCCustomMenuToMenu = null;
			strHCCustomMenuHeader = DrawText.textsAll[3][20];
			iHCCustomMenuType = menu_nmb;
			bHCCustomMenuLSK = true;
			bHCCustomMenuRSK = true;
			iHCCustomMenuSelectedItem = -1;
			menu_nmb = MENU_HC_CUSTOM_MENU;
        } else if (menu_curr == MENU_HC_CUSTOM_MENU) {
        	mnuHCCustomMenu = null;
        	iHCCustomMenuToMenu = null;
        	strHCCustomMenuHeader = null;
        	oHCCustomMenuData = null;
        	Porting.gc();
		} 

		// On rank-up, menu 12 shows a dialog instead and returns true without switching; key_code
		// -1 drops the pending key.
		if ((menu_nmb == 12) && (bRankUp)) {
			bRankUp = false;
			bDWForward = true;
			enableDialogWindow(null, DrawText.textsAll[3][12], 12, true, false, 0, false, false);
			canv.key_code = -1;
			return true;
		}

		// Only menu 33 passes this test; it goes to menu 0 as a back move, so nothing is pushed.
		if ((menu_nmb != 6) && ((menu_nmb != 5) || (saved_level_cust >= 0)) && (menu_nmb == 33)) {
			return setMenu(0, false);
		} else {
			
			if (menu_nmb == 30) {
				if (licence_curr < 2) {
				}
				menu_nmb = 31;
			}

			if (menu_nmb==4) {
				// With no saved or started campaign, the request goes to menu 10, and menu 23 is
				// treated as the menu being left.
				if ((saved_level_camp < 0) && (started_level_camp <= 0)) {
					game_type_curr = 0;//single player campaign
					menu_curr = 23;
					menu_pos = 0;
					menu_nmb = 10;
				} 
			} else {
				// In custom mode, menu 16 is set directly without a rebuild, and the method
				// returns false.
				if (menu_nmb == 16) {
					if (game_type_curr == 1) {//custom
						menu_curr = 16;
						menu_pos = 0;
						return false;
					}
				} else if ( menu_nmb==28 ) {
					if (game_type_curr == 1) {//custom
						menu_curr = 28;
						menu_pos = 0;
						menu_nmb = 9;
					}
				}				
			}
			
			if (menu_nmb == 0) {
				level_curr = 0;
			}
			
			if (menu_curr == 14) {
				text_curr = menu_pos + 1;
				text_to_built = true;
			}
			
			if (flag) {
				// Forward moves remember the current menu only when it is below 19 and the target
				// is outside 25..28, or when it is at or above MENU_HC; otherwise the previous
				// menu is cleared.
				if (((menu_curr < 19) && ((menu_nmb < 25) || (menu_nmb >= 29)))
				|| (menu_curr >= MENU_HC)) {
					menu_prev_ = menu_curr == MENU_HC_CUSTOM_MENU ? iHCCustomMenuType : menu_curr;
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
				if (menu_curr != 28) {
					// With no remembered position, the default comes from the table at offset 86,
					// indexed by the menu being left.
					menu_pos = menu_prev_pos_ >= 0 ? menu_prev_pos_ : misc_data[misc_data_off[86]+menu_curr];
					menu_first_line = menu_prev_first_line;
					
					// A default above 1 on menu 0 shifts by one per optional entry present, so 2
					// becomes 5 when all three are present.
					if (menu_nmb == 0 && menu_prev_pos_ < 0 && menu_curr < 18 && menu_pos>1) {
						if (Porting.strWapUrl != null) menu_pos++;
						if (Porting.strTellAFriendSMSText != null) menu_pos++;
						if (YourCraft.enabled()) menu_pos++;
					}
				} else {
					menu_first_line = 0;
					menu_pos = 0;
				}
				// Going back always clears the remembered position, and -1 means none is saved.
				menu_prev_pos_ = -1;
				menu_prev_ = -1;
				menu_prev_first_line = 0;
            }

			// One bit per menu id: byte menu_nmb>>3, bit menu_nmb&7, so menu 12 reads bit 4 of
			// byte 1. A clear bit or no current menu sets the clearer type to 4.
			if ((menu_curr < 0) || (misc_data[misc_data_off[88]
                                            +(menu_nmb >> 3)]
                                            & (1<<(menu_nmb&7))) == 0) {
				draw_back = 4;
			}
			
			menu_curr = menu_nmb;
			// The about screen borrows menu 3's table entries, and its own id is restored below.
			if(menu_curr==MENU_HC_ABOUT_DEFENCE) {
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
			
			if ((misc_data[misc_data_off[84]+menu_curr] >= 0)
			|| (menu_nmb == MENU_HC_ABOUT_DEFENCE)) {
				// A negative entry means no text unless it is the about screen; 127 maps to 126,
				// and menus from 19 up add 12, so entry 5 for menu 20 gives text 17.
				text_curr = misc_data[misc_data_off[84]+menu_curr] == 127 ? 126 : misc_data[misc_data_off[84]+menu_curr] + (menu_curr >= 19 ? 12 : 0);
				text_to_built = true;
			}			

			if (menu_curr == 17) {
				// Menu 17 text comes from the table at offset 139, indexed by dialog offset plus
				// the current objective.
				text_curr = misc_data[misc_data_off[139]+dialog_off_+ai.objectives_curr ];
				text_to_built = true;
			}
			
			if (menu_nmb == MENU_HC_ABOUT_DEFENCE) {
				menu_curr = MENU_HC_ABOUT_DEFENCE;
			}
			
			// The rank-up dialog for custom play is shown once on the new-custom menu and returns
			// via MENU_HC_BACK.
			if ((menu_curr == MENU_HC_CUSTOM_MENU) && (this.iHCCustomMenuType == MENU_HC_CUSTOM_MENU_CUSTOM_NEW)) {
				if (bRankUp) {
					bRankUp = false;
					enableDialogWindow(null, DrawText.textsAll[3][12], MENU_HC_BACK, false, true, 0, false, true);
				}
      
			}			
			if (0 == menu_curr || 9 == menu_curr)
			{
				back_is_menu = true;
			}

		}
		return true;
    }
    
	
	
	boolean getCursorDynamic() {
		cur_dyn = 0;
		cur_dyn_x = cur_x;
		cur_dyn_y = cur_y;
		boolean is_our;
		// A fog bit for cell (x,y) is bit x&31 of word [x>>5][y], so 32 columns share one int.
		if (	canv.PORT_FOG<2 && ((canv.dark_fog[0][cur_x>>5][cur_y]>>(cur_x&0x1F))&1)!=0
			|| 	canv.PORT_FOG==2 && ((canv.dark_fog_cast[cur_x>>5][cur_y]>>(cur_x&0x1F))&1)!=0
			||	canv.PORT_FOG>2			 
		) {
			// Only ids in -100..100, zero excluded, name something directly. Clan c owns positive
			// ids c*50+1..(c+1)*50, and negative ids use the same ranges by magnitude.
			if (-map_dynamic[cur_y][cur_x]<=100 && map_dynamic[cur_y][cur_x]<=100 && map_dynamic[cur_y][cur_x]!=0) {
				boolean is_unit = map_dynamic[cur_y][cur_x]>0;
				if (is_unit) {
					is_our = map_dynamic[cur_y][cur_x]>canv.own_clan*50 && map_dynamic[cur_y][cur_x]<=(canv.own_clan+1)*50;
				} else {
					is_our = -map_dynamic[cur_y][cur_x]>canv.own_clan*50 && -map_dynamic[cur_y][cur_x]<=(canv.own_clan+1)*50;
				}
				// For a negative id the byte must be neither 0 nor -1: (-1+1)&0xFF is 0 and
				// (0+1)&0xFF is 1, so both fail the >1 test.
				boolean is_alive = is_unit ? un[map_dynamic[cur_y][cur_x]+1616]>0 : ((un[-map_dynamic[cur_y][cur_x]+5454]+1)&0xFF)>1;
				// With PORT_FOG below 2, a target outside fog layer 1 is dropped unless it is a
				// negative id with flag 2 set.
				if (is_alive && canv.PORT_FOG<2 && !(((canv.dark_fog[1][cur_x>>5][cur_y]>>(cur_x&0x1F))&1)!=0 || !is_unit && (un[-map_dynamic[cur_y][cur_x]+6060]&2)!=0) ) is_alive = false;
				if (is_alive) {
					cur_dyn = map_dynamic[cur_y][cur_x];
					return is_our;
				}
			}
			// With a selection, ids from 1001+e*100 up to 1100+e*100, where e is the enemy clan,
			// are also taken as an enemy target.
			if (un_groups[0][50]>0 && map_dynamic[cur_y][cur_x]>=1000+1+(canv.own_clan^1)*100 && map_dynamic[cur_y][cur_x]<1000+1+((canv.own_clan^1)+1)*100) {
				cur_dyn = map_dynamic[cur_y][cur_x];
				return false;
			}
		}
		// With a selection the search looks for enemies, otherwise for own units. own_clan^1
		// assumes clans 0 and 1.
		int f_clan = un_groups[0][50]<=0 ? canv.own_clan : (canv.own_clan^1);
		// Only squared distances below 10000, under 100 pixels, can win.
		int best_dist = 10000;
		short best_dyn = 0;
		int best_x = 0;
		int best_y = 0;
		// pick the visible unit of f_clan nearest to the cursor among the neighbouring cells
		for (int y=Math.max(cur_y-1,0); y<=Math.min(cur_y+1,ai.map_h-1); ++y) {
			for (int x=Math.max(cur_x-1,0); x<=Math.min(cur_x+1,ai.map_w-1); ++x) {
				if (	(canv.PORT_FOG>=2 || ((canv.dark_fog[1][x>>5][y]>>(x&0x1F))&1)!=0)
					&&	(canv.PORT_FOG!=2 || ((canv.dark_fog_cast[x>>5][y]>>(x&0x1F))&1)!=0)
					&&	map_dynamic[y][x]>f_clan*50 && map_dynamic[y][x]<=(f_clan+1)*50 
					&& un[map_dynamic[y][x]+1616]>0
				) {
					// Cells are 30x20 pixels plus a per-unit offset. One cell right and one down
					// with zero offsets gives 900+400=1300.
					int cur_dist = (x-cur_x)*30+un[map_dynamic[y][x]+202];
					cur_dist *= cur_dist;
					int dy2 = (y-cur_y)*20+un[map_dynamic[y][x]+303];
					cur_dist += dy2*dy2;
					if (best_dist>cur_dist) {
						best_dist = cur_dist;
						best_dyn = map_dynamic[y][x];
						best_x = x;
						best_y = y;
					}
				}
			}
		}
		if (best_dyn>0) {
			cur_dyn = best_dyn;
			cur_dyn_x = (byte)best_x;
			cur_dyn_y = (byte)best_y;
			is_our = f_clan == canv.own_clan;
		} else {
			// No candidate counts as our own.
			is_our = true;
		}
		return is_our;
	}

	
	/**
	 * Corners may come in any order. Group 0 is the live selection, slot 50 holds its count, and
	 * bit g of un[id+2929] marks membership in group g.
	 */
	void getGroup(int x1, int y1, int x2, int y2) {
		clearCurrentGroup(0);
		for (int x=Math.min(x1,x2); x<=Math.max(x1,x2); ++x) {
			for (int y=Math.min(y1,y2); y<=Math.max(y1,y2); ++y) {
				if (	map_dynamic[y][x]>canv.own_clan*50 
					&&	map_dynamic[y][x]<=(canv.own_clan+1)*50 
					&&	un[map_dynamic[y][x]+1616]>0
					) {
					un_groups[0][un_groups[0][50]] = (byte)(map_dynamic[y][x]);
					un[map_dynamic[y][x]+2929] |= 1;
					un_groups[0][50]++;
				}
			}
		}
		context_menu_open = false;
		cursor_territory_as_aim = false;
		setContextType();
	}
	


	
	void saveGroup(int group_from, int group_to) {
		// An empty source group leaves every group unchanged.
		if (un_groups[group_from][50]>0) {
			clearCurrentGroup(group_to);
			for (int i=0; i<un_groups[group_from][50]; ++i) {
				if (group_to>0) {
					// a unit belongs to at most one numbered group: drop it from the others
					for (int eu_i=1; eu_i<=4; ++eu_i) {
						if ((un[un_groups[group_from][i]+2929]&(1<<eu_i))!=0) {
							un[un_groups[group_from][i]+2929] &= ~(1<<eu_i);
							for (int eu_j=0; eu_j<un_groups[eu_i][50]; ++eu_j) {
								if (un_groups[eu_i][eu_j]==un_groups[group_from][i]) {
									// Shifting the tail left keeps the members packed in slots
									// below the count.
									while (eu_j<un_groups[eu_i][50]-1) {
										un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j+1];
										eu_j++;
									}
									un_groups[eu_i][50]--;
									break;
								}
							}
						}
					}
				}
				un_groups[group_to][i] = un_groups[group_from][i];
				un[un_groups[group_to][i]+2929] |= 1<<group_to;
			}
			un_groups[group_to][50] = un_groups[group_from][50];
			group_curr = Math.max(group_from, group_to);
			if (group_to == 0) {
				context_menu_open = false;
				cursor_territory_as_aim = false;
				setContextType();
			}
		}
	}

	
	/**
	 * This always resets group_curr to 0, even when clearing a numbered group.
	 */
	void clearCurrentGroup(int group_nmb) {
		for (int i=0; i<un_groups[group_nmb][50]; ++i) {
			un[un_groups[group_nmb][i]+2929] &= ~(1<<group_nmb);
		}
		un_groups[group_nmb][50] = 0;
		group_curr = 0;
		setContextType();
		if (group_nmb == 0) {
			cursor_territory_as_aim = false;
		}
	}



	
	/**
	 * An empty selection gives type 0 with siege moves allowed. Otherwise the type is the largest
	 * table-58 entry over the unit types, and one table-52 entry that is non-negative and above
	 * its type forbids siege moves.
	 */
	void setContextType() {
		context_type = 0;
		context_moves_to_siege = 1;
		for (int i=0; i<un_groups[0][50]; ++i) {
			if (misc_data[misc_data_off[58]+un[un_groups[0][i]+2323]]>context_type) {
				context_type = misc_data[misc_data_off[58]+un[un_groups[0][i]+2323]];
			}
			if (misc_data[misc_data_off[52]+un[un_groups[0][i]+2323]]>=0 && misc_data[misc_data_off[52]+un[un_groups[0][i]+2323]]>un[un_groups[0][i]+2323]) {
				context_moves_to_siege = 0;
			}
		}
	}
	
	void calcUnitsUnderFrame() {
		// A negative group_x means no frame is being dragged.
		if (group_x>=0) {
			group_count = 0;
			for (int x=Math.min(cur_x, group_x); x<=Math.max(cur_x, group_x); ++x) {
				for (int y=Math.min(cur_y, group_y); y<=Math.max(cur_y, group_y); ++y) {
					if (map_dynamic[y][x]>canv.own_clan*50 && map_dynamic[y][x]<=(canv.own_clan+1)*50 && un[map_dynamic[y][x]+1616]>0) {
						group_count++;
					}
				}
			}
		}
	}

	


	void centryScreenOnGroup() {
		if (un_groups[0][50]>0) {
			int x = 0;
			int y = 0;
			int dist_min = 1000;
			int un_id = 0;
			for (int i=0; i<un_groups[0][50]; ++i) {
				x += un[un_groups[0][i]+0];
				y += un[un_groups[0][i]+101];
			}
			// Integer division truncates the mean. The cursor then goes to the member nearest it
			// by Manhattan distance, so it always lands on a real unit.
			x /= un_groups[0][50];
			y /= un_groups[0][50];
			for (int i=0; i<un_groups[0][50]; ++i) {
				int dist_cur = Math.abs(x-un[un_groups[0][i]+0]) + Math.abs(y-un[un_groups[0][i]+101]);
				if (dist_cur<dist_min) {
					dist_min = dist_cur;
					un_id = un_groups[0][i];
				}
			}
			cur_x = un[un_id+0];
			cur_y = un[un_id+101];
			centryScreenByCursor();
		}
	}



	void centryScreenByCursor() {
		int scr_x_old = ai.scr_x;
		int scr_y_old = ai.scr_y;
		// The view is 16 columns wide and is clamped so it never leaves the map.
		ai.scr_x = (byte)ai.putInConstraints(cur_x-8, 0, ai.map_w-16);
		ai.scr_y = (byte)ai.putInConstraints(cur_y-ai.scr_h_curr/2, 0, ai.map_h-ai.scr_h_curr);
		moveBooms(ai.scr_x-scr_x_old, ai.scr_y-scr_y_old);
		// A value of 4 makes the next renderDynamic redraw the whole background.
		draw_back = 4;
	}
	
	void moveBooms(int scr_x_old, int scr_y_old) {
		// The walk direction follows the sign of the shift, so every cell is read before it is
		// overwritten in place. Cells shifted in from outside the 19 x (scr_h+2) grid become -1.
		int i =  scr_x_old>=0 ? 0 : 18;
		int j;
		while (scr_x_old>=0 && i<19 || scr_x_old<0 && i>=0) {
			j = scr_y_old>=0 ? 0 : GreatCanvas.scr_h+2-1;
			while (scr_y_old>=0 && j<GreatCanvas.scr_h+2 || scr_y_old<0 && j>=0) {
				if (i+scr_x_old>=0 && j+scr_y_old>=0 && i+scr_x_old<19 && j+scr_y_old<GreatCanvas.scr_h+2) {
					map_boom[j][i] = map_boom[j+scr_y_old][i+scr_x_old];
				} else {
					map_boom[j][i] = -1;
				}
				j += scr_y_old>=0 ? 1 : -1;
			}
			i += scr_x_old>=0 ? 1 : -1;
		}
		for (i=0; i<50; ++i) {
			if (booms[1][i]!=-1) {
				booms[2][i] -= scr_x_old;
				booms[3][i] -= scr_y_old;
				if (booms[2][i]<0 || booms[3][i]<0 || booms[2][i]>=19 || booms[3][i]>=GreatCanvas.scr_h+2) {
					// Booms pushed off the grid are freed, since -1 in row 1 marks a free slot.
					booms[1][i] = booms[6][i] = -1;
				}
			}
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
		canv.PORT_DOUBLE_PAINT = to>=2;
		canv.PORT_DOUBLE_MENU = to>=2;
		canv.PORT_PANEL_ANIM = to>=1;
		canv.PORT_SHADOWS = to>=1;
		canv.PORT_TRANSPARENT_RADAR = to>=1;
		canv.PORT_TRANSPARENT_PANELS = to>=1;
		canv.PORT_UNIT_SELECTION = to>=1;
		canv.PORT_FOG = (byte)(to>=1 ? 0 : 1);
		if (menu_prev_ == 1) {
			// rescale the flights in progress to the new frame rate
			if (from<=1 && to>=2) {
				for (int i=0; i<400; ++i) {
					int j = ai.fire_length[i]-ai.fire_step[i];
					if (j>0) {
						ai.fire_length[i] += j;
						ai.fire_vel_x[i] /= 2;
						ai.fire_vel_y[i] /= 2;
					}
				}
			}
			if (from == 2 && to<=1) {
				for (int i=0; i<400; ++i) {
					int j = ai.fire_length[i]-ai.fire_step[i];
					if (j>0) {
						// The reverse change: 12 remaining steps become 6 at double speed.
						ai.fire_length[i] -= j/2;
						ai.fire_vel_x[i] *= 2;
						ai.fire_vel_y[i] *= 2;
					}
				}
			}
		}
		if (to == 0) {
			ai.scr_h_curr = (byte)(GreatCanvas.scr_h-Ai.scr_dh);
		}
		ai.scr_h_curr = GreatCanvas.scr_h;
		if (menu_prev_ == 1) {
			ai.scr_y = (byte)Math.min(ai.scr_y, ai.map_h-GreatCanvas.scr_h);
		}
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
		if (ai.scr_x+16 == ai.map_w) {}
		dyn_dx = 0;
		// At the map bottom the image shifts up by the part row. With transparent panels and SSZ_H
		// 330, 330%20=10 gives -10. Opaque panels add 15, so 315%20=15 gives 15-5=10.
		dyn_dy = -(ai.scr_y+ai.scr_h_curr == ai.map_h
				? (20-(canv.PORT_TRANSPARENT_PANELS ? (int)GreatCanvas.SSZ_H : GreatCanvas.SSZ_H-15)%20)%20
				: 0) + (canv.PORT_TRANSPARENT_PANELS ? 0 : 15);
		if (dyn_dx<-15) {
			dyn_dx = -15;
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx, dyn_dy, 0);
		if (!as_usual) {
			buf_cur = 0;
			buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		renderMain();
		renderCursor();
		// On a side where the view already touches the map edge, the bound moves past the screen
		// (-1, 481 or SSZ_H+1).
		touch_rect_x1 = ai.scr_x>0 ? 30 : -1;
		touch_rect_y1 = ai.scr_y>0 ? 35 : -1;
		touch_rect_x2 = ai.scr_x+16<ai.map_w ? 450 : 481;
		touch_rect_y2 = ai.scr_y+ai.scr_h_curr<ai.map_h ? GreatCanvas.SSZ_H-15-20 : GreatCanvas.SSZ_H+1;
		move_element = false;
		dyn_dy = 0;
		dyn_dx = 0;
		renderObj(133, 0, 0, 1, 0);
		renderObj(134, 0, 0, 1, 0);
		if (!as_usual) {
			renderSprite(2183, 0, 0);
			if (GreatCanvas.SSZ_H>330) {
				renderSprite(2183, 0, 320);
			}
			buf_g[buf_cur].setClip(0, 0, 510, GreatCanvas.SSZ_H_BUF);
		}
		if (canv.game_state == 1 && panel_curr == -1) {
			renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
		}
		renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
		if (panel_anim>=0 && as_usual) {
			renderAnimation(panel_anim, 240, GreatCanvas.SSZ_H/2, panel_anim_tick, -1);
		} else if (panel_curr>=0 && as_usual) {
			renderObj(panel_curr, panel_curr != 145 ? 240 : context_x,
					panel_curr != 145 ? GreatCanvas.SSZ_H/2 : context_y, 1, 0);
		}
	}

	void renderBackground() {
		// draw_back 0..3 scrolls the old background by one strip, 4 redraws it all
		if (draw_back != 4) {
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12]+draw_back*2]*30,
					misc_data[misc_data_off[12]+draw_back*2+1]*20, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		// A screen height that is not a multiple of 20 shows a partial row, so edge strips are two
		// cells deep.
		f_k = GreatCanvas.SSZ_H%20 != 0 ? 2 : 1;
		x_from = draw_back == 1 ? ai.scr_x+16-f_k : ai.scr_x-1;
		x_to = draw_back == 0 ? ai.scr_x+1 : ai.scr_x+16+1;
		y_from = draw_back == 3 ? ai.scr_y+ai.scr_h_curr-f_k : ai.scr_y-1;
		y_to = draw_back == 2 ? ai.scr_y+1 : ai.scr_y+ai.scr_h_curr+1;
		for (int y=y_from; y<y_to; ++y) {
			if (y>=0 && y<ai.map_h) {
				for (int x=x_from; x<x_to; ++x) {
					if (x>=0 && x<ai.map_w) {
						renderSprite(location[map_back[y][x]&0xFF], (x-ai.scr_x)*30, (y-ai.scr_y)*20);
					}
				}
			}
		}
		// The range is widened by one cell because funnel sprites are drawn 90 and 60 pixels
		// up-left and can spill into neighbouring cells. Each chain runs from map_funnel through
		// funnel_next until it reaches a negative id.
		for (int y=y_from-1; y<y_to+1; ++y) {
			if (y>=0 && y<ai.map_h) {
				for (int x=x_from-1; x<x_to+1; ++x) {
					if (x>=0 && x<ai.map_w) {
						for (byte funnel_id=map_funnel[y][x]; funnel_id>=0; funnel_id=funnel_next[funnel_id]) {
							renderSprite(ai.getFunnel(funnel[5][funnel_id])+funnel[6][funnel_id],
									(x-ai.scr_x)*30+funnel[2][funnel_id]-90,
									(y-ai.scr_y)*20+funnel[3][funnel_id]-60);
						}
					}
				}
			}
		}
		for (int y=ai.scr_y-4; y<ai.scr_y+ai.scr_h_curr+2; ++y) {
			if (y>=0 && y<ai.map_h) {
				for (int x=ai.scr_x-4; x<ai.scr_x+16+1; ++x) {
					if (x>=0 && x<ai.map_w) {
						renderCell(x, y, 0);
					}
				}
			}
		}
		// A value of -1 makes renderDynamic skip the background until the next scroll.
		draw_back = -1;
	}


    void renderMain() {
        int i;
        // The scan starts 4 columns left and 4 rows above the screen. Objects anchored off-screen
        // can then still reach renderCell when their footprint extends into view. Units, fire and
        // overlays are held to a one-cell margin below.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 16 + 1; x++) {
                    if (x >= 0 && x < ai.map_w) {
                        // 0 = visible, 1 = explored but out of sight, 2 = unexplored
                        int fog_curr = 0;
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 16 + 1
                                && y < ai.scr_y + ai.scr_h_curr + 1) {
                            // Fog bits pack 32 columns per int: column x is bit (x & 31) of word x
                            // >> 5, e.g. x = 37 is bit 5 of word 1. PORT_FOG below 2 reads
                            // dark_fog, 2 reads dark_fog_cast (which never yields 1), and 3 and up
                            // treats every cell as visible.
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
                        // Units are drawn only when visible and within one cell of the screen.
                        // Every other code goes through renderCell on layer 1.
                        if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) {
                            if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 16 + 1
                                    && y < ai.scr_y + ai.scr_h_curr + 1 && (canv.PORT_FOG >= 3 || fog_curr == 0)) {
                                renderUnit(map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                            }
                        } else {
                            renderCell(x, y, 1);
                        }
                        if ((canv.PORT_FOG >= 3 || fog_curr < 2) && x >= ai.scr_x - 3 && y >= ai.scr_y - 2
                                && x < ai.scr_x + 16 && y < ai.scr_y + ai.scr_h_curr) {
                            // booms of a cell are chained through booms[6]
                            for (i = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; i >= 0; i = booms[6][i]) {
                                byte boom_anim = booms[0][i];
                                int cell_px = (x - ai.scr_x) * 30;
                                int boom_x = booms[4][i] + cell_px;
                                int cell_py = (y - ai.scr_y) * 20;
                                renderAnimation(boom_anim, boom_x, booms[5][i] + cell_py, booms[1][i], -1);
                            }
                        }
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 16 + 1
                                && y < ai.scr_y + ai.scr_h_curr + 1) {
                            if ((canv.PORT_FOG >= 3 || fog_curr == 0) && x >= ai.scr_x - 1 && y >= ai.scr_y - 1
                                    && x <= ai.scr_x + 16 && y <= ai.scr_y + ai.scr_h_curr) {
                                renderFire(x - ai.scr_x, y - ai.scr_y);
                            }
                            if (panel_curr == 135 && un[-cur_dyn + 6161] == x && un[-cur_dyn + 6262] == y) {
                                renderSprite(1830, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                            // Explored cells that are out of sight get overlay sprite 1852 +
                            // PORT_FOG.
                            if (canv.PORT_FOG < 2 && fog_curr == 1) {
                                renderSprite(canv.PORT_FOG + 1852, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }
            }
        }
        if (cur_bu >= 0) {
            // 65280 is 0x00FF00.
            buf_g[buf_cur].setColor(65280);
            // own_clan owns slots own_clan * 50 + 1 to (own_clan + 1) * 50, e.g. clan 1 is
            // 51..100. renderCell1 uses the inverse, (id - 1) / 50.
            for (i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50; i++) {
                // (v + 1 & 0xff) > 1 rejects exactly the byte values 0 and -1.
                if ((un[i + 5454] + 1 & 0xff) > 1 && (un[i + 6060] & 1) == 0
                        && misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                    // 20 segments join consecutive points of the mish_data table at offset 8,
                    // scaled by building_radius / 20 and centred half a cell in. j = 19 reads
                    // entries up to index 41, so the table needs 21 points.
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
        if (canv.PORT_FOG < 3) {
            renderFog();
        }
    }

    /**
     * Paints unexplored cells black, merging each horizontal run into one fillRect.
     */
    void renderFog() {
        boolean fog_to_draw = false;
        int fog_x = 0;
        int y;
        for (y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 16 + 1; x++) {
                    if (x >= 0) {
                        if (x >= ai.map_w) {
                            if (fog_to_draw) {
                                // A run reaching the map's right edge covers fog_x through x, e.g.
                                // fog_x 10 and x 12 give 3 cells, 90 px.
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
                            // A run ends at the first explored cell, or at the last screen column
                            // (x == scr_x + 16), where that cell is included. Runs therefore never
                            // carry into the next row.
                            if ((fog_curr < 2 || x + 1 >= ai.scr_x + 16 + 1) && fog_to_draw) {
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
            // edge sprite on unexplored cells bordering explored ones
            for (y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 16 + 1; x++) {
                        // Each neighbour test is bounds-guarded, so map edges never index outside
                        // dark_fog.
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
        // Walls also satisfy >= 128, so is_wall must be tested before is_obj in the branches
        // below.
        if (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
            is_wall = true;
        } else {
            is_wall = false;
        }
        boolean is_obj;
        if (map_dynamic[y][x] >= 128) {
            is_obj = true;
        } else {
            is_obj = false;
        }
        int obj_type;
        if (is_bu) {
            obj_type = un[-map_dynamic[y][x] + 5656];
        } else if (is_wall) {
            // (v - 1001) % 100 / 50 gives 0 or 1, e.g. 1075 gives 16 and 1120 gives 15.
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
        // A cell is drawn if it lies within the screen margin, or if the object's footprint
        // (arr_i_byte[18] columns, [19] rows) reaches the screen.
        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && y < ai.scr_y + ai.scr_h_curr + 1 || obj_type >= 0
                && x >= ai.scr_x - canv.arr_i_byte[18][obj_type] && y > ai.scr_y - canv.arr_i_byte[19][obj_type]) {
            if (dark_fogged) {
                // Fogged walls and cells without a type never draw.
                if (obj_type < 0 || is_wall) {
                    return;
                }
                // skip only if every cell covered by the object is unexplored
                for (int i = 0; i < canv.arr_i_byte[18][obj_type] && dark_fogged; i++) {
                    int j;
                    // On layer 1 the row above is checked too, except on row 0.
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
                    // Bit 2 of un[id + 6060] marks the body as drawn, so later cells with the same
                    // id skip it. At the anchor cell on layer 0 the draw is left to renderCell1.
                    if ((un[-map_dynamic[y][x] + 6060] & 2) == 0
                            && (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || layer != 0)) {
                        // The body goes into buffer 0 from the anchor cell (un[id + 6363], un[id +
                        // 6464]). buf_cur is then set back to layer, so it must equal layer on
                        // entry.
                        buf_cur = 0;
                        renderObj(obj_type, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 - dyn_dx,
                                (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 - dyn_dy, 0, -map_dynamic[y][x]);
                        buf_cur = (byte) layer;
                    }
                    un[-map_dynamic[y][x] + 6060] |= 2;
                }
                if (un[-map_dynamic[y][x] + 6363] == x && un[-map_dynamic[y][x] + 6464] == y
                        && (un[-map_dynamic[y][x] + 6060] & 2) != 0) {
                    // The anchor cell draws only once bit 2 is set by a visible cell of the same
                    // id.
                    renderCell1(x, y, layer, obj_type);
                }
            } else if (is_wall) {
                // wall_obj[0] serves 1001..1100 and wall_obj[1] serves 1101..1200. The added (v -
                // 1001) % 100 / 20 is 0..4, e.g. 1145 gives wall_obj[1] + 2.
                renderObj(wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20,
                        (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            } else if (is_obj) {
                short cell = map_dynamic[y][x];
                int obj_base = 128;
                // Codes below location_off[14] are flat sprites, drawn on layer 1 only.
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
            int seg = 0;
            // The bar is 30 px plus 10 px per full step of 35 above 100 in misc_data[59 + type],
            // e.g. 170 gives 50 px. The same step picks frame 1863 + step below.
            int bu_c_limit = ((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 * 10 + 30;
            int el_w = canv.arr_i_byte[3][1399] & 0xff;
            // life bar
            if (cur_dyn == map_dynamic[y][x] && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan
                    || (un[-map_dynamic[y][x] + 6060] & 1) != 0) {
                renderSprite(((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 + 1863,
                        (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60);
                // (v - 1) * 3 / max gives 0..2 for v in 1..max, selecting element 1399, 1398 or
                // 1397. Bit 1 of un[id + 6060] selects 1401 instead.
                life_type = (un[-map_dynamic[y][x] + 6060] & 1) == 0
                        ? 1399 - ((un[-map_dynamic[y][x] + 5454] & 0xff) - 1) * 3
                        / (misc_data[misc_data_off[59] + obj_type] & 0xff) : 1401;
                // n is the filled width in pixels, e.g. 40 * 30 / 80 = 15. A zero divisor throws
                // ArithmeticException.
                int n = (un[-map_dynamic[y][x] + 5454] & 0xff) * bu_c_limit
                        / (misc_data[misc_data_off[59] + obj_type] & 0xff);
                life_w = el_w;
                // The bar is drawn as full segments of el_w pixels, then a final piece with life_w
                // = n % el_w.
                for (; seg < n / el_w; seg++) {
                    renderElement(life_type, life_x + life_w * seg, life_y);
                }
                life_w = n % el_w;
                renderElement(life_type, life_x + seg * el_w, life_y);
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
                // The +5 puts this frame 5 px below the life bar's.
                renderSprite(((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 + 1863,
                        (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60 + 5);
                int n = un[-map_dynamic[y][x] + 6565] * bu_c_limit / (obj_type != 4 && obj_type != 12
                        ? misc_data[misc_data_off[42] + unit_curr]
                        * ai.bu_counter_limit[misc_data[misc_data_off[94] + obj_type]] / 10
                        : (int) un[-map_dynamic[y][x] + 6767]);
                life_w = el_w;
                int create_seg;
                for (create_seg = 0; create_seg < n / el_w; create_seg++) {
                    renderElement(1400, life_x + life_w * create_seg, life_y);
                }
                life_w = n % el_w;
                renderElement(1400, life_x + create_seg * el_w, life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                int bu_px = (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30;
                // (w - 1) * 15 and (h - 1) * 10 step half the footprint in from the anchor, e.g. w
                // = 3 gives 30 px. Adding the id to the tick puts instances at different animation
                // phases.
                int anim_x = (canv.arr_i_byte[18][obj_type] - 1) * 15 + bu_px;
                int bu_py = (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20;
                int anim_y = (canv.arr_i_byte[19][obj_type] - 1) * 10 + bu_py;
                renderAnimation(269, anim_x, anim_y, -map_dynamic[y][x] + canv.global_tick, -1);
            }
            // selection corners
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                // The four corners sit at the anchor, column anchor + w - 1 and row anchor + h -
                // 1. A cur_dyn_tick of 0 or more animates them; a negative one draws static frames
                // cur_dyn_sel_anim..+3.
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
      if (cur_anim >= 0)
         renderAnimation(cur_anim, (cur_anim_x -ai.scr_x)*30, (cur_anim_y - ai.scr_y)*20, cur_anim_tick, -1);
      if (canv.PORT_DOUBLE_PAINT) {
         if (cur_bu >= 0) {
            // Walks the building footprint: arr_i_byte[18] gives its width in tiles and
            // arr_i_byte[19] its height.
            for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++) {
               for (int x = cur_x; x < cur_x + canv.arr_i_byte[18][cur_bu]; x++)
                  renderSprite(map_dynamic[y][x] == 0 && is_cur_bu_set &&
                             (canv.PORT_FOG >= 2 ||
                             ((canv.dark_fog[0][x >> 5][y] >> (x & 0x1f)) & 1) != 0 && ((canv.dark_fog[1][x >> 5][y] >> (x & 0x1f)) & 1) != 0
                             ) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f)) &1) != 0) ? 2091 : 2092,
                             (x - ai.scr_x) * 30 - draw_cur_dx,
                             (y - ai.scr_y) * 20 - draw_cur_dy);
            }
            renderSprite(2066, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) *20 - draw_cur_dy);
            // Corner sprites go on the last column and row of the footprint: a width of 3 puts the
            // right corners at cur_x + 2.
            renderSprite(2067, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx,
                (cur_y - ai.scr_y) * 20 - draw_cur_dy);
            renderSprite(2068, (cur_x - ai.scr_x) * 30 - draw_cur_dx,
                (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
            renderSprite(2069, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx,
                (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
            text_new_.setString((cur_x - ai.scr_x) * 30 + 2 - draw_cur_dx, (cur_y - 1 - ai.scr_y) * 20 + 9 - draw_cur_dy,
               0,
               mish_data[mish_data_off[6] + cur_bu] + "$", 0);
            text_new_.renderString(buf_g[buf_cur]);
         } else {
            renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy, canv.global_tick, -1);
            if (un_groups[0][50] > 0) {
               text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - draw_cur_dx - 7, (cur_y + 1 - ai.scr_y) * 20 - draw_cur_dy + 4,
                  0,
                  "" + un_groups[0][50], 0);
               text_new_.renderString(buf_g[buf_cur]);
            }
         }
         // Clear the offset so the next frame does not apply it again.
         draw_cur_dx = draw_cur_dy = 0;
      } else {
         if (cur_bu >= 0) {
            for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++) {
               for (int x = cur_x; x < cur_x + canv.arr_i_byte[18][cur_bu]; x++)
                  renderSprite(map_dynamic[y][x] == 0 && is_cur_bu_set &&
                             (canv.PORT_FOG >= 2 ||
                             ((canv.dark_fog[0][x >> 5][y] >> (x & 0x1f)) & 1) != 0 && ((canv.dark_fog[1][x >> 5][y] >> (x & 0x1f)) & 1) != 0
                             ) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f)) &1) != 0) ? 2091 : 2092,
                           (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
            }
            renderSprite(2066, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
            renderSprite(2067, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
            renderSprite(2068, (cur_x - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
            renderSprite(2069, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
            text_new_.setString((cur_x - ai.scr_x) * 30 + 2, (cur_y - 1 - ai.scr_y) * 20 + 9,
               0,
               mish_data[mish_data_off[6] + cur_bu] + "$", 0);
            text_new_.renderString(buf_g[buf_cur]);
         } else {
            renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20, canv.global_tick, -1);
            if (un_groups[0][50] > 0) {
               text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4,
                  0,
                  "" + un_groups[0][50], 0);
               text_new_.renderString(buf_g[buf_cur]);
            }
         }
      }
      if (group_x >= 0) {
         int x_from, x_to, y_from, y_to;
         // Clamp the selection box to the visible tiles plus one, so the loops below stay near the
         // screen.
         x_from = Math.max(ai.scr_x - 1, Math.min(cur_x, group_x));
         x_to   = Math.min(ai.scr_x + 16, Math.max(cur_x, group_x));
         y_from = Math.max(ai.scr_y - 1, Math.min(cur_y, group_y));
         y_to   = Math.min(ai.scr_y + ai.scr_h_curr, Math.max(cur_y, group_y));
         //draw center
         if (canv.PORT_UNIT_SELECTION) {
            for (int x = x_from; x <= x_to; x++)
            for (int y = y_from; y <= y_to; y++)
               renderSprite(2090, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
         }
         //draw sides
         //verticals
         for (int x = x_from; x <= x_to; x++) {
            renderSprite(2086, (x - ai.scr_x)* 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
            renderSprite(2087, (x - ai.scr_x)* 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
         }
         //horizontal
         for (int y = y_from; y <= y_to; y++) {
            renderSprite(2088, (Math.min(cur_x, group_x) - ai.scr_x)*30, (y - ai.scr_y) * 20);
            renderSprite(2089, (Math.max(cur_x, group_x) - ai.scr_x)*30, (y - ai.scr_y) * 20);
         }
         //draw angles
         renderSprite(2062, (Math.min(cur_x, group_x) - ai.scr_x)*30, (Math.min(cur_y, group_y) - ai.scr_y)*20);
         renderSprite(2063, (Math.max(cur_x, group_x) - ai.scr_x)*30, (Math.min(cur_y, group_y) - ai.scr_y)*20);
         renderSprite(2064, (Math.min(cur_x, group_x) - ai.scr_x)*30, (Math.max(cur_y, group_y) - ai.scr_y)*20);
         renderSprite(2065, (Math.max(cur_x, group_x) - ai.scr_x)*30, (Math.max(cur_y, group_y) - ai.scr_y)*20);
         //draw count
         text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4,
            0,
            "" + group_count, -1);
         text_new_.renderString(buf_g[buf_cur]);
      }
   }

   void renderFire(int x, int y) {

      // Fires on a tile form a linked list through fire_next, ending at a negative index. map_fire
      // is indexed one higher in both axes than the tile.
      for (int f_cur = ai.map_fire[y + 1][x + 1]; f_cur >=0; f_cur = ai.fire_next[f_cur]) {
          int dx = x * 30 + ai.fire_dx[f_cur] + 15 - 90;
          // The shot rises as fire_step grows. With height 30 and length 5, step 0 lifts it 30 px
          // and step 5 lifts it 30 * 1 / 6 = 5 px (integer division).
          int dy = y * 20 + ai.fire_dy[f_cur] - ai.fire_height[f_cur] * (ai.fire_length[f_cur] + 1 - ai.fire_step[f_cur]) / (ai.fire_length[f_cur] + 1) + 10 - 60 - 10;
          switch (misc_data[misc_data_off[48] + ai.fire_type[f_cur]]) {
             case 0: {
                renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 32 + 1277 + ai.fire_orient[f_cur], dx, dy);
             } break;

             case 1: {
                renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 32 + 1341 + ai.fire_orient[f_cur], dx, dy);
             } break;

             case 2: {
                byte rl = ai.fire_type[f_cur];
                if (false)
                   dy -= misc_data[misc_data_off[50] + 15 - ai.fire_length[f_cur] + ai.fire_step[f_cur] * 2] - misc_data[misc_data_off[50] + 15 - ai.fire_length[f_cur]];
                if (ai.fire_trace[1][0][f_cur] >= 0)
                     renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 16 + 1405 + ai.fire_orient[f_cur], dx, dy);
                int
                   i, j,
                   sx=dx, sy=dy, sv, trace_count;

                // Smoke spacing in sevenths of a segment: 4 in double-paint mode, 2 otherwise.
                sv = 4 / (canv.PORT_DOUBLE_PAINT ? 1 : 2);
                i = sv;
                trace_count = 0;
                // Up to 4 trace segments. A segment with both components zero ends the trace.
                for (j = 0; j < 4; j++) {
                   if (ai.fire_trace[0][j][f_cur] == 0 && ai.fire_trace[1][j][f_cur] == 0)
                      break;
                   // At most 7 puffs are stored. With sv = 4, the first segment gets a puff at 4/7
                   // of its length. i -= 7 then carries the remainder into the next segment, which
                   // starts at 1/7, so spacing stays even across segment joins.
                   while (i < 7 && trace_count < 7) {
                      fire_smoke_coords[0][trace_count] = (short)(ai.fire_trace[0][j][f_cur] * i / 7 + sx);
                      fire_smoke_coords[1][trace_count] = (short)(ai.fire_trace[1][j][f_cur] * i / 7 + sy);
                      trace_count++;
                      i += sv;
                   }
                   i -= 7;
                   sx += ai.fire_trace[0][j][f_cur];
                   sy += ai.fire_trace[1][j][f_cur];
                }

                // Draw order follows the sign of the first segment's vertical component. When it
                // is 0 or more, the shot sprite is drawn first and the puffs after, from the first
                // onward. Otherwise the puffs are drawn from last to first and the shot sprite
                // goes on top.
                if (ai.fire_trace[1][0][f_cur] >= 0) {
                   j = 0;
                } else {
                   j = trace_count - 1;
                }
                while ((ai.fire_trace[1][0][f_cur] >= 0 && j < trace_count) || (ai.fire_trace[1][0][f_cur] < 0 && j >= 0)) {
                   // Each fire type has 7 smoke sprites, one per puff index.
                   renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 7 + 1440 + j, fire_smoke_coords[0][j], fire_smoke_coords[1][j]);
                   j += (ai.fire_trace[1][0][f_cur] >= 0 ? 1 : -1);
                }

                if (ai.fire_trace[1][0][f_cur] < 0)
                   renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 16 + 1405 + ai.fire_orient[f_cur], dx, dy);
             } break;

             case 3: {
                // Frame is fire_step - 1.
                renderAnimation(59, ai.fire_dx[f_cur] + x * 30, ai.fire_dy[f_cur] + y * 20, ai.fire_step[f_cur] - 1, f_cur);
             } break;
          }
      }

   }

   void renderPanelTop(int x_id, int y_id, int o_i_cur, int x, int y) {
       switch (x_id) {
          case 0: {
             if (y_id == 0) {
                if (red_flash_tick[4] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[4], -1);
             } else if (y_id == 1) {
                if (red_flash_tick[6] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[6], -1);
             } else
                text_new_.setString(x, y,
                   0, canv.clan_stat[canv.own_clan][0] + "", -1);
          } break;

          case 1: {
             if (y_id == 0) {
                // The sprite shows only while clan_stat[2] is greater than clan_stat[3].
                if (canv.clan_stat[canv.own_clan][2] > canv.clan_stat[canv.own_clan][3])
                   renderSprite(o_i_cur, x, y);
             } else if (y_id == 1) {
                if (red_flash_tick[8] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[8], -1);
             } else {
                text_new_.setString(x, y,
                            0, canv.clan_stat[canv.own_clan][2] + POW_DELIMITER +  canv.clan_stat[canv.own_clan][3], -1);
             }
          } break;
          case 2: {
             if (y_id == 0) {
                if (red_flash_tick[5] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[5], -1);
             } else if (y_id == 1) {
                if (red_flash_tick[7] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[7], -1);
             } else {
                text_new_.setString(x, y,
                   0, "" + canv.clan_stat[canv.own_clan][4],
                   red_flash_tick[5] >=0 && red_flash_tick[5] <= 1 ? 0 : -1);
             }
          } break;

          case 3: {
             if (y_id == 0) {
               // The y_id 0 element must come before the radar elements: it stores the radar
               // half-size that centres the radar and bounds its loops.
               radar_x = x;
               radar_y = y;
             } else if (y_id == 2) {
               if (red_flash_tick[9] >= 0)
                  renderAnimation(o_i_cur, x, y, red_flash_tick[9], -1);
             } else if (canv.PORT_TRANSPARENT_RADAR) {
               // Radar centre is tile (scr_x + 8, scr_y + scr_h_curr / 2), with one pixel per
               // tile.
               int x_from = ai.scr_x + 8 - radar_x,
                    y_from = ai.scr_y + ai.scr_h_curr/2 - radar_y;
               if (canv.PORT_DOUBLE_PAINT)
                  setClip(buf_g[buf_cur], dyn_dx + 15 - canv.draw_dx, dyn_dy + 10 - canv.draw_dy, x, y);
               else
                  setClip(buf_g[buf_cur], dyn_dx + 15, dyn_dy + 10, x, y);
               for (int j = 0; j < radar_y*2; j++) {
                  if (y_from + j >= 0 && y_from + j < ai.map_h) {
                     for (int i = 0; i < radar_x*2; i++) {
                        if (x_from + i >= 0 && x_from + i < ai.map_w && (canv.PORT_FOG >= 2 ||
                          ((canv.dark_fog[0][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0
                          ) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0)) {
                           short map_dyn = map_dynamic[y_from + j][x_from + i];
                           // Values 1..100 are units. (map_dyn - 1) / 50 splits them into two
                           // groups of four sprites each: 1..50 gives 0 and 51..100 gives 4.
                           if (map_dyn >= 1 && map_dyn <= 100) {
                              if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0) {
                                 renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2094 + ((map_dyn - 1) / 50)*4 , i - 90, j - 60);
                                 // The animation plays only while its frame lies within the range
                                 // from arr_i_short[5] to arr_i_short[6] for animation 286.
                                 if (un[map_dyn + 5151] >= 0 && un[map_dyn + 5151] <= canv.arr_i_short[6][286] - canv.arr_i_short[5][286])
                                    renderAnimation(286, i, j, un[map_dyn + 5151], -1);
                              }
                           } else if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) != 0 && un[-map_dyn + 5252]==x_from+i && un[-map_dyn+5353]==y_from+j)
                              renderSprite((-map_dyn - 1) / 50 * 4 + 2094, i - 90, j - 60);
                        }
                     }
                  }
               }
               // Restore the full-buffer clip so later drawing is not cut to the radar area.
               setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);
             }
          } break;

          case 4: {
            if (canv.PORT_TRANSPARENT_RADAR) {
                  renderSprite(o_i_cur, x, y);
            } else {
               // The opaque radar is redrawn into buffer 2 at most once every 10 ticks. The cached
               // image is blitted every frame.
               if (canv.global_tick - last_radar_tick >= 10) {
                  renderRadar(o_i_cur + 1);
               }
               if (canv.PORT_DOUBLE_PAINT)
                  buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15 - canv.draw_dx) * 1,
                    (dyn_dy + 10 - canv.draw_dy) * 1, 0);
               else
                  buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15)*1, (dyn_dy + 10)*1, 0);
            }
          } break;

          case 5: {
             // Transparent panels use o_i_cur; opaque ones use the next sprite.
             renderSprite((canv.PORT_TRANSPARENT_PANELS ? 0 : 1) + o_i_cur, x, y);
          } break;

          case 15: {
             // Slot 9 (16 - 7) gets a zero first pair. The second pair adds a 5-pixel margin to
             // the arr_i_byte[3] and [4] values at this position.
             touch_coords[0][16 - 7]=0;
             touch_coords[1][16 - 7]=0;
             touch_coords[2][16 - 7]=canv.arr_i_byte[3][o_i_cur] + x + 5;
             touch_coords[3][16 - 7]=canv.arr_i_byte[4][o_i_cur] + y + 5;
          } break;
       }
   }

   void renderRadar(int sprite) {
      int draw_dx, draw_dy;

      // Sprites draw into buf_g[buf_cur], so switch to buffer 2 for the radar and restore the
      // previous index at the end.
      tmp_buf_cur = buf_cur;
      buf_cur = 2;

      if (canv.PORT_DOUBLE_PAINT)
         draw_dx = canv.draw_dx;
      else
         draw_dx = 0;
      // The -15/-10 offsets mirror the +15/+10 added when case 4 blits buffer 2.
      draw_dx -= 15;
      if (canv.PORT_DOUBLE_PAINT)
         draw_dy = canv.draw_dy;
      else
         draw_dy = 0;
      draw_dy -= 10;

      renderSprite(sprite, draw_dx, draw_dy);

      int x_from = ai.scr_x + 8 - radar_x,
           y_from = ai.scr_y + ai.scr_h_curr/2 - radar_y;

      for (int j = 0; j < radar_y*2; j++) {
         if (y_from + j >= 0 && y_from + j < ai.map_h) {
            for (int i = 0; i < radar_x*2; i++) {
               if (x_from + i >= 0 && x_from + i < ai.map_w && (canv.PORT_FOG >= 2 ||
                 ((canv.dark_fog[0][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0
                 ) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0)) {
                  short map_dyn = map_dynamic[y_from + j][x_from + i];
                  if (map_dyn >= 1 && map_dyn <= 100) {
                     if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0)
                        renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2094 + ((map_dyn - 1) / 50)*4 , i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), j - 60 - 10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
                  } else if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) != 0
                        && un[-map_dyn + 5252]==x_from+i && un[-map_dyn+5353]==y_from+j)
                        renderSprite((-map_dyn - 1) / 50 * 4 + 2094, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), j - 60 - 10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
               }
            }
         }
      }

      // Restarts the 10-tick interval checked in renderPanelTop.
      last_radar_tick = canv.global_tick;
      buf_cur = tmp_buf_cur;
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

    void renderPanelMenu(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        switch (cur_slot) {
            case 0:  //header
                 // A negative header id means the menu has no header.
                 if (misc_data[misc_data_off[82] + menu_curr] >= 0) {
                         switch (cur_slot_item) {
                                 case 0:
                                         if (menu_curr == MENU_HC_CUSTOM_MENU)
                                         {
                                                 if (strHCCustomMenuHeader != null)
                                                         text_new_.setString(x, y, 1, strHCCustomMenuHeader, -1);
                                         }
                                         else if (menu_curr == 1)
                                                 text_new_.setFixedStringHC(x, y, 1, 51);
                                         else
                                                 text_new_.setFixedString(x, y, 1, misc_data[misc_data_off[82] + menu_curr]);
                                         break;
                                 case 1:
                                         renderSprite(o_i_cur, x, y);
                                         break;
                         }
                 }
                 break;
            case 1:  //menu
                 if (menu_to_built) {
                         // A custom menu takes this y whenever it has a header string. The check
                         // below may still replace it.
                         if (menu_curr == MENU_HC_CUSTOM_MENU)
                                 if (strHCCustomMenuHeader != null)
                                         this.text_y = y;
                         // With a header, the text area starts at item 1 of this slot. Without
                         // one, it starts at item 0.
                         if (misc_data[misc_data_off[82] + menu_curr] >= 0 && cur_slot_item == 1
                                         || misc_data[misc_data_off[82] + menu_curr] < 0 && cur_slot_item == 0) {
                                 this.text_y = y;
                         }
                 }
                 break;
            case 2: {
                        if (menu_to_built) {
                            // Slot 1 must have set text_y before slot 2 is reached, because the
                            // height is measured between them.
                            this.text_h = y - this.text_y;
                            // When productivity has a single value, menu 11 shows only its first
                            // row.
                            if (canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY && menu_curr == 11)
                                menu_count = 1;
                            else if (menu_curr == MENU_HC_CUSTOM_MENU)
                                menu_count = mnuHCCustomMenu.length;
                            else {
                                    // Table 81 holds the start offset of each menu's items. The
                                    // next menu's start marks this one's end. For example, offsets
                                    // 5 and 9 give 4 items.
                                    menu_count = misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr];
                                    if (menu_curr == 0)
                                    {
                                            // the main menu gets optional extra entries after the first two items
                                            --menu_count;
                                            int pos_plus = 0;
                                            if (Porting.strWapUrl != null)
                                            {
                                                    ++menu_count;
                                                    iHCMenuMoreGamesPos = 2;
                                                    ++pos_plus;
                                            }
                                            if (Porting.strTellAFriendSMSText != null)
                                            {
                                                    iHCMenuTellAFriendPos = 2 + pos_plus;
                                                    ++menu_count;
                                                    ++pos_plus;
                                            }
                                            if (YourCraft.enabled())
                                            {
                                                    ++menu_count;
                                                    iHCMenuAchievementsPos = 2 + pos_plus;
                                            }
                                    }
                                    
                            }

                            // This is the list height. If it is taller than the text area, the
                            // list starts at the top and only text_h / MENU_INTERVAL rows show.
                            // Otherwise it is centred. For example, with interval 20, 4 items and
                            // text_h 100, the height is 75 and menu_y is text_y + 14.
                            menu_y = menu_count * MENU_INTERVAL - 5;
                            if (menu_y > this.text_h) {
                                menu_y = this.text_y + 2;
                                menu_on_screen_count = text_h / MENU_INTERVAL;
                            } else {
                                menu_y = this.text_y + (text_h - menu_y) / 2 + 2;
                                menu_on_screen_count = menu_count;
                            }
                            // Keep the selection in range and keep the visible window around it
                            // without running past the end of the list.
                            if (menu_pos >= menu_count)
                                menu_pos = 0;
                            if (menu_first_line > menu_pos)
                                menu_first_line = menu_pos;
                            if (menu_first_line + menu_on_screen_count > menu_count)
                                menu_first_line = Math.max(0, menu_count - menu_on_screen_count);
                            // Layout is computed once per build request, and it needs slot 1's
                            // text_y from the same pass.
                            menu_to_built = false;
                        }
                        byte menu_dy = 0;
                        // For the main menu this starts negative, by the number of extra entries
                        // above the first visible line. Adding menu_first_line then gives the
                        // table index of the first standard row. For example, with extras at rows
                        // 2 and 3 and menu_first_line 5, it starts at -2, so row 5 reads table
                        // entry 3.
                        int std_mnu_num = 0; // offset into the standard items, skipping extra entries above the first line
                        if (menu_curr == 0)
                        {
                                if (Porting.strWapUrl != null)
                                        if (menu_first_line > iHCMenuMoreGamesPos)
                                                --std_mnu_num;
                                if (Porting.strTellAFriendSMSText != null)
                                        if (menu_first_line > iHCMenuTellAFriendPos)
                                                --std_mnu_num;
                                if (YourCraft.enabled())
                                        if (menu_first_line > iHCMenuAchievementsPos)
                                                --std_mnu_num;
                        }
                        int cur_mnu_pos = 0;
                        // Rows are laid out MENU_INTERVAL apart from menu_y.
                        for (int i = 0; i < menu_on_screen_count; ++i) {
                                int i1 = menu_y + MENU_INTERVAL * cur_mnu_pos - menu_dy;
                                int menu_ddir = 0;
                                // Only the selected row and the row it is moving from or to are
                                // offset while the move animates. The local menu_ddir shadows the
                                // field.
                                if (this.menu_ddir != 0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + this.menu_ddir == menu_first_line + cur_mnu_pos))
                                    menu_ddir = this.menu_ddir;
                                int cur_mnu_y = i1 - menu_ddir;
                                if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos)
                                {
                                        text_new_.setFixedString(240, cur_mnu_y, 1, 4);
                                        if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                            this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
        
                                }
                                else if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos)
                                {
                                        text_new_.setFixedStringHC(240, cur_mnu_y, 1, 0);
                                        if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                            this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
                                }
                                else if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos)
                                {
                                        text_new_.setFixedStringHC(240, cur_mnu_y, 1, 35);
                                        if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                            this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
        
                                }
                                else
                                {
                                    // The main menu's count was reduced by one, so the last row
                                    // skips one table entry and reads the entry after it.
                                    if (menu_curr == 0 && menu_first_line + i == menu_count - 1)
                                        ++std_mnu_num;
                                    int cur_std_mnu_txt = -1;
                                    // This is reset for each row so that a standard row never
                                    // reuses the previous custom string.
                                    strCurrentMenuItem = null;
                                    if (menu_curr == MENU_HC_CUSTOM_MENU)
                                        strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
                                    else
                                        cur_std_mnu_txt = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + std_mnu_num + menu_first_line] + (menu_curr == 11 ? std_mnu_num == 0 ? SoundManager.SoundIsOn ? (byte) 1 : (byte) 0 : canv.PRODUCTIVITY : (byte) 0);
                                    
                                    // custom menus supply plain strings instead of text ids
                                    if (strCurrentMenuItem != null)
                                    {
                                            this.text_new_.setString(240, cur_mnu_y, 1, strCurrentMenuItem, -1);
                                            if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                                this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
                                            strCurrentMenuItem = null;
                                    }
                                    else if (cur_std_mnu_txt > -1)
                                    {
                                        this.text_new_.setFixedString(240, cur_mnu_y, 1, cur_std_mnu_txt);
                                        if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                            this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
                                    }
                                    ++std_mnu_num;
                                }
                                // While moving, the highlight width eases halfway toward the new
                                // item's width. It is capped at 139.
                                if (menu_first_line + cur_mnu_pos == this.menu_pos) {
                                    if (this.menu_ddir != 0)
                                        menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
                                    else
                                        menu_pos_w = iCurrentMenuWidth;
                                    if (menu_pos_w > 139)
                                        menu_pos_w = 139;
                                }
                                ++cur_mnu_pos;
                            }
                }
            break;
            case 3:
                      /*menu*/
                     if (menu_first_line + menu_on_screen_count < menu_count || menu_pos < menu_count - 1)
                         if (cur_slot_item == 0) {
                               renderElement(o_i_cur, x, y);
                         } else {
                            // A negative tick means the flash animation is off, so only the static
                            // element is drawn.
                            if (red_flash_tick[13] >= 0)
                               renderAnimation(o_i_cur, x, y, (int) red_flash_tick[13], -1);
                         }
                     break;
            case 4:
                           /*menu*/
                          if (menu_first_line > 0 || menu_pos > 0)
                               if (cur_slot_item == 0) {
                                     renderElement(o_i_cur, x, y);
                               } else {
                                 if (red_flash_tick[12] >= 0)
                                         renderAnimation(o_i_cur, x, y, (int) red_flash_tick[12], -1);
                                    }
                          break;
                          
            case 15:
                    {
                        // Item 0 fills touch slot 8 and any other item fills slot 2. Each slot
                        // stores x, y and the values from arr_i_byte rows 3 and 4.
                        int i1 = (cur_slot_item == 0) ? 8 : 2;
                        touch_coords[0][i1] = x;
                        touch_coords[1][i1] = y;
                        touch_coords[2][i1] = canv.arr_i_byte[3][o_i_cur];
                        touch_coords[3][i1] = canv.arr_i_byte[4][o_i_cur];
                    }
                    break;
        }
    }

    void renderPanelDialog(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        // Table 139 gives each dialog's start in table 141, and dialog_pos steps through its
        // speakers.
        byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos];
        switch (cur_slot) {
            case 0:  //portrait
                 // Tick 0 draws the still portrait. Negative ticks play item 1 from frame -tick -
                 // 1, so -1 gives frame 0. Ticks above 1 play item 2 from frame tick - 1. Tick 1
                 // draws nothing.
                 if (dialog_tick == 0 && cur_slot_item == 0) {
                         renderSprite(o_i_cur + dia_speaker, x, y);
                 } else if (dialog_tick < 0 && cur_slot_item == 1) {
                         renderAnimation(o_i_cur + dia_speaker, x, y, -dialog_tick - 1, -1);
                 } else if (dialog_tick > 1 && cur_slot_item == 2) {
                         renderAnimation(o_i_cur + dia_speaker, x, y, dialog_tick - 1, -1);
                 }
                 break;
            case 1:  //text
                 if (text_to_built) {
                         this.text_x = x;
                         this.text_y = y;
                 }
                 break;
            case 2://text
                 if (text_to_built) {
                         this.text_w = x - this.text_x;
                         this.text_h = y - this.text_y;
                         // The text is wrapped once into the box between slot 1 and slot 2. It is
                         // then drawn every frame from that index.
                         this.text_new_.buildIndex(this.text_x, this.text_y, this.text_w, this.text_h, 2, this.text_curr, 0);
                         this.text_to_built = false;
                 }
                 // This draws into the back buffer currently selected by buf_cur.
                 this.text_new_.renderRawtext(this.buf_g[this.buf_cur]);
                 break;
            case 3:
                    /*dialog*/
                    if (!this.text_new_.txt_end)
                          if (cur_slot_item == 0) {
                                renderElement(o_i_cur, x, y);
                          } else {
                            if (this.red_flash_tick[13] >= 0)
                                  renderAnimation(o_i_cur, x, y, this.red_flash_tick[13], -1);
                          }
                    break;
            case 4:
                    /*dialog*/
                    if (!this.text_new_.txt_start)
                           if (cur_slot_item == 0) {
                                 renderElement(o_i_cur, x, y);
                           } else {
                            if (red_flash_tick[12] >= 0)
                                  renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                       }
                    break;
            case 5:
                 // Speaker text ids come in blocks 4 apart (97, 101, 105), indexed by dia_speaker.
                 // The y nudges apply only to the default font.
                 this.text_new_.setFixedString(x, ImageFont.defaultFont ? y - 1 : y, 0, dia_speaker + 97);
               break;
            case 6:
                       this.text_new_.setFixedString(x, y, 0, dia_speaker + 101);
                     break;
            case 7:
                   this.text_new_.setFixedString(x, ImageFont.defaultFont ? y + 4 : y, 0, dia_speaker + 105);
                 break;
            case 15:
            {
                int i1 = (cur_slot_item == 0) ? 8 : 2;
                touch_coords[0][i1] = x;
                touch_coords[1][i1] = y;
                touch_coords[2][i1] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i1] = canv.arr_i_byte[4][o_i_cur];
            }
            break;
        }
    }

    void renderPanelStat(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        // Slot 6 is drawn only outside menu 12, and every other slot only inside it.
        if (cur_slot == 6 && menu_curr != 12 || cur_slot != 6 && menu_curr == 12) {
            switch (cur_slot) {
                    case 0:  //header 
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 0, 109);
                                            break;
                                    case 1: /*time*/
                                            // global_tick counts 100 ms steps, so it is multiplied
                                            // by 100 to get milliseconds. For example, a tick of
                                            // 37250 is 3725000 ms, which shows as "01:02:05".
                                            // Hours are never wrapped. The result is correct only
                                            // while global_tick * 100 fits in an int.
                                            int seconds = canv.global_tick * 100 / 1000 % 60;
                                            int minutes = canv.global_tick * 100 / 60000 % 60;
                                            int hours = canv.global_tick * 100 / 3600000;
                                            this.text_new_.setString(x, y, 2,
                                                            (hours < 10 ? "0" : "")
                                                            + hours
                                                            +  (minutes < 10 ? ":0" : ":")
                                                            + minutes
                                                            +  (seconds < 10 ? ":0" : ":")
                                                            + seconds, -1);
                                            break;
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                            // The extra header sprites appear only in menu 12.
                                            if (menu_curr == 12)
                                            {
                                                    renderSprite(o_i_cur, x, y);
                                            }
                                            break;
                            }
                            break;
                    case 1:
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 1, 110);
                                            break;
                                    case 1:
                                            this.text_new_.setString(x, y, 0, "" + (int) canv.clan_stat[canv.own_clan][5], -1);
                                            break;
                            }
                            break;
                    case 2:
                            this.text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][6], -1);
                            break;
                    case 3:
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 1, 111);
                                            break;
                                    case 1:
                                            this.text_new_.setString(x, y, 0, "" + (int) canv.clan_stat[canv.own_clan][7], -1);
                                            break;
                            }
                            break;
                    case 4:
                            this.text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][8], -1);
                            break;
                    case 5:
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 0, 112);
                                            break;
                                    case 1:
                                            this.text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][9], -1);
                                            break;
                            }
                            break;
                    case 6:
                            switch (cur_slot_item) {
                                    case 0:
                                            // Game type 0 uses the id for the current level. Any
                                            // other type uses the fixed id 86.
                                            this.text_new_.setFixedString(x, y, 1, (this.game_type_curr == 0 ? this.level_curr : 7) + 79);
                                            break;
                                    case 1:
                                            if (ImageFont.defaultFont) y += 5;
                                            // Levels up to 6 have built-in names. Later levels use
                                            // the downloaded name and show nothing if it is null.
                                            if (this.level_curr <= 6) {
                                                this.text_new_.setFixedString(x, y, 1, this.level_curr + 87);
                                            }
                                            else if (strCurrentDownloadedLevelName != null)
                                            {
                                                    this.text_new_.setString(x, y, 1, strCurrentDownloadedLevelName, -1);
                                            }
                                            break;
                            }
                            break;
                    case 7:
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 0, 113);
                                            break;
                                    case 1:
                                            // Game type 0 shows stat 10, and other types show stat
                                            // 9.
                                            this.text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][this.game_type_curr == 0 ? 10 : 9], -1);
                                            break;
                            }
                            break;
            }
        }
    }

    void renderPanelMission(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
            if (cur_slot == 0)
                    switch (cur_slot_item) {
                            case 0:
                                    renderSprite(o_i_cur, x, y);
                                    break;
                            case 1:
                                    // Stages 1 to 3 play animations 296 to 298. Stage 4 plays a
                                    // per-level animation from 299. Other stages draw nothing.
                                    switch (this.peru_stage) {
                                            case 1:
                                            case 2:
                                            case 3:
                                                    renderAnimation(296 + (this.peru_stage - 1), x, y, this.peru_tick, -1);
                                                    break;
                                            case 4:
                                                    renderAnimation(299 + this.level_curr, x, y, this.peru_tick, -1);
                                                    break;
                                    }
                                    break;
                    }
            if (cur_slot == 15)
            {
                    // Item 0 fills touch slot 4, item 1 slot 6, and anything else slot 5.
                    int i1 =( cur_slot_item == 0) ? 4 : ( cur_slot_item == 1) ? 6 : 5;
                    touch_coords[0][i1] = x;
                    touch_coords[1][i1] = y;
                    touch_coords[2][i1] = canv.arr_i_byte[3][o_i_cur];
                    touch_coords[3][i1] = canv.arr_i_byte[4][o_i_cur];
            }
    }
    
    void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
            switch (cur_slot) {
                    case 0:
                            this.text_new_.setString(x, y, 1, balance_curr, -1);
                            break;
                    case 1:
                    case 2:
                    case 3:
                            // Slots 1 to 3 are the visible rows, mapped to entry menu_first_line +
                            // slot - 1. They are skipped when the list is shorter.
                            if (menu_count >= cur_slot) {
                                    switch (cur_slot_item) {
                                            case 0:
                                            if (this.menu_pos == this.menu_first_line + cur_slot - 1) {
                                                    renderSprite(o_i_cur, x, y);
                                            }
                                            break;
                                    case 1:
                                    case 2:
                                    case 3:
                                            // map_get 1 shows ">" in column 3 and map_get 0 shows
                                            // the text. From 2 up, column 3 is left empty and item
                                            // 4's sprite is drawn instead.
                                            if (cur_slot_item == 3 && this.map_get[this.menu_first_line + cur_slot - 1] == 1) {
                                                    this.text_new_.setString(x, y, 2, ">", 0);
                                            } else if (cur_slot_item != 3 || this.map_get[this.menu_first_line + cur_slot - 1] == 0) {
                                                    // Columns 1, 2 and 3 read map_info rows 0, 1 and 2
                                                    // with their own alignments.
                                                    this.text_new_.setString(x, y, cur_slot_item == 1 ? 1 : cur_slot_item == 2 ? 0 : 2, this.map_info[cur_slot_item - 1][this.menu_first_line + cur_slot - 1], -1);
                                            }
                                            break;
                                    case 4:
                                            if (map_get[this.menu_first_line + cur_slot - 1] >= 2) {
                                                    renderSprite(o_i_cur, x, y);
                                            }
                                            break;
                                    }
                            }
                    break;
                            case 4:           /*menu*/
                             // These markers follow the visible page only, not the selection.
                             if (this.menu_first_line + this.menu_on_screen_count < this.menu_count) {
                                 if (cur_slot_item == 0) {
                                           renderElement(o_i_cur, x, y);
                                 } else {
                                         if (red_flash_tick[13] >= 0)
                                             renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                                    }
                             }
                            break;
                            case 5:           /*menu*/
                             if (this.menu_first_line > 0) {
                                 if (cur_slot_item == 0) {
                                           renderElement(o_i_cur, x, y);
                                 } else {
                                         if (red_flash_tick[12] >= 0)
                                        	 renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                                 }
                             }
                        break;
                    case 15:
                            int id;
                            // Items 0 to 3 fill touch slots 8, 2, 1 and 3. Any other item fills
                            // slot 7.
                            if (cur_slot_item == 0) id = 8;
                            else if (cur_slot_item == 1) id = 2;
                            else if (cur_slot_item == 2) id = 1;
                            else if (cur_slot_item == 3) id = 3;
                            else id = 7;
                            touch_coords[0][id] = x;
                            touch_coords[1][id] = y;
                            // & 255 reads the byte as 0 to 255, while row 4 is still taken signed.
                            touch_coords[2][id] = canv.arr_i_byte[3][o_i_cur] & 255;
                            touch_coords[3][id] = canv.arr_i_byte[4][o_i_cur];
                        break;
            }
    }


    void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {


        switch (cur_slot) {

            // The left-softkey skip test reads bit (menu_curr & 7) of byte misc_data_off[90] +
            // (menu_curr >> 3), a one-bit-per-menu table. For example, menu 19 is byte 2, bit 3.
            case 0:

                // left softkey is not drawn in these menu / dialog states
                if (canv.game_state == 0
                        && (misc_data[misc_data_off[90] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) == 0
                        && (back_is_menu || cur_slot_item > 0)
                        && (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack)
                        && (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK)
                        && (menu_curr != 3 || Porting.strSupportURL == null)

                        || canv.game_state == 0
                        && ((menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK && bDialogWindowMenuBack) || (menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK) || (menu_curr == 3 && Porting.strSupportURL == null))

                        || (cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK)
                        )
                    break;
                if (cur_slot_item == 2) {

                    // A negative red_flash_tick entry means no flash animation is running for this
                    // softkey. The left one never flashes in menu 3.
                    if (red_flash_tick[14] >= 0 && menu_curr != 3)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[14], -1);

                } else {
                    // In menu 3, item 1 of the left softkey is the ICO_DOWNLOADABLE text instead
                    // of a sprite.
                    if (menu_curr == 3 && cur_slot_item == 1) {
                        text_new_.setString(x + 10, y + 6, 0, ICO_DOWNLOADABLE, -1);
                    } else {
                        // The sprite after o_i_cur is used only in game state 1 with no panel open
                        // and cur_bu negative.
                        renderSprite(o_i_cur + (cur_slot_item == 1 && panel_curr == -1 && canv.game_state == 1 && cur_bu < 0 ? 1 : 0), x, y);
                    }

                }
                break;
            // This works like case 0 but reads bit table 91. In game state 1 it also hides the key
            // when nothing is selected and un_groups[0][50] is not positive.
            case 1:

                // right softkey is not drawn in these menu / dialog states
                if (canv.game_state == 0
                        && (misc_data[misc_data_off[91] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) == 0
                        && (back_is_menu || cur_slot_item > 0)
                        && (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack)
                        && (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK)

                        || canv.game_state == 0
                        && ((menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK && bDialogWindowMenuBack) || (menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK))

                        || (cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK)

                        || (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0)
                        )
                    break;
                if (cur_slot_item == 2) {

                    if (red_flash_tick[15] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[15], -1);

                } else
                    renderSprite(o_i_cur + (cur_slot_item == 1 && cur_bu < 0 && group_x < 0 && cur_bu_rally == 0 && panel_curr == -1 && canv.game_state == 1 && un_groups[0][50] == 0 ? 1 : 0), x, y);


                break;
            case 15:

                // Softkey touch areas take slots 10 and 11. Rows 0 to 3 hold x, y and the object's
                // canv.arr_i_byte[3] and [4] values.
                int i = (cur_slot_item == 0 ? 10 : 11);
                touch_coords[0][i] = x;
                touch_coords[1][i] = y;
                touch_coords[2][i] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i] = canv.arr_i_byte[4][o_i_cur];

                break;
        }

    }

    void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {

        switch (cur_slot) {
            case 0:
                renderSprite(context_type + o_i_cur, x, y);
                break;
            default:
                // Slot 0 is the frame, so menu row = cur_slot - 1. Rows beyond context_type + 1
                // are not drawn.
                if (cur_slot > context_type + 2)
                    break;
                switch (cur_slot_item) {
                    case 0: // selection

                        if (cur_slot - 1 == menu_pos)
                            renderSprite(o_i_cur, x, y);

                        break;

                    case 1: // ELEM
                        // Slot 3 is row 2, whose element is shifted by context_moves_to_siege to
                        // pick a variant. The touch layout does the same for its slot 2.
                        renderElement(o_i_cur + (cur_slot == 3 ? context_moves_to_siege : 0), x, y);

                        break;


                    case 2: // TEXT
                        // The label is the number stored in misc_data table 66 for this row. Style
                        // 2 marks the selected row.
                        text_new_.setString(x, y, 0, "" + misc_data[misc_data_off[66] + cur_slot - 1]
                                , cur_slot - 1 == menu_pos ? 2 : 1);

                        break;

                }

                break;
        }

    }

    void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {

        switch (cur_slot) {

            case 1:
                // The count badge and its number are shown only while un_groups[0][50] is
                // positive.
                if (un_groups[0][50] > 0) {
                    switch (cur_slot_item) {
                        case 0:

                            renderSprite(o_i_cur, x, y);

                            break;

                        case 1: // TEXT

                            text_new_.setString(x, y, 1, "" + un_groups[0][50], -1);

                            break;
                    }
                }


                break;
            case 0:
                // Context_type 0 hides the button. When the menu is closed, o_i_cur is drawn; when
                // open, o_i_cur + context_type.
                if (context_type > 0)
                    renderSprite((context_menu_open ? context_type : 0) + o_i_cur, x, y);
                break;
            case 15:
                // Item 0 lands in slot 2, item 1 in slot 4, item 2 in slot 6. Items up to 3 stay
                // clear of the softkey slots 10 and 11.
                int i = cur_slot_item * 2 + 2;
                touch_coords[0][i] = x;
                touch_coords[1][i] = y;
                touch_coords[2][i] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i] = canv.arr_i_byte[4][o_i_cur];
                break;
            default:
                // In the touch layout there is no frame slot, so cur_slot is compared to menu_pos
                // directly.
                if (context_menu_open && cur_slot <= context_type + 1)
                    switch (cur_slot_item) {
                        case 0: // selection

                            if (cur_slot == menu_pos)
                                renderSprite(o_i_cur, x, y);

                            break;

                        case 1: // ELEM
                            renderElement(o_i_cur + (cur_slot == 2 ? context_moves_to_siege : 0), x, y);
                            break;


                        case 2: // TEXT
                            text_new_.setString(x, y, 0, "" + misc_data[misc_data_off[66] + cur_slot]
                                    , cur_slot == menu_pos ? 2 : 1);

                            break;
                    }


                break;
        }

    }

    void renderMinimap() {

        // The background goes into buffer 0 only when draw_back is not -1. Every frame copies
        // canv.buf_img[0] into buffer 1 before drawing the cursor on top.
        if (draw_back != -1) {
            buf_cur = 0;
            renderBackgroundMinimap();
        }
        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
        setClip(buf_g[buf_cur], minimap_x + (15 + dyn_dx), minimap_y + (10 + dyn_dy), minimap_w, minimap_h);

        // cursor frame
        renderSprite(2109,
                minimap_x + (minimap_cur_x - minimap_dx) *
                        minimap_scale - 200,
                minimap_y + (minimap_cur_y - minimap_dy) *
                        minimap_scale - 200);
        setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);

    }


    void renderBackgroundMinimap() {
        int x_from, x_to, y_from, y_to;
        short map_dyn;
        byte op;

        draw_back = 4;
        if (draw_back == 4) {


            renderDynamic(false);
            draw_back = 4;


            // The cursor is placed from the scroll position only once. Clearing the flag keeps
            // later user moves.
            if (minimap_set_cur) {
                minimap_cur_x = ai.scr_x + 8;
                minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
                minimap_set_cur = false;
            }

            // A map narrower than 440 px at this scale shrinks the minimap and disables scrolling.
            // Otherwise the offset is bounded by putInConstraints to 0 to map_w - 440/scale. For
            // example, map_w 150 and scale 4 give 55 cells per half width and an upper bound of
            // 40.
            if ((ai.map_w) * minimap_scale < 440) {
                minimap_w = (ai.map_w) * minimap_scale;
                minimap_dx = 0;
            } else {
                minimap_w = 440;
                minimap_dx = ai.putInConstraints(minimap_cur_x - (minimap_w / 2) / minimap_scale, 0, (ai.map_w) - minimap_w / minimap_scale);
            }


            if ((ai.map_h) * minimap_scale < MINIMAP_H) {
                minimap_h = (ai.map_h) * minimap_scale;
                minimap_dy = 0;
            } else {
                minimap_h = MINIMAP_H;
                minimap_dy = ai.putInConstraints(minimap_cur_y - (minimap_h / 2) / minimap_scale, 0, ((ai.map_h) - minimap_h / minimap_scale));
            }
            // The minimap is centred on a 480-wide screen and vertically on SSZ_H.
            minimap_x = (480 - minimap_w) / 2;
            minimap_y = (GreatCanvas.SSZ_H - minimap_h) / 2;


            // frame corners and borders
            renderSprite(2110, minimap_x - 90, minimap_y - 60);
            renderSprite(2111, minimap_x + minimap_w - 90, minimap_y - 60);
            renderSprite(2112, minimap_x + minimap_w - 90, minimap_y + minimap_h - 60);
            renderSprite(2113, minimap_x - 90, minimap_y + minimap_h - 60);
            for (int x = 0; x < minimap_w; x += 20)
                renderSprite(2114, minimap_x + x - 90, minimap_y - 60);
            for (int y = 0; y < minimap_h; y += 20)
                renderSprite(2115, minimap_x + minimap_w - 90, minimap_y + y - 60);
            for (int x = 0; x < minimap_w; x += 20)
                renderSprite(2116, minimap_x + x - 90, minimap_y + minimap_h - 60);
            for (int y = 0; y < minimap_h; y += 20)
                renderSprite(2117, minimap_x - 90, minimap_y + y - 60);

            buf_g[buf_cur].setColor(0x721);
            fillRect(buf_g[buf_cur], minimap_x + (15 + dyn_dx), minimap_y + (10 + dyn_dy), minimap_w, minimap_h);

        } else {
            buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 20 * 1, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 1, 0);
            buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
        }


        setClip(buf_g[buf_cur], minimap_x + (15 + dyn_dx), minimap_y + (10 + dyn_dy), minimap_w, minimap_h);

        // Draw_back 0, 1 and 3 narrow the redraw to a 20-px strip at the left, right or bottom
        // edge, and 2 to the top edge. Other values cover the whole area.
        x_from = (draw_back == 1 ? minimap_x + minimap_w - 20 : minimap_x);
        x_to = (draw_back == 0 ? minimap_x + 20 : minimap_x + minimap_w);
        y_from = (draw_back == 3 ? minimap_y + minimap_h - 20 : minimap_y);
        y_to = (draw_back == 2 ? minimap_y + 1 : minimap_y + minimap_h);

        // runs of equally coloured cells in a row are filled with one rectangle
        int x_pos = 0, c_type = -1, c_add = -1;
        int x_length = 0;
        for (int y = y_from; y < y_to; y += minimap_scale) {
            for (int x = x_from; x < x_to; x += minimap_scale) {
                // Map_dynamic is indexed [row][column]. The cell is the scroll offset plus pixel
                // distance / scale.
                map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx + (x - minimap_x) / minimap_scale];

                op = 0;

                if (canv.PORT_FOG < 2) {
                    // Fog bits pack 32 columns per int: [x >> 5][y], bit x & 31. For example,
                    // column 70 is int 2, bit 6. A clear dark_fog[0] bit sets the cell to -101.
                    if (((canv.dark_fog[0][minimap_dx + (x - minimap_x) / minimap_scale >> 5]
                            [minimap_dy + (y - minimap_y) / minimap_scale]
                            >> ((minimap_dx + (x - minimap_x) / minimap_scale)
                            & 0x1f)) & 1) == 0)
                        map_dyn = -101;
                    else if (((canv.dark_fog[1][minimap_dx + (x - minimap_x) / minimap_scale >> 5]
                            [minimap_dy + (y - minimap_y) / minimap_scale]
                            >> ((minimap_dx + (x - minimap_x) / minimap_scale)
                            & 0x1f)) & 1) == 0) {

                        // Under fog, values -1 to -100 turn into 0 unless bit 1 of un[6060 -
                        // map_dyn] is set.
                        if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) == 0)
                            map_dyn = 0;

                        // darker colour set for fogged cells
                        op = 3;

                    }
                }

                if (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[minimap_dx + (x - minimap_x) / minimap_scale >> 5]
                        [minimap_dy + (y - minimap_y) / minimap_scale]
                        >> ((minimap_dx + (x - minimap_x) / minimap_scale)
                        & 0x1f)) & 1) == 0)
                    map_dyn = -101;

                int row;
                // The colour row is the first of 15 whose mish_data table 3 threshold is not below
                // map_dyn. If none matches, the cell draws nothing and the pending run is kept.
                for (row = 0; row < 15; row++) {
                    if (map_dyn > mish_data[mish_data_off[3] + row]) continue;
                    if (x >= x_to - minimap_scale) {
                        // The last column of a scan row flushes the pending run. A matching cell
                        // extends it; otherwise the run is drawn with its own colour before this
                        // cell is drawn alone.
                        if (c_type == misc_data[misc_data_off[79] + row] && c_add == op) {
                            x_length++;
                            fillRect(buf_g[buf_cur], (15 + dyn_dx) + x_pos, (10 + dyn_dy) + y, x_length * minimap_scale, minimap_scale);
                        } else {
                            fillRect(buf_g[buf_cur], (15 + dyn_dx) + x_pos, (10 + dyn_dy) + y, x_length * minimap_scale, minimap_scale);

                            // Tables op+73, op+74 and op+75 give the red, green and blue bytes, so
                            // op 3 selects tables 76 to 78. The & 0xff undoes the sign of stored
                            // bytes.
                            buf_g[buf_cur].setColor(misc_data[misc_data_off[op + 73] + row] & 0xff, misc_data[misc_data_off[op + 74] + row] & 0xff, misc_data[misc_data_off[op + 75] + row] & 0xff);
                            fillRect(buf_g[buf_cur], (15 + dyn_dx) + x, (10 + dyn_dy) + y, minimap_scale, minimap_scale);

                        }
                        x_length = 0;
                        c_type = -1;
                    } else {

                        // A run breaks when either the row's type from table 79 or the fog set op
                        // changes.
                        if (c_type == misc_data[misc_data_off[79] + row] && c_add == op)
                            x_length++;
                        else {
                            if (x_length > 0)
                                fillRect(buf_g[buf_cur], (15 + dyn_dx) + x_pos, (10 + dyn_dy) + y, x_length * minimap_scale, minimap_scale);
                            x_length = 1;
                            c_type = misc_data[misc_data_off[79] + row];
                            x_pos = x;
                            c_add = op;
                            buf_g[buf_cur].setColor(misc_data[misc_data_off[op + 73] + row] & 0xff, misc_data[misc_data_off[op + 74] + row] & 0xff, misc_data[misc_data_off[op + 75] + row] & 0xff);
                        }

                    }
                    break;
                }


            }

        }

        // grid overlay
        for (int y = y_from - (minimap_dy * minimap_scale) % 20; y < y_to; y += 20)
            for (int x = x_from - (minimap_dx * minimap_scale) % 20; x < x_to; x += 20)
                renderSprite(2118, x, y);
        setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);

        // -1 marks the background as current, so renderMinimap skips redrawing it.
        draw_back = -1;
    }


    void renderMenu() {
        int iMnuYShift;
        // The about-defence menu is drawn as menu 3. Menu_curr is restored at the end, and
        // iDefence counts the frames in between.
        if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
            iDefence++;
            menu_curr = 3;
        } else
            iDefence = 0;


        // The background is rebuilt into buffer 0 only when draw_back asks for it. Buffer 1 is
        // recopied every frame.
        if (draw_back != -1) {
            buf_cur = 0;
            if (back_is_menu || (menu_curr == MENU_HC_QUESTION && bDialogWindowMenuBack)
                    || (menu_curr == MENU_HC_CUSTOM_MENU)
                    ) {

                buf_g[buf_cur].setClip(0, 0, 510, GreatCanvas.SSZ_H_BUF);
                buf_g[buf_cur].setColor(778);
                buf_g[buf_cur].fillRect(0, 0, 510, GreatCanvas.SSZ_H_BUF);
                renderSprite(2184, 0, 0);

            } else
                renderDynamic(false);
            draw_back = -1;
        }


        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);

        if (peru_tick >= 0) {
            if (peru_stage == 0)
                renderAnimation(295, 0, 0, peru_tick, -1);
            else {

                if (level_curr == 0)
                    renderSprite(2271, 0, 0);
            }

        }


        if (panel_anim >= 0)
            renderAnimation(panel_anim, 240, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        else {

            iMnuYShift = 0;

            // With the menu background, screen heights 208 and 180 push the panel down by 5 and 15
            // px.
            if (back_is_menu) {
                if (GreatCanvas.SSZ_H == 208)
                    iMnuYShift = 5;
                else if (GreatCanvas.SSZ_H == 180)
                    iMnuYShift = 15;
            }


            if (menu_curr == 12 || menu_curr == 9)
                renderObj(141, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
            else if (menu_curr == 62 || menu_curr == 16)
                renderObj(142, 240, GreatCanvas.SSZ_H / 2 + (GreatCanvas.SSZ_H == 208 && back_is_menu ? 5 : (GreatCanvas.SSZ_H == 180 && back_is_menu ? 15 : 0)), 1, 0);
            else if (menu_curr == 18)
                renderObj(140, 240, GreatCanvas.SSZ_H / 2, 1, 0);
            else if (menu_curr == 8)
                renderObj(143, 240, GreatCanvas.SSZ_H / 2, 1, 0);
            else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) {
                panel_is_text = true;
                renderObj(139, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
            } else {
                panel_is_text = false;

                renderObj(139, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);


                // selection marker
                renderSprite(1926 + 10, 150
                        , menu_y
                        + (menu_pos - menu_first_line) * MENU_INTERVAL

                        + MENU_INTERVAL / 2 * menu_ddir + 8 - 0 - 60
                );

            }


        }

        // The bottom object 144 is skipped while the about-defence menu is shown.
        if (iDefence > 0)
            menu_curr = MENU_HC_ABOUT_DEFENCE;
        else
            renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);

    }

    /**
     * The footprint spans canv.arr_i_byte[18][bu_type] columns and [19] rows from (x, y), with no
     * bounds check. Any occupied cell fails the test. So does any unexplored or fogged cell: both
     * dark_fog bits must be set when PORT_FOG < 2, and the dark_fog_cast bit when PORT_FOG is 2.
     */
    boolean checkTerritory(int x, int y, int bu_type) {
        for (int y1 = y; y1 < y + canv.arr_i_byte[19][bu_type]; y1++)
            for (int x1 = x; x1 < x + canv.arr_i_byte[18][bu_type]; x1++) {
                if (map_dynamic[y1][x1] != 0
                        || canv.PORT_FOG < 2 && (((canv.dark_fog[0][x1 >> 5][y1] >> (x1 & 0x1f)) & 1) == 0
                        || ((canv.dark_fog[1][x1 >> 5][y1] >> (x1 & 0x1f)) & 1) == 0)
                        || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x1 >> 5][y1] >> (x1 & 0x1f)) & 1) == 0) return false;
            }

        // A free footprint still fails unless is_cur_bu_set is true.
        return is_cur_bu_set;
    }

	// returns whether the building creation was successful
	boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast) {
		if (canv.clan_stat[clan][1] >= 50) {
			return (false);
		}

		// Clan c owns slots 1+50c through 50(c+1), e.g. clan 1 uses 51..100; un[5454+slot] == 0
		// marks a free slot.
		for (byte cu_i = (byte) (1 + clan * 50); cu_i <= 50 * (clan + 1); cu_i++) {
			if (un[5454 + cu_i] == 0) {
				un[6363 + cu_i] = (byte) x;
				un[6464 + cu_i] = (byte) y;
				// Stores the footprint centre as x plus half the width, which is the point used
				// for fog clearing below.
				un[5252 + cu_i] = (byte) (x + canv.arr_i_byte[18][bu_type] / 2);
				un[5353 + cu_i] = (byte) (y + canv.arr_i_byte[19][bu_type] / 2);
				un[6161 + cu_i] = (byte) (x + canv.arr_i_byte[18][bu_type] - 1);
				un[6262 + cu_i] = (byte) (y + canv.arr_i_byte[19][bu_type]);

				un[5656 + cu_i] = bu_type;
				if (build_fast == true) {
					un[5454 + cu_i] = misc_data[misc_data_off[59] + bu_type];
					un[6060 + cu_i] = 0;
				} else {
					// Without build_fast the slot starts at a tenth of the table value, read
					// unsigned, and un[6060] is set to 1.
					un[5454 + cu_i] = (byte) ((misc_data[misc_data_off[59] + bu_type] & 0xff) / 10);
					un[6060 + cu_i] = 1;
				}
				un[7070 + cu_i] = un[6565 + cu_i] = un[5959 + cu_i] = un[5757 + cu_i] = 0;
				un[6868 + cu_i] = un[6767 + cu_i] = -1;
				un[6666 + cu_i] = (byte) base;
				un[5858 + cu_i] = canv.curr_add_id++;
				un[6969 + cu_i] = -1;
				un[5555 + cu_i] = 0;

				// Footprint cells hold -slot, so a negative map value refers back to this
				// building's slot.
				for (int y1 = y; y1 < y + canv.arr_i_byte[19][bu_type]; y1++)
					for (int x1 = x; x1 < x + canv.arr_i_byte[18][bu_type]; x1++)
						map_dynamic[y1][x1] = (byte) -cu_i;

				canv.clan_stat[clan][1]++;
				if (clan == canv.own_clan) {
					cur_bu = -1;
					if (canv.PORT_FOG == 2) {
						ai.clearFogArea(un[5252 + cu_i], un[5353 + cu_i], ai.bu_type_sight[bu_type]);
					}
				}
				ai.addToHash(-cu_i);
				ai.calcEnergy(clan);

				if (clan == canv.gai_clan && misc_data[misc_data_off[94] + bu_type] % 3 == 0) {
					ai.gai_cc_count[base]++;
				}
				// Forces a redraw only when the footprint overlaps the visible area, 16 cells wide
				// and scr_h_curr tall.
				if (x + canv.arr_i_byte[18][bu_type] > ai.scr_x && y + canv.arr_i_byte[19][bu_type] > ai.scr_y && x < ai.scr_x + 16 && y < ai.scr_y + ai.scr_h_curr) {
					draw_back = 4;
				}

				return (true);
			}
		}
		return (false);
	}

	void parseBlock() {
	}

	void verifyDump() {
	}

	void verifyBugload() {
	}

	/**
	 * After the keys 3,7,7,9, the next key picks a toggle or action and is then consumed by
	 * setting key_code to -1.
	 */
	void verifyCheat() {
		byte[] cheat_keys = { 3, 7, 7, 9 };
		if (cheat_pos >= cheat_keys.length) {
			cheat_pos = 0;
			switch (canv.key_code) {
			case 1:
				canv.cheat_invulnerability = !canv.cheat_invulnerability;
				break;

			case 3:
				canv.cheat_map_open = !canv.cheat_map_open;

				if (canv.PORT_FOG < 2) {
					for (int i = 0; i < 4; i++)
						for (int j = 0; j < 128; j++)
							canv.dark_fog[1][i][j] = canv.dark_fog[0][i][j] = -1;
				}
				if (canv.PORT_FOG == 2) {
					for (int i = 0; i < 4; i++)
						for (int j = 0; j < 128; j++) {
							canv.dark_fog_cast[i][j] = -1;
						}
				}
				break;

			case 7:
				// Adds 5000, clamped to 0..30000 so the short cannot overflow.
				canv.clan_stat[canv.own_clan][4] = (short) ai.putInConstraints(
						canv.clan_stat[canv.own_clan][4] + 5000, 0, 30000);
				break;

			case 9:
				ai.win_status = 1;
				ai.win_tick = 50;
				break;

			default:
				break;
			}
			canv.key_code = -1;
		} else {
			// A wrong key resets the match, then is checked again against the first key so it can
			// start a new sequence.
			if (cheat_keys[cheat_pos] != canv.key_code)
				cheat_pos = 0;
			if (cheat_keys[cheat_pos] == canv.key_code)
				cheat_pos++;
		}
	}

	/**
	 * Packs each element into bit_count bits, big-endian, through sba_l/sba_k, which persist
	 * between calls. Whole bytes go out only at 32 bits or at the last element, so up to 7 bits
	 * can carry into the next call. Example: five 3-bit values make 15 bits, one byte is written
	 * and 7 bits stay pending.
	 */
	void saveArray(boolean[] bools, byte[] bytes, short[] shorts, int[] ints, int bit_count, int array_off, int array_size, int element_add) {
		try {
			for (sba_i = array_off; sba_i < array_off + array_size; sba_i++) {
				sba_l <<= bit_count;
				sba_k += bit_count;

				if (bools != null) {
					if (bools[sba_i])
						sba_l += 1;
				} else if (bytes != null)
					sba_l += (bytes[sba_i] + element_add);
				else if (shorts != null)
					sba_l += (shorts[sba_i] + element_add);
				else if (ints != null)
					sba_l += (ints[sba_i] + element_add);

				if (sba_k >= 32 || (sba_i == (array_off + array_size - 1))) {
					while (sba_k >= 8) {
						das.write((int) (sba_l >> (sba_k - 8)));
						sba_k -= 8;
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Must be called in the same order and with the same bit_count and array_size as the matching
	 * saveArray calls, because leftover bits in sba_l/sba_k carry between calls.
	 */
	void loadArray(boolean[] bools, byte[] bytes, short[] shorts, int[] ints, int bit_count, int array_off, int array_size, int element_add) {
		try {
			// Builds a mask of the low bit_count bits, e.g. bit_count 3 gives 7.
			sba_mask = 1;
			for (sba_i = 0; sba_i < bit_count; sba_i++)
				sba_mask *= 2;
			sba_mask--;

			for (sba_i = array_off; sba_i < array_off + array_size; sba_i++) {
				while (sba_k < bit_count) {
					sba_l <<= 8;
					sba_l += (dis.read());
					sba_k += 8;
				}
				sba_j = (int) ((sba_l >> (sba_k - bit_count)) & sba_mask);
				sba_j -= element_add;

				if (bools != null) {
					if (sba_j > 0)
						bools[sba_i] = true;
					else
						bools[sba_i] = false;
				} else if (bytes != null)
					bytes[sba_i] = (byte) sba_j;
				else if (shorts != null)
					shorts[sba_i] = (short) sba_j;
				else if (ints != null)
					ints[sba_i] = sba_j;

				sba_k -= bit_count;
			}
		} catch (Exception ex) {
		}
	}

	public String storeMap(byte[] data, int id) {
		String strError = "1011"; // Error
		byte[] level;
		String strRSName;
		try {
			int len = data.length;
			// Prefixes a 2-byte big-endian length, e.g. 300 bytes gives 0x01 0x2C; lengths above
			// 65535 keep only the low 16 bits.
			level = new byte[len + 2];
			level[0] = (byte) ((len >> 8) & 0xff);
			level[1] = (byte) (len & 0xff);
			System.arraycopy(data, 0, level, 2, len);
			strRSName = "aow2m" + id;
		} catch (Exception e) {
			return strError;
		}
		try {
			// The store is recreated, so the level is always record 1, which loadMap reads.
			try {
				RecordStore.deleteRecordStore(strRSName);
			} catch (Exception e) {
			}
			RecordStore rs = RecordStore.openRecordStore(strRSName, true); // create
			rs.addRecord(level, 0, level.length);
			rs.closeRecordStore();
			strError = null;
		} catch (RecordStoreFullException e) {
			strError = DrawText.textsAll[1][47]; // record store is full
		} catch (Exception e) {
		}
		// Returns null on success, the full-store text when the store is full, or "1011" for other
		// failures.
		return strError;
	}

	public void deleteMap(int id) {
		try {
			String strRSName = "aow2m" + id;
			RecordStore.deleteRecordStore(strRSName);
		} catch (Exception e) {
		}
	}

	boolean loadMap(int map_nmb) {
		boolean ret_val = false;
		int map_i = 0;
		try {
			managerRms = RecordStore.openRecordStore("aow2m" + map_nmb, true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					// map_i ends at the last level byte written; embedded items are appended right
					// after it.
					int lgth = dis.readShort();
					for (int i = 0; i < lgth; i++)
						canv.map_load_data[map_i = i] = dis.readByte();
					ret_val = true;
				} catch (Exception ex) {
				}
				if (dis != null)
					dis.close();

				// Link in embedded dynamic map items
				InputStream inp = Porting.getResourceAsStream("/dmt");
				if (inp != null) {
					try {
						for (int b; (b = inp.read()) != -1;) {
							canv.map_load_data[++map_i] = (byte) (b & 0xff);
						}
					} catch (IOException e) {
					} finally {
						inp.close();
					}
				}
				// /Link in embedded dynamic map items
			}
			managerRms.closeRecordStore();
			managerRms = null;
		} catch (Exception ex) {
		}
		return ret_val;
	}

	void saveTick() {
		try {
			// Deleting first keeps the data in record 1, which loadTick reads.
			RecordStore.deleteRecordStore("aow213");
		} catch (Exception e) {
		}
		try {
			managerRms = RecordStore.openRecordStore("aow213", true); // create			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			das.writeInt(saved_tick);
			das.writeInt(saved_overplay);
			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	void loadTick() {
		try {
			boolean settings_loaded = true;
			managerRms = RecordStore.openRecordStore("aow213", true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					saved_tick = dis.readInt();
					saved_overplay = dis.readInt();
				} catch (Exception ex) {
					settings_loaded = false;
				}
				if (dis != null)
					dis.close();
			} else {
				settings_loaded = false;
			}
			managerRms.closeRecordStore();
			// A missing or unreadable record resets both counters to 0.
			if (!settings_loaded) {
				saved_tick = 0;
				saved_overplay = 0;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Field order must match loadSettings exactly; any change breaks reading existing records.
	 */
	void saveSettings() {
		int i;
		try {
			RecordStore.deleteRecordStore("aow212");
		} catch (Exception e) {
		}
		try {
			managerRms = RecordStore.openRecordStore("aow212", true); // create
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			das.writeInt(midlet_id);
			das.writeByte(saved_level_camp);
			das.writeByte(started_level_camp);
			for (i = 0; i < bOpenedCustomLevels.length; i++)
				das.writeBoolean(bOpenedCustomLevels[i]);

			synchronized (vDownloadedCustomLevels) {
				int size = vDownloadedCustomLevels.size();
				// The count is written as one byte, so loadSettings reads it back as 0..255.
				das.writeByte(size & 0xff);
				if (size > 0) {
					for (i = 0; i < size; i++) {
						String[] stmStr = (String[]) (vDownloadedCustomLevels.elementAt(i));
						das.writeUTF(stmStr[0]);
						das.writeUTF(stmStr[1]);
					}
				}
			}

			for (i = 0; i < tmpAchievements.length; i++)
				das.writeByte(tmpAchievements[i]);

			for (i = 0; i < bbSingleLevels.length; i++)
				das.writeByte(bbSingleLevels[i]);

			das.writeByte(saved_level_cust);
			das.writeBoolean(tutorial);
			das.writeByte(canv.PRODUCTIVITY);
			das.writeByte(saved_diff_camp);
			das.writeByte(saved_diff_cust);
			das.writeByte(licence_curr & 0xff);
			das.writeShort(canv.clan_stat[canv.own_clan][10]);
			das.writeShort(canv.clan_stat[canv.own_clan][9]);

			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
			managerRms = null;
		} catch (Exception ex) {
		}
	}

	void saveNextByte(int next_byte) {
		try {
			// Each byte is XORed with the next key byte, cycling through xor_c; loading must start
			// at the same z and read the same byte count.
			next_byte ^= xor_c[z];
			das.writeByte(next_byte);
			z = (z + 1) % xor_c.length;
		} catch (Exception ex) {
		}
	}

	int loadNextByte() {
		int next_byte = 0;
		try {
			next_byte = (int) dis.readByte();
			next_byte ^= xor_c[z];
			z = (z + 1) % xor_c.length;
		} catch (Exception ex) {
		}
		// Returns 0 when the read fails.
		return (next_byte);
	}

	void loadSettings() {
		int i, iOpenedCustomLevelsCnt;
		String[] tmpLevelInfo;
		boolean settings_loaded = true;
		try {
			managerRms = RecordStore.openRecordStore("aow212", true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					midlet_id = dis.readInt();
					saved_level_camp = dis.readByte();
					started_level_camp = dis.readByte();
					for (i = 0; i < bOpenedCustomLevels.length; i++)
						bOpenedCustomLevels[i] = dis.readBoolean();

					vDownloadedCustomLevels.removeAllElements();
					iOpenedCustomLevelsCnt = dis.readByte() & 0xff;
					if (iOpenedCustomLevelsCnt > 0) {
						vDownloadedCustomLevels.removeAllElements();
						for (i = 0; i < iOpenedCustomLevelsCnt; i++) {
							tmpLevelInfo = new String[] { dis.readUTF(), dis.readUTF() };
							vDownloadedCustomLevels.addElement(tmpLevelInfo);
						}
					}
					for (i = 0; i < tmpAchievements.length; i++)
						tmpAchievements[i] = dis.readByte();
					for (i = 0; i < bbSingleLevels.length; i++)
						bbSingleLevels[i] = dis.readByte();

					saved_level_cust = dis.readByte();
					tutorial = dis.readBoolean();
					canv.PRODUCTIVITY = dis.readByte();
					saved_diff_camp = dis.readByte();
					saved_diff_cust = dis.readByte();
					licence_curr = dis.readByte() & 0xff;
					canv.clan_stat[canv.own_clan][10] = dis.readShort();
					canv.clan_stat[canv.own_clan][9] = dis.readShort();
				} catch (Exception ex) {
					settings_loaded = false;
				}
				if (dis != null)
					dis.close();
			} else {
				settings_loaded = false;
			}
			managerRms.closeRecordStore();
			managerRms = null;
			if (!settings_loaded) {
				// Gives a nine-digit id from 100000000 to 999999999.
				midlet_id = 100000000 + (ai.rand_.nextInt() & 0x7fffffff) % 900000000;
				saved_level_camp = -1;
				started_level_camp = -1;
				saved_level_cust = -1;
				for (i = 0; i < bOpenedCustomLevels.length; i++)
					bOpenedCustomLevels[i] = false;
				vDownloadedCustomLevels.removeAllElements();
				Porting.currentLang = -1;
				licence_curr = 0;
			}
			// Saving right after loading writes a complete record, so the defaults are stored on
			// first run.
			setProductivity(-1, canv.PRODUCTIVITY);
			saveSettings();
		} catch (Exception ex) {
		}
	}



	/**
	 * Every value is written in the exact order loadGame reads it back, so any change to one
	 * method must be mirrored in the other.
	 */
	void saveGame() {
		try {
			for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
				if (Porting.getProperty(Ai.strDefenceParamID[i],1) > 0) return; // defence mode - no saving
			}
			// The old store is deleted first so the new data becomes record 1, the only record,
			// which loadGame reads with getRecord(1).
			try {
				RecordStore.deleteRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"));
			} catch (Exception e) {
			}
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);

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
			// The fog format depends on PORT_FOG: below 2 it uses dark_fog[0], at 2 it uses
			// dark_fog_cast, and above that nothing is written. Either fog block is 4 x 128 ints,
			// or 2048 bytes.
			if (canv.PORT_FOG < 2) {
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 128; j++) das.writeInt(canv.dark_fog[0][i][j]);
				}
			} else if (canv.PORT_FOG < 3) {
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 128; j++) das.writeInt(canv.dark_fog_cast[i][j]);
				}
			}
			// The count is taken in a first pass so it can be written ahead of the entries it
			// describes.
			int k = 0;
			for (int i = 0; i < ai.map_h; i++) {
				for (int j = 0; j < ai.map_w; j++) {
					if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123) {
						k++;
					}
				}
			}
			das.writeInt(k);
			for (int i = 0; i < ai.map_h; i++) {
				for (int j = 0; j < ai.map_w; j++) {
					if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123) {
						das.writeByte(j);
						das.writeByte(i);
						// Cells holding 121..123 are stored as x, y and an offset of 0..2.
						das.writeByte(map_dynamic[i][j] - 121);
					}
				}
			}
			k = 0;
			for (int i = 0; i < ai.map_h; i++) {
				for (int j = 0; j < ai.map_w; j++) {
					if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200) {
						k++;
					}
				}
			}
			das.writeInt(k);
			for (int i = 0; i < ai.map_h; i++) {
				for (int j = 0; j < ai.map_w; j++) {
					if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200) {
						das.writeByte(j);
						das.writeByte(i);
						// Cells holding 1001..1200 are stored as an offset of 0..199. Offsets
						// above 127 go out as negative bytes, so loadGame masks them with 255. For
						// example, 1150 is written as 149.
						das.writeByte(map_dynamic[i][j] - 1001);
					}
				}
			}
			// This clears the pending-bit count before the bit-packed arrays begin.
			sba_k = 0;
			
			saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 0x10000); // 18 bit raw
			saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 0x10000); // 18 bit raw
			for (int i = 1; i <= 4; i++) {
				saveArray(null, un_groups[i], null, null, 7, 0, 51, 0); // 7 bit raw
			}
			int off = 0;
			// un holds 72 slices of 101 bytes each, and only entries 1..100 of each slice are
			// saved. A slice whose bit width in misc_data_off[8] is 0 is skipped here, and
			// loadGame zeroes it instead.
			for (int i = 0; i < 72; i++) {
				if (misc_data[misc_data_off[8] + i] > 0) {
					saveArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 255); // misc_data[misc_data_off[8] + i] bit raw
				}
				off += 101;
			}
			saveArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1); // 5 bit raw
			saveArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1); // 6 bit raw
			saveArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1); // 7 bit raw
			saveArray(null, ai.fire_x, null, null, 7, 0, 400, 0); // 7 bit raw
			saveArray(null, ai.fire_y, null, null, 7, 0, 400, 0); // 7 bit raw
			saveArray(null, ai.fire_dx, null, null, 5, 0, 400, 16); // 5 bit raw
			saveArray(null, ai.fire_dy, null, null, 5, 0, 400, 16); // 5 bit raw
			saveArray(null, ai.fire_subj, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_obj, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_orient, null, null, 5, 0, 400, 0); // 5 bit raw
			saveArray(null, ai.fire_step, null, null, 5, 0, 400, 1); // 5 bit raw
			saveArray(null, ai.fire_length, null, null, 5, 0, 400, 1); // 5 bit raw
			saveArray(null, ai.fire_height, null, null, 5, 0, 400, 1); // 5 bit raw
			saveArray(null, ai.fire_type, null, null, 5, 0, 400, 1); // 5 bit raw
			saveArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0); // 1 bit raw
			saveArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0); // 5 bit raw
			saveArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0); // 5 bit raw
			saveArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0); // 1 bit raw
			saveArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0); // 1 bit raw
			saveArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1); // 5 bit raw
			saveArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1); // 5 bit raw
			saveArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1); // 5 bit raw
			saveArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1); // 24 bit raw
			saveArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1); // 24 bit raw
			saveArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1); // 24 bit raw 
			// Leftover bits are flushed as one final byte, packed into the high end. For example,
			// with sba_k = 3 the shift is 5, so those 3 bits land in bits 7..5.
			if (sba_k > 0) {
				das.write((int) (sba_l << (8 - sba_k)));
			}

			das.writeByte(create_set_save);
			das.writeByte(ai.gai_attack_full_wait);
			byte[] data = baos.toByteArray();
			das.close();

			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		} catch (Exception e) {
		}
	}
	void loadGame() {
		try {
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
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
						for (int i = 0; i < 4; i++) {
							for (int j = 0; j < 128; j++) canv.dark_fog[0][i][j] = dis.readInt();
						}
					} else if (canv.PORT_FOG < 3) {
						for (int i = 0; i < 4; i++) {
							for (int j = 0; j < 128; j++) canv.dark_fog_cast[i][j] = dis.readInt();
						}
					}
					int k = dis.readInt();
					for (int i = 0; i < k; i++) {
						int x = dis.readByte();
						int y = dis.readByte();
						map_dynamic[y][x] = (short) (121 + dis.readByte());
					}
					k = dis.readInt();
					for (int i = 0; i < k; i++) {
						int x = dis.readByte();
						int y = dis.readByte();
						// The mask undoes the sign of offsets above 127, which saveGame wrote as
						// negative bytes.
						map_dynamic[y][x] = (short) (1001 + (dis.readByte() & 255));
					}
					sba_k = 0;
					loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 0x10000); // 18 bit raw
					loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 0x10000); // 18 bit raw
					for (int i = 1; i <= 4; i++) {
						loadArray(null, un_groups[i], null, null, 7, 0, 51, 0); // 7 bit raw
					}
					int off = 0;
					for (int i = 0; i < 72; i++) {
						if (misc_data[misc_data_off[8] + i] > 0) {
							// The last argument is masked with 255 so the table byte is read as
							// 0..255.
							loadArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 255); // misc_data[misc_data_off[8] + i] bit raw
						} else {
							for (int j = 1; j < 101; j++) un[off + j] = 0;
						}
						off += 101;
					}
					loadArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1); // 5 bit raw
					loadArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1); // 6 bit raw
					loadArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1); // 7 bit raw
					loadArray(null, ai.fire_x, null, null, 7, 0, 400, 0); // 7 bit raw
					loadArray(null, ai.fire_y, null, null, 7, 0, 400, 0); // 7 bit raw
					loadArray(null, ai.fire_dx, null, null, 5, 0, 400, 16); // 5 bit raw
					loadArray(null, ai.fire_dy, null, null, 5, 0, 400, 16); // 5 bit raw
					loadArray(null, ai.fire_subj, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_obj, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_orient, null, null, 5, 0, 400, 0); // 5 bit raw
					loadArray(null, ai.fire_step, null, null, 5, 0, 400, 1); // 5 bit raw
					loadArray(null, ai.fire_length, null, null, 5, 0, 400, 1); // 5 bit raw
					loadArray(null, ai.fire_height, null, null, 5, 0, 400, 1); // 5 bit raw
					loadArray(null, ai.fire_type, null, null, 5, 0, 400, 1); // 5 bit raw
					loadArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0); // 1 bit raw
					loadArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0); // 5 bit raw
					loadArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0); // 5 bit raw
					loadArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0); // 1 bit raw
					loadArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0); // 1 bit raw
					loadArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1); // 5 bit raw
					loadArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1); // 5 bit raw
					loadArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1); // 5 bit raw
					loadArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1); // 24 bit raw
					loadArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1); // 24 bit raw
					loadArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1); // 24 bit raw
					
					// setPreset runs before gai_attack_full_wait is read, so the preset cannot
					// overwrite that value.
					create_set_save = dis.readByte();
					ai.setPreset(create_set_save);
					ai.gai_attack_full_wait = dis.readByte();
				} catch (Exception e) {
				}
				if (dis != null) {
					dis.close();
				}
			}
			managerRms.closeRecordStore();

			un_groups[0][50] = 0;
			// upgrades_made holds 48 flags. Bits 0..23 check units 1..50 and bits 24..47 check
			// units 51..100; for example, i = 30 scans j = 51..100.
			for (int i = 0; i < 48; i++) {
				if ((ai.upgrades_made & (1L << i)) != 0) {
					boolean to_make = true;
					for (int j = i / 24 * 50 + 1; j <= (i / 24 + 1) * 50; j++) {
						// The first test holds when slice 54 is neither 0 nor -1. A match means a
						// unit in that half already carries upgrade i, so setUpgrade is skipped.
						if ((un[j + 5454] + 1 & 0xff) > 1 && (un[j + 5656] == 4 || un[j + 5656] == 12) && un[j + 6868] == i) {
							to_make = false;
							break;
						}
					}
					if (to_make) {
						ai.setUpgrade(i);
					}
				}
			}
			for (int i = 0; i < 2; i++) {
				ai.calcEnergy(i);
			}
			for (int i = 1; i < 101; i++) {
				un[i + 5151] = -1;
			}
			// Map cells are rebuilt from unit state rather than saved. Each unit with a nonzero
			// slice 54 stamps -i over a rectangle whose size comes from arr_i_byte[18] and [19],
			// starting at the origin in slices 63 and 64.
			for (int i = 1; i <= 100; i++) {
				if (un[i + 5454] != 0) {
					for (int x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++) {
						for (int y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++) {
							map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short) -i;
						}
					}
				}
			}
			// These run after the footprints are stamped, so a cell already taken is never
			// overwritten.
			for (byte i = 1; i <= 100; i++) {
				if (un[i + 1616] != 0) {
					if (map_dynamic[un[i + 101]][un[i]] == 0) {
						map_dynamic[un[i + 101]][un[i]] = i;
					}

					// When flag 16 is set in slice 28, 127 is placed at an offset taken from the
					// misc_data_off[1] table, but only if that cell is empty.
					if ((un[i + 2828] & 16) != 0) {
						if (map_dynamic[un[i + 101] + misc_data[misc_data_off[1] + 8 + un[i + 404]]]
								[un[i] + misc_data[misc_data_off[1] + un[i + 404]]] == 0) {
							map_dynamic[un[i + 101] + misc_data[misc_data_off[1] + 8 + un[i + 404]]]
									[un[i] + misc_data[misc_data_off[1] + un[i + 404]]] = 127;
						}
					}
				}
			}
			ai.fillHash();

			loadTick();
			// When the stored tick is ahead of the restored game tick, saved_overplay is
			// incremented and the stored tick is lowered to match.
			if (saved_tick > canv.global_tick) {
				saved_overplay++;
				saved_tick = canv.global_tick;
				saveTick();
			}
			if (canv.PORT_FOG < 2) {
				ai.clearFog();
			}
			if (game_type_curr == 0) {
				difficulty = saved_diff_camp;
			} else {
				difficulty = saved_diff_cust;
			}
			for (byte i = 0; i < 3; i++) {
				if (ai.gai_base_type[i] > 0) {
					// Table 108 holds start offsets into table 107, so the entry count is the next
					// start minus this start. For example, starts of 4 and 9 give 5 entries, and
					// that count is kept in slot 50.
					ai.gai_base_bu[i][50] = (byte) (misc_data[misc_data_off[108] + ai.gai_base_type[i] + 1] - misc_data[misc_data_off[108] + ai.gai_base_type[i]]);
					for (byte j = 0; j < ai.gai_base_bu[i][50]; j++) {
						ai.gai_base_bu[i][j] = ai.bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108] + ai.gai_base_type[i]] + j]];
					}
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns false instead of propagating when the draw throws. The transform argument is always
	 * 0.
	 */
	boolean drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
		boolean result = false;
		try {
			g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
		byte shift = 0;
		g.fillRect(x_src, y_src, width, height + shift);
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

    void renderObj(int obj_type, int o_x, int o_y, int layer, int obj_id) {
        int cur_slot = 0;
        int cur_slot_item = -1;
        int obj_damage = 0;
        // obj_damage stays 0 for obj_id <= 0 and is 7 when field 5454 is -1.
        if (obj_id > 0) {
            if (un[obj_id + 5454] == -1) {
                obj_damage = 7;
            } else {
                // By precedence the subtraction sits only in the false branch. With bit 0 of field
                // 6060 set the value is 4; otherwise, for example, field 5454 = 50 and a table
                // value of 100 give 7 - 50*4/100 = 5.
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ? 4 : 7 - (un[obj_id + 5454] & 255) * 4 / (misc_data[misc_data_off[59] + obj_type] & 255), 4, 7);
            }
        }
        int idx = canv.arr_i_short[14][obj_type];
        while (idx <= canv.arr_i_short[15][obj_type]) {
            int o_i_cur = canv.arr_i_short[16][idx];
            if (canv.arr_i_byte[24][idx] == 2) {
                if (obj_type < 15) {
                    switch (canv.arr_i_byte[25][idx]) {
                        case 1:
                            if (layer == 1 && canv.arr_i_byte[23][idx] == 2 && un[obj_id + 6969] >= 0 && un[obj_id + 6969] < misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + obj_type]]) {
                                int anim_cur = o_i_cur + un[obj_id + 7070];
                                int anim_x = o_x + canv.arr_i_short[17][idx];
                                byte[][] arr_i_byte = canv.arr_i_byte;
                                o_i_cur = 20;
                                renderAnimation(anim_cur, anim_x, o_y + arr_i_byte[20][idx], un[obj_id + 6969], -1);
                            }
                            break;
                        case 2:
                            if (layer == 1 && canv.arr_i_byte[23][idx] == 1) {
                                int anim_cur = un[obj_id + 7070] + o_i_cur;
                                int anim_x = canv.arr_i_short[17][idx] + o_x;
                                byte[][] arr_i_byte = canv.arr_i_byte;
                                o_i_cur = 20;
                                renderSprite(anim_cur, anim_x, arr_i_byte[20][idx] + o_y);
                            }
                            break;
                        case 10:
                            if (layer == 1 && ((un[obj_id + 6060] & 1) != 0 || un[obj_id + 7171] == 0 || ((misc_data[misc_data_off[94] + obj_type] % 3 > 0 || obj_type == 4 || obj_type == 12) && un[obj_id + 6868] < 0))) {
                                if (canv.arr_i_byte[23][idx] == 1) {
                                    renderSprite(o_i_cur, canv.arr_i_short[17][idx] + o_x, canv.arr_i_byte[20][idx] + o_y);
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    // cur_slot_item counts consecutive entries sharing a slot and restarts at 0
                    // when the slot changes. The -1 start gives the first slot-0 entry item 0.
                    if (canv.arr_i_byte[25][idx] != cur_slot) {
                        cur_slot = canv.arr_i_byte[25][idx];
                        cur_slot_item = 0;
                    } else {
                        cur_slot_item++;
                    }
                    // For types 134–143, entries 0–8 of touch row 2 are reset to -1 at the first
                    // entry of slot 15.
                    if (obj_type >= 134 && obj_type < 144 && cur_slot == 15 && cur_slot_item == 0) {
                        for (int k = 0; k <= 8; k++) {
                            this.touch_coords[2][k] = -1;
                        }
                    }
                    switch (obj_type) {
                        case 133:
                            renderPanelTop(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 134:
                            renderPanelBottom(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 135:
                            renderPanelUnits(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 136:
                            renderPanelBuildings(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 137:
                            renderPanelLabs(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 138:
                            renderPanelName(cur_slot, o_i_cur, canv.arr_i_short[17][idx] + o_x, canv.arr_i_byte[20][idx] + o_y);
                            break;
                        case 139:
                            if (this.panel_is_text) {
                                renderPanelText(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                                break;
                            }
                            renderPanelMenu(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 140:
                            renderPanelDialog(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 141:
                            renderPanelStat(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 142:
                            renderPanelMission(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 143:
                            renderPanelMaps(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 144:
                            renderPanelSoftkeys(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 145:
                            renderPanelContextTouch(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                    }
                }
            } else if (canv.arr_i_byte[24][idx] == layer || obj_type >= 133) {
                // Entries with a value <= 0 always draw. On layer 0 a positive value must equal
                // obj_damage, on layer 1 it must not exceed it, and other layers ignore it.
                if (canv.arr_i_byte[25][idx] <= 0 || ((layer != 0 || canv.arr_i_byte[25][idx] == obj_damage) && (layer != 1 || canv.arr_i_byte[25][idx] <= obj_damage))) {
                    if (canv.arr_i_byte[23][idx] == 0) {
                        renderElement(o_i_cur, canv.arr_i_short[17][idx] + o_x, canv.arr_i_byte[20][idx] + o_y);
                    } else if (canv.arr_i_byte[23][idx] == 1) {
                        renderSprite(o_i_cur, canv.arr_i_short[17][idx] + o_x, canv.arr_i_byte[20][idx] + o_y);
                    } else if (canv.arr_i_byte[23][idx] == 2 && un[obj_id + 7171] != 0 && (un[obj_id + 6060] & 1) == 0 && ((misc_data[misc_data_off[94] + obj_type] % 3 <= 0 && obj_type != 4 && obj_type != 12) || un[obj_id + 6868] >= 0)) {
                        // Adding obj_type and obj_id to the tick offsets the animation phase
                        // between objects.
                        renderAnimation(o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx], canv.global_tick + obj_type + obj_id, -1);
                    }
                }
            }
            idx++;
        }
        // Queued text is drawn after every entry, so it lands above the object's graphics.
        if (DrawText.i_S2D_ParamsIndex > 0) {
            this.text_new_.renderString(this.buf_g[this.buf_cur]);
        }
    }

    void renderUnit(int uns_cur, int un_x, int un_y) {
        int draw_x = un_x + this.un[uns_cur + 202];
        int draw_y = un_y + this.un[uns_cur + 303];
        if (this.un[uns_cur + 1616] > 0 && uns_cur > this.canv.own_clan * 50 && uns_cur <= (this.canv.own_clan + 1) * 50 && (this.un[uns_cur + 2929] & 1) != 0) {
            renderSprite(1811 + (3 - this.misc_data[this.misc_data_off[57] + this.un[uns_cur + 2323]]), draw_x - 90, draw_y - 60);
        }
        int un_scen;
        if (this.un[uns_cur + 1414] >= 10) {
            // Values of 10 and up in field 1414 map directly to scenario 231 onward, so 10 gives
            // 231 and 12 gives 233.
            un_scen = (this.un[uns_cur + 1414] + 231) - 10;
        } else {
            int base_scen = this.ai.getScen(this.un[uns_cur + 2323], this.un[uns_cur + 1414]);
            // Mask 15 matches types 0–3, since the shift count is taken mod 32. It adds 8 when
            // field 1414 is 0 and any of bits 0–2 of field 2828 is set.
            int shifted_scen = base_scen + ((((1 << this.un[uns_cur + 2323]) & 15) != 0 && this.un[uns_cur + 1414] == 0 && (this.un[uns_cur + 2828] & 7) != 0) ? 8 : 0);
            un_scen = shifted_scen + this.un[uns_cur + 404];
        }
        int scen_length = this.canv.arr_i_short[12][un_scen] - this.canv.arr_i_short[11][un_scen] + 1;
        boolean under_frame;
        // The box spans the group and cursor corners inclusively in either direction. group_x < 0
        // turns it off, and only own-clan units can be inside it.
        if (this.group_x < 0 || uns_cur <= this.canv.own_clan * 50 || uns_cur > (this.canv.own_clan + 1) * 50 || Math.min((int) this.group_x, (int) this.cur_x) > this.un[uns_cur + 0] || Math.max((int) this.group_x, (int) this.cur_x) < this.un[uns_cur + 0] || Math.min((int) this.group_y, (int) this.cur_y) > this.un[uns_cur + 101] || Math.max((int) this.group_y, (int) this.cur_y) < this.un[uns_cur + 101]) {
            under_frame = false;
        } else {
            under_frame = true;
        }
        // A frame counter at or past the scenario length falls back to the first frame.
        int usc_frame = this.canv.arr_i_short[11][un_scen] + (this.un[uns_cur + 1313] < scen_length ? this.un[uns_cur + 1313] : (byte) 0);
        // Units above 50 use image 9 in place of image 8.
        renderUnitFrame(uns_cur, this.canv.arr_i_short[13][usc_frame], this.canv.arr_i_byte[15][usc_frame] + draw_x, this.canv.arr_i_byte[16][usc_frame] + draw_y, uns_cur >= 51);
        if (this.un[uns_cur + 1616] > 0 && (uns_cur - 1) / 50 == this.canv.own_clan && ((this.un[uns_cur + 2929] & 1) != 0 || this.cur_dyn == uns_cur || under_frame)) {
            renderSprite((this.misc_data[this.misc_data_off[42] + this.un[uns_cur + 2323]] - 30) / 12 + 1854, draw_x - 90, draw_y - 60);
            // The fill width scales with current over maximum life. For example, max 54 and life
            // 27 give ((54-30)/12*2+12)*27/54 = 16*27/54 = 8.
            this.life_w = (((((this.misc_data[this.misc_data_off[42] + this.un[uns_cur + 2323]] - 30) / 12) * 2) + 12) * this.un[uns_cur + 1616]) / this.misc_data[this.misc_data_off[42] + this.un[uns_cur + 2323]];
            // This picks one of three fill elements. With max 54, life 54 gives 53*3/54 = 2
            // (element 1397), life 27 gives 1 (1398), and life 1 gives 0 (1399).
            this.life_type = ((this.un[uns_cur + 1616] - 1) * 3) / this.misc_data[this.misc_data_off[42] + this.un[uns_cur + 2323]];
            renderElement((1399 - this.life_type), this.life_x, this.life_y);
        }
        if (this.un[uns_cur + 1616] > 0) {
            if (this.cur_dyn == uns_cur && this.cur_dyn_sel_anim >= 0) {
                // Negative ticks are clamped to 0, because Java's % would give a negative frame
                // offset in renderAnimation.
                renderAnimation(this.cur_dyn_sel_anim, draw_x, draw_y, Math.max((int) this.cur_dyn_tick, 0), -1);
            }
            if (under_frame) {
                // Types in mask 16447 (bits 0–5 and 14) use animation 253; all other types use
                // 254.
                renderAnimation((((1 << this.un[uns_cur + 2323]) & 16447) == 0 ? 1 : 0) + 253, draw_x, draw_y, Math.max((int) this.cur_dyn_tick, 0), -1);
            }
        }
    }

    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change) {
        byte painting_flag = 7;
        // renderElement reads this to swap image 8 for image 9. It is reset at the end so later
        // draws use image 8 again.
        this.rifle_img_change = img_change;
        for (int idx = 0; idx < 3; idx++) {
            byte old_flag = painting_flag;
            // Starting from bits 0–2, each of bits 0–2 of field 2828 adds one layer bit, taken
            // from table 54 when the bit is clear and from table 55 when it is set.
            painting_flag = (byte) ((1 << this.misc_data[this.misc_data_off[((this.un[uns_cur + 2828] >> idx) & 1) + 54] + idx]) | old_flag);
        }
        int part_idx = this.canv.arr_i_short[8][un_cur];
        while (part_idx <= this.canv.arr_i_short[9][un_cur]) {
            if ((((1 << this.canv.arr_i_byte[13][part_idx]) & painting_flag) != 0)) {
                int un_i_cur = this.canv.arr_i_short[10][part_idx];
                byte slot = this.misc_data[this.misc_data_off[53] + this.canv.arr_i_byte[13][part_idx]];
                if (slot > 0) {
                    // Type 17 draws none of its slotted parts.
                    if (this.un[uns_cur + 2323] == 17) {
                        part_idx++;
                        continue;
                    }
                    // slot*101 selects another field row of the same unit, so the part index is
                    // shifted by that row's value minus the unit's value at 404.
                    un_i_cur += this.un[404 + uns_cur + (slot * 101)] - this.un[uns_cur + 404];
                }
                if (this.canv.arr_i_byte[12][part_idx] == 0) {
                    renderElement(un_i_cur, this.canv.arr_i_byte[10][part_idx] + un_x, this.canv.arr_i_byte[11][part_idx] + un_y);
                } else if (this.canv.arr_i_byte[12][part_idx] == 1) {
                    renderSprite(un_i_cur, this.canv.arr_i_byte[10][part_idx] + un_x, this.canv.arr_i_byte[11][part_idx] + un_y);
                } else {
                    if (this.canv.arr_i_byte[13][part_idx] <= 2) {
                        renderAnimation(un_i_cur, this.canv.arr_i_byte[10][part_idx] + un_x, this.canv.arr_i_byte[11][part_idx] + un_y, this.canv.global_tick + uns_cur, -1);
                    } else if (this.un[(slot * 101) + 2525 + uns_cur] <= this.canv.arr_i_short[6][un_i_cur] - this.canv.arr_i_short[5][un_i_cur]) {
                        byte old_flag = painting_flag;
                        // While a one-shot animation is still playing, this layer bit from table
                        // 54 is cleared. Later parts of this frame on that layer are hidden;
                        // earlier parts are already drawn.
                        painting_flag = (byte) (((byte) (~(1 << this.misc_data[this.misc_data_off[54] + this.canv.arr_i_byte[13][part_idx] + -3]))) & old_flag);
                        renderAnimation(un_i_cur, this.canv.arr_i_byte[10][part_idx] + un_x, this.canv.arr_i_byte[11][part_idx] + un_y, this.un[(slot * 101) + 2525 + uns_cur], -1);
                    }
                }
            }
            part_idx++;
        }
        this.rifle_img_change = false;
    }

    void renderUnitFlame(int uns_cur, int un_x, int un_y) {
        int draw_x = un_x + this.un[uns_cur + 202];
        int draw_y = un_y + this.un[uns_cur + 303];
        int un_scen = this.ai.getScen(this.un[uns_cur + 2323], this.un[uns_cur + 1414]) + this.un[uns_cur + 404];
        int scen_length = this.canv.arr_i_short[12][un_scen] - this.canv.arr_i_short[11][un_scen] + 1;
        int usc_frame = this.canv.arr_i_short[11][un_scen] + (this.un[uns_cur + 1313] < scen_length ? this.un[uns_cur + 1313] : (byte) 0);
        for (int i = 0; i < 3; i++) {
            // A flame is drawn only for slots whose table-34 entry for this type is 10 and whose
            // bit in field 2828 is set.
            if (this.misc_data[this.misc_data_off[34] + (this.un[uns_cur + 2323] * 3) + i] == 10 && (this.un[uns_cur + 2828] & (1 << i)) != 0) {
                // uns_cur is passed so that animation 59 can read this unit's fire orientation.
                renderAnimation((59 + ((this.un[uns_cur + 2929] >> 7) & 1)), this.canv.arr_i_byte[15][usc_frame] + draw_x, this.canv.arr_i_byte[16][usc_frame] + draw_y, this.un[(i * 101) + 2525 + uns_cur], uns_cur);
            }
        }
    }

    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id) {
        try {
            // Ticks wrap over the inclusive frame range. For example, frames 100–103 with tick 9
            // give 100 + 9 % 4 = 101.
            int sprite_cur = this.canv.arr_i_short[5][an_cur] + (an_tick % ((this.canv.arr_i_short[6][an_cur] - this.canv.arr_i_short[5][an_cur]) + 1));
            // Only animation 59 bends elements around its x; animation 60 is drawn plainly.
            if (an_cur == 59) {
                this.firebat_anim_x = an_x;
                this.firebat_anim_orient = this.ai.fire_orient[un_id];
            }
            if (this.canv.arr_i_byte[9][sprite_cur] == 0) {
                renderElement(this.canv.arr_i_short[7][sprite_cur], this.canv.arr_i_byte[7][sprite_cur] + an_x, this.canv.arr_i_byte[8][sprite_cur] + an_y);
            } else {
                renderSprite(this.canv.arr_i_short[7][sprite_cur], this.canv.arr_i_byte[7][sprite_cur] + an_x, this.canv.arr_i_byte[8][sprite_cur] + an_y);
            }
            // Setting -1000 switches the renderElement transform off again for later draws.
            this.firebat_anim_x = -1000;
        } catch (Exception e) {
        }
    }

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y) {
        if (this.canv.PORT_SHADOWS || sprite_cur < 2307) {
            int per_cur = this.canv.arr_i_short[0][sprite_cur];
            while (per_cur <= this.canv.arr_i_short[1][sprite_cur]) {
                int pe_i_cur = this.canv.arr_i_short[2][per_cur];
                if (this.canv.arr_i_byte[6][per_cur] == 0) {
                    renderElement(pe_i_cur, this.canv.arr_i_short[3][per_cur] + sprite_x, this.canv.arr_i_short[4][per_cur] + sprite_y);
                } else {
                    renderSprite(pe_i_cur, this.canv.arr_i_short[3][per_cur] + sprite_x, this.canv.arr_i_short[4][per_cur] + sprite_y);
                }
                // The first part of bar sprites 1854–1867 fixes the life fill position, one pixel
                // inside.
                if (per_cur == this.canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867) {
                    this.life_x = this.canv.arr_i_short[3][per_cur] + sprite_x + 1;
                    this.life_y = this.canv.arr_i_short[4][per_cur] + sprite_y + 1;
                }
                per_cur++;
            }
        }
    }

    void renderElement(int el_cur, int elem_x, int elem_y) {
        if (this.canv.PORT_SHADOWS || el_cur < 2166) {
            byte img_type = this.canv.arr_i_byte[0][el_cur];
            try {
                // Bytes are read as 0–255 throughout by masking with 255.
                int img_num = img_type & 255;
                if (this.firebat_anim_x > -1000) {
                    int src_x = elem_x;
                    // For example, anchor 100, element x 130 and table value 10 move y by
                    // 30*10/100 = 3.
                    elem_y += ((src_x - this.firebat_anim_x) * this.misc_data[this.misc_data_off[14] + 32 + this.firebat_anim_orient]) / 100;
                    // x is scaled about the anchor by a percentage, using the element centre.
                    // Width 20 and scale 50 give (30-15+10)*50/100 = 12, so x = 100 + 12 - 10 + 15
                    // = 117.
                    elem_x = this.firebat_anim_x + ((((src_x - this.firebat_anim_x) - 15) + ((this.canv.arr_i_byte[3][el_cur] & 255) / 2)) * this.misc_data[this.misc_data_off[14] + this.firebat_anim_orient] / 100) + -((this.canv.arr_i_byte[3][el_cur] & 255) / 2) + 15;
                }
                int draw_x = elem_x + this.dyn_dx + 15;
                int draw_y = elem_y + this.dyn_dy + 10;
                // With double painting, the canvas offset is removed unless move_element is set.
                if (this.canv.PORT_DOUBLE_PAINT && !this.move_element) {
                    draw_x -= this.canv.draw_dx;
                    draw_y -= this.canv.draw_dy;
                }
                if (img_num == 43) {
                    this.buf_g[this.buf_cur].setColor(Graph.COLOR[this.canv.arr_i_byte[5][el_cur] & 255]);
                    drawLine(this.buf_g[this.buf_cur], draw_x + (this.canv.arr_i_byte[1][el_cur] & 255), draw_y + (this.canv.arr_i_byte[2][el_cur] & 255), draw_x + (this.canv.arr_i_byte[3][el_cur] & 255), draw_y + (this.canv.arr_i_byte[4][el_cur] & 255));
                } else if (img_num == 44) {
                    this.buf_g[this.buf_cur].setColor(Graph.COLOR[this.canv.arr_i_byte[5][el_cur] & 255]);
                    drawRect(this.buf_g[this.buf_cur], draw_x + (this.canv.arr_i_byte[1][el_cur] & 255), draw_y + (this.canv.arr_i_byte[2][el_cur] & 255), this.canv.arr_i_byte[3][el_cur] & 255, this.canv.arr_i_byte[4][el_cur] & 255);
                } else if (img_num == 45) {
                    this.buf_g[this.buf_cur].setColor(Graph.COLOR[this.canv.arr_i_byte[5][el_cur] & 255]);
                    fillRect(this.buf_g[this.buf_cur], draw_x + (this.canv.arr_i_byte[1][el_cur] & 255), draw_y + (this.canv.arr_i_byte[2][el_cur] & 255), this.canv.arr_i_byte[3][el_cur] & 255, this.canv.arr_i_byte[4][el_cur] & 255);
                } else if (img_num == 46) {
                    this.buf_g[this.buf_cur].setColor(Graph.COLOR[this.canv.arr_i_byte[5][el_cur] & 255]);
                    // Type 46 coordinates are stored in units of 4 pixels, so a stored 5 becomes
                    // 20.
                    drawRect(this.buf_g[this.buf_cur], draw_x + ((this.canv.arr_i_byte[1][el_cur] & 255) << 2), draw_y + ((this.canv.arr_i_byte[2][el_cur] & 255) << 2), (this.canv.arr_i_byte[3][el_cur] & 255) << 2, (this.canv.arr_i_byte[4][el_cur] & 255) << 2);
                } else {
                    // Life fill elements 1397–1402 take their width from life_w instead of the
                    // stored width.
                    if (!drawRegion(this.buf_g[this.buf_cur], this.canv.img[0][((img_num == 8 && this.rifle_img_change) ? 1 : 0) + img_num], this.canv.arr_i_byte[1][el_cur] & 255, this.canv.arr_i_byte[2][el_cur] & 255, (el_cur < 1397 || el_cur > 1402) ? this.canv.arr_i_byte[3][el_cur] & 255 : this.life_w, this.canv.arr_i_byte[4][el_cur] & 255, draw_x, draw_y, 20)) {
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Starts a gesture. The resets below make each press begin with no drag, no direction, no edge
     * scrolling and no tapped cell (touch_x is -1 off the map).
     */
    void pointerPressed_(int x, int y) {
        bDragAllow = bMove = false;
        touch_x = -1;
        touch_dragged = false;
        touch_coord_x = x;
        touch_coord_y = y;
        this.touch_drag_count_diff = this.touch_drag_count = 0;
        touch_drag_dir = -1;

        cur_x_old = cur_x;
        cur_y_old = cur_y;
        if (canv.game_state == 1 && panel_curr == -1) {
            touch_x = (byte) this.ai.putInConstraints(x / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
            // когда карта прокручена до низа, ряды тайлов выравниваются по нижнему краю экрана
            touch_y = (byte) this.ai.putInConstraints(((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h
                    ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20
                    : 0) + y) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);


            if (cur_bu >= 0) {
                if (cur_x >= cur_x_old
                        && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu]
                        && cur_y >= cur_y_old
                        && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                    cur_x = cur_x_old;
                    cur_y = cur_y_old;
                } else {
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                }
            }
        }
        // A press in the left soft-button corner does nothing here; that button acts only on
        // release.
        if (x >= touch_coords[2][10] || y < touch_coords[1][10]) {
            // The right soft-button corner fires nothing on press. It allows a drag only on the
            // bare map, with no panel, building, rally, group pointer or selected group.
            if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                if (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0) {
                    bDragAllow = true;
                }
                return;
            }
            bDragAllow = true;
            switch (canv.game_state) {
                case 0:
                    for (byte i = 0; i < 12; ++i) {
                        // The mask 340 is binary 101010100, so only indices 2, 4, 6 and 8 fire on
                        // press; these are the same codes edge scrolling uses. Release tests the
                        // opposite bit, so each button fires exactly once per tap.
                        if ((340 >> i & 0x1) != 0 && x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                            touchKeyCode(i);
                            break;
                        }
                    }
                    if (canv.key_code == 2) {
                        // Jump to top
                        menu_pos = menu_first_line;
                    }
                    if (canv.key_code == 8) {
                        // Jump to bottom
                        menu_pos = menu_first_line + menu_on_screen_count
                                - 1;
                    }
                    break;

                case 1:
                    if (panel_curr == -1) {
                        {
                            int i;
                            for (i = 0; i < 4; ++i) {
                                // Section 66 lists four button indices. The first three fire their
                                // own index on press. The fourth fires code 10, and only on
                                // release.
                                if (x >= touch_coords[0][misc_data[misc_data_off[66] + i]] && x < touch_coords[0][misc_data[misc_data_off[66] + i]] + touch_coords[2][misc_data[misc_data_off[66] + i]] && y >= touch_coords[1][misc_data[misc_data_off[66] + i]] && y < touch_coords[1][misc_data[misc_data_off[66] + i]] + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                    if (i < 3) {
                                        touchKeyCode(misc_data[misc_data_off[66] + i]);
                                    }
                                    break;
                                }
                            }
                            if (i >= 4) {
                                for (i = 2; i <= 8; i += 2) {
                                    if (x >= touch_coords[0][i]
                                            && x < touch_coords[0][i] + touch_coords[2][i]
                                            && y >= touch_coords[1][i]
                                            && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        break;
                                    }
                                }
                                // A hit on a context button that is not active in the current
                                // state counts as a miss, so the edge-scroll check still runs. A
                                // hit on an active one suppresses scrolling, and its action
                                // happens on release. Button 6 is never active here.
                                if (i <= 8 && (i != 8 || un_groups[0][50] <= 0) && (i != 2 || context_type <= 0) && (i != 4 || context_type <= 1 || !context_menu_open)) {
                                    i = 9;
                                }
                                // bMove stops the release from moving the cursor to an edge tap
                                // that only scrolled the map.
                                if (i > 8) {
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
                        }
                        return;
                    } else {
                        for (byte i = 0; i < 12; ++i) {
                            if ((340 >> i & 0x1) != 0 && x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                touchKeyCode(i);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void pointerDragged_(int x, int y) {
        // A drag begins once either axis moves 10 pixels. touch_dragged then stays true for the
        // rest of the gesture, even if the finger comes back. Clearing key_code drops any key the
        // press had set.
        if (bDragAllow && (touch_dragged || Math.abs(this.touch_coord_x - x) >= 10 || Math.abs(this.touch_coord_y - y) >= 10)) {
            touch_dragged = true;
            canv.key_code = -1;
            switch (canv.game_state) {
                case 0:
                    touchKeyCode((byte) -1);
                    // Bit menu_curr of the section 89 bitset marks text screens. For example, menu
                    // 12 reads byte 1, bit 4.
                    boolean menu_texted = (misc_data[misc_data_off[89]
                            + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0;
                    if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) {
                        // The first axis to pass 10 pixels fixes the direction for the whole drag,
                        // and a tie goes vertical.
                        touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
                    }
                    if (touch_drag_dir != -1) {
                        // Counts whole steps, truncated toward zero. Dragging up or right is
                        // positive. For example, 45 pixels up at speed 15 gives 3 steps, and 70
                        // pixels right gives 2.
                        touch_drag_count_diff =
                                touch_drag_dir == 0 ? (touch_coord_y - y) / (!menu_texted ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT) :
                                        (x - touch_coord_x) / 30;
                    }
                    break;

                case 1:
                    if (panel_curr == -1) {
                        // Only y is clamped to the screen first; x is clamped later as a map
                        // column.
                        y = this.ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
                        cur_x = (byte) this.ai.putInConstraints(x / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
                        // When the map is scrolled to the bottom, the first row is partial. With a
                        // 290-pixel height, 290 % 20 = 10, so 10 pixels are added and y = 10
                        // already maps to the second visible row.
                        cur_y = (byte) this.ai.putInConstraints(((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h
                                ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20
                                : 0) + y) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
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
                            // Marks the group point only when no building, rally or territory aim
                            // is active. touchMiscActions later uses touch_x/touch_y, the cell
                            // under the press, not the current one.
                            if (this.cur_bu < 0 && this.cur_bu_rally == 0 && !cursor_territory_as_aim
                                    && (Math.abs(this.touch_coord_x - x) >= 10
                                    || Math.abs(this.touch_coord_y - y) >= 10)) {
                                this.touch_group_x_set = true;
                            }
                        }
                        // Centers the footprint on the finger and keeps it inside the 16 visible
                        // columns and the visible rows. Touching the right or bottom edge also
                        // scrolls. For example, with scr_x 0 and width 3, cur_x is capped at 13,
                        // covering columns 13 to 15.
                        if (cur_bu >= 0) {
                            cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                            cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                            if (cur_x + canv.arr_i_byte[18][cur_bu] - 1 >= this.ai.scr_x + 16 - 1) {
                                touchKeyCode((byte) 6);
                            } else if (cur_y + canv.arr_i_byte[19][cur_bu]
                                    - 1 >= this.ai.scr_y + this.ai.scr_h_curr - 1) {
                                touchKeyCode((byte) 8);
                            }
                            cur_x = (byte) Math.min(cur_x,
                                    this.ai.scr_x + 16
                                            - canv.arr_i_byte[18][cur_bu]);
                            cur_y = (byte) Math.min(cur_y,
                                    this.ai.scr_y + this.ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
                            bVerifyBuildingArea = true;
                        }
                    } else {
                        touchKeyCode((byte) -1);
                        if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) {
                            touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
                        }
                        if (touch_drag_dir != -1) {
                            // Panel lists move one line per 10 pixels unless they show text.
                            touch_drag_count_diff = touch_drag_dir == 0 ? (touch_coord_y - y) / (!panel_is_text ? (byte) 10 : TOUCH_DRAG_SPEED_TEXT) :
                                    (x - touch_coord_x) / 30;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends a gesture. A tap on a soft button sets bSoft, and only then is the rest of the tap
     * ignored.
     */
    void pointerReleased_(int x, int y) {
        bSoft = false;
        if (!touch_dragged) {
            if (x < touch_coords[0][10] + touch_coords[2][10] && y >= touch_coords[1][10]) {
                // The left soft button sends 10 off the map or inside a panel. On the map it sends
                // 5 when a building is chosen, otherwise 11.
                if (canv.game_state != 1 || panel_curr >= 0) {
                    touchKeyCode((byte) 10);
                } else {
                    iphone_rsk_real = false;
                    if (cur_bu >= 0) {
                        touchKeyCode((byte) 5);
                    } else {
                        touchKeyCode((byte) 11);
                    }
                }
                bSoft = true;
            } else if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                if (canv.game_state == 1) {
                    iphone_rsk_real = true;
                }
                touchKeyCode((byte) 11);

                // With nothing to cancel, the right soft button leaves bSoft false, so the tap
                // still moves the cursor and reaches the map handling below.
                if (canv.game_state != 1 || panel_curr >= 0 || cur_bu_rally != 0 || cur_bu >= 0 || group_x >= 0 || un_groups[0][50] > 0) {
                    bSoft = true;
                }
            }
        }
        // Runs after a drag too, so the cursor follows the release point. Edge-scroll presses skip
        // it.
        if (!this.bSoft && !bMove && canv.game_state == 1 && panel_curr == -1) {
            y = this.ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
            cur_x = (byte) this.ai.putInConstraints(x / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
            cur_y = (byte) this.ai.putInConstraints(((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h
                            ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20
                            : 0) + y) / 20
                            + this.ai.scr_y, 0, this.ai.map_h - 1);

        }
        // bMove is only ever set by a press, so it is cleared once the release has used it.
        bMove = false;
        // A drag never fires buttons. It re-centers the building footprint on the release point,
        // or confirms the group point with code 5.
        if (touch_dragged) {
            if (canv.game_state == 1 && panel_curr == -1) {
                if (cur_bu >= 0) {
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                } else if (group_x >= 0 || this.touch_group_x_set) {
                    touchKeyCode((byte) 5);
                }
            }
            return;
        }
        if (bSoft) {
            return;
        }
        switch (canv.game_state) {
            case 0:
                for (byte i = 0; i < 12; ++i) {
                    if ((340 >> i & 0x1) == 0 && x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                        touchKeyCode(i);
                        break;
                    }
                }
                // In menu 8, buttons 1, 3 and 7 pick rows 0, 1 and 2 and confirm at once.
                if (menu_curr == 8) {
                    switch (touch_key_code) {
                        case 1:
                            menu_pos = menu_first_line;
                            touchKeyCode((byte) 5);
                            touch_pause = (byte) 0;
                            break;

                        case 3:
                            menu_pos = menu_first_line + 1;
                            touchKeyCode((byte) 5);
                            touch_pause = (byte) 0;
                            break;

                        case 7:
                            menu_pos = menu_first_line + 2;
                            touchKeyCode((byte) 5);
                            touch_pause = (byte) 0;
                            break;

                        default:
                            break;
                    }

                } else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0 || menu_curr == 12 || menu_curr == 9 || menu_curr == 62 || menu_curr == 16 || menu_curr == 18) {
                    if (canv.key_code == -1 && menu_curr != 62) {
                        if (x >= 165 && y >= (GreatCanvas.SSZ_H - 150) / 2 && x < 315
                                && y < (GreatCanvas.SSZ_H + 150) / 2) {
                            touchKeyCode((misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0 ? (byte) 10 : (byte) 11);
                            break;
                        }

                    }
                } else {
                    // Rows start 4 pixels above menu_y and are 100 pixels wide. For example, with
                    // menu_y 100 and MENU_INTERVAL 20, y = 130 picks row (130 + 4 - 100) / 20 = 1.
                    if (y >= menu_y - 4 && y < menu_y - 4
                            + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL && x >= 190 && x < 290) {
                        menu_pos = menu_first_line + (y + 4 - menu_y) / MENU_INTERVAL;
                        touchKeyCode((byte) 5);
                        touch_pause = (byte) 0;
                    }
                }
                break;

            case 1:
                if (panel_curr == -1) {
                    {
                        int i;
                        for (i = 0; i < 4; ++i) {
                            if (x >= touch_coords[0][misc_data[misc_data_off[66] + i]] && x < touch_coords[0][misc_data[misc_data_off[66] + i]] + touch_coords[2][misc_data[misc_data_off[66] + i]]
                                    && y >= touch_coords[1][misc_data[misc_data_off[66] + i]] && y < touch_coords[1][misc_data[misc_data_off[66] + i]] + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                if (i >= 3) {
                                    touchKeyCode((byte) 10);
                                }
                                break;
                            }
                        }
                        if (i >= 4) {
                            for (i = 2; i <= 8; i += 2) {
                                if (x >= touch_coords[0][i]
                                        && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i]
                                        && y < touch_coords[1][i] + touch_coords[3][i]) {
                                    break;
                                }
                            }
                            if (i <= 8) {
                                // Button 8 centers on the group. The first tap on button 2 opens
                                // the context menu and the second sets siege mode. Button 4 aims
                                // at the territory while the menu is open.
                                if (i == 8 && un_groups[0][50] > 0) {
                                    this.touch_centry_on_group = true;
                                } else if (i == 2 && context_type > 0) {
                                    if (!context_menu_open) {
                                        context_menu_open = true;
                                    } else {
                                        this.touch_siege_mode = true;
                                        context_menu_open = false;
                                    }
                                } else if (i == 4 && context_type > 1 && this.context_menu_open) {
                                    cursor_territory_as_aim = true;
                                    context_menu_open = false;
                                } else {
                                    i = 9;
                                }
                            }
                            // нажатие мимо контекстных кнопок
                            if (i > 8) {
                                if (this.cur_bu >= 0) {
                                    // Here cur_x already holds the tapped cell. A tap inside the
                                    // footprint at its old place confirms the building with code
                                    // 5. Otherwise the footprint is centered on the tap: width 3
                                    // and column 10 give cur_x 9, covering columns 9 to 11.
                                    if (cur_x >= cur_x_old
                                            && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu]
                                            && cur_y >= cur_y_old
                                            && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                                        cur_x = cur_x_old;
                                        cur_y = cur_y_old;
                                        touchKeyCode((byte) 5);
                                    } else {
                                        cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                                        cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                                    }
                                    bVerifyBuildingArea = true;
                                } else if (canv.key_code == -1 && touch_key_code == -1) {
                                    touchKeyCode((byte) 5);
                                }
                            }
                        }
                    }
                } else {
                    for (byte i = 0; i < 12; ++i) {
                        if ((340 >> i & 0x1) == 0 && x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                            touchKeyCode(i);
                            break;
                        }
                    }
                }
                break;

            case 2:
                for (byte i = 0; i < 12; ++i) {
                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                        touchKeyCode(i);
                        break;
                    }
                }
                if (x >= minimap_x
                        && x <= minimap_x + minimap_w && y >= minimap_y && y <= minimap_y + minimap_h) {
                    // Bounds include the right and bottom edges. For example, a tap 9 pixels right
                    // of minimap_x at scale 2 gives cell minimap_dx + 4.
                    minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
                    minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;
                    touchKeyCode((byte) 5);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Repeating the same code keeps touch_key_taken, so a consumer sees a code again only after it
     * changes.
     */
    void touchKeyCode(byte key) {
        if (touch_key_code != key) {
            touch_key_taken = false;
            touch_key_code = key;
        }
    }

    /**
     * действия, отложенные после нажатия: установка точки группы, центрирование экрана на группе,
     * перевод войск в режим осады
     */
    void touchMiscActions() {
        if (this.touch_group_x_set) {
            this.group_x = this.touch_x;
            this.group_y = this.touch_y;
            this.touch_group_x_set = false;
        }
        if (this.touch_centry_on_group) {
            centryScreenOnGroup();
            touch_centry_on_group = false;
        }
        if (this.touch_siege_mode) {
            // un_groups[0][50] holds the count of selected units in entries 0 to count - 1. A unit
            // is flagged 0x20 only when both 0x60 bits are clear. Its section 52 target must also
            // be non-negative, and above its current value for mode 0 or below it for mode 1.
            for (int j = 0; j < un_groups[0][50]; ++j) {
                if ((un[un_groups[0][j] + 2929] & 0x60) == 0
                        && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] >= 0
                        && (this.context_moves_to_siege == 0
                        && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] > un[un_groups[0][j] + 2323]
                        || this.context_moves_to_siege == 1
                        && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] < un[un_groups[0][j] + 2323])) {
                    un[un_groups[0][j] + 2929] |= 0x20;
                }
            }
            this.touch_siege_mode = false;
            return;
        }
    }

    /**
     * Applies only the steps since the last call, so repeated calls stay incremental. Totals of 3
     * and then 5 move by 3 and then by 2. The bare map ignores drags here.
     */
    void touchDragResult() {
        if (canv.game_state == 1 && panel_curr >= 0) {
            if (this.touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }
            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (this.touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else if (menu_curr == 62) {
                // Horizontal drags in menu 62 wrap around. Adding menu_count * 10 keeps the sum
                // non-negative for deltas down to -10 * menu_count. For example, with 4 entries,
                // pos 0 and delta -1, the result is (0 + 40 - 1) % 4 = 3.
                menu_pos = (menu_pos + menu_count * 10 + touch_drag_count_diff - touch_drag_count) % menu_count;
                menu_to_built = true;
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }


    /**
     * Text panels, and panel 137 with the default font, scroll by d lines. The first line is
     * bounded by 0 and lines_count - lines_on_screen, so 20 lines with 8 on screen allow at most
     * 12. Panel 135 instead changes the unit count of the selected slot, bounded by the misc_data
     * table 130 entry for the current licence.
     */
    void movePanelUpDown(int d) {
        if (this.panel_is_text || (ImageFont.defaultFont && this.panel_curr == 137)) {
            this.text_new_.rawtext_first_line = this.ai.putInConstraints(this.text_new_.rawtext_first_line + d, 0, this.text_new_.rawtext_lines_count - this.text_new_.rawtext_lines_on_screen);
        } else if (this.panel_curr == 135) {
            this.menu_unit_count[this.menu_pos] = (byte) this.ai.putInConstraints(this.menu_unit_count[this.menu_pos] + d, 0, this.misc_data[this.misc_data_off[130] + this.licence_curr]);
        }
    }

    /**
     * Panels 139 and 140 ignore horizontal moves. On panel 137, each of the |d| steps moves by the
     * sign of d and is taken only when keyUpgradeNext returns 0 or more. The d != 0 test keeps d /
     * Math.abs(d) from dividing by zero.
     */
    void movePanelLeftRight(int d) {
        int i;
        if (this.panel_curr != 137) {
            if (this.panel_curr != 140 && this.panel_curr != 139) {
                this.menu_pos = this.ai.putInConstraints(this.menu_pos + d, 0, this.menu_count - 1);
            }
        } else if (this.un[-this.cur_dyn + 6868] < (short) 0 && d != 0) {
            for (i = 0; i < Math.abs(d); i++) {
                if (keyUpgradeNext(this.menu_pos, d / Math.abs(d)) >= 0) {
                    this.menu_pos = keyUpgradeNext(this.menu_pos, d / Math.abs(d));
                    this.text_to_built = true;
                }
            }
        }
    }

    void moveMenuUpDown(int d) {
        // Bit menu_curr of the table 89 bitset picks list scrolling (clear) or text scrolling
        // (set). Menu 11 reads byte 1, bit 3.
        if ((this.misc_data[this.misc_data_off[89] + (this.menu_curr >> 3)] & (1 << (this.menu_curr & 7))) == 0) {
            this.menu_first_line = this.ai.putInConstraints(this.menu_first_line + d, 0, this.menu_count - this.menu_on_screen_count);
            // In list mode the selection follows the top visible line.
            this.menu_pos = this.menu_first_line;
            return;
        }
        this.text_new_.rawtext_first_line = this.ai.putInConstraints(this.text_new_.rawtext_first_line + d, 0, this.text_new_.rawtext_lines_count - this.text_new_.rawtext_lines_on_screen);
    }

    void touchGroup(int x, int y, int w, int h, boolean click) {
        int offX = 0;
        if (this.ai.scr_x + 16 == this.ai.map_w) {
            offX = 0;
        }
        // Cells are 30x20 pixels; at the bottom edge of the map the grid is shifted by the leftover screen height
        int offY = 0;
        if (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) {
            // The outer % 20 turns an exact fit into 0 rather than 20. With SSZ_H 245 and no
            // double paint: (245 - 30) % 20 = 15, then 20 - 15 = 5.
            offY = (20 - (this.canv.PORT_DOUBLE_PAINT ? (int) GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 30) % 20) % 20;
        }
        // Without PORT_DOUBLE_PAINT the map rows start 15 pixels down.
        int top = this.canv.PORT_DOUBLE_PAINT ? 0 : 15;
        this.cur_x = (byte) (((x + offX) / 30) + this.ai.scr_x);
        this.cur_y = (byte) (((offY + y - top) / 20) + this.ai.scr_y);
        this.group_x = (byte) (((x + w + offX) / 30) + this.ai.scr_x);
        this.group_y = (byte) (((y + h + offY - top) / 20) + this.ai.scr_y);
        if (click) {
            getGroup(this.group_x, this.group_y, this.cur_x, this.cur_y);
            // group_x is set to -1 once the selection has been handed to getGroup, and the click
            // count restarts.
            this.group_x = (byte) -1;
            this.canv.click_count = 0;
        }
    }

    /**
     * Only the sign of y matters: one line per call, never past txt_start or txt_end.
     */
    void touchText(int y) {
        if (y < 0 && !this.text_new_.txt_start) {
            this.text_new_.rawtext_first_line--;
        }
        if (y > 0 && !this.text_new_.txt_end) {
            this.text_new_.rawtext_first_line++;
        }
    }

    public void enableDialogWindow(String strHeader, String strText, int iPrevMenu, boolean bLSK, boolean bRSK, int iProc, boolean bRedrawNow, boolean bMenuBack) {
        // An open dialog is closed first so its saved game_state and previous menu are restored.
        // Otherwise the new dialog would save state 0 and closing it would never return to the
        // game.
        if (this.canv.game_state == (byte) 0 && this.menu_curr == MENU_HC_QUESTION) {
            disableDialogWindow();
        }
        this.strDialogWindowText = strText;
        this.strDialogWindowHeader = strHeader;
        this.iDialogWindowPrevMenu = iPrevMenu;
        this.bDialogWindowLSK = bLSK;
        this.bDialogWindowRSK = bRSK;
        // When bDEFENCE111 is set, every dialog uses proc 2 whatever the caller passed.
        this.iDialogWindowProc = Ai.bDEFENCE111 ? 2 : iProc;
        this.iDialogWindowResult = 0;
        this.bDialogWindowMenuBack = bMenuBack;
        this.iDialogWindowGameState = this.canv.game_state;
        this.text_to_built = true;
        this.draw_back = (byte) 4;
        // Proc 1 stops sound; disableDialogWindow restarts it for the same proc.
        if (this.iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
            this.canv.stopSound();
            Thread.yield();
        }
        // Must precede setMenu so the check in disableDialogWindow matches this dialog.
        this.canv.game_state = (byte) 0;
        setMenu(MENU_HC_QUESTION, true);
        // Paints immediately, before callers block on pauses or network calls.
        if (bRedrawNow) {
            renderMenu();
            this.canv.redraw();
        }
    }

    /**
     * Does nothing unless the dialog is showing. A previous menu of -1 keeps the current menu.
     * bDWForward applies to one close only.
     */
    public void disableDialogWindow() {
        if (this.canv.game_state == (byte) 0 && this.menu_curr == MENU_HC_QUESTION) {
            if (this.iDialogWindowProc == 1 && SoundManager.SoundIsOn) {
                this.canv.initSound();
            }
            this.strDialogWindowText = null;
            this.strDialogWindowHeader = null;
            this.bDialogWindowLSK = false;
            this.bDialogWindowRSK = false;
            this.iDialogWindowProc = -1;
            this.draw_back = (byte) 4;
            this.canv.game_state = this.iDialogWindowGameState;
            if (this.iDialogWindowPrevMenu > -1) {
                setMenu(this.iDialogWindowPrevMenu, bDWForward);
            }
            bDWForward = false;
        }
    }

    private void performKeyMenuDialogWindow(boolean bLSK) {
        // Clears the key so the same press is not handled again.
        this.canv.key_code = -1;
        // A soft key not enabled for this dialog is ignored. The result is 1 for the left key and
        // 2 for the right.
        if ((bLSK && this.bDialogWindowLSK) || (!bLSK && this.bDialogWindowRSK)) {
            this.iDialogWindowResult = bLSK ? 1 : 2;
            switch (Ai.bDEFENCE111 ? 2 : this.iDialogWindowProc) {
                case 0:
                case 1:
                    disableDialogWindow();
                    return;
                case 2:
                    if (bLSK) {
                        try {
                            // The text is param 3, then "a", then one digit per id: 1 if its
                            // property is above 0, else 0. Two ids with values 5 and 0 give "a10"
                            // after the prefix.
                            String mess = new StringBuilder(String.valueOf(Porting.defenceSMSParams[3])).append("a").toString();
                            for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                                mess = new StringBuilder(String.valueOf(mess)).append(Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0 ? 1 : 0).toString();
                            }
                            if (sendSMSMessage(Porting.defenceSMSParams[2], mess)) {
                                enableDialogWindow(null, DrawText.textsAll[3][6], -1, false, false, 0, true, true);
                            } else {
                                enableDialogWindow(null, DrawText.textsAll[3][7], -1, false, false, 0, true, true);
                            }
                        } catch (Exception e) {
                        }
                        // Exceptions are swallowed, so the pause and stop still happen.
                        Porting.pause(2999);
                    }
                    Porting.gc();
                    this.canv.stop(null);
                    return;
                case 3:
                    if (Porting.bSmsJava) {
                        if (bLSK) {
                            // Type 2 with no number asks the user for one; a null entry cancels.
                            if (iSMSType == 2 && (strSMSNumber == null || strSMSNumber.length() < 1)) {
                                strSMSNumber = this.canv.getEnteredSMSNumber();
                                if (strSMSNumber == null) {
                                    disableDialogWindow();
                                    return;
                                }
                            }
                            // Closed before sendSMSMessage opens its own wait dialog.
                            disableDialogWindow();
                            if (sendSMSMessage(strSMSNumber, strSMSText)) {
                                int mnuBack;
                                bSMSStatus = 1;
                                if (iSMSType == 1) {
                                    mnuBack = MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL;
                                } else {
                                    mnuBack = MENU_HC_BACK;
                                }
                                // Type 3 uses proc 8, so closing this message refreshes the
                                // balance. strSMSNumber is cleared so the next type 2 send prompts
                                // again.
                                enableDialogWindow(null, DrawText.textsAll[3][6], mnuBack, false, true, iSMSType == 3 ? 8 : 0, false, true);
                                processSMS_OK();
                                strSMSNumber = null;
                                return;
                            }
                            bSMSStatus = 2;
                            String smsFail = String.valueOf(new StringBuilder(String.valueOf(DrawText.textsAll[3][7])).append("&").toString()) + DrawText.textsAll[3][8];
                            // Proc 3 with both keys enabled: the left key retries with the same
                            // number and text.
                            enableDialogWindow(null, smsFail, MENU_HC_BACK, true, true, 3, false, true);
                            return;
                        }
                        strSMSNumber = null;
                        disableDialogWindow();
                    }
                    return;
                case 4: {
                    int nProc = this.iDialogWindowProc;
                    disableDialogWindow();
                    if (bLSK) {
                        try {
                            // oDialogWindowData must hold an Integer here; failures are ignored.
                            downloadLevel(((Integer) this.oDialogWindowData).intValue());
                        } catch (Exception e2) {
                        }
                    }
                    this.oDialogWindowData = null;
                    return;
                }
                case 6: {
                    boolean bMapDeleted = false;
                    if (bLSK) {
                        // oDialogWindowData holds the level name, which sits at index 1 of each
                        // String[] entry. Only the first match is removed.
                        String level_name = (String) this.oDialogWindowData;
                        int level_id = getDownloadedLevelID(level_name);
                        if (level_id > -1) {
                            int size = this.vDownloadedCustomLevels.size();
                            for (int i = 0; i < size; i++) {
                                if (level_name.equals(((String[]) this.vDownloadedCustomLevels.elementAt(i))[1])) {
                                    this.vDownloadedCustomLevels.removeElementAt(i);
                                    break;
                                }
                            }
                            saveSettings();
                            bMapDeleted = true;
                            // Settings are saved before the map in slot level_id + 6 is deleted.
                            deleteMap(level_id + 6);
                        }
                    }
                    disableDialogWindow();
                    if (bMapDeleted) {
                        // Moves the cursor back one, never below 0, so it stays inside the
                        // shortened list.
                        this.menu_pos--;
                        if (this.menu_pos < 0) {
                            this.menu_pos = 0;
                        }
                    }
                    this.oDialogWindowData = null;
                    return;
                }
                case 7:
                    if (Porting.bWapJava) {
                        // Leaves via the support URL only when no defence WAP URL is set;
                        // otherwise just closes.
                        if (bLSK && Porting.strSupportURL != null && Porting.strDefenceWapUrl == null) {
                            this.canv.nullSound();
                            this.canv.game_state = (byte) -2;
                            this.canv.stop(Porting.strSupportURL);
                            return;
                        }
                        disableDialogWindow();
                    }
                    return;
                case 8:
                    // Shows a wait dialog, pauses 3 s and refreshes the balance. Errors are
                    // ignored, and the final close removes the wait dialog.
                    if (YourCraft.enabled() && !YourCraft.bLocalAccountMode) {
                        disableDialogWindow();
                        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                        Porting.pause(3000);
                        try {
                            YourCraft.getCurrent().getBalance(true);
                        } catch (YourCraft yourCraft) {
                        }
                    }
                    disableDialogWindow();
                    return;
                case 9:
                    disableDialogWindow();
                    if (bLSK && YourCraft.enabled()) {
                        YCAction(1);
                    }
                    return;
                case 10:
                    // Cases 10 and 11 leave the switch and reach the right-key handling below.
                    break;
                case 11:
                    if (bLSK) {
                        disableDialogWindow();
                        processYCAction(YourCraft.getCurrent(), false);
                    }
                    break;
                case 12:
                    disableDialogWindow();
                    if (bLSK) {
                        recoverPassword();
                    }
                    return;
                case 13:
                    disableDialogWindow();
                    if (YourCraft.enabled()) {
                        showAchievements(YourCraft.getCurrent(), bLSK);
                    }
                    return;
                default:
                    return;
            }
            // The right key closes the dialog, and from the login-or-register custom menu it also
            // goes back.
            if (!bLSK) {
                disableDialogWindow();
                if (this.menu_curr == MENU_HC_CUSTOM_MENU && iHCCustomMenuType == MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER) {
                    setMenu(MENU_HC_BACK, false);
                }
            }
        }
    }

    public void toSMSDialog(String question, String num, String text, int type) {
        // Nothing happens if SMS is unsupported or any argument is null. An empty number is
        // allowed; type 2 then prompts for it.
        if (Porting.bSmsJava && question != null && num != null && text != null) {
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
        if (SoundManager.SoundIsOn) {
            this.canv.stopSound();
        }
        // The wait dialog has no soft keys and proc -1, so it cannot be dismissed. The caller
        // blocks about 1 s plus the send time.
        enableDialogWindow(null, DrawText.textsAll[3][5], MENU_HC_BACK, false, false, -1, true, true);
        Porting.pause(500);
        boolean bSMSOK = SMSHandler.sendMessage(num, text);
        this.canv.redraw();
        Porting.pause(500);
        disableDialogWindow();
        if (SoundManager.SoundIsOn) {
            this.canv.initSound();
        }
        return bSMSOK;
    }

    private void processSMS_OK() {
        if (Porting.bSmsJava) {
            switch (iSMSType) {
                case 1:
                    // Unlocks the current custom level, then raises licence_curr (at most to 2)
                    // while its table 132 threshold is below level_curr.
                    this.bOpenedCustomLevels[this.level_curr] = true;
                    while (this.misc_data[this.misc_data_off[132] + this.licence_curr] < this.level_curr && this.licence_curr < 2) {
                        this.licence_curr++;
                        this.bRankUp = true;
                    }
                    saveSettings();
                    break;
                case 3:
                    if (YourCraft.bLocalAccountMode) {
                        YourCraft.getCurrent().addLocalCredits(Porting.iAddCrd);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void processAchievements(YourCraft yo) throws YourCraft {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500);
        String strCongratulations = "";
        // Each pending flag is cleared and saved even when the unlock returns false, so it is not
        // retried. A thrown YourCraft stops the loop and leaves later flags pending.
        for (int i = 0; i < tmpAchievements.length; i++) {
            if (tmpAchievements[i] != (byte) 0) {
                if (yo.unlockAchievement(i)) {
                    strCongratulations = new StringBuilder(String.valueOf(strCongratulations)).append(ENTER).append("\"").append(DrawText.textsAll[3][i == 0 ? 37 : 38]).append("\"").toString();
                }
                tmpAchievements[i] = (byte) 0;
                saveSettings();
            }
        }
        String strMessage;
        if (strCongratulations.length() < 1) {
            // Text 43 is shown when nothing new was unlocked.
            strMessage = DrawText.textsAll[3][43];
        } else {
            strMessage = new StringBuilder(String.valueOf(DrawText.textsAll[3][36])).append(strCongratulations).toString();
        }
        enableDialogWindow(null, strMessage, MENU_HC_BACK, false, true, 10, false, true);
    }

    private void showAchievements(YourCraft yo, boolean bSynch) {
        try {
            int i;
            if (bSynch) {
                enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
                Porting.pause(500);
                // After syncing, both pending flags are cleared and saved.
                yo.syncAchievements(tmpAchievements);
                tmpAchievements[1] = (byte) 0;
                tmpAchievements[0] = (byte) 0;
                saveSettings();
                disableDialogWindow();
            }
            byte[] ach = yo.getAchievements(false);
            int cnt = 0;
            // Counts entries equal to 1; only the first two get a check mark, so ach needs at
            // least two entries.
            for (i = 0; i < ach.length; i++) {
                if (ach[i] == (byte) 1) {
                    cnt++;
                }
            }
            String ach1 = "\"" + DrawText.textsAll[3][37] + "\"" + (ach[0] == (byte) 1 ? ICO_GREEN_CHECK : "");
            String ach2 = "\"" + DrawText.textsAll[3][38] + "\"" + (ach[1] == (byte) 1 ? ICO_GREEN_CHECK : "");
            enableDialogWindow(new StringBuilder(String.valueOf(DrawText.textsAll[3][35])).append(": ").append(cnt).append("/").append(YourCraft.iAchievementsCnt).toString(), ach1 + ENTER + ENTER + ach2, MENU_HC_BACK, false, true, 10, false, true);
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 10, false, true);
        }
    }

    private void YCAction(int act) {
        // Remembered so the action can run once login finishes.
        this.iYCLoginAct = act;
        if (YourCraft.loggedInSession()) {
            processYCAction(YourCraft.getCurrent(), false);
        } else {
            setMenu(MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER, true);
        }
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
                    if (bJustLoggedIn) {
                        showAchievements(yo, false);
                        break;
                    }
                    // Proc 13: the left key syncs before showing, the right key only shows.
                    enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 13, true, true);
                    break;
                default:
                    break;
            }
        } catch (YourCraft excYC) {
            err = excYC.getMessage();
        } catch (Exception e) {
            // Non-YourCraft failures are reported as code "1012".
            err = "1012";
        }
        if (err != null) {
            // Proc 11: the left key retries the same action.
            enableDialogWindow(DrawText.textsAll[3][18], err + ENTER + DrawText.textsAll[3][8], MENU_HC_BACK, true, true, 11, false, true);
        }
    }

    private void recoverPassword() {
        enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        try {
            if (YourCraft.passwordRecovery()) {
                enableDialogWindow(null, DrawText.textsAll[3][50], MENU_HC_BACK, false, true, 0, false, true);
            } else {
                // A false result closes the wait dialog with no message.
                disableDialogWindow();
            }
        } catch (YourCraft excYC) {
            enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
        }
    }

    private void performKeyMenuHCCustom(boolean bLSK)
    {
        boolean bLSKHandled = false;
        boolean bRSKHandled = false;
        
        // The key is consumed up front, so the early returns for a disabled soft key also drop the
        // press.
        canv.key_code = -1;
        
        if(bLSK && !bHCCustomMenuLSK) return;
        if(!bLSK && !bHCCustomMenuRSK) return;

        boolean bRecover = false;

        if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER
        )
        {
            switch(menu_pos)
            {
                case 0:
                case 1:
                    if(bLSK)
                    {
                    	boolean bRegister = menu_pos == 1;
                        enableDialogWindow(null, DrawText.textsAll[1][44], Render.MENU_HC_BACK, false, false, 1, true, true);

                        YourCraft yo = null;
                    	try
                    	{
                    		yo = YourCraft.getNew(bRegister);
                    		disableDialogWindow();
                    	} catch(YourCraft excYC)
						{
                    		// Error 3 alone turns on the recover option (dialog type 12) and
                    		// appends the recovery hint to the message.
                    		bRecover = excYC.getError() == 3;
                    		enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage() + (bRecover ? ENTER + DrawText.textsAll[3][47] : ""), Render.MENU_HC_BACK, bRecover, true, bRecover ? 12 : 0, false, true);
		                }
                    	if(yo != null)
                    		processYCAction(yo, true);
                        bLSKHandled = true;
                    }
                    break;
                case 2:
				{
                    if(bLSK)
                    {
                        recoverPassword();
                        bLSKHandled = true;
                    }
                    break;
				}
                case 3:
                    if(bLSK)
                    {
                        enableDialogWindow(DrawText.textsAll[0][2], DrawText.textsAll[3][13], Render.MENU_HC_BACK, false, true, 0, false, true);
                        bLSKHandled = true;
                    }
                    break;
                default:
            }
		} else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_YOUR_CRAFT
				)
		{
			try
			{
				if(bLSK)
				{
					String[] strServerLevels;
					switch(menu_pos)
					{
						case 0:
							enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
							Porting.gc();
							Porting.pause(500);							
							try
							{
								YourCraft yo = YourCraft.getCurrent();
								strServerLevels = yo.listContent("id;name;price;is_purchased", "id", 0, 1000);
								Porting.gc();
								disableDialogWindow();
								if(strServerLevels != null && strServerLevels.length > 0 && (strLevels2DownloadOnServer = parseServerLevelsInfo(strServerLevels)) != null)
								{
									setMenu(Render.MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL, true);	
									// This break leaves the switch from inside the try. The "no
									// levels" dialog below is reached only when the list is empty
									// or fails to parse.
									break;
								}
							} catch(YourCraft excYC)
							{
								enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
								break;
							}
							enableDialogWindow(null, DrawText.textsAll[1][40], MENU_HC_BACK, false, true, 0, false, true);
							break;

						case 1:
						{
							if(Porting.strSMSAddMoneyParams != null)
							{
								String strTMP = Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
								try
								{
									toSMSDialog(strTMP, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2] + YourCraft.getCurrent().getAddCreditsSMSPostfix(), 3);
								}
								catch(YourCraft ex)
								{
								}
							}
							break;
						}
						
						case 2:
						{
							if(!YourCraft.bLocalAccountMode)
							{
								enableDialogWindow(null, DrawText.textsAll[3][9], MENU_HC_BACK, false, true, 1, true, true);
								Porting.gc();
								if(Porting.platformRequest(YourCraft.getCurrent().getProfileURL()))
									canv.stop(null);
							}
							break;
						}
					}
				}
				else
				{
					setMenu(Render.MENU_HC_CUSTOM_MENU_CUSTOM_NEW, false);
				}
				bRSKHandled = true;
				// Both flags are set only when nothing threw. After an exception they stay false,
				// so the generic mapping or BACK handling below runs.
				bLSKHandled = bRSKHandled;
			} catch(Exception excYC)
			{
			}
		} else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY
        )
        {
            if(bLSK)
            {
                level_curr = -1;
                if(Render.mnuHCCustomMenu[menu_pos].indexOf(ICO_DOWNLOADABLE) == -1)
                {
                	// Menu rows list only the opened levels, so the position counts among those.
                	// For example, opened {false,true,true} with menu_pos 1 gives level_curr 2.
                	int i_opened = -1;
                    for(int i = 0; i < bOpenedCustomLevels.length && level_curr == -1; i++)
                    {
                    	if(bOpenedCustomLevels[i])
                    		i_opened++;
                        if(i_opened == menu_pos)
                            level_curr = i;
                    }
                }
                else
                {
                	strCurrentDownloadedLevelName = Porting.stringReplace(Render.mnuHCCustomMenu[menu_pos], ICO_DOWNLOADABLE, "");
                	level_curr = 6 + getDownloadedLevelID(strCurrentDownloadedLevelName);
                }
                if(level_curr > -1)
                    setMenu(10, true);
                bLSKHandled = true;
            }
        } else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE
        )
        {
            if(bLSK)
            {
                // The row text itself is handed to dialog type 6 as the item to delete.
                oDialogWindowData = Render.mnuHCCustomMenu[menu_pos];
                enableDialogWindow(null, DrawText.textsAll[1][48], MENU_HC_BACK, true, true, 6, false, true);
                bLSKHandled = true;
            }
        } else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL
        )
        {
            if(bLSK)
            {
            	if(Render.mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1)	
            	{
            		enableDialogWindow(DrawText.textsAll[0][13], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
            	}
            	else if(Render.mnuHCCustomMenu[menu_pos].indexOf(ICO_YELOW_CHECK) > -1)
            	{
            		try
            		{
            			downloadLevel(menu_pos);
            		} catch(Exception ex)            	
                	{}
            	}
            	else
            	{
	                try
	                {
	                	int balance = YourCraft.getCurrent().getBalance(false);
	                	int price = 0;
	                	try
	                	{
	                		// Row 2 is the price column. If it fails to parse, the price stays 0
	                		// and the confirmation path is taken.
	                		price = Integer.parseInt(strLevels2DownloadOnServer[2][menu_pos]);
	                	} catch(Exception ex)
	                	{}
	                	if(balance >= price)
	                	{
	                		String str = Porting.stringReplace(DrawText.textsAll[3][22], "[S]", strLevels2DownloadOnServer[2][menu_pos]);
	                		str = Porting.stringReplace(str, "[B]", "" + balance);
	                        // The index is boxed into oDialogWindowData for dialog type 4 to read
	                        // when the purchase is confirmed.
	                        oDialogWindowData = new Integer(menu_pos);
	                        enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, true, true, 4, false, true);
	                	}
	                	else
	                	{
	                		String str = DrawText.textsAll[3][26] + "&";
	                		str = str + DrawText.textsAll[3][31] + ": " + price + "&";
	                		str = str + DrawText.textsAll[3][30] + ": " + balance + "&";
	            			if(Porting.strSMSAddMoneyParams != null)
	            			{
	            				str = str + "&" + Porting.stringReplace(DrawText.textsAll[3][34], "[SMS_COST]", Porting.strSMSAddMoneyParams[3]);
	            				toSMSDialog(str, Porting.strSMSAddMoneyParams[1], Porting.strSMSAddMoneyParams[2], 3);
	            			}
	            			else
	            			{
	            		        enableDialogWindow(DrawText.textsAll[0][13], str, MENU_HC_BACK, false, true, 0, false, true);
	            			}
	                	}
	                } catch(YourCraft excYC)
	                {
	                	enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
	                }
            	}
                bLSKHandled = true;
            }
        } else if(Render.iHCCustomMenuType == Render.MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL
        )
        {
            if(bLSK)
            {
            	if(Render.mnuHCCustomMenu[menu_pos].indexOf(ICO_GREEN_CHECK) > -1)
            		enableDialogWindow(DrawText.textsAll[3][20], DrawText.textsAll[3][19], MENU_HC_BACK, false, true, 0, false, true);
            	else
                {
	                // level_curr is set before the SMS dialog so that the unlock applies to the
	                // chosen level.
	                level_curr = menu_pos;
            		if(Porting.strSMSUnlockLevelParams != null)
            		{
            			String strTMP = Porting.stringReplace(DrawText.textsAll[3][10], "[SMS_COST]", Porting.strSMSUnlockLevelParams[3]);
            			toSMSDialog(strTMP, Porting.strSMSUnlockLevelParams[1], Porting.strSMSUnlockLevelParams[2], 1);
            		}
                }
                bLSKHandled = true;
            }
        }
        // Only presses not handled above fall through to the static item-to-menu table, and only
        // when it maps the row to a menu (>= 0).
        if(bLSK && !bLSKHandled && iHCCustomMenuToMenu != null && iHCCustomMenuToMenu[menu_pos] > -1)
        {
            iHCCustomMenuSelectedItem = menu_pos;
            setMenu(iHCCustomMenuToMenu[menu_pos], true);        	
        } else if(!bLSK && !bRSKHandled)
        	setMenu(Render.MENU_HC_BACK, false);
        canv.key_code = -1;
    }

	/**
	 * Builds a column-major table: rows 0..3 hold id, name, price and is_purchased, in the order
	 * the fields were requested from the server. A single line with fewer than four tab-separated
	 * fields makes the whole result null.
	 */
	private String[][] parseServerLevelsInfo(String[] levelsInfo)
	{
		String[][] ret_val = new String[4][levelsInfo.length];
		try
		{
			int size = levelsInfo.length;
			for(int i=0; i<size; i++)
			{
				String[] fields = Porting.splitValue(levelsInfo[i], '\t');
				ret_val[0][i] = fields[0];
				ret_val[1][i] = fields[1];
				ret_val[2][i] = fields[2];
				ret_val[3][i] = fields[3];
			}
		}
		catch(Exception ex)
		{
			ret_val = null;
		}
		return ret_val;
	}

	private boolean isLevelDownloaded(String id)
	{
		if(id != null)
		{
			for(int i = 0, size = vDownloadedCustomLevels.size(); i<size; i++)
				if(id.equals(((String[])vDownloadedCustomLevels.elementAt(i))[0]))	
					return true;
		}
		return false;
	}

	private void downloadLevel(int level_index)
	{
		int level_id = Integer.parseInt(strLevels2DownloadOnServer[0][level_index]);
		enableDialogWindow(null, DrawText.textsAll[1][44], MENU_HC_BACK, false, false, 1, true, true);
        Porting.pause(500);
		try
		{
			YourCraft yo = YourCraft.getCurrent();
			byte[] byteLevelData = yo.downloadContent(level_id);
			Porting.gc();
			disableDialogWindow();
			// The level is marked as purchased before the data is checked, so an empty download
			// still counts as bought in this list.
			strLevels2DownloadOnServer[3][level_index] = "1";
			if(byteLevelData != null && byteLevelData.length > 0)
			{
				String strStoreError;
				// Downloaded maps are stored in slots offset by 6, past the built-in levels;
				// getDownloadedLevelID is read back with the same offset.
				if((strStoreError = storeMap(byteLevelData, 6 + level_id)) == null)
				{
					vDownloadedCustomLevels.addElement(new String[]{strLevels2DownloadOnServer[0][level_index], strLevels2DownloadOnServer[1][level_index]});
					// The first successful download raises the licence to at least 1 and flags a
					// rank-up before the settings are saved.
					if(licence_curr < 1)
					{
						licence_curr = 1;
						bRankUp = true;
					}
					saveSettings();
					enableDialogWindow(null, DrawText.textsAll[1][46], MENU_HC_BACK, false, true, 0, false, true);
				}
				else
					enableDialogWindow(DrawText.textsAll[3][18], strStoreError, MENU_HC_BACK, false, true, 0, false, true);
			}
		} catch(YourCraft excYC)
		{
			enableDialogWindow(DrawText.textsAll[3][18], excYC.getMessage(), MENU_HC_BACK, false, true, 0, false, true);
		}
  	}

	/**
	 * Matches on the display name and returns -1 when no downloaded entry has it.
	 */
	private int getDownloadedLevelID(String name)
	{
		for(int i = 0, size = vDownloadedCustomLevels.size(); i<size; i++)
		{
			String[] level = (String[])vDownloadedCustomLevels.elementAt(i);
			if(name.equals(level[1]))	
				return Integer.parseInt(level[0]);
		}
		return -1;
	}

    static int getRandomDelay()
    {
    	// The remainder lies in -98110..98110, so abs cannot overflow and the result is always
    	// 199876..297986.
    	return Math.abs(rand.nextInt() % 98111) + 199876;
    }
    
    /**
     * Returns a delay that is positive when the vendor matches and negative on some mismatch
     * paths, and records the outcome in hash under the vendor key.
     */
    static int eVerifyVendor(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
    {
    	int iRet = getRandomDelay();
    	String strPropertyValue = null;
    	try
    	{
	    	String strVendorKey = new String(str_b1Vendor);
	        String strVendor = midlet.getAppProperty(strVendorKey);
	        strPropertyValue = (String)Porting.strman_items.get(propertyName);
	        // The expected vendor is kept hex-encoded in strman_items and decoded with xorParam,
	        // so it is never a plain literal.
	        String strVendorEtalon = new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false));
	    	// On a mismatch the negated delay is stored only if the str_b3NoUse2 property equals
	    	// the expected vendor; otherwise hash is left untouched.
	    	if(!strVendor.equals(strVendorEtalon))
	    	{
	    		String temp = new String(str_b3NoUse2);
	    		if(midlet.getAppProperty(temp).equals(strVendorEtalon))
	    			hash.put(strVendorKey, ""+(-iRet));
	    	}
	    	else
	    	{
	    		hash.put(strVendorKey, ""+(iRet));
	    		String temp = new String(str_b6NoUse3);
	    		// Each later put replaces the earlier one, so the final value is "1.0" or "2.0",
	    		// taken from the str_b9NoUse4 property alone.
	    		if(midlet.getAppProperty(temp).equals("1.1"))
	    			hash.put(strVendorKey, "1.1");
	    		else
	    			hash.put(strVendorKey, "1.0");
	    		String temp1 = new String(str_b9NoUse4);
	    		if(midlet.getAppProperty(temp1).equals("1.0"))
	    			hash.put(strVendorKey, "1.0");
	    		else
	    			hash.put(strVendorKey, "2.0");
	    	}
    	}
    	catch(Exception ex)
    	{
    		// The delay is negated only when the expected value was never obtained; exceptions
    		// after that point keep the positive delay.
    		if(strPropertyValue == null)
    		{
    			iRet = -iRet;
    			hash.put(new String(str_b1Vendor), ""+iRet);
    		}
    	}
    	return iRet;
    }
}
