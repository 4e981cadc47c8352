package com.dorredex.artofwar2.s2.talvetro.tnb;

/**
 * Translates pointer press, drag and release into key codes (touch_key_code) and cursor cells.
 * touch_coords[0..3][k] hold x, y, width and height of touch area k. Areas 0..11 double as key
 * codes, and each game_state value (0, 1, 2) has its own hit tests.
 */
public class Render {
    static final byte TOUCH_DRAG_SPEED_MENU;
    byte context_moves_to_siege;
    int context_type;
    short panel_curr;
    static byte TOUCH_DRAG_SPEED_TEXT;
    static byte MENU_INTERVAL;
    byte cur_x;
    byte cur_y;
    byte cur_x_old;
    byte cur_y_old;
    byte group_x;
    byte group_y;
    byte cur_bu;
    short cur_bu_rally;
    int menu_curr;
    int menu_count;
    int menu_pos;
    int menu_first_line;
    int menu_on_screen_count;
    int menu_y;
    int minimap_scale;
    int minimap_x;
    int minimap_y;
    int minimap_w;
    int minimap_h;
    int minimap_dx;
    int minimap_dy;
    int minimap_cur_x;
    int minimap_cur_y;
    byte touch_x;
    byte touch_y;
    int touch_coord_x;
    int touch_coord_y;
    byte touch_drag_dir; //-1 not decided yet, 0 vertical, 1 horizontal
    int touch_drag_count;
    int touch_drag_count_diff;
    int touch_rect_x1;
    int touch_rect_y1;
    int touch_rect_x2;
    int touch_rect_y2;
    byte touch_key_code; //-1: none pressed
    boolean touch_key_taken;
    boolean touch_dragged; //pointer has been dragged past the threshold
    boolean touch_group_x_set;
    boolean touch_centry_on_group;
    boolean touch_siege_mode;
    boolean iphone_rsk_real;
    boolean context_menu_open;
    boolean cursor_territory_as_aim;
    boolean panel_is_text;
    boolean menu_to_built;
    private boolean bDragAllow;
    private boolean bSoft;
    private boolean bMove;
    private boolean bVerifyBuildingArea;

    private byte[] un;
    private byte[][] un_groups;
    private byte[] misc_data;
    private short[] misc_data_off;
    GreatCanvas canv;
    Ai ai;

    int[][] touch_coords;
    byte touch_pause;

    /**
     * Applies only the steps dragged since the last call. touch_drag_count_diff is the total since
     * the press, and touch_drag_count is how much of it has already been applied.
     */
    void touchDragResult() {
        if (canv.game_state == 1 && panel_curr >= 0) {
            if (touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }
            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                if (menu_curr == 62) {
                    // Adding menu_count * 10 keeps the left operand non-negative, so the result
                    // stays in 0..menu_count-1 for drags of up to 10 * menu_count steps backwards.
                    // Example: menu_count 5, menu_pos 1, delta -3 gives (1 + 50 - 3) % 5 = 3. A
                    // menu_count of zero would throw.
                    menu_pos = (menu_pos + menu_count * 10 + (touch_drag_count_diff - touch_drag_count)) % menu_count;
                    menu_to_built = true;
                }
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

    /**
     * Runs actions that the touch handlers only flag. Each flag is cleared after one run.
     */
    void touchMiscActions() {
        if (touch_group_x_set) {
            group_x = touch_x;
            group_y = touch_y;
            touch_group_x_set = false;
        }
        if (touch_centry_on_group) {
            centryScreenOnGroup();
            touch_centry_on_group = false;
        }
        if (touch_siege_mode) {
            // un_groups[0][50] is the number of entries used in un_groups[0]. Entries with bit
            // 0x20 or 0x40 set at offset 2929 are skipped, as are entries whose table-52 value is
            // negative. Of the rest, only those whose table value is greater
            // (context_moves_to_siege 0) or less (1) than their own value get bit 0x20.
            for (int i = 0; i < un_groups[0][50]; i++) {
                if ((un[un_groups[0][i] + 2929] & 0x60) != 0 || misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] < 0) {
                    //skip units that are busy or have no siege counterpart
                } else if ((context_moves_to_siege == 0 && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323]))
                        || (context_moves_to_siege == 1 && (misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] < un[un_groups[0][i] + 2323]))) {
                    un[un_groups[0][i] + 2929] |= 0x20;
                }
            }
            touch_siege_mode = false;
        }
    }

    /**
     * touch_key_taken is reset only when the code changes. Repeating the current code keeps an
     * already consumed key consumed.
     */
    void touchKeyCode(byte c) {
        if (touch_key_code != c) {
            touch_key_taken = false;
            touch_key_code = c;
        }
    }

    /**
     * Resets all per-gesture state. Drag and release rely on these start values.
     */
    void pointerPressed_( int x, int y) {
        bDragAllow = false;
        bMove = false;
        touch_x = -1;
        touch_dragged = false;
        touch_coord_x = x;
        touch_coord_y = y;
        touch_drag_count_diff = 0;
        touch_drag_count = 0;
        touch_drag_dir = -1; //not measured
        // Kept so a release inside the current building footprint can restore the position after
        // the cursor was moved to the touched cell.
        cur_x_old = cur_x;
        cur_y_old = cur_y;
        if (canv.game_state == 1 && panel_curr == -1) {
            //map cells are 30 px wide and 20 px high
            touch_x = (byte) ai.putInConstraints(ai.scr_x + ((0 + x) / 30), 0, ai.map_w - 1);
            // When the view reaches the map bottom, rows are shifted by (20 - H % 20) % 20 px so
            // the last row lines up with the screen bottom. For example, H = 290 gives 10 px. The
            // outer % 20 turns a full 20 into 0.
            touch_y = (byte) ai.putInConstraints(ai.scr_y + ((ai.scr_y + ai.scr_h_curr == ai.map_h ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) + (0 + y)) / 20, 0, ai.map_h - 1);
            if (cur_bu >= 0) {
                if (cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                    cur_x = cur_x_old;
                    cur_y = cur_y_old;
                } else {
                    // Centres the footprint on the touch. Math.max keeps its left or top edge at
                    // or after cell 0. Example: width 3 and cursor 5 give 5 - 1 = 4.
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0); //set bu center to touch coord
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                }
            }
        }
        // The left soft key area is resolved on release only.
        if (x >= touch_coords[2][10] || y < touch_coords[1][10]) { //outside the left soft key
            if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                if (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0) {
                    bDragAllow = true; //drag only map, no button!
                }
            } else {
                bDragAllow = true; //drag menu enabled by default
                switch (canv.game_state) {
                    case 0:
                        for (byte i = 0; i < 12; i++) {
                            // 340 = 4 + 16 + 64 + 256, which sets bits 2, 4, 6 and 8. Direction
                            // keys act on press, and all other keys act on release through the
                            // inverted test there.
                            if (((1 << i) & 340) != 0) {
                                if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                    touchKeyCode(i);
                                    break;
                                }
                            }
                        }
                        if (canv.key_code == 2) {
                            menu_pos = menu_first_line; //scroll to first
                        }
                        if (canv.key_code == 8) {
                            menu_pos = menu_first_line + menu_on_screen_count - 1; //scroll to last
                        }
                        break;
                    case 1:
                        if (panel_curr == -1) {
                            int i;
                            for (i = 0; i < 4; i++) //check only game-related touch areas
                            {
                                // Table 66 lists four area indices. The first three act on press,
                                // and the fourth acts on release as key 10.
                                if (x >= touch_coords[0][misc_data[misc_data_off[66] + i]] && x < touch_coords[0][misc_data[misc_data_off[66] + i]] + touch_coords[2][misc_data[misc_data_off[66] + i]] && y >= touch_coords[1][misc_data[misc_data_off[66] + i]] && y < touch_coords[1][misc_data[misc_data_off[66] + i]] + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                    if (i < 3) {
                                        touchKeyCode(misc_data[misc_data_off[66] + i]);//check unit/context key
                                    }
                                    break;
                                }
                            }
                            // i reaches 4 only when none of the four areas matched.
                            if (i >= 4) //not matched directed touch yet
                            {
                                // The loop ends with i = 10 when no direction area was hit, so i
                                // <= 8 means a hit.
                                for (i = 2; i <= 8; i += 2) {
                                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        break;
                                    }
                                }
                                if (i <= 8 && !((i == 8 && un_groups[0][50] > 0) || (i == 2 && context_type > 0) || (i == 4 && context_type > 1 && context_menu_open))) {
                                    i = 9; //no special action for this key
                                }
                                if (i > 8) { //undirected
                                    // Touches outside the inner rectangle act as held direction
                                    // keys. bMove stops the release from also moving the cursor.
                                    if (x < touch_rect_x1) {
                                        touchKeyCode((byte) 4);
                                        bMove = true;
                                    } else if (y < touch_rect_y1) {
                                        touchKeyCode((byte) 2);
                                        bMove = true;
                                    } else if (x > touch_rect_x2) {
                                        touchKeyCode((byte) 6);
                                        bMove = true;
                                    } else if (y > touch_rect_y2) {
                                        touchKeyCode((byte) 8);
                                        bMove = true;
                                    }
                                }
                            }
                        } else { //panel
                            for (byte i = 0; i < 12; i++) {
                                if (((1 << i) & 340) != 0) {
                                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        touchKeyCode(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    void pointerDragged_( int x, int y) {
        if (bDragAllow) {
            // A press becomes a drag only after moving at least 10 px on either axis. Once set,
            // touch_dragged stays set until the next press.
            if (touch_dragged || Math.abs(touch_coord_x - x) >= 10 || Math.abs(touch_coord_y - y) >= 10) {
                touch_dragged = true; //to cancel processing of release event

                canv.key_code = -1; //in case scrolling begins anew

                switch (canv.game_state) {
                    case 0:
                        touchKeyCode((byte) -1);
                        // The flag bit for menu_curr is bit (menu_curr & 7) of byte menu_curr >>
                        // 3. For example, 62 uses byte 7, bit 6.
                        boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 0x07))) != 0;
                        if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) { //decide which direction u want to go, first!
                            // The direction is locked on the first move past the threshold, taking
                            // the larger axis. A tie counts as vertical.
                            touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
                        }
                        if (touch_drag_dir != -1) {
                            // Dragging up or right gives positive steps. Horizontal steps are 30
                            // px, so 65 px gives 2.
                            touch_drag_count_diff = (touch_drag_dir == 0 ? (touch_coord_y - y) / (menu_texted ? TOUCH_DRAG_SPEED_TEXT : TOUCH_DRAG_SPEED_MENU) : (x - touch_coord_x) / 30);
                        }
                        break;

                    case 1:
                        if (panel_curr == -1) {
                            // y is clamped so the row math cannot leave the screen.
                            y = ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
                            cur_x = (byte) ai.putInConstraints(ai.scr_x + ((0 + x) / 30), 0, ai.map_w - 1);
                            cur_y = (byte) ai.putInConstraints(ai.scr_y + ((ai.scr_y + ai.scr_h_curr == ai.map_h ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) + (0 + y)) / 20, 0, ai.map_h - 1);
                            if (x < touch_rect_x1) {
                                touchKeyCode((byte) 4);
                            } else if (y < touch_rect_y1) {
                                touchKeyCode((byte) 2);
                            } else if (x > touch_rect_x2) {
                                touchKeyCode((byte) 6);
                            } else if (y > touch_rect_y2) {
                                touchKeyCode((byte) 8);
                            } else {
                                touchKeyCode((byte) -1);
                                // A group drag starts only when no building, rally or aim mode is
                                // active.
                                if (cur_bu < 0 && cur_bu_rally == 0 && !cursor_territory_as_aim && (Math.abs(touch_coord_x - x) >= 10 || Math.abs(touch_coord_y - y) >= 10)) {
                                    touch_group_x_set = true;
                                }
                            }
                            if (cur_bu >= 0) { //cursor center
                                cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                                cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                                // Scrolls when the footprint reaches the last of the 8 visible
                                // columns or the last visible row, then clamps. Example: width 2
                                // and scr_x 0 trigger at cur_x 6, and the clamp gives 0 + 8 - 2 =
                                // 6.
                                if (cur_x + canv.arr_i_byte[18][cur_bu] - 1 >= ai.scr_x + 8 - 1) {
                                    touchKeyCode((byte) 6);
                                } else if (cur_y + canv.arr_i_byte[19][cur_bu] - 1 >= ai.scr_y + ai.scr_h_curr - 1) {
                                    touchKeyCode((byte) 8);
                                }
                                cur_x = (byte) Math.min(cur_x, ai.scr_x + 8 - canv.arr_i_byte[18][cur_bu]);
                                cur_y = (byte) Math.min(cur_y, ai.scr_y + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
                                bVerifyBuildingArea = true;
                            }
                        } else {
                            touchKeyCode((byte) -1);
                            if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) { //decide which direction u want to go, first!
                                touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
                            }
                            if (touch_drag_dir != -1) {
                                // Panels use a fixed 10 px step unless the panel shows text.
                                touch_drag_count_diff = (touch_drag_dir == 0 ? (touch_coord_y - y) / (panel_is_text ? TOUCH_DRAG_SPEED_TEXT : 10) : (x - touch_coord_x) / 30);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    void pointerReleased_( int x, int y) {
        // bSoft is true only when this release hit a soft key, which suppresses the cursor move
        // and the hit tests below.
        bSoft = false;
        if (!touch_dragged) //if user doesn't wants to scroll
        {
            if (x < touch_coords[0][10] + touch_coords[2][10] && y >= touch_coords[1][10]) {
                if (canv.game_state == 1 && panel_curr < 0) {
                    iphone_rsk_real = false;
                    if (cur_bu >= 0) {
                        touchKeyCode((byte) 5);
                    } else {
                        touchKeyCode((byte) 11);
                    }
                } else {
                    touchKeyCode((byte) 10);
                }
                bSoft = true;
            } else if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                if (canv.game_state == 1) {
                    iphone_rsk_real = true;
                }
                touchKeyCode((byte) 11);
                // In the free-map state this area is plain map, so the release still moves the
                // cursor.
                if (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0) {
                    bSoft = false;
                } else {
                    bSoft = true;
                }
            }
        }
        // Presses that started edge scrolling (bMove) do not move the cursor on release.
        if (!bSoft && !bMove) {
            if (canv.game_state == 1 && panel_curr == -1) {
                y = ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
                cur_x = (byte) ai.putInConstraints(ai.scr_x + ((0 + x) / 30), 0, ai.map_w - 1);
                cur_y = (byte) ai.putInConstraints(ai.scr_y + ((ai.scr_y + ai.scr_h_curr == ai.map_h ? ((20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20) : 0) + (0 + y)) / 20, 0, ai.map_h - 1);
            }

        }
        bMove = false;
        if (!touch_dragged) //if nor marked for ignoring release
        {
            if (!bSoft) {
                switch (canv.game_state) {
                    case 0:
                        for (byte i = 0; i < 12; i++) {
                            if (((1 << i) & 340) == 0) {
                                if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                    touchKeyCode(i);
                                    break;
                                }
                            }
                        }

                        // The three rows of this menu are mapped from areas 1, 3 and 7 and
                        // confirmed with key 5.
                        if (menu_curr == 8) {
                            switch (touch_key_code) {
                                case 1:
                                    menu_pos = (menu_first_line);
                                    touchKeyCode((byte) 5);
                                    touch_pause = 0;
                                    break;

                                case 3:
                                    menu_pos = (menu_first_line + 1);
                                    touchKeyCode((byte) 5);
                                    touch_pause = 0;
                                    break;

                                case 7:
                                    menu_pos = (menu_first_line + 2);
                                    touchKeyCode((byte) 5);
                                    touch_pause = 0;
                                    break;

                                default:
                                    break;
                            }
                        } else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 0x07))) != 0
                                || menu_curr == 12 || menu_curr == 9 || menu_curr == 62 || menu_curr == 16 || menu_curr == 18) { //any other text item
                            // Only a tap inside the central 150 x 150 box (x 45..194) answers a
                            // text screen, as 10 or 11 depending on the table-90 bit. Menu 62 is
                            // excluded because it is paged by horizontal drag.
                            if (canv.key_code == -1 && menu_curr != 62 && x >= 45 && y >= (GreatCanvas.SSZ_H - 150) / 2 && x < 195 && y < (GreatCanvas.SSZ_H + 150) / 2) {
                                touchKeyCode((byte) ((misc_data[misc_data_off[90] + (menu_curr >> 3)] & (1 << (menu_curr & 0x07))) != 0 ? 10 : 11));
                            }
                        } else if (y >= menu_y - 4 && y < menu_y - 4 + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL && x >= 70 && x < 170) { //directed single press
                            // Row = (y + 4 - menu_y) / MENU_INTERVAL. Example: menu_y 100,
                            // interval 20, y 137 gives row 2. The bounds above limit it to the
                            // visible rows.
                            menu_pos = (menu_first_line + ((y + 4) - menu_y) / MENU_INTERVAL);
                            touchKeyCode((byte) 5);
                            touch_pause = 0;
                        }
                        break;

                    case 1:
                        if (panel_curr == -1) {
                            int i;
                            for (i = 0; i < 4; i++) //check only game-related touch areas
                            {
                                if (x >= touch_coords[0][misc_data[misc_data_off[66] + i]] && x < touch_coords[0][misc_data[misc_data_off[66] + i]] + touch_coords[2][misc_data[misc_data_off[66] + i]] && y >= touch_coords[1][misc_data[misc_data_off[66] + i]] && y < touch_coords[1][misc_data[misc_data_off[66] + i]] + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                    if (i >= 3) {
                                        touchKeyCode((byte) 10);//unit/context keys are handled on press
                                    }
                                    break;
                                }
                            }
                            if (i >= 4) //not matched directed touch yet
                            {
                                for (i = 2; i <= 8; i += 2) { //direct, ignoring diagonals
                                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        break;
                                    }
                                }
                                if (i <= 8) { //directed search succeded
                                    // The context area works as a toggle. The first tap opens the
                                    // menu, and the second sets siege mode and closes it.
                                    if ((i == 8 && un_groups[0][50] > 0)) {
                                        touch_centry_on_group = true;
                                    } else if (i == 2 && context_type > 0) {
                                        if (!context_menu_open) {
                                            context_menu_open = true;
                                        } else {
                                            touch_siege_mode = true;
                                            context_menu_open = false;
                                        }
                                    } else if (i == 4 && context_type > 1 && context_menu_open) {
                                        cursor_territory_as_aim = true;
                                        context_menu_open = false;
                                    } else {
                                        i = 9;
                                    } //undirected selector
                                }
                                if (i > 8) { //undirected
                                    if (cur_bu >= 0) {
                                        // A tap inside the footprint at its pre-press position
                                        // restores it and confirms with key 5. Any other tap
                                        // recentres the footprint.
                                        if (cur_x >= cur_x_old && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu] && cur_y >= cur_y_old && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                                            cur_x = cur_x_old;
                                            cur_y = cur_y_old; //undo touch primary move and select the building
                                            touchKeyCode((byte) 5);
                                        } else {
                                            cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0); //set bu center to touch coord
                                            cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                                        }
                                        bVerifyBuildingArea = true;
                                    } else if (canv.key_code == -1 && touch_key_code == -1) {
                                        touchKeyCode((byte) 5);
                                    }
                                }
                            }
                        } else { //panel
                            for (byte i = 0; i < 12; i++) {
                                if (((1 << i) & 340) == 0) {
                                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        touchKeyCode(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    case 2:
                        byte i;
                        for (i = 0; i < 12; i++) {
                            if ((x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i])) {
                                touchKeyCode(i);
                                break;
                            }
                        }

                        // Bounds include the right and bottom edges. Cell = offset + px / scale.
                        // Example: scale 2 and 13 px give dx + 6. A scale of zero would throw.
                        if (x >= minimap_x && x <= minimap_x + minimap_w && y >= minimap_y && y <= minimap_y + minimap_h) {
                            minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
                            minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;
                            touchKeyCode((byte) 5);
                        }
                        break;

                    default:
                        break;
                }
            }
        } else { //after a drag: place building or set aim point
            if (canv.game_state == 1 && panel_curr == -1) {
                if (cur_bu >= 0) { //move (set bu center to released coord)
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                } else if (group_x >= 0 || touch_group_x_set) {
                    touchKeyCode((byte) 5); //to cause unit, rally, group aim point
                }
            }
        }
    }

}
