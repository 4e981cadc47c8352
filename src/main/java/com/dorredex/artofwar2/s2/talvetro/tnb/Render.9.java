package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {

	private byte[][] booms, map_boom;
    private short[][] map_dynamic;
	GreatCanvas canv;
	
	private byte[] un;
	byte[] create_curr = new byte[6], wall_obj = new byte[2], building_radius = new byte[2];
	byte cur_bu, cur_dyn_tick, buf_cur;
	Ai ai;

    int life_x, life_y, dyn_dx, dyn_dy, life_w, life_type;
    short panel_curr, cur_dyn, cur_dyn_sel_anim;
    private Graphics[] buf_g;
    private byte[] misc_data;
    private short[] misc_data_off, mish_data, mish_data_off;
    short[] location, location_off;
	
	void renderMain() {
        int fog_curr;
        // The scan starts four cells left of and above the view, so objects and explosions
        // anchored outside it still draw into it. Fog is worked out only for the view plus a
        // one-cell border; elsewhere fog_curr stays 0.
        for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; ++y) {
            if (y >= 0 && y < ai.map_h) {
                for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; ++x) {
                    if (x >= 0 && x < ai.map_w) {
                        fog_curr = 0;
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1) {
                            // Each dark_fog word holds 32 columns, so x = 37 reads bit 5 of word
                            // 1. A clear bit in dark_fog[0] (or in dark_fog_cast when PORT_FOG is
                            // 2) gives 2. A clear bit only in dark_fog[1] gives 1. PORT_FOG 3 and
                            // up ignores fog.
                            if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) == 0) {
                            	fog_curr = 1;
                            }
                            if (canv.PORT_FOG < 3 && fog_curr == 0) {

                            }
                        }
                        if (map_dynamic[y][x] >= 1 && map_dynamic[y][x] <= 100) {
                            if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1 && (canv.PORT_FOG >= 3 || fog_curr == 0)) {
                                renderUnit(map_dynamic[y][x], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
                            }
                        } else {
                            renderCell(x, y, 1);
                        }
                        if ((canv.PORT_FOG >= 3 || fog_curr < 2) && x >= ai.scr_x - 3 && y >= ai.scr_y - 2 && x < ai.scr_x + 8 && y < ai.scr_y + ai.scr_h_curr) {
                            // Explosions form a linked list per screen cell. map_boom holds the
                            // head, booms[6] the next index, and a negative index ends the list.
                            // The +2 and +3 match the range test above, so both indices stay
                            // non-negative.
                            for (int i = map_boom[y - ai.scr_y + 2][x - ai.scr_x + 3]; i >= 0; i = booms[6][i]) {
                                renderAnimation(booms[0][i], (x - ai.scr_x) * 30 + booms[4][i], (y - ai.scr_y) * 20 + booms[5][i], booms[1][i], -1);
                            }
                        }
                        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x < ai.scr_x + 8 + 1 && y < ai.scr_y + ai.scr_h_curr + 1) {
                            if ((canv.PORT_FOG >= 3 || fog_curr == 0) && x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && x <= ai.scr_x + 8 && y <= ai.scr_y + ai.scr_h_curr) {
                                renderFire(x - ai.scr_x, y - ai.scr_y);
                            }
                            // For a building, cur_dyn holds its negated id, so 6161-cur_dyn reads
                            // entry 6161+id.
                            if (panel_curr == 135 && un[6161 - cur_dyn] == x && un[6262 - cur_dyn] == y) {
                                // -90 and -60 are three cells (3*30, 3*20), the offset every cell
                                // overlay sprite here uses.
                                renderSprite(1830, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                            if (canv.PORT_FOG < 2 && fog_curr == 1) {
                                renderSprite(1852 + (canv.PORT_FOG), (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }
            }
        }
        if (cur_bu >= 0) {
            buf_g[buf_cur].setColor(0xFF00);
            // Clan c owns building ids c*50+1 to c*50+50; clan 0 owns 1..50.
            for (int i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50; ++i) {
                // ((v+1)&255) > 1 skips the bytes 0 and -1.
                if ((((un[5454 + i] + 1) & 255) > 1) && (un[6060 + i] & 1) == 0 && misc_data[misc_data_off[94] + un[5656 + i]] % 3 == 0) {
                    for(int j = 0; j < 20; ++j) {
                        // Each of the 20 segments joins point j to point j+1 of the table, so the
                        // table needs 21 points. Points scale by building_radius/20 around the
                        // cell centre, and 15,10 is half of a 30x20 cell.
                        drawLine(buf_g[buf_cur], dyn_dx + 15 + (un[5252 + i] - ai.scr_x) * 30 + mish_data[mish_data_off[8] + j * 2] * building_radius[canv.own_clan] / 20,
                                dyn_dy + 10 + (un[5353 + i] - ai.scr_y) * 20 + mish_data[mish_data_off[8] + j * 2 + 1] * building_radius[canv.own_clan] / 20,
                                dyn_dx + 15 + (un[5252 + i] - ai.scr_x) * 30 + mish_data[mish_data_off[8] + j * 2 + 2] * building_radius[canv.own_clan] / 20,
                                dyn_dy + 10 + (un[5353 + i] - ai.scr_y) * 20 + mish_data[mish_data_off[8] + j * 2 + 3] * building_radius[canv.own_clan] / 20);
                    }
                }
            }
        }
        if (canv.PORT_FOG < 3) {
            renderFog();
        }
    }

    void renderFog() {
        int fog_curr;
        boolean fog_to_draw = false;
        int fog_x = 0;
        for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; ++y) {
            if (y >= 0 && (y < ai.map_h)) {
                for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; ++x) {
                    if (x >= 0) {
                        if (x >= ai.map_w) {
                            if (fog_to_draw) {
                                // At the map edge the rectangle spans one cell past the last map
                                // column: x = map_w gives map_w - fog_x + 1 cells.
                                int cells_count = (x - fog_x) + 1;
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + (fog_x - ai.scr_x) * 30, dyn_dy + 10 + (y - ai.scr_y) * 20, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        } else {
                            fog_curr = 0;
                            if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0) {
                                fog_curr = 2;
                            } else if (canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) == 0) {
                            	fog_curr = 1;
                            }
                            if (fog_curr == 2 && !fog_to_draw) {
                                fog_to_draw = true;
                                fog_x = x;
                            }
                            // A run of dark cells is filled as one rectangle. It ends at a lit
                            // cell (width excludes that cell) or at the last visible column (width
                            // includes it). Example: dark columns 3..5 and lit 6 give 6-3+0 = 3
                            // cells. A run never carries into the next row.
                            if ((fog_curr < 2 || x + 1 >= ai.scr_x + 8 + 1) && fog_to_draw) {
                                int cells_count = (x - fog_x) + (fog_curr == 2 ? 1 : 0);
                                buf_g[buf_cur].setColor(0);
                                fillRect(buf_g[buf_cur], dyn_dx + 15 + (fog_x - ai.scr_x) * 30, dyn_dy + 10 + (y - ai.scr_y) * 20, cells_count * 30, 20);
                                fog_to_draw = false;
                            }
                        }
                    }
                }
            }
        }
        if (canv.PORT_FOG == 0) {
            for (int y = ai.scr_y - 1; y < ai.scr_y + ai.scr_h_curr + 1; ++y) {
                if (y >= 0 && y < ai.map_h) {
                    for (int x = ai.scr_x - 1; x < ai.scr_x + 8 + 1; ++x) {
                        if (x >= 0 && x < ai.map_w) {
                            // The edge sprite goes on a dark cell with at least one explored
                            // neighbour among its four sides. The bounds tests keep the neighbours
                            // inside the map.
                            if (((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 && (x > 0 && (canv.dark_fog[0][x - 1 >> 5][y] >> (x - 1 & 31) & 1) != 0 || x < ai.map_w - 1 && (canv.dark_fog[0][x + 1 >> 5][y] >> (x + 1 & 31) & 1) != 0 || y > 0 && (canv.dark_fog[0][x >> 5][y - 1] >> (x & 31) & 1) != 0 || y < ai.map_h - 1 && (canv.dark_fog[0][x >> 5][y + 1] >> (x & 31) & 1) != 0)) {
                                renderSprite(1851, (x - ai.scr_x) * 30 - 90, (y - ai.scr_y) * 20 - 60);
                            }
                        }
                    }
                }
            }
        }
    }

    void renderCell(int x, int y, int layer) {
        int obj_type;
        // Cell codes: 1..100 is a unit id, -1..-100 a building id, 1001..1200 a wall, and other
        // values from 128 up index location at value-128. Walls also pass the >=128 test, so
        // is_wall must be checked before is_obj.
        boolean is_bu = -map_dynamic[y][x] >= 1 && (-map_dynamic[y][x] <= 100);
        boolean is_wall = map_dynamic[y][x] >= 1001 && (map_dynamic[y][x] <= 1200);
        boolean is_obj = (map_dynamic[y][x] >= 128);
        if (is_bu) {
            obj_type = un[5656 + (-map_dynamic[y][x])];
        } else if (is_wall) {
            // 1001..1050 give type 15 and 1051..1100 type 16, repeating every 100.
            obj_type = 15 + (map_dynamic[y][x] - 1001) % 100 / 50;
        } else if (is_obj && map_dynamic[y][x] - 128 >= location_off[14]) {
            obj_type = location[map_dynamic[y][x] - 128];
        } else {
            obj_type = -1;
        }
        boolean dark_fogged = (layer == 1 && (canv.PORT_FOG < 2 && ((canv.dark_fog[0][x >> 5][y] >> (x & 31)) & 1) == 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) == 0));
        // A cell left of or above the view is drawn only when its object's width (arr_i_byte[18])
        // or height (arr_i_byte[19]) reaches into the view.
        if (x >= ai.scr_x - 1 && y >= ai.scr_y - 1 && y < ai.scr_y + ai.scr_h_curr + 1 || obj_type >= 0 && x >= ai.scr_x - canv.arr_i_byte[18][obj_type] && y > ai.scr_y - canv.arr_i_byte[19][obj_type]) {
            if (dark_fogged) {
                if (obj_type < 0 || is_wall) {
                    return;
                }
                // A fogged object stays hidden only if every cell it covers is dark; the loops
                // stop at the first visible cell. On layer 1 the row above is checked too, unless
                // y is 0.
                for (int i = 0; i < canv.arr_i_byte[18][obj_type] && dark_fogged; ++i) {
                    for (int j = (y > 0 ? -layer : 0); j < canv.arr_i_byte[19][obj_type] && dark_fogged; ++j) {
                        if (canv.PORT_FOG < 2 && ((canv.dark_fog[0][x + i >> 5][y + j] >> ((x + i) & 31)) & 1) == 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x + i >> 5][y + j] >> ((x + i) & 31)) & 1) == 0) {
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
                // A building is drawn once its cell is explored, or while it is seen when PORT_FOG
                // is 2, and always when PORT_FOG is above 2.
                if (canv.PORT_FOG < 2 && ((canv.dark_fog[1][x >> 5][y] >> (x & 31)) & 1) != 0 || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x >> 5][y] >> (x & 31)) & 1) != 0 || canv.PORT_FOG > 2) {
                    if ((un[6060 + (-map_dynamic[y][x])] & 2) == 0 && !(un[6363 + (-map_dynamic[y][x])] == x && un[6464 + (-map_dynamic[y][x])] == y && layer == 0)) {
                        // Draws the building into buffer 0, then leaves buf_cur equal to layer,
                        // whatever it held on entry.
                        buf_cur = 0;
                        renderObj(obj_type, (un[6363 + (-map_dynamic[y][x])] - ai.scr_x) * 30 - dyn_dx, (un[6464 + (-map_dynamic[y][x])] - ai.scr_y) * 20 - dyn_dy, 0, - map_dynamic[y][x]);
                        buf_cur = (byte) layer;
                    }
                    // Bit 2 of un[6060+id] marks the building as reached. renderCell1 draws it at
                    // its origin cell only once this bit is set, so a multi-cell building is drawn
                    // once, not once per cell.
                    un[6060 + (-map_dynamic[y][x])] |= 2;
                }
                if (un[6363 + (-map_dynamic[y][x])] == x && un[6464 + (-map_dynamic[y][x])] == y && (un[6060 + (-map_dynamic[y][x])] & 2) != 0) {
                    renderCell1(x, y, layer, obj_type);
                }
            } else if (is_wall) {
                // v/1101 picks wall_obj[0] for 1001..1100 and wall_obj[1] for 1101..1200.
                // (v-1001)%100/20 then adds 0..4, so 1145 gives wall_obj[1]+2.
                renderObj(wall_obj[map_dynamic[y][x] / 1101] + (map_dynamic[y][x] - 1001) % 100 / 20, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, 0);
            } else if (is_obj) {
                if (map_dynamic[y][x] - 128 < location_off[14]) {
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
        int n;
        renderObj(obj_type, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20, layer, - map_dynamic[y][x]);
        if (layer == 1 && ((un[5454 + (-map_dynamic[y][x])] + 1) & 0xFF) > 1) {
            int i = 0;
            // With a table value of 170, (170-100)/35 = 2 gives a 30 + 20 = 50 pixel bar, and the
            // same step picks frame sprite 1863+2. A table value of 0 makes the divisions below
            // throw.
            int bu_c_limit = (30 + (((misc_data[misc_data_off[59] + obj_type] & 0xFF) - 100) / 35) * 10);
            int el_w = canv.arr_i_byte[3][1399] & 0xFF;
            // A building id's clan is (id-1)/50.
            if (cur_dyn == map_dynamic[y][x] && ((-map_dynamic[y][x]) - 1) / 50 == canv.own_clan || (un[6060 + (-map_dynamic[y][x])] & 1) != 0) {
                renderSprite(1863 + ((misc_data[misc_data_off[59] + obj_type] & 0xFF) - 100) / 35, (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60);
                // The frame steps by thirds of the table value: full life gives 1399 - 2 (for
                // values 3 and up), and life 1 gives 1399.
                life_type = (un[6060 + (-map_dynamic[y][x])] & 1) == 0 ? 1399 - (((un[-map_dynamic[y][x] + 5454] & 0xFF) - 1) * 3) / (misc_data[misc_data_off[59] + obj_type] & 0xFF) : 1401;
                n = (un[-map_dynamic[y][x] + 5454] & 0xFF) * bu_c_limit / (misc_data[misc_data_off[59] + obj_type] & 0xFF);
                life_w = el_w;
                // Draws n/el_w full elements, then one element cut to n%el_w wide. For example, n
                // = 37 and el_w = 8 give 4 full elements and one 5 wide.
                for (; i < n / el_w; ++i) {
                    renderElement(life_type, life_x + life_w * i, life_y);
                }
                life_w = n % el_w;
                renderElement(life_type, life_x + i * el_w, life_y);
            }
            // The progress bar shows only for own buildings with a queued entry, un[6868+id] >= 0.
            if (un[6868 + (-map_dynamic[y][x])] >= 0 && ((-map_dynamic[y][x]) - 1) / 50 == canv.own_clan && (misc_data[misc_data_off[94] + obj_type] > 0 || obj_type == 4 || obj_type == 12)) {
                byte unit_curr;
                if (obj_type == 4 || obj_type == 12) {
                    unit_curr = 0;
                } else {
                    unit_curr = ai.un_types_curr[misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 95] + misc_data[misc_data_off[misc_data[misc_data_off[94] + obj_type] * 2 + 96] + create_curr[(misc_data[misc_data_off[94] + obj_type])]] + un[6868 + (-map_dynamic[y][x])]]];
                }
                renderSprite(1863 + ((misc_data[misc_data_off[59] + obj_type] & 0xFF) - 100) / 35, (x - ai.scr_x) * 30 + canv.arr_i_byte[18][obj_type] * 15 - 90, (y - ai.scr_y) * 20 - 60 + 5);
                // The divisor is un[6767+id] for types 4 and 12; otherwise it is a table value
                // times bu_counter_limit/10. If the divisor is zero, the division throws.
                n = un[6565 + (-map_dynamic[y][x])] * bu_c_limit / (obj_type == 4 || obj_type == 12 ? un[6767 + (-map_dynamic[y][x])] : misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[(misc_data[misc_data_off[94] + obj_type])] / 10);
                life_w = el_w;
                for (i = 0; i < n / el_w; ++i) {
                    renderElement(1400, life_x + life_w * i, life_y);
                }
                life_w = n % el_w;
                renderElement(1400, life_x + i * el_w, life_y);
            }
            if (un[-map_dynamic[y][x] + 7171] == 0) {
                // Subtracting map_dynamic adds the building id to the tick, so buildings run this
                // animation out of step with each other.
                renderAnimation(269, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30 + (canv.arr_i_byte[18][obj_type] - 1) * 15, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20 + (canv.arr_i_byte[19][obj_type] - 1) * 10, canv.global_tick - map_dynamic[y][x], -1);
            }
            if (cur_dyn == map_dynamic[y][x] && cur_dyn_sel_anim >= 0) {
                if (cur_dyn_tick >= 0) {
                    // Four corner pieces: +0 top left, +1 top right, +2 bottom left, +3 bottom
                    // right. A cur_dyn_tick below 0 uses still sprites instead.
                    renderAnimation(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                    renderAnimation(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20, cur_dyn_tick, -1);
                } else {
                    renderSprite(cur_dyn_sel_anim, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 1, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 2, (un[-map_dynamic[y][x] + 6363] - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                    renderSprite(cur_dyn_sel_anim + 3, (un[-map_dynamic[y][x] + 6363] + canv.arr_i_byte[18][obj_type] - 1 - ai.scr_x) * 30, (un[-map_dynamic[y][x] + 6464] + canv.arr_i_byte[19][obj_type] - 1 - ai.scr_y) * 20);
                }
            }
        }
    }
}
