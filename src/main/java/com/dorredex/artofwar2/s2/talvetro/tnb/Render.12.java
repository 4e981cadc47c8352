package com.dorredex.artofwar2.s2.talvetro.tnb;

import android.content.Intent;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.ProductsActivity;

public class Render {
	
	Ai ai;
	private short[] misc_data_off;
	private byte[][] un_groups;
	private byte[] misc_data;
	private byte[] un;
	private short[] mish_data;
	private short[] mish_data_off;
	int minimap_scale;
	private int iDefence;
	
	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;

	static final byte MENU_HC_CUSTOM_MENU;
	public static boolean bHCCustomMenuLSK = false;
	public static boolean bHCCustomMenuRSK = false;
		
	DrawText text_new_;
	
	// Context menu
	int context_type;
	byte context_moves_to_siege;
	
	byte[] red_flash_tick = new byte[16];
	
	private static int MINIMAP_H;
	static byte MENU_INTERVAL;
	
	// Menu
	int temp;
	
	private boolean bDialogWindowLSK = false;
	private boolean bDialogWindowRSK = false;
	private boolean bDialogWindowMenuBack = false;
	
	private static String ICO_DOWNLOADABLE;
	
	int menu_curr;
	int menu_pos;
	int menu_first_line;
	int menu_y;
	int menu_ddir;
	int menu_pos_w;
	
	byte group_x;
	
	// Panel
	short panel_anim;
	byte panel_anim_tick;
	short panel_curr;
	boolean panel_is_text;
	
	// Map, misc
	byte cur_bu;
	short cur_bu_rally;
	
	boolean context_menu_open;
	boolean back_is_menu;
	int level_curr;
	byte peru_stage;
	byte peru_tick;
	int minimap_dx;
	int minimap_dy;
	int minimap_x;
	int minimap_y;
	int minimap_w;
	int minimap_h;
	int minimap_cur_x;
	int minimap_cur_y;
	boolean minimap_set_cur;
	
	int dyn_dx;
	int dyn_dy;
	
	byte draw_back;
	private short[][] map_dynamic;
	
	private Graphics[] buf_g;
	int[][] touch_coords;
	
	byte buf_cur;
	GreatCanvas canv;

	void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			// The softkey is hidden when any branch below holds. The first branch reads the menu's
			// bit in the per-menu bitset at misc_data_off[90]: byte menu_curr >> 3, bit menu_curr
			// & 7. For example, menu 12 reads byte 1, bit 4.
			if (canv.game_state == 0 && (misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
					&& (back_is_menu || cur_slot_item > 0)
					&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack)
					&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK)
					&& (menu_curr != 3 || Porting.strSupportURL == null)
					|| canv.game_state == 0 && ((menu_curr == MENU_HC_QUESTION && (!bDialogWindowLSK && bDialogWindowMenuBack))
													|| (menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK)
													|| (menu_curr == 3 && Porting.strSupportURL == null))
					|| (cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && (!bDialogWindowLSK)))
				return;

			// Item 2 is the flash animation and item 1 is the icon. Menu 3 shows the
			// ICO_DOWNLOADABLE text in place of the icon sprite.
			if (cur_slot_item == 2){
				if(red_flash_tick[14] >= 0 && menu_curr != 3){
					renderAnimation(o_i_cur, x, y, red_flash_tick[14], -1);
				}
			}  else if(menu_curr == 3 && cur_slot_item == 1)
				text_new_.setString(x + 4, y + 3, 0, ICO_DOWNLOADABLE, -1);
			else{
				// The next sprite frame is used in game state 1 when no panel is open and cur_bu
				// is negative.
				renderSprite(o_i_cur + ((cur_slot_item == 1 && panel_curr == -1 && canv.game_state == 1 && cur_bu < 0) ? 1 : 0), x, y);
			}
				
			break;

		case 1:
			// Same test as the left softkey, using the bitset at misc_data_off[91]. In game state
			// 1 the key is also hidden when nothing is selected and un_groups[0][50] is zero or
			// less.
			if (canv.game_state == 0 && (misc_data[misc_data_off[91] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0
					&& (back_is_menu || cur_slot_item > 0)
					&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack)
					&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK)
					|| canv.game_state == 0 && ((menu_curr == MENU_HC_QUESTION && (!bDialogWindowRSK && bDialogWindowMenuBack)) 
													   || (menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK))
					|| (cur_slot_item > 0 && menu_curr == MENU_HC_QUESTION && (!bDialogWindowRSK))
					|| (canv.game_state == 1 && (panel_curr < 0) && cur_bu_rally == 0 && cur_bu < 0 && group_x < 0 && un_groups[0][50] <= 0))
				return;
			
			if (cur_slot_item == 2) {
				if(red_flash_tick[15] >= 0) 
					renderAnimation(o_i_cur, x, y, red_flash_tick[15], -1);
			} else {
				renderSprite(o_i_cur + 
						((cur_slot_item == 1 && cur_bu < 0 && group_x < 0 && cur_bu_rally == 0 && panel_curr == -1 && canv.game_state == 1 && un_groups[0][50] == 0)?1:0), 
						x, y);
			}
			break;

		case 15:
			int cell;
			if(cur_slot_item == 0) // left softkey
				cell = 10;
			else // right softkey
				cell = 11;
			
			// Touch rectangles are stored column-wise, with rows 0..3 holding x, y, w and h. Cells
			// 10 and 11 belong to the softkeys. Width and height come from rows 3 and 4 of
			// arr_i_byte.
			touch_coords[0][cell] = x; // x, y, w, h
			touch_coords[1][cell] = y;
			touch_coords[2][cell] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][cell] = canv.arr_i_byte[4][o_i_cur];

			break;
		}
	}

	void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			// Context goes here
			renderSprite(o_i_cur + context_type, x, y);
			break;

		default:
			// Slot 0 is the header, so slots 1..context_type+2 are rows. Row r matches menu_pos
			// r-1 and its label byte.
			if(cur_slot <= context_type + 2) {
			switch (cur_slot_item) {
			case 0:
				if (cur_slot - 1 == menu_pos) {
					// Hover :
					renderSprite(o_i_cur, x, y);
				}
				break;

			case 1:
				// Icon :
				renderElement(o_i_cur + ((cur_slot == 3) ? context_moves_to_siege : 0), x, y);
				break;

			case 2:
				// Context text :
				text_new_.setString(x, y, 0, "" + misc_data[misc_data_off[66] + cur_slot - 1], (cur_slot - 1 == menu_pos) ? 2 : 1);
				break;
			}
			break;
		}}
	}

	void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot) {
		case 0:
			// Context goes here
			if(context_type > 0)
				renderSprite(o_i_cur + (context_menu_open ? context_type : 0), x, y);
			break;

		case 1:
			// The count badge is drawn only when un_groups[0][50] is positive.
			if(un_groups[0][50] > 0) {
				switch (cur_slot_item) {
				case 0:
					renderSprite(o_i_cur, x, y);
					break;

				case 1:
					text_new_.setString(x, y, 1, "" + (int)un_groups[0][50], -1);
					break;
				}
			}
			break;

		case 15:
			// Items 0, 1 and 2 map to touch cells 2, 4 and 6.
			int touch_cell = cur_slot_item * 2 + 2;
			touch_coords[0][touch_cell] = x; // x, y, w, h
			touch_coords[1][touch_cell] = y;
			touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur];
			break;

		default:
			// Context menu item goes here
			if(context_menu_open && cur_slot <= context_type + 1) {
			switch (cur_slot_item) {
			case 0:
				if (cur_slot == menu_pos) {
					// Hover :
					renderSprite(o_i_cur, x, y);
				}
				break;

			case 1:
				// Icon :
				renderElement(o_i_cur + ((cur_slot == 2) ? context_moves_to_siege : 0), x, y);
				break;

			case 2:
				// Context text :
				text_new_.setString(x, y, 0, "" + misc_data[misc_data_off[66] + cur_slot], (cur_slot == menu_pos) ? 2 : 1);
				break;
			}}
			break;
		}
	}

	void renderMinimap() {
		// A pending draw_back rebuilds the background into buffer 0 first. Buffer 1 then copies it
		// and gets the cursor drawn on top, clipped to the minimap.
		if (draw_back != -1) {
			buf_cur = 0;
			renderBackgroundMinimap();
		}

		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);

		setClip(buf_g[buf_cur], dyn_dx + 15 + minimap_x, dyn_dy + 10 + minimap_y, minimap_w, minimap_h);

		renderSprite(2062, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200, minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
		
		// Clip is reset to the full 540-wide buffer for later drawing.
		setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
	}

	void renderBackgroundMinimap() {
		int x, y, x_from, y_from, x_pos, x_length, c_add, idx, x_type, y_to, x_to, y_add;
		short map_dyn;

		// With draw_back at 4, the ranges below cover the whole minimap rectangle.
		draw_back = 4;

		if (draw_back == 4) {
			renderDynamic(false);

			draw_back = 4;
			if (minimap_set_cur) {
				minimap_cur_x = ai.scr_x + 4;
				minimap_cur_y = ai.scr_y + ai.scr_h_curr / 2;
				minimap_set_cur = false;
			}

			// The visible width is capped at 200 px. minimap_dx is in cells, centred on the cursor
			// and clamped to [0, map_w - visible cells]. With scale 2, map_w 150 and cursor 100,
			// 100 cells are visible and dx = clamp(50, 0, 50) = 50.
			if (ai.map_w * minimap_scale < 200) {
				minimap_w = ai.map_w * minimap_scale;
				minimap_dx = 0;
			} else {
				minimap_w = 200;
				minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w / 2 / minimap_scale, 0, 
						ai.map_w - minimap_w / minimap_scale);
			}

			if (ai.map_h * minimap_scale < MINIMAP_H) {
				minimap_h = ai.map_h * minimap_scale;
				minimap_dy = 0;
			} else {
				minimap_h = MINIMAP_H;
				minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h / 2 / minimap_scale, 0, 
						ai.map_h - minimap_h / minimap_scale);
			}

			// Centres the minimap in a 240-wide area.
			minimap_x = (240 - minimap_w) / 2;
			minimap_y = (GreatCanvas.SSZ_H - minimap_h) / 2;
			
			renderSprite(2063, minimap_x - 90, minimap_y - 60);
			renderSprite(2064, minimap_x + minimap_w - 90, minimap_y - 60);
			renderSprite(2065, minimap_x + minimap_w - 90, minimap_y + minimap_h - 60);
			renderSprite(2066, minimap_x - 90, minimap_y + minimap_h - 60);
			
			// Frame edges are tiled every 20 px between the corner sprites.
			for (x = 0; x < minimap_w; x += 20)
				renderSprite(2067, minimap_x + x - 90, minimap_y - 60);
			for (y = 0; y < minimap_h; y += 20)
				renderSprite(2068, minimap_x + minimap_w - 90, minimap_y + y - 60);
			for (x = 0; x < minimap_w; x += 20)
				renderSprite(2069, minimap_x + x - 90, minimap_y + minimap_h - 60);
			for (y = 0; y < minimap_h; y += 20)
				renderSprite(2070, minimap_x - 90, minimap_y + y - 60);
			
			buf_g[buf_cur].setColor(0x721);
			fillRect(buf_g[buf_cur], dyn_dx + 15 + minimap_x, dyn_dy + 10 + minimap_y, minimap_w, minimap_h);
		} else {
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 20 * 2, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 2, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}

		setClip(buf_g[buf_cur], dyn_dx + 15 + minimap_x, dyn_dy + 10 + minimap_y, minimap_w, minimap_h);

		x_from = (draw_back == 1) ? minimap_x + minimap_w - 20 : minimap_x;
		x_to = (draw_back == 0) ? minimap_x + 20 : minimap_x + minimap_w;
		y_from = (draw_back == 3) ? minimap_y + minimap_h - 20 : (minimap_y);
		y_to = (draw_back == 2) ? (minimap_y + 1) : (minimap_y + minimap_h);
		x_pos = x_length = 0;
		x_type = c_add = -1;

		for (y = y_from; y < y_to; y += minimap_scale) {
			for (x = x_from; x < x_to; x += minimap_scale) {
				map_dyn = map_dynamic[minimap_dy + (y - minimap_y) / minimap_scale][minimap_dx + (x - minimap_x) / minimap_scale];
				y_add = 0;

				if (canv.PORT_FOG < 2) {
					// dark_fog holds 32 cells per int: word x >> 5, bit x & 31. A clear bit in
					// layer 0 marks the cell -101.
					if((canv.dark_fog[0][(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale]
							>> ((minimap_dx + (x - minimap_x) / minimap_scale) & 0x1f) & 1) == 0) {
						map_dyn = -101;
					} else {
						// A clear bit in layer 1 selects the alternate colour tables (offsets
						// 76..78). It also clears values 1..100 unless bit 1 of their un entry is
						// set.
						if((canv.dark_fog[1][(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale]
								>> ((minimap_dx + (x - minimap_x) / minimap_scale) & 0x1f) & 1) == 0) {
							if (-map_dyn >= 1 && -map_dyn <= 100 && 
									(un[-map_dyn + 6060] >> 1 & 1) == 0)
								map_dyn = 0;
							y_add = 3;
						}
					}
				}

				if (canv.PORT_FOG == 2) {
					if((canv.dark_fog_cast[(minimap_dx + (x - minimap_x) / minimap_scale) >> 5][minimap_dy + (y - minimap_y) / minimap_scale]
							>> ((minimap_dx + (x - minimap_x) / minimap_scale) & 0x1f) & 1) == 0) {
						map_dyn = -101;
					} 
				}

				// Find the first color interval the cell value falls into
				for (idx = 0; idx < 15; idx++) {
					// The first of 15 thresholds at or above the value picks the colour. A value
					// above all of them draws nothing for that cell.
					if (map_dyn <= mish_data[mish_data_off[3] + idx]) {
						// Equal neighbouring cells are merged into one fillRect of x_length cells.
						// On the last column the pending run is flushed. Resetting x_type to -1
						// forces the next row to start a new run.
						if (x >= x_to - minimap_scale) {
							if (x_type != misc_data[misc_data_off[79] + idx] || c_add != y_add) {
								fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale, minimap_scale);
								buf_g[buf_cur].setColor((misc_data[misc_data_off[73 + y_add] + idx] & 0xff),
										(misc_data[misc_data_off[74 + y_add] + idx] & 0xff),
										(misc_data[misc_data_off[75 + y_add] + idx] & 0xff));
								fillRect(buf_g[buf_cur], dyn_dx + 15 + x, dyn_dy + 10 + y, minimap_scale, minimap_scale);
							} else {
								x_length++;
								fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale, minimap_scale);
							}
							x_length = 0;
							x_type = -1;
						} else if (x_type != misc_data[misc_data_off[79] + idx] || c_add != y_add) {
							if (x_length > 0)
								fillRect(buf_g[buf_cur], dyn_dx + 15 + x_pos, dyn_dy + 10 + y, x_length * minimap_scale, minimap_scale);
							x_length = 1;
							x_type = misc_data[misc_data_off[79] + idx];
							x_pos = x;
							c_add = y_add;
							buf_g[buf_cur].setColor((misc_data[misc_data_off[73 + y_add] + idx] & 0xff),
									(misc_data[misc_data_off[74 + y_add] + idx] & 0xff),
									(misc_data[misc_data_off[75 + y_add] + idx] & 0xff));
						} else
							x_length++;
						break;
					}
				}
			}
		}

		// Starting the 20 px grid at -(dy*scale)%20 keeps it aligned with map cells while
		// scrolling. With dy 7 and scale 2, it starts 14 px earlier.
		for (y = y_from - (minimap_dy * minimap_scale) % 20; y < y_to; y += 20)
			for (x = x_from - (minimap_dx * minimap_scale) % 20; x < x_to; x += 20) {
				renderSprite(2071, x, y);
			}

		setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
		// -1 marks the background as current, so later frames only copy it.
		draw_back = -1;
	}

	void renderMenu() 
	{
		// temp keeps the last regular menu so that achievements (101) and leaderboards (31) return
		// to it.
		if(menu_curr != 101 && menu_curr != 31) temp = menu_curr;
		
		if (menu_curr == 101)
		{
			DGC.showAchievements();
			menu_curr = temp;
		}
		else
		if (menu_curr == 31)
		{
			DGC.showLeaderboards();
			menu_curr = temp;
		}
		else
		{
			// iDefence > 0 keeps this menu drawn as menu 3, and it is restored at the end of the
			// call.
			if(menu_curr == MENU_HC_ABOUT_DEFENCE)
			{
				iDefence++;
				menu_curr = 3;
			}
			else
				iDefence = 0;
				
			if (draw_back != -1) {
				buf_cur = 0;
				if (back_is_menu || menu_curr == MENU_HC_QUESTION && bDialogWindowMenuBack || menu_curr == MENU_HC_CUSTOM_MENU) {
					buf_g[buf_cur].setClip(0, 0, 540, GreatCanvas.SSZ_H_BUF);
					buf_g[buf_cur].setColor(0x30a);
					buf_g[buf_cur].fillRect(0, 0, 540, GreatCanvas.SSZ_H_BUF);
					renderSprite(2134, 0, 0);
				} else
					renderDynamic(false);
				draw_back = -1;
			}
	
			buf_cur = 1;
			buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
			if (peru_tick >= 0) {
				if (peru_stage == 0)
					renderAnimation(294, 0, 0, peru_tick, -1);
				else if (level_curr == 0)
					renderSprite(2221, 0, 0);
			}
			if (panel_anim >= 0)
				renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
			else{
			int iMnuYShift = 0;
				if(back_is_menu) 
				{
					// With back_is_menu, screens 208 and 180 high shift the menu down 5 and 15 px.
					if(GreatCanvas.SSZ_H == 208) iMnuYShift = 5;
					else if(GreatCanvas.SSZ_H == 180) iMnuYShift = 15;
				}
				
							
				if (menu_curr == 12 || menu_curr == 9)
					renderObj(141, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
				else if (menu_curr == 62 || menu_curr == 16)
					if (menu_curr == 16 && level_curr == 1)
						if(PaymentAPI.getInstance().isProductOwned("com.dorredex.artofwar2.tnb"))renderObj(142, 120, GreatCanvas.SSZ_H / 2 + ((GreatCanvas.SSZ_H == 208 && back_is_menu) ? 5 : (GreatCanvas.SSZ_H == 180 && back_is_menu) ? 15 : 0), 1, 0);
						else
						{
						    // Switching to menu 9 keeps the next frame from launching the activity
						    // again.
						    AppCtrl.context.startActivity(new Intent(AppCtrl.context, ProductsActivity.class));
							menu_curr = 9;
						}
					else
						renderObj(142, 120, GreatCanvas.SSZ_H / 2 + ((GreatCanvas.SSZ_H == 208 && back_is_menu) ? 5 : (GreatCanvas.SSZ_H == 180 && back_is_menu) ? 15 : 0), 1, 0);
				else if (menu_curr == 18) 
				{
					renderObj(140, 120, GreatCanvas.SSZ_H / 2, 1, 0);
					
				}				
				else if (menu_curr == 8) renderObj(143, 120, GreatCanvas.SSZ_H / 2, 1, 0);
				else if ((misc_data[misc_data_off[89] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0) {
					panel_is_text = false;
					renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
					// The highlight sprite is chosen by row width. For example, menu_pos_w 75
					// gives sprite 1905, and widths under 50 give 1902.
					renderSprite(1902 + Math.max((menu_pos_w - 40) / 10, 0), 30, menu_y + (menu_pos - menu_first_line) * MENU_INTERVAL + 3 - 0 + MENU_INTERVAL / 2 * menu_ddir - 60);
				} else {
					panel_is_text = true;
					renderObj(139, 120, GreatCanvas.SSZ_H / 2 + iMnuYShift, 1, 0);
				}
			}
			if(menu_curr == 0)
			{
				buf_g[buf_cur].drawImage(canv.btn_link, 240 + 123, GreatCanvas.SSZ_H_BUF / 2 + 70, 20);
				buf_g[buf_cur].setClip(0, 0, 540, GreatCanvas.SSZ_H_BUF);
			}
			
			// The bottom object 144 is skipped while the substituted menu is restored.
			if(iDefence > 0)
			{
				menu_curr = MENU_HC_ABOUT_DEFENCE;
			}
			else
				renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
		}
	}
	
}
