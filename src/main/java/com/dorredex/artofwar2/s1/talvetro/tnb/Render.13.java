package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {

    static final byte MENU_HC_QUESTION;
    static final byte MENU_HC_ABOUT_DEFENCE;
    static final byte MENU_HC_CUSTOM_MENU;


    private static String ICO_DOWNLOADABLE;

    static byte MENU_INTERVAL;

    Ai ai;

    GreatCanvas canv;

    private static int MINIMAP_H;

    boolean panel_is_text;

    DrawText text_new_;


    private byte[] misc_data;
    private short[] misc_data_off;

    private short[] mish_data;
    private short[] mish_data_off;

    private byte[] un;

    boolean is_cur_bu_set, back_is_menu;
    int dyn_dx, dyn_dy, minimap_cur_x, minimap_cur_y, minimap_dx, minimap_dy, level_curr, menu_curr, menu_ddir;
    int minimap_w, minimap_h, minimap_x, minimap_y, minimap_scale;
    private byte[][] un_groups;
    private short[][] map_dynamic;
    byte draw_back, group_x, peru_tick;
    int menu_first_line, menu_pos, menu_y;

    byte buf_cur;

    boolean minimap_set_cur;

    private Graphics buf_g[];

    int[][] touch_coords;

    // panel & anim temp:
    short panel_curr, panel_anim;
    byte panel_anim_tick, peru_stage;

    byte cur_bu;


    // context menu:

    private boolean bDialogWindowLSK;
    private boolean bDialogWindowRSK;
    private boolean bDialogWindowMenuBack;

    private int iDefence;

    public static boolean bHCCustomMenuLSK;
    public static boolean bHCCustomMenuRSK;

    boolean context_menu_open;

    byte red_flash_tick[] = new byte[16], context_moves_to_siege;

    int context_type;
    short cur_bu_rally;


    void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {


        switch (cur_slot) {

            // The left-softkey skip test reads bit (menu_curr & 7) of byte misc_data_off[90] +
            // (menu_curr >> 3), a one-bit-per-menu table. For example, menu 19 is byte 2, bit 3.
            case 0:

                // left softkey is not drawn in these menu / dialog states
                if (canv.game_state == 0
                        && (misc_data[misc_data_off[90] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) == 0
                        && (back_is_menu || cur_slot_item > 0)
                        && (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack)
                        && (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK)
                        && (menu_curr != 3 || Porting.strSupportURL == null)

                        || canv.game_state == 0
                        && ((menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK && bDialogWindowMenuBack) || (menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK) || (menu_curr == 3 && Porting.strSupportURL == null))

                        || (cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK)
                        )
                    break;
                if (cur_slot_item == 2) {

                    // A negative red_flash_tick entry means no flash animation is running for this
                    // softkey. The left one never flashes in menu 3.
                    if (red_flash_tick[14] >= 0 && menu_curr != 3)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[14], -1);

                } else {
                    // In menu 3, item 1 of the left softkey is the ICO_DOWNLOADABLE text instead
                    // of a sprite.
                    if (menu_curr == 3 && cur_slot_item == 1) {
                        text_new_.setString(x + 10, y + 6, 0, ICO_DOWNLOADABLE, -1);
                    } else {
                        // The sprite after o_i_cur is used only in game state 1 with no panel open
                        // and cur_bu negative.
                        renderSprite(o_i_cur + (cur_slot_item == 1 && panel_curr == -1 && canv.game_state == 1 && cur_bu < 0 ? 1 : 0), x, y);
                    }

                }
                break;
            // This works like case 0 but reads bit table 91. In game state 1 it also hides the key
            // when nothing is selected and un_groups[0][50] is not positive.
            case 1:

                // right softkey is not drawn in these menu / dialog states
                if (canv.game_state == 0
                        && (misc_data[misc_data_off[91] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) == 0
                        && (back_is_menu || cur_slot_item > 0)
                        && (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack)
                        && (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK)

                        || canv.game_state == 0
                        && ((menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK && bDialogWindowMenuBack) || (menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK))

                        || (cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK)

                        || (canv.game_state == 1 && panel_curr < 0 && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0)
                        )
                    break;
                if (cur_slot_item == 2) {

                    if (red_flash_tick[15] >= 0)
                        renderAnimation(o_i_cur, x, y, red_flash_tick[15], -1);

                } else
                    renderSprite(o_i_cur + (cur_slot_item == 1 && cur_bu < 0 && group_x < 0 && cur_bu_rally == 0 && panel_curr == -1 && canv.game_state == 1 && un_groups[0][50] == 0 ? 1 : 0), x, y);


                break;
            case 15:

                // Softkey touch areas take slots 10 and 11. Rows 0 to 3 hold x, y and the object's
                // canv.arr_i_byte[3] and [4] values.
                int i = (cur_slot_item == 0 ? 10 : 11);
                touch_coords[0][i] = x;
                touch_coords[1][i] = y;
                touch_coords[2][i] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i] = canv.arr_i_byte[4][o_i_cur];

                break;
        }

    }

    void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {

        switch (cur_slot) {
            case 0:
                renderSprite(context_type + o_i_cur, x, y);
                break;
            default:
                // Slot 0 is the frame, so menu row = cur_slot - 1. Rows beyond context_type + 1
                // are not drawn.
                if (cur_slot > context_type + 2)
                    break;
                switch (cur_slot_item) {
                    case 0: // selection

                        if (cur_slot - 1 == menu_pos)
                            renderSprite(o_i_cur, x, y);

                        break;

                    case 1: // ELEM
                        // Slot 3 is row 2, whose element is shifted by context_moves_to_siege to
                        // pick a variant. The touch layout does the same for its slot 2.
                        renderElement(o_i_cur + (cur_slot == 3 ? context_moves_to_siege : 0), x, y);

                        break;


                    case 2: // TEXT
                        // The label is the number stored in misc_data table 66 for this row. Style
                        // 2 marks the selected row.
                        text_new_.setString(x, y, 0, "" + misc_data[misc_data_off[66] + cur_slot - 1]
                                , cur_slot - 1 == menu_pos ? 2 : 1);

                        break;

                }

                break;
        }

    }

    void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {

        switch (cur_slot) {

            case 1:
                // The count badge and its number are shown only while un_groups[0][50] is
                // positive.
                if (un_groups[0][50] > 0) {
                    switch (cur_slot_item) {
                        case 0:

                            renderSprite(o_i_cur, x, y);

                            break;

                        case 1: // TEXT

                            text_new_.setString(x, y, 1, "" + un_groups[0][50], -1);

                            break;
                    }
                }


                break;
            case 0:
                // Context_type 0 hides the button. When the menu is closed, o_i_cur is drawn; when
                // open, o_i_cur + context_type.
                if (context_type > 0)
                    renderSprite((context_menu_open ? context_type : 0) + o_i_cur, x, y);
                break;
            case 15:
                // Item 0 lands in slot 2, item 1 in slot 4, item 2 in slot 6. Items up to 3 stay
                // clear of the softkey slots 10 and 11.
                int i = cur_slot_item * 2 + 2;
                touch_coords[0][i] = x;
                touch_coords[1][i] = y;
                touch_coords[2][i] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i] = canv.arr_i_byte[4][o_i_cur];
                break;
            default:
                // In the touch layout there is no frame slot, so cur_slot is compared to menu_pos
                // directly.
                if (context_menu_open && cur_slot <= context_type + 1)
                    switch (cur_slot_item) {
                        case 0: // selection

                            if (cur_slot == menu_pos)
                                renderSprite(o_i_cur, x, y);

                            break;

                        case 1: // ELEM
                            renderElement(o_i_cur + (cur_slot == 2 ? context_moves_to_siege : 0), x, y);
                            break;


                        case 2: // TEXT
                            text_new_.setString(x, y, 0, "" + misc_data[misc_data_off[66] + cur_slot]
                                    , cur_slot == menu_pos ? 2 : 1);

                            break;
                    }


                break;
        }

    }

    void renderMinimap() {

        // The background goes into buffer 0 only when draw_back is not -1. Every frame copies
        // canv.buf_img[0] into buffer 1 before drawing the cursor on top.
        if (draw_back != -1) {
            buf_cur = 0;
            renderBackgroundMinimap();
        }
        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
        setClip(buf_g[buf_cur], minimap_x + (15 + dyn_dx), minimap_y + (10 + dyn_dy), minimap_w, minimap_h);

        // cursor frame
        renderSprite(2109,
                minimap_x + (minimap_cur_x - minimap_dx) *
                        minimap_scale - 200,
                minimap_y + (minimap_cur_y - minimap_dy) *
                        minimap_scale - 200);
        setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);

    }


    void renderBackgroundMinimap() {
        int x_from, x_to, y_from, y_to;
        short map_dyn;
        byte op;

        draw_back = 4;
        if (draw_back == 4) {


            renderDynamic(false);
            draw_back = 4;


            // The cursor is placed from the scroll position only once. Clearing the flag keeps
            // later user moves.
            if (minimap_set_cur) {
                minimap_cur_x = ai.scr_x + 8;
                minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
                minimap_set_cur = false;
            }

            // A map narrower than 440 px at this scale shrinks the minimap and disables scrolling.
            // Otherwise the offset is bounded by putInConstraints to 0 to map_w - 440/scale. For
            // example, map_w 150 and scale 4 give 55 cells per half width and an upper bound of
            // 40.
            if ((ai.map_w) * minimap_scale < 440) {
                minimap_w = (ai.map_w) * minimap_scale;
                minimap_dx = 0;
            } else {
                minimap_w = 440;
                minimap_dx = ai.putInConstraints(minimap_cur_x - (minimap_w / 2) / minimap_scale, 0, (ai.map_w) - minimap_w / minimap_scale);
            }


            if ((ai.map_h) * minimap_scale < MINIMAP_H) {
                minimap_h = (ai.map_h) * minimap_scale;
                minimap_dy = 0;
            } else {
                minimap_h = MINIMAP_H;
                minimap_dy = ai.putInConstraints(minimap_cur_y - (minimap_h / 2) / minimap_scale, 0, ((ai.map_h) - minimap_h / minimap_scale));
            }
            // The minimap is centred on a 480-wide screen and vertically on SSZ_H.
            minimap_x = (480 - minimap_w) / 2;
            minimap_y = (GreatCanvas.SSZ_H - minimap_h) / 2;


            // frame corners and borders
            renderSprite(2110, minimap_x - 90, minimap_y - 60);
            renderSprite(2111, minimap_x + minimap_w - 90, minimap_y - 60);
            renderSprite(2112, minimap_x + minimap_w - 90, minimap_y + minimap_h - 60);
            renderSprite(2113, minimap_x - 90, minimap_y + minimap_h - 60);
            for (int x = 0; x < minimap_w; x += 20)
                renderSprite(2114, minimap_x + x - 90, minimap_y - 60);
            for (int y = 0; y < minimap_h; y += 20)
                renderSprite(2115, minimap_x + minimap_w - 90, minimap_y + y - 60);
            for (int x = 0; x < minimap_w; x += 20)
                renderSprite(2116, minimap_x + x - 90, minimap_y + minimap_h - 60);
            for (int y = 0; y < minimap_h; y += 20)
                renderSprite(2117, minimap_x - 90, minimap_y + y - 60);

            buf_g[buf_cur].setColor(0x721);
            fillRect(buf_g[buf_cur], minimap_x + (15 + dyn_dx), minimap_y + (10 + dyn_dy), minimap_w, minimap_h);

        } else {
            buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 20 * 1, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 1, 0);
            buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
        }


        setClip(buf_g[buf_cur], minimap_x + (15 + dyn_dx), minimap_y + (10 + dyn_dy), minimap_w, minimap_h);

        // Draw_back 0, 1 and 3 narrow the redraw to a 20-px strip at the left, right or bottom
        // edge, and 2 to the top edge. Other values cover the whole area.
        x_from = (draw_back == 1 ? minimap_x + minimap_w - 20 : minimap_x);
        x_to = (draw_back == 0 ? minimap_x + 20 : minimap_x + minimap_w);
        y_from = (draw_back == 3 ? minimap_y + minimap_h - 20 : minimap_y);
        y_to = (draw_back == 2 ? minimap_y + 1 : minimap_y + minimap_h);

        // runs of equally coloured cells in a row are filled with one rectangle
        int x_pos = 0, c_type = -1, c_add = -1;
        int x_length = 0;
        for (int y = y_from; y < y_to; y += minimap_scale) {
            for (int x = x_from; x < x_to; x += minimap_scale) {
                // Map_dynamic is indexed [row][column]. The cell is the scroll offset plus pixel
                // distance / scale.
                map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx + (x - minimap_x) / minimap_scale];

                op = 0;

                if (canv.PORT_FOG < 2) {
                    // Fog bits pack 32 columns per int: [x >> 5][y], bit x & 31. For example,
                    // column 70 is int 2, bit 6. A clear dark_fog[0] bit sets the cell to -101.
                    if (((canv.dark_fog[0][minimap_dx + (x - minimap_x) / minimap_scale >> 5]
                            [minimap_dy + (y - minimap_y) / minimap_scale]
                            >> ((minimap_dx + (x - minimap_x) / minimap_scale)
                            & 0x1f)) & 1) == 0)
                        map_dyn = -101;
                    else if (((canv.dark_fog[1][minimap_dx + (x - minimap_x) / minimap_scale >> 5]
                            [minimap_dy + (y - minimap_y) / minimap_scale]
                            >> ((minimap_dx + (x - minimap_x) / minimap_scale)
                            & 0x1f)) & 1) == 0) {

                        // Under fog, values -1 to -100 turn into 0 unless bit 1 of un[6060 -
                        // map_dyn] is set.
                        if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) == 0)
                            map_dyn = 0;

                        // darker colour set for fogged cells
                        op = 3;

                    }
                }

                if (canv.PORT_FOG == 2 && ((canv.dark_fog_cast[minimap_dx + (x - minimap_x) / minimap_scale >> 5]
                        [minimap_dy + (y - minimap_y) / minimap_scale]
                        >> ((minimap_dx + (x - minimap_x) / minimap_scale)
                        & 0x1f)) & 1) == 0)
                    map_dyn = -101;

                int row;
                // The colour row is the first of 15 whose mish_data table 3 threshold is not below
                // map_dyn. If none matches, the cell draws nothing and the pending run is kept.
                for (row = 0; row < 15; row++) {
                    if (map_dyn > mish_data[mish_data_off[3] + row]) continue;
                    if (x >= x_to - minimap_scale) {
                        // The last column of a scan row flushes the pending run. A matching cell
                        // extends it; otherwise the run is drawn with its own colour before this
                        // cell is drawn alone.
                        if (c_type == misc_data[misc_data_off[79] + row] && c_add == op) {
                            x_length++;
                            fillRect(buf_g[buf_cur], (15 + dyn_dx) + x_pos, (10 + dyn_dy) + y, x_length * minimap_scale, minimap_scale);
                        } else {
                            fillRect(buf_g[buf_cur], (15 + dyn_dx) + x_pos, (10 + dyn_dy) + y, x_length * minimap_scale, minimap_scale);

                            // Tables op+73, op+74 and op+75 give the red, green and blue bytes, so
                            // op 3 selects tables 76 to 78. The & 0xff undoes the sign of stored
                            // bytes.
                            buf_g[buf_cur].setColor(misc_data[misc_data_off[op + 73] + row] & 0xff, misc_data[misc_data_off[op + 74] + row] & 0xff, misc_data[misc_data_off[op + 75] + row] & 0xff);
                            fillRect(buf_g[buf_cur], (15 + dyn_dx) + x, (10 + dyn_dy) + y, minimap_scale, minimap_scale);

                        }
                        x_length = 0;
                        c_type = -1;
                    } else {

                        // A run breaks when either the row's type from table 79 or the fog set op
                        // changes.
                        if (c_type == misc_data[misc_data_off[79] + row] && c_add == op)
                            x_length++;
                        else {
                            if (x_length > 0)
                                fillRect(buf_g[buf_cur], (15 + dyn_dx) + x_pos, (10 + dyn_dy) + y, x_length * minimap_scale, minimap_scale);
                            x_length = 1;
                            c_type = misc_data[misc_data_off[79] + row];
                            x_pos = x;
                            c_add = op;
                            buf_g[buf_cur].setColor(misc_data[misc_data_off[op + 73] + row] & 0xff, misc_data[misc_data_off[op + 74] + row] & 0xff, misc_data[misc_data_off[op + 75] + row] & 0xff);
                        }

                    }
                    break;
                }


            }

        }

        // grid overlay
        for (int y = y_from - (minimap_dy * minimap_scale) % 20; y < y_to; y += 20)
            for (int x = x_from - (minimap_dx * minimap_scale) % 20; x < x_to; x += 20)
                renderSprite(2118, x, y);
        setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);

        // -1 marks the background as current, so renderMinimap skips redrawing it.
        draw_back = -1;
    }


    void renderMenu() {
        int iMnuYShift;
        // The about-defence menu is drawn as menu 3. Menu_curr is restored at the end, and
        // iDefence counts the frames in between.
        if (menu_curr == MENU_HC_ABOUT_DEFENCE) {
            iDefence++;
            menu_curr = 3;
        } else
            iDefence = 0;


        // The background is rebuilt into buffer 0 only when draw_back asks for it. Buffer 1 is
        // recopied every frame.
        if (draw_back != -1) {
            buf_cur = 0;
            if (back_is_menu || (menu_curr == MENU_HC_QUESTION && bDialogWindowMenuBack)
                    || (menu_curr == MENU_HC_CUSTOM_MENU)
                    ) {

                buf_g[buf_cur].setClip(0, 0, 510, GreatCanvas.SSZ_H_BUF);
                buf_g[buf_cur].setColor(778);
                buf_g[buf_cur].fillRect(0, 0, 510, GreatCanvas.SSZ_H_BUF);
                renderSprite(2184, 0, 0);

            } else
                renderDynamic(false);
            draw_back = -1;
        }


        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);

        if (peru_tick >= 0) {
            if (peru_stage == 0)
                renderAnimation(295, 0, 0, peru_tick, -1);
            else {

                if (level_curr == 0)
                    renderSprite(2271, 0, 0);
            }

        }


        if (panel_anim >= 0)
            renderAnimation(panel_anim, 240, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        else {

            iMnuYShift = 0;

            // With the menu background, screen heights 208 and 180 push the panel down by 5 and 15
            // px.
            if (back_is_menu) {
                if (GreatCanvas.SSZ_H == 208)
                    iMnuYShift = 5;
                else if (GreatCanvas.SSZ_H == 180)
                    iMnuYShift = 15;
            }


            if (menu_curr == 12 || menu_curr == 9)
                renderObj(141, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
            else if (menu_curr == 62 || menu_curr == 16)
                renderObj(142, 240, GreatCanvas.SSZ_H / 2 + (GreatCanvas.SSZ_H == 208 && back_is_menu ? 5 : (GreatCanvas.SSZ_H == 180 && back_is_menu ? 15 : 0)), 1, 0);
            else if (menu_curr == 18)
                renderObj(140, 240, GreatCanvas.SSZ_H / 2, 1, 0);
            else if (menu_curr == 8)
                renderObj(143, 240, GreatCanvas.SSZ_H / 2, 1, 0);
            else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0) {
                panel_is_text = true;
                renderObj(139, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
            } else {
                panel_is_text = false;

                renderObj(139, 240, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);


                // selection marker
                renderSprite(1926 + 10, 150
                        , menu_y
                        + (menu_pos - menu_first_line) * MENU_INTERVAL

                        + MENU_INTERVAL / 2 * menu_ddir + 8 - 0 - 60
                );

            }


        }

        // The bottom object 144 is skipped while the about-defence menu is shown.
        if (iDefence > 0)
            menu_curr = MENU_HC_ABOUT_DEFENCE;
        else
            renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);

    }

    /**
     * The footprint spans canv.arr_i_byte[18][bu_type] columns and [19] rows from (x, y), with no
     * bounds check. Any occupied cell fails the test. So does any unexplored or fogged cell: both
     * dark_fog bits must be set when PORT_FOG < 2, and the dark_fog_cast bit when PORT_FOG is 2.
     */
    boolean checkTerritory(int x, int y, int bu_type) {
        for (int y1 = y; y1 < y + canv.arr_i_byte[19][bu_type]; y1++)
            for (int x1 = x; x1 < x + canv.arr_i_byte[18][bu_type]; x1++) {
                if (map_dynamic[y1][x1] != 0
                        || canv.PORT_FOG < 2 && (((canv.dark_fog[0][x1 >> 5][y1] >> (x1 & 0x1f)) & 1) == 0
                        || ((canv.dark_fog[1][x1 >> 5][y1] >> (x1 & 0x1f)) & 1) == 0)
                        || canv.PORT_FOG == 2 && ((canv.dark_fog_cast[x1 >> 5][y1] >> (x1 & 0x1f)) & 1) == 0) return false;
            }

        // A free footprint still fails unless is_cur_bu_set is true.
        return is_cur_bu_set;
    }
}
