package com.dorredex.artofwar2.s2.talvetro.tnb;

public class Render {

	static final byte MENU_HC_ABOUT_DEFENCE;
	Ai ai;
	byte boom_tick;
	boolean bu_erase_shown;
	int create_set_curr;
	short cur_anim;
	byte cur_anim_tick;
	byte cur_bu;
	short cur_bu_rally;
	short cur_dyn;
	short cur_dyn_anim;
	short cur_dyn_saved;
	short cur_dyn_sel_anim;
	byte cur_dyn_tick;
	byte cur_x;
	byte cur_y;
	boolean cursor_territory_as_aim;
	byte dialog_curr;
	byte dialog_next;
	byte dialog_pos;
	byte dialog_tick;
	byte draw_back; // 0 - left; 1 - right; 2 - up; 3 - down; 4 - all
	int draw_cur_dx;
	int draw_cur_dy;
	int group_curr;
	byte group_x;
	boolean iphone_rsk_real;
	boolean is_cur_bu_set;
	int licence_curr;
	boolean licence_shown;
	int menu_count;
	int menu_curr;
	int menu_next_pos_total;
	int menu_next_total; // cur_dyn
	int menu_pos;
	int menu_prev_pos_total;
	int menu_prev_total; // cur_dyn
	short panel_anim;
	byte panel_anim_tick;
	short panel_curr;
	boolean panel_is_text;
	short panel_prev;
	int saved_tick;
	DrawText text_new_;
	boolean text_to_built;
	byte[] red_flash_tick = new byte[16];
	byte[] create_curr = new byte[6];
	byte menu_unit_count[] = new byte[5];
	byte[] building_radius = new byte[2];
	private boolean bVerifyBuildingArea;
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	private short[] mish_data;
	private short[] mish_data_off;
	private byte[] un;
	private byte[][] un_groups;
	private byte[][] booms;
	private byte[][] map_boom;
	private short[][] map_dynamic;
	int text_curr;

	void performKey3() {
		if (cur_anim >= 0) {
			cur_anim_tick++;
			// The animation has finished once its tick passes the frame span between the two
			// arr_i_short rows for cur_anim; -1 then means no animation is running.
			if (cur_anim_tick > canv.arr_i_short[6][cur_anim] - canv.arr_i_short[5][cur_anim]) {
				cur_anim = -1;
			}
		}
		if (menu_curr == Render.MENU_HC_ABOUT_DEFENCE) {
			canv.stop(null);
			canv = null;
		}
		if (boom_tick >= 0) {
			boom_tick++;
			if (boom_tick >= 5) {
				boom_tick = -1;
			}
		}
		for(int i=0; i<10; i++) {
			if(red_flash_tick[i] >= 0) {
				red_flash_tick[i]++;
				// Flash lengths are read per slot from misc_data block 126. Only slots 0 to 9 are
				// timed here, so the other slots are not stepped by this loop.
				if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) {
					red_flash_tick[i] = -1;
				}
			}
		}

		if (cur_dyn_tick >= 0 && cur_dyn_sel_anim >= 0) {
			cur_dyn_tick++;
			if (cur_dyn_tick > canv.arr_i_short[6][cur_dyn_sel_anim] - canv.arr_i_short[5][cur_dyn_sel_anim]) {
				cur_dyn_tick = -1; // reset ticker
				// When the selection animation ends, it switches to a follow-up: for positive
				// cur_dyn the id is 4 lower (257 becomes 253), otherwise 261 maps to 2015 and
				// anything else to 2023.
				cur_dyn_sel_anim = (short) (cur_dyn > 0 ? cur_dyn_sel_anim - 4 : (cur_dyn_sel_anim == 261 ? 2015 : 2023));
			}
		}
		boolean is_our = true;
		// The cursor target is only looked up when no rally, building placement, group or panel is
		// active; otherwise is_our stays true.
		if (cur_bu_rally ==0 && cur_bu <0 && group_x <0 && panel_curr == -1) {
			is_our = getCursorDynamic();
		}

		// cursor animation: 249 rally/aim, 252 foreign, 251 own with selected group, 250 own
		cur_dyn_anim = cur_bu_rally == 0 && !cursor_territory_as_aim
				? (is_our ? (un_groups[0][50] > 0 ? (short) 251 : (short) 250) : (short) 252)
				: (short) 249;

		// Only a change of target restarts the selection animation, so a running animation is not
		// reset every frame.
		if (cur_dyn_saved != cur_dyn) {
			if (cur_dyn !=0 && (is_our || un_groups[0][50] > 0)) {
				// The base id is 261/265 for negative cur_dyn and 257/259 for positive, with own
				// before foreign. A unit whose type bit falls outside mask 0x403F adds 1: type 3
				// gives 257, type 6 (bit 64) gives 258.
				cur_dyn_sel_anim = (short) ((cur_dyn > 0 && (1 << un[cur_dyn + 2323] & 0x403F) == 0 ? 1 : 0)
						+ (cur_dyn < 0 ? (is_our ? 261 : 265) : (is_our ? 257 : 259)));
				cur_dyn_tick = 0;
			} else {
				cur_dyn_tick = -1;
				cur_dyn_sel_anim = -1;
			}
			cur_dyn_saved = cur_dyn;
		}
	}

	void performKey4() {
		if (panel_anim < 0) {
			if (panel_curr >= 0) {
				if (bu_erase_shown) {
					if (panel_prev>=0) {
						panel_curr = panel_prev;
					} else {
						panel_curr = -1;
					}
					bu_erase_shown=false;
				}
				if (panel_curr>=0) {
					panel_prev = panel_curr;
					// These are saved so closing the dialog can restore the panel's cur_dyn and
					// menu_pos.
					menu_next_total = menu_prev_total = cur_dyn;
					menu_next_pos_total = menu_prev_pos_total = menu_pos;
					if (canv.PORT_PANEL_ANIM) {
						panel_anim = 271;
						panel_anim_tick = 0;
					}
					panel_curr = -1;
				}
			}
		}
		if (panel_anim < 0 && panel_curr < 0) {
			canv.game_state = 0;
			menu_curr = -1;
			if (dialog_curr < 50) {
				setMenu(18, true);
				dialog_pos = 0;
				dialog_tick = 1;
				// Block 139 gives each dialog its first text index; dialog_pos counts lines from
				// there.
				text_curr = misc_data[misc_data_off[139] + dialog_curr];
			} else {
				setMenu(17, true);
			}
			if (canv.PORT_PANEL_ANIM) {
				panel_anim = 270;
				panel_anim_tick = 0;
			}
			text_to_built = true;
		}
	}

	void performKey5() {
		if (dialog_tick < 0) {
			dialog_tick--;
			// A negative dialog_tick counts down, so -dialog_tick-1 is the number of elapsed
			// frames (-1 means 0).
			if (-dialog_tick-1 > canv.arr_i_short[6][286] - canv.arr_i_short[5][286]) {
				dialog_pos++;
				if (dialog_pos < misc_data[misc_data_off[139] + dialog_curr + 1]
											   - misc_data[misc_data_off[139] + dialog_curr]) { // shift to next line
					dialog_tick = 1;
					text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
					text_to_built = true; // regenerate text next time
				} else {
					if (dialog_next >= 0) { // shift to next message
						dialog_curr = dialog_next;
						dialog_next = -1;
						menu_curr = -1;
						setMenu(17, true);
						text_to_built = true;
						dialog_tick = 0;
					} else {
						if (ai.win_tick >= 50) {
							// Win status 1 opens menu 25, status 2 opens menu 26, and so on.
							setMenu(ai.win_status + 25 - 1, true);
							dialog_curr = -1;
							dialog_tick = 0;
						} else {
							if (canv.PORT_PANEL_ANIM) {
								panel_anim = 271;
								panel_anim_tick = 0;
							} else {
								canv.game_state = 1;
								draw_back = 4;
								if (panel_prev >= 0) {
									panel_curr = panel_prev;
									panel_prev = -1;
									cur_dyn = (short) menu_prev_total;
									menu_pos = menu_prev_pos_total;
								}
							}
							dialog_curr = -1;
							dialog_tick = 0;
						}
					}
				}
			}
		} else { // emulate cursor
			dialog_tick++;
			if (dialog_tick-1 > canv.arr_i_short[6][290] - canv.arr_i_short[5][290]) {
				dialog_tick = 0;
			}
		}
	}

	void performKeyGame() {
		switch(canv.key_code) {
		case -1:
			if (!bVerifyBuildingArea) {
				// With no key pressed, the method still runs on only when a placement check is
				// pending.
				return;
			}
			break;
		case 1:
		case 3:
		case 7:
		case 9:
			// group keys: triple click centres on group, long press stores, release restores
			if (cur_bu_rally == 0 && cur_bu<0 && group_x<0) {
				if (canv.click_count == 7) {
					// Block 67 maps the key code to a group number; the screen is centred only if
					// that group is already current.
					if (group_curr == misc_data[misc_data_off[67] + canv.key_code]) {
						centryScreenOnGroup();
					}
					canv.click_count = 0;
					canv.key_code = -1;
				} else if (canv.key_count >= 4) {
					saveGroup(0, misc_data[misc_data_off[67] + canv.key_code]);
					canv.key_code = -1;
				} else if (canv.key_released) {
					saveGroup(misc_data[misc_data_off[67] + canv.key_code], 0);
					canv.key_code = -1;
				}
			} else {
				canv.click_count = 0;
				canv.key_code = -1;
			}
			break;
		case 2:
			moveCursorYDecr();
			calcUnitsUnderFrame();
			break;
		case 4:
			moveCursorXDecr();
			calcUnitsUnderFrame();
			break;
		case 5:
			performKeyGame1();
			break;
		case 6:
			moveCursorXInc();
			calcUnitsUnderFrame();
			break;
		case 8:
			moveCursorYInc();
			calcUnitsUnderFrame();
			break;
		case 10:
			canv.game_state = 2;
			draw_back = 4;
			canv.key_code = -1;
			break;
		case 11:
			performKeyGame2();
			canv.key_code = -1;
			break;
		default:
			break;
		}
		// The directional cases leave key_code set, so placement is rechecked after each cursor
		// move.
		if (cur_bu>=0 && (bVerifyBuildingArea || canv.key_code == 4 || canv.key_code == 6 || canv.key_code == 2 || canv.key_code == 8)) {
			verifyBuildingArea();
			bVerifyBuildingArea = false;
		}
	}

	void verifyBuildingArea() {
		is_cur_bu_set = false;
		// building centre must lie within radius of one of own clan's suitable buildings
		for (int i = canv.own_clan * 50 + 1; i <= (canv.own_clan + 1) * 50 && !is_cur_bu_set; i++) {
			if ((un[i + 5454] + 1 & 0xff) > 1 && (un[i + 6060] & 1) == 0
					&& misc_data[misc_data_off[94] + un[i + 5656]] % 3 == 0) {
				// Integer halving puts the centre of a building 3 wide at cur_x+1.
				int dx = cur_x + canv.arr_i_byte[18][cur_bu] / 2 - un[i + 5252];
				int dy = cur_y + canv.arr_i_byte[19][cur_bu] / 2 - un[i + 5353];
				// Squared distances are compared, so no square root is needed.
				is_cur_bu_set = dx * dx + dy * dy
						<= building_radius[canv.own_clan] * building_radius[canv.own_clan];
			}
		}
	}

	void performKeyGame1() {
		if (cur_bu < 0 && cur_bu_rally == 0) {
			keyGameFire();
		} else if (cur_bu_rally != 0) {
			// cur_bu_rally holds a negative id, so its negation is the index.
			un[-cur_bu_rally + 6161] = cur_x;
			un[-cur_bu_rally + 6262] = cur_y;
			cur_dyn = cur_bu_rally;
			cur_bu_rally = 0;
			panel_curr = 135;
			if (canv.PORT_PANEL_ANIM) {
				panel_anim = 270;
				panel_anim_tick = 0;
			}
			canv.key_code = -1;
		} else if (cur_bu >= 0) {
			// Types below 15 are refused once clan_stat[...][1] reaches 50; types 15 and above
			// skip that limit.
			if (canv.clan_stat[canv.own_clan][1] < 50 || cur_bu >= 15) {
				if (canv.clan_stat[canv.own_clan][4] >= mish_data[mish_data_off[6] + cur_bu]) {
					if (checkTerritory(cur_x, cur_y, cur_bu)) {
						canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[6] + cur_bu];
						if (cur_bu < 15) {
							createBuilding(cur_bu, cur_x, cur_y, 0, 0, false);
						} else {
							// Placed directly as own_clan*100+1001, e.g. 1101 for clan 1.
							map_dynamic[cur_y][cur_x] = (short) (canv.own_clan * 100 + 1001);
							draw_back = 4;
						}
					}
				} else {
					// Not enough resources for the cost in block 6: flash slot 5 instead.
					red_flash_tick[5] = 0;
				}
			}
			canv.key_code = -1;
		}
	}

	void performKeyGame2() {
		if (iphone_rsk_real) {
			if (cur_bu_rally!=0) {
				cur_dyn = cur_bu_rally;
				cur_bu_rally = 0;
				panel_curr = 135;
				if (canv.PORT_PANEL_ANIM) {
					panel_anim = 270;
					panel_anim_tick = 0;
				}
			} else if (cur_bu>=0) {
				cur_bu = -1;
			} else if (group_x>=0 || un_groups[0][50]>0) {
				group_x = -1;
				clearCurrentGroup(0);
			}
		} else {
			saved_tick = canv.global_tick;
			saveTick();
			canv.game_state = 0;
			menu_curr = -1;
			setMenu(1, true);
			if (canv.PORT_PANEL_ANIM) {
				panel_anim = 270;
				panel_anim_tick = 0;
			}
		}
	}

	void setPauseMenu() {
		if (canv.game_state == 1) {
			saved_tick = canv.global_tick;
			saveTick();
			canv.game_state = 0;
			menu_curr = -1;

			panel_prev = -1;
			panel_curr = -1;
			bu_erase_shown = false;
			licence_shown = false;
			setMenu(1, true);
		}
	}

	void moveCursorXDecr() {
		if (cur_x > 0) {
			cur_x--;
			if (cur_x < ai.scr_x + 1 && ai.scr_x > 0) {
				ai.scr_x--;
				// shift boom map
				for(int i = 10; i >0; i--) {
					for(int j=0; j< GreatCanvas.scr_h+2; j++) {
						map_boom[j][i] = map_boom[j][i-1];
					}
				}
				for(int j=0; j<GreatCanvas.scr_h+2; j++) {
					map_boom[j][0] = -1;
				}
				for(int i=0; i<50; i++) {
					if (booms[1][i] != -1) {
						booms[2][i]++;
						if (booms[2][i] >= 11) {
							booms[1][i] = booms[6][i] = -1;
						}
					}
				}
				if (canv.PORT_DOUBLE_PAINT) {
					canv.draw_dx = -15;
				}
				// -1 means no redraw is pending. A pending redraw is widened to full (4);
				// otherwise only the left edge is redrawn.
				draw_back = draw_back != -1 ? (byte) 4 : (byte) 0;
			}
			if (canv.PORT_DOUBLE_PAINT) {
				draw_cur_dx = -15;
			}
		}
	}

	void moveCursorXInc() {
		// The building's full width must stay inside the map.
		if (cur_x + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1 : 0)< ai.map_w - 1) {
			cur_x++;
			// Scroll once the right edge reaches the last column of the 8-wide view.
			if (cur_x + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1 : 0) >= ai.scr_x + 8 - 1 && ai.scr_x + 8 < ai.map_w) {
				ai.scr_x++;
				// shift boom map
				for(int i = 0; i < 10; i++) {
					for(int j=0; j<GreatCanvas.scr_h+2; j++) {
						map_boom[j][i] = map_boom[j][i+1];
					}
				}
				for(int j=0; j<GreatCanvas.scr_h+2; j++) {
					map_boom[j][10] = -1;
				}
				for(int i=0; i<50; i++) {
					if (booms[1][i] != -1) {
						booms[2][i]--;
						if (booms[2][i] < 0 ) {
							booms[1][i] = booms[6][i] = -1;
						}
					}
				}
				if (canv.PORT_DOUBLE_PAINT) {
					canv.draw_dx = 15;
				}
				draw_back = draw_back != -1 ? (byte) 4 : (byte) 1;
			}
			if (canv.PORT_DOUBLE_PAINT) {
				draw_cur_dx = 15;
			}
		}
	}

	void moveCursorYDecr() {
		if (cur_y > 0) {
			cur_y--;
			if (cur_y < ai.scr_y + 3 && ai.scr_y > 0) {
				ai.scr_y--;
				// shift boom map
				for(int i=0; i< 11; i++) {
					// Iterate from the bottom so each row is copied before it is overwritten.
					for(int j= GreatCanvas.scr_h +2-1; j>0; j--) {
						map_boom[j][i] = map_boom[j-1][i];
					}
				}
				for(int j=0; j<11; j++) {
					map_boom[0][j] = -1;
				}
				for(int i=0; i<50; i++) {
					if (booms[1][i] != -1) {
						booms[3][i]++;
						if (booms[3][i] >= GreatCanvas.scr_h +2) {
							booms[1][i] = booms[6][i] = -1;
						}
					}
				}
				if (canv.PORT_DOUBLE_PAINT) {
					canv.draw_dy = -10;
				}
				draw_back = draw_back != -1 ? (byte) 4 : (byte) 2;
			}
			if (canv.PORT_DOUBLE_PAINT) {
				draw_cur_dy = -10;
			}
		}
	}

	void moveCursorYInc() {
		if (cur_y + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1 : 0)< ai.map_h - 1) {
			cur_y++;
			if (cur_y + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1 : 0) >= ai.scr_y + ai.scr_h_curr - 2 && ai.scr_y + ai.scr_h_curr < ai.map_h) {
				ai.scr_y++;
				// shift boom map
				for(int i=0; i< 11; i++) {
					for(int j=0; j<GreatCanvas.scr_h+2-1; j++) {
						map_boom[j][i] = map_boom[j+1][i];
					}
				}
				for(int j=0; j< 11; j++) {
					map_boom[GreatCanvas.scr_h+2-1][j] = -1;
				}
				for(int i=0; i<50; i++) {
					if (booms[1][i] != -1) {
						booms[3][i]--;
						if (booms[3][i] < 0 ) {
							booms[1][i] = booms[6][i] = -1;
						}
					}
				}
				if (canv.PORT_DOUBLE_PAINT) {
					canv.draw_dy = 10;
				}
				draw_back = draw_back != -1 ? (byte) 4 : (byte) 3;
			}
			if (canv.PORT_DOUBLE_PAINT) {
				draw_cur_dy = 10;
			}
		}
	}

	void performKeyPanel() {
		// While key_count is 1 or 2, keys are ignored.
		if (canv.key_count < 1 || canv.key_count > 2) {
			switch (canv.key_code) {
			case 0:
				performKeyPanel1();
				canv.key_code = -1;
				break;
			case 1:
				if (panel_curr == 135) {
					cur_bu_rally = cur_dyn;
					canv.key_code = -1;
					if (canv.PORT_PANEL_ANIM) {
						panel_anim = 271;
						panel_anim_tick = 0;
					}
					panel_curr = -1;
					break;
				}
				// fall through
			case 3:
				// Key 1 also reaches this point by fall-through, hence the key_code check.
				if (canv.key_code == 3 && (panel_curr == 135 || panel_curr == 136 || panel_curr == 137)) {
					panel_is_text = true;
					menu_curr = -1;
					panel_prev = panel_curr;
					panel_curr = 139;
					text_curr = 125;
					menu_next_pos_total = menu_prev_pos_total = panel_curr;
					bu_erase_shown = true;
					text_to_built = true;
					canv.key_code = -1;
					break;
				}
				// fall through
			case 7:
			case 9:
				// In panel 145 keys pick an item by number: block 67 gives a 1-based item, while
				// menu_pos is 0-based.
				if (panel_curr == 145
						&& misc_data[misc_data_off[67] + canv.key_code] <= menu_count) {
					menu_pos = misc_data[misc_data_off[67] + canv.key_code] - 1;
					keyPanelFire();
					panel_curr = -1;
				}
				canv.key_code = -1;
				break;
			case 2:
				if (panel_curr == -1) {
					menu_pos++;
					// With no panel open, menu_pos stays within 2 to 3.
					if (menu_pos > 3) {
						menu_pos = 3;
					}
				}
				if (!text_new_.txt_start) {
					text_new_.rawtext_first_line--;
				}
				if (panel_curr == 135 && menu_unit_count[menu_pos] < misc_data[misc_data_off[130] + licence_curr]) {
					menu_unit_count[menu_pos]++;
				}
				red_flash_tick[12] = 0;
				break;
			case 8:
				if (panel_curr == -1) {
					menu_pos--;
					if (menu_pos < 2) {
						menu_pos = 2;
					}
				}
				if (!text_new_.txt_end) {
					text_new_.rawtext_first_line++;
				}
				if (panel_curr == 135 && menu_unit_count[menu_pos] > 0) {
					menu_unit_count[menu_pos]--;
				}
				red_flash_tick[13] = 0;
				break;
			case 4:
				if (panel_curr == 137) {
					// Stepping only happens when un[-cur_dyn+6868] is negative; keyUpgradeNext
					// returns a negative value when there is no further entry.
					if (un[- cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, -1) >= 0) {
						menu_pos = keyUpgradeNext(menu_pos, -1);
						text_to_built = true;
					}
				} else {
					if (!bu_erase_shown && panel_curr>=0 && menu_pos > 0) {
						menu_pos--;
					}
				}
				red_flash_tick[10] = 0;
				break;
			case 6:
				if (panel_curr == 137) {
					if (un[- cur_dyn + 6868] < 0 && keyUpgradeNext(menu_pos, 1) >= 0) {
						menu_pos = keyUpgradeNext(menu_pos, 1);
						text_to_built = true;
					}
				} else {
					if (!bu_erase_shown && panel_curr>=0 && menu_pos < menu_count - 1) {
						menu_pos++;
					}
				}
				red_flash_tick[11] = 0;
				break;
			case 5:
				if (bu_erase_shown) {
					break;
				}
				if (panel_curr == 145) {
					keyPanelFire();
				}
				// fall through
			case 10:
				// Reached from key 10 and by fall-through from key 5.
				if (performKeyPanel2() || performKeyPanel3()) {
					break;
				}
				performKeyPanel4();
				canv.key_code = -1;
				break;
			case 11:
				performKeyPanel4();
				canv.key_code = -1;
				break;
			default:
				break;
			}
		}
	}

	void performKeyPanel1() {
		text_curr = -1;
		// Two-level lookup: the set's offset table gives the start of the current page, and
		// menu_pos selects the entry within it.
		final int item = misc_data[misc_data_off[create_set_curr * 2 + 95]
								+ misc_data[misc_data_off[create_set_curr * 2 + 96] + create_curr[create_set_curr]] + menu_pos];
		switch (panel_curr) {
		case 135:
			text_curr = item + 94;
			break;
		case 136:
			// Items above 8 share the text at 93.
			text_curr = Math.min(item, 8) + 85;
			break;
		case 137:
			text_curr = menu_pos + 101;
			break;
		default:
			break;
		}
		menu_curr = -1;
		if (text_curr >= 0) {
			panel_prev = panel_curr;
			menu_prev_pos_total = menu_pos;
			menu_prev_total = cur_dyn;
			menu_curr = -1;
			text_to_built = true;
			panel_is_text = true;
			setMenu(2, true);
			canv.game_state = 0;
		}
	}

}
