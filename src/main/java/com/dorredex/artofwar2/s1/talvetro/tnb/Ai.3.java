package com.dorredex.artofwar2.s1.talvetro.tnb;

import java.util.Random;

// Battle AI: route building, obstacle checks, per-unit turn handling and movement.
public class Ai {
	byte map_w;
	byte map_h;
	Render rend;
	byte[][][] un_3; 							//target coords
	private byte[][] un_data;
	private short[][] map_dynamic;		//battle map content
	GreatCanvas canv;

	private byte[][] fire_data; // 2 - reloading time
	private short[] mish_data;
	private short[]	mish_data_off;
	private short[] misc_data_off;
	private byte[] misc_data;
	byte[][] unit_regeneration;

	private byte[] un;
	int pp_i, pp_j, pp_k, pp_n, pp_u, explosion;
	private int ce_l;

	private int a;
	private int b;
	private int c;
	private int d;
	private int i;
	private int j;
	private int k;

	Random rand_;

	//pathfinding ----------------------------------------------

	byte route_pos[];
	byte route_weight[];
	byte route_length[];
	private boolean[] gone_around;
	private boolean walls_are_obstacle;
	/**
	 * Returns 0 when the tile can be entered and 1 when it blocks. Passable tiles: the unit's own
	 * tile, tiles still dark in fog for the own clan, holes 121..123, and values inside the enemy
	 * clan's mish_data range unless walls_are_obstacle is set. An enemy unit's tile is passable
	 * only when its type is in mask 16447 and the mover's type is in mask 16256.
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
	byte[] way_length;
	byte curr_octant;
	byte curr_route[];
	byte routes[][][];
	byte ee_count;
	byte ee_on_route[][][];
	/**
	 * Sets bit 4 when dir_a > 0, bit 2 when dir_b > 0, and bit 1 when |dir_a| > |dir_b|. For
	 * example 5 and -2 give octant 5 and way_length {3,2}: 5 steps in all, the larger distance.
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
	 * route_pos must hold the start point of all three routes before the call, because steps are
	 * added onto it. The weight counts blocking tiles, and empty tiles skip checkObstacle.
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
		// The ratio of the two step counts is scaled by 50. way_length {3,2} gives c = 75 and the
		// step order 0,1,0,0,1. With no second-kind steps c is huge, so only first-kind steps are
		// taken.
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

	void goAround() {
		// Any exception, such as an index outside the map or the route arrays, ends the search
		// silently and leaves the routes as far as they were built.
		try{
			c = 1;
			// i selects the ee_on_route entry being bypassed, and setRoute and mergeRoutes both
			// overwrite i.
			for(a = 1; a < 3; ++a) {
				d = curr_route[a];

				route_length[d] = 0;
				gone_around[a-1] = false;

				curr_dir = misc_data[(misc_data_off[2]+
						routes[curr_route[0]][0][ee_on_route[0][2][i]+1]-ee_on_route[0][0][i]+
						(routes[curr_route[0]][1][ee_on_route[0][2][i]+1]-ee_on_route[0][1][i])*3+4)];

				route_pos[d*2] = ee_on_route[0][0][i];
				route_pos[d*2+1] = ee_on_route[0][1][i];

				for(j=0; j<50; ++j) {
					for(b=0; b<8; ++b) {
						byte ga_x = (byte) (route_pos[d*2]+misc_data[(misc_data_off[1]+ curr_dir)]);
						byte ga_y = (byte) (route_pos[d*2+1]+misc_data[(misc_data_off[1]+ 8 + curr_dir)]);
						byte obstacle = (ga_x < map_w && ga_y < map_h && ga_x >= 0 && ga_y >= 0) ? (map_dynamic[ga_y][ga_x] == 0 ? 0 : checkObstacle(ga_x, ga_y))/*fog of war*/ : 2;
						k = obstacle;

						if(obstacle == 2) {
							// 130 is above 127, so it also stops the outer step loop.
							j = 130;
							break;
						} else if(k != 0) {
							curr_dir = (byte) ((curr_dir+c)&7);
							continue;
						}

						if((curr_dir&1) > 0) {	// if diagonal
							ga_x = canv.map_back[route_pos[d*2+1]+misc_data[(misc_data_off[1]+8+((curr_dir+c)&7))]][route_pos[d*2]+misc_data[(misc_data_off[1]+((curr_dir+c)&7))]];

							//diag route to hole is skipped
							if(ga_x < -i && ga_x >= -10) {	// abandoned wall
								// A map_back value v in -10..-(i+1) stores ee_on_route entry
								// -(v+1), so only entries after i are accepted. For example v = -4
								// with i = 2 gives weight 3, which mergeRoutes later uses as an
								// entry index.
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

					// Turning back two steps against the search sense keeps the trace hugging the
					// obstacle.
					curr_dir = (byte) ((curr_dir-c*2)&7);
				}

				// The second detour follows the obstacle in the opposite rotation.
				c *= -1;
			}

		} catch (Exception ex) {

		}
	}
	byte curr_dir;

	void mergeRoutes(boolean normal) {
		// Puts the detour to use in curr_route[1]. That is the second detour when the first
		// reached no wall, or when the first is longer and the second reached one too.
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
		// The merge is built in curr_route[2]: the main route up to and including the obstacle
		// index, then the detour, capped at 50.
		route_length[curr_route[2]] = (byte) (ee_on_route[0][2][i]+1);

		for(a = 0; (a <= route_length[curr_route[1]]) && (a + route_length[curr_route[2]] < 50); ++a) {
			routes[curr_route[2]][0][a+route_length[curr_route[2]]] = routes[curr_route[1]][0][(a)];
			routes[curr_route[2]][1][a+route_length[curr_route[2]]] = routes[curr_route[1]][1][(a)];
		}
		route_length[curr_route[2]] = (byte) putInConstraints((route_length[curr_route[2]]+route_length[curr_route[1]]), 0, 50);

		// The swap makes the merged route the main one.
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

			// i moves to the entry the detour reached, so the bypassed entries are skipped.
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
		// Offsets beyond ±15 on either axis give 255. Others read a 31x31 table centred on the
		// unit as an unsigned byte; dx = 2, dy = -1 reads entry 451.
		return (cod_dx < -15 || cod_dy < -15 || cod_dx > 15 || cod_dy > 15) ?
				255 : (misc_data[(misc_data_off[4]+(cod_dy+15)*31+15+cod_dx)])&255;
	}

	void performPeople() {
		// boom_tick resets every 30 ticks, global AI runs every 10, and fog clears every 4.
		if(canv.global_tick%30 == 0)
			rend.boom_tick = 0;

		if(canv.global_tick%10 == 0)
			if(canv.gai_clan >= 0) performGAI();

		if(canv.PORT_FOG < 2 && ((canv.global_tick&3) == 0)) clearFog();

		for(pp_i=0; pp_i<2; ++pp_i) {
			// Clan 0 owns ids 1..50 and clan 1 owns ids 51..100. un keeps each field in a slice of
			// 101 bytes, so field n of unit id is at n*101+id.
			for(pp_j=pp_i*50+1; pp_j<=(pp_i+1)*50; ++pp_j)
				if(un[pp_j+1616] != 0) {							//if unit exists

					processScenario();

					if(un[pp_j+1616] > 0) {						// if unit is alive

						//stage 1: overall scanning
						if(un[pp_j+1616] < misc_data[(misc_data_off[42]+un[pp_j+2323])] && (canv.global_tick%unit_regeneration[pp_i][(16447>>un[pp_j+2323] & 1)] == pp_j%unit_regeneration[pp_i][(16447>>un[pp_j+2323] & 1)])) ++un[pp_j+1616];

						explosion = -1;

						if(pp_i != canv.own_clan)
							performPeople1();

						for(pp_k=0; pp_k<3; ++pp_k) {
							//reloading (1)
							if(misc_data[misc_data_off[34]+(un[pp_j+2323]*3)+pp_k] >= 0 && (un[pp_k*101+2525+pp_j] > 0 || (un[pp_j+2828]&(1<<pp_k)) != 0)) {
								// The reload counter wraps to 0 after fire_data[2] ticks. It only
								// runs while nonzero or while bit pp_k of field 28 is set.
								un[(pp_k*101+2525+pp_j)] = (byte) ((un[pp_k*101+2525+pp_j]+1)%
										fire_data[2][misc_data[(misc_data_off[34]+(un[pp_j+2323]*3)+pp_k)]]);

								// For weapons in mask 1011, a coin flip at the count from
								// misc_data[46] resets the reload early.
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

	void performPeople1() {
		// A negative value resets to 0 once the unit's tile is lit, and always when PORT_FOG > 2.
		if(un[pp_j+5151] < 0) {	//scout timeout
			if(canv.PORT_FOG < 2 && (canv.dark_fog[1][un[pp_j+0]>>5][un[pp_j+101]]>>(un[pp_j+0]&31)&1) != 0)
				un[pp_j+5151] = 0;
			if(canv.PORT_FOG == 2 && (canv.dark_fog_cast[un[pp_j+0]>>5][un[pp_j+101]]>>(un[pp_j+0]&31)&1) != 0)
				un[pp_j+5151] = 0;
			if(canv.PORT_FOG > 2)
				un[pp_j+5151] = 0;
		} else {
			// Past the limit the counter grows only while the tile is dark. As a byte it wraps
			// negative after 127 and then lands in the reset branch.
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

	void performPeople2() {
		if(un[pp_j+1414] == 0) {
			if(un[pp_j+404] != un[pp_j+707])
				rotateUnit(0);

			else {
				un[pp_j+1414] = 3;
				un[pp_j+1313] = 0;

				// On reaching the facing, state becomes 3. The heading resets to 0 for types
				// outside mask 16447, or to field 5 for types in mask 114688.
				if((16447>>un[pp_j+2323]&1) == 0)
					un[pp_j+707] = un[pp_j+404] = 0;
				else {
					if((114688>>un[pp_j+2323]&1) != 0)
						un[pp_j+707] = un[pp_j+404] = un[pp_j+505];
				}
			}
		}

		// Turrets 1 and 2 follow the body heading; slots with a negative misc_data[32] entry are
		// skipped.
		for(pp_k = 1; pp_k < 3; ++pp_k) {
			if(misc_data[(misc_data_off[32]+(un[pp_j+2323]*3)+pp_k)] < 0) continue;
			if(un[pp_j+404] != un[(pp_j+pp_k*101+404)]) {
				un[(pp_j+pp_k*101+707)] = un[pp_j+404];
				rotateUnit((int)pp_k);
			}
		}
	}

	/**
	 * Returns true when the unit enters siege mode, so the caller skips movement this tick.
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
			if((pp_n > un_data[((1<<un[pp_j+2323] & 114688) == 0 ? 1 : 3)][un[pp_j+2323]])
					|| (un[pp_j+1919] == 0 || un[pp_j+1919] > 100)) {

				if((1<<un[pp_j+2323] & 114688) != 0) {
					un[pp_j+2929] |= 32;
				}
			} else if((misc_data[misc_data_off[52]+un[pp_j+2323]] >= 0)//if (have a target)
					&& (mish_data[mish_data_off[4]+un[pp_j+2323]] > 1))	{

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

		// Recalculates the path once it is used up while the target is not yet reached and is
		// outside pp_u. Arguments are passed y before x.
		if(un[pp_j+1010] >= un[pp_j+1111]
				&& ((un[pp_j+0] != un[pp_j+1717]) || (un[pp_j+101] != un[pp_j+1818]))
				&& pp_n > pp_u)
			calcWalledPath(un[pp_j+101], un[pp_j+0], un[pp_j+1818],un[pp_j+1717]);
		return false;
	}

	/**
	 * Returns true when the next tile blocks and thinkOfObstacle has handled it, in which case the
	 * caller skips performPeople5.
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

		if(un[pp_j+404] == un[pp_j+707])
			un[pp_j+707] = misc_data[(misc_data_off[3]+(un_3[0][pp_j][un[pp_j+1010]] - un[pp_j+0] +1)*3 + un_3[1][pp_j][un[pp_j+1010]] - un[pp_j+101] + 1)];

		if(un[pp_j+404] != un[pp_j+707])
			rotateUnit(0);

		if(un[pp_j+404] == un[pp_j+707]) {
			// unit gets to new location direct
			if(dyn_next == 0 || (dyn_next >= 121 && dyn_next <= 123)) {			// empty tile
				// Keeps the tile's former content in field 50 and reserves the tile with 127.
				un[pp_j+5050] = (byte) dyn_next;
				map_dynamic[un_3[1][pp_j][un[pp_j+1010]]][un_3[0][pp_j][un[pp_j+1010]]] = (short) (127);
			}

			un[pp_j+1010] += 1;

			un[pp_j+2828] |= 16;
			processWalk();
		}
		return false;
	}

}
