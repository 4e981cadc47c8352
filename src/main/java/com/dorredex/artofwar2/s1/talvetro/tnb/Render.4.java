package com.dorredex.artofwar2.s1.talvetro.tnb;

public class Render {
    byte[] red_flash_tick = new byte[16];
    static final byte MENU_HC_ABOUT_DEFENCE;
    short cur_anim;
    byte cur_anim_tick;
    byte cur_y;
    byte cur_x;
    byte boom_tick;
    boolean bu_erase_shown;
    int group_curr;
    byte[] create_curr = new byte[6];
    int create_set_curr;
    byte[] menu_unit_count = new byte[5];
    short cur_bu_rally;
    int saved_tick;
    byte group_x;
    short cur_dyn;
    short panel_prev;
    byte cur_dyn_tick;
    byte cur_bu;
    short cur_dyn_anim;
    int licence_curr;
    int menu_curr;
    int menu_count;
    boolean cursor_territory_as_aim;
    int menu_pos;
    short cur_dyn_saved;
    short cur_dyn_sel_anim;
    short panel_curr;
    boolean panel_is_text;
    boolean text_to_built;
    byte[] building_radius = new byte[2];
    short panel_anim;
    byte panel_anim_tick;
    int menu_prev_pos_total;
    boolean licence_shown;
    int menu_prev_total;
    byte dialog_next;
    int menu_next_pos_total;
    int menu_next_total;
    byte dialog_tick;
    byte dialog_pos;
    byte draw_back;
    byte dialog_curr;
    private boolean bVerifyBuildingArea;
    int draw_cur_dy;
    int draw_cur_dx;
    boolean is_cur_bu_set;
    boolean iphone_rsk_real;

    private byte[][] booms;
    private byte[][] map_boom;
    int text_curr;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private byte[] un;
    private short[][] map_dynamic;
    private byte[][] un_groups;
    GreatCanvas canv;
    Ai ai;
    DrawText text_new_;

    void performKey3() {
        short s = (short) -1;
        if (this.cur_anim >= (short) 0) {
            this.cur_anim_tick = (byte) (this.cur_anim_tick + 1);
            if (this.cur_anim_tick > this.canv.arr_i_short[6][this.cur_anim] - this.canv.arr_i_short[5][this.cur_anim]) {
                this.cur_anim = (short) -1;
            }
        }
        if (this.menu_curr == MENU_HC_ABOUT_DEFENCE) {
            this.canv.stop(null);
            this.canv = null;
        }
        if (this.boom_tick >= (byte) 0) {
            this.boom_tick = (byte) (this.boom_tick + 1);
            if (this.boom_tick >= (byte) 5) {
                this.boom_tick = (byte) -1;
            }
        }
        for (int i = 0; i < 10; i++) {
            if (this.red_flash_tick[i] >= (byte) 0) {
                this.red_flash_tick[i] = (byte) (this.red_flash_tick[i] + 1);
                if (this.red_flash_tick[i] >= this.misc_data[this.misc_data_off[126] + i]) {
                    this.red_flash_tick[i] = (byte) -1;
                }
            }
        }
        // The selection animation plays once, from tick 0 to its frame span. It then switches to a
        // follow-up id: 4 lower for positive cur_dyn (257 becomes 253), otherwise 2062 when it was
        // 261 and 2070 for anything else.
        if (this.cur_dyn_tick >= (byte) 0 && this.cur_dyn_sel_anim >= (short) 0) {
            this.cur_dyn_tick = (byte) (this.cur_dyn_tick + 1);
            if (this.cur_dyn_tick > this.canv.arr_i_short[6][this.cur_dyn_sel_anim] - this.canv.arr_i_short[5][this.cur_dyn_sel_anim]) {
                this.cur_dyn_tick = (byte) -1;
                if (this.cur_dyn > (short) 0) {
                    this.cur_dyn_sel_anim = (short) (this.cur_dyn_sel_anim - 4);
                } else {
                    this.cur_dyn_sel_anim = this.cur_dyn_sel_anim == (short) 261 ? (short) 2062 : (short) 2070;
                }
            }
        }
        boolean is_our = true;
        // At this point s is still -1, so this is true only with no rally, no building being
        // placed, no group frame and no open panel.
        if (this.cur_bu_rally == (short) 0 && this.cur_bu < (byte) 0 && this.group_x < (byte) 0 && this.panel_curr == s) {
            is_our = getCursorDynamic();
        }
        if (this.cur_bu_rally == (short) 0 && !this.cursor_territory_as_aim) {
            if (is_our) {
                s = this.un_groups[0][50] > (byte) 0 ? (short) 251 : (short) 250;
            } else {
                s = (short) 252;
            }
        } else {
            s = (short) 249;
        }
        this.cur_dyn_anim = s;
        // The selection animation restarts only when the target changes, so holding the cursor on
        // one object does not replay it every frame.
        if (this.cur_dyn_saved != this.cur_dyn) {
            if (this.cur_dyn == (short) 0 || !(is_our || this.un_groups[0][50] > (byte) 0)) {
                this.cur_dyn_tick = (byte) -1;
                this.cur_dyn_sel_anim = (short) -1;
            } else {
                // Offset 1 is chosen when cur_dyn is positive and the un entry at cur_dyn + 2323
                // names a bit that is clear in the mask 16447; otherwise offset 0. Java uses only
                // the low five bits of an int shift count, so a negative or large entry still
                // yields a valid shift.
                s = this.cur_dyn > (short) 0 && !(((1 << this.un[this.cur_dyn + 2323]) & 16447) != 0) ? (short) 1 : (short) 0;
                if (!is_our) {
                    // Base plus offset gives the selection animation: 259/260 for another side's
                    // positive target, 265/266 for a negative one, 257/258 and 261/262 for our
                    // own. For example, another side's positive target with offset 1 gives 260.
                    s = this.cur_dyn < (short) 0 ? (short) (s + 265) : (short) (s + 259);
                } else if (this.cur_dyn < (short) 0) {
                    s = (short) (s + 261);
                } else {
                    s = (short) (s + 257);
                }
                this.cur_dyn_sel_anim = s;
                this.cur_dyn_tick = (byte) 0;
            }
            this.cur_dyn_saved = this.cur_dyn;
        }
    }

    void performKey4() {
        if (this.panel_anim < (short) 0 && this.panel_curr >= (short) 0) {
            if (this.bu_erase_shown) {
                if (this.panel_prev >= (short) 0) {
                    this.panel_curr = this.panel_prev;
                } else {
                    this.panel_curr = (short) -1;
                }
                this.bu_erase_shown = false;
            }
            // The panel, target and position are saved here so that performKey5 can restore them
            // when the dialog ends.
            if (this.panel_curr >= (short) 0) {
                this.panel_prev = this.panel_curr;
                this.menu_next_total = this.cur_dyn;
                this.menu_prev_total = this.cur_dyn;
                this.menu_next_pos_total = this.menu_pos;
                this.menu_prev_pos_total = this.menu_pos;
                if (this.canv.PORT_PANEL_ANIM) {
                    this.panel_anim = (short) 271;
                    this.panel_anim_tick = (byte) 0;
                }
                this.panel_curr = (short) -1;
            }
        }
        // This runs only after any closing animation started above has finished, which happens on
        // a later call because panel_anim must be negative again.
        if (this.panel_anim < (short) 0 && this.panel_curr < (short) 0) {
            this.canv.game_state = (byte) 0;
            this.menu_curr = -1;
            // Dialogs below 50 open the text dialog at its first line. Higher values go straight
            // to menu 17.
            if (this.dialog_curr < (byte) 50) {
                setMenu(18, true);
                this.dialog_pos = (byte) 0;
                this.dialog_tick = (byte) 1;
                this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_curr];
            } else {
                setMenu(17, true);
            }
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = (short) 270;
                this.panel_anim_tick = (byte) 0;
            }
            this.text_to_built = true;
        }
    }

    void performKey5() {
        byte b = (byte) 0;
        if (this.dialog_tick < (byte) 0) {
            this.dialog_tick = (byte) (this.dialog_tick - 1);
            // A negative dialog_tick is a countdown. The count of played frames is -dialog_tick -
            // 1, compared with the span of animation 287. At -3 the count is 2.
            if ((-this.dialog_tick) - 1 > this.canv.arr_i_short[6][287] - this.canv.arr_i_short[5][287]) {
                this.dialog_pos = (byte) (this.dialog_pos + 1);
                // The misc entries at offset 139 hold each dialog's first text index. The next
                // entry minus this one is the line count, so entry dialog_curr + 1 must exist.
                if (this.dialog_pos < this.misc_data[this.misc_data_off[139] + this.dialog_curr + 1] - this.misc_data[this.misc_data_off[139] + this.dialog_curr]) {
                    this.dialog_tick = (byte) 1;
                    this.text_curr = this.misc_data[this.misc_data_off[139] + this.dialog_curr] + this.dialog_pos;
                    this.text_to_built = true;
                } else if (this.dialog_next >= (byte) 0) {
                    this.dialog_curr = this.dialog_next;
                    this.dialog_next = (byte) -1;
                    this.menu_curr = -1;
                    setMenu(17, true);
                    this.text_to_built = true;
                    this.dialog_tick = b;
                } else if (this.ai.win_tick >= 50) {
                    // A win_status of 1 opens menu 25, 2 opens menu 26, and so on.
                    setMenu((this.ai.win_status + 25) - 1, true);
                    this.dialog_curr = (byte) -1;
                    this.dialog_tick = b;
                } else {
                    if (this.canv.PORT_PANEL_ANIM) {
                        this.panel_anim = (short) 271;
                        this.panel_anim_tick = b;
                    } else {
                        this.canv.game_state = (byte) 1;
                        this.draw_back = (byte) 4;
                        if (this.panel_prev >= (short) 0) {
                            this.panel_curr = this.panel_prev;
                            this.panel_prev = (short) -1;
                            this.cur_dyn = (short) this.menu_prev_total;
                            this.menu_pos = this.menu_prev_pos_total;
                        }
                    }
                    this.dialog_curr = (byte) -1;
                    this.dialog_tick = b;
                }
            }
            return;
        }
        // The positive tick loops over the span of animation 291 and then wraps to 0.
        this.dialog_tick = (byte) (this.dialog_tick + 1);
        if (this.dialog_tick - 1 > this.canv.arr_i_short[6][291] - this.canv.arr_i_short[5][291]) {
            this.dialog_tick = b;
        }
    }

    void performKeyGame() {
        switch (this.canv.key_code) {
            case -1:
                // With no key pressed, control reaches the area check below only when a check is
                // pending.
                if (!this.bVerifyBuildingArea) {
                    return;
                }
                break;
            case 1:
            case 3:
            case 7:
            case 9:
                // Keys 1, 3, 7 and 9 map through the misc table at offset 67 to group numbers.
                // They act only with no rally, no placement and no group frame; otherwise the
                // press is dropped.
                if (this.cur_bu_rally == (short) 0 && this.cur_bu < (byte) 0 && this.group_x < (byte) 0) {
                    // A click_count of 7 recentres on the mapped group when it is already current.
                    // A hold of four repeats calls saveGroup(0, n). A plain release calls
                    // saveGroup(n, 0).
                    if (this.canv.click_count == 7) {
                        if (this.group_curr == this.misc_data[this.misc_data_off[67] + this.canv.key_code]) {
                            centryScreenOnGroup();
                        }
                        this.canv.click_count = 0;
                        this.canv.key_code = -1;
                    } else if (this.canv.key_count >= 4) {
                        saveGroup(0, this.misc_data[this.misc_data_off[67] + this.canv.key_code]);
                        this.canv.key_code = -1;
                    } else if (this.canv.key_released) {
                        saveGroup(this.misc_data[this.misc_data_off[67] + this.canv.key_code], 0);
                        this.canv.key_code = -1;
                    }
                    break;
                }
                this.canv.click_count = 0;
                this.canv.key_code = -1;
                break;
            case 2:
                moveCursorYDecr();
                calcUnitsUnderFrame();
                break;
            case 4:
                moveCursorXDecr();
                calcUnitsUnderFrame();
                break;
            case 5:
                performKeyGame1();
                break;
            case 6:
                moveCursorXInc();
                calcUnitsUnderFrame();
                break;
            case 8:
                moveCursorYInc();
                calcUnitsUnderFrame();
                break;
            case 10:
                this.canv.game_state = (byte) 2;
                this.draw_back = (byte) 4;
                this.canv.key_code = -1;
                break;
            case 11:
                performKeyGame2();
                this.canv.key_code = -1;
                break;
            default:
                break;
        }
        if (this.cur_bu < (byte) 0) {
            return;
        }
        // Placement validity is rechecked only while a building is being placed, and only after a
        // cursor move or a pending request.
        if (this.bVerifyBuildingArea || this.canv.key_code == 4 || this.canv.key_code == 6 || this.canv.key_code == 2 || this.canv.key_code == 8) {
            verifyBuildingArea();
            this.bVerifyBuildingArea = false;
        }
    }

    void verifyBuildingArea() {
        this.is_cur_bu_set = false;
        // This scans only our own clan's 50 slots (own_clan 1 covers 51..100) and stops at the
        // first match. building_radius has two entries, so own_clan must be 0 or 1.
        int i = this.canv.own_clan * 50 + 1;
        while (i <= (this.canv.own_clan + 1) * 50 && !this.is_cur_bu_set) {
            // The entry counts only when its un + 5454 value is neither 0 nor -1, since (v + 1) &
            // 255 drops to 0 or 1 for exactly those two. Its flag bit at 6060 must be clear, and
            // its misc type at offset 94 must be a multiple of 3.
            if (((this.un[i + 5454] + 1) & 255) > 1 && (this.un[i + 6060] & 1) == 0 && this.misc_data[this.misc_data_off[94] + this.un[i + 5656]] % 3 == 0) {
                // This compares squared distances, so no square root is needed. The footprint
                // centre uses integer halves: cur_x 10 with width 3 gives 11. A unit at x 14 on
                // the same row gives 9, which passes when the radius is 4 (9 <= 16).
                this.is_cur_bu_set = (((this.cur_x + (this.canv.arr_i_byte[18][this.cur_bu] / 2)) - this.un[i + 5252]) * ((this.cur_x + (this.canv.arr_i_byte[18][this.cur_bu] / 2)) - this.un[i + 5252])) + (((this.cur_y + (this.canv.arr_i_byte[19][this.cur_bu] / 2)) - this.un[i + 5353]) * ((this.cur_y + (this.canv.arr_i_byte[19][this.cur_bu] / 2)) - this.un[i + 5353])) <= this.building_radius[this.canv.own_clan] * this.building_radius[this.canv.own_clan];
            }
            i++;
        }
    }

    void performKeyGame1() {
        if (this.cur_bu < (byte) 0 && this.cur_bu_rally == (short) 0) {
            keyGameFire();
        } else if (this.cur_bu_rally != (short) 0) {
            // cur_bu_rally holds a negative object id, so its negation indexes the rally x and y
            // slots. Afterwards the same object's panel 135 reopens.
            this.un[(-this.cur_bu_rally) + 6161] = this.cur_x;
            this.un[(-this.cur_bu_rally) + 6262] = this.cur_y;
            this.cur_dyn = this.cur_bu_rally;
            this.cur_bu_rally = (short) 0;
            this.panel_curr = (short) 135;
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = (short) 270;
                this.panel_anim_tick = (byte) 0;
            }
            this.canv.key_code = -1;
        } else if (this.cur_bu >= (byte) 0) {
            // Types from 15 upward skip the 50 limit on clan_stat[1]. The cost in mish_data at
            // offset 6 must be covered by clan_stat[4], or red flash 5 starts.
            if (this.canv.clan_stat[this.canv.own_clan][1] < (byte) 50 || this.cur_bu >= (byte) 15) {
                if (this.canv.clan_stat[this.canv.own_clan][4] < this.mish_data[this.mish_data_off[6] + this.cur_bu]) {
                    this.red_flash_tick[5] = (byte) 0;
                } else if (checkTerritory(this.cur_x, this.cur_y, this.cur_bu)) {
                    // The cost is deducted before the object is created. The territory check has
                    // already passed at this point.
                    this.canv.clan_stat[this.canv.own_clan][4] -= this.mish_data[this.mish_data_off[6] + this.cur_bu];
                    if (this.cur_bu < (byte) 15) {
                        createBuilding(this.cur_bu, this.cur_x, this.cur_y, 0, 0, false);
                    } else {
                        // Types 15 and above only stamp the map cell, with own_clan * 100 + 1001
                        // (1101 for clan 1). draw_back 4 then repaints the background.
                        this.map_dynamic[this.cur_y][this.cur_x] = (short) ((this.canv.own_clan * 100) + 1001);
                        this.draw_back = (byte) 4;
                    }
                }
            }
            this.canv.key_code = -1;
        }
    }

    void performKeyGame2() {
        // The right soft key cancels in priority order: rally, then building placement, then group
        // selection. Without it, the key opens the pause menu.
        if (this.iphone_rsk_real) {
            if (this.cur_bu_rally != (short) 0) {
                this.cur_dyn = this.cur_bu_rally;
                this.cur_bu_rally = (short) 0;
                this.panel_curr = (short) 135;
                if (this.canv.PORT_PANEL_ANIM) {
                    this.panel_anim = (short) 270;
                    this.panel_anim_tick = (byte) 0;
                }
            } else if (this.cur_bu >= (byte) 0) {
                this.cur_bu = (byte) -1;
            } else if (this.group_x >= (byte) 0 || this.un_groups[0][50] > (byte) 0) {
                this.group_x = (byte) -1;
                clearCurrentGroup(0);
            }
        } else {
            // The tick is saved before the state leaves play, matching setPauseMenu.
            this.saved_tick = this.canv.global_tick;
            saveTick();
            this.canv.game_state = (byte) 0;
            this.menu_curr = -1;
            setMenu(1, true);
            if (this.canv.PORT_PANEL_ANIM) {
                this.panel_anim = (short) 270;
                this.panel_anim_tick = (byte) 0;
            }
        }
    }

    void setPauseMenu() {
        // Only a running game, state 1, can be paused. The panel and erase state are cleared so
        // nothing reopens on resume.
        if (this.canv.game_state == (byte) 1) {
            this.saved_tick = this.canv.global_tick;
            saveTick();
            this.canv.game_state = (byte) 0;
            this.menu_curr = -1;
            this.panel_prev = (short) -1;
            this.panel_curr = (short) -1;
            this.bu_erase_shown = false;
            this.licence_shown = false;
            setMenu(1, true);
        }
    }

    void moveCursorXDecr() {
        if (this.cur_x <= (byte) 0) {
            return;
        }
        this.cur_x = (byte) (this.cur_x - 1);
        // The view scrolls once the cursor is within one column of the left edge and the map
        // extends further left.
        if (this.cur_x < this.ai.scr_x + 1 && this.ai.scr_x > 0) {
            this.ai.scr_x--;
            int i;
            int j;
            // shift the explosion map one column to the right
            for (i = 18; i > 0; i--) {
                for (j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    this.map_boom[j][i] = this.map_boom[j][i - 1];
                }
            }
            for (j = 0; j < GreatCanvas.scr_h + 2; j++) {
                this.map_boom[j][0] = (byte) -1;
            }
            // Each active boom keeps a column in booms[2]. A boom shifted past column 18 frees its
            // slot by setting booms[1] and booms[6] to -1.
            for (i = 0; i < 50; i++) {
                if (this.booms[1][i] != (byte) -1) {
                    this.booms[2][i] = (byte) (this.booms[2][i] + 1);
                    if (this.booms[2][i] >= (byte) 19) {
                        byte[] bArr = this.booms[1];
                        this.booms[6][i] = (byte) -1;
                        bArr[i] = (byte) -1;
                    }
                }
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.canv.draw_dx = -15;
            }
            // The first scroll in a frame records its direction (0 to 3). A second scroll in the
            // same frame falls back to 4.
            this.draw_back = this.draw_back == (byte) -1 ? (byte) 0 : (byte) 4;
        }
        if (this.canv.PORT_DOUBLE_PAINT) {
            this.draw_cur_dx = -15;
        }
    }

    void moveCursorXInc() {
        // The building footprint width is counted so that the whole building stays inside the map.
        if (this.cur_x + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[18][this.cur_bu] - 1 : 0) < this.ai.map_w - 1) {
            this.cur_x = (byte) (this.cur_x + 1);
            // No scroll happens while the right edge is more than one column inside the 16-column
            // view, or when the view already touches the map edge.
            if (this.cur_x + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[18][this.cur_bu] - 1 : 0) < (this.ai.scr_x + 16) - 1 || this.ai.scr_x + 16 >= this.ai.map_w) {
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.draw_cur_dx = 15;
                }
                return;
            }
            this.ai.scr_x++;
            int i;
            int j;
            // shift the explosion map one column to the left
            for (i = 0; i < 18; i++) {
                for (j = 0; j < GreatCanvas.scr_h + 2; j++) {
                    this.map_boom[j][i] = this.map_boom[j][i + 1];
                }
            }
            for (j = 0; j < GreatCanvas.scr_h + 2; j++) {
                this.map_boom[j][18] = (byte) -1;
            }
            for (i = 0; i < 50; i++) {
                if (this.booms[1][i] != (byte) -1) {
                    this.booms[2][i] = (byte) (this.booms[2][i] - 1);
                    if (this.booms[2][i] < (byte) 0) {
                        byte[] bArr = this.booms[1];
                        this.booms[6][i] = (byte) -1;
                        bArr[i] = (byte) -1;
                    }
                }
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.canv.draw_dx = 15;
            }
            this.draw_back = this.draw_back == (byte) -1 ? (byte) 1 : (byte) 4;
        }
        if (this.canv.PORT_DOUBLE_PAINT) {
            this.draw_cur_dx = 15;
        }
    }

    void moveCursorYDecr() {
        if (this.cur_y <= (byte) 0) {
            return;
        }
        this.cur_y = (byte) (this.cur_y - 1);
        // The vertical margin is 3 rows at the top and 2 at the bottom, matching moveCursorYInc.
        if (this.cur_y < this.ai.scr_y + 3 && this.ai.scr_y > 0) {
            this.ai.scr_y--;
            int i;
            int j;
            // shift the explosion map one row down
            for (i = 0; i < 19; i++) {
                for (j = GreatCanvas.scr_h + 2 - 1; j > 0; j--) {
                    this.map_boom[j][i] = this.map_boom[j - 1][i];
                }
            }
            for (j = 0; j < 19; j++) {
                this.map_boom[0][j] = (byte) -1;
            }
            for (i = 0; i < 50; i++) {
                if (this.booms[1][i] != (byte) -1) {
                    this.booms[3][i] = (byte) (this.booms[3][i] + 1);
                    // Booms leaving the scr_h + 2 row buffer free their slots.
                    if (this.booms[3][i] >= GreatCanvas.scr_h + 2) {
                        byte[] bArr = this.booms[1];
                        this.booms[6][i] = (byte) -1;
                        bArr[i] = (byte) -1;
                    }
                }
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.canv.draw_dy = -10;
            }
            this.draw_back = this.draw_back == (byte) -1 ? (byte) 2 : (byte) 4;
        }
        if (this.canv.PORT_DOUBLE_PAINT) {
            this.draw_cur_dy = -10;
        }
    }

    void moveCursorYInc() {
        if (this.cur_y + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[19][this.cur_bu] - 1 : 0) < this.ai.map_h - 1) {
            this.cur_y = (byte) (this.cur_y + 1);
            // The footprint height is counted, as in moveCursorXInc.
            if (this.cur_y + (this.cur_bu >= (byte) 0 ? this.canv.arr_i_byte[19][this.cur_bu] - 1 : 0) < (this.ai.scr_y + this.ai.scr_h_curr) - 2 || this.ai.scr_y + this.ai.scr_h_curr >= this.ai.map_h) {
                if (this.canv.PORT_DOUBLE_PAINT) {
                    this.draw_cur_dy = 10;
                }
                return;
            }
            this.ai.scr_y++;
            int i;
            int j;
            // shift the explosion map one row up
            for (i = 0; i < 19; i++) {
                for (j = 0; j < GreatCanvas.scr_h + 2 - 1; j++) {
                    this.map_boom[j][i] = this.map_boom[j + 1][i];
                }
            }
            for (j = 0; j < 19; j++) {
                this.map_boom[GreatCanvas.scr_h + 2 - 1][j] = (byte) -1;
            }
            for (i = 0; i < 50; i++) {
                if (this.booms[1][i] != (byte) -1) {
                    this.booms[3][i] = (byte) (this.booms[3][i] - 1);
                    if (this.booms[3][i] < (byte) 0) {
                        byte[] bArr = this.booms[1];
                        this.booms[6][i] = (byte) -1;
                        bArr[i] = (byte) -1;
                    }
                }
            }
            if (this.canv.PORT_DOUBLE_PAINT) {
                this.canv.draw_dy = 10;
            }
            this.draw_back = this.draw_back == (byte) -1 ? (byte) 3 : (byte) 4;
        }
        if (this.canv.PORT_DOUBLE_PAINT) {
            this.draw_cur_dy = 10;
        }
    }

    void performKeyPanel() {
        // Held-key counts of 1 and 2 are ignored, so a key acts on the first press and again from
        // count 3 onward.
        if (this.canv.key_count < 1 || this.canv.key_count > 2) {
            switch (this.canv.key_code) {
                case 0:
                    performKeyPanel1();
                    this.canv.key_code = -1;
                    return;
                case 1:
                    // Key 1 on panel 135 starts rally placement. On other panels it falls through
                    // to the key 3 check and the digit-shortcut check.
                    if (this.panel_curr == (short) 135) {
                        this.cur_bu_rally = this.cur_dyn;
                        this.canv.key_code = -1;
                        if (this.canv.PORT_PANEL_ANIM) {
                            this.panel_anim = (short) 271;
                            this.panel_anim_tick = (byte) 0;
                        }
                        this.panel_curr = (short) -1;
                        return;
                    }
                    // fall through
                case 3:
                    // Key 3 on panels 135 to 137 opens the erase confirmation, panel 139 with text
                    // 125. The current panel is saved so performKey4 can restore it.
                    if (this.canv.key_code == 3 && (this.panel_curr == (short) 135 || this.panel_curr == (short) 136 || this.panel_curr == (short) 137)) {
                        this.panel_is_text = true;
                        this.menu_curr = -1;
                        this.panel_prev = this.panel_curr;
                        this.panel_curr = (short) 139;
                        this.text_curr = 125;
                        this.menu_prev_pos_total = this.panel_curr;
                        this.menu_next_pos_total = this.panel_curr;
                        this.bu_erase_shown = true;
                        this.text_to_built = true;
                        this.canv.key_code = -1;
                        return;
                    }
                    // fall through
                case 7:
                case 9:
                    // On panel 145, a digit picks entry n of the list directly, as long as n does
                    // not exceed menu_count.
                    if (this.panel_curr == (short) 145 && this.misc_data[this.misc_data_off[67] + this.canv.key_code] <= this.menu_count) {
                        this.menu_pos = this.misc_data[this.misc_data_off[67] + this.canv.key_code] - 1;
                        keyPanelFire();
                        this.panel_curr = (short) -1;
                    }
                    this.canv.key_code = -1;
                    return;
                case 2:
                    // With no panel open, menu_pos is held between 2 and 3 by the clamps here and
                    // under key 8.
                    if (this.panel_curr == (short) -1) {
                        this.menu_pos++;
                        if (this.menu_pos > 3) {
                            this.menu_pos = 3;
                        }
                    }
                    if (!this.text_new_.txt_start) {
                        this.text_new_.rawtext_first_line--;
                    }
                    // Unit counts on panel 135 range from 0 up to the cap for licence_curr, taken
                    // from the misc table at offset 130.
                    if (this.panel_curr == (short) 135 && this.menu_unit_count[this.menu_pos] < this.misc_data[this.misc_data_off[130] + this.licence_curr]) {
                        this.menu_unit_count[this.menu_pos] = (byte) (this.menu_unit_count[this.menu_pos] + 1);
                    }
                    this.red_flash_tick[12] = (byte) 0;
                    return;
                case 4:
                    if (this.panel_curr == (short) 137) {
                        // keyUpgradeNext is called once to test and once to take the value, so
                        // both calls must return the same result.
                        if (this.un[(-this.cur_dyn) + 6868] < (byte) 0 && keyUpgradeNext(this.menu_pos, -1) >= 0) {
                            this.menu_pos = keyUpgradeNext(this.menu_pos, -1);
                            this.text_to_built = true;
                        }
                    } else if (!this.bu_erase_shown && this.panel_curr >= (short) 0 && this.menu_pos > 0) {
                        this.menu_pos--;
                    }
                    this.red_flash_tick[10] = (byte) 0;
                    return;
                case 5:
                    // While the erase confirmation is shown, fire does nothing here.
                    if (!this.bu_erase_shown) {
                        if (this.panel_curr == (short) 145) {
                            keyPanelFire();
                        }
                        break;
                    }
                    return;
                case 6:
                    if (this.panel_curr == (short) 137) {
                        if (this.un[(-this.cur_dyn) + 6868] < (byte) 0 && keyUpgradeNext(this.menu_pos, 1) >= 0) {
                            this.menu_pos = keyUpgradeNext(this.menu_pos, 1);
                            this.text_to_built = true;
                        }
                    } else if (!this.bu_erase_shown && this.panel_curr >= (short) 0 && this.menu_pos < this.menu_count - 1) {
                        this.menu_pos++;
                    }
                    this.red_flash_tick[11] = (byte) 0;
                    return;
                case 8:
                    if (this.panel_curr == (short) -1) {
                        this.menu_pos--;
                        if (this.menu_pos < 2) {
                            this.menu_pos = 2;
                        }
                    }
                    if (!this.text_new_.txt_end) {
                        this.text_new_.rawtext_first_line++;
                    }
                    if (this.panel_curr == (short) 135 && this.menu_unit_count[this.menu_pos] > (byte) 0) {
                        this.menu_unit_count[this.menu_pos] = (byte) (this.menu_unit_count[this.menu_pos] - 1);
                    }
                    this.red_flash_tick[13] = (byte) 0;
                    return;
                case 10:
                    break;
                case 11:
                    performKeyPanel4();
                    this.canv.key_code = -1;
                    return;
                default:
                    return;
            }
            // Fire and key 10 are offered first to performKeyPanel2 and performKeyPanel3. Only if
            // neither handles them does performKeyPanel4 run and consume the key.
            if (performKeyPanel2() || performKeyPanel3()) {
                return;
            }
            performKeyPanel4();
            this.canv.key_code = -1;
        }
    }

    void performKeyPanel1() {
        this.text_curr = -1;
        // This is a two-level lookup. The table at create_set_curr * 2 + 96 gives the start for
        // the current item, and the table at create_set_curr * 2 + 95 holds the order numbers. Set
        // 1 uses tables 97 and 98.
        byte order_nmbr = this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 95] + this.misc_data[this.misc_data_off[(this.create_set_curr * 2) + 96] + this.create_curr[this.create_set_curr]] + this.menu_pos];
        switch (this.panel_curr) {
            case 135:
                this.text_curr = order_nmbr + 94;
                break;
            case 136:
                // Order numbers of 8 and above all share text 93.
                this.text_curr = Math.min((int) order_nmbr, 8) + 85;
                break;
            case 137:
                this.text_curr = this.menu_pos + 101;
                break;
            default:
                break;
        }
        this.menu_curr = -1;
        // On other panels text_curr stays -1, so no help text opens.
        if (this.text_curr >= 0) {
            this.panel_prev = this.panel_curr;
            this.menu_prev_pos_total = this.menu_pos;
            this.menu_prev_total = this.cur_dyn;
            this.menu_curr = -1;
            this.text_to_built = true;
            this.panel_is_text = true;
            setMenu(2, true);
            this.canv.game_state = (byte) 0;
        }
    }
}
