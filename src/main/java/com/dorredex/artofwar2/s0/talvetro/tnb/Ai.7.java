package com.dorredex.artofwar2.s0.talvetro.tnb;
import java.util.Random;

/**
 * Script-driven computer opponent. gai_script is column-major: row 0 opcode, 1 and 2 map x and y,
 * 3 argument, 4 delay, 5 group or base index. un holds unit columns of 101 entries each (0x65 =
 * 101, 0x194 = 4*101, 0x12F0 = 48*101), indexed by unit slot 1..100.
 */
public class Ai {
    Random rand_;
    GreatCanvas canv;
    Render rend;
    int gai_script_pos,
            gai_last_command_tick;
    int gai_script_loop;
    int gai_script_count;
    private short[][] clan_stat;      // игровая статистика игроков (зависит от карты)
    byte troop_coeff_own;
    byte troop_coeff_gai;
    byte loss_cond;                   // условие поражения на сущущей миссии
    byte win_cond;                    // ~ победы
    byte objectives_curr;             // количество глав. целей на текущей миссии
    byte win_status;                  // 0 - ничего, 1 - победа гарантирована
    byte scr_x, scr_y, scr_h_curr;    // позиция экрана, ей надо быть доступной
    private short[][] map_dynamic;    // динамическая часть сохраненной карты
    byte[] bu_types_curr;

    long upgrades_forbidden;
    long upgrades_made;
    boolean gai_upgrades_done;
    byte fog_open_tick, fog_open_radius, fog_open_x, fog_open_y;
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;
    private int b;
    private int i;
    private int j;
    private int cna_x;
    private int cna_y;
    private byte fog_layer;
    byte gai_attack_full_wait,
            gai_troop_min;

    boolean[] gai_base_finished;
    byte gai_mine_count;

    byte[][][] gai_base_coords;
    byte[][] gai_base_bu,
            gai_wall_coords,
            gai_mine_coords,
            gai_basearea_coords,
            gai_script,
            gai_army_set,
            gai_gather_points;
    byte[] gai_base_type, gai_attack_set, gai_cc_count;
    int[] gai_next_attack_tick, gai_next_order_tick;
    boolean[] gai_basearea_intrusion,
            gai_is_building_walls;

    void performGAI() {
        performGAIBuildings();
        performGAIWalls();
        if(canv.gai_clan == 1)
            performGAIMines();
        if(!gai_upgrades_done)
            performGAIUpgrade();

        // Each command waits column 4, read unsigned, times 10 ticks after the previous one ran; 3
        // means 30 ticks. Several due commands can run in one call, and each wait counts from the
        // tick the previous command executed.
        while(gai_script_pos < gai_script_count && canv.global_tick >= gai_last_command_tick + (gai_script[4][gai_script_pos] & 0xFF) * 10) {
            switch(gai_script[0][gai_script_pos]) {
                case 0x14:
                case 0x15:
                case 0x16:
                case 0x17:
                case 0x18:
                    performGAI1();
                    break;
                case 0x19:
                case 0x1A:
                case 0x1B:
                    performGAI2();
                    break;
                case 0x1C:
                case 0x1D:
                case 0x1E:
                case 0x1F:
                case 0x20:
                case 0x22:
                case 0x23:
                    performGAI3();
                    break;
                case 0x21:
                case 0x24:
                case 0x25:
                case 0x26:
                case 0x27:
                    performGAI4();
                    break;
            }
            gai_script_pos++;
            gai_last_command_tick = canv.global_tick;
        }

        performGAIOrder();
        performGAIAttack();
    }

    void performGAI1() {
        switch(gai_script[0][gai_script_pos]) {
            case 0x14:
                // An argument below 30 sets both army sets. Otherwise set (arg/30 - 1) gets
                // arg%30; 35 sets set 0 to 5.
                if(gai_script[3][gai_script_pos] / 30 == 0)
                    gai_army_set[1][gai_script[5][gai_script_pos]] = gai_army_set[0][gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
                else
                    gai_army_set[gai_script[3][gai_script_pos] / 30 - 1][gai_script[5][gai_script_pos]] = (byte)(gai_script[3][gai_script_pos] % 30);
                gai_next_order_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
                break;
            case 0x15:
                gai_attack_set[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
                gai_next_attack_tick[gai_script[5][gai_script_pos]] = canv.global_tick;
                break;
            case 0x16:
                break;
            case 0x17:
                // Jumps back to the nearest 0x16 marker, or position 0, while the counter is below
                // the argument, and forever with -1. The increment at 95 resumes execution after
                // the marker. One counter serves every loop and is reset when a loop ends.
                if(gai_script_loop < gai_script[3][gai_script_pos] || gai_script[3][gai_script_pos] == -1) {
                    while(gai_script[0][gai_script_pos] != 0x16 && gai_script_pos > 0)
                        gai_script_pos--;
                    gai_script_loop++;
                } else {
                    gai_script_loop = 0;
                    gai_troop_min = 0;
                }
                break;
            case 0x18:
                win_cond = gai_script[3][gai_script_pos];
                rend.points_param = gai_script[1][gai_script_pos];
                rend.points_u_param = gai_script[2][gai_script_pos];
                if(win_cond == 2)
                    win_status = 1;
                break;
        }
    }

    void performGAI2() {
        switch(gai_script[0][gai_script_pos]) {
            case 0x19:
                loss_cond = gai_script[3][gai_script_pos];
                // Unsigned byte scaled by 10: 200 gives 2000.
                clan_stat[0][4] = (short)((gai_script[1][gai_script_pos] & 0xFF) * 10);
                clan_stat[1][4] = (short)((gai_script[2][gai_script_pos] & 0xFF) * 10);
                break;
            case 0x1A:
                // The argument is the point index; points are stored as x,y pairs.
                gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2] = gai_script[1][gai_script_pos];
                gai_gather_points[gai_script[5][gai_script_pos]][gai_script[3][gai_script_pos] * 2 + 1] = gai_script[2][gai_script_pos];
                break;
            case 0x1B: {
                // Groups 0..2 belong to clan 1, others to clan 0.
                int clan = gai_script[5][gai_script_pos] < 3 ? 1 : 0;
                // Argument packs full*30 + type*3 + size; 47 gives full 1, type 5, size 2. Full 0
                // spawns both waves, 1 only wave 0, 2 only wave 1.
                int size = gai_script[3][gai_script_pos] % 3;
                int type = gai_script[3][gai_script_pos] % 30 / 3;
                int full = gai_script[3][gai_script_pos] / 30;

                // With a minimum set by 0x26, the spawn is dropped if the own clan could pass 50
                // units. Otherwise the minimum is cleared and the next command is skipped at 176.
                if(gai_troop_min != 0 && clan_stat[canv.own_clan][0] + gai_troop_min > 50)
                    break;

                for(i = full / 2; i < 2 - (full & 1); i++) {
                    int array_off = 0x74 + clan * 4 + i * 2;
                    // Table count scaled by a coefficient in tenths: 6 with coefficient 15 gives
                    // 9. On difficulty 0 the factor is 10, so the count is unchanged.
                    for(j = 0; j < misc_data[misc_data_off[0x72 + i] + size] *
                            (rend.difficulty > 0 ? clan == canv.gai_clan ? troop_coeff_gai : troop_coeff_own : 10) / 10; j++) {
                        if(gai_troop_min == 0 && clan == canv.own_clan &&
                                clan_stat[clan][0] >= misc_data[misc_data_off[0x82] + rend.licence_curr])
                            break;
                        snailSearch(0x7F, gai_script[1][gai_script_pos], gai_script[2][gai_script_pos]);
                        int un_h = misc_data_off[array_off] +
                                misc_data[misc_data_off[array_off + 1] + type] +
                                (rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[array_off + 1] + type + 1] - misc_data[misc_data_off[array_off + 1] + type]);
                        // Type 0x0D is replaced by the preceding table entry until upgrade bit 13
                        // has been made.
                        if(misc_data[un_h] == 0x0D && (upgrades_made >> 0x0D & 1) == 0)
                            un_h--;
                        createUnit(misc_data[un_h], cna_x, cna_y, clan, gai_script[5][gai_script_pos]);
                    }
                }
                if(gai_troop_min > 0) {
                    gai_troop_min = 0;
                    gai_script_pos++;
                }
                break;
            }
        }
    }

    void performGAI3() {
        switch(gai_script[0][gai_script_pos]) {
            case 0x1C:
                rend.dialog_curr = (byte)(gai_script[3][gai_script_pos] + rend.dialog_off_);
                break;
            case 0x1D:
                objectives_curr = gai_script[3][gai_script_pos];
                // Dialog 50 opens at once if none is showing, otherwise it is queued.
                if(rend.dialog_curr < 0)
                    rend.dialog_curr = 50;
                else
                    rend.dialog_next = 50;
                break;
            case 0x1E:
                if(gai_script[3][gai_script_pos] == 0)
                    gai_army_set[0][gai_script[5][gai_script_pos]] = gai_army_set[1][gai_script[5][gai_script_pos]] = -1;
                else
                    gai_army_set[gai_script[3][gai_script_pos] - 1][gai_script[5][gai_script_pos]] = -1;
                break;
            case 0x1F:
                gai_attack_set[gai_script[5][gai_script_pos]] = -1;
                break;
            case 0x20:
                gai_base_type[gai_script[5][gai_script_pos]] = gai_script[3][gai_script_pos];
                // Building count is the gap between consecutive table offsets, stored at index
                // 0x32 after the list.
                gai_base_bu[gai_script[5][gai_script_pos]][0x32] = (byte)(misc_data[misc_data_off[0x6C] + gai_base_type[gai_script[5][gai_script_pos]] + 1] - misc_data[misc_data_off[0x6C] + gai_base_type[gai_script[5][gai_script_pos]]]);
                for(i = 0; i < gai_base_bu[gai_script[5][gai_script_pos]][0x32]; i++)
                    gai_base_bu[gai_script[5][gai_script_pos]][i] = bu_types_curr[misc_data[misc_data_off[0x6B] + misc_data[misc_data_off[0x6C] + gai_base_type[gai_script[5][gai_script_pos]]] + i]];
                break;
            case 0x22:
                rend.dialog_final = (byte)(gai_script[3][gai_script_pos] + rend.dialog_off_);
                break;
            case 0x23:
                // Slots 51..100 are scanned only for groups below 3 when gai_clan is 1. Each
                // matching unit gets three columns cleared, column 7 reset from column 4, and the
                // script point as target.
                for(i = (gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1) ? 51 : 1; i <= ((gai_script[5][gai_script_pos] < 3 && canv.gai_clan == 1) ? 100 : 50); i++)
                    if(un[0x12F0 + i] == gai_script[5][gai_script_pos]) {
                        un[0x77F + i] = 0;
                        un[0x5EB + i] = 0;
                        un[0x457 + i] = 0;
                        un[0x2C3 + i] = un[0x194 + i];
                        un[0x6B5 + i] = gai_script[1][gai_script_pos];
                        un[0x71A + i] = gai_script[2][gai_script_pos];
                    }
        }
    }

    void performGAI4() {
        switch(gai_script[0][gai_script_pos]) {
            case 0x21:
                // The unsigned argument picks the action by range: 0 or 1 walls (1 also fills
                // every wall tile at once), 2..9 own coefficient, 10..19 opponent coefficient plus
                // one, 20..28 preset, 29 full wait, 30 and up that many mine attempts.
                if((gai_script[3][gai_script_pos] & 0xFF) <= 1) {
                    gai_is_building_walls[gai_script[5][gai_script_pos]] = true;
                    //
                    // постройка
                    //
                    if(gai_script[3][gai_script_pos] == 1) {
                        int pg_i = gai_script[5][gai_script_pos];
                        for(int pg_l = 0; pg_l < gai_wall_coords[pg_i][40]; pg_l++)
                            for(int pg_x1 = gai_wall_coords[pg_i][pg_l * 4]; pg_x1 < gai_wall_coords[pg_i][pg_l * 4] + gai_wall_coords[pg_i][pg_l * 4 + 2]; pg_x1++)
                                for(int pg_y1 = gai_wall_coords[pg_i][pg_l * 4 + 1]; pg_y1 < gai_wall_coords[pg_i][pg_l * 4 + 1] + gai_wall_coords[pg_i][pg_l * 4 + 3]; pg_y1++)
                                    if(map_dynamic[pg_y1][pg_x1] == 0) {
                                        // Tile 1101 is a clan 1 wall, 1001 a clan 0 wall; only
                                        // empty tiles are filled. A redraw is requested only for
                                        // tiles strictly inside the 8-tile-wide visible area.
                                        map_dynamic[pg_y1][pg_x1] = canv.gai_clan == 1 ? (short)(1100 + 1) : (short)(1000 + 1);
                                        if(pg_x1 > scr_x && pg_y1 > scr_y && pg_x1 < scr_x + 8 && pg_y1 < scr_y + scr_h_curr)
                                            rend.draw_back = 4;
                                    }
                    }
                } else if((gai_script[3][gai_script_pos] & 0xFF) < 10)
                    troop_coeff_own = (byte)gai_script[3][gai_script_pos];
                else if((gai_script[3][gai_script_pos] & 0xFF) < 20)
                    troop_coeff_gai = (byte)(gai_script[3][gai_script_pos] + 1);
                else if((gai_script[3][gai_script_pos] & 0xFF) < 29)
                    setPreset(gai_script[3][gai_script_pos] & 0xFF);
                else if((gai_script[3][gai_script_pos] & 0xFF) < 30)
                    gai_attack_full_wait = 1;
                else if((gai_script[3][gai_script_pos] & 0xFF) >= 30)
                    if(gai_mine_coords[gai_script[5][gai_script_pos]][40] > 0)
                        for(i = 0; i < (gai_script[3][gai_script_pos] & 0xFF); i++)
                            layMine(gai_script[5][gai_script_pos]);
                break;
            case 0x24:
                rend.cur_bu = -1;
                rend.group_x = -1;
                rend.panel_prev = -1;
                rend.cur_x = gai_script[1][gai_script_pos];
                rend.cur_y = gai_script[2][gai_script_pos];
                rend.centryScreenByCursor();
                break;
            case 0x25:
                //
                // задание параметров расчиcтки тумана войны
                //
                fog_open_tick = 0;
                fog_open_radius = gai_script[3][gai_script_pos];
                fog_open_x = gai_script[1][gai_script_pos];
                fog_open_y = gai_script[2][gai_script_pos];
                // The same circle is cleared on layer 0, then layer 1; fog_layer is left at 1.
                fog_layer = 0;
                clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
                fog_layer = 1;
                clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
                break;
            case 0x26:
                gai_troop_min = gai_script[3][gai_script_pos];
                break;
            case 0x27:
                if(rend.tutorial)
                    rend.dialog_curr = (byte)(gai_script[3][gai_script_pos] + rend.dialog_off_);
                break;
        }
    }

    void setPreset(int type) {
        rend.create_set_save = type;
        switch(type) {
            // 0x15 falls through into 0x14, so it also sets create_curr[2] to 0. Values 24..28
            // only store create_set_save. Bit 0x2000 is the same bit 13 checked in performGAI2.
            case 0x15:
                upgrades_forbidden |= 0x2000;
                upgrades_forbidden |= 0x4000;
            case 0x14:
                rend.create_curr[2] = 0;
                break;
            case 0x16:
                upgrades_forbidden |= 0x7800;
                rend.create_curr[2] = 2;
                break;
            case 0x17:
                upgrades_forbidden |= 0x117E80;
                rend.create_curr[2] = 4;
                break;
        }
    }

    void performGAIBuildings() {
        byte bu_t, pg_m;
        int pg_j, pg_k, pg_l;
        long bu_found;
        boolean bu_set;

        for(int pg_i = 0; pg_i < 3; pg_i++)
            // если строительство разрешено
            if(gai_base_type[pg_i] >= 0 && gai_cc_count[pg_i] > 0 && canv.global_tick % (gai_base_finished[pg_i] ? rend.difficulty == 0 ? 800 : 300 : 200) / 10 == pg_i + 1) {
                bu_found = 0;
                //
                // поиск построенных зданий в базе
                //
                for(pg_j = 0; pg_j < gai_base_bu[pg_i][0x32]; pg_j++) {
                    for(pg_k = canv.gai_clan == 1 ? 51 : 1; pg_k <= (canv.gai_clan == 1 ? 100 : 50); pg_k++)
                        if((un[0x154E + pg_k] + 1 & 0xFF) > 1 && un[0x1618 + pg_k] == gai_base_bu[pg_i][pg_j] && un[0x1A0A + pg_k] == pg_i &&
                                (1 << pg_k - (canv.gai_clan == 1 ? 51 : 1) & bu_found) == 0) {
                            bu_found |= 1 << pg_k - (canv.gai_clan == 1 ? 51 : 1);
                            break;
                        }
                    //
                    //  не нашли - строим
                    //
                    if(pg_k > (canv.gai_clan == 1 ? 100 : 50)) {
                        bu_t = gai_base_bu[pg_i][pg_j];
                        pg_m = misc_data[misc_data_off[0x6D] + bu_t];
                        for(pg_k = 0; pg_k < 20; pg_k++) {
                            // Up to 20 random spots; if all fail, the building is retried in a
                            // later slot. & 0xFFFF keeps the random value non-negative before %.
                            pg_l = (rand_.nextInt() & 0xFFFF) % gai_base_coords[pg_m][pg_i][0x14];

                            int pg_x1 = (rand_.nextInt() & 0xFFFF) % gai_base_coords[pg_m][pg_i][pg_l * 4 + 2] + gai_base_coords[pg_m][pg_i][pg_l * 4];
                            int pg_y1 = (rand_.nextInt() & 0xFFFF) % gai_base_coords[pg_m][pg_i][pg_l * 4 + 3] + gai_base_coords[pg_m][pg_i][pg_l * 4 + 1];
                            bu_set = true;
                            // Footprint plus a one-tile margin must be empty; for width 2, columns
                            // pg_x1-1 to pg_x1+2 are checked. Candidate rectangles need a tile of
                            // map around them.
                            for(int pg_x = pg_x1 - 1; pg_x <= canv.arr_i_byte[0x12][bu_t] + pg_x1 && bu_set; pg_x++)
                                for(int pg_y = pg_y1 - 1; pg_y <= canv.arr_i_byte[0x13][bu_t] + pg_y1 && bu_set; pg_y++)
                                    if(map_dynamic[pg_y][pg_x] != 0)
                                        bu_set = false;
                            if(bu_set) {
                                rend.createBuilding(bu_t, pg_x1, pg_y1, canv.gai_clan, pg_i, false);
                                break;
                            }
                        }
                        break;
                    }
                }
                // The flag is never cleared here; once set, the slower period applies.
                if(!gai_base_finished[pg_i])
                    gai_base_finished[pg_i] = pg_j >= misc_data[misc_data_off[0x6C] + gai_base_type[pg_i] + 1];
            }
    }

    void performGAIWalls() {
        for(int pg_i = 0; pg_i < 3; pg_i++) {
            // если строительство разрешено
            if(gai_is_building_walls[pg_i] && gai_cc_count[pg_i] > 0 && canv.global_tick % 200 / 10 == pg_i + 7) {
                //
                // поиск вторжения на базу
                //
                gai_basearea_intrusion[pg_i] = false;
                // Only the other clan's slots are scanned. A unit is inside when its x (column 0)
                // and y (column at 0x65) fall in a rectangle x1,y1,x2,y2, inclusive; the rectangle
                // count is at index 8.
                for(int pg_j = canv.gai_clan == 1 ? 1 : 51;
                     pg_j <= (canv.gai_clan == 1 ? 50 : 100) && !gai_basearea_intrusion[pg_i]; pg_j++)
                    if(un[0x650 + pg_j] > 0)
                        for(int pg_k = 0; pg_k < gai_basearea_coords[pg_i][8]; pg_k++)
                            if(un[pg_j] >= gai_basearea_coords[pg_i][pg_k * 4] && un[0x65 + pg_j] >= gai_basearea_coords[pg_i][pg_k * 4 + 1] &&
                                    un[pg_j] <= gai_basearea_coords[pg_i][pg_k * 4 + 2] && un[0x65 + pg_j] <= gai_basearea_coords[pg_i][pg_k * 4 + 3]) {
                                gai_basearea_intrusion[pg_i] = true;
                                break;
                            }
                // Walls grow only while no intruder is found, one tile per pass.
                if(!gai_basearea_intrusion[pg_i]) {
                    //
                    // строительство
                    //
                    boolean bu_set = false;
                    for(int pg_l = 0; pg_l < gai_wall_coords[pg_i][40] && !bu_set; pg_l++)
                        for(int pg_x1 = gai_wall_coords[pg_i][pg_l * 4]; pg_x1 < gai_wall_coords[pg_i][pg_l * 4] + gai_wall_coords[pg_i][pg_l * 4 + 2] && !bu_set; pg_x1++)
                            for(int pg_y1 = gai_wall_coords[pg_i][pg_l * 4 + 1]; pg_y1 < gai_wall_coords[pg_i][pg_l * 4 + 1] + gai_wall_coords[pg_i][pg_l * 4 + 3] && !bu_set; pg_y1++)
                                if(map_dynamic[pg_y1][pg_x1] == 0) {
                                    map_dynamic[pg_y1][pg_x1] = canv.gai_clan == 1 ? (short)(1100 + 1) : (short)(1000 + 1);
                                    if(pg_x1 > scr_x && pg_y1 > scr_y && pg_x1 < scr_x + 8 && pg_y1 < scr_y + scr_h_curr)
                                        rend.draw_back = 4;
                                    bu_set = true;
                                }
                }
            }
        }
    }

    void performGAIMines() {
        for(int pg_i = 0; pg_i < 3; pg_i++) {
            // Intrusion flags are refreshed only in performGAIWalls, so without wall building they
            // keep their last value.
            if(gai_mine_coords[pg_i][40] > 0 && gai_cc_count[pg_i] > 0 && canv.global_tick % 100 / 10 == pg_i + 4 && !gai_basearea_intrusion[pg_i])
                layMine(pg_i);
        }
    }

    void layMine(int pg_i) {
        //
        //  поиск случайной точки (block)
        //
        int pg_l = (rand_.nextInt() & 0xFFFF) % gai_mine_coords[pg_i][40];
        int pg_x1 = gai_mine_coords[pg_i][pg_l * 4] + (rand_.nextInt() & 0xFFFF) % gai_mine_coords[pg_i][pg_l * 4 + 2];
        int pg_y1 = gai_mine_coords[pg_i][pg_l * 4 + 1] + (rand_.nextInt() & 0xFFFF) % gai_mine_coords[pg_i][pg_l * 4 + 3];
        //
        //  закладываем мину (проверка рядом полученной точки на количество)
        //
        if(map_dynamic[pg_y1][pg_x1] != 0)
            return;
        // Counts mine tiles 121..123 in the 3x3 block around an empty centre. A mine is laid only
        // when fewer than 5 are nearby.
        byte bu_mines = 0;
        for(int pg_x = pg_x1 - 1; pg_x <= pg_x1 + 1; pg_x++)
            for(int pg_y = pg_y1 - 1; pg_y <= pg_y1 + 1; pg_y++)
                if(map_dynamic[pg_y][pg_x] >= 121 && map_dynamic[pg_y][pg_x] <= 123)
                    bu_mines++;
        if(bu_mines < 5)
            map_dynamic[pg_y1][pg_x1] = (short)((rand_.nextInt() & 0xFFFF) % gai_mine_count + 121);
    }

}
