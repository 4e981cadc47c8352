package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {

	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	public static boolean bHCCustomMenuLSK = false;
	public static boolean bHCCustomMenuRSK = false;
	
	byte[] red_flash_tick = new byte[16];
	int level_curr;
	byte buf_cur;
	private Graphics[] buf_g;
	private byte[][] un_groups;
	private byte[] un;
	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;
	private short[][] map_dynamic;
	DrawText text_new_;
	int[][] touch_coords;
	boolean is_cur_bu_set;
	byte cur_bu;

	byte draw_back;
	boolean panel_is_text;
	short cur_bu_rally;
	int minimap_scale;
	int minimap_cur_x;
	int minimap_cur_y;
	int minimap_x;
	int minimap_y;
	int minimap_w;
	int minimap_h;
	int minimap_dx;
	int minimap_dy;
	private static int MINIMAP_H;
	boolean minimap_set_cur;
	Ai ai;
	short panel_anim;
	byte panel_anim_tick;

	short panel_curr;	
	int menu_curr;
	int menu_ddir;
	int dyn_dx;
	int dyn_dy;
	boolean back_is_menu;
	int menu_pos;
	int menu_pos_w;
	int menu_y;
	int menu_first_line;

	int context_type;

	byte context_moves_to_siege;
	byte group_x;
	GreatCanvas canv;

	byte peru_stage;

	byte peru_tick;
	boolean context_menu_open;
	static byte MENU_INTERVAL;
	private static String ICO_DOWNLOADABLE;
	
	private boolean bDialogWindowLSK = false;
	private boolean bDialogWindowRSK = false;	
	private boolean bDialogWindowMenuBack = false;	

	private int iDefence = 0;
	
	void renderPanelSoftkeys(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot){
		case 0:
		case 1:			
			//0 - LSK, 1 - RSK
			if(cur_slot == 0){
				// the left softkey is hidden in these states
				if (!(canv.game_state == 0 && (this.misc_data[misc_data_off[90] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0 && (back_is_menu || cur_slot_item > 0) && (menu_curr != MENU_HC_QUESTION || !bDialogWindowLSK && bDialogWindowMenuBack) && (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuLSK) && (menu_curr != 3 || Porting.strSupportURL == null)
						|| (canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowLSK && bDialogWindowMenuBack || menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuLSK || menu_curr == 3 && Porting.strSupportURL == null))
				|| (cur_slot_item > 0 && (menu_curr == MENU_HC_QUESTION) && !bDialogWindowLSK)
				))
				{
					if (cur_slot_item == 2) {//Draw flash
						if ((red_flash_tick[14]) >= 0&&menu_curr != 3){
							renderAnimation(o_i_cur, x, y,red_flash_tick[14],-1);
						}
					} 
					else{
						// The support menu shows ICO_DOWNLOADABLE text in place of the left key
						// sprite.
						if(menu_curr == 3 && cur_slot_item == 1)
						{
							this.text_new_.setString((x + 4), (y + 3), 0, ICO_DOWNLOADABLE, -1);
						}
						else
							renderSprite(o_i_cur+((cur_slot_item == 1 && panel_curr == -1 && canv.game_state == 1 && cur_bu < 0)? 1 :  0), x, y);
					}	
				}
			}
			
			if(cur_slot == 1){
				// the right softkey is hidden in these states
				if(!(canv.game_state == 0 
						&& (this.misc_data[misc_data_off[91] + (menu_curr >> 3)] & 1 << (menu_curr & 7)) == 0 
						&& (back_is_menu || cur_slot_item > 0) 
						&& (menu_curr != MENU_HC_QUESTION || !bDialogWindowRSK && bDialogWindowMenuBack)
						&& (menu_curr != MENU_HC_CUSTOM_MENU || !bHCCustomMenuRSK)
						|| (canv.game_state == 0 && (menu_curr == MENU_HC_QUESTION && !bDialogWindowRSK && bDialogWindowMenuBack || menu_curr == MENU_HC_CUSTOM_MENU && !bHCCustomMenuRSK))
				|| (cur_slot_item > 0 && (menu_curr == MENU_HC_QUESTION) && !bDialogWindowRSK)
				|| (canv.game_state == 1
						&& panel_curr < 0 && this.cur_bu_rally == 0 && this.cur_bu < 0 && group_x < 0 && this.un_groups[0][50] <= 0)
						))
						{
							//render right softkey sprite
							if(cur_slot_item == 2){
								// A negative tick means there is no flash to show.
								if ((red_flash_tick[15]) >= 0){
									renderAnimation(o_i_cur, x, y,red_flash_tick[15],-1);
								}
							}else{
								// Frame +1 is shown in game when nothing is selected and
								// un_groups[0][50] is 0.
								renderSprite(o_i_cur +((cur_slot_item == 1 && this.cur_bu < 0 && group_x < 0 && this.cur_bu_rally == 0 && panel_curr ==  -1 && canv.game_state == 1 && un_groups[0][50] == 0) ? 1 : 0) , x, y);
							}
						
						}	
						
				break;
				
			}
			
		break;
		
		case 15:
			// prepare coordinates for touch keys
			int cur_id = cur_slot_item == 0 ? 10 : 11;
			// Rows 0 and 1 hold x and y, and rows 2 and 3 hold arr_i_byte[3] and [4] of the
			// object. Slot 10 is the left key and slot 11 the right key.
			touch_coords[0][cur_id] = x;
			touch_coords[1][cur_id] = y;
			touch_coords[2][cur_id] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][cur_id] = canv.arr_i_byte[4][o_i_cur];
			break;
		}
	}
	
	void renderPanelContext(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch (cur_slot){
		case 0:
			renderSprite(o_i_cur + context_type, x, y);			
			break;
		default:
				// Only context_type + 2 slots exist. Slot n matches menu entry n - 1.
				if (cur_slot>context_type+2){
					break;
				}
				switch (cur_slot_item){
				case 0:
					if (cur_slot-1==menu_pos) renderSprite(o_i_cur,x,y);
					return;
				case 1:
					renderElement(o_i_cur + (cur_slot==3?context_moves_to_siege:0), x, y);
					return;
				case 2:
					// The byte is widened to int so negative values print with a sign.
					this.text_new_.setString(x, y, 0, String.valueOf((int)this.misc_data[misc_data_off[66]+cur_slot-1]), (cur_slot-1==menu_pos) ? 2 : 1);
					return;
				}
			}
	}
	
	void renderPanelContextTouch(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) {
		switch(cur_slot){
		case 0:
			if (context_type > 0) {
				renderSprite(o_i_cur+(context_menu_open?context_type:0), x, y);
			}
			break;
		case 1:
			if (un_groups[0][50] > 0) {
				switch (cur_slot_item){
				case 0:
					renderSprite(o_i_cur,x,y);
					break;
				case 1:
					this.text_new_.setString(x, y, 1, String.valueOf((int)un_groups[0][50]), -1);
					break;
				}
			}
			break;
			
		case 15:
			// prepare coordinates for touch keys
			int cur_id = cur_slot_item*2+2;
			touch_coords[0][cur_id] = x;
			touch_coords[1][cur_id] = y;
			touch_coords[2][cur_id] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][cur_id] = canv.arr_i_byte[4][o_i_cur];
			break;
			
		default:
			// When the context menu is closed, only the button, the counter and the touch slots
			// are drawn.
			if (!context_menu_open) return;
			
			if (cur_slot <= context_type+1){
			switch (cur_slot_item){
			case 0:
				if (cur_slot==menu_pos) renderSprite(o_i_cur,x,y);
				break;
			case 1:
				renderElement(o_i_cur + (cur_slot==2?context_moves_to_siege:0), x, y);						
				break;
			case 2:
				this.text_new_.setString(x, y, 0, String.valueOf((int)this.misc_data[misc_data_off[66]+cur_slot]), (cur_slot==menu_pos) ? 2 : 1);
				break;
			}
			}
		}		 
	}
	
	void renderMinimap(){
		if (draw_back != -1) {
			buf_cur = 0;
			renderBackgroundMinimap();
		}
		// Buffer 0 keeps the background. Buffer 1 gets a fresh copy of it each frame, then the
		// cursor is drawn clipped to the map area.
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
		setClip(buf_g[buf_cur], 15 + dyn_dx + minimap_x, 10 + dyn_dy + minimap_y, minimap_w, minimap_h);

		renderSprite(2062, minimap_x + (minimap_cur_x - minimap_dx) * minimap_scale - 200, minimap_y + (minimap_cur_y - minimap_dy) * minimap_scale - 200);
		// The clip goes back to the full buffer, so later drawing is not cut to the minimap.
		setClip(buf_g[buf_cur], 0, 0, 270, canv.SSZ_H_BUF);
	}
	void renderBackgroundMinimap(){
		int x;
		int y;
		draw_back = 4;
		if (draw_back == 4) {
			renderDynamic(false);
			draw_back = 4;
		if (minimap_set_cur){
			minimap_cur_x = ai.scr_x+4;
			minimap_cur_y = ai.scr_y + ai.scr_h_curr/2;
			minimap_set_cur = false;
		}
		// A map narrower than 200 pixels is shown whole. Otherwise the window start is centred on
		// the cursor, with bounds 0 and map_w minus the visible cells. For scale 2 and cursor 30,
		// the start is 30 - 50 = -20 before clamping.
		if (ai.map_w*minimap_scale < 200) {
			minimap_w = ai.map_w*minimap_scale;
			minimap_dx = 0;
		}
		else {
			minimap_w = 200;
			minimap_dx = ai.putInConstraints(minimap_cur_x - minimap_w/2/minimap_scale, 0, ai.map_w - minimap_w/minimap_scale);
		}
		if (ai.map_h*minimap_scale < MINIMAP_H) {
			minimap_h = ai.map_h*minimap_scale;
			minimap_dy = 0;
		}
		else {
			minimap_h = MINIMAP_H;
			minimap_dy = ai.putInConstraints(minimap_cur_y - minimap_h/2/minimap_scale, 0, ai.map_h - minimap_h/minimap_scale);
		}
		// The window is centred in a 240 pixel width and in the screen height.
		minimap_x = (240-minimap_w)/2;
		minimap_y = (GreatCanvas.SSZ_H-minimap_h)/2;
		renderSprite(2063, minimap_x-90, minimap_y-60);
		renderSprite(2064, minimap_x+minimap_w-90, minimap_y-60);
		renderSprite(2065, minimap_x+minimap_w-90, minimap_y+minimap_h-60);
		renderSprite(2066, minimap_x-90, minimap_y+minimap_h-60);
		
		for (x = 0; x< minimap_w; x+= 20) renderSprite(2067, minimap_x+x-90, minimap_y-60);	
		for (y = 0; y< minimap_h; y+= 20) renderSprite(2068, minimap_x+minimap_w-90, minimap_y+y-60);	
		for (x = 0; x< minimap_w; x+= 20) renderSprite(2069, minimap_x+x-90, minimap_y+minimap_h-60);	
		for (y = 0; y< minimap_h; y+= 20) renderSprite(2070, minimap_x-90, minimap_y+y-60);	
		buf_g[buf_cur].setColor(1825);
		fillRect(buf_g[buf_cur], 15 + dyn_dx + minimap_x, 10+dyn_dy + minimap_y, minimap_w, minimap_h);
		}
		else{
			buf_g[1].drawImage(canv.buf_img[0], 20*1*misc_data[misc_data_off[12]+draw_back*2], 20*1*misc_data[misc_data_off[12]+draw_back*2+1], 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}		
		setClip(buf_g[buf_cur], 15 + dyn_dx + minimap_x, 10+dyn_dy + minimap_y, minimap_w, minimap_h);
		int x_from = draw_back == 1 ? minimap_x + minimap_w - 20 : minimap_x;
		int x_to = draw_back == 0 ? minimap_x + 20 : minimap_x + minimap_w;
		int y_from = draw_back == 3 ? minimap_y + minimap_h - 20 : minimap_y;
		int y_to = draw_back == 2 ? minimap_y + 1 : minimap_y+minimap_h;
		int x_pos = 0;
		int x_length = 0;
		int x_type = -1;
		int c_add = -1;
		// cells of one type and shade in a row are joined into one rectangle
		for (y = y_from;y<y_to;y+=minimap_scale){
			for (x = x_from;x<x_to;x+=minimap_scale) {
				short map_dyn = this.map_dynamic[minimap_dy + (y - minimap_y)/minimap_scale][minimap_dx + (x - minimap_x)/minimap_scale];
				byte color_add = 0;
				if (canv.PORT_FOG < 2) {
						// The fog words hold 32 columns each: word x >> 5, bit x & 31. A clear bit
						// in layer 0 makes the cell -101. A clear bit only in layer 1 selects
						// colour tables 76 to 78.
						if ((canv.dark_fog[0][(minimap_dx + (x - minimap_x)/minimap_scale) >> 5][(minimap_dy + (y - minimap_y)/minimap_scale)] >> ((minimap_dx + (x - minimap_x)/minimap_scale) & 31) & 1) == 0) {						
							map_dyn = -101;
						}
						else if ((canv.dark_fog[1][(minimap_dx + (x - minimap_x)/minimap_scale) >> 5][(minimap_dy + (y - minimap_y)/minimap_scale)] >> ((minimap_dx + (x - minimap_x)/minimap_scale) & 31) & 1) == 0) {
							// Values -1 to -100 select an entry of un; map_dyn -5 reads un[6065].
							// If bit 1 there is clear, the cell is shown as empty ground.
							if (-map_dyn >= 1 && -map_dyn <= 100 && (this.un[6000 + 60 - map_dyn] >> 1 & 1) == 0) map_dyn = 0;
							color_add = 3;
						}
				} else if (canv.PORT_FOG == 2) {
				if ((canv.dark_fog_cast[(minimap_dx + (x - minimap_x)/minimap_scale) >> 5][(minimap_dy + (y - minimap_y)/minimap_scale)] >> ((minimap_dx + (x - minimap_x)/minimap_scale) & 31) & 1) == 0) {						
					map_dyn = -101;
				}
				}
				// The cell takes the first of the 15 types whose threshold is at or above map_dyn,
				// so the thresholds must rise. A value above all 15 draws nothing for that cell.
				for (int cell_type = 0;cell_type<15;cell_type++){
					if (map_dyn <= this.mish_data[mish_data_off[3] + cell_type]){
						// For the last cell in the row, the open run is drawn now. x_type is reset
						// so the next row never joins this run.
						if (x >= (x_to - minimap_scale))
						{
							// last cell of the row: draw what is left
							if (x_type == misc_data[misc_data_off[79] + cell_type] && c_add == color_add)
							{
								x_length++;
								fillRect(buf_g[buf_cur], 15 + dyn_dx + x_pos, 10 + dyn_dy + y, x_length*minimap_scale, minimap_scale);
							} else {
								fillRect(buf_g[buf_cur], 15 + dyn_dx + x_pos, 10 + dyn_dy + y, x_length*minimap_scale, minimap_scale);
								buf_g[buf_cur].setColor(misc_data[misc_data_off[color_add+73] + cell_type] & 0xff,
										misc_data[misc_data_off[color_add+74] + cell_type] & 0xff,
										misc_data[misc_data_off[color_add+75] + cell_type] & 0xff);
								fillRect(buf_g[buf_cur], 15 + dyn_dx + x, 10 + dyn_dy + y, minimap_scale, minimap_scale);
							}
							x_length = 0;
							x_type = -1;
						} else if (x_type == misc_data[misc_data_off[79] + cell_type] && c_add == color_add) {
							x_length++;
						} else {
							// The old run is drawn while its colour is still set. Only then is the
							// colour for the new run chosen.
							if (x_length > 0) {
								fillRect(buf_g[buf_cur], 15 + dyn_dx + x_pos, 10 + dyn_dy + y, (x_length)*minimap_scale, minimap_scale);
							}
							x_length = 1;
							x_type = misc_data[misc_data_off[79] + cell_type];
							x_pos = x;
							c_add = color_add;
							buf_g[buf_cur].setColor(misc_data[misc_data_off[color_add+73] + cell_type] & 0xff,
									misc_data[misc_data_off[color_add+74] + cell_type] & 0xff,
									misc_data[misc_data_off[color_add+75] + cell_type] & 0xff);
						}
						break;
					}
				}
			}
		}
		
		// The grid is shifted back by the scroll in pixels, modulo 20, so it moves with the map.
		// For dx 7 and scale 2 it starts 14 pixels before x_from.
		for (y = y_from - minimap_dy * minimap_scale	% 20; y < y_to; y += 20) {
			for (x = x_from - minimap_dx * minimap_scale % 20; x < x_to; x += 20) {
		     renderSprite(2071, x, y);
			}
		}
		setClip(buf_g[buf_cur], 0, 0, 270, canv.SSZ_H_BUF);
		// The background is done. renderMinimap draws it again only when draw_back is set to
		// something other than -1.
		draw_back = -1;
		}
	
	
	void renderMenu() {
		
		// This menu is drawn as menu 3 for this frame only. iDefence counts the frames in a row.
		if(menu_curr == MENU_HC_ABOUT_DEFENCE)
		{
			iDefence++;
			menu_curr = 3;
		}else
		{
			iDefence = 0;
		}
		
		if (draw_back != -1){
			buf_cur = 0;			
			if (back_is_menu || (menu_curr == MENU_HC_QUESTION && bDialogWindowMenuBack) || menu_curr == MENU_HC_CUSTOM_MENU){
				buf_g[buf_cur].setClip(0, 0, 270, canv.SSZ_H_BUF);
				buf_g[buf_cur].setColor(778);
				buf_g[buf_cur].fillRect(0, 0, 270, canv.SSZ_H_BUF);
				renderSprite(2134,0,0);
			}else{
				renderDynamic(false);				
			}
			draw_back = -1;
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], 0, 0, 0);
		if (peru_tick >= 0) {
			if (peru_stage == 0) {
				renderAnimation(270+24, 0, 0, peru_tick,-1);
			} else {
				if (level_curr==0) 
				{
					renderSprite(2221, 0, 0);
				}
			}
		}
		if (panel_anim >= 0){
			renderAnimation(panel_anim, 120, canv.SSZ_H/2, panel_anim_tick,-1);
			}
		else {
				int iMnuYShift = 0;
				if(back_is_menu)
					{
					// The menu is shifted down only over the menu background, by 5 for height 208
					// and by 15 for height 180.
					if(GreatCanvas.SSZ_H==208)
						iMnuYShift = 5;
					else
						if(GreatCanvas.SSZ_H==180)
							iMnuYShift = 15;
					}
				
				if (menu_curr == 12 || menu_curr == 9) {
					renderObj(141, 120, canv.SSZ_H/2+iMnuYShift, 1,0);
				} else if (menu_curr == 62 || menu_curr == 16) {
					renderObj(142, 120, canv.SSZ_H/2+((GreatCanvas.SSZ_H == 208 && back_is_menu) ? 5 : (GreatCanvas.SSZ_H == 180 && back_is_menu) ? 15 : 0), 1,0);
				} else if (menu_curr == 18) {
					renderObj(140, 120,canv.SSZ_H/2, 1,0);
				} else if (menu_curr == 8) {
					renderObj(143, 120,canv.SSZ_H/2, 1,0);
				} else {
					// Each byte of this table holds flags for eight menus, bit menu_curr & 7 of
					// byte menu_curr >> 3; menu 11 reads bit 3 of byte 1. A clear bit means the
					// menu is a list and draws the highlight bar.
					if ((this.misc_data[misc_data_off[89]+(menu_curr>>3)] & 1<<(menu_curr & 7)) == 0) {
						//render menu item list
						this.panel_is_text = false;
						renderObj(139, 120, canv.SSZ_H/2+iMnuYShift, 1,0);
						// The highlight sprite depends on the item width: width 75 gives
						// (75-40)/10 = 3, which is sprite 1905. The bar is moved by half an
						// interval in the direction menu_ddir.
						renderSprite(1902+ Math.max((this.menu_pos_w-40)/10,0), 30,this.menu_y + (this.menu_pos - this.menu_first_line)*MENU_INTERVAL + (MENU_INTERVAL/2*menu_ddir) + 3 - 60);
				}
					else {
						//render text
						this.panel_is_text = true;
						renderObj(139, 120, canv.SSZ_H/2+iMnuYShift, 1,0);
					}
				}
				
			}
		// menu_curr is restored after drawing. The bottom object 144 is skipped while the menu is
		// active.
		if(iDefence > 0)
		{
			menu_curr = MENU_HC_ABOUT_DEFENCE;
		}else
		{
			renderObj(144, 0, canv.SSZ_H, 1,0);
		}
	}

	boolean checkTerritory(int x, int y, int bu_type){		
		
		// The footprint is arr_i_byte[19] rows by arr_i_byte[18] columns from (x, y). It must lie
		// inside the map, since indexes are not checked.
		for (int i_y = y;i_y<y + this.canv.arr_i_byte[19][bu_type];i_y++){
			for (int i_x = x;i_x<x + this.canv.arr_i_byte[18][bu_type];i_x++){
				if (this.map_dynamic[i_y][i_x] != 0 || canv.PORT_FOG < 2 && ((this.canv.dark_fog[0][i_x >> 5][i_y] >> (i_x & 31) & 1) == 0 || (this.canv.dark_fog[1][i_x >> 5][i_y] >> (i_x & 31) & 1) == 0)) {
					return false;
				}
				else if (canv.PORT_FOG == 2 && (this.canv.dark_fog_cast[i_x >> 5][i_y] >> (i_x & 31) & 1) == 0) {
					return false;
				}
			}
		}
		// Even when every cell is free and visible, the result is false unless a building is set.
		return is_cur_bu_set;
	}
	
}
