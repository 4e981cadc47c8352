package com.dorredex.artofwar2.s2.talvetro.tnb;

import java.util.Random;

/**
 * Shot, fire and explosion effects on one map. Unit ids 1 to 100 form two clans of 50 each, where
 * (id - 1) / 50 gives the clan. Negative ids index the bu fields. In map_dynamic, 1 to 100 are
 * units, -1 to -100 are bu entries, and 1001 to 1200 are walls.
 */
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
        if (obj_id > 100) {
            // walls and other map objects
            if (map_dynamic[y][x] >= 1000 + 1 && map_dynamic[y][x] <= 1000 + 200) {
                for (int gsi_i = 0; gsi_i < 2; gsi_i++)
                    if (map_dynamic[y][x] >= mish_data[mish_data_off[2] + gsi_i * 2]
                            && map_dynamic[y][x] <= mish_data[mish_data_off[2] + gsi_i * 2 + 1]) {
                        // The low two digits of (value - 1001) hold the wall's damage. The wall
                        // falls when adding damage / wall_life wraps past a multiple of 100.
                        // Example: 1090 holds 89, and adding 15 gives 104, whose 4 is below 89, so
                        // the wall is removed.
                        if ((map_dynamic[y][x] + damage / canv.wall_life[gsi_i] - (1000 + 1))
                                % 100 < (map_dynamic[y][x] - (1000 + 1)) % 100) {
                            map_dynamic[y][x] = 0;
                            setFunnel((byte) x, (byte) y, (byte) 0, (byte) 0, (byte) 6);
                            if (x >= scr_x && y >= scr_y && x < scr_x + 8 && y < scr_y + scr_h_curr)
                                rend.draw_back = 4 ;
                        } else {
                            map_dynamic[y][x] += damage / canv.wall_life[gsi_i];
                            // The sprite stage is (value - 1001) % 100 / 20, giving five stages.
                            // The wall is redrawn only when a hit crosses a 20 boundary or adds 20
                            // or more. Example: 1015 (14) hit by 10 reaches 24, which is stage 1.
                            if (damage / canv.wall_life[gsi_i] >= 20
                                    || (map_dynamic[y][x] - damage / canv.wall_life[gsi_i] - (1000 + 1))
                                    % 20 > (map_dynamic[y][x] - (1000 + 1)) % 20) {
                                rend.buf_cur = 0;
                                // Values from 1101 on select the second wall_obj entry.
                                rend.renderObj(rend.wall_obj[map_dynamic[y][x] / (1100 + 1)]
                                        + (map_dynamic[y][x] - (1000 + 1)) % 100 / 20, (x - canv.scr_x_init) * 30, (y
                                        - canv.scr_y_init) * 20, 0, 0);
                            }
                        }
                    }
                return;
            }
        } else if (obj_id > 0) {
            generateShotDamage((byte) obj_id, damage, misc_data[misc_data_off[55 - 7] + f_type]);
            // Explosions pass f_type 22 and never cause retaliation. A living target strikes back
            // only at another clan, and only when its 1515 and 1919 fields are zero.
            if (f_type != 22 && ((obj_id - 1) / 50 != (subj_id - 1) / 50))
                if (un[obj_id + 1616] > 0)
                    if (un[obj_id + 1515] == 0)
                        if (un[obj_id + 1919] == 0) {
                            ss_id = subj_id;
                            // A positive id reads unit coordinates. A negative id reads the bu
                            // coordinates of its negation.
                            ss_x = ss_id > 0 ? (int) un[ss_id + 0] : (int) un[-ss_id
                                    + 5252];
                            ss_y = ss_id > 0 ? (int) un[ss_id + 101] : (int) un[-ss_id
                                    + 5353];
                            setEnemy(obj_id, 0, true);
                        }
        } else {
            generateShotDamageBu((byte) -obj_id, damage);
            // Only the first attacker from another clan is kept.
            if (f_type != 22 && ((-obj_id - 1) / 50 != (subj_id - 1) / 50))
                if (un[-obj_id + 5555] == 0)
                    un[-obj_id + 5555] = (byte) subj_id;
        }
    }

    void generateShotDamage(byte un_id, int damage, int shell_type) {
        if (un[un_id + 1616] > 0) {
            // The cheat shields the own clan, except from shell type 4.
            if (!canv.cheat_invulnerability || ((un_id - 1) / 50 != canv.own_clan) || shell_type == 4)
                un[un_id + 1616] -= damage;
            if (un[un_id + 1616] <= 0) {
                // -1 keeps later health checks false, so this death path runs once.
                un[un_id + 1616] = -1;
                // 0x403f selects unit types 0 to 5 and 14, which take a death scenario from the
                // shell's range. Other types get 2, plus booms and a funnel below.
                un[un_id + 1414] = (byte) (((1 << un[un_id + 2323]) & 0x0000403f) != 0 ? (fire_shell_death_from[shell_type]
                        + (rand_.nextInt() & 0x0000ffff)
                        % fire_shell_death_count[shell_type] + 10 - 231) : 2);
                un[un_id + 1313] = 0;
                if (((1 << un[un_id + 2323]) & 0x0000403f) == 0) {
                    setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303],
                            11 + (rand_.nextInt() & 0x0000ffff)
                            % 4);
                    setBoom(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303],
                            27 + (rand_.nextInt() & 0x0000ffff) % 5);
                    setFunnel(un[un_id + 0], un[un_id + 101], un[un_id + 202], un[un_id + 303],
                            (byte) 6);
                }
                eraseFromHash(un_id);
            }
            if (((un_id - 1) / 50 == canv.own_clan)) {
                // Any own-clan hit zeroes the counter, but the red flash restarts only when the
                // counter was negative.
                if (flash_attack_counter < 0)
                    rend.red_flash_tick[9] = 0;
                flash_attack_counter = 0;
            }
        }
    }

    void generateShotDamageBu(byte bu_id, int damage) {
        // + binds tighter than &, so stored 0 and -1 are skipped. Health reads unsigned, from 1 to
        // 254.
        if ((un[bu_id + 5454] + 1 & 0xff) > 1)
            if (!canv.cheat_invulnerability || ((bu_id - 1) / 50 != canv.own_clan)) {
                // This compares unsigned, so stored -56 is 200 health.
                if ((un[bu_id + 5454] & 0xff) <= damage) {
                    un[bu_id + 5454] = -1;
                    un[bu_id + 6565] = 0;
                    eraseFromHash(-bu_id);
                    setBoom(un[bu_id + 6363], un[bu_id + 6464], (byte) 0, (byte) 0, anim_booms[bu_boom_type[un[bu_id
                            + 5656]]] + (rand_.nextInt() & 0x0000ffff)
                            % (anim_booms[bu_boom_type[un[bu_id + 5656]] + 1] - anim_booms[bu_boom_type[un[bu_id + 5656]]]));
                    if ((bu_id - 1) / 50 == canv.own_clan) {
                        rend.red_flash_tick[9] = 0;
                        flash_attack_counter = 0;
                    }
                } else
                    un[bu_id + 5454] -= damage;
                if (((bu_id - 1) / 50 == canv.own_clan)) {
                    if (flash_attack_counter < 0)
                        rend.red_flash_tick[9] = 0;
                    flash_attack_counter = 0;
                }
            }
    }

    void generateFireDamage() {
        for (int gfd_i = 0; gfd_i < 3; gfd_i++) {
            // Three cells come from six bytes per value of field 4747. The third cell hits twice
            // as hard.
            int x = un[pp_j + 0] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i
                    * 2];
            int y = un[pp_j + 101] + misc_data[misc_data_off[13] + un[pp_j + 4747] * 6 + gfd_i
                    * 2 + 1];
            if (x >= 0 && y >= 0 && x < map_w && y < map_h)
                if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100
                        && un[map_dynamic[y][x] + 2323] != 5) {
                    // Damage is the table value times 1 or 2, halved, plus 1. Example: 7 on the
                    // third cell gives 8.
                    if (((1 << un[map_dynamic[y][x] + 2323]) & 0x0000403f) != 0)
                        generateShotDamage(
                                (byte) map_dynamic[y][x],
                                misc_data[misc_data_off[42] + un[map_dynamic[y][x] + 2323]] * (gfd_i / 2 + 1)
                                / 2 + 1, 3);
                    else {
                        int armor = un_data[2][un[map_dynamic[y][x] + 2323]];
                        // Armor takes the smaller of a 10%-per-point cut and a flat cut, with at
                        // least 1 left. Example: 20 against armor 3 gives min(14, 17) = 14.
                        generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(
                                Math.min(fire_data[0][10] * (10 - armor) / 10, fire_data[0][10] - armor), 1), x, y);
                    }
                } else if (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
                    int armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];
                    generateShotImpact(map_dynamic[y][x], pp_j, 10, Math.max(
                            Math.min(fire_data[0][10] * (10 - armor) / 10, fire_data[0][10] - armor), 1), x, y);
                } else if (map_dynamic[y][x] >= (1000 + 1) && map_dynamic[y][x] <= (1000 + 200))
                    generateShotImpact(map_dynamic[y][x], pp_j, 10, fire_data[0][10], x, y);
        }
    }

    void generateMapFire() {
        // This clears the 8 visible columns plus one margin on each side, and scr_h + 2 rows.
        // scr_h_curr must not exceed GreatCanvas.scr_h.
        for (i = 0; i < 10; i++)
            for (j = 0; j < GreatCanvas.scr_h + 2; j++)
                map_fire[j][i] = -1;
        // Fires sit in a 400-slot ring starting at fire_from. Each visible fire is pushed onto its
        // cell's list, so later slots come first and -1 ends the list.
        for (i = 0; i < fire_count; i++) {
            j = (fire_from + i) % 400;
            if (fire_obj[j] != 0)
                if ((fire_x[j] >= scr_x - 1) && (fire_x[j] <= scr_x + 8)) {
                    if ((fire_y[j] >= scr_y - 1) && (fire_y[j] <= scr_y + scr_h_curr)) {
                        fire_next[j] = map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1];
                        map_fire[fire_y[j] - scr_y + 1][fire_x[j] - scr_x + 1] = (short) j;
                    }
                }
        }
    }

    void killInfantry(byte un_id, int shell_type) {
        // Bits 5 to 7 (mask 0xE0) mark living soldiers. ki_i values 0, 1 and 2 map to bits 7, 6
        // and 5.
        if ((un[un_id + 2828] & 7 << 5) != 0) {
            int ki_i = 0;
            // walks the three infantry bits in a cycle until the randomly chosen one is found
            for (int ki_k = (rand_.nextInt() & 0xff) % 6; ; ki_i = (ki_i + 1) % 3)
                if ((un[un_id + 2828] & 1 << (8 - 1 - ki_i)) != 0) {
                    // ki_k, from 0 to 5, counts set bits to skip. The loop ends because at least
                    // one bit is set. Example: with only bit 6 set and ki_k 3, it stops on the
                    // fourth visit.
                    if (ki_k > 0) {
                        ki_k--;
                        continue;
                    }
                    un[un_id + 2828] &= ~(1 << (8 - 1 - ki_i));
                    setDeath((short) (fire_shell_death_from[shell_type] + (rand_.nextInt() & 0x0000ffff)
                            % fire_shell_death_count[shell_type]), un[un_id + 0], un[un_id + 101],
                            (byte) (un[un_id + 202] + misc_data[misc_data_off[41] + ki_i * 2]),
                            (byte) (un[un_id + 303] + misc_data[misc_data_off[41] + ki_i * 2 + 1]),
                            un_id);
                    return;
                }
        }
    }

    void setDeath(short scen, byte x, byte y, byte dx, byte dy, byte un_id) {
        byte sd_i = 1;
        // Slots run from 1 to 100. Slot 0 is unused so that 0 can end a cell list. A negative
        // counter marks a free slot, and a death is dropped when none is free.
        while (sd_i < 101) {
            if (un_death[4][sd_i] >= 0) {
                sd_i++;
                continue;
            }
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

    void setFunnel(byte x, byte y, byte dx, byte dy, byte f_type) {
        byte funnel_max = 6;
        byte funnel_id = 0;
        // Slots run from 1 to 89, and slot 0 ends cell lists.
        byte sd_i = 1;
        while (sd_i < 90) {
            if (funnel[4][sd_i] >= 0) {
                // remember the oldest off-screen funnel to reuse when all slots are taken
                if ((funnel[5][sd_i] > funnel_max))
                    if ((funnel[0][sd_i] < scr_x || funnel[0][sd_i] > scr_x + 8
                            || funnel[1][sd_i] < scr_y || funnel[1][sd_i] > scr_y + scr_h_curr)) {
                        funnel_id = sd_i;
                        funnel_max = funnel[5][sd_i];
                    }
                // Only off-screen funnels of type 7 or higher are candidates, and the highest type
                // wins. At slot 89 the candidate is unlinked and the scan restarts on its slot so
                // it is reused. With no candidate, the new funnel is dropped.
                if (sd_i == 89 && funnel_id != 0) {
                    funnel[4][funnel_id] = -1;
                    if (map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] != funnel_id) {
                        for (int ui = map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]]; funnel_next[ui] != 0; ui = funnel_next[ui])
                            if (funnel_next[ui] == funnel_id) {
                                funnel_next[ui] = funnel_next[funnel_id];
                                break;
                            }
                    } else
                        map_funnel[funnel[1][funnel_id]][funnel[0][funnel_id]] = funnel_next[funnel_id];
                    funnel_next[funnel_id] = 0;
                    sd_i = (byte) (funnel_id - 1);
                }
                sd_i++;
                continue;
            }
            funnel[0][sd_i] = x;
            funnel[1][sd_i] = y;
            funnel[2][sd_i] = dx;
            funnel[3][sd_i] = dy;
            // The random phase 0 to 29 spreads the cycles. Types below 6 start on frame 0, and the
            // others start on a random variant.
            funnel[4][sd_i] = (byte) ((rand_.nextInt() & 0x0000ffff) % 30);
            funnel[5][sd_i] = f_type;
            funnel[6][sd_i] = (byte) (f_type < 6 ? 0 : (rand_.nextInt() & 0x0000ffff)
                    % (funnel_type_spr[f_type + 1] - funnel_type_spr[f_type]));
            funnel_next[sd_i] = map_funnel[y][x];
            map_funnel[y][x] = sd_i;
            if (x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 8 && y <= scr_y + scr_h_curr) {
                rend.buf_cur = 0;
                rend.renderSprite(
                        funnel_type_spr[f_type] + funnel[6][sd_i],
                        (x - canv.scr_x_init) * 30 + dx - 90,
                        (y - canv.scr_y_init) * 20 + dy - 60);
            }
            break;
        }
    }

    /**
     * Offsets come from fire slot j, which is a field, so j must name the relevant fire when
     * explode runs. A negative head means no funnel on the cell.
     */
    void setFunnelWide(byte x, byte y) {
        if (map_funnel[y][x] < 0) {
            setFunnel(x, y, fire_dx[j], fire_dy[j], (byte) 8);
        } else if (funnel[5][map_funnel[y][x]] >= 7) {
            funnel[4][map_funnel[y][x]] -= 15;
            if (funnel[4][map_funnel[y][x]] < 0) {
                if (funnel[5][map_funnel[y][x]] > 7) {
                    funnel[5][map_funnel[y][x]]--;
                    funnel[4][map_funnel[y][x]] += 30;
                    if (x >= scr_x - 1 && y >= scr_y - 1 && x <= scr_x + 8 && y <= scr_y + scr_h_curr) {
                        rend.buf_cur = 0;
                        rend.renderSprite(funnel_type_spr[funnel[5][map_funnel[y][x]]] + funnel[6][map_funnel[y][x]], (x
                                - canv.scr_x_init)
                                * 30
                                + fire_dx[j] - 90, (y - canv.scr_y_init) * 20
                                        + fire_dy[j] - 60);
                    }
                }
                else funnel[4][map_funnel[y][x]] = 0;
            }
        }
    }

    void setBoom(byte x, byte y, byte dx, byte dy, int boom_type) {
        // Booms exist only in the visible window widened by 3 columns left and 2 rows up, with
        // indices fixed at creation. Slots 0 to 49 use -1 both as free and as list end.
        if (x >= scr_x - 3 && y >= scr_y - 2 && x < scr_x + 8 && y < scr_y + scr_h_curr) {
            for (byte sd_i = 0; sd_i < 50; sd_i++) {
                if (booms[1][sd_i] != -1)
                    continue;
                booms[1][sd_i] = 0;
                booms[0][sd_i] = (byte) boom_type;
                booms[2][sd_i] = (byte) (x - scr_x + 3);
                booms[3][sd_i] = (byte) (y - scr_y + 2);
                // This jitters each offset by -1, 0 or +1.
                booms[4][sd_i] = (byte) (dx - 1 + (rand_.nextInt() & 0x0000ffff) % 3);
                booms[5][sd_i] = (byte) (dy - 1 + (rand_.nextInt() & 0x0000ffff) % 3);
                booms[6][sd_i] = map_boom[booms[3][sd_i]][booms[2][sd_i]];
                map_boom[booms[3][sd_i]][booms[2][sd_i]] = sd_i;
                // boom_type must be at least 11.
                byte boomSound = iphone_boom_sound[boom_type - 11];
                break;
            }
        }
    }

    void processDeath() {
        for (byte sd_i = 1; sd_i < 101; sd_i++) {
            if (un_death[4][sd_i] >= 0) {
                un_death[4][sd_i]++;
                // The scenario plays for arr_i_short[12] - arr_i_short[11] steps. Then the slot is
                // freed and unlinked from its cell.
                if (un_death[4][sd_i] > canv.arr_i_short[12][un_death_scen[sd_i]] - canv.arr_i_short[11][un_death_scen[sd_i]]) {
                    un_death[4][sd_i] = -1;
                    if (map_death_first[un_death[1][sd_i]][un_death[0][sd_i]] != sd_i) {
                        for (int ui = map_death_first[un_death[1][sd_i]][un_death[0][sd_i]]; map_death_next[ui] != 0; ui = map_death_next[ui])
                            if (map_death_next[ui] == sd_i) {
                                map_death_next[ui] = map_death_next[sd_i];
                                break;
                            }
                    } else
                        map_death_first[un_death[1][sd_i]][un_death[0][sd_i]] = map_death_next[sd_i];
                    map_death_next[sd_i] = 0;
                }
            }
        }
    }

    void processFunnels() {
        for (byte sd_i = 1; sd_i < 90; sd_i++) {
            // each funnel is updated once every 16 ticks
            if (funnel[4][sd_i] >= 0 && (sd_i & 0xf) == (canv.global_tick & 0xf)
                    && ((funnel[4][sd_i] + 1) % 30 != 0 || (funnel[0][sd_i] < scr_x) || (funnel[0][sd_i] >= scr_x + 8)
                            || (funnel[1][sd_i] < scr_y) || (funnel[1][sd_i] >= scr_y + scr_h_curr))) {
                funnel[4][sd_i]++;
                if (funnel[4][sd_i] >= 30) {
                    if (funnel[5][sd_i] < 6 && funnel[6][sd_i] >= funnel_type_spr[funnel[5][sd_i] + 1]
                            - funnel_type_spr[funnel[5][sd_i]]
                            || funnel[5][sd_i] == 9) {
                        funnel[4][sd_i] = -1;
                        if (map_funnel[funnel[1][sd_i]][funnel[0][sd_i]] != sd_i) {
                            for (int ui = map_funnel[funnel[1][sd_i]][funnel[0][sd_i]]; funnel_next[ui] != 0; ui = funnel_next[ui]) {
                                if (funnel_next[ui] == sd_i) {
                                    funnel_next[ui] = funnel_next[sd_i];
                                    break;
                                }
                            }
                        } else
                            map_funnel[funnel[1][sd_i]][funnel[0][sd_i]] = funnel_next[sd_i];
                        funnel_next[sd_i] = 0;
                    } else {
                        funnel[4][sd_i] = 0;
                        if (funnel[5][sd_i] < 6) funnel[6][sd_i]++;
                        else {
                            funnel[5][sd_i]++;
                            funnel[6][sd_i] = (byte) ((rand_.nextInt() & 0x0000ffff) % (funnel_type_spr[funnel[5][sd_i]
                                    + 1] - funnel_type_spr[funnel[5][sd_i]]));
                        }
                    }
                }
            }
        }
    }

    void processBooms() {
        for (byte pb_j = 0; pb_j < 50; pb_j++) {
            if (booms[1][pb_j] != -1) {
                booms[1][pb_j]++;
                // The boom lasts arr_i_short[6] - arr_i_short[5] steps before being freed.
                if (booms[1][pb_j] > canv.arr_i_short[6][booms[0][pb_j]] - canv.arr_i_short[5][booms[0][pb_j]]) {
                    booms[1][pb_j] = -1;
                    if (map_boom[booms[3][pb_j]][booms[2][pb_j]] != pb_j) {
                        for (int ui = map_boom[booms[3][pb_j]][booms[2][pb_j]]; booms[6][ui] >= 0; ui = booms[6][ui])
                            if (booms[6][ui] == pb_j) {
                                booms[6][ui] = booms[6][pb_j];
                                break;
                            }
                    } else
                        map_boom[booms[3][pb_j]][booms[2][pb_j]] = booms[6][pb_j];
                    booms[6][pb_j] = -1;
                }
            }
        }
    }

    void explode(byte x_init, byte y_init) {
        // Radius r covers a (2r + 1) square of cells. Walls count as armor 0.
        for (int x1 = -misc_data[misc_data_off[69] + explosion]; x1 <= misc_data[misc_data_off[69] + explosion]; x1++)
            for (int y1 = -misc_data[misc_data_off[69] + explosion]; y1 <= misc_data[misc_data_off[69] + explosion]; y1++) {
                int x = x_init + x1, y = y_init + y1, armor;
                if (x >= 0 && y >= 0 && x < map_w && y < map_h)
                    if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100 || -map_dynamic[y][x] >= 1
                            && -map_dynamic[y][x] <= 100 || map_dynamic[y][x] >= 1000 + 1
                            && map_dynamic[y][x] <= 1000 + 200) {
                        if (map_dynamic[y][x] > 0 && map_dynamic[y][x] <= 100)
                            armor = un_data[2][un[map_dynamic[y][x] + 2323]];
                        else if (-map_dynamic[y][x] >= 1) armor = bu_armor[(-map_dynamic[y][x] - 1) / 50];
                        else armor = 0;
                        // damage falls off with the distance from the centre of the explosion
                        int damage = misc_data[misc_data_off[68] + explosion]
                                * misc_data[misc_data_off[explosion + 70] + Math.abs(y1)
                                        * (misc_data[misc_data_off[69] + explosion] + 1) + Math.abs(x1)] / 12;
                        // Falloff is an (r + 1) by (r + 1) quadrant mirrored by abs, where 12
                        // means full damage. Example: base 30 with entry 6 gives 15. Subject 0
                        // with f_type 22 triggers no retaliation.
                        generateShotImpact(map_dynamic[y][x], 0, 22, Math.max(
                                Math.min((10 - armor) * damage / 10, damage - armor), 1), x, y);
                    }
            }
        // The field explosion picks the boom range and must be set before the call.
        setBoom(x_init, y_init, (byte) 0, (byte) 0, anim_booms[explosion_boom_type[explosion]]
                + (rand_.nextInt() & 0x0000ffff)
                % (anim_booms[explosion_boom_type[explosion] + 1] - anim_booms[explosion_boom_type[explosion]]));
        setFunnelWide(x_init, y_init);
    }

}
