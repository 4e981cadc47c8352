/*
 * Drives a full-screen game from start to exit on one high-priority thread. The thread waits until
 * the canvas is on screen, shows the logo sequence, reads device properties, allocates the
 * off-screen buffers, and loads the packed resources while drawing a progress bar. It then runs a
 * loop with a target tick of RUN_PAUSE milliseconds. Platform callbacks only queue pointer and key
 * events into two bounded buffers under a lock; each tick drains one event of each kind and turns
 * it into key_code for the renderer and AI. The tick then renders by game_state and paints the
 * dynamic buffer. Hide and show notifications set flags that verifyPause handles at the top of the
 * next tick.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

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
 * Canvas, game-thread body and command listener in one class, so the paint callbacks, the input
 * callbacks and the game loop all share its fields.
 */
public class GreatCanvas extends BaseCanvas implements Runnable, CommandListener {

	/**
	 * Logical screen width is fixed at 240; the height is taken from the canvas in
	 * initMetrixConst.
	 */
	static final short SSZ_W = 240;
	static short SSZ_H;
	static int SSZ_H_BUF;
	static final byte PHONE_DEFAULT_VOLUME = 2;

	static short SSZ_ACTIVE_H;
	static final short SSZ_ACTIVE_W = SSZ_W;
	/**
	 * Adds a 15-pixel margin (S_DX_BUF) on each side. paintMain draws the buffer 15 pixels to the
	 * left, so the 270-pixel buffer covers -15..255 around a 240-pixel screen.
	 */
	static final int  SSZ_W_BUF = SSZ_W + 30;
	static final byte SND_LEVEL_DEFUALT = 2;

	final byte SND_LEVEL_MAX = 5;

	/**
	 * Target tick length in milliseconds. With double painting it is split into two halves of 50
	 * ms.
	 */
	static final byte RUN_PAUSE = 100;
	public byte minPRODUCTIVITY;
	public byte maxPRODUCTIVITY;

	static final byte S_DX = 15;
	static final byte S_DY = 10;

	static final byte S_DX_BUF = S_DX;
	static final byte S_DY_BUF = S_DY;

	/**
	 * Building ids per clan: clan 1 uses 1..50 and clan 2 uses 51..100. BU_ALL_COUNT of 101 also
	 * counts id 0.
	 */
	static final byte BU_CLAN1_START = 1;
	static final byte BU_CLAN_COUNT = 50;
	static final byte BU_CLAN1_END = BU_CLAN_COUNT;
	static final byte BU_CLAN2_START = 51;
	static final byte BU_CLAN2_END = BU_CLAN_COUNT * 2;
	/**
	 * Size of the flat un array, equal to the end of the last MISH_DATA block: 7171 + 101 = 7272.
	 */
	static final short BU_SIZE = 7272;
	static final byte BU_ALL_COUNT = 101;

	private static final byte RADAR_WH = 51;

	static final byte BUF_G_BACK = 0;
	static final byte BUF_G_DYN = 1;
	static final byte BUF_G_RADAR = 2;

	static final byte MIDP = 2;
	static byte[] snd_stream;
	static short[] snd_stream_start;
	static short[] snd_stream_len;
	static byte snd_cur;
	static byte snd_old;
	private static final byte SND_COUNT = 1;
	private static final short SND_LEN = 26616;
	static final boolean SOUND_MIDI = true;
	/**
	 * Unit fields in un end where building fields begin, at MISH_DATA_BU_X = 5252.
	 */
	static final short UN_SIZE = 5252;
	static final short WALL_LIFE_BASE = 2;
	static final short WALL_LIFE_UPG = 2;
	static final int snd_loop = 127;

	static final short WALL_CLAN_COUNT = 100;
	static final short WALL1_START = 1001;
	static final short WALL1_END = 1100;
	static final short WALL2_START = 1101;
	static final short WALL2_END = 1200;
	static final int MAP_W = 128;
	static final int MAP_H = 128;
	static final byte EL_W = 30;
	static final byte EL_H = 20;
	static final byte EL_PW = EL_W / 2;
	static final byte EL_PH = EL_H / 2;
	static final byte RALLY_MAX = 5;
	static final byte UNIT_CLAN_COUNT = 50;

	/**
	 * Unit ids follow the same split as buildings: 1..50 for clan 1, 51..100 for clan 2, and 101
	 * slots counting id 0.
	 */
	static final byte UNIT_CLAN1_START = 1;
	static final byte UNIT_CLAN1_END = UNIT_CLAN_COUNT;
	static final byte UNIT_CLAN2_START = 50 + 1;
	static final byte UNIT_CLAN2_END = UNIT_CLAN_COUNT * 2;
	static final byte UNIT_ALL_COUNT = UNIT_CLAN_COUNT * 2 + 1;
	/**
	 * Marker values above the id range. The mine markers evaluate to 121, 122 and 123, just below
	 * UNIT_CLOSED_WATER.
	 */
	static final byte UNIT_CLOSED_WATER = 124;
	static final byte UNIT_CLOSED_FOREST = 125;
	static final byte UNIT_CLOSED = 126;
	static final byte UNIT_DUMMY = 127;
	static final byte UNIT_MINE_SCORPIO = 123 - 2;
	static final byte UNIT_MINE_FROG = 124 - 2;
	static final byte UNIT_MINE_LIZARD = 125 - 2;
	static final byte UNIT_PATH_MAX = 50;

	static final byte CLAN_COUNT = 2;
	static final byte GROUP_COUNT = 4;

	/**
	 * Row indexes into un_data [UN_DATA_COUNT][UN_TYPE_COUNT] and fire_data
	 * [FIRE_DATA_COUNT][FIRE_TYPE_COUNT].
	 */
	static final byte UN_PATH_X = 0;
	static final byte UN_PATH_Y = 1;
	static final byte UN_3_ARRAY_LEN = 2;
	static final byte UN_DATA_SPEED = 0;
	static final byte UN_DATA_SIGHT = 1;
	static final byte UN_DATA_ARMOR = 2;
	static final byte UN_DATA_UNDERGO = 3;
	static final byte UN_DATA_DAMAGE = 4;
	static final byte UN_DATA_COUNT = 5;
	static final byte FIRE_DATA_DAMAGE = 0;
	static final byte FIRE_DATA_DISTANCE = 1;
	static final byte FIRE_DATA_TICK_LIMIT = 2;
	static final byte FIRE_DATA_COUNT = 3;
	static final byte FIRE_TYPE_COUNT = 25;
	static final byte FIREHOLD_LENGTH = 4;
	static final byte UN_ITEMS_ONLY_COUNT = 52;
	static final byte UN_ITEMS_COUNT = 72;
	static final byte UN_TYPE_COUNT = 19;

	/**
	 * Start offsets of per-id fields inside un. Consecutive fields mostly lie 101 (UNIT_ALL_COUNT)
	 * apart, giving one slot per id 0..100, so a field of id n sits at offset + n.
	 */
	static final short MISH_DATA_UN_X = 0;
	static final short MISH_DATA_UN_Y = 101;
	static final short MISH_DATA_UN_DX = 202;
	static final short MISH_DATA_UN_DY = 303;
	static final short MISH_DATA_UN_ORIENT = 404;
	static final short MISH_DATA_UN_ORIENT_2 = 505;
	static final short MISH_DATA_UN_ORIENT_3 = 606;
	static final short MISH_DATA_UN_ORIENT_TO = 707;
	static final short MISH_DATA_UN_ORIENT_TO_2 = 808;
	static final short MISH_DATA_UN_ORIENT_TO_3 = 909;
	static final short MISH_DATA_UN_PATH_POS = 1010;
	static final short MISH_DATA_UN_PATH_LEN = 1111;
	static final short MISH_DATA_UN_STEP_CUR = 1212;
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
	static final short MISH_DATA_UN_OBJ_ADD_ID = 3131;
	static final short MISH_DATA_UN_OBJ_ADD_ID_1 = 3232;
	static final short MISH_DATA_UN_OBJ_ADD_ID_2 = 3333;
	static final short MISH_DATA_UN_OBJ_ADD_ID_3 = 3434;
	static final short MISH_DATA_UN_RALLY_X = 3535;
	static final short MISH_DATA_UN_RALLY_Y = 3636;
	static final short MISH_DATA_UN_RALLY_COUNT = 4545;
	static final short MISH_DATA_UN_RALLY_CUR = 4646;
	static final short MISH_DATA_UN_FIREBAT_ORIENT = 4747;
	static final short MISH_DATA_UN_BASE = 4848;
	static final short MISH_DATA_UN_DYN_CUR = 4949;
	static final short MISH_DATA_UN_DYN_NEXT = 5050;
	static final short MISH_DATA_UN_RADAR_TICK = 5151;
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
	static final short MISH_DATA_BU_BASE = 6666;
	static final short MISH_DATA_BU_UN_ORDER_CUR = 6767;
	static final short MISH_DATA_BU_UN_ORDER_TYPE_CUR = 6868;
	static final short MISH_DATA_BU_FIRE_TICK = 6969;
	static final short MISH_DATA_BU_ORIENT = 7070;
	static final short MISH_DATA_BU_ENERGY = 7171;

	/**
	 * Column indexes into each clan's row of clan_stat.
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

	static final boolean PACK_CAST_BOOLEAN = false;
	static final String PACK_CAST = "touch";

	static final String PORT_TYPE = "5800";
	static final String LANG = "ru";

	/**
	 * Codes returned by getCode. Digits map to themselves, and the directions and fire reuse the
	 * keypad positions 2, 4, 5, 6 and 8.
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
	 * click_count is set to 6 on a first click and to 7 on a click that arrives while it is still
	 * nonzero. The countdown to zero happens outside this class.
	 */
	static final byte DOUBLECLICK_LENGTH = 6;
	static final byte DOUBLECLICKED = 7;
	private static final short key_on_release = 3754;

	static final byte SET_ALPHA = 0x01;
	static final short OBJ_START = 128;

	public static final boolean PORT_TOUCH_SCREEN = true;
	static final boolean PORT_PERU = true;
	static final boolean PORT_NO_DRAWREGION = false;
	static final boolean PORT_ZOOM = false;
	static final boolean PORT_HUGE = false;
	static final boolean PORT_CORRECT_FILLRECT = false;
	static final boolean PORT_INFANTRY_3 = false;
	static final boolean PORT_IMG_CAST = false;
	static final boolean PORT_HALFPERU = false;
	static final boolean SMS_DEBUG = false;
	static final boolean PORT_TRANSPARENT_RADAR_ALWAYS = false;
	static final boolean PORT_FUNNEL = true;

	static final boolean CHEAT_MODE = true;
	static final boolean HTTP_ENABLED = true;
	static final boolean DEBUG = false;
	static final boolean DEBUG_FPS = false;
	static final boolean DEBUG_MEM = false;
	static final boolean DEBUG_STRING = false;
	static final boolean DEBUG_TOUCH_PRESS = false;
	static final boolean DEBUG_TOUCH_SCREEN = false;

	boolean keycode_is_key;

	static final byte BOOM_TYPE = 0;
	static final byte BOOM_TICK = 1;
	static final byte BOOM_Y = 3;
	static final byte BOOM_X = 2;
	static final byte BOOM_Y_OVER = 2;
	static final byte BOOM_X_OVER = 3;
	static final byte BOOM_DX = 4;
	static final byte BOOM_DY = 5;
	static final byte BOOM_COUNT = 7;
	static final byte BOOM_NEXT = 6;
	static final byte BOOM_MAX = 50;

	static final byte DEATH_X = 0;
	static final byte DEATH_Y = 1;
	static final byte DEATH_DX = 2;
	static final byte DEATH_DY = 3;
	static final byte DEATH_TICK = 4;
	static final byte DEATH_UN_ID = 5;
	static final byte DEATH_COUNT = 6;

	static final byte FUNNEL_X = 0;
	static final byte FUNNEL_Y = 1;

	static final byte FUNNEL_DX = 2;
	static final byte FUNNEL_DY = 3;
	static final byte FUNNEL_TICK = 4;
	static final byte FUNNEL_TYPE = 5;
	static final byte FUNNEL_STAGE = 6;
	static final byte FUNNEL_COUNT = 7;

	static final byte FUNNEL_STATE_LENGTH = 30;

	static final byte FUNNEL_TYPE_SMALL = 9;
	static final byte FUNNEL_TYPE_MEDIUM = 8;
	static final byte FUNNEL_TYPE_BIG = 7;
	static final byte FUNNEL_TYPE_DERBIS = 6;

	static final byte FUNNEL_BOOM_DEC = 15;
	static final byte FUNNEL_MAX = 90;

	static final byte UNIT_MINIMAP_DARK = -101;

	private static final String IMG_LIST_NAME = "/i";

	private byte[] IMG_LIST_LEN = { 43, 43, 43 };

	public static final boolean DEBUG_DEFENCE = true;
	public static final boolean DISABLE_BACK_BUFFERS = false;

	/**
	 * Per-instance rendering switches; initGreatCanvas resets them to these same values.
	 */
	boolean PORT_SHADOWS = true && (!DISABLE_BACK_BUFFERS);
	boolean PORT_PANEL_ANIM = true;
	boolean PORT_UNIT_SELECTION = true;
	byte PORT_FOG = 0;
	/**
	 * PORT_FOG is 0 here, so this is true.
	 */
	boolean PORT_DOUBLE_PAINT = DISABLE_BACK_BUFFERS || (PORT_FOG == 0) ? true : false;
	boolean PORT_DOUBLE_MENU = DISABLE_BACK_BUFFERS || PORT_PERU;
	boolean PORT_TRANSPARENT_RADAR = true || PORT_TRANSPARENT_RADAR_ALWAYS;
	boolean PORT_TRANSPARENT_PANELS = true;

	public static final boolean FULL_SCREEN = true;
	static byte scr_h;
	static final byte scr_w = 8;

	static final byte TERRITORY_AS_AIM = 127;
	static final byte WALL_AS_AIM = 126;

	static final byte STATE_LOGO = -1;

	static final byte STATE_MENU = 0;
	static final byte STATE_GAME = 1;
	static final byte STATE_MINIMAP = 2;
	static final byte STATE_NONE = -2;
	private final byte PARAM_COUNT = 26;

	private boolean pausedApp = false;
	private boolean pause_started = false;
	private boolean pause_ended = false;
	private boolean pause_enable = false;

	private final int flip_h = 256;

	private Image imgLogo = null;
	private int iLogoColor = 0x000000;
	private boolean bDrawProgress = false;

	/**
	 * Pointer queue with rows of {x, y, state}. pointerStateIndex is the last filled row, and -1
	 * means empty.
	 */
	private int[][] pointerState = null;
	protected int pointerStateIndex = -1;
	private int last_pointer_x = -1;
	private int last_pointer_y = -1;

	/**
	 * Key queue with rows of {key code, state}, indexed the same way as the pointer queue.
	 */
	private int[][] keyboardState = null;
	private int keyboardStateIndex = -1;

	// keyboard key states
	private final static int KEYBOARD_STATE_PRESSED = 0;
	private final static int KEYBOARD_STATE_RELEASED = 1;
	// keyboard buffer
	private static final int KEYBOARD_BUFF_SIZE = 20;
	public static String DEBUG_STRING_str = null;
	private String strExitURL = null;

	public long lApplicationStartTime = System.currentTimeMillis();

	/**
	 * State of the previous tick; run uses it to spot a long stall between two game ticks.
	 */
	private byte last_game_state = STATE_NONE;
	/**
	 * Soft-key codes. initVars loads them from properties, with defaults -6 for left and -7 for
	 * right.
	 */
	public static int LSK1 = 0;
	public static int LSK2 = 0;
	public static int RSK1 = 0;
	public static int RSK2 = 0;

	/**
	 * Volatile because sizeChanged writes these on the platform's thread while the game thread
	 * reads them in checkWrongOrientation and paint.
	 */
	private static volatile int iCtrlDisplayOrient = 0;
	private static volatile boolean bWrongDisplayOrient = false;
	private static volatile Image imgWrongDisplayOrient = null;
	private static volatile int iCanvasW = 0;
	private static volatile int iCanvasH = 0;
	public static Command Soft1Command = null;
	public static Command Soft2Command = null;

	/**
	 * Set in drawLogos from the canvas width divided by 3, and passed to each verification call.
	 */
	public static int iDefence_xorParam = 0;

	public static int iDefenceSMSXorer = 2;
	public static long l_DEBUG_DEFENCE_TimeToDefence = 9999999L;

	/**
	 * Clamped into [minPRODUCTIVITY, maxPRODUCTIVITY] by initVars.
	 */
	byte PRODUCTIVITY;
	Ai ai;
	Render rend;
	DrawText text_new_;
	aow2 midlet;

	boolean cheat_invulnerability;
	boolean cheat_map_open;
	byte curr_add_id;
	private long current_time;
	int[][][] dark_fog;
	int[][] dark_fog_cast;
	long delta_d_paint;
	long delta_time;
	int draw_dx;
	int draw_dy;
	private long fps;
	private long fps_interval;
	private long fps_last_time;
	byte[][] funnel;
	byte[] funnel_next;
	int gai_clan;
	boolean gameCycle;
	byte game_state;
	byte game_war_state;
	int global_tick;
	Image[][] img;
	byte key_code;
	int key_count;
	boolean key_released;
	byte lang_cur;
	short[][] locations;
	short[][] locations_off;
	int lsk_next;
	byte[][] map_death_first;
	byte[] map_death_next;
	short[][] map_fire;
	byte[][] map_boom;
	byte[][] map_funnel;
	byte[] misc_data;
	short[] misc_data_off;
	short[] mish_data;
	short[] mish_data_off;
	private byte msg_cur;
	private long notifay_start;
	private byte old_graphics;
	byte own_clan;
	private boolean pause_flip;
	private long pause_time;
	byte scr_x_init;
	byte scr_y_init;
	byte sms_hash;
	byte sms_res1;
	byte sms_res2;
	byte sms_res3;
	byte[] snd_arr;
	private long snd_len;
	private long snd_pos;
	private long snd_pos_restart;
	long time_cur;
	long time_start;
	long time_start_d_paint;
	byte[][] un_death;
	short[] un_death_scen;
	String version_cur;
	private boolean DEBUG_MEM_gc = false;
	private boolean DEBUG_MEM_pause = false;
	Image[] buf_img = new Image[3];
	Graphics[] buf_g = new Graphics[3];

	/**
	 * The queues are allocated before the game thread starts, so input callbacks that arrive early
	 * still have a buffer to write into.
	 */
	public GreatCanvas(aow2 midlet_) {
		super();

		setFullScreenMode(FULL_SCREEN);

		pointerState = new int[POINTER_BUFF_SIZE][3];
		keyboardState = new int[KEYBOARD_BUFF_SIZE][2];

		midlet = midlet_;
		initGreatCanvas();
	}

	/**
	 * Puts every flag and counter back to its pre-start value. game_state becomes STATE_NONE, so
	 * paintProc only fills the screen with iLogoColor.
	 */
	void initGreatCanvas() {
		gameCycle = false;
		sms_res1 = sms_res2 = sms_res3 = sms_hash = 0;
		cheat_invulnerability = false;
		cheat_map_open = false;
		time_start = time_cur = 0;
		draw_dx = draw_dy = 0;
		PRODUCTIVITY = 2;
		snd_cur = snd_old = 0;
		game_war_state = 0;
		PORT_DOUBLE_PAINT = true;
		lsk_next = 0;
		PORT_DOUBLE_MENU = true;
		PORT_PANEL_ANIM = true;
		PORT_SHADOWS = true && (!DISABLE_BACK_BUFFERS);
		PORT_TRANSPARENT_RADAR = true || PORT_TRANSPARENT_RADAR_ALWAYS;
		PORT_TRANSPARENT_PANELS = true;
		PORT_UNIT_SELECTION = true;
		PORT_FOG = 0;
		// Recomputed after PORT_FOG is reset, so with PORT_FOG 0 the result is true.
		PORT_DOUBLE_PAINT = DISABLE_BACK_BUFFERS || (PORT_FOG == 0);
		scr_x_init = scr_y_init = 0;
		curr_add_id = 0;
		game_state = STATE_NONE;
		map_load_length = 0;
		own_clan = 0;
		// Two clans only, so XOR with 1 picks the other one: own clan 0 gives AI clan 1.
		gai_clan = own_clan ^ 1;

		global_tick = 0;
		lang_cur = 0;
		version_cur = "";
		fps = fps_last_time = fps_interval = 0;
		key_code = -1;
		key_released = true;
		key_count = 0;
		click_count = 0;
		pack_data_count = 0;

		pausedApp = false;
		pause_started = false;
		pause_ended = false;
		pause_enable = false;
		pause_ban = true;
		pause_set_first = false;
		pause_draw_enabled = false;
		sound_start = -1;
		notifay_start = 0;
		snd_len = 0;
		snd_pos = 0;
		pause_flip = false;
		old_graphics = 0;
		hide_init = false;
		msg_cur = 0;

		pause_time = snd_pos_restart = current_time = last_time = run_start_all = 0;
		sens_x = 0;
		sens_y = 0;
	}

	/**
	 * Starts run() on a new thread at the highest priority.
	 */
	public void start() {
		Thread t = new Thread(this);
		t.setPriority(Thread.MAX_PRIORITY);
		iDefenceSMSXorer *= 125;
		t.start();
	}

	/**
	 * Stops the game cycle and releases the sound.
	 */
	public synchronized void stop(final String _strExitURL) {
		// Clearing gameCycle ends run's loop after the current tick, and run then opens strExitURL
		// if no other URL takes precedence. The method is synchronized like initSound and
		// nullSound, so these three calls never interleave on soundManager.
		gameCycle = false;
		strExitURL = _strExitURL;
		if (soundManager != null) {
			soundManager.destroy();
			soundManager = null;
		}
	}

	/**
	 * Must run after the canvas has its final height and before the buffers are created, because
	 * both buffers are sized by SSZ_H_BUF.
	 */
	private void initMetrixConst() {
		SSZ_H = (short) getHeight();
		// Rounds the number of 20-pixel rows up: a height of 320 gives 319/20+1 = 16, and 330
		// gives 329/20+1 = 17.
		scr_h = (byte) ((SSZ_H - 1) / EL_H + 1);
		SSZ_ACTIVE_H = SSZ_H;
		// SSZ_ACTIVE_H equals SSZ_H, so the comparison is false and the buffer height is SSZ_H +
		// 20.
		SSZ_H_BUF = SSZ_H > SSZ_ACTIVE_H + EL_H ? SSZ_H : SSZ_ACTIVE_H + EL_H;
		// Fire and boom maps get two rows more than the visible rows.
		map_fire = new short[scr_h + 2][10];
		progress_y = (short) (SSZ_H - progress_dy);
		map_boom = new byte[scr_h + 2][11];
	}

	/**
	 * Reads soft-key codes, the productivity level and the orientation rule from device
	 * properties, then recomputes the orientation flag with the rule just read.
	 */
	private void initVars() {
		LSK1 = Porting.getProperty("LSK1", -6);
		LSK2 = Porting.getProperty("LSK2", -6);
		RSK1 = Porting.getProperty("RSK1", -7);
		RSK2 = Porting.getProperty("RSK2", -7);
		PRODUCTIVITY = (byte) (Porting.getProperty("PRODY", 2) & 0xFF);
		maxPRODUCTIVITY = (byte) (Porting.getProperty("PRODMAX", 2) & 0xFF);
		minPRODUCTIVITY = (byte) Porting.getProperty("PRODMIN", 0);
		// Example: PRODY 4 with PRODMAX 2 gives 2; PRODY 0 with PRODMIN 1 gives 1.
		if (PRODUCTIVITY > maxPRODUCTIVITY) {
			PRODUCTIVITY = maxPRODUCTIVITY;
		} else if (PRODUCTIVITY < minPRODUCTIVITY) {
			PRODUCTIVITY = minPRODUCTIVITY;
		}
		// 1 - landscape is wrong, 2 - portrait is wrong
		iCtrlDisplayOrient = Porting.getProperty("ORIENT", 0);
		checkOrientation();
	}

	/**
	 * Shows up to four splash images in order, skipping any that fail to load. Before each image
	 * the background fades from the previous color to the image's color, and each image then stays
	 * for 1600 ms. It ends on black and stores the first verification result.
	 */
	private void drawLogos() {
		iDefence_xorParam = iCanvasW / 3;
		String ww3 = new String(new byte[] { 0x57, 0x57, 0x33 });
		// A positive value of this property replaces the canvas width as the source of the
		// parameter, again divided by 3.
		if (Porting.getProperty(ww3, 0x00) > 0) {
			iDefence_xorParam = Porting.getProperty(ww3, 0x00) / 3;
		}
		String[] STR_LOGOS = { "/prov.png", "/prov2.png", "/gg", "/hc" };
		int[] I_LOGOS_BG = { Porting.getProperty("ProvColor", 0xFFFFFF),
				Porting.getProperty("ProvColor2", 0xFFFFFF), 0x103C, 0 };

		game_state = STATE_LOGO;
		int prev_color = iLogoColor;
		int cur_color, cur_color_r, cur_color_g, cur_color_b;
		int prev_color_r, prev_color_g, prev_color_b;
		for (int i = 0; i < STR_LOGOS.length; i++) {
			Image imgTmpLogo = null;
			imgLogo = null;
			try {
				imgTmpLogo = Image.createImage(STR_LOGOS[i]);
			} catch (IOException e) {
				continue;
			}
			if (imgTmpLogo == null) {
				continue;
			}
			// The previous color starts at 0, so a fade runs unless a configured background color
			// is negative.
			if (prev_color > -1) {
				// fade the background from the previous color to the new one
				cur_color = I_LOGOS_BG[i];
				cur_color_r = cur_color >> 16 & 0xFF;
				cur_color_g = cur_color >> 8 & 0xFF;
				cur_color_b = cur_color & 0xFF;

				prev_color_r = prev_color >> 16 & 0xFF;
				prev_color_g = prev_color >> 8 & 0xFF;
				prev_color_b = prev_color & 0xFF;
				// Per-channel step with integer division. From 0xFFFFFF to 0x00103C, red steps by
				// -17, and green steps by -239/15 = -15, so green stops short of its target.
				int color_step_r = (cur_color_r - prev_color_r) / 15;
				int color_step_g = (cur_color_g - prev_color_g) / 15;
				int color_step_b = (cur_color_b - prev_color_b) / 15;
				for (int c = 0; c < 15; c++) {
					iLogoColor = (prev_color_r << 16) | (prev_color_g << 8)
							| prev_color_b;
					redraw();
					Porting.pause(16);
					prev_color_r += color_step_r;
					prev_color_g += color_step_g;
					prev_color_b += color_step_b;
				}
			} else {
				iLogoColor = I_LOGOS_BG[i];
				redraw();
				Porting.pause(280);
			}
			imgLogo = imgTmpLogo;
			iLogoColor = I_LOGOS_BG[i];
			redraw();
			Porting.pause(400 * 4);
			prev_color = iLogoColor;
		}
		imgLogo = null;
		iLogoColor = 0x000000;
		redraw();
		Porting.gc();

		ImageFont.iDefenceParam[0] = Render.eVerifyVendor(midlet,
				Porting.strman_items, new String(ImageFont.Vendor_DEFENCE_PARAM), iDefence_xorParam);
		System.out.println("ImageFont.iDefenceParam[0]=" + ImageFont.iDefenceParam[0]);
	}

	/**
	 * Stores the second verification result, then paints the "/l2" image centered on a black
	 * dynamic buffer. run creates buf_g[BUF_G_DYN] first because this draws into it.
	 */
	void processSplash() {
		ImageFont.iDefenceParam[1] = hVerifyMEPlatform(midlet, Porting.strman_items, new String(
				ImageFont.MEP_DEFENCE_PARAM), iDefence_xorParam);
		System.out.println("ImageFont.iDefenceParam[1]=" + ImageFont.iDefenceParam[1]);

		try {
			imgLogo = Image.createImage("/l2");
		} catch (IOException e) {
		}
		buf_g[BUF_G_DYN].setColor(0x000000);
		buf_g[BUF_G_DYN].fillRect(0, 0, SSZ_W_BUF, SSZ_H_BUF);
		if (imgLogo != null) {
			// 3 = HCENTER | VCENTER
			buf_g[BUF_G_DYN].drawImage(imgLogo, SSZ_W_BUF / 2, SSZ_H_BUF / 2, 3);
		}
		if (Porting.getProperty("KPSPLSH", false)) {
		}
		imgLogo = null;
	}

	static final byte progress_dy = 8;
	static short progress_y;
	static final short progress_x = 85;

	private int[] progress_color = new int[] { 0, 0x50210D, 0xFEE534, 0xF4A513,
			0xB74400 };
	private byte[] progrees_dx = new byte[] { 0, 1, 1, 1, 1 };
	private byte[] progrees_dy = new byte[] { 0, 1, 1, 2, 3 };
	private byte[] progrees_w = new byte[] { 100, 98, 0, 0, 0 };
	private byte[] progrees_h = new byte[] { 5, 3, 1, 1, 1 };
	private byte[] xor1 = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Draws the bar as five stacked rectangles: a black 100x5 frame, a 98x3 track one pixel inside
	 * it, and three 1-pixel stripes whose width is the progress value.
	 */
	void renderProgress(int load_progress) {
		// The cap keeps the stripes inside the 98-pixel track. For example, 50 gives three stripes
		// 50 pixels wide at rows +1, +2 and +3.
		if (load_progress > 98) {
			load_progress = 98;
		}
		progrees_w[4] = progrees_w[3] = progrees_w[2] = (byte) load_progress;

		for (int i = 0; i < progress_color.length; i++) {
			buf_g[BUF_G_DYN].setColor(progress_color[i]);
			buf_g[BUF_G_DYN].fillRect(progress_x + progrees_dx[i], progress_y
					+ progrees_dy[i], progrees_w[i], progrees_h[i]);
		}
		redraw();
	}

	private DataInputStream dataInput;

	/**
	 * Fills misc_data and mish_data from the resources "/a" and "/d". misc_data_off and
	 * mish_data_off hold prefix sums of the record lengths, so each record starts where the
	 * previous one ends. Any failure is swallowed, leaving whatever was read so far.
	 */
	void loadData() {
		Porting.gc();
		misc_data = new byte[5500];
		misc_data_off = new short[142];
		mish_data = new short[1000];
		mish_data_off = new short[9];
		dataInput = null;

		try {
			// load data
			dataInput = Porting.getDataInputStream(Porting.getResourceAsStream("/a"));
			if (dataInput != null) {
				misc_data_off[0] = 0;
				int i;
				for (i = 0; i < 139; i++) {
					// Lengths are little-endian: bytes 0x10, 0x02 give 0x0210 = 528. Record
					// lengths 3, 0 and 5 give offsets 0, 3, 3 and 8.
					int j = dataInput.read() & 0xFF;
					int k = dataInput.read() & 0xFF;
					int l = (k << 8) + j;
					misc_data_off[i + 1] = (short) (misc_data_off[i] + l);
					if (l > 0) {
						dataInput.readFully(misc_data, misc_data_off[i], l);
					}
				}
				// Sets the second byte of record 82 to zero after loading.
				misc_data[misc_data_off[82] + 1] = 0;

				// mission data
				for (i = 0; i < 9; i++) {
					int j = dataInput.read() & 0xFF;
					int k = dataInput.read() & 0xFF;
					int l = (k << 8) + j;
					if (i < 8) {
						mish_data_off[i + 1] = (short) (mish_data_off[i] + l);
					}
					for (j = 0; j < l; j++) {
						k = dataInput.read() & 0xFF;
						mish_data[mish_data_off[i] + j] = (short) (k + ((dataInput
								.read() & 0xFF) << 8));
					}
				}
				dataInput.close();
			}
			dataInput = null;
			dataInput = Porting.getDataInputStream(Porting.getResourceAsStream("/d"));
			if (dataInput != null) {
				int i;
				// The first four bytes of "/d" are skipped.
				for (i = 0; i < 4; i++) {
					dataInput.read();
				}
				// Records 139..141 have fixed lengths of 33, 32 and 95. Each offset step adds 10
				// more bytes, so off[140] = off[139] + 43 and off[141] = off[140] + 42.
				for (i = 139; i < 142; i++) {
					int l = 33;
					switch (i) {
					case 141:
						l = 95;
						break;
					case 140:
						l = 32;
						break;
					}
					if (i < 141) {
						misc_data_off[i + 1] = (short) (misc_data_off[i] + l + 10);
					}
					if (l > 0) {
						dataInput.readFully(misc_data, misc_data_off[i], l);
					}
				}
				dataInput.close();
			}
			dataInput = null;
		} catch (Throwable e) {
		}
		if (dataInput != null) {
			try {
				dataInput.close();
			} catch (Exception e) {
			}
			dataInput = null;
		}
		Porting.gc();
	}

	int map_load_length;
	byte[] map_load_data = new byte[20000];

	/**
	 * Reads the whole named resource into map_load_data and sets map_load_length to the number of
	 * bytes read. A resource longer than 20000 bytes raises an index exception that the inner
	 * handler catches, which leaves the length at 20000.
	 */
	void loadMap_(String map_name) {
		Porting.gc();
		inputStream = null;
		try {
			inputStream = Porting.getResourceAsStream(map_name);
			if (inputStream != null) {
				try {
					map_load_length = 0;
					int c;
					while ((c = inputStream.read()) != -1) {
						map_load_data[map_load_length] = (byte) c;
						map_load_length++;
					}
				} catch (Exception e) {

				}
				inputStream.close();
			}
			inputStream = null;
		} catch (IOException e) {
		}

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
			inputStream = null;
		}
		Porting.gc();
	}

	/**
	 * Links the renderer, AI and text objects to each other. It must run after all three are
	 * constructed.
	 */
	void setClassParams() {
		rend.ai = ai;
		rend.text_new_ = text_new_;
		ai.rend = rend;
	}

	private final static int POINTER_STATE_PRESSED = 0;
	private final static int POINTER_STATE_RELEASED = 1;
	private final static int POINTER_BUFF_SIZE = 20;

	private final static int POINTER_STATE_DRAGGED = 2;

	/**
	 * Blocks the game thread while the orientation is wrong, repainting the warning image every 50
	 * ms. The flag is volatile, so sizeChanged on the platform's thread can end the wait. key_code
	 * is cleared each pass so that presses made on the warning screen do nothing afterwards.
	 */
	private void checkWrongOrientation() {
		while (bWrongDisplayOrient) {
			if (imgWrongDisplayOrient == null) {
				try {
					imgWrongDisplayOrient = Image.createImage("/wd");
				} catch (IOException e) {
				}
			}
			redraw();
			Porting.pause(50);
			key_code = -1;
		}
	}

	@Override
	public void run() {
		Thread.yield();
		// Repaints until the display actually shows this canvas, so that getWidth and getHeight
		// are real before they are used.
		do {
			redraw();
			Porting.pause(15);
		} while (midlet.display.getCurrent() != this);

		try {
			// Without the string table nothing else can run, so a failure here ends the thread
			// with a RuntimeException.
			Porting.strman_init("/sn8p", true, new String(new byte[]{(byte) 'S', (byte) 'O'}));
		} catch (IOException e2) {
			throw new RuntimeException("stm init er!");
		}
		// Seeds iCanvasW and iCanvasH, which drawLogos and paint use, in case the platform never
		// calls sizeChanged itself.
		sizeChanged(getWidth(), getHeight());

		drawLogos();
		Porting.gc();

		// Must come before checkWrongOrientation, because it loads the ORIENT rule that the check
		// depends on.
		initVars();

		checkWrongOrientation();

		initMetrixConst();

		key_code = -1;
		try {

			// The dynamic buffer is created first because processSplash and every renderProgress
			// call draw into it.
			bDrawProgress = true;
			buf_img[BUF_G_DYN] = Image.createImage(SSZ_W_BUF, SSZ_H_BUF);
			buf_g[BUF_G_DYN] = buf_img[BUF_G_DYN].getGraphics();

			processSplash();

			// From STATE_MENU on, paintProc uses paintMain, which shows the dynamic buffer and so
			// the progress bar.
			game_state = STATE_MENU;
			Porting.gc();
			renderProgress(5);

			buf_img[BUF_G_BACK] = Image.createImage(SSZ_W_BUF, SSZ_H_BUF);
			buf_g[BUF_G_BACK] = buf_img[BUF_G_BACK].getGraphics();

			buf_img[BUF_G_RADAR] = Image.createImage(RADAR_WH, RADAR_WH);
			buf_g[BUF_G_RADAR] = buf_img[BUF_G_RADAR].getGraphics();

			Porting.initGameTexts();
			renderProgress(12);

			initCommandListener();
			renderProgress(15);

			Porting.gc();
			init();
			renderProgress(50);

			map_funnel = new byte[MAP_H][MAP_W];

			funnel_next = new byte[FUNNEL_MAX];
			funnel = new byte[FUNNEL_COUNT][FUNNEL_MAX];
			if (PORT_FOG < 2) {
				dark_fog = new int[2][4][MAP_H];
			}

			Porting.initVersion();
			renderProgress(55);

			Porting.initConnectionParams();
			renderProgress(60);

			loadData();
			renderProgress(65);

			// Render, Ai and DrawText take this canvas in their constructors, so the data loads
			// above must finish first.
			rend = new Render(this);
			renderProgress(70);

			ai = new Ai(this);
			renderProgress(75);

			text_new_ = new DrawText(this);
			renderProgress(80);
			SoundManager.SoundIsOn = false;
			initSound();
			renderProgress(85);

			setClassParams();
			renderProgress(90);
			rend.loadSettings();
			renderProgress(100);

			Porting.gc();
			pause_enable = true;

			gameCycle = true;
			imgLogo = null;
			Porting.gc();
			Porting.pause(100);
			bDrawProgress = false;

			pointerStateIndex = -1;
			key_code = -1;
			time_start = System.currentTimeMillis();
			// One tick: wait out a wrong orientation or a pause, take one queued pointer event and
			// one key event, resolve key_code, run the work for the current state, paint, and
			// sleep for the rest of the period.
			while (gameCycle) {
				checkWrongOrientation();
				ai.lDefencePlusChek = time_start >> 1;
				verifyPause();

				scr_x_init = ai.scr_x;
				scr_y_init = ai.scr_y;
				processTouch();
				processKeyboard();

				// When the last event came from touch, the key the renderer worked out from the
				// touch becomes key_code for performKey.
				if (!keycode_is_key) {
					rend.touchMiscActions();
					rend.touchDragResult();
					key_code = rend.touch_key_code;
					rend.touch_key_taken = true;
				}
				rend.performKey();
				// If performKey changed key_code, the new value is written back so the renderer's
				// touch key follows it.
				if (!keycode_is_key && key_code != rend.touch_key_code
						&& rend.touch_key_taken) {
					rend.touch_key_code = key_code;
				}
				switch (game_state) {
				case STATE_MENU:
					rend.renderMenu();
					break;
				case STATE_GAME:
					// Exceptions in the game tick are dropped so that one failing tick does not
					// end the loop.
					try {
						ai.performPeople();
						rend.renderDynamic(true);
					} catch (Exception e) {
					}
					break;
				case STATE_MINIMAP:
					rend.renderMinimap();
					break;
				default:
					break;
				}

				redraw();

				time_cur = System.currentTimeMillis();
				delta_time = time_cur - time_start;

				// Splits the period into two halves with an extra frame between them. For example,
				// a tick that took 30 ms sleeps 20 ms, then draws shots and fire, then sleeps 50
				// ms minus that frame's cost.
				if (PORT_DOUBLE_PAINT && game_state == STATE_GAME) {
					// an extra frame between two game ticks
					Porting.pause(RUN_PAUSE / 2 - delta_time);
					time_start_d_paint = System.currentTimeMillis();

					ai.processShots(false);
					ai.generateMapFire();
					rend.renderDynamic(true);

					redraw();
					Porting.pause(RUN_PAUSE / 2 - (System.currentTimeMillis() - time_start_d_paint));
				} else {
					Porting.pause(RUN_PAUSE - delta_time);
				}

				// time_start is reset at the end of every tick, so this measures the whole
				// previous tick. A game tick longer than 3000 ms opens the pause menu.
				if (game_state == STATE_GAME && last_game_state == STATE_GAME && System.currentTimeMillis() - time_start > RUN_PAUSE * 30) {
					rend.setPauseMenu();
				}

				time_start = System.currentTimeMillis();
				last_game_state = game_state;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// After the loop the thread releases sound, opens the stored URL (the defence URL takes
		// precedence over strExitURL), waits 3 s if the platform supports pausing, and ends the
		// MIDlet.
		if (soundManager != null) {
			soundManager.destroy();
			soundManager = null;
		}

		if (Porting.strDefenceWapUrl != null) {
			Porting.platformRequest(Porting.strDefenceWapUrl);
		} else if (strExitURL != null) {
			Porting.platformRequest(strExitURL);
		}
		if (Porting.bSupportPause) {
			Porting.pause(3000);
		}
		Porting.destroy();

		midlet.notifyDestroyed();
	}

	private final void paintDebugString(final Graphics g) {
	}

	/**
	 * Fills an area twice the canvas size with iLogoColor. Any throwable from drawing is ignored.
	 */
	private final void paintNone(final Graphics g) {
		try {
			int w = getWidth() * 2;
			int h = getHeight() * 2;
			g.setClip(0, 0, w, h);
			g.setColor(iLogoColor);
			g.fillRect(0, 0, w, h);
		} catch (Throwable e) {
		}
	}

	private final void paintWrongOrientation(final Graphics g) {
		try {
			int w = iCanvasW;
			int h = iCanvasH;
			g.setColor(0x000000);
			g.setClip(0, 0, w, h);
			g.fillRect(0, 0, w, h);
			if (imgWrongDisplayOrient != null) {
				// 3 = HCENTER | VCENTER
				g.drawImage(imgWrongDisplayOrient, w >> 1, h >> 1, 3);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * A negative iLogoColor leaves the background unfilled, and only the centered image is drawn.
	 */
	private final void paintLogo(final Graphics g) {
		g.setClip(0, 0, iCanvasW, iCanvasH);
		if (iLogoColor > -1) {
			g.setColor(iLogoColor);
			g.fillRect(0, 0, iCanvasW, iCanvasH);
		}
		if (imgLogo != null) {
			// 3 = HCENTER | VCENTER
			g.drawImage(imgLogo, iCanvasW / 2, iCanvasH / 2, 3);
		}
	}

	/**
	 * Draws the dynamic buffer shifted left and up by the margins, plus the draw_dx and draw_dy
	 * shift when double painting. The shift is cleared after each paint, so it applies to one
	 * frame only.
	 */
	private final void paintMain(final Graphics g) {
		if (PORT_DOUBLE_PAINT) {
			g.drawImage(buf_img[BUF_G_DYN], draw_dx - S_DX_BUF, draw_dy - S_DY_BUF, 0);
		} else {
			g.drawImage(buf_img[BUF_G_DYN], 0 - S_DX_BUF, 0 - S_DY_BUF, 0);
		}

		// Overlay with one digit per id, 1 when that property is above zero, followed by seconds.
		// Five ids give text like "11011 / 9999", since 9999999/1000 = 9999.
		if (Ai.strDefenceParamID != null) {
			String strDEFENCE = "";
			for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
				strDEFENCE += (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0) ? 1 : 0;
			}
			strDEFENCE += " / " + (l_DEBUG_DEFENCE_TimeToDefence / 1000);

			int w = Font.getDefaultFont().stringWidth(strDEFENCE) + 4;
			int y = 5;
			g.setClip(0, 0, iCanvasW, iCanvasH);
			g.setColor(0x000000);
			g.fillRect(5, y, w, 21);
			g.setColor(0xFFFFFF);
			// 20 = TOP | LEFT
			g.drawString(strDEFENCE, 7, y + 2, 20);
		}

		draw_dy = draw_dx = 0;
	}

	@Override
	protected void paintProc(Graphics g) {
		if (game_state == STATE_NONE) {
			paintNone(g);
		} else if (bWrongDisplayOrient) {
			paintWrongOrientation(g);
		} else if (game_state == STATE_LOGO) {
			paintLogo(g);
		} else {
			paintMain(g);
		}
	}

	byte click_count;
	private int pack_data_count;

	@Override
	protected void keyPressedProc(int keyCodeP) {
		addKeyboardState(keyCodeP, KEYBOARD_STATE_PRESSED);
	}

	/**
	 * Turns one queued key press into key_code, applies soft-key and double-click rules, and marks
	 * the input as coming from keys, so that run does not replace key_code with the touch key.
	 */
	protected final void keyPressedProcProcess(int keyCodeP) {
		byte key_code_old = key_code;
		key_code = getCode(keyCodeP);
		if (game_state == STATE_GAME) {
			// soft keys are emulated as taps on the screen corners
			if (key_code == PRESSED_LSK) {
				// These calls go into the pointer queue and are handled on later ticks, like a
				// real tap 2 pixels from the bottom-left corner.
				pointerPressed(2, SSZ_ACTIVE_H - 2);
				pointerReleased(2, SSZ_ACTIVE_H - 2);
				key_code = -1;
				return;
			} else if (key_code == PRESSED_RSK) {
				// The right soft key taps only while a panel is open or a building is selected;
				// otherwise it is simply consumed.
				if (rend.panel_curr != -1 || rend.cur_bu >= 0) {
					pointerPressed(SSZ_W - 2, SSZ_ACTIVE_H - 2);
					pointerReleased(SSZ_W - 2, SSZ_ACTIVE_H - 2);
				}

				key_code = -1;
				return;
			}
		}
		if (game_state == STATE_GAME) {
			rend.verifyCheat();
		}
		if ((key_code == PRESSED_FIRE || key_code == PRESSED_1
				|| key_code == PRESSED_3 || key_code == PRESSED_7 || key_code == PRESSED_9)
				&& game_state == STATE_GAME) {
			if (click_count == 0) {
				click_count = DOUBLECLICK_LENGTH;
			} else {
				click_count = DOUBLECLICKED;
			}
		}

		if (key_code != -1) {
			key_released = false;
			key_count = 0;
		} else {
			// An unmapped key leaves the previous key_code in place.
			key_code = key_code_old;
		}
		keycode_is_key = true;
	}

	@Override
	protected void keyReleasedProc(int keyCodeP) {
		addKeyboardState(keyCodeP, KEYBOARD_STATE_RELEASED);
	}

	/**
	 * A release counts only for the key currently held.
	 */
	protected final void keyReleasedProcProcess(int keyCodeP) {
		if (key_code == getCode(keyCodeP)) {
			key_released = true;
			if (key_count > 0 && key_code != -1
					&& (1 << key_code & 0xEAA) == 0) {
				key_code = -1;
			}
		}
	}

	/**
	 * Maps a device key code to a PRESSED_ code, or -1. For example, KEY_NUM5 gives 5
	 * (PRESSED_FIRE), and an arrow key whose game action is LEFT gives 4.
	 */
	byte getCode(final int keyCodeP) {
		byte code = -1;
		// Soft-key codes come from properties and are checked before the digit keys.
		if (keyCodeP == LSK1 || keyCodeP == LSK2) {
			code = PRESSED_LSK;
		} else if (keyCodeP == RSK1 || keyCodeP == RSK2) {
			code = PRESSED_RSK;
		} else {
			switch (keyCodeP) {
			case KEY_NUM0:
				code = PRESSED_0;
				break;
			case KEY_NUM1:
				code = PRESSED_1;
				break;
			case KEY_NUM2:
				code = PRESSED_UP;
				break;
			case KEY_NUM3:
				code = PRESSED_3;
				break;
			case KEY_NUM4:
				code = PRESSED_LEFT;
				break;
			case KEY_NUM5:
				code = PRESSED_FIRE;
				break;
			case KEY_NUM6:
				code = PRESSED_RIGHT;
				break;
			case KEY_NUM7:
				code = PRESSED_7;
				break;
			case KEY_NUM8:
				code = PRESSED_DOWN;
				break;
			case KEY_NUM9:
				code = PRESSED_9;
				break;
			}
			if (code == -1) {
				try {
					// getGameAction throws for codes that are not valid keys; such keys map to -1.
					int action = getGameAction(keyCodeP);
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
				} catch (Exception e) {
					code = -1;
				}
			}
		}

		return code;
	}

	/**
	 * Loads images, fonts, packed tables and locations in that order, reporting 25, 35, 40 and 45
	 * percent. The id list is built only when it is still null.
	 */
	void init() {
		initLoadImagesBlock();
		Porting.gc();
		renderProgress(25);

		initImageFonts();
		Porting.gc();
		renderProgress(35);
		if (Ai.strDefenceParamID == null) {
			Ai.strDefenceParamID = new String[] {
					new String(Render.str_b1Vendor),
					new String(Render.str_b4Platform),
					new String(Render.str_b7JarSize),
					new String(Render.str_b8JarURL),
					new String(Render.activateURLRes)
			};
		}
		initLoadPackerData();
		Porting.gc();
		renderProgress(40);
		initLocations();
		Porting.gc();
		renderProgress(45);

	}

	/**
	 * Stores the third verification result from DrawText.mVerifyJarSize and prints it. No listener
	 * is registered here.
	 */
	private void initCommandListener() {
		ImageFont.iDefenceParam[2] = DrawText.mVerifyJarSize(midlet, Porting.strman_items, new String(ImageFont.JarSize_DEFENCE_PARAM), iDefence_xorParam);
		System.out.println("ImageFont.iDefenceParam[2]=" + ImageFont.iDefenceParam[2]);
	}

	// Entering of SMS number
	private TextBox tbEnterSMSNumber = null;
	private Command cmdOK = null;
	private Command cmdCancel = null;
	/**
	 * Volatile because commandAction writes it on the platform's thread while getEnteredSMSNumber
	 * polls it.
	 */
	private volatile int iInputFormStatus = 0;
	private static final int TB_STAT_WAIT = 0;
	private static final int TB_STAT_OK = 1;
	private static final int TB_STAT_CANCEL = 2;
	private String strEnterSMSNumberNum = null;

	@Override
	public void commandAction(final Command cmd, final Displayable disp) {
		if (disp == tbEnterSMSNumber) {
			if (cmd == cmdOK) {
				strEnterSMSNumberNum = tbEnterSMSNumber
						.getString().trim();
				if (strEnterSMSNumberNum.length() > 0) {
					iInputFormStatus = TB_STAT_OK;
				}
			} else if (cmd == cmdCancel) {
				strEnterSMSNumberNum = null;
				iInputFormStatus = TB_STAT_CANCEL;
			}
		} else if (cmd == Soft1Command) {
			keyPressed(LSK1);
		} else if (cmd == Soft2Command) {
			keyPressed(RSK1);
		}
	}

	/**
	 * Loads one image font per slot of DrawText.imageFonts from "/f0" onward, then sets vertical
	 * shifts that depend on the first font's height.
	 */
	private void initImageFonts() {
		for (int i = 0; i < DrawText.imageFonts.length; i++) {
			DrawText.imageFonts[i] = ImageFont.createImageFont("/f" + i, 0, 2);
		}
		// This branch sets colors on slots 0..3, so it needs at least four fonts. The shift is -7
		// for fonts taller than 18 pixels and -5 otherwise.
		if (ImageFont.defaultFont) {
			int k;
			if (DrawText.imageFonts[0].getHeight() > 18) {
				k = 7;
			} else {
				k = 5;
			}
			for (int i = 0; i < DrawText.imageFonts.length; i++) {
				DrawText.imageFonts[i].y_shift = - k;
			}
			DrawText.imageFonts[0].color = 0xC3FFFF;
			DrawText.imageFonts[1].color = 0xFFD52B;
			DrawText.imageFonts[2].color = 0x00C9DD;
			DrawText.imageFonts[3].color = 0xFFD52B;

		} else {
			int i1;
			if (DrawText.imageFonts[0].getHeight() > 18) {
				// Integer division: 3/2 is 1, so tall fonts shift by -1 and others by -3.
				i1 = 3 / 2;
			} else {
				i1 = 3;
			}
			DrawText.imageFonts[0].y_shift = -i1;
			DrawText.imageFonts[1].y_shift = -i1;
		}
	}

	/**
	 * Reads images from the resource "/i0". Each entry is a 3-byte big-endian length followed by
	 * that many bytes, so 0x00, 0x12, 0x34 means 4660 bytes. A first byte of 0xFF ends the list.
	 * An entry that fails to decode leaves its slot null.
	 */
	void initLoadImagesBlock() {
		byte great_h_len = 1;
		final int INT_LEN = 17415;
		int[] rgb_data = new int[INT_LEN];
		byte[] a_data = new byte[INT_LEN];
		byte great_txt_date[] = new byte[33000];
		int great_img_cur = 0;

		byte IMG_COUNT_ = IMG_LIST_LEN[0];

		img = new Image[1][IMG_COUNT_];

		for (int great_img_file = 0; great_img_file < great_h_len; great_img_file++) {
			DataInputStream stm_in = null;
			try {
				stm_in = Porting.getDataInputStream(Porting.getResourceAsStream(IMG_LIST_NAME + great_img_file));
				// even entries are images, odd entries are the alpha masks of the previous image
				for (int i = 0; i < IMG_COUNT_ * 2; i++) {
					// Reports 20 percent once half of the possible entries have been read.
					if (great_img_cur == IMG_COUNT_) {
						renderProgress(20);
					}
					int great_b0 = stm_in.readByte() & 0xFF;
					if (great_b0 == 0xFF) {
						break;
					}
					int great_b1 = stm_in.readByte() & 0xFF;
					int great_b2 = stm_in.readByte() & 0xFF;
					int great_txt_len = (great_b0 << 16) | (great_b1 << 8)
							| great_b2;
					if (great_txt_len > 0) {
						stm_in.readFully(great_txt_date, 0, great_txt_len);
					}
					if (great_txt_len > 0) {
						try {
							if ((great_img_cur & 1) != 0) {
								Image img_alpha = Image.createImage(
										great_txt_date, 0, great_txt_len);
								int w = img[0][great_img_cur >> 1].getWidth();
								int h = img[0][great_img_cur >> 1].getHeight();
								// The mask has the image's size, and the low (blue) byte of each
								// mask pixel becomes that pixel's alpha: 0x000080 gives alpha
								// 0x80. Entry 5, for example, is the mask of image 2. w*h must fit
								// in the 17415-element buffers.
								img_alpha.getRGB(rgb_data, 0, w, 0, 0, w, h);
								for (int j = 0; j < w * h; j++) {
									a_data[j] = (byte) (rgb_data[j]);
								}
								img[0][great_img_cur >> 1]
										.getRGB(rgb_data, 0, w, 0, 0, w, h);
								for (int j = 0; j < w * h; j++) {
									rgb_data[j] = (a_data[j] << 24)
											| (rgb_data[j] & 0xFFFFFF);
								}
								// The old image is dropped and memory is collected before the RGB
								// copy is built, to limit peak memory.
								img[0][great_img_cur >> 1] = null;
								System.gc();
								Porting.pause(20);
								img[0][great_img_cur >> 1] = Image
										.createRGBImage(rgb_data, w, h, true);
							} else {
								img[0][great_img_cur >> 1] = Image.createImage(
										great_txt_date, 0, great_txt_len);
							}
						} catch (Exception e) {

						}
					}
					System.gc();
					Thread.yield();
					great_img_cur++;
				}
				Porting.gc();
			} catch (Exception e) {
			} finally {
				if (stm_in != null) {
					try {
						stm_in.close();
					} catch (Exception e) {
					}
				}
			}
			System.gc();
		}
	}

	byte arr_i_byte[][];
	short arr_i_short[][];

	/**
	 * Reads 26 byte arrays and then 18 short arrays from "/d0", each preceded by a big-endian
	 * short length. A failure leaves the remaining entries null.
	 */
	void initLoadPackerData() {
		DataInputStream in = null;
		try {
			in = Porting
					.getDataInputStream(Porting.getResourceAsStream("/d0"));
			arr_i_byte = new byte[26][];
			arr_i_short = new short[18][];
			int len;
			int i;
			for(i = 0; i < 26; i++) {
				len = in.readShort();
				arr_i_byte[i] = new byte[len];
				for (int a = 0; a < len; a++) {
					arr_i_byte[i][a] = in.readByte();
				}
			}

			for(i = 0; i < 18; i++) {
				len = in.readShort();
				arr_i_short[i] = new short[len];
				for (int a = 0; a < len; a++) {
					arr_i_short[i][a] = in.readShort();
				}
			}
			Thread.yield();
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
				in = null;
			}
		}
	}

	/**
	 * Reads a byte count of locations. Each location is a short length, that many shorts, then
	 * exactly 30 offset shorts.
	 */
	void initLocations() {
		DataInputStream in = null;
		try {
			in = Porting.getDataInputStream(Porting.getResourceAsStream("/ml"));
			byte count = in.readByte();
			locations = new short[count][];
			locations_off = new short[count][30];
			for (int i = 0; i < count; i++) {
				int n = in.readShort();
				locations[i] = new short[n];
				for (int j = 0; j < n; j++) {
					locations[i][j] = in.readShort();
				}
				for (int j = 0; j < 30; j++) {
					locations_off[i][j] = in.readShort();
				}
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		Porting.gc();
	}

	byte[][] map_back = new byte[MAP_H][MAP_W];
	short[][] map_dynamic = new short[MAP_H][MAP_W];
	/**
	 * Five rows of 51, enough for ids 0..50 in each row.
	 */
	byte[][] un_groups = new byte[5][51];
	byte[] un = new byte[BU_SIZE];
	byte[][] booms = new byte[BOOM_COUNT][BOOM_MAX];

	short[][] clan_stat = new short[CLAN_COUNT][STAT_COUNT];

	byte[][] un_data = new byte[UN_DATA_COUNT][UN_TYPE_COUNT];
	byte[][] fire_data = new byte[FIRE_DATA_COUNT][FIRE_TYPE_COUNT];

	byte[] wall_life = new byte[2];

	private final String[] strSounds = new String[] {"s0"};

	private InputStream inputStream;

	@Override
	public void hideNotify() {
		hide();
	}

	@Override
	public void showNotify() {
		show();
	}

	private boolean hide_init = false;

	/**
	 * Called on the platform's thread. It releases sound at once and sets pausedApp, so the game
	 * thread opens the pause menu and waits in verifyPause until show() clears the flag.
	 */
	public void hide() {
		pausedApp = true;
		pause_started = true;

		nullSound();
		hide_init = true;
		key_code = -1;
	}

	public void show() {
		pausedApp = false;
		pause_ended = true;
		key_code = -1;
	}

	/**
	 * Turns sound on and plays the menu melody through initSound, building the manager if needed.
	 */
	void startSound() {
		SoundManager.SoundIsOn = true;
		initSound();
	}

	void stopSound() {
		if (soundManager != null) {
			soundManager.stop();
		}
	}

	private final int SND_MENU_MELODY = 0;

	private long DEBUG_FPS_time = System.currentTimeMillis();

	private volatile SoundManager soundManager = null;

	private boolean pause_set_first;
	private boolean pause_draw_enabled;
	private int sound_start;

	/**
	 * Builds the manager lazily, with type and priority from properties. The volume is set only
	 * when SMLEVEL is present, and the menu melody starts only when sound is on and nothing is
	 * playing.
	 */
	synchronized void initSound() {
		if (soundManager == null) {
			soundManager = new SoundManager(strSounds, Porting.getProperty("SMTYPE", 0));
			Thread.yield();
			soundManager.setPriority(Porting.getProperty("SMPRIOR"));
			Porting.pause(20);

			int iSetSoundLevel = Porting.getProperty("SMLEVEL", -1);
			if (iSetSoundLevel > -1) {
				soundManager.setVolume(iSetSoundLevel);
			}
		}

		if (SoundManager.SoundIsOn && !soundManager.isPlayed()) {
			soundManager.play(SND_MENU_MELODY, -1);
		}
	}

	synchronized void nullSound() {
		if (soundManager != null) {
			soundManager.destroy();
			soundManager = null;
			Porting.gc();
		}
	}

	/**
	 * Handles the flags that hide and show set, in this order: open the pause menu, spin in 20 ms
	 * steps while hidden, then on resume rebuild sound, waiting 500 ms first if it had been
	 * released.
	 */
	void verifyPause() {
		if (pause_started) {
			rend.setPauseMenu();
		}
		if (pause_started) {
			while (pausedApp) {
				Thread.yield();
				Porting.pause(RUN_PAUSE / 5);
			}
		}

		if (pause_ended) {
			if (soundManager == null) {
				Porting.pause(500);
			}
			initSound();
		}
		pause_started = false;
		pause_ended = false;
		hide_init = false;
	}

	private long last_time;

	private long run_start_all;

	private int sens_x;

	private int sens_y;

	private boolean pause_ban;

	/**
	 * Events that arrive before the renderer exists are dropped. A tap counts toward a double
	 * click just as the fire and corner keys do, and marks the input as touch.
	 */
	protected void pointerPressedProcess(int x, int y) {
		if (rend != null) {
			rend.pointerPressed_(x, y);
			if (game_state == STATE_GAME) {
				rend.verifyCheat();
			}
			if (game_state == STATE_GAME) {
				if (click_count == 0) {
					click_count = DOUBLECLICK_LENGTH;
				} else {
					click_count = DOUBLECLICKED;
				}
			}
			key_released = false;
			key_count = 0;

			keycode_is_key = false;
		}
	}

	protected void pointerReleasedProcess(int x, int y) {
		if (rend != null) {
			rend.pointerReleased_(x, y);
			key_released = true;
			// Same release rule as keys: codes 0 and the four directions are cleared when
			// key_count is above zero.
			if (key_count > 0 && key_code != -1
					&& (1 << key_code & 0xEAA) == 0) {
				key_code = -1;
			}
		}
	}

	protected void pointerDraggedProcess(int x, int y) {
		if (rend != null) {
			key_released = false;
			rend.pointerDragged_(x, y);
		}
	}

	@Override
	protected void pointerPressed(int x, int y) {
		addPointerState(x, y, POINTER_STATE_PRESSED);
		last_pointer_x = x;
		last_pointer_y = y;
	}

	@Override
	protected void pointerReleased(int x, int y) {
		addPointerState(x, y, POINTER_STATE_RELEASED);

		last_pointer_x = -1;
		last_pointer_y = -1;
	}

	@Override
	protected void pointerDragged(int x, int y) {
		// drags shorter than 10 pixels are ignored
		if (last_pointer_x == -1 || last_pointer_y == -1 || Math.abs(x - last_pointer_x) > 10 || Math.abs(y - last_pointer_y) > 10) {
			addPointerState(x, y, POINTER_STATE_DRAGGED);
			last_pointer_x = x;
			last_pointer_y = y;
		}
	}

	int pt_x, pt_y, pt_state, pt_i;

	/**
	 * Removes the oldest event and shifts the rest down (at most 19 rows), then dispatches it
	 * outside the lock so the handlers never hold the queue's lock.
	 */
	public final void processTouch() {
		if (pointerStateIndex > -1) {
			synchronized (this.pointerState) {
				pt_x = pointerState[0][0];
				pt_y = pointerState[0][1];
				pt_state = pointerState[0][2];
				for (pt_i = 0; pt_i < pointerStateIndex; pt_i++) {
					pointerState[pt_i][0] = pointerState[pt_i + 1][0];
					pointerState[pt_i][1] = pointerState[pt_i + 1][1];
					pointerState[pt_i][2] = pointerState[pt_i + 1][2];
				}
				pointerStateIndex--;
			}
			switch (pt_state) {
			case POINTER_STATE_PRESSED: {
				pointerPressedProcess(pt_x, pt_y);
				break;
			}
			case POINTER_STATE_RELEASED: {
				pointerReleasedProcess(pt_x, pt_y);
				break;
			}
			case POINTER_STATE_DRAGGED: {
				pointerDraggedProcess(pt_x, pt_y);
				break;
			}
			}
		}
	}

	/**
	 * Called on the platform's thread. When the buffer is full, new events are dropped, except
	 * that a release overwrites the last row so a press is not left without its release.
	 */
	private final void addPointerState(final int x, final int y,
			final int state) {
		synchronized (pointerState) {
			if (pointerStateIndex < POINTER_BUFF_SIZE - 1) {
				// consecutive drags overwrite the last queued drag
				if (!(state == POINTER_STATE_DRAGGED
						&& pointerStateIndex != -1 && pointerState[pointerStateIndex][2] == POINTER_STATE_DRAGGED)) {
					pointerStateIndex++;
				}
				pointerState[pointerStateIndex][0] = x;
				pointerState[pointerStateIndex][1] = y;
				pointerState[pointerStateIndex][2] = state;
			} else if (state == POINTER_STATE_RELEASED) {
				pointerState[POINTER_BUFF_SIZE - 1][0] = x;
				pointerState[POINTER_BUFF_SIZE - 1][1] = y;
				pointerState[POINTER_BUFF_SIZE - 1][2] = state;
			}
		}
	}

	int kb_key, kb_state, kb_i;

	/**
	 * Same pattern as processTouch: take the head under the lock, shift the rest, then dispatch
	 * outside the lock.
	 */
	public final void processKeyboard() {
		if (keyboardStateIndex > -1) {
			synchronized (this.keyboardState) {
				kb_key = keyboardState[0][0];
				kb_state = keyboardState[0][1];
				for (kb_i = 0; kb_i < keyboardStateIndex; kb_i++) {
					keyboardState[kb_i][0] = keyboardState[kb_i + 1][0];
					keyboardState[kb_i][1] = keyboardState[kb_i + 1][1];
				}
				keyboardStateIndex--;
			}
			switch (kb_state) {
			case KEYBOARD_STATE_PRESSED: {
				keyPressedProcProcess(kb_key);
				break;
			}
			case KEYBOARD_STATE_RELEASED: {
				keyReleasedProcProcess(kb_key);
				break;
			}
			}
		}
	}

	/**
	 * Unlike pointer drags, key events are never merged. A full buffer drops presses, and a
	 * release overwrites the last row.
	 */
	private final void addKeyboardState(final int key, final int state) {
		synchronized (keyboardState) {
			if (keyboardStateIndex < KEYBOARD_BUFF_SIZE - 1) {
				keyboardStateIndex++;
				keyboardState[keyboardStateIndex][0] = key;
				keyboardState[keyboardStateIndex][1] = state;
			} else if (state == KEYBOARD_STATE_RELEASED) {
				keyboardState[KEYBOARD_BUFF_SIZE - 1][0] = key;
				keyboardState[KEYBOARD_BUFF_SIZE - 1][1] = state;
			}
		}
	}

	@Override
	protected void sizeChanged(int w, int h) {
		iCanvasW = w;
		iCanvasH = h;
		checkOrientation();
	}

	/**
	 * ORIENT 1 rejects landscape and ORIENT 2 rejects portrait, so ORIENT 1 with 320x240 is wrong.
	 * A square canvas is never wrong.
	 */
	private final static void checkOrientation() {
		if (((iCtrlDisplayOrient == 1) && (iCanvasW > iCanvasH))
				|| ((iCtrlDisplayOrient == 2) && (iCanvasH > iCanvasW))) {
			bWrongDisplayOrient = true;
		} else {
			bWrongDisplayOrient = false;
		}
	}

	/**
	 * Shows a phone-number box of up to 12 characters and blocks the caller, polling every 30 ms,
	 * until commandAction reports OK or Cancel. It must not run on the thread that delivers
	 * commandAction, or the wait never ends. game_state is STATE_NONE meanwhile, and it returns
	 * the trimmed text or null.
	 */
	public String getEnteredSMSNumber() {
		iInputFormStatus = TB_STAT_WAIT;

		tbEnterSMSNumber = new TextBox(
				DrawText.textsAll[3][4],
				"", 12, TextField.PHONENUMBER);
		cmdOK = new Command(DrawText.textsAll[3][2],
				Command.OK, 1);
		cmdCancel = new Command(DrawText.textsAll[3][3],
				Command.CANCEL, 2);

		tbEnterSMSNumber.addCommand(cmdOK);
		tbEnterSMSNumber.addCommand(cmdCancel);

		tbEnterSMSNumber.setCommandListener(this);

		byte iPrevGS = game_state;
		game_state = STATE_NONE;
		midlet.display.setCurrent(tbEnterSMSNumber);

		while (iInputFormStatus == TB_STAT_WAIT) {
			Porting.pause(30);
		}

		midlet.display.setCurrent(this);
		tbEnterSMSNumber = null;
		cmdCancel = null;
		cmdOK = null;
		Porting.gc();
		game_state = iPrevGS;
		return strEnterSMSNumberNum;
	}

	/**
	 * Starts from Render.getRandomDelay(). When the string table has no entry under propertyName,
	 * it negates the value and stores it under the platform key. It returns the value it holds,
	 * and any exception leaves that value unchanged.
	 */
	static int hVerifyMEPlatform(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
		int iRet = Render.getRandomDelay();
		try {
			String strMEP = System.getProperty(new String(Render.str_b4Platform));
			String strVER = midlet.getAppProperty(new String(Render.str_b5Version));
			// When the platform property is null, the application version property is used in its
			// place.
			if (strMEP == null) {
				strMEP = strVER;
			}
			String strPropertyValue = (String) Porting.strman_items.get(propertyName);
			if (strPropertyValue == null) {
				iRet = -iRet;
				hash.put(new String(Render.str_b4Platform), "" + iRet);
			} else if (strPropertyValue == null) {
				String[] strMEPEtalon = Porting.splitValue(new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false)), '@');
				boolean isCorrect = false;
				int i;
				// all entries but the last are prefixes
				for (i = 0; i < strMEPEtalon.length - 1; i++) {
					if (strMEP.startsWith(strMEPEtalon[i])) {
						isCorrect = true;
						break;
					}
				}
				if (!isCorrect) {
					for (i = 0; i < strMEPEtalon.length; i++) {
						if (strMEPEtalon[i].equals(strMEP)) {
							isCorrect = true;
							break;
						}
					}
				}

				if (isCorrect) {
					iRet = -iRet;
					hash.put(new String(Render.str_b4Platform), "" + iRet);
				}
				String strProp = new String(Render.str_b2NoUse1);
				if (strMEP.equals(midlet.getAppProperty(strProp))) {
					iRet = Render.getRandomDelay();
					return iRet;
				}
				hash.put(strVER, "" + iRet);
				return iRet;
			}
		} catch (Exception e) {
		}
		return iRet;
	}

}
