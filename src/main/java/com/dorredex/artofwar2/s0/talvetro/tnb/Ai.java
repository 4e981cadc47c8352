/*
 * Runs the battle simulation for two clans, each with up to 50 unit slots and 50 building slots.
 * Their data lives column by column in the shared `un` byte array and in the `map_dynamic` cell
 * grid, both taken from the GreatCanvas passed to the constructor. Each tick, performPeople runs
 * the scripted computer opponent every tenth tick and refreshes fog, then advances every live unit
 * through animation, reload, target search, pathfinding and walking. It ends with
 * performBuildings, which handles building power, fire, production and research, moves shots,
 * explosions and craters, and increments the global tick. Pathfinding lays three straight
 * candidate routes, follows obstacle outlines on both sides and splices the better detour in.
 * Target search walks per-group hash buckets of 16x16-cell blocks. Many methods pass state through
 * shared fields such as pp_i, pp_j, i, j and the ss_ search result rather than through parameters,
 * so call order matters.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;
import java.util.Random;

/*
 * Game logic state: shared constants and the fields used for units, buildings,
 * fire, routes, fog and the scripted computer opponent.
 */
/**
 * Script-driven computer opponent. gai_script is column-major: row 0 opcode, 1 and 2 map x and y,
 * 3 argument, 4 delay, 5 group or base index. un holds unit columns of 101 entries each (0x65 =
 * 101, 0x194 = 4*101, 0x12F0 = 48*101), indexed by unit slot 1..100.
 */
// Enemy search, hash-bucket bookkeeping and fog-clearing routines.
public class Ai
{
	final static byte ATTACK = 0;
	final static byte BANK_INCOME_BASE = 100;
	final static byte BANK_INCOME_UPG = 120;
	private final static byte BOOM_COORD_DX = 1;
	private final static byte BOOM_COORD_DX1 = 3;
	final static byte BU_ARMOR = 8;
	final static byte BU_ARMOR_UPG = 9;
	final static byte BU_COUNTER_LIMIT_BASE = 10;
	final static byte BU_COUNTER_LIMIT_UPG = 7;
	final static byte BU_QUEUE_COUNT = 60;

	final static boolean DEBUG = false;
	final static boolean DEBUG_BOOM = false;
	final static boolean DEBUG_FIRE = false;
	final static boolean DEBUG_PATH = false;

	/**
	 * Matches the row stride of the distance table at misc_data_off[5], which generateShot indexes
	 * as |dy| * 21 + |dx|, so offsets 0..20 on each axis are covered.
	 */
	final static byte DIST_SIZE = 21;
	final static byte EE_COUNT = 10;
	/**
	 * EL_W and EL_H are the size of one cell in pixel units. generateShot scales cell deltas by 30
	 * and 20, processShots moves whole cells out of shot offsets with the same divisors, and
	 * processWalk adds 30 or 20 when a unit's offset must be rebased onto its new cell.
	 */
	final static byte EL_H = 20;
	final static byte EL_PH = 10;
	final static byte EL_PW = 15;
	final static byte EL_W = 30;

	final static byte EXPLOSION_FROG = 1;
	final static byte EXPLOSION_LIZARD = 2;
	final static byte EXPLOSION_NONE = -1;
	final static byte EXPLOSION_SCORPIO = 0;

	/**
	 * Capacity of the shot ring buffer. Every fire_ array below has 400 entries, and generateShot,
	 * processShots and generateMapFire all wrap indexes with % 400.
	 */
	final static short FIRE_COUNT = 400;
	final static byte FIRE_FIRE_TYPE = 10;
	final static byte FIRE_GUIDE_STEP = 2;
	final static byte FIRE_PARABOLIC_BASE = 15;
	final static byte FIRE_SPLASH_DIVIDER = 12;
	final static byte FIRE_SPLASH_RADIUS = 1;
	final static byte FIRE_TOWER_HEIGHT = 15;
	final static byte FIRE_TYPE_EXPLOSION = 22;
	/**
	 * Number of ticks a running flash_attack_counter counts before performBuildings sets it back
	 * to -1; the literal 200 there is this value.
	 */
	final static int FLASH_ATTACK_LIMIT = 200;

	/**
	 * clearFog reopens a scripted fog area on 13 fog passes in a row before fog_open_tick returns
	 * to -1.
	 */
	final static byte FOG_OPEN_LIMIT = 13;
	final static byte FOG_VIEW_CENTER = 15;

	/**
	 * Base reorder interval. performGAIOrder uses it as (4 - difficulty) * 1500 / 4 ticks, so
	 * difficulty 0 gives 1500 ticks and difficulty 2 gives 750.
	 */
	final static int GAI_ARMY_INTERVAL = 1500;
	/**
	 * GAIAttackStart divides the size of an attacking group by 12 when it decides how many units
	 * share one randomly chosen rally route.
	 */
	private final static byte GAI_ATTACK_GROUP_SIZE = 12;
	/**
	 * These maxima are rectangle capacities. gai_basearea_coords, gai_base_coords, gai_mine_coords
	 * and gai_wall_coords are each sized one entry past them and keep their rectangle count in
	 * that last entry (index 8, 20 or 40).
	 */
	final static int GAI_BASEAREA_COORDS_MAX = 8;
	final static int GAI_BASE_COORDS_MAX = 20;
	final static byte GAI_BASE_COUNT = 3;
	/**
	 * Once a base is finished, performGAIBuildings checks it once per 800 ticks on difficulty 0
	 * and once per 300 ticks otherwise. Before that it checks once per 200 ticks.
	 */
	final static int GAI_BU_AFTER_INTERVAL_EASY = 800;
	final static int GAI_BU_AFTER_INTERVAL_HARD = 300;
	final static int GAI_BU_INIT_INTERVAL = 200;

	/**
	 * Script opcodes 20 to 39 appear in performGAI as hex cases 0x14 to 0x27. For example, 22 and
	 * 23 are the 0x16 marker and the 0x17 jump that performGAI1 uses to repeat a block of
	 * commands.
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

	/**
	 * Each gai_gather_points row holds up to four x,y pairs in entries 0..7, the pair count in
	 * entry 8, and in entry 9 the index of the next pair performGAIOrder hands out.
	 */
	final static byte GAI_GATHER_MAX = 8;
	/**
	 * performGAIMines lays a mine for base n when tick % 100 / 10 equals n + 4, which is once per
	 * 100 ticks per base.
	 */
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
	/**
	 * Row indexes into gai_script, which holds GAI_SCRIPT_COUNT rows of up to GAI_SCRIPT_MAX
	 * commands; gai_script_pos selects the column of the current command.
	 */
	final static byte GAI_SCRIPT_COMMAND = 0;
	final static byte GAI_SCRIPT_COUNT = 6;
	/**
	 * performGAI waits delay * 10 ticks after the previous command and reads the byte unsigned, so
	 * a delay byte of 200 means 2000 ticks.
	 */
	final static byte GAI_SCRIPT_DELAY = 4;
	final static byte GAI_SCRIPT_MAX = 100;
	final static byte GAI_SCRIPT_PARAM = 3;
	final static byte GAI_SCRIPT_X = 1;
	final static byte GAI_SCRIPT_Y = 2;

	final static byte GAI_THINK = 10;
	/**
	 * performGAIUpgrade acts only when tick % 420 / 10 equals 12, which is once every 420 ticks.
	 */
	final static int GAI_UPGRADE_INTERVAL = 420;
	/**
	 * performGAIWalls places at most one wall cell per base every 200 ticks, at the slot where
	 * tick % 200 / 10 equals base + 7.
	 */
	final static int GAI_WALLS_INTERVAL = 200;
	final static int GAI_WALL_COORDS_MAX = 40;

	/**
	 * The hash grid is 8 by 8 buckets because positions are shifted right by 4 and maps are at
	 * most 128 cells on a side: cell 127 falls into bucket 7.
	 */
	private final static byte HASH_H = 8;
	private final static byte HASH_W = 8;
	private final static byte HASH_WH = 16;
	/**
	 * These match the 2000 and 3000 biases that processShots adds before dividing by 20 and 30.
	 * The bias keeps the numerator positive, so Java's truncating division rounds sub-cell offsets
	 * to the nearest cell.
	 */
	private final static short H_SPEED = 2000;

	final static int MAP_H = 128;
	final static int MAP_W = 128;
	/**
	 * The 31 by 31 matrix at misc_data_off[4] is centred on entry 15. Each byte holds a distance
	 * in its upper five bits and a 3-bit direction in its low bits, which calcFireDistance and
	 * calcFireOrient read with >> 3 and & 7.
	 */
	final static byte MATRIX_SIZE = 31;
	final static byte MATRIX_XY = 15;
	private final static byte MAX_SPEED = 100;

	final static byte PANEL_BOTTOM_H = 15;
	final static byte PANEL_TOP_H = 15;
	final static byte PATH_RECALC_COUNT = 5;
	final static byte PATH_UNDERGO_RANGE = 5;
	/**
	 * Energy that calcEnergy credits for each finished power building. levelInit sets 6, and
	 * upgrades 15 and 39 raise one clan's value to 8.
	 */
	final static byte POWERPLANT_ENERGY_SUPPLY = 6;
	final static byte POWERPLANT_ENERGY_SUPPLY_UPG = 8;

	/**
	 * These are values of the per-unit state column at 1414. performPeople sets 0 or 1,
	 * performPeople2 sets 3, and generateShotDamage sets 2 or a value of 10 and above.
	 * processScenario maps any state s >= 10 to script 231 + s - 10.
	 */
	final static byte SCEN_DIE = 2;
	final static byte SCEN_DIE_FROM = 10;
	final static byte SCEN_SIEGE = 3;
	final static byte SCEN_STOP = 0;
	final static byte SCEN_WALK = 1;

	/**
	 * Values of win_status: eraseUnit and eraseBuilding set 1 when the opposing side is beaten and
	 * 2 when the own clan is.
	 */
	final static byte STATUS_LOSS = 2;
	final static byte STATUS_NONE = 0;
	final static byte STATUS_WIN = 1;

	final static byte TRACE_COUNT = 4;
	final static byte TRACE_SMOKE_BIG_STEP = 4;
	final static byte TRACE_SMOKE_COUNT = 7;
	final static byte TRACE_SMOKE_SMALL_STEP = 4;
	final static byte TRACE_STEPS_ON_RIB = 7;

	private final static byte UNIT_CLAN_COUNT = 50;

	/**
	 * eraseUnit pays the killing clan price * bonus / 100. The bonus is 20 at level start and 30
	 * after upgrade 22 or 46, so a unit priced 200 yields 40 or 60.
	 */
	final static byte UN_KILL_BONUS_BASE = 20;
	final static byte UN_KILL_BONUS_MAX = 100;
	final static byte UN_KILL_BONUS_UPG = 30;
	/**
	 * nextInQueue charges price * un_price_decr / 10, so the starting value 10 keeps the full
	 * price.
	 */
	final static byte UN_PRICE_DECR_BASE = 10;
	final static byte UN_PRICE_DECR_UPG = 9;

	/**
	 * Unit type ids as stored in column 2323. levelInit swaps 11 for 17 and 7 for 18 in one
	 * creation table; setUpgrade cases 6 and 12 swap them back, both in that table and in live
	 * units.
	 */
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
	final static byte UN_TYPE_TXT_COUNT = 14;
	final static byte UN_TYPE_ZEUS = 11;
	final static byte UN_TYPE_ZEUS_PRIME = 17;

	/**
	 * Upgrade ids are bit numbers in the upgrades_made, upgrades_allowed and upgrades_forbidden
	 * longs. Ids 0..23 belong to clan 0 and ids 24..47 to clan 1, the split performGAIUpgrade
	 * uses.
	 */
	final static byte UPG_C1_BIO_SUITE = 1;
	final static byte UPG_C1_BUILD_RADIUS = 23;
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
	 * 48 upgrade bits fit in 6 bytes. levelInit reads those 6 bytes per level from
	 * misc_data_off[127] and [128] and packs them low byte first.
	 */
	final static byte UPG_COUNT = 48;
	final static byte UPG_COUNT_BYTE = 6;

	final static byte WAIT = 1;
	private final static byte WALL_CHECK_DEV = 10;
	final static byte WINTICK_LIMIT = 50;
	private final static short W_SPEED = 3000;

	/**
	 * The lowercase constants below are index values into misc_data_off and canvas tables, while
	 * the code writes the numbers directly. For example, un_life is 42, and misc_data_off[42] is
	 * the per-type table createUnit reads as starting life.
	 */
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
	/**
	 * 0x03f3 equals 1011, the fire-type mask performPeople tests before randomly restarting a
	 * reload count.
	 */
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

	/**
	 * Difference in cell rows computed once by initAi from the canvas active height.
	 */
	static byte scr_dh;

	final static byte siege_life = 4;
	final static byte step_count = 23;
	final static byte step_decr = 25;
	final static byte step_off = 20;
	/**
	 * 16447 equals 1+2+4+8+16+32+16384, the sum generateShotDamage spells out. checkObstacle and
	 * performPeople4 let a unit whose type bit is in 16256 pass through an enemy whose type bit is
	 * in 16447.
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
	 * 1 << 16 is the 0x10000 type mask that generateShot and checkDestination test; only type 16
	 * has that bit.
	 */
	final static int unit_minradius = 1 << 16;
	final static byte unit_types = 92;
	/**
	 * 114688 is 0x1C000, bits 14 to 16. calcOptimizedPath skips path search for these types, and
	 * performPeople2, performPeople3 and processScenario give them their own direction and siege
	 * handling.
	 */
	final static int unit_unmovable = 114688;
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

	/**
	 * Scratch and result state shared by initHashBounds and findInHash. ce_x1..ce_y2 bound the
	 * range of buckets to scan, ce_l selects the hash group, and ce_q holds the best ring distance
	 * found so far (127 when none).
	 */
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

	/**
	 * Obstacle results for the current and previous route cell while prepareRoute looks for
	 * changes from passable to obstacle and back.
	 */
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
	/**
	 * curr_octant comes from setOctant as 0..7 and selects a row of four step values in
	 * misc_data_off[0]. curr_dir is the 0..7 heading that goAround rotates while it follows an
	 * obstacle.
	 */
	byte curr_dir;
	byte curr_octant;
	private int d;
	/**
	 * Number of obstacle stretches prepareRoute found on the chosen route, at most 10 because
	 * ee_on_route and exit_back have 10 entries.
	 */
	byte ee_count;
	/**
	 * Either -1 or an explosion index 0..2 (a cell code minus 121). It is set by processWalk or
	 * processShots1 and consumed by explode, which uses it to index the explosion tables.
	 */
	int explosion;
	/**
	 * fire_from is the oldest live slot of the shot ring and fire_count the number of slots in use
	 * after it; slot indexes wrap modulo 400.
	 */
	int fire_count;
	int fire_from;
	/**
	 * Set to -1 when idle. Any hit on the own clan resets it to 0, and the red flash only restarts
	 * when it was -1, so repeated hits within 200 ticks flash once.
	 */
	int flash_attack_counter;
	/**
	 * Selects which dark_fog layer clearFogLine writes when PORT_FOG < 2. clearFog relies on it
	 * being 1, and performGAI4 sets it back to 1 after opening both layers.
	 */
	private byte fog_layer;
	/**
	 * Centre, radius and countdown of a scripted fog opening; clearFog reapplies it while
	 * fog_open_tick is non-negative.
	 */
	byte fog_open_radius;
	byte fog_open_tick;
	byte fog_open_x;
	byte fog_open_y;

	/**
	 * Set to 1 by script parameter 29. calcOptimizedPath and checkRallyPoint then hold opponent
	 * units at the third-last rally point until gai_attack_wait_tick passes.
	 */
	byte gai_attack_full_wait;
	/**
	 * For each base, the building types the opponent keeps rebuilding; performGAI3 stores their
	 * count at index 50 (0x32).
	 */
	byte[][] gai_base_bu;
	/**
	 * Tick at which the last script command ran; performGAI measures each command's delay from
	 * here.
	 */
	int gai_last_command_tick;
	byte gai_mine_count;
	int gai_script_count;
	/**
	 * Counts passes through a 0x16..0x17 script loop and is cleared when the loop finishes.
	 */
	int gai_script_loop;
	int gai_script_pos;
	/**
	 * Minimum free unit room demanded by the next 0x1B troop command. Nonzero also makes that
	 * command skip the command after it.
	 */
	byte gai_troop_min;
	/**
	 * Becomes true once performGAIUpgrade finds no more eligible research, which stops further
	 * research attempts for the level.
	 */
	boolean gai_upgrades_done;

	private int gs_pos;
	/**
	 * Shared loop indexes. calcPath's i is read by goAround, checkUnluckyGoaround and mergeRoutes,
	 * and mergeRoutes reassigns it, so these must not be reused while a path is being built.
	 */
	private int i;
	private int j;
	private int k;
	private int l;
	// условие поражения на сущущей миссии
	byte loss_cond;
	/**
	 * Death animations form linked lists per map cell: map_death_first holds the first slot of a
	 * cell, and map_death_next chains further slots, with 0 ending the list.
	 */
	private byte[][] map_death_first;
	private byte[] map_death_next;
	byte map_h;
	byte map_w;
	private int mr_i;
	private int mr_j;
	// количество глав. целей на текущей миссии
	byte objectives_curr;
	private byte opt_cells_count;
	private byte opt_path_len;
	private int pb_pos;
	private int pgb_pos;
	/**
	 * The unit being processed: pp_i is its clan, pp_j its slot 1..100, pp_k the weapon part, pp_n
	 * the distance to its destination, and pp_u the range it needs (0 when it has no target).
	 */
	int pp_i;
	int pp_j;
	int pp_k;
	int pp_n;
	int pp_u;
	private int ps_pos;
	Random rand_;
	Render rend;
	/**
	 * Number of visible cell rows; on-screen tests compare y < scr_y + scr_h_curr and x < scr_x +
	 * 8.
	 */
	byte scr_h_curr;
	// позиция экрана, ей надо быть доступной
	byte scr_x;
	byte scr_y;
    //enemy search
	private int ss_id;
	private int ss_prio;
	private int ss_x;
	private int ss_y;
	/**
	 * When difficulty is above 0, troop and queue counts are multiplied by these coefficients and
	 * divided by 10; levelInit sets both to 10.
	 */
	byte troop_coeff_gai;
	byte troop_coeff_own;
	/**
	 * Path cells per unit slot: [0] holds x and [1] holds y for up to 50 steps. Column 1010 is the
	 * next step index and column 1111 the path length.
	 */
	byte[][][] un_3;
	/**
	 * Death animation slots 1..100. Rows 0..3 hold x, y, dx and dy, row 4 the frame (-1 when free)
	 * and row 5 the unit id.
	 */
	private byte[][] un_death;
	private short[] un_death_scen;
	/**
	 * Bit sets of upgrade ids: those researched, those unlocked by earlier research, and those a
	 * level or preset forbids.
	 */
	long upgrades_allowed;
	long upgrades_forbidden;
	long upgrades_made;
	/**
	 * Set while calcWalledPath checks walls: calcPath adds each segment's length to
	 * wall_check_steps and stores the segment end in the dest fields.
	 */
	private byte wall_check_dest_x;
	private byte wall_check_dest_y;
	private byte wall_check_steps;
	// ~ победы
	byte win_cond;
	// 0 - ничего, 1 - победа гарантирована
	byte win_status;
	byte win_tick;

	/**
	 * Chains shots sharing one map_fire cell; generateMapFire pushes each shot in front of the
	 * previous head, and -1 ends a chain.
	 */
	short[] fire_next = new short[FIRE_COUNT];

	/**
	 * Regeneration interval per clan, with column 0 or 1 chosen by the type's bit in mask 16447. A
	 * unit heals one point on ticks where tick % interval equals slot % interval.
	 */
	byte unit_regeneration[][] = new byte[2][2];
	/**
	 * Current x,y of the three candidate routes, as pairs at 2r and 2r+1.
	 */
	byte route_pos[] = new byte[6];
	/**
	 * Number of blocked cells on each route. After goAround succeeds, the detour's entry holds the
	 * index of the obstacle stretch whose exit it reached.
	 */
	byte route_weight[] = new byte[3];
	byte route_length[] = new byte[3];
	/**
	 * Cells of the three routes as routes[route][0 for x, 1 for y][step]; curr_route maps the
	 * roles main, side one and side two onto these slots.
	 */
	byte routes[][][] = new byte[3][2][96];
	byte curr_route[] = new byte[3];
	/**
	 * ee_on_route[0][0..2][n] holds the x, y and route index of the last free cell before obstacle
	 * stretch n. ee_on_route[1] holds the first free cell after it, with x set to -1 until one is
	 * found.
	 */
	byte ee_on_route[][][] = new byte[2][3][10];
	/**
	 * map_back value of each exit cell, saved so that the -(n+1) exit marks written by
	 * prepareRoute can be undone.
	 */
	byte exit_back[] = new byte[10];
	/**
	 * way_length[0] is the step count along the longer-minus-shorter axis difference and
	 * way_length[1] the shorter axis length, as set by setOctant.
	 */
	byte way_length[] = new byte[2];

	/**
	 * Parallel arrays of shot slot data: cell, pixel offset inside the cell, velocity per step,
	 * target and shooter, target incarnation, step counter and length, orientation, type, launch
	 * height and smoke trace.
	 */
	byte fire_x[] = new byte[400];
	byte fire_y[] = new byte[400];
	byte fire_dx[] = new byte[400];
	byte fire_dy[] = new byte[400];
	byte fire_subj[] = new byte[400];
	byte fire_obj[] = new byte[400];
	byte fire_obj_add_id[] = new byte[400];
	byte fire_vel_x[] = new byte[400];
	byte fire_vel_y[] = new byte[400];
	byte fire_orient[] = new byte[400];
	byte fire_step[] = new byte[400];
	byte fire_length[] = new byte[400];
	byte fire_height[] = new byte[400];
	byte fire_type[] = new byte[400];
	byte fire_trace[][][] = new byte[2][4][400];

	/**
	 * Shared production queue of 60 slots. Each building owns a contiguous run of slots marked
	 * with its id in bu_queue_bu, starting at its column 6767, and each slot holds a unit type
	 * index and a remaining count.
	 */
	byte bu_queue_type[] = new byte[60];
	byte bu_queue_count[] = new byte[60];
	byte bu_queue_bu[] = new byte[60];
	/**
	 * Per-clan building armor, starting at 8 and raised to 9 by upgrade 16 or 40.
	 */
	byte[] bu_armor = new byte[2];
	byte powerplant_energy_supply[] = new byte[2];
	/**
	 * Production time factor, divided by 10, indexed by a building's production type from
	 * misc_data_off[94]; upgrades lower entries 1, 2, 4 and 5 from 10 to 7.
	 */
	byte bu_counter_limit[] = new byte[6];
	/**
	 * Money a clan's first income building adds every 128 ticks; performBuildings cuts it to 70%
	 * for each further income building.
	 */
	byte bank_income[] = new byte[2];
	byte un_price_decr[] = new byte[2];
	byte un_kill_bonus[] = new byte[2];
	/**
	 * Maps a production table entry to a unit type; upgrades 6 and 12 rewrite entries 3 and 5.
	 */
	byte un_types_curr[] = new byte[14];

	/**
	 * Per-base opponent state for the three bases: finished flag, placement rectangles, wall and
	 * mine rectangles, base type, intrusion areas and wall building flag.
	 */
	boolean gai_base_finished[] = new boolean[3];
	byte gai_base_coords[][][] = new byte[2][3][21];
	byte gai_mine_coords[][] = new byte[3][41];
	byte gai_wall_coords[][] = new byte[3][41];
	byte gai_base_type[] = new byte[3];
	byte gai_basearea_coords[][] = new byte[3][9];
	boolean gai_is_building_walls[] = new boolean[3];
	boolean gai_basearea_intrusion[] = new boolean[3];
	/**
	 * The script itself, one command per column and one field per row, as the GAI_SCRIPT_
	 * constants lay out.
	 */
	byte gai_script[][] = new byte[6][100];
	/**
	 * gai_army_set[army][base] picks which unit set a base's factories queue for army 0 or 1, with
	 * -1 meaning off. gai_attack_set holds the attack interval factor per base, with -1 meaning
	 * off.
	 */
	byte gai_army_set[][] = new byte[2][3];
	byte gai_attack_set[] = new byte[3];
	/**
	 * Next tick a base may attack, tick until which attackers wait at their third-last rally
	 * point, and next tick a base refills its queues.
	 */
	int gai_next_attack_tick[] = new int[3];
	int gai_attack_wait_tick[] = new int[3];
	int gai_next_order_tick[] = new int[3];
	/**
	 * Rally routes of each base as x,y lists. gai_rally_points_off[base][r] and [r+1] bound route
	 * r, and gai_rally_points_count holds the number of routes.
	 */
	byte gai_rally_points[][] = new byte[3][100];
	byte gai_rally_points_off[][] = new byte[3][11];
	byte gai_rally_points_count[] = new byte[3];
	/**
	 * Number of live buildings of each opponent base whose production type % 3 equals 0. Building,
	 * wall and mine work for a base runs only while this is above zero.
	 */
	byte gai_cc_count[] = new byte[3];
	byte gai_gather_points[][] = new byte[3][10];

	/**
	 * For each shell type, the first death script and the number of scripts to pick from at
	 * random.
	 */
	private byte fire_shell_death_count[] = {16, 10, 10, 3, 2};
	/**
	 * Boom animation ids. Entry n and entry n + 1 bound the range from which a boom of kind n
	 * picks a random animation.
	 */
	private byte anim_booms[] = {11, 15, 18, 21, 25, 27, 32, 35, 37, 39, 42, 45, 48, 51, 55, 59};
	/**
	 * Three boom kinds per fire type, indexed fire_type * 3 + b_type, where processShots1 sets
	 * b_type to 0 for a hit, 1 for a miss and 2 for a hit on infantry or ground.
	 */
	private byte fire_boom[] = {
		14, 10, 12, 14, 10, 12, 3, 9, 3, 3, 9, 3,
		14, 10, 12, 14, 10, 12, 13, 9, 11, 13, 9, 11,
		14, 10, 12, 3, 9, 3, 2, 2, 2, 1, 1, 1, 1, 1, 1,
		0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1, 1, 1,
		0, 0, 0, 0, 0, 0, 2, 2, 2,
		0, 0, 0, 0, 0, 0, 14, 10, 12, 14, 10, 12};
	/**
	 * Boom kind per building type for destruction, and per explosion index for mines; both index
	 * anim_booms.
	 */
	private byte bu_boom_type[] = {6, 6, 7, 6, 7, 8, 8, 8, 6, 6, 6, 6, 7, 8, 8};
	private byte explosion_boom_type[] = {1, 4, 0};
	private short fire_shell_death_from[] = {231, 249, 249, 259, 247};
    ////////////////////////////////////////////////
    ///////broad-purpose search tools////////////////
    ////////////////////////////////////////////////
    //per group, an 8x8 grid of bucket heads linked through hash_next
	private byte[][][] hash = new byte[5][8][8];
	/**
	 * Next index in the same bucket for each group member, with -1 ending the chain. Indexes are
	 * slots minus the group's first slot from misc_data_off[10].
	 */
	private byte[][] hash_next = new byte[5][50];
	/**
	 * Whether the detour on side one and side two reached an exit mark of the current or a later
	 * obstacle; entry 2 is only written by goAround.
	 */
	private boolean[] gone_around = new boolean[3];
	/**
	 * Waypoints from calcOptimize: row 0 holds x and row 1 holds y. Entry 0 is the start, and the
	 * last entry is the target or the nearest reachable point.
	 */
	private byte opt_cells[][] = new byte[2][50];
	/**
	 * When false, checkObstacle lets paths cross enemy wall cells; calcWalledPath clears it for
	 * one search and then sets it back.
	 */
	private boolean walls_are_obstacle = true;

    ////////////////////////////////////////////////
    ////// MAP AND PREPROCESS ACCESS ROUTINES///////
    ////////////////////////////////////////////////
	private short un_type_scripts[][] = {
		{142, 134, 231},
		{142, 134, 231},
		{166, 158, 231},
		{166, 158, 231},
		{206, 198, 231, 214},
		{190, 182, 231},
		{75, 67, 75},
		{8, 0, 8},
		{91, 83, 91},
		{24, 16, 24},
		{107, 99, 107, 115},
		{40, 32, 40},
		{126, 118, 126},
		{56, 48, 56, 64},
		{230, 230, 230, 222},
		{117, 117, 117, 116},
		{66, 66, 66, 65},
		{40, 32, 40},
		{8, 0, 8},
	};
	/**
	 * First sprite of each crater type. Entry f + 1 minus entry f is the number of variants or
	 * frames of type f, so the table needs one entry past the last type used.
	 */
	private short funnel_type_spr[] = {1741, 1747, 1753, 1759, 1764, 1769, 1773, 1784, 1793, 1802, 1811};
	public long lDefencePlusChek = 0L;

	GreatCanvas canv;
	short map_fire[][];

	private byte misc_data[];
	private short misc_data_off[];
	private short mish_data_off[];
	private byte un[];
	// игровая статистика игроков (зависит от карты)
	private short clan_stat[][];
	private byte un_groups[][];
	private byte booms[][];
	private byte map_boom[][];
	private byte un_data[][];
	private byte fire_data[][];
	private byte map_back[][];
	// динамическая часть сохраненной карты
	private short map_dynamic[][];
	private byte map_funnel[][];
	private byte funnel_next[];
	private byte funnel[][];
	private byte iphone_shot_sound[];
	private byte iphone_boom_sound[];

	/**
	 * Wires the simulation to the canvas. The arrays are taken by reference, so every write here
	 * is seen by GreatCanvas and by the renderer. The sound tables are indexed by fire type in
	 * generateShot and by boom id minus 11 in setBoom.
	 */
	public Ai(GreatCanvas canv_)
	{
		canv = canv_;
		initAi();
		map_fire = canv.map_fire;
		misc_data = canv.misc_data;
		misc_data_off = canv.misc_data_off;
		mish_data = canv.mish_data;
		mish_data_off = canv.mish_data_off;
		un = canv.un;
		clan_stat = canv.clan_stat;
		un_groups = canv.un_groups;
		booms = canv.booms;
		map_boom = canv.map_boom;
		un_data = canv.un_data;
		fire_data = canv.fire_data;
		map_back = canv.map_back;
		map_dynamic = canv.map_dynamic;
		// Any tripped defence flag replaces the support and WAP links
		if (canv.rend.aDEFENCE1 || canv.rend.iDEFENCE2 || canv.rend.zDEFENCE3 || canv.rend.sDEFENCE4)
		{
			Porting.strSupportURL = null;
			Porting.strDefenceWapUrl = Porting.strWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
		}
		map_funnel = canv.map_funnel;
		funnel_next = canv.funnel_next;
		funnel = canv.funnel;
		iphone_shot_sound = new byte[] {0, 0, 3, 3, 0, 1, 1, 2, 2, 3, 9, 4, 4, 5, 6, 7, 7, 7, 8, 8, 7, 8, -1, 1, 1};
		iphone_boom_sound = new byte[] {
			2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 2, 2,
			-1, -1, -1, -1, -1, 3, 3, 3, 3, 3, 3, 3,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	}

	void initAi()
	{
		// Resets per-session state and allocates the per-unit, per-base and death-list arrays;
		// level data is loaded later by levelInit.
		rand_ = new Random();
		map_w = 0;
		map_h = 0;
		scr_x = 0;
		scr_y = 0;
		scr_h_curr = GreatCanvas.scr_h;
		// Difference in cell rows between the full active area and the area without its 15px margins
		scr_dh = (byte) ((GreatCanvas.SSZ_ACTIVE_H - 1) / 20 - (GreatCanvas.SSZ_ACTIVE_H - 15 - 15 - 1) / 20);
		un_3 = new byte[2][101][50];
		gai_base_bu = new byte[3][51];
		bu_types_curr = new byte[16];
		bu_type_sight = new byte[15];
		un_death = new byte[6][101];
		// Row 4 of un_death marks a free slot with -1, which setDeath and processDeath both test.
		for (int ia_i = 0; ia_i < 101; ++ia_i) {
			un_death[4][ia_i] = -1;
		}
		un_death_scen = new short[101];
		map_death_first = new byte[128][128];
		map_death_next = new byte[101];
		fog_layer = 0;
		cell_obst = 0;
		cell_obst_prev = 0;
		curr_octant = 0;
		curr_dir = 0;
		ee_count = 0;
		fire_from = 0;
		fire_count = 0;
		upgrades_made = 0L;
		upgrades_allowed = 0L;
		upgrades_forbidden = 0L;
		explosion = 0;
		win_status = 0;
		win_tick = 0;
		troop_coeff_own = 0;
		troop_coeff_gai = 0;
		flash_attack_counter = 0;
		fog_open_tick = 0;
		fog_open_x = 0;
		fog_open_y = 0;
		fog_open_radius = 0;
		pp_i = 0;
		pp_j = 0;
		pp_k = 0;
		pp_u = 0;
		pp_n = 0;
		gai_upgrades_done = false;
		gai_mine_count = 0;
		gai_script_count = 0;
		win_cond = 0;
		loss_cond = 0;
		objectives_curr = 0;
		gai_script_pos = 0;
		gai_last_command_tick = 0;
		gai_script_loop = 0;
		gai_troop_min = 0;
		gai_attack_full_wait = 0;
	}
    private short[] mish_data;

    void levelInit() { //just once per level
    	// Resets the level: empties units, buildings, shots, booms and craters, copies the
    	// per-level unit and fire tables out of misc_data, and restores every clan modifier and
    	// upgrade bit set. Any exception aborts the rest silently.
    	rend.lTimeFromStart = System.currentTimeMillis() - canv.lApplicationStartTime; 


		try {
			// Zeroes the building life column (5454) and the unit life column (1616), so every
			// slot reads as empty to createUnit, performPeople and performBuildings.
			for(i = 1; i <= 100; i++) un[i + 5454] = 0;
			for(i = 1; i <= 100; i++) un[i + 1616] = 0;

        for(i = 0; i < 2; i++) {
           for(j = 0; j < 10; j++) clan_stat[i][j] = 0;
        }

        // Entry 50 of each group list is its member count.
        for(i = 0; i<= 4; i++) un_groups[i][50] = 0;

        fire_count = 0; fire_from = 0;
        for(i = 0; i < 400; i++) {
            fire_obj[i] = 0;
            for(j = 0; j < 4; j++) fire_trace[0][j][i] = fire_trace[1][j][i] = 0; }
        // map_fire covers the visible 8 columns plus a margin cell on each side, and scr_h + 2
        // rows.
        for(i = 0; i < 10; i++)
        for(j = 0; j < canv.scr_h + 2; j++) map_fire[j][i] = (short)-1;
        for(i = 0; i < 50; i++) { booms[1][i] = booms[6][i] = (byte)-1; }
        for(i = 0; i < 11; i++)
        for(j = 0; j < canv.scr_h + 2; j++) map_boom[j][i] = (byte)-1;
        for(i = 0; i < 90; i++) funnel[4][i] = -1;
        for(i = 0; i < 128; i++)
        	for(j = 0; j < 128; j++) map_funnel[j][i] = (byte)-1;
        // With the life columns zeroed above, no slot in 1..100 passes fillHash's life test, so
        // this only resets every bucket to -1.
        fillHash();

        //For fog of war
        for(i = 0; i < 4; i++)
        	for(j = 0; j < 128; j++) {
        		if(canv.PORT_FOG < 2) { canv.dark_fog[0][i][j] = 0;
        		} else if(canv.PORT_FOG < 3) canv.dark_fog_cast[i][j] = 0;
        	}
        // clearFog writes the current-sight layer 1 and merges it into layer 0.
        if(canv.PORT_FOG < 2) fog_layer = 1;
        // un_data and fire_data are per-level copies, so upgrades that add to them last only until
        // the next levelInit.
        for(i = 0; i < 5; i++)
        	for(j = 0; j < 19; j++) un_data[i][j] = misc_data[misc_data_off[27 + i]+j];
        for(i = 0; i < 3; i++)
                for(j = 0; j < 25; j++) fire_data[i][j] = misc_data[misc_data_off[35+i]+j];


        // Starting modifiers for both clans, which setUpgrade later raises. bu_counter_limit holds
        // three entries per clan: indexes 0..2 for clan 0 and 3..5 for clan 1.
        for(i = 0; i < 2; i++) {
        	canv.wall_life[i] = 2;
        	powerplant_energy_supply[i] = 6;
        	bu_armor[i] = 8;
	        	bu_counter_limit[i*3]=bu_counter_limit[i*3+1]=bu_counter_limit[i*3+2]=10;
	        bank_income[i] = 100;
	        un_price_decr[i] = 10;
	        un_kill_bonus[i] = 20;
	        for(j = 0; j < 2; j++) unit_regeneration[i][j] = misc_data[misc_data_off[16] + 2 * i + j];
        }
        for(i = 0; i < 60; i++) bu_queue_bu[i] = 0;

        upgrades_forbidden = 0; upgrades_made=0;
        // Level indexes are clamped to 7, so levels 7 and above share one row of six bytes. Byte i
        // fills bits 8i..8i+7 of the long.
        for(i = 0; i < 6; i++) { upgrades_made |= ((long)(misc_data[misc_data_off[127] + 6*Math.min(rend.level_curr, 7) + i]&0xFF)<<(i<<3));
        	upgrades_forbidden |= ((long)(misc_data[misc_data_off[128] + 6*Math.min(rend.level_curr, 7) + i]&0xFF)<<(i<<3)); }
        upgrades_allowed = 281138895495613L;
        // Disables the type change for type 10 in the misc_data_off[52] table that processScenario
        // reads after a siege switch; upgrade 36 sets it to 15.
        misc_data[misc_data_off[52]+10] = -1;
        explosion = -1;
        for(i = misc_data_off[92]; i < misc_data_off[93]; i++) un_types_curr[i-misc_data_off[92]] = misc_data[i];
		for(i = misc_data_off[93]; i < misc_data_off[94]; i++) bu_types_curr[i-misc_data_off[93]] = misc_data[i];
		for(i = misc_data_off[65]; i < misc_data_off[66]; i++) bu_type_sight[i-misc_data_off[65]] = misc_data[i];

		// setUpgrade cases 6 and 12 undo these substitutions. They must be redone on every level
		// because misc_data itself is edited.
		for(i = misc_data_off[118]; i < misc_data_off[119]; i++) { if(misc_data[i]==11) misc_data[i] = 17; if(misc_data[i]==7) misc_data[i] = 18; }
		win_status = 0;
		win_tick = 0;
		troop_coeff_own = troop_coeff_gai = 10;
		// -1 means idle for both counters.
		flash_attack_counter = fog_open_tick = -1;
		gai_script_loop = gai_last_command_tick = gai_script_pos = 0;
		// -1 means no script has chosen a win or loss condition yet; eraseUnit and eraseBuilding
		// test 0, 1 and values above 50.
		loss_cond = win_cond = -1;
		for(i = 0; i < 3; i++) {
		gai_base_finished[i] = false;
		gai_army_set[0][i] = gai_army_set[1][i] = -1;
		gai_attack_set[i] = -1;
		gai_base_type[i] = 0;
		gai_is_building_walls[i] = false;
		gai_basearea_intrusion[i] = false;
		for(j = 0; j <= 8; j++) gai_gather_points[i][j] = (byte)-1;
		gai_gather_points[i][9] = 0;
		gai_cc_count[i] = 0; }
		gai_mine_count = 1;
		gai_upgrades_done = false;
		gai_troop_min = 0;
		gai_attack_full_wait = 0;
		canv.curr_add_id = 0;
		canv.cheat_map_open = canv.cheat_invulnerability = false;
        }catch(Exception e) {}
	}

	/**
	 * Builds a path for slot pp_j from the main candidate route. For each obstacle stretch,
	 * goAround traces both sides and mergeRoutes splices in the better detour. If neither side
	 * gets around, the route ends at the nearest reachable point. The result is copied into un_3
	 * starting at step shift, and the stored length (at most 50 - shift) is returned.
	 */
	byte calcPath(int from_y, int from_x, int to_y, int to_x, int shift) { //returns path length
		try {

		prepareRoute(from_x, from_y, to_x, to_y);
		
		for(i = 0; i < ee_count; i++) {
                goAround();
                if(!gone_around[0] && !gone_around[1]) {
                		checkUnluckyGoaround();
                		// With co_l < 0, no detour cell is closer than the entry, so the route
                		// stops at the entry cell. Otherwise bit 0 of co_l picks the side and the
                		// rest gives the step: co_l = 7 keeps 4 steps of side two.
                		if(co_l < 0) route_length[curr_route[0]] = (byte)(ee_on_route[0][2][i] + 1);
                		else { route_length[curr_route[(co_l & 1)+1]] = (byte)((co_l >> 1) + 1);
                			// Marking the chosen side as gone around makes mergeRoutes keep it;
                			// normal = false skips appending the rest of the main route.
                			gone_around[co_l & 1] = true;
                			mergeRoutes(false);
                			gone_around[co_l & 1] = false;
                			}
                		break; }
                mergeRoutes(true);

                //check if we've gone too long
                if(route_length[curr_route[0]]+shift>=50) { break; }
		}
		//restore map backs
		for(co_i=0;co_i<ee_count;co_i++) if(ee_on_route[1][0][co_i]>=0) canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]]=exit_back[co_i];

		//remember the path's end for the wall check
		if(walls_are_obstacle) if(route_length[curr_route[0]]>0) {
			// The length accumulates over all segments of one calcOptimizedPath call, so
			// checkWallGoAround can compare the total to the wall-ignoring path.
			wall_check_steps+=route_length[curr_route[0]];
        	wall_check_dest_x=routes[curr_route[0]][0][route_length[curr_route[0]]-1];
        	wall_check_dest_y=routes[curr_route[0]][1][route_length[curr_route[0]]-1];
		}

		//trim too long paths
        if(route_length[curr_route[0]]+shift>=50) { route_length[curr_route[0]] = (byte)(50-shift); }

		// Copying at offset shift lets calcOptimizedPath append one waypoint segment after
		// another.
		for(i = 0; i < route_length[curr_route[0]]; i++) {
					un_3[0][pp_j][i + shift] = routes[curr_route[0]][0][i];
					un_3[1][pp_j][i + shift] = routes[curr_route[0]][1][i]; }
        // Restarts walking at the first stored step (column 1010) and resets the animation counter
        // that processScenario advances (column 1313).
        un[pp_j + 1010] = 0;
        un[pp_j + 1313] = 0;
		

       } catch(Exception ere) {}

        return route_length[curr_route[0]];
	}

	/**
	 * Produces waypoints for calcOptimizedPath: the start, then the middle of the chosen detour
	 * around each obstacle stretch, then the target, or the nearest reachable point if an obstacle
	 * cannot be passed. Returns l, the number of segments. For example, with one passable
	 * obstacle, opt_cells holds start, middle and target, and 2 is returned.
	 */
	byte calcOptimize(int from_y, int from_x, int to_y, int to_x) {
		try {
        opt_cells[0][0]=(byte)from_x; opt_cells[1][0]=(byte)from_y;
        l=1;

		prepareRoute(from_x, from_y, to_x, to_y);

		for(i = 0; i < ee_count; i++) {
               	goAround();
                if(!gone_around[0] && !gone_around[1]) { //if no obstacles
                		checkUnluckyGoaround();
                        //store last point
                		opt_cells[0][l] = (co_l<0)?ee_on_route[0][0][i]:routes[curr_route[(co_l & 1)+1]][0][co_l>>1];
                		opt_cells[1][l] = (co_l<0)?ee_on_route[0][1][i]:routes[curr_route[(co_l & 1)+1]][1][co_l>>1];
                		//restore map backs
            			for(co_i=0;co_i<ee_count;co_i++) if(ee_on_route[1][0][co_i]>=0) canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]]=exit_back[co_i];
                		
                		// The map_back exit marks must be restored on this early return too, or
                		// later searches would see stale marks.
                		return (byte) l; }

                //take the middle point of the chosen go-around route
                j = (gone_around[0] && route_length[curr_route[1]] < route_length[curr_route[2]]) || (!gone_around[1])?1:2;

                opt_cells[0][l] = routes[curr_route[j]][0][route_length[curr_route[j]]/2];
                opt_cells[1][l] = routes[curr_route[j]][1][route_length[curr_route[j]]/2];

                // route_weight of the chosen detour is the index of the obstacle stretch whose
                // exit it reached, so the loop continues after that stretch.
                i = route_weight[curr_route[j]];
                l+=1;
            }

        	co_k = 0;
        	opt_cells[0][l] = (byte)to_x; opt_cells[1][l] = (byte)to_y;

        	//restore map backs
			for(co_i=0;co_i<ee_count;co_i++) if(ee_on_route[1][0][co_i]>=0) canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]]=exit_back[co_i];
		
		} catch(Exception e) {}
			return (byte) l;
	}

	/**
	 * Only for the case where neither detour passed obstacle i. If the entry point's squared
	 * distance to the destination (columns 1717, 1818) exceeds pp_u, both detours are scanned,
	 * alternating one step of each side, for a closer cell. co_l records the best cell, and the
	 * scan stops early once that cell is within pp_u by the distance table.
	 */
	void checkUnluckyGoaround() {
		//check unluck
		calcObjDistance(ee_on_route[0][0][i], ee_on_route[0][1][i]);
		co_k=(un[pp_j + 1717]-ee_on_route[0][0][i])*(un[pp_j + 1717]-ee_on_route[0][0][i])+(un[pp_j + 1818]-ee_on_route[0][1][i])*(un[pp_j + 1818]-ee_on_route[0][1][i]);
		co_l=-1;
        //check if it is MORE unlucky than route's end: 
		if(co_k>pp_u) { 
			
			// co_n is twice the longer detour's length, so both sides are scanned in full, with
			// even co_i on side one and odd co_i on side two.
			co_n=(route_length[curr_route[(route_length[curr_route[1]]>route_length[curr_route[2]])?1:2]])*2;
			for(co_i=0;co_i<co_n;co_i++) if(route_length[curr_route[ (co_i&1)+1]]>co_i>>1) {
				co_j=(un[pp_j + 1717]-routes[curr_route[(co_i&1)+1]][0][co_i>>1])*(un[pp_j + 1717]-routes[curr_route[(co_i&1)+1]][0][co_i>>1])+(un[pp_j + 1818]-routes[curr_route[(co_i&1)+1]][1][co_i>>1])*(un[pp_j + 1818]-routes[curr_route[(co_i&1)+1]][1][co_i>>1]);
				if(co_j<co_k) { co_k=co_j;
					co_l=co_i; if(calcObjDistance(routes[curr_route[(co_i&1)+1]][0][co_i>>1],routes[curr_route[(co_i&1)+1]][1][co_i>>1]) >> 3 <= pp_u) { break; }
				}
			}
		}
	}

	/**
	 * Builds the path for pp_j segment by segment through calcOptimize's waypoints, stopping after
	 * the first segment that ended before an impassable obstacle. Types in mask 0x1C000 never
	 * search; they set the failure counter at 1515 to 5 instead. Repeated empty results make the
	 * unit give up on its destination.
	 */
	byte calcOptimizedPath(int from_y, int from_x, int to_y, int to_x) {
          opt_path_len = 0;
          if((0x1c000&(1<<un[pp_j + 2323])) == 0) {
            
          opt_cells_count = calcOptimize(from_y, from_x, to_y, to_x);

          for(cop_i = 0; cop_i < opt_cells_count; cop_i++) {
        	opt_path_len += calcPath(opt_cells[1][cop_i],opt_cells[0][cop_i],opt_cells[1][cop_i+1],opt_cells[0][cop_i+1], opt_path_len);
        	if(!gone_around[0] && !gone_around[1]) break; }
          } else {
        	  // A target value of 127 in column 1919 returns at once for these types, before the
        	  // target and counter are reset.
        	  if(un[pp_j + 1919]==127) return 0;
    		  un[pp_j + 1919] = 0;
    		  un[pp_j + 1515] = 5;
          }

          //if might be it's too far to find path
          if(opt_path_len == 0 && un[pp_j + 1919]==0) {
        	  // The counter moves away from zero while keeping its sign: 2 becomes 3, and 0 or -1
        	  // becomes -1 or -2.
        	  un[pp_j + 1515] += (un[pp_j + 1515]>0)?1:-1; //count failed attempts
              if(un[pp_j + 1515]>=5 || un[pp_j + 1515]<=-5) {
            	  // Opponent units bound for the third-last rally point while the attack wait has
            	  // not expired undo the increment, so they keep retrying instead of giving up.
            	  if(gai_attack_full_wait!=0 && pp_i==canv.gai_clan && un[pp_j + 4646] == un[pp_j + 4545]-3
            			  && gai_attack_wait_tick[un[pp_j + 4848]] > canv.global_tick) {
            		  un[pp_j + 1515] -= un[pp_j + 1515]>0?1:-1;
            	  } else {
            		  un[pp_j + 1515] = 0;
            		  // Giving up on a rally point the unit is standing on advances it to the next
            		  // point, and passing the last point clears the route count at 4545.
            		  if(un[pp_j + 4545]>0 && un[pp_j + 4646]>=0
            				  && un[pp_j + 1717]==un[un[pp_j + 4646]*101*2+3535+pp_j] && un[pp_j + 1818]==un[un[pp_j + 4646]*101*2+3636+pp_j]) {
            			  un[pp_j + 4646]++; if(un[pp_j + 4646] >= un[pp_j + 4545]) un[pp_j + 4545] = 0; }
            		  // Without a path, the destination becomes the current cell.
            		  un[pp_j + 1717] = un[pp_j + 0];
            		  un[pp_j + 1818] = un[pp_j + 101];
            	  }
              }
          }

          return opt_path_len;
	}

	/**
	 * For types with a positive value in un_data[3], first finds a path that ignores walls. It
	 * then looks for an enemy wall cell, a code in the enemy clan's range from mish_data_off[2],
	 * within the first un_data[3] steps. If one is found, checkWallGoAround decides whether to go
	 * around or attack it.
	 */
	void calcWalledPath(int from_y, int from_x, int to_y, int to_x) {
		if(un_data[3][un[pp_j + 2323]]>0) {
			walls_are_obstacle = false;
          un[pp_j + 1111]=calcOptimizedPath(from_y, from_x, to_y, to_x);
			walls_are_obstacle = true;
		// r limits the scan to the shorter of that value and the path length, so no step past the
		// path is read.
		int r = Math.min(un_data[3][un[pp_j + 2323]],un[pp_j + 1111]);
		byte wall_found; for(wall_found = 0; wall_found < r; wall_found++)
		if(map_dynamic[un_3[1][pp_j][wall_found]][un_3[0][pp_j][wall_found]]>=mish_data[mish_data_off[2]+2*(pp_i^1)] && map_dynamic[un_3[1][pp_j][wall_found]][un_3[0][pp_j][wall_found]]<=mish_data[mish_data_off[2]+2*(pp_i^1)+1])
			break;
		if(wall_found<r) checkWallGoAround(un_3[0][pp_j][wall_found], un_3[1][pp_j][wall_found]);
		}else un[pp_j + 1111]=calcOptimizedPath(from_y, from_x, to_y, to_x);
	}
	
	/**
	 * init_steps is the remaining length of the wall-ignoring path. The path from the unit to its
	 * end is then rebuilt with walls blocking. If the rebuilt route is more than 10 steps longer,
	 * the wall cell becomes the unit's target instead.
	 */
	void checkWallGoAround(byte wall_x, byte wall_y) {
		int init_steps = un[pp_j + 1111]-un[pp_j + 1010];
		byte init_x = un_3[0][pp_j][un[pp_j + 1111]-1];
		byte init_y = un_3[1][pp_j][un[pp_j + 1111]-1];
		// Reset here because calcPath adds each segment's length to this counter.
		wall_check_steps=0;
		wall_check_dest_x=un[pp_j + 0];
		wall_check_dest_y=un[pp_j + 101];
		un[pp_j + 1111]=calcOptimizedPath(un[pp_j + 101], un[pp_j + 0], init_y, init_x); //reverse direction
		if(wall_check_steps>init_steps+10) {
		// 126 is the id checkDestination treats as a wall target, valid while the destination cell
		// holds a code from 1001 to 1200.
		ss_id = 126;
		ss_x = wall_x;
		ss_y = wall_y; setEnemy(pp_j, 0, false); }
	}
	
	/**
	 * Lays three candidate routes from the start to the target, keeps the one with the fewest
	 * blocked cells as curr_route[0], and records up to ten obstacle stretches on it. Each
	 * stretch's exit cell is marked in map_back as -(n+1), where n is the stretch index. Callers
	 * must restore these marks from exit_back.
	 */
	void prepareRoute(int from_x, int from_y, int to_x, int to_y) {
		try {
			setOctant(to_x - from_x, to_y - from_y);
        //firstly, fill 3 routes by direction 3 angles
        for(i = 0; i < 3; i++) { route_pos[i<<1] = (byte)from_x; route_pos[(i<<1) + 1] = (byte)from_y; }
        setRoute();

        //select the lightest route and record where it enters and leaves obstacles
        j = 1000;
        // A strict < keeps the lowest route index on ties.
        for(i = 0; i < 3; i++) if(route_weight[i]<j) { j = route_weight[i]; curr_route[0] = (byte)i; }
        curr_route[1] = (byte)((curr_route[0]+1)%3); curr_route[2] = (byte)((curr_route[0]+2)%3);
        cell_obst = 0; //is obstacle in previous cell?
        ee_count = 0;
        if(route_weight[curr_route[0]]>0) {
        for(i = 0; i < route_length[curr_route[0]]; i++) { cell_obst_prev = cell_obst;
				     byte pr_x = routes[curr_route[0]][0][i]; byte pr_y = routes[curr_route[0]][1][i];
                     cell_obst = (map_dynamic[pr_y][pr_x]==0)?(byte)0:checkObstacle(pr_x, pr_y);
                     if(cell_obst_prev==0 && cell_obst!=0) { //passable->obstacle
                        if(ee_count>=10) break;
                        // The entry is the free cell before the obstacle (the start itself when
                        // the first cell blocks), and its index is the step before.
                        ee_on_route[0][0][ee_count] = (byte) ((i==0)?from_x:routes[curr_route[0]][0][i-1]);
                        ee_on_route[0][1][ee_count] = (byte) ((i==0)?from_y:routes[curr_route[0]][1][i-1]);
                        ee_on_route[0][2][ee_count] = (byte) (i-1); //route length up to this obstacle
                        ee_on_route[1][0][ee_count] = -1;
                        ee_count++;
                     } else if(cell_obst_prev!=0 && cell_obst==0) { //obstacle->passable
                        ee_on_route[1][0][ee_count-1] = pr_x; ee_on_route[1][1][ee_count-1] = pr_y; ee_on_route[1][2][ee_count-1] = (byte)i;
                        exit_back[ee_count-1] = canv.map_back[pr_y][pr_x]; //keep the original value to restore later
                        // Stored as a byte, 256 - ee_count is -ee_count: stretch 0 gets -1 and
                        // stretch 2 gets -3, which goAround recognises.
                        canv.map_back[pr_y][pr_x] = (byte) (256 - ee_count); //mark the exit cell
					}
			}
        }
		}catch(Exception crna){}
	}
	/**
	 * Returns 0 when slot pp_j may enter cell (x, y) and 1 otherwise; callers handle empty cells
	 * (code 0) first. The own cell, cells hidden in fog for the own clan, mine cells 121..123,
	 * enemy walls while walls_are_obstacle is false, and enemies in mask 16447 facing a unit in
	 * mask 16256 all count as passable.
	 */
	byte checkObstacle(int x, int y) {
		return (byte) (map_dynamic[y][x] == pp_j ? 0 : (
				canv.PORT_FOG < 2 && pp_i == canv.own_clan && (canv.dark_fog[0][x>>5][y]>>(x & 31) & 1) == 0 ? 0 : (
						canv.PORT_FOG == 2 && pp_i == canv.own_clan && (canv.dark_fog_cast[x>>5][y]>>(x & 31) & 1) == 0 ? 0 : (
								map_dynamic[y][x] >= 121 && map_dynamic[y][x] <= 123 ? 0 : ( // hole
										walls_are_obstacle || map_dynamic[y][x] < mish_data[mish_data_off[2]+(pp_i^1)*2] || map_dynamic[y][x] > mish_data[mish_data_off[2]+(pp_i^1)*2+1] ? (
												(map_dynamic[y][x] > (pp_i^1)*50 && map_dynamic[y][x] <= ((pp_i^1)+1)*50)
														&& (1<<un[map_dynamic[y][x]+2323]&16447) != 0 && (1<<un[pp_j+2323]&16256) != 0 ? 0 : 1) : 0)))));
	}
	/**
	 * Packs the direction into curr_octant: +4 when dx > 0, +2 when dy > 0, +1 when |dx| > |dy|.
	 * For dx = 5 and dy = -2 the octant is 5, and way_length becomes {3, 2}.
	 */
	void setOctant(int dir_a, int dir_b) {
		curr_octant = 0;
		if(dir_a > 0)
			curr_octant += 4;
		else
			dir_a *= -1;
		if(dir_b > 0)
			curr_octant += 2;
		else
			dir_b *= -1;
		if(dir_a > dir_b) {
			curr_octant +=1;
			way_length[0] = (byte) (dir_a - dir_b);
			way_length[1] = (byte) dir_b;
		} else {
			way_length[0] = (byte) (dir_b - dir_a);
			way_length[1] = (byte) dir_a;
		}
	}
	/**
	 * Fills the three candidate routes. Route 0 takes way_length[0] steps with the row's first
	 * step pair and then way_length[1] steps with the second; route 1 takes them in the reverse
	 * order; route 2 interleaves them. Each route weight counts the cells checkObstacle reports
	 * blocked.
	 */
	void setRoute() {
		for(i = 0; i < 3; ++i) {
			route_length[i] = (byte) (way_length[0]+way_length[1]);
			route_weight[i] = 0;
		}

		for(a = 0; a < 2; ++a) {	// two L-shaped routes, their sides traced in opposite order
			k = 0;
			for(i = a; i != (2-a*3); i+=(1-a*2)) {
				for(j = 0; j < way_length[i]; ++j, ++k) {
					route_pos[a*2] += misc_data[misc_data_off[0]+curr_octant*4+i*2];
					route_pos[a*2+1] += misc_data[misc_data_off[0]+curr_octant*4+i*2+1];

					routes[a][0][k] = route_pos[a*2];
					routes[a][1][k] = route_pos[a*2+1];

					route_weight[a] += map_dynamic[route_pos[a*2+1]][route_pos[a*2]] == 0 ? 0 : checkObstacle(route_pos[a*2], route_pos[a*2+1]);
				}
			}
		}

		a = 0;
		b = 0;
		// c is the step ratio scaled by 50. For way_length {3, 2}, c is 75 and the sides go
		// 0,1,0,0,1. With no second-side steps, c is 1000000, so the first side is always taken.
		c = (way_length[1] > 0 ? way_length[0]*50/way_length[1] : 1000000);
		j = c;
		for(i = 0; i < way_length[0]+way_length[1]; i++) {
			if((j >= 50 && a < way_length[0])	// Bresenham depends on greater difference
					|| b >= way_length[1])		// but if here's too many swithes of side
			{									// it's better to do smaller ones
				route_pos[4] += misc_data[misc_data_off[0]+curr_octant*4+0];
				route_pos[5] += misc_data[misc_data_off[0]+curr_octant*4+1];
				a++;
				j -= 50;
			} else {
				route_pos[4] += misc_data[misc_data_off[0]+curr_octant*4+2];
				route_pos[5] += misc_data[misc_data_off[0]+curr_octant*4+3];
				b++;
				j += c;
			}

			routes[2][0][i] = route_pos[4];
			routes[2][1][i] = route_pos[5];

			route_weight[2] += map_dynamic[route_pos[5]][route_pos[4]] == 0 ? 0 : checkObstacle(route_pos[4], route_pos[5]);
		}
	}

	/**
	 * For obstacle stretch i, traces a wall-following detour from the entry cell on each side: c =
	 * 1 turns one way for curr_route[1] and c = -1 the other way for curr_route[2]. A side
	 * succeeds (gone_around) when it reaches the exit mark of stretch i or a later one. It fails
	 * on leaving the map, returning to the entry, finding no free neighbour, or taking 50 steps.
	 */
	void goAround() {
		try{
			c = 1;
			for(a = 1; a < 3; ++a) {
				d = curr_route[a];

				route_length[d] = 0;
				gone_around[a-1] = false;

				// The first heading comes from the 3x3 direction table at misc_data_off[2],
				// indexed by the step from the entry cell to the first blocked cell.
				curr_dir = misc_data[(misc_data_off[2]+
						routes[curr_route[0]][0][ee_on_route[0][2][i]+1]-ee_on_route[0][0][i]+
						(routes[curr_route[0]][1][ee_on_route[0][2][i]+1]-ee_on_route[0][1][i])*3+4)];

				route_pos[d*2] = ee_on_route[0][0][i];
				route_pos[d*2+1] = ee_on_route[0][1][i];

				for(j=0; j<50; ++j) {
					for(b=0; b<8; ++b) {
						byte ga_x = (byte) (route_pos[d*2]+misc_data[(misc_data_off[1]+ curr_dir)]);
						byte ga_y = (byte) (route_pos[d*2+1]+misc_data[(misc_data_off[1]+ 8 + curr_dir)]);
						// Off-map neighbours yield 2, which ends this side; misc_data_off[1] holds
						// dx at +dir and dy at +8+dir.
						byte obstacle = (ga_x < map_w && ga_y < map_h && ga_x >= 0 && ga_y >= 0) ? (map_dynamic[ga_y][ga_x] == 0 ? 0 : checkObstacle(ga_x, ga_y))/*fog of war*/ : 2;
						k = obstacle;

						if(obstacle == 2) {
							j = 130;
							break;
						} else if(k != 0) {
							curr_dir = (byte) ((curr_dir+c)&7);
							continue;
						}

						if((curr_dir&1) > 0) {	// if diagonal
							// For a diagonal move, the cell one turn further is checked so the
							// detour can finish by cutting the corner onto an exit mark or back
							// onto the entry.
							ga_x = canv.map_back[route_pos[d*2+1]+misc_data[(misc_data_off[1]+8+((curr_dir+c)&7))]][route_pos[d*2]+misc_data[(misc_data_off[1]+((curr_dir+c)&7))]];

							//diag route to hole is skipped
							if(ga_x < -i && ga_x >= -10) {	// abandoned wall
								route_weight[d] = (byte) -(ga_x+1);
								j = 130;
								gone_around[a-1] = true;
								break;
							}
							if(route_pos[d*2]+misc_data[(misc_data_off[1]+((curr_dir+c)&7))] == ee_on_route[0][0][i]
									&& route_pos[d*2+1]+misc_data[(misc_data_off[1]+8+((curr_dir+c)&7))] == ee_on_route[0][1][i])
							{
								j = 130;
								break;
							}
						}

						route_pos[d*2] += misc_data[(misc_data_off[1]+ curr_dir)];
						route_pos[d*2+1] += misc_data[(misc_data_off[1]+ 8 + curr_dir)];
						break;
					}
					if(b >= 8) {		// no free direction found
						gone_around[2] = false;
						break;
					}
					if(route_pos[d*2] == ee_on_route[0][0][i] && route_pos[d*2+1] == ee_on_route[0][1][i]) {
						break;
					}
					if(j > 127) break;

					byte ga_x = canv.map_back[route_pos[d*2+1]][route_pos[d*2]];

					if(ga_x < -i && ga_x >= -10) {	// abandoned wall
						route_weight[d] = (byte) -(ga_x+1);
						gone_around[a-1] = true;
						break;
					}

					routes[d][0][j] = route_pos[d*2];
					routes[d][1][j] = route_pos[d*2+1];
					route_length[d]++;

					// Turning back two steps against the turn direction makes the next search
					// start toward the obstacle, which keeps the trace pressed against its
					// outline.
					curr_dir = (byte) ((curr_dir-c*2)&7);
				}

				c *= -1;
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Splices the chosen detour into the main route: the main route up to the entry, then the
	 * detour, then (when normal) the rest of the main route after the exit the detour reached.
	 * Indexes of later obstacle stretches are shifted by the change in length, and i is set to the
	 * stretch just passed, so calcPath's loop continues after it.
	 */
	void mergeRoutes(boolean normal) {
		// After the swap, curr_route[1] is the detour to keep: side one unless it failed, or
		// unless side two succeeded and is shorter.
		if(!gone_around[0] || (route_length[curr_route[1]] > route_length[curr_route[2]] && gone_around[1])) {
			a = curr_route[1];
			curr_route[1] = curr_route[2];
			curr_route[2] = (byte) a;
		}

		// merging in order
		// 1) clean
		// 2) seq1
		// 3) seq2

		for(a = 0; a <= ee_on_route[0][2][i]; ++a) {
			routes[curr_route[2]][0][a] = routes[curr_route[0]][0][a];
			routes[curr_route[2]][1][a] = routes[curr_route[0]][1][a];
		}
		route_length[curr_route[2]] = (byte) (ee_on_route[0][2][i]+1);

		for(a = 0; (a <= route_length[curr_route[1]]) && (a + route_length[curr_route[2]] < 50); ++a) {
			routes[curr_route[2]][0][a+route_length[curr_route[2]]] = routes[curr_route[1]][0][(a)];
			routes[curr_route[2]][1][a+route_length[curr_route[2]]] = routes[curr_route[1]][1][(a)];
		}
		// putInConstraints caps the merged length at 50.
		route_length[curr_route[2]] = (byte) putInConstraints((route_length[curr_route[2]]+route_length[curr_route[1]]), 0, 50);

		a = curr_route[0];
		curr_route[0] = curr_route[2];
		curr_route[2] = (byte) a;

		if(normal && route_length[curr_route[0]] < 50) {
			//if have a merged route - postpone (if integrated in ee_on_route) it
			c = ee_on_route[1][2][route_weight[curr_route[1]]];
			d = (route_length[curr_route[1]]-c)+ee_on_route[0][2][i]+1;

			for(a = 0; a <= route_length[curr_route[2]]-c && (a + route_length[curr_route[0]] < 50); ++a) {
				routes[curr_route[0]][0][a+route_length[curr_route[0]]] = routes[curr_route[2]][0][a+c];
				routes[curr_route[0]][1][a+route_length[curr_route[0]]] = routes[curr_route[2]][1][a+c];
			}
			route_length[curr_route[0]] = (byte) putInConstraints((route_length[curr_route[0]]+route_length[curr_route[2]]-c), 0, 50);

			// This writes the loop index shared with calcPath and calcOptimize.
			i = route_weight[curr_route[1]];
			for(a = i+1; a < ee_count; ++a) {
				ee_on_route[0][2][a] += d;
				ee_on_route[1][2][a] += d;
			}
		}

	}
	//---------------------------------------------------------------


	int calcObjDistance(int un_x, int un_y) {
		int cod_dx = un[pp_j+1717]-un_x;
		int cod_dy = un[pp_j+1818]-un_y;
		return (cod_dx < -15 || cod_dy < -15 || cod_dx > 15 || cod_dy > 15) ?
				255 : (misc_data[(misc_data_off[4]+(cod_dy+15)*31+15+cod_dx)])&255;
	}

	/**
	 * One simulation tick for every unit, then performBuildings, which also increments
	 * global_tick. The opponent script runs on ticks divisible by 10 and fog refreshes on every
	 * fourth tick.
	 */
	void performPeople() {
		if(canv.global_tick%30 == 0)
			rend.boom_tick = 0;

		if(canv.global_tick%10 == 0)
			if(canv.gai_clan >= 0) performGAI();

		if(canv.PORT_FOG < 2 && ((canv.global_tick&3) == 0)) clearFog();

		for(pp_i=0; pp_i<2; ++pp_i) {
			// Slots 1..50 belong to clan 0 and 51..100 to clan 1; elsewhere (slot - 1) / 50
			// recovers the clan.
			for(pp_j=pp_i*50+1; pp_j<=(pp_i+1)*50; ++pp_j)
				if(un[pp_j+1616] != 0) {							//if unit exists

					// Runs for dying units too (negative life), so death animations finish and
					// eraseUnit is reached.
					processScenario();

					if(un[pp_j+1616] > 0) {						// if unit is alive

						//stage 1: overall scanning
						if(un[pp_j+1616] < misc_data[(misc_data_off[42]+un[pp_j+2323])] && (canv.global_tick%unit_regeneration[pp_i][(16447>>un[pp_j+2323] & 1)] == pp_j%unit_regeneration[pp_i][(16447>>un[pp_j+2323] & 1)])) ++un[pp_j+1616];

						// Reset per unit, so only a mine that this unit's processWalk triggers
						// reaches explode in performPeople5.
						explosion = -1;

						if(pp_i != canv.own_clan)
							performPeople1();

						for(pp_k=0; pp_k<3; ++pp_k) {
							//reloading (1)
							if(misc_data[misc_data_off[34]+(un[pp_j+2323]*3)+pp_k] >= 0 && (un[pp_k*101+2525+pp_j] > 0 || (un[pp_j+2828]&(1<<pp_k)) != 0)) {
								un[(pp_k*101+2525+pp_j)] = (byte) ((un[pp_k*101+2525+pp_j]+1)%
										fire_data[2][misc_data[(misc_data_off[34]+(un[pp_j+2323]*3)+pp_k)]]);

								// For fire types in mask 1011, a counter reaching the value in
								// misc_data_off[46] restarts at 0 half the time, which varies the
								// firing rhythm.
								if(((1<<(misc_data[(misc_data_off[34]+(un[pp_j+2323]*3)+pp_k)])) & 1011) != 0
										&& un[(pp_k*101+2525+pp_j)] == misc_data[misc_data_off[46]+misc_data[(misc_data_off[34]+(un[pp_j+2323]*3)+pp_k)]]
										&& (rand_.nextInt()&1) == 0) {
									un[(pp_k*101+2525+pp_j)] = 0;
								}
								if((un[(pp_k*101+2525+pp_j)] == 0) && (misc_data[(misc_data_off[34]+(un[pp_j+2323]*3)+pp_k)] == 10))
								{
									un[pp_j+2929] &= 255^128;
									un[pp_j+2929] |= ((rand_.nextInt()&1)<<7);
								}
							}
						}

						//stage 2: unactive/moving/firing switching...
						if((un[pp_j+2929]&64) != 0) {
							performPeople2();
							continue;
						}

						//dest distance stuff
						if((un[pp_j+202] == 0) && (un[pp_j+303] == 0)) {
							pp_u = un[pp_j+1919] != 0 ? un_data[3][un[pp_j+2323]] : 0;

							pp_n = calcFireDistance(0);
						}

						//overall fight IA
						if(un[pp_j+2424] == 0 && performPeople3()) continue;

						//stage 3: transition walking/ending walking/movement
						if((un[pp_j+202] != 0) || (un[pp_j+303] != 0) ||
								(un[pp_j+1010] < un[pp_j+1111] && pp_n > pp_u)) {
							// State 1 selects the walking script in processScenario, and state 0
							// the standing one.
							un[pp_j+1414] = 1;

							if((un[pp_j+202] != 0) || (un[pp_j+303] != 0)) {
								processWalk();
								performPeople5();
							} else if(!performPeople4()) performPeople5();
						} else {
							un[pp_j+1414] = 0;
							un[pp_j+1111] = 0;

							performPeople5();
						}

					}
				}
		}

		performBuildings();
	}

	/**
	 * Timer at 5151 used by performPeople for non-own clans; createUnit starts it at -1. While
	 * negative, it becomes 0 when the unit's cell is in current own sight. It then counts up to
	 * the length of canvas animation 286, and afterwards advances only while the cell is out of
	 * sight.
	 */
	void performPeople1() {
		if(un[pp_j+5151] < 0) {	//scout timeout
			if(canv.PORT_FOG < 2 && (canv.dark_fog[1][un[pp_j+0]>>5][un[pp_j+101]]>>(un[pp_j+0]&31)&1) != 0)
				un[pp_j+5151] = 0;
			if(canv.PORT_FOG == 2 && (canv.dark_fog_cast[un[pp_j+0]>>5][un[pp_j+101]]>>(un[pp_j+0]&31)&1) != 0)
				un[pp_j+5151] = 0;
			if(canv.PORT_FOG > 2)
				un[pp_j+5151] = 0;
		} else {
			if(un[pp_j+5151] <= canv.arr_i_short[6][286]-canv.arr_i_short[5][286])
				++un[pp_j+5151];
			else {
				if(canv.PORT_FOG < 2 && (canv.dark_fog[1][un[pp_j+0]>>5][un[pp_j+101]]>>(un[pp_j+0]&31)&1) == 0)
					++un[pp_j+5151];
				if(canv.PORT_FOG == 2 && (canv.dark_fog_cast[un[pp_j+0]>>5][un[pp_j+101]]>>(un[pp_j+0]&31)&1) == 0)
					++un[pp_j+5151];
			}

		}
	}

	/**
	 * Turns the unit toward heading 707 and then enters state 3, which processScenario completes.
	 * Weapon parts with a rotation entry follow the body heading.
	 */
	void performPeople2() {
		if(un[pp_j+1414] == 0) {
			if(un[pp_j+404] != un[pp_j+707])
				rotateUnit(0);

			else {
				un[pp_j+1414] = 3;
				un[pp_j+1313] = 0;

				// Types outside mask 16447 face heading 0. Types in mask 114688 restore the
				// heading kept at 505, which processScenario saved there after their last switch.
				if((16447>>un[pp_j+2323]&1) == 0)
					un[pp_j+707] = un[pp_j+404] = 0;
				else {
					if((114688>>un[pp_j+2323]&1) != 0)
						un[pp_j+707] = un[pp_j+404] = un[pp_j+505];
				}
			}
		}

		for(pp_k = 1; pp_k < 3; ++pp_k) {
			if(misc_data[(misc_data_off[32]+(un[pp_j+2323]*3)+pp_k)] < 0) continue;
			if(un[pp_j+404] != un[(pp_j+pp_k*101+404)]) {
				un[(pp_j+pp_k*101+707)] = un[pp_j+404];
				rotateUnit(pp_k);
			}
		}
	}

	/**
	 * Fight logic for a standing unit: validates its destination target, advances rally routes,
	 * searches enemies, and for the opponent decides siege switches. Returns true when a siege
	 * switch starts, in which case the caller skips walking. Otherwise it may compute a new path.
	 */
	boolean performPeople3() {
		if((un[pp_j+2929] & 32) != 0) {
			setSiegeMode(canv.gai_clan != pp_i);
			return true;
		}

		if(un[pp_j+1919] != 0)
			checkDestination(0);
		else if((un[pp_j+0] == un[pp_j+1717]) && (un[pp_j+101] == un[pp_j+1818])) {
			un[pp_j+1515] = 0;
			if(un[pp_j+4545]>0 && (1<<un[pp_j+2323] & 114688) == 0)
				checkRallyPoint();
		}

		checkEnemy();

		if(pp_i == canv.gai_clan) {
			// For opponent units, types in mask 114688 start a switch when their target is out of
			// range, missing, or not a unit.
			if((pp_n > un_data[((1<<un[pp_j+2323] & 114688) == 0 ? 1 : 3)][un[pp_j+2323]])
					|| (un[pp_j+1919] == 0 || un[pp_j+1919] > 100)) {

				if((1<<un[pp_j+2323] & 114688) != 0) {
					un[pp_j+2929] |= 32;
				}
			} else if((misc_data[misc_data_off[52]+un[pp_j+2323]] >= 0)//if (have a target)
					&& (mish_data[mish_data_off[4]+un[pp_j+2323]] > 1))	{

				// ce_l must name the enemy unit group before findInHash runs; the bucket bounds
				// are left from the checkEnemy call above.
				ce_l = pp_i^1;
				if(un[pp_j+1919] < 0
						|| findInHash(un[pp_j+1717], un[pp_j+1818],
								mish_data[mish_data_off[4]+un[pp_j+2323]], 5, 0)) {
					un[pp_j+2929] |= 32;
				}
			}
		}

		if((un[pp_j+2929] & 32) != 0) {
			setSiegeMode(canv.gai_clan != pp_i);
			return true;
		}

		// A new path is built only after the old one is used up and only while the destination is
		// both elsewhere and out of range.
		if(un[pp_j+1010] >= un[pp_j+1111]
				&& ((un[pp_j+0] != un[pp_j+1717]) || (un[pp_j+101] != un[pp_j+1818]))
				&& pp_n > pp_u)
			calcWalledPath(un[pp_j+101], un[pp_j+0], un[pp_j+1818],un[pp_j+1717]);
		return false;
	}

	/**
	 * Moves pp_j one step along its path. Free and mine cells are entered. An enemy in mask 16447
	 * that is not yet flagged is pushed aside when the mover is in mask 16256. Any other occupant
	 * sends the unit to thinkOfObstacle and returns true.
	 */
	boolean performPeople4() {
		short dyn_next = map_dynamic[un_3[1][pp_j][un[pp_j+1010]]][un_3[0][pp_j][un[pp_j+1010]]];

		if(dyn_next == 0 || (dyn_next >= 121 && dyn_next <= 123)) {		// open hole
		}
		else if(dyn_next > (pp_i^1)*50 && dyn_next <= ((pp_i^1)+1)*50)
		{ // enemy
			if((1<<un[dyn_next+2323]&16447) != 0
					&& (1<<un[pp_j+2323]&16256) != 0
					&& (un[dyn_next+2828]&8) == 0) {

				// Bit 8 marks a unit that will be run over. processWalk restores 127 instead of
				// its old cell content and deals it damage equal to its remaining life.
				un[(dyn_next+2828)] |= 8;
				un[pp_j+5050] = un[dyn_next+4949];	//enemy drives himself out of the way
			} else {
				thinkOfObstacle();
				return true;
			}
		}
		else {
			thinkOfObstacle();
			return true;
		}

		// A new heading comes from the 3x3 table at misc_data_off[3], indexed by (dx + 1) * 3 +
		// (dy + 1) toward the next path cell.
		if(un[pp_j+404] == un[pp_j+707])
			un[pp_j+707] = misc_data[(misc_data_off[3]+(un_3[0][pp_j][un[pp_j+1010]] - un[pp_j+0] +1)*3 + un_3[1][pp_j][un[pp_j+1010]] - un[pp_j+101] + 1)];

		if(un[pp_j+404] != un[pp_j+707])
			rotateUnit(0);

		if(un[pp_j+404] == un[pp_j+707]) {
			// unit gets to new location direct
			if(dyn_next == 0 || (dyn_next >= 121 && dyn_next <= 123)) {			// empty tile
				un[pp_j+5050] = (byte) dyn_next;
				// The next cell is reserved with 127 and its previous content is saved in 5050
				// until processWalk moves the unit in.
				map_dynamic[un_3[1][pp_j][un[pp_j+1010]]][un_3[0][pp_j][un[pp_j+1010]]] = (short) (127);
			}

			un[pp_j+1010] += 1;

			// Bit 16 tells eraseUnit that a reserved neighbour cell must be handed back if the
			// unit dies mid-step.
			un[pp_j+2828] |= 16;
			processWalk();
		}
		return false;
	}

    /**
     * Per weapon part: validates its target when reloaded, turns the part, and fires on the reload
     * counts its fire type defines. Idle parts turn back to the body heading. The method then
     * updates the stand counter and sets off any mine this step triggered.
     */
    void performPeople5() {
        for (pp_k = 0; pp_k < 3; pp_k++) {
            if (un[pp_k * 101 + 2020 + pp_j] != 0 && un[pp_k * 101 + 2525 + pp_j] == 0)
                checkDestination(pp_k + 1);

            if (un[pp_k * 101 + 2020 + pp_j] != 0) {
                if ((pp_k > 0 || un[pp_j + 1414] == 0) && un[pp_k * 101 + 404 + pp_j] != un[pp_k * 101 + 707 + pp_j])
                    rotateUnit(pp_k);

                if ((un[pp_j + 2828] & (1 << pp_k)) != 0) {
                    byte f_type = misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + pp_k];
                    // Single-shot types fire when the counter equals the misc_data_off[45] value.
                    // Burst types fire every misc_data_off[45] counts below misc_data_off[46]:
                    // with 3 and 8, they fire at counts 1, 4 and 7. Type 14 fires at count 2.
                    if ((misc_data[misc_data_off[46] + f_type] == 0 && un[pp_k * 101 + 2525 + pp_j] == misc_data[misc_data_off[45] + f_type])
                            || (misc_data[misc_data_off[46] + f_type] != 0 && un[pp_k * 101 + 2525 + pp_j] % misc_data[misc_data_off[45] + f_type] == 1 && un[pp_k * 101 + 2525 + pp_j] < misc_data[misc_data_off[46] + f_type])
                            || f_type == 14 && un[pp_k * 101 + 2525 + pp_j] == 2)
                        generateShot(un[pp_j], un[pp_j + 101], un[pp_j + 202], un[pp_j + 303],
                                un[pp_k * 101 + 2020 + pp_j], pp_j, f_type, un[pp_k * 101 + 3232 + pp_j], 0, -1);
                }
            }

            // Types outside mask 114688 turn idle, unaimed parts back to the body heading.
            if (pp_k > 0 && (114688 >> un[pp_j + 2323] & 1) == 0 && un[pp_k * 101 + 2020 + pp_j] == 0 && (un[pp_j + 2828] & (1 << pp_k)) == 0) {
                un[pp_k * 101 + 707 + pp_j] = un[pp_j + 404];
                if (un[pp_k * 101 + 707 + pp_j] != un[pp_k * 101 + 404 + pp_j])
                    rotateUnit(pp_k);
            }
        }

        if (un[pp_j + 202] == 0 && un[pp_j + 303] == 0)
            un[pp_j + 2424] = (byte) ((un[pp_j + 2424] + 1) % un_data[0][un[pp_j + 2323]]);
        else
            un[pp_j + 2424] = -1;

        if (explosion != -1) {
            un[pp_j + 4949] = 0;
            // The cell content under the unit is cleared first, so the mine is used up.
            explode(un[pp_j], un[pp_j + 101]);
        }


    }

    /**
     * Building tick for both clans, followed by shots, booms, craters and the screen shot index;
     * global_tick increments here. Destroyed buildings (life -1) are removed on the second tick
     * after destruction.
     */
    void performBuildings() {
        for (pp_i = 0; pp_i < 2; pp_i++) {
            // Each further income building earns 70% of the one before: 100, then 70, then 49.
            int b_income = bank_income[pp_i];
            for (pp_j = pp_i * 50 + 1; pp_j <= (pp_i + 1) * 50; pp_j++) {
                if (un[pp_j + 5454] != 0) {
                    if (un[pp_j + 5454] == -1) {
                        un[pp_j + 6565]++;
                        if (un[pp_j + 6565] == 2) {
                            eraseBuilding(pp_j);
                            setFunnel(un[pp_j + 5252], un[pp_j + 5353], (byte) 0, (byte) 0, misc_data[misc_data_off[64] + un[pp_j + 5656]]);
                        }
                    } else {
                        // Weapons, production and research run only when performBuildings1 returns
                        // false, which means the building is powered and finished.
                        if (!performBuildings1()) {
                            byte bu_w_type = misc_data[misc_data_off[60] + un[pp_j + 5656]];
                            if (bu_w_type >= 0)
                                performBuildings2(bu_w_type);

                            if (misc_data[misc_data_off[94] + un[pp_j + 5656]] % 3 > 0)
                                performBuildings3();

                            // Research buildings (types 4 and 12) advance 6565 every fourth tick
                            // toward the target in 6767 and apply upgrade 6868 on reaching it.
                            if ((un[pp_j + 5656] == 4 || un[pp_j + 5656] == 12) && un[pp_j + 6868] >= 0) {
                                if ((canv.global_tick & 3) == 0)
                                    un[pp_j + 6565]++;
                                if (un[pp_j + 6565] >= un[pp_j + 6767]) {
                                    un[pp_j + 6565] = un[pp_j + 6868];
                                    setUpgrade(un[pp_j + 6868]);
                                    upgrades_made |= 1L << un[pp_j + 6868];
                                    un[pp_j + 6868] = -1;
                                    if (-rend.cur_dyn == pp_j) {
                                        // здание выбрано - переходим к следующему улучшению в меню
                                        rend.menu_prev_pos_ = rend.menu_pos;
                                        rend.menu_pos = rend.keyUpgradeNext(rend.menu_pos, 1);
                                        if (rend.menu_pos < 0)
                                            rend.menu_pos = rend.menu_prev_pos_;
                                        rend.text_to_built = true;
                                    }
                                }
                            }

                            if (pp_i != canv.gai_clan && misc_data[misc_data_off[94] + un[pp_j + 5656]] == 0) {
                                if ((canv.global_tick & 127) == 127) { // раз в 128 тиков
                                    // Income is added every 128 ticks, for non-opponent clans
                                    // only, and capped at 30000.
                                    clan_stat[pp_i][4] = (short) putInConstraints(clan_stat[pp_i][4] + b_income, 0, 30000);
                                    b_income = b_income * 7 / 10;

                                    if (pp_i == canv.own_clan)
                                        rend.red_flash_tick[7] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        processBooms();
        processFunnels();
        processShots(true);
        generateMapFire();

        canv.global_tick++;

        // Counts ticks since the last hit on the own clan and stops at 200.
        if (flash_attack_counter >= 0) {
            flash_attack_counter++;
            if (flash_attack_counter >= 200)
                flash_attack_counter = -1;
        }
    }

    // Общая обработка здания; true - дальнейшая обработка в этом тике не нужна
    boolean performBuildings1() {
        // Every 16 ticks, staggered by slot, the attacker recorded in 5555 by generateShotImpact
        // is passed to friends within 7 cells, and the record is cleared. ss_ must be filled
        // before warnNearbyFriends runs.
        if (un[pp_j + 5555] != 0 && (canv.global_tick & 15) == (pp_j & 15)) {
            ss_id = un[pp_j + 5555];
            ss_x = ss_id > 0 ? un[ss_id] : un[-ss_id + 5252];
            ss_y = ss_id > 0 ? un[ss_id + 101] : un[-ss_id + 5353];

            warnNearbyFriends(un[pp_j + 5252], un[pp_j + 5353], 7, pp_i);
            un[pp_j + 5555] = 0;
        }
        boolean doDamage;
        // Column 7171 is the power flag calcEnergy sets; an unpowered building drops its target
        // and shot timer.
        if (un[pp_j + 7171] == 0) {
            un[pp_j + 5757] = 0;
            un[pp_j + 6969] = -1;
            doDamage = true;
        } else if ((un[pp_j + 6060] & 1) != 0) {
            // в данный момент идет строительство
            if (canv.global_tick % 3 == pp_j % 3) {
                // While bit 0 of 6060 is set, life grows every third tick until it reaches the
                // type's value in misc_data_off[59]. The & 255 reads life as unsigned, since
                // values up to 255 are stored in signed bytes.
                un[pp_j + 5454]++;
                if ((un[pp_j + 5454] & 255) >= (misc_data[misc_data_off[59] + un[pp_j + 5656]] & 255)) {
                    un[pp_j + 6060] &= 254;
                    calcEnergy(pp_i);  // когда здание сделали - считаем энергию
                }
            }
            doDamage = true;
        } else {
            // штатное функционирование
            if (canv.global_tick % 15 == pp_j % 15 && (un[pp_j + 5454] & 255) < (misc_data[misc_data_off[59] + un[pp_j + 5656]] & 255))
                un[pp_j + 5454]++;
            doDamage = false;
        }
        return doDamage;
    }

    // Стрельба здания
    void performBuildings2(byte bu_w_type) {
        if ((canv.global_tick + pp_j) % fire_data[2][bu_w_type] == 0) {
            if (un[pp_j + 5757] != 0) {
                checkDestinationBu(bu_w_type);
            }
            if (un[pp_j + 5757] == 0) {
                checkEnemyBu(bu_w_type);
            }
        }

        if (un[pp_j + 6969] >= 0 || un[pp_j + 5757] != 0) {
            un[pp_j + 6969]++;
            if (un[pp_j + 6969] >= fire_data[2][bu_w_type]) {
                // At the end of the period the timer restarts at 0 while a target remains, or
                // stops at -1.
                un[pp_j + 6969] = (byte) (un[pp_j + 5757] != 0 ? 0 : -1);
            }
        }

        if (un[pp_j + 5757] != 0) {
            if (un[pp_j + 6969] < misc_data[misc_data_off[46] + bu_w_type] && un[pp_j + 6969] % misc_data[misc_data_off[45] + bu_w_type] == (bu_w_type == 9 ? 0 : 1)) {
                // Types 7 and 14 fire from height 15, and the muzzle offset comes from the type's
                // pair in misc_data_off[62].
                generateShot(un[pp_j + 5252], un[pp_j + 5353], misc_data[misc_data_off[62] + un[pp_j + 5656] * 2],
                        misc_data[misc_data_off[62] + un[pp_j + 5656] * 2 + 1], un[pp_j + 5757],
                        -pp_j, bu_w_type, un[pp_j + 5959], un[pp_j + 5656] == 7 || un[pp_j + 5656] == 14 ? 15 : 0, -1);
            }
        }

    }

    // производство юнитов
    void performBuildings3() {
        // Advances the current production item every second tick. The limit is the type's
        // misc_data_off[42] value, times the production type's counter limit over 10, times (4 -
        // (clan + difficulty) / 2) / 4. For a value of 40 with limit 10 this gives 40 for clan 0
        // on difficulty 1, or 30 for clan 1 on difficulty 2.
        if (un[pp_j + 6868] >= 0) {
            // текущий элемент производства задан
            byte create_curr_type = misc_data[misc_data_off[94] + un[pp_j + 5656]];
            byte un_type_curr = misc_data[misc_data_off[create_curr_type * 2 + 95] + misc_data[misc_data_off[create_curr_type * 2 + 96] + rend.create_curr[create_curr_type]] + un[pp_j + 6868]];
            int bu_c_limit = misc_data[misc_data_off[42] + un_types_curr[un_type_curr]] * bu_counter_limit[misc_data[misc_data_off[94] + un[pp_j + 5656]]] / 10 * (4 - (pp_i + rend.difficulty) / 2) / 4;

            if ((canv.global_tick & 1) == 0) {
                un[pp_j + 6565]++;

                // при достижении лимита юнитов производство не завершается
                if (clan_stat[pp_i][0] >= (pp_i == canv.own_clan ? misc_data[misc_data_off[130] + rend.licence_curr] : 50) && un[pp_j + 6565] >= bu_c_limit)
                    un[pp_j + 6565] = (byte) (bu_c_limit - 1);
            }

            if (un[pp_j + 6565] >= bu_c_limit) {
                // Spawns at the free cell nearest the middle of the building's bottom row.
                // snailSearch leaves cna_x and cna_y unchanged when it finds nothing.
                snailSearch(127, un[pp_j + 6363] + canv.arr_i_byte[18][un[pp_j + 5656]] / 2, un[pp_j + 6464] + canv.arr_i_byte[19][un[pp_j + 5656]] - 1);
                // поиск места для появления юнита
                int un_id = createUnit(un_types_curr[un_type_curr], cna_x, cna_y, pp_i, un[pp_j + 6666]);
                // создание юнита
                if (un_id > 0 && (un[pp_j + 6161] < un[pp_j + 6363] || un[pp_j + 6262] < un[pp_j + 6464] || un[pp_j + 6161] >= un[pp_j + 6363] + canv.arr_i_byte[18][un[pp_j + 5656]] || un[pp_j + 6262] >= un[pp_j + 6464] + canv.arr_i_byte[19][un[pp_j + 5656]])) {
                    un[un_id + 1717] = un[pp_j + 6161];
                    un[un_id + 1818] = un[pp_j + 6262];
                }

                nextInQueue();

                if (pp_i == canv.own_clan)
                    rend.red_flash_tick[6] = 0;
            }
        } else if (un[pp_j + 6767] >= 0)
            nextInQueue();
    }

    // ищет поле в очереди, начиная с которого свободны без разрывов count мест
    byte findQueueStart(int count) {
        // The start moves past the blocking slot: with count 2 and slot 1 taken, start 0 fails and
        // start 2 is tried next. Returns -1 when no run fits.
        byte fqs_j = -1;
        byte fqs_k;
        for (byte fqs_i = 0; fqs_i <= 60 - count; fqs_i = (byte) (fqs_i + fqs_k + 1)) {
            // цикл по началу отрезка
            for (fqs_k = 0; fqs_k < count; fqs_k++) { // цикл по продолжению отрезка
                if (bu_queue_bu[fqs_i + fqs_k] != 0)
                    break;
            }
            if (fqs_k >= count) {
                // отрезок целиком свободен => вот оно поле
                fqs_j = fqs_i;
                break;
            }
        }
        return fqs_j;
    }

    // Выбирает следующий элемент очереди производства здания.
    void nextInQueue() {
        // Walks the building's run of queue slots from 6767. It moves from the current item to the
        // next, wrapping to the first, and skips items whose count is 0. If none has units left,
        // it frees the run. Otherwise it pays for and starts that item; without money or unit
        // room, it leaves 6868 at -1 but keeps the queue.
        byte n = un[pp_j + 6767];
        if (un[pp_j + 6868] >= 0) {
            // только если очередь не очищена
            byte i;
            for (i = un[pp_j + 6767]; i < 60 && bu_queue_bu[i] == pp_j; i++)
                if (bu_queue_type[i] == un[pp_j + 6868]) {
                    n = i;
                    break;
                }
            if (i < 60 && bu_queue_bu[i] == pp_j) {
                // текущий элемент найден - ищем следующий за ним
                n++;
                if (n < 60 && bu_queue_bu[n] == pp_j) {
                    // следующий после текущего тоже есть
                } else
                    n = un[pp_j + 6767]; // нет следующего после текущего
            }
        }

        if (bu_queue_count[n] == 0) {
            int i = n + 1;
            while (i != n) {
                if (i >= 60 || bu_queue_bu[i] != pp_j) {
                    // дошли до конца - попробуем с начала
                    i = un[pp_j + 6767];
                    if (bu_queue_count[i] <= 0)
                        continue;
                } else if (bu_queue_count[i] <= 0) {
                    i++;
                    continue;
                }
                break;
            }
            if (i == n)
                n = -1;
            else
                n = (byte) i;
        }
        if (n == -1) {
            // в очереди ничего нет - чистим очередь
            for (this.i = un[pp_j + 6767]; this.i < 60 && bu_queue_bu[this.i] == pp_j; this.i++)
                bu_queue_bu[this.i] = 0;

            un[pp_j + 6868] = -1;
            un[pp_j + 6767] = -1;
        } else {
            un[pp_j + 6868] = bu_queue_type[n];
            byte create_curr_type = misc_data[misc_data_off[94] + un[pp_j + 5656]];
            byte un_type_curr = misc_data[misc_data_off[create_curr_type * 2 + 95] + misc_data[misc_data_off[create_curr_type * 2 + 96] + rend.create_curr[create_curr_type]] + un[pp_j + 6868]];
            // Price is the type's mish_data_off[5] value times un_price_decr / 10; the opponent
            // produces without paying.
            int un_p = mish_data[mish_data_off[5] + un_types_curr[un_type_curr]] * un_price_decr[pp_i] / 10;
            if (clan_stat[pp_i][0] < 50 && (pp_i == canv.gai_clan || clan_stat[pp_i][4] >= un_p)) {
                // хватает денег на производство
                if (pp_i != canv.gai_clan)
                    clan_stat[pp_i][4] -= un_p;

                bu_queue_count[n]--;

                if (rend.panel_curr == 135 && -rend.cur_dyn == pp_j) {
                    rend.menu_unit_count[bu_queue_type[n]] = (byte) Math.max(rend.menu_unit_count[bu_queue_type[n]] - 1, 0);
                    // обновляем значения в меню
                }
            } else
                un[pp_j + 6868] = -1; // нет денег или достигнут лимит юнитов
            un[pp_j + 6565] = 0;
        }
    }

    // Обработка сценарных скриптов.
    void processScenario() {
        // Advances the frame counter 1313 through the unit's current script. States of 10 and
        // above select death scripts from 231 on. When a script ends, a dead unit is erased, and
        // state 3 completes a siege switch by changing the type.
        int scen;
        if (un[pp_j + 1414] >= 10)
            scen = un[pp_j + 1414] + 231 - 10;
        else
            scen = un_type_scripts[un[pp_j + 2323]][un[pp_j + 1414]] + (((1 << un[pp_j + 2323]) & 15) != 0
                    && un[pp_j + 1414] == 0 && (un[pp_j + 2828] & 7) != 0 ? 8 : 0);
        // первая часть - номер скрипта согласно таблице

        if (un[pp_j + 1313] >= canv.arr_i_short[12][scen] - canv.arr_i_short[11][scen]) {
            un[pp_j + 1313] = 0;
            if (un[pp_j + 1616] <= 0)
                eraseUnit(pp_j);
            else if (un[pp_j + 1414] == 3) {
                // The unit takes its siege-to type from misc_data_off[52], and & 159 clears the
                // switch bits 32 and 64.
                un[pp_j + 2323] = misc_data[misc_data_off[52] + un[pp_j + 2323]];
                un[pp_j + 2929] &= 159;
                un[pp_j + 1414] = 0;
                // Types in both masks keep their body heading in 505 and 808 and reset the active
                // heading to 0.
                if ((16447 >> un[pp_j + 2323] & 1) != 0 && (114688 >> un[pp_j + 2323] & 1) != 0) {
                    un[pp_j + 505] = un[pp_j + 808] = un[pp_j + 404];
                    un[pp_j + 404] = un[pp_j + 707] = 0;
                }

                if (pp_i == canv.own_clan && (un[pp_j + 2929] & 1) != 0)
                    rend.setContextType();

            }
        } else
            un[pp_j + 1313]++;
    }

    // Обработка хода юнита.
    void processWalk() {

        // Advances the sub-step counter 1212 through the type's step count from misc_data_off[23 +
        // diag] and sets the pixel offsets 202 and 303 from step tables. At the middle sub-step
        // the unit moves into the next cell, with hash, cell codes and fog updated.
        int diag = un[pp_j + 404] & 1;
        int pw_i = un_data[0][un[pp_j + 2323]];

        un[pp_j + 1212] = (byte) ((un[pp_j + 1212] + 1) % misc_data[misc_data_off[diag + 23] + pw_i]);
        un[pp_j + 202] = misc_data[misc_data_off[diag + 17] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + (misc_data[misc_data_off[diag + 23] + pw_i] + un[pp_j + 1212]
                * misc_data[misc_data_off[1] + un[pp_j + 404]]) % misc_data[misc_data_off[diag + 23] + pw_i]];
        un[pp_j + 303] = misc_data[misc_data_off[(diag << 1) + 19] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + (misc_data[misc_data_off[diag + 23] + pw_i] + un[pp_j + 1212]
                * misc_data[misc_data_off[1] + 8 + un[pp_j + 404]]) % misc_data[misc_data_off[diag + 23] + pw_i]];

        if (un[pp_j + 1212] == ((misc_data[misc_data_off[diag + 23] + pw_i] + 1) / 2)) {
            boolean change_hash;

            // With an even step count, offsets after the move are relative to the new cell, so a
            // negative step adds one cell (30 or 20).
            if ((misc_data[misc_data_off[diag + 23] + pw_i] & 1) == 0) {
                if (misc_data[misc_data_off[1] + 0 + un[pp_j + 404]] < 0)
                    un[pp_j + 202] += 30;
                if (misc_data[misc_data_off[1] + 8 + un[pp_j + 404]] < 0)
                    un[pp_j + 303] += 20;
            }

            // Rehashing is needed only when the move crosses a 16-cell block edge. The unit is
            // erased before its position changes, because both hash calls find the bucket from the
            // current coordinates.
            change_hash = un[pp_j] >> 4 != (un[pp_j] + misc_data[misc_data_off[1] + un[pp_j + 404]]) >> 4 ||
                    un[pp_j + 101] >> 4 != (un[pp_j + 101] + misc_data[misc_data_off[1] + 8 + un[pp_j + 404]]) >> 4;
            // юнит переходит в другой блок 16x16 клеток

            map_dynamic[un[pp_j + 101]][un[pp_j]] = (un[pp_j + 2828] & 8) == 0 ? un[pp_j + 4949] : 127;
            un[pp_j + 4949] = un[pp_j + 5050];
            if (change_hash)
                eraseFromHash(pp_j);
            un[pp_j] += misc_data[misc_data_off[1] + un[pp_j + 404]];
            un[pp_j + 101] += misc_data[misc_data_off[1] + 8 + un[pp_j + 404]];
            if (change_hash)
                addToHash(pp_j);

            short dyn_next = map_dynamic[un[pp_j + 101]][un[pp_j]];
            // An enemy flagged with bit 8 by performPeople4 takes damage equal to its life, with
            // shell type 4, which ignores the invulnerability cheat.
            if (dyn_next > (pp_i ^ 1) * 50 && dyn_next <= ((pp_i ^ 1) + 1) * 50 && (1 << un[dyn_next + 2323] & 16447) != 0) {
                if ((un[dyn_next + 2828] & 8) != 0)
                    generateShotDamage((byte) dyn_next, un[dyn_next + 1616], 4);
            }

            map_dynamic[un[pp_j + 101]][un[pp_j]] = (byte) pp_j;
            // & 231 clears bits 8 and 16, because the reservation ends with the move.
            un[pp_j + 2828] &= 231;

            // открываем туман вокруг юнита
            if (canv.PORT_FOG == 2 && pp_i == canv.own_clan) {
                clearFogArea(un[pp_j], un[pp_j + 101], un_data[1][un[pp_j + 2323]]);
            }
        }
        if (pp_i == 0) {
            if (un[pp_j + 1212] == 0) {
                // клетки 121..123 под юнитом вызывают взрыв
                if (un[pp_j + 4949] >= 121 && un[pp_j + 4949] <= 123 && (un[pp_j + 4949] != 123 || (1 << un[pp_j + 2323] & 16447) == 0))
                    explosion = un[pp_j + 4949] - 121;
            }
        }
    }

    // Перестроение пути при появлении препятствия.
    void thinkOfObstacle() {
        // Decides, when the next cell is blocked, whether to compute a new path or stop. It
        // recomputes when the unit has a target, when any later path cell is passable, or when the
        // destination is more than 5 cells away. Otherwise the unit stops on its current cell.
        boolean need_recalc;
        if (un[pp_j + 1919] != 0)
            need_recalc = true;
        else
            need_recalc = false;

        if (!need_recalc) {
            for (int too_i = un[pp_j + 1010]; too_i < un[pp_j + 1111]; too_i++) {
                if (map_dynamic[un_3[1][pp_j][too_i]][un_3[0][pp_j][too_i]] == 0 || checkObstacle(un_3[0][pp_j][too_i], un_3[1][pp_j][too_i]) == 0) {
                    need_recalc = true;
                    break;
                }
            }
        }
        if (!need_recalc) {
            if (calcFireDistance(0) > 5)
                need_recalc = true;
            else
                need_recalc = false;
        }

        if (need_recalc) {
            un[pp_j + 707] = un[pp_j + 404];
            calcWalledPath(un[pp_j + 101], un[pp_j], un[pp_j + 1818], un[pp_j + 1717]);
        } else {
            un[pp_j + 1515] = 0; // останавливаемся на текущей клетке
            un[pp_j + 1717] = un[pp_j];
            un[pp_j + 1818] = un[pp_j + 101];
        }

    }


    void checkRallyPoint() {
        // Moves to the next rally point once the current one is within 5 cells, unless an opponent
        // unit must wait at the third-last point. An index of -1 starts the route at point 0.
        if (un[pp_j + 4646] >= 0) {
            int dx = un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j] - un[pp_j + 0];
            int dy = un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j] - un[pp_j + 101];
            if ((dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15) && ((misc_data[misc_data_off[4] + (
                    (dy + 15) * 31) + dx + 15] & 0xff) >> 3) <= 5 && (pp_i != canv.gai_clan || un[pp_j + 4646] != un[pp_j + 4545] - 3 || gai_attack_wait_tick[un[pp_j + 4848]] <= canv.global_tick)) {
                un[pp_j + 4646]++;
            }
        } else {
            un[pp_j + 4646]++;
        }

        if (un[pp_j + 4646] >= un[pp_j + 4545]) {
            un[pp_j + 4545] = 0;
        } else {
            // Rally points are stored per unit at 3535 + 202k for x and 3636 + 202k for y.
            un[pp_j + 1717] = un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j];
            un[pp_j + 1818] = un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j];

            un[pp_j + 707] = un[pp_j + 404];
            un[pp_j + 1111] = 0;
            // Player units get 1 in 1515 and opponent units 0; calcOptimizedPath counts failures
            // up or down from there.
            un[pp_j + 1515] = (pp_i == canv.gai_clan ? ((byte) (0)) : ((byte) (1)));
        }
    }

    void rotateUnit(int part) {
        // A rotation delay of 0 or less turns the part at once. Otherwise it steps every delay
        // ticks, staggered by slot, by the table value at misc_data_off[33] + 7 + target -
        // current, wrapped to 0..7.
        if (misc_data[misc_data_off[32] + (
                un[pp_j + 2323] * 3) + part] <= 0) {
            un[part * 101 + 404 + pp_j] = un[part * 101 + 707 + pp_j];
        } else {
            if ((canv.global_tick + pp_j) % misc_data[misc_data_off[32] + (
                    un[pp_j + 2323] * 3) + part] == 0) {
                un[part * 101 + 404 + pp_j] = (byte) (un[part * 101 + 404 + pp_j]
                        + misc_data[misc_data_off[33] + 7 + un[part * 101 + 707 + pp_j] - un[part * 101 + 404 + pp_j]] & 7);
            }
        }
        // For types below 14 in mask 0x403f, a standing body follows its turret.
        if (part > 0 && ((1 << un[pp_j + 2323]) & 0x403f) != 0 && un[pp_j + 1414] == 0 && un[pp_j + 2323] < 14) {
            un[pp_j + 707] = (un[pp_j + 404] = un[part * 101 + 404 + pp_j]);
        }
    }

    /**
     * Starts a mode switch: clears targets, path and the aimed bits, and sets bit 64 so that
     * performPeople2 turns the unit and processScenario swaps its type. forced also drops the
     * destination and rally route.
     */
    void setSiegeMode(boolean forced) {
        if (forced) {
            un[pp_j + 1717] = un[pp_j + 0];
            un[pp_j + 1818] = un[pp_j + 101];
            un[pp_j + 1919] = 0;
            un[pp_j + 4545] = 0;
        }
        un[pp_j + 1111] = (un[pp_j + 2020] = (un[pp_j + 2121] = (un[pp_j + 2222] = (byte) (0))));
        un[pp_j + 1515] = 0;
        un[pp_j + 1414] = 0;
        un[pp_j + 2828] &= 0xf8;
        un[pp_j + 2929] |= 0x40;
        // Types outside mask 16447 aim heading 707 at 0.
        if (((16447 >> un[pp_j + 2323]) & 1) == 0) {
            un[pp_j + 707] = 0;
        }
    }

    /**
     * Queues a shot from cell (x, y) at pixel offset (dx, dy) toward un_obj. un_obj is a unit
     * slot, a negated building slot, or a value above 100 meaning the shooter's destination cell.
     * Unit and building targets are only shot while obj_add_id still matches their incarnation.
     * fire_index reuses a slot; a negative value appends to the ring.
     */
    void generateShot(int x,
                      int y,
                      int dx,
                      int dy,
                      int un_obj,
                      int un_subj,
                      int f_type,
                      byte obj_add_id,
                      int f_height,
                      int fire_index) {
        if (un_obj > 100 || obj_add_id == (un_obj > 0 ? un[un_obj + 3030] : un[-un_obj + 5858])) {
            int fire_to;

            if (fire_index < 0) {
                fire_to = (fire_from + fire_count) % 400;
            } else {
                fire_to = fire_index;
            }

            int gs_dx = (un_obj > 0 ? (un_obj > 100 ? un[un_subj + 1717] : un[un_obj + 0])
                    : un[-un_obj + 5252]) - x, gs_dy = (un_obj > 0 ? (un_obj > 100 ? un[un_subj + 1818] : un[un_obj + 101])
                    : un[-un_obj + 5353]) - y, gs_i;
            // Type 16 doubles targets within one cell and gives a zero offset a direction, so the
            // shot still travels.
            if (((0x10000 & (1 << un[un_subj + 2323])) != 0)) {
                if (Math.abs(gs_dx) <= 1 && Math.abs(gs_dy) <= 1) {
                    gs_dx *= 2;
                    gs_dy *= 2;
                }
                if (gs_dx == 0 && gs_dy == 0) {
                    gs_dx = 2;
                }
            }

            if (canv.PORT_DOUBLE_PAINT) {
                fire_length[fire_to] = (byte) (2 * misc_data[misc_data_off[5]
                        + (Math.abs(gs_dy) * 21) + Math.abs(gs_dx)] / misc_data[misc_data_off[38] + f_type]);
            } else {
                fire_length[fire_to] = (byte) (misc_data[misc_data_off[5]
                        + (Math.abs(gs_dy) * 21) + Math.abs(gs_dx)] / misc_data[misc_data_off[38] + f_type]);
            }

            // Aims at the target's pixel offset. A building target gets a point inside its
            // misc_data_off[63] area, picked from shooter position and id, so several shooters
            // spread out.
            gs_dx = (gs_dx * EL_W) + (un_obj > 0 ? (un_obj > 100 ? 0
                    : (int) (un[un_obj + 202]))
                    : misc_data[misc_data_off[63] + (un[-un_obj + 5656] * 4)] + (((x * 7) + (y * 5) + (un_subj * 10))
                    % misc_data[misc_data_off[63] + (un[-un_obj + 5656] * 4) + 2])) - dx;
            gs_dy = (gs_dy * EL_H) + (un_obj > 0 ? (un_obj > 100 ? 0
                    : (int) (un[un_obj + 303]))
                    : misc_data[misc_data_off[63] + (un[-un_obj + 5656] * 4) + 1]
                    + (((x * 10) + (y * 7) + (un_subj * 5))
                    % misc_data[misc_data_off[63] + (un[-un_obj + 5656] * 4) + 3])) - dy;

            fire_orient[fire_to] = getFireOrient(gs_dx,
                    gs_dy,
                    misc_data[misc_data_off[51] + misc_data[misc_data_off[48] + f_type]]);
            // Velocity is the pixel delta over length + 1 steps, truncated to whole pixels per
            // step.
            fire_vel_x[fire_to] = (byte) (gs_dx / (fire_length[fire_to] + 1));
            fire_vel_y[fire_to] = (byte) (gs_dy / (fire_length[fire_to] + 1));

            // Type 10 is capped at 15 by 10 pixels per step and lasts the length of canvas
            // animation 59 plus one.
            if (f_type == 10) {
                if (canv.PORT_DOUBLE_PAINT) {
                    fire_length[fire_to] /= 2;
                }
                fire_vel_x[fire_to] = (byte) putInConstraints(gs_dx / putInConstraints((fire_length[fire_to] + 1) & 0xfe, 2, 6), -15, 15);
                fire_vel_y[fire_to] = (byte) putInConstraints(gs_dy / putInConstraints((fire_length[fire_to] + 1) & 0xfe, 2, 6), -10, 10);
                fire_length[fire_to] = (byte) (canv.arr_i_short[6][59]
                        - canv.arr_i_short[5][59] + 1);
            }

            fire_obj[fire_to] = (byte) un_obj;
            fire_obj_add_id[fire_to] = obj_add_id;

            fire_subj[fire_to] = (byte) un_subj;

            // A nonzero deviation d shifts each velocity component by a random value from -d to d
            // - 1.
            if (misc_data[misc_data_off[39] + f_type] != 0) {
                fire_vel_x[fire_to] -= misc_data[misc_data_off[39] + f_type]
                        - ((rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[39] + f_type] * 2));

                fire_vel_y[fire_to] -= misc_data[misc_data_off[39] + f_type]
                        - ((rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[39] + f_type] * 2));
            }

            fire_x[fire_to] = (byte) x;
            fire_y[fire_to] = (byte) y;
            fire_dx[fire_to] = (byte) dx;
            fire_dy[fire_to] = (byte) dy;
            fire_type[fire_to] = (byte) f_type;
            fire_height[fire_to] = (byte) f_height;

            fire_step[fire_to] = 0;

            if (fire_index < 0) {
                if (misc_data[misc_data_off[48] + f_type] == 2) {
                    for (gs_i = 0; gs_i < 4; gs_i++) {
                        fire_trace[1][gs_i][fire_to] = fire_trace[0][gs_i][fire_to] = 0;
                    }
                }

                fire_count++;

                // The shot ring buffer is full: drop the oldest shot
                if (fire_count > 400) {
                    fire_count = 400;

                    fire_from = (fire_from + 1) % 400;
                }
            }

            if (x >= scr_x && y >= scr_y && x < scr_x + 8 && y < scr_y + scr_h_curr) {
                byte sound = iphone_shot_sound[f_type];
            }
        }
    }

    /**
     * Maps a pixel delta to a shot orientation: 16 >> fire_divide sectors per half circle, found
     * by comparing dy * 1000 / dx with the threshold table mish_data_off[fire_divide]. A negative
     * dx selects the second half. A zero dx uses dy * 10000 as a very steep slope.
     */
    byte getFireOrient(int gs_dx, int gs_dy, byte fire_divide) {
        int gs_tan;

        if (gs_dx != 0) {
            gs_tan = (gs_dy * 1000) / gs_dx;
        } else {
            gs_tan = gs_dy * 10000;
        }

        int f_orient = 0;

        int cycle = 16 >> fire_divide;

        if (gs_dx >= 0) {
            while (f_orient < cycle && gs_tan > mish_data[mish_data_off[0 + fire_divide] + f_orient]) {
                f_orient++;
            }
        } else {
            for (f_orient = cycle; f_orient < cycle << 1
                    && gs_tan > mish_data[mish_data_off[0 + fire_divide] + f_orient - cycle]; f_orient++) {
            }
        }

        return (byte) (((cycle << 1) - 1) & f_orient);
    }

    /**
     * Moves every live shot one step, applies type-10 contact damage, and resolves shots whose
     * step passes their length through processShots1. k counts finished shots at the front of the
     * ring, which advance fire_from. A live shot stops the count, because slots behind it cannot
     * be released.
     */
    void processShots(boolean first_time) {
        boolean first_set = true;
        int gs_i;

        k = 0;

        for (i = 0; i < fire_count; i++) {
            j = (fire_from + i) % 400;

            if (fire_obj[j] == 0) {
                if (first_set) {
                    k++;
                }
                continue;
            }

            // Type 10 moves only on a first_time pass and for at most 6 steps.
            if ((fire_type[j] != 10) || (first_time)) {
                fire_step[j]++;
            }

            if ((fire_type[j] != 10) || (fire_step[j] <= 6 && first_time)) {
                fire_dx[j] += fire_vel_x[j];
                fire_dy[j] += fire_vel_y[j];

                if (misc_data[misc_data_off[48] + fire_type[j]] == 2) {
                    for (gs_i = 3; gs_i > 0; gs_i--) {
                        fire_trace[0][gs_i][j] = fire_trace[0][gs_i - 1][j];
                        fire_trace[1][gs_i][j] = fire_trace[1][gs_i - 1][j];
                    }
                    fire_trace[0][0][j] = (byte) (-fire_vel_x[j]);
                    fire_trace[1][0][j] = (byte) (-fire_vel_y[j]);
                }

                if (misc_data[misc_data_off[39] + fire_type[j]] != 0) {
                    fire_dx[j] += rand_.nextInt() & 1;
                    fire_dy[j] += rand_.nextInt() & 1;
                }

                // Move whole cells out of the sub-cell offset
                a = ((fire_dx[j] + 3000 + 15) / 30) - 100;
                b = ((fire_dy[j] + 2000 + 10) / 20) - 100;

                fire_x[j] += a;
                fire_y[j] += b;
                fire_dx[j] -= a * 30;
                fire_dy[j] -= b * 20;
            }

            if (fire_x[j] >= 0 && fire_y[j] >= 0 && fire_x[j] < map_w && fire_y[j] < map_h
               ) {
                // On even steps, type 10 hits whatever stands in its cell unless it is an own-clan
                // unit. Infantry (mask 16447) take damage equal to their life, and other targets
                // take armor-reduced damage.
                if (fire_type[j] == 10 && first_time && fire_step[j] <= 6
                    && (fire_step[j] & 1) == 0
                    && ((map_dynamic[fire_y[j]][fire_x[j]] < 1
                        || map_dynamic[fire_y[j]][fire_x[j]]
                                > 100)
                        || ((map_dynamic[fire_y[j]][fire_x[j]] - 1)
                                / 50) != canv.own_clan)) {
                    if (map_dynamic[fire_y[j]][fire_x[j]] >= 1
                        && map_dynamic[fire_y[j]][fire_x[j]]
                                <= 100
                        && (1 << un[map_dynamic[fire_y[j]][fire_x[j]]
                                    + 2323] & 16447)
                                != 0) {
                        generateShotImpact(map_dynamic[fire_y[j]][fire_x[j]],
                            fire_subj[j],
                            fire_type[j],
                            un[map_dynamic[fire_y[j]][fire_x[j]] + 1616],
                            fire_x[j],
                            fire_y[j]);
                    } else if ((map_dynamic[fire_y[j]][fire_x[j]] >= 1
                                && map_dynamic[fire_y[j]][fire_x[j]]
                                        <= 100)
                               || ((-map_dynamic[fire_y[j]][fire_x[j]]
                                            >= 1
                                    && -map_dynamic[fire_y[j]][fire_x[j]]
                                            <= 100)
                                || ((map_dynamic[fire_y[j]][fire_x[j]]
                                            >= 1001
                                    && map_dynamic[fire_y[j]][fire_x[j]]
                                            <= 1200)))) {
                        int armor;

                        if (map_dynamic[fire_y[j]][fire_x[j]]
                                > 100) {
                            armor = 0;
                        } else if (map_dynamic[fire_y[j]][fire_x[j]] > 0) {
                            armor = un_data[2][un[map_dynamic[fire_y[j]][fire_x[j]]
                                    + 2323]];
                        } else {
                            armor = bu_armor[(-map_dynamic[fire_y[j]][fire_x[j]] - 1)
                                    / 50];
                        }

                        generateShotImpact(map_dynamic[fire_y[j]][fire_x[j]],
                            fire_subj[j],
                            fire_type[j],
                            Math.max(Math.min((fire_data[0][fire_type[j]] * (10 - armor)) / 10,
                                fire_data[0][fire_type[j]] - armor),
                                1),
                            fire_x[j],
                            fire_y[j]);
                    }
                }

                if (fire_step[j] > fire_length[j]) {
                    if (first_set) {
                        k++;
                    }

                    processShots1();
                } else {
                    first_set = false;
                }
            } else {
                if (first_set) {
                    k++;
                }

                // Shots leaving the map are dropped without an impact.
                fire_obj[j] = 0;
            }
        }

        fire_from = (fire_from + k) % 400;
        fire_count -= k;
    }

    /**
     * Resolves shot j at the end of its flight. It picks a boom kind: 1 for a miss of a dead or
     * moved unit, 2 for ground or infantry, 0 otherwise. Splash types then hit every object in the
     * 3x3 cells around the impact; other shots hit their own target only if it is still the same
     * incarnation.
     */
    void processShots1() {
        int b_type;
        int ps_x;
        int ps_y;

        if (fire_type[j] != 10) {
            if (misc_data[misc_data_off[47] + fire_type[j]] == 0 && fire_obj[j] > 0
                && fire_obj[j] <= 100
                && (un[fire_obj[j] + 1616] <= 0
                    || (Math.abs((un[fire_obj[j] + 0] - fire_x[j]) * 30
                                    + un[fire_obj[j] + 202] - fire_dx[j])
                                > misc_data[misc_data_off[56] + (un[fire_obj[j] + 2323]
                                        * 2)]
                            || Math.abs((un[fire_obj[j] + 101] - fire_y[j]) * 20
                                            + un[fire_obj[j] + 303] - fire_dy[j])
                                    > misc_data[misc_data_off[56] + (un[fire_obj[j] + 2323] * 2) + 1]))) {
                b_type = 1;
            } else if (fire_obj[j] >= 0 && fire_obj[j] <= 100
                       && (fire_obj[j] <= 0 || (1 << un[fire_obj[j] + 2323] & 16447) != 0)) {
                b_type = 2;
            } else {
                b_type = 0;
            }

            // The boom is a random animation between anim_booms[kind] and anim_booms[kind + 1].
            b_type = anim_booms[fire_boom[(fire_type[j] * 3) + b_type]]
                    + (rand_.nextInt() & 0xFFFF) % (anim_booms[fire_boom[(fire_type[j] * 3) + b_type] + 1]
                    - anim_booms[fire_boom[(fire_type[j] * 3) + b_type]]);

            if ((misc_data[misc_data_off[47] + fire_type[j]] != 0)) {
                if (map_dynamic[fire_y[j]][fire_x[j]] >= 0
                    && (map_dynamic[fire_y[j]][fire_x[j]] < 124
                        || map_dynamic[fire_y[j]][fire_x[j]] == 127)) {
                    setFunnelWide(fire_x[j], fire_y[j]);
                }
                for (ps_y = Math.max(fire_y[j] - 1, 0); ps_y <= Math
                        .min(fire_y[j] + 1, map_h - 1); ps_y++) {
                    for (ps_x = Math.max(fire_x[j] - 1, 0); ps_x <= Math
                            .min(fire_x[j] + 1, map_w - 1); ps_x++) {
                        if ((map_dynamic[ps_y][ps_x] >= 1 && map_dynamic[ps_y][ps_x]
                                <= 100)
                            || ((-map_dynamic[ps_y][ps_x] >= 1)
                                && (-map_dynamic[ps_y][ps_x] <= 100)
                                || (map_dynamic[ps_y][ps_x] >= 1001
                                    && map_dynamic[ps_y][ps_x] <= 1200))) {
                            int armor;

                            if (map_dynamic[ps_y][ps_x] > 100) {
                                armor = 0;
                            } else if (map_dynamic[ps_y][ps_x] > 0) {
                                armor = un_data[2][un[map_dynamic[ps_y][ps_x] + 2323]];
                            } else {
                                armor = bu_armor[(-map_dynamic[ps_y][ps_x] - 1)
                                        / 50];
                            }

                            // The centre cell takes full damage (12 / 12) and neighbours take
                            // misc_data_off[47] / 12 of it, at least 1.
                            generateShotImpact(map_dynamic[ps_y][ps_x],
                                fire_subj[j],
                                fire_type[j],
                                Math.max(Math.min(
                                    (fire_data[0][fire_type[j]] * (10 - armor)) / 10,
                                    fire_data[0][fire_type[j]] - armor)
                                        * (ps_x == fire_x[j]
                                        && ps_y == fire_y[j] ? (byte) 12
                                        : misc_data[misc_data_off[47]
                                                + fire_type[j]]) / 12,
                                    1),
                                ps_x,
                                ps_y);
                        }
                    }
                }
                // A splash landing on a mine sets it off and clears the cell.
                if (map_dynamic[fire_y[j]][fire_x[j]] >= 121
                    && map_dynamic[fire_y[j]][fire_x[j]] <= 121 + 2) {
                    explosion = map_dynamic[fire_y[j]][fire_x[j]]
                                - 121;
                    explode(fire_x[j], fire_y[j]);
                    map_dynamic[fire_y[j]][fire_x[j]] = 0;
                }
                setBoom(fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], b_type);
            } else if (fire_obj[j] > 100
                       || fire_obj_add_id[j] == (fire_obj[j] > 0 ? un[fire_obj[j] + 3030] : un[-fire_obj[j] + 5858])) {
                // Boom kinds 45..50 are drawn on the target unit's position rather than the
                // shot's.
                if (b_type >= 45 && b_type < 51) {
                    setBoom(un[fire_obj[j] + 0],
                        un[fire_obj[j] + 101],
                        un[fire_obj[j] + 202],
                        un[fire_obj[j] + 303],
                        b_type);
                } else {
                    setBoom(fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], b_type);
                }

                int armor;

                if (fire_obj[j] > 100) {
                    armor = 0;
                } else if (fire_obj[j] > 0) {
                    armor = un_data[2][un[fire_obj[j] + 2323]];
                } else {
                    armor = bu_armor[(-fire_obj[j] - 1) / 50];
                }

                generateShotImpact(fire_obj[j],
                    fire_subj[j],
                    fire_type[j],
                    Math.max(Math.min((fire_data[0][fire_type[j]] * (10 - armor)) / 10,
                        fire_data[0][fire_type[j]] - armor),
                        1),
                    fire_x[j],
                    fire_y[j]);
            }
        }

        fire_obj[j] = 0;
    }


	/**
	 * Applies damage to a wall cell, a unit or a building. Wall codes 1001..1200 store accumulated
	 * damage in (code - 1001) % 100, scaled down by the owner's wall_life. Units hit by the other
	 * clan fight back if idle. Buildings record their first attacker.
	 */
	void generateShotImpact(int obj_id, int subj_id, int f_type, int damage, int x, int y) {
		if (obj_id > 100) {
			if (map_dynamic[y][x] < 1001 || map_dynamic[y][x] > 1200)
				return;
			for (int gsi_i = 0; gsi_i < 2; gsi_i++) {
				if (map_dynamic[y][x] >= mish_data[mish_data_off[2] + 2 * gsi_i] && map_dynamic[y][x] <= mish_data[mish_data_off[2] + 2 * gsi_i + 1]) {
					// A wall breaks when the added damage carries the code past a hundreds
					// boundary. For example, code 1090 with 40 damage and wall_life 2 would reach
					// 1110, whose remainder 9 is below 89.
					if ((map_dynamic[y][x] + damage / canv.wall_life[gsi_i] - 1001) % 100 < (map_dynamic[y][x] - 1001) % 100) {
						// wall destroyed
						map_dynamic[y][x] = 0;
						setFunnel((byte) x, (byte) y, (byte) 0, (byte) 0, (byte) 6);
						if (x >= scr_x && y >= scr_y && x < scr_x + 8 && y < scr_y + scr_h_curr)
							rend.draw_back = 4;
					} else {
						map_dynamic[y][x] += damage / canv.wall_life[gsi_i];
						// The wall is redrawn when damage crosses a 20-point step, which selects
						// its sprite: wall_obj[code / 1101] plus (code - 1001) % 100 / 20.
						if (damage / canv.wall_life[gsi_i] >= 20 || (map_dynamic[y][x] - damage / canv.wall_life[gsi_i] - 1001) % 20 > (map_dynamic[y][x] - 1001) % 20) {
							rend.buf_cur = 0;
							rend.renderObj(rend.wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20, (x - canv.scr_x_init) * EL_W, (y - canv.scr_y_init) * EL_H, 0, 0);
						}
					}
				}
			}
		} else if (obj_id > 0) {
			generateShotDamage((byte) obj_id, damage, misc_data[misc_data_off[48] + f_type]);
			// Explosion type 22 and same-clan hits cause no retaliation; setEnemy only targets
			// units that are idle and alive.
			if (f_type != 22)
				if ((obj_id - 1) / 50 != (subj_id - 1) / 50)
					if (un[obj_id + 1616] > 0 && un[obj_id + 1515] == 0)
						if (un[obj_id + 1919] == 0) {
							ss_id = subj_id;
							ss_x = ss_id > 0 ? un[ss_id + 0] : un[-ss_id + 5252];
							ss_y = ss_id > 0 ? un[ss_id + 101] : un[-ss_id + 5353];
							setEnemy(obj_id, 0, true);
						}
		} else {
			generateShotDamageBu((byte) (-obj_id), damage);
			if (f_type != 22)
				if ((-obj_id - 1) / 50 != (subj_id - 1) / 50)
					if (un[-obj_id + 5555] == 0)
						un[-obj_id + 5555] = (byte) subj_id;
		}
	}

	/**
	 * Subtracts damage from a unit's life and handles death. Infantry types (mask 16447) get a
	 * random death script for the shell type. Other types enter state 2 with two booms and a
	 * crater. The unit leaves the hash at once, so searches stop finding it.
	 */
	void generateShotDamage(byte un_id, int damage, int shell_type) {
		if (un[un_id + 1616] > 0) {
			// The invulnerability cheat shields the own clan except from shell type 4, which is
			// what run-over units take.
			if (!canv.cheat_invulnerability || (un_id - 1) / 50 != canv.own_clan || shell_type == 4)
				un[un_id + 1616] -= damage;
			if (un[un_id + 1616] <= 0) {
				un[un_id + 1616] = -1;
				un[un_id + 1414] = (byte) (((1 << un[un_id + 2323]) & 1 + 2 + 4 + 8 + 16 + 32 + 16384) != 0 ? fire_shell_death_from[shell_type] + (rand_.nextInt() & 65535) % fire_shell_death_count[shell_type] + 10 - 231
						: 2);

				un[un_id + 1313] = 0;
				if (((1 << un[un_id + 2323]) & 1 + 2 + 4 + 8 + 16 + 32 + 16384) == 0) {
					setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (rand_.nextInt() & 65535) % 4 + 11);
					setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (rand_.nextInt() & 65535) % 5 + 27);
					setFunnel(un[un_id + 0], un[un_id + 101], un[un_id+202], un[un_id+303], (byte) 6);
				}
				eraseFromHash(un_id);
			}
			if ((un_id - 1) / 50 == canv.own_clan) {
				if (flash_attack_counter < 0)
					rend.red_flash_tick[9] = 0;
				flash_attack_counter = 0;
			}
		}
	}

	/**
	 * ((life + 1) & 255) > 1 excludes life 0 (empty slot) and -1 (already destroyed). Higher lives
	 * up to 255 are stored as negative bytes.
	 */
	void generateShotDamageBu(byte bu_id, int damage) {
		if (((un[bu_id + 5454] + 1) & 255) > 1)
			if (!canv.cheat_invulnerability || (bu_id - 1) / 50 != canv.own_clan) {
				if ((un[bu_id + 5454] & 255) <= damage) {
					// Life -1 and 6565 = 0 start the two-tick removal countdown in
					// performBuildings.
					un[bu_id + 5454] = -1;
					un[bu_id + 6565] = 0;
					eraseFromHash(-bu_id);
					setBoom(un[bu_id + 6363], un[bu_id + 6464], (byte) 0, (byte) 0, anim_booms[bu_boom_type[un[bu_id + 5656]]] + (rand_.nextInt() & 65535) % (anim_booms[bu_boom_type[un[bu_id + 5656]] + 1] - anim_booms[bu_boom_type[un[bu_id + 5656]]]));
					if ((bu_id - 1) / 50 == canv.own_clan) {
						rend.red_flash_tick[9] = 0;
						flash_attack_counter = 0;
					}
				} else
					un[bu_id + 5454] -= damage;
				if ((bu_id - 1) / 50 == canv.own_clan) {
					if (flash_attack_counter < 0)
						rend.red_flash_tick[9] = 0;
					flash_attack_counter = 0;
				}
			}
	}

	/**
	 * Damages up to three cells ahead of pp_j, from the misc_data_off[13] offsets for its heading
	 * in 4747. Type 5 is skipped. Infantry lose their maximum life / 2 + 1 in the first two cells
	 * and their maximum + 1 in the third, so a maximum of 30 gives 16, 16 and 31.
	 */
	void generateFireDamage() {
		int x, y;
		for (int gfd_i = 0; gfd_i < 3; gfd_i++) {
			x = un[pp_j + 0] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i * 2];
			y = un[pp_j + 101] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i * 2 + 1];
			if (x >= 0 && y >= 0 && x < map_w && y < map_h) {
				if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) {
					if (un[map_dynamic[y][x] + 2323] == 5)
						continue;
					if (((1 << un[map_dynamic[y][x] + 2323]) & 1 + 2 + 4 + 8 + 16 + 32 + 16384) != 0)
						generateShotDamage((byte) map_dynamic[y][x], misc_data[misc_data_off[42] + un[map_dynamic[y][x] + 2323]] * (gfd_i / 2 + 1) / 2 + 1, 3);// infantry
					else {
						int armor = un_data[2][un[map_dynamic[y][x] + 2323]];
						generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(Math.min((fire_data[0][10] * (10 - armor)) / 10, fire_data[0][10] - armor), 1), x, y);// vehicle
					}
				} else if (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
					int armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];
					generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(Math.min((fire_data[0][10] * (10 - armor)) / 10, fire_data[0][10] - armor), 1), x, y);// building
				} else if (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200)
					generateShotImpact(map_dynamic[y][x], pp_j, 10, fire_data[0][10], x, y);// wall
			}
		}
	}

	/**
	 * Rebuilds per-cell lists of shots near the screen for drawing. Index [row - scr_y + 1][col -
	 * scr_x + 1] leaves one margin cell on each side, and fire_next chains shots sharing a cell.
	 */
	void generateMapFire() {
		for (i = 0; i < 10; i++) {
			for (j = 0; j < GreatCanvas.scr_h + 2; j++)
				map_fire[j][i] = -1;
		}
		for (i = 0; i < fire_count; i++) {
			j = (fire_from + i) % 400;	
			if (fire_obj[j] != 0)
				if (fire_x[j] >= scr_x - 1 && fire_x[j] <= scr_x + 8 && fire_y[j] >= scr_y - 1 && fire_y[j] <= scr_y + scr_h_curr) {
					fire_next[j] = map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1];
					map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1] = (short) j;
				}
		}
	}

	/**
	 * Removes one of the soldier bits 128, 64 and 32 chosen by a random skip count from 0 to 5
	 * that cycles over the set bits. With bits 128 and 32 set and skip 3, bit 32 goes. A matching
	 * death animation is spawned at the soldier's offset.
	 */
	void killInfantry(byte un_id, int shell_type) {
		if ((un[un_id + 2828] & (128 + 64 + 32)) != 0) {
			int ki_i = 0;
			int ki_k = (rand_.nextInt() & 255) % 6;
			while (true) {
				if ((un[un_id + 2828] & (1 << (7 - ki_i))) != 0) {
					if (ki_k <= 0) {
						un[un_id + 2828] &= ~(1 << (7 - ki_i));
						setDeath((short) (fire_shell_death_from[shell_type] + (rand_.nextInt() & 65535) % fire_shell_death_count[shell_type]), un[un_id + 0], un[un_id + 101], (byte) (un[un_id + 202] + misc_data[misc_data_off[41] + ki_i * 2]), (byte) (un[un_id + 303] + misc_data[misc_data_off[41] + ki_i * 2 + 1]),un_id);
						break;
					}
					ki_k--;
				}
				ki_i = (ki_i + 1) % 3;
			}
		}
	}

	/**
	 * Uses the first free death slot and puts it at the head of its cell's list; with no free slot
	 * the animation is dropped.
	 */
	void setDeath(short scen, byte x, byte y, byte dx, byte dy, byte un_id) {
		for (byte sdi = 1; sdi < 101; sdi++) {
			if (un_death[4][sdi] >= 0)
				continue;
			un_death_scen[sdi] = scen;
			un_death[0][sdi] = x;
			un_death[1][sdi] = y;
			un_death[2][sdi] = dx;
			un_death[3][sdi] = dy;
			un_death[4][sdi] = 0;
			un_death[5][sdi] = un_id;
			map_death_next[sdi] = map_death_first[y][x];
			map_death_first[y][x] = sdi;
			break;
		}
	}

	/**
	 * Places crater type f_type in a free slot 1..89 and draws it when it is near the screen. If
	 * the last slot is reached with no free slot, it frees the off-screen crater with the highest
	 * type above 6 and restarts the search from there. If there is no such candidate, nothing is
	 * placed.
	 */
	void setFunnel(byte x, byte y, byte dx, byte dy, byte f_type) {
			byte funnel_max = 6;
			byte funnel_id = 0;
			for (byte sdi = 1; sdi < 90; sdi++) {
				if (funnel[4][sdi] >= 0) {					
					// remember the oldest off-screen funnel as a candidate for reuse
					if (funnel[5][sdi] > funnel_max && (funnel[0][sdi] < scr_x || funnel[0][sdi] > scr_x + 8 || funnel[1][sdi] < scr_y || funnel[1][sdi] > scr_y + scr_h_curr)) {
						funnel_max = funnel[5][sdi];
						funnel_id = sdi;
					}

					if (sdi != 89 || funnel_id == 0)
						continue;
					// no free slot: release the candidate and retry from it
					funnel[4][funnel_id] = -1;
					if (map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] != funnel_id) {
						int ui = map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]];
						for (;;) {
							if (funnel_next[ui] == 0)
								break;
							if (funnel_next[ui] == funnel_id) {
								funnel_next[ui] = funnel_next[funnel_id];
								break;
							}
							ui = funnel_next[ui];
						}
					} else
						map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] = funnel_next[funnel_id];
					funnel_next[funnel_id] = 0;
					sdi = (byte) (funnel_id - 1);
					continue;
				}

				funnel[0][sdi] = x;
				funnel[1][sdi] = y;
				funnel[2][sdi] = dx;
				funnel[3][sdi] = dy;
				// The timer starts at a random 0..29, so craters placed together age at different
				// times.
				funnel[4][sdi] = (byte) ((rand_.nextInt() & 65535) % 30);
				funnel[5][sdi] = f_type;
				// Types below 6 start at frame 0 and animate; higher types pick a random variant
				// of their sprite range.
				funnel[6][sdi] = (byte) ((f_type < 6) ? 0 : (rand_.nextInt() & 65535) % (funnel_type_spr[f_type + 1] - funnel_type_spr[f_type]));
				funnel_next[sdi] = map_funnel[y][x];
				map_funnel[y][x] = sdi;
				if (x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 8 && y <= scr_y + scr_h_curr) {
					rend.buf_cur = 0;
					rend.renderSprite(funnel_type_spr[f_type] + funnel[6][sdi], (x - canv.scr_x_init) * EL_W + dx - 90, (y - canv.scr_y_init) * EL_H + dy - 60);
				}
				break;
		}
	}
	
	/**
	 * Makes a crater at (x, y) or deepens an existing one of type 7 or above. Each hit takes 15
	 * from its timer, and an underflow moves a type above 7 down one type. It uses the offsets of
	 * shot j, so j must index the current shot.
	 */
	void setFunnelWide(byte x, byte y) {
		if (map_funnel[y][x] < 0)
			setFunnel(x, y, fire_dx[j], fire_dy[j], (byte) 8);
		else if (funnel[5][map_funnel[y][x]] >= 7) {
			funnel[4][map_funnel[y][x]] -= 15;
			if (funnel[4][map_funnel[y][x]] < 0) {
				if (funnel[5][map_funnel[y][x]] > 7) {
					funnel[5][map_funnel[y][x]]--;
					funnel[4][map_funnel[y][x]] += 30;
					if (x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 8 && y <= scr_y + scr_h_curr) {
						rend.buf_cur = 0;
						rend.renderSprite(funnel_type_spr[funnel[5][map_funnel[y][x]]] + funnel[6][map_funnel[y][x]], (x - canv.scr_x_init) * EL_W + fire_dx[j] - 90, (y - canv.scr_y_init) * EL_H + fire_dy[j] - 60);
					}
				} else
					funnel[4][map_funnel[y][x]] = 0;
			}
		}
	}

	/**
	 * Starts a boom only when its cell is on screen, with 3 extra columns on the left and 2 extra
	 * rows on top. Positions are stored relative to that margin and jittered by -1..1 pixel.
	 */
	void setBoom(byte x, byte y, byte dx, byte dy, int boom_type) {
		if (x < scr_x - 3 || y < scr_y - 2 || x >= scr_x + 8 || y >= scr_y + scr_h_curr)
			return;
		for (byte sdi = 0; sdi < 50; sdi++) {
			if (booms[1][sdi] != -1)
				continue;
			booms[1][sdi] = 0;
			booms[0][sdi] = (byte) boom_type;
			booms[2][sdi] = (byte) (x - scr_x + 3);
			booms[3][sdi] = (byte) (y - scr_y + 2);
			booms[4][sdi] = (byte) (dx - 1 + (rand_.nextInt() & 65535) % 3);
			booms[5][sdi] = (byte) (dy - 1 + (rand_.nextInt() & 65535) % 3);
			booms[6][sdi] = map_boom[booms[3][sdi]][booms[2][sdi]];
			map_boom[booms[3][sdi]][booms[2][sdi]] = sdi;

			byte boomSound = iphone_boom_sound[boom_type - 11];

			break;
		}
	}

	/**
	 * Advances each death animation and, when its script ends, frees the slot and unlinks it from
	 * its cell list.
	 */
	void processDeath() {
		for (byte sdi = 1; sdi < 101; sdi++) {
			if (un_death[4][sdi] < 0)
				continue;
			un_death[4][sdi]++;
			if (un_death[4][sdi] > canv.arr_i_short[12][un_death_scen[sdi]] - canv.arr_i_short[11][un_death_scen[sdi]]) {
				un_death[4][sdi] = -1;
				if (map_death_first[un_death[1][sdi]][un_death[0][sdi]] != sdi) {
					int ui = map_death_first[un_death[1][sdi]][un_death[0][sdi]];
					for (;;) {
						if (map_death_next[ui] == 0)
							break;
						if (map_death_next[ui] == sdi) {
							map_death_next[ui] = map_death_next[sdi];
							break;
						}
						ui = map_death_next[ui];
					}
				} else
					map_death_first[un_death[1][sdi]][un_death[0][sdi]] = map_death_next[sdi];
				map_death_next[sdi] = 0;
			}
		}
	}

	/**
	 * Each crater is updated every 16th tick, matched by slot. At 30 its timer wraps, and the
	 * crater either advances a frame, ages to the next type, or is removed once an animated type
	 * has shown all frames or the type is 9.
	 */
	void processFunnels() {
		for (byte sdi = 1; sdi < 90; sdi++) {
			if (funnel[4][sdi] < 0 || (sdi & 15) != (canv.global_tick & 15))
				continue;
			// An on-screen crater holds at 29, so its sprite change happens only while it is off
			// screen.
			if ((funnel[4][sdi] + 1) % 30 == 0 && funnel[0][sdi] >= scr_x && funnel[0][sdi] < scr_x + 8 && funnel[1][sdi] >= scr_y && funnel[1][sdi] < scr_y + scr_h_curr)
				continue;
			funnel[4][sdi]++;
			if (funnel[4][sdi] >= 30) {
				if (((funnel[5][sdi] < 6) && (funnel[6][sdi] >= funnel_type_spr[funnel[5][sdi] + 1] - funnel_type_spr[funnel[5][sdi]])) || funnel[5][sdi] == 9) {
					funnel[4][sdi] = -1;
					if (map_funnel[funnel[1][sdi]][funnel[0][sdi]] != sdi) {
						int ui = map_funnel[funnel[1][sdi]][funnel[0][sdi]];
						for (;;) {
							if (funnel_next[ui] == 0)
								break;
							if (funnel_next[ui] == sdi) {
								funnel_next[ui] = funnel_next[sdi];
								break;
							}
							ui = funnel_next[ui];
						}
					} else
						map_funnel[funnel[1][sdi]][funnel[0][sdi]] = funnel_next[sdi];
					funnel_next[sdi] = 0;
				} else {
					funnel[4][sdi] = 0;
					if (funnel[5][sdi] < 6)
						funnel[6][sdi]++;
					else {
						funnel[5][sdi]++;
						funnel[6][sdi] = (byte) ((rand_.nextInt() & 65535) % (funnel_type_spr[funnel[5][sdi] + 1] - funnel_type_spr[funnel[5][sdi]]));
					}
				}
			}
		}
	}
	
	/**
	 * Advances booms and, when a boom's animation ends, frees it and unlinks it from its cell list
	 * through booms[6].
	 */
	void processBooms() {
		for (byte pb_j = 0; pb_j < 50; pb_j++) {
			if (booms[1][pb_j] == -1)
				continue;
			booms[1][pb_j]++;
			if (booms[1][pb_j] > canv.arr_i_short[6][booms[0][pb_j]] - canv.arr_i_short[5][booms[0][pb_j]]) {
				booms[1][pb_j] = -1;
				if (map_boom[booms[3][pb_j]][booms[2][pb_j]] != pb_j) {
					int ui = map_boom[booms[3][pb_j]][booms[2][pb_j]];
					for (;;) {
						if (booms[6][ui] < 0)
							break;
						if (booms[6][ui] == pb_j) {
							booms[6][ui] = booms[6][pb_j];
							break;
						}
						ui = booms[6][ui];
					}
				} else
					map_boom[booms[3][pb_j]][booms[2][pb_j]] = booms[6][pb_j];
				booms[6][pb_j] = -1;
			}
		}
	}

	/**
	 * Damages every unit, building and wall within the square of radius
	 * misc_data_off[69][explosion] around the cell. Damage is the explosion's value times a
	 * falloff entry [|y| * (r + 1) + |x|], divided by 12. Attacker 0 and type 22 cause no
	 * retaliation.
	 */
	void explode(byte x_init, byte y_init) {
		for (int x1 = -misc_data[misc_data_off[69] + explosion]; x1 <= misc_data[misc_data_off[69] + explosion]; x1++) {
			for (int y1 = -misc_data[misc_data_off[69] + explosion]; y1 <= misc_data[misc_data_off[69] + explosion]; y1++) {
				int x, y;
				x = x_init + x1;
				y = y_init + y1;
				if (x < 0 || y < 0 || x >= map_w || y >= map_h)
					continue;
				int damage;
				if ((map_dynamic[y][x] < 1 || map_dynamic[y][x] > 100) && (-map_dynamic[y][x] < 1 || -map_dynamic[y][x] > 100) && (map_dynamic[y][x] < 1001 || map_dynamic[y][x] > 1200))
					continue;
				byte armor;
				if (map_dynamic[y][x] > 100)
					armor = 0;// walls
				else if (map_dynamic[y][x] > 0)
					armor = un_data[2][un[map_dynamic[y][x] + 2323]];// units
				else
					armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];// buildings

				damage = (misc_data[misc_data_off[68] + explosion] * misc_data[misc_data_off[explosion + 70] + Math.abs(y1) * (misc_data[misc_data_off[69] + explosion] + 1) + Math.abs(x1)]) / 12;
				generateShotImpact(map_dynamic[y][x], 0, 22, Math.max(Math.min((damage * (10 - armor)) / 10, damage - armor), 1), x, y);
			}
		}
		setBoom(x_init, y_init, (byte) 0, (byte) 0, anim_booms[explosion_boom_type[explosion]] + (rand_.nextInt() & 65535) % (anim_booms[explosion_boom_type[explosion] + 1] - anim_booms[explosion_boom_type[explosion]]));

		setFunnelWide(x_init, y_init);
	}

    /**
     * Opponent turn, run every 10 ticks: base building, walls, mines (only when the opponent is
     * clan 1), research, then due script commands, queue orders and attacks.
     */
    void performGAI() {
        performGAIBuildings();
        performGAIWalls();
        if(canv.gai_clan == 1)
            performGAIMines();
        if(!gai_upgrades_done)
            performGAIUpgrade();

        // Several commands can run in one call; each waits its delay * 10 ticks after the previous
        // command ran.
        while(gai_script_pos < gai_script_count && canv.global_tick >= gai_last_command_tick + (gai_script[4][gai_script_pos] & 0xFF) * 10) {
            switch(gai_script[0][gai_script_pos]) {
                case 0x14:
                case 0x15:
                case 0x16:
                case 0x17:
                case 0x18:
                    performGAI1();
                    break;
                case 0x19:
                case 0x1A:
                case 0x1B:
                    performGAI2();
                    break;
                case 0x1C:
                case 0x1D:
                case 0x1E:
                case 0x1F:
                case 0x20:
                case 0x22:
                case 0x23:
                    performGAI3();
                    break;
                case 0x21:
                case 0x24:
                case 0x25:
                case 0x26:
                case 0x27:
                    performGAI4();
                    break;
            }
            gai_script_pos++;
            gai_last_command_tick = canv.global_tick;
        }

        performGAIOrder();
        performGAIAttack();
    }

    /**
     * Army, attack, loop, and win commands.
     */
    void performGAI1() {
        switch(gai_script[0][gai_script_pos]) {
            case 0x14:
                // A parameter below 30 sets both armies. Otherwise army (p / 30 - 1) gets p % 30:
                // 35 sets army 0 to 5.
                if(gai_script[3][gai_script_pos] / 30 == 0)
                    gai_army_set[1][gai_script[5][gai_script_pos]] = gai_army_set[0][gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
                else
                    gai_army_set[gai_script[3][gai_script_pos] / 30 - 1][gai_script[5][gai_script_pos]] = (byte)(gai_script[3][gai_script_pos] % 30);
                gai_next_order_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
                break;
            case 0x15:
                gai_attack_set[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
                gai_next_attack_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
                break;
            case 0x16:
                break;
            case 0x17:
                // Jumps back to the nearest earlier 0x16 marker, which performGAI's increment then
                // steps past. The loop repeats while gai_script_loop is below the parameter, or
                // forever when the parameter is -1.
                if(gai_script_loop < gai_script[3][gai_script_pos] || gai_script[3][gai_script_pos] == -1) {
                    while(gai_script[0][gai_script_pos] != 0x16 && gai_script_pos > 0)
                        gai_script_pos--;
                    gai_script_loop++;
                } else {
                    gai_script_loop = 0;
                    gai_troop_min = 0;
                }
                break;
            case 0x18:
                win_cond = gai_script[3][gai_script_pos];
                rend.points_param = gai_script[1][gai_script_pos];
                rend.points_u_param = gai_script[2][gai_script_pos];
                if(win_cond == 2)
                    win_status = 1;
                break;
        }
    }

    /**
     * Loss condition, gather points, and troop spawning.
     */
    void performGAI2() {
        switch(gai_script[0][gai_script_pos]) {
            case 0x19:
                loss_cond = gai_script[3][gai_script_pos];
                // Starting money for both clans is the unsigned x and y bytes times 10, so 200
                // gives 2000.
                clan_stat[0][4] = (short)((gai_script[1][gai_script_pos] & 0xFF) * 10);
                clan_stat[1][4] = (short)((gai_script[2][gai_script_pos] & 0xFF) * 10);
                break;
            case 0x1A:
                gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2] = gai_script[1][gai_script_pos];
                gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2 + 1] = gai_script[2][gai_script_pos];
                break;
            case 0x1B: {
                // Bases below 3 spawn clan 1; size is p % 3, unit set (p % 30) / 3, and mode p /
                // 30.
                int clan = gai_script[5][gai_script_pos] < 3 ? 1 : 0;
                int size = gai_script[3][gai_script_pos] % 3;
                int type = gai_script[3][gai_script_pos] % 30 / 3;
                int full = gai_script[3][gai_script_pos] / 30;

                // With a minimum set, the command is skipped when the own clan's count plus that
                // minimum would exceed 50.
                if(gai_troop_min != 0 && clan_stat[canv.own_clan][0] + gai_troop_min > 50)
                    break;

                // Mode 0 spawns both lists i = 0 and 1, mode 1 only list 0, mode 2 only list 1,
                // and mode 3 neither.
                for(i = full / 2; i < 2 - (full & 1); i++) {
                    int array_off = 0x74 + clan * 4 + i * 2;
                    for(j = 0; j < misc_data[misc_data_off[0x72 + i] + size] *
                            (rend.difficulty > 0 ? clan == canv.gai_clan ? troop_coeff_gai : troop_coeff_own : 10) / 10; j++) {
                        if(gai_troop_min == 0 && clan == canv.own_clan &&
                                clan_stat[clan][0] >= misc_data[misc_data_off[0x82] + rend.licence_curr])
                            break;
                        snailSearch(0x7F, gai_script[1][gai_script_pos], gai_script[2][gai_script_pos]);
                        int un_h = misc_data_off[array_off] +
                                misc_data[misc_data_off[array_off + 1] + type] +
                                (rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[array_off + 1] + type + 1] - misc_data[misc_data_off[array_off + 1] + type]);
                        // Type 13 becomes the entry before it until upgrade 13 is made.
                        if(misc_data[un_h] == 0x0D && (upgrades_made >> 0x0D & 1) == 0)
                            un_h--;
                        createUnit(misc_data[un_h], cna_x, cna_y, clan, gai_script[5][gai_script_pos]);
                    }
                }
                // A spawn with a minimum also skips the following script command.
                if(gai_troop_min > 0) {
                    gai_troop_min = 0;
                    gai_script_pos++;
                }
                break;
            }
        }
    }

    /**
     * Dialogs, objectives, stopping armies or attacks, base layouts, and moving a base's troops.
     */
    void performGAI3() {
        switch(gai_script[0][gai_script_pos]) {
            case 0x1C:
                rend.dialog_curr = (byte)(gai_script[3][gai_script_pos] + rend.dialog_off_);
                break;
            case 0x1D:
                objectives_curr = gai_script[3][gai_script_pos];
                if(rend.dialog_curr < 0)
                    rend.dialog_curr = 50;
                else
                    rend.dialog_next = 50;
                break;
            case 0x1E:
                if(gai_script[3][gai_script_pos] == 0)
                    gai_army_set[0][gai_script[5][gai_script_pos]] = gai_army_set[1][gai_script[5][gai_script_pos]] = -1;
                else
                    gai_army_set[gai_script[3][gai_script_pos] - 1][gai_script[5][gai_script_pos]] = -1;
                break;
            case 0x1F:
                gai_attack_set[gai_script[5][gai_script_pos]] = -1;
                break;
            case 0x20:
                gai_base_type[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
                gai_base_bu[gai_script[5][gai_script_pos]][0x32] = (byte)(misc_data[misc_data_off[0x6C] + gai_base_type[gai_script[5][gai_script_pos]] + 1] - misc_data[misc_data_off[0x6C] + gai_base_type[gai_script[5][gai_script_pos]]]);
                // Fills the base's building list from misc_data_off[0x6B], mapped through
                // bu_types_curr, and stores its length at index 50.
                for(i = 0; i < gai_base_bu[gai_script[5][gai_script_pos]][0x32]; i++)
                    gai_base_bu[gai_script[5][gai_script_pos]][i] = bu_types_curr[misc_data[misc_data_off[0x6B] + misc_data[misc_data_off[0x6C] + gai_base_type[gai_script[5][gai_script_pos]]] + i]];
                break;
            case 0x22:
                rend.dialog_final = (byte)(gai_script[3][gai_script_pos] + rend.dialog_off_);
                break;
            case 0x23:
                // Uses slots 51..100 when the opponent is clan 1 and the base index is below 3,
                // and 1..50 otherwise.
                for(i = (gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1) ? 51 : 1; i <= ((gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1) ? 100 : 50); i++)
                    if(un[0x12F0 + i] == gai_script[5][gai_script_pos]) {
                        // In decimal, these offsets clear target 1919, counter 1515 and path
                        // length 1111, copy heading 404 into 707, and set destination 1717 and
                        // 1818.
                        un[0x77F + i] = 0;
                        un[0x5EB + i] = 0;
                        un[0x457 + i] = 0;
                        un[0x2C3 + i] = un[0x194 + i];
                        un[0x6B5 + i] = gai_script[1][gai_script_pos];
                        un[0x71A + i] = gai_script[2][gai_script_pos];
                    }
        }
    }

    void performGAI4() {
        switch(gai_script[0][gai_script_pos]) {
            case 0x21:
                // Parameters (read unsigned): 0..1 enable walls, with 1 also building all wall
                // cells at once; 2..9 set the own coefficient; 10..19 set the opponent coefficient
                // to p + 1; 20..28 apply a preset; 29 sets the full attack wait; 30 and above lay
                // that many mines.
                if((gai_script[3][gai_script_pos] & 0xFF) <= 1) {
                    gai_is_building_walls[gai_script[5][gai_script_pos]] = true;
                    //
                    // постройка
                    //
                    if(gai_script[3][gai_script_pos] == 1) {
                        int pg_i = gai_script[5][gai_script_pos];
                        for(int pg_l = 0; pg_l < gai_wall_coords[pg_i][40]; pg_l++)
                            for(int pg_x1 = gai_wall_coords[pg_i][pg_l * 4]; pg_x1 < gai_wall_coords[pg_i][pg_l * 4] + gai_wall_coords[pg_i][pg_l * 4 + 2]; pg_x1++)
                                for(int pg_y1 = gai_wall_coords[pg_i][pg_l * 4 + 1]; pg_y1 < gai_wall_coords[pg_i][pg_l * 4 + 1] + gai_wall_coords[pg_i][pg_l * 4 + 3]; pg_y1++)
                                    if(map_dynamic[pg_y1][pg_x1] == 0) {
                                        // 1101 and 1001 are the first codes of each clan's wall
                                        // range, meaning an undamaged wall.
                                        map_dynamic[pg_y1][pg_x1] = canv.gai_clan == 1 ? (short)(1100 + 1) : (short)(1000 + 1);
                                        if(pg_x1 > scr_x && pg_y1 > scr_y && pg_x1 < scr_x + 8 && pg_y1 < scr_y + scr_h_curr)
                                            rend.draw_back = 4;
                                    }
                    }
                } else if((gai_script[3][gai_script_pos] & 0xFF) < 10)
                    troop_coeff_own = gai_script[3][gai_script_pos];
                else if((gai_script[3][gai_script_pos] & 0xFF) < 20)
                    troop_coeff_gai = (byte)(gai_script[3][gai_script_pos] + 1);
                else if((gai_script[3][gai_script_pos] & 0xFF) < 29)
                    setPreset(gai_script[3][gai_script_pos] & 0xFF);
                else if((gai_script[3][gai_script_pos] & 0xFF) < 30)
                    gai_attack_full_wait = 1;
                else if((gai_script[3][gai_script_pos] & 0xFF) >= 30)
                    if(gai_mine_coords[gai_script[5][gai_script_pos]][40] > 0)
                        for(i = 0; i < (gai_script[3][gai_script_pos] & 0xFF); i++)
                            layMine(gai_script[5][gai_script_pos]);
                break;
            case 0x24:
                rend.cur_bu = -1;
                rend.group_x = -1;
                rend.panel_prev = -1;
                rend.cur_x = gai_script[1][gai_script_pos];
                rend.cur_y = gai_script[2][gai_script_pos];
                rend.centryScreenByCursor();
                break;
            case 0x25:
                //
                // задание параметров расчиcтки тумана войны
                //
                fog_open_tick = 0;
                fog_open_radius = gai_script[3][gai_script_pos];
                fog_open_x = gai_script[1][gai_script_pos];
                fog_open_y = gai_script[2][gai_script_pos];
                // Opening both layers records the area as explored and as currently seen; clearFog
                // then reopens it on later passes.
                fog_layer = 0;
                clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
                fog_layer = 1;
                clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
                break;
            case 0x26:
                gai_troop_min = gai_script[3][gai_script_pos];
                break;
            case 0x27:
                if(rend.tutorial)
                    rend.dialog_curr = (byte)(gai_script[3][gai_script_pos] + rend.dialog_off_);
                break;
        }
    }

    void setPreset(int type) {
        rend.create_set_save = type;
        switch(type) {
            // 0x15 falls through to 0x14 after forbidding upgrades 13 and 14.
            case 0x15:
                upgrades_forbidden |= 0x2000;
                upgrades_forbidden |= 0x4000;
            case 0x14:
                rend.create_curr[2] = 0;
                break;
            case 0x16:
                upgrades_forbidden |= 0x7800;
                rend.create_curr[2] = 2;
                break;
            case 0x17:
                upgrades_forbidden |= 0x117E80;
                rend.create_curr[2] = 4;
                break;
        }
    }

    /**
     * For each opponent base that has a command building, once per interval at its own 10-tick
     * slot: finds a distinct built building for each required type and builds the first missing
     * one. The base is finished once every required type was found in one pass.
     */
    void performGAIBuildings() {
        byte bu_t, pg_m;
        int pg_j, pg_k, pg_l;
        long bu_found;
        boolean bu_set;

        for(int pg_i = 0; pg_i < 3; pg_i++)
            // если строительство разрешено
            if(gai_base_type[pg_i] >= 0 && gai_cc_count[pg_i] > 0 && canv.global_tick % (gai_base_finished[pg_i] ? rend.difficulty == 0 ? 800 : 300 : 200) / 10 == pg_i + 1) {
                bu_found = 0;
                //
                // поиск построенных зданий в базе
                //
                for(pg_j = 0; pg_j < gai_base_bu[pg_i][0x32]; pg_j++) {
                    for(pg_k = canv.gai_clan == 1 ? 51 : 1; pg_k <= (canv.gai_clan == 1 ? 100 : 50); pg_k++)
                        if((un[0x154E + pg_k] + 1 & 0xFF) > 1 && un[0x1618 + pg_k] == gai_base_bu[pg_i][pg_j] && un[0x1A0A + pg_k] == pg_i &&
                                (1L << pg_k - (canv.gai_clan == 1 ? 51 : 1) & bu_found) == 0) {
                            bu_found |= 1L << pg_k - (canv.gai_clan == 1 ? 51 : 1);
                            break;
                        }
                    //
                    //  не нашли - строим
                    //
                    if(pg_k > (canv.gai_clan == 1 ? 100 : 50)) {
                        bu_t = gai_base_bu[pg_i][pg_j];
                        pg_m = misc_data[misc_data_off[0x6D] + bu_t];
                        for(pg_k = 0; pg_k < 20; pg_k++) {
                            // Tries up to 20 random cells inside a random rectangle of the base,
                            // chosen by the type's placement class from misc_data_off[0x6D]. A
                            // spot needs its footprint plus a one-cell border empty.
                            pg_l = (rand_.nextInt() & 0xFFFF) % gai_base_coords[pg_m][pg_i][0x14];

                            int pg_x1 = (rand_.nextInt() & 0xFFFF) % gai_base_coords[pg_m][pg_i][pg_l * 4 + 2] + gai_base_coords[pg_m][pg_i][pg_l * 4];
                            int pg_y1 = (rand_.nextInt() & 0xFFFF) % gai_base_coords[pg_m][pg_i][pg_l * 4 + 3] + gai_base_coords[pg_m][pg_i][pg_l * 4 + 1];
                            bu_set = true;
                            for(int pg_x = pg_x1 - 1; pg_x <= canv.arr_i_byte[0x12][bu_t] + pg_x1 && bu_set; pg_x++)
                                for(int pg_y = pg_y1 - 1; pg_y <= canv.arr_i_byte[0x13][bu_t] + pg_y1 && bu_set; pg_y++)
                                    if(map_dynamic[pg_y][pg_x] != 0)
                                        bu_set = false;
                            if(bu_set) {
                                rend.createBuilding(bu_t, pg_x1, pg_y1, canv.gai_clan, pg_i, false);
                                break;
                            }
                        }
                        // At most one building is placed per pass.
                        break;
                    }
                }
                if(!gai_base_finished[pg_i])
                    gai_base_finished[pg_i] = pg_j >= gai_base_bu[pg_i][0x32];
            }
    }

    /**
     * For each base with walls enabled, every 200 ticks: if no enemy unit stands inside the base
     * area rectangles, fills the first empty wall cell with an undamaged wall.
     */
    void performGAIWalls() {
        for(int pg_i = 0; pg_i < 3; pg_i++) {
            // если строительство разрешено
            if(gai_is_building_walls[pg_i] && gai_cc_count[pg_i] > 0 && canv.global_tick % 200 / 10 == pg_i + 7) {
                //
                // поиск вторжения на базу
                //
                gai_basearea_intrusion[pg_i] = false;
                for(int pg_j = canv.gai_clan == 1 ? 1 : 51;
                     pg_j <= (canv.gai_clan == 1 ? 50 : 100) && !gai_basearea_intrusion[pg_i]; pg_j++)
                    if(un[0x650 + pg_j] > 0)
                        for(int pg_k = 0; pg_k < gai_basearea_coords[pg_i][8]; pg_k++)
                            if(un[pg_j] >= gai_basearea_coords[pg_i][pg_k * 4] && un[0x65 + pg_j] >= gai_basearea_coords[pg_i][pg_k * 4 + 1] &&
                                    un[pg_j] <= gai_basearea_coords[pg_i][pg_k * 4 + 2] && un[0x65 + pg_j] <= gai_basearea_coords[pg_i][pg_k * 4 + 3]) {
                                gai_basearea_intrusion[pg_i] = true;
                                break;
                            }
                if(!gai_basearea_intrusion[pg_i]) {
                    //
                    // строительство
                    //
                    boolean bu_set = false;
                    // Wall rectangles are stored as x, y, width, height, with the count at index
                    // 40.
                    for(int pg_l = 0; pg_l < gai_wall_coords[pg_i][40] && !bu_set; pg_l++)
                        for(int pg_x1 = gai_wall_coords[pg_i][pg_l * 4]; pg_x1 < gai_wall_coords[pg_i][pg_l * 4] + gai_wall_coords[pg_i][pg_l * 4 + 2] && !bu_set; pg_x1++)
                            for(int pg_y1 = gai_wall_coords[pg_i][pg_l * 4 + 1]; pg_y1 < gai_wall_coords[pg_i][pg_l * 4 + 1] + gai_wall_coords[pg_i][pg_l * 4 + 3] && !bu_set; pg_y1++)
                                if(map_dynamic[pg_y1][pg_x1] == 0) {
                                    map_dynamic[pg_y1][pg_x1] = canv.gai_clan == 1 ? (short)(1100 + 1) : (short)(1000 + 1);
                                    if(pg_x1 > scr_x && pg_y1 > scr_y && pg_x1 < scr_x + 8 && pg_y1 < scr_y + scr_h_curr)
                                        rend.draw_back = 4;
                                    bu_set = true;
                                }
                }
            }
        }
    }

    /**
     * Lays one mine per base every 100 ticks while the base has mine areas and a command building
     * and no intruder is inside.
     */
    void performGAIMines() {
        for(int pg_i = 0; pg_i < 3; pg_i++) {
            if(gai_mine_coords[pg_i][40] > 0 && gai_cc_count[pg_i] > 0 && canv.global_tick % 100 / 10 == pg_i + 4 && !gai_basearea_intrusion[pg_i])
                layMine(pg_i);
        }
    }

    /**
     * Picks a random cell in a random mine rectangle and plants a mine there if the cell is empty
     * and fewer than 5 mines lie in its 3x3 neighbourhood. gai_mine_count (1 at level start, 2 or
     * 3 after upgrades 41 and 42) limits codes to 121, 121..122 or 121..123.
     */
    void layMine(int pg_i) {
        //
        //  поиск случайной точки (block)
        //
        int pg_l = (rand_.nextInt() & 0xFFFF) % gai_mine_coords[pg_i][40];
        int pg_x1 = gai_mine_coords[pg_i][pg_l * 4] + (rand_.nextInt() & 0xFFFF) % gai_mine_coords[pg_i][pg_l * 4 + 2];
        int pg_y1 = gai_mine_coords[pg_i][pg_l * 4 + 1] + (rand_.nextInt() & 0xFFFF) % gai_mine_coords[pg_i][pg_l * 4 + 3];
        //
        //  закладываем мину (проверка рядом полученной точки на количество)
        //
        if(map_dynamic[pg_y1][pg_x1] != 0)
            return;
        byte bu_mines = 0;
        for(int pg_x = pg_x1 - 1; pg_x <= pg_x1 + 1; pg_x++)
            for(int pg_y = pg_y1 - 1; pg_y <= pg_y1 + 1; pg_y++)
                if(map_dynamic[pg_y][pg_x] >= 121 && map_dynamic[pg_y][pg_x] <= 123)
                    bu_mines++;
        if(bu_mines < 5)
            map_dynamic[pg_y1][pg_x1] = (short)((rand_.nextInt() & 0xFFFF) % gai_mine_count + 121);
    }


    /**
     * Once per 420 ticks, each idle research building (type 4 or 12) of the opponent gets a random
     * chance against (difficulty + 1) * 4 to start the first upgrade in the opponent's half that
     * is allowed, not forbidden and not yet made. Finding none stops research for the level.
     */
    void performGAIUpgrade()
    {
        if (canv.global_tick % 420 / 10 == 12)
        {
            for (byte un_id = (byte) (canv.gai_clan == 1 ? 51 : 1); (un_id <= ((canv.gai_clan == 1) ? 100 : 50)) && (!gai_upgrades_done); un_id++)
                if (((un[un_id + 5454] + 1 & 0xff) > 1) && ((un[un_id + 5656] == 4) || (un[un_id + 5656] == 12)) && (un[un_id + 6868] < 0))
                {
                    if (rand_.nextInt() % 10 < (rend.difficulty + 1) * 4)
                    {
                        gai_upgrades_done = true;
                        for (int upgrade_id = (canv.gai_clan == 1) ? 24 : 0; (upgrade_id < ((canv.gai_clan == 1) ? 48 : 24)) && (gai_upgrades_done); upgrade_id++)
                            if (((upgrades_made & (1L << upgrade_id)) == 0) && ((upgrades_allowed & (1L << upgrade_id)) != 0) && ((upgrades_forbidden & (1L << upgrade_id)) == 0))
                            {
                                un[un_id + 6868] = (byte) upgrade_id;
                                // 100 is the research progress target; the bit is set here at
                                // once, so a second building never picks the same upgrade.
                                un[un_id + 6767] = 100;
                                upgrades_made |= (1L << upgrade_id);
                                gai_upgrades_done = false;
                            }
                    }
                }
        }
    }

    /**
     * When a base's order tick comes, queues one random unit item in every idle factory of that
     * base whose production type minus 4 matches an active army. Factories whose rally point is
     * still at (left + width - 1, top + height) get the base's next gather point.
     */
    void performGAIOrder()
    {
        for (int clan_i = 0; clan_i < 3; clan_i++)
            if (gai_next_order_tick[clan_i] <= canv.global_tick)
            {
                gai_next_order_tick[clan_i] = canv.global_tick + (4 - rend.difficulty) * 1500 / 4;
                for (int army_i = 0; army_i < 2; army_i++)
                    if (gai_army_set[army_i][clan_i] >= 0)
                    {
                        for (byte un_id = (byte) (canv.gai_clan == 1 ? 51 : 1); un_id <= ((canv.gai_clan == 1) ? 100 : 50); un_id++)
                            if (((un[un_id + 5454] + 1 & 0xff) > 1) && (un[un_id + 6666] == clan_i) && (misc_data[misc_data_off[94] + un[un_id + 5656]] > 3) && (un[un_id + 6767] < 0))
                            {
                                int un_create_type = misc_data[misc_data_off[94] + un[un_id + 5656]] - 4;
                                if (army_i == un_create_type)
                                {
                                    int army_set_curr = gai_army_set[army_i][clan_i];
                                    un[un_id + 6767] = findQueueStart(1);
                                    if (un[un_id + 6767] >= 0)
                                    {
                                        // The unit comes at random from set army_set / 3 of the
                                        // army's list, and the count from entry army_set % 3,
                                        // scaled by the opponent coefficient when difficulty is
                                        // above 0.
                                        bu_queue_type[un[un_id + 6767]] = misc_data[misc_data_off[110 + un_create_type * 2] +
                                                                                    misc_data[misc_data_off[111 + un_create_type * 2] + army_set_curr / 3] +
                                                                                    (rand_.nextInt() & 0xffff) % (misc_data[misc_data_off[111 + un_create_type * 2] + army_set_curr / 3 + 1] -
                                                                                                                  misc_data[misc_data_off[111 + un_create_type * 2] + army_set_curr / 3])];
                                        bu_queue_count[un[un_id + 6767]] = (byte) (misc_data[misc_data_off[114 + un_create_type] + army_set_curr % 3] * ((rend.difficulty > 0) ? troop_coeff_gai : 10) / 10);
                                        bu_queue_bu[un[un_id + 6767]] = un_id;

                                    }

                                    if ((gai_gather_points[clan_i][8] > 0) &&
                                        (un[un_id + 6161] == un[un_id + 6363] + canv.arr_i_byte[18][un[un_id + 5656]] - 1) &&
                                        (un[un_id + 6262] == un[un_id + 6464] + canv.arr_i_byte[19][un[un_id + 5656]]))
                                    {
                                        un[un_id + 6161] = gai_gather_points[clan_i][gai_gather_points[clan_i][9] * 2];
                                        un[un_id + 6262] = gai_gather_points[clan_i][gai_gather_points[clan_i][9] * 2 + 1];
                                        gai_gather_points[clan_i][9] = (byte) ((gai_gather_points[clan_i][9] + 1) % gai_gather_points[clan_i][8]);
                                    }
                                }
                            }
                    }
            }
    }

    /**
     * Each base with an attack set launches one when its tick comes and then waits attack_set *
     * 200 plus up to 199 ticks.
     */
    void performGAIAttack()
    {
        for (int clan_i = 0; clan_i < 3; clan_i++)
            if ((gai_attack_set[clan_i] >= 0) && (gai_next_attack_tick[clan_i] <= canv.global_tick))
            {
                GAIAttackStart(clan_i);
                gai_next_attack_tick[clan_i] = canv.global_tick + gai_attack_set[clan_i] * 200 + (rand_.nextInt() & 0xffff) % 200;
            }
    }

    /**
     * Sends the base's live units that have no rally route and have bits 2 and 4 of 2929 clear
     * along randomly chosen rally routes, drawing a new route every targets_cnt units. The wait
     * tick becomes the longest estimated travel time to the third-last point. It returns early if
     * the base has no routes.
     */
    void GAIAttackStart(int clan_i)
    {
        int unit_cnt = 0, rand_incr_i = 0;
        for (byte un_id = (byte) (canv.gai_clan == 1 ? 51 : 1); un_id <= ((canv.gai_clan == 1) ? 100 : 50); un_id++)
            if ((un[un_id + 1616] > 0) && (un[un_id + 4848] == clan_i))
                unit_cnt++;

        if (unit_cnt == 0)
            return;

        gai_attack_wait_tick[clan_i] = canv.global_tick;

        // With 30 units, the divisor is 2 or 3 at random, so 16 or 11 units share each route.
        int targets_cnt = unit_cnt / Math.max((unit_cnt / 12 + (rand_.nextInt() & 1)), 1) + 1;
        int targets_incr = 0;
        for (byte un_id = (byte) (canv.gai_clan == 1 ? 51 : 1); un_id <= ((canv.gai_clan == 1) ? 100 : 50); un_id++)
            if ((un[un_id + 1616] > 0) && (un[un_id + 4848] == clan_i) && (un[un_id + 4545] == 0) && ((un[un_id + 2929] & 6) == 0))
            {
                if (gai_rally_points_count[clan_i] > 0)
                {
                    if (targets_incr == 0)
                        rand_incr_i = (rand_.nextInt() & 0xffff) % gai_rally_points_count[clan_i];

                    un[un_id + 4646] = -1;
                    int rand_cnt = gai_rally_points_off[clan_i][rand_incr_i + 1] - gai_rally_points_off[clan_i][rand_incr_i];
                    for (int level_i = 0; level_i < rand_cnt; level_i++)
                        un[101 * level_i + 3535 + un_id] = gai_rally_points[clan_i][gai_rally_points_off[clan_i][rand_incr_i] + level_i];
                    un[un_id + 4545] = (byte) (rand_cnt / 2);

                    if (un[un_id + 4545] > 2)
                    {
                        int delta_x = Math.abs(un[(un[un_id + 4545] - 3) * 2 * 101 + 3535 + un_id] - un[un_id + 0]);
                        int delta_y = Math.abs(un[(un[un_id + 4545] - 3) * 2 * 101 + 3636 + un_id] - un[un_id + 101]);
                        // Estimated travel is 7 / 4 of straight steps times the type's straight
                        // step count plus diagonal steps times its diagonal step count.
                        int travel_time = 7 * (Math.abs(delta_x - delta_y) * misc_data[misc_data_off[23] + un_data[0][un[un_id + 2323]]] +
                                               Math.min(delta_x, delta_y) * misc_data[misc_data_off[24] + un_data[0][un[un_id + 2323]]]) / 4;
                        if (gai_attack_wait_tick[clan_i] < canv.global_tick + travel_time)
                            gai_attack_wait_tick[clan_i] = canv.global_tick + travel_time;
                    }

                    targets_incr = (targets_incr + 1) % targets_cnt;
                }
                else
                    return;
            }
    }

    /**
     * Puts a unit of the given type in the first empty slot of the clan at the target cell, which
     * must be empty, and returns its slot, or -1 when the clan has 50 units or the cell is taken.
     * The unit starts with full life and a random heading, gets a fresh incarnation id at 3030,
     * and enters the hash.
     */
    int createUnit(byte un_type, int targ_tile_x, int targ_tile_y, int clan_id, int unit_id)
    {
        if ((clan_stat[clan_id][0] >= 50) || (map_dynamic[targ_tile_y][targ_tile_x] != 0))
            return -1;

        for (byte un_id = (byte) (clan_id * 50 + 1); un_id <= (clan_id + 1) * 50; un_id++)
            if (un[un_id + 1616] == 0)
            {
                un[un_id + 0] = un[un_id + 1717] = (byte) targ_tile_x;
                un[un_id + 101] = un[un_id + 1818] = (byte) targ_tile_y;
                un[un_id + 202] = 0;
                un[un_id + 303] = 0;
                un[un_id + 2323] = un_type;
                un[un_id + 1616] = misc_data[misc_data_off[42] + un_type];
                un[un_id + 404] = un[un_id + 505] = un[un_id + 606] = un[un_id + 707] = un[un_id + 808] = un[un_id + 909] = (byte) (rand_.nextInt() & 7);
                un[un_id + 1111] = 0;
                un[un_id + 1212] = 0;
                un[un_id + 1313] = 0;
                un[un_id + 1414] = 0;
                un[un_id + 4545] = 0;
                un[un_id + 1919] = un[un_id + 2020] = un[un_id + 2121] = un[un_id + 2222] = 0;
                un[un_id + 4949] = un[un_id + 5050] = 0;
                un[un_id + 3030] = canv.curr_add_id;
                canv.curr_add_id++;
                un[un_id + 2424] = 0;
                un[un_id + 4848] = (byte) unit_id;
                un[un_id + 2525] = un[un_id + 2626] = un[un_id + 2727] = 0;
                un[un_id + 5151] = -1;
                un[un_id + 2828] = 0;
                un[un_id + 2929] = 0;

                map_dynamic[targ_tile_y][targ_tile_x] = un_id;
                clan_stat[clan_id][0]++;

                addToHash(un_id);

                return un_id;
            }

        return -1;
    }

    // Spiral search around the start tile for a free tile; the result goes to cna_x/cna_y
    void snailSearch(int perim, int start_x, int start_y)
    {
        // Walks a square spiral outward from the start, not testing the start itself: (1,0),
        // (1,1), (0,1), (-1,1), (-1,0), (-1,-1) and so on, with runs of 1, 1, 2, 2, 3, 3. It stops
        // at the first empty cell, and after perim turns it gives up leaving cna_x and cna_y
        // unchanged.
        byte dir_step = 1, curr_iter = 0, iter_cnt = 1;
        byte[] snail_state = new byte[2];
        while (curr_iter < perim)
        {
            curr_iter++;
            for (byte dir = 0; dir < 2; dir++)
            {
                for (byte change_iter = 0; change_iter < iter_cnt; change_iter++)
                {
                    snail_state[dir] += dir_step;
                    if ((snail_state[0] + start_x >= 0) && (snail_state[0] + start_x < map_w) &&
                        (snail_state[1] + start_y >= 0) && (snail_state[1] + start_y < map_h) &&
                        (map_dynamic[snail_state[1] + start_y][snail_state[0] + start_x] == 0))
                    {
                        cna_x = snail_state[0] + start_x;
                        cna_y = snail_state[1] + start_y;

                        return;
                    }
                }
            }
            dir_step *= -1;
            iter_cnt++;
        }
    }

    /**
     * Removes a dead unit. It restores the cell content under it and any neighbour it had
     * reserved, drops it from own-clan groups, updates statistics, pays the kill bonus to the
     * other clan, and checks the win and loss conditions that depend on counts.
     */
    void eraseUnit(int un_id)
    {
        byte i, j;
        boolean unset_ctx = false;

        un[un_id + 1616] = 0;

        if (map_dynamic[un[un_id + 101]][un[un_id + 0]] == un_id)
            map_dynamic[un[un_id + 101]][un[un_id + 0]] = un[un_id + 4949];
        // Bit 16 with code 127 ahead means a step was in progress, and the reserved cell gets back
        // its saved content from 5050.
        if (((un[un_id + 2828] & 16) != 0) && (map_dynamic[un[un_id + 101] + misc_data[misc_data_off[1] + 8 + un[un_id + 404]]][un[un_id + 0] + misc_data[misc_data_off[1] + un[un_id + 404]]] == 127))
            map_dynamic[un[un_id + 101] + misc_data[misc_data_off[1] + 8 + un[un_id + 404]]][un[un_id + 0] + misc_data[misc_data_off[1] + un[un_id + 404]]] = un[un_id + 5050];

        clan_stat[(un_id - 1) / 50][0]--;

        if ((un_id > canv.own_clan * 50) && (un_id <= (canv.own_clan + 1) * 50))
        {
            // Bits 0..4 of 2929 record group membership; group lists keep their count at entry 50
            // and are closed up after a removal.
            for (i = 0; i <= 4; i++)
                if ((un[un_id + 2929] & (1 << i)) != 0)
                {
                    for (j = 0; j < un_groups[i][50]; j++)
                        if (un_groups[i][j] == un_id)
                        {
                            for (; j < un_groups[i][50] - 1; j++)
                                un_groups[i][j] = un_groups[i][j + 1];
                            un_groups[i][50]--;

                            if (i > 0)
                            {
                                rend.red_flash_tick[i - 1] = 0;

                                if ((rend.group_curr == i) && (un_groups[i][50] <= 0))
                                    rend.group_curr = 0;
                            }

                            break;
                        }
                    if (i == 0)
                        unset_ctx = true;
                }

            rend.red_flash_tick[4] = 0;
        }

        if ((un_id - 1) / 50 == canv.own_clan)
        {
            clan_stat[canv.own_clan][7]++;
            clan_stat[canv.own_clan][9] -= misc_data[misc_data_off[44] + un[un_id + 2323]];
        }
        else
        {
            clan_stat[canv.own_clan][5]++;
            clan_stat[canv.own_clan][9] += misc_data[misc_data_off[43] + un[un_id + 2323]];
        }

        // The other clan earns price * bonus / 100: a unit priced 200 with bonus 20 gives 40.
        clan_stat[((un_id - 1) / 50) ^ 1][4] += mish_data[mish_data_off[5] + un[un_id + 2323]] * un_kill_bonus[((un_id - 1) / 50) ^ 1] / 100;

        if (win_status == 0)
        {
            if (((un_id - 1) / 50 != canv.own_clan) && (win_cond == 0) && (clan_stat[(un_id - 1) / 50][0] <= 0) && (clan_stat[(un_id - 1) / 50][1] <= 0))
                win_status = 1;
            if (((un_id - 1) / 50 == canv.own_clan) && (loss_cond == 0) && (clan_stat[(un_id - 1) / 50][0] <= 0) && (clan_stat[(un_id - 1) / 50][1] <= 0))
                win_status = 2;
        }

        if (unset_ctx)
            rend.setContextType();
    }

    /**
     * Removes a destroyed building: clears its footprint, drops any research in progress,
     * recalculates energy, and checks every win and loss condition that depends on buildings.
     */
    void eraseBuilding(int bu_id)
    {
        int curr_un_id;
        un[bu_id + 5454] = 0;

        if (((un[bu_id + 5656] == 4) || (un[bu_id + 5656] == 12)) && (un[bu_id + 6868] >= 0))
            upgrades_made &= ~(1L << un[pp_j + 6868]);

        for (int i = un[bu_id + 6464]; i < un[bu_id + 6464] + canv.arr_i_byte[19][un[bu_id + 5656]]; i++)
            for (int j = un[bu_id + 6363]; j < un[bu_id + 6363] + canv.arr_i_byte[18][un[bu_id + 5656]]; j++)
                map_dynamic[i][j] = 0;
        clan_stat[(bu_id - 1) / 50][1]--;

        calcEnergy((bu_id - 1) / 50);

        rend.draw_back = 4;

        // Losing an opponent building whose production type % 3 equals 0 reduces its base's count,
        // which gates building, walls and mines there.
        if (((bu_id - 1) / 50 == canv.gai_clan) && (misc_data[misc_data_off[94] + un[bu_id + 5656]] % 3 == 0))
            gai_cc_count[un[bu_id + 6666]]--;

        if ((bu_id - 1) / 50 == canv.own_clan)
            clan_stat[canv.own_clan][8]++;
        else
            clan_stat[canv.own_clan][6]++;

        if (win_status == 0)
        {
            if ((bu_id - 1) / 50 != canv.own_clan)
            {
                if ((win_cond == 0) && (clan_stat[(bu_id - 1) / 50][0] <= 0) && (clan_stat[(bu_id - 1) / 50][1] <= 0))
                    win_status = 1;
                if (win_cond == 1)
                {
                    win_status = 1;
                    for (curr_un_id = (bu_id - 1) / 50 * 50 + 1; curr_un_id <= ((bu_id - 1) / 50 + 1) * 50; curr_un_id++)
                        if (((un[curr_un_id + 5454] + 1 & 0xff) > 1) && (misc_data[misc_data_off[94] + un[curr_un_id + 5656]] % 3 == 0))
                        {
                            win_status = 0;
                            break;
                        }
                }
                // With win_cond above 50, the win needs every one of the enemy clan's first
                // win_cond - 50 slots gone; 53 means slots 1..3 of that clan.
                if (win_cond > 50)
                {
                    win_status = 1;
                    for (curr_un_id = (bu_id - 1) / 50 * 50 + 1; curr_un_id <= (bu_id - 1) / 50 * 50 + win_cond - 50; curr_un_id++)
                        if ((un[curr_un_id + 5454] + 1 & 0xff) > 1)
                        {
                            win_status = 0;
                            break;
                        }
                }
            }
            if ((bu_id - 1) / 50 == canv.own_clan)
            {
                if ((loss_cond == 0) && (clan_stat[(bu_id - 1) / 50][0] <= 0) && (clan_stat[(bu_id - 1) / 50][1] <= 0))
                    win_status = 2;
                if (loss_cond == 1)
                {
                    win_status = 2;
                    for (curr_un_id = (bu_id - 1) / 50 * 50 + 1; curr_un_id <= ((bu_id - 1) / 50 + 1) * 50; curr_un_id++)
                        if (((un[curr_un_id + 5454] + 1 & 0xff) > 1) && (misc_data[misc_data_off[94] + un[curr_un_id + 5656]] % 3 == 0))
                        {
                            win_status = 0;
                            break;
                        }
                }
                if (loss_cond > 50)
                    for (curr_un_id = (bu_id - 1) / 50 * 50 + 1; curr_un_id <= (bu_id - 1) / 50 * 50 + loss_cond - 50; curr_un_id++)
                        if ((un[curr_un_id + 5454] + 1 & 0xff) <= 1)
                        {
                            win_status = 2;
                            break;
                        }
            }
        }
    }


	// check destination; return true if a fire has possibly been made, else false
	boolean checkDestination(int obj_index) {
		// Index 0 checks the movement target and moves the destination onto a visible unit target.
		// Indexes 1..3 check weapon targets and turn the weapon toward them, setting the aimed bit
		// once it faces the target.
		int f_orient = obj_index > 0 ? calcFireOrient(obj_index) : 0;
		int dest_obj = un[pp_j + 1919 + obj_index * 101];
		// These are column offsets: unit targets read positions at 0 and 101, buildings at 5252
		// and 5353.
		short dest_x = dest_obj > 0 ? (short)0 : (short)(5252);
		short dest_y = dest_obj > 0 ? (short)(101) : (short)(5353);
		short dest_life = dest_obj > 0 ? (short)(1616) : (short)(5454);
		short dest_add_id = dest_obj > 0 ? (short)(3030) : (short)(5858);
		dest_obj = Math.abs(dest_obj);
		int dest_dist_origin = calcObjDistance(un[pp_j + 0], un[pp_j + 101]) >> 3;
		boolean dest_xy_in_sight = dest_dist_origin <= un_data[1][un[pp_j + 2323]];
		int dest_dist = calcFireDistance(obj_index);
		boolean dest_in_sight = dest_dist <= un_data[1][un[pp_j + 2323]];

		if (obj_index == 0 && dest_in_sight) {
			if (dest_obj <= 100 && dest_x == 0) {
				un[pp_j + 1717] = un[dest_x + dest_obj];
				un[pp_j + 1818] = un[dest_y + dest_obj];
			}
			pp_u = un_data[3][un[pp_j + 2323]];
		}
		if (obj_index == 0 && dest_in_sight)
			pp_n = dest_dist;
		// Target 127 drops a weapon target that is out of its fire range, together with the base
		// target.
		if (un[pp_j + 1919] == 127 && obj_index > 0 && dest_dist > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]) {
			un[pp_j + 2828] &= ~(1 << (obj_index - 1));
			un[pp_j + 1515] = 0;
			un[pp_j + 1919 + obj_index * 101] = un[pp_j + 1919] = 0;
			return false;
		} else if (dest_obj == 126 && (obj_index > 0 && dest_dist > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]
						|| map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] < 1001
						|| map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] > 1200)
				|| dest_obj <= 100 && (((un[dest_life + dest_obj] + 1 & 0xff) <= 1
								|| un[pp_j + 3131 + obj_index * 101] != un[dest_add_id + dest_obj])
							&& (dest_in_sight || un[pp_j + 1515] <= 0)
							|| dest_xy_in_sight && !dest_in_sight || (obj_index > 0 || ((0x1c000) & (1 << un[pp_j + 2323])) != 0)
							&& (dest_dist > (obj_index > 0 ? fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]] : un_data[3][un[pp_j + 2323]]) || dest_dist <= (0x10000 >> un[pp_j + 2323] & 1))
								|| obj_index > 0 && un[pp_j + 1414] == 1 && !checkFireOrient(f_orient, obj_index))) { // target lost, out of range or not aimable
			if (obj_index > 0) {
				un[pp_j + 2828] &= ~(1 << (obj_index - 1));
			} else {
				un[pp_j + 1515] = 0;
				un[pp_j + 1111] = 0;
				un[pp_j + 1717] = un[pp_j] ;
				un[pp_j + 1818] = un[pp_j + 101];
				pp_n = 0;
				pp_u = 0;
			}
			un[pp_j + 101 * obj_index + 1919] = 0;
			return false;
		}
		if (obj_index != 0 ) {
			if ((un[pp_j + 2828] & 1 << (obj_index - 1)) == 0) {
				un[pp_j + 101 * (obj_index - 1) + 707] = (byte)f_orient;
				if (un[pp_j + 101 * (obj_index - 1) + 404] == un[pp_j + 101 * (obj_index - 1) + 707])
					un[pp_j + 2828] |= 1 << (obj_index - 1);
			} else { // direct orient
				un[pp_j + 101 * (obj_index - 1) + 707] = un[pp_j + 101 * (obj_index - 1) + 404] = (byte)f_orient;
				if (((1 << un[pp_j + 2323]) & (0x403f)) != 0 && un[pp_j + 1414] == 0 && un[pp_j + 2323] < 14)
					un[pp_j + 707] = un[pp_j + 404] = (byte)f_orient;
			}
		}
			
		return true;
	}

	void checkDestinationBu(byte bu_w_type) {
		int dest_obj = un[pp_j + 5757];
		short dest_life = dest_obj > 0 ? (short)(1616) : (short)(5454);
		short dest_add_id = dest_obj > 0 ? (short)(3030) : (short)(5858);
		dest_obj = Math.abs(dest_obj);
		if ((un[dest_life + dest_obj] + 1 & 0xff) <= 1 || un[pp_j + 5959] != un[dest_add_id + dest_obj]
				|| calcFireDistanceBu() > fire_data[1][bu_w_type]) { // target lost or out of range
			un[pp_j + 5757] = 0;
		} else {
			un[pp_j + 7070] = (byte)calcFireOrientBu();
		}	
	}

	// calculate distance for firing
	int calcFireDistance(int obj_index) {
		byte obj_curr = un[pp_j + obj_index * 101 + 1919];
		int dx = (obj_index == 0 || obj_curr > 100 ? un[pp_j + 1717] // boring coordinates
			: (obj_curr > 0 ? un[obj_curr + 0]
					: misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] != 3 ? un[- obj_curr + 5252]
							: putInConstraints(un[pp_j + 0], un[-obj_curr + 6363], un[-obj_curr + 6363] + canv.arr_i_byte[18][un[-obj_curr + 5656]] - 1)
					)
				) - un[pp_j + 0];
		int dy = (obj_index == 0 || obj_curr > 100 ? un[pp_j + 1818] // boring coordinates
			: (obj_curr > 0 ? un[obj_curr + 101 ]
					: misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] != 3 ? un[- obj_curr + 5353]
							: putInConstraints(un[pp_j + 101], un[-obj_curr + 6464], un[-obj_curr + 6464] + canv.arr_i_byte[19][un[-obj_curr + 5656]] - 1)
					)
				) - un[pp_j + 101];
		return (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15 ? (misc_data[misc_data_off[4] + (dy + 15) * 31 + (dx + 15)] & 0xff) >> 3 : 127);
	}

	int calcFireDistanceBu() {
		int dx = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 0] : un[- un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
		int dy = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 101] : un[- un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
		return (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15 ? (misc_data[misc_data_off[4] + ((dy + 15) * 31) + (dx + 15)] & 0xff) >> 3 : 127);
	}

	/* calc firing (attack) orient for weapon obj_index of the current unit
	input: offset X, Y to the target (at most 15 cells each way)
	output: orient (3 bits), 0 if out of reach */
	int calcFireOrient(int obj_index) {
		byte obj_curr = un[pp_j + obj_index * 101 + 1919];
		int dx = (obj_curr > 100 ? un[pp_j + 1717] // boring coordinates
						: (obj_curr > 0 ? un[obj_curr + 0]
								: obj_index != 0 && misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] == 3
										? putInConstraints(un[pp_j + 0], un[-obj_curr + 6363], un[-obj_curr + 6363] + canv.arr_i_byte[18][un[-obj_curr + 5656]] - 1)
										: un[-obj_curr + 5252]
								)
					) - un[pp_j + 0];
		int dy = (obj_curr > 100 ? un[pp_j + 1818] // boring coordinates
						: (obj_curr > 0 ? un[obj_curr + 101]
								: obj_index != 0 && misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] == 3
										? putInConstraints(un[pp_j + 101], un[-obj_curr + 6464], un[-obj_curr + 6464] + canv.arr_i_byte[19][un[-obj_curr + 5656]] - 1)
										: un[-obj_curr + 5353]
								)
					) - un[pp_j + 101];
		return Math.abs(dx) <= 15 && Math.abs(dy) <= 15 ? (misc_data[misc_data_off[4] + (dy + 15) * 31 + (dx + 15)] & 0x07) : 0;
	}

	/* calc firing (attack) orient for the current building */
	int calcFireOrientBu() {
		int dx = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 0] : un[- un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
		int dy = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 101] : un[- un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
		return Math.abs(dx) > 15 || Math.abs(dy) > 15 ? 0 : misc_data[misc_data_off[4] + (dy + 15) * 31 + (dx + 15)] & 0x07;
	}

	/**
	 * True when the circular difference between heading f_orient and the body heading is within
	 * the weapon's tolerance from misc_data_off[40]: headings 7 and 1 differ by min(6, 2) = 2.
	 */
	boolean checkFireOrient(int f_orient, int obj_index) {
		int fire_min = Math.min(f_orient, un[pp_j + 404]);
		int fire_max = Math.max(f_orient, un[pp_j + 404]);
		return Math.min(fire_max - fire_min, fire_min + 8 - fire_max) <= misc_data[misc_data_off[40] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]];
	}

	// calculate everything energy-related
	void calcEnergy(int clan) {
		short n = 0;
		if (pp_i == canv.own_clan)
			n = canv.clan_stat[clan][3];
		canv.clan_stat[clan][3] = 0;
		canv.clan_stat[clan][2] = 0;
		int caen_i, caen_j;
		for (caen_i = clan * 50 + 1; caen_i <= (clan + 1) * 50; caen_i++)
			if ((un[caen_i + 5454] + 1 & 0xff) > 1) { // energy supply
				if (((un[caen_i + 5656] == 1 || un[caen_i + 5656] == 9) && (un[caen_i + 6060] & 1) == 0)) // not broken
					canv.clan_stat[clan][3] += powerplant_energy_supply[clan];
				canv.clan_stat[clan][2] += misc_data[misc_data_off[61] + un[caen_i + 5656]];
			}
		// The own clan flashes when supply rose.
		if (pp_i == canv.own_clan && n < canv.clan_stat[clan][3])
			rend.red_flash_tick[8] = 0;
		for (caen_i = clan * 50 + 1, caen_j = 0; caen_i <= (clan + 1) * 50; caen_i++) {
			if ((un[caen_i + 5454] + 1 & 0xff) > 1) {
				if (misc_data[misc_data_off[61] + un[caen_i + 5656]] + caen_j <= canv.clan_stat[clan][3]) {
					un[caen_i + 7171] = 1;
					caen_j += misc_data[misc_data_off[61] + un[caen_i + 5656]];
				} else
					un[caen_i + 7171] = 0;
			}
		}
	}

	/**
	 * Applies one finished upgrade to the per-level tables, to live units and to clan modifiers.
	 */
	void setUpgrade(int upg) {
		switch (upg) {
			case 0: // squirrels
				un_data[2][1] += 2;
				un_data[2][3] += 2;
				un_data[2][5] += 2;
				unlockUpgrade(1);
				break;
			case 1: // improved hull synth
				unit_regeneration[0][1] /= 3;
				break;

			case 2: // reinforced aerial unit hulls
				fire_data[2][1] -= 2;
				break;

			case 3: // improved AA tank turrets
				fire_data[0][1] += 2;
				un_data[4][1] += 2;
				break;

			case 4: // tank global gouging
				fire_data[0][16] += 4;
				un_data[4][3] += 4;
				break;

			case 5: // helipad (increase the list of available tanks)
				rend.create_curr[1]++;
				unlockUpgrade(6);
				break;
			case 6: // jetlauncher research
				int su_i;
				un_types_curr[3] = 7;
				for (su_i = 1; su_i <= 100; su_i++)
					if (un[su_i + 2323] == 18)
						un[su_i + 2323] = 7;
				for (su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == 18)
						misc_data[su_i] = 7;
				break;
				
			case 7: // improved heli maneuverability
				fire_data[0][11] += 5;
				fire_data[0][13] += 8;
				un_data[4][11] += 5;
				un_data[4][17] += 5;
				un_data[4][9] += 5;
				break;
				
			case 8: // improved heli hulls
				for (su_i = 1; su_i <= 50; su_i++)
					if (((1 << un[su_i + 2323]) & (0x403f)) == 0) { // unit types outside the 0x403f mask
						int diag = (un[su_i + 404] & 1);
						int pw_i = un_data[0][un[su_i + 2323]];
						// Units mid-step get their sub-step counter remapped through the
						// misc_data_off[25 + diag] table before the step table index in un_data[0]
						// drops, so their position stays consistent.
						un[su_i + 1212] = misc_data[misc_data_off[(diag + 25)] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
					}
				un_data[0][7]--;
				un_data[0][18]--;
				un_data[0][9]--;
				un_data[0][11]--;
				un_data[0][17]--;
				un_data[0][13]--;
				un_data[0][16]--;
				unlockUpgrade(9);
				unlockUpgrade(10);
				unlockUpgrade(11);
				unlockUpgrade(12);
				break;
			
			case 9: // heavy heli hulls
				un_data[2][7] += 2;
				un_data[2][18] += 2;
				un_data[2][9] += 2;
				un_data[2][11] += 2;
				un_data[2][17] += 2;
				un_data[2][13] += 2;
				un_data[2][16] += 2;
				break;
			
			case 10: // improved heli synthesizers
				unit_regeneration[0][0] /= 3;
				break;
			
			case 11: // helicopters turret control
				fire_data[2][11] -= 2;
				fire_data[2][13] -= 2;
				break;
				
			case 12: // heavy attackheli research
				byte su_j;
				su_j = 11;
				un_types_curr[5] = su_j;
				for (su_i = 1; su_i <= 100; su_i++)
					if (un[su_i + 2323] == ((byte)(su_j + 6)))
						un[su_i + 2323] = su_j;
				rend.create_icons_[5]++;
				for (su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == ((byte)(su_j + 6)))
						misc_data[su_i] = su_j;
				break;
				
			case 13: // artyhouse research (increase the list of available tanks)
				rend.create_curr[2]++;
				unlockUpgrade(14);
				break;
				
			case 14: // precise gauges research
				fire_data[0][21] += 10;
				fire_data[1][21] += 2;
				un_data[3][16] += 2;
				un_data[4][13] += 5;
				break;
				
			case 15: // fusion research
				powerplant_energy_supply[0] = 8;
				calcEnergy(0);
				break;
				
			case 16: // titanium armor research
				bu_armor[0] = 9;
				break;
				
			case 17: // redoutable walls research
				canv.wall_life[0] += 2;
				rend.bu_create_icons_[15]++;
				rend.wall_obj[0] = 20;
				bu_types_curr[15] = 20;
				break;

			case 18: // epic buildings research
				rend.create_curr[0]++;
				break;
				
			case 19: // counter_stinger research
				bu_counter_limit[1] = 7;
				break;
				
			case 20: // counter_hellfire research
				bu_counter_limit[2] = 7;
				break;
				
			case 21: // discount for new refineries
				bank_income[0] = 120;
				break;
				
			case 22: // more dollars for kill
				un_kill_bonus[0] = 30;
				break;
				
			case 23: // friction disoperator
				rend.building_radius[0] = 25;
				break;

			case 24: // tbr for aerial units
				un_data[2][0]++;
				un_data[2][2]++;
				un_data[2][4]++;
				un_data[2][14]++;
				break;
				
			case 25: // improved grand synth.
				unit_regeneration[1][1] /= 3;
				break;
				
			case 26: // tbr for tanks
				fire_data[0][0]++;
				fire_data[0][2]++;
				fire_data[0][3]++;
				un_data[4][0]++;
				un_data[4][4]++;
				break;
				
			case 27: // improved tank hulls
				for (su_i = 51; su_i <= 100; su_i++)
					if (((1 << un[su_i + 2323]) & (0x403f)) != 0) { // unit types inside the 0x403f mask
						int diag = (un[su_i + 404] & 1);
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data[misc_data_off[(diag + 25)] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
					}
				un_data[0][0]--;
				un_data[0][2]--;
				un_data[0][4]--;
				un_data[0][14]--;
				break;
				
			case 28: // radio tracking
				fire_data[1][15]++;
				un_data[3][2]++;
				un_data[1][2]++;
				break;
				
			case 29: // new attack choppers
				unlockUpgrade(30);
				break;
				
			case 30: // quality juice impact
				fire_data[0][3] += 2;
				fire_data[1][3] += 2;
				un_data[1][14] += 2;
				un_data[3][14] += 2;
				un_data[1][4] += 2;
				un_data[4][4] += 2;
				break;
				
			case 31: // nuclear friction adsorber
				fire_data[0][4]++;
				fire_data[0][5]++;
				un_data[4][6]++;
				un_data[4][8]++;
				break;
				
			case 32: // improved tank turrets
				for (su_i = 51; su_i <= 100; su_i++)
					if (((1 << un[su_i + 2323]) & (0x403f)) == 0) { // unit types outside the 0x403f mask
						int diag = (un[su_i + 404] & 1);
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data[misc_data_off[diag + 25] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
					}
				un_data[0][6]--;
				un_data[0][8]--;
				un_data[0][10]--;
				un_data[0][15]--;
				un_data[0][12]--;
				unlockUpgrade(33);
				unlockUpgrade(34);
				unlockUpgrade(35);
				break;
				
			case 33: // heavy tank hulls
				un_data[2][6]++;
				un_data[2][8]++;
				un_data[2][10]++;
				un_data[2][15]++;
				un_data[2][12]++;
				break;
				
			case 34: // improved kartuzov synth.
				unit_regeneration[1][0] /= 3;
				break;
				
			case 35: // turret traction rollers
				fire_data[2][12] -= 2;
				fire_data[2][14] -= 2;
				break;
				
			case 36: // detect traps
				misc_data[misc_data_off[52] + 10] = 15;
				break;
				
			case 37: // helipad research
				unlockUpgrade(38);
				break;
				
			case 38: // ATGW research
				fire_data[0][20] += 2;
				fire_data[1][20] += 2;
				un_data[1][12] += 2;
				break;
				
			case 39: // thermonuclear research
				powerplant_energy_supply[1] = 8;
				calcEnergy(1);
				break;
				
			case 40: // thorium armor
				bu_armor[1] = 9;
				break;
				
			case 41: // improved mine research
				gai_mine_count = 2;
				break;
				
			case 42: // special mines research
				gai_mine_count = 3;
				break;
				
			case 43: // stingplus research
				bu_counter_limit[4] = 7;
				break;
			
			case 44: // megacounter research
				bu_counter_limit[5] = 7;
				break;
				
			case 45: // more discount for assembly lines
				bank_income[1] = 120;
				break;
				
			case 46: // much more dollars for kill
				un_kill_bonus[1] = 30;
				break;
				
			case 47: // internal energy field
				rend.building_radius[1] = 25;
				break;
		default:
			break;
		}
	}

	/**
	 * Upgrades forbidden by the level or a preset are never unlocked.
	 */
	void unlockUpgrade(int upg) {
		if ((upgrades_forbidden & (((long)1) << upg)) == 0)
			upgrades_allowed |= ((long)1) << upg;
	}

    /**
     * Clamps value to from..to, returning from when the range is empty: (5, 0, 3) gives 3 and (5,
     * 4, 2) gives 4.
     */
    int putInConstraints(int value, int from, int to) {
    	return from > to ? from : value < from ? from : value < to ? value : to;
    }

    /* stores the last search result as an enemy of the given unit; for the base slot it also becomes the movement target */
    void setEnemy(int unitId, int objIndex, boolean warnFriends) {
        // Types without an attack range only alert friends.
        if(un_data[3][un[unitId+2323]]<=0) {
            if(objIndex==0 && warnFriends)
                warnNearbyFriends(un[unitId+0], un[unitId+101], un_data[1][un[unitId+2323]], (unitId-1)/50);
            return;
        }

        // A new weapon target clears that weapon's aimed bit, so it must turn before firing.
        if(objIndex>0 && un[unitId+1919+objIndex*101]!=ss_id)
            un[unitId+2828] &= ~(1<<(objIndex-1));

        un[unitId+1919+objIndex*101] = (byte)ss_id;

        // The incarnation id is stored so that checkDestination notices when the slot is reused.
        if(ss_id<=100)
            un[unitId+3131+objIndex*101] = ss_id>0 ? un[ss_id+3030] : un[-ss_id+5858];

        if(objIndex==0) {
            un[unitId+1717] = (byte)ss_x;
            un[unitId+1818] = (byte)ss_y;
            un[unitId+1111] = 0;
            un[unitId+707] = un[unitId+404];

            if(unitId==pp_j) {
                pp_u = (un[pp_j+1919]!=0 ? (int)un_data[3][un[pp_j+2323]] : 0);
                pp_n = calcFireDistance(0);
            }

            if(warnFriends)
                warnNearbyFriends(un[unitId+0], un[unitId+101], un_data[1][un[unitId+2323]], (unitId-1)/50);
        }
    }

    /* assigns values to internal hash */
    void fillHash() {
        try {
            for(int i = 0; i<5; ++i) {
                for(int j = 0; j<8; ++j) {
                    for(int k = 0; k<8; ++k) hash[i][j][k] = -1;
                }
            }

            for(int i = 0; i<4; ++i) {

                short locX = (short)(i<2 ? 0 : 5252);
                short locY = (short)(i<2 ? 101 : 5353);
                short hp = (short)(i<2 ? 1616 : 5454);

                // misc_data_off[10] and [11] give each group's first and last slot: groups 0 and 1
                // hold units of clan 0 and 1, groups 2 and 3 their buildings. Group 4 stays empty.
                for(int j = misc_data[misc_data_off[10]+i]; j<=misc_data[misc_data_off[11]+i]; ++j)
                    if((un[hp+j]+1&0xFF)>1) {
                        int hashX = un[locX+j]>>4;
                        int hashY = un[locY+j]>>4;
                        int index = j-misc_data[misc_data_off[10]+i];

                        hash_next[i][index] = hash[i][hashY][hashX];
                        hash[i][hashY][hashX] = (byte)index;
                    }
            }
        }
        catch(Exception e) {
            return;
        }
    }

    /**
     * Negative ids are buildings, placed in group clan + 2 by their anchor cell. The bucket is
     * taken from current coordinates, so callers must add after a move and erase before it.
     */
    void addToHash(int unitId) {
        int group;
        int hashX;
        int hashY;

        if(unitId>0) {
            group = (unitId-1)/50;
            hashX = un[unitId+0]>>4;
            hashY = un[unitId+101]>>4;
        }
        else {
            unitId*=-1;
            group = (unitId-1)/50+2;
            hashX = un[unitId+5252]>>4;
            hashY = un[unitId+5353]>>4;

        }

        int index = unitId-misc_data[misc_data_off[10]+group];

        //add to hash
        hash_next[group][index] = hash[group][hashY][hashX];
        hash[group][hashY][hashX] = (byte)index;
    }

    void eraseFromHash(int unitId) {
        int group;
        int hashX;
        int hashY;

        if(unitId>0) {
            group = (unitId-1)/50;
            hashX = un[unitId+0]>>4;
            hashY = un[unitId+101]>>4;
        }
        else {
            unitId*=-1;
            group = (unitId-1)/50+2;
            hashX = un[unitId+5252]>>4;
            hashY = un[unitId+5353]>>4;
        }

        int index = unitId-misc_data[misc_data_off[10]+group];

        // A head match is unlinked directly; otherwise the chain is walked to the predecessor, and
        // a missing entry is only marked -1.
        if(hash[group][hashY][hashX]!=index) {
            for(int i = hash[group][hashY][hashX]; i!=-1; i = hash_next[group][i]) {
                if(hash_next[group][i]==index) {
                    hash_next[group][i] = hash_next[group][index];
                    break;
                }
            }
        }
        else
            hash[group][hashY][hashX] = hash_next[group][index];
        hash_next[group][index] = -1;
    }

    //checks if there are acceptable enemies in neighborhood and if any, sets pp_j's target (base slot and fire slots) to the best of them
    void checkEnemy() {
        if(un_data[3][un[pp_j+2323]]<=0) return;

        // cen_i is a field because findInHash reads it to decide whether the orientation check
        // applies.
        for(cen_i = 0; cen_i<4; ++cen_i) {
            //base slot: search only when not in melee contact and the current target is missing, not a unit or out of range
            if(cen_i!=0 || un[pp_j+1515]<=0 && (un[pp_j+1919]<=0 || un[pp_j+1919]>100 || pp_n>pp_u))
                //fire slots: only existing fire types whose target differs from the base target
                if(cen_i<=0 || misc_data[misc_data_off[34]+un[pp_j+2323]*3+(cen_i-1)]!=-1 && (un[pp_j+1919]==0 || un[pp_j+1919]!=un[pp_j+1919+cen_i*101]) && (un[pp_j+1919]!=0 || un[pp_j+1919+cen_i*101]<=0)) {
                    //drop a building fire target when the base target is a unit
                    if(cen_i>0 && un[pp_j+1919]!=0 && un[pp_j+1919]<=100 && un[pp_j+1919+cen_i*101]>100) {
                        //clear stored enemy mask
                        un[pp_j+2828] &= ~(1<<(cen_i-1));
                        un[pp_j+1919+cen_i*101] = 0;
                    }

                    //search again unless the base target can be shared with this fire slot
                    if(cen_i<=0 || un[pp_j+1919]==0 || pp_n>fire_data[1][misc_data[misc_data_off[34]+un[pp_j+2323]*3+(cen_i-1)]] || un[pp_j+1414]!=0 && !checkFireOrient(calcFireOrient(0), cen_i))
                    {
                        int hash_limit = 4, cen_radius;
                        //with a unit target, search only the unit buckets
                        if(un[pp_j+1919+cen_i*101]!=0 && un[pp_j+1919+cen_i*101]<=100)
                            hash_limit = 2;

                        //fire slots use the fire range, the base slot the larger of sight and attack range unless the unit type is flagged
                        if(cen_i!=0 || (0x1c000&(1<<un[pp_j+2323]))!=0)
                            cen_radius = cen_i>0 ? fire_data[1][misc_data[misc_data_off[34]+un[pp_j+2323]*3+(cen_i-1)]] : un_data[3][un[pp_j+2323]];
                        else
                            cen_radius = Math.max(un_data[1][un[pp_j+2323]], un_data[3][un[pp_j+2323]]);

                        initHashBounds(un[pp_j+0], un[pp_j+101], cen_radius);

                        // Searches the enemy clan's unit group and then its building group (pp_i ^
                        // 1, then + 2); hash_limit 2 limits the search to units.
                        for(ce_i = (pp_i^1); ce_i<hash_limit; ce_i+=2) {
                            ce_l = ce_i;
                            if(findInHash(un[pp_j+0], un[pp_j+101], 0, cen_radius, un_data[3][un[pp_j+2323]])) {
                                setEnemy(pp_j, cen_i, true);
                                break;
                            }
                        }
                    }
                    //share the base target with this fire slot
                    else {
                        if(un[pp_j+1919+cen_i*101]!=un[pp_j+1919])
                            un[pp_j+2828] &= ~(1<<(cen_i-1));
                        un[pp_j+1919+cen_i*101] = un[pp_j+1919];
                        un[pp_j+3131+cen_i*101] = un[pp_j+3131];
                    }
                }
        }
    }

    /**
     * Finds the nearest-weighted enemy unit or building within the weapon's range for building
     * pp_j. It stores the target and its incarnation id and aims. enemy = -1 skips the orientation
     * check.
     */
    void checkEnemyBu(byte buWType) {
        int cen_radius = fire_data[1][buWType];

        initHashBounds(un[pp_j+5252], un[pp_j+5353], cen_radius);

        for(ce_i = (pp_i^1); ce_i<4; ce_i+=2) {
            ce_l = ce_i;
            if(findInHash(un[pp_j+5252], un[pp_j+5353], -1, cen_radius, 0)) {
                un[pp_j+5757] = (byte)ss_id;
                un[pp_j+5959] = ss_id>0 ? un[ss_id+3030] : un[-ss_id+5858];
                un[pp_j+7070] = (byte)calcFireOrientBu();
                break;
            }
        }
    }

    /**
     * Hands the current ss_ search result to idle friends of clan clanTransform within the radius,
     * so ss_id, ss_x and ss_y must be set first.
     */
    void warnNearbyFriends(byte centerX, byte centerY, int sightRadius, int clanTransform) {
        int sight_radius = sightRadius;

        initHashBounds(centerX, centerY, sight_radius);

        ce_l = clanTransform;
        findInHash(centerX, centerY, 1, sight_radius, 0);
    }

    /**
     * Bucket bounds for a square of the given radius, clamped to 0..7: centre 20 with radius 10
     * covers buckets 0..1. Also resets the best distance ce_q.
     */
    void initHashBounds(byte centerX, byte centerY, int sightRadius) {
        ce_q = 127;
        ce_x1 = putInConstraints((centerX-sightRadius)>>4, 0, 7);
        ce_x2 = putInConstraints((centerX+sightRadius)>>4, 0, 7);
        ce_y1 = putInConstraints((centerY-sightRadius)>>4, 0, 7);
        ce_y2 = putInConstraints((centerY+sightRadius)>>4, 0, 7);
    }

    //enemy 0 or -1: picks the best visible target into ss_id, ss_x, ss_y and returns whether one was found
    //enemy 1: gives idle friends in range the current search result as their enemy
    //enemy above 1: sums the life of units in range and returns true once it reaches enemy
    boolean findInHash(byte centerX, byte centerY, int enemy, int sightRadius, int undergo) {
        // Groups 0 and 1 are units, 2 and 3 buildings; buildings are measured to their footprint
        // cell nearest the centre.
        short locX = (short)(ce_l<2 ? 0 : 5252);
        short locY = (short)(ce_l<2 ? 101 : 5353);
        short hp = (short)(ce_l<2 ? 1616 : 5454);

        int aim_weight_curr = -1;

        if(enemy!=1) {
            ss_id = 0;
        }

        for(ce_j = ce_x1; ce_j<=ce_x2; ++ce_j) {
            for(ce_k = ce_y1; ce_k<=ce_y2; ++ce_k) {
                for(ce_m = hash[ce_l][ce_k][ce_j]; ce_m>=0; ce_m = hash_next[ce_l][ce_m]) {
                    ce_n = ce_m+misc_data[misc_data_off[10]+ce_l];

                    ce_x = ce_l>=2 ? putInConstraints(centerX, un[ce_n+6363], un[ce_n+6363]+canv.arr_i_byte[18][un[ce_n+5656]]-1) : (int)un[ce_n+locX];
                    ce_y = ce_l>=2 ? putInConstraints(centerY, un[ce_n+6464], un[ce_n+6464]+canv.arr_i_byte[19][un[ce_n+5656]]-1) : (int)un[ce_n+locY];

                    //leave out units out of sight
                    if((canv.PORT_FOG>=2 || ((canv.dark_fog[1][ce_x>>5][ce_y]>>(ce_x&31))&1)!=0)
                            && (canv.PORT_FOG!=2 || ((canv.dark_fog_cast[ce_x>>5][ce_y]>>(ce_x&31))&1)!=0))
                    {
                        ce_dx = ce_x-centerX;
                        ce_dy = ce_y-centerY;
                        //receive distance from derived matrix
                        ce_r = (misc_data[misc_data_off[4]+(ce_dy>=-15&&ce_dy<=15?ce_dy+15:0)*31+(ce_dx>=-15&&ce_dx<=15?ce_dx+15:0)]&0xFF)>>3;

                        if(enemy<=0) {
                            //skip units with life 0 or -1 and those out of range
                            if((un[ce_n+hp]+1&0xFF)>1 && ce_r<=sightRadius
                                    //leave out those out of fire orientation for units requiring a specific orientation
                                    && (enemy<0 || cen_i==0 || un[pp_j+1414]==0 || checkFireOrient(misc_data[misc_data_off[4]+(ce_dy+15)*31+15+ce_dx]&7, cen_i)))
                            {
                                // Reorders distance r within radius R so that 0 and 1 rank last.
                                // With R = 5, distances 2..5 become 0..3, while 0 becomes 4 and 1
                                // becomes 5.
                                ce_r = (ce_r+sightRadius-1)%(sightRadius+1);

                                int aim_weight;
                                if(ce_l<2)
                                {
                                    // Units weigh their type's misc_data_off[42] value, armed
                                    // buildings 1 and unarmed ones 0.
                                    aim_weight = misc_data[misc_data_off[42]+un[ce_n+2323]];
                                }
                                else
                                {
                                    if(misc_data[misc_data_off[60]+un[ce_n+5656]]>=0)
                                    {
                                        aim_weight = 1;
                                    }
                                    else aim_weight = 0;
                                }

                                //a higher weight wins, an equal weight wins when closer
                                if(aim_weight>aim_weight_curr || (ce_r<ce_q && aim_weight==aim_weight_curr))
                                {
                                    ce_q = ce_r;
                                    aim_weight_curr = aim_weight;

                                    ss_x = ce_l>=2 && undergo>1 ? (int)un[ce_n+locX] : ce_x;
                                    ss_y = ce_l>=2 && undergo>1 ? (int)un[ce_n+locY] : ce_y;
                                    // Group bit 1 negates the slot, so building hits are returned
                                    // as negative ids.
                                    ss_id = ce_n*(1-(ce_l&0xFE));
                                }
                            }
                        }
                        else if(enemy==1) {
                            if(ce_r<=sightRadius && un[ce_n+1515]<=0 && un[ce_n+1919]==0 && (un[ce_n+2929]&0x60)==0)
                                setEnemy(ce_n, 0, false);
                        }
                        else {
                            if(ce_r<=sightRadius) {
                                ss_id += un[ce_n+1616];
                                if(ss_id>=enemy)
                                    return true;
                            }
                        }
                    }
                }
            }
        }

        // True for search modes 0 and -1 when something was found. The alert mode 1 always returns
        // false, and a life sum that never reaches its threshold returns false.
        return enemy<=1 && ce_q<127;
    }

    ///////////////////////////////////////////////

    void clearFog() {
        if(canv.cheat_map_open) return;

        //clear fog map
        for(int i = 0; i<4; ++i)
            for(int j = 0; j<128; ++j) canv.dark_fog[1][i][j] = 0;

        //get sight of all living units in own clan
        for(int p = canv.own_clan*50+1; p<=(canv.own_clan+1)*50; ++p) if(un[p+1616]!=0) clearFogArea(un[p+0], un[p+101], un_data[1][un[p+2323]]);
        //reveal the cells of enemy units with any of the low flag bits at 2828 set
        for(int p = (canv.own_clan^1)*50; p<=((canv.own_clan^1)+1)*50; ++p) if(un[p+1616]!=0 && (un[p+2828]&7)!=0) clearFogArea(un[p+0], un[p+101], 0);

        //get sight of all buildings of own clan
        for(int p = canv.own_clan*50+1; p<=(canv.own_clan+1)*50; ++p) if(un[p+5454]!=0) clearFogArea(un[p+5252], un[p+5353], bu_type_sight[un[p+5656]]);
        //reveal enemy buildings that currently have a target
        for(int p = (canv.own_clan^1)*50; p<=((canv.own_clan^1)+1)*50; ++p) if(un[p+5454]!=0 && un[p+5757]!=0) clearFogRect(un[p+6363], un[p+6464], canv.arr_i_byte[18][un[p+5656]], canv.arr_i_byte[19][un[p+5656]]);

        //open special zones
        if(fog_open_tick>=0) {
            clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
            if(++fog_open_tick>=13) fog_open_tick = -1;
        }


        //copy current sight to the explored fog layer
        for(int i = 0; i<4; ++i)
            for(int j = 0; j<128; ++j) canv.dark_fog[0][i][j] |= canv.dark_fog[1][i][j];

    }

    /**
     * Clears rows y - r .. y + r, each centred on x with a width from the misc_data_off[6] and [7]
     * tables, capped at 2r + 1. Rows above the map are skipped, and the first row past the bottom
     * ends the loop.
     */
    void clearFogArea(int initX, int initY, int radius) {
        for(cfa_i = 0; cfa_i<=(radius<<1); ++cfa_i)
            if(initY-radius+cfa_i>=0) {
                if(initY-radius+cfa_i>=map_h) return;
                cfa_l = Math.min(misc_data[misc_data_off[6]+15-radius+cfa_i]-misc_data[misc_data_off[7]+radius], (radius<<1)+1);
                clearFogLine(initX-(cfa_l>>1), initY-radius+cfa_i, cfa_l);
            }
    }

    void clearFogRect(int initX, int initY, int w, int h) {
        for(cfa_i = 0; cfa_i<h; ++cfa_i)
            if(cfa_i+initY>=0) {
                if(cfa_i+initY>=map_h) return;
                clearFogLine(initX, cfa_i+initY, w);
            }
    }

    /**
     * Sets length bits starting at column initX in the four 32-column words of row initY. Start 30
     * with length 5 sets bits 30..31 of word 0 and bits 0..2 of word 1. Length must stay below 32
     * because Java shift counts wrap.
     */
    void clearFogLine(int initX, int initY, int length) {
        int mask = (1<<length)-1;

        //go through all 4 relevant 32-bit columns
        for(cfa_j = 0; cfa_j<4; ++cfa_j) {
            cfa_k = 0;

            //check area to clear
            if(initX>=cfa_j<<5) {
                if(initX<(cfa_j+1)<<5) cfa_k = mask<<(initX-(cfa_j<<5));
            }
            else {
                if(initX+length>=cfa_j<<5) cfa_k = mask>>((cfa_j<<5)-initX);
            }

            if(cfa_k!=0) {
                if(canv.PORT_FOG<2) canv.dark_fog[fog_layer][cfa_j][initY] |= cfa_k;
                else canv.dark_fog_cast[cfa_j][initY] |= cfa_k;
            }
        }
    }

    /**
     * Script number for unit type x in state y, from un_type_scripts.
     */
    short getScen(int x, int y) {
        return un_type_scripts[x][y];
    }

    /**
     * First sprite of crater type a.
     */
    short getFunnel(int a) {
        return funnel_type_spr[a];
    }
}
