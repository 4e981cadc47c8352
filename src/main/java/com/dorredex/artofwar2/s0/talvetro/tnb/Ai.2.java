package com.dorredex.artofwar2.s0.talvetro.tnb;

import java.util.Random;

/**
 * Arrays sized 3 hold one entry per slot, and arrays sized 400 are parallel fire records sharing
 * an index.
 */
public class Ai
{
	static byte scr_dh;

	byte bu_type_sight[];
	byte bu_types_curr[];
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
	byte gai_base_bu[][];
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
	byte un_3[][][];
	long upgrades_allowed;
	long upgrades_forbidden;
	long upgrades_made;
	byte win_cond;
	byte win_status;
	byte win_tick;

	/**
	 * route_pos holds two entries for each of the three routes in routes and route_length.
	 */
	byte unit_regeneration[][] = new byte[2][2];
	byte route_pos[] = new byte[6];
	byte route_weight[] = new byte[3];
	byte route_length[] = new byte[3];
	byte routes[][][] = new byte[3][2][96];
	byte curr_route[] = new byte[3];
	byte ee_on_route[][][] = new byte[2][3][10];
	byte exit_back[] = new byte[10];
	byte way_length[] = new byte[2];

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

	byte bu_queue_type[] = new byte[60];
	byte bu_queue_count[] = new byte[60];
	byte bu_queue_bu[] = new byte[60];
	byte[] bu_armor = new byte[2];
	byte powerplant_energy_supply[] = new byte[2];
	byte bu_counter_limit[] = new byte[6];
	byte bank_income[] = new byte[2];
	byte un_price_decr[] = new byte[2];
	byte un_kill_bonus[] = new byte[2];
	byte un_types_curr[] = new byte[14];

	boolean gai_base_finished[] = new boolean[3];
	byte gai_base_coords[][][] = new byte[2][3][21];
	byte gai_mine_coords[][] = new byte[3][41];
	byte gai_wall_coords[][] = new byte[3][41];
	byte gai_base_type[] = new byte[3];
	byte gai_basearea_coords[][] = new byte[3][9];
	boolean gai_is_building_walls[] = new boolean[3];
	boolean gai_basearea_intrusion[] = new boolean[3];
	byte gai_script[][] = new byte[6][100];
	byte gai_army_set[][] = new byte[2][3];
	byte gai_attack_set[] = new byte[3];
	int gai_next_attack_tick[] = new int[3];
	int gai_attack_wait_tick[] = new int[3];
	int gai_next_order_tick[] = new int[3];
	byte gai_rally_points[][] = new byte[3][100];
	byte gai_rally_points_off[][] = new byte[3][11];
	byte gai_rally_points_count[] = new byte[3];
	byte gai_cc_count[] = new byte[3];
	byte gai_gather_points[][] = new byte[3][10];

	private byte fire_shell_death_count[] = {16, 10, 10, 3, 2};
	private byte anim_booms[] = {11, 15, 18, 21, 25, 27, 32, 35, 37, 39, 42, 45, 48, 51, 55, 59};
	private byte fire_boom[] = {
		14, 10, 12, 14, 10, 12, 3, 9, 3, 3, 9, 3,
		14, 10, 12, 14, 10, 12, 13, 9, 11, 13, 9, 11,
		14, 10, 12, 3, 9, 3, 2, 2, 2, 1, 1, 1, 1, 1, 1,
		0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 1, 1, 1,
		0, 0, 0, 0, 0, 0, 2, 2, 2,
		0, 0, 0, 0, 0, 0, 14, 10, 12, 14, 10, 12};
	private byte bu_boom_type[] = {6, 6, 7, 6, 7, 8, 8, 8, 6, 6, 6, 6, 7, 8, 8};
	private byte explosion_boom_type[] = {1, 4, 0};
	private short fire_shell_death_from[] = {231, 249, 249, 259, 247};
	private byte[][][] hash = new byte[5][8][8];
	private byte[][] hash_next = new byte[5][50];
	private boolean[] gone_around = new boolean[3];
	private byte opt_cells[][] = new byte[2][50];
	private boolean walls_are_obstacle = true;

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
	private short funnel_type_spr[] = {1741, 1747, 1753, 1759, 1764, 1769, 1773, 1784, 1793, 1802, 1811};
	public long lDefencePlusChek = 0L;

	GreatCanvas canv;
	short map_fire[][];

	private byte misc_data[];
	private short misc_data_off[];
	private byte mish_data[];
	private short mish_data_off[];
	private byte un[];
	private short clan_stat[][];
	private byte un_groups[][];
	private byte booms[][];
	private byte map_boom[][];
	private byte un_data[][];
	private byte fire_data[][];
	private byte map_back[][];
	private short map_dynamic[][];
	private byte map_funnel[][];
	private byte funnel_next[];
	private byte funnel[][];
	private byte iphone_shot_sound[];
	private byte iphone_boom_sound[];

	/**
	 * initAi runs before the canvas arrays are taken, so it must not touch map_fire, un or the
	 * other canvas-backed fields. canv and canv.rend must be non-null.
	 */
	public Ai(GreatCanvas canv_)
	{
		canv = canv_;
		initAi();
		// These assignments share the canvas arrays rather than copying them, so writes through
		// either side are seen by both.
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
		// The funnel references are taken after the link check, and no other code between them
		// depends on that order.
		map_funnel = canv.map_funnel;
		funnel_next = canv.funnel_next;
		funnel = canv.funnel;
		// Negative entries occur only as -1, mixed with non-negative values.
		iphone_shot_sound = new byte[] {0, 0, 3, 3, 0, 1, 1, 2, 2, 3, 9, 4, 4, 5, 6, 7, 7, 7, 8, 8, 7, 8, -1, 1, 1};
		iphone_boom_sound = new byte[] {
			2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 2, 2,
			-1, -1, -1, -1, -1, 3, 3, 3, 3, 3, 3, 3,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	}

	/**
	 * Resets the per-mission scalars and re-creates un_3, gai_base_bu, bu_types_curr and
	 * bu_type_sight. Arrays created in field initialisers are not cleared here, so a second call
	 * keeps their old contents. Example for scr_dh with SSZ_ACTIVE_H = 200: 199 / 20 = 9 and 169 /
	 * 20 = 8, giving 1.
	 */
	void initAi()
	{
		// A new unseeded Random on each call means random sequences are not reproducible across
		// missions.
		rand_ = new Random();
		map_w = 0;
		map_h = 0;
		scr_x = 0;
		scr_y = 0;
		// scr_dh is static, so every call overwrites the value shared by all Ai instances.
		scr_h_curr = GreatCanvas.scr_h;
		// Difference in cell rows between the full active area and the area without its 15px margins
		scr_dh = (byte) ((GreatCanvas.SSZ_ACTIVE_H - 1) / 20 - (GreatCanvas.SSZ_ACTIVE_H - 15 - 15 - 1) / 20);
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
