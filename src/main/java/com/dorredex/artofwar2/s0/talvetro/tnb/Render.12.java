package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

/**
 * Draws each panel slot from the slot number, the item within the slot, an element id and a
 * position. Some slots only record layout or touch areas in touch_coords.
 */
public class Render {

    public static String strHCCustomMenuHeader;
    public static String[] mnuHCCustomMenu;

    static final byte MENU_HC_CUSTOM_MENU;
    static byte MENU_INTERVAL;

    DrawText text_new_;
    GreatCanvas canv;
    private Graphics[] buf_g;
    
    private byte[] misc_data;
    private short[] misc_data_off;
    
    byte[] 
        red_flash_tick = new byte[16],
        map_get = new byte[100]
    ;

    int[][] touch_coords;
    String[][] map_info;

    int
        text_x, text_y, text_w, text_h, text_curr,
        menu_curr, menu_count, menu_first_line, menu_on_screen_count, menu_pos, menu_pos_w, menu_y
    ;
    byte buf_cur;
    int
        game_type_curr,
        level_curr
    ;

    byte
        peru_stage, peru_tick
    ;

    boolean
        text_to_built
    ;

    private int iHCMenuMoreGamesPos, iHCMenuTellAFriendPos, iHCMenuAchievementsPos, iCurrentMenuWidth;
    private String strCurrentDownloadedLevelName, strCurrentMenuItem;

    byte
        dialog_pos, dialog_tick, dialog_curr
    ;
    boolean
        menu_to_built;
    int
        menu_ddir;

    String balance_curr;

    void renderPanelMenu(int slot_cur, int cur_slot_item, int o_cur, int xSlot, int ySlot) {

        switch(slot_cur) {
        case 0:
            // A negative header id means this menu draws no header text or icon here.
            if(misc_data[misc_data_off[82]+menu_curr] >= (byte) 0)
                switch(cur_slot_item) {
                case 0:
                    if (this.menu_curr == MENU_HC_CUSTOM_MENU) {
                        if (strHCCustomMenuHeader != null) {
                            text_new_.setString(xSlot, ySlot, 1, strHCCustomMenuHeader, -1);
                        }
                    } else if (menu_curr == 1)
                        text_new_.setFixedStringHC(xSlot, ySlot, 1, 51);
                    else text_new_.setFixedString(xSlot, ySlot, 1, misc_data[misc_data_off[82]+menu_curr]);
                    break;

                case 1:
                    renderSprite(o_cur, xSlot, ySlot);
                    break;
                }
            break;

        case 1:
            if(menu_to_built) {
                if (this.menu_curr == MENU_HC_CUSTOM_MENU) {
                    if (strHCCustomMenuHeader != null) {
                        text_y = ySlot;
                    }
                }
                // The text area starts at the header's item 1 when the menu has a header id, and
                // at item 0 when it has none.
                if((misc_data[misc_data_off[82]+menu_curr] >= (byte) 0 && cur_slot_item == 1)
                    || (misc_data[misc_data_off[82]+menu_curr] < (byte) 0 && cur_slot_item == 0))
                        text_y = ySlot;
            }
            break;

        case 2: {
            if(menu_to_built) {
                text_h = ySlot - text_y;
                // When the two productivity bounds are equal, menu 11 keeps only its first entry,
                // the one tied to the sound setting below.
                if ((canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY) && (menu_curr == 11)) menu_count = 1;
                else if (menu_curr == MENU_HC_CUSTOM_MENU) menu_count = mnuHCCustomMenu.length;
                else {
                    // Table 81 holds each menu's start offset, so the count is the next menu's
                    // start minus this one's; it needs an entry at menu_curr+1.
                    menu_count = misc_data[misc_data_off[81]+menu_curr+1] - misc_data[misc_data_off[81]+menu_curr];
                    if (this.menu_curr == 0) {
                        // Menu 0 lists one standard entry fewer. Extras are inserted from row 2 in
                        // the order more games, tell a friend, achievements, and each extra that
                        // is present pushes the next one down a row.
                        menu_count--;
                        int pos_plus = 0;
                        if (Porting.strWapUrl != null) {
                            menu_count++;
                            iHCMenuMoreGamesPos = 2 + pos_plus;
                            pos_plus++;
                        }
                        if (Porting.strTellAFriendSMSText != null) {
                            iHCMenuTellAFriendPos = 2 + pos_plus;
                            menu_count++;
                            pos_plus++;
                        }
                        if (YourCraft.enabled()) {
                            menu_count++;
                            iHCMenuAchievementsPos = 2 + pos_plus;
                        }
                    }
                }

                // Block height: with MENU_INTERVAL 20 and 4 rows it is 75. In a 115 high area the
                // block is centered at text_y + 20 + 2. A taller block starts at the top and shows
                // only text_h / MENU_INTERVAL rows.
                menu_y = menu_count*MENU_INTERVAL - 5;
                if(menu_y > text_h) {
                    menu_y = text_y + 2;
                    menu_on_screen_count = text_h / MENU_INTERVAL;
                } else {
                    menu_y = text_y + ((text_h - menu_y) / 2) + 2;
                    menu_on_screen_count = menu_count;
                }

                // Keeps the selection in range and the visible window inside the list; the window
                // never starts below 0.
                if(menu_pos >= menu_count) menu_pos = 0;

                if(menu_first_line > menu_pos) menu_first_line = menu_pos;
                if(menu_first_line + menu_on_screen_count > menu_count) menu_first_line = Math.max(0, menu_count - menu_on_screen_count);
                this.menu_to_built = false;
            }

            // std_mnu_num counts the standard entries already drawn; a standard entry's index is
            // menu_first_line + std_mnu_num, so it starts negative by the number of extra entries
            // scrolled above the window.
            int cur_std_mnu_txt, shift, std_mnu_num = 0, cur_mnu_pos = 0;
            byte menu_dy = (byte) 0;
            int cur_mnu_y;

            // extra main menu entries above the first visible line shift the standard item index
            if (this.menu_curr == 0) {
                if ((Porting.strWapUrl != null) && (this.menu_first_line > this.iHCMenuMoreGamesPos)) std_mnu_num--;
                if ((Porting.strTellAFriendSMSText != null) && (this.menu_first_line > this.iHCMenuTellAFriendPos)) std_mnu_num--;
                if ((YourCraft.enabled()) && (this.menu_first_line > this.iHCMenuAchievementsPos)) std_mnu_num--;
            }

            for(int i = 0; i < menu_on_screen_count; i++) {
                cur_mnu_y = menu_y + cur_mnu_pos*MENU_INTERVAL - menu_dy;
                shift = 0;
                if(menu_ddir != 0) {
                    // While scrolling, the rows of the new and the previous selection (menu_pos +
                    // menu_ddir) are moved by menu_ddir.
                    if(menu_pos == menu_first_line + cur_mnu_pos
                            || menu_pos + menu_ddir == menu_first_line + cur_mnu_pos) {
                        shift = menu_ddir;
                    }
                }
                cur_mnu_y -= shift;
                if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos) {
                    text_new_.setFixedString(120, cur_mnu_y, 1, 4);
                    if (menu_first_line + cur_mnu_pos == menu_pos) {
                        iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
                    }
                } else if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos) {
                    text_new_.setFixedStringHC(120, cur_mnu_y, 1, 0);
                    if (menu_first_line + cur_mnu_pos == menu_pos) {
                        iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
                    }
                }
                else if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos) {
                    text_new_.setFixedStringHC(120, cur_mnu_y, 1, 35);
                    if (menu_first_line + cur_mnu_pos == menu_pos) {
                        iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
                    }
                }
                else {
                    // In menu 0 one standard entry was left out of menu_count, so the last row
                    // steps over it and shows the standard entry that follows it.
                    if (menu_curr == 0 && (menu_first_line + i == (this.menu_count - 1))) std_mnu_num++;
                    strCurrentMenuItem = null;
                    cur_std_mnu_txt = -1;
                    if (menu_curr == MENU_HC_CUSTOM_MENU) {
                        strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
                    } else {
                        // In menu 11 the text id gets an offset: the first entry adds 1 while
                        // sound is on, the others add canv.PRODUCTIVITY, so the table holds the
                        // base id of each label.
                        cur_std_mnu_txt = misc_data[misc_data_off[80]+misc_data[misc_data_off[81]+menu_curr]+std_mnu_num+menu_first_line]
                            + (menu_curr == 11 ? std_mnu_num == 0 ? SoundManager.SoundIsOn ? (byte) 1 : (byte) 0 : canv.PRODUCTIVITY : (byte) 0);
                    }

                    if (strCurrentMenuItem != null) {
                        text_new_.setString(120, cur_mnu_y, 1, strCurrentMenuItem, -1);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
                        }
                        strCurrentMenuItem = null;
                    } else if (cur_std_mnu_txt > -1) {
                        text_new_.setFixedString(120, cur_mnu_y, 1, cur_std_mnu_txt);
                        if (menu_first_line + cur_mnu_pos == menu_pos) {
                            iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
                        }
                    }
                    std_mnu_num++;
                }

                if(menu_first_line + cur_mnu_pos == menu_pos) {
                    if(menu_ddir != 0) {
                        // While moving, the highlight width goes halfway toward the new text
                        // width, so 100 and 60 give 80; it is capped at 139.
                        menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
                    } else menu_pos_w = iCurrentMenuWidth;
                    if(menu_pos_w > 139) menu_pos_w = 139;
                }
                cur_mnu_pos++;
            }
            break;
        }

        case 3:
            // The down arrow hides only when the last rows are on screen and the last entry is
            // selected.
            if(menu_first_line + menu_on_screen_count >= menu_count && menu_pos >= menu_count - 1) break;
            if(cur_slot_item == 0)
                renderElement(o_cur, xSlot, ySlot);
            else if(red_flash_tick[13] >= 0)
                renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[13], -1);
            break;

        case 4:
            // The up arrow hides only at the top with the first entry selected.
            if(menu_first_line <= 0 && menu_pos <= 0) break;
            if(cur_slot_item == 0)
                renderElement(o_cur, xSlot, ySlot);
            else if(red_flash_tick[12] >= 0)
                renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[12], -1);
            break;

        case 15: {
            int shift = cur_slot_item == 0 ? 8 : 2;
            touch_coords[0][shift] = xSlot;
            touch_coords[1][shift] = ySlot;
            // In touch_coords, row 0 holds x, row 1 holds y, and rows 2 and 3 are copied from
            // canv.arr_i_byte rows 3 and 4. Item 0 uses column 8, the others column 2.
            touch_coords[2][shift] = canv.arr_i_byte[3][o_cur];
            touch_coords[3][shift] = canv.arr_i_byte[4][o_cur];
            break;
        }
        }
    }

    void renderPanelDialog(int slot_cur, int cur_slot_item, int o_cur, int xSlot, int ySlot) {

        // Table 139 gives each dialog's start in table 141, and dialog_pos picks the line; the id
        // then offsets sprites and strings below.
        byte text_id = misc_data[misc_data_off[141]+misc_data[misc_data_off[139]+dialog_curr]+dialog_pos];
        switch(slot_cur) {
        case 0:
            // dialog_tick 0 shows the still sprite. A negative tick plays item 1 at frame
            // -dialog_tick-1, so -1 gives frame 0. A tick above 1 plays item 2 at frame
            // dialog_tick-1. A tick of 1 draws nothing.
            if(dialog_tick == 0 && cur_slot_item == 0)
                renderSprite(o_cur + text_id, xSlot, ySlot);
            else if(dialog_tick < 0 && cur_slot_item == 1)
                renderAnimation(o_cur + text_id, xSlot, ySlot, -dialog_tick - 1, -1);
            else if(dialog_tick > 1 && cur_slot_item == 2)
                renderAnimation(o_cur + text_id, xSlot, ySlot, dialog_tick - 1, -1);
            break;

        case 1:
            // Slot 1 must come before slot 2, because slot 2 turns the corner stored here into
            // width and height.
            if(text_to_built) {
                text_x = xSlot; text_y = ySlot;
            }
            break;

        case 2:
            if(text_to_built) {
                text_w = xSlot - text_x; text_h = ySlot - text_y;
                // The text index is built once per new text; later calls only redraw it into the
                // current buffer.
                text_new_.buildIndex(text_x, text_y, text_w, text_h, 2, text_curr, 0);
                text_to_built = false;
            }
            text_new_.renderRawtext(buf_g[buf_cur]);
            break;

        case 3:
            if(!text_new_.txt_end) {
                if(cur_slot_item == 0)
                    renderElement(o_cur, xSlot, ySlot);
                else if(red_flash_tick[13] >= 0)
                    renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[13], -1);
            }
            break;

        case 4:
            if(!text_new_.txt_start) {
                if(cur_slot_item == 0)
                    renderElement(o_cur, xSlot, ySlot);
                else if(red_flash_tick[12] >= 0)
                    renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[12], -1);
            }
            break;

        case 5:
            // Each dialog id picks one of three consecutive string groups; the default font shifts
            // the first up 1 and the third down 4.
            text_new_.setFixedString(xSlot, ImageFont.defaultFont ? ySlot-1 : ySlot, 0, text_id+97);
            break;

        case 6:
            text_new_.setFixedString(xSlot, ySlot, 0, text_id+101);
            break;

        case 7:
            text_new_.setFixedString(xSlot, ImageFont.defaultFont ? ySlot+4 : ySlot, 0, text_id+105);
            break;

        case 15: {
            int shift = cur_slot_item == 0 ? 8 : 2;
            touch_coords[0][shift] = xSlot;
            touch_coords[1][shift] = ySlot;
            touch_coords[2][shift] = canv.arr_i_byte[3][o_cur];
            touch_coords[3][shift] = canv.arr_i_byte[4][o_cur];
            break;
        }
        }
    }

    void renderPanelStat(int CUR_slot, int CUR_slot_item, int O_CUR, int xSlot, int ySlot) {
        // slot 6 is drawn only outside menu 12, all other slots only inside it
        switch(CUR_slot) {
        case 6:
            if(menu_curr == 12) return;
            break;

        default:
            if(menu_curr != 12) return;
        }

        switch (CUR_slot) {
        case 0: {
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 0, 109);
                break;

            case 1:
                // One tick counts as 100 ms, so 36610 ticks are 3,661,000 ms, shown as 01:01:01.
                // Hours are not wrapped at 24.
                int seconds = (canv.global_tick * 100 / 1000) % 60;
                int minutes = (canv.global_tick * 100 / 60000) % 60;
                int hours = (canv.global_tick * 100 / 3600000);
                text_new_.setString(xSlot, ySlot, 2, (hours < 10 ? "0" : "") + hours + (minutes < 10 ? ":0" : ":") + minutes + (seconds < 10 ? ":0" : ":") + seconds, -1);
                break;

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if(menu_curr == 12) renderSprite(O_CUR, xSlot, ySlot);
                break;
            }
        } break;

        case 1:
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 1, 110);
                break;

            case 1:
                text_new_.setString(xSlot, ySlot, 0, ""+(int)canv.clan_stat[canv.own_clan][5], -1);
                break;
            } break;

        case 2:
            text_new_.setString(xSlot, ySlot, 2, ""+(int)canv.clan_stat[canv.own_clan][6], -1);
            break;

        case 3:
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 1, 111);
                break;

            case 1:
                text_new_.setString(xSlot, ySlot, 0, ""+(int)canv.clan_stat[canv.own_clan][7], -1);
                break;
            } break;

        case 4:
            text_new_.setString(xSlot, ySlot, 2, ""+(int)canv.clan_stat[canv.own_clan][8], -1);
            break;

        case 5:
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 0, 112);
                break;

            case 1:
                text_new_.setString(xSlot, ySlot, 2, ""+(int)canv.clan_stat[canv.own_clan][9], -1);
                break;
            } break;

        case 6:
            switch (CUR_slot_item) {
            case 0:
                // Game type 0 uses level_curr+79 for the title; every other game type uses id 86.
                text_new_.setFixedString(xSlot, ySlot, 1, (game_type_curr == 0 ? level_curr : 7) + 79);
                break;

            case 1:
                if (ImageFont.defaultFont) ySlot += 5;
                // Levels 0 to 6 have built-in names. Later levels show the downloaded name, or
                // nothing when it is null.
                if(level_curr <= 6) {
                    text_new_.setFixedString(xSlot, ySlot, 1, level_curr + 87);
                } else {
                    if(strCurrentDownloadedLevelName != null) text_new_.setString(xSlot, ySlot, 1, strCurrentDownloadedLevelName, -1);
                }
                break;
            } break;

        case 7:
            switch (CUR_slot_item) {
            case 0:
                text_new_.setFixedString(xSlot, ySlot, 0, 113);
                break;

            case 1:
                // Shows stat column 10 for game type 0 and column 9 otherwise.
                text_new_.setString(xSlot, ySlot, 2, ""+canv.clan_stat[canv.own_clan][game_type_curr == 0 ? 10 : 9], -1);
                break;
            } break;
        }
    }

    void renderPanelMission(int CUR_slot, int CUR_slot_item, int O_CUR, int xSlot, int ySlot) {
        switch (CUR_slot) {
        case 0:
            switch(CUR_slot_item) {
            case 0:
                renderSprite(O_CUR, xSlot, ySlot);
                break;

            case 1:
                // Stages 1 to 3 play animations 295 to 297 and stage 4 plays a per-level animation
                // from 298; any other stage draws nothing.
                switch(peru_stage) {
                case 1:
                case 2:
                case 3:
                    renderAnimation(peru_stage - 1 + 295, xSlot, ySlot, peru_tick, -1);
                    break;

                 case 4:
                    renderAnimation(level_curr + 298, xSlot, ySlot, peru_tick, -1);
                    break;
                }
                break;
            }
            break;
        }
        if(CUR_slot == 15) {
            // Touch columns: item 0 uses 4, item 1 uses 6, and any other item uses 5.
            int i;
            switch(CUR_slot_item) {
            case 0:
                i = 4;
                break;

            case 1:
                i = 6;
                break;

            default:
                i = 5;
                break;
            }
            touch_coords[0][i] = xSlot;
            touch_coords[1][i] = ySlot;
            touch_coords[2][i] = canv.arr_i_byte[3][O_CUR];
            touch_coords[3][i] = canv.arr_i_byte[4][O_CUR];
        }
    }

    void renderPanelMaps(int slot_cur, int cur_slot_item, int o_cur, int xSlot, int ySlot) {
        int shift;
        switch(slot_cur) {
        case 0:
            text_new_.setString(xSlot, ySlot, 1, balance_curr, -1);
            break;

        case 1:
        case 2:
        case 3:
            // Rows 1 to 3 show entries menu_first_line to menu_first_line+2; rows past menu_count
            // stay empty.
            if(menu_count < slot_cur) break;
            switch(cur_slot_item) {
            case 0:
                if(menu_pos == menu_first_line + slot_cur - 1)
                    renderSprite(o_cur, xSlot, ySlot);
                break;

            case 1:
            case 2:
            case 3:
                // This test must come first: map_get 1 replaces the third column with ">", and any
                // other nonzero value hides that column.
                if ((cur_slot_item == 3) && (map_get[menu_first_line + slot_cur - 1] == 1)) {
                    text_new_.setString(xSlot, ySlot, 2, ">", 0);
                    break;
                }
                if ((cur_slot_item == 3) && (map_get[menu_first_line + slot_cur - 1] != 0)) break;
                shift = 2;
                if(cur_slot_item == 1) shift = 1;
                else if(cur_slot_item == 2) shift = 0;
                text_new_.setString(xSlot, ySlot, shift, map_info[cur_slot_item - 1][menu_first_line + slot_cur - 1], -1);
                break;

            case 4:
                // A map_get of 2 or more also draws a marker sprite.
                if(map_get[menu_first_line + slot_cur - 1] >= 2)
                    renderSprite(o_cur, xSlot, ySlot);
                break;
            }
            break;

        case 4:
            // The down arrow shows while entries remain below the window, the up arrow while the
            // window is scrolled.
            if(menu_first_line + menu_on_screen_count >= menu_count) break;
            if(cur_slot_item == 0)
                renderElement(o_cur, xSlot, ySlot);
            else if(red_flash_tick[13] >= 0)
                renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[13], -1);
            break;

        case 5:
            if(menu_first_line <= 0) break;
            if(cur_slot_item == 0)
                renderElement(o_cur, xSlot, ySlot);
            else if(red_flash_tick[12] >= 0)
                renderAnimation(o_cur, xSlot, ySlot, red_flash_tick[12], -1);
            break;

        case 15:
            // Touch columns per item: 0 uses 8, 1 uses 2, 2 uses 1, 3 uses 3, and any other item
            // uses 7.
            if(cur_slot_item == 0)
                shift = 8;
            else if(cur_slot_item == 1)
                shift = 2;
            else if(cur_slot_item == 2)
                shift = 1;
            else if(cur_slot_item == 3)
                shift = 3;
            else shift = 7;
            touch_coords[0][shift] = xSlot;
            touch_coords[1][shift] = ySlot;
            // Masked to 0..255; row 4 is copied unmasked.
            touch_coords[2][shift] = canv.arr_i_byte[3][o_cur]&255;
            touch_coords[3][shift] = canv.arr_i_byte[4][o_cur];
            break;
        }
    }

}
