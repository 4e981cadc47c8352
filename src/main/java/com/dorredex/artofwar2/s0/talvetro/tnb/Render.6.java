package com.dorredex.artofwar2.s0.talvetro.tnb;

public class Render {

    static final byte MENU_HC_BACK;

    Ai ai;
    boolean back_is_menu;
    boolean bu_erase_shown;
    boolean context_menu_open;
    byte context_moves_to_siege;
    int context_type;
    int create_set_curr;
    short cur_dyn;
    byte cur_dyn_x;
    byte cur_dyn_y;
    byte cur_x;
    byte cur_y;
    boolean cursor_territory_as_aim;
    byte dialog_curr;
    byte dialog_next;
    byte dialog_tick;
    byte draw_back;
    int game_type_curr;
    byte group_x;
    byte group_y;
    int level_curr;
    boolean level_primary_init;
    boolean level_unit_lic_shown;
    int licence_curr;
    boolean licence_shown;
    int menu_count;
    int menu_curr;
    int menu_next_pos_total;
    int menu_next_total;
    int menu_pos;
    int menu_prev_;
    int menu_prev_pos_;
    int menu_prev_pos_total;
    int menu_prev_total;
    short panel_anim;
    byte panel_anim_tick;
    short panel_curr;
    boolean panel_is_text;
    short panel_prev;
    byte peru_tick;
    int saved_level_camp;
    int saved_level_cust;
    int saved_overplay;
    int saved_tick;
    int started_level_camp;
    boolean text_to_built;
    boolean tutorial;
    private int z;
    byte[] create_curr = new byte[6];
    byte[] menu_unit_count = new byte[5];
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[] un;
    private byte[][] un_groups;
    private byte[][] un_data;
    int text_curr;

    void performKeyMenu3(byte menu_item) {
        // The table at offset 83 maps a menu item to a negative action code, and unmatched codes
        // do nothing.
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case (-14):
                // A negative target menu means going back to the game. The stored position is then
                // a panel number, not a menu position.
                if (menu_next_total < 0) {
                    panel_curr = (short) menu_next_pos_total;
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                } else {
                    setMenu(menu_next_total, false);
                    menu_pos = menu_next_pos_total;
                }
                break;
            case (-12):
                if (menu_prev_total < 0) {
                    panel_curr = (short) menu_prev_pos_total;
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                } else {
                    setMenu(menu_prev_total, false);
                    menu_pos = menu_prev_pos_total;
                }
                break;
            case (-9):
                byte bNewProd = (byte) ((canv.PRODUCTIVITY + 1) % 3);
                // At least one of 0, 1 and 2 must lie in [minPRODUCTIVITY, maxPRODUCTIVITY], or
                // this loop never ends. For example, with PRODUCTIVITY 1 and range 0 to 1, the
                // next value is 2, which is skipped to 0.
                while ((bNewProd > canv.maxPRODUCTIVITY) || (bNewProd < canv.minPRODUCTIVITY)) {
                    bNewProd = (byte) ((bNewProd + 1) % 3);
                }
                setProductivity(canv.PRODUCTIVITY, bNewProd);
                saveSettings();
                break;
            case (-8):
                SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
                if (SoundManager.SoundIsOn) {
                    canv.startSound();
                } else {
                    canv.stopSound();
                }
                break;
        }
    }

    void performKeyMenu4(byte menu_item) {
        if (SoundManager.SoundIsOn) {
            if (Porting.getProperty("PSNDSTP", false)) canv.startSound();
        }
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case (-7):
                dialog_curr = -1;
                text_to_built = true;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                } else {
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                    if (panel_prev >= 0) {
                        panel_curr = panel_prev;
                        panel_prev = (short) -1;
                        cur_dyn = (short) menu_prev_total;
                        menu_pos = menu_prev_pos_total;
                    }
                }
                canv.pointerStateIndex = -1;
                canv.key_code = -1;
                break;
            case (-2):
                if (game_type_curr == 0) {
                    // A campaign level started after the last save opens menu 9 with fresh text.
                    // It does not load the saved game.
                    if (started_level_camp > saved_level_camp) {
                        level_curr = started_level_camp;
                        if (level_curr > misc_data[misc_data_off[132] + licence_curr]) {
                            ;
                        }
                        text_curr = 0;
                        setMenu(9, true);
                        break;
                    }
                    level_curr = saved_level_camp;
                    level_primary_init = false;
                    // If level init fails, the game stays in the menu and the state is not
                    // switched.
                    if (!levelInit_c()) break;
                    loadGame();
                } else {
                    // A negative saved custom level means there is no custom save, so menu 9 opens
                    // instead.
                    if (saved_level_cust < 0) {
                        text_curr = 0;
                        setMenu(9, true);
                        break;
                    }
                    level_curr = saved_level_cust;
                    level_primary_init = false;
                    if (!levelInit_c()) break;
                    loadGame();
                }
                canv.game_state = 1;
                back_is_menu = false;
                draw_back = 4;
                break;
        }
    }

    void performKeyMenu5(byte menu_item) {
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case (-6):
                if (Ai.strDefenceParamID == null) {
                    canv.stop(null);
                } else {
                    for (int i = 0; i < Ai.strDefenceParamID.length; ++i) {
                        int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (defenceParam > 0) {
                            Porting.strSupportURL = null;
                            Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
                            break;
                        }
                    }
                    if (game_type_curr == 0) {
                        // Campaign level 0 resets all saved progress and clan stat 10. A later
                        // level that was left mid-play, with saved_tick above 0, counts one more
                        // overplay.
                        if (level_curr == 0) {
                            saved_tick = 0;
                            saved_overplay = 0;
                            started_level_camp = 0;
                            saved_level_camp = -1;
                            canv.clan_stat[canv.own_clan][10] = 0;
                            saveSettings();
                            saveTick();
                        } else {
                            loadTick();
                            if (saved_tick > 0) {
                                saved_overplay++;
                                saved_tick = 0;
                                saveTick();
                            }
                        }
                    } else {
                        saved_tick = 0;
                        saved_overplay = 0;
                        saved_level_cust = -1;
                        saveTick();
                    }
                    peru_tick = -1;
                    level_primary_init = true;
                    if (levelInit_c()) {
                        canv.game_state = 1;
                        back_is_menu = false;
                        draw_back = 4;
                        if (SoundManager.SoundIsOn) {
                            if (Porting.getProperty("PSNDSTP", false)) canv.startSound();
                        }
                        canv.pointerStateIndex = -1;
                        canv.key_code = -1;
                    }
                }
                break;
            case (-5):
                canv.stop(null);
                break;
            case (-4):
                if ((Porting.strSupportURL != null) && (Porting.strDefenceWapUrl == null) && (Ai.strDefenceParamID != null)) {
                    int i = 0;
                    for (; i < Ai.strDefenceParamID.length; ++i) {
                        int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (defenceParam > 0) {
                            Porting.strSupportURL = null;
                            break;
                        }
                    }
                    // The dialog opens only when the loop ran to the end, meaning no listed
                    // property was positive.
                    if (i >= Ai.strDefenceParamID.length) {
                        enableDialogWindow(null, DrawText.textsAll[1][42], MENU_HC_BACK,
                                true, true, 7, false, true);
                    }
                }
                break;
            case (-3):
                // The level number is stored per game type so that continue can find it later.
                saveGame();
                if (game_type_curr == 0) {
                    saved_level_camp = level_curr;
                } else {
                    saved_level_cust = level_curr;
                }
                saveSettings();
                setMenu(menu_prev_, true);
                break;
        }
    }

    void performKeyMenu6() {
        if (menu_curr == 28) {
            tutorial = false;
            saveSettings();
        }
        // From menu 14 opened outside the menu tree, back always leads to menu 1.
        if ((menu_curr == 14) && (!back_is_menu)) {
            menu_prev_ = 1;
            menu_prev_pos_ = 5;
        }
        if (misc_data[misc_data_off[85] + menu_curr] == -20) {
            setMenu(61, false);
            menu_pos = 0;
        } else if (misc_data[misc_data_off[85] + menu_curr] == -12) {
            if (menu_prev_total < 0) {
                panel_curr = (short) menu_prev_pos_total;
                canv.game_state = 1;
                draw_back = 4;
            } else {
                setMenu(menu_prev_total, false);
                menu_pos = menu_prev_pos_total;
            }
        } else if ((misc_data[misc_data_off[85] + menu_curr] >= -2) && (menu_prev_ >= 0)) {
            setMenu(menu_prev_, false);
        } else if (misc_data[misc_data_off[85] + menu_curr] == -2) {
            if (dialog_next >= 0) {
                dialog_curr = dialog_next;
                dialog_next = -1;
                menu_curr = -1;
                setMenu(17, true);
                text_to_built = true;
            } else if ((menu_curr == 18) && (ai.win_tick >= 50)) {
                // The result menu follows the win status: win_status 1 opens menu 25.
                setMenu(ai.win_status + 25 - 1, true);
            } else {
                // In menu 2 with text 85 or above, the stored position is restored and the panel
                // animation is skipped.
                if ((menu_curr == 2) && (text_curr >= 85)) {
                    menu_pos = menu_prev_pos_total;
                }
                if ((menu_curr == 1) && (SoundManager.SoundIsOn)) {
                    if (Porting.getProperty("PSNDSTP", false)) canv.startSound();
                }
                if (canv.PORT_PANEL_ANIM && ((menu_curr != 2) || (text_curr < 85))) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                } else {
                    canv.game_state = 1;
                    draw_back = 4;
                    if (panel_prev >= 0) {
                        panel_curr = panel_prev;
                        panel_prev = (short) -1;
                        cur_dyn = (short) menu_prev_total;
                        menu_pos = menu_prev_pos_total;
                    }
                }
                dialog_curr = -1;
                dialog_tick = 0;
                text_to_built = true;
            }
        } else if (misc_data[misc_data_off[85] + menu_curr] >= 0) {
            setMenu(misc_data[misc_data_off[85] + menu_curr], false);
        }
        return;
    }

    void sendPoints() {
        return;
    }

    void keyGameFire() {
        if ((group_x == -1) && !canv.key_released && !cursor_territory_as_aim) {
            keyGameFire1();
        } else {
            if (cursor_territory_as_aim) {
                cursor_territory_as_aim = false;
                // un_groups[0][50] holds the selection size, and entries 0 to 49 hold the selected
                // ids.
                for (int i = 0; i < un_groups[0][50]; i++) {
                    // Fields of un sit at multiples of 101 (404, 707, 1717, 2929…), so un[id +
                    // k*101] is field k of unit or building id. The 0x60 bits mark units that take
                    // no new order here.
                    if ((un[un_groups[0][i] + 2929] & 0x60) != 0) {
                        continue;
                    }
                    if (misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] < 2) {
                        continue;
                    }
                    un[un_groups[0][i] + 1717] = (byte) cur_x;
                    un[un_groups[0][i] + 1818] = (byte) cur_y;
                    un[un_groups[0][i] + 1919] = 127;
                    un[un_groups[0][i] + 1111] = 0;
                    un[un_groups[0][i] + 4545] = 0;
                    un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                    un[un_groups[0][i] + 1515] = 1;
                    setCursorAnimation((short) 248);
                }
            } else if (group_x != -1) {
                getGroup(group_x, group_y, cur_x, cur_y);
                group_x = -1;
                canv.click_count = 0;
            } else if ((cur_dyn > canv.own_clan * 50)
                    && (cur_dyn <= (canv.own_clan + 1) * 50)) {
                getGroup(cur_dyn_x, cur_dyn_y, cur_dyn_x, cur_dyn_y);
                // The cursor steps one cell toward the picked unit on each axis when it is one
                // cell away.
                if ((cur_dyn_x - cur_x) == -1) {
                    moveCursorXDecr();
                } else if ((cur_dyn_x - cur_x) == 1) {
                    moveCursorXInc();
                }
                if ((cur_dyn_y - cur_y) == -1) {
                    moveCursorYDecr();
                } else if ((cur_dyn_y - cur_y) == 1) {
                    moveCursorYInc();
                }
            } else if ((-cur_dyn > canv.own_clan * 50)
                    && (-cur_dyn <= (canv.own_clan + 1) * 50)) {
                keyGameFire2();
            } else if (un_groups[0][50] > 0) {
                keyGameFire3();
            }
            // A click_count of 7 selects every unit in the visible frame, 8 columns wide and
            // scr_h_curr rows high, but only when no panel is open.
            if (canv.click_count == 7) {
                if (panel_curr < 0) {
                    getGroup(ai.scr_x, ai.scr_y,
                            ai.scr_x + 8 - 1,
                            ai.scr_y + ai.scr_h_curr - 1);
                }
                canv.click_count = 0;
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire1() {
        // With a selection, this opens the context menu at position 2. Without one, it starts a
        // frame selection anchored at the cursor.
        if (canv.key_count == 4) {
            if (un_groups[0][50] > 0) {
                if (context_type > 0) {
                    menu_pos = 2;
                    context_menu_open = true;
                }
            } else {
                group_x = cur_x;
                group_y = cur_y;
                calcUnitsUnderFrame();
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire2() {
        group_x = -1;
        if (canv.PORT_PANEL_ANIM) {
            panel_anim = 270;
            panel_anim_tick = 0;
        }
        // Blocked buildings, or types with no create set other than 4 and 12, show text 125
        // instead of a panel.
        if (((un[-cur_dyn + 6060] & 1) != 0)
                || (((misc_data[misc_data_off[94] + un[-cur_dyn + 5656]] < 0)
                && ((un[-cur_dyn + 5656] != 4)
                && (un[-cur_dyn + 5656] != 12))))) {
            menu_curr = -1;
            panel_curr = 139;
            text_curr = 125;
            panel_is_text = true;
            bu_erase_shown = true;
            text_to_built = true;
            return;
        }
        if ((un[-cur_dyn + 5656] == 4)
                || (un[-cur_dyn + 5656] == 12)) {
            panel_is_text = false;
            panel_curr = 137;
            // For types 4 and 12, a negative stored position falls back to the one in un[6565].
            menu_pos = un[-cur_dyn + 6868];
            if (menu_pos < 0) {
                menu_pos = un[-cur_dyn + 6565];
            }
            text_to_built = true;
            return;
        }
        panel_is_text = false;
        // The panel follows the low 3 bits of the building type: type 0 gives 136, types 2 and 3
        // give 135, type 5 gives 134.
        panel_curr = (short) (136 - (un[-cur_dyn + 5656] & 7) / 2);
        create_set_curr = misc_data[misc_data_off[94] + un[-cur_dyn + 5656]];
        // The option count is the gap between consecutive entries of the create-set table. It must
        // not exceed 5.
        menu_count = (misc_data[misc_data_off[96 + (create_set_curr * 2)] + create_curr[create_set_curr] + 1]
                - misc_data[misc_data_off[96 + (create_set_curr * 2)] + create_curr[create_set_curr]]);
        if (panel_curr == 135) {
            // The licence text is shown once per level, only while licence_curr is below 2.
            // panel_prev 135 returns to this panel afterwards.
            if ((!level_unit_lic_shown) && (canv.clan_stat[canv.own_clan][0]
                    >= misc_data[misc_data_off[130] + licence_curr])
                    && (licence_curr < 2)) {
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                panel_prev = 135;
                text_curr = 30;
                menu_prev_pos_total = -1;
                menu_next_pos_total = -1;
                licence_shown = true;
                text_to_built = true;
                level_unit_lic_shown = true;
            }
            int n = 0;
            for (int j = 0; j < menu_count; j++) {
                // n only advances on a match. Queue entries for this building must therefore start
                // at un[6767] and run contiguously in menu order j, and menu_count may not exceed
                // the 5 slots of menu_unit_count.
                if ((un[-cur_dyn + 6767] >= 0)
                        && (ai.bu_queue_type[n + un[-cur_dyn + 6767]] == j)
                        && (ai.bu_queue_bu[n + un[-cur_dyn + 6767]] == -cur_dyn)) {
                    menu_unit_count[j] = ai.bu_queue_count[n++
                            + un[-cur_dyn + 6767]];
                } else {
                    menu_unit_count[j] = 0;
                }
            }
        }
        // The text panel 139 keeps its own menu_pos. A negative stored position falls back to 0.
        if (panel_curr != 139) {
            menu_pos = Math.max(un[-cur_dyn + 6868], 0);
        }
    }

    void keyGameFire3() {
        int aim_type;
        int aim;
        // The enemy clan is own_clan ^ 1. With own_clan 0, enemy units are 51 to 100, enemy
        // buildings are -51 to -100, and aim_type 3 covers 1101 to 1200.
        if ((cur_dyn > ((canv.own_clan ^ 1) * 50))
                && (cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50))) {
            aim_type = 1;
        } else if ((-cur_dyn > ((canv.own_clan ^ 1) * 50))
                && (-cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50))) {
            aim_type = 2;
        } else if ((cur_dyn >= ((canv.own_clan ^ 1) * 100 + 1001))
                && (cur_dyn < ((canv.own_clan ^ 1) + 1) * 100 + 1001)) {
            aim_type = 3;
        } else {
            aim_type = 0;
        }
        for (int i = 0; i < un_groups[0][50]; i++) {
            if ((un[un_groups[0][i] + 2929] & 0x60) != 0) {
                continue;
            }
            // When aiming at a building, units whose un_data[3] value is above 1 go to the
            // building's stored point. Others clamp their own x into the footprint from un[6363]
            // to un[6363] + width - 1.
            un[un_groups[0][i] + 1717] = (byte) ((aim_type == 2)
                    ? ((un_data[3][un[un_groups[0][i] + 2323]] > 1)
                    ? un[-cur_dyn + 5252]
                    : ai.putInConstraints(un[un_groups[0][i] + 0], un[-cur_dyn + 6363],
                    un[-cur_dyn + 6363] + canv.arr_i_byte[18][un[-cur_dyn + 5656]] - 1)) : cur_dyn_x);
            un[un_groups[0][i] + 1818] = (byte) ((aim_type == 2)
                    ? ((un_data[3][un[un_groups[0][i] + 2323]] > 1)
                    ? un[-cur_dyn + 5353]
                    : ai.putInConstraints(un[un_groups[0][i] + 101], un[-cur_dyn + 6464],
                    un[-cur_dyn + 6464] + canv.arr_i_byte[19][un[-cur_dyn + 5656]] - 1)) : cur_dyn_y);
            un[un_groups[0][i] + 1111] = 0;
            un[un_groups[0][i] + 4545] = 0;
            if (canv.PORT_FOG < 2) {
                if ((aim_type > 0)
                        && (un_data[3][un[un_groups[0][i] + 2323]] > 0)
                        && ((((canv.dark_fog[1][cur_dyn_x >> 5][cur_dyn_y]
                        >> (cur_dyn_x & 31)) & 1) != 0) || ((((canv.dark_fog[0][cur_dyn_x >> 5][cur_dyn_y]
                        >> (cur_dyn_x & 31)) & 1) != 0) && (aim_type >= 2)))) {
                    // Type-3 targets are stored as aim 126, not as their id. A target that fails
                    // the fog or un_data[3] test gets aim 0.
                    aim = ((aim_type <= 2) ? cur_dyn : 126);
                } else {
                    aim = 0;
                }
            } else if (canv.PORT_FOG == 2) {
                if ((aim_type > 0) && (un_data[3][un[un_groups[0][i] + 2323]] > 0)
                        && (((canv.dark_fog_cast[cur_dyn_x >> 5][cur_dyn_y]
                        >> (cur_dyn_x & 31)) & 1) != 0)) {
                    aim = ((aim_type <= 2) ? cur_dyn : 126);
                } else {
                    aim = 0;
                }
            } else {
                if ((aim_type > 0) && (un_data[3][un[un_groups[0][i] + 2323]] > 0)) {
                    aim = ((aim_type <= 2) ? cur_dyn : 126);
                } else {
                    aim = 0;
                }
            }
            un[un_groups[0][i] + 1919] = (byte) aim;
            un[un_groups[0][i] + 3131] = ((aim_type == 3) ? 0
                    : ((aim_type == 1) ? un[cur_dyn + 3030] : un[-cur_dyn + 5858]));
            un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
            un[un_groups[0][i] + 1515] = 1;
            // Animation 248 marks an aimed order and 246 a plain move.
            setCursorAnimation((short) ((aim_type > 0) ? 248 : 246));
        }
        canv.click_count = 0;
    }

    void keyPanelFire() {
        switch (menu_pos) {
            case (2):
                for (int i = 0; i < un_groups[0][50]; i++) {
                    if ((un[un_groups[0][i] + 2929] & 0x60) != 0) {
                        continue;
                    }
                    if (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] < 0) {
                        continue;
                    }
                    // Mode 0 flags units whose mapped type index is higher than their own, and
                    // mode 1 flags those with a lower one. Negative mappings are skipped.
                    if ((((context_moves_to_siege == 0)
                            && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]]
                            > un[un_groups[0][i] + 2323]))
                            || (((context_moves_to_siege == 1)
                            && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]]
                            < un[un_groups[0][i] + 2323]))))) {
                        un[un_groups[0][i] + 2929] |= 0x20;
                    }
                }
                break;
            case (3)://move
                for (int i = 0; i < un_groups[0][50]; i++) {
                    if ((un[un_groups[0][i] + 2929] & 0x60) != 0) {
                        continue;
                    }
                    if (misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] < 2) {
                        continue;
                    }
                    // A move order targets the cursor cell with aim 127. Units whose misc value is
                    // below 2 are skipped.
                    un[un_groups[0][i] + 1717] = (byte) cur_x;
                    un[un_groups[0][i] + 1818] = (byte) cur_y;
                    un[un_groups[0][i] + 1919] = 127;
                    un[un_groups[0][i] + 1111] = 0;
                    un[un_groups[0][i] + 4545] = 0;
                    un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                    un[un_groups[0][i] + 1515] = 1;
                    setCursorAnimation((short) 248);
                }
                break;
            default:
                break;
        }
        canv.key_code = -1;
        context_menu_open = false;
    }

    // Next upgrade index of the own clan, stepping by off, that is not forbidden; -1 if none.
    int keyUpgradeNext(int from, int off) {
        int i = from + off;
        // Clan 0 owns upgrade bits 0 to 23 and clan 1 owns bits 24 to 47. For example, from 23
        // with off 1 for clan 0 gives -1. off must not be 0, or a forbidden start bit loops
        // forever.
        while ((i >= ((canv.own_clan == 0) ? 0 : 24))
                && (i < ((canv.own_clan == 0) ? 24 : 48))) {
            if ((ai.upgrades_forbidden & (1L << i)) == 0L) {
                return (i);
            }
            i += off;
        }
        return (-1);
    }

}
