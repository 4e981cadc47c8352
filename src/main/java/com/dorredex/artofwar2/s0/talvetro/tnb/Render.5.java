package com.dorredex.artofwar2.s0.talvetro.tnb;

public class Render {

    static final byte MENU_HC_QUESTION;
    static final byte MENU_HC_ABOUT_DEFENCE;
    static final byte MENU_HC_CUSTOM_MENU;
    static final byte MENU_HC_BACK;

    private static final byte[] tmpAchievements;
    
    private static final byte[] bbSingleLevels;

    GreatCanvas         canv;
    Ai                  ai;
    DrawText             text_new_;

    private byte[]      misc_data;
    private short[]     misc_data_off;

    private short[]     mish_data;
    private short[]     mish_data_off;

    private byte[]      un;

    // flash timers, reset on key press
    byte[]              red_flash_tick               = new byte[16];
    byte                dialog_tick;
    // store difficulty values to change in game
    int                 difficulty;
    int                 saved_diff_camp;
    int                 saved_diff_cust;

    boolean             licence_shown;
    int                 licence_curr;

    // minimap: current cursor position
    int                 minimap_cur_x;
    int                 minimap_cur_y;

    // minimap: screen shift on minimap
    int                 minimap_dx;
    int                 minimap_dy;

    int                 minimap_w;
    int                 minimap_h;

    boolean             minimap_set_cur;
    int                 minimap_scale;

    byte                draw_back;

    // store unit selected in current and clan panels
    byte                cur_x;
    byte                cur_y;
    short               cur_dyn;
    byte                cur_bu;
    boolean             is_cur_bu_set;
    boolean             bu_erase_shown;

    // index of the current creation set
    int                 create_set_curr;
    // current position in each creation set
    byte[]              create_curr                  = new byte[6];


    // number of items that fit into clan left panel on screen
    int                 menu_on_screen_count;
    // scroll pos of left panel
    int                 menu_first_line;

    // number of units ordered per list item
    byte[]              menu_unit_count              = new byte[5];

    // store user selections in menu
    int                 menu_curr;
    int                 menu_count;
    int                 menu_pos;
    int                 menu_pos_orig;
    int                 menu_ddir;

    int                 menu_next_total;
    int                 menu_prev_total;
    int                 menu_next_pos_total;
    int                 menu_prev_pos_total;
    
    // positions of the extra main menu items
    private int iHCMenuMoreGamesPos;
    private int iHCMenuTellAFriendPos;
    private int iHCMenuAchievementsPos;

    // store user selections in menu
    short[] map_id                        = new short[100];
    byte[]     map_get                            = new byte[100];

    // store user selections in dialog window (menu 18)
    byte                dialog_curr;
    byte                dialog_pos;

    // game type and current level
    int                 game_type_curr;
    int                 level_curr;

    // stages of coloring of Peru (game menu 9)
    byte                peru_stage;
    byte                peru_tick;

    // text must be rebuilt
    boolean             text_to_built;
    boolean             tutorial;

    int                 text_curr;
    boolean             panel_is_text;
    short               panel_curr;
    short               panel_prev;

    short               panel_anim;
    byte                panel_anim_tick;

    boolean performKeyPanel2() {
        //  Controls;   cancel create unit/upgrade
        if (bu_erase_shown) {
            // -cur_dyn is used as the index into the per-building slots of un, and bases 5454,
            // 6565, 6767 and 6868 each pick one slot.
            ai.generateShotDamageBu((byte) (-cur_dyn), un[(-cur_dyn) + 5454] & 255);
            // With no previous panel, performKeyPanel4 closes the panel instead of returning to
            // one.
            panel_prev = -1;
        }
        if (panel_curr == 136) {
            cur_bu = ai.bu_types_curr[
                    misc_data[misc_data_off[(create_set_curr * 2) + 95]
                    + misc_data[misc_data_off[(create_set_curr * 2) + 96] + create_curr[create_set_curr]] + menu_pos]];
            // The licence limit is tested before the fixed limit of 50. When both hold, text 30 is
            // shown and the licence flag is set, not text 37.
            if ((cur_bu < 15) && (canv.clan_stat[canv.own_clan][1] >= misc_data[misc_data_off[131] + licence_curr])) {
                cur_bu = -1;
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                text_curr = 30;
                // Both totals point back at panel 136.
                menu_prev_pos_total = 136;
                menu_next_pos_total = 136;
                licence_shown = true;
                text_to_built = true;
                return true;
            }
            if ((cur_bu < 15) && (canv.clan_stat[canv.own_clan][1] >= 50)) {
                cur_bu = -1;
                panel_is_text = true;
                menu_curr = -1;
                panel_curr = 139;
                text_curr = 37;
                text_to_built = true;
                return true;
            }
            un[(-cur_dyn) + 6868] = (byte) menu_pos;
            is_cur_bu_set = true;
            // Keeps cur_x in scr_x+1 .. scr_x+7-arr_i_byte[18][cur_bu]. Example: scr_x 10 and a
            // value of 3 give 11..14.
            cur_x = (byte) ai.putInConstraints(cur_x, ai.scr_x + 1, (ai.scr_x + 8) - canv.arr_i_byte[18][cur_bu] - 1);
            cur_y = (byte) ai.putInConstraints(cur_y, ai.scr_y + 1, (ai.scr_y + ai.scr_h_curr) - canv.arr_i_byte[19][cur_bu] - 1);
        }
        return false;
    }

    boolean performKeyPanel3() {
        //  Controls;   create unit/upgrade
        if (panel_curr == 135) {
            //  Controls;   clear the previous queue entries of this building
            if (un[(-cur_dyn) + 6767] >= 0) {
                // Clears only this building's run of queue entries: the walk starts at the stored
                // start index and stops at the first entry owned by another building, or at 60. A
                // stored value of 100 skips the loop, since 100 is not below 60.
                for (int i = un[(-cur_dyn) + 6767]; (i < 60) && (ai.bu_queue_bu[i] == (-cur_dyn)); i++) {
                    ai.bu_queue_bu[i] = 0;
                }
                // -1 marks that this building has no run in the queue.
                un[(-cur_dyn) + 6767] = -1;
            }

            // Counts the list items with at least one unit ordered, because findQueueStart must
            // get a block of that many free entries in a row.
            int res = 0;
            for (int i = 0; i < menu_count; i++) {
                if (menu_unit_count[i] > 0) {
                    res++;
                }
            }

            //  Controls;   put ordered units into the queue
            if (res > 0) {
                byte q = ai.findQueueStart(res);
                // A negative q means no block was found; nothing is queued and the start slot
                // stays -1 from the clearing above.
                if (q >= 0) {
                    res = 0;
                    // The list index becomes the queue type. Example: counts {2,0,3} fill entries
                    // q and q+1 with types 0 and 2 and counts 2 and 3.
                    for (byte i = 0; i < menu_count; i++) {
                        if (menu_unit_count[i] > 0) {
                            ai.bu_queue_bu[q + res] = (byte) (-cur_dyn);
                            ai.bu_queue_type[q + res] = i;
                            ai.bu_queue_count[q + res] = menu_unit_count[i];
                            res++;
                        }
                    }
                    un[(-cur_dyn) + 6767] = q;
                }
            } else if (un[(-cur_dyn) + 6868] >= 0) {
                // With no counts but a stored selection in slot 6868, one entry is queued with a
                // count of 0.
                byte q = ai.findQueueStart(1);
                if (q >= 0) {
                    ai.bu_queue_bu[q] = (byte) (-cur_dyn);
                    ai.bu_queue_type[q] = un[(-cur_dyn) + 6868];
                    ai.bu_queue_count[q] = 0;
                    un[(-cur_dyn) + 6767] = q;
                }
            }
        }

        //  Controls;   upgrade
        if (panel_curr == 137) {
            //  Controls;   already done?
            if (((ai.upgrades_made & (1L << menu_pos)) != 0L)
                    //  Controls;   not available?
                    || ((ai.upgrades_allowed & (1L << menu_pos)) == 0L)) {
                return true;
            }
            // The cost comes from mish_data table 7. When clan_stat[own_clan][4] is short, flash
            // timer 5 is restarted and nothing is charged.
            if (canv.clan_stat[canv.own_clan][4] < mish_data[mish_data_off[7] + menu_pos]) {
                red_flash_tick[5] = 0;
                return true;
            }
            // State is changed only after every check has passed, so a refused upgrade leaves
            // masks, slots and stock untouched.
            un[(-cur_dyn) + 6868] = (byte) menu_pos;
            // 100 is outside the 0..59 queue range, so a later clear in performKeyPanel3 walks no
            // entries.
            un[(-cur_dyn) + 6767] = 100;
            un[(-cur_dyn) + 6565] = 0;
            ai.upgrades_made |= (1L << menu_pos);
            canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[7] + menu_pos];
        }
        return false;
    }

    void performKeyPanel4() {
        licence_shown = false;
        // Remembers the cursor on the upgrade panel only while slot 6868 holds no upgrade.
        if ((panel_curr == 137) && (un[(-cur_dyn) + 6868] < 0)) {
            un[(-cur_dyn) + 6565] = (byte) menu_pos;
        }
        //  Controls;   previous panel is here?
        if (panel_prev >= 0) {
            // Going back from text panel 139 to panel 135 starts the list at the top again, unless
            // the erase prompt was showing.
            if ((panel_curr == 139) && (panel_prev == 135) && (bu_erase_shown == false)) {
                menu_pos = 0;
            }
            panel_curr = panel_prev;
            panel_prev = -1;
            text_to_built = true;
            bu_erase_shown = false;
            // Consumes the key so the panel just restored does not handle it as well.
            canv.key_code = -1;
        } else {
            // Panel 145 closes without the close animation and keeps bu_erase_shown.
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
                //  Minimap;   set zoom from key 1 or 3
                minimap_scale = (canv.key_code + 1) / 2;
                draw_back = 4;
                canv.key_code = -1;
                break;
            case 2:
                if (minimap_cur_y > 0) {
                    // A held key (key_count above 0) moves two cells per step; the cursor never
                    // goes below 0.
                    minimap_cur_y = Math.max(minimap_cur_y - (canv.key_count == 0 ? 1 : 2), 0);
                    // The minimap scrolls by 20 cells once the cursor comes within 5 cells of the
                    // visible edge.
                    if ((minimap_dy > 0) && (minimap_cur_y - minimap_dy < 5)) {
                        minimap_dy -= 20;
                        draw_back = 2;
                    }
                }
                break;
            case 4:
                if (minimap_cur_x > 0) {
                    minimap_cur_x = Math.max(minimap_cur_x - (canv.key_count == 0 ? 1 : 2), 0);
                    if ((minimap_dx > 0) && (minimap_cur_x - minimap_dx < 5)) {
                        minimap_dx -= 20;
                        draw_back = 0;
                    }
                }
                break;
            case 5:
            case 10:
                //  Minimap;    Jump to screen point (x;y)
                cur_x = (byte) minimap_cur_x;
                cur_y = (byte) minimap_cur_y;
                int scr_x_old = ai.scr_x;
                int scr_y_old = ai.scr_y;
                // Puts the cursor near the middle of the 8-wide view, clamped to the map. Example:
                // cur_x 2 gives scr_x 0, and cur_x 30 on a 40-wide map gives 26.
                ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0, ai.map_w - 8);
                ai.scr_y = (byte) ai.putInConstraints(cur_y - (ai.scr_h_curr / 2), 0, ai.map_h - ai.scr_h_curr);
                // The old values now hold how far the screen moved, and moveBooms shifts by that
                // delta.
                scr_x_old = ai.scr_x - scr_x_old;
                scr_y_old = ai.scr_y - scr_y_old;
                moveBooms(scr_x_old, scr_y_old);
                calcUnitsUnderFrame();
                if (cur_bu >= 0) {
                    verifyBuildingArea();
                }

            // Keys 5 and 10 run on into this case after the jump, so each way out returns to game
            // state 1 and puts the cursor back.
            case 11:
                draw_back = 4;
                canv.game_state = 1;
                minimap_set_cur = true;
                canv.key_code = -1;
                break;
            case 6:
                if (minimap_cur_x < ai.map_w - 1) {
                    minimap_cur_x = Math.min(minimap_cur_x + (canv.key_count == 0 ? 1 : 2), ai.map_w - 1);
                    // The visible width is minimap_w / minimap_scale, so the right and lower
                    // scroll limits shrink as the scale grows.
                    if ((minimap_dx < ai.map_w - minimap_w / minimap_scale)
                            && (minimap_dx + minimap_w / minimap_scale - minimap_cur_x < 5)) {
                        minimap_dx += 20;
                        draw_back = 1;
                    }
                }
                break;
            case 8:
                if (minimap_cur_y < ai.map_h - 1) {
                    minimap_cur_y = Math.min(minimap_cur_y + (canv.key_count == 0 ? 1 : 2), ai.map_h - 1);
                    if ((minimap_dy < ai.map_h - minimap_h / minimap_scale)
                            && (minimap_dy + minimap_h / minimap_scale - minimap_cur_y < 5)) {
                        minimap_dy += 20;
                        draw_back = 3;
                    }
                }
                break;
            case 7:
            case 9:
        }
    }
    
    boolean performKeyMenuHC() {
        boolean bHandled = false;
        if (menu_curr != 0)
            return bHandled;
        
        int menu_pos_add = 0;

        // Click "More games"
        if (Porting.strWapUrl != null) {
            // Each enabled extra item above the selected one lowers menu_pos by one, so later code
            // sees positions as if that item were absent.
            if (menu_pos == iHCMenuMoreGamesPos) {
                bHandled = true;
                enableDialogWindow(null, DrawText.textsAll[3][9] /*text at pos.9*/,
                        menu_curr, false, true, 1, true, true);
                Porting.gc();
                // The game is stopped only when the platform accepts the request.
                if (Porting.platformRequest(Porting.strWapUrl)) {
                    canv.stop(null);
                }
            }
            else
            if (menu_pos > iHCMenuMoreGamesPos) {
                menu_pos_add -= 1;
            }
        }

        // Click "Tell A Friend"
        if (Porting.strTellAFriendSMSText != null) {
            if (menu_pos == iHCMenuTellAFriendPos) {
                bHandled = true;
                toSMSDialog (DrawText.textsAll[3][1], "",
                        Porting.strTellAFriendSMSText, 2);
            }
            else
            if (menu_pos > iHCMenuTellAFriendPos) {
                menu_pos_add -= 1;
            }
        }

         // Click "Achievements"
        if (YourCraft.enabled()) {
            if (menu_pos == iHCMenuAchievementsPos) {
                bHandled = true;
                YCAction(2);
            }
            else
            if (menu_pos > iHCMenuAchievementsPos) {
                menu_pos_add -= 1;
            }
        }
        
        if (!bHandled) {
            // Check BACK
            if (menu_pos == (menu_count-1)) {
                menu_pos_add += 1;
            } // end if (BACK)
            menu_pos += menu_pos_add;
        }  // end if (force add)

        if (bHandled)
            canv.key_code = -1;
        return bHandled;
    }

    void performKeyMenu() {
        //  Menu;   check/correct key press regarding some action running
        if (performKeyMenu1()) {
            return;
        }
        //  Menu;   ignore key repeats 1 and 2
        if ((canv.key_count >= 1) && (canv.key_count <= 2)) {
            return;
        }

        boolean menu_full;
        boolean menu_texted;
        //  Menu;   has the menu any items?
        if ((misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr]) > 0) {
            menu_full = true;
        } else {
            menu_full = false;
        }
        //  Menu;   is the menu a text one?
        if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) {
            menu_texted = true;
        } else {
            menu_texted = false;
        }
        switch (canv.key_code) {
            case 2:
                if (!menu_texted) {
                    if (menu_pos > 0) {
                        menu_pos--;
                        //  Controls;   scroll up?
                        if (menu_pos < menu_first_line) {
                            menu_first_line = menu_pos;
                        }
                        menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
                    }
                } //  Menu;   It's start of text line?
                else if (!text_new_.txt_start) {
                    text_new_.rawtext_first_line--;
                }
                // reset counter
                red_flash_tick[12] = 0;
                break;
            case 3:
            case 7:
            case 9:
                canv.key_code = -1;
                break;
            case 5:
            case 10:
                //  Menu;   perform action of selected item
                // reset counter
                red_flash_tick[14] = 0;
                
                if (menu_curr == MENU_HC_CUSTOM_MENU) {
                    performKeyMenuHCCustom(true);
                    break;
                }
                if (menu_curr == MENU_HC_QUESTION) {
                    performKeyMenuDialogWindow(true);
                    break;
                }
                if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
                    canv.stop(null);
                    break;
                }
                // Only the main menu saves its position, because only performKeyMenuHC shifts it;
                // every exit below restores it, so the highlight does not move.
                menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
                
                // Check for HC items first.
                if ( performKeyMenuHC() ) {
                    if ((menu_pos_orig != -1) && (menu_curr == 0))
                        menu_pos = menu_pos_orig;
                    menu_pos_orig = -1;
                    break;
                }

                if (performKeyMenu2()) {
                    if ((menu_pos_orig != -1) && (menu_curr == 0))
                        menu_pos = menu_pos_orig;
                    menu_pos_orig = -1;
                    break;
                }
                //  Menu;   item with leaves?
                if (menu_full) {
                    byte item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
                    //  Menu;   no submenu to open?
                    if ((misc_data[misc_data_off[83] + item] < 0)
                            || !setMenu(misc_data[misc_data_off[83] + item], true)) {
                        item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
                        switch (misc_data[misc_data_off[83] + item]) {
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
                                performKeyMenu3(item);
                                break;
                            case -7:
                            case -2:
                                performKeyMenu4(item);
                                break;
                            case -6:
                            case -5:
                            case -4:
                            case -3:
                                performKeyMenu5(item);
                        }
                    }
                }
                if (menu_curr == 18) {
                    // A dialog advances straight to the next line only while the next entry in
                    // table 141 equals the current one; otherwise dialog_tick -1 is set.
                    if (((dialog_pos + 1) < (misc_data[misc_data_off[139] + dialog_curr + 1]
                            - misc_data[misc_data_off[139] + dialog_curr]))
                            //  Data;   Next line is same as previous?
                            && (misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos] == misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1])) {
                        dialog_pos++;
                        text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
                        text_to_built = true;
                    } else {
                        dialog_tick = -1;
                    }
                }
                
                // Restore menu position of the main menu
                if ((menu_pos_orig != -1) && (menu_curr == 0))
                  menu_pos = menu_pos_orig;
                menu_pos_orig = -1;
                canv.key_code = -1;
                break;
            case 8:
                if (!menu_texted) {
                    if (menu_pos < (menu_count - 1)) {
                        menu_pos++;
                        //  Controls;   scroll down?
                        if (menu_pos >= menu_first_line + menu_on_screen_count) {
                            menu_first_line = (menu_pos - menu_on_screen_count) + 1;
                        }
                        menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
                    }
                } //  Menu;   It's end of text line?
                else if (!text_new_.txt_end) {
                    text_new_.rawtext_first_line++;
                }
                red_flash_tick[13] = 0;
                break;
            case 11:
                // reset counter
                red_flash_tick[15] = 0;
                if (menu_curr == MENU_HC_CUSTOM_MENU) {
                    performKeyMenuHCCustom(false);
                    break;
                }
                if (menu_curr == MENU_HC_QUESTION) {
                    performKeyMenuDialogWindow(false);
                    break;
                }
                if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
                    canv.stop(null);
                    break;
                }
                //  Menu;   move to previous menu
                performKeyMenu6();
                canv.key_code = -1;
        }
    }

    boolean performKeyMenu1() {
        //  Peru;   coloring?
        if (peru_tick >= 0) {
            peru_tick++;

            switch (peru_stage) {
                case 0:
                    if (peru_tick > (canv.arr_i_short[6][294] - canv.arr_i_short[5][294])) {
                        peru_tick = 0;
                        if ((level_curr != 0) && (level_curr != 3) && (level_curr != 5)) {
                            peru_stage = 4;
                        } else {
                            // Levels 0, 3 and 5 get stages 1, 2 and 3 from (level/2)+1; other
                            // levels go straight to stage 4.
                            peru_stage = (byte) ((level_curr / 2) + 1);
                        }
                        setMenu(16, true);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    if (peru_tick > (canv.arr_i_short[6][(peru_stage + 295) - 1] - canv.arr_i_short[5][(peru_stage + 295) - 1])) {
                        peru_tick = 0;
                        peru_stage = 4;
                    }
                    break;
                case 4:
                    // Stage 4 restarts its tick in a loop and no longer blocks keys.
                    if (peru_tick > (canv.arr_i_short[6][level_curr + 298] - canv.arr_i_short[5][level_curr + 298])) {
                        peru_tick = 0;
                    }
            }

            //  Peru;   don't handle keys while coloring
            if (peru_stage < 4) {
                canv.key_code = -1;
                return true;
            }
        }

        //  Menu;   scrolling in progress?
        if (menu_ddir != 0) {
            menu_ddir = 0;
            return true;
        } //  Controls;   panel animation running?
        else if (panel_anim >= 0) {
            canv.key_code = -1;
            return true;
        } //  Menu;   dialog text is running?
        else if ((menu_curr != 18) || (dialog_tick == 0)) {
            return false;
        } else {
            canv.key_code = -1;
            return true;
        }
    }

    boolean performKeyMenu2() {
        boolean menu_done = true;
        //  Menu;   finished tutorial?
        if (menu_curr == 28) {
            tutorial = true;
            saveSettings();
        }
        //  Menu;   select game type?
        if ((menu_curr == 0) && (menu_pos <= 1)) {
            game_type_curr = menu_pos;
        }
        if (menu_curr == 57) {
            menu_prev_total = 57;
            menu_prev_pos_total = menu_pos;
            setMenu(58, true);
            canv.key_code = -1;
        } //  Menu;   select map?
        else if (menu_curr == 8) {
            if (map_id[menu_pos] == 0) {
               setMenu(59, true);
            }
            else {
               menu_next_total = 8;
               menu_prev_total = 8;
               menu_prev_pos_total = menu_next_pos_total = menu_pos;
               // map_id 0 opens menu 59; otherwise map_get below 2 picks menu 54 and any other
               // value picks 55.
               setMenu(map_get[menu_pos] < 2 ? 54 : 55, true);
            }
            canv.key_code = -1;
        } else if (menu_curr == 59) {
        } else if (menu_curr == 48) {
        } else if ((menu_curr == 15) && (text_curr < (misc_data[misc_data_off[139] + 0 + 1] - 1))) {
            //  Menu;   show next text page
            text_curr++;
            text_to_built = true;
            canv.key_code = -1;
        } else if ((menu_curr == 63) && (text_curr != 51)) {
            text_curr = 51;
            text_to_built = true;
            canv.key_code = -1;
        } else {
            //  Menu;   campaign: start coloring Peru
            if ((menu_curr == 9) && (game_type_curr == 0)) {
                peru_tick = 0;
                // Level 0 starts at stage 0 and returns at once, so the menu waits for the
                // coloring.
                if (level_curr == 0) {
                    peru_stage = 0;
                    canv.key_code = -1;
                    return true;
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
            //  Menu;   select difficulty?
            if (menu_curr == 10) {
                difficulty = menu_pos;
                if (game_type_curr == 0) {
                    saved_diff_camp = difficulty;
                } else {
                    saved_diff_cust = difficulty;
                }
                saveSettings();
            }
            if (menu_curr == 12) {
                // Entered when the campaign level is negative or any level is above 6.
                if (((game_type_curr == 0) && (level_curr < 0)) || (level_curr > 6)) {
                    menu_curr = 0;
                    menu_next_total = 0;
                    menu_prev_total = 0;
                    menu_next_pos_total = 0;
                    menu_prev_pos_total = 0;
                    boolean ach = false;

                    // Set achievements when finished Custom Game or Campaign
                    if (game_type_curr != 0) {
                      // Custom levels count from 7. Example: level_curr 7 gives completed_level 1
                      // and flag index 0.
                      byte completed_level = (byte) (level_curr - 6);
                      setMenu(33, true);
                      // Mark current level as played for achievements.
                      bbSingleLevels[completed_level-1] = 1;
                      saveSettings();
                      // Looks for all levels played flags.
                      boolean bAllLevels = true;
                      int i;
                      for (i=0; i < bbSingleLevels.length; i++) {
                          if (bbSingleLevels[i] == 0)
                              bAllLevels = false;
                      }

                      // Once every level flag is set, achievement 1 is raised and the flags are
                      // cleared, so the set can be completed again.
                      if (bAllLevels) {
                          // Update tmp achievement mask.
                          tmpAchievements[1] = 1;
                          // Flush played levels flags.
                          for (i=0; i < bbSingleLevels.length; i++) {
                              bbSingleLevels[i] = 0;
                          }
                          saveSettings();
                          ach = true;
                      }
                    }
                    else {
                          setMenu(47, true);
                          tmpAchievements[0] = 1;
                          saveSettings();
                          ach = true;
                    }  // end setAchievements data?

                    if (YourCraft.enabled() && ach) {
                        enableDialogWindow(null, DrawText.textsAll[3][42] /*text at pos.42*/,
                                MENU_HC_BACK, true, true, 9, false, true);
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
            // false lets performKeyMenu go on with submenu and action handling.
            menu_done = false;
        }
        return menu_done;
    }
}
