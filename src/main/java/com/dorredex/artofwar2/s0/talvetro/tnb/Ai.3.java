package com.dorredex.artofwar2.s0.talvetro.tnb;

public class Ai {

    byte[] bu_type_sight;
    byte[] bu_types_curr;
    byte cell_obst;
    byte cell_obst_prev;
    byte ee_count;
    int explosion;
    int fire_count;
    int fire_from;
    int flash_attack_counter;
    private byte fog_layer;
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
    private int l;
    byte loss_cond;
    int pp_i;
    int pp_j;
    int pp_u;
    Render rend;
    private int ss_id;
    private int ss_x;
    private int ss_y;
    byte troop_coeff_gai;
    byte troop_coeff_own;
    byte[][][] un_3;
    long upgrades_allowed;
    long upgrades_forbidden;
    long upgrades_made;
    private byte wall_check_dest_x;
    private byte wall_check_dest_y;
    private byte wall_check_steps;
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
    private boolean walls_are_obstacle;
    GreatCanvas canv;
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
    private short[][] map_dynamic;
    private byte[][] map_funnel;
    private byte[][] funnel;

    void levelInit() { //just once per level
    	rend.lTimeFromStart = System.currentTimeMillis() - canv.lApplicationStartTime; 


		try {
			// Index 0 of each range is left untouched.
			for(i = 1; i <= 100; i++) un[i + 5454] = 0;
			for(i = 1; i <= 100; i++) un[i + 1616] = 0;

        for(i = 0; i < 2; i++) {
           for(j = 0; j < 10; j++) clan_stat[i][j] = 0;
        }

        for(i = 0; i<= 4; i++) un_groups[i][50] = 0;

        fire_count = 0; fire_from = 0;
        for(i = 0; i < 400; i++) {
            fire_obj[i] = 0;
            for(j = 0; j < 4; j++) fire_trace[0][j][i] = fire_trace[1][j][i] = 0; }
        for(i = 0; i < 10; i++)
        for(j = 0; j < canv.scr_h + 2; j++) map_fire[j][i] = (short)-1;
        for(i = 0; i < 50; i++) { booms[1][i] = booms[6][i] = (byte)-1; }
        for(i = 0; i < 11; i++)
        for(j = 0; j < canv.scr_h + 2; j++) map_boom[j][i] = (byte)-1;
        for(i = 0; i < 90; i++) funnel[4][i] = -1;
        for(i = 0; i < 128; i++)
        	for(j = 0; j < 128; j++) map_funnel[j][i] = (byte)-1;
        fillHash();

        //For fog of war
        for(i = 0; i < 4; i++)
        	for(j = 0; j < 128; j++) {
        		if(canv.PORT_FOG < 2) { canv.dark_fog[0][i][j] = 0;
        		} else if(canv.PORT_FOG < 3) canv.dark_fog_cast[i][j] = 0;
        	}
        if(canv.PORT_FOG < 2) fog_layer = 1;
        for(i = 0; i < 5; i++)
        	for(j = 0; j < 19; j++) un_data[i][j] = misc_data[misc_data_off[27 + i]+j];
        for(i = 0; i < 3; i++)
                for(j = 0; j < 25; j++) fire_data[i][j] = misc_data[misc_data_off[35+i]+j];


        for(i = 0; i < 2; i++) {
        	canv.wall_life[i] = 2;
        	powerplant_energy_supply[i] = 6;
        	bu_armor[i] = 8;
	        	// Each clan has three counters, at i*3 to i*3+2.
	        	bu_counter_limit[i*3]=bu_counter_limit[i*3+1]=bu_counter_limit[i*3+2]=10;
	        bank_income[i] = 100;
	        un_price_decr[i] = 10;
	        un_kill_bonus[i] = 20;
	        for(j = 0; j < 2; j++) unit_regeneration[i][j] = misc_data[misc_data_off[16] + 2 * i + j];
        }
        for(i = 0; i < 60; i++) bu_queue_bu[i] = 0;

        upgrades_forbidden = 0; upgrades_made=0;
        // Six bytes are packed little-endian into the long, byte i at bits 8*i, from a six-byte
        // row per level; levels above 7 reuse row 7. The &0xFF stops sign extension.
        for(i = 0; i < 6; i++) { upgrades_made |= ((long)(misc_data[misc_data_off[127] + 6*Math.min(rend.level_curr, 7) + i]&0xFF)<<(i<<3));
        	upgrades_forbidden |= ((long)(misc_data[misc_data_off[128] + 6*Math.min(rend.level_curr, 7) + i]&0xFF)<<(i<<3)); }
        upgrades_allowed = 281138895495613L;
        misc_data[misc_data_off[52]+10] = -1;
        explosion = -1;
        for(i = misc_data_off[92]; i < misc_data_off[93]; i++) un_types_curr[i-misc_data_off[92]] = misc_data[i];
		for(i = misc_data_off[93]; i < misc_data_off[94]; i++) bu_types_curr[i-misc_data_off[93]] = misc_data[i];
		for(i = misc_data_off[65]; i < misc_data_off[66]; i++) bu_type_sight[i-misc_data_off[65]] = misc_data[i];

		// 11 is mapped to 17 and 7 to 18; neither result matches the other test.
		for(i = misc_data_off[118]; i < misc_data_off[119]; i++) { if(misc_data[i]==11) misc_data[i] = 17; if(misc_data[i]==7) misc_data[i] = 18; }
		win_status = 0;
		win_tick = 0;
		troop_coeff_own = troop_coeff_gai = 10;
		flash_attack_counter = fog_open_tick = -1;
		gai_script_loop = gai_last_command_tick = gai_script_pos = 0;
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

	byte calcPath(int from_y, int from_x, int to_y, int to_x, int shift) { //returns path length
		try {

		prepareRoute(from_x, from_y, to_x, to_y);
		
		for(i = 0; i < ee_count; i++) {
                goAround();
                if(!gone_around[0] && !gone_around[1]) {
                		checkUnluckyGoaround();
                		// A negative co_l means no point on the alternate routes lay closer to the
                		// target. Otherwise the low bit picks the route and co_l >> 1 is the
                		// index; for example, co_l = 7 cuts curr_route[2] to length 4.
                		if(co_l < 0) route_length[curr_route[0]] = (byte)(ee_on_route[0][2][i] + 1);
                		else { route_length[curr_route[(co_l & 1)+1]] = (byte)((co_l >> 1) + 1);
                			// The flag is raised only around this mergeRoutes call and cleared
                			// afterwards, so calcOptimizedPath still sees both flags false and
                			// stops its segment loop.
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
			// This runs only while walls count as obstacles and sums over every calcPath of one
			// calcOptimizedPath; checkWallGoAround resets it.
			wall_check_steps+=route_length[curr_route[0]];
        	wall_check_dest_x=routes[curr_route[0]][0][route_length[curr_route[0]]-1];
        	wall_check_dest_y=routes[curr_route[0]][1][route_length[curr_route[0]]-1];
		}

		//trim too long paths
        if(route_length[curr_route[0]]+shift>=50) { route_length[curr_route[0]] = (byte)(50-shift); }

		for(i = 0; i < route_length[curr_route[0]]; i++) {
					un_3[0][pp_j][i + shift] = routes[curr_route[0]][0][i];
					un_3[1][pp_j][i + shift] = routes[curr_route[0]][1][i]; }
        un[pp_j + 1010] = 0;
        un[pp_j + 1313] = 0;
		

       } catch(Exception ere) {}

        return route_length[curr_route[0]];
	}

	private boolean[] gone_around;
	private int co_i;
	private int co_j;
	private int co_k;
	private int co_l;
	private int co_n;

	private byte opt_path_len;
	private byte cop_i;
	private byte opt_cells_count;
	private byte[][] opt_cells;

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
                		opt_cells[0][l] = (byte)((co_l<0)?ee_on_route[0][0][i]:routes[curr_route[(co_l & 1)+1]][0][co_l>>1]);
                		opt_cells[1][l] = (byte)((co_l<0)?ee_on_route[0][1][i]:routes[curr_route[(co_l & 1)+1]][1][co_l>>1]);
                		//restore map backs
            			for(co_i=0;co_i<ee_count;co_i++) if(ee_on_route[1][0][co_i]>=0) canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]]=exit_back[co_i];
                		
                		// opt_cells[l] must hold the end point, because calcOptimizedPath reads
                		// index cop_i + 1 for each cop_i < l.
                		return (byte) l; }

                //take the middle point of the chosen go-around route
                j = (gone_around[0] && route_length[curr_route[1]] < route_length[curr_route[2]]) || (!gone_around[1])?1:2;

                opt_cells[0][l] = routes[curr_route[j]][0][route_length[curr_route[j]]/2];
                opt_cells[1][l] = routes[curr_route[j]][1][route_length[curr_route[j]]/2];

                // The outer loop resumes from the chosen route's weight, plus one after the
                // increment, instead of the next obstacle.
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

	void checkUnluckyGoaround() {
		//check unluck
		calcObjDistance(ee_on_route[0][0][i], ee_on_route[0][1][i]);
		// This is the squared distance from the obstacle entry to the point held in un[pp_j +
		// 1717]/1818; dx = 3, dy = 4 gives 25.
		co_k=(un[pp_j + 1717]-ee_on_route[0][0][i])*(un[pp_j + 1717]-ee_on_route[0][0][i])+(un[pp_j + 1818]-ee_on_route[0][1][i])*(un[pp_j + 1818]-ee_on_route[0][1][i]);
		co_l=-1;
        //check if it is MORE unlucky than route's end: 
		if(co_k>pp_u) { 
			
			// This walks both alternate routes interleaved: an even co_i reads curr_route[1] and
			// an odd one reads curr_route[2], at index co_i >> 1. co_i = 5 reads curr_route[2][2].
			// The length check skips cells past the end of the shorter route.
			co_n=(route_length[curr_route[(route_length[curr_route[1]]>route_length[curr_route[2]])?1:2]])*2;
			for(co_i=0;co_i<co_n;co_i++) if(route_length[curr_route[ (co_i&1)+1]]>co_i>>1) {
				co_j=(un[pp_j + 1717]-routes[curr_route[(co_i&1)+1]][0][co_i>>1])*(un[pp_j + 1717]-routes[curr_route[(co_i&1)+1]][0][co_i>>1])+(un[pp_j + 1818]-routes[curr_route[(co_i&1)+1]][1][co_i>>1])*(un[pp_j + 1818]-routes[curr_route[(co_i&1)+1]][1][co_i>>1]);
				if(co_j<co_k) { co_k=co_j;
					co_l=co_i; if(calcObjDistance(routes[curr_route[(co_i&1)+1]][0][co_i>>1],routes[curr_route[(co_i&1)+1]][1][co_i>>1]) >> 3 <= pp_u) { break; }
				}
			}
		}
	}

	byte calcOptimizedPath(int from_y, int from_x, int to_y, int to_x) {
          opt_path_len = 0;
          // Type values 14, 15 and 16 (mask 0x1c000) skip the path search.
          if((0x1c000&(1<<un[pp_j + 2323])) == 0) {
            
          opt_cells_count = calcOptimize(from_y, from_x, to_y, to_x);

          for(cop_i = 0; cop_i < opt_cells_count; cop_i++) {
        	opt_path_len += calcPath(opt_cells[1][cop_i],opt_cells[0][cop_i],opt_cells[1][cop_i+1],opt_cells[0][cop_i+1], opt_path_len);
        	if(!gone_around[0] && !gone_around[1]) break; }
          } else {
        	  if(un[pp_j + 1919]==127) return 0;
    		  un[pp_j + 1919] = 0;
    		  un[pp_j + 1515] = 5;
          }

          //if might be it's too far to find path
          if(opt_path_len == 0 && un[pp_j + 1919]==0) {
        	  // The failure counter moves away from zero and keeps its sign; from 0 it goes to -1.
        	  un[pp_j + 1515] += (un[pp_j + 1515]>0)?1:-1; //count failed attempts
              if(un[pp_j + 1515]>=5 || un[pp_j + 1515]<=-5) {
            	  if(gai_attack_full_wait!=0 && pp_i==canv.gai_clan && un[pp_j + 4646] == un[pp_j + 4545]-3
            			  && gai_attack_wait_tick[un[pp_j + 4848]] > canv.global_tick) {
            		  // This undoes the step so the counter stays at the threshold while the
            		  // attack wait is running.
            		  un[pp_j + 1515] -= un[pp_j + 1515]>0?1:-1;
            	  } else {
            		  un[pp_j + 1515] = 0;
            		  if(un[pp_j + 4545]>0 && un[pp_j + 4646]>=0
            				  && un[pp_j + 1717]==un[un[pp_j + 4646]*101*2+3535+pp_j] && un[pp_j + 1818]==un[un[pp_j + 4646]*101*2+3636+pp_j]) {
            			  // This advances to the next waypoint; passing the last one clears the
            			  // waypoint count.
            			  un[pp_j + 4646]++; if(un[pp_j + 4646] >= un[pp_j + 4545]) un[pp_j + 4545] = 0; }
            		  // The target falls back to the unit's own position.
            		  un[pp_j + 1717] = un[pp_j + 0];
            		  un[pp_j + 1818] = un[pp_j + 101];
            	  }
              }
          }

          return opt_path_len;
	}

	void calcWalledPath(int from_y, int from_x, int to_y, int to_x) {
		if(un_data[3][un[pp_j + 2323]]>0) {
			walls_are_obstacle = false;
          // The first pass ignores walls; the flag is restored straight after it.
          un[pp_j + 1111]=calcOptimizedPath(from_y, from_x, to_y, to_x);
			walls_are_obstacle = true;
		// Only the first un_data[3][type] cells are checked, for a map_dynamic value inside the
		// other clan's inclusive range (pp_i ^ 1).
		int r = Math.min(un_data[3][un[pp_j + 2323]],un[pp_j + 1111]);
		byte wall_found; for(wall_found = 0; wall_found < r; wall_found++)
		if(map_dynamic[un_3[1][pp_j][wall_found]][un_3[0][pp_j][wall_found]]>=mish_data[mish_data_off[2]+2*(pp_i^1)] && map_dynamic[un_3[1][pp_j][wall_found]][un_3[0][pp_j][wall_found]]<=mish_data[mish_data_off[2]+2*(pp_i^1)+1])
			break;
		if(wall_found<r) checkWallGoAround(un_3[0][pp_j][wall_found], un_3[1][pp_j][wall_found]);
		}else un[pp_j + 1111]=calcOptimizedPath(from_y, from_x, to_y, to_x);
	}
	
	void checkWallGoAround(byte wall_x, byte wall_y) {
		int init_steps = un[pp_j + 1111]-un[pp_j + 1010];
		byte init_x = un_3[0][pp_j][un[pp_j + 1111]-1];
		byte init_y = un_3[1][pp_j][un[pp_j + 1111]-1];
		wall_check_steps=0;
		wall_check_dest_x=un[pp_j + 0];
		wall_check_dest_y=un[pp_j + 101];
		// The reverse search measures its length through wall_check_steps. If it exceeds the
		// wall-free steps by more than 10 (for example more than 22 against 12), the wall becomes
		// the target.
		un[pp_j + 1111]=calcOptimizedPath(un[pp_j + 101], un[pp_j + 0], init_y, init_x); //reverse direction
		if(wall_check_steps>init_steps+10) {
		ss_id = 126;
		ss_x = wall_x;
		ss_y = wall_y; setEnemy(pp_j, 0, false); }
	}
	
	void prepareRoute(int from_x, int from_y, int to_x, int to_y) {
		try {
			setOctant(to_x - from_x, to_y - from_y);
        //firstly, fill 3 routes by direction 3 angles
        for(i = 0; i < 3; i++) { route_pos[i<<1] = (byte)from_x; route_pos[(i<<1) + 1] = (byte)from_y; }
        setRoute();

        //select the lightest route and record where it enters and leaves obstacles
        j = 1000;
        // A strict < keeps the lowest index on equal weights. The other two routes follow
        // cyclically, so 2 gives 0 and 1.
        for(i = 0; i < 3; i++) if(route_weight[i]<j) { j = route_weight[i]; curr_route[0] = (byte)i; }
        curr_route[1] = (byte)((curr_route[0]+1)%3); curr_route[2] = (byte)((curr_route[0]+2)%3);
        cell_obst = 0; //is obstacle in previous cell?
        ee_count = 0;
        // A weight of 0 leaves ee_count at 0, so callers find no obstacles to go around.
        if(route_weight[curr_route[0]]>0) {
        for(i = 0; i < route_length[curr_route[0]]; i++) { cell_obst_prev = cell_obst;
				     byte pr_x = routes[curr_route[0]][0][i]; byte pr_y = routes[curr_route[0]][1][i];
                     cell_obst = (map_dynamic[pr_y][pr_x]==0)?(byte)0:checkObstacle(pr_x, pr_y);
                     if(cell_obst_prev==0 && cell_obst!=0) { //passable->obstacle
                        // At most 10 entries are kept. An entry without an exit keeps -1, so the
                        // restore loops skip it.
                        if(ee_count>=10) break;
                        ee_on_route[0][0][ee_count] = (byte) ((i==0)?from_x:routes[curr_route[0]][0][i-1]);
                        ee_on_route[0][1][ee_count] = (byte) ((i==0)?from_y:routes[curr_route[0]][1][i-1]);
                        ee_on_route[0][2][ee_count] = (byte) (i-1); //route length up to this obstacle
                        ee_on_route[1][0][ee_count] = -1;
                        ee_count++;
                     } else if(cell_obst_prev!=0 && cell_obst==0) { //obstacle->passable
                        // An exit always closes the most recent entry.
                        ee_on_route[1][0][ee_count-1] = pr_x; ee_on_route[1][1][ee_count-1] = pr_y; ee_on_route[1][2][ee_count-1] = (byte)i;
                        exit_back[ee_count-1] = canv.map_back[pr_y][pr_x]; //keep the original value to restore later
                        // Exit cells are tagged with 256 - ee_count, so the first exit stores 255
                        // (the byte -1), the second -2, and so on; the original values saved in
                        // exit_back must be written back before any caller returns.
                        canv.map_back[pr_y][pr_x] = (byte) (256 - ee_count); //mark the exit cell
					}
			}
        }
		}catch(Exception crna){}
	}
}
