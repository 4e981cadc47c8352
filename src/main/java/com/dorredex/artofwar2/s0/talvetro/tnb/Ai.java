package com.dorredex.artofwar2.s0.talvetro.tnb;
import java.util.Random;

/*
 * Game logic state: shared constants and the fields used for units, buildings,
 * fire, routes, fog and the scripted computer opponent.
 */
public class Ai
{
	final static byte ATTACK = 0;
	final static byte BANK_INCOME_BASE = 100;
	/**
	 * 120 is close to the byte maximum of 127. A literal above 127 will not compile as a byte
	 * constant, so a larger income needs a wider type.
	 */
	final static byte BANK_INCOME_UPG = 120;
	private final static byte BOOM_COORD_DX = 1;
	private final static byte BOOM_COORD_DX1 = 3;
	final static byte BU_ARMOR = 8;
	final static byte BU_ARMOR_UPG = 9;
	final static byte BU_COUNTER_LIMIT_BASE = 10;
	final static byte BU_COUNTER_LIMIT_UPG = 7;
	final static byte BU_QUEUE_COUNT = 60;

	/**
	 * These flags are final, so they cannot be switched at run time; changing one means
	 * rebuilding.
	 */
	final static boolean DEBUG = false;
	final static boolean DEBUG_BOOM = false;
	final static boolean DEBUG_FIRE = false;
	final static boolean DEBUG_PATH = false;

	final static byte DIST_SIZE = 21;
	final static byte EE_COUNT = 10;
	final static byte EL_H = 20;
	final static byte EL_PH = 10;
	final static byte EL_PW = 15;
	final static byte EL_W = 30;

	final static byte EXPLOSION_FROG = 1;
	final static byte EXPLOSION_LIZARD = 2;
	/**
	 * -1 marks no explosion because 0 is already a real kind (EXPLOSION_SCORPIO). A test for none
	 * must compare with -1, not 0.
	 */
	final static byte EXPLOSION_NONE = -1;
	final static byte EXPLOSION_SCORPIO = 0;

	final static short FIRE_COUNT = 400;
	final static byte FIRE_FIRE_TYPE = 10;
	final static byte FIRE_GUIDE_STEP = 2;
	final static byte FIRE_PARABOLIC_BASE = 15;
	final static byte FIRE_SPLASH_DIVIDER = 12;
	final static byte FIRE_SPLASH_RADIUS = 1;
	final static byte FIRE_TOWER_HEIGHT = 15;
	final static byte FIRE_TYPE_EXPLOSION = 22;
	final static int FLASH_ATTACK_LIMIT = 200;

	final static byte FOG_OPEN_LIMIT = 13;
	final static byte FOG_VIEW_CENTER = 15;

	final static int GAI_ARMY_INTERVAL = 1500;
	private final static byte GAI_ATTACK_GROUP_SIZE = 12;
	final static int GAI_BASEAREA_COORDS_MAX = 8;
	final static int GAI_BASE_COORDS_MAX = 20;
	final static byte GAI_BASE_COUNT = 3;
	final static int GAI_BU_AFTER_INTERVAL_EASY = 800;
	final static int GAI_BU_AFTER_INTERVAL_HARD = 300;
	final static int GAI_BU_INIT_INTERVAL = 200;

	/**
	 * Command ids 20 to 39 are all assigned, so a new command needs an id outside that range. The
	 * id sits in script byte 0, so it must stay within -128 to 127.
	 */
	final static byte GAI_COMMAND_LOOP_END = 23;
	final static byte GAI_COMMAND_LOOP_START = 22;
	final static byte GAI_COMMAND_MOVE_TROOP = 35;
	final static byte GAI_COMMAND_OPEN_MAP = 37;
	final static byte GAI_COMMAND_SET_ARMY = 20;
	final static byte GAI_COMMAND_SET_ATTACK = 21;
	final static byte GAI_COMMAND_SET_BASE = 32;
	final static byte GAI_COMMAND_SET_DIALOG = 28;
	final static byte GAI_COMMAND_SET_FINAL_DIALOG = 34;
	final static byte GAI_COMMAND_SET_GATHER_POINT = 26;
	final static byte GAI_COMMAND_SET_LOST = 25;
	final static byte GAI_COMMAND_SET_OBJECTIVES = 29;
	final static byte GAI_COMMAND_SET_TROOP = 27;
	final static byte GAI_COMMAND_SET_TUTORIAL = 39;
	final static byte GAI_COMMAND_SET_WALLS = 33;
	final static byte GAI_COMMAND_SET_WIN = 24;
	final static byte GAI_COMMAND_SHOW = 36;
	final static byte GAI_COMMAND_STOP_ARMY = 30;
	final static byte GAI_COMMAND_STOP_ATTACK = 31;
	final static byte GAI_COMMAND_TROOP_SIZE = 38;

	final static byte GAI_GATHER_MAX = 8;
	final static int GAI_MINES_INTERVAL = 100;
	final static int GAI_MINE_COORDS_MAX = 40;
	final static byte GAI_RALLY_COUNT = 10;

	/*
	 * Script command layout:
	 * byte	0: command
	 * byte	1: x
	 * byte	2: y
	 * byte	3: param
	 * byte	4: delay
	 * byte	5: base
	 */
	final static byte GAI_SCRIPT_BASE = 5;
	final static byte GAI_SCRIPT_COMMAND = 0;
	/**
	 * Record length. The layout above uses byte offsets 0 to 5, so each command takes 6 bytes.
	 * Adding a field at offset 6 means raising this to 7.
	 */
	final static byte GAI_SCRIPT_COUNT = 6;
	final static byte GAI_SCRIPT_DELAY = 4;
	/**
	 * 100 fits in a byte; a limit above 127 would need a wider type.
	 */
	final static byte GAI_SCRIPT_MAX = 100;
	final static byte GAI_SCRIPT_PARAM = 3;
	final static byte GAI_SCRIPT_X = 1;
	final static byte GAI_SCRIPT_Y = 2;

	final static byte GAI_THINK = 10;
	final static int GAI_UPGRADE_INTERVAL = 420;
	final static int GAI_WALLS_INTERVAL = 200;
	final static int GAI_WALL_COORDS_MAX = 40;

	private final static byte HASH_H = 8;
	private final static byte HASH_W = 8;
	private final static byte HASH_WH = 16;
	/**
	 * 2000 and 3000 exceed the byte range, so these speeds are short.
	 */
	private final static short H_SPEED = 2000;

	/**
	 * MAP_W and MAP_H are int because 128 is one past the byte maximum. The byte fields map_w and
	 * map_h would read 128 as -128.
	 */
	final static int MAP_H = 128;
	final static int MAP_W = 128;
	/**
	 * MATRIX_SIZE is 2 * MATRIX_XY + 1 (2 * 15 + 1 = 31), which makes MATRIX_XY the centre index.
	 * Change the two together.
	 */
	final static byte MATRIX_SIZE = 31;
	final static byte MATRIX_XY = 15;
	private final static byte MAX_SPEED = 100;

	final static byte PANEL_BOTTOM_H = 15;
	final static byte PANEL_TOP_H = 15;
	final static byte PATH_RECALC_COUNT = 5;
	final static byte PATH_UNDERGO_RANGE = 5;
	final static byte POWERPLANT_ENERGY_SUPPLY = 6;
	final static byte POWERPLANT_ENERGY_SUPPLY_UPG = 8;

	final static byte SCEN_DIE = 2;
	final static byte SCEN_DIE_FROM = 10;
	final static byte SCEN_SIEGE = 3;
	final static byte SCEN_STOP = 0;
	final static byte SCEN_WALK = 1;

	final static byte STATUS_LOSS = 2;
	final static byte STATUS_NONE = 0;
	final static byte STATUS_WIN = 1;

	final static byte TRACE_COUNT = 4;
	final static byte TRACE_SMOKE_BIG_STEP = 4;
	final static byte TRACE_SMOKE_COUNT = 7;
	final static byte TRACE_SMOKE_SMALL_STEP = 4;
	final static byte TRACE_STEPS_ON_RIB = 7;

	private final static byte UNIT_CLAN_COUNT = 50;

	final static byte UN_KILL_BONUS_BASE = 20;
	final static byte UN_KILL_BONUS_MAX = 100;
	final static byte UN_KILL_BONUS_UPG = 30;
	final static byte UN_PRICE_DECR_BASE = 10;
	final static byte UN_PRICE_DECR_UPG = 9;

	final static byte UN_TYPE_ARMADILLO = 8;
	final static byte UN_TYPE_COYOTE = 6;
	final static byte UN_TYPE_FIREBAT = 5;
	final static byte UN_TYPE_FORTRESS = 7;
	final static byte UN_TYPE_FORTRESS_PRIME = 18;
	final static byte UN_TYPE_GRENADEER_CONF = 3;
	final static byte UN_TYPE_GRENADEER_REB = 2;
	final static byte UN_TYPE_HAMMER = 9;
	final static byte UN_TYPE_INFANTRY_CONF = 1;
	final static byte UN_TYPE_INFANTRY_REB = 0;
	final static byte UN_TYPE_PORCUPINE = 12;
	final static byte UN_TYPE_RHINO = 10;
	final static byte UN_TYPE_RHINO_SIEGE_MODE = 15;
	final static byte UN_TYPE_SNIPER = 4;
	final static byte UN_TYPE_SNIPER_SIEGE_MODE = 14;
	final static byte UN_TYPE_TORRENT = 13;
	final static byte UN_TYPE_TORRENT_SIEGE_MODE = 16;
	/**
	 * Types 0 to 13 are the 14 counted here. The siege and prime variants take ids 14 to 18, all
	 * at or above this count.
	 */
	final static byte UN_TYPE_TXT_COUNT = 14;
	final static byte UN_TYPE_ZEUS = 11;
	final static byte UN_TYPE_ZEUS_PRIME = 17;

	final static byte UPG_C1_BIO_SUITE = 1;
	final static byte UPG_C1_BUILD_RADIUS = 23;
	/**
	 * Doubles as the first C2 id (UPG_C2_TITAN_JACKET is 24). Adding a C1 upgrade would collide
	 * with the C2 numbering.
	 */
	final static byte UPG_C1_COUNT = 24;
	final static byte UPG_C1_DAMAGE_DIAG = 10;
	final static byte UPG_C1_ENERGY_SHIELD = 9;
	final static byte UPG_C1_ENERGY_SUITE = 0;
	final static byte UPG_C1_FAST_RELOAD = 11;
	final static byte UPG_C1_FIN_DEPART = 21;
	final static byte UPG_C1_FLAMETHROWER = 6;
	final static byte UPG_C1_HARD_BULLETS = 3;
	final static byte UPG_C1_HEAVY_GENERATOR = 15;
	final static byte UPG_C1_HEAVY_SHELLS = 7;
	final static byte UPG_C1_INF_FIRE_RATE = 2;
	final static byte UPG_C1_INF_TRAIN = 19;
	final static byte UPG_C1_LAVA_MIX = 5;
	final static byte UPG_C1_MODERN_CONV = 20;
	final static byte UPG_C1_MOTIVATION = 22;
	final static byte UPG_C1_RADAR = 18;
	final static byte UPG_C1_SMALL_ROCKS = 4;
	final static byte UPG_C1_TITAN_COVER = 16;
	final static byte UPG_C1_TOP_GEAR = 8;
	final static byte UPG_C1_TORRENT_PRIME = 13;
	final static byte UPG_C1_TORRENT_SUPERB = 14;
	final static byte UPG_C1_WALL_ARMOR = 17;
	final static byte UPG_C1_ZEUS_ROCKS = 12;

	final static byte UPG_C2_BUILD_COVER = 40;
	final static byte UPG_C2_BUILD_RADIUS = 47;
	final static byte UPG_C2_DOPING = 27;
	final static byte UPG_C2_FIRST_AID = 25;
	final static byte UPG_C2_HEAVY_GENERATOR = 39;
	final static byte UPG_C2_INF_TRAIN = 43;
	final static byte UPG_C2_LOW_RECOIL = 26;
	final static byte UPG_C2_MACHINE_GUN = 31;
	final static byte UPG_C2_MINE_FROG = 41;
	final static byte UPG_C2_MINE_LIZARD = 42;
	final static byte UPG_C2_MODERN_CONV = 44;
	final static byte UPG_C2_MOTIVATION = 46;
	final static byte UPG_C2_PORCUPINE_PRIME = 37;
	final static byte UPG_C2_PORCUPINE_SUPERB = 38;
	final static byte UPG_C2_PROPAGANDA = 45;
	final static byte UPG_C2_REPAIR_COMPL = 34;
	final static byte UPG_C2_SIEGE_MODE = 36;
	final static byte UPG_C2_SMALL_ROCKS = 28;
	final static byte UPG_C2_SNIPER_RIFLE = 30;
	final static byte UPG_C2_SNIPER_SIGHT = 29;
	final static byte UPG_C2_TITAN_ARMOR = 33;
	final static byte UPG_C2_TITAN_JACKET = 24;
	final static byte UPG_C2_TOP_GEAR = 32;
	final static byte UPG_C2_TRUE_VISION = 35;

	/**
	 * Upgrade ids run from 0 to 47. The C1 ids take 0 to 23, and the C2 ids start at 24, the value
	 * of UPG_C1_COUNT, so UPG_COUNT is 24 + 24.
	 */
	final static byte UPG_COUNT = 48;
	/**
	 * Equals UPG_COUNT / 8, so 48 bits fit exactly in 6 bytes.
	 */
	final static byte UPG_COUNT_BYTE = 6;

	final static byte WAIT = 1;
	private final static byte WALL_CHECK_DEV = 10;
	final static byte WINTICK_LIMIT = 50;
	private final static short W_SPEED = 3000;

	final static byte back_redraw_off = 12;
	final static byte boom_coords = 15;
	final static byte bu_center_off = 62;
	final static byte bu_create1_sets = 101;
	final static byte bu_create1_sets_off = 102;
	final static byte bu_create_icons = 125;
	final static byte bu_create_sets = 95;
	final static byte bu_create_sets_off = 96;
	final static byte bu_creator = 94;
	final static byte bu_energy = 61;
	final static byte bu_fire_area = 63;
	final static byte bu_funnel_type = 64;
	final static byte bu_life = 59;
	final static byte bu_military_type = 109;
	final static byte bu_price = 6;
	final static byte bu_sight = 65;
	final static byte bu_types = 93;
	final static byte bu_weapon = 60;
	final static byte cc_ellipsis = 8;
	final static short char_to_col = 134;
	final static short char_to_col_en = 138;
	final static short char_to_row = 133;
	final static short char_to_row_en = 137;
	final static byte create_icons = 124;
	final static short dialog_off = 139;
	final static short dialog_speaker = 141;
	final static short dialog_type = 140;
	final static byte dir_cells = 1;
	final static byte explosion_damage = 68;
	final static byte explosion_frog_decr = 71;
	final static byte explosion_lizard_decr = 72;
	final static byte explosion_range = 69;
	final static byte explosion_scorpio_decr = 70;
	final static byte fire_angle = 40;
	final static byte fire_angle_tan = 0;
	final static byte fire_anim_len = 46;
	final static byte fire_damage = 35;
	final static byte fire_deviation = 39;
	final static byte fire_dir_divide = 51;
	final static byte fire_dir_matrix = 4;
	final static byte fire_dist_matrix = 5;
	final static byte fire_distance = 36;
	final static byte fire_parabolic = 50;
	final static byte fire_rocket_type = 49;
	final static byte fire_shell_type = 48;
	final static byte fire_shot_tick = 45;
	final static byte fire_splash_type = 47;
	final static byte fire_tick_limit = 37;
	final static int fire_type_multishot = 0x03f3;
	final static int fire_type_parabolic = 0x0000;
	final static byte fire_velocity = 38;
	final static byte firebat_beam_length = 14;
	final static byte firebat_off = 13;
	final static byte fog_view_decr = 7;
	final static byte fog_view_size = 6;
	final static byte gai_base_sets = 107;
	final static byte gai_base_sets_off = 108;
	final static byte gai_un_inf_order_count = 114;
	final static byte gai_un_inf_order_sets = 110;
	final static byte gai_un_inf_order_sets_off = 111;
	final static byte gai_un_tech_order_count = 115;
	final static byte gai_un_tech_order_sets = 112;
	final static byte gai_un_tech_order_sets_off = 113;
	final static byte group_from_keys = 67;
	final static byte group_hotkeys = 66;
	final static byte hash_from = 10;
	final static byte hash_to = 11;
	final static byte infantry_off = 41;
	final static short level_bu_create_sets = 129;
	final static short licence_bu_max = 131;
	final static short licence_level_max = 132;
	final static short licence_un_max = 130;
	final static byte map_color_type = 79;
	final static byte menu_back = 87;
	final static byte menu_back_ignore = 88;
	final static byte menu_header = 82;
	final static byte menu_lines = 80;
	final static byte menu_lines_off = 81;
	final static byte menu_lsk = 90;
	final static byte menu_next = 83;
	final static byte menu_next_text = 84;
	final static byte menu_prev = 85;
	final static byte menu_prev_pos = 86;
	final static byte menu_rsk = 91;
	final static byte menu_text = 89;
	final static byte minimap_color_b = 75;
	final static byte minimap_color_b_shade = 78;
	final static byte minimap_color_g = 74;
	final static byte minimap_color_g_shade = 77;
	final static byte minimap_color_r = 73;
	final static byte minimap_color_r_shade = 76;
	final static byte minimap_values = 3;
	final static short misc_data_count = 139;
	final static byte mish_data_count = 9;
	final static short num_col = 136;
	final static short num_row = 135;
	final static byte octant_dir = 0;
	final static byte offset_to_dir = 3;
	final static byte red_flash_anim_length = 126;
	final static byte regeneration_init = 16;
	final static byte save_add = 9;
	final static byte save_bits = 8;

	static byte scr_dh;

	final static byte siege_life = 4;
	final static byte step_count = 23;
	final static byte step_decr = 25;
	final static byte step_off = 20;
	/**
	 * Same value as unit_infantry (16447). They are separate constants, so editing one leaves the
	 * other unchanged.
	 */
	final static int step_over_obj = 16447;
	final static int step_over_subj = 16256;
	final static byte step_x = 17;
	final static byte step_y = 19;
	final static byte troop_c1_inf_type = 116;
	final static byte troop_c1_inf_type_off = 117;
	final static byte troop_c1_tech_type = 118;
	final static byte troop_c1_tech_type_off = 119;
	final static byte troop_c2_inf_type = 120;
	final static byte troop_c2_inf_type_off = 121;
	final static byte troop_c2_tech_type = 122;
	final static byte troop_c2_tech_type_off = 123;
	final static byte un_armor = 29;
	final static byte un_body_type_to_tick = 53;
	final static byte un_context_type = 58;
	final static byte un_damage = 31;
	final static byte un_fire_type = 34;
	final static byte un_inf_create1_sets = 103;
	final static byte un_inf_create1_sets_off = 104;
	final static byte un_inf_create_sets = 97;
	final static byte un_inf_create_sets_off = 98;
	final static byte un_life = 42;
	final static byte un_points = 43;
	final static byte un_price = 5;
	final static byte un_radar_sprite = 57;
	final static byte un_rotate_inc = 33;
	final static byte un_rotate_speed = 32;
	final static byte un_siege_to_type = 52;
	final static byte un_tech_create1_sets = 105;
	final static byte un_tech_create1_sets_off = 106;
	final static byte un_tech_create_sets = 99;
	final static byte un_tech_create_sets_off = 100;
	final static byte un_tick_body_firing = 55;
	final static byte un_tick_body_not_firing = 54;
	final static byte un_type_sight = 28;
	final static byte un_type_speed = 27;
	final static byte un_type_square = 56;
	final static byte un_undergo = 30;
	final static int unit_fire_sit = 15;
	final static int unit_infantry = 16447;
	/**
	 * 1 << 16 is 65536, which is beyond the short range, hence int.
	 */
	final static int unit_minradius = 1 << 16;
	final static byte unit_types = 92;
	final static int unit_unmovable = 114688;
	/**
	 * 128 is one past the byte maximum, so this is a short, while upg_level_made (127) still fits
	 * in a byte. Any constant here above 127 needs a type wider than byte.
	 */
	final static short upg_level_forbidden = 128;
	final static byte upg_level_made = 127;
	final static byte upg_price = 7;
	final static byte wall_codes = 2;
	final static byte way_to_dir = 2;

	public static String strNULL;
	public static String[] strDefenceParamID;
	public static boolean bDEFENCE111;

	private int a;
	private int b;
	byte[] bu_type_sight;
	byte[] bu_types_curr;
	private int c;

	private int ce_d;
	private int ce_dx;
	private int ce_dy;
	private int ce_i;
	private int ce_j;
	private int ce_k;
	private int ce_l;
	private int ce_m;
	private int ce_n;
	private int ce_p;
	private int ce_q;
	private int ce_r;
	private int ce_x;
	private int ce_x1;
	private int ce_x2;
	private int ce_y;
	private int ce_y1;
	private int ce_y2;

	byte cell_obst;
	byte cell_obst_prev;
	private int cen_i;
	private int cfa_i;
	private int cfa_j;
	private int cfa_k;
	private int cfa_l;
	private int cna_x;
	private int cna_y;
	private int co_i;
	private int co_j;
	private int co_k;
	private int co_l;
	private int co_n;
	private byte cop_i;
	private byte cop_j;
	byte curr_dir;
	byte curr_octant;
	private int d;
	byte ee_count;
	int explosion;
	int fire_count;
	int fire_from;
	int flash_attack_counter;
	private byte fog_layer;
	byte fog_open_radius;
	byte fog_open_tick;
	byte fog_open_x;
	byte fog_open_y;

	byte gai_attack_full_wait;
	byte[][] gai_base_bu;
	int gai_last_command_tick;
	byte gai_mine_count;
	int gai_script_count;
	int gai_script_loop;
	int gai_script_pos;
	byte gai_troop_min;
	boolean gai_upgrades_done;

	private int gs_pos;
	private int i;
	private int j;
	private int k;
	private int l;
	byte loss_cond;
	private byte[][] map_death_first;
	private byte[] map_death_next;
	byte map_h;
	byte map_w;
	private int mr_i;
	private int mr_j;
	byte objectives_curr;
	private byte opt_cells_count;
	private byte opt_path_len;
	private int pb_pos;
	private int pgb_pos;
	int pp_i;
	int pp_j;
	int pp_k;
	int pp_n;
	int pp_u;
	private int ps_pos;
	Random rand_;
	Render rend;
	byte scr_h_curr;
	byte scr_x;
	byte scr_y;
	private int ss_id;
	private int ss_prio;
	private int ss_x;
	private int ss_y;
	byte troop_coeff_gai;
	byte troop_coeff_own;
	byte[][][] un_3;
	private byte[][] un_death;
	private short[] un_death_scen;
	long upgrades_allowed;
	long upgrades_forbidden;
	long upgrades_made;
	private byte wall_check_dest_x;
	private byte wall_check_dest_y;
	private byte wall_check_steps;
	byte win_cond;
	/**
	 * A new instance starts at 0, which is STATUS_NONE.
	 */
	byte win_status;
	byte win_tick;

	/**
	 * FIRE_COUNT (400) is above the byte maximum of 127, so it is a short. This is the only array
	 * the declarations allocate; every other array field stays null until something assigns it.
	 */
	short[] fire_next = new short[FIRE_COUNT];

	byte[][] unit_regeneration;
	byte[] route_pos;
	byte[] route_weight;
	byte[] route_length;
	byte[][][] routes;
	byte[] curr_route;
	byte[][][] ee_on_route;
	byte[] exit_back;
	byte[] way_length;

	byte[] fire_x;
	byte[] fire_y;
	byte[] fire_dx;
	byte[] fire_dy;
	byte[] fire_subj;
	byte[] fire_obj;
	byte[] fire_obj_add_id;
	byte[] fire_vel_x;
	byte[] fire_vel_y;
	byte[] fire_orient;
	byte[] fire_step;
	byte[] fire_length;
	byte[] fire_height;
	byte[] fire_type;
	byte[][][] fire_trace;

	byte[] bu_queue_type;
	byte[] bu_queue_count;
	byte[] bu_queue_bu;
	byte[] bu_armor;
	byte[] powerplant_energy_supply;
	byte[] bu_counter_limit;
	byte[] bank_income;
	byte[] un_price_decr;
	byte[] un_kill_bonus;
	byte[] un_types_curr;

	boolean[] gai_base_finished;
	byte[][][] gai_base_coords;
	byte[][] gai_mine_coords;
	byte[][] gai_wall_coords;
	byte[] gai_base_type;
	byte[][] gai_basearea_coords;
	boolean[] gai_is_building_walls;
	boolean[] gai_basearea_intrusion;
	byte[][] gai_script;
	byte[][] gai_army_set;
}
