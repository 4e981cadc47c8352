package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

/**
 * Draws the map cursor, flying fire and the top panel, including the radar. Map tiles are 30 px
 * wide and 20 px high, so a tile at (x, y) is drawn at ((x - ai.scr_x) * 30, (y - ai.scr_y) * 20).
 */
public class Render {
   DrawText text_new_;

   /**
    * A negative entry means that slot has no flash running; a value of 0 or more is the frame
    * passed to renderAnimation.
    */
   byte[] red_flash_tick = new byte[16];
   byte  group_count;

   byte  buf_cur;
   private Graphics[] buf_g;

   byte  cur_x;
   byte  cur_y;
   short cur_dyn_anim;
   boolean is_cur_bu_set;
   byte  cur_bu;

   short cur_anim;
   byte  cur_anim_tick;
   byte  cur_anim_x;
   byte  cur_anim_y;

   private byte[][]  un_groups;
   Ai  ai;
   private short[][] map_dynamic;

   byte group_x;
   byte group_y;

   /**
    * Extra offset for the cursor in double-paint mode. It is zeroed after each cursor draw, so it
    * applies to one frame only.
    */
   int   draw_cur_dx,
         draw_cur_dy;

   int[][] touch_coords;

   private short fire_smoke_coords[][];
   private byte[] un;
   private short[] misc_data_off;
   private byte[]  misc_data;
   private short[] mish_data;
   private short[] mish_data_off;

   GreatCanvas canv;

   private String POW_DELIMITER;

   void renderCursor() {
      if (cur_anim >= 0)
         renderAnimation(cur_anim, (cur_anim_x -ai.scr_x)*30, (cur_anim_y - ai.scr_y)*20, cur_anim_tick, -1);
      if (canv.PORT_DOUBLE_PAINT) {
         if (cur_bu >= 0) {
            // Walks the building footprint: arr_i_byte[18] gives its width in tiles and
            // arr_i_byte[19] its height.
            for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++) {
               for (int x = cur_x; x < cur_x + canv.arr_i_byte[18][cur_bu]; x++)
                  renderSprite(map_dynamic[y][x] == 0 && is_cur_bu_set &&
                             (canv.PORT_FOG >= 2 ||
                             ((canv.dark_fog[0][x >> 5][y] >> (x & 0x1f)) & 1) != 0 && ((canv.dark_fog[1][x >> 5][y] >> (x & 0x1f)) & 1) != 0
                             ) && (canv.PORT_FOG != 2 || (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f)) &1) != 0 ? 2091 : 2092,
                             (x - ai.scr_x) * 30 - draw_cur_dx,
                             (y - ai.scr_y) * 20 - draw_cur_dy);
            }
            renderSprite(2066, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) *20 - draw_cur_dy);
            // Corner sprites go on the last column and row of the footprint: a width of 3 puts the
            // right corners at cur_x + 2.
            renderSprite(2067, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx,
                (cur_y - ai.scr_y) * 20 - draw_cur_dy);
            renderSprite(2068, (cur_x - ai.scr_x) * 30 - draw_cur_dx,
                (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
            renderSprite(2069, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30 - draw_cur_dx,
                (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20 - draw_cur_dy);
            text_new_.setString((cur_x - ai.scr_x) * 30 + 2 - draw_cur_dx, (cur_y - 1 - ai.scr_y) * 20 + 9 - draw_cur_dy,
               0,
               mish_data[mish_data_off[6] + cur_bu] + "$", 0);
            text_new_.renderString(buf_g[buf_cur]);
         } else {
            renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30 - draw_cur_dx, (cur_y - ai.scr_y) * 20 - draw_cur_dy, canv.global_tick, -1);
            if (un_groups[0][50] > 0) {
               text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - draw_cur_dx - 7, (cur_y + 1 - ai.scr_y) * 20 - draw_cur_dy + 4,
                  0,
                  "" + un_groups[0][50], 0);
               text_new_.renderString(buf_g[buf_cur]);
            }
         }
         // Clear the offset so the next frame does not apply it again.
         draw_cur_dx = draw_cur_dy = 0;
      } else {
         if (cur_bu >= 0) {
            for (int y = cur_y; y < cur_y + canv.arr_i_byte[19][cur_bu]; y++) {
               for (int x = cur_x; x < cur_x + canv.arr_i_byte[18][cur_bu]; x++)
                  renderSprite(map_dynamic[y][x] == 0 && is_cur_bu_set &&
                             (canv.PORT_FOG >= 2 ||
                             ((canv.dark_fog[0][x >> 5][y] >> (x & 0x1f)) & 1) != 0 && ((canv.dark_fog[1][x >> 5][y] >> (x & 0x1f)) & 1) != 0
                             ) && (canv.PORT_FOG != 2 || (canv.dark_fog_cast[x >> 5][y] >> (x & 0x1f)) &1) != 0 ? 2091 : 2092,
                           (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
            }
            renderSprite(2066, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
            renderSprite(2067, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20);
            renderSprite(2068, (cur_x - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
            renderSprite(2069, (cur_x + canv.arr_i_byte[18][cur_bu] - 1 - ai.scr_x) * 30, (cur_y + canv.arr_i_byte[19][cur_bu] - 1 - ai.scr_y) * 20);
            text_new_.setString((cur_x - ai.scr_x) * 30 + 2, (cur_y - 1 - ai.scr_y) * 20 + 9,
               0,
               mish_data[mish_data_off[6] + cur_bu] + "$", 0);
            text_new_.renderString(buf_g[buf_cur]);
         } else {
            renderAnimation(cur_dyn_anim, (cur_x - ai.scr_x) * 30, (cur_y - ai.scr_y) * 20, canv.global_tick, -1);
            if (un_groups[0][50] > 0) {
               text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4,
                  0,
                  "" + un_groups[0][50], 0);
               text_new_.renderString(buf_g[buf_cur]);
            }
         }
      }
      if (group_x >= 0) {
         int x_from, x_to, y_from, y_to;
         // Clamp the selection box to the visible tiles plus one, so the loops below stay near the
         // screen.
         x_from = Math.max(ai.scr_x - 1, Math.min(cur_x, group_x));
         x_to   = Math.min(ai.scr_x + 16, Math.max(cur_x, group_x));
         y_from = Math.max(ai.scr_y - 1, Math.min(cur_y, group_y));
         y_to   = Math.min(ai.scr_y + ai.scr_h_curr, Math.max(cur_y, group_y));
         //draw center
         if (canv.PORT_UNIT_SELECTION) {
            for (int x = x_from; x <= x_to; x++)
            for (int y = y_from; y <= y_to; y++)
               renderSprite(2090, (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
         }
         //draw sides
         //verticals
         for (int x = x_from; x <= x_to; x++) {
            renderSprite(2086, (x - ai.scr_x)* 30, (Math.min(cur_y, group_y) - ai.scr_y) * 20);
            renderSprite(2087, (x - ai.scr_x)* 30, (Math.max(cur_y, group_y) - ai.scr_y) * 20);
         }
         //horizontal
         for (int y = y_from; y <= y_to; y++) {
            renderSprite(2088, (Math.min(cur_x, group_x) - ai.scr_x)*30, (y - ai.scr_y) * 20);
            renderSprite(2089, (Math.max(cur_x, group_x) - ai.scr_x)*30, (y - ai.scr_y) * 20);
         }
         //draw angles
         renderSprite(2062, (Math.min(cur_x, group_x) - ai.scr_x)*30, (Math.min(cur_y, group_y) - ai.scr_y)*20);
         renderSprite(2063, (Math.max(cur_x, group_x) - ai.scr_x)*30, (Math.min(cur_y, group_y) - ai.scr_y)*20);
         renderSprite(2064, (Math.min(cur_x, group_x) - ai.scr_x)*30, (Math.max(cur_y, group_y) - ai.scr_y)*20);
         renderSprite(2065, (Math.max(cur_x, group_x) - ai.scr_x)*30, (Math.max(cur_y, group_y) - ai.scr_y)*20);
         //draw count
         text_new_.setString((cur_x + 1 - ai.scr_x) * 30 - 7, (cur_y + 1 - ai.scr_y) * 20 + 4,
            0,
            "" + group_count, -1);
         text_new_.renderString(buf_g[buf_cur]);
      }
   }


   int   dyn_dx, dyn_dy;
   int   last_radar_tick;
   int   radar_x, radar_y;
   private int x_from, y_from, x_to, y_to;
   private byte tmp_buf_cur;

   void renderFire(int x, int y) {

      // Fires on a tile form a linked list through fire_next, ending at a negative index. map_fire
      // is indexed one higher in both axes than the tile.
      for (int f_cur = ai.map_fire[y + 1][x + 1]; f_cur >=0; f_cur = ai.fire_next[f_cur]) {
          int dx = x * 30 + ai.fire_dx[f_cur] + 15 - 90;
          // The shot rises as fire_step grows. With height 30 and length 5, step 0 lifts it 30 px
          // and step 5 lifts it 30 * 1 / 6 = 5 px (integer division).
          int dy = y * 20 + ai.fire_dy[f_cur] - ai.fire_height[f_cur] * (ai.fire_length[f_cur] + 1 - ai.fire_step[f_cur]) / (ai.fire_length[f_cur] + 1) + 10 - 60 - 10;
          switch (misc_data[misc_data_off[48] + ai.fire_type[f_cur]]) {
             case 0: {
                renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 32 + 1277 + ai.fire_orient[f_cur], dx, dy);
             } break;

             case 1: {
                renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 32 + 1341 + ai.fire_orient[f_cur], dx, dy);
             } break;

             case 2: {
                byte rl = ai.fire_type[f_cur];
                if (false)
                   dy -= misc_data[misc_data_off[50] + 15 - ai.fire_length[f_cur] + ai.fire_step[f_cur] * 2] - misc_data[misc_data_off[50] + 15 - ai.fire_length[f_cur]];
                if (ai.fire_trace[1][0][f_cur] >= 0)
                     renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 16 + 1405 + ai.fire_orient[f_cur], dx, dy);
                int
                   i, j,
                   sx=dx, sy=dy, sv, trace_count;

                // Smoke spacing in sevenths of a segment: 4 in double-paint mode, 2 otherwise.
                sv = 4 / (canv.PORT_DOUBLE_PAINT ? 1 : 2);
                i = sv;
                trace_count = 0;
                // Up to 4 trace segments. A segment with both components zero ends the trace.
                for (j = 0; j < 4; j++) {
                   if (ai.fire_trace[0][j][f_cur] == 0 && ai.fire_trace[1][j][f_cur] == 0)
                      break;
                   // At most 7 puffs are stored. With sv = 4, the first segment gets a puff at 4/7
                   // of its length. i -= 7 then carries the remainder into the next segment, which
                   // starts at 1/7, so spacing stays even across segment joins.
                   while (i < 7 && trace_count < 7) {
                      fire_smoke_coords[0][trace_count] = (short)(ai.fire_trace[0][j][f_cur] * i / 7 + sx);
                      fire_smoke_coords[1][trace_count] = (short)(ai.fire_trace[1][j][f_cur] * i / 7 + sy);
                      trace_count++;
                      i += sv;
                   }
                   i -= 7;
                   sx += ai.fire_trace[0][j][f_cur];
                   sy += ai.fire_trace[1][j][f_cur];
                }

                // Draw order follows the sign of the first segment's vertical component. When it
                // is 0 or more, the shot sprite is drawn first and the puffs after, from the first
                // onward. Otherwise the puffs are drawn from last to first and the shot sprite
                // goes on top.
                if (ai.fire_trace[1][0][f_cur] >= 0) {
                   j = 0;
                } else {
                   j = trace_count - 1;
                }
                while ((ai.fire_trace[1][0][f_cur] >= 0 && j < trace_count) || (ai.fire_trace[1][0][f_cur] < 0 && j >= 0)) {
                   // Each fire type has 7 smoke sprites, one per puff index.
                   renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 7 + 1440 + j, fire_smoke_coords[0][j], fire_smoke_coords[1][j]);
                   j += (ai.fire_trace[1][0][f_cur] >= 0 ? 1 : -1);
                }

                if (ai.fire_trace[1][0][f_cur] < 0)
                   renderSprite(misc_data[misc_data_off[49] + ai.fire_type[f_cur]] * 16 + 1405 + ai.fire_orient[f_cur], dx, dy);
             } break;

             case 3: {
                // Frame is fire_step - 1.
                renderAnimation(59, ai.fire_dx[f_cur] + x * 30, ai.fire_dy[f_cur] + y * 20, ai.fire_step[f_cur] - 1, f_cur);
             } break;
          }
      }

   }

   void renderPanelTop(int x_id, int y_id, int o_i_cur, int x, int y) {
       switch (x_id) {
          case 0: {
             if (y_id == 0) {
                if (red_flash_tick[4] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[4], -1);
             } else if (y_id == 1) {
                if (red_flash_tick[6] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[6], -1);
             } else
                text_new_.setString(x, y,
                   0, canv.clan_stat[canv.own_clan][0] + "", -1);
          } break;

          case 1: {
             if (y_id == 0) {
                // The sprite shows only while clan_stat[2] is greater than clan_stat[3].
                if (canv.clan_stat[canv.own_clan][2] > canv.clan_stat[canv.own_clan][3])
                   renderSprite(o_i_cur, x, y);
             } else if (y_id == 1) {
                if (red_flash_tick[8] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[8], -1);
             } else {
                text_new_.setString(x, y,
                            0, canv.clan_stat[canv.own_clan][2] + POW_DELIMITER +  canv.clan_stat[canv.own_clan][3], -1);
             }
          } break;
          case 2: {
             if (y_id == 0) {
                if (red_flash_tick[5] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[5], -1);
             } else if (y_id == 1) {
                if (red_flash_tick[7] >= 0)
                   renderAnimation(o_i_cur, x, y, red_flash_tick[7], -1);
             } else {
                text_new_.setString(x, y,
                   0, "" + canv.clan_stat[canv.own_clan][4],
                   red_flash_tick[5] >=0 && red_flash_tick[5] <= 1 ? 0 : -1);
             }
          } break;

          case 3: {
             if (y_id == 0) {
               // The y_id 0 element must come before the radar elements: it stores the radar
               // half-size that centres the radar and bounds its loops.
               radar_x = x;
               radar_y = y;
             } else if (y_id == 2) {
               if (red_flash_tick[9] >= 0)
                  renderAnimation(o_i_cur, x, y, red_flash_tick[9], -1);
             } else if (canv.PORT_TRANSPARENT_RADAR) {
               // Radar centre is tile (scr_x + 8, scr_y + scr_h_curr / 2), with one pixel per
               // tile.
               int x_from = ai.scr_x + 8 - radar_x,
                    y_from = ai.scr_y + ai.scr_h_curr/2 - radar_y;
               if (canv.PORT_DOUBLE_PAINT)
                  setClip(buf_g[buf_cur], dyn_dx + 15 - canv.draw_dx, dyn_dy + 10 - canv.draw_dy, x, y);
               else
                  setClip(buf_g[buf_cur], dyn_dx + 15, dyn_dy + 10, x, y);
               for (int j = 0; j < radar_y*2; j++) {
                  if (y_from + j >= 0 && y_from + j < ai.map_h) {
                     for (int i = 0; i < radar_x*2; i++) {
                        if (x_from + i >= 0 && x_from + i < ai.map_w && (canv.PORT_FOG >= 2 ||
                          ((canv.dark_fog[0][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0
                          ) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0)) {
                           short map_dyn = map_dynamic[y_from + j][x_from + i];
                           // Values 1..100 are units. (map_dyn - 1) / 50 splits them into two
                           // groups of four sprites each: 1..50 gives 0 and 51..100 gives 4.
                           if (map_dyn >= 1 && map_dyn <= 100) {
                              if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0) {
                                 renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2094 + ((map_dyn - 1) / 50)*4 , i - 90, j - 60);
                                 // The animation plays only while its frame lies within the range
                                 // from arr_i_short[5] to arr_i_short[6] for animation 286.
                                 if (un[map_dyn + 5151] >= 0 && un[map_dyn + 5151] <= canv.arr_i_short[6][286] - canv.arr_i_short[5][286])
                                    renderAnimation(286, i, j, un[map_dyn + 5151], -1);
                              }
                           } else if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) != 0 && un[-map_dyn + 5252]==x_from+i && un[-map_dyn+5353]==y_from+j)
                              renderSprite((-map_dyn - 1) / 50 * 4 + 2094, i - 90, j - 60);
                        }
                     }
                  }
               }
               // Restore the full-buffer clip so later drawing is not cut to the radar area.
               setClip(buf_g[buf_cur], 0, 0, 510, GreatCanvas.SSZ_H_BUF);
             }
          } break;

          case 4: {
            if (canv.PORT_TRANSPARENT_RADAR) {
                  renderSprite(o_i_cur, x, y);
            } else {
               // The opaque radar is redrawn into buffer 2 at most once every 10 ticks. The cached
               // image is blitted every frame.
               if (canv.global_tick - last_radar_tick >= 10) {
                  renderRadar(o_i_cur + 1);
               }
               if (canv.PORT_DOUBLE_PAINT)
                  buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15 - canv.draw_dx) * 1,
                    (dyn_dy + 10 - canv.draw_dy) * 1, 0);
               else
                  buf_g[buf_cur].drawImage(canv.buf_img[2], (dyn_dx + 15)*1, (dyn_dy + 10)*1, 0);
            }
          } break;

          case 5: {
             // Transparent panels use o_i_cur; opaque ones use the next sprite.
             renderSprite((canv.PORT_TRANSPARENT_PANELS ? 0 : 1) + o_i_cur, x, y);
          } break;

          case 15: {
             // Slot 9 (16 - 7) gets a zero first pair. The second pair adds a 5-pixel margin to
             // the arr_i_byte[3] and [4] values at this position.
             touch_coords[0][16 - 7]=0;
             touch_coords[1][16 - 7]=0;
             touch_coords[2][16 - 7]=canv.arr_i_byte[3][o_i_cur] + x + 5;
             touch_coords[3][16 - 7]=canv.arr_i_byte[4][o_i_cur] + y + 5;
          } break;
       }
   }

   void renderRadar(int sprite) {
      int draw_dx, draw_dy;

      // Sprites draw into buf_g[buf_cur], so switch to buffer 2 for the radar and restore the
      // previous index at the end.
      tmp_buf_cur = buf_cur;
      buf_cur = 2;

      if (canv.PORT_DOUBLE_PAINT)
         draw_dx = canv.draw_dx;
      else
         draw_dx = 0;
      // The -15/-10 offsets mirror the +15/+10 added when case 4 blits buffer 2.
      draw_dx -= 15;
      if (canv.PORT_DOUBLE_PAINT)
         draw_dy = canv.draw_dy;
      else
         draw_dy = 0;
      draw_dy -= 10;

      renderSprite(sprite, draw_dx, draw_dy);

      int x_from = ai.scr_x + 8 - radar_x,
           y_from = ai.scr_y + ai.scr_h_curr/2 - radar_y;

      for (int j = 0; j < radar_x*2; j++) {
         if (y_from + j >= 0 && y_from + j < ai.map_h) {
            for (int i = 0; i < radar_y*2; i++) {
               if (x_from + i >= 0 && x_from + i < ai.map_w && (canv.PORT_FOG >= 2 ||
                 ((canv.dark_fog[0][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0
                 ) && (canv.PORT_FOG != 2 || ((canv.dark_fog_cast[(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0)) {
                  short map_dyn = map_dynamic[y_from + j][x_from + i];
                  if (map_dyn >= 1 && map_dyn <= 100) {
                     if (canv.PORT_FOG >= 2 || ((canv.dark_fog[1][(x_from + i) >> 5][y_from + j] >> ((x_from + i) & 0x1f)) & 1) != 0)
                        renderSprite(misc_data[misc_data_off[57] + un[map_dyn + 2323]] + 2094 + ((map_dyn - 1) / 50)*4 , i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), j - 60 - 10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
                  } else if (-map_dyn >= 1 && -map_dyn <= 100 && ((un[-map_dyn + 6060] >> 1) & 1) != 0
                        && un[-map_dyn + 5252]==x_from+i && un[-map_dyn+5353]==y_from+j)
                        renderSprite((-map_dyn - 1) / 50 * 4 + 2094, i - 90 - 15 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dx : 0), j - 60 - 10 + (canv.PORT_DOUBLE_PAINT ? canv.draw_dy : 0));
               }
            }
         }
      }

      // Restarts the 10-tick interval checked in renderPanelTop.
      last_radar_tick = canv.global_tick;
      buf_cur = tmp_buf_cur;
   }

}
