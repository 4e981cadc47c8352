package com.dorredex.artofwar2.s0.talvetro.tnb;
import java.util.Random;

public class Ai {

    private int a;
    private int b;
    int explosion;
    int fire_count;
    int fire_from;
    private int i;
    private int j;
    private int k;

    byte map_h;
    byte map_w;

    int pp_i;
    int pp_j;

    Random rand_;

    byte scr_h_curr;
    byte scr_x;
    byte scr_y;

    byte[] fire_x;
    byte[] fire_y;
    byte[] fire_dx;
    byte[] fire_dy;
    byte[] fire_subj;
    byte[] fire_obj;
    byte[] fire_obj_add_id;
    byte[] fire_vel_x;
    byte[] fire_vel_y;
    byte[] fire_orient;
    byte[] fire_step;
    byte[] fire_length;
    byte[] fire_height;
    byte[] fire_type;
    byte[][][] fire_trace;

    byte[] bu_armor;
    int[] gai_attack_wait_tick;

    private byte[] anim_booms;
    private byte[] fire_boom;

    GreatCanvas canv;

    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private byte[] un;
    private byte[][] un_data;
    private byte[][] fire_data;
    private short[][] map_dynamic;
    private byte[] iphone_shot_sound;

    void checkRallyPoint() {
        if (un[pp_j + 4646] >= 0) {
            // Point n is stored at n*202 + 3535 for x and + 3636 for y, a pair of 101-entry
            // blocks.
            int dx = un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j] - un[pp_j + 0];
            int dy = un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j] - un[pp_j + 101];
            // Advance when within 15 cells both ways and the 31x31 table at offset 4 gives at most
            // 5 after >> 3. gai_clan units at the point three before the end also wait for
            // gai_attack_wait_tick.
            if ((dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15) && ((misc_data[misc_data_off[4] + (
                    (dy + 15) * 31) + dx + 15] & 0xff) >> 3) <= 5 && (pp_i != canv.gai_clan || un[pp_j + 4646] != un[pp_j + 4545] - 3 || gai_attack_wait_tick[un[pp_j + 4848]] <= canv.global_tick)) {
                un[pp_j + 4646]++;
            }
        } else {
            // A negative index moves to point 0 on the first call.
            un[pp_j + 4646]++;
        }

        if (un[pp_j + 4646] >= un[pp_j + 4545]) {
            un[pp_j + 4545] = 0;
        } else {
            un[pp_j + 1717] = un[un[pp_j + 4646] * 101 * 2 + 3535 + pp_j];
            un[pp_j + 1818] = un[un[pp_j + 4646] * 101 * 2 + 3636 + pp_j];

            un[pp_j + 707] = un[pp_j + 404];
            un[pp_j + 1111] = 0;
            un[pp_j + 1515] = (pp_i == canv.gai_clan ? ((byte) (0)) : ((byte) (1)));
        }
    }

    void rotateUnit(int part) {
        if (misc_data[misc_data_off[32] + (
                un[pp_j + 2323] * 3) + part] <= 0) {
            un[part * 101 + 404 + pp_j] = un[part * 101 + 707 + pp_j];
        } else {
            // Adding pp_j staggers turning ticks across units. The step comes from offset 33
            // indexed by target - current + 7, then masked to 8 directions.
            if ((canv.global_tick + pp_j) % misc_data[misc_data_off[32] + (
                    un[pp_j + 2323] * 3) + part] == 0) {
                un[part * 101 + 404 + pp_j] = (byte) (un[part * 101 + 404 + pp_j]
                        + misc_data[misc_data_off[33] + 7 + un[part * 101 + 707 + pp_j] - un[part * 101 + 404 + pp_j]] & 7);
            }
        }
        // For types in mask 0x403f below 14 with +1414 at 0, turning a part also turns the body.
        if (part > 0 && ((1 << un[pp_j + 2323]) & 0x403f) != 0 && un[pp_j + 1414] == 0 && un[pp_j + 2323] < 14) {
            un[pp_j + 707] = (un[pp_j + 404] = un[part * 101 + 404 + pp_j]);
        }
    }

    void setSiegeMode(boolean forced) {
        if (forced) {
            un[pp_j + 1717] = un[pp_j + 0];
            un[pp_j + 1818] = un[pp_j + 101];
            un[pp_j + 1919] = 0;
            un[pp_j + 4545] = 0;
        }
        un[pp_j + 1111] = (un[pp_j + 2020] = (un[pp_j + 2121] = (un[pp_j + 2222] = (byte) (0))));
        un[pp_j + 1515] = 0;
        un[pp_j + 1414] = 0;
        un[pp_j + 2828] &= 0xf8;
        un[pp_j + 2929] |= 0x40;
        // 16447 is the same type mask as 0x403f in rotateUnit.
        if (((16447 >> un[pp_j + 2323]) & 1) == 0) {
            un[pp_j + 707] = 0;
        }
    }

    void generateShot(int x,
                      int y,
                      int dx,
                      int dy,
                      int un_obj,
                      int un_subj,
                      int f_type,
                      byte obj_add_id,
                      int f_height,
                      int fire_index) {
        // A shot is made only if obj_add_id matches the id stored for the target; targets above
        // 100 skip the check.
        if (un_obj > 100 || obj_add_id == (un_obj > 0 ? un[un_obj + 3030] : un[-un_obj + 5858])) {
            int fire_to;

            if (fire_index < 0) {
                // A new shot goes after the last live one. A given fire_index overwrites that slot
                // in place and leaves fire_count unchanged.
                fire_to = (fire_from + fire_count) % 400;
            } else {
                fire_to = fire_index;
            }

            // Above 100 the shot aims at the shooter's +1717/+1818 cell; negative targets read
            // building fields.
            int gs_dx = (un_obj > 0 ? (un_obj > 100 ? un[un_subj + 1717] : un[un_obj + 0])
                    : un[-un_obj + 5252]) - x, gs_dy = (un_obj > 0 ? (un_obj > 100 ? un[un_subj + 1818] : un[un_obj + 101])
                    : un[-un_obj + 5353]) - y, gs_i;
            // For these shooter types a target within one cell is aimed at twice the distance, and
            // zero distance becomes 2 on x, so the direction is never zero.
            if (((0x10000 & (1 << un[un_subj + 2323])) != 0)) {
                if (Math.abs(gs_dx) <= 1 && Math.abs(gs_dy) <= 1) {
                    gs_dx *= 2;
                    gs_dy *= 2;
                }
                if (gs_dx == 0 && gs_dy == 0) {
                    gs_dx = 2;
                }
            }

            if (canv.PORT_DOUBLE_PAINT) {
                fire_length[fire_to] = (byte) (2 * misc_data[misc_data_off[5]
                        + (Math.abs(gs_dy) * 21) + Math.abs(gs_dx)] / misc_data[misc_data_off[38] + f_type]);
            } else {
                fire_length[fire_to] = (byte) (misc_data[misc_data_off[5]
                        + (Math.abs(gs_dy) * 21) + Math.abs(gs_dx)] / misc_data[misc_data_off[38] + f_type]);
            }

            // Cell distance becomes sub-units, plus the target's offset, minus the start offset.
            // For buildings the aim point is a per-building base plus a position-derived term
            // modulo a per-building range, so shooters hit different spots.
            gs_dx = (gs_dx * 30) + (un_obj > 0 ? (un_obj > 100 ? 0
                    : (int) (un[un_obj + 202]))
                    : misc_data[misc_data_off[63] + (un[-un_obj + 5656] * 4)] + (((x * 7) + (y * 5) + (un_subj * 10))
                    % misc_data[misc_data_off[63] + (un[-un_obj + 5656] * 4) + 2])) - dx;
            gs_dy = (gs_dy * 20) + (un_obj > 0 ? (un_obj > 100 ? 0
                    : (int) (un[un_obj + 303]))
                    : misc_data[misc_data_off[63] + (un[-un_obj + 5656] * 4) + 1]
                    + (((x * 10) + (y * 7) + (un_subj * 5))
                    % misc_data[misc_data_off[63] + (un[-un_obj + 5656] * 4) + 3])) - dy;

            fire_orient[fire_to] = getFireOrient(gs_dx,
                    gs_dy,
                    misc_data[misc_data_off[51] + misc_data[misc_data_off[48] + f_type]]);
            // The + 1 avoids dividing by zero for a zero-length shot.
            fire_vel_x[fire_to] = (byte) (gs_dx / (fire_length[fire_to] + 1));
            fire_vel_y[fire_to] = (byte) (gs_dy / (fire_length[fire_to] + 1));

            if (f_type == 10) {
                if (canv.PORT_DOUBLE_PAINT) {
                    fire_length[fire_to] /= 2;
                }
                // Velocity is divided by an even step count clamped to 2..6, then clamped to ±15
                // and ±10, half a cell each way.
                fire_vel_x[fire_to] = (byte) putInConstraints(gs_dx / putInConstraints((fire_length[fire_to] + 1) & 0xfe, 2, 6), -15, 15);
                fire_vel_y[fire_to] = (byte) putInConstraints(gs_dy / putInConstraints((fire_length[fire_to] + 1) & 0xfe, 2, 6), -10, 10);
                fire_length[fire_to] = (byte) (canv.arr_i_short[6][59]
                        - canv.arr_i_short[5][59] + 1);
            }

            fire_obj[fire_to] = (byte) un_obj;
            fire_obj_add_id[fire_to] = obj_add_id;

            fire_subj[fire_to] = (byte) un_subj;

            if (misc_data[misc_data_off[39] + f_type] != 0) {
                // With spread s the random r is 0..2s-1, so velocity shifts by r - s. Example s =
                // 3: -3..2.
                fire_vel_x[fire_to] -= misc_data[misc_data_off[39] + f_type]
                        - ((rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[39] + f_type] * 2));

                fire_vel_y[fire_to] -= misc_data[misc_data_off[39] + f_type]
                        - ((rand_.nextInt() & 0xFFFF) % (misc_data[misc_data_off[39] + f_type] * 2));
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
                    for (gs_i = 0; gs_i < 4; gs_i++) {
                        fire_trace[1][gs_i][fire_to] = fire_trace[0][gs_i][fire_to] = 0;
                    }
                }

                fire_count++;

                // The shot ring buffer is full: drop the oldest shot
                if (fire_count > 400) {
                    // When full, fire_to equals fire_from, so the new shot has already overwritten
                    // the oldest; moving fire_from by one keeps the count at 400.
                    fire_count = 400;

                    fire_from = (fire_from + 1) % 400;
                }
            }

            if (x >= scr_x && y >= scr_y && x < scr_x + 8 && y < scr_y + scr_h_curr) {
                byte sound = iphone_shot_sound[f_type];
            }
        }
    }

    byte getFireOrient(int gs_dx, int gs_dy, byte fire_divide) {
        int gs_tan;

        if (gs_dx != 0) {
            // Slope scaled by 1000 to stay in integers; it is compared against cycle ascending
            // thresholds from mish_data.
            gs_tan = (gs_dy * 1000) / gs_dx;
        } else {
            // With dx 0 the slope dy*10000 exceeds in size any dy*1000/dx with |dx| of at least 1.
            gs_tan = gs_dy * 10000;
        }

        int f_orient = 0;

        int cycle = 16 >> fire_divide;

        if (gs_dx >= 0) {
            while (f_orient < cycle && gs_tan > mish_data[mish_data_off[0 + fire_divide] + f_orient]) {
                f_orient++;
            }
        } else {
            for (f_orient = cycle; f_orient < cycle << 1
                    && gs_tan > mish_data[mish_data_off[0 + fire_divide] + f_orient - cycle]; f_orient++) {
            }
        }

        // cycle is a power of two, so the mask wraps index 2*cycle, reached by a leftward shot
        // past every threshold, back to 0. With fire_divide 0 there are 32 orientations.
        return (byte) (((cycle << 1) - 1) & f_orient);
    }

    void processShots(boolean first_time) {
        boolean first_set = true;
        int gs_i;

        k = 0;

        for (i = 0; i < fire_count; i++) {
            j = (fire_from + i) % 400;

            if (fire_obj[j] == 0) {
                if (first_set) {
                    k++;
                }
                continue;
            }

            // Type 10 shots step only on first_time passes; other types step on every pass.
            if ((fire_type[j] != 10) || (first_time)) {
                fire_step[j]++;
            }

            if ((fire_type[j] != 10) || (fire_step[j] <= 6 && first_time)) {
                fire_dx[j] += fire_vel_x[j];
                fire_dy[j] += fire_vel_y[j];

                if (misc_data[misc_data_off[48] + fire_type[j]] == 2) {
                    for (gs_i = 3; gs_i > 0; gs_i--) {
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

                // Move whole cells out of the sub-cell offset
                a = ((fire_dx[j] + 3000 + 15) / 30) - 100;
                b = ((fire_dy[j] + 2000 + 10) / 20) - 100;

                // Cells are 30 sub-units across and 20 down. Adding 100 whole cells before
                // dividing keeps the numerator positive, so the division rounds to the nearest
                // cell instead of toward zero. Example: dx 16 gives 3031/30 = 101, so a = 1 and dx
                // becomes -14; dx -16 gives 2999/30 = 99, so a = -1 and dx becomes 14. Afterwards
                // dx stays in -15..14 and dy in -10..9.
                fire_x[j] += a;
                fire_y[j] += b;
                fire_dx[j] -= a * 30;
                fire_dy[j] -= b * 20;
            }

            // A shot that leaves the map is dropped without any impact.
            if (fire_x[j] >= 0 && fire_y[j] >= 0 && fire_x[j] < map_w && fire_y[j] < map_h
               ) {
                // A type 10 shot moves only for its first 6 steps on first_time passes and tests
                // its cell on even steps, skipping units whose (id - 1) / 50 equals own_clan.
                if (fire_type[j] == 10 && first_time && fire_step[j] <= 6
                    && (fire_step[j] & 1) == 0
                    && ((map_dynamic[fire_y[j]][fire_x[j]] < 1
                        || map_dynamic[fire_y[j]][fire_x[j]]
                                > 100)
                        || ((map_dynamic[fire_y[j]][fire_x[j]] - 1)
                                / 50) != canv.own_clan)) {
                    // Units in the 16447 type mask get their own +1616 value passed as the amount.
                    if (map_dynamic[fire_y[j]][fire_x[j]] >= 1
                        && map_dynamic[fire_y[j]][fire_x[j]]
                                <= 100
                        && (1 << un[map_dynamic[fire_y[j]][fire_x[j]]
                                    + 2323] & 16447)
                                != 0) {
                        generateShotImpact(map_dynamic[fire_y[j]][fire_x[j]],
                            fire_subj[j],
                            fire_type[j],
                            un[map_dynamic[fire_y[j]][fire_x[j]] + 1616],
                            fire_x[j],
                            fire_y[j]);
                    } else if ((map_dynamic[fire_y[j]][fire_x[j]] >= 1
                                && map_dynamic[fire_y[j]][fire_x[j]]
                                        <= 100)
                               || ((-map_dynamic[fire_y[j]][fire_x[j]]
                                            >= 1
                                    && -map_dynamic[fire_y[j]][fire_x[j]]
                                            <= 100)
                                || ((map_dynamic[fire_y[j]][fire_x[j]]
                                            >= 1001
                                    && map_dynamic[fire_y[j]][fire_x[j]]
                                            <= 1200)))) {
                        int armor;

                        if (map_dynamic[fire_y[j]][fire_x[j]]
                                > 100) {
                            armor = 0;
                        } else if (map_dynamic[fire_y[j]][fire_x[j]] > 0) {
                            armor = un_data[2][un[map_dynamic[fire_y[j]][fire_x[j]]
                                    + 2323]];
                        } else {
                            // Building armor is indexed per block of 50 ids, the same grouping
                            // used for the clan check on units.
                            armor = bu_armor[(-map_dynamic[fire_y[j]][fire_x[j]] - 1)
                                    / 50];
                        }

                        // Damage is the smaller of a 10% cut per armor point and a flat armor
                        // subtraction, never below 1. Example: damage 20, armor 3 gives min(14,
                        // 17) = 14; damage 5, armor 3 gives min(3, 2) = 2.
                        generateShotImpact(map_dynamic[fire_y[j]][fire_x[j]],
                            fire_subj[j],
                            fire_type[j],
                            Math.max(Math.min((fire_data[0][fire_type[j]] * (10 - armor)) / 10,
                                fire_data[0][fire_type[j]] - armor),
                                1),
                            fire_x[j],
                            fire_y[j]);
                    }
                }

                // The shot ends once fire_step passes fire_length, so it lives fire_length + 1
                // steps.
                if (fire_step[j] > fire_length[j]) {
                    if (first_set) {
                        k++;
                    }

                    processShots1();
                } else {
                    first_set = false;
                }
            } else {
                if (first_set) {
                    k++;
                }

                fire_obj[j] = 0;
            }
        }

        // Only the run of finished slots at the front of the ring, counted in k while first_set
        // holds, is released. A finished shot behind a live one stays as a slot with fire_obj 0
        // until the shots ahead of it end.
        fire_from = (fire_from + k) % 400;
        fire_count -= k;
    }

    /**
     * Resolves the shot in slot j, which processShots sets; always frees the slot.
     */
    void processShots1() {
        int b_type;
        int ps_x;
        int ps_y;

        if (fire_type[j] != 10) {
            // b_type 1: a single-target shot whose unit has +1616 at or below 0 or lies outside
            // the per-type box at offset 56; 2: a building or a unit in the 16447 mask; else 0.
            if (misc_data[misc_data_off[47] + fire_type[j]] == 0 && fire_obj[j] > 0
                && fire_obj[j] <= 100
                && (un[fire_obj[j] + 1616] <= 0
                    || (Math.abs((un[fire_obj[j] + 0] - fire_x[j]) * 30
                                    + un[fire_obj[j] + 202] - fire_dx[j])
                                > misc_data[misc_data_off[56] + (un[fire_obj[j] + 2323]
                                        * 2)]
                            || Math.abs((un[fire_obj[j] + 101] - fire_y[j]) * 20
                                            + un[fire_obj[j] + 303] - fire_dy[j])
                                    > misc_data[misc_data_off[56] + (un[fire_obj[j] + 2323] * 2) + 1]))) {
                b_type = 1;
            } else if (fire_obj[j] >= 0 && fire_obj[j] <= 100
                       && (fire_obj[j] <= 0 || (1 << un[fire_obj[j] + 2323] & 16447) != 0)) {
                b_type = 2;
            } else {
                b_type = 0;
            }

            // Random animation in [anim_booms[n], anim_booms[n+1]); that range must not be empty
            // or % divides by zero. The & 0xFFFF keeps the value non-negative.
            b_type = anim_booms[fire_boom[(fire_type[j] * 3) + b_type]]
                    + (rand_.nextInt() & 0xFFFF) % (anim_booms[fire_boom[(fire_type[j] * 3) + b_type] + 1]
                    - anim_booms[fire_boom[(fire_type[j] * 3) + b_type]]);

            if ((misc_data[misc_data_off[47] + fire_type[j]] != 0)) {
                if (map_dynamic[fire_y[j]][fire_x[j]] >= 0
                    && (map_dynamic[fire_y[j]][fire_x[j]] < 124
                        || map_dynamic[fire_y[j]][fire_x[j]] == 127)) {
                    setFunnelWide(fire_x[j], fire_y[j]);
                }
                for (ps_y = Math.max(fire_y[j] - 1, 0); ps_y <= Math
                        .min(fire_y[j] + 1, map_h - 1); ps_y++) {
                    for (ps_x = Math.max(fire_x[j] - 1, 0); ps_x <= Math
                            .min(fire_x[j] + 1, map_w - 1); ps_x++) {
                        if ((map_dynamic[ps_y][ps_x] >= 1 && map_dynamic[ps_y][ps_x]
                                <= 100)
                            || ((-map_dynamic[ps_y][ps_x] >= 1)
                                && (-map_dynamic[ps_y][ps_x] <= 100)
                                || (map_dynamic[ps_y][ps_x] >= 1001
                                    && map_dynamic[ps_y][ps_x] <= 1200))) {
                            int armor;

                            if (map_dynamic[ps_y][ps_x] > 100) {
                                armor = 0;
                            } else if (map_dynamic[ps_y][ps_x] > 0) {
                                armor = un_data[2][un[map_dynamic[ps_y][ps_x] + 2323]];
                            } else {
                                armor = bu_armor[(-map_dynamic[ps_y][ps_x] - 1)
                                        / 50];
                            }

                            // The centre cell takes full damage (12/12), neighbours take the
                            // per-type share out of 12. The minimum of 1 applies after scaling.
                            // Example: 14 with share 6 gives 7.
                            generateShotImpact(map_dynamic[ps_y][ps_x],
                                fire_subj[j],
                                fire_type[j],
                                Math.max(Math.min(
                                    (fire_data[0][fire_type[j]] * (10 - armor)) / 10,
                                    fire_data[0][fire_type[j]] - armor)
                                        * (ps_x == fire_x[j]
                                        && ps_y == fire_y[j] ? (byte) 12
                                        : misc_data[misc_data_off[47]
                                                + fire_type[j]]) / 12,
                                    1),
                                ps_x,
                                ps_y);
                        }
                    }
                }
                // Values 121..123 give explosion 0..2; the cell is cleared so it explodes only
                // once.
                if (map_dynamic[fire_y[j]][fire_x[j]] >= 121
                    && map_dynamic[fire_y[j]][fire_x[j]] <= 121 + 2) {
                    explosion = map_dynamic[fire_y[j]][fire_x[j]]
                                - 121;
                    explode(fire_x[j], fire_y[j]);
                    map_dynamic[fire_y[j]][fire_x[j]] = 0;
                }
                setBoom(fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], b_type);
            } else if (fire_obj[j] > 100
                       || fire_obj_add_id[j] == (fire_obj[j] > 0 ? un[fire_obj[j] + 3030] : un[-fire_obj[j] + 5858])) {
                // Booms 45..50 are drawn at the target unit's position, not where the shot ended.
                if (b_type >= 45 && b_type < 51) {
                    setBoom(un[fire_obj[j] + 0],
                        un[fire_obj[j] + 101],
                        un[fire_obj[j] + 202],
                        un[fire_obj[j] + 303],
                        b_type);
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

                generateShotImpact(fire_obj[j],
                    fire_subj[j],
                    fire_type[j],
                    Math.max(Math.min((fire_data[0][fire_type[j]] * (10 - armor)) / 10,
                        fire_data[0][fire_type[j]] - armor),
                        1),
                    fire_x[j],
                    fire_y[j]);
            }
        }

        fire_obj[j] = 0;
    }

}
