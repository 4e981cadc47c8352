package com.dorredex.artofwar2.s2.talvetro.tnb;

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
    int menu_next_total; // used to jump to the next menu item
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

    void performKeyMenu3(byte menu_item)// Performs navigation, productivity and sound menu actions
    {
        // The table at misc_data_off[83] maps a menu item to an action code. Only the negative
        // codes listed here do anything.
        switch (misc_data[misc_data_off[83] + menu_item]) {

            case -14:  //next pressed
                // A negative target means the next step is a game panel, not a menu. The position
                // total is then used as the panel id.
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
            case -12:  //prev pressed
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
            case -8:
                SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
                if (SoundManager.SoundIsOn) {
                    canv.startSound();
                } else {
                    canv.stopSound();
                }
                break;
            case -9:  //productivity
            {
                // Productivity cycles 0, 1, 2, skipping values outside
                // minPRODUCTIVITY..maxPRODUCTIVITY. With PRODUCTIVITY 2 and max 1, the next value
                // is 0. At least one of 0..2 must lie in that range, or the loop does not end.
                byte bNewProd = (byte) ((canv.PRODUCTIVITY + 1) % 3);

                while (bNewProd > canv.maxPRODUCTIVITY || bNewProd < canv.minPRODUCTIVITY) {
                    bNewProd = (byte) ((bNewProd + 1) % 3);
                }
                setProductivity(canv.PRODUCTIVITY, bNewProd);
                saveSettings();
            }
            break;
            default:
                break;
        }

    }

    void performKeyMenu4(byte menu_item) {
        // When the PSNDSTP property is set and sound is on, sound is restarted before the item is
        // handled.
        if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
            canv.startSound();
        }
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case -7:
                dialog_curr = -1;
                text_to_built = true;
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                } else {
                    // Without panel animation, the previous panel and its menu position are
                    // restored at once.
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                    if (panel_prev >= 0) {
                        panel_curr = panel_prev;
                        panel_prev = -1;
                        cur_dyn = (short) menu_prev_total;
                        menu_pos = menu_prev_pos_total;
                    }
                }
                canv.pointerStateIndex = -1;
                canv.key_code = -1;
                break;
            case -2:
                if (game_type_curr == 0) {
                    // A campaign started past the saved level shows text 0 via menu 9 instead of
                    // loading.
                    if (started_level_camp > saved_level_camp) {
                        level_curr = started_level_camp;
                        if (level_curr > misc_data[misc_data_off[132] + licence_curr]) {
                        }
                        text_curr = 0;
                        setMenu(9, true);
                        return;
                    }
                    level_curr = saved_level_camp;
                    level_primary_init = false;
                    // If level setup fails, nothing is loaded and the state is left unchanged.
                    if (!levelInit_c()) {
                        return;
                    }
                    loadGame();
                } else {

                    // A custom game with no saved level shows text 0 instead of loading.
                    if (saved_level_cust < 0) {
                        text_curr = 0;
                        setMenu(9, true);
                        return;
                    }
                    level_curr = saved_level_cust;
                    level_primary_init = false;
                    if (!levelInit_c()) {
                        return;
                    }
                    loadGame();

                }

                canv.game_state = 1;
                back_is_menu = false;
                draw_back = 4;

            default:
                break;
        }
    }

    void performKeyMenu5(byte menu_item) {
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case -6:  //retry
                // Without defence parameters, retry stops the canvas instead.
                if (Ai.strDefenceParamID == null) {
                    canv.stop(null);
                } else {
                    for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                        int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (defenceParam > 0) {
                            Porting.strSupportURL = null;

                            Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);

                            break;
                        }
                    }
                    if (game_type_curr == 0) {
                        // Retrying level 0 wipes campaign progress. Other levels count a replay
                        // only when a tick was saved.
                        if (level_curr == 0) {//If retrying the level 0, all progress is cleared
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
                        // A custom game always restarts from scratch and forgets its saved level.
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
                        if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
                            canv.startSound();
                        }
                        canv.pointerStateIndex = -1;
                        canv.key_code = -1;
                    }
                }
                break;
            case -5:  //quit
                canv.stop(null);
                break;
            case -3:  //menu
                // The level is recorded in the campaign or the custom slot, so continue can resume
                // it.
                saveGame();
                if (game_type_curr == 0) {
                    saved_level_camp = level_curr;
                } else {
                    saved_level_cust = level_curr;
                }
                saveSettings();
                setMenu(menu_prev_, true);
                break;
            case -4:
                if (Porting.strSupportURL != null && Porting.strDefenceWapUrl == null && Ai.strDefenceParamID != null) {
                    for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                        int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (defenceParam > 0) {
                            Porting.strSupportURL = null;
                            break;
                        }
                    }
                    if (Porting.strSupportURL != null) {
                        enableDialogWindow(null, DrawText.textsAll[1][42], MENU_HC_BACK, true, true, 7, false, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    void performKeyMenu6() {
        // Leaving menu 28 turns the tutorial off for good.
        if (menu_curr == 28) {
            tutorial = false;
            saveSettings();
        }
        // Opening menu 14 from the game forces back to go to menu 1, position 5.
        if (menu_curr == 14 && !back_is_menu) {
            menu_prev_ = 1;
            menu_prev_pos_ = 5;
        }
        // Code -20 on the current menu always opens menu 61 at the first item.
        if (misc_data[misc_data_off[85] + menu_curr] == -20) {
            setMenu(61, false);
            menu_pos = 0;
            return;
        }
        if (misc_data[misc_data_off[85] + menu_curr] == -12)//prev pressed
        {
            if (menu_prev_total < 0) {
                panel_curr = (short) menu_prev_pos_total;
                canv.game_state = 1;
                draw_back = 4;
            } else {
                setMenu(menu_prev_total, false);
                menu_pos = menu_prev_pos_total;
            }
        } else if (misc_data[misc_data_off[85] + menu_curr] >= -2 && menu_prev_ >= 0) {
            setMenu(menu_prev_, false);
        } else if (misc_data[misc_data_off[85] + menu_curr] == -2)//back
        {
            if (dialog_next >= 0) {
                dialog_curr = dialog_next;
                dialog_next = -1;
                menu_curr = -1;
                setMenu(17, true);
                text_to_built = true;
            } else if (menu_curr == 18 && ai.win_tick >= 50) {
                // win_status 1 opens menu 25 and 2 opens menu 26.
                setMenu(25 + ai.win_status - 1, true);
            } else {

                // Help texts from 85 on return without the panel animation and restore the stored
                // position.
                if (menu_curr == 2 && text_curr >= 85) {
                    menu_pos = menu_prev_pos_total;
                }
                if (menu_curr == 1 && SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
                    canv.startSound();
                }
                if (canv.PORT_PANEL_ANIM && !(menu_curr == 2 && text_curr >= 85)) {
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
                text_to_built = true;
            }
        } else if (misc_data[misc_data_off[85] + menu_curr] >= 0) {
            setMenu(misc_data[misc_data_off[85] + menu_curr], false);
        }
    }

    void sendPoints() {
    }

    // Processes FIRE (center) key when in game mode
    void keyGameFire() {

        if (group_x == -1 && !canv.key_released && !cursor_territory_as_aim) {
            keyGameFire1();
        } else {
            if (cursor_territory_as_aim) {
                cursor_territory_as_aim = false;
                // Aiming at territory moves only units whose misc_data_off[58] value is at least
                // 2.
                for (int i = 0; i < un_groups[0][50]; i++) {
                    if ((un[un_groups[0][i] + 2929] & 0x60) == 0
                            && misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] >= 2) {
                        un[un_groups[0][i] + 1717] = cur_x;
                        un[un_groups[0][i] + 1818] = cur_y;
                        un[un_groups[0][i] + 1919] = 127;
                        un[un_groups[0][i] + 1111] = 0;
                        un[un_groups[0][i] + 4545] = 0;

                        un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];

                        un[un_groups[0][i] + 1515] = 1;
                        setCursorAnimation((short) 248);
                    }
                }
            } else if (group_x != -1)   // frame started: select the units inside it
            {
                getGroup(group_x, group_y, cur_x, cur_y);
                group_x = -1;
                canv.click_count = 0;
            } else if (cur_dyn > canv.own_clan * 50 && cur_dyn <= (canv.own_clan + 1) * 50) {
                //Власний. В некся юніт навелись
                getGroup(cur_dyn_x, cur_dyn_y, cur_dyn_x, cur_dyn_y);
                if (cur_dyn_x - cur_x == -1) {
                    moveCursorXDecr();
                } else if (cur_dyn_x - cur_x == 1) {
                    moveCursorXInc();
                }
                if (cur_dyn_y - cur_y == -1) {
                    moveCursorYDecr();
                } else if (cur_dyn_y - cur_y == 1) {
                    moveCursorYInc();
                }
            } else if (-cur_dyn > canv.own_clan * 50 && -cur_dyn <= (canv.own_clan + 1) * 50) {
                keyGameFire2();
            } else if (un_groups[0][50] > 0) //Нікого не обрали: Вести юніти
            {
                keyGameFire3();
            }
            // Seven clicks select the visible area, 8 columns by scr_h_curr rows, but only when no
            // panel is open.
            if (canv.click_count == 7) // select all units on screen
            {
                if (panel_curr < 0) {
                    getGroup(ai.scr_x, ai.scr_y, ai.scr_x + 8 - 1, ai.scr_y + ai.scr_h_curr - 1);
                }
                canv.click_count = 0;
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire1()//FIRE (center) key pressed in game mode
    {
        if (canv.key_count == 4) {
            // With units selected, the context menu opens only if context_type is positive.
            // Otherwise a selection frame starts at the cursor.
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

    void keyGameFire2()//FIRE (center) key pressed in game mode. 2
    {
        group_x = -1;
        if (canv.PORT_PANEL_ANIM) {
            panel_anim = 270;
            panel_anim_tick = 0;
        }
        if ((un[-cur_dyn + 6060] & 1) == 0 &&
                (misc_data[misc_data_off[94] + un[-cur_dyn + 5656]] >= 0
                        || un[-cur_dyn + 5656] == 4
                        || un[-cur_dyn + 5656] == 12))//can build
        {
            if (un[-cur_dyn + 5656] == 4
                    || un[-cur_dyn + 5656] == 12)//screen
            {
                panel_is_text = false;
                panel_curr = 137;
                menu_pos = un[-cur_dyn + 6868];
                // A negative stored position falls back to field 6565.
                if (menu_pos < 0)
                    menu_pos = un[-cur_dyn + 6565];
                text_to_built = true;
            } else {
                panel_is_text = false;
                int create_set_order;

                // Building type picks the panel: types 0-1 give 136, 2-3 give 135 and 6-7 give
                // 133. Types 4 and 12 took the screen branch above.
                panel_curr = (short) (136 - (un[-cur_dyn + 5656] & 0x7) / 2);

                create_set_curr = misc_data[misc_data_off[94] + un[-cur_dyn + 5656]];
                create_set_order = create_set_curr;
                // The item count is the gap between two consecutive entries of the building's
                // creation table. It must not exceed 5, the size of menu_unit_count.
                menu_count = misc_data[misc_data_off[create_set_order * 2 + 96] + create_curr[create_set_order] + 1]
                        - misc_data[misc_data_off[create_set_order * 2 + 96] + create_curr[create_set_order]];

                if (panel_curr == 135)//список
                {
                    // The licence text is shown at most once per level and only while licence_curr
                    // < 2.
                    if (!level_unit_lic_shown
                            && canv.clan_stat[canv.own_clan][0] >= misc_data[misc_data_off[130] + licence_curr]
                            && licence_curr < 2) {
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
                    // counts of units queued in this building, per menu item
                    int queue = 0;
                    // The queue pointer only advances on a match. Queue entries for this building
                    // must be stored in menu order, or later items read 0.
                    for (int i = 0; i < menu_count; i++) {
                        if (un[-cur_dyn + 6767] >= 0
                                && ai.bu_queue_type[un[-cur_dyn + 6767] + queue] == i
                                && ai.bu_queue_bu[un[-cur_dyn + 6767] + queue] == -cur_dyn) {
                            menu_unit_count[i] = ai.bu_queue_count[un[-cur_dyn + 6767] + queue];
                            queue++;
                        } else {
                            menu_unit_count[i] = 0;
                        }
                    }
                }

                // The licence help panel keeps the position set above.
                if (panel_curr != 139)//не экран помощи
                {
                    menu_pos = Math.max(un[-cur_dyn + 6868], 0);
                }
            }
        } else {
            // Buildings that cannot build, or have bit 1 of field 6060 set, show help text 125
            // instead.
            menu_curr = -1;
            panel_curr = 139;
            text_curr = 125;
            panel_is_text = true;
            bu_erase_shown = true;
            text_to_built = true;
        }
    }

    void keyGameFire3()//FIRE (center) key pressed in game mode. 3
    {
        int aim_type;
        // own_clan ^ 1 is the other clan when own_clan is 0 or 1. With own_clan 0, enemy units are
        // 51..100, enemy buildings -51..-100 and aim_type 3 is 1101..1200.
        if (cur_dyn > ((canv.own_clan ^ 1) * 50) && cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50)) {
            aim_type = 1;
        } else if (-cur_dyn > ((canv.own_clan ^ 1) * 50) && -cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50)) {
            aim_type = 2;
        } else if (cur_dyn >= ((canv.own_clan ^ 1) * 100 + 1001)
                && cur_dyn < (((canv.own_clan ^ 1) + 1) * 100 + 1001)) {
            aim_type = 3;
        } else {
            aim_type = 0;
        }

        for (int i = 0; i < un_groups[0][50]; i++) {
            if ((un[un_groups[0][i] + 2929] & 0x60) == 0) {
                // For a building target, units with un_data[3] > 1 head to the building's stored
                // point. Others keep their own x, bounded to the footprint from 6363 to 6363 +
                // width - 1. A building at x 10 with width 3 gives bounds 10..12.
                un[un_groups[0][i] + 1717] = (byte) (aim_type == 2 ?
                        (un_data[3][un[un_groups[0][i] + 2323]] > 1 ?
                                un[-cur_dyn + 5252]
                                : ai.putInConstraints(un[un_groups[0][i] + 0], un[-cur_dyn + 6363], un[-cur_dyn + 6363] + canv.arr_i_byte[18][un[-cur_dyn + 5656]] - 1))
                        : cur_dyn_x);
                un[un_groups[0][i] + 1818] = (byte) (aim_type == 2 ?
                        (un_data[3][un[un_groups[0][i] + 2323]] > 1 ?
                                un[-cur_dyn + 5353]
                                : ai.putInConstraints(un[un_groups[0][i] + 101], un[-cur_dyn + 6464], un[-cur_dyn + 6464] + canv.arr_i_byte[19][un[-cur_dyn + 5656]] - 1))
                        : cur_dyn_y);
                un[un_groups[0][i] + 1111] = 0;
                un[un_groups[0][i] + 4545] = 0;
                int aim;
                // Whether the unit gets a target depends on PORT_FOG. Below 2, the tile's bit must
                // be set in dark_fog[1], or in dark_fog[0] when aiming at a building or a
                // territory. At 2, only dark_fog_cast is checked. Above 2, fog is ignored. A zero
                // aim_type or a unit type with un_data[3] <= 0 always gives aim 0.
                if (canv.PORT_FOG < 2
                        ?
                        (aim_type <= 0 ?
                                false
                                : (un_data[3][un[un_groups[0][i] + 2323]] <= 0 ?
                                false
                                : (((canv.dark_fog[1][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1F)) & 0x1)) == 0 ?
                                (((canv.dark_fog[0][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1F)) & 0x1)) == 0 ?
                                false
                                : aim_type < 2
                                ? false
                                : true
                                : true))
                        :
                        (canv.PORT_FOG == 2
                                ?
                                (aim_type <= 0 ?
                                        false
                                        : (un_data[3][un[un_groups[0][i] + 2323]] <= 0 ?
                                        false
                                        : (((canv.dark_fog_cast[cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1F)) & 0x1)) == 0
                                        ? false
                                        : true))
                                : (aim_type <= 0 ?
                                false
                                : (un_data[3][un[un_groups[0][i] + 2323]] <= 0
                                ? false
                                : true))
                )) {
                    // units and buildings are aimed by id, a territory tile by the marker 126
                    if (aim_type <= 2) {
                        aim = cur_dyn;
                    } else {
                        aim = 126;
                    }
                } else {
                    aim = 0;
                }
                un[un_groups[0][i] + 1919] = (byte) aim;
                // Enemy units supply their field 3030 and buildings their field 5858. A territory
                // target always stores 0.
                un[un_groups[0][i] + 3131] = (aim_type == 3 ? (byte) 0 :
                        aim_type == 1 ? un[cur_dyn + 3030] :
                        un[-cur_dyn + 5858]);
                un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                un[un_groups[0][i] + 1515] = 1;
                setCursorAnimation(aim_type > 0 ? (short) 248 : (short) 246);
            }
        }
        canv.click_count = 0;
    }

    void keyPanelFire()//Processes call key when in movement panel mode.
    {
        switch (menu_pos) {
            case 2: //tranship
                for (int i = 0; i < un_groups[0][50]; i++) {
                    // Only units whose field 2323 maps to a different type move. It must be higher
                    // when context_moves_to_siege is 0 and lower when it is 1.
                    if ((un[un_groups[0][i] + 2929] & 0x60) == 0 &&
                            misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0 &&
                            ((context_moves_to_siege == 0 && misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323]) ||
                                    (context_moves_to_siege == 1 && misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] < un[un_groups[0][i] + 2323]))) {
                        // Bit 0x20 excludes the unit from later orders, since every order loop
                        // skips units with 0x60 set.
                        un[un_groups[0][i] + 2929] |= 0x20;
                    }
                }
                break;
            case 3: //move to cursor
                for (int i = 0; i < un_groups[0][50]; i++) {
                    if ((un[un_groups[0][i] + 2929] & 0x60) == 0 &&
                            misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] >= 2) {
                        un[un_groups[0][i] + 1717] = cur_x;
                        un[un_groups[0][i] + 1818] = cur_y;
                        // 127 marks a move to a tile, unlike a target id, 126 for territory or 0.
                        un[un_groups[0][i] + 1919] = 127;
                        un[un_groups[0][i] + 1111] = 0;
                        un[un_groups[0][i] + 4545] = 0;
                        // Field 404 is copied into 707 on every new order.
                        un[un_groups[0][i] + 707] = un[un_groups[0][i] + 404];
                        un[un_groups[0][i] + 1515] = 1;
                        setCursorAnimation((short) 248);
                    }
                }
                break;
            default:
                break;
        }
        // key_code is set to -1 so the same press is not handled again.
        canv.key_code = -1;
        context_menu_open = false;
    }

    int keyUpgradeNext(int upgrade_cur, int menu_delta) {
        do {
            upgrade_cur += menu_delta;
            if (upgrade_cur < (canv.own_clan == 0 ? 0 : 24) ||
                    upgrade_cur >= (canv.own_clan == 0 ? 24 : 48))//over and under bounds
                return -1;
        } while ((ai.upgrades_forbidden & (1L << upgrade_cur)) != 0);//forbidden
        return upgrade_cur;
    }

}
