package com.dorredex.artofwar2.s2.talvetro.tnb;

import java.util.Random;

public class Ai {

	private int b;
	byte[] bu_types_curr;
	private int cna_x;
	private int cna_y;
	private byte fog_layer;
	byte fog_open_radius;
	byte fog_open_tick;
	byte fog_open_x;
	byte fog_open_y;
	byte gai_attack_full_wait;
	byte[][] gai_base_bu;
	int gai_last_command_tick;
	byte gai_mine_count;
	int gai_script_count;
	int gai_script_loop;
	int gai_script_pos;
	byte gai_troop_min;
	boolean gai_upgrades_done;
	private int i;
	private int j;
	byte loss_cond;
	byte objectives_curr;
	Random rand_;
	Render rend;
	byte scr_h_curr;
	byte scr_x;
	byte scr_y;
	byte troop_coeff_gai;
	byte troop_coeff_own;
	long upgrades_forbidden;
	long upgrades_made;
	byte win_cond;
	byte win_status;
	boolean[] gai_base_finished;
	byte[][][] gai_base_coords;
	byte[][] gai_mine_coords;
	byte[][] gai_wall_coords;
	byte[] gai_base_type;
	byte[][] gai_basearea_coords;
	boolean[] gai_is_building_walls;
	boolean[] gai_basearea_intrusion;
	byte[][] gai_script;
	byte[][] gai_army_set;
	byte[] gai_attack_set;
	int[] gai_next_attack_tick;
	int[] gai_next_order_tick;
	byte[] gai_cc_count;
	byte[][] gai_gather_points;
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;
	private short[][] clan_stat;
	private short[][] map_dynamic;

	void performGAI() {
		performGAIBuildings();
		performGAIWalls();
		if (canv.gai_clan == 1) {
			performGAIMines();
		}
		if (!gai_upgrades_done) {
			performGAIUpgrade();
		}
		// Several commands can run in one call when their delays are zero. The unsigned delay is
		// in tens of ticks, so 3 waits 30 ticks after the previous command.
		while (gai_script_pos < gai_script_count && canv.global_tick >= gai_last_command_tick + (gai_script[4][gai_script_pos] & 0xFF) * 10) {
			switch (gai_script[0][gai_script_pos]) {
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				performGAI1();
				break;
			case 25:
			case 26:
			case 27:
				performGAI2();
				break;
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 34:
			case 35:
				performGAI3();
				break;
			case 33:
			case 36:
			case 37:
			case 38:
			case 39:
				performGAI4();
				break;
			default:
				break;
			}
			gai_script_pos++;
			// The next command's delay counts from the tick this one ran.
			gai_last_command_tick = canv.global_tick;
		}
		performGAIOrder();
		performGAIAttack();
	}

	void performGAI1() {
		switch (gai_script[0][gai_script_pos]) {
		case 20:
			// A value below 30 goes to both army slots unchanged. Otherwise slot value/30-1 gets
			// value%30, so 47 sets slot 0 to 17.
			if (gai_script[3][gai_script_pos] / 30 == 0) {
				gai_army_set[1][gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
				gai_army_set[0][gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
			} else {
				gai_army_set[gai_script[3][gai_script_pos] / 30 - 1][gai_script[5][gai_script_pos]] = (byte) (gai_script[3][gai_script_pos] % 30);
			}
			gai_next_order_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
			break;
		case 21:
			gai_attack_set[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
			gai_next_attack_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
			break;
		case 23:
			// jump back to the loop mark (22) until the loop count is reached; -1 loops forever
			if (gai_script_loop < gai_script[3][gai_script_pos] || gai_script[3][gai_script_pos] == -1) {
				gai_script_loop++;
				// This stops on the marker or at position 0. The increment in the main loop then
				// resumes just after the marker.
				while (gai_script[0][gai_script_pos] != 22 && gai_script_pos > 0) {
					gai_script_pos--;
				}
			} else {
				// Resetting keeps a later loop counting from zero.
				gai_script_loop = 0;
				gai_troop_min = 0;
			}
			break;
		case 24:
			win_cond = gai_script[3][gai_script_pos];
			rend.points_param = gai_script[1][gai_script_pos];
			rend.points_u_param = gai_script[2][gai_script_pos];
			if (win_cond == 2) {
				win_status = 1;
			}
			break;
		default:
			break;
		}
	}

	void performGAI2() {
		switch (gai_script[0][gai_script_pos]) {
		case 25:
			loss_cond = gai_script[3][gai_script_pos];
			clan_stat[0][4] = (short) ((gai_script[1][gai_script_pos] & 0xFF) * 10);
			clan_stat[1][4] = (short) ((gai_script[2][gai_script_pos] & 0xFF) * 10);
			break;
		case 26:
			gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2] = gai_script[1][gai_script_pos];
			gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2 + 1] = gai_script[2][gai_script_pos];
			break;
		case 27: {
			int clan = gai_script[5][gai_script_pos] < 3 ? 1 : 0;
			// Column 3 packs three fields. For example, 47 gives size 2, type 5 and full 1.
			int size = gai_script[3][gai_script_pos] % 3;
			int type = gai_script[3][gai_script_pos] % 30 / 3;
			int full = gai_script[3][gai_script_pos] / 30;
			// With a troop minimum set, nothing spawns unless the own clan's count plus that
			// minimum stays at or below 50; the main loop still consumes this command either way.
			if (gai_troop_min == 0 || clan_stat[canv.own_clan][0] + gai_troop_min <= 50) {
				// full picks the unit groups: 0 runs i 0 and 1, 1 runs only i 0, 2 runs only i 1,
				// and 3 runs none.
				for (i = full / 2; i < 2 - (full & 1); i++) {
					int array_off = clan * 4 + 116 + i * 2;
					// The table count is scaled by a tenths coefficient, so 10 leaves it
					// unchanged. For example, a base of 6 with coefficient 15 gives 9.
					for (j = 0; j < (misc_data[misc_data_off[i + 114] + size] * (rend.difficulty > 0 ? clan == canv.gai_clan ? troop_coeff_gai : troop_coeff_own : 10)) / 10; j++) {
						if (gai_troop_min == 0 && clan == canv.own_clan && clan_stat[clan][0] >= misc_data[misc_data_off[130] + rend.licence_curr]) {
							break;
						}
						snailSearch(127, gai_script[1][gai_script_pos], gai_script[2][gai_script_pos]);
						// Masking with 0xFFFF keeps the random value in 0..65535 so the modulo is
						// never negative. The two bounds for a type must differ, or the modulo
						// divides by zero.
						int size_index = misc_data_off[array_off] + misc_data[misc_data_off[array_off + 1] + type] + (rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[array_off + 1] + type + 1] - misc_data[misc_data_off[array_off + 1] + type]);
						// Unit entry 13 falls back to the entry before it until upgrade bit 13 is
						// made.
						if (misc_data[size_index] == 13 && (upgrades_made >> 13 & 1L) == 0L) {
							size_index--;
						}
						createUnit(misc_data[size_index], cna_x, cna_y, clan, gai_script[5][gai_script_pos]);
					}
				}
				// A troop-minimum spawn advances past the command that follows it as well, on top
				// of the main loop's own increment, and then clears the minimum.
				if (gai_troop_min > 0) {
					gai_troop_min = 0;
					gai_script_pos++;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	void performGAI3() {
		switch (gai_script[0][gai_script_pos]) {
		case 28:
			rend.dialog_curr = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
			break;
		case 29:
			objectives_curr = gai_script[3][gai_script_pos];
			if (rend.dialog_curr < 0) {
				rend.dialog_curr = 50;
			} else {
				rend.dialog_next = 50;
			}
			break;
		case 30:
			// Zero clears both army slots, otherwise only slot value-1 is cleared.
			if (gai_script[3][gai_script_pos] == 0) {
				gai_army_set[1][gai_script[5][gai_script_pos]] = -1;
				gai_army_set[0][gai_script[5][gai_script_pos]] = -1;
			} else {
				gai_army_set[gai_script[3][gai_script_pos] - 1][gai_script[5][gai_script_pos]] = -1;
			}
			break;
		case 31:
			gai_attack_set[gai_script[5][gai_script_pos]] = -1;
			break;
		case 32:
			gai_base_type[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
			// The building count is the gap between consecutive offsets and is kept at index 50.
			gai_base_bu[gai_script[5][gai_script_pos]][50] = (byte) (misc_data[misc_data_off[108] + gai_base_type[gai_script[5][gai_script_pos]] + 1] - misc_data[misc_data_off[108] + gai_base_type[gai_script[5][gai_script_pos]]]);
			for (i = 0; i < gai_base_bu[gai_script[5][gai_script_pos]][50]; i++) {
				gai_base_bu[gai_script[5][gai_script_pos]][i] = bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108] + gai_base_type[gai_script[5][gai_script_pos]]] + i]];
			}
			break;
		case 34:
			rend.dialog_final = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
			break;
		case 35:
			// Slots 51..100 are used for script clans below 3 when gai_clan is 1, otherwise slots
			// 1..50.
			for (i = gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1 ? 50 + 1 : 1; i <= ((gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1) ? 100 : 50); i++) {
				if (un[i + 4848] == gai_script[5][gai_script_pos]) {
					un[i + 1919] = 0;
					un[i + 1515] = 0;
					un[i + 1111] = 0;
					un[i + 707] = un[i + 404];
					un[i + 1717] = gai_script[1][gai_script_pos];
					un[i + 1818] = gai_script[2][gai_script_pos];
				}
			}//for
			break;
		default:
			break;
		}
	}

	void performGAI4() {
		switch (gai_script[0][gai_script_pos]) {
		case 33:
			// The unsigned value selects the action: 0-1 walls (1 also fills every wall tile at
			// once), 2-9 own coefficient, 10-19 enemy coefficient plus one, 20-28 preset, 29 full
			// wait, and 30 or more lays that many mines.
			if ((gai_script[3][gai_script_pos] & 0xFF) <= 1) {
				gai_is_building_walls[gai_script[5][gai_script_pos]] = true;
				if (gai_script[3][gai_script_pos] == 1) {
					int clan = gai_script[5][gai_script_pos];
					for (int dx_i = 0; dx_i < gai_wall_coords[clan][40]; dx_i++) {
						for (int dx_j = gai_wall_coords[clan][dx_i * 4]; dx_j < gai_wall_coords[clan][dx_i * 4] + gai_wall_coords[clan][dx_i * 4 + 2]; dx_j++) {
							for (int dx_z = gai_wall_coords[clan][dx_i * 4 + 1]; dx_z < gai_wall_coords[clan][dx_i * 4 + 1] + gai_wall_coords[clan][dx_i * 4 + 3]; dx_z++) {
								if (map_dynamic[dx_z][dx_j] == 0) {
									map_dynamic[dx_z][dx_j] = canv.gai_clan == 1 ? (short) 1101 : (short) 1001;
									// A redraw is needed only when the tile lies strictly inside
									// the 8-column visible window.
									if (dx_j > scr_x && dx_z > scr_y && dx_j < scr_x + 8 && dx_z < scr_y + scr_h_curr) {
										rend.draw_back = 4;
									}
								}
							}
						}
					}
				}
			} else if ((gai_script[3][gai_script_pos] & 0xFF) < 10) {
				troop_coeff_own = gai_script[3][gai_script_pos];
			} else if ((gai_script[3][gai_script_pos] & 0xFF) < 20) {
				troop_coeff_gai = (byte) (gai_script[3][gai_script_pos] + 1);
			} else if ((gai_script[3][gai_script_pos] & 0xFF) < 29) {
				setPreset(gai_script[3][gai_script_pos] & 0xFF);
			} else if ((gai_script[3][gai_script_pos] & 0xFF) < 30) {
				gai_attack_full_wait = 1;
			} else {
				if ((gai_script[3][gai_script_pos] & 0xFF) >= 30 && gai_mine_coords[gai_script[5][gai_script_pos]][40] > 0) {
					for (i = 0; i < (gai_script[3][gai_script_pos] & 0xFF); i++) {
						layMine(gai_script[5][gai_script_pos]);
					}
				}
			}
			break;
		case 36:
			rend.cur_bu = -1;
			rend.group_x = -1;
			rend.panel_prev = -1;
			rend.cur_x = gai_script[1][gai_script_pos];//x
			rend.cur_y = gai_script[2][gai_script_pos];//y
			rend.centryScreenByCursor();
			break;
		case 37:
			fog_open_tick = 0;
			fog_open_radius = gai_script[3][gai_script_pos];
			fog_open_x = gai_script[1][gai_script_pos];
			fog_open_y = gai_script[2][gai_script_pos];
			// Both fog layers are cleared, and fog_layer is left at 1.
			fog_layer = 0;
			clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
			fog_layer = 1;
			clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
			break;
		case 38:
			gai_troop_min = gai_script[3][gai_script_pos];
			break;
		case 39:
			if (rend.tutorial) {
				rend.dialog_curr = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
			}
			break;
		default:
			break;
		}
	}

	void setPreset(int preset) {
		rend.create_set_save = preset;
		switch (preset) {
		// Preset 21 also gets preset 20's create setting.
		case 21:
			upgrades_forbidden |= 0x2000L;
			upgrades_forbidden |= 0x4000L;
			// falls through
		case 20:
			rend.create_curr[2] = 0;
			break;
		case 22:
			upgrades_forbidden |= 0x7800L;
			rend.create_curr[2] = 2;
			break;
		case 23:
			upgrades_forbidden |= 0x117e80L;
			rend.create_curr[2] = 4;
			break;
		default:
			break;
		}
	}

	/*
	 * AI implementation
	 */
	void performGAIBuildings() {
		for (int b_i = 0; b_i < 3; b_i++) {
			// Each base acts in its own 10-tick window of the period: 800 ticks on difficulty 0
			// and 300 otherwise once finished, 200 before that. For example, base 0 unfinished
			// acts at tick%200 from 10 to 19.
			if (gai_base_type[b_i] >= 0 && gai_cc_count[b_i] > 0 && (canv.global_tick % ((gai_base_finished[b_i] ? (rend.difficulty == 0 ? 80 : 30) * 10 : 200)) / 10) == b_i + 1) {
				// One bit per unit slot stops a single building from satisfying two required
				// entries of the same type. The 50 slots fit in a long.
				long bu_found = 0;
				int b_j = 0;
				while (b_j < gai_base_bu[b_i][50]) {
					int takt_max = (canv.gai_clan == 1 ? 50 + 1 : 1);
					byte bu_target = gai_base_bu[b_i][b_j];
					// look for a standing building of this type in this base that is not matched yet
					while (takt_max <= (canv.gai_clan == 1 ? 100 : 50) && ((un[takt_max + 5454] + 1 & 0xFF) <= 1 || un[takt_max + 5656] != bu_target || un[takt_max + 6666] != b_i || (bu_found & (1L << (takt_max - (canv.gai_clan == 1 ? 50 + 1 : 1)))) != 0L)) {
						takt_max++;
					}
					if (takt_max <= (canv.gai_clan == 1 ? 100 : 50)) {
						bu_found |= 1L << (takt_max - (canv.gai_clan == 1 ? 50 + 1 : 1));
						b_j++;
						continue;
					}
					// building is missing: try to place it on a free spot of the base
					byte bu_puid = misc_data[misc_data_off[109] + bu_target];
					for (int cc_taktik = 0; cc_taktik < 20; cc_taktik++) {
						int cc_poly = (rand_.nextInt() & 0xFFFF) % gai_base_coords[bu_puid][b_i][20];
						int cc_x_curr = gai_base_coords[bu_puid][b_i][cc_poly * 4] + (rand_.nextInt() & 0xFFFF) % gai_base_coords[bu_puid][b_i][cc_poly * 4 + 2];
						int cc_y_curr = gai_base_coords[bu_puid][b_i][cc_poly * 4 + 1] + (rand_.nextInt() & 0xFFFF) % gai_base_coords[bu_puid][b_i][cc_poly * 4 + 3];
						boolean space_found = true;
						// The footprint plus a one-tile border must be empty.
						for (int n_i = cc_x_curr - 1; n_i <= (cc_x_curr + canv.arr_i_byte[18][bu_target]) && space_found; n_i++) {
							for (int n_j = cc_y_curr - 1; n_j <= (cc_y_curr + canv.arr_i_byte[19][bu_target]) && space_found; n_j++) {
								if (map_dynamic[n_j][n_i] != 0) {
									space_found = false;
								}
							}
						}
						if (space_found) {
							rend.createBuilding(bu_target, cc_x_curr, cc_y_curr, canv.gai_clan, b_i, false);
							break;
						}
					}
					// Only the first missing building is tried per pass, with at most 20 random
					// spots.
					break;
				}
				if (!gai_base_finished[b_i] && b_j >= misc_data[misc_data_off[108] + gai_base_type[b_i] + 1]) {
					gai_base_finished[b_i] = true;
				}
			}
		}
	}

	void performGAIWalls() {
		for (int wb_i = 0; wb_i < 3; wb_i++) {
			// Walls use the 10-tick windows 7..9 of a 200-tick period, one per base.
			if (gai_is_building_walls[wb_i] && gai_cc_count[wb_i] > 0 && canv.global_tick % 200 / 10 == wb_i + 7) {
				int sq = 0;
				int un_i = 0;
				int wb_z = 0;
				gai_basearea_intrusion[wb_i] = false;
				boolean area_intruded = false;
				for (un_i = canv.gai_clan == 1 ? 1 : 50 + 1; un_i <= ((canv.gai_clan == 1 ? 50 : 100)) && !area_intruded; un_i++) {
					if (un[un_i + 1616] <= 0) {
						continue;
					}
					for (sq = 0; sq < gai_basearea_coords[wb_i][8]; sq++) {
						if (un[un_i] >= gai_basearea_coords[wb_i][sq * 4] && un[un_i + 101] >= gai_basearea_coords[wb_i][sq * 4 + 1] && un[un_i] <= gai_basearea_coords[wb_i][sq * 4 + 2] && un[un_i + 101] <= gai_basearea_coords[wb_i][sq * 4 + 3]) {
							area_intruded = true;
							gai_basearea_intrusion[wb_i] = true;
							break;
						}
					}
				}
				// no enemy in the base area: put up one wall piece
				if (!gai_basearea_intrusion[wb_i]) {
					// area_intruded is reused here to stop after a single wall tile is placed.
					for (wb_z = 0; wb_z < gai_wall_coords[wb_i][40] && !area_intruded; wb_z++) {
						for (int wb_x = gai_wall_coords[wb_i][wb_z * 4]; wb_x < gai_wall_coords[wb_i][wb_z * 4] + gai_wall_coords[wb_i][wb_z * 4 + 2] && !area_intruded; wb_x++) {
							for (int wb_y = gai_wall_coords[wb_i][wb_z * 4 + 1]; wb_y < gai_wall_coords[wb_i][wb_z * 4 + 1] + gai_wall_coords[wb_i][wb_z * 4 + 3] && !area_intruded; wb_y++) {
								if (map_dynamic[wb_y][wb_x] == 0) {
									map_dynamic[wb_y][wb_x] = canv.gai_clan == 1 ? (short) 1101 : (short) 1001;
									if (wb_x > scr_x && wb_y > scr_y && wb_x < scr_x + 8 && wb_y < scr_y + scr_h_curr) {
										rend.draw_back = 4;
									}
									area_intruded = true;
								}
							}
						}
					}
				}
			}
		}
	}

	void performGAIMines() {
		for (int b_i = 0; b_i < 3; b_i++) {
			// Mines use windows 4..6 of a 100-tick period and pause while the base area is
			// intruded.
			if (gai_mine_coords[b_i][40] > 0 && gai_cc_count[b_i] > 0 && canv.global_tick % 100 / 10 == b_i + 4 && !gai_basearea_intrusion[b_i]) {
				layMine(b_i);
			}
		}
	}

	void layMine(int b_i) {
		int cc_poly = (rand_.nextInt() & 0xFFFF) % gai_mine_coords[b_i][40];

		int cc_x_curr = gai_mine_coords[b_i][cc_poly * 4] + (rand_.nextInt() & 0xFFFF) % gai_mine_coords[b_i][cc_poly * 4 + 2];
		int cc_y_curr = gai_mine_coords[b_i][cc_poly * 4 + 1] + (rand_.nextInt() & 0xFFFF) % gai_mine_coords[b_i][cc_poly * 4 + 3];
		if (map_dynamic[cc_y_curr][cc_x_curr] != 0) {
			return;
		}
		// count mines around the spot, do not overcrowd
		int near_cnt = 0;
		for (int n_i = cc_x_curr - 1; n_i <= cc_x_curr + 1; n_i++) {
			for (int n_j = cc_y_curr - 1; n_j <= cc_y_curr + 1; n_j++) {
				if (map_dynamic[n_j][n_i] >= 121 && map_dynamic[n_j][n_i] <= 123) {
					near_cnt++;
				}
			}
		}
		// The 3×3 check counts only codes 121..123, and the centre is known empty.
		if (near_cnt < 5) {
			// gai_mine_count must be positive. The mine codes then run from 121 to
			// 120+gai_mine_count.
			map_dynamic[cc_y_curr][cc_x_curr] = (short) ((rand_.nextInt() & 0xFFFF) % gai_mine_count + 121);
		}
	}

}
