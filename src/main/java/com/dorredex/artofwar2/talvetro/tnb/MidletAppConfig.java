/*
 * Compile-time switches that the program reads to choose screen behaviour, the rendering path,
 * bitmap formats and per-screen-size resources.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

/**
 * Provide static constants for midlet configuration.
 */
public final class MidletAppConfig {

public static final boolean FULL_SCREEN = true;

public static final boolean KEEP_SCREEN_ON = true;

public static final boolean SHOW_FPS = false;

public static final boolean PRINT_FPS = false;

public static final boolean IGNORE_POINTER_DRAGGED = false;

public static final boolean KEEP_IMAGE_BITMAPS = true;

/**
 * Opaque red in ARGB form; CLEAR_SCREEN is false here.
 */
public static final int CLEAR_SCREEN_COLOR = 0xFFFF0000;

public static final boolean CLEAR_SCREEN = false;

public static final int DEFAULT_FONT_SIZE_ADD = 6;

public static final boolean ENABLE_OPENGL = false;

public static final boolean ENABLE_BITMAP_BACK_BUFFER = false;

public static final boolean PRECREATE_TEXTURES = false;

/**
 * The three SCREEN_SIZE arrays have three entries each, and the two prefix arrays line up by their
 * s0, s1 and s2 labels.
 */
public static final String[] SCREEN_SIZE_RES_PREFS =  { "s0/", "s1/", "s2/", };

public static final String[] SCREEN_SIZE_MIDLET_NAME_PREFS =  { "s0.", "s1.", "s2.", };

public static final int[] SCREEN_SIZE_ORIENTATIONS = { ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, };

/**
 * Both filename lists are empty, so they single out no images.
 */
public static final String[] NO_ALPHA_BITMAP_FILENAMES =
{

};

public static final String[] ALPHA_BITMAP_FILENAMES =
{

};

public static final boolean CREATE_IMAGE_ALPHA_4 = true;

public static final boolean CREATE_IMAGE_ALPHA_6 = true;

/**
 * RGB_565 has no alpha channel, while ARGB_4444 keeps 4 bits of alpha in each 16-bit pixel.
 */
public static final Bitmap.Config BACK_BUFFER_IMAGE_CONFIG = Bitmap.Config.RGB_565;

public static final Bitmap.Config TEXTURES_IMAGE_CONFIG = Bitmap.Config.ARGB_4444;

public static final boolean CREATE_IMAGE_ALPHA_1 = true;

public static final boolean CREATE_IMAGE_ALPHA_2 = true;

public static final boolean CREATE_IMAGE_ALPHA_3 = true;

public static final boolean CREATE_IMAGE_ALPHA_5 = false;

}
