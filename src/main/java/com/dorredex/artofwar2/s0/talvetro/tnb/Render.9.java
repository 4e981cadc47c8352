package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

// Draws the visible map: terrain cells, fog of war, buildings, units,
// their life and production bars, and selection marks.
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
        // Rows start 4 above and columns 4 left of the view so that wide or tall objects anchored
        // off-screen can still reach into it; units, fire and overlays are limited to the one-cell
        // margin tested below.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; x++) {
                    if (x >= 0 && x < ai.map_w) {
                        // 0 - visible, 1 - explored but not visible, 2 - unexplored
                        int fog_curr = 0;
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1
                                && y < ai.scr_y + ai.scr_h_curr + 1) {
                            // Fog bits are packed 32 cells per int: cell x is bit x & 31 of word x
                            // >> 5. A clear bit in dark_fog[0] means unexplored, and a clear bit
                            // in dark_fog[1] means not currently visible. PORT_FOG 2 uses
                            // dark_fog_cast instead, and 3 or more turns fog off.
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
                        // Values 1..100 are units, drawn only on visible cells. Everything else
                        // goes through renderCell, including buildings, which are stored as
                        // negated ids.
                        if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) {
                            if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1
                                    && y < ai.scr_y + ai.scr_h_curr + 1 && (canv.PORT_FOG >= 3 || fog_curr == 0)) {
                                renderUnit(map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                            }
                        } else {
                            renderCell(x, y, 1);
                        }
                        // These bounds keep the map_boom indices non-negative, because map_boom is
                        // indexed 3 columns and 2 rows offset from the view.
                        if ((canv.PORT_FOG >= 3 || fog_curr < 2) && x >= ai.scr_x - 3 && y >= ai.scr_y - 2
                                && x < ai.scr_x + 8 && y < ai.scr_y + ai.scr_h_curr) {
                            // booms of this cell form a linked list through booms[6]
                            for (i = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; i >= 0; i = booms[6][i]) {
                                byte boom_anim = booms[0][i];
                                int cell_x = (x - ai.scr_x) * 30;
                                int boom_x = booms[4][i] + cell_x;
                                int cell_y = (y - ai.scr_y) * 20;
                                renderAnimation(boom_anim, boom_x, booms[5][i] + cell_y, booms[1][i], -1);
                            }
                        }
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1
                                && y < ai.scr_y + ai.scr_h_curr + 1) {
                            if ((canv.PORT_FOG >= 3 || fog_curr == 0) && x >= ai.scr_x - 1 && y >= ai.scr_y - 1
                                    && x <= ai.scr_x + 8 && y <= ai.scr_y + ai.scr_h_curr) {
                                renderFire(x - ai.scr_x, y - ai.scr_y);
                            }
                            // un is indexed with -cur_dyn here, the same way building cells index
                            // it with their negated map value.
                            if (panel_curr == 135 && un[-cur_dyn + 6161] == x && un[-cur_dyn + 6262] == y) {
                                renderSprite(1830, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                            // PORT_FOG 0 and 1 pick shade sprites 1852 and 1853 for explored cells
                            // that are out of sight.
                            if (canv.PORT_FOG < 2 && fog_curr == 1) {
                                renderSprite(canv.PORT_FOG + 1852, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }
            }
        }
        if (cur_bu >= 0) {
            // outline the radius around own buildings
            buf_g[buf_cur].setColor(65280);
            // Clan c owns building slots c*50+1 .. c*50+50, which matches the (id-1)/50 ownership
            // test in renderCell1.
            for (i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50; i++) {
                // Adding 1 to the byte life and masking skips both 0 and 0xFF. Flag bit 0 also
                // skips a slot, and misc_data[94] % 3 == 0 selects the building kinds whose radius
                // is shown.
                if ((un[i + 5454] + 1 & 0xff) > 1 && (un[i + 6060] & 1) == 0
                        && misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                    // The 20 segments join 21 consecutive points from mish_data at offset 8,
                    // scaled by building_radius/20 around the cell centre (+15, +10 px). For
                    // example, a point value of 20 with radius 40 lands 40 px out.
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
        // Fog is drawn last so that the black runs cover terrain, units and booms.
        if (canv.PORT_FOG < 3) {
            renderFog();
        }
    }

    void renderFog() {
        boolean fog_to_draw = false;
        int fog_x = 0;
        int y;
        // fill runs of unexplored cells with black, row by row
        for (y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; x++) {
                    if (x >= 0) {
                        // Passing the map's right edge closes an open run and includes this one
                        // off-map cell in the black rectangle.
                        if (x >= ai.map_w) {
                            if (fog_to_draw) {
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
                            // A run also closes at the last screen column, so runs never span
                            // rows. The current cell is counted only if it is itself unexplored: a
                            // run from x=3 ended by a visible cell at x=6 covers 3 cells.
                            if ((fog_curr < 2 || x + 1 >= ai.scr_x + 8 + 1) && fog_to_draw) {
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
            // soften the border of unexplored cells next to explored ones
            for (y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; y++) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; x++) {
                        // Only unexplored cells that touch an explored one in one of four
                        // directions get the edge sprite. Neighbour checks stay inside the map.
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
            return;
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
        if (map_dynamic[y][x] >= 1001 && map_dynamic[y][x] <= 1200) {
            is_wall = true;
        } else {
            is_wall = false;
        }
        boolean is_obj;
        // This is also true for walls, so the wall test is placed before it wherever obj_type or
        // drawing is chosen.
        if (map_dynamic[y][x] >= 128) {
            is_obj = true;
        } else {
            is_obj = false;
        }
        int obj_type;
        if (is_bu) {
            obj_type = un[-map_dynamic[y][x] + 5656];
        } else if (is_wall) {
            // Walls 1001..1200 map to type 15 or 16 by which half of each hundred they fall in:
            // 1047 gives 15, 1062 gives 16, and 1147 gives 15 again.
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
        // Cells left of or above the view are still processed when an object anchored there
        // reaches into it. arr_i_byte[18] and [19] act as the footprint width and height in cells.
        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && y < ai.scr_y + ai.scr_h_curr + 1 || obj_type >= 0
                && x >= ai.scr_x - canv.arr_i_byte[18][obj_type] && y > ai.scr_y - canv.arr_i_byte[19][obj_type]) {
            if (dark_fogged) {
                if (obj_type < 0 || is_wall) {
                    return;
                }
                // skip the object only if all of its cells are unexplored
                for (int i = 0; i < canv.arr_i_byte[18][obj_type] && dark_fogged; i++) {
                    int j;
                    // dark_fogged can only be true on layer 1, so j starts at -1 and the row above
                    // is checked too. Row 0 has no row above.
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
                    if ((un[-map_dynamic[y][x] + 6060] & 2) == 0
                            && (un[-map_dynamic[y][x] + 6363] != x || un[-map_dynamic[y][x] + 6464] != y || layer != 0)) {
                        // A building's first sighting is drawn into buffer 0, so buf_cur must be
                        // restored to the caller's layer before anything else in this cell is
                        // drawn.
                        buf_cur = 0;
                        renderObj(obj_type, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 - dyn_dx,
                                (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 - dyn_dy, 0, -map_dynamic[y][x]);
                        buf_cur = (byte) layer;
                    }
                    // Bit 2 marks a building as seen. It is set only while the building is visible
                    // or fog is off. Once set, the building keeps being drawn at its anchor even
                    // after its cells become explored-but-not-visible.
                    un[-map_dynamic[y][x] + 6060] |= 2;
                }
                if (un[-map_dynamic[y][x] + 6363] == x && un[-map_dynamic[y][x] + 6464] == y
                        && (un[-map_dynamic[y][x] + 6060] & 2) != 0) {
                    renderCell1(x, y, layer, obj_type);
                }
            } else if (is_wall) {
                // map value / 1101 picks wall set 0 for 1001..1100 and set 1 for 1101..1200, and
                // the remainder adds a variant 0..4. For example, 1047 gives wall_obj[0] + 2.
                renderObj(wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20,
                        (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            } else if (is_obj) {
                short cell = map_dynamic[y][x];
                int obj_base = 128;
                // Location entries below location_off[14] are flat sprites with no footprint,
                // drawn only on layer 1. The rest are multi-cell objects.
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
            int i = 0;
            // The bar length grows in 10 px steps with max life: a max of 170 gives 70/35*10 + 30
            // = 50 px.
            int bu_c_limit = ((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 * 10 + 30;
            int el_w = canv.arr_i_byte[3][1399] & 0xff;
            // life bar
            if (cur_dyn == map_dynamic[y][x] && (-map_dynamic[y][x] - 1) / 50 == canv.own_clan
                    || (un[-map_dynamic[y][x] + 6060] & 1) != 0) {
                // The bar frame steps by the same max-life band, starting at 1863.
                renderSprite(((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 + 1863,
                        (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60);
                // The colour frame is chosen by remaining life in thirds: full life gives 1397 and
                // under a third gives 1399. Flag bit 0 forces 1401.
                life_type = (un[-map_dynamic[y][x] + 6060] & 1) == 0
                        ? 1399 - ((un[-map_dynamic[y][x] + 5454] & 0xff) - 1) * 3
                        / (misc_data[misc_data_off[59] + obj_type] & 0xff) : 1401;
                // Example: life 85 of 170 with a 50 px bar gives n = 25. With an 8 px element that
                // is 3 full elements and a 1 px piece, set through life_w = n % el_w.
                int n = (un[-map_dynamic[y][x] + 5454] & 0xff) * bu_c_limit
                        / (misc_data[misc_data_off[59] + obj_type] & 0xff);
                life_w = el_w;
                for (; i < n / el_w; i++) {
                    renderElement(life_type, life_x + life_w * i, life_y);
                }
                life_w = n % el_w;
                renderElement(life_type, life_x + i * el_w, life_y);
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
                // This bar is drawn 5 px below the life bar.
                renderSprite(((misc_data[misc_data_off[59] + obj_type] & 0xff) - 100) / 35 + 1863,
                        (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60 + 5);
                // For types 4 and 12 the production time is stored per building. Otherwise it is
                // the unit's build time times the group's counter limit, divided by 10.
                int n = un[-map_dynamic[y][x] + 6565] * bu_c_limit / (obj_type != 4 && obj_type != 12
                        ? misc_data[misc_data_off[42] + unit_curr]
                        * ai.bu_counter_limit[misc_data[misc_data_off[94] + obj_type]] / 10
                        : (int) un[-map_dynamic[y][x] + 6767]);
                life_w = el_w;
                int k;
                for (k = 0; k < n / el_w; k++) {
                    renderElement(1400, life_x + life_w * k, life_y);
                }
                life_w = n % el_w;
                renderElement(1400, life_x + k * el_w, life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                int left_x = (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30;
                int anim_x = (canv.arr_i_byte[18][obj_type] - 1) * 15 + left_x;
                int top_y = (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20;
                int anim_y = (canv.arr_i_byte[19][obj_type] - 1) * 10 + top_y;
                int global_tick = canv.global_tick;
                // Adding the building id to the tick keeps different buildings' animations out of
                // phase. The horizontal offset is half of (width-1) cells: a width of 3 gives 30
                // px.
                renderAnimation(269, anim_x, anim_y, -map_dynamic[y][x] + global_tick, -1);
            }
            // selection corners
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                // Frames +0..+3 mark the top-left, top-right, bottom-left and bottom-right cells
                // of the footprint. A negative cur_dyn_tick draws them as still sprites instead of
                // animations.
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
