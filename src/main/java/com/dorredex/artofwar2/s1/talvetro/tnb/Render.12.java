package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {
    
    static final byte MENU_HC_CUSTOM_MENU;
    
    public static String[] mnuHCCustomMenu;
    public static String strHCCustomMenuHeader = null;
    
    private int iCurrentMenuWidth = 0;
    int menu_pos_w;
    boolean menu_to_built;
    int menu_first_line;
    int menu_on_screen_count;
    int menu_y;
    int menu_ddir;
    int menu_count;
    int menu_pos;
    int menu_curr;
    static byte MENU_INTERVAL;
    
    DrawText text_new_;
    boolean text_to_built;
    int text_x;
    int text_y;
    int text_w;
    int text_h;
    int text_curr;

    byte dialog_curr;
    byte dialog_tick;
    byte dialog_pos;
    byte peru_stage;
    byte peru_tick;

    byte[] red_flash_tick = new byte[16];
    
    byte[] map_get = new byte[100];

    String[][] map_info;
    
    String balance_curr;
    
    private int iHCMenuTellAFriendPos;
    private int iHCMenuMoreGamesPos;
    private int iHCMenuAchievementsPos;
    private String strCurrentMenuItem = null; 
    
    private String strCurrentDownloadedLevelName = null;
    

    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private Graphics[] buf_g;
    byte buf_cur;
    int level_curr;
    int game_type_curr;
    int[][] touch_coords;

    void renderPanelMenu(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        switch (cur_slot) {
            case 0:  //header
                 // A negative header id means the menu has no header.
                 if (misc_data[misc_data_off[82] + menu_curr] >= 0) {
                         switch (cur_slot_item) {
                                 case 0:
                                         if (menu_curr == MENU_HC_CUSTOM_MENU)
                                         {
                                                 if (strHCCustomMenuHeader != null)
                                                         text_new_.setString(x, y, 1, strHCCustomMenuHeader, -1);
                                         }
                                         else if (menu_curr == 1)
                                                 text_new_.setFixedStringHC(x, y, 1, 51);
                                         else
                                                 text_new_.setFixedString(x, y, 1, misc_data[misc_data_off[82] + menu_curr]);
                                         break;
                                 case 1:
                                         renderSprite(o_i_cur, x, y);
                                         break;
                         }
                 }
                 break;
            case 1:  //menu
                 if (menu_to_built) {
                         // A custom menu takes this y whenever it has a header string. The check
                         // below may still replace it.
                         if (menu_curr == MENU_HC_CUSTOM_MENU)
                                 if (strHCCustomMenuHeader != null)
                                         this.text_y = y;
                         // With a header, the text area starts at item 1 of this slot. Without
                         // one, it starts at item 0.
                         if (misc_data[misc_data_off[82] + menu_curr] >= 0 && cur_slot_item == 1
                                         || misc_data[misc_data_off[82] + menu_curr] < 0 && cur_slot_item == 0) {
                                 this.text_y = y;
                         }
                 }
                 break;
            case 2: {
                        if (menu_to_built) {
                            // Slot 1 must have set text_y before slot 2 is reached, because the
                            // height is measured between them.
                            this.text_h = y - this.text_y;
                            // When productivity has a single value, menu 11 shows only its first
                            // row.
                            if (canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY && menu_curr == 11)
                                menu_count = 1;
                            else if (menu_curr == MENU_HC_CUSTOM_MENU)
                                menu_count = mnuHCCustomMenu.length;
                            else {
                                    // Table 81 holds the start offset of each menu's items. The
                                    // next menu's start marks this one's end. For example, offsets
                                    // 5 and 9 give 4 items.
                                    menu_count = misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr];
                                    if (menu_curr == 0)
                                    {
                                            // the main menu gets optional extra entries after the first two items
                                            --menu_count;
                                            int pos_plus = 0;
                                            if (Porting.strWapUrl != null)
                                            {
                                                    ++menu_count;
                                                    iHCMenuMoreGamesPos = 2;
                                                    ++pos_plus;
                                            }
                                            if (Porting.strTellAFriendSMSText != null)
                                            {
                                                    iHCMenuTellAFriendPos = 2 + pos_plus;
                                                    ++menu_count;
                                                    ++pos_plus;
                                            }
                                            if (YourCraft.enabled())
                                            {
                                                    ++menu_count;
                                                    iHCMenuAchievementsPos = 2 + pos_plus;
                                            }
                                    }
                                    
                            }

                            // This is the list height. If it is taller than the text area, the
                            // list starts at the top and only text_h / MENU_INTERVAL rows show.
                            // Otherwise it is centred. For example, with interval 20, 4 items and
                            // text_h 100, the height is 75 and menu_y is text_y + 14.
                            menu_y = menu_count * MENU_INTERVAL - 5;
                            if (menu_y > this.text_h) {
                                menu_y = this.text_y + 2;
                                menu_on_screen_count = text_h / MENU_INTERVAL;
                            } else {
                                menu_y = this.text_y + (text_h - menu_y) / 2 + 2;
                                menu_on_screen_count = menu_count;
                            }
                            // Keep the selection in range and keep the visible window around it
                            // without running past the end of the list.
                            if (menu_pos >= menu_count)
                                menu_pos = 0;
                            if (menu_first_line > menu_pos)
                                menu_first_line = menu_pos;
                            if (menu_first_line + menu_on_screen_count > menu_count)
                                menu_first_line = Math.max(0, menu_count - menu_on_screen_count);
                            // Layout is computed once per build request, and it needs slot 1's
                            // text_y from the same pass.
                            menu_to_built = false;
                        }
                        byte menu_dy = 0;
                        // For the main menu this starts negative, by the number of extra entries
                        // above the first visible line. Adding menu_first_line then gives the
                        // table index of the first standard row. For example, with extras at rows
                        // 2 and 3 and menu_first_line 5, it starts at -2, so row 5 reads table
                        // entry 3.
                        int std_mnu_num = 0; // offset into the standard items, skipping extra entries above the first line
                        if (menu_curr == 0)
                        {
                                if (Porting.strWapUrl != null)
                                        if (menu_first_line > iHCMenuMoreGamesPos)
                                                --std_mnu_num;
                                if (Porting.strTellAFriendSMSText != null)
                                        if (menu_first_line > iHCMenuTellAFriendPos)
                                                --std_mnu_num;
                                if (YourCraft.enabled())
                                        if (menu_first_line > iHCMenuAchievementsPos)
                                                --std_mnu_num;
                        }
                        int cur_mnu_pos = 0;
                        // Rows are laid out MENU_INTERVAL apart from menu_y.
                        for (int i = 0; i < menu_on_screen_count; ++i) {
                                int i1 = menu_y + MENU_INTERVAL * cur_mnu_pos - menu_dy;
                                int menu_ddir = 0;
                                // Only the selected row and the row it is moving from or to are
                                // offset while the move animates. The local menu_ddir shadows the
                                // field.
                                if (this.menu_ddir != 0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + this.menu_ddir == menu_first_line + cur_mnu_pos))
                                    menu_ddir = this.menu_ddir;
                                int cur_mnu_y = i1 - menu_ddir;
                                if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos)
                                {
                                        text_new_.setFixedString(240, cur_mnu_y, 1, 4);
                                        if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                            this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
        
                                }
                                else if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos)
                                {
                                        text_new_.setFixedStringHC(240, cur_mnu_y, 1, 0);
                                        if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                            this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
                                }
                                else if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos)
                                {
                                        text_new_.setFixedStringHC(240, cur_mnu_y, 1, 35);
                                        if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                            this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
        
                                }
                                else
                                {
                                    // The main menu's count was reduced by one, so the last row
                                    // skips one table entry and reads the entry after it.
                                    if (menu_curr == 0 && menu_first_line + i == menu_count - 1)
                                        ++std_mnu_num;
                                    int cur_std_mnu_txt = -1;
                                    // This is reset for each row so that a standard row never
                                    // reuses the previous custom string.
                                    strCurrentMenuItem = null;
                                    if (menu_curr == MENU_HC_CUSTOM_MENU)
                                        strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
                                    else
                                        cur_std_mnu_txt = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + std_mnu_num + menu_first_line] + (menu_curr == 11 ? std_mnu_num == 0 ? SoundManager.SoundIsOn ? (byte) 1 : (byte) 0 : canv.PRODUCTIVITY : (byte) 0);
                                    
                                    // custom menus supply plain strings instead of text ids
                                    if (strCurrentMenuItem != null)
                                    {
                                            this.text_new_.setString(240, cur_mnu_y, 1, strCurrentMenuItem, -1);
                                            if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                                this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
                                            strCurrentMenuItem = null;
                                    }
                                    else if (cur_std_mnu_txt > -1)
                                    {
                                        this.text_new_.setFixedString(240, cur_mnu_y, 1, cur_std_mnu_txt);
                                        if (menu_first_line + cur_mnu_pos == this.menu_pos)
                                            this.iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
                                    }
                                    ++std_mnu_num;
                                }
                                // While moving, the highlight width eases halfway toward the new
                                // item's width. It is capped at 139.
                                if (menu_first_line + cur_mnu_pos == this.menu_pos) {
                                    if (this.menu_ddir != 0)
                                        menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
                                    else
                                        menu_pos_w = iCurrentMenuWidth;
                                    if (menu_pos_w > 139)
                                        menu_pos_w = 139;
                                }
                                ++cur_mnu_pos;
                            }
                }
            break;
            case 3:
                      /*menu*/
                     if (menu_first_line + menu_on_screen_count < menu_count || menu_pos < menu_count - 1)
                         if (cur_slot_item == 0) {
                               renderElement(o_i_cur, x, y);
                         } else {
                            // A negative tick means the flash animation is off, so only the static
                            // element is drawn.
                            if (red_flash_tick[13] >= 0)
                               renderAnimation(o_i_cur, x, y, (int) red_flash_tick[13], -1);
                         }
                     break;
            case 4:
                           /*menu*/
                          if (menu_first_line > 0 || menu_pos > 0)
                               if (cur_slot_item == 0) {
                                     renderElement(o_i_cur, x, y);
                               } else {
                                 if (red_flash_tick[12] >= 0)
                                         renderAnimation(o_i_cur, x, y, (int) red_flash_tick[12], -1);
                                    }
                          break;
                          
            case 15:
                    {
                        // Item 0 fills touch slot 8 and any other item fills slot 2. Each slot
                        // stores x, y and the values from arr_i_byte rows 3 and 4.
                        int i1 = (cur_slot_item == 0) ? 8 : 2;
                        touch_coords[0][i1] = x;
                        touch_coords[1][i1] = y;
                        touch_coords[2][i1] = canv.arr_i_byte[3][o_i_cur];
                        touch_coords[3][i1] = canv.arr_i_byte[4][o_i_cur];
                    }
                    break;
        }
    }

    void renderPanelDialog(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        // Table 139 gives each dialog's start in table 141, and dialog_pos steps through its
        // speakers.
        byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos];
        switch (cur_slot) {
            case 0:  //portrait
                 // Tick 0 draws the still portrait. Negative ticks play item 1 from frame -tick -
                 // 1, so -1 gives frame 0. Ticks above 1 play item 2 from frame tick - 1. Tick 1
                 // draws nothing.
                 if (dialog_tick == 0 && cur_slot_item == 0) {
                         renderSprite(o_i_cur + dia_speaker, x, y);
                 } else if (dialog_tick < 0 && cur_slot_item == 1) {
                         renderAnimation(o_i_cur + dia_speaker, x, y, -dialog_tick - 1, -1);
                 } else if (dialog_tick > 1 && cur_slot_item == 2) {
                         renderAnimation(o_i_cur + dia_speaker, x, y, dialog_tick - 1, -1);
                 }
                 break;
            case 1:  //text
                 if (text_to_built) {
                         this.text_x = x;
                         this.text_y = y;
                 }
                 break;
            case 2://text
                 if (text_to_built) {
                         this.text_w = x - this.text_x;
                         this.text_h = y - this.text_y;
                         // The text is wrapped once into the box between slot 1 and slot 2. It is
                         // then drawn every frame from that index.
                         this.text_new_.buildIndex(this.text_x, this.text_y, this.text_w, this.text_h, 2, this.text_curr, 0);
                         this.text_to_built = false;
                 }
                 // This draws into the back buffer currently selected by buf_cur.
                 this.text_new_.renderRawtext(this.buf_g[this.buf_cur]);
                 break;
            case 3:
                    /*dialog*/
                    if (!this.text_new_.txt_end)
                          if (cur_slot_item == 0) {
                                renderElement(o_i_cur, x, y);
                          } else {
                            if (this.red_flash_tick[13] >= 0)
                                  renderAnimation(o_i_cur, x, y, this.red_flash_tick[13], -1);
                          }
                    break;
            case 4:
                    /*dialog*/
                    if (!this.text_new_.txt_start)
                           if (cur_slot_item == 0) {
                                 renderElement(o_i_cur, x, y);
                           } else {
                            if (red_flash_tick[12] >= 0)
                                  renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                       }
                    break;
            case 5:
                 // Speaker text ids come in blocks 4 apart (97, 101, 105), indexed by dia_speaker.
                 // The y nudges apply only to the default font.
                 this.text_new_.setFixedString(x, ImageFont.defaultFont ? y - 1 : y, 0, dia_speaker + 97);
               break;
            case 6:
                       this.text_new_.setFixedString(x, y, 0, dia_speaker + 101);
                     break;
            case 7:
                   this.text_new_.setFixedString(x, ImageFont.defaultFont ? y + 4 : y, 0, dia_speaker + 105);
                 break;
            case 15:
            {
                int i1 = (cur_slot_item == 0) ? 8 : 2;
                touch_coords[0][i1] = x;
                touch_coords[1][i1] = y;
                touch_coords[2][i1] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][i1] = canv.arr_i_byte[4][o_i_cur];
            }
            break;
        }
    }

    void renderPanelStat(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
        // Slot 6 is drawn only outside menu 12, and every other slot only inside it.
        if (cur_slot == 6 && menu_curr != 12 || cur_slot != 6 && menu_curr == 12) {
            switch (cur_slot) {
                    case 0:  //header 
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 0, 109);
                                            break;
                                    case 1: /*time*/
                                            // global_tick counts 100 ms steps, so it is multiplied
                                            // by 100 to get milliseconds. For example, a tick of
                                            // 37250 is 3725000 ms, which shows as "01:02:05".
                                            // Hours are never wrapped. The result is correct only
                                            // while global_tick * 100 fits in an int.
                                            int seconds = canv.global_tick * 100 / 1000 % 60;
                                            int minutes = canv.global_tick * 100 / 60000 % 60;
                                            int hours = canv.global_tick * 100 / 3600000;
                                            this.text_new_.setString(x, y, 2,
                                                            (hours < 10 ? "0" : "")
                                                            + hours
                                                            +  (minutes < 10 ? ":0" : ":")
                                                            + minutes
                                                            +  (seconds < 10 ? ":0" : ":")
                                                            + seconds, -1);
                                            break;
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                            // The extra header sprites appear only in menu 12.
                                            if (menu_curr == 12)
                                            {
                                                    renderSprite(o_i_cur, x, y);
                                            }
                                            break;
                            }
                            break;
                    case 1:
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 1, 110);
                                            break;
                                    case 1:
                                            this.text_new_.setString(x, y, 0, "" + (int) canv.clan_stat[canv.own_clan][5], -1);
                                            break;
                            }
                            break;
                    case 2:
                            this.text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][6], -1);
                            break;
                    case 3:
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 1, 111);
                                            break;
                                    case 1:
                                            this.text_new_.setString(x, y, 0, "" + (int) canv.clan_stat[canv.own_clan][7], -1);
                                            break;
                            }
                            break;
                    case 4:
                            this.text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][8], -1);
                            break;
                    case 5:
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 0, 112);
                                            break;
                                    case 1:
                                            this.text_new_.setString(x, y, 2, "" + (int) canv.clan_stat[canv.own_clan][9], -1);
                                            break;
                            }
                            break;
                    case 6:
                            switch (cur_slot_item) {
                                    case 0:
                                            // Game type 0 uses the id for the current level. Any
                                            // other type uses the fixed id 86.
                                            this.text_new_.setFixedString(x, y, 1, (this.game_type_curr == 0 ? this.level_curr : 7) + 79);
                                            break;
                                    case 1:
                                            if (ImageFont.defaultFont) y += 5;
                                            // Levels up to 6 have built-in names. Later levels use
                                            // the downloaded name and show nothing if it is null.
                                            if (this.level_curr <= 6) {
                                                this.text_new_.setFixedString(x, y, 1, this.level_curr + 87);
                                            }
                                            else if (strCurrentDownloadedLevelName != null)
                                            {
                                                    this.text_new_.setString(x, y, 1, strCurrentDownloadedLevelName, -1);
                                            }
                                            break;
                            }
                            break;
                    case 7:
                            switch (cur_slot_item) {
                                    case 0:
                                            this.text_new_.setFixedString(x, y, 0, 113);
                                            break;
                                    case 1:
                                            // Game type 0 shows stat 10, and other types show stat
                                            // 9.
                                            this.text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][this.game_type_curr == 0 ? 10 : 9], -1);
                                            break;
                            }
                            break;
            }
        }
    }

    void renderPanelMission(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
            if (cur_slot == 0)
                    switch (cur_slot_item) {
                            case 0:
                                    renderSprite(o_i_cur, x, y);
                                    break;
                            case 1:
                                    // Stages 1 to 3 play animations 296 to 298. Stage 4 plays a
                                    // per-level animation from 299. Other stages draw nothing.
                                    switch (this.peru_stage) {
                                            case 1:
                                            case 2:
                                            case 3:
                                                    renderAnimation(296 + (this.peru_stage - 1), x, y, this.peru_tick, -1);
                                                    break;
                                            case 4:
                                                    renderAnimation(299 + this.level_curr, x, y, this.peru_tick, -1);
                                                    break;
                                    }
                                    break;
                    }
            if (cur_slot == 15)
            {
                    // Item 0 fills touch slot 4, item 1 slot 6, and anything else slot 5.
                    int i1 =( cur_slot_item == 0) ? 4 : ( cur_slot_item == 1) ? 6 : 5;
                    touch_coords[0][i1] = x;
                    touch_coords[1][i1] = y;
                    touch_coords[2][i1] = canv.arr_i_byte[3][o_i_cur];
                    touch_coords[3][i1] = canv.arr_i_byte[4][o_i_cur];
            }
    }
    
    void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
            switch (cur_slot) {
                    case 0:
                            this.text_new_.setString(x, y, 1, balance_curr, -1);
                            break;
                    case 1:
                    case 2:
                    case 3:
                            // Slots 1 to 3 are the visible rows, mapped to entry menu_first_line +
                            // slot - 1. They are skipped when the list is shorter.
                            if (menu_count >= cur_slot) {
                                    switch (cur_slot_item) {
                                            case 0:
                                            if (this.menu_pos == this.menu_first_line + cur_slot - 1) {
                                                    renderSprite(o_i_cur, x, y);
                                            }
                                            break;
                                    case 1:
                                    case 2:
                                    case 3:
                                            // map_get 1 shows ">" in column 3 and map_get 0 shows
                                            // the text. From 2 up, column 3 is left empty and item
                                            // 4's sprite is drawn instead.
                                            if (cur_slot_item == 3 && this.map_get[this.menu_first_line + cur_slot - 1] == 1) {
                                                    this.text_new_.setString(x, y, 2, ">", 0);
                                            } else if (cur_slot_item != 3 || this.map_get[this.menu_first_line + cur_slot - 1] == 0) {
                                                    // Columns 1, 2 and 3 read map_info rows 0, 1 and 2
                                                    // with their own alignments.
                                                    this.text_new_.setString(x, y, cur_slot_item == 1 ? 1 : cur_slot_item == 2 ? 0 : 2, this.map_info[cur_slot_item - 1][this.menu_first_line + cur_slot - 1], -1);
                                            }
                                            break;
                                    case 4:
                                            if (map_get[this.menu_first_line + cur_slot - 1] >= 2) {
                                                    renderSprite(o_i_cur, x, y);
                                            }
                                            break;
                                    }
                            }
                    break;
                            case 4:           /*menu*/
                             // These markers follow the visible page only, not the selection.
                             if (this.menu_first_line + this.menu_on_screen_count < this.menu_count) {
                                 if (cur_slot_item == 0) {
                                           renderElement(o_i_cur, x, y);
                                 } else {
                                         if (red_flash_tick[13] >= 0)
                                             renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
                                    }
                             }
                            break;
                            case 5:           /*menu*/
                             if (this.menu_first_line > 0) {
                                 if (cur_slot_item == 0) {
                                           renderElement(o_i_cur, x, y);
                                 } else {
                                         if (red_flash_tick[12] >= 0)
                                        	 renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
                                 }
                             }
                        break;
                    case 15:
                            int id;
                            // Items 0 to 3 fill touch slots 8, 2, 1 and 3. Any other item fills
                            // slot 7.
                            if (cur_slot_item == 0) id = 8;
                            else if (cur_slot_item == 1) id = 2;
                            else if (cur_slot_item == 2) id = 1;
                            else if (cur_slot_item == 3) id = 3;
                            else id = 7;
                            touch_coords[0][id] = x;
                            touch_coords[1][id] = y;
                            // & 255 reads the byte as 0 to 255, while row 4 is still taken signed.
                            touch_coords[2][id] = canv.arr_i_byte[3][o_i_cur] & 255;
                            touch_coords[3][id] = canv.arr_i_byte[4][o_i_cur];
                        break;
            }
    }
}
