package com.dorredex.artofwar2.s1.talvetro.tnb;

import java.util.Random;

public class Ai
{
    private int step_x;
    private int step_y;
    int explosion;
    int fire_count;
    int fire_from;
    private int i;
    private int j;
    private int k;
    byte map_h;
    byte map_w;
    int pp_i;
    int pp_j;
    Random rand_;
    byte scr_h_curr;
    byte scr_x;
    byte scr_y;
    byte[] fire_x;
    byte[] fire_y;
    byte[] fire_dx;
    byte[] fire_dy;
    byte[] fire_subj;
    byte[] fire_obj;
    byte[] fire_obj_add_id;
    byte[] fire_vel_x;
    byte[] fire_vel_y;
    byte[] fire_orient;
    byte[] fire_step;
    byte[] fire_length;
    byte[] fire_height;
    byte[] fire_type;
    byte[][][] fire_trace;
    byte[] bu_armor;
    int[] gai_attack_wait_tick;
    private byte[] anim_booms;
    private byte[] fire_boom;
    GreatCanvas canv;
    private byte[] misc_data;
    private short[] misc_data_off;
    private short[] mish_data;
    private short[] mish_data_off;
    private byte[] un;
    private byte[][] un_data;
    private byte[][] fire_data;
    private short[][] map_dynamic;
    private byte[] iphone_shot_sound;

    /**
     * A negative waypoint index is a delay counted up to 0. Waypoint k's tile sits at blocks
     * 3535+202k (x) and 3636+202k (y).
     */
    void checkRallyPoint()
    {
        if( un[ pp_j + 4646 ] < 0 )
            un[ pp_j + 4646 ] ++;
        else
        {
            int dx = un[ un[ pp_j + 4646 ] * 101 * 2 + 3535 + pp_j ] - un[ pp_j + 0 ],
                dy = un[ un[ pp_j + 4646 ] * 101 * 2 + 3636 + pp_j ] - un[ pp_j + 101 ];

            // A waypoint counts as reached only within 15 tiles and when the 31x31 table value,
            // shifted right by 3, is at most 5. For gai_clan, the third-to-last waypoint also
            // waits for its group's attack tick.
            if( dx <= 15 && dy <= 15 && dx >= -15 && dy >= -15 &&
            	( misc_data[ misc_data_off[ 4 ] + ( dy + 15 ) * 31 + ( dx + 15 ) ] & 0xFF ) >> 3 <= 5 &&
                ( pp_i != canv.gai_clan ||
                un[ pp_j + 4646 ] != un[ pp_j + 4545 ] - 3 ||
                gai_attack_wait_tick[ un[ pp_j + 4848 ] ] <= canv.global_tick ))
                un[ pp_j + 4646 ] ++;
        }

        // Past the last waypoint, the route count is cleared.
        if( un[ pp_j + 4646 ] >= un[ pp_j + 4545 ] )
            un[ pp_j + 4545 ] = 0;
        else
        {
            un[ pp_j + 1717 ] = un[ un[ pp_j + 4646 ] * 101 * 2 + 3535 + pp_j ];
            un[ pp_j + 1818 ] = un[ un[ pp_j + 4646 ] * 101 * 2 + 3636 + pp_j ];

            un[ pp_j + 707 ] = un[ pp_j + 404 ];
            un[ pp_j + 1111 ] = 0;
            un[ pp_j + 1515 ] = (byte)( pp_i == canv.gai_clan ? 0 : 1 );
        }
    }

    void rotateUnit( int part )
    {
        // An interval of 0 or less snaps to the target direction. Otherwise the unit turns once
        // per interval, staggered by pp_j, by the row-33 step for the difference (offset 7).
        // Directions wrap at 8.
        if( misc_data[ misc_data_off[ 32 ] + un[ pp_j + 2323 ] * 3 + part ] <= 0 )
            un[ part * 101 + 404 + pp_j ] = un[ part * 101 + 707 + pp_j ];
        else if( ( canv.global_tick + pp_j ) % misc_data[ misc_data_off[ 32 ] + un[ pp_j + 2323 ] * 3 + part ] == 0 )
            un[ part * 101 + 404 + pp_j ] =
                (byte) ( ( un[ part * 101 + 404 + pp_j ] + misc_data[ misc_data_off[ 33 ] + 7 + un[ part * 101 + 707 + pp_j ] - un[ part * 101 + 404 + pp_j ] ] ) & 7 );

        // Types 0..5 with 1414 clear turn their body with this part.
        if( part > 0 && ( 0x403f & ( 1 << un[ pp_j + 2323 ] ) ) != 0 && un[ pp_j + 1414 ] == 0 && un[ pp_j + 2323 ] < 14 )
            un[ pp_j + 707 ] = un[ pp_j + 404 ] = un[ part * 101 + 404 + pp_j ];
    }

    void setSiegeMode( boolean forced )
    {
        // A forced siege makes the current tile the destination and drops the route.
        if( forced )
        {
            un[ pp_j + 1717 ] = un[ pp_j + 0 ];
            un[ pp_j + 1818 ] = un[ pp_j + 101 ];

            un[ pp_j + 1919 ] = 0;
            un[ pp_j + 4545 ] = 0;
        }

        un[ pp_j + 2020 ] = un[ pp_j + 2121 ] =
            un[ pp_j + 2222 ] = 0;

        un[ pp_j + 1111 ] = 0;
        un[ pp_j + 1515 ] = 0;
        un[ pp_j + 1414 ] = 0;

        un[ pp_j + 2828 ] &= 0xf8;
        un[ pp_j + 2929 ] |= 0x40;
        // 16447 is the same 0x403f type mask used elsewhere.
        if( ( 16447 >> un[ pp_j + 2323 ] & 1 ) == 0 )
            un[ pp_j + 707 ] = 0;
    }

    void generateShot( int x, int y, int dx, int dy, int un_obj, int un_subj,
        int f_type, byte obj_add_id, int f_height, int fire_index )
    {
        // a unit or building target must still be the same object the shot was aimed at
        if( un_obj <= 100 &&
        	obj_add_id != ( un_obj > 0 ? un[ un_obj + 3030 ] : un[ -un_obj + 5858 ] ) )
            return;

        // A negative fire_index appends at the tail. Otherwise the given slot is rewritten, and
        // the count and trace are left as they are.
        int fire_to = fire_index < 0 ? ( ( fire_from + fire_count ) % 400 ) : fire_index,
            gs_dx = (un_obj > 0 ? ( un_obj > 100 ? un[ un_subj + 1717 ] : un[ un_obj + 0 ] ) :
            un[ -un_obj + 5252 ]) - x,
            gs_dy = (un_obj > 0 ? ( un_obj > 100 ? un[ un_subj + 1818 ] : un[ un_obj + 101 ] ) :
            un[ -un_obj + 5353 ]) - y;


        // For types with bit 16 set, an adjacent target counts as two tiles away and the shooter's
        // own tile as two tiles to the side. This gives such shots at least two tiles of travel.
        if( ( 0x10000 & ( 1 << un[ un_subj + 2323 ] ) ) != 0 )
        {
            if( Math.abs( gs_dx ) <= 1 && Math.abs( gs_dy ) <= 1 )
            {
                gs_dx *= 2;
                gs_dy *= 2;
            }
            if( gs_dx == 0 && gs_dy == 0 ) gs_dx = 2;
        }



        // Table row 5 is 21 wide, so |gs_dx| and |gs_dy| must stay within 0..20.
        if( canv.PORT_DOUBLE_PAINT )
            fire_length[ fire_to ] = (byte)( misc_data[ misc_data_off[ 5 ] + Math.abs( gs_dy )*21 + Math.abs( gs_dx ) ]*2 / misc_data[ misc_data_off[ 38 ] + f_type ] );
        else
            fire_length[ fire_to ] = (byte)( misc_data[ misc_data_off[ 5 ] + Math.abs( gs_dy )*21 + Math.abs( gs_dx ) ] / misc_data[ misc_data_off[ 38 ] + f_type ] );


        // Offsets are in 1/30 tile horizontally and 1/20 tile vertically. For buildings, row 63
        // holds four entries: x base, y base, x modulus and y modulus. The modulus spreads hits
        // across the building by shot position and shooter, so it must not be zero.
        gs_dx = gs_dx*30 + ( un_obj > 0 ? (un_obj > 100 ? 0 : (int) un[ un_obj + 202 ] )
                : misc_data[ misc_data_off[ 63 ] + un[ -un_obj + 5656 ]*4 ] +
                ( x*7 + y*5 + un_subj*10 ) % misc_data[ misc_data_off[ 63 ] +
                un[ -un_obj + 5656 ]*4 + 2 ] ) - dx;
        gs_dy = gs_dy*20 + ( un_obj > 0 ? (un_obj > 100 ? 0 : (int) un[ un_obj + 303 ] )
                : misc_data[ misc_data_off[ 63 ] + un[ -un_obj + 5656 ]*4 + 1 ] +
                ( x*10 + y*7 + un_subj*5 ) % misc_data[ misc_data_off[ 63 ] +
                un[ -un_obj + 5656 ]*4 + 3 ] ) - dy;



        fire_orient[ fire_to ] =
            getFireOrient( gs_dx, gs_dy, misc_data[ misc_data_off[ 51 ] + misc_data[ misc_data_off[ 48 ] + f_type ]] );

        // The shot moves once per step and ends when fire_step exceeds fire_length, so length+1
        // moves cover the distance. Any remainder lost to integer division is not carried.
        fire_vel_x[ fire_to ] = (byte)( gs_dx / ( fire_length[ fire_to ] + 1 ) );
        fire_vel_y[ fire_to ] = (byte)( gs_dy / ( fire_length[ fire_to ] + 1 ) );

        if( f_type == 10 )
        {

            if( canv.PORT_DOUBLE_PAINT ) fire_length[ fire_to ] /= 2;

            // The divisor is even and clamped to 2..6. The velocity clamp keeps one step within a
            // single tile's offset range.
            fire_vel_x[ fire_to ] = (byte)putInConstraints(
                gs_dx / putInConstraints( ( fire_length[ fire_to ] + 1 ) & 0xfe, 2, 6 ), -15, 15 );
            fire_vel_y[ fire_to ] = (byte)putInConstraints(
                gs_dy / putInConstraints( ( fire_length[ fire_to ] + 1 ) & 0xfe, 2, 6 ), -10, 10 );
            fire_length[ fire_to ] = (byte)( canv.arr_i_short[ 6 ][ 59 ] - canv.arr_i_short[ 5 ][ 59 ] + 1 );
        }


        fire_obj[ fire_to ] = (byte)un_obj;
        fire_obj_add_id[ fire_to ] = obj_add_id;
        fire_subj[ fire_to ] = (byte)un_subj;
        if( misc_data[ misc_data_off[ 39 ] + f_type ] != 0 )
        {
            // The random offset is in s-(2s-1)..s with s from row 39, so velocity changes by
            // -s..s-1. For example, s=3 gives -3..2.
            fire_vel_x[ fire_to ] -= misc_data[ misc_data_off[ 39 ] + f_type ] -
                ( (rand_.nextInt() & (0xFFFF)) % (misc_data[ misc_data_off[ 39 ] + f_type ] * 2) );
            fire_vel_y[ fire_to ] -= misc_data[ misc_data_off[ 39 ] + f_type ] -
                ( (rand_.nextInt() & (0xFFFF)) % (misc_data[ misc_data_off[ 39 ] + f_type ] * 2) );
        }

        fire_x[ fire_to ] = (byte)x;
        fire_y[ fire_to ] = (byte)y;
        fire_dx[ fire_to ] = (byte)dx;
        fire_dy[ fire_to ] = (byte)dy;
        fire_type[ fire_to ] = (byte)f_type;
        fire_height[ fire_to ] = (byte)f_height;
        fire_step[ fire_to ] = 0;

        if( fire_index < 0 )
        {

            if( misc_data[ misc_data_off[ 48 ] + f_type ] == 2 )
            {
                for( int gs_i = 0; gs_i < 4; gs_i++ )
                {
                    // The four-entry trace is cleared only for newly appended shots.
                    fire_trace[ 0 ][ gs_i ][ fire_to ] = fire_trace[ 1 ][ gs_i ][ fire_to ] = 0;
                }
            }

            // The ring holds at most 400 shots. When it is full, the newest shot has just
            // overwritten the oldest slot (fire_from), so the head moves past it. For example,
            // from 5 and count 400 become from 6 and count 400.
            fire_count ++;
            if( fire_count > 400 )
            {
                fire_count = 400;
                fire_from = (fire_from + 1)%400;
            }
        }

        if( x >= scr_x && y >= scr_y &&
            x < scr_x + 16 && y < scr_y + scr_h_curr )
        {
            byte shotSound = iphone_shot_sound[ f_type ];
        }
    }


    /**
     * This returns a direction in 0..2*cycle-1, where cycle = 16 >> fire_divide. The slope is
     * scaled by 1000 and compared against mish_data thresholds. dx >= 0 uses the first half and dx
     * < 0 the second.
     */
    byte getFireOrient( int gs_dx, int gs_dy, byte fire_divide )
    {
        int gs_tan;
        if( gs_dx != 0 ) gs_tan = gs_dy * 1000 / gs_dx;
        else gs_tan = gs_dy * 10000;
        int f_orient = 0, cycle = 16 >> fire_divide;

        if( gs_dx >= 0 )
            while( f_orient < cycle &&
                gs_tan > mish_data[ mish_data_off[ fire_divide + 0 ] +
                f_orient ] ) f_orient++;
        else
        {
            f_orient = cycle;
            while( f_orient < (cycle << 1 ) &&
                gs_tan > mish_data[ mish_data_off[ fire_divide + 0 ]
                 + f_orient - cycle] ) f_orient++;
        }

        // The mask wraps 2*cycle, which is reachable in the dx < 0 branch, back to 0.
        return (byte)( f_orient & ( ( cycle << 1 ) - 1 ) );
    }


    void processShots( boolean first_time )
    {
        // only shots finished at the head of the ring buffer are released
        boolean first_set = true;
        k = 0;

        for( i = 0; i < fire_count; i++ )
        {
            j = ( fire_from + i ) % 400;
            if( fire_obj[ j ] != 0 )
            {
                if( fire_type[j] != 10 || first_time )
                    fire_step[ j ]++;

                // Type 10 advances only on first_time calls, and it moves only through its first
                // six steps.
                if( fire_type[j] != 10 || fire_step[ j ] <= 6 && first_time )
                {
                    fire_dx[ j ] += fire_vel_x[ j ];
                    fire_dy[ j ] += fire_vel_y[ j ];


                    if( misc_data[ misc_data_off[ 48 ] + fire_type[j] ] == 2 )
                    {
                        // This shifts the trace history one place, and the newest entry is the
                        // reversed velocity.
                        for( int gs_i = 3; gs_i > 0; gs_i-- )
                        {
                            fire_trace[ 0 ][ gs_i ][ j ] =
                                fire_trace[ 0 ][ gs_i - 1 ][ j ];
                            fire_trace[ 1 ][ gs_i ][ j ] =
                                fire_trace[ 1 ][ gs_i - 1 ][ j ];
                        }

                        fire_trace[ 0 ][ 0 ][ j ] = (byte)( -fire_vel_x[j] );
                        fire_trace[ 1 ][ 0 ][ j ] = (byte)( -fire_vel_y[j] );
                    }

                    if( misc_data[ misc_data_off[ 39 ] + fire_type[j] ] != 0 )
                    {
                        fire_dx[ j ] += (rand_.nextInt() & 0x1);
                        fire_dy[ j ] += (rand_.nextInt() & 0x1);
                    }

                    // carry the sub-tile offset over into whole tiles
                    step_x = (fire_dx[j] + 3000 + 15 ) / 30 - 100;
                    // Adding 3000 or 2000 keeps the dividend positive, so the division floors and
                    // the offset rounds to the nearest tile. For example, fire_dx 16 gives step 1
                    // and a new fire_dx of -14. The offset stays within -15..14 horizontally and
                    // -10..9 vertically.
                    step_y = (fire_dy[j] + 2000 + 10 ) / 20 - 100;
                    fire_x[j] += step_x;
                    fire_y[j] += step_y;
                    fire_dx[j] -= step_x * 30;
                    fire_dy[j] -= step_y * 20;
                }

                int _x = fire_x[j],
                    _y = fire_y[j];

                if( _x >= 0 && _y >= 0 &&
                    _x < map_w && _y < map_h )
                {
                    // Type 10 strikes on steps 2, 4 and 6, and only tiles not held by an own_clan
                    // unit. Map values 1..100 are units, with clan (v-1)/50.
                    if( fire_type[j] == 10 && first_time && fire_step[j] <= 6 && ( fire_step[j] & 1 ) == 0 &&
                        ( map_dynamic[ _y ][ _x ] < 1 || map_dynamic[ _y ][ _x ] > 100 ||
                        ( map_dynamic[ _y ][ _x ] - 1 ) / 50 != canv.own_clan ) )
                    {
                        // Unit types in mask 0x403f take the unit's own stored value at 1616
                        // instead of armour-scaled damage.
                        if( map_dynamic[ _y ][ _x ] >= 1 && map_dynamic[ _y ][ _x ] <= 100 &&
                            ( 1 << un[ map_dynamic[ _y ][ _x ] + 2323 ] & 0x403f ) != 0 )
                        {

                            generateShotImpact(
                                map_dynamic[ _y ][ _x ],
                                fire_subj[j], fire_type[j], un[ map_dynamic[ _y ][ _x ] + 1616 ],
                                _x, _y );
                        }
                        else if( ( map_dynamic[ _y ][ _x ] >= 1 && map_dynamic[ _y ][ _x ] <= 100 ) ||
                            ( -map_dynamic[ _y ][ _x ] >= 1 && -map_dynamic[ _y ][ _x ] <= 100 ) ||
                            ( map_dynamic[ _y ][ _x ] >= 1001 && map_dynamic[ _y ][ _x ] <= 1200 ) )
                        {
                            byte thickness;

                            if( map_dynamic[ _y ][ _x ] > 100 )
                                thickness = 0;
                            else if( map_dynamic[ _y ][ _x ] > 0 )
                                thickness = un_data[2][ un[ map_dynamic[ _y ][ _x ] + 2323 ] ];
                            else
                                thickness = bu_armor[ (-map_dynamic[ _y ][ _x ] - 1) / 50 ];

                            // Damage is the smaller of the proportional and flat armour
                            // reductions, but never below 1. For example, with base 20 and
                            // thickness 3 this is min(14, 17) = 14.
                            generateShotImpact(
                                map_dynamic[ _y ][ _x ],
                                fire_subj[j], fire_type[j],
                                Math.max( Math.min(
                                    fire_data[0][ fire_type[j] ] * ( 10 - thickness ) / 10,
                                    fire_data[0][ fire_type[j] ] - thickness ), 1 ),
                                _x, _y );
                        }
                    }

                    if( fire_step[j] > fire_length[j] )
                    {
                        if( first_set )
                            k ++;

                        processShots1();
                    }
                    else
                        first_set = false;
                }
                else
                {
                    if( first_set )
                        k ++;

                    // Shots leaving the map vanish without an impact or boom.
                    fire_obj[ j ] = 0;
                }
            }
            else
            {
                if( first_set )
                    k ++;
            }
        }

        // Only the run of empty or finished slots at the head is released. A finished slot behind
        // a live shot keeps its place, with fire_obj 0, until the head reaches it.
        fire_from = ( fire_from + k ) % 400;
        fire_count -= k;
    }

    /**
     * This works on slot j as left by processShots. It always frees the slot at the end.
     */
    void processShots1()
    {
        if( fire_type[j] != 10 )
        {
            int b_type;
            // b_type 1 is a miss: the target unit is dead, or the shot ended beyond that unit
            // type's tolerance in sub-tile units. b_type 2 covers buildings and unit types in mask
            // 0x403f.
            if( misc_data[ misc_data_off[ 47 ] + fire_type[j] ] == 0 &&
                fire_obj[j] > 0 && fire_obj[j] <= 100 &&
                ( un[ fire_obj[j] + 1616 ] <= 0 ||
                Math.abs( (un[ fire_obj[j] + 0 ] - fire_x[j])*30 +
                un[ fire_obj[j] + 202 ] - fire_dx[j]) >
                misc_data[ misc_data_off[ 56 ] + un[ fire_obj[j] + 2323 ]*2 ] ||
                Math.abs( (un[ fire_obj[j] + 101 ] - fire_y[j])*20 +
                un[ fire_obj[j] + 303 ] - fire_dy[j]) >
                misc_data[ misc_data_off[ 56 ] + un[ fire_obj[j] + 2323 ]*2 + 1 ] ) )
            {
                b_type = 1;
            } else if( fire_obj[j] >= 0 && fire_obj[j] <= 100 &&
                ( fire_obj[j] <= 0 || ( 1 << un[ fire_obj[j] + 2323 ] & 0x403f ) != 0 ) )
                b_type = 2;
            else
                b_type = 0;

            // The boom is random within [start, next start) of the anim_booms entry, so that range
            // must not be empty.
            int shot_boom = anim_booms[ fire_boom[ fire_type[j]*3 + b_type ] ] +
                ( rand_.nextInt() & 0xffff ) % ( anim_booms[ fire_boom[ fire_type[j]*3 + b_type ] + 1 ] -
                anim_booms[ fire_boom[ fire_type[j]*3 + b_type ] ] );

            if( misc_data[ misc_data_off[ 47 ] + fire_type[j] ] != 0 )
            {
                if( map_dynamic[ fire_y[j] ][ fire_x[j] ] >= 0 &&
                    ( map_dynamic[ fire_y[j] ][ fire_x[j] ] < 124 || map_dynamic[ fire_y[j] ][ fire_x[j] ] == 127 ) )
                    setFunnelWide( fire_x[j], fire_y[j] );

                // splash damage on the impact tile and its neighbours
                for( int ps_y = Math.max( fire_y[j] - 1, 0 );
                    ps_y <= Math.min( fire_y[j] + 1, map_h - 1 ); ps_y++ )
                    for( int ps_x = Math.max( fire_x[j] - 1, 0 );
                        ps_x <= Math.min( fire_x[j] + 1, map_w - 1 ); ps_x++ )
                    {
                        if( !(map_dynamic[ ps_y ][ ps_x ] >= 1 &&
                            map_dynamic[ ps_y ][ ps_x ] <= 100 ||
                            ( -map_dynamic[ ps_y ][ ps_x ] >= 1 &&
                            -map_dynamic[ ps_y ][ ps_x ] <= 100 ) ||
                            ( map_dynamic[ ps_y ][ ps_x ] >= 1001 &&
                            map_dynamic[ ps_y ][ ps_x ] <= 1200 ) ) )
                            continue;

                        int thickness;

                        if( map_dynamic[ ps_y ][ ps_x ] > 100 )
                            thickness = 0;
                        else if( map_dynamic[ ps_y ][ ps_x ] > 0 )
                            thickness = un_data[2][ un[ map_dynamic[ ps_y ][ ps_x ] + 2323 ] ];
                        else
                            thickness = bu_armor[ (-map_dynamic[ ps_y ][ ps_x ] - 1) / 50 ];


                        // The centre tile takes the full hit (12/12), and neighbours take row 47's
                        // value divided by 12. For example, 16 with factor 6 gives 8, with a
                        // minimum of 1.
                        generateShotImpact(
                            map_dynamic[ ps_y ][ ps_x ],
                            fire_subj[j], fire_type[j],
                            Math.max( Math.min(
                            fire_data[0][ fire_type[j] ] * ( 10 - thickness ) / 10,
                            fire_data[0][ fire_type[j] ] - thickness ) *
                            ( ps_x == fire_x[j] && ps_y == fire_y[j] ? (byte) 12 : misc_data[ misc_data_off[ 47 ] + fire_type[j] ] ) / 12,
                            1 ), ps_x, ps_y );
                    }


                // Tiles 121..123 blow up with explosion 0..2, and then the tile is cleared so it
                // fires only once.
                if( map_dynamic[ fire_y[j] ][ fire_x[j] ] >= 121 &&
                    map_dynamic[ fire_y[j] ][ fire_x[j] ] <= 123 )
                {
                    explosion = map_dynamic[ fire_y[j] ][ fire_x[j] ] - 121;
                    explode( fire_x[j], fire_y[j] );
                    map_dynamic[ fire_y[j] ][ fire_x[j] ] = 0;
                }

                setBoom( fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], shot_boom );

            }
            else if( fire_obj[j] > 100 ||
            	fire_obj_add_id[j] == ( fire_obj[j] > 0 ? un[ fire_obj[j] + 3030 ] : un[ -fire_obj[j] + 5858 ] ) )
            {
                // Booms 45..50 are drawn at the target unit's position, not where the shot
                // stopped.
                if( shot_boom >= 45 && shot_boom < 51 )
                    setBoom( un[ fire_obj[j] + 0 ],
                        un[ fire_obj[j] + 101 ],
                        un[ fire_obj[j] + 202 ],
                        un[ fire_obj[j] + 303 ], shot_boom );
                else
                    setBoom( fire_x[j], fire_y[j], fire_dx[j], fire_dy[j], shot_boom );

                int thickness;
                if( fire_obj[j] > 100 )
                    thickness = 0;
                else if( fire_obj[j] > 0 )
                    thickness = un_data[2][ un[ fire_obj[j] + 2323 ] ];
                else
                    thickness = bu_armor[ (-fire_obj[j] - 1) / 50 ];

                generateShotImpact( fire_obj[j], fire_subj[j],
                    fire_type[j],
                    Math.max( Math.min(
                    fire_data[0][ fire_type[j] ] * ( 10 - thickness ) / 10, fire_data[0][ fire_type[j] ] -
                    thickness ), 1 ), fire_x[j], fire_y[j] );

            }
        }

        fire_obj[j] = 0;
    }

}
