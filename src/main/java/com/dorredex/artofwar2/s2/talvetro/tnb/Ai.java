package com.dorredex.artofwar2.s2.talvetro.tnb;

import java.util.Random;

/*
 * AI player class. It holds the field declarations, the constructor that
 * sizes and fills the AI's tables and takes shared tables from the canvas, and the
 * initAi reset routine.
 */
/**
 * Per-tick unit behaviour and path finding. The fields a, b, c, d, i, j and k are shared scratch,
 * so calls here overwrite each other's values; goAround and mergeRoutes read i as the current
 * obstacle entry.
 */
/**
 * Shot, fire and explosion effects on one map. Unit ids 1 to 100 form two clans of 50 each, where
 * (id - 1) / 50 gives the clan. Negative ids index the bu fields. In map_dynamic, 1 to 100 are
 * units, -1 to -100 are bu entries, and 1001 to 1200 are walls.
 */
/**
 * Works on the flat byte array un, where each field is a block of 101 entries: field base plus
 * object slot. For example, x of unit s is un[s] and y is un[s + 101]. Units use slots 1..100, and
 * buildings are reached by negated ids from base 5252.
 */
// Enemy search through the spatial hash, fog-of-war clearing and a few small accessors.
public class Ai {
    /**
     * These three are static, so every Ai instance sees and changes the same values.
     */
    public static String strNULL = null;
    public static String[] strDefenceParamID = null;
    public static boolean bDEFENCE111 = false;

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
		un_death = new byte[6][101];
		un_death_scen = new short[101];
		map_death_next = new byte[101];
		map_death_first = new byte[128][128];
		for (int sd_i = 0; sd_i < 101; sd_i++) un_death[4][sd_i] = -1;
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
private int co_i;
private int co_j;
private int co_k;
private int co_l;
private int co_n;
private int ss_id;
private int ss_x;
private int ss_y;
private byte wall_check_dest_x;
private byte wall_check_dest_y;
private byte wall_check_steps;

void levelInit() {
    Render.lTimeFromStart = System.currentTimeMillis() - canv.lApplicationStartTime;
    try {

		// clear per-unit data
        for (i = 1; i <= 100; i++) un[i + 5454] = 0;
        for (i = 1; i <= 100; i++) un[i + 1616] = 0;
		// clear clan statistics
		for(i=0;i<2;i++)
		    for(j=0;j<10;j++) clan_stat[i][j]=0;
		// clear unit groups
		for(i=0;i<=4;i++)un_groups[i][50]=0;
		// reset fire state
		fire_count=0;
		fire_from=0;
		for (i = 0; i < 400; i++) {
		    fire_obj[i]=0;
			for(j=0;j<4;j++) fire_trace[0][j][i]=fire_trace[1][j][i]=0;
		}
		// clear fire map
		for(i=0;i<10;i++) for(j=0;j<GreatCanvas.scr_h+2;j++) map_fire[j][i]=-1;
		// clear explosions
		for(i=0;i<50;i++) booms[6][i]=booms[1][i]=-1;
		// clear explosion map
		for(i=0;i<11;i++) for(j=0;j<GreatCanvas.scr_h+2;j++) map_boom[j][i]=-1;
		// clear funnels array
		for(i=0;i<90;i++) funnel[4][i]=-1;
		// clear funnel map
		for(i=0;i<128;i++) for(j=0;j<128;j++) map_funnel[j][i]=-1;
		// rebuild hash
		fillHash();

		// clear fog layers
		for(i=0;i<4;i++) for(j=0;j<128;j++) {
		    // With PORT_FOG below 2, dark_fog is cleared. With PORT_FOG equal to 2, dark_fog_cast
		    // is cleared. Higher values clear neither.
		    if(canv.PORT_FOG<2)canv.dark_fog[0][i][j]=0;else
		    if(canv.PORT_FOG<3)canv.dark_fog_cast[i][j]=0;
		}

		// select fog layer
		if(canv.PORT_FOG<2)fog_layer=1;

		// set troops data
		for(i=0;i<5;i++) for(j=0;j<19;j++)
		    un_data[i][j]=misc_data[misc_data_off[27+i]+j];
		// set fires data
		for(i=0;i<3;i++) for(j=0;j<25;j++)
		    fire_data[i][j]=misc_data[misc_data_off[35+i]+j];

		// set units params
		for(i=0;i<2;i++) {
		    canv.wall_life[i]=2;
            powerplant_energy_supply[i] = 6;
            bu_armor[i] = 8;
		    // Each clan has three consecutive limit slots, i*3 to i*3+2.
		    bu_counter_limit[i*3] = bu_counter_limit[i*3+1] = bu_counter_limit[i*3+2] = 10;
			bank_income[i]=100;
			un_price_decr[i]=10;
			un_kill_bonus[i]=20;
			for(j=0;j<2;j++)
			    unit_regeneration[i][j]=misc_data[misc_data_off[16]+i*2+j];
		}

		// clear building queue
		for(i=0;i<60;i++) bu_queue_bu[i]=0;

		// set made and forbidden upgrades of the level (byte per 8 bits)
		upgrades_forbidden=0;
		upgrades_made=0;
		for(i=0;i<6;i++){
		    // Six bytes are packed into one long, with byte i at bits i*8..i*8+7. The &0xff stops
		    // a negative byte from sign-extending over the higher bytes. Levels above 7 all use
		    // the row for level 7.
		    upgrades_made|=(long)(misc_data[misc_data_off[127]+Math.min(rend.level_curr,7)*6+i]&0xff)<<(i<<3);
		    upgrades_forbidden|=(long)(misc_data[misc_data_off[128]+Math.min(rend.level_curr,7)*6+i]&0xff)<<(i<<3);
		}
		// This mask is fixed and the same for every level. It is not read from the level data.
		upgrades_allowed = 281138895495613L;

        misc_data[misc_data_off[52] + 10] = -1;

		explosion=-1;
		// set cur troops
		for(i=misc_data_off[92];i<misc_data_off[93];i++) un_types_curr[i-misc_data_off[92]]=misc_data[i];
		// set cur buildings
		for(i=misc_data_off[93];i<misc_data_off[94];i++)
		    bu_types_curr[i-misc_data_off[93]]=misc_data[i];
		// set buildings sight
		for(i=misc_data_off[65];i<misc_data_off[66];i++) bu_type_sight[i-misc_data_off[65]]=misc_data[i];
		// remap codes 11 -> 17 and 7 -> 18
		for(i=misc_data_off[118];i<misc_data_off[119];i++)
		    if(misc_data[i]==11) misc_data[i]=17; else
		    if(misc_data[i]==7) misc_data[i]=18;

		win_status=win_tick=0; troop_coeff_own=troop_coeff_gai=10;

		this.flash_attack_counter = -1;
		this.fog_open_tick = -1;
		gai_script_loop = 0; gai_last_command_tick = 0; gai_script_pos = 0;
		// reset loss/win conditions
		loss_cond=win_cond=-1;

		// clear AI variables
		for(i=0;i<3;i++){
		    gai_base_finished[i]=false;
		    gai_army_set[0][i]=gai_army_set[1][i]=-1;
			gai_attack_set[i]=-1;
			gai_base_type[i] = 0;
			gai_is_building_walls[i]=false;
			gai_basearea_intrusion[i]=false;
			// Slots 0 to 8 hold gather coordinates, where -1 means unset. Slot 9 is a counter that
			// starts at 0.
			for(j=0;j<=8;j++) gai_gather_points[i][j]=-1;
			gai_gather_points[i][9]=0;
			gai_cc_count[i]=0;
         }
		gai_mine_count=1;
		gai_upgrades_done=false;
		gai_troop_min=0;
		gai_attack_full_wait=0;
        canv.curr_add_id = 0;
        canv.cheat_map_open = canv.cheat_invulnerability = false;
    } catch(Exception e){}
}

private int l;

private byte opt_cells_count;
private byte opt_path_len;
byte calcPath(int init_y,int init_x,int dest_y,int dest_x,int prev_path_len){
	try{
		// The arguments come in as (y,x) but prepareRoute takes (x,y).
		prepareRoute(init_x,init_y,dest_x,dest_y);

		// go around
		for(i = 0 ; i < ee_count; i++) {
		    goAround();

			if(gone_around[0] || gone_around[1]){
				mergeRoutes(true);

				// Stop going around once this segment plus the earlier ones reach the 50-cell path
				// limit.
				if(route_length[curr_route[0]]+prev_path_len>=50){break;}
			} else {
				checkUnluckyGoaround();

				// sum lengths
				if(co_l<0) route_length[curr_route[0]]=(byte)(ee_on_route[0][2][i]+1); else{
				    // co_l packs a side-route cell. Bit 0 picks side route 1 or 2, and co_l>>1 is
				    // the index in it. For example, co_l=5 means curr_route[2], index 2, so the
				    // length is 3.
				    route_length[curr_route[1+(co_l&1)]]=(byte)((co_l>>1)+1);
					gone_around[co_l&1]=true;
					mergeRoutes(false);
					gone_around[co_l&1]=false;
				}
				break;
			}
		}

		// restore map cells saved while preparing the route
		for(co_i=0;co_i<ee_count;co_i++) if(ee_on_route[1][0][co_i] >= 0) canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]]=exit_back[co_i];

		if(walls_are_obstacle&&route_length[curr_route[0]]>0){
		    wall_check_steps += route_length[curr_route[0]];
		    wall_check_dest_x = routes[curr_route[0]][0][route_length[curr_route[0]]-1];
		    wall_check_dest_y = routes[curr_route[0]][1][route_length[curr_route[0]]-1];
		}

		// limit total path length to 50 cells
		if(route_length[curr_route[0]]+prev_path_len>=50) route_length[curr_route[0]]=(byte)(50-prev_path_len);

		// set target positions array
        for (i = 0; i < route_length[curr_route[0]]; i++) {
            // Writing starts at prev_path_len, so each segment is appended after the ones before
            // it.
            un_3[0][pp_j][i + prev_path_len] = routes[curr_route[0]][0][i];
            un_3[1][pp_j][i + prev_path_len] = routes[curr_route[0]][1][i];
        }

		un[pp_j+1010]=0;
		un[pp_j+1313]=0;
	}catch(Exception e){}

	return route_length[curr_route[0]];
}
byte calcOptimize(int init_y,int init_x,int dest_y,int dest_x){
	try{
		opt_cells[0][0]=(byte)init_x;
		opt_cells[1][0]=(byte)init_y;

		l=1;

		prepareRoute(init_x,init_y,dest_x,dest_y);

		// go around
		for(i = 0 ; i < ee_count; i++) {
			goAround();

            // if no side went around - return the found cell, otherwise - add the middle of the chosen side route
            if(!gone_around[0] && !gone_around[1]) {
                checkUnluckyGoaround();
                opt_cells[0][l] = (byte) (co_l < 0 ? ee_on_route[0][0][i] :
                        (int)routes[curr_route[1 + (co_l & 1)]][0][co_l >> 1]);
                opt_cells[1][l] = (byte) (co_l < 0 ? ee_on_route[0][1][i] :
                        (int)routes[curr_route[1 + (co_l & 1)]][1][co_l >> 1]);
                // restore map cells saved while preparing the route
                for(co_i=0;co_i<ee_count;co_i++) if(ee_on_route[1][0][co_i] >= 0) canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]]=exit_back[co_i];
				return (byte) l;
			} else {
                // Side route 1 is used if it went around and is shorter, or if route 2 did not go
                // around. Otherwise side route 2 is used. Its middle cell becomes the next
                // waypoint.
                j = ((gone_around[0] && route_length[curr_route[1]] < route_length[curr_route[2]]) || !gone_around[1]) ? 1 : 2;
                opt_cells[0][l] = routes[curr_route[j]][0][route_length[curr_route[j]] / 2];
                opt_cells[1][l] = routes[curr_route[j]][1][route_length[curr_route[j]] / 2];

                i = route_weight[curr_route[j]];
                l++;
			}
		}
		co_k=0;

		// The destination is stored at index l, so opt_cells holds l+1 cells and l segments.
		// calcOptimizedPath reads cell cop_i+1 for each segment.
		opt_cells[0][l]=(byte)dest_x;
		opt_cells[1][l]=(byte)dest_y;

	// restore map cells saved while preparing the route
		for(co_i=0;co_i<ee_count;co_i++) if(ee_on_route[1][0][co_i] >= 0) canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]]=exit_back[co_i];
	}catch(Exception e){}

	return (byte)l;
}
private byte cop_i;
void checkUnluckyGoaround(){
    calcObjDistance(ee_on_route[0][0][i], ee_on_route[0][1][i]);
    // This is the squared distance from the unit's target to the obstacle entry cell, so no square
    // root is taken. With a target of (10,4) and an entry of (7,8), it is 9+16=25.
    co_k = (un[pp_j + 1717] - ee_on_route[0][0][i]) *
            (un[pp_j + 1717] - ee_on_route[0][0][i]) +
            (un[pp_j + 1818] - ee_on_route[0][1][i]) *
                    (un[pp_j + 1818] - ee_on_route[0][1][i]);
    co_l = -1;
    if (co_k > pp_u) {
        co_n = route_length[curr_route[route_length[curr_route[1]] > route_length[curr_route[2]] ?
                1 : 2]] * 2;
        for (co_i = 0; co_i < co_n; co_i++) {
            // Even co_i reads side route 1 and odd co_i reads side route 2, at step co_i>>1. This
            // walks both routes together. Steps past the end of the shorter route are skipped.
            if (route_length[curr_route[1 + (co_i & 1)]] <= (co_i >> 1)) continue;
            co_j = (un[pp_j + 1717] - routes[curr_route[1 + (co_i & 1)]][0][co_i >> 1]) *
                    (un[pp_j + 1717] - routes[curr_route[1 + (co_i & 1)]][0][co_i >> 1]) +
                    (un[pp_j + 1818] - routes[curr_route[1 + (co_i & 1)]][1][co_i >> 1]) *
                            (un[pp_j + 1818] - routes[curr_route[1 + (co_i & 1)]][1][co_i >> 1]);
            if (co_j < co_k) {
                co_k = co_j;
                co_l = co_i;
                // Scanning stops at the first closer cell whose calcObjDistance, shifted right by
                // 3, is within pp_u.
                if ((calcObjDistance(routes[curr_route[1 + (co_i & 1)]][0][co_i >> 1], routes[curr_route[1 + (co_i & 1)]][1][co_i >> 1]) >> 3) <= pp_u) break;
            }
        }
    }
}

byte calcOptimizedPath(int init_y,int init_x,int dest_y,int dest_x){
	opt_path_len=0;

	// unit types 14..16 do not search a path
	if((0x1c000&1<<un[pp_j+2323])==0){
		opt_cells_count=calcOptimize(init_y,init_x,dest_y,dest_x);

		// calc paths
		for(cop_i=0;cop_i<opt_cells_count;cop_i++){
		    opt_path_len+=calcPath(opt_cells[1][cop_i],opt_cells[0][cop_i],opt_cells[1][cop_i+1],opt_cells[0][cop_i+1],opt_path_len);
			// A segment found without going around reached its end directly, so later waypoints
			// are not searched.
			if(!gone_around[0]&&!gone_around[1]) break;
		}
	} else {
		if(un[pp_j+1919]==127) return 0;

		un[pp_j+1919]=0;
		un[pp_j+1515]=5;
	}

	if(opt_path_len==0&&un[pp_j+1919]==0) {
		// Each failed search moves the counter one step away from zero. A zero counter goes to -1.
		// At ±5 the unit gives up on this target.
		un[pp_j + 1515] += un[pp_j + 1515] > 0 ? 1 : -1;
		if(un[pp_j+1515]>=5||un[pp_j+1515]<=-5){
            if (gai_attack_full_wait != 0 && pp_i == canv.gai_clan && un[pp_j + 4646] == un[pp_j + 4545] - 3 &&
                    gai_attack_wait_tick[un[pp_j + 4848]] > canv.global_tick) {
                // This undoes the step, so the counter stays at the limit while the gai clan waits
                // for its full attack tick.
                un[pp_j + 1515] -= un[pp_j + 1515] > 0 ? 1 : -1;
            } else {
                un[pp_j+1515]=0;
                if (un[pp_j + 4545] > 0 && un[pp_j + 4646] >= 0) {
                    // If the unit stands on its current waypoint, which is stored with a stride of
                    // 202 per waypoint, it advances. Past the last waypoint the waypoint count is
                    // cleared.
                    if (un[pp_j + 1717] == un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j] && un[pp_j + 1818] == un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j]) {
                        un[pp_j + 4646]++;
                        if (un[pp_j + 4646] >= un[pp_j + 4545]) {
                            un[pp_j + 4545] = 0;
                        }
                    }
                }
                // The target is reset to the unit's own position, so the next search starts from
                // rest.
                un[pp_j + 1717] = un[pp_j + 0];
                un[pp_j + 1818] = un[pp_j + 101];
            }
		}
	}
	return opt_path_len;
}
void calcWalledPath(int init_y,int init_x,int dest_y,int dest_x){
    if (un_data[3][un[pp_j + 2323]] > 0) {
        walls_are_obstacle = false;
        // On the first pass walls do not block. The flag must be set back to true afterwards,
        // because calcPath only counts wall_check_steps while it is true.
        un[pp_j + 1111] = calcOptimizedPath(init_y, init_x, dest_y, dest_x);
        walls_are_obstacle = true;
        int r = Math.min(un_data[3][un[pp_j + 2323]], un[pp_j + 1111]);
        for (byte s = 0; s < r; s++) {
            // A path cell counts as a wall when its map_dynamic value lies in the opposing clan's
            // (pp_i^1) range from mish_data.
            if (map_dynamic[un_3[1][pp_j][s]][un_3[0][pp_j][s]] >=
                    mish_data[mish_data_off[2] + (pp_i ^ 1) * 2] &&
                    map_dynamic[un_3[1][pp_j][s]][un_3[0][pp_j][s]] <=
                            mish_data[mish_data_off[2] + (pp_i ^ 1) * 2 + 1]) {
                checkWallGoAround(un_3[0][pp_j][s], un_3[1][pp_j][s]);
                break;
            }
        }
    } else un[pp_j + 1111] = calcOptimizedPath(init_y, init_x, dest_y, dest_x);
}
void checkWallGoAround(byte wall_x, byte wall_y){
    int init_steps = un[pp_j + 1111] - un[pp_j + 1010];
    byte init_x = un_3[0][pp_j][un[pp_j + 1111] - 1];
    byte init_y = un_3[1][pp_j][un[pp_j + 1111] - 1];
	// This is reset before the reverse search. calcPath adds each segment length to it.
	wall_check_steps = 0; wall_check_dest_x = un[pp_j + 0]; wall_check_dest_y = un[pp_j + 101];
    un[pp_j + 1111] = calcOptimizedPath(un[pp_j + 101], un[pp_j + 0], init_y, init_x);
    // If the path around the wall is more than 10 steps longer than the direct one, the wall
    // itself becomes the target.
    if (wall_check_steps > init_steps + 10) {
         ss_id = 126;
         ss_x = wall_x;
         ss_y = wall_y;
        setEnemy(pp_j, 0, false);
    }
}
void prepareRoute(int init_x,int init_y,int dest_x,int dest_y)
{
	int dx;
	dx=dest_x-init_x;
	try{

    setOctant(dx, dest_y - init_y);

    for(i = 0 ; i < 3; i++) {
        route_pos[i << 1] = (byte) init_x;
        route_pos[(i << 1) + 1] = (byte) init_y;
    }

    // build routes
    setRoute();

    // 1000 is above any byte weight, so some route is always chosen. Because the test is strict <,
    // a tie keeps the lower route index.
    j = 1000;
    for(i = 0 ; i < 3; i++) {
        if(route_weight[i] < j) {
            j = route_weight[i];
            curr_route[0] = (byte) i;
        }
    }

    // The two remaining routes, in cyclic order, become side routes 1 and 2 for going around.
    curr_route[1] = (byte) ((curr_route[0] + 1) % 3);
    curr_route[2] = (byte) ((curr_route[0] + 2) % 3);

	cell_obst=0;
	ee_count=0;

    // scan the lightest route for obstacles
	if(route_weight[curr_route[0]]>0){
        for(i=0;i<route_length[curr_route[0]]; i++){
            cell_obst_prev = cell_obst;
            byte pr_x = routes[curr_route[0]][0][i];
            byte pr_y = routes[curr_route[0]][1][i];
            cell_obst = map_dynamic[pr_y][pr_x] == 0 ? 0 : checkObstacle(pr_x, pr_y);

            // if have just entered an obstacle - store the entry cell
            if(cell_obst_prev == 0 && cell_obst != 0) {
                // At most 10 obstacles are recorded. Scanning stops at the 11th.
                if(ee_count >= 10) break;
                ee_on_route[0][0][ee_count] = (byte) (i == 0 ? init_x : routes[curr_route[0]][0][i - 1]);
                ee_on_route[0][1][ee_count] = (byte) (i == 0 ? init_y : routes[curr_route[0]][1][i - 1]);
                // When the first cell of the route is already blocked, the entry is the start cell
                // and its index is -1.
                ee_on_route[0][2][ee_count] = (byte) (i - 1);
                // The restore loops skip entries whose exit is still -1, because no map cell was
                // overwritten for them.
                ee_on_route[1][0][ee_count] = -1; // exit cell not found yet...
                ee_count++;
            }
            // if leave cell which was obstacle
            else if(cell_obst_prev != 0 && cell_obst == 0) {
                ee_on_route[1][0][ee_count-1] = pr_x;
                ee_on_route[1][1][ee_count-1] = pr_y; // set exit cell coords
                ee_on_route[1][2][ee_count-1] = (byte)i;

                exit_back[ee_count-1] = canv.map_back[pr_y][pr_x]; // save the exit cell's map value

                // The exit cell of obstacle n is marked with -n: 0x100-1 is 255, which casts to
                // byte -1, and 0x100-2 becomes -2. Its old value is kept in exit_back so callers
                // can put it back.
                canv.map_back[pr_y][pr_x] = (byte)(0x100-ee_count); // mark the exit cell with the obstacle number
            }
        }

	}
}catch(Exception e){}
}
 
	private int a, b, c, d, i, j, k;
	private int ce_l;
	
	/**
	 * Bit 4 is set for a positive dir_a, bit 2 for a positive dir_b, and bit 1 when |dir_a|
	 * exceeds |dir_b|; zero counts as non-positive. way_length[0] gets the difference of the
	 * magnitudes and way_length[1] the smaller one: dir_a 5 and dir_b -2 give octant 5 with
	 * lengths 3 and 2.
	 */
	void setOctant(int dir_a, int dir_b) {
		curr_octant = 0;
		if(dir_a > 0) curr_octant+=4;
		else dir_a = -dir_a;        
		if(dir_b > 0) curr_octant+=2;
		else dir_b = -dir_b;
		if(dir_a > dir_b) {
			curr_octant++;
			way_length[0] = (byte)(dir_a-dir_b);
			way_length[1] = (byte)(dir_b);
		}
		else {
			way_length[0] = (byte)(dir_b-dir_a);
			way_length[1] = (byte)(dir_a);
		}    	
	}
	
	void setRoute() {
		i = 0;
		while(i < 3) {
			route_length[i] = (byte) (way_length[0] + way_length[1]);
			route_weight[i] = 0;
			i++;
		}
		//Routes 0 and 1: straight and diagonal legs taken in opposite order
	    for(a = 0; a < 2; a++) {
	    	k = 0;
	        i = a;
	        // Route 0 walks leg 0 then leg 1 and stops at i 2; route 1 walks leg 1 then leg 0 and
	        // stops at i -1.
	        while(i != 2-a*3) {
	        	for(j = 0; j < way_length[i]; j++) {
	            	// misc_data holds four bytes per octant: the step of leg 0, then the step of
	            	// leg 1. route_pos is not reset here, so each start cell must already be set.
	            	route_pos[a<<1]     += misc_data[misc_data_off[0]+curr_octant*4+i*2];
	            	route_pos[(a<<1)+1] += misc_data[misc_data_off[0]+curr_octant*4+i*2+1];
	        	    routes[a][0][k]     = route_pos[a<<1];
	        	    routes[a][1][k++]   = route_pos[(a<<1)+1];
	        	    route_weight[a] += map_dynamic[route_pos[(a<<1)+1]][route_pos[a<<1]]==0?0:
	        	    	checkObstacle(route_pos[a<<1], route_pos[(a<<1)+1]);
	           	}
	            i+=1-a*2;
	        }
	    }
	    //Route 2: both legs interleaved
	    a = b = 0;
	    // Route 2 spreads the shorter leg through the longer one in fixed point, with 50 as one
	    // step. For legs 3 and 2, c is 75 and the steps go leg 0, 1, 0, 0, 1. With no second leg,
	    // c is huge, so only leg 0 is taken.
	    c = way_length[1]>0?way_length[0]*50/way_length[1]:1000000;
	    j = c;
	    for(i = 0; i<way_length[0]+way_length[1]; i++) {        	
	        // && binds before ||, so once leg 1 is used up, every remaining step goes to leg 0.
	        if(j>=50 && a<way_length[0] || b>=way_length[1]) {
	        	route_pos[4]+=misc_data[misc_data_off[0]+curr_octant*4];
	        	route_pos[5]+=misc_data[misc_data_off[0]+curr_octant*4+1];
	        	a++;
	        	j-=50;
	        }
	        else {
	        	route_pos[4]+=misc_data[misc_data_off[0]+curr_octant*4+2];
	        	route_pos[5]+=misc_data[misc_data_off[0]+curr_octant*4+3];
	        	b++;
	        	j+=c;
	        }
	        routes[2][0][i] = route_pos[4];
	        routes[2][1][i] = route_pos[5];
	        route_weight[2] += map_dynamic[route_pos[5]][route_pos[4]]==0?0:checkObstacle(route_pos[4], route_pos[5]);
    	}
	}
	
	void goAround() {
		// Any exception ends both traces with the state reached so far.
		try {
			c = 1;
			for(a = 1; a <3 ; a++) {     
				d = curr_route[a];
				route_length[d] = 0;
			    gone_around[a-1] = false;
			    // The heading comes from a 3x3 table indexed by dx + dy*3 + 4, where dx and dy are
			    // the step from the stored point to the next route cell.
			    curr_dir = misc_data[misc_data_off[2]+routes[curr_route[0]][0][ee_on_route[0][2][i]+1]-ee_on_route[0][0][i]+
				                                     (routes[curr_route[0]][1][ee_on_route[0][2][i]+1]-ee_on_route[0][1][i])*3+4];
			    route_pos[d<<1] = ee_on_route[0][0][i];
			    route_pos[(d<<1)+1] = ee_on_route[0][1][i];
			    j = 0;
			    while(j<50) {
			    	//Turn until a free neighbour is found, then take one step
			        for(b=0; b<8; b++) {
			            byte ga_x = (byte)(route_pos[d<<1]+misc_data[misc_data_off[1]+curr_dir]);
			            byte ga_y = (byte)(route_pos[(d<<1)+1]+misc_data[misc_data_off[1]+8+curr_dir]);
			            k = ga_x<map_w && ga_y<map_h && ga_x>=0 && ga_y>=0?map_dynamic[ga_y][ga_x]==0?0:checkObstacle(ga_x, ga_y):2;
			            if(k==2) {
			                // 130 is past the 128 check below, so it ends the outer walk as well
			                // as this turn loop.
			                j=130;
	                        break;
			            }
			            if(k!=0) {
			            	curr_dir=(byte)(curr_dir + c & 7);
			                continue;
			           	}
			            if((curr_dir&1)>0) {
			            	ga_x = canv.map_back[route_pos[(d<<1)+1] + misc_data[misc_data_off[1]+8+(curr_dir + c & 7)]]
			                                   [route_pos[d<<1] + misc_data[misc_data_off[1]+(curr_dir + c & 7)]];
			                // map_back values from -1 to -10 mark route entries, with -(n+1)
			                // standing for entry n; only entries from i on are accepted. A value
			                // of -4 stores 3 in route_weight.
			                if(ga_x<-i&&ga_x>=-10) {
			                	route_weight[d] = (byte)-(ga_x+1);
			                    gone_around[a-1] = true;
			                    j = 130;
			                    break;
			              	}
			              	if(route_pos[d<<1] + misc_data[misc_data_off[1]+(curr_dir + c & 7)] 
			                                  == ee_on_route[0][0][i] && 
			                     	route_pos[(d<<1)+1] + misc_data[misc_data_off[1]+8+(curr_dir + c & 7)] 
			                                   == ee_on_route[0][1][i]) {
			                        j = 130;
			                     	break;
			                }
			            }
			            route_pos[d<<1]+=misc_data[misc_data_off[1]+curr_dir];
			            route_pos[(d<<1)+1]+=misc_data[misc_data_off[1]+8+curr_dir];
			            break;
			        }
			        if(b>=8) { gone_around[2] = false; break; }
			        if(route_pos[d<<1]==ee_on_route[0][0][i] && route_pos[(d<<1)+1]==ee_on_route[0][1][i]) break;
			        if(j>=128) break;
			        byte ga_x = canv.map_back[route_pos[(d<<1)+1]][route_pos[d<<1]];
			        if(ga_x<-i&&ga_x>=-10) {
			        	route_weight[d]=(byte)-(ga_x+1);
			            gone_around[a-1]=true;
			            break;
			        }
			        routes[d][0][j]   = route_pos[d<<1];
			        routes[d][1][j]   = route_pos[(d<<1)+1];
			        route_length[d]++;
			        // After each step the heading turns back two places against c, so the trace
			        // keeps hugging the obstacle. c flips sign for the second pass, so the two
			        // detours go round opposite sides.
			        curr_dir=(byte)(curr_dir - c*2 & 7);
			        j++;
			    }
			    c*=-1;
			}
		} catch(Exception e) { }
	}	
	
	void mergeRoutes(boolean normal) {
		// Keeps the detour to use in curr_route[1]: the second one when the first never rejoined,
		// or when both rejoined and the first is longer.
		if(!gone_around[0] || route_length[curr_route[1]]>route_length[curr_route[2]]&&gone_around[1]) {
			a = curr_route[1];
			curr_route[1] = curr_route[2];
			curr_route[2] = (byte)a;
		}
		// The merged route is built in curr_route[2]: the current route up to and including the
		// obstacle entry, then the detour, capped at 50 cells.
		for(a = 0; a <= ee_on_route[0][2][i]; a++) {
	        routes[curr_route[2]][0][a] = routes[curr_route[0]][0][a];
	        routes[curr_route[2]][1][a] = routes[curr_route[0]][1][a];
	    }
	    route_length[curr_route[2]] = (byte)(ee_on_route[0][2][i]+1);
	    for(a = 0; a <= route_length[curr_route[1]]; a++) {
	    	if(a+route_length[curr_route[2]] >= 50) break;
	        routes[curr_route[2]][0][a + route_length[curr_route[2]]] = routes[curr_route[1]][0][a];
	        routes[curr_route[2]][1][a + route_length[curr_route[2]]] = routes[curr_route[1]][1][a];
	    }
	    route_length[curr_route[2]] = (byte)putInConstraints(route_length[curr_route[2]] + route_length[curr_route[1]],0,50);
	    
	    // This swap makes the merged route current and moves the old one to curr_route[2], so its
	    // tail can still be copied.
	    a = curr_route[0];
	    curr_route[0] = curr_route[2];
	    curr_route[2] = (byte)a;
	    if(normal && route_length[curr_route[0]] < 50) {
	    	c = ee_on_route[1][2][route_weight[curr_route[1]]];
	    	// d is how far later entries shift, since the detour replaced the cells between the
	    	// obstacle and the rejoin index c.
	    	d = route_length[curr_route[1]] - c + ee_on_route[0][2][i] + 1;
	    	for(a = 0; a <= route_length[curr_route[2]] - c; a++) {
	    		if(a+route_length[curr_route[0]] >= 50) break;
		        routes[curr_route[0]][0][a + route_length[curr_route[0]]] = routes[curr_route[2]][0][a + c];
		        routes[curr_route[0]][1][a + route_length[curr_route[0]]] = routes[curr_route[2]][1][a + c];
		    }
		    route_length[curr_route[0]] = (byte)putInConstraints(route_length[curr_route[0]] + route_length[curr_route[2]] - c,0,50);
		    i = route_weight[curr_route[1]];
		    for(a = i + 1; a < ee_count; a++) {
		    	ee_on_route[0][2][a] += d;
			    ee_on_route[1][2][a] += d;
		    }
	    }
	}	
	
	//Returns 1 if the cell blocks the current unit, 0 otherwise
	byte checkObstacle(int x, int y) {
		// Fog bits are packed 32 columns per int: x 37 reads bit 5 of word 1. An unseen cell, the
		// unit's own cell and values 121 to 123 count as free.
		return map_dynamic[y][x] == pp_j?(byte)0: 
			canv.PORT_FOG<2 && pp_i == canv.own_clan && 
				(canv.dark_fog[0][x>>5][y]>>(x&0x1f)&1)==0?(byte)0:
			canv.PORT_FOG==2 && pp_i == canv.own_clan && 
				(canv.dark_fog_cast[x>>5][y]>>(x&0x1f)&1)==0?(byte)0:
			map_dynamic[y][x] >= 121 && map_dynamic[y][x] <= 123?(byte)0:
			!walls_are_obstacle &&
			map_dynamic[y][x] >= mish_data[mish_data_off[2]+(pp_i^1)*2] &&
			map_dynamic[y][x] <= mish_data[mish_data_off[2]+(pp_i^1)*2+1]?(byte)0:
			map_dynamic[y][x]>(pp_i^1)*50 && map_dynamic[y][x]<=((pp_i^1)+1)*50 && 
				(1<<un[map_dynamic[y][x]+2323]&0x403f)!=0 && 
				(1<<un[pp_j+2323]&0x3f80)!=0?(byte)0:(byte)1;
	}

	int calcObjDistance(int un_x, int un_y) {
		int cod_dx = un[pp_j+1717] - un_x, cod_dy = un[pp_j+1818] - un_y;
		// Offsets within 15 cells index a 31x31 table centred on entry 480 (dx 0, dy 0). Anything
		// farther returns 255, and & 0xff keeps results unsigned.
		return cod_dx>=-15 && cod_dy>=-15 && cod_dx<=15 && cod_dy<=15? 
				misc_data[misc_data_off[4]+(cod_dy+15)*31+15+cod_dx] & 0xff:255;
	}

    void performPeople() {    	
    	if(canv.global_tick%30==0) {
    		rend.boom_tick = 0;
    	}
    	
    	if(canv.global_tick%10==0 && canv.gai_clan>=0) {
    		performGAI();
    	}
    	if(canv.PORT_FOG < 2 && (canv.global_tick & 3) == 0) {
    		clearFog();
    	}
    	for(pp_i=0; pp_i<2; pp_i++) {
    		// Clan 0 owns unit ids 1 to 50 and clan 1 owns ids 51 to 100.
    		pp_j = pp_i * 50 + 1;
	    	for(; pp_j<=(pp_i+1)*50; pp_j++) {
	    		if(un[pp_j+1616]==0) continue;
	    		processScenario();
	    		// processScenario may have removed the unit, so the check is repeated.
	    		if(un[pp_j+1616]<=0) continue;
	    		// Regeneration is spread across ticks by unit id: with a period of 4, unit 5 gains
	    		// a point on ticks where tick % 4 is 1.
	    		if(un[pp_j+1616]<misc_data[misc_data_off[42]+un[pp_j+2323]] && 
	    				canv.global_tick%unit_regeneration[pp_i][16447>>un[pp_j+2323]&1]==
	    				pp_j%unit_regeneration[pp_i][16447>>un[pp_j+2323]&1]) {
	    			un[pp_j+1616]++;
	    		}
	    		explosion = -1;
	    		if(pp_i!=canv.own_clan) {
	    			performPeople1();
	    		}
	    		for(pp_k = 0; pp_k<3; pp_k++) {
	    			if(misc_data[misc_data_off[34]+un[pp_j+2323]*3+pp_k]<0) continue;
	    			if(un[pp_k*101+2525+pp_j]<=0 && (un[pp_j+2828] & 1<<pp_k) == 0) continue;
	    			// Each weapon counter wraps at its fire_data[2] length; a negative weapon slot
	    			// is skipped.
	    			un[pp_k*101+2525+pp_j] = (byte)((un[pp_k*101+2525+pp_j]+1)%fire_data[2][
             		    misc_data[misc_data_off[34]+un[pp_j+2323]*3+pp_k]]);
	    			if((1<<misc_data[misc_data_off[34]+un[pp_j+2323]*3+pp_k]
 		    		    &0x3f3) != 0 && un[pp_k*101+2525+pp_j]==misc_data[misc_data_off[46]+misc_data[misc_data_off[34]+un[pp_j+2323]*3+pp_k]]) {
	    			    if((rand_.nextInt()&1)==0) {
	    			    	un[pp_k*101+2525+pp_j]=0;
	    			    }
	    			}
	    			if(un[pp_k*101+2525+pp_j]==0 && misc_data[misc_data_off[34]+un[pp_j+2323]*3+pp_k]==10) {
	    				un[pp_j+2929]&=0x7f;
	    				un[pp_j+2929]|=(rand_.nextInt()&1)<<7; 
	    			}
	    		}
	    		if((un[pp_j+2929]&0x40)!=0) {
	    			performPeople2();
		    		continue;
	    		}
	    		if(un[pp_j+202] == 0 && un[pp_j+303] == 0) {
	    			pp_u = un[pp_j+1919] != 0?un_data[3][un[pp_j+2323]]:0;
	    			pp_n = calcFireDistance(0);
	    		}
	    		if(un[pp_j+2424]==0 && performPeople3()) {
	    			continue;
	    		}
	    		if(un[pp_j+202] == 0 && un[pp_j+303] == 0) {
	    			if(un[pp_j+1010]<un[pp_j+1111]&&pp_n > pp_u) {
	    				un[pp_j+1414] = 1;
	    				if(!performPeople4()) {
		    				performPeople5();
		    			}
	    			}
	    			else {
	    				un[pp_j+1414] = 0;
	    				un[pp_j+1111] = 0;
	    				performPeople5();
	    			}
	    		}
	    		else {
	    			un[pp_j+1414] = 1;
	    			processWalk();
	    			performPeople5();
	    		}
	    	}
    	}
    	performBuildings();    	
    }

    void performPeople1() {
    	// A negative counter waits until the fog bit for the unit's cell is set, then restarts at
    	// 0; with PORT_FOG above 2 it restarts at once.
    	if(un[pp_j+5151]<0) {
    		if(canv.PORT_FOG<2 && (canv.dark_fog[1][un[pp_j+0]>>5][un[pp_j+101]]>>
    				(un[pp_j+0]&0x1f)&1)!=0) {
    			un[pp_j+5151]=0;
    		}
    		if(canv.PORT_FOG==2 && (canv.dark_fog_cast[un[pp_j+0]>>5][un[pp_j+101]]>>
    				(un[pp_j+0]&0x1f)&1)!=0) {
    			un[pp_j+5151]=0;
    		}
    		if(canv.PORT_FOG>2) {
    			un[pp_j+5151]=0;
    		}
    	}
    	else if(un[pp_j+5151]>canv.arr_i_short[6][285]-canv.arr_i_short[5][285]) {
    		if(canv.PORT_FOG<2 && (canv.dark_fog[1][un[pp_j+0]>>5][un[pp_j+101]]>>
    				(un[pp_j+0]&0x1f)&1)==0) {
    			un[pp_j+5151]++;
    		}
    		if(canv.PORT_FOG==2 && (canv.dark_fog_cast[un[pp_j+0]>>5][un[pp_j+101]]>>
    				(un[pp_j+0]&0x1f)&1)==0) {
    			un[pp_j+5151]++;
    		}
    	}
    	else un[pp_j+5151]++;
    }
    
    void performPeople2() {
    	if(un[pp_j+1414]==0) {
			if(un[pp_j+404] != un[pp_j+707]) {
				rotateUnit(0);
			}
			else {
				un[pp_j+1414]=3;
				un[pp_j+1313]=0;
				if((16447>>un[pp_j+2323]&1)==0) {
					un[pp_j+404] = un[pp_j+707] = 0;
				}
				else if((114688>>un[pp_j+2323]&1)!=0) un[pp_j+404] = un[pp_j+707] = un[pp_j+505];
			}
		}
    	for(pp_k = 1; pp_k<3; pp_k++) {
    		if(misc_data[misc_data_off[32]+un[pp_j+2323]*3+pp_k]<0 || 
    				un[pp_j+404]==un[pp_k*101+404+pp_j]) continue;

    		un[pp_k*101+707+pp_j] = un[pp_j+404];
    		rotateUnit(pp_k);
    	}    	
    }
    
    boolean performPeople3() {
    	if((un[pp_j+2929]&0x20)!=0) {
    		setSiegeMode(canv.gai_clan!=pp_i);
    		return true;
    	}
    	
    	if(un[pp_j+1919]!=0) {
    		checkDestination(0);
    	}
    	else if(un[pp_j+0]==un[pp_j+1717] && un[pp_j+101]==un[pp_j+1818]) {
    		un[pp_j+1515]=0;
    		if(un[pp_j+4545] > 0 &&
    				(1<<un[pp_j+2323]&0x1c000) == 0) checkRallyPoint();
    	}
    	checkEnemy();
    	if(pp_i==canv.gai_clan) {
	    	if(pp_n<=un_data[(1<<un[pp_j+2323]&0x1c000)==0?1:3][un[pp_j+2323]] && 
	    			un[pp_j+1919]!=0 && un[pp_j+1919]<=100) {
	    		if(misc_data[misc_data_off[52]+un[pp_j+2323]]>=0 && 
	    				mish_data[mish_data_off[4]+un[pp_j+2323]] > 1) {
	    			ce_l = pp_i^1;
	    			if(un[pp_j+1919]<0 ||
	    					findInHash(un[pp_j+1717], un[pp_j+1818], 
	    							mish_data[mish_data_off[4]+un[pp_j+2323]], 5, 0)) {
	    				un[pp_j+2929] |= 0x20;
	    			}
	    		}
	    	}
	    	else if((1<<un[pp_j+2323]&0x1c000)!=0) {
	    		un[pp_j+2929] |= 0x20;
	    	}
    	}
    	// Checked again because the code above may have just set the flag, so siege mode starts on
    	// this tick.
    	if((un[pp_j+2929]&0x20)!=0) {
    		setSiegeMode(canv.gai_clan!=pp_i);
    		return true;
    	}
    	if((un[pp_j+1010]>=un[pp_j+1111])&&
    		(un[pp_j+0] != un[pp_j+1717] || un[pp_j+101] != un[pp_j+1818]) &&
    		pp_n > pp_u) {
			calcWalledPath(un[pp_j+101], un[pp_j+0], un[pp_j+1818], un[pp_j+1717]);
		}
		return false;
    }
    
    boolean performPeople4() {
    	// Packs the step to the next path cell as (dx+1)*3 + (dy+1), giving 0 to 8; dx 1 and dy 0
    	// give 7.
    	int perform_route_corr = (un_3[0][pp_j][un[pp_j+1010]]-un[pp_j+0]+1)*3+
				un_3[1][pp_j][un[pp_j+1010]]-un[pp_j+101]+1;
    	short dyn_next = map_dynamic[un_3[1][pp_j][un[pp_j+1010]]]
    	                        [un_3[0][pp_j][un[pp_j+1010]]];
    	if(dyn_next!=0 && (dyn_next<121||dyn_next>123)) {
    		if(dyn_next>(pp_i^1)*50&&dyn_next<=((pp_i^1)+1)*50&&
			(1<<un[dyn_next+2323]&0x403f)!=0 && 
			(1<<un[pp_j+2323]&0x3f80)!=0 && 
			(un[dyn_next+2828]&8)==0) {
    			un[dyn_next+2828]|=8;
    			un[pp_j+5050]=un[dyn_next+4949];
    		}
    		else {
    			thinkOfObstacle();
    			// Only a blocked next cell returns true; turning in place still returns false.
    			return true;
    		}
    	}
    	if(un[pp_j+404] == un[pp_j+707]) {
    		un[pp_j+707] = misc_data[misc_data_off[3]+perform_route_corr];
    	}
    	if(un[pp_j+404] != un[pp_j+707]) {
    		rotateUnit(0);
    	}
    	if(un[pp_j+404] == un[pp_j+707]) {
    		if(dyn_next==0 || (dyn_next>=121&&dyn_next<=123)) {
    			un[pp_j+5050] = (byte)dyn_next;
    			// 127 reserves the next cell while the unit moves in; its former value is kept in
    			// un[pp_j+5050].
    			map_dynamic[un_3[1][pp_j][un[pp_j+1010]]][un_3[0][pp_j][un[pp_j+1010]]] = 127;
    		}
    		un[pp_j+1010]++;
    		un[pp_j+2828]|=0x10;
    		processWalk();
    	}
    	return false;
    }
    

  private int cna_x;

  private int cna_y;

  void performPeople5() {
    /* Per-soldier targeting, turret rotation and firing */
    for (pp_k = 0; pp_k < 3; pp_k++) {
      /* Has a target and the fire counter is idle - verify the target */
      if (un[pp_k * 101 + 2020 + pp_j] != 0 && un[pp_k * 101 + 2525 + pp_j] == 0) {
        checkDestination(pp_k + 1);
      }
      if (un[pp_k * 101 + 2020 + pp_j] != 0) {
        if ((pp_k > 0 || un[pp_j + 1414] == 0)
            && un[pp_k * 101 + 404 + pp_j] != un[pp_k * 101 + 707 + pp_j]) {
          /* Slowly adjust turret to new turn */
          rotateUnit(pp_k);
        }

        /* Continous shooting */
        if ((un[pp_j + 2828] & (1 << pp_k)) != 0) {
          byte f_type =
              misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + pp_k];
          // && binds tighter than ||, so the "< burst length" check applies only to the burst
          // clause. A single shot fires when the counter equals the interval (offset 45). A burst
          // fires when counter % interval == 1, while the counter is below the burst length
          // (offset 46). Type 14 fires at counter 2.
          if ((misc_data[misc_data_off[46] + f_type] == 0
              /* Either only one shot */
              && un[pp_k * 101 + 2525 + pp_j] == misc_data[misc_data_off[45]
                  + f_type])
              || (misc_data[misc_data_off[46] + f_type] != 0
              /* Or several burst shots */
              && un[pp_k * 101 + 2525 + pp_j]
                  % misc_data[misc_data_off[45] + f_type] == 1)
              && un[pp_k * 101 + 2525 + pp_j] < misc_data[misc_data_off[46]
                  + f_type]
              || f_type == 14
                  && un[pp_k * 101 + 2525 + pp_j] == 2) {
            generateShot(un[pp_j + 0], un[pp_j + 101], un[pp_j
                + 202], un[pp_j + 303],
                un[pp_k * 101 + 2020 + pp_j], pp_j,
                f_type, un[pp_k * 101 + 3232 + pp_j], 0, -1);
          }
        }
      }

      /*
       * No target and no continous shooting - set turret rotation to body
       * rotation
       */
      if (pp_k > 0 && (0x0001c000 >> un[pp_j + 2323] & 1) == 0
          && un[pp_k * 101 + 2020 + pp_j] == 0
          && (un[pp_j + 2828] & (1 << pp_k)) == 0) {
        un[pp_k * 101 + 707 + pp_j] = un[pp_j + 404];
        if (un[pp_k * 101 + 707 + pp_j] != un[pp_k * 101 + 404
            + pp_j]) {
          rotateUnit(pp_k);
        }
      }
    }

    /* Animate standing unit */
    if (un[pp_j + 202] == 0 && un[pp_j + 303] == 0) {
      // Standing (both pixel offsets 0) cycles the frame modulo the type's frame count; moving
      // sets it to -1.
      un[pp_j + 2424] =
          (byte) ((un[pp_j + 2424] + 1) % un_data[0][un[pp_j + 2323]]);
    } else {
      un[pp_j + 2424] = -1;
    }

    if (explosion != -1) {
      // Clears what lies under the unit, so 0 is written back when it leaves the cell.
      un[pp_j + 4949] = 0;

      /* Explosion */
      explode(un[pp_j + 0], un[pp_j + 101]);
    }
  }

  void performBuildings() {
    for (pp_i = 0; pp_i < 2; pp_i++) {
      int b_income = bank_income[pp_i];
      /* Buildings loop */
      for (pp_j = pp_i * 50 + 1; pp_j <= (pp_i + 1) * 50; pp_j++) {
        if (un[pp_j + 5454] != 0) {
          if (un[pp_j + 5454] == -1) {
            un[pp_j + 6565]++;
            // A destroyed building (-1) is erased on the second tick.
            if (un[pp_j + 6565] == 2) {
              eraseBuilding(pp_j);
              setFunnel(un[pp_j + 5252], un[pp_j + 5353],
                  (byte) 0, (byte) 0, misc_data[misc_data_off[64]
                      + un[pp_j + 5656]]);
            }
          }
          /* Building */
          else {
            if (!performBuildings1()) {
              /* Building has weapons */
              byte bu_w_type = misc_data[misc_data_off[60] + un[pp_j + 5656]];
              if (bu_w_type >= 0) {
                performBuildings2(bu_w_type);
              }
              /* Queue exists */
              if (misc_data[misc_data_off[94] + un[pp_j + 5656]] % 3 > 0) {
                performBuildings3();
              }
              /* Upgrade in progress */
              if (un[pp_j + 5656] == 4 || un[pp_j + 5656] == 12) {
                if (un[pp_j + 6868] >= 0) {
                  if ((canv.global_tick & 0x03) == 0) {
                    un[pp_j + 6565]++;
                  }
                  if (un[pp_j + 6565] >= un[pp_j + 6767]) {
                    un[pp_j + 6565] = un[pp_j + 6868];
                    setUpgrade(un[pp_j + 6868]);
                    // One bit per upgrade id, so ids must stay below 64.
                    upgrades_made |= 1L << un[pp_j + 6868];
                    un[pp_j + 6868] = -1;
                    // A negative cur_dyn marks a selected building. If no next upgrade exists
                    // (negative position), the menu stays put.
                    if (-rend.cur_dyn == pp_j) {
                      rend.menu_prev_pos_ = rend.menu_pos;
                      rend.menu_pos = rend.keyUpgradeNext(rend.menu_pos, 1);
                      if (rend.menu_pos < 0) {
                        rend.menu_pos = rend.menu_prev_pos_;
                      }
                      rend.text_to_built = true;
                    }
                  }
                }
              }
              /* Income every 128 ticks */
              if (pp_i != canv.gai_clan
                  && misc_data[misc_data_off[94] + un[pp_j + 5656]] == 0
                  && (canv.global_tick & 0x0000007f) == 127) {
                // Stored in a short, so the balance is clamped to 0..30000.
                clan_stat[pp_i][4] = (short) putInConstraints(clan_stat[pp_i][4]
                    + b_income, 0, 30000);
                // Each further bank of the same clan in the same tick pays 70% of the previous
                // one. For example 10, 7, 4, 2.
                b_income = b_income * 7 / 10;
                if (pp_i == canv.own_clan) {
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
    // The tick advances once per call, so every "every N ticks" rule here counts calls.
    canv.global_tick++;

    if (flash_attack_counter >= 0) {
      flash_attack_counter++;
      // Stays active for 200 ticks; -1 means inactive.
      if (flash_attack_counter >= 200) {
        flash_attack_counter = -1;
      }
    }
  }

  /**
   * Handles the building's temp destination, repair delay and energy
   * 
   * @return 'Skip further building processing' flag
   */
  boolean performBuildings1() {
    if ((un[pp_j + 5555] != 0 /* Temp destination */)
        && ((canv.global_tick & 0x0f) == (pp_j & 0x0f))) {
      ss_id = un[pp_j + 5555];
      ss_x = (ss_id > 0) ? un[ss_id + 0]
          : un[-ss_id + 5252];
      ss_y = (ss_id > 0) ? un[ss_id + 101]
          : un[-ss_id + 5353];
      warnNearbyFriends(un[pp_j + 5252], un[pp_j + 5353], 7,
          pp_i);
      /* Clear temp destination */
      un[pp_j + 5555] = 0;
    }

    boolean break_flag;

    if (un[pp_j + 7171] == 0) {
      un[pp_j + 5757] = 0;
      un[pp_j + 6969] = -1;
      break_flag = true;
    } else
    /* Repair delay */
    if ((un[pp_j + 6060] & 1) != 0) {
      /* Relatively frequent */
      if ((canv.global_tick % 3) == pp_j % 3) {
        un[pp_j + 5454]++;
        // Bytes are compared as 0..255.
        if ((un[pp_j + 5454] & 0xff) >= (misc_data[misc_data_off[59]
            + un[pp_j + 5656]] & 0xff)) {
          /* Reset delay */
          un[pp_j + 6060] &= 0xfe;
          calcEnergy(pp_i);
        }
      }
      break_flag = true;
    } else {
      /* Relatively infrequent */
      if ((canv.global_tick % 15) == pp_j % 15
          && (un[pp_j + 5454] & 0xff) < (misc_data[misc_data_off[59]
              + un[pp_j + 5656]] & 0xff)) {
        un[pp_j + 5454]++;
      }
      break_flag = false;
    }
    return break_flag;
  }

  /**
   * Building weapons
   * 
   * @param bu_w_type What weapon to put and check
   */
  void performBuildings2(byte bu_w_type) {
    // Target checks run once per weapon period, offset by pp_j so buildings do not all check on
    // one tick.
    if (((canv.global_tick + pp_j) % fire_data[2][bu_w_type]) == 0) {
      if (un[pp_j + 5757] != 0) {
        checkDestinationBu(bu_w_type);
      }
      if (un[pp_j + 5757] == 0) {
        checkEnemyBu(bu_w_type);
      }
    }
    /* Animate battle */
    if (un[pp_j + 6969] >= 0 || un[pp_j + 5757] != 0) {
      un[pp_j + 6969]++;
      if (un[pp_j + 6969] >= fire_data[2][bu_w_type]) {
        un[pp_j + 6969] = (byte) (un[pp_j + 5757] != 0 ? 0 : -1);
      }
    }
    /* Fire */
    if (un[pp_j + 5757] != 0 && un[pp_j + 6969] < misc_data[misc_data_off[46]
        + bu_w_type] && (un[pp_j + 6969] % misc_data[misc_data_off[45] + bu_w_type]) == (bu_w_type == 9 ? 0
        : 1)) {
      generateShot(un[pp_j + 5252], un[pp_j + 5353], misc_data[misc_data_off[62]
          + un[pp_j + 5656] * 2], misc_data[misc_data_off[62] + un[pp_j + 5656]
          * 2 + 1], un[pp_j + 5757], -pp_j, /* Negative as its' a building */
          bu_w_type, un[pp_j + 5959],
          (un[pp_j + 5656] == 7 || un[pp_j + 5656] == 14) ? 15 : 0, -1);
    }
  }

  /** Making unit */
  void performBuildings3() {
    if (un[pp_j + 6868] >= 0) {
      byte create_curr_type = misc_data[misc_data_off[94] + un[pp_j + 5656]];
      byte un_type_curr = misc_data[misc_data_off[create_curr_type * 2 + 95]
          + misc_data[misc_data_off[create_curr_type * 2 + 96]
              + rend.create_curr[create_curr_type]] + un[pp_j + 6868]];
      /* Creation time depends on clan and difficulty */
      int bu_c_limit = misc_data[misc_data_off[42] + un_types_curr[un_type_curr]]
          * bu_counter_limit[misc_data[misc_data_off[94] + un[pp_j + 5656]]]
          / 10 * (4 - (pp_i + rend.difficulty) / 2) / 4;
      if ((canv.global_tick & 0x1) == 0) {
        un[pp_j + 6565]++;
        /* Hold creation while the clan's unit count is at its limit */
        if ((clan_stat[pp_i][0] >= ((pp_i == canv.own_clan) ? misc_data[misc_data_off[130]
            + rend.licence_curr]
            : (byte) 50)) && un[pp_j + 6565] >= bu_c_limit) {
          un[pp_j + 6565] = (byte) (bu_c_limit - 1);
        }
      }
      if (un[pp_j + 6565] >= bu_c_limit) {
        /* Find a free cell near the building */
        snailSearch(127, un[pp_j + 6363]
            + canv.arr_i_byte[18][un[pp_j + 5656]] / 2, un[pp_j + 6464]
            + canv.arr_i_byte[19][un[pp_j + 5656]] - 1);
        int un_id =
            createUnit(un_types_curr[un_type_curr], cna_x, cna_y, pp_i,
                un[pp_j + 6666]);
        /* Send new unit to the rallying point if it lies outside the building */
        if (un_id > 0
            && ((un[pp_j + 6161] < un[pp_j + 6363])
                || (un[pp_j + 6262] < un[pp_j + 6464])
                || (un[pp_j + 6161] >= un[pp_j + 6363]
                    + canv.arr_i_byte[18][un[pp_j + 5656]])
                || (un[pp_j + 6262] >= un[pp_j + 6464]
                    + canv.arr_i_byte[19][un[pp_j + 5656]]))) {
          un[un_id + 1717] = un[pp_j + 6161];
          un[un_id + 1818] = un[pp_j + 6262];
        }
        nextInQueue();
        if (pp_i == canv.own_clan) {
          rend.red_flash_tick[6] = 0;
        }
      }
    }
    /* No unit in creation */
    else {
      if (un[pp_j + 6767] >= 0) {
        nextInQueue();
      }
    }
  }

  byte findQueueStart(int count) {
    byte fqs_j = -1;

    // Finds the first run of count consecutive free slots (bu_queue_bu == 0) among the 60 and
    // returns its start, or -1. A count of 0 returns 0.
    for (byte fqs_i = 0; fqs_i <= 60 - count; fqs_i++) {
      byte fqs_k;
      for (fqs_k = 0; fqs_k < count; fqs_k++) {
        if (bu_queue_bu[fqs_i + fqs_k] != 0)
          break;
      }
      if (fqs_k >= count) {
        fqs_j = fqs_i;
        break;
      }
      // Skips past the occupied slot just found; with the loop's ++ the next try starts right
      // after it.
      fqs_i += fqs_k;
    }

    return fqs_j;
  }

  void nextInQueue() {
    /* By default continue queue */
    byte n = un[pp_j + 6767];

    /* Move on to the queue entry after the current type */
    if (un[pp_j + 6868] >= 0) {
      byte i;
      // A building's queue entries form one run of slots starting at 6767, all tagged with pp_j.
      // Search begins there for the entry of the type just made.
      for (i = un[pp_j + 6767]; i < 60 && bu_queue_bu[i] == pp_j; i++) {
        if (bu_queue_type[i] == un[pp_j + 6868]) {
          n = i;
          break;
        }
      }
      if (i < 60 && bu_queue_bu[i] == pp_j) {
        n++;
        if (n >= 60 || bu_queue_bu[n] != pp_j) {
          n = un[pp_j + 6767];
        }
      }
    }

    /* This entry is empty, check others */
    if (bu_queue_count[n] == 0) {
      int i = n + 1;
      // Circular scan of this building's run for an entry with count left. Running past the end
      // restarts at the run's start; returning to n means none is left.
      while (i != n) {
        if (i < 60 && bu_queue_bu[i] == pp_j) {
          if (bu_queue_count[i] > 0) {
            break;
          }
          i++;
        } else {
          i = un[pp_j + 6767];
          if (bu_queue_count[i] > 0) {
            break;
          }
        }
      }
      if (i == n)
        n = -1;
      else {
        n = (byte) i;
      }
    }

    /* All queues done */
    if (n == -1) {
      /* Free queue slots */
      for (this.i = un[pp_j + 6767]; this.i < 60
          && bu_queue_bu[this.i] == pp_j; this.i++) {
        bu_queue_bu[this.i] = 0;
      }
      un[pp_j + 6868] = -1;
      un[pp_j + 6767] = -1;
    } else {
      un[pp_j + 6868] = bu_queue_type[n];
      byte create_curr_type = misc_data[misc_data_off[94] + un[pp_j + 5656]];
      byte un_type_curr = misc_data[misc_data_off[create_curr_type * 2 + 95]
          + misc_data[misc_data_off[create_curr_type * 2 + 96]
              + rend.create_curr[create_curr_type]] + un[pp_j + 6868]];
      /* Take money or reset queue */
      int un_p =
          mish_data[mish_data_off[5] + un_types_curr[un_type_curr]]
              * un_price_decr[pp_i] / 10;
      // The gai_clan never pays. Other clans pay the scaled price. If the clan has 50 units or
      // lacks money, creation stays on hold with type -1.
      if ((clan_stat[pp_i][0] < 50)
          && (pp_i == canv.gai_clan || clan_stat[pp_i][4] >= un_p)) {
        if (pp_i != canv.gai_clan) {
          clan_stat[pp_i][4] -= un_p;
        }
        bu_queue_count[n]--;
        if ((rend.panel_curr == 135) && (-rend.cur_dyn == pp_j)) {
          rend.menu_unit_count[bu_queue_type[n]] = (byte) Math.max(
              rend.menu_unit_count[bu_queue_type[n]] - 1, 0);
        }
      } else {
        un[pp_j + 6868] = -1;
      }
      // The creation counter restarts for the next entry, whether or not it was paid.
      un[pp_j + 6565] = 0;
    }
  }

  /** All scenario actions, remember erasing! */
  void processScenario() {
    int scen;
    if (un[pp_j + 1414] >= 10) {
      // States from 10 upward map to scenario 231 + (state - 10). In state 0, types 0..3 with any
      // weapon bit in 2828 add 8.
      scen = un[pp_j + 1414] + 231 - 10;
    } else {
      scen =
          un_type_scripts[un[pp_j + 2323]][un[pp_j + 1414]]
              + (((0x00000f & (1 << un[pp_j + 2323])) != 0 && un[pp_j + 1414] == 0
              && (un[pp_j + 2828] & 0x07) != 0) ? 8 : 0);
    }

    if (un[pp_j + 1313] >= (canv.arr_i_short[12][scen] - canv.arr_i_short[11][scen])) {
      un[pp_j + 1313] = 0;
      if (un[pp_j + 1616] <= 0) {
        eraseUnit(pp_j);
      } else
      if (un[pp_j + 1414] == 3) {
        un[pp_j + 2323] = misc_data[misc_data_off[52] + un[pp_j + 2323]];
        un[pp_j + 2929] &= 0x9f;
        un[pp_j + 1414] = 0;
        // The two masks share only bit 14, so this runs only when the new type is 14: its heading
        // moves to weapon slot 1 (505/808) and the body heading is zeroed.
        if ((0x0000403f >> un[pp_j + 2323] & 1) != 0
            && (0x0001c000 >> un[pp_j + 2323] & 1) != 0) {
          un[pp_j + 505] = un[pp_j + 808] = un[pp_j + 404];
          un[pp_j + 404] = un[pp_j + 707] = 0;
        }
        /* Re-set current context if selected */
        if (pp_i == canv.own_clan && (un[pp_j + 2929] & 0x01) != 0) {
          rend.setContextType();
        }
      }
    } else {
      un[pp_j + 1313]++;
    }
  }

  /** Walking */
  void processWalk() {
    boolean change_hash;

    /* Animation counter */
    int diag = un[pp_j + 404] & 1;
    int pw_i = un_data[0][un[pp_j + 2323]];
    un[pp_j + 1212] = (byte) ((un[pp_j + 1212] + 1) % misc_data[misc_data_off[23
        + diag] + pw_i]);
    un[pp_j + 202] =
        misc_data[misc_data_off[17 + diag] + misc_data[misc_data_off[20 + (diag << 1)]
            + pw_i]
            + (misc_data[misc_data_off[23 + diag] + pw_i] + un[pp_j + 1212]
                * misc_data[misc_data_off[1] + un[pp_j + 404]])
            % misc_data[misc_data_off[23 + diag] + pw_i]];
    un[pp_j + 303] =
        misc_data[misc_data_off[19 + (diag << 1)]
            + misc_data[misc_data_off[20 + (diag << 1)] + pw_i]
            + (misc_data[misc_data_off[23 + diag] + pw_i] + un[pp_j + 1212]
                * misc_data[misc_data_off[1] + 8 + un[pp_j + 404]])
            % misc_data[misc_data_off[23 + diag] + pw_i]];

    /* Middle of walking animation */
    if (un[pp_j + 1212] == (misc_data[misc_data_off[23 + diag] + pw_i] + 1) / 2) {
      // With an even frame count, offsets for steps in a negative direction are shifted by 30 (x)
      // and 20 (y) at the midpoint.
      if ((misc_data[misc_data_off[23 + diag] + pw_i] & 1) == 0) {
        if (misc_data[misc_data_off[1] + 0 + un[pp_j + 404]] < 0) {
          un[pp_j + 202] += 30;
        }
        if (misc_data[misc_data_off[1] + 8 + un[pp_j + 404]] < 0) {
          un[pp_j + 303] += 20;
        }
      }
      /* Check if the unit moves to another hash block */
      if ((un[pp_j + 0] >> 4) == (un[pp_j + 0] +
          misc_data[misc_data_off[1] + un[pp_j + 404]]) >> 4
          && (un[pp_j + 101] >> 4) == (un[pp_j + 101] +
              misc_data[misc_data_off[1] + 8 + un[pp_j + 404]]) >> 4) {
        change_hash = false;
      } else {
        change_hash = true;
      }
      /* Erase unit from its last cell */
      map_dynamic[un[pp_j + 101]][un[pp_j + 0]] =
          ((un[pp_j + 2828] & 0x08) == 0) ? (short) un[pp_j + 4949]
              : (short) 0x7f;
      un[pp_j + 4949] = un[pp_j + 5050];

      if (change_hash) {
        eraseFromHash(pp_j);
      }
      /* Calculate next cell's absolute position */
      un[pp_j + 0] += misc_data[misc_data_off[1] + un[pp_j + 404]];
      un[pp_j + 101] += misc_data[misc_data_off[1] + 8 + un[pp_j + 404]];
      if (change_hash) {
        addToHash(pp_j);
      }
      /* Enemy standing in the next cell takes damage */
      short dyn_next = map_dynamic[un[pp_j + 101]][un[pp_j + 0]];
      // An enemy in the next cell (ids 1..50 or 51..100 of the other clan) whose type is in mask
      // 0x403f and has bit 3 set takes damage equal to its whole 1616 value.
      if (dyn_next > ((pp_i ^ 0x1) * 50)
          && dyn_next <= ((pp_i ^ 0x1) + 1) * 50
          && ((1 << un[dyn_next + 2323]) & 0x403f) != 0
          && (un[dyn_next + 2828] & (1 << 3)) != 0) {
        generateShotDamage((byte) dyn_next, un[dyn_next + 1616], 4);
      }
      /* Put unit in its new cell */
      map_dynamic[un[pp_j + 101]][un[pp_j + 0]] = (byte) pp_j;
      un[pp_j + 2828] &= (0xff - (0x08 | 0x10));

      if (canv.PORT_FOG == 2 && pp_i == canv.own_clan) {
        clearFogArea(un[pp_j + 0], un[pp_j + 101],
            un_data[1][un[pp_j + 2323]]);
      }
    }
    // Only clan 0, at the start of a step, on cell values 0x79..0x7b, sets explosion to 0..2. 0x7b
    // is ignored for types in mask 0x403f.
    if (pp_i == 0
        && un[pp_j + 1212] == 0
        && un[pp_j + 4949] >= 0x79
        && un[pp_j + 4949] <= 0x7b
        && ((un[pp_j + 4949] != 0x7b) || ((1 << un[pp_j + 2323]) & 0x403f) == 0)) {
      explosion = un[pp_j + 4949] - 0x79;
    }
  }

  void thinkOfObstacle() {
    boolean need_recalc;

    if (un[pp_j + 1919] != 0) {
      need_recalc = true;
    } else {
      need_recalc = false;
    }
    if (!need_recalc) {
      for (int too_i = un[pp_j + 1010]; too_i < un[pp_j + 1111]; too_i++) {
        // Any path cell from 1010 to 1111 that is empty in map_dynamic, or that checkObstacle
        // reports as 0, forces a new path.
        if (map_dynamic[un_3[1][pp_j][too_i]][un_3[0][pp_j][too_i]] == 0
            || checkObstacle(un_3[0][pp_j][too_i],
                un_3[1][pp_j][too_i]) == 0) {
          need_recalc = true;
          break;
        }
      }
    }
    /* Recalculate when fire distance exceeds 5 */
    if (!need_recalc) {
      if (calcFireDistance(0) > 5) {
        need_recalc = true;
      } else {
        need_recalc = false;
      }
    }
    if (need_recalc) {
      un[pp_j + 707] = un[pp_j + 404];
      // Arguments are in y, x order.
      calcWalledPath(un[pp_j + 101], un[pp_j + 0],
          un[pp_j + 1818], un[pp_j + 1717]);
    } else {
      un[pp_j + 1515] = 0;
      // No recalculation: the unit stops at its current cell.
      un[pp_j + 1717] = un[pp_j + 0];
      un[pp_j + 1818] = un[pp_j + 101];
    }
  }


    void checkRallyPoint() {
        if (un[pp_j + 4646] >= 0) {
            // Waypoint coordinates are stored per unit at stride 202, with x at 3535 and y at 3636
            // plus index*202.
            int dx = un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j]
                    - un[pp_j + 0], dy = un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j]
                    - un[pp_j + 101];
            // Advances to the next waypoint only within a 31x31 window around it, using the lookup
            // value for that offset. For the gai clan, the waypoint at count-3 also waits until
            // the clan's attack tick.
            if (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15
                    && (misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15]
                    & 0xFF) >> 3 <= 5
                    && (pp_i != canv.gai_clan
                    || un[pp_j + 4646] != un[pp_j + 4545] - 3
                    || gai_attack_wait_tick[un[pp_j + 4848]] <= canv.global_tick)) {
                un[pp_j + 4646]++;
            }
        } else {
            // A negative index means no waypoint has been reached yet, so it starts at 0.
            un[pp_j + 4646]++;
        }
        // Past the last waypoint the route count is cleared, which ends the route.
        if (un[pp_j + 4646] >= un[pp_j + 4545]) {
            un[pp_j + 4545] = 0;
        } else {
            un[pp_j + 1717] = un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j];
            un[pp_j + 1818] = un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j];
            un[pp_j + 707] = un[pp_j + 404];
            un[pp_j + 1111] = 0;
            un[pp_j + 1515] = (byte) (pp_i == canv.gai_clan ? 0 : 1);
        }
    }

    void rotateUnit(int part) {
        if (misc_data[misc_data_off[32] + un[pp_j + 2323] * 3
                + part] <= 0) {
            un[part * 101 + 404 + pp_j] = un[part
                    * 101 + 707 + pp_j];
        } else if ((canv.global_tick + pp_j) % misc_data[misc_data_off[32]
                + un[pp_j + 2323] * 3 + part] == 0) {
            // The step is looked up by the signed difference plus 7, giving 15 entries. The result
            // is masked to the 8 directions 0..7.
            un[part * 101 + 404 + pp_j] = (byte) (un[part
                    * 101 + 404 + pp_j]
                    + misc_data[misc_data_off[33] + 7
                    + un[part * 101 + 707 + pp_j]
                    - un[part * 101 + 404 + pp_j]] & 0x7);
        }
        // Types 0..5 in the 0x403f mask turn their body along with part 1 while field 1414 is 0.
        // The type<14 check leaves out bit 14.
        if (part > 0 && (1 << un[pp_j + 2323] & 0x403f) != 0
                && un[pp_j + 1414] == 0
                && un[pp_j + 2323] < 14) {
            un[pp_j + 707] = un[pp_j + 404] = un[part * 101
                    + 404 + pp_j];
        }
    }

    void setSiegeMode(boolean forced) {
        if (forced) {
            un[pp_j + 1717] = un[pp_j + 0];
            un[pp_j + 1818] = un[pp_j + 101];
            un[pp_j + 1919] = 0;
            un[pp_j + 4545] = 0;
        }
        un[pp_j + 2020] = un[pp_j + 2121] = un[pp_j + 2222] = 0;
        un[pp_j + 1111] = 0;
        un[pp_j + 1515] = 0;
        un[pp_j + 1414] = 0;
        un[pp_j + 2828] = (byte) (un[pp_j + 2828] & 0xF8);
        un[pp_j + 2929] = (byte) (un[pp_j + 2929] | 0x40);
        // 16447 is 0x403F, the same type mask as rotateUnit.
        if ((16447 >> un[pp_j + 2323] & 1) == 0) {
            un[pp_j + 707] = 0;
        }
    }

    void generateShot(int x, int y, int dx, int dy, int un_obj, int un_subj, int f_type, byte obj_add_id, int f_height, int fire_index) {
        // A target above 100 is a ground point and skips the id check. A unit (1..100) or building
        // (0 and below) must still carry the same add-id, so a shot is never fired at a slot that
        // was reused.
        if (un_obj > 100 || obj_add_id == (un_obj > 0 ? un[un_obj + 3030]
                : un[-un_obj + 5858])) {
            int fire_to, gs_dx, gs_dy;
            if (fire_index < 0) {
                fire_to = (fire_from + fire_count) % 400;
            } else {
                fire_to = fire_index;
            }
            gs_dx = (un_obj > 0 ? (un_obj > 100 ? un[un_subj + 1717]
                    : un[un_obj + 0])
                    : un[-un_obj + 5252])
                    - x;
            gs_dy = (un_obj > 0 ? (un_obj > 100 ? un[un_subj + 1818]
                    : un[un_obj + 101])
                    : un[-un_obj + 5353])
                    - y;
            // Keeps a shooter standing next to or on its target from getting a zero-length,
            // orientation-less shot.
            if ((0x10000 & 1 << un[un_subj + 2323]) != 0) {
                if (Math.abs(gs_dx) <= 1 && Math.abs(gs_dy) <= 1) {
                    gs_dx *= 2;
                    gs_dy *= 2;
                }
                if (gs_dx == 0 && gs_dy == 0) {
                    gs_dx = 2;
                }
            }
            if (canv.PORT_DOUBLE_PAINT) {
                // Distance table has 21 columns, so |gs_dx| and |gs_dy| must stay within 0..20.
                // Double-paint mode doubles the step count.
                fire_length[fire_to] = (byte) (misc_data[misc_data_off[5]
                        + Math.abs(gs_dy) * 21 + Math.abs(gs_dx)] * 2
                        / misc_data[misc_data_off[38] + f_type]);
            } else {
                fire_length[fire_to] = (byte) (misc_data[misc_data_off[5]
                        + Math.abs(gs_dy) * 21 + Math.abs(gs_dx)]
                        / misc_data[misc_data_off[38] + f_type]);
            }
            // Converts the distance to sub-cell units, where a cell is 30 wide and 20 high. It
            // aims at the target's own offset in the cell and starts from the shooter's offset.
            gs_dx = gs_dx * 30 + (un_obj > 0
                    ? un_obj > 100 ? 0
                    : (int) un[un_obj + 202]
                    : misc_data[misc_data_off[63]
                    + un[-un_obj + 5656] * 4]
                    + (x * 7 + y * 5 + un_subj * 10)
                    % misc_data[misc_data_off[63]
                    + un[-un_obj + 5656] * 4 + 2])
                    - dx;
            gs_dy = gs_dy * 20 + (un_obj > 0
                    ? un_obj > 100 ? 0
                    : (int) un[un_obj + 303]
                    : misc_data[misc_data_off[63]
                    + un[-un_obj + 5656] * 4 + 1]
                    + (x * 10 + y * 7 + un_subj * 5)
                    % misc_data[misc_data_off[63]
                    + un[-un_obj + 5656] * 4 + 3])
                    - dy;
            fire_orient[fire_to] = getFireOrient(gs_dx, gs_dy,
                    misc_data[misc_data_off[51] + misc_data[misc_data_off
                            [48] + f_type]]);

            fire_vel_x[fire_to] = (byte) (gs_dx / (fire_length[fire_to] + 1));
            fire_vel_y[fire_to] = (byte) (gs_dy / (fire_length[fire_to] + 1));
            if (f_type == 10) {
                if (canv.PORT_DOUBLE_PAINT) {
                    fire_length[fire_to] /= 2;
                }
                // This type moves at most half a cell per step. The divisor is even and kept
                // within 2..6.
                fire_vel_x[fire_to] = (byte) putInConstraints(gs_dx
                        / putInConstraints((fire_length[fire_to] + 1) & 0xFE, 2, 6),
                        -15, 15);
                fire_vel_y[fire_to] = (byte) putInConstraints(gs_dy
                        / putInConstraints((fire_length[fire_to] + 1) & 0xFE, 2, 6),
                        -10, 10);
                fire_length[fire_to] = (byte) (canv.arr_i_short[6][59]
                        - canv.arr_i_short[5][59] + 1);
            }
            fire_obj[fire_to] = (byte) un_obj;
            fire_obj_add_id[fire_to] = obj_add_id;
            fire_subj[fire_to] = (byte) un_subj;
            if (misc_data[misc_data_off[39] + f_type] != 0) {
                // Shifts each velocity by a value in [-s, s-1]. Masking to 16 bits keeps the
                // random value non-negative.
                fire_vel_x[fire_to] -= misc_data[misc_data_off[39] + f_type]
                        - (rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[39] + f_type] * 2);
                fire_vel_y[fire_to] -= misc_data[misc_data_off[39] + f_type]
                        - (rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[39] + f_type] * 2);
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
                    for (int gs_i = 0; gs_i < 4; gs_i++) {
                        fire_trace[0][gs_i][fire_to] = fire_trace[1][gs_i][fire_to] = 0;
                    }
                }
                fire_count++;
                // When the ring is full, fire_to equals fire_from, so the oldest shot was just
                // overwritten. Advancing fire_from drops it and keeps the count at 400.
                if (fire_count > 400) {
                    fire_count = 400;
                    fire_from = (fire_from + 1) % 400;
                }
            }

            if (x >= scr_x && y >= scr_y
                    && x < scr_x + 8 && y < scr_y + scr_h_curr) {
                byte shotSound = iphone_shot_sound[f_type];
            }
        }
    }

    byte getFireOrient(int gs_dx, int gs_dy, byte fire_divide) {
        int gs_tan;
        if (gs_dx != 0) {
            gs_tan = (gs_dy * 1000) / gs_dx;
        } else {
            // A vertical shot gets a slope far beyond any table entry, so it lands on the last
            // orientation of its half.
            gs_tan = (gs_dy * 10000);
        }
        int f_orient = 0;
        int cycle = 16 >> fire_divide;
        if (gs_dx >= 0) {
            while (f_orient < cycle && gs_tan > mish_data[mish_data_off[fire_divide + 0] + f_orient]) {
                f_orient++;
            }
        } else {
            for (f_orient = cycle; f_orient < cycle << 1 && gs_tan
                    > mish_data[mish_data_off[fire_divide + 0] + f_orient - cycle]; f_orient++) {
            }
        }
        // Right-facing results are 0..cycle-1 and left-facing results are cycle..2*cycle-1. The
        // mask wraps 2*cycle back to 0; for example, with fire_divide=1, cycle=8 and the mask is
        // 15.
        return (byte) ((cycle << 1) - 1 & f_orient);
    }

    void processShots(boolean first_time) {
        boolean first_set = true;
        k = 0;
        i = 0;
        // Walks the ring from oldest to newest. k counts the finished slots before the first live
        // shot.
        while (i < fire_count) {
            j = (fire_from + i) % 400;
            if (fire_obj[j] != 0) {
                // Shots of type 10 advance only on the first pass and stop moving after step 6.
                if (fire_type[j] != 10 || first_time) {
                    fire_step[j]++;
                }
                if (fire_type[j] != 10 || (fire_step[j] <= 6
                        && first_time)) {
                    fire_dx[j] += fire_vel_x[j];
                    fire_dy[j] += fire_vel_y[j];
                    // Keeps the last four offsets of this type as a trail, with the newest at
                    // index 0.
                    if (misc_data[misc_data_off[48] + fire_type[j]] == 2) {
                        for (int gs_i = 3; gs_i > 0; gs_i--) {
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
                    // Rounds the sub-cell offset to whole cells; the +3000/+2000 bias keeps the
                    // dividend positive so negative offsets round the same way. For example, dx=44
                    // moves one cell right and leaves 14, and dx=-16 moves one cell left and
                    // leaves 14, so dx stays in -15..14 and dy in -10..9.
                    a = ((fire_dx[j] + 3000 + 15)
                            / 30) - 100;
                    b = ((fire_dy[j] + 2000 + 10)
                            / 20) - 100;
                    fire_x[j] += a;
                    fire_y[j] += b;
                    fire_dx[j] -= a * 30;
                    fire_dy[j] -= b * 20;
                }
                // A shot leaving the map ends without an impact.
                if (fire_x[j] < 0 || fire_y[j] < 0 || fire_x[j] >= map_w
                        || fire_y[j] >= map_h) {
                    if (first_set) {
                        k++;
                    }

                    fire_obj[j] = 0;
                } else {
                    if (fire_type[j] == 10 && first_time
                            && fire_step[j] <= 6
                            && (fire_step[j] & 1) == 0 // once in two turns the shot can hit
                            && (map_dynamic[fire_y[j]][fire_x[j]] < 1
                            || map_dynamic[fire_y[j]][fire_x[j]] > 100
                            || (map_dynamic[fire_y[j]][fire_x[j]] - 1) / 50
                            != canv.own_clan) // and the cell does not hold a unit of our own clan
                            ) {
                        // Units of the masked types get the value from their own 1616 field, with
                        // no armor cut.
                        if (map_dynamic[fire_y[j]][fire_x[j]] >= 1
                                && map_dynamic[fire_y[j]][fire_x[j]] <= 100
                                && (1 << un[map_dynamic[fire_y[j]][fire_x[j]] + 2323]
                                & 0x403f) != 0) {
                            generateShotImpact(map_dynamic[fire_y[j]][fire_x[j]],
                                    fire_subj[j], fire_type[j],
                                    un[map_dynamic[fire_y[j]][fire_x[j]] + 1616],
                                    fire_x[j], fire_y[j]);
                        } else if ((map_dynamic[fire_y[j]][fire_x[j]] >= 1
                                && map_dynamic[fire_y[j]][fire_x[j]] <= 100)
                                || (-map_dynamic[fire_y[j]][fire_x[j]] >= 1
                                && -map_dynamic[fire_y[j]][fire_x[j]] <= 100)
                                || (map_dynamic[fire_y[j]][fire_x[j]] >= 1001
                                && map_dynamic[fire_y[j]][fire_x[j]] <= 1200)) {
                            byte armor;
                            if (map_dynamic[fire_y[j]][fire_x[j]] > 100) {
                                armor = 0;
                            } else if (map_dynamic[fire_y[j]][fire_x[j]] > 0) {
                                armor = un_data[2][un[map_dynamic[fire_y[j]][fire_x[j]] + 2323]];
                            } else {
                                // Negative cell values are buildings, and (-v-1)/50 selects the
                                // armor entry.
                                armor = bu_armor[(-map_dynamic[fire_y[j]][fire_x[j]] - 1) / 50];
                            }
                            // Damage is the smaller of a 10%-per-armor cut and a flat armor cut,
                            // but never below 1. For example, 20 power against armor 3 gives
                            // min(14,17)=14, and 5 against 3 gives min(3,2)=2.
                            generateShotImpact(map_dynamic[fire_y[j]][fire_x[j]],
                                    fire_subj[j], fire_type[j],
                                    Math.max(Math.min(fire_data[0][fire_type[j]] * (10 - armor) / 10,
                                    fire_data[0][fire_type[j]] - armor), 1),
                                    fire_x[j], fire_y[j]);
                        }
                    }
                    // Reaching its length resolves the shot, using j from this loop.
                    if (fire_step[j] > fire_length[j]) {
                        if (first_set) {
                            k++;
                        }
                        processShots1();
                    } else {
                        first_set = false;
                    }
                }
            } else if (first_set) {
                k++;
            }
            i++;
        }
        // Only the leading run of finished slots is released. A dead slot behind a live shot stays
        // counted until every shot ahead of it has ended.
        fire_from = (fire_from + k) % 400;
        fire_count = fire_count - k;
    }

    /**
     * Relies on j being set by processShots and clears the slot on exit.
     */
    void processShots1() {
        int b_type;
        if (fire_type[j] != 10) {

            // A unit target that died or moved outside its hit box gives boom kind 1. Buildings
            // and masked unit types give kind 2, and everything else gives kind 0.
            if (misc_data[misc_data_off[47] + fire_type[j]] == 0
                    && fire_obj[j] > 0 && fire_obj[j] <= 100
                    && (un[fire_obj[j] + 1616] <= 0
                    || Math.abs((un[fire_obj[j] + 0] - fire_x[j]) * 30 + un[fire_obj[j] + 202] - fire_dx[j])
                    > misc_data[misc_data_off[56]
                    + un[fire_obj[j] + 2323] * 2]
                    || Math.abs((un[fire_obj[j] + 101] - fire_y[j]) * 20 + un[fire_obj[j] + 303] - fire_dy[j])
                    > misc_data[misc_data_off[56]
                    + un[fire_obj[j] + 2323] * 2 + 1])) {
                b_type = 1;
            } else if (fire_obj[j] >= 0 && fire_obj[j] <= 100
                    && (fire_obj[j] <= 0
                    || (1 << un[fire_obj[j] + 2323]
                    & 0x403f) != 0)) {
                b_type = 2;
            } else {
                b_type = 0;
            }

            // Picks a random boom in [anim_booms[idx], anim_booms[idx+1]). The next entry must be
            // larger, or the modulo divides by zero or goes negative.
            b_type = this.anim_booms[this.fire_boom[fire_type[j] * 3 + b_type]]
                    + (rand_.nextInt() & 0xFFFF) % (this.anim_booms[this.fire_boom[fire_type[j] * 3 + b_type] + 1]
                    - this.anim_booms[this.fire_boom[fire_type[j] * 3 + b_type]]);

            if (misc_data[misc_data_off[47] + fire_type[j]] != 0) {
                if (map_dynamic[fire_y[j]][fire_x[j]] >= 0
                        && (map_dynamic[fire_y[j]][fire_x[j]] < 124
                        || map_dynamic[fire_y[j]][fire_x[j]] == 127)) {
                    setFunnelWide(fire_x[j], fire_y[j]);

                }
                int ps_x, ps_y;
                for (ps_y = Math.max(fire_y[j] - 1, 0); ps_y <= Math.min(fire_y[j] + 1, map_h - 1); ps_y++) {
                    for (ps_x = Math.max(fire_x[j] - 1, 0); ps_x <= Math.min(fire_x[j] + 1, map_w - 1); ps_x++) {
                        if ((map_dynamic[ps_y][ps_x] >= 1 && map_dynamic[ps_y][ps_x] <= 100)
                                || (-map_dynamic[ps_y][ps_x] >= 1 && -map_dynamic[ps_y][ps_x] <= 100)
                                || (map_dynamic[ps_y][ps_x] >= 1001 && map_dynamic[ps_y][ps_x] <= 1200)) {
                            int armor;
                            if (map_dynamic[ps_y][ps_x] > 100) {
                                armor = 0;
                            } else if (map_dynamic[ps_y][ps_x] > 0) {
                                armor = un_data[2][un[map_dynamic[ps_y][ps_x] + 2323]];
                            } else {
                                armor = bu_armor[(-map_dynamic[ps_y][ps_x] - 1) / 50];
                            }
                            // The centre cell takes 12/12 of the damage and the eight neighbours
                            // take misc_data[47+type]/12 of it. The floor of 1 is applied after
                            // scaling, so every object in range is hit.
                            generateShotImpact(map_dynamic[ps_y][ps_x], fire_subj[j], fire_type[j],
                                    Math.max(Math.min(fire_data[0][fire_type[j]] * (10 - armor) / 10,
                                            fire_data[0][fire_type[j]] - armor)
                                    * (ps_x == fire_x[j] && ps_y == fire_y[j]
                                            ? 12
                                            : misc_data[misc_data_off[47] + fire_type[j]])
                                        / 12, // also damage other objects in dist=1
                                        1),
                                    ps_x, ps_y);
                        }
                    }
                }

                // Cell values 121..123 explode with kind 0..2, and the cell is then cleared so it
                // can go off only once.
                if (map_dynamic[fire_y[j]][fire_x[j]] >= 121
                        && map_dynamic[fire_y[j]][fire_x[j]] <= 123) {
                    explosion = map_dynamic[fire_y[j]][fire_x[j]] - 121;
                    explode(fire_x[j], fire_y[j]);
                    map_dynamic[fire_y[j]][fire_x[j]] = 0;
                }
                setBoom(fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], b_type);

            } else if ((fire_obj[j] > 100
                    || fire_obj_add_id[j] == (fire_obj[j] > 0 ? un[fire_obj[j] + 3030] : un[-fire_obj[j] + 5858]))) {
                if (b_type >= 45 && b_type < 51) {
                    setBoom(un[fire_obj[j] + 0], un[fire_obj[j] + 101],
                            un[fire_obj[j] + 202], un[fire_obj[j]
                            + 303], b_type);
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
                generateShotImpact(fire_obj[j], fire_subj[j], fire_type[j],
                        Math.max(Math.min(fire_data[0][fire_type[j]] * (10 - armor) / 10,
                                fire_data[0][fire_type[j]] - armor), 1),
                        fire_x[j], fire_y[j]);
            }
        }
        fire_obj[j] = 0;
    }


    private byte[][] map_death_first;

    private byte[] map_death_next;

    private byte[][] un_death;

    private short[] un_death_scen;

    short[] fire_next = new short[400];

    void generateShotImpact(int obj_id, int subj_id, int f_type, int damage, int x, int y) {
        if (obj_id > 100) {
            // walls and other map objects
            if (map_dynamic[y][x] >= 1000 + 1 && map_dynamic[y][x] <= 1000 + 200) {
                for (int gsi_i = 0; gsi_i < 2; gsi_i++)
                    if (map_dynamic[y][x] >= mish_data[mish_data_off[2] + gsi_i * 2]
                            && map_dynamic[y][x] <= mish_data[mish_data_off[2] + gsi_i * 2 + 1]) {
                        // The low two digits of (value - 1001) hold the wall's damage. The wall
                        // falls when adding damage / wall_life wraps past a multiple of 100.
                        // Example: 1090 holds 89, and adding 15 gives 104, whose 4 is below 89, so
                        // the wall is removed.
                        if ((map_dynamic[y][x] + damage / canv.wall_life[gsi_i] - (1000 + 1))
                                % 100 < (map_dynamic[y][x] - (1000 + 1)) % 100) {
                            map_dynamic[y][x] = 0;
                            setFunnel((byte) x, (byte) y, (byte) 0, (byte) 0, (byte) 6);
                            if (x >= scr_x && y >= scr_y && x < scr_x + 8 && y < scr_y + scr_h_curr)
                                rend.draw_back = 4 ;
                        } else {
                            map_dynamic[y][x] += damage / canv.wall_life[gsi_i];
                            // The sprite stage is (value - 1001) % 100 / 20, giving five stages.
                            // The wall is redrawn only when a hit crosses a 20 boundary or adds 20
                            // or more. Example: 1015 (14) hit by 10 reaches 24, which is stage 1.
                            if (damage / canv.wall_life[gsi_i] >= 20
                                    || (map_dynamic[y][x] - damage / canv.wall_life[gsi_i] - (1000 + 1))
                                    % 20 > (map_dynamic[y][x] - (1000 + 1)) % 20) {
                                rend.buf_cur = 0;
                                // Values from 1101 on select the second wall_obj entry.
                                rend.renderObj(rend.wall_obj[map_dynamic[y][x] / (1100 + 1)]
                                        + (map_dynamic[y][x] - (1000 + 1)) % 100 / 20, (x - canv.scr_x_init) * 30, (y
                                        - canv.scr_y_init) * 20, 0, 0);
                            }
                        }
                    }
                return;
            }
        } else if (obj_id > 0) {
            generateShotDamage((byte) obj_id, damage, misc_data[misc_data_off[55 - 7] + f_type]);
            // Explosions pass f_type 22 and never cause retaliation. A living target strikes back
            // only at another clan, and only when its 1515 and 1919 fields are zero.
            if (f_type != 22 && ((obj_id - 1) / 50 != (subj_id - 1) / 50))
                if (un[obj_id + 1616] > 0)
                    if (un[obj_id + 1515] == 0)
                        if (un[obj_id + 1919] == 0) {
                            ss_id = subj_id;
                            // A positive id reads unit coordinates. A negative id reads the bu
                            // coordinates of its negation.
                            ss_x = ss_id > 0 ? (int) un[ss_id + 0] : (int) un[-ss_id
                                    + 5252];
                            ss_y = ss_id > 0 ? (int) un[ss_id + 101] : (int) un[-ss_id
                                    + 5353];
                            setEnemy(obj_id, 0, true);
                        }
        } else {
            generateShotDamageBu((byte) -obj_id, damage);
            // Only the first attacker from another clan is kept.
            if (f_type != 22 && ((-obj_id - 1) / 50 != (subj_id - 1) / 50))
                if (un[-obj_id + 5555] == 0)
                    un[-obj_id + 5555] = (byte) subj_id;
        }
    }

    void generateShotDamage(byte un_id, int damage, int shell_type) {
        if (un[un_id + 1616] > 0) {
            // The cheat shields the own clan, except from shell type 4.
            if (!canv.cheat_invulnerability || ((un_id - 1) / 50 != canv.own_clan) || shell_type == 4)
                un[un_id + 1616] -= damage;
            if (un[un_id + 1616] <= 0) {
                // -1 keeps later health checks false, so this death path runs once.
                un[un_id + 1616] = -1;
                // 0x403f selects unit types 0 to 5 and 14, which take a death scenario from the
                // shell's range. Other types get 2, plus booms and a funnel below.
                un[un_id + 1414] = (byte) (((1 << un[un_id + 2323]) & 0x0000403f) != 0 ? (fire_shell_death_from[shell_type]
                        + (rand_.nextInt() & 0x0000ffff)
                        % fire_shell_death_count[shell_type] + 10 - 231) : 2);
                un[un_id + 1313] = 0;
                if (((1 << un[un_id + 2323]) & 0x0000403f) == 0) {
                    setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303],
                            11 + (rand_.nextInt() & 0x0000ffff)
                            % 4);
                    setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303],
                            27 + (rand_.nextInt() & 0x0000ffff) % 5);
                    setFunnel(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303],
                            (byte) 6);
                }
                eraseFromHash(un_id);
            }
            if (((un_id - 1) / 50 == canv.own_clan)) {
                // Any own-clan hit zeroes the counter, but the red flash restarts only when the
                // counter was negative.
                if (flash_attack_counter < 0)
                    rend.red_flash_tick[9] = 0;
                flash_attack_counter = 0;
            }
        }
    }

    void generateShotDamageBu(byte bu_id, int damage) {
        // + binds tighter than &, so stored 0 and -1 are skipped. Health reads unsigned, from 1 to
        // 254.
        if ((un[bu_id + 5454] + 1 & 0xff) > 1)
            if (!canv.cheat_invulnerability || ((bu_id - 1) / 50 != canv.own_clan)) {
                // This compares unsigned, so stored -56 is 200 health.
                if ((un[bu_id + 5454] & 0xff) <= damage) {
                    un[bu_id + 5454] = -1;
                    un[bu_id + 6565] = 0;
                    eraseFromHash(-bu_id);
                    setBoom(un[bu_id + 6363], un[bu_id + 6464], (byte) 0, (byte) 0, anim_booms[bu_boom_type[un[bu_id
                            + 5656]]] + (rand_.nextInt() & 0x0000ffff)
                            % (anim_booms[bu_boom_type[un[bu_id + 5656]] + 1] - anim_booms[bu_boom_type[un[bu_id + 5656]]]));
                    if ((bu_id - 1) / 50 == canv.own_clan) {
                        rend.red_flash_tick[9] = 0;
                        flash_attack_counter = 0;
                    }
                } else
                    un[bu_id + 5454] -= damage;
                if (((bu_id - 1) / 50 == canv.own_clan)) {
                    if (flash_attack_counter < 0)
                        rend.red_flash_tick[9] = 0;
                    flash_attack_counter = 0;
                }
            }
    }

    void generateFireDamage() {
        for (int gfd_i = 0; gfd_i < 3; gfd_i++) {
            // Three cells come from six bytes per value of field 4747. The third cell hits twice
            // as hard.
            int x = un[pp_j + 0] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i
                    * 2];
            int y = un[pp_j + 101] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i
                    * 2 + 1];
            if (x >= 0 && y >= 0 && x < map_w && y < map_h)
                if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100
                        && un[map_dynamic[y][x] + 2323] != 5) {
                    // Damage is the table value times 1 or 2, halved, plus 1. Example: 7 on the
                    // third cell gives 8.
                    if (((1 << un[map_dynamic[y][x] + 2323]) & 0x0000403f) != 0)
                        generateShotDamage(
                                (byte) map_dynamic[y][x],
                                misc_data[misc_data_off[42] + un[map_dynamic[y][x] + 2323]] * (gfd_i / 2 + 1)
                                / 2 + 1, 3);
                    else {
                        int armor = un_data[2][un[map_dynamic[y][x] + 2323]];
                        // Armor takes the smaller of a 10%-per-point cut and a flat cut, with at
                        // least 1 left. Example: 20 against armor 3 gives min(14, 17) = 14.
                        generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(
                                Math.min(fire_data[0][10] * (10 - armor) / 10, fire_data[0][10] - armor), 1), x, y);
                    }
                } else if (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
                    int armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];
                    generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(
                            Math.min(fire_data[0][10] * (10 - armor) / 10, fire_data[0][10] - armor), 1), x, y);
                } else if (map_dynamic[y][x] >= (1000 + 1) && map_dynamic[y][x] <= (1000 + 200))
                    generateShotImpact(map_dynamic[y][x], pp_j, 10, fire_data[0][10], x, y);
        }
    }

    void generateMapFire() {
        // This clears the 8 visible columns plus one margin on each side, and scr_h + 2 rows.
        // scr_h_curr must not exceed GreatCanvas.scr_h.
        for (i = 0; i < 10; i++)
            for (j = 0; j < GreatCanvas.scr_h + 2; j++)
                map_fire[j][i] = -1;
        // Fires sit in a 400-slot ring starting at fire_from. Each visible fire is pushed onto its
        // cell's list, so later slots come first and -1 ends the list.
        for (i = 0; i < fire_count; i++) {
            j = (fire_from + i) % 400;
            if (fire_obj[j] != 0)
                if ((fire_x[j] >= scr_x - 1) && (fire_x[j] <= scr_x + 8)) {
                    if ((fire_y[j] >= scr_y - 1) && (fire_y[j] <= scr_y + scr_h_curr)) {
                        fire_next[j] = map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1];
                        map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1] = (short) j;
                    }
                }
        }
    }

    void killInfantry(byte un_id, int shell_type) {
        // Bits 5 to 7 (mask 0xE0) mark living soldiers. ki_i values 0, 1 and 2 map to bits 7, 6
        // and 5.
        if ((un[un_id + 2828] & 7 << 5) != 0) {
            int ki_i = 0;
            // walks the three infantry bits in a cycle until the randomly chosen one is found
            for (int ki_k = (rand_.nextInt() & 0xff) % 6; ; ki_i = (ki_i + 1) % 3)
                if ((un[un_id + 2828] & 1 << (8 - 1 - ki_i)) != 0) {
                    // ki_k, from 0 to 5, counts set bits to skip. The loop ends because at least
                    // one bit is set. Example: with only bit 6 set and ki_k 3, it stops on the
                    // fourth visit.
                    if (ki_k > 0) {
                        ki_k--;
                        continue;
                    }
                    un[un_id + 2828] &= ~(1 << (8 - 1 - ki_i));
                    setDeath((short) (fire_shell_death_from[shell_type] + (rand_.nextInt() & 0x0000ffff)
                            % fire_shell_death_count[shell_type]), un[un_id + 0], un[un_id + 101],
                            (byte) (un[un_id + 202] + misc_data[misc_data_off[41] + ki_i * 2]),
                            (byte) (un[un_id + 303] + misc_data[misc_data_off[41] + ki_i * 2 + 1]),
                            un_id);
                    return;
                }
        }
    }

    void setDeath(short scen, byte x, byte y, byte dx, byte dy, byte un_id) {
        byte sd_i = 1;
        // Slots run from 1 to 100. Slot 0 is unused so that 0 can end a cell list. A negative
        // counter marks a free slot, and a death is dropped when none is free.
        while (sd_i < 101) {
            if (un_death[4][sd_i] >= 0) {
                sd_i++;
                continue;
            }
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

    void setFunnel(byte x, byte y, byte dx, byte dy, byte f_type) {
        byte funnel_max = 6;
        byte funnel_id = 0;
        // Slots run from 1 to 89, and slot 0 ends cell lists.
        byte sd_i = 1;
        while (sd_i < 90) {
            if (funnel[4][sd_i] >= 0) {
                // remember the oldest off-screen funnel to reuse when all slots are taken
                if ((funnel[5][sd_i] > funnel_max))
                    if ((funnel[0][sd_i] < scr_x || funnel[0][sd_i] > scr_x + 8
                            || funnel[1][sd_i] < scr_y || funnel[1][sd_i] > scr_y + scr_h_curr)) {
                        funnel_id = sd_i;
                        funnel_max = funnel[5][sd_i];
                    }
                // Only off-screen funnels of type 7 or higher are candidates, and the highest type
                // wins. At slot 89 the candidate is unlinked and the scan restarts on its slot so
                // it is reused. With no candidate, the new funnel is dropped.
                if (sd_i == 89 && funnel_id != 0) {
                    funnel[4][funnel_id] = -1;
                    if (map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] != funnel_id) {
                        for (int ui = map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]]; funnel_next[ui] != 0; ui = funnel_next[ui])
                            if (funnel_next[ui] == funnel_id) {
                                funnel_next[ui] = funnel_next[funnel_id];
                                break;
                            }
                    } else
                        map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] = funnel_next[funnel_id];
                    funnel_next[funnel_id] = 0;
                    sd_i = (byte) (funnel_id - 1);
                }
                sd_i++;
                continue;
            }
            funnel[0][sd_i] = x;
            funnel[1][sd_i] = y;
            funnel[2][sd_i] = dx;
            funnel[3][sd_i] = dy;
            // The random phase 0 to 29 spreads the cycles. Types below 6 start on frame 0, and the
            // others start on a random variant.
            funnel[4][sd_i] = (byte) ((rand_.nextInt() & 0x0000ffff) % 30);
            funnel[5][sd_i] = f_type;
            funnel[6][sd_i] = (byte) (f_type < 6 ? 0 : (rand_.nextInt() & 0x0000ffff)
                    % (funnel_type_spr[f_type + 1] - funnel_type_spr[f_type]));
            funnel_next[sd_i] = map_funnel[y][x];
            map_funnel[y][x] = sd_i;
            if (x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 8 && y <= scr_y + scr_h_curr) {
                rend.buf_cur = 0;
                rend.renderSprite(
                        funnel_type_spr[f_type] + funnel[6][sd_i],
                        (x - canv.scr_x_init) * 30 + dx - 90,
                        (y - canv.scr_y_init) * 20 + dy - 60);
            }
            break;
        }
    }

    /**
     * Offsets come from fire slot j, which is a field, so j must name the relevant fire when
     * explode runs. A negative head means no funnel on the cell.
     */
    void setFunnelWide(byte x, byte y) {
        if (map_funnel[y][x] < 0) {
            setFunnel(x, y, fire_dx[j], fire_dy[j], (byte) 8);
        } else if (funnel[5][map_funnel[y][x]] >= 7) {
            funnel[4][map_funnel[y][x]] -= 15;
            if (funnel[4][map_funnel[y][x]] < 0) {
                if (funnel[5][map_funnel[y][x]] > 7) {
                    funnel[5][map_funnel[y][x]]--;
                    funnel[4][map_funnel[y][x]] += 30;
                    if (x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 8 && y <= scr_y + scr_h_curr) {
                        rend.buf_cur = 0;
                        rend.renderSprite(funnel_type_spr[funnel[5][map_funnel[y][x]]] + funnel[6][map_funnel[y][x]], (x
                                - canv.scr_x_init)
                                * 30
                                + fire_dx[j] - 90, (y - canv.scr_y_init) * 20
                                        + fire_dy[j] - 60);
                    }
                }
                else funnel[4][map_funnel[y][x]] = 0;
            }
        }
    }

    void setBoom(byte x, byte y, byte dx, byte dy, int boom_type) {
        // Booms exist only in the visible window widened by 3 columns left and 2 rows up, with
        // indices fixed at creation. Slots 0 to 49 use -1 both as free and as list end.
        if (x >= scr_x - 3 && y >= scr_y - 2 && x < scr_x + 8 && y < scr_y + scr_h_curr) {
            for (byte sd_i = 0; sd_i < 50; sd_i++) {
                if (booms[1][sd_i] != -1)
                    continue;
                booms[1][sd_i] = 0;
                booms[0][sd_i] = (byte) boom_type;
                booms[2][sd_i] = (byte) (x - scr_x + 3);
                booms[3][sd_i] = (byte) (y - scr_y + 2);
                // This jitters each offset by -1, 0 or +1.
                booms[4][sd_i] = (byte) (dx - 1 + (rand_.nextInt() & 0x0000ffff) % 3);
                booms[5][sd_i] = (byte) (dy - 1 + (rand_.nextInt() & 0x0000ffff) % 3);
                booms[6][sd_i] = map_boom[booms[3][sd_i]][booms[2][sd_i]];
                map_boom[booms[3][sd_i]][booms[2][sd_i]] = sd_i;
                // boom_type must be at least 11.
                byte boomSound = iphone_boom_sound[boom_type - 11];
                break;
            }
        }
    }

    void processDeath() {
        for (byte sd_i = 1; sd_i < 101; sd_i++) {
            if (un_death[4][sd_i] >= 0) {
                un_death[4][sd_i]++;
                // The scenario plays for arr_i_short[12] - arr_i_short[11] steps. Then the slot is
                // freed and unlinked from its cell.
                if (un_death[4][sd_i] > canv.arr_i_short[12][un_death_scen[sd_i]] - canv.arr_i_short[11][un_death_scen[sd_i]]) {
                    un_death[4][sd_i] = -1;
                    if (map_death_first[un_death[1][sd_i]][un_death[0][sd_i]] != sd_i) {
                        for (int ui = map_death_first[un_death[1][sd_i]][un_death[0][sd_i]]; map_death_next[ui] != 0; ui = map_death_next[ui])
                            if (map_death_next[ui] == sd_i) {
                                map_death_next[ui] = map_death_next[sd_i];
                                break;
                            }
                    } else
                        map_death_first[un_death[1][sd_i]][un_death[0][sd_i]] = map_death_next[sd_i];
                    map_death_next[sd_i] = 0;
                }
            }
        }
    }

    void processFunnels() {
        for (byte sd_i = 1; sd_i < 90; sd_i++) {
            // each funnel is updated once every 16 ticks
            if (funnel[4][sd_i] >= 0 && (sd_i & 0xf) == (canv.global_tick & 0xf)
                    && ((funnel[4][sd_i] + 1) % 30 != 0 || (funnel[0][sd_i] < scr_x) || (funnel[0][sd_i] >= scr_x + 8)
                            || (funnel[1][sd_i] < scr_y) || (funnel[1][sd_i] >= scr_y + scr_h_curr))) {
                funnel[4][sd_i]++;
                if (funnel[4][sd_i] >= 30) {
                    if (funnel[5][sd_i] < 6 && funnel[6][sd_i] >= funnel_type_spr[funnel[5][sd_i] + 1]
                            - funnel_type_spr[funnel[5][sd_i]]
                            || funnel[5][sd_i] == 9) {
                        funnel[4][sd_i] = -1;
                        if (map_funnel[funnel[1][sd_i]][funnel[0][sd_i]] != sd_i) {
                            for (int ui = map_funnel[funnel[1][sd_i]][funnel[0][sd_i]]; funnel_next[ui] != 0; ui = funnel_next[ui]) {
                                if (funnel_next[ui] == sd_i) {
                                    funnel_next[ui] = funnel_next[sd_i];
                                    break;
                                }
                            }
                        } else
                            map_funnel[funnel[1][sd_i]][funnel[0][sd_i]] = funnel_next[sd_i];
                        funnel_next[sd_i] = 0;
                    } else {
                        funnel[4][sd_i] = 0;
                        if (funnel[5][sd_i] < 6) funnel[6][sd_i]++;
                        else {
                            funnel[5][sd_i]++;
                            funnel[6][sd_i] = (byte) ((rand_.nextInt() & 0x0000ffff) % (funnel_type_spr[funnel[5][sd_i]
                                    + 1] - funnel_type_spr[funnel[5][sd_i]]));
                        }
                    }
                }
            }
        }
    }

    void processBooms() {
        for (byte pb_j = 0; pb_j < 50; pb_j++) {
            if (booms[1][pb_j] != -1) {
                booms[1][pb_j]++;
                // The boom lasts arr_i_short[6] - arr_i_short[5] steps before being freed.
                if (booms[1][pb_j] > canv.arr_i_short[6][booms[0][pb_j]] - canv.arr_i_short[5][booms[0][pb_j]]) {
                    booms[1][pb_j] = -1;
                    if (map_boom[booms[3][pb_j]][booms[2][pb_j]] != pb_j) {
                        for (int ui = map_boom[booms[3][pb_j]][booms[2][pb_j]]; booms[6][ui] >= 0; ui = booms[6][ui])
                            if (booms[6][ui] == pb_j) {
                                booms[6][ui] = booms[6][pb_j];
                                break;
                            }
                    } else
                        map_boom[booms[3][pb_j]][booms[2][pb_j]] = booms[6][pb_j];
                    booms[6][pb_j] = -1;
                }
            }
        }
    }

    void explode(byte x_init, byte y_init) {
        // Radius r covers a (2r + 1) square of cells. Walls count as armor 0.
        for (int x1 = -misc_data[misc_data_off[69] + explosion]; x1 <= misc_data[misc_data_off[69] + explosion]; x1++)
            for (int y1 = -misc_data[misc_data_off[69] + explosion]; y1 <= misc_data[misc_data_off[69] + explosion]; y1++) {
                int x = x_init + x1, y = y_init + y1, armor;
                if (x >= 0 && y >= 0 && x < map_w && y < map_h)
                    if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100 || -map_dynamic[y][x] >= 1
                            && -map_dynamic[y][x] <= 100 || map_dynamic[y][x] >= 1000 + 1
                            && map_dynamic[y][x] <= 1000 + 200) {
                        if (map_dynamic[y][x] > 0 && map_dynamic[y][x] <= 100)
                            armor = un_data[2][un[map_dynamic[y][x] + 2323]];
                        else if (-map_dynamic[y][x] >= 1) armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];
                        else armor = 0;
                        // damage falls off with the distance from the centre of the explosion
                        int damage = misc_data[misc_data_off[68] + explosion]
                                * misc_data[misc_data_off[explosion + 70] + Math.abs(y1)
                                        * (misc_data[misc_data_off[69] + explosion] + 1) + Math.abs(x1)] / 12;
                        // Falloff is an (r + 1) by (r + 1) quadrant mirrored by abs, where 12
                        // means full damage. Example: base 30 with entry 6 gives 15. Subject 0
                        // with f_type 22 triggers no retaliation.
                        generateShotImpact(map_dynamic[y][x], 0, 22, Math.max(
                                Math.min((10 - armor) * damage / 10, damage - armor), 1), x, y);
                    }
            }
        // The field explosion picks the boom range and must be set before the call.
        setBoom(x_init, y_init, (byte) 0, (byte) 0, anim_booms[explosion_boom_type[explosion]]
                + (rand_.nextInt() & 0x0000ffff)
                % (anim_booms[explosion_boom_type[explosion] + 1] - anim_booms[explosion_boom_type[explosion]]));
        setFunnelWide(x_init, y_init);
    }


	void performGAI() {
		performGAIBuildings();
		performGAIWalls();
		if (canv.gai_clan == 1) {
			performGAIMines();
		}
		if (!gai_upgrades_done) {
			performGAIUpgrade();
		}
		// Several commands can run in one call when their delays are zero. The unsigned delay is
		// in tens of ticks, so 3 waits 30 ticks after the previous command.
		while (gai_script_pos < gai_script_count && canv.global_tick >= gai_last_command_tick + (gai_script[4][gai_script_pos] & 0xFF) * 10) {
			switch (gai_script[0][gai_script_pos]) {
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				performGAI1();
				break;
			case 25:
			case 26:
			case 27:
				performGAI2();
				break;
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 34:
			case 35:
				performGAI3();
				break;
			case 33:
			case 36:
			case 37:
			case 38:
			case 39:
				performGAI4();
				break;
			default:
				break;
			}
			gai_script_pos++;
			// The next command's delay counts from the tick this one ran.
			gai_last_command_tick = canv.global_tick;
		}
		performGAIOrder();
		performGAIAttack();
	}

	void performGAI1() {
		switch (gai_script[0][gai_script_pos]) {
		case 20:
			// A value below 30 goes to both army slots unchanged. Otherwise slot value/30-1 gets
			// value%30, so 47 sets slot 0 to 17.
			if (gai_script[3][gai_script_pos] / 30 == 0) {
				gai_army_set[1][gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
				gai_army_set[0][gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
			} else {
				gai_army_set[gai_script[3][gai_script_pos] / 30 - 1][gai_script[5][gai_script_pos]] = (byte) (gai_script[3][gai_script_pos] % 30);
			}
			gai_next_order_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
			break;
		case 21:
			gai_attack_set[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
			gai_next_attack_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
			break;
		case 23:
			// jump back to the loop mark (22) until the loop count is reached; -1 loops forever
			if (gai_script_loop < gai_script[3][gai_script_pos] || gai_script[3][gai_script_pos] == -1) {
				gai_script_loop++;
				// This stops on the marker or at position 0. The increment in the main loop then
				// resumes just after the marker.
				while (gai_script[0][gai_script_pos] != 22 && gai_script_pos > 0) {
					gai_script_pos--;
				}
			} else {
				// Resetting keeps a later loop counting from zero.
				gai_script_loop = 0;
				gai_troop_min = 0;
			}
			break;
		case 24:
			win_cond = gai_script[3][gai_script_pos];
			rend.points_param = gai_script[1][gai_script_pos];
			rend.points_u_param = gai_script[2][gai_script_pos];
			if (win_cond == 2) {
				win_status = 1;
			}
			break;
		default:
			break;
		}
	}

	void performGAI2() {
		switch (gai_script[0][gai_script_pos]) {
		case 25:
			loss_cond = gai_script[3][gai_script_pos];
			clan_stat[0][4] = (short) ((gai_script[1][gai_script_pos] & 0xFF) * 10);
			clan_stat[1][4] = (short) ((gai_script[2][gai_script_pos] & 0xFF) * 10);
			break;
		case 26:
			gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2] = gai_script[1][gai_script_pos];
			gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2 + 1] = gai_script[2][gai_script_pos];
			break;
		case 27: {
			int clan = gai_script[5][gai_script_pos] < 3 ? 1 : 0;
			// Column 3 packs three fields. For example, 47 gives size 2, type 5 and full 1.
			int size = gai_script[3][gai_script_pos] % 3;
			int type = gai_script[3][gai_script_pos] % 30 / 3;
			int full = gai_script[3][gai_script_pos] / 30;
			// With a troop minimum set, nothing spawns unless the own clan's count plus that
			// minimum stays at or below 50; the main loop still consumes this command either way.
			if (gai_troop_min == 0 || clan_stat[canv.own_clan][0] + gai_troop_min <= 50) {
				// full picks the unit groups: 0 runs i 0 and 1, 1 runs only i 0, 2 runs only i 1,
				// and 3 runs none.
				for (i = full / 2; i < 2 - (full & 1); i++) {
					int array_off = clan * 4 + 116 + i * 2;
					// The table count is scaled by a tenths coefficient, so 10 leaves it
					// unchanged. For example, a base of 6 with coefficient 15 gives 9.
					for (j = 0; j < (misc_data[misc_data_off[i + 114] + size] * (rend.difficulty > 0 ? clan == canv.gai_clan ? troop_coeff_gai : troop_coeff_own : 10)) / 10; j++) {
						if (gai_troop_min == 0 && clan == canv.own_clan && clan_stat[clan][0] >= misc_data[misc_data_off[130] + rend.licence_curr]) {
							break;
						}
						snailSearch(127, gai_script[1][gai_script_pos], gai_script[2][gai_script_pos]);
						// Masking with 0xFFFF keeps the random value in 0..65535 so the modulo is
						// never negative. The two bounds for a type must differ, or the modulo
						// divides by zero.
						int size_index = misc_data_off[array_off] + misc_data[misc_data_off[array_off + 1] + type] + (rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[array_off + 1] + type + 1] - misc_data[misc_data_off[array_off + 1] + type]);
						// Unit entry 13 falls back to the entry before it until upgrade bit 13 is
						// made.
						if (misc_data[size_index] == 13 && (upgrades_made >> 13 & 1L) == 0L) {
							size_index--;
						}
						createUnit(misc_data[size_index], cna_x, cna_y, clan, gai_script[5][gai_script_pos]);
					}
				}
				// A troop-minimum spawn advances past the command that follows it as well, on top
				// of the main loop's own increment, and then clears the minimum.
				if (gai_troop_min > 0) {
					gai_troop_min = 0;
					gai_script_pos++;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	void performGAI3() {
		switch (gai_script[0][gai_script_pos]) {
		case 28:
			rend.dialog_curr = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
			break;
		case 29:
			objectives_curr = gai_script[3][gai_script_pos];
			if (rend.dialog_curr < 0) {
				rend.dialog_curr = 50;
			} else {
				rend.dialog_next = 50;
			}
			break;
		case 30:
			// Zero clears both army slots, otherwise only slot value-1 is cleared.
			if (gai_script[3][gai_script_pos] == 0) {
				gai_army_set[1][gai_script[5][gai_script_pos]] = -1;
				gai_army_set[0][gai_script[5][gai_script_pos]] = -1;
			} else {
				gai_army_set[gai_script[3][gai_script_pos] - 1][gai_script[5][gai_script_pos]] = -1;
			}
			break;
		case 31:
			gai_attack_set[gai_script[5][gai_script_pos]] = -1;
			break;
		case 32:
			gai_base_type[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
			// The building count is the gap between consecutive offsets and is kept at index 50.
			gai_base_bu[gai_script[5][gai_script_pos]][50] = (byte) (misc_data[misc_data_off[108] + gai_base_type[gai_script[5][gai_script_pos]] + 1] - misc_data[misc_data_off[108] + gai_base_type[gai_script[5][gai_script_pos]]]);
			for (i = 0; i < gai_base_bu[gai_script[5][gai_script_pos]][50]; i++) {
				gai_base_bu[gai_script[5][gai_script_pos]][i] = bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108] + gai_base_type[gai_script[5][gai_script_pos]]] + i]];
			}
			break;
		case 34:
			rend.dialog_final = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
			break;
		case 35:
			// Slots 51..100 are used for script clans below 3 when gai_clan is 1, otherwise slots
			// 1..50.
			for (i = gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1 ? 50 + 1 : 1; i <= ((gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1) ? 100 : 50); i++) {
				if (un[i + 4848] == gai_script[5][gai_script_pos]) {
					un[i + 1919] = 0;
					un[i + 1515] = 0;
					un[i + 1111] = 0;
					un[i + 707] = un[i + 404];
					un[i + 1717] = gai_script[1][gai_script_pos];
					un[i + 1818] = gai_script[2][gai_script_pos];
				}
			}//for
			break;
		default:
			break;
		}
	}

	void performGAI4() {
		switch (gai_script[0][gai_script_pos]) {
		case 33:
			// The unsigned value selects the action: 0-1 walls (1 also fills every wall tile at
			// once), 2-9 own coefficient, 10-19 enemy coefficient plus one, 20-28 preset, 29 full
			// wait, and 30 or more lays that many mines.
			if ((gai_script[3][gai_script_pos] & 0xFF) <= 1) {
				gai_is_building_walls[gai_script[5][gai_script_pos]] = true;
				if (gai_script[3][gai_script_pos] == 1) {
					int clan = gai_script[5][gai_script_pos];
					for (int dx_i = 0; dx_i < gai_wall_coords[clan][40]; dx_i++) {
						for (int dx_j = gai_wall_coords[clan][dx_i * 4]; dx_j < gai_wall_coords[clan][dx_i * 4] + gai_wall_coords[clan][dx_i * 4 + 2]; dx_j++) {
							for (int dx_z = gai_wall_coords[clan][dx_i * 4 + 1]; dx_z < gai_wall_coords[clan][dx_i * 4 + 1] + gai_wall_coords[clan][dx_i * 4 + 3]; dx_z++) {
								if (map_dynamic[dx_z][dx_j] == 0) {
									map_dynamic[dx_z][dx_j] = canv.gai_clan == 1 ? (short) 1101 : (short) 1001;
									// A redraw is needed only when the tile lies strictly inside
									// the 8-column visible window.
									if (dx_j > scr_x && dx_z > scr_y && dx_j < scr_x + 8 && dx_z < scr_y + scr_h_curr) {
										rend.draw_back = 4;
									}
								}
							}
						}
					}
				}
			} else if ((gai_script[3][gai_script_pos] & 0xFF) < 10) {
				troop_coeff_own = gai_script[3][gai_script_pos];
			} else if ((gai_script[3][gai_script_pos] & 0xFF) < 20) {
				troop_coeff_gai = (byte) (gai_script[3][gai_script_pos] + 1);
			} else if ((gai_script[3][gai_script_pos] & 0xFF) < 29) {
				setPreset(gai_script[3][gai_script_pos] & 0xFF);
			} else if ((gai_script[3][gai_script_pos] & 0xFF) < 30) {
				gai_attack_full_wait = 1;
			} else {
				if ((gai_script[3][gai_script_pos] & 0xFF) >= 30 && gai_mine_coords[gai_script[5][gai_script_pos]][40] > 0) {
					for (i = 0; i < (gai_script[3][gai_script_pos] & 0xFF); i++) {
						layMine(gai_script[5][gai_script_pos]);
					}
				}
			}
			break;
		case 36:
			rend.cur_bu = -1;
			rend.group_x = -1;
			rend.panel_prev = -1;
			rend.cur_x = gai_script[1][gai_script_pos];//x
			rend.cur_y = gai_script[2][gai_script_pos];//y
			rend.centryScreenByCursor();
			break;
		case 37:
			fog_open_tick = 0;
			fog_open_radius = gai_script[3][gai_script_pos];
			fog_open_x = gai_script[1][gai_script_pos];
			fog_open_y = gai_script[2][gai_script_pos];
			// Both fog layers are cleared, and fog_layer is left at 1.
			fog_layer = 0;
			clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
			fog_layer = 1;
			clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
			break;
		case 38:
			gai_troop_min = gai_script[3][gai_script_pos];
			break;
		case 39:
			if (rend.tutorial) {
				rend.dialog_curr = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
			}
			break;
		default:
			break;
		}
	}

	void setPreset(int preset) {
		rend.create_set_save = preset;
		switch (preset) {
		// Preset 21 also gets preset 20's create setting.
		case 21:
			upgrades_forbidden |= 0x2000L;
			upgrades_forbidden |= 0x4000L;
			// falls through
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

	/*
	 * AI implementation
	 */
	void performGAIBuildings() {
		for (int b_i = 0; b_i < 3; b_i++) {
			// Each base acts in its own 10-tick window of the period: 800 ticks on difficulty 0
			// and 300 otherwise once finished, 200 before that. For example, base 0 unfinished
			// acts at tick%200 from 10 to 19.
			if (gai_base_type[b_i] >= 0 && gai_cc_count[b_i] > 0 && (canv.global_tick % ((gai_base_finished[b_i] ? (rend.difficulty == 0 ? 80 : 30) * 10 : 200)) / 10) == b_i + 1) {
				// One bit per unit slot stops a single building from satisfying two required
				// entries of the same type. The 50 slots fit in a long.
				long bu_found = 0;
				int b_j = 0;
				while (b_j < gai_base_bu[b_i][50]) {
					int takt_max = (canv.gai_clan == 1 ? 50 + 1 : 1);
					byte bu_target = gai_base_bu[b_i][b_j];
					// look for a standing building of this type in this base that is not matched yet
					while (takt_max <= (canv.gai_clan == 1 ? 100 : 50) && ((un[takt_max + 5454] + 1 & 0xFF) <= 1 || un[takt_max + 5656] != bu_target || un[takt_max + 6666] != b_i || (bu_found & (1L << (takt_max - (canv.gai_clan == 1 ? 50 + 1 : 1)))) != 0L)) {
						takt_max++;
					}
					if (takt_max <= (canv.gai_clan == 1 ? 100 : 50)) {
						bu_found |= 1L << (takt_max - (canv.gai_clan == 1 ? 50 + 1 : 1));
						b_j++;
						continue;
					}
					// building is missing: try to place it on a free spot of the base
					byte bu_puid = misc_data[misc_data_off[109] + bu_target];
					for (int cc_taktik = 0; cc_taktik < 20; cc_taktik++) {
						int cc_poly = (rand_.nextInt() & 0xFFFF) % gai_base_coords[bu_puid][b_i][20];
						int cc_x_curr = gai_base_coords[bu_puid][b_i][cc_poly * 4] + (rand_.nextInt() & 0xFFFF) % gai_base_coords[bu_puid][b_i][cc_poly * 4 + 2];
						int cc_y_curr = gai_base_coords[bu_puid][b_i][cc_poly * 4 + 1] + (rand_.nextInt() & 0xFFFF) % gai_base_coords[bu_puid][b_i][cc_poly * 4 + 3];
						boolean space_found = true;
						// The footprint plus a one-tile border must be empty.
						for (int n_i = cc_x_curr - 1; n_i <= (cc_x_curr + canv.arr_i_byte[18][bu_target]) && space_found; n_i++) {
							for (int n_j = cc_y_curr - 1; n_j <= (cc_y_curr + canv.arr_i_byte[19][bu_target]) && space_found; n_j++) {
								if (map_dynamic[n_j][n_i] != 0) {
									space_found = false;
								}
							}
						}
						if (space_found) {
							rend.createBuilding(bu_target, cc_x_curr, cc_y_curr, canv.gai_clan, b_i, false);
							break;
						}
					}
					// Only the first missing building is tried per pass, with at most 20 random
					// spots.
					break;
				}
				if (!gai_base_finished[b_i] && b_j >= gai_base_bu[b_i][50]) {
					gai_base_finished[b_i] = true;
				}
			}
		}
	}

	void performGAIWalls() {
		for (int wb_i = 0; wb_i < 3; wb_i++) {
			// Walls use the 10-tick windows 7..9 of a 200-tick period, one per base.
			if (gai_is_building_walls[wb_i] && gai_cc_count[wb_i] > 0 && canv.global_tick % 200 / 10 == wb_i + 7) {
				int sq = 0;
				int un_i = 0;
				int wb_z = 0;
				gai_basearea_intrusion[wb_i] = false;
				boolean area_intruded = false;
				for (un_i = canv.gai_clan == 1 ? 1 : 50 + 1; un_i <= ((canv.gai_clan == 1 ? 50 : 100)) && !area_intruded; un_i++) {
					if (un[un_i + 1616] <= 0) {
						continue;
					}
					for (sq = 0; sq < gai_basearea_coords[wb_i][8]; sq++) {
						if (un[un_i] >= gai_basearea_coords[wb_i][sq * 4] && un[un_i + 101] >= gai_basearea_coords[wb_i][sq * 4 + 1] && un[un_i] <= gai_basearea_coords[wb_i][sq * 4 + 2] && un[un_i + 101] <= gai_basearea_coords[wb_i][sq * 4 + 3]) {
							area_intruded = true;
							gai_basearea_intrusion[wb_i] = true;
							break;
						}
					}
				}
				// no enemy in the base area: put up one wall piece
				if (!gai_basearea_intrusion[wb_i]) {
					// area_intruded is reused here to stop after a single wall tile is placed.
					for (wb_z = 0; wb_z < gai_wall_coords[wb_i][40] && !area_intruded; wb_z++) {
						for (int wb_x = gai_wall_coords[wb_i][wb_z * 4]; wb_x < gai_wall_coords[wb_i][wb_z * 4] + gai_wall_coords[wb_i][wb_z * 4 + 2] && !area_intruded; wb_x++) {
							for (int wb_y = gai_wall_coords[wb_i][wb_z * 4 + 1]; wb_y < gai_wall_coords[wb_i][wb_z * 4 + 1] + gai_wall_coords[wb_i][wb_z * 4 + 3] && !area_intruded; wb_y++) {
								if (map_dynamic[wb_y][wb_x] == 0) {
									map_dynamic[wb_y][wb_x] = canv.gai_clan == 1 ? (short) 1101 : (short) 1001;
									if (wb_x > scr_x && wb_y > scr_y && wb_x < scr_x + 8 && wb_y < scr_y + scr_h_curr) {
										rend.draw_back = 4;
									}
									area_intruded = true;
								}
							}
						}
					}
				}
			}
		}
	}

	void performGAIMines() {
		for (int b_i = 0; b_i < 3; b_i++) {
			// Mines use windows 4..6 of a 100-tick period and pause while the base area is
			// intruded.
			if (gai_mine_coords[b_i][40] > 0 && gai_cc_count[b_i] > 0 && canv.global_tick % 100 / 10 == b_i + 4 && !gai_basearea_intrusion[b_i]) {
				layMine(b_i);
			}
		}
	}

	void layMine(int b_i) {
		int cc_poly = (rand_.nextInt() & 0xFFFF) % gai_mine_coords[b_i][40];

		int cc_x_curr = gai_mine_coords[b_i][cc_poly * 4] + (rand_.nextInt() & 0xFFFF) % gai_mine_coords[b_i][cc_poly * 4 + 2];
		int cc_y_curr = gai_mine_coords[b_i][cc_poly * 4 + 1] + (rand_.nextInt() & 0xFFFF) % gai_mine_coords[b_i][cc_poly * 4 + 3];
		if (map_dynamic[cc_y_curr][cc_x_curr] != 0) {
			return;
		}
		// count mines around the spot, do not overcrowd
		int near_cnt = 0;
		for (int n_i = cc_x_curr - 1; n_i <= cc_x_curr + 1; n_i++) {
			for (int n_j = cc_y_curr - 1; n_j <= cc_y_curr + 1; n_j++) {
				if (map_dynamic[n_j][n_i] >= 121 && map_dynamic[n_j][n_i] <= 123) {
					near_cnt++;
				}
			}
		}
		// The 3×3 check counts only codes 121..123, and the centre is known empty.
		if (near_cnt < 5) {
			// gai_mine_count must be positive. The mine codes then run from 121 to
			// 120+gai_mine_count.
			map_dynamic[cc_y_curr][cc_x_curr] = (short) ((rand_.nextInt() & 0xFFFF) % gai_mine_count + 121);
		}
	}


    void performGAIUpgrade() {
        int pg_k;
        int pg_j;

        // True only for ticks 120..129 of every 420-tick cycle, so upgrades are tried on 10
        // consecutive ticks per cycle.
        if(canv.global_tick % 420 / 10==12) {
            for(pg_k=(canv.gai_clan==1 ? 51 : 1);pg_k <= (canv.gai_clan==1 ? 100 : 50) && !gai_upgrades_done;pg_k++) {
                // ((v+1)&0xFF) > 1 rejects both 0 and -1, so only live buildings of type 4 or 12
                // with no upgrade pending qualify.
                if( ((un[5454+pg_k] + 1) & 0xFF) > 1 &&
                        (un[5656+pg_k]==4 || un[5656+pg_k] == 12) &&
                        (un[6868+pg_k] < 0) &&
                        (rand_.nextInt()%10 < (rend.difficulty + 1)*4))  {
                    // Set before the scan and cleared only when a free bit is found, so once no
                    // allowed upgrade remains the outer loop stops and later cycles skip it too.
                    gai_upgrades_done = true;
                    // Clan 1 owns upgrade bits 24..47, clan 0 bits 0..23.
                    for(pg_j = (canv.gai_clan==1 ? 24 : 0);pg_j < (canv.gai_clan==1 ? 48 : 24);pg_j++) {
                        if((upgrades_made & (1l << (long)pg_j)) == 0l &&
                                (upgrades_allowed & (1l << (long)pg_j)) != 0l &&
                                (upgrades_forbidden & (1l << (long)pg_j)) == 0l) {
                            un[6868 + pg_k] = (byte)pg_j;
                            un[6767 + pg_k] = 100;
                            upgrades_made|=(1l << (long)pg_j);
                            gai_upgrades_done = false;
                            break;
                        }
                    }
                }
            }
        }
    }

    void performGAIOrder() {
        int pg_i;
        int pg_k;
        int pg_l;
        int pg_n;

        for(pg_i = 0;pg_i < 3;pg_i++) {
            if(gai_next_order_tick[pg_i] <= canv.global_tick) {
                // Reorder delay shrinks with difficulty: 0 gives 1500 ticks, 1 gives 1125, 2 gives
                // 750, 3 gives 375.
                gai_next_order_tick[pg_i] = canv.global_tick + (4 - rend.difficulty)*1500/4;

                for(pg_l = 0;pg_l < 2;pg_l++) {
                    if(gai_army_set[pg_l][pg_i] >= 0) {
                        for(pg_k = (canv.gai_clan==1 ? 51 : 1);pg_k <= (canv.gai_clan==1 ? 100 : 50);pg_k++) {
                            if( ((un[5454+pg_k] + 1) & 0xFF) <= 1 ||
                                    (un[6666+pg_k]!=pg_i) )
                                continue;
                            // Table 94 values above 3 mark producing buildings; value minus 4 is
                            // the army set index matched against pg_l.
                            if(misc_data[misc_data_off[94]+un[5656+pg_k]] > 3) {
                                if(un[6767+pg_k] < 0) {
                                    int un_create_type = (int)misc_data[misc_data_off[94]+un[5656+pg_k]] - 4;
                                    if(pg_l==un_create_type) {
                                        pg_n = gai_army_set[pg_l][pg_i];
                                        // A negative result is stored as is, so the building stays
                                        // idle and is retried at the next order tick.
                                        un[6767+pg_k] = findQueueStart(1);
                                        if(un[6767+pg_k] >= 0) {
                                            // Table 111+2t holds start offsets per group pg_n/3; a
                                            // type is drawn from [start, next start). Offsets 5
                                            // and 8 give entry 5, 6 or 7. The 0xFFFF mask keeps
                                            // the modulo non-negative.
                                            bu_queue_type[(int)un[6767+pg_k]] = misc_data[misc_data_off[110+un_create_type*2]+misc_data[misc_data_off[111+un_create_type*2]+pg_n/3]+((rand_.nextInt() & 0xFFFF)%(misc_data[misc_data_off[111+un_create_type*2]+pg_n/3+1]-misc_data[misc_data_off[111+un_create_type*2]+pg_n/3]))];
                                            // At difficulty 0 the count is left as is (x10/10);
                                            // otherwise scaled by troop_coeff_gai/10, so 4 with
                                            // coefficient 15 gives 6.
                                            bu_queue_count[(int)un[6767+pg_k]] = (byte)(misc_data[misc_data_off[114+un_create_type]+pg_n%3]*(rend.difficulty > 0 ? troop_coeff_gai : 10)/10);
                                            bu_queue_bu[(int)un[6767+pg_k]] = (byte)pg_k;
                                        }

                                        // Row layout: [8] point count, [9] next index, pairs (x,y)
                                        // from [0]. Only a building still on its default target
                                        // (right column, row below) is moved, round-robin.
                                        if(gai_gather_points[pg_i][8] > 0) {
                                            if((int)un[6161+pg_k] == un[6363+pg_k] + ((int)canv.arr_i_byte[18][un[5656+pg_k]])-1 &&
                                                    (int)un[6262+pg_k] == un[6464+pg_k] + ((int)canv.arr_i_byte[19][un[5656+pg_k]])) {
                                                un[6161+pg_k] = gai_gather_points[pg_i][gai_gather_points[pg_i][9]*2];
                                                un[6262+pg_k] = gai_gather_points[pg_i][gai_gather_points[pg_i][9]*2+1];
                                                gai_gather_points[pg_i][9] = (byte)((gai_gather_points[pg_i][9]+1)%gai_gather_points[pg_i][8]);
                                            }
                                        }
                                    }
                                }
                            }
                        } //buildings cycle
                    } //if gAIArmySet
                }//pg_l
            }//if nexttick
        }//pg_i
    }

    void performGAIAttack() {
        for(int pg_i = 0;pg_i < 3;pg_i++) { //search always 3 possible attack sets
            if(gai_attack_set[pg_i] >= 0 && gai_next_attack_tick[pg_i] <= canv.global_tick) {
                GAIAttackStart(pg_i);

                // Next attack after gai_attack_set*200 ticks plus 0..199 random ticks.
                gai_next_attack_tick[pg_i] = canv.global_tick + (int)gai_attack_set[pg_i]*200 + (rand_.nextInt() & 0xFFFF)%200;
            }
        }
    }

    void GAIAttackStart(int base) {
        int pg_n = 0;
        int pg_j;
        int pg_r = 0;
        int pg_k;
        int pg_m;
        int pg_c = 0;

        for(pg_j = (canv.gai_clan==1 ? 51 : 1);pg_j <= (canv.gai_clan==1 ? 100 : 50);pg_j++) {
            // Counts live units assigned to this base.
            if(un[1616+pg_j] > 0 && un[4848+pg_j] == base) {
                pg_n++;
            }
        }
        if(pg_n==0)
            return;
        gai_attack_wait_tick[base] = canv.global_tick;

        // Rally group size: n / max(n/12 + random bit, 1) + 1. With n=30 it is 30/3+1=11 or
        // 30/2+1=16; with n under 12 and a zero bit the divisor is clamped to 1, so n=5 gives 6
        // and everyone shares one route.
        pg_n = pg_n/Math.max((pg_n/12 + (rand_.nextInt() & 0x1)), 1) + 1;

        for(pg_j = (canv.gai_clan==1 ? 51 : 1);pg_j <= (canv.gai_clan==1 ? 100 : 50);pg_j++) {
            // Only units with no route (4545 zero) and bits 1 and 2 of 2929 clear are sent.
            if(un[1616+pg_j] > 0 && un[4848+pg_j] == base &&
                    (int)un[4545+pg_j] == 0 &&
                    (un[2929+pg_j]&6)==0
                    ) {
                if(gai_rally_points_count[base] > 0) {
                    if(pg_c == 0) {
                        // A new random route is chosen for every pg_n units.
                        pg_r = (rand_.nextInt() & 0xFFFF)%gai_rally_points_count[base];
                    }
                    un[4646+pg_j] = (byte)-1;
                    // Route length in bytes is the gap between consecutive offsets; waypoints are
                    // x,y pairs stored with stride 101 per byte.
                    pg_m = (int)gai_rally_points_off[base][pg_r+1]-(int)gai_rally_points_off[base][pg_r];
                    for(pg_k = 0;pg_k < pg_m;pg_k++) {
                        un[3535+pg_j+pg_k*101] = gai_rally_points[base][gai_rally_points_off[base][pg_r]+pg_k];
                    }
                    un[4545+pg_j] = (byte)(pg_m/2);

                    if(un[4545+pg_j] > 2) {
                        //check wait tick: autocalculate delay
                        int dx = Math.abs(un[3535+pg_j+(un[4545+pg_j]-3)*101*2]-un[pg_j]);
                        int dy = Math.abs(un[3636+pg_j+(un[4545+pg_j]-3)*101*2]-un[101+pg_j]);
                        // Straight part uses table 23 and diagonal part table 24, times 7/4.
                        // dx=10, dy=4, costs 3 and 4: (6*3+4*4)*7/4=59.
                        int delay = (Math.abs(dx-dy)*misc_data[misc_data_off[23]+un_data[0][un[2323+pg_j]]] + Math.min(dx, dy)*misc_data[misc_data_off[24]+un_data[0][un[2323+pg_j]]])*7/4;
                        // Only ever raised, so the wait covers the slowest unit.
                        if(gai_attack_wait_tick[base] < canv.global_tick + delay) {
                            gai_attack_wait_tick[base] = canv.global_tick + delay;
                        }
                    }

                    pg_c = (pg_c+1)%pg_n;
                } else {
                    // No rally points: leaves at the first eligible unit without changing any
                    // unit.
                    return;
                }
            } //check to be in base
        } //unit cycle
    }

    int createUnit(byte un_type, int x, int y, int clan, int base) {
        int cu_i;

        // Each clan holds at most 50 units.
        if(clan_stat[clan][0] >= 50) {
            return -1;
        }

        if(map_dynamic[y][x]!=0)
            return -1;

        // Slots clan*50+1..(clan+1)*50; (id-1)/50 maps an id back to its clan.
        for(cu_i = clan*50+1;cu_i <= (clan+1)*50;cu_i++) {
            if(un[1616+cu_i]==0)
                break;
            else if(cu_i==(clan+1)*50)
                return -1;
        }

        un[0+cu_i] = (byte)x;
        un[1717+cu_i] = (byte)x;

        un[101+cu_i] = (byte)y;
        un[1818+cu_i] = (byte)y;

        un[202+cu_i] = 0;
        un[303+cu_i] = 0;
        un[2323+cu_i] = un_type;

        un[1616+cu_i] = misc_data[misc_data_off[42]+un_type];
        un[404+cu_i] = un[505+cu_i] = un[606+cu_i] = un[707+cu_i] = un[808+cu_i] = un[909+cu_i] = (byte)(rand_.nextInt() & 0x7);
        un[1212+cu_i] = un[1111+cu_i] = un[1313+cu_i] = un[1414+cu_i] = un[4545+cu_i] = (byte)0;

        un[1919+cu_i] = un[2020+cu_i] = un[2121+cu_i] = un[2222+cu_i] = un[4949+cu_i] = un[5050+cu_i] = (byte)0;

        un[3030+cu_i] = canv.curr_add_id;
        canv.curr_add_id++;

        un[2424+cu_i] = 0;
        un[4848+cu_i] = (byte)base;

        un[2525+cu_i] = un[2626+cu_i] = un[2727+cu_i] = 0;

        un[5151+cu_i] = (byte)-1;
        un[2828+cu_i] = un[2929+cu_i] = (byte)0;

        // Map cell holds the unit id; it must be set before the hash entry is added.
        map_dynamic[y][x] = (short)cu_i;
        clan_stat[clan][0]++;

        addToHash(cu_i);

        return cu_i;
    }

    void snailSearch(int cna_n, int init_x, int init_y) {
        byte cna_i[] = {0, 0};
        byte cna_j, cna_k, cna_l = 1, cna_m;
        cna_k = 0;
        cna_l = 1;
        cna_i[0] = 0;
        cna_i[1] = 0;
        // Spirals outward in legs 1,1,2,2,3,3... alternating direction; the first empty in-bounds
        // cell goes to cna_x/cna_y, else they keep old values.
        while (cna_k < cna_n) {
            cna_k++;
            for (cna_j = 0; cna_j < 2; cna_j++) {
                for (cna_m = 0; cna_m < cna_k; cna_m++) {
                    cna_i[cna_j] += cna_l;
                    if (cna_i[0] + init_x >= 0 && cna_i[0] + init_x < map_w &&
                            cna_i[1] + init_y >= 0 && cna_i[1] + init_y < map_h &&
                            map_dynamic[cna_i[1] + init_y][cna_i[0] + init_x] == 0) {
                        cna_x = cna_i[0] + init_x;
                        cna_y = cna_i[1] + init_y;
                        return;
                    }
                }
            }
            cna_l *= -1;
        }
    }

    void eraseUnit(int un_id) {
        boolean unit_in_group = false;
        un[1616+un_id] = 0;

        // Restores the saved cell value only if the cell still holds this unit.
        if(map_dynamic[(int)un[101+un_id]][(int)un[0+un_id]]==un_id) {
            map_dynamic[(int)un[101+un_id]][(int)un[0+un_id]] = un[4949+un_id];
        }
        // Flag 0x10: a second cell, offset by table 1 (dx at d, dy at 8+d), is marked 0x7F.
        if((un[2828+un_id]&0x10)!=0) {
            if(map_dynamic[(int)un[101+un_id]+(int)misc_data[misc_data_off[1]+8+un[404+un_id]]][(int)un[0+un_id]+(int)misc_data[misc_data_off[1]+un[404+un_id]]] == 0x7F) {
                map_dynamic[(int)un[101+un_id]+(int)misc_data[misc_data_off[1]+8+un[404+un_id]]][(int)un[0+un_id]+(int)misc_data[misc_data_off[1]+un[404+un_id]]] = un[5050+un_id];
            }
        }

        clan_stat[(un_id-1)/50][0]--;

        if(un_id > canv.own_clan*50 && un_id <= (canv.own_clan+1)*50) {
            for(int eu_i = 0;eu_i <= 4;eu_i++)
            {
                if((un[2929+un_id]&(1<<eu_i))!=0) {
                    // un_groups[g][50] is the member count; members are shifted left to stay
                    // contiguous.
                    for(int eu_j = 0;eu_j < un_groups[eu_i][50];eu_j++) {
                        if(un_groups[eu_i][eu_j]==un_id) {
                            while(eu_j < un_groups[eu_i][50]-1) {
                                un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j+1];
                                eu_j++;
                            }
                            un_groups[eu_i][50]--;
                            if(eu_i > 0) {
                                rend.red_flash_tick[eu_i-1]=0;
                                if(rend.group_curr==eu_i && un_groups[eu_i][50] <= 0) {
                                    rend.group_curr = 0;
                                }
                            }
                            break;
                        }
                    } //for eu_j

                    if(eu_i==0) {
                        unit_in_group = true;
                    }
                }
            }
            rend.red_flash_tick[4]=0;
        }

        if((un_id-1)/50 == canv.own_clan) {
            clan_stat[canv.own_clan][7]++;
            clan_stat[canv.own_clan][9] -= (int)misc_data[misc_data_off[44]+un[2323+un_id]];
        } else {
            clan_stat[canv.own_clan][5]++;
            clan_stat[canv.own_clan][9] += (int)misc_data[misc_data_off[43]+un[2323+un_id]];
        }
        // ^1 gives the other clan, which earns this unit's table 5 value times its bonus percent
        // over 100.
        clan_stat[((un_id-1)/50)^1][4] += (int)mish_data[mish_data_off[5]+un[2323+un_id]]*(int)un_kill_bonus[((un_id-1)/50)^1]/100;

        // win_status 0 while playing, 1 won, 2 lost.
        if(win_status==0) {
            if((un_id-1)/50 != canv.own_clan && win_cond==0 &&
                    clan_stat[(un_id-1)/50][0] <= 0 &&
                    clan_stat[(un_id-1)/50][1] <= 0) {
                win_status = 1;
            }

            if((un_id-1)/50 == canv.own_clan && loss_cond==0 &&
                    clan_stat[(un_id-1)/50][0] <= 0 &&
                    clan_stat[(un_id-1)/50][1] <= 0) {
                win_status = 2;
            }
        }

        if(unit_in_group)
            rend.setContextType();
    }

    void eraseBuilding(int bu_id) {
        int y1, x1;

        un[5454+bu_id] = 0;

        if(un[5656+bu_id] == 4 || un[5656+bu_id]==12) {
            if(un[6868+bu_id] >= 0) {
                upgrades_made &= ~(1l<<((long)un[6868+pp_j]));
            }
        }

        // Clears the footprint, width from arr_i_byte[18], height from arr_i_byte[19].
        for(y1 = un[6464+bu_id];y1 < un[6464+bu_id]+canv.arr_i_byte[19][un[5656+bu_id]];y1++) {
            for(x1 = un[6363+bu_id];x1 < un[6363+bu_id]+canv.arr_i_byte[18][un[5656+bu_id]];x1++) {
                map_dynamic[y1][x1] = 0;
            }
        }

        clan_stat[(bu_id-1)/50][1]--;
        calcEnergy((bu_id-1)/50);
        rend.draw_back = 4;

        if((bu_id-1)/50 == canv.gai_clan && (int)misc_data[misc_data_off[94]+un[5656+bu_id]]%3==0) {
            gai_cc_count[(int)un[6666+bu_id]]--;
        }

        if((bu_id-1)/50 == canv.own_clan) {
            clan_stat[canv.own_clan][8]++;
        } else {
            clan_stat[canv.own_clan][6]++;
        }

        if(win_status==0) {
            int eb_i;
            if((bu_id-1)/50 != canv.own_clan) {
                if(win_cond==0 &&
                        clan_stat[(bu_id-1)/50][0] <= 0 &&
                        clan_stat[(bu_id-1)/50][1] <= 0) {
                    win_status = 1;
                }

                // win_cond 1: won once the clan has no live building whose table 94 value is a
                // multiple of 3.
                if(win_cond==1) {
                    win_status = 1;
                    for(eb_i = (bu_id-1)/50*50+1;eb_i <= ((bu_id-1)/50+1)*50;eb_i++) {
                        if(((un[5454+eb_i]+1) & 0xFF) > 1 &&
                                (int)misc_data[misc_data_off[94]+un[5656+eb_i]]%3==0) { //buildings
                            win_status = 0;
                            break;
                        }
                    }
                }

                // win_cond above 50: won when the first win_cond-50 slots are all gone, so 53
                // checks slots 1..3.
                if(win_cond > 50) {
                    win_status = 1;
                    for(eb_i = (bu_id-1)/50*50+1;eb_i <= (bu_id-1)/50*50+win_cond-50;eb_i++) {
                        if(((un[5454+eb_i]+1) & 0xFF) > 1) { //buildings
                            win_status = 0;
                            break;
                        }
                    }
                }
            }

            if((bu_id-1)/50 == canv.own_clan) {
                if(loss_cond==0 &&
                        clan_stat[(bu_id-1)/50][0] <= 0 &&
                        clan_stat[(bu_id-1)/50][1] <= 0) {
                    win_status = 2;
                }
                if(loss_cond==1) {
                    win_status = 2;
                    for(eb_i = (bu_id-1)/50*50+1;eb_i <= ((bu_id-1)/50+1)*50;eb_i++) {
                        if(((un[5454+eb_i]+1) & 0xFF) > 1
                                && (int)misc_data[misc_data_off[94]+un[5656+eb_i]]%3==0 //buildings
                                ) {
                            win_status = 0;
                            break;
                        }
                    }
                }
                // Unlike the win check, one lost slot among the first loss_cond-50 already means
                // defeat.
                if(loss_cond > 50) {
                    for(eb_i = (bu_id-1)/50*50+1;eb_i <= (bu_id-1)/50*50+loss_cond-50;eb_i++) {
                        if(((un[5454+eb_i]+1) & 0xFF) <= 1) {
                            win_status = 2;
                            break;
                        }
                    }
                }
            }
        } //if playing
    }
	

	/**
	 * Checks the target of slot opp_index for unit pp_j. Slot 0 is the main order, and 1..3 are
	 * weapon slots whose targets sit 101 entries apart. Returns false after clearing the target.
	 */
	boolean checkDestination(int opp_index) {
		int f_orient = 0;
		if (opp_index > 0) f_orient = calcFireOrient(opp_index);
		
		int dest_obj = un[pp_j + (opp_index * 101) + 1919];
		
		// positive targets are units, negative ones are buildings
		short dest_x = dest_obj > 0 ? (short)0 : (short) 5252
	    	,dest_y = dest_obj > 0 ? (short)101 : (short) 5353
	    	,dest_life = dest_obj > 0 ? (short)1616 : (short) 5454
	    	,dest_add_id = dest_obj > 0 ? (short)3030 : (short) 5858;

		dest_obj = Math.abs(dest_obj);
		int dest_dist_origin = calcObjDistance(un[pp_j + 0], un[pp_j + 101]) >> 3;
		boolean dest_xy_in_sight = (dest_dist_origin <= un_data[1][un[pp_j + 2323]]);

		int dest_dist = calcFireDistance(opp_index);
		boolean dest_in_sight = (dest_dist <= un_data[1][un[pp_j + 2323]]);

		boolean result; 

		if ( (opp_index == 0) && dest_in_sight) {
			// Only a unit target is followed; the destination moves onto its current position.
			if ( dest_obj <= 100 && dest_x == 0) {
				un[pp_j + 1717] = un[dest_x + dest_obj];
				un[pp_j + 1818] = un[dest_y + dest_obj];
			}
			pp_u = un_data[3][un[pp_j + 2323]];
		}

		if ( (opp_index == 0) && dest_in_sight) {
			pp_n = dest_dist;
		}

		// Marker 127 on the main order, together with a weapon target beyond that weapon's range,
		// cancels both.
		if (
	     (un[pp_j + 1919] == 127) && (opp_index > 0) && 
	     (dest_dist > fire_data[1][misc_data[(misc_data_off[34] + (un[pp_j + 2323] * 3)) + (opp_index - 1)]]) 
	           ) {
			un[pp_j + 2828] =   (byte) (un[pp_j + 2828] & ~(1 << (opp_index - 1))); 
			un[pp_j + 1515] = (byte) 0;
			un[(pp_j + (opp_index * 101)) + 1919] = un[pp_j + 1919] = (byte) 0;
			result = false;
		}
		else if (
		  ((dest_obj == 126) &&
		   (((opp_index > 0) && (dest_dist > fire_data[1][misc_data[(misc_data_off[34] + (un[pp_j + 2323] * 3)) + (opp_index - 1)]])) ||
		    (map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] < 1001) ||
		    (map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] > 1200)))
		  ||
		  ((dest_obj <= 100) &&
		   ((((((un[dest_life + dest_obj] + 1) & 255) <= 1) || (un[pp_j + (opp_index * 101) + 3131] != un[dest_add_id + dest_obj])) &&
		     (dest_in_sight || (un[pp_j + 1515] <= 0))) ||
		    (dest_xy_in_sight && !dest_in_sight) ||
		    (((opp_index > 0) || ((0x1c000 & (1 << un[pp_j + 2323])) != 0)) &&
		     ((dest_dist > (opp_index > 0 ? fire_data[1][misc_data[(misc_data_off[34] + (un[pp_j + 2323] * 3)) + (opp_index - 1)]] :
		                                    un_data[3][un[pp_j + 2323]])) || (dest_dist <= ((65536 >> un[pp_j + 2323]) & 1)))) ||
		    ((opp_index > 0) && (un[pp_j + 1414] == 1) && !checkFireOrient(f_orient, opp_index))))
		) {
			// Reached when the target must be dropped. A life byte of 0 or -1 counts as dead,
			// since (0+1)&255 = 1 and (-1+1)&255 = 0. A dead target, or one whose stored id no
			// longer matches the id in its slot, is kept only while it is out of sight and 1515 is
			// above zero. Types 14..16 and all weapon slots also drop a target that is beyond
			// range or too close. The minimum is distance 1 for type 16, because (65536 >> 16) & 1
			// = 1, and 0 for the others. Marker 126 stays valid only while the map cell at the
			// destination holds 1001..1200.
			if (opp_index > 0) {
				un[pp_j + 2828] = (byte)(un[pp_j + 2828] & ~(1 << (opp_index - 1)));
			}
			else {
				// Dropping the main order parks the destination on the unit's own tile and zeroes
				// pp_n and pp_u.
				un[pp_j + 1515] = un[pp_j + 1111] = (byte) 0;
				un[pp_j + 1717] = un[pp_j + 0];
				un[pp_j + 1818] = un[pp_j + 101];
				pp_n = pp_u = 0;
			}
			un[(pp_j + (opp_index * 101)) + 1919] = (byte) 0;
			result = false;
		} else {
			if (opp_index != 0) {
				// Bit (opp_index - 1) of 2828 marks a weapon as aligned. Until it is set, only the
				// wanted orientation 707 changes, and the bit is set once the current orientation
				// 404 matches it.
				if ((un[pp_j + 2828] & (1 << (opp_index - 1))) == 0) {
					 un[pp_j + ((opp_index - 1) * 101) + 707] = (byte)f_orient;
					if (un[pp_j + ((opp_index - 1) * 101) + 404] == un[pp_j + ((opp_index - 1) * 101) + 707]) {un[pp_j + 2828] = (byte) (un[pp_j + 2828] | 1 << (opp_index - 1));}
				}
				else {
					// For slot 1, (opp_index - 1) * 101 is 0, so these are the unit's own 404 and
					// 707 fields.
					un[pp_j + ((opp_index - 1) * 101) + 707] = un[pp_j + ((opp_index - 1) * 101) + 404] = (byte)f_orient;
	
					// Types 0..5 turn their own body to the weapon's orientation while 1414 is 0.
					// Type 14 is in mask 0x403f but is excluded by the < 14 test.
					if (((1 << un[pp_j + 2323]) & 0x403f) != 0) {
					 if (((un[pp_j + 1414] == 0) && (un[pp_j + 2323] < 14))) {un[pp_j + 707] = un[pp_j + 404] = (byte) f_orient;}
				 }
				}
			} 
			result = true;
		}
		return result;
	}//end of checkDestination


	/**
	 * Building weapon: its target is in 5757 and the stored id in 5959. The target is cleared when
	 * it is dead, replaced or out of range; otherwise the orientation goes to 7070.
	 */
	void checkDestinationBu(byte bu_w_type) {
		int dest_obj = un[pp_j + 5757];
		short dest_life = dest_obj > 0 ? (short)1616 : (short) 5454,
	      dest_add_id = dest_obj > 0 ? (short)3030 : (short) 5858;
		  dest_obj = Math.abs(dest_obj);
			
		if ( ( ( (un[dest_life + dest_obj] + 1) & 255) <= 1) || (un[pp_j + 5959] != un[dest_add_id + dest_obj]) || 
		     (calcFireDistanceBu()  > fire_data[1][bu_w_type]) ) {
			un[pp_j + 5757] = (byte) 0;
		}
		else un[pp_j + 7070] = (byte)calcFireOrientBu();
	}


	/**
	 * Distance from unit pp_j to the target of a slot. The main order and markers above 100 use
	 * the destination 1717/1818. A table entry at (dy+15)*31 + (dx+15) packs distance in its upper
	 * five bits and orientation in its lower three, so dx = dy = 0 reads entry 480.
	 */
	int calcFireDistance(int opp_index) {
		byte obj_curr = un[pp_j + (opp_index * 101) + 1919];
		// For a building target whose weapon class from misc_data_off[48] is 3, the shooter aims
		// at the footprint tile nearest to it, with x clamped into [x0, x0 + width - 1]. Other
		// classes aim at the building's origin.
		int dx = (
	     ((opp_index != 0) && (obj_curr <= 100) ? 
	      
	      (obj_curr > 0 ? un[obj_curr + 0] : 
	         (misc_data[(misc_data_off[48] + misc_data[(misc_data_off[34] + (un[pp_j + 2323] * 3)) + (opp_index - 1)])] != 3) ? 
	            un[- obj_curr + 5252] : 
	            putInConstraints(un[pp_j + 0], un[- obj_curr + 6363], un[- obj_curr + 6363] + canv.arr_i_byte[18][un[- obj_curr + 5656]] - 1))
	         :  un[pp_j + 1717])
			) - un[pp_j + 0];


	  int dy = (
	     ((opp_index != 0) && (obj_curr <= 100) ? 
	      
	      (obj_curr > 0 ? un[obj_curr + 101] :
	             (misc_data[(misc_data_off[48] + misc_data[(misc_data_off[34] + (un[pp_j + 2323] * 3)) + (opp_index - 1)])] != 3) ?
	              un[- obj_curr + 5353] : 
	              putInConstraints(un[pp_j + 101], un[- obj_curr + 6464], un[- obj_curr + 6464] + canv.arr_i_byte[19][un[- obj_curr + 5656]] - 1))
	         : un[pp_j + 1818])
			) - un[pp_j + 101];

		// out of the 31x31 lookup table counts as unreachable
		return (dx <= 15) && (dy <= 15) && (dx >= -15) && 
		                                                                      (dy >= -15) ?
			       (misc_data[(misc_data_off[4] + (((dy + 15) * 31) + (dx + 15)))] & 255) >> 3 :
			       127;
	}

	int calcFireDistanceBu() {
	  int dx = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 0] :
	                                        un[- un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
	  int dy = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 101] :
	                                        un[- un[pp_j + 5757] + 5353]) - un[pp_j + 5353];

		return (dx <= 15) && (dy <= 15) && (dx >= -15) &&
				                                                          (dy >= -15) ?
	 	         (misc_data[(misc_data_off[4] + (((dy + 15) * 31) + (dx + 15)))] & 255) >> 3 
	 	         : 127;
	}

	int calcFireOrient(int obj_index) {
		byte obj_curr = un[pp_j + (obj_index * 101) + 1919];
		int dx = (
	     ((obj_curr > 100) ? un[pp_j + 1717] :
	      
	      (obj_curr > 0 ? un[obj_curr + 0] : 
	         ((obj_index != 0) && (misc_data[(misc_data_off[48] + misc_data[(misc_data_off[34] + (un[pp_j + 2323] * 3)) + (obj_index - 1)])] == 3)) ?
	            putInConstraints(un[pp_j + 0], un[- obj_curr + 6363], un[- obj_curr + 6363] + canv.arr_i_byte[18][un[- obj_curr + 5656]] - 1) :
	             un[- obj_curr + 5252])
	         )
	      )- un[pp_j + 0];
	  int dy = (
	     ((obj_curr > 100) ? un[pp_j + 1818] :

	      (obj_curr > 0 ? un[obj_curr + 101] :
			         ((obj_index != 0) && (misc_data[(misc_data_off[48] + misc_data[(misc_data_off[34] + (un[pp_j + 2323] * 3)) + (obj_index - 1)])] == 3)) ?
			             putInConstraints(un[pp_j + 101], un[- obj_curr + 6464], un[- obj_curr + 6464] + canv.arr_i_byte[19][un[- obj_curr + 5656]] - 1) :
			              un[- obj_curr + 5353])
			     )
	      )- un[pp_j + 101];

		return (Math.abs(dx) <= 15) && (Math.abs(dy) <= 15) ?
	 	         (misc_data[(misc_data_off[4] + (((dy + 15) * 31) + (dx + 15)))] & 7) : 0;
	}
	
	int calcFireOrientBu() {
	  int dx = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 0] :
	                                        un[- un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
	  int dy = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 101] :
	                                        un[- un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
	  
	  return (Math.abs(dx) <= 15) && (Math.abs(dy) <= 15) ?
	 	         (misc_data[(misc_data_off[4] + (((dy + 15) * 31) + (dx + 15)))] & 7) : 0;
	}


	/**
	 * Directions wrap around: 1 and 7 are min(6, 1 + 8 - 7) = 2 steps apart. The limit is the
	 * weapon's turn allowance from misc_data_off[40], and the check uses the unit's own 404.
	 */
	boolean checkFireOrient(int f_orient, int opp_index) {
		int fire_min = Math.min(f_orient, un[pp_j + 404]);
		int fire_max = Math.max(f_orient, un[pp_j + 404]);
		// orientations wrap around in 8 directions
		return Math.min(fire_max - fire_min, fire_min + 8 - fire_max) <= 
		   misc_data[misc_data_off[40] + misc_data[(misc_data_off[34] + (un[pp_j + 2323] * 3)) + (opp_index - 1)]];
	}
	
	/**
	 * Slots clan*50+1..(clan+1)*50 hold the clan's buildings, e.g. 51..100 for clan 1. The first
	 * pass sums supply into clan_stat[3], from types 1 and 9 that have bit 0 of 6060 clear, and
	 * demand into clan_stat[2].
	 */
	void calcEnergy(int clan) {
		int caen_i, caen_j;
		short n = 0;
		if (pp_i == canv.own_clan) n = canv.clan_stat[clan][3];

		canv.clan_stat[clan][3] = 0;
		canv.clan_stat[clan][2] = 0;
		for (caen_i = (clan * 50) + 1; caen_i <= (clan + 1) * 50; caen_i++) {
			if ((((un[caen_i + 5454] + 1) & 255) <= 1)) continue;
			if ( ((un[caen_i + 5656] == 1) ||
			      (un[caen_i + 5656] == 9)) &&
			      ((un[caen_i + 6060] & 1) == 0))
				canv.clan_stat[clan][3] += powerplant_energy_supply[clan];
			canv.clan_stat[clan][2] += misc_data[misc_data_off[61] + un[caen_i + 5656]];
		}
		
		// n holds the old supply, so the flash tick resets only when the supply grew.
		if ((pp_i == canv.own_clan) && (n < canv.clan_stat[clan][3])) rend.red_flash_tick[8] = 0;
		caen_j = 0;
		// Power is handed out greedily in slot order. A building whose demand would exceed the
		// supply gets 7171 = 0, while later, cheaper ones can still fit.
		for (caen_i = (clan * 50) + 1; caen_i <= (clan + 1) * 50; caen_i++) {
			if ((((un[caen_i + 5454] + 1) & 255) <= 1)) continue;
			if (misc_data[(misc_data_off[61] + un[caen_i + 5656])] + caen_j  <= canv.clan_stat[clan][3]) {
				un[caen_i + 7171] = 1;
				caen_j += misc_data[(misc_data_off[61] + un[caen_i + 5656])];
			}
			else un[caen_i + 7171] = 0;
		}
	}//end of calcEnergy


	void setUpgrade(int upg) {
		switch (upg) {
			case 0: for (int k = 1; k < 6; k += 2) un_data[2][k] += 2; unlockUpgrade(1); break;
			// Integer division, e.g. 10 / 3 = 3.
			case 1: unit_regeneration[0][1] = (byte)(unit_regeneration[0][1] / 3); break;
			case 2: fire_data[2][1] -= 2;	break;
			case 3: fire_data[0][1] += 2; un_data[4][1] += 2; break;
			case 4: fire_data[0][16] += 4; un_data[4][3] += 4; break;
			case 5: rend.create_curr[1]++; unlockUpgrade(6); break;
			// Type 18 becomes 7 both in live units and in the misc_data span [off 118, off 119).
			case 6: un_types_curr[3] = 7;
				for (int su_i = 1; su_i <= 100; su_i++) 
					if (un[su_i + 2323] == 18) un[su_i + 2323] = 7;
				for (int su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == 18) misc_data[su_i] = 7;
			  break;
	
			case 7: fire_data[0][11] += 5; fire_data[0][13] += 8; un_data[4][11] += 5; un_data[4][17] += 5; un_data[4][9] += 5; break;
			case 8: 
				// un[1212] is remapped using the pre-upgrade un_data[0] value, so this loop must
				// run before the decrements below.
				for (int su_i = 1; su_i <= 50; su_i++) {
					if (((1 << un[su_i + 2323]) & 0x403f) == 0) {
						int diag = un[su_i + 404] & 1;
						int pw_i = un_data [0] [un[su_i + 2323]];
						un[su_i + 1212] = misc_data [misc_data_off[(diag + 25 )] +
														misc_data [misc_data_off[((diag << 1) + 20 )] + pw_i ] + un[su_i + 1212] ];
					}
				}
				un_data[0][7]--; un_data[0][18]--; un_data[0][9]--; un_data[0][11]--; un_data[0][17]--; un_data[0][13]--; un_data[0][16]--;
				unlockUpgrade(9); unlockUpgrade(10); unlockUpgrade(11); unlockUpgrade(12);
				break;
			case 9: un_data[2][7] += 2; un_data[2][18] += 2; un_data[2][9] += 2; un_data[2][11] += 2; un_data[2][17] += 2; 
		    un_data[2][13] += 2; un_data[2][16] += 2; break;
		  case 10: unit_regeneration[0][0] = (byte)(unit_regeneration[0][0] / 3); break;
		  case 11: fire_data[2][11] -= 2; fire_data[2][13] -= 2; break;
		  case 12: un_types_curr[5] = 11;
		  				for (int su_i = 1; su_i <= 100; su_i++) 
		  					if (un[su_i + 2323] == 17) un[su_i + 2323] = 11;
		  				rend.create_icons_[5]++;
		  				for (int su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
		  					if (misc_data[su_i] == 17) misc_data[su_i] = 11;
		  	break;
		  
		  case 13: rend.create_curr[2]++;
		           unlockUpgrade(14); break;
		  case 14: fire_data[0][21] += 10; fire_data[1][21] += 2;	un_data[3][16] += 2; un_data[4][13] += 5;	break;
		  // Recomputes energy at once so the new supply applies immediately.
		  case 15: powerplant_energy_supply[0] = 8; calcEnergy(0); break;
		  case 16: bu_armor[0] = 9; break;
		  case 17: canv.wall_life[0] += 2;
		  		     rend.bu_create_icons_[15]++;
		  		     rend.wall_obj[0] = 20;
		  		     bu_types_curr[15] = 20;
		           break;
		  				
		  case 18: rend.create_curr[0]++; break;
		  case 19: bu_counter_limit[1] = 7; break;
		  case 20: bu_counter_limit[2] = 7; break;
		  case 21: bank_income[0] = 120; break;
		  case 22: un_kill_bonus[0] = 30; break;
		  case 23: rend.building_radius[0] = 25; break;
	
		  case 24: un_data[2][0]++; un_data[2][2]++; un_data[2][4]++; un_data[2][14]++; break;
		  case 25: unit_regeneration[1][1] = (byte)(unit_regeneration[1][1] / 3); break;
		  case 26: fire_data[0][0]++; fire_data[0][2]++; fire_data[0][3]++; un_data[4][0]++; un_data[4][4]++;	break;
		  case 27: 
				for (int su_i = 51; su_i <= 100; su_i++) {
					if (((1 << un[su_i + 2323]) & 0x403f) != 0) {
						int diag = un[su_i + 404] & 1;
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data [misc_data_off[(diag + 25 )] +
						                                       misc_data [misc_data_off[((diag << 1) + 20 )] + pw_i ] + un[su_i + 1212] ];
					}
				}
				un_data[0][0]--; un_data[0][2]--; un_data[0][4]--; un_data[0][14]--;
		  	break;
		  case 28: fire_data[1][15]++; un_data[3][2]++; un_data[1][2]++;	break;
		  case 29: unlockUpgrade(30); break;
		  case 30: fire_data[0][3] += 2; fire_data[1][3] += 2; un_data[1][14] += 2; un_data[3][14] += 2; un_data[1][4] += 2; un_data[4][4] += 2; break;
		  case 31: fire_data[0][4]++; fire_data[0][5]++; un_data[4][6]++;un_data[4][8]++;	break;
		  case 32: for (int su_i = 51; su_i <= 100; su_i++) {
						if (((1 << un[su_i + 2323]) & 0x403f) == 0) {
							int diag = un[su_i + 404] & 1;
							int pw_i = un_data[0][un[su_i + 2323]];
							un[su_i + 1212] = misc_data [misc_data_off[(diag + 25 )] +
							                                       misc_data [misc_data_off[((diag << 1) + 20 )] + pw_i ] + un[su_i + 1212] ];
						}
					}
					un_data[0][6]--; un_data[0][8]--; un_data[0][10]--; un_data[0][15]--; un_data[0][12]--; 
					unlockUpgrade(33); unlockUpgrade(34); unlockUpgrade(35);
		  	break;
		  case 33: un_data[2][6]++; un_data[2][8]++; un_data[2][10]++; un_data[2][15]++; un_data[2][12]++; break;
		  case 34: unit_regeneration[1][0] = (byte)(unit_regeneration[1][0] / 3); break;
		  case 35: fire_data[2][12] -= 2; fire_data[2][14] -= 2; break;
	
		  case 36: misc_data[misc_data_off[52] + 10] = 15; break;
		  case 37: unlockUpgrade(38); break;
		  case 38: fire_data[0][20] += 2; fire_data[1][20] += 2;	un_data[1][12] += 2;	break;
		  case 39: powerplant_energy_supply[1] = 8; calcEnergy(1); break;
		  case 40: bu_armor[1] = 9; break;
		  case 41: gai_mine_count = 2; break;
		  case 42: gai_mine_count = 3; break;
		  case 43: bu_counter_limit[4] = 7; break;
		  case 44: bu_counter_limit[5] = 7; break;
		  case 45: bank_income[1] = 120; break;
		  case 46: un_kill_bonus[1] = 30; break;
		  case 47: rend.building_radius[1] = 25; break;	
		}
	}
	
	/**
	 * A forbidden bit wins over unlocking. The 1L keeps shifts up to 47 within 64 bits.
	 */
	void unlockUpgrade(int upg) {
		if ((upgrades_forbidden & (1L << upg)) == 0) upgrades_allowed = upgrades_allowed | (1L << upg);
	}
	
	/**
	 * Clamps value into [from, to]; e.g. (9, 5, 7) gives 7. When from > to, the result is from.
	 */
	int putInConstraints(int value, int from, int to) {
		return (from > to) ? from : (value < from) ? from : (value < to) ? value : to;  
	}



	private int ce_dx;
	private int ce_dy;
	private int ce_i;
	private int ce_j;
	private int ce_k;
	private int ce_m;
	private int ce_n;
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

	void setEnemy(int un_id, int obj_index, boolean warn_friends) {
		if (un_data[3][un[un_id+2323]] <= 0) {
			if (obj_index == 0 && warn_friends)
				warnNearbyFriends(un[un_id+0], un[un_id+101], un_data[1][un[un_id+2323]], (un_id-1)/50);
			return;
		}
		if (obj_index > 0 && un[1919+obj_index*101+un_id] != ss_id) {
			// Changing a secondary slot's target clears that slot's bit (obj_index-1) in
			// un[2828+un_id].
			un[2828+un_id] &= ~(1<<(obj_index-1));
		}
		un[1919+obj_index*101+un_id] = (byte)ss_id;
		if (ss_id <= 100) {
			un[3131+obj_index*101+un_id] = ss_id > 0 ? un[3030+ss_id] : un[5858-ss_id];
		}

		if (obj_index == 0) {
			un[1717+un_id] = (byte)ss_x;
			un[1818+un_id] = (byte)ss_y;
			un[1111+un_id] = 0;
			un[707+un_id] = un[404+un_id];
			if (un_id == pp_j) {
				// Refreshes pp_u and pp_n so the remaining slots in checkEnemy compare against the
				// new target.
				pp_u = un[1919+pp_j] != 0 ? un_data[3][un[2323+pp_j]] : 0;
				pp_n = calcFireDistance(0);
			}
			if (warn_friends)
				warnNearbyFriends(un[un_id+0], un[un_id+101], un_data[1][un[un_id+2323]], (un_id-1)/50);
		}
	}

	void fillHash() {
		int slot;
		try {
			for (int clan = 0; clan < 5; clan++) {
				for (int y = 0; y < 8; y++) {
					for (int x = 0; x < 8; x++)
						hash[clan][y][x] = -1;
				}
			}
			for (int clan = 0; clan < 4; clan++) {
				int dest_x = clan < 2 ? 0 : 5252;
				int dest_y = clan < 2 ? 101 : 5353;
				int dest_life = clan < 2 ? 1616 : 5454;
				for (int i = misc_data[misc_data_off[10]+clan]; i <= misc_data[misc_data_off[11]+clan]; i++) {
					// Skips life values 0 and -1, since adding 1 and masking to a byte maps them
					// to 1 and 0.
					if ((un[dest_life+i] + 1 & 0xff) <= 1) continue;
					// Cells are 16 units wide, so coordinates 0..127 give cells 0..7.
					int cellX = un[dest_x+i] >> 4;
					int cellY = un[dest_y+i] >> 4;
					slot = i-misc_data[misc_data_off[10]+clan];
					// Pushes the slot onto the head of the cell's list. hash_next links the slots
					// and -1 ends a list.
					hash_next[clan][slot] = hash[clan][cellY][cellX];
					hash[clan][cellY][cellX] = (byte)slot;
				}
			}
		}
		catch (Exception e) { }
	}

	/**
	 * Negative ids address groups 2 and 3 in the second coordinate arrays. Id -60 gives clan 2+1 =
	 * 3.
	 */
	void addToHash(int un_id) {
		int clan, cellX, cellY;
		if (un_id > 0) {
			clan = (un_id-1)/50;
			cellX = un[0+un_id] >> 4;
			cellY = un[101+un_id] >> 4;
		}
		else {
			un_id *= -1;
			clan = 2+(un_id-1)/50;
			cellX = un[5252+un_id] >> 4;
			cellY = un[5353+un_id] >> 4;
		}
		int slot = un_id-misc_data[misc_data_off[10]+clan];
		hash_next[clan][slot] = hash[clan][cellY][cellX];
		hash[clan][cellY][cellX] = (byte)slot;
	}

	/**
	 * Must run before the coordinates change, because the cell is recomputed from the current
	 * position.
	 */
	void eraseFromHash(int un_id) {
		int clan, cellX, cellY;
		if (un_id > 0) {
			clan = (un_id-1)/50;
			cellX = un[0+un_id] >> 4;
			cellY = un[101+un_id] >> 4;
		}
		else {
			un_id *= -1;
			clan = 2+(un_id-1)/50;
			cellX = un[5252+un_id] >> 4;
			cellY = un[5353+un_id] >> 4;
		}
		int slot = un_id-misc_data[misc_data_off[10]+clan];
		if (hash[clan][cellY][cellX] != slot) {
			int node = hash[clan][cellY][cellX];
			while (node != -1) {
				if (hash_next[clan][node] == slot) {
					hash_next[clan][node] = hash_next[clan][slot];
					break;
				}
				node = hash_next[clan][node];
			}
		}
		else
			hash[clan][cellY][cellX] = hash_next[clan][slot];
		hash_next[clan][slot] = -1;
	}

	void checkEnemy() {
		if (un_data[3][un[pp_j+2323]] <= 0) return;
		for (cen_i = 0; cen_i < 4; cen_i++) {
			// The main slot keeps its target while that id is at most 100 and pp_n is within pp_u.
			if (cen_i == 0 && (un[1515+pp_j] > 0 || un[1919+pp_j] > 0 && un[1919+pp_j] <= 100 && pp_n <= pp_u)) continue;
			if (cen_i > 0 && misc_data[misc_data_off[34]+un[2323+pp_j]*3+cen_i-1] == -1) continue;
			if (cen_i > 0 && un[1919+pp_j] != 0 && un[1919+pp_j] == un[1919+cen_i*101+pp_j]) continue;
			if (cen_i > 0 && un[1919+pp_j] == 0 && un[1919+cen_i*101+pp_j] > 0) continue;
			if (cen_i > 0 && un[1919+pp_j] != 0 && un[1919+pp_j] <= 100 && un[1919+cen_i*101+pp_j] > 100) {
				un[2828+pp_j] &= ~(1<<(cen_i-1));
				un[1919+cen_i*101+pp_j] = 0;
			}
			// A slot whose range covers the main target's distance, and whose orientation allows
			// it, adopts the main target.
			if (cen_i > 0 && un[1919+pp_j] != 0 && pp_n <= fire_data[1][misc_data[misc_data_off[34]+un[2323+pp_j]*3+cen_i-1]] && (un[1414+pp_j] == 0 || checkFireOrient(calcFireOrient(0), cen_i))) {
				if (un[1919+cen_i*101+pp_j] != un[1919+pp_j])
					un[2828+pp_j] &= ~(1<<(cen_i-1));
				un[1919+cen_i*101+pp_j] = un[1919+pp_j];
				un[3131+cen_i*101+pp_j] = un[3131+pp_j];
			}
			else {
				int hash_limit;
				if (un[1919+cen_i*101+pp_j] == 0 || un[1919+cen_i*101+pp_j] > 100)
					hash_limit = 4;
				else
					hash_limit = 2;
				int cen_radius;
				// Types 14 to 16 (bits of 0x1c000) use only un_data[3] as the main-target radius.
				if (cen_i == 0 && (0x1c000 & (1<<un[2323+pp_j])) == 0)
					cen_radius = Math.max(un_data[1][un[2323+pp_j]], un_data[3][un[2323+pp_j]]);
				else if (cen_i > 0)
					cen_radius = fire_data[1][misc_data[misc_data_off[34]+un[2323+pp_j]*3+cen_i-1]];
				else
					cen_radius = un_data[3][un[2323+pp_j]];
				int enemySight = un_data[3][un[2323+pp_j]];
				initHashBounds(un[0+pp_j],un[101+pp_j],cen_radius);
				// Starts at the opposite side's group and steps by 2. With pp_i 0 it searches
				// group 1, then group 3 if the limit is 4.
				for (ce_i = (pp_i ^ 1); ce_i < hash_limit; ce_i += 2) {
					ce_l = ce_i;
					if (findInHash(un[0+pp_j],un[101+pp_j],0,cen_radius,enemySight)) {
						setEnemy(pp_j,cen_i,true);
						break;
					}
				}
			}
		}
	}

	void checkEnemyBu(byte bu_w_type) {
		int cen_radius = fire_data[1][bu_w_type];
		initHashBounds(un[5252+pp_j],un[5353+pp_j],cen_radius);
		for (ce_i = pp_i ^ 1; ce_i < 4; ce_i += 2) {
			ce_l = ce_i;
			if (this.findInHash(un[5252+pp_j],un[5353+pp_j],-1,cen_radius,0)) {
				un[5757+pp_j] = (byte)ss_id;
				un[5959+pp_j] = ss_id > 0 ? un[3030+ss_id] : un[5858-ss_id];
				un[7070+pp_j] = (byte)calcFireOrientBu();
				break;
			}
		}
	}

	void warnNearbyFriends(byte x, byte y, int radius, int clan) {
		initHashBounds(x,y,radius);
		ce_l = clan;
		this.findInHash(x,y,1,radius,0);
	}

	void initHashBounds(byte x, byte y, int sight) {
		ce_q = 127;
		ce_x1 = putInConstraints(x-sight>>4,0,7);
		ce_x2 = putInConstraints(x+sight>>4,0,7);
		ce_y1 = putInConstraints(y-sight>>4,0,7);
		ce_y2 = putInConstraints(y+sight>>4,0,7);
	}

	boolean findInHash(byte x, byte y, int enemy, int radius, int undergo) {
		int dest_x = ce_l < 2 ? 0 : 5252;
		int dest_y = ce_l < 2 ? 101 : 5353;
		int dest_life = ce_l < 2 ? 1616 : 5454;
		int aim_weight_curr = -1;
		int aim_weight;
		if (enemy != 1)
			ss_id = 0;
		for (ce_j = ce_x1; ce_j <= ce_x2; ce_j++) {
			for (ce_k = ce_y1; ce_k <= ce_y2; ce_k++) {
				ce_m = hash[ce_l][ce_k][ce_j];
				while (ce_m >= 0) {
					ce_n = ce_m+misc_data[misc_data_off[10]+ce_l];
					// For groups 2 and 3 the searcher's point is clamped into the occupant's
					// rectangle, so the distance is to its nearest cell.
					ce_x = ce_l < 2 ? (int)un[dest_x+ce_n] : putInConstraints(x,un[6363+ce_n],un[6363+ce_n]+canv.arr_i_byte[18][un[5656+ce_n]]-1);
					ce_y = ce_l < 2 ? (int)un[dest_y+ce_n] : putInConstraints(y,un[6464+ce_n],un[6464+ce_n]+canv.arr_i_byte[19][un[5656+ce_n]]-1);
					// skip targets hidden by fog
					if (canv.PORT_FOG < 2 && (canv.dark_fog[1][ce_x>>5][ce_y] >> (ce_x & 0x1f) & 1) == 0
					||  canv.PORT_FOG == 2 && (canv.dark_fog_cast[ce_x>>5][ce_y] >> (ce_x & 0x1f) & 1) == 0)
					{
						ce_m = hash_next[ce_l][ce_m];
						continue;
					}
					ce_dx = ce_x-x;
					ce_dy = ce_y-y;
					// The table has 31x31 entries indexed by (dy+15, dx+15), and an offset outside
					// ±15 uses row or column 0. The upper bits give the distance and the low 3
					// bits an orientation for checkFireOrient.
					ce_r = (misc_data[misc_data_off[4]+((ce_dy >= -15 && ce_dy <= 15) ? (ce_dy+15) : 0)*31+((ce_dx >= -15 && ce_dx <= 15) ? (ce_dx+15) : 0)])&0xff;
					ce_r >>= 3;
					if (enemy <= 0) {
						if ((un[dest_life+ce_n] + 1 & 0xff) <= 1) {
							ce_m = hash_next[ce_l][ce_m];
							continue;
						}
						if (ce_r > radius) {
							ce_m = hash_next[ce_l][ce_m];
							continue;
						}
						if (enemy >= 0 && cen_i != 0 && un[1414+pp_j] != 0 && !checkFireOrient(misc_data[misc_data_off[4]+(ce_dy+15)*31+15+ce_dx]&7, cen_i)) {
							ce_m = hash_next[ce_l][ce_m];
							continue;
						}
						// Ranks distances inside the radius. With radius 5, distances 0..5 become
						// 4,5,0,1,2,3, so distance 2 wins and 0 and 1 rank last.
						ce_r = (ce_r+radius-1)%(radius+1);
						if (ce_l < 2)
							aim_weight = misc_data[misc_data_off[42]+un[2323+ce_n]];
						else
							aim_weight = misc_data[misc_data_off[60]+un[5656+ce_n]] >= 0 ? 1 : 0;
						if (aim_weight > aim_weight_curr || ce_r < ce_q && aim_weight == aim_weight_curr) {
							ce_q = ce_r;
							aim_weight_curr = aim_weight;
							ss_x = ce_l >= 2 && undergo > 1 ? (int)un[dest_x+ce_n] : ce_x;
							ss_y = ce_l >= 2 && undergo > 1 ? (int)un[dest_y+ce_n] : ce_y;
							// Units come back as positive ids and entries of groups 2 and 3 as
							// negative ids (1-2 = -1).
							ss_id = ce_n*(1-(ce_l&0xfe));
						}
					}
					else if (enemy == 1) {
						if (ce_r <= radius && un[1515+ce_n] <= 0 && un[1919+ce_n] == 0 && (un[2929+ce_n]&0x60) == 0) {
							// Passing false stops warned friends from warning further friends in
							// turn.
							setEnemy(ce_n,0,false);
						}
					}
					else {
						if (ce_r > radius) {
							ce_m = hash_next[ce_l][ce_m];
							continue;
						}
						ss_id += un[1616+ce_n];
						if (ss_id >= enemy)
							return true;
					}
					ce_m = hash_next[ce_l][ce_m];
				}
			}
		}
		if (enemy <= 1 && ce_q < 127)
			return true;
		return false;
	}

	void clearFog() {
		if (canv.cheat_map_open) return;
		// Layer 1 holds what is visible now and is rebuilt on every call. The end ORs it into
		// layer 0, which keeps every cell ever seen.
		for (int rows = 0; rows < 4; rows++) {
			for (int cols = 0; cols < 128; cols++)
				canv.dark_fog[1][rows][cols] = 0;
		}
		for (int unit = canv.own_clan*50+1; unit <= (canv.own_clan+1)*50; unit++) {
			if (un[1616+unit] != 0)
				clearFogArea(un[0+unit],un[101+unit],un_data[1][un[2323+unit]]);
		}
		for (int unit = (canv.own_clan^1)*50; unit <= ((canv.own_clan^1)+1)*50; unit++) {
			if (un[1616+unit] == 0) continue;
			if ((un[2828+unit]&7) == 0) continue;
			clearFogArea(un[0+unit],un[101+unit],0);
		}
		for (int unit = canv.own_clan*50+1; unit <= (canv.own_clan+1)*50; unit++) {
			if (un[5454+unit] != 0)
				clearFogArea(un[5252+unit],un[5353+unit], bu_type_sight[un[5656+unit]]);
		}
		for (int unit = (canv.own_clan^1)*50; unit <= ((canv.own_clan^1)+1)*50; unit++) {
			if (un[5454+unit] != 0 && un[5757+unit] != 0)
				clearFogRect(un[6363+unit],un[6464+unit],canv.arr_i_byte[18][un[5656+unit]],canv.arr_i_byte[19][un[5656+unit]]);
		}
		if (fog_open_tick >= 0) {
			clearFogArea(fog_open_x,fog_open_y,fog_open_radius);
			fog_open_tick++;
			// A reveal started at tick 0 lasts 13 calls, and -1 turns it off.
			if (fog_open_tick >= 13) fog_open_tick = -1;
		}
		for (int rows = 0; rows < 4; rows++) {
			for (int cols = 0; cols < 128; cols++)
				canv.dark_fog[0][rows][cols] |= canv.dark_fog[1][rows][cols];
		}
	}

	void clearFogArea(int init_x, int init_y, int radius) {
		for (cfa_i = 0; cfa_i <= radius<<1; cfa_i++) {
			// Rows above the map are skipped, and the loop stops at the first row below it.
			if (init_y-radius+cfa_i < 0) continue;
			if (init_y-radius+cfa_i >= map_h) break;
			// Row width comes from the tables, capped at 2*radius+1 and centred on init_x.
			cfa_l = Math.min(misc_data[misc_data_off[6]+15-radius+cfa_i]-misc_data[misc_data_off[7]+radius],(radius<<1)+1);
			clearFogLine(init_x-(cfa_l>>1),init_y-radius+cfa_i,cfa_l);
		}
	}

	void clearFogRect(int init_x, int init_y, int w, int h) {
		for (cfa_i = 0; cfa_i < h; cfa_i++) {
			if (cfa_i+init_y < 0) continue;
			if (cfa_i+init_y >= map_h) break;
			clearFogLine(init_x,cfa_i+init_y,w);
		}
	}

	void clearFogLine(int init_x, int init_y, int length) {
		int mask = (1<<length)-1;
		// Each row is 4 words of 32 bits, covering 128 columns. With init_x 30 and length 5, bits
		// 30 and 31 of word 0 and bits 0..2 of word 1 (0x1f >> 2) are set. A negative init_x
		// shifts the columns left of 0 out.
		for (cfa_j = 0; cfa_j < 4; cfa_j++) {
			cfa_k = 0;
			if (init_x >= cfa_j<<5) {
				if (init_x < (cfa_j+1)<<5)
					cfa_k = mask << (init_x-(cfa_j<<5));
			}
			else if (init_x+length >= cfa_j<<5)
				cfa_k = mask >> ((cfa_j<<5)-init_x);
			if (cfa_k == 0) continue;
			if (canv.PORT_FOG < 2)
				canv.dark_fog[fog_layer][cfa_j][init_y] |= cfa_k;
			else
				canv.dark_fog_cast[cfa_j][init_y] |= cfa_k;
		}
	}

	short getScen(int x, int y) {
		return un_type_scripts[x][y];
	}

	short getFunnel(int index) {
		return funnel_type_spr[index];
	}
}
