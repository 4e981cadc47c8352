package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {
    private byte[] un;
    Ai ai;
    byte cur_x, cur_y;
    byte group_x, group_y, group_count;
    int group_curr;
    boolean move_element;
    private byte[] funnel_next;
    short panel_curr, panel_anim;
    byte panel_anim_tick;

    private byte[][] un_groups;
    GreatCanvas canv;

    short cur_dyn, cur_anim;
    byte cur_dyn_x, cur_dyn_y;
    byte cur_anim_x, cur_anim_y, cur_anim_tick;

    boolean cursor_territory_as_aim;
    boolean context_menu_open;
    byte context_moves_to_siege;
    int context_type, context_x, context_y;

    int last_radar_tick;
    short[] location;

    boolean getCursorDynamic() {
        cur_dyn = 0;
        cur_dyn_x = cur_x;
        cur_dyn_y = cur_y;

        boolean is_our_dyn = true;

        // The fog layers are bitsets packing 32 columns per int, indexed by [x >> 5][y], with bit
        // (x & 31). With PORT_FOG above 2 the fog tests are skipped.
        if((canv.PORT_FOG < 2 && (canv.dark_fog[0][cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0) ||
           (canv.PORT_FOG == 2 && (canv.dark_fog_cast[cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0) ||
           (canv.PORT_FOG > 2)) {
            if(Math.abs(map_dynamic[cur_y][cur_x]) <= 100 &&
               map_dynamic[cur_y][cur_x] != 0) {
                boolean is_unit = map_dynamic[cur_y][cur_x] > 0;
                // Each clan owns a block of 50 ids: clan c holds c*50+1 through (c+1)*50, for both
                // positive and negated values.
                if(is_unit) is_our_dyn = map_dynamic[cur_y][cur_x] > canv.own_clan * 50 &&
                                                 map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50;
                    else is_our_dyn = -map_dynamic[cur_y][cur_x] > canv.own_clan * 50 &&
                                               -map_dynamic[cur_y][cur_x] <= (canv.own_clan + 1) * 50;

                // The byte at offset 5454 is read as unsigned after adding 1, so a value of -1
                // becomes 0 and 0 becomes 1. Only values other than 0 and -1 count as shown.
                boolean is_shown = is_unit ? un[map_dynamic[cur_y][cur_x] + 1616] > 0 :
                                             (un[-map_dynamic[cur_y][cur_x] + 5454] + 1 & 0xff) > 1;

                if(is_shown) {
                    if(canv.PORT_FOG >= 2) {
                        cur_dyn = map_dynamic[cur_y][cur_x];

                        return is_our_dyn;
                    }
                    else if((canv.dark_fog[1][cur_x >> 5][cur_y] >> (cur_x & 31) & 1) != 0 ||
                            (!is_unit && (un[-map_dynamic[cur_y][cur_x] + 6060] & 2) != 0)) {
                        cur_dyn = map_dynamic[cur_y][cur_x];

                        return is_our_dyn;
                    }
                }
            }

            // With a selection active, an enemy value in that clan's block of 100 starting at 1001
            // is taken as the target. False is returned because it is not ours.
            if(un_groups[0][50] > 0 && map_dynamic[cur_y][cur_x] >= (canv.own_clan ^ 1) * 100 + 1001 &&
               map_dynamic[cur_y][cur_x] < ((canv.own_clan ^ 1) + 1) * 100 + 1001) {
                cur_dyn = map_dynamic[cur_y][cur_x];

                return false;
            }
        }

        // The enemy clan is own_clan ^ 1, so only clans 0 and 1 are handled. An empty selection
        // searches our own units, otherwise enemies.
        int f_clan = un_groups[0][50] <= 0 ? canv.own_clan : canv.own_clan ^ 1;

        int best_dist = 10000, best_x = 0, best_y = 0;
        short best_dyn = 0;
        for(int y = Math.max(cur_y - 1, 0); y <= Math.min(cur_y + 1, ai.map_h - 1); y++) {
            for(int x = Math.max(cur_x - 1, 0); x <= Math.min(cur_x + 1, ai.map_w - 1); x++) {
                if((canv.PORT_FOG >= 2 || (canv.dark_fog[1][x >> 5][y] >> (x & 31) & 1) != 0) &&
                   (canv.PORT_FOG != 2 || (canv.dark_fog_cast[x >> 5][y] >> (x & 31) & 1) != 0)) {
                    if(map_dynamic[y][x] > f_clan * 50 && map_dynamic[y][x] <= (f_clan + 1) * 50 &&
                       un[map_dynamic[y][x] + 1616] > 0) {
                        // This is the squared pixel distance from the cursor cell to the unit,
                        // with cells 30 by 20 plus the unit's offsets. For example, one cell right
                        // with offset 5 gives 35 * 35 = 1225.
                        int cur_dist = ((x - cur_x) * 30 + un[map_dynamic[y][x] + 202]) * ((x - cur_x) * 30 + un[map_dynamic[y][x] + 202]) +
                                       ((y - cur_y) * 20 + un[map_dynamic[y][x] + 303]) * ((y - cur_y) * 20 + un[map_dynamic[y][x] + 303]);
                        if(best_dist > cur_dist) {
                            best_dist = cur_dist;
                            best_dyn = map_dynamic[y][x];
                            best_x = x;
                            best_y = y;
                        }
                    }
                }
            }
        }

        if(best_dyn > 0) {
            cur_dyn = best_dyn;
            cur_dyn_x = (byte)best_x;
            cur_dyn_y = (byte)best_y;
            is_our_dyn = f_clan == canv.own_clan;
        } else {
            is_our_dyn = true;
        }

        return is_our_dyn;
    }

    void getGroup(int x1, int y1, int x2, int y2) {
        clearCurrentGroup(0);

        for(int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for(int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                if(map_dynamic[y][x] > canv.own_clan * 50 && map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
                   un[map_dynamic[y][x] + 1616] > 0) {
                    // Slot 50 of each group row holds its count, slots 0 to 49 its members. Bit g
                    // at offset 2929 mirrors membership in group g, with group 0 being the current
                    // selection.
                    un_groups[0][un_groups[0][50]] = (byte)map_dynamic[y][x];
                    un[map_dynamic[y][x] + 2929] |= 1;
                    un_groups[0][50]++;
                }
            }
        }
        context_menu_open = false;
        cursor_territory_as_aim = false;
        setContextType();
    }

    void saveGroup(int group_from, int group_to) {
        if(un_groups[group_from][50] <= 0) return;

        clearCurrentGroup(group_to);

        for(int i = 0; i < un_groups[group_from][50]; i++) {
            // Numbered groups 1 to 4 are exclusive. A unit saved into one is first removed from
            // the others, and their later members shift down one slot.
            if(group_to > 0) for(int eu_i = 1; eu_i <= 4; eu_i++) {
                if((un[un_groups[group_from][i] + 2929] & 1 << eu_i) != 0) {
                    un[un_groups[group_from][i] + 2929] &= ~(1 << eu_i);
                    for(int eu_j = 0; eu_j < un_groups[eu_i][50]; eu_j++) {
                        if(un_groups[eu_i][eu_j] == un_groups[group_from][i]) {
                            for(; eu_j < un_groups[eu_i][50] - 1; eu_j++) {
                                un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j + 1];
                            }
                            un_groups[eu_i][50]--;

                            break;
                        }
                    }
                }
            }
            un_groups[group_to][i] = un_groups[group_from][i];
            un[un_groups[group_to][i] + 2929] |= 1 << group_to;
        }
        un_groups[group_to][50] = un_groups[group_from][50];

        // This keeps the numbered group involved, since group 0 is the lower value.
        group_curr = Math.max(group_from, group_to);
        if(group_to == 0) {
            context_menu_open = false;
            cursor_territory_as_aim = false;
            setContextType();
        }
    }

    void clearCurrentGroup(int group_nmb) {
        for(int i = 0; i < un_groups[group_nmb][50]; i++) {
            un[un_groups[group_nmb][i] + 2929] &= ~(1 << group_nmb);
        }
        un_groups[group_nmb][50] = 0;
        group_curr = 0;

        setContextType();
        if(group_nmb == 0 ) cursor_territory_as_aim = false;
    }

    void setContextType() {
        context_type = 0;
        context_moves_to_siege = 1;
        for(int i = 0; i < un_groups[0][50]; i++) {
            // context_type is the highest table-58 value over the selected units' types at offset
            // 2323. context_moves_to_siege drops to 0 if any type has a table-52 entry that is
            // non-negative and above the type itself.
            if(misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]] > context_type)
                context_type = misc_data[misc_data_off[58] + un[un_groups[0][i] + 2323]];

            if(misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] >= 0 &&
               misc_data[misc_data_off[52] + un[un_groups[0][i] + 2323]] > un[un_groups[0][i] + 2323])
                context_moves_to_siege = 0;
        }
    }

    void calcUnitsUnderFrame() {
        // A negative group_x means no frame anchor is set, and the old count is kept.
        if(group_x < 0) return;
        group_count = 0;
        for(int x = Math.min(cur_x, group_x); x <= Math.max(cur_x, group_x); x++) {
            for(int y = Math.min(cur_y, group_y); y <= Math.max(cur_y, group_y); y++) {
                if(map_dynamic[y][x] > canv.own_clan * 50 &&
                   map_dynamic[y][x] <= (canv.own_clan + 1) * 50 &&
                   un[map_dynamic[y][x] + 1616] > 0) {
                    group_count++;
                }
            }
        }
    }

    void centryScreenOnGroup() {
        if(un_groups[0][50] <= 0) return;

        int x = 0, y = 0, dist_min = 1000, un_id = 0;
        int i;

        for(i = 0; i < un_groups[0][50]; i++) {
            x += un[un_groups[0][i] + 0];
            y += un[un_groups[0][i] + 101];
        }

        // The empty check above rules out division by zero here. The average truncates toward
        // zero.
        x /= un_groups[0][50];
        y /= un_groups[0][50];

        // The cursor goes to the member nearest the average by Manhattan distance, so it lands on
        // a unit and not on an empty centre.
        for(i = 0; i < un_groups[0][50]; i++) {
            int dist_cur = Math.abs(x - un[un_groups[0][i] + 0]) + Math.abs(y - un[un_groups[0][i] + 101]);
            if(dist_cur < dist_min) {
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

        // The view is 8 cells wide and the cursor is centred, then clamped to the map. For
        // example, cur_x 2 gives scr_x 0.
        ai.scr_x = (byte)ai.putInConstraints(cur_x - 4, 0, ai.map_w - 8);
        ai.scr_y = (byte)ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0, ai.map_h - ai.scr_h_curr);

        moveBooms(ai.scr_x - scr_x_old, ai.scr_y - scr_y_old);

        // Value 4 makes renderBackground skip the shifted copy and redraw the whole view.
        draw_back = 4;
    }

    private byte[][] map_boom;
    private byte[][] booms;
    // Shifts the explosion map and the active explosions by the given screen offset
    void moveBooms(int scr_x_old, int scr_y_old) {
        int i, j;
        // The values passed in are scroll deltas, not old positions. The loops run against the
        // shift direction so each source cell is read before it is overwritten, as with an
        // overlapping copy. Cells with no source cell are set to -1.
        for(i = scr_x_old < 0 ? 10 : 0; scr_x_old >= 0 && i < 11 || scr_x_old < 0 && i >= 0; i += scr_x_old < 0 ? -1 : 1) {
            for(j = scr_y_old < 0 ? GreatCanvas.scr_h + 2 - 1 : 0; scr_y_old >= 0 && j < GreatCanvas.scr_h + 2 || scr_y_old < 0 && j >= 0; j += scr_y_old < 0 ? -1 : 1) {
                if(i + scr_x_old >= 0 && j + scr_y_old >= 0 && i + scr_x_old < 11 && j + scr_y_old < GreatCanvas.scr_h + 2) {
                    map_boom[j][i] = map_boom[j + scr_y_old][i + scr_x_old];
                } else {
                    map_boom[j][i] = -1;
                }
            }
        }
        // Explosions use -1 in row 1 to mark a free slot. Those pushed outside the 11 by (scr_h +
        // 2) cell grid are freed, with row 6 reset as well.
        for(i = 0; i < 50; i++) if(booms[1][i] != -1) {
            booms[2][i] -= scr_x_old;
            booms[3][i] -= scr_y_old;
            if(booms[2][i] < 0 || booms[3][i] < 0 || booms[2][i] >= 11 || booms[3][i] >= GreatCanvas.scr_h + 2) booms[1][i] = booms[6][i] = -1;
        }
    }

    void setCursorAnimation(short type) {
        cur_anim = type;
        cur_anim_x = cur_dyn_x;
        cur_anim_y = cur_dyn_y;
        cur_anim_tick = 0;
    }

    int touch_rect_x1, touch_rect_y1, touch_rect_x2, touch_rect_y2;
    int menu_prev_;
    private Graphics[] buf_g;

    void setProductivity(int from, int to) {
        canv.PRODUCTIVITY = (byte)to;
        canv.PORT_DOUBLE_PAINT = to >= 2;
        canv.PORT_DOUBLE_MENU = to >= 2;
        canv.PORT_PANEL_ANIM = to >= 1;
        canv.PORT_SHADOWS = to >= 1;
        canv.PORT_TRANSPARENT_RADAR = to >= 1;
        canv.PORT_TRANSPARENT_PANELS = to >= 1;
        canv.PORT_UNIT_SELECTION = to >= 1;
        canv.PORT_FOG = (byte)(to >= 1 ? 0 : 1);

        if(menu_prev_ == 1) {
            int i, j;
            // Only when menu_prev_ is 1 and the level crosses 2 do live entries keep their path
            // with a different number of steps. For example, length 10 at step 4 leaves 6 steps;
            // it becomes length 16, 12 steps at half velocity. The reverse turns 16 at step 4 back
            // into 10, 6 steps at double velocity.
            if(from <= 1 && to >= 2) for(i = 0; i < 400; i++) {
                j = ai.fire_length[i] - ai.fire_step[i];
                if(j > 0) {
                    ai.fire_length[i] += j;
                    ai.fire_vel_x[i] /= 2;
                    ai.fire_vel_y[i] /= 2;
                }
            }
            if(from == 2 && to <= 1) for(i = 0; i < 400; i++) {
                j = ai.fire_length[i] - ai.fire_step[i];
                if(j > 0) {
                    ai.fire_length[i] -= j / 2;
                    ai.fire_vel_x[i] *= 2;
                    ai.fire_vel_y[i] *= 2;
                }
            }
        }

        if(to == 0) ai.scr_h_curr = (byte)(GreatCanvas.scr_h - Ai.scr_dh);
        ai.scr_h_curr = GreatCanvas.scr_h;

        // This keeps the view from running past the map's bottom row.
        if(menu_prev_ == 1) ai.scr_y = (byte)Math.min(ai.scr_y, ai.map_h - GreatCanvas.scr_h);

        last_radar_tick = -100;
    }

    int dyn_dx, dyn_dy;
    void renderDynamic(boolean as_usual) {
        buf_g[0].setClip(0, 0, 1000, 1000);
        buf_g[1].setClip(0, 0, 1000, 1000);
        move_element = true;

        if(draw_back != -1) {
            buf_cur = 0;
            renderBackground();
        }

        if(ai.scr_x + 8 == ai.map_w) {
        }

        dyn_dx = -0;
        // At the bottom of the map the view is pulled up by the leftover of a partial 20px row.
        // With SSZ_H 310 and transparent panels, 310 % 20 = 10 gives -10. With opaque panels, 295
        // % 20 = 15 gives -5 + 15 = 10.
        dyn_dy = -(ai.scr_y + ai.scr_h_curr == ai.map_h ? (20 - ((canv.PORT_TRANSPARENT_PANELS ? GreatCanvas.SSZ_H :
                                                                         GreatCanvas.SSZ_H - 15) % 20)) % 20 : 0) +
                                                                         (canv.PORT_TRANSPARENT_PANELS ? 0 : 15);
        if(dyn_dx < -15) dyn_dx = -15;

        buf_cur = 1;
        buf_g[buf_cur].drawImage(canv.buf_img[0], dyn_dx * 2, dyn_dy * 2, 0);
        if(!as_usual) {
            buf_cur = 0;
            buf_g[buf_cur].drawImage(canv.buf_img[1], 0, 0, 0);
        }

        renderMain();
        renderCursor();

        // A side gets an inset bound only while the view can still scroll that way. At a map edge
        // the bound reaches past the screen edge.
        touch_rect_x1 = ai.scr_x <= 0 ? -1 : 30;
        touch_rect_y1 = ai.scr_y <= 0 ? -1 : 35;
        touch_rect_x2 = ai.scr_x + 8 < ai.map_w ? 210 : 241;
        touch_rect_y2 = ai.scr_y + ai.scr_h_curr < ai.map_h ? GreatCanvas.SSZ_H - 15 - 20 : GreatCanvas.SSZ_H + 1;
        move_element = false;
        dyn_dy = 0;
        dyn_dx = 0;

        renderObj(133, 0, 0, 1, 0);
        renderObj(134, 0, 0, 1, 0);

        if(!as_usual) {
            renderSprite(2133, 0, 0);
            buf_g[buf_cur].setClip(0, 0, 540, GreatCanvas.SSZ_H_BUF);
        }

        if(canv.game_state == 1 && panel_curr == -1)
            renderObj(145, 0, GreatCanvas.SSZ_H, 1, 0);

        renderObj(144, 0, GreatCanvas.SSZ_H, 1, 0);

        if(panel_anim >= 0 && as_usual) renderAnimation(panel_anim, 120, GreatCanvas.SSZ_H / 2, panel_anim_tick, -1);
        else if(panel_curr >= 0 && as_usual) renderObj(panel_curr, panel_curr != 145 ? 120 : context_x, panel_curr != 145 ? (GreatCanvas.SSZ_H / 2) : context_y, 1, 0);
    }

    byte draw_back, buf_cur;
    private int x_from, x_to, y_from, y_to;
    private byte[] misc_data;
    private short[] misc_data_off;
    void renderBackground() {
        if(draw_back != 4) {
            buf_g[1].drawImage(canv.buf_img[0], misc_data[misc_data_off[12] + draw_back * 2] * 30 * 2, misc_data[misc_data_off[12] + draw_back * 2 + 1] * 20 * 2, 0);
            buf_g[0].drawImage(canv.buf_img[1], 0, 0, 0);
        }

        // When the height is not a multiple of 20, a partial row shows, so edge strips are 2 cells
        // deep instead of 1.
        f_k = GreatCanvas.SSZ_H % 20 != 0 ? 2 : 1;
        // Values 0 to 3 redraw only the newly exposed left, right, top or bottom strip after the
        // buffer copy above. Other values redraw the full view plus a 1-cell margin.
        x_from = draw_back == 1 ? ai.scr_x + 8 - f_k : ai.scr_x - 1;
        x_to = draw_back == 0 ? ai.scr_x + 1 : ai.scr_x + 8 + 1;
        y_from = draw_back == 3 ? ai.scr_y + ai.scr_h_curr - f_k : ai.scr_y - 1;
        y_to = draw_back == 2 ? ai.scr_y + 1 : ai.scr_y + ai.scr_h_curr + 1;

        int y, x;
        for(y = y_from; y < y_to; y++) {
            if(y < 0 || y >= ai.map_h) continue;
            for(x = x_from; x < x_to; x++) {
                if(x < 0 || x >= ai.map_w) continue;
                renderSprite(location[map_back[y][x] & 0xff], (x - ai.scr_x) * 30, (y - ai.scr_y) * 20);
            }
        }

        byte funnel_id;
        // Funnel sprites are drawn with offsets into neighbouring cells, so one extra cell is
        // scanned on each side. Each cell's list ends at a negative id.
        for(y = y_from - 1; y < y_to + 1; y++) {
            if(y < 0 || y >= ai.map_h) continue;
            for(x = x_from - 1; x < x_to + 1; x++) {
                if(x < 0 || x >= ai.map_w) continue;
                for(funnel_id = map_funnel[y][x]; funnel_id >= 0; funnel_id = funnel_next[funnel_id]) {
                    renderSprite(ai.getFunnel(funnel[5][funnel_id]) + funnel[6][funnel_id], (x - ai.scr_x) * 30 + funnel[2][funnel_id] - 90, (y - ai.scr_y) * 20 + funnel[3][funnel_id] - 60);
                }
            }
        }

        // This starts 4 cells left of and above the view, so cells outside it are drawn too.
        for(y = ai.scr_y - 4; y < ai.scr_y + ai.scr_h_curr + 2; y++) {
            if(y < 0 || y >= ai.map_h) continue;
            for(x = ai.scr_x - 4; x < ai.scr_x + 8 + 1; x++) {
                if(x < 0 || x >= ai.map_w) continue;
                renderCell(x, y, 0);
            }
        }

        // -1 marks the background as current, so renderDynamic skips the redraw.
        draw_back = -1;
    }

    private int f_k;
    private short[][] map_dynamic;
    private byte[][] map_back, map_funnel;
    private byte[][] funnel;
}
