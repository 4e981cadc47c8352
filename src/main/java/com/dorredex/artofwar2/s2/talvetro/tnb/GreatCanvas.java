/*
 * Runs the game on its own thread inside a full-screen canvas. run() shows the logos, loads
 * resource files while drawing a progress bar, builds the Render, Ai and DrawText helpers, then
 * loops one tick at a time until gameCycle is cleared. UI-thread callbacks for keys and touches
 * only append to two small synchronized queues. Each tick the loop takes one event from each
 * queue, turns it into key_code, lets the renderer act on it, and renders the menu, game or
 * minimap into an off-screen buffer. paintProc picks what to show from game_state and the
 * orientation flag. hide and show raise flags that the loop turns into a pause menu, a wait and a
 * sound restart, and leaving the loop destroys the sound, may open an exit link and ends the
 * MIDlet.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.talvetro.gamecenter.DGC;
import com.dorredex.artofwar2.talvetro.tnb.Command;
import com.dorredex.artofwar2.talvetro.tnb.CommandListener;
import com.dorredex.artofwar2.talvetro.tnb.Displayable;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;
import com.dorredex.artofwar2.talvetro.tnb.TextBox;
import com.dorredex.artofwar2.talvetro.tnb.TextField;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Acts as the display surface, as the Runnable whose run method drives the whole game, and as the
 * CommandListener for the phone-number text box and the two soft-key commands.
 */
public class GreatCanvas extends BaseCanvas implements Runnable, CommandListener {

    static final boolean SMS_DEBUG = true;
    static final byte SND_LEVEL_DEFUALT = (byte) 2;
    static final byte PHONE_DEFAULT_VOLUME = (byte) 2;
    public static final boolean PORT_TOUCH_SCREEN = true;
    static final short SSZ_W = (short) 240;
    public static final boolean FULL_SCREEN = true;
    public static final boolean HTTP_ENABLED = true;
    static final boolean PORT_IMG_CAST = false;
    static final String PACK_CAST = "touch";
    static final boolean PACK_CAST_BOOLEAN = false;
    static final boolean DEBUG_TOUCH_SCREEN = false;
    public static final boolean DEBUG_DEFENCE = false;
    public static final boolean DISABLE_BACK_BUFFERS = false;
    static final boolean PORT_INFANTRY_3 = false;
    static final boolean PORT_CORRECT_FILLRECT = false;
    static final boolean PORT_HALFPERU = false;
    static final boolean PORT_PERU = true;
    static final boolean PORT_FUNNEL = true;
    static final boolean CHEAT_MODE = true;
    static final String LANG = "ru";
    static final boolean PORT_ZOOM = true;
    static final boolean PORT_NO_DRAWREGION = false;
    static final boolean PORT_TRANSPARENT_RADAR_ALWAYS = false;
    static final boolean PORT_HUGE = false;
    static final boolean SOUND_MIDI = true;
    static final byte MIDP = (byte) 2;
    /**
     * The FIRE_DATA values are row indexes into fire_data, which has FIRE_DATA_COUNT rows of
     * FIRE_TYPE_COUNT entries each: DAMAGE is row 0, DISTANCE row 1 and TICK_LIMIT row 2.
     */
    static final byte FIRE_TYPE_COUNT = (byte) 25;
    static final byte FIRE_DATA_DISTANCE = (byte) 1;
    static final byte FIRE_DATA_DAMAGE = (byte) 0;
    static final byte FIRE_DATA_TICK_LIMIT = (byte) 2;
    static final byte FIRE_DATA_COUNT = (byte) 3;

    static final String PORT_TYPE = "5800";
    //Debug Switches
    static final boolean DEBUG = false;
    static final boolean DEBUG_STRING = false;
    private long DEBUG_FPS_time = System.currentTimeMillis();
    static final boolean DEBUG_FPS = false;
    private long fps = 0L, fps_last_time = 0L, fps_interval = 0L;
    private boolean DEBUG_MEM_gc = false;
    private boolean DEBUG_MEM_pause = false;
    static final boolean DEBUG_MEM = false;
    static final boolean DEBUG_TOUCH_PRESS = false;
    //Size
    static final short SSZ_ACTIVE_W = 480;
    /**
     * Game coordinates are half-scale: touch points are halved before reaching the renderer and
     * the progress bar doubles its coordinates, so the 480 active pixels match SSZ_W of 240. SSZ_H
     * and SSZ_ACTIVE_H are set from the canvas height in initMetrixConst.
     */
    static short SSZ_H;
    static short SSZ_ACTIVE_H;
    static int SSZ_H_BUF;
    /**
     * The buffer width is the 480 active pixels plus the S_DX_BUF margin of 30 on each side: 480 +
     * 2 × 30 = 540. paintMain draws the buffer shifted left by that margin.
     */
    static final int SSZ_W_BUF = 540;
    static byte scr_h;
    /**
     * Eight columns of EL_W = 30 make 240, the half-scale width.
     */
    static final byte scr_w = 8;
    //Scroll & progress
    static final byte S_DX = 15;
    /**
     * Scroll margins in half-scale units; the _BUF forms are doubled to full pixels (30 and 20)
     * and are the offsets paintMain keeps off screen.
     */
    static final byte S_DY = 10;
    static final byte S_DX_BUF = S_DX * 2;
    static final byte S_DY_BUF = S_DY * 2;

    static final byte EL_W = 30;
    static final byte EL_H = 20;
    static final byte EL_PW = 15;
    static final byte EL_PH = 10;

    //key
    static final byte PRESSED_NOTHING = -1;
    /**
     * Each key value is the keypad digit that produces it, so UP is 2, LEFT 4, FIRE 5, RIGHT 6 and
     * DOWN 8. The values also serve as bit positions tested against key_on_release.
     */
    static final byte PRESSED_0 = 0;
    static final byte PRESSED_1 = 1;
    static final byte PRESSED_UP = 2;
    static final byte PRESSED_3 = 3;
    static final byte PRESSED_LEFT = 4;
    static final byte PRESSED_FIRE = 5;
    static final byte PRESSED_RIGHT = 6;
    static final byte PRESSED_7 = 7;
    static final byte PRESSED_DOWN = 8;
    static final byte PRESSED_9 = 9;
    static final byte PRESSED_LSK = 10;
    static final byte PRESSED_RSK = 11;

    static final byte FIREHOLD_LENGTH = 4;
    /**
     * click_count is set to DOUBLECLICK_LENGTH on a first fire-type press or tap during play, and
     * to DOUBLECLICKED when it is still non-zero at the next one.
     */
    static final byte DOUBLECLICK_LENGTH = 6;
    static final byte DOUBLECLICKED = 7;

    static final byte SET_ALPHA = 2;
    static final byte UNIT_DUMMY = 127;
    static final byte WALL_AS_AIM = 126;

    static final byte TERRITORY_AS_AIM = 127;
    static final byte UNIT_CLOSED = 126;
    static final byte UNIT_CLOSED_WATER = 124;
    static final byte UNIT_CLOSED_FOREST = 125;
    static final byte UNIT_MINIMAP_DARK = -101;

    //Buffers
    static final byte BUF_G_BACK = (byte) 0;
    /**
     * Indexes into buf_img and buf_g. The BACK and DYN buffers are SSZ_W_BUF by SSZ_H_BUF, and
     * RADAR is a RADAR_WH square of 102 pixels.
     */
    static final byte BUF_G_DYN = (byte) 1;
    static final byte BUF_G_RADAR = (byte) 2;
    private static final byte RADAR_WH = (byte) 102;

    //Statters
    static final byte STAT_COUNT = (byte) 11;
    /**
     * Column indexes into clan_stat, which holds STAT_COUNT shorts per clan.
     */
    static final byte STAT_UNIT_COUNT = (byte) 0;
    static final byte STAT_BU_COUNT = (byte) 1;
    static final byte STAT_ENERGY_DEMAND = (byte) 2;
    static final byte STAT_ENERGY_SUPPLY = (byte) 3;
    static final byte STAT_BANK = (byte) 4;
    static final byte STAT_KILLED = (byte) 5;
    static final byte STAT_RAISED = (byte) 6;
    static final byte STAT_CASUALTY = (byte) 7;
    static final byte STAT_RUINED = (byte) 8;
    static final byte STAT_POINTS = (byte) 9;
    static final byte STAT_POINTS_CAMP = (byte) 10;
    //Units
    static final byte UN_PATH_Y = (byte) 1;
    static final byte UN_PATH_X = (byte) 0;
    //BUs
    static final short UN_SIZE = (short) 5252;
    /**
     * UN_SIZE is UN_ITEMS_ONLY_COUNT × UNIT_ALL_COUNT = 52 × 101 = 5252. BU_SIZE is UN_ITEMS_COUNT
     * × BU_ALL_COUNT = 72 × 101 = 7272, which is also the length of the un array.
     */
    static final byte UN_ITEMS_COUNT = (byte) 72;
    static final byte UN_ITEMS_ONLY_COUNT = (byte) 52;
    static final byte CLAN_COUNT = (byte) 2;
    static final byte UN_3_ARRAY_LEN = (byte) 2;
    static final byte UN_TYPE_COUNT = (byte) 19;
    static final byte UN_DATA_COUNT = (byte) 5;
    static final byte UNIT_PATH_MAX = (byte) 50;
    static final byte UNIT_CLAN_COUNT = (byte) 50;
    static final byte BU_CLAN_COUNT = (byte) 50;
    /**
     * Ids run from 0 to 100. Clan one uses 1 to 50 and clan two uses 51 to 100, fifty each, so id
     * 0 belongs to neither range.
     */
    static final byte UNIT_ALL_COUNT = (byte) 101;
    static final byte BU_ALL_COUNT = (byte) 101;
    static final byte UNIT_CLAN1_START = (byte) 1;
    static final byte BU_CLAN1_START = (byte) 1;
    static final byte UNIT_CLAN2_START = (byte) 51;
    static final byte BU_CLAN2_START = (byte) 51;
    static final byte UNIT_CLAN1_END = (byte) 50;
    static final byte BU_CLAN1_END = (byte) 50;
    static final byte UNIT_CLAN2_END = (byte) 100;
    static final byte BU_CLAN2_END = (byte) 100;
    static final short BU_SIZE = (short) 7272;
    static final byte RUN_PAUSE = (byte) 100;
    static final byte RALLY_MAX = (byte) 5;

    /**
     * Wall ids sit in their own range above the unit ids, 100 per clan: 1001 to 1100 for the first
     * clan and 1101 to 1200 for the second.
     */
    static final short WALL_CLAN_COUNT = (short) 100;
    static final short WALL1_START = (short) 1001;
    static final short WALL1_END = (short) 1100;
    static final short WALL2_START = (short) 1101;
    static final short WALL2_END = (short) 1200;
    static final short WALL_LIFE_BASE = (short) 2;
    static final short WALL_LIFE_UPG = (short) 2;
    DrawText text_new_;
    /**
     * The map is 128 by 128 cells. map_back, map_dynamic and map_funnel are all declared with
     * MAP_W as their first dimension.
     */
    static final int MAP_W = 128;
    static final int MAP_H = 128;
    Ai ai;
    Render rend;
    aow2 midlet;
    /**
     * One byte per clan (CLAN_COUNT is 2).
     */
    byte[] wall_life = new byte[2];

    //Game States
    static final byte STATE_LOGO = (byte) -1;
    /**
     * The values of game_state. paintProc and the main loop dispatch on them, and STATE_NONE also
     * paints a plain colour while another Displayable is current.
     */
    static final byte STATE_MENU = (byte) 0;
    static final byte STATE_GAME = (byte) 1;
    static final byte STATE_MINIMAP = (byte) 2;
    static final byte STATE_NONE = (byte) -2;
    byte lang_cur;
    String version_cur;
    //Keys Domain Specific Functions
    static private final short key_on_release = (short) 3754;
    static final byte UNIT_MINE_FROG = 122;
    static final byte UNIT_MINE_LIZARD = 123;
    static final byte UNIT_MINE_SCORPIO = 121;
    //Main Parameters
    boolean gameCycle;
    byte sms_res1;
    byte sms_res2;
    byte sms_res3;
    byte sms_hash;
    boolean cheat_invulnerability;
    boolean cheat_map_open;
    long time_start;
    long time_cur;
    int draw_dx, draw_dy;
    byte PRODUCTIVITY;
    public byte maxPRODUCTIVITY;
    public byte minPRODUCTIVITY;
    static final int snd_loop = 127;
    static byte snd_cur;
    static byte[] snd_stream;
    static short[] snd_stream_start;
    static short[] snd_stream_len;
    static byte snd_old;
    byte[] snd_arr;
    byte game_war_state;
    int lsk_next;
    boolean PORT_DOUBLE_PAINT;
    boolean PORT_DOUBLE_MENU;
    boolean PORT_PANEL_ANIM;
    boolean PORT_SHADOWS;
    byte PORT_FOG;
    boolean PORT_TRANSPARENT_RADAR;
    boolean PORT_TRANSPARENT_PANELS;
    boolean PORT_UNIT_SELECTION;
    final byte SND_LEVEL_MAX = (byte) 5;
    byte scr_x_init;
    byte scr_y_init;
    byte curr_add_id;
    byte game_state;
    int global_tick;
    long delta_time;
    byte key_code;
    boolean key_released;
    int key_count;
    byte click_count;
    boolean keycode_is_key;
    private int pack_data_count;
    private boolean pausedApp;
    private boolean pause_started;
    private boolean pause_ended;
    private boolean pause_enable;
    private boolean pause_ban = true;
    private boolean pause_set_first;
    private boolean pause_draw_enabled;
    private int sound_start;
    private long notifay_start = 0L;
    private long snd_pos;
    private long snd_len;
    private boolean pause_flip;
    private byte old_graphics;
    private boolean hide_init;
    private byte msg_cur;
    private long pause_time;
    private long snd_pos_restart;
    private long current_time;
    private long last_time;
    private long run_start_all;
    private int sens_x, sens_y;
    private final int flip_h = 256;
    private String strExitURL = null;
    public long lApplicationStartTime = System.currentTimeMillis();
    /**
     * Game state of the previous tick, starting at STATE_NONE. The long-tick pause check needs
     * this tick and the previous one both to be STATE_GAME.
     */
    private byte last_game_state = -2;
    /**
     * Volatile because stop, hide and the game thread all replace it. Creation and destruction go
     * through methods synchronized on this canvas.
     */
    private volatile SoundManager soundManager = null;

    long delta_d_paint;
    long time_start_d_paint;
    /**
     * Capacities of the key and touch event queues. The STATE values are stored in the last column
     * of each queue row.
     */
    private static final int KEYBOARD_BUFF_SIZE = 20;
    private static final int KEYBOARD_STATE_PRESSED = 0;
    private static final int KEYBOARD_STATE_RELEASED = 1;
    private static final int POINTER_BUFF_SIZE = 20;
    private static final int POINTER_STATE_PRESSED = 0;
    private static final int POINTER_STATE_RELEASED = 1;
    private static final int POINTER_STATE_DRAGGED = 2;

    /**
     * Allocates the two event queues before anything can post to them, then resets all game
     * fields. The heavy loading waits for run.
     */
    public GreatCanvas(aow2 gameMidlet) {
        setFullScreenMode(FULL_SCREEN);
        pointerState = new int[POINTER_BUFF_SIZE][3];
        keyboardState = new int[KEYBOARD_BUFF_SIZE][2];
        midlet = gameMidlet;
        initGreatCanvas();

    }

    /**
     * Puts every runtime field back to its start value and loads the images for the menu link
     * button and the splash screen. A failed load prints the stack trace and leaves that field
     * null.
     */
    void initGreatCanvas() {

        gameCycle = false;
        sms_res1 = 0;
        sms_res2 = 0;
        sms_res3 = 0;
        sms_hash = 0;
        cheat_invulnerability = false;
        cheat_map_open = false;
        time_start = 0L;
        time_cur = 0L;
        draw_dx = 0;
        draw_dy = 0;
        PRODUCTIVITY = 2;
        snd_cur = 0;
        snd_old = 0;
        game_war_state = 0;
        lsk_next = 0;
        PORT_DOUBLE_PAINT = true;
        PORT_DOUBLE_MENU = true;
        PORT_PANEL_ANIM = true;
        PORT_SHADOWS = true;
        PORT_TRANSPARENT_RADAR = true;
        PORT_TRANSPARENT_PANELS = true;
        PORT_UNIT_SELECTION = true;
        PORT_FOG = 0;
        lang_cur = 0;
        version_cur = "";
        scr_x_init = 0;
        scr_y_init = 0;
        curr_add_id = 0;
        game_state = STATE_NONE;
        map_load_length = 0;
        own_clan = 0;
        // Index of the opposing clan: with own_clan 0 this gives 0 ^ 1 = 1, and with own_clan 1 it
        // gives 0.
        gai_clan = own_clan ^ 1;
        global_tick = 0;
        fps = 0L;
        fps_last_time = 0L;
        fps_interval = 0L;
        key_code = -1;
        key_released = true;
        key_count = 0;
        click_count = 0;
        pack_data_count = 0;
        pausedApp = false;
        pause_started = false;
        pause_ended = false;
        pause_enable = false;
        pause_ban = true;
        pause_set_first = false;
        pause_draw_enabled = false;
        sound_start = -1;
        notifay_start = 0L;
        snd_len = 0L;
        snd_pos = 0L;
        pause_flip = false;
        old_graphics = 0;
        hide_init = false;
        msg_cur = 0;
        pause_time = 0L;
        snd_pos_restart = 0L;
        current_time = 0L;
        last_time = 0L;
        run_start_all = 0L;
        sens_x = 0;
        sens_y = 0;

        // Load Image for link
        try {
            btn_link = Image.createImage("/btn_link.png");
            splash = Image.createImage("/splash.png");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the game thread at priority 10, the highest Java thread priority. iDefenceSMSXorer is
     * multiplied by 125 on every call, so from its initial 2 a single call leaves 250.
     */
    public void start() {
        Thread runThread = new Thread(this);
        runThread.setPriority(10);
        iDefenceSMSXorer *= 125;
        runThread.start();
    }

    /**
     * Clearing gameCycle lets run leave its loop at the end of the current tick, where strExitURL
     * is read. Being synchronized, this cannot interleave with initSound or nullSound while the
     * sound manager is destroyed.
     */
    public synchronized void stop(String _strExitURL) {
        gameCycle = false;
        strExitURL = _strExitURL;
        if (soundManager != null) {
            soundManager.destroy();
            soundManager = null;
        }
    }

    /**
     * Derives the screen metrics from the canvas height and sizes the fire and boom grids to the
     * visible rows plus two. With a height of 640: SSZ_H = 320, scr_h = 319 / 20 + 1 = 16 (the
     * ceiling of 320 / 20), SSZ_ACTIVE_H = 640, SSZ_H_BUF = 640 + 40 = 680 and progress_y = 312.
     * It must run before run creates the buffers, which are sized by SSZ_H_BUF.
     */
    private void initMetrixConst() {
        SSZ_H = (short) (getHeight() / 2);

        scr_h = (byte) (((SSZ_H - 1) / EL_H) + (1));

        SSZ_ACTIVE_H = (short) (SSZ_H * 2);
        // SSZ_ACTIVE_H is twice SSZ_H, so for any non-negative height the second choice is taken.
        SSZ_H_BUF = SSZ_H > (SSZ_ACTIVE_H + S_DY_BUF * 2) ? SSZ_H : (SSZ_ACTIVE_H + S_DY_BUF * 2);

        // The grid has scr_h + 2 rows and FIRE_TYPE_COUNT - 15 = 10 columns; map_boom below gets
        // 25 - 14 = 11 columns.
        map_fire = new short[scr_h + 2][FIRE_TYPE_COUNT - 15];

        progress_y = (short) ((SSZ_H) - progress_dy);

        map_boom = new byte[scr_h + 2][FIRE_TYPE_COUNT - 14];
    }

    /**
     * Reads device-specific settings: two codes each for the left and right soft keys (defaults -6
     * and -7), the productivity level with its limits, and the required orientation. It then
     * re-evaluates the orientation flag with the new setting.
     */
    private void initVars() {
        LSK1 = Porting.getProperty("LSK1", -6);
        LSK2 = Porting.getProperty("LSK2", -6);
        RSK1 = Porting.getProperty("RSK1", -7);
        RSK2 = Porting.getProperty("RSK2", -7);
        //
        PRODUCTIVITY = (byte) (Porting.getProperty("PRODY", 2) & 0xff);
        maxPRODUCTIVITY = (byte) (Porting.getProperty("PRODMAX", 2) & 0xff);
        minPRODUCTIVITY = (byte) (Porting.getProperty("PRODMIN", 0));
        if (PRODUCTIVITY > maxPRODUCTIVITY) {
            PRODUCTIVITY = maxPRODUCTIVITY;
        } else if (PRODUCTIVITY < minPRODUCTIVITY) {
            PRODUCTIVITY = minPRODUCTIVITY;
        }
        // 0 accepts any shape. As checkOrientation tests, 1 flags a canvas wider than tall and 2
        // flags one taller than wide.
        iCtrlDisplayOrient = Porting.getProperty("ORIENT", 0);
        checkOrientation();
    }
    /**
     * Progress bar origin in half-scale units; initMetrixConst sets progress_y to SSZ_H - 8.
     */
    static final byte progress_dy = (byte) 8;
    static final short progress_x = (short) 85;
    static short progress_y;
    public static long l_DEBUG_DEFENCE_TimeToDefence = 9999999L;
    public static String DEBUG_STRING_str = null;
    //
    private Image imgLogo = null;
    private int iLogoColor = 0;
    /**
     * Raw key codes of the two soft keys, two alternatives each. getCode tests them before any
     * keypad digit.
     */
    public static int LSK1 = 0, LSK2 = 0, RSK1 = 0, RSK2 = 0;
    /**
     * These are shared between the UI thread (sizeChanged) and the game thread
     * (checkWrongOrientation and paint), so they are volatile.
     */
    private static volatile int iCtrlDisplayOrient = 0;
    private static volatile boolean bWrongDisplayOrient = false;
    private static volatile Image imgWrongDisplayOrient = null;
    private static volatile int iCanvasW = 0, iCanvasH = 0;
    public static Command Soft1Command = null;
    public static Command Soft2Command = null;

    /**
     * Plays the start-up logos on the game thread while game_state is STATE_LOGO, so each redraw
     * goes to paintLogo. For each image that loads, the background fades from the previous colour
     * to the image's own colour in 15 steps of about 16 ms, and the logo is then shown on that
     * colour for 1.6 s. That colour becomes the start of the next fade; images that fail to load
     * are skipped without a fade. The sequence ends on black with no image, and the eVerifyVendor
     * result is stored in ImageFont.iDefenceParam[0].
     */
    private void drawLogos() {
        // iDefence_xorParam defaults to a third of the canvas width and is replaced by a third of
        // a device property when that property is positive. processSplash and initCommandListener
        // pass the same value on.
        iDefence_xorParam = iCanvasW / 3;
        String ww3 = new String(new byte[]{87, 87, 51});
        if (Porting.getProperty(ww3, 0) > 0) {
            iDefence_xorParam = Porting.getProperty(ww3, 0) / 3;
        }

        final String[] STR_LOGOS = {
            "/prov.png",
            "/prov2.png",
            "/gg",
            "/hc",
        };

        final int provColor = Porting.getProperty("ProvColor", 0x00FFFFFF);
        final int provColor2 = Porting.getProperty("ProvColor2", 0x00FFFFFF);
        final int[] I_LOGOS_BG = {provColor, provColor2, 0x0000103C, 0};

        game_state = STATE_LOGO;
        int prev_color = iLogoColor;

        for (int i = 0; i < STR_LOGOS.length; i++) {
            Image imgTmpLogo = null;
            // The previous logo is dropped before loading, so the fade runs over a bare
            // background.
            imgLogo = imgTmpLogo;
            try {
                imgTmpLogo = Image.createImage(STR_LOGOS[i]);
            } catch (IOException ioe) {
            }
            /*
             * go new image if preloading was successful
             */
            if (imgTmpLogo != null) {
                if (prev_color > -1) {//fade start color
                    int cur_color = I_LOGOS_BG[i];
                    int cur_color_r = (cur_color >> 16) & 0xFF, cur_color_g = (cur_color >> 8) & 0xFF, cur_color_b = cur_color & 0xFF;
                    int prev_color_r = (prev_color >> 16) & 0xFF, prev_color_g = (prev_color >> 8) & 0xFF, prev_color_b = prev_color & 0xFF;
                    int steps = 15;
                    // Integer steps lose the remainder, so the last fade frame can fall short.
                    // From black to white each channel rises by 255 / 15 = 17, and the fifteenth
                    // frame shows 14 × 17 = 238; the exact target colour is set after the loop.
                    int color_step_r = (cur_color_r - prev_color_r) / steps;
                    int color_step_g = (cur_color_g - prev_color_g) / steps;
                    int color_step_b = (cur_color_b - prev_color_b) / steps;

                    for (int c = 0; c < steps; c++) {
                        iLogoColor = (prev_color_r << 16) | (prev_color_g << 8) | prev_color_b;
                        redraw();
                        Porting.pause(15 + 1);
                        prev_color_r += color_step_r;
                        prev_color_g += color_step_g;
                        prev_color_b += color_step_b;
                    }
                } else {// set fixed color
                    iLogoColor = I_LOGOS_BG[i];
                    redraw();
                    Porting.pause(280);
                }
                imgLogo = imgTmpLogo;
                iLogoColor = I_LOGOS_BG[i];
                redraw();
                Porting.pause(1600);
                prev_color = iLogoColor;
            }
        }
        //fade to menu
        imgLogo = null;
        // A final black frame with no image clears the last logo before the splash is drawn.
        iLogoColor = 0;
        redraw();
        //
        Porting.gc();
        //
        ImageFont.iDefenceParam[0] = Render.eVerifyVendor(midlet, Porting.strman_items, new String(ImageFont.Vendor_DEFENCE_PARAM), iDefence_xorParam);
    }

    /**
     * Stores the hVerifyMEPlatform result in ImageFont.iDefenceParam[1], then paints the splash
     * into the dynamic buffer. It fills the buffer black, centres the /l2 image and draws the
     * splash image bottom-anchored 16 pixels below the centre; both images are drawn only when /l2
     * loads. The dynamic buffer must already exist, which run ensures by creating it just before
     * this call.
     */
    void processSplash() {
        ImageFont.iDefenceParam[1] = hVerifyMEPlatform(midlet, Porting.strman_items, new String(ImageFont.MEP_DEFENCE_PARAM), iDefence_xorParam);
        try {
            imgLogo = Image.createImage("/l2");
        } catch (IOException e) {
        }
        buf_g[BUF_G_DYN].setColor(0);
        buf_g[BUF_G_DYN].fillRect(0, 0, SSZ_W_BUF, SSZ_H_BUF);
        if (imgLogo != null) {
            buf_g[BUF_G_DYN].drawImage(imgLogo, SSZ_W_BUF / 2, SSZ_H_BUF / 2, Graphics.HCENTER | Graphics.VCENTER);
            buf_g[BUF_G_DYN].drawImage(splash, SSZ_W_BUF / 2, (SSZ_H_BUF / 2 + 16), Graphics.HCENTER | Graphics.BOTTOM);
        }
        final boolean bIsClassicSplash = Porting.getProperty("KPSPLSH", false);

        imgLogo = null;
    }

    /**
     * Five layered rectangles make up the bar, drawn in order with these colours, offsets and
     * sizes: a 100 by 5 background, a 98 by 3 inner bar, and three one-pixel rows at heights 1, 2
     * and 3 whose widths renderProgress sets to the progress value.
     */
    private int[] progress_color = {
        0, 0x50210D, 0xFEE534, 0xF4A513, 0xB74400,};
    private byte[] progrees_dx = {
        0, 1, 1, 1, 1};

    private byte[] progrees_dy = {
        0, 1, 1, 2, 3};

    private byte[] progrees_w = {
        100, 98, 0, 0, 0};
    private byte[] progrees_h = {
        5, 3, 1, 1, 1};

    /**
     * Draws the bar into the dynamic buffer at doubled coordinates and repaints. Progress is
     * capped at 98 to fit the 98-wide inner bar. With 50, the three fill rows start at x = (85 +
     * 1) × 2 = 172 and are 100 pixels wide and 2 high.
     */
    void renderProgress(int load_progress) {

        if (load_progress > 98) {
            load_progress = 98;
        }
        progrees_w[4] = progrees_w[3] = progrees_w[2] = (byte) load_progress;
        for (int i1 = 0; i1 < 5; i1++) {
            buf_g[BUF_G_DYN].setColor(progress_color[i1]);
            buf_g[BUF_G_DYN].fillRect((progress_x + progrees_dx[i1]) << 1, (progress_y + progrees_dy[i1]) << 1, progrees_w[i1] << 1, progrees_h[i1] << 1);
        }

        redraw();
    }

    byte[] misc_data;
    short[] misc_data_off;
    short[] mish_data;
    short[] mish_data_off;
    private DataInputStream dis;

    /**
     * Loads two packed resources into misc_data and mish_data. /a holds 139 byte records, each
     * after a two-byte little-endian length, followed by nine records of little-endian shorts. /d
     * skips four bytes and then holds three records of fixed length. misc_data_off and
     * mish_data_off keep the running start of each record. Any read error is swallowed and leaves
     * the arrays partly filled.
     */
    void loadData() {
        Porting.gc();
        misc_data = new byte[5500];

        misc_data_off = new short[142];
        mish_data = new short[1000];
        mish_data_off = new short[9];
        dis = null;
        try {
            int i;
            dis = Porting.getDataInputStream(Porting.getResourceAsStream("/a"));
            if (null != dis) {
                misc_data_off[0] = 0;
                for (i = 0; i < 139; i++) {
                    // The length is read low byte first: bytes 0x10 and 0x01 give l = 0x0110 =
                    // 272, so the next record starts 272 bytes after this one.
                    int j = dis.read() & 0xFF, k = dis.read() & 0xFF, l = (k << 8) + j;
                    misc_data_off[i + 1] = (short) (misc_data_off[i] + l);
                    if (l > 0) {
                        dis.readFully(misc_data, misc_data_off[i], l);
                    }
                }

                // Zeroes the second byte of record 82 once all /a byte records are in.
                misc_data[misc_data_off[82] + 1] = 0;
                for (i = 0; i < 9; i++) {
                    int j = dis.read() & 0xFF, k = dis.read() & 0xFF, l = (k << 8) + j;
                    // mish_data_off has only nine slots, so the start after the last record is not
                    // kept.
                    if (i < (9 - 1)) {
                        mish_data_off[i + 1] = (short) (mish_data_off[i] + l);
                    }
                    for (j = 0; j < l; j++) {
                        k = dis.read() & 0xFF;
                        // Each short is assembled low byte first, in the same order as the
                        // lengths.
                        mish_data[(mish_data_off[i]) + j] = (short) (k + ((dis.read() & 0xFF) << 8));
                    }
                }
                dis.close();
            }
            dis = null;
            dis = Porting.getDataInputStream(Porting.getResourceAsStream("/d"));
            if (null != dis) {
                for (i = 0; i < 4; i++) {
                    dis.read();
                }
                for (i = 139; i < 142; i++) {
                    // Records 139 and 140 are 33 and 32 bytes long and record 141 is 95. Each
                    // following offset adds 10 spare bytes, so record 140 starts 43 bytes after
                    // record 139.
                    int l = 33;
                    switch (i) {
                        case 140:
                            l = 32;
                            break;
                        case 141:
                            l = 1 + 94;
                            break;
                    }
                    if (i < (141)) {
                        misc_data_off[i + 1] = (short) ((misc_data_off[i]) + l + 10);
                    }
                    if (l > 0) {
                        dis.readFully(misc_data, misc_data_off[i], l);
                    }
                }
                dis.close();
            }
            dis = null;
        } catch (Throwable e) {
        }
        // dis is still set here only when an exception skipped the normal close.
        if (dis != null) {
            try {
                dis.close();
            } catch (Exception e) {
            }
            dis = null;
        }
        Porting.gc();
    }
    int map_load_length;
    byte[] map_load_data = new byte[20000];
    private InputStream inputStream;

    /**
     * Reads the named resource byte by byte into map_load_data and counts the bytes in
     * map_load_length. If the resource is missing, both keep the values from the previous load. A
     * map over 20000 bytes stops at the array end when the index exception is caught, which leaves
     * map_load_length at 20000.
     */
    void loadMap_(String map_name) {
        Porting.gc();
        inputStream = null;
        try {
            inputStream = Porting.getResourceAsStream(map_name);
            if (null != inputStream) {
                try {
                    map_load_length = 0;
                    int c;
                    while (-1 != (c = inputStream.read())) {
                        map_load_data[map_load_length] = (byte) c;
                        map_load_length++;
                    }
                } catch (Exception e) {
                }
                inputStream.close();
            }
            inputStream = null;
        } catch (IOException e) {
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            inputStream = null;
        }

        Porting.gc();
    }
    /**
     * Index of the player's clan; gai_clan holds the other one.
     */
    byte own_clan;
    int gai_clan;
    byte[][] map_back = new byte[MAP_W][MAP_H];
    short[][] map_dynamic = new short[MAP_W][MAP_H];
    short[][] locations;
    short[][] locations_off;
    byte[][] un_groups = new byte[RALLY_MAX][51];
    /**
     * One byte per field per id. The MISH_DATA offsets below split its 7272 bytes into 72 blocks
     * of 101.
     */
    byte[] un = new byte[BU_SIZE];
    byte[][] map_boom;
    short[][] map_fire;

    int[][][] dark_fog;
    int[][] dark_fog_cast;
    static final byte BOOM_COUNT = (byte) 7;
    static final byte BOOM_MAX = 50;
    static final byte BOOM_TYPE = 0;
    static final byte BOOM_TICK = 1;
    /**
     * The _OVER names reuse rows 3 and 2, the same rows as BOOM_Y and BOOM_X.
     */
    static final byte BOOM_X_OVER = 3;
    static final byte BOOM_Y_OVER = 2;
    static final byte BOOM_X = 2;
    static final byte BOOM_Y = 3;
    static final byte BOOM_DX = 4;
    static final byte BOOM_DY = 5;
    static final byte BOOM_NEXT = 6;
    /**
     * BOOM_COUNT rows, one per BOOM_ field, each with BOOM_MAX = 50 entries.
     */
    byte[][] booms = new byte[BOOM_COUNT][BOOM_MAX];

    //Funnels
    byte[][] map_funnel;

    static final byte FUNNEL_MAX = 90;
    byte[] funnel_next;

    static final byte FUNNEL_COUNT = (byte) 7;
    static final byte FUNNEL_X = 0;
    static final byte FUNNEL_Y = 1;
    static final byte FUNNEL_DX = 2;
    static final byte FUNNEL_DY = 3;
    static final byte FUNNEL_TICK = 4;
    static final byte FUNNEL_TYPE = 5;
    static final byte FUNNEL_STAGE = 6;

    static final byte FUNNEL_STATE_LENGTH = 30;
    /**
     * FUNNEL_COUNT rows indexed by the FUNNEL_ fields, each with FUNNEL_MAX = 90 entries;
     * funnel_next has one byte per entry. All three are allocated in run.
     */
    byte[][] funnel;

    static final byte FUNNEL_TYPE_DERBIS = 6;
    static final byte FUNNEL_TYPE_BIG = 7;
    static final byte FUNNEL_TYPE_MEDIUM = 8;
    static final byte FUNNEL_TYPE_SMALL = 9;

    static final byte FUNNEL_BOOM_DEC = 15;

    //Deaths
    static final byte DEATH_COUNT = (byte) 6;
    static final byte DEATH_X = 0;
    static final byte DEATH_Y = 1;
    static final byte DEATH_DX = 2;
    static final byte DEATH_DY = 3;
    static final byte DEATH_TICK = 4;
    static final byte DEATH_UN_ID = (byte) 5;
    byte[][] map_death_first;
    byte[] map_death_next;
    short[] un_death_scen;
    byte[][] un_death;
    /**
     * One row per clan, indexed by the STAT_ constants.
     */
    short[][] clan_stat = new short[CLAN_COUNT][STAT_COUNT];
    //Fire
    byte[][] un_data = new byte[UN_DATA_COUNT][UN_TYPE_COUNT];
    byte[][] fire_data = new byte[FIRE_DATA_COUNT][FIRE_TYPE_COUNT];
    byte[][] arr_i_byte;
    short[][] arr_i_short;
    static final byte GROUP_COUNT = (byte) 4;
    static final short OBJ_START = (short) 128;
    static final byte UN_DATA_SPEED = 0;
    static final byte UN_DATA_SIGHT = 1;
    static final byte UN_DATA_ARMOR = 2;
    static final byte UN_DATA_UNDERGO = 3;
    static final byte UN_DATA_DAMAGE = 4;
    /**
     * The offsets are consecutive multiples of 101 (UNIT_ALL_COUNT) with one jump: after RALLY_Y
     * at 36 × 101, the next one, RALLY_COUNT, is 45 × 101, so slots 37 to 44 have no name. The UN
     * fields end at 51 × 101 + 101 = 5252 = UN_SIZE, where BU_X begins, and the BU fields end at
     * 71 × 101 + 101 = 7272 = BU_SIZE.
     */
    static final short MISH_DATA_UN_X = 0;
    static final short MISH_DATA_UN_Y = 101;
    static final short MISH_DATA_UN_DX = 202;
    static final short MISH_DATA_UN_DY = 303;
    static final short MISH_DATA_UN_ORIENT = 404;
    static final short MISH_DATA_UN_ORIENT_2 = 505;
    static final short MISH_DATA_UN_ORIENT_3 = 606;
    static final short MISH_DATA_UN_ORIENT_TO = 707;
    static final short MISH_DATA_UN_ORIENT_TO_2 = 808;
    static final short MISH_DATA_UN_ORIENT_TO_3 = 909;
    static final short MISH_DATA_UN_PATH_POS = 1010;
    static final short MISH_DATA_UN_PATH_LEN = 1111;
    static final short MISH_DATA_UN_STEP_CUR = 1212;
    static final short MISH_DATA_UN_SCEN_STEP = 1313;
    static final short MISH_DATA_UN_SCEN = 1414;
    static final short MISH_DATA_UN_FORCED = 1515;
    static final short MISH_DATA_UN_LIFE = 1616;
    static final short MISH_DATA_UN_OBJ_X = 1717;
    static final short MISH_DATA_UN_OBJ_Y = 1818;
    static final short MISH_DATA_UN_OBJ = 1919;
    static final short MISH_DATA_UN_OBJ_1 = 2020;
    static final short MISH_DATA_UN_OBJ_2 = 2121;
    static final short MISH_DATA_UN_OBJ_3 = 2222;
    static final short MISH_DATA_UN_TYPE = 2323;
    static final short MISH_DATA_UN_THINK = 2424;
    static final short MISH_DATA_UN_FIRE_TICK = 2525;
    static final short MISH_DATA_UN_FIRE_TICK_2 = 2626;
    static final short MISH_DATA_UN_FIRE_TICK_3 = 2727;
    static final short MISH_DATA_UN_FLAG = 2828;
    static final short MISH_DATA_UN_FLAG_1 = 2929;
    static final short MISH_DATA_UN_ADD_ID = 3030;
    static final short MISH_DATA_UN_OBJ_ADD_ID = 3131;
    static final short MISH_DATA_UN_OBJ_ADD_ID_1 = 3232;
    static final short MISH_DATA_UN_OBJ_ADD_ID_2 = 3333;
    static final short MISH_DATA_UN_OBJ_ADD_ID_3 = 3434;
    static final short MISH_DATA_UN_RALLY_X = 3535;
    static final short MISH_DATA_UN_RALLY_Y = 3636;
    static final short MISH_DATA_UN_RALLY_COUNT = 4545;
    static final short MISH_DATA_UN_RALLY_CUR = 4646;
    static final short MISH_DATA_UN_FIREBAT_ORIENT = 4747;
    static final short MISH_DATA_UN_BASE = 4848;
    static final short MISH_DATA_UN_DYN_CUR = 4949;
    static final short MISH_DATA_UN_DYN_NEXT = 5050;
    static final short MISH_DATA_UN_RADAR_TICK = 5151;
    static final short MISH_DATA_BU_X = 5252;
    static final short MISH_DATA_BU_Y = 5353;
    static final short MISH_DATA_BU_LIFE = 5454;
    static final short MISH_DATA_BU_ATTACKED = 5555;
    static final short MISH_DATA_BU_TYPE = 5656;
    static final short MISH_DATA_BU_OBJ = 5757;
    static final short MISH_DATA_BU_ADD_ID = 5858;
    static final short MISH_DATA_BU_OBJ_ADD_ID = 5959;
    static final short MISH_DATA_BU_FLAG = 6060;
    static final short MISH_DATA_BU_RALLY_X = 6161;
    static final short MISH_DATA_BU_RALLY_Y = 6262;
    static final short MISH_DATA_BU_LT_X = 6363;
    static final short MISH_DATA_BU_LT_Y = 6464;
    static final short MISH_DATA_BU_COUNTER = 6565;
    static final short MISH_DATA_BU_BASE = 6666;
    static final short MISH_DATA_BU_UN_ORDER_CUR = 6767;
    static final short MISH_DATA_BU_UN_ORDER_TYPE_CUR = 6868;
    static final short MISH_DATA_BU_FIRE_TICK = 6969;
    static final short MISH_DATA_BU_ORIENT = 7070;
    static final short MISH_DATA_BU_ENERGY = 7171;

    //

    void setClassParams() {
        // Cross-links the helpers. run calls this only after Render, Ai and DrawText all exist.
        rend.ai = ai;
        rend.text_new_ = text_new_;
        ai.rend = rend;
    }

    /**
     * Holds the calling thread while the orientation flag is set, redrawing every 50 ms so that
     * paintProc shows the warning image, which is loaded on the first pass. sizeChanged clears the
     * flag from the UI thread and so releases the wait. key_code is reset on every pass, so no
     * stale key survives it.
     */
    private void checkWrongOrientation() {
        while (bWrongDisplayOrient) {
            if (imgWrongDisplayOrient == null) {
                try {
                    imgWrongDisplayOrient = Image.createImage("/wd");
                } catch (IOException ioe) {
                }
            }
            redraw();
            Porting.pause(50);
            key_code = -1;
        }

    }

    /**
     * Body of the game thread, in three phases: start-up, the tick loop while gameCycle holds, and
     * shut-down. Start-up waits until the canvas is shown, then loads translations, plays the
     * logos, reads settings, builds buffers, loads resources behind a progress bar, creates the
     * helpers and sets up sound. The start-up order matters: initVars must precede
     * checkWrongOrientation because it reads the orientation setting, and initMetrixConst must
     * precede buffer creation because it sets SSZ_H_BUF.
     */
    @Override
    public void run() {
        Thread.yield();
        // Redraws every 15 ms until the display actually shows this canvas.
        do {
            redraw();
            Porting.pause(15);
        } while (!(midlet.display.getCurrent() == this));
        try {
            Porting.strman_init("/translate", true, "SO");
        } catch (IOException e) {
            // A failed translation load ends the game thread with a RuntimeException.
            throw new RuntimeException("stm init er!");
        }
        // Called directly so that iCanvasW and iCanvasH are set before the logos use them.
        sizeChanged(getWidth(), getHeight());
        drawLogos();
        Porting.gc();
        initVars();
        checkWrongOrientation();
        initMetrixConst();
        key_code = -1;
        try {
            //
            bDrawProgress = true;
            // The dynamic buffer comes first because processSplash and renderProgress draw into
            // it; the back and radar buffers follow.
            buf_img[BUF_G_DYN] = Image.createImage(SSZ_W_BUF, SSZ_H_BUF);
            buf_g[BUF_G_DYN] = buf_img[BUF_G_DYN].getGraphics();
            processSplash();
            game_state = STATE_MENU;
            Porting.gc();
            renderProgress(5);
            buf_img[BUF_G_BACK] = Image.createImage(SSZ_W_BUF, SSZ_H_BUF);
            buf_g[BUF_G_BACK] = buf_img[BUF_G_BACK].getGraphics();
            buf_img[BUF_G_RADAR] = Image.createImage(RADAR_WH, RADAR_WH);
            buf_g[BUF_G_RADAR] = buf_img[BUF_G_RADAR].getGraphics();
            Porting.initGameTexts();
            renderProgress(12);
            initCommandListener();

            renderProgress(15);

            Porting.gc();
            init();
            renderProgress(50);
            map_funnel = new byte[MAP_W][MAP_H];


            funnel_next = new byte[FUNNEL_MAX];
            funnel = new byte[FUNNEL_COUNT][FUNNEL_MAX];
            //
            if (PORT_FOG < 2) {

                // initGreatCanvas sets PORT_FOG to 0, so this allocation happens unless the value
                // is changed before this point.
                dark_fog = new int[2][4][MAP_W];
            }
            Porting.initVersion();
            renderProgress(55);
            //Connection Params
            Porting.initConnectionParams();
            renderProgress(60);
            loadData();
            renderProgress(65);
            rend = new Render(this);

            renderProgress(70);
            ai = new Ai(this);
            renderProgress(75);
            text_new_ = new DrawText(this);
            renderProgress(80);
            //Init sound
            SoundManager.SoundIsOn = false;
            // SoundIsOn was just cleared, so this call only builds the manager and does not start
            // playback.
            initSound();
            renderProgress(85);
            setClassParams();

            renderProgress(90);
            rend.loadSettings();

            renderProgress(100);
            Porting.gc();
            pause_enable = true;
            gameCycle = true;
            imgLogo = null;
            Porting.gc();
            Porting.pause(100);
            bDrawProgress = false;
            // Drops touches queued during loading; queued key events are kept.
            pointerStateIndex = -1;
            key_code = -1;
            // time_start marks the start of each tick and is reset at its end.
            time_start = System.currentTimeMillis();
            while (gameCycle) {
                checkWrongOrientation();
                ai.lDefencePlusChek = (time_start >> 1);
                verifyPause();
                scr_x_init = ai.scr_x;
                scr_y_init = ai.scr_y;
                // Each tick consumes at most one touch event and one key event, touch first.
                // keycode_is_key records which source last set the key.
                processTouch();
                processKeyboard();
                // For touch input, the renderer turns the gesture into touch_key_code, which
                // becomes key_code for performKey. touch_key_taken is set before that call.
                if (!keycode_is_key) {
                    rend.touchMiscActions();
                    rend.touchDragResult();
                    key_code = rend.touch_key_code;
                    rend.touch_key_taken = true;
                }
                rend.performKey();
                // If performKey changed a key that came from touch and touch_key_taken is still
                // true, the new value is written back to touch_key_code.
                if (!keycode_is_key && key_code != rend.touch_key_code) {
                    if (rend.touch_key_taken) {
                        rend.touch_key_code = key_code;
                    }
                }
                switch (game_state) {
                    case STATE_MENU:
                        rend.renderMenu();
                        break;
                    case STATE_GAME:
                        // Exceptions from one game tick are swallowed, so the loop keeps running.
                        try{
                        ai.performPeople();
                        //
                        rend.renderDynamic(true);
                        }catch(Exception ex){}
                        break;
                    case STATE_MINIMAP:
                        rend.renderMinimap();
                        break;
                }
                redraw();
                time_cur = System.currentTimeMillis();
                // delta_time covers everything since the tick began, including this tick's work.
                delta_time = time_cur - time_start;
                // With double paint, a game tick is two 50 ms halves: the first holds the full
                // update, and the second only shots, fire and a repaint. If the first half took 30
                // ms, the pause is 50 - 30 = 20 ms. Other states pause for RUN_PAUSE (100 ms)
                // minus the time used.
                if (PORT_DOUBLE_PAINT && game_state == STATE_GAME) {
                    Porting.pause(RUN_PAUSE / 2 - delta_time);
                    time_start_d_paint = System.currentTimeMillis();
                    ai.processShots(false);
                    ai.generateMapFire();
                    rend.renderDynamic(true);
                    redraw();
                    Porting.pause(RUN_PAUSE / 2 - (System.currentTimeMillis() - time_start_d_paint));
                } else {
                    Porting.pause(RUN_PAUSE - delta_time);
                }
                // A tick that took over three seconds, with the game running in both this tick and
                // the previous one, opens the pause menu.
                if (game_state == STATE_GAME && last_game_state == STATE_GAME && System.currentTimeMillis() - time_start > 3000) {
                    rend.setPauseMenu();
                }
                time_start = System.currentTimeMillis();
                last_game_state = game_state;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On shut-down, sound is released first. Then Porting.strDefenceWapUrl, if set, is opened
        // in preference to the exit link given to stop.
        if (soundManager != null) {
            soundManager.destroy();
            soundManager = null;
        }

        if (Porting.strDefenceWapUrl != null) {
            Porting.platformRequest(Porting.strDefenceWapUrl);
        } else if (strExitURL != null) {
            Porting.platformRequest(strExitURL);
        }
        // Waits three seconds before ending when Porting.bSupportPause is set.
        if (Porting.bSupportPause) {
            Porting.pause(3000);
        }
        Porting.destroy();
        midlet.notifyDestroyed();
    }

    /**
     * Chooses the screen from the state: STATE_NONE first, even over a wrong orientation, then the
     * orientation warning, then the logo, and otherwise the game buffer.
     */
    @Override
    protected void paintProc(Graphics g) {
        if (game_state == STATE_NONE) {
            paintNone(g);
        } else {
            if (bWrongDisplayOrient) {
                paintWrongOrientation(g);
            } else if (game_state == STATE_LOGO) {
                paintLogo(g);
            } else {
                paintMain(g);
            }
        }
    }

    private boolean bDrawProgress = false;

    private final void paintDebugString(Graphics g) {
    }

    /**
     * Fills twice the canvas size with the current logo colour. This is what shows before the
     * logos start and while the phone-number box is current; drawing errors are ignored.
     */
    private final void paintNone(Graphics g) {
        try {
            int w = getWidth() * 2, h = getHeight() * 2;
            g.setClip(0, 0, w, h);
            g.setColor(iLogoColor);
            g.fillRect(0, 0, w, h);
        } catch (Throwable t) {
        }
    }

    private final void paintWrongOrientation(Graphics g) {
        try {
            final int w = iCanvasW, h = iCanvasH;
            g.setColor(0);
            g.setClip(0, 0, w, h);
            g.fillRect(0, 0, w, h);
            if (imgWrongDisplayOrient != null) {
                g.drawImage(imgWrongDisplayOrient, w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        } catch (Throwable t) {
        }

    }

    /**
     * A negative iLogoColor skips the background fill and leaves only the logo.
     */
    private final void paintLogo(Graphics g) {
        g.setClip(0, 0, iCanvasW, iCanvasH);
        if (iLogoColor > -1) {
            g.setColor(iLogoColor);
            g.fillRect(0, 0, iCanvasW, iCanvasH);
        }
        if (imgLogo != null) {
            g.drawImage(imgLogo, iCanvasW >> 1, iCanvasH >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Shows the dynamic buffer with its margin off screen. It is drawn at (-30, -20), shifted by
     * twice draw_dx and draw_dy (half-scale values) when double paint is on. The shift is cleared
     * after each paint, so it applies to one frame only.
     */
    private final void paintMain(Graphics g) {

        if (PORT_DOUBLE_PAINT) {
            g.drawImage(buf_img[BUF_G_DYN], draw_dx * 2 - S_DX_BUF, draw_dy * 2 - S_DY_BUF, 0);
        } else {
            g.drawImage(buf_img[BUF_G_DYN], -S_DX_BUF, -S_DY_BUF, 0);
        }
        draw_dy = 0;
        draw_dx = 0;

    }

    /**
     * Called on the UI thread; it only queues the key, so processKeyboard handles it on the game
     * thread.
     */
    @Override
    protected void keyPressedProc(final int keyCodeP) {
        addKeyboardState(keyCodeP, KEYBOARD_STATE_PRESSED);
    }

    /**
     * Handles one queued key press on the game thread. During play, the soft keys become synthetic
     * taps at the bottom corners and processing stops there. The left key taps (2, SSZ_ACTIVE_H -
     * 2); the right key taps (478, SSZ_ACTIVE_H - 2), but only when rend.panel_curr is not -1 or
     * rend.cur_bu is not negative. With SSZ_ACTIVE_H 640, the taps land at y = 638. The taps pass
     * through the touch queue and are handled on later ticks.
     */
    protected final void keyPressedProcProcess(int keyCodeP) {
        final byte key_code_old = key_code;
        key_code = getCode(keyCodeP);
        //LSK 10, RSK 11
        if (game_state == STATE_GAME) {
            if (key_code == PRESSED_LSK) {
                pointerPressed(2, (SSZ_ACTIVE_H) - 2);
                pointerReleased(2, SSZ_ACTIVE_H - 2);
                key_code = -1;
                return;
            } else if ((key_code == PRESSED_RSK)) {
                if (rend.panel_curr != -1 || rend.cur_bu >= 0) {
                    pointerPressed(478, (SSZ_ACTIVE_H) - 2);
                    pointerReleased(478, (SSZ_ACTIVE_H) - 2);
                }

                key_code = -1;
                return;
            }
        }
        if (game_state == STATE_GAME) {
            rend.verifyCheat();
        }
        // During play, fire and the corner digits count toward a double click, as taps do in
        // pointerPressedProcess.
        if ((key_code == PRESSED_FIRE || key_code == PRESSED_1 || key_code == PRESSED_3 || key_code == PRESSED_7 || key_code == PRESSED_9) && game_state == STATE_GAME) {
            if (click_count == 0) {
                click_count = 6;
            } else {
                click_count = 7;
            }
        }
        // An unmapped key restores the previous key_code, so it neither clears a held key nor
        // resets key_count.
        if (key_code != -1) {
            key_released = false;
            key_count = 0;
        } else {
            key_code = key_code_old;
        }
        keycode_is_key = true;
    }

    @Override
    protected void keyReleasedProc(final int keyCodeP) {
        addKeyboardState(keyCodeP, KEYBOARD_STATE_RELEASED);
    }

    /**
     * Acts only when the released key is the one currently held. Whether key_code is cleared
     * depends on key_count and on the key_on_release mask below.
     */
    protected final void keyReleasedProcProcess(final int keyCodeP) {
        if (key_code == getCode(keyCodeP)) {
            key_released = true;
            if (key_count > 0) {
                if (key_code != -1) {
                    // 3754 has bits 1, 3, 5, 7, 9, 10 and 11 set. Releasing 1, 3, fire, 7, 9 or a
                    // soft key therefore keeps key_code, while releasing a direction key or 0
                    // clears it, but only once key_count is above 0; a key released while
                    // key_count is still 0 stays set.
                    if (0 == ((1 << key_code) & key_on_release)) {
                        key_code = -1;
                    }
                }
            }
        }
    }

    /**
     * Maps a raw key code to a PRESSED_ value. Soft keys are checked first, then the keypad
     * digits, then the device game actions; if nothing matches, the result is -1. getGameAction
     * can throw for a code the device does not know, and that also yields -1.
     */
    byte getCode(final int keyCodeP) {
        byte code = -1;
        if (keyCodeP == LSK1 || keyCodeP == LSK2) {
            code = PRESSED_LSK;
        } else if (keyCodeP == RSK1 || keyCodeP == RSK2) {
            code = PRESSED_RSK;
        } else {
            switch (keyCodeP) {
                case KEY_NUM0:
                    code = PRESSED_0;
                    break;
                case KEY_NUM1:
                    code = PRESSED_1;
                    break;
                case KEY_NUM2:
                    code = PRESSED_UP;
                    break;
                case KEY_NUM3:
                    code = PRESSED_3;
                    break;
                case KEY_NUM4:
                    code = PRESSED_LEFT;
                    break;
                case KEY_NUM5:
                    code = PRESSED_FIRE;
                    break;
                case KEY_NUM6:
                    code = PRESSED_RIGHT;
                    break;
                case KEY_NUM7:
                    code = PRESSED_7;
                    break;
                case KEY_NUM8:
                    code = PRESSED_DOWN;
                    break;
                case KEY_NUM9:
                    code = PRESSED_9;
                    break;
                default:
                    break;
            }
            if (code == -1) {
                try {
                    int action = getGameAction(keyCodeP);
                    if (action == FIRE) {
                        code = PRESSED_FIRE;
                    } else if (action == UP) {
                        code = PRESSED_UP;
                    } else if (action == DOWN) {
                        code = PRESSED_DOWN;
                    } else if (action == LEFT) {
                        code = PRESSED_LEFT;
                    } else if (action == RIGHT) {
                        code = PRESSED_RIGHT;
                    }
                } catch (Exception ee) {
                    code = -1;
                }
            }
        }
        return code;
    }

    //Init
    void init() {
        // Loads images, fonts, packed tables and locations in that order, moving the progress bar
        // from 25 to 45. run calls this between the 15 and 50 marks.
        initLoadImagesBlock();
        Porting.gc();
        renderProgress(25);

        initImageFonts();
        Porting.gc();
        renderProgress(35);

        // The parameter-name strings are built only once, from byte arrays held by Render.
        if (Ai.strDefenceParamID == null) {
            Ai.strDefenceParamID = new String[]{
                new String(Render.str_b1Vendor),
                new String(Render.str_b4Platform),
                new String(Render.str_b7JarSize),
                new String(Render.str_b8JarURL),
                new String(Render.activateURLRes)
            };
        }
        initLoadPackerData();
        Porting.gc();
        renderProgress(40);
        //Locations
        initLocations();

        Porting.gc();
        renderProgress(45);
    }
    //Commands

    private void initCommandListener() {
        // Stores the DrawText.mVerifyJarSize result in ImageFont.iDefenceParam[2]; no command is
        // set up here.
        ImageFont.iDefenceParam[2] = DrawText.mVerifyJarSize(midlet, Porting.strman_items, new String(ImageFont.JarSize_DEFENCE_PARAM), iDefence_xorParam);
    }
    Image btn_link = null;
    Image splash = null;

    /**
     * For the phone-number box, OK with text remaining after trimming sets TB_STAT_OK. OK with
     * blank text changes nothing, so getEnteredSMSNumber keeps waiting. Cancel clears the number
     * and sets TB_STAT_CANCEL. The two soft commands are passed on as presses of the first left or
     * right soft-key code.
     */
    @Override
    public void commandAction(Command cmd, Displayable disp) {
        if (disp == tbEnterSMSNumber) {
            if (cmd == cmdOK) {
                strEnterSMSNumberNum = tbEnterSMSNumber.getString().trim();
                if (strEnterSMSNumberNum.length() > 0) {
                    iInputFormStatus = TB_STAT_OK;
                }
            } else if (cmd == cmdCancel) {
                strEnterSMSNumberNum = null;
                iInputFormStatus = TB_STAT_CANCEL;
            }
        } else if (cmd == Soft1Command) {
            keyPressed(LSK1);
        } else if (cmd == Soft2Command) {
            keyPressed(RSK1);
        }

    }

    /**
     * Loads fonts from /f0, /f1 and so on, then shifts them up based on the height of font 0. With
     * the default font, every font moves up 5 pixels, or 7 when font 0 is over 18 tall, and fonts
     * 0 to 3 get fixed colours, with font 3 sharing font 1's. Otherwise only fonts 0 and 1 move
     * up, by 3, or by 1 when font 0 is over 18 tall.
     */
    private void initImageFonts() {
        int i = 0;
        for (; i < DrawText.imageFonts.length; i++) {
            DrawText.imageFonts[i] = ImageFont.createImageFont("/f" + i, 0, 2);
        }
        if (ImageFont.defaultFont) {
            int k = 5;
            if (DrawText.imageFonts[0].getHeight() > 18) {
                k = 7;
            }
            for (i = 0; i < DrawText.imageFonts.length; i++) {
                DrawText.imageFonts[i].y_shift = -k;
            }
            DrawText.imageFonts[0].color = 0x00C3FFFF;
            DrawText.imageFonts[1].color = 0x00FFD52B;
            DrawText.imageFonts[2].color = 0x0000C9DD;
            DrawText.imageFonts[3].color = DrawText.imageFonts[1].color;
        } else {
            int i1 = 3;
            if (DrawText.imageFonts[0].getHeight() > 18) {
                i1 = 1;
            }
            DrawText.imageFonts[0].y_shift = -i1;
            DrawText.imageFonts[1].y_shift = -i1;
        }
    }
    private static final String IMG_LIST_NAME = "/i";
    /**
     * Image count per list file. Only the first entry is used, because a single file is read.
     */
    private byte[] IMG_LIST_LEN = new byte[]{43, 43, 43};
    /**
     * Four slots, of which run fills the BUF_G_ indexes 0 to 2.
     */
    Image[] buf_img = new Image[4];
    Graphics[] buf_g = new Graphics[4];
    Image[][] img;

    /**
     * Reads images from /i0 into img[0]. Each entry is a three-byte big-endian length followed by
     * that many bytes, and a first length byte of 0xFF ends the list. Entries alternate: an even
     * entry is an image and the odd entry after it is that image's alpha mask, so entry 5 masks
     * image 2. The file holds at most 43 images in 86 entries, and each entry must fit the
     * 99000-byte buffer.
     */
    void initLoadImagesBlock() {

        img = new Image[1][IMG_LIST_LEN[0]];
        DataInputStream stm_in = null;
        final int great_h_len = 1;
        try {
            int great_img_file;
            int great_img_cur = 0;
            int great_b0;
            int great_b1;
            int great_b2;
            byte[] great_txt_date = new byte[99000];
            Image img_alpha;
            for (great_img_file = 0; great_img_file < great_h_len; great_img_file++) {
                stm_in = null;
                try {
                    stm_in = Porting.getDataInputStream(Porting.getResourceAsStream(IMG_LIST_NAME + great_img_file));
                    for (int i = 0; i < IMG_LIST_LEN[great_img_file] * 2; i++) {
                        // Halfway through the 86 possible entries, the bar moves to 20.
                        if (great_img_cur == IMG_LIST_LEN[0]) {
                            renderProgress(20);
                        }
                        great_b0 = (stm_in.readByte() & 0xFF);
                        if (great_b0 == 0xFF) {
                            break;
                        }
                        great_b1 = (stm_in.readByte() & 0xFF);
                        great_b2 = (stm_in.readByte() & 0xFF);
                        // A big-endian 24-bit length: bytes 0x00, 0x12 and 0x34 give 0x1234 =
                        // 4660.
                        final int great_txt_len = (great_b0 << 16) | (great_b1 << 8) | great_b2;
                        if (great_txt_len > 0) {
                            stm_in.readFully(great_txt_date, 0, great_txt_len);
                        }
                        if (great_txt_len > 0) {
                            try {
                                // odd entries hold the alpha mask of the preceding image
                                if (0 != (great_img_cur & 1)) {
                                    img_alpha = Image.createImage(great_txt_date, 0, great_txt_len);
                                    int w = img[0][great_img_cur >> 1].getWidth(), h = img[0][great_img_cur >> 1].getHeight();
                                    final int[] rgb = new int[w * h];
                                    final byte[] a_data = new byte[w * h];
                                    img_alpha.getRGB(rgb, 0, w, 0, 0, w, h);
                                    for (int j = 0; j < w * h; j++) {
                                        // The lowest colour byte of each mask pixel becomes the
                                        // alpha of the matching image pixel.
                                        a_data[j] = (byte) (rgb[j]);
                                    }
                                    img[0][great_img_cur >> 1].getRGB(rgb, 0, w, 0, 0, w, h);
                                    for (int j = 0; j < w * h; j++) {
                                        // Shifting a negative byte left by 24 drops its
                                        // sign-extended upper bits, so a mask value of 0x80 still
                                        // yields alpha 0x80.
                                        rgb[j] = (a_data[j] << 24) | ((rgb[j]) & 0x00FFFFFF);
                                    }
                                    // The old image is released and a collection requested before
                                    // the RGB copy is turned into a new image, so its memory can
                                    // be reclaimed first.
                                    img[0][great_img_cur >> 1] = null;
                                    System.gc();
                                    Porting.pause(20);
                                    img[0][great_img_cur >> 1] = Image.createRGBImage(rgb, w, h, true);
                                } else {
                                    img[0][great_img_cur >> 1] = Image.createImage(great_txt_date, 0, great_txt_len);
                                }
                            } catch (Exception e) {
                            }
                        }
                        System.gc();
                        Thread.yield();
                        // The counter advances even for empty or failed entries, which keeps the
                        // image and mask alternation in step.
                        great_img_cur++;
                    }
                    Porting.gc();
                } catch (Exception e) {
                } finally {
                    try {
                        if (stm_in != null) {
                            stm_in.close();
                            stm_in = null;
                        }
                    } catch (Exception e) {
                        stm_in = null;
                    }
                }
                System.gc();
            }
        } catch (Exception e) {
            if (null != stm_in) {
                try {
                    stm_in.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    private final byte PARAM_COUNT = (byte) 26;

    /**
     * Reads /d0: PARAM_COUNT (26) byte arrays, then 18 short arrays, each preceded by its length
     * as a big-endian short. DataInputStream.readShort reads the high byte first, unlike the
     * little-endian lengths in loadData. An error stops reading and leaves the remaining entries
     * null.
     */
    void initLoadPackerData() {
        DataInputStream in = null;
        try {
            int i;
            in = Porting.getDataInputStream(Porting.getResourceAsStream("/d0"));
            arr_i_byte = new byte[PARAM_COUNT][];
            arr_i_short = new short[18][];

            for (i = 0; i < PARAM_COUNT; i++) {
                final int len = in.readShort();
                arr_i_byte[i] = new byte[len];
                for (int a = 0; a < len; a++) {
                    arr_i_byte[i][a] = in.readByte();
                }
            }
            for (i = 0; i < 18; i++) {
                final int len = in.readShort();
                arr_i_short[i] = new short[len];
                for (int a = 0; a < len; a++) {
                    arr_i_short[i][a] = in.readShort();
                }
            }
            Thread.yield();
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    private final static byte SND_COUNT = 1;
    private final static short SND_LEN = 26616;

    /**
     * Reads /ml: a map-count byte, then for each map a short count, that many shorts of location
     * data, and 30 shorts into locations_off. An error leaves the later maps null in locations.
     */
    void initLocations() {
        DataInputStream in = null;
        try {
            in = Porting.getDataInputStream(Porting.getResourceAsStream("/ml"));
            byte MAPS_COUNT_ = in.readByte();
            locations = new short[MAPS_COUNT_][];
            locations_off = new short[MAPS_COUNT_][30];
            for (int i = 0; i < MAPS_COUNT_; i++) {
                final int n = in.readShort();
                locations[i] = new short[n];
                for (int j = 0; j < n; j++) {
                    locations[i][j] = in.readShort();
                }
                for (int j = 0; j < 30; j++) {
                    locations_off[i][j] = in.readShort();
                }
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
        Porting.gc();
    }

    /**
     * hideNotify and showNotify come from the platform and only set flags; verifyPause acts on
     * those flags from the game thread.
     */
    @Override
    public void hideNotify() {
        hide();
    }

    @Override
    public void showNotify() {
        show();
    }

    /**
     * Marks the app paused, destroys the sound manager at once and drops the current key.
     */
    public void hide() {
        pausedApp = true;
        pause_started = true;
        nullSound();
        hide_init = true;
        key_code = -1;
    }

    /**
     * pause_ended makes verifyPause rebuild the sound on the next tick.
     */
    public void show() {
        pausedApp = false;
        pause_ended = true;
        key_code = -1;
    }

    /**
     * Turns sound on and builds or restarts the manager. stopSound, by contrast, stops playback
     * but keeps the manager.
     */
    void startSound() {
        SoundManager.SoundIsOn = true;
        initSound();
    }

    void stopSound() {
        if (soundManager != null) {
            soundManager.stop();
        }
    }
    /**
     * A single sound resource; initSound starts index 0 of this list.
     */
    private final String[] strSounds = {"s0"};
    private final int SND_MENU_MELODY = 0;

    /**
     * Builds the manager once, taking its type, priority and optional volume from device
     * properties. It then starts track 0 when sound is on and nothing is playing. Being
     * synchronized with nullSound and stop, creation cannot overlap destruction.
     */
    synchronized void initSound() {
        if (soundManager == null) {
            soundManager = new SoundManager(strSounds, Porting.getProperty("SMTYPE", 0));
            Thread.yield();
            soundManager.setPriority(Porting.getProperty("SMPRIOR"));
            Porting.pause(20);
            final int iSetSoundLevel = Porting.getProperty("SMLEVEL", -1);
            if (iSetSoundLevel > -1) {
                soundManager.setVolume(iSetSoundLevel);
            }
        }
        if ((SoundManager.SoundIsOn) && (!soundManager.isPlayed())) {
            soundManager.play(0, -1);
        }
    }

    synchronized void nullSound() {
        if (soundManager != null) {
            soundManager.destroy();
            soundManager = null;
            Porting.gc();
        }
    }

    /**
     * Runs at the start of each tick. After hide, it opens the pause menu and holds the game
     * thread in 20 ms steps until show clears pausedApp. After show, it restores sound, first
     * waiting 500 ms if hide destroyed the manager. Both flags are cleared afterwards, so a hide
     * and a show that both land between two ticks cause one menu and no wait.
     */
    void verifyPause() {
        if (pause_started) {
            rend.setPauseMenu();
        }
        if (pause_started) {
            while (true == pausedApp) {
                Thread.yield();
                Porting.pause(20);
            }
        }
        if (pause_ended) {
            if (soundManager == null) {
                Porting.pause(500);
            }
            initSound();
        }
        pause_started = false;
        pause_ended = false;
        hide_init = false;
    }

    /**
     * Converts a queued full-pixel press to half-scale for the renderer, so (478, 638) becomes
     * (239, 319). During play the press counts toward a double click, and touch is marked as the
     * current input source.
     */
    protected void pointerPressedProcess(int x, int y) {
        if (rend != null) {
            x = (x / 2);
            y = (y / 2);
            rend.pointerPressed_(x, y);
            if (game_state == STATE_GAME) {
                rend.verifyCheat();
            }
            if (game_state == STATE_GAME) {
                if (click_count == 0) {
                    click_count = 6;
                } else {
                    click_count = 7;
                }
            }
            key_released = false;
            key_count = 0;
            keycode_is_key = false;
        }
    }

    /**
     * Mirrors keyReleasedProcProcess, but without checking which key is held.
     */
    protected void pointerReleasedProcess(int x, int y) {
        if (rend != null) {
            x = (x / 2);
            y = (y / 2);

            rend.pointerReleased_(x, y);
            key_released = true;
            if (key_count > 0) {
                if (key_code != -1) {
                    if (0 == ((1 << key_code) & key_on_release)) {
                        key_code = -1;
                    }
                }
            }
        }
    }

    protected void pointerDraggedProcess(int x, int y) {
        if (rend != null) {
            x = (x / 2);
            y = (y / 2);
            key_released = false;
            rend.pointerDragged_(x, y);
        }
    }
    private int last_pointer_x = -1;
    private int last_pointer_y = -1;

    /**
     * Runs on the UI thread. On the main menu, a press inside the link button opens the DGC
     * dashboard directly; the button's top-left corner is at x 363 and y SSZ_H_BUF / 2 + 70 in raw
     * pixels, so with SSZ_H_BUF 680 the area starts at y 410. The press is queued either way.
     */
    @Override
    protected void pointerPressed(int x, int y) {
        if (rend != null && rend.menu_curr == 0) {
            if (x > 363 && x < 363 + btn_link.getWidth() && y > SSZ_H_BUF / 2 + 70 && y < SSZ_H_BUF / 2 + 70 + btn_link.getHeight()) {
                DGC.showDashboard();
            }
        }
        addPointerState(x, y, POINTER_STATE_PRESSED);
        last_pointer_x = x;
        last_pointer_y = y;
    }

    @Override
    protected void pointerReleased(int x, int y) {
        addPointerState(x, y, POINTER_STATE_RELEASED);
        last_pointer_x = -1;
        last_pointer_y = -1;
    }

    /**
     * Drops drags that moved 10 pixels or less on both axes from the last queued point: from (100,
     * 100), a drag to (105, 108) is ignored and one to (112, 100) is queued. A drag with no
     * recorded point, as after a release, is queued.
     */
    @Override
    protected void pointerDragged(int x, int y) {
        if (last_pointer_x == -1 || last_pointer_y == -1 || Math.abs(x - last_pointer_x) > 10 || Math.abs(y - last_pointer_y) > 10) {
            addPointerState(x, y, POINTER_STATE_DRAGGED);
            last_pointer_x = x;
            last_pointer_y = y;
        }
    }
    /**
     * Touch queue rows hold x, y and state. pointerStateIndex is the last filled row, or -1 when
     * the queue is empty, and the pt_ fields are scratch values for processTouch.
     */
    private int[][] pointerState = null;
    protected int pointerStateIndex = -1;
    int pt_i;
    int pt_x, pt_y, pt_state;

    /**
     * Takes the oldest event from the front and shifts the rest down one row, so events are
     * handled in arrival order. The handler runs outside the lock, so UI-thread callbacks are not
     * blocked while it works.
     */
    public final void processTouch() {
        if (pointerStateIndex > -1) {
            synchronized (pointerState) {
                pt_x = pointerState[0][0];
                pt_y = pointerState[0][1];
                pt_state = pointerState[0][2];
                for (pt_i = 0; pt_i < pointerStateIndex; pt_i++) {
                    pointerState[pt_i][0] = pointerState[pt_i + 1][0];
                    pointerState[pt_i][1] = pointerState[pt_i + 1][1];
                    pointerState[pt_i][2] = pointerState[pt_i + 1][2];
                }
                pointerStateIndex--;
            }
            switch (pt_state) {
                case POINTER_STATE_PRESSED:
                    pointerPressedProcess(pt_x, pt_y);
                    break;
                case POINTER_STATE_RELEASED:
                    pointerReleasedProcess(pt_x, pt_y);
                    break;
                case POINTER_STATE_DRAGGED:
                    pointerDraggedProcess(pt_x, pt_y);
                    break;
            }
        }
    }

    /**
     * Appends one event. When all 20 rows are full, presses and drags are dropped, and a release
     * overwrites the last row so that the most recent release is kept.
     */
    private final void addPointerState(final int x, final int y, final int state) {
        synchronized (pointerState) {
            if (pointerStateIndex < (POINTER_BUFF_SIZE - 1)) {
                // consecutive drags overwrite the last queued drag
                if (state != POINTER_STATE_DRAGGED || pointerStateIndex == -1 || pointerState[pointerStateIndex][2] != POINTER_STATE_DRAGGED) {
                    pointerStateIndex++;
                }
                pointerState[pointerStateIndex][0] = x;
                pointerState[pointerStateIndex][1] = y;
                pointerState[pointerStateIndex][2] = state;
            } else if (state == POINTER_STATE_RELEASED) {
                pointerState[POINTER_BUFF_SIZE - 1][0] = x;
                pointerState[POINTER_BUFF_SIZE - 1][1] = y;
                pointerState[POINTER_BUFF_SIZE - 1][2] = state;
            }
        }
    }
    /**
     * Key queue rows hold the raw key code and its state, with the same index rule as the touch
     * queue.
     */
    private int[][] keyboardState = null;
    private int keyboardStateIndex = -1;
    int kb_i;
    int kb_key, kb_state;

    /**
     * Uses the same front-removal as processTouch, handling one key event per tick.
     */
    public final void processKeyboard() {
        if (keyboardStateIndex > -1) {
            synchronized (keyboardState) {
                kb_key = keyboardState[0][0];
                kb_state = keyboardState[0][1];
                for (kb_i = 0; kb_i < keyboardStateIndex; kb_i++) {
                    keyboardState[kb_i][0] = keyboardState[kb_i + 1][0];
                    keyboardState[kb_i][1] = keyboardState[kb_i + 1][1];
                }
                keyboardStateIndex--;
            }
            switch (kb_state) {
                case KEYBOARD_STATE_PRESSED:
                    keyPressedProcProcess(kb_key);
                    break;
                case KEYBOARD_STATE_RELEASED:
                    keyReleasedProcProcess(kb_key);
                    break;
            }
        }
    }

    /**
     * Works like addPointerState without drag merging: when the queue is full, only a release is
     * stored, and it overwrites the last row.
     */
    private final void addKeyboardState(final int key, final int state) {
        synchronized (keyboardState) {
            if (keyboardStateIndex < (KEYBOARD_BUFF_SIZE - 1)) {
                keyboardStateIndex++;
                keyboardState[keyboardStateIndex][0] = key;
                keyboardState[keyboardStateIndex][1] = state;
            } else if (state == KEYBOARD_STATE_RELEASED) {
                keyboardState[KEYBOARD_BUFF_SIZE - 1][0] = key;
                keyboardState[KEYBOARD_BUFF_SIZE - 1][1] = state;
            }
        }
    }

    /**
     * Called by the platform on size changes and by run at start-up. Updating the size and the
     * flag here lets checkWrongOrientation and paint react on the game thread.
     */
    @Override
    protected void sizeChanged(final int w, final int h) {
        iCanvasW = w;
        iCanvasH = h;
        checkOrientation();
    }

    /**
     * && binds tighter than ||, so the flag is set when mode 1 meets a landscape canvas or mode 2
     * meets a portrait one. In mode 1, a 640 by 360 canvas sets it and a 360 by 640 canvas clears
     * it. Equal sides never count as wrong.
     */
    private final static void checkOrientation() {
        if (iCtrlDisplayOrient == 1 && iCanvasW > iCanvasH || iCtrlDisplayOrient == 2 && iCanvasH > iCanvasW) {
            bWrongDisplayOrient = true;
        } else {
            bWrongDisplayOrient = false;
        }
    }
    private byte[] xor1 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    public static int iDefence_xorParam = 0;
    public static int iDefenceSMSXorer = 2;

    private final static int TB_STAT_WAIT = 0;

    private final static int TB_STAT_OK = 1;
    private final static int TB_STAT_CANCEL = 2;
    private TextBox tbEnterSMSNumber = null;
    private Command cmdOK = null;
    private Command cmdCancel = null;
    /**
     * Volatile because commandAction writes it on the UI thread while getEnteredSMSNumber polls it
     * on the calling thread.
     */
    private volatile int iInputFormStatus = 0;
    private String strEnterSMSNumberNum = null;

    /**
     * Shows a phone-number box of at most 12 characters and blocks, polling every 30 ms, until
     * commandAction reports OK or Cancel. It must therefore be called from a thread other than the
     * one that delivers commands. game_state is STATE_NONE meanwhile and is restored afterwards.
     * Returns the trimmed number, or null on Cancel.
     */
    public String getEnteredSMSNumber() {
        iInputFormStatus = TB_STAT_WAIT;
        tbEnterSMSNumber = new TextBox(DrawText.textsAll[3][4], "", 12, TextField.PHONENUMBER);
        cmdOK = new Command(DrawText.textsAll[3][2], Command.OK, 1);
        cmdCancel = new Command(DrawText.textsAll[3][3], Command.CANCEL, 2);
        tbEnterSMSNumber.addCommand(cmdOK);
        tbEnterSMSNumber.addCommand(cmdCancel);
        tbEnterSMSNumber.setCommandListener(this);
        final byte iPrevGS = game_state;
        game_state = STATE_NONE;
        midlet.display.setCurrent(tbEnterSMSNumber);

        while (iInputFormStatus == TB_STAT_WAIT) {
            Porting.pause(30);
        }

        midlet.display.setCurrent(this);

        tbEnterSMSNumber = null;
        cmdCancel = null;
        cmdOK = null;
        Porting.gc();

        game_state = iPrevGS;

        return strEnterSMSNumberNum;
    }

    /**
     * Starts from Render.getRandomDelay and reads the platform name from a system property,
     * falling back to an application property when that is absent. When propertyName has no entry
     * in Porting.strman_items, the value is negated and stored in hash under the platform property
     * name. Exceptions are swallowed and the current value is returned.
     */
    static int hVerifyMEPlatform(MIDlet midlet, Hashtable hash, String propertyName, int xorParam) {
        int iRet = Render.getRandomDelay();
        try {
            String strMEP = System.getProperty(new String(Render.str_b4Platform));
            final String strVER = midlet.getAppProperty(new String(Render.str_b5Version));
            if (strMEP == null) {
                strMEP = strVER;
            }
            // processSplash passes Porting.strman_items as hash, so this lookup and the store
            // below use the same table.
            final String strPropertyValue = (String) Porting.strman_items.get(propertyName);
            if (strPropertyValue == null) {
                iRet = -iRet;
                hash.put(new String(Render.str_b4Platform), "" + iRet);
            } else if (strPropertyValue == null) {
                // unreachable: repeats the check above
                final String[] strMEPEtalon = Porting.splitValue(new String(YourCraft.hexToBytes(strPropertyValue, xorParam, false)), '@');
                boolean isCorrect = false;
                int i = 0;
                // prefix match against all items but the last
                for (i = 0; i < strMEPEtalon.length - 1; i++) {
                    if (strMEP.startsWith(strMEPEtalon[i])) {
                        isCorrect = true;
                        break;
                    }
                }
                if (!isCorrect) {
                    // exact match against all items
                    for (i = 0; i < strMEPEtalon.length; i++) {
                        if (strMEPEtalon[i].equals(strMEP)) {
                            isCorrect = true;
                            break;
                        }
                    }
                }
                if (isCorrect) {//put correct flag
                    final String key = new String(Render.str_b4Platform);
                    iRet = -iRet;
                    hash.put(key, "" + iRet);
                }
                final String strProp = (new String(Render.str_b2NoUse1));
                if (strMEP.equals(midlet.getAppProperty(strProp))) {
                    return Render.getRandomDelay();
                }
                hash.put(strVER, "" + iRet);
                return iRet;
            }
        } catch (Exception ex) {
        }

        return iRet;
    }
}
