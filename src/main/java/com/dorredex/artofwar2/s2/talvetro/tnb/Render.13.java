package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.talvetro.gamecenter.DGC;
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

	GreatCanvas canv;

	/**
	 * The footprint is arr_i_byte[18] cells wide and arr_i_byte[19] tall and must lie inside
	 * map_dynamic. Fog rows pack 32 columns per int: column x is bit x&31 of word x>>5. With
	 * PORT_FOG below 2 both fog layers must be open at every cell, with PORT_FOG 2 the single cast
	 * layer must be. Even when every cell is clear, the result is still is_cur_bu_set.
	 */
	boolean checkTerritory(int x, int y, int bu_type) { // провер€етс€ на
															// возможность
															// поставить в
															// текущую клетку
															// строение
		for (int y_i = y; y_i < y + canv.arr_i_byte[19][bu_type]; y_i++) {
			for (int x_i = x; x_i < x + canv.arr_i_byte[18][bu_type]; x_i++) {

				if (map_dynamic[y_i][x_i] != 0
						|| ((canv.PORT_FOG < 2)
								&& (((canv.dark_fog[0][x_i >> 5][y_i] >> (x_i & 31)) & 1) == 0 || (canv.dark_fog[1][x_i >> 5][y_i] >> (x_i & 31) & 1) == 0))
						|| (canv.PORT_FOG == 2)
						&& ((canv.dark_fog_cast[x_i >> 5][y_i] >> (x_i & 31) & 1) == 0)) {
					return false;
				}
			}
		}

		return is_cur_bu_set;
	}

	/**
	 * Slots for a clan run from clan*50+1 to clan*50+50, so clan 0 uses 1..50 and clan 1 uses
	 * 51..100. The counter is a byte, so only clans whose last slot stays below 128 fit. Returns
	 * false when the clan already has 50 buildings or no slot is free.
	 */
	boolean createBuilding(byte bu_type, int x, int y, int clan, int base,
			boolean build_fast) { // строит строение определенного типа в
									// указанном месте
		if (canv.clan_stat[clan][1] < 50) {
			for (byte cu_i = (byte) (clan * 50 + 1); cu_i <= (clan + 1)
					* 50; cu_i++) {
				// A slot is free while its hit points are 0.
				if (un[cu_i + 5454] == 0) {
					un[cu_i + 6363] = (byte) x;
					un[cu_i + 6464] = (byte) y;
					// Centre cell, e.g. a footprint 3 wide placed at x=10 gives 11.
					un[cu_i + 5252] = (byte) (x + canv.arr_i_byte[18][bu_type] / 2); // определ€
																						// центр
																						// строени€
					un[cu_i + 5353] = (byte) (y + canv.arr_i_byte[19][bu_type] / 2);

					un[cu_i + 6161] = (byte) (un[cu_i + 6363]
							+ canv.arr_i_byte[18][bu_type] - 1);
					un[cu_i + 6262] = (byte) (un[cu_i + 6464]
							+ canv.arr_i_byte[19][bu_type]);

					un[cu_i + 5656] = bu_type;
					if (build_fast) {
						un[cu_i + 5454] = misc_data[misc_data_off[59]	+ bu_type];
						un[cu_i + 6060] = 0;
					} else { // строитс€
						// The table value is read unsigned, so 200 starts the building at 20 hit
						// points.
						un[cu_i + 5454] = (byte) ((misc_data[misc_data_off[59]+ bu_type] & 255) / 10); // при
																																// строительстве
																																// хит
																																// на
																																// 1/10
																																// полноценного
						un[cu_i + 6060] = 1; // запускаем
																			// таймер
																			// постройки
					}
					un[cu_i + 6565] = 0;
					un[cu_i + 5959] = 0;
					un[cu_i + 5757] = 0;
					un[cu_i + 7070] = 0;
					un[cu_i + 6868] = (byte) -1;
					un[cu_i + 6767] = (byte) -1;
					un[cu_i + 6666] = (byte) base;
					un[cu_i + 5858] = canv.curr_add_id;

					un[cu_i + 6969] = -1;

					un[cu_i + 5555] = 0;

					canv.curr_add_id++;

					// Cells hold the negated slot number, so a negative map value marks a building
					// and a non-zero one blocks checkTerritory.
					for (int y_i = y; y_i < y + canv.arr_i_byte[19][bu_type]; y_i++) { // записываем
																	// информацию
																	// о
																	// строении
																	// в
																	// игровую
																	// карту
						for (int x_i = x; x_i < x + canv.arr_i_byte[18][bu_type]; x_i++) {
							map_dynamic[y_i][x_i] = (byte) (-cu_i);
						}
					}
					canv.clan_stat[clan][1]++;

					if (clan == canv.own_clan) {
						cur_bu = -1;

						if (canv.PORT_FOG == 2) {
							ai.clearFogArea(un[cu_i + 5252],
									un[cu_i + 5353], ai.bu_type_sight[bu_type]);
						}
					}

					ai.addToHash(-cu_i);

					ai.calcEnergy(clan);

					// Only table values divisible by 3 count towards the base.
					if ((clan == canv.gai_clan)
							&& (misc_data[misc_data_off[94] + bu_type] % 3 == 0)) {
						ai.gai_cc_count[base]++;
					}

					// строение попало в видимую часть экрана - перерисовываем фон
					if ((canv.arr_i_byte[18][bu_type] + x) > ai.scr_x
							&& (canv.arr_i_byte[19][bu_type] + y) > ai.scr_y
							&& x < (ai.scr_x + 8)
							&& y < (ai.scr_y + ai.scr_h_curr)) {
						draw_back = 4;
					}

					return true;
				}
			}
		}

		return false;
	}

	void parseBlock() {
	}

	void verifyDump() {
	}

	void verifyBugload() {
	}

	/**
	 * Keys 3,7,7,9 arm the cheat and the next key picks it: 1 toggles invulnerability, 3 opens the
	 * map, 7 adds 5000 energy up to 30000 and 9 wins the level.
	 */
	void verifyCheat() { // транслирует посланные клавиши в игровые действи€
		byte[] cheat_keys = { 3, 7, 7, 9 };

		if (cheat_pos >= 4) {
			cheat_pos = 0;

			switch (canv.key_code) {
			case 1:
				canv.cheat_invulnerability = !canv.cheat_invulnerability;
				break;
			case 3:
				canv.cheat_map_open = !canv.cheat_map_open; // reveal map

				if (canv.PORT_FOG < 2) { // показываем всю карту
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 128; j++) {
							// -1 sets all 32 bits, so 4 words by 128 rows clear a 128 by 128 map.
							canv.dark_fog[0][i][j] = -1;
							canv.dark_fog[1][i][j] = -1;
						}
					}
				}

				if (canv.PORT_FOG == 2) { // показываем всю карту
					for (int i = 0; i < 4; i++) {
						for (int j = 0; j < 128; j++) {
							canv.dark_fog_cast[i][j] = -1;
						}
					}
				}

				break;
			case 7:
				canv.clan_stat[canv.own_clan][4] = (short) ai.putInConstraints(
						canv.clan_stat[canv.own_clan][4] + 5000, 0, 30000); // +energy
				break;
			case 9:
				ai.win_status = 1;
				ai.win_tick = 50;

				break;
			}

			// The key is consumed so it does not also act as a game key.
			canv.key_code = -1;
		} else {
			// A mismatch restarts the sequence, and the same key is then tested against the first
			// code, so a stray 3 starts a new attempt.
			if (cheat_keys[cheat_pos] != canv.key_code) {
				cheat_pos = 0;
			}

			if (cheat_keys[cheat_pos] == canv.key_code) {
				cheat_pos++;
			}
		}
	}

	int midlet_id;// ID игрока

	int saved_level_camp; // номер уровн€ в кампании (CAMP)
	int saved_level_cust; // номер уровн€ в кастоме (CSTM)

	boolean tutorial; // показывать оп€ть обучение или нет
	int saved_diff_camp; // сохраненный уровень сложности кампании
	int saved_diff_cust; // сохраненный уровень сложности кастома

	int menu_curr;

	int started_level_camp; // номер сценари€, запущенного в данный момент

	int saved_tick; // время, затраченное в прошлый раз
	int saved_overplay; // оверплей на конкретных уровн€х
	private static final byte[] bbSingleLevels;
	private static final byte[] tmpAchievements;

	/**
	 * Packs each value into bits_num bits of sba_l and writes whole bytes once 32 bits have
	 * gathered or the block ends. Fewer than 8 leftover bits stay in sba_l and sba_k for the next
	 * call, so loadArray must be called in exactly the same order and with the same sizes. The
	 * value plus modificator must be non-negative and fit in bits_num bits, e.g. -3 with
	 * modificator 16 in 5 bits is stored as 13.
	 */
	void saveArray(boolean[] bool_arr, byte[] byte_arr, short[] short_arr,
			int[] int_arr, int bits_num, int start_i, int array_size,
			int modificator) { // сохран€ет массив
		try {
			for (sba_i = start_i; sba_i < start_i + array_size; sba_i++) { // дл
																				// каждого
																				// элемента
				sba_l = sba_l << bits_num;
				sba_k += bits_num;

				if (bool_arr != null) {
					if (bool_arr[sba_i]) {
						sba_l += 1L;
					}
				} else {
					if (byte_arr != null) {
						sba_l += byte_arr[sba_i] + modificator; // модификатор
																	// применитьс€
																	// затем,
																	// при
																	// обратном
																	// сохранении
					} else {
						if (short_arr != null) {
							sba_l += short_arr[sba_i] + modificator; // модификатор
																			// применитьс€
																			// затем,
																			// при
																			// обратном
																			// сохранении
						} else {
							if (int_arr != null) {
								sba_l += int_arr[sba_i] + modificator; // модификатор
																			// применитьс€
																			// затем,
																			// при
																			// обратном
																			// сохранении
							}
						}
					}
				}

				if (sba_k >= 32 || sba_i == start_i + array_size - 1) { // если
																	// накопилось
																	// 32 бита
																	// или
																	// пора
																	// писать
																	// окончание блока
					while (sba_k >= 8) { // ищем целый байт
						// Only the low 8 bits of the shifted accumulator reach the stream.
						das.write((int) (sba_l >> (sba_k - 8)));

						sba_k -= 8;
					}
				}
			}
		} catch (Exception inputE) {

		}
	}

	/**
	 * Reverses saveArray and shares its bit state, so the calls must mirror the save sequence.
	 * With bits_num 5 the mask is 31, and a stored 13 with modificator 16 comes back as -3.
	 */
	void loadArray(boolean[] bool_arr, byte[] byte_arr, short[] short_arr,
			int[] int_arr, int bits_num, int start_i, int array_size,
			int modificator) { // загружает массив
		try {
			sba_mask = 1;

			for (sba_i = 0; sba_i < bits_num; sba_i++) {
				sba_mask = sba_mask * 2;
			}

			sba_mask--;

			for (sba_i = start_i; sba_i < start_i + array_size; sba_i++) { // дл
																			// каждого
																			// элемента
				while (sba_k < bits_num) { // ищем целый байт
					sba_l = sba_l << 8;
					sba_l += dis.read();

					sba_k += 8;
				}

				sba_j = (int) ((sba_l >> (sba_k - bits_num)) & sba_mask);
				sba_j -= modificator;

				if (bool_arr != null) {
					// A boolean is true only when the decoded value is above zero.
					if (sba_j > 0) {
						bool_arr[sba_i] = true;
					} else {
						bool_arr[sba_i] = false;
					}
				} else {
					if (byte_arr != null) {
						byte_arr[sba_i] = (byte) sba_j;
					} else {
						if (short_arr != null) {
							short_arr[sba_i] = (short) sba_j;
						} else {
							if (int_arr != null) {
								int_arr[sba_i] = sba_j;
							}
						}
					}
				}

				sba_k -= bits_num;
			}
		} catch (Exception inputE) {

		}
	}

	/**
	 * Prefixes the map with its length in two big-endian bytes, e.g. 300 becomes 0x01,0x2C.
	 * Lengths above 65535 lose their high bits. Returns null on success, a text when storage is
	 * full and the initial value for any other failure.
	 */
	public String storeMap(byte[] map, int id) {
		String strError = "1011";
		try {
			int len = map.length;
			byte[] level = new byte[len + 2];
			level[0] = (byte) ((len >> 8) & 0x0FF);
			level[1] = (byte) (len & 0x0FF);
			System.arraycopy(map, 0, level, 2, len);

			String strRSName = "aow2m" + id;
			try {

				// The store is recreated so the map is always record 1.
				RecordStore.deleteRecordStore(strRSName);

			} catch (Exception e) {
			}
			try {
				RecordStore rs = RecordStore.openRecordStore(strRSName,true);
				rs.addRecord(level, 0, level.length);
				rs.closeRecordStore();
				strError = null;

			} catch (RecordStoreFullException e) {
				strError = DrawText.textsAll[1][47];
			}

		} catch (Exception e) {
		}

		return strError;
	}

	public void deleteMap(int id) {
		try {
			String strRSName = "aow2m" + id;
			RecordStore.deleteRecordStore(strRSName);
		} catch (Exception e) {
		}
	}

	boolean loadMap(int map_nmb) { // загружает карту
		boolean ret_val = false;

		int map_i = 0;
		String rs_name;
		try {
			rs_name = "aow2m" + map_nmb;
			managerRms = RecordStore.openRecordStore(rs_name, true);

			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(0 + 1);

				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);

					// The length is read signed, so above 32767 it is negative and no bytes are
					// copied.
					int lgth = dis.readShort();

					for (int i = 0; i < lgth; i++) {
						canv.map_load_data[i] = dis.readByte();
						map_i = i;
					}

					ret_val = true;
				} catch (Exception exc) {
				}
				if (dis != null) {
					dis.close();
				}

				// дописываем данные из ресурса после карты
				InputStream inp = Porting.getResourceAsStream("/dmt");
				if (inp != null) {
					try {
						int b = inp.read();
						while (b != -1) {
							map_i++;
							canv.map_load_data[map_i] = (byte) (b & 0xFF);
							b = inp.read();
						}
					} catch (IOException e) {
					} finally {
						inp.close();
					}
				}
			}

			managerRms.closeRecordStore();
			managerRms = null;
		} catch (Exception e) {
		}

		return ret_val;
	}

	void saveTick() {
		try {
			try {
				RecordStore.deleteRecordStore("aow213");
			} catch (Exception e) {
			}

			try {
				managerRms = RecordStore.openRecordStore("aow213", true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				das = new DataOutputStream(baos);

				das.writeInt(saved_tick);
				das.writeInt(saved_overplay);

				byte[] data = baos.toByteArray();
				das.close();

				managerRms.addRecord(data, 0, data.length);
				managerRms.closeRecordStore();

			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both counters fall back to 0 when the record is missing or short.
	 */
	void loadTick() {
		try {
			boolean bOk = true;

			managerRms = RecordStore.openRecordStore("aow213", true);

			if (managerRms.getNumRecords() > 0) {
				int record_i = 0;

				byte[] data = managerRms.getRecord(record_i + 1);

				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);

					dis = new DataInputStream(bais);

					saved_tick = dis.readInt();
					saved_overplay = dis.readInt();

				} catch (Exception exc) {
					bOk = false;
				}
				if (dis != null) {
					dis.close();
				}
			} else {
				bOk = false;
			}

			managerRms.closeRecordStore();

			if (!bOk) {
				saved_tick = 0;
				saved_overplay = 0;
			}
		} catch (Exception e) {
		}
	}

	private Vector vDownloadedCustomLevels;
	private boolean[] bOpenedCustomLevels;

	/**
	 * The field order here must match loadSettings exactly.
	 */
	void saveSettings() {
		try {
			try {
				RecordStore.deleteRecordStore("aow212");
			} catch (Exception e) {
			}

			try {
				managerRms = RecordStore.openRecordStore("aow212", true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				das = new DataOutputStream(baos);

				das.writeInt(midlet_id);
				System.out.println("midlet_id = " + midlet_id);

				das.writeByte(saved_level_camp);
				System.out.println("saved_level_camp = " + saved_level_camp);

				das.writeByte(started_level_camp);
				System.out.println("started_level_camp = " + started_level_camp);

				for (int i = 0; i < bOpenedCustomLevels.length; i++) {
					das.writeBoolean(bOpenedCustomLevels[i]);
				}
				synchronized (vDownloadedCustomLevels) {
					int iOpenedCustomLevelsCnt = vDownloadedCustomLevels.size();
					// The count is one byte, so the list must hold at most 255 entries for the
					// reader to stay in step.
					das.writeByte(iOpenedCustomLevelsCnt & 0xff);
					if (iOpenedCustomLevelsCnt > 0) {
						for (int i = 0; i < iOpenedCustomLevelsCnt; i++) {
							String[] stmStr = (String[]) (vDownloadedCustomLevels
									.elementAt(i));
							das.writeUTF(stmStr[0]);
							das.writeUTF(stmStr[1]);
						}
					}
				}
				for (int i = 0; i < tmpAchievements.length; i++) {
					das.writeByte(tmpAchievements[i]);
				}

				for (int i = 0; i < bbSingleLevels.length; ++i) {
					das.writeByte(bbSingleLevels[i]);
					System.out.println("bbSingleLevels[i] = "
							+ bbSingleLevels[i]);
				}

				das.writeByte(saved_level_cust);
				System.out.println("saved_level_cust" + saved_level_cust);
				das.writeBoolean(tutorial);
				System.out.println("tutorial" + tutorial);
				das.writeByte(canv.PRODUCTIVITY);
				System.out.println("PRODUCTIVITY" + canv.PRODUCTIVITY);

				das.writeByte(saved_diff_camp);
				System.out.println("saved_diff_camp" + saved_diff_camp);
				das.writeByte(saved_diff_cust);
				System.out.println("saved_diff_cust" + saved_diff_cust);

				das.writeByte((licence_curr & 0xFF));
				System.out.println("licence_curr = " + (licence_curr & 0xFF));

				das.writeShort(canv.clan_stat[canv.own_clan][10]);
				System.out.println(difficulty == 0 ? "EASY" : "HARD");
				System.out.println("Total score:"
						+ canv.clan_stat[canv.own_clan][10]);

				System.out.println("menu_curr =" + menu_curr);
				System.out.println("licence_curr = " + licence_curr);
				// The score and rank achievement are reported only when menu_curr is -1 or 17.
				// Only ranks 1 to 3 unlock an achievement.
				if (menu_curr  == -1 || menu_curr == 17) {
					DGC.reportScore(canv.clan_stat[canv.own_clan][10], difficulty == 0 ? "com.dorredex.aow2.highscores.easy" : "com.dorredex.aow2.highscores.hard");
					System.out.println("&&&&&&&&&&&&& get a rank  &&&&&&&&&&&&");
					System.out.println("rank:"+licence_curr);
					switch (licence_curr-1) {
						case 0:
							DGC.updateAchievement(1.0f,"com.dorredex.aow2.achievement.majorgeneral");
							break;
						case 1:
							DGC.updateAchievement(1.0f,"com.dorredex.aow2.achievement.lieutenantgeneral");
							break;
						case 2:
							DGC.updateAchievement(1.0f,"com.dorredex.aow2.achievement.generalofarmy");
							break;
						default:
							break;
					}
				}
				das.writeShort(canv.clan_stat[canv.own_clan][9]);
				System.out.println("score:"+canv.clan_stat[canv.own_clan][9]);
				byte[] data = baos.toByteArray();
				das.close();


				managerRms.addRecord(data, 0, data.length);
				managerRms.closeRecordStore();

				managerRms = null;

			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
	}

	private byte[] xor_c;
	private int z; // текущая позиция в ключе xor_c

	/**
	 * Each byte is XORed with the next key byte. z wraps around, and reading must start from the
	 * same z as writing.
	 */
	void saveNextByte(int next_byte) {
		try {
			das.writeByte((xor_c[z] ^ next_byte));
			z = (z + 1) % xor_c.length;
		} catch (Exception e) {
		}
	}

	int loadNextByte() {
		int b = 0;
		try {

			// Returns 0 when the read fails.
			b = (dis.readByte() ^ xor_c[z]);
			z = (z + 1) % xor_c.length;
		} catch (Exception e) {
		}
		return b;
	}

	void loadSettings() { // загружает игровые настройки
		try {
			boolean bOk = true;
			managerRms = RecordStore.openRecordStore("aow212", true);
			if (managerRms.getNumRecords() > 0) {
				byte[] data = managerRms.getRecord(0 + 1);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					dis = new DataInputStream(bais);
					midlet_id = dis.readInt();
					saved_level_camp = dis.readByte();
					started_level_camp = dis.readByte();

					for (int i = 0; i < bOpenedCustomLevels.length; i++) {
						bOpenedCustomLevels[i] = dis.readBoolean();
					}

					// On a partial read, values read before the failure are kept and only those
					// reset below change.
					vDownloadedCustomLevels.removeAllElements();
					int iOpenedCustomLevelsCnt = dis.readByte() & 0xff;
					if (iOpenedCustomLevelsCnt > 0) {
						vDownloadedCustomLevels.removeAllElements();
						for (int i = 0; i < iOpenedCustomLevelsCnt; i++) {
							String[] tmpLevelInfo = new String[2];
							tmpLevelInfo[0] = dis.readUTF();
							tmpLevelInfo[1] = dis.readUTF();
							vDownloadedCustomLevels.addElement(tmpLevelInfo);
						}
					}

					for (int i = 0; i < tmpAchievements.length; i++) {
						tmpAchievements[i] = dis.readByte();
					}
					for (int i = 0; i < bbSingleLevels.length; ++i) {
						bbSingleLevels[i] = dis.readByte();
					}
					saved_level_cust = dis.readByte();
					tutorial = dis.readBoolean();
					canv.PRODUCTIVITY = dis.readByte();
					saved_diff_camp = dis.readByte();
					saved_diff_cust = dis.readByte();
					licence_curr = (dis.readByte() & 0xFF);

					canv.clan_stat[canv.own_clan][10] = dis.readShort();
					canv.clan_stat[canv.own_clan][9] = dis.readShort();
				} catch (Exception exc) {
					bOk = false;
				}
				if (dis != null) {
					dis.close();
				}
			} else {
				bOk = false;
			}

			managerRms.closeRecordStore();
			managerRms = null;
			if (!bOk) {
				// A new id falls in 100000000..999999999; the mask keeps the random value
				// non-negative.
				midlet_id = 100000000 + (ai.rand_.nextInt() & 0x7fffffff) % 900000000;
				saved_level_camp = -1;
				started_level_camp = -1;
				saved_level_cust = -1;
				for (int i = 0; i < bOpenedCustomLevels.length; i++) {
					bOpenedCustomLevels[i] = false;
				}
				vDownloadedCustomLevels.removeAllElements();
				Porting.currentLang = -1;
				licence_curr = 0;
			}
			setProductivity(-1, canv.PRODUCTIVITY);
			// Settings are always rewritten, so defaults after a failed read are stored straight
			// away.
			saveSettings();

		} catch (Exception e) {
		}
	}

	byte cur_bu; // текущее строение

	byte cheat_pos; // позиция в последовательности чит-клавиш

	int difficulty; // уровень сложности

	int licence_curr;
	byte draw_back; // прорисовка отложенного фона единожды
	Ai ai;

	boolean is_cur_bu_set;
	private long sba_l; // накопитель битов
	private int sba_k; // число битов в накопителе
	private int sba_mask;
	private int sba_j;
	private int sba_i;
	private short[][] map_dynamic;
	private byte[] un;
	private byte[] misc_data;// все данные
	private short[] misc_data_off; // оффсеты дл€ каждого типа данных
	private DataInputStream dis;
	private DataOutputStream das;
	private RecordStore managerRms;

}
