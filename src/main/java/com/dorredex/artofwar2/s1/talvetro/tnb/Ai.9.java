package com.dorredex.artofwar2.s1.talvetro.tnb;

public class Ai {
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;
	private byte[][] un_data;
	private byte[][] fire_data;
	byte[] un_types_curr;
	byte[] bu_types_curr;
	private short[][] map_dynamic;
	byte[][] unit_regeneration;
	byte[] bu_armor;
	long upgrades_allowed;
	long upgrades_forbidden;
	GreatCanvas canv;
	Render rend;
	int pp_j;
	int pp_i;
	private int i;
	byte[] bank_income;
	byte[] un_kill_bonus;
	byte gai_mine_count;
	byte[] bu_counter_limit;
	byte[] powerplant_energy_supply;
	int pp_n;
	int pp_u;

	boolean checkDestination(int obj_index) {
		int f_orient = 0, dest_x, dest_y, dest_life, dest_add_id;
		if (obj_index > 0) {
			f_orient = calcFireOrient(obj_index);
		}
		// Slot 0 is the main target and slots 1 to 3 are weapon targets. Positive values are
		// units, negative values are buildings, and values above 100 are special markers handled
		// below.
		int dest_obj = un[pp_j + obj_index * 101 + 1919];
		// positive targets are units, negative ones are buildings
		dest_x = (dest_obj > 0) ? 0 : 5252;
		dest_y = (dest_obj > 0) ? 101 : 5353;
		dest_life = (dest_obj > 0) ? 1616 : 5454;
		dest_add_id = (dest_obj > 0) ? 3030 : 5858;
		dest_obj = Math.abs(dest_obj);
		int dest_dist_origin = calcObjDistance(un[pp_j + 0], un[pp_j + 101]) >> 3;
		boolean dest_xy_in_sight = (dest_dist_origin <= un_data[1][un[pp_j + 2323]]);
		int dest_dist = calcFireDistance(obj_index);
		boolean dest_in_sight = (dest_dist <= un_data[1][un[pp_j + 2323]]);
		if (obj_index == 0 && dest_in_sight) {
			// A unit target in sight has its position copied into 1717/1818. Since dest_obj is
			// already absolute, 126 and 127 are excluded here.
			if (dest_obj <= 100 && dest_x == 0) {
				un[pp_j + 1717] = un[dest_x + dest_obj];
				un[pp_j + 1818] = un[dest_y + dest_obj];
			}
			pp_u = un_data[3][un[pp_j + 2323]];
		}
		if (obj_index == 0 && dest_in_sight)
			pp_n = dest_dist;
		if (un[pp_j + 1919] == 127 && obj_index > 0
				&& dest_dist > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]) {
			// The bit obj_index-1 of un[pp_j + 2828] is the per-weapon flag. All three clears are
			// needed, or a stale 127 target stays set.
			un[pp_j + 2828] &= ~(1 << (obj_index - 1));
			un[pp_j + 1515] = 0;
			un[pp_j + obj_index * 101 + 1919] = un[pp_j + 1919] = 0;
			return false;
		} else if (dest_obj == 126 && (obj_index > 0
				&& dest_dist > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]
				|| map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] < 1001
				|| map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] > 1200) || dest_obj <= 100
				&& (((un[dest_life + dest_obj] + 1 & 0xff) <= 1
				|| un[obj_index * 101 + 3131 + pp_j] != un[dest_add_id + dest_obj])
				&& (dest_in_sight || un[pp_j + 1515] <= 0) || dest_xy_in_sight && !dest_in_sight || (obj_index > 0
				|| (0x1c000 & 1 << un[pp_j + 2323]) != 0) && (dest_dist > (obj_index > 0
				? fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]
				: un_data[3][un[pp_j + 2323]]) || dest_dist <= (65536 >> un[pp_j + 2323] & 1))
				|| obj_index > 0 && un[pp_j + 1414] == 1 && !checkFireOrient(f_orient, obj_index))) {
			if (obj_index > 0)
				un[pp_j + 2828] &= ~(1 << (obj_index - 1));
			else {
				// Dropping the main target parks the destination on the unit's own cell and zeroes
				// pp_n and pp_u.
				un[pp_j + 1515] = 0;
				un[pp_j + 1111] = 0;
				un[pp_j + 1717] = un[pp_j + 0];
				un[pp_j + 1818] = un[pp_j + 101];
				pp_n = 0;
				pp_u = 0;
			}
			un[pp_j + obj_index * 101 + 1919] = 0;
			return false;
		}
		if (obj_index != 0) {
			// While the flag is clear, only the value at 707 turns. The flag is set once 404
			// already equals it, and after that both follow f_orient together.
			if ((un[pp_j + 2828] & (1 << (obj_index - 1))) == 0) {
				un[pp_j + (obj_index - 1) * 101 + 707] = (byte) f_orient;
				if (un[pp_j + (obj_index - 1) * 101 + 404] == un[pp_j + (obj_index - 1) * 101 + 707]) {
					un[pp_j + 2828] |= 1 << (obj_index - 1);
				}
			} else {
				un[pp_j + (obj_index - 1) * 101 + 404] = un[pp_j + (obj_index - 1) * 101 + 707] = (byte) f_orient;
				// Mask 0x403f covers types 0 to 5 and 14. With type < 14, only types 0 to 5 also
				// turn the body.
				if ((1 << un[pp_j + 2323] & 0x403f) != 0 && un[pp_j + 1414] == 0
						&& un[pp_j + 2323] < 14) {
					un[pp_j + 707] = un[pp_j + 404] = (byte) f_orient;
				}
			}
		}
		return true;
	}

	void checkDestinationBu(byte bu_w_type) {
		int dest_obj = un[pp_j + 5757];
		short dest_life, dest_add_id;
		dest_life = (dest_obj > 0) ? (short) 1616 : (short) 5454;
		dest_add_id = (dest_obj > 0) ? (short) 3030 : (short) 5858;
		dest_obj = Math.abs(dest_obj);
		// This uses the same dead-or-replaced test as units, plus weapon range. Failing any check
		// clears the building's target.
		if ((un[dest_life + dest_obj] + 1 & 0xff) <= 1
				|| un[pp_j + 5959] != un[dest_add_id + dest_obj]
				|| calcFireDistanceBu() > fire_data[1][bu_w_type]) {
			un[pp_j + 5757] = 0;
			return;
		}
		un[pp_j + 7070] = (byte) calcFireOrientBu();
	}

	int calcFireDistance(int obj_index) {
		byte obj_curr = un[obj_index * 101 + 1919 + pp_j];
		// For a building target hit by a weapon of kind 3, own x is clamped into the building's
		// extent. For example, with the building at 10 and extent 3, a unit at x=20 aims at 12.
		int dx = (obj_index != 0 && obj_curr <= 100
				? obj_curr > 0 ? un[obj_curr + 0]
				: misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] != 3
				? un[-obj_curr + 5252]
				: putInConstraints(un[pp_j + 0], un[-obj_curr + 6363],
						un[-obj_curr + 6363] + canv.arr_i_byte[18][un[-obj_curr + 5656]] - 1)
				: un[pp_j + 1717])
				- un[pp_j + 0];
		int dy = (obj_index != 0 && obj_curr <= 100
				? obj_curr > 0 ? un[obj_curr + 101]
				: misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] != 3
				? un[-obj_curr + 5353]
				: putInConstraints(un[pp_j + 101], un[-obj_curr + 6464],
						un[-obj_curr + 6464] + canv.arr_i_byte[19][un[-obj_curr + 5656]] - 1)
				: un[pp_j + 1818])
				- un[pp_j + 101];
		return (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15)
				? ((misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15]) & 255) >> 3
				: 127;
	}

	int calcFireDistanceBu() {
		int dx = ((un[pp_j + 5757] > 0) ? un[un[pp_j + 5757] + 0] : un[-un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
		int dy = ((un[pp_j + 5757] > 0) ? un[un[pp_j + 5757] + 101] : un[-un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
		return (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15)
				? ((misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15]) & 255) >> 3
				: 127;
	}

	int calcFireOrient(int obj_index) {
		byte obj_curr = un[pp_j + obj_index * 101 + 1919];
		int dx = ((obj_curr > 100) ? un[pp_j + 1717]
				: ((obj_curr > 0) ? un[obj_curr + 0]
				: ((obj_index != 0 && misc_data[misc_data_off[48] + misc_data[misc_data_off[34]
						+ un[pp_j + 2323] * 3 + obj_index - 1]] == 3)
						? putInConstraints(un[pp_j + 0], un[-obj_curr + 6363],
								un[-obj_curr + 6363] + canv.arr_i_byte[18][un[-obj_curr + 5656]] - 1)
						: un[-obj_curr + 5252])))
				- un[pp_j + 0];
		int dy = ((obj_curr > 100) ? un[pp_j + 1818]
				: ((obj_curr > 0) ? un[obj_curr + 101]
				: ((obj_index != 0 && misc_data[misc_data_off[48] + misc_data[misc_data_off[34]
						+ un[pp_j + 2323] * 3 + obj_index - 1]] == 3)
						? putInConstraints(un[pp_j + 101], un[-obj_curr + 6464],
								un[-obj_curr + 6464] + canv.arr_i_byte[19][un[-obj_curr + 5656]] - 1)
						: un[-obj_curr + 5353])))
				- un[pp_j + 101];
		return (Math.abs(dx) <= 15 && Math.abs(dy) <= 15) ? (misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15] & 7) : 0;
	}

	int calcFireOrientBu() {
		int dx = ((un[pp_j + 5757] > 0) ? un[un[pp_j + 5757] + 0] : un[-un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
		int dy = ((un[pp_j + 5757] > 0) ? un[un[pp_j + 5757] + 101] : un[-un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
		return (Math.abs(dx) <= 15 && Math.abs(dy) <= 15) ? (misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15] & 7) : 0;
	}

	boolean checkFireOrient(int f_orient, int obj_index) {
		int fire_min = Math.min(f_orient, un[pp_j + 404]);
		int fire_max = Math.max(f_orient, un[pp_j + 404]);
		// Orientations wrap around eight steps, so 1 and 7 differ by min(6, 1 + 8 - 7) = 2, not 6.
		return Math.min(fire_max - fire_min, fire_min + 8 - fire_max) <= misc_data[misc_data_off[40]
				+ misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]];
	}

	void calcEnergy(int clan) {
		int caen_i, caen_j;
		short caen_supply_old = 0;
		if (pp_i == canv.own_clan)
			caen_supply_old = canv.clan_stat[clan][3];
		canv.clan_stat[clan][3] = 0;
		canv.clan_stat[clan][2] = 0;
		// Each clan owns building slots 1 + clan*50 through (clan+1)*50, so clan 1 uses 51 to 100.
		// Types 1 and 9 supply energy only while bit 0 at 6060 is clear.
		for (caen_i = 1 + clan * 50; caen_i <= (clan + 1) * 50; caen_i++)
			if ((un[caen_i + 5454] + 1 & 0xff) > 1) {
				if ((un[caen_i + 5656] == 1 || un[caen_i + 5656] == 9)
						&& (un[caen_i + 6060] & 1) == 0)
					canv.clan_stat[clan][3] += powerplant_energy_supply[clan];
				canv.clan_stat[clan][2] += misc_data[misc_data_off[61] + un[caen_i + 5656]];
			}
		if (pp_i == canv.own_clan)
			if (caen_supply_old < canv.clan_stat[clan][3]) {
				// This resets the flash tick only for the own clan, and only when supply rose.
				rend.red_flash_tick[8] = 0;
			}
		// power buildings in order while the supply lasts
		caen_j = 0;
		for (caen_i = 1 + clan * 50; caen_i <= (clan + 1) * 50; caen_i++)
			if ((un[caen_i + 5454] + 1 & 0xff) > 1) {
				if (misc_data[misc_data_off[61] + un[caen_i + 5656]]
						+ caen_j <= canv.clan_stat[clan][3]) {
					un[caen_i + 7171] = 1;
					caen_j += misc_data[misc_data_off[61] + un[caen_i + 5656]];
				} else
					un[caen_i + 7171] = 0;
			}
	}

	// Clamps change_var into [con_min, con_max]; an empty range yields con_min.
	int putInConstraints(int change_var, int con_min, int con_max) {
		return (con_min > con_max) ? con_min : ((change_var < con_min) ? con_min : (change_var < con_max) ? change_var
				: con_max);
	}

	/**
	 * Cases 0 to 23 change index-0 tables and cases 24 to 47 change index-1 tables. Cases 8 and 32
	 * touch units 1 to 50 and 51 to 100 respectively.
	 */
	void setUpgrade(int upg) {
		switch (upg) {
			case 0:
				un_data[2][1] += 2;
				un_data[2][3] += 2;
				un_data[2][5] += 2;
				unlockUpgrade(1);
				break;
			case 1:
				unit_regeneration[0][1] /= 3;
				break;
			case 2:
				fire_data[2][1] -= 2;
				break;
			case 3:
				fire_data[0][1] += 2;
				un_data[4][1] += 2;
				break;
			case 4:
				fire_data[0][16] += 4;
				un_data[4][3] += 4;
				break;
			case 5:
				rend.create_curr[1]++;
				unlockUpgrade(6);
				break;
			case 6: {
				un_types_curr[3] = 7;
				int su_i;
				// This replaces type 18 with 7 in every unit slot and in the misc_data range
				// between offsets 118 and 119, so existing and queued entries switch together.
				for (su_i = 1; su_i <= 100; su_i++)
					if (un[su_i + 2323] == 18)
						un[su_i + 2323] = 7;
				for (su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == 18)
						misc_data[su_i] = 7;
				break;
			}
			case 7:
				fire_data[0][11] += 5;
				fire_data[0][13] += 8;
				un_data[4][11] += 5;
				un_data[4][17] += 5;
				un_data[4][9] += 5;
				break;
			case 8: {
				int su_i;
				for (su_i = 1; su_i <= 50; su_i++)
					if ((1 << un[su_i + 2323] & 0x403f) == 0) {
						int diag = un[su_i + 404] & 1;
						// pw_i is read before un_data[0] is decremented below, so the remap starts
						// from the old value. Reversing the order would remap from the new one.
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data[misc_data_off[diag + 25]
								+ misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
					}
				un_data[0][7]--;
				un_data[0][18]--;
				un_data[0][9]--;
				un_data[0][11]--;
				un_data[0][17]--;
				un_data[0][13]--;
				un_data[0][16]--;
				unlockUpgrade(9);
				unlockUpgrade(10);
				unlockUpgrade(11);
				unlockUpgrade(12);
				break;
			}
			case 9:
				un_data[2][7] += 2;
				un_data[2][18] += 2;
				un_data[2][9] += 2;
				un_data[2][11] += 2;
				un_data[2][17] += 2;
				un_data[2][13] += 2;
				un_data[2][16] += 2;
				break;
			case 10:
				unit_regeneration[0][0] /= 3;
				break;
			case 11:
				fire_data[2][11] -= 2;
				fire_data[2][13] -= 2;
				break;
			case 12: {
				un_types_curr[5] = 11;
				int su_i;
				for (su_i = 1; su_i <= 100; su_i++)
					if (un[su_i + 2323] == 17)
						un[su_i + 2323] = 11;
				rend.create_icons_[5]++;
				for (su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == 17)
						misc_data[su_i] = 11;
				break;
			}
			case 13:
				rend.create_curr[2]++;
				unlockUpgrade(14);
				break;
			case 14:
				fire_data[0][21] += 10;
				fire_data[1][21] += 2;
				un_data[3][16] += 2;
				un_data[4][13] += 5;
				break;
			case 15:
				powerplant_energy_supply[0] = 8;
				calcEnergy(0);
				break;
			case 16:
				bu_armor[0] = 9;
				break;
			case 17:
				canv.wall_life[0] += 2;
				rend.bu_create_icons_[15]++;
				rend.wall_obj[0] = 20;
				bu_types_curr[15] = 20;
				break;
			case 18:
				rend.create_curr[0]++;
				break;
			case 19:
				bu_counter_limit[1] = 7;
				break;
			case 20:
				bu_counter_limit[2] = 7;
				break;
			case 21:
				bank_income[0] = 120;
				break;
			case 22:
				un_kill_bonus[0] = 30;
				break;
			case 23:
				rend.building_radius[0] = 25;
				break;
			case 24:
				un_data[2][0]++;
				un_data[2][2]++;
				un_data[2][4]++;
				un_data[2][14]++;
				break;
			case 25:
				unit_regeneration[1][1] /= 3;
				break;
			case 26:
				fire_data[0][0]++;
				fire_data[0][2]++;
				fire_data[0][3]++;
				un_data[4][0]++;
				un_data[4][4]++;
				break;
			case 27: {
				int su_i;
				for (su_i = 51; su_i <= 100; su_i++)
					if ((1 << un[su_i + 2323] & 0x403f) != 0) {
						int diag = un[su_i + 404] & 1;
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data[misc_data_off[diag + 25]
								+ misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
					}
				un_data[0][0]--;
				un_data[0][2]--;
				un_data[0][4]--;
				un_data[0][14]--;
				break;
			}
			case 28:
				fire_data[1][15]++;
				un_data[3][2]++;
				un_data[1][2]++;
				break;
			case 29:
				unlockUpgrade(30);
				break;
			case 30:
				fire_data[0][3] += 2;
				fire_data[1][3] += 2;
				un_data[1][14] += 2;
				un_data[3][14] += 2;
				un_data[1][4] += 2;
				un_data[4][4] += 2;
				break;
			case 31:
				fire_data[0][4]++;
				fire_data[0][5]++;
				un_data[4][6]++;
				un_data[4][8]++;
				break;
			case 32: {
				int su_i;
				for (su_i = 51; su_i <= 100; su_i++)
					if ((1 << un[su_i + 2323] & 0x403f) == 0) {
						int diag = un[su_i + 404] & 1;
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = misc_data[misc_data_off[diag + 25]
								+ misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]];
					}
				un_data[0][6]--;
				un_data[0][8]--;
				un_data[0][10]--;
				un_data[0][15]--;
				un_data[0][12]--;
				unlockUpgrade(33);
				unlockUpgrade(34);
				unlockUpgrade(35);
				break;
			}
			case 33:
				un_data[2][6]++;
				un_data[2][8]++;
				un_data[2][10]++;
				un_data[2][15]++;
				un_data[2][12]++;
				break;
			case 34:
				unit_regeneration[1][0] /= 3;
				break;
			case 35:
				fire_data[2][12] -= 2;
				fire_data[2][14] -= 2;
				break;
			case 36:
				misc_data[misc_data_off[52] + 10] = 15;
				break;
			case 37:
				unlockUpgrade(38);
				break;
			case 38:
				fire_data[0][20] += 2;
				fire_data[1][20] += 2;
				un_data[1][12] += 2;
				break;
			case 39:
				powerplant_energy_supply[1] = 8;
				calcEnergy(1);
				break;
			case 40:
				bu_armor[1] = 9;
				break;
			case 41:
				gai_mine_count = 2;
				break;
			case 42:
				gai_mine_count = 3;
				break;
			case 43:
				bu_counter_limit[4] = 7;
				break;
			case 44:
				bu_counter_limit[5] = 7;
				break;
			case 45:
				bank_income[1] = 120;
				break;
			case 46:
				un_kill_bonus[1] = 30;
				break;
			case 47:
				rend.building_radius[1] = 25;
				break;
			default:
				break;
		}
	}

	void unlockUpgrade(int upg) {
		// A forbidden bit always wins over unlocking. The 1L shift is needed because upgrade
		// numbers exceed 31, and an int shift would wrap.
		if ((upgrades_forbidden & 1L << upg) == 0)
			upgrades_allowed |= 1L << upg;
	}
}
