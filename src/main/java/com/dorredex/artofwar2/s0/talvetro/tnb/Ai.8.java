package com.dorredex.artofwar2.s0.talvetro.tnb;

import java.util.Random;

public class Ai {

    Render rend;
    GreatCanvas canv;

    private byte[]   misc_data;
    private short[]  misc_data_off;
    private short[]  mish_data;
    private short[]  mish_data_off;
    private byte[]   un;
    private short[][] clan_stat;
    private byte[][]  un_groups;
    private byte[][]  un_data;
    private short[][]  map_dynamic;

    private int b;

    int     pp_j;

    private int cna_x;
    private int cna_y;

    byte[]   bu_queue_type;
    byte[]   bu_queue_count;
    byte[]   bu_queue_bu;
    byte[]   un_kill_bonus;

    long     upgrades_made;
    long     upgrades_allowed;

    byte map_w;
    byte map_h;

    boolean gai_upgrades_done;
    long upgrades_forbidden;

    byte win_cond;
    byte loss_cond;
    byte win_status;

    Random rand_;

    byte[][] gai_army_set;
    byte troop_coeff_gai;
    byte[] gai_attack_set;
    byte[][] gai_rally_points;
    byte[][] gai_rally_points_off;
    byte[] gai_rally_points_count;
    byte[][] gai_gather_points;
    byte[] gai_cc_count;
    int[] gai_next_attack_tick;
    int[] gai_attack_wait_tick;
    int[] gai_next_order_tick;

    void performGAIUpgrade()
    {
        // The remainder 420 divided by 10 equals 12 only for ticks 120..129 of each 420-tick
        // cycle, so this runs on ten consecutive ticks per cycle.
        if (canv.global_tick % 420 / 10 == 12)
        {
            for (byte un_id = (byte) (canv.gai_clan == 1 ? 51 : 1); (un_id <= ((canv.gai_clan == 1) ? 100 : 50)) && (!gai_upgrades_done); un_id++)
                if (((un[un_id + 5454] + 1 & 0xff) > 1) && ((un[un_id + 5656] == 4) || (un[un_id + 5656] == 12)) && (un[un_id + 6868] < 0))
                {
                    // nextInt() % 10 lies in -9..9, and every negative value passes this test.
                    if (rand_.nextInt() % 10 < ((int) (rend.difficulty + 1)) * 4)
                    {
                        // The flag is set first and cleared only when an upgrade is granted. So
                        // the inner loop stops after one upgrade, and the flag stays true once no
                        // upgrade is left, which ends this loop and later passes.
                        gai_upgrades_done = true;
                        // Upgrade ids 0..23 belong to clan 0 and 24..47 to clan 1; each is one bit
                        // of the 64-bit masks.
                        for (int upgrade_id = (canv.gai_clan == 1) ? 24 : 0; (upgrade_id < ((canv.gai_clan == 1) ? 48 : 24)) && (gai_upgrades_done); upgrade_id++)
                            if (((upgrades_made & (1L << upgrade_id)) == 0) && ((upgrades_allowed & (1L << upgrade_id)) != 0) && ((upgrades_forbidden & (1L << upgrade_id)) == 0))
                            {
                                un[un_id + 6868] = (byte) upgrade_id;
                                un[un_id + 6767] = 100;
                                upgrades_made |= (1L << upgrade_id);
                                gai_upgrades_done = false;
                            }
                    }
                }
        }
    }

    void performGAIOrder()
    {
        for (int clan_i = 0; clan_i < 3; clan_i++)
            if (gai_next_order_tick[clan_i] <= canv.global_tick)
            {
                // The interval shrinks with difficulty: 0 gives 1500 ticks, 1 gives 1125, 2 gives
                // 750 and 3 gives 375.
                gai_next_order_tick[clan_i] = canv.global_tick + (4 - rend.difficulty) * 1500 / 4;
                for (int army_i = 0; army_i < 2; army_i++)
                    if (gai_army_set[army_i][clan_i] >= 0)
                    {
                        for (byte un_id = (byte) (canv.gai_clan == 1 ? 51 : 1); un_id <= ((canv.gai_clan == 1) ? 100 : 50); un_id++)
                            if (((un[un_id + 5454] + 1 & 0xff) > 1) && (un[un_id + 6666] == clan_i) && (misc_data[misc_data_off[94] + un[un_id + 5656]] > 3) && (un[un_id + 6767] < 0))
                            {
                                // Only table values above 3 reach here, so the create type starts
                                // at 0 and is matched against army_i 0 or 1.
                                int un_create_type = misc_data[misc_data_off[94] + un[un_id + 5656]] - 4;
                                if (army_i == un_create_type)
                                {
                                    int army_set_curr = gai_army_set[army_i][clan_i];
                                    un[un_id + 6767] = findQueueStart(1);
                                    if (un[un_id + 6767] >= 0)
                                    {
                                        // The random pick falls between two consecutive offsets; &
                                        // 0xffff keeps it non-negative. An empty range (equal
                                        // offsets) would throw on the modulo.
                                        bu_queue_type[un[un_id + 6767]] = misc_data[misc_data_off[110 + un_create_type * 2] +
                                                                                    misc_data[misc_data_off[111 + un_create_type * 2] + army_set_curr / 3] +
                                                                                    (rand_.nextInt() & 0xffff) % (misc_data[misc_data_off[111 + un_create_type * 2] + army_set_curr / 3 + 1] -
                                                                                                                  misc_data[misc_data_off[111 + un_create_type * 2] + army_set_curr / 3])];
                                        // At difficulty 0 the count is multiplied by 10/10 and
                                        // stays unchanged; otherwise a base of 6 with coefficient
                                        // 15 gives 6*15/10 = 9.
                                        bu_queue_count[un[un_id + 6767]] = (byte) (misc_data[misc_data_off[114 + un_create_type] + army_set_curr % 3] * ((rend.difficulty > 0) ? troop_coeff_gai : 10) / 10);
                                        bu_queue_bu[un[un_id + 6767]] = un_id;

                                    }

                                    // A unit is redirected only while its target still equals the
                                    // tile at the building's last column and one row below it, so
                                    // a target set elsewhere is kept.
                                    if ((gai_gather_points[clan_i][8] > 0) &&
                                        (un[un_id + 6161] == un[un_id + 6363] + canv.arr_i_byte[18][un[un_id + 5656]] - 1) &&
                                        (un[un_id + 6262] == un[un_id + 6464] + canv.arr_i_byte[19][un[un_id + 5656]]))
                                    {
                                        // Entries 8 and 9 hold the point count and the round-robin
                                        // cursor, so the x/y pairs occupy entries 0..7.
                                        un[un_id + 6161] = gai_gather_points[clan_i][gai_gather_points[clan_i][9] * 2];
                                        un[un_id + 6262] = gai_gather_points[clan_i][gai_gather_points[clan_i][9] * 2 + 1];
                                        gai_gather_points[clan_i][9] = (byte) ((gai_gather_points[clan_i][9] + 1) % gai_gather_points[clan_i][8]);
                                    }
                                }
                            }
                    }
            }
    }

    void performGAIAttack()
    {
        for (int clan_i = 0; clan_i < 3; clan_i++)
            if ((gai_attack_set[clan_i] >= 0) && (gai_next_attack_tick[clan_i] <= canv.global_tick))
            {
                GAIAttackStart(clan_i);
                // Next attack comes gai_attack_set*200 ticks later plus a random 0..199.
                gai_next_attack_tick[clan_i] = canv.global_tick + gai_attack_set[clan_i] * 200 + (rand_.nextInt() & 0xffff) % 200;
            }
    }

    void GAIAttackStart(int clan_i)
    {
        int unit_cnt = 0, rand_incr_i = 0;
        for (byte un_id = (byte) (canv.gai_clan == 1 ? 51 : 1); un_id <= ((canv.gai_clan == 1) ? 100 : 50); un_id++)
            if ((un[un_id + 1616] > 0) && (un[un_id + 4848] == clan_i))
                unit_cnt++;

        if (unit_cnt == 0)
            return;

        gai_attack_wait_tick[clan_i] = canv.global_tick;

        // Units share one rally route in batches of this size. For example, 30 units give 30/2+1 =
        // 16 or 30/3+1 = 11; 5 units give 5/1+1 = 6.
        int targets_cnt = unit_cnt / Math.max((unit_cnt / 12 + (rand_.nextInt() & 1)), 1) + 1;
        int targets_incr = 0;
        for (byte un_id = (byte) (canv.gai_clan == 1 ? 51 : 1); un_id <= ((canv.gai_clan == 1) ? 100 : 50); un_id++)
            if ((un[un_id + 1616] > 0) && (un[un_id + 4848] == clan_i) && (un[un_id + 4545] == 0) && ((un[un_id + 2929] & 6) == 0))
            {
                if (gai_rally_points_count[clan_i] > 0)
                {
                    if (targets_incr == 0)
                        rand_incr_i = (rand_.nextInt() & 0xffff) % gai_rally_points_count[clan_i];

                    un[un_id + 4646] = -1;
                    // Route entries are x/y bytes, so rand_cnt is even and the stored length at
                    // 4545 counts points.
                    int rand_cnt = gai_rally_points_off[clan_i][rand_incr_i + 1] - gai_rally_points_off[clan_i][rand_incr_i];
                    for (int level_i = 0; level_i < rand_cnt; level_i++)
                        un[101 * level_i + 3535 + un_id] = gai_rally_points[clan_i][gai_rally_points_off[clan_i][rand_incr_i] + level_i];
                    un[un_id + 4545] = (byte) (rand_cnt / 2);

                    if (un[un_id + 4545] > 2)
                    {
                        // Distance is measured to the third point from the end of the route.
                        int delta_x = Math.abs(un[(un[un_id + 4545] - 3) * 2 * 101 + 3535 + un_id] - un[un_id + 0]);
                        int delta_y = Math.abs(un[(un[un_id + 4545] - 3) * 2 * 101 + 3636 + un_id] - un[un_id + 101]);
                        // The travel estimate charges min(dx,dy) steps at the diagonal rate and
                        // |dx-dy| steps at the straight rate. The attack wait is then raised to
                        // the slowest unit's arrival.
                        int travel_time = 7 * (Math.abs(delta_x - delta_y) * misc_data[misc_data_off[23] + un_data[0][un[un_id + 2323]]] +
                                               Math.min(delta_x, delta_y) * misc_data[misc_data_off[24] + un_data[0][un[un_id + 2323]]]) / 4;
                        if (gai_attack_wait_tick[clan_i] < canv.global_tick + travel_time)
                            gai_attack_wait_tick[clan_i] = canv.global_tick + travel_time;
                    }

                    targets_incr = (targets_incr + 1) % targets_cnt;
                }
                else
                    return;
            }
    }

    int createUnit(byte un_type, int targ_tile_x, int targ_tile_y, int clan_id, int unit_id)
    {
        // A clan holds at most 50 units, and a unit is never placed on an occupied tile.
        if ((clan_stat[clan_id][0] >= 50) || (map_dynamic[targ_tile_y][targ_tile_x] != 0))
            return -1;

        // Each clan owns slots clan_id*50+1 .. (clan_id+1)*50 in every 101-entry field block of
        // un.
        for (byte un_id = (byte) (clan_id * 50 + 1); un_id <= (clan_id + 1) * 50; un_id++)
            if (un[un_id + 1616] == 0)
            {
                un[un_id + 0] = un[un_id + 1717] = (byte) targ_tile_x;
                un[un_id + 101] = un[un_id + 1818] = (byte) targ_tile_y;
                un[un_id + 202] = 0;
                un[un_id + 303] = 0;
                un[un_id + 2323] = un_type;
                un[un_id + 1616] = misc_data[misc_data_off[42] + un_type];
                // All six of these fields start with the same random value 0..7.
                un[un_id + 404] = un[un_id + 505] = un[un_id + 606] = un[un_id + 707] = un[un_id + 808] = un[un_id + 909] = (byte) (rand_.nextInt() & 7);
                un[un_id + 1111] = 0;
                un[un_id + 1212] = 0;
                un[un_id + 1313] = 0;
                un[un_id + 1414] = 0;
                un[un_id + 4545] = 0;
                un[un_id + 1919] = un[un_id + 2020] = un[un_id + 2121] = un[un_id + 2222] = 0;
                un[un_id + 4949] = un[un_id + 5050] = 0;
                un[un_id + 3030] = canv.curr_add_id;
                canv.curr_add_id++;
                un[un_id + 2424] = 0;
                un[un_id + 4848] = (byte) unit_id;
                un[un_id + 2525] = un[un_id + 2626] = un[un_id + 2727] = 0;
                un[un_id + 5151] = -1;
                un[un_id + 2828] = 0;
                un[un_id + 2929] = 0;

                // The tile records the slot id so later lookups and eraseUnit can find the unit.
                map_dynamic[targ_tile_y][targ_tile_x] = un_id;
                clan_stat[clan_id][0]++;

                addToHash(un_id);

                return un_id;
            }

        return -1;
    }

    // Spiral search around the start tile for a free tile; the result goes to cna_x/cna_y
    void snailSearch(int perim, int start_x, int start_y)
    {
        byte dir_step = 1, curr_iter = 0, iter_cnt = 1;
        byte[] snail_state = new byte[2];
        while (curr_iter < perim)
        {
            curr_iter++;
            for (byte dir = 0; dir < 2; dir++)
            {
                for (byte change_iter = 0; change_iter < iter_cnt; change_iter++)
                {
                    snail_state[dir] += dir_step;
                    if ((snail_state[0] + start_x >= 0) && (snail_state[0] + start_x < map_w) &&
                        (snail_state[1] + start_y >= 0) && (snail_state[1] + start_y < map_h) &&
                        (map_dynamic[snail_state[1] + start_y][snail_state[0] + start_x] == 0))
                    {
                        cna_x = snail_state[0] + start_x;
                        cna_y = snail_state[1] + start_y;

                        return;
                    }
                }
            }
            dir_step *= -1;
            iter_cnt++;
        }
    }

    void eraseUnit(int un_id)
    {
        byte i, j;
        boolean unset_ctx = false;

        un[un_id + 1616] = 0;

        if (map_dynamic[un[un_id + 101]][un[un_id + 0]] == un_id)
            map_dynamic[un[un_id + 101]][un[un_id + 0]] = un[un_id + 4949];
        // With flag 16 the neighbour tile in the unit's direction is restored too, but only if it
        // still holds 127.
        if (((un[un_id + 2828] & 16) != 0) && (map_dynamic[un[un_id + 101] + misc_data[misc_data_off[1] + 8 + un[un_id + 404]]][un[un_id + 0] + misc_data[misc_data_off[1] + un[un_id + 404]]] == 127))
            map_dynamic[un[un_id + 101] + misc_data[misc_data_off[1] + 8 + un[un_id + 404]]][un[un_id + 0] + misc_data[misc_data_off[1] + un[un_id + 404]]] = un[un_id + 5050];

        // The clan index is (un_id - 1) / 50; for example ids 51..100 give clan 1.
        clan_stat[(un_id - 1) / 50][0]--;

        if ((un_id > canv.own_clan * 50) && (un_id <= (canv.own_clan + 1) * 50))
        {
            for (i = 0; i <= 4; i++)
                if ((un[un_id + 2929] & (1 << i)) != 0)
                {
                    // Entry 50 of each group row holds its length; later members shift down one
                    // place to close the gap.
                    for (j = 0; j < un_groups[i][50]; j++)
                        if (un_groups[i][j] == un_id)
                        {
                            for (; j < un_groups[i][50] - 1; j++)
                                un_groups[i][j] = un_groups[i][j + 1];
                            un_groups[i][50]--;

                            if (i > 0)
                            {
                                rend.red_flash_tick[i - 1] = 0;

                                if ((rend.group_curr == i) && (un_groups[i][50] <= 0))
                                    rend.group_curr = 0;
                            }

                            break;
                        }
                    // Leaving group 0 forces a context refresh after cleanup.
                    if (i == 0)
                        unset_ctx = true;
                }

            rend.red_flash_tick[4] = 0;
        }

        if ((un_id - 1) / 50 == canv.own_clan)
        {
            clan_stat[canv.own_clan][7]++;
            clan_stat[canv.own_clan][9] -= misc_data[misc_data_off[44] + un[un_id + 2323]];
        }
        else
        {
            clan_stat[canv.own_clan][5]++;
            clan_stat[canv.own_clan][9] += misc_data[misc_data_off[43] + un[un_id + 2323]];
        }

        // XOR 1 swaps clan 0 and 1, so the opponent gets the unit's value scaled by its bonus
        // percent.
        clan_stat[((un_id - 1) / 50) ^ 1][4] += mish_data[mish_data_off[5] + un[un_id + 2323]] * un_kill_bonus[((un_id - 1) / 50) ^ 1] / 100;

        if (win_status == 0)
        {
            // Condition 0 means the clan has no units and no buildings left.
            if (((un_id - 1) / 50 != canv.own_clan) && (win_cond == 0) && (clan_stat[(un_id - 1) / 50][0] <= 0) && (clan_stat[(un_id - 1) / 50][1] <= 0))
                win_status = 1;
            if (((un_id - 1) / 50 == canv.own_clan) && (loss_cond == 0) && (clan_stat[(un_id - 1) / 50][0] <= 0) && (clan_stat[(un_id - 1) / 50][1] <= 0))
                win_status = 2;
        }

        if (unset_ctx)
            rend.setContextType();
    }

    void eraseBuilding(int bu_id)
    {
        int curr_un_id;
        un[bu_id + 5454] = 0;

        if (((un[bu_id + 5656] == 4) || (un[bu_id + 5656] == 12)) && (un[bu_id + 6868] >= 0))
            upgrades_made &= ~(1L << un[pp_j + 6868]);

        // The footprint is arr_i_byte[18] wide and arr_i_byte[19] tall from the building's corner
        // tile.
        for (int i = un[bu_id + 6464]; i < un[bu_id + 6464] + canv.arr_i_byte[19][un[bu_id + 5656]]; i++)
            for (int j = un[bu_id + 6363]; j < un[bu_id + 6363] + canv.arr_i_byte[18][un[bu_id + 5656]]; j++)
                map_dynamic[i][j] = 0;
        clan_stat[(bu_id - 1) / 50][1]--;

        calcEnergy((bu_id - 1) / 50);

        rend.draw_back = 4;

        // Only buildings whose type value is divisible by 3 count toward gai_cc_count.
        if (((bu_id - 1) / 50 == canv.gai_clan) && (misc_data[misc_data_off[94] + un[bu_id + 5656]] % 3 == 0))
            gai_cc_count[un[bu_id + 6666]]--;

        if ((bu_id - 1) / 50 == canv.own_clan)
            clan_stat[canv.own_clan][8]++;
        else
            clan_stat[canv.own_clan][6]++;

        if (win_status == 0)
        {
            if ((bu_id - 1) / 50 != canv.own_clan)
            {
                if ((win_cond == 0) && (clan_stat[(bu_id - 1) / 50][0] <= 0) && (clan_stat[(bu_id - 1) / 50][1] <= 0))
                    win_status = 1;
                // Condition 1 gives a win only when no live building of a type divisible by 3
                // remains.
                if (win_cond == 1)
                {
                    win_status = 1;
                    for (curr_un_id = (bu_id - 1) / 50 * 50 + 1; curr_un_id <= ((bu_id - 1) / 50 + 1) * 50; curr_un_id++)
                        if (((un[curr_un_id + 5454] + 1 & 0xff) > 1) && (misc_data[misc_data_off[94] + un[curr_un_id + 5656]] % 3 == 0))
                        {
                            win_status = 0;
                            break;
                        }
                }
                // Conditions above 50 name the clan's first (cond - 50) slots. For example, 53
                // means slots 1..3 must all be gone to win, and losing any one of them ends in
                // loss.
                if (win_cond > 50)
                {
                    win_status = 1;
                    for (curr_un_id = (bu_id - 1) / 50 * 50 + 1; curr_un_id <= (bu_id - 1) / 50 * 50 + win_cond - 50; curr_un_id++)
                        if ((un[curr_un_id + 5454] + 1 & 0xff) > 1)
                        {
                            win_status = 0;
                            break;
                        }
                }
            }
            if ((bu_id - 1) / 50 == canv.own_clan)
            {
                if ((loss_cond == 0) && (clan_stat[(bu_id - 1) / 50][0] <= 0) && (clan_stat[(bu_id - 1) / 50][1] <= 0))
                    win_status = 2;
                if (loss_cond == 1)
                {
                    win_status = 2;
                    for (curr_un_id = (bu_id - 1) / 50 * 50 + 1; curr_un_id <= ((bu_id - 1) / 50 + 1) * 50; curr_un_id++)
                        if (((un[curr_un_id + 5454] + 1 & 0xff) > 1) && (misc_data[misc_data_off[94] + un[curr_un_id + 5656]] % 3 == 0))
                        {
                            win_status = 0;
                            break;
                        }
                }
                if (loss_cond > 50)
                    for (curr_un_id = (bu_id - 1) / 50 * 50 + 1; curr_un_id <= (bu_id - 1) / 50 * 50 + loss_cond - 50; curr_un_id++)
                        if ((un[curr_un_id + 5454] + 1 & 0xff) <= 1)
                        {
                            win_status = 2;
                            break;
                        }
            }
        }
    }
}
