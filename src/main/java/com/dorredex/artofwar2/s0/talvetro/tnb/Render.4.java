package com.dorredex.artofwar2.s0.talvetro.tnb;

public class Render {

	static final byte MENU_HC_ABOUT_DEFENCE;
	
   
    GreatCanvas canv;
    private byte[] map_boom[];
    boolean iphone_rsk_real;

    short cur_dyn_anim;
    short panel_curr, panel_prev;
    byte cur_bu;
    short cur_bu_rally;
    byte group_x;
    int group_curr;
    boolean text_to_built;

    byte boom_tick;
    byte red_flash_tick[] = new byte[16];

    private byte[] un;
    boolean bu_erase_shown;

    private byte[][] un_groups;
    private short[][] map_dynamic;
    boolean is_cur_bu_set;

    byte cur_x, cur_y;
    byte dialog_curr, dialog_pos, dialog_tick, dialog_next;

    short cur_anim, cur_dyn, cur_dyn_sel_anim;
    byte cur_anim_tick, cur_dyn_tick;
    boolean panel_is_text;
    int licence_curr;
    int create_set_curr;
    byte create_curr[] = new byte[6];
    byte menu_unit_count[] = new byte[5];
    private byte[][] booms;
    byte draw_back;
    byte building_radius[] = new byte[2];
    Ai ai;
    private short[] mish_data, mish_data_off;
    private byte[] misc_data;
	private short[] misc_data_off;
    int draw_cur_dx, draw_cur_dy;
    boolean licence_shown, cursor_territory_as_aim;
    int menu_curr, menu_pos, menu_prev_pos_total, menu_next_pos_total, menu_count, saved_tick;
    int menu_prev_total, menu_next_total;
    private boolean bVerifyBuildingArea;
    int text_curr;
    DrawText text_new_;


    short cur_dyn_saved;
    short panel_anim;
    byte panel_anim_tick;

    




    void performKey3() {
        if (cur_anim >= 0) {
            cur_anim_tick++;
            // The animation ends once its tick passes row 6 minus row 5 of arr_i_short for that
            // animation. With 10 and 13 it plays ticks 0 to 3 and clears on tick 4.
            if (cur_anim_tick > canv.arr_i_short[6][cur_anim] - canv.arr_i_short[5][cur_anim]) {
                cur_anim = -1;
            }
        }
        if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
            canv.stop(null);
            canv = null;
        }
        // -1 means idle. Once started, the counter runs 0 to 4 and goes idle on reaching 5.
        if (boom_tick >= 0) {
            boom_tick++;
            if (boom_tick >= 5) {
                boom_tick = -1;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (red_flash_tick[i] >= 0) {
                red_flash_tick[i]++;
                // Only slots 0-9 time out here, each against its own limit from block 126. Slots
                // 10-13, set by the panel keys, are not counted down in this method.
                if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) {
                    red_flash_tick[i] = -1;
                }
            }
        }
        if (cur_dyn_tick >= 0 && cur_dyn_sel_anim >= 0) {
            cur_dyn_tick++;
            if (cur_dyn_tick > canv.arr_i_short[6][cur_dyn_sel_anim] - canv.arr_i_short[5][cur_dyn_sel_anim]) {
                cur_dyn_tick = -1;
                // A finished selection animation switches to a follow-on one. For a positive
                // cur_dyn that is the id four lower (257 becomes 253); otherwise 261 leads to 2015
                // and anything else to 2023.
                cur_dyn_sel_anim =
                        (short) (cur_dyn > 0 ? cur_dyn_sel_anim - 4 : cur_dyn_sel_anim == 261 ? 2015 : 2023);
            }
        }
        boolean is_our = true;
        // The hover lookup runs only when no rally point, building or group is being set and no
        // panel is open; otherwise is_our stays true.
        if (cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && panel_curr == -1) {
            is_our = getCursorDynamic();
        }
        cur_dyn_anim =
                (short) (cur_bu_rally == 0 && !cursor_territory_as_aim ? is_our ? un_groups[0][50] > 0 ? 251 : 250
                        : 252 : 249);
        // The selection animation restarts only when the hovered object changes, not on every
        // tick.
        if (cur_dyn_saved != cur_dyn) {
            if (cur_dyn != 0 && (is_our || un_groups[0][50] > 0)) {
                // The shift binds before the mask. The id gets +1 only for a positive cur_dyn
                // whose value lies outside bits 0-5 and 14: 6 gives 64 and adds 1, while 3 gives 8
                // and adds nothing.
                cur_dyn_sel_anim =
                        (short) ((cur_dyn > 0 && (1 << un[cur_dyn + 2323] & 0x403f) == 0 ? 1 : 0) +
                                (cur_dyn < 0 ? is_our ? 261 : 265 : is_our ? 257 : 259));
                cur_dyn_tick = 0;
            } else {
                cur_dyn_tick = -1;
                cur_dyn_sel_anim = -1;
            }
            cur_dyn_saved = cur_dyn;
        }
    }

    void performKey4() {
        if (panel_anim < 0 && panel_curr >= 0) {
            if (bu_erase_shown) {
                if (panel_prev >= 0) {
                    panel_curr = panel_prev;
                } else {
                    panel_curr = -1;
                }
                bu_erase_shown = false;
            }
            if (panel_curr >= 0) {
                panel_prev = panel_curr;
                // Panel, object and position are saved so performKey5 can restore the panel when
                // the dialog ends.
                menu_next_total = menu_prev_total = cur_dyn;
                menu_next_pos_total = menu_prev_pos_total = menu_pos;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                }
                panel_curr = -1;
            }
        }
        if (panel_anim < 0 && panel_curr < 0) {
            canv.game_state = 0;
            menu_curr = -1;
            // Dialog ids below 50 start at their first text line from block 139; others open menu
            // 17 without setting text.
            if (dialog_curr < 50) {
                setMenu(18, true);
                dialog_pos = 0;
                dialog_tick = 1;
                text_curr = misc_data[misc_data_off[139] + +dialog_curr];
            } else {
                setMenu(17, true);
            }
            if (canv.PORT_PANEL_ANIM) {
                panel_anim = 270;
                panel_anim_tick = 0;
            }
            text_to_built = true;
        }
    }

    void performKey5() {
        // A negative tick counts down through animation 286 before the next line is shown. A
        // non-negative tick loops through animation 290 and wraps to 0.
        if (dialog_tick < 0) {
            dialog_tick--;
            if (-dialog_tick - 1 > canv.arr_i_short[6][286] - canv.arr_i_short[5][286]) {
                dialog_pos++;
                // The entries at block 139 are cumulative, so a dialog's lines run from its entry
                // up to the next one's. Starts of 4 and 7 give three lines, dialog_pos 0 to 2. The
                // entry at dialog_curr + 1 must exist.
                if (dialog_pos <
                        misc_data[misc_data_off[139] + +(dialog_curr + 1)] -
                                misc_data[misc_data_off[139] + +dialog_curr]) {
                    dialog_tick = 1;
                    text_curr = misc_data[misc_data_off[139] + +dialog_curr] + dialog_pos;
                    text_to_built = true;
                } else if (dialog_next >= 0) {
                    dialog_curr = dialog_next;
                    dialog_next = -1;
                    menu_curr = -1;
                    setMenu(17, true);
                    text_to_built = true;
                    dialog_tick = 0;
                } else if (ai.win_tick >= 50) {
                    setMenu(ai.win_status + 25 - 1, true);
                    dialog_curr = -1;
                    dialog_tick = 0;
                } else {
                    if (canv.PORT_PANEL_ANIM) {
                        panel_anim = 271;
                        panel_anim_tick = 0;
                    } else {
                        canv.game_state = 1;
                        draw_back = 4;
                        if (panel_prev >= 0) {
                            panel_curr = panel_prev;
                            panel_prev = -1;
                            cur_dyn = (short) menu_prev_total;
                            menu_pos = menu_prev_pos_total;
                        }
                    }
                    dialog_curr = -1;
                    dialog_tick = 0;
                }
            }
        } else {
            dialog_tick++;
            if (dialog_tick - 1 > canv.arr_i_short[6][290] - canv.arr_i_short[5][290]) {
                dialog_tick = 0;
            }
        }
    }

    void performKeyGame() {
        switch (canv.key_code) {
            case -1:
                // With no key pressed, the method still continues when a building-area check is
                // pending, so the check below runs.
                if (!bVerifyBuildingArea) {
                    return;
                }
                break;
            case 1:
            case 3:
            case 7:
            case 9:
                // Keys 1, 3, 7 and 9 map through block 67 to a group number. In placement, rally
                // or group mode they are swallowed and the click count is reset.
                if (cur_bu_rally == 0 && cur_bu < 0 && group_x < 0) {
                    // A click count of 7 re-centres on the group only if it is already current. A
                    // hold of four or more counts calls saveGroup(0, n), and a plain release calls
                    // saveGroup(n, 0).
                    if (canv.click_count == 7) {
                        if (group_curr == misc_data[misc_data_off[67] + canv.key_code]) {
                            centryScreenOnGroup();
                        }
                        canv.click_count = 0;
                        canv.key_code = -1;
                        break;
                    }
                    if (canv.key_count >= 4) {
                        saveGroup(0, misc_data[misc_data_off[67] + canv.key_code]);
                        canv.key_code = -1;
                        break;
                    }
                    if (canv.key_released) {
                        saveGroup(misc_data[misc_data_off[67] + canv.key_code], 0);
                        canv.key_code = -1;
                    }
                    break;
                }
                canv.click_count = 0;
                canv.key_code = -1;
                break;

            case 5:
                performKeyGame1();
                break;

            case 11:
                performKeyGame2();
                canv.key_code = -1;
                break;

            case 10:
                canv.game_state = 2;
                draw_back = 4;
                canv.key_code = -1;
                break;

            case 4:
                moveCursorXDecr();
                calcUnitsUnderFrame();
                break;

            case 6:
                moveCursorXInc();
                calcUnitsUnderFrame();
                break;

            case 2:
                moveCursorYDecr();
                calcUnitsUnderFrame();
                break;

            case 8:
                moveCursorYInc();
                calcUnitsUnderFrame();
                break;
        }
        // The movement cases leave key_code set, so this still sees the arrow key and re-checks
        // the site after every cursor step while a building is being placed.
        if (cur_bu >= 0 && (bVerifyBuildingArea || canv.key_code == 4 || canv.key_code == 6 || canv.key_code == 2 ||
                canv.key_code == 8)) {
            verifyBuildingArea();
            bVerifyBuildingArea = false;
        }
    }

    void verifyBuildingArea() {
        is_cur_bu_set = false;
        // Scans only the own clan's 50 slots, ids own_clan*50+1 to (own_clan+1)*50 (clan 1: 51 to
        // 100), and stops at the first slot that covers the site.
        for (int i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50 && !is_cur_bu_set; i++) {
            // (un[i + 5454] + 1 & 255) > 1 rejects exactly the byte values 0 and -1: -1 becomes 0
            // and 0 becomes 1, while -2 becomes 255 and passes.
            if ((un[i + 5454] + 1 & 255) > 1 && (un[i + 6060] & 1) == 0 &&
                    misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
                // Distance is measured from the footprint centre, which is the cursor plus half
                // the size rounded down. Width 3 at cur_x 4 gives centre 5, so a unit at x 7 in
                // the same row is 2 away and needs a radius of 2 or more.
                is_cur_bu_set = (cur_x + canv.arr_i_byte[18][cur_bu] / 2 - un[i + 5252]) *
                        (cur_x + canv.arr_i_byte[18][cur_bu] / 2 - un[i + 5252]) +
                        (cur_y + canv.arr_i_byte[19][cur_bu] / 2 - un[i + 5353]) *
                                (cur_y + canv.arr_i_byte[19][cur_bu] / 2 - un[i + 5353]) <=
                        building_radius[canv.own_clan] * building_radius[canv.own_clan];
            }
        }

    }

    void performKeyGame1() {
        if (cur_bu < 0 && cur_bu_rally == 0) {
            keyGameFire();
        } else if (cur_bu_rally != 0) {
            // cur_bu_rally holds a negated id, so -cur_bu_rally indexes the rally coordinates.
            // Afterwards panel 135 reopens on that object.
            un[-cur_bu_rally + 6161] = cur_x;
            un[-cur_bu_rally + 6262] = cur_y;
            cur_dyn = cur_bu_rally;
            cur_bu_rally = 0;
            panel_curr = 135;
            if (canv.PORT_PANEL_ANIM) {
                panel_anim = 270;
                panel_anim_tick = 0;
            }
            canv.key_code = -1;
        } else if (cur_bu >= 0) {
            // Types 15 and up skip the limit on clan_stat[own_clan][1].
            if (canv.clan_stat[canv.own_clan][1] < 50 || cur_bu >= 15) {
                if (canv.clan_stat[canv.own_clan][4] >= mish_data[mish_data_off[6] + cur_bu]) {
                    if (checkTerritory(cur_x, cur_y, cur_bu)) {
                        // The cost from block 6 is taken only after checkTerritory accepts the
                        // site. Too little flashes slot 5 and nothing is placed.
                        canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[6] + cur_bu];
                        if (cur_bu < 15) {
                            createBuilding(cur_bu, cur_x, cur_y, 0, 0, false);
                        } else {
                            // Types 15 and up are written straight into map_dynamic as
                            // own_clan*100 + 1001 (clan 1: 1101) instead of creating a building.
                            map_dynamic[cur_y][cur_x] = (short) (canv.own_clan * 100 + 1001);
                            draw_back = 4;
                        }
                    }
                } else {
                    red_flash_tick[5] = 0;
                }
            }
            // The fire key is consumed even when nothing was placed.
            canv.key_code = -1;
        }
    }

    void performKeyGame2() {
        // The soft key cancels one mode per press: the rally point first, then building placement,
        // then the group selection.
        if (iphone_rsk_real) {
            if (cur_bu_rally != 0) {
                cur_dyn = cur_bu_rally;
                cur_bu_rally = 0;
                panel_curr = 135;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 270;
                    panel_anim_tick = 0;
                }
            } else if (cur_bu >= 0) {
                cur_bu = -1;
            } else if (group_x >= 0 || un_groups[0][50] > 0) {
                group_x = -1;
                clearCurrentGroup(0);
            }
        } else {
            saved_tick = canv.global_tick;
            saveTick();
            canv.game_state = 0;
            menu_curr = -1;
            setMenu(1, true);
            if (canv.PORT_PANEL_ANIM) {
                panel_anim = 270;
                panel_anim_tick = 0;
            }
        }
    }

    void setPauseMenu() {
        // This acts only in game_state 1. The panel stack is cleared so no panel reopens from the
        // pause menu.
        if (canv.game_state == 1) {
            saved_tick = canv.global_tick;
            saveTick();
            canv.game_state = 0;
            menu_curr = -1;
            panel_prev = -1;
            panel_curr = -1;
            bu_erase_shown = false;
            licence_shown = false;
            setMenu(1, true);
        }
    }

    void moveCursorXDecr() {
        if (cur_x > 0) {
            cur_x--;
            if (cur_x < ai.scr_x + 1 && ai.scr_x > 0) {
                ai.scr_x--;
                int i;
                // Copies run from column 10 down to 1 so each source is read before it is
                // overwritten. moveCursorXInc copies forward for the same reason.
                for (i = 10; i > 0; i--) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                        map_boom[j][i] = map_boom[j][i - 1];
                    }
                }

                for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    map_boom[j][0] = -1;
                }

                // Boom columns move with the buffer. A boom pushed to column 11 no longer fits the
                // 11 columns, so its slot is freed in booms[1] and booms[6].
                for (i = 0; i < 50; i++) {
                    if (booms[1][i] != -1) {
                        booms[2][i]++;
                        if (booms[2][i] >= 11) {
                            byte[] bs = booms[1];
                            booms[6][i] = -1;
                            bs[i] = -1;
                        }
                    }
                }
                if (canv.PORT_DOUBLE_PAINT) {
                    canv.draw_dx = -15;
                }
                // draw_back -1 means no redraw is pending. Values 0 to 3 record a single scroll
                // (left, right, up, down across the four cursor methods), and a second change
                // before the redraw forces 4.
                draw_back = (draw_back != -1 ? (byte) 4 : 0);
            }
            if (canv.PORT_DOUBLE_PAINT) {
                draw_cur_dx = -15;
            }
        }
    }

    void moveCursorXInc() {
        // The footprint width of the building being placed is added so the whole footprint stays
        // on the map: width 3 on a 20-wide map stops cur_x at 17.
        if (cur_x + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1 : 0) < ai.map_w - 1) {
            cur_x++;
            // Scrolling starts when the footprint's right column reaches the last column of the
            // 8-column view, and only while there is map left to show.
            if (cur_x + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1 : 0) >= ai.scr_x + 8 - 1 &&
                    ai.scr_x + 8 < ai.map_w) {
                ai.scr_x++;
                int i;
                for (i = 0; i < 10; i++) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                        map_boom[j][i] = map_boom[j][i + 1];
                    }
                }

                for (int j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    map_boom[j][10] = -1;
                }

                for (i = 0; i < 50; i++) {
                    if (booms[1][i] != -1) {
                        booms[2][i]--;
                        if (booms[2][i] < 0) {
                            byte[] bs = booms[1];
                            booms[6][i] = -1;
                            bs[i] = -1;
                        }
                    }
                }
                if (canv.PORT_DOUBLE_PAINT) {
                    canv.draw_dx = 15;
                }
                draw_back = (draw_back != -1 ? (byte) 4 : 1);
            }
            if (canv.PORT_DOUBLE_PAINT) {
                draw_cur_dx = 15;
            }
        }
    }

    void moveCursorYDecr() {
        if (cur_y > 0) {
            cur_y--;
            if (cur_y < ai.scr_y + 3 && ai.scr_y > 0) {
                ai.scr_y--;
                int i;
                for (i = 0; i < 11; i++) {
                    // Rows are copied bottom up so no row is overwritten before it is read.
                    for (int j = GreatCanvas.scr_h + 2 - 1; j > 0; j--) {
                        map_boom[j][i] = map_boom[j - 1][i];
                    }
                }

                for (int j = 0; j < 11; j++) {
                    map_boom[0][j] = -1;
                }

                for (i = 0; i < 50; i++) {
                    if (booms[1][i] != -1) {
                        booms[3][i]++;
                        if (booms[3][i] >= GreatCanvas.scr_h + 2) {
                            byte[] bs = booms[1];
                            booms[6][i] = -1;
                            bs[i] = -1;
                        }
                    }
                }
                if (canv.PORT_DOUBLE_PAINT) {
                    canv.draw_dy = -10;
                }
                draw_back = (draw_back != -1 ? (byte) 4 : 2);
            }
            if (canv.PORT_DOUBLE_PAINT) {
                draw_cur_dy = -10;
            }
        }
    }

    void moveCursorYInc() {
        if (cur_y + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1 : 0) < ai.map_h - 1) {
            cur_y++;
            if (cur_y + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1 : 0) >= ai.scr_y + ai.scr_h_curr - 2 &&
                    ai.scr_y + ai.scr_h_curr < ai.map_h) {
                ai.scr_y++;
                int i;
                for (i = 0; i < 11; i++) {
                    for (int j = 0; j < GreatCanvas.scr_h + 2 - 1; j++) {
                        map_boom[j][i] = map_boom[j + 1][i];
                    }
                }

                for (int j = 0; j < 11; j++) {
                    map_boom[GreatCanvas.scr_h + 2 - 1][j] = -1;
                }

                for (i = 0; i < 50; i++) {
                    if (booms[1][i] != -1) {
                        booms[3][i]--;
                        if (booms[3][i] < 0) {
                            byte[] bs = booms[1];
                            booms[6][i] = -1;
                            bs[i] = -1;
                        }
                    }
                }
                if (canv.PORT_DOUBLE_PAINT) {
                    canv.draw_dy = 10;
                }
                draw_back = (draw_back != -1 ? (byte) 4 : 3);
            }
            if (canv.PORT_DOUBLE_PAINT) {
                draw_cur_dy = 10;
            }
        }
    }

    void performKeyPanel() {

        // Key counts 1 and 2 are ignored, so only a fresh press (0) or a held key (3 and up) acts.
        if (this.canv.key_count < 1 || this.canv.key_count > 2) {

            switch (canv.key_code) {
                case 10: {
                    if (performKeyPanel2() || performKeyPanel3()) {
                        return;
                    }
                    performKeyPanel4();
                    canv.key_code = -1;
                    return;
                }
                case 0: {
                    performKeyPanel1();
                    canv.key_code = -1;

                    return;
                }
                case 8: {

                    if (panel_curr == -1) {

                        --menu_pos;
                        if (menu_pos < 2) {
                            menu_pos = 2;
                        }
                    }
                    if (text_new_.txt_end == false)
                        ++text_new_.rawtext_first_line;

                    if (panel_curr == 135 && menu_unit_count[menu_pos] > 0) {
                        --menu_unit_count[menu_pos];
                    }
                    red_flash_tick[13] = 0;
                }
                break;
                case 2: {
                    if (panel_curr == -1) {
                        ++menu_pos;
                        if (menu_pos > 3) {
                            menu_pos = 3;
                        }
                    }

                    if (text_new_.txt_start == false)
                        --text_new_.rawtext_first_line;

                    // The count is capped by block 130 for the current licence. menu_unit_count
                    // has 5 entries, so menu_pos must stay below 5 here.
                    if (panel_curr == 135 && menu_unit_count[menu_pos] < misc_data[misc_data_off[130] + licence_curr]) {
                        ++menu_unit_count[menu_pos];
                    }
                    red_flash_tick[12] = 0;
                }
                break;
                case 11:
                {
                    performKeyPanel4();
                    this.canv.key_code = -1;
                }
                break;

                case 3: {
                    // On panels 135-137 this key opens text 125 on panel 139; elsewhere it falls
                    // through to the case 1 handling.
                    if (panel_curr == 135 || panel_curr == 136 || panel_curr == 137) {
                        panel_is_text = true;
                        menu_curr = -1;
                        panel_prev = panel_curr;
                        panel_curr = 139;
                        text_curr = 125;
                        menu_next_pos_total = menu_prev_pos_total = panel_curr;
                        bu_erase_shown = true;
                        text_to_built = true;
                        canv.key_code = -1;
                        return;
                    }
                }
                // fall through

                case 1: {
                    // On panel 135 this enters rally mode for the object shown; elsewhere it falls
                    // through to the number-key handling.
                    if (panel_curr == 135) {
                        cur_bu_rally = cur_dyn;
                        canv.key_code = -1;
                        if (canv.PORT_PANEL_ANIM) {
                            panel_anim = 271;
                            panel_anim_tick = 0;
                        }
                        panel_curr = -1;
                        return;
                    }
                }
                // fall through

                case 7:
                case 9: { // number keys pick a menu item directly
                    // Block 67 gives the 1-based item number for the key, hence the -1.
                    if (panel_curr == 145 && (misc_data[misc_data_off[67] + canv.key_code]) <= menu_count) {
                        menu_pos = ((misc_data[misc_data_off[67] + canv.key_code]) - 1);
                        keyPanelFire();
                        panel_curr = -1;
                    }
                    canv.key_code = -1;
                }
                break;

                case 5: {
                    // While the erase text is shown, the fire key is left unhandled and key_code
                    // is not cleared.
                    if (bu_erase_shown) {
                        break;
                    }

                    if (panel_curr == 145) {
                        keyPanelFire();
                    }
                    if (performKeyPanel2() || performKeyPanel3()) {
                        return;
                    }
                    performKeyPanel4();
                    canv.key_code = -1;
                }
                break;

                case 4: {
                    if (panel_curr == 137) {
                        // Browsing works only when un[-cur_dyn + 6868] is negative. A negative
                        // result from keyUpgradeNext leaves menu_pos unchanged.
                        if (un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, -1) >= 0) {
                            menu_pos = keyUpgradeNext(menu_pos, -1);
                            text_to_built = true;
                        }
                    } else if (!bu_erase_shown && panel_curr >= 0 && menu_pos > 0) {
                        --menu_pos;
                    }
                    red_flash_tick[10] = 0;
                }
                break;

                case 6: {
                    if (panel_curr == 137) {
                        if (un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, 1) >= 0) {
                            menu_pos = keyUpgradeNext(menu_pos, 1);
                            text_to_built = true;
                        }
                    } else if (!bu_erase_shown && panel_curr >= 0 && menu_pos < menu_count - 1) {
                        ++menu_pos;
                    }
                    red_flash_tick[11] = 0;
                }
                break;
            }

        }
    }

    void performKeyPanel1() {
        int item;
        text_curr = -1;
        // Block create_set_curr*2 + 96 gives the start for the current create entry, and menu_pos
        // is added within block create_set_curr*2 + 95 (set 1: blocks 98 and 97).
        item =
                misc_data[misc_data_off[create_set_curr * 2 + 95] +
                        misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] +
                        menu_pos];
        switch (panel_curr) {
            case 135: {
                text_curr = item + 94;
            }
            break;

            case 136: {
                // Items above 8 all share text 93.
                text_curr = Math.min(item, 8) + 85;
            }
            break;

            case 137: {
                text_curr = menu_pos + 101;
            }
            break;
        }

        menu_curr = -1;

        // Panels other than 135-137 leave text_curr at -1, so no text menu opens.
        if (text_curr >= 0) {
            panel_prev = panel_curr;
            menu_prev_pos_total = menu_pos;
           	menu_prev_total = cur_dyn;
        	menu_curr = -1;
        	text_to_built = true;
	        panel_is_text = true;
	        setMenu(2, true);
	        this.canv.game_state = 0;
		}
	}
}
