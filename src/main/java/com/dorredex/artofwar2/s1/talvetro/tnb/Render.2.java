package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import java.util.Random;
import java.util.Vector;

public class Render {
    private static int MINIMAP_H;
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
    public static long lTimeFromStart = 0;
    public static long lDefencePlusCrashTime = 0;
    public static boolean bDWForward = false;
    private static final byte[] tmpAchievements = new byte[2];
    private static final byte[] bbSingleLevels = new byte[15];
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
    
    boolean NO_MICROPAY;
    int menu_count;
    boolean back_is_menu;
    int text_x, text_y;
    byte cur_x, cur_y;
    int map_count;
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
    boolean is_cur_bu_set;
    byte touch_x, touch_y, touch_pause;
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
    private int debug_i;
    private int debug_j;
    private long debug_l;

    int difficulty;
    int market_curr;
    byte[] bu_create_icons_ = new byte[16];
    byte[] wall_obj = new byte[2];
    byte[] building_radius = new byte[2];
    boolean level_unit_lic_shown, licence_shown;
    byte licence_updated;
    byte cheat_pos;
    int context_type, context_x, context_y;
    private boolean bMove = false;
    private boolean bSoft = false;
    short cur_bu_rally;
    int menu_ddir;
    int menu_next_total, menu_next_pos_total;
    byte draw_back;
    boolean tutorial;
    int last_radar_tick;
    private byte[] misc_data;
    private byte[][] un_groups, booms, map_boom, un_data, fire_data;
    private short[][] map_dynamic;
    private short[] misc_data_off;
    private byte[] funnel_next;
    private byte[][] map_back, map_funnel, funnel;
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

    int game_type_curr;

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
     * This is 4 rows of 12 ints each.
     */
    int[][] touch_coords = new int[4][3 * 4];
    byte touch_key_code = -1;
    boolean touch_key_taken = true;
    boolean touch_group_x_set;
    String debug_phone_model = "k790";
    String url_points = "";
    boolean is_checking_last_version;
    long last_version_check;
    int saved_tick;
    String url_new_version = "";
    int draw_cur_dx;
    int draw_cur_dy;
    byte cur_dyn_tick;
    byte cur_bu;
    byte buf_cur;
    
    private boolean bVerifyBuildingArea = true;
    
    byte cur_anim_x;
    byte cur_anim_y;
    byte cur_anim_tick;
    short cur_anim;
    byte nickname_curr_char_off;
    int points_send_type;
    short cur_dyn;
    
    byte cur_dyn_x, cur_dyn_y;
    short cur_dyn_anim;
    short cur_dyn_sel_anim;
    short cur_dyn_saved;
    byte peru_stage, peru_tick;
    int level_to_send;
    short[] map_loaded = new short[100];
    int started_level_camp, mapload_off;
    byte group_count = 0;
    int saved_level_cust, level_curr, saved_level_camp;
    int saved_diff_camp, saved_diff_cust, saved_overplay;
    byte[] red_flash_tick = new byte[16];

    private boolean rifle_img_change = false;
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
    int text_curr;
    private String POW_DELIMITER = "/";
    private int[] iClipBackup = new int[4];
    boolean level_primary_init;
    int points_length;
    int points_param, points_u_param;
    int radar_x, radar_y;
    byte[] create_curr = new byte[6];
    byte[] menu_unit_count = new byte[5];

    private int x_from, x_to, y_from, y_to, z;

    int licence_curr, menu_first_line, menu_on_screen_count, menu_pos_w, text_w,
            text_h, minimap_w, minimap_h, minimap_x, minimap_y, minimap_scale;
    boolean minimap_set_cur;

    boolean panel_is_text;
    short panel_curr, panel_prev, panel_anim;
    byte panel_anim_tick;
    int menu_curr;
    byte[] create_icons_ = new byte[7];

    byte dialog_curr, dialog_pos, dialog_tick = 0, dialog_off_, dialog_final, dialog_next;
    boolean move_element;
    byte context_moves_to_siege;
    int dyn_dx, dyn_dy;

    int touch_drag_count, touch_drag_count_diff;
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
    byte boom_tick;

    byte block_count;
    byte block_curr;
    int block_len;
    int block_pos;
    boolean block_next_parse;
    
    int dump_curr = 0, debug_save_data_length = 0;

    /**
     * The mixed declarator makes this a byte[][]: one [] on the type and one on the name.
     */
    private byte[] un_death[];
    private short[] un_death_scen;
    int group_curr;
    byte group_x, group_y;
    int life_x, life_y, life_w, life_type;
    int create_set_curr, create_set_save;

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
}
