package com.dorredex.artofwar2.s2.talvetro.tnb;

public class Ai{
GreatCanvas canv;
private byte fog_layer;
Render rend;

byte[] bu_type_sight;
byte[] bu_types_curr;
private int co_i;
private int co_j;
private int co_k;
private int co_l;
private int co_n;
int explosion;
int fire_count;
int fire_from;
int flash_attack_counter;
byte fog_open_tick;
byte gai_attack_full_wait;
int gai_last_command_tick;
byte gai_mine_count;
int gai_script_loop;
int gai_script_pos;
byte gai_troop_min;
boolean gai_upgrades_done;
private int i;
private int j;
byte loss_cond;
int pp_i;
int pp_j;
int pp_u;
private int ss_id;
private int ss_x;
private int ss_y;
byte[][][] un_3;
long upgrades_allowed;
long upgrades_forbidden;
long upgrades_made;
private byte wall_check_dest_x;
private byte wall_check_dest_y;
private byte wall_check_steps;
byte win_cond;
byte[][] unit_regeneration;
byte[] fire_obj;
byte[][][] fire_trace;
byte[] bu_queue_bu;
byte[] bu_armor;
byte[] powerplant_energy_supply;
byte[] bu_counter_limit;
byte[] bank_income;
byte[] un_price_decr;
byte[] un_kill_bonus;
byte[] un_types_curr;
boolean[] gai_base_finished;
byte[] gai_base_type;
boolean[] gai_is_building_walls;
boolean[] gai_basearea_intrusion;
byte[][] gai_army_set;
byte[] gai_attack_set;
int[] gai_attack_wait_tick;
byte[] gai_cc_count;
byte[][] gai_gather_points;
short[][] map_fire;
private byte[] misc_data;
private short[] misc_data_off;
private short[] mish_data;
private short[] mish_data_off;
private byte[] un;
private short[][] clan_stat;
private byte[][] un_groups;
private short[][] map_dynamic;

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
private boolean walls_are_obstacle;

byte win_status;
byte win_tick;
byte troop_coeff_own;
byte troop_coeff_gai;

byte cell_obst;
byte cell_obst_prev;

byte ee_count;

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
private byte[][] opt_cells;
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
                opt_cells[0][l] = (byte) (routes[curr_route[j]][0][route_length[curr_route[j]] / 2]);
                opt_cells[1][l] = (byte) (routes[curr_route[j]][1][route_length[curr_route[j]] / 2]);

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

private byte[][] booms;
private byte[][] map_boom;
private byte[][] un_data;
private byte[][] fire_data;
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

private byte[][] map_funnel;
private byte[][] funnel;
byte[] route_pos, route_weight, route_length; byte[][][] routes;
byte[] curr_route;
byte[][][] ee_on_route;
byte[] exit_back;
private boolean[] gone_around;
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
}
