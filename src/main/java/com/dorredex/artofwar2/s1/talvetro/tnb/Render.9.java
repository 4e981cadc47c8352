package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

/**
 * Draws the map view in 30 x 20 pixel cells, 16 columns from ai.scr_x and ai.scr_h_curr rows from
 * ai.scr_y. map_dynamic codes: 1..100 units, -100..-1 bu cells, 1001..1200 walls, other values
 * from 128 up index location at value - 128.
 */
public class Render {
    Ai ai;
    byte buf_cur;
    byte cur_bu;
    short cur_dyn;
    short cur_dyn_sel_anim;
    byte cur_dyn_tick;
    int dyn_dx;
    int dyn_dy;
    int life_type;
    int life_w;
    int life_x;
    int life_y;
    short[] location;
    short[] location_off;
    short panel_curr;
    byte[] create_curr = new byte[6];
    byte[] wall_obj = new byte[2];
    byte[] building_radius = new byte[2];
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private Graphics[] buf_g;
    private byte[] un;
    private byte[][] booms;
    private byte[][] map_boom;
    private short[][] map_dynamic;

    void renderMain() {
        int i;
        // The scan starts 4 columns left and 4 rows above the screen. Objects anchored off-screen
        // can then still reach renderCell when their footprint extends into view. Units, fire and
        // overlays are held to a one-cell margin below.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 16 + 1; x++) {
                    if (x >= 0 && x < ai.map_w) {
                        // 0 = visible, 1 = explored but out of sight, 2 = unexplored
                        int fog_curr = 0;
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 16 + 1
                                && y < ai.scr_y + ai.scr_h_curr + 1) {
                            // Fog bits pack 32 columns per int: column x is bit (x & 31) of word x
                            // >> 5, e.g. x = 37 is bit 5 of word 1. PORT_FOG below 2 reads
                            // dark_fog, 2 reads dark_fog_cast (which never yields 1), and 3 and up
                            // treats every cell as visible.
                            if (canv.PORT_FOG < 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0
                                    || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG < 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 1;
                            } else {
                                fog_curr = 0;
                            }
                            if (canv.PORT_FOG < 3 && fog_curr == 0) {}
                        }
                        // Units are drawn only when visible and within one cell of the screen.
                        // Every other code goes through renderCell on layer 1.
                        if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) {
                            if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 16 + 1
                                    && y < ai.scr_y + ai.scr_h_curr + 1 && (canv.PORT_FOG >= 3 || fog_curr == 0)) {
                                renderUnit(map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                            }
                        } else {
                            renderCell(x, y, 1);
                        }
                        if ((canv.PORT_FOG >= 3 || fog_curr < 2) && x >= ai.scr_x - 3 && y >= ai.scr_y - 2
                                && x < ai.scr_x + 16 && y < ai.scr_y + ai.scr_h_curr) {
                            // booms of a cell are chained through booms[6]
                            for (i = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; i >= 0; i = booms[6][i]) {
                                byte boom_anim = booms[0][i];
                                int cell_px = (x - ai.scr_x) * 30;
                                int boom_x = booms[4][i] + cell_px;
                                int cell_py = (y - ai.scr_y) * 20;
                                renderAnimation(boom_anim, boom_x, booms[5][i] + cell_py, booms[1][i], -1);
                            }
                        }
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 16 + 1
                                && y < ai.scr_y + ai.scr_h_curr + 1) {
                            if ((canv.PORT_FOG >= 3 || fog_curr == 0) && x >= ai.scr_x - 1 && y >= ai.scr_y - 1
                                    && x <= ai.scr_x + 16 && y <= ai.scr_y + ai.scr_h_curr) {
                                renderFire(x - ai.scr_x, y - ai.scr_y);
                            }
                            if (panel_curr == 135 && un[-cur_dyn + 6161] == x && un[-cur_dyn + 6262] == y) {
                                renderSprite(1830, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                            // Explored cells that are out of sight get overlay sprite 1852 +
                            // PORT_FOG.
                            if (canv.PORT_FOG < 2 && fog_curr == 1) {
                                renderSprite(canv.PORT_FOG + 1852, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }
            }
        }
        if (cur_bu >= 0) {
            // 65280 is 0x00FF00.
            buf_g[buf_cur].setColor(65280);
            // own_clan owns slots own_clan * 50 + 1 to (own_clan + 1) * 50, e.g. clan 1 is
            // 51..100. renderCell1 uses the inverse, (id - 1) / 50.
            for (i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50; i++) {
                // (v + 1 & 0xff) > 1 rejects exactly the byte values 0 and -1.
                if ((un[i + 5454] + 1 & 0xff) > 1 && (un[i + 6060] & 1) == 0
                        && misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                    // 20 segments join consecutive points of the mish_data table at offset 8,
                    // scaled by building_radius / 20 and centred half a cell in. j = 19 reads
                    // entries up to index 41, so the table needs 21 points.
                    for (int j = 0; j < 20; j++) {
                        Graphics graphics = buf_g[buf_cur];
                        int center_x1 = dyn_dx + 15 + (un[i + 5252] - ai.scr_x) * 30;
                        int x1 = mish_data[mish_data_off[8] + j * 2] * building_radius[canv.own_clan] / 20 + center_x1;
                        int center_y1 = dyn_dy + 10 + (un[i + 5353] - ai.scr_y) * 20;
                        int y1 = mish_data[mish_data_off[8] + j * 2 + 1] * building_radius[canv.own_clan] / 20 + center_y1;
                        int center_x2 = dyn_dx + 15 + (un[i + 5252] - ai.scr_x) * 30;
                        int x2 = mish_data[mish_data_off[8] + j * 2 + 2] * building_radius[canv.own_clan] / 20 + center_x2;
                        int center_y2 = dyn_dy + 10 + (un[i + 5353] - ai.scr_y) * 20;
                        drawLine(graphics, x1, y1, x2,
                                mish_data[mish_data_off[8] + j * 2 + 3] * building_radius[canv.own_clan] / 20 + center_y2);
                    }
                }
            }
        }
        if (canv.PORT_FOG < 3) {
            renderFog();
        }
    }

    /**
     * Paints unexplored cells black, merging each horizontal run into one fillRect.
     */
    void renderFog() {
        boolean fog_to_draw = false;
        int fog_x = 0;
        int y;
        for (y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 16 + 1; x++) {
                    if (x >= 0) {
                        if (x >= ai.map_w) {
                            if (fog_to_draw) {
                                // A run reaching the map's right edge covers fog_x through x, e.g.
                                // fog_x 10 and x 12 give 3 cells, 90 px.
                                int cells_count = x - fog_x + 1;
                                buf_g[buf_cur].setColor(0);
                                Graphics graphics = buf_g[buf_cur];
                                int base_x = dyn_dx + 15;
                                int rect_x = (fog_x - ai.scr_x) * 30 + base_x;
                                int base_y = dyn_dy + 10;
                                fillRect(graphics, rect_x, (y - ai.scr_y) * 20 + base_y, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        } else {
                            int fog_curr;
                            if (canv.PORT_FOG < 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0
                                    || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG < 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) == 0) {
                                fog_curr = 1;
                            } else {
                                fog_curr = 0;
                            }
                            if (fog_curr == 2 && !fog_to_draw) {
                                fog_to_draw = true;
                                fog_x = x;
                            }
                            // A run ends at the first explored cell, or at the last screen column
                            // (x == scr_x + 16), where that cell is included. Runs therefore never
                            // carry into the next row.
                            if ((fog_curr < 2 || x + 1 >= ai.scr_x + 16 + 1) && fog_to_draw) {
                                int cells_count = x - fog_x + (fog_curr == 2 ? 1 : 0);
                                buf_g[buf_cur].setColor(0);
                                Graphics graphics = buf_g[buf_cur];
                                int base_x = dyn_dx + 15;
                                int rect_x = (fog_x - ai.scr_x) * 30 + base_x;
                                int base_y = dyn_dy + 10;
                                fillRect(graphics, rect_x, (y - ai.scr_y) * 20 + base_y, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        }
                    }
                }
            }
        }
        if (canv.PORT_FOG == 0) {
            // edge sprite on unexplored cells bordering explored ones
            for (y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 16 + 1; x++) {
                        // Each neighbour test is bounds-guarded, so map edges never index outside
                        // dark_fog.
                        if (x >= 0 && x < ai.map_w && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0 && (x > 0
                                && (canv.dark_fog[0][x - 1 >> 5][y] >> (x - 1 & 0x1f) & 1) != 0
                                || x < ai.map_w - 1 && (canv.dark_fog[0][x + 1 >> 5][y] >> (x + 1 & 0x1f) & 1) != 0
                                || y > 0 && (canv.dark_fog[0][x >> 5][y - 1] >> (x & 0x1f) & 1) != 0
                                || y < ai.map_h - 1 && (canv.dark_fog[0][x >> 5][y + 1] >> (x & 0x1f) & 1) != 0)) {
                            renderSprite(1851, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                        }
                    }
                }
            }
        }
    }

    void renderCell(int x, int y, int layer) {
        boolean is_bu;
        if (-map_dynamic[y][x] >= 1 && -map_dynamic[y][x] <= 100) {
            is_bu = true;
        } else {
            is_bu = false;
        }
        boolean is_wall;
        // Walls also satisfy >= 128, so is_wall must be tested before is_obj in the branches
        // below.
        if (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
            is_wall = true;
        } else {
            is_wall = false;
        }
        boolean is_obj;
        if (map_dynamic[y][x] >= 128) {
            is_obj = true;
        } else {
            is_obj = false;
        }
        int obj_type;
        if (is_bu) {
            obj_type = un[-map_dynamic[y][x] + 5656];
        } else if (is_wall) {
            // (v - 1001) % 100 / 50 gives 0 or 1, e.g. 1075 gives 16 and 1120 gives 15.
            obj_type = (map_dynamic[y][x] - 1001) % 100 / 50 + 15;
        } else if (is_obj && map_dynamic[y][x] - 128 >= location_off[14]) {
            obj_type = location[map_dynamic[y][x] - 128];
        } else {
            obj_type = -1;
        }
        boolean dark_fogged;
        if (layer == 1 && (canv.PORT_FOG < 2 && (canv.dark_fog[0][x >> 5][y] >> (x & 0x1f) & 1) == 0
                || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) == 0)) {
            dark_fogged = true;
        } else {
            dark_fogged = false;
        }
        // A cell is drawn if it lies within the screen margin, or if the object's footprint
        // (arr_i_byte[18] columns, [19] rows) reaches the screen.
        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && y < ai.scr_y + ai.scr_h_curr + 1 || obj_type >= 0
                && x >= ai.scr_x - canv.arr_i_byte[18][obj_type] && y > ai.scr_y - canv.arr_i_byte[19][obj_type]) {
            if (dark_fogged) {
                // Fogged walls and cells without a type never draw.
                if (obj_type < 0 || is_wall) {
                    return;
                }
                // skip only if every cell covered by the object is unexplored
                for (int i = 0; i < canv.arr_i_byte[18][obj_type] && dark_fogged; i++) {
                    int j;
                    // On layer 1 the row above is checked too, except on row 0.
                    if (y > 0) {
                        j = -layer;
                    } else {
                        j = 0;
                    }
                    for (; j < canv.arr_i_byte[19][obj_type] && dark_fogged; j++) {
                        if (canv.PORT_FOG < 2 && (canv.dark_fog[0][x + i >> 5][y + j] >> (x + i & 0x1f) & 1) == 0
                                || canv.PORT_FOG == 2
                                && (canv.dark_fog_cast[x + i >> 5][y + j] >> (x + i & 0x1f) & 1) == 0) {
                            dark_fogged = true;
                        } else {
                            dark_fogged = false;
                        }
                    }
                }
                if (dark_fogged) {
                    return;
                }
            }
            if (is_bu) {
                if (canv.PORT_FOG < 2 && (canv.dark_fog[1][x >> 5][y] >> (x & 0x1f) & 1) != 0
                        || canv.PORT_FOG == 2 && (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f) & 1) != 0
                        || canv.PORT_FOG > 2) {
                    // Bit 2 of un[id + 6060] marks the body as drawn, so later cells with the same
                    // id skip it. At the anchor cell on layer 0 the draw is left to renderCell1.
                    if ((un[-map_dynamic[y][x] + 6060] & 2) == 0
                            && (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || layer != 0)) {
                        // The body goes into buffer 0 from the anchor cell (un[id + 6363], un[id +
                        // 6464]). buf_cur is then set back to layer, so it must equal layer on
                        // entry.
                        buf_cur = 0;
                        renderObj(obj_type, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 - dyn_dx,
                                (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 - dyn_dy, 0, -map_dynamic[y][x]);
                        buf_cur = (byte) layer;
                    }
                    un[-map_dynamic[y][x] + 6060] |= 2;
                }
                if (un[-map_dynamic[y][x] + 6363] == x && un[-map_dynamic[y][x] + 6464] == y
                        && (un[-map_dynamic[y][x] + 6060] & 2) != 0) {
                    // The anchor cell draws only once bit 2 is set by a visible cell of the same
                    // id.
                    renderCell1(x, y, layer, obj_type);
                }
            } else if (is_wall) {
                // wall_obj[0] serves 1001..1100 and wall_obj[1] serves 1101..1200. The added (v -
                // 1001) % 100 / 20 is 0..4, e.g. 1145 gives wall_obj[1] + 2.
                renderObj(wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20,
                        (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            } else if (is_obj) {
                short cell = map_dynamic[y][x];
                int obj_base = 128;
                // Codes below location_off[14] are flat sprites, drawn on layer 1 only.
                if (cell - obj_base < location_off[14]) {
                    if (layer == 1) {
                        renderSprite(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                    }
                } else {
                    renderObj(location[map_dynamic[y][x] - 128], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
                }
            }
        }
    }

    void renderCell1(int x, int y, int layer, int obj_type) {
        renderObj(obj_type, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, -map_dynamic[y][x]);
        if (layer == 1 && (un[-map_dynamic[y][x] + 5454] + 1 & 0xff) > 1) {
            int seg = 0;
            // The bar is 30 px plus 10 px per full step of 35 above 100 in misc_data[59 + type],
            // e.g. 170 gives 50 px. The same step picks frame 1863 + step below.
            int bu_c_limit = ((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 * 10 + 30;
            int el_w = canv.arr_i_byte[3][1399] & 0xff;
            // life bar
            if (cur_dyn == map_dynamic[y][x] && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan
                    || (un[-map_dynamic[y][x] + 6060] & 1) != 0) {
                renderSprite(((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 + 1863,
                        (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60);
                // (v - 1) * 3 / max gives 0..2 for v in 1..max, selecting element 1399, 1398 or
                // 1397. Bit 1 of un[id + 6060] selects 1401 instead.
                life_type = (un[-map_dynamic[y][x] + 6060] & 1) == 0
                        ? 1399 - ((un[-map_dynamic[y][x] + 5454] & 0xff) - 1) * 3
                        / (misc_data[misc_data_off[59] + obj_type] & 0xff) : 1401;
                // n is the filled width in pixels, e.g. 40 * 30 / 80 = 15. A zero divisor throws
                // ArithmeticException.
                int n = (un[-map_dynamic[y][x] + 5454] & 0xff) * bu_c_limit
                        / (misc_data[misc_data_off[59] + obj_type] & 0xff);
                life_w = el_w;
                // The bar is drawn as full segments of el_w pixels, then a final piece with life_w
                // = n % el_w.
                for (; seg < n / el_w; seg++) {
                    renderElement(life_type, life_x + life_w * seg, life_y);
                }
                life_w = n % el_w;
                renderElement(life_type, life_x + seg * el_w, life_y);
            }
            // production progress bar
            if (un[-map_dynamic[y][x] + 6868] >= 0 && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan
                    && (misc_data[misc_data_off[94] + obj_type] > 0 || obj_type == 4 || obj_type == 12)) {
                byte unit_curr;
                if (obj_type != 4 && obj_type != 12) {
                    unit_curr = ai.un_types_curr[misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2
                            + 95] + misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 96]
                            + create_curr[misc_data[misc_data_off[94] + obj_type]]] + un[-map_dynamic[y][x] + 6868]]];
                } else {
                    unit_curr = 0;
                }
                // The +5 puts this frame 5 px below the life bar's.
                renderSprite(((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 + 1863,
                        (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60 + 5);
                int n = un[-map_dynamic[y][x] + 6565] * bu_c_limit / (obj_type != 4 && obj_type != 12
                        ? misc_data[misc_data_off[42] + unit_curr]
                        * ai.bu_counter_limit[misc_data[misc_data_off[94] + obj_type]] / 10
                        : (int) un[-map_dynamic[y][x] + 6767]);
                life_w = el_w;
                int create_seg;
                for (create_seg = 0; create_seg < n / el_w; create_seg++) {
                    renderElement(1400, life_x + life_w * create_seg, life_y);
                }
                life_w = n % el_w;
                renderElement(1400, life_x + create_seg * el_w, life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                int bu_px = (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30;
                // (w - 1) * 15 and (h - 1) * 10 step half the footprint in from the anchor, e.g. w
                // = 3 gives 30 px. Adding the id to the tick puts instances at different animation
                // phases.
                int anim_x = (canv.arr_i_byte[18][obj_type] - 1) * 15 + bu_px;
                int bu_py = (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20;
                int anim_y = (canv.arr_i_byte[19][obj_type] - 1) * 10 + bu_py;
                int global_tick = canv.global_tick;
                renderAnimation(269, anim_x, anim_y, -map_dynamic[y][x] + global_tick, -1);
            }
            // selection corners
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                // The four corners sit at the anchor, column anchor + w - 1 and row anchor + h -
                // 1. A cur_dyn_tick of 0 or more animates them; a negative one draws static frames
                // cur_dyn_sel_anim..+3.
                if (cur_dyn_tick >= 0) {
                    renderAnimation(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 1,
                            (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20,
                            cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 3,
                            (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20,
                            cur_dyn_tick, -1);
                } else {
                    renderSprite(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 1,
                            (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 3,
                            (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30,
                            (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                }
            }
        }
    }
}
