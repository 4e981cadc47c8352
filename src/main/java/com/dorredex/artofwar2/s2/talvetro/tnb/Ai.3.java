package com.dorredex.artofwar2.s2.talvetro.tnb;
import java.util.Random;

/**
 * Per-tick unit behaviour and path finding. The fields a, b, c, d, i, j and k are shared scratch,
 * so calls here overwrite each other's values; goAround and mergeRoutes read i as the current
 * obstacle entry.
 */
public class Ai { 
	private int a, b, c, d, i, j, k;
	private int ce_l;
	byte curr_dir, curr_octant;
	byte ee_count;
	int explosion;
	byte map_h, map_w;
	int pp_i, pp_j, pp_k, pp_n, pp_u;
	Random rand_;
	Render rend;
	byte un_3[][][];
	byte unit_regeneration[][];
	byte route_pos[], route_weight[], route_length[];
	byte routes[][][];
	byte curr_route[];
	byte ee_on_route[][][];
	byte way_length[];
	private boolean gone_around[];
	private boolean walls_are_obstacle;
	GreatCanvas canv;
	private byte misc_data[];
	private short misc_data_off[];
	private short mish_data[], mish_data_off[];
	private byte un[];
	private byte un_data[][], fire_data[][];
	private short map_dynamic[][];
	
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
    
}
