package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {

	short					panel_curr;
	short					panel_anim;
	byte					panel_anim_tick;
	short					cur_anim;
	byte					cur_anim_x;
	byte					cur_anim_y;
	byte					cur_anim_tick;
	byte					cur_x;
	byte					cur_y;
	byte					draw_back;
	boolean					cursor_territory_as_aim;
	
	byte					cur_dyn_x;
	byte					cur_dyn_y;
	short					cur_dyn;

	
	boolean					move_element;

	private byte[][]		un_groups;

	int						group_curr;
	
	GreatCanvas				canv;
	byte					buf_cur;
	Ai						ai;

	boolean					context_menu_open;
	int						context_x;
	int						context_y;
	int						context_type;
	byte					context_moves_to_siege;
	
	byte					group_count;
	private byte[][]		booms;
	private byte[][]		map_boom;
	private byte[][]		map_back;
	private short[][]		map_dynamic;
	private byte[][]		map_funnel;
	private byte[]			funnel_next;
	private byte[][]		funnel;
	
	int dyn_dx;
	int dyn_dy;
	int last_radar_tick;
	
	int touch_rect_x1;
	int touch_rect_x2;
	int touch_rect_y1;
	int touch_rect_y2;

	short[]					location;
	int						menu_prev_;

	private int				f_k;
	private int				x_from;
	private int				x_to;
	private int				y_from;
	private int				y_to;

	private byte[]			misc_data;
	private short[]			misc_data_off;
	private Graphics[]		buf_g;
	private byte[]			un;
	
	
	boolean getCursorDynamic() {
		cur_dyn = 0;
		cur_dyn_x = cur_x;
		cur_dyn_y = cur_y;
		boolean is_our;
		// A fog bit for cell (x,y) is bit x&31 of word [x>>5][y], so 32 columns share one int.
		if (	canv.PORT_FOG<2 && ((canv.dark_fog[0][cur_x>>5][cur_y]>>(cur_x&0x1F))&1)!=0
			|| 	canv.PORT_FOG==2 && ((canv.dark_fog_cast[cur_x>>5][cur_y]>>(cur_x&0x1F))&1)!=0
			||	canv.PORT_FOG>2			 
		) {
			// Only ids in -100..100, zero excluded, name something directly. Clan c owns positive
			// ids c*50+1..(c+1)*50, and negative ids use the same ranges by magnitude.
			if (-map_dynamic[cur_y][cur_x]<=100 && map_dynamic[cur_y][cur_x]<=100 && map_dynamic[cur_y][cur_x]!=0) {
				boolean is_unit = map_dynamic[cur_y][cur_x]>0;
				if (is_unit) {
					is_our = map_dynamic[cur_y][cur_x]>canv.own_clan*50 && map_dynamic[cur_y][cur_x]<=(canv.own_clan+1)*50;
				} else {
					is_our = -map_dynamic[cur_y][cur_x]>canv.own_clan*50 && -map_dynamic[cur_y][cur_x]<=(canv.own_clan+1)*50;
				}
				// For a negative id the byte must be neither 0 nor -1: (-1+1)&0xFF is 0 and
				// (0+1)&0xFF is 1, so both fail the >1 test.
				boolean is_alive = is_unit ? un[map_dynamic[cur_y][cur_x]+1616]>0 : ((un[-map_dynamic[cur_y][cur_x]+5454]+1)&0xFF)>1;
				// With PORT_FOG below 2, a target outside fog layer 1 is dropped unless it is a
				// negative id with flag 2 set.
				if (is_alive && canv.PORT_FOG<2 && !(((canv.dark_fog[1][cur_x>>5][cur_y]>>(cur_x&0x1F))&1)!=0 || !is_unit && (un[-map_dynamic[cur_y][cur_x]+6060]&2)!=0) ) is_alive = false;
				if (is_alive) {
					cur_dyn = map_dynamic[cur_y][cur_x];
					return is_our;
				}
			}
			// With a selection, ids from 1001+e*100 up to 1100+e*100, where e is the enemy clan,
			// are also taken as an enemy target.
			if (un_groups[0][50]>0 && map_dynamic[cur_y][cur_x]>=1000+1+(canv.own_clan^1)*100 && map_dynamic[cur_y][cur_x]<1000+1+((canv.own_clan^1)+1)*100) {
				cur_dyn = map_dynamic[cur_y][cur_x];
				return false;
			}
		}
		// With a selection the search looks for enemies, otherwise for own units. own_clan^1
		// assumes clans 0 and 1.
		int f_clan = un_groups[0][50]<=0 ? canv.own_clan : (canv.own_clan^1);
		// Only squared distances below 10000, under 100 pixels, can win.
		int best_dist = 10000;
		short best_dyn = 0;
		int best_x = 0;
		int best_y = 0;
		// pick the visible unit of f_clan nearest to the cursor among the neighbouring cells
		for (int y=Math.max(cur_y-1,0); y<=Math.min(cur_y+1,ai.map_h-1); ++y) {
			for (int x=Math.max(cur_x-1,0); x<=Math.min(cur_x+1,ai.map_w-1); ++x) {
				if (	(canv.PORT_FOG>=2 || ((canv.dark_fog[1][x>>5][y]>>(x&0x1F))&1)!=0)
					&&	(canv.PORT_FOG!=2 || ((canv.dark_fog_cast[x>>5][y]>>(x&0x1F))&1)!=0)
					&&	map_dynamic[y][x]>f_clan*50 && map_dynamic[y][x]<=(f_clan+1)*50 
					&& un[map_dynamic[y][x]+1616]>0
				) {
					// Cells are 30x20 pixels plus a per-unit offset. One cell right and one down
					// with zero offsets gives 900+400=1300.
					int cur_dist = (x-cur_x)*30+un[map_dynamic[y][x]+202];
					cur_dist *= cur_dist;
					int dy2 = (y-cur_y)*20+un[map_dynamic[y][x]+303];
					cur_dist += dy2*dy2;
					if (best_dist>cur_dist) {
						best_dist = cur_dist;
						best_dyn = map_dynamic[y][x];
						best_x = x;
						best_y = y;
					}
				}
			}
		}
		if (best_dyn>0) {
			cur_dyn = best_dyn;
			cur_dyn_x = (byte)best_x;
			cur_dyn_y = (byte)best_y;
			is_our = f_clan == canv.own_clan;
		} else {
			// No candidate counts as our own.
			is_our = true;
		}
		return is_our;
	}

	
	/**
	 * Corners may come in any order. Group 0 is the live selection, slot 50 holds its count, and
	 * bit g of un[id+2929] marks membership in group g.
	 */
	void getGroup(int x1, int y1, int x2, int y2) {
		clearCurrentGroup(0);
		for (int x=Math.min(x1,x2); x<=Math.max(x1,x2); ++x) {
			for (int y=Math.min(y1,y2); y<=Math.max(y1,y2); ++y) {
				if (	map_dynamic[y][x]>canv.own_clan*50 
					&&	map_dynamic[y][x]<=(canv.own_clan+1)*50 
					&&	un[map_dynamic[y][x]+1616]>0
					) {
					un_groups[0][un_groups[0][50]] = (byte)(map_dynamic[y][x]);
					un[map_dynamic[y][x]+2929] |= 1;
					un_groups[0][50]++;
				}
			}
		}
		context_menu_open = false;
		cursor_territory_as_aim = false;
		setContextType();
	}
	


	
	void saveGroup(int group_from, int group_to) {
		// An empty source group leaves every group unchanged.
		if (un_groups[group_from][50]>0) {
			clearCurrentGroup(group_to);
			for (int i=0; i<un_groups[group_from][50]; ++i) {
				if (group_to>0) {
					// a unit belongs to at most one numbered group: drop it from the others
					for (int eu_i=1; eu_i<=4; ++eu_i) {
						if ((un[un_groups[group_from][i]+2929]&(1<<eu_i))!=0) {
							un[un_groups[group_from][i]+2929] &= ~(1<<eu_i);
							for (int eu_j=0; eu_j<un_groups[eu_i][50]; ++eu_j) {
								if (un_groups[eu_i][eu_j]==un_groups[group_from][i]) {
									// Shifting the tail left keeps the members packed in slots
									// below the count.
									while (eu_j<un_groups[eu_i][50]-1) {
										un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j+1];
										eu_j++;
									}
									un_groups[eu_i][50]--;
									break;
								}
							}
						}
					}
				}
				un_groups[group_to][i] = un_groups[group_from][i];
				un[un_groups[group_to][i]+2929] |= 1<<group_to;
			}
			un_groups[group_to][50] = un_groups[group_from][50];
			group_curr = Math.max(group_from, group_to);
			if (group_to == 0) {
				context_menu_open = false;
				cursor_territory_as_aim = false;
				setContextType();
			}
		}
	}

	
	/**
	 * This always resets group_curr to 0, even when clearing a numbered group.
	 */
	void clearCurrentGroup(int group_nmb) {
		for (int i=0; i<un_groups[group_nmb][50]; ++i) {
			un[un_groups[group_nmb][i]+2929] &= ~(1<<group_nmb);
		}
		un_groups[group_nmb][50] = 0;
		group_curr = 0;
		setContextType();
		if (group_nmb == 0) {
			cursor_territory_as_aim = false;
		}
	}



	
	/**
	 * An empty selection gives type 0 with siege moves allowed. Otherwise the type is the largest
	 * table-58 entry over the unit types, and one table-52 entry that is non-negative and above
	 * its type forbids siege moves.
	 */
	void setContextType() {
		context_type = 0;
		context_moves_to_siege = 1;
		for (int i=0; i<un_groups[0][50]; ++i) {
			if (misc_data[misc_data_off[58]+un[un_groups[0][i]+2323]]>context_type) {
				context_type = misc_data[misc_data_off[58]+un[un_groups[0][i]+2323]];
			}
			if (misc_data[misc_data_off[52]+un[un_groups[0][i]+2323]]>=0 && misc_data[misc_data_off[52]+un[un_groups[0][i]+2323]]>un[un_groups[0][i]+2323]) {
				context_moves_to_siege = 0;
			}
		}
	}
	
	void calcUnitsUnderFrame() {
		// A negative group_x means no frame is being dragged.
		if (group_x>=0) {
			group_count = 0;
			for (int x=Math.min(cur_x, group_x); x<=Math.max(cur_x, group_x); ++x) {
				for (int y=Math.min(cur_y, group_y); y<=Math.max(cur_y, group_y); ++y) {
					if (map_dynamic[y][x]>canv.own_clan*50 && map_dynamic[y][x]<=(canv.own_clan+1)*50 && un[map_dynamic[y][x]+1616]>0) {
						group_count++;
					}
				}
			}
		}
	}

	byte					group_x;
	byte					group_y;

	


	void centryScreenOnGroup() {
		if (un_groups[0][50]>0) {
			int x = 0;
			int y = 0;
			int dist_min = 1000;
			int un_id = 0;
			for (int i=0; i<un_groups[0][50]; ++i) {
				x += un[un_groups[0][i]+0];
				y += un[un_groups[0][i]+101];
			}
			// Integer division truncates the mean. The cursor then goes to the member nearest it
			// by Manhattan distance, so it always lands on a real unit.
			x /= un_groups[0][50];
			y /= un_groups[0][50];
			for (int i=0; i<un_groups[0][50]; ++i) {
				int dist_cur = Math.abs(x-un[un_groups[0][i]+0]) + Math.abs(y-un[un_groups[0][i]+101]);
				if (dist_cur<dist_min) {
					dist_min = dist_cur;
					un_id = un_groups[0][i];
				}
			}
			cur_x = un[un_id+0];
			cur_y = un[un_id+101];
			centryScreenByCursor();
		}
	}



	void centryScreenByCursor() {
		int scr_x_old = ai.scr_x;
		int scr_y_old = ai.scr_y;
		// The view is 16 columns wide and is clamped so it never leaves the map.
		ai.scr_x = (byte)ai.putInConstraints(cur_x-8, 0, ai.map_w-16);
		ai.scr_y = (byte)ai.putInConstraints(cur_y-ai.scr_h_curr/2, 0, ai.map_h-ai.scr_h_curr);
		moveBooms(ai.scr_x-scr_x_old, ai.scr_y-scr_y_old);
		// A value of 4 makes the next renderDynamic redraw the whole background.
		draw_back = 4;
	}
	
	void moveBooms(int scr_x_old, int scr_y_old) {
		// The walk direction follows the sign of the shift, so every cell is read before it is
		// overwritten in place. Cells shifted in from outside the 19 x (scr_h+2) grid become -1.
		int i =  scr_x_old>=0 ? 0 : 18;
		int j;
		while (scr_x_old>=0 && i<19 || scr_x_old<0 && i>=0) {
			j = scr_y_old>=0 ? 0 : GreatCanvas.scr_h+2-1;
			while (scr_y_old>=0 && j<GreatCanvas.scr_h+2 || scr_y_old<0 && j>=0) {
				if (i+scr_x_old>=0 && j+scr_y_old>=0 && i+scr_x_old<19 && j+scr_y_old<GreatCanvas.scr_h+2) {
					map_boom[j][i] = map_boom[j+scr_y_old][i+scr_x_old];
				} else {
					map_boom[j][i] = -1;
				}
				j += scr_y_old>=0 ? 1 : -1;
			}
			i += scr_x_old>=0 ? 1 : -1;
		}
		for (i=0; i<50; ++i) {
			if (booms[1][i]!=-1) {
				booms[2][i] -= scr_x_old;
				booms[3][i] -= scr_y_old;
				if (booms[2][i]<0 || booms[3][i]<0 || booms[2][i]>=19 || booms[3][i]>=GreatCanvas.scr_h+2) {
					// Booms pushed off the grid are freed, since -1 in row 1 marks a free slot.
					booms[1][i] = booms[6][i] = -1;
				}
			}
		}
	}

	void setCursorAnimation(short type) {
		cur_anim = type;
		cur_anim_x = cur_dyn_x;
		cur_anim_y = cur_dyn_y;
		cur_anim_tick = 0;
	}

	void setProductivity(int from, int to) {
		canv.PRODUCTIVITY = (byte)to;
		canv.PORT_DOUBLE_PAINT = to>=2;
		canv.PORT_DOUBLE_MENU = to>=2;
		canv.PORT_PANEL_ANIM = to>=1;
		canv.PORT_SHADOWS = to>=1;
		canv.PORT_TRANSPARENT_RADAR = to>=1;
		canv.PORT_TRANSPARENT_PANELS = to>=1;
		canv.PORT_UNIT_SELECTION = to>=1;
		canv.PORT_FOG = (byte)(to>=1 ? 0 : 1);
		if (menu_prev_ == 1) {
			// rescale the flights in progress to the new frame rate
			if (from<=1 && to>=2) {
				for (int i=0; i<400; ++i) {
					int j = ai.fire_length[i]-ai.fire_step[i];
					if (j>0) {
						ai.fire_length[i] += j;
						ai.fire_vel_x[i] /= 2;
						ai.fire_vel_y[i] /= 2;
					}
				}
			}
			if (from == 2 && to<=1) {
				for (int i=0; i<400; ++i) {
					int j = ai.fire_length[i]-ai.fire_step[i];
					if (j>0) {
						// The reverse change: 12 remaining steps become 6 at double speed.
						ai.fire_length[i] -= j/2;
						ai.fire_vel_x[i] *= 2;
						ai.fire_vel_y[i] *= 2;
					}
				}
			}
		}
		if (to == 0) {
			ai.scr_h_curr = (byte)(GreatCanvas.scr_h-Ai.scr_dh);
		}
		ai.scr_h_curr = GreatCanvas.scr_h;
		if (menu_prev_ == 1) {
			ai.scr_y = (byte)Math.min(ai.scr_y, ai.map_h-GreatCanvas.scr_h);
		}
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
		if (ai.scr_x+16 == ai.map_w) {}
		dyn_dx = 0;
		// At the map bottom the image shifts up by the part row. With transparent panels and SSZ_H
		// 330, 330%20=10 gives -10. Opaque panels add 15, so 315%20=15 gives 15-5=10.
		dyn_dy = -(ai.scr_y+ai.scr_h_curr == ai.map_h
				? (20-(canv.PORT_TRANSPARENT_PANELS ? (int)GreatCanvas.SSZ_H : GreatCanvas.SSZ_H-15)%20)%20
				: 0) + (canv.PORT_TRANSPARENT_PANELS ? 0 : 15);
		if (dyn_dx<-15) {
			dyn_dx = -15;
		}
		buf_cur = 1;
		buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx, dyn_dy, 0);
		if (!as_usual) {
			buf_cur = 0;
			buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		renderMain();
		renderCursor();
		// On a side where the view already touches the map edge, the bound moves past the screen
		// (-1, 481 or SSZ_H+1).
		touch_rect_x1 = ai.scr_x>0 ? 30 : -1;
		touch_rect_y1 = ai.scr_y>0 ? 35 : -1;
		touch_rect_x2 = ai.scr_x+16<ai.map_w ? 450 : 481;
		touch_rect_y2 = ai.scr_y+ai.scr_h_curr<ai.map_h ? GreatCanvas.SSZ_H-15-20 : GreatCanvas.SSZ_H+1;
		move_element = false;
		dyn_dy = 0;
		dyn_dx = 0;
		renderObj(133, 0, 0, 1, 0);
		renderObj(134, 0, 0, 1, 0);
		if (!as_usual) {
			renderSprite(2183, 0, 0);
			if (GreatCanvas.SSZ_H>330) {
				renderSprite(2183, 0, 320);
			}
			buf_g[buf_cur].setClip(0, 0, 510, GreatCanvas.SSZ_H_BUF);
		}
		if (canv.game_state == 1 && panel_curr == -1) {
			renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);
		}
		renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);
		if (panel_anim>=0 && as_usual) {
			renderAnimation(panel_anim, 240, GreatCanvas.SSZ_H/2, panel_anim_tick, -1);
		} else if (panel_curr>=0 && as_usual) {
			renderObj(panel_curr, panel_curr != 145 ? 240 : context_x,
					panel_curr != 145 ? GreatCanvas.SSZ_H/2 : context_y, 1, 0);
		}
	}

	void renderBackground() {
		// draw_back 0..3 scrolls the old background by one strip, 4 redraws it all
		if (draw_back != 4) {
			buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12]+draw_back*2]*30,
					misc_data[misc_data_off[12]+draw_back*2+1]*20, 0);
			buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
		}
		// A screen height that is not a multiple of 20 shows a partial row, so edge strips are two
		// cells deep.
		f_k = GreatCanvas.SSZ_H%20 != 0 ? 2 : 1;
		x_from = draw_back == 1 ? ai.scr_x+16-f_k : ai.scr_x-1;
		x_to = draw_back == 0 ? ai.scr_x+1 : ai.scr_x+16+1;
		y_from = draw_back == 3 ? ai.scr_y+ai.scr_h_curr-f_k : ai.scr_y-1;
		y_to = draw_back == 2 ? ai.scr_y+1 : ai.scr_y+ai.scr_h_curr+1;
		for (int y=y_from; y<y_to; ++y) {
			if (y>=0 && y<ai.map_h) {
				for (int x=x_from; x<x_to; ++x) {
					if (x>=0 && x<ai.map_w) {
						renderSprite(location[map_back[y][x]&0xFF], (x-ai.scr_x)*30, (y-ai.scr_y)*20);
					}
				}
			}
		}
		// The range is widened by one cell because funnel sprites are drawn 90 and 60 pixels
		// up-left and can spill into neighbouring cells. Each chain runs from map_funnel through
		// funnel_next until it reaches a negative id.
		for (int y=y_from-1; y<y_to+1; ++y) {
			if (y>=0 && y<ai.map_h) {
				for (int x=x_from-1; x<x_to+1; ++x) {
					if (x>=0 && x<ai.map_w) {
						for (byte funnel_id=map_funnel[y][x]; funnel_id>=0; funnel_id=funnel_next[funnel_id]) {
							renderSprite(ai.getFunnel(funnel[5][funnel_id])+funnel[6][funnel_id],
									(x-ai.scr_x)*30+funnel[2][funnel_id]-90,
									(y-ai.scr_y)*20+funnel[3][funnel_id]-60);
						}
					}
				}
			}
		}
		for (int y=ai.scr_y-4; y<ai.scr_y+ai.scr_h_curr+2; ++y) {
			if (y>=0 && y<ai.map_h) {
				for (int x=ai.scr_x-4; x<ai.scr_x+16+1; ++x) {
					if (x>=0 && x<ai.map_w) {
						renderCell(x, y, 0);
					}
				}
			}
		}
		// A value of -1 makes renderDynamic skip the background until the next scroll.
		draw_back = -1;
	}

}
