package com.dorredex.artofwar2.s2.talvetro.tnb;

public class Render {

    static final byte MENU_HC_QUESTION;
    private static final byte[] tmpAchievements;
    private static final byte[] bbSingleLevels;
    static final byte MENU_HC_ABOUT_DEFENCE;
    static final byte MENU_HC_CUSTOM_MENU;
    static final byte MENU_HC_BACK;
Ai ai;
byte[] red_flash_tick = new byte[16];
int menu_curr;
int minimap_dx;
int minimap_dy;
int minimap_scale;
int minimap_cur_x;
int minimap_cur_y;
int game_type_curr;
byte peru_tick;
byte peru_stage;
int level_curr;
int difficulty;
int saved_diff_cust;
int saved_diff_camp;
int minimap_w;
int minimap_h;

int menu_pos;
int menu_pos_orig;
private int iHCMenuMoreGamesPos;
private int iHCMenuTellAFriendPos;
private int iHCMenuAchievementsPos;
DrawText text_new_;

int menu_prev_total;
int menu_prev_pos_total;
boolean is_cur_bu_set;
short panel_curr;
short panel_prev;
short cur_dyn;
private byte[] misc_data;
private short[] misc_data_off;
boolean tutorial;
byte cur_bu;
private short[] mish_data;
private short[] mish_data_off;
private byte[] un;
short[] map_id = new short[100];
byte[] map_get = new byte[100];
int menu_first_line;
byte dialog_tick;
byte dialog_pos;
byte dialog_curr;
int menu_ddir;
int text_curr;
int menu_next_total;
int menu_next_pos_total;
GreatCanvas canv;
int create_set_curr;
byte[] create_curr = new byte[6];
int licence_curr;
boolean text_to_built;
boolean licence_shown;
short panel_anim;
byte panel_anim_tick;
byte[] menu_unit_count = new byte[5];
int menu_count;
boolean minimap_set_cur;
byte cur_x;
byte cur_y;
int menu_on_screen_count;
byte draw_back;
boolean bu_erase_shown;
boolean panel_is_text;
    boolean performKeyPanel2() {
        // create
        if (bu_erase_shown) {
            ai.generateShotDamageBu((byte) -cur_dyn, un[-cur_dyn + 5454]
                    & 255);
            panel_prev = -1;
        }
        if (panel_curr == 136) {
            // Each create set uses two misc_data sections, 95 + 2k and 96 + 2k; the second turns
            // the create_curr choice into an offset into the first, to which menu_pos is added.
            // For create_set_curr 1 the sections are 97 and 98.
            cur_bu = ai.bu_types_curr[misc_data[misc_data_off[create_set_curr * 2 + 95]
                    + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]]
                    + menu_pos]];
            // The licence limit is checked before the fixed cap of 50, so when both apply the
            // licence text is shown. Its previous and next totals point at panel 136 so leaving
            // the text returns there.
            if (cur_bu < 15
                    && canv.clan_stat[canv.own_clan][1] >= misc_data[misc_data_off[131] + licence_curr]) {
                cur_bu = -1;
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                text_curr = 30;
                menu_prev_pos_total = 136;
                menu_next_pos_total = 136;
                licence_shown = true;
                text_to_built = true;
                return true;
            }
            if (cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= 50) {
                cur_bu = -1;
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                text_curr = 37;
                text_to_built = true;
                return true;
            }
            un[-cur_dyn + 6868] = (byte) menu_pos;
            is_cur_bu_set = true;
            // Keeps the building footprint inside the 8-column view with one cell spare on each
            // side: with scr_x 10 and width 2 the bounds are 11 and 15.
            cur_x = (byte) ai.putInConstraints(cur_x, ai.scr_x + 1, ai.scr_x
                    + 8 - canv.arr_i_byte[18][cur_bu] - 1);
            cur_y = (byte) ai.putInConstraints(cur_y, ai.scr_y + 1, ai.scr_y
                    + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu] - 1);
        }
        return false;
    }

    boolean performKeyPanel3() {
        // start make
        if (panel_curr == 135) {
            int i;
            if (un[-cur_dyn + 6767] >= 0) {
                // Clears this building's previous order: walks from its stored start while entries
                // still belong to it, stopping at the end of the 60-entry queue. The old order is
                // removed before new space is looked for, so if no space is found the building
                // ends with no order.
                for (i = un[-cur_dyn + 6767]; i < 60
                        && ai.bu_queue_bu[i] == -cur_dyn; i++) {
                    ai.bu_queue_bu[i] = 0;
                }
                un[-cur_dyn + 6767] = -1;
            }
            int new_units_count = 0;
            for (i = 0; i < menu_count; i++) {
                if (menu_unit_count[i] > 0) {
                    new_units_count++;
                }
            }
            int new_line;
            int new_line_pos;
            // One queue entry is reserved per unit type with a nonzero count, in consecutive slots
            // from new_line; a negative findQueueStart result queues nothing and leaves the start
            // slot at -1.
            if (new_units_count > 0) {
                if ((new_line = ai.findQueueStart(new_units_count)) >= 0) {
                    new_line_pos = 0;
                    for (i = 0; i < menu_count; i++) {
                        if (menu_unit_count[i] > 0) {
                            ai.bu_queue_bu[new_line + new_line_pos] = (byte) -cur_dyn;
                            ai.bu_queue_type[new_line + new_line_pos] = (byte) i;
                            ai.bu_queue_count[new_line + new_line_pos] = menu_unit_count[i];
                            new_line_pos++;
                        }
                    }
                    un[-cur_dyn + 6767] = (byte) new_line;
                }
            } else if (un[-cur_dyn + 6868] >= 0
                    && (new_line = ai.findQueueStart(1)) >= 0) {
                ai.bu_queue_bu[new_line] = (byte) -cur_dyn;
                ai.bu_queue_type[new_line] = un[-cur_dyn + 6868];
                ai.bu_queue_count[new_line] = 0;
                un[-cur_dyn + 6767] = (byte) new_line;
            }
        }
        // research
        if (panel_curr == 137) {
            // Upgrades are bits of a 64-bit mask, so menu_pos must stay below 64. An upgrade
            // already made or not allowed consumes the key and changes nothing.
            if ((ai.upgrades_made & (1L << menu_pos)) != 0
                    || (ai.upgrades_allowed & (1L << menu_pos)) == 0) {
                return true;
            } else if (canv.clan_stat[canv.own_clan][4] < mish_data[mish_data_off[7]
                    + menu_pos]) {
                red_flash_tick[5] = 0;
                return true;
            } else {
                un[-cur_dyn + 6868] = (byte) menu_pos;
                // 100 is above the 0..59 queue range, so the clearing loop in this method does
                // nothing for this building while the value stays.
                un[-cur_dyn + 6767] = 100;
                un[-cur_dyn + 6565] = 0;
                ai.upgrades_made |= 1L << menu_pos;
                canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[7]
                        + menu_pos];
            }
        }
        return false;
    }

    void performKeyPanel4() {
        // cancel
        licence_shown = false;
        // With no research running, the highlighted upgrade is kept in slot 6565.
        if (panel_curr == 137
                && un[-cur_dyn + 6868] < 0) {
            un[-cur_dyn + 6565] = (byte) menu_pos;
        }
        if (panel_prev >= 0) {
            // Returning from text panel 139 to panel 135 without the erase prompt resets the
            // selection to the first entry.
            if (panel_curr == 139 && panel_prev == 135 && !bu_erase_shown) {
                menu_pos = 0;
            }
            panel_curr = panel_prev;
            panel_prev = -1;
            text_to_built = true;
            bu_erase_shown = false;
            canv.key_code = -1;
        } else {
            // Panel 145 closes without the closing animation and keeps the erase flag.
            if (panel_curr != 145) {
                if (canv.PORT_PANEL_ANIM) {
                    panel_anim = 271;
                    panel_anim_tick = 0;
                }
                bu_erase_shown = false;
            }
            panel_curr = -1;
        }
    }

    void performKeyMinimap() {
        switch (canv.key_code) {
        case 1:
        case 3:
            // zoom
            minimap_scale = (canv.key_code + 1) / 2;
            draw_back = 4;
            canv.key_code = -1;
            break;
        case 2:
            if (minimap_cur_y > 0) {
                // The first press moves one cell and a held key moves two.
                minimap_cur_y = Math.max(minimap_cur_y - (canv.key_count == 0 ? 1 : 2), 0);
                // The window scrolls 20 cells once the cursor comes within 5 cells of its edge;
                // draw_back records which edge.
                if (minimap_dy > 0 && minimap_cur_y - minimap_dy < 5) {
                    minimap_dy -= 20;
                    draw_back = 2;
                }
            }
            break;
        case 8:
            if (minimap_cur_y < ai.map_h - 1) {
                minimap_cur_y = Math.min(minimap_cur_y + (canv.key_count == 0 ? 1 : 2),
                        ai.map_h - 1);
                // The visible height in cells is minimap_h / minimap_scale, so zooming in raises
                // the upper scroll limit.
                if (minimap_dy < ai.map_h - minimap_h / minimap_scale &&
                        minimap_dy + minimap_h / minimap_scale - minimap_cur_y < 5) {
                    minimap_dy += 20;
                    draw_back = 3;
                }
            }
            break;
        case 4:
            if (minimap_cur_x > 0) {
                minimap_cur_x = Math.max(minimap_cur_x - (canv.key_count == 0 ? 1 : 2), 0);
                if (minimap_dx > 0 && minimap_cur_x - minimap_dx < 5) {
                    minimap_dx -= 20;
                    draw_back = 0;
                }
            }
            break;
        case 6:
            if (minimap_cur_x < ai.map_w - 1) {
                minimap_cur_x = Math.min(minimap_cur_x + (canv.key_count == 0 ? 1 : 2),
                        ai.map_w - 1);
                if (minimap_dx < ai.map_w - minimap_w / minimap_scale &&
                        minimap_dx + minimap_w / minimap_scale - minimap_cur_x < 5) {
                    minimap_dx += 20;
                    draw_back = 1;
                }
            }
            break;
        case 5:
        case 10:
            // move the view to the minimap cursor, then leave the minimap
            cur_x = (byte) minimap_cur_x;
            cur_y = (byte) minimap_cur_y;
            int scr_x_old = ai.scr_x;
            int scr_y_old = ai.scr_y;
            // Centres the 8-column view on the cursor: cur_x 20 gives scr_x 16, clamped to the
            // map.
            ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0, ai.map_w
                    - 8);
            ai.scr_y = (byte) ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0,
                    ai.map_h - ai.scr_h_curr);
            // The view shift is passed on so effects on screen move with it.
            scr_x_old = ai.scr_x - scr_x_old;
            scr_y_old = ai.scr_y - scr_y_old;
            moveBooms(scr_x_old, scr_y_old);
            calcUnitsUnderFrame();
            if (cur_bu >= 0) {
                verifyBuildingArea();
            }
        // Select falls through to here, so both it and Back return to game state 1.
        case 11:
            draw_back = 4;
            canv.game_state = 1;
            minimap_set_cur = true;
            canv.key_code = -1;
            break;
        }
    }

    boolean performKeyMenuHC() {
        boolean bHandled = false;
        if (menu_curr == 0) {
            int menu_pos_add = 0;
            if (Porting.strWapUrl != null) {
                // On the top menu the optional entries shift the fixed layout. Each one present
                // before menu_pos subtracts one, and the last position adds one, mapping menu_pos
                // back to the fixed layout. With only More Games present at 2, position 4 becomes
                // 3.
                if (menu_pos == iHCMenuMoreGamesPos) {
                    bHandled = true;
                    enableDialogWindow(null, DrawText.textsAll[3][9], menu_curr, false, true, 1, true, true);
                    Porting.gc();
                    // When the platform request succeeds the canvas is stopped right away.
                    if (Porting.platformRequest(Porting.strWapUrl)) {
                        canv.stop(null);
                    }
                } else if (menu_pos > iHCMenuMoreGamesPos) {
                    menu_pos_add--;
                }
            }
            if (Porting.strTellAFriendSMSText != null) {
                if (menu_pos == iHCMenuTellAFriendPos) {
                    bHandled = true;
                    toSMSDialog(DrawText.textsAll[3][1], "", Porting.strTellAFriendSMSText, 2);
                } else if (menu_pos > iHCMenuTellAFriendPos) {
                    menu_pos_add--;
                }
            }
            if (YourCraft.enabled())
            {
                if (menu_pos == iHCMenuAchievementsPos) {
                    bHandled = true;
                    YCAction(2);
                } else if (menu_pos > iHCMenuAchievementsPos) {
                    menu_pos_add--;
                }
			}
            if (!bHandled) {
                if (menu_pos == menu_count - 1) {
                    menu_pos_add++;
                }
                menu_pos += menu_pos_add;
            }
        }
        if (bHandled) {
            canv.key_code = -1;
        }
        return bHandled;
    }

    void performKeyMenu() {
        if (!performKeyMenu1()) {
            // Key repeat counts 1 and 2 are ignored; the first press and longer holds are handled.
            if (canv.key_count < 1 || canv.key_count > 2) {
                // Section 81 holds each menu's start offset; the item count is the next menu's
                // start minus this one's.
                boolean menu_full = misc_data[misc_data_off[81] + menu_curr + 1]
                        - misc_data[misc_data_off[81] + menu_curr] > 0;
                // Section 89 is a bitset over menu ids: menu 10 reads byte 1, bit 2.
                boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 0x7))) != 0;
                switch (canv.key_code) {
                // Back
                case 11:
                    red_flash_tick[15] = 0;
                    if (menu_curr == MENU_HC_CUSTOM_MENU) {
                        performKeyMenuHCCustom(false);
                        break;
                    } else if (menu_curr == MENU_HC_QUESTION) {
                        performKeyMenuDialogWindow(false);
                        break;
                    } else if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
                        canv.stop(null);
                        break;
                    }
                    performKeyMenu6();
                    canv.key_code = -1;
                    break;
                // Select
                case 5:
                case 10:
                    red_flash_tick[14] = 0;
                    if (menu_curr == MENU_HC_CUSTOM_MENU) {
                        performKeyMenuHCCustom(true);
                        break;
                    } else if (menu_curr == MENU_HC_QUESTION) {
                        performKeyMenuDialogWindow(true);
                        break;
                    } else if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
                        canv.stop(null);
                        break;
                    } else {
                        // Only the top menu is remapped by performKeyMenuHC, so menu_pos is saved
                        // here and restored on every exit from the Select branch.
                        menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
                        if (performKeyMenuHC()) {
                            if (menu_pos_orig != -1 && menu_curr == 0) {
                                menu_pos = menu_pos_orig;
                            }
                            menu_pos_orig = -1;
                            break;
                        }
                        if (performKeyMenu2()) {
                            if (menu_pos_orig != -1 && menu_curr == 0) {
                                menu_pos = menu_pos_orig;
                            }
                            menu_pos_orig = -1;
                            break;
                        }
                        if (menu_full) {
                            byte menu_item = misc_data[misc_data_off[80]
                                    + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
                            // A target of 0 or more opens that menu. Negative targets, and menus
                            // that setMenu refuses, go to the action switch; a nonnegative target
                            // matches no case there.
                            if (misc_data[misc_data_off[83] + menu_item] < 0
                                    || !setMenu(misc_data[misc_data_off[83]
                                            + menu_item], true)) {
                                menu_item = misc_data[misc_data_off[80]
                                        + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
                                switch (misc_data[misc_data_off[83] + menu_item]) {
                                case -18:
                                case -17:
                                case -15:
                                case -14:
                                case -13:
                                case -12:
                                case -11:
                                case -10:
                                case -9:
                                case -8:
                                    performKeyMenu3(menu_item);
                                    break;
                                case -7:
                                case -2:
                                    performKeyMenu4(menu_item);
                                    break;
                                case -6:
                                case -5:
                                case -4:
                                case -3:
                                    performKeyMenu5(menu_item);
                                    break;
                                }
                            }
                        }
                    }

                    if (menu_curr == 18) {
                        // Select moves through dialog lines while the next line has the same
                        // section 141 value; otherwise dialog_tick goes to -1.
                        if (dialog_pos + 1 < misc_data[misc_data_off[139] + dialog_curr
                                + 1]
                                - misc_data[misc_data_off[139] + dialog_curr]
                                && misc_data[misc_data_off[141]
                                        + misc_data[misc_data_off[139] + dialog_curr]
                                        + dialog_pos] == misc_data[misc_data_off[141]
                                + misc_data[misc_data_off[139] + dialog_curr]
                                + dialog_pos + 1]) {
                            dialog_pos++;
                            text_curr = misc_data[misc_data_off[139] + dialog_curr]
                                    + dialog_pos;
                            text_to_built = true;
                        } else {
                            dialog_tick = -1;
                        }

                    }
                    if (menu_pos_orig != -1 && menu_curr == 0) {
                        menu_pos = menu_pos_orig;
                    }
                    menu_pos_orig = -1;
                    canv.key_code = -1;
                    break;
                // Up
                case 2:
                    if (!menu_texted) {
                        if (menu_pos > 0) {
                            menu_pos--;
                            if (menu_pos < menu_first_line) {
                                menu_first_line = menu_pos;
                            }
                            // A nonzero menu_ddir makes performKeyMenu1 consume the next key and
                            // reset it.
                            menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
                        }
                    } else if (!text_new_.txt_start) {
                        text_new_.rawtext_first_line--;
                    }
                    red_flash_tick[12] = 0;
                    break;
                // Down
                case 8:
                    if (!menu_texted) {
                        if (menu_pos < menu_count - 1) {
                            menu_pos++;
                            if (menu_pos >= menu_first_line + menu_on_screen_count) {
                                menu_first_line = menu_pos - menu_on_screen_count + 1;
                            }
                            menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
                        }
                    } else if (!text_new_.txt_end) {
                        text_new_.rawtext_first_line++;
                    }
                    red_flash_tick[13] = 0;
                    break;
                case 3:
                case 7:
                case 9:
                    canv.key_code = -1;
                    break;
                }
            }
        }
    }

    boolean performKeyMenu1() {
        boolean ret = false;
        if (peru_tick >= 0) {
            peru_tick++;
            switch (peru_stage) {
            case 0:
                // Each stage waits for the frame span arr_i_short[6][k] - arr_i_short[5][k]: k is
                // 294 for stage 0, 295 to 297 for stages 1 to 3, and 298 plus level_curr for stage
                // 4.
                if (peru_tick > canv.arr_i_short[6][294]
                        - canv.arr_i_short[5][294]) {
                    peru_tick = 0;
                    if (level_curr == 0 || level_curr == 3 || level_curr == 5) {
                        // Levels 0, 3 and 5 map to stages 1, 2 and 3 (0/2+1, 3/2+1, 5/2+1); other
                        // levels skip straight to stage 4.
                        peru_stage = (byte) (level_curr / 2 + 1);
                    } else {
                        peru_stage = 4;
                    }
                    setMenu(16, true);
                }
                break;
            case 1:
            case 2:
            case 3:
                if (peru_tick > canv.arr_i_short[6][peru_stage + 295
                        - 1]
                        - canv.arr_i_short[5][peru_stage + 295 - 1]) {
                    peru_tick = 0;
                    peru_stage = 4;
                }
                break;
            case 4:
                if (peru_tick > canv.arr_i_short[6][level_curr + 298]
                        - canv.arr_i_short[5][level_curr + 298]) {
                    peru_tick = 0;
                }
                break;
            default:
                break;
            }
            // Keys are swallowed until stage 4 is reached.
            if (peru_stage < 4) {
                canv.key_code = -1;
                return true;
            }
        }
        if (menu_ddir != 0) {
            ret = true;
            menu_ddir = 0;
        } else if (panel_anim >= 0) {
            canv.key_code = -1;
            ret = true;
        } else if (menu_curr == 18 && dialog_tick != 0) {
            canv.key_code = -1;
            ret = true;
        }
        return ret;
    }

    boolean performKeyMenu2() {
        boolean ret = false;
        if (menu_curr == 28) {
            tutorial = true;
            saveSettings();
        }
        if (menu_curr == 0) {
            if (menu_pos <= 1) {
                game_type_curr = menu_pos;
            }
        }
        if (menu_curr == 57) {
            menu_prev_total = 57;
            menu_prev_pos_total = menu_pos;
            setMenu(58, true);
            canv.key_code = -1;
            ret = true;
        } else if (menu_curr == 8) {
            // A map id of 0 opens menu 59; otherwise menu 54 or 55 opens depending on whether
            // map_get is below 2.
            if (map_id[menu_pos] == 0) {
                setMenu(59, true);
            } else {
                menu_next_total = 8;
                menu_prev_total = 8;
                menu_prev_pos_total = menu_next_pos_total = menu_pos;
                setMenu(map_get[menu_pos] < 2 ? 54 : 55, true);
            }
            canv.key_code = -1;
            ret = true;
        } else if (menu_curr == 59) {
            ret = true;
        } else if (menu_curr == 48) {
            ret = true;
        } else if (menu_curr == 15 && text_curr < misc_data[misc_data_off[139]
                + 0 + 1] - 1) {
            text_curr++;
            text_to_built = true;
            canv.key_code = -1;
            ret = true;
        } else if (menu_curr == 63 && text_curr != 51) {
            text_curr = 51;
            text_to_built = true;
            canv.key_code = -1;
            ret = true;
        } else {
            if (menu_curr == 9 && game_type_curr == 0) {
                peru_tick = 0;
                // For level 0 only stage 0 is set here; stage 1 follows from performKeyMenu1 once
                // stage 0 ends.
                if (level_curr == 0) {
                    peru_stage = 0;
                    canv.key_code = -1;
                    ret = true;
                    return ret;
                }
                if (level_curr == 0) {
                    peru_stage = 1;
                } else if (level_curr == 3) {
                    peru_stage = 2;
                } else if (level_curr == 5) {
                    peru_stage = 3;
                } else {
                    peru_stage = 4;
                }
            }

            if (menu_curr == 27) {
                SoundManager.SoundIsOn = true;
                canv.startSound();
            }

            if (menu_curr == 10) {
                // The difficulty is saved separately for campaign and custom games.
                difficulty = menu_pos;
                if (game_type_curr == 0) {
                    saved_diff_camp = difficulty;
                } else {
                    saved_diff_cust = difficulty;
                }
                saveSettings();
            }

            if (menu_curr == 12) {
                // Java binds && tighter than ||, so this reads (campaign and level_curr < 0) or
                // level_curr > 6; any level above 6 enters here whatever the game type.
                if (game_type_curr == 0 && level_curr < 0 || level_curr > 6) {
                    boolean ach=false;
                    menu_curr = 0;
                    menu_next_total = 0;
                    menu_prev_total = 0;
                    menu_next_pos_total = 0;
                    menu_prev_pos_total = 0;
                    if (game_type_curr != 0) {
                        // Custom levels run from 7 upward, so level 7 gives completed_level 1 and
                        // marks bbSingleLevels[0].
                        byte completed_level = (byte)(level_curr-6);
                        setMenu(33, true);
                        bbSingleLevels[completed_level-1] = 1;
                        saveSettings();

                        boolean bAllLevels=true;
                        for (int i=0;i< bbSingleLevels.length;i++) {
                            if (bbSingleLevels[i] == 0) {
                                bAllLevels = false;
                            }
                        }
                        // When every single level has been marked, achievement slot 1 is set and
                        // the marks are cleared, so another full pass is needed to set it again.
                        if (bAllLevels) {
                            tmpAchievements[1] = 1;
                            for (int i=0;i< bbSingleLevels.length;i++) {bbSingleLevels[i] = 0;}
                            saveSettings();
                            ach = true;
                        }
                    } else {
                    	setMenu(47, true);
                        tmpAchievements[0] = 1;
                        saveSettings();
                        ach=true;
                    }
                    if (YourCraft.enabled() && ach) {
                        enableDialogWindow(null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 9, false, true);
                    }
                    canv.key_code = -1;
                    return true;
                }
                if (game_type_curr == 1) {
                    menu_curr = -1;
                    setMenu(0, true);
                    canv.key_code = -1;
                    return true;
                }
            }
        }
        return ret;
    }

}
