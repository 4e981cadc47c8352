package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import java.util.Random;
import java.util.Vector;

/**
 * Keeps menu, dialog, touch and map-view state for one GreatCanvas and works on arrays owned by
 * that canvas.
 */
public class Render
{
	// recalculated from the screen height in initRender()
	private static int MINIMAP_H;

	// running index for the MENU_HC* ids, starts at 100
	private static byte hc_mnu_ind = 100;
	/**
	 * Each id takes the counter and then increments it, in declaration order. Inserting or moving
	 * a line renumbers every id after it. The counter must stay declared above these lines,
	 * because a static initializer may not read a field declared later.
	 */
	final static byte MENU_HC						= hc_mnu_ind++;
	final static byte MENU_HC_QUESTION				= hc_mnu_ind++;
	
	final static byte MENU_HC_ABOUT_DEFENCE 		= hc_mnu_ind++;
	
	// custom menu variables
	final static byte MENU_HC_CUSTOM_MENU 							= hc_mnu_ind++;
	final static byte MENU_HC_CUSTOM_MENU_LOGIN_OR_REGISTER 		= hc_mnu_ind++;
	final static byte MENU_HC_CUSTOM_MENU_SELECT_DOWNLOAD_LEVEL 	= hc_mnu_ind++;
	final static byte MENU_HC_CUSTOM_MENU_LOGIN	 					= hc_mnu_ind++;
	final static byte MENU_HC_BACK	 								= hc_mnu_ind++;
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_PLAY	 		= hc_mnu_ind++;
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_LEVEL_DELETE	 	= hc_mnu_ind++;
	final static byte MENU_HC_CUSTOM_MENU_CUSTOM_NEW			 	= hc_mnu_ind++;
	final static byte MENU_HC_CUSTOM_MENU_SELECT_OPEN_LEVEL			= hc_mnu_ind++;
	/**
	 * The ids run from 100 to 112 here, which leaves the counter at 113. A byte holds up to 127,
	 * so a sixteenth new id would wrap to -128.
	 */
	final static byte MENU_HC_CUSTOM_MENU_YOUR_CRAFT				= hc_mnu_ind++;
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

	public static int bSMSStatus = 0;
	public static String strSMSNumber = null;
	public static String strSMSText = null;
	public static String strSMSQuestion = null;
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
	 * The generator is seeded from the clock, so each run gets a different sequence. Since it is
	 * static, every Render shares it.
	 */
	public final static Random rand = new Random(System.currentTimeMillis());
	
	/* member variables */
	byte block_count;
	byte touch_x;
	byte touch_y;
	byte context_moves_to_siege;
	int licence_curr;
	boolean move_element;
	private boolean rifle_img_change = false;

	private int debug_j;

	private int debug_i;
	
	private int sba_i;
	private int sba_j;
	private int sba_k;
	private long sba_l;
	private int sba_mask;
	
	private long debug_l;
	private int z;
	int touch_coord_x;
	int touch_coord_y;

	/**
	 * These map arrays are fixed at 100 entries, so indices into them must stay in 0..99.
	 */
	short[] map_loaded = new short[100];
	String[] map_names = new String[100];
	byte[] red_flash_tick = new byte[16];
	byte[] create_curr = new byte[5 + 1];
	byte[] menu_unit_count = new byte[4 + 1];
	byte[] create_icons_ = new byte[6 + 1];
	byte[] bu_create_icons_ = new byte[15 + 1];
	byte[] wall_obj = new byte[2];
	byte[] building_radius = new byte[2];
	byte[] nickname = new byte[11 + 1];
	byte[] points = new byte[23 + 1 + 6];
	short[] map_id = new short[100];
	byte[] map_get = new byte[100];
	String[][] map_info = new String[3][100];

	boolean level_unit_lic_shown;
	boolean level_primary_init;
	int level_to_send;
	int level_curr;
	int difficulty;
	
	boolean licence_shown;

	long last_version_check;
	
	byte draw_back;
	byte cur_x;
	byte cur_y;

	byte cur_dyn_x;
	byte cur_dyn_y;
	byte cur_dyn_tick;
	private short[][] fire_smoke_coords = new short[2][5 + 1 + 1];
	short cur_dyn;
	short cur_dyn_saved;
	private byte[] xor_c = new byte[] {0, 0, 0, 0, 0, 0, 0, 0};
	short cur_dyn_anim;
	short cur_dyn_sel_anim;
	
	byte cur_anim_x;
	byte cur_anim_y;
	byte cur_anim_tick;

	byte cur_bu;
	boolean is_cur_bu_set;
	short cur_anim;
	boolean aDEFENCE1 = false;
	boolean iDEFENCE2 = false;
	boolean zDEFENCE3 = false;
	boolean sDEFENCE4 = false;
	byte buf_cur;

	short panel_curr;
	short panel_prev;
	byte panel_anim_tick;
	boolean panel_is_text;
	short panel_anim;

	int life_x;
	int life_y;
	int life_w;
	int life_type;
	
	short cur_bu_rally;

	int create_set_curr;
	int create_set_save;
	
	int menu_pos;
	int menu_count;
	int menu_first_line;
	int menu_on_screen_count;
	int menu_pos_w;
	int menu_ddir;
	int menu_next_total;
	int menu_next_pos_total;

	int menu_curr;
	boolean back_is_menu;
	int context_type;
	int context_x;
	int context_y;

	byte dialog_off_;
	
	int text_w;
	int text_h;

	int dyn_dx;
	int dyn_dy;

	int minimap_w;
	int minimap_h;
	int minimap_x;
	int minimap_y;
	int minimap_scale;
	boolean minimap_set_cur;

	byte dialog_curr;
	byte dialog_pos;
	byte dialog_tick;
	byte dialog_final;
	byte dialog_next;

	int last_radar_tick;
	
	int debug_save_data_length;
	int dump_curr;
	String debug_phone_model;
	String debug_comment;
	/// fields from GreatCanvas for incapsulation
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
	private int firebat_anim_x = -1000;
	private byte firebat_anim_orient = 0;

	private boolean[] bOpenedCustomLevels = new boolean[7];
	/**
	 * The 15 here and the 4 for vMenuStack are only starting capacities; a Vector grows past them.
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
	String balance_curr;
	int game_type_curr;
	int started_level_camp;
	int saved_level_camp;
	int saved_diff_camp;
	int saved_level_cust;
	int saved_diff_cust;
	int saved_overplay;
	int saved_tick;
	int mapload_off;
	int points_length;
	int points_param;
	int points_u_param;

	int market_curr;
	int points_send_type;
	int radar_x, radar_y;
	byte block_curr;
	int block_pos, block_len;
	boolean NO_MICROPAY;
	byte nums_stage;
	boolean block_next_parse;
	byte licence_updated;
	byte boom_tick;
	byte cheat_pos;

	String str_error_header;
	String url_new_version;
	String url_points;

	/* nickname */
	byte nickname_length;
	byte nickname_curr_char,nickname_curr_char_off;
	long last_char_time;
	int curr_char_x;

	int map_count;

	byte group_x;
	byte group_y;
	byte group_count;
	int group_curr;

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

	int draw_cur_dx;
	int draw_cur_dy;

	boolean is_checking_last_version;

	int text_x;
	int text_y;

	int text_curr;
	
	boolean tutorial;
	byte peru_tick;
	byte peru_stage;

	DrawText text_new_;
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

}
