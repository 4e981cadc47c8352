/*
 * Runs the game's main canvas: one dedicated thread shows the logos, loads every resource behind a
 * progress bar, then loops through input, simulation, rendering and frame pacing until stopped.
 * Key and pointer events arrive through small synchronized queues, and the game thread drains them
 * one entry per frame. game_state decides what paintProc draws and which work each frame does.
 * Render, Ai and DrawText are built after loading and then linked to each other. Sound is torn
 * down when the canvas is hidden and rebuilt on the next frame after it is shown again. A modal
 * text box can also take a phone number from the user.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Command;
import com.dorredex.artofwar2.talvetro.tnb.CommandListener;
import com.dorredex.artofwar2.talvetro.tnb.Displayable;
import com.dorredex.artofwar2.talvetro.tnb.Font;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;
import com.dorredex.artofwar2.talvetro.tnb.TextBox;
import com.dorredex.artofwar2.talvetro.tnb.TextField;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The Runnable side is the game thread created in start(). The CommandListener side handles the
 * number-entry box and the two soft-key commands. State touched from both the UI thread and the
 * game thread is either volatile, guarded by the queue arrays' locks, or guarded by this object's
 * monitor.
 */
public class GreatCanvas
extends BaseCanvas
implements Runnable, CommandListener {
  /**
   * These four values are only reset to zero by initGreatCanvas in this class.
   */
  byte sms_res1 = 0;
  byte sms_res2 = 0;
  byte sms_res3 = 0;
  byte sms_hash = 0;
  private long current_time;
  private long last_time;
  private long run_start_all;
  /**
   * run() sets this true once loading ends and loops while it stays true. stop() and
   * initGreatCanvas clear it, and the loop then ends at its next check.
   */
  boolean gameCycle = false;
  boolean cheat_invulnerability = false;
  boolean cheat_map_open = false;
  long time_start = 0L;
  long time_cur = 0L;
  long delta_time;
  long delta_d_paint;
  long time_start_d_paint;
  /**
   * paintMain shows this value in whole seconds in its overlay, for example 9999999 appears as
   * 9999.
   */
  public static long l_DEBUG_DEFENCE_TimeToDefence = 9999999L;
  public static String DEBUG_STRING_str = null;
  static final boolean DEBUG_STRING = false;
  /**
   * Matches the 51 by 51 pixel image that run() creates as buf_img[2].
   */
  private static final byte RADAR_WH = 51;
  static final boolean PORT_TRANSPARENT_RADAR_ALWAYS = false;
  static final boolean PORT_HALFPERU = false;
  static final boolean PORT_PERU = true;
  static final boolean PORT_HUGE = true;
  static final boolean PORT_CORRECT_FILLRECT = false;
  private byte[] xor1 = { 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Soft-key codes, read in initVars with defaults of -6 for the left key and -7 for the right.
   * getCode tests these before the digit keys, so a device code equal to one of them always maps
   * to a soft key.
   */
  public static int LSK1 = 0;
  public static int LSK2 = 0;
  public static int RSK1 = 0;
  public static int RSK2 = 0;
  /**
   * 1 demands portrait and 2 demands landscape, as checkOrientation shows. These fields are
   * volatile statics because sizeChanged writes them on the UI thread while the game thread polls
   * them.
   */
  private static volatile int iCtrlDisplayOrient = 0;
  private static volatile boolean bWrongDisplayOrient = false;
  private static volatile Image imgWrongDisplayOrient = null;
  private static volatile int iCanvasW = 0;
  private static volatile int iCanvasH = 0;
  /**
   * The queue arrays are allocated with the literal 20, and the add methods use the literal 19 as
   * the last slot, so changing this constant alone changes nothing.
   */
  private static final int KEYBOARD_BUFF_SIZE = 20;
  private static final int KEYBOARD_STATE_PRESSED = 0;
  private static final int KEYBOARD_STATE_RELEASED = 1;
  /**
   * Each row holds a key code and a state, 0 for pressed and 1 for released. Rows are filled from
   * index 0 upward.
   */
  private int[][] keyboardState;
  /**
   * Index of the newest queued row. processKeyboard treats any value above -1 as pending input.
   */
  private int keyboardStateIndex;
  int kb_key;
  int kb_state;
  int kb_i;
  private static final short key_on_release = 3754;
  private static final int POINTER_BUFF_SIZE = 20;
  private static final int POINTER_STATE_PRESSED = 0;
  private static final int POINTER_STATE_RELEASED = 1;
  private static final int POINTER_STATE_DRAGGED = 2;
  /**
   * Each row holds x, y and a state: 0 pressed, 1 released, 2 dragged.
   */
  private int[][] pointerState;
  /**
   * run() sets this to -1 just before the main loop, which drops any touches queued during
   * loading.
   */
  protected int pointerStateIndex;
  /**
   * The last pointer position that was queued. Both coordinates become -1 after a release, so the
   * next drag is always queued.
   */
  private int last_pointer_x;
  private int last_pointer_y;
  int pt_x;
  int pt_y;
  int pt_i;
  int pt_state;
  /**
   * commandAction turns these into keyPressed calls with LSK1 or RSK1, so a command behaves like a
   * soft-key press.
   */
  public static Command Soft1Command = null;
  public static Command Soft2Command = null;
  /**
   * Stored by stop(). After the loop ends it is opened with platformRequest, but only when
   * Porting.strDefenceWapUrl is null.
   */
  private String strExitURL;
  /**
   * PORT_DOUBLE_PAINT splits each game frame into two 50 ms halves in run() and lets paintMain
   * apply draw_dx and draw_dy.
   */
  boolean PORT_DOUBLE_PAINT = true;
  boolean PORT_DOUBLE_MENU = true;
  boolean PORT_PANEL_ANIM = true;
  boolean PORT_SHADOWS = true;
  boolean PORT_TRANSPARENT_RADAR = true;
  boolean PORT_TRANSPARENT_PANELS = true;
  boolean PORT_UNIT_SELECTION = true;
  /**
   * run() allocates dark_fog only when this is below 2, and initGreatCanvas sets it to 0.
   */
  byte PORT_FOG = 0;
  public static final boolean PORT_TOUCH_SCREEN = true;
  public static final boolean FULL_SCREEN = true;
  public static final boolean DISABLE_BACK_BUFFERS = false;
  static final boolean PORT_FUNNEL = true;
  static final String PORT_TYPE = "5800";
  public static final boolean HTTP_ENABLED = true;
  static final boolean PORT_INFANTRY_3 = false;
  static final boolean PORT_ZOOM = false;
  /**
   * Taken once, when the canvas object is created.
   */
  public long lApplicationStartTime = System.currentTimeMillis();
  static final boolean PORT_IMG_CAST = false;
  static final boolean PORT_NO_DRAWREGION = false;
  static final String PACK_CAST = "touch";
  static final boolean PACK_CAST_BOOLEAN = false;
  static final boolean CHEAT_MODE = true;
  static final boolean SOUND_MIDI = true;
  static final String LANG = "ru";
  static final byte MIDP = 2;
  static final byte SET_ALPHA = 2;
  static final byte UN_TYPE_COUNT = 19;
  static final byte UN_DATA_COUNT = 5;
  static final byte PHONE_DEFAULT_VOLUME = 2;
  static final byte UNIT_CLAN_COUNT = 50;
  static final byte UNIT_CLAN1_START = 1;
  static final byte UNIT_CLAN1_END = 50;
  static final byte UNIT_CLAN2_START = 51;
  static final byte UNIT_CLAN2_END = 100;
  static final byte UNIT_ALL_COUNT = 101;
  private static final byte SND_COUNT = 1;
  private static final short SND_LEN = 26616;
  static final byte SND_LEVEL_DEFUALT = 2;
  static final int snd_loop = 127;
  static byte snd_cur;
  static byte snd_old;
  static byte[] snd_stream;
  static short[] snd_stream_len;
  static short[] snd_stream_start;
  static final boolean SMS_DEBUG = false;
  private long snd_len = 0L;
  private long snd_pos = 0L;
  private long snd_pos_restart;
  private int sound_start = -1;
  private long notifay_start = 0L;
  byte[] snd_arr;
  final byte SND_LEVEL_MAX = 5;
  private volatile SoundManager soundManager = null;
  public static final boolean DEBUG_DEFENCE = true;
  private long DEBUG_FPS_time = System.currentTimeMillis();
  private boolean DEBUG_MEM_gc = false;
  private boolean DEBUG_MEM_pause = false;
  static final boolean DEBUG = false;
  static final boolean DEBUG_FPS = false; private long fps_last_time; private long fps; private long fps_interval;
  static final boolean DEBUG_MEM = false;
  static final boolean DEBUG_TOUCH_SCREEN = false;
  static final boolean DEBUG_TOUCH_PRESS = false;
  /**
   * 510 is SSZ_W of 480 plus a 15-pixel margin on each side. paintMain draws the buffer at x -15,
   * which hides the left margin.
   */
  static final int SSZ_W_BUF = 510;
  /**
   * Set from getHeight() in initMetrixConst. It stays 0 until that runs.
   */
  static short SSZ_H;
  static final short SSZ_W = 480;
  static short SSZ_ACTIVE_H;
  static final short SSZ_ACTIVE_W = 480;
  /**
   * Equals the larger of SSZ_H and SSZ_ACTIVE_H + 20. Because SSZ_ACTIVE_H equals SSZ_H, a
   * 640-pixel canvas gives 660.
   */
  static int SSZ_H_BUF;
  /**
   * Tile size in pixels. scr_w of 16 is 480 / 30, and scr_h counts 20-pixel rows.
   */
  static final byte EL_W = 30;
  static final byte EL_H = 20;
  static final byte EL_PW = 15;
  static final byte EL_PH = 10;
  static final byte S_DX = 15;
  static final byte S_DX_BUF = 15;
  static final byte S_DY = 10;
  static final byte S_DY_BUF = 10;
  static final byte RUN_PAUSE = 100;
  /**
   * Key codes follow keypad positions: 2, 4, 6 and 8 are the directions, 5 is fire, and 10 and 11
   * are the soft keys. The release mask 0xEAA has bits 1, 3, 5, 7, 9, 10 and 11 set.
   */
  static final byte PRESSED_NOTHING = -1;
  static final byte PRESSED_0 = 0;
  static final byte PRESSED_1 = 1;
  static final byte PRESSED_UP = 2;
  static final byte PRESSED_3 = 3;
  static final byte PRESSED_LEFT = 4;
  static final byte PRESSED_FIRE = 5;
  static final byte PRESSED_RIGHT = 6;
  static final byte PRESSED_7 = 7;
  static final byte PRESSED_DOWN = 8;
  static final byte PRESSED_9 = 9;
  static final byte PRESSED_LSK = 10;
  static final byte PRESSED_RSK = 11;
  /**
   * These match the values given to click_count: 6 on a first click, and 7 when another click
   * arrives while the count is non-zero.
   */
  static final byte DOUBLECLICKED = 7;
  static final byte DOUBLECLICK_LENGTH = 6;
  /**
   * Sentinel markers sit at the top of the byte range. TERRITORY_AS_AIM and UNIT_DUMMY share 127,
   * and WALL_AS_AIM and UNIT_CLOSED share 126.
   */
  static final byte TERRITORY_AS_AIM = Byte.MAX_VALUE;
  static final byte UNIT_DUMMY = Byte.MAX_VALUE;
  static final byte WALL_AS_AIM = Byte.MAX_VALUE - 1;
  static final byte UNIT_CLOSED = Byte.MAX_VALUE - 1;
  static final byte UNIT_CLOSED_FOREST = Byte.MAX_VALUE - 2;
  static final byte UNIT_CLOSED_WATER = Byte.MAX_VALUE - 3;
  static final byte UNIT_MINE_SCORPIO = Byte.MAX_VALUE - 6;
  static final byte UNIT_MINE_FROG = Byte.MAX_VALUE - 5;
  static final byte UNIT_MINE_LIZARD = Byte.MAX_VALUE - 4;
  /**
   * Wall ids start at 1001 and take 100 per clan, which matches WALL_CLAN_COUNT: clan 1 uses 1001
   * to 1100 and clan 2 uses 1101 to 1200.
   */
  static final short WALL1_START = 1001;
  static final short WALL1_END = 1100;
  static final short WALL2_START = 1101;
  static final short WALL2_END = 1200;
  static final byte UN_PATH_X = 0;
  static final byte UN_PATH_Y = 1;
  static final byte UNIT_PATH_MAX = 50;
  static final byte BU_CLAN_COUNT = 50;
  static final byte BU_CLAN1_START = 1;
  static final byte BU_CLAN1_END = 50;
  static final byte BU_CLAN2_START = 51;
  static final byte BU_CLAN2_END = 100;
  static final byte BU_ALL_COUNT = 101;
  static final byte BOOM_MAX = 50;
  static final byte FIREHOLD_LENGTH = 4;
  static final byte FUNNEL_COUNT = 7;
  static final byte FUNNEL_MAX = 90;
  static final byte FUNNEL_TYPE_DERBIS = 6;
  static final byte FUNNEL_TYPE_BIG = 7;
  static final byte FUNNEL_TYPE_MEDIUM = 8;
  static final byte FUNNEL_TYPE_SMALL = 9;
  static final byte DEATH_COUNT = 6;
  static final byte RALLY_MAX = 5;
  static final short OBJ_START = 128;
  static final short WALL_CLAN_COUNT = 100;
  /**
   * Each MISH_DATA_UN_ offset is a multiple of 101 (UNIT_ALL_COUNT), so every unit attribute is a
   * column of 101 entries indexed by unit id. 52 columns times 101 gives 5252, which is also where
   * building columns begin.
   */
  static final short UN_SIZE = 5252;
  static final short BU_SIZE = 7272;
  /**
   * Offsets are listed out of numeric order: PATH_LEN is 1111 but STEP_CUR is 1212. Only the value
   * decides the column.
   */
  static final short MISH_DATA_UN_X = 0;
  static final short MISH_DATA_UN_DX = 202;
  static final short MISH_DATA_UN_Y = 101;
  static final short MISH_DATA_UN_DY = 303;
  static final short MISH_DATA_UN_ORIENT = 404;
  static final short MISH_DATA_UN_ORIENT_2 = 505;
  static final short MISH_DATA_UN_ORIENT_3 = 606;
  static final short MISH_DATA_UN_ORIENT_TO = 707;
  static final short MISH_DATA_UN_ORIENT_TO_2 = 808;
  static final short MISH_DATA_UN_ORIENT_TO_3 = 909;
  static final short MISH_DATA_UN_PATH_POS = 1010;
  static final short MISH_DATA_UN_STEP_CUR = 1212;
  static final short MISH_DATA_UN_PATH_LEN = 1111;
  static final short MISH_DATA_UN_SCEN_STEP = 1313;
  static final short MISH_DATA_UN_SCEN = 1414;
  static final short MISH_DATA_UN_FORCED = 1515;
  static final short MISH_DATA_UN_LIFE = 1616;
  static final short MISH_DATA_UN_OBJ_X = 1717;
  static final short MISH_DATA_UN_OBJ_Y = 1818;
  static final short MISH_DATA_UN_OBJ = 1919;
  static final short MISH_DATA_UN_OBJ_1 = 2020;
  static final short MISH_DATA_UN_OBJ_2 = 2121;
  static final short MISH_DATA_UN_OBJ_3 = 2222;
  static final short MISH_DATA_UN_TYPE = 2323;
  static final short MISH_DATA_UN_THINK = 2424;
  static final short MISH_DATA_UN_FIRE_TICK = 2525;
  static final short MISH_DATA_UN_FIRE_TICK_2 = 2626;
  static final short MISH_DATA_UN_FIRE_TICK_3 = 2727;
  static final short MISH_DATA_UN_FLAG = 2828;
  static final short MISH_DATA_UN_FLAG_1 = 2929;
  static final short MISH_DATA_UN_ADD_ID = 3030;
  static final short MISH_DATA_UN_RALLY_X = 3535;
  static final short MISH_DATA_UN_RALLY_Y = 3636;
  static final short MISH_DATA_UN_OBJ_ADD_ID = 3131;
  static final short MISH_DATA_UN_OBJ_ADD_ID_1 = 3232;
  static final short MISH_DATA_UN_OBJ_ADD_ID_2 = 3333;
  static final short MISH_DATA_UN_OBJ_ADD_ID_3 = 3434;
  static final short MISH_DATA_UN_RALLY_COUNT = 4545;
  static final short MISH_DATA_UN_RALLY_CUR = 4646;
  static final short MISH_DATA_UN_FIREBAT_ORIENT = 4747;
  static final short MISH_DATA_UN_BASE = 4848;
  static final short MISH_DATA_UN_DYN_CUR = 4949;
  static final short MISH_DATA_UN_DYN_NEXT = 5050;
  static final short MISH_DATA_UN_RADAR_TICK = 5151;
  /**
   * Building columns continue the same 101-wide layout up to 72 columns, so BU_SIZE 7272 is 72 ×
   * 101 and is also the length of un.
   */
  static final short MISH_DATA_BU_X = 5252;
  static final short MISH_DATA_BU_Y = 5353;
  static final short MISH_DATA_BU_LIFE = 5454;
  static final short MISH_DATA_BU_ATTACKED = 5555;
  static final short MISH_DATA_BU_TYPE = 5656;
  static final short MISH_DATA_BU_OBJ = 5757;
  static final short MISH_DATA_BU_ADD_ID = 5858;
  static final short MISH_DATA_BU_OBJ_ADD_ID = 5959;
  static final short MISH_DATA_BU_FLAG = 6060;
  static final short MISH_DATA_BU_RALLY_X = 6161;
  static final short MISH_DATA_BU_RALLY_Y = 6262;
  static final short MISH_DATA_BU_LT_X = 6363;
  static final short MISH_DATA_BU_LT_Y = 6464;
  static final short MISH_DATA_BU_COUNTER = 6565;
  static final short MISH_DATA_BU_UN_ORDER_CUR = 6767;
  static final short MISH_DATA_BU_UN_ORDER_TYPE_CUR = 6868;
  static final short MISH_DATA_BU_FIRE_TICK = 6969;
  static final short MISH_DATA_BU_ORIENT = 7070;
  static final short MISH_DATA_BU_ENERGY = 7171;
  static final short MISH_DATA_BU_BASE = 6666;
  /**
   * Row indices into un_data, which has 5 attributes for each of 19 unit types.
   */
  static final byte UN_DATA_SPEED = 0;
  static final byte UN_DATA_SIGHT = 1;
  static final byte UN_DATA_ARMOR = 2;
  static final byte UN_DATA_UNDERGO = 3;
  static final byte UN_DATA_DAMAGE = 4;
  static final byte UN_ITEMS_COUNT = 72;
  static final byte UN_ITEMS_ONLY_COUNT = 52;
  static final byte UN_3_ARRAY_LEN = 2;
  static final short WALL_LIFE_BASE = 2;
  static final short WALL_LIFE_UPG = 2;
  /**
   * Row indices of one death record in un_death.
   */
  static final byte DEATH_X = 0;
  static final byte DEATH_Y = 1;
  static final byte DEATH_DX = 2;
  static final byte DEATH_DY = 3;
  static final byte DEATH_TICK = 4;
  static final byte DEATH_UN_ID = 5;
  /**
   * Row indices into booms, which is 7 rows by BOOM_MAX of 50.
   */
  static final byte BOOM_TYPE = 0;
  static final byte BOOM_TICK = 1;
  static final byte BOOM_X = 2;
  static final byte BOOM_Y = 3;
  /**
   * The _OVER names reuse rows 2 and 3, which are also BOOM_X and BOOM_Y but in the opposite
   * pairing.
   */
  static final byte BOOM_Y_OVER = 2;
  static final byte BOOM_X_OVER = 3;
  static final byte BOOM_DX = 4;
  static final byte BOOM_DY = 5;
  static final byte BOOM_NEXT = 6;
  static final byte BOOM_COUNT = 7;
  /**
   * Row indices into funnel, which is FUNNEL_COUNT of 7 rows by FUNNEL_MAX of 90 slots.
   */
  static final byte FUNNEL_X = 0;
  static final byte FUNNEL_Y = 1;
  static final byte FUNNEL_DX = 2;
  static final byte FUNNEL_DY = 3;
  static final byte FUNNEL_TICK = 4;
  static final byte FUNNEL_TYPE = 5;
  static final byte FUNNEL_STAGE = 6;
  static final byte FUNNEL_STATE_LENGTH = 30;
  static final byte FUNNEL_BOOM_DEC = 15;
  static final byte FIRE_TYPE_COUNT = 25;
  /**
   * Row indices into fire_data, which is 3 values for each of 25 fire types.
   */
  static final byte FIRE_DATA_DAMAGE = 0;
  static final byte FIRE_DATA_DISTANCE = 1;
  static final byte FIRE_DATA_TICK_LIMIT = 2;
  static final byte FIRE_DATA_COUNT = 3;
  static final byte GROUP_COUNT = 4;
  static final byte CLAN_COUNT = 2;
  /**
   * Column indices into clan_stat, with 11 statistics for each of the two clans.
   */
  static final byte STAT_UNIT_COUNT = 0;
  static final byte STAT_BU_COUNT = 1;
  static final byte STAT_ENERGY_DEMAND = 2;
  static final byte STAT_ENERGY_SUPPLY = 3;
  static final byte STAT_BANK = 4;
  static final byte STAT_KILLED = 5;
  static final byte STAT_RAISED = 6;
  static final byte STAT_CASUALTY = 7;
  static final byte STAT_RUINED = 8;
  static final byte STAT_POINTS = 9;
  static final byte STAT_POINTS_CAMP = 10;
  static final byte STAT_COUNT = 11;
  /**
   * These are the game_state values that paintProc and run() switch on. -2 fills the screen with
   * one colour, -1 shows logos, 0 is the menu, 1 is the game and 2 is the minimap.
   */
  static final byte STATE_NONE = -2;
  static final byte STATE_LOGO = -1;
  static final byte STATE_MENU = 0;
  static final byte STATE_GAME = 1;
  static final byte STATE_MINIMAP = 2;
  /**
   * Indices into buf_img and buf_g. Buffer 1 is the one paintMain draws to the screen, and buffer
   * 2 is the 51-pixel radar image.
   */
  static final byte BUF_G_BACK = 0;
  static final byte BUF_G_DYN = 1;
  static final byte BUF_G_RADAR = 2;
  static final byte UNIT_MINIMAP_DARK = -101;
  static final int MAP_W = 128;
  static final int MAP_H = 128;

  byte game_war_state;
  int lsk_next;
  byte scr_x_init;
  byte scr_y_init;
  byte curr_add_id;
  byte game_state;
  byte own_clan;
  /**
   * With two clans, XOR with 1 gives the other clan: 0 gives 1 and 1 gives 0.
   */
  int gai_clan;
  int global_tick;
  byte lang_cur;
  String version_cur;
  byte key_code;
  boolean key_released;
  int key_count;
  byte click_count;
  boolean keycode_is_key;
  private int pack_data_count;
  private boolean pause_set_first;
  private boolean pause_draw_enabled;
  private boolean pause_flip;
  private byte old_graphics;
  private boolean hide_init;
  private byte msg_cur;
  private long pause_time;
  private int sens_x;
  private int sens_y;
  /**
   * Starts at -2 so the long-frame pause check in run() cannot fire on the first game frame.
   */
  private byte last_game_state = -2;
  int draw_dx;
  int draw_dy;
  Render rend;
  DrawText text_new_;
  /**
   * One row of IMG_LIST_LEN[0] images, filled by initLoadImagesBlock.
   */
  Image[][] img;
  byte[][] arr_i_byte;
  short[][] arr_i_short;
  short[][] locations;
  short[][] locations_off;
  short[][] map_fire;
  byte[][] map_boom;
  byte[][] map_funnel;
  byte[] funnel_next;
  byte[][] funnel;
  int[][][] dark_fog;
  int[][] dark_fog_cast;
  byte[][] map_death_first;
  byte[] map_death_next;
  byte[][] un_death;
  short[] un_death_scen;
  byte[] misc_data;
  short[] misc_data_off;
  short[] mish_data;
  short[] mish_data_off;
  byte[] wall_life = new byte[2];
  /**
   * Per-tile maps sized MAP_W by MAP_H, 128 by 128.
   */
  byte[][] map_back = new byte[128][128];
  short[][] map_dynamic = new short[128][128];
  byte[][] un_groups = new byte[5][51];
  byte[] un = new byte[7272];
  byte[][] booms = new byte[7][50];
  short[][] clan_stat = new short[2][11];
  byte[][] un_data = new byte[5][19];
  byte[][] fire_data = new byte[3][25];

  /**
   * Puts per-run fields back to their starting values. game_state becomes -2, so paintProc only
   * fills with iLogoColor until drawLogos switches it.
   */
  void initGreatCanvas() {
    this.gameCycle = false;
    this.sms_res1 = 0;
    this.sms_res2 = 0;
    this.sms_res3 = 0;
    this.sms_hash = 0;
    this.cheat_invulnerability = false;
    this.cheat_map_open = false;
    this.time_start = 0L;
    this.time_cur = 0L;
    this.draw_dx = 0;
    this.draw_dy = 0;
    this.PRODUCTIVITY = 2;
    snd_cur = 0;
    snd_old = 0;
    this.game_war_state = 0;
    this.lsk_next = 0;
    this.PORT_DOUBLE_PAINT = true;
    this.PORT_DOUBLE_MENU = true;
    this.PORT_PANEL_ANIM = true;
    this.PORT_SHADOWS = true;
    this.PORT_TRANSPARENT_RADAR = true;
    this.PORT_TRANSPARENT_PANELS = true;
    this.PORT_UNIT_SELECTION = true;
    this.PORT_FOG = 0;
    this.scr_x_init = 0;
    this.scr_y_init = 0;
    this.curr_add_id = 0;
    this.game_state = -2;
    this.map_load_length = 0;
    this.own_clan = 0;
    // Must come after own_clan is set. With own_clan 0 this yields 1.
    this.gai_clan = this.own_clan ^ 0x1;
    this.global_tick = 0;
    this.lang_cur = 0;
    this.version_cur = "";
    this.fps = 0L;
    this.fps_last_time = 0L;
    this.fps_interval = 0L;
    this.key_code = -1;
    this.key_released = true;
    this.key_count = 0;
    this.click_count = 0;
    this.pack_data_count = 0;
    this.pausedApp = false;
    this.pause_started = false;
    this.pause_ended = false;
    this.pause_enable = false;
    this.pause_ban = true;
    this.pause_set_first = false;
    this.pause_draw_enabled = false;
    this.sound_start = -1;
    this.notifay_start = 0L;
    this.snd_len = 0L;
    this.snd_pos = 0L;
    this.pause_flip = false;
    this.old_graphics = 0;
    this.hide_init = false;
    this.msg_cur = 0;
    this.pause_time = 0L;
    this.snd_pos_restart = 0L;
    this.current_time = 0L;
    this.last_time = 0L;
    this.run_start_all = 0L;
    this.sens_x = 0;
    this.sens_y = 0;
  }
  
  /**
   * Drawn centred by paintLogo whenever it is non-null.
   */
  private Image imgLogo = null;
  /**
   * Background colour for paintLogo and paintNone. A negative value makes paintLogo skip the fill,
   * and drawLogos then shows the next logo without fading.
   */
  private int iLogoColor = 0;
  private boolean bDrawProgress = false;
  private final byte PARAM_COUNT = 26;
  
  /**
   * Both input queues are allocated before any event can be queued. pointerStateIndex stays 0
   * until run() resets it.
   */
  public GreatCanvas(aow2 midlet)
  {
    setFullScreenMode(true);
    
    this.pointerState = new int[20][3];
    this.keyboardState = new int[20][2];
    this.midlet = midlet;
    initGreatCanvas();
  }
  
  aow2 midlet;
  Image buf_img[] = new Image[3];
  Graphics buf_g[] = new Graphics[3];
  Ai ai;
  /**
   * The game thread gets priority 10, the highest Java thread priority. iDefenceSMSXorer starts at
   * 2, so the first call leaves it at 250.
   */
  public void start()
  {
    Thread thr_start = new Thread(this);
    thr_start.setPriority(10);
    


    this.iDefenceSMSXorer *= 125;
    thr_start.start();
  }
  
  /**
   * Synchronized on this, like initSound and nullSound, so the sound manager is not destroyed
   * while another of these methods is building it. The loop in run() notices the cleared flag at
   * its next check.
   */
  public synchronized void stop(String _strExitURL)
  {
    this.gameCycle = false;
    this.strExitURL = _strExitURL;
    if (this.soundManager != null) { this.soundManager.destroy();this.soundManager = null;
    }
  }
  
  static final byte scr_w = 16;
  static byte scr_h;
  private final int flip_h = 256;
  
  /**
   * Needs getHeight() to be final, and must run before any buffer is created, because the buffer
   * height uses SSZ_H_BUF.
   */
  private void initMetrixConst()
  {
    SSZ_H = (short)getHeight();
    


    // Rounds the height up to whole 20-pixel rows. For example, 630 gives 629 / 20 + 1 = 32, and
    // 640 gives 639 / 20 + 1 = 32.
    scr_h = (byte)((SSZ_H - 1) / 20 + 1);
    SSZ_ACTIVE_H = (short)(SSZ_H * 1);
    // Keeps 20 extra rows of pixels, matching the 10-pixel vertical margin that paintMain hides on
    // each side.
    SSZ_H_BUF = SSZ_H > SSZ_ACTIVE_H + 20 ? SSZ_H : SSZ_ACTIVE_H + 20;
    


    // Both maps are 2 rows taller than the visible tile rows. map_fire is 18 wide, two more than
    // scr_w.
    this.map_fire = new short[scr_h + 2][18];
    this.progress_y = ((short)(SSZ_H - 8));
    this.map_boom = new byte[scr_h + 2][19];
  }
  
  /**
   * Reads the device tuning properties. It runs after the logos and before checkWrongOrientation,
   * which then uses the orientation rule read here.
   */
  private void initVars() {
    LSK1 = Porting.getProperty("LSK1", -6);
    LSK2 = Porting.getProperty("LSK2", -6);
    RSK1 = Porting.getProperty("RSK1", -7);
    RSK2 = Porting.getProperty("RSK2", -7);
    // & 0xFF followed by the byte cast wraps values above 127, so 200 becomes -56.
    this.PRODUCTIVITY = ((byte)(Porting.getProperty("PRODY", 2) & 0xFF));
    this.maxPRODUCTIVITY = ((byte)(Porting.getProperty("PRODMAX", 2) & 0xFF));
    // The default minimum is 1 when the maximum is positive, otherwise 0. Example: PRODY 5 with
    // PRODMAX 2 is clamped down to 2.
    this.minPRODUCTIVITY = ((byte)Porting.getProperty("PRODMIN", this.maxPRODUCTIVITY > 0 ? 1 : 0));
    if (this.PRODUCTIVITY > this.maxPRODUCTIVITY) { this.PRODUCTIVITY = this.maxPRODUCTIVITY;
    } else if (this.PRODUCTIVITY < this.minPRODUCTIVITY) { this.PRODUCTIVITY = this.minPRODUCTIVITY;
    }
    // The earlier sizeChanged ran with the rule still 0, so orientation is checked again here.
    iCtrlDisplayOrient = Porting.getProperty("ORIENT", 0);
    checkOrientation();
  }
  
  /**
   * game_state -1 makes every redraw go to paintLogo. Each logo that loads gets a 15-step
   * background fade, 16 ms per step, and is then shown for 1600 ms; missing images are skipped.
   * The verification result is stored in ImageFont.iDefenceParam[0] afterwards.
   */
  private void drawLogos() {
    // The default divisor input is the canvas width. A positive property under a key built from
    // bytes replaces it.
    this.iDefence_xorParam = (iCanvasW / 3);
    String verifyKey = new String(new byte[] { 87, 87, 51 });
    if (Porting.getProperty(verifyKey, 0) > 0) { this.iDefence_xorParam = (Porting.getProperty(verifyKey, 0) / 3);
    }
    
    // The four logo paths are paired by index with the four background colours in I_LOGOS_BG.
    String[] STR_LOGOS = { "/prov.png", "/prov2.png", "/gg", "/hc" };
    int[] I_LOGOS_BG = { Porting.getProperty("ProvColor", 16777215), Porting.getProperty("ProvColor2", 16777215), 4156, 0 };
    this.game_state = -1;
    int prev_color = this.iLogoColor;
    for (int i = 0; i < STR_LOGOS.length; i++) {
      Image imgTmpLogo = null;
      // Clearing the image first means that during the fade only the background colour is painted,
      // not the previous logo.
      this.imgLogo = imgTmpLogo;
      
      try
      {
        imgTmpLogo = Image.createImage(STR_LOGOS[i]); } catch (IOException ex) {}
      if (imgTmpLogo != null) {
        // prev_color starts as iLogoColor, which is 0, so the first logo fades in from black.
        if (prev_color > -1) {
          int cur_color = I_LOGOS_BG[i];
          int cur_color_r = cur_color >> 16 & 0xFF;
          int cur_color_g = cur_color >> 8 & 0xFF;
          int cur_color_b = cur_color & 0xFF;
          int prev_color_r = prev_color >> 16 & 0xFF;
          int prev_color_g = prev_color >> 8 & 0xFF;
          int prev_color_b = prev_color & 0xFF;
          // The per-channel step is truncated, so the fade can stop short of the target. Example:
          // from black to 16777215, each channel steps by 255 / 15 = 17 and the loop paints up to
          // 14 × 17 = 238.
          int color_step_r = (cur_color_r - prev_color_r) / 15;
          int color_step_g = (cur_color_g - prev_color_g) / 15;
          int color_step_b = (cur_color_b - prev_color_b) / 15;
          for (int c = 0; c < 15; c++) {
            this.iLogoColor = (prev_color_r << 16 | prev_color_g << 8 | prev_color_b);
            redraw();
            Porting.pause(16L);
            prev_color_r += color_step_r;
            prev_color_g += color_step_g;
            prev_color_b += color_step_b;
          }
        } else {
          this.iLogoColor = I_LOGOS_BG[i];
          redraw();
          Porting.pause(280L);
        }
        this.imgLogo = imgTmpLogo;
        // Sets the exact target colour after the fade, which covers any shortfall from the
        // truncated steps.
        this.iLogoColor = I_LOGOS_BG[i];
        redraw();
        Porting.pause(1600L);
        prev_color = this.iLogoColor;
      }
    }
    this.imgLogo = null;
    this.iLogoColor = 0;
    redraw();
    Porting.gc();
    // Render.eVerifyVendor receives the string table, a property name and the xor parameter
    // computed above.
    ImageFont.iDefenceParam[0] = Render.eVerifyVendor(this.midlet, Porting.strman_items, new String(ImageFont.Vendor_DEFENCE_PARAM), this.iDefence_xorParam);
    
    System.out.println("ImageFont.iDefenceParam[0]=" + ImageFont.iDefenceParam[0]);
  }
  
  /**
   * Needs buf_g[1], so run() calls it only after creating that buffer. The platform check result
   * is stored in ImageFont.iDefenceParam[1].
   */
  void processSplash() {
    ImageFont.iDefenceParam[1] = hVerifyMEPlatform(this.midlet, Porting.strman_items, new String(ImageFont.MEP_DEFENCE_PARAM), this.iDefence_xorParam);
    
    System.out.println("ImageFont.iDefenceParam[1]=" + ImageFont.iDefenceParam[1]);
    try
    {
      this.imgLogo = Image.createImage("/l2"); } catch (IOException ex) {}
    this.buf_g[1].setColor(0);
    // The buffer is painted black over its full 510 by SSZ_H_BUF size. x 255 is the buffer's
    // horizontal centre, and anchor 3 is the same value paintLogo uses to centre images.
    this.buf_g[1].fillRect(0, 0, 510, SSZ_H_BUF);
    if (this.imgLogo != null) { this.buf_g[1].drawImage(this.imgLogo, 255, SSZ_H_BUF / 2, 3);
    }
    if (Porting.getProperty("KPSPLSH", false)) {}
    this.imgLogo = null;
  }
  
  /**
   * Five layered bars. Index 0 is a 100×5 frame, index 1 a 98×3 inner bar at offset (1,1), and
   * indices 2 to 4 are one-pixel lines whose width follows the progress. At x 205 the 100-pixel
   * frame is centred on 255, the middle of the 510-wide buffer.
   */
  private int[] progress_color = { 0, 5251341, 16704820, 16033043, 12010496 };
  private byte[] progrees_dx = { 0, 1, 1, 1, 1 };
  private byte[] progrees_dy = { 0, 1, 1, 2, 3 };
  private byte[] progrees_w = { 100, 98, 0, 0, 0 };
  private byte[] progrees_h = { 5, 3, 1, 1, 1 };
  static final byte progress_dy = 8;
  static final short progress_x = 205;
  
  /**
   * Draws into buf_g[1], so that buffer must already exist. Bars are drawn over the previous ones
   * without clearing first.
   */
  void renderProgress(int load_progress)
  {
    // Capped at 98 so the fill, starting at offset 1, stays inside the 100-pixel frame: 1 + 98 =
    // 99.
    load_progress = load_progress > 98 ? 98 : load_progress;
    // the first two bars keep their fixed width, the rest follow the progress
    for (int idx = 2; idx < 5; idx++) {
      this.progrees_w[idx] = ((byte)load_progress);
    }
    for (int idx = 0; idx < 5; idx++)
    {

      this.buf_g[1].setColor(this.progress_color[idx]);
      this.buf_g[1].fillRect(205 + this.progrees_dx[idx], this.progress_y + this.progrees_dy[idx] + 0, this.progrees_w[idx], this.progrees_h[idx]);
    }
    
    redraw();
  }
  
  static short progress_y = 0;
  private static final String IMG_LIST_NAME = "/i";
  private byte IMG_LIST_LEN[] = { 43, 43, 43 };
  byte PRODUCTIVITY;
  public byte maxPRODUCTIVITY;
  public byte minPRODUCTIVITY;
  
  /**
   * Reads "/i0" as records, each made of a 3-byte big-endian length followed by that many bytes. A
   * first length byte of 255 ends the list. Even records are images; each odd record is a mask
   * whose low byte becomes the alpha of the image before it.
   */
  void initLoadImagesBlock() { int great_img_cur = 0;
    byte IMG_COUNT_ = this.IMG_LIST_LEN[0];
    img = new Image[1][IMG_COUNT_];
    int[] rgb_data = new int[1];
    byte[] a_data = new byte[1];
    byte[] great_txt_date = new byte[200000];
    for (int great_img_file = 0; great_img_file < 1; great_img_file++) {
      DataInputStream stm_in = null;
      
      try
      {
        stm_in = Porting.getDataInputStream(Porting.getResourceAsStream("/i" + great_img_file));
        // At most twice IMG_COUNT_ records are read, one image and one mask per slot.
        for (int i = 0; i < IMG_COUNT_ * 2; i++) {
          // True on the iteration after 43 records, which is halfway through the 86 possible
          // records.
          if (great_img_cur == IMG_COUNT_) {
            renderProgress(20);
          }
          
          // Once the 255 terminator is read, the loop breaks; great_img_cur is not advanced for
          // it.
          int great_b0 = stm_in.readByte() & 0xFF;
          if (great_b0 != 255)
          {

            int great_b1 = stm_in.readByte() & 0xFF;
            int great_b2 = stm_in.readByte() & 0xFF;
            // Example: bytes 0x00 0x12 0x34 give 4660 bytes. A record longer than the 200000-byte
            // buffer makes readFully throw, and the outer catch then ends the whole load.
            int great_txt_len = great_b0 << 16 | great_b1 << 8 | great_b2;
            
            // A zero-length record still advances great_img_cur, so its image slot stays null.
            if (great_txt_len > 0) {
              stm_in.readFully(great_txt_date, 0, great_txt_len);
            }
            try
            {
              if (great_txt_len > 0) {
                // even entries are images, odd entries carry the alpha mask of the previous image
                if ((great_img_cur & 0x1) == 0) {
                  img[0][(great_img_cur >> 1)] = Image.createImage(great_txt_date, 0, great_txt_len);
                }
                else
                {
                  Image img_alpha = Image.createImage(great_txt_date, 0, great_txt_len);
                  // If the matching image record was empty or failed, this throws a
                  // NullPointerException. The inner catch swallows it and the mask is skipped.
                  int w = img[0][(great_img_cur >> 1)].getWidth();
                  int h = img[0][(great_img_cur >> 1)].getHeight();
                  // The scratch arrays only grow, so they end up sized for the largest image seen.
                  if (rgb_data.length < w * h) {
                    rgb_data = new int[w * h];
                    a_data = new byte[w * h];
                  }
                  img_alpha.getRGB(rgb_data, 0, w, 0, 0, w, h);
                  for (int j = 0; j < w * h; j++) {
                    // The cast keeps the low 8 bits, the blue channel, of each mask pixel.
                    a_data[j] = ((byte)rgb_data[j]);
                  }
                  img[0][(great_img_cur >> 1)].getRGB(rgb_data, 0, w, 0, 0, w, h);
                  for (int j = 0; j < w * h; j++) {
                    // The byte is sign-extended, but the shift by 24 drops the extended bits. A
                    // mask value of 0x80 gives alpha 0x80, for a result of 0x80RRGGBB.
                    rgb_data[j] = (rgb_data[j] & 0xFFFFFF | a_data[j] << 24);
                  }
                  // The old image is dropped and the collector invoked before the RGB copy is
                  // allocated, so the two images need not be held at once.
                  img[0][(great_img_cur >> 1)] = null;
                  System.gc();
                  Porting.pause(20L);
                  img[0][(great_img_cur >> 1)] = Image.createRGBImage(rgb_data, w, h, true);
                }
              }
            } catch (Exception e) {}
            System.gc();
            Thread.yield();
            great_img_cur++;

          }
          else
          {
            break; } }
        Porting.gc();
      } catch (Exception e) {}
      finally {
        if (stm_in != null)
          try {
            stm_in.close();
          } catch (Exception e1) {}
      }
      System.gc();
    }
  }
  
  /**
   * Byte count written by loadMap_ into map_load_data, which holds at most 20000 bytes.
   */
  int map_load_length;
  byte[] map_load_data = new byte[20000];
  
  /**
   * Fills misc_data and mish_data from "/a", then appends three fixed-size blocks from "/d". Any
   * Throwable stops the load and leaves later blocks unread, and the finally block closes
   * whichever stream was open.
   */
  void loadData() {
    Porting.gc();
    misc_data = new byte[5500];
    misc_data_off = new short[142];
    mish_data = new short[1000];
    mish_data_off = new short[9];
    this.dataIn = null;
    try {
      this.dataIn = Porting.getDataInputStream(Porting.getResourceAsStream("/a"));
      if (this.dataIn != null) {
        misc_data_off[0] = 0;
        // Each of the 139 misc blocks starts with a little-endian 16-bit length. misc_data_off[i +
        // 1] is the running end offset, so block i occupies misc_data_off[i] up to misc_data_off[i
        // + 1].
        for (int i = 0; i < 139; i++) {
          int lo = this.dataIn.read() & 0xFF;
          int hi = this.dataIn.read() & 0xFF;
          // Example: lo 0x10 and hi 0x02 give 0x0210, which is 528 bytes.
          int len = (hi << 8) + lo;
          misc_data_off[(i + 1)] = ((short)(misc_data_off[i] + len));
          if (len > 0) {
            this.dataIn.readFully(misc_data, misc_data_off[i], len);
          }
        }
        
        misc_data[(misc_data_off[82] + 1)] = 0;
        // Nine mission blocks follow, each a little-endian count and then that many little-endian
        // shorts. mish_data_off[0] stays 0 from the fresh array.
        for (int i = 0; i < 9; i++) {
          int lo = this.dataIn.read() & 0xFF;
          int hi = this.dataIn.read() & 0xFF;
          int len = (hi << 8) + lo;
          // mish_data_off has only 9 entries, so no end offset is stored for the ninth block.
          if (i < 8) {
            mish_data_off[(i + 1)] = ((short)(mish_data_off[i] + len));
          }
          for (int j = 0; j < len; j++) {
            lo = this.dataIn.read() & 0xFF;
            hi = this.dataIn.read() & 0xFF;
            mish_data[(mish_data_off[i] + j)] = ((short)((hi << 8) + lo));
          }
        }
        this.dataIn.close();
      }
      this.dataIn = null;
      // The first 4 bytes of "/d" are skipped. Entries 139 to 141 take blocks of 33, 32 and 95
      // bytes. misc_data_off[139] was already set by the last pass of the first loop.
      this.dataIn = Porting.getDataInputStream(Porting.getResourceAsStream("/d"));
      if (this.dataIn != null) {
        for (int i = 0; i < 4; i++) {
          this.dataIn.read();
        }
        for (int i = 139; i < 142; i++) {
          int len = 33;
          switch (i) {case 140: 
              len = 32; break;
            case 141:  len = 95; break;
          }
          if (i < 141) {
            // Each stored offset leaves 10 unused bytes after its block. Example:
            // misc_data_off[140] = misc_data_off[139] + 33 + 10.
            misc_data_off[(i + 1)] = ((short)(misc_data_off[i] + len + 10));
          }
          if (len > 0) {
            this.dataIn.readFully(misc_data, misc_data_off[i], len);
          }
        }
        this.dataIn.close();
      }
      this.dataIn = null;

    }
    catch (Throwable e) {}
    finally
    {
      if (this.dataIn != null) {
        try {
          this.dataIn.close();
        } catch (Exception ex) {}
        this.dataIn = null;
      }
    }
    Porting.gc();
  }
  
  private DataInputStream dataIn;
  private InputStream inStream;
  
  /**
   * Copies the named resource byte by byte into map_load_data. If the resource is missing,
   * map_load_length keeps its previous value, because the reset happens only inside the null
   * check.
   */
  void loadMap_(String map_name) {
    Porting.gc();
    this.inStream = null;
    
    try
    {
      this.inStream = Porting.getResourceAsStream(map_name);
      if (this.inStream != null) {
        try {
          int c = 0;
          // A read error, or a resource longer than the 20000-byte buffer, is caught just below.
          // The bytes read so far and their count are kept.
          this.map_load_length = 0;
          while ((c = this.inStream.read()) != -1) {
            this.map_load_data[this.map_load_length] = ((byte)c);
            this.map_load_length += 1;
          }
        } catch (Exception ex) {}
        this.inStream.close();
      }
      this.inStream = null;
    } catch (IOException ex) {}
    finally {
      if (this.inStream != null) {
        try {
          this.inStream.close();
        } catch (Exception ex) {}
        this.inStream = null;
      }
    }
    Porting.gc();
  }
  




  /**
   * Must run after rend, ai and text_new_ all exist, because it wires each one's references to the
   * others.
   */
  void setClassParams()
  {
    this.rend.ai = this.ai;
    this.rend.text_new_ = this.text_new_;
    
    this.ai.rend = this.rend;
  }
  
  /**
   * Blocks the game thread, redrawing every 50 ms, for as long as the UI thread reports the wrong
   * orientation. The hint image "/wd" is loaded on the first pass and retried while it is missing.
   */
  private void checkWrongOrientation()
  {
    while (bWrongDisplayOrient) {
      if (imgWrongDisplayOrient == null)
      {
        try
        {
          imgWrongDisplayOrient = Image.createImage("/wd");
        }
        catch (IOException ex) {}
      }
      redraw();
      Porting.pause(50L);
      // Presses made while waiting are discarded rather than acted on once the orientation is
      // right.
      this.key_code = -1;
    }
  }
  
  /**
   * Handles the whole application life on the game thread: waiting for the display, logos, loading
   * with progress, the frame loop, then shutdown. Any exception escaping the loop is printed, and
   * shutdown still follows.
   */
  public void run()
  {
    Thread.yield();
    // game_state is -2 here, so each redraw only fills with iLogoColor until the display makes
    // this canvas current.
    do
    {
      redraw();
      Porting.pause(15L);
    } while (this.midlet.display.getCurrent() != this);
    try
    {
      // A failure here ends the thread with a RuntimeException, so shutdown and notifyDestroyed
      // are not reached.
      Porting.strman_init("/sn8p", true, "SO");
    } catch (IOException ex) {
      throw new RuntimeException("stm init er!");
    }
    
    // Records the canvas size before the logos, because paintLogo sizes its fill and centring from
    // iCanvasW and iCanvasH.
    sizeChanged(getWidth(), getHeight());
    drawLogos();
    Porting.gc();
    // The device properties are read only after the logos, so the orientation rule cannot block
    // the logo sequence.
    initVars();
    checkWrongOrientation();
    // Must come before the buffers are created, because their heights use SSZ_H_BUF.
    initMetrixConst();
    
    this.key_code = -1;
    try {
      this.bDrawProgress = true;
      // Buffer 1 is created first because processSplash and every renderProgress call draw into
      // it.
      this.buf_img[1] = Image.createImage(510, SSZ_H_BUF);
      this.buf_g[1] = this.buf_img[1].getGraphics();
      processSplash();
      // Switching to state 0 makes paintProc use paintMain, which shows buffer 1 holding the
      // splash and progress bar.
      this.game_state = 0;
      Porting.gc();
      renderProgress(5);
      this.buf_img[0] = Image.createImage(510, SSZ_H_BUF);
      this.buf_g[0] = this.buf_img[0].getGraphics();
      this.buf_img[2] = Image.createImage(51, 51);
      this.buf_g[2] = this.buf_img[2].getGraphics();
      Porting.initGameTexts();
      renderProgress(12);
      initCommandListener();
      renderProgress(15);
      Porting.gc();
      init();
      renderProgress(50);
      this.map_funnel = new byte[128][128];
      this.funnel_next = new byte[90];
      this.funnel = new byte[7][90];
      // PORT_FOG is 0 after initGreatCanvas, so this allocation takes place unless something
      // changes PORT_FOG before this point.
      if (this.PORT_FOG < 2) { this.dark_fog = new int[2][4][128];
      }
      Porting.initVersion();
      renderProgress(55);
      Porting.initConnectionParams();
      renderProgress(60);
      loadData();
      renderProgress(65);
      this.rend = new Render(this);
      renderProgress(70);
      this.ai = new Ai(this);
      renderProgress(75);
      this.text_new_ = new DrawText(this);
      renderProgress(80);
      // With the flag off, initSound builds the manager but does not start playback.
      SoundManager.SoundIsOn = false;
      initSound();
      renderProgress(85);
      setClassParams();
      renderProgress(90);
      this.rend.loadSettings();
      renderProgress(100);
      Porting.gc();
      this.pause_enable = true;
      this.gameCycle = true;
      this.imgLogo = null;
      Porting.gc();
      Porting.pause(100L);
      this.bDrawProgress = false;
      // Drops pointer events queued during loading. The keyboard queue is not reset here.
      this.pointerStateIndex = -1;
      this.key_code = -1;
      this.time_start = System.currentTimeMillis();
      // Each frame checks orientation and pause, takes at most one touch event and one key event,
      // turns touches into a key code, runs performKey, then updates and renders for the current
      // game_state.
      while (this.gameCycle) {
        checkWrongOrientation();
        this.ai.lDefencePlusChek = (this.time_start >> 1);
        verifyPause();
        this.scr_x_init = this.ai.scr_x;
        this.scr_y_init = this.ai.scr_y;
        // Only one queued event of each kind is handled per frame, so a burst of input is spread
        // over several frames.
        processTouch();
        processKeyboard();
        // When the last input was a touch, Render turns the gesture into touch_key_code, which
        // then acts as key_code for performKey.
        if (!this.keycode_is_key) {
          this.rend.touchMiscActions();
          this.rend.touchDragResult();
          this.key_code = this.rend.touch_key_code;
          this.rend.touch_key_taken = true;
        }
        this.rend.performKey();
        // If performKey changed key_code after a touch, the new value is written back into
        // Render's touch code.
        if ((!this.keycode_is_key) && (this.key_code != this.rend.touch_key_code) && (this.rend.touch_key_taken)) {
          this.rend.touch_key_code = this.key_code;
        }
        switch (this.game_state) {
        case 0: 
          this.rend.renderMenu();
          break;
        case 1: 
          // An exception during the game update is swallowed, so that frame skips the rest of its
          // update and the loop continues.
          try {
            this.ai.performPeople();
            this.rend.renderDynamic(true);
          }
          catch (Exception ex) {}
          break;
        case 2: 
          this.rend.renderMinimap();
          break;
        }
        
        
        redraw();
        this.time_cur = System.currentTimeMillis();
        this.delta_time = (this.time_cur - this.time_start);
        // In-game double paint splits the frame into two 50 ms halves. The second half processes
        // shots, rebuilds the fire map and redraws. Example: a first half taking 20 ms pauses for
        // 30 ms.
        if ((this.PORT_DOUBLE_PAINT) && (this.game_state == 1)) {
          Porting.pause(50L - this.delta_time);
          this.time_start_d_paint = System.currentTimeMillis();
          this.ai.processShots(false);
          this.ai.generateMapFire();
          this.rend.renderDynamic(true);
          redraw();
          Porting.pause(50L - (System.currentTimeMillis() - this.time_start_d_paint));
        }
        else {
          // Single-paint frames are padded to 100 ms: 35 ms of work leaves a 65 ms pause.
          Porting.pause(100L - this.delta_time);
        }
        // time_start marks the start of the frame, so this opens the pause menu when a game frame
        // lasted over 3 seconds. That includes the time verifyPause spent waiting while the app
        // was hidden.
        if ((this.game_state == 1) && (this.last_game_state == 1) && (System.currentTimeMillis() - this.time_start > 3000L)) {
          this.rend.setPauseMenu();
        }
        this.time_start = System.currentTimeMillis();
        this.last_game_state = this.game_state;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    // Reached after stop() or an exception. Sound is released before any platform request or exit.
    if (this.soundManager != null) { this.soundManager.destroy();this.soundManager = null;
    }
    // The defence URL, when set, takes precedence over the exit URL.
    if (Porting.strDefenceWapUrl != null) {
      Porting.platformRequest(Porting.strDefenceWapUrl);
    } else if (this.strExitURL != null) {
      Porting.platformRequest(this.strExitURL);
    }
    if (Porting.bSupportPause) {
      Porting.pause(3000L);
    }
    
    Porting.destroy();
    midlet.notifyDestroyed();
  }
  
  /**
   * The orientation warning overrides logos and the main view, but state -2 still paints only its
   * plain fill.
   */
  protected void paintProc(Graphics g)
  {
    if (this.game_state == -2) { paintNone(g);
    } else if (bWrongDisplayOrient) { paintWrongOrientation(g);
    } else if (this.game_state == -1) { paintLogo(g);
    } else { paintMain(g);
    }
  }
  
  private final void paintDebugString(Graphics g) {}
  
  /**
   * Clip and fill cover twice the reported size.
   */
  private final void paintNone(Graphics g)
  {
    try
    {
      int w = getWidth() * 2;int h = getHeight() * 2;
      g.setClip(0, 0, w, h);
      g.setColor(this.iLogoColor);
      g.fillRect(0, 0, w, h);
    }
    catch (Throwable t) {}
  }
  
  private final void paintWrongOrientation(Graphics g)
  {
    try
    {
      // Uses the size recorded by sizeChanged rather than calling getWidth and getHeight.
      int w = iCanvasW;int h = iCanvasH;
      g.setColor(0);
      g.setClip(0, 0, w, h);
      g.fillRect(0, 0, w, h);
      if (imgWrongDisplayOrient != null) {
        g.drawImage(imgWrongDisplayOrient, w >> 1, h >> 1, 3);
      }
    }
    catch (Throwable t)
    {
    }
  }
  
  /**
   * Called for state -1 while drawLogos runs, and also during the waiting loop at the start of
   * run.
   */
  private final void paintLogo(Graphics g) {
    g.setClip(0, 0, iCanvasW, iCanvasH);
    if (this.iLogoColor > -1) {
      g.setColor(this.iLogoColor);
      g.fillRect(0, 0, iCanvasW, iCanvasH);
    }
    if (this.imgLogo != null) {
      g.drawImage(this.imgLogo, iCanvasW >> 1, iCanvasH >> 1, 3);
    }
  }
  
  /**
   * Shows buffer 1 shifted up and left by its 15 and 10 pixel margins, so only the 480-wide active
   * area lands on screen.
   */
  private final void paintMain(Graphics g)
  {
    if (this.PORT_DOUBLE_PAINT) {
      // With double paint on, draw_dx and draw_dy add an offset: draw_dx of 3 places the buffer at
      // x -12. Both are reset after each paint.
      g.drawImage(this.buf_img[1], this.draw_dx * 1 - 15, this.draw_dy * 1 - 10, 0);
    } else {
      g.drawImage(this.buf_img[1], -15, -10, 0);
    }
    // The overlay shows one digit per id, 1 when the property is positive or missing (the default
    // is 1) and 0 otherwise. After a slash come the seconds of l_DEBUG_DEFENCE_TimeToDefence.
    // init() fills the id list, so the overlay appears on every main paint after loading.
    if (Ai.strDefenceParamID != null) {
      String strDEFENCE = "";
      for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
        strDEFENCE = strDEFENCE + (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0 ? 1 : 0);
      }
      strDEFENCE = strDEFENCE + " / " + this.l_DEBUG_DEFENCE_TimeToDefence / 1000L;
      int w = Font.getDefaultFont().stringWidth(strDEFENCE) + 4;
      int y = 5;
      g.setClip(0, 0, iCanvasW, iCanvasH);
      g.setColor(0);
      g.fillRect(5, y, w, 21);
      g.setColor(16777215);
      g.drawString(strDEFENCE, 7, y + 2, 20);
    }
    // Resetting here means each offset applies to a single paint only.
    this.draw_dy = 0;this.draw_dx = 0;
  }
  
  /**
   * Only queues the press. The game thread handles it later in processKeyboard.
   */
  protected void keyPressedProc(int keyCode)
  {
    addKeyboardState(keyCode, 0);
  }
  
  /**
   * Runs on the game thread for one dequeued press. During play, the soft keys become taps near
   * the bottom screen corners; these taps are queued and handled in later frames. Keys that do not
   * map leave the previous key_code in place.
   */
  protected final void keyPressedProcProcess(int keyCode) {
    byte key_code_old = this.key_code;
    this.key_code = getCode(keyCode);
    if (this.game_state == 1) {
      // The left soft key taps 2 pixels in from the bottom-left corner of the active area.
      if (this.key_code == 10) {
        pointerPressed(2, SSZ_ACTIVE_H - 2);
        pointerReleased(2, SSZ_ACTIVE_H - 2);
        this.key_code = -1;
        return;
      }
      // The right soft key taps only when a panel is open or a building is selected. In both cases
      // key_code is cleared.
      if (this.key_code == 11) {
        if ((this.rend.panel_curr != -1) || (this.rend.cur_bu >= 0)) {
          pointerPressed(480 - 2, SSZ_ACTIVE_H - 2);
          pointerReleased(480 - 2, SSZ_ACTIVE_H - 2);
        }
        this.key_code = -1;
        return;
      }
    }
    
    if (this.game_state == 1) {
      this.rend.verifyCheat();
    }
    // The corner keys and fire count toward a double click: the first press sets 6 and a press
    // while the count is non-zero sets 7.
    if (((this.key_code == 5) || (this.key_code == 1) || (this.key_code == 3) || (this.key_code == 7) || (this.key_code == 9)) && 
      (this.game_state == 1)) {
      if (this.click_count == 0) {
        this.click_count = 6;
      } else {
        this.click_count = 7;
      }
    }
    
    // A recognised key starts a new hold: key_released becomes false and key_count restarts at 0.
    if (this.key_code != -1) {
      this.key_released = false;
      this.key_count = 0;
    } else {
      this.key_code = key_code_old;
    }
    // Marks the last input as a key, which makes run() skip touch translation.
    this.keycode_is_key = true;
  }
  
  protected void keyReleasedProc(int keyCode)
  {
    addKeyboardState(keyCode, 1);
  }
  
  /**
   * Ignores releases of keys other than the current one. After a held release, directions and 0
   * are cleared, while 1, 3, 5, 7, 9 and both soft keys keep key_code, as the 0xEAA mask decides.
   */
  protected final void keyReleasedProcProcess(int keyCode) {
    if (this.key_code == getCode(keyCode)) {
      this.key_released = true;
      // Example: code 2 (up) tests bit 2 of 0xEAA, which is 0, so the key is cleared. Code 5 tests
      // bit 5, which is 1, so it is kept.
      if ((this.key_count > 0) && (this.key_code != -1) && ((1 << this.key_code & 0xEAA) == 0))
      {
        this.key_code = -1;
      }
    }
  }
  
  /**
   * Maps a device key code to a PRESSED_ value, or -1 when unknown. Soft keys are checked first,
   * then the digit keys, then game actions.
   */
  byte getCode(int keyCode)
  {
    byte code = -1;
    // The left soft key is tested before the right, so a code listed for both returns PRESSED_LSK.
    if ((keyCode == LSK1) || (keyCode == LSK2))
    {
      code = PRESSED_LSK;
    } else if ((keyCode == RSK1) || (keyCode == RSK2))
    {
      code = PRESSED_RSK;
    } else {
      switch (keyCode)
      {
      case KEY_NUM0:  code = PRESSED_0;break;
      case KEY_NUM1:  code = PRESSED_1; break;
      case KEY_NUM2:  code = PRESSED_UP; break;
      case KEY_NUM3:  code = PRESSED_3; break;
      case KEY_NUM4:  code = PRESSED_LEFT; break;
      case KEY_NUM5:  code = PRESSED_FIRE; break;
      case KEY_NUM6:  code = PRESSED_RIGHT; break;
      case KEY_NUM7:  code = PRESSED_7; break;
      case KEY_NUM8:  code = PRESSED_DOWN; break;
      case KEY_NUM9:  code = PRESSED_9; break;
      }
      
      if (code == -1) {
        try {
          // Game actions are mapped to keypad positions.
          // getGameAction may throw for codes it does not know, which leaves -1.
          int action = getGameAction(keyCode);
          if (action == FIRE) {
            code = PRESSED_FIRE;
          } else if (action == UP) {
            code = PRESSED_UP;
          } else if (action == DOWN) {
            code = PRESSED_DOWN;
          } else if (action == LEFT) {
            code = PRESSED_LEFT;
          } else if (action == RIGHT) {
            code = PRESSED_RIGHT;
          }
        } catch (Exception ex) {
          code = -1;
        }
      }
    }
    return code;
  }
  
  /**
   * Loads images, fonts, packed arrays and locations in that order, moving the progress bar from
   * 25 to 45.
   */
  void init()
  {
    initLoadImagesBlock();
    Porting.gc();
    renderProgress(25);
    initImageFonts();
    Porting.gc();
    renderProgress(35);
    // The id list is built only once, so a later call keeps whatever list already exists.
    if (null == Ai.strDefenceParamID) {
      Ai.strDefenceParamID = new String[] { new String(Render.str_b1Vendor), new String(Render.str_b4Platform), new String(Render.str_b7JarSize), new String(Render.str_b8JarURL), new String(Render.activateURLRes) };
    }
    initLoadPackerData();
    Porting.gc();
    renderProgress(40);
    initLocations();
    Porting.gc();
    renderProgress(45);
  }
  
  public static int iDefenceSMSXorer = 2;
  public static int iDefence_xorParam = 0;
  
  /**
   * Registers no listener. It stores the result of DrawText.mVerifyJarSize in
   * ImageFont.iDefenceParam[2] and prints it.
   */
  private void initCommandListener()
  {
    ImageFont.iDefenceParam[2] = DrawText.mVerifyJarSize(this.midlet, Porting.strman_items, new String(ImageFont.JarSize_DEFENCE_PARAM), this.iDefence_xorParam);
    
    System.out.println("ImageFont.iDefenceParam[2]=" + ImageFont.iDefenceParam[2]);
  }
  
  private TextBox tbEnterSMSNumber = null;
  private Command cmdOK = null;
  private Command cmdCancel = null;
  /**
   * 0 waiting, 1 OK, 2 cancel. It is volatile because commandAction writes it on the UI thread
   * while getEnteredSMSNumber polls it.
   */
  private volatile int iInputFormStatus = 0;
  private static final int TB_STAT_WAIT = 0;
  private static final int TB_STAT_OK = 1;
  private static final int TB_STAT_CANCEL = 2;
  private String strEnterSMSNumberNum = null;
  private final String[] strSounds = { "s0" };
  private final int SND_MENU_MELODY = 0;
  
  /**
   * Commands from the number box set the input status. The two soft commands are replayed as
   * soft-key presses.
   */
  public void commandAction(Command c, Displayable s)
  {
    if (s == this.tbEnterSMSNumber) {
      if (c == this.cmdOK)
      {
        this.strEnterSMSNumberNum = this.tbEnterSMSNumber.getString().trim();
        // An OK with blank text leaves the status at 0, so the box stays up until text is entered
        // or Cancel is chosen.
        if (this.strEnterSMSNumberNum.length() > 0) { this.iInputFormStatus = 1;
        }
      } else if (c == this.cmdCancel) {
        this.strEnterSMSNumberNum = null;
        this.iInputFormStatus = 2;
      }
    } else if (c == Soft1Command) {
      keyPressed(LSK1);
    } else if (c == Soft2Command) {
      keyPressed(RSK1);
    }
  }
  
  /**
   * Loads one font per slot of DrawText.imageFonts from "/f0" upward, then raises the fonts by an
   * amount that depends on the first font's height.
   */
  private void initImageFonts() {
    int shift;
    
    for (int i = 0; i < DrawText.imageFonts.length; i++) {
      DrawText.imageFonts[i] = ImageFont.createImageFont("/f" + i, 0, 2);
    }
    
    // This branch shifts every font and sets colours on slots 0 to 3, so it needs at least four
    // fonts. Example: a 20-pixel first font gives a shift of 7, otherwise 5.
    if (ImageFont.defaultFont) {
      shift = DrawText.imageFonts[0].getHeight() > 18 ? 7 : 5;
      for (int i = 0; i < DrawText.imageFonts.length; i++) {
        DrawText.imageFonts[i].y_shift = (-shift);
      }
      DrawText.imageFonts[0].color = 12845055;
      DrawText.imageFonts[1].color = 16766251;
      DrawText.imageFonts[2].color = 51677;
      DrawText.imageFonts[3].color = 16766251;
    }
    else {
      // Only the first two fonts are shifted here: by 1 when the first font is taller than 18
      // pixels, otherwise by 3.
      shift = DrawText.imageFonts[0].getHeight() > 18 ? 1 : 3;
      DrawText.imageFonts[0].y_shift = (-shift);
      DrawText.imageFonts[1].y_shift = (-shift);
    }
  }
  
  /**
   * Reads "/d0" as 26 byte arrays followed by 18 short arrays, each with a big-endian 16-bit
   * length prefix. Unlike "/a", no little-endian decoding is done here. An error stops reading,
   * and any arrays not reached stay null.
   */
  void initLoadPackerData() {
    DataInputStream in = null;
    try {
      in = Porting.getDataInputStream(Porting.getResourceAsStream("/d0"));
      this.arr_i_byte = new byte[26][];
      this.arr_i_short = new short[18][];
      // The length is read as a signed short, so a prefix above 32767 becomes negative and the
      // allocation throws, which ends the load.
      for (int i = 0; i < 26;) { int len = in.readShort();
        this.arr_i_byte[i] = new byte[len];
        for (int elem = 0; elem < len; elem++) {
          this.arr_i_byte[i][elem] = in.readByte();
        }
        
        i++; }
      // The short arrays reuse the same format, with readShort for each element.
      for (int i = 0; i < 18;) { int len = in.readShort();
        this.arr_i_short[i] = new short[len];
        for (int elem = 0; elem < len; elem++) {
          this.arr_i_short[i][elem] = in.readShort();
        }
        
        i++;
      }
      Thread.yield();
    } catch (Exception ex) {
    } finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException ex) {}
      }
    }
  }
  





  /**
   * Reads "/ml": a count byte, then for each location a length-prefixed list of shorts followed by
   * exactly 30 offset shorts.
   */
  void initLocations()
  {
    DataInputStream in = null;
    try {
      in = Porting.getDataInputStream(Porting.getResourceAsStream("/ml"));
      // The count is a signed byte, so values above 127 turn negative and the allocation throws.
      // The catch then leaves locations unset.
      byte count = in.readByte();
      this.locations = new short[count][];
      this.locations_off = new short[count][30];
      for (int i = 0; i < count;) { int rowLen = in.readShort();
        this.locations[i] = new short[rowLen];
        for (int j = 0; j < rowLen; j++) {
          this.locations[i][j] = in.readShort();
        }
        // Every location has a fixed 30 offsets, matching the second dimension of locations_off.
        for (int j = 0; j < 30; j++) {
          this.locations_off[i][j] = in.readShort();
        }
        i++;
      }
    } catch (Exception ex) {
    } finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException ex) {}
      }
      Porting.gc();
    }
  }
  
  public void hideNotify()
  {
    hide();
  }
  
  public void showNotify() {
    show();
  }
  


  private boolean pausedApp = false;
  private boolean pause_started = false;
  private boolean pause_ended = false;
  private boolean pause_enable = false;
  private boolean pause_ban = true;
  
  /**
   * Runs on the UI thread. It raises flags that verifyPause acts on at the next frame, and
   * releases sound immediately.
   */
  public void hide()
  {
    this.pausedApp = true;
    this.pause_started = true;
    
    // Destroying the manager here means verifyPause must rebuild it after show().
    nullSound();
    
    this.hide_init = true;
    this.key_code = -1;
  }
  
  /**
   * Clearing pausedApp releases the wait loop in verifyPause. pause_ended makes that method
   * restart sound.
   */
  public void show() {
    this.pausedApp = false;
    this.pause_ended = true;
    this.key_code = -1;
  }
  
  /**
   * Sets the flag before initSound, so initSound starts playback.
   */
  void startSound()
  {
    SoundManager.SoundIsOn = true;
    initSound();
  }
  
  void stopSound() {
    if (this.soundManager != null) this.soundManager.stop();
  }
  
  /**
   * Builds the manager only once, configured from the SMTYPE, SMPRIOR and SMLEVEL properties.
   * Playback starts only when SoundIsOn is set and nothing is playing.
   */
  synchronized void initSound() { if (this.soundManager == null) {
      this.soundManager = new SoundManager(this.strSounds, Porting.getProperty("SMTYPE", 0));
      Thread.yield();
      this.soundManager.setPriority(Porting.getProperty("SMPRIOR"));
      Porting.pause(20L);
      int iSetSoundLevel = Porting.getProperty("SMLEVEL", -1);
      // A negative SMLEVEL, the default being -1, leaves the manager's own volume alone.
      if (iSetSoundLevel > -1) this.soundManager.setVolume(iSetSoundLevel);
    }
    // Index 0 selects "s0", the single entry in strSounds.
    if ((SoundManager.SoundIsOn) && (!this.soundManager.isPlayed()))
      this.soundManager.play(0, -1);
  }
  
  /**
   * Releases the manager and lets the next initSound build a fresh one.
   */
  synchronized void nullSound() { if (this.soundManager != null)
    {
      this.soundManager.destroy();
      this.soundManager = null;
      Porting.gc();
    }
  }
  
  /**
   * Runs once per frame on the game thread. After a hide it opens the pause menu and waits in 20
   * ms steps until show(). After a show it rebuilds or resumes sound. Both flags are cleared at
   * the end.
   */
  void verifyPause() {
    if (this.pause_started) this.rend.setPauseMenu();
    if (this.pause_started) {
      // If show() already ran before this frame, pausedApp is false and no wait happens, but the
      // pause menu is still set.
      while (this.pausedApp) {
        Thread.yield();
        Porting.pause(20L);
      }
    }
    // The 500 ms wait happens only when the manager was destroyed, before a new one is built.
    if (this.pause_ended) {
      if (this.soundManager == null) Porting.pause(500L);
      initSound();
    }
    this.pause_started = false;
    this.pause_ended = false;
    this.hide_init = false;
  }
  
  /**
   * Events that arrive before rend exists are dropped. Counts clicks like a key press and marks
   * touch as the last input.
   */
  protected void pointerPressedProcess(int x, int y) {
    if (this.rend != null) {
      this.rend.pointerPressed_(x, y);
      if (this.game_state == 1) this.rend.verifyCheat();
      if (this.game_state == 1) {
        if (this.click_count == 0) {
          this.click_count = 6;
        } else {
          this.click_count = 7;
        }
      }
      this.key_released = false;
      this.key_count = 0;
      this.keycode_is_key = false;
    }
  }
  
  /**
   * Applies the same 0xEAA release rule as keyReleasedProcProcess, but without matching the key
   * code.
   */
  protected void pointerReleasedProcess(int x, int y) {
    if (this.rend != null) {
      this.rend.pointerReleased_(x, y);
      this.key_released = true;
      if ((this.key_count > 0) && (this.key_code != -1)) {
        if ((1 << this.key_code & 0xEAA) == 0)
        {
          this.key_code = -1;
        }
      }
    }
  }
  
  /**
   * Marks the pointer as held, then passes the drag to Render.
   */
  protected void pointerDraggedProcess(int x, int y) {
    if (this.rend != null) {
      this.key_released = false;
      this.rend.pointerDragged_(x, y);
    }
  }
  
  /**
   * Also called on the game thread by the soft-key emulation. In every case the event is only
   * queued.
   */
  protected void pointerPressed(int x, int y)
  {
    addPointerState(x, y, 0);
    this.last_pointer_x = x;
    this.last_pointer_y = y;
  }
  
  protected void pointerReleased(int x, int y) {
    addPointerState(x, y, 1);
    this.last_pointer_x = -1;
    this.last_pointer_y = -1;
  }
  
  /**
   * Drags are queued only after moving more than 10 pixels on an axis from the last queued point.
   * Example: from (100,100), a drag to (105,108) is ignored and a drag to (112,100) is queued.
   */
  protected void pointerDragged(int x, int y) {
    if ((this.last_pointer_x == -1) || (this.last_pointer_y == -1) || (Math.abs(x - this.last_pointer_x) > 10) || (Math.abs(y - this.last_pointer_y) > 10))
    {
      addPointerState(x, y, 2);
      this.last_pointer_x = x;
      this.last_pointer_y = y;
    }
  }
  
  /**
   * Removes the oldest entry by shifting the rest down one slot. The handler runs after the lock
   * is released, so Render's work does not block the UI thread's enqueue.
   */
  public final void processTouch() {
    if (this.pointerStateIndex > -1) {
      // pt_x, pt_y and pt_state copy the entry, so it survives the shift and can be used outside
      // the lock.
      synchronized (this.pointerState) {
        this.pt_x = this.pointerState[0][0];this.pt_y = this.pointerState[0][1];this.pt_state = this.pointerState[0][2];
        for (this.pt_i = 0; this.pt_i < this.pointerStateIndex; this.pt_i += 1) {
          this.pointerState[this.pt_i][0] = this.pointerState[(this.pt_i + 1)][0];
          this.pointerState[this.pt_i][1] = this.pointerState[(this.pt_i + 1)][1];
          this.pointerState[this.pt_i][2] = this.pointerState[(this.pt_i + 1)][2];
        }
        this.pointerStateIndex -= 1;
      }
      // State 2 covers a run of drags merged into one entry, so only the latest drag position is
      // processed.
      switch (this.pt_state) {
      case 0: 
        pointerPressedProcess(this.pt_x, this.pt_y);
        break;
      case 1: 
        pointerReleasedProcess(this.pt_x, this.pt_y);
        break;
      case 2: 
        pointerDraggedProcess(this.pt_x, this.pt_y);
        break;
      }
      
    }
  }
  
  /**
   * Adds an entry to the pointer queue, which holds up to 20 entries, slots 0 to 19.
   */
  private final void addPointerState(int x, int y, int state) {
    synchronized (this.pointerState) {
      if (this.pointerStateIndex < 19) {
        // consecutive drag events are merged into one slot
        if ((state != 2) || (this.pointerStateIndex == -1) || (this.pointerState[this.pointerStateIndex][2] != 2))
        {
          this.pointerStateIndex += 1;
        }
        this.pointerState[this.pointerStateIndex][0] = x;
        this.pointerState[this.pointerStateIndex][1] = y;
        this.pointerState[this.pointerStateIndex][2] = state;
      } else if (state == 1) {
        this.pointerState[19][0] = x;
        this.pointerState[19][1] = y;
        this.pointerState[19][2] = state;
      }
    }
  }
  
  /**
   * Same scheme as processTouch, applied to the key queue. The handler runs outside the lock.
   */
  public final void processKeyboard() {
    if (this.keyboardStateIndex > -1) {
      synchronized (this.keyboardState) {
        this.kb_key = this.keyboardState[0][0];this.kb_state = this.keyboardState[0][1];
        for (this.kb_i = 0; this.kb_i < this.keyboardStateIndex; this.kb_i += 1) {
          this.keyboardState[this.kb_i][0] = this.keyboardState[(this.kb_i + 1)][0];
          this.keyboardState[this.kb_i][1] = this.keyboardState[(this.kb_i + 1)][1];
        }
        this.keyboardStateIndex -= 1;
      }
      switch (this.kb_state) {
      case 0: 
        keyPressedProcProcess(this.kb_key);
        break;
      case 1: 
        keyReleasedProcProcess(this.kb_key);
        break;
      }
      
    }
  }
  
  /**
   * Unlike the pointer queue, no entries are merged here.
   */
  private final void addKeyboardState(int key, int state)
  {
    synchronized (this.keyboardState) {
      if (this.keyboardStateIndex < 19) {
        this.keyboardStateIndex += 1;
        this.keyboardState[this.keyboardStateIndex][0] = key;
        this.keyboardState[this.keyboardStateIndex][1] = state;
      } else if (state == 1) {
        this.keyboardState[19][0] = key;
        this.keyboardState[19][1] = state;
      }
    }
  }
  
  /**
   * Stores the size for the painters and orientation check, then updates the warning flag that the
   * game thread polls.
   */
  protected void sizeChanged(int w, int h) {
    iCanvasW = w;
    iCanvasH = h;
    checkOrientation();
  }
  
  /**
   * Example: a 360×640 canvas with rule 2 (landscape) sets the flag. Rule 0 never sets it, and a
   * square canvas passes both rules.
   */
  private static final void checkOrientation()
  {
    if (((iCtrlDisplayOrient == 1) && (iCanvasW > iCanvasH)) || ((iCtrlDisplayOrient == 2) && (iCanvasH > iCanvasW)))
    {
      bWrongDisplayOrient = true;
    } else {
      bWrongDisplayOrient = false;
    }
  }
  
  /**
   * Blocks the calling thread, polling every 30 ms, until commandAction reports OK with text or
   * Cancel. It returns the trimmed number, or null after Cancel. The box holds at most 12
   * characters with the phone-number constraint.
   */
  public String getEnteredSMSNumber()
  {
    this.iInputFormStatus = 0;
    this.tbEnterSMSNumber = new TextBox(DrawText.textsAll[3][4], "", 12, TextField.PHONENUMBER);
    this.cmdOK = new Command(DrawText.textsAll[3][2], Command.OK, 1);
    this.cmdCancel = new Command(DrawText.textsAll[3][3], Command.CANCEL, 2);
    this.tbEnterSMSNumber.addCommand(this.cmdOK);
    this.tbEnterSMSNumber.addCommand(this.cmdCancel);
    this.tbEnterSMSNumber.setCommandListener(this);
    byte iPrevGS = this.game_state;
    // While the box is shown the canvas is in state -2. The previous state is restored before
    // returning.
    this.game_state = -2;
    this.midlet.display.setCurrent(this.tbEnterSMSNumber);
    // The wait ends only when commandAction, invoked for the box's commands, changes
    // iInputFormStatus.
    while (this.iInputFormStatus == 0) {
      Porting.pause(30L);
    }
    this.midlet.display.setCurrent(this);
    this.tbEnterSMSNumber = null;
    this.cmdCancel = null;
    this.cmdOK = null;
    Porting.gc();
    this.game_state = iPrevGS;
    
    return this.strEnterSMSNumberNum;
  }
  
  /**
   * Starts from Render.getRandomDelay(), looks up the platform and version properties by names
   * built from byte arrays, and checks propertyName in Porting.strman_items. Any exception leaves
   * the value as it stood and returns it.
   */
  static int hVerifyMEPlatform(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
    int iRet = Render.getRandomDelay();
    try {
      String strMEP = System.getProperty(new String(Render.str_b4Platform));
      
      String strVER = midlet.getAppProperty(new String(Render.str_b5Version));
      if (strMEP == null) strMEP = strVER;
      String strPropertyValue = (String)Porting.strman_items.get(propertyName);
      // When the string table has no entry for propertyName, the value is negated and stored in
      // hash under the platform key.
      if (strPropertyValue == null) {
        iRet = -iRet;
        hash.put(new String(Render.str_b4Platform), "" + iRet);
      } else if (strPropertyValue == null) {
        String[] strMEPEtalon = Porting.splitValue(new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false)), '@');
        boolean isCorrect = false;
        int i = 0;
        for (i = 0; i < strMEPEtalon.length - 1; i++) {
          if (strMEP.startsWith(strMEPEtalon[i])) {
            isCorrect = true;
            break; }
        }
        if (!isCorrect) for (i = 0; i < strMEPEtalon.length; i++) {
            if (strMEPEtalon[i].equals(strMEP)) {
              isCorrect = true;
              break;
            }
          }
        if (isCorrect)
        {
          iRet = -iRet;
          hash.put(new String(Render.str_b4Platform), "" + iRet);
        }
        
        String strProp = new String(Render.str_b2NoUse1);
        if (strMEP.equals(midlet.getAppProperty(strProp))) {
          iRet = Render.getRandomDelay();
        } else {
          hash.put(strVER, "" + iRet);
        }
      }
    }
    catch (Exception ex) {}
    
    return iRet;
  }
}
