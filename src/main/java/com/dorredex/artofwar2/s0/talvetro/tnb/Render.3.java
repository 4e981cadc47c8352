package com.dorredex.artofwar2.s0.talvetro.tnb;

public class Render
{
	final static byte	MENU_HC_QUESTION;
	final static byte	MENU_HC_ABOUT_DEFENCE;

	public static long lTimeFromStart;
	public static long lDefencePlusCrashTime;

	byte    boom_tick           ;
	boolean context_menu_open   ;
	int     context_type        ;
	int     create_set_save     ;
	short   cur_anim            ;
	byte    cur_bu              ;
	short   cur_bu_rally        ;
	short   cur_dyn             ;
	short   cur_dyn_saved       ;
	short   cur_dyn_sel_anim    ;
	byte    cur_dyn_tick        ;
	byte    cur_x               ;
	byte    cur_y               ;
	boolean cursor_territory_as_aim    ;
	int     difficulty          ;
	byte    dialog_curr         ;
	byte    dialog_final        ;
	byte    dialog_next         ;
	byte    dialog_off_         ;
	byte    dialog_pos          ;
	byte    dialog_tick         ;
	int     dly                 ;
	byte    draw_back           ;
	int     game_type_curr      ;
	int     group_curr          ;
	byte    group_x             ;
	int     last_radar_tick     ;
	int     level_curr          ;
	boolean level_primary_init  ;
	int     level_to_send       ;
	boolean level_unit_lic_shown;
	int     licence_curr        ;
	short[] location            ;
	short[] location_off        ;
	int     mapload_off         ;
	int     menu_curr           ;
	int     menu_pos            ;
	int     menu_prev_pos_total ;
	int     menu_prev_total     ;
	short   panel_anim          ;
	byte    panel_anim_tick     ;
	short   panel_curr          ;
	short   panel_prev          ;
	int     points_param        ;
	int     points_u_param      ;
	int     saved_level_camp    ;
	int     saved_overplay      ;
	int     saved_tick          ;
	int     started_level_camp  ;
	boolean text_to_built       ;

	byte[] red_flash_tick      = new byte[16]  ;
	byte[] create_curr         = new byte[6]   ;
	byte[] create_icons_       = new byte[7]   ;
	byte[] bu_create_icons_    = new byte[16]  ;
	byte[] wall_obj            = new byte[2]   ;
	byte[] building_radius     = new byte[2]   ;

	short[] map_id = new short[100];

	boolean aDEFENCE1 = false;
	boolean iDEFENCE2 = false;
	boolean zDEFENCE3 = false;
	boolean sDEFENCE4 = false;

	private boolean[] bOpenedCustomLevels;
	private boolean   bRankUp;

	private int iDialogWindowProc;

	Ai             ai;
	GreatCanvas    canv;
	private byte[]   misc_data;
	private short[]  misc_data_off;
	private byte[]   un;
	private byte[][] map_back;
	private short[][] map_dynamic;

	int  text_curr;
	byte touch_pause;

	boolean openMission(int map_nmb) {
	    int buy;
	    int bu;
	    int buy_off;
	    lDefencePlusCrashTime = getRandomDelay() << 1;
		if (map_nmb <= 6) {
			canv.loadMap_("mi" + map_nmb);
		} else if (!loadMap(map_nmb)) {
			return false;
		}

		Porting.gc();
		mapload_off = 0;
		byte map_id = (byte) getMaploadInt(1);
		try {

			if (map_id >= 0) {
				canv.loadMap_("m" + map_id);
				mapload_off = 0;
				openMap();
				canv.loadMap_("mi" + map_nmb);
				mapload_off = 1;

			} else {
				openMap();
			}
			byte [][] bus = new byte[4][51];
			bus[0][50] = 0;
			int buy_count = getMaploadInt(1);
			for (bu = 0; bu < buy_count; bu++) {
				int type = getMaploadInt(1);
				int bux = getMaploadInt(1);      //tile location X
				int buy_ = getMaploadInt(1);      //tile location Y
				int clan = getMaploadInt(1);
				if (bux >= 0 && buy_ >= 0 && bux < ai.map_w && buy_ < ai.map_h) {
					if (level_primary_init) {
						if (type >= 15) {
							map_dynamic[buy_][bux] = (short) (1001 + (type - 15) / 10 * 100 + (type - 15) % 5 * 20);
						} else {
							createBuilding((byte) type, bux, buy_, type / 8, clan, true);
						}
					}
					if (type < 15 && type / 8 == canv.gai_clan) {
						bus[0][bus[0][50]] = (byte) type;
						bus[1][bus[0][50]] = (byte) bux;
						bus[2][bus[0][50]] = (byte) buy_;
						bus[3][bus[0][50]] = (byte) clan;
						bus[0][50]++;
					}
				}
			}
			for (byte clan_ = 0; clan_ < 2; clan_++) {
				for (byte type = 0; type < 3; type++) {
					ai.gai_base_coords[clan_][type][20] = (byte) getMaploadInt(1);
					for (buy = 0; buy < ai.gai_base_coords[clan_][type][20]; buy++) {
						for (buy_off = 0; buy_off < 4; buy_off++) {
							ai.gai_base_coords[clan_][type][buy * 4 + buy_off] = (byte) getMaploadInt(1);
						}
					}
				}
			}
			ai.gai_base_bu[0][50] = 0;
			ai.gai_base_bu[1][50] = 0;
			ai.gai_base_bu[2][50] = 0;
			for (bu = 0; bu < bus[0][50]; bu++) {
				byte clan = misc_data[misc_data_off[109] + bus[0][bu]];
				for (buy = 0; buy < ai.gai_base_coords[clan][bus[3][bu]][20]; buy++) {
					if (bus[1][bu] >= ai.gai_base_coords[clan][bus[3][bu]][buy * 4] &&
							bus[2][bu] >= ai.gai_base_coords[clan][bus[3][bu]][buy * 4 + 1] &&
							bus[1][bu] < ai.gai_base_coords[clan][bus[3][bu]][buy * 4] + ai.gai_base_coords[clan][bus[3][bu]][buy * 4 + 2] &&
							bus[2][bu] < ai.gai_base_coords[clan][bus[3][bu]][buy * 4 + 1] + ai.gai_base_coords[clan][bus[3][bu]][buy * 4 + 3]) {
						ai.gai_base_bu[bus[3][bu]][ai.gai_base_bu[bus[3][bu]][50]] = bus[0][bu];
						ai.gai_base_bu[bus[3][bu]][50]++;
						break;
					}
				}
				// building outside of every base area
				if (clan == 1 && level_primary_init && buy >= ai.gai_base_coords[clan][bus[3][bu]][20]) {
					un[6666 + canv.gai_clan * 50 + 1 + bu] = 3;
				}
			}
			for (byte type = 0; type < 3; type++) {
				ai.gai_mine_coords[type][40] = (byte) getMaploadInt(1);
				for (buy = 0; buy < ai.gai_mine_coords[type][40]; buy++) {
					for (buy_off = 0; buy_off < 4; buy_off++) {
						ai.gai_mine_coords[type][buy * 4 + buy_off] = (byte) getMaploadInt(1);
					}
				}
			}
			for (byte type = 0; type < 3; type++) {
				ai.gai_wall_coords[type][40] = (byte) getMaploadInt(1);
				for (buy = 0; buy < ai.gai_wall_coords[type][40]; buy++) {
					for (buy_off = 0; buy_off < 4; buy_off++) {
						ai.gai_wall_coords[type][buy * 4 + buy_off] = (byte) getMaploadInt(1);
					}
				}
			}
			for (byte clan_ = 0; clan_ < 3; clan_++) {
				ai.gai_rally_points_count[clan_] = (byte) getMaploadInt(1);
				int buy_count2 = getMaploadInt(1);
				for (buy = 0; buy < buy_count2; buy++) {
					ai.gai_rally_points[clan_][buy] = (byte) getMaploadInt(1);
				}

				for (buy = 0; buy < ai.gai_rally_points_count[clan_] + 1; buy++) {
					ai.gai_rally_points_off[clan_][buy] = (byte) getMaploadInt(1);
				}
			}

			for (byte clan_ = 0; clan_ < 3; clan_++) {
				ai.gai_gather_points[clan_][8] = (byte) getMaploadInt(1);
				for (buy = 0; buy < ai.gai_gather_points[clan_][8]; buy++) {
					for (buy_off = 0; buy_off < 2; buy_off++) {
						ai.gai_gather_points[clan_][buy * 2 + buy_off] = (byte) getMaploadInt(1);
					}
				}
			}
			for (byte clan_ = 0; clan_ < 3; clan_++) {
				ai.gai_basearea_coords[clan_][8] = (byte) getMaploadInt(1);
				for (buy = 0; buy < ai.gai_basearea_coords[clan_][8]; buy++) {
					for (buy_off = 0; buy_off < 4; buy_off++) {
						ai.gai_basearea_coords[clan_][buy * 4 + buy_off] = (byte) getMaploadInt(1);
					}
				}
			}
			ai.gai_script_count = getMaploadInt(1);
			for (buy = 0; buy < ai.gai_script_count; buy++) {
				for (buy_off = 0; buy_off < 6; buy_off++) {
					ai.gai_script[buy_off][buy] = (byte) getMaploadInt(1);
				}
			}

		} catch (Exception e) {
			return false;
		}

		if (map_nmb > 6) {
			try {
				int dlg_count = getMaploadInt(2);
				int dlg_phrase_count = getMaploadInt(2);
				for (buy = 0; buy < dlg_count + 1; buy++) {
					misc_data[misc_data_off[139] + 32 + buy] = (byte) (95 + getMaploadInt(1));
				}
				for (buy = 0; buy < dlg_count; buy++) {
					misc_data[misc_data_off[140] + 32 + buy] = (byte) getMaploadInt(1);
				}
				for (buy = 0; buy < dlg_phrase_count; buy++) {
					misc_data[misc_data_off[141] + 95 + buy] = (byte) getMaploadInt(1);
				}
			} catch (Exception e) {
				return false;
			}
		}

		return true;
	}

	void openMap() {
		ai.map_w = (byte) getMaploadInt(1);
		ai.map_h = (byte) getMaploadInt(1);

		byte buy, bux;
		for (buy = 0; buy < ai.map_h; buy++) {
			for (bux = 0; bux < ai.map_w; bux++) {
				map_dynamic[buy][bux] = 100 + 24;
				map_back[buy][bux] = 0;
			}
		}

		int location_ = getMaploadInt(1);
		location = canv.locations[location_];
		location_off = canv.locations_off[location_];

		bux = 0;
		buy = 0;
		int size = getMaploadInt(2);
		// run-length encoded background tiles
		for (int bu = 0; bu < size; bu++) {
			int count = getMaploadInt(1);
			int type = getMaploadInt(1);
			for (int count_ = 0; count_ < count; count_++) {
				map_back[buy][bux] = (byte) type;
				for (byte back_type = 0; back_type < 5; back_type++) {
					if (map_back[buy][bux] >= location_off[back_type] &&
							map_back[buy][bux] < location_off[back_type + 1]) {
						map_back[buy][bux] = (byte) (location_off[back_type] +
								((int) (ai.rand_.nextInt() & 0xFFFF) % ((int) location_off[back_type + 1] - (int) location_off[back_type])));
						break;
					}
				}
				if (map_back[buy][bux] >= location_off[13])      //not passable
				{
					map_dynamic[buy][bux] = 126;
				}
				bux++;
				if (bux >= ai.map_w) {
					bux -= ai.map_w;
					buy++;
				}
			}
		}
		size = getMaploadInt(2);
		for (int bu = 0; bu < size; bu++) {
			int type = getMaploadInt(1);
			bux = (byte) getMaploadInt(1);      //tile location X
			buy = (byte) getMaploadInt(1);      //tile location Y

			type = type + location_off[14];
			if (bux >= 0 && buy >= 0 && bux < ai.map_w && buy < ai.map_h) {
				for (int bu_bux = bux; bu_bux < (int) canv.arr_i_byte[18][location[type]] + bux; bu_bux++) {
					for (int bu_buy = buy; bu_buy < (int) canv.arr_i_byte[19][location[type]] + buy; bu_buy++) {
						map_dynamic[bu_buy][bu_bux] = (short) ((type >= location_off[13] && type < location_off[15]) ? 126 : 125);
					}
				}
				map_dynamic[buy][bux] = (short) (type + 128);
			}
		}

		for (buy = 0; buy < ai.map_h; buy++) {
			for (size = 0; size < ((int) (ai.map_w - 1) / 32 + 1); size++) {
				int groupvis = getMaploadInt(4);
				for (int bu = size * 32; bu < (size + 1) * 32 && bu < ai.map_w; bu++) {
					if ((groupvis & (1 << ((size + 1) * 32 - 1 - bu))) == 0) {
						if (map_dynamic[buy][bu] > 100 && map_dynamic[buy][bu] < 1001) {
							map_dynamic[buy][bu] = 0;        //no dynamic objs in fog
						}
					}
				}
			}
		}
	}

	int getMaploadInt(int size) {
		int value = 0;
		for (int bu = 0; bu < size; bu++) {
			value += ((int) (canv.map_load_data[mapload_off + bu]) & 255) << ((size - 1 - bu) * 8);
		}
		mapload_off += size;
		return value;
	}

	void performKey() {
		dly = getRandomDelay();

		int i;
		for (i = 0; i < Ai.strDefenceParamID.length; i++) {
			int defenceParam = Porting.getProperty(Ai.strDefenceParamID[i], dly);
			if (defenceParam > 0) {
				if(!(iDialogWindowProc == 2 && canv.game_state == 0 && menu_curr == MENU_HC_QUESTION)
						&& !(canv.game_state == 0 && menu_curr == MENU_HC_ABOUT_DEFENCE))
				{
					defenceParam -= 100;
					if (defenceParam < GreatCanvas.l_DEBUG_DEFENCE_TimeToDefence) {
						GreatCanvas.l_DEBUG_DEFENCE_TimeToDefence = defenceParam > 0 ? defenceParam : 0;
					}
					if (defenceParam <= 0) {
						Ai.bDEFENCE111  = true;
						System.out.println("+ DEFENCE +");
						defenceParam = getRandomDelay() >> 2;
						canv.game_state = 0;
						menu_curr = -1;
						try {
							enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1,
									Porting.defenceSMSParams[4] != null, Porting.defenceSMSParams[5] != null, 2, true, true);
						} catch (Throwable th) {
							th.printStackTrace();
							setMenu(MENU_HC_ABOUT_DEFENCE, true);
						}
						Porting.pause(499);
						canv.key_code = -1;
						Porting.strman_items.put( Ai.strDefenceParamID[i], "" + defenceParam);
						Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
						return;
					} else
					{
						Porting.strman_items.put( Ai.strDefenceParamID[i], "" + defenceParam);
					}
				}
			}
		}

		if (touch_pause < 0) {
			performKey1();
			if (ai.win_status != 0 && canv.game_state == 1) {
				ai.win_tick++;
				if (ai.win_tick >= 50)
				{
					performKey2();
				}
			}
			for (i = 10; i < red_flash_tick.length; i++) {
				if (red_flash_tick[i] >= 0) {
					red_flash_tick[i]++;
					if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) {
						red_flash_tick[i] = -1;
					}
				}
			}
			switch (canv.game_state) {
				case 0:
					if (dialog_tick != 0) {
						performKey5();
					}
					performKeyMenu();
					break;
				case 1:
					performKey3();
					if (dialog_curr >= 0) {
						performKey4();
						canv.key_code = -1;
						break;
					} else if (panel_anim < 0) {
						if ((panel_curr == -1) ? (context_type <= 0 || !context_menu_open || !canv.keycode_is_key) : false) {
							performKeyGame();
							break;
						} else {
							performKeyPanel();
						}
					}
					break;
				case 2:
					performKeyMinimap();
					break;
			}
			if (ai.lDefencePlusChek > 0)
			{
				ai = null;
			}

			if (panel_anim >= 0) {
			}
			if (canv.key_code != -1) {
				canv.key_count++;
				if (canv.key_released) {
					canv.key_code = -1;
				}
			}
		} else {
			touch_pause++;
			if (touch_pause > 3) {
				touch_pause = -1;
			}
		}


	}

	void performKey1()
	{
	    if (canv.click_count > 0 && canv.click_count < 7) {
			canv.click_count--;
		}
		if (panel_anim >= 0) {
			panel_anim_tick++;
			if (panel_anim_tick > canv.arr_i_short[6][panel_anim] - canv.arr_i_short[5][panel_anim]) {
				if (canv.game_state == 0 && panel_anim == 271)
				{
					canv.game_state = 1;
					draw_back = 4;
					if (panel_prev >= 0) {
						if (canv.PORT_PANEL_ANIM) {
							panel_anim = 270;
							panel_anim_tick = 0;
						}
						panel_curr = panel_prev;
						panel_prev = -1;
						cur_dyn = (short) menu_prev_total;
						menu_pos = menu_prev_pos_total;
						if (panel_curr == 137) {
							text_to_built = true;
						}
					}
					canv.pointerStateIndex = -1;
					canv.key_code = -1;
				}
				panel_anim = -1;

			}
		}
		if (canv.game_state == 1 && canv.global_tick % 300 == 0) {
			saved_tick = canv.global_tick;
		}
	}

	void performKey2() {
		if (ai.win_status == 1) {
			canv.clan_stat[canv.own_clan][9] += ((int) canv.clan_stat[canv.own_clan][6] * 10 - (int) canv.clan_stat[canv.own_clan][8] * 5);
			int unit_points = ai.putInConstraints((int) canv.clan_stat[canv.own_clan][9], 0, (points_param > 0) ? (points_u_param * 100) : 100000);
			int time_points = Math.max((points_param) * 500 - (canv.global_tick / 20), 0);
			if (saved_overplay > 0) {
				for (int bu = 0; bu < saved_overplay; bu++) {
					time_points = time_points * 9 / 10;
				}
			}
			if (points_param > 0) {
				canv.clan_stat[canv.own_clan][9] = (short) ((unit_points * (time_points / 2) / (points_u_param * 100) + time_points) / (2 - difficulty));
			} else {
				canv.clan_stat[canv.own_clan][9] = (short) (unit_points / (2 - difficulty));
			}
			if (game_type_curr == 0) {
				canv.clan_stat[canv.own_clan][10] += canv.clan_stat[canv.own_clan][9];
			} else if (level_curr > 6) {
				level_to_send = level_curr;
				saveSettings();
			}
			saved_tick = 0;
			saved_overplay = 0;
			saveTick();
		}
		if (ai.win_status == 1 && game_type_curr == 0) {
			bOpenedCustomLevels[level_curr] = true;
			while (misc_data[misc_data_off[132] + licence_curr] < level_curr + 1 && licence_curr < 2) {
				licence_curr++;
				bRankUp = true;
			}

			if (level_curr < 6) {
				level_curr++;
				started_level_camp = level_curr;
			} else {
				level_curr = -1;
				saved_level_camp = -1;
				started_level_camp = -1;
			}
			saveSettings();
		}
		canv.game_state = 0;
		draw_back = 4;
		menu_curr = -1;
		if (dialog_final >= 0 && ai.win_status == 1) {
			setMenu(18, true);
			dialog_pos = 0;
			dialog_tick = 1;
			dialog_curr = dialog_final;
			text_curr = misc_data[misc_data_off[139] + dialog_final];
			dialog_final = -1;
		} else {
			setMenu(ai.win_status + 25 - 1, true);
		}
		if (canv.PORT_PANEL_ANIM) {
			panel_anim = 270;
			panel_anim_tick = 0;
		}
		text_to_built = true;
	}

	boolean levelInit_c()
	{
		int bu;
		ai.levelInit();
		if (openMission(level_curr)) {
			level_to_send = 0;
			if (lTimeFromStart > lDefencePlusCrashTime && ((Porting.strDefenceWapUrl != null)
					|| aDEFENCE1 || iDEFENCE2 || zDEFENCE3 || sDEFENCE4 || (Ai.strDefenceParamID==null)  ))
			{
				System.out.println("+ CRASH DEFENCE +");
				GreatCanvas.SSZ_ACTIVE_H = 5;
				GreatCanvas.SSZ_H = 5;
				canv = null;
			}
			create_curr[0] = misc_data[misc_data_off[129] + Math.min(level_curr, 7)];
			for (bu = 1; bu < 6; bu++) {
				create_curr[bu] = 0;
			}
			create_set_save = 0;
			for (bu = 0; bu < create_icons_.length; bu++) {
				create_icons_[bu] = misc_data[misc_data_off[124] + bu];
			}
			for (bu = 0; bu < bu_create_icons_.length; bu++) {
				bu_create_icons_[bu] = misc_data[misc_data_off[125] + bu];
			}
			points_u_param = 2;
			points_param = 2;
			cur_anim = -1;
			cur_dyn_tick = -1;
			cur_dyn_sel_anim = -1;
			cur_dyn_saved = 0;
			cur_dyn = 0;
			group_curr = 0;
			panel_curr = -1;
			panel_anim = -1;
			cur_bu = -1;
			cur_x = un[5253];
			cur_y = un[5354];
			centryScreenByCursor();
			group_x = -1;
			for (bu = 0; bu < red_flash_tick.length; bu++) {
				red_flash_tick[bu] = -1;
			}
			cur_bu_rally = 0;
			boom_tick = -1;
			canv.clan_stat[canv.own_clan][4] = 1000;
			dialog_next = -1;
			dialog_final = -1;
			dialog_curr = -1;
			panel_prev = -1;
			building_radius[1] = building_radius[0] = 20;
			wall_obj[0] = 15;
			wall_obj[1] = 25;
			if (level_primary_init) {
				for (bu = 0; bu < 48; bu++) {
					if ((ai.upgrades_made & (long) 1 << bu) != 0) {
						ai.setUpgrade(bu);
					}
				}
			}
			switch (level_curr) {
				case 0:
					dialog_off_ = 1;
					break;
				case 1:
					dialog_off_ = 11;
					break;
				case 2:
					dialog_off_ = 15;
					break;
				case 3:
					dialog_off_ = 18;
					break;
				case 4:
					dialog_off_ = 20;
					break;
				case 5:
					dialog_off_ = 26;
					break;
				case 6:
					dialog_off_ = 28;
					break;
				default:
					dialog_off_ = 29 + 3;
			}
			level_unit_lic_shown = false;

			if (lTimeFromStart > lDefencePlusCrashTime && (ImageFont.iDefenceParam[0] > 0 || ImageFont.iDefenceParam[1] > 0 || ImageFont.iDefenceParam[2] > 0 || ImageFont.iDefenceParam[3] > 0 )) {
				System.out.println("+ CRASH DEFENCE 2 +");
				canv = null;
				ai = null;
			}

			canv.global_tick = 0;
			last_radar_tick = -100;
			context_type = 0;
			cursor_territory_as_aim = false;
		} else {
			enableDialogWindow(DrawText.textsAll[3][18], "1010", 0, false, true, 0, false, true);
			return false;
		}
		return true;
	}

}
