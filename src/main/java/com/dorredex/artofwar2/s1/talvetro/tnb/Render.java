package com.dorredex.artofwar2.s1.talvetro.tnb;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

/**
 * Most of this class is groups of small integer codes. The comments on each group list the values
 * in use, so a new entry can take a free value in its family.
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
    /**
     * This is a blank static final, so the language requires exactly one assignment in a static
     * initializer of this class. Without it the class does not compile.
     */
    private static final byte[] bbSingleLevels;
    private static final byte[] tmpAchievements;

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
     * These are static, so one copy is shared by every Render instance.
     */
    public static long lTimeFromStart;
    public static long lDefencePlusCrashTime;
    public static boolean bDWForward;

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

    /**
     * This SMS state is static, so only one pending request exists for the whole program, not one
     * per Render.
     */
    public static int bSMSStatus;
    public static String strSMSNumber;
    public static String strSMSText;
    public static String strSMSQuestion;
    public static int iSMSType;

    private static final byte SOFT_ZONE = 15;

    private static final int ACHIEVEMENT_CAMPAIGN = 0;
    private static final int ACHIEVEMENT_SINGLE = 1;

    /**
     * This is a blank static final, assigned once in a static initializer like the two byte arrays
     * above.
     */
    static final byte[] activateURLRes;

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
    int menu_prev_pos_;
    int menu_prev_;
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
    private static String ENTER;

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


    /**
     * These menu ids are blank static finals, each assigned once in a static initializer. Their
     * values are not fixed here, so they cannot be checked against the 0..64 range above.
     */
    static final byte MENU_HC;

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

    private static byte hc_mnu_ind;

    private static String ICO_GREEN_CHECK;
    private static String ICO_YELOW_CHECK;
    private static String ICO_DOWNLOADABLE;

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

    static byte[] str_baMANIFEST_Path;

    static byte[] str_bbFileSlash;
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

    static byte[] str_httpSlash;
    static byte[] str_httpsSlash;

    int dly;
    boolean menu_to_built;

    static final byte TOUCH_DRAG_DIR_VERT = 0;
    static final byte TOUCH_DRAG_DIR_HOR = 1;
    static final byte TOUCH_DRAG_DIR_NONE = -1;

    static byte TOUCH_DRAG_SPEED_TEXT;
    /**
     * TOUCH_DRAG_SPEED_MENU is a blank static final assigned once in a static initializer, while
     * the text speed above it stays mutable.
     */
    static final byte TOUCH_DRAG_SPEED_MENU;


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

    byte cur_bu;
    short cur_bu_rally;
    boolean is_cur_bu_set;

    /**
     * Cursor cells are bytes, so both the current and the old coordinates are limited to
     * -128..127.
     */
    byte cur_x;
    byte cur_x_old;
    byte cur_y;
    byte cur_y_old;
    int draw_cur_dx;
    int draw_cur_dy;
    boolean cursor_territory_as_aim;

    int curr_char_x;
    long last_char_time;

    int dyn_dx;
    int dyn_dy;

    byte dialog_off_;
    byte dialog_tick;


    int menu_y;
    int menu_curr;
    int menu_count;
    int menu_pos;
    int menu_pos_w;
    int menu_on_screen_count;

    int menu_first_line, menu_next_total, menu_next_pos_total, menu_ddir;

    byte dialog_curr;
    byte dialog_next;
    byte dialog_final;

    byte dialog_pos;

    byte draw_back;

    byte[] key_chars;

    int mapload_off;
    int map_count;
    /**
     * This is one Random for the whole program, so every caller draws from the same sequence and
     * the order of calls decides each value. It is a blank final assigned in a static initializer.
     */
    public static final Random rand;

    boolean bu_erase_shown;
    boolean level_unit_lic_shown;
    boolean context_menu_open;
    byte context_moves_to_siege;
    int context_type;
    int context_x;
    int context_y;
    int group_curr;
    byte group_count;
    byte group_x;
    byte group_y;
    byte boom_tick;

    byte[] key_char_offsets;

    boolean NO_MICROPAY;
    Ai ai;
    boolean back_is_menu;
    String balance_curr;
    byte buf_cur;
    byte cheat_pos;
    int create_set_curr;
    int create_set_save;

    String debug_comment;
    byte[][] debug_dumps;
    int[] debug_dumps_count;
    private int debug_i;
    private int debug_j;
    private long debug_l;
    String debug_phone_model;
    byte[] debug_save_data;
    int debug_save_data_length;
    int dump_curr;

    int difficulty;
    private int f_k;
    int game_type_curr;

    boolean is_checking_last_version;
    long last_version_check;
    int last_radar_tick;

    int level_curr;
    boolean level_primary_init;
    int level_to_send;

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

}
