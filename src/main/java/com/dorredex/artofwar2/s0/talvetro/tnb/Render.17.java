package com.dorredex.artofwar2.s0.talvetro.tnb;

// Touch input handling: pointer press, drag and release, touch key mapping,
// and the follow-up actions for touch drags and group selection.
public class Render {
   static byte MENU_INTERVAL;
   static byte TOUCH_DRAG_SPEED_TEXT;
   static final byte TOUCH_DRAG_SPEED_MENU;
   Ai ai;
   boolean context_menu_open;
   byte context_moves_to_siege;
   int context_type;
   byte cur_bu;
   short cur_bu_rally;
   byte cur_x;
   byte cur_x_old;
   byte cur_y;
   byte cur_y_old;
   boolean cursor_territory_as_aim;
   byte group_x;
   byte group_y;
   boolean iphone_rsk_real;
   int menu_count;
   int menu_curr;
   int menu_first_line;
   int menu_on_screen_count;
   int menu_pos;
   boolean menu_to_built;
   int menu_y;
   int minimap_cur_x;
   int minimap_cur_y;
   int minimap_dx;
   int minimap_dy;
   int minimap_h;
   int minimap_scale;
   int minimap_w;
   int minimap_x;
   int minimap_y;
   short panel_curr;
   boolean panel_is_text;
   boolean touch_centry_on_group;
   int touch_coord_x;
   int touch_coord_y;
   int touch_drag_count;
   int touch_drag_count_diff;
   byte touch_drag_dir;
   boolean touch_dragged;
   int touch_rect_x1;
   int touch_rect_x2;
   int touch_rect_y1;
   int touch_rect_y2;
   boolean touch_siege_mode;
   byte touch_x;
   byte touch_y;
   private boolean bVerifyBuildingArea;
   private boolean bDragAllow;
   private boolean bSoft;
   private boolean bMove;
   GreatCanvas canv;
   private byte[] misc_data;
   private short[] misc_data_off;
   private byte[] un;
   private byte[][] un_groups;
   int[][] touch_coords;
   byte touch_pause;
   byte touch_key_code;
   boolean touch_key_taken;
   boolean touch_group_x_set;

   void pointerPressed_(int ctx, int cty) {
      this.bDragAllow = false;
      this.bMove = false;
      this.touch_x = -1;
      this.touch_dragged = false;
      this.touch_coord_x = ctx;
      this.touch_coord_y = cty;
      this.touch_drag_count_diff = this.touch_drag_count = 0;
      this.touch_drag_dir = -1;
      // The old cursor is kept so the release can tell whether the tap fell inside the current
      // building footprint.
      this.cur_x_old = this.cur_x;
      this.cur_y_old = this.cur_y;
      if (this.canv.game_state == 1 && this.panel_curr == -1) {
         if (this.ai.scr_x + 8 == this.ai.map_w) {
         }

         // Map tiles are 30 px wide and 20 px tall. The result is clamped so a touch past the map
         // edge picks the last tile.
         this.touch_x = (byte)this.ai.putInConstraints((ctx + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
         // vertical pixel offset when the view reaches the bottom of the map
         int offy;
         if (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) {
            // This aligns the last row with the screen bottom. It is 0 when the height is a
            // multiple of 20. With SSZ_H 320 and no double paint, 290 % 20 = 10, so the offset is
            // 10.
            offy = (20 - (this.canv.PORT_DOUBLE_PAINT ? (int)GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20;
         } else {
            offy = 0;
         }

         this.touch_y = (byte)this.ai.putInConstraints((cty + offy - 0) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
         if (this.cur_bu >= 0) {
            // A press inside the building footprint at the old cursor keeps the cursor there.
            // Otherwise the footprint is centred on the touch. A width of 3 shifts the cursor left
            // by 1, but never below 0.
            if (this.cur_x >= this.cur_x_old && this.cur_x < this.cur_x_old + this.canv.arr_i_byte[18][this.cur_bu] && this.cur_y >= this.cur_y_old && this.cur_y < this.cur_y_old + this.canv.arr_i_byte[19][this.cur_bu]) {
               this.cur_x = this.cur_x_old;
               this.cur_y = this.cur_y_old;
            } else {
               this.cur_x = (byte)Math.max(this.cur_x - this.canv.arr_i_byte[18][this.cur_bu] / 2, 0);
               this.cur_y = (byte)Math.max(this.cur_y - this.canv.arr_i_byte[19][this.cur_bu] / 2, 0);
            }
         }
      }

      if (ctx >= this.touch_coords[2][10] || cty < this.touch_coords[1][10]) {
         if (ctx >= this.touch_coords[0][11] && cty >= this.touch_coords[1][11]) {
            // Drags starting on the right soft key are allowed only on the plain map. That means
            // no panel, building, rally or group origin, and no selected units.
            if (this.canv.game_state == 1 && this.panel_curr < 0 && this.cur_bu_rally == 0 && this.cur_bu < 0 && this.group_x < 0 && this.un_groups[0][50] <= 0) {
               this.bDragAllow = true;
            }
         } else {
            this.bDragAllow = true;
            byte y2;
            int i;
            switch(this.canv.game_state) {
            case 0:
               for(y2 = 0; y2 < 12; ++y2) {
                  // 340 has bits 2, 4, 6 and 8 set, so a press reacts only to the keys with those
                  // indexes. The release loops take the other indexes.
                  if ((340 >> y2 & 1) != 0) {
                     if (ctx >= this.touch_coords[0][y2] && ctx < this.touch_coords[0][y2] + this.touch_coords[2][y2] && cty >= this.touch_coords[1][y2] && cty < this.touch_coords[1][y2] + this.touch_coords[3][y2]) {
                        this.touchKeyCode(y2);
                        break;
                     }
                  }
               }

               if (this.canv.key_code == 2) {
                  this.menu_pos = this.menu_first_line;
               }

               if (this.canv.key_code == 8) {
                  this.menu_pos = this.menu_first_line + this.menu_on_screen_count - 1;
               }
               break;
            case 1:
               if (this.panel_curr == -1) {
                  for(i = 0; i < 4; ++i) {
                     // Four key indexes are stored at misc_data_off[66]. A press on the first
                     // three sends their own key, and the fourth acts only on release as code 10.
                     if (ctx >= this.touch_coords[0][this.misc_data[this.misc_data_off[66] + i]] && ctx < this.touch_coords[0][this.misc_data[this.misc_data_off[66] + i]] + this.touch_coords[2][this.misc_data[this.misc_data_off[66] + i]] && cty >= this.touch_coords[1][this.misc_data[this.misc_data_off[66] + i]] && cty < this.touch_coords[1][this.misc_data[this.misc_data_off[66] + i]] + this.touch_coords[3][this.misc_data[this.misc_data_off[66] + i]]) {
                        if (i < 3) {
                           this.touchKeyCode(this.misc_data[this.misc_data_off[66] + i]);
                        }
                        break;
                     }
                  }

                  if (i >= 4) {
                     // find the touched context button among keys 2, 4, 6 and 8
                     for(i = 2; i <= 8 && (ctx < this.touch_coords[0][i] || ctx >= this.touch_coords[0][i] + this.touch_coords[2][i] || cty < this.touch_coords[1][i] || cty >= this.touch_coords[1][i] + this.touch_coords[3][i]); i += 2) {
                     }

                     // A context button counts only while its action is available. Otherwise i
                     // becomes 9 and the touch falls through to edge scrolling.
                     if (i <= 8 && (i != 8 || this.un_groups[0][50] <= 0) && (i != 2 || this.context_type <= 0) && (i != 4 || this.context_type <= 1 || !this.context_menu_open)) {
                        i = 9;
                     }

                     if (i > 8) {
                        // A touch outside touch_rect scrolls toward that side. bMove stops the
                        // matching release from moving the cursor to the touched tile.
                        if (ctx < this.touch_rect_x1) {
                           this.touchKeyCode((byte)4);
                           this.bMove = true;
                        } else if (cty < this.touch_rect_y1) {
                           this.touchKeyCode((byte)2);
                           this.bMove = true;
                        } else if (ctx > this.touch_rect_x2) {
                           this.touchKeyCode((byte)6);
                           this.bMove = true;
                        } else if (cty > this.touch_rect_y2) {
                           this.touchKeyCode((byte)8);
                           this.bMove = true;
                        }
                     }
                  }
               } else {
                  for(y2 = 0; y2 < 12; ++y2) {
                     if ((340 >> y2 & 1) != 0) {
                        if (ctx >= this.touch_coords[0][y2] && ctx < this.touch_coords[0][y2] + this.touch_coords[2][y2] && cty >= this.touch_coords[1][y2] && cty < this.touch_coords[1][y2] + this.touch_coords[3][y2]) {
                           this.touchKeyCode(y2);
                           break;
                        }
                     }
                  }
               }
               break;
            default:
               break;
            }
         }
      }

   }

   void pointerDragged_(int ctx, int cty) {
      if (this.bDragAllow) {
         // A drag starts once the finger moves 10 px on either axis. After that, every move is
         // treated as a drag until the next press.
         if (this.touch_dragged || Math.abs(this.touch_coord_x - ctx) >= 10 || Math.abs(this.touch_coord_y - cty) >= 10) {
            this.touch_dragged = true;
            // Cancels any key taken from the press, so a drag never acts as a tap.
            this.canv.key_code = -1;
            switch(this.canv.game_state) {
            case 0: {
               this.touchKeyCode((byte)-1);
               boolean menu_texted;
               // This is a bitset indexed by menu_curr, with the byte at menu_curr >> 3 and the
               // bit at menu_curr & 7. Menu 12, for example, reads bit 4 of byte 1.
               if ((this.misc_data[this.misc_data_off[89] + (this.menu_curr >> 3)] & 1 << (this.menu_curr & 7)) != 0) {
                  menu_texted = true;
               } else {
                  menu_texted = false;
               }

               if (this.touch_drag_dir == -1 && (Math.abs(this.touch_coord_y - cty) >= 10 || Math.abs(this.touch_coord_x - ctx) >= 10)) {
                  // The axis is fixed once the 10 px threshold is first crossed: 0 is vertical and
                  // 1 is horizontal. Equal movement on both axes counts as vertical.
                  this.touch_drag_dir = (byte)(Math.abs(this.touch_coord_y - cty) >= Math.abs(this.touch_coord_x - ctx) ? 0 : 1);
               }

               if (this.touch_drag_dir != -1) {
                  // Vertical steps count dragging up as positive, with one step per speed pixels.
                  // Horizontal steps are one per 30 px to the right. Dragging up 45 px at a speed
                  // of 15 gives 3.
                  this.touch_drag_count_diff = this.touch_drag_dir == 0 ? (this.touch_coord_y - cty) / (!menu_texted ? TOUCH_DRAG_SPEED_MENU : TOUCH_DRAG_SPEED_TEXT) : (ctx - this.touch_coord_x) / 30;
               }
               break;
            }
            case 1:
               if (this.panel_curr == -1) {
                  // Clamped to the screen so a finger dragged off the bottom still maps to a
                  // visible row.
                  cty = this.ai.putInConstraints(cty, 0, GreatCanvas.SSZ_H - 1);
                  if (this.ai.scr_x + 8 == this.ai.map_w) {
                  }

                  this.cur_x = (byte)this.ai.putInConstraints((ctx + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
                  // vertical pixel offset when the view reaches the bottom of the map
                  int cy;
                  if (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) {
                     cy = (20 - (this.canv.PORT_DOUBLE_PAINT ? (int)GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20;
                  } else {
                     cy = 0;
                  }

                  this.cur_y = (byte)this.ai.putInConstraints((cty + cy - 0) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
                  if (ctx < this.touch_rect_x1) {
                     this.touchKeyCode((byte)4);
                  } else if (cty < this.touch_rect_y1) {
                     this.touchKeyCode((byte)2);
                  } else if (ctx > this.touch_rect_x2) {
                     this.touchKeyCode((byte)6);
                  } else if (cty > this.touch_rect_y2) {
                     this.touchKeyCode((byte)8);
                  } else {
                     this.touchKeyCode((byte)-1);
                     if (this.cur_bu < 0 && this.cur_bu_rally == 0 && !this.cursor_territory_as_aim && (Math.abs(this.touch_coord_x - ctx) >= 10 || Math.abs(this.touch_coord_y - cty) >= 10)) {
                        // Group selection is only flagged here. touchMiscActions later takes the
                        // group origin from touch_x and touch_y, which hold the press tile.
                        this.touch_group_x_set = true;
                     }
                  }

                  if (this.cur_bu >= 0) {
                     // The building footprint is centred on the finger, then clamped to the
                     // 8-column visible area. Reaching the right or bottom edge also scrolls that
                     // way.
                     this.cur_x = (byte)Math.max(this.cur_x - this.canv.arr_i_byte[18][this.cur_bu] / 2, 0);
                     this.cur_y = (byte)Math.max(this.cur_y - this.canv.arr_i_byte[19][this.cur_bu] / 2, 0);
                     if (this.cur_x + this.canv.arr_i_byte[18][this.cur_bu] - 1 >= this.ai.scr_x + 8 - 1) {
                        this.touchKeyCode((byte)6);
                     } else if (this.cur_y + this.canv.arr_i_byte[19][this.cur_bu] - 1 >= this.ai.scr_y + this.ai.scr_h_curr - 1) {
                        this.touchKeyCode((byte)8);
                     }

                     this.cur_x = (byte)Math.min(this.cur_x, this.ai.scr_x + 8 - this.canv.arr_i_byte[18][this.cur_bu]);
                     this.cur_y = (byte)Math.min(this.cur_y, this.ai.scr_y + this.ai.scr_h_curr - this.canv.arr_i_byte[19][this.cur_bu]);
                     this.bVerifyBuildingArea = true;
                  }
               } else {
                  this.touchKeyCode((byte)-1);
                  if (this.touch_drag_dir == -1 && (Math.abs(this.touch_coord_y - cty) >= 10 || Math.abs(this.touch_coord_x - ctx) >= 10)) {
                     this.touch_drag_dir = (byte)(Math.abs(this.touch_coord_y - cty) >= Math.abs(this.touch_coord_x - ctx) ? 0 : 1);
                  }

                  if (this.touch_drag_dir != -1) {
                     // Non-text panels use 10 px per vertical step.
                     this.touch_drag_count_diff = this.touch_drag_dir == 0 ? (this.touch_coord_y - cty) / (!this.panel_is_text ? (byte)10 : TOUCH_DRAG_SPEED_TEXT) : (ctx - this.touch_coord_x) / 30;
                  }
               }
               break;
            default:
               break;
            }
         }
      }
   }

   void pointerReleased_(int ctx, int cty) {
      this.bSoft = false;
      if (!this.touch_dragged) {
         if (ctx < this.touch_coords[0][10] + this.touch_coords[2][10] && cty >= this.touch_coords[1][10]) {
            if (this.canv.game_state == 1 && this.panel_curr < 0) {
               this.iphone_rsk_real = false;
               if (this.cur_bu >= 0) {
                  this.touchKeyCode((byte)5);
               } else {
                  this.touchKeyCode((byte)11);
               }
            } else {
               this.touchKeyCode((byte)10);
            }

            this.bSoft = true;
         } else if (ctx >= this.touch_coords[0][11] && cty >= this.touch_coords[1][11]) {
            if (this.canv.game_state == 1) {
               this.iphone_rsk_real = true;
            }

            this.touchKeyCode((byte)11);
            // On the plain map view, the right soft key leaves bSoft false, so the tap also moves
            // the cursor to the touched tile.
            if (this.canv.game_state != 1 || this.panel_curr >= 0 || this.cur_bu_rally != 0 || this.cur_bu >= 0 || this.group_x >= 0 || this.un_groups[0][50] > 0) {
               this.bSoft = true;
            }
         }
      }

      // The cursor jumps to the tapped tile unless a soft key or an edge scroll took the touch.
      if (!this.bSoft && !this.bMove && this.canv.game_state == 1 && this.panel_curr == -1) {
         cty = this.ai.putInConstraints(cty, 0, GreatCanvas.SSZ_H - 1);
         if (this.ai.scr_x + 8 == this.ai.map_w) {
         }

         this.cur_x = (byte)this.ai.putInConstraints((ctx + 0) / 30 + this.ai.scr_x, 0, this.ai.map_w - 1);
         // vertical pixel offset when the view reaches the bottom of the map
         int cy;
         if (this.ai.scr_y + this.ai.scr_h_curr == this.ai.map_h) {
            cy = (20 - (this.canv.PORT_DOUBLE_PAINT ? (int)GreatCanvas.SSZ_H : GreatCanvas.SSZ_H - 15 - 15) % 20) % 20;
         } else {
            cy = 0;
         }

         this.cur_y = (byte)this.ai.putInConstraints((cty + cy - 0) / 20 + this.ai.scr_y, 0, this.ai.map_h - 1);
      }

      this.bMove = false;
      if (!this.touch_dragged) {
         if (!this.bSoft) {
            byte i;
            switch(this.canv.game_state) {
            case 0:
               for(i = 0; i < 12; ++i) {
                  if ((340 >> i & 1) == 0) {
                     if (ctx >= this.touch_coords[0][i] && ctx < this.touch_coords[0][i] + this.touch_coords[2][i] && cty >= this.touch_coords[1][i] && cty < this.touch_coords[1][i] + this.touch_coords[3][i]) {
                        this.touchKeyCode(i);
                        break;
                     }
                  }
               }

               // In menu 8, keys 1, 3 and 7 pick the first three lines and confirm at once. Every
               // other tap is ignored, because the return skips the generic menu handling.
               if (this.menu_curr == 8) {
                  switch(this.touch_key_code) {
                  case 1:
                     this.menu_pos = this.menu_first_line;
                     this.touchKeyCode((byte)5);
                     this.touch_pause = 0;
                     break;
                  case 3:
                     this.menu_pos = this.menu_first_line + 1;
                     this.touchKeyCode((byte)5);
                     this.touch_pause = 0;
                     break;
                  case 7:
                     this.menu_pos = this.menu_first_line + 2;
                     this.touchKeyCode((byte)5);
                     this.touch_pause = 0;
                  }

                  return;
               }

               if ((this.misc_data[this.misc_data_off[89] + (this.menu_curr >> 3)] & 1 << (this.menu_curr & 7)) == 0 && this.menu_curr != 12 && this.menu_curr != 9 && this.menu_curr != 62 && this.menu_curr != 16 && this.menu_curr != 18) {
                  // The list hit area spans x 70 to 169, with MENU_INTERVAL-tall rows starting 4
                  // px above menu_y. With menu_y 100, an interval of 20 and cty 130, this selects
                  // row (130 + 4 - 100) / 20 = 1.
                  if (cty >= this.menu_y - 4 && cty < this.menu_y - 4 + Math.min(this.menu_on_screen_count, this.menu_count) * MENU_INTERVAL && ctx >= 70 && ctx < 170) {
                     this.menu_pos = this.menu_first_line + (cty + 4 - this.menu_y) / MENU_INTERVAL;
                     this.touchKeyCode((byte)5);
                     this.touch_pause = 0;
                  }
               } else if (this.canv.key_code == -1 && this.menu_curr != 62 && ctx >= 45 && cty >= (GreatCanvas.SSZ_H - 150) / 2 && ctx < 195 && cty < (GreatCanvas.SSZ_H + 150) / 2) {
                  this.touchKeyCode((this.misc_data[this.misc_data_off[90] + (this.menu_curr >> 3)] & 1 << (this.menu_curr & 7)) != 0 ? (byte)10 : (byte)11);
               }
               break;
            case 1:
               if (this.panel_curr == -1) {
                  int j;
                  for(j = 0; j < 4; ++j) {
                     if (ctx >= this.touch_coords[0][this.misc_data[this.misc_data_off[66] + j]] && ctx < this.touch_coords[0][this.misc_data[this.misc_data_off[66] + j]] + this.touch_coords[2][this.misc_data[this.misc_data_off[66] + j]] && cty >= this.touch_coords[1][this.misc_data[this.misc_data_off[66] + j]] && cty < this.touch_coords[1][this.misc_data[this.misc_data_off[66] + j]] + this.touch_coords[3][this.misc_data[this.misc_data_off[66] + j]]) {
                        if (j >= 3) {
                           this.touchKeyCode((byte)10);
                        }
                        break;
                     }
                  }

                  if (j >= 4) {
                     // find the touched context button among keys 2, 4, 6 and 8
                     for(j = 2; j <= 8 && (ctx < this.touch_coords[0][j] || ctx >= this.touch_coords[0][j] + this.touch_coords[2][j] || cty < this.touch_coords[1][j] || cty >= this.touch_coords[1][j] + this.touch_coords[3][j]); j += 2) {
                     }

                     if (j <= 8) {
                        if (j == 8 && this.un_groups[0][50] > 0) {
                           this.touch_centry_on_group = true;
                        } else if (j == 2 && this.context_type > 0) {
                           if (!this.context_menu_open) {
                              // Context button 2 works in two taps: the first opens the menu, and
                              // the second requests siege mode and closes it.
                              this.context_menu_open = true;
                           } else {
                              this.touch_siege_mode = true;
                              this.context_menu_open = false;
                           }
                        } else if (j == 4 && this.context_type > 1 && this.context_menu_open) {
                           this.cursor_territory_as_aim = true;
                           this.context_menu_open = false;
                        } else {
                           j = 9;
                        }
                     }

                     if (j > 8) {
                        if (this.cur_bu >= 0) {
                           // A tap inside the footprint at the old cursor confirms placement with
                           // code 5. A tap elsewhere only moves the footprint.
                           if (this.cur_x >= this.cur_x_old && this.cur_x < this.cur_x_old + this.canv.arr_i_byte[18][this.cur_bu] && this.cur_y >= this.cur_y_old && this.cur_y < this.cur_y_old + this.canv.arr_i_byte[19][this.cur_bu]) {
                              this.cur_x = this.cur_x_old;
                              this.cur_y = this.cur_y_old;
                              this.touchKeyCode((byte)5);
                           } else {
                              this.cur_x = (byte)Math.max(this.cur_x - this.canv.arr_i_byte[18][this.cur_bu] / 2, 0);
                              this.cur_y = (byte)Math.max(this.cur_y - this.canv.arr_i_byte[19][this.cur_bu] / 2, 0);
                           }

                           this.bVerifyBuildingArea = true;
                        } else if (this.canv.key_code == -1 && this.touch_key_code == -1) {
                           this.touchKeyCode((byte)5);
                        }
                     }
                  }
               } else {
                  for(i = 0; i < 12; ++i) {
                     if ((340 >> i & 1) == 0) {
                        if (ctx >= this.touch_coords[0][i] && ctx < this.touch_coords[0][i] + this.touch_coords[2][i] && cty >= this.touch_coords[1][i] && cty < this.touch_coords[1][i] + this.touch_coords[3][i]) {
                           this.touchKeyCode(i);
                           break;
                        }
                     }
                  }
               }
               break;
            case 2:
               for(i = 0; i < 12; ++i) {
                  if (ctx >= this.touch_coords[0][i] && ctx < this.touch_coords[0][i] + this.touch_coords[2][i] && cty >= this.touch_coords[1][i] && cty < this.touch_coords[1][i] + this.touch_coords[3][i]) {
                     this.touchKeyCode(i);
                     break;
                  }
               }

               if (ctx >= this.minimap_x && ctx <= this.minimap_x + this.minimap_w && cty >= this.minimap_y && cty <= this.minimap_y + this.minimap_h) {
                  // The minimap maps back to map cells by dividing by the scale and adding the
                  // scroll offset. With a scale of 2, dx 10 and a tap 6 px in, the result is 13.
                  this.minimap_cur_x = this.minimap_dx + (ctx - this.minimap_x) / this.minimap_scale;
                  this.minimap_cur_y = this.minimap_dy + (cty - this.minimap_y) / this.minimap_scale;
                  this.touchKeyCode((byte)5);
               }
               break;
            default:
               break;
            }
         }
      } else if (this.canv.game_state == 1 && this.panel_curr == -1) {
         // After a drag on the map, a building footprint is re-centred on the finger. A pending or
         // existing group selection is confirmed with code 5.
         if (this.cur_bu >= 0) {
            this.cur_x = (byte)Math.max(this.cur_x - this.canv.arr_i_byte[18][this.cur_bu] / 2, 0);
            this.cur_y = (byte)Math.max(this.cur_y - this.canv.arr_i_byte[19][this.cur_bu] / 2, 0);
         } else if (this.group_x >= 0 || this.touch_group_x_set) {
            this.touchKeyCode((byte)5);
         }
      }

   }

   void touchKeyCode(byte kc) {
      // The taken flag resets only when the code changes, so repeating the same code does not make
      // the key fire again.
      if (this.touch_key_code != kc) {
         this.touch_key_taken = false;
         this.touch_key_code = kc;
      }
   }

   void touchMiscActions() {
      if (this.touch_group_x_set) {
         this.group_x = this.touch_x;
         this.group_y = this.touch_y;
         this.touch_group_x_set = false;
      }

      if (this.touch_centry_on_group) {
         this.centryScreenOnGroup();
         this.touch_centry_on_group = false;
      }

      if (this.touch_siege_mode) {
         // Entry 50 of the first group holds its unit count. A unit gets bit 32 only when bits 32
         // and 64 are both clear and its table value fits the chosen direction.
         for(int i = 0; i < this.un_groups[0][50]; ++i) {
            if ((this.un[this.un_groups[0][i] + 2929] & 96) == 0 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] >= 0) {
               if (this.context_moves_to_siege == 0 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] > this.un[this.un_groups[0][i] + 2323] || this.context_moves_to_siege == 1 && this.misc_data[this.misc_data_off[52] + this.un[this.un_groups[0][i] + 2323]] < this.un[this.un_groups[0][i] + 2323]) {
                  this.un[this.un_groups[0][i] + 2929] = (byte)(this.un[this.un_groups[0][i] + 2929] | 32);
               }
            }
         }

         this.touch_siege_mode = false;
      }

   }

   void touchDragResult() {
      if (this.canv.game_state == 1 && this.panel_curr >= 0) {
         if (this.touch_drag_dir == 0) {
            // Only the steps not yet applied are passed on, and touch_drag_count then catches up.
            // Calling this again during the same drag therefore moves by the new steps only.
            this.movePanelUpDown(this.touch_drag_count_diff - this.touch_drag_count);
         } else {
            this.movePanelLeftRight(this.touch_drag_count_diff - this.touch_drag_count);
         }

         this.touch_drag_count = this.touch_drag_count_diff;
      } else if (this.canv.game_state == 0) {
         if (this.touch_drag_dir == 0) {
            this.moveMenuUpDown(this.touch_drag_count_diff - this.touch_drag_count);
         } else if (this.menu_curr == 62) {
            // Adding menu_count * 10 keeps the left side of % non-negative when dragging back.
            // With count 5, pos 0 and a step of -1, that gives (0 + 50 - 1) % 5 = 4. A drag of
            // more than ten full cycles backwards would still go negative.
            this.menu_pos = (this.menu_pos + this.menu_count * 10 + this.touch_drag_count_diff - this.touch_drag_count) % this.menu_count;
            this.menu_to_built = true;
         }

         this.touch_drag_count = this.touch_drag_count_diff;
      }

   }
}
