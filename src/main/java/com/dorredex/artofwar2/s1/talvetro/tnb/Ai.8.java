package com.dorredex.artofwar2.s1.talvetro.tnb;

import java.util.Random;

// battle core
// contains routines to handle various battle-related processes
// and fields to store common battle-related data

public class Ai{


        // battle over status:
        // 0 - no winner yet
        // 1 - win
        // 2 - loss
        byte win_status;

        // challenge battle win condition
        // 0 - win if enemy has no units and no buildings left
        // 1 - win if enemy has no unit-producing buildings left
        // 51.. - win if enemy buildings with index up to (win_cond-50) are destroyed
        byte win_cond;
        // challenge battle loss condition. follows rules of win condition for own clan
        byte loss_cond;

        // upgrades made by GAI
        long upgrades_made;
        // supply these two with bit masks of available and forbidden upgrades
        long upgrades_allowed;
        long upgrades_forbidden;

        Render rend;

        // percent of killed unit's score credited to the killing clan
        byte un_kill_bonus[];

        // unit and building state data
        private byte un[];

        byte map_w,map_h;
        private short map_dynamic[][];

        private short mish_data[];
        private short mish_data_off[];

        // general small number data, for special purposes
        private byte misc_data[];
        private short misc_data_off[];

        // unit data. contains unit stats.
        private byte un_data[][];

        // per-clan statistics
        private short clan_stat[][];

        // unit groups; [][50] holds member count
        private byte un_groups[][];
        // building production queue
        byte bu_queue_type[];
        byte bu_queue_count[];
        byte bu_queue_bu[];
        // army set for each unit creation type and base; negative means nothing to produce
        byte gai_army_set[][];
        // attack interval multiplier for each base; negative means this base does not attack
        byte gai_attack_set[];

        // tick of next attack wave for each base
        int gai_next_attack_tick[];
        // tick by which attacking troops are expected to reach their rally points
        int gai_attack_wait_tick[];

        // tick of next production order, for each base
        int gai_next_order_tick[];

        // set of rally points for each attack direction
        byte gai_rally_points[][];
        // offset coords in that array for each possible rally point
        byte gai_rally_points_off[][];
        // count of rally points for each direction - also used to indicate if direction is possible
        byte gai_rally_points_count[];
        // gather point coordinate pairs; [8] - count, [9] - index of next point
        byte gai_gather_points[][];
        // count of control centers
        byte gai_cc_count[];

        int pp_j;
        byte troop_coeff_gai;
        Random rand_;
        GreatCanvas canv;

        // upgrades done flag
        boolean gai_upgrades_done;

        private int b;
    private int cna_y;
    private int cna_x;

    void performGAIUpgrade() {
        // Fires only while global_tick mod 420 lies in 120..129, so workshops are scanned for ten
        // ticks out of every 420.
        if(canv.global_tick%(3*4*5*7)/10 == 12){
            // GAI clan 1 owns slots 51..100, otherwise slots 1..50; the scan ends once no upgrade
            // remains to start.
            for(byte c = (byte)(canv.gai_clan==1?51:1); c <= (canv.gai_clan==1?100:50) && !gai_upgrades_done; ++c) {
                // find alive workshop buildings that are not upgrading
                if((un[c+5454]+1 & 0xFF) > 1 && (un[c+5656] == 4 || un[c+5656] == 12) &&
                    un[c+6868] < 0) {

                    // try to do upgrade with a chance growing with difficulty
                    if((rand_.nextInt()%10) < ((rend.difficulty+1)*4)) {
                        // stays true if no upgrade is available to build
                        gai_upgrades_done = true;
                        // Clan 1 uses upgrade bits 24..47, the other clan bits 0..23.
                        for(int k = (canv.gai_clan == 1 ? 24 : 0); k < (canv.gai_clan == 1 ? 48 : 24); ++k) {
                            if((upgrades_made&(1L<<k)) == 0 && (upgrades_allowed&(1L<<k)) != 0 && (upgrades_forbidden&(1L<<k)) == 0){
                                un[c+6868] = (byte)k;
                                un[c + 6767] = 100;
                                // assume upgrade is done already so it is not chosen again
                                upgrades_made |= (1L<<k);
                                // Cleared again once an upgrade is queued, so scanning goes on; it
                                // stays true only when no allowed, unforbidden and unmade bit
                                // remains.
                                gai_upgrades_done = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    void performGAIOrder() {

        for(int j = 0; j < 3; ++j) {

            if(gai_next_order_tick[j] <= canv.global_tick){

                // prepare next time
                gai_next_order_tick[j] = canv.global_tick + (4-rend.difficulty)*1500/4;
                // do the work
                for(int k = 0; k < 2; ++k) {
                    if(gai_army_set[k][j] >= 0) {
                        for(byte c = (byte)(canv.gai_clan==1?51:1); c <= (canv.gai_clan==1?100:50); ++c) {
                            // Eligible: alive, belongs to base j, a producing type (table value
                            // above 3, creation type is value-4), and no queue entry yet.
                            if((un[c+5454]+1 & 0xFF) > 1 && un[c+6666] == j &&
                               misc_data[misc_data_off[94]+un[c+5656]] > 3 &&
                               un[c+6767] < 0){
                                // building should produce only units of its own creation type
                                int un_create_type = misc_data[misc_data_off[94]+un[c+5656]]-4;
                                if(k == un_create_type){
                                    // prepare to build a needed number of units
                                    int army_set_curr = gai_army_set[k][j];
                                    un[c+6767] = findQueueStart(1);
                                    // A negative result means no free queue entry; the building
                                    // keeps that negative mark and is eligible again at the next
                                    // order.
                                    if(un[c+6767] >= 0) {
                                        // Picks a random entry from the unit type sublist chosen
                                        // by army_set/3, spanning from its start offset up to the
                                        // next one; masking with 0xFFFF keeps the random value
                                        // non-negative.
                                        bu_queue_type[un[c+6767]] = (byte)(misc_data[misc_data_off[un_create_type*2+110]+
                                                misc_data[misc_data_off[un_create_type*2+111]+(army_set_curr/3)]+
                                                ((rand_.nextInt()&0xFFFF)%(misc_data[misc_data_off[un_create_type*2+111]+(army_set_curr/3)+1]-misc_data[misc_data_off[un_create_type*2+111]+(army_set_curr/3)]))]);
                                        // army_set%3 selects the base count; above difficulty 0 it
                                        // is scaled by troop_coeff_gai in tenths, e.g. 6 at 15
                                        // gives 9.
                                        bu_queue_count[un[c+6767]] = (byte)(misc_data[misc_data_off[un_create_type+114]+army_set_curr%3]
                                                *(rend.difficulty > 0 ? troop_coeff_gai : (byte)10)/10);
                                        bu_queue_bu[un[c+6767]] = c;
                                    }
                                    // if building's destination is still the default one, send it to the next gather point
                                    if(gai_gather_points[j][8] > 0 &&
                                            (un[c+6161] == un[c+6363]+canv.arr_i_byte[18][un[c+5656]]-1 &&
                                                    un[c+6262] == un[c+6464]+canv.arr_i_byte[19][un[c+5656]])) {
                                        // Gather points are stored as x,y pairs, so index i uses
                                        // entries 2i and 2i+1.
                                        un[c + 6161] = gai_gather_points[j][gai_gather_points[j][9] * 2];
                                        un[c + 6262] = gai_gather_points[j][gai_gather_points[j][9] * 2 + 1];
                                        // try to use different nooks of the same area to prevent attacking units from being
                                        // all packed in a single spot
                                        gai_gather_points[j][9] = (byte) ((gai_gather_points[j][9] + 1) % gai_gather_points[j][8]);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

    }

    void performGAIAttack() {

        for(int j = 0; j < 3; ++j){
            if(gai_attack_set[j] < 0) continue;
            if (gai_next_attack_tick[j] <= canv.global_tick) {
                GAIAttackStart(j);
                // prepare next time
                gai_next_attack_tick[j] = canv.global_tick + gai_attack_set[j]*200+(rand_.nextInt()&0xFFFF)%200;
            }
        }

    }

    void GAIAttackStart(int l) {

        // count troops to use
        int troops_count = 0;
        for(byte c = (byte)(canv.gai_clan==1?51:1); c <= (canv.gai_clan==1?100:50); ++c) {
            if(un[c+1616] > 0 && // existing
                un[c+4848] == l) { // for base

                troops_count++;
            }
        }
        // split troops into random subgroups
        if(troops_count != 0) {
            // Reset to now, then raised below to the slowest subgroup's estimated arrival.
            gai_attack_wait_tick[l] = canv.global_tick;
            // Subgroup size is the troop count divided by (count/12 plus a random 0 or 1), at
            // least 1, plus one; e.g. 30 troops give 2 or 3 subgroups of size 16 or 11.
            troops_count /= Math.max((troops_count/12+(rand_.nextInt()&1)), 1);
            troops_count += 1;

            // randomly assign attack targets
            int dest_counter = (int)0;
            int next_target = 0;
            for(byte c = (byte)(canv.gai_clan==1?51:1); c <= (canv.gai_clan==1?100:50); ++c) {
                if(un[c+1616] > 0 && // existing
                        (un[c+4848] == l) && // for base
                        un[c+4545] == 0 && // not moving
                        (un[c+2929]&6) == 0){ // not in groups 1 and 2

                    if(gai_rally_points_count[l] > 0) {
                        // begin new set
                        if(dest_counter == 0) next_target = (rand_.nextInt()&0xFFFF)%gai_rally_points_count[l];
                        un[c+4646] = -1;
                        // copy new path for each subgroup
                        int curr_tar_len = gai_rally_points_off[l][next_target+1]-gai_rally_points_off[l][next_target];
                        for(int j = 0; j < curr_tar_len; ++j)
                            un[c+3535+j*101] = gai_rally_points[l][gai_rally_points_off[l][next_target]+j];
                        un[c+4545] = (byte)(curr_tar_len/2);
                        if(un[c+4545] > 2) {
                            // set wait tick to longest way period amongst all groups
                            int path_apx = (un[c+4545]-3)*2*101+3535+c;
                            int dx = Math.abs(un[path_apx]-un[c+0]);
                            int dy = Math.abs(un[path_apx+101]-un[c+101]);
                            // Travel estimate is straight steps times one per-type cost plus
                            // diagonal steps times another, scaled by 7/4; e.g. dx 10, dy 4 with
                            // costs 10 and 14 give (60+56)*7/4 = 203 ticks.
                            int gai_path_apx = (Math.abs(dx-dy)*misc_data[misc_data_off[23]+un_data[0][un[c+2323]]]
                                    +Math.min(dx,dy)*misc_data[misc_data_off[24]+un_data[0][un[c+2323]]])*7/4;
                            if(gai_attack_wait_tick[l] < canv.global_tick+gai_path_apx)
                                gai_attack_wait_tick[l] = canv.global_tick + gai_path_apx;
                        }

                        // count
                        dest_counter = (dest_counter+1)%troops_count;

                    } // else if no rally points are known...
                    else
                    {
                        // With no rally points for this base the whole start is abandoned at the
                        // first eligible unit, leaving every unit untouched.
                        return;
                    }
                }
            }
        }
    }

    int createUnit(byte unit_type, int x, int y, int clan, int base){
        // Each clan is capped at 50 live units, matching its 50 slots.
        if(clan_stat[clan][0] >= 50) return -1;

        if(map_dynamic[y][x] != 0) return -1;

        byte c = (byte)(1+clan*50);
        for(; c <= (clan+1)*50; ++c) {
            if(un[c+1616] == 0)
                break;
            // Clan n owns slots 1+n*50..(n+1)*50; -1 is returned when even the last slot is taken.
            if(c == (clan+1)*50) return -1;
        }

        un[c+0] = // x
        un[c+1717] = (byte)x;
        un[c+101] = // y
        un[c+1818] = (byte)y;
        un[c+202] =
        un[c+303] = 0;
        un[c+2323] = (byte)unit_type;
        // A nonzero value here marks the slot as used; the slot search looks for 0.
        un[c+1616] = misc_data[misc_data_off[42]+unit_type];
        un[c+404] = un[c+505] = un[c+606] =
        un[c+707] = un[c+808] = un[c+909] = (byte)(rand_.nextInt()&7);
        un[c+1111] = un[c+1212] = 0;
        un[c+1313] = un[c+1414] = 0;
        un[c+4545] = 0;
        un[c+5050] = un[c+4949] = un[c+2727] = un[c+2626] =
        un[c+2525] = un[c+2222] = un[c+2121] = un[c+2020] =
        un[c+1919] = 0;
        un[c+3030] = canv.curr_add_id;
        canv.curr_add_id++;
        un[c+2424] = 0;
        un[c+4848] = (byte)base; un[c+5151] = -1; un[c+2828] = 0;
        un[c+2929] = 0;

        // create on map
        map_dynamic[y][x] = c;
        clan_stat[clan][0]++;

        addToHash(c);

        return c;
    }

    // spiral search for the nearest free tile around the initial point; result goes to cna_x, cna_y
    void snailSearch(int cna_n, int init_x, int init_y){

        // Walks k steps along x then k along y, k growing by one per round and direction flipping
        // each round; offsets run (1,0),(1,1),(0,1),(-1,1),(-1,0),(-1,-1)... The start tile is
        // never tested, and if nothing is free within cna_n rounds cna_x and cna_y keep their old
        // values.
        byte k = 0, l = 1;
        byte currX = 0, currY = 0;
        while(k < cna_n) {
            ++k;
            for(byte i = 0; i < 2; ++i) {
                for(byte j = 0; j < k; ++j){
                    if(i == 0) currX+=l;
                    else currY+=l;
                    if(currX+init_x >= 0 && currX+init_x < map_w){
                        if(currY+init_y >= 0 && currY+init_y < map_h){
                            if(map_dynamic[currY+init_y][currX+init_x] == 0) {
                                cna_x = currX + init_x;
                                cna_y = currY + init_y;
                                return;
                            }
                        }
                    }
                }
            }
            // reverse direction
            l *= -1;
        }

    }

    /**
     * Slot c belongs to clan (c-1)/50, so 1..50 is clan 0 and 51..100 clan 1.
     */
    void eraseUnit(int c) {

        // erase unit
        un[c+1616] = 0;

        // also clear map cell
        if(map_dynamic[un[c+101]][un[c+0]] == c)
            map_dynamic[un[c+101]][un[c+0]] = un[c+4949];

        // erase ghost task if any
        if((un[c+2828]&(1<<4)) != 0 &&
                map_dynamic[un[c+101]+
                        misc_data[misc_data_off[1]+8+un[c+404]]][un[c+0]+
                        misc_data[misc_data_off[1]+un[c+404]]] == 127)
            map_dynamic[un[c+101]+
                    misc_data[misc_data_off[1]+8+un[c+404]]][un[c+0]+
                    misc_data[misc_data_off[1]+un[c+404]]] = un[c+5050];

        // update unit counts
        clan_stat[(c-1)/50][0]--;

        boolean light_order_update = false;
        if(c > (canv.own_clan)*50 && c <= (1+canv.own_clan)*50) {

            // remove unit from every group it belongs to
            for(int i = 0; i <= 4; ++i) {
                if((un[c+2929]&(1<<i)) != 0) {
                    // Shifting later members left keeps the group list packed, with [50] as its
                    // length.
                    for(int j = 0; j < un_groups[i][50]; ++j) {
                        if (un_groups[i][j] == c) {
                            // keep order continuous
                            while(j < un_groups[i][50]-1) {
                                un_groups[i][j] = un_groups[i][j+1];
                                ++j;
                            }
                            un_groups[i][50]--;
                            if(i > 0) {
                                // Groups 1..4 use flash entries 0..3; entry 4 is the common pool.
                                rend.red_flash_tick[i-1] = 0;
                                if(rend.group_curr == i && un_groups[i][50] <= 0) {
                                    // if unit was current selected group's only member, set group current to common
                                    rend.group_curr = 0;
                                }
                            }
                            break;
                        }
                    }
                    // unit was in the selection group
                    if(i == 0) light_order_update = true;
                }
            }
            rend.red_flash_tick[4] = 0; // all units common pool
        }

        // update status
        if((c-1)/50 == canv.own_clan) {
            // Own losses count in [7] and lower [9]; enemy kills count in [5] and raise [9].
            clan_stat[canv.own_clan][7]++;
            clan_stat[canv.own_clan][9] -=
                    misc_data[misc_data_off[44]+un[c+2323]];
        } else {
            clan_stat[canv.own_clan][5]++;
            clan_stat[canv.own_clan][9] +=
                    misc_data[misc_data_off[43]+un[c+2323]];
        }
        // unit kills also give bonus points to the winner clan
        clan_stat[(c-1)/50^1][4] +=
                mish_data[mish_data_off[5]+un[c+2323]]*un_kill_bonus[(c-1)/50^1]/100;

        // check if battle is over
        if(win_status == 0) {

            // On unit loss only conditions 0 are checked; conditions 1 and above 50 depend on
            // buildings alone.
            if ((c - 1) / 50 != canv.own_clan
                    && win_cond == 0 && clan_stat[(c - 1) / 50][0] <= 0
                    && clan_stat[(c - 1) / 50][1] <= 0) {
                win_status = 1;
            }
            if ((c - 1) / 50 == canv.own_clan
                    && loss_cond == 0
                    && clan_stat[(c - 1) / 50][0] <= 0
                    && clan_stat[(c - 1) / 50][1] <= 0) {
                win_status = 2;
            }

        }

        // Done after all stats are updated so the context reflects the changed selection.
        if(light_order_update) {
            rend.setContextType();
        }

    }

    void eraseBuilding(int c) {

        // Cleared first so the scans below already count this building as destroyed; both 0 and -1
        // fail the (value+1 & 0xFF) > 1 alive test.
        un[c+5454] = 0;

        // cancelled upgrade becomes available again
        if((un[c+5656] == 4 || un[c+5656] == 12) &&
                un[c+6868] >= 0)
            upgrades_made &= ~(1L<<un[pp_j+6868]);

        // free occupied map tiles
        for(int i = un[c+6464]; i < un[c+6464]+canv.arr_i_byte[19][un[c+5656]]; ++i)
            for(int j = un[c+6363]; j < un[c+6363]+canv.arr_i_byte[18][un[c+5656]]; ++j)
                map_dynamic[i][j] = 0;

        // update building counts
        clan_stat[(c-1)/50][1]--;

        calcEnergy((c-1)/50);
        rend.draw_back = 4;

        // Type codes divisible by 3 are the buildings counted per base in gai_cc_count; the same
        // test defines the buildings of win and loss condition 1.
        if((c-1)/50 == canv.gai_clan && misc_data[misc_data_off[94]+
                un[c+5656]]%3 == 0)
        {
            gai_cc_count[un[c+6666]]--;
        }

        // update status
        if((c-1)/50 == canv.own_clan) {
            clan_stat[canv.own_clan][8]++;
        } else {
            clan_stat[canv.own_clan][6]++;
        }

        if(win_status == 0) {

            if ((c - 1) / 50 != canv.own_clan) {

                // check if enemy has no units and no buildings left
                if(win_cond == 0 && clan_stat[(c-1)/50][0] <= 0
                        && clan_stat[(c-1)/50][1] <= 0){
                    win_status = 1;
                }
                // check if enemy has no unit-producing buildings left
                if(win_cond == 1){
                    win_status = 1;
                    for(int i = ((c-1)/50)*50+1; i <= ((c-1)/50+1)*50; ++i)
                        if((un[i+5454]+1 & 0xFF) > 1 && misc_data[misc_data_off[94]+un[i+5656]]%3 == 0) {
                            win_status = 0; // you're still here, keep battling
                            break;
                        }
                }
                // check if the required enemy buildings are destroyed
                if(win_cond > 50){
                    win_status = 1;
                    // All of the enemy's first (win_cond-50) slots must be dead; e.g. win_cond 53
                    // covers that clan's first three slots.
                    for(int i = ((c-1)/50)*50+1; i <= ((c-1)/50)*50+win_cond-50; ++i)
                        if((un[i+5454]+1 & 0xFF) > 1) {
                            win_status = 0; // you're still here, keep battling
                            break;
                        }
                }
            }

            if((c-1)/50 == canv.own_clan) {
                if (loss_cond == 0 && clan_stat[(c - 1) / 50][0] <= 0
                        && clan_stat[(c - 1) / 50][1] <= 0) {
                    win_status = 2;
                }
                // check if current player has no unit-producing buildings left
                if(loss_cond == 1){
                    win_status = 2;
                    for(int i = ((c-1)/50)*50+1; i <= ((c-1)/50+1)*50; ++i)
                        if((un[i+5454]+1 & 0xFF) > 1 && misc_data[misc_data_off[94]+un[i+5656]]%3 == 0) {
                            win_status = 0;
                            break;
                        }
                }
                // check if any of the required own buildings is destroyed
                if(loss_cond > 50){
                    // Unlike the win rule, losing any one of the first (loss_cond-50) own
                    // buildings ends the battle, and the method returns at once.
                    for(int i = ((c-1)/50)*50+1; i <= ((c-1)/50)*50+loss_cond-50; ++i)
                        if((un[i+5454]+1 & 0xFF) <= 1) {
                            win_status = 2;
                            return;
                        }
                }
            }

        }
    }
}
