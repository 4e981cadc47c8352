/*
 * Holds only compile-time numeric constants that the game's other classes share. They cover
 * indices into per-object parameter sets, image, sprite, element and animation ids, colour slots,
 * map, object, mission and AI configuration codes, and unit orientation and sprite offsets.
 * Several values are computed from others, mainly the UN_ orientation chain and the animations
 * derived from ANIM_COUNT, so changing a base value moves every value built on it. Java inlines
 * constant fields like these into the classes that read them, so a change only takes effect once
 * those classes are recompiled.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

/**
 * Has no methods, constructor or instance state, and every field is static final. Each short field
 * here holds a value of 128 or more, and int is used only for counts, lengths and the COLOR table.
 */
public class Graph {

//------------------------------------------------------------------------------
//general for game-objects
//------------------------------------------------------------------------------

    //bits
    public static final byte empty                      = 0x00;
    /**
     * empty is all bits clear and point sets only the lowest bit, so a value holding nothing but
     * point equals 1.
     */
    public static final byte point                      = 0x01;

//------------------------------------------------------------------------------
//anim parameters
//------------------------------------------------------------------------------
    public static final byte Unit_I_X         = 34;
    /**
     * Unit_I_X, Unit_I_Y and Unit_index_I_ID take 34 to 36, in the upper part of the index range
     * described at PARAM_BYTE_COUNT. Unit_index_I_X, Y, TYPE and H, declared further down, take 10
     * to 13 in the lower part.
     */
    public static final byte Unit_I_Y         = 35;
    public static final byte Unit_index_I_ID  = 36;

    /**
     * Animation_I_X, Animation_I_Y and Animation_index_I_ID take 31 to 33, while
     * Animation_index_I_X, Y and TYPE take 7 to 9, so a single prefix can have indices in both
     * parts of the range.
     */
    public static final byte Animation_I_X        = 31;
    public static final byte Animation_I_Y        = 32;
    public static final byte Animation_index_I_ID = 33;
    public static final byte Animation_index_I_X    = 7;
    public static final byte Animation_index_I_Y    = 8;
    public static final byte Animation_index_I_TYPE = 9;

    /**
     * Object_I_W and Object_I_H take 18 and 19, while Object_I_X and Object_I_Y take 40 and 41.
     */
    public static final byte Object_I_W           = 18;
    public static final byte Object_I_H           = 19;

    public static final byte Object_I_X           = 40;
    public static final byte Object_I_Y           = 41;

    public static final byte Object_index_I_ID                = 42;

    /**
     * Unit_script_index_I_X, Y and TYPE take 15 to 17, and Unit_script_I_X, Unit_script_I_Y and
     * Unit_script_index_I_ID take 37 to 39.
     */
    public static final byte Unit_script_index_I_X    = 15;
    public static final byte Unit_script_index_I_Y    = 16;
    public static final byte Unit_script_index_I_TYPE = 17;
    public static final byte Unit_script_I_X          = 37;
    public static final byte Unit_script_I_Y          = 38;
    public static final byte Unit_script_index_I_ID   = 39;

    public static final byte Sprite_index_I_TYPE = 6;
    public static final byte Sprite_index_I_ID   = 28;

    /**
     * The mixed-case index fields declared across this class (Element_, Sprite_, Animation_,
     * Unit_, Unit_script_, Object_) use each value from 0 to 43 exactly once. The 26 values 0 to
     * 25 match PARAM_BYTE_COUNT, and PARAM_BYTE_COUNT + PARAM_SHORT_COUNT = 26 + 18 = 44, one past
     * Object_index_I_X at 43. A new index that keeps them distinct would therefore start at 44.
     */
    static final byte PARAM_BYTE_COUNT = 26;
    static final byte PARAM_SHORT_COUNT = 18;


    //system objects constant IDs for fast search
    public static final byte IMG_SHADOW       = 19;

    public static final byte IMG_RIFLE        = 8;
    public static final byte IMG_BOOM_SMOKE   = 16;

    /**
     * IMG_COUNT is greater than every IMG_ id in this class, which run from IMG_UPG at 7 to
     * IMG_PERU at 38.
     */
    static final byte IMG_COUNT        = 43;

    /**
     * SPR_SHADOW at 2257 lies above SPR_NOTRANS (2227) and below SPR_COUNT (2295).
     */
    public static final short SPR_SHADOW       = 2257;

//------------------------------------------------------------------------------
//resources
//------------------------------------------------------------------------------

    static final int[] COLOR = { 0, 0x324B64, 0x6493C3 , 0x7DD774, 0xFF0000 } ;

    //colors - after palette change
    public final static byte COL_BLACK               = 0;
    /**
     * COL_BLACK to COL_RED take 0 to 4, matching the five positions of the COLOR array above. A
     * sixth colour would need both a new array entry and the index 5.
     */
    public final static byte COL_PANEL_BACK          = 1;
    public final static byte COL_BLUE_1              = 2;
    public final static byte COL_BLUE_2              = 3;
    public final static byte COL_RED                 = 4;

    //images
    public final static byte IMG_MAP_1 = 31;
    /**
     * The four map images are consecutive, 31 to 34, so map n is IMG_MAP_1 + n - 1 for n from 1 to
     * 4. The same holds for SPR_MAP_1 to SPR_MAP_4, which run 2138 to 2141.
     */
    public final static byte IMG_MAP_2 = 32;
    public final static byte IMG_MAP_3 = 33;
    public final static byte IMG_MAP_4 = 34;

    public final static byte IMG_PERU = 38;


    //sprites
	public static final short SPR_NOTRANS = 2227;
	/**
	 * Every SPR_ id declared here is below SPR_COUNT, the highest being SPR_BOOM_DEBRIS_5 at 2289.
	 * Only SPR_SHELLHOLE (2228), SPR_SHADOW (2257) and the SPR_BOOM_DEBRIS_ ids (2268 to 2289) are
	 * above SPR_NOTRANS.
	 */
	public static final int SPR_COUNT = 2295;

    //sprite - masks
	public static final byte SPR_WATER = 35;
    /**
     * These mask values run 1 to 43 and are declared byte. That is a different range from the
     * short sprite ids in the rest of this class, the smallest of which is SPR_SYS_NOPASS at 338.
     */
    public static final byte SPR_GROUND_DARK= 27;
    public static final byte SPR_GROUND_LIGHT= 19;
    public static final byte SPR_GRASS_GROUND = 43;
    public static final byte SPR_GRASS_LIGHT = 1;
    public static final byte SPR_GRASS_DARK = 11;

//------------------------------------------------------------------------------
//animations
//------------------------------------------------------------------------------

//animators & effects-------------------------------------------------------------
	//buildings
	public static final byte ANIM_BLD_1 		   = 0;
	/**
	 * Effect animation ids are not declared in numeric order. ANIM_BOOM_BIG (11), ANIM_BOOM_MEDIUM
	 * (15), ANIM_BOOM_SMALL (18) and ANIM_BOOM_TINY (21), under the explosion heading further
	 * down, lie between ANIM_BLD_2 (5) and ANIM_BOOM_FROG_1 (25).
	 */
	public static final byte ANIM_BLD_2 		   = 5;
	public static final byte ANIM_BOOM_BUILDING_BIG    = 32;
	public static final byte ANIM_BOOM_BUILDING_MEDIUM = 35;
	public static final byte ANIM_BOOM_BUILDING_SMALL  = 37;
	public static final byte ANIM_BOOM_FROG_1 = 25;
	public static final byte ANIM_BOOM_FROG_2 = 26;
	public static final byte ANIM_BOOM_DERBIS = 27;

	/**
	 * These ids step by 3 from 39 to 51, then by 4 to 55 and by 4 again to ANIM_FLAME_THROWER_1 at
	 * 59.
	 */
	public static final byte ANIM_MACHINE_BOOM_GROUND_BIG   = 39;
	public static final byte ANIM_MACHINE_BOOM_GROUND_SMALL = 42;
	public static final byte ANIM_MACHINE_BOOM_MAN_BIG      = 45;
	public static final byte ANIM_MACHINE_BOOM_MAN_SMALL    = 48;
	public static final byte ANIM_MACHINE_BOOM_METALL_BIG   = 51;
	public static final byte ANIM_MACHINE_BOOM_METALL_SMALL = 55;
	public static final byte ANIM_FLAME_THROWER_1 = 59;
	public static final byte ANIM_MAN_FIRE = 60;

	//units fire
	public static final byte ANIM_FIRE_21 = 61;
	public static final byte ANIM_FIRE_SIT_21 = 69;
	public static final byte ANIM_FIRE_SIT_22 = 77;
	public static final byte ANIM_FIRE_23 = 85;
	public static final byte ANIM_FIRE_SIT_24 = 93;
	public static final byte ANIM_FIRE_14_TOWER = 101;
    public static final byte ANIM_FIRE_15_TOWER = 109;
	public static final byte ANIM_FIRE_16_BODY = 117;
	public static final byte ANIM_FIRE_16_TOWER = 125;
	/**
	 * The type changes to short here because 133 exceeds the byte maximum of 127.
	 * ANIM_FIRE_16_TOWER at 125 is the last of these ids that fits a byte.
	 */
	public static final short ANIM_FIRE_17_TOWER = 133;
	public static final short ANIM_FIRE_17_TOWER_SIEGE = 134;
	public static final short ANIM_FIRE_24 = 142;
	public static final short ANIM_FIRE_25 = 150;
	public static final short ANIM_FIRE_26 = 158;
	public static final short ANIM_FIRE_26_SIEGE = 166;
	public static final short ANIM_FIRE_27 = 174;

	//buildings fire
	public static final short ANIM_FIRE_C1_BUNKER = 182;
	public static final short ANIM_FIRE_C1_BUNKER_ADD = 190;
	public static final short ANIM_FIRE_C1_TOWER = 198;
	public static final short ANIM_FIRE_C2_BUNKER = 206;
	public static final short ANIM_FIRE_C2_TOWER = 214;
	public static final short ANIM_FIRE_C2_CC = 222;
	public static final short ANIM_FIRE_C2_BARRACKS = 230;
	public static final short ANIM_FIRE_C2_LABS = 238;

	//selection
	public static final short ANIM_SELECTION_MOVE = 246;
	public static final short ANIM_SELECTION_RALLY = 247;
	public static final short ANIM_SELECTION_AIM = 248;
	public static final short ANIM_SELECTION_GATHER = 249;
	public static final short ANIM_CURSOR_FREE = 250;
	public static final short ANIM_CURSOR_SELECT = 251;
	public static final short ANIM_CURSOR_ENEMY = 252;
	public static final short ANIM_NEAREST_ALLIED_SMALL = 253;
	public static final short ANIM_NEAREST_ALLIED_BIG = 254;
	public static final short ANIM_NEAREST_ENEMY_SMALL = 255;
	public static final short ANIM_NEAREST_ENEMY_BIG = 256;
	public static final short ANIM_NEAREST_ALLIED_INIT_SMALL = 257;
	public static final short ANIM_NEAREST_ALLIED_INIT_BIG = 258;
	public static final short ANIM_NEAREST_ENEMY_INIT_SMALL = 259;
	public static final short ANIM_NEAREST_ENEMY_INIT_BIG = 260;
	public static final short ANIM_SELECTION_CORNER_ALLIED = 261;
	public static final short ANIM_SELECTION_CORNER_ENEMY = 265;

	//interface
	public static final short ANIM_PANEL_OPEN = 270;
	public static final short ANIM_PANEL_CLOSE = 271;
	public static final short ANIM_RED_BOTTOM_240 = 272;
	public static final short ANIM_RED_BOTTOM_320 = 273;
	public static final short ANIM_RED_TOP_UNITS_240 = 274;
	public static final short ANIM_RED_TOP_RES_240 = 275;
	public static final short ANIM_RED_RADAR_240 = 276;
	public static final short ANIM_LIGHT_TOP_UNITS_240 = 277;
	public static final short ANIM_LIGHT_TOP_RES_240 = 278;
	public static final short ANIM_LSK_OK = 279;
	public static final short ANIM_RSK_CANCEL = 280;
	public static final short ANIM_ARROWS = 281;
	public static final short ANIM_RADAR_ALERT = 285;
	public static final short ANIM_PERU = 294;
	public static final short ANIM_MAP_TRANS = 295;
	public static final short ANIM_MAP_MISSION = 298;

    //animations
    public static final int ANIM_COUNT		= 305;
    public static final short ANIM_FACE_CLOSE	   = ANIM_COUNT-19;
    public static final short ANIM_FACE_OPEN	   = ANIM_COUNT-15;

//------------------------------------------------------------------------------
//sprites
//------------------------------------------------------------------------------

	//buildings
	public static final short SPR_BLD_1 = 1199;
	public static final short SPR_BLD_2 = 1238;

	public static final short SPR_BUNKER_FIRE = 1020;

	//units
    public static final short SPR_C1_BOMBER_TOWER = 511;
    public static final short SPR_C1_BOMBER_TOWER_SIT_FIRE = 519;
    public static final short SPR_C1_FLAME_TOWER = 546;
    public static final short SPR_C1_FORTRESS_BODY = 587;
    public static final short SPR_C1_FORTRESS_TOWER = 595;
    public static final short SPR_C1_FORTRESS_TOWER_FIRE = 603;
    public static final short SPR_C1_HAMMER_BODY = 651;
    public static final short SPR_C1_HAMMER_TOWER = 659;
    public static final short SPR_C1_HAMMER_TOWER_FIRE = 667;
	public static final short SPR_C1_RIFLE_TOWER = 439;
	public static final short SPR_C1_RIFLE_TOWER_FIRE = 463;
	public static final short SPR_C1_RIFLE_TOWER_SIT_FIRE = 487;
	public static final short SPR_C1_SNIPER_TOWER = 571;
	public static final short SPR_C1_SNIPER_SIEGE = 579;
	public static final short SPR_C1_TORRENT_BODY = 771;
	public static final short SPR_C1_TORRENT_TOWER = 779;
	public static final short SPR_C1_TORRENT_BODY_SIEGE = 787;
	public static final short SPR_UNIT17_TOWER_FIRE = 793;
    public static final short SPR_C1_ZEUS_BODY = 691;
    public static final short SPR_C1_ZEUS_FIRE = 699;
    public static final short SPR_C1_ZEUS_TOWER = 731;
    public static final short SPR_C1_ZEUS_TOWER_FIRE = 739;
    public static final short SPR_C2_ARMADILO_BODY = 848;
    public static final short SPR_C2_ARMADILO_TOWER = 856;
    public static final short SPR_C2_ARMADILO_TOWER_FIRE = 864;
    public static final short SPR_C2_KOYOT_BODY = 800;
    public static final short SPR_C2_KOYOT_TOWER = 808;
    public static final short SPR_C2_KOYOT_TOWER_FIRE = 816;
    public static final short SPR_C2_PORCUPINE_BODY = 972;
    public static final short SPR_C2_PORCUPINE_TOWER = 980;
    public static final short SPR_C2_PORCUPINE_TOWER_FIRE = 988;
    public static final short SPR_C2_RHINO_BODY = 906;
    public static final short SPR_C2_RHINO_BODY_SIEGE = 914;
    public static final short SPR_C2_RHINO_TOWER = 917;
    public static final short SPR_C2_RHINO_FIRE = 925;

    //arrows
	public static final short SPR_ARROWS  = 1996;

	//smoke traces
	public static final short SPR_SMOKE  = 1269;

	//traces
	public static final short SPR_TRACE_MACHINE_SMALL = 1277;
	/**
	 * Trace sprite ids step by 32, from 1277 to 1373. The rocket ids below step by 16, from 1405
	 * to 1421.
	 */
	public static final short SPR_TRACE_MACHINE_BIG = 1309;
	public static final short SPR_TRACE_TANK_SMALL = 1341;
	public static final short SPR_TRACE_TANK_BIG = 1373;

	//rockets
	public static final short SPR_ROCKET_SMALL = 1405;
	public static final short SPR_ROCKET_BIG = 1421;

	//exploitions
	public static final byte ANIM_BOOM_TINY = 21;
	/**
	 * Explosion animation ids fall as the explosion size grows: TINY 21, SMALL 18, MEDIUM 15, BIG
	 * 11.
	 */
	public static final byte ANIM_BOOM_SMALL = 18;
	public static final byte ANIM_BOOM_MEDIUM = 15;
	public static final byte ANIM_BOOM_BIG = 11;

	/**
	 * Within each explosion kind the numbered frames rise in order. The SPR_BOOM_DEBRIS_ ids
	 * further down lie far above the rest, at 2268 to 2289.
	 */
	public static final short SPR_BOOM_BIG_1 = 1454;
	public static final short SPR_BOOM_BIG_2 = 1465;
	public static final short SPR_BOOM_BIG_3 = 1472;
	public static final short SPR_BOOM_BIG_4 = 1478;
	public static final short SPR_BOOM_MEDIUM_1 = 1484;
	public static final short SPR_BOOM_MEDIUM_2 = 1490;
	public static final short SPR_BOOM_MEDIUM_3 = 1497;
	public static final short SPR_BOOM_SMALL_1 = 1502;
	public static final short SPR_BOOM_SMALL_2 = 1507;
	public static final short SPR_BOOM_SMALL_3 = 1512;
	public static final short SPR_BOOM_FROG = 1517;
	public static final short SPR_BOOM_TINY_1 = 1530;
	public static final short SPR_BOOM_TINY_2 = 1534;
	public static final short SPR_BOOM_TINY_3 = 1538;
	public static final short SPR_BOOM_TINY_4 = 1542;
	public static final short SPR_BOOM_BUILDING_BIG_1 = 1547;
	public static final short SPR_BOOM_BUILDING_BIG_2 = 1554;
	public static final short SPR_BOOM_BUILDING_BIG_3 = 1561;
	public static final short SPR_BOOM_BUILDING_MEDIUM_1 = 1569;
	public static final short SPR_BOOM_BUILDING_MEDIUM_2 = 1577;
	public static final short SPR_BOOM_BUILDING_SMALL_1 = 1584;
	public static final short SPR_BOOM_BUILDING_SMALL_2 = 1590;
	public static final short SPR_DEBRIS_1 = 1596;
	public static final short SPR_DEBRIS_2 = 1603;
	public static final short SPR_DEBRIS_3 = 1609;
	public static final short SPR_DEBRIS_4 = 1614;
	public static final short SPR_DEBRIS_5 = 1618;
	public static final short SPR_DEBRIS_6 = 1622;
	public static final short SPR_DEBRIS_7 = 1628;
	public static final short SPR_BOOM_FLAME_THROWER = 1633;
	public static final short SPR_MAN_FIRE_1 = 1675;
	/**
	 * Machine-boom sprite ids step by 3 with no gap, from SPR_MACHINE_BOOM_BIG_1 at 1681 to
	 * SPR_MACHINE_BOOM_METAL_SMALL_4 at 1738. SPR_FUNNEL_BUILDING_1 at 1741 continues the same
	 * step.
	 */
	public static final short SPR_MACHINE_BOOM_BIG_1 = 1681;
	public static final short SPR_MACHINE_BOOM_BIG_2 = 1684;
	public static final short SPR_MACHINE_BOOM_BIG_3 = 1687;
	public static final short SPR_MACHINE_BOOM_SMALL_1 = 1690;
	public static final short SPR_MACHINE_BOOM_SMALL_2 = 1693;
	public static final short SPR_MACHINE_BOOM_SMALL_3 = 1696;
	public static final short SPR_MACHINE_BOOM_MAN_BIG_1 = 1699;
	public static final short SPR_MACHINE_BOOM_MAN_BIG_2 = 1702;
	public static final short SPR_MACHINE_BOOM_MAN_BIG_3 = 1705;
	public static final short SPR_MACHINE_BOOM_MAN_SMALL_1 = 1708;
	public static final short SPR_MACHINE_BOOM_MAN_SMALL_2 = 1711;
	public static final short SPR_MACHINE_BOOM_MAN_SMALL_3 = 1714;
	public static final short SPR_MACHINE_BOOM_METAL_BIG_1 = 1717;
	public static final short SPR_MACHINE_BOOM_METAL_BIG_2 = 1720;
	public static final short SPR_MACHINE_BOOM_METAL_BIG_3 = 1723;
	public static final short SPR_MACHINE_BOOM_METAL_BIG_4 = 1726;
	public static final short SPR_MACHINE_BOOM_METAL_SMALL_1 = 1729;
	public static final short SPR_MACHINE_BOOM_METAL_SMALL_2 = 1732;
	public static final short SPR_MACHINE_BOOM_METAL_SMALL_3 = 1735;
	public static final short SPR_MACHINE_BOOM_METAL_SMALL_4 = 1738;
	public static final short SPR_BOOM_DEBRIS_1 = 2268;
	public static final short SPR_BOOM_DEBRIS_2 = 2275;
	public static final short SPR_BOOM_DEBRIS_3 = 2280;
	public static final short SPR_BOOM_DEBRIS_4 = 2285;
	public static final short SPR_BOOM_DEBRIS_5 = 2289;

	//funnels
	public static final short SPR_FUNNEL_BUILDING_1 = 1741;
	public static final short SPR_FUNNEL_BUILDING_2 = 1747;
	public static final short SPR_FUNNEL_BUILDING_3 = 1753;
	public static final short SPR_FUNNEL_BUILDING_4 = 1759;
	public static final short SPR_FUNNEL_BUILDING_5 = 1764;
	public static final short SPR_FUNNEL_BUILDING_6 = 1769;
	public static final short SPR_FUNNEL_BIG_DERBIS = 1773;
	public static final short SPR_FUNNEL_BIG = 1784;
	public static final short SPR_FUNNEL_MEDIUM = 1793;
	public static final short SPR_FUNNEL_SMALL = 1802;

//------------------------------------------------------------------------------
//effects
//------------------------------------------------------------------------------

	//map objects
	public static final short SPR_MOUNTAINS = 385;


//------------------------------------------------------------------------------
//system
//------------------------------------------------------------------------------

    //map of gane world 1000x1000
    public final static byte LOC_JUNGLE  = 0;
    /**
     * Location codes take 0 and 1. They are separate from the OBJ_JUNGLE (30) and OBJ_ROCK (87)
     * object codes below.
     */
    public final static byte LOC_ROCKS   = 1;

    //maps game objects

    public final static byte OBJ_JUNGLE = 30;

    public final static byte OBJ_ROCK   = 87;
    //campaign missions
    public final static byte MIS_CONF_CAMPAIGN_0     = 0;
    /**
     * Mission configuration values equal their numbers: campaign 0 to 6 and custom 7 to 21,
     * forming one gapless range of 22 values. Each matches the GAI_CONF_ value with the same
     * number.
     */
    public final static byte MIS_CONF_CAMPAIGN_1     = 1;
    public final static byte MIS_CONF_CAMPAIGN_2     = 2;
    public final static byte MIS_CONF_CAMPAIGN_3     = 3;
    public final static byte MIS_CONF_CAMPAIGN_4     = 4;
    public final static byte MIS_CONF_CAMPAIGN_5     = 5;
    public final static byte MIS_CONF_CAMPAIGN_6     = 6;

    //custom missions
    public final static byte MIS_CONF_CUSTOM_7       = 7;
    public final static byte MIS_CONF_CUSTOM_8       = 8;
    public final static byte MIS_CONF_CUSTOM_9       = 9;
    public final static byte MIS_CONF_CUSTOM_10      = 10;
    public final static byte MIS_CONF_CUSTOM_11      = 11;
    public final static byte MIS_CONF_CUSTOM_12      = 12;
    public final static byte MIS_CONF_CUSTOM_13      = 13;
    public final static byte MIS_CONF_CUSTOM_14      = 14;
    public final static byte MIS_CONF_CUSTOM_15      = 15;
    public final static byte MIS_CONF_CUSTOM_16      = 16;
    public final static byte MIS_CONF_CUSTOM_17      = 17;
    public final static byte MIS_CONF_CUSTOM_18      = 18;
    public final static byte MIS_CONF_CUSTOM_19      = 19;
    public final static byte MIS_CONF_CUSTOM_20      = 20;
    public final static byte MIS_CONF_CUSTOM_21      = 21;

    //missions AI configurations
    //campaign missions
    public final static byte GAI_CONF_CAMPAIGN_0     = 0;
    /**
     * These take the same 0 to 21 as MIS_CONF_. GAI_CONF_CUSTOM_14_TEMP and GAI_CONF_CAMPAIGN_19
     * keep that numbering even though their names differ in form from their neighbours.
     */
    public final static byte GAI_CONF_CAMPAIGN_1     = 1;
    public final static byte GAI_CONF_CAMPAIGN_2     = 2;
    public final static byte GAI_CONF_CAMPAIGN_3     = 3;
    public final static byte GAI_CONF_CAMPAIGN_4     = 4;
    public final static byte GAI_CONF_CAMPAIGN_5     = 5;
    public final static byte GAI_CONF_CAMPAIGN_6     = 6;

    //custom missions
    public final static byte GAI_CONF_CUSTOM_7       = 7;
    public final static byte GAI_CONF_CUSTOM_8       = 8;
    public final static byte GAI_CONF_CUSTOM_9       = 9;
    public final static byte GAI_CONF_CUSTOM_10      = 10;
    public final static byte GAI_CONF_CUSTOM_11      = 11;
    public final static byte GAI_CONF_CUSTOM_12      = 12;
    public final static byte GAI_CONF_CUSTOM_13      = 13;
    public final static byte GAI_CONF_CUSTOM_14_TEMP      = 14;
    public final static byte GAI_CONF_CUSTOM_15      = 15;
    public final static byte GAI_CONF_CUSTOM_16      = 16;
    public final static byte GAI_CONF_CUSTOM_17      = 17;
    public final static byte GAI_CONF_CUSTOM_18      = 18;
    public final static byte GAI_CONF_CAMPAIGN_19      = 19;
    public final static byte GAI_CONF_CUSTOM_20      = 20;
    public final static byte GAI_CONF_CUSTOM_21      = 21;



//------------------------------------------------------------------------------
//user interface
//------------------------------------------------------------------------------

	public final static short SPR_MINIMAP_AXIS      = 2062;
	/**
	 * Minimap sprite ids run SPR_MINIMAP_TEMP 2059, AXIS 2062, CORNER 2063, BORDER 2067 and GRID
	 * 2071, so CORNER, BORDER and GRID are 4 apart.
	 */
	public final static short SPR_MINIMAP_TEMP      = 2059;
	public final static short SPR_MINIMAP_CORNER    = 2063;
	public final static short SPR_MINIMAP_BORDER    = 2067;
	public final static short SPR_MINIMAP_GRID      = 2071;

	public static final short SPR_TREES_PARTS = 393;

	//obstacly
	public static final short SPR_STONES_BIG = 339;
	public static final short SPR_ROCKS_PARTS = 351;

	public static final short SPR_SHELLHOLE = 2228;

	public static final short SPR_SMOKE_ROCKET_SMALL = 1440;
	public static final short SPR_SMOKE_ROCKET_BIG = 1447;

	//signs
	public static final short SPR_SYS_NOPASS = 338;

	public static final short SPR_PERU = 2221;

	static final int SLOTS_SCR_COUNT = 200;
    /**
     * BU_OBJ_IN_COUNT is zero, so an array sized by it has no elements and a loop bounded by it
     * does not run. SLOTS_SCR_COUNT (200) is twice SLOTS_COUNT (100).
     */
    static final int  BU_OBJ_IN_COUNT   = 0;

    //graph, physic lengths
    static final int MAP_FULL_LEN       = 1000;

    public static final byte Object_index_I_TYPE    = 23;
    public static final byte Object_index_I_LAYER_TYPE    = 24;
    public static final byte Object_index_I_SLOT    = 25;
    /**
     * The ELEMENT_ codes, declared in several places in this class, run consecutively from
     * ELEMENT_LINE at 43 to ELEMENT_ARC at 47, one value each.
     */
    static final byte ELEMENT_LINE    = 43;
    static final byte ELEMENT_FILLRECT_x4    = 46;
    public static final short SPR_MINE = 1437;

	public static final short SPR_MENU_BACK = 2134;

	/**
	 * UNITS_COUNT is 263, one more than UN_C1_RIFLE_DIE_END (262), the highest UN_ value.
	 * UNIT_COUNT is 405, above the highest U_ value, U_C1_RIFLE_DIE_FIRE_3 at 388. Neither count
	 * is derived from the other.
	 */
	public final static int UNITS_COUNT	= 263;
	public static final int UNIT_COUNT		= 405;

	public static final short SPR_PAUSE_FOG = 2133;

	public final static byte OBJ_MOUNTAIN = 83;

	public static final byte IMG_UPG = 7;

	public static final byte Unit_index_I_TYPE= 12;
	public static final byte Unit_index_I_H= 13;
	public final static byte Unit_script_I_ORIENT_COUNT = 14;
	public final static byte Unit_index_I_X= 10;
	public final static byte Unit_index_I_Y= 11;
public final static byte Sprite_index_I_X= 29;
public final static byte Sprite_index_I_Y= 30;
public final static byte Sprite_I_X      = 26;
public final static byte Sprite_I_Y      = 27;
/**
 * Element_ indices take 0 to 5 in the order ID, X, Y, W, H, TYPE, although they are declared out
 * of that order.
 */
public static final byte Element_I_ID = 0;
public static final byte Element_I_X = 1;
	static final int SLOTS_COUNT = 100;
/**
 * The red frame sprite ids step by 3, from 1952 to 1964.
 */
public static final short SPR_RED_FRAME_BOTTOM_240 = 1952;
public static final short SPR_RED_FRAME_BOTTOM_320 = 1955;
public static final short SPR_RED_FRAME_TOP_UNITS_240 = 1958;
public static final short SPR_RED_FRAME_TOP_ENERGY_240 = 1961;
public static final short SPR_RED_FRAME_RADAR_240 = 1964;
public static final byte Element_I_TYPE = 5;
	public static final byte Element_I_W = 3;
	public static final byte Element_I_H = 4;
	public static final byte Element_I_Y = 2;
	public static final byte Object_index_I_Y= 20;
	public static final byte Object_index_I_H= 22;
	public static final byte Object_index_I_W= 21;
	public static final byte Object_index_I_X= 43;
public static final short SPR_LIGHT_FRAME_240 = 1920;
	public static final int EL_COUNT		= 2173;
	public static final short EL_NOTRANS   = 2000;
	public static final short EL_LIFE_PROGRESS = 1400;
	public static final short EL_LIFE_RED = 1399;
	public static final short EL_LIFE_YELLOW = 1398;
public static final short SPR_LIFE_BAR_12 = 1854;
public static final short SPR_LIFEBAR_30 = 1863;
	/**
	 * The EL_LIFE_ ids are consecutive: GREEN 1397, YELLOW 1398, RED 1399, PROGRESS 1400, BUILD
	 * 1401 and PROGRESS_PANEL 1402. All are below EL_NOTRANS (2000), whereas EL_SHADOW at 2095
	 * lies between EL_NOTRANS and EL_COUNT (2173).
	 */
	public static final short EL_LIFE_GREEN = 1397;
	public static final short EL_LIFE_BUILD = 1401;
	public static final short EL_LIFE_PROGRESS_PANEL = 1402;

	/**
	 * The free and busy cell sprites are adjacent ids, 2044 and 2045.
	 */
	public final static short SPR_BUILDING_CELL_FREE = 2044;
	public final static short SPR_BUILDING_CELL_BUSY = 2045;

	public final static byte SPR_EMPTY         = 0;

    public static final short EL_SHADOW      = 2095;

    /**
     * C1 building codes take 0 to 7 and C2 codes continue at 8 to 14, so no code is shared between
     * the two sets.
     */
    public final static byte OBJ_C1_CC        = 0;
    public final static byte OBJ_C1_POWERPLANT       = 1;
    public final static byte OBJ_C1_BARRACKS     = 2;
    public final static byte OBJ_C1_FACTORY         = 3;
    public final static byte OBJ_C1_LABS         = 4;
    public final static byte OBJ_C1_BUNKER        = 5;
    public final static byte OBJ_C1_RADAR         = 6;
    public final static byte OBJ_C1_TOWER        = 7;

	public static final short SPR_GROUP_SELECTED_240 = 1949;
    /**
     * Wall codes sit at 15, 20 and 25, five apart, all above the last C2 building code 14.
     */
    public final static byte OBJ_C1_WALL1        = 15;
    public final static byte OBJ_C1_WALL2        = 20;

    static final byte ELEMENT_RECT    = 44;
public static final short SPR_FLAME_TEST_3 = 1663;
    static final byte ELEMENT_FILLRECT    = 45;
/**
 * After the consecutive map sprites 2138 to 2142, the mission sprites step by 4 from 2183 to 2203
 * and SPR_MAP_FRAME follows at 2207. There is no SPR_MAP_MISS_4, so SPR_MAP_MISS_5 directly
 * follows SPR_MAP_MISS_3.
 */
public static final short SPR_MAP_1 = 2138;
public static final short SPR_MAP_2 = 2139;
public static final short SPR_MAP_3 = 2140;
public static final short SPR_MAP_4 = 2141;
public static final short SPR_MAP_ANIM_1 = 2142;
public static final short SPR_MAP_MISS_0 = 2183;
public static final short SPR_MAP_MISS_1 = 2187;
public static final short SPR_MAP_MISS_2 = 2191;
public static final short SPR_MAP_MISS_3 = 2195;
public static final short SPR_MAP_MISS_5 = 2199;
public static final short SPR_MAP_MISS_6 = 2203;
public static final short SPR_MAP_FRAME = 2207;
    /**
     * From CC to BUNKER each C2 code is its C1 counterpart plus 8, for example OBJ_C2_BUNKER = 5 +
     * 8 = 13. OBJ_C2_TOWER is only 7 above OBJ_C1_TOWER because there is no C2 radar code.
     */
    public final static byte OBJ_C2_CC        = 8;
    public final static byte OBJ_C2_POWERPLANT       = 9;
    public final static byte OBJ_C2_BARRACKS         = 10;
    public final static byte OBJ_C2_FACTORY         = 11;
    public final static byte OBJ_C2_LABS         = 12;
    public final static byte OBJ_C2_BUNKER         = 13;
    public final static byte OBJ_C2_TOWER         = 14;

	static final byte ELEMENT_ARC    = 47;

    public final static byte OBJ_C2_WALL1        = 25;

    //interface panels
    public static final short OBJ_PANEL_TOP       = 133;
    public static final short OBJ_PANEL_BOTTOM    = 134;
    public static final short OBJ_PANEL_UNITS     = 135;
    public static final short OBJ_PANEL_BUILDINGS = 136;
    public static final short OBJ_PANEL_LABS      = 137;
    public static final short OBJ_PANEL_NAME      = 138;
    public static final short OBJ_PANEL_MENU      = 139;
    public static final short OBJ_PANEL_DIALOG    = 140;
    public static final short OBJ_PANEL_STAT      = 141;
    public static final short OBJ_PANEL_MISSION   = 142;
    public static final short OBJ_PANEL_MAPS      = 143;
    public static final short OBJ_PANEL_SOFTKEYS  = 144;
    public static final short OBJ_CONTEXT_MENU    = 145;

public static final short SPR_WHITE_FRAME_240 = 1978;
public static final short SPR_WHITE_FRAME_HOR_240 = 1979;

	/**
	 * With ANIM_COUNT at 305 this is 269, between ANIM_SELECTION_CORNER_ENEMY (265) and
	 * ANIM_PANEL_OPEN (270).
	 */
	public static final short ANIM_NO_ENERGY      = ANIM_COUNT-36;
public static final short SPR_DIALOG_FRAME_240 = 1973;

public static final short SPR_SELECTION_SMALL = 1811;
public static final short SPR_SELECTION_MOVE = 1814;
public static final short SPR_SELECTION_AIM = 1823;
public static final short SPR_SELECTION_GATHERING = 1830;
public static final short SPR_CURSOR_FREE = 1834;
public static final short SPR_FOG = 1851;
public static final short SPR_PANEL_RADAR_240 = 1870;
public static final short SPR_FRAME_TOP_240 = 1880;
public static final short SPR_PANEL_TOP_240 = 1881;
public static final short SPR_PANEL_LSK = 1883;
public static final short SPR_PANEL_RSK = 1884;
public static final short SPR_PANEL_BOTTOM_240 = 1887;
public static final short SPR_PANEL_CONTEXT = 1889;
public static final short SPR_SELECTION_CONTEXT = 1900;
public static final short SPR_SELECTION_MENU = 1902;
public static final short SPR_SELECTION_MENU_MAP_240 = 1912;
public static final short SPR_PANEL_CENTER_240 = 1933;
public static final short SPR_PANEL_CENTER_128 = 1934;
public static final short SPR_PANEL_OPEN_240 = 1935;
public static final short SPR_FRAME_CENTER_240 = 1939;
public static final short SPR_PANEL_BOTTOM_DIVIDERS_240 = 1947;
public static final short SPR_PANEL_BOTTOM_DIVIDERS_480 = 1948;
public static final short SPR_UNIT_FRAME_240 = 1967;
public static final short SPR_UNIT_COUNT_FRAME_240 = 1968;
public static final short SPR_UPG_FRAME_240 = 1969;
/**
 * The softkey icon ids are consecutive: LSK_OK 1986, LSK_MAP 1987, RSK_CANCEL 1988, RSK_MENU 1989.
 */
public static final short SPR_ICON_LSK_OK = 1986;
public static final short SPR_ICON_LSK_MAP = 1987;
public static final short SPR_ICON_RSK_CANCEL = 1988;
public static final short SPR_ICON_RSK_MENU = 1989;
public static final short SPR_SELECTION_FRAME_CORNER_ALLIED = 2015;
public static final short SPR_SELECTION_FRAME_CORNER_BUILDING = 2019;
public static final short SPR_SELECTION_FRAME_CORNER_ENEMY = 2023;
public static final short SPR_SELECTION_FRAME_LINE = 2039;
public static final short SPR_SELECTION_FRAME_FILL = 2043;
public static final short SPR_NO_ENERGY = 2046;
public static final short SPR_RADAR_POINT_1 = 2047;
public static final short SPR_RADAR_POINT_2 = 2051;
public static final short SPR_RADAR_ALERT = 2055;
public static final short SPR_UNIT_ICONS = 2072;
public static final short SPR_UPGRADE_ICONS = 2090;
public static final short SPR_FACE_MAN = 2115;

//orientation for units
public static final byte UN_C1_FORTRESS_MOVE        = 0;
public static final byte UN_C1_FORTRESS_STOP        = UN_C1_FORTRESS_MOVE+8;

public static final byte UN_C1_HAMMER_MOVE         = UN_C1_FORTRESS_STOP+8;
public static final byte UN_C1_HAMMER_STOP         = UN_C1_HAMMER_MOVE+8;

public static final byte UN_C1_ZEUS_MOVE         = UN_C1_HAMMER_STOP+8;
public static final byte UN_C1_ZEUS_STOP         = UN_C1_ZEUS_MOVE+8;

public static final byte UN_C1_TORRENT_MOVE         = UN_C1_ZEUS_STOP+8;
public static final byte UN_C1_TORRENT_STOP         = UN_C1_TORRENT_MOVE+8;
public static final byte UN_C1_TORRENT_SIEGE_ON      = UN_C1_TORRENT_STOP+8;
public static final byte UN_C1_TORRENT_SIEGE_OFF     = UN_C1_TORRENT_SIEGE_ON+1;
public static final byte UN_C1_TORRENT_SIEGE_STOP    = UN_C1_TORRENT_SIEGE_OFF+1;

/**
 * 0x86 is 134, the value UN_C2_PORCUPINE_STOP (126) + 8 gives, so the rifle block starts just
 * after the porcupine STOP block. It is short because 134 exceeds the byte maximum of 127.
 */
public static final short UN_C1_RIFLE_MOVE       = 0x86;
public static final short UN_C1_RIFLE_STOP       = UN_C1_RIFLE_MOVE+0x08;
public static final short UN_C1_RIFLE_SIT        = UN_C1_RIFLE_STOP+0x08;
/**
 * 0xE7 is 231, one after UN_C1_SNIPER_SIEGE_STOP (230). The die offsets then step by 16, 2, 10 and
 * 3: DIE_TANK 247, DIE_BOOM 249, DIE_FIRE 259, DIE_END 262.
 */
public static final short UN_C1_RIFLE_DIE	       = 0xE7;
public static final short UN_C1_RIFLE_DIE_TANK       = UN_C1_RIFLE_DIE+0x10;
public static final short UN_C1_RIFLE_DIE_BOOM    = UN_C1_RIFLE_DIE_TANK+0x02;
public static final short UN_C1_RIFLE_DIE_FIRE       = UN_C1_RIFLE_DIE_BOOM+0x0A;
public static final short UN_C1_RIFLE_DIE_END       = UN_C1_RIFLE_DIE_FIRE+0x03;

/**
 * The bomber block continues from UN_C1_RIFLE_SIT (150) + 8 = 158, and the chain runs on in steps
 * of 8 through FLAME (182, 190) and SNIPER (198 to 230).
 */
public static final short UN_C1_BOMBER_MOVE         = UN_C1_RIFLE_SIT+0x08;
public static final short UN_C1_BOMBER_STOP         = UN_C1_BOMBER_MOVE+0x08;
public static final short UN_C1_BOMBER_SIT          = UN_C1_BOMBER_STOP+0x08;

public static final short UN_C1_FLAME_MOVE          = UN_C1_BOMBER_SIT+0X08;
public static final short UN_C1_FLAME_STOP          = UN_C1_FLAME_MOVE+0X08;

public static final short UN_C1_SNIPER_MOVE    = UN_C1_FLAME_STOP+0X08;
public static final short UN_C1_SNIPER_STOP    = UN_C1_SNIPER_MOVE+0X08;

/**
 * Unlike the TORRENT and RHINO siege entries, which add 1, each sniper siege entry adds 8: 214,
 * 222, 230.
 */
public static final short UN_C1_SNIPER_SIEGE_ON    = UN_C1_SNIPER_STOP+0X08;

public static final short UN_C1_SNIPER_SIEGE_OFF    = UN_C1_SNIPER_SIEGE_ON+0X08;

public static final short UN_C1_SNIPER_SIEGE_STOP    = UN_C1_SNIPER_SIEGE_OFF+0X8;


/**
 * KOYOT continues from UN_C1_TORRENT_SIEGE_STOP (66) + 1 = 67. The chain then gives ARMADILO
 * 83/91, RHINO 99/107, RHINO siege 115 to 117, and PORCUPINE 118/126. Adding 8 to 126 gives 134,
 * which no longer fits a byte, so any further 8-step block here has to be short.
 */
public static final byte UN_C2_KOYOT_MOVE         = UN_C1_TORRENT_SIEGE_STOP+1;
public static final byte UN_C2_KOYOT_STOP         = UN_C2_KOYOT_MOVE+8;

public static final byte UN_C2_ARMADILO_MOVE         = UN_C2_KOYOT_STOP+8;
public static final byte UN_C2_ARMADILO_STOP         = UN_C2_ARMADILO_MOVE+8;


public static final byte UN_C2_RHINO_MOVE         = UN_C2_ARMADILO_STOP+8;
public static final byte UN_C2_RHINO_STOP         = UN_C2_RHINO_MOVE+8;
public static final byte UN_C2_RHINO_SIEGE_ON      = UN_C2_RHINO_STOP+8;
public static final byte UN_C2_RHINO_SIEGE_OFF     = UN_C2_RHINO_SIEGE_ON+1;
public static final byte UN_C2_RHINO_SIEGE_STOP    = UN_C2_RHINO_SIEGE_OFF+1;

public static final byte UN_C2_PORCUPINE_MOVE         = UN_C2_RHINO_SIEGE_STOP+1;
public static final byte UN_C2_PORCUPINE_STOP         = UN_C2_PORCUPINE_MOVE+8;

//unit sprites
public static final byte U_C1_FORTRESS_MOVE = 0;
public static final byte U_C1_HAMMER_MOVE = 8;
public static final byte U_C1_ZEUS_MOVE = 16;
public static final byte U_C1_TORRENT_MOVE = 24;
public static final byte U_C1_TORRENT_SIEGE = 32;
public static final byte U_C2_KOYOT_MOVE = 38;
public static final byte U_C2_ARMADILO_MOVE = 46;
public static final byte U_C2_RHINO_MOVE = 54;
public static final byte U_C2_RHINO_SIEGE = 62;
public static final byte U_C2_PORCUPINE_MOVE = 66;
public static final byte U_C1_RIFLE_MOVE = 74;
public static final byte U_C1_RIFLE_SIT = 98;
public static final byte U_C1_BOMBER_MOVE = 106;
/**
 * 130 is the first offset here above the byte maximum of 127, so the type switches to short from
 * this line on.
 */
public static final short U_C1_BOMBER_SIT = 130;
public static final short U_C1_FLAME_MOVE = 138;
public static final short U_C1_SNIPER_MOVE = 162;
public static final short U_C1_SNIPER_SIEGE_ON = 186;
public static final short U_C1_SNIPER_SIEGE = 194;
/**
 * The dying-frame offsets rise from 195 to 388 in irregular steps and start one after
 * U_C1_SNIPER_SIEGE (194).
 */
public static final short U_C1_RIFLE_DIE_1 = 195;
public static final short U_C1_RIFLE_DIE_2 = 205;
public static final short U_C1_RIFLE_DIE_3 = 208;
public static final short U_C1_RIFLE_DIE_4 = 220;
public static final short U_C1_RIFLE_DIE_5 = 236;
public static final short U_C1_RIFLE_DIE_6 = 250;
public static final short U_C1_RIFLE_DIE_TANK_1 = 260;
public static final short U_C1_RIFLE_DIE_TANK_2 = 271;
public static final short U_C1_RIFLE_DIE_BOOM_1 = 283;
public static final short U_C1_RIFLE_DIE_BOOM_2 = 297;
public static final short U_C1_RIFLE_DIE_BOOM_3 = 317;
public static final short U_C1_RIFLE_DIE_BOOM_4 = 333;
public static final short U_C1_RIFLE_DIE_BOOM_5 = 347;
public static final short U_C1_RIFLE_DIE_FIRE_1 = 358;
public static final short U_C1_RIFLE_DIE_FIRE_2 = 372;
public static final short U_C1_RIFLE_DIE_FIRE_3 = 388;

/**
 * This id lies between SPR_UNIT_ICONS (2072) and SPR_UPGRADE_ICONS (2090).
 */
public static final short SPR_BUILDING_ICONS = 2080;
}
