package com.dorredex.artofwar2.s1.talvetro.tnb;

/**
 * Turns touch events into key codes (through touchKeyCode) and cursor moves. Game state 0 handles
 * menus, state 1 the map and its panels, and state 2 the minimap. Map tiles are 30 pixels wide and
 * 20 pixels high.
 */
public class Render {

    static byte MENU_INTERVAL;
    static final byte TOUCH_DRAG_SPEED_MENU;
    /**
     * скорость перетягивания текста вверх, вниз
     */
    static byte TOUCH_DRAG_SPEED_TEXT;

    boolean iphone_rsk_real;

    private boolean
    /**
     * перетаскивание разрешено
     */
    bDragAllow,
    /**
     * нажатие у края экрана сдвигает карту, курсор не переносится
     */
    bMove,
    /**
     * нажата левая или правая софт-кнопка
     */
    bSoft;

    boolean touch_dragged,
    /**
     * перевести выделенные войска в режим осады
     */
    touch_siege_mode;

    /**
     * скрин тапа координаты
     */
    int touch_coord_x, touch_coord_y,
    /**
     * смещение перетаскивания в шагах
     */
    touch_drag_count_diff,
    /**
     * уже применённое смещение перетаскивания
     */
    touch_drag_count;

    /**
     * 0 - отлип вверх-вниз 1 - влево-вправо
     */
    byte touch_drag_dir;

    boolean
    /**
     * установить указатель группы в место, куда нажали
     */
    touch_group_x_set,
    /**
     * центрировать экран на группе
     */
    touch_centry_on_group;

    /**
     * клетка карты под точкой нажатия
     */
    byte touch_x, touch_y;

    /**
     * текущее меню
     */
    int menu_curr;

    /**
     * границы области, за которыми нажатие прокручивает карту
     */
    int touch_rect_x1, touch_rect_x2, touch_rect_y1, touch_rect_y2;
    boolean touch_key_taken;
    byte touch_key_code;
    private byte[][] un_groups;

    GreatCanvas canv;
    /**
     * общие данные, смещения разделов в misc_data_off
     */
    private byte[] misc_data;
    private short[] misc_data_off;
    /**
     * данные юнитов
     */
    private byte[] un;

    /**
     * выбранное для постройки здание (отрицательное — нет)
     */
    byte cur_bu,
    /**
     * координаты курсора на карте
     */
    cur_x, cur_y;
    short cur_bu_rally;

    /**
     * координаты курсора в момент нажатия
     */
    byte cur_x_old, cur_y_old;

    private boolean bVerifyBuildingArea;

    byte touch_pause;
    
    /**
     * координаты кнопок
     */
    int[][] touch_coords;

    /**
     * Starts a gesture. The resets below make each press begin with no drag, no direction, no edge
     * scrolling and no tapped cell (touch_x is -1 off the map).
     */
    void pointerPressed_(int x, int y) {
        bDragAllow = bMove = false;
        touch_x = -1;
        touch_dragged = false;
        touch_coord_x = x;
        touch_coord_y = y;
        this.touch_drag_count_diff = this.touch_drag_count = 0;
        touch_drag_dir = -1;

        cur_x_old = cur_x;
        cur_y_old = cur_y;
        if (canv.game_state == 1 && panel_curr == -1) {
            touch_x = (byte) this.ai.putInConstraints(x / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
            // когда карта прокручена до низа, ряды тайлов выравниваются по нижнему краю экрана
            touch_y = (byte) this.ai.putInConstraints(((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h
                    ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20
                    : 0) + y) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);


            if (cur_bu >= 0) {
                if (cur_x >= cur_x_old
                        && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu]
                        && cur_y >= cur_y_old
                        && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                    cur_x = cur_x_old;
                    cur_y = cur_y_old;
                } else {
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                }
            }
        }
        // A press in the left soft-button corner does nothing here; that button acts only on
        // release.
        if (x >= touch_coords[2][10] || y < touch_coords[1][10]) {
            // The right soft-button corner fires nothing on press. It allows a drag only on the
            // bare map, with no panel, building, rally, group pointer or selected group.
            if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                if (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0) {
                    bDragAllow = true;
                }
                return;
            }
            bDragAllow = true;
            switch (canv.game_state) {
                case 0:
                    for (byte i = 0; i < 12; ++i) {
                        // The mask 340 is binary 101010100, so only indices 2, 4, 6 and 8 fire on
                        // press; these are the same codes edge scrolling uses. Release tests the
                        // opposite bit, so each button fires exactly once per tap.
                        if ((340 >> i & 0x1) != 0 && x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                            touchKeyCode(i);
                            break;
                        }
                    }
                    if (canv.key_code == 2) {
                        // Jump to top
                        menu_pos = menu_first_line;
                    }
                    if (canv.key_code == 8) {
                        // Jump to bottom
                        menu_pos = menu_first_line + menu_on_screen_count
                                - 1;
                    }
                    break;

                case 1:
                    if (panel_curr == -1) {
                        {
                            int i;
                            for (i = 0; i < 4; ++i) {
                                // Section 66 lists four button indices. The first three fire their
                                // own index on press. The fourth fires code 10, and only on
                                // release.
                                if (x >= touch_coords[0][misc_data[misc_data_off[66] + i]] && x < touch_coords[0][misc_data[misc_data_off[66] + i]] + touch_coords[2][misc_data[misc_data_off[66] + i]] && y >= touch_coords[1][misc_data[misc_data_off[66] + i]] && y < touch_coords[1][misc_data[misc_data_off[66] + i]] + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                    if (i < 3) {
                                        touchKeyCode(misc_data[misc_data_off[66] + i]);
                                    }
                                    break;
                                }
                            }
                            if (i >= 4) {
                                for (i = 2; i <= 8; i += 2) {
                                    if (x >= touch_coords[0][i]
                                            && x < touch_coords[0][i] + touch_coords[2][i]
                                            && y >= touch_coords[1][i]
                                            && y < touch_coords[1][i] + touch_coords[3][i]) {
                                        break;
                                    }
                                }
                                // A hit on a context button that is not active in the current
                                // state counts as a miss, so the edge-scroll check still runs. A
                                // hit on an active one suppresses scrolling, and its action
                                // happens on release. Button 6 is never active here.
                                if (i <= 8 && (i != 8 || un_groups[0][50] <= 0) && (i != 2 || context_type <= 0) && (i != 4 || context_type <= 1 || !context_menu_open)) {
                                    i = 9;
                                }
                                // bMove stops the release from moving the cursor to an edge tap
                                // that only scrolled the map.
                                if (i > 8) {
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
                        }
                        return;
                    } else {
                        for (byte i = 0; i < 12; ++i) {
                            if ((340 >> i & 0x1) != 0 && x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                                touchKeyCode(i);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    void pointerDragged_(int x, int y) {
        // A drag begins once either axis moves 10 pixels. touch_dragged then stays true for the
        // rest of the gesture, even if the finger comes back. Clearing key_code drops any key the
        // press had set.
        if (bDragAllow && (touch_dragged || Math.abs(this.touch_coord_x - x) >= 10 || Math.abs(this.touch_coord_y - y) >= 10)) {
            touch_dragged = true;
            canv.key_code = -1;
            switch (canv.game_state) {
                case 0:
                    touchKeyCode((byte) -1);
                    // Bit menu_curr of the section 89 bitset marks text screens. For example, menu
                    // 12 reads byte 1, bit 4.
                    boolean menu_texted = (misc_data[misc_data_off[89]
                            + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0;
                    if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) {
                        // The first axis to pass 10 pixels fixes the direction for the whole drag,
                        // and a tie goes vertical.
                        touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
                    }
                    if (touch_drag_dir != -1) {
                        // Counts whole steps, truncated toward zero. Dragging up or right is
                        // positive. For example, 45 pixels up at speed 15 gives 3 steps, and 70
                        // pixels right gives 2.
                        touch_drag_count_diff =
                                touch_drag_dir == 0 ? (touch_coord_y - y) / (!menu_texted ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT) :
                                        (x - touch_coord_x) / 30;
                    }
                    break;

                case 1:
                    if (panel_curr == -1) {
                        // Only y is clamped to the screen first; x is clamped later as a map
                        // column.
                        y = this.ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
                        cur_x = (byte) this.ai.putInConstraints(x / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
                        // When the map is scrolled to the bottom, the first row is partial. With a
                        // 290-pixel height, 290 % 20 = 10, so 10 pixels are added and y = 10
                        // already maps to the second visible row.
                        cur_y = (byte) this.ai.putInConstraints(((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h
                                ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20
                                : 0) + y) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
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
                            // Marks the group point only when no building, rally or territory aim
                            // is active. touchMiscActions later uses touch_x/touch_y, the cell
                            // under the press, not the current one.
                            if (this.cur_bu < 0 && this.cur_bu_rally == 0 && !cursor_territory_as_aim
                                    && (Math.abs(this.touch_coord_x - x) >= 10
                                    || Math.abs(this.touch_coord_y - y) >= 10)) {
                                this.touch_group_x_set = true;
                            }
                        }
                        // Centers the footprint on the finger and keeps it inside the 16 visible
                        // columns and the visible rows. Touching the right or bottom edge also
                        // scrolls. For example, with scr_x 0 and width 3, cur_x is capped at 13,
                        // covering columns 13 to 15.
                        if (cur_bu >= 0) {
                            cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                            cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                            if (cur_x + canv.arr_i_byte[18][cur_bu] - 1 >= this.ai.scr_x + 16 - 1) {
                                touchKeyCode((byte) 6);
                            } else if (cur_y + canv.arr_i_byte[19][cur_bu]
                                    - 1 >= this.ai.scr_y + this.ai.scr_h_curr - 1) {
                                touchKeyCode((byte) 8);
                            }
                            cur_x = (byte) Math.min(cur_x,
                                    this.ai.scr_x + 16
                                            - canv.arr_i_byte[18][cur_bu]);
                            cur_y = (byte) Math.min(cur_y,
                                    this.ai.scr_y + this.ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]);
                            bVerifyBuildingArea = true;
                        }
                    } else {
                        touchKeyCode((byte) -1);
                        if (touch_drag_dir == -1 && (Math.abs(touch_coord_y - y) >= 10 || Math.abs(touch_coord_x - x) >= 10)) {
                            touch_drag_dir = (byte) (Math.abs(touch_coord_y - y) >= Math.abs(touch_coord_x - x) ? 0 : 1);
                        }
                        if (touch_drag_dir != -1) {
                            // Panel lists move one line per 10 pixels unless they show text.
                            touch_drag_count_diff = touch_drag_dir == 0 ? (touch_coord_y - y) / (!panel_is_text ? (byte) 10 : TOUCH_DRAG_SPEED_TEXT) :
                                    (x - touch_coord_x) / 30;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends a gesture. A tap on a soft button sets bSoft, and only then is the rest of the tap
     * ignored.
     */
    void pointerReleased_(int x, int y) {
        bSoft = false;
        if (!touch_dragged) {
            if (x < touch_coords[0][10] + touch_coords[2][10] && y >= touch_coords[1][10]) {
                // The left soft button sends 10 off the map or inside a panel. On the map it sends
                // 5 when a building is chosen, otherwise 11.
                if (canv.game_state != 1 || panel_curr >= 0) {
                    touchKeyCode((byte) 10);
                } else {
                    iphone_rsk_real = false;
                    if (cur_bu >= 0) {
                        touchKeyCode((byte) 5);
                    } else {
                        touchKeyCode((byte) 11);
                    }
                }
                bSoft = true;
            } else if (x >= touch_coords[0][11] && y >= touch_coords[1][11]) {
                if (canv.game_state == 1) {
                    iphone_rsk_real = true;
                }
                touchKeyCode((byte) 11);

                // With nothing to cancel, the right soft button leaves bSoft false, so the tap
                // still moves the cursor and reaches the map handling below.
                if (canv.game_state != 1 || panel_curr >= 0 || cur_bu_rally != 0 || cur_bu >= 0 || group_x >= 0 || un_groups[0][50] > 0) {
                    bSoft = true;
                }
            }
        }
        // Runs after a drag too, so the cursor follows the release point. Edge-scroll presses skip
        // it.
        if (!this.bSoft && !bMove && canv.game_state == 1 && panel_curr == -1) {
            y = this.ai.putInConstraints(y, 0, GreatCanvas.SSZ_H - 1);
            cur_x = (byte) this.ai.putInConstraints(x / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
            cur_y = (byte) this.ai.putInConstraints(((this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h
                            ? (20 - (canv.PORT_DOUBLE_PAINT ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20
                            : 0) + y) / 20
                            + this.ai.scr_y, 0, this.ai.map_h - 1);

        }
        // bMove is only ever set by a press, so it is cleared once the release has used it.
        bMove = false;
        // A drag never fires buttons. It re-centers the building footprint on the release point,
        // or confirms the group point with code 5.
        if (touch_dragged) {
            if (canv.game_state == 1 && panel_curr == -1) {
                if (cur_bu >= 0) {
                    cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                    cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                } else if (group_x >= 0 || this.touch_group_x_set) {
                    touchKeyCode((byte) 5);
                }
            }
            return;
        }
        if (bSoft) {
            return;
        }
        switch (canv.game_state) {
            case 0:
                for (byte i = 0; i < 12; ++i) {
                    if ((340 >> i & 0x1) == 0 && x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                        touchKeyCode(i);
                        break;
                    }
                }
                // In menu 8, buttons 1, 3 and 7 pick rows 0, 1 and 2 and confirm at once.
                if (menu_curr == 8) {
                    switch (touch_key_code) {
                        case 1:
                            menu_pos = menu_first_line;
                            touchKeyCode((byte) 5);
                            touch_pause = (byte) 0;
                            break;

                        case 3:
                            menu_pos = menu_first_line + 1;
                            touchKeyCode((byte) 5);
                            touch_pause = (byte) 0;
                            break;

                        case 7:
                            menu_pos = menu_first_line + 2;
                            touchKeyCode((byte) 5);
                            touch_pause = (byte) 0;
                            break;

                        default:
                            break;
                    }

                } else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0 || menu_curr == 12 || menu_curr == 9 || menu_curr == 62 || menu_curr == 16 || menu_curr == 18) {
                    if (canv.key_code == -1 && menu_curr != 62) {
                        if (x >= 165 && y >= (GreatCanvas.SSZ_H - 150) / 2 && x < 315
                                && y < (GreatCanvas.SSZ_H + 150) / 2) {
                            touchKeyCode((misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) != 0 ? (byte) 10 : (byte) 11);
                            break;
                        }

                    }
                } else {
                    // Rows start 4 pixels above menu_y and are 100 pixels wide. For example, with
                    // menu_y 100 and MENU_INTERVAL 20, y = 130 picks row (130 + 4 - 100) / 20 = 1.
                    if (y >= menu_y - 4 && y < menu_y - 4
                            + Math.min(menu_on_screen_count, menu_count) * MENU_INTERVAL && x >= 190 && x < 290) {
                        menu_pos = menu_first_line + (y + 4 - menu_y) / MENU_INTERVAL;
                        touchKeyCode((byte) 5);
                        touch_pause = (byte) 0;
                    }
                }
                break;

            case 1:
                if (panel_curr == -1) {
                    {
                        int i;
                        for (i = 0; i < 4; ++i) {
                            if (x >= touch_coords[0][misc_data[misc_data_off[66] + i]] && x < touch_coords[0][misc_data[misc_data_off[66] + i]] + touch_coords[2][misc_data[misc_data_off[66] + i]]
                                    && y >= touch_coords[1][misc_data[misc_data_off[66] + i]] && y < touch_coords[1][misc_data[misc_data_off[66] + i]] + touch_coords[3][misc_data[misc_data_off[66] + i]]) {
                                if (i >= 3) {
                                    touchKeyCode((byte) 10);
                                }
                                break;
                            }
                        }
                        if (i >= 4) {
                            for (i = 2; i <= 8; i += 2) {
                                if (x >= touch_coords[0][i]
                                        && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i]
                                        && y < touch_coords[1][i] + touch_coords[3][i]) {
                                    break;
                                }
                            }
                            if (i <= 8) {
                                // Button 8 centers on the group. The first tap on button 2 opens
                                // the context menu and the second sets siege mode. Button 4 aims
                                // at the territory while the menu is open.
                                if (i == 8 && un_groups[0][50] > 0) {
                                    this.touch_centry_on_group = true;
                                } else if (i == 2 && context_type > 0) {
                                    if (!context_menu_open) {
                                        context_menu_open = true;
                                    } else {
                                        this.touch_siege_mode = true;
                                        context_menu_open = false;
                                    }
                                } else if (i == 4 && context_type > 1 && this.context_menu_open) {
                                    cursor_territory_as_aim = true;
                                    context_menu_open = false;
                                } else {
                                    i = 9;
                                }
                            }
                            // нажатие мимо контекстных кнопок
                            if (i > 8) {
                                if (this.cur_bu >= 0) {
                                    // Here cur_x already holds the tapped cell. A tap inside the
                                    // footprint at its old place confirms the building with code
                                    // 5. Otherwise the footprint is centered on the tap: width 3
                                    // and column 10 give cur_x 9, covering columns 9 to 11.
                                    if (cur_x >= cur_x_old
                                            && cur_x < cur_x_old + canv.arr_i_byte[18][cur_bu]
                                            && cur_y >= cur_y_old
                                            && cur_y < cur_y_old + canv.arr_i_byte[19][cur_bu]) {
                                        cur_x = cur_x_old;
                                        cur_y = cur_y_old;
                                        touchKeyCode((byte) 5);
                                    } else {
                                        cur_x = (byte) Math.max(cur_x - canv.arr_i_byte[18][cur_bu] / 2, 0);
                                        cur_y = (byte) Math.max(cur_y - canv.arr_i_byte[19][cur_bu] / 2, 0);
                                    }
                                    bVerifyBuildingArea = true;
                                } else if (canv.key_code == -1 && touch_key_code == -1) {
                                    touchKeyCode((byte) 5);
                                }
                            }
                        }
                    }
                } else {
                    for (byte i = 0; i < 12; ++i) {
                        if ((340 >> i & 0x1) == 0 && x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                            touchKeyCode(i);
                            break;
                        }
                    }
                }
                break;

            case 2:
                for (byte i = 0; i < 12; ++i) {
                    if (x >= touch_coords[0][i] && x < touch_coords[0][i] + touch_coords[2][i] && y >= touch_coords[1][i] && y < touch_coords[1][i] + touch_coords[3][i]) {
                        touchKeyCode(i);
                        break;
                    }
                }
                if (x >= minimap_x
                        && x <= minimap_x + minimap_w && y >= minimap_y && y <= minimap_y + minimap_h) {
                    // Bounds include the right and bottom edges. For example, a tap 9 pixels right
                    // of minimap_x at scale 2 gives cell minimap_dx + 4.
                    minimap_cur_x = minimap_dx + (x - minimap_x) / minimap_scale;
                    minimap_cur_y = minimap_dy + (y - minimap_y) / minimap_scale;
                    touchKeyCode((byte) 5);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Repeating the same code keeps touch_key_taken, so a consumer sees a code again only after it
     * changes.
     */
    void touchKeyCode(byte key) {
        if (touch_key_code != key) {
            touch_key_taken = false;
            touch_key_code = key;
        }
    }

    /**
     * действия, отложенные после нажатия: установка точки группы, центрирование экрана на группе,
     * перевод войск в режим осады
     */
    void touchMiscActions() {
        if (this.touch_group_x_set) {
            this.group_x = this.touch_x;
            this.group_y = this.touch_y;
            this.touch_group_x_set = false;
        }
        if (this.touch_centry_on_group) {
            centryScreenOnGroup();
            touch_centry_on_group = false;
        }
        if (this.touch_siege_mode) {
            // un_groups[0][50] holds the count of selected units in entries 0 to count - 1. A unit
            // is flagged 0x20 only when both 0x60 bits are clear. Its section 52 target must also
            // be non-negative, and above its current value for mode 0 or below it for mode 1.
            for (int j = 0; j < un_groups[0][50]; ++j) {
                if ((un[un_groups[0][j] + 2929] & 0x60) == 0
                        && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] >= 0
                        && (this.context_moves_to_siege == 0
                        && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] > un[un_groups[0][j] + 2323]
                        || this.context_moves_to_siege == 1
                        && misc_data[misc_data_off[52] + un[un_groups[0][j] + 2323]] < un[un_groups[0][j] + 2323])) {
                    un[un_groups[0][j] + 2929] |= 0x20;
                }
            }
            this.touch_siege_mode = false;
            return;
        }
    }

    /**
     * Applies only the steps since the last call, so repeated calls stay incremental. Totals of 3
     * and then 5 move by 3 and then by 2. The bare map ignores drags here.
     */
    void touchDragResult() {
        if (canv.game_state == 1 && panel_curr >= 0) {
            if (this.touch_drag_dir == 0) {
                movePanelUpDown(touch_drag_count_diff - touch_drag_count);
            } else {
                movePanelLeftRight(touch_drag_count_diff - touch_drag_count);
            }
            touch_drag_count = touch_drag_count_diff;
        } else if (canv.game_state == 0) {
            if (this.touch_drag_dir == 0) {
                moveMenuUpDown(touch_drag_count_diff - touch_drag_count);
            } else if (menu_curr == 62) {
                // Horizontal drags in menu 62 wrap around. Adding menu_count * 10 keeps the sum
                // non-negative for deltas down to -10 * menu_count. For example, with 4 entries,
                // pos 0 and delta -1, the result is (0 + 40 - 1) % 4 = 3.
                menu_pos = (menu_pos + menu_count * 10 + touch_drag_count_diff - touch_drag_count) % menu_count;
                menu_to_built = true;
            }
            touch_drag_count = touch_drag_count_diff;
        }
    }

    int menu_count,
    /**
     * позиция курсора строки
     */
    menu_pos, menu_on_screen_count,
    /**
     * первая видимая строка меню
     */
    menu_first_line,
    /**
     * текущий уровень контекстных кнопок
     */
    context_type, minimap_w, minimap_h, minimap_x, minimap_y, minimap_dx, minimap_dy, minimap_cur_x, minimap_cur_y,
    /**
     * в режиме миникарты текущий масштаб тайла
     */
    minimap_scale, menu_y;

    boolean menu_to_built;

    byte group_x, group_y;

    boolean cursor_territory_as_aim;

    /**
     * контекстное меню открыто
     */
    boolean context_menu_open;

    byte context_moves_to_siege;

    /**
     * текущая панель, -1 — нет
     */
    short panel_curr;

    /**
     * Отображается ли на панели текст.
     */
    boolean panel_is_text;

    Ai ai;

}
