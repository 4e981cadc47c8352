/*
 * Holds the game's graphics and interface numbering as compile-time constants: a five-entry color
 * table with its index names, ID numbers for sprites, elements, objects, animations, images, unit
 * frames and mission and AI configurations, and a set of *_I_* indexes numbered 0 to 43. There are
 * no methods and no mutable fields other than the COLOR array's entries, so nothing here needs a
 * call order. Each primitive static final with a constant value is inlined by Java into the
 * classes that read it, so changing a value means recompiling every user. IDs live in separate
 * numbering spaces: 133, for example, is both OBJ_PANEL_TOP and ANIM_FIRE_17_TOWER, so a number
 * only means something with the table it indexes, and the *_COUNT values give each space's size.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

/**
 * Holds only static fields and declares no methods, so no code here depends on an instance.
 */
public class Graph
{	
	/**
	 * Indexed by the COL_* constants at the end of the class (COL_BLACK=0 through COL_RED=4), so
	 * these five entries and those five indexes must keep the same order. Each entry is a 24-bit
	 * hex value with a zero top byte. Being package-private and final fixes only the array
	 * reference: code in this package can still overwrite its entries.
	 */
	static final int[] COLOR={
		0x000000,		//COL_BLACK
		0x324B64,		//COL_PANEL_BACK
		0x6493C3,       //COL_BLUE_1
		0x7DD774,       //COL_BLUE_2
		0xFF0000        //COL_RED
	};
	
	/*
	 * элементы игровой графики и интерфейса
	 */

	/*
	 * COMMON
	 */	
	public static final byte SPR_EMPTY=0;	
	
	
	/*
	 * GROUNDS
	 */
	
	//типы местности
	public static final byte LOC_JUNGLE=0;
	/**
	 * Terrain kinds count up from LOC_JUNGLE=0, so the next kind would take 2.
	 */
	public static final byte LOC_ROCKS=1;
	
	//ребует побайтового доступа. не меняем ID
	public static final byte SPR_GRASS_LIGHT=1;
	/**
	 * After SPR_GRASS_LIGHT=1 the ground IDs step by 8 (11, 19, 27, 35, 43), while the first gap
	 * is 10. The largest, 43, is well inside byte's limit of 127, which the byte-access rule above
	 * relies on.
	 */
	public static final byte SPR_GRASS_DARK=11;
	public static final byte SPR_GROUND_LIGHT=19;
	public static final byte SPR_GROUND_DARK=27;
	public static final byte SPR_WATER=35;
	public static final byte SPR_GRASS_GROUND=43;
	
	/*
	 * PLANTS
	 */

	public static final byte OBJ_JUNGLE=30;
	/**
	 * Declared out of numeric order (87 before 83); only the values carry meaning, not the order
	 * of the lines.
	 */
	public static final byte OBJ_ROCK=87;
	public static final byte OBJ_MOUNTAIN=83;
	
	/*
	 * PANELS
	 */
	
	public static final short OBJ_PANEL_TOP=133;
	/**
	 * The panel IDs run 133 to 143 with no gaps. They are shorts because 133 is above byte's
	 * maximum of 127.
	 */
	public static final short OBJ_PANEL_BOTTOM=134;
	public static final short OBJ_PANEL_UNITS=135;
	public static final short OBJ_PANEL_BUILDINGS=136;
	public static final short OBJ_PANEL_LABS=137;	
	public static final short OBJ_PANEL_NAME=138;	
	public static final short OBJ_PANEL_MENU=139;
	public static final short OBJ_PANEL_DIALOG=140;
	public static final short OBJ_PANEL_STAT=141;
	public static final short OBJ_PANEL_MISSION=142;
	public static final short OBJ_PANEL_MAPS=143;	
	
	/**
	 * Declared before SOFTKEYS (144) but numbered one above it, so the panel and menu block fills
	 * 133 to 145 with no holes.
	 */
	public static final short OBJ_CONTEXT_MENU=145;		
	public static final short OBJ_PANEL_SOFTKEYS=144;		
	
	/**
	 * Six consecutive element IDs, 1397 to 1402, all below EL_COUNT.
	 */
	public static final short EL_LIFE_GREEN=1397;
	public static final short EL_LIFE_YELLOW=1398;
	public static final short EL_LIFE_RED=1399;
	public static final short EL_LIFE_PROGRESS=1400;
	public static final short EL_LIFE_BUILD=1401;
	public static final short EL_LIFE_PROGRESS_PANEL=1402;
	
	
	
	/*
	 * UNITS
	 */

	//номера юнитов в таблице структур
	
	//эти стоят в начале
	
	public static final byte OBJ_C1_CC=0;	//COMMAND CENTER
	/**
	 * Both sides' structures share one numbering: the first side's buildings take 0 to 7, the
	 * second side's 8 to 14, and walls take 15, 20 and 25. No two values repeat, so any new entry
	 * needs a number not yet used.
	 */
	public static final byte OBJ_C1_POWERPLANT=1; //ELECTRICITY STATION
	public static final byte OBJ_C1_BARRACKS=2;	//BARRACKS
	public static final byte OBJ_C1_FACTORY=3;	//TANK FACTORY
	public static final byte OBJ_C1_LABS=4;	//RESEARCH LABORATORY
	public static final byte OBJ_C1_BUNKER=5;
	public static final byte OBJ_C1_RADAR=6;	
	public static final byte OBJ_C1_TOWER=7;
	/**
	 * The walls are 5 apart (15, 20, then OBJ_C2_WALL1 at 25) rather than packed next to the
	 * buildings.
	 */
	public static final byte OBJ_C1_WALL1=15;
	public static final byte OBJ_C1_WALL2=20;

	public static final byte OBJ_C2_BARRACKS=10;
	
	public static final byte OBJ_C2_BUNKER=13;
	public static final byte OBJ_C2_FACTORY=11;
	public static final byte OBJ_C2_LABS=12;
	
	/**
	 * The C2 numbers equal the C1 numbers plus 8 from CC to BUNKER; for example OBJ_C2_FACTORY =
	 * OBJ_C1_FACTORY 3 + 8 = 11. The towers break this pattern: C1 is 7 and C2 is 14, not 15.
	 */
	public static final byte OBJ_C2_CC=8;
	public static final byte OBJ_C2_POWERPLANT=9;
	
	public static final byte OBJ_C2_TOWER=14;
	public static final byte OBJ_C2_WALL1=25;
	
	/**
	 * Every SPR_ constant in this class is below this count. The highest is SPR_BOOM_DEBRIS_5 at
	 * 2289, so any new sprite ID has to stay under 2295 unless the count is raised.
	 */
	public static final int SPR_COUNT=2295;
	
	/**
	 * Animation IDs from here on are above 127 and so are shorts. ANIM_COUNT (305) bounds them;
	 * the highest is ANIM_MAP_MISSION at 298.
	 */
	public static final short ANIM_SELECTION_MOVE=246;
	public static final short ANIM_SELECTION_RALLY=247;	
	public static final short ANIM_SELECTION_AIM=248;	
	public static final short ANIM_SELECTION_GATHER=249;
	public static final short ANIM_CURSOR_FREE=250;
	public static final short ANIM_CURSOR_SELECT=251;

	public static final short ANIM_CURSOR_ENEMY=252;
	
	/**
	 * These eight run consecutively from 253 to 260: allied and enemy, small and big, then the
	 * same four with INIT.
	 */
	public static final short ANIM_NEAREST_ALLIED_SMALL=253;
	public static final short ANIM_NEAREST_ALLIED_BIG=254;
	public static final short ANIM_NEAREST_ENEMY_SMALL=255;
	public static final short ANIM_NEAREST_ENEMY_BIG=256;
	public static final short ANIM_NEAREST_ALLIED_INIT_SMALL=257;
	public static final short ANIM_NEAREST_ALLIED_INIT_BIG=258;
	public static final short ANIM_NEAREST_ENEMY_INIT_SMALL=259;
	public static final short ANIM_NEAREST_ENEMY_INIT_BIG=260;
	/**
	 * The allied and enemy corners are 4 apart (261, 265), and ANIM_NO_ENERGY follows 4 later at
	 * 269. The sprite corners at 2015, 2019 and 2023 use the same step.
	 */
	public static final short ANIM_SELECTION_CORNER_ALLIED=261;
	public static final short ANIM_SELECTION_CORNER_ENEMY=265;	
	
	public static final short ANIM_NO_ENERGY=269;	
	
	public static final short ANIM_PANEL_OPEN=270;
	public static final short ANIM_PANEL_CLOSE=271;
	public static final short ANIM_RED_BOTTOM_240=272;
	public static final short ANIM_RED_BOTTOM_320=273;
	public static final short ANIM_RED_TOP_UNITS_240=274;
	public static final short ANIM_RED_TOP_RES_240=275;
	public static final short ANIM_RED_RADAR_240=276;	
	public static final short ANIM_LIGHT_TOP_UNITS_240=277;
	public static final short ANIM_LIGHT_TOP_RES_240=278;
	public static final short ANIM_LSK_OK=279;
	public static final short ANIM_RSK_CANCEL=280;	
	
	public static final short ANIM_ARROWS=281;
	
	/**
	 * ANIM_ARROWS 281, RADAR_ALERT 285, FACE_CLOSE 286, FACE_OPEN 290 and PERU 294: apart from the
	 * 285 to 286 step, each is 4 above the one before.
	 */
	public static final short ANIM_RADAR_ALERT=285;
	
	public static final short ANIM_FACE_CLOSE=286;
	public static final short ANIM_FACE_OPEN=290;
	
	public static final short ANIM_PERU=294;
	
	public static final short ANIM_MAP_TRANS=295;
	public static final short ANIM_MAP_MISSION=298;	
	
	/**
	 * Values 0 to 6 are named campaign and 7 to 21 custom. Each MIS_CONF value has a GAI_CONF twin
	 * below with the same number.
	 */
	public static final byte MIS_CONF_CAMPAIGN_0=0;
	public static final byte MIS_CONF_CAMPAIGN_1=1;
	public static final byte MIS_CONF_CAMPAIGN_2=2;
	public static final byte MIS_CONF_CAMPAIGN_3=3;
	public static final byte MIS_CONF_CAMPAIGN_4=4;
	public static final byte MIS_CONF_CAMPAIGN_5=5;
	public static final byte MIS_CONF_CAMPAIGN_6=6;
	public static final byte MIS_CONF_CUSTOM_7=7;
	public static final byte MIS_CONF_CUSTOM_8=8;	
	public static final byte MIS_CONF_CUSTOM_9=9;
	public static final byte MIS_CONF_CUSTOM_10=10;
	public static final byte MIS_CONF_CUSTOM_11=11;
	public static final byte MIS_CONF_CUSTOM_12=12;
	public static final byte MIS_CONF_CUSTOM_13=13;
	public static final byte MIS_CONF_CUSTOM_14=14;
	public static final byte MIS_CONF_CUSTOM_15=15;
	public static final byte MIS_CONF_CUSTOM_16=16;	
	public static final byte MIS_CONF_CUSTOM_17=17;	
	public static final byte MIS_CONF_CUSTOM_18=18;
	public static final byte MIS_CONF_CUSTOM_19=19;
	public static final byte MIS_CONF_CUSTOM_20=20;
	public static final byte MIS_CONF_CUSTOM_21=21;
	
	public static final byte GAI_CONF_CAMPAIGN_0=0;
	public static final byte GAI_CONF_CAMPAIGN_1=1;
	public static final byte GAI_CONF_CAMPAIGN_2=2;
	public static final byte GAI_CONF_CAMPAIGN_3=3;
	public static final byte GAI_CONF_CAMPAIGN_4=4;
	public static final byte GAI_CONF_CAMPAIGN_5=5;
	public static final byte GAI_CONF_CAMPAIGN_6=6;
	public static final byte GAI_CONF_CUSTOM_7=7;
	public static final byte GAI_CONF_CUSTOM_8=8;	
	public static final byte GAI_CONF_CUSTOM_9=9;
	public static final byte GAI_CONF_CUSTOM_10=10;	
	public static final byte GAI_CONF_CUSTOM_11=11;
	public static final byte GAI_CONF_CUSTOM_12=12;
	public static final byte GAI_CONF_CUSTOM_13=13;
	public static final byte GAI_CONF_CUSTOM_14_TEMP=14;
	public static final byte GAI_CONF_CUSTOM_15=15;
	public static final byte GAI_CONF_CUSTOM_16=16;
	public static final byte GAI_CONF_CUSTOM_17=17;	
	public static final byte GAI_CONF_CUSTOM_18=18;
	public static final byte GAI_CONF_CAMPAIGN_19=19;
	public static final byte GAI_CONF_CUSTOM_20=20;
	public static final byte GAI_CONF_CUSTOM_21=21;	
	
	/**
	 * These two counts have near-identical names but differ. The highest UN_ value,
	 * UN_C1_RIFLE_DIE_END=262, is one less than UNITS_COUNT, and the highest U_ value,
	 * U_C1_RIFLE_DIE_FIRE_3=388, is below UNIT_COUNT.
	 */
	public static final int UNIT_COUNT=405;	
	public static final int UNITS_COUNT=263;	
	
	/*
	 * неадресуемые ресурсы - локальные. не меняем ID
	 */
	
	public static final byte IMG_UPG=7;
	/**
	 * Not in numeric order (19 before 16). Every IMG_ number shown is below IMG_COUNT=43; the
	 * highest is IMG_PERU=38.
	 */
	public static final byte IMG_RIFLE=8;
	public static final byte IMG_SHADOW=19;
	public static final byte IMG_BOOM_SMOKE=16;
	
	/*
	 * дополнительные унифицированные (светофор,следы и т.д.)
	 */

	public static final short SPR_MINE=1437;
	/**
	 * The four track sprites step by 32: 1277, 1309, 1341, 1373.
	 */
	public static final short SPR_TRACE_MACHINE_SMALL=1277;
	public static final short SPR_TRACE_MACHINE_BIG=1309;
	public static final short SPR_TRACE_TANK_SMALL=1341;	
	public static final short SPR_TRACE_TANK_BIG=1373;
		
	/**
	 * The rockets are 16 apart (1405, 1421), and 1421 + 16 lands on SPR_MINE at 1437. The smoke
	 * sprites follow at 1440 and 1447.
	 */
	public static final short SPR_SMOKE_ROCKET_SMALL=1440;
	public static final short SPR_SMOKE_ROCKET_BIG=1447;
	public static final short SPR_ROCKET_SMALL=1405;
	public static final short SPR_ROCKET_BIG=1421;	
	
	public static final short SPR_MAN_FIRE_1=1675;
	
	/**
	 * CORNER 2063, BORDER 2067 and GRID 2071 step by 4 even though BORDER is declared last.
	 */
	public static final short SPR_MINIMAP_TEMP=2059;
	public static final short SPR_MINIMAP_AXIS=2062;
	public static final short SPR_MINIMAP_CORNER=2063;
	public static final short SPR_MINIMAP_GRID=2071;
	public static final short SPR_MINIMAP_BORDER=2067;
	
	/**
	 * POINT_1 2047, POINT_2 2051 and ALERT 2055 step by 4, so ALERT is declared first but numbered
	 * highest.
	 */
	public static final short SPR_RADAR_ALERT=2055;
	public static final short SPR_RADAR_POINT_1=2047;
	public static final short SPR_RADAR_POINT_2=2051;
/*
 * all explosions
 */
	public static final byte ANIM_BOOM_BIG=11;
	/**
	 * The gaps between explosion animations are 4, 3 and 3 (11, 15, 18, 21).
	 */
	public static final byte ANIM_BOOM_MEDIUM=15;	
	public static final byte ANIM_BOOM_SMALL=18;
	public static final byte ANIM_BOOM_TINY=21;	
	
	/**
	 * These step by 3 from 39 to 51, then by 4 to 55; FLAME_THROWER_1 follows at 59.
	 */
	public static final byte ANIM_MACHINE_BOOM_GROUND_BIG=39;			
	public static final byte ANIM_MACHINE_BOOM_GROUND_SMALL=42;			
	public static final byte ANIM_MACHINE_BOOM_MAN_BIG=45;
	public static final byte ANIM_MACHINE_BOOM_MAN_SMALL=48;
	public static final byte ANIM_MACHINE_BOOM_METALL_BIG=51;
	public static final byte ANIM_MACHINE_BOOM_METALL_SMALL=55;
	
	/**
	 * FLAME_THROWER_1 and MAN_FIRE take 59 and 60, just before the run of 8-step fire IDs that
	 * begins at ANIM_FIRE_21=61.
	 */
	public static final byte ANIM_FLAME_THROWER_1=59;			//начало разгорания пламени
	public static final byte ANIM_MAN_FIRE=60;			//постоянно горящий пехоинец
	public static final byte ANIM_FIRE_21=61;			
	public static final byte ANIM_FIRE_SIT_21=69;		//сидячий пехотинец
	public static final byte ANIM_FIRE_SIT_22=77;							
	public static final byte ANIM_FIRE_23=85;
	public static final byte ANIM_FIRE_SIT_24=93;		//сидячий пехотинец
	public static final byte ANIM_FIRE_14_TOWER=101;
	public static final byte ANIM_FIRE_15_TOWER=109;
	public static final byte ANIM_FIRE_16_BODY=117;
	public static final byte ANIM_FIRE_16_TOWER=125;
	/**
	 * The 8-step run continues 61, 69, …, 125, 133. Because 133 exceeds byte's 127, the type
	 * switches to short here. ANIM_FIRE_17_TOWER_SIEGE=134 breaks the step, and the run resumes
	 * from it (142, 150, …).
	 */
	public static final short ANIM_FIRE_17_TOWER=133;
	public static final short ANIM_FIRE_17_TOWER_SIEGE=134;
	public static final short ANIM_FIRE_24=142;		//сидячий
	public static final short ANIM_FIRE_25=150;		//перестрелка с пехотинцем
	public static final short ANIM_FIRE_26=158;		//пехотный огонь
	public static final short ANIM_FIRE_26_SIEGE=166;	//пехотный огонь Siege Mode
	public static final short ANIM_FIRE_27=174;	//пехотинец и танк огонь

	/**
	 * These step by 8 from 182 to 238, but in a different order than declared (C2 bunker 206 comes
	 * before C2 tower 214, and CC 222 comes before barracks 230). The next step, 246, is already
	 * ANIM_SELECTION_MOVE.
	 */
	public static final short ANIM_FIRE_C1_BUNKER=182;
	public static final short ANIM_FIRE_C1_BUNKER_ADD=190;
	public static final short ANIM_FIRE_C1_TOWER=198;
	public static final short ANIM_FIRE_C2_TOWER=214;
	public static final short ANIM_FIRE_C2_BUNKER=206;
	public static final short ANIM_FIRE_C2_BARRACKS=230;
	public static final short ANIM_FIRE_C2_CC=222;//command center
	
	
	public static final short ANIM_FIRE_C2_LABS=238;
	
	
	
	/**
	 * DEBRIS, FROG_1 and FROG_2 take 27, 25 and 26, listed in reverse. The building explosions
	 * fill 32 to 37, below the machine explosions at 39.
	 */
	public static final byte ANIM_BOOM_DERBIS=27;	
	public static final byte ANIM_BOOM_FROG_1=25;			
	public static final byte ANIM_BOOM_FROG_2=26;
	
	public static final byte ANIM_BOOM_BUILDING_SMALL=37;
	public static final byte ANIM_BOOM_BUILDING_MEDIUM=35;	
	public static final byte ANIM_BOOM_BUILDING_BIG=32;
	
	/**
	 * Building animations sit at 0 and 5, below ANIM_BOOM_BIG (11). Their sprite counterparts are
	 * SPR_BLD_1 and SPR_BLD_2 (1199, 1238).
	 */
	public static final byte ANIM_BLD_1=0;	
	public static final byte ANIM_BLD_2=5;	
	
	public static final short SPR_SELECTION_AIM=1823;
	
	public static final short SPR_CURSOR_FREE=1834;
	
	public static final short SPR_BOOM_SMALL_1=1502;
	public static final short SPR_BOOM_SMALL_2=1507;	
	public static final short SPR_BOOM_SMALL_3=1512;	

	public static final short SPR_BOOM_MEDIUM_1=1484;
	public static final short SPR_BOOM_MEDIUM_2=1490;
	public static final short SPR_BOOM_MEDIUM_3=1497;	
	
	/**
	 * Explosion frame sprites form ascending blocks by size: big 1454 to 1478, medium 1484 to
	 * 1497, small 1502 to 1512, tiny 1530 to 1542.
	 */
	public static final short SPR_BOOM_BIG_1=1454;
	public static final short SPR_BOOM_BIG_2=1465;
	public static final short SPR_BOOM_BIG_3=1472;	
	public static final short SPR_BOOM_BIG_4=1478;	
	
	public static final short SPR_BOOM_TINY_1=1530;
	public static final short SPR_BOOM_TINY_2=1534;	
	public static final short SPR_BOOM_TINY_3=1538;	
	public static final short SPR_BOOM_TINY_4=1542;	

	/**
	 * From here to METAL_SMALL_4 the IDs form one unbroken 3-step run, 1681 to 1738, and
	 * SPR_FUNNEL_BUILDING_1 continues it at 1741.
	 */
	public static final short SPR_MACHINE_BOOM_BIG_1=1681;
	public static final short SPR_MACHINE_BOOM_BIG_2=1684;
	public static final short SPR_MACHINE_BOOM_BIG_3=1687;

	public static final short SPR_MACHINE_BOOM_SMALL_1=1690;
	public static final short SPR_MACHINE_BOOM_SMALL_2=1693;
	public static final short SPR_MACHINE_BOOM_SMALL_3=1696;
	
	public static final short SPR_MACHINE_BOOM_MAN_BIG_1=1699;
	public static final short SPR_MACHINE_BOOM_MAN_BIG_2=1702;
	public static final short SPR_MACHINE_BOOM_MAN_BIG_3=1705;

	public static final short SPR_MACHINE_BOOM_MAN_SMALL_1=1708;
	public static final short SPR_MACHINE_BOOM_MAN_SMALL_2=1711;
	public static final short SPR_MACHINE_BOOM_MAN_SMALL_3=1714;	
	
	public static final short SPR_MACHINE_BOOM_METAL_BIG_1=1717;
	public static final short SPR_MACHINE_BOOM_METAL_BIG_2=1720;
	public static final short SPR_MACHINE_BOOM_METAL_BIG_3=1723;
	public static final short SPR_MACHINE_BOOM_METAL_BIG_4=1726;	

	public static final short SPR_MACHINE_BOOM_METAL_SMALL_1=1729;
	public static final short SPR_MACHINE_BOOM_METAL_SMALL_2=1732;
	public static final short SPR_MACHINE_BOOM_METAL_SMALL_3=1735;
	public static final short SPR_MACHINE_BOOM_METAL_SMALL_4=1738;	

	public static final short SPR_BOOM_FLAME_THROWER=1633;
	
	public static final short SPR_BOOM_FROG=1517;
	
	public static final short SPR_DEBRIS_1=1596;
	public static final short SPR_DEBRIS_2=1603;
	public static final short SPR_DEBRIS_3=1609;
	public static final short SPR_DEBRIS_4=1614;
	public static final short SPR_DEBRIS_5=1618;
	public static final short SPR_DEBRIS_6=1622;
	public static final short SPR_DEBRIS_7=1628;	
	
	/**
	 * These are the highest sprite IDs in the class, ending at 2289, six below SPR_COUNT.
	 */
	public static final short SPR_BOOM_DEBRIS_1=2268;
	public static final short SPR_BOOM_DEBRIS_2=2275;
	public static final short SPR_BOOM_DEBRIS_3=2280;
	public static final short SPR_BOOM_DEBRIS_4=2285;
	public static final short SPR_BOOM_DEBRIS_5=2289;
	
	public static final short SPR_BOOM_BUILDING_SMALL_1=1584;
	public static final short SPR_BOOM_BUILDING_SMALL_2=1590;
	
	public static final short SPR_BOOM_BUILDING_MEDIUM_1=1569;
	public static final short SPR_BOOM_BUILDING_MEDIUM_2=1577;
	
	public static final short SPR_BOOM_BUILDING_BIG_1=1547;
	public static final short SPR_BOOM_BUILDING_BIG_2=1554;
	public static final short SPR_BOOM_BUILDING_BIG_3=1561;

	public static final short SPR_BLD_1=1199;	
	public static final short SPR_BLD_2=1238;	
		
	//разбитое здание
	public static final short SPR_SHELLHOLE=2228;
	public static final short SPR_SMOKE=1269;

	public static final short SPR_BUNKER_FIRE=1020;	
	
	public static final short SPR_FUNNEL_SMALL=1802;	
	
	public static final short SPR_FUNNEL_BIG_DERBIS=1773;
	public static final short SPR_FUNNEL_BIG=1784;
	
	public static final short SPR_FUNNEL_MEDIUM=1793;	
	
	/**
	 * Steps of 6 then 5 (1741 to 1769), followed by the big, medium and small funnels at 1773 to
	 * 1802.
	 */
	public static final short SPR_FUNNEL_BUILDING_1=1741;
	public static final short SPR_FUNNEL_BUILDING_2=1747;
	public static final short SPR_FUNNEL_BUILDING_3=1753;
	public static final short SPR_FUNNEL_BUILDING_4=1759;
	public static final short SPR_FUNNEL_BUILDING_5=1764;
	public static final short SPR_FUNNEL_BUILDING_6=1769;
	
	public static final short SPR_FOG=1851;		
	
	/**
	 * The panel sprites from 1880 to 1889 are declared out of numeric order.
	 */
	public static final short SPR_LIFE_BAR_12=1854;
	public static final short SPR_LIFEBAR_30=1863;
	public static final short SPR_PANEL_RADAR_240=1870;
	public static final short SPR_PANEL_LSK=1883;
	public static final short SPR_PANEL_RSK=1884;
	public static final short SPR_FRAME_TOP_240=1880;
	public static final short SPR_PANEL_TOP_240=1881;
	public static final short SPR_PANEL_BOTTOM_240=1887;
	public static final short SPR_PANEL_CONTEXT=1889;	
	
	public static final short SPR_SELECTION_MENU=1902;
	public static final short SPR_SELECTION_CONTEXT=1900;
	public static final short SPR_SELECTION_MENU_MAP_240=1912;	
	public static final short SPR_LIGHT_FRAME_240=1920;
	
	public static final short SPR_PANEL_CENTER_240=1933;
	public static final short SPR_PANEL_CENTER_128=1934;
	public static final short SPR_PANEL_OPEN_240=1935;
	public static final short SPR_FRAME_CENTER_240=1939;

	public static final short SPR_MAP_MISS_5=2199;//дополнительное изображение миссии на панеле выбора миссии	
	public static final short SPR_MAP_MISS_6=2203;
	
	public static final short SPR_MAP_FRAME=2207;
		
	public static final short SPR_GROUP_SELECTED_240=1949;
		
	public static final short SPR_PANEL_BOTTOM_DIVIDERS_240=1947;
	public static final short SPR_PANEL_BOTTOM_DIVIDERS_480=1948;	
	
	/**
	 * Declared in reverse of their numbering, which steps by 3 from 1952 to 1964.
	 */
	public static final short SPR_RED_FRAME_RADAR_240=1964;
	public static final short SPR_RED_FRAME_TOP_UNITS_240=1958;
	public static final short SPR_RED_FRAME_TOP_ENERGY_240=1961;
	public static final short SPR_RED_FRAME_BOTTOM_240=1952;
	public static final short SPR_RED_FRAME_BOTTOM_320=1955;
	
	public static final short SPR_UNIT_COUNT_FRAME_240=1968;
	public static final short SPR_UNIT_FRAME_240=1967;
	public static final short SPR_UPG_FRAME_240=1969;
	
	public static final short SPR_SELECTION_SMALL=1811;
	public static final short SPR_SELECTION_MOVE=1814;	
	public static final short SPR_SELECTION_GATHERING=1830;
	
	public static final short SPR_SELECTION_FRAME_CORNER_ALLIED=2015;
	public static final short SPR_SELECTION_FRAME_CORNER_BUILDING=2019;
	public static final short SPR_SELECTION_FRAME_CORNER_ENEMY=2023;
	public static final short SPR_SELECTION_FRAME_LINE=2039;
	public static final short SPR_SELECTION_FRAME_FILL=2043;

	/**
	 * The terrain object sprites (338 to 393) all sit below the first unit sprite,
	 * SPR_C1_RIFLE_TOWER at 439.
	 */
	public static final short SPR_ROCKS_PARTS=351;

	public static final short SPR_STONES_BIG=339;

	public static final short SPR_MOUNTAINS=385;

	public static final short SPR_TREES_PARTS=393;

	public static final short SPR_SYS_NOPASS=338;

	/**
	 * The body, tower and fire sprites of one unit are 8 apart (for example KOYOT is 800, 808,
	 * 816). For RHINO the siege body at 914 is only 3 below its tower at 917.
	 */
	public static final short SPR_C2_RHINO_BODY=906;
	public static final short SPR_C2_RHINO_BODY_SIEGE=914;
	public static final short SPR_C2_RHINO_TOWER=917;
	public static final short SPR_C2_RHINO_FIRE=925;	
	
	public static final short SPR_C2_KOYOT_BODY=800;
	public static final short SPR_C2_KOYOT_TOWER=808;
	public static final short SPR_C2_KOYOT_TOWER_FIRE=816;

	public static final short SPR_C2_ARMADILO_BODY=848;
	public static final short SPR_C2_ARMADILO_TOWER=856;
	public static final short SPR_C2_ARMADILO_TOWER_FIRE=864;

	public static final short SPR_C2_PORCUPINE_BODY=972;
	public static final short SPR_C2_PORCUPINE_TOWER=980;
	public static final short SPR_C2_PORCUPINE_TOWER_FIRE=988;	

	public static final short SPR_UNIT17_TOWER_FIRE=793;	
	
	


	public static final short SPR_C1_BOMBER_TOWER=511;
	
	public static final short SPR_C1_BOMBER_TOWER_SIT_FIRE=519;	
	
	/**
	 * The rifle blocks step by 24 (439, 463, 487), and SPR_C1_BOMBER_TOWER continues the step at
	 * 511.
	 */
	public static final short SPR_C1_RIFLE_TOWER=439;
	public static final short SPR_C1_RIFLE_TOWER_FIRE=463;	
	public static final short SPR_C1_RIFLE_TOWER_SIT_FIRE=487;	

	public static final short SPR_C1_SNIPER_SIEGE=579;	
	
	public static final short SPR_C1_FLAME_TOWER=546;
	
	/**
	 * Each unit's body, tower and fire sprites step by 8. ZEUS has two pairs: body 691 with fire
	 * 699, and tower 731 with fire 739.
	 */
	public static final short SPR_C1_FORTRESS_BODY=587;
	public static final short SPR_C1_FORTRESS_TOWER=595;	
	public static final short SPR_C1_FORTRESS_TOWER_FIRE=603;	
	
	public static final short SPR_C1_HAMMER_BODY=651;
	public static final short SPR_C1_HAMMER_TOWER=659;
	public static final short SPR_C1_HAMMER_TOWER_FIRE=667;	
	public static final short SPR_C1_SNIPER_TOWER=571;

	public static final short SPR_C1_TORRENT_BODY=771;
	public static final short SPR_C1_TORRENT_TOWER=779;

	public static final short SPR_C1_TORRENT_BODY_SIEGE=787;	
	
	public static final short SPR_C1_ZEUS_BODY=691;	
	public static final short SPR_C1_ZEUS_FIRE=699;	
	public static final short SPR_C1_ZEUS_TOWER=731;	
	public static final short SPR_C1_ZEUS_TOWER_FIRE=739;	
		
	/*
	 *  BUILDINGS
	 */
	
	public static final short SPR_BUILDING_ICONS=2080;
	/**
	 * Three consecutive IDs, 2044 to 2046. SPR_RADAR_POINT_1 takes the next one, 2047.
	 */
	public static final short SPR_BUILDING_CELL_FREE=2044;	
	public static final short SPR_BUILDING_CELL_BUSY=2045;
	public static final short SPR_NO_ENERGY=2046;	

	/*
	 *  UNITS
	 */
	
	public static final byte U_C2_KOYOT_MOVE=38;
	/**
	 * U_ and UN_ values are separate numbering spaces. U_C1_TORRENT_MOVE=24 equals
	 * UN_C1_HAMMER_STOP=24, and U_C1_HAMMER_MOVE=8 equals UN_C1_FORTRESS_STOP=8, so a value from
	 * one space cannot be used in the other. For these vehicles each UN_ STOP is its MOVE plus 8
	 * (67 and 75).
	 */
	public static final byte UN_C2_KOYOT_MOVE=67;
	public static final byte UN_C2_KOYOT_STOP=75;

	public static final byte U_C2_ARMADILO_MOVE=46;
	public static final byte UN_C2_ARMADILO_MOVE=83;
	public static final byte UN_C2_ARMADILO_STOP=91;
	
	public static final byte U_C2_RHINO_MOVE=54;
	public static final byte UN_C2_RHINO_MOVE=99;
	public static final byte UN_C2_RHINO_STOP=107;
	public static final byte UN_C2_RHINO_SIEGE_STOP=117;
	
	public static final byte U_C2_RHINO_SIEGE=62;
	public static final byte UN_C2_RHINO_SIEGE_ON=115;	
	public static final byte UN_C2_RHINO_SIEGE_OFF=116;
	
	public static final byte U_C2_PORCUPINE_MOVE=66;
	public static final byte UN_C2_PORCUPINE_MOVE=118;
	public static final byte UN_C2_PORCUPINE_STOP=126;	
	
	
	/**
	 * Each constant's type follows its own value, so one unit mixes the two types:
	 * UN_C1_RIFLE_MOVE=134 needs a short, while U_C1_RIFLE_MOVE=74 fits a byte.
	 */
	public static final short UN_C1_RIFLE_MOVE=134;
	public static final byte U_C1_RIFLE_MOVE=74;	
	public static final short UN_C1_RIFLE_STOP=142;	
	public static final short UN_C1_RIFLE_SIT=150;
	public static final byte U_C1_RIFLE_SIT=98;//sit start

	public static final short UN_C1_BOMBER_MOVE=158;	
	public static final byte U_C1_BOMBER_MOVE=106;
	
	public static final short U_C1_BOMBER_SIT=130;
	public static final short UN_C1_BOMBER_SIT=174;

	public static final short UN_C1_BOMBER_STOP=166;
	
	public static final short UN_C1_SNIPER_MOVE=198;		
	
	public static final short U_C1_SNIPER_MOVE=162;		
	public static final short UN_C1_SNIPER_STOP=206;
	
	public static final short U_C1_SNIPER_SIEGE_ON=186;	
	public static final short UN_C1_SNIPER_SIEGE_ON=214;
	public static final short UN_C1_SNIPER_SIEGE_OFF=222;
	public static final short UN_C1_SNIPER_SIEGE_STOP=230;	
	public static final short U_C1_SNIPER_SIEGE=194;	
	
	public static final short UN_C1_RIFLE_DIE=231;
	public static final short UN_C1_RIFLE_DIE_TANK=247;
	public static final short UN_C1_RIFLE_DIE_BOOM=249;
	public static final short UN_C1_RIFLE_DIE_FIRE=259;
	public static final short UN_C1_RIFLE_DIE_END=262;

	/**
	 * The U_ death runs climb without overlapping: plain 195 to 250, tank 260 to 271, boom 283 to
	 * 347, fire 358 to 388.
	 */
	public static final short U_C1_RIFLE_DIE_1=195;
	public static final short U_C1_RIFLE_DIE_2=205;
	public static final short U_C1_RIFLE_DIE_3=208;
	public static final short U_C1_RIFLE_DIE_4=220;
	public static final short U_C1_RIFLE_DIE_5=236;
	public static final short U_C1_RIFLE_DIE_6=250;
	
	
	public static final short U_C1_RIFLE_DIE_TANK_1=260;
	public static final short U_C1_RIFLE_DIE_TANK_2=271;
	
	public static final short U_C1_RIFLE_DIE_BOOM_1=283;
	public static final short U_C1_RIFLE_DIE_BOOM_2=297;
	public static final short U_C1_RIFLE_DIE_BOOM_3=317;
	public static final short U_C1_RIFLE_DIE_BOOM_4=333;
	public static final short U_C1_RIFLE_DIE_BOOM_5=347;
	
	public static final short U_C1_RIFLE_DIE_FIRE_1=358;
	public static final short U_C1_RIFLE_DIE_FIRE_2=372;
	public static final short U_C1_RIFLE_DIE_FIRE_3=388;
	
	public static final short U_C1_FLAME_MOVE=138;//start
	public static final short UN_C1_FLAME_MOVE=182;	
	
	public static final short UN_C1_FLAME_STOP=190;
	
	/**
	 * The C1 vehicles' U_ values step by 8 (fortress 0, hammer 8, zeus 16, torrent 24, torrent
	 * siege 32). Their UN_ MOVE values step by 16 (0, 16, 32, 48), with STOP always MOVE plus 8.
	 */
	public static final byte U_C1_ZEUS_MOVE=16;//start	
	public static final byte UN_C1_ZEUS_MOVE=32;	
	
	public static final byte UN_C1_ZEUS_STOP=40;	
	
	public static final byte U_C1_HAMMER_MOVE=8;//start	
	public static final byte UN_C1_HAMMER_MOVE=16;	
	
	public static final byte UN_C1_HAMMER_STOP=24;
	
	public static final byte U_C1_TORRENT_MOVE=24;//start
	public static final byte UN_C1_TORRENT_MOVE=48;
	
	public static final byte UN_C1_TORRENT_STOP=56;
	
	public static final byte U_C1_TORRENT_SIEGE=32;//start
	public static final byte UN_C1_TORRENT_SIEGE_OFF=65;
	public static final byte UN_C1_TORRENT_SIEGE_STOP=66;
	public static final byte UN_C1_TORRENT_SIEGE_ON=64;
	
	/**
	 * Here the U_ and UN_ values are both 0, which is SPR_EMPTY's value too.
	 */
	public static final byte U_C1_FORTRESS_MOVE=0;//start	
	public static final byte UN_C1_FORTRESS_MOVE=0;	
	
	public static final byte UN_C1_FORTRESS_STOP=8;
	
	
	
	/**
	 * No ANIM_ constant in this class reaches this bound; the highest is 298.
	 */
	public static final int ANIM_COUNT=305;	
	
	/**
	 * Every EL_ ID shown is below this bound; the highest is EL_SHADOW at 2095.
	 */
	public static final int EL_COUNT=2173;
	
	public static final short EL_NOTRANS=2000;
	
	public static final short EL_SHADOW=2095;
	
	static final int SLOTS_COUNT=100;
	
	public static final short SPR_NOTRANS=2227;	
	
	public static final short SPR_FACE_MAN=2115;		
	
	public static final short SPR_FLAME_TEST_3=1663;		
	
	public static final short SPR_DIALOG_FRAME_240=1973;	
	public static final short SPR_UNIT_ICONS=2072;
	public static final short SPR_UPGRADE_ICONS=2090;

	public static final short SPR_PAUSE_FOG=2133;
	public static final short SPR_MENU_BACK=2134;
	
	public static final short SPR_SHADOW=2257;	
	
	public static final short SPR_WHITE_FRAME_240=1978;	
	public static final short SPR_WHITE_FRAME_HOR_240=1979;			
	
	
	public static final short SPR_ICON_LSK_OK=1986;
	public static final short SPR_ICON_LSK_MAP=1987;
	public static final short SPR_ICON_RSK_CANCEL=1988;
	public static final short SPR_ICON_RSK_MENU=1989;
	
	public static final short SPR_ARROWS=1996;
	
	public static final short SPR_PERU=2221;
	
/*
 * all map missions icons
 */
	
	public static final short SPR_MAP_MISS_0=2183;
	public static final short SPR_MAP_MISS_1=2187;
	public static final short SPR_MAP_MISS_2=2191;
	public static final short SPR_MAP_MISS_3=2195;

	public static final short SPR_MAP_1=2138;
	public static final short SPR_MAP_2=2139;
	public static final short SPR_MAP_3=2140;
	public static final short SPR_MAP_4=2141;
	
	public static final short SPR_MAP_ANIM_1=2142;
	
/**
 * Consecutive IDs from 43 to 47, declared out of order. Like COLOR, they are package-private, so
 * only this package can read them.
 */
static final byte ELEMENT_FILLRECT=45;
static final byte ELEMENT_FILLRECT_x4=46;
static final byte ELEMENT_ARC=47;
static final byte ELEMENT_LINE=43;
static final byte ELEMENT_RECT=44;

static final int SLOTS_SCR_COUNT=200;
static final int BU_OBJ_IN_COUNT=0;
static final int MAP_FULL_LEN=1000;
public static final byte IMG_MAP_1=31;
public static final byte IMG_MAP_2=32;
public static final byte IMG_MAP_3=33;
public static final byte IMG_MAP_4=34;

public static final byte IMG_PERU=38;

static final byte IMG_COUNT=43;

	/**
	 * The *_I_* indexes use every value from 0 to 43 exactly once, 44 in all. Values 0 to 25 are
	 * 26 numbers, matching PARAM_BYTE_COUNT, and values 26 to 43 are 18 numbers, matching
	 * PARAM_SHORT_COUNT.
	 */
	public static final byte Element_I_ID=0;
	
	public static final byte Element_I_X=1;
	public static final byte Element_I_Y=2;

	public static final byte Element_I_W=3;
	public static final byte Element_I_H=4;
	public static final byte Element_I_TYPE=5;

	/**
	 * 26 is the first value past the block of 26 that starts at 0.
	 */
	public static final byte Sprite_I_X=26;//сбивка
	public static final byte Sprite_I_Y=27;//сбивка
	
	public static final byte Object_I_W=18;
	public static final byte Object_I_H=19;

	public static final byte Sprite_index_I_ID=28;
	public static final byte Sprite_index_I_TYPE=6;
	public static final byte Sprite_index_I_X=29;
	public static final byte Sprite_index_I_Y=30;

	/**
	 * X is 43 while Y is 20, so an X index is not always the one just before its Y.
	 */
	public static final byte Object_index_I_X=43;
	public static final byte Object_index_I_Y=20;	
	public static final byte Object_index_I_W=21;
	public static final byte Object_index_I_H=22;
	public static final byte Object_index_I_TYPE=23;
	public static final byte Object_index_I_LAYER_TYPE=24;//индекс уровня
	
	public static final byte Object_index_I_SLOT=25;
	
	public static final byte Object_index_I_ID=42;

	public static final byte Unit_script_index_I_TYPE=17;
	
/*
 *  поля независимы от типов объектов
 */
	public static final byte Object_I_X=40;//сбивка
	public static final byte Object_I_Y=41;//сбивка

	public static final byte Unit_I_X=34;//сбивка
	public static final byte Unit_I_Y=35;//сбивка
	
	public static final byte Animation_I_X=31;
	public static final byte Animation_I_Y=32;
	
	public static final byte Animation_index_I_ID=33;
	
	public static final byte Animation_index_I_X=7;
	public static final byte Animation_index_I_Y=8;
	public static final byte Animation_index_I_TYPE=9;
	
	public static final byte Unit_script_I_X=37;
	public static final byte Unit_script_I_Y=38;
	
	public static final byte Unit_script_index_I_ID=39;
	
	
/*	
 *  поля завязаны на тип объекта
 */

	public static final byte Unit_index_I_X=10;
	public static final byte Unit_index_I_Y=11;
	public static final byte Unit_index_I_TYPE=12;
	public static final byte Unit_index_I_ID=36;
	
	public static final byte Unit_index_I_H=13;
	
	
	public static final byte Unit_script_I_ORIENT_COUNT=14;

	public static final byte Unit_script_index_I_X=15;
	public static final byte Unit_script_index_I_Y=16;
	
	/**
	 * 26 + 18 = 44, the number of distinct *_I_* index values.
	 */
	static final byte PARAM_BYTE_COUNT=26;
	static final byte PARAM_SHORT_COUNT=18;

/**
 * These are the indexes into COLOR, so each one must match its entry's position there;
 * COLOR[COL_RED] is COLOR[4].
 */
public static final byte COL_BLACK=0;
public static final byte COL_PANEL_BACK=1;
public static final byte COL_BLUE_1=2;
public static final byte COL_BLUE_2=3;
public static final byte COL_RED=4;

/**
 * empty shares the value 0 with SPR_EMPTY.
 */
public static final byte empty=0;
public static final byte point=1;
}
