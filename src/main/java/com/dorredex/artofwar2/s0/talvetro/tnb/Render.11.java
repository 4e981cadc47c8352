package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {

    private String strDialogWindowText;

    private String strDialogWindowHeader;

    static final byte MENU_HC_QUESTION;

    int text_curr, menu_curr, menu_pos, menu_count, text_x, text_y, text_w,
            text_h, create_set_curr, life_w, group_curr, licence_curr;
    boolean bu_erase_shown, text_to_built;
    GreatCanvas canv;
    private short[] mish_data_off;
    private short[] mish_data;
    private short[] misc_data_off;
    private byte[] misc_data;
    private byte[] un_data[], un_groups[], un;
    byte[] create_icons_ = new byte[7], bu_create_icons_ = new byte[16];
    byte[] menu_unit_count = new byte[5];
    byte create_curr[] = new byte[6], buf_cur;
    short cur_dyn;
    DrawText text_new_;
    byte[] red_flash_tick = new byte[16];

    Ai ai;

    private Graphics[] buf_g;

    int[][] touch_coords;

    void renderPanelBottom(int cur_slot, int cur_slot_item, int o_i_cur, int x,
            int y) {
        switch (cur_slot) {
            case 6:
                // Without transparent panels the sprite after o_i_cur is drawn.
                int t_id = o_i_cur + ((canv.PORT_TRANSPARENT_PANELS) ? 0 : 1);
                renderSprite(t_id, x, y);
                break;
            case 15:
                // In game_state 1 cur_slot_item indexes the table directly. Otherwise items 1 and
                // 2 map to entries 0 and 1.
                if ((cur_slot_item > 0 && cur_slot_item < 3)
                        || canv.game_state == 1) {
                    int el_cur = misc_data[misc_data_off[66] + cur_slot_item
                            - ((canv.game_state == 1) ? 0 : 1)];
                    // Rows 0 and 1 hold the position. Rows 2 and 3 take the values arr_i_byte[3]
                    // and arr_i_byte[4] hold for this sprite.
                    touch_coords[0][el_cur] = x;
                    touch_coords[1][el_cur] = y;
                    touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                    touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
                }
                break;
            default:
                if (canv.game_state == 2) {
                    if (cur_slot > 2 && cur_slot < 5
                            && cur_slot_item > 1) {
                        // Item 2 draws "-" for slot 3 and "+" for slot 4. Higher items draw the
                        // matching misc_data count.
                        text_new_.setString(
                                x,
                                y,
                                (cur_slot_item == 2) ? 1 : 0,
                                (cur_slot_item == 2) ? ((cur_slot == 3) ? "-" : "+")
                                        : new StringBuilder()
                                                .append((int) misc_data[misc_data_off[66]
                                                        + cur_slot - 3]).toString(),
                                (cur_slot_item == 2) ? -1 : 1);
                    }
                    break;
                }
                // A negative tick means no flash is running for this slot.
                if (cur_slot_item == 1 && red_flash_tick[cur_slot - 2] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[cur_slot - 2],
                            -1);
                // Slots other than the current group draw nothing for items 0 and 1, apart from
                // the flash above.
                if (cur_slot - 1 != group_curr) {
                    if (cur_slot_item <= 1)
                        break;
                    // Numbers other than item 2 sit 2 pixels lower and 1 pixel left with the
                    // default font.
                    if (ImageFont.defaultFont && cur_slot_item != 2) {
                        y += 2;
                        x--;
                    }
                    text_new_.setString(
                            x,
                            y,
                            (cur_slot_item == 2) ? 1 : 0,
                            new StringBuilder()
                                    .append(((cur_slot_item == 2) ? un_groups[cur_slot - 1][50]
                                            : misc_data[misc_data_off[66] + cur_slot - 2])).toString(),
                            (cur_slot_item == 2) ? -1 : 1);
                } else {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (cur_slot_item > 1) {
                        if (ImageFont.defaultFont && cur_slot_item != 2) {
                            y += 2;
                            x--;
                        }
                        text_new_.setString(
                                x,
                                y,
                                (cur_slot_item == 2) ? 1 : 0,
                                new StringBuilder()
                                        .append(((cur_slot_item == 2) ? un_groups[cur_slot - 1][50]
                                                : misc_data[misc_data_off[66] + cur_slot - 2])).toString(),
                                (cur_slot_item == 2) ? -1 : 2);
                    }
                }
                break;
        }
    }

    void renderPanelUnits(int cur_slot, int cur_slot_item, int o_i_cur, int x,
            int y) {
        // The entry at offset 96 + 2k, plus create_curr[k], gives a start inside the list at
        // offset 95 + 2k, and menu_pos steps from that start. The shift picks one pair of offset
        // slots per set k.
        byte unit_pos = misc_data[misc_data_off[95 + (create_set_curr << 1)]
                + misc_data[misc_data_off[96 + (create_set_curr << 1)]
                + create_curr[create_set_curr]] + menu_pos];
        byte unit_curr = ai.un_types_curr[unit_pos];
        switch (cur_slot) {
            case 5:
                // Same index as unit_pos, so this draws create_icons_[unit_pos] offset from
                // o_i_cur.
                renderSprite(o_i_cur
                        + create_icons_[misc_data[misc_data_off[95 + (create_set_curr << 1)]
                        + misc_data[misc_data_off[96 + (create_set_curr << 1)]
                        + create_curr[create_set_curr]] + menu_pos]], x, y);
                break;
            case 6:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(((int) menu_unit_count[menu_pos])).toString(),
                        -1);
                break;
            case 4:
                text_new_.setFixedString(x, y, 1, unit_pos + 49);
                break;
            case 7:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(((int) un_data[4][unit_curr])).toString(),
                        -1);
                break;
            case 10:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(mish_data[mish_data_off[5]
                                        + unit_curr] * ai.un_price_decr[0] / 10).toString(),
                        -1);
                break;
            case 11:
                // Only the row equal to un[6868 - cur_dyn] shows the bar.
                if (menu_pos != un[6868 - cur_dyn]) {
                    break;
                }
                if (cur_slot_item == 0) {
                    renderSprite(o_i_cur, x, y);
                    break;
                }
                int i = 0;
                // The multiplier is in tenths and integer division truncates. Example: 20 * 15 /
                // 10 = 30.
                int bu_c_limit = (misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[misc_data[misc_data_off[94]
                        + un[5656 - cur_dyn]]]) / 10;
                // Scales un[6565 - cur_dyn] against the limit onto 52 pixels. bu_c_limit must be
                // nonzero, or the division throws.
                int n = (un[6565 - cur_dyn] * 52) / bu_c_limit;
                // Draws full segments while they fit, then one partial segment. Example: n = 26
                // with a segment width of 8 gives three segments at x, x + 8 and x + 16, then a
                // 2-wide piece at x + 24. A zero width makes the division throw.
                for (; i < n / (canv.arr_i_byte[3][1402]
                        & 0xff); i++) {
                    // life_w is assigned right before each renderElement call, so every segment
                    // gets the width set just above it.
                    life_w = (canv.arr_i_byte[3][1402] & 0xff);
                    renderElement(o_i_cur, i * life_w + x, y);
                }
                life_w = (n % (canv.arr_i_byte[3][1402] & 0xff));
                renderElement(o_i_cur, i * (canv.arr_i_byte[3][1402] & 0xff)
                        + x, y);
                break;
            case 8:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(((int) un_data[2][unit_curr])).toString(),
                        -1);
                break;
            case 9:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append((int) (10 - un_data[0][unit_curr])).toString(),
                        -1);
                break;
            case 0:
                // The previous arrow needs an entry before menu_pos. The next arrow at 184 needs
                // one after it, so with menu_count 0 or 1 neither arrow shows.
                if (menu_pos > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[10] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                }
                break;
            case 1:
                if (menu_pos < menu_count - 1) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[11] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                }
                break;
            case 2:
            case 3:
                // slot 2 adds a unit (up to 50), slot 3 removes one
                if (cur_slot == 2 && menu_unit_count[menu_pos] < 50
                        || cur_slot == 3 && menu_unit_count[menu_pos] > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    }
                    // cur_slot & 1 sends slot 2 to tick 12 and slot 3 to tick 13.
                    if (red_flash_tick[12 + (cur_slot & 1)] >= 0)
                        renderAnimation(o_i_cur, x, y,
                                red_flash_tick[12 + (cur_slot & 1)], -1);
                }
                break;
            case 15:
            {
                int el_cur;
                // Maps the item to its touch entry. Any item above 6 falls to entry 5.
                if (cur_slot_item == 0)
                    el_cur = 4;
                else if (cur_slot_item == 1)
                    el_cur = 6;
                else if (cur_slot_item == 2)
                    el_cur = 2;
                else if (cur_slot_item == 3)
                    el_cur = 8;
                else if (cur_slot_item == 4)
                    el_cur = 1;
                else if (cur_slot_item == 5)
                    el_cur = 0;
                else if (cur_slot_item == 6)
                    el_cur = 3;
                else
                    el_cur = 5;
                touch_coords[0][el_cur] = x;
                touch_coords[1][el_cur] = y;
                touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
            }
            break;
        }
    }

    void renderPanelBuildings(int cur_slot, int cur_slot_item, int o_i_cur,
            int x, int y) {
        byte bu_pos = misc_data[misc_data_off[95 + (create_set_curr << 1)]
                + misc_data[misc_data_off[96 + (create_set_curr << 1)]
                + create_curr[create_set_curr]] + menu_pos];
        byte bu_curr = misc_data[misc_data_off[93] + bu_pos];
        switch (cur_slot) {
            case 2:
                text_new_.setFixedString(x, y, 1, bu_pos
                        + 63);
                break;
            case 3:
                renderSprite(o_i_cur + bu_create_icons_[bu_pos], x, y);
                break;
            case 4:
                text_new_.setString(
                        x,
                        y,
                        1,
                        new StringBuilder()
                                .append(((int) mish_data[mish_data_off[6] + bu_curr]))
                                .toString(), -1);
                break;
            case 5:
                text_new_.setString(
                        x,
                        y,
                        1,
                        new StringBuilder()
                                .append(((int) misc_data[misc_data_off[61] + bu_curr]))
                                .toString(), -1);
                break;
            case 0:
                if (menu_pos > 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[10] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                }
                break;
            case 1:
                if (menu_pos < menu_count - 1) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[11] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                }
                break;
            case 15:
            {
                int el_cur;
                // Items 0..3 map to 4, 6, 0 and 3. Anything higher maps to 5.
                if (cur_slot_item == 0)
                    el_cur = 4;
                else if (cur_slot_item == 1)
                    el_cur = 6;
                else if (cur_slot_item == 2)
                    el_cur = 0;
                else if (cur_slot_item == 3)
                    el_cur = 3;
                else
                    el_cur = 5;
                touch_coords[0][el_cur] = x;
                touch_coords[1][el_cur] = y;
                touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
            }
            break;
        }
    }

    void renderPanelLabs(int cur_slot, int cur_slot_item, int o_i_cur, int x,
            int y) {
        switch (cur_slot) {
            case 0:
                // Arrows show only while un[6868 - cur_dyn] is negative and keyUpgradeNext finds a
                // non-negative index in that direction.
                if (un[6868 - cur_dyn] < 0
                        && keyUpgradeNext(menu_pos, -1) >= 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[10] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
                }
                break;
            case 1:
                if (un[6868 - cur_dyn] < 0
                        && keyUpgradeNext(menu_pos, 1) >= 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    } else if (red_flash_tick[11] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
                }
                break;
            case 5:
                if (un[6868 - cur_dyn] >= 0) {
                    if (cur_slot_item == 0) {
                        renderSprite(o_i_cur, x, y);
                        break;
                    }
                    // Scales progress onto 34 pixels. Example: 3 of 6 gives 17. un[6767 - cur_dyn]
                    // must be nonzero.
                    life_w = ((un[6565 - cur_dyn] * 34) / un[6767
                            - cur_dyn]);
                    renderElement(o_i_cur, x, y);
                }
                break;
            case 4:
                text_new_.setString(x, y, 1, new StringBuilder()
                                .append(((int) mish_data[mish_data_off[7]
                                        + menu_pos])).toString(),
                        -1);
                break;
            case 3:
                if (cur_slot_item == 0) {
                    renderSprite(o_i_cur + menu_pos, x, y);
                    break;
                }
                // 1L << menu_pos uses only the low 6 bits of the shift count, so menu_pos must
                // stay within 0..63 to test a distinct bit.
                if ((ai.upgrades_allowed & (1L << menu_pos)) == 0) {
                    renderSprite(o_i_cur, x, y);
                    break;
                } else if ((ai.upgrades_made & (1L << menu_pos)) != 0
                        && un[6868 - cur_dyn] < 0)
                    renderSprite(o_i_cur + 1, x, y);
                break;
            case 2:
                // Item 0 records the top-left and item 1 the bottom-right. The text is built only
                // when item 1 comes, so item 0 must be rendered first.
                if (text_to_built) {
                    if (cur_slot_item == 0) {
                        text_x = x;
                        text_y = y;
                    } else {
                        text_w = x - text_x;
                        text_h = y - text_y;
                        text_new_.buildIndex(text_x, text_y, text_w, text_h,
                                1, menu_pos
                                + 61, 1);
                        text_to_built = false;
                    }
                }
                if (cur_slot_item == 1) {
                    text_new_.renderRawtext(buf_g[buf_cur]);
                    // The two arrows show only when lines are hidden below or above the visible
                    // window.
                    if (ImageFont.defaultFont && text_new_.rawtext_lines_count > (text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line)) {
                        renderSprite(1999,
                                87, text_y - 16
                        );
                    }
                    if (ImageFont.defaultFont && text_new_.rawtext_first_line > 0) {
                        renderSprite(1998,
                                145, text_y - 16
                        );
                    }
                }
                break;
            case 15:
                int el_cur;
                if (cur_slot_item == 0)
                    el_cur = 4;
                else if (cur_slot_item == 1)
                    el_cur = 6;
                else if (cur_slot_item == 2)
                    el_cur = 0;
                else if (cur_slot_item == 3)
                    el_cur = 3;
                else
                    el_cur = 5;

                touch_coords[0][el_cur] = x;
                touch_coords[1][el_cur] = y;
                touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
                // Entries 8 and 2 are not set by the item mapping above, so these fixed boxes only
                // add scroll targets.
                if (ImageFont.defaultFont) {
                    if (text_new_.rawtext_lines_count > (text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line)) {
                        touch_coords[0][8] = 62;
                        touch_coords[1][8] = text_y - 35;
                        touch_coords[2][8] = 50;
                        touch_coords[3][8] = 45;
                    }
                    if (text_new_.rawtext_first_line > 0) {
                        touch_coords[0][2] = 120;
                        touch_coords[1][2] = text_y - 35;
                        touch_coords[2][2] = 50;
                        touch_coords[3][2] = 45;
                    }
                }
                break;
        }
    }

    void renderPanelName(int cur_slot, int o_i_cur, int x, int y) {
    }

    void renderPanelText(int cur_slot, int cur_slot_item, int o_i_cur, int x,
            int y) {
        // Order matters: text_curr below 12 is taken by the second test, so 12..21 and 61..84
        // reach the misc_data lookup, while 22..60 give no header.
        int header_curr = -1;
        if (menu_curr < 0 && bu_erase_shown)
            header_curr = un[5656 - cur_dyn]
                    + 63;
        else if (menu_curr == 17
                || text_curr < 12)
            header_curr = misc_data[misc_data_off[82] + menu_curr + 0];
        else if (text_curr < 101
                && text_curr >= 22
                && text_curr < 61)
            header_curr = -1;
        else if (text_curr < 85)
            header_curr = misc_data[misc_data_off[82] + text_curr - 12 + 19];
        else if (text_curr < 94)
            header_curr = text_curr + 63 - 85
                    + ((text_curr - 85 == 8) ? 7 : 0);
        else if (text_curr < 101)
            header_curr = text_curr + 49 - 94;
        else
            header_curr = -1;

        boolean bGotHeader = (header_curr >= 0);
        // For this menu the header comes from strDialogWindowHeader instead of an id, so a null
        // string means no header.
        if (menu_curr == MENU_HC_QUESTION)
            bGotHeader = (strDialogWindowHeader) != null;

        switch (cur_slot) {
            case 0:
                if (bGotHeader) {
                    switch (cur_slot_item) {
                        case 0:
                            if (menu_curr == MENU_HC_QUESTION) {
                                text_new_.setString(x, y, 1,
                                        strDialogWindowHeader,
                                        -1);
                            } else {
                                text_new_.setFixedString(x, y,
                                        1, header_curr);
                            }
                            break;
                        case 1:
                            renderSprite(o_i_cur, x, y);
                    }
                }
                break;
            case 1:
                // The text box starts at the item after the header sprite, or at item 0 when there
                // is no header.
                if ((bGotHeader && cur_slot_item == 1)
                        || (!bGotHeader && cur_slot_item == 0))
                    if (text_to_built) {
                        text_x = x;
                        text_y = y;
                    }
                break;
            case 2:
                // Uses text_x and text_y recorded by slot 1. Slot 1 must be rendered before slot 2
                // in the same pass, or the size comes out of stale values.
                if (text_to_built) {
                    text_w = x - text_x;
                    text_h = y - text_y;
                    if (menu_curr == MENU_HC_QUESTION) {
                        if (strDialogWindowText != null) {
                            text_new_.buildIndexHC(text_x, text_y, text_w,
                                    text_h, strDialogWindowText,
                                    3);
                        } else {
                            // With no dialog text, the previously built text is cleared so none of
                            // it is drawn.
                            DrawText.S2DBuilded_Clear();
                        }
                    } else {
                        // && binds tighter than ||, so text_curr 126 gets mode 3 whatever
                        // menu_curr is.
                        text_new_.buildIndex(
                                text_x,
                                text_y,
                                text_w,
                                text_h,
                                (menu_curr == 17
                                        || menu_curr == 15) ? 2 : 1,
                                text_curr,
                                (menu_curr == 17)
                                        ? 0
                                        : ((text_curr >= 12 && text_curr < 61
                                        && menu_curr != 30 && menu_curr != 31
                                        || text_curr == 126) ? 3 : 1));
                    }
                    // The layout is built once per text. Later frames only draw the built text
                    // until text_to_built is set again.
                    text_to_built = false;
                }
                text_new_.renderRawtext(buf_g[buf_cur]);
                break;
            case 3:
                // The forward button is drawn only while the text has more to show. Slot 4 does
                // the same for the start.
                if (!text_new_.txt_end) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y); // buttons are active
                        break;
                    } else if (red_flash_tick[13] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                    }
                }
                break;
            case 4:
                if (!(text_new_.txt_start)) {
                    if (cur_slot_item == 0) {
                        renderElement(o_i_cur, x, y); // buttons are active
                        break;
                    } else if (red_flash_tick[12] >= 0) {
                        renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                    }
                }
                break;
            case 5:
                if (((menu_curr == 30) || (menu_curr == 31))) {
                    // == SHOW LICENCE
                    int coord_y = ImageFont.defaultFont ? (y + 14) : y;
                    renderSprite(licence_curr + o_i_cur, x, coord_y);
                }
                break;
            case 15:
                int el_cur;
                // Item 0 registers touch entry 8 and every other item registers entry 2.
                if (cur_slot_item == 0)
                    el_cur = 8;
                else
                    el_cur = 2;
                touch_coords[0][el_cur] = x;
                touch_coords[1][el_cur] = y;
                touch_coords[2][el_cur] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][el_cur] = canv.arr_i_byte[4][o_i_cur];
                break;
        }
    }

}
