package com.dorredex.artofwar2.s0.talvetro.tnb;

// Enemy search, hash-bucket bookkeeping and fog-clearing routines.
public class Ai {
    //enemy search
    private int ss_id;
    private int ss_x;
    private int ss_y;

    byte fog_open_tick;
    byte fog_open_x;
    byte fog_open_y;
    byte fog_open_radius;
    private int cfa_i;
    private int cfa_l;
    private int cfa_j;
    private int cfa_k;
    private byte fog_layer;

    byte map_h;

    private byte[] un;
    private byte[][] un_data;
    private byte[][] fire_data;
    private byte[] misc_data;
    byte[] bu_type_sight;

    int pp_i;
    int pp_j;
    int pp_n;
    int pp_u;

    private int cen_i;
    GreatCanvas canv;

    /* stores the last search result as an enemy of the given unit; for the base slot it also becomes the movement target */
    void setEnemy(int unitId, int objIndex, boolean warnFriends) {
        // A unit type with a range of 0 or less stores no target, but in the base slot it still
        // warns its friends.
        if(un_data[3][un[unitId+2323]]<=0) {
            if(objIndex==0 && warnFriends)
                warnNearbyFriends(un[unitId+0], un[unitId+101], un_data[1][un[unitId+2323]], (unitId-1)/50);
            return;
        }

        // Changing a fire slot's target clears that slot's bit in the mask. Slots 1..3 use bits
        // 0..2.
        if(objIndex>0 && un[unitId+1919+objIndex*101]!=ss_id)
            un[unitId+2828] &= ~(1<<(objIndex-1));

        un[unitId+1919+objIndex*101] = (byte)ss_id;

        if(ss_id<=100)
            un[unitId+3131+objIndex*101] = (byte)(ss_id>0 ? un[ss_id+3030] : un[-ss_id+5858]);

        if(objIndex==0) {
            un[unitId+1717] = (byte)ss_x;
            un[unitId+1818] = (byte)ss_y;
            un[unitId+1111] = 0;
            un[unitId+707] = un[unitId+404];

            if(unitId==pp_j) {
                pp_u = (un[pp_j+1919]!=0 ? (int)un_data[3][un[pp_j+2323]] : 0);
                pp_n = calcFireDistance(0);
            }

            if(warnFriends)
                warnNearbyFriends(un[unitId+0], un[unitId+101], un_data[1][un[unitId+2323]], (unitId-1)/50);
        }
    }
    ////////////////////////////////////////////////
    ///////broad-purpose search tools////////////////
    ////////////////////////////////////////////////
    //per group, an 8x8 grid of bucket heads linked through hash_next
    private byte[][][] hash;
    private byte[][] hash_next;

    /* assigns values to internal hash */
    void fillHash() {
        try {
            for(int i = 0; i<5; ++i) {
                for(int j = 0; j<8; ++j) {
                    for(int k = 0; k<8; ++k) hash[i][j][k] = -1;
                }
            }

            for(int i = 0; i<4; ++i) {

                short locX = (short)(i<2 ? 0 : 5252);
                short locY = (short)(i<2 ? 101 : 5353);
                short hp = (short)(i<2 ? 1616 : 5454);

                for(int j = misc_data[misc_data_off[10]+i]; j<=misc_data[misc_data_off[11]+i]; ++j)
                    if((un[hp+j]+1&0xFF)>1) {
                        // One bucket spans 16 coordinates, so x=37 lands in bucket 2. The 8x8 grid
                        // covers coordinates 0..127.
                        int hashX = un[locX+j]>>4;
                        int hashY = un[locY+j]>>4;
                        // Entries are stored relative to the group's first id, and the byte index
                        // limits that offset to 127.
                        int index = j-misc_data[misc_data_off[10]+i];

                        // Pushes the entry onto the front of its bucket chain. The chain ends at
                        // -1.
                        hash_next[i][index] = hash[i][hashY][hashX];
                        hash[i][hashY][hashX] = (byte)index;
                    }
            }
        }
        catch(Exception e) {
            // An exception ends the fill quietly and keeps whatever buckets were filled so far.
            return;
        }
    }

    void addToHash(int unitId) {
        int group;
        int hashX;
        int hashY;

        // Positive ids are units in groups 0 and 1. Negative ids are buildings, placed in groups 2
        // and 3.
        if(unitId>0) {
            group = (unitId-1)/50;
            hashX = un[unitId+0]>>4;
            hashY = un[unitId+101]>>4;
        }
        else {
            unitId*=-1;
            group = (unitId-1)/50+2;
            hashX = un[unitId+5252]>>4;
            hashY = un[unitId+5353]>>4;

        }

        int index = unitId-misc_data[misc_data_off[10]+group];

        //add to hash
        hash_next[group][index] = hash[group][hashY][hashX];
        hash[group][hashY][hashX] = (byte)index;
    }

    void eraseFromHash(int unitId) {
        int group;
        int hashX;
        int hashY;

        if(unitId>0) {
            group = (unitId-1)/50;
            hashX = un[unitId+0]>>4;
            hashY = un[unitId+101]>>4;
        }
        else {
            unitId*=-1;
            group = (unitId-1)/50+2;
            hashX = un[unitId+5252]>>4;
            hashY = un[unitId+5353]>>4;
        }

        int index = unitId-misc_data[misc_data_off[10]+group];

        // Uses the unit's current coordinates. Erase must run before a position changes and
        // addToHash after, or the wrong bucket is searched. If the index is in no chain, nothing
        // is unlinked.
        if(hash[group][hashY][hashX]!=index) {
            for(int i = hash[group][hashY][hashX]; i!=-1; i = hash_next[group][i]) {
                if(hash_next[group][i]==index) {
                    hash_next[group][i] = hash_next[group][index];
                    break;
                }
            }
        }
        else
            hash[group][hashY][hashX] = hash_next[group][index];
        hash_next[group][index] = -1;
    }

    //checks if there are acceptable enemies in neighborhood and if any, sets pp_j's target (base slot and fire slots) to the best of them
    void checkEnemy() {
        if(un_data[3][un[pp_j+2323]]<=0) return;

        for(cen_i = 0; cen_i<4; ++cen_i) {
            //base slot: search only when not in melee contact and the current target is missing, not a unit or out of range
            if(cen_i!=0 || un[pp_j+1515]<=0 && (un[pp_j+1919]<=0 || un[pp_j+1919]>100 || pp_n>pp_u))
                //fire slots: only existing fire types whose target differs from the base target
                if(cen_i<=0 || misc_data[misc_data_off[34]+un[pp_j+2323]*3+(cen_i-1)]!=-1 && (un[pp_j+1919]==0 || un[pp_j+1919]!=un[pp_j+1919+cen_i*101]) && (un[pp_j+1919]!=0 || un[pp_j+1919+cen_i*101]<=0)) {
                    //drop a building fire target when the base target is a unit
                    if(cen_i>0 && un[pp_j+1919]!=0 && un[pp_j+1919]<=100 && un[pp_j+1919+cen_i*101]>100) {
                        //clear stored enemy mask
                        un[pp_j+2828] &= ~(1<<(cen_i-1));
                        un[pp_j+1919+cen_i*101] = 0;
                    }

                    //search again unless the base target can be shared with this fire slot
                    if(cen_i<=0 || un[pp_j+1919]==0 || pp_n>fire_data[1][misc_data[misc_data_off[34]+un[pp_j+2323]*3+(cen_i-1)]] || un[pp_j+1414]!=0 && !checkFireOrient(calcFireOrient(0), cen_i))
                    {
                        int hash_limit = 4, cen_radius;
                        //with a unit target, search only the unit buckets
                        if(un[pp_j+1919+cen_i*101]!=0 && un[pp_j+1919+cen_i*101]<=100)
                            hash_limit = 2;

                        //fire slots use the fire range, the base slot the larger of sight and attack range unless the unit type is flagged
                        if(cen_i!=0 || (0x1c000&(1<<un[pp_j+2323]))!=0)
                            cen_radius = cen_i>0 ? fire_data[1][misc_data[misc_data_off[34]+un[pp_j+2323]*3+(cen_i-1)]] : un_data[3][un[pp_j+2323]];
                        else
                            cen_radius = Math.max(un_data[1][un[pp_j+2323]], un_data[3][un[pp_j+2323]]);

                        initHashBounds(un[pp_j+0], un[pp_j+101], cen_radius);

                        // Searches the other side's units and then its buildings. With pp_i=0
                        // these are groups 1 and 3. A hash_limit of 2 stops after the unit group.
                        for(ce_i = (pp_i^1); ce_i<hash_limit; ce_i+=2) {
                            ce_l = ce_i;
                            if(findInHash(un[pp_j+0], un[pp_j+101], 0, cen_radius, un_data[3][un[pp_j+2323]])) {
                                setEnemy(pp_j, cen_i, true);
                                // Stop at the first group that yields a target, so a later group
                                // cannot replace it.
                                break;
                            }
                        }
                    }
                    //share the base target with this fire slot
                    else {
                        if(un[pp_j+1919+cen_i*101]!=un[pp_j+1919])
                            un[pp_j+2828] &= ~(1<<(cen_i-1));
                        un[pp_j+1919+cen_i*101] = un[pp_j+1919];
                        un[pp_j+3131+cen_i*101] = un[pp_j+3131];
                    }
                }
        }
    }

    void checkEnemyBu(byte buWType) {
        int cen_radius = fire_data[1][buWType];

        initHashBounds(un[pp_j+5252], un[pp_j+5353], cen_radius);

        // Enemy -1 takes the best target but skips the fire-orientation test.
        for(ce_i = (pp_i^1); ce_i<4; ce_i+=2) {
            ce_l = ce_i;
            if(findInHash(un[pp_j+5252], un[pp_j+5353], -1, cen_radius, 0)) {
                un[pp_j+5757] = (byte)ss_id;
                un[pp_j+5959] = (byte)(ss_id>0 ? un[ss_id+3030] : un[-ss_id+5858]);
                un[pp_j+7070] = (byte)calcFireOrientBu();
                break;
            }
        }
    }

    void warnNearbyFriends(byte centerX, byte centerY, int sightRadius, int clanTransform) {
        int sight_radius = sightRadius;

        initHashBounds(centerX, centerY, sight_radius);

        ce_l = clanTransform;
        findInHash(centerX, centerY, 1, sight_radius, 0);
    }

    private int ce_i;
    private int ce_j;
    private int ce_k;
    private int ce_l;
    private int ce_m;
    private int ce_n;
    private int ce_dx;
    private int ce_dy;
    private int ce_q;
    private int ce_r;
    private int ce_x;
    private int ce_y;

    private int ce_x1;
    private int ce_x2;
    private int ce_y1;
    private int ce_y2;

    void initHashBounds(byte centerX, byte centerY, int sightRadius) {
        ce_q = 127;
        // The bucket range is limited to 0..7. Center 40 with radius 10 covers buckets 1 to 3.
        ce_x1 = putInConstraints((centerX-sightRadius)>>4, 0, 7);
        ce_x2 = putInConstraints((centerX+sightRadius)>>4, 0, 7);
        ce_y1 = putInConstraints((centerY-sightRadius)>>4, 0, 7);
        ce_y2 = putInConstraints((centerY+sightRadius)>>4, 0, 7);
    }

    //enemy 0 or -1: picks the best visible target into ss_id, ss_x, ss_y and returns whether one was found
    //enemy 1: gives idle friends in range the current search result as their enemy
    //enemy above 1: sums the life of units in range and returns true once it reaches enemy
    boolean findInHash(byte centerX, byte centerY, int enemy, int sightRadius, int undergo) {
        short locX = (short)(ce_l<2 ? 0 : 5252);
        short locY = (short)(ce_l<2 ? 101 : 5353);
        short hp = (short)(ce_l<2 ? 1616 : 5454);

        int aim_weight_curr = -1;

        // Enemy 1 keeps ss_id, ss_x and ss_y, so every warned friend receives the same target.
        if(enemy!=1) {
            ss_id = 0;
        }

        for(ce_j = ce_x1; ce_j<=ce_x2; ++ce_j) {
            for(ce_k = ce_y1; ce_k<=ce_y2; ++ce_k) {
                for(ce_m = hash[ce_l][ce_k][ce_j]; ce_m>=0; ce_m = hash_next[ce_l][ce_m]) {
                    ce_n = ce_m+misc_data[misc_data_off[10]+ce_l];

                    // For buildings, the center is clamped into the footprint, so distance is
                    // measured to the nearest covered cell. A footprint at x 10..13 seen from x=20
                    // gives ce_x=13.
                    ce_x = ce_l>=2 ? putInConstraints(centerX, un[ce_n+6363], un[ce_n+6363]+canv.arr_i_byte[18][un[ce_n+5656]]-1) : (int)un[ce_n+locX];
                    ce_y = ce_l>=2 ? putInConstraints(centerY, un[ce_n+6464], un[ce_n+6464]+canv.arr_i_byte[19][un[ce_n+5656]]-1) : (int)un[ce_n+locY];

                    //leave out units out of sight
                    if((canv.PORT_FOG>=2 || ((canv.dark_fog[1][ce_x>>5][ce_y]>>(ce_x&31))&1)!=0)
                            && (canv.PORT_FOG!=2 || ((canv.dark_fog_cast[ce_x>>5][ce_y]>>(ce_x&31))&1)!=0))
                    {
                        ce_dx = ce_x-centerX;
                        ce_dy = ce_y-centerY;
                        //receive distance from derived matrix
                        ce_r = (misc_data[misc_data_off[4]+(ce_dy>=-15&&ce_dy<=15?ce_dy+15:0)*31+(ce_dx>=-15&&ce_dx<=15?ce_dx+15:0)]&0xFF)>>3;

                        if(enemy<=0) {
                            //skip units with life 0 or -1 and those out of range
                            if((un[ce_n+hp]+1&0xFF)>1 && ce_r<=sightRadius
                                    //leave out those out of fire orientation for units requiring a specific orientation
                                    && (enemy<0 || cen_i==0 || un[pp_j+1414]==0 || checkFireOrient(misc_data[misc_data_off[4]+(ce_dy+15)*31+15+ce_dx]&7, cen_i)))
                            {
                                // Remaps distance r within range R to (r+R-1)%(R+1), so r 0 and 1
                                // rank last and r 2 ranks first. With R=5, r=0 gives 4, r=1 gives
                                // 5, r=2 gives 0 and r=5 gives 3.
                                ce_r = (ce_r+sightRadius-1)%(sightRadius+1);

                                int aim_weight;
                                if(ce_l<2)
                                {
                                    aim_weight = misc_data[misc_data_off[42]+un[ce_n+2323]];
                                }
                                else
                                {
                                    if(misc_data[misc_data_off[60]+un[ce_n+5656]]>=0)
                                    {
                                        aim_weight = 1;
                                    }
                                    else aim_weight = 0;
                                }

                                //a higher weight wins, an equal weight wins when closer
                                if(aim_weight>aim_weight_curr || (ce_r<ce_q && aim_weight==aim_weight_curr))
                                {
                                    ce_q = ce_r;
                                    aim_weight_curr = aim_weight;

                                    ss_x = ce_l>=2 && undergo>1 ? (int)un[ce_n+locX] : ce_x;
                                    ss_y = ce_l>=2 && undergo>1 ? (int)un[ce_n+locY] : ce_y;
                                    // Groups 2 and 3 give a factor of -1, so building ids come out
                                    // negative. With ce_l=3 and ce_n=7 this is -7. This matches
                                    // the sign convention of addToHash and setEnemy.
                                    ss_id = ce_n*(1-(ce_l&0xFE));
                                }
                            }
                        }
                        else if(enemy==1) {
                            if(ce_r<=sightRadius && un[ce_n+1515]<=0 && un[ce_n+1919]==0 && (un[ce_n+2929]&0x60)==0)
                                setEnemy(ce_n, 0, false);
                        }
                        else {
                            if(ce_r<=sightRadius) {
                                // In the sum mode ss_id holds a life total, not an id. Callers
                                // must not pass it to setEnemy.
                                ss_id += un[ce_n+1616];
                                if(ss_id>=enemy)
                                    return true;
                            }
                        }
                    }
                }
            }
        }

        // ce_q is reset only by initHashBounds, so that must run before each search. Enemy 1 never
        // lowers ce_q and so returns false.
        return enemy<=1 && ce_q<127;
    }

    ///////////////////////////////////////////////

    void clearFog() {
        if(canv.cheat_map_open) return;

        //clear fog map
        for(int i = 0; i<4; ++i)
            for(int j = 0; j<128; ++j) canv.dark_fog[1][i][j] = 0;

        //get sight of all living units in own clan
        for(int p = canv.own_clan*50+1; p<=(canv.own_clan+1)*50; ++p) if(un[p+1616]!=0) clearFogArea(un[p+0], un[p+101], un_data[1][un[p+2323]]);
        //reveal the cells of enemy units with any of the low flag bits at 2828 set
        for(int p = (canv.own_clan^1)*50; p<=((canv.own_clan^1)+1)*50; ++p) if(un[p+1616]!=0 && (un[p+2828]&7)!=0) clearFogArea(un[p+0], un[p+101], 0);

        //get sight of all buildings of own clan
        for(int p = canv.own_clan*50+1; p<=(canv.own_clan+1)*50; ++p) if(un[p+5454]!=0) clearFogArea(un[p+5252], un[p+5353], bu_type_sight[un[p+5656]]);
        //reveal enemy buildings that currently have a target
        for(int p = (canv.own_clan^1)*50; p<=((canv.own_clan^1)+1)*50; ++p) if(un[p+5454]!=0 && un[p+5757]!=0) clearFogRect(un[p+6363], un[p+6464], canv.arr_i_byte[18][un[p+5656]], canv.arr_i_byte[19][un[p+5656]]);

        //open special zones
        if(fog_open_tick>=0) {
            clearFogArea(fog_open_x, fog_open_y, fog_open_radius);
            // A zone opened with tick 0 stays clear for 13 calls. Negative ticks mean no zone is
            // open.
            if(++fog_open_tick>=13) fog_open_tick = -1;
        }


        //copy current sight to the explored fog layer
        for(int i = 0; i<4; ++i)
            for(int j = 0; j<128; ++j) canv.dark_fog[0][i][j] |= canv.dark_fog[1][i][j];

    }

    void clearFogArea(int initX, int initY, int radius) {
        for(cfa_i = 0; cfa_i<=(radius<<1); ++cfa_i)
            if(initY-radius+cfa_i>=0) {
                // Later rows lie further down, so the first row past the map ends the loop. Rows
                // above the top are skipped.
                if(initY-radius+cfa_i>=map_h) return;
                // The row width comes from the circle tables, which are indexed up to 15, and is
                // capped at 2*radius+1 cells.
                cfa_l = Math.min(misc_data[misc_data_off[6]+15-radius+cfa_i]-misc_data[misc_data_off[7]+radius], (radius<<1)+1);
                clearFogLine(initX-(cfa_l>>1), initY-radius+cfa_i, cfa_l);
            }
    }

    void clearFogRect(int initX, int initY, int w, int h) {
        for(cfa_i = 0; cfa_i<h; ++cfa_i)
            if(cfa_i+initY>=0) {
                if(cfa_i+initY>=map_h) return;
                clearFogLine(initX, cfa_i+initY, w);
            }
    }

    void clearFogLine(int initX, int initY, int length) {
        // length must stay below 32. Java masks the shift count, so a length of 32 gives an empty
        // mask.
        int mask = (1<<length)-1;

        //go through all 4 relevant 32-bit columns
        for(cfa_j = 0; cfa_j<4; ++cfa_j) {
            cfa_k = 0;

            //check area to clear
            if(initX>=cfa_j<<5) {
                if(initX<(cfa_j+1)<<5) cfa_k = mask<<(initX-(cfa_j<<5));
            }
            else {
                // Bits left of this column are shifted away. With initX=30 and length 5, column 0
                // gets mask<<30, which covers x 30..31. Column 1 gets mask>>2, which covers x
                // 32..34.
                if(initX+length>=cfa_j<<5) cfa_k = mask>>((cfa_j<<5)-initX);
            }

            if(cfa_k!=0) {
                // fog_layer selects which fog layer receives the bits.
                if(canv.PORT_FOG<2) canv.dark_fog[fog_layer][cfa_j][initY] |= cfa_k;
                else canv.dark_fog_cast[cfa_j][initY] |= cfa_k;
            }
        }
    }

    ////////////////////////////////////////////////
    ////// MAP AND PREPROCESS ACCESS ROUTINES///////
    ////////////////////////////////////////////////
    private short[][] un_type_scripts;
    private short[] funnel_type_spr;
    private short[] misc_data_off;

    short getScen(int x, int y) {
        return un_type_scripts[x][y];
    }

    short getFunnel(int a) {
        return funnel_type_spr[a];
    }
}
