package com.dorredex.artofwar2.s2.talvetro.tnb;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;

/**
 * Draws panel slots for the menu, dialog, stats, mission and map screens. Each renderPanel method
 * is called per slot item with that item's position, and keeps layout state in fields between
 * calls.
 */
public class Render {

	static final byte MENU_HC_CUSTOM_MENU;
	static byte MENU_INTERVAL;
	byte buf_cur;
	int text_curr;
	String balance_curr;
	int menu_curr;
	int menu_pos;
	int level_curr;
	int game_type_curr;
	int menu_pos_w;
	private String strCurrentDownloadedLevelName;
	byte[] red_flash_tick = new byte[16];
	String[][] map_info;
	byte[] map_get = new byte[100];
	private int iHCMenuMoreGamesPos;
	private int iHCMenuTellAFriendPos;
	private int iHCMenuAchievementsPos;
	private int iCurrentMenuWidth;
	private String strCurrentMenuItem;
	public static String[] mnuHCCustomMenu;
	public static String strHCCustomMenuHeader;
	
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	private Graphics[] buf_g;

	byte peru_tick;
	byte peru_stage;
	int text_x;
	int text_y;
	int text_w;
	int text_h;
	int menu_first_line;
	int menu_on_screen_count;
	int menu_count;
	int menu_y;
	int menu_ddir;
	boolean menu_to_built;
	boolean text_to_built;
	byte dialog_curr;
	byte dialog_tick;
	byte dialog_pos;
	DrawText text_new_;
	int[][] touch_coords;

	void renderPanelMenu(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		
		switch(cur_slot)
		{
			case 0:
				if (misc_data[misc_data_off[82] + menu_curr] >= 0)
				{
					switch(cur_slot_item)
					{
						case 0:
							if (menu_curr == MENU_HC_CUSTOM_MENU) {
								if (strHCCustomMenuHeader != null)
									text_new_.setString(x, y, 1, strHCCustomMenuHeader, -1);
								break;
							} else if (menu_curr == 1) {
								text_new_.setFixedStringHC(x, y, 1, 51);
								break;
							}
							text_new_.setFixedString(x, y, 1, misc_data[misc_data_off[82] + menu_curr]);
							break;
						case 1:
							renderSprite(o_i_cur, x, y);
							break;
					}
				}
				break;
			case 1:
				if (menu_to_built)
				{
					if (menu_curr == MENU_HC_CUSTOM_MENU && strHCCustomMenuHeader != null)
						text_y = y;
					// A negative header id means no header. In that case item 0, not item 1, marks
					// the top of the text area.
					if (misc_data[misc_data_off[82] + menu_curr] >= 0 && cur_slot_item == 1 || misc_data[misc_data_off[82] + menu_curr] < 0 && cur_slot_item == 0)
						text_y = y;
				}
				break;
			case 2:
				if (menu_to_built)
				{
					text_h = y - text_y;
					// When the minimum and maximum productivity are equal, menu 11 shows only its
					// first entry.
					if (canv.maxPRODUCTIVITY == canv.minPRODUCTIVITY && menu_curr == 11)
						menu_count = 1;
					else
					if (menu_curr == MENU_HC_CUSTOM_MENU)
						menu_count = mnuHCCustomMenu.length;
					else
					{
						// Table 81 holds start offsets, so a menu's entry count is the next menu's
						// start minus its own. For example, starts 5 and 9 give 4 entries.
						menu_count = misc_data[misc_data_off[81] + menu_curr + 1] - misc_data[misc_data_off[81] + menu_curr];
						// The main menu drops one standard entry, then inserts each enabled extra
						// at the next position from 2 up. For example, with no WAP URL but a
						// tell-a-friend text, tell-a-friend takes position 2.
						if (menu_curr == 0) {
							menu_count--;
							int iHiddenSubMenus = 0;
							if (Porting.strWapUrl != null) {
								menu_count++;
								iHCMenuMoreGamesPos = 2 + iHiddenSubMenus;
								iHiddenSubMenus++;
							}
							if (Porting.strTellAFriendSMSText != null) {
								iHCMenuTellAFriendPos = 2 + iHiddenSubMenus;
								menu_count++;
								iHiddenSubMenus++;
							}
							if (YourCraft.enabled()) {
								menu_count++;
								iHCMenuAchievementsPos = 2 + iHiddenSubMenus;
							}
						}
					}
					// menu_y first holds the list height. If that is taller than the text area,
					// the list starts at the top and only whole rows that fit are shown; otherwise
					// the list is centred.
					menu_y = menu_count * MENU_INTERVAL - 5;
					if (menu_y > text_h)
					{
						menu_y = text_y + 2;
						menu_on_screen_count = text_h / MENU_INTERVAL;
					}
					else
					{
						menu_y = text_y + (text_h - menu_y) / 2 + 2;
						menu_on_screen_count = menu_count;
					}
					// Keep the selection and the scroll window inside 0..menu_count after the
					// count has changed.
					if (menu_pos >= menu_count)
						menu_pos = 0;
					if (menu_first_line > menu_pos)
						menu_first_line = menu_pos;
					if (menu_first_line + menu_on_screen_count > menu_count)
						menu_first_line = Math.max(0, menu_count - menu_on_screen_count);
					// Layout is computed once; set menu_to_built again to recompute it.
					menu_to_built = false;
				}
				// "std_mnu_num" - index among the standard menu entries, not counting the additional ones
				int std_mnu_num = 0;
				byte menu_dy = 0;
				if (menu_curr == 0) {
					if (Porting.strWapUrl != null && menu_first_line > iHCMenuMoreGamesPos) {
						std_mnu_num--;
					}
					if (Porting.strTellAFriendSMSText != null && menu_first_line > iHCMenuTellAFriendPos) {
						std_mnu_num--;
					}
					if (YourCraft.enabled() && menu_first_line > iHCMenuAchievementsPos) {
						std_mnu_num--;
					}
				}

				int cur_mnu_pos = 0;
				for (int i = 0; i < menu_on_screen_count; i++)
				{
					int cur_mnu_y = menu_y + MENU_INTERVAL * cur_mnu_pos - menu_dy;
					// While scrolling, the selected row and the row it moves to are shifted by
					// menu_ddir.
					if (menu_ddir != 0 && (menu_pos == menu_first_line + cur_mnu_pos || menu_pos + menu_ddir == menu_first_line + cur_mnu_pos))
						cur_mnu_y -= menu_ddir;
					int cur_std_mnu_txt = -1;
					if (menu_curr == 0 && Porting.strWapUrl != null && menu_first_line + i == iHCMenuMoreGamesPos) {
						text_new_.setFixedString(120, cur_mnu_y, 1, 4);
						if (menu_first_line + cur_mnu_pos == menu_pos)
							iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][4]);
					} else
					if (menu_curr == 0 && Porting.strTellAFriendSMSText != null && menu_first_line + i == iHCMenuTellAFriendPos) {
						text_new_.setFixedStringHC(120, cur_mnu_y, 1, 0);
						if (menu_first_line + cur_mnu_pos == menu_pos)
							iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][0]);
					} else
					if (menu_curr == 0 && YourCraft.enabled() && menu_first_line + i == iHCMenuAchievementsPos) {
						text_new_.setFixedStringHC(120, cur_mnu_y, 1, 35);
						if (menu_first_line + cur_mnu_pos == menu_pos)
							iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[3][35]);
					} else {
						// This skips one standard entry, matching the decrement of menu_count on
						// the main menu.
						if (menu_curr == 0 && menu_first_line + i == menu_count - 1) {
							std_mnu_num += 1; // the last line shows the next standard entry
						}
						strCurrentMenuItem = null;
						if (menu_curr == MENU_HC_CUSTOM_MENU)
							strCurrentMenuItem = mnuHCCustomMenu[menu_first_line + std_mnu_num];
						else {
							// In menu 11, the first entry chooses its text by sound state, and the
							// others are offset by canv.PRODUCTIVITY.
							cur_std_mnu_txt = misc_data[misc_data_off[80] + misc_data[misc_data_off[81] + menu_curr] + std_mnu_num + menu_first_line] + (menu_curr == 11 ? (std_mnu_num == 0 ? (SoundManager.SoundIsOn ? 1 : 0) : canv.PRODUCTIVITY) : 0);
						}
						if (strCurrentMenuItem != null) {
							text_new_.setString(120, cur_mnu_y, 1, strCurrentMenuItem, -1);
							if (menu_first_line + cur_mnu_pos == menu_pos)
								iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(strCurrentMenuItem);
							strCurrentMenuItem = null;
						} else if (cur_std_mnu_txt > -1) {
							text_new_.setFixedString(120, cur_mnu_y, 1, cur_std_mnu_txt);
							if (menu_first_line + cur_mnu_pos == menu_pos)
								iCurrentMenuWidth = DrawText.imageFonts[0].stringWidth(DrawText.textsAll[0][cur_std_mnu_txt]);
						}
						std_mnu_num++;
					}
					if (menu_first_line + cur_mnu_pos == menu_pos)
					{
						// The half width is averaged with the previous value while scrolling, so
						// the marker moves smoothly. It is capped at 139.
						iCurrentMenuWidth >>= 1;
						if (menu_ddir != 0)
							menu_pos_w = (iCurrentMenuWidth + menu_pos_w) / 2;
						else
							menu_pos_w = iCurrentMenuWidth;
						if (menu_pos_w > 139)
							menu_pos_w = 139;
					}
					cur_mnu_pos++;
				}
				break;
			case 3:
				// The down arrow is hidden only when the last page is visible and the last entry
				// is selected.
				if (!(menu_first_line + menu_on_screen_count >= menu_count && menu_pos >= menu_count - 1))
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					{
						// A negative red_flash_tick means no animation frame is drawn.
						if (red_flash_tick[13] >= 0)
							renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
					}
				}
				break;
			case 4:
				if (menu_first_line > 0 || menu_pos > 0)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					{
						if (red_flash_tick[12] >= 0)
							renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
					}
				}
				break;
			case 15:
			{
				int touch_idx;
				if (cur_slot_item == 0)	touch_idx = 8;
				else					touch_idx = 2;
				// Rows 0 and 1 take the slot position; rows 2 and 3 copy arr_i_byte rows 3 and 4
				// for the element.
				touch_coords[0][touch_idx] = x;
				touch_coords[1][touch_idx] = y;
				touch_coords[2][touch_idx] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][touch_idx] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		}
	}

	void renderPanelDialog(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		// Table 139 gives the dialog's start and table 141 the speaker per line. The speaker
		// offsets the sprite and the text ids 97, 101 and 105.
		byte dia_speaker = misc_data[misc_data_off[141] + misc_data[misc_data_off[139] + dialog_curr] + dialog_pos];
		switch(cur_slot)
		{
			case 0:
				if (dialog_tick == 0 && cur_slot_item == 0)
					renderSprite(o_i_cur + dia_speaker, x, y);
				else
				if (dialog_tick < 0 && cur_slot_item == 1 || dialog_tick > 1 && cur_slot_item == 2)
					renderAnimation(o_i_cur + dia_speaker, x, y, (dialog_tick > 0 ? (dialog_tick - 1) : (-dialog_tick - 1)), -1);
				break;
			case 1:
				// Slot 1 records the text's top-left corner, and slot 2 uses it, so slot 1 has to
				// be handled first.
				if (text_to_built)
				{
					text_x = x;
					text_y = y;
				}
				break;
			case 2:
				if (text_to_built)
				{
					text_w = x - text_x;
					text_h = y - text_y;
					// The text index is built once per text_to_built, but the raw text is drawn
					// every call.
					text_new_.buildIndex(text_x, text_y, text_w, text_h, 2, text_curr, 0);
					text_to_built = false;
				}
				text_new_.renderRawtext(buf_g[buf_cur]);
				break;
			case 3:
				if (!text_new_.txt_end)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					{
						if (red_flash_tick[13] >= 0)
							renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
					}
				}
				break;
			case 4:
				if (!text_new_.txt_start)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					{
						if (red_flash_tick[12] >= 0)
							renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
					}
				}
				break;
			case 5:
				text_new_.setFixedString(x, ImageFont.defaultFont ? y - 1 : y, 0, dia_speaker + 97);
				break;
			case 6:
				text_new_.setFixedString(x, y, 0, dia_speaker + 101);
				break;
			case 7:
				text_new_.setFixedString(x, ImageFont.defaultFont ? y + 4 : y, 0, dia_speaker + 105);
				break;
			case 15:
			{
				int touch_idx;
				if (cur_slot_item == 0)	touch_idx = 8;
				else					touch_idx = 2;
				touch_coords[0][touch_idx] = x;
				touch_coords[1][touch_idx] = y;
				touch_coords[2][touch_idx] = canv.arr_i_byte[3][o_i_cur];
				touch_coords[3][touch_idx] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		}
	}

	void renderPanelStat(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		// This is true when exactly one side holds. For menu 12, every slot except 6 is drawn; for
		// any other menu, only slot 6 is drawn.
		if ((cur_slot != 6 || menu_curr != 12) && (cur_slot == 6 || menu_curr == 12))
		{
			switch(cur_slot)
			{
			case 0:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 0, 109);
					break;
				case 1:
					// Each tick counts as 100 ms. For example, global_tick 36610 gives 3,661,000
					// ms, which shows as 01:01:01. Hours do not wrap, so the hours field can grow
					// past two digits.
					int seconds = canv.global_tick * 100 / 1000 % 60;
					int minutes = canv.global_tick * 100 / 60000 % 60;
					int hours = canv.global_tick * 100 / 3600000;
					text_new_.setString(x, y, 2, (hours < 10 ? "0" : "") + hours + (minutes < 10 ? ":0" : ":") + minutes + (seconds < 10 ? ":0" : ":") + seconds, -1);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					if (menu_curr == 12) {
						renderSprite(o_i_cur, x, y);
					}
					break;
				}
				break;
			case 1:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 1, 110);
					break;
				case 1:
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][5], -1);
					break;
				}
				break;
			case 2:
				text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][6], -1);
				break;
			case 3:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 1, 111);
					break;
				case 1:
					text_new_.setString(x, y, 0, "" + canv.clan_stat[canv.own_clan][7], -1);
					break;
				}
				break;
			case 4:
				text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][8], -1);
				break;
			case 5:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 0, 112);
					break;
				case 1:
					text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][9], -1);
					break;
				}
				break;
			case 6:
				switch(cur_slot_item)
				{
				case 0:
					// Game type 0 uses text 79 + level_curr; any other type uses text 86.
					text_new_.setFixedString(x, y, 1, (game_type_curr == 0 ? level_curr : 7) + 79);
					break;
				case 1:
					if (ImageFont.defaultFont) {
						// shift the level name down for the default font
						y += 5;
					}
					// Levels 0..6 use fixed names. Later levels use the downloaded name, and draw
					// nothing if it is null.
					if (level_curr <= 6) {
						text_new_.setFixedString(x, y, 1, level_curr + 87);
					} else
					if (strCurrentDownloadedLevelName != null) {
						text_new_.setString(x, y, 1, strCurrentDownloadedLevelName, -1);
					}
					break;
				}
				break;
			case 7:
				switch(cur_slot_item)
				{
				case 0:
					text_new_.setFixedString(x, y, 0, 113);
					break;
				case 1:
					text_new_.setString(x, y, 2, "" + canv.clan_stat[canv.own_clan][(game_type_curr == 0 ? 10 : 9)], -1);
					break;
				}
				break;
			}
		}
	}

	void renderPanelMission(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		if (cur_slot == 0)
		{
			switch(cur_slot_item)
			{
			case 0:
				renderSprite(o_i_cur, x, y);
				break;
			case 1:
				switch(peru_stage)
				{
				case 1:
				case 2:
				case 3:
					// Stages 1..3 play animations 295..297, stage 4 plays 298 + level_curr, and
					// any other stage draws nothing.
					renderAnimation(295+peru_stage-1, x, y, peru_tick, -1);
					break;
				case 4:
					renderAnimation(298+level_curr, x, y, peru_tick, -1);
					break;
				}
				break;
			}
		}
		if (cur_slot == 15)
		{
			int touch_idx;
			if (cur_slot_item == 0)			touch_idx = 4;
			else if (cur_slot_item == 1)	touch_idx = 6;
			else							touch_idx = 5;
			touch_coords[0][touch_idx] = x;
			touch_coords[1][touch_idx] = y;
			touch_coords[2][touch_idx] = canv.arr_i_byte[3][o_i_cur];
			touch_coords[3][touch_idx] = canv.arr_i_byte[4][o_i_cur];
		}
	}

	void renderPanelMaps(int cur_slot, int cur_slot_item, int o_i_cur, int x, int y)
	{
		switch(cur_slot)
		{
			case 0:
				text_new_.setString(x, y, 1, balance_curr, -1);
				break;
			case 1:
			case 2:
			case 3:
				// Slot n shows list row menu_first_line + n - 1, and only if that many rows exist.
				if (menu_count >= cur_slot)
				{
					switch(cur_slot_item)
					{
						case 0:
							if (menu_pos == menu_first_line + cur_slot - 1)
								renderSprite(o_i_cur, x, y);
							break;
						case 1:
						case 2:
						case 3:
							// In column 3, a map_get of 1 shows ">" and 0 shows the info text.
							// Values of 2 or more show no text there, but draw the item 4 sprite.
							if (cur_slot_item == 3 && map_get[menu_first_line + cur_slot - 1] == 1)
								text_new_.setString(x, y, 2, ">", 0);
							else
							if (cur_slot_item != 3 || map_get[menu_first_line + cur_slot - 1] == 0)
								text_new_.setString(x, y, cur_slot_item == 1 ? 1 : (cur_slot_item == 2 ? 0 : 2),
									map_info[cur_slot_item - 1][menu_first_line + cur_slot - 1], -1);
							break;
						case 4:
							if (map_get[menu_first_line + cur_slot - 1] >= 2)
								renderSprite(o_i_cur, x, y);
							break;
					}
				}
				break;
			case 4:
				if (menu_first_line + menu_on_screen_count < menu_count)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					if (red_flash_tick[13] >= 0)
						renderAnimation(o_i_cur, x, y, red_flash_tick[13], -1);
				}
				break;
			case 5:
				if (menu_first_line > 0)
				{
					if (cur_slot_item == 0)
						renderElement(o_i_cur, x, y);
					else
					if (red_flash_tick[12] >= 0)
						renderAnimation(o_i_cur, x, y, red_flash_tick[12], -1);
				}
				break;
			case 15:
			{
				int touch_idx;
				if (cur_slot_item == 0)			touch_idx = 8;
				else if (cur_slot_item == 1)	touch_idx = 2;
				else if (cur_slot_item == 2)	touch_idx = 1;
				else if (cur_slot_item == 3)	touch_idx = 3;
				else							touch_idx = 7;
				touch_coords[0][touch_idx] = x;
				touch_coords[1][touch_idx] = y;
				// The mask reads the byte as 0..255 instead of a negative value.
				touch_coords[2][touch_idx] = canv.arr_i_byte[3][o_i_cur] & 0xff;
				touch_coords[3][touch_idx] = canv.arr_i_byte[4][o_i_cur];
				break;
			}
		}
	}

}
