package com.dorredex.artofwar2.s2.talvetro.tnb;
import java.util.Random;

public class Ai {
    private int a, b, i, j, k;

    byte map_h, map_w;
    int explosion, fire_count, fire_from, pp_i, pp_j;
    Random rand_;
    byte scr_h_curr;

    byte scr_x, scr_y;

    byte[]
            fire_x, fire_y, fire_dx, fire_dy, fire_subj, fire_obj, fire_obj_add_id,
            fire_vel_x, fire_vel_y, fire_orient, fire_step, fire_length, fire_height, fire_type;

    byte[][][] fire_trace;
    byte[]
            bu_armor;
    int[] gai_attack_wait_tick;
    private byte[] anim_booms;
    private byte[] fire_boom;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off, mish_data, mish_data_off;
    private byte[] un;

    private byte[][] un_data, fire_data;
    private short[][] map_dynamic;
    private byte[] iphone_shot_sound;

    void checkRallyPoint() {
        if (un[pp_j + 4646] >= 0) {
            // Waypoint coordinates are stored per unit at stride 202, with x at 3535 and y at 3636
            // plus index*202.
            int dx = un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j]
                    - un[pp_j + 0], dy = un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j]
                    - un[pp_j + 101];
            // Advances to the next waypoint only within a 31x31 window around it, using the lookup
            // value for that offset. For the gai clan, the waypoint at count-3 also waits until
            // the clan's attack tick.
            if (dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15
                    && (misc_data[misc_data_off[4] + (dy + 15) * 31 + dx + 15]
                    & 0xFF) >> 3 <= 5
                    && (pp_i != canv.gai_clan
                    || un[pp_j + 4646] != un[pp_j + 4545] - 3
                    || gai_attack_wait_tick[un[pp_j + 4848]] <= canv.global_tick)) {
                un[pp_j + 4646]++;
            }
        } else {
            // A negative index means no waypoint has been reached yet, so it starts at 0.
            un[pp_j + 4646]++;
        }
        // Past the last waypoint the route count is cleared, which ends the route.
        if (un[pp_j + 4646] >= un[pp_j + 4545]) {
            un[pp_j + 4545] = 0;
        } else {
            un[pp_j + 1717] = un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j];
            un[pp_j + 1818] = un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j];
            un[pp_j + 707] = un[pp_j + 404];
            un[pp_j + 1111] = 0;
            un[pp_j + 1515] = (byte) (pp_i == canv.gai_clan ? 0 : 1);
        }
    }

    void rotateUnit(int part) {
        if (misc_data[misc_data_off[32] + un[pp_j + 2323] * 3
                + part] <= 0) {
            un[part * 101 + 404 + pp_j] = un[part
                    * 101 + 707 + pp_j];
        } else if ((canv.global_tick + pp_j) % misc_data[misc_data_off[32]
                + un[pp_j + 2323] * 3 + part] == 0) {
            // The step is looked up by the signed difference plus 7, giving 15 entries. The result
            // is masked to the 8 directions 0..7.
            un[part * 101 + 404 + pp_j] = (byte) (un[part
                    * 101 + 404 + pp_j]
                    + misc_data[misc_data_off[33] + 7
                    + un[part * 101 + 707 + pp_j]
                    - un[part * 101 + 404 + pp_j]] & 0x7);
        }
        // Types 0..5 in the 0x403f mask turn their body along with part 1 while field 1414 is 0.
        // The type<14 check leaves out bit 14.
        if (part > 0 && (1 << un[pp_j + 2323] & 0x403f) != 0
                && un[pp_j + 1414] == 0
                && un[pp_j + 2323] < 14) {
            un[pp_j + 707] = un[pp_j + 404] = un[part * 101
                    + 404 + pp_j];
        }
    }

    void setSiegeMode(boolean forced) {
        if (forced) {
            un[pp_j + 1717] = un[pp_j + 0];
            un[pp_j + 1818] = un[pp_j + 101];
            un[pp_j + 1919] = 0;
            un[pp_j + 4545] = 0;
        }
        un[pp_j + 2020] = un[pp_j + 2121] = un[pp_j + 2222] = 0;
        un[pp_j + 1111] = 0;
        un[pp_j + 1515] = 0;
        un[pp_j + 1414] = 0;
        un[pp_j + 2828] = (byte) (un[pp_j + 2828] & 0xF8);
        un[pp_j + 2929] = (byte) (un[pp_j + 2929] | 0x40);
        // 16447 is 0x403F, the same type mask as rotateUnit.
        if ((16447 >> un[pp_j + 2323] & 1) == 0) {
            un[pp_j + 707] = 0;
        }
    }

    void generateShot(int x, int y, int dx, int dy, int un_obj, int un_subj, int f_type, byte obj_add_id, int f_height, int fire_index) {
        // A target above 100 is a ground point and skips the id check. A unit (1..100) or building
        // (0 and below) must still carry the same add-id, so a shot is never fired at a slot that
        // was reused.
        if (un_obj > 100 || obj_add_id == (un_obj > 0 ? un[un_obj + 3030]
                : un[-un_obj + 5858])) {
            int fire_to, gs_dx, gs_dy;
            if (fire_index < 0) {
                fire_to = (fire_from + fire_count) % 400;
            } else {
                fire_to = fire_index;
            }
            gs_dx = (un_obj > 0 ? (un_obj > 100 ? un[un_subj + 1717]
                    : un[un_obj + 0])
                    : un[-un_obj + 5252])
                    - x;
            gs_dy = (un_obj > 0 ? (un_obj > 100 ? un[un_subj + 1818]
                    : un[un_obj + 101])
                    : un[-un_obj + 5353])
                    - y;
            // Keeps a shooter standing next to or on its target from getting a zero-length,
            // orientation-less shot.
            if ((0x10000 & 1 << un[un_subj + 2323]) != 0) {
                if (Math.abs(gs_dx) <= 1 && Math.abs(gs_dy) <= 1) {
                    gs_dx *= 2;
                    gs_dy *= 2;
                }
                if (gs_dx == 0 && gs_dy == 0) {
                    gs_dx = 2;
                }
            }
            if (canv.PORT_DOUBLE_PAINT) {
                // Distance table has 21 columns, so |gs_dx| and |gs_dy| must stay within 0..20.
                // Double-paint mode doubles the step count.
                fire_length[fire_to] = (byte) (misc_data[misc_data_off[5]
                        + Math.abs(gs_dy) * 21 + Math.abs(gs_dx)] * 2
                        / misc_data[misc_data_off[38] + f_type]);
            } else {
                fire_length[fire_to] = (byte) (misc_data[misc_data_off[5]
                        + Math.abs(gs_dy) * 21 + Math.abs(gs_dx)]
                        / misc_data[misc_data_off[38] + f_type]);
            }
            // Converts the distance to sub-cell units, where a cell is 30 wide and 20 high. It
            // aims at the target's own offset in the cell and starts from the shooter's offset.
            gs_dx = gs_dx * 30 + (un_obj > 0
                    ? un_obj > 100 ? 0
                    : (int) un[un_obj + 202]
                    : misc_data[misc_data_off[63]
                    + un[-un_obj + 5656] * 4]
                    + (x * 7 + y * 5 + un_subj * 10)
                    % misc_data[misc_data_off[63]
                    + un[-un_obj + 5656] * 4 + 2])
                    - dx;
            gs_dy = gs_dy * 20 + (un_obj > 0
                    ? un_obj > 100 ? 0
                    : (int) un[un_obj + 303]
                    : misc_data[misc_data_off[63]
                    + un[-un_obj + 5656] * 4 + 1]
                    + (x * 10 + y * 7 + un_subj * 5)
                    % misc_data[misc_data_off[63]
                    + un[-un_obj + 5656] * 4 + 3])
                    - dy;
            fire_orient[fire_to] = getFireOrient(gs_dx, gs_dy,
                    misc_data[misc_data_off[51] + misc_data[misc_data_off
                            [48] + f_type]]);

            fire_vel_x[fire_to] = (byte) (gs_dx / (fire_length[fire_to] + 1));
            fire_vel_y[fire_to] = (byte) (gs_dy / (fire_length[fire_to] + 1));
            if (f_type == 10) {
                if (canv.PORT_DOUBLE_PAINT) {
                    fire_length[fire_to] /= 2;
                }
                // This type moves at most half a cell per step. The divisor is even and kept
                // within 2..6.
                fire_vel_x[fire_to] = (byte) putInConstraints(gs_dx
                        / putInConstraints((fire_length[fire_to] + 1) & 0xFE, 2, 6),
                        -15, 15);
                fire_vel_y[fire_to] = (byte) putInConstraints(gs_dy
                        / putInConstraints((fire_length[fire_to] + 1) & 0xFE, 2, 6),
                        -10, 10);
                fire_length[fire_to] = (byte) (canv.arr_i_short[6][59]
                        - canv.arr_i_short[5][59] + 1);
            }
            fire_obj[fire_to] = (byte) un_obj;
            fire_obj_add_id[fire_to] = obj_add_id;
            fire_subj[fire_to] = (byte) un_subj;
            if (misc_data[misc_data_off[39] + f_type] != 0) {
                // Shifts each velocity by a value in [-s, s-1]. Masking to 16 bits keeps the
                // random value non-negative.
                fire_vel_x[fire_to] -= misc_data[misc_data_off[39] + f_type]
                        - (rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[39] + f_type] * 2);
                fire_vel_y[fire_to] -= misc_data[misc_data_off[39] + f_type]
                        - (rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[39] + f_type] * 2);
            }
            fire_x[fire_to] = (byte) x;
            fire_y[fire_to] = (byte) y;
            fire_dx[fire_to] = (byte) dx;
            fire_dy[fire_to] = (byte) dy;
            fire_type[fire_to] = (byte) f_type;
            fire_height[fire_to] = (byte) f_height;
            fire_step[fire_to] = 0;
            if (fire_index < 0) {
                if (misc_data[misc_data_off[48] + f_type] == 2) {
                    for (int gs_i = 0; gs_i < 4; gs_i++) {
                        fire_trace[0][gs_i][fire_to] = (byte) (fire_trace[1][gs_i][fire_to] = 0);
                    }
                }
                fire_count++;
                // When the ring is full, fire_to equals fire_from, so the oldest shot was just
                // overwritten. Advancing fire_from drops it and keeps the count at 400.
                if (fire_count > 400) {
                    fire_count = 400;
                    fire_from = (fire_from + 1) % 400;
                }
            }

            if (x >= scr_x && y >= scr_y
                    && x < scr_x + 8 && y < scr_y + scr_h_curr) {
                byte shotSound = iphone_shot_sound[f_type];
            }
        }
    }

    byte getFireOrient(int gs_dx, int gs_dy, byte fire_divide) {
        int gs_tan;
        if (gs_dx != 0) {
            gs_tan = (gs_dy * 1000) / gs_dx;
        } else {
            // A vertical shot gets a slope far beyond any table entry, so it lands on the last
            // orientation of its half.
            gs_tan = (gs_dy * 10000);
        }
        int f_orient = 0;
        int cycle = 16 >> fire_divide;
        if (gs_dx >= 0) {
            while (f_orient < cycle && gs_tan > mish_data[mish_data_off[fire_divide + 0] + f_orient]) {
                f_orient++;
            }
        } else {
            for (f_orient = cycle; f_orient < cycle << 1 && gs_tan
                    > mish_data[mish_data_off[fire_divide + 0] + f_orient - cycle]; f_orient++) {
            }
        }
        // Right-facing results are 0..cycle-1 and left-facing results are cycle..2*cycle-1. The
        // mask wraps 2*cycle back to 0; for example, with fire_divide=1, cycle=8 and the mask is
        // 15.
        return (byte) ((cycle << 1) - 1 & f_orient);
    }

    void processShots(boolean first_time) {
        boolean first_set = true;
        k = 0;
        i = 0;
        // Walks the ring from oldest to newest. k counts the finished slots before the first live
        // shot.
        while (i < fire_count) {
            j = (fire_from + i) % 400;
            if (fire_obj[j] != 0) {
                // Shots of type 10 advance only on the first pass and stop moving after step 6.
                if (fire_type[j] != 10 || first_time) {
                    fire_step[j]++;
                }
                if (fire_type[j] != 10 || (fire_step[j] <= 6
                        && first_time)) {
                    fire_dx[j] += fire_vel_x[j];
                    fire_dy[j] += fire_vel_y[j];
                    // Keeps the last four offsets of this type as a trail, with the newest at
                    // index 0.
                    if (misc_data[misc_data_off[48] + fire_type[j]] == 2) {
                        for (int gs_i = 3; gs_i > 0; gs_i--) {
                            fire_trace[0][gs_i][j] = fire_trace[0][gs_i - 1][j];
                            fire_trace[1][gs_i][j] = fire_trace[1][gs_i - 1][j];
                        }
                        fire_trace[0][0][j] = (byte) (-fire_vel_x[j]);
                        fire_trace[1][0][j] = (byte) (-fire_vel_y[j]);
                    }
                    if (misc_data[misc_data_off[39] + fire_type[j]] != 0) {
                        fire_dx[j] += rand_.nextInt() & 1;
                        fire_dy[j] += rand_.nextInt() & 1;
                    }
                    // Rounds the sub-cell offset to whole cells; the +3000/+2000 bias keeps the
                    // dividend positive so negative offsets round the same way. For example, dx=44
                    // moves one cell right and leaves 14, and dx=-16 moves one cell left and
                    // leaves 14, so dx stays in -15..14 and dy in -10..9.
                    a = ((fire_dx[j] + 3000 + 15)
                            / 30) - 100;
                    b = ((fire_dy[j] + 2000 + 10)
                            / 20) - 100;
                    fire_x[j] += a;
                    fire_y[j] += b;
                    fire_dx[j] -= a * 30;
                    fire_dy[j] -= b * 20;
                }
                // A shot leaving the map ends without an impact.
                if (fire_x[j] < 0 || fire_y[j] < 0 || fire_x[j] >= map_w
                        || fire_y[j] >= map_h) {
                    if (first_set) {
                        k++;
                    }

                    fire_obj[j] = 0;
                } else {
                    if (fire_type[j] == 10 && first_time
                            && fire_step[j] <= 6
                            && (fire_step[j] & 1) == 0 // once in two turns the shot can hit
                            && (map_dynamic[fire_y[j]][fire_x[j]] < 1
                            || map_dynamic[fire_y[j]][fire_x[j]] > 100
                            || (map_dynamic[fire_y[j]][fire_x[j]] - 1) / 50
                            != canv.own_clan) // and the cell does not hold a unit of our own clan
                            ) {
                        // Units of the masked types get the value from their own 1616 field, with
                        // no armor cut.
                        if (map_dynamic[fire_y[j]][fire_x[j]] >= 1
                                && map_dynamic[fire_y[j]][fire_x[j]] <= 100
                                && (1 << un[map_dynamic[fire_y[j]][fire_x[j]] + 2323]
                                & 0x403f) != 0) {
                            generateShotImpact(map_dynamic[fire_y[j]][fire_x[j]],
                                    fire_subj[j], fire_type[j],
                                    un[map_dynamic[fire_y[j]][fire_x[j]] + 1616],
                                    fire_x[j], fire_y[j]);
                        } else if ((map_dynamic[fire_y[j]][fire_x[j]] >= 1
                                && map_dynamic[fire_y[j]][fire_x[j]] <= 100)
                                || (-map_dynamic[fire_y[j]][fire_x[j]] >= 1
                                && -map_dynamic[fire_y[j]][fire_x[j]] <= 100)
                                || (map_dynamic[fire_y[j]][fire_x[j]] >= 1001
                                && map_dynamic[fire_y[j]][fire_x[j]] <= 1200)) {
                            byte armor;
                            if (map_dynamic[fire_y[j]][fire_x[j]] > 100) {
                                armor = 0;
                            } else if (map_dynamic[fire_y[j]][fire_x[j]] > 0) {
                                armor = un_data[2][un[map_dynamic[fire_y[j]][fire_x[j]] + 2323]];
                            } else {
                                // Negative cell values are buildings, and (-v-1)/50 selects the
                                // armor entry.
                                armor = bu_armor[(-map_dynamic[fire_y[j]][fire_x[j]] - 1) / 50];
                            }
                            // Damage is the smaller of a 10%-per-armor cut and a flat armor cut,
                            // but never below 1. For example, 20 power against armor 3 gives
                            // min(14,17)=14, and 5 against 3 gives min(3,2)=2.
                            generateShotImpact(map_dynamic[fire_y[j]][fire_x[j]],
                                    fire_subj[j], fire_type[j],
                                    Math.max(Math.min(fire_data[0][fire_type[j]] * (10 - armor) / 10,
                                    fire_data[0][fire_type[j]] - armor), 1),
                                    fire_x[j], fire_y[j]);
                        }
                    }
                    // Reaching its length resolves the shot, using j from this loop.
                    if (fire_step[j] > fire_length[j]) {
                        if (first_set) {
                            k++;
                        }
                        processShots1();
                    } else {
                        first_set = false;
                    }
                }
            } else if (first_set) {
                k++;
            }
            i++;
        }
        // Only the leading run of finished slots is released. A dead slot behind a live shot stays
        // counted until every shot ahead of it has ended.
        fire_from = (fire_from + k) % 400;
        fire_count = fire_count - k;
    }

    /**
     * Relies on j being set by processShots and clears the slot on exit.
     */
    void processShots1() {
        int b_type;
        if (fire_type[j] != 10) {

            // A unit target that died or moved outside its hit box gives boom kind 1. Buildings
            // and masked unit types give kind 2, and everything else gives kind 0.
            if (misc_data[misc_data_off[47] + fire_type[j]] == 0
                    && fire_obj[j] > 0 && fire_obj[j] <= 100
                    && (un[fire_obj[j] + 1616] <= 0
                    || Math.abs((un[fire_obj[j] + 0] - fire_x[j]) * 30 + un[fire_obj[j] + 202] - fire_dx[j])
                    > misc_data[misc_data_off[56]
                    + un[fire_obj[j] + 2323] * 2]
                    || Math.abs((un[fire_obj[j] + 101] - fire_y[j]) * 20 + un[fire_obj[j] + 303] - fire_dy[j])
                    > misc_data[misc_data_off[56]
                    + un[fire_obj[j] + 2323] * 2 + 1])) {
                b_type = 1;
            } else if (fire_obj[j] >= 0 && fire_obj[j] <= 100
                    && (fire_obj[j] <= 0
                    || (1 << un[fire_obj[j] + 2323]
                    & 0x403f) != 0)) {
                b_type = 2;
            } else {
                b_type = 0;
            }

            // Picks a random boom in [anim_booms[idx], anim_booms[idx+1]). The next entry must be
            // larger, or the modulo divides by zero or goes negative.
            b_type = this.anim_booms[this.fire_boom[fire_type[j] * 3 + b_type]]
                    + (rand_.nextInt() & 0xFFFF) % (this.anim_booms[this.fire_boom[fire_type[j] * 3 + b_type] + 1]
                    - this.anim_booms[this.fire_boom[fire_type[j] * 3 + b_type]]);

            if (misc_data[misc_data_off[47] + fire_type[j]] != 0) {
                if (map_dynamic[fire_y[j]][fire_x[j]] >= 0
                        && (map_dynamic[fire_y[j]][fire_x[j]] < 124
                        || map_dynamic[fire_y[j]][fire_x[j]] == 127)) {
                    setFunnelWide(fire_x[j], fire_y[j]);

                }
                int ps_x, ps_y;
                for (ps_y = Math.max(fire_y[j] - 1, 0); ps_y <= Math.min(fire_y[j] + 1, map_h - 1); ps_y++) {
                    for (ps_x = Math.max(fire_x[j] - 1, 0); ps_x <= Math.min(fire_x[j] + 1, map_w - 1); ps_x++) {
                        if ((map_dynamic[ps_y][ps_x] >= 1 && map_dynamic[ps_y][ps_x] <= 100)
                                || (-map_dynamic[ps_y][ps_x] >= 1 && -map_dynamic[ps_y][ps_x] <= 100)
                                || (map_dynamic[ps_y][ps_x] >= 1001 && map_dynamic[ps_y][ps_x] <= 1200)) {
                            int armor;
                            if (map_dynamic[ps_y][ps_x] > 100) {
                                armor = 0;
                            } else if (map_dynamic[ps_y][ps_x] > 0) {
                                armor = un_data[2][un[map_dynamic[ps_y][ps_x] + 2323]];
                            } else {
                                armor = bu_armor[(-map_dynamic[ps_y][ps_x] - 1) / 50];
                            }
                            // The centre cell takes 12/12 of the damage and the eight neighbours
                            // take misc_data[47+type]/12 of it. The floor of 1 is applied after
                            // scaling, so every object in range is hit.
                            generateShotImpact(map_dynamic[ps_y][ps_x], fire_subj[j], fire_type[j],
                                    Math.max(Math.min(fire_data[0][fire_type[j]] * (10 - armor) / 10,
                                            fire_data[0][fire_type[j]] - armor)
                                    * (ps_x == fire_x[j] && ps_y == fire_y[j]
                                            ? 12
                                            : misc_data[misc_data_off[47] + fire_type[j]])
                                        / 12, // also damage other objects in dist=1
                                        1),
                                    ps_x, ps_y);
                        }
                    }
                }

                // Cell values 121..123 explode with kind 0..2, and the cell is then cleared so it
                // can go off only once.
                if (map_dynamic[fire_y[j]][fire_x[j]] >= 121
                        && map_dynamic[fire_y[j]][fire_x[j]] <= 123) {
                    explosion = map_dynamic[fire_y[j]][fire_x[j]] - 121;
                    explode(fire_x[j], fire_y[j]);
                    map_dynamic[fire_y[j]][fire_x[j]] = 0;
                }
                setBoom(fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], b_type);

            } else if ((fire_obj[j] > 100
                    || fire_obj_add_id[j] == (fire_obj[j] > 0 ? un[fire_obj[j] + 3030] : un[-fire_obj[j] + 5858]))) {
                if (b_type >= 45 && b_type < 51) {
                    setBoom(un[fire_obj[j] + 0], un[fire_obj[j] + 101],
                            un[fire_obj[j] + 202], un[fire_obj[j]
                            + 303], b_type);
                } else {
                    setBoom(fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], b_type);
                }
                int armor;
                if (fire_obj[j] > 100) {
                    armor = 0;
                } else if (fire_obj[j] > 0) {
                    armor = un_data[2][un[fire_obj[j] + 2323]];
                } else {
                    armor = bu_armor[(-fire_obj[j] - 1) / 50];

                }
                generateShotImpact(fire_obj[j], fire_subj[j], fire_type[j],
                        Math.max(Math.min(fire_data[0][fire_type[j]] * (10 - armor) / 10,
                                fire_data[0][fire_type[j]] - armor), 1),
                        fire_x[j], fire_y[j]);
            }
        }
        fire_obj[j] = 0;
    }

}
