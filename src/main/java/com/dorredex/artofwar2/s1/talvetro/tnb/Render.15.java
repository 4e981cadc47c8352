package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Saves and restores one game slot in a record store, and wraps a few drawing calls.
 */
public class Render {
	private RecordStore managerRms;
	private DataOutputStream das;
	private DataInputStream dis;
	private int sba_k;
	private long sba_l;
	private byte[][] un_groups;
	private short[][] map_dynamic;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;

	int saved_tick;
	int saved_overplay;
	int saved_diff_camp;
	int saved_diff_cust;
	GreatCanvas canv;
	byte cur_x;
	byte cur_y;
	byte dialog_final;
	int create_set_save;
	int game_type_curr;
	Ai ai;
	int difficulty;
	int points_param;
	int points_u_param;
	int minimap_scale;


	/**
	 * Every value is written in the exact order loadGame reads it back, so any change to one
	 * method must be mirrored in the other.
	 */
	void saveGame() {
		try {
			for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
				if (Porting.getProperty(Ai.strDefenceParamID[i],1) > 0) return; // defence mode - no saving
			}
			// The old store is deleted first so the new data becomes record 1, the only record,
			// which loadGame reads with getRecord(1).
			try {
				RecordStore.deleteRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"));
			} catch (Exception e) {
			}
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			
			das.writeByte(canv.curr_add_id);
			das.writeInt(canv.global_tick);
			das.writeByte(canv.own_clan);
			
			das.writeInt(ai.fire_from);
			das.writeInt(ai.fire_count);
			das.writeByte(ai.gai_script_pos);
			das.writeByte(ai.win_cond);
			das.writeByte(points_param);
			das.writeByte(points_u_param);
			das.writeByte(ai.loss_cond);
			das.writeByte(ai.objectives_curr);
			
			das.writeInt(ai.gai_last_command_tick);
			das.writeInt(ai.gai_script_loop);
			das.writeByte(ai.gai_troop_min);
			das.writeByte(ai.scr_x);
			das.writeByte(ai.scr_y);
			das.writeLong(ai.upgrades_made);
			das.writeByte(ai.win_status);
			das.writeByte(ai.win_tick);
			das.writeByte(ai.troop_coeff_own);
			das.writeByte(ai.troop_coeff_gai);
			das.writeByte(cur_x);
			das.writeByte(cur_y);
			das.writeByte(minimap_scale);
			das.writeByte(dialog_final);
			// The fog format depends on PORT_FOG: below 2 it uses dark_fog[0], at 2 it uses
			// dark_fog_cast, and above that nothing is written. Either fog block is 4 x 128 ints,
			// or 2048 bytes.
			if (canv.PORT_FOG < 2) {
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 128; j++) das.writeInt(canv.dark_fog[0][i][j]);
				}
			} else if (canv.PORT_FOG < 3) {
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 128; j++) das.writeInt(canv.dark_fog_cast[i][j]);
				}
			}
			// The count is taken in a first pass so it can be written ahead of the entries it
			// describes.
			int k = 0;
			for (int i = 0; i < ai.map_h; i++) {
				for (int j = 0; j < ai.map_w; j++) {
					if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123) {
						k++;
					}
				}
			}
			das.writeInt(k);
			for (int i = 0; i < ai.map_h; i++) {
				for (int j = 0; j < ai.map_w; j++) {
					if (map_dynamic[i][j] >= 121 && map_dynamic[i][j] <= 123) {
						das.writeByte(j);
						das.writeByte(i);
						// Cells holding 121..123 are stored as x, y and an offset of 0..2.
						das.writeByte(map_dynamic[i][j] - 121);
					}
				}
			}
			k = 0;
			for (int i = 0; i < ai.map_h; i++) {
				for (int j = 0; j < ai.map_w; j++) {
					if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200) {
						k++;
					}
				}
			}
			das.writeInt(k);
			for (int i = 0; i < ai.map_h; i++) {
				for (int j = 0; j < ai.map_w; j++) {
					if (map_dynamic[i][j] >= 1001 && map_dynamic[i][j] <= 1200) {
						das.writeByte(j);
						das.writeByte(i);
						// Cells holding 1001..1200 are stored as an offset of 0..199. Offsets
						// above 127 go out as negative bytes, so loadGame masks them with 255. For
						// example, 1150 is written as 149.
						das.writeByte(map_dynamic[i][j] - 1001);
					}
				}
			}
			// This clears the pending-bit count before the bit-packed arrays begin.
			sba_k = 0;
			
			saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 0x10000); // 18 bit raw
			saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 0x10000); // 18 bit raw
			for (int i = 1; i <= 4; i++) {
				saveArray(null, un_groups[i], null, null, 7, 0, 51, 0); // 7 bit raw
			}
			int off = 0;
			// un holds 72 slices of 101 bytes each, and only entries 1..100 of each slice are
			// saved. A slice whose bit width in misc_data_off[8] is 0 is skipped here, and
			// loadGame zeroes it instead.
			for (int i = 0; i < 72; i++) {
				if (misc_data[misc_data_off[8] + i] > 0) {
					saveArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 255); // misc_data[misc_data_off[8] + i] bit raw
				}
				off += 101;
			}
			saveArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1); // 5 bit raw
			saveArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1); // 6 bit raw
			saveArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1); // 7 bit raw
			saveArray(null, ai.fire_x, null, null, 7, 0, 400, 0); // 7 bit raw
			saveArray(null, ai.fire_y, null, null, 7, 0, 400, 0); // 7 bit raw
			saveArray(null, ai.fire_dx, null, null, 5, 0, 400, 16); // 5 bit raw
			saveArray(null, ai.fire_dy, null, null, 5, 0, 400, 16); // 5 bit raw
			saveArray(null, ai.fire_subj, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_obj, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128); // 8 bit raw
			saveArray(null, ai.fire_orient, null, null, 5, 0, 400, 0); // 5 bit raw
			saveArray(null, ai.fire_step, null, null, 5, 0, 400, 1); // 5 bit raw
			saveArray(null, ai.fire_length, null, null, 5, 0, 400, 1); // 5 bit raw
			saveArray(null, ai.fire_height, null, null, 5, 0, 400, 1); // 5 bit raw
			saveArray(null, ai.fire_type, null, null, 5, 0, 400, 1); // 5 bit raw
			saveArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0); // 1 bit raw
			saveArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0); // 5 bit raw
			saveArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0); // 5 bit raw
			saveArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0); // 1 bit raw
			saveArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0); // 1 bit raw
			saveArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1); // 5 bit raw
			saveArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1); // 5 bit raw
			saveArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1); // 5 bit raw
			saveArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1); // 24 bit raw
			saveArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1); // 24 bit raw
			saveArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1); // 24 bit raw 
			// Leftover bits are flushed as one final byte, packed into the high end. For example,
			// with sba_k = 3 the shift is 5, so those 3 bits land in bits 7..5.
			if (sba_k > 0) {
				das.write((int) (sba_l << (8 - sba_k)));
			}

			das.writeByte(create_set_save);
			das.writeByte(ai.gai_attack_full_wait);
			byte[] data = baos.toByteArray();
			das.close();

			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		} catch (Exception e) {
		}
	}
	void loadGame() {
		try {
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);

					canv.curr_add_id = dis.readByte();
					canv.global_tick = dis.readInt();
					canv.own_clan = dis.readByte();
					
					ai.fire_from = dis.readInt();
					ai.fire_count = dis.readInt();
					ai.gai_script_pos = dis.readByte();
					ai.win_cond = dis.readByte();
					points_param = dis.readByte();
					points_u_param = dis.readByte();
					ai.loss_cond = dis.readByte();
					ai.objectives_curr = dis.readByte();

					ai.gai_last_command_tick = dis.readInt();
					ai.gai_script_loop = dis.readInt();
					ai.gai_troop_min = dis.readByte();
					ai.scr_x = dis.readByte();
					ai.scr_y = dis.readByte();
					ai.upgrades_made = dis.readLong();
					ai.win_status = dis.readByte();
					ai.win_tick = dis.readByte();
					ai.troop_coeff_own = dis.readByte();
					ai.troop_coeff_gai = dis.readByte();
					cur_x = dis.readByte();
					cur_y = dis.readByte();
					minimap_scale = dis.readByte();
					dialog_final = dis.readByte();
					if (canv.PORT_FOG < 2) {
						for (int i = 0; i < 4; i++) {
							for (int j = 0; j < 128; j++) canv.dark_fog[0][i][j] = dis.readInt();
						}
					} else if (canv.PORT_FOG < 3) {
						for (int i = 0; i < 4; i++) {
							for (int j = 0; j < 128; j++) canv.dark_fog_cast[i][j] = dis.readInt();
						}
					}
					int k = dis.readInt();
					for (int i = 0; i < k; i++) {
						int x = dis.readByte();
						int y = dis.readByte();
						map_dynamic[y][x] = (short) (121 + dis.readByte());
					}
					k = dis.readInt();
					for (int i = 0; i < k; i++) {
						int x = dis.readByte();
						int y = dis.readByte();
						// The mask undoes the sign of offsets above 127, which saveGame wrote as
						// negative bytes.
						map_dynamic[y][x] = (short) (1001 + (dis.readByte() & 255));
					}
					sba_k = 0;
					loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 0x10000); // 18 bit raw
					loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 0x10000); // 18 bit raw
					for (int i = 1; i <= 4; i++) {
						loadArray(null, un_groups[i], null, null, 7, 0, 51, 0); // 7 bit raw
					}
					int off = 0;
					for (int i = 0; i < 72; i++) {
						if (misc_data[misc_data_off[8] + i] > 0) {
							// The last argument is masked with 255 so the table byte is read as
							// 0..255.
							loadArray(null, un, null, null, misc_data[misc_data_off[8] + i], off + 1, 100, misc_data[misc_data_off[9] + i] & 255); // misc_data[misc_data_off[8] + i] bit raw
						} else {
							for (int j = 1; j < 101; j++) un[off + j] = 0;
						}
						off += 101;
					}
					loadArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1); // 5 bit raw
					loadArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1); // 6 bit raw
					loadArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1); // 7 bit raw
					loadArray(null, ai.fire_x, null, null, 7, 0, 400, 0); // 7 bit raw
					loadArray(null, ai.fire_y, null, null, 7, 0, 400, 0); // 7 bit raw
					loadArray(null, ai.fire_dx, null, null, 5, 0, 400, 16); // 5 bit raw
					loadArray(null, ai.fire_dy, null, null, 5, 0, 400, 16); // 5 bit raw
					loadArray(null, ai.fire_subj, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_obj, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128); // 8 bit raw
					loadArray(null, ai.fire_orient, null, null, 5, 0, 400, 0); // 5 bit raw
					loadArray(null, ai.fire_step, null, null, 5, 0, 400, 1); // 5 bit raw
					loadArray(null, ai.fire_length, null, null, 5, 0, 400, 1); // 5 bit raw
					loadArray(null, ai.fire_height, null, null, 5, 0, 400, 1); // 5 bit raw
					loadArray(null, ai.fire_type, null, null, 5, 0, 400, 1); // 5 bit raw
					loadArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0); // 1 bit raw
					loadArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0); // 5 bit raw
					loadArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0); // 5 bit raw
					loadArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0); // 1 bit raw
					loadArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0); // 1 bit raw
					loadArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1); // 5 bit raw
					loadArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1); // 5 bit raw
					loadArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1); // 5 bit raw
					loadArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1); // 24 bit raw
					loadArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1); // 24 bit raw
					loadArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1); // 24 bit raw
					
					// setPreset runs before gai_attack_full_wait is read, so the preset cannot
					// overwrite that value.
					create_set_save = dis.readByte();
					ai.setPreset(create_set_save);
					ai.gai_attack_full_wait = dis.readByte();
				} catch (Exception e) {
				}
				if (dis != null) {
					dis.close();
				}
			}
			managerRms.closeRecordStore();

			un_groups[0][50] = 0;
			// upgrades_made holds 48 flags. Bits 0..23 check units 1..50 and bits 24..47 check
			// units 51..100; for example, i = 30 scans j = 51..100.
			for (int i = 0; i < 48; i++) {
				if ((ai.upgrades_made & (1L << i)) != 0) {
					boolean to_make = true;
					for (int j = i / 24 * 50 + 1; j <= (i / 24 + 1) * 50; j++) {
						// The first test holds when slice 54 is neither 0 nor -1. A match means a
						// unit in that half already carries upgrade i, so setUpgrade is skipped.
						if ((un[j + 5454] + 1 & 0xff) > 1 && (un[j + 5656] == 4 || un[j + 5656] == 12) && un[j + 6868] == i) {
							to_make = false;
							break;
						}
					}
					if (to_make) {
						ai.setUpgrade(i);
					}
				}
			}
			for (int i = 0; i < 2; i++) {
				ai.calcEnergy(i);
			}
			for (int i = 1; i < 101; i++) {
				un[i + 5151] = -1;
			}
			// Map cells are rebuilt from unit state rather than saved. Each unit with a nonzero
			// slice 54 stamps -i over a rectangle whose size comes from arr_i_byte[18] and [19],
			// starting at the origin in slices 63 and 64.
			for (int i = 1; i <= 100; i++) {
				if (un[i + 5454] != 0) {
					for (int x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++) {
						for (int y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++) {
							map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short) -i;
						}
					}
				}
			}
			// These run after the footprints are stamped, so a cell already taken is never
			// overwritten.
			for (byte i = 1; i <= 100; i++) {
				if (un[i + 1616] != 0) {
					if (map_dynamic[un[i + 101]][un[i]] == 0) {
						map_dynamic[un[i + 101]][un[i]] = i;
					}

					// When flag 16 is set in slice 28, 127 is placed at an offset taken from the
					// misc_data_off[1] table, but only if that cell is empty.
					if ((un[i + 2828] & 16) != 0) {
						if (map_dynamic[un[i + 101] + misc_data[misc_data_off[1] + 8 + un[i + 404]]]
								[un[i] + misc_data[misc_data_off[1] + un[i + 404]]] == 0) {
							map_dynamic[un[i + 101] + misc_data[misc_data_off[1] + 8 + un[i + 404]]]
									[un[i] + misc_data[misc_data_off[1] + un[i + 404]]] = 127;
						}
					}
				}
			}
			ai.fillHash();

			loadTick();
			// When the stored tick is ahead of the restored game tick, saved_overplay is
			// incremented and the stored tick is lowered to match.
			if (saved_tick > canv.global_tick) {
				saved_overplay++;
				saved_tick = canv.global_tick;
				saveTick();
			}
			if (canv.PORT_FOG < 2) {
				ai.clearFog();
			}
			if (game_type_curr == 0) {
				difficulty = saved_diff_camp;
			} else {
				difficulty = saved_diff_cust;
			}
			for (byte i = 0; i < 3; i++) {
				if (ai.gai_base_type[i] > 0) {
					// Table 108 holds start offsets into table 107, so the entry count is the next
					// start minus this start. For example, starts of 4 and 9 give 5 entries, and
					// that count is kept in slot 50.
					ai.gai_base_bu[i][50] = (byte) (misc_data[misc_data_off[108] + ai.gai_base_type[i] + 1] - misc_data[misc_data_off[108] + ai.gai_base_type[i]]);
					for (byte j = 0; j < ai.gai_base_bu[i][50]; j++) {
						ai.gai_base_bu[i][j] = ai.bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108] + ai.gai_base_type[i]] + j]];
					}
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns false instead of propagating when the draw throws. The transform argument is always
	 * 0.
	 */
	boolean drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int anchor) {
		boolean result = false;
		try {
			g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest, anchor);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
		byte shift = 0;
		g.fillRect(x_src, y_src, width, height + shift);
	}
	void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}
	void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}
	void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}
	void log_(String msg) {
	}
}
