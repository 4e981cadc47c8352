package com.dorredex.artofwar2.s1.talvetro.tnb;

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
    byte map_h;
    byte map_w;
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
    byte[] fire_x;
    byte[] fire_y;
    byte[] fire_dx;
    byte[] fire_dy;
    byte[] fire_obj;
    byte[] bu_armor;
    private byte[] fire_shell_death_count;
    private byte[] anim_booms;
    private byte[] bu_boom_type;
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

    void generateShotImpact(int obj_id, int subj_id, int f_type, int damage, int x, int y) {
        if(obj_id > 100) {
            if(map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
                for(int gsi_i = 0; gsi_i < 2; gsi_i++) {
                    if(map_dynamic[y][x] >= mish_data[mish_data_off[2] + gsi_i * 2] && map_dynamic[y][x] <= mish_data[mish_data_off[2] + gsi_i * 2 + 1]) {
                        // A wall cell holds 1001..1200, and (value - 1001) % 100 is its damage
                        // within 0..99. When adding damage/wall_life wraps that remainder past 99,
                        // the wall falls. For example, 1095 plus 10 gives 1105, and 4 < 94, so the
                        // cell is cleared.
                        if(((map_dynamic[y][x] + damage / canv.wall_life[gsi_i]) - 1001) % 100 < ((map_dynamic[y][x]) - 1001) % 100) {
                            map_dynamic[y][x] = 0;
                            setFunnel((byte) x, (byte) y, (byte) 0, (byte) 0, (byte) 6);
                            if(x >= scr_x && y >= scr_y && x < scr_x + 16 && y < scr_y + scr_h_curr) {
                                rend.draw_back = 4;
                            }
                        } else {
                            map_dynamic[y][x] += damage / canv.wall_life[gsi_i];
                            // The wall is redrawn only when its damage crosses a multiple of 20,
                            // since each of the five sprite frames covers 20 points. value/1101
                            // selects wall_obj 0 for 1001..1100 and 1 for 1101..1200.
                            if(damage / canv.wall_life[gsi_i] >= 20 || ((map_dynamic[y][x] - damage / canv.wall_life[gsi_i]) - 1001) % 20 > ((map_dynamic[y][x]) - 1001) % 20) {
                                rend.buf_cur = 0;
                                rend.renderObj(rend.wall_obj[(map_dynamic[y][x])/1101] + ((map_dynamic[y][x]) - 1001) % 100 / 20, (x - canv.scr_x_init) * 30, (y - canv.scr_y_init) * 20, 0, 0);
                            }
                        }
                    }
                }
                return;
            }
        } else if(obj_id > 0) {
            generateShotDamage((byte) obj_id, damage, misc_data[misc_data_off[48] + f_type]);
            // Unit ids 1..50 are clan 0 and 51..100 are clan 1. Type 22 (explosions) and same-clan
            // hits never provoke a counterattack.
            if(f_type != 22 && (obj_id - 1) / 50 != (subj_id - 1) / 50) {
                if(un[obj_id + 1616] > 0 && un[obj_id + 1515] == 0 && un[obj_id + 1919] == 0) {
                    ss_id = subj_id;
                    // A negative subject is a building, and its cell is read from the building
                    // position fields.
                    ss_x = ss_id > 0 ? (int) un[ss_id + 0] : (int) un[-ss_id + 5252];
                    ss_y = ss_id > 0 ? (int) un[ss_id + 101] : (int) un[-ss_id + 5353];
                    setEnemy(obj_id, 0, true);
                }
            }
        } else {
            generateShotDamageBu((byte) -obj_id, damage);
            if(f_type != 22 && (((-obj_id) - 1) / 50) != ((subj_id - 1) / 50)) {
                // Only the first attacker is kept until something clears the field.
                if(un[-obj_id + 5555] == 0) {
                    un[-obj_id + 5555] = (byte) subj_id;
                }
            }
        }
    }

    void generateShotDamage(byte un_id, int damage, int shell_type) {
        if(un[un_id + 1616] > 0) {
            // The invulnerability cheat shields own-clan units from every shell except type 4.
            if(!canv.cheat_invulnerability || (un_id - 1) / 50 != canv.own_clan || shell_type == 4) {
                un[un_id + 1616] -= damage;
            }
            if(un[un_id + 1616] <= 0) {
                // Life is pinned to -1, so later hits fail the > 0 check and the death is handled
                // once.
                un[un_id + 1616] = -1;
                // Types whose bit is set in 0x403f (0..5 and 14) get a random death scenario. All
                // others get two booms and a funnel instead.
                un[un_id + 1414] = (byte) ((1 << un[un_id + 2323] & 0x403f) != 0 ? (10 + ((rand_.nextInt() & 0xffff) % (fire_shell_death_count[shell_type])) + fire_shell_death_from[shell_type] - 231) : 2);
                un[un_id + 1313] = 0;
                if((1 << un[un_id + 2323] & 0x403f) == 0) {
                    setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (rand_.nextInt() & 0xffff) % 4 + 11);
                    setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (rand_.nextInt() & 0xffff) % 5 + 27);
                    setFunnel(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303], (byte) 6);
                }
                eraseFromHash(un_id);
            }
            if((un_id - 1) / 50 == canv.own_clan) {
                // A negative counter means no flash is in progress, so the flash restarts only
                // then. Any hit resets the counter.
                if(flash_attack_counter < 0) {
                    rend.red_flash_tick[9] = 0;
                }
                flash_attack_counter = 0;
            }
        }
    }

    void generateShotDamageBu(byte bu_id, int damage) {
        // Building life is an unsigned byte, and this test rejects both 0 and 255, which is the -1
        // destroyed mark.
        if((un[bu_id + 5454] + 1 & 0xff) > 1) {
            if(!canv.cheat_invulnerability || (bu_id - 1) / 50 != canv.own_clan) {
                // When damage reaches the remaining life, the building is destroyed. The boom type
                // is drawn from anim_booms[t] up to, but not including, anim_booms[t+1].
                if((un[bu_id + 5454] & 0xff) <= damage) {
                    un[bu_id + 5454] = -1;
                    un[bu_id + 6565] = 0;
                    eraseFromHash(-bu_id);
                    setBoom(un[bu_id + 6363], un[bu_id + 6464], (byte) 0, (byte) 0, anim_booms[bu_boom_type[un[bu_id + 5656]]] + (rand_.nextInt() & 0xffff) % (anim_booms[bu_boom_type[un[bu_id + 5656]] + 1] - anim_booms[bu_boom_type[un[bu_id + 5656]]]));
                    if((bu_id - 1) / 50 == canv.own_clan) {
                        rend.red_flash_tick[9] = 0;
                        flash_attack_counter = 0;
                    }
                } else {
                    un[bu_id + 5454] -= damage;
                }
                if((bu_id - 1) / 50 == canv.own_clan) {
                    if(flash_attack_counter < 0) {
                        rend.red_flash_tick[9] = 0;
                    }
                    flash_attack_counter = 0;
                }
            }
        }
    }

    void generateFireDamage() {
        int x;
        int y;
        for(int gfd_i = 0; gfd_i < 3; gfd_i++) {
            // The direction field times 6 selects three (dx, dy) offset pairs from misc_data, one
            // per flamed cell.
            x = un[pp_j + 0] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i * 2];
            y = un[pp_j + 101] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i * 2 + 1];
            if(x >= 0 && y >= 0 && x < map_w && y < map_h) {
                if(map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100 && un[map_dynamic[y][x] + 2323] != 5) {
                    if((1 << un[map_dynamic[y][x] + 2323] & 0x403f) != 0) {
                        // For these types the damage comes from a per-type table. The third cell
                        // (gfd_i 2) doubles it: value*2/2+1 instead of value/2+1.
                        generateShotDamage((byte) map_dynamic[y][x], misc_data[misc_data_off[42] + un[map_dynamic[y][x] + 2323]] * (gfd_i / 2 + 1) / 2 + 1, 3);
                    } else {
                        int armor = un_data[2][un[map_dynamic[y][x] + 2323]];
                        // Armor reduces damage to the smaller of a proportional cut and a flat
                        // cut, but never below 1. For example, base 20 with armor 3 gives min(14,
                        // 17) = 14.
                        generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(Math.min(fire_data[0][10] * (10 - armor) / 10, fire_data[0][10] - armor), 1), x, y);
                    }
                } else if(-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
                    int armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];
                    generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(Math.min(fire_data[0][10] * (10 - armor) / 10, fire_data[0][10] - armor), 1), x, y);
                } else if(map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
                    generateShotImpact(map_dynamic[y][x], pp_j, 10, fire_data[0][10], x, y);
                }
            }
        }
    }

    void generateMapFire() {
        // The grid has a one-cell border on each side, so its 18 columns cover scr_x-1..scr_x+16.
        // -1 ends each cell's list.
        for(i = 0; i < 18; i++) {
            for(j = 0; j < GreatCanvas.scr_h + 2; j++) {
                map_fire[j][i] = -1;
            }
        }
        for(i = 0; i < fire_count; i++) {
            // Fire entries form a ring of 400 starting at fire_from. The fields i and j are
            // shared, and j is later read by setFunnelWide.
            j = (fire_from + i) % 400;
            if(fire_obj[j] != 0 && fire_x[j] >= scr_x - 1 && fire_x[j] <= scr_x + 16 && fire_y[j] >= scr_y - 1 && fire_y[j] <= scr_y + scr_h_curr) {
                // Each entry is pushed at the head of its cell's list, so the newest fire comes
                // first.
                fire_next[j] = map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1];
                map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1] = (short) j;
            }
        }
    }

    void killInfantry(byte un_id, int shell_type) {
        if((un[un_id + 2828] & 0xe0) != 0) {
            int ki_i = 0;
            int ki_k = (rand_.nextInt() & 0xff) % 6;
            while(true) {
                // Bits 7, 6 and 5 each mark a soldier. The scan cycles over them and skips ki_k
                // (0..5) live ones, wrapping as needed. The 0xe0 check above guarantees a set bit,
                // so the loop ends.
                if((un[un_id + 2828] & 1 << 7 - ki_i) != 0) {
                    if(ki_k <= 0) {
                        un[un_id + 2828] &= ~(1 << 7 - ki_i);
                        setDeath((short)(fire_shell_death_from[shell_type] + (rand_.nextInt() & 0xffff) % fire_shell_death_count[shell_type]), un[un_id + 0], un[un_id + 101], (byte)(un[un_id + 202] + misc_data[misc_data_off[41] + ki_i * 2]), (byte)(un[un_id + 303] + misc_data[misc_data_off[41] + ki_i * 2 + 1]), un_id);
                        break;
                    } else {
                        ki_k--;
                    }
                }
                ki_i = (ki_i + 1) % 3;
            }
        }
    }

    void setDeath(short scen, byte x, byte y, byte dx, byte dy, byte un_id) {
        // Slot 0 is never used because 0 ends the per-cell lists. When all 100 slots are busy, the
        // death is dropped.
        for(byte sd_i = 1; sd_i < 101; sd_i++) {
            if(un_death[4][sd_i] < 0) {
                un_death_scen[sd_i] = scen;
                un_death[0][sd_i] = x;
                un_death[1][sd_i] = y;
                un_death[2][sd_i] = dx;
                un_death[3][sd_i] = dy;
                un_death[4][sd_i] = 0;
                un_death[5][sd_i] = un_id;
                map_death_next[sd_i] = map_death_first[y][x];
                map_death_first[y][x] = sd_i;
                break;
            }
        }
    }

    void setFunnel(byte x, byte y, byte dx, byte dy, byte f_type) {
        byte funnel_max = 6;
        byte funnel_id = 0;
        for(byte sd_i = 1; sd_i < 90; sd_i++) {
            if(funnel[4][sd_i] < 0) {
                funnel[0][sd_i] = x;
                funnel[1][sd_i] = y;
                funnel[2][sd_i] = dx;
                funnel[3][sd_i] = dy;
                // A random start timer staggers the stage changes of funnels created together.
                funnel[4][sd_i] = (byte)((rand_.nextInt() & 0xffff) % 30);
                funnel[5][sd_i] = f_type;
                funnel[6][sd_i] = (byte)(f_type < 6 ? 0 : (rand_.nextInt() & 0xffff) % (funnel_type_spr[f_type + 1] - funnel_type_spr[f_type]));
                funnel_next[sd_i] = map_funnel[y][x];
                map_funnel[y][x] = sd_i;
                if(x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 16 && y <= scr_y + scr_h_curr) {
                    rend.buf_cur = 0;
                    // Cells are 30x20 pixels, and the sprite is drawn three cells left of and
                    // above the cell offset.
                    rend.renderSprite(funnel_type_spr[f_type] + funnel[6][sd_i], (x - canv.scr_x_init) * 30 + dx - 90, (y - canv.scr_y_init) * 20 + dy - 60);
                }
                break;
            } else if(funnel[5][sd_i] > funnel_max && (funnel[0][sd_i] < scr_x || funnel[0][sd_i] > scr_x + 16 || funnel[1][sd_i] < scr_y || funnel[1][sd_i] > scr_y + scr_h_curr)) {
                funnel_id = sd_i;
                funnel_max = funnel[5][sd_i];
            }
            // No free slot left: evict the chosen off-screen funnel and retry from its slot
            if(sd_i == 89) {
                if(funnel_id != 0) {
                    funnel[4][funnel_id] = -1;
                    if(map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] != funnel_id) {
                        for(int ui = map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]]; funnel_next[ui] != 0; ui = funnel_next[ui]) {
                            if(funnel_next[ui] == funnel_id) {
                                funnel_next[ui] = funnel_next[funnel_id];
                                break;
                            }
                        }
                    } else {
                        map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] = funnel_next[funnel_id];
                    }
                    funnel_next[funnel_id] = 0;
                    sd_i = (byte) (funnel_id - 1);
                }
            }
        }
    }

    void setFunnelWide(byte x, byte y) {
        if(map_funnel[y][x] < 0) {
            // The offsets come from fire entry j, the shared field, so the caller must set it
            // first.
            setFunnel(x, y, fire_dx[j], fire_dy[j], (byte) 8);
        } else {
            if(funnel[5][map_funnel[y][x]] >= 7) {
                // A repeated blast knocks 15 ticks off the head funnel. When a type above 7 runs
                // out, it steps down a type and gets 30 more ticks.
                funnel[4][map_funnel[y][x]] -= 15;
                if(funnel[4][map_funnel[y][x]] < 0) {
                    if(funnel[5][map_funnel[y][x]] > 7) {
                        funnel[5][map_funnel[y][x]]--;
                        funnel[4][map_funnel[y][x]] += 30;
                        if(x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 16 && y <= scr_y + scr_h_curr) {
                            rend.buf_cur = 0;
                            rend.renderSprite(funnel_type_spr[funnel[5][map_funnel[y][x]]] + funnel[6][map_funnel[y][x]], (x - canv.scr_x_init) * 30 + fire_dx[j] - 90, (y - canv.scr_y_init) * 20 + fire_dy[j] - 60);
                        }
                    } else {
                        funnel[4][map_funnel[y][x]] = 0;
                    }
                }
            }
        }
    }

    void setBoom(byte x, byte y, byte dx, byte dy, int boom_type) {
        // Booms are kept only near the screen. Grid coordinates are shifted by 3 columns and 2
        // rows so the margin stays non-negative.
        if(x >= scr_x - 3 && y >= scr_y - 2 && x < scr_x + 16 && y < scr_y + scr_h_curr) {
            for(byte sd_i = 0; sd_i < 50; sd_i++) {
                // The 50 slots end their lists with -1. A boom is dropped when all slots are busy.
                if(booms[1][sd_i] == -1) {
                    booms[1][sd_i] = 0;
                    booms[0][sd_i] = (byte) boom_type;
                    booms[2][sd_i] = (byte) (x - scr_x + 3);
                    booms[3][sd_i] = (byte) (y - scr_y + 2);
                    booms[4][sd_i] = (byte) (dx - 1 + (rand_.nextInt() & 0xffff) % 3);
                    booms[5][sd_i] = (byte) (dy - 1 + (rand_.nextInt() & 0xffff) % 3);
                    booms[6][sd_i] = map_boom[booms[3][sd_i]][booms[2][sd_i]];
                    map_boom[booms[3][sd_i]][booms[2][sd_i]] = sd_i;
                    // boom_type must be at least 11 for this index.
                    byte boomSound = iphone_boom_sound[boom_type - 11];
                    break;
                }
            }
        }
    }

    void processDeath() {
        int ui;
        for(byte sd_i = 1; sd_i < 101; sd_i++) {
            if(un_death[4][sd_i] >= 0) {
                un_death[4][sd_i]++;
                // A death ends once its frame counter passes the frame span of its scenario. It is
                // then unlinked from its cell list.
                if(un_death[4][sd_i] > canv.arr_i_short[12][un_death_scen[sd_i]] - canv.arr_i_short[11][un_death_scen[sd_i]]) {
                    un_death[4][sd_i] = -1;
                    if(map_death_first[un_death[1][sd_i]][un_death[0][sd_i]] != sd_i) {
                        for(ui = map_death_first[un_death[1][sd_i]][un_death[0][sd_i]]; map_death_next[ui] != 0; ui = map_death_next[ui]) {
                            if(map_death_next[ui] == sd_i) {
                                map_death_next[ui] = map_death_next[sd_i];
                                break;
                            }
                        }
                    } else {
                        map_death_first[un_death[1][sd_i]][un_death[0][sd_i]] = map_death_next[sd_i];
                    }
                    map_death_next[sd_i] = 0;
                }
            }
        }
    }

    void processFunnels() {
        for(byte sd_i = 1; sd_i < 90; sd_i++) {
            if(funnel[4][sd_i] >= 0) {
                if((sd_i & 0xf) == (canv.global_tick & 0xf)) {
                    // Each funnel advances on one tick in 16, chosen by its slot. A visible funnel
                    // stops at the step that would finish its 30-tick stage, so stages end only
                    // off screen.
                    if((funnel[4][sd_i] + 1) % 30 != 0 || funnel[0][sd_i] < scr_x || funnel[0][sd_i] >= scr_x + 16 || funnel[1][sd_i] < scr_y || funnel[1][sd_i] >= scr_y + scr_h_curr) {
                        funnel[4][sd_i]++;
                        if(funnel[4][sd_i] >= 30) {
                            // Types below 6 step through their sprite frames and are freed after
                            // the last one. Types 6..8 move to the next type with a random frame,
                            // and type 9 is freed.
                            if((funnel[5][sd_i] < 6 && funnel[6][sd_i] >= funnel_type_spr[funnel[5][sd_i] + 1] - funnel_type_spr[funnel[5][sd_i]]) || funnel[5][sd_i] == 9) {
                                funnel[4][sd_i] = -1;
                                if(map_funnel[funnel[1][sd_i]][funnel[0][sd_i]] != sd_i) {
                                    for(int ui = map_funnel[funnel[1][sd_i]][funnel[0][sd_i]]; funnel_next[ui] != 0; ui = funnel_next[ui]) {
                                        if(funnel_next[ui] == sd_i) {
                                            funnel_next[ui] = funnel_next[sd_i];
                                            break;
                                        }
                                    }
                                } else {
                                    map_funnel[funnel[1][sd_i]][funnel[0][sd_i]] = funnel_next[sd_i];
                                }
                                funnel_next[sd_i] = 0;
                            } else {
                                funnel[4][sd_i] = 0;
                                if(funnel[5][sd_i] < 6) {
                                    funnel[6][sd_i]++;
                                } else {
                                    funnel[5][sd_i]++;
                                    funnel[6][sd_i] = (byte)((rand_.nextInt() & 0xffff) % (funnel_type_spr[funnel[5][sd_i] + 1] - funnel_type_spr[funnel[5][sd_i]]));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    void processBooms() {
        for(byte pb_j = 0; pb_j < 50; pb_j++) {
            if(booms[1][pb_j] != -1) {
                booms[1][pb_j]++;
                // A boom lives for the frame span of its animation type.
                if(booms[1][pb_j] > canv.arr_i_short[6][booms[0][pb_j]] - canv.arr_i_short[5][booms[0][pb_j]]) {
                    booms[1][pb_j] = -1;
                    if(map_boom[booms[3][pb_j]][booms[2][pb_j]] != pb_j) {
                        for(int ui = map_boom[booms[3][pb_j]][booms[2][pb_j]]; booms[6][ui] >= 0; ui = booms[6][ui]) {
                            if(booms[6][ui] == pb_j) {
                                booms[6][ui] = booms[6][pb_j];
                                break;
                            }
                        }
                    } else {
                        map_boom[booms[3][pb_j]][booms[2][pb_j]] = booms[6][pb_j];
                    }
                    booms[6][pb_j] = -1;
                }
            }
        }
    }

    void explode(byte x_init, byte y_init) {
        for(int x1 = -misc_data[misc_data_off[69] + explosion]; x1 <= misc_data[misc_data_off[69] + explosion]; x1++) {
            for(int y1 = -misc_data[misc_data_off[69] + explosion]; y1 <= misc_data[misc_data_off[69] + explosion]; y1++) {
                int x = x_init + x1;
                int y = y_init + y1;

                if(x >= 0 && y >= 0 && x < map_w && y < map_h && ((map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) || (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) || (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200))) {
                    byte b;
                    if(map_dynamic[y][x] > 100) {
                        b = 0;
                    } else if(map_dynamic[y][x] > 0) {
                        b = un_data[2][un[map_dynamic[y][x] + 2323]];
                    } else {
                        b = bu_armor[(-map_dynamic[y][x] - 1) / 50];
                    }
                    // The falloff table for this explosion has (r+1) squared entries, indexed by
                    // |dy|*(r+1)+|dx|. Damage is base*factor/12; for example, base 24 and factor 6
                    // give 12.
                    int damage = misc_data[misc_data_off[68] + explosion] * misc_data[misc_data_off[explosion + 70] + Math.abs(y1) * (misc_data[misc_data_off[69] + explosion] + 1) + Math.abs(x1)] / 12;
                    // Subject 0 and type 22 mean the hit triggers no retaliation and no attacker
                    // record.
                    generateShotImpact(map_dynamic[y][x], 0, 22, Math.max(Math.min((10 - b) * damage / 10, damage - b), 1), x, y);
                }
            }
        }

        setBoom(x_init, y_init, (byte) 0, (byte) 0, anim_booms[explosion_boom_type[explosion]] + (rand_.nextInt() & 0xffff) % (anim_booms[explosion_boom_type[explosion] + 1] - anim_booms[explosion_boom_type[explosion]]));
        setFunnelWide(x_init, y_init);
    }
}
