package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

/**
 * Draws the map view and tracks cursor, selection and group state. un_groups[g][50] holds the
 * member count of group g, slots 0..49 hold unit ids, and bit g of un[id + 2929] marks membership
 * in group g.
 */
public class Render {
	GreatCanvas canv;
	Ai ai;

	private byte[] misc_data;
	private short[] misc_data_off;
	byte draw_back;

	short panel_curr;
	int context_x;
	int context_y;
	int context_type;
	byte context_moves_to_siege;

	short cur_anim;
	short cur_dyn;
	byte cur_dyn_x;
	byte cur_dyn_y;
	byte cur_anim_x;
	byte cur_anim_y;
	byte cur_anim_tick;

	private byte[] un;
	private byte[][] un_groups;
	private byte[][] booms;
	private byte[][] map_boom;
	private byte[][] map_back;
	private short[][] map_dynamic;
	private byte[][] map_funnel;
	private byte[] funnel_next;
	private byte[][] funnel;
	private int x_from;
	private int f_k;

	private Graphics[] buf_g;
	private int x_to;
	private int y_from;
	private int y_to;
	short panel_anim;
	byte panel_anim_tick;

	byte cur_x;
	byte cur_y;
	int group_curr;
	boolean context_menu_open;
	int menu_prev_;
	boolean cursor_territory_as_aim;
	byte buf_cur;
	short[] location;

	int touch_rect_x1;
	int touch_rect_x2;
	int touch_rect_y1;
	int touch_rect_y2;
	int dyn_dx;
	int dyn_dy;
	byte group_x;
	byte group_y;
	boolean move_element;
	byte group_count;

	int last_radar_tick;


	// Test and test to assign cur_dyn by real cursor position
	boolean getCursorDynamic() {
		// Returns whether the picked object is own. When nothing is picked, cur_dyn stays 0 and
		// the result is true.
		cur_dyn = 0;
		cur_dyn_x = cur_x;
		cur_dyn_y = cur_y;
		// Looking only in the current and neighbouring cells (without regard of viewport)
		boolean is_our;

		// Check the object right under the cursor, depending on the fog mode
		if (
			canv.PORT_FOG < 2 && (canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0 ||
				canv.PORT_FOG == 2 && (canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0 ||
				canv.PORT_FOG > 2
			) {
			// Checking if the unit or a building under the cursor is known
			//   [always true when PORT_FOG >= 2]
			// If unit is currently known, assume this unit as the current
			if (
				-map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] <= 100 && map_dynamic[cur_y][cur_x] != 0
				) {
				// Positive ids are units and negative ids are buildings. Ids own_clan*50+1 ..
				// (own_clan+1)*50 belong to the own clan.
				boolean is_unit;

				if (map_dynamic[cur_y][cur_x] > 0) is_unit = true;
				else is_unit = false;

				if (is_unit)
					is_our = (map_dynamic[cur_y][cur_x] > canv.own_clan * 50 && map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50);
				else
					is_our = (-map_dynamic[cur_y][cur_x] > canv.own_clan * 50 && -map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50);


				// Precedence makes the building test ((v + 1) & 0xFF) > 1, so byte values 0 and -1
				// count as dead: -1 gives 0, 0 gives 1, 1 gives 2, -2 gives 255.
				boolean is_alive;
				if (is_unit)
					is_alive = (un[map_dynamic[cur_y][cur_x] + 1616] > 0);
				else
					is_alive = ((un[-map_dynamic[cur_y][cur_x] + 5454] + 1 & 0xFF) > 1);


				if (
					is_alive &&
						(canv.PORT_FOG >= 2 || (canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0 ||
							!is_unit &&
								(un[-map_dynamic[cur_y][cur_x] + 6060] & 0x2) != 0)
					) {
					cur_dyn = map_dynamic[cur_y][cur_x];
					return is_our;
				}
			}

			// With a group selected, an enemy building under the cursor becomes the aim
			if (un_groups[0][50] > 0 && (map_dynamic[cur_y][cur_x] >= 1001 + (canv.own_clan ^ 1) * 100 && map_dynamic[cur_y][cur_x] < 1001 + ((canv.own_clan ^ 1) + 1) * 100)) {
				cur_dyn = map_dynamic[cur_y][cur_x];
				return false;
			}
		}

		// Otherwise pick the closest alive unit in the neighbouring cells:
		//   own units without a selected group, enemy units with one
		int f_clan;
		if (un_groups[0][50] <= 0) f_clan = canv.own_clan; else f_clan = (canv.own_clan ^ 1);

		int best_dist = 10000;
		int best_x = 0;
		int best_y = 0;
		short best_dyn = 0;
		for (int y = Math.max(cur_y - 1, 0); y <= Math.min(cur_y + 1, ai.map_h - 1); y++) {
			for (int x = Math.max(cur_x - 1, 0); x <= Math.min(cur_x + 1, ai.map_w - 1); x++) {
				if (
					(canv.PORT_FOG >= 2 || (canv.dark_fog[1][x >> 5][y] >> (x & 31) & 1) != 0) &&
						(canv.PORT_FOG != 2 || (canv.dark_fog_cast[x >> 5][y] >> (x & 31) & 1) != 0) &&
						map_dynamic[y][x] > f_clan * 50 && map_dynamic[y][x] <= (f_clan + 1) * 50 &&
						un[map_dynamic[y][x] + 1616] > 0
					) {
					// Squared pixel distance, with cells 30 by 20 pixels plus the unit's offset
					// inside its cell. A unit one cell to the right with zero offset scores 900.
					int cur_dist =
						(
							(x - cur_x) * 30 + un[map_dynamic[y][x] + 202]
						) * (
							(x - cur_x) * 30 + un[map_dynamic[y][x] + 202]
						) + (
							(y - cur_y) * 20 + un[map_dynamic[y][x] + 303]
						) * (
							(y - cur_y) * 20 + un[map_dynamic[y][x] + 303]
						);
					if (best_dist > cur_dist)
					{
						best_dist = cur_dist;
						best_dyn = map_dynamic[y][x];
						best_x = x;
						best_y = y;
					}
				}
			}
		}

		// Only positive ids are collected above, so 0 means no candidate was found.
		if (best_dyn > 0) {
			cur_dyn = best_dyn;
			cur_dyn_x = (byte) best_x;
			cur_dyn_y = (byte) best_y;
			is_our = (f_clan == canv.own_clan);
		} else is_our = true;

		return is_our;
	}

	void getGroup(int x1, int y1, int x2, int y2) {
		clearCurrentGroup(0);

		// Looking only in the area (without regard of viewport)
		for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
			for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
				if (
					map_dynamic[y][x] > canv.own_clan * 50 && map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
						un[map_dynamic[y][x] + 1616] > 0
					) {
					un_groups[0][un_groups[0][50]] = (byte) map_dynamic[y][x];
					un[map_dynamic[y][x] + 2929] |= 1;
					un_groups[0][50]++;
				}
			}

		context_menu_open = false;
		cursor_territory_as_aim = false;
		setContextType();
	}

	void saveGroup(int group_from, int group_to) {
		if (un_groups[group_from][50] <= 0) return;

		// Clearing the target first drops its stale membership bits. It also resets group_curr,
		// which is set again below.
		clearCurrentGroup(group_to);

		for (int i = 0; i < un_groups[group_from][50]; i++) {
			if (group_to > 0) {
				// Not copying but moving -> checking all groups and removing units from old bindings
				for (int eu_i = 1; eu_i <= 4; eu_i++)
					if ((un[ un_groups[group_from][i] + 2929] & 1 << eu_i) != 0) {
						un[ un_groups[group_from][i] + 2929] &= ~(1 << eu_i);
						for (int eu_j = 0; eu_j < un_groups[eu_i][50]; eu_j++)
							if (un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
								for (; eu_j < un_groups[eu_i][50] - 1; eu_j++)
									un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
								un_groups[eu_i][50]--;
								break;
							}
					}
			}
			un_groups[group_to][i] = un_groups[group_from][i]; // Should be always a positive number
			un[ un_groups[group_to][i] + 2929] |= (1 << group_to);
		}
		un_groups[group_to][50] = un_groups[group_from][50];
		group_curr = Math.max(group_from, group_to);

		// When copying into the current group (0), close the group context menu
		if (group_to == 0) {
			context_menu_open = false;
			cursor_territory_as_aim = false;
			setContextType();
		}
	}

	void clearCurrentGroup(int group_nmb) {
		for (int i = 0; i < un_groups[group_nmb][50]; i++)
			un[un_groups[group_nmb][i] + 2929] &= ~(1 << group_nmb);
		un_groups[group_nmb][50] = 0;
		group_curr = 0;
		setContextType();
		if (group_nmb == 0)
			cursor_territory_as_aim = false;
	}

	void setContextType() {
		// An empty group gives type 0 and moves_to_siege 1. The type is the maximum over all
		// members. One member whose misc value is non-negative and above its own type clears
		// moves_to_siege.
		context_type = 0;
		context_moves_to_siege = 1;
		for (int i = 0; i < un_groups[0][50]; i++) {
			if (misc_data[misc_data_off[54 + 4] + un[un_groups[0][i] + 2323]] > context_type)
				context_type = misc_data[misc_data_off[54 + 4] + un[un_groups[0][i] + 2323]];
			if (misc_data[misc_data_off[48 + 4] + un[un_groups[0][i] + 2323]] >= 0 &&
				misc_data[misc_data_off[48 + 4] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323])
				context_moves_to_siege = 0;
		}
	}

	void calcUnitsUnderFrame() {
		// A negative group_x means no frame is being dragged, and group_count then keeps its old
		// value.
		if (group_x >= 0) {
			group_count = 0;
			for (int x = Math.min(cur_x, group_x); x <= Math.max(cur_x, group_x); x++)
				for (int y = Math.min(cur_y, group_y); y <= Math.max(cur_y, group_y); y++)
					if (
						map_dynamic[y][x] > canv.own_clan * 50 && map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
							un[map_dynamic[y][x] + 1616] > 0
						)
						group_count++;
		}
	}

	void centryScreenOnGroup() {
		if (un_groups[0][50] <= 0) return;

		int x = 0;
		int y = 0;
		for (int i = 0; i < un_groups[0][50]; i++) {
			x += un[un_groups[0][i] + 0];
			y += un[un_groups[0][i] + 101];
		}
		// Integer division truncates the mean. The cursor goes to the member nearest to it by cell
		// distance, not to the mean itself.
		x /= un_groups[0][50];
		y /= un_groups[0][50];
		int dist_min = 1000;
		int dist_cur;
		int un_id = 0;
		// Finding the closest unit
		for (int i = 0; i < un_groups[0][50]; i++) {
			dist_cur = Math.abs(x - un[un_groups[0][i] + 0]) + Math.abs(y - un[un_groups[0][i] + 101]);
			if (dist_cur < dist_min) {
				dist_min = dist_cur;
				un_id = un_groups[0][i];
			}
		}
		cur_x = un[un_id + 0];
		cur_y = un[un_id + 101];
		centryScreenByCursor();
	}

	void centryScreenByCursor() {
		int scr_x_old = ai.scr_x;
		int scr_y_old = ai.scr_y;

		// The view is 8 cells wide, so the cursor lands in column 4 unless the map edge stops it.
		ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0, ai.map_w - 8);
		ai.scr_y = (byte) ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0, ai.map_h - ai.scr_h_curr);

		// Passes the scroll delta actually applied, which may be smaller than requested after
		// clamping.
		moveBooms(ai.scr_x - scr_x_old, ai.scr_y - scr_y_old);

		// 4 asks renderBackground for a full redraw without the shifted blit.
		draw_back = 4;
	}

	/**
	 * Parameters are scroll deltas in cells. The loop direction follows their sign so each source
	 * cell is read before it is overwritten. Cells shifted in from outside become -1.
	 */
	void moveBooms(int scr_x_old, int scr_y_old) {
		// Move cell booms
		for (int i = scr_x_old >= 0 ? 0 : 10;
			 scr_x_old >= 0 && i < 11 ||
				 scr_x_old < 0 && i >= 0;
			 i += scr_x_old >= 0 ? 1 : -1)
			for (int j = scr_y_old >= 0 ? 0 : GreatCanvas.scr_h + 2 - 1;
				 scr_y_old >= 0 && j < GreatCanvas.scr_h + 2 ||
					 scr_y_old < 0 && j >= 0;
				 j += scr_y_old >= 0 ? 1 : -1) {
				if (
					i + scr_x_old >= 0 && j + scr_y_old >= 0 &&
						i + scr_x_old < 11 && j + scr_y_old < GreatCanvas.scr_h + 2
					) {
					map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
				} else map_boom[j][i] = -1;
			}

		// Move booms
		for (int i = 0; i < 50; i++)
			if (booms[1][i] != -1) {
				booms[2][i] -= (byte) (scr_x_old);
				booms[3][i] -= (byte) (scr_y_old);
				if (booms[2][i] < 0 || booms[3][i] < 0 || booms[2][i] >= 11 ||
					booms[3][i] >= GreatCanvas.scr_h + 2) booms[6][i] = booms[1][i] = -1;
			}
	}

	void setCursorAnimation(short type) {
		cur_anim = type;
		cur_anim_x = cur_dyn_x;
		cur_anim_y = cur_dyn_y;
		cur_anim_tick = 0;
	}

	void setProductivity(int from, int to) {
		canv.PRODUCTIVITY = (byte) to;
		canv.PORT_DOUBLE_PAINT = (to >= 2);
		canv.PORT_DOUBLE_MENU = (to >= 2);
		canv.PORT_PANEL_ANIM = (to >= 1);
		canv.PORT_SHADOWS = (to >= 1);
		canv.PORT_TRANSPARENT_RADAR = (to >= 1);
		canv.PORT_TRANSPARENT_PANELS = (to >= 1);
		canv.PORT_UNIT_SELECTION = (to >= 1);
		canv.PORT_FOG = (byte) (to >= 1 ? 0 : 1);

		// Remaining fire length is doubled and velocity halved when going up to level 2, and
		// reversed when coming back. Length 10 at step 4 becomes 16, then 16 - 12/2 = 10.
		if (menu_prev_ == 1) {
			if (from <= 1 && to >= 2)
				for (int i = 0; i < 400; i++) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] += j;
						ai.fire_vel_x[i] /= 2;
						ai.fire_vel_y[i] /= 2;
					}
				}
			if (from == 2 && to <= 1)
				for (int i = 0; i < 400; i++) {
					int j = ai.fire_length[i] - ai.fire_step[i];
					if (j > 0) {
						ai.fire_length[i] -= (j / 2);
						ai.fire_vel_x[i] <<= 1;
						ai.fire_vel_y[i] <<= 1;
					}
				}
		}

		if (to == 0) ai.scr_h_curr = (byte) (GreatCanvas.scr_h - Ai.scr_dh);
		ai.scr_h_curr = GreatCanvas.scr_h;
		if (menu_prev_ == 1)
			ai.scr_y = (byte) Math.min(ai.scr_y, ai.map_h - GreatCanvas.scr_h);

		last_radar_tick = -100;
	}

	void renderDynamic(boolean as_usual) {
		buf_g[0].setClip(0, 0, 1000, 1000);
		buf_g[1].setClip(0, 0, 1000, 1000);
		move_element = true;
		if (draw_back != -1) {
			buf_cur = 0;
			renderBackground();
		}

		dyn_dx = 0;
		// When scrolled to the map bottom, the layer shifts up by the part of a row that does not
		// fit. Opaque panels add 15. With transparent panels and SSZ_H 250: 250 % 20 = 10 and (20
		// - 10) % 20 = 10, so dyn_dy is -10.
		dyn_dy = -(ai.scr_y + ai.scr_h_curr == ai.map_h ?
			(20 - (canv.PORT_TRANSPARENT_PANELS ? GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15) % 20) % 20 : 0) +
					(canv.PORT_TRANSPARENT_PANELS ? 0 : 15);

		if (dyn_dx < -15)	dyn_dx = -15;

		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx * 1, dyn_dy * 1, 0);

		if (!as_usual) {
			buf_cur = 0;
			buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
		}

		renderMain();
		renderCursor();

		// -1 and 241 place a touch edge off screen when the view cannot scroll further that way.
		touch_rect_x1 = ai.scr_x > 0 ? 30 : -1;
		touch_rect_y1 = ai.scr_y > 0 ? 35 : -1;
		touch_rect_x2 = ai.scr_x + 8 < ai.map_w ? 210 : 241;
		touch_rect_y2 = ai.scr_y + ai.scr_h_curr < ai.map_h ?
			GreatCanvas.SSZ_H - 15 - 20 : GreatCanvas.SSZ_H + 1;

		// The panels below are drawn without the map offset.
		move_element = false;
		dyn_dx = 0;
		dyn_dy = 0;

		renderObj(133, 0, 0, 1, 0);
		renderObj(134, 0, 0, 1, 0);

		if (!as_usual) {
			renderSprite(2133, 0, 0);
			buf_g[buf_cur].setClip(0, 0, 270, GreatCanvas.SSZ_H_BUF);
		}

		if (canv.game_state == 1)
			if (panel_curr == -1) renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
		renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);

		if (panel_anim >= 0 && as_usual)
			renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
		else if (panel_curr >= 0 && as_usual)
			renderObj(panel_curr, (panel_curr != 145 ? 120 : context_x), (panel_curr != 145 ? GreatCanvas.SSZ_H / 2 : context_y), 1, 0);
	}

	void renderBackground() {
		// Values 0..3 mean a one-cell scroll. The old frame is blitted shifted by the misc_data
		// cell offset and only the uncovered strip is redrawn. 4 redraws everything.
		if (draw_back != 4) {
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + (draw_back * 2)] * 30 * 1, misc_data[misc_data_off[12] + (draw_back * 2) + 1] * 20 * 1, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}

		// One more edge row/column when the screen height is not a multiple of the cell height
		f_k = GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1;

		x_from = draw_back == 1 ? ai.scr_x + 8 - f_k : ai.scr_x - 1;
		x_to = draw_back == 0 ? ai.scr_x + 1 : ai.scr_x + 8 + 1;
		y_from = draw_back == 3 ? ai.scr_y + ai.scr_h_curr - f_k : ai.scr_y - 1;
		y_to = draw_back == 2 ? ai.scr_y + 1 : ai.scr_y + ai.scr_h_curr + 1;

		for (int y = y_from; y < y_to; y++) {
			if (y < 0 || y >= ai.map_h) continue;
			for (int x = x_from; x < x_to; x++) {
				if (x < 0 || x >= ai.map_w) continue;
				renderSprite(location[(map_back[y][x] & 0xFF)], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
			}
		}

		// Draw funnels one cell beyond the redrawn area
		for (int y = y_from - 1; y < y_to + 1; y++) {
			if (y < 0 || y >= ai.map_h) continue;
			for (int x = x_from - 1; x < x_to + 1; x++) {
				if (x < 0 || x >= ai.map_w) continue;
				// Funnels in a cell form a list linked through funnel_next that ends at a negative
				// index.
				for (byte fi = map_funnel[y][x]; fi >= 0; fi = funnel_next[fi])
					renderSprite(ai.getFunnel(funnel[5][fi]) + funnel[6][fi],
						(x - ai.scr_x) * 30 + (funnel[2][fi] - 90), (y - ai.scr_y) * 20 + (funnel[3][fi] - 60));
			}
		}

		for (int y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
			if (y < 0 || y >= ai.map_h) continue;
			for (int x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; x++) {
				if (x < 0 || x >= ai.map_w) continue;
				renderCell(x, y, 0);
			}
		}

		// -1 marks the background as current, so renderDynamic skips renderBackground until
		// draw_back is set again.
		draw_back = -1;
	}
}
