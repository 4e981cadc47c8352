package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {
    Ai ai;
    GreatCanvas canv;
    private byte tmp_buf_cur;
    DrawText text_new_;
    byte cur_x;
    byte cur_y;
    byte group_x;
    byte group_y;
    byte group_count;
    int draw_cur_dx;
    int draw_cur_dy;
    short cur_anim;
    byte cur_anim_x;
    byte cur_anim_y;
    byte cur_anim_tick;
    short cur_dyn_anim;
    byte cur_bu;
    boolean is_cur_bu_set;
    int radar_x;
    int radar_y;
    int last_radar_tick;
    byte buf_cur;
    byte[] red_flash_tick = new byte[16];
    private short[][] fire_smoke_coords;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private Graphics[] buf_g;
    private byte[] un;
    private byte[][] un_groups;
    private short[][] map_dynamic;
    private int x_from;
    private int x_to;
    private int y_from;
    private int y_to;
    int dyn_dx;
    int dyn_dy;
    int[][] touch_coords;
    private String POW_DELIMITER;

    void renderCursor() {
        if (this.cur_anim >= 0) {
            // Tiles are 30 px wide and 20 px high relative to the scroll origin. cur_anim_x 5 with
            // scr_x 3 lands at x 60.
            this.renderAnimation(this.cur_anim, (this.cur_anim_x - this.ai.scr_x) * 30, (this.cur_anim_y - this.ai.scr_y) * 20, this.cur_anim_tick, -1);
        }
        int y;
        int x;
        // In double-paint mode the cursor is shifted by draw_cur_dx/dy. Both are cleared at the
        // end, so each offset applies to one frame only.
        if (this.canv.PORT_DOUBLE_PAINT) {
            if (this.cur_bu >= 0) {
                y = this.cur_y;

                while(true) {
                    // arr_i_byte[18] and [19] give the footprint extent in tiles. Once the last
                    // row is done, the corners and price label are drawn. Corners sit at cur +
                    // size - 1, so width 3 at cur_x 10 puts the right corners on column 12.
                    if (y >= this.cur_y + this.canv.arr_i_byte[19][this.cur_bu]) {
                        x = (this.cur_x - this.ai.scr_x) * 30;
                        y = (this.cur_y - this.ai.scr_y) * 20;
                        this.renderSprite(2019, x - this.draw_cur_dx, y - this.draw_cur_dy);
                        this.renderSprite(2020, (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 - this.ai.scr_x) * 30 - this.draw_cur_dx, y - this.draw_cur_dy);
                        // From here y holds the pixel column and x the pixel row of the bottom
                        // corners.
                        y = (this.cur_x - this.ai.scr_x) * 30;
                        x = (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] - 1 - this.ai.scr_y) * 20;
                        this.renderSprite(2021, y - this.draw_cur_dx, x - this.draw_cur_dy);
                        this.renderSprite(2022, (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 - this.ai.scr_x) * 30 - this.draw_cur_dx, x - this.draw_cur_dy);
                        // The label sits one tile row above the footprint, 2 px right and 9 px
                        // down.
                        this.text_new_.setString((this.cur_x - this.ai.scr_x) * 30 - this.draw_cur_dx + 2, (this.cur_y - 1 - this.ai.scr_y) * 20 - this.draw_cur_dy + 9, 0, this.mish_data[this.mish_data_off[6] + this.cur_bu] + "$", 0);
                        this.text_new_.renderString(this.buf_g[this.buf_cur]);
                        break;
                    }

                    for(x = this.cur_x; x < this.cur_x + this.canv.arr_i_byte[18][this.cur_bu]; ++x) {
                        // A footprint tile gets 2044 only if map_dynamic is 0 there, is_cur_bu_set
                        // is true and fog allows it; otherwise it gets 2045. Fog bits pack 32
                        // columns per int, so x 37 reads word 1, bit 5. PORT_FOG 2 or more skips
                        // both dark_fog layers, and dark_fog_cast is consulted only when PORT_FOG
                        // is exactly 2.
                        this.renderSprite(this.map_dynamic[y][x] == 0 && this.is_cur_bu_set && (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[0][x >> 5][y] >> (x & 31) & 1) != 0 && (this.canv.dark_fog[1][x >> 5][y] >> (x & 31) & 1) != 0) && (this.canv.PORT_FOG != 2 || (this.canv.dark_fog_cast[x >> 5][y] >> (x & 31) & 1) != 0) ? 2044 : 2045, (x - this.ai.scr_x) * 30 - this.draw_cur_dx, (y - this.ai.scr_y) * 20 - this.draw_cur_dy);
                    }

                    ++y;
                }
            } else {
                this.renderAnimation(this.cur_dyn_anim, (this.cur_x - this.ai.scr_x) * 30 - this.draw_cur_dx, (this.cur_y - this.ai.scr_y) * 20 - this.draw_cur_dy, this.canv.global_tick, -1);
                // The count is drawn next to the cursor only when positive.
                if (this.un_groups[0][50] > 0) {
                    this.text_new_.setString((this.cur_x + 1 - this.ai.scr_x) * 30 - this.draw_cur_dx - 7, (this.cur_y + 1 - this.ai.scr_y) * 20 - this.draw_cur_dy + 4, 0, "" + this.un_groups[0][50], 0);
                    this.text_new_.renderString(this.buf_g[this.buf_cur]);
                }
            }

            this.draw_cur_dy = 0;
            this.draw_cur_dx = 0;
        } else {
            if (this.cur_bu >= 0) {
                for(y = this.cur_y; y < this.cur_y + this.canv.arr_i_byte[19][this.cur_bu]; ++y) {
                    for(x = this.cur_x; x < this.cur_x + this.canv.arr_i_byte[18][this.cur_bu]; ++x) {
                        // Same placement test as the double-paint branch, without the per-frame
                        // offset.
                        this.renderSprite(this.map_dynamic[y][x] == 0 && this.is_cur_bu_set && (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[0][x >> 5][y] >> (x & 31) & 1) != 0 && (this.canv.dark_fog[1][x >> 5][y] >> (x & 31) & 1) != 0) && (this.canv.PORT_FOG != 2 || (this.canv.dark_fog_cast[x >> 5][y] >> (x & 31) & 1) != 0) ? 2044 : 2045, (x - this.ai.scr_x) * 30, (y - this.ai.scr_y) * 20);
                    }
                }

                this.renderSprite(2019, (this.cur_x - this.ai.scr_x) * 30, (this.cur_y - this.ai.scr_y) * 20);
                this.renderSprite(2020, (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 - this.ai.scr_x) * 30, (this.cur_y - this.ai.scr_y) * 20);
                this.renderSprite(2021, (this.cur_x - this.ai.scr_x) * 30, (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] - 1 - this.ai.scr_y) * 20);
                this.renderSprite(2022, (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 - this.ai.scr_x) * 30, (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] - 1 - this.ai.scr_y) * 20);
                this.text_new_.setString((this.cur_x - this.ai.scr_x) * 30 + 2, (this.cur_y - 1 - this.ai.scr_y) * 20 + 9, 0, this.mish_data[this.mish_data_off[6] + this.cur_bu] + "$", 0);
                this.text_new_.renderString(this.buf_g[this.buf_cur]);
            } else {
                this.renderAnimation(this.cur_dyn_anim, (this.cur_x - this.ai.scr_x) * 30, (this.cur_y - this.ai.scr_y) * 20, this.canv.global_tick, -1);
                if (this.un_groups[0][50] > 0) {
                    this.text_new_.setString((this.cur_x + 1 - this.ai.scr_x) * 30 - 7, (this.cur_y + 1 - this.ai.scr_y) * 20 + 4, 0, "" + this.un_groups[0][50], 0);
                    this.text_new_.renderString(this.buf_g[this.buf_cur]);
                }
            }
        }

        if (this.group_x >= 0) {
            // The box spans the cursor and group corners in either order. Fill and edge loops are
            // clamped to one tile around the visible columns scr_x-1..scr_x+8 and rows up to
            // scr_y+scr_h_curr. The edge rows, columns and corners stay at the unclamped extremes.
            int x_from = Math.max(this.ai.scr_x - 1, Math.min(this.cur_x, this.group_x));
            int x_to = Math.min(this.ai.scr_x + 8, Math.max(this.cur_x, this.group_x));
            int y_from = Math.max(this.ai.scr_y - 1, Math.min(this.cur_y, this.group_y));
            int y_to = Math.min(this.ai.scr_y + this.ai.scr_h_curr, Math.max(this.cur_y, this.group_y));
            // The fill is drawn only with PORT_UNIT_SELECTION; the outline is always drawn.
            if (this.canv.PORT_UNIT_SELECTION) {
                for(x = x_from; x <= x_to; ++x) {
                    for(y = y_from; y <= y_to; ++y) {
                        this.renderSprite(2043, (x - this.ai.scr_x) * 30, (y - this.ai.scr_y) * 20);
                    }
                }
            }

            for(x = x_from; x <= x_to; ++x) {
                this.renderSprite(2039, (x - this.ai.scr_x) * 30, (Math.min(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
                this.renderSprite(2040, (x - this.ai.scr_x) * 30, (Math.max(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            }

            for(y = y_from; y <= y_to; ++y) {
                this.renderSprite(2041, (Math.min(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (y - this.ai.scr_y) * 20);
                this.renderSprite(2042, (Math.max(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (y - this.ai.scr_y) * 20);
            }

            this.renderSprite(2015, (Math.min(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (Math.min(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            this.renderSprite(2016, (Math.max(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (Math.min(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            this.renderSprite(2017, (Math.min(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (Math.max(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            this.renderSprite(2018, (Math.max(this.cur_x, this.group_x) - this.ai.scr_x) * 30, (Math.max(this.cur_y, this.group_y) - this.ai.scr_y) * 20);
            this.text_new_.setString((this.cur_x + 1 - this.ai.scr_x) * 30 - 7, (this.cur_y + 1 - this.ai.scr_y) * 20 + 4, 0, "" + this.group_count, -1);
            this.text_new_.renderString(this.buf_g[this.buf_cur]);
        }

    }

    void renderFire(int x, int y) {
        // map_fire is indexed one cell in from its border, so x or y of -1 is a valid tile.
        // fire_next chains every fire on a tile, and a negative index ends the chain.
        for(int i = this.ai.map_fire[y + 1][x + 1]; i >= 0; i = this.ai.fire_next[i]) {
            int dx = x * 30 + this.ai.fire_dx[i] + 15 - 90;
            // The lift shrinks as fire_step grows. Height 12 and length 3 give 12*3/4 = 9 px at
            // step 1 and 12*1/4 = 3 px at step 3. The division rounds down.
            int dy = y * 20 + this.ai.fire_dy[i] - this.ai.fire_height[i] * (this.ai.fire_length[i] + 1 - this.ai.fire_step[i]) / (this.ai.fire_length[i] + 1) + 10 - 60 - 10;
            // misc_data table 48 picks the draw style for a fire type. Table 49 picks the sprite
            // set within that style.
            switch(this.misc_data[this.misc_data_off[48] + this.ai.fire_type[i]]) {
                case 0:
                    this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 32 + 1277 + this.ai.fire_orient[i], dx, dy);
                    break;
                case 1:
                    this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 32 + 1341 + this.ai.fire_orient[i], dx, dy);
                    break;
                case 2:
                    byte t = this.ai.fire_type[i];
                    if (false) {
                        dy -= this.misc_data[this.misc_data_off[50] + 15 - this.ai.fire_length[i] + this.ai.fire_step[i] * 2] - this.misc_data[this.misc_data_off[50] + 15 - this.ai.fire_length[i]];
                    }

                    // When the trace starts downward (non-negative y), the shell is drawn first
                    // and the smoke over it in trace order. When it starts upward, the smoke is
                    // walked backwards and the shell is drawn last, on top.
                    if (this.ai.fire_trace[1][0][i] >= 0) {
                        this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 16 + 1405 + this.ai.fire_orient[i], dx, dy);
                    }

                    int dx2 = dx;
                    int dy2 = dy;
                    if (this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] == 0) {
                    }

                    // Smoke points are spaced sv sevenths of a segment apart: 4 with double
                    // painting, 2 otherwise. The single-paint path therefore gets denser puffs.
                    int sv = 4 / (this.canv.PORT_DOUBLE_PAINT ? 1 : 2);
                    int ss = sv;
                    int sj = 0;

                    // collect smoke points along the trace segments
                    for(int j = 0; j < 4 && (this.ai.fire_trace[0][j][i] != 0 || this.ai.fire_trace[1][j][i] != 0); ++j) {
                        // ss carries the part past 7 into the next segment, so spacing stays even
                        // across segment joins. With sv 4: a point at 4/7 of segment 0, then ss
                        // becomes 1, giving points at 1/7 and 5/7 of segment 1. No more than 7
                        // points are kept, one for each smoke sprite 0..6 of a set.
                        for(; ss < 7 && sj < 7; ss += sv, ++sj) {
                            this.fire_smoke_coords[0][sj] = (short)(this.ai.fire_trace[0][j][i] * ss / 7 + dx2);
                            this.fire_smoke_coords[1][sj] = (short)(this.ai.fire_trace[1][j][i] * ss / 7 + dy2);
                        }

                        ss -= 7;
                        dx2 += this.ai.fire_trace[0][j][i];
                        dy2 += this.ai.fire_trace[1][j][i];
                    }

                    int z;
                    if (this.ai.fire_trace[1][0][i] >= 0) {
                        z = 0;
                    } else {
                        z = sj - 1;
                    }

                    while(this.ai.fire_trace[1][0][i] >= 0 && z < sj || this.ai.fire_trace[1][0][i] < 0 && z >= 0) {
                        this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 7 + 1440 + z, this.fire_smoke_coords[0][z], this.fire_smoke_coords[1][z]);
                        z += this.ai.fire_trace[1][0][i] >= 0 ? 1 : -1;
                    }

                    if (this.ai.fire_trace[1][0][i] < 0) {
                        this.renderSprite(this.misc_data[this.misc_data_off[49] + this.ai.fire_type[i]] * 16 + 1405 + this.ai.fire_orient[i], dx, dy);
                    }
                    break;
                case 3:
                    // This style passes the fire index instead of -1 and uses fire_step - 1 as the
                    // frame. It has none of the centring offsets the other styles use.
                    this.renderAnimation(59, this.ai.fire_dx[i] + x * 30, this.ai.fire_dy[i] + y * 20, this.ai.fire_step[i] - 1, i);
            }
        }

    }

    void renderPanelTop(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        int x_i;
        label411:
        switch(cur_slot) {
            case 0:
                switch(cur_slot_item) {
                    case 0:
                        // A negative red_flash_tick entry hides the item; otherwise the entry is
                        // the animation frame. Items use entries 4, 6, 8, 5, 7 and 9.
                        if (this.red_flash_tick[4] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[4], -1);
                        }
                        break label411;
                    case 1:
                        if (this.red_flash_tick[6] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[6], -1);
                        }
                        break label411;
                    default:
                        this.text_new_.setString(x, y, 0, "" + this.canv.clan_stat[this.canv.own_clan][0], -1);
                        break label411;
                }
            case 1:
                switch(cur_slot_item) {
                    case 0:
                        // Drawn only while the own clan's clan_stat[2] exceeds clan_stat[3].
                        if (this.canv.clan_stat[this.canv.own_clan][2] > this.canv.clan_stat[this.canv.own_clan][3]) {
                            this.renderSprite(o_i_cur, x, y);
                        }
                        break label411;
                    case 1:
                        if (this.red_flash_tick[8] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[8], -1);
                        }
                        break label411;
                    default:
                        this.text_new_.setString(x, y, 0, this.canv.clan_stat[this.canv.own_clan][2] + this.POW_DELIMITER + this.canv.clan_stat[this.canv.own_clan][3], -1);
                        break label411;
                }
            case 2:
                switch(cur_slot_item) {
                    case 0:
                        if (this.red_flash_tick[5] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[5], -1);
                        }
                        break label411;
                    case 1:
                        if (this.red_flash_tick[7] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[7], -1);
                        }
                        break label411;
                    default:
                        // Style 0 applies only while red_flash_tick[5] is 0 or 1; otherwise -1.
                        this.text_new_.setString(x, y, 0, "" + this.canv.clan_stat[this.canv.own_clan][4], this.red_flash_tick[5] < 0 || this.red_flash_tick[5] > 1 ? -1 : 0);
                        break label411;
                }
            case 3:
                switch(cur_slot_item) {
                    case 0:
                        // Item 0 only records x and y as the radar half-extents in tiles. The
                        // other slot 3 items and renderRadar read them, so it has to be handled
                        // before them.
                        this.radar_x = x;
                        this.radar_y = y;
                        break;
                    case 2:
                        if (this.red_flash_tick[9] >= 0) {
                            this.renderAnimation(o_i_cur, x, y, this.red_flash_tick[9], -1);
                        }
                        break;
                    default:
                        if (this.canv.PORT_TRANSPARENT_RADAR) {
                            // The radar window is centred on column scr_x+4 and the middle visible
                            // row. radar_x 20 with scr_x 10 starts at column -6, and the bounds
                            // test skips those first 6 columns.
                            x_i = this.ai.scr_x + 4 - this.radar_x;
                            int y_i = this.ai.scr_y + this.ai.scr_h_curr / 2 - this.radar_y;
                            if (this.canv.PORT_DOUBLE_PAINT) {
                                this.setClip(this.buf_g[this.buf_cur], this.dyn_dx + 15 - this.canv.draw_dx, this.dyn_dy + 10 - this.canv.draw_dy, x, y);
                            } else {
                                this.setClip(this.buf_g[this.buf_cur], this.dyn_dx + 15, this.dyn_dy + 10, x, y);
                            }

                            for(int mda_i = 0; mda_i < this.radar_y * 2; ++mda_i) {
                                if (y_i + mda_i >= 0 && y_i + mda_i < this.ai.map_h) {
                                    for(int i = 0; i < this.radar_x * 2; ++i) {
                                        label227: {
                                            if (x_i + i >= 0 && x_i + i < this.ai.map_w && (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[0][x_i + i >> 5][y_i + mda_i] >> (x_i + i & 31) & 1) != 0) && (this.canv.PORT_FOG != 2 || (this.canv.dark_fog_cast[x_i + i >> 5][y_i + mda_i] >> (x_i + i & 31) & 1) != 0)) {
                                                short j = this.map_dynamic[y_i + mda_i][x_i + i];
                                                // Values 1..100 are unit ids placed on the tile.
                                                // (j-1)/50*4 selects the first four radar sprites
                                                // for ids 1..50 and the next four for 51..100. These
                                                // also need the dark_fog[1] bit.
                                                if (j >= 1 && j <= 100) {
                                                    if (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[1][x_i + i >> 5][y_i + mda_i] >> (x_i + i & 31) & 1) != 0) {
                                                        // One pixel per map tile.
                                                        this.renderSprite(this.misc_data[this.misc_data_off[57] + this.un[j + 2323]] + 2047 + (j - 1) / 50 * 4, i - 90, mda_i - 60);
                                                        // The animation is drawn only while its tick lies in
                                                        // 0..arr_i_short[6][285]-arr_i_short[5][285].
                                                        if (this.un[j + 5151] >= 0 && this.un[j + 5151] <= this.canv.arr_i_short[6][285] - this.canv.arr_i_short[5][285]) {
                                                            this.renderAnimation(285, i, mda_i, this.un[j + 5151], -1);
                                                        }
                                                    }
                                                    break label227;
                                                }

                                                // A negative entry is marked only when bit 1 of un
                                                // at 6060 is set and this tile matches the
                                                // coordinates stored at 5252/5353 for that id. The
                                                // mark therefore appears once per id.
                                                if (-j >= 1 && -j <= 100 && (this.un[-j + 6060] >> 1 & 1) != 0 && this.un[-j + 5252] == x_i + i && this.un[-j + 5353] == y_i + mda_i) {
                                                    this.renderSprite((-j - 1) / 50 * 4 + 2047, i - 90, mda_i - 60);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The clip is reset to the full 270-wide buffer so later panel drawing
                            // is not confined to the radar.
                            this.setClip(this.buf_g[this.buf_cur], 0, 0, 270, GreatCanvas.SSZ_H_BUF);
                        }
                }
                break;
            case 4:
                if (this.canv.PORT_TRANSPARENT_RADAR) {
                    this.renderSprite(o_i_cur, x, y);
                } else {
                    // Without transparency the radar is rebuilt into buf_img[2] at most every 10
                    // ticks, and the cached image is blitted every frame. With the last rebuild at
                    // 100 and the tick at 109, the cache is reused.
                    if (this.canv.global_tick - this.last_radar_tick >= 10) {
                        this.renderRadar(o_i_cur + 1);
                    }

                    if (this.canv.PORT_DOUBLE_PAINT) {
                        this.buf_g[this.buf_cur].drawImage(this.canv.buf_img[2], (this.dyn_dx + 15 - this.canv.draw_dx) * 1, (this.dyn_dy + 10 - this.canv.draw_dy) * 1, 0);
                    } else {
                        this.buf_g[this.buf_cur].drawImage(this.canv.buf_img[2], (this.dyn_dx + 15) * 1, (this.dyn_dy + 10) * 1, 0);
                    }
                }
                break;
            case 5:
                // Transparent panels use o_i_cur; opaque ones use the next sprite.
                this.renderSprite((this.canv.PORT_TRANSPARENT_PANELS ? 0 : 1) + o_i_cur, x, y);
                break;
            case 15:
                // Touch column 9 gets 0 in rows 0 and 1. Rows 2 and 3 get arr_i_byte[3]/[4] of the
                // panel item plus its position plus 5 px.
                x_i = 9;
                this.touch_coords[0][x_i] = 0;
                this.touch_coords[1][x_i] = 0;
                this.touch_coords[2][x_i] = this.canv.arr_i_byte[3][o_i_cur] + x + 5;
                this.touch_coords[3][x_i] = this.canv.arr_i_byte[4][o_i_cur] + y + 5;
        }
    }

    /**
     * Redraws the radar background and unit marks into buffer 2. It uses the same window and fog
     * rules as the transparent radar in renderPanelTop.
     */
    void renderRadar(int sprite) {
        // buf_cur is switched to 2 for the redraw and restored at the end. buf_img[2] is the image
        // slot 4 blits.
        this.tmp_buf_cur = this.buf_cur;
        this.buf_cur = 2;
        // The -15/-10 and draw_dx/draw_dy terms mirror the +15/+10 and -draw_dx/-draw_dy applied
        // when slot 4 blits this buffer.
        this.renderSprite(sprite, (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dx : 0) - 15, (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dy : 0) - 10);
        int x_from = this.ai.scr_x + 4 - this.radar_x;
        int y_from = this.ai.scr_y + this.ai.scr_h_curr / 2 - this.radar_y;

        for(int y = 0; y < this.radar_x * 2; ++y) {
            if (y_from + y >= 0 && y_from + y < this.ai.map_h) {
                for(int x = 0; x < this.radar_y * 2; ++x) {
                    if (x_from + x >= 0 && x_from + x < this.ai.map_w && (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[0][x_from + x >> 5][y_from + y] >> (x_from + x & 31) & 1) != 0) && (this.canv.PORT_FOG != 2 || (this.canv.dark_fog_cast[x_from + x >> 5][y_from + y] >> (x_from + x & 31) & 1) != 0)) {
                        int un_id = this.map_dynamic[y_from + y][x_from + x];
                        if (un_id >= 1 && un_id <= 100) {
                            if (this.canv.PORT_FOG >= 2 || (this.canv.dark_fog[1][x_from + x >> 5][y_from + y] >> (x_from + x & 31) & 1) != 0) {
                                this.renderSprite(this.misc_data[this.misc_data_off[57] + this.un[un_id + 2323]] + 2047 + (un_id - 1) / 50 * 4, x - 90 - 15 + (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dx : 0), y - 60 - 10 + (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dy : 0));
                            }
                        } else if (-un_id >= 1 && -un_id <= 100 && (this.un[-un_id + 6060] >> 1 & 1) != 0 && this.un[-un_id + 5252] == x_from + x && this.un[-un_id + 5353] == y_from + y) {
                            this.renderSprite((-un_id - 1) / 50 * 4 + 2047, x - 90 - 15 + (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dx : 0), y - 60 - 10 + (this.canv.PORT_DOUBLE_PAINT ? this.canv.draw_dy : 0));
                        }
                    }
                }
            }
        }

        // Restarts the 10-tick throttle checked in renderPanelTop.
        this.last_radar_tick = this.canv.global_tick;
        this.buf_cur = this.tmp_buf_cur;
    }
}
