package com.dorredex.artofwar2.s1.talvetro.tnb;

import java.util.Random;

/**
 * Computer opponent for a campaign. Each call of performGAI runs the periodic base jobs
 * (buildings, walls, mines, upgrades), then any script commands that are due, then orders and
 * attacks.
 */
public class Ai {
	GreatCanvas canv;
	Render rend;
	Random rand_;

	private int b;
	private int i, j; // счетчики циклов
	private int cna_x, cna_y; // координаты, найденные snailSearch

	byte[][] gai_base_bu; // начальная настройка баз
	byte[][][] gai_base_coords; // координаты размещения зданий
	byte[] gai_base_type; // типы баз - задаются в сценарии
	byte[][] gai_basearea_coords; // зоны, на которые не должны заходить вражеские юниты
	boolean[] gai_basearea_intrusion; //факт вторжения на зону - для прекращения стройки в базе
	byte[][] gai_wall_coords; // зоны, на которых строятся стены
	boolean[] gai_is_building_walls; //флаг, который можно включить сценарием, тогда будет происходить строительство стен
	byte[][] gai_mine_coords; // зоны, на которых устанавливаются мины
	byte gai_mine_count; //количество видов мин

	private byte[] un;   //данные по юнитам
	private byte[] misc_data; // хранилище расчетных данных
	private short[] misc_data_off; // смещения в хранилище сложных данных
	private short[][] map_dynamic;
	private short[][] clan_stat;
	byte[] bu_types_curr;
	private byte fog_layer; // открытие тумана
	byte fog_open_x, fog_open_y, fog_open_radius, fog_open_tick;

	byte win_status, win_cond, loss_cond; //условия и состояние победы
	byte scr_x, scr_y, scr_h_curr;

	byte objectives_curr;

	byte[][] gai_army_set;  //набор армии
	int[] gai_next_order_tick;  //таймаут приказов
	byte[] gai_attack_set;  //набор армии на захват цели
	int[] gai_next_attack_tick; //таймаут захвата вражеских зданий
	byte[] gai_cc_count; //количество командных центров у КИ
	byte[][] gai_gather_points; //определенные точки сбора армии

	byte gai_attack_full_wait; //флаг, заставляющий КИ ждать полного набора юнитов
	byte troop_coeff_gai; //используется поправочный коэффициент для созданий юнитов КИ
	byte troop_coeff_own; //используется поправочный коэффициент для созданий юнитов игрока

	/**
	 * The script is stored one column per command: row 0 is the opcode, rows 1 and 2 are x and y,
	 * row 3 is the argument, row 4 is the delay and row 5 is the group or base index.
	 */
	byte[][] gai_script; // сюжетные скрипты, выполняющие роль ИИ в кампаниях
	int gai_script_count, gai_script_pos, gai_last_command_tick, gai_script_loop; //переменные позиции в сценарии и его повторения
	byte gai_troop_min; //запас юнитов при генерации (0 если не включено ограничение)

	boolean[] gai_base_finished; //состояние закончено / неокончено
	boolean gai_upgrades_done;
	long upgrades_made;
	long upgrades_forbidden;

	void performGAI() {
        performGAIBuildings();

        performGAIWalls();
        if (canv.gai_clan == 1) {
            performGAIMines();
        }

        if (!gai_upgrades_done) {
            performGAIUpgrade();
        }

        // Runs every command whose delay has passed since the previous command. The delay is the
        // unsigned byte in row 4 times 10 ticks, so a delay of 0 lets several commands run in the
        // same call.
        while (gai_script_pos < gai_script_count
                && canv.global_tick >= gai_last_command_tick + (gai_script[4][gai_script_pos] & 255) * 10) {
            // подготавливаем действия и время исполнения
            switch (gai_script[0][gai_script_pos]) {
            case 20: //установка набора армии
            case 21: //установка набора армии захвата
            case 22: //метка начала повторяемого блока
            case 23: //повтор блока с метки 22 заданное число раз
            case 24: //установка условий победы (которые известны ИИ)
                performGAI1();
                break;
            case 25: //установка условий поражения (которые известны ИИ)
            case 26: //установка точек сбора
            case 27: //генерация юнитов
                performGAI2();
                break;
            case 28: //показ диалогов
            case 29: //установка текущих целей боя
            case 30: //сброс набора армий
            case 31: //сброс набора армий захвата
            case 32: //изменение набора зданий
            case 34: //установка финального диалога
            case 35: //изменение тактического режима групп
                performGAI3();
                break;
            case 33: //изменения в поведении КИ (запуск строительства стен команда 1,...)
            case 36: //изменение координат обзора
            case 37: //открытие тумана
            case 38: //запас юнитов при генерации
            case 39: //показ подсказки в обучении
                performGAI4();
                break;
            default:
                break;
            }
            gai_script_pos++;
            // The next delay counts from this tick. Case 23 moves gai_script_pos back to the 22
            // marker, and the increment above then resumes just past the marker.
            gai_last_command_tick = canv.global_tick;
        }
        // Orders and attacks run after the script, so army sets changed this tick take effect at
        // once.
        performGAIOrder();
        performGAIAttack();
    }

	void performGAI1() {
		switch (gai_script[0][gai_script_pos]) {
        case 20: //установка армии
            // An argument below 30 sets both army slots. Otherwise argument/30-1 picks the slot
            // and argument%30 is the value; for example 47 sets slot 0 to 17.
            if (gai_script[3][gai_script_pos] / 30 == 0)
                gai_army_set[0][gai_script[5][gai_script_pos]] =
                        gai_army_set[1][gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
            else
                gai_army_set[gai_script[3][gai_script_pos] / 30 - 1][gai_script[5][gai_script_pos]] =
                        (byte) (gai_script[3][gai_script_pos] % 30);

            // Resets the order timeout so the new set is used on the next performGAIOrder.
            gai_next_order_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
            break;
        case 21: //установка армии захвата
            gai_attack_set[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
            gai_next_attack_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
            break;
        case 23: //повторение блока скриптов с метки 22 заданное количество раз (-1 - бесконечно)
            // A count of -1 repeats forever. When the count is reached, the loop counter and the
            // unit reserve are cleared and the script continues past this command.
            if (gai_script_loop >= gai_script[3][gai_script_pos]
                    && gai_script[3][gai_script_pos] != -1) {
                gai_script_loop = 0;
                gai_troop_min = 0;
            } else {
                // With no 22 marker before this command, the script restarts from index 0, and the
                // increment then skips the first command.
                while (gai_script[0][gai_script_pos] != 22 && gai_script_pos > 0)
                    gai_script_pos--;
                gai_script_loop++;
            }
            break;
        case 24: //установка условий победы, известных ИИ
            win_cond = gai_script[3][gai_script_pos];

            rend.points_param = gai_script[1][gai_script_pos];
            rend.points_u_param = gai_script[2][gai_script_pos];

            if (win_cond == 2)
                win_status = 1;
            break;
        default:
            break;
        }
	}

	void performGAI2() {
		switch (gai_script[0][gai_script_pos]) {
        case 25: //условие поражения, известное ИИ, минимальный процент в юнитах и зданиях
            loss_cond = gai_script[3][gai_script_pos];
            // The percentages are stored times 10; an argument of 25 becomes 250.
            clan_stat[0][4] = (short) ((gai_script[1][gai_script_pos] & 255) * 10);
            clan_stat[1][4] = (short) ((gai_script[2][gai_script_pos] & 255) * 10);
            break;
        case 26: //точки сбора
            gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2] =
                    gai_script[1][gai_script_pos];
            gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2 + 1] =
                    gai_script[2][gai_script_pos];
            break;
        case 27: //генерация юнитов
            // Groups 0 to 2 generate for clan 1, and all other groups for clan 0.
            int clan = gai_script[5][gai_script_pos] < 3 ? 1 : 0;
            // The argument packs three values: argument%3 is the squad size index, (argument%30)/3
            // is the unit set 0..9 and argument/30 picks the stats. For example 47 gives 2, 5 and
            // 1.
            int bu_n = gai_script[3][gai_script_pos] % 3; //размер отряда
            int unit_set = (gai_script[3][gai_script_pos] % 30 / 3); //набор создаваемых юнитов
            int un_h;
            int stats_n = gai_script[3][gai_script_pos] / 30;

            if (gai_troop_min != 0) {
                // With a reserve set, generation is skipped when the own clan's count plus the
                // reserve exceeds 50. The command still advances in performGAI.
                if (clan_stat[canv.own_clan][0] + gai_troop_min > 50)
                    break;
            }
            // stats_n 0 runs both passes (i = 0 and 1), 1 runs only pass 0, 2 runs only pass 1,
            // and 3 runs none.
            for (i = stats_n / 2; i < 2 - (stats_n & 1); i++) {
                int array_off = clan * 4 + 116 + i * 2;
                // With difficulty above 0 the table count is scaled by coefficient/10; a count of
                // 6 with a coefficient of 15 gives 9. For the own clan without a reserve,
                // generation also stops at the licence limit.
                for (j = 0; j < misc_data[misc_data_off[i + 114] + bu_n]
                        * (rend.difficulty > 0 ? (clan == canv.gai_clan ? troop_coeff_gai
                                : troop_coeff_own) : 10) / 10
                        && (gai_troop_min != 0
                                || clan != canv.own_clan
                                || clan_stat[clan][0] < misc_data[misc_data_off[130]
                                        + rend.licence_curr]); j++) {
                    // Sets cna_x and cna_y, which createUnit uses below.
                    snailSearch(0x7f, gai_script[1][gai_script_pos], gai_script[2][gai_script_pos]);
                    // Picks a random entry from the set's half-open range, from this set's start
                    // up to the next set's start.
                    un_h = misc_data_off[array_off] + misc_data[misc_data_off[array_off+1]+unit_set] +
    						(rand_.nextInt() & 65535) % (misc_data[misc_data_off[array_off+1]+unit_set+1] - misc_data[misc_data_off[array_off+1]+unit_set]);
                    // тип 13 без улучшения 13 заменяется предыдущим в наборе
                    if (misc_data[un_h] == 13 && (upgrades_made >> 13 & 1) == 0)
    					un_h--;
                    createUnit(misc_data[un_h], cna_x, cna_y, clan,
                            gai_script[5][gai_script_pos]);
                }
            }
            // The reserve is used up by one generation command. This extra increment, together
            // with the one in performGAI, also steps over the following script entry.
            if (gai_troop_min > 0) {
                gai_troop_min = 0; //генерация завершена - ограничение снимается
                gai_script_pos++;
            }
            break;
        default:
            break;
        }
	}

	void performGAI3() {
		switch (gai_script[0][gai_script_pos]) {
        case 28: //установка кадра для прямого диалога
            rend.dialog_curr = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
            break;
        case 29: //установка текущих целей
            objectives_curr = gai_script[3][gai_script_pos];
            // When no dialog is showing, objectives dialog 50 opens at once; otherwise it is
            // queued as the next dialog.
            if (rend.dialog_curr < 0) {
                rend.dialog_curr = 50;
            } else
                rend.dialog_next = 50;
            break;
        case 30: //сброс набора армии
            // 0 clears both army slots, and 1 or 2 clears slot argument-1.
            if (gai_script[3][gai_script_pos] == 0)
                gai_army_set[0][gai_script[5][gai_script_pos]] = gai_army_set[1][gai_script[5][gai_script_pos]] = -1;
            else
                gai_army_set[gai_script[3][gai_script_pos] - 1][gai_script[5][gai_script_pos]] = -1;
            break;
        case 31: //сброс набора армии захвата
            gai_attack_set[gai_script[5][gai_script_pos]] = -1;
            break;
        case 32: //установка нового типа базы
            gai_base_type[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
            // Element 50 holds the building count, taken as the difference between consecutive
            // start offsets in table 108.
            gai_base_bu[gai_script[5][gai_script_pos]][50] = (byte) (misc_data[misc_data_off[108]
                    + gai_base_type[gai_script[5][gai_script_pos]] + 1] - misc_data[misc_data_off[108]
                    + gai_base_type[gai_script[5][gai_script_pos]]]);
            for (i = 0; i < gai_base_bu[gai_script[5][gai_script_pos]][50]; i++)
                gai_base_bu[gai_script[5][gai_script_pos]][i] = bu_types_curr[misc_data[misc_data_off[107]
                        + misc_data[misc_data_off[108] + gai_base_type[gai_script[5][gai_script_pos]]]
                        + i]];
            break;
        case 34: //установка финального диалога
            rend.dialog_final = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
            break;
        case 35: //изменение тактики: сброс состояния юнитов группы и новая цель
            // un holds one 101-entry row per field, so un[f*101 + k] is field f of unit slot k.
            // With gai_clan 1, groups 0 to 2 use slots 51..100; every other case uses slots 1..50.
            i = gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1 ? 51 : 1;
            for (; i <= (gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1 ? 100 : 50); i++) {
                if (un[i + 4848] == gai_script[5][gai_script_pos]) {
                    un[i + 1919] = 0;
                    un[i + 1515] = 0;
                    un[i + 1111] = 0;
                    un[i + 707] = un[i + 404];
                    un[i + 1717] = gai_script[1][gai_script_pos];
                    un[i + 1818] = gai_script[2][gai_script_pos];
                }
            }
            break;
        default:
            break;
        }
	}

	void performGAI4() {
		switch (gai_script[0][gai_script_pos]) {
        case 33: //установки в поведении КИ
            // Argument ranges (unsigned): 0..1 start walls, where 1 also places the whole wall at
            // once; 2..9 set the own coefficient; 10..19 set the opponent coefficient; 20..28 pick
            // a preset; 29 sets full wait; 30 and above lay that many mines.
            if ((gai_script[3][gai_script_pos] & 255) <= 1) {
                gai_is_building_walls[gai_script[5][gai_script_pos]] = true;
                if (gai_script[3][gai_script_pos] == 1) {
                    // стены ставятся сразу целиком
                    int pg_i = gai_script[5][gai_script_pos];
                    for (int pg_l = 0; pg_l < gai_wall_coords[pg_i][40]; pg_l++)
                        for (int pg_x1 = gai_wall_coords[pg_i][pg_l * 4]; pg_x1 < gai_wall_coords[pg_i][pg_l * 4]
                                + gai_wall_coords[pg_i][pg_l * 4 + 2]; pg_x1++)
                            for (int pg_y1 = gai_wall_coords[pg_i][pg_l * 4 + 1]; pg_y1 < gai_wall_coords[pg_i][pg_l * 4 + 1]
                                    + gai_wall_coords[pg_i][pg_l * 4 + 3]; pg_y1++)
                                if (map_dynamic[pg_y1][pg_x1] == 0) {
                                    map_dynamic[pg_y1][pg_x1] = canv.gai_clan == 1 ? (short) 1101
                                            : (short) 1001;
                                    // A redraw is requested only when the tile lies inside the
                                    // visible window, which is 16 tiles wide and scr_h_curr tall.
                                    if (pg_x1 > scr_x && pg_y1 > scr_y && pg_x1 < scr_x + 16
                                            && pg_y1 < scr_y + scr_h_curr)
                                        rend.draw_back = 4;
                                }
                }
            } else if ((gai_script[3][gai_script_pos] & 255) < 10) {
                troop_coeff_own = gai_script[3][gai_script_pos];
            } else if ((gai_script[3][gai_script_pos] & 255) < 20) {
                troop_coeff_gai = (byte) (gai_script[3][gai_script_pos] + 1);
            } else if ((gai_script[3][gai_script_pos] & 255) < 29) {
                setPreset(gai_script[3][gai_script_pos] & 255);
            } else if ((gai_script[3][gai_script_pos] & 255) < 30) {
                gai_attack_full_wait = 1;
            } else if ((gai_script[3][gai_script_pos] & 255) >= 30
                    && gai_mine_coords[gai_script[5][gai_script_pos]][40] > 0)
                for (i = 0; i < (gai_script[3][gai_script_pos] & 255); i++)
                    layMine(gai_script[5][gai_script_pos]);
            break;
        case 36: //изменение видимой области
            rend.cur_bu = -1;
            rend.group_x = -1;
            rend.panel_prev = -1;
            rend.cur_x = gai_script[1][gai_script_pos];
            rend.cur_y = gai_script[2][gai_script_pos];
            rend.centryScreenByCursor();
            break;
        case 37: //открытие тумана в области
            fog_open_tick = 0;
            fog_open_radius = gai_script[3][gai_script_pos];
            fog_open_x = gai_script[1][gai_script_pos];
            fog_open_y = gai_script[2][gai_script_pos];
            // The same area is cleared once with fog_layer 0 and once with 1; fog_layer is left at
            // 1.
            fog_layer = 0;
            clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
            fog_layer = 1;
            clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
            break;
        case 38: //запас юнитов, проверяемый при генерации
            gai_troop_min = gai_script[3][gai_script_pos];
            break;
        case 39: //установка текущей подсказки в обучении
            if (rend.tutorial)
                rend.dialog_curr = (byte) (gai_script[3][gai_script_pos] + rend.dialog_off_);
            break;
        default:
            break;
        }
	}

	void setPreset(int preset_n_) {
		rend.create_set_save = preset_n_;

		switch (preset_n_) {
		// Preset 21 falls through to 20. Presets only ever add forbidden upgrade bits and never
		// remove them.
		case 21:
			upgrades_forbidden |= 0x2000L | 0x4000L;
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

	void performGAIBuildings() {
		for (int pg_i = 0; pg_i < 3; pg_i++) {
			if (gai_base_type[pg_i] >= 0 && gai_cc_count[pg_i]>0 &&
					canv.global_tick % (gai_base_finished[pg_i] ? (rend.difficulty == 0 ? 800 : 300) : 200) / 10 == pg_i + 1) {
				// One bit per unit slot, so each existing building satisfies only one entry of the
				// plan and repeated types need separate buildings.
				long bu_found = 0;
				int pg_j;
				for (pg_j = 0; pg_j < gai_base_bu[pg_i][50]; pg_j++) {
					byte pg_t = gai_base_bu[pg_i][pg_j];
					int pg_k;
					// ищем ещё не учтенное здание нужного типа в этой базе
					for (pg_k = canv.gai_clan == 1 ? 51 : 1;
							pg_k <= (canv.gai_clan == 1 ? 100 : 50); pg_k++) {
						// Excludes field 54 values 0 and -1.
						if ((un[pg_k + 5454] + 1 & 255) > 1
								&& un[pg_k + 5656] == pg_t
								&& un[pg_k + 6666] == pg_i
								&& (1L << pg_k - (canv.gai_clan == 1 ? 51 : 1) & bu_found)
										 == 0) {
							bu_found |= 1L << pg_k - (canv.gai_clan == 1 ? 51 : 1);
							break;
						}
					}
					if (pg_k <= (canv.gai_clan == 1 ? 100 : 50))
						continue;
					// здания нет - пытаемся поставить его в случайном свободном месте
					byte pg_m = misc_data[misc_data_off[109] + pg_t];
					for (pg_k = 0; pg_k < 20; pg_k++) {
						// Up to 20 random tries. The zone count is stored at index 20, and each
						// zone is x, y, width, height.
						int pg_l = ((rand_.nextInt() & 65535) % gai_base_coords[pg_m][pg_i][20]);
						int pg_x1 = gai_base_coords[pg_m][pg_i][pg_l * 4]
								+ (rand_.nextInt() & 65535)
								% gai_base_coords[pg_m][pg_i][pg_l * 4 + 2];
						int pg_y1 = gai_base_coords[pg_m][pg_i][pg_l * 4 + 1]
								+ (rand_.nextInt() & 65535)
								% gai_base_coords[pg_m][pg_i][pg_l * 4 + 3];
						boolean bu_set = true;
						// The footprint plus a one-tile margin on every side must be empty.
						for (int pos_x = pg_x1 - 1; pos_x <= pg_x1
								+ canv.arr_i_byte[18][pg_t] && bu_set; pos_x++)
							for (int pos_y = pg_y1 - 1; pos_y <= pg_y1
									+ canv.arr_i_byte[19][pg_t] && bu_set; pos_y++)
								if (map_dynamic[pos_y][pos_x] != 0)
									bu_set = false;
						if (bu_set) {
							rend.createBuilding(pg_t, pg_x1, pg_y1, canv.gai_clan, pg_i, false);
							break;
						}
					}
					break;
				}
				if (!gai_base_finished[pg_i]) {
					// Once set to true, the finished flag is never cleared here.
					gai_base_finished[pg_i] = pg_j >= misc_data[misc_data_off[108] + gai_base_type[pg_i] + 1];
				}
			}
		}
	}

	void performGAIWalls() {
		int pg_j, pg_k, pg_l, pg_x1, pg_y1;

		for (int pg_i = 0; pg_i < 3; pg_i++) {
			// Walls act on ticks where tick%200/10 equals base+7.
			if (gai_is_building_walls[pg_i] && gai_cc_count[pg_i]>0 && canv.global_tick % 200 / 10 == pg_i + 7) {

				// проверка вторжения вражеских юнитов в зону базы
				gai_basearea_intrusion[pg_i] = false;
				// Enemy slots are 1..50 when gai_clan is 1 and 51..100 otherwise. An intrusion
				// also blocks mine laying for this base.
				for (pg_j = (canv.gai_clan == 1 ? 1 : 51); pg_j <= (canv.gai_clan == 1 ? 50
						: 100) && !gai_basearea_intrusion[pg_i]; pg_j++) {
					if (un[pg_j + 1616] > 0)
						for (pg_k = 0; pg_k < gai_basearea_coords[pg_i][8]; pg_k++)
							if (un[pg_j + 0] >= gai_basearea_coords[pg_i][pg_k * 4]
									&& un[pg_j + 101] >= gai_basearea_coords[pg_i][pg_k * 4 + 1]
									&& un[pg_j + 0] <= gai_basearea_coords[pg_i][pg_k * 4 + 2]
									&& un[pg_j + 101] <= gai_basearea_coords[pg_i][pg_k * 4 + 3]) {
								gai_basearea_intrusion[pg_i] = true;
								break;
							}
				}
				// за один проход ставится одна секция стены
				if (!gai_basearea_intrusion[pg_i]) {
					boolean bu_set = false;
					// At most one free wall tile is filled per call.
					for (pg_l = 0; pg_l < gai_wall_coords[pg_i][40] && !bu_set; pg_l++)
						for (pg_x1 = gai_wall_coords[pg_i][pg_l * 4]; pg_x1 < gai_wall_coords[pg_i][pg_l * 4]
								+ gai_wall_coords[pg_i][pg_l * 4 + 2] && !bu_set; pg_x1++)
							for (pg_y1 = gai_wall_coords[pg_i][pg_l * 4 + 1]; pg_y1 < gai_wall_coords[pg_i][pg_l * 4 + 1]
									+ gai_wall_coords[pg_i][pg_l * 4 + 3] && !bu_set; pg_y1++)
								if (map_dynamic[pg_y1][pg_x1] == 0) {
									map_dynamic[pg_y1][pg_x1] = canv.gai_clan == 1 ? (short) 1101
											: (short) 1001;
									if (pg_x1 > scr_x && pg_y1 > scr_y && pg_x1 < scr_x + 16
											&& pg_y1 < scr_y + scr_h_curr)
										rend.draw_back = 4;
									bu_set = true;
								}
				}
			}
		}
	}

	void performGAIMines() {
		int pos_n;

		for (pos_n = 0; pos_n < 3; pos_n++) {
			// Mines act on ticks where tick%100/10 equals base+4.
			if (gai_mine_coords[pos_n][40] > 0 && gai_cc_count[pos_n]>0 && canv.global_tick % 100 / 10 == pos_n + 4 
					&& !gai_basearea_intrusion[pos_n]) {
				layMine(pos_n);
			}
		}
	}

	void layMine(int pos_n) {
		int pg_l, pg_x1, pg_y1;
		pg_l = (rand_.nextInt() & 65535) % gai_mine_coords[pos_n][40];
		pg_x1 = gai_mine_coords[pos_n][pg_l * 4]
				+ (rand_.nextInt() & 65535) % gai_mine_coords[pos_n][pg_l * 4 + 2];
		pg_y1 = gai_mine_coords[pos_n][pg_l * 4 + 1]
				+ (rand_.nextInt() & 65535) % gai_mine_coords[pos_n][pg_l * 4 + 3];

		if (map_dynamic[pg_y1][pg_x1] == 0) {
			// не ставим мину, если рядом их уже слишком много
			byte bu_mines = 0;
			// Codes 121 to 123 are mines. A mine is placed only when the 3x3 block around the tile
			// holds fewer than 5 of them.
			for (int pos_x = pg_x1 - 1; pos_x <= pg_x1 + 1; pos_x++)
				for (int pos_y = pg_y1 - 1; pos_y <= pg_y1 + 1; pos_y++)
					if (map_dynamic[pos_y][pos_x] >= 121 && map_dynamic[pos_y][pos_x] <= 123)
						bu_mines++;
			if (bu_mines < 5)
				map_dynamic[pg_y1][pg_x1] = (short) ((rand_.nextInt() & 65535) % gai_mine_count + 121);

		}

	}

}
