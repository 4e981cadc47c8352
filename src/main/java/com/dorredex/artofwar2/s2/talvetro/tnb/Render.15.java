package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class Render {

    Ai ai;
    private byte[] un;
    boolean panel_is_text;
    DrawText text_new_;
    int[][] touch_coords;

    /**
    Рисует объект, собранный из элементов, спрайтов и анимаций
    @see renderSprite()
    @param type Тип объекта
    @param obj_x X координата
    @param obj_y Y координата
    @param layer Номер слоя отрисовки (0, 1)
    @param obj_id id объекта
    */

    void renderObj(int type, int obj_x, int obj_y, int layer, int obj_id) {
        int o_cur          ,
            o_i_cur         ,
            obj_damage   = 0;
        int arr_slot = 0 , slot_item = -1;

        if (obj_id > 0) {
            // Damage level for the object. It is 0 with no object id and 7 when the value at 5454
            // is -1. Otherwise it is kept in 4..7 as 7 - value*4/max, or 4 when bit 0 at 6060 is
            // set. Example: 50 of 100 gives 5.
            if (un[obj_id + 5454] == -1) {
                obj_damage = 4 + 3;
            } else {
                obj_damage = ai.putInConstraints((un[obj_id + 6060] & 1) != 0 ? 4 : 4 + 3 - (un[obj_id + 5454] & 0xFF) * 4 /
                             (misc_data[misc_data_off[59] + type] & 0xFF), 4, 4 + 3);
            }
        }


        for (o_cur = canv.arr_i_short[14][type]; o_cur <= canv.arr_i_short[15][type]; o_cur++) {
            o_i_cur = canv.arr_i_short[16][o_cur];

            if (canv.arr_i_byte[21 + 3][o_cur] == 2) {
                if (type < 15) {
                switch (canv.arr_i_byte[21 + 4][o_cur]) {
                    case 1: if (layer == 1 && canv.arr_i_byte[21 + 2][o_cur] == 2 &&
                                un[obj_id + 6969] >= 0&&un[obj_id + 6969]<
                                misc_data[misc_data_off[46] + misc_data[misc_data_off[60] + type]]
                            )
                                renderAnimation(o_i_cur + un[obj_id + 7070],
                                                obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur],
                                                un[obj_id + 6969], -1);
                            break;
                    case 2: if (layer == 1 && canv.arr_i_byte[21 + 2][o_cur] == 1)
                                renderSprite(o_i_cur + un[obj_id + 7070],
                                             obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                            break;
                    case 10:if (layer == 1 && ((un[obj_id + 6060] & 1) != 0 ||
                                              un[obj_id + 7171] == 0 ||
                                              (misc_data[misc_data_off[94] + type] % 3 > 0 ||
                                              type == 4 || type == 12) && un[obj_id + 6868] < 0) &&
                                              canv.arr_i_byte[21 + 2][o_cur] == 1
                                   )
                                renderSprite(o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                            break;
                }
                }
                else {
                    // slot_item counts the parts in a run with the same slot, starting at 0.
                    // Example: slots 3,3,3,5 give items 0,1,2,0. A slot split into two runs
                    // restarts the count.
                    if (canv.arr_i_byte[21 + 4][o_cur] != arr_slot) {
                      arr_slot  = canv.arr_i_byte[21 + 4][o_cur];
                      slot_item = 0;
                    }
                    else
                      slot_item++;

                    // сброс координат касания для панелей
                    if (type >= 134 && type < 144 && arr_slot == 15 && slot_item == 0) {
                        for (int i = 0; i <= 8; i++)
                            touch_coords[2][i] = -1;
                    }


                    switch (type) {
                        case 133:  renderPanelTop(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 134:  renderPanelBottom(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 135:  renderPanelUnits(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 136:  renderPanelBuildings(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 137:  renderPanelLabs(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 138:  renderPanelName(arr_slot, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 139:  if (panel_is_text)
                                             renderPanelText(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           else
                                             renderPanelMenu(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 140:  renderPanelDialog(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 141:  renderPanelStat(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 142:  renderPanelMission(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 143:  renderPanelMaps(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 144:  renderPanelSoftkeys(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                        case 145:  renderPanelContextTouch(arr_slot, slot_item, o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                                           break;
                    }
                }
            }
            else {
                // Panel types (133 and up) ignore the layer filter.
                if (canv.arr_i_byte[21 + 3][o_cur] != layer && type < 133) continue;

                if (canv.arr_i_byte[21 + 4][o_cur] > 0 ) {
                    // Layer 0 draws only parts of exactly the current damage level. Layer 1 draws
                    // every part up to it. Parts with level 0 are drawn at any damage.
                    if (layer == 0 && canv.arr_i_byte[21 + 4][o_cur] != obj_damage) continue;
                    if (layer == 1 && canv.arr_i_byte[21 + 4][o_cur] > obj_damage) continue;
                }

                if (canv.arr_i_byte[21 + 2][o_cur] == 0)
                    renderElement(o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                else
                if (canv.arr_i_byte[21 + 2][o_cur] == 1)
                    renderSprite(o_i_cur, obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur]);
                else
                if (canv.arr_i_byte[21 + 2][o_cur] == 2 && un[obj_id + 7171] != 0 && (un[obj_id + 6060] & 1) == 0 &&
                    (misc_data[misc_data_off[94] + type] % 3 <= 0 && type != 4 && type != 12 || un[obj_id + 6868] >= 0)
                   )
                    renderAnimation(o_i_cur,obj_x + canv.arr_i_short[17][o_cur], obj_y + canv.arr_i_byte[20][o_cur], canv.global_tick + type + obj_id, -1);
            }
        }

        // Text queued while drawing the object is output after all its parts.
        if (DrawText.i_S2D_ParamsIndex >0)
            text_new_.renderString(buf_g[buf_cur]);
    }

    /**
    Рисует юнит в текущем кадре его анимации
    @see renderAnimation()
    @param uns_cur  идентификатор юнита
    @param un_x X координата
    @param un_y Y координата
    */

    void renderUnit(int uns_cur, int un_x, int un_y) {
        // un holds fields of 101 entries each, indexed by id, so uns_cur + 202 is entry uns_cur of
        // the field at 202.
        int     px = un_x + un[uns_cur + 202]         ,
                py = un_y + un[uns_cur + 303]         ,

                un_scen = 0                        ,
                scen_length                         ,
                usc_frame                           ;
        boolean under_frame;

        if (un[uns_cur + 1616] > 0 && uns_cur > canv.own_clan * 50 && uns_cur <= (canv.own_clan + 1) * 50 &&
            (un[uns_cur + 2929] & 1) != 0)
            renderSprite(1811 + 3 - misc_data[misc_data_off[57] + un[uns_cur + 2323]], px - 90, py - 60);


        // States of 10 and above map straight to scenario 231 + state - 10, for example 12 gives
        // 233. Lower states add 8 for types 0..3 in state 0 when any of the low three bits of
        // field 2828 is set.
        if (  un[uns_cur + 1414] >= 10)
            un_scen = un[uns_cur + 1414] + 231 - 10;
        else
            un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + ((((1 << un[uns_cur + 2323]) & 0xf) != 0 && un[uns_cur + 1414] == 0 &&  (un[uns_cur + 2828] & 0x07) !=0) ?  8 : 0) + un[uns_cur + 404];
        scen_length = canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1;

        // The rectangle between group_x/y and cur_x/cur_y is normalised with min/max, so any drag
        // direction works. group_x < 0 means no rectangle.
        if (group_x >= 0 && uns_cur > canv.own_clan * 50 && uns_cur <= (canv.own_clan + 1) * 50 && Math.min(group_x, cur_x) <= un[uns_cur + 0] && Math.max(group_x, cur_x) >= un[uns_cur + 0] &&
            Math.min(group_y, cur_y) <= un[uns_cur + 101] && Math.max(group_y, cur_y) >= un[uns_cur + 101])
            under_frame = true;
        else
            under_frame = false;


          // A frame counter past the scenario length falls back to its first frame.
          usc_frame    = canv.arr_i_short[11][un_scen] + (un[uns_cur + 1313] < scen_length ? un[uns_cur + 1313] : 0);

          renderUnitFrame(uns_cur, canv.arr_i_short[13][usc_frame], px + canv.arr_i_byte[15][usc_frame], py + canv.arr_i_byte[16][usc_frame], uns_cur >= 51);

          // полоса жизни своего юнита
          if (un[uns_cur + 1616] > 0 && (uns_cur - 1) / 50 == canv.own_clan && ((un[uns_cur + 2929] & 1) != 0 || cur_dyn == uns_cur || under_frame))
            {
            // Bar frame sprite is picked from the max value. Example: max 54, value 27 gives
            // sprite 1856, life_w (2*2+12)*27/54 = 8, and life_type 26*3/54 = 1, so element 1398.
            // A value of 1..max keeps life_type in 0..2.
            renderSprite((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12 + 1854, px - 90, py - 60);
            life_w = ((misc_data[misc_data_off[42] + un[uns_cur + 2323]] - 30) / 12 * 2 + 12) * un[uns_cur + 1616] / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            life_type = (un[uns_cur + 1616] - 1) * 3 / misc_data[misc_data_off[42] + un[uns_cur + 2323]];
            renderElement(1399 - life_type, life_x, life_y);
            }

        if (un[uns_cur + 1616] > 0) {
            if (cur_dyn == uns_cur && cur_dyn_sel_anim >= 0)
                renderAnimation(cur_dyn_sel_anim, px, py, Math.max(cur_dyn_tick, 0), -1);
            if (under_frame)
                renderAnimation((((1 << un[uns_cur + 2323]) & 0x403f) == 0 ? 1 : 0) + 253, px, py, Math.max(cur_dyn_tick, 0), -1);
        }
    }

    void renderUnitFrame(int uns_cur, int un_cur, int un_x, int un_y, boolean img_change) {
        int     un_i_cur            ,
                i                   ,
                cur_tick            ;
        byte    painting_flag = 7   ;

        //для винтовок флагом определяем, что следует менять картинку на другую
        rifle_img_change = img_change;

        //битовая маска рисуемых частей
        for (i = 0; i < 3; i++)
            painting_flag |= 1 << misc_data[misc_data_off[(un[uns_cur + 2828] >> i & 0x1) + 54] + i];

        for (i = canv.arr_i_short[8][un_cur]; i <= canv.arr_i_short[9][un_cur]; i++) {

            //если часть задана к рисованию
            if (((painting_flag & (1 << canv.arr_i_byte[13][i]))) != 0) {
                 un_i_cur = canv.arr_i_short[10][i];
                //отрисовка зависимой от смены кадра части
                cur_tick = misc_data[misc_data_off[53] + canv.arr_i_byte[13][i]];
                // Parts tied to another counter shift their image by the difference between field
                // cur_tick*101+404 and field 404 of the same unit.
                if (cur_tick > 0) {
                    if ( un[uns_cur + 2323] != 17) //юнит типа 17 эту часть не отображает
                        un_i_cur+= un[cur_tick * 101 + 404 + uns_cur] - un[uns_cur + 404];
                    else continue;
                }
                if (canv.arr_i_byte[12][i] == 0)
                    renderElement(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                else
                if (canv.arr_i_byte[12][i] == 1)
                    renderSprite(un_i_cur, canv.arr_i_byte[10][i] + un_x, canv.arr_i_byte[11][i] + un_y);
                //отрисовка обычной анимации юнита
                else
                if (canv.arr_i_byte[13][i] <= 2)
                    renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i], un_y + canv.arr_i_byte[11][i], canv.global_tick + uns_cur, -1);
                //отрисовка ограниченной частичной анимации юнита
                else
                 if (un[cur_tick * 101 + 2525 + uns_cur] <= canv.arr_i_short[6][un_i_cur] - canv.arr_i_short[5][un_i_cur]) {
                   // A limited part that is still playing clears the bit of another part, so a
                   // part later in this same loop is skipped. The order of parts matters here.
                   painting_flag &= ~(1 << misc_data[misc_data_off[54] + canv.arr_i_byte[13][i] - 3]);
                   renderAnimation(un_i_cur, un_x + canv.arr_i_byte[10][i], un_y + canv.arr_i_byte[11][i], un[cur_tick * 101 + 2525 + uns_cur], -1);
                 }
            }
        }
        // Reset so the alternate image for img 8 is used only inside this unit frame.
        rifle_img_change = false;
    }
    void renderUnitFlame(int uns_cur, int un_x, int un_y) {
      int     px = un_x + un[uns_cur + 202],
      py = un_y + un[uns_cur + 303],
      un_scen,
          fl;


      un_scen = ai.getScen(un[uns_cur + 2323], un[uns_cur + 1414]) + un[uns_cur + 404];
      int scen_length = canv.arr_i_short[12][un_scen] - canv.arr_i_short[11][un_scen] + 1;

      int usc_frame = canv.arr_i_short[11][un_scen] + ((un[uns_cur + 1313] < scen_length) ?
                      un[uns_cur + 1313] : 0);


      for ( fl = 0; fl < 3; fl++) {
        if (misc_data[misc_data_off[34] + un[uns_cur + 2323] * 3 + fl] == 10 && (un[uns_cur + 2828] & (1 << fl)) != 0) {
          // Bit 7 of field 2929 picks animation 59 or 60. uns_cur is passed so fire_orient can be
          // read for it.
          renderAnimation(59 + ((un[uns_cur + 2929] >> 7) & 1),
          px + canv.arr_i_byte[15][usc_frame], py + canv.arr_i_byte[16][usc_frame], un[fl * 101 + 2525 + uns_cur], uns_cur);
        }
      }
    }


    /**
     * renderElement skews only while this is above -1000.
     */
    private int firebat_anim_x;
    private byte firebat_anim_orient;

    /**
    Рисует отдельный кадр анимации
    @see renderSprite()
    @param an_cur номер рисуемой анимации
    @param an_x X координата
    @param an_y y координата
    @param an_tick тик для анимации (перебираются отдельные спрайты в анимации)
    @param un_id идентификатор юнита
    */

    void renderAnimation(int an_cur, int an_x, int an_y, int an_tick, int un_id) {
        int an_i_frame;

        try {
            // Frames run from arr_i_short[5] to arr_i_short[6] inclusive, and the tick wraps over
            // that count. Example: first 10, last 13, tick 9 gives 10 + 9 % 4 = 11. A negative
            // tick would give a negative remainder, which is why callers pass Math.max(..., 0).
            an_i_frame = canv.arr_i_short[5][an_cur] + an_tick % (canv.arr_i_short[6][an_cur] - canv.arr_i_short[5][an_cur] + 1);

            // Only animation 59 turns on the skew in renderElement. The skew is switched off again
            // right after the frame is drawn, so that later elements are not bent.
            if (an_cur == 59) {
              firebat_anim_x = an_x;
              firebat_anim_orient = ai.fire_orient[un_id];
            }

            if (canv.arr_i_byte[9][an_i_frame] == 0)
              renderElement(canv.arr_i_short[7][an_i_frame], canv.arr_i_byte[7][an_i_frame] + an_x, canv.arr_i_byte[8][an_i_frame] + an_y);
            else
              renderSprite(canv.arr_i_short[7][an_i_frame], canv.arr_i_byte[7][an_i_frame] + an_x, canv.arr_i_byte[8][an_i_frame] + an_y);

            firebat_anim_x = -1000;
        } catch (Exception e) {}
    }

    /**
    Рисует спрайт, собранный из элементов и других спрайтов
    @param sprite_cur номер рисуемого спрайта
    @param sprite_x X координата
    @param sprite_y y координата
    */

    void renderSprite(int sprite_cur, int sprite_x, int sprite_y) {
        int  per_cur, pe_i_cur;

        if (canv.PORT_SHADOWS || sprite_cur < 2257)
        for (per_cur = canv.arr_i_short[0][sprite_cur]; per_cur <= canv.arr_i_short[1][sprite_cur]; per_cur++) {
            pe_i_cur = canv.arr_i_short[2][per_cur] ;

            if (canv.arr_i_byte[6][per_cur] == 0)
                renderElement(pe_i_cur, canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);
            else
                renderSprite(pe_i_cur, canv.arr_i_short[3][per_cur] + sprite_x, canv.arr_i_short[4][per_cur] + sprite_y);

            // The first part of a life bar sprite (1854..1867) sets life_x/life_y, one pixel
            // inside. renderUnit therefore has to draw the sprite before element 1399 - life_type.
            if (per_cur == canv.arr_i_short[0][sprite_cur] && sprite_cur >= 1854 && sprite_cur <= 1867) {
                life_x = canv.arr_i_short[3][per_cur] + sprite_x + 1;
                life_y = canv.arr_i_short[4][per_cur] + sprite_y + 1;
            }
        }
    }

    /**
     * life_x/life_y are set by renderSprite, and life_w/life_type by renderUnit.
     */
    int life_x, life_y, life_w, life_type;

    /**
    Рисует элемент (картинку или её часть)
    @param el_cur номер элемента
    @param elem_x X координата
    @param elem_y y координата
    */

    void renderElement(int el_cur, int elem_x, int elem_y) {
        byte flag_byte = 0              ;
        int  img_num;

        if (canv.PORT_SHADOWS || el_cur < 2095) {
        flag_byte = canv.arr_i_byte[0][el_cur];

        try {
            // Table bytes are read with & 0xff as 0..255.
            img_num = flag_byte & 0xff;

            if (firebat_anim_x > -1000) {
              // Skew for animation 59: each element is sheared vertically by its x distance from
              // firebat_anim_x and its x is rescaled around firebat_anim_x, using the percentage
              // tables at misc_data_off[14] (+32 for y) for firebat_anim_orient. Example:
              // firebat_anim_x 100, elem_x 120, width 20, factor 50 gives 100 +
              // (120-100-15+10)*50/100 - 10 + 15 = 112.
              elem_y += (elem_x - firebat_anim_x) * misc_data[misc_data_off[14] + 32 + firebat_anim_orient] / 100;
              elem_x = firebat_anim_x + (
                        elem_x - firebat_anim_x - 15 + (canv.arr_i_byte[3][el_cur] & 0xff) / 2
                      ) * misc_data[misc_data_off[14] + firebat_anim_orient] / 100 - (canv.arr_i_byte[3][el_cur] & 0xff) / 2 + 15;
            }

            // The screen offsets are added after the skew, so the skew works in unshifted
            // coordinates.
            elem_x += dyn_dx + 15;
            elem_y += dyn_dy + 10;

            // With double paint, elements are drawn relative to draw_dx/draw_dy unless
            // move_element is set.
            if (canv.PORT_DOUBLE_PAINT && !move_element) {
                elem_x -= canv.draw_dx; elem_y -= canv.draw_dy;
            }

            switch (img_num) {
                case 43: buf_g[ buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 0xff]);
                          drawLine(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 0xff), elem_y + (canv.arr_i_byte[2][el_cur] & 0xff),
                                          elem_x + (canv.arr_i_byte[3][el_cur] & 0xff), elem_y + (canv.arr_i_byte[4][el_cur] & 0xff));
                                break;
                case 44: buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 0xff]);
                          drawRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 0xff), elem_y + (canv.arr_i_byte[2][el_cur] & 0xff),
                                           canv.arr_i_byte[3][el_cur] & 0xff, canv.arr_i_byte[4][el_cur] & 0xff);
                              break;
                case 45:
                    buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 0xff]);
                    fillRect(buf_g[buf_cur], elem_x + (canv.arr_i_byte[1][el_cur] & 0xff), elem_y + (canv.arr_i_byte[2][el_cur] & 0xff),
                                           canv.arr_i_byte[3][el_cur] & 0xff, canv.arr_i_byte[4][el_cur] & 0xff);
                              break;
                case 46:
                    buf_g[buf_cur].setColor(Graph.COLOR[canv.arr_i_byte[5][el_cur] & 0xff]);
                    // Type 46 stores coordinates and size divided by 4. Example: a stored 10 is
                    // drawn as 40 pixels.
                    drawRect(buf_g[buf_cur], elem_x + ((canv.arr_i_byte[1][el_cur] & 0xff) << 2), elem_y + ((canv.arr_i_byte[2][el_cur] & 0xff) << 2),
                                    (canv.arr_i_byte[3][el_cur] & 0xff) << 2, (canv.arr_i_byte[4][el_cur] & 0xff) << 2);
                    break;

                default:
                          if (!drawRegion(
                                  buf_g[buf_cur],
                                     canv.img[0][(img_num == 8 && rifle_img_change ? 1 : 0) + img_num],

                                  canv.arr_i_byte[1][el_cur] & 0xff, canv.arr_i_byte[2][el_cur] & 0xff,
                                  el_cur >= 1397 && el_cur <= 1402 ? life_w : canv.arr_i_byte[3][el_cur] & 0xff,
                                  canv.arr_i_byte[4][el_cur] & 0xff,
                                  elem_x, elem_y, 20))
                              ;
                          break;
              }
        } catch(Exception e) {}
        }
    }

    private Graphics[] buf_g;
    boolean move_element;
    private boolean rifle_img_change;

    private byte[] misc_data;
    private short[] misc_data_off;

    GreatCanvas canv;
    byte cur_dyn_tick;
    byte cur_x, cur_y, group_x, group_y;
    short cur_dyn, cur_dyn_sel_anim;
    int dyn_dx, dyn_dy;
    byte buf_cur;

}
