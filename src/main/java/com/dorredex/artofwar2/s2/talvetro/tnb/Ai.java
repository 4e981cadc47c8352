package com.dorredex.artofwar2.s2.talvetro.tnb;

import java.util.Random;

/*
 * AI player class. This part holds the field declarations, the constructor that
 * sizes and fills the AI's tables and takes shared tables from the canvas, and the
 * initAi reset routine.
 */
public class Ai {
	static byte scr_dh;
	byte[] bu_type_sight;
	byte[] bu_types_curr;
	byte cell_obst;
	byte cell_obst_prev;
	byte curr_dir;
	byte curr_octant;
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
	byte loss_cond;
	byte map_h;
	byte map_w;
	byte objectives_curr;
	int pp_i;
	int pp_j;
	int pp_k;
	int pp_n;
	int pp_u;
	Random rand_;
	Render rend;
	byte scr_h_curr;
	byte scr_x;
	byte scr_y;
	byte troop_coeff_gai;
	byte troop_coeff_own;
	byte[][][] un_3;
	long upgrades_allowed;
	long upgrades_forbidden;
	long upgrades_made;
	byte win_cond;
	byte win_status;
	byte win_tick;
	byte[][] unit_regeneration;
	byte[] route_pos;
	byte[] route_weight;
	byte[] route_length;
	byte[][][] routes;
	byte[] curr_route;
	byte[][][] ee_on_route;
	byte[] exit_back;
	byte[] way_length;

	/** Fire shell tables, 400 shells each. */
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
	byte[] gai_attack_set;
	int[] gai_next_attack_tick;
	int[] gai_attack_wait_tick;
	int[] gai_next_order_tick;
	byte[][] gai_rally_points;
	byte[][] gai_rally_points_off;
	byte[] gai_rally_points_count;
	byte[] gai_cc_count;
	byte[][] gai_gather_points;
	private byte[] fire_shell_death_count;
	private byte[] anim_booms;
	private byte[] fire_boom;
	private byte[] bu_boom_type;
	private byte[] explosion_boom_type;
	private short[] fire_shell_death_from;
	private byte[][][] hash;
	private byte[][] hash_next;
	private boolean[] gone_around;
	private byte[][] opt_cells;
	private boolean walls_are_obstacle;
	private short[][] un_type_scripts;
	private short[] funnel_type_spr;
	public long lDefencePlusChek;
	GreatCanvas canv;

	/* References to the canvas' shared game tables, taken after loading. */
	short[][] map_fire;
	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;
	private byte[] un;
	private short[][] clan_stat;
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
	private byte[] iphone_shot_sound;
	private byte[] iphone_boom_sound;

	public Ai(GreatCanvas canv_) {
		unit_regeneration = new byte[2][2];
		route_pos = new byte[6];
		route_weight = new byte[3];
		route_length = new byte[3];
		routes = new byte[3][2][96];
		curr_route = new byte[3];
		ee_on_route = new byte[2][3][10];
		exit_back = new byte[10];
		way_length = new byte[2];
		fire_x = new byte[400];
		fire_y = new byte[400];
		fire_dx = new byte[400];
		fire_dy = new byte[400];
		fire_subj = new byte[400];
		fire_obj = new byte[400];
		fire_obj_add_id = new byte[400];
		fire_vel_x = new byte[400];
		fire_vel_y = new byte[400];
		fire_orient = new byte[400];
		fire_step = new byte[400];
		fire_length = new byte[400];
		fire_height = new byte[400];
		fire_type = new byte[400];
		// The last index of fire_trace is the same shell slot used by the flat fire_ arrays, so
		// its size must stay equal to theirs.
		fire_trace = new byte[2][4][400];
		bu_queue_type = new byte[60];
		bu_queue_count = new byte[60];
		bu_queue_bu = new byte[60];
		bu_armor = new byte[2];
		powerplant_energy_supply = new byte[2];
		bu_counter_limit = new byte[6];
		bank_income = new byte[2];
		un_price_decr = new byte[2];
		un_kill_bonus = new byte[2];
		un_types_curr = new byte[14];
		gai_base_finished = new boolean[3];
		gai_base_coords = new byte[2][3][21];
		gai_mine_coords = new byte[3][41];
		gai_wall_coords = new byte[3][41];
		gai_base_type = new byte[3];
		gai_basearea_coords = new byte[3][9];
		gai_is_building_walls = new boolean[3];
		gai_basearea_intrusion = new boolean[3];
		gai_script = new byte[6][100];
		gai_army_set = new byte[2][3];
		gai_attack_set = new byte[3];
		gai_next_attack_tick = new int[3];
		gai_attack_wait_tick = new int[3];
		gai_next_order_tick = new int[3];
		gai_rally_points = new byte[3][100];
		gai_rally_points_off = new byte[3][11];
		gai_rally_points_count = new byte[3];
		gai_cc_count = new byte[3];
		gai_gather_points = new byte[3][10];
		// Both this array and fire_shell_death_from have five entries and are read with the same
		// index.
		fire_shell_death_count = new byte[]{16, 10, 10, 3, 2};
		anim_booms = new byte[]{11, 15, 18, 21, 25, 27, 32, 35, 37, 39, 42, 45, 48, 51, 55, 59};
		fire_boom = new byte[]{
				14, 10, 12, 14, 10, 12,
				3, 9, 3, 3, 9, 3,
				14, 10, 12, 14, 10, 12,
				13, 9, 11, 13, 9, 11,
				14, 10, 12, 3, 9, 3,
				2, 2, 2, 1, 1, 1, 1, 1, 1,
				0, 0, 0, 0, 0, 0,
				2, 2, 2, 2, 2, 2,
				1, 1, 1,
				0, 0, 0, 0, 0, 0,
				2, 2, 2,
				0, 0, 0, 0, 0, 0,
				14, 10, 12, 14, 10, 12};
		// This has 15 entries, the same as bu_type_sight.
		bu_boom_type = new byte[]{6, 6, 7, 6, 7, 8, 8, 8, 6, 6, 6, 6, 7, 8, 8};
		explosion_boom_type = new byte[]{1, 4, 0};
		fire_shell_death_from = new short[]{231, 249, 249, 259, 247};
		hash = new byte[5][8][8];
		hash_next = new byte[5][50];
		gone_around = new boolean[3];
		opt_cells = new byte[2][50];
		walls_are_obstacle = true;
		// Rows have either three or four entries, so index 3 exists only on some rows.
		un_type_scripts = new short[][]{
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
				{8, 0, 8}};
		funnel_type_spr = new short[]{1741, 1747, 1753, 1759, 1764, 1769, 1773, 1784, 1793, 1802, 1811};
		lDefencePlusChek = 0L;
		canv = canv_;
		// initAi only touches the AI's own fields and the static screen sizes, so it can run
		// before the canvas tables below are taken.
		initAi();
		// These copy array references, not contents. Later writes by the canvas into these arrays
		// are seen here, but if the canvas assigns a new array, this field keeps the old one.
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
		// any tripped defence flag replaces the support and wap links
		if (canv.rend.aDEFENCE1 || canv.rend.iDEFENCE2 || canv.rend.zDEFENCE3 || canv.rend.sDEFENCE4) {
			Porting.strSupportURL = null;
			Porting.strDefenceWapUrl = Porting.strWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
		}
		map_funnel = canv.map_funnel;
		funnel_next = canv.funnel_next;
		funnel = canv.funnel;
		// Apart from the single -1, every entry falls in 0..9, so a lookup can hit -1 and must not
		// treat it as an index.
		iphone_shot_sound = new byte[]{
				0, 0, 3, 3, 0, 1, 1, 2, 2, 3,
				9, 4, 4, 5, 6, 7, 7, 7, 8, 8,
				7, 8, -1, 1, 1};
		// The trailing run of -1 fills every index from 28 upward.
		iphone_boom_sound = new byte[]{
				2, 2, 2, 2, 2, 2, 2,
				1, 1, 1,
				0, 0, 0, 0,
				2, 2,
				-1, -1, -1, -1, -1,
				3, 3, 3, 3, 3, 3, 3,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	}

	/** Resets the AI state before a mission. */
	void initAi() {
		// An unseeded Random is created on each reset, so AI choices are not repeatable from run
		// to run.
		rand_ = new Random();
		map_w = 0;
		map_h = 0;
		scr_x = 0;
		scr_y = 0;
		scr_h_curr = GreatCanvas.scr_h;
		// Worked example: with SSZ_ACTIVE_H = 200 this is 199/20 - 169/20 = 9 - 8 = 1, and with
		// 181 it is 9 - 7 = 2. The two numerators differ by 30, so the result is always 1 or 2
		// once SSZ_ACTIVE_H is at least 31.
		scr_dh = (byte) ((GreatCanvas.SSZ_ACTIVE_H - 1) / 20 - (GreatCanvas.SSZ_ACTIVE_H - 15 - 15 - 1) / 20);
		// initAi allocates these four tables anew on every call, so they start zeroed each
		// mission. The tables built in the constructor are not cleared by initAi and keep their
		// contents between missions.
		un_3 = new byte[2][101][50];
		gai_base_bu = new byte[3][51];
		bu_types_curr = new byte[16];
		bu_type_sight = new byte[15];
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
}
