package com.dorredex.artofwar2.s2.talvetro.tnb;

// Enemy search through the spatial hash, fog-of-war clearing and a few small accessors.
public class Ai {
	byte[] bu_type_sight;
	private int ce_dx;
	private int ce_dy;
	private int ce_i;
	private int ce_j;
	private int ce_k;
	private int ce_l;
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
	private byte fog_layer;
	byte fog_open_radius;
	byte fog_open_tick;
	byte fog_open_x;
	byte fog_open_y;
	byte map_h;
	int pp_i;
	int pp_j;
	int pp_n;
	int pp_u;
	private int ss_id;
	private int ss_x;
	private int ss_y;
	private byte[][][]hash;
	private byte[][]hash_next;
	private short[][]un_type_scripts;
	private short[]funnel_type_spr;
	GreatCanvas canv;
	private byte[]misc_data;
	private short[]misc_data_off;
	private byte[]un;
	private byte[][]un_data;
	private byte[][]fire_data;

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
			un[3131+obj_index*101+un_id] = (byte)(ss_id > 0 ? un[3030+ss_id] : un[5858-ss_id]);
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
				un[5959+pp_j] = (byte)(ss_id > 0 ? un[3030+ss_id] : un[5858-ss_id]);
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
