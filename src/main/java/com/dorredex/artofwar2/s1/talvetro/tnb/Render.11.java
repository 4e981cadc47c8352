package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render
{
	GreatCanvas canv;

	static final byte MENU_HC_QUESTION;
	private String strDialogWindowText, strDialogWindowHeader;
	
	Ai ai;
	byte buf_cur;
	
	//state
	byte red_flash_tick[] = new byte[0x10];
	byte create_curr[] = new byte[6];
	byte menu_unit_count[] = new byte[5];
	byte create_icons_[] = new byte[7];
	byte bu_create_icons_[] = new byte[0x10];
	int group_curr, create_set_curr, menu_pos, menu_count, text_w, text_h, text_x, text_y, menu_curr, text_curr, licence_curr;
	boolean bu_erase_shown;
	boolean text_to_built;
	int touch_coords[][];

	private short[] misc_data_off;
	private short[] mish_data_off;
	private byte[] misc_data;
	private short[] mish_data;
	private byte[] un;
	short cur_dyn;
	private byte[][] un_groups;
	private byte[][] un_data;
	private Graphics[] buf_g;	
	int life_w;

	DrawText text_new_;

	void renderPanelBottom(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        switch(cur_slot)
        {
        case 15: // '\017'
            // && binds tighter than ||, so this is (item 1 or 2) or game state 1.
            if(cur_slot_item > 0 && cur_slot_item < 3 || canv.game_state == 1)
            {
                // Outside game state 1, items 1 and 2 map to entries 0 and 1 of table 66. In state
                // 1, item 0 maps to entry 0.
                int touch_cell = misc_data[misc_data_off[66] + cur_slot_item - (canv.game_state != 1 ? 1 : 0)];
                // Rows 0 and 1 hold the element's position. Rows 2 and 3 hold its arr_i_byte row 3
                // and row 4 values.
                touch_coords[0][touch_cell] = x;
                touch_coords[1][touch_cell] = y;
                touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
                touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            }
            return;

        case 6: // '\006'
            // Without transparent panels the sprite one index further on is used.
            renderSprite((canv.PORT_TRANSPARENT_PANELS ? 0 : 1) + o_i_cur, x, y);
            return;
        }
        if(canv.game_state == 2)
        {
            if(cur_slot > 2 && cur_slot < 5 && cur_slot_item > 1)
            {
                // In game state 2, slot 3 item 2 shows "-" and slot 4 item 2 shows "+". Items
                // above 2 show entry 0 or 1 of table 66.
                text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, cur_slot_item == 2 ? (cur_slot == 3 ? "-" : "+") : "" + (int)misc_data[misc_data_off[66] + cur_slot - 3], cur_slot_item == 2 ? -1 : 1);
                return;
            }
        } else
        {
            // Uses red_flash_tick[cur_slot - 2], so slot 1 must not carry an item 1 here.
            if(cur_slot_item == 1 && red_flash_tick[cur_slot + 0 - 2] >= 0)
                renderAnimation(o_i_cur, x, y, red_flash_tick[cur_slot + 0 - 2], -1);
            // Slots count from 1 and group_curr from 0. The selected group also gets its sprite
            // and text style 2 instead of 1.
            if(cur_slot - 1 == group_curr)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(cur_slot_item > 1)
                {
                    // Default font: shift the text 2px down and 1px left
                    if (ImageFont.defaultFont && cur_slot_item != 2) { y += 2; x -= 1; }
                    text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, "" + (int)(cur_slot_item == 2 ? un_groups[cur_slot - 1][50] : misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item == 2 ? -1 : 2);
                }
                return;
            }
            if(cur_slot_item > 1)
            {
                // Default font: shift the text 2px down and 1px left
                if (ImageFont.defaultFont && cur_slot_item != 2) { y += 2; x -= 1; }
                text_new_.setString(x, y, cur_slot_item == 2 ? 1 : 0, "" + (int)(cur_slot_item == 2 ? un_groups[cur_slot - 1][50] : misc_data[misc_data_off[66] + cur_slot - 2]), cur_slot_item == 2 ? -1 : 1);
                return;
            }
        }
    }

    void renderPanelUnits(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        // Two-level lookup: table 96 + 2*set gives a start inside table 95 + 2*set for the current
        // create_curr. menu_pos then steps from that start. Set 1 uses tables 97 and 98.
        byte unit_pos = misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos];
        byte unit_curr = ai.un_types_curr[unit_pos];
        switch(cur_slot)
        {
        case 4: // '\004'
            text_new_.setFixedString(x, y, 1, unit_pos + 49);
            return;

        case 5: // '\005'
            renderSprite((int) create_icons_[misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos]] + o_i_cur, x, y);
            return;

        case 6: // '\006'
            text_new_.setString(x, y, 1, "" + (int)menu_unit_count[menu_pos], -1);
            return;

        case 7: // '\007'
            text_new_.setString(x, y, 1, "" + (int)un_data[4][unit_curr], -1);
            return;

        case 8: // '\b'
            text_new_.setString(x, y, 1, "" + (int)un_data[2][unit_curr], -1);
            return;

        case 9: // '\t'
            // Shows 10 minus the stored value, so a stored 3 displays 7.
            text_new_.setString(x, y, 1, "" + (10 - un_data[0][unit_curr]), -1);
            return;

        case 10: // '\n'
            // Multiply before dividing so the scale keeps precision: a price of 150 with factor 8
            // shows 150*8/10 = 120.
            text_new_.setString(x, y, 1, "" + mish_data[mish_data_off[5] + unit_curr] * ai.un_price_decr[0] / 10, -1);
            return;

        case 0: // '\0'
            // Arrows are drawn only when there is a previous or next entry.
            if(menu_pos > 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[10] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
            }
            return;

        case 1: // '\001'
            if(menu_pos < menu_count - 1)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[11] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
            }
            return;

        case 2: // '\002'
            // "+" is hidden at the cap of 50 units and "-" is hidden at 0.
            if(menu_unit_count[menu_pos] < 50)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[12] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
            }
            return;

        case 3: // '\003'
            if(menu_unit_count[menu_pos] > 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[13] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
            }
            return;

        case 15: // '\017'
            int touch_cell;
            switch(cur_slot_item)
            {
            case 0: // '\0'
                touch_cell = 4;
                break;

            case 1: // '\001'
                touch_cell = 6;
                break;

            case 2: // '\002'
                touch_cell = 2;
                break;

            case 3: // '\003'
                touch_cell = 8;
                break;

            case 4: // '\004'
                touch_cell = 1;
                break;

            case 5: // '\005'
                touch_cell = 0;
                break;

            case 6: // '\006'
                touch_cell = 3;
                break;

            default:
                touch_cell = 5;
                break;
            }
            touch_coords[0][touch_cell] = x;
            touch_coords[1][touch_cell] = y;
            touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            return;

        case 11: // '\013'
            // The bar is drawn only for the entry at position un[-cur_dyn + 6868].
            if(menu_pos == un[-cur_dyn + 6868])
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                int i = 0;
                // Health bar: n is the fill on a 0..52 scale. The limit multiplies before dividing
                // by 10, so a base of 12 with a factor of 15 gives 18, and a counter of 9 gives n
                // = 9*52/18 = 26.
                int bu_c_limit = misc_data[misc_data_off[42] + unit_curr] * ai.bu_counter_limit[misc_data[misc_data_off[94] + un[-cur_dyn + 5656]]] / 10;
                int n = (un[-cur_dyn + 6565] * 52) / bu_c_limit;
                // full segments first, then the remainder
                while(i < n / ((int)canv.arr_i_byte[3][1402] & 0xff)) 
                {
					life_w = (int)canv.arr_i_byte[3][1402] & 0xff;
                    renderElement(o_i_cur, (life_w * i) + x, y);                	
                    i++;
                }
				// The last element goes at x+24 with life_w = 26 % 8 = 2. It is drawn even when
				// the remainder is 0. life_w is set right before each renderElement call, so keep
				// that order.
				life_w = n % ((int)canv.arr_i_byte[3][1402] & 0xff);
				renderElement(o_i_cur, (((int)canv.arr_i_byte[3][1402] & 0xff) * i) + x, y);
            }
            return;
        }
    }

    void renderPanelBuildings(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        byte bu_pos = misc_data[misc_data_off[create_set_curr * 2 + 95] + misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos];
        byte bu_curr = misc_data[misc_data_off[93] + bu_pos];
        switch(cur_slot)
        {
        case 5: // '\005'
            text_new_.setString(x, y, 1, "" + (int)misc_data[misc_data_off[61] + bu_curr], -1);
            return;

        case 4: // '\004'
            text_new_.setString(x, y, 1, "" + (int)mish_data[mish_data_off[6] + bu_curr], -1);
            return;

        case 0: // '\0'
            if(menu_pos > 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[10] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
            }
            return;

        case 1: // '\001'
            if(menu_pos < menu_count - 1)
            {
                if(cur_slot_item == 0)
                {
                	renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[11] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
            }
            return;

        case 2: // '\002'
            text_new_.setFixedString(x, y, 1, bu_pos + 63);
            return;

        case 3: // '\003'
            renderSprite((int) bu_create_icons_[bu_pos] + o_i_cur, x, y);
            return;

        case 15: // '\017'
            int touch_cell;
            if(cur_slot_item == 0)
                touch_cell = 4;
            else
            if(cur_slot_item == 1)
                touch_cell = 6;
            else
            if(cur_slot_item == 2)
                touch_cell = 0;
            else
            if(cur_slot_item == 3)
                touch_cell = 3;
            else
                touch_cell = 5;
            touch_coords[0][touch_cell] = x;
            touch_coords[1][touch_cell] = y;
            touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            return;
        }
    }

    void renderPanelLabs(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        switch(cur_slot)
        {
        case 0: // '\0'
            // A negative un[-cur_dyn + 6868] means no upgrade is running. Arrows show only then,
            // and only when keyUpgradeNext is non-negative for that direction.
            if(un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, -1) >= 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[10] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[10], -1);
            }
            return;

        case 1: // '\001'
            if(un[-cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, 1) >= 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[11] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[11], -1);
            }
            return;

        case 2: // '\002'
            // Item 0 records the top-left and item 1 gives the size. The index is built once, and
            // clearing the flag skips rebuilding on later frames.
            if(text_to_built)
            {
                if(cur_slot_item == 0)
                {
                    text_x = x;
                    text_y = y;
                } else
                {
                    text_w = x - text_x;
                    text_h = y - text_y;
                    text_new_.buildIndex(text_x, text_y, text_w, text_h, 1, menu_pos + 61, 1);
                    text_to_built = false;
                }
            }
            if(cur_slot_item == 1)
            {
                text_new_.renderRawtext(buf_g[buf_cur]);
                // Scroll arrows are drawn only with the default font. There is a down arrow while
                // lines remain below and an up arrow once scrolled.
                if (!ImageFont.defaultFont) return;
                if(text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line)
                    renderSprite(2036, 207, text_y - 16);
                if(text_new_.rawtext_first_line > 0)
                    renderSprite(2035, 265, text_y - 16);
            }
            return;
        
        case 3: // '\003'
            if(cur_slot_item == 0)
            {
                renderSprite(menu_pos + o_i_cur, x, y);
                return;
            }
            // Upgrade flags are bits of a long indexed by menu_pos, so positions run 0..63.
            if((ai.upgrades_allowed & 1L << menu_pos) == 0L)
            {
                renderSprite(o_i_cur, x, y);
                return;
            }
            if((ai.upgrades_made & 1L << menu_pos) != 0L && un[-cur_dyn + 6868] < 0)
                renderSprite(o_i_cur + 1, x, y);
            return;

        case 4: // '\004'
            text_new_.setString(x, y, 1, "" + (int)mish_data[mish_data_off[7] + menu_pos], -1);
            return;

        case 5: // '\005'
            if(un[-cur_dyn + 6868] >= 0)
            {
                if(cur_slot_item == 0)
                {
                    renderSprite(o_i_cur, x, y);
                    return;
                } else
                {
                	// Progress on a 34-wide bar: 20 of 40 gives 17.
                	life_w = ((un[-cur_dyn + 6565] * 34) / un[-cur_dyn + 6767]);
                    renderElement(o_i_cur, x, y);
                	return;
                }
            }
            return;

        case 15: // '\017'
            int touch_cell;
            if(cur_slot_item == 0)
                touch_cell = 4;
            else
            if(cur_slot_item == 1)
                touch_cell = 6;
            else
            if(cur_slot_item == 2)
                touch_cell = 0;
            else
            if(cur_slot_item == 3)
                touch_cell = 3;
            else
                touch_cell = 5;
            touch_coords[0][touch_cell] = x;
            touch_coords[1][touch_cell] = y;
            touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            // These touch zones mirror the arrow conditions above, with a fixed size of 50 by 45.
            // Cell 8 scrolls down and cell 2 scrolls up.
            if (!ImageFont.defaultFont) return;
            if(text_new_.rawtext_lines_count > text_new_.rawtext_lines_on_screen + text_new_.rawtext_first_line)
            {
                touch_coords[0][8] = 182;
                touch_coords[1][8] = text_y - 35;
                touch_coords[2][8] = 50;
                touch_coords[3][8] = 45;
            }
            if(text_new_.rawtext_first_line > 0)
            {
                touch_coords[0][2] = 240;
                touch_coords[1][2] = text_y - 35;
                touch_coords[2][2] = 50;
                touch_coords[3][2] = 45;
            }
            return;
        }
    }

    void renderPanelName(int cur_slot, int o_i_cur, int x, int y)
    {
    }

    void renderPanelText(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
    {
        int header_curr = -1;
        // Header choice: a shown building erase takes the building's string at 63 + its index.
        // Texts 12..21 and 61..84 read table 82 at text_curr + 7. Texts below 12, or menu 17, read
        // table 82 at menu_curr. Texts 22..60 and 101 and above get no header.
        if(menu_curr < 0 && bu_erase_shown)
            header_curr = un[-cur_dyn + 5656] + 63;
        else
        if(menu_curr != 17 && text_curr >= 12)
        {
            if(text_curr < 101 && (text_curr < 22 || text_curr >= 61))
            {
                if(text_curr < 85)
                    header_curr = misc_data[misc_data_off[82] + text_curr - 12 + 19];
                else
                if(text_curr < 94)
                    header_curr = (text_curr + 63 - 85) + ((text_curr - 85 != 8) ? 0 : 7);
                else
                if(text_curr < 101)
                    header_curr = (text_curr + 49) - 94;
                else
                    header_curr = -1;
            }
        } else
        {
            header_curr = misc_data[misc_data_off[82] + menu_curr] + 0;
        }
        boolean bGotHeader = (header_curr >= 0) ? true : false;
        // For this menu the header exists only when strDialogWindowHeader is set, whatever
        // header_curr says.
        if (menu_curr == MENU_HC_QUESTION)
        {
        	bGotHeader = (strDialogWindowHeader != null) ? true : false;
        }

        switch (cur_slot)
        {
        case 0: // '\0'
            if(bGotHeader)
            {
                switch(cur_slot_item)
                {
                case 0: // '\0'
                    if (menu_curr != MENU_HC_QUESTION)
                    {
                	    text_new_.setFixedString(x, y, 1, header_curr);
                    }
                    else
                    {
                	    text_new_.setString(x, y, 1, strDialogWindowHeader, -1);		                    	
                    }
                    return;

                case 1: // '\001'
                    renderSprite(o_i_cur, x, y);
                    return;
                }
            }
            return;

        case 1: // '\001'
            // The text body's top-left corner is the first item after the header row, or item 0
            // when there is no header.
            if((bGotHeader && cur_slot_item == 1 || !bGotHeader && cur_slot_item == 0) && text_to_built)
            {
                text_x = x;
                text_y = y;
            }
            return;

        case 2: // '\002'
            if(text_to_built)
            {
                text_w = x - text_x;
                text_h = y - text_y;
                if (menu_curr == MENU_HC_QUESTION)
                {
    	            if (strDialogWindowText != null)
    	            {
    	                text_new_.buildIndexHC(text_x, text_y, text_w, text_h, strDialogWindowText, 3);
    	            }
    	            else
    	            {
    		    		DrawText.S2DBuilded_Clear();
    	            }                    	
                }
                else
                {
	                // Menus 15 and 17 use style 2, all others style 1. The last argument is 0 for
	                // menu 17. It is 3 for texts 12..60 outside menus 30 and 31, and for text 126.
	                // Otherwise it is 1.
	                text_new_.buildIndex(text_x, text_y, text_w, text_h, (menu_curr != 17 && menu_curr != 15) ? 1 : 2, text_curr, (menu_curr == 17) ? 0 : ((((text_curr >= 12) && (text_curr < 61) && menu_curr != 30 && menu_curr != 31) || (text_curr == 126)) ? 3 : 1));
                }
                // The layout is built once per text; renderRawtext below redraws it every frame.
                text_to_built = false;
            }
            text_new_.renderRawtext(buf_g[buf_cur]);
            return;

        case 3: // '\003'
            // The down arrow hides at the end of the text and the up arrow at its start.
            if(!text_new_.txt_end)
            {
                if(cur_slot_item == 0)
                {
                	renderElement(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[13] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
            }
            return;

        case 4: // '\004'
            if(!text_new_.txt_start)
            {
                if(cur_slot_item == 0)
                {
                	renderElement(o_i_cur, x, y);
                    return;
                }
                if(red_flash_tick[12] >= 0)
                    renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
            }
            return;

        case 5: // '\005'
            if(menu_curr == 30 || menu_curr == 31)
                renderSprite(licence_curr + o_i_cur, x, ImageFont.defaultFont ? (y + 14) : y);
            return;

        case 15: // '\017'
            int touch_cell;
            if(cur_slot_item == 0)
                touch_cell = 8;
            else
                touch_cell = 2;
            touch_coords[0][touch_cell] = x;
            touch_coords[1][touch_cell] = y;
            touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
            touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
            return;
        }
    }
}
