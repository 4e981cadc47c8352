package com.dorredex.artofwar2.s2.talvetro.tnb;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;

/**
 * Draws the cursor, the panel items, the radar and the shots. A map cell is 30 by 20 pixels on
 * screen, so a cell's screen position is (cell - scr) * 30 and (cell - scr) * 20.
 */
public class Render {
	GreatCanvas canv;
	Ai ai;
	
	byte buf_cur;
	private byte tmp_buf_cur;

	private int y_from, y_to, x_from, x_to;

	DrawText text_new_;
	// Анимация курсора
	short cur_anim;
	byte cur_anim_x, cur_anim_y, cur_anim_tick;
	// Анимация моей текущей динамической стройки (под курсором)
	short cur_dyn_anim;
	int   dyn_dx, dyn_dy;
	byte cur_x, cur_y;
	// Здание
	byte cur_bu;
	boolean is_cur_bu_set;
	// Группа
	byte group_x, group_y, group_count;
	
	int   radar_x, radar_y;	
	// Адаптивный сдвиг для ДШ
	int draw_cur_dx, draw_cur_dy;
	int[][] touch_coords;
	
	void renderCursor() 
	{
		if ( cur_anim >= 0 ) renderAnimation(cur_anim, (cur_anim_x - ai.scr_x) * 30, (cur_anim_y - ai.scr_y) * 20, cur_anim_tick, -1);
		
		if ( canv.PORT_DOUBLE_PAINT ) {
			if ( cur_bu >= 0 ) {
				// The footprint spans row 18 of arr_i_byte in columns and row 19 in rows. The fog
				// bitmaps pack 32 cells per int: x_ >> 5 picks the word and x_ & 31 picks the bit.
				// A PORT_FOG of 2 or more skips the dark_fog test, and any value other than 2
				// skips the dark_fog_cast test. Sprite 2044 marks a cell that is empty and visible
				// while is_cur_bu_set holds; 2045 marks any other cell.
				for ( int y_ = cur_y; y_ < cur_y + canv.arr_i_byte[19][cur_bu]; y_++ )
					for ( int x_ = cur_x; x_ < cur_x + canv.arr_i_byte[18][cur_bu]; x_++ )
						renderSprite( map_dynamic[y_][x_] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][x_ >> 5][y_] >> (x_ & 31)) & 1) != 0 && ((canv.dark_fog[1][x_ >> 5][y_] >> (x_ & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x_ >> 5][y_] >> (x_ & 31)) & 1) != 0) ? 2044 : 2045, (x_ - ai.scr_x) * 30 - draw_cur_dx, (y_ - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite(2019, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite(2020, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite(2021, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
				renderSprite(2022, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
				text_new_.setString((cur_x - ai.scr_x) * 30 + 2 - draw_cur_dx, (cur_y - 1 - ai.scr_y) * 20 + 9 - draw_cur_dy, 0, "" + mish_data[mish_data_off[6] + cur_bu] + "$", 0);
				text_new_.renderString(buf_g[buf_cur]);
			} else {
				renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy, canv.global_tick, -1);
				if ( un_groups[0][50] > 0 ) {
					text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7 - draw_cur_dx, (cur_y + 1 - ai.scr_y) * 20 + 4 - draw_cur_dy, 0, "" + un_groups[0][50], 0);
					text_new_.renderString(buf_g[buf_cur]);
				}
			}
			// The adaptive shift lasts one frame only and must be set again before each call.
			draw_cur_dy = draw_cur_dx = 0;
		} else {
		if ( cur_bu >= 0 ) {
			for ( int y_ = cur_y; y_ < cur_y + canv.arr_i_byte[19][cur_bu]; y_++ )
				for ( int x_ = cur_x; x_ < cur_x + canv.arr_i_byte[18][cur_bu]; x_++ )
					renderSprite( map_dynamic[y_][x_] == 0 && is_cur_bu_set && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][x_ >> 5][y_] >> (x_ & 31)) & 1) != 0 && ((canv.dark_fog[1][x_ >> 5][y_] >> (x_ & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[x_ >> 5][y_] >> (x_ & 31)) & 1) != 0) ? 2044 : 2045, (x_ - ai.scr_x) * 30, (y_ - ai.scr_y) * 20);
			renderSprite(2019, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
			renderSprite(2020, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
			renderSprite(2021, (cur_x - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
			renderSprite(2022, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
			text_new_.setString((cur_x - ai.scr_x) * 30 + 2, (cur_y - 1 - ai.scr_y) * 20 + 9, 0, "" + mish_data[mish_data_off[6] + cur_bu] + "$", 0);
			text_new_.renderString(buf_g[buf_cur]);
		} else {
			renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20, canv.global_tick, -1);
			if ( un_groups[0][50] > 0 ) {
				text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + un_groups[0][50], 0);
				text_new_.renderString(buf_g[buf_cur]);
			}
		}
		}
		if ( group_x >= 0 ) 
		{
			// Clamps the selection box to one cell left of and above the view, to column scr_x + 8
			// and to row scr_y + scr_h_curr.
			int x_from = Math.max(ai.scr_x - 1, Math.min(cur_x, group_x));
			int x_to =  Math.min(ai.scr_x + 8, Math.max(cur_x, group_x));
			int y_from = Math.max(ai.scr_y - 1, Math.min(cur_y, group_y));
			int y_to =  Math.min(ai.scr_y + ai.scr_h_curr, Math.max(cur_y, group_y));
		
			if ( canv.PORT_UNIT_SELECTION )
			 for ( int x_ = x_from; x_ <= x_to; x_++ )
					for ( int y_ = y_from; y_ <= y_to; y_++)
						renderSprite(2043, (x_ - ai.scr_x) * 30, (y_ - ai.scr_y) * 20);
			
			for ( int x_ = x_from; x_ <= x_to; x_++ ) {
				renderSprite(2039, (x_ - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
				renderSprite(2040, (x_ - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
			}
			for ( int y_ = y_from; y_ <= y_to; y_++ ) {
				renderSprite(2041, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (y_ - ai.scr_y) * 20);
				renderSprite(2042, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (y_ - ai.scr_y) * 20);
			}
			// Corners are drawn after the edges so that they cover the edge sprites at the box's
			// ends.
			renderSprite(2015, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
			renderSprite(2016, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
			renderSprite(2017, (Math.min(cur_x, group_x) - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
			renderSprite(2018, (Math.max(cur_x, group_x) - ai.scr_x) * 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
			
			text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4, 0, "" + group_count, ~0);
			text_new_.renderString(buf_g[buf_cur]);
		}

	}

	byte[] red_flash_tick = new byte[16];
	private String POW_DELIMITER;

	void renderPanelTop(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y) 
	{
		switch ( cur_slot ) {
			case 0: 
				if ( cur_slot_item == 0 ) {
					// A negative flash tick hides the indicator; any other value selects the
					// animation frame.
					if ( red_flash_tick[4] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[4], -1);
				} else if ( cur_slot_item == 1 ) {
					if ( red_flash_tick[6] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[6], -1);
				} else
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][0], ~0);
			break;
				
			case 1: 
				if ( cur_slot_item == 0 ) {		
					if ( canv.clan_stat[canv.own_clan][2] > canv.clan_stat[canv.own_clan][3] ) renderSprite(o_i_cur, x, y);
				} else if ( cur_slot_item == 1 ) {
					if ( red_flash_tick[8] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[8], -1);
				} else
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][2] + POW_DELIMITER + canv.clan_stat[canv.own_clan][3], ~0);
			break;
			
			case 2: 
				if ( cur_slot_item == 0 ) {
					if ( red_flash_tick[5] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[5], -1);
				} else if ( cur_slot_item == 1 ) {
						if ( red_flash_tick[7] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[7], -1);
				} else
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][4], red_flash_tick[5] >= 0 && red_flash_tick[5] <= 1 ? 0 : ~0);
			break;
			
			case 3:	
				if ( cur_slot_item == 0 ) {
					// This item must run before the other items of slot 3 and before renderRadar,
					// because radar_x and radar_y are the half-sizes, in cells, of the scanned
					// area.
					radar_x = x;
					radar_y = y;
				} else if ( cur_slot_item == 2 ) {
					if ( red_flash_tick[9] >= 0 ) renderAnimation(o_i_cur, x, y, red_flash_tick[9], -1);
				} else {		
					if ( canv.PORT_TRANSPARENT_RADAR ) {
					// Centres the scan on column scr_x + 4 and on the middle screen row. Cells off
					// the map are skipped: with radar_x 20 and scr_x 10 the scan covers columns -6
					// to 33, but only 0 upward are drawn.
					int x_from = ai.scr_x + 4 - radar_x;
					int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;
					if ( canv.PORT_DOUBLE_PAINT )
						setClip(buf_g[buf_cur], dyn_dx + 15 - canv.draw_dx, dyn_dy + 10 - canv.draw_dy, x, y);
					else
						setClip(buf_g[buf_cur], dyn_dx + 15, dyn_dy + 10, x, y);
					for ( int j = 0; j < radar_y * 2; j++ )
						
					if ( y_from + j < 0 || y_from + j >= ai.map_h ) continue;
					else for ( int i = 0; i < radar_x * 2; i++ )
						// Клетка видна сквозь туман войны
						if ( (x_from + i >= 0 && x_from + i < ai.map_w) && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0)  ) {
							final short map_dyn = map_dynamic[y_from + j][x_from + i];
							
							if ( map_dyn >= 1 && map_dyn <= 100 ) {
								if ( canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0 ) {
								   
								// Ids 1 to 50 and 51 to 100 use sprite sets 4 apart, chosen by
								// (map_dyn - 1) / 50.
								renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2047 + ((map_dyn - 1) / 50) * 4, i - 90, j - 60);
			
								// Animation 285 plays only while the stored frame lies between 0
								// and the difference of its two frame-table entries.
								if ( un[map_dyn + 5151] >= 0 && un[map_dyn + 5151] <= canv.arr_i_short[6][285] - canv.arr_i_short[5][285] )
									renderAnimation(285, i, j, un[map_dyn + 5151], -1);
								}
							} else if ( -map_dyn >= 1 && -map_dyn <= 100 && (un[-map_dyn + 6060] >> 1 & 1) != 0 && un[-map_dyn + 5252] == x_from + i && un[-map_dyn + 5353] == y_from + j )
								renderSprite(((-map_dyn - 1) / 50) * 4 + 2047, i - 90, j - 60);
						}
					
					// Restores the full-buffer clip so that later drawing is not confined to the
					// radar box.
					setClip(buf_g[buf_cur], 0, 0, 540, GreatCanvas.SSZ_H_BUF);
					}
					
				}
				break;
				
			case 4: 
				if ( canv.PORT_TRANSPARENT_RADAR ) {
					renderSprite(o_i_cur, x, y);
				} else {
				// The radar buffer is rebuilt at most once every 10 ticks; between rebuilds the
				// last image is reused.
				if ( canv.global_tick - last_radar_tick >= 10 ) renderRadar(o_i_cur + 1);
				if ( canv.PORT_DOUBLE_PAINT )
					buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15 - canv.draw_dx) * 2, (dyn_dy + 10 - canv.draw_dy) * 2, 0);
				else
					buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15) * 2, (dyn_dy + 10) * 2, 0);
				}
				break;
				
			case 5:
				renderSprite((canv.PORT_TRANSPARENT_PANELS ? 0 : 1) + o_i_cur, x, y);
				break;
			
			case 15: {
					int touch_cell = 3 * 3;
					touch_coords[0][touch_cell] = 0;
					touch_coords[1][touch_cell] = 0;
					// Touch slot 9 (3 * 3) gets zeros in rows 0 and 1. Rows 2 and 3 get table rows
					// 3 and 4 for this sprite, plus the position, plus 5.
					touch_coords[2][touch_cell] = canv.arr_i_byte[3][o_i_cur] + x + 5;
					touch_coords[3][touch_cell] = canv.arr_i_byte[4][o_i_cur] + y + 5;
				}
				break;
		}	
	}
	
	int last_radar_tick;
	
	// Отрисовка мини-карты в отдельный буфер
	void renderRadar(int sprite) 
	{
		// Drawing goes into buffer 2, which case 4 of renderPanelTop copies at doubled
		// coordinates. buf_cur must be restored before returning.
		tmp_buf_cur = buf_cur;
		buf_cur = 2;
		renderSprite(sprite, -15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), -10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
		int x_from = ai.scr_x + 4 - radar_x;
		int y_from = ai.scr_y + ai.scr_h_curr / 2 - radar_y;
		for ( int j = 0; j < radar_x * 2; j++ )
			if ( y_from + j < 0 || y_from + j >= ai.map_h ) continue;
			else for ( int i = 0; i < radar_y * 2; i++ )
				if ( (x_from + i >= 0 && x_from + i < ai.map_w) && (canv.PORT_FOG >= 2 || ((canv.dark_fog[0][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0) ) {
					final short map_dyn = map_dynamic[y_from + j][x_from + i];
					
					if ( map_dyn >= 1 && map_dyn <= 100 ) {
						if ( canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 31)) & 1) != 0 ) {
						
						renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2047 + ((map_dyn - 1) / 50) * 4, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), j - 60 - 10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
					}
					} else if ( -map_dyn >= 1 && -map_dyn <= 100 && (un[-map_dyn + 6060] >> 1 & 1) != 0 && un[-map_dyn + 5252] == x_from + i && un[-map_dyn + 5353] == y_from + j )
						renderSprite(((-map_dyn - 1) / 50) * 4 + 2047, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), j - 60 - 10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
				}
		last_radar_tick = canv.global_tick;
		
		buf_cur = tmp_buf_cur;
	}

	private short[][] fire_smoke_coords;
	
	private Graphics[] buf_g;
	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data_off;
	private short[] mish_data;
	private byte[] un;
	private short[][] map_dynamic;
	private byte[][] un_groups;
	
	void renderFire(int x, int y)
	{
		// Walks this cell's shots as a list chained through fire_next, stopping at a negative
		// index. map_fire is read one row and one column past the cell.
		for ( int i = ai.map_fire[y + 1][x + 1]; i >= 0; i = ai.fire_next[i] )
		{
			int dx = x * 30 + ai.fire_dx[i] + 15 - 90;
			// The shot is lifted by a share of fire_height that shrinks as fire_step grows. With
			// height 20 and length 9, step 0 lifts 20 pixels and step 9 lifts 20 * 1 / 10 = 2,
			// using integer division.
			int dy = y * 20 + ai.fire_dy[i] - ( ai.fire_height[i] * (ai.fire_length[i] + 1 - ai.fire_step[i]) / (ai.fire_length[i] + 1)) + 10 - 60 - 10;
			switch ( misc_data[misc_data_off[48] + ai.fire_type[i]] ) {
				case 0:
					renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 32 + 1277 + ai.fire_orient[i], dx, dy);
				break;
				
				case 1:
					renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 32 + 1341 + ai.fire_orient[i], dx, dy);
				break;
				
				case 2: {
					byte fire_type = ai.fire_type[i];
					final byte      FIRE_SMOKE_THRESHOLD = 0,	
									SMOKE_TAIL_SEGMENTS = 7;
					final int SMOKE_SPRITE = 1440,
							  SMOKE_CONE_SPRITE = 1405;
					
					if ( 0 != 0 ) dy -= misc_data[misc_data_off[50] + 15 - ai.fire_length[i] + ai.fire_step[i] * 2] - misc_data[misc_data_off[50] + 15 - ai.fire_length[i]];
					if ( ai.fire_trace[1][0][i] >= FIRE_SMOKE_THRESHOLD )
						renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 16 + SMOKE_CONE_SPRITE + ai.fire_orient[i], dx, dy);
					int sx = dx, sy = dy;
					if ( misc_data[misc_data_off[49] + ai.fire_type[i]] == 0 ) {
					}
					// Each point advances 4 sevenths of a segment with double painting and 2
					// sevenths otherwise.
					final int sv = (4 / (canv.PORT_DOUBLE_PAINT ? 1 : 2)), ss_max = 7;
					int ss = sv, trace_count = 0;
					int j;
					// Точки дымового следа вдоль траектории
					for ( j = 0; j < 4 && (ai.fire_trace[0][j][i] != 0 || ai.fire_trace[1][j][i] != 0); j++ )
					{
						for ( ; ss < ss_max && trace_count < SMOKE_TAIL_SEGMENTS; ss += sv, trace_count++ ) {
							// Each sample point sits at ss/7 of the current trace segment, and ss
							// carries its remainder past 7 into the next segment. With sv = 2,
							// segment 0 gets points at 2/7, 4/7 and 6/7, and segment 1 starts at
							// 1/7. At most 7 points are kept, so each row of fire_smoke_coords
							// needs 7 entries.
							fire_smoke_coords[0][trace_count] = (short)(ai.fire_trace[0][j][i] * ss / ss_max + sx);
							fire_smoke_coords[1][trace_count] = (short)(ai.fire_trace[1][j][i] * ss / ss_max + sy);
						}
						ss -= ss_max;
						sx += ai.fire_trace[0][j][i];
						sy += ai.fire_trace[1][j][i];						
					}
					// If the first segment's vertical step is at least 0, the cone is drawn first
					// and the smoke runs from the first point to the last. Otherwise the smoke
					// runs from last to first and the cone is drawn on top afterwards.
					for ( j = (ai.fire_trace[1][0][i] >= FIRE_SMOKE_THRESHOLD ? 0 : trace_count - 1); (ai.fire_trace[1][0][i] >= FIRE_SMOKE_THRESHOLD && j < trace_count) || (ai.fire_trace[1][0][i] < FIRE_SMOKE_THRESHOLD && j >= 0); j += (ai.fire_trace[1][0][i] >= FIRE_SMOKE_THRESHOLD ? 1 : -1) ) 
						renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * SMOKE_TAIL_SEGMENTS + SMOKE_SPRITE + j, fire_smoke_coords[0][j], fire_smoke_coords[1][j]);
					if ( ai.fire_trace[1][0][i] < FIRE_SMOKE_THRESHOLD )
						renderSprite(misc_data[misc_data_off[49] + ai.fire_type[i]] * 16 + SMOKE_CONE_SPRITE + ai.fire_orient[i], dx, dy);
					}				
				break;
				
				case 3:
					// Type 3 plays animation 59 at frame fire_step - 1, without the -90/-60 shift
					// used by the sprite types.
					renderAnimation(59, ai.fire_dx[i] + x * 30, ai.fire_dy[i] + y * 20, ai.fire_step[i] - 1, i);
				break;
			}
		}
	}
}
