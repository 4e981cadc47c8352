package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

// Draws game objects, units, unit frames, animations, sprites and elements, and dispatches panel drawing.
public class Render {
    Ai ai;
    byte buf_cur;
    short cur_dyn;
    short cur_dyn_sel_anim;
    byte cur_dyn_tick;
    byte cur_x;
    byte cur_y;
    int dyn_dx;
    int dyn_dy;
    byte group_x;
    byte group_y;
    int life_type;
    int life_w;
    int life_x;
    int life_y;
    boolean move_element;
    boolean panel_is_text;
    DrawText text_new_;
    private boolean rifle_img_change;
    /**
     * -1000 means no transform; any larger value is the x anchor used by renderElement.
     */
    private int firebat_anim_x;
    private byte firebat_anim_orient;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private Graphics[] buf_g;
    /**
     * Per-unit data is laid out as field*101 + unit index, so offsets such as 202, 303, 404 and
     * 1616 each select one field row.
     */
    private byte[] un;
    int[][] touch_coords;

    void renderObj(int obj_type, int o_x, int o_y, int layer, int obj_id) {
        int cur_slot = 0;
        int cur_slot_item = -1;
        int obj_damage = 0;
        // obj_damage stays 0 for obj_id <= 0 and is 7 when field 5454 is -1.
        if (obj_id > 0) {
            if (un[obj_id + 5454] == -1) {
                obj_damage = 7;
            } else {
                // By precedence the subtraction sits only in the false branch. With bit 0 of field
                // 6060 set the value is 4; otherwise, for example, field 5454 = 50 and a table
                // value of 100 give 7 - 50*4/100 = 5.
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ? 4 : 7 - (un[obj_id + 5454] & 255) * 4 / (misc_data[misc_data_off[59] + obj_type] & 255), 4, 7);
            }
        }
        int idx = canv.arr_i_short[14][obj_type];
        while (idx <= canv.arr_i_short[15][obj_type]) {
            int o_i_cur = canv.arr_i_short[16][idx];
            if (canv.arr_i_byte[24][idx] == 2) {
                if (obj_type < 15) {
                    switch (canv.arr_i_byte[25][idx]) {
                        case 1:
                            if (layer == 1 && canv.arr_i_byte[23][idx] == 2 && un[obj_id + 6969] >= 0 && un[obj_id + 6969] < misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + obj_type]]) {
                                int anim_cur = o_i_cur + un[obj_id + 7070];
                                int anim_x = o_x + canv.arr_i_short[17][idx];
                                byte[][] arr_i_byte = canv.arr_i_byte;
                                o_i_cur = 20;
                                renderAnimation(anim_cur, anim_x, o_y + arr_i_byte[20][idx], un[obj_id + 6969], -1);
                            }
                            break;
                        case 2:
                            if (layer == 1 && canv.arr_i_byte[23][idx] == 1) {
                                int anim_cur = un[obj_id + 7070] + o_i_cur;
                                int anim_x = canv.arr_i_short[17][idx] + o_x;
                                byte[][] arr_i_byte = canv.arr_i_byte;
                                o_i_cur = 20;
                                renderSprite(anim_cur, anim_x, arr_i_byte[20][idx] + o_y);
                            }
                            break;
                        case 10:
                            if (layer == 1 && ((un[obj_id + 6060] & 1) != 0 || un[obj_id + 7171] == 0 || ((misc_data[misc_data_off[94] + obj_type] % 3 > 0 || obj_type == 4 || obj_type == 12) && un[obj_id + 6868] < 0))) {
                                if (canv.arr_i_byte[23][idx] == 1) {
                                    renderSprite(o_i_cur, canv.arr_i_short[17][idx] + o_x, canv.arr_i_byte[20][idx] + o_y);
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    // cur_slot_item counts consecutive entries sharing a slot and restarts at 0
                    // when the slot changes. The -1 start gives the first slot-0 entry item 0.
                    if (canv.arr_i_byte[25][idx] != cur_slot) {
                        cur_slot = canv.arr_i_byte[25][idx];
                        cur_slot_item = 0;
                    } else {
                        cur_slot_item++;
                    }
                    // For types 134–143, entries 0–8 of touch row 2 are reset to -1 at the first
                    // entry of slot 15.
                    if (obj_type >= 134 && obj_type < 144 && cur_slot == 15 && cur_slot_item == 0) {
                        for (int k = 0; k <= 8; k++) {
                            this.touch_coords[2][k] = -1;
                        }
                    }
                    switch (obj_type) {
                        case 133:
                            renderPanelTop(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 134:
                            renderPanelBottom(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 135:
                            renderPanelUnits(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 136:
                            renderPanelBuildings(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 137:
                            renderPanelLabs(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 138:
                            renderPanelName(cur_slot, o_i_cur, canv.arr_i_short[17][idx] + o_x, canv.arr_i_byte[20][idx] + o_y);
                            break;
                        case 139:
                            if (this.panel_is_text) {
                                renderPanelText(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                                break;
                            }
                            renderPanelMenu(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 140:
                            renderPanelDialog(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 141:
                            renderPanelStat(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 142:
                            renderPanelMission(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 143:
                            renderPanelMaps(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 144:
                            renderPanelSoftkeys(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                        case 145:
                            renderPanelContextTouch(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx]);
                            break;
                    }
                }
            } else if (canv.arr_i_byte[24][idx] == layer || obj_type >= 133) {
                // Entries with a value <= 0 always draw. On layer 0 a positive value must equal
                // obj_damage, on layer 1 it must not exceed it, and other layers ignore it.
                if (canv.arr_i_byte[25][idx] <= 0 || ((layer != 0 || canv.arr_i_byte[25][idx] == obj_damage) && (layer != 1 || canv.arr_i_byte[25][idx] <= obj_damage))) {
                    if (canv.arr_i_byte[23][idx] == 0) {
                        renderElement(o_i_cur, canv.arr_i_short[17][idx] + o_x, canv.arr_i_byte[20][idx] + o_y);
                    } else if (canv.arr_i_byte[23][idx] == 1) {
                        renderSprite(o_i_cur, canv.arr_i_short[17][idx] + o_x, canv.arr_i_byte[20][idx] + o_y);
                    } else if (canv.arr_i_byte[23][idx] == 2 && un[obj_id + 7171] != 0 && (un[obj_id + 6060] & 1) == 0 && ((misc_data[misc_data_off[94] + obj_type] % 3 <= 0 && obj_type != 4 && obj_type != 12) || un[obj_id + 6868] >= 0)) {
                        // Adding obj_type and obj_id to the tick offsets the animation phase
                        // between objects.
                        renderAnimation(o_i_cur, o_x + canv.arr_i_short[17][idx], o_y + canv.arr_i_byte[20][idx], canv.global_tick + obj_type + obj_id, -1);
                    }
                }
            }
            idx++;
        }
        // Queued text is drawn after every entry, so it lands above the object's graphics.
        if (DrawText.i_S2D_ParamsIndex > 0) {
            this.text_new_.renderString(this.buf_g[this.buf_cur]);
        }
    }

    void renderUnit(int uns_cur, int un_x, int un_y) {
        int draw_x = un_x + this.un[uns_cur + 202];
        int draw_y = un_y + this.un[uns_cur + 303];
        if (this.un[uns_cur + 1616] > 0 && uns_cur > this.canv.own_clan * 50 && uns_cur <= (this.canv.own_clan + 1) * 50 && (this.un[uns_cur + 2929] & 1) != 0) {
            renderSprite(1811 + (3 - this.misc_data[this.misc_data_off[57] + this.un[uns_cur + 2323]]), draw_x - 90, draw_y - 60);
        }
        int un_scen;
        if (this.un[uns_cur + 1414] >= 10) {
            // Values of 10 and up in field 1414 map directly to scenario 231 onward, so 10 gives
            // 231 and 12 gives 233.
            un_scen = (this.un[uns_cur + 1414] + 231) - 10;
        } else {
            int base_scen = this.ai.getScen(this.un[uns_cur + 2323], this.un[uns_cur + 1414]);
            // Mask 15 matches types 0–3, since the shift count is taken mod 32. It adds 8 when
            // field 1414 is 0 and any of bits 0–2 of field 2828 is set.
            int shifted_scen = base_scen + ((((1 << this.un[uns_cur + 2323]) & 15) != 0 && this.un[uns_cur + 1414] == 0 && (this.un[uns_cur + 2828] & 7) != 0) ? 8 : 0);
            un_scen = shifted_scen + this.un[uns_cur + 404];
        }
        int scen_length = this.canv.arr_i_short[12][un_scen] - this.canv.arr_i_short[11][un_scen] + 1;
        boolean under_frame;
        // The box spans the group and cursor corners inclusively in either direction. group_x < 0
        // turns it off, and only own-clan units can be inside it.
        if (this.group_x < 0 || uns_cur <= this.canv.own_clan * 50 || uns_cur > (this.canv.own_clan + 1) * 50 || Math.min((int) this.group_x, (int) this.cur_x) > this.un[uns_cur + 0] || Math.max((int) this.group_x, (int) this.cur_x) < this.un[uns_cur + 0] || Math.min((int) this.group_y, (int) this.cur_y) > this.un[uns_cur + 101] || Math.max((int) this.group_y, (int) this.cur_y) < this.un[uns_cur + 101]) {
            under_frame = false;
        } else {
            under_frame = true;
        }
        // A frame counter at or past the scenario length falls back to the first frame.
        int usc_frame = this.canv.arr_i_short[11][un_scen] + (this.un[uns_cur + 1313] < scen_length ? this.un[uns_cur + 1313] : (byte) 0);
        // Units above 50 use image 9 in place of image 8.
        renderUnitFrame(uns_cur, this.canv.arr_i_short[13][usc_frame], this.canv.arr_i_byte[15][usc_frame] + draw_x, this.canv.arr_i_byte[16][usc_frame] + draw_y, uns_cur >= 51);
        if (this.un[uns_cur + 1616] > 0 && (uns_cur - 1) / 50 == this.canv.own_clan && ((this.un[uns_cur + 2929] & 1) != 0 || this.cur_dyn == uns_cur || under_frame)) {
            renderSprite((this.misc_data[this.misc_data_off[42] + this.un[uns_cur + 2323]] - 30) / 12 + 1854, draw_x - 90, draw_y - 60);
            // The fill width scales with current over maximum life. For example, max 54 and life
            // 27 give ((54-30)/12*2+12)*27/54 = 16*27/54 = 8.
            this.life_w = (((((this.misc_data[this.misc_data_off[42] + this.un[uns_cur + 2323]] - 30) / 12) * 2) + 12) * this.un[uns_cur + 1616]) / this.misc_data[this.misc_data_off[42] + this.un[uns_cur + 2323]];
            // This picks one of three fill elements. With max 54, life 54 gives 53*3/54 = 2
            // (element 1397), life 27 gives 1 (1398), and life 1 gives 0 (1399).
            this.life_type = ((this.un[uns_cur + 1616] - 1) * 3) / this.misc_data[this.misc_data_off[42] + this.un[uns_cur + 2323]];
            renderElement((1399 - this.life_type), this.life_x, this.life_y);
        }
        if (this.un[uns_cur + 1616] > 0) {
            if (this.cur_dyn == uns_cur && this.cur_dyn_sel_anim >= 0) {
                // Negative ticks are clamped to 0, because Java's % would give a negative frame
                // offset in renderAnimation.
                renderAnimation(this.cur_dyn_sel_anim, draw_x, draw_y, Math.max((int) this.cur_dyn_tick, 0), -1);
            }
            if (under_frame) {
                // Types in mask 16447 (bits 0–5 and 14) use animation 253; all other types use
                // 254.
                renderAnimation((((1 << this.un[uns_cur + 2323]) & 16447) == 0 ? 1 : 0) + 253, draw_x, draw_y, Math.max((int) this.cur_dyn_tick, 0), -1);
            }
        }
    }

    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change) {
        byte painting_flag = 7;
        // renderElement reads this to swap image 8 for image 9. It is reset at the end so later
        // draws use image 8 again.
        this.rifle_img_change = img_change;
        for (int idx = 0; idx < 3; idx++) {
            byte old_flag = painting_flag;
            // Starting from bits 0–2, each of bits 0–2 of field 2828 adds one layer bit, taken
            // from table 54 when the bit is clear and from table 55 when it is set.
            painting_flag = (byte) ((1 << this.misc_data[this.misc_data_off[((this.un[uns_cur + 2828] >> idx) & 1) + 54] + idx]) | old_flag);
        }
        int part_idx = this.canv.arr_i_short[8][un_cur];
        while (part_idx <= this.canv.arr_i_short[9][un_cur]) {
            if ((((1 << this.canv.arr_i_byte[13][part_idx]) & painting_flag) != 0)) {
                int un_i_cur = this.canv.arr_i_short[10][part_idx];
                byte slot = this.misc_data[this.misc_data_off[53] + this.canv.arr_i_byte[13][part_idx]];
                if (slot > 0) {
                    // Type 17 draws none of its slotted parts.
                    if (this.un[uns_cur + 2323] == 17) {
                        part_idx++;
                        continue;
                    }
                    // slot*101 selects another field row of the same unit, so the part index is
                    // shifted by that row's value minus the unit's value at 404.
                    un_i_cur += this.un[404 + uns_cur + (slot * 101)] - this.un[uns_cur + 404];
                }
                if (this.canv.arr_i_byte[12][part_idx] == 0) {
                    renderElement(un_i_cur, this.canv.arr_i_byte[10][part_idx] + un_x, this.canv.arr_i_byte[11][part_idx] + un_y);
                } else if (this.canv.arr_i_byte[12][part_idx] == 1) {
                    renderSprite(un_i_cur, this.canv.arr_i_byte[10][part_idx] + un_x, this.canv.arr_i_byte[11][part_idx] + un_y);
                } else {
                    if (this.canv.arr_i_byte[13][part_idx] <= 2) {
                        renderAnimation(un_i_cur, this.canv.arr_i_byte[10][part_idx] + un_x, this.canv.arr_i_byte[11][part_idx] + un_y, this.canv.global_tick + uns_cur, -1);
                    } else if (this.un[(slot * 101) + 2525 + uns_cur] <= this.canv.arr_i_short[6][un_i_cur] - this.canv.arr_i_short[5][un_i_cur]) {
                        byte old_flag = painting_flag;
                        // While a one-shot animation is still playing, this layer bit from table
                        // 54 is cleared. Later parts of this frame on that layer are hidden;
                        // earlier parts are already drawn.
                        painting_flag = (byte) (((byte) (~(1 << this.misc_data[this.misc_data_off[54] + this.canv.arr_i_byte[13][part_idx] + -3]))) & old_flag);
                        renderAnimation(un_i_cur, this.canv.arr_i_byte[10][part_idx] + un_x, this.canv.arr_i_byte[11][part_idx] + un_y, this.un[(slot * 101) + 2525 + uns_cur], -1);
                    }
                }
            }
            part_idx++;
        }
        this.rifle_img_change = false;
    }

    void renderUnitFlame(int uns_cur, int un_x, int un_y) {
        int draw_x = un_x + this.un[uns_cur + 202];
        int draw_y = un_y + this.un[uns_cur + 303];
        int un_scen = this.ai.getScen(this.un[uns_cur + 2323], this.un[uns_cur + 1414]) + this.un[uns_cur + 404];
        int scen_length = this.canv.arr_i_short[12][un_scen] - this.canv.arr_i_short[11][un_scen] + 1;
        int usc_frame = this.canv.arr_i_short[11][un_scen] + (this.un[uns_cur + 1313] < scen_length ? this.un[uns_cur + 1313] : (byte) 0);
        for (int i = 0; i < 3; i++) {
            // A flame is drawn only for slots whose table-34 entry for this type is 10 and whose
            // bit in field 2828 is set.
            if (this.misc_data[this.misc_data_off[34] + (this.un[uns_cur + 2323] * 3) + i] == 10 && (this.un[uns_cur + 2828] & (1 << i)) != 0) {
                // uns_cur is passed so that animation 59 can read this unit's fire orientation.
                renderAnimation((59 + ((this.un[uns_cur + 2929] >> 7) & 1)), this.canv.arr_i_byte[15][usc_frame] + draw_x, this.canv.arr_i_byte[16][usc_frame] + draw_y, this.un[(i * 101) + 2525 + uns_cur], uns_cur);
            }
        }
    }

    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id) {
        try {
            // Ticks wrap over the inclusive frame range. For example, frames 100–103 with tick 9
            // give 100 + 9 % 4 = 101.
            int sprite_cur = this.canv.arr_i_short[5][an_cur] + (an_tick % ((this.canv.arr_i_short[6][an_cur] - this.canv.arr_i_short[5][an_cur]) + 1));
            // Only animation 59 bends elements around its x; animation 60 is drawn plainly.
            if (an_cur == 59) {
                this.firebat_anim_x = an_x;
                this.firebat_anim_orient = this.ai.fire_orient[un_id];
            }
            if (this.canv.arr_i_byte[9][sprite_cur] == 0) {
                renderElement(this.canv.arr_i_short[7][sprite_cur], this.canv.arr_i_byte[7][sprite_cur] + an_x, this.canv.arr_i_byte[8][sprite_cur] + an_y);
            } else {
                renderSprite(this.canv.arr_i_short[7][sprite_cur], this.canv.arr_i_byte[7][sprite_cur] + an_x, this.canv.arr_i_byte[8][sprite_cur] + an_y);
            }
            // Setting -1000 switches the renderElement transform off again for later draws.
            this.firebat_anim_x = -1000;
        } catch (Exception e) {
        }
    }

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y) {
        if (this.canv.PORT_SHADOWS || sprite_cur < 2307) {
            int per_cur = this.canv.arr_i_short[0][sprite_cur];
            while (per_cur <= this.canv.arr_i_short[1][sprite_cur]) {
                int pe_i_cur = this.canv.arr_i_short[2][per_cur];
                if (this.canv.arr_i_byte[6][per_cur] == 0) {
                    renderElement(pe_i_cur, this.canv.arr_i_short[3][per_cur] + sprite_x, this.canv.arr_i_short[4][per_cur] + sprite_y);
                } else {
                    renderSprite(pe_i_cur, this.canv.arr_i_short[3][per_cur] + sprite_x, this.canv.arr_i_short[4][per_cur] + sprite_y);
                }
                // The first part of bar sprites 1854–1867 fixes the life fill position, one pixel
                // inside.
                if (per_cur == this.canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867) {
                    this.life_x = this.canv.arr_i_short[3][per_cur] + sprite_x + 1;
                    this.life_y = this.canv.arr_i_short[4][per_cur] + sprite_y + 1;
                }
                per_cur++;
            }
        }
    }

    void renderElement(int el_cur, int elem_x, int elem_y) {
        if (this.canv.PORT_SHADOWS || el_cur < 2166) {
            byte img_type = this.canv.arr_i_byte[0][el_cur];
            try {
                // Bytes are read as 0–255 throughout by masking with 255.
                int img_num = img_type & 255;
                if (this.firebat_anim_x > -1000) {
                    int src_x = elem_x;
                    // For example, anchor 100, element x 130 and table value 10 move y by
                    // 30*10/100 = 3.
                    elem_y += ((src_x - this.firebat_anim_x) * this.misc_data[this.misc_data_off[14] + 32 + this.firebat_anim_orient]) / 100;
                    // x is scaled about the anchor by a percentage, using the element centre.
                    // Width 20 and scale 50 give (30-15+10)*50/100 = 12, so x = 100 + 12 - 10 + 15
                    // = 117.
                    elem_x = this.firebat_anim_x + ((((src_x - this.firebat_anim_x) - 15) + ((this.canv.arr_i_byte[3][el_cur] & 255) / 2)) * this.misc_data[this.misc_data_off[14] + this.firebat_anim_orient] / 100) + -((this.canv.arr_i_byte[3][el_cur] & 255) / 2) + 15;
                }
                int draw_x = elem_x + this.dyn_dx + 15;
                int draw_y = elem_y + this.dyn_dy + 10;
                // With double painting, the canvas offset is removed unless move_element is set.
                if (this.canv.PORT_DOUBLE_PAINT && !this.move_element) {
                    draw_x -= this.canv.draw_dx;
                    draw_y -= this.canv.draw_dy;
                }
                if (img_num == 43) {
                    this.buf_g[this.buf_cur].setColor(Graph.COLOR[this.canv.arr_i_byte[5][el_cur] & 255]);
                    drawLine(this.buf_g[this.buf_cur], draw_x + (this.canv.arr_i_byte[1][el_cur] & 255), draw_y + (this.canv.arr_i_byte[2][el_cur] & 255), draw_x + (this.canv.arr_i_byte[3][el_cur] & 255), draw_y + (this.canv.arr_i_byte[4][el_cur] & 255));
                } else if (img_num == 44) {
                    this.buf_g[this.buf_cur].setColor(Graph.COLOR[this.canv.arr_i_byte[5][el_cur] & 255]);
                    drawRect(this.buf_g[this.buf_cur], draw_x + (this.canv.arr_i_byte[1][el_cur] & 255), draw_y + (this.canv.arr_i_byte[2][el_cur] & 255), this.canv.arr_i_byte[3][el_cur] & 255, this.canv.arr_i_byte[4][el_cur] & 255);
                } else if (img_num == 45) {
                    this.buf_g[this.buf_cur].setColor(Graph.COLOR[this.canv.arr_i_byte[5][el_cur] & 255]);
                    fillRect(this.buf_g[this.buf_cur], draw_x + (this.canv.arr_i_byte[1][el_cur] & 255), draw_y + (this.canv.arr_i_byte[2][el_cur] & 255), this.canv.arr_i_byte[3][el_cur] & 255, this.canv.arr_i_byte[4][el_cur] & 255);
                } else if (img_num == 46) {
                    this.buf_g[this.buf_cur].setColor(Graph.COLOR[this.canv.arr_i_byte[5][el_cur] & 255]);
                    // Type 46 coordinates are stored in units of 4 pixels, so a stored 5 becomes
                    // 20.
                    drawRect(this.buf_g[this.buf_cur], draw_x + ((this.canv.arr_i_byte[1][el_cur] & 255) << 2), draw_y + ((this.canv.arr_i_byte[2][el_cur] & 255) << 2), (this.canv.arr_i_byte[3][el_cur] & 255) << 2, (this.canv.arr_i_byte[4][el_cur] & 255) << 2);
                } else {
                    // Life fill elements 1397–1402 take their width from life_w instead of the
                    // stored width.
                    if (!drawRegion(this.buf_g[this.buf_cur], this.canv.img[0][((img_num == 8 && this.rifle_img_change) ? 1 : 0) + img_num], this.canv.arr_i_byte[1][el_cur] & 255, this.canv.arr_i_byte[2][el_cur] & 255, (el_cur < 1397 || el_cur > 1402) ? this.canv.arr_i_byte[3][el_cur] & 255 : this.life_w, this.canv.arr_i_byte[4][el_cur] & 255, draw_x, draw_y, 20)) {
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
