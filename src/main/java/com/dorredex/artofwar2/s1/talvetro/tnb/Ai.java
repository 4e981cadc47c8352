/*
 * Simulates a two-clan real-time battle on a grid of up to 128 by 128 cells and drives the
 * scripted computer opponent. performPeople is the per-tick entry: every tenth tick it runs
 * performGAI, then takes each unit slot of both clans through animation, regeneration, reloading,
 * targeting, path planning and walking, and ends in performBuildings, which handles buildings,
 * shots and effects and advances global_tick. State is shared through the flat byte array un,
 * where field f of slot n sits at n plus a multiple of 101, and through map_dynamic, whose cell
 * values separate free ground, units, buildings, mines and walls. levelInit must run before a
 * level's first tick.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;
import java.util.Random;

// Battle AI: route building, obstacle checks, per-unit turn handling and movement.
/**
 * Computer opponent for a campaign. Each call of performGAI runs the periodic base jobs
 * (buildings, walls, mines, upgrades), then any script commands that are due, then orders and
 * attacks.
 */
// battle core
// contains routines to handle various battle-related processes
// and fields to store common battle-related data

// Battle AI: enemy checks, hash-grid searches for units and buildings, and fog clearing.
// Members used here but declared elsewhere in the class:
//   int calcFireDistance(int obj_index)
//   int calcFireOrient(int obj_index)
//   int calcFireOrientBu()
//   boolean checkFireOrient(int f_orient, int obj_index)
//   int putInConstraints(int value, int from, int to)
public class Ai
{
    public static String strNULL = null;
    public static String[] strDefenceParamID = null;
    public static boolean bDEFENCE111 = false;

    /**
     * Values of a unit's scenario byte at offset 1414: processScenario ends a siege switch when
     * the value is 3, and any value from 10 up selects a death script counted from 231.
     */
    static final byte SCEN_STOP = 0;
    static final byte SCEN_WALK = 1;
    static final byte SCEN_DIE = 2;
    static final byte SCEN_SIEGE = 3;
    static final byte SCEN_DIE_FROM = 10;
    static final boolean DEBUG = false;
    static final boolean DEBUG_FIRE = false;
    static final boolean DEBUG_PATH = false;
    static final boolean DEBUG_BOOM = false;
    /**
     * Same bias that processShots adds to a shot's horizontal sub-cell offset before dividing by
     * the 30-unit cell width, so negative offsets also round to the nearest cell; H_SPEED plays
     * the same part for the 20-unit cell height.
     */
    private static final short W_SPEED = 3000;
    static final int GAI_ARMY_INTERVAL = 1500;
    static final int GAI_BU_INIT_INTERVAL = 200;
    static final int GAI_BU_AFTER_INTERVAL_EASY = 800;
    static final int GAI_BU_AFTER_INTERVAL_HARD = 300;
    static final int GAI_WALLS_INTERVAL = 200;
    static final byte GAI_GATHER_MAX = 8;
    static final int GAI_MINES_INTERVAL = 100;
    static final int GAI_UPGRADE_INTERVAL = 420;
    static final byte GAI_BASE_COUNT = 3;
    static final int GAI_BASE_COORDS_MAX = 20;
    static final int GAI_MINE_COORDS_MAX = 40;
    static final int GAI_WALL_COORDS_MAX = 40;
    static final int GAI_BASEAREA_COORDS_MAX = 8;
    static final byte GAI_SCRIPT_MAX = 100;
    static final int MAP_W = 128;
    static final int MAP_H = 128;
    private static final byte MAX_SPEED = 100;
    private static final byte UNIT_CLAN_COUNT = 50;
    /**
     * Bit set over unit type numbers, tested as 1 << type & mask: bits 14 to 16 are the three
     * siege-mode types, which calcOptimizedPath never moves; the literal 114688 elsewhere is the
     * same set.
     */
    static final int unit_unmovable = 0x1c000;
    /**
     * Bits 0 to 5 and 14 of this type mask mark infantry types; the literal 0x403f or 16447
     * elsewhere is the same set.
     */
    static final int unit_infantry = 0x403f;
    static final int unit_fire_sit = 0xf;
    /**
     * Only bit 16, the torrent siege mode: generateShot doubles its one-cell shot deltas and
     * checkDestination drops its targets at distance 1 or less.
     */
    static final int unit_minradius = 0x10000;
    /**
     * Enemy types a unit may step over (same set as unit_infantry) and, on the next line, the
     * types that may do the stepping, bits 7 to 13; checkObstacle and performPeople4 need both
     * conditions to hold.
     */
    static final int step_over_obj = 16447;
    static final int step_over_subj = 16256;
    static final byte UN_TYPE_INFANTRY_REB = 0;
    static final byte UN_TYPE_INFANTRY_CONF = 1;
    static final byte UN_TYPE_GRENADEER_REB = 2;
    static final byte UN_TYPE_GRENADEER_CONF = 3;
    static final byte UN_TYPE_SNIPER = 4;
    static final byte UN_TYPE_FIREBAT = 5;
    static final byte UN_TYPE_COYOTE = 6;
    static final byte UN_TYPE_FORTRESS = 7;
    static final byte UN_TYPE_ARMADILLO = 8;
    static final byte UN_TYPE_HAMMER = 9;
    static final byte UN_TYPE_RHINO = 10;
    static final byte UN_TYPE_ZEUS = 11;
    static final byte UN_TYPE_PORCUPINE = 12;
    static final byte UN_TYPE_TORRENT = 13;
    static final byte UN_TYPE_SNIPER_SIEGE_MODE = 14;
    static final byte UN_TYPE_RHINO_SIEGE_MODE = 15;
    static final byte UN_TYPE_TORRENT_SIEGE_MODE = 16;
    static final byte UN_TYPE_ZEUS_PRIME = 17;
    static final byte UN_TYPE_FORTRESS_PRIME = 18;
    static final byte UN_TYPE_TXT_COUNT = 14;
    private static final byte WALL_CHECK_DEV = 10;
    static final byte cc_ellipsis = 8;
    static final short char_to_row = 133;
    static final short char_to_col = 134;
    static final short num_row = 135;
    static final short num_col = 136;
    static final short char_to_row_en = 137;
    static final short char_to_col_en = 138;
    static final short misc_data_count = 139;
    private static final short H_SPEED = 2000;
    private static final byte BOOM_COORD_DX = 1;
    private static final byte BOOM_COORD_DX1 = 3;
    static final byte ATTACK = 0;
    static final byte WAIT = 1;
    static final byte STATUS_NONE = 0;
    static final byte STATUS_WIN = 1;
    static final byte STATUS_LOSS = 2;
    static final byte EXPLOSION_NONE = -1;
    static final byte EXPLOSION_SCORPIO = 0;
    static final byte EXPLOSION_FROG = 1;
    static final byte EXPLOSION_LIZARD = 2;
    static final byte BU_ARMOR = 8;
    static final byte BU_ARMOR_UPG = 9;
    static final byte BU_COUNTER_LIMIT_BASE = 10;
    static final byte BU_COUNTER_LIMIT_UPG = 7;
    static final byte BU_QUEUE_COUNT = 60;
    /**
     * Row width of the distance table that generateShot reads at misc_data_off[5] + |dy| * 21 +
     * |dx|.
     */
    static final byte DIST_SIZE = 21;
    static final byte FIRE_FIRE_TYPE = 10;
    static final byte FIRE_PARABOLIC_BASE = 15;
    static final byte FIRE_SPLASH_DIVIDER = 12;
    static final byte FIRE_SPLASH_RADIUS = 1;
    static final byte FIRE_TOWER_HEIGHT = 15;
    static final byte FIRE_TYPE_EXPLOSION = 22;
    static final int FLASH_ATTACK_LIMIT = 200;
    static final byte FOG_VIEW_CENTER = 15;
    static final byte PANEL_TOP_H = 15;
    static final byte PANEL_BOTTOM_H = 15;
    static final byte PATH_UNDERGO_RANGE = 5;
    static final byte TRACE_COUNT = 4;
    static final byte TRACE_STEPS_ON_RIB = 7;
    // Offsets into the packed game data tables
    static final byte unit_types = 92;
    static final byte bu_types = 93;
    static final byte bu_creator = 94;
    static final byte create_icons = 124;
    static final byte bu_create_icons = 125;
    static final byte bu_create_sets = 95;
    static final byte bu_create_sets_off = 96;
    static final byte bu_create1_sets = 101;
    static final byte bu_create1_sets_off = 102;
    static final byte un_inf_create1_sets = 0x67;
    static final byte un_inf_create1_sets_off = 104;
    static final byte un_inf_create_sets = 0x61;
    static final byte un_inf_create_sets_off = 98;
    static final byte un_tech_create_sets = 99;
    static final byte un_tech_create_sets_off = 100;
    static final byte un_tech_create1_sets = 0x69;
    static final byte un_tech_create1_sets_off = 106;
    static final byte gai_base_sets = 0x6b;
    static final byte gai_base_sets_off = 108;
    static final byte gai_un_inf_order_sets = 110;
    static final byte gai_un_inf_order_sets_off = 111;
    static final byte gai_un_tech_order_sets = 112;
    static final byte gai_un_tech_order_sets_off = 113;
    static final byte gai_un_inf_order_count = 114;
    static final byte gai_un_tech_order_count = 115;
    static final byte troop_c1_inf_type = 0x74;
    static final byte troop_c1_inf_type_off = 117;
    static final byte troop_c1_tech_type = 0x76;
    static final byte troop_c1_tech_type_off = 119;
    static final byte troop_c2_inf_type = 120;
    static final byte troop_c2_inf_type_off = 121;
    static final byte troop_c2_tech_type = 0x7a;
    static final byte troop_c2_tech_type_off = 0x7b;
    static final byte bu_military_type = 109;
    static final short level_bu_create_sets = 129;
    static final byte fog_view_size = 6;
    static final byte fog_view_decr = 7;
    static final byte FOG_OPEN_LIMIT = 13;
    byte fog_open_radius;
    /**
     * -1 when idle; reset to 0 by each hit on the player's clan and counted to 200 in
     * performBuildings, so the red attack flash restarts only after 200 ticks without a hit.
     */
    int flash_attack_counter;
    /**
     * Tick at which the last script command ran; the next command waits until global_tick reaches
     * this plus ten times its delay byte.
     */
    int gai_last_command_tick;
    int gai_script_pos;
    //переменные позиции в сценарии и его повторения
    int gai_script_count;
    /**
     * How many times command 23 has already jumped back to its label 22; reset when the requested
     * count is reached.
     */
    int gai_script_loop;
    static final byte step_off = 20;
    static final byte step_count = 23;
    static final byte step_decr = 25;
    /**
     * Death animation pool of 100 slots with index 0 unused: rows 0 to 3 hold cell and offset, row
     * 4 the animation tick or -1 when free, row 5 the unit id; un_death_scen holds the script.
     */
    private byte[][] un_death;
    private short[] un_death_scen;
    /**
     * Shot ring buffer over the 400 fire_* slots: fire_from is the oldest live index and
     * fire_count the number in use, so the next shot goes to (fire_from + fire_count) % 400.
     */
    int fire_count;
    int fire_from;
    /**
     * Timer, centre and radius of a scripted fog opening from command 37; the tick is -1 when
     * idle, and clearFog keeps reopening the area until it reaches 13.
     */
    byte fog_open_tick;
    byte fog_open_x;
    byte fog_open_y;
    static final byte POWERPLANT_ENERGY_SUPPLY = 6;
    static final byte POWERPLANT_ENERGY_SUPPLY_UPG = 8;
    static final byte BANK_INCOME_BASE = 100;
    static final byte BANK_INCOME_UPG = 120;
    static final byte UN_PRICE_DECR_BASE = 10;
    static final byte UN_PRICE_DECR_UPG = 9;
    static final byte UN_KILL_BONUS_BASE = 20;
    static final byte UN_KILL_BONUS_UPG = 30;
    static final byte UN_KILL_BONUS_MAX = 100;
    static final byte UPG_C1_ENERGY_SUITE = 0;
    static final byte UPG_C1_BIO_SUITE = 1;
    static final byte UPG_C1_INF_FIRE_RATE = 2;
    static final byte UPG_C1_HARD_BULLETS = 3;
    static final byte UPG_C1_SMALL_ROCKS = 4;
    static final byte UPG_C1_LAVA_MIX = 5;
    static final byte UPG_C1_FLAMETHROWER = 6;
    static final byte UPG_C1_HEAVY_SHELLS = 7;
    static final byte UPG_C1_TOP_GEAR = 8;
    static final byte UPG_C1_ENERGY_SHIELD = 9;
    static final byte UPG_C1_DAMAGE_DIAG = 10;
    static final byte UPG_C1_FAST_RELOAD = 11;
    static final byte UPG_C1_ZEUS_ROCKS = 12;
    static final byte UPG_C1_TORRENT_PRIME = 13;
    static final byte UPG_C1_TORRENT_SUPERB = 14;
    static final byte UPG_C1_HEAVY_GENERATOR = 15;
    static final byte UPG_C1_TITAN_COVER = 16;
    static final byte UPG_C1_WALL_ARMOR = 17;
    static final byte UPG_C1_RADAR = 18;
    static final byte UPG_C1_INF_TRAIN = 19;
    static final byte UPG_C1_MODERN_CONV = 20;
    static final byte UPG_C1_FIN_DEPART = 21;
    static final byte UPG_C1_MOTIVATION = 22;
    static final byte UPG_C1_BUILD_RADIUS = 23;
    static final byte UPG_C1_COUNT = 24;
    static final byte UPG_C2_TITAN_JACKET = 24;
    static final byte UPG_C2_FIRST_AID = 25;
    static final byte UPG_C2_LOW_RECOIL = 26;
    static final byte UPG_C2_DOPING = 27;
    static final byte UPG_C2_SMALL_ROCKS = 28;
    static final byte UPG_C2_SNIPER_SIGHT = 29;
    static final byte UPG_C2_SNIPER_RIFLE = 30;
    static final byte UPG_C2_MACHINE_GUN = 31;
    static final byte UPG_C2_TOP_GEAR = 32;
    static final byte UPG_C2_TITAN_ARMOR = 33;
    static final byte UPG_C2_REPAIR_COMPL = 34;
    static final byte UPG_C2_TRUE_VISION = 35;
    static final byte UPG_C2_SIEGE_MODE = 36;
    static final byte UPG_C2_PORCUPINE_PRIME = 37;
    static final byte UPG_C2_PORCUPINE_SUPERB = 38;
    static final byte UPG_C2_HEAVY_GENERATOR = 39;
    static final byte UPG_C2_BUILD_COVER = 40;
    static final byte UPG_C2_MINE_FROG = 41;
    static final byte UPG_C2_MINE_LIZARD = 42;
    static final byte UPG_C2_INF_TRAIN = 43;
    static final byte UPG_C2_MODERN_CONV = 44;
    static final byte UPG_C2_PROPAGANDA = 45;
    static final byte UPG_C2_MOTIVATION = 46;
    static final byte UPG_C2_BUILD_RADIUS = 47;
    static final byte UPG_COUNT = 48;
    static final byte UPG_COUNT_BYTE = 6;
    static final byte GAI_COMMAND_SET_ARMY = 20;
    static final byte GAI_COMMAND_SET_ATTACK = 21;
    static final byte GAI_COMMAND_LOOP_START = 22;
    static final byte GAI_COMMAND_LOOP_END = 23;
    static final byte GAI_COMMAND_SET_WIN = 24;
    static final byte GAI_COMMAND_SET_LOST = 25;
    static final byte GAI_COMMAND_SET_GATHER_POINT = 26;
    static final byte GAI_COMMAND_SET_TROOP = 27;
    static final byte GAI_COMMAND_SET_DIALOG = 28;
    static final byte GAI_COMMAND_SET_OBJECTIVES = 29;
    static final byte GAI_COMMAND_STOP_ARMY = 30;
    static final byte GAI_COMMAND_STOP_ATTACK = 31;
    static final byte GAI_COMMAND_SET_BASE = 32;
    static final byte GAI_COMMAND_SET_WALLS = 33;
    static final byte GAI_COMMAND_SET_FINAL_DIALOG = 34;
    static final byte GAI_COMMAND_MOVE_TROOP = 35;
    static final byte GAI_COMMAND_SHOW = 36;
    static final byte GAI_COMMAND_OPEN_MAP = 37;
    static final byte GAI_COMMAND_TROOP_SIZE = 38;
    static final byte GAI_COMMAND_SET_TUTORIAL = 39;
    static final byte GAI_RALLY_COUNT = 10;
    private static final byte GAI_ATTACK_GROUP_SIZE = (byte) 12;
    // Layout of one AI script record
    static final byte GAI_SCRIPT_COUNT = 6;
    static final byte GAI_SCRIPT_COMMAND = 0;
    static final byte GAI_SCRIPT_X = 1;
    static final byte GAI_SCRIPT_Y = 2;
    static final byte GAI_SCRIPT_PARAM = 3;
    static final byte GAI_SCRIPT_DELAY = 4;
    static final byte GAI_SCRIPT_BASE = 5;
    static final byte GAI_THINK = 10;
    static final byte EL_PW = 15;
    static final byte EL_PH = 10;
    static final byte EL_W = 30;
    static final byte EL_H = 20;
    static final byte PATH_RECALC_COUNT = 5;
    static final byte TRACE_SMOKE_COUNT = 7;
    static final byte TRACE_SMOKE_SMALL_STEP = 4;
    static final byte TRACE_SMOKE_BIG_STEP = 4;
    static final byte FIRE_GUIDE_STEP = 2;
    static final byte octant_dir = 0;
    static final byte dir_cells = 1;
    static final byte way_to_dir = 2;
    static final byte offset_to_dir = 3;
    static final byte fire_dir_matrix = 4;
    static final byte fire_dist_matrix = 5;
    static final byte MATRIX_SIZE = (byte) 31;
    static final byte MATRIX_XY = (byte) 15;
    /**
     * Running length of the path assembled by calcOptimizedPath from several calcPath segments,
     * which is also where the next segment starts writing.
     */
    private byte opt_path_len;
    private byte opt_cells_count;
    byte curr_octant;
    byte curr_dir;
    static final byte regeneration_init = 16;
    /**
     * Next shot in the same screen cell of map_fire, so several shots in one cell form a list
     * ended by -1.
     */
    short[] fire_next = new short[400];
    static final short FIRE_COUNT = 400;
    private static final byte HASH_W = 8;
    private static final byte HASH_H = 8;
    private static final byte HASH_WH = 16;
    static final byte hash_from = 10;
    static final byte hash_to = 11;
    static final byte back_redraw_off = 12;
    static final byte firebat_off = 13;
    static final byte firebat_beam_length = 14;
    static final byte boom_coords = 15;
    static final byte un_price = 5;
    static final byte bu_price = 6;
    static final byte upg_price = 7;
    static final byte save_bits = 8;
    static final byte save_add = 9;
    static final byte minimap_values = 3;
    static final byte siege_life = 4;
    static final byte mish_data_count = 9;
    static final byte fire_angle_tan = 0;
    static final int fire_type_parabolic = 0;
    static final int fire_type_multishot = 1011;
    static final byte un_type_speed = 27;
    static final byte un_type_sight = 28;
    static final byte un_armor = 29;
    static final byte un_undergo = 30;
    static final byte un_damage = 31;
    static final byte un_rotate_speed = 32;
    static final byte un_rotate_inc = 33;
    static final byte un_fire_type = 34;
    static final byte fire_damage = 35;
    static final byte fire_distance = 36;
    static final byte fire_tick_limit = 37;
    static final byte fire_velocity = 38;
    static final byte fire_deviation = 39;
    static final byte fire_angle = 40;
    static final byte infantry_off = 41;
    static final byte un_life = 42;
    static final byte un_points = 43;
    static final byte fire_shot_tick = 45;
    static final byte fire_anim_len = 46;
    static final byte fire_splash_type = 47;
    static final byte fire_shell_type = 48;
    static final byte fire_rocket_type = 49;
    static final byte fire_parabolic = 50;
    static final byte fire_dir_divide = 51;
    static final byte un_siege_to_type = 52;
    static final byte un_body_type_to_tick = 53;
    static final byte un_tick_body_not_firing = 54;
    static final byte un_tick_body_firing = 55;
    static final byte un_type_square = 56;
    static final byte un_radar_sprite = 57;
    static final byte un_context_type = 58;
    static final byte bu_life = 59;
    static final byte bu_weapon = 60;
    static final byte bu_energy = 61;
    static final byte bu_center_off = 62;
    static final byte bu_fire_area = 63;
    static final byte bu_funnel_type = 64;
    static final byte bu_sight = 65;
    static final byte group_hotkeys = 66;
    static final byte group_from_keys = 67;
    static final byte explosion_damage = 68;
    static final byte explosion_range = 69;
    static final byte explosion_scorpio_decr = 70;
    static final byte explosion_frog_decr = 71;
    static final byte explosion_lizard_decr = 72;
    static final byte minimap_color_r = 73;
    static final byte minimap_color_g = 74;
    static final byte minimap_color_b = 75;
    static final byte minimap_color_r_shade = 76;
    static final byte minimap_color_g_shade = 77;
    static final byte minimap_color_b_shade = 78;
    static final byte map_color_type = 79;
    static final byte menu_lines = 80;
    static final byte menu_lines_off = 81;
    static final byte menu_header = 82;
    static final byte menu_next = 83;
    static final byte menu_next_text = 84;
    static final byte menu_prev = 85;
    static final byte menu_prev_pos = 86;
    static final byte menu_back = 87;
    static final byte menu_back_ignore = 88;
    static final byte menu_text = 89;
    static final byte menu_lsk = 90;
    static final byte menu_rsk = 91;
    static final short licence_un_max = 130;
    static final short licence_bu_max = 131;
    static final short licence_level_max = 132;
    static final short upg_level_forbidden = 128;
    static final byte upg_level_made = 127;
    static final byte wall_codes = 2;
    static final byte red_flash_anim_length = 126;
    static final short dialog_off = 139;
    static final short dialog_type = 140;
    static final short dialog_speaker = 141;
    /**
     * Whether the previous and current cell of the route scan in prepareRoute are obstacles, which
     * is how entries into and exits from an obstacle are spotted.
     */
    byte cell_obst;
    byte cell_obst_prev;
        // challenge battle loss condition. follows rules of win condition for own clan
    byte loss_cond;
    byte win_tick;
    static final byte WINTICK_LIMIT = (byte) 50;
    //условия и состояние победы
        // battle over status:
        // 0 - no winner yet
        // 1 - win
        // 2 - loss
    byte win_status;
        // supply these two with bit masks of available and forbidden upgrades
    long upgrades_allowed;
    long upgrades_forbidden;
        // upgrades made by GAI
    long upgrades_made;
    byte[] bu_types_curr;
    byte[] bu_type_sight;
    byte objectives_curr;
    // начальная настройка баз
    byte[][] gai_base_bu;
    //запас юнитов при генерации (0 если не включено ограничение)
    byte gai_troop_min;
    /**
     * Number of obstacle crossings found on the chosen straight route, at most 10.
     */
    byte ee_count;
    static final byte EE_COUNT = 10;
    //используется поправочный коэффициент для созданий юнитов игрока
    byte troop_coeff_own;
    //используется поправочный коэффициент для созданий юнитов КИ
    byte troop_coeff_gai;
        // upgrades done flag
    boolean gai_upgrades_done;
    //флаг, заставляющий КИ ждать полного набора юнитов
    byte gai_attack_full_wait;
    //количество видов мин
    byte gai_mine_count;
    /**
     * -1 for none, else a mine type 0 to 2 (cell value minus 121) that explode should set off for
     * the current unit or shot.
     */
    int explosion;
    /**
     * Scratch counters shared by many methods; goAround reads i as the obstacle being passed and
     * mergeRoutes overwrites it, so a caller looping on i sees it change under it.
     */
    private int a;
    private int b;
    private int c;
    private int d;
    // счетчики циклов
    private int i;
    private int j;
    private int k;
    private int l;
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
    private int cen_i;
    private int cfa_i;
    private int cfa_j;
    private int cfa_k;
    private int cfa_l;
    // координаты, найденные snailSearch
    private int cna_x;
    private int cna_y;
    private int co_i;
    private int co_j;
    private int co_k;
    private int co_l;
    private int co_n;
    private byte cop_i;
    private byte cop_j;
    private int mr_i;
    private int mr_j;
    private int ps_pos;
    private int pb_pos;
    private int pgb_pos;
    private int ss_id;
    private int ss_prio;
    private int ss_x;
    private int ss_y;
    private int gs_pos;
    int pp_i;
    int pp_j;
    int pp_k;
    int pp_n;
    int pp_u;
    /**
     * Filled by calcPath while walls count as obstacles: steps walked and last cell, so
     * checkWallGoAround can compare the detour with the path through a wall.
     */
    private byte wall_check_dest_x;
    private byte wall_check_dest_y;
    private byte wall_check_steps;
    Random rand_;
    Render rend;
    /**
     * Map size in cells; bounds checks against the map use these rather than the 128-cell array
     * size.
     */
    byte map_w;
    byte map_h;
    /**
     * Top-left cell of the visible window, which is 16 cells wide and scr_h_curr cells high;
     * effects outside it are not drawn or not created.
     */
    byte scr_x;
    byte scr_y;
    byte scr_h_curr;
    static byte scr_dh;
    /**
     * Head death slot per map cell, with map_death_next chaining further slots; 0 ends a chain,
     * which is why slot 0 of un_death is never used.
     */
    private byte[][] map_death_first;
    private byte[] map_death_next;
        // challenge battle win condition
        // 0 - win if enemy has no units and no buildings left
        // 1 - win if enemy has no unit-producing buildings left
        // 51.. - win if enemy buildings with index up to (win_cond-50) are destroyed
    byte win_cond;
    //target coords
    byte[][][] un_3;

	/**
	 * Regeneration period in ticks per clan, second index 1 for infantry types and 0 otherwise; a
	 * unit below full life regains one point each period.
	 */
	byte unit_regeneration[][] = new byte[2][2];
	//pathfinding ----------------------------------------------
	byte route_pos[] = new byte[6];
	/**
	 * Obstacle cells counted on each route; after goAround it instead holds the index of the
	 * obstacle whose exit a successful detour reached.
	 */
	byte route_weight[] = new byte[3];
	byte route_length[] = new byte[3];
	/**
	 * Cell lists of the three routes, as [route][0 = x, 1 = y][step].
	 */
	byte routes[][][] = new byte[3][2][96];
	/**
	 * Route indices: [0] is the main route, [1] and [2] the two detours tried around the current
	 * obstacle.
	 */
	byte curr_route[] = new byte[3];
	/**
	 * Per obstacle crossing: [0] the free cell just before entering and [1] the first free cell
	 * after leaving, each as x, y and index on the main route; an exit x of -1 means the route
	 * never leaves that obstacle.
	 */
	byte ee_on_route[][][] = new byte[2][3][10];
	/**
	 * map_back values hidden under the exit markers prepareRoute writes, restored once planning
	 * ends.
	 */
	byte exit_back[] = new byte[10];
	/**
	 * [0] straight steps and [1] diagonal steps needed to reach the target in the current octant.
	 */
	byte way_length[] = new byte[2];

	/**
	 * Per shot: cell, sub-cell offset, target, shooter, target identity, velocity, orientation,
	 * step, length, height and fire type; fire_obj of 0 marks a free or finished slot.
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
	/**
	 * Last four negated velocities of shells whose shell type is 2, shifted along by one each step
	 * in processShots.
	 */
	byte fire_trace[][][] = new byte[2][4][400];

        // building production queue
	byte bu_queue_type[] = new byte[60];
	byte bu_queue_count[] = new byte[60];
	/**
	 * Owner building slot of each queue entry, 0 when free; a building's entries form one run
	 * starting at un[slot + 6767].
	 */
	byte bu_queue_bu[] = new byte[60];
	/**
	 * Per-clan values that levelInit resets to the base constants and setUpgrade raises;
	 * bu_counter_limit has three entries per clan, one per creation type, in tenths of the unit's
	 * life.
	 */
	byte[] bu_armor = new byte[2];
	byte powerplant_energy_supply[] = new byte[2];
	byte bu_counter_limit[] = new byte[6];
	byte bank_income[] = new byte[2];
	/**
	 * Unit price multiplier in tenths: 10 charges the full price, 9 charges 90 percent.
	 */
	byte un_price_decr[] = new byte[2];
        // percent of killed unit's score credited to the killing clan
	byte un_kill_bonus[] = new byte[2];
	byte un_types_curr[] = new byte[14];

	//состояние закончено / неокончено
	boolean gai_base_finished[] = new boolean[3];
	// координаты размещения зданий
	byte gai_base_coords[][][] = new byte[2][3][21];
	// зоны, на которых устанавливаются мины
	byte gai_mine_coords[][] = new byte[3][41];
	// зоны, на которых строятся стены
	byte gai_wall_coords[][] = new byte[3][41];
	// типы баз - задаются в сценарии
	byte gai_base_type[] = new byte[3];
	// зоны, на которые не должны заходить вражеские юниты
	byte gai_basearea_coords[][] = new byte[3][9];
	//флаг, который можно включить сценарием, тогда будет происходить строительство стен
	boolean gai_is_building_walls[] = new boolean[3];
	//факт вторжения на зону - для прекращения стройки в базе
	boolean gai_basearea_intrusion[] = new boolean[3];
	/**
	 * The script is stored one column per command: row 0 is the opcode, rows 1 and 2 are x and y,
	 * row 3 is the argument, row 4 is the delay and row 5 is the group or base index.
	 */
	// сюжетные скрипты, выполняющие роль ИИ в кампаниях
	byte gai_script[][] = new byte[6][100];
	//набор армии
        // army set for each unit creation type and base; negative means nothing to produce
	byte gai_army_set[][] = new byte[2][3];
	//набор армии на захват цели
        // attack interval multiplier for each base; negative means this base does not attack
	byte gai_attack_set[] = new byte[3];
	//таймаут захвата вражеских зданий
        // tick of next attack wave for each base
	int gai_next_attack_tick[] = new int[3];
        // tick by which attacking troops are expected to reach their rally points
	int gai_attack_wait_tick[] = new int[3];
	//таймаут приказов
        // tick of next production order, for each base
	int gai_next_order_tick[] = new int[3];
        // set of rally points for each attack direction
	byte gai_rally_points[][] = new byte[3][100];
        // offset coords in that array for each possible rally point
	byte gai_rally_points_off[][] = new byte[3][11];
        // count of rally points for each direction - also used to indicate if direction is possible
	byte gai_rally_points_count[] = new byte[3];
	//количество командных центров у КИ
        // count of control centers
	byte gai_cc_count[] = new byte[3];
	//определенные точки сбора армии
        // gather point coordinate pairs; [8] - count, [9] - index of next point
	byte gai_gather_points[][] = new byte[3][10];

	/**
	 * Per shell type: infantry death scripts are picked from fire_shell_death_from up to that plus
	 * fire_shell_death_count minus one.
	 */
	private byte fire_shell_death_count[] = {16, 10, 10, 3, 2};
	/**
	 * Boundaries of boom animation ranges: boom kind k picks a random script from anim_booms[k] to
	 * anim_booms[k + 1] - 1, so every boom script is at least 11.
	 */
	private byte anim_booms[] = {11, 15, 18, 21, 25, 27, 32, 35, 37, 39, 42, 45, 48, 51, 55, 59};
	/**
	 * Boom kind per fire type, three entries each, chosen by processShots1's b_type.
	 */
	private byte fire_boom[] = {
		14, 10, 12, 14, 10, 12, 3, 9, 3, 3, 9, 3,
		14, 10, 12, 14, 10, 12, 13, 9, 11, 13, 9, 11,
		14, 10, 12, 3, 9, 3, 2, 2, 2, 1, 1, 1, 1, 1, 1,
		0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1, 1, 1,
		0, 0, 0, 0, 0, 0, 2, 2, 2,
		0, 0, 0, 0, 0, 0, 14, 10, 12, 14, 10, 12};
	/**
	 * Boom kind for each building type when destroyed, and below for each mine type when it
	 * explodes.
	 */
	private byte bu_boom_type[] = {6, 6, 7, 6, 7, 8, 8, 8, 6, 6, 6, 6, 7, 8, 8};
	private byte explosion_boom_type[] = {1, 4, 0};
	private short fire_shell_death_from[] = {231, 249, 249, 259, 247};
	/**
	 * Spatial hash over 16-by-16-cell blocks: kinds 0 and 1 are units of clan 0 and 1, kinds 2 and
	 * 3 their buildings; each block holds the first entry and hash_next the next, ending in -1, as
	 * offsets from the kind's first slot.
	 */
	private byte[][][] hash = new byte[5][8][8];
	private byte[][] hash_next = new byte[5][50];
	/**
	 * Whether each detour of goAround reached an exit of the obstacle it follows.
	 */
	private boolean[] gone_around = new boolean[3];
	/**
	 * Waypoints from calcOptimize, [0] x and [1] y; calcPath is run between each consecutive pair.
	 */
	private byte opt_cells[][] = new byte[2][50];
	/**
	 * When false, checkObstacle lets paths through enemy walls; calcWalledPath clears it only for
	 * one planning call.
	 */
	private boolean walls_are_obstacle = true;

	/**
	 * Animation script per unit type for scenario states 0 to 3; processScenario adds 8 to state 0
	 * for infantry with a ready weapon.
	 */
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
	 * First sprite of each funnel type; type t uses sprites from funnel_type_spr[t] to
	 * funnel_type_spr[t + 1] - 1.
	 */
	private short funnel_type_spr[] = {1741, 1747, 1753, 1759, 1764, 1769, 1773, 1784, 1793, 1802, 1811};
	public long lDefencePlusChek = 0L;
	private byte map_back[][];

	/**
	 * Keeps references to the canvas arrays rather than copies, so unit, map and effect changes
	 * made here are what the canvas draws.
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

	/**
	 * Resets per-instance state and allocates the arrays sized by slot count; levelInit does the
	 * per-level reset.
	 */
	void initAi()
	{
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
		// Row 4 below 0 marks a free death slot, which setDeath looks for.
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
	
	// открытие тумана
	private byte fog_layer = 0;
	
	GreatCanvas canv;
	// хранилище расчетных данных
        // general small number data, for special purposes
	private byte[] misc_data;
        // per-clan statistics
	private short[][] clan_stat;
	// смещения в хранилище сложных данных
	private short[] misc_data_off;	
	private short[] mish_data;
	private short[] mish_data_off;	
	//данные по юнитам
        // unit and building state data
	private byte[] un;
        // unit groups; [][50] holds member count
	private byte[][] un_groups;
	private byte[][] booms;
	private byte[][] map_boom;
        // unit data. contains unit stats.
	private byte[][] un_data;
	// 2 - reloading time
	private byte[][] fire_data;
	//battle map content
	private short[][] map_dynamic;
	private byte[][] map_funnel;
	private byte[][] funnel;

	short map_fire[][];

	/**
	 * Prepares a level: clears every unit and building slot, statistics, groups, shots, effects
	 * and funnels, reloads unit and fire stats from the tables so earlier upgrades vanish, sets
	 * per-clan base values and the level's upgrade masks, and resets the script state. All steps
	 * share one try block, so an exception skips the remainder silently.
	 */
	void levelInit()
	{
		Render.lTimeFromStart = System.currentTimeMillis() - canv.lApplicationStartTime;
		
		try
		{
			// Zeroing the life bytes at 5454 and 1616 empties every building and unit slot 1 to
			// 100; slot 0 is never used because 0 in map_dynamic means empty ground.
			for (i = 1; i <= 100; ++i) {
				un[5454 + i] = 0;
			}

			for (i = 1; i <= 100; ++i) {
				un[1616 + i] = 0;
			}

			for (i = 0; i < 2; ++i) {
				for (j = 0; j < 10; ++j) {
					clan_stat[i][j] = 0;
				}
			}

			for (i = 0; i <= 4; ++i) {
				un_groups[i][50] = 0;
			}

			fire_count = 0;
			fire_from = 0;

			for (i = 0; i < 400; ++i) {
				fire_obj[i] = 0;

				for (j = 0; j < 4; ++j) {
					fire_trace[0][j][i] = 0;
					fire_trace[1][j][i] = 0;
				}
			}

			// map_fire covers the visible window plus one cell on each side, 18 columns and scr_h
			// + 2 rows, matching the +1 shift in generateMapFire.
			for (i = 0; i < 18; ++i) {
				for (j = 0; j < GreatCanvas.scr_h + 2; ++j) {
					map_fire[j][i] = -1;
				}
			}

			for (i = 0; i < 50; ++i) {
				booms[1][i] = booms[6][i] = -1;
			}

			// map_boom has 19 columns because setBoom stores columns shifted by 3 and rows by 2,
			// so booms just left of and above the window still fit.
			for (i = 0; i < 19; ++i) {
				for (j = 0; j < GreatCanvas.scr_h + 2; ++j) {
					map_boom[j][i] = -1;
				}
			}

			for (i = 0; i < 90; ++i) {
				funnel[4][i] = -1;
			}

			for (i = 0; i < 128; ++i) {
				for (j = 0; j < 128; ++j) {
					map_funnel[j][i] = -1;
				}
			}

			// The life bytes were just zeroed, so fillHash finds no live entry and leaves every
			// block empty; units enter the hash later through addToHash.
			fillHash();

			// Each fog row is four 32-bit words covering 128 columns; which array is cleared
			// depends on the fog mode.
			for (i = 0; i < 4; ++i) {
				for (j = 0; j < 128; ++j) {
					if (canv.PORT_FOG < 2) {
						canv.dark_fog[0][i][j] = 0;
					} else if (canv.PORT_FOG < 3) {
						canv.dark_fog_cast[i][j] = 0;
					}
				}
			}

			if (canv.PORT_FOG < 2) {
				fog_layer = 1;
			}

			// Rows 0 to 4 of un_data come from tables 27 to 31 (speed, sight, armor, undergo,
			// damage) and rows 0 to 2 of fire_data from tables 35 to 37 (damage, distance, reload
			// ticks), overwriting any upgrade bonuses from a previous level.
			for (i = 0; i < 5; ++i) {
				for (j = 0; j < 19; ++j) {
					un_data[i][j] = misc_data[misc_data_off[i + 27] + j];
				}
			}

			for (i = 0; i < 3; ++i) {
				for (j = 0; j < 25; ++j) {
					fire_data[i][j] = misc_data[misc_data_off[i + 35] + j];
				}
			}

			// Base values per clan, matching the *_BASE constants; setUpgrade later raises some of
			// them to the *_UPG values.
			for (i = 0; i < 2; ++i) {
				canv.wall_life[i] = 2;
				powerplant_energy_supply[i] = 6;
				bu_armor[i] = 8;
				bu_counter_limit[3 * i] = bu_counter_limit[1 + 3 * i] = bu_counter_limit[2 + 3 * i] = 10;
				bank_income[i] = 100;
				un_price_decr[i] = 10;
				un_kill_bonus[i] = 20;

				for (j = 0; j < 2; ++j) {
					unit_regeneration[i][j] = misc_data[misc_data_off[16] + i * 2 + j];
				}
			}

			for (i = 0; i < 60; ++i) {
				bu_queue_bu[i] = 0;
			}

			upgrades_forbidden = upgrades_made = 0;

			// each of the six bytes of the level's upgrade masks goes into its own octet
			for (i = 0; i < 6; ++i) {
				// The level index is capped at 7, so later levels reuse row 7; byte i goes into
				// bits 8i to 8i + 7, for example byte 2 into bits 16 to 23.
				upgrades_made |= (long) (misc_data[misc_data_off[127] + 6 * Math.min(rend.level_curr, 7) + i] & 255) << (i << 3);
				upgrades_forbidden |= (long) (misc_data[misc_data_off[128] + 6 * Math.min(rend.level_curr, 7) + i] & 255) << (i << 3);
			}

			upgrades_allowed = 281138895495613L;
			// Entry 10 of the siege-type table (52) is set to -1 so that type has no siege form
			// until upgrade 36 writes 15 there.
			misc_data[misc_data_off[52] + 10] = -1;
			explosion = -1;

			// Each table runs up to the start of the next one in misc_data_off, which gives the
			// copy its length.
			for (i = misc_data_off[92]; i < misc_data_off[93]; ++i) {
				un_types_curr[i - misc_data_off[92]] = misc_data[i];
			}

			for (i = misc_data_off[93]; i < misc_data_off[94]; ++i) {
				bu_types_curr[i - misc_data_off[93]] = misc_data[i];
			}

			for (i = misc_data_off[65]; i < misc_data_off[66]; ++i) {
				bu_type_sight[i - misc_data_off[65]] = misc_data[i];
			}

			// In this troop table type 11 becomes 17 and 7 becomes 18; setUpgrade cases 12 and 6
			// map them back.
			for (i = misc_data_off[118]; i < misc_data_off[119]; ++i) {
				if (misc_data[i] == 11) {
					misc_data[i] = 17;
				}

				if (misc_data[i] == 7) {
					misc_data[i] = 18;
				}
			}

			win_status = win_tick = 0;
			// Troop coefficients are in tenths, so 10 leaves the table counts unchanged.
			troop_coeff_gai = troop_coeff_own = 10;
			// -1 marks the attack flash and scripted fog opening as idle and, below, no win or
			// loss condition set.
			flash_attack_counter = -1;
			fog_open_tick = -1;
			gai_script_loop = gai_last_command_tick = gai_script_pos = 0;
			loss_cond = win_cond = -1;

			// Each of the three bases starts with no army, no attack, no walls and no gather
			// points; [9] is the next gather point index.
			for (i = 0; i < 3; ++i) {
				gai_base_finished[i] = false;
				gai_army_set[0][i] = gai_army_set[1][i] = -1;
				gai_attack_set[i] = -1;
				gai_base_type[i] = 0;
				gai_is_building_walls[i] = false;
				gai_basearea_intrusion[i] = false;

				for (j = 0; j <= 8; ++j) {
					gai_gather_points[i][j] = -1;
				}

				gai_gather_points[i][9] = 0;
				gai_cc_count[i] = 0;
			}

			// layMine picks a mine value of 121 + rand % gai_mine_count, so only 121 is laid until
			// upgrades 41 and 42 raise the count.
			gai_mine_count = 1;
			gai_upgrades_done = false;
			gai_troop_min = 0;
			gai_attack_full_wait = 0;

			canv.curr_add_id = 0;
			canv.cheat_map_open = canv.cheat_invulnerability = false;

		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Plans unit pp_j's path into un_3 from index fill_from; the arguments are y before x. The
	 * straight route from prepareRoute is followed, and at each obstacle crossing goAround tries
	 * two detours: one that reaches an exit is spliced in by mergeRoutes and planning goes on,
	 * otherwise the route is cut near the obstacle. Returns the number of cells written, capped so
	 * the buffer holds at most 50.
	 */
	byte calcPath(int from_y, int from_x, int to_y, int to_x, int fill_from)
	{
		try
		{
			prepareRoute(from_x, from_y, to_x, to_y);

			// mergeRoutes sets i to the obstacle whose exit was reached, so the next pass handles
			// the crossing after it rather than the next one in order.
			for (i = 0; i < ee_count; i++)
			{
				goAround();
				if (gone_around[0] || gone_around[1])
				{
					mergeRoutes(true);
					if (route_length[curr_route[0]] + fill_from >= 50) break;
					
					continue;
				}
				// Neither detour reached an exit, so the route ends at this obstacle: at its entry
				// cell or at the detour cell chosen by checkUnluckyGoaround.
				checkUnluckyGoaround();
				// co_l < 0 means no detour cell is nearer the destination, so the route keeps the
				// cells up to the entry point, index ee_on_route[0][2][i] plus one.
				if (co_l < 0) route_length[curr_route[0]] = (byte)(ee_on_route[0][2][i] + 1);
				else
				{
					// co_l packs the chosen cell: bit 0 picks detour 1 or 2 and the rest is the
					// cell index, so co_l = 7 keeps the first 4 cells of detour 2.
					route_length[curr_route[(co_l & 1) + 1]] = (byte)((co_l >> 1) + 1);
					gone_around[(co_l & 1)] = true;
					mergeRoutes(false);
					gone_around[(co_l & 1)] = false;					
				}
				break;
			}
			
			// restore the map cells marked as obstacle exits
			for (co_i = 0; co_i < ee_count; co_i++) 
				if (ee_on_route[1][0][co_i] >= 0)
					canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]] = exit_back[co_i];
		
			// Records the steps and end cell for checkWallGoAround, which compares this total
			// against the path through a wall.
			if (walls_are_obstacle && route_length[curr_route[0]] > 0)
			{
				wall_check_steps += route_length[curr_route[0]];
				wall_check_dest_x = routes[curr_route[0]][0][route_length[curr_route[0]] - 1];
				wall_check_dest_y = routes[curr_route[0]][1][route_length[curr_route[0]] - 1];
			}

			if (route_length[curr_route[0]] + fill_from >= 50) route_length[curr_route[0]] = (byte)(50 - fill_from);

			for (i = 0; i < route_length[curr_route[0]]; i++)
			{
				un_3[0][pp_j][i + fill_from] = routes[curr_route[0]][0][i];
				un_3[1][pp_j][i + fill_from] = routes[curr_route[0]][1][i];
			}
			
			// The unit restarts at path index 0 with its animation counter cleared.
			un[1313 + pp_j] = un[1010 + pp_j] = 0;
		} catch (Exception e)
		{
		}
		
		return route_length[curr_route[0]];
	}
	
	/**
	 * Reduces a trip to waypoints in opt_cells: the start, the middle cell of the better detour
	 * around each obstacle, then the target, or an early end cell if an obstacle cannot be passed.
	 * Returns the number of segments, so waypoints 0 to the result are valid; exit markers in
	 * map_back are restored on both return paths.
	 */
	byte calcOptimize(int y1, int x1, int y2, int x2)
	{
		try
		{
			opt_cells[0][0] = (byte)x1;
			opt_cells[1][0] = (byte)y1;
			l = 1;
			prepareRoute(x1, y1, x2, y2); 

			for (i = 0; i < ee_count; i++)
			{
				goAround();
				if (!gone_around[0] && !gone_around[1])
				{
					checkUnluckyGoaround();
					opt_cells[0][l] = (co_l < 0) ? ee_on_route[0][0][i] : routes[curr_route[(co_l & 1) + 1]][0][(co_l >> 1)];
					opt_cells[1][l] = (co_l < 0) ? ee_on_route[0][1][i] : routes[curr_route[(co_l & 1) + 1]][1][(co_l >> 1)];
					for (co_i = 0; co_i < ee_count; co_i++) 
						if (ee_on_route[1][0][co_i] >= 0)
							canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]] = exit_back[co_i];
					return (byte)l;
				}
				
				// Detour 1 is used when it succeeded and is shorter, or when detour 2 failed;
				// otherwise detour 2. Its middle cell becomes the waypoint, and i jumps to the
				// obstacle whose exit it reached.
				j = (gone_around[0] && route_length[curr_route[1]] < route_length[curr_route[2]] || !gone_around[1]) ? 1 : 2;
				opt_cells[0][l] = routes[curr_route[j]][0][route_length[curr_route[j]] / 2];
				opt_cells[1][l] = routes[curr_route[j]][1][route_length[curr_route[j]] / 2];
				i = route_weight[curr_route[j]];
				l++;
			}
			
			// The target is appended as the last waypoint before the exit markers are removed.
			for (co_k = 0, opt_cells[0][l] = (byte)x2, opt_cells[1][l] = (byte)y2, co_i = 0; co_i < ee_count; co_i++) 
				if (ee_on_route[1][0][co_i] >= 0)
					canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]] = exit_back[co_i];
		} catch (Exception e)
		{
		}
		
		return (byte)l;
	}
	
	/**
	 * Picks where a blocked route should end: co_k starts as the squared distance from the
	 * obstacle's entry cell to the unit's destination, and when it exceeds pp_u every cell of both
	 * detours is checked for a smaller one. co_l ends at -1 or at the packed index of the best
	 * cell, and the search stops once a cell lies within pp_u cells of the destination by the
	 * distance table.
	 */
	void checkUnluckyGoaround()
	{
		calcObjDistance(ee_on_route[0][0][i], ee_on_route[0][1][i]);
		co_k = (un[1717 + pp_j] - ee_on_route[0][0][i]) * (un[1717 + pp_j] - ee_on_route[0][0][i]) + 
			(un[1818 + pp_j] - ee_on_route[0][1][i]) * (un[1818 + pp_j] - ee_on_route[0][1][i]);
		co_l = -1;
		if (co_k > pp_u)
		{
			// look for the route cell of either detour that is closest to the target
			for (co_n = route_length[curr_route[route_length[curr_route[1]] > route_length[curr_route[2]] ? 1 : 2]] * 2, 
				co_i = 0; co_i < co_n; co_i++)
				if (route_length[curr_route[(co_i & 1) + 1]] > (co_i >> 1))
				{
					// Even co_i reads detour 1 and odd co_i detour 2 at cell co_i >> 1, so co_i =
					// 5 is cell 2 of detour 2; co_n covers the longer detour and the guard above
					// skips cells past the shorter one.
					if ((co_j = (un[1717 + pp_j] - routes[curr_route[(co_i & 1) + 1]][0][(co_i >> 1)]) * (un[1717 + 
						pp_j] - routes[curr_route[(co_i & 1) + 1]][0][(co_i >> 1)]) + (un[1818 + pp_j] - routes[curr_route[(
						co_i & 1) + 1]][1][(co_i >> 1)]) * (un[1818 + pp_j] - routes[curr_route[(co_i & 1) + 1]][1][(co_i >> 1)])
						) < co_k)
					{
						co_k = co_j;
						co_l = co_i;
						if (calcObjDistance(routes[curr_route[(co_i & 1) + 1]][0][(co_i >> 1)], 
							routes[curr_route[(co_i & 1) + 1]][1][(co_i >> 1)]) >> 3 <= pp_u) return;
					}
				}
		}
	}
	
		
	/**
	 * Plans unit pp_j's path as calcOptimize waypoints joined by calcPath segments, stopping after
	 * a segment whose detours all failed. Siege-mode types do not move: their target is dropped
	 * and the retry counter set to 5, so the failure handling below clears the destination at
	 * once. A zero-length result counts as a failure in un[+1515]; the fifth failure in a row
	 * gives up the destination.
	 */
	byte calcOptimizedPath(int y1, int x1, int y2, int x2)
	{
		opt_path_len = 0;
		if ((1 << un[2323 + pp_j] & 114688) == 0)
		{
			opt_cells_count = calcOptimize(y1, x1, y2, x2);
			for (cop_i = 0; cop_i < opt_cells_count; cop_i++)
			{
				opt_path_len += calcPath(opt_cells[1][cop_i], opt_cells[0][cop_i], opt_cells[1][cop_i + 1], opt_cells[0][cop_i + 1], 
					opt_path_len);
				if (!gone_around[0] && !gone_around[1]) break;
			}
		} else
		{
			// A siege unit aimed at a position (127) keeps that target and gets no path.
			if (un[1919 + pp_j] == 127) return 0;
			
			un[1919 + pp_j] = 0;
			un[1515 + pp_j] = 5;
		}
		if (opt_path_len == 0 && un[1919 + pp_j] == 0)
		{
			// The counter moves away from zero on each failure: a counter of 1, set for player
			// units by checkRallyPoint, goes 2, 3, 4, 5, while 0 goes -1 down to -5.
			un[1515 + pp_j] = (byte)(un[1515 + pp_j] + ((un[1515 + pp_j] > 0) ? 1 : -1));
			if (un[1515 + pp_j] >= 5 || un[1515 + pp_j] <= -5)
			{
				// A computer unit heading for its third-to-last rally point while the attack wait
				// tick still lies ahead keeps retrying instead of giving up.
				if (gai_attack_full_wait != 0 && pp_i == canv.gai_clan && un[4646 + pp_j] == un[4545 + pp_j] - 3 
					&& gai_attack_wait_tick[un[4848 + pp_j]] > canv.global_tick)
				{
					un[1515 + pp_j] = (byte)(un[1515 + pp_j] - ((un[1515 + pp_j] > 0) ? 1 : -1));
				} else
				{
					un[1515 + pp_j] = 0;
					// If the unit stood on its current rally point, the next one is taken, and
					// after the last the rally list is cleared; rally point k is stored at 3535 +
					// k * 202 for x and 3636 + k * 202 for y.
					if (un[4545 + pp_j] > 0 && un[4646 + pp_j] >= 0 
						&& un[1717 + pp_j] == un[un[4646 + pp_j] * 101 * 2 + 3535 + pp_j] 
						&& un[1818 + pp_j] == un[un[4646 + pp_j] * 101 * 2 + 3636 + pp_j])
					{
						un[4646 + pp_j]++;
						if (un[4646 + pp_j] >= un[4545 + pp_j]) un[4545 + pp_j] = 0;
					}
 
					// Giving up means the destination becomes the unit's own cell.
					un[1717 + pp_j] = un[0 + pp_j];
					un[1818 + pp_j] = un[101 + pp_j];
				}
			}
		}
		
		return opt_path_len;
	}
	
	/**
	 * For units with a positive un_data[3] value, first plans as if enemy walls were open; if an
	 * enemy wall lies within the first un_data[3] cells of that path, checkWallGoAround decides
	 * between going around and attacking it. Other units plan normally.
	 */
	void calcWalledPath(int y1, int x1, int y2, int x2)
	{
		if (un_data[3][un[2323 + pp_j]] > 0)
		{
			walls_are_obstacle = false;
			un[1111 + pp_j] = calcOptimizedPath(y1, x1, y2, x2);
			walls_are_obstacle = true;
			int r = Math.min(un_data[3][un[2323 + pp_j]], un[1111 + pp_j]);
			byte wall_found;
			// find the first enemy wall on the start of the path
			for (wall_found = 0; wall_found < r; wall_found++)
				if (map_dynamic[un_3[1][pp_j][wall_found]][un_3[0][pp_j][wall_found]] >= mish_data[mish_data_off[2] + 
					(pp_i ^ 1) * 2] && map_dynamic[un_3[1][pp_j][wall_found]][un_3[0][pp_j][wall_found]] <= mish_data[
					mish_data_off[2] + (pp_i ^ 1) * 2 + 1]) break;

			if (wall_found < r) checkWallGoAround(un_3[0][pp_j][wall_found], un_3[1][pp_j][wall_found]);
		} else un[1111 + pp_j] = calcOptimizedPath(y1, x1, y2, x2);
	}
	
	/**
	 * Replans with walls as obstacles toward the same end cell; if that detour is more than 10
	 * steps longer than the path through the wall, the unit targets the wall instead, as id 126
	 * with its cell in ss_x, ss_y. For example 12 steps through against a 25-step detour attacks
	 * the wall, while a 20-step detour is kept.
	 */
	void checkWallGoAround(byte x, byte y)
	{
		int init_steps = un[1111 + pp_j] - un[1010 + pp_j];
		byte init_x = un_3[0][pp_j][un[1111 + pp_j] - 1];
		byte init_y = un_3[1][pp_j][un[1111 + pp_j] - 1];
		// Reset here because calcPath adds every segment's length to wall_check_steps.
		wall_check_steps = 0;
		wall_check_dest_x = un[0 + pp_j];
		wall_check_dest_y = un[101 + pp_j];
		un[1111 + pp_j] = calcOptimizedPath(un[101 + pp_j], un[pp_j], init_y, init_x);
		// the detour is much longer than going through the wall: attack the wall instead
		if (wall_check_steps > init_steps + 10)
		{
			ss_id = 126;
			ss_x = x;
			ss_y = y;
			setEnemy(pp_j, 0, false);
		}
	}
	
	/**
	 * Builds three candidate routes to the target, keeps the one crossing the fewest obstacle
	 * cells, and records each obstacle entry and exit along it. Each exit cell is marked in
	 * canv.map_back with 256 - n, a byte value of -n for the n-th obstacle, so goAround can
	 * recognise exits; callers must restore these cells from exit_back.
	 */
	void prepareRoute(int x1, int y1, int x2, int y2)
	{

		try
		{
			setOctant(x2 - x1, y2 - y1);
			for (i = 0; i < 3; i++)
			{
				route_pos[i << 1] = (byte)x1;
				route_pos[(i << 1) + 1] = (byte)y1;
			}
			setRoute();
			for (j = 1000, i = 0; i < 3; i++)
			{
				if (route_weight[i] < j)
				{
					j = route_weight[i];
					curr_route[0] = (byte)i;
				}
			}
			curr_route[1] = (byte)((curr_route[0] + 1) % 3);
			curr_route[2] = (byte)((curr_route[0] + 2) % 3);
			cell_obst = ee_count = 0;
			// A route with no obstacle cells needs no detours and leaves ee_count at 0.
			if (route_weight[curr_route[0]] <= 0) return;

			// collect the points where the route enters and leaves obstacles
			for (i = 0; i < route_length[curr_route[0]]; i++)
			{
				cell_obst_prev = cell_obst;
				byte pr_x = routes[curr_route[0]][0][i];
				byte pr_y = routes[curr_route[0]][1][i];
				cell_obst = (map_dynamic[pr_y][pr_x] == 0) ? (byte)0 : checkObstacle(pr_x, pr_y);
				if (cell_obst_prev == 0 && cell_obst != 0)
				{
					// At most 10 crossings are tracked; the scan stops at an eleventh.
					if (ee_count >= 10) break;
					
					// The entry point is the last free cell before the obstacle, or the start cell
					// when the first step is already blocked.
					ee_on_route[0][0][ee_count] = (byte)((i == 0) ? x1 : routes[curr_route[0]][0][i - 1]);
					ee_on_route[0][1][ee_count] = (byte)((i == 0) ? y1 : routes[curr_route[0]][1][i - 1]);
					ee_on_route[0][2][ee_count] = (byte)(i - 1);
					ee_on_route[1][0][ee_count] = -1; 
					ee_count++;
				} else if (cell_obst_prev != 0 && cell_obst == 0)
				{
					ee_on_route[1][0][ee_count - 1] = pr_x;
					ee_on_route[1][1][ee_count - 1] = pr_y;
					ee_on_route[1][2][ee_count - 1] = (byte)i;
					exit_back[ee_count - 1] = canv.map_back[pr_y][pr_x];
					canv.map_back[pr_y][pr_x] = (byte)(256 - ee_count);
				}
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Returns 0 when unit pp_j may enter the cell and 1 when it blocks. Its own cell, cells still
	 * hidden by the player's fog (player units only), mine cells 121 to 123, enemy walls while
	 * walls_are_obstacle is false, and enemy step-over types under a stepping type all count as
	 * open. The fog bit for column x is bit x & 31 of word x >> 5.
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
	 * Sets curr_octant from the signs and relative size of the move (4 if dx > 0, 2 if dy > 0, 1
	 * if |dx| > |dy|) and splits it into straight and diagonal steps. For dx = 5, dy = -2 the
	 * octant is 5 with 3 straight and 2 diagonal steps.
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
	 * Builds the three routes with the two step vectors stored per octant in misc_data table 0:
	 * route 0 takes all straight steps then the diagonal ones, route 1 the reverse, and route 2
	 * mixes them evenly. Each route's weight counts its obstacle cells.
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
		// c is the straight-to-diagonal ratio scaled by 50, and j accumulates it. With 3 straight
		// and 2 diagonal steps, c = 75 and the order is straight, diagonal, straight, straight,
		// diagonal. With no diagonal steps c is huge, so every step is straight.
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
	 * Walks two detours around obstacle i from its entry cell, the first turning with c = 1 and
	 * the second with c = -1. Each step tries up to eight directions, rotating away from blocked
	 * cells, then turns back two steps so the walk hugs the obstacle. A detour succeeds on
	 * reaching an exit marker of obstacle i or a later one, storing that obstacle's index in
	 * route_weight; it fails on returning to the entry, leaving the map, finding no open direction
	 * or taking 50 steps.
	 */
	void goAround() {
		try{
			c = 1;
			for(a = 1; a < 3; ++a) {
				d = curr_route[a];

				route_length[d] = 0;
				gone_around[a-1] = false;

				// The starting direction points from the entry cell to the first blocked cell,
				// looked up in a 3 by 3 table indexed by (dx + 1) + (dy + 1) * 3.
				curr_dir = misc_data[(misc_data_off[2]+
						routes[curr_route[0]][0][ee_on_route[0][2][i]+1]-ee_on_route[0][0][i]+
						(routes[curr_route[0]][1][ee_on_route[0][2][i]+1]-ee_on_route[0][1][i])*3+4)];

				route_pos[d*2] = ee_on_route[0][0][i];
				route_pos[d*2+1] = ee_on_route[0][1][i];

				for(j=0; j<50; ++j) {
					for(b=0; b<8; ++b) {
						byte ga_x = (byte) (route_pos[d*2]+misc_data[(misc_data_off[1]+ curr_dir)]);
						byte ga_y = (byte) (route_pos[d*2+1]+misc_data[(misc_data_off[1]+ 8 + curr_dir)]);
						// Cells off the map return 2, which ends this detour.
						byte obstacle = (ga_x < map_w && ga_y < map_h && ga_x >= 0 && ga_y >= 0) ? (map_dynamic[ga_y][ga_x] == 0 ? 0 : checkObstacle(ga_x, ga_y))/*fog of war*/ : 2;
						k = obstacle;

						if(obstacle == 2) {
							j = 130;
							break;
						} else if(k != 0) {
							curr_dir = (byte) ((curr_dir+c)&7);
							continue;
						}

						// On a diagonal step the side cell is checked too, so an exit or the entry
						// sitting at that corner is noticed.
						if((curr_dir&1) > 0) {	// if diagonal
							ga_x = canv.map_back[route_pos[d*2+1]+misc_data[(misc_data_off[1]+8+((curr_dir+c)&7))]][route_pos[d*2]+misc_data[(misc_data_off[1]+((curr_dir+c)&7))]];

							//diag route to hole is skipped
							if(ga_x < -i && ga_x >= -10) {	// abandoned wall
								// Markers hold -(n + 1) for obstacle n, so the test ga_x < -i
								// accepts exits of obstacle i and later ones, and -(ga_x + 1)
								// recovers n.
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
					// All eight directions are blocked, so the detour stays unsuccessful.
					if(b >= 8) {		// no free direction found
						gone_around[2] = false;
						break;
					}
					// Back at the entry cell: the detour went all the way round without meeting an
					// exit.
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

					// Turning back two steps against the rotation keeps the next probe against the
					// obstacle side; with c = 1 a step in direction 3 leaves the next probe
					// starting at 1.
					curr_dir = (byte) ((curr_dir-c*2)&7);
				}

				c *= -1;
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Splices the successful detour into the main route. After ordering the detours so
	 * curr_route[1] is the one to use, the buffer of curr_route[2] receives the main route up to
	 * the entry cell and then the detour, and becomes the new main route. With normal set, the old
	 * main route's cells from the exit reached are appended, later crossing indices shifted, and i
	 * moved to that obstacle.
	 */
	void mergeRoutes(boolean normal) {
		// Swap when detour 1 failed, or when both succeeded and detour 1 is longer.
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
		// Length is clamped to the 50-cell limit shared with un_3.
		route_length[curr_route[2]] = (byte) putInConstraints((route_length[curr_route[2]]+route_length[curr_route[1]]), 0, 50);

		a = curr_route[0];
		curr_route[0] = curr_route[2];
		curr_route[2] = (byte) a;

		if(normal && route_length[curr_route[0]] < 50) {
			//if have a merged route - postpone (if integrated in ee_on_route) it
			c = ee_on_route[1][2][route_weight[curr_route[1]]];
			// d is how far later crossings move along the route: with the entry at index 4 (5
			// prefix cells), an 8-cell detour and the exit at old index 10, old index 12 becomes
			// 12 + (8 - 10 + 5) = 15.
			d = (route_length[curr_route[1]]-c)+ee_on_route[0][2][i]+1;

			for(a = 0; a <= route_length[curr_route[2]]-c && (a + route_length[curr_route[0]] < 50); ++a) {
				routes[curr_route[0]][0][a+route_length[curr_route[0]]] = routes[curr_route[2]][0][a+c];
				routes[curr_route[0]][1][a+route_length[curr_route[0]]] = routes[curr_route[2]][1][a+c];
			}
			route_length[curr_route[0]] = (byte) putInConstraints((route_length[curr_route[0]]+route_length[curr_route[2]]-c), 0, 50);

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
	 * One battle tick. The boom tick is reset every 30 ticks, the computer opponent runs every 10,
	 * and with the first fog modes fog is rebuilt every 4. Units are handled clan by clan, slots 1
	 * to 50 for clan 0 and 51 to 100 for clan 1, and buildings after all units.
	 */
	void performPeople() {
		if(canv.global_tick%30 == 0)
			rend.boom_tick = 0;

		if(canv.global_tick%10 == 0)
			if(canv.gai_clan >= 0) performGAI();

		if(canv.PORT_FOG < 2 && ((canv.global_tick&3) == 0)) clearFog();

		for(pp_i=0; pp_i<2; ++pp_i) {
			for(pp_j=pp_i*50+1; pp_j<=(pp_i+1)*50; ++pp_j)
				if(un[pp_j+1616] != 0) {							//if unit exists

					// Runs for dead units too (life below 0), so their death animation plays out
					// and processScenario erases them at its end.
					processScenario();

					if(un[pp_j+1616] > 0) {						// if unit is alive

						//stage 1: overall scanning
						if(un[pp_j+1616] < misc_data[(misc_data_off[42]+un[pp_j+2323])] && (canv.global_tick%unit_regeneration[pp_i][(16447>>un[pp_j+2323] & 1)] == pp_j%unit_regeneration[pp_i][(16447>>un[pp_j+2323] & 1)])) ++un[pp_j+1616];

						explosion = -1;

						if(pp_i != canv.own_clan)
							performPeople1();

						// Weapon slots 0 to 2: table 34 holds each slot's fire type or a negative
						// value, and the reload counter at 2525 + k * 101 runs modulo fire_data[2]
						// while counting or while the slot's ready bit in 2828 is set.
						for(pp_k=0; pp_k<3; ++pp_k) {
							//reloading (1)
							if(misc_data[misc_data_off[34]+(un[pp_j+2323]*3)+pp_k] >= 0 && (un[pp_k*101+2525+pp_j] > 0 || (un[pp_j+2828]&(1<<pp_k)) != 0)) {
								un[(pp_k*101+2525+pp_j)] = (byte) ((un[pp_k*101+2525+pp_j]+1)%
										fire_data[2][misc_data[(misc_data_off[34]+(un[pp_j+2323]*3)+pp_k)]]);

								// For fire types in the fire_type_multishot mask, a burst whose
								// counter reaches the fire_anim_len value is cut short half of the
								// time.
								if(((1<<(misc_data[(misc_data_off[34]+(un[pp_j+2323]*3)+pp_k)])) & 1011) != 0
										&& un[(pp_k*101+2525+pp_j)] == misc_data[misc_data_off[46]+misc_data[(misc_data_off[34]+(un[pp_j+2323]*3)+pp_k)]]
										&& (rand_.nextInt()&1) == 0) {
									un[(pp_k*101+2525+pp_j)] = 0;
								}
								// Fire type 10 picks a random bit 7 of 2929 each time its reload
								// counter wraps to 0.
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
							// Scenario 1 is the walking animation.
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
	 * Keeps the scout timer at 5151 for units of the non-player clan: a negative timer stays until
	 * the unit's cell becomes visible to the player, then counts up to the span
	 * arr_i_short[6][286] - arr_i_short[5][286]; beyond that it grows only while the cell is
	 * hidden.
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
	 * During a siege switch, turns the body to its target orientation; once aligned, starts
	 * scenario 3 from frame 0. Non-infantry types then face orientation 0 and siege-mode infantry
	 * take the orientation stored at 505, and turret slots 1 and 2 with a rotation rate follow the
	 * body.
	 */
	void performPeople2() {
		if(un[pp_j+1414] == 0) {
			if(un[pp_j+404] != un[pp_j+707])
				rotateUnit(0);

			else {
				un[pp_j+1414] = 3;
				un[pp_j+1313] = 0;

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
	 * Target and destination decisions for one unit. Returns true when the unit is switching into
	 * or out of siege mode, so the caller skips movement this tick.
	 */
	boolean performPeople3() {
		if((un[pp_j+2929] & 32) != 0) {
			setSiegeMode(canv.gai_clan != pp_i);
			return true;
		}

		// A unit with a target has it checked by checkDestination, which can move the destination
		// and update pp_n and pp_u; an idle unit that reached its destination clears retries and
		// moves on along its rally points, unless it is a siege-mode type.
		if(un[pp_j+1919] != 0)
			checkDestination(0);
		else if((un[pp_j+0] == un[pp_j+1717]) && (un[pp_j+101] == un[pp_j+1818])) {
			un[pp_j+1515] = 0;
			if(un[pp_j+4545]>0 && (1<<un[pp_j+2323] & 114688) == 0)
				checkRallyPoint();
		}

		checkEnemy();

		if(pp_i == canv.gai_clan) {
			// Computer-side siege units switch back once the target is beyond reach or the unit
			// has none, a target above 100 counting as none.
			if((pp_n > un_data[((1<<un[pp_j+2323] & 114688) == 0 ? 1 : 3)][un[pp_j+2323]])
					|| (un[pp_j+1919] == 0 || un[pp_j+1919] > 100)) {

				if((1<<un[pp_j+2323] & 114688) != 0) {
					un[pp_j+2929] |= 32;
				}
			} else if((misc_data[misc_data_off[52]+un[pp_j+2323]] >= 0)//if (have a target)
					&& (mish_data[mish_data_off[4]+un[pp_j+2323]] > 1))	{

				// The unit switches into siege mode when its target is a building or when enemy
				// units within 5 cells of its destination total at least the type's siege_life
				// value in life; the sum uses the block bounds left by the last initHashBounds
				// call, normally checkEnemy's just above.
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

		// Path cells are used up but the destination is neither reached nor within range, so a new
		// path is planned.
		if(un[pp_j+1010] >= un[pp_j+1111]
				&& ((un[pp_j+0] != un[pp_j+1717]) || (un[pp_j+101] != un[pp_j+1818]))
				&& pp_n > pp_u)
			calcWalledPath(un[pp_j+101], un[pp_j+0], un[pp_j+1818],un[pp_j+1717]);
		return false;
	}

	/**
	 * Handles the next path cell: free ground or a mine is entered; an enemy step-over unit under
	 * a stepping type is marked to be run over; anything else goes to thinkOfObstacle and returns
	 * true, which skips performPeople5. Once the body faces the cell, it is reserved with 127, the
	 * path index advances, bit 16 of 2828 records the reservation and walking starts.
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

				un[(dyn_next+2828)] |= 8;
				// Takes the marked unit's underlying cell value as what lies under the next cell,
				// to be restored when this unit leaves it.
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

		// Target orientation comes from a 3 by 3 table indexed by the step's dx and dy plus one.
		if(un[pp_j+404] == un[pp_j+707])
			un[pp_j+707] = misc_data[(misc_data_off[3]+(un_3[0][pp_j][un[pp_j+1010]] - un[pp_j+0] +1)*3 + un_3[1][pp_j][un[pp_j+1010]] - un[pp_j+101] + 1)];

		if(un[pp_j+404] != un[pp_j+707])
			rotateUnit(0);

		if(un[pp_j+404] == un[pp_j+707]) {
			// unit gets to new location direct
			if(dyn_next == 0 || (dyn_next >= 121 && dyn_next <= 123)) {			// empty tile
				// The cell's previous value (0 or a mine) is kept in 5050 so the ground is
				// restored when the unit later leaves.
				un[pp_j+5050] = (byte) dyn_next;
				map_dynamic[un_3[1][pp_j][un[pp_j+1010]]][un_3[0][pp_j][un[pp_j+1010]]] = (short) (127);
			}

			un[pp_j+1010] += 1;

			un[pp_j+2828] |= 16;
			processWalk();
		}
		return false;
	}


	/**
	 * Per weapon slot: rechecks the target when reloaded, turns the turret and fires when the
	 * reload counter hits the shot tick. Then cycles the fight counter while standing, and sets
	 * off a mine the unit stepped on.
	 */
	void performPeople5() {
		for (this.pp_k = 0; this.pp_k < 3; this.pp_k++) {
		    if (this.un[this.pp_k * 101 + 2020 + this.pp_j] != 0
		            && this.un[this.pp_k * 101 + 2525 + this.pp_j] == 0) {
		        this.checkDestination(this.pp_k + 1);
		    }
		    if (this.un[this.pp_k * 101 + 2020 + this.pp_j] != 0) {
		        if ((this.pp_k > 0 || this.un[this.pp_j + 1414] == 0) && this.un[this.pp_k * 101 + 404 + this.pp_j] != this.un[this.pp_k * 101 + 707 + this.pp_j]) {
		            this.rotateUnit(this.pp_k);
		        }
		        if ((this.un[this.pp_j + 2828] & 1 << this.pp_k) != 0) { // this weapon slot is ready to fire
		            byte f_type = this.misc_data[this.misc_data_off[34] + this.un[this.pp_j + 2323] * 3 + this.pp_k];
		            // Single-shot types (fire_anim_len 0) fire when the counter equals
		            // fire_shot_tick; burst types fire each time counter % shot tick is 1 while
		            // below the burst length; type 14 fires at counter 2.
		            if (this.misc_data[this.misc_data_off[46] + f_type] == 0 && this.un[this.pp_k * 101 + 2525 + this.pp_j] == this.misc_data[this.misc_data_off[45] + f_type]
		                    || this.misc_data[this.misc_data_off[46] + f_type] != 0 && this.un[this.pp_k * 101 + 2525 + this.pp_j] % this.misc_data[this.misc_data_off[45] + f_type] == 1 && this.un[this.pp_k * 101 + 2525 + this.pp_j] < this.misc_data[this.misc_data_off[46] + f_type]
		                    || f_type == 14 && this.un[this.pp_k * 101 + 2525 + this.pp_j] == 2
		                    ) {
		                this.generateShot(this.un[this.pp_j + 0], this.un[this.pp_j + 101],
		                        this.un[this.pp_j + 202],
		                        this.un[this.pp_j + 303],
		                        this.un[this.pp_k * 101 + 2020 + this.pp_j],
		                        this.pp_j, f_type, this.un[this.pp_k * 101 + 3232 + this.pp_j], 0, -1);
		            }
		        }
		    }
		    // An idle turret of a non-siege unit turns back to the body's orientation.
		    if (this.pp_k > 0 && (114688 >> this.un[this.pp_j + 2323] & 1) == 0 && this.un[this.pp_k * 101 + 2020 + this.pp_j] == 0
		            && (this.un[this.pp_j + 2828] & 1 << this.pp_k) == 0) {
		        this.un[this.pp_k * 101 + 707 + this.pp_j] = this.un[this.pp_j + 404];
		        if (this.un[this.pp_k * 101 + 707 + this.pp_j] != this.un[this.pp_k * 101 + 404 + this.pp_j]) {
		            this.rotateUnit(this.pp_k);
		        }
		    }
		}
		if (this.un[this.pp_j + 202] == 0
		        && this.un[this.pp_j + 303] == 0) {
		    this.un[this.pp_j + 2424] = (byte) ((this.un[this.pp_j + 2424] + 1) %
		            this.un_data[0][this.un[this.pp_j + 2323]]);
		} else {
		    this.un[this.pp_j + 2424] = -1;
		}
		// explosion was set by processWalk when the unit stepped on a mine; the mine is removed
		// from under the unit before it goes off.
		if (this.explosion != -1) {
		    this.un[this.pp_j + 4949] = 0;
		    this.explode(this.un[this.pp_j + 0], this.un[this.pp_j + 101]);
		}
	}

	/**
	 * Updates buildings of both clans, then effects and shots, and advances global_tick. Building
	 * life at 5454 is read as unsigned: 0 means an empty slot and -1 a building being destroyed,
	 * which is erased on its second tick and leaves a crater.
	 */
	void performBuildings() {
		for (this.pp_i = 0; this.pp_i < 2; this.pp_i++) {
		    int b_income;
		    b_income = this.bank_income[this.pp_i];
		    for (this.pp_j = this.pp_i * 50 + 1; this.pp_j <= (this.pp_i + 1) * 50; this.pp_j++) {
		        if (this.un[this.pp_j + 5454] != 0) {
		            if (this.un[this.pp_j + 5454] == -1) { // building is being destroyed
		                this.un[this.pp_j + 6565]++;
		                if (this.un[this.pp_j + 6565] == 2) {
		                    this.eraseBuilding(this.pp_j);
		                    this.setFunnel(this.un[this.pp_j + 5252], this.un[this.pp_j + 5353], (byte) 0, (byte) 0,
		                            this.misc_data[this.misc_data_off[64] + this.un[this.pp_j + 5656]]);
		                }
		            } else if (!this.performBuildings1()) {
		                byte bu_w_type = this.misc_data[this.misc_data_off[60] + this.un[this.pp_j + 5656]];
		                if (bu_w_type >= 0) {
		                    this.performBuildings2(bu_w_type);
		                }

		                // A creator value (table 94) not divisible by 3 marks a unit-producing
		                // building.
		                if (this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]] % 3 > 0) { // building produces units
		                    this.performBuildings3();
		                }

		                // Building types 4 and 12 run upgrades: progress at 6565 rises every 4
		                // ticks to the target at 6767, then the upgrade is applied and recorded,
		                // and the menu moves on if the building is selected.
		                if ((this.un[this.pp_j + 5656] == 4 || this.un[this.pp_j + 5656] == 12)
		                        && this.un[this.pp_j + 6868] >= 0) { // an upgrade is in progress
		                    if ((this.canv.global_tick & 3) == 0) {
		                        this.un[this.pp_j + 6565]++;
		                    }
		                    if (this.un[this.pp_j + 6565] >= this.un[this.pp_j + 6767]) {
		                        this.un[this.pp_j + 6565] = this.un[this.pp_j + 6868];
		                        this.setUpgrade(this.un[this.pp_j + 6868]);
		                        this.upgrades_made |= (long) 1 << this.un[this.pp_j + 6868];
		                        this.un[this.pp_j + 6868] = -1;
		                        if (-this.rend.cur_dyn == this.pp_j) { // this building is selected
		                            this.rend.menu_prev_pos_ = this.rend.menu_pos;
		                            this.rend.menu_pos = this.rend.keyUpgradeNext(this.rend.menu_pos, 1);
		                            if (this.rend.menu_pos < 0) {
		                                this.rend.menu_pos = this.rend.menu_prev_pos_;
		                            }
		                            this.rend.text_to_built = true;
		                        }
		                    }
		                }

		                // Every 128 ticks each income building (creator value 0) of the
		                // non-computer clan pays, each paying 70 percent of the one before: with
		                // base 100 that is 100, 70, 49, 34 and so on, with money capped at 30000.
		                if (this.pp_i != this.canv.gai_clan && this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]] == 0
		                        && (this.canv.global_tick & 0x7f) == 127) { // periodic income, each further building yields less
		                    this.clan_stat[this.pp_i][4] = (short) this.putInConstraints(this.clan_stat[this.pp_i][4] + b_income, 0, 30000);
		                    b_income = b_income * 7 / 10;
		                    if (this.pp_i == this.canv.own_clan) {
		                        this.rend.red_flash_tick[7] = 0;
		                    }
		                }
		            }
		        }
		    }
		}
		this.processBooms();
		this.processFunnels();
		this.processShots(true);
		this.generateMapFire();

		this.canv.global_tick++;
		// The attack alert counter runs for 200 ticks after the last hit and then returns to idle.
		if (this.flash_attack_counter >= 0) {
		    this.flash_attack_counter++;
		    if (this.flash_attack_counter >= 200) {
		        this.flash_attack_counter = -1;
		    }
		}
	}
    /**
     * Returns true when the building should skip weapons and production this tick. Every 16 ticks,
     * staggered by slot, a recorded attacker rouses friends within 7 cells. Unpowered buildings
     * lose their target; charging buildings gain life every 3 ticks until full and then count for
     * energy; other buildings repair one point every 15 ticks.
     */
    boolean performBuildings1() //result=true - end loop
    {
        if (this.un[this.pp_j + 5555] != 0
                && (this.canv.global_tick & 0xf) == (this.pp_j & 0xf)) {
            this.ss_id = this.un[this.pp_j + 5555];
            this.ss_x = this.ss_id > 0 ? this.un[this.ss_id + 0] :
                    this.un[-this.ss_id + 5252];
            this.ss_y = this.ss_id > 0 ? this.un[this.ss_id + 101] :
                    this.un[-this.ss_id + 5353];
            this.warnNearbyFriends(this.un[this.pp_j + 5252], this.un[this.pp_j + 5353], 7, this.pp_i);
            this.un[this.pp_j + 5555] = 0;
        }
        boolean z;
        if (this.un[this.pp_j + 7171] == 0) {
            this.un[this.pp_j + 5757] = 0;
            this.un[this.pp_j + 6969] = -1;
            z = true;
        } else if ((this.un[this.pp_j + 6060] & 1) != 0) { // charging
            if (this.canv.global_tick % 3 == this.pp_j % 3) {
                this.un[this.pp_j + 5454]++;
                // Life bytes compare as unsigned because building life may exceed 127.
                if ((this.un[this.pp_j + 5454] & 0xff) >= (this.misc_data[this.misc_data_off[59] + this.un[this.pp_j + 5656]] & 0xff)) {
                    // Clearing bit 0 ends charging; calcEnergy then counts a finished power
                    // plant's supply.
                    this.un[this.pp_j + 6060] &= 0xfe;
                    this.calcEnergy(this.pp_i);
                }
            }
            z = true;
        } else {
            if (this.canv.global_tick % 15 == this.pp_j % 15
                    && (this.un[this.pp_j + 5454] & 0xff) < (this.misc_data[this.misc_data_off[59] + this.un[this.pp_j + 5656]] & 0xff)) {
                this.un[this.pp_j + 5454]++;
            }
            z = false;
        }
        return z;
    }
	/**
	 * Building weapon: every fire_data[2] ticks, staggered by slot, the target is rechecked or a
	 * new one found. The fire tick at 6969 runs while a target exists, and a shot leaves while it
	 * is below the burst length and at the right phase of the shot tick, 0 for type 9 and 1
	 * otherwise. Types 7 and 14 shoot from height 15.
	 */
	void performBuildings2(byte bu_w_type) {
		if ((this.canv.global_tick + this.pp_j) % this.fire_data[2][bu_w_type] == 0) {
		    if (this.un[this.pp_j + 5757] != 0) {
		        this.checkDestinationBu(bu_w_type);
		    }
		    if (this.un[this.pp_j + 5757] == 0) {
		        this.checkEnemyBu(bu_w_type);
		    }
		}
		if (this.un[this.pp_j + 6969] >= 0 || this.un[this.pp_j + 5757] != 0) {
		    this.un[this.pp_j + 6969]++;
		    if (this.un[this.pp_j + 6969] >= this.fire_data[2][bu_w_type]) {
		        this.un[this.pp_j + 6969] = (byte) (this.un[this.pp_j + 5757] != 0 ? 0 : -1);
		    }
		}
		if (this.un[this.pp_j + 5757] != 0
		        && this.un[this.pp_j + 6969] < this.misc_data[this.misc_data_off[46] + bu_w_type]
		        && this.un[this.pp_j + 6969]
		        % this.misc_data[this.misc_data_off[45] + bu_w_type] == (bu_w_type == 9 ? 0 : 1)) {
		    this.generateShot(this.un[this.pp_j + 5252], this.un[this.pp_j + 5353], this.misc_data[this.misc_data_off[62] + this.un[this.pp_j + 5656] * 2],
		    		this.misc_data[this.misc_data_off[62] + this.un[this.pp_j + 5656] * 2 + 1], this.un[this.pp_j + 5757],
		    		-this.pp_j, bu_w_type, this.un[this.pp_j + 5959], this.un[this.pp_j + 5656] == 7 || this.un[this.pp_j + 5656] == 14 ? 15 : 0, -1);
		}
	}
	/**
	 * Unit production: the counter at 6565 advances every second tick until bu_c_limit, then a
	 * unit appears on the nearest free cell to the middle of the building's bottom row. bu_c_limit
	 * is life * counter limit / 10 * (4 - (clan + difficulty) / 2) / 4, for example 40 * 10 / 10 *
	 * 3 / 4 = 30 for clan 1 on difficulty 1.
	 */
	void performBuildings3() {
		if (this.un[this.pp_j + 6868] >= 0) {
		    int un_type_curr, create_curr_type, bu_c_limit, un_id;
		    create_curr_type = this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]];
		    un_type_curr = this.misc_data[this.misc_data_off[create_curr_type * 2 + 95] + (int) this.misc_data[this.misc_data_off[create_curr_type * 2 + 96] + this.rend.create_curr[create_curr_type]] + this.un[this.pp_j + 6868]];
		    bu_c_limit = this.misc_data[this.misc_data_off[42] + this.un_types_curr[un_type_curr]] * this.bu_counter_limit[this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]]] / 10 * (4 - (this.pp_i + this.rend.difficulty) / 2) / 4;
		    if ((this.canv.global_tick & 1) == 0) {
		        this.un[this.pp_j + 6565]++;
		        if (this.clan_stat[this.pp_i][0] >= (this.pp_i == this.canv.own_clan ? this.misc_data[this.misc_data_off[130] + this.rend.licence_curr] : 50)
		                && this.un[this.pp_j + 6565] >= bu_c_limit) {
		            this.un[this.pp_j + 6565] = (byte) (bu_c_limit - 1); // unit limit reached: hold the counter just below completion
		        }

		    }
		    if (this.un[this.pp_j + 6565] >= bu_c_limit) {
		        this.snailSearch(127, this.un[this.pp_j + 6363] + (int) this.canv.arr_i_byte[18][this.un[this.pp_j + 5656]] / 2,
		                this.un[this.pp_j + 6464] + (int) this.canv.arr_i_byte[19][this.un[this.pp_j + 5656]] - 1);
		        un_id = this.createUnit(this.un_types_curr[un_type_curr], this.cna_x, this.cna_y, this.pp_i, this.un[this.pp_j + 6666]);
		        // A new unit walks to the building's rally point when that point lies outside the
		        // building's rectangle.
		        if (un_id > 0
		                && (this.un[this.pp_j + 6161] < this.un[this.pp_j + 6363]
		                || this.un[this.pp_j + 6262] < this.un[this.pp_j + 6464]
		                || this.un[this.pp_j + 6161] >= this.un[this.pp_j + 6363] + this.canv.arr_i_byte[18][this.un[this.pp_j + 5656]]
		                || this.un[this.pp_j + 6262] >= this.un[this.pp_j + 6464] + this.canv.arr_i_byte[19][this.un[this.pp_j + 5656]])) {
		            this.un[un_id + 1717] = this.un[this.pp_j + 6161];
		            this.un[un_id + 1818] = this.un[this.pp_j + 6262];
		        }
		        this.nextInQueue();
		        if (this.pp_i == this.canv.own_clan) {
		            this.rend.red_flash_tick[6] = 0;
		        }
		    }
		} else if (this.un[this.pp_j + 6767] >= 0) {
		    // A building with a queue but no current item tries its queue again every tick, for
		    // example after money ran short.
		    this.nextInQueue();
		}
	}
/**
 * Returns the first index where count consecutive queue slots are free, or -1. A taken slot at
 * offset k makes the search resume just past it; with count 3 and slot 1 taken, the next try
 * starts at 2.
 */
byte findQueueStart(int count) {
    byte fqs_i, fqs_k, fqs_j = -1;
    for (fqs_i = 0; fqs_i <= 60 - count; fqs_i += fqs_k + 1) {
        for (fqs_k = 0; fqs_k < count; fqs_k++) {
            if (this.bu_queue_bu[fqs_i + fqs_k] != 0) {
                break;
            }
        }
        if (fqs_k >= count) {
            fqs_j = fqs_i;
            break;
        }
    }
    return fqs_j;
}
/**
 * Moves building pp_j to its next queue entry. Its entries run from un[+6767] while owned by it;
 * the search starts after the current item, wraps to the start and skips entries with count 0. An
 * empty queue frees its slots and sets both indices to -1; otherwise the item is paid for (free
 * for the computer clan) and its count reduced, or, with 50 units or too little money, left unset
 * so it is retried.
 */
void nextInQueue() {
    byte n = this.un[this.pp_j + 6767];
    if (this.un[this.pp_j + 6868] >= 0) {
        byte i;
        for (i = this.un[this.pp_j + 6767]; i < 60 && this.bu_queue_bu[i] == this.pp_j; i++) {
            if (this.bu_queue_type[i] == this.un[this.pp_j + 6868]) {
                n = i;
                break;
            }
        }
        if (i < 60 && this.bu_queue_bu[i] == this.pp_j) {
            n++;
            if (n >= 60 || this.bu_queue_bu[n] != this.pp_j) { // wrap around to the start of this building's queue
                n = this.un[this.pp_j + 6767];
            }
        }
    }
    if (this.bu_queue_count[n] == 0) {
        int i = n + 1;
        while (i != n) {
            if (i < 60 && this.bu_queue_bu[i] == this.pp_j) {
                if (this.bu_queue_count[i] <= 0) {
                    i++;
                    continue;
                }
            } else {
                i = this.un[this.pp_j + 6767];
                if (this.bu_queue_count[i] <= 0) {
                    continue;
                }
            }
            break;
        }
        n = i == n ? -1 : (byte) i;
    }
    if (n == -1) { // queue is empty: release its slots
        this.i = this.un[this.pp_j + 6767];
        while (this.i < 60 && this.bu_queue_bu[this.i] == this.pp_j) {
            this.bu_queue_bu[this.i] = 0;
            this.i++;
        }
        this.un[this.pp_j + 6868] = -1;
        this.un[this.pp_j + 6767] = -1;
    } else {
        this.un[this.pp_j + 6868] = this.bu_queue_type[n];
        byte create_curr_type = this.misc_data[this.misc_data_off[94] + this.un[this.pp_j + 5656]];
        byte un_type_curr = this.misc_data[this.misc_data_off[create_curr_type * 2 + 95] + (int) this.misc_data[this.misc_data_off[create_curr_type * 2 + 96] + this.rend.create_curr[create_curr_type]] + this.un[this.pp_j + 6868]];
        // Price is the table price times the clan's multiplier in tenths: 200 at multiplier 9
        // costs 180.
        int un_p = this.mish_data[this.mish_data_off[5] + this.un_types_curr[un_type_curr]] * this.un_price_decr[this.pp_i] / 10;
        if (this.clan_stat[this.pp_i][0] < 50 && (this.pp_i == this.canv.gai_clan || this.clan_stat[this.pp_i][4] >= un_p)) {
            if (this.pp_i != this.canv.gai_clan) {
                this.clan_stat[this.pp_i][4] -= un_p;
            }
            this.bu_queue_count[n]--;
            if (this.rend.panel_curr == 135 && -this.rend.cur_dyn == this.pp_j) {
                this.rend.menu_unit_count[this.bu_queue_type[n]] = (byte) Math.max(this.rend.menu_unit_count[this.bu_queue_type[n]] - 1, 0);
            }
        } else { // unit limit reached or not enough funds
            this.un[this.pp_j + 6868] = -1;
        }
        this.un[this.pp_j + 6565] = 0;
    }
}
/**
 * Advances the unit's animation frame, and when the script ends erases a dead unit or completes a
 * siege switch. States from 10 up index death scripts from 231; otherwise the per-type table is
 * used, shifted by 8 for infantry standing with a ready weapon.
 */
void processScenario() {
    int scen;
    if (this.un[this.pp_j + 1414] >= 10) {
        scen = this.un[this.pp_j + 1414] + 231 - 10;
    } else {
        scen = this.un_type_scripts[this.un[this.pp_j + 2323]][this.un[this.pp_j + 1414]] + ((1 << this.un[this.pp_j + 2323] & 0xf) != 0 && this.un[this.pp_j + 1414] == 0 && (this.un[this.pp_j + 2828] & 0b111) != 0 ? 8 : 0);
    }
    if (this.un[this.pp_j + 1313] >= this.canv.arr_i_short[12][scen] - this.canv.arr_i_short[11][scen]) {
        this.un[this.pp_j + 1313] = 0;
        if (this.un[this.pp_j + 1616] <= 0) {
            this.eraseUnit(this.pp_j);
        } else if (this.un[this.pp_j + 1414] == 3) {
            // The siege table gives the type to switch to, and bits 5 and 6 of 2929 are cleared.
            this.un[this.pp_j + 2323] = this.misc_data[this.misc_data_off[52] + this.un[this.pp_j + 2323]];
            this.un[this.pp_j + 2929] &= 0b10011111;
            this.un[this.pp_j + 1414] = 0;
            // The infantry and siege masks share only bit 14, so only a switch into type 14 moves
            // the body orientation to 505 and faces 0.
            if ((16447 >> this.un[this.pp_j + 2323] & 1) != 0
                    && (114688 >> this.un[this.pp_j + 2323] & 1) != 0) {
                this.un[this.pp_j + 505] = this.un[this.pp_j + 808] = this.un[this.pp_j + 404];
                this.un[this.pp_j + 404] = this.un[this.pp_j + 707] = 0;
            }
            if (this.pp_i == this.canv.own_clan && (this.un[this.pp_j + 2929] & 1) != 0) {
                this.rend.setContextType();
            }
        }
    } else {
        this.un[this.pp_j + 1313]++;
    }
}
/**
 * Walk animation. The step counter at 1212 cycles through the steps per cell for the unit's speed
 * (tables 23 and 24 for straight and diagonal) and gives the sub-cell offsets, where a cell is 30
 * by 20 units. Halfway through, the unit moves into the next cell: the old cell regains its
 * ground, the hash is updated on a block change, a marked enemy there is crushed, and fog is
 * cleared for the player.
 */
void processWalk()
{
    int pw_change_node;
    int diag = this.un[this.pp_j + 404] & 1, pw_i = this.un_data[0][this.un[this.pp_j + 2323]];
    this.un[this.pp_j + 1212] = (byte) ((this.un[this.pp_j + 1212] + 1) % this.misc_data[this.misc_data_off[diag + 23] + pw_i]);
    this.un[this.pp_j + 202] = this.misc_data[this.misc_data_off[diag + 17] + (int) this.misc_data[this.misc_data_off[(diag << 1) + 20] + pw_i] + (this.misc_data[this.misc_data_off[diag + 23] + pw_i] +
            this.un[this.pp_j + 1212] * this.misc_data[this.misc_data_off[1] + this.un[this.pp_j + 404]]) % this.misc_data[this.misc_data_off[diag + 23] + pw_i]];
    this.un[this.pp_j + 303] = this.misc_data[this.misc_data_off[(diag << 1) + 19] + (int) this.misc_data[this.misc_data_off[(diag << 1) + 20] + pw_i]
            + (this.misc_data[this.misc_data_off[diag + 23] + pw_i] +
            this.un[this.pp_j + 1212] * this.misc_data[this.misc_data_off[1] + 8 + this.un[this.pp_j + 404]]) % this.misc_data[this.misc_data_off[diag + 23] + pw_i]];
    if (this.un[this.pp_j + 1212] == (this.misc_data[this.misc_data_off[diag + 23] + pw_i] + 1) / 2) // halfway through the step: move to the next cell
    {
        if ((this.misc_data[this.misc_data_off[diag + 23] + pw_i] & 1) == 0)
        {
            if (this.misc_data[this.misc_data_off[1] + 0 + this.un[this.pp_j + 404]] < 0) {
                this.un[this.pp_j + 202] += 30;
            }
            if (this.misc_data[this.misc_data_off[1] + 8 + this.un[this.pp_j + 404]] < 0) {
                this.un[this.pp_j + 303] += 20;
            }
        }
        // Hash blocks are 16 cells wide, so moving from x 15 to 16 changes block and needs an
        // erase and re-add.
        pw_change_node = ((this.un[this.pp_j + 0]) >> 4 == (this.un[this.pp_j + 0] + this.misc_data[this.misc_data_off[1] + 0 + this.un[this.pp_j + 404]]) >> 4
                && (this.un[this.pp_j + 101]) >> 4 == (this.un[this.pp_j + 101] + this.misc_data[this.misc_data_off[1] + 8 + this.un[this.pp_j + 404]]) >> 4) ? 0 : 1;
        // A unit marked to be run over leaves its old cell reserved with 127 instead of restoring
        // the ground.
        this.map_dynamic[(this.un[this.pp_j + 101])][(this.un[this.pp_j + 0])] = (this.un[this.pp_j + 2828] & 8) == 0 ? (short) this.un[this.pp_j + 4949] : (short) 127;
        this.un[this.pp_j + 4949] = this.un[this.pp_j + 5050];
        if (pw_change_node == 1) {
            this.eraseFromHash(this.pp_j);
        }
        this.un[this.pp_j + 0] += this.misc_data[this.misc_data_off[1] + 0 + this.un[this.pp_j + 404]];
        this.un[this.pp_j + 101] += this.misc_data[this.misc_data_off[1] + 8 + this.un[this.pp_j + 404]];
        if (pw_change_node == 1) {
            this.addToHash(this.pp_j);
        }
        short dyn_next = this.map_dynamic[(this.un[this.pp_j + 101])][(this.un[this.pp_j + 0])];
        if (dyn_next > (this.pp_i ^ 1) * 50 && dyn_next <= ((this.pp_i ^ 1) + 1) * 50
                && (1 << this.un[dyn_next + 2323] & 0x403f) != 0
                && (this.un[dyn_next + 2828] & 8) != 0) {
            // Damage equal to its whole life with shell type 4, which the invulnerability cheat
            // does not block.
            this.generateShotDamage((byte) dyn_next, this.un[dyn_next + 1616], 4);
        }
        this.map_dynamic[(this.un[this.pp_j + 101])][(this.un[this.pp_j + 0])] = (byte) this.pp_j;
        this.un[this.pp_j + 2828] &= 0b11100111;
        if (this.canv.PORT_FOG == 2 && this.pp_i == this.canv.own_clan) {
            this.clearFogArea(this.un[this.pp_j + 0], this.un[this.pp_j + 101],
                    this.un_data[1][this.un[this.pp_j + 2323]]);
        }
    }
    // Clan 0 units at the start of a step set off a mine under them; mine 123 does not react to
    // infantry.
    if (this.pp_i == 0 && this.un[this.pp_j + 1212] == 0) {
        if (this.un[this.pp_j + 4949] >= 121 &&
                this.un[this.pp_j + 4949] <= 123 &&
                (this.un[this.pp_j + 4949] != 123 || (1 << this.un[this.pp_j + 2323] & 0x403f) == 0)) {
            this.explosion = this.un[this.pp_j + 4949] - 121;
        }
    }
}
/**
 * Decides what to do when the next path cell is blocked. With a target the path is always
 * replanned; otherwise it is replanned if any remaining path cell has become enterable or the
 * destination is more than 5 cells away, and else the unit stops where it is.
 */
void thinkOfObstacle() {
    int too_i;
    boolean need_recalc;
    if (this.un[this.pp_j + 1919] != 0) {
        need_recalc = true;
    } else {
        need_recalc = false;
    }
    if (!need_recalc) {
        for (too_i = this.un[this.pp_j + 1010]; too_i < this.un[this.pp_j + 1111]; too_i++) {
            if (this.map_dynamic[(this.un_3[1][this.pp_j][(too_i)])][(this.un_3[0][this.pp_j][(too_i)])] == 0) {
                need_recalc = true;
                break;
            }
            if (this.checkObstacle(this.un_3[0][this.pp_j][(too_i)], this.un_3[1][this.pp_j][(too_i)]) == 0) {
                need_recalc = true;
                break;
            }
        }
    }
    if (!need_recalc && this.calcFireDistance(0) > 5) {
        need_recalc = true;
    }
    if (need_recalc) {
        this.un[this.pp_j + 707] = this.un[this.pp_j + 404];
        this.calcWalledPath(this.un[this.pp_j + 101], this.un[this.pp_j + 0], this.un[this.pp_j + 1818], this.un[this.pp_j + 1717]);
    } else {
        this.un[this.pp_j + 1515] = 0;
        this.un[this.pp_j + 1717] = this.un[this.pp_j + 0];
        this.un[this.pp_j + 1818] = this.un[this.pp_j + 101];
    }
}

    private int step_x;
    private int step_y;
    private byte[] iphone_shot_sound;

    /**
     * Moves the unit along its rally points. A negative index only counts up toward 0 first.
     * Within 5 cells of the current point the index advances, except that a computer unit at the
     * third-to-last point waits for the attack wait tick. Past the last point the list is cleared;
     * otherwise the destination is set to the point and the path reset.
     */
    void checkRallyPoint()
    {
        if( un[ pp_j + 4646 ] < 0 )
            un[ pp_j + 4646 ] ++;
        else
        {
            int dx = un[ un[ pp_j + 4646 ] * 101 * 2 + 3535 + pp_j ] - un[ pp_j + 0 ],
                dy = un[ un[ pp_j + 4646 ] * 101 * 2 + 3636 + pp_j ] - un[ pp_j + 101 ];

            if( dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15 &&
            	( misc_data[ misc_data_off[ 4 ] + ( dy + 15 ) * 31 + ( dx + 15 ) ] & 0xFF ) >> 3 <= 5 &&
                ( pp_i != canv.gai_clan ||
                un[ pp_j + 4646 ] != un[ pp_j + 4545 ] - 3 ||
                gai_attack_wait_tick[ un[ pp_j + 4848 ] ] <= canv.global_tick ))
                un[ pp_j + 4646 ] ++;
        }

        if( un[ pp_j + 4646 ] >= un[ pp_j + 4545 ] )
            un[ pp_j + 4545 ] = 0;
        else
        {
            un[ pp_j + 1717 ] = un[ un[ pp_j + 4646 ] * 101 * 2 + 3535 + pp_j ];
            un[ pp_j + 1818 ] = un[ un[ pp_j + 4646 ] * 101 * 2 + 3636 + pp_j ];

            un[ pp_j + 707 ] = un[ pp_j + 404 ];
            un[ pp_j + 1111 ] = 0;
            // Player units start with retry counter 1 so failures count upward in
            // calcOptimizedPath.
            un[ pp_j + 1515 ] = (byte)( pp_i == canv.gai_clan ? 0 : 1 );
        }
    }

    /**
     * Turns a body or turret one step toward its target orientation every rotate-speed ticks, or
     * at once when the rate is 0 or less. The step comes from table 33 indexed by 7 plus the
     * difference, which runs from -7 to 7. For infantry below type 14 standing still, a turret
     * turn also turns the body.
     */
    void rotateUnit( int part )
    {
        if( misc_data[ misc_data_off[ 32 ] + un[ pp_j + 2323 ] * 3 + part ] <= 0 )
            un[ part * 101 + 404 + pp_j ] = un[ part * 101 + 707 + pp_j ];
        else if( ( canv.global_tick + pp_j ) % misc_data[ misc_data_off[ 32 ] + un[ pp_j + 2323 ] * 3 + part ] == 0 )
            un[ part * 101 + 404 + pp_j ] =
                (byte) ( ( un[ part * 101 + 404 + pp_j ] + misc_data[ misc_data_off[ 33 ] + 7 + un[ part * 101 + 707 + pp_j ] - un[ part * 101 + 404 + pp_j ] ] ) & 7 );

        if( part > 0 && ( 0x403f & ( 1 << un[ pp_j + 2323 ] ) ) != 0 && un[ pp_j + 1414 ] == 0 && un[ pp_j + 2323 ] < 14 )
            un[ pp_j + 707 ] = un[ pp_j + 404 ] = un[ part * 101 + 404 + pp_j ];
    }

    /**
     * Starts a siege switch: drops all weapon targets, path, retries and ready bits, sets scenario
     * 0 and the switching bit 64. When forced, the unit also stops where it is and drops its
     * target and rally points. Non-infantry bodies are aimed at orientation 0.
     */
    void setSiegeMode( boolean forced )
    {
        if( forced )
        {
            un[ pp_j + 1717 ] = un[ pp_j + 0 ];
            un[ pp_j + 1818 ] = un[ pp_j + 101 ];

            un[ pp_j + 1919 ] = 0;
            un[ pp_j + 4545 ] = 0;
        }

        un[ pp_j + 2020 ] = un[ pp_j + 2121 ] =
            un[ pp_j + 2222 ] = 0;

        un[ pp_j + 1111 ] = 0;
        un[ pp_j + 1515 ] = 0;
        un[ pp_j + 1414 ] = 0;

        un[ pp_j + 2828 ] &= 0xf8;
        un[ pp_j + 2929 ] |= 0x40;
        if( ( 16447 >> un[ pp_j + 2323 ] & 1 ) == 0 )
            un[ pp_j + 707 ] = 0;
    }

    /**
     * Spawns a shot from cell x, y with offset dx, dy at un_obj: a unit (1 to 100), a building
     * (negative) or the shooter's destination (above 100). It is appended to the ring or written
     * over fire_index. A unit or building target must still carry obj_add_id, which changes when
     * its slot is reused. Flight length is the table distance over the fire type's speed, and
     * velocity spreads the sub-cell delta over length + 1 steps.
     */
    void generateShot( int x, int y, int dx, int dy, int un_obj, int un_subj,
        int f_type, byte obj_add_id, int f_height, int fire_index )
    {
        // a unit or building target must still be the same object the shot was aimed at
        if( un_obj <= 100 &&
        	obj_add_id != ( un_obj > 0 ? un[ un_obj + 3030 ] : un[ -un_obj + 5858 ] ) )
            return;

        int fire_to = fire_index < 0 ? ( ( fire_from + fire_count ) % 400 ) : fire_index,
            gs_dx = (un_obj > 0 ? ( un_obj > 100 ? un[ un_subj + 1717 ] : un[ un_obj + 0 ] ) :
            un[ -un_obj + 5252 ]) - x,
            gs_dy = (un_obj > 0 ? ( un_obj > 100 ? un[ un_subj + 1818 ] : un[ un_obj + 101 ] ) :
            un[ -un_obj + 5353 ]) - y;


        // For the min-radius type, adjacent targets count double so the shot has room to fly, and
        // a zero delta becomes 2.
        if( ( 0x10000 & ( 1 << un[ un_subj + 2323 ] ) ) != 0 )
        {
            if( Math.abs( gs_dx ) <= 1 && Math.abs( gs_dy ) <= 1 )
            {
                gs_dx *= 2;
                gs_dy *= 2;
            }
            if( gs_dx == 0 && gs_dy == 0 ) gs_dx = 2;
        }



        if( canv.PORT_DOUBLE_PAINT )
            fire_length[ fire_to ] = (byte)( misc_data[ misc_data_off[ 5 ] + Math.abs( gs_dy )*21 + Math.abs( gs_dx ) ]*2 / misc_data[ misc_data_off[ 38 ] + f_type ] );
        else
            fire_length[ fire_to ] = (byte)( misc_data[ misc_data_off[ 5 ] + Math.abs( gs_dy )*21 + Math.abs( gs_dx ) ] / misc_data[ misc_data_off[ 38 ] + f_type ] );


        // Aim point in sub-cell units: the cell delta times 30 or 20 plus the target's offset.
        // Building aim points spread inside its fire area by a value mixed from shooter and
        // position, so each shooter hits a fixed spot.
        gs_dx = gs_dx*30 + ( un_obj > 0 ? (un_obj > 100 ? 0 : (int) un[ un_obj + 202 ] )
                : misc_data[ misc_data_off[ 63 ] + un[ -un_obj + 5656 ]*4 ] +
                ( x*7 + y*5 + un_subj*10 ) % misc_data[ misc_data_off[ 63 ] +
                un[ -un_obj + 5656 ]*4 + 2 ] ) - dx;
        gs_dy = gs_dy*20 + ( un_obj > 0 ? (un_obj > 100 ? 0 : (int) un[ un_obj + 303 ] )
                : misc_data[ misc_data_off[ 63 ] + un[ -un_obj + 5656 ]*4 + 1 ] +
                ( x*10 + y*7 + un_subj*5 ) % misc_data[ misc_data_off[ 63 ] +
                un[ -un_obj + 5656 ]*4 + 3 ] ) - dy;



        fire_orient[ fire_to ] =
            getFireOrient( gs_dx, gs_dy, misc_data[ misc_data_off[ 51 ] + misc_data[ misc_data_off[ 48 ] + f_type ]] );

        fire_vel_x[ fire_to ] = (byte)( gs_dx / ( fire_length[ fire_to ] + 1 ) );
        // For example a delta of 90 units with length 5 gives velocity 15, reaching the aim point
        // in 6 steps.
        fire_vel_y[ fire_to ] = (byte)( gs_dy / ( fire_length[ fire_to ] + 1 ) );

        // Fire type 10 is a short flame: its speed uses at most 6 steps and is clamped to one cell
        // per step, and its length is the span at index 59 of arr_i_short rows 6 and 5, plus one.
        if( f_type == 10 )
        {

            if( canv.PORT_DOUBLE_PAINT ) fire_length[ fire_to ] /= 2;

            fire_vel_x[ fire_to ] = (byte)putInConstraints(
                gs_dx / putInConstraints( ( fire_length[ fire_to ] + 1 ) & 0xfe, 2, 6 ), -15, 15 );
            fire_vel_y[ fire_to ] = (byte)putInConstraints(
                gs_dy / putInConstraints( ( fire_length[ fire_to ] + 1 ) & 0xfe, 2, 6 ), -10, 10 );
            fire_length[ fire_to ] = (byte)( canv.arr_i_short[ 6 ][ 59 ] - canv.arr_i_short[ 5 ][ 59 ] + 1 );
        }


        fire_obj[ fire_to ] = (byte)un_obj;
        fire_obj_add_id[ fire_to ] = obj_add_id;
        fire_subj[ fire_to ] = (byte)un_subj;
        // Deviation shifts each velocity component by a random amount from -dev to dev - 1; with
        // dev 3 that is -3 to 2.
        if( misc_data[ misc_data_off[ 39 ] + f_type ] != 0 )
        {
            fire_vel_x[ fire_to ] -= misc_data[ misc_data_off[ 39 ] + f_type ] -
                ( (rand_.nextInt() & (0xFFFF)) % (misc_data[ misc_data_off[ 39 ] + f_type ] * 2) );
            fire_vel_y[ fire_to ] -= misc_data[ misc_data_off[ 39 ] + f_type ] -
                ( (rand_.nextInt() & (0xFFFF)) % (misc_data[ misc_data_off[ 39 ] + f_type ] * 2) );
        }

        fire_x[ fire_to ] = (byte)x;
        fire_y[ fire_to ] = (byte)y;
        fire_dx[ fire_to ] = (byte)dx;
        fire_dy[ fire_to ] = (byte)dy;
        fire_type[ fire_to ] = (byte)f_type;
        fire_height[ fire_to ] = (byte)f_height;
        fire_step[ fire_to ] = 0;

        if( fire_index < 0 )
        {

            if( misc_data[ misc_data_off[ 48 ] + f_type ] == 2 )
            {
                for( int gs_i = 0; gs_i < 4; gs_i++ )
                {
                    fire_trace[ 0 ][ gs_i ][ fire_to ] = fire_trace[ 1 ][ gs_i ][ fire_to ] = 0;
                }
            }

            fire_count ++;
            // When the ring is full the new shot was written over the oldest, so the head moves on
            // by one.
            if( fire_count > 400 )
            {
                fire_count = 400;
                fire_from = (fire_from + 1)%400;
            }
        }

        if( x >= scr_x && y >= scr_y &&
            x < scr_x + 16 && y < scr_y + scr_h_curr )
        {
            byte shotSound = iphone_shot_sound[ f_type ];
        }
    }


    /**
     * Maps an aim vector to one of 2 * (16 >> fire_divide) orientations by comparing its tangent
     * times 1000 with ascending thresholds from mish_data; negative dx uses the second half, and a
     * vertical vector uses a tangent of dy * 10000.
     */
    byte getFireOrient( int gs_dx, int gs_dy, byte fire_divide )
    {
        int gs_tan;
        if( gs_dx != 0 ) gs_tan = gs_dy * 1000 / gs_dx;
        else gs_tan = gs_dy * 10000;
        int f_orient = 0, cycle = 16 >> fire_divide;

        if( gs_dx >= 0 )
            while( f_orient < cycle &&
                gs_tan > mish_data[ mish_data_off[ fire_divide + 0 ] +
                f_orient ] ) f_orient++;
        else
        {
            f_orient = cycle;
            while( f_orient < (cycle << 1 ) &&
                gs_tan > mish_data[ mish_data_off[ fire_divide + 0 ]
                 + f_orient - cycle] ) f_orient++;
        }

        return (byte)( f_orient & ( ( cycle << 1 ) - 1 ) );
    }


    /**
     * Moves every live shot one step, applies flame damage along the way, and calls processShots1
     * for shots past their length. Flames (type 10) move only when first_time is set and for at
     * most 6 steps. Finished or free slots are counted into k only while they form an unbroken run
     * from the head, and the ring head then advances by k.
     */
    void processShots( boolean first_time )
    {
        // only shots finished at the head of the ring buffer are released
        boolean first_set = true;
        k = 0;

        for( i = 0; i < fire_count; i++ )
        {
            j = ( fire_from + i ) % 400;
            if( fire_obj[ j ] != 0 )
            {
                if( fire_type[j] != 10 || first_time )
                    fire_step[ j ]++;

                if( fire_type[j] != 10 || fire_step[ j ] <= 6 && first_time )
                {
                    fire_dx[ j ] += fire_vel_x[ j ];
                    fire_dy[ j ] += fire_vel_y[ j ];


                    if( misc_data[ misc_data_off[ 48 ] + fire_type[j] ] == 2 )
                    {
                        for( int gs_i = 3; gs_i > 0; gs_i-- )
                        {
                            fire_trace[ 0 ][ gs_i ][ j ] =
                                fire_trace[ 0 ][ gs_i - 1 ][ j ];
                            fire_trace[ 1 ][ gs_i ][ j ] =
                                fire_trace[ 1 ][ gs_i - 1 ][ j ];
                        }

                        fire_trace[ 0 ][ 0 ][ j ] = (byte)( -fire_vel_x[j] );
                        fire_trace[ 1 ][ 0 ][ j ] = (byte)( -fire_vel_y[j] );
                    }

                    if( misc_data[ misc_data_off[ 39 ] + fire_type[j] ] != 0 )
                    {
                        fire_dx[ j ] += (rand_.nextInt() & 0x1);
                        fire_dy[ j ] += (rand_.nextInt() & 0x1);
                    }

                    // carry the sub-tile offset over into whole tiles
                    step_x = (fire_dx[j] + 3000 + 15 ) / 30 - 100;
                    // For example an offset of 40 moves one cell and keeps 10, and -20 moves back
                    // one cell and keeps 10; offsets stay between -15 and 14.
                    step_y = (fire_dy[j] + 2000 + 10 ) / 20 - 100;
                    fire_x[j] += step_x;
                    fire_y[j] += step_y;
                    fire_dx[j] -= step_x * 30;
                    fire_dy[j] -= step_y * 20;
                }

                int _x = fire_x[j],
                    _y = fire_y[j];

                if( _x >= 0 && _y >= 0 &&
                    _x < map_w && _y < map_h )
                {
                    // On even steps up to 6 a flame hurts whatever stands in its cell unless it is
                    // a unit of the player's clan; infantry take damage equal to their life,
                    // others the armor-reduced flame damage.
                    if( fire_type[j] == 10 && first_time && fire_step[j] <= 6 && ( fire_step[j] & 1 ) == 0 &&
                        ( map_dynamic[ _y ][ _x ] < 1 || map_dynamic[ _y ][ _x ] > 100 ||
                        ( map_dynamic[ _y ][ _x ] - 1 ) / 50 != canv.own_clan ) )
                    {
                        if( map_dynamic[ _y ][ _x ] >= 1 && map_dynamic[ _y ][ _x ] <= 100 &&
                            ( 1 << un[ map_dynamic[ _y ][ _x ] + 2323 ] & 0x403f ) != 0 )
                        {

                            generateShotImpact(
                                map_dynamic[ _y ][ _x ],
                                fire_subj[j], fire_type[j], un[ map_dynamic[ _y ][ _x ] + 1616 ],
                                _x, _y );
                        }
                        else if( ( map_dynamic[ _y ][ _x ] >= 1 && map_dynamic[ _y ][ _x ] <= 100 ) ||
                            ( -map_dynamic[ _y ][ _x ] >= 1 && -map_dynamic[ _y ][ _x ] <= 100 ) ||
                            ( map_dynamic[ _y ][ _x ] >= 1001 && map_dynamic[ _y ][ _x ] <= 1200 ) )
                        {
                            byte thickness;

                            if( map_dynamic[ _y ][ _x ] > 100 )
                                thickness = 0;
                            else if( map_dynamic[ _y ][ _x ] > 0 )
                                thickness = un_data[2][ un[ map_dynamic[ _y ][ _x ] + 2323 ] ];
                            else
                                thickness = bu_armor[ (-map_dynamic[ _y ][ _x ] - 1) / 50 ];

                            generateShotImpact(
                                map_dynamic[ _y ][ _x ],
                                fire_subj[j], fire_type[j],
                                Math.max( Math.min(
                                    fire_data[0][ fire_type[j] ] * ( 10 - thickness ) / 10,
                                    fire_data[0][ fire_type[j] ] - thickness ), 1 ),
                                _x, _y );
                        }
                    }

                    // Shot past its length: it hits in processShots1 and its slot is freed.
                    if( fire_step[j] > fire_length[j] )
                    {
                        if( first_set )
                            k ++;

                        processShots1();
                    }
                    else
                        first_set = false;
                }
                else
                {
                    if( first_set )
                        k ++;

                    fire_obj[ j ] = 0;
                }
            }
            else
            {
                if( first_set )
                    k ++;
            }
        }

        fire_from = ( fire_from + k ) % 400;
        fire_count -= k;
    }

    /**
     * Resolves a shot's end. b_type selects the boom: 1 when a direct shot's unit target died or
     * moved out of its hit box (table 56), 2 for an infantry target, else 0. Splash types (table
     * 47 non-zero) leave a crater, hurt the 3 by 3 cells around impact and set off a mine there;
     * direct shots hurt only a target still matching its identity, or a wall target.
     */
    void processShots1()
    {
        if( fire_type[j] != 10 )
        {
            int b_type;
            if( misc_data[ misc_data_off[ 47 ] + fire_type[j] ] == 0 &&
                fire_obj[j] > 0 && fire_obj[j] <= 100 &&
                ( un[ fire_obj[j] + 1616 ] <= 0 ||
                Math.abs( (un[ fire_obj[j] + 0 ] - fire_x[j])*30 +
                un[ fire_obj[j] + 202 ] - fire_dx[j]) >
                misc_data[ misc_data_off[ 56 ] + un[ fire_obj[j] + 2323 ]*2 ] ||
                Math.abs( (un[ fire_obj[j] + 101 ] - fire_y[j])*20 +
                un[ fire_obj[j] + 303 ] - fire_dy[j]) >
                misc_data[ misc_data_off[ 56 ] + un[ fire_obj[j] + 2323 ]*2 + 1 ] ) )
            {
                b_type = 1;
            } else if( fire_obj[j] >= 0 && fire_obj[j] <= 100 &&
                ( fire_obj[j] <= 0 || ( 1 << un[ fire_obj[j] + 2323 ] & 0x403f ) != 0 ) )
                b_type = 2;
            else
                b_type = 0;

            // Random boom script from the range of the chosen boom kind.
            int shot_boom = anim_booms[ fire_boom[ fire_type[j]*3 + b_type ] ] +
                ( rand_.nextInt() & 0xffff ) % ( anim_booms[ fire_boom[ fire_type[j]*3 + b_type ] + 1 ] -
                anim_booms[ fire_boom[ fire_type[j]*3 + b_type ] ] );

            if( misc_data[ misc_data_off[ 47 ] + fire_type[j] ] != 0 )
            {
                if( map_dynamic[ fire_y[j] ][ fire_x[j] ] >= 0 &&
                    ( map_dynamic[ fire_y[j] ][ fire_x[j] ] < 124 || map_dynamic[ fire_y[j] ][ fire_x[j] ] == 127 ) )
                    setFunnelWide( fire_x[j], fire_y[j] );

                // splash damage on the impact tile and its neighbours
                for( int ps_y = Math.max( fire_y[j] - 1, 0 );
                    ps_y <= Math.min( fire_y[j] + 1, map_h - 1 ); ps_y++ )
                    for( int ps_x = Math.max( fire_x[j] - 1, 0 );
                        ps_x <= Math.min( fire_x[j] + 1, map_w - 1 ); ps_x++ )
                    {
                        if( !(map_dynamic[ ps_y ][ ps_x ] >= 1 &&
                            map_dynamic[ ps_y ][ ps_x ] <= 100 ||
                            ( -map_dynamic[ ps_y ][ ps_x ] >= 1 &&
                            -map_dynamic[ ps_y ][ ps_x ] <= 100 ) ||
                            ( map_dynamic[ ps_y ][ ps_x ] >= 1001 &&
                            map_dynamic[ ps_y ][ ps_x ] <= 1200 ) ) )
                            continue;

                        int thickness;

                        if( map_dynamic[ ps_y ][ ps_x ] > 100 )
                            thickness = 0;
                        else if( map_dynamic[ ps_y ][ ps_x ] > 0 )
                            thickness = un_data[2][ un[ map_dynamic[ ps_y ][ ps_x ] + 2323 ] ];
                        else
                            thickness = bu_armor[ (-map_dynamic[ ps_y ][ ps_x ] - 1) / 50 ];


                        // The impact cell takes full damage and its neighbours the table-47 share
                        // out of 12; each is armor-reduced as min(d * (10 - a) / 10, d - a), at
                        // least 1. For d = 10 and a = 3 that gives 7, and for d = 5 and a = 8 it
                        // gives 1.
                        generateShotImpact(
                            map_dynamic[ ps_y ][ ps_x ],
                            fire_subj[j], fire_type[j],
                            Math.max( Math.min(
                            fire_data[0][ fire_type[j] ] * ( 10 - thickness ) / 10,
                            fire_data[0][ fire_type[j] ] - thickness ) *
                            ( ps_x == fire_x[j] && ps_y == fire_y[j] ? (byte) 12 : misc_data[ misc_data_off[ 47 ] + fire_type[j] ] ) / 12,
                            1 ), ps_x, ps_y );
                    }


                if( map_dynamic[ fire_y[j] ][ fire_x[j] ] >= 121 &&
                    map_dynamic[ fire_y[j] ][ fire_x[j] ] <= 123 )
                {
                    explosion = map_dynamic[ fire_y[j] ][ fire_x[j] ] - 121;
                    explode( fire_x[j], fire_y[j] );
                    map_dynamic[ fire_y[j] ][ fire_x[j] ] = 0;
                }

                setBoom( fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], shot_boom );

            }
            else if( fire_obj[j] > 100 ||
            	fire_obj_add_id[j] == ( fire_obj[j] > 0 ? un[ fire_obj[j] + 3030 ] : un[ -fire_obj[j] + 5858 ] ) )
            {
                // Booms from 45 to 50 are placed on the target unit itself rather than at the
                // shot.
                if( shot_boom >= 45 && shot_boom < 51 )
                    setBoom( un[ fire_obj[j] + 0 ],
                        un[ fire_obj[j] + 101 ],
                        un[ fire_obj[j] + 202 ],
                        un[ fire_obj[j] + 303 ], shot_boom );
                else
                    setBoom( fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], shot_boom );

                int thickness;
                if( fire_obj[j] > 100 )
                    thickness = 0;
                else if( fire_obj[j] > 0 )
                    thickness = un_data[2][ un[ fire_obj[j] + 2323 ] ];
                else
                    thickness = bu_armor[ (-fire_obj[j] - 1) / 50 ];

                generateShotImpact( fire_obj[j], fire_subj[j],
                    fire_type[j],
                    Math.max( Math.min(
                    fire_data[0][ fire_type[j] ] * ( 10 - thickness ) / 10, fire_data[0][ fire_type[j] ] -
                    thickness ), 1 ), fire_x[j], fire_y[j] );

            }
        }

        fire_obj[j] = 0;
    }

    private byte[] funnel_next;
    private byte[] iphone_boom_sound;

    /**
     * Applies damage at x, y. Walls keep their damage in (value - 1001) % 100, raised by damage /
     * wall_life; passing a multiple of 100 destroys them, and crossing a 20-step band redraws the
     * sprite. Units and buildings take damage, and a hit from the other clan, except an explosion
     * (type 22), makes an idle unit fire back or records the attacker for a building.
     */
    void generateShotImpact(int obj_id, int subj_id, int f_type, int damage, int x, int y) {
        if(obj_id > 100) {
            if(map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
                for(int gsi_i = 0; gsi_i < 2; gsi_i++) {
                    if(map_dynamic[y][x] >= mish_data[mish_data_off[2] + gsi_i * 2] && map_dynamic[y][x] <= mish_data[mish_data_off[2] + gsi_i * 2 + 1]) {
                        // For example a wall at damage 85 taking 20 reaches 105, whose remainder 5
                        // is below 85, so it is destroyed.
                        if(((map_dynamic[y][x] + damage / canv.wall_life[gsi_i]) - 1001) % 100 < ((map_dynamic[y][x]) - 1001) % 100) {
                            map_dynamic[y][x] = 0;
                            setFunnel((byte) x, (byte) y, (byte) 0, (byte) 0, (byte) 6);
                            if(x >= scr_x && y >= scr_y && x < scr_x + 16 && y < scr_y + scr_h_curr) {
                                rend.draw_back = 4;
                            }
                        } else {
                            map_dynamic[y][x] += damage / canv.wall_life[gsi_i];
                            if(damage / canv.wall_life[gsi_i] >= 20 || ((map_dynamic[y][x] - damage / canv.wall_life[gsi_i]) - 1001) % 20 > ((map_dynamic[y][x]) - 1001) % 20) {
                                rend.buf_cur = 0;
                                rend.renderObj(rend.wall_obj[(map_dynamic[y][x])/1101] + ((map_dynamic[y][x]) - 1001) % 100 / 20, (x - canv.scr_x_init) * EL_W, (y - canv.scr_y_init) * EL_H, 0, 0);
                            }
                        }
                    }
                }
                return;
            }
        } else if(obj_id > 0) {
            generateShotDamage((byte) obj_id, damage, misc_data[misc_data_off[48] + f_type]);
            if(f_type != 22 && (obj_id - 1) / 50 != (subj_id - 1) / 50) {
                if(un[obj_id + 1616] > 0 && un[obj_id + 1515] == 0 && un[obj_id + 1919] == 0) {
                    ss_id = subj_id;
                    ss_x = ss_id > 0 ? (int) un[ss_id + 0] : (int) un[-ss_id + 5252];
                    ss_y = ss_id > 0 ? (int) un[ss_id + 101] : (int) un[-ss_id + 5353];
                    setEnemy(obj_id, 0, true);
                }
            }
        } else {
            generateShotDamageBu((byte) -obj_id, damage);
            if(f_type != 22 && (((-obj_id) - 1) / 50) != ((subj_id - 1) / 50)) {
                if(un[-obj_id + 5555] == 0) {
                    un[-obj_id + 5555] = (byte) subj_id;
                }
            }
        }
    }

    /**
     * Removes life from a unit, unless the invulnerability cheat shields a player unit from
     * anything but crushing (shell 4). At 0 or below life becomes -1 and a death scenario begins:
     * infantry get 10 plus the death script offset from 231, vehicles scenario 2 with two booms
     * and a wreck. The unit leaves the hash at once so nothing targets it while dying.
     */
    void generateShotDamage(byte un_id, int damage, int shell_type) {
        if(un[un_id + 1616] > 0) {
            if(!canv.cheat_invulnerability || (un_id - 1) / 50 != canv.own_clan || shell_type == 4) {
                un[un_id + 1616] -= damage;
            }
            if(un[un_id + 1616] <= 0) {
                un[un_id + 1616] = -1;
                un[un_id + 1414] = (byte) ((1 << un[un_id + 2323] & 0x403f) != 0 ? (10 + ((rand_.nextInt() & 0xffff) % (fire_shell_death_count[shell_type])) + fire_shell_death_from[shell_type] - 231) : 2);
                un[un_id + 1313] = 0;
                if((1 << un[un_id + 2323] & 0x403f) == 0) {
                    setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (rand_.nextInt() & 0xffff) % 4 + 11);
                    setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (rand_.nextInt() & 0xffff) % 5 + 27);
                    setFunnel(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (byte) 6);
                }
                eraseFromHash(un_id);
            }
            if((un_id - 1) / 50 == canv.own_clan) {
                if(flash_attack_counter < 0) {
                    rend.red_flash_tick[9] = 0;
                }
                flash_attack_counter = 0;
            }
        }
    }

    /**
     * Building life is an unsigned byte; values 0 and 255 (-1) mean empty or already destroyed and
     * are skipped. Damage reaching the life sets -1, so performBuildings erases the building two
     * ticks later.
     */
    void generateShotDamageBu(byte bu_id, int damage) {
        if((un[bu_id + 5454] + 1 & 0xff) > 1) {
            if(!canv.cheat_invulnerability || (bu_id - 1) / 50 != canv.own_clan) {
                if((un[bu_id + 5454] & 0xff) <= damage) {
                    un[bu_id + 5454] = -1;
                    un[bu_id + 6565] = 0;
                    eraseFromHash(-bu_id);
                    setBoom(un[bu_id + 6363], un[bu_id + 6464], (byte) 0, (byte) 0, anim_booms[bu_boom_type[un[bu_id + 5656]]] + (rand_.nextInt() & 0xffff) % (anim_booms[bu_boom_type[un[bu_id + 5656]] + 1] - anim_booms[bu_boom_type[un[bu_id + 5656]]]));
                    if((bu_id - 1) / 50 == canv.own_clan) {
                        rend.red_flash_tick[9] = 0;
                        flash_attack_counter = 0;
                    }
                } else {
                    un[bu_id + 5454] -= damage;
                }
                if((bu_id - 1) / 50 == canv.own_clan) {
                    if(flash_attack_counter < 0) {
                        rend.red_flash_tick[9] = 0;
                    }
                    flash_attack_counter = 0;
                }
            }
        }
    }

    /**
     * Flame cone of unit pp_j: three cells from table 13 for its orientation at 4747. Infantry
     * other than type 5 lose life * (cell / 2 + 1) / 2 + 1, so a 10-life soldier loses 6 in the
     * first two cells and 11 in the third; other targets take armor-reduced flame damage.
     */
    void generateFireDamage() {
        int x;
        int y;
        for(int gfd_i = 0; gfd_i < 3; gfd_i++) {
            x = un[pp_j + 0] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i * 2];
            y = un[pp_j + 101] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i * 2 + 1];
            if(x >= 0 && y >= 0 && x < map_w && y < map_h) {
                if(map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100 && un[map_dynamic[y][x] + 2323] != 5) {
                    if((1 << un[map_dynamic[y][x] + 2323] & 0x403f) != 0) {
                        generateShotDamage((byte) map_dynamic[y][x], misc_data[misc_data_off[42] + un[map_dynamic[y][x] + 2323]] * (gfd_i / 2 + 1) / 2 + 1, 3);
                    } else {
                        int armor = un_data[2][un[map_dynamic[y][x] + 2323]];
                        generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(Math.min(fire_data[0][10] * (10 - armor) / 10, fire_data[0][10] - armor), 1), x, y);
                    }
                } else if(-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
                    int armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];
                    generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(Math.min(fire_data[0][10] * (10 - armor) / 10, fire_data[0][10] - armor), 1), x, y);
                } else if(map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
                    generateShotImpact(map_dynamic[y][x], pp_j, 10, fire_data[0][10], x, y);
                }
            }
        }
    }

    /**
     * Rebuilds map_fire as per-cell lists of shots within the window plus a one-cell border, for
     * drawing.
     */
    void generateMapFire() {
        for(i = 0; i < 18; i++) {
            for(j = 0; j < GreatCanvas.scr_h + 2; j++) {
                map_fire[j][i] = -1;
            }
        }
        for(i = 0; i < fire_count; i++) {
            j = (fire_from + i) % 400;
            if(fire_obj[j] != 0 && fire_x[j] >= scr_x - 1 && fire_x[j] <= scr_x + 16 && fire_y[j] >= scr_y - 1 && fire_y[j] <= scr_y + scr_h_curr) {
                fire_next[j] = map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1];
                map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1] = (short) j;
            }
        }
    }

    /**
     * Bits 5 to 7 of 2828 stand for the soldiers of an infantry unit. Walks them in the order 7,
     * 6, 5 and round again, skipping a random 0 to 5 set bits, clears the one reached and starts a
     * death animation at its offset from table 41. The loop ends because at least one bit is set.
     */
    void killInfantry(byte un_id, int shell_type) {
        if((un[un_id + 2828] & 0xe0) != 0) {
            int ki_i = 0;
            int ki_k = (rand_.nextInt() & 0xff) % 6;
            while(true) {
                if((un[un_id + 2828] & 1 << 7 - ki_i) != 0) {
                    if(ki_k <= 0) {
                        un[un_id + 2828] &= ~(1 << 7 - ki_i);
                        setDeath((short)(fire_shell_death_from[shell_type] + (rand_.nextInt() & 0xffff) % fire_shell_death_count[shell_type]), un[un_id + 0], un[un_id + 101], (byte)(un[un_id + 202] + misc_data[misc_data_off[41] + ki_i * 2]), (byte)(un[un_id + 303] + misc_data[misc_data_off[41] + ki_i * 2 + 1]), un_id);
                        break;
                    } else {
                        ki_k--;
                    }
                }
                ki_i = (ki_i + 1) % 3;
            }
        }
    }

    /**
     * Takes the first free death slot and pushes it on the cell's list; with all 100 slots in use
     * nothing happens.
     */
    void setDeath(short scen, byte x, byte y, byte dx, byte dy, byte un_id) {
        for(byte sd_i = 1; sd_i < 101; sd_i++) {
            if(un_death[4][sd_i] < 0) {
                un_death_scen[sd_i] = scen;
                un_death[0][sd_i] = x;
                un_death[1][sd_i] = y;
                un_death[2][sd_i] = dx;
                un_death[3][sd_i] = dy;
                un_death[4][sd_i] = 0;
                un_death[5][sd_i] = un_id;
                map_death_next[sd_i] = map_death_first[y][x];
                map_death_first[y][x] = sd_i;
                break;
            }
        }
    }

    /**
     * Adds a crater or wreck of type f_type at a cell. Slots 1 to 89 hold position, a random start
     * tick from 0 to 29, type and sprite variant; types below 6 start at variant 0. When no slot
     * is free, the off-screen funnel with the highest type above 6 is unlinked and the loop
     * restarts from its slot; if there is none, nothing is added.
     */
    void setFunnel(byte x, byte y, byte dx, byte dy, byte f_type) {
        byte funnel_max = 6;
        byte funnel_id = 0;
        for(byte sd_i = 1; sd_i < 90; sd_i++) {
            if(funnel[4][sd_i] < 0) {
                funnel[0][sd_i] = x;
                funnel[1][sd_i] = y;
                funnel[2][sd_i] = dx;
                funnel[3][sd_i] = dy;
                funnel[4][sd_i] = (byte)((rand_.nextInt() & 0xffff) % 30);
                funnel[5][sd_i] = f_type;
                funnel[6][sd_i] = (byte)(f_type < 6 ? 0 : (rand_.nextInt() & 0xffff) % (funnel_type_spr[f_type + 1] - funnel_type_spr[f_type]));
                funnel_next[sd_i] = map_funnel[y][x];
                map_funnel[y][x] = sd_i;
                if(x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 16 && y <= scr_y + scr_h_curr) {
                    rend.buf_cur = 0;
                    rend.renderSprite(funnel_type_spr[f_type] + funnel[6][sd_i], (x - canv.scr_x_init) * EL_W + dx - 90, (y - canv.scr_y_init) * EL_H + dy - 60);
                }
                break;
            } else if(funnel[5][sd_i] > funnel_max && (funnel[0][sd_i] < scr_x || funnel[0][sd_i] > scr_x + 16 || funnel[1][sd_i] < scr_y || funnel[1][sd_i] > scr_y + scr_h_curr)) {
                funnel_id = sd_i;
                funnel_max = funnel[5][sd_i];
            }
            // No free slot left: evict the chosen off-screen funnel and retry from its slot
            if(sd_i == 89) {
                if(funnel_id != 0) {
                    funnel[4][funnel_id] = -1;
                    if(map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] != funnel_id) {
                        for(int ui = map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]]; funnel_next[ui] != 0; ui = funnel_next[ui]) {
                            if(funnel_next[ui] == funnel_id) {
                                funnel_next[ui] = funnel_next[funnel_id];
                                break;
                            }
                        }
                    } else {
                        map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] = funnel_next[funnel_id];
                    }
                    funnel_next[funnel_id] = 0;
                    sd_i = (byte) (funnel_id - 1);
                }
            }
        }
    }

    /**
     * Makes a splash crater: a cell without a funnel gets type 8; an existing one of type 7 or
     * more loses 15 ticks and, when that goes below 0, drops one type (down to 7) and regains 30.
     * Offsets come from the shot at the shared index j that processShots sets.
     */
    void setFunnelWide(byte x, byte y) {
        if(map_funnel[y][x] < 0) {
            setFunnel(x, y, fire_dx[j], fire_dy[j], (byte) 8);
        } else {
            if(funnel[5][map_funnel[y][x]] >= 7) {
                funnel[4][map_funnel[y][x]] -= 15;
                if(funnel[4][map_funnel[y][x]] < 0) {
                    if(funnel[5][map_funnel[y][x]] > 7) {
                        funnel[5][map_funnel[y][x]]--;
                        funnel[4][map_funnel[y][x]] += 30;
                        if(x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 16 && y <= scr_y + scr_h_curr) {
                            rend.buf_cur = 0;
                            rend.renderSprite(funnel_type_spr[funnel[5][map_funnel[y][x]]] + funnel[6][map_funnel[y][x]], (x - canv.scr_x_init) * EL_W + fire_dx[j] - 90, (y - canv.scr_y_init) * EL_H + fire_dy[j] - 60);
                        }
                    } else {
                        funnel[4][map_funnel[y][x]] = 0;
                    }
                }
            }
        }
    }

    /**
     * Starts a boom in the first of 50 free slots if the cell is within the window extended 3
     * cells left and 2 up. Positions are stored relative to the window, the offset jittered by -1
     * to 1, and the slot pushed on the cell's list in map_boom.
     */
    void setBoom(byte x, byte y, byte dx, byte dy, int boom_type) {
        if(x >= scr_x - 3 && y >= scr_y - 2 && x < scr_x + 16 && y < scr_y + scr_h_curr) {
            for(byte sd_i = 0; sd_i < 50; sd_i++) {
                if(booms[1][sd_i] == -1) {
                    booms[1][sd_i] = 0;
                    booms[0][sd_i] = (byte) boom_type;
                    booms[2][sd_i] = (byte) (x - scr_x + 3);
                    booms[3][sd_i] = (byte) (y - scr_y + 2);
                    booms[4][sd_i] = (byte) (dx - 1 + (rand_.nextInt() & 0xffff) % 3);
                    booms[5][sd_i] = (byte) (dy - 1 + (rand_.nextInt() & 0xffff) % 3);
                    booms[6][sd_i] = map_boom[booms[3][sd_i]][booms[2][sd_i]];
                    map_boom[booms[3][sd_i]][booms[2][sd_i]] = sd_i;
                    byte boomSound = iphone_boom_sound[boom_type - 11];
                    break;
                }
            }
        }
    }

    /**
     * Advances each death animation and, past its script span, frees and unlinks the slot.
     */
    void processDeath() {
        int ui;
        for(byte sd_i = 1; sd_i < 101; sd_i++) {
            if(un_death[4][sd_i] >= 0) {
                un_death[4][sd_i]++;
                if(un_death[4][sd_i] > canv.arr_i_short[12][un_death_scen[sd_i]] - canv.arr_i_short[11][un_death_scen[sd_i]]) {
                    un_death[4][sd_i] = -1;
                    if(map_death_first[un_death[1][sd_i]][un_death[0][sd_i]] != sd_i) {
                        for(ui = map_death_first[un_death[1][sd_i]][un_death[0][sd_i]]; map_death_next[ui] != 0; ui = map_death_next[ui]) {
                            if(map_death_next[ui] == sd_i) {
                                map_death_next[ui] = map_death_next[sd_i];
                                break;
                            }
                        }
                    } else {
                        map_death_first[un_death[1][sd_i]][un_death[0][sd_i]] = map_death_next[sd_i];
                    }
                    map_death_next[sd_i] = 0;
                }
            }
        }
    }

    /**
     * Ages funnels, each on one tick in 16 chosen by its slot. A visible funnel stops at tick 29,
     * so its sprite only changes off screen. At 30 a finished funnel (types below 6 past the last
     * variant, or type 9) is removed; otherwise the tick resets and types below 6 take the next
     * variant while others move to the next type with a random variant.
     */
    void processFunnels() {
        for(byte sd_i = 1; sd_i < 90; sd_i++) {
            if(funnel[4][sd_i] >= 0) {
                if((sd_i & 0xf) == (canv.global_tick & 0xf)) {
                    if((funnel[4][sd_i] + 1) % 30 != 0 || funnel[0][sd_i] < scr_x || funnel[0][sd_i] >= scr_x + 16 || funnel[1][sd_i] < scr_y || funnel[1][sd_i] >= scr_y + scr_h_curr) {
                        funnel[4][sd_i]++;
                        if(funnel[4][sd_i] >= 30) {
                            if((funnel[5][sd_i] < 6 && funnel[6][sd_i] >= funnel_type_spr[funnel[5][sd_i] + 1] - funnel_type_spr[funnel[5][sd_i]]) || funnel[5][sd_i] == 9) {
                                funnel[4][sd_i] = -1;
                                if(map_funnel[funnel[1][sd_i]][funnel[0][sd_i]] != sd_i) {
                                    for(int ui = map_funnel[funnel[1][sd_i]][funnel[0][sd_i]]; funnel_next[ui] != 0; ui = funnel_next[ui]) {
                                        if(funnel_next[ui] == sd_i) {
                                            funnel_next[ui] = funnel_next[sd_i];
                                            break;
                                        }
                                    }
                                } else {
                                    map_funnel[funnel[1][sd_i]][funnel[0][sd_i]] = funnel_next[sd_i];
                                }
                                funnel_next[sd_i] = 0;
                            } else {
                                funnel[4][sd_i] = 0;
                                if(funnel[5][sd_i] < 6) {
                                    funnel[6][sd_i]++;
                                } else {
                                    funnel[5][sd_i]++;
                                    funnel[6][sd_i] = (byte)((rand_.nextInt() & 0xffff) % (funnel_type_spr[funnel[5][sd_i] + 1] - funnel_type_spr[funnel[5][sd_i]]));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends booms whose frame count passed their span in arr_i_short rows 6 and 5, and unlinks them
     * from map_boom.
     */
    void processBooms() {
        for(byte pb_j = 0; pb_j < 50; pb_j++) {
            if(booms[1][pb_j] != -1) {
                booms[1][pb_j]++;
                if(booms[1][pb_j] > canv.arr_i_short[6][booms[0][pb_j]] - canv.arr_i_short[5][booms[0][pb_j]]) {
                    booms[1][pb_j] = -1;
                    if(map_boom[booms[3][pb_j]][booms[2][pb_j]] != pb_j) {
                        for(int ui = map_boom[booms[3][pb_j]][booms[2][pb_j]]; booms[6][ui] >= 0; ui = booms[6][ui]) {
                            if(booms[6][ui] == pb_j) {
                                booms[6][ui] = booms[6][pb_j];
                                break;
                            }
                        }
                    } else {
                        map_boom[booms[3][pb_j]][booms[2][pb_j]] = booms[6][pb_j];
                    }
                    booms[6][pb_j] = -1;
                }
            }
        }
    }

    /**
     * Sets off mine type explosion at a cell: every unit, building or wall within the square
     * radius from table 69 takes the damage from table 68 scaled by the falloff table for that
     * type divided by 12, armor-reduced. The falloff index is |y1| * (radius + 1) + |x1|, so
     * radius 1 uses entries 0 to 3. Fire type 22 keeps victims from firing back.
     */
    void explode(byte x_init, byte y_init) {
        for(int x1 = -misc_data[misc_data_off[69] + explosion]; x1 <= misc_data[misc_data_off[69] + explosion]; x1++) {
            for(int y1 = -misc_data[misc_data_off[69] + explosion]; y1 <= misc_data[misc_data_off[69] + explosion]; y1++) {
                int x = x_init + x1;
                int y = y_init + y1;

                if(x >= 0 && y >= 0 && x < map_w && y < map_h && ((map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) || (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) || (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200))) {
                    byte b;
                    if(map_dynamic[y][x] > 100) {
                        b = 0;
                    } else if(map_dynamic[y][x] > 0) {
                        b = un_data[2][un[map_dynamic[y][x] + 2323]];
                    } else {
                        b = bu_armor[(-map_dynamic[y][x] - 1) / 50];
                    }
                    int damage = misc_data[misc_data_off[68] + explosion] * misc_data[misc_data_off[explosion + 70] + Math.abs(y1) * (misc_data[misc_data_off[69] + explosion] + 1) + Math.abs(x1)] / 12;
                    generateShotImpact(map_dynamic[y][x], 0, 22, Math.max(Math.min((10 - b) * damage / 10, damage - b), 1), x, y);
                }
            }
        }

        setBoom(x_init, y_init, (byte) 0, (byte) 0, anim_booms[explosion_boom_type[explosion]] + (rand_.nextInt() & 0xffff) % (anim_booms[explosion_boom_type[explosion] + 1] - anim_booms[explosion_boom_type[explosion]]));
        setFunnelWide(x_init, y_init);
    }

	/**
	 * Computer opponent, run every 10 ticks: base building, walls, mines (only when the computer
	 * is clan 1) and upgrades, then every script command that is due, then production orders and
	 * attacks. Commands run in order, each waiting ten times its delay byte after the previous
	 * command's tick, so several run in one call when delays are 0.
	 */
	void performGAI() {
        performGAIBuildings();

        performGAIWalls();
        if (canv.gai_clan == 1) {
            performGAIMines();
        }

        if (!gai_upgrades_done) {
            performGAIUpgrade();
        }

        while (gai_script_pos < gai_script_count
                && canv.global_tick >= gai_last_command_tick + (gai_script[4][gai_script_pos] & 255) * 10) {
            // подготавливаем действия и время исполнения
            switch (gai_script[0][gai_script_pos]) {
            case 20: //установка набора армии
            case 21: //установка набора армии захвата
            case 22: //метка начала повторяемого блока
            case 23: //повтор блока с метки 22 заданное число раз
            case 24: //установка условий победы (которые известны ИИ)
                performGAI1();
                break;
            case 25: //установка условий поражения (которые известны ИИ)
            case 26: //установка точек сбора
            case 27: //генерация юнитов
                performGAI2();
                break;
            case 28: //показ диалогов
            case 29: //установка текущих целей боя
            case 30: //сброс набора армий
            case 31: //сброс набора армий захвата
            case 32: //изменение набора зданий
            case 34: //установка финального диалога
            case 35: //изменение тактического режима групп
                performGAI3();
                break;
            case 33: //изменения в поведении КИ (запуск строительства стен команда 1,...)
            case 36: //изменение координат обзора
            case 37: //открытие тумана
            case 38: //запас юнитов при генерации
            case 39: //показ подсказки в обучении
                performGAI4();
                break;
            default:
                break;
            }
            gai_script_pos++;
            gai_last_command_tick = canv.global_tick;
        }
        performGAIOrder();
        performGAIAttack();
    }

	/**
	 * Commands 20 to 24; row 3 holds the argument and row 5 the base or group index.
	 */
	void performGAI1() {
		switch (gai_script[0][gai_script_pos]) {
        case 20: //установка армии
            // An argument below 30 sets the army for both creation types; otherwise argument / 30
            // - 1 selects the type and argument % 30 the set, so 47 gives type 0 set 17. The
            // base's next order is due at once.
            if (gai_script[3][gai_script_pos] / 30 == 0)
                gai_army_set[0][gai_script[5][gai_script_pos]] =
                        gai_army_set[1][gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
            else
                gai_army_set[gai_script[3][gai_script_pos] / 30 - 1][gai_script[5][gai_script_pos]] =
                        (byte) (gai_script[3][gai_script_pos] % 30);

            gai_next_order_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
            break;
        case 21: //установка армии захвата
            gai_attack_set[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
            gai_next_attack_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
            break;
        case 23: //повторение блока скриптов с метки 22 заданное количество раз (-1 - бесконечно)
            // Once the loop has run the requested count it resets and play continues; otherwise
            // the position walks back to the nearest label 22, or to 0, and performGAI's increment
            // resumes just after it.
            if (gai_script_loop >= gai_script[3][gai_script_pos]
                    && gai_script[3][gai_script_pos] != -1) {
                gai_script_loop = 0;
                gai_troop_min = 0;
            } else {
                while (gai_script[0][gai_script_pos] != 22 && gai_script_pos > 0)
                    gai_script_pos--;
                gai_script_loop++;
            }
            break;
        case 24: //установка условий победы, известных ИИ
            win_cond = gai_script[3][gai_script_pos];

            rend.points_param = gai_script[1][gai_script_pos];
            rend.points_u_param = gai_script[2][gai_script_pos];

            // Win condition 2 wins at once.
            if (win_cond == 2)
                win_status = 1;
            break;
        default:
            break;
        }
	}

	/**
	 * Commands 25 to 27; command 25 also sets both clans' money to ten times the x and y bytes.
	 */
	void performGAI2() {
		switch (gai_script[0][gai_script_pos]) {
        case 25: //условие поражения, известное ИИ, минимальный процент в юнитах и зданиях
            loss_cond = gai_script[3][gai_script_pos];
            clan_stat[0][4] = (short) ((gai_script[1][gai_script_pos] & 255) * 10);
            clan_stat[1][4] = (short) ((gai_script[2][gai_script_pos] & 255) * 10);
            break;
        case 26: //точки сбора
            gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2] =
                    gai_script[1][gai_script_pos];
            gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2 + 1] =
                    gai_script[2][gai_script_pos];
            break;
        case 27: //генерация юнитов
            // Base indices below 3 create for clan 1, others for clan 0. The argument gives troop
            // size (% 3), unit set (% 30 / 3) and kinds (/ 30).
            int clan = gai_script[5][gai_script_pos] < 3 ? 1 : 0;
            int bu_n = gai_script[3][gai_script_pos] % 3; //размер отряда
            int unit_set = (gai_script[3][gai_script_pos] % 30 / 3); //набор создаваемых юнитов
            int un_h;
            int stats_n = gai_script[3][gai_script_pos] / 30;

            // With a reserve set, nothing is created when the player's units plus the reserve
            // exceed 50.
            if (gai_troop_min != 0) {
                if (clan_stat[canv.own_clan][0] + gai_troop_min > 50)
                    break;
            }
            // stats_n chooses the kinds: 0 runs both infantry (i = 0) and tech (i = 1), 1 only
            // infantry, 2 only tech.
            for (i = stats_n / 2; i < 2 - (stats_n & 1); i++) {
                int array_off = clan * 4 + 116 + i * 2;
                // Count from table 114 + i times the coefficient in tenths (fixed 10 on difficulty
                // 0); player units also stop at the licence limit unless a reserve is set.
                for (j = 0; j < misc_data[misc_data_off[i + 114] + bu_n]
                        * (rend.difficulty > 0 ? (clan == canv.gai_clan ? troop_coeff_gai
                                : troop_coeff_own) : 10) / 10
                        && (gai_troop_min != 0
                                || clan != canv.own_clan
                                || clan_stat[clan][0] < misc_data[misc_data_off[130]
                                        + rend.licence_curr]); j++) {
                    snailSearch(0x7f, gai_script[1][gai_script_pos], gai_script[2][gai_script_pos]);
                    // Unit type is random within the set's range in the troop table 116 + clan * 4
                    // + i * 2.
                    un_h = misc_data_off[array_off] + misc_data[misc_data_off[array_off+1]+unit_set] +
    						(rand_.nextInt() & 65535) % (misc_data[misc_data_off[array_off+1]+unit_set+1] - misc_data[misc_data_off[array_off+1]+unit_set]);
                    // тип 13 без улучшения 13 заменяется предыдущим в наборе
                    if (misc_data[un_h] == 13 && (upgrades_made >> 13 & 1) == 0)
    					un_h--;
                    createUnit(misc_data[un_h], cna_x, cna_y, clan,
                            gai_script[5][gai_script_pos]);
                }
            }
            // A completed generation with a reserve clears it and also advances the script
            // position, so together with performGAI's own increment the next command is passed
            // over.
            if (gai_troop_min > 0) {
                gai_troop_min = 0; //генерация завершена - ограничение снимается
                gai_script_pos++;
            }
            break;
        default:
            break;
        }
	}

	/**
	 * Commands 28 to 35 except 33: dialogs, objectives, army resets, base type and group orders.
	 */
	void performGAI3() {
		switch (gai_script[0][gai_script_pos]) {
        case 28: //установка кадра для прямого диалога
            rend.dialog_curr = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
            break;
        case 29: //установка текущих целей
            objectives_curr = gai_script[3][gai_script_pos];
            if (rend.dialog_curr < 0) {
                rend.dialog_curr = 50;
            } else
                rend.dialog_next = 50;
            break;
        case 30: //сброс набора армии
            // Argument 0 clears both creation types, otherwise argument - 1 selects one.
            if (gai_script[3][gai_script_pos] == 0)
                gai_army_set[0][gai_script[5][gai_script_pos]] = gai_army_set[1][gai_script[5][gai_script_pos]] = -1;
            else
                gai_army_set[gai_script[3][gai_script_pos] - 1][gai_script[5][gai_script_pos]] = -1;
            break;
        case 31: //сброс набора армии захвата
            gai_attack_set[gai_script[5][gai_script_pos]] = -1;
            break;
        case 32: //установка нового типа базы
            gai_base_type[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
            // Base type t lists buildings from table 107 between offsets t and t + 1 of table 108;
            // the count goes to [50].
            gai_base_bu[gai_script[5][gai_script_pos]][50] = (byte) (misc_data[misc_data_off[108]
                    + gai_base_type[gai_script[5][gai_script_pos]] + 1] - misc_data[misc_data_off[108]
                    + gai_base_type[gai_script[5][gai_script_pos]]]);
            for (i = 0; i < gai_base_bu[gai_script[5][gai_script_pos]][50]; i++)
                gai_base_bu[gai_script[5][gai_script_pos]][i] = bu_types_curr[misc_data[misc_data_off[107]
                        + misc_data[misc_data_off[108] + gai_base_type[gai_script[5][gai_script_pos]]]
                        + i]];
            break;
        case 34: //установка финального диалога
            rend.dialog_final = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
            break;
        case 35: //изменение тактики: сброс состояния юнитов группы и новая цель
            // Group orders address the computer's slots (51 to 100 when it is clan 1) for indices
            // below 3, else slots 1 to 50.
            i = gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1 ? 51 : 1;
            for (; i <= (gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1 ? 100 : 50); i++) {
                if (un[i + 4848] == gai_script[5][gai_script_pos]) {
                    un[i + 1919] = 0;
                    un[i + 1515] = 0;
                    un[i + 1111] = 0;
                    un[i + 707] = un[i + 404];
                    un[i + 1717] = gai_script[1][gai_script_pos];
                    un[i + 1818] = gai_script[2][gai_script_pos];
                }
            }
            break;
        default:
            break;
        }
	}

	/**
	 * Commands 33 and 36 to 39. For 33 the argument range chooses the effect: 0 or 1 enables walls
	 * (1 builds them all at once), 2 to 9 sets the player's troop coefficient, 10 to 19 the
	 * computer's to argument + 1 (14 gives 150 percent), 20 to 28 a preset, 29 full-wait attacks,
	 * and 30 or more lays that many mines.
	 */
	void performGAI4() {
		switch (gai_script[0][gai_script_pos]) {
        case 33: //установки в поведении КИ
            if ((gai_script[3][gai_script_pos] & 255) <= 1) {
                gai_is_building_walls[gai_script[5][gai_script_pos]] = true;
                if (gai_script[3][gai_script_pos] == 1) {
                    // стены ставятся сразу целиком
                    int pg_i = gai_script[5][gai_script_pos];
                    for (int pg_l = 0; pg_l < gai_wall_coords[pg_i][40]; pg_l++)
                        for (int pg_x1 = gai_wall_coords[pg_i][pg_l * 4]; pg_x1 < gai_wall_coords[pg_i][pg_l * 4]
                                + gai_wall_coords[pg_i][pg_l * 4 + 2]; pg_x1++)
                            for (int pg_y1 = gai_wall_coords[pg_i][pg_l * 4 + 1]; pg_y1 < gai_wall_coords[pg_i][pg_l * 4 + 1]
                                    + gai_wall_coords[pg_i][pg_l * 4 + 3]; pg_y1++)
                                if (map_dynamic[pg_y1][pg_x1] == 0) {
                                    // Walls start at the first value of the clan's wall range,
                                    // 1001 for clan 0 and 1101 for clan 1, which is zero damage.
                                    map_dynamic[pg_y1][pg_x1] = canv.gai_clan == 1 ? (short) 1101
                                            : (short) 1001;
                                    if (pg_x1 > scr_x && pg_y1 > scr_y && pg_x1 < scr_x + 16
                                            && pg_y1 < scr_y + scr_h_curr)
                                        rend.draw_back = 4;
                                }
                }
            } else if ((gai_script[3][gai_script_pos] & 255) < 10) {
                troop_coeff_own = gai_script[3][gai_script_pos];
            } else if ((gai_script[3][gai_script_pos] & 255) < 20) {
                troop_coeff_gai = (byte) (gai_script[3][gai_script_pos] + 1);
            } else if ((gai_script[3][gai_script_pos] & 255) < 29) {
                setPreset(gai_script[3][gai_script_pos] & 255);
            } else if ((gai_script[3][gai_script_pos] & 255) < 30) {
                gai_attack_full_wait = 1;
            } else if ((gai_script[3][gai_script_pos] & 255) >= 30
                    && gai_mine_coords[gai_script[5][gai_script_pos]][40] > 0)
                for (i = 0; i < (gai_script[3][gai_script_pos] & 255); i++)
                    layMine(gai_script[5][gai_script_pos]);
            break;
        case 36: //изменение видимой области
            rend.cur_bu = -1;
            rend.group_x = -1;
            rend.panel_prev = -1;
            rend.cur_x = gai_script[1][gai_script_pos];
            rend.cur_y = gai_script[2][gai_script_pos];
            rend.centryScreenByCursor();
            break;
        case 37: //открытие тумана в области
            // Clears the area on both fog layers now, and clearFog keeps it clear for 13 more
            // ticks.
            fog_open_tick = 0;
            fog_open_radius = gai_script[3][gai_script_pos];
            fog_open_x = gai_script[1][gai_script_pos];
            fog_open_y = gai_script[2][gai_script_pos];
            fog_layer = 0;
            clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
            fog_layer = 1;
            clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
            break;
        case 38: //запас юнитов, проверяемый при генерации
            gai_troop_min = gai_script[3][gai_script_pos];
            break;
        case 39: //установка текущей подсказки в обучении
            if (rend.tutorial)
                rend.dialog_curr = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
            break;
        default:
            break;
        }
	}

	/**
	 * Applies a creation preset: each of 20 to 23 sets create_curr[2], and 21 to 23 also forbid
	 * upgrades. Case 21 forbids upgrades 13 and 14 and then falls through to 20.
	 */
	void setPreset(int preset_n_) {
		rend.create_set_save = preset_n_;

		switch (preset_n_) {
		case 21:
			upgrades_forbidden |= 0x2000L | 0x4000L;
		case 20:
			rend.create_curr[2] = 0;
			break;
		case 22:
			upgrades_forbidden |= 0x7800L;
			rend.create_curr[2] = 2;
			break;
		case 23:
			upgrades_forbidden |= 0x117e80L;
			rend.create_curr[2] = 4;
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps each base's building list standing. A base with a type and a control centre is served
	 * once per cycle of 200 ticks until finished, then 800 on difficulty 0 or 300 otherwise; tick
	 * % cycle / 10 == base + 1 hits one 10-tick call, so base 0 runs at ticks 10, 210, 410. Each
	 * required building is matched to a distinct existing one; the first unmatched one is tried at
	 * up to 20 random sites, and only one is placed per run.
	 */
	void performGAIBuildings() {
		for (int pg_i = 0; pg_i < 3; pg_i++) {
			if (gai_base_type[pg_i] >= 0 && gai_cc_count[pg_i]>0 &&
					canv.global_tick % (gai_base_finished[pg_i] ? (rend.difficulty == 0 ? 800 : 300) : 200) / 10 == pg_i + 1) {
				long bu_found = 0;
				int pg_j;
				for (pg_j = 0; pg_j < gai_base_bu[pg_i][50]; pg_j++) {
					byte pg_t = gai_base_bu[pg_i][pg_j];
					int pg_k;
					// ищем ещё не учтенное здание нужного типа в этой базе
					for (pg_k = canv.gai_clan == 1 ? 51 : 1;
							pg_k <= (canv.gai_clan == 1 ? 100 : 50); pg_k++) {
						// bu_found marks matched slots, so a list needing two buildings of a type
						// needs two of them standing.
						if ((un[pg_k + 5454] + 1 & 255) > 1
								&& un[pg_k + 5656] == pg_t
								&& un[pg_k + 6666] == pg_i
								&& (1L << pg_k - (canv.gai_clan == 1 ? 51 : 1) & bu_found)
										 == 0) {
							bu_found |= 1L << pg_k - (canv.gai_clan == 1 ? 51 : 1);
							break;
						}
					}
					if (pg_k <= (canv.gai_clan == 1 ? 100 : 50))
						continue;
					// здания нет - пытаемся поставить его в случайном свободном месте
					byte pg_m = misc_data[misc_data_off[109] + pg_t];
					for (pg_k = 0; pg_k < 20; pg_k++) {
						int pg_l = ((rand_.nextInt() & 65535) % gai_base_coords[pg_m][pg_i][20]);
						int pg_x1 = gai_base_coords[pg_m][pg_i][pg_l * 4]
								+ (rand_.nextInt() & 65535)
								% gai_base_coords[pg_m][pg_i][pg_l * 4 + 2];
						int pg_y1 = gai_base_coords[pg_m][pg_i][pg_l * 4 + 1]
								+ (rand_.nextInt() & 65535)
								% gai_base_coords[pg_m][pg_i][pg_l * 4 + 3];
						// The site needs free cells over the footprint plus a one-cell border.
						boolean bu_set = true;
						for (int pos_x = pg_x1 - 1; pos_x <= pg_x1
								+ canv.arr_i_byte[18][pg_t] && bu_set; pos_x++)
							for (int pos_y = pg_y1 - 1; pos_y <= pg_y1
									+ canv.arr_i_byte[19][pg_t] && bu_set; pos_y++)
								if (map_dynamic[pos_y][pos_x] != 0)
									bu_set = false;
						if (bu_set) {
							rend.createBuilding(pg_t, pg_x1, pg_y1, canv.gai_clan, pg_i, false);
							break;
						}
					}
					break;
				}
				// The base counts as finished only when every listed building was matched, which
				// moves it to the slower cycle.
				if (!gai_base_finished[pg_i]) {
					gai_base_finished[pg_i] = pg_j >= gai_base_bu[pg_i][50];
				}
			}
		}
	}

	/**
	 * Builds walls for bases with wall building on and a control centre, at ticks where tick % 200
	 * / 10 is base + 7. If any live enemy unit stands in the base area nothing is built and the
	 * intrusion flag also stops mining; otherwise one free wall cell is filled per run.
	 */
	void performGAIWalls() {
		int pg_j, pg_k, pg_l, pg_x1, pg_y1;

		for (int pg_i = 0; pg_i < 3; pg_i++) {
			if (gai_is_building_walls[pg_i] && gai_cc_count[pg_i]>0 && canv.global_tick % 200 / 10 == pg_i + 7) {

				// проверка вторжения вражеских юнитов в зону базы
				gai_basearea_intrusion[pg_i] = false;
				for (pg_j = (canv.gai_clan == 1 ? 1 : 51); pg_j <= (canv.gai_clan == 1 ? 50
						: 100) && !gai_basearea_intrusion[pg_i]; pg_j++) {
					if (un[pg_j + 1616] > 0)
						for (pg_k = 0; pg_k < gai_basearea_coords[pg_i][8]; pg_k++)
							if (un[pg_j + 0] >= gai_basearea_coords[pg_i][pg_k * 4]
									&& un[pg_j + 101] >= gai_basearea_coords[pg_i][pg_k * 4 + 1]
									&& un[pg_j + 0] <= gai_basearea_coords[pg_i][pg_k * 4 + 2]
									&& un[pg_j + 101] <= gai_basearea_coords[pg_i][pg_k * 4 + 3]) {
								gai_basearea_intrusion[pg_i] = true;
								break;
							}
				}
				// за один проход ставится одна секция стены
				if (!gai_basearea_intrusion[pg_i]) {
					boolean bu_set = false;
					for (pg_l = 0; pg_l < gai_wall_coords[pg_i][40] && !bu_set; pg_l++)
						for (pg_x1 = gai_wall_coords[pg_i][pg_l * 4]; pg_x1 < gai_wall_coords[pg_i][pg_l * 4]
								+ gai_wall_coords[pg_i][pg_l * 4 + 2] && !bu_set; pg_x1++)
							for (pg_y1 = gai_wall_coords[pg_i][pg_l * 4 + 1]; pg_y1 < gai_wall_coords[pg_i][pg_l * 4 + 1]
									+ gai_wall_coords[pg_i][pg_l * 4 + 3] && !bu_set; pg_y1++)
								if (map_dynamic[pg_y1][pg_x1] == 0) {
									map_dynamic[pg_y1][pg_x1] = canv.gai_clan == 1 ? (short) 1101
											: (short) 1001;
									if (pg_x1 > scr_x && pg_y1 > scr_y && pg_x1 < scr_x + 16
											&& pg_y1 < scr_y + scr_h_curr)
										rend.draw_back = 4;
									bu_set = true;
								}
				}
			}
		}
	}

	/**
	 * Lays one mine per base every 100 ticks, in slot base + 4, when it has mine areas, a control
	 * centre and no intruder.
	 */
	void performGAIMines() {
		int pos_n;

		for (pos_n = 0; pos_n < 3; pos_n++) {
			if (gai_mine_coords[pos_n][40] > 0 && gai_cc_count[pos_n]>0 && canv.global_tick % 100 / 10 == pos_n + 4 
					&& !gai_basearea_intrusion[pos_n]) {
				layMine(pos_n);
			}
		}
	}

	/**
	 * Picks a random cell in a random mine rectangle; a free cell gets a random mine type unless 5
	 * or more mines already lie around it.
	 */
	void layMine(int pos_n) {
		int pg_l, pg_x1, pg_y1;
		pg_l = (rand_.nextInt() & 65535) % gai_mine_coords[pos_n][40];
		pg_x1 = gai_mine_coords[pos_n][pg_l * 4]
				+ (rand_.nextInt() & 65535) % gai_mine_coords[pos_n][pg_l * 4 + 2];
		pg_y1 = gai_mine_coords[pos_n][pg_l * 4 + 1]
				+ (rand_.nextInt() & 65535) % gai_mine_coords[pos_n][pg_l * 4 + 3];

		if (map_dynamic[pg_y1][pg_x1] == 0) {
			// не ставим мину, если рядом их уже слишком много
			byte bu_mines = 0;
			for (int pos_x = pg_x1 - 1; pos_x <= pg_x1 + 1; pos_x++)
				for (int pos_y = pg_y1 - 1; pos_y <= pg_y1 + 1; pos_y++)
					if (map_dynamic[pos_y][pos_x] >= 121 && map_dynamic[pos_y][pos_x] <= 123)
						bu_mines++;
			if (bu_mines < 5)
				map_dynamic[pg_y1][pg_x1] = (short) ((rand_.nextInt() & 65535) % gai_mine_count + 121);

		}

	}


    /**
     * Starts upgrades for the computer clan once per 420-tick cycle, when tick % 420 is 120 to
     * 129. Each idle workshop (types 4 and 12) may, with a chance growing with difficulty, take
     * the first allowed, unforbidden and unmade upgrade in the clan's range, 0 to 23 for clan 0
     * and 24 to 47 for clan 1, with a target of 100 progress steps. A pass finding none leaves
     * gai_upgrades_done true and upgrades stop.
     */
    void performGAIUpgrade() {
        if(canv.global_tick%(3*4*5*7)/10 == 12){
            for(byte c = (byte)(canv.gai_clan==1?51:1); c <= (canv.gai_clan==1?100:50) && !gai_upgrades_done; ++c) {
                // find alive workshop buildings that are not upgrading
                if((un[c+5454]+1 & 0xFF) > 1 && (un[c+5656] == 4 || un[c+5656] == 12) &&
                    un[c+6868] < 0) {

                    // try to do upgrade with a chance growing with difficulty
                    if((rand_.nextInt()%10) < ((rend.difficulty+1)*4)) {
                        // stays true if no upgrade is available to build
                        gai_upgrades_done = true;
                        for(int k = (canv.gai_clan == 1 ? 24 : 0); k < (canv.gai_clan == 1 ? 48 : 24); ++k) {
                            if((upgrades_made&(1L<<k)) == 0 && (upgrades_allowed&(1L<<k)) != 0 && (upgrades_forbidden&(1L<<k)) == 0){
                                un[c+6868] = (byte)k;
                                un[c + 6767] = 100;
                                // assume upgrade is done already so it is not chosen again
                                upgrades_made |= (1L<<k);
                                gai_upgrades_done = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills production queues for each base every (4 - difficulty) * 1500 / 4 ticks, 1500 on
     * difficulty 0 down to 375 on 3. Each idle producing building of the base whose creation type
     * (table 94 value minus 4) has an army set gets one queue entry: a random unit of the set
     * (argument / 3) and a count from table 114 or 115 (argument % 3) times the coefficient.
     */
    void performGAIOrder() {

        for(int j = 0; j < 3; ++j) {

            if(gai_next_order_tick[j] <= canv.global_tick){

                // prepare next time
                gai_next_order_tick[j] = canv.global_tick + (4-rend.difficulty)*1500/4;
                // do the work
                for(int k = 0; k < 2; ++k) {
                    if(gai_army_set[k][j] >= 0) {
                        for(byte c = (byte)(canv.gai_clan==1?51:1); c <= (canv.gai_clan==1?100:50); ++c) {
                            if((un[c+5454]+1 & 0xFF) > 1 && un[c+6666] == j &&
                               misc_data[misc_data_off[94]+un[c+5656]] > 3 &&
                               un[c+6767] < 0){
                                // building should produce only units of its own creation type
                                int un_create_type = misc_data[misc_data_off[94]+un[c+5656]]-4;
                                if(k == un_create_type){
                                    // prepare to build a needed number of units
                                    int army_set_curr = gai_army_set[k][j];
                                    un[c+6767] = findQueueStart(1);
                                    if(un[c+6767] >= 0) {
                                        bu_queue_type[un[c+6767]] = (misc_data[misc_data_off[un_create_type*2+110]+
                                                misc_data[misc_data_off[un_create_type*2+111]+(army_set_curr/3)]+
                                                ((rand_.nextInt()&0xFFFF)%(misc_data[misc_data_off[un_create_type*2+111]+(army_set_curr/3)+1]-misc_data[misc_data_off[un_create_type*2+111]+(army_set_curr/3)]))]);
                                        bu_queue_count[un[c+6767]] = (byte)(misc_data[misc_data_off[un_create_type+114]+army_set_curr%3]
                                                *(rend.difficulty > 0 ? troop_coeff_gai : (byte)10)/10);
                                        bu_queue_bu[un[c+6767]] = c;
                                    }
                                    // if building's destination is still the default one, send it to the next gather point
                                    if(gai_gather_points[j][8] > 0 &&
                                            (un[c+6161] == un[c+6363]+canv.arr_i_byte[18][un[c+5656]]-1 &&
                                                    un[c+6262] == un[c+6464]+canv.arr_i_byte[19][un[c+5656]])) {
                                        un[c + 6161] = gai_gather_points[j][gai_gather_points[j][9] * 2];
                                        un[c + 6262] = gai_gather_points[j][gai_gather_points[j][9] * 2 + 1];
                                        // try to use different nooks of the same area to prevent attacking units from being
                                        // all packed in a single spot
                                        gai_gather_points[j][9] = (byte) ((gai_gather_points[j][9] + 1) % gai_gather_points[j][8]);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

    }

    /**
     * Each base with an attack set attacks when due and schedules the next wave argument * 200
     * plus 0 to 199 ticks later.
     */
    void performGAIAttack() {

        for(int j = 0; j < 3; ++j){
            if(gai_attack_set[j] < 0) continue;
            if (gai_next_attack_tick[j] <= canv.global_tick) {
                GAIAttackStart(j);
                // prepare next time
                gai_next_attack_tick[j] = canv.global_tick + gai_attack_set[j]*200+(rand_.nextInt()&0xFFFF)%200;
            }
        }

    }

    /**
     * Sends base l's idle units (no rally points, not in groups 1 and 2) along rally paths in
     * subgroups. Group size is count / max(count / 12 + 0 or 1, 1) + 1, so 30 units form groups of
     * 16 or 11; each group takes one random path. The wait tick becomes the longest estimated
     * travel time to the third-to-last point. Without any rally points no unit is sent.
     */
    void GAIAttackStart(int l) {

        // count troops to use
        int troops_count = 0;
        for(byte c = (byte)(canv.gai_clan==1?51:1); c <= (canv.gai_clan==1?100:50); ++c) {
            if(un[c+1616] > 0 && // existing
                un[c+4848] == l) { // for base

                troops_count++;
            }
        }
        // split troops into random subgroups
        if(troops_count != 0) {
            gai_attack_wait_tick[l] = canv.global_tick;
            troops_count /= Math.max((troops_count/12+(rand_.nextInt()&1)), 1);
            troops_count += 1;

            // randomly assign attack targets
            int dest_counter = 0;
            int next_target = 0;
            for(byte c = (byte)(canv.gai_clan==1?51:1); c <= (canv.gai_clan==1?100:50); ++c) {
                if(un[c+1616] > 0 && // existing
                        (un[c+4848] == l) && // for base
                        un[c+4545] == 0 && // not moving
                        (un[c+2929]&6) == 0){ // not in groups 1 and 2

                    if(gai_rally_points_count[l] > 0) {
                        // begin new set
                        if(dest_counter == 0) next_target = (rand_.nextInt()&0xFFFF)%gai_rally_points_count[l];
                        // Index -1 makes checkRallyPoint wait one call before the first point.
                        un[c+4646] = -1;
                        // copy new path for each subgroup
                        int curr_tar_len = gai_rally_points_off[l][next_target+1]-gai_rally_points_off[l][next_target];
                        // Path pairs are copied interleaved, x at even and y at odd entries of
                        // 101-byte strides.
                        for(int j = 0; j < curr_tar_len; ++j)
                            un[c+3535+j*101] = gai_rally_points[l][gai_rally_points_off[l][next_target]+j];
                        un[c+4545] = (byte)(curr_tar_len/2);
                        if(un[c+4545] > 2) {
                            // set wait tick to longest way period amongst all groups
                            int path_apx = (un[c+4545]-3)*2*101+3535+c;
                            int dx = Math.abs(un[path_apx]-un[c+0]);
                            int dy = Math.abs(un[path_apx+101]-un[c+101]);
                            // Travel estimate: straight cells times the straight step count plus
                            // diagonal cells times the diagonal count, times 7 / 4; 6 straight and
                            // 4 diagonal at 3 and 4 ticks give (18 + 16) * 7 / 4 = 59.
                            int gai_path_apx = (Math.abs(dx-dy)*misc_data[misc_data_off[23]+un_data[0][un[c+2323]]]
                                    +Math.min(dx,dy)*misc_data[misc_data_off[24]+un_data[0][un[c+2323]]])*7/4;
                            if(gai_attack_wait_tick[l] < canv.global_tick+gai_path_apx)
                                gai_attack_wait_tick[l] = canv.global_tick + gai_path_apx;
                        }

                        // count
                        dest_counter = (dest_counter+1)%troops_count;

                    } // else if no rally points are known...
                    else
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Creates a unit of the type in the clan's first free slot at a free cell and returns its
     * slot, or -1 when the clan has 50 units, the cell is taken or no slot is free. All parts
     * start with one random orientation, and the identity byte from canv.curr_add_id lets shots
     * and targets detect slot reuse.
     */
    int createUnit(byte unit_type, int x, int y, int clan, int base){
        if(clan_stat[clan][0] >= 50) return -1;

        if(map_dynamic[y][x] != 0) return -1;

        byte c = (byte)(1+clan*50);
        for(; c <= (clan+1)*50; ++c) {
            if(un[c+1616] == 0)
                break;
            if(c == (clan+1)*50) return -1;
        }

        un[c+0] = // x
        un[c+1717] = (byte)x;
        un[c+101] = // y
        un[c+1818] = (byte)y;
        un[c+202] =
        un[c+303] = 0;
        un[c+2323] = unit_type;
        un[c+1616] = misc_data[misc_data_off[42]+unit_type];
        un[c+404] = un[c+505] = un[c+606] =
        un[c+707] = un[c+808] = un[c+909] = (byte)(rand_.nextInt()&7);
        un[c+1111] = un[c+1212] = 0;
        un[c+1313] = un[c+1414] = 0;
        un[c+4545] = 0;
        un[c+5050] = un[c+4949] = un[c+2727] = un[c+2626] =
        un[c+2525] = un[c+2222] = un[c+2121] = un[c+2020] =
        un[c+1919] = 0;
        un[c+3030] = canv.curr_add_id;
        canv.curr_add_id++;
        un[c+2424] = 0;
        un[c+4848] = (byte)base; un[c+5151] = -1; un[c+2828] = 0;
        un[c+2929] = 0;

        // create on map
        map_dynamic[y][x] = c;
        clan_stat[clan][0]++;

        addToHash(c);

        return c;
    }

    // spiral search for the nearest free tile around the initial point; result goes to cna_x, cna_y
    void snailSearch(int cna_n, int init_x, int init_y){

        // Walks legs of length 1, 1, 2, 2, 3, 3 and so on, x then y, flipping direction after each
        // pair, so from (10, 10) it checks (11, 10), (11, 11), (10, 11), (9, 11), (9, 10). The
        // start cell itself is not checked, and if nothing is free cna_x and cna_y keep their old
        // values.
        byte k = 0, l = 1;
        byte currX = 0, currY = 0;
        while(k < cna_n) {
            ++k;
            for(byte i = 0; i < 2; ++i) {
                for(byte j = 0; j < k; ++j){
                    if(i == 0) currX+=l;
                    else currY+=l;
                    if(currX+init_x >= 0 && currX+init_x < map_w){
                        if(currY+init_y >= 0 && currY+init_y < map_h){
                            if(map_dynamic[currY+init_y][currX+init_x] == 0) {
                                cna_x = currX + init_x;
                                cna_y = currY + init_y;
                                return;
                            }
                        }
                    }
                }
            }
            // reverse direction
            l *= -1;
        }

    }

    /**
     * Frees unit slot c: restores the cell's ground, undoes a pending reservation of the next cell
     * (bit 16 with 127 there), updates counts, the player's groups, scores and kill bonus, and
     * checks condition 0 for a win or loss.
     */
    void eraseUnit(int c) {

        // erase unit
        un[c+1616] = 0;

        // also clear map cell
        if(map_dynamic[un[c+101]][un[c+0]] == c)
            map_dynamic[un[c+101]][un[c+0]] = un[c+4949];

        // erase ghost task if any
        if((un[c+2828]&(1<<4)) != 0 &&
                map_dynamic[un[c+101]+
                        misc_data[misc_data_off[1]+8+un[c+404]]][un[c+0]+
                        misc_data[misc_data_off[1]+un[c+404]]] == 127)
            map_dynamic[un[c+101]+
                    misc_data[misc_data_off[1]+8+un[c+404]]][un[c+0]+
                    misc_data[misc_data_off[1]+un[c+404]]] = un[c+5050];

        // update unit counts
        clan_stat[(c-1)/50][0]--;

        boolean light_order_update = false;
        if(c > (canv.own_clan)*50 && c <= (1+canv.own_clan)*50) {

            // remove unit from every group it belongs to
            for(int i = 0; i <= 4; ++i) {
                if((un[c+2929]&(1<<i)) != 0) {
                    for(int j = 0; j < un_groups[i][50]; ++j) {
                        if (un_groups[i][j] == c) {
                            // keep order continuous
                            while(j < un_groups[i][50]-1) {
                                un_groups[i][j] = un_groups[i][j+1];
                                ++j;
                            }
                            un_groups[i][50]--;
                            if(i > 0) {
                                rend.red_flash_tick[i-1] = 0;
                                if(rend.group_curr == i && un_groups[i][50] <= 0) {
                                    // if unit was current selected group's only member, set group current to common
                                    rend.group_curr = 0;
                                }
                            }
                            break;
                        }
                    }
                    // unit was in the selection group
                    if(i == 0) light_order_update = true;
                }
            }
            rend.red_flash_tick[4] = 0; // all units common pool
        }

        // update status
        if((c-1)/50 == canv.own_clan) {
            // Own losses raise stat 7 and lower stat 9 by table 44; enemy losses raise stat 5 and
            // stat 9 by table 43. The killer clan, (c - 1) / 50 ^ 1, also gets price * bonus /
            // 100, 40 for a 200 price at bonus 20.
            clan_stat[canv.own_clan][7]++;
            clan_stat[canv.own_clan][9] -=
                    misc_data[misc_data_off[44]+un[c+2323]];
        } else {
            clan_stat[canv.own_clan][5]++;
            clan_stat[canv.own_clan][9] +=
                    misc_data[misc_data_off[43]+un[c+2323]];
        }
        // unit kills also give bonus points to the winner clan
        clan_stat[(c-1)/50^1][4] +=
                mish_data[mish_data_off[5]+un[c+2323]]*un_kill_bonus[(c-1)/50^1]/100;

        // check if battle is over
        if(win_status == 0) {

            // Condition 0 needs the clan to have neither units nor buildings left.
            if ((c - 1) / 50 != canv.own_clan
                    && win_cond == 0 && clan_stat[(c - 1) / 50][0] <= 0
                    && clan_stat[(c - 1) / 50][1] <= 0) {
                win_status = 1;
            }
            if ((c - 1) / 50 == canv.own_clan
                    && loss_cond == 0
                    && clan_stat[(c - 1) / 50][0] <= 0
                    && clan_stat[(c - 1) / 50][1] <= 0) {
                win_status = 2;
            }

        }

        if(light_order_update) {
            rend.setContextType();
        }

    }

    /**
     * Frees building slot c: the upgrade in progress is marked unmade again, its footprint
     * cleared, energy recomputed, the computer's control centre count lowered, and win or loss
     * conditions checked. Condition 1 needs every building with a creator value divisible by 3
     * gone; a value above 50 names the clan's first value - 50 slots, so 53 means its slots 1 to
     * 3.
     */
    void eraseBuilding(int c) {

        un[c+5454] = 0;

        // cancelled upgrade becomes available again
        if((un[c+5656] == 4 || un[c+5656] == 12) &&
                un[c+6868] >= 0)
            upgrades_made &= ~(1L<<un[pp_j+6868]);

        // free occupied map tiles
        for(int i = un[c+6464]; i < un[c+6464]+canv.arr_i_byte[19][un[c+5656]]; ++i)
            for(int j = un[c+6363]; j < un[c+6363]+canv.arr_i_byte[18][un[c+5656]]; ++j)
                map_dynamic[i][j] = 0;

        // update building counts
        clan_stat[(c-1)/50][1]--;

        calcEnergy((c-1)/50);
        rend.draw_back = 4;

        if((c-1)/50 == canv.gai_clan && misc_data[misc_data_off[94]+
                un[c+5656]]%3 == 0)
        {
            gai_cc_count[un[c+6666]]--;
        }

        // update status
        if((c-1)/50 == canv.own_clan) {
            clan_stat[canv.own_clan][8]++;
        } else {
            clan_stat[canv.own_clan][6]++;
        }

        if(win_status == 0) {

            if ((c - 1) / 50 != canv.own_clan) {

                // check if enemy has no units and no buildings left
                if(win_cond == 0 && clan_stat[(c-1)/50][0] <= 0
                        && clan_stat[(c-1)/50][1] <= 0){
                    win_status = 1;
                }
                // check if enemy has no unit-producing buildings left
                if(win_cond == 1){
                    win_status = 1;
                    for(int i = ((c-1)/50)*50+1; i <= ((c-1)/50+1)*50; ++i)
                        if((un[i+5454]+1 & 0xFF) > 1 && misc_data[misc_data_off[94]+un[i+5656]]%3 == 0) {
                            win_status = 0; // you're still here, keep battling
                            break;
                        }
                }
                // check if the required enemy buildings are destroyed
                if(win_cond > 50){
                    win_status = 1;
                    for(int i = ((c-1)/50)*50+1; i <= ((c-1)/50)*50+win_cond-50; ++i)
                        if((un[i+5454]+1 & 0xFF) > 1) {
                            win_status = 0; // you're still here, keep battling
                            break;
                        }
                }
            }

            if((c-1)/50 == canv.own_clan) {
                if (loss_cond == 0 && clan_stat[(c - 1) / 50][0] <= 0
                        && clan_stat[(c - 1) / 50][1] <= 0) {
                    win_status = 2;
                }
                // check if current player has no unit-producing buildings left
                if(loss_cond == 1){
                    win_status = 2;
                    for(int i = ((c-1)/50)*50+1; i <= ((c-1)/50+1)*50; ++i)
                        if((un[i+5454]+1 & 0xFF) > 1 && misc_data[misc_data_off[94]+un[i+5656]]%3 == 0) {
                            win_status = 0;
                            break;
                        }
                }
                // check if any of the required own buildings is destroyed
                if(loss_cond > 50){
                    for(int i = ((c-1)/50)*50+1; i <= ((c-1)/50)*50+loss_cond-50; ++i)
                        if((un[i+5454]+1 & 0xFF) <= 1) {
                            win_status = 2;
                            return;
                        }
                }
            }

        }
    }

	/**
	 * Checks the target of slot obj_index, 0 for the unit and 1 to 3 for weapons, and returns
	 * false after clearing it when it no longer holds: dead or reused, lost from sight, out of
	 * range (or at distance 1 or less for type 16), a wall target no longer a wall, or a turret
	 * that cannot face it while walking. While valid, a main unit target drags the destination
	 * along, and a weapon turns toward it and becomes ready once facing.
	 */
	boolean checkDestination(int obj_index) {
		int f_orient = 0, dest_x, dest_y, dest_life, dest_add_id;
		if (obj_index > 0) {
			f_orient = calcFireOrient(obj_index);
		}
		int dest_obj = un[pp_j + obj_index * 101 + 1919];
		// positive targets are units, negative ones are buildings
		dest_x = (dest_obj > 0) ? 0 : 5252;
		dest_y = (dest_obj > 0) ? 101 : 5353;
		dest_life = (dest_obj > 0) ? 1616 : 5454;
		dest_add_id = (dest_obj > 0) ? 3030 : 5858;
		dest_obj = Math.abs(dest_obj);
		// dest_xy_in_sight tells whether the destination cell is within sight; when it is but the
		// target itself is not, the target is dropped.
		int dest_dist_origin = calcObjDistance(un[pp_j + 0], un[pp_j + 101]) >> 3;
		boolean dest_xy_in_sight = (dest_dist_origin <= un_data[1][un[pp_j + 2323]]);
		int dest_dist = calcFireDistance(obj_index);
		boolean dest_in_sight = (dest_dist <= un_data[1][un[pp_j + 2323]]);
		if (obj_index == 0 && dest_in_sight) {
			if (dest_obj <= 100 && dest_x == 0) {
				un[pp_j + 1717] = un[dest_x + dest_obj];
				un[pp_j + 1818] = un[dest_y + dest_obj];
			}
			pp_u = un_data[3][un[pp_j + 2323]];
		}
		if (obj_index == 0 && dest_in_sight)
			pp_n = dest_dist;
		// A position target (127) out of weapon range cancels the unit's whole attack.
		if (un[pp_j + 1919] == 127 && obj_index > 0
				&& dest_dist > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]) {
			un[pp_j + 2828] &= ~(1 << (obj_index - 1));
			un[pp_j + 1515] = 0;
			un[pp_j + obj_index * 101 + 1919] = un[pp_j + 1919] = 0;
			return false;
		} else if (dest_obj == 126 && (obj_index > 0
				&& dest_dist > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]
				|| map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] < 1001
				|| map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] > 1200) || dest_obj <= 100
				&& (((un[dest_life + dest_obj] + 1 & 0xff) <= 1
				|| un[obj_index * 101 + 3131 + pp_j] != un[dest_add_id + dest_obj])
				&& (dest_in_sight || un[pp_j + 1515] <= 0) || dest_xy_in_sight && !dest_in_sight || (obj_index > 0
				|| (0x1c000 & 1 << un[pp_j + 2323]) != 0) && (dest_dist > (obj_index > 0
				? fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]
				: un_data[3][un[pp_j + 2323]]) || dest_dist <= (65536 >> un[pp_j + 2323] & 1))
				|| obj_index > 0 && un[pp_j + 1414] == 1 && !checkFireOrient(f_orient, obj_index))) {
			// A weapon loses only its ready bit; the main target resets the destination to the
			// unit's own cell.
			if (obj_index > 0)
				un[pp_j + 2828] &= ~(1 << (obj_index - 1));
			else {
				un[pp_j + 1515] = 0;
				un[pp_j + 1111] = 0;
				un[pp_j + 1717] = un[pp_j + 0];
				un[pp_j + 1818] = un[pp_j + 101];
				pp_n = 0;
				pp_u = 0;
			}
			un[pp_j + obj_index * 101 + 1919] = 0;
			return false;
		}
		if (obj_index != 0) {
			// Not yet ready: set the turret's target orientation and become ready once it faces;
			// when ready, the turret and, for standing infantry below type 14, the body snap to
			// the aim.
			if ((un[pp_j + 2828] & (1 << (obj_index - 1))) == 0) {
				un[pp_j + (obj_index - 1) * 101 + 707] = (byte) f_orient;
				if (un[pp_j + (obj_index - 1) * 101 + 404] == un[pp_j + (obj_index - 1) * 101 + 707]) {
					un[pp_j + 2828] |= 1 << (obj_index - 1);
				}
			} else {
				un[pp_j + (obj_index - 1) * 101 + 404] = un[pp_j + (obj_index - 1) * 101 + 707] = (byte) f_orient;
				if ((1 << un[pp_j + 2323] & 0x403f) != 0 && un[pp_j + 1414] == 0
						&& un[pp_j + 2323] < 14) {
					un[pp_j + 707] = un[pp_j + 404] = (byte) f_orient;
				}
			}
		}
		return true;
	}

	/**
	 * Drops the building's target when it is dead, reused or beyond weapon range, else updates the
	 * aim orientation.
	 */
	void checkDestinationBu(byte bu_w_type) {
		int dest_obj = un[pp_j + 5757];
		short dest_life, dest_add_id;
		dest_life = (dest_obj > 0) ? (short) 1616 : (short) 5454;
		dest_add_id = (dest_obj > 0) ? (short) 3030 : (short) 5858;
		dest_obj = Math.abs(dest_obj);
		if ((un[dest_life + dest_obj] + 1 & 0xff) <= 1
				|| un[pp_j + 5959] != un[dest_add_id + dest_obj]
				|| calcFireDistanceBu() > fire_data[1][bu_w_type]) {
			un[pp_j + 5757] = 0;
			return;
		}
		un[pp_j + 7070] = (byte) calcFireOrientBu();
	}

	/**
	 * Distance in cells from unit pp_j to its slot's target, or to its destination for slot 0 or
	 * targets above 100; shell type 3 against a building measures to its nearest footprint cell,
	 * other weapons to its centre. Returns 127 beyond 15 cells.
	 */
	int calcFireDistance(int obj_index) {
		byte obj_curr = un[obj_index * 101 + 1919 + pp_j];
		int dx = (obj_index != 0 && obj_curr <= 100
				? obj_curr > 0 ? un[obj_curr + 0]
				: misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] != 3
				? un[-obj_curr + 5252]
				: putInConstraints(un[pp_j + 0], un[-obj_curr + 6363],
						un[-obj_curr + 6363] + canv.arr_i_byte[18][un[-obj_curr + 5656]] - 1)
				: un[pp_j + 1717])
				- un[pp_j + 0];
		int dy = (obj_index != 0 && obj_curr <= 100
				? obj_curr > 0 ? un[obj_curr + 101]
				: misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] != 3
				? un[-obj_curr + 5353]
				: putInConstraints(un[pp_j + 101], un[-obj_curr + 6464],
						un[-obj_curr + 6464] + canv.arr_i_byte[19][un[-obj_curr + 5656]] - 1)
				: un[pp_j + 1818])
				- un[pp_j + 101];
		return (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15)
				? ((misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15]) & 255) >> 3
				: 127;
	}

	int calcFireDistanceBu() {
		int dx = ((un[pp_j + 5757] > 0) ? un[un[pp_j + 5757] + 0] : un[-un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
		int dy = ((un[pp_j + 5757] > 0) ? un[un[pp_j + 5757] + 101] : un[-un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
		return (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15)
				? ((misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15]) & 255) >> 3
				: 127;
	}

	/**
	 * Orientation 0 to 7 toward the same point, from the low 3 bits of the table; 0 when out of
	 * table range.
	 */
	int calcFireOrient(int obj_index) {
		byte obj_curr = un[pp_j + obj_index * 101 + 1919];
		int dx = ((obj_curr > 100) ? un[pp_j + 1717]
				: ((obj_curr > 0) ? un[obj_curr + 0]
				: ((obj_index != 0 && misc_data[misc_data_off[48] + misc_data[misc_data_off[34]
						+ un[pp_j + 2323] * 3 + obj_index - 1]] == 3)
						? putInConstraints(un[pp_j + 0], un[-obj_curr + 6363],
								un[-obj_curr + 6363] + canv.arr_i_byte[18][un[-obj_curr + 5656]] - 1)
						: un[-obj_curr + 5252])))
				- un[pp_j + 0];
		int dy = ((obj_curr > 100) ? un[pp_j + 1818]
				: ((obj_curr > 0) ? un[obj_curr + 101]
				: ((obj_index != 0 && misc_data[misc_data_off[48] + misc_data[misc_data_off[34]
						+ un[pp_j + 2323] * 3 + obj_index - 1]] == 3)
						? putInConstraints(un[pp_j + 101], un[-obj_curr + 6464],
								un[-obj_curr + 6464] + canv.arr_i_byte[19][un[-obj_curr + 5656]] - 1)
						: un[-obj_curr + 5353])))
				- un[pp_j + 101];
		return (Math.abs(dx) <= 15 && Math.abs(dy) <= 15) ? (misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15] & 7) : 0;
	}

	int calcFireOrientBu() {
		int dx = ((un[pp_j + 5757] > 0) ? un[un[pp_j + 5757] + 0] : un[-un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
		int dy = ((un[pp_j + 5757] > 0) ? un[un[pp_j + 5757] + 101] : un[-un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
		return (Math.abs(dx) <= 15 && Math.abs(dy) <= 15) ? (misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15] & 7) : 0;
	}

	/**
	 * Compares two of 8 orientations the short way round against the fire type's allowed angle
	 * (table 40); 7 against 1 gives min(6, 2) = 2.
	 */
	boolean checkFireOrient(int f_orient, int obj_index) {
		int fire_min = Math.min(f_orient, un[pp_j + 404]);
		int fire_max = Math.max(f_orient, un[pp_j + 404]);
		return Math.min(fire_max - fire_min, fire_min + 8 - fire_max) <= misc_data[misc_data_off[40]
				+ misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]];
	}

	/**
	 * Recomputes a clan's energy supply (stat 3) from finished power plants (types 1 and 9) and
	 * demand (stat 2), then powers buildings in slot order while their running demand fits. With
	 * supply 12 and demands 4, 6, 5, 2 the first two and the last are powered (4 + 6 + 2) and the
	 * third is not. The player sees a flash when supply grew.
	 */
	void calcEnergy(int clan) {
		int caen_i, caen_j;
		short caen_supply_old = 0;
		if (pp_i == canv.own_clan)
			caen_supply_old = canv.clan_stat[clan][3];
		canv.clan_stat[clan][3] = 0;
		canv.clan_stat[clan][2] = 0;
		for (caen_i = 1 + clan * 50; caen_i <= (clan + 1) * 50; caen_i++)
			if ((un[caen_i + 5454] + 1 & 0xff) > 1) {
				if ((un[caen_i + 5656] == 1 || un[caen_i + 5656] == 9)
						&& (un[caen_i + 6060] & 1) == 0)
					canv.clan_stat[clan][3] += powerplant_energy_supply[clan];
				canv.clan_stat[clan][2] += misc_data[misc_data_off[61] + un[caen_i + 5656]];
			}
		if (pp_i == canv.own_clan)
			if (caen_supply_old < canv.clan_stat[clan][3]) {
				rend.red_flash_tick[8] = 0;
			}
		// power buildings in order while the supply lasts
		caen_j = 0;
		for (caen_i = 1 + clan * 50; caen_i <= (clan + 1) * 50; caen_i++)
			if ((un[caen_i + 5454] + 1 & 0xff) > 1) {
				if (misc_data[misc_data_off[61] + un[caen_i + 5656]]
						+ caen_j <= canv.clan_stat[clan][3]) {
					un[caen_i + 7171] = 1;
					caen_j += misc_data[misc_data_off[61] + un[caen_i + 5656]];
				} else
					un[caen_i + 7171] = 0;
			}
	}

	// Clamps change_var into [con_min, con_max]; an empty range yields con_min.
	int putInConstraints(int change_var, int con_min, int con_max) {
		// For example (20, 0, 7) gives 7 and (-3, 0, 7) gives 0.
		return (con_min > con_max) ? con_min : ((change_var < con_min) ? con_min : (change_var < con_max) ? change_var
				: con_max);
	}

	/**
	 * Applies upgrade upg: 0 to 23 change clan 0's values and 24 to 47 clan 1's, some unlocking
	 * follow-up upgrades. un_data and fire_data are indexed by unit and fire type, so a bonus
	 * applies to every unit of that type.
	 */
	void setUpgrade(int upg) {
		switch (upg) {
			case 0:
				un_data[2][1] += 2;
				un_data[2][3] += 2;
				un_data[2][5] += 2;
				unlockUpgrade(1);
				break;
			case 1:
				// Dividing the period by 3 triples regeneration, for example 9 ticks become 3.
				unit_regeneration[0][1] /= 3;
				break;
			case 2:
				fire_data[2][1] -= 2;
				break;
			case 3:
				fire_data[0][1] += 2;
				un_data[4][1] += 2;
				break;
			case 4:
				fire_data[0][16] += 4;
				un_data[4][3] += 4;
				break;
			case 5:
				rend.create_curr[1]++;
				unlockUpgrade(6);
				break;
			case 6: {
				// Creation slot 3 now yields type 7, and existing units and troop table entries of
				// type 18 become type 7.
				un_types_curr[3] = 7;
				int su_i;
				for (su_i = 1; su_i <= 100; su_i++)
					if (un[su_i + 2323] == 18)
						un[su_i + 2323] = 7;
				for (su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == 18)
						misc_data[su_i] = 7;
				break;
			}
			case 7:
				fire_data[0][11] += 5;
				fire_data[0][13] += 8;
				un_data[4][11] += 5;
				un_data[4][17] += 5;
				un_data[4][9] += 5;
				break;
			case 8: {
				int su_i;
				// Lowering the speed index changes the steps per cell, so each affected unit's
				// step counter is converted through table 25 or 26 before the speeds change.
				for (su_i = 1; su_i <= 50; su_i++)
					if ((1 << un[su_i + 2323] & 0x403f) == 0) {
						int diag = un[su_i + 404] & 1;
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data[misc_data_off[diag + 25]
								+ misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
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
			}
			case 9:
				un_data[2][7] += 2;
				un_data[2][18] += 2;
				un_data[2][9] += 2;
				un_data[2][11] += 2;
				un_data[2][17] += 2;
				un_data[2][13] += 2;
				un_data[2][16] += 2;
				break;
			case 10:
				unit_regeneration[0][0] /= 3;
				break;
			case 11:
				fire_data[2][11] -= 2;
				fire_data[2][13] -= 2;
				break;
			case 12: {
				// Creation slot 5 now yields type 11, and existing units and troop table entries
				// of type 17 become type 11.
				un_types_curr[5] = 11;
				int su_i;
				for (su_i = 1; su_i <= 100; su_i++)
					if (un[su_i + 2323] == 17)
						un[su_i + 2323] = 11;
				rend.create_icons_[5]++;
				for (su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == 17)
						misc_data[su_i] = 11;
				break;
			}
			case 13:
				rend.create_curr[2]++;
				unlockUpgrade(14);
				break;
			case 14:
				fire_data[0][21] += 10;
				fire_data[1][21] += 2;
				un_data[3][16] += 2;
				un_data[4][13] += 5;
				break;
			case 15:
				// Power plants supply 8 instead of 6, and energy is recomputed at once.
				powerplant_energy_supply[0] = 8;
				calcEnergy(0);
				break;
			case 16:
				bu_armor[0] = 9;
				break;
			case 17:
				canv.wall_life[0] += 2;
				rend.bu_create_icons_[15]++;
				// Upgrade 17 also switches clan 0's wall sprite and wall building entry to 20.
				rend.wall_obj[0] = 20;
				bu_types_curr[15] = 20;
				break;
			case 18:
				rend.create_curr[0]++;
				break;
			case 19:
				bu_counter_limit[1] = 7;
				break;
			case 20:
				bu_counter_limit[2] = 7;
				break;
			case 21:
				bank_income[0] = 120;
				break;
			case 22:
				un_kill_bonus[0] = 30;
				break;
			case 23:
				rend.building_radius[0] = 25;
				break;
			case 24:
				un_data[2][0]++;
				un_data[2][2]++;
				un_data[2][4]++;
				un_data[2][14]++;
				break;
			case 25:
				unit_regeneration[1][1] /= 3;
				break;
			case 26:
				fire_data[0][0]++;
				fire_data[0][2]++;
				fire_data[0][3]++;
				un_data[4][0]++;
				un_data[4][4]++;
				break;
			case 27: {
				int su_i;
				for (su_i = 51; su_i <= 100; su_i++)
					if ((1 << un[su_i + 2323] & 0x403f) != 0) {
						int diag = un[su_i + 404] & 1;
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data[misc_data_off[diag + 25]
								+ misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
					}
				un_data[0][0]--;
				un_data[0][2]--;
				un_data[0][4]--;
				un_data[0][14]--;
				break;
			}
			case 28:
				fire_data[1][15]++;
				un_data[3][2]++;
				un_data[1][2]++;
				break;
			case 29:
				unlockUpgrade(30);
				break;
			case 30:
				fire_data[0][3] += 2;
				fire_data[1][3] += 2;
				un_data[1][14] += 2;
				un_data[3][14] += 2;
				un_data[1][4] += 2;
				un_data[4][4] += 2;
				break;
			case 31:
				fire_data[0][4]++;
				fire_data[0][5]++;
				un_data[4][6]++;
				un_data[4][8]++;
				break;
			case 32: {
				int su_i;
				for (su_i = 51; su_i <= 100; su_i++)
					if ((1 << un[su_i + 2323] & 0x403f) == 0) {
						int diag = un[su_i + 404] & 1;
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data[misc_data_off[diag + 25]
								+ misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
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
			}
			case 33:
				un_data[2][6]++;
				un_data[2][8]++;
				un_data[2][10]++;
				un_data[2][15]++;
				un_data[2][12]++;
				break;
			case 34:
				unit_regeneration[1][0] /= 3;
				break;
			case 35:
				fire_data[2][12] -= 2;
				fire_data[2][14] -= 2;
				break;
			case 36:
				// Gives type 10 its siege form, type 15.
				misc_data[misc_data_off[52] + 10] = 15;
				break;
			case 37:
				unlockUpgrade(38);
				break;
			case 38:
				fire_data[0][20] += 2;
				fire_data[1][20] += 2;
				un_data[1][12] += 2;
				break;
			case 39:
				powerplant_energy_supply[1] = 8;
				calcEnergy(1);
				break;
			case 40:
				bu_armor[1] = 9;
				break;
			case 41:
				gai_mine_count = 2;
				break;
			case 42:
				gai_mine_count = 3;
				break;
			case 43:
				bu_counter_limit[4] = 7;
				break;
			case 44:
				bu_counter_limit[5] = 7;
				break;
			case 45:
				bank_income[1] = 120;
				break;
			case 46:
				un_kill_bonus[1] = 30;
				break;
			case 47:
				rend.building_radius[1] = 25;
				break;
			default:
				break;
		}
	}

	/**
	 * Makes an upgrade available unless the level forbids it.
	 */
	void unlockUpgrade(int upg) {
		if ((upgrades_forbidden & 1L << upg) == 0)
			upgrades_allowed |= 1L << upg;
	}

	void setEnemy(int un_id, int obj_index, boolean warn_friends)
	{
		if (un_data[3][un[un_id + 2323]] <= 0) {
			if (obj_index == 0 && warn_friends)
				warnNearbyFriends(un[un_id + 0], un[un_id + 101], un_data[1][un[un_id + 2323]], (un_id - 1) / 50);
		} else {
			if (obj_index > 0 && un[obj_index * 101 + 1919 + un_id] != ss_id)
				un[un_id + 2828] &= ~(1 << obj_index - 1);
			un[obj_index * 101 + 1919 + un_id] = (byte)ss_id;
			if (ss_id <= 100) {
				un[obj_index * 101 + 3131 + un_id] = ss_id > 0 ? un[ss_id + 3030] : un[-ss_id + 5858];
			}
			if (obj_index == 0) {
				un[un_id + 1717] = (byte)ss_x;
				un[un_id + 1818] = (byte)ss_y;
				un[un_id + 1111] = 0;
				un[un_id + 707] = un[un_id + 404];
				if (un_id == pp_j) {
					pp_u = un[pp_j + 1919] != 0 ? un_data[3][un[pp_j + 2323]] : 0;
					pp_n = calcFireDistance(0);
				}
				if (warn_friends)
					warnNearbyFriends(un[un_id + 0], un[un_id + 101], un_data[1][un[un_id + 2323]], (un_id - 1) / 50);
			}
		}
    }

	void fillHash() {
		int hashType, entryIndex, entryOffset;
		short dest_x, dest_y, dest_life;
		try {
			for (hashType = 0; hashType < 5; hashType++)
				for (entryIndex = 0; entryIndex < 8; entryIndex++)
					for (entryOffset = 0; entryOffset < 8; entryOffset++)
						hash[hashType][entryIndex][entryOffset] = -1;
			for (hashType = 0; hashType < 4; hashType++) {
				dest_x = (short)(hashType < 2 ? 0 : 5252);
				dest_y = (short)(hashType < 2 ? 101 : 5353);
				dest_life = (short)(hashType < 2 ? 1616 : 5454);
				for (entryIndex = misc_data[misc_data_off[10] + hashType]; entryIndex <= misc_data[misc_data_off[11] + hashType]; entryIndex++)
					if ((un[dest_life + entryIndex] + 1 & 0xff) > 1) {
						int cellX = un[dest_x + entryIndex] >> 4;
						int cellY = un[dest_y + entryIndex] >> 4;
						entryOffset = entryIndex - misc_data[misc_data_off[10] + hashType];
						hash_next[hashType][entryOffset] = hash[hashType][cellY][cellX];
						hash[hashType][cellY][cellX] = (byte)entryOffset;
					}
			}
        } catch (Exception e) { }
	}

	void addToHash(int un_id) {
		int clan, cellX, cellY, entryOffset;
		if (un_id > 0) {
			clan = (un_id - 1) / 50;
			cellX = un[un_id + 0] >> 4;
			cellY = un[un_id + 101] >> 4;
		} else {
			un_id *= -1;
			clan = (un_id - 1) / 50 + 2;
			cellX = un[un_id + 5252] >> 4;
			cellY = un[un_id + 5353] >> 4;
		}
		entryOffset = un_id - misc_data[misc_data_off[10] + clan];
		hash_next[clan][entryOffset] = hash[clan][cellY][cellX];
		hash[clan][cellY][cellX] = (byte)entryOffset;
	}

	void eraseFromHash(int un_id) {
		int clan, cellX, cellY, entryOffset;
		if (un_id > 0) {
			clan = (un_id - 1) / 50;
			cellX = un[un_id + 0] >> 4;
			cellY = un[un_id + 101] >> 4;
		} else {
			un_id *= -1;
			clan = (un_id - 1) / 50 + 2;
			cellX = un[un_id + 5252] >> 4;
			cellY = un[un_id + 5353] >> 4;
		}
		entryOffset = un_id - misc_data[misc_data_off[10] + clan];
		if (hash[clan][cellY][cellX] != entryOffset) {
			for (int entryIndex = hash[clan][cellY][cellX]; entryIndex != -1; entryIndex = hash_next[clan][entryIndex]) {
				if (hash_next[clan][entryIndex] == entryOffset) {
					hash_next[clan][entryIndex] = hash_next[clan][entryOffset];
					break;
				}
			}
		} else
			hash[clan][cellY][cellX] = hash_next[clan][entryOffset];
		hash_next[clan][entryOffset] = -1;
	}

	void checkEnemy()
	{
		int cen_radius, hash_limit;
		if (un_data[3][un[pp_j + 2323]] > 0)
			for (cen_i = 0; cen_i < 4; cen_i++)
				if (
					(cen_i != 0 || un[pp_j + 1515] <= 0 && (un[pp_j + 1919] <= 0 || un[pp_j + 1919] > 100 || pp_n > pp_u)) &&
					(cen_i <= 0 || misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + cen_i - 1] != -1 && (un[pp_j + 1919] == 0 || un[pp_j + 1919] != un[cen_i * 101 + 1919 + pp_j]) && (un[pp_j + 1919] != 0 || un[cen_i * 101 + 1919 + pp_j] <= 0))
				) {
					if (cen_i > 0 && un[pp_j + 1919] != 0 && un[pp_j + 1919] <= 100 && un[cen_i * 101 + 1919 + pp_j] > 100) {
						un[pp_j + 2828] &= ~(1 << cen_i - 1);
						un[cen_i * 101 + 1919 + pp_j] = 0;
					}
					if (
						cen_i <= 0 || un[pp_j + 1919] == 0 || pp_n > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + cen_i - 1]] || un[pp_j + 1414] != 0 && !checkFireOrient(calcFireOrient(0), cen_i)
					) {
						if (un[cen_i * 101 + 1919 + pp_j] != 0 && un[cen_i * 101 + 1919 + pp_j] <= 100)
							hash_limit = 2;
						else
							hash_limit = 4;
						if (cen_i == 0 && (0x1c000 & 1 << un[pp_j + 2323]) == 0)
							cen_radius = Math.max(un_data[1][un[pp_j + 2323]], un_data[3][un[pp_j + 2323]]);
						else if (cen_i > 0)
							cen_radius = fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + cen_i - 1]];
						else
							cen_radius = un_data[3][un[pp_j + 2323]];
						initHashBounds(un[pp_j + 0], un[pp_j + 101], cen_radius);
						for (ce_i = pp_i ^ 1; ce_i < hash_limit; ce_i += 2) {
							ce_l = ce_i;					
							if (findInHash(un[pp_j + 0], un[pp_j + 101], 0, cen_radius, un_data[3][un[pp_j + 2323]])) {
								setEnemy(pp_j, cen_i, true);
								break;
							}
						}
					} else {
						if (un[cen_i * 101 + 1919 + pp_j] != un[pp_j + 1919])
							un[pp_j + 2828] &= ~(1 << cen_i - 1);
						un[cen_i * 101 + 1919 + pp_j] = un[pp_j + 1919];
						un[cen_i * 101 + 3131 + pp_j] = un[pp_j + 3131];
					}
				}
	}

	void checkEnemyBu(byte bu_w_type)
	{
		int cen_radius = fire_data[1][bu_w_type];

		initHashBounds(un[pp_j + 5252], un[pp_j + 5353], cen_radius);
		for (ce_i = pp_i ^ 1; ce_i < 4; ce_i += 2) {
			ce_l = ce_i;					
			if (findInHash(un[pp_j + 5252], un[pp_j + 5353], -1, cen_radius, 0)) {
				un[pp_j + 5757] = (byte)ss_id;
				un[pp_j + 5959] = ss_id > 0 ? un[ss_id + 3030] : un[-ss_id + 5858];
				un[pp_j + 7070] = (byte)calcFireOrientBu();
				break;
			}
		}
	}

	void warnNearbyFriends(byte x, byte y, int radius, int clan)
	{
		initHashBounds(x, y, radius);
		ce_l = clan;					
		findInHash(x, y, 1, radius, 0);
	}

	void initHashBounds(byte x, byte y, int sight)
	{
		ce_q = 127;
		ce_x1 = putInConstraints(x - sight >> 4, 0, 7);
		ce_x2 = putInConstraints(x + sight >> 4, 0, 7);
		ce_y1 = putInConstraints(y - sight >> 4, 0, 7);
		ce_y2 = putInConstraints(y + sight >> 4, 0, 7);
	}

	boolean findInHash(byte x, byte y, int enemy, int radius, int undergo)
	{
		short dest_x, dest_y, dest_life;

		int unit_priority = -1;

		dest_x = (short)(ce_l < 2 ? 0 : 5252);
		dest_y = (short)(ce_l < 2 ? 101 : 5353);
		dest_life = (short)(ce_l < 2 ? 1616 : 5454);
		if (enemy != 1)
			ss_id = 0;
		for (ce_j = ce_x1; ce_j <= ce_x2; ce_j++)
			for (ce_k = ce_y1; ce_k <= ce_y2; ce_k++)
				for (ce_m = hash[ce_l][ce_k][ce_j]; ce_m >= 0; ce_m  = hash_next[ce_l][ce_m]) {
					ce_n = ce_m + misc_data[misc_data_off[10] + ce_l];
					ce_x = ce_l >= 2 ? putInConstraints(x, un[ce_n + 6363], un[ce_n + 6363] + canv.arr_i_byte[18][un[ce_n + 5656]] - 1) : un[ce_n + dest_x];
					ce_y = ce_l >= 2 ? putInConstraints(y, un[ce_n + 6464], un[ce_n + 6464] + canv.arr_i_byte[19][un[ce_n + 5656]] - 1) : un[ce_n + dest_y];
					// skip targets hidden by the fog
					if (!(canv.PORT_FOG >= 2 || (canv.dark_fog[1][ce_x >> 5][ce_y] >> (ce_x & 31) & 1) != 0) || !(canv.PORT_FOG != 2 || (canv.dark_fog_cast[ce_x >> 5][ce_y] >> (ce_x & 31) & 1) != 0))
						continue;
					ce_dx = ce_x - x;
					ce_dy = ce_y - y;
					ce_r = (misc_data[misc_data_off[4] + (ce_dy >= -15 && ce_dy <= 15 ? ce_dy + 15 : 0) * 31 + (ce_dx >= -15 && ce_dx <= 15 ? ce_dx + 15 : 0)] & 255) >> 3;
					if (enemy <= 0) {
						if ((un[ce_n + dest_life] + 1 & 0xff) > 1 && ce_r <= radius && (enemy < 0 || cen_i == 0 || un[pp_j + 1414] == 0 || checkFireOrient(misc_data[misc_data_off[4] + (ce_dy + 15) * 31 + 15 + ce_dx] & 7, cen_i))) {
							ce_r = (ce_r + radius - 1) % (radius + 1);
							int aim_weight;
							if (ce_l < 2)
								aim_weight = misc_data[misc_data_off[42] + un[ce_n + 2323]];
							else if (misc_data[misc_data_off[60] + un[ce_n + 5656]] >= 0)
								aim_weight = 1;
							else
								aim_weight = 0;
							if (aim_weight > unit_priority || ce_r < ce_q && aim_weight == unit_priority) {
								ce_q = ce_r;
								unit_priority = aim_weight;
								ss_x = ce_l >= 2 && undergo > 1 ? un[ce_n + dest_x] : ce_x;
								ss_y = ce_l >= 2 && undergo > 1 ? un[ce_n + dest_y] : ce_y;
								ss_id = ce_n * (1 - (ce_l & 0xfe));
							}
						}
					} else if (enemy == 1) {
						if (ce_r <= radius && un[ce_n + 1515] <= 0 && un[ce_n + 1919] == 0 && (un[ce_n + 2929] & 96) == 0)
							setEnemy(ce_n, 0, false);
					} else if (ce_r <= radius) {
						ss_id += un[ce_n + 1616];
						if (ss_id >= enemy)
							return true;
					}
				}
		return enemy <= 1 && ce_q < 127;
	}

	void clearFog()
	{
		if (!canv.cheat_map_open) {
			int fogI, fogJ;
			for (fogI = 0; fogI < 4; fogI++)
				for (fogJ = 0; fogJ < 128; fogJ++)
					canv.dark_fog[1][fogI][fogJ] = 0;
			for (fogJ = canv.own_clan * 50 + 1; fogJ <= (canv.own_clan + 1) * 50; fogJ++)
				if (un[fogJ + 1616] != 0)
					clearFogArea(un[fogJ + 0], un[fogJ + 101], un_data[1][un[fogJ + 2323]]);
			for (fogJ = (canv.own_clan ^ 1) * 50; fogJ <= ((canv.own_clan ^ 1) + 1) * 50; fogJ++)
				if (un[fogJ + 1616] != 0 && (un[fogJ + 2828] & 7) != 0)
					clearFogArea(un[fogJ + 0], un[fogJ + 101], 0);
			for (fogJ = canv.own_clan * 50 + 1; fogJ <= (canv.own_clan + 1) * 50; fogJ++)
				if (un[fogJ + 5454] != 0)
					clearFogArea(un[fogJ + 5252], un[fogJ + 5353], bu_type_sight[un[fogJ + 5656]]);
			for (fogJ = (canv.own_clan ^ 1) * 50; fogJ <= ((canv.own_clan ^ 1) + 1) * 50; fogJ++)
				if (un[fogJ + 5454] != 0 && un[fogJ + 5757] != 0)
					clearFogRect(un[fogJ + 6363], un[fogJ + 6464], canv.arr_i_byte[18][un[fogJ + 5656]], canv.arr_i_byte[19][un[fogJ + 5656]]);
			if (fog_open_tick >= 0) {
				clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
				fog_open_tick++;
				if (fog_open_tick >= 13) fog_open_tick = -1;
			}
			for (fogI = 0; fogI < 4; fogI++)
				for (fogJ = 0; fogJ < 128; fogJ++)
					canv.dark_fog[0][fogI][fogJ] |= canv.dark_fog[1][fogI][fogJ];
		}
	}

	void clearFogArea(int init_x, int init_y, int radius)
	{
		for (cfa_i = 0; cfa_i <= (radius << 1); cfa_i++)
			if (init_y - radius + cfa_i >= 0) {
				if (init_y - radius + cfa_i >= map_h) return;
				cfa_l = Math.min(misc_data[misc_data_off[6] + 15 - radius + cfa_i] - misc_data[misc_data_off[7] + radius], (radius << 1) + 1);
				clearFogLine(init_x - (cfa_l >> 1), init_y - radius + cfa_i, cfa_l);
			}
	}

	void clearFogRect(int init_x, int init_y, int w, int h)
	{
		for (cfa_i = 0; cfa_i < h; cfa_i++)
			if (cfa_i + init_y >= 0) {
				if (cfa_i + init_y >= map_h) return;
				clearFogLine(init_x, cfa_i + init_y, w);
			}
	}

	void clearFogLine(int init_x, int init_y, int length)
	{
		int mask = (1 << length) - 1;
		for (cfa_j = 0; cfa_j < 4; cfa_j++) {
			cfa_k = 0;
			if (init_x >= cfa_j << 5) {
				if (init_x < (cfa_j + 1) << 5) {
					cfa_k = mask << init_x - (cfa_j << 5);
				}
			} else if (init_x + length >= cfa_j << 5) {
				cfa_k = mask >> (cfa_j << 5) - init_x;
			}
			if (cfa_k != 0) {
				if (canv.PORT_FOG < 2)
					canv.dark_fog[fog_layer][cfa_j][init_y] |= cfa_k;
				else
					canv.dark_fog_cast[cfa_j][init_y] |= cfa_k;
			}
		}
	}

	short getScen(int x, int y) {
		return un_type_scripts[x][y];
	}

	short getFunnel(int a) {
		return funnel_type_spr[a];
	}
}
