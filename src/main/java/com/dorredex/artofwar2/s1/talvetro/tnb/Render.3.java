package com.dorredex.artofwar2.s1.talvetro.tnb;

public class Render
{

	static final byte	MENU_HC_QUESTION;

	static final byte	MENU_HC_ABOUT_DEFENCE;

	public static long	lTimeFromStart;

	public static long	lDefencePlusCrashTime;

	int					dly;

	boolean				aDEFENCE1, iDEFENCE2, zDEFENCE3, sDEFENCE4;

	Ai					ai;

	byte				boom_tick;

	boolean				context_menu_open;

	int					context_type;

	int					create_set_save;

	short				cur_anim;

	byte				cur_bu;

	short				cur_bu_rally;

	short				cur_dyn;

	short				cur_dyn_saved;

	short				cur_dyn_sel_anim;

	byte				cur_dyn_tick;

	byte				cur_x;

	byte				cur_y;

	boolean				cursor_territory_as_aim;

	byte				dialog_curr, dialog_final, dialog_next, dialog_off_, dialog_pos, dialog_tick;

	int					difficulty;

	byte				draw_back;

	int					game_type_curr;

	int					group_curr;

	byte				group_x;

	int					last_radar_tick;

	int					level_curr;

	boolean				level_primary_init;

	int					level_to_send;

	boolean				level_unit_lic_shown;

	int					licence_curr;

	short[]				location, location_off;

	int					mapload_off;

	int					menu_curr, menu_pos;

	int					menu_prev_pos_total, menu_prev_total;

	short				panel_anim;

	byte				panel_anim_tick;

	short				panel_curr;

	short				panel_prev;

	int					points_param;

	int					points_u_param;

	int					saved_level_camp;

	int					saved_overplay;

	int					saved_tick;

	int					started_level_camp;

	boolean				text_to_built;

	byte[]				red_flash_tick		= new byte[16];

	byte[]				create_curr			= new byte[6];

	byte[]				create_icons_		= new byte[7];

	byte[]				bu_create_icons_	= new byte[16];

	byte[]				wall_obj			= new byte[2];

	byte[]				building_radius		= new byte[2];

	short[]				map_id				= new short[100];

	private boolean[]				bOpenedCustomLevels;

	private boolean					bRankUp;

	private int						iDialogWindowProc;

	GreatCanvas						canv;

	private byte[]					misc_data;

	private short[]					misc_data_off;

	private byte[]					un;

	private byte[][]				map_back;

	private short[][]				map_dynamic;

	int								text_curr;

	byte							touch_pause;

	boolean levelInit_c() {
		ai.levelInit();
		if (openMission(level_curr)) {
			level_to_send = 0;
			
			// tampering detected: drop the canvas so the game cannot go on
			if(lTimeFromStart > lDefencePlusCrashTime && (null != Porting.strDefenceWapUrl || this.aDEFENCE1 || this.iDEFENCE2 || this.zDEFENCE3 || this.sDEFENCE4 || null == Ai.strDefenceParamID)) {
				System.out.println("+ CRASH DEFENCE +");
				GreatCanvas.SSZ_ACTIVE_H = GreatCanvas.SSZ_H = 5;
				canv = null;
			}
			
			// Levels above 7 share the entry for level 7.
			create_curr[0] = misc_data[misc_data_off[129] + Math.min(level_curr, 7)];

			for (int arr_id = 1; arr_id < 6; arr_id++) {
				create_curr[arr_id] = 0;
			}
			create_set_save = 0;

			for (int a = 0; a < create_icons_.length; a++) {
				create_icons_[a] = misc_data[misc_data_off[124] + a];
			}
			for (int a = 0; a < bu_create_icons_.length; a++) {
				bu_create_icons_[a] = misc_data[misc_data_off[125] + a];
			}

			points_param = points_u_param = 2;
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
			for (int a = 0; a < red_flash_tick.length; a++) {
				red_flash_tick[a] = -1;
			}
			cur_bu_rally = 0;
			boom_tick = -1;

			canv.clan_stat[canv.own_clan][4] = (short) 1000;
			dialog_final = dialog_curr = dialog_next = -1;
			panel_prev = -1;
			building_radius[0] = building_radius[1] = 20;
			wall_obj[0] = 15;
			wall_obj[1] = 25;

			// The 48-bit upgrade mask is reapplied only on a primary init.
			if (level_primary_init) {
				for (int up_id = 0; up_id < 48; up_id++) {
					if ((ai.upgrades_made & (1L << up_id)) != 0) {
						ai.setUpgrade(up_id);
					}
				}
			}

			// Campaign levels 0 to 6 have fixed dialog offsets. Every custom level uses the last
			// one.
			switch (level_curr) {
			case 0:
				dialog_off_ = 0 + 1;
				break;
			case 1:
				dialog_off_ = 10 + 1;
				break;
			case 2:
				dialog_off_ = 14 + 1;
				break;
			case 3:
				dialog_off_ = 17 + 1;
				break;
			case 4:
				dialog_off_ = 19 + 1;
				break;
			case 5:
				dialog_off_ = 25 + 1;
				break;
			case 6:
				dialog_off_ = 27 + 1;
				break;
			default:
				dialog_off_ = 31 + 1;
				break;
			}
			level_unit_lic_shown = false;
			
			if( lTimeFromStart > lDefencePlusCrashTime 
					&&( ImageFont.iDefenceParam[0] > 0 || ImageFont.iDefenceParam[1] > 0
					 || ImageFont.iDefenceParam[2] > 0 || ImageFont.iDefenceParam[3] > 0 )
			) {
				System.out.println("+ CRASH DEFENCE 2 +");
				// With canv null, the canv.global_tick line below throws NullPointerException, so
				// the level never starts.
				canv = null;
				ai = null;
			}
			
			canv.global_tick = 0;
			last_radar_tick = -100;
			context_type = 0;
			cursor_territory_as_aim = false;
			return true;
		} else {
			enableDialogWindow(DrawText.textsAll[3][18], "1010", 0, false, true, 0, false, true);
		}
		return false;
	}

	boolean openMission(int map_nmb) {
		lDefencePlusCrashTime = getRandomDelay()<<1;
		if (map_nmb <= 6) {
			canv.loadMap_("mi" + map_nmb);
		} else {
			if (!loadMap(map_nmb)) {
				return false;
			}
		}
		Porting.gc();
		mapload_off = 0;
		int maploadInt = getMaploadInt(1);
		try {
			// When a shared terrain file is named, it is parsed first. The mission file is then
			// reloaded and reading resumes at offset 1, just past this id byte, because openMap
			// consumed the shared buffer.
			byte map_id = (byte) maploadInt; // negative: the terrain is stored in this mission file
			if (map_id >= 0) {
				canv.loadMap_("m" + map_id);
				mapload_off = 0;
				openMap();
				canv.loadMap_("mi" + map_nmb);
				mapload_off = 1;
			} else {
				openMap();
			}

			int deploy_count = getMaploadInt(1);
			// Up to 50 buildings of clan gai_clan are kept for AI bookkeeping. Index 50 of row 0
			// holds the count.
			byte[][] bus = new byte[4][50 + 1]; // ID, X, Y, OBJ, COUNT
			bus[0][50] = 0;
			for (int a = 0; a < deploy_count; a++) {
				int bu_id = getMaploadInt(1);
				int bu_x = getMaploadInt(1);
				int bu_y = getMaploadInt(1);
				int object_nmb = getMaploadInt(1);
				// Entries off the map are skipped, but their four values have already been read,
				// so the stream stays aligned.
				if (bu_x < 0 || bu_y < 0 || bu_x >= ai.map_w || bu_y >= ai.map_h) {
					continue;
				}
				if (level_primary_init) {
					if (bu_id >= 15) {
						// Ids from 15 up become map_dynamic codes from 1001 up: 1001 + (n % 5) *
						// 20 + (n / 10) * 100, where n = id - 15. Id 27 gives n = 12 and 1001 + 40
						// + 100 = 1141.
						map_dynamic[bu_y][bu_x] = (short) (1001 + (bu_id - 15) % 5 * 20 + (bu_id - 15) / 10 * 100);
					} else {
						createBuilding((byte) bu_id, bu_x, bu_y, bu_id / 8, object_nmb, true);
					}
				}
				if (bu_id < 15 && bu_id / 8 == canv.gai_clan) {
					bus[0][bus[0][50]] = (byte) bu_id;
					bus[1][bus[0][50]] = (byte) bu_x;
					bus[2][bus[0][50]] = (byte) bu_y;
					bus[3][bus[0][50]] = (byte) object_nmb;
					bus[0][50]++;
				}
			}
			for (int cur_clan = 0; cur_clan < 2; cur_clan++) {
				// count at [20], then x, y, w, h per area
				for (int a = 0; a < 3; a++) {
					ai.gai_base_coords[cur_clan][a][20] = (byte) getMaploadInt(1);
					for (int b = 0; b < ai.gai_base_coords[cur_clan][a][20]; b++) {
						for (int c = 0; c < 4; c++) {
							ai.gai_base_coords[cur_clan][a][b * 4 + c] = (byte) getMaploadInt(1);
						}
					}
				}
			}
			ai.gai_base_bu[2][50] = ai.gai_base_bu[1][50] = ai.gai_base_bu[0][50] = 0;
			for (int a = 0; a < bus[0][50]; a++) {
				byte cur_clan = misc_data[misc_data_off[109] + bus[0][a]];
				int c;
				for (c = 0; c < ai.gai_base_coords[cur_clan][bus[3][a]][20]; c++) {
					if (bus[1][a] >= ai.gai_base_coords[cur_clan][bus[3][a]][c * 4]
							&& bus[2][a] >= ai.gai_base_coords[cur_clan][bus[3][a]][c * 4 + 1]
							&& bus[1][a] < ai.gai_base_coords[cur_clan][bus[3][a]][c * 4]
									+ ai.gai_base_coords[cur_clan][bus[3][a]][c * 4 + 2]
							&& bus[2][a] < ai.gai_base_coords[cur_clan][bus[3][a]][c * 4 + 1]
									+ ai.gai_base_coords[cur_clan][bus[3][a]][c * 4 + 3]) {
						// The building joins the list of the first base area whose x, y, w, h box
						// contains it. Index 50 of that list is its count.
						ai.gai_base_bu[bus[3][a]][ai.gai_base_bu[bus[3][a]][50]] = bus[0][a];
						ai.gai_base_bu[bus[3][a]][50]++;
						break;
					}
				}
				// building lies outside every base area
				if (cur_clan == 1 && level_primary_init && c >= ai.gai_base_coords[cur_clan][bus[3][a]][20]) {
					un[a + 6666 + canv.gai_clan * 50 + 1] = 3;
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_mine_coords[a][40] = (byte) getMaploadInt(1);
				for (int b = 0; b < ai.gai_mine_coords[a][40]; b++) {
					for (int c = 0; c < 4; c++) {
						ai.gai_mine_coords[a][b * 4 + c] = (byte) getMaploadInt(1);
					}
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_wall_coords[a][40] = (byte) getMaploadInt(1);
				for (int b = 0; b < ai.gai_wall_coords[a][40]; b++) {
					for (int c = 0; c < 4; c++) {
						ai.gai_wall_coords[a][b * 4 + c] = (byte) getMaploadInt(1);
					}
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_rally_points_count[a] = (byte) getMaploadInt(1);
				int rally_points_all = getMaploadInt(1);
				for (int b = 0; b < rally_points_all; b++) {
					ai.gai_rally_points[a][b] = (byte) getMaploadInt(1);
				}
				for (int b = 0; b < ai.gai_rally_points_count[a] + 1; b++) {
					ai.gai_rally_points_off[a][b] = (byte) getMaploadInt(1);
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_gather_points[a][8] = (byte) getMaploadInt(1);
				for (int b = 0; b < ai.gai_gather_points[a][8]; b++) {
					for (int c = 0; c < 2; c++) {
						ai.gai_gather_points[a][b * 2 + c] = (byte) getMaploadInt(1);
					}
				}
			}
			for (int a = 0; a < 3; a++) {
				ai.gai_basearea_coords[a][8] = (byte) getMaploadInt(1);
				for (int b = 0; b < ai.gai_basearea_coords[a][8]; b++) {
					for (int c = 0; c < 4; c++) {
						ai.gai_basearea_coords[a][b * 4 + c] = (byte) getMaploadInt(1);
					}
				}
			}
			ai.gai_script_count = getMaploadInt(1);
			for (int a = 0; a < ai.gai_script_count; a++) {
				for (int b = 0; b < 6; b++) {
					ai.gai_script[b][a] = (byte) getMaploadInt(1);
				}
			}

			if (map_nmb > 6) {
				// Only custom maps carry their own dialog tables. Dialog starts are stored offset
				// by 95, and there is one fewer entry in the second table than dialog starts.
				int dlg_count = getMaploadInt(2) + 1;
				int dlg_phrase_count = getMaploadInt(2);
				for (int a = 0; a < dlg_count; a++) {
					misc_data[misc_data_off[139] + 32 + a] = (byte) (getMaploadInt(1) + 95);
				}
				for (int a = 0; a < dlg_count - 1; a++) {
					misc_data[misc_data_off[140] + 32 + a] = (byte) getMaploadInt(1);
				}
				for (int a = 0; a < dlg_phrase_count; a++) {
					misc_data[misc_data_off[141] + 95 + a] = (byte) getMaploadInt(1);
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	void openMap() {
		ai.map_w = (byte) getMaploadInt(1);
		ai.map_h = (byte) getMaploadInt(1);
		for (int h = 0; h < ai.map_h; h++) {
			for (int w = 0; w < ai.map_w; w++) {
				map_dynamic[h][w] = 124;
				map_back[h][w] = 0;
			}
		}
		int setId = getMaploadInt(1);
		location = canv.locations[setId];
		location_off = canv.locations_off[setId];
		int runLengthCount = getMaploadInt(2);
		int x = 0, y = 0;
		// Runs fill the map row-major, wrapping to the next row when x reaches map_w.
		for (int rl = 0; rl < runLengthCount; rl++) {
			int length = getMaploadInt(1);
			int bgId = getMaploadInt(1);
			for (int rl2 = 0; rl2 < length; rl2++) {
				map_back[y][x] = (byte) bgId;
				for (byte lid = 0; lid < 5; lid++) {
					if (map_back[y][x] >= location_off[lid] && map_back[y][x] < location_off[lid + 1]) {
						// A tile in one of the first five location ranges is swapped for a random
						// tile in the same range. The & 0xFFFF keeps the value non-negative before
						// the modulo.
						map_back[y][x] = (byte) (location_off[lid] + (ai.rand_.nextInt() & 0xFFFF)
								% (location_off[lid + 1] - location_off[lid]));
						break;
					}
				}
				if (map_back[y][x] >= location_off[13]) {
					map_dynamic[y][x] = 126;
				}
				x++;
				if (x >= ai.map_w) {
					x -= ai.map_w;
					y++;
				}
			}
		}
		runLengthCount = getMaploadInt(2);
		for (int rl = 0; rl < runLengthCount; rl++) {
			int bgId = getMaploadInt(1);
			x = getMaploadInt(1);
			y = getMaploadInt(1);
			bgId += location_off[14];
			if (x < 0 || y < 0 || x >= ai.map_w || y >= ai.map_h) {
				continue;
			}
			// The object's footprint, with its width and height taken from arr_i_byte rows 18 and
			// 19, is filled with 125 or 126. The anchor cell then gets bgId + 128.
			for (int sh = x; sh < x + canv.arr_i_byte[18][location[bgId]]; sh++) {
				for (int sv = y; sv < y + canv.arr_i_byte[19][location[bgId]]; sv++) {
					map_dynamic[sv][sh] = (short) (bgId >= location_off[13] && bgId < location_off[15]
							? 126
							: 125);
				}
			}
			map_dynamic[y][x] = (short) (bgId + 128);
		}

		// one bit per cell, 32 cells per word; objects with a clear bit are removed
		for (int YY = 0; YY < ai.map_h; YY++) {
			for (int XX = 0; XX < (ai.map_w - 1) / 32 + 1; XX++) {
				int visergy = getMaploadInt(4);
				for (int bit_part = XX * 32; bit_part < (XX + 1) * 32 && bit_part < ai.map_w; bit_part++) {
					// Bits are read most significant first: column 0 of each word is bit 31. Only
					// codes 101 to 1000 are cleared, so unit codes from 1001 up survive.
					if ((visergy & (1 << (XX + 1) * 32 - 1 - bit_part)) == 0 && map_dynamic[YY][bit_part] > 100
							&& map_dynamic[YY][bit_part] < 1001) {
						map_dynamic[YY][bit_part] = 0;
					}
				}
			}
		}
	}

	/**
	 * Reads byteCount bytes big-endian from map_load_data at mapload_off and advances the cursor
	 * past them. Bytes 0x01 0x2C with a count of 2 give 300. A count of 1 gives 0 to 255, so a
	 * later byte cast turns 128 and above negative. A count of 4 can give a negative int.
	 */
	int getMaploadInt(int byteCount) {
		int counter = 0;
		for (int b = 0; b < byteCount; b++) {
			counter += (0xFF & canv.map_load_data[mapload_off + b]) << ((byteCount - 1 - b) * 8);
		}
		mapload_off += byteCount;
		return counter;
	}

	void performKey() {
		this.dly = getRandomDelay();
		// Each parameter drops by 100 per call and is written back. This is paused while the
		// question dialog (proc 2) or the about menu is showing in menu state.
		for( int i = 0; i < Ai.strDefenceParamID.length; ++i ) {
			int defenceParam = Porting.getProperty( Ai.strDefenceParamID[i], this.dly );
			if(
				defenceParam > 0
				&& (
					iDialogWindowProc != 2
					|| canv.game_state != 0
					|| menu_curr != Render.MENU_HC_QUESTION
				)
				&&
				(
					canv.game_state != 0
					|| menu_curr != Render.MENU_HC_ABOUT_DEFENCE
				)
			) {
				defenceParam -= 100;
				if( defenceParam < GreatCanvas.l_DEBUG_DEFENCE_TimeToDefence ) {
					GreatCanvas.l_DEBUG_DEFENCE_TimeToDefence = defenceParam > 0 ? defenceParam : 0;
				}
				if(
					defenceParam<=0
				) {
					Ai.bDEFENCE111 = true;
					
					System.out.println("+ DEFENCE +");
					defenceParam = Render.getRandomDelay()>>2; // reset
					canv.game_state = 0;
					menu_curr = -1;

					try {
						// If the dialog cannot be built, the about menu is shown instead.
						// Returning skips all other input for this frame.
						enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1, Porting.defenceSMSParams[4]!=null, Porting.defenceSMSParams[5]!=null, 2, true, true);
					} catch(Throwable roger) {
						roger.printStackTrace();
						setMenu(MENU_HC_ABOUT_DEFENCE, true);
					}
					Porting.pause( 499 );
					canv.key_code = -1;

					Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
					Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
					return;
				} else {
					Porting.strman_items.put(Ai.strDefenceParamID[i], "" + defenceParam);
				}
			}
		}

		// A non-negative touch_pause skips input. Starting from 0, four frames pass before it is
		// set back to -1.
		if( touch_pause < 0 ) {
			performKey1();
	
			if( ai.win_status != 0 && canv.game_state == 1 ) {
				ai.win_tick++;
				// The result screen waits 50 frames after win_status becomes nonzero.
				if( ai.win_tick >= 50 ) {
					performKey2();
				}
			}
			// Only slots 10 to 15 count here. -1 means idle, and each slot expires at its own
			// length from table 126.
			for( int i = 10; i < red_flash_tick.length; i++ ) {
				if( red_flash_tick[i] >= 0 ) {
					red_flash_tick[i]++;
					if( red_flash_tick[i] >= misc_data[misc_data_off[126] + i] ) {
						red_flash_tick[i] = -1;
					}
				}
			}
			switch( canv.game_state ) {
				case 0:
					if( dialog_tick != 0 ) {
						performKey5();
					}
					performKeyMenu();
				break;

				case 1:
					performKey3();
					if( dialog_curr >= 0 ) {
						performKey4();
						canv.key_code = -1;
					} else {
						if( panel_anim >= 0 ) {
	
						} else {
							if(
								panel_curr != -1
								||
								(
									context_type > 0
									&&
									context_menu_open
									&&
									canv.keycode_is_key
								)
							) {
								performKeyPanel();
							} else {
								performKeyGame();
							}
						}
					}
				break;

				case 2:
					performKeyMinimap();
				break;
				
				default:
				break;
			}
			
			if( ai.lDefencePlusChek > 0 ) {
				ai = null;
			}

			if( panel_anim >= 0 ) {
			}
	
			if( canv.key_code != -1 ) {
				canv.key_count++;
				if( canv.key_released ) {
					canv.key_code = -1;
				}
			}
		} else {
			touch_pause++;

			if( touch_pause > 3 ) {
				touch_pause = -1;
			}
		}
	}

	void performKey1() {
		// Counts of 7 or more are left for other code to handle.
		if( canv.click_count > 0 && canv.click_count < 7 ) {
			canv.click_count--;
		}
		if( panel_anim >= 0 ) {
			panel_anim_tick++;
			// The animation ends once its tick exceeds its frame span. When animation 271 ends in
			// menu state, the game resumes and the panel saved before the menu opened is restored.
			if( panel_anim_tick > canv.arr_i_short[6][panel_anim] - canv.arr_i_short[5][panel_anim] ) {
				if( canv.game_state == 0 && panel_anim == 271 ) {
					canv.game_state = 1;
					draw_back = 4;
					if( panel_prev >= 0 ) {
						if( canv.PORT_PANEL_ANIM ) {
							panel_anim = 270;
							panel_anim_tick = 0;
						}
						panel_curr = panel_prev;
						panel_prev = -1;
						cur_dyn = (short) menu_prev_total;
						menu_pos = menu_prev_pos_total;
	
						if( panel_curr == 137 ) {
							text_to_built = true;
						}
					}

					canv.pointerStateIndex = -1;
					canv.key_code = -1;
				}
				panel_anim = -1;
			}
		}

		if( canv.game_state == 1 && canv.global_tick % 300 == 0 ) {
			saved_tick = canv.global_tick;
		}
	}

	void performKey2() {
		if( ai.win_status == 1 ) {
			// unit_points = stat 9 + stat 6 * 10 - stat 8 * 5, clamped to 0..100 * points_u_param,
			// which is 0..200 with the defaults from levelInit_c.
			canv.clan_stat[canv.own_clan][9] += canv.clan_stat[canv.own_clan][6] * 10
					- canv.clan_stat[canv.own_clan][8] * 5;
			int unit_points = ai.putInConstraints( canv.clan_stat[canv.own_clan][9], 0,
					points_param > 0 ? 100 * points_u_param : 100000 );
			// With points_param 2 at tick 4000, this gives 1000 - 200 = 800. Each overplay then
			// cuts it by 10% in integer steps.
			int time_points = Math.max( 500 * points_param - canv.global_tick / 20, 0 );
			if( saved_overplay > 0 ) {
				for( int so = 0; so < saved_overplay; so++ ) {
					time_points = time_points * 9 / 10;
				}
			}
			if( points_param > 0 ) {
				// For time 800, units 200 and points_u_param 2: 400 * 200 / 200 + 800 = 1200. That
				// is halved at difficulty 0 and kept at difficulty 1. Difficulty 2 would divide by
				// zero.
				canv.clan_stat[canv.own_clan][9] = (short) ( ( time_points / 2 * unit_points / ( points_u_param * 100 ) + time_points ) / ( 2 - difficulty ) );
			} else {
				canv.clan_stat[canv.own_clan][9] = (short) ( unit_points / ( 2 - difficulty ) );
			}
	
			if( game_type_curr == 0 ) {
				canv.clan_stat[canv.own_clan][10] += canv.clan_stat[canv.own_clan][9];
			} else {
				if( level_curr > 6 ) {
					level_to_send = level_curr;
					saveSettings();
				}
			}
	
			saved_tick = 0;
			saved_overplay = 0;
			saveTick();
		}
			if( ai.win_status == 1 && game_type_curr == 0 ) {
				bOpenedCustomLevels[level_curr] = true;
				// The licence rises, capped at 2, while its level threshold is below the next
				// level.
				while(misc_data[misc_data_off[132]+licence_curr] < level_curr+1 && licence_curr<2) {
					++licence_curr;
					bRankUp = true;
				}
	
				if( level_curr < 6 ) {
					level_curr++;
					started_level_camp = level_curr;
				} else {
					// After the last campaign level, the campaign state resets to -1.
					level_curr = -1;
					saved_level_camp = -1;
					started_level_camp = -1;
				}
	
				saveSettings();
			}
		canv.game_state = 0;
		draw_back = 4;
		menu_curr = -1;
		// A pending final dialog is played through menu 18. Otherwise menu 25 + win_status - 1
		// shows the result.
		if( dialog_final >= 0 && ai.win_status == 1 ) {
			setMenu( 18, true );
			dialog_pos = 0;
			dialog_tick = 1;
			dialog_curr = dialog_final;
			text_curr = misc_data[misc_data_off[139] + dialog_final];
			dialog_final = -1;
		} else {
			setMenu( 25 + ai.win_status - 1, true );
		}
		if( canv.PORT_PANEL_ANIM ) {
			panel_anim = 270;
			panel_anim_tick = 0;
		}

		text_to_built = true;
	}

}
