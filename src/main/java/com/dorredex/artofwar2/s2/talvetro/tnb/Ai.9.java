package com.dorredex.artofwar2.s2.talvetro.tnb;

/**
 * Works on the flat byte array un, where each field is a block of 101 entries: field base plus
 * object slot. For example, x of unit s is un[s] and y is un[s + 101]. Units use slots 1..100, and
 * buildings are reached by negated ids from base 5252.
 */
public class Ai {

	private byte[] un;
	private byte[][] un_data, fire_data;
	private short[][] map_dynamic;
	private byte[] misc_data;
	private short[] misc_data_off;
	
	int pp_i, pp_j, pp_n, pp_u;
	long upgrades_allowed, upgrades_forbidden;
	byte gai_mine_count;
	
	private int i;
	byte[] un_kill_bonus, bank_income, bu_types_curr, bu_counter_limit, un_types_curr;
	byte[][] unit_regeneration;
	byte[] bu_armor, powerplant_energy_supply;
	Render rend;
	GreatCanvas canv;
	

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
						un[su_i + 1212] = (byte)  misc_data [misc_data_off[(diag + 25 )] +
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
						un[su_i + 1212] = (byte)misc_data [misc_data_off[(diag + 25 )] +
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
							un[su_i + 1212] = (byte) misc_data [misc_data_off[(diag + 25 )] +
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



}
