package com.dorredex.artofwar2.s2.talvetro.tnb;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Render {
	private int sba_k;
	private long sba_l;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;
	private byte[][] un_groups;
	private short[][] map_dynamic;
	int points_param, points_u_param;
	int saved_tick, saved_overplay;
	
	int game_type_curr;
	int saved_diff_camp, saved_diff_cust;
	byte cur_x, cur_y;
	int minimap_scale;
	GreatCanvas canv;
	Ai ai;
	byte dialog_final;
	int create_set_save;
	int difficulty;

	private DataOutputStream das;
	private DataInputStream dis;
	private RecordStore managerRms;

	/**
	 * Writes one record holding the whole game state. loadGame reads the fields in exactly this
	 * order, so any field added, removed or resized here must change there in the same place.
	 */
	void saveGame() {
		try {
			int i, j, k;
			// Saving is skipped entirely when any of these properties is above 0.
			for (i = 0; i < Ai.strDefenceParamID.length; i++)
				if (Porting.getProperty(Ai.strDefenceParamID[i], 1) > 0)
					return;        	

			// Deleting first leaves a single record in the store, which loadGame reads as record
			// 1. A missing store throws here and is ignored.
			try {
				RecordStore.deleteRecordStore(game_type_curr == 0 ? "aow211" : "aow214");
			} catch (Exception e) {
			}
			managerRms = RecordStore.openRecordStore(game_type_curr == 0 ? "aow211" : "aow214", true);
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

			// The fog block is 4 x 128 ints (2048 bytes) only when PORT_FOG is below 3. Save and
			// load must see the same PORT_FOG or every later field shifts.
			if (canv.PORT_FOG < 2) {
				for (i = 0; i < 4; i++) {
					for (j = 0; j < 128; j++) {
						das.writeInt(canv.dark_fog[0][i][j]);
					}
				}
			} else if (canv.PORT_FOG < 3) {
				for (i = 0; i < 4; i++) {
					for (j = 0; j < 128; j++) {
						das.writeInt(canv.dark_fog_cast[i][j]);
					}
				}
			}	
			// Each cell list is a count followed by (x, y, offset) byte triples. It takes two
			// passes because the count has to come first.
			k=0;
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j]>=121 && map_dynamic[i][j]<=123) k++;
			das.writeInt(k);
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j]>=121 && map_dynamic[i][j]<=123) {
						das.writeByte(j);
						das.writeByte(i);
						das.writeByte(map_dynamic[i][j]-121);
					}
			k=0;
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j]>=1001 && map_dynamic[i][j]<=1200) k++;
			das.writeInt(k);
			for (i = 0; i < ai.map_h; i++)
				for (j = 0; j < ai.map_w; j++)
					if (map_dynamic[i][j]>=1001 && map_dynamic[i][j]<=1200) {
						das.writeByte(j);
						das.writeByte(i);
						// Offsets 0..199 don't fit a signed byte. For example 1150 is stored as
						// 149, reads back as -107, and the loader's & 0xff restores 149.
						das.writeByte(map_dynamic[i][j]-1001);
					}

			// The packed arrays share one bit buffer (sba_l, sba_k), so it starts empty here.
			// loadGame resets it at the same point.
			sba_k = 0;
			saveArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
			saveArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
			for (i = 1; i <= 4; i++)
				saveArray(null, un_groups[i], null, null, 7, 0, 51, 0);
			// un is laid out as 72 blocks of 101 entries, and entries 1..100 of each block are
			// packed. Blocks whose bit width in misc_data is 0 are not written. loadGame zeroes
			// those blocks instead, so both sides need the same misc_data.
			int off=0;
			for (i = 0; i < 72; i++) {
				if (misc_data[misc_data_off[8] + i] > 0)
					saveArray(null, un, null, null, misc_data[misc_data_off[8] + i], off+1, 100, misc_data[misc_data_off[9] + i] & 0xff);
				off+=101;
			}
			saveArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1);
			saveArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1);
			saveArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1);
			saveArray(null, ai.fire_x, null, null, 7, 0, 400, 0);
			saveArray(null, ai.fire_y, null, null, 7, 0, 400, 0);
			saveArray(null, ai.fire_dx, null, null, 5, 0, 400, 16);
			saveArray(null, ai.fire_dy, null, null, 5, 0, 400, 16);
			saveArray(null, ai.fire_subj, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_obj, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128);
			saveArray(null, ai.fire_orient, null, null, 5, 0, 400, 0);
			saveArray(null, ai.fire_step, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_length, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_height, null, null, 5, 0, 400, 1);
			saveArray(null, ai.fire_type, null, null, 5, 0, 400, 1);
			saveArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
			saveArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0);
			saveArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0);
			saveArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
			saveArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
			saveArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1);
			saveArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1);
			saveArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1);
			saveArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1);
			saveArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1);
			saveArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1);

			// flush the remaining bits of the packed arrays
			if (sba_k>0) das.write((int) (sba_l<<(8-sba_k)));
			// These two bytes follow the padded last byte of packed bits.
			das.writeByte(create_set_save);
			das.writeByte(ai.gai_attack_full_wait);
			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * A record that is missing or cut short leaves the fields read so far set. The inner catch
	 * still lets the normalization below run on the partial data.
	 */
	void loadGame() {
		try {
			// Builds the same store names that saveGame uses.
			managerRms = RecordStore.openRecordStore("aow21" + (game_type_curr == 0 ? "1" : "4"), true);
			int i, j, k, x, y;

			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord((1));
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
						for (i = 0; i < 4; i++) {
							for (j = 0; j < 128; j++) {
								canv.dark_fog[0][i][j] = dis.readInt();
							}
						}
					} else if (canv.PORT_FOG < 3) {
						for (i = 0; i < 4; i++) {
							for (j = 0; j < 128; j++) {
								canv.dark_fog_cast[i][j] = dis.readInt();
							}
						}
					}
					k=dis.readInt();
					for (i = 0; i < k; i++) {
						x=dis.readByte();
						y=dis.readByte();
						map_dynamic[y][x]=(short) (121+dis.readByte());
					}
					k=dis.readInt();
					for (i = 0; i < k; i++) {
						x=dis.readByte();
						y=dis.readByte();
						map_dynamic[y][x]=(short) (1001+(dis.readByte()&0xff));
					}

					sba_k = 0;
					loadArray(null, null, canv.clan_stat[0], null, 18, 0, 10, 65536);
					loadArray(null, null, canv.clan_stat[1], null, 18, 0, 10, 65536);
					for (i = 1; i <= 4; i++)
						loadArray(null, un_groups[i], null, null, 7, 0, 51, 0);
					int off=0;
					for (i = 0; i < 72; i++) {
						if (misc_data[misc_data_off[8] + i] > 0)
							loadArray(null, un, null, null, misc_data[misc_data_off[8] + i], off+1, 100, misc_data[misc_data_off[9] + i] & 0xff);
						else
							for (j = 1; j < 101; j++)
								un[off+j] = 0;
						off+=101;
					}
					loadArray(null, ai.bu_queue_type, null, null, 5, 0, 60, 1);
					loadArray(null, ai.bu_queue_count, null, null, 6, 0, 60, 1);
					loadArray(null, ai.bu_queue_bu, null, null, 7, 0, 60, 1);
					loadArray(null, ai.fire_x, null, null, 7, 0, 400, 0);
					loadArray(null, ai.fire_y, null, null, 7, 0, 400, 0);
					loadArray(null, ai.fire_dx, null, null, 5, 0, 400, 16);
					loadArray(null, ai.fire_dy, null, null, 5, 0, 400, 16);
					loadArray(null, ai.fire_subj, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_obj, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_obj_add_id, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_vel_x, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_vel_y, null, null, 8, 0, 400, 128);
					loadArray(null, ai.fire_orient, null, null, 5, 0, 400, 0);
					loadArray(null, ai.fire_step, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_length, null, null, 5, 0, 400, 1);
					loadArray(null, ai.fire_height, null, null, 5, 0, 400, 1);					
					loadArray(null, ai.fire_type, null, null, 5, 0, 400, 1);
					loadArray(ai.gai_base_finished, null, null, null, 1, 0, 3, 0);
					loadArray(null, ai.gai_base_type, null, null, 5, 0, 3, 0);
					loadArray(null, ai.gai_cc_count, null, null, 5, 0, 3, 0);
					loadArray(ai.gai_is_building_walls, null, null, null, 1, 0, 3, 0);
					loadArray(ai.gai_basearea_intrusion, null, null, null, 1, 0, 3, 0);
					loadArray(null, ai.gai_army_set[0], null, null, 5, 0, 3, 1);
					loadArray(null, ai.gai_army_set[1], null, null, 5, 0, 3, 1);
					loadArray(null, ai.gai_attack_set, null, null, 5, 0, 3, 1);
					loadArray(null, null, null, ai.gai_next_attack_tick, 24, 0, 3, 1);
					loadArray(null, null, null, ai.gai_attack_wait_tick, 24, 0, 3, 1);
					loadArray(null, null, null, ai.gai_next_order_tick, 24, 0, 3, 1);
					
					create_set_save = dis.readByte();
					ai.setPreset(create_set_save);
					ai.gai_attack_full_wait = dis.readByte();
				} catch (Exception e) {
				}

				// dis is a field, so it is closed here whether this load created it or an earlier
				// one did.
				if (dis != null)
					dis.close();
			}
			managerRms.closeRecordStore();

			/* normalize some values */
			un_groups[0][50] = 0;
			for (i = 0; i < 48; i++) {
				if ((ai.upgrades_made & 1L << i) != 0) {
					boolean to_make = true;
					// Upgrades 0..23 check units 1..50, and 24..47 check units 51..100. For
					// example i = 30 gives j = 51..100. In the test, (v + 1) & 255 > 1 excludes v
					// == 0 and v == -1.
					for (j = i / 24 * 50 + 1; j <= (i / 24 + 1) * 50; j++)
						if ((un[j + 5454] + 1 & 255) > 1 && (un[j + 5656] == 4 || un[j + 5656] == 12)
								&& un[j + 6868] == i) {
							to_make = false;
							break;
						}
					if (to_make)
						ai.setUpgrade(i);
				}
			}
			for (i = 0; i < 2; i++)
				ai.calcEnergy(i);
			// The map is rebuilt in order of priority. Footprint cells take -index first, then
			// each unit's own cell takes its index only if still empty, then the offset cell takes
			// 127 only if empty.
			for (i = 1; i < 101; i++)
				un[i + 5151] = -1;
			for (i = 1; i <= 100; i++)
				if (un[i + 5454] != 0)
					for (x = 0; x < canv.arr_i_byte[18][un[i + 5656]]; x++)
						for (y = 0; y < canv.arr_i_byte[19][un[i + 5656]]; y++)
							map_dynamic[un[i + 6464] + y][un[i + 6363] + x] = (short)-i;
			for (byte b = 1; b <= 100; b++)
				if (un[b + 1616] != 0) {
					if (map_dynamic[un[b + 101]][un[b + 0]] == 0)
						map_dynamic[un[b + 101]][un[b + 0]] = b;
					if ((un[b + 2828] & 16) != 0 && map_dynamic[un[b + 101]
					                                                  + misc_data[misc_data_off[1] + 8 + un[b + 404]]][un[b + 0]
					                                                                                                                  + misc_data[misc_data_off[1] + un[b + 404]]] == 0)
						map_dynamic[un[b + 101]
						            + misc_data[misc_data_off[1] + 8 + un[b + 404]]][un[b + 0]
						                                                                     + misc_data[misc_data_off[1] + un[b + 404]]] = 127;
				}
			ai.fillHash();
			loadTick();
			// A saved tick ahead of the loaded one means an older save was loaded, which counts as
			// one more overplay.
			if (saved_tick > canv.global_tick) {
				saved_overplay++;
				saved_tick = canv.global_tick;
				saveTick();
			}

			if (canv.PORT_FOG < 2) {
				ai.clearFog();
			}

			/* load other stuff on level being played */
			difficulty = (game_type_curr == 0 ? this.saved_diff_camp : this.saved_diff_cust);
			for (byte c = 0; c < 3; c++)
				if (ai.gai_base_type[c] > 0) {
					// The count goes in slot 50 and is the gap between consecutive offsets in
					// table 108. Entries 4 and 7 give 3, which fills slots 0..2.
					ai.gai_base_bu[c][50] = (byte)(misc_data[misc_data_off[108] + ai.gai_base_type[c] + 1]
							- misc_data[misc_data_off[108] + ai.gai_base_type[c]]);
					for (byte d = 0; d < ai.gai_base_bu[c][50]; d++)
						ai.gai_base_bu[c][d] = ai.bu_types_curr[misc_data[misc_data_off[107] + misc_data[misc_data_off[108]
						                                                                                             + ai.gai_base_type[c]] + d]];
				}
		} catch (Exception e) {
		}

	}
	


	// draws a region at doubled scale
	boolean drawRegion(Graphics g, Image src, int x_src, int y_src,
			int width, int height, int x_dest, int y_dest, int anchor) {
		// All drawing helpers double coordinates and sizes, so callers work at half resolution.
		x_src <<= 1;
		y_src <<= 1;
		width <<= 1;
		height <<= 1;
		x_dest <<= 1;
		y_dest <<= 1;
		// Returns false instead of throwing when the platform rejects the region.
		boolean drawn = false;
		try {
			g.drawRegion(src, x_src, y_src, width, height, 0, x_dest, y_dest,
					anchor);
			drawn = true;
		} catch (Exception e) {
		}
		return drawn;
	}

	final void fillRect(Graphics g, int x_src, int y_src, int width, int height) {
		g.fillRect(x_src << 1, y_src << 1, width << 1, height << 1);
	}

	void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x << 1, y << 1, w << 1, h << 1);
	}

	void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x << 1, y << 1, w << 1, h << 1);
	}

	void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		x1 <<= 1;
		x2 <<= 1;
		y1 <<= 1;
		y2 <<= 1;
		// Diagonals are drawn once at 1 pixel. Axis-aligned lines are drawn twice, offset by 1, to
		// keep them 2 pixels thick. A zero-length line falls to the vertical branch and gives a 2
		// x 2 block.
		if (x1 != x2 && y1 != y2)
			g.drawLine(x1, y1, x2, y2);
		else if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
			g.drawLine(x1, y1 + 1, x2 + 1, y2 + 1);
			g.drawLine(x1, y1, x2 + 1, y2);
		} else {
			g.drawLine(x1 + 1, y1, x2 + 1, y2 + 1);
			g.drawLine(x1, y1, x2, y2 + 1);
		}
	}
	
	// logging hook, does nothing
	void log_(String report) {
	}
}
