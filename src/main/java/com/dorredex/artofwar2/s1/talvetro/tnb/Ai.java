package com.dorredex.artofwar2.s1.talvetro.tnb;
import java.util.Random;

public class Ai
{
    /**
     * These three are static, so every Ai instance sees and changes the same values.
     */
    public static String strNULL = null;
    public static String[] strDefenceParamID = null;
    public static boolean bDEFENCE111 = false;

    static final byte SCEN_STOP = 0;
    static final byte SCEN_WALK = 1;
    static final byte SCEN_DIE = 2;
    static final byte SCEN_SIEGE = 3;
    static final byte SCEN_DIE_FROM = 10;
    static final boolean DEBUG = false;
    static final boolean DEBUG_FIRE = false;
    static final boolean DEBUG_PATH = false;
    static final boolean DEBUG_BOOM = false;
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
    /**
     * These are int because 128 is above the largest signed byte value, 127.
     */
    static final int MAP_W = 128;
    static final int MAP_H = 128;
    private static final byte MAX_SPEED = 100;
    private static final byte UNIT_CLAN_COUNT = 50;
    /**
     * 0x1c000 sets bits 14 to 16. unit_minradius (0x10000) is bit 16 of that set, and bit 14
     * (0x4000) is also part of unit_infantry.
     */
    static final int unit_unmovable = 0x1c000;
    /**
     * 0x403f is bit 14 plus bits 0 to 5. unit_fire_sit (0xf, bits 0 to 3) lies entirely inside it.
     */
    static final int unit_infantry = 0x403f;
    static final int unit_fire_sit = 0xf;
    static final int unit_minradius = 0x10000;
    /**
     * 16447 is 0x403f, the same value as unit_infantry, written in decimal.
     */
    static final int step_over_obj = 16447;
    /**
     * 16256 is 0x3f80, bits 7 to 13, so it shares no bit with step_over_obj.
     */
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
    /**
     * 14 covers ids 0 to 13. The siege-mode and prime ids 14 to 18 fall outside this count.
     */
    static final byte UN_TYPE_TXT_COUNT = 14;
    private static final byte WALL_CHECK_DEV = 10;
    static final byte cc_ellipsis = 8;
    /**
     * Ids of 128 and above do not fit a signed Java byte, which is why this run is short.
     * misc_data_count (139) has the same value as dialog_off.
     */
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
    /**
     * From here each set id n has its matching _off id at n + 1. The run goes 95/96, 97/98,
     * 99/100, 101/102, 103/104, 105/106, 107/108, with bu_military_type at 109 and the order sets
     * resuming at 110. Some of these are written in hex, so an insertion must renumber the hex
     * ones too.
     */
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
    /**
     * 0x74, 0x76, 0x7a and 0x7b are 116, 118, 122 and 123. Each keeps its _off partner at the next
     * value.
     */
    static final byte troop_c1_inf_type = 0x74;
    static final byte troop_c1_inf_type_off = 117;
    static final byte troop_c1_tech_type = 0x76;
    static final byte troop_c1_tech_type_off = 119;
    static final byte troop_c2_inf_type = 120;
    static final byte troop_c2_inf_type_off = 121;
    static final byte troop_c2_tech_type = 0x7a;
    static final byte troop_c2_tech_type_off = 0x7b;
    static final byte bu_military_type = 109;
    /**
     * 129 needs a short for the same reason: byte stops at 127.
     */
    static final short level_bu_create_sets = 129;
    static final byte fog_view_size = 6;
    static final byte fog_view_decr = 7;
    static final byte FOG_OPEN_LIMIT = 13;
    byte fog_open_radius;
    int flash_attack_counter;
    int gai_last_command_tick;
    byte[][] gai_army_set;
    int gai_script_pos;
    int gai_script_count;
    int gai_script_loop;
    byte[] bu_queue_type;
    byte[] bu_queue_count;
    byte[] bu_queue_bu;
    static final byte step_x = 17;
    static final byte step_y = 19;
    static final byte step_off = 20;
    static final byte step_count = 23;
    static final byte step_decr = 25;
    byte[] route_pos;
    byte[] route_weight;
    byte[] route_length;
    byte[][][] routes;
    byte[] exit_back;
    byte[] way_length;
    private byte[][] un_death;
    private short[] un_death_scen;
    byte[] fire_type;
    int fire_count;
    int fire_from;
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
    byte fog_open_tick;
    byte fog_open_x;
    byte fog_open_y;
    /**
     * These base and upgraded values are stored in byte fields and arrays, so each must stay at or
     * below 127. BANK_INCOME_UPG is already 120.
     */
    static final byte POWERPLANT_ENERGY_SUPPLY = 6;
    static final byte POWERPLANT_ENERGY_SUPPLY_UPG = 8;
    static final byte BANK_INCOME_BASE = 100;
    static final byte BANK_INCOME_UPG = 120;
    static final byte UN_PRICE_DECR_BASE = 10;
    static final byte UN_PRICE_DECR_UPG = 9;
    static final byte UN_KILL_BONUS_BASE = 20;
    static final byte UN_KILL_BONUS_UPG = 30;
    static final byte UN_KILL_BONUS_MAX = 100;
    /**
     * Side-one upgrade ids run 0 to 23. UPG_C1_COUNT (24) is also the first side-two id,
     * UPG_C2_TITAN_JACKET.
     */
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
    /**
     * There are 48 upgrade ids, 24 per side. UPG_COUNT_BYTE is 48 / 8 = 6 bytes.
     */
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
    /**
     * EL_W and EL_H are twice EL_PW and EL_PH: 30 = 2 × 15 and 20 = 2 × 10.
     */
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
    /**
     * 31 = 2 × 15 + 1, so MATRIX_XY is the centre index. Offsets from -15 to 15 map to positions 0
     * to 30.
     */
    static final byte MATRIX_SIZE = (byte) 31;
    static final byte MATRIX_XY = (byte) 15;
    private byte opt_path_len;
    private byte opt_cells_count;
    byte[] curr_route;
    byte[][][] ee_on_route;
    byte curr_octant;
    byte curr_dir;
    byte[][] unit_regeneration;
    static final byte regeneration_init = 16;
    /**
     * The length 400 repeats FIRE_COUNT, which is declared after this field. Changing one without
     * the other makes them disagree.
     */
    short[] fire_next = new short[400];
    static final short FIRE_COUNT = 400;
    private static final byte HASH_W = 8;
    private static final byte HASH_H = 8;
    /**
     * HASH_WH equals HASH_W + HASH_H (8 + 8).
     */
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
    /**
     * 128 is one past the byte range, so it is a short. upg_level_made (127) is the largest value
     * a byte can still hold.
     */
    static final short upg_level_forbidden = 128;
    static final byte upg_level_made = 127;
    static final byte wall_codes = 2;
    static final byte red_flash_anim_length = 126;
    /**
     * This shares the value 139 with misc_data_count.
     */
    static final short dialog_off = 139;
    static final short dialog_type = 140;
    static final short dialog_speaker = 141;
    byte cell_obst;
    byte cell_obst_prev;
    byte loss_cond;
    byte win_tick;
    /**
     * The cast is lossless because 50 is within the byte range. win_tick is itself a byte.
     */
    static final byte WINTICK_LIMIT = (byte) 50;
    byte win_status;
    /**
     * A long has 64 bits, which is room for all 48 upgrade ids at one bit each.
     */
    long upgrades_allowed;
    long upgrades_forbidden;
    long upgrades_made;
    byte[] un_types_curr;
    byte[] bu_types_curr;
    byte[] bu_type_sight;
    byte[] bank_income;
    byte[] un_price_decr;
    byte[] un_kill_bonus;
    byte[] powerplant_energy_supply;
    byte[] bu_counter_limit;
    byte objectives_curr;
    byte[][] gai_base_bu;
    boolean[] gai_base_finished;
    byte[][][] gai_base_coords;
    byte[][] gai_mine_coords;
    byte[][] gai_wall_coords;
    byte[] gai_base_type;
    byte[][] gai_basearea_coords;
    boolean[] gai_is_building_walls;
    boolean[] gai_basearea_intrusion;
    byte gai_troop_min;
    byte ee_count;
    static final byte EE_COUNT = 10;
    byte troop_coeff_own;
    byte troop_coeff_gai;
    byte[][] gai_script;
    boolean gai_upgrades_done;
    byte gai_attack_full_wait;
    byte gai_mine_count;
    int explosion;
    private int a;
    private int b;
    private int c;
    private int d;
    private int i;
    private int j;
    private int k;
    private int l;
    /**
     * These are instance fields rather than locals. Their values persist between calls and are
     * shared by all code running on the same Ai.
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
    private int mr_i;
    private int mr_j;
    private int ps_pos;
    private byte fog_layer;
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
    private byte wall_check_dest_x;
    private byte wall_check_dest_y;
    private byte wall_check_steps;
    byte[][][] fire_trace;
    Random rand_;
    Render rend;
    /**
     * A byte cannot hold MAP_W (128), but it can hold every coordinate from 0 to 127 on a map of
     * that size.
     */
    byte map_w;
    byte map_h;
    byte scr_x;
    byte scr_y;
    byte scr_h_curr;
    static byte scr_dh;
    private byte[][] map_death_first;
    private byte[] map_death_next;
    byte win_cond;
    byte[][][] un_3;
}
