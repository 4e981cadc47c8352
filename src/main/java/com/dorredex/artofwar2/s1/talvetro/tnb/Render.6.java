package com.dorredex.artofwar2.s1.talvetro.tnb;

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

    byte[] create_curr = new byte[6];
    byte dialog_curr;
    byte dialog_next;
    byte dialog_tick;
    byte draw_back;

    byte[] menu_unit_count = new byte[5];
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

    int game_type_curr;
    byte group_x;
    byte group_y;
    int level_curr;
    int licence_curr;
    boolean licence_shown;
    int text_curr;
    int menu_curr;
    int menu_next_pos_total;
    int menu_next_total;
    int menu_pos;

    int menu_prev_;
    int menu_prev_pos_;
    int menu_prev_pos_total;
    int menu_prev_total;

    boolean level_primary_init;
    boolean level_unit_lic_shown;
    int menu_count;

    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private byte[][] un_data;
    private byte[][] un_groups;
    private byte[] un;

    void performKeyMenu3(byte menu_item) {
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case -14:
                if (menu_next_total < 0) {
                    // A negative target menu means return to the game, with the stored position
                    // reused as the panel id.
                    panel_curr = (short) menu_next_pos_total;
                    canv.game_state = 1;
                    draw_back = 4;
                    back_is_menu = false;
                } else {
                    setMenu(menu_next_total, false);
                    menu_pos = menu_next_pos_total;
                }
                break;
            case -12:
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
            case -9: {
                //next productivity level within the allowed range
                byte newProductivity = (byte) ((canv.PRODUCTIVITY + 1) % 3);
                // Wraps through 0, 1, 2 until a value lies inside [minPRODUCTIVITY,
                // maxPRODUCTIVITY]. From 2 with range 1..2: 0 is rejected, so the result is 1.
                while (newProductivity > canv.maxPRODUCTIVITY || newProductivity < canv.minPRODUCTIVITY) {
                    newProductivity = (byte) ((newProductivity + 1) % 3);
                }
                setProductivity(canv.PRODUCTIVITY, newProductivity);
                saveSettings();
                break;
            }
            case -8: //sound on/off
                SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
                if (SoundManager.SoundIsOn) {
                    canv.startSound();
                } else {
                    canv.stopSound();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The sound restart is repeated in several places when the PSNDSTP property is set.
     */
    void performKeyMenu4(byte menu_item) {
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
                // Clearing the pointer and key state keeps the same press from acting again in the
                // game.
                canv.pointerStateIndex = -1;
                canv.key_code = -1;
                break;
            case -2:
                if (game_type_curr == 0) {
                    // A campaign level that was started but never saved shows text menu 9 instead
                    // of loading a save.
                    if (started_level_camp > saved_level_camp) {
                        level_curr = started_level_camp;
                        if (level_curr > misc_data[misc_data_off[132] + licence_curr]) {
                        }
                        text_curr = 0;
                        setMenu(9, true);
                        break;
                    }
                    level_curr = saved_level_camp;
                } else {
                    // A negative value means there is no custom save, so text menu 9 is shown
                    // instead.
                    if (saved_level_cust < 0) {
                        text_curr = 0;
                        setMenu(9, true);
                        break;
                    }
                    level_curr = saved_level_cust;
                }
                // false makes levelInit_c take the resume path. If it fails, the menu stays open
                // and nothing is loaded.
                level_primary_init = false;
                if (levelInit_c()) {
                    loadGame();
                    canv.game_state = 1;
                    back_is_menu = false;
                    draw_back = 4;
                }
                break;
            default:
                break;
        }
    }

    void performKeyMenu5(byte menu_item) {
        switch (misc_data[misc_data_off[83] + menu_item]) {
            case -6:
                if (Ai.strDefenceParamID == null) {
                    canv.stop(null);
                    break;
                }
                //определяем, есть ли защита у на.
                for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                    // The first parameter with a positive value clears the support address and
                    // replaces it with the property named by strUMGD.
                    int iDefenceValue = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                    if (iDefenceValue > 0) {
                        //сбрасываем строку с адресом для поддержки...
                        Porting.strSupportURL = null;
                        //вместо нее устанавливаем страницу платить
                        Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
                        break;
                    }
                }

                if (game_type_curr == 0) {
                    // A fresh campaign start resets the progress counters and stores -1 as "no
                    // saved level".
                    if (level_curr == 0) {
                        saved_tick = 0x00;
                        saved_overplay = 0x00;
                        started_level_camp = 0x00;
                        saved_level_camp = -1;
                        canv.clan_stat[canv.own_clan][10] = 0;
                        saveSettings();
                        saveTick();
                    } else {
                        loadTick();
                        // On a replayed level, a positive saved tick is folded into saved_overplay
                        // before the tick is cleared.
                        if (saved_tick > 0) {
                            saved_tick = 0x00;
                            saved_overplay++;
                            saveTick();
                        }
                    }
                } else {
                    saved_level_cust = -1;
                    saved_tick = 0x00;
                    saved_overplay = 0x00;
                    saveTick();
                }
                peru_tick = -1;
                level_primary_init = true;
                if (levelInit_c()) {
                    canv.game_state = 1; //запускаем игру
                    back_is_menu = false;
                    draw_back = 4;
                    if (SoundManager.SoundIsOn && Porting.getProperty("PSNDSTP", false)) {
                        canv.startSound();
                    }
                    canv.pointerStateIndex = -1;
                    canv.key_code = -1;
                } //levelInit_c может вернуть ошибку
                break;
            case -5: //Exit
                canv.stop(null);
                break;
            case -4:
                if (Porting.strSupportURL != null && Porting.strDefenceWapUrl == null && Ai.strDefenceParamID != null) {
                    int iDefenceValue = 0;
                    for (int i = 0; i < Ai.strDefenceParamID.length; i++) {
                        iDefenceValue = Porting.getProperty(Ai.strDefenceParamID[i], getRandomDelay());
                        if (iDefenceValue > 0) {
                            //сбрасываем строку с адресом для поддержки...
                            Porting.strSupportURL = null;
                            break;
                        }
                    }
                    if (Porting.strSupportURL != null) {
                        enableDialogWindow(null, DrawText.textsAll[1][42], MENU_HC_BACK, true, true, 7, false, true);
                    }
                }
                break;
            case -3: //в меню
                saveGame();
                if (game_type_curr == 0) {
                    // The level is recorded before saveSettings so the stored settings include it.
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
        if (menu_curr == 14) {
            // Entered from the game rather than a menu, so going back leads to menu 1, position 5.
            if (!this.back_is_menu) {
                menu_prev_ = 1;
                menu_prev_pos_ = 5;
            }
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
        } else if (misc_data[misc_data_off[85] + menu_curr] >= -2 && menu_prev_ >= 0) {
            setMenu(menu_prev_, false);
        } else if (misc_data[misc_data_off[85] + menu_curr] == -2) {
            if (dialog_next >= 0) {
                dialog_curr = dialog_next;
                dialog_next = -1;
                menu_curr = -1;
                setMenu(17, true);
                text_to_built = true;
            } else if (menu_curr == 18 && ai.win_tick >= 50) {
                // Maps the win status to a menu: status 1 opens menu 25, status 2 opens menu 26.
                setMenu(ai.win_status + 25 - 1, true);
            } else {
                if (menu_curr == 2 && text_curr >= 85) {
                    menu_pos = this.menu_prev_pos_total;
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

    void keyGameFire() {
        if (group_x != -1 || canv.key_released || cursor_territory_as_aim) {
            if (cursor_territory_as_aim) {
                cursor_territory_as_aim = false;
                // Entry 50 of un_groups[0] holds the selection size, and entries 0..size-1 hold
                // the selected indices. Entries with either 0x60 bit set are skipped. Of those
                // bits, this class itself only sets 0x20, in keyPanelFire.
                for (int id = 0; id < this.un_groups[0][50]; id++) {
                    if ((un[un_groups[0][id] + 2929] & 0x60) == 0) {
                        if (misc_data[misc_data_off[58] + this.un[un_groups[0][id] + 2323]] >= 2) {
                            this.un[un_groups[0][id] + 1717] = cur_x; //X
                            this.un[un_groups[0][id] + 1818] = cur_y; //Y
                            this.un[un_groups[0][id] + 1919] = 127;
                            // These field writes repeat in keyGameFire3 and keyPanelFire case 3,
                            // so keep all three in step.
                            un[un_groups[0][id] + 1111] = 0;
                            un[un_groups[0][id] + 4545] = 0;
                            un[un_groups[0][id] + 707] = un[un_groups[0][id] + 404];
                            un[un_groups[0][id] + 1515] = 1;
                            setCursorAnimation((short) 0x00f8);
                        }
                    }
                }
            } else if (group_x != -1) {
                getGroup(group_x, group_y, cur_x, cur_y);
                group_x = -1;
                canv.click_count = 0;
            } else if (cur_dyn > 50 * canv.own_clan && cur_dyn <= 50 * (canv.own_clan + 1)) {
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
            } else if (-cur_dyn > 50 * canv.own_clan && -cur_dyn <= 50 * (canv.own_clan + 1)) {
                keyGameFire2();//BU_QUEUE
            } else if (this.un_groups[0][50] > 0) {
                keyGameFire3();
            }
            // On the seventh click with no panel open, the selection grows to the visible screen:
            // 16 columns wide from scr_x and scr_h_curr rows tall from scr_y.
            if (canv.click_count == 7) {
                if (panel_curr < 0) {
                    getGroup(this.ai.scr_x, this.ai.scr_y, this.ai.scr_x + 16 - 1, this.ai.scr_y + this.ai.scr_h_curr - 1);
                }
                canv.click_count = 0;
            }
            canv.key_code = -1;
        } else { //unselected groops
            keyGameFire1();
        }
    }

    void keyGameFire1() {
        if (canv.key_count == 4) {
            if (un_groups[0][50] > 0) {
                //a selection exists: open its context menu
                if (context_type > 0) {
                    menu_pos = 2;
                    context_menu_open = true;
                }
            } else {
                //start a selection frame at the cursor
                group_x = cur_x;
                group_y = cur_y;
                calcUnitsUnderFrame();
            }
            canv.key_code = -1;
        }
    }

    void keyGameFire2() { //BU_QUEUE
        this.group_x = -1;
        if (canv.PORT_PANEL_ANIM) {
            panel_anim = 270;
            panel_anim_tick = 0;
        }
        if ((this.un[-cur_dyn + 6060] & 1) == 0 && (misc_data[misc_data_off[94] + this.un[-cur_dyn + 5656]] >= 0 || this.un[-cur_dyn + 5656] == 4 || this.un[-cur_dyn + 5656] == 12)) {
            if (this.un[-cur_dyn + 5656] == 4 || this.un[-cur_dyn + 5656] == 12) {
                this.panel_is_text = false;
                this.panel_curr = 137;
                this.menu_pos = this.un[-cur_dyn + 6868];
                if (this.menu_pos < 0) {
                    this.menu_pos = this.un[-cur_dyn + 6565];
                }
                text_to_built = true;
            } else {
                this.panel_is_text = false;
                // The panel depends on the type's low three bits. Type 3 gives 136 - 1 = 135, type
                // 5 gives 134, types 0 and 1 give 136. Only panel 135 fills menu_unit_count.
                this.panel_curr = (short) (136 - ((this.un[-cur_dyn + 5656]) & 0x7) / 2);
                this.create_set_curr = misc_data[misc_data_off[94] + this.un[-cur_dyn + 5656]];
                // The item count is the gap between two consecutive entries of the per-set table.
                // An entry of 4 followed by 9 gives menu_count = 5. menu_unit_count has room for
                // only 5.
                menu_count = misc_data[misc_data_off[96 + create_set_curr * 2] + (create_curr[create_set_curr]) + 1] - misc_data[misc_data_off[96 + create_set_curr * 2] + (create_curr[create_set_curr])];
                if (this.panel_curr == 135) {
                    if (!this.level_unit_lic_shown && this.canv.clan_stat[this.canv.own_clan][0] >= misc_data[misc_data_off[130] + this.licence_curr] && this.licence_curr < 2) {
                        this.panel_is_text = true;
                        this.licence_shown = true;
                        this.menu_curr = -1;
                        this.panel_curr = 139;
                        this.panel_prev = 135;
                        this.text_curr = 30;
                        this.menu_prev_pos_total = -1;
                        this.menu_next_pos_total = -1;
                        text_to_built = true;
                        this.level_unit_lic_shown = true;
                    }
                    // Queue records for this building are consecutive from the index in field
                    // 6767. Q_count advances only on a match, so the records must be in ascending
                    // type order to line up with menu items 0..menu_count-1. Items with no record
                    // get a count of 0. A negative start index means an empty queue.
                    int Q_count = 0;
                    for (int i = 0; i < menu_count; i++) {
                        if (this.un[-cur_dyn + 6767] >= 0 && i == this.ai.bu_queue_type[this.un[-cur_dyn + 6767] + Q_count] && ai.bu_queue_bu[this.un[-cur_dyn + 6767] + Q_count] == -cur_dyn) {
                            this.menu_unit_count[i] = this.ai.bu_queue_count[this.un[-cur_dyn + 6767] + Q_count];
                            Q_count++;
                        } else {
                            menu_unit_count[i] = 0;
                        }
                    }
                }
                if (this.panel_curr != 139) {
                    // A negative stored position means none, and the list starts at item 0.
                    this.menu_pos = Math.max(this.un[-cur_dyn + 6868], 0);
                }
            }

        } else {
            menu_curr = -1;
            panel_curr = 139;
            text_curr = 125;
            this.panel_is_text = true;
            bu_erase_shown = true;
            text_to_built = true;
        }
    }

    void keyGameFire3() {
        int aim_type;
        // The bands are computed for the other clan (own_clan ^ 1). With own_clan 0 they are
        // 51..100 for aim_type 1, -51..-100 for aim_type 2 and 1101..1200 for aim_type 3. Anything
        // else gives aim_type 0, a move to cur_dyn_x/cur_dyn_y.
        if ((cur_dyn > ((canv.own_clan ^ 1) * 50) && cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50))) {
            aim_type = 1;
        } else if ((-cur_dyn > ((canv.own_clan ^ 1) * 50) && -cur_dyn <= (((canv.own_clan ^ 1) + 1) * 50))) {
            aim_type = 2;
        } else if (cur_dyn >= 1001 + ((canv.own_clan ^ 1) * 100) && cur_dyn < 1001 + (((canv.own_clan ^ 1) + 1) * 100)) {
            aim_type = 3;
        } else {
            aim_type = 0;
        }

        for (int id = 0; id < this.un_groups[0][50]; id++) {
            if ((un[un_groups[0][id] + 2929] & 0x60) == 0) {
                // Fields of un sit in blocks of 101 entries, so field n of entry i is un[n * 101 +
                // i]. Here a building is reached as -cur_dyn, which stays inside a block because
                // the band check caps it at 100. For aim_type 2, a type whose un_data[3] value is
                // above 1 takes the target's stored point. Any other type is clamped into the
                // target's footprint: with an origin x of 10 and a width of 3 from arr_i_byte[18],
                // the result lies in 10..12.
                this.un[un_groups[0][id] + 1717] = (byte) (aim_type == 2 ? ((this.un_data[3][un[un_groups[0][id] + 2323]] > 1 ? this.un[-cur_dyn + 5252] : (byte) this.ai.putInConstraints(un[un_groups[0][id] + 0], un[-cur_dyn + 6363], un[-cur_dyn + 6363] + (this.canv.arr_i_byte[18][un[-cur_dyn + 5656]] - 1)))) : cur_dyn_x); //X
                this.un[un_groups[0][id] + 1818] = (byte) (aim_type == 2 ? ((this.un_data[3][un[un_groups[0][id] + 2323]] > 1 ? this.un[-cur_dyn + 5353] : (byte) this.ai.putInConstraints(un[un_groups[0][id] + 101], un[-cur_dyn + 6464], un[-cur_dyn + 6464] + (this.canv.arr_i_byte[19][un[-cur_dyn + 5656]] - 1)))) : cur_dyn_y); //Y
                un[un_groups[0][id] + 1111] = 0;
                un[un_groups[0][id] + 4545] = 0;

                int aim;
                if (canv.PORT_FOG < 2) {//0,1
                    // Fog bits pack 32 columns per int: x = 37 reads word 1, bit 5. Because of the
                    // parentheses, a bit in dark_fog[1] is enough for any aim type. A bit in
                    // dark_fog[0] counts only when aim_type is 2 or 3. If the type's un_data[3]
                    // value is 0, the order always becomes a plain move with aim 0.
                    if (aim_type > 0 && (un_data[3][un[un_groups[0][id] + 2323]] > 0 && (((canv.dark_fog[1][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1f)) & 1) != 0 || (((canv.dark_fog[0][cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1f)) & 1) != 0) && aim_type >= 2))) {
                        aim = aim_type <= 2 ? cur_dyn : 126;
                    } else {
                        aim = 0; //unvisible place - attack ground(move)
                    }
                } else if (canv.PORT_FOG == 2) {
                    if (aim_type > 0 && (un_data[3][un[un_groups[0][id] + 2323]] > 0 && (((canv.dark_fog_cast[cur_dyn_x >> 5][cur_dyn_y] >> (cur_dyn_x & 0x1f)) & 1) != 0))) {
                        aim = aim_type <= 2 ? cur_dyn : 126;
                    } else {
                        aim = 0; //unvisible place - attack ground(move)
                    }
                } else {
                    if (aim_type > 0 && (un_data[3][un[un_groups[0][id] + 2323]] > 0)) {
                        aim = aim_type <= 2 ? cur_dyn : 126;
                    } else {
                        aim = 0;
                    }
                }

                un[un_groups[0][id] + 1919] = (byte) aim;
                if (aim_type == 3) {
                    un[un_groups[0][id] + 3131] = 0;
                } else if (aim_type == 1) {
                    un[un_groups[0][id] + 3131] = this.un[cur_dyn + 3030];
                } else {
                    un[un_groups[0][id] + 3131] = this.un[-cur_dyn + 5858];
                }
                un[un_groups[0][id] + 707] = un[un_groups[0][id] + 404];
                un[un_groups[0][id] + 1515] = 1;
                setCursorAnimation(aim_type > 0 ? (short) 0x00f8 : (short) 0x00f6);
            }
        }
        canv.click_count = 0;
    }

    void keyPanelFire() {
        byte id;
        switch (menu_pos) {
            case 2:
                for (id = 0; id < this.un_groups[0][50]; id++) {
                    if ((this.un[un_groups[0][id] + 2929] & 0x60) == 0) {
                        // Marks a unit when its table-52 counterpart exists and lies above its own
                        // type, or below it when context_moves_to_siege is 1. Marked units are
                        // left out of later orders in this class.
                        if (misc_data[misc_data_off[52] + this.un[un_groups[0][id] + 2323]] >= 0 && ((context_moves_to_siege == 0 && misc_data[misc_data_off[52] + this.un[un_groups[0][id] + 2323]] > this.un[un_groups[0][id] + 2323]) || (context_moves_to_siege == 1 && misc_data[misc_data_off[52] + this.un[un_groups[0][id] + 2323]] < this.un[un_groups[0][id] + 2323]))) {
                            this.un[un_groups[0][id] + 2929] |= 0x20;
                        }
                    }
                }
                break;
            case 3:
                for (id = 0; id < this.un_groups[0][50]; id++) {
                    if ((un[un_groups[0][id] + 2929] & 0x60) == 0) {
                        if (misc_data[misc_data_off[58] + un[un_groups[0][id] + 2323]] >= 2) {
                            this.un[un_groups[0][id] + 1717] = cur_x; //X
                            this.un[un_groups[0][id] + 1818] = cur_y; //Y
                            this.un[un_groups[0][id] + 1919] = 127;
                            un[un_groups[0][id] + 1111] = 0;
                            un[un_groups[0][id] + 4545] = 0;
                            un[un_groups[0][id] + 707] = un[un_groups[0][id] + 404];
                            un[un_groups[0][id] + 1515] = 1;
                            setCursorAnimation((short) 0x00f8);
                        }
                    }
                }
        }
        canv.key_code = -1;
        context_menu_open = false;
    }

    int keyUpgradeNext(int curr, int dir) {
        int id;
        //search in direction dir for the next upgrade of the own clan that is not forbidden
        for (id = curr + dir; id >= ((canv.own_clan == 0 ? 0 : 24)) && id < ((canv.own_clan == 0 ? 24 : 48)); id += dir) {
            if ((ai.upgrades_forbidden & 1L << id) == 0) {
                return id;
            }
        }
        id = -1;
        return id;
    }
}
