package com.dorredex.artofwar2.s1.talvetro.tnb;
import com.dorredex.artofwar2.talvetro.tnb.RecordStore;
import com.dorredex.artofwar2.talvetro.tnb.RecordStoreFullException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Render {

	private static final byte[] tmpAchievements;
	private static final byte[] bbSingleLevels;
	Ai ai;
	GreatCanvas canv;
	private byte[] un;
	private short[][] map_dynamic;
	private byte[] misc_data;
	private short[] misc_data_off;

	private boolean[] bOpenedCustomLevels;
	private Vector vDownloadedCustomLevels;
	int midlet_id;
	byte cheat_pos;
	int licence_curr;

	byte cur_bu;
	byte draw_back;
	int saved_level_camp, started_level_camp, saved_level_cust, saved_diff_camp, saved_diff_cust;
	boolean tutorial;
	int saved_tick, saved_overplay;
	private RecordStore managerRms;
	private DataOutputStream das;
	private DataInputStream dis;
	private int z;
	private byte[] xor_c;

	// returns whether the building creation was successful
	boolean createBuilding(byte bu_type, int x, int y, int clan, int base, boolean build_fast) {
		if (canv.clan_stat[clan][1] >= 50) {
			return (false);
		}

		// Clan c owns slots 1+50c through 50(c+1), e.g. clan 1 uses 51..100; un[5454+slot] == 0
		// marks a free slot.
		for (byte cu_i = (byte) (1 + clan * 50); cu_i <= 50 * (clan + 1); cu_i++) {
			if (un[5454 + cu_i] == 0) {
				un[6363 + cu_i] = (byte) x;
				un[6464 + cu_i] = (byte) y;
				// Stores the footprint centre as x plus half the width, which is the point used
				// for fog clearing below.
				un[5252 + cu_i] = (byte) (x + canv.arr_i_byte[18][bu_type] / 2);
				un[5353 + cu_i] = (byte) (y + canv.arr_i_byte[19][bu_type] / 2);
				un[6161 + cu_i] = (byte) (x + canv.arr_i_byte[18][bu_type] - 1);
				un[6262 + cu_i] = (byte) (y + canv.arr_i_byte[19][bu_type]);

				un[5656 + cu_i] = (byte) bu_type;
				if (build_fast == true) {
					un[5454 + cu_i] = misc_data[misc_data_off[59] + bu_type];
					un[6060 + cu_i] = 0;
				} else {
					// Without build_fast the slot starts at a tenth of the table value, read
					// unsigned, and un[6060] is set to 1.
					un[5454 + cu_i] = (byte) ((misc_data[misc_data_off[59] + bu_type] & 0xff) / 10);
					un[6060 + cu_i] = 1;
				}
				un[7070 + cu_i] = un[6565 + cu_i] = un[5959 + cu_i] = un[5757 + cu_i] = 0;
				un[6868 + cu_i] = un[6767 + cu_i] = -1;
				un[6666 + cu_i] = (byte) base;
				un[5858 + cu_i] = canv.curr_add_id++;
				un[6969 + cu_i] = -1;
				un[5555 + cu_i] = 0;

				// Footprint cells hold -slot, so a negative map value refers back to this
				// building's slot.
				for (int y1 = y; y1 < y + canv.arr_i_byte[19][bu_type]; y1++)
					for (int x1 = x; x1 < x + canv.arr_i_byte[18][bu_type]; x1++)
						map_dynamic[y1][x1] = (byte) -cu_i;

				canv.clan_stat[clan][1]++;
				if (clan == canv.own_clan) {
					cur_bu = -1;
					if (canv.PORT_FOG == 2) {
						ai.clearFogArea(un[5252 + cu_i], un[5353 + cu_i], ai.bu_type_sight[bu_type]);
					}
				}
				ai.addToHash(-cu_i);
				ai.calcEnergy(clan);

				if (clan == canv.gai_clan && misc_data[misc_data_off[94] + bu_type] % 3 == 0) {
					ai.gai_cc_count[base]++;
				}
				// Forces a redraw only when the footprint overlaps the visible area, 16 cells wide
				// and scr_h_curr tall.
				if (x + canv.arr_i_byte[18][bu_type] > ai.scr_x && y + canv.arr_i_byte[19][bu_type] > ai.scr_y && x < ai.scr_x + 16 && y < ai.scr_y + ai.scr_h_curr) {
					draw_back = 4;
				}

				return (true);
			}
		}
		return (false);
	}

	private int sba_i;
	private int sba_j;
	private int sba_k;
	private long sba_l;
	private int sba_mask;

	void parseBlock() {
	}

	void verifyDump() {
	}

	void verifyBugload() {
	}

	/**
	 * After the keys 3,7,7,9, the next key picks a toggle or action and is then consumed by
	 * setting key_code to -1.
	 */
	void verifyCheat() {
		byte[] cheat_keys = { 3, 7, 7, 9 };
		if (cheat_pos >= cheat_keys.length) {
			cheat_pos = 0;
			switch (canv.key_code) {
			case 1:
				canv.cheat_invulnerability = !canv.cheat_invulnerability;
				break;

			case 3:
				canv.cheat_map_open = !canv.cheat_map_open;

				if (canv.PORT_FOG < 2) {
					for (int i = 0; i < 4; i++)
						for (int j = 0; j < 128; j++)
							canv.dark_fog[1][i][j] = canv.dark_fog[0][i][j] = -1;
				}
				if (canv.PORT_FOG == 2) {
					for (int i = 0; i < 4; i++)
						for (int j = 0; j < 128; j++) {
							canv.dark_fog_cast[i][j] = -1;
						}
				}
				break;

			case 7:
				// Adds 5000, clamped to 0..30000 so the short cannot overflow.
				canv.clan_stat[canv.own_clan][4] = (short) ai.putInConstraints(
						canv.clan_stat[canv.own_clan][4] + 5000, 0, 30000);
				break;

			case 9:
				ai.win_status = 1;
				ai.win_tick = 50;
				break;

			default:
				break;
			}
			canv.key_code = -1;
		} else {
			// A wrong key resets the match, then is checked again against the first key so it can
			// start a new sequence.
			if (cheat_keys[cheat_pos] != canv.key_code)
				cheat_pos = 0;
			if (cheat_keys[cheat_pos] == canv.key_code)
				cheat_pos++;
		}
	}

	/**
	 * Packs each element into bit_count bits, big-endian, through sba_l/sba_k, which persist
	 * between calls. Whole bytes go out only at 32 bits or at the last element, so up to 7 bits
	 * can carry into the next call. Example: five 3-bit values make 15 bits, one byte is written
	 * and 7 bits stay pending.
	 */
	void saveArray(boolean[] bools, byte[] bytes, short[] shorts, int[] ints, int bit_count, int array_off, int array_size, int element_add) {
		try {
			for (sba_i = array_off; sba_i < array_off + array_size; sba_i++) {
				sba_l <<= bit_count;
				sba_k += bit_count;

				if (bools != null) {
					if (bools[sba_i])
						sba_l += 1;
				} else if (bytes != null)
					sba_l += (bytes[sba_i] + element_add);
				else if (shorts != null)
					sba_l += (shorts[sba_i] + element_add);
				else if (ints != null)
					sba_l += (ints[sba_i] + element_add);

				if (sba_k >= 32 || (sba_i == (array_off + array_size - 1))) {
					while (sba_k >= 8) {
						das.write((int) (sba_l >> (sba_k - 8)));
						sba_k -= 8;
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Must be called in the same order and with the same bit_count and array_size as the matching
	 * saveArray calls, because leftover bits in sba_l/sba_k carry between calls.
	 */
	void loadArray(boolean[] bools, byte[] bytes, short[] shorts, int[] ints, int bit_count, int array_off, int array_size, int element_add) {
		try {
			// Builds a mask of the low bit_count bits, e.g. bit_count 3 gives 7.
			sba_mask = 1;
			for (sba_i = 0; sba_i < bit_count; sba_i++)
				sba_mask *= 2;
			sba_mask--;

			for (sba_i = array_off; sba_i < array_off + array_size; sba_i++) {
				while (sba_k < bit_count) {
					sba_l <<= 8;
					sba_l += (dis.read());
					sba_k += 8;
				}
				sba_j = (int) ((sba_l >> (sba_k - bit_count)) & sba_mask);
				sba_j -= element_add;

				if (bools != null) {
					if (sba_j > 0)
						bools[sba_i] = true;
					else
						bools[sba_i] = false;
				} else if (bytes != null)
					bytes[sba_i] = (byte) sba_j;
				else if (shorts != null)
					shorts[sba_i] = (short) sba_j;
				else if (ints != null)
					ints[sba_i] = sba_j;

				sba_k -= bit_count;
			}
		} catch (Exception ex) {
		}
	}

	public String storeMap(byte[] data, int id) {
		String strError = "1011"; // Error
		byte[] level;
		String strRSName;
		try {
			int len = data.length;
			// Prefixes a 2-byte big-endian length, e.g. 300 bytes gives 0x01 0x2C; lengths above
			// 65535 keep only the low 16 bits.
			level = new byte[len + 2];
			level[0] = (byte) ((len >> 8) & 0xff);
			level[1] = (byte) (len & 0xff);
			System.arraycopy(data, 0, level, 2, len);
			strRSName = "aow2m" + id;
		} catch (Exception e) {
			return strError;
		}
		try {
			// The store is recreated, so the level is always record 1, which loadMap reads.
			try {
				RecordStore.deleteRecordStore(strRSName);
			} catch (Exception e) {
			}
			RecordStore rs = RecordStore.openRecordStore(strRSName, true); // create
			rs.addRecord(level, 0, level.length);
			rs.closeRecordStore();
			strError = null;
		} catch (RecordStoreFullException e) {
			strError = DrawText.textsAll[1][47]; // record store is full
		} catch (Exception e) {
		}
		// Returns null on success, the full-store text when the store is full, or "1011" for other
		// failures.
		return strError;
	}

	public void deleteMap(int id) {
		try {
			String strRSName = "aow2m" + id;
			RecordStore.deleteRecordStore(strRSName);
		} catch (Exception e) {
		}
	}

	boolean loadMap(int map_nmb) {
		boolean ret_val = false;
		int map_i = 0;
		try {
			managerRms = RecordStore.openRecordStore("aow2m" + map_nmb, true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					// map_i ends at the last level byte written; embedded items are appended right
					// after it.
					int lgth = dis.readShort();
					for (int i = 0; i < lgth; i++)
						canv.map_load_data[map_i = i] = dis.readByte();
					ret_val = true;
				} catch (Exception ex) {
				}
				if (dis != null)
					dis.close();

				// Link in embedded dynamic map items
				InputStream inp = Porting.getResourceAsStream("/dmt");
				if (inp != null) {
					try {
						for (int b; (b = inp.read()) != -1;) {
							canv.map_load_data[++map_i] = (byte) (b & 0xff);
						}
					} catch (IOException e) {
					} finally {
						inp.close();
					}
				}
				// /Link in embedded dynamic map items
			}
			managerRms.closeRecordStore();
			managerRms = null;
		} catch (Exception ex) {
		}
		return ret_val;
	}

	void saveTick() {
		try {
			// Deleting first keeps the data in record 1, which loadTick reads.
			RecordStore.deleteRecordStore("aow213");
		} catch (Exception e) {
		}
		try {
			managerRms = RecordStore.openRecordStore("aow213", true); // create			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			das.writeInt(saved_tick);
			das.writeInt(saved_overplay);
			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	void loadTick() {
		try {
			boolean settings_loaded = true;
			managerRms = RecordStore.openRecordStore("aow213", true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					saved_tick = dis.readInt();
					saved_overplay = dis.readInt();
				} catch (Exception ex) {
					settings_loaded = false;
				}
				if (dis != null)
					dis.close();
			} else {
				settings_loaded = false;
			}
			managerRms.closeRecordStore();
			// A missing or unreadable record resets both counters to 0.
			if (!settings_loaded) {
				saved_tick = 0;
				saved_overplay = 0;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Field order must match loadSettings exactly; any change breaks reading existing records.
	 */
	void saveSettings() {
		int i;
		try {
			RecordStore.deleteRecordStore("aow212");
		} catch (Exception e) {
		}
		try {
			managerRms = RecordStore.openRecordStore("aow212", true); // create
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			das = new DataOutputStream(baos);
			das.writeInt(midlet_id);
			das.writeByte(saved_level_camp);
			das.writeByte(started_level_camp);
			for (i = 0; i < bOpenedCustomLevels.length; i++)
				das.writeBoolean(bOpenedCustomLevels[i]);

			synchronized (vDownloadedCustomLevels) {
				int size = vDownloadedCustomLevels.size();
				// The count is written as one byte, so loadSettings reads it back as 0..255.
				das.writeByte(size & 0xff);
				if (size > 0) {
					for (i = 0; i < size; i++) {
						String[] stmStr = (String[]) (vDownloadedCustomLevels.elementAt(i));
						das.writeUTF(stmStr[0]);
						das.writeUTF(stmStr[1]);
					}
				}
			}

			for (i = 0; i < tmpAchievements.length; i++)
				das.writeByte(tmpAchievements[i]);

			for (i = 0; i < bbSingleLevels.length; i++)
				das.writeByte(bbSingleLevels[i]);

			das.writeByte(saved_level_cust);
			das.writeBoolean(tutorial);
			das.writeByte(canv.PRODUCTIVITY);
			das.writeByte(saved_diff_camp);
			das.writeByte(saved_diff_cust);
			das.writeByte(licence_curr & 0xff);
			das.writeShort(canv.clan_stat[canv.own_clan][10]);
			das.writeShort(canv.clan_stat[canv.own_clan][9]);

			byte[] data = baos.toByteArray();
			das.close();
			managerRms.addRecord(data, 0, data.length);
			managerRms.closeRecordStore();
			managerRms = null;
		} catch (Exception ex) {
		}
	}

	void saveNextByte(int next_byte) {
		try {
			// Each byte is XORed with the next key byte, cycling through xor_c; loading must start
			// at the same z and read the same byte count.
			next_byte ^= xor_c[z];
			das.writeByte(next_byte);
			z = (z + 1) % xor_c.length;
		} catch (Exception ex) {
		}
	}

	int loadNextByte() {
		int next_byte = 0;
		try {
			next_byte = (int) dis.readByte();
			next_byte ^= xor_c[z];
			z = (z + 1) % xor_c.length;
		} catch (Exception ex) {
		}
		// Returns 0 when the read fails.
		return (next_byte);
	}

	void loadSettings() {
		int i, iOpenedCustomLevelsCnt;
		String[] tmpLevelInfo;
		boolean settings_loaded = true;
		try {
			managerRms = RecordStore.openRecordStore("aow212", true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					midlet_id = dis.readInt();
					saved_level_camp = dis.readByte();
					started_level_camp = dis.readByte();
					for (i = 0; i < bOpenedCustomLevels.length; i++)
						bOpenedCustomLevels[i] = dis.readBoolean();

					vDownloadedCustomLevels.removeAllElements();
					iOpenedCustomLevelsCnt = dis.readByte() & 0xff;
					if (iOpenedCustomLevelsCnt > 0) {
						vDownloadedCustomLevels.removeAllElements();
						for (i = 0; i < iOpenedCustomLevelsCnt; i++) {
							tmpLevelInfo = new String[] { dis.readUTF(), dis.readUTF() };
							vDownloadedCustomLevels.addElement(tmpLevelInfo);
						}
					}
					for (i = 0; i < tmpAchievements.length; i++)
						tmpAchievements[i] = dis.readByte();
					for (i = 0; i < bbSingleLevels.length; i++)
						bbSingleLevels[i] = dis.readByte();

					saved_level_cust = dis.readByte();
					tutorial = dis.readBoolean();
					canv.PRODUCTIVITY = dis.readByte();
					saved_diff_camp = dis.readByte();
					saved_diff_cust = dis.readByte();
					licence_curr = dis.readByte() & 0xff;
					canv.clan_stat[canv.own_clan][10] = dis.readShort();
					canv.clan_stat[canv.own_clan][9] = dis.readShort();
				} catch (Exception ex) {
					settings_loaded = false;
				}
				if (dis != null)
					dis.close();
			} else {
				settings_loaded = false;
			}
			managerRms.closeRecordStore();
			managerRms = null;
			if (!settings_loaded) {
				// Gives a nine-digit id from 100000000 to 999999999.
				midlet_id = 100000000 + (ai.rand_.nextInt() & 0x7fffffff) % 900000000;
				saved_level_camp = -1;
				started_level_camp = -1;
				saved_level_cust = -1;
				for (i = 0; i < bOpenedCustomLevels.length; i++)
					bOpenedCustomLevels[i] = false;
				vDownloadedCustomLevels.removeAllElements();
				Porting.currentLang = -1;
				licence_curr = 0;
			}
			// Saving right after loading writes a complete record, so the defaults are stored on
			// first run.
			setProductivity(-1, canv.PRODUCTIVITY);
			saveSettings();
		} catch (Exception ex) {
		}
	}

}
