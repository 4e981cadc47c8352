package com.dorredex.artofwar2.s1.talvetro.tnb;

public class Render {

	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	static final byte MENU_HC_CUSTOM_MENU;
	static final byte MENU_HC_BACK;
	private static final byte[] tmpAchievements;
	private static final byte[] bbSingleLevels;

	GreatCanvas		canv;
	int				minimap_w, minimap_h;
	int				minimap_cur_x, minimap_cur_y;
	int				minimap_scale, minimap_dx, minimap_dy;
	boolean			minimap_set_cur;
	short			cur_dyn;
	byte			cur_x, cur_y, cur_bu;
	short			panel_prev, panel_curr;
	byte			panel_anim_tick; short panel_anim;
	boolean			is_cur_bu_set, panel_is_text, bu_erase_shown;
	byte[]			red_flash_tick = new byte[16];	
	int				menu_pos_orig;
	byte[]			create_curr = new byte[6];
	byte			dialog_pos, dialog_curr, dialog_tick;
	byte			peru_tick, peru_stage;
	int				menu_first_line, menu_on_screen_count;
	int				create_set_curr;
	byte[]			menu_unit_count = new byte[5];
	short[]			map_id = new short[100];
	byte[]			map_get = new byte[100];
	boolean			licence_shown;
	int				menu_next_total, menu_prev_total, menu_curr, menu_pos;
	int				menu_next_pos_total, menu_prev_pos_total;
	int				level_curr, game_type_curr, licence_curr;
	byte			draw_back;
	int				text_curr;
	boolean			text_to_built;
	DrawText		text_new_;
	Ai				ai;
	boolean			tutorial;
	int				difficulty;
	int				menu_ddir;
	private byte[]	misc_data;
	private short[]	misc_data_off;
	private short[]	mish_data;
	private short[]	mish_data_off;
	private byte[]	un;
	int				menu_count;
	int				saved_diff_camp, saved_diff_cust;
	private int		iHCMenuMoreGamesPos;
	private int		iHCMenuTellAFriendPos;
	private int		iHCMenuAchievementsPos;

	
	boolean performKeyPanel2(){
		if (bu_erase_shown) {
			// cur_dyn holds the selected building as a negative value, so -cur_dyn is its index
			// into the per-building slots of un at offsets 5454, 6565, 6767 and 6868, and also the
			// byte id written to the queue.
			ai.generateShotDamageBu((byte) -cur_dyn, un[-cur_dyn + 5454] & 0xFF);
			panel_prev = -1;
		} 
		if (panel_curr == 136){
			cur_bu = ai.bu_types_curr[(misc_data[misc_data_off[95 + create_set_curr * 2] + misc_data[misc_data_off[96 + create_set_curr * 2] + create_curr[create_set_curr]] + menu_pos])];
			// Only types below 15 are limited. The licence limit is checked before the fixed cap
			// of 50, so text 30 wins when both hold.
			if (cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= misc_data[misc_data_off[131] + licence_curr]) {
				cur_bu = -1;
				panel_is_text = true;
				menu_curr = -1;
				panel_curr = 139;
				text_curr = 30;
				menu_prev_pos_total = 136;
				menu_next_pos_total = 136;
				licence_shown = true;
				text_to_built = true;
				return true;
			}else if(cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= 50){
				cur_bu = -1;
				panel_is_text = true;
				menu_curr = -1;
				panel_curr = 139;
				text_curr = 37;	
				text_to_built = true;
				return true;
			}
			else {
				un[-cur_dyn + 6868] = (byte) menu_pos;
				is_cur_bu_set = true;
				// This keeps the footprint inside the 16-wide view with a one-cell margin. For
				// example, with scr_x 10 and width 3, cur_x is held in 11..22.
				cur_x = (byte) ai.putInConstraints(cur_x, ai.scr_x + 1, ai.scr_x + 16 - canv.arr_i_byte[18][cur_bu] - 1);
				cur_y = (byte) ai.putInConstraints(cur_y, ai.scr_y + 1, ai.scr_y + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu] - 1);
			}
		}
		return false;
	}
	
	boolean performKeyPanel3(){
		if (panel_curr == 135) {
			// Slot 6767 is this building's first queue index, or -1 for none. Its entries are
			// cleared from there until the first entry owned by another building, and this must
			// happen before reserving again so the freed slots can be reused.
			if (un[-cur_dyn + 6767] >= 0) {
				for (int i = un[-cur_dyn + 6767]; i < 60; ++i)
					if (ai.bu_queue_bu[i] == -cur_dyn) {
						ai.bu_queue_bu[i] = 0;
					} 
					else {
						break;
					}
				un[-cur_dyn + 6767] = -1;
			}
			int n = 0;
			for (int i = 0; i < menu_count; ++i)
				if (menu_unit_count[i] > 0)
					++n;
			if (n > 0) {
				// One contiguous run is reserved, with one slot per unit type that has a nonzero
				// count. If findQueueStart returns a negative value, nothing is enqueued and slot
				// 6767 stays -1.
				byte k = ai.findQueueStart(n);
				if (k >= 0) {
					n = 0;
					for (byte i = 0; i < menu_count; ++i)
						if (menu_unit_count[i] > 0) {
							ai.bu_queue_bu[k + n] = (byte) -cur_dyn;
							ai.bu_queue_type[k + n] = i;
							ai.bu_queue_count[k + n] = menu_unit_count[i];
							++n;
						}
					un[-cur_dyn + 6767] = k;
				}
			} 
			else {
				// With no counts set, a single entry with count 0 is queued for the type stored in
				// slot 6868, but only if that slot is set.
				if (un[-cur_dyn + 6868] >= 0) {
					byte k = ai.findQueueStart(1);
					if (k >= 0) {
						ai.bu_queue_bu[k] = (byte) -cur_dyn;
						ai.bu_queue_type[k] = un[-cur_dyn + 6868];
						ai.bu_queue_count[k] = 0;
						un[-cur_dyn + 6767] = k;
					}
				}
			}
		}
		if (panel_curr == 137) {
			// Upgrades are bits in 64-bit masks, so menu_pos must stay below 64. Returning true
			// consumes the key without buying anything.
			if ((ai.upgrades_made & 1L << menu_pos) != 0 ||
					(ai.upgrades_allowed & 1L << menu_pos) == 0)
			{
				return true;
			}
			if (canv.clan_stat[canv.own_clan][4] < mish_data[mish_data_off[7] + menu_pos]) {
				// Restarting flash 5 signals that the resource in clan_stat column 4 is too low
				// for this upgrade.
				red_flash_tick[5] = 0;
				return true;
			}
			un[-cur_dyn + 6868] = (byte) menu_pos;
			un[-cur_dyn + 6767] = 100;
			un[-cur_dyn + 6565] = 0;
			// The upgrade is marked as made and its cost is deducted in the same step, so it
			// cannot be bought twice.
			ai.upgrades_made |= 1L << menu_pos;
			canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[7] + menu_pos];
		}
		return false;
	}

	
	void performKeyPanel4(){
		licence_shown = false;
		// When leaving the upgrade panel with nothing chosen, the cursor is kept in slot 6565.
		if (panel_curr == 137 && un[-cur_dyn + 6868] < 0)
			un[-cur_dyn + 6565] = (byte) menu_pos;
		// A saved previous panel means going back rather than closing. key_code is reset so the
		// same key is not handled again by that panel.
		if (panel_prev >= 0) {
			if (panel_curr == 139 && panel_prev == 135 && !bu_erase_shown)
				menu_pos = 0;
			
			panel_curr = panel_prev;
			panel_prev = -1;
			text_to_built = true;
			bu_erase_shown = false;
			canv.key_code = -1;
		} 
		else {
			if (panel_curr != 145) {
				if (canv.PORT_PANEL_ANIM) {
					panel_anim = 271;
					panel_anim_tick = 0;
				}
				bu_erase_shown = false;
			}
			panel_curr = -1;
		}
	}

	
	void performKeyMinimap()
	{
		switch (canv.key_code) {
		case 1:
		case 3:
			// Key 1 gives scale (1+1)/2 = 1 and key 3 gives (3+1)/2 = 2.
			minimap_scale = (int) ((canv.key_code + 1) / 2);
			draw_back = 4;
			canv.key_code = -1;
			break;
		case 2:
			if (minimap_cur_y > 0) {
				// A held key (key_count nonzero) moves two cells per step.
				minimap_cur_y = Math.max(minimap_cur_y - (canv.key_count == 0 ? 1 : 2), 0);
				// Within 5 cells of the visible edge, the minimap window shifts by 20 cells.
				// draw_back tells the drawing code which edge to redraw, and 4 means a full
				// redraw.
				if (minimap_dy > 0 && minimap_cur_y - minimap_dy < 5) {
					minimap_dy -= 20;
					draw_back = 2;
				}
			}
			break;
		case 4:
			if (minimap_cur_x > 0) {
				minimap_cur_x = Math.max(minimap_cur_x - (canv.key_count == 0 ? 1 : 2), 0);
				if (minimap_dx > 0 && minimap_cur_x - minimap_dx < 5) {
					minimap_dx -= 20;
					draw_back = 0;
				}
			}
			break;
		case 6:
			if (minimap_cur_x < ai.map_w - 1) {
				minimap_cur_x = Math.min(minimap_cur_x + (canv.key_count == 0 ? 1 : 2), ai.map_w - 1);
				// The visible span in map cells is minimap_w / minimap_scale, which is why the
				// scale must not be zero here.
				if (minimap_dx < ai.map_w - minimap_w / minimap_scale && minimap_dx + minimap_w / minimap_scale - minimap_cur_x < 5) {
					minimap_dx += 20;
					draw_back = 1;
				}
			}
			break;
		case 8:
			if (minimap_cur_y < ai.map_h - 1) {
				minimap_cur_y = Math.min(minimap_cur_y + (canv.key_count == 0 ? 1 : 2), ai.map_h - 1);
				if (minimap_dy < ai.map_h - minimap_h / minimap_scale && minimap_dy + minimap_h / minimap_scale - minimap_cur_y < 5) {
					minimap_dy += 20;
					draw_back = 3;
				}
			}
			break;
		case 10:
		case 5:
			cur_x = (byte) minimap_cur_x;
			cur_y = (byte) minimap_cur_y;
			int scr_x_old = ai.scr_x;
			int scr_y_old = ai.scr_y;
			// This centres the 16-cell-wide main view on the cursor, clamped to the map. For
			// example, cur_x 5 gives 5-8 = -3, which becomes 0.
			ai.scr_x = (byte) ai.putInConstraints(cur_x - 8, 0, ai.map_w - 16);
			ai.scr_y = (byte) ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0, ai.map_h - ai.scr_h_curr);
			// The old scroll variables are reused to hold the scroll delta that moveBooms needs.
			scr_x_old = ai.scr_x - scr_x_old;
			scr_y_old = ai.scr_y - scr_y_old;
			moveBooms(scr_x_old, scr_y_old);
			calcUnitsUnderFrame();
			if (cur_bu >= 0) {
				verifyBuildingArea();
			}
			// falls through: leave the minimap
		case 11:
			draw_back = 4;
			canv.game_state = 1;
			minimap_set_cur = true;
			canv.key_code = -1;
			break;
		}
	}

	/**
	 * обрабатывает выбор дополнительных пунктов главного меню
	 * @return <b>true</b> если пункт обработан здесь,
	 * <b>false</b> иначе
	 */
	boolean performKeyMenuHC()
	{
		boolean bHandled = false;
		
		if ( menu_curr == 0 )
		{
			// menu_pos_add subtracts one for each extra item shown above the cursor. For example,
			// with extras at 2 and 3 and the cursor at 5, menu_pos becomes 3.
			int menu_pos_add = 0;
		
			if ( Porting.strWapUrl != null )
			{
				if ( menu_pos == iHCMenuMoreGamesPos )
				{
					bHandled = true;
					
					enableDialogWindow( null, DrawText.textsAll[3][9], menu_curr, false, true, 1, true, true );

					Porting.gc();
					// The application stops only if the platform accepts the request.
					if ( Porting.platformRequest( Porting.strWapUrl ) )
						canv.stop( null );
				}
				else if ( menu_pos > iHCMenuMoreGamesPos )
					menu_pos_add--;
			}
			
			if ( Porting.strTellAFriendSMSText != null )
			{
				if ( menu_pos == iHCMenuTellAFriendPos )
				{
					bHandled = true;
					toSMSDialog( DrawText.textsAll[3][1], "", Porting.strTellAFriendSMSText, 2 );
				}
				else if ( menu_pos > iHCMenuTellAFriendPos )
					menu_pos_add--;
			}
			
			if ( YourCraft.enabled() )
			{
				if ( menu_pos == iHCMenuAchievementsPos )
				{
					bHandled = true;
					YCAction( 2 );
				}
				else if ( menu_pos > iHCMenuAchievementsPos )
					menu_pos_add--;				
			}
		
			if ( !bHandled )
			{
				// The last visible item is shifted up by one instead.
				if ( menu_pos == (menu_count-1) )
					menu_pos_add++;
					
				menu_pos += menu_pos_add;
			}			
		}
		
		if ( bHandled )
			canv.key_code = -1;
		
		return bHandled;
	}

	void performKeyMenu()
	{
		if ( performKeyMenu1() )
			return;
		
		// Key repeats with count 1 or 2 are ignored.
		if ( canv.key_count >= 1 && canv.key_count <= 2 )
			return;
		
		// A menu has fixed items when its offset in table 81 differs from the next menu's offset.
		final boolean menu_full = (misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr]) > 0;
		// Table 89 is a bitset with one bit per menu. For example, menu 11 is byte 1, bit 3.
		final boolean menu_texted = (misc_data[misc_data_off[89] + (menu_curr >> 3)] & (1 << (menu_curr & 7))) != 0;
		switch (canv.key_code) {
		case 5:
		case 10:
			red_flash_tick[14] = 0;
			
			if (menu_curr == MENU_HC_CUSTOM_MENU)
			{
				performKeyMenuHCCustom( true );
				break;
			}
			
			if (menu_curr == MENU_HC_QUESTION)
			{
				performKeyMenuDialogWindow( true );
				break;
			}
			
			if (menu_curr == MENU_HC_ABOUT_DEFENCE)
			{
				canv.stop( null );
				break;
			}			

			// performKeyMenuHC may remap menu_pos for the main menu, so the cursor the player saw
			// is restored on every exit path.
			menu_pos_orig = menu_curr == 0 ? menu_pos : -1;
			if (performKeyMenuHC())
			{
				if ( menu_pos_orig != -1 && menu_curr == 0 )
					menu_pos = menu_pos_orig;
				menu_pos_orig = -1;
				break;
			}
			if (performKeyMenu2())
			{
				if ( menu_pos_orig != -1 && menu_curr == 0 )
					menu_pos = menu_pos_orig;
				menu_pos_orig = -1;
				break;
			}

			if (menu_full) {
				byte menu_item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
				// A negative action, or a submenu that setMenu refuses, is dispatched by its
				// action code.
				if (misc_data[misc_data_off[83] + menu_item] < 0 || !setMenu(misc_data[misc_data_off[83] + menu_item], true)) {
					menu_item = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + menu_pos];
					switch (misc_data[misc_data_off[83] + menu_item]) {
					case -18:
					case -17:
					case -15:
					case -14:
					case -13:
					case -12:
					case -11:
					case -10:
					case -9:
					case -8:
						performKeyMenu3(menu_item);
						break;
					case -7:
					case -2:
						performKeyMenu4(menu_item);
						break;
					case -6:
					case -5:
					case -4:
					case -3:
						performKeyMenu5(menu_item);
						break;
					}
				}
			}

			if (menu_curr == 18) {
				// Dialog lines advance on a key press while the next line has the same table 141
				// value. Otherwise dialog_tick = -1 ends the dialog.
				if (dialog_pos + 1 < misc_data[misc_data_off[139] + dialog_curr + 1] - misc_data[misc_data_off[139] + dialog_curr] &&
						misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos] == misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos + 1]) {
					++dialog_pos;
					text_curr = misc_data[misc_data_off[139] + dialog_curr] + dialog_pos;
					text_to_built = true;
				} else {
					dialog_tick = -1;
				}
			}

			if ( menu_pos_orig != -1 && menu_curr == 0 )
				menu_pos = menu_pos_orig;
			menu_pos_orig = -1;
			canv.key_code = -1;
			break;
		case 7:
		case 3:
		case 9:
			canv.key_code = -1;
			break;
		case 2:
			if (!menu_texted) {
				if (menu_pos > 0) {
					if (--menu_pos < menu_first_line) {
						menu_first_line = menu_pos;
					}
					menu_ddir = canv.PORT_DOUBLE_MENU ? 1 : 0;
				}
			} else if (!text_new_.txt_start)
			{
				--text_new_.rawtext_first_line;
			}
			red_flash_tick[12] = 0;
			break;
		case 8:
			if (!menu_texted) {
				if (menu_pos < menu_count - 1) {
					if (++menu_pos >= menu_first_line + menu_on_screen_count) {
						menu_first_line = menu_pos - menu_on_screen_count + 1;
					}
					menu_ddir = canv.PORT_DOUBLE_MENU ? -1 : 0;
				}
			} else if (!text_new_.txt_end) {
				++text_new_.rawtext_first_line;				
			}
			red_flash_tick[13] = 0;
			break;		
		case 11:
			red_flash_tick[15] = 0;
			
			if (menu_curr == MENU_HC_CUSTOM_MENU)
			{
				performKeyMenuHCCustom( false );
				break;
			}
			
			if (menu_curr == MENU_HC_QUESTION)
			{
				performKeyMenuDialogWindow( false );
				break;
			}			

			if (menu_curr == MENU_HC_ABOUT_DEFENCE)
			{
				canv.stop( null );
				break;
			}
			
			performKeyMenu6();
			canv.key_code = -1;
			break;
		}
	}

	boolean performKeyMenu1() {
		
		// A running timed sequence swallows keys until stage 4. Each duration is arr_i_short[6][i]
		// minus arr_i_short[5][i].
		if ( peru_tick >= 0 )
		{		
			peru_tick++;
			switch (peru_stage) {
			case 0:
				if (peru_tick > canv.arr_i_short[6][295] - canv.arr_i_short[5][295])
				{
					peru_tick = 0;
					if ((level_curr != 0) &&
							(level_curr != 3) &&
							(level_curr != 5)) {
						peru_stage = 4;
					} 
					else {
						// Levels 0, 3 and 5 map to stages 1, 2 and 3 (for example, 1 + 5/2 = 3).
						peru_stage = (byte) (1 + level_curr / 2);
					}
					setMenu(16, true);
				}
				break;
			case 1:
			case 2:
			case 3:
				if (peru_tick > canv.arr_i_short[6][295 + 1 + peru_stage - 1] - canv.arr_i_short[5][295 + 1 + peru_stage - 1])
				{
					peru_tick = 0;
					peru_stage = 4;
				}
				break;
			case 4:
				if (peru_tick > canv.arr_i_short[6][297 + 2 + level_curr] - canv.arr_i_short[5][297 + 2 + level_curr])
				{
					peru_tick = 0;
				}
				break;
			}
			if (peru_stage < 4) {
				canv.key_code = -1;
				return true;
			}
		}
		
		// A pending double-menu step consumes exactly one call.
		if ( menu_ddir != 0 )
		{
			menu_ddir = 0;
			return true;
		}
				
		if ( panel_anim >= 0 )
		{
			canv.key_code = -1;
			return true;
		}
		
		if ( menu_curr == 18 && dialog_tick != 0 )
		{
			canv.key_code = -1;
			return true;
		}
		
		return false;
	}
	
	boolean performKeyMenu2()
	{
		if (menu_curr == 28) {
			tutorial = true;
			saveSettings();
		}

		// The first two main menu items select game type 0 or 1.
		if (menu_curr == 0 && menu_pos <= 1) {
			game_type_curr = menu_pos;
		}					
		
		if ( menu_curr == 57 )
		{
			menu_prev_total = 57;
			menu_prev_pos_total = menu_pos;
			setMenu( 58, true );
			canv.key_code = -1;
			return true;
		}
		else if ( menu_curr == 8 )
		{
			if ( map_id[menu_pos] == 0 )
				setMenu( 59, true );
			else
			{
				menu_next_total = 8;
				menu_prev_total = 8;	
				menu_prev_pos_total = menu_next_pos_total = menu_pos;
				setMenu( map_get[menu_pos] < 2 ? 54 : 55, true );
			}
			canv.key_code = -1;
			return true;			
		}
		else if ( menu_curr == 59 )
		{
			return true;			
		}
		else if ( menu_curr == 48 )
		{
			return true;			
		}
		else if ( menu_curr == 15 && text_curr < misc_data[misc_data_off[139] + 0 + 1] - 1 )
		{
			text_curr++;
			text_to_built = true;
			canv.key_code = -1;
			return true;			
		}
		else if ( menu_curr == 63 && text_curr != 51 )
		{
			text_curr = 51;
			text_to_built = true;
			canv.key_code = -1;
			return true;
		}
		else
		{
			if (menu_curr == 9 && game_type_curr == 0)
			{
				peru_tick = 0;
				if (level_curr == 0) {
					peru_stage = 0;
					canv.key_code = -1;
					return true;
				}
				if (level_curr == 0) {
					peru_stage = 1;
				} else if (level_curr == 3) {
					peru_stage = 2;
				} else if (level_curr == 5) {
					peru_stage = 3;
				} else {
					peru_stage = 4;
				}
			}

			if (menu_curr == 27) {
				SoundManager.SoundIsOn = true;
				canv.startSound();
			}

			if (menu_curr == 10)
			{
				// Difficulty is remembered separately for campaign and custom games.
				difficulty = menu_pos;
				if ( game_type_curr == 0 )
					saved_diff_camp = difficulty;
				else
					saved_diff_cust = difficulty;
					
				saveSettings();
			}

			if (menu_curr == 12) {
				
				
				if (game_type_curr == 0 && level_curr < 0 || level_curr > 6) {
					menu_curr = 0;
					menu_next_total = 0;
					menu_prev_total = 0;					
					menu_next_pos_total = 0;
					menu_prev_pos_total = 0;
					boolean ach = false;

					if ( game_type_curr != 0 )
					{
						// Custom levels are numbered after the six campaign levels. For example,
						// level_curr 8 gives 2, which is flag index 1.
						byte completed_level = (byte) (level_curr - 6);										
						setMenu(33, true);												
						bbSingleLevels[completed_level-1] = 1;
						saveSettings();
						boolean bAllLevels = true;
						for ( int i = 0; i < bbSingleLevels.length; i++ )
							if ( bbSingleLevels[i] == 0 )
								bAllLevels = false;
						// Once every flag is set, the achievement is awarded and the flags are
						// reset so the next cycle starts over.
						if ( bAllLevels )
						{
							tmpAchievements[1] = 1;
							for ( int i = 0; i < bbSingleLevels.length; i++ )
								bbSingleLevels[i] = 0;
							saveSettings();
							ach = true;
						}						
					}
					else
					{
						setMenu( 47, true );
						tmpAchievements[0] = 1;
						saveSettings();
						ach = true;
					}
					
					if ( YourCraft.enabled() && ach )
					{
						enableDialogWindow( null, DrawText.textsAll[3][42], MENU_HC_BACK, true, true, 9, false, true );
					}
				    
					canv.key_code = -1;					
					return true;					
				} 
				else if (game_type_curr == 1) {
					menu_curr = -1;
					setMenu(0, true);
					canv.key_code = -1;
					return true;
				}
			}
		}
		
		return false;
	}	
	
}
