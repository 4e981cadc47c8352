package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import java.util.Random;
import java.util.Vector;

/**
 * Holds the drawing, menu, minimap and touch state used by GreatCanvas. The constructor stores
 * references to the canvas's own arrays, so both objects read and write the same arrays.
 */
public class Render {
  /**
   * Shared by every Render instance and recomputed on each initRender call.
   */
  private static int MINIMAP_H;

  // Custom menu ids are numbered one after another, starting at 100
  private static byte hc_mnu_ind = 100;

  /**
   * These ids get their values in the static block below, as 100 through 112. Java runs static
   * initializers in the order they appear in the file, so that block must stay after the
   * hc_mnu_ind initializer. If it were moved above it, the ids would count up from 0 and
   * hc_mnu_ind would then be reset to 100.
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

  static {
    // The order of these lines sets each id's value, so inserting or reordering a line renumbers
    // every id after it. hc_mnu_ind is a byte and would wrap to -128 after 127, which means at
    // most 28 ids can be numbered from 100.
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

  /**
   * Seeded from the clock when the class loads. Two class loads in the same millisecond produce
   * the same sequence.
   */
  public static final Random rand;
  static {
    rand = new Random(System.currentTimeMillis());
  }

  boolean NO_MICROPAY;
  boolean back_is_menu;
  String balance_curr;
  byte block_count;
  byte block_curr;
  int block_len;
  boolean block_next_parse;
  int block_pos;
  byte boom_tick;
  byte buf_cur;
  byte cheat_pos;
  byte context_moves_to_siege;
  int context_type;
  int context_x, context_y;
  int create_set_curr;
  int create_set_save;
  short cur_anim;
  byte cur_anim_tick;
  byte cur_anim_x;
  byte cur_anim_y;
  byte cur_bu;
  short cur_bu_rally;
  short cur_dyn;
  short cur_dyn_anim;
  short cur_dyn_saved;
  short cur_dyn_sel_anim;
  byte cur_dyn_tick;
  byte cur_dyn_x;
  byte cur_dyn_y;
  byte cur_x;
  byte cur_y;
  int curr_char_x;
  String debug_comment;
  private int debug_i, debug_j;
  private long debug_l;
  String debug_phone_model;
  int debug_save_data_length;
  byte dialog_curr;
  byte dialog_final;
  byte dialog_next;
  byte dialog_off_;
  byte dialog_pos;
  byte dialog_tick;
  int difficulty;
  byte draw_back;
  int draw_cur_dx;
  int draw_cur_dy;
  int dump_curr;
  int dyn_dx, dyn_dy;
  int game_type_curr;
  byte group_count;
  int group_curr;
  byte group_x;
  byte group_y;
  boolean is_checking_last_version;
  boolean is_cur_bu_set;
  long last_char_time;
  int last_radar_tick;
  long last_version_check;
  int level_curr;
  boolean level_primary_init;
  int level_to_send;
  boolean level_unit_lic_shown;
  int licence_curr;
  boolean licence_shown;
  byte licence_updated;
  int life_type;
  int life_w;
  int life_x;
  int life_y;
  int map_count;
  int mapload_off;
  int market_curr;
  int menu_count;
  int menu_curr;
  int menu_ddir;
  int menu_first_line;
  int menu_next_pos_total;
  int menu_next_total;
  int menu_on_screen_count;
  int menu_pos;
  int menu_pos_w;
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
  int saved_diff_camp;
  int saved_diff_cust;
  int saved_level_camp;
  int saved_level_cust;
  int saved_overplay;
  int saved_tick;
  private int sba_i, sba_j, sba_k;
  private long sba_l;
  private int sba_mask;
  int sms_result;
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
  byte touch_drag_dir;
  boolean touch_dragged;
  int touch_rect_x1;
  int touch_rect_x2;
  int touch_rect_y1;
  int touch_rect_y2;
  boolean touch_siege_mode;
  byte touch_x;
  byte touch_y;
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

  int temp = 0;
  private int[] iClipBackup = new int[4];
  private boolean bDragAllow = true;
  private boolean bSoft = false;
  private boolean bMove = false;
  private int iYCLoginAct = 0;
  private int iDefence = 0;

  GreatCanvas canv;

  private byte[] misc_data;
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
}
