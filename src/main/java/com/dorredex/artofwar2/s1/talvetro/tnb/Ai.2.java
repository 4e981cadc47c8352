package com.dorredex.artofwar2.s1.talvetro.tnb;

public class Ai
{
	Render rend;
	boolean gai_upgrades_done;
	byte un_3[][][];
	int fire_count;
	int fire_from;
	byte fire_obj[];
	byte fire_trace[][][];
	private boolean gone_around[];
	private byte opt_cells[][];
	byte unit_regeneration[][];
	
	private byte fog_layer = 0;
	private boolean walls_are_obstacle;
	private byte opt_cells_count;
	private byte wall_check_steps;
	private byte wall_check_dest_x;
	private byte wall_check_dest_y;
	private int i;
	private int j;
	private byte opt_path_len;
	private int l;
	
	private int co_k;
	private int co_l;
	private int co_n;
	private int co_i;
	private int co_j;
	private byte cop_i;
	
	private int ss_id;
	private int ss_x;
	private int ss_y;
	
	
	byte win_status;
	byte win_tick;
	byte loss_cond;
	byte win_cond;
	byte fog_open_tick;
	byte troop_coeff_own;
	byte troop_coeff_gai;
	
	long upgrades_made;
	long upgrades_forbidden;
	long upgrades_allowed;
	
	int gai_last_command_tick;
	int gai_script_pos;
	int gai_script_loop;
	int pp_i;
	int pp_j;
	int pp_u;
	int explosion;
	int flash_attack_counter;
	
	byte un_price_decr[];
	byte un_kill_bonus[];
	byte bank_income[];
	byte bu_queue_bu[];
	byte bu_counter_limit[];
	byte bu_armor[];
	byte powerplant_energy_supply[];
	byte bu_type_sight[];
	byte bu_types_curr[];
	byte un_types_curr[];
	
	byte gai_attack_set[];
	int gai_attack_wait_tick[];
	byte gai_attack_full_wait;
	byte gai_cc_count[];
	byte gai_army_set[][];
	
	byte gai_base_type[];
	byte gai_mine_count;
	byte gai_troop_min;
	boolean gai_is_building_walls[];
	boolean gai_basearea_intrusion[];
	boolean gai_base_finished[];
	byte gai_gather_points[][];
	
	GreatCanvas canv;
	private byte[] misc_data;
	private short[][] clan_stat;
	private short[] misc_data_off;	
	private short[] mish_data;
	private short[] mish_data_off;	
	private byte[] un;
	private byte[][] un_groups;
	private byte[][] booms;
	private byte[][] map_boom;
	private byte[][] un_data;
	private byte[][] fire_data;
	private short[][] map_dynamic;
	byte[] exit_back;
	byte[][][] ee_on_route;
	byte cell_obst_prev;
	byte cell_obst;
	byte ee_count;
	byte[] curr_route;
	byte[][][] routes;
	byte[] route_length;
	byte[] route_weight;
	byte[] route_pos;
	private byte[][] map_funnel;
	private byte[][] funnel;

	short map_fire[][];

	void levelInit()
	{
		Render.lTimeFromStart = System.currentTimeMillis() - canv.lApplicationStartTime;
		
		// An exception stops the reset, and every field after the failing step keeps its previous
		// value.
		try
		{
			// Only slots 1 to 100 are cleared, and slot 0 is left unchanged.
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

			for (i = 0; i < 18; ++i) {
				for (j = 0; j < GreatCanvas.scr_h + 2; ++j) {
					map_fire[j][i] = -1;
				}
			}

			for (i = 0; i < 50; ++i) {
				booms[1][i] = (byte) (booms[6][i] = -1);
			}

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

			fillHash();

			for (i = 0; i < 4; ++i) {
				for (j = 0; j < 128; ++j) {
					// Fog values below 2 clear dark_fog, 2 clears dark_fog_cast, and 3 or more
					// clears neither.
					if (canv.PORT_FOG < 2) {
						canv.dark_fog[0][i][j] = 0;
					} else if (canv.PORT_FOG < 3) {
						canv.dark_fog_cast[i][j] = 0;
					}
				}
			}

			// For other fog settings, fog_layer keeps its previous value.
			if (canv.PORT_FOG < 2) {
				fog_layer = 1;
			}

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
				// Levels above 7 reuse row 7. Each row is 6 bytes, so level 3 reads bytes 18 to
				// 23. The & 255 keeps a negative byte from filling the upper octets with ones.
				upgrades_made |= (long) (misc_data[misc_data_off[127] + 6 * Math.min(rend.level_curr, 7) + i] & 255) << (i << 3);
				upgrades_forbidden |= (long) (misc_data[misc_data_off[128] + 6 * Math.min(rend.level_curr, 7) + i] & 255) << (i << 3);
			}

			upgrades_allowed = 281138895495613L;
			misc_data[misc_data_off[52] + 10] = -1;
			explosion = -1;

			for (i = misc_data_off[92]; i < misc_data_off[93]; ++i) {
				un_types_curr[i - misc_data_off[92]] = misc_data[i];
			}

			for (i = misc_data_off[93]; i < misc_data_off[94]; ++i) {
				bu_types_curr[i - misc_data_off[93]] = misc_data[i];
			}

			for (i = misc_data_off[65]; i < misc_data_off[66]; ++i) {
				bu_type_sight[i - misc_data_off[65]] = misc_data[i];
			}

			for (i = misc_data_off[118]; i < misc_data_off[119]; ++i) {
				// 17 and 18 match neither test, so the order of the two remaps does not matter.
				if (misc_data[i] == 11) {
					misc_data[i] = 17;
				}

				if (misc_data[i] == 7) {
					misc_data[i] = 18;
				}
			}

			win_status = win_tick = 0;
			troop_coeff_gai = troop_coeff_own = 10;
			flash_attack_counter = -1;
			fog_open_tick = -1;
			gai_script_loop = gai_last_command_tick = gai_script_pos = 0;
			loss_cond = win_cond = -1;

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

			gai_mine_count = 1;
			gai_upgrades_done = false;
			gai_troop_min = 0;
			gai_attack_full_wait = 0;

			canv.curr_add_id = 0;
			canv.cheat_map_open = canv.cheat_invulnerability = false;

		} catch (Exception ignored) {
		}
	}
	
	byte calcPath(int from_y, int from_x, int to_y, int to_x, int fill_from)
	{
		try
		{
			prepareRoute(from_x, from_y, to_x, to_y);

			for (i = 0; i < ee_count; i++)
			{
				goAround();
				if (gone_around[0] || gone_around[1])
				{
					mergeRoutes(true);
					// A path holds at most 50 cells, counted from fill_from.
					if (route_length[curr_route[0]] + fill_from >= 50) break;
					
					continue;
				}
				checkUnluckyGoaround();
				// With no closer detour cell, the path stops at the cell before the obstacle
				// entry.
				if (co_l < 0) route_length[curr_route[0]] = (byte)(ee_on_route[0][2][i] + 1);
				else
				{
					// co_l packs a detour cell. The low bit picks alternate route 1 or 2, and the
					// rest is the cell index. For example, co_l = 7 means curr_route[2], cell 3,
					// so the length is 4.
					route_length[curr_route[(co_l & 1) + 1]] = (byte)((co_l >> 1) + 1);
					// The side is set only while mergeRoutes runs, then cleared again.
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
		
			if (walls_are_obstacle && route_length[curr_route[0]] > 0)
			{
				wall_check_steps += route_length[curr_route[0]];
				wall_check_dest_x = routes[curr_route[0]][0][route_length[curr_route[0]] - 1];
				wall_check_dest_y = routes[curr_route[0]][1][route_length[curr_route[0]] - 1];
			}

			// For example, with fill_from 45 and a route of 8 cells, the route is cut to 5.
			if (route_length[curr_route[0]] + fill_from >= 50) route_length[curr_route[0]] = (byte)(50 - fill_from);

			for (i = 0; i < route_length[curr_route[0]]; i++)
			{
				un_3[0][pp_j][i + fill_from] = routes[curr_route[0]][0][i];
				un_3[1][pp_j][i + fill_from] = routes[curr_route[0]][1][i];
			}
			
			un[1313 + pp_j] = un[1010 + pp_j] = 0;
		} catch (Exception e)
		{
		}
		
		// The length is still returned after an exception, and the caller adds it to opt_path_len.
		return route_length[curr_route[0]];
	}
	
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
					// The markers must be cleared here too, because this return skips the restore
					// loop below.
					for (co_i = 0; co_i < ee_count; co_i++) 
						if (ee_on_route[1][0][co_i] >= 0)
							canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]] = exit_back[co_i];
					return (byte)l;
				}
				
				// The midpoint of the chosen detour becomes the next waypoint. Side 1 is taken
				// unless only side 2 went around, or both did and side 2 is not longer.
				j = (gone_around[0] && route_length[curr_route[1]] < route_length[curr_route[2]] || !gone_around[1]) ? 1 : 2;
				opt_cells[0][l] = routes[curr_route[j]][0][route_length[curr_route[j]] / 2];
				opt_cells[1][l] = routes[curr_route[j]][1][route_length[curr_route[j]] / 2];
				i = route_weight[curr_route[j]];
				l++;
			}
			
			// The final target is stored at index l, so l is the number of segments. For example,
			// start, one midpoint and target give l = 2.
			for (co_k = 0, opt_cells[0][l] = (byte)x2, opt_cells[1][l] = (byte)y2, co_i = 0; co_i < ee_count; co_i++) 
				if (ee_on_route[1][0][co_i] >= 0)
					canv.map_back[ee_on_route[1][1][co_i]][ee_on_route[1][0][co_i]] = exit_back[co_i];
		} catch (Exception e)
		{
		}
		
		return (byte)l;
	}
	
	void checkUnluckyGoaround()
	{
		calcObjDistance(ee_on_route[0][0][i], ee_on_route[0][1][i]);
		// co_k is the squared distance from the target to the obstacle entry point. pp_u is
		// compared against it directly, but against calcObjDistance >> 3 below.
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
	
		
	byte calcOptimizedPath(int y1, int x1, int y2, int x2)
	{
		opt_path_len = 0;
		// Unit types 14, 15 and 16 (mask 114688) get no computed path.
		if ((1 << un[2323 + pp_j] & 114688) == 0)
		{
			opt_cells_count = calcOptimize(y1, x1, y2, x2);
			for (cop_i = 0; cop_i < opt_cells_count; cop_i++)
			{
				opt_path_len += calcPath(opt_cells[1][cop_i], opt_cells[0][cop_i], opt_cells[1][cop_i + 1], opt_cells[0][cop_i + 1], 
					opt_path_len);
				// Segments stop being added once one needed no detour.
				if (!gone_around[0] && !gone_around[1]) break;
			}
		} else
		{
			if (un[1919 + pp_j] == 127) return 0;
			
			un[1919 + pp_j] = 0;
			un[1515 + pp_j] = 5;
		}
		if (opt_path_len == 0 && un[1919 + pp_j] == 0)
		{
			// The failure counter moves away from zero in its own sign, and 0 goes to -1. Reaching
			// ±5 triggers the code below.
			un[1515 + pp_j] = (byte)(un[1515 + pp_j] + ((un[1515 + pp_j] > 0) ? 1 : -1));
			if (un[1515 + pp_j] >= 5 || un[1515 + pp_j] <= -5)
			{
				if (gai_attack_full_wait != 0 && pp_i == canv.gai_clan && un[4646 + pp_j] == un[4545 + pp_j] - 3 
					&& gai_attack_wait_tick[un[4848 + pp_j]] > canv.global_tick)
				{
					// The increment is undone, so the unit keeps waiting at the threshold until
					// the attack wait tick passes.
					un[1515 + pp_j] = (byte)(un[1515 + pp_j] - ((un[1515 + pp_j] > 0) ? 1 : -1));
				} else
				{
					un[1515 + pp_j] = 0;
					// Waypoints sit at a stride of 202 per index. Reaching the current waypoint
					// advances to the next one, and passing the last waypoint clears the count.
					if (un[4545 + pp_j] > 0 && un[4646 + pp_j] >= 0 
						&& un[1717 + pp_j] == un[un[4646 + pp_j] * 101 * 2 + 3535 + pp_j] 
						&& un[1818 + pp_j] == un[un[4646 + pp_j] * 101 * 2 + 3636 + pp_j])
					{
						un[4646 + pp_j]++;
						if (un[4646 + pp_j] >= un[4545 + pp_j]) un[4545 + pp_j] = 0;
					}
 
					// The target falls back to the unit's own position.
					un[1717 + pp_j] = un[0 + pp_j];
					un[1818 + pp_j] = un[101 + pp_j];
				}
			}
		}
		
		return opt_path_len;
	}
	
	void calcWalledPath(int y1, int x1, int y2, int x2)
	{
		if (un_data[3][un[2323 + pp_j]] > 0)
		{
			// The path is first computed with walls ignored, then the flag is set again so the
			// detour below counts wall_check_steps.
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
	
	void checkWallGoAround(byte x, byte y)
	{
		int init_steps = un[1111 + pp_j] - un[1010 + pp_j];
		byte init_x = un_3[0][pp_j][un[1111 + pp_j] - 1];
		byte init_y = un_3[1][pp_j][un[1111 + pp_j] - 1];
		// This is reset so that only this detour's steps are compared with init_steps.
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
	
	void prepareRoute(int x1, int y1, int x2, int y2)
	{

		try
		{
			int cosin = x2 - x1;
			setOctant(cosin, y2 - y1);
			for (i = 0; i < 3; i++)
			{
				route_pos[i << 1] = (byte)x1;
				route_pos[(i << 1) + 1] = (byte)y1;
			}
			setRoute();
			// The lowest weight wins, and a tie keeps the lower index. 1000 is above any byte
			// weight.
			for (j = 1000, i = 0; i < 3; i++)
			{
				if (route_weight[i] < j)
				{
					j = route_weight[i];
					curr_route[0] = (byte)i;
				}
			}
			// The other two routes become the alternates for going around.
			curr_route[1] = (byte)((curr_route[0] + 1) % 3);
			curr_route[2] = (byte)((curr_route[0] + 2) % 3);
			cell_obst = ee_count = 0;
			// A non-positive weight leaves ee_count at 0, so there are no detours.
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
					// At most 10 entries are recorded, and the scan stops at the eleventh.
					if (ee_count >= 10) break;
					
					ee_on_route[0][0][ee_count] = (byte)((i == 0) ? x1 : routes[curr_route[0]][0][i - 1]);
					ee_on_route[0][1][ee_count] = (byte)((i == 0) ? y1 : routes[curr_route[0]][1][i - 1]);
					// This is -1 when the route enters an obstacle at its first cell.
					ee_on_route[0][2][ee_count] = (byte)(i - 1);
					// An x of -1 means no exit was found yet, and the restore loops skip such
					// entries.
					ee_on_route[1][0][ee_count] = -1; 
					ee_count++;
				} else if (cell_obst_prev != 0 && cell_obst == 0)
				{
					ee_on_route[1][0][ee_count - 1] = pr_x;
					ee_on_route[1][1][ee_count - 1] = pr_y;
					ee_on_route[1][2][ee_count - 1] = (byte)i;
					exit_back[ee_count - 1] = canv.map_back[pr_y][pr_x];
					// Each obstacle exit cell gets a distinct marker, (byte)(256 - n): -1 for the
					// first exit, -2 for the second. The original value is kept in exit_back, and
					// every caller must restore it before returning.
					canv.map_back[pr_y][pr_x] = (byte)(256 - ee_count);
				}
			}
		} catch (Exception e)
		{
		}
	}

}
