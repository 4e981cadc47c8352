package com.dorredex.artofwar2.s0.talvetro.tnb;
import java.util.Random;

public class Ai {

	private int b;
	int explosion;
	int fire_count;
	int fire_from;
	int flash_attack_counter;
	private int i;
	private int j;
	private byte[][] map_death_first;
	private byte[] map_death_next;
	byte map_h, map_w;
	int pp_j;
	Random rand_;
	Render rend;
	byte scr_h_curr;
	byte scr_x;
	byte scr_y;
	private int ss_id;
	private int ss_x;
	private int ss_y;

	private byte[][] un_death;
	private short[] un_death_scen;

	short[] fire_next = new short[400];
	byte[] fire_x, fire_y;
	byte[] fire_dx, fire_dy;
	byte[] fire_obj;
	byte[] bu_armor;
	private byte[] fire_shell_death_count;
	private byte[] anim_booms, bu_boom_type;
	private byte[] explosion_boom_type;
	private short[] fire_shell_death_from;
	private short[] funnel_type_spr;
	GreatCanvas canv;
	short[][] map_fire;

	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;
	private byte[] un;
	private byte[][] booms;
	private byte[][] map_boom;
	private byte[][] un_data;
	private byte[][] fire_data;
	private short[][] map_dynamic;
	private byte[][] map_funnel;
	private byte[] funnel_next;
	private byte[][] funnel;
	private byte[] iphone_boom_sound;

	/**
	 * Ids in map_dynamic are split by range: 1..100 are units, -1..-100 are buildings, and
	 * 1001..1200 are walls. (id - 1) / 50 gives the clan, so ids 1..50 and 51..100 are on opposite
	 * sides.
	 */
	void generateShotImpact(int obj_id, int subj_id, int f_type, int damage, int x, int y) {
		if (obj_id > 100) {
			if (map_dynamic[y][x] < 1001 || map_dynamic[y][x] > 1200)
				return;
			for (int gsi_i = 0; gsi_i < 2; gsi_i++) {
				if (map_dynamic[y][x] >= mish_data[mish_data_off[2] + 2 * gsi_i] && map_dynamic[y][x] <= mish_data[mish_data_off[2] + 2 * gsi_i + 1]) {
					// The remainder of (value - 1001) % 100 is the wall's wear. If a hit lowers
					// that remainder, the wear wrapped past 99 and the wall is destroyed. Example:
					// 1090 hit for 15 becomes 1105, remainder 4 < 89, so the wall goes.
					if ((map_dynamic[y][x] + damage / canv.wall_life[gsi_i] - 1001) % 100 < (map_dynamic[y][x] - 1001) % 100) {
						// wall destroyed
						map_dynamic[y][x] = 0;
						setFunnel((byte) x, (byte) y, (byte) 0, (byte) 0, (byte) 6);
						if (x >= scr_x && y >= scr_y && x < scr_x + 8 && y < scr_y + scr_h_curr)
							rend.draw_back = 4;
					} else {
						// damage / wall_life truncates, so a hit smaller than wall_life leaves the
						// wall unchanged.
						map_dynamic[y][x] += damage / canv.wall_life[gsi_i];
						// The sprite changes only every 20 points of wear, so the wall is redrawn
						// only when a band of 20 is crossed. Example: 1015 plus 10 gives remainder
						// 4, below the old 14, so it redraws.
						if (damage / canv.wall_life[gsi_i] >= 20 || (map_dynamic[y][x] - damage / canv.wall_life[gsi_i] - 1001) % 20 > (map_dynamic[y][x] - 1001) % 20) {
							rend.buf_cur = 0;
							// value / 1101 picks the first sprite set for 1001..1100 and the
							// second for 1101..1200.
							rend.renderObj(rend.wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20, (x - canv.scr_x_init) * 30, (y - canv.scr_y_init) * 20, 0, 0);
						}
					}
				}
			}
		} else if (obj_id > 0) {
			generateShotDamage((byte) obj_id, damage, misc_data[misc_data_off[48] + f_type]);
			// Type 22 is the blast from explode, and it never provokes a counter-attack.
			if (f_type != 22)
				if ((obj_id - 1) / 50 != (subj_id - 1) / 50)
					if (un[obj_id + 1616] > 0 && un[obj_id + 1515] == 0)
						if (un[obj_id + 1919] == 0) {
							// The attacker's cell comes from the unit arrays for a positive id and
							// from the building arrays for a negative one.
							ss_id = subj_id;
							ss_x = ss_id > 0 ? un[ss_id + 0] : un[-ss_id + 5252];
							ss_y = ss_id > 0 ? un[ss_id + 101] : un[-ss_id + 5353];
							setEnemy(obj_id, 0, true);
						}
		} else {
			generateShotDamageBu((byte) (-obj_id), damage);
			if (f_type != 22)
				if ((-obj_id - 1) / 50 != (subj_id - 1) / 50)
					if (un[-obj_id + 5555] == 0)
						un[-obj_id + 5555] = (byte) subj_id;
		}
	}

	void generateShotDamage(byte un_id, int damage, int shell_type) {
		if (un[un_id + 1616] > 0) {
			// Shell type 4 still does damage to the own clan under the invulnerability cheat.
			if (!canv.cheat_invulnerability || (un_id - 1) / 50 != canv.own_clan || shell_type == 4)
				un[un_id + 1616] -= damage;
			if (un[un_id + 1616] <= 0) {
				un[un_id + 1616] = -1;
				// The mask treats unit types 0..5 and 14 as infantry. They get a random death from
				// the shell's range, while other types get 2. (rand & 65535) % n stays in 0..n-1,
				// and n must be above zero.
				un[un_id + 1414] = (byte) (((1 << un[un_id + 2323]) & 1 + 2 + 4 + 8 + 16 + 32 + 16384) != 0 ? fire_shell_death_from[shell_type] + (rand_.nextInt() & 65535) % fire_shell_death_count[shell_type] + 10 - 231
						: 2);

				un[un_id + 1313] = 0;
				if (((1 << un[un_id + 2323]) & 1 + 2 + 4 + 8 + 16 + 32 + 16384) == 0) {
					setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (rand_.nextInt() & 65535) % 4 + 11);
					setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (rand_.nextInt() & 65535) % 5 + 27);
					setFunnel(un[un_id + 0], un[un_id + 101], un[un_id+202], un[un_id+303], (byte) 6);
				}
				eraseFromHash(un_id);
			}
			// The red flash restarts only after flash_attack_counter has gone negative, and every
			// hit resets the counter to 0.
			if ((un_id - 1) / 50 == canv.own_clan) {
				if (flash_attack_counter < 0)
					rend.red_flash_tick[9] = 0;
				flash_attack_counter = 0;
			}
		}
	}

	void generateShotDamageBu(byte bu_id, int damage) {
		// The byte is read as 0..255, and both 0 and 255 are skipped; 255 is the -1 written on
		// destruction.
		if (((un[bu_id + 5454] + 1) & 255) > 1)
			if (!canv.cheat_invulnerability || (bu_id - 1) / 50 != canv.own_clan) {
				if ((un[bu_id + 5454] & 255) <= damage) {
					un[bu_id + 5454] = -1;
					un[bu_id + 6565] = 0;
					eraseFromHash(-bu_id);
					setBoom(un[bu_id + 6363], un[bu_id + 6464], (byte) 0, (byte) 0, anim_booms[bu_boom_type[un[bu_id + 5656]]] + (rand_.nextInt() & 65535) % (anim_booms[bu_boom_type[un[bu_id + 5656]] + 1] - anim_booms[bu_boom_type[un[bu_id + 5656]]]));
					if ((bu_id - 1) / 50 == canv.own_clan) {
						rend.red_flash_tick[9] = 0;
						flash_attack_counter = 0;
					}
				} else
					un[bu_id + 5454] -= damage;
				if ((bu_id - 1) / 50 == canv.own_clan) {
					if (flash_attack_counter < 0)
						rend.red_flash_tick[9] = 0;
					flash_attack_counter = 0;
				}
			}
	}

	void generateFireDamage() {
		int x, y;
		for (int gfd_i = 0; gfd_i < 3; gfd_i++) {
			// Each facing covers three cells, taken from six table bytes per direction in un[pp_j
			// + 4747]. pp_j must be the firing unit.
			x = un[pp_j + 0] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i * 2];
			y = un[pp_j + 101] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i * 2 + 1];
			if (x >= 0 && y >= 0 && x < map_w && y < map_h) {
				if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) {
					if (un[map_dynamic[y][x] + 2323] == 5)
						continue;
					// The factor (gfd_i / 2 + 1) / 2 halves the damage on the first two cells and
					// gives full damage on the third. Example: a table value of 10 gives 6, 6,
					// then 11.
					if (((1 << un[map_dynamic[y][x] + 2323]) & 1 + 2 + 4 + 8 + 16 + 32 + 16384) != 0)
						generateShotDamage((byte) map_dynamic[y][x], misc_data[misc_data_off[42] + un[map_dynamic[y][x] + 2323]] * (gfd_i / 2 + 1) / 2 + 1, 3);// infantry
					else {
						int armor = un_data[2][un[map_dynamic[y][x] + 2323]];
						// Damage is never below 1. Example: 20 against armor 3 gives min(14, 17) =
						// 14.
						generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(Math.min((fire_data[0][10] * (10 - armor)) / 10, fire_data[0][10] - armor), 1), x, y);// vehicle
					}
				} else if (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
					int armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];
					generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(Math.min((fire_data[0][10] * (10 - armor)) / 10, fire_data[0][10] - armor), 1), x, y);// building
				} else if (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200)
					generateShotImpact(map_dynamic[y][x], pp_j, 10, fire_data[0][10], x, y);// wall
			}
		}
	}

	/**
	 * This uses the fields i and j as counters, so any index a caller held in j is overwritten.
	 */
	void generateMapFire() {
		for (i = 0; i < 10; i++) {
			// Columns are shifted by one, so column 0 holds scr_x - 1. Ten columns cover the eight
			// on screen plus one on each side.
			for (j = 0; j < GreatCanvas.scr_h + 2; j++)
				map_fire[j][i] = -1;
		}
		for (i = 0; i < fire_count; i++) {
			// Fires sit in a 400-slot ring that starts at fire_from.
			j = (fire_from + i) % 400;	
			if (fire_obj[j] != 0)
				if (fire_x[j] >= scr_x - 1 && fire_x[j] <= scr_x + 8 && fire_y[j] >= scr_y - 1 && fire_y[j] <= scr_y + scr_h_curr) {
					fire_next[j] = map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1];
					map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1] = (short) j;
				}
		}
	}

	void killInfantry(byte un_id, int shell_type) {
		// Bits 7, 6 and 5 mark the soldiers. The loop skips 0..5 live soldiers round-robin, and it
		// always ends because at least one bit is set.
		if ((un[un_id + 2828] & (128 + 64 + 32)) != 0) {
			int ki_i = 0;
			int ki_k = (rand_.nextInt() & 255) % 6;
			while (true) {
				if ((un[un_id + 2828] & (1 << (7 - ki_i))) != 0) {
					if (ki_k <= 0) {
						un[un_id + 2828] &= ~(1 << (7 - ki_i));
						setDeath((short) (fire_shell_death_from[shell_type] + (rand_.nextInt() & 65535) % fire_shell_death_count[shell_type]), un[un_id + 0], un[un_id + 101], (byte) (un[un_id + 202] + misc_data[misc_data_off[41] + ki_i * 2]), (byte) (un[un_id + 303] + misc_data[misc_data_off[41] + ki_i * 2 + 1]),un_id);
						break;
					}
					ki_k--;
				}
				ki_i = (ki_i + 1) % 3;
			}
		}
	}

	void setDeath(short scen, byte x, byte y, byte dx, byte dy, byte un_id) {
		// Slot 0 is never used, so 0 can end a cell's chain. If all 100 slots are busy, the death
		// is dropped.
		for (byte sdi = 1; sdi < 101; sdi++) {
			if (un_death[4][sdi] >= 0)
				continue;
			un_death_scen[sdi] = scen;
			un_death[0][sdi] = x;
			un_death[1][sdi] = y;
			un_death[2][sdi] = dx;
			un_death[3][sdi] = dy;
			un_death[4][sdi] = 0;
			un_death[5][sdi] = un_id;
			map_death_next[sdi] = map_death_first[y][x];
			map_death_first[y][x] = sdi;
			break;
		}
	}

	void setFunnel(byte x, byte y, byte dx, byte dy, byte f_type) {
			byte funnel_max = 6;
			byte funnel_id = 0;
			for (byte sdi = 1; sdi < 90; sdi++) {
				// funnel[4] is a timer in 0..29, and -1 marks a free slot.
				if (funnel[4][sdi] >= 0) {					
					// remember the oldest off-screen funnel as a candidate for reuse
					if (funnel[5][sdi] > funnel_max && (funnel[0][sdi] < scr_x || funnel[0][sdi] > scr_x + 8 || funnel[1][sdi] < scr_y || funnel[1][sdi] > scr_y + scr_h_curr)) {
						// funnel_max starts at 6, so only types above 6 can be evicted. The
						// highest type seen wins.
						funnel_max = (byte) funnel[5][sdi];
						funnel_id = sdi;
					}

					if (sdi != 89 || funnel_id == 0)
						continue;
					// no free slot: release the candidate and retry from it
					funnel[4][funnel_id] = -1;
					if (map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] != funnel_id) {
						int ui = map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]];
						for (;;) {
							if (funnel_next[ui] == 0)
								break;
							if (funnel_next[ui] == funnel_id) {
								funnel_next[ui] = funnel_next[funnel_id];
								break;
							}
							ui = funnel_next[ui];
						}
					} else
						map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] = funnel_next[funnel_id];
					funnel_next[funnel_id] = 0;
					// The loop's increment lands on funnel_id, the slot just freed.
					sdi = (byte) (funnel_id - 1);
					continue;
				}

				funnel[0][sdi] = x;
				funnel[1][sdi] = y;
				funnel[2][sdi] = dx;
				funnel[3][sdi] = dy;
				funnel[4][sdi] = (byte) ((rand_.nextInt() & 65535) % 30);
				funnel[5][sdi] = f_type;
				funnel[6][sdi] = (byte) ((f_type < 6) ? 0 : (rand_.nextInt() & 65535) % (funnel_type_spr[f_type + 1] - funnel_type_spr[f_type]));
				funnel_next[sdi] = map_funnel[y][x];
				map_funnel[y][x] = sdi;
				if (x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 8 && y <= scr_y + scr_h_curr) {
					rend.buf_cur = 0;
					// The offsets 90 and 60 are three cells of 30 by 20 pixels.
					rend.renderSprite(funnel_type_spr[f_type] + funnel[6][sdi], (x - canv.scr_x_init) * 30 + dx - 90, (y - canv.scr_y_init) * 20 + dy - 60);
				}
				break;
		}
	}
	
	/**
	 * This reads fire_dx[j] and fire_dy[j], so j must index the current shell.
	 */
	void setFunnelWide(byte x, byte y) {
		if (map_funnel[y][x] < 0)
			setFunnel(x, y, fire_dx[j], fire_dy[j], (byte) 8);
		else if (funnel[5][map_funnel[y][x]] >= 7) {
			// Each blast takes 15 off the timer. On underflow, a type above 7 steps down by one
			// and gains 30, so repeated blasts keep the funnel from ageing to type 9 and being
			// removed.
			funnel[4][map_funnel[y][x]] -= 15;
			if (funnel[4][map_funnel[y][x]] < 0) {
				if (funnel[5][map_funnel[y][x]] > 7) {
					funnel[5][map_funnel[y][x]]--;
					funnel[4][map_funnel[y][x]] += 30;
					if (x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 8 && y <= scr_y + scr_h_curr) {
						rend.buf_cur = 0;
						rend.renderSprite(funnel_type_spr[funnel[5][map_funnel[y][x]]] + funnel[6][map_funnel[y][x]], (x - canv.scr_x_init) * 30 + fire_dx[j] - 90, (y - canv.scr_y_init) * 20 + fire_dy[j] - 60);
					}
				} else
					funnel[4][map_funnel[y][x]] = 0;
			}
		}
	}

	void setBoom(byte x, byte y, byte dx, byte dy, int boom_type) {
		// Booms are kept only within three cells left of the screen and two above it. They are
		// stored relative to scr_x - 3 and scr_y - 2.
		if (x < scr_x - 3 || y < scr_y - 2 || x >= scr_x + 8 || y >= scr_y + scr_h_curr)
			return;
		for (byte sdi = 0; sdi < 50; sdi++) {
			if (booms[1][sdi] != -1)
				continue;
			booms[1][sdi] = 0;
			booms[0][sdi] = (byte) boom_type;
			booms[2][sdi] = (byte) (x - scr_x + 3);
			booms[3][sdi] = (byte) (y - scr_y + 2);
			// This jitters the offset by -1, 0 or +1.
			booms[4][sdi] = (byte) (dx - 1 + (rand_.nextInt() & 65535) % 3);
			booms[5][sdi] = (byte) (dy - 1 + (rand_.nextInt() & 65535) % 3);
			// booms[6] chains the slots in one cell. Slot 0 is usable here, so -1 ends the chain.
			booms[6][sdi] = map_boom[booms[3][sdi]][booms[2][sdi]];
			map_boom[booms[3][sdi]][booms[2][sdi]] = sdi;

			// boom_type must be at least 11.
			byte boomSound = iphone_boom_sound[boom_type - 11];

			break;
		}
	}

	void processDeath() {
		for (byte sdi = 1; sdi < 101; sdi++) {
			if (un_death[4][sdi] < 0)
				continue;
			un_death[4][sdi]++;
			if (un_death[4][sdi] > canv.arr_i_short[12][un_death_scen[sdi]] - canv.arr_i_short[11][un_death_scen[sdi]]) {
				un_death[4][sdi] = -1;
				if (map_death_first[un_death[1][sdi]][un_death[0][sdi]] != sdi) {
					int ui = map_death_first[un_death[1][sdi]][un_death[0][sdi]];
					for (;;) {
						if (map_death_next[ui] == 0)
							break;
						if (map_death_next[ui] == sdi) {
							map_death_next[ui] = map_death_next[sdi];
							break;
						}
						ui = map_death_next[ui];
					}
				} else
					map_death_first[un_death[1][sdi]][un_death[0][sdi]] = map_death_next[sdi];
				map_death_next[sdi] = 0;
			}
		}
	}

	void processFunnels() {
		for (byte sdi = 1; sdi < 90; sdi++) {
			// Each slot updates once every 16 ticks.
			if (funnel[4][sdi] < 0 || (sdi & 15) != (canv.global_tick & 15))
				continue;
			// A visible funnel waits at the last tick of its period.
			if ((funnel[4][sdi] + 1) % 30 == 0 && funnel[0][sdi] >= scr_x && funnel[0][sdi] < scr_x + 8 && funnel[1][sdi] >= scr_y && funnel[1][sdi] < scr_y + scr_h_curr)
				continue;
			funnel[4][sdi]++;
			if (funnel[4][sdi] >= 30) {
				// Types below 6 end after their last sprite variant, and growing types end at type
				// 9.
				if (((funnel[5][sdi] < 6) && (funnel[6][sdi] >= funnel_type_spr[funnel[5][sdi] + 1] - funnel_type_spr[funnel[5][sdi]])) || funnel[5][sdi] == 9) {
					funnel[4][sdi] = -1;
					if (map_funnel[funnel[1][sdi]][funnel[0][sdi]] != sdi) {
						int ui = map_funnel[funnel[1][sdi]][funnel[0][sdi]];
						for (;;) {
							if (funnel_next[ui] == 0)
								break;
							if (funnel_next[ui] == sdi) {
								funnel_next[ui] = funnel_next[sdi];
								break;
							}
							ui = funnel_next[ui];
						}
					} else
						map_funnel[funnel[1][sdi]][funnel[0][sdi]] = funnel_next[sdi];
					funnel_next[sdi] = 0;
				} else {
					funnel[4][sdi] = 0;
					if (funnel[5][sdi] < 6)
						funnel[6][sdi]++;
					else {
						funnel[5][sdi]++;
						funnel[6][sdi] = (byte) ((rand_.nextInt() & 65535) % (funnel_type_spr[funnel[5][sdi] + 1] - funnel_type_spr[funnel[5][sdi]]));
					}
				}
			}
		}
	}
	
	void processBooms() {
		for (byte pb_j = 0; pb_j < 50; pb_j++) {
			if (booms[1][pb_j] == -1)
				continue;
			booms[1][pb_j]++;
			if (booms[1][pb_j] > canv.arr_i_short[6][booms[0][pb_j]] - canv.arr_i_short[5][booms[0][pb_j]]) {
				booms[1][pb_j] = -1;
				if (map_boom[booms[3][pb_j]][booms[2][pb_j]] != pb_j) {
					int ui = map_boom[booms[3][pb_j]][booms[2][pb_j]];
					for (;;) {
						if (booms[6][ui] < 0)
							break;
						if (booms[6][ui] == pb_j) {
							booms[6][ui] = booms[6][pb_j];
							break;
						}
						ui = booms[6][ui];
					}
				} else
					map_boom[booms[3][pb_j]][booms[2][pb_j]] = booms[6][pb_j];
				booms[6][pb_j] = -1;
			}
		}
	}

	void explode(byte x_init, byte y_init) {
		for (int x1 = -misc_data[misc_data_off[69] + explosion]; x1 <= misc_data[misc_data_off[69] + explosion]; x1++) {
			for (int y1 = -misc_data[misc_data_off[69] + explosion]; y1 <= misc_data[misc_data_off[69] + explosion]; y1++) {
				int x, y;
				x = x_init + x1;
				y = y_init + y1;
				if (x < 0 || y < 0 || x >= map_w || y >= map_h)
					continue;
				int damage;
				if ((map_dynamic[y][x] < 1 || map_dynamic[y][x] > 100) && (-map_dynamic[y][x] < 1 || -map_dynamic[y][x] > 100) && (map_dynamic[y][x] < 1001 || map_dynamic[y][x] > 1200))
					continue;
				byte armor;
				if (map_dynamic[y][x] > 100)
					armor = 0;// walls
				else if (map_dynamic[y][x] > 0)
					armor = un_data[2][un[map_dynamic[y][x] + 2323]];// units
				else
					armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];// buildings

				// For radius r, the falloff table is (r + 1) by (r + 1), indexed by |y1| and |x1|.
				// Damage is base * falloff / 12. Example: base 24 with falloff 6 gives 12.
				damage = (misc_data[misc_data_off[68] + explosion] * misc_data[misc_data_off[explosion + 70] + Math.abs(y1) * (misc_data[misc_data_off[69] + explosion] + 1) + Math.abs(x1)]) / 12;
				generateShotImpact(map_dynamic[y][x], 0, 22, Math.max(Math.min((damage * (10 - armor)) / 10, damage - armor), 1), x, y);
			}
		}
		setBoom(x_init, y_init, (byte) 0, (byte) 0, anim_booms[explosion_boom_type[explosion]] + (rand_.nextInt() & 65535) % (anim_booms[explosion_boom_type[explosion] + 1] - anim_booms[explosion_boom_type[explosion]]));

		setFunnelWide(x_init, y_init);
	}
}
