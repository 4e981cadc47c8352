package com.dorredex.artofwar2.s2.talvetro.tnb;
import java.util.Random;

public class Ai {
    GreatCanvas canv;

    void performGAIUpgrade() {
        int pg_k;
        int pg_j;

        // True only for ticks 120..129 of every 420-tick cycle, so upgrades are tried on 10
        // consecutive ticks per cycle.
        if(canv.global_tick % 420 / 10==12) {
            for(pg_k=(canv.gai_clan==1 ? 51 : 1);pg_k <= (canv.gai_clan==1 ? 100 : 50) && !gai_upgrades_done;pg_k++) {
                // ((v+1)&0xFF) > 1 rejects both 0 and -1, so only live buildings of type 4 or 12
                // with no upgrade pending qualify.
                if( ((un[5454+pg_k] + 1) & 0xFF) > 1 &&
                        (un[5656+pg_k]==4 || un[5656+pg_k] == 12) &&
                        (un[6868+pg_k] < 0) &&
                        (rand_.nextInt()%10 < (rend.difficulty + 1)*4))  {
                    // Set before the scan and cleared only when a free bit is found, so once no
                    // allowed upgrade remains the outer loop stops and later cycles skip it too.
                    gai_upgrades_done = true;
                    // Clan 1 owns upgrade bits 24..47, clan 0 bits 0..23.
                    for(pg_j = (canv.gai_clan==1 ? 24 : 0);pg_j < (canv.gai_clan==1 ? 48 : 24);pg_j++) {
                        if((upgrades_made & (1l << (long)pg_j)) == 0l &&
                                (upgrades_allowed & (1l << (long)pg_j)) != 0l &&
                                (upgrades_forbidden & (1l << (long)pg_j)) == 0l) {
                            un[6868 + pg_k] = (byte)pg_j;
                            un[6767 + pg_k] = 100;
                            upgrades_made|=(1l << (long)pg_j);
                            gai_upgrades_done = false;
                            break;
                        }
                    }
                }
            }
        }
    }

    void performGAIOrder() {
        int pg_i;
        int pg_k;
        int pg_l;
        int pg_n;

        for(pg_i = 0;pg_i < 3;pg_i++) {
            if(gai_next_order_tick[pg_i] <= canv.global_tick) {
                // Reorder delay shrinks with difficulty: 0 gives 1500 ticks, 1 gives 1125, 2 gives
                // 750, 3 gives 375.
                gai_next_order_tick[pg_i] = canv.global_tick + (4 - (int)rend.difficulty)*1500/4;

                for(pg_l = 0;pg_l < 2;pg_l++) {
                    if(gai_army_set[pg_l][pg_i] >= 0) {
                        for(pg_k = (canv.gai_clan==1 ? 51 : 1);pg_k <= (canv.gai_clan==1 ? 100 : 50);pg_k++) {
                            if( ((un[5454+pg_k] + 1) & 0xFF) <= 1 ||
                                    (un[6666+pg_k]!=pg_i) )
                                continue;
                            // Table 94 values above 3 mark producing buildings; value minus 4 is
                            // the army set index matched against pg_l.
                            if(misc_data[misc_data_off[94]+un[5656+pg_k]] > 3) {
                                if(un[6767+pg_k] < 0) {
                                    int un_create_type = (int)misc_data[misc_data_off[94]+un[5656+pg_k]] - 4;
                                    if(pg_l==un_create_type) {
                                        pg_n = gai_army_set[pg_l][pg_i];
                                        // A negative result is stored as is, so the building stays
                                        // idle and is retried at the next order tick.
                                        un[6767+pg_k] = findQueueStart(1);
                                        if(un[6767+pg_k] >= 0) {
                                            // Table 111+2t holds start offsets per group pg_n/3; a
                                            // type is drawn from [start, next start). Offsets 5
                                            // and 8 give entry 5, 6 or 7. The 0xFFFF mask keeps
                                            // the modulo non-negative.
                                            bu_queue_type[(int)un[6767+pg_k]] = (byte)(misc_data[misc_data_off[110+un_create_type*2]+misc_data[misc_data_off[111+un_create_type*2]+pg_n/3]+(((int)rand_.nextInt() & 0xFFFF)%(misc_data[misc_data_off[111+un_create_type*2]+pg_n/3+1]-misc_data[misc_data_off[111+un_create_type*2]+pg_n/3]))]);
                                            // At difficulty 0 the count is left as is (x10/10);
                                            // otherwise scaled by troop_coeff_gai/10, so 4 with
                                            // coefficient 15 gives 6.
                                            bu_queue_count[(int)un[6767+pg_k]] = (byte)(misc_data[misc_data_off[114+un_create_type]+pg_n%3]*(rend.difficulty > 0 ? troop_coeff_gai : 10)/10);
                                            bu_queue_bu[(int)un[6767+pg_k]] = (byte)pg_k;
                                        }

                                        // Row layout: [8] point count, [9] next index, pairs (x,y)
                                        // from [0]. Only a building still on its default target
                                        // (right column, row below) is moved, round-robin.
                                        if(gai_gather_points[pg_i][8] > 0) {
                                            if((int)un[6161+pg_k] == un[6363+pg_k] + (int)((int)canv.arr_i_byte[18][un[5656+pg_k]])-1 &&
                                                    (int)un[6262+pg_k] == un[6464+pg_k] + (int)((int)canv.arr_i_byte[19][un[5656+pg_k]])) {
                                                un[6161+pg_k] = gai_gather_points[pg_i][gai_gather_points[pg_i][9]*2];
                                                un[6262+pg_k] = gai_gather_points[pg_i][gai_gather_points[pg_i][9]*2+1];
                                                gai_gather_points[pg_i][9] = (byte)((gai_gather_points[pg_i][9]+1)%gai_gather_points[pg_i][8]);
                                            }
                                        }
                                    }
                                }
                            }
                        } //buildings cycle
                    } //if gAIArmySet
                }//pg_l
            }//if nexttick
        }//pg_i
    }

    void performGAIAttack() {
        for(int pg_i = 0;pg_i < 3;pg_i++) { //search always 3 possible attack sets
            if(gai_attack_set[pg_i] >= 0 && gai_next_attack_tick[pg_i] <= canv.global_tick) {
                GAIAttackStart(pg_i);

                // Next attack after gai_attack_set*200 ticks plus 0..199 random ticks.
                gai_next_attack_tick[pg_i] = canv.global_tick + (int)gai_attack_set[pg_i]*200 + (int)((int)rand_.nextInt() & 0xFFFF)%200;
            }
        }
    }

    void GAIAttackStart(int base) {
        int pg_n = 0;
        int pg_j;
        int pg_r = 0;
        int pg_k;
        int pg_m;
        int pg_c = 0;

        for(pg_j = (canv.gai_clan==1 ? 51 : 1);pg_j <= (canv.gai_clan==1 ? 100 : 50);pg_j++) {
            // Counts live units assigned to this base.
            if(un[1616+pg_j] > 0 && un[4848+pg_j] == base) {
                pg_n++;
            }
        }
        if(pg_n==0)
            return;
        gai_attack_wait_tick[base] = canv.global_tick;

        // Rally group size: n / max(n/12 + random bit, 1) + 1. With n=30 it is 30/3+1=11 or
        // 30/2+1=16; with n under 12 and a zero bit the divisor is clamped to 1, so n=5 gives 6
        // and everyone shares one route.
        pg_n = pg_n/Math.max((pg_n/12 + (rand_.nextInt() & 0x1)), 1) + 1;

        for(pg_j = (canv.gai_clan==1 ? 51 : 1);pg_j <= (canv.gai_clan==1 ? 100 : 50);pg_j++) {
            // Only units with no route (4545 zero) and bits 1 and 2 of 2929 clear are sent.
            if(un[1616+pg_j] > 0 && un[4848+pg_j] == base &&
                    (int)un[4545+pg_j] == 0 &&
                    (un[2929+pg_j]&6)==0
                    ) {
                if(gai_rally_points_count[base] > 0) {
                    if(pg_c == 0) {
                        // A new random route is chosen for every pg_n units.
                        pg_r = (int)(((int)rand_.nextInt() & 0xFFFF)%gai_rally_points_count[base]);
                    }
                    un[4646+pg_j] = (byte)-1;
                    // Route length in bytes is the gap between consecutive offsets; waypoints are
                    // x,y pairs stored with stride 101 per byte.
                    pg_m = (int)gai_rally_points_off[base][pg_r+1]-(int)gai_rally_points_off[base][pg_r];
                    for(pg_k = 0;pg_k < pg_m;pg_k++) {
                        un[3535+pg_j+pg_k*101] = gai_rally_points[base][gai_rally_points_off[base][pg_r]+pg_k];
                    }
                    un[4545+pg_j] = (byte)(pg_m/2);

                    if(un[4545+pg_j] > 2) {
                        //check wait tick: autocalculate delay
                        int dx = Math.abs(un[3535+pg_j+(un[4545+pg_j]-3)*101*2]-un[pg_j]);
                        int dy = Math.abs(un[3636+pg_j+(un[4545+pg_j]-3)*101*2]-un[101+pg_j]);
                        // Straight part uses table 23 and diagonal part table 24, times 7/4.
                        // dx=10, dy=4, costs 3 and 4: (6*3+4*4)*7/4=59.
                        int delay = (Math.abs(dx-dy)*misc_data[misc_data_off[23]+un_data[0][un[2323+pg_j]]] + Math.min(dx, dy)*misc_data[misc_data_off[24]+un_data[0][un[2323+pg_j]]])*7/4;
                        // Only ever raised, so the wait covers the slowest unit.
                        if(gai_attack_wait_tick[base] < canv.global_tick + delay) {
                            gai_attack_wait_tick[base] = canv.global_tick + delay;
                        }
                    }

                    pg_c = (pg_c+1)%pg_n;
                } else {
                    // No rally points: leaves at the first eligible unit without changing any
                    // unit.
                    return;
                }
            } //check to be in base
        } //unit cycle
    }

    private byte [] misc_data;
    private short [] misc_data_off;
    int pp_j;
    byte [][] gai_army_set;
    byte [] gai_attack_set;
    int [] gai_next_attack_tick;
    int [] gai_attack_wait_tick;
    int [] gai_next_order_tick;
    byte [][] gai_rally_points;
    byte [][] gai_rally_points_off;
    byte [] gai_rally_points_count;
    byte [] gai_cc_count;
    byte troop_coeff_gai;
    byte [][] gai_gather_points;

    private short [] mish_data;
    private short [] mish_data_off;
    private byte[] un;
    private short[][] clan_stat;

    byte[] bu_queue_type;
    byte[] bu_queue_count;
    byte[] bu_queue_bu;

    byte[] un_kill_bonus;
    Random rand_;

    private byte[][] un_groups;
    private byte[][] un_data;
    private short[][] map_dynamic;

    byte map_w, map_h;

    private int b;
    private int cna_x, cna_y;

    Render rend;
    boolean gai_upgrades_done;
    byte win_cond;
    byte loss_cond;
    long upgrades_allowed;
    long upgrades_forbidden;
    long upgrades_made;
    byte win_status;

    int createUnit(byte un_type, int x, int y, int clan, int base) {
        int cu_i;

        // Each clan holds at most 50 units.
        if(clan_stat[clan][0] >= 50) {
            return -1;
        }

        if(map_dynamic[y][x]!=0)
            return -1;

        // Slots clan*50+1..(clan+1)*50; (id-1)/50 maps an id back to its clan.
        for(cu_i = clan*50+1;cu_i <= (clan+1)*50;cu_i++) {
            if(un[1616+cu_i]==0)
                break;
            else if(cu_i==(clan+1)*50)
                return -1;
        }

        un[0+cu_i] = (byte)x;
        un[1717+cu_i] = (byte)x;

        un[101+cu_i] = (byte)y;
        un[1818+cu_i] = (byte)y;

        un[202+cu_i] = 0;
        un[303+cu_i] = 0;
        un[2323+cu_i] = un_type;

        un[1616+cu_i] = misc_data[misc_data_off[42]+un_type];
        un[404+cu_i] = un[505+cu_i] = un[606+cu_i] = un[707+cu_i] = un[808+cu_i] = un[909+cu_i] = (byte)(rand_.nextInt() & 0x7);
        un[1212+cu_i] = un[1111+cu_i] = un[1313+cu_i] = un[1414+cu_i] = un[4545+cu_i] = (byte)0;

        un[1919+cu_i] = un[2020+cu_i] = un[2121+cu_i] = un[2222+cu_i] = un[4949+cu_i] = un[5050+cu_i] = (byte)0;

        un[3030+cu_i] = canv.curr_add_id;
        canv.curr_add_id++;

        un[2424+cu_i] = 0;
        un[4848+cu_i] = (byte)base;

        un[2525+cu_i] = un[2626+cu_i] = un[2727+cu_i] = 0;

        un[5151+cu_i] = (byte)-1;
        un[2828+cu_i] = un[2929+cu_i] = (byte)0;

        // Map cell holds the unit id; it must be set before the hash entry is added.
        map_dynamic[y][x] = (short)cu_i;
        clan_stat[clan][0]++;

        addToHash(cu_i);

        return cu_i;
    }

    void snailSearch(int cna_n, int init_x, int init_y) {
        byte cna_i[] = {0, 0};
        byte cna_j, cna_k, cna_l = 1, cna_m;
        cna_k = 0;
        cna_l = 1;
        cna_i[0] = 0;
        cna_i[1] = 0;
        // Spirals outward in legs 1,1,2,2,3,3... alternating direction; the first empty in-bounds
        // cell goes to cna_x/cna_y, else they keep old values.
        while (cna_k < cna_n) {
            cna_k++;
            for (cna_j = 0; cna_j < 2; cna_j++) {
                for (cna_m = 0; cna_m < cna_k; cna_m++) {
                    cna_i[cna_j] += cna_l;
                    if (cna_i[0] + init_x >= 0 && cna_i[0] + init_x < map_w &&
                            cna_i[1] + init_y >= 0 && cna_i[1] + init_y < map_h &&
                            map_dynamic[cna_i[1] + init_y][cna_i[0] + init_x] == 0) {
                        cna_x = cna_i[0] + init_x;
                        cna_y = cna_i[1] + init_y;
                        return;
                    }
                }
            }
            cna_l *= -1;
        }
    }

    void eraseUnit(int un_id) {
        boolean unit_in_group = false;
        un[1616+un_id] = 0;

        // Restores the saved cell value only if the cell still holds this unit.
        if(map_dynamic[(int)un[101+un_id]][(int)un[0+un_id]]==un_id) {
            map_dynamic[(int)un[101+un_id]][(int)un[0+un_id]] = un[4949+un_id];
        }
        // Flag 0x10: a second cell, offset by table 1 (dx at d, dy at 8+d), is marked 0x7F.
        if((un[2828+un_id]&0x10)!=0) {
            if(map_dynamic[(int)un[101+un_id]+(int)misc_data[misc_data_off[1]+8+un[404+un_id]]][(int)un[0+un_id]+(int)misc_data[misc_data_off[1]+un[404+un_id]]] == 0x7F) {
                map_dynamic[(int)un[101+un_id]+(int)misc_data[misc_data_off[1]+8+un[404+un_id]]][(int)un[0+un_id]+(int)misc_data[misc_data_off[1]+un[404+un_id]]] = un[5050+un_id];
            }
        }

        clan_stat[(un_id-1)/50][0]--;

        if(un_id > canv.own_clan*50 && un_id <= (canv.own_clan+1)*50) {
            for(int eu_i = 0;eu_i <= 4;eu_i++)
            {
                if((un[2929+un_id]&(1<<eu_i))!=0) {
                    // un_groups[g][50] is the member count; members are shifted left to stay
                    // contiguous.
                    for(int eu_j = 0;eu_j < un_groups[eu_i][50];eu_j++) {
                        if(un_groups[eu_i][eu_j]==un_id) {
                            while(eu_j < un_groups[eu_i][50]-1) {
                                un_groups[eu_i][eu_j] = un_groups[eu_i][eu_j+1];
                                eu_j++;
                            }
                            un_groups[eu_i][50]--;
                            if(eu_i > 0) {
                                rend.red_flash_tick[eu_i-1]=0;
                                if(rend.group_curr==eu_i && un_groups[eu_i][50] <= 0) {
                                    rend.group_curr = 0;
                                }
                            }
                            break;
                        }
                    } //for eu_j

                    if(eu_i==0) {
                        unit_in_group = true;
                    }
                }
            }
            rend.red_flash_tick[4]=0;
        }

        if((un_id-1)/50 == canv.own_clan) {
            clan_stat[canv.own_clan][7]++;
            clan_stat[canv.own_clan][9] -= (int)misc_data[misc_data_off[44]+un[2323+un_id]];
        } else {
            clan_stat[canv.own_clan][5]++;
            clan_stat[canv.own_clan][9] += (int)misc_data[misc_data_off[43]+un[2323+un_id]];
        }
        // ^1 gives the other clan, which earns this unit's table 5 value times its bonus percent
        // over 100.
        clan_stat[((un_id-1)/50)^1][4] += (int)mish_data[mish_data_off[5]+un[2323+un_id]]*(int)un_kill_bonus[((un_id-1)/50)^1]/100;

        // win_status 0 while playing, 1 won, 2 lost.
        if(win_status==0) {
            if((un_id-1)/50 != canv.own_clan && win_cond==0 &&
                    clan_stat[(un_id-1)/50][0] <= 0 &&
                    clan_stat[(un_id-1)/50][1] <= 0) {
                win_status = 1;
            }

            if((un_id-1)/50 == canv.own_clan && loss_cond==0 &&
                    clan_stat[(un_id-1)/50][0] <= 0 &&
                    clan_stat[(un_id-1)/50][1] <= 0) {
                win_status = 2;
            }
        }

        if(unit_in_group)
            rend.setContextType();
    }

    void eraseBuilding(int bu_id) {
        int y1, x1;

        un[5454+bu_id] = 0;

        if(un[5656+bu_id] == 4 || un[5656+bu_id]==12) {
            if(un[6868+bu_id] >= 0) {
                upgrades_made &= ~((long)(1l<<((long)un[6868+pp_j])));
            }
        }

        // Clears the footprint, width from arr_i_byte[18], height from arr_i_byte[19].
        for(y1 = un[6464+bu_id];y1 < un[6464+bu_id]+canv.arr_i_byte[19][un[5656+bu_id]];y1++) {
            for(x1 = un[6363+bu_id];x1 < un[6363+bu_id]+canv.arr_i_byte[18][un[5656+bu_id]];x1++) {
                map_dynamic[y1][x1] = 0;
            }
        }

        clan_stat[(bu_id-1)/50][1]--;
        calcEnergy((bu_id-1)/50);
        rend.draw_back = 4;

        if((bu_id-1)/50 == canv.gai_clan && (int)misc_data[misc_data_off[94]+un[5656+bu_id]]%3==0) {
            gai_cc_count[(int)un[6666+bu_id]]--;
        }

        if((bu_id-1)/50 == canv.own_clan) {
            clan_stat[canv.own_clan][8]++;
        } else {
            clan_stat[canv.own_clan][6]++;
        }

        if(win_status==0) {
            int eb_i;
            if((bu_id-1)/50 != canv.own_clan) {
                if(win_cond==0 &&
                        clan_stat[(bu_id-1)/50][0] <= 0 &&
                        clan_stat[(bu_id-1)/50][1] <= 0) {
                    win_status = 1;
                }

                // win_cond 1: won once the clan has no live building whose table 94 value is a
                // multiple of 3.
                if(win_cond==1) {
                    win_status = 1;
                    for(eb_i = (bu_id-1)/50*50+1;eb_i <= ((bu_id-1)/50+1)*50;eb_i++) {
                        if(((int)(un[5454+eb_i]+1) & 0xFF) > 1 &&
                                (int)misc_data[misc_data_off[94]+un[5656+eb_i]]%3==0) { //buildings
                            win_status = 0;
                            break;
                        }
                    }
                }

                // win_cond above 50: won when the first win_cond-50 slots are all gone, so 53
                // checks slots 1..3.
                if(win_cond > 50) {
                    win_status = 1;
                    for(eb_i = (bu_id-1)/50*50+1;eb_i <= (bu_id-1)/50*50+win_cond-50;eb_i++) {
                        if(((int)(un[5454+eb_i]+1) & 0xFF) > 1) { //buildings
                            win_status = 0;
                            break;
                        }
                    }
                }
            }

            if((bu_id-1)/50 == canv.own_clan) {
                if(loss_cond==0 &&
                        clan_stat[(bu_id-1)/50][0] <= 0 &&
                        clan_stat[(bu_id-1)/50][1] <= 0) {
                    win_status = 2;
                }
                if(loss_cond==1) {
                    win_status = 2;
                    for(eb_i = (bu_id-1)/50*50+1;eb_i <= ((bu_id-1)/50+1)*50;eb_i++) {
                        if(((int)(un[5454+eb_i]+1) & 0xFF) > 1
                                && (int)misc_data[misc_data_off[94]+un[5656+eb_i]]%3==0 //buildings
                                ) {
                            win_status = 0;
                            break;
                        }
                    }
                }
                // Unlike the win check, one lost slot among the first loss_cond-50 already means
                // defeat.
                if(loss_cond > 50) {
                    for(eb_i = (bu_id-1)/50*50+1;eb_i <= (bu_id-1)/50*50+loss_cond-50;eb_i++) {
                        if(((int)(un[5454+eb_i]+1) & 0xFF) <= 1) {
                            win_status = 2;
                            break;
                        }
                    }
                }
            }
        } //if playing
    }
}
