package com.dorredex.artofwar2.s0.talvetro.tnb;

public class Ai {
	GreatCanvas canv;

	int pp_i;
	Render rend;
	private int i;

	byte[][] unit_regeneration;
	byte[] bu_armor, powerplant_energy_supply, bu_counter_limit, bank_income, un_kill_bonus;
	byte[] un_types_curr, bu_types_curr;
	private byte[] misc_data, un;
	private short[] misc_data_off;
	private byte[][] un_data, fire_data;
	private short[][] map_dynamic;
	int pp_n, pp_u, pp_j;
	long upgrades_allowed, upgrades_forbidden;
	byte gai_mine_count;


	// check destination; return true if a fire has possibly been made, else false
	boolean checkDestination(int obj_index) {
		int f_orient = obj_index > 0 ? calcFireOrient(obj_index) : 0;
		int dest_obj = un[pp_j + 1919 + obj_index * 101];
		// Positive ids select the unit blocks of un, where x sits at offset 0. Negative ids select
		// the building blocks at 5252 onward. The sign is stripped afterwards so one index serves
		// both.
		short dest_x = dest_obj > 0 ? (short)0 : (short)(5252);
		short dest_y = dest_obj > 0 ? (short)(101) : (short)(5353);
		short dest_life = dest_obj > 0 ? (short)(1616) : (short)(5454);
		short dest_add_id = dest_obj > 0 ? (short)(3030) : (short)(5858);
		dest_obj = Math.abs(dest_obj);
		int dest_dist_origin = calcObjDistance(un[pp_j + 0], un[pp_j + 101]) >> 3;
		boolean dest_xy_in_sight = dest_dist_origin <= un_data[1][un[pp_j + 2323]];
		int dest_dist = calcFireDistance(obj_index);
		boolean dest_in_sight = dest_dist <= un_data[1][un[pp_j + 2323]];

		if (obj_index == 0 && dest_in_sight) {
			if (dest_obj <= 100 && dest_x == 0) {
				un[pp_j + 1717] = un[dest_x + dest_obj];
				un[pp_j + 1818] = un[dest_y + dest_obj];
			}
			pp_u = un_data[3][un[pp_j + 2323]];
		}
		if (obj_index == 0 && dest_in_sight)
			pp_n = dest_dist;
		// A primary slot of 127 makes every secondary weapon beyond its own range release its
		// target.
		if (un[pp_j + 1919] == 127 && obj_index > 0 && dest_dist > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]) {
			un[pp_j + 2828] &= ~(1 << (obj_index - 1));
			un[pp_j + 1515] = 0;
			un[pp_j + 1919 + obj_index * 101] = un[pp_j + 1919] = 0;
			return false;
		} else if (dest_obj == 126 && (obj_index > 0 && dest_dist > fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]]
						|| map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] < 1001
						|| map_dynamic[un[pp_j + 1818]][un[pp_j + 1717]] > 1200)
				|| dest_obj <= 100 && (((un[dest_life + dest_obj] + 1 & 0xff) <= 1
								|| un[pp_j + 3131 + obj_index * 101] != un[dest_add_id + dest_obj])
							&& (dest_in_sight || un[pp_j + 1515] <= 0)
							|| dest_xy_in_sight && !dest_in_sight || (obj_index > 0 || ((int)(0x1c000) & (1 << un[pp_j + 2323])) != 0)
							&& (dest_dist > (obj_index > 0 ? fire_data[1][misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]] : un_data[3][un[pp_j + 2323]]) || dest_dist <= (0x10000 >> un[pp_j + 2323] & 1))
								|| obj_index > 0 && un[pp_j + 1414] == 1 && !checkFireOrient(f_orient, obj_index))) { // target lost, out of range or not aimable
			if (obj_index > 0) {
				un[pp_j + 2828] &= ~(1 << (obj_index - 1));
			} else {
				un[pp_j + 1515] = 0;
				un[pp_j + 1111] = 0;
				un[pp_j + 1717] = un[pp_j] ;
				un[pp_j + 1818] = un[pp_j + 101];
				pp_n = 0;
				pp_u = 0;
			}
			un[pp_j + 101 * obj_index + 1919] = 0;
			return false;
		}
		// Until the weapon's bit in 2828 is set, only the wanted orient (707) is written, and the
		// bit is set once the current orient (404) matches it. After that both snap straight to
		// the target.
		if (obj_index != 0 ) {
			if ((un[pp_j + 2828] & 1 << (obj_index - 1)) == 0) {
				un[pp_j + 101 * (obj_index - 1) + 707] = (byte)f_orient;
				if (un[pp_j + 101 * (obj_index - 1) + 404] == un[pp_j + 101 * (obj_index - 1) + 707])
					un[pp_j + 2828] |= 1 << (obj_index - 1);
			} else { // direct orient
				un[pp_j + 101 * (obj_index - 1) + 707] = un[pp_j + 101 * (obj_index - 1) + 404] = (byte)f_orient;
				// For mask 0x403f types below 14 (types 0 to 5) with 1414 at 0, the body turns
				// along with the weapon.
				if (((1 << un[pp_j + 2323]) & (0x403f)) != 0 && un[pp_j + 1414] == 0 && un[pp_j + 2323] < 14)
					un[pp_j + 707] = un[pp_j + 404] = (byte)f_orient;
			}
		}
			
		return true;
	}

	void checkDestinationBu(byte bu_w_type) {
		int dest_obj = un[pp_j + 5757];
		short dest_life = dest_obj > 0 ? (short)(1616) : (short)(5454);
		short dest_add_id = dest_obj > 0 ? (short)(3030) : (short)(5858);
		dest_obj = Math.abs(dest_obj);
		// The target is dropped when its life reads as 0 or -1, when its id stamp no longer
		// matches, or when it is out of the weapon's range. Otherwise only the orient is
		// refreshed.
		if ((un[dest_life + dest_obj] + 1 & 0xff) <= 1 || un[pp_j + 5959] != un[dest_add_id + dest_obj]
				|| calcFireDistanceBu() > fire_data[1][bu_w_type]) { // target lost or out of range
			un[pp_j + 5757] = 0;
		} else {
			un[pp_j + 7070] = (byte)calcFireOrientBu();
		}	
	}

	// calculate distance for firing
	int calcFireDistance(int obj_index) {
		byte obj_curr = un[pp_j + obj_index * 101 + 1919];
		int dx = (obj_index == 0 || obj_curr > 100 ? un[pp_j + 1717] // boring coordinates
			: (obj_curr > 0 ? un[obj_curr + 0]
					: misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] != 3 ? un[- obj_curr + 5252]
							: putInConstraints(un[pp_j + 0], un[-obj_curr + 6363], un[-obj_curr + 6363] + canv.arr_i_byte[18][un[-obj_curr + 5656]] - 1)
					)
				) - un[pp_j + 0];
		int dy = (obj_index == 0 || obj_curr > 100 ? un[pp_j + 1818] // boring coordinates
			: (obj_curr > 0 ? un[obj_curr + 101 ]
					: misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] != 3 ? un[- obj_curr + 5353]
							: putInConstraints(un[pp_j + 101], un[-obj_curr + 6464], un[-obj_curr + 6464] + canv.arr_i_byte[19][un[-obj_curr + 5656]] - 1)
					)
				) - un[pp_j + 101];
		// The offset is looked up in a 31x31 table centred on (15,15). The top five bits of each
		// entry hold the distance and the low three bits the orient. Example: dx=2, dy=-1 gives
		// index 14*31+17 = 451. Outside the window it returns 127, the largest byte value.
		return (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15 ? (misc_data[misc_data_off[4] + (dy + 15) * 31 + (dx + 15)] & 0xff) >> 3 : 127);
	}

	int calcFireDistanceBu() {
		int dx = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 0] : un[- un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
		int dy = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 101] : un[- un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
		return (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15 ? (misc_data[misc_data_off[4] + ((dy + 15) * 31) + (dx + 15)] & 0xff) >> 3 : 127);
	}

	/* calc firing (attack) orient for weapon obj_index of the current unit
	input: offset X, Y to the target (at most 15 cells each way)
	output: orient (3 bits), 0 if out of reach */
	int calcFireOrient(int obj_index) {
		byte obj_curr = un[pp_j + obj_index * 101 + 1919];
		int dx = (obj_curr > 100 ? un[pp_j + 1717] // boring coordinates
						: (obj_curr > 0 ? un[obj_curr + 0]
								: obj_index != 0 && misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] == 3
										? putInConstraints(un[pp_j + 0], un[-obj_curr + 6363], un[-obj_curr + 6363] + canv.arr_i_byte[18][un[-obj_curr + 5656]] - 1)
										: un[-obj_curr + 5252]
								)
					) - un[pp_j + 0];
		int dy = (obj_curr > 100 ? un[pp_j + 1818] // boring coordinates
						: (obj_curr > 0 ? un[obj_curr + 101]
								: obj_index != 0 && misc_data[misc_data_off[48] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + obj_index - 1]] == 3
										? putInConstraints(un[pp_j + 101], un[-obj_curr + 6464], un[-obj_curr + 6464] + canv.arr_i_byte[19][un[-obj_curr + 5656]] - 1)
										: un[-obj_curr + 5353]
								)
					) - un[pp_j + 101];
		// Same table as the distance lookup, but masking the low three bits. An offset outside the
		// window also gives 0, which is itself a valid orient.
		return Math.abs(dx) <= 15 && Math.abs(dy) <= 15 ? (misc_data[misc_data_off[4] + (dy + 15) * 31 + (dx + 15)] & 0x07) : 0;
	}

	/* calc firing (attack) orient for the current building */
	int calcFireOrientBu() {
		int dx = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 0] : un[- un[pp_j + 5757] + 5252]) - un[pp_j + 5252];
		int dy = (un[pp_j + 5757] > 0 ? un[un[pp_j + 5757] + 101] : un[- un[pp_j + 5757] + 5353]) - un[pp_j + 5353];
		return Math.abs(dx) > 15 || Math.abs(dy) > 15 ? 0 : misc_data[misc_data_off[4] + (dy + 15) * 31 + (dx + 15)] & 0x07;
	}

	boolean checkFireOrient(int f_orient, int obj_index) {
		int fire_min = Math.min(f_orient, un[pp_j + 404]);
		int fire_max = Math.max(f_orient, un[pp_j + 404]);
		// Orients wrap around 8 steps, so the gap is the shorter way round. Example: 7 and 1 give
		// min(6, 1+8-7) = 2, compared with the weapon's allowed turn.
		return Math.min(fire_max - fire_min, fire_min + 8 - fire_max) <= misc_data[misc_data_off[40] + misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + (obj_index - 1)]];
	}

	// calculate everything energy-related
	void calcEnergy(int clan) {
		short n = 0;
		if (pp_i == canv.own_clan)
			n = canv.clan_stat[clan][3];
		canv.clan_stat[clan][3] = 0;
		canv.clan_stat[clan][2] = 0;
		int caen_i, caen_j;
		// First pass rebuilds supply (slot 3) and demand (slot 2) from scratch over this clan's 50
		// building slots. Only types 1 and 9 without bit 0 of 6060 set supply energy.
		for (caen_i = clan * 50 + 1; caen_i <= (clan + 1) * 50; caen_i++)
			if ((un[caen_i + 5454] + 1 & 0xff) > 1) { // energy supply
				if (((un[caen_i + 5656] == 1 || un[caen_i + 5656] == 9) && (un[caen_i + 6060] & 1) == 0)) // not broken
					canv.clan_stat[clan][3] += powerplant_energy_supply[clan];
				canv.clan_stat[clan][2] += misc_data[misc_data_off[61] + un[caen_i + 5656]];
			}
		// The flash resets only when supply grew since the previous count, and n holds that count
		// only when pp_i is the own clan.
		if (pp_i == canv.own_clan && n < canv.clan_stat[clan][3])
			rend.red_flash_tick[8] = 0;
		// Second pass powers buildings in slot order while the running demand fits the supply.
		// Once a building does not fit it gets 0, but later, cheaper ones can still fit.
		for (caen_i = clan * 50 + 1, caen_j = 0; caen_i <= (clan + 1) * 50; caen_i++) {
			if ((un[caen_i + 5454] + 1 & 0xff) > 1) {
				if (misc_data[misc_data_off[61] + un[caen_i + 5656]] + caen_j <= canv.clan_stat[clan][3]) {
					un[caen_i + 7171] = 1;
					caen_j += misc_data[misc_data_off[61] + un[caen_i + 5656]];
				} else
					un[caen_i + 7171] = 0;
			}
		}
	}

	/**
	 * Nothing here records that an upgrade was applied, so applying the same one twice stacks its
	 * effect.
	 */
	void setUpgrade(int upg) {
		switch (upg) {
			case 0: // squirrels
				un_data[2][1] += 2;
				un_data[2][3] += 2;
				un_data[2][5] += 2;
				unlockUpgrade(1);
				break;
			case 1: // improved hull synth
				unit_regeneration[0][1] /= 3;
				break;

			case 2: // reinforced aerial unit hulls
				fire_data[2][1] -= 2;
				break;

			case 3: // improved AA tank turrets
				fire_data[0][1] += 2;
				un_data[4][1] += 2;
				break;

			case 4: // tank global gouging
				fire_data[0][16] += 4;
				un_data[4][3] += 4;
				break;

			case 5: // helipad (increase the list of available tanks)
				rend.create_curr[1]++;
				unlockUpgrade(6);
				break;
			case 6: // jetlauncher research
				// su_i is in scope for every later case of this switch. Each loop assigns it
				// before use.
				int su_i;
				un_types_curr[3] = 7;
				for (su_i = 1; su_i <= 100; su_i++)
					if (un[su_i + 2323] == 18)
						un[su_i + 2323] = 7;
				// The same type rewrite also runs over the misc_data range from offset 118 up to
				// offset 119, so both stay in step with the live units.
				for (su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == 18)
						misc_data[su_i] = 7;
				break;
				
			case 7: // improved heli maneuverability
				fire_data[0][11] += 5;
				fire_data[0][13] += 8;
				un_data[4][11] += 5;
				un_data[4][17] += 5;
				un_data[4][9] += 5;
				break;
				
			case 8: // improved heli hulls
				// The remap reads un_data[0] for the current type before the decrements below.
				// Moving the decrements first would remap with the new values.
				for (su_i = 1; su_i <= 50; su_i++)
					if (((1 << un[su_i + 2323]) & (0x403f)) == 0) { // unit types outside the 0x403f mask
						int diag = (un[su_i + 404] & 1);
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = (byte)(misc_data[misc_data_off[(diag + 25)] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]]);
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
			
			case 9: // heavy heli hulls
				un_data[2][7] += 2;
				un_data[2][18] += 2;
				un_data[2][9] += 2;
				un_data[2][11] += 2;
				un_data[2][17] += 2;
				un_data[2][13] += 2;
				un_data[2][16] += 2;
				break;
			
			case 10: // improved heli synthesizers
				unit_regeneration[0][0] /= 3;
				break;
			
			case 11: // helicopters turret control
				fire_data[2][11] -= 2;
				fire_data[2][13] -= 2;
				break;
				
			case 12: // heavy attackheli research
				byte su_j;
				// su_j+6 is 17, so type 17 becomes type 11 in both places.
				su_j = 11;
				un_types_curr[5] = (byte)su_j;
				for (su_i = 1; su_i <= 100; su_i++)
					if (un[su_i + 2323] == ((byte)(su_j + 6)))
						un[su_i + 2323] = (byte)su_j;
				rend.create_icons_[5]++;
				for (su_i = misc_data_off[118]; su_i < misc_data_off[119]; su_i++)
					if (misc_data[su_i] == ((byte)(su_j + 6)))
						misc_data[su_i] = (byte)su_j;
				break;
				
			case 13: // artyhouse research (increase the list of available tanks)
				rend.create_curr[2]++;
				unlockUpgrade(14);
				break;
				
			case 14: // precise gauges research
				fire_data[0][21] += 10;
				fire_data[1][21] += 2;
				un_data[3][16] += 2;
				un_data[4][13] += 5;
				break;
				
			case 15: // fusion research
				powerplant_energy_supply[0] = 8;
				calcEnergy(0);
				break;
				
			case 16: // titanium armor research
				bu_armor[0] = 9;
				break;
				
			case 17: // redoutable walls research
				canv.wall_life[0] += 2;
				rend.bu_create_icons_[15]++;
				rend.wall_obj[0] = 20;
				bu_types_curr[15] = 20;
				break;

			case 18: // epic buildings research
				rend.create_curr[0]++;
				break;
				
			case 19: // counter_stinger research
				bu_counter_limit[1] = 7;
				break;
				
			case 20: // counter_hellfire research
				bu_counter_limit[2] = 7;
				break;
				
			case 21: // discount for new refineries
				bank_income[0] = 120;
				break;
				
			case 22: // more dollars for kill
				un_kill_bonus[0] = 30;
				break;
				
			case 23: // friction disoperator
				rend.building_radius[0] = 25;
				break;

			case 24: // tbr for aerial units
				un_data[2][0]++;
				un_data[2][2]++;
				un_data[2][4]++;
				un_data[2][14]++;
				break;
				
			case 25: // improved grand synth.
				unit_regeneration[1][1] /= 3;
				break;
				
			case 26: // tbr for tanks
				fire_data[0][0]++;
				fire_data[0][2]++;
				fire_data[0][3]++;
				un_data[4][0]++;
				un_data[4][4]++;
				break;
				
			case 27: // improved tank hulls
				for (su_i = 51; su_i <= 100; su_i++)
					if (((1 << un[su_i + 2323]) & (0x403f)) != 0) { // unit types inside the 0x403f mask
						int diag = (un[su_i + 404] & 1);
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = (byte)(misc_data[misc_data_off[(diag + 25)] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]]);
					}
				un_data[0][0]--;
				un_data[0][2]--;
				un_data[0][4]--;
				un_data[0][14]--;
				break;
				
			case 28: // radio tracking
				fire_data[1][15]++;
				un_data[3][2]++;
				un_data[1][2]++;
				break;
				
			case 29: // new attack choppers
				unlockUpgrade(30);
				break;
				
			case 30: // quality juice impact
				fire_data[0][3] += 2;
				fire_data[1][3] += 2;
				un_data[1][14] += 2;
				un_data[3][14] += 2;
				un_data[1][4] += 2;
				un_data[4][4] += 2;
				break;
				
			case 31: // nuclear friction adsorber
				fire_data[0][4]++;
				fire_data[0][5]++;
				un_data[4][6]++;
				un_data[4][8]++;
				break;
				
			case 32: // improved tank turrets
				for (su_i = 51; su_i <= 100; su_i++)
					if (((1 << un[su_i + 2323]) & (0x403f)) == 0) { // unit types outside the 0x403f mask
						int diag = (un[su_i + 404] & 1);
						int pw_i = un_data[0][un[su_i + 2323]];
						un[su_i + 1212] = (byte)(misc_data[misc_data_off[diag + 25] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + un[su_i + 1212]]);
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
				
			case 33: // heavy tank hulls
				un_data[2][6]++;
				un_data[2][8]++;
				un_data[2][10]++;
				un_data[2][15]++;
				un_data[2][12]++;
				break;
				
			case 34: // improved kartuzov synth.
				unit_regeneration[1][0] /= 3;
				break;
				
			case 35: // turret traction rollers
				fire_data[2][12] -= 2;
				fire_data[2][14] -= 2;
				break;
				
			case 36: // detect traps
				misc_data[misc_data_off[52] + 10] = 15;
				break;
				
			case 37: // helipad research
				unlockUpgrade(38);
				break;
				
			case 38: // ATGW research
				fire_data[0][20] += 2;
				fire_data[1][20] += 2;
				un_data[1][12] += 2;
				break;
				
			case 39: // thermonuclear research
				powerplant_energy_supply[1] = 8;
				calcEnergy(1);
				break;
				
			case 40: // thorium armor
				bu_armor[1] = 9;
				break;
				
			case 41: // improved mine research
				gai_mine_count = 2;
				break;
				
			case 42: // special mines research
				gai_mine_count = 3;
				break;
				
			case 43: // stingplus research
				bu_counter_limit[4] = 7;
				break;
			
			case 44: // megacounter research
				bu_counter_limit[5] = 7;
				break;
				
			case 45: // more discount for assembly lines
				bank_income[1] = 120;
				break;
				
			case 46: // much more dollars for kill
				un_kill_bonus[1] = 30;
				break;
				
			case 47: // internal energy field
				rend.building_radius[1] = 25;
				break;
		default:
			break;
		}
	}

	void unlockUpgrade(int upg) {
		// A forbidden bit always wins over unlocking. The long shift covers upgrade numbers 0 to
		// 63.
		if ((upgrades_forbidden & (((long)1) << upg)) == 0)
			upgrades_allowed |= ((long)1) << upg;
	}

    int putInConstraints(int value, int from, int to) {
    	// Clamps value into [from, to], and returns from if the range is empty. Example: (5,2,4)
    	// gives 4 and (1,2,4) gives 2.
    	return from > to ? from : value < from ? from : value < to ? value : to;
    }
}
