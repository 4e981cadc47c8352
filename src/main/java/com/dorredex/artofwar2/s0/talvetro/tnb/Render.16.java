package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {
    Ai ai;
    int life_x;
    int life_y;
    boolean move_element;
    boolean panel_is_text;
    DrawText text_new_;
    private boolean rifle_img_change;
    /**
     * -1000 means no flame distortion is active.
     */
    private int firebat_anim_x;
    private byte firebat_anim_orient;
    GreatCanvas canv;

    // Unit/animation/sprite rendering and supporting fields
    byte buf_cur;
    int dyn_dx;
    int dyn_dy;
    short cur_dyn;
    short cur_dyn_sel_anim;
    byte cur_dyn_tick;
    byte cur_x;
    byte cur_y;
    byte group_x;
    byte group_y;
    int life_type;
    int life_w;
    private byte[] misc_data;
    private short[] misc_data_off;
    private Graphics[] buf_g;
    /**
     * Unit state is stored as blocks of 101 entries per field, read as un[field*101 + id] (202 =
     * 2*101, 5454 = 54*101, 7171 = 71*101), so unit ids must stay within 0..100.
     */
    private byte[] un;
    int[][] touch_coords;

    void renderObj(int obj_type, int o_x, int o_y, int flag, int obj_id) {
        int cur_slot = 0;
        int cur_slot_item = -1;
        int obj_damage = 0;
        if (obj_id > 0) {
            if (un[obj_id + 5454] == -1) {
                // A -1 in the 5454 field gives stage 7.
                obj_damage = 7;
            } else {
                // Damage stage runs from 7 down as hit points fall: 50 of 100 gives 7 - 200/100 =
                // 5. Bit 0 of the 6060 field forces 4. The result is passed to ai.putInConstraints
                // with bounds 4 and 7.
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ? 4 : 7 - ((un[obj_id + 5454] & 255) * 4) / (misc_data[misc_data_off[59] + obj_type] & 255), 4, 7);
            }
        }
        int i = canv.arr_i_short[14][obj_type];
        while (i <= canv.arr_i_short[15][obj_type]) {
            int o_i_cur = canv.arr_i_short[16][i];
            if (canv.arr_i_byte[24][i] == 2) {
                if (obj_type < 15) {
                    switch (canv.arr_i_byte[25][i]) {
                        case 1:
                            if (flag == 1 && canv.arr_i_byte[23][i] == 2 && un[obj_id + 6969] >= 0 && un[obj_id + 6969] < misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + obj_type]]) {
                                int i1 = o_i_cur + un[obj_id + 7070];
                                int i2 = o_x + canv.arr_i_short[17][i];
                                byte[][] arr_i_byte = canv.arr_i_byte;
                                o_i_cur = 20;
                                renderAnimation(i1, i2, o_y + arr_i_byte[20][i], un[obj_id + 6969], -1);
                                break;
                            }
                            break;
                        case 2:
                            if (flag == 1 && canv.arr_i_byte[23][i] == 1) {
                                int i12 = un[obj_id + 7070] + o_i_cur;
                                int i22 = canv.arr_i_short[17][i] + o_x;
                                byte[][] arr_i_byte2 = canv.arr_i_byte;
                                o_i_cur = 20;
                                renderSprite(i12, i22, arr_i_byte2[20][i] + o_y);
                                break;
                            }
                            break;
                        case 10:
                            if (flag == 1) {
                                // Static fallback for an object whose animation layer is
                                // suppressed below; keep this in step with the animation condition
                                // further down.
                                if (((un[obj_id + 6060] & 1) != 0 || un[obj_id + 7171] == 0 || (((misc_data[misc_data_off[94] + obj_type] % 3) > 0 || obj_type == 4 || obj_type == 12) && un[obj_id + 6868] < 0)) && canv.arr_i_byte[23][i] == 1) {
                                    renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                                    break;
                                }
                            }
                            break;
                    }
                } else {
                    // Consecutive entries with the same slot number are numbered 0, 1, 2, and the
                    // count restarts when the slot changes.
                    if (canv.arr_i_byte[25][i] != cur_slot) {
                        cur_slot = canv.arr_i_byte[25][i];
                        cur_slot_item = 0;
                    } else {
                        cur_slot_item++;
                    }
                    // Panels 134..143 clear touch_coords[2][0..8] once, at the first item of slot
                    // 15. Panels 144 and 145 leave them as they are.
                    if (obj_type >= 134 && obj_type < 144 && cur_slot == 15 && cur_slot_item == 0) {
                        for (int k = 0; k <= 8; k++) {
                            touch_coords[2][k] = -1;
                        }
                    }
                    switch (obj_type) {
                        case 133:
                            renderPanelTop(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 134:
                            renderPanelBottom(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 135:
                            renderPanelUnits(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 136:
                            renderPanelBuildings(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 137:
                            renderPanelLabs(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 138:
                            renderPanelName(cur_slot, o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                            break;
                        case 139:
                            if (panel_is_text) {
                                renderPanelText(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            } else {
                                renderPanelMenu(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            }
                            break;
                        case 140:
                            renderPanelDialog(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 141:
                            renderPanelStat(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 142:
                            renderPanelMission(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 143:
                            renderPanelMaps(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 144:
                            renderPanelSoftkeys(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                        case 145:
                            renderPanelContextTouch(cur_slot, cur_slot_item, o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i]);
                            break;
                    }
                }
            } else if (canv.arr_i_byte[24][i] == flag || obj_type >= 133) {
                // Entries tagged with a damage stage are drawn only for that exact stage in pass
                // 0, and for every stage up to it in pass 1. With obj_id 0 or less the stage stays
                // 0, so all tagged entries are skipped.
                if (canv.arr_i_byte[25][i] > 0 && ((flag == 0 && canv.arr_i_byte[25][i] != obj_damage) || (flag == 1 && canv.arr_i_byte[25][i] > obj_damage))) {
                    i++;
                    continue;
                } else if (canv.arr_i_byte[23][i] == 0) {
                    renderElement(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                } else if (canv.arr_i_byte[23][i] == 1) {
                    renderSprite(o_i_cur, canv.arr_i_short[17][i] + o_x, canv.arr_i_byte[20][i] + o_y);
                } else if (canv.arr_i_byte[23][i] == 2 && un[obj_id + 7171] != 0 && (un[obj_id + 6060] & 1) == 0 && ((misc_data[misc_data_off[94] + obj_type] % 3) <= 0 && obj_type != 4 && obj_type != 12 || un[obj_id + 6868] >= 0)) {
                    renderAnimation(o_i_cur, o_x + canv.arr_i_short[17][i], o_y + canv.arr_i_byte[20][i], canv.global_tick + obj_type + obj_id, -1);
                }
            }
            i++;
        }
        // Text queued by the panel renderers is drawn into the current buffer after every entry of
        // the object.
        if (DrawText.i_S2D_ParamsIndex > 0) {
            text_new_.renderString(buf_g[buf_cur]);
        }
    }

    void renderUnit(int uns_cur, int un_x, int un_y) {
        int scen_length;
        boolean under_frame;
        int i = un_x + un[uns_cur + 202];
        int i1 = un_y + un[uns_cur + 303];
        // Each clan owns 50 ids, from own_clan*50+1 to (own_clan+1)*50. For clan 1 that is
        // 51..100, the same range as the (uns_cur - 1) / 50 test below.
        if (un[uns_cur + 1616] > 0 && uns_cur > canv.own_clan * 50 && uns_cur <= (canv.own_clan + 1) * 50 && (un[uns_cur + 2929] & 1) != 0) {
            renderSprite((3 - misc_data[misc_data_off[57] + un[uns_cur + 2323]]) + 1811, i - 90, i1 - 60);
        }
        if (un[uns_cur + 1414] >= 10) {
            // States 10 and above map straight to scenario 231 onward. Lower states go through
            // ai.getScen.
            scen_length = (un[uns_cur + 1414] + 231) - 10;
        } else {
            scen_length = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + (((1 << un[uns_cur + 2323]) & 15) != 0 && un[uns_cur + 1414] == 0 && (un[uns_cur + 2828] & 7) != 0 ? 8 : 0) + un[uns_cur + 404];
        }
        int scen_length2 = (canv.arr_i_short[12][scen_length] - canv.arr_i_short[11][scen_length]) + 1;
        // A negative group_x turns off the selection rectangle. Otherwise own units inside the box
        // spanned by group and cursor corners are marked.
        if (group_x < 0 || uns_cur <= canv.own_clan * 50 || uns_cur > (canv.own_clan + 1) * 50 || Math.min(group_x, cur_x) > un[uns_cur + 0] || Math.max(group_x, cur_x) < un[uns_cur + 0] || Math.min(group_y, cur_y) > un[uns_cur + 101] || Math.max(group_y, cur_y) < un[uns_cur + 101]) {
            under_frame = false;
        } else {
            under_frame = true;
        }
        // Out-of-range frame counters fall back to the first frame of the scenario.
        int usc_frame = canv.arr_i_short[11][scen_length] + (un[uns_cur + 1313] < scen_length2 ? un[uns_cur + 1313] : 0);
        renderUnitFrame(uns_cur, canv.arr_i_short[13][usc_frame], canv.arr_i_byte[15][usc_frame] + i, canv.arr_i_byte[16][usc_frame] + i1, uns_cur >= 51);
        if (un[uns_cur + 1616] > 0 && (uns_cur - 1) / 50 == canv.own_clan && ((un[uns_cur + 2929] & 1) != 0 || cur_dyn == uns_cur || under_frame)) {
            // This sprite must be drawn before the bar element, because drawing sprites 1854..1867
            // is what sets life_x and life_y.
            renderSprite(((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12) + 1854, i - 90, i1 - 60);
            // Bar width grows with the unit's maximum hit points and scales with current ones: max
            // 90 gives (60/12)*2+12 = 22 px at full health and 11 px at 45.
            life_w = (((((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12) * 2) + 12) * un[uns_cur + 1616]) / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            // Picks one of three bar elements: hp 1..max maps to 0..2, so at hp 45 of 90, 44*3/90
            // = 1 gives element 1398.
            int life_type2 = ((un[uns_cur + 1616] - 1) * 3) / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            this.life_type = life_type2;
            renderElement(1399 - life_type2, life_x, life_y);
        }
        if (un[uns_cur + 1616] > 0) {
            if (cur_dyn == uns_cur && cur_dyn_sel_anim >= 0) {
                // Math.max keeps the tick non-negative so the modulo above stays inside the
                // animation.
                renderAnimation(cur_dyn_sel_anim, i, i1, Math.max((int) cur_dyn_tick, 0), -1);
            }
            if (under_frame) {
                // Mask 16447 has bits 0..5 and 14 set, so those unit types use animation 253 and
                // all others 254.
                renderAnimation((((1 << un[uns_cur + 2323]) & 16447) == 0 ? 1 : 0) + 253, i, i1, Math.max((int) cur_dyn_tick, 0), -1);
            }
        }
    }

    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change) {
        byte painting_flag = 7;
        rifle_img_change = img_change;
        for (int i = 0; i < 3; i++) {
            // Layers 0..2 are always painted. Each of the three bits of the 2828 field adds one
            // layer, taken from table 54 when the bit is clear and table 55 when it is set.
            painting_flag |= (1 << misc_data[misc_data_off[((un[uns_cur + 2828] >> i) & 1) + 54] + i]);
        }
        int i2 = canv.arr_i_short[8][un_cur];
        while (i2 <= canv.arr_i_short[9][un_cur]) {
            if (((1 << canv.arr_i_byte[13][i2]) & painting_flag) != 0) {
                int un_i_cur = canv.arr_i_short[10][i2];
                byte cur_tick = misc_data[misc_data_off[53] + canv.arr_i_byte[13][i2]];
                if (cur_tick > 0) {
                    if (un[uns_cur + 2323] == 17) {
                        i2++;
                        continue;
                    } else {
                        // Layers tied to another state row shift their index by that row's
                        // 404-field offset relative to the unit's own.
                        un_i_cur += un[(cur_tick * 101) + 404 + uns_cur] - un[uns_cur + 404];
                    }
                }
                if (canv.arr_i_byte[12][i2] == 0) {
                    renderElement(un_i_cur, canv.arr_i_byte[10][i2] + un_x, canv.arr_i_byte[11][i2] + un_y);
                } else if (canv.arr_i_byte[12][i2] == 1) {
                    renderSprite(un_i_cur, canv.arr_i_byte[10][i2] + un_x, canv.arr_i_byte[11][i2] + un_y);
                } else if (canv.arr_i_byte[13][i2] <= 2) {
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i2], un_y + canv.arr_i_byte[11][i2], canv.global_tick + uns_cur, -1);
                } else if (un[(cur_tick * 101) + 2525 + uns_cur] <= canv.arr_i_short[6][un_i_cur] - canv.arr_i_short[5][un_i_cur]) {
                    // Once a per-slot animation plays, the matching layer bit is cleared, so later
                    // entries in this loop on that layer are skipped. Entry order matters here.
                    painting_flag &= (1 << misc_data[misc_data_off[54] + canv.arr_i_byte[13][i2] + -3]) ^ (-1);
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i2], un_y + canv.arr_i_byte[11][i2], un[(cur_tick * 101) + 2525 + uns_cur], -1);
                }
            }
            i2++;
        }
        // Reset so that later draws outside this unit do not swap image 8.
        this.rifle_img_change = false;
    }

    void renderUnitFlame(int uns_cur, int un_x, int un_y) {
        int i = un_x + un[uns_cur + 202];
        int i1 = un_y + un[uns_cur + 303];
        int un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + un[uns_cur + 404];
        int scen_length = (canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen]) + 1;
        int usc_frame = canv.arr_i_short[11][un_scen] + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);
        for (int i2 = 0; i2 < 3; i2++) {
            if (misc_data[misc_data_off[34] + (un[uns_cur + 2323] * 3) + i2] == 10 && (un[uns_cur + 2828] & (1 << i2)) != 0) {
                // Flame animation 59 or 60 is chosen by bit 7 of the 2929 field. Only 59 records
                // the x position and orientation used for distortion.
                renderAnimation(((un[uns_cur + 2929] >> 7) & 1) + 59, i + canv.arr_i_byte[15][usc_frame], i1 + canv.arr_i_byte[16][usc_frame], un[(i2 * 101) + 2525 + uns_cur], uns_cur);
            }
        }
    }

    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id) {
        try {
            // Ticks wrap over the inclusive frame range: frames 10..13 with tick 6 give 10 + 6 % 4
            // = 12. A negative tick would land before the range.
            int sprite_cur = canv.arr_i_short[5][an_cur] + (an_tick % ((canv.arr_i_short[6][an_cur] - canv.arr_i_short[5][an_cur]) + 1));
            if (an_cur == 59) {
                firebat_anim_x = an_x;
                firebat_anim_orient = ai.fire_orient[un_id];
            }
            if (canv.arr_i_byte[9][sprite_cur] == 0) {
                renderElement(canv.arr_i_short[7][sprite_cur], canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            } else {
                renderSprite(canv.arr_i_short[7][sprite_cur], canv.arr_i_byte[7][sprite_cur] + an_x, canv.arr_i_byte[8][sprite_cur] + an_y);
            }
            // -1000 switches the distortion off again for every other draw.
            this.firebat_anim_x = -1000;
        } catch (Exception e) {
        }
    }

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y) {
        // Sprites from 2257 and elements from 2095 up are drawn only when PORT_SHADOWS is set.
        if (canv.PORT_SHADOWS || sprite_cur < 2257) {
            int per_cur = canv.arr_i_short[0][sprite_cur];
            while (true) {
                int per_cur2 = per_cur;
                if (per_cur2 <= canv.arr_i_short[1][sprite_cur]) {
                    int pe_i_cur = canv.arr_i_short[2][per_cur2];
                    if (canv.arr_i_byte[6][per_cur2] == 0) {
                        renderElement(pe_i_cur, canv.arr_i_short[3][per_cur2] + sprite_x, canv.arr_i_short[4][per_cur2] + sprite_y);
                    } else {
                        renderSprite(pe_i_cur, canv.arr_i_short[3][per_cur2] + sprite_x, canv.arr_i_short[4][per_cur2] + sprite_y);
                    }
                    // The first part of a life-bar frame sprite fixes where the bar is drawn, one
                    // pixel inside that part.
                    if (per_cur2 == canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867) {
                        this.life_x = canv.arr_i_short[3][per_cur2] + sprite_x + 1;
                        this.life_y = canv.arr_i_short[4][per_cur2] + sprite_y + 1;
                    }
                    per_cur = per_cur2 + 1;
                } else {
                    return;
                }
            }
        }
    }

    void renderElement(int el_cur, int elem_x, int elem_y) {
        if (canv.PORT_SHADOWS || el_cur < 2095) {
            byte b = canv.arr_i_byte[0][el_cur];
            try {
                int img_num = b & 255;
                if (firebat_anim_x > -1000) {
                    elem_y += ((elem_x - firebat_anim_x) * misc_data[misc_data_off[14] + 32 + firebat_anim_orient]) / 100;
                    // While a 59 animation is drawn, each element is sheared vertically and scaled
                    // horizontally around the captured x. A factor of 100 leaves x unchanged.
                    elem_x = firebat_anim_x + ((((((elem_x - firebat_anim_x) - 15) + ((canv.arr_i_byte[3][el_cur] & 255) / 2)) * misc_data[misc_data_off[14] + firebat_anim_orient]) / 100) - ((canv.arr_i_byte[3][el_cur] & 255) / 2)) + 15;
                }
                int elem_x2 = elem_x + dyn_dx + 15;
                int elem_y2 = elem_y + dyn_dy + 10;
                // Double-paint mode draws relative to the canvas offset unless move_element is
                // set.
                if (canv.PORT_DOUBLE_PAINT && !move_element) {
                    elem_x2 -= canv.draw_dx;
                    elem_y2 -= canv.draw_dy;
                }
                switch (img_num) {
                    case 43:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        drawLine(buf_g[buf_cur], (canv.arr_i_byte[1][el_cur] & 255) + elem_x2, (canv.arr_i_byte[2][el_cur] & 255) + elem_y2, (canv.arr_i_byte[3][el_cur] & 255) + elem_x2, (canv.arr_i_byte[4][el_cur] & 255) + elem_y2);
                        return;
                    case 44:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        drawRect(buf_g[buf_cur], (canv.arr_i_byte[1][el_cur] & 255) + elem_x2, (canv.arr_i_byte[2][el_cur] & 255) + elem_y2, canv.arr_i_byte[3][el_cur] & 255, canv.arr_i_byte[4][el_cur] & 255);
                        return;
                    case 45:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        fillRect(buf_g[buf_cur], (canv.arr_i_byte[1][el_cur] & 255) + elem_x2, (canv.arr_i_byte[2][el_cur] & 255) + elem_y2, canv.arr_i_byte[3][el_cur] & 255, canv.arr_i_byte[4][el_cur] & 255);
                        return;
                    case 46:
                        buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 255]);
                        // Coordinates and sizes are stored divided by 4, so byte fields reach up
                        // to 1020 px.
                        drawRect(buf_g[buf_cur], ((canv.arr_i_byte[1][el_cur] & 255) << 2) + elem_x2, ((canv.arr_i_byte[2][el_cur] & 255) << 2) + elem_y2, (canv.arr_i_byte[3][el_cur] & 255) << 2, (canv.arr_i_byte[4][el_cur] & 255) << 2);
                        return;
                    default:
                        // Life-bar elements 1397..1402 take their width from life_w instead of the
                        // table, and image 8 becomes image 9 while rifle_img_change is set.
                        if (!drawRegion(buf_g[buf_cur], canv.img[0][img_num + ((img_num == 8 && rifle_img_change) ? 1 : 0)], canv.arr_i_byte[1][el_cur] & 255, canv.arr_i_byte[2][el_cur] & 255, (el_cur < 1397 || el_cur > 1402) ? canv.arr_i_byte[3][el_cur] & 255 : this.life_w, canv.arr_i_byte[4][el_cur] & 255, elem_x2, elem_y2, 20)) {
                        }
                        return;
                }
            } catch (Exception e) {
            }
        }
    }

}
