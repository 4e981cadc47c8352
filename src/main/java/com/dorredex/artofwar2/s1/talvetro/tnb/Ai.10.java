package com.dorredex.artofwar2.s1.talvetro.tnb;

// Battle AI: enemy checks, hash-grid searches for units and buildings, and fog clearing.
// Members used here but declared elsewhere in the class:
//   int calcFireDistance(int obj_index)
//   int calcFireOrient(int obj_index)
//   int calcFireOrientBu()
//   boolean checkFireOrient(int f_orient, int obj_index)
//   int putInConstraints(int value, int from, int to)
public class Ai
{
	byte bu_type_sight[];
	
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
	private byte[][][] hash ;
	private byte[][] hash_next;
	private short[][] un_type_scripts;
	private short[] funnel_type_spr;
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;
	private byte[][] un_data;
	private byte[][] fire_data;

	void setEnemy(int un_id, int obj_index, boolean warn_friends)
	{
		// When field 3 of the type is not positive, no target is stored, and only a slot-0 call
		// may alert friends.
		if (un_data[3][un[un_id + 2323]] <= 0) {
			if (obj_index == 0 && warn_friends)
				warnNearbyFriends(un[un_id + 0], un[un_id + 101], un_data[1][un[un_id + 2323]], (un_id - 1) / 50);
		} else {
			// Changing a weapon slot's target clears that slot's bit in the 2828 mask.
			if (obj_index > 0 && un[obj_index * 101 + 1919 + un_id] != ss_id)
				un[un_id + 2828] &= ~(1 << obj_index - 1);
			un[obj_index * 101 + 1919 + un_id] = (byte)ss_id;
			if (ss_id <= 100) {
				un[obj_index * 101 + 3131 + un_id] = ss_id > 0 ? un[ss_id + 3030] : un[-ss_id + 5858];
			}
			if (obj_index == 0) {
				un[un_id + 1717] = (byte)ss_x;
				un[un_id + 1818] = (byte)ss_y;
				un[un_id + 1111] = 0;
				un[un_id + 707] = un[un_id + 404];
				// Keeps the cached pp_u and pp_n in step when the unit being processed retargets.
				if (un_id == pp_j) {
					pp_u = un[pp_j + 1919] != 0 ? un_data[3][un[pp_j + 2323]] : 0;
					pp_n = calcFireDistance(0);
				}
				if (warn_friends)
					warnNearbyFriends(un[un_id + 0], un[un_id + 101], un_data[1][un[un_id + 2323]], (un_id - 1) / 50);
			}
		}
    }

	void fillHash() {
		int hashType, entryIndex, entryOffset;
		short dest_x, dest_y, dest_life;
		try {
			// Any exception ends the rebuild where it stands.
			for (hashType = 0; hashType < 5; hashType++)
				for (entryIndex = 0; entryIndex < 8; entryIndex++)
					for (entryOffset = 0; entryOffset < 8; entryOffset++)
						hash[hashType][entryIndex][entryOffset] = -1;
			for (hashType = 0; hashType < 4; hashType++) {
				dest_x = (short)(hashType < 2 ? 0 : 5252);
				dest_y = (short)(hashType < 2 ? 101 : 5353);
				dest_life = (short)(hashType < 2 ? 1616 : 5454);
				for (entryIndex = misc_data[misc_data_off[10] + hashType]; entryIndex <= misc_data[misc_data_off[11] + hashType]; entryIndex++)
					if ((un[dest_life + entryIndex] + 1 & 0xff) > 1) {
						int cellX = un[dest_x + entryIndex] >> 4;
						int cellY = un[dest_y + entryIndex] >> 4;
						entryOffset = entryIndex - misc_data[misc_data_off[10] + hashType];
						hash_next[hashType][entryOffset] = hash[hashType][cellY][cellX];
						// Entries are pushed at the head. hash_next points to the previous head
						// and -1 ends a chain. Offsets count from the list's first id in
						// misc_data.
						hash[hashType][cellY][cellX] = (byte)entryOffset;
					}
			}
        } catch (Exception e) { }
	}

	void addToHash(int un_id) {
		int clan, cellX, cellY, entryOffset;
		if (un_id > 0) {
			clan = (un_id - 1) / 50;
			cellX = un[un_id + 0] >> 4;
			cellY = un[un_id + 101] >> 4;
		} else {
			un_id *= -1;
			clan = (un_id - 1) / 50 + 2;
			cellX = un[un_id + 5252] >> 4;
			cellY = un[un_id + 5353] >> 4;
		}
		entryOffset = un_id - misc_data[misc_data_off[10] + clan];
		hash_next[clan][entryOffset] = hash[clan][cellY][cellX];
		hash[clan][cellY][cellX] = (byte)entryOffset;
	}

	/**
	 * The cell comes from the current coordinates, so erase before changing a position and add
	 * back after it.
	 */
	void eraseFromHash(int un_id) {
		int clan, cellX, cellY, entryOffset;
		if (un_id > 0) {
			clan = (un_id - 1) / 50;
			cellX = un[un_id + 0] >> 4;
			cellY = un[un_id + 101] >> 4;
		} else {
			un_id *= -1;
			clan = (un_id - 1) / 50 + 2;
			cellX = un[un_id + 5252] >> 4;
			cellY = un[un_id + 5353] >> 4;
		}
		entryOffset = un_id - misc_data[misc_data_off[10] + clan];
		// If the entry heads its cell chain, the head is replaced directly. Otherwise its
		// predecessor is relinked. If it is in neither, only its own link is cleared.
		if (hash[clan][cellY][cellX] != entryOffset) {
			for (int entryIndex = hash[clan][cellY][cellX]; entryIndex != -1; entryIndex = hash_next[clan][entryIndex]) {
				if (hash_next[clan][entryIndex] == entryOffset) {
					hash_next[clan][entryIndex] = hash_next[clan][entryOffset];
					break;
				}
			}
		} else
			hash[clan][cellY][cellX] = hash_next[clan][entryOffset];
		hash_next[clan][entryOffset] = -1;
	}

	void checkEnemy()
	{
		int cen_radius, hash_limit;
		if (un_data[3][un[pp_j + 2323]] > 0)
			for (cen_i = 0; cen_i < 4; cen_i++)
				if (
					(cen_i != 0 || un[pp_j + 1515] <= 0 && (un[pp_j + 1919] <= 0 || un[pp_j + 1919] > 100 || pp_n > pp_u)) &&
					(cen_i <= 0 || misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + cen_i - 1] != -1 && (un[pp_j + 1919] == 0 || un[pp_j + 1919] != un[cen_i * 101 + 1919 + pp_j]) && (un[pp_j + 1919] != 0 || un[cen_i * 101 + 1919 + pp_j] <= 0))
				) {
					// A weapon slot holding an id above 100 while the main slot holds 1..100 is
					// dropped before searching.
					if (cen_i > 0 && un[pp_j + 1919] != 0 && un[pp_j + 1919] <= 100 && un[cen_i * 101 + 1919 + pp_j] > 100) {
						un[pp_j + 2828] &= ~(1 << cen_i - 1);
						un[cen_i * 101 + 1919 + pp_j] = 0;
					}
					if (
						cen_i <= 0 || un[pp_j + 1919] == 0 || pp_n > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + cen_i - 1]] || un[pp_j + 1414] != 0 && !checkFireOrient(calcFireOrient(0), cen_i)
					) {
						// A slot that already holds a unit id 1..100 searches only units.
						if (un[cen_i * 101 + 1919 + pp_j] != 0 && un[cen_i * 101 + 1919 + pp_j] <= 100)
							hash_limit = 2;
						else
							hash_limit = 4;
						// Mask 0x1c000 holds bits 14 to 16, so those unit types use only field 3
						// as the main radius.
						if (cen_i == 0 && (0x1c000 & 1 << un[pp_j + 2323]) == 0)
							cen_radius = Math.max(un_data[1][un[pp_j + 2323]], un_data[3][un[pp_j + 2323]]);
						else if (cen_i > 0)
							cen_radius = fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + cen_i - 1]];
						else
							cen_radius = un_data[3][un[pp_j + 2323]];
						initHashBounds(un[pp_j + 0], un[pp_j + 101], cen_radius);
						// Starting at pp_i ^ 1 and stepping by 2 visits the opposite clan's unit
						// list, then, with limit 4, its building list.
						for (ce_i = pp_i ^ 1; ce_i < hash_limit; ce_i += 2) {
							ce_l = ce_i;					
							if (findInHash(un[pp_j + 0], un[pp_j + 101], 0, cen_radius, un_data[3][un[pp_j + 2323]])) {
								setEnemy(pp_j, cen_i, true);
								break;
							}
						}
					} else {
						// Otherwise the weapon shares the main target, and its bit is cleared only
						// if that target differs.
						if (un[cen_i * 101 + 1919 + pp_j] != un[pp_j + 1919])
							un[pp_j + 2828] &= ~(1 << cen_i - 1);
						un[cen_i * 101 + 1919 + pp_j] = un[pp_j + 1919];
						un[cen_i * 101 + 3131 + pp_j] = un[pp_j + 3131];
					}
				}
	}

	void checkEnemyBu(byte bu_w_type)
	{
		int cen_radius = fire_data[1][bu_w_type];

		initHashBounds(un[pp_j + 5252], un[pp_j + 5353], cen_radius);
		for (ce_i = pp_i ^ 1; ce_i < 4; ce_i += 2) {
			ce_l = ce_i;					
			if (findInHash(un[pp_j + 5252], un[pp_j + 5353], -1, cen_radius, 0)) {
				un[pp_j + 5757] = (byte)ss_id;
				un[pp_j + 5959] = ss_id > 0 ? un[ss_id + 3030] : un[-ss_id + 5858];
				un[pp_j + 7070] = (byte)calcFireOrientBu();
				break;
			}
		}
	}

	void warnNearbyFriends(byte x, byte y, int radius, int clan)
	{
		initHashBounds(x, y, radius);
		ce_l = clan;					
		// Mode 1 alerts idle units of this clan. It calls setEnemy with warn_friends false, so
		// alerts do not cascade.
		findInHash(x, y, 1, radius, 0);
	}

	void initHashBounds(byte x, byte y, int sight)
	{
		ce_q = 127;
		// Cells are 16 wide on an 8 by 8 grid. For example, x 40 with sight 20 spans cells 1 to 3,
		// and negative values clamp to 0.
		ce_x1 = putInConstraints(x - sight >> 4, 0, 7);
		ce_x2 = putInConstraints(x + sight >> 4, 0, 7);
		ce_y1 = putInConstraints(y - sight >> 4, 0, 7);
		ce_y2 = putInConstraints(y + sight >> 4, 0, 7);
	}

	boolean findInHash(byte x, byte y, int enemy, int radius, int undergo)
	{
		short dest_x, dest_y, dest_life;

		int unit_priority = -1;

		dest_x = (short)(ce_l < 2 ? 0 : 5252);
		dest_y = (short)(ce_l < 2 ? 101 : 5353);
		dest_life = (short)(ce_l < 2 ? 1616 : 5454);
		// With enemy 1 the id already found by the caller is kept, so every friend alerted through
		// setEnemy gets that same target.
		if (enemy != 1)
			ss_id = 0;
		for (ce_j = ce_x1; ce_j <= ce_x2; ce_j++)
			for (ce_k = ce_y1; ce_k <= ce_y2; ce_k++)
				for (ce_m = hash[ce_l][ce_k][ce_j]; ce_m >= 0; ce_m  = hash_next[ce_l][ce_m]) {
					ce_n = ce_m + misc_data[misc_data_off[10] + ce_l];
					// For a building, the point is the searcher position clamped into its
					// footprint, i.e. the footprint tile nearest to the searcher.
					ce_x = ce_l >= 2 ? putInConstraints(x, un[ce_n + 6363], un[ce_n + 6363] + canv.arr_i_byte[18][un[ce_n + 5656]] - 1) : un[ce_n + dest_x];
					ce_y = ce_l >= 2 ? putInConstraints(y, un[ce_n + 6464], un[ce_n + 6464] + canv.arr_i_byte[19][un[ce_n + 5656]] - 1) : un[ce_n + dest_y];
					// skip targets hidden by the fog
					if (!(canv.PORT_FOG >= 2 || (canv.dark_fog[1][ce_x >> 5][ce_y] >> (ce_x & 31) & 1) != 0) || !(canv.PORT_FOG != 2 || (canv.dark_fog_cast[ce_x >> 5][ce_y] >> (ce_x & 31) & 1) != 0))
						continue;
					ce_dx = ce_x - x;
					ce_dy = ce_y - y;
					// The table is a 31 by 31 grid of offsets -15..15. The top five bits hold the
					// distance and the low three the orientation. An offset outside that range
					// reads as -15.
					ce_r = (misc_data[misc_data_off[4] + (ce_dy >= -15 && ce_dy <= 15 ? ce_dy + 15 : 0) * 31 + (ce_dx >= -15 && ce_dx <= 15 ? ce_dx + 15 : 0)] & 255) >> 3;
					if (enemy <= 0) {
						if ((un[ce_n + dest_life] + 1 & 0xff) > 1 && ce_r <= radius && (enemy < 0 || cen_i == 0 || un[pp_j + 1414] == 0 || checkFireOrient(misc_data[misc_data_off[4] + (ce_dy + 15) * 31 + 15 + ce_dx] & 7, cen_i))) {
							// Re-ranks the distance so that distance 2 scores best and adjacent
							// targets score worst. With radius 5, distances 0, 1, 2, 3 and 5
							// become 4, 5, 0, 1 and 3.
							ce_r = (ce_r + radius - 1) % (radius + 1);
							int aim_weight;
							if (ce_l < 2)
								aim_weight = misc_data[misc_data_off[42] + un[ce_n + 2323]];
							else if (misc_data[misc_data_off[60] + un[ce_n + 5656]] >= 0)
								aim_weight = 1;
							else
								aim_weight = 0;
							if (aim_weight > unit_priority || ce_r < ce_q && aim_weight == unit_priority) {
								ce_q = ce_r;
								unit_priority = aim_weight;
								// With undergo above 1, a building target uses its stored origin
								// instead of that nearest point.
								ss_x = ce_l >= 2 && undergo > 1 ? un[ce_n + dest_x] : ce_x;
								ss_y = ce_l >= 2 && undergo > 1 ? un[ce_n + dest_y] : ce_y;
								// Unit lists 0 and 1 give a positive id and building lists 2 and 3
								// a negative one. With ce_l 3 this is 1 - 2 = -1 times the index.
								ss_id = ce_n * (1 - (ce_l & 0xfe));
							}
						}
					} else if (enemy == 1) {
						if (ce_r <= radius && un[ce_n + 1515] <= 0 && un[ce_n + 1919] == 0 && (un[ce_n + 2929] & 96) == 0)
							setEnemy(ce_n, 0, false);
					} else if (ce_r <= radius) {
						ss_id += un[ce_n + 1616];
						if (ss_id >= enemy)
							return true;
					}
				}
		// True only when a search with enemy at or below 0 lowered ce_q from 127. Mode above 1
		// returns true only once the summed 1616 values reach enemy.
		return enemy <= 1 && ce_q < 127;
	}

	void clearFog()
	{
		if (!canv.cheat_map_open) {
			int fogI, fogJ;
			for (fogI = 0; fogI < 4; fogI++)
				for (fogJ = 0; fogJ < 128; fogJ++)
					canv.dark_fog[1][fogI][fogJ] = 0;
			for (fogJ = canv.own_clan * 50 + 1; fogJ <= (canv.own_clan + 1) * 50; fogJ++)
				if (un[fogJ + 1616] != 0)
					clearFogArea(un[fogJ + 0], un[fogJ + 101], un_data[1][un[fogJ + 2323]]);
			// Enemy units with any of the low three 2828 bits set reveal only their own tile.
			for (fogJ = (canv.own_clan ^ 1) * 50; fogJ <= ((canv.own_clan ^ 1) + 1) * 50; fogJ++)
				if (un[fogJ + 1616] != 0 && (un[fogJ + 2828] & 7) != 0)
					clearFogArea(un[fogJ + 0], un[fogJ + 101], 0);
			for (fogJ = canv.own_clan * 50 + 1; fogJ <= (canv.own_clan + 1) * 50; fogJ++)
				if (un[fogJ + 5454] != 0)
					clearFogArea(un[fogJ + 5252], un[fogJ + 5353], bu_type_sight[un[fogJ + 5656]]);
			for (fogJ = (canv.own_clan ^ 1) * 50; fogJ <= ((canv.own_clan ^ 1) + 1) * 50; fogJ++)
				if (un[fogJ + 5454] != 0 && un[fogJ + 5757] != 0)
					clearFogRect(un[fogJ + 6363], un[fogJ + 6464], canv.arr_i_byte[18][un[fogJ + 5656]], canv.arr_i_byte[19][un[fogJ + 5656]]);
			if (fog_open_tick >= 0) {
				clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
				fog_open_tick++;
				// The spot reveal lasts 13 calls, ticks 0 to 12, after which -1 switches it off.
				if (fog_open_tick >= 13) fog_open_tick = -1;
			}
			// Layer 1 holds what is seen this frame. OR-ing it into layer 0 keeps everything ever
			// seen uncovered.
			for (fogI = 0; fogI < 4; fogI++)
				for (fogJ = 0; fogJ < 128; fogJ++)
					canv.dark_fog[0][fogI][fogJ] |= canv.dark_fog[1][fogI][fogJ];
		}
	}

	void clearFogArea(int init_x, int init_y, int radius)
	{
		for (cfa_i = 0; cfa_i <= (radius << 1); cfa_i++)
			if (init_y - radius + cfa_i >= 0) {
				if (init_y - radius + cfa_i >= map_h) return;
				// Row widths come from two misc_data tables, are capped at 2r+1 and are centred on
				// init_x.
				cfa_l = Math.min(misc_data[misc_data_off[6] + 15 - radius + cfa_i] - misc_data[misc_data_off[7] + radius], (radius << 1) + 1);
				clearFogLine(init_x - (cfa_l >> 1), init_y - radius + cfa_i, cfa_l);
			}
	}

	void clearFogRect(int init_x, int init_y, int w, int h)
	{
		for (cfa_i = 0; cfa_i < h; cfa_i++)
			if (cfa_i + init_y >= 0) {
				if (cfa_i + init_y >= map_h) return;
				clearFogLine(init_x, cfa_i + init_y, w);
			}
	}

	void clearFogLine(int init_x, int init_y, int length)
	{
		int mask = (1 << length) - 1;
		for (cfa_j = 0; cfa_j < 4; cfa_j++) {
			cfa_k = 0;
			if (init_x >= cfa_j << 5) {
				if (init_x < (cfa_j + 1) << 5) {
					// Word j covers columns 32j..32j+31. With x 30 and length 5, word 0 gets bits
					// 30-31 and word 1 gets mask >> 2, which is columns 32..34.
					cfa_k = mask << init_x - (cfa_j << 5);
				}
			} else if (init_x + length >= cfa_j << 5) {
				cfa_k = mask >> (cfa_j << 5) - init_x;
			}
			if (cfa_k != 0) {
				if (canv.PORT_FOG < 2)
					canv.dark_fog[fog_layer][cfa_j][init_y] |= cfa_k;
				else
					canv.dark_fog_cast[cfa_j][init_y] |= cfa_k;
			}
		}
	}

	short getScen(int x, int y) {
		return un_type_scripts[x][y];
	}

	short getFunnel(int a) {
		return funnel_type_spr[a];
	}
}
