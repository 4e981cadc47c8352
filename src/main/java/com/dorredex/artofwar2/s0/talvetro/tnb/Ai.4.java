package com.dorredex.artofwar2.s0.talvetro.tnb;

public class Ai {
    Render rend;
    GreatCanvas canv;

    int pp_i;
    int pp_j;
    int pp_k;

    private int i;

    private int cna_x;
    private int cna_y;

    private int ss_id;
    private int ss_x;
    private int ss_y;

    int explosion;

    private byte[] un;
    private short[][] clan_stat;

    byte[][][] un_3;
    private byte[][] un_data;
    private byte[][] fire_data;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[][] map_dynamic;

    long upgrades_made;

    byte[] bu_queue_type;
    byte[] bu_queue_count;
    byte[] bu_queue_bu;

    byte[] bu_counter_limit;
    byte[] bank_income;
    byte[] un_price_decr;
    byte[] un_types_curr;

    int flash_attack_counter;

    private short[][] un_type_scripts;
    private short[] mish_data;
    private short[] mish_data_off;

    void performPeople5() {
        for (pp_k = 0; pp_k < 3; pp_k++) {
            // `un` is a set of parallel tables, 101 entries each, indexed by object id. `pp_k *
            // 101` picks the row for sub-part `pp_k`. For example, with `pp_k = 2` this reads
            // index `2222 + pp_j`. A sub-part with a target and a zero fire counter has its target
            // re-checked first.
            if (un[pp_k * 101 + 2020 + pp_j] != 0 && un[pp_k * 101 + 2525 + pp_j] == 0)
                checkDestination(pp_k + 1);

            if (un[pp_k * 101 + 2020 + pp_j] != 0) {
                // Sub-part 0 turns only while `un[pp_j + 1414]` is 0. The other sub-parts turn
                // whenever the current direction (404 row) differs from the wanted one (707 row).
                if ((pp_k > 0 || un[pp_j + 1414] == 0) && un[pp_k * 101 + 404 + pp_j] != un[pp_k * 101 + 707 + pp_j])
                    rotateUnit(pp_k);

                if ((un[pp_j + 2828] & (1 << pp_k)) != 0) {
                    byte f_type = misc_data[misc_data_off[34] + un[pp_j + 2323] * 3 + pp_k];
                    // With no limit entry (offset 46 is 0), the shot fires only when the counter
                    // equals the offset-45 value. Otherwise it fires at counter % period == 1
                    // below the limit. For example, period 3 and limit 10 fire at 1, 4 and 7. Type
                    // 14 also fires at counter 2.
                    if ((misc_data[misc_data_off[46] + f_type] == 0 && un[pp_k * 101 + 2525 + pp_j] == misc_data[misc_data_off[45] + f_type])
                            || (misc_data[misc_data_off[46] + f_type] != 0 && un[pp_k * 101 + 2525 + pp_j] % misc_data[misc_data_off[45] + f_type] == 1 && un[pp_k * 101 + 2525 + pp_j] < misc_data[misc_data_off[46] + f_type])
                            || f_type == 14 && un[pp_k * 101 + 2525 + pp_j] == 2)
                        generateShot(un[pp_j], un[pp_j + 101], un[pp_j + 202], un[pp_j + 303],
                                un[pp_k * 101 + 2020 + pp_j], pp_j, f_type, un[pp_k * 101 + 3232 + pp_j], 0, -1);
                }
            }

            // An idle sub-part 1 or 2 re-aligns to the body direction, unless the unit type's bit
            // is set in mask 114688.
            if (pp_k > 0 && (114688 >> un[pp_j + 2323] & 1) == 0 && un[pp_k * 101 + 2020 + pp_j] == 0 && (un[pp_j + 2828] & (1 << pp_k)) == 0) {
                un[pp_k * 101 + 707 + pp_j] = un[pp_j + 404];
                if (un[pp_k * 101 + 707 + pp_j] != un[pp_k * 101 + 404 + pp_j])
                    rotateUnit(pp_k);
            }
        }

        // The animation frame runs only while both pixel offsets are 0 and wraps at
        // `un_data[0][type]`. That entry must be non-zero or the modulo throws.
        if (un[pp_j + 202] == 0 && un[pp_j + 303] == 0)
            un[pp_j + 2424] = (byte) ((un[pp_j + 2424] + 1) % un_data[0][un[pp_j + 2323]]);
        else
            un[pp_j + 2424] = -1;

        // `explosion` is 0..2 when `processWalk` found cell 121..123, and -1 for none. The stored
        // cell under the unit is cleared before `explode`.
        if (explosion != -1) {
            un[pp_j + 4949] = 0;
            explode(un[pp_j], un[pp_j + 101]);
        }


    }

    void performBuildings() {
        for (pp_i = 0; pp_i < 2; pp_i++) {
            int b_income = bank_income[pp_i];
            // Clan 0 owns building ids 1..50 and clan 1 owns 51..100.
            for (pp_j = pp_i * 50 + 1; pp_j <= (pp_i + 1) * 50; pp_j++) {
                if (un[pp_j + 5454] != 0) {
                    // A state of -1 marks a destroyed building. The 6565 row counts ticks, so the
                    // building is erased and the funnel placed on the second tick.
                    if (un[pp_j + 5454] == -1) {
                        un[pp_j + 6565]++;
                        if (un[pp_j + 6565] == 2) {
                            eraseBuilding(pp_j);
                            setFunnel(un[pp_j + 5252], un[pp_j + 5353], (byte) 0, (byte) 0, misc_data[misc_data_off[64] + un[pp_j + 5656]]);
                        }
                    } else {
                        if (!performBuildings1()) {
                            byte bu_w_type = misc_data[misc_data_off[60] + un[pp_j + 5656]];
                            if (bu_w_type >= 0)
                                performBuildings2(bu_w_type);

                            if (misc_data[misc_data_off[94] + un[pp_j + 5656]] % 3 > 0)
                                performBuildings3();

                            // Only building types 4 and 12 run upgrades. Progress advances every
                            // 4th tick until it reaches the 6767 row.
                            if ((un[pp_j + 5656] == 4 || un[pp_j + 5656] == 12) && un[pp_j + 6868] >= 0) {
                                if ((canv.global_tick & 3) == 0)
                                    un[pp_j + 6565]++;
                                if (un[pp_j + 6565] >= un[pp_j + 6767]) {
                                    un[pp_j + 6565] = un[pp_j + 6868];
                                    setUpgrade(un[pp_j + 6868]);
                                    // One bit per upgrade id, shifted as a long, so ids 0..63 fit.
                                    upgrades_made |= 1L << un[pp_j + 6868];
                                    un[pp_j + 6868] = -1;
                                    // `rend.cur_dyn` holds the negated id of the selected
                                    // building.
                                    if (-rend.cur_dyn == pp_j) {
                                        // здание выбрано - переходим к следующему улучшению в меню
                                        rend.menu_prev_pos_ = rend.menu_pos;
                                        rend.menu_pos = rend.keyUpgradeNext(rend.menu_pos, 1);
                                        if (rend.menu_pos < 0)
                                            rend.menu_pos = rend.menu_prev_pos_;
                                        rend.text_to_built = true;
                                    }
                                }
                            }

                            // Income goes only to clans other than `gai_clan`. Each paying
                            // building gets 70% of the previous one: 10, 7, 4, 2, 1, 0. The total
                            // is clamped to 0..30000 so it fits the short.
                            if (pp_i != canv.gai_clan && misc_data[misc_data_off[94] + un[pp_j + 5656]] == 0) {
                                if ((canv.global_tick & 127) == 127) { // раз в 128 тиков
                                    clan_stat[pp_i][4] = (short) putInConstraints(clan_stat[pp_i][4] + b_income, 0, 30000);
                                    b_income = b_income * 7 / 10;

                                    if (pp_i == canv.own_clan)
                                        rend.red_flash_tick[7] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Global effects run after every building has seen the same `global_tick`. The increment
        // must stay last, because the phase checks above depend on it.
        processBooms();
        processFunnels();
        processShots(true);
        generateMapFire();

        canv.global_tick++;

        // -1 means off. Otherwise the counter runs 0..199, then switches off.
        if (flash_attack_counter >= 0) {
            flash_attack_counter++;
            if (flash_attack_counter >= 200)
                flash_attack_counter = -1;
        }
    }

    // Общая обработка здания; true - дальнейшая обработка в этом тике не нужна
    boolean performBuildings1() {
        // Alerts are staggered: each building handles one every 16 ticks, with the phase taken
        // from the low 4 bits of its id.
        if (un[pp_j + 5555] != 0 && (canv.global_tick & 15) == (pp_j & 15)) {
            ss_id = un[pp_j + 5555];
            // A positive `ss_id` is a unit (cell in rows 0/101). A negative one is a building
            // (cell in rows 5252/5353).
            ss_x = ss_id > 0 ? un[ss_id] : un[-ss_id + 5252];
            ss_y = ss_id > 0 ? un[ss_id + 101] : un[-ss_id + 5353];

            warnNearbyFriends(un[pp_j + 5252], un[pp_j + 5353], 7, pp_i);
            un[pp_j + 5555] = 0;
        }
        boolean doDamage;
        // A true result makes `performBuildings` skip firing, upgrades, production and income for
        // this tick.
        if (un[pp_j + 7171] == 0) {
            un[pp_j + 5757] = 0;
            un[pp_j + 6969] = -1;
            doDamage = true;
        } else if ((un[pp_j + 6060] & 1) != 0) {
            // в данный момент идет строительство
            if (canv.global_tick % 3 == pp_j % 3) {
                un[pp_j + 5454]++;
                // Both sides are compared unsigned, so build limits up to 255 work. Clearing bit 0
                // ends construction.
                if ((un[pp_j + 5454] & 255) >= (misc_data[misc_data_off[59] + un[pp_j + 5656]] & 255)) {
                    un[pp_j + 6060] &= 254;
                    calcEnergy(pp_i);  // когда здание сделали - считаем энергию
                }
            }
            doDamage = true;
        } else {
            // штатное функционирование
            if (canv.global_tick % 15 == pp_j % 15 && (un[pp_j + 5454] & 255) < (misc_data[misc_data_off[59] + un[pp_j + 5656]] & 255))
                un[pp_j + 5454]++;
            // Otherwise the building regains one point every 15 ticks, up to the same limit, and
            // keeps working.
            doDamage = false;
        }
        return doDamage;
    }

    // Стрельба здания
    void performBuildings2(byte bu_w_type) {
        // Targets are re-checked only once per fire period, staggered by building id.
        if ((canv.global_tick + pp_j) % fire_data[2][bu_w_type] == 0) {
            if (un[pp_j + 5757] != 0) {
                checkDestinationBu(bu_w_type);
            }
            if (un[pp_j + 5757] == 0) {
                checkEnemyBu(bu_w_type);
            }
        }

        // The 6969 row is the fire-cycle counter, with -1 meaning idle. At the end of a period it
        // wraps to 0 if a target remains, else to -1.
        if (un[pp_j + 6969] >= 0 || un[pp_j + 5757] != 0) {
            un[pp_j + 6969]++;
            if (un[pp_j + 6969] >= fire_data[2][bu_w_type]) {
                un[pp_j + 6969] = (byte) (un[pp_j + 5757] != 0 ? 0 : -1);
            }
        }

        if (un[pp_j + 5757] != 0) {
            if (un[pp_j + 6969] < misc_data[misc_data_off[46] + bu_w_type] && un[pp_j + 6969] % misc_data[misc_data_off[45] + bu_w_type] == (bu_w_type == 9 ? 0 : 1)) {
                // The shot origin is offset by a per-type pair from table 62. Building types 7 and
                // 14 pass 15 instead of 0.
                generateShot(un[pp_j + 5252], un[pp_j + 5353], misc_data[misc_data_off[62] + un[pp_j + 5656] * 2],
                        misc_data[misc_data_off[62] + un[pp_j + 5656] * 2 + 1], un[pp_j + 5757],
                        -pp_j, bu_w_type, un[pp_j + 5959], un[pp_j + 5656] == 7 || un[pp_j + 5656] == 14 ? 15 : 0, -1);
            }
        }

    }

    // производство юнитов
    void performBuildings3() {
        if (un[pp_j + 6868] >= 0) {
            // текущий элемент производства задан
            byte create_curr_type = misc_data[misc_data_off[94] + un[pp_j + 5656]];
            byte un_type_curr = misc_data[misc_data_off[create_curr_type * 2 + 95] + misc_data[misc_data_off[create_curr_type * 2 + 96] + rend.create_curr[create_curr_type]] + un[pp_j + 6868]];
            // Division happens before multiplication. For example, a base of 20 with a factor of
            // 10 gives 20. With `pp_i = 1` and difficulty 3, that becomes `20 * (4 - 2) / 4 = 10`.
            int bu_c_limit = misc_data[misc_data_off[42] + un_types_curr[un_type_curr]] * bu_counter_limit[misc_data[misc_data_off[94] + un[pp_j + 5656]]] / 10 * (4 - (pp_i + rend.difficulty) / 2) / 4;

            if ((canv.global_tick & 1) == 0) {
                // Progress advances every other tick. At the clan's unit cap (licence table for
                // the own clan, 50 for others) it is held one below the limit, so nothing spawns.
                un[pp_j + 6565]++;

                // при достижении лимита юнитов производство не завершается
                if (clan_stat[pp_i][0] >= (pp_i == canv.own_clan ? misc_data[misc_data_off[130] + rend.licence_curr] : 50) && un[pp_j + 6565] >= bu_c_limit)
                    un[pp_j + 6565] = (byte) (bu_c_limit - 1);
            }

            if (un[pp_j + 6565] >= bu_c_limit) {
                // The spawn search starts at the building's middle column on its bottom row.
                snailSearch(127, un[pp_j + 6363] + canv.arr_i_byte[18][un[pp_j + 5656]] / 2, un[pp_j + 6464] + canv.arr_i_byte[19][un[pp_j + 5656]] - 1);
                // поиск места для появления юнита
                int un_id = createUnit(un_types_curr[un_type_curr], cna_x, cna_y, pp_i, un[pp_j + 6666]);
                // создание юнита
                if (un_id > 0 && (un[pp_j + 6161] < un[pp_j + 6363] || un[pp_j + 6262] < un[pp_j + 6464] || un[pp_j + 6161] >= un[pp_j + 6363] + canv.arr_i_byte[18][un[pp_j + 5656]] || un[pp_j + 6262] >= un[pp_j + 6464] + canv.arr_i_byte[19][un[pp_j + 5656]])) {
                    // A rally point outside the building footprint becomes the new unit's
                    // destination. `un_id > 0` means creation succeeded.
                    un[un_id + 1717] = un[pp_j + 6161];
                    un[un_id + 1818] = un[pp_j + 6262];
                }

                nextInQueue();

                if (pp_i == canv.own_clan)
                    rend.red_flash_tick[6] = 0;
            }
        } else if (un[pp_j + 6767] >= 0)
            nextInQueue();
    }

    // ищет поле в очереди, начиная с которого свободны без разрывов count мест
    byte findQueueStart(int count) {
        // The 60 queue slots are shared; `bu_queue_bu` holds the owning building id, and 0 means
        // free. The result is -1 when no run fits.
        byte fqs_j = -1;
        byte fqs_k;
        // After a blocked try, the scan restarts just past the occupied slot.
        for (byte fqs_i = 0; fqs_i <= 60 - count; fqs_i = (byte) (fqs_i + fqs_k + 1)) {
            // цикл по началу отрезка
            for (fqs_k = 0; fqs_k < count; fqs_k++) { // цикл по продолжению отрезка
                if (bu_queue_bu[fqs_i + fqs_k] != 0)
                    break;
            }
            if (fqs_k >= count) {
                // отрезок целиком свободен => вот оно поле
                fqs_j = fqs_i;
                break;
            }
        }
        return fqs_j;
    }

    // Выбирает следующий элемент очереди производства здания.
    void nextInQueue() {
        // Each building owns a contiguous run of slots starting at the 6767 row.
        byte n = un[pp_j + 6767];
        if (un[pp_j + 6868] >= 0) {
            // только если очередь не очищена
            byte i;
            for (i = un[pp_j + 6767]; i < 60 && bu_queue_bu[i] == pp_j; i++)
                if (bu_queue_type[i] == un[pp_j + 6868]) {
                    n = i;
                    break;
                }
            // The next slot after the current type is taken, wrapping to the run start.
            if (i < 60 && bu_queue_bu[i] == pp_j) {
                // текущий элемент найден - ищем следующий за ним
                n++;
                if (n < 60 && bu_queue_bu[n] == pp_j) {
                    // следующий после текущего тоже есть
                } else
                    n = un[pp_j + 6767]; // нет следующего после текущего
            }
        }

        // Slots with nothing left are skipped circularly. Coming back to `n` means the whole run
        // is empty.
        if (bu_queue_count[n] == 0) {
            int i = n + 1;
            while (i != n) {
                if (i >= 60 || bu_queue_bu[i] != pp_j) {
                    // дошли до конца - попробуем с начала
                    i = un[pp_j + 6767];
                    if (bu_queue_count[i] <= 0)
                        continue;
                } else if (bu_queue_count[i] <= 0) {
                    i++;
                    continue;
                }
                break;
            }
            if (i == n)
                n = -1;
            else
                n = (byte) i;
        }
        if (n == -1) {
            // в очереди ничего нет - чистим очередь
            for (this.i = un[pp_j + 6767]; this.i < 60 && bu_queue_bu[this.i] == pp_j; this.i++)
                bu_queue_bu[this.i] = 0;

            un[pp_j + 6868] = -1;
            un[pp_j + 6767] = -1;
        } else {
            un[pp_j + 6868] = bu_queue_type[n];
            byte create_curr_type = misc_data[misc_data_off[94] + un[pp_j + 5656]];
            byte un_type_curr = misc_data[misc_data_off[create_curr_type * 2 + 95] + misc_data[misc_data_off[create_curr_type * 2 + 96] + rend.create_curr[create_curr_type]] + un[pp_j + 6868]];
            // Price is base × factor / 10. For example, `120 * 8 / 10 = 96`.
            int un_p = mish_data[mish_data_off[5] + un_types_curr[un_type_curr]] * un_price_decr[pp_i] / 10;
            // Payment is taken when an item starts. `gai_clan` never pays, and no clan may exceed
            // 50 units.
            if (clan_stat[pp_i][0] < 50 && (pp_i == canv.gai_clan || clan_stat[pp_i][4] >= un_p)) {
                // хватает денег на производство
                if (pp_i != canv.gai_clan)
                    clan_stat[pp_i][4] -= un_p;

                bu_queue_count[n]--;

                if (rend.panel_curr == 135 && -rend.cur_dyn == pp_j) {
                    rend.menu_unit_count[bu_queue_type[n]] = (byte) Math.max(rend.menu_unit_count[bu_queue_type[n]] - 1, 0);
                    // обновляем значения в меню
                }
            } else
                un[pp_j + 6868] = -1; // нет денег или достигнут лимит юнитов
            // When an item can't start, the type is -1 but the run stays. `performBuildings3` then
            // retries from the run start every tick.
            un[pp_j + 6565] = 0;
        }
    }

    // Обработка сценарных скриптов.
    void processScenario() {
        int scen;
        // Script ids come from a fixed range: state 10 maps to script 231. Otherwise they come
        // from the type table, plus 8 for types 0..3 in state 0 with any of bits 0..2 set.
        if (un[pp_j + 1414] >= 10)
            scen = un[pp_j + 1414] + 231 - 10;
        else
            scen = un_type_scripts[un[pp_j + 2323]][un[pp_j + 1414]] + (((1 << un[pp_j + 2323]) & 15) != 0
                    && un[pp_j + 1414] == 0 && (un[pp_j + 2828] & 7) != 0 ? 8 : 0);
        // первая часть - номер скрипта согласно таблице

        if (un[pp_j + 1313] >= canv.arr_i_short[12][scen] - canv.arr_i_short[11][scen]) {
            // Script length is the `arr_i_short` row 12 value minus the row 11 value. At the end,
            // a unit with 0 or less in the 1616 row is erased.
            un[pp_j + 1313] = 0;
            if (un[pp_j + 1616] <= 0)
                eraseUnit(pp_j);
            else if (un[pp_j + 1414] == 3) {
                un[pp_j + 2323] = misc_data[misc_data_off[52] + un[pp_j + 2323]];
                // Clears bits 5 and 6 after the type change, and the unit returns to state 0.
                un[pp_j + 2929] &= 159;
                un[pp_j + 1414] = 0;
                // For types in both masks, the direction moves to the 505/808 rows and the body
                // direction resets to 0.
                if ((16447 >> un[pp_j + 2323] & 1) != 0 && (114688 >> un[pp_j + 2323] & 1) != 0) {
                    un[pp_j + 505] = un[pp_j + 808] = un[pp_j + 404];
                    un[pp_j + 404] = un[pp_j + 707] = 0;
                }

                if (pp_i == canv.own_clan && (un[pp_j + 2929] & 1) != 0)
                    rend.setContextType();

            }
        } else
            un[pp_j + 1313]++;
    }

    // Обработка хода юнита.
    void processWalk() {

        int diag = un[pp_j + 404] & 1;
        int pw_i = un_data[0][un[pp_j + 2323]];

        // Step count depends on diagonal parity taken from direction bit 0.
        un[pp_j + 1212] = (byte) ((un[pp_j + 1212] + 1) % misc_data[misc_data_off[diag + 23] + pw_i]);
        un[pp_j + 202] = misc_data[misc_data_off[diag + 17] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + (misc_data[misc_data_off[diag + 23] + pw_i] + un[pp_j + 1212]
                * misc_data[misc_data_off[1] + un[pp_j + 404]]) % misc_data[misc_data_off[diag + 23] + pw_i]];
        un[pp_j + 303] = misc_data[misc_data_off[(diag << 1) + 19] + misc_data[misc_data_off[(diag << 1) + 20] + pw_i] + (misc_data[misc_data_off[diag + 23] + pw_i] + un[pp_j + 1212]
                * misc_data[misc_data_off[1] + 8 + un[pp_j + 404]]) % misc_data[misc_data_off[diag + 23] + pw_i]];

        // The cell changes halfway through the walk. For example, 8 steps switch at step 4, and 7
        // steps also at 4.
        if (un[pp_j + 1212] == ((misc_data[misc_data_off[diag + 23] + pw_i] + 1) / 2)) {
            boolean change_hash;

            // With an even step count, negative moves add 30/20 to the pixel offset to make up for
            // the cell jump.
            if ((misc_data[misc_data_off[diag + 23] + pw_i] & 1) == 0) {
                if (misc_data[misc_data_off[1] + 0 + un[pp_j + 404]] < 0)
                    un[pp_j + 202] += 30;
                if (misc_data[misc_data_off[1] + 8 + un[pp_j + 404]] < 0)
                    un[pp_j + 303] += 20;
            }

            // Hash blocks are 16 cells wide. For example, x moving from 15 to 16 changes block 0
            // to 1.
            change_hash = un[pp_j] >> 4 != (un[pp_j] + misc_data[misc_data_off[1] + un[pp_j + 404]]) >> 4 ||
                    un[pp_j + 101] >> 4 != (un[pp_j + 101] + misc_data[misc_data_off[1] + 8 + un[pp_j + 404]]) >> 4;
            // юнит переходит в другой блок 16x16 клеток

            map_dynamic[un[pp_j + 101]][un[pp_j]] = (un[pp_j + 2828] & 8) == 0 ? un[pp_j + 4949] : 127;
            // The vacated cell gets back its saved content (127 if bit 3 is set). The saved
            // next-cell value becomes the new under-cell value.
            un[pp_j + 4949] = un[pp_j + 5050];
            // The unit must leave the hash before its coordinates change and rejoin after.
            if (change_hash)
                eraseFromHash(pp_j);
            un[pp_j] += misc_data[misc_data_off[1] + un[pp_j + 404]];
            un[pp_j + 101] += misc_data[misc_data_off[1] + 8 + un[pp_j + 404]];
            if (change_hash)
                addToHash(pp_j);

            short dyn_next = map_dynamic[un[pp_j + 101]][un[pp_j]];
            // Enemy ids are `(pp_i ^ 1) * 50 + 1` to `+ 50`. An enemy of a masked type with bit 3
            // set takes damage equal to its own 1616 value.
            if (dyn_next > (pp_i ^ 1) * 50 && dyn_next <= ((pp_i ^ 1) + 1) * 50 && (1 << un[dyn_next + 2323] & 16447) != 0) {
                if ((un[dyn_next + 2828] & 8) != 0)
                    generateShotDamage((byte) dyn_next, un[dyn_next + 1616], 4);
            }

            map_dynamic[un[pp_j + 101]][un[pp_j]] = (byte) pp_j;
            // 231 clears bits 3 and 4.
            un[pp_j + 2828] &= 231;

            // открываем туман вокруг юнита
            if (canv.PORT_FOG == 2 && pp_i == canv.own_clan) {
                clearFogArea(un[pp_j], un[pp_j + 101], un_data[1][un[pp_j + 2323]]);
            }
        }
        if (pp_i == 0) {
            // Only clan 0 triggers explosions. Cell 123 is ignored for types in mask 16447.
            if (un[pp_j + 1212] == 0) {
                // клетки 121..123 под юнитом вызывают взрыв
                if (un[pp_j + 4949] >= 121 && un[pp_j + 4949] <= 123 && (un[pp_j + 4949] != 123 || (1 << un[pp_j + 2323] & 16447) == 0))
                    explosion = un[pp_j + 4949] - 121;
            }
        }
    }

    // Перестроение пути при появлении препятствия.
    void thinkOfObstacle() {
        boolean need_recalc;
        if (un[pp_j + 1919] != 0)
            need_recalc = true;
        else
            need_recalc = false;

        if (!need_recalc) {
            // The remaining path cells run from the 1010 row to the 1111 row, with x in `un_3[0]`
            // and y in `un_3[1]`.
            for (int too_i = un[pp_j + 1010]; too_i < un[pp_j + 1111]; too_i++) {
                if (map_dynamic[un_3[1][pp_j][too_i]][un_3[0][pp_j][too_i]] == 0 || checkObstacle(un_3[0][pp_j][too_i], un_3[1][pp_j][too_i]) == 0) {
                    need_recalc = true;
                    break;
                }
            }
        }
        if (!need_recalc) {
            if (calcFireDistance(0) > 5)
                need_recalc = true;
            else
                need_recalc = false;
        }

        if (need_recalc) {
            // The wanted direction is reset so no turn is left pending before the new path.
            un[pp_j + 707] = un[pp_j + 404];
            // Arguments are given y first, then x, for both the start and the destination.
            calcWalledPath(un[pp_j + 101], un[pp_j], un[pp_j + 1818], un[pp_j + 1717]);
        } else {
            // Stopping makes the current cell the destination.
            un[pp_j + 1515] = 0; // останавливаемся на текущей клетке
            un[pp_j + 1717] = un[pp_j];
            un[pp_j + 1818] = un[pp_j + 101];
        }

    }

}
