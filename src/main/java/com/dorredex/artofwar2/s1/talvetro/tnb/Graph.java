/*
 * Holds only static constants and one color table, with no methods and no instance state, for the
 * rest of the package to use as numeric IDs. The values fall into families: parameter slot indices
 * (the *_I_* names), two sets of unit state codes (UN_ and U_), image, sprite, element and
 * animation IDs, mission and AI configuration numbers, object types, color indices, and size
 * limits such as SPR_COUNT and ANIM_COUNT. Many values are built from others by addition or by
 * block * 8 + offset arithmetic, so editing one constant can shift every constant derived from it.
 * The primitive ones are compile-time constants, so classes that read them copy the value when
 * compiled and must be recompiled after a change.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

/**
 * Has only static members, so no state is tied to an instance.
 */
public class Graph
{
    /**
     * The sum 18 + 26 = 44 equals the number of distinct parameter index values declared below,
     * which together cover 0 through 43 with each value used exactly once.
     */
    static final byte PARAM_SHORT_COUNT = 18;
    static final byte PARAM_BYTE_COUNT  = 26;

    /**
     * Two byte markers with the values 0 and 1.
     */
    public final static byte empty = (byte)0;
    public final static byte point = (byte)1;

    /**
     * Parameter slot indices: each *_I_* constant names a position, and no value repeats across
     * all 44 of them. A new index therefore needs a free number (44 is the next unused one), or it
     * will alias an existing slot.
     */
    public final static byte Unit_index_I_ID         = 36;
    public final static byte Unit_index_I_X          = 10;
    public final static byte Unit_index_I_Y          = 11;
    public final static byte Unit_index_I_H          = 13;
    public final static byte Unit_index_I_TYPE       = 12;
    public final static byte Unit_script_I_ORIENT_COUNT = 14;
    public final static byte Unit_script_index_I_X      = 15;
    /**
     * Derived as 15 + 1 = 16, so it always sits right after Unit_script_index_I_X; moving that
     * constant moves this one too, and 16 must stay clear of the other indices.
     */
    public final static byte Unit_script_index_I_Y      = (Unit_script_index_I_X + 1);
    public final static byte Unit_script_index_I_TYPE   = 17;
    public final static byte Unit_script_index_I_ID = 39;
    public final static byte Unit_script_I_X = 37;
    public final static byte Unit_script_I_Y = 38;

    public final static byte Object_index_I_X             = 43;
    public final static byte Object_index_I_Y             = 20;
    public final static byte Object_index_I_W             = 21;
    public final static byte Object_index_I_H          = 22;
    public final static byte Object_index_I_TYPE          = 23;
    /**
     * Computes to 23 + 1 = 24, tied to Object_index_I_TYPE in the same way, just below
     * Object_index_I_SLOT at 25.
     */
    public final static byte Object_index_I_LAYER_TYPE    = (Object_index_I_TYPE + 1);
    public final static byte Object_index_I_SLOT          = 25;
    public final static byte Object_index_I_ID            = 42;

    public final static byte Sprite_index_I_TYPE         = 6;
    public final static byte Sprite_index_I_ID           = 28;
    public final static byte Sprite_index_I_X            = 29;
    /**
     * Computes to 29 + 1 = 30, right after Sprite_index_I_X and before Animation_I_X at 31.
     */
    public final static byte Sprite_index_I_Y            = (Sprite_index_I_X + 1);

    public final static byte Animation_index_I_TYPE      = 9;
    public final static byte Animation_index_I_X         = 7;
    /**
     * Computes to 7 + 1 = 8, which leaves Animation_index_I_TYPE at 9 directly after it.
     */
    public final static byte Animation_index_I_Y         = (Animation_index_I_X + 1);
    public final static byte Animation_I_X               = 31;
    public final static byte Animation_I_Y               = 32;
    public final static byte Animation_index_I_ID        = 33;


    /**
     * Element indices take the lowest slots, 0 through 5, in one unbroken run.
     */
    public final static byte Element_I_ID = 0;
    public final static byte Element_I_X  = 1;
    public final static byte Element_I_Y  = 2;
    public final static byte Element_I_W  = 3;
    public final static byte Element_I_H  = 4;
    public final static byte Element_I_TYPE = 5;

    public final static byte Unit_I_X = 34;
    public final static byte Unit_I_Y = 35;

    public final static byte Object_I_X = 40;
    public final static byte Object_I_Y = 41;
    public final static byte Object_I_W = 18;
    public final static byte Object_I_H = 19;

    /**
     * Taken from PARAM_BYTE_COUNT, so this is 26 and Sprite_I_Y is 27. Changing PARAM_BYTE_COUNT
     * moves both and can make them collide with neighbours such as Object_index_I_SLOT (25) or
     * Sprite_index_I_ID (28).
     */
    public final static byte Sprite_I_X  = PARAM_BYTE_COUNT;
    public final static byte Sprite_I_Y  = PARAM_BYTE_COUNT+1;

    /**
     * Unit state codes built as block * 8 + offset; for example, TORRENT_SIEGE_ON is 8 * 8 + 0 =
     * 64 and TORRENT_SIEGE_STOP is 64 + 2 = 66. A byte holds at most 127, so each entry whose
     * value passes that is declared short. The first is UN_C1_RIFLE_MOVE at 16 * 8 + 6 = 134,
     * which a (byte) cast would turn into 134 - 256 = -122.
     */
    public final static byte UN_C1_FORTRESS_MOVE           = (byte)(0 * 8);
    public final static byte UN_C1_FORTRESS_STOP           = (byte)(1 * 8);
    public final static byte UN_C1_HAMMER_MOVE             = (byte)(2 * 8);
    public final static byte UN_C1_HAMMER_STOP             = (byte)(3 * 8);
    public final static byte UN_C1_ZEUS_MOVE               = (byte)(4 * 8);
    public final static byte UN_C1_ZEUS_STOP               = (byte)(5 * 8);
    public final static byte UN_C1_TORRENT_MOVE            = (byte)(6 * 8);
    public final static byte UN_C1_TORRENT_STOP            = (byte)(7 * 8);
    public final static byte UN_C1_TORRENT_SIEGE_ON        = (byte)(8 * 8 + 0);
    public final static byte UN_C1_TORRENT_SIEGE_OFF       = (byte)(8 * 8 + 1);
    public final static byte UN_C1_TORRENT_SIEGE_STOP      = (byte)(8 * 8 + 2);
    /**
     * From here the C1 codes are short values: RIFLE_MOVE, RIFLE_STOP and RIFLE_SIT come out as
     * 134, 142 and 150.
     */
    public final static short UN_C1_RIFLE_MOVE             = (short)(16 * 8 + 6);
    public final static short UN_C1_RIFLE_STOP             = (short)(17 * 8 + 6);
    public final static short UN_C1_RIFLE_SIT              = (short)(18 * 8 + 6);
    /**
     * The die codes are plain literals rather than block arithmetic. The values 231 to 262 sit
     * just above the computed codes, whose highest here is SNIPER_SIEGE_STOP at 28 * 8 + 6 = 230.
     */
    public final static short UN_C1_RIFLE_DIE              = 231;
    public final static short UN_C1_RIFLE_DIE_TANK         = 247;
    public final static short UN_C1_RIFLE_DIE_BOOM         = 249;
    public final static short UN_C1_RIFLE_DIE_FIRE         = 259;
    public final static short UN_C1_RIFLE_DIE_END          = 262;
    /**
     * Sniper codes come out as 198, 206, 214, 222 and 230. In value they follow the bomber and
     * flame codes below (158 to 190), though they are declared first.
     */
    public final static short UN_C1_SNIPER_MOVE            = (short)(24 * 8 + 6);
    public final static short UN_C1_SNIPER_STOP            = (short)(25 * 8 + 6);
    public final static short UN_C1_SNIPER_SIEGE_ON        = (short)(26 * 8 + 6);
    public final static short UN_C1_SNIPER_SIEGE_OFF       = (short)(27 * 8 + 6);
    public final static short UN_C1_SNIPER_SIEGE_STOP      = (short)(28 * 8 + 6);
    /**
     * Bomber codes are 158, 166 and 174, and the flame codes that follow are 182 and 190, filling
     * the blocks between RIFLE_SIT (150) and the sniper codes.
     */
    public final static short UN_C1_BOMBER_MOVE            = (short)(19 * 8 + 6);
    public final static short UN_C1_BOMBER_STOP            = (short)(20 * 8 + 6);
    public final static short UN_C1_BOMBER_SIT             = (short)(21 * 8 + 6);
    public final static short UN_C1_FLAME_MOVE             = (short)(22 * 8 + 6);
    public final static short UN_C1_FLAME_STOP             = (short)(23 * 8 + 6);

    /**
     * C2 codes share one numbering with the C1 codes above and fill offsets 3 to 6 of blocks that
     * the C1 bytes leave free. KOYOT_MOVE is 8 * 8 + 3 = 67, just after TORRENT_SIEGE_STOP at 66,
     * and none of the eleven C2 values repeats a C1 value.
     */
    public final static byte UN_C2_KOYOT_MOVE              = (byte)(8 * 8 + 3);
    public final static byte UN_C2_KOYOT_STOP              = (byte)(9 * 8 + 3);
    public final static byte UN_C2_RHINO_MOVE              = (byte)(12 * 8 + 3);
    public final static byte UN_C2_RHINO_SIEGE_ON          = (byte)(14 * 8 + 3);
    public final static byte UN_C2_RHINO_SIEGE_OFF         = (byte)(14 * 8 + 4);
    public final static byte UN_C2_RHINO_SIEGE_STOP        = (byte)(14 * 8 + 5);
    /**
     * Written as 12 * 8 + 3 + 8 = 107, one block after RHINO_MOVE (99) and below the siege codes
     * 115 to 117.
     */
    public final static byte UN_C2_RHINO_STOP              = (byte)(12 * 8 + 3 + 8);
    public final static byte UN_C2_ARMADILO_MOVE           = (byte)(10 * 8 + 3);
    public final static byte UN_C2_ARMADILO_STOP           = (byte)(11 * 8 + 3);
    /**
     * PORCUPINE_STOP is 15 * 8 + 6 = 126, one below the byte maximum of 127; any larger C2 code
     * would have to be a short.
     */
    public final static byte UN_C2_PORCUPINE_MOVE          = (byte)(14 * 8 + 6);
    public final static byte UN_C2_PORCUPINE_STOP          = (byte)(15 * 8 + 6);

    /**
     * A second family of unit codes, again block * 8 + offset, but with its own numbering that
     * overlaps the UN_ codes. For example, U_C1_HAMMER_MOVE is 8, the same as UN_C1_FORTRESS_STOP,
     * so a value alone does not show which family it came from.
     */
    public final static byte U_C1_FORTRESS_MOVE            = (byte)(0 * 8);
    public final static byte U_C1_HAMMER_MOVE              = (byte)(1 * 8);
    public final static byte U_C1_ZEUS_MOVE                = (byte)(2 * 8);
    public final static byte U_C1_TORRENT_MOVE             = (byte)(3 * 8);
    public final static byte U_C1_TORRENT_SIEGE            = (byte)(4 * 8);
    /**
     * RIFLE_MOVE is 9 * 8 + 2 = 74 and RIFLE_SIT is 12 * 8 + 2 = 98; both still fit a byte.
     */
    public final static byte U_C1_RIFLE_MOVE               = (byte)(9 * 8 + 2);
    public final static byte U_C1_RIFLE_SIT                = (byte)(12 * 8 + 2);
    /**
     * Rifle death codes run from 195 to 388 with uneven gaps, such as DIE_1 = 24 * 8 + 3 = 195 and
     * DIE_2 = 25 * 8 + 5 = 205, so all of them are short.
     */
    public final static short U_C1_RIFLE_DIE_1             = (short)(24 * 8 + 3);
    public final static short U_C1_RIFLE_DIE_2             = (short)(25 * 8 + 5);
    public final static short U_C1_RIFLE_DIE_3             = (short)(26 * 8 + 0);
    public final static short U_C1_RIFLE_DIE_4             = (short)(27 * 8 + 4);
    public final static short U_C1_RIFLE_DIE_5             = (short)(29 * 8 + 4);
    public final static short U_C1_RIFLE_DIE_6             = (short)(31 * 8 + 2);
    public final static short U_C1_RIFLE_DIE_TANK_1        = (short)(32 * 8 + 4);
    public final static short U_C1_RIFLE_DIE_TANK_2        = (short)(33 * 8 + 7);
    public final static short U_C1_RIFLE_DIE_BOOM_1        = (short)(35 * 8 + 3);
    public final static short U_C1_RIFLE_DIE_BOOM_2        = (short)(37 * 8 + 1);
    public final static short U_C1_RIFLE_DIE_BOOM_3        = (short)(39 * 8 + 5);
    public final static short U_C1_RIFLE_DIE_BOOM_4        = (short)(41 * 8 + 5);
    public final static short U_C1_RIFLE_DIE_BOOM_5        = (short)(43 * 8 + 3);
    public final static short U_C1_RIFLE_DIE_FIRE_1        = (short)(44 * 8 + 6);
    public final static short U_C1_RIFLE_DIE_FIRE_2        = (short)(46 * 8 + 4);
    public final static short U_C1_RIFLE_DIE_FIRE_3        = (short)(48 * 8 + 4);
    /**
     * Sniper codes are 162, 186 and 194. Together with the bomber and flame codes (106, 130, 138),
     * they fill the gap between RIFLE_SIT (98) and RIFLE_DIE_1 (195).
     */
    public final static short U_C1_SNIPER_MOVE             = (short)(20 * 8 + 2);
    public final static short U_C1_SNIPER_SIEGE_ON   		= (short)(23 * 8 + 2);
    public final static short U_C1_SNIPER_SIEGE         	= (short)(24 * 8 + 2);
    /**
     * BOMBER_MOVE is 13 * 8 + 2 = 106 and fits a byte, while BOMBER_SIT at 16 * 8 + 2 = 130 does
     * not, which is why the two differ in type.
     */
    public final static byte U_C1_BOMBER_MOVE              = (byte)(13 * 8 + 2);
    public final static short U_C1_BOMBER_SIT              = (short)(16 * 8 + 2);
    public final static short U_C1_FLAME_MOVE              = (short)(17 * 8 + 2);

    /**
     * C2 codes 38, 46, 54, 62 and 66 lie between U_C1_TORRENT_SIEGE (32) and U_C1_RIFLE_MOVE (74),
     * so they repeat no U_C1 value.
     */
    public final static byte U_C2_KOYOT_MOVE               = (byte)(4 * 8 + 6);
    public final static byte U_C2_RHINO_MOVE               = (byte)(6 * 8 + 6);
    public final static byte U_C2_RHINO_SIEGE              = (byte)(7 * 8 + 6);
    public final static byte U_C2_ARMADILO_MOVE            = (byte)(5 * 8 + 6);
    public final static byte U_C2_PORCUPINE_MOVE           = (byte)(8 * 8 + 2);

    /**
     * Image IDs declared here (7, 8, 16, 19, 31 to 34 and 38) all stay below IMG_COUNT (43).
     */
    public final static byte IMG_RIFLE         = 8;

    /**
     * The four map images take the consecutive IDs 31 to 34, declared in reverse order.
     */
    public final static byte IMG_MAP_4         = 34;
    public final static byte IMG_MAP_3         = 33;
    public final static byte IMG_MAP_2         = 32;
    public final static byte IMG_MAP_1         = 31;

    public static final byte IMG_PERU         = 38;

    final static int MAP_FULL_LEN = 1000;

    /**
     * Element kind codes occupy one consecutive block, 43 to 47.
     */
    final static byte ELEMENT_LINE = 43;
    final static byte ELEMENT_RECT = 44;
    final static byte ELEMENT_FILLRECT = 45;
    final static byte ELEMENT_FILLRECT_x4 = 46;
    final static byte ELEMENT_ARC = 47;

    final static int BU_OBJ_IN_COUNT = 0;

    final static byte IMG_COUNT = 43;
    /**
     * SLOTS_SCR_COUNT is twice SLOTS_COUNT: 200 against 100.
     */
    final static int SLOTS_COUNT = 100;
    final static int SLOTS_SCR_COUNT = 200;

    /**
     * Fixed animation IDs from 269 to 299. They sit above both the computed ANIM_ chain further
     * down, which ends at 249, and the literal cursor, marker and corner IDs from 250 to 265. They
     * sit below ANIM_SELECTION_MENU (306), the highest animation ID here.
     */
    public final static short ANIM_NO_ENERGY            = 269;
    public final static short ANIM_PANEL_OPEN           = 270;
    public final static short ANIM_PANEL_CLOSE          = 271;

    public final static short ANIM_RED_BOTTOM_480       = 272;
    public final static short ANIM_RED_TOP_UNITS_480    = 273;
    public final static short ANIM_RED_TOP_RES_480      = 274;
    public final static short ANIM_RED_RADAR_480        = 275;

    public final static short ANIM_LIGHT_TOP_UNITS_480  = 276;
    public final static short ANIM_LIGHT_TOP_RES_480    = 277;

    public final static short ANIM_LSK_OK               = 278;
    public final static short ANIM_LSK_CANCEL           = 279;

    public final static short ANIM_ARROWS               = 280;

    public final static short ANIM_RADAR_ALERT          = 286;

    /**
     * ANIM_FACE_CLOSE (287) and ANIM_FACE_OPEN (291) leave 288 to 290 without a name, as 281 to
     * 285 are after ANIM_ARROWS (280).
     */
    public final static short ANIM_FACE_CLOSE              = 287;
    public final static short ANIM_FACE_OPEN               = 291;

    public final static short ANIM_MAP_MISSION          = 299;

    /**
     * Declared out of numeric order: ANIM_PERU is 295, one below ANIM_MAP_TRANS at 296.
     */
    public final static short ANIM_MAP_TRANS            = 296;
    public final static short ANIM_PERU                 = 295;

    public final static byte IMG_SHADOW        = 19;
    public final static byte IMG_BOOM_SMOKE    = 16;
    public final static byte IMG_UPG           = 7;

    public final static byte LOC_JUNGLE        = 0;
    public final static byte LOC_ROCKS         = 1;

    /**
     * Mission configuration numbers run from 0 to 21 with no gap; 0 to 6 carry CAMPAIGN names and
     * 7 to 21 carry CUSTOM names.
     */
    public static final byte MIS_CONF_CAMPAIGN_0   = 0;
    public static final byte MIS_CONF_CAMPAIGN_1   = 1;
    public static final byte MIS_CONF_CAMPAIGN_2   = 2;
    public static final byte MIS_CONF_CAMPAIGN_3   = 3;
    public static final byte MIS_CONF_CAMPAIGN_4   = 4;
    public static final byte MIS_CONF_CAMPAIGN_5   = 5;
    public static final byte MIS_CONF_CAMPAIGN_6   = 6;
    public static final byte MIS_CONF_CUSTOM_7     = 7;
    public static final byte MIS_CONF_CUSTOM_8     = 8;
    public static final byte MIS_CONF_CUSTOM_9     = 9;
    public static final byte MIS_CONF_CUSTOM_10    = 10;
    public static final byte MIS_CONF_CUSTOM_11    = 11;
    public static final byte MIS_CONF_CUSTOM_12    = 12;
    public static final byte MIS_CONF_CUSTOM_13    = 13;
    public static final byte MIS_CONF_CUSTOM_14    = 14;
    public static final byte MIS_CONF_CUSTOM_15    = 15;
    public static final byte MIS_CONF_CUSTOM_16    = 16;
    public static final byte MIS_CONF_CUSTOM_17    = 17;
    public static final byte MIS_CONF_CUSTOM_18    = 18;
    public static final byte MIS_CONF_CUSTOM_19    = 19;
    public static final byte MIS_CONF_CUSTOM_20    = 20;
    public static final byte MIS_CONF_CUSTOM_21    = 21;

    /**
     * AI configuration numbers match the mission ones value for value, from 0 to 21, though the
     * names for 14 and 19 differ from their MIS_CONF partners.
     */
    public static final byte GAI_CONF_CAMPAIGN_0   = 0;
    public static final byte GAI_CONF_CAMPAIGN_1   = 1;
    public static final byte GAI_CONF_CAMPAIGN_2   = 2;
    public static final byte GAI_CONF_CAMPAIGN_3   = 3;
    public static final byte GAI_CONF_CAMPAIGN_4   = 4;
    public static final byte GAI_CONF_CAMPAIGN_5   = 5;
    public static final byte GAI_CONF_CAMPAIGN_6   = 6;
    public static final byte GAI_CONF_CUSTOM_7     = 7;
    public static final byte GAI_CONF_CUSTOM_8     = 8;
    public static final byte GAI_CONF_CUSTOM_9     = 9;
    public static final byte GAI_CONF_CUSTOM_10    = 10;
    public static final byte GAI_CONF_CUSTOM_11    = 11;
    public static final byte GAI_CONF_CUSTOM_12    = 12;
    public static final byte GAI_CONF_CUSTOM_13    = 13;
    public static final byte GAI_CONF_CUSTOM_14_TEMP    = 14;
    public static final byte GAI_CONF_CUSTOM_15    = 15;
    public static final byte GAI_CONF_CUSTOM_16    = 16;
    public static final byte GAI_CONF_CUSTOM_17    = 17;
    public static final byte GAI_CONF_CUSTOM_18    = 18;
    public static final byte GAI_CONF_CAMPAIGN_19  = 19;
    public static final byte GAI_CONF_CUSTOM_20    = 20;
    public static final byte GAI_CONF_CUSTOM_21    = 21;

    /**
     * Object type IDs: the C1 names use 0 to 7 plus 15 and 20, and the C2 names use 8 to 14 plus
     * 25, so the two groups share no ID.
     */
    public final static byte OBJ_C1_CC            	= 0;
    public final static byte OBJ_C1_POWERPLANT      = 1;
    public final static byte OBJ_C1_BARRACKS         = 2;
    public final static byte OBJ_C1_FACTORY         = 3;
    public final static byte OBJ_C1_LABS            = 4;
    public final static byte OBJ_C1_BUNKER         = 5;
    public final static byte OBJ_C1_RADAR         = 6;
    public final static byte OBJ_C1_TOWER         = 7;
    public final static byte OBJ_C1_WALL1         = 15;
    public final static byte OBJ_C1_WALL2         = 20;

    public final static byte OBJ_C2_CC           = 8;
    public final static byte OBJ_C2_POWERPLANT         = 9;
    public final static byte OBJ_C2_BARRACKS         = 10;
    public final static byte OBJ_C2_FACTORY         = 11;
    public final static byte OBJ_C2_LABS         = 12;
    public final static byte OBJ_C2_BUNKER         = 13;
    public final static byte OBJ_C2_TOWER         = 14;
    public final static byte OBJ_C2_WALL1         = 25;

    /**
     * Terrain object IDs 30, 83 and 87 repeat none of the C1 or C2 values above.
     */
    public final static byte OBJ_JUNGLE            = 30;
    public final static byte OBJ_ROCK            = 87;
    public final static byte OBJ_MOUNTAIN            = 83;

    /**
     * Positions into COLOR below: COL_BLACK through COL_RED are 0 to 4, one for each array entry.
     */
    public final static byte COL_BLACK            	= 0;
    public final static byte COL_PANEL_BACK        = 1;
    public final static byte COL_BLUE_1            = 2;
    public final static byte COL_BLUE_2            = 3;
    public final static byte COL_RED            	= 4;

    /**
     * Five int entries, read by a COL_* index; COLOR[COL_RED] is 16711680, which is 0xFF0000 in
     * hex. Any index above 4 throws ArrayIndexOutOfBoundsException. The final keyword fixes only
     * the array reference, so its elements can still be assigned.
     */
    static final int[] COLOR =          {0, 3296100, 6591427, 8247156, 16711680};

    /**
     * Panel and menu object IDs run from 133 to 145 in one unbroken block.
     */
    public final static short OBJ_PANEL_TOP                      = 133;
    public final static short OBJ_PANEL_BOTTOM                   = 134;
    public final static short OBJ_PANEL_UNITS                    = 135;
    public final static short OBJ_PANEL_BUILDINGS                = 136;
    public final static short OBJ_PANEL_LABS                     = 137;
    public final static short OBJ_PANEL_NAME                     = 138;
    public final static short OBJ_PANEL_MENU                     = 139;
    public final static short OBJ_PANEL_DIALOG                   = 140;
    public final static short OBJ_PANEL_STAT                     = 141;
    public final static short OBJ_PANEL_MISSION                  = 142;

    public final static short OBJ_PANEL_MAPS                     = 143;
    public final static short OBJ_PANEL_SOFTKEYS                 = 144;
    public final static short OBJ_CONTEXT_MENU                   = 145;

    /**
     * Life-bar element IDs occupy 1397 to 1402 with no gap, all below EL_COUNT (2244).
     */
    public final static short EL_LIFE_PROGRESS_PANEL            = 1402;
    public final static short EL_LIFE_PROGRESS            = 1400;
    public final static short EL_LIFE_BUILD            = 1401;

    public final static short EL_LIFE_RED            = 1399;
    public final static short EL_LIFE_YELLOW            = 1398;
    public final static short EL_LIFE_GREEN            = 1397;

    /**
     * Upper bound for element IDs; EL_NOTRANS (2071) and EL_SHADOW (2166) both fall under it.
     */
    public final static int EL_COUNT = 2244;
    public final static short EL_NOTRANS = 2071;
    public final static short EL_SHADOW = 2166;
    /**
     * Upper bound for sprite IDs. The highest SPR_ value declared here is SPR_BOOM_DEBRIS_5 at
     * 2339, so every named sprite is below this count.
     */
    public final static int SPR_COUNT = 2345;
    public final static short SPR_NOTRANS = 2277;
    public final static short SPR_ROCKS_PARTS = 351;
    public final static short SPR_TREES_PARTS = 393;
    public final static short SPR_SYS_NOPASS = 338;
    public final static short SPR_STONES_BIG = 339;
    public final static short SPR_ROCKET_SMALL = 1405;
    public final static short SPR_BUNKER_FIRE = 1020;
    public final static short SPR_ROCKET_BIG = 1421;
    public final static short SPR_MINE = 1437;
    public final static short SPR_SMOKE = 1269;

    /**
     * Terrain sprite IDs start at 0 for SPR_EMPTY, then step by 10 once and by 8 after that: 1,
     * 11, 19, 27, 35, 43.
     */
    public final static byte SPR_EMPTY   = 0;
    public final static byte SPR_GRASS_LIGHT   = 1;
    public final static byte SPR_GRASS_DARK   = 11;
    public final static byte SPR_GROUND_LIGHT   = 19;
    public final static byte SPR_GROUND_DARK   = 27;
    public final static byte SPR_WATER   = 35;
    public final static byte SPR_GRASS_GROUND   = 43;

    //--------- ICONS ------------------------
    public final static short SPR_UPGRADE_ICONS =2140;

    /**
     * Infantry tower sprites are declared out of value order: rifle (439), bomber (511), flame
     * (546) and sniper (571) ascend in that sequence.
     */
    public static final short SPR_C1_BOMBER_TOWER   		= 511;
    public static final short SPR_C1_BOMBER_TOWER_SIT_FIRE      = 519;
    public static final short SPR_C1_RIFLE_TOWER   		= 439;
    public static final short SPR_C1_RIFLE_TOWER_FIRE          = 463;
    public static final short SPR_C1_RIFLE_TOWER_SIT_FIRE              = 487;
    public static final short SPR_C1_SNIPER_TOWER                      = 571;
    public static final short SPR_C1_SNIPER_SIEGE             	= 579;
    public static final short SPR_C1_TORRENT_BODY                 = 771;
    public static final short SPR_C1_TORRENT_TOWER                = 779;
    public static final short SPR_C1_TORRENT_BODY_SIEGE         = 787;
    public static final short SPR_UNIT17_TOWER_FIRE = 793; 


    public static final short SPR_FLAME_TEST_3                        = 1663;
    public static final short SPR_C1_FLAME_TOWER                = 546;

    /**
     * Within most vehicles the body, tower and fire sprites step by 8, as here: 587, 595, 603;
     * HAMMER (651, 659, 667) and KOYOT (800, 808, 816) follow the same pattern.
     */
    public static final short SPR_C1_FORTRESS_BODY            = 587;
    public static final short SPR_C1_FORTRESS_TOWER           = 595;
    public static final short SPR_C1_FORTRESS_TOWER_FIRE           = 603;

    /**
     * Zeus widens the pattern: BODY 691 and FIRE 699 are 8 apart, while TOWER comes at 731, which
     * is 32 after FIRE.
     */
    public static final short SPR_C1_ZEUS_BODY               = 691;
    public static final short SPR_C1_ZEUS_TOWER              = 731;
    public static final short SPR_C1_ZEUS_FIRE         		= 699;
    public static final short SPR_C1_ZEUS_TOWER_FIRE           = 739;

    public static final short SPR_C1_HAMMER_BODY              = 651;
    public static final short SPR_C1_HAMMER_TOWER             = 659;
    public static final short SPR_C1_HAMMER_TOWER_FIRE        = 667;

    public static final short SPR_C2_KOYOT_BODY               = 800;
    public static final short SPR_C2_KOYOT_TOWER              = 808;
    public static final short SPR_C2_KOYOT_TOWER_FIRE         = 816;

    /**
     * Rhino breaks the step of 8: BODY_SIEGE is 914, but TOWER is 917, only three later.
     */
    public static final short SPR_C2_RHINO_BODY        = 906;
    public static final short SPR_C2_RHINO_BODY_SIEGE  = 914;
    public static final short SPR_C2_RHINO_TOWER       = 917;
    public static final short SPR_C2_RHINO_FIRE        = 925;

    public static final short SPR_C2_ARMADILO_BODY    = 848;
    public static final short SPR_C2_ARMADILO_TOWER   = 856;
    public static final short SPR_C2_ARMADILO_TOWER_FIRE   = 864;

    public static final short SPR_C2_PORCUPINE_BODY     = 972;
    public static final short SPR_C2_PORCUPINE_TOWER    = 980;
    public static final short SPR_C2_PORCUPINE_TOWER_FIRE = 988;


    /**
     * Icon bases are SPR_UNIT_ICONS 2122, SPR_BUILDING_ICONS 2130 and SPR_UPGRADE_ICONS 2140,
     * spaced 8 and then 10 apart.
     */
    public static final short SPR_BUILDING_ICONS               = 2130;



    //---------- EXPLOSIONS -------------------
    public static final short SPR_BOOM_BIG_1  = 1454;
    /**
     * Explosion runs have uneven lengths: BIG_1 to BIG_4 are 1454, 1465, 1472 and 1478, and
     * MEDIUM_1 follows at 1484.
     */
    public static final short SPR_BOOM_BIG_2  = 1465;
    public static final short SPR_BOOM_BIG_3  = 1472;
    public static final short SPR_BOOM_BIG_4  = 1478;

    public static final short SPR_BOOM_MEDIUM_1  = 1484;
    public static final short SPR_BOOM_MEDIUM_2  = 1490;
    public static final short SPR_BOOM_MEDIUM_3  = 1497;

    public static final short SPR_BOOM_SMALL_1  = 1502;
    public static final short SPR_BOOM_SMALL_2  = 1507;
    public static final short SPR_BOOM_SMALL_3  = 1512;

    public static final short SPR_BOOM_FROG     = 1517;

    public static final short SPR_BOOM_TINY_1  = 1530;
    public static final short SPR_BOOM_TINY_2  = 1534;
    public static final short SPR_BOOM_TINY_3  = 1538;
    public static final short SPR_BOOM_TINY_4  = 1542;


    /**
     * Debris sprites run from 1596 to 1628, and SPR_BOOM_FLAME_THROWER follows at 1633.
     */
    public static final short SPR_DEBRIS_1  = 1596;
    public static final short SPR_DEBRIS_2  = 1603;
    public static final short SPR_DEBRIS_3  = 1609;
    public static final short SPR_DEBRIS_4  = 1614;
    public static final short SPR_DEBRIS_5  = 1618;
    public static final short SPR_DEBRIS_6  = 1622;
    public static final short SPR_DEBRIS_7  = 1628;
    public static final short SPR_BOOM_FLAME_THROWER     = 1633;


    //-----------------FUNNELS--------------------
    public static final short SPR_FUNNEL_BIG_DERBIS  = 1773;
    /**
     * Funnel IDs ascend across their declarations except for the building run (1741 to 1769),
     * which is declared last but comes first in value.
     */
    public static final short SPR_FUNNEL_BIG  = 1784;

    public static final short SPR_FUNNEL_MEDIUM  = 1793;
    public static final short SPR_FUNNEL_SMALL  = 1802;
    public static final short SPR_FUNNEL_BUILDING_1  = 1741;
    public static final short SPR_FUNNEL_BUILDING_2  = 1747;
    public static final short SPR_FUNNEL_BUILDING_3  = 1753;
    public static final short SPR_FUNNEL_BUILDING_4  = 1759;
    public static final short SPR_FUNNEL_BUILDING_5  = 1764;
    public static final short SPR_FUNNEL_BUILDING_6  = 1769;

    public static final short SPR_LIFE_BAR_12                   = 1854;
    public static final short SPR_LIFEBAR_30                    = 1863;
    public static final short SPR_MINIMAP_BORDER                = 2114;

    public static final short SPR_SHADOW                    = 2307;

    public static final short SPR_LIGHT_FRAME_480 = 1952;
    public static final short SPR_PANEL_OPEN_480 = 1964;
    public static final short SPR_WHITE_FRAME_480 = 2006;
    public static final short SPR_RED_FRAME_TOP_UNITS_480 = 1986;
    public static final short SPR_RED_FRAME_TOP_ENERGY_480 = 1989;
    public static final short SPR_PANEL_CENTER_480 = 1963;

    public static final short SPR_SELECTION_FRAME_FILL = 2090;
    public static final short SPR_SELECTION_FRAME_LINE = 2086;
    public static final short SPR_SELECTION_FRAME_CORNER_ALLIED = 2062;
    public static final short SPR_SELECTION_FRAME_CORNER_ENEMY = 2070;
    public static final short SPR_SELECTION_FRAME_CORNER_BUILDING = 2066;
    public static final short SPR_SELECTION_MENU = 1926;
    /**
     * The three map-selection variants are 1939 (240), 1940 (176) and 1941 (128), declared in a
     * different order from their values.
     */
    public static final short SPR_SELECTION_MENU_MAP_176 = 1940;
    public static final short SPR_SELECTION_MENU_MAP_240 = 1939;
    public static final short SPR_SELECTION_MENU_MAP_128 = 1941;
    public static final short SPR_SELECTION_MOVE = 1814;
    public static final short SPR_SELECTION_SMALL = 1811;

    //---------- BUILDINGS ---------------------------
    public final static short SPR_BLD_1      = 1199;
    public final static short SPR_BLD_2      = 1238;

    public static final short SPR_MOUNTAINS 	= 385;

    public static final short SPR_NO_ENERGY    = 2093;
    public static final short SPR_RADAR_POINT_1    = 2094;
    public static final short SPR_RADAR_POINT_2    = 2098;

    public static final short SPR_RADAR_ALERT = 2102;

    public static final short SPR_VOLUME_SOUND            = 2119;
    public static final short SPR_UNIT_ICONS     = 2122;

    /**
     * Mission map sprites step by 4 from 2233 to 2253. No MISS_4 name exists, so 2249 is named
     * MISS_5.
     */
    public static final short SPR_MAP_MISS_0                   = 2233;
    public static final short SPR_MAP_MISS_1                   = 2237;
    public static final short SPR_MAP_MISS_2                   = 2241;
    public static final short SPR_MAP_MISS_3                   = 2245;
    public static final short SPR_MAP_MISS_5                   = 2249;
    public static final short SPR_MAP_MISS_6                   = 2253;

    /**
     * SPR_MAP_1 to SPR_MAP_4 are the consecutive IDs 2188 to 2191, and SPR_MAP_ANIM_1 follows at
     * 2192.
     */
    public static final short SPR_MAP_1        = 2188;
    public static final short SPR_MAP_2        = 2189;
    public static final short SPR_MAP_3        = 2190;
    public static final short SPR_MAP_4        = 2191;

    public static final short SPR_MINIMAP_AXIS                 = 2109;
    public static final short SPR_MINIMAP_CORNER                  = 2110;

    public static final short SPR_MENU_BACK                   = 2184;  //menu parts
    public static final short SPR_MAP_FRAME                  = 2257;

    public static final short  SPR_FACE_MAN = 2165;

    public static final short SPR_ICON_LSK_MAP = 2016;
    public static final short SPR_ICON_LSK_OK = 2015;
    public static final short SPR_ICON_RSK_CANCEL = 2017;
    public static final short SPR_ICON_RSK_MENU = 2018;


    public static final short SPR_MAP_ANIM_1                   = 2192;
    public static final short SPR_DIALOG_FRAME_240             = 2001;
    public static final short SPR_MINIMAP_GRID                 = 2118;
    public static final short SPR_PANEL_TOP_480                = 1889;
    public static final short SPR_PANEL_BOTTOM_480             = 1901;
    public static final short SPR_PANEL_RADAR_480              = 1871;
    public static final short SPR_PANEL_LSK              = 1895;
    public static final short SPR_PANEL_RSK              = 1896;
    public static final short SPR_FRAME_TOP_480                = 1885;
    public static final short SPR_BUILDING_CELL_BUSY           = 2092;
    public static final short SPR_BUILDING_CELL_FREE           = 2091;
    public static final short SPR_GROUP_SELECTED_480           = 1981;

    public static final short SPR_MINIMAP_TEMP = 2106;

    public static final short SPR_RED_FRAME_BOTTOM_480         = 1983;
    public static final short SPR_RED_FRAME_RADAR_480          = 1992;
    public static final short SPR_CURSOR_FREE                   = 1834;
    /**
     * Divider variants are 1977 (240), 1978 (176), 1979 (128) and 1980 (480).
     */
    public static final short SPR_PANEL_BOTTOM_DIVIDERS_128    = 1979;
    public static final short SPR_PANEL_BOTTOM_DIVIDERS_176    = 1978;
    public static final short SPR_PANEL_BOTTOM_DIVIDERS_240    = 1977;
    public static final short SPR_PANEL_BOTTOM_DIVIDERS_480    = 1980;
    public static final short SPR_PANEL_CONTEXT                = 1902;
    public static final short SPR_SELECTION_CONTEXT            = 1924;
    public static final short SPR_FRAME_CENTER_240            = 1969;
    public static final short SPR_UNIT_FRAME_240              = 1995;
    public static final short SPR_UNIT_COUNT_FRAME_480        = 1996;
    public static final short SPR_UPG_FRAME_240               = 1997;
    public static final short SPR_ARROWS                      = 2033;
    public static final short SPR_VOLUME_SCROLL            = 2121;
    public static final short SPR_VOLUME_MUSIC            = 2120;
    public static final short SPR_WHITE_FRAME_HOR_480    = 2007;
    public static final short SPR_SELECTION_AIM    = 1823;
    public static final short SPR_SELECTION_GATHERING    = 1830;


    public static final short  SPR_PERU             =  2271;

    public static final short  SPR_FOG              = 1851;
    public static final short  SPR_PAUSE_FOG              = 2183;

    public static final short  SPR_BOOM_BUILDING_BIG_1    = 1547;
    public static final short  SPR_BOOM_BUILDING_BIG_2    = 1554;
    public static final short  SPR_BOOM_BUILDING_BIG_3    = 1561;

    public static final short  SPR_BOOM_BUILDING_MEDIUM_1  = 1569;
    public static final short  SPR_BOOM_BUILDING_MEDIUM_2  = 1577;

    public static final short  SPR_BOOM_BUILDING_SMALL_1  = 1584;
    public static final short  SPR_BOOM_BUILDING_SMALL_2  = 1590;

    /**
     * Trace sprites step by 32: MACHINE_SMALL 1277, MACHINE_BIG 1309, TANK_SMALL 1341, TANK_BIG
     * 1373, declared in a different order.
     */
    public static final short  SPR_TRACE_TANK_SMALL        = 1341;
    public static final short  SPR_TRACE_TANK_BIG        = 1373;
    public static final short  SPR_TRACE_MACHINE_SMALL        = 1277;
    public static final short  SPR_TRACE_MACHINE_BIG        = 1309;

    /**
     * Five debris sprites from 2318 to 2339, the same count as the five slots reserved after
     * ANIM_BOOM_DERBIS below.
     */
    public static final short  SPR_BOOM_DEBRIS_1    = 2318;
    public static final short  SPR_BOOM_DEBRIS_2    = 2325;
    public static final short  SPR_BOOM_DEBRIS_3    = 2330;
    public static final short  SPR_BOOM_DEBRIS_4    = 2335;
    public static final short  SPR_BOOM_DEBRIS_5    = 2339;

    public static final short  SPR_MAN_FIRE_1        = 1675;

    /**
     * Each machine-boom run steps by 3 sprite IDs, for example 1681, 1684 and 1687. The metal runs
     * hold four entries each, the others three.
     */
    public static final short  SPR_MACHINE_BOOM_BIG_1        = 1681;
    public static final short  SPR_MACHINE_BOOM_BIG_2        = 1684;
    public static final short  SPR_MACHINE_BOOM_BIG_3        = 1687;

    public static final short  SPR_MACHINE_BOOM_SMALL_1        = 1690;
    public static final short  SPR_MACHINE_BOOM_SMALL_2        = 1693;
    public static final short  SPR_MACHINE_BOOM_SMALL_3        = 1696;

    public static final short  SPR_MACHINE_BOOM_MAN_BIG_1        = 1699;
    public static final short  SPR_MACHINE_BOOM_MAN_BIG_2        = 1702;
    public static final short  SPR_MACHINE_BOOM_MAN_BIG_3        = 1705;

    public static final short  SPR_MACHINE_BOOM_MAN_SMALL_1        = 1708;
    public static final short  SPR_MACHINE_BOOM_MAN_SMALL_2        = 1711;
    public static final short  SPR_MACHINE_BOOM_MAN_SMALL_3        = 1714;

    public static final short  SPR_MACHINE_BOOM_METAL_BIG_1        = 1717;
    public static final short  SPR_MACHINE_BOOM_METAL_BIG_2        = 1720;
    public static final short  SPR_MACHINE_BOOM_METAL_BIG_3        = 1723;
    public static final short  SPR_MACHINE_BOOM_METAL_BIG_4        = 1726;

    public static final short  SPR_MACHINE_BOOM_METAL_SMALL_1      = 1729;
    public static final short  SPR_MACHINE_BOOM_METAL_SMALL_2      = 1732;
    public static final short  SPR_MACHINE_BOOM_METAL_SMALL_3      = 1735;
    public static final short  SPR_MACHINE_BOOM_METAL_SMALL_4      = 1738;

    /**
     * Animation IDs from here on are chained: each adds the slot count reserved for the previous
     * entry, so inserting or resizing one entry moves every later name. Traced: BLD_1 is 0 and
     * BLD_2 is 5.
     */
    public final static byte ANIM_BLD_1         = 0;
    public final static byte ANIM_BLD_2         = (ANIM_BLD_1+5);

    /**
     * Literal IDs 250 to 252 come directly after the chain's last value, ANIM_SELECTION_GATHER =
     * 249. Lengthening the chain by any amount would make GATHER equal one of these.
     */
    public static final short  ANIM_CURSOR_FREE = 250;
    public static final short  ANIM_CURSOR_SELECT = 251;
    public static final short  ANIM_CURSOR_ENEMY    = 252;

    /**
     * The reserved gaps match the number of like-named SPR_ entries. BOOM_BIG is 5 + 6 = 11 and
     * gets 4 slots (11 to 14) for the four SPR_BOOM_BIG_* IDs. MEDIUM (15) and SMALL (18) get 3
     * each, and TINY (21) gets 3 + 1 = 4.
     */
    public final static byte ANIM_BOOM_BIG        = (ANIM_BLD_2+6);
    public final static byte ANIM_BOOM_MEDIUM     = (ANIM_BOOM_BIG+4);
    public final static byte ANIM_BOOM_SMALL      = (ANIM_BOOM_MEDIUM+3);
    public final static byte ANIM_BOOM_TINY       = (ANIM_BOOM_SMALL+3);
    public final static byte ANIM_BOOM_FROG_1     = (ANIM_BOOM_TINY+3+1);
    public final static byte ANIM_BOOM_FROG_2     = (ANIM_BOOM_FROG_1+1);
    /**
     * DERBIS is 27, and the next name adds 3 + 2 = 5, giving BOOM_BUILDING_BIG 32. The building
     * runs then take 3, 2 and 2 slots, starting at 32, 35 and 37.
     */
    public final static byte ANIM_BOOM_DERBIS     = (ANIM_BOOM_FROG_2+1); 
    public final static byte ANIM_BOOM_BUILDING_BIG         = (ANIM_BOOM_DERBIS+3+2);
    public final static byte ANIM_BOOM_BUILDING_MEDIUM      = (ANIM_BOOM_BUILDING_BIG+2+1);
    public final static byte ANIM_BOOM_BUILDING_SMALL       = (ANIM_BOOM_BUILDING_MEDIUM+1+1);

    /**
     * Machine-boom chain: GROUND_BIG 39, GROUND_SMALL 42, MAN_BIG 45, MAN_SMALL 48, METALL_BIG 51,
     * METALL_SMALL 55. The metal entries reserve 3 + 1 = 4 slots each, one more than the others.
     */
    public final static byte ANIM_MACHINE_BOOM_GROUND_BIG = (ANIM_BOOM_BUILDING_SMALL+1+1);
    public final static byte ANIM_MACHINE_BOOM_GROUND_SMALL = (ANIM_MACHINE_BOOM_GROUND_BIG+2+1);
    public final static byte ANIM_MACHINE_BOOM_MAN_BIG = (ANIM_MACHINE_BOOM_GROUND_SMALL+2+1);
    public final static byte ANIM_MACHINE_BOOM_MAN_SMALL = (ANIM_MACHINE_BOOM_MAN_BIG+2+1);
    public final static byte ANIM_MACHINE_BOOM_METALL_BIG = (ANIM_MACHINE_BOOM_MAN_SMALL+2+1);
    public final static byte ANIM_MACHINE_BOOM_METALL_SMALL = (ANIM_MACHINE_BOOM_METALL_BIG+3+1);

    /**
     * FLAME_THROWER_1 is 55 + 4 = 59, MAN_FIRE is 60, and ANIM_FIRE_21 is 61.
     */
    public final static byte ANIM_FLAME_THROWER_1  = (ANIM_MACHINE_BOOM_METALL_SMALL+3+1);
    public final static byte ANIM_MAN_FIRE  = (ANIM_FLAME_THROWER_1+1);

    public final static byte ANIM_FIRE_21  = (ANIM_MAN_FIRE+1);
    /**
     * Fire runs step by 8: FIRE_SIT_21 is 69 and FIRE_SIT_22 is 77. FIRE_SIT_24 then jumps 16 to
     * 93, so ANIM_FIRE_23 (77 + 8 = 85) fits in between.
     */
    public final static byte ANIM_FIRE_SIT_21 = (ANIM_FIRE_21+8);
    public final static byte ANIM_FIRE_SIT_22 = (ANIM_FIRE_SIT_21+8);
    public final static byte ANIM_FIRE_SIT_24 = (ANIM_FIRE_SIT_22+8+8);
    public final static byte ANIM_FIRE_23  = ANIM_FIRE_SIT_22+8;


    /**
     * 14_TOWER is 101, 15_TOWER 109, 16_BODY 117 and 16_TOWER 125. The next value, 133, passes the
     * byte limit of 127, which is why ANIM_FIRE_17_TOWER and each name after it are short.
     */
    public final static byte ANIM_FIRE_14_TOWER  = (ANIM_FIRE_SIT_24+8);
    public final static byte ANIM_FIRE_15_TOWER  = (ANIM_FIRE_14_TOWER+8);
    public final static byte ANIM_FIRE_16_BODY  = (ANIM_FIRE_15_TOWER+8);
    public final static byte ANIM_FIRE_16_TOWER  = (ANIM_FIRE_16_BODY+8);
    public final static short ANIM_FIRE_17_TOWER  = (ANIM_FIRE_16_TOWER+8);
    /**
     * The siege variant adds only 1, giving 134.
     */
    public final static short ANIM_FIRE_17_TOWER_SIEGE  = (ANIM_FIRE_17_TOWER+1);
    /**
     * Written as the literal 142, which equals ANIM_FIRE_17_TOWER_SIEGE + 8 but is not computed
     * from it. If the chain above shifts, 142 stays put and the two parts can overlap or leave a
     * gap.
     */
    public final static short ANIM_FIRE_24  = 142;
    public final static short ANIM_FIRE_25  = ANIM_FIRE_24+8;
    public final static short ANIM_FIRE_26 = ANIM_FIRE_25+8;
    public final static short ANIM_FIRE_26_SIEGE = ANIM_FIRE_26+8;
    public final static short ANIM_FIRE_27 = ANIM_FIRE_26_SIEGE+8;
    /**
     * From 142 the chain continues by 8 per name: FIRE_25 150, FIRE_26 158, FIRE_26_SIEGE 166,
     * FIRE_27 174 and C1_BUNKER 182, up to C2_LABS at 238.
     */
    public static final short ANIM_FIRE_C1_BUNKER  = ANIM_FIRE_27+8;
    public static final short ANIM_FIRE_C1_BUNKER_ADD  = ANIM_FIRE_C1_BUNKER+8;
    public static final short ANIM_FIRE_C1_TOWER  = ANIM_FIRE_C1_BUNKER_ADD+8;
    public static final short ANIM_FIRE_C2_BUNKER  = ANIM_FIRE_C1_TOWER+8;
    public static final short ANIM_FIRE_C2_TOWER  = ANIM_FIRE_C2_BUNKER+8;
    public static final short ANIM_FIRE_C2_CC  = ANIM_FIRE_C2_TOWER+8;
    public static final short ANIM_FIRE_C2_BARRACKS  = ANIM_FIRE_C2_CC+8;
    public static final short ANIM_FIRE_C2_LABS  = ANIM_FIRE_C2_BARRACKS+8;


    /**
     * Selection animations take the single slots 246 to 249, the end of the chain.
     */
    public static final short ANIM_SELECTION_MOVE  = ANIM_FIRE_C2_LABS+8;
    public static final short ANIM_SELECTION_RALLY  = ANIM_SELECTION_MOVE+1;
    public static final short ANIM_SELECTION_AIM = ANIM_SELECTION_RALLY+1;
    public static final short ANIM_SELECTION_GATHER = ANIM_SELECTION_AIM+1;

    /**
     * Corner animations: ALLIED is 261 and ENEMY is 261 + 4 = 265, so 262 to 264 lie between them
     * with no name here.
     */
    public static final short ANIM_SELECTION_CORNER_ALLIED = 261;
    public static final short ANIM_SELECTION_CORNER_ENEMY = ANIM_SELECTION_CORNER_ALLIED+4;

    /**
     * Nearest-unit markers use 253 to 256 and their INIT variants 257 to 260, both declared out of
     * numeric order.
     */
    public static final short ANIM_NEAREST_ENEMY_SMALL = 255;
    public static final short ANIM_NEAREST_ALLIED_SMALL = 253;
    public static final short ANIM_NEAREST_ALLIED_BIG = 254;
    public static final short ANIM_NEAREST_ENEMY_BIG = 256;

    public static final short ANIM_NEAREST_ENEMY_INIT_SMALL = 259;
    public static final short ANIM_NEAREST_ALLIED_INIT_SMALL = 257;
    public static final short ANIM_NEAREST_ALLIED_INIT_BIG = 258;
    public static final short ANIM_NEAREST_ENEMY_INIT_BIG = 260;

    public static final short ANIM_SELECTION_MENU = 306;

    /**
     * ANIM_SELECTION_MENU is the highest animation ID declared (306), so ANIM_COUNT is 307 and
     * covers every ANIM_ value. An ID above 306 would fall outside this count unless the
     * expression is changed.
     */
    public static final int ANIM_COUNT = ANIM_SELECTION_MENU + 1;


    /**
     * SPR_SHELLHOLE (2278) comes one after SPR_NOTRANS (2277); the two rocket smoke sprites are
     * 1440 and 1447.
     */
    public static final short SPR_SHELLHOLE    = 2278;
    public static final short SPR_SMOKE_ROCKET_SMALL    = 1440;
    public static final short SPR_SMOKE_ROCKET_BIG    = 1447;

    /**
     * UNITS_COUNT (263) and UNIT_COUNT (405) differ by one letter but hold different values, so
     * each must be chosen by its exact name.
     */
    public static final int UNITS_COUNT = 263;

    public static final int UNIT_COUNT = 405;

}
