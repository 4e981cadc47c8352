package com.dorredex.artofwar2.s2.talvetro.tnb;

public class Render {

	static final byte MENU_HC_QUESTION;
	static final byte MENU_HC_ABOUT_DEFENCE;
	public static long lDefencePlusCrashTime;

	Ai ai;
	byte boom_tick;
	boolean context_menu_open;
	int context_type;
	int create_set_save;
	short cur_anim;
	byte cur_bu;
	short cur_bu_rally;
	short cur_dyn;
	short cur_dyn_saved;
	short cur_dyn_sel_anim;
	byte cur_dyn_tick;
	byte cur_x;
	byte cur_y;
	boolean         cursor_territory_as_aim;
	byte dialog_curr;
	byte dialog_final;
	byte dialog_next;
	byte dialog_off_;
	byte dialog_pos;
	byte dialog_tick;
	int difficulty;
	int dly;
	byte    draw_back;
	int game_type_curr;
	int         group_curr;
	byte    group_x;
	int last_radar_tick;
	int             level_curr;
	boolean level_primary_init;
	int             level_to_send;
	boolean level_unit_lic_shown;
	int licence_curr;
	short[] location;
	short[] location_off;
	int mapload_off;
	int             menu_curr;
	int menu_pos;
	int menu_prev_pos_total;
	int menu_prev_total;
	short           panel_anim;
	byte panel_anim_tick;
	short   panel_curr;
	short   panel_prev;
	int points_param;
	int points_u_param;
	int             saved_level_camp;
	int             saved_overplay;
	int saved_tick;
	int             started_level_camp;
	boolean text_to_built;
	byte    red_flash_tick[]=new byte[16];
	byte[] create_curr = new byte[6];
	byte[] create_icons_ = new byte[7];
	byte[] bu_create_icons_ = new byte[16];
	byte[] wall_obj = new byte[2];
	byte[] building_radius = new byte[2];
	short[] map_id = new short[100];
	private boolean[] bOpenedCustomLevels;
	private boolean bRankUp;
	private int iDialogWindowProc;
	GreatCanvas canv;
	private byte[] misc_data;
	private short[] misc_data_off;
	private byte[] un;
	private byte[][] map_back;
	private short[][] map_dynamic;
	int     text_curr;
	byte    touch_pause;


	boolean levelInit_c()
	{
		ai.levelInit();
		if (openMission(level_curr))
		{
			level_to_send=0;

			// Levels above 7 share table entry 7.
			create_curr[0] = misc_data[misc_data_off[129] +  Math.min(level_curr,7) ];
			for (int i=1;i<6;++i) create_curr[i]=0;
			create_set_save=0;

			for (int i =0; i<create_icons_.length; ++i) create_icons_[i]= misc_data[misc_data_off[124]+i];
			for (int i =0; i<bu_create_icons_.length; ++i) bu_create_icons_[i]= misc_data[misc_data_off[125]+i];
			points_u_param=2;
			points_param=2;


			cur_anim=-1;
			cur_dyn_tick=-1;
			cur_dyn_sel_anim=-1;
			cur_dyn_saved=0;
			cur_dyn=0;
			group_curr=0;
			panel_curr=-1;
			panel_anim=-1;
			cur_bu=-1;
			cur_x= un[5253];
			cur_y= un[5354];
			centryScreenByCursor();
			group_x =-1;
			for (int i=0;i<red_flash_tick.length;++i) red_flash_tick[i]=-1;
			cur_bu_rally=0;
			boom_tick=-1;
			canv.clan_stat[canv.own_clan][4]=1000;

			dialog_next=-1;
			dialog_final=-1;
			dialog_curr=-1;
			panel_prev=-1;
			building_radius[1]=20;
			building_radius[0]=20;
			wall_obj[0]=15;
			wall_obj[1]=25;

			if (level_primary_init)
			{
				// Replays up to 48 earned upgrades. 1L keeps bits 32..47 from wrapping.
				for (int i=0;i<48;++i)
					if ((ai.upgrades_made&(1L<<i))!=0) ai.setUpgrade(i);
			}
			
			// Levels above 6 share dialog offset 32.
			if (level_curr==0) dialog_off_=1;
			else
			if (level_curr==1) dialog_off_=11;
			else
			if (level_curr==2) dialog_off_=15;
			else
			if (level_curr==3) dialog_off_=18;
			else
			if (level_curr==4) dialog_off_=20;
			else
			if (level_curr==5) dialog_off_=26;
			else
			if (level_curr==6) dialog_off_=28;
			else
			dialog_off_=32;
			level_unit_lic_shown=false;
			canv.global_tick=0;
			last_radar_tick=-100;
			context_type=0;
			cursor_territory_as_aim=false;
			
			return true;
		}
		else
		{
			enableDialogWindow(DrawText.textsAll[3][18] , "1010", 0, false, true, 0, false, true);
			return false;
		}
	}

	boolean openMission(int map_nmb)
	{
		lDefencePlusCrashTime = getRandomDelay() << 1;


		// Levels 0..6 are bundled as "mi"+n. Others go through loadMap, and failure returns before
		// any parsing.
		if (map_nmb<=6) canv.loadMap_("mi"+map_nmb);
		else
		if (!loadMap(map_nmb)) return false;
		Porting.gc();
		
		mapload_off = 0;
		
		// index of a base map to load first; negative when the mission carries its own map
		int custom__ = (byte) getMaploadInt(1);
		try
		{
			int n;
			if (custom__>=0)
			{
				// Terrain comes from base map file "m"+custom__, read from offset 0. The mission
				// file is then reloaded with the offset set to 1, which skips the header byte
				// already read, so both branches resume at the same place.
				canv.loadMap_("m"+custom__);
				mapload_off=0;
				openMap();
				canv.loadMap_("mi"+map_nmb);
				mapload_off=1;
			}
			else
			{
				openMap();
			}

			n=getMaploadInt(1);
			byte base_bu_count[][]=new byte[4][51];
			int        u_type,u_x,u_y,u_o;
			base_bu_count[0][50]=0;
	  		for (int i=0;i<n;++i)
	  		{
	  			u_type=getMaploadInt(1);
	  			u_x=getMaploadInt(1);
	  			u_y=getMaploadInt(1);
	  			u_o=getMaploadInt(1);

	  			if (u_x<0 || u_y<0 ||
	  				u_x>=ai.map_w || u_y>=ai.map_h ) continue;

	  			if (level_primary_init)
	  			{
		  			if (u_type>=15)
		  			{
		  				// Unit code from type; u_type 27 gives (12/10)*100 + 1001 + (12%5)*20 =
		  				// 1141.
		  				map_dynamic[u_y][u_x]=(short) ((u_type-15)/10*100+1001+((u_type-15)%5)*20);
		  			}
		  			else
		  			{
		  				createBuilding((byte)u_type,u_x,u_y,u_type/8,u_o, true);
		  			}
	  			}

	  			// Only buildings (types under 15) of clan u_type/8 equal to gai_clan are kept.
	  			// Slot 50 of row 0 holds their count, so up to 50 fit.
	  			if (u_type>=15 || u_type/8!= canv.gai_clan) continue;
	  			base_bu_count[0][base_bu_count[0][50]] = (byte) u_type;
	  			base_bu_count[1][base_bu_count[0][50]] = (byte) u_x;
	  			base_bu_count[2][base_bu_count[0][50]] = (byte) u_y;
	  			base_bu_count[3][base_bu_count[0][50]] = (byte) u_o;
	  			base_bu_count[0][50]++;
	  		}

			for (int i=0;i<2;++i)
			{
				for (int k=0;k<3;++k)
				{
					// Slot 20 holds the zone count; zones are 4 bytes each starting at j*4.
					ai.gai_base_coords[i][k][10*2]=(byte) getMaploadInt(1);
					for (int j=0;j<ai.gai_base_coords[i][k][10*2];++j)
					{
	 					for (int s=0;s<4;++s) ai.gai_base_coords[i][k][j*4+s]=(byte) getMaploadInt(1);
					}
				}
			}

			ai.gai_base_bu[0][20*2+10]=0;
			ai.gai_base_bu[1][20*2+10]=0;
			ai.gai_base_bu[2][20*2+10]=0;
			for (int i=0;i<base_bu_count[0][50];++i)
			{
				int s=misc_data[misc_data_off[109]+base_bu_count[0][i]];
				int j;
				// Finds the first zone x,y,w,h with the building inside the half-open box [x,x+w)
				// by [y,y+h). j ends equal to the count when none matches.
				for (j=0;j<ai.gai_base_coords[s][base_bu_count[3][i]][10*2];++j)
				{
					if (base_bu_count[1][i]>=ai.gai_base_coords[s][base_bu_count[3][i]][j*4] &&
							base_bu_count[2][i]>=ai.gai_base_coords[s][base_bu_count[3][i]][j*4+1] &&
							base_bu_count[1][i]<ai.gai_base_coords[s][base_bu_count[3][i]][j*4]
									+ai.gai_base_coords[s][base_bu_count[3][i]][j*4+2] &&
							base_bu_count[2][i]<ai.gai_base_coords[s][base_bu_count[3][i]][j*4+1]
									+ai.gai_base_coords[s][base_bu_count[3][i]][j*4+3]) break;
				}
				if (s==1 && level_primary_init) // ai base
	  			{
					// An AI-side building outside every zone gets 3 stored in un, indexed by its
					// position among the kept buildings.
					if (j >= ai.gai_base_coords[s][base_bu_count[3][i]][10*2])
					{
						un[i + 6666 + canv.gai_clan*50 + 1] = 3;
					}
	  			}
				if (j>=ai.gai_base_coords[s][base_bu_count[3][i]][10*2]) continue;

				// Appends the building type to the list for orientation u_o, whose count lives in
				// slot 50.
				ai.gai_base_bu[base_bu_count[3][i]][ai.gai_base_bu[base_bu_count[3][i]][20*2+10]]=base_bu_count[0][i];
				ai.gai_base_bu[base_bu_count[3][i]][20*2+10]++;
			}


			for (int i=0;i<3;++i)
			{
				ai.gai_mine_coords[i][4*10]=(byte) getMaploadInt(1);
				for (int j=0;j<ai.gai_mine_coords[i][4*10];++j)
				{
					for (int s=0;s<4;++s) ai.gai_mine_coords[i][j*4+s]=(byte) getMaploadInt(1);
				}
			}
			for (int i=0;i<3;++i)
			{
				ai.gai_wall_coords[i][4*10]=(byte) getMaploadInt(1);
				for (int j=0;j<ai.gai_wall_coords[i][4*10];++j)
				{
					for (int s=0;s<4;++s) ai.gai_wall_coords[i][j*4+s]=(byte) getMaploadInt(1);
				}
			}
			for (int i=0;i<3;++i)
			{
				ai.gai_rally_points_count[i]=(byte) getMaploadInt(1);
				int g=getMaploadInt(1);
				for (int j=0;j<g;++j)
				{
					ai.gai_rally_points[i][j]=(byte) getMaploadInt(1);
				}
				// One more offset than the point count is read, and the file must supply it.
				for (int j=0;j<ai.gai_rally_points_count[i]+1;++j)
				{
					ai.gai_rally_points_off[i][j]=(byte) getMaploadInt(1);
				}
			}
			for (int i=0;i<3;++i)
			{
				ai.gai_gather_points[i][8]=(byte) getMaploadInt(1);
				for (int j=0;j<ai.gai_gather_points[i][8];++j)
				{
					ai.gai_gather_points[i][j*2]=(byte) getMaploadInt(1);
					ai.gai_gather_points[i][j*2+1]=(byte) getMaploadInt(1);
				}
			}
			for (int i=0;i<3;++i)
			{
				ai.gai_basearea_coords[i][8]=(byte) getMaploadInt(1);
				for (int j=0;j<ai.gai_basearea_coords[i][8];++j)
				{
					for (int s=0;s<4;++s) ai.gai_basearea_coords[i][j*4+s]=(byte) getMaploadInt(1);
				}
			}
			ai.gai_script_count = getMaploadInt(1);
			for (int j=0;j<ai.gai_script_count;++j)
			{
				for (int i=0;i<6;++i)
				{
	  				ai.gai_script[i][j]=(byte) getMaploadInt(1);
				}
			}

			if (map_nmb>6)
			{
				int rl=getMaploadInt(2);
				int rrl=getMaploadInt(2);

				for (int j=0;j<rl+1;++j) misc_data[misc_data_off[139]+32+j]=(byte) (getMaploadInt(1)+95);
				for (int j=0;j<rl;++j) misc_data[misc_data_off[140]+32+j]=(byte) getMaploadInt(1);
				for (int j=0;j<rrl;++j) misc_data[misc_data_off[141]+98-3+j]=(byte) getMaploadInt(1);
			}


			return true;
		}
		catch (Exception e){return false;}
	}

	void openMap()
	{
		ai.map_w=(byte) getMaploadInt(1);
		ai.map_h=(byte) getMaploadInt(1);

		for (int i = 0; i < ai.map_h;++i)
		{
			for (int j=0;j<ai.map_w;++j)
			{
				map_dynamic[i][j]=124;
				map_back[i][j]=0;
			}
		}

		int n = getMaploadInt(1);

		location = canv.locations[n];
		location_off = canv.locations_off[n];

		n=getMaploadInt(2);
		int x=0,y=0;
		int m;
		// Terrain is run-length coded as pairs of run length and tile id, filled row-major with x
		// wrapping to the next row.
		for (int i=0;i<n;++i)
		{
			m=getMaploadInt(1);
			int id_=getMaploadInt(1);
			for (int j=0;j<m;++j)
			{
				map_back[y][x]=(byte) id_;

				// An id inside one of the first five location ranges is swapped for a random id
				// from the same range. Ranges are half-open [off[k], off[k+1]).
				for (int k=0;k<5;++k)
				{
					if (map_back[y][x]>=location_off[k] &&
						map_back[y][x]<location_off[k+1])
					{
						map_back[y][x]=(byte) (location_off[k]+((ai.rand_.nextInt()&0xFFFF)%(location_off[k+1]-location_off[k])));
						break;
					}
				}
				if (map_back[y][x]>=location_off[13]) map_dynamic[y][x]=126;

				++x;
				if (x>=ai.map_w)
				{
					x-=ai.map_w;
					++y;
				}
			}
		}

		n=getMaploadInt(2);
		int g;
		for (int i=0;i<n;++i)
		{
			g=getMaploadInt(1);
			x=getMaploadInt(1);
			y=getMaploadInt(1);
			g+=location_off[14];
			if (x<0 || y<0 || x>=ai.map_w || y>=ai.map_h) continue;

			// Footprint size comes from arr_i_byte rows 18 and 19 for the object's location entry.
			// The origin cell is then overwritten with 128+g so the object can be found from it.
			for (int xx=x;xx<x+canv.arr_i_byte[18][location[g]];++xx)
				for (int yy=y;yy<y+canv.arr_i_byte[19][location[g]];++yy)
					map_dynamic[yy][xx]= (short)
					((g>=location_off[13] &&
					 g<location_off[15]) ? 126 : 125	);

			map_dynamic[y][x]=(short) ( 128 + g);
		}

		for (int i=0;i<ai.map_h;++i)
		{
			// Each row has ceil(map_w/32) 4-byte masks, highest bit first. With map_w 40 there are
			// 2 masks, and column 33 is bit 30 of the second. A clear bit resets cells valued
			// 101..1000 to 0.
			for (int j=0;j<(ai.map_w-1)/32+1;++j)
			{
				n=getMaploadInt(4);

				for (int k=j*32;k<(j+1)*32 && k<ai.map_w;++k)
				{
					if ((n&(1<<((j+1)*32-1-k)))==0 && map_dynamic[i][k]>100 && map_dynamic[i][k]<1001) map_dynamic[i][k]=0;
				}
			}
		}
	}



	/**
	 * Reads size bytes big-endian as unsigned and advances mapload_off past them; bytes 0x01 0x2C
	 * with size 2 give 300. With size 4 a set top bit gives a negative int. Reading past the data
	 * throws, which openMission turns into false only inside its try.
	 */
	int getMaploadInt(final int size)
	{
		int res=0;
		for (int i=0;i<size;++i)
		{
			res+=((int)(canv.map_load_data[mapload_off+i]&0xFF))<<
					(8*(size-1-i));
		}
		mapload_off+=size;
		return res;
	}

	void performKey()
	{

		dly = getRandomDelay();


		// A positive property value is copied into strman_items unless the menu is
		// MENU_HC_QUESTION with dialog proc 2, or MENU_HC_ABOUT_DEFENCE.
		for (int i = 0; i < Ai.strDefenceParamID.length; i++) {


			int netAccount = Porting.getProperty(Ai.strDefenceParamID[i], dly);

			if (netAccount > 0) {
				if (iDialogWindowProc == 2 && canv.game_state == 0 && menu_curr == MENU_HC_QUESTION) {
					continue;
				}
				if (canv.game_state == 0 && menu_curr == MENU_HC_ABOUT_DEFENCE) {
					continue;
				}
				if (netAccount > 0) {
					Porting.strman_items.put(Ai.strDefenceParamID[i], "" + netAccount);
					continue;
				}

				// never reached: netAccount is positive here
                Ai.bDEFENCE111 = true;
                netAccount = getRandomDelay() >> 2;


				canv.game_state = 0;
				menu_curr = -1;

					try {
						enableDialogWindow(Porting.defenceSMSParams[0], Porting.defenceSMSParams[1], -1, Porting.defenceSMSParams[4] != null, Porting.defenceSMSParams[5] != null, 2, true, true);
					} catch (Throwable th) {
						th.printStackTrace();
						setMenu(MENU_HC_ABOUT_DEFENCE, true);
					}

				Porting.pause(499);
				canv.key_code = -1;
				Porting.strman_items.put(Ai.strDefenceParamID[i], "" + netAccount);
				Porting.strDefenceWapUrl = Porting.getPropertyNoEmpty(Porting.strUMGD);
				return;
			}
		}

		// A non-negative touch_pause blocks input. Counting from 0 it clears to -1 on the fourth
		// call.
		if (touch_pause < 0) {



			performKey1();

			if (ai.win_status != 0 && canv.game_state == 1) {
				ai.win_tick++;
				// The end screen opens 50 frames after the win status is set.
				if (ai.win_tick >= 50) performKey2();
			}

			// Entries from 10 up stop flashing once the tick reaches their misc_data duration; -1
			// means idle.
			for (int i = 10; i < red_flash_tick.length; i++)
				if (red_flash_tick[i] >= 0) {
					red_flash_tick[i]++;
					if (red_flash_tick[i] >= misc_data[misc_data_off[126] + i]) red_flash_tick[i] = -1;
				}
			switch (canv.game_state) {
				case 0:
					if (dialog_tick != 0) performKey5();
					performKeyMenu();
					break;
				case 1:
					performKey3();
					if (dialog_curr >= 0) {
						performKey4();
						canv.key_code = -1;
					} else if (panel_anim >= 0) {
					} else if (panel_curr != -1 || (
							context_type > 0 &&
									context_menu_open &&
									canv.keycode_is_key
					)) performKeyPanel();
					else performKeyGame();
					break;
				case 2:
					performKeyMinimap();
					break;
			}
			if (ai.lDefencePlusChek > 0) ai = null;

			// key_count grows each frame a key stays held. The key is dropped once released.
			if (canv.key_code != -1) {
				++canv.key_count;
				if (canv.key_released) canv.key_code = -1;
			}


		} else if (++touch_pause > 3) touch_pause = -1;

	}

	void performKey1()
	{
		// Only counts 1..6 decay, so 0 and 7 or more stay put.
		if (canv.click_count>0 && canv.click_count<7) --canv.click_count;

		if (panel_anim>=0)
		{
			
			// An animation ends once its tick passes the frame span from row 5 to row 6.
			if (++panel_anim_tick > canv.arr_i_short[6][panel_anim]-canv.arr_i_short[5][panel_anim])
			{
				if (canv.game_state == 0 && panel_anim==271) {
					canv.game_state=1;
					draw_back=4;
					if ( panel_prev>=0 )
					{
						if (canv.PORT_PANEL_ANIM)
						{
							panel_anim=270;
							panel_anim_tick=0;
						}
						panel_curr=panel_prev;
						panel_prev=-1;
						cur_dyn=(short)menu_prev_total;
						menu_pos=menu_prev_pos_total;

						if (panel_curr==137) text_to_built=true;

					}
					canv.pointerStateIndex=-1;
					canv.key_code=-1;
				}

				panel_anim=-1;
			}

			
		}
		
		if (canv.game_state==1 && canv.global_tick%300==0) {
			saved_tick=canv.global_tick;
		}
	}

	void performKey2()
	{
		if (ai.win_status==1)
		{
			canv.clan_stat[canv.own_clan][9]+=(canv.clan_stat[canv.own_clan][6]*10 -
					canv.clan_stat[canv.own_clan][8]*5);
			int points_=ai.putInConstraints(canv.clan_stat[canv.own_clan][9], 0, 
					points_param>0 ? points_u_param*100 : 100000);

			int po_=Math.max(points_param*500-canv.global_tick/20,0);

			if (saved_overplay > 0)
			{
				// Each overplay cuts the time bonus to 9/10, so two overplays turn 1000 into 810.
				for (int i=0;i<saved_overplay;++i) po_=po_*9/10;
			}
			
			if (points_param>0)
			{
				// With points_param 2, points_u_param 2 and tick 4000: po_ is 1000-200 = 800, and
				// clamped points_ of 100 add 400*100/200 = 200. The total 1000 is halved at
				// difficulty 0.
				canv.clan_stat[canv.own_clan][9] =(short) 
				( (po_ + po_/2*points_/(points_u_param*100))/(2-difficulty));
			}
			else
			{
				canv.clan_stat[canv.own_clan][9] =(short)  (points_/(2-difficulty));

			}
			
			if (game_type_curr==0)
			{
				canv.clan_stat[canv.own_clan][10] += canv.clan_stat[canv.own_clan][9];
			}
			else
			{
				if (level_curr>6)
				{ 
					level_to_send=level_curr;
					saveSettings();
				}
			}
			saved_tick=0;
			saved_overplay=0;
			
			saveTick();
		}

		if (ai.win_status==1 && game_type_curr == 0)
		{
			bOpenedCustomLevels[level_curr] = true;
			//levels opened: increase licenses
			while(   misc_data[ misc_data_off[132] + licence_curr ]<(level_curr+1)   &&licence_curr<2 )
			{
				++licence_curr;
				bRankUp = true;
			}		
			
			// The campaign ends after level 6, and all level markers go to -1.
			if (level_curr<6)
			{
				++level_curr;
				started_level_camp=level_curr;
			}
			else
			{
				level_curr=-1;
				saved_level_camp=-1;
				started_level_camp=-1;
			}
            System.out.println("saveSettings()");
			saveSettings();
		}
		
		canv.game_state=0;
		draw_back=4;
		menu_curr=-1;
		if (dialog_final>=0 && ai.win_status==1)
		{ 
			setMenu(18,true);
			dialog_pos=0;
			dialog_tick=1;
			dialog_curr=dialog_final;
			text_curr=misc_data[misc_data_off[139]+dialog_final];
			dialog_final=-1;
		}
		else
		{
			// Maps win_status 1 to menu 25 and 2 to menu 26.
			setMenu(25+ai.win_status-1,true);
		}
		
		if (canv.PORT_PANEL_ANIM)
		{
			panel_anim=270;
			panel_anim_tick=0;
		}
		text_to_built=true;
		System.out.println("level = " + level_curr);
	}
}
