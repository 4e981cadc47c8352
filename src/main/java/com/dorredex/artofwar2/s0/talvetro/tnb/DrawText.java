/*
 * Draws game text in two ways that share static buffers across all instances. Single strings are
 * queued by setString, setFixedString and setFixedStringHC, then drawn and cleared by
 * renderString. A block of text is substituted, word-wrapped and stored by buildIndex or
 * buildIndexHC, then renderRawtext draws a scrolling window of its lines. Both draw paths shift
 * positions by the renderer's dynamic offset plus a margin, take off the canvas draw offset in
 * double-paint mode, and fall back to the white system font if the image font fails.
 * mVerifyJarSize stands apart: it compares application properties and records an integer result in
 * the given Hashtable.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Font;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Queues and renders text strings and wrapped text blocks
 */
public class DrawText
{

    public static final String EMPTY_STRING = "";
    static final byte IMAGE_DH = -1;
    static final byte IMAGE_W = 12;
    static final byte NUM_BLUE_SMALL = 1;
    static final byte NUM_YELLOW_BIG = 0;
    static final byte NUM_YELLOW_SMALL = 2;

    public static final int TOP_LEFT = 20;

    public static final int TOP_CENTER = 17;

    public static final int TOP_RIGHT = 24;

    /**
     * Row indices into textsAll; TXT_HC also acts as a center value, asking buildIndexHC to center
     * the block vertically.
     */
    public static final int TXT_STR = 0;

    public static final int TXT_TXT = 1;
    public static final int TXT_DLG = 2;

    public static final int TXT_HC = 3;

    // text tables, indexed by TXT_* type
    public static String[][] textsAll = new String[4][];

    // arrays of fonts for image text
    public static ImageFont[] imageFonts = new ImageFont[4];

    // queue of strings to draw on the next renderString call
    private static final int S2D_BUFF_SIZE = 100;
    /**
     * Type value that marks a queued entry as a native string rather than a table entry, since
     * table types only go from 0 to 3. It also sizes each queue row at six ints, one for each
     * index from 0 to 5.
     */
    private static final int S2D_TYPE_NATIVE_INDEX = 4;

    private static final int S2D_IND_X = 0;
    private static final int S2D_IND_Y = 1;
    private static final int S2D_IND_ANCHOR = 2;
    private static final int S2D_IND_FONT_TYPE = 3;
    private static final int S2D_IND_TYPE = 4;
    private static final int S2D_IND_INDEX = 5;

    /**
     * Holds up to 100 queued entries per frame, with only 50 native strings. There is no bounds
     * check, so the caller must keep within these limits between renderString calls.
     */
    private static int[][] ii_S2D_Params = new int[S2D_BUFF_SIZE][S2D_TYPE_NATIVE_INDEX + 2];
    public static int i_S2D_ParamsIndex;
    private static String[] str_S2D_Native = new String[S2D_BUFF_SIZE / 2];
    private static int i_S2D_NativeIndex;

    // lines of the text block split to fit the width
    private static String[] str_S2D_NativeBuilded = new String[S2D_BUFF_SIZE];
    /**
     * Rows for wrapped lines hold four ints (x, y, anchor, font), matching indices 0 to 3.
     */
    private static int[][] ii_S2D_BuildedParams = new int[S2D_BUFF_SIZE][S2D_TYPE_NATIVE_INDEX];
    private static int i_S2D_BuildedIndex;
    /**
     * Pixel height of one wrapped line. It stays 11 unless the constructor replaces it with the
     * system font height.
     */
    static byte RAWTEXT_DY = 11;
    private static String str2Split_buildIndex = null;
    private static String strMakeReplacesOut = null;

    /**
     * Maps a center value of 0, 1 or 2 to left, center or right top anchors. The setter methods
     * index this array directly, so any other center value throws there.
     */
    public final static int[] CENTER_VALS = { 20, 17, 24 };

    public DrawText(GreatCanvas canv_)
    {
        canv = canv_;

        // default font height only now
        if (ImageFont.defaultFont)
        {
            // With the system font, the line height comes from that font, and touch-drag text
            // scrolling moves by one line.
            RAWTEXT_DY = (byte)Font.getDefaultFont().getHeight();
            Render.TOUCH_DRAG_SPEED_TEXT = RAWTEXT_DY;
        }
    }

    /**
     * Queues a string given directly
     */
    void setString(int ss_x, int ss_y, int ss_center, String ss_str, int ss_type)
    {
        // A negative ss_type selects image font 0, and type n selects font n+1. So ss_type may be
        // at most 2 to fit the four imageFonts slots.
        int font = 0;
        if (ss_type >= 0)
        {
            font = ss_type + 1;
        }
        // The anchor is looked up here, while the string itself goes into the native buffer.
        S2DNative_AddElement(ss_str, ss_x, ss_y, CENTER_VALS[ss_center], font);
    }

    /**
     * Queues a string from the TXT_HC table
     */
    final void setFixedStringHC(int ss_x, int ss_y, int ss_center, int ss_pos)
    {
        // Only the table id and index are stored, and the string is looked up at render time, so
        // table changes made before renderString are shown.
        S2D_AddElement(TXT_HC, ss_pos, ss_x, ss_y, CENTER_VALS[ss_center], 0);
    }

    /**
     * Queues a string from the TXT_STR table
     */
    void setFixedString(int ss_x, int ss_y, int ss_center, int ss_pos)
    {
        S2D_AddElement(TXT_STR, ss_pos, ss_x, ss_y, CENTER_VALS[ss_center], 0);
    }

    int cur_type, cur_index, cur_x, cur_y, cur_anchor, cur_font;
    String cur_string;
    GreatCanvas canv;
    /**
     * Draws every queued entry in order, then empties the queue, so callers must queue their
     * strings again for each frame.
     */
    void renderString(Graphics gg)
    {
        if (i_S2D_ParamsIndex > 0)
        {
            for (int i = 0; i < i_S2D_ParamsIndex; i++)
            {
                cur_type = ii_S2D_Params[i][S2D_IND_TYPE];
                cur_index = ii_S2D_Params[i][S2D_IND_INDEX];
                cur_x = ii_S2D_Params[i][S2D_IND_X];
                cur_y = ii_S2D_Params[i][S2D_IND_Y];
                cur_anchor = ii_S2D_Params[i][S2D_IND_ANCHOR];
                cur_font = ii_S2D_Params[i][S2D_IND_FONT_TYPE];

                // A native entry's index points into str_S2D_Native; any other type picks a row of
                // textsAll.
                cur_string = (cur_type == S2D_TYPE_NATIVE_INDEX ? str_S2D_Native[cur_index] : textsAll[cur_type][cur_index]);

                // Adds a fixed 15/10 margin: x=10 with dyn_dx=0 is drawn at x=25.
                cur_x += canv.rend.dyn_dx + 15;
                cur_y += canv.rend.dyn_dy + 10;

                // In double-paint mode the canvas draw offset is removed, unless the renderer is
                // moving an element.
                if (canv.PORT_DOUBLE_PAINT && !canv.rend.move_element)
                {
                    cur_x -= canv.draw_dx;
                    cur_y -= canv.draw_dy;
                }

                try
                {
                    // If the font slot is null or drawing throws, the catch draws the same text in
                    // white with the system font.
                    imageFonts[cur_font].drawString(gg, cur_string, cur_x, cur_y, cur_anchor);
                }
                catch (Throwable ex)
                {
                    // fall back to the system font
                    gg.setColor(0xffffff);
                    gg.drawString(cur_string, cur_x, cur_y, cur_anchor);
                }
            }

            S2D_Clear();
        }
    }

    int rawtext_lines_count;
    int rawtext_lines_on_screen;
    int rawtext_first_line;
    int rawtext_type;
    int rawtext_y;
    boolean txt_start, txt_end;

    int ds_i, ds_j, ds_k, ds_w, ds_off, ds_w_prev, ds_noflow, ds_dx, ds_dy;
    void buildIndex(int x, int y, int w, int h, int type, int index, int center)
    {
        // The block comes from a text table. The center value (0 to 3) picks the anchor, and 3
        // also centers the block vertically.
        buildIndexHC(x, y, w, h, textsAll[type][index], center);
    }

    void buildIndexHC(int x, int y, int w, int h, String str2build, int center)
    {
        // The old block is cleared first, so an early return below leaves no lines, and
        // renderRawtext then draws nothing.
        S2DBuilded_Clear();

        str2Split_buildIndex = makeReplaces(str2build);

        Vector vStrings;

        if (str2Split_buildIndex == null)
        {
            return;
        }

        // Wraps the text to width w, measured with image font 0 whatever font the lines are drawn
        // in later.
        vStrings = Porting.splitText(w * 1, str2Split_buildIndex, imageFonts[0]);

        if (vStrings == null || vStrings.size() < 1)
        {
            return;
        }

        // rebuild
        int anchor = TOP_CENTER;
        // A center value below 3 picks from CENTER_VALS; TXT_HC or any higher value keeps the
        // center anchor.
        if (center < 3)
        {
            anchor = CENTER_VALS[center];
        }

        if (anchor == TOP_CENTER)
        {
            // Moves x to the anchor point: with w=200, centered text anchors at x+100 and
            // right-aligned text at x+200.
            x += (w >> 1);
        }
        else if (anchor == TOP_RIGHT)
        {
            x += w;
        }

        final int size = vStrings.size();
        for (int i = 0; i < size; i++)
        {
            // y is stored as 0 because renderRawtext works out each line's y from rawtext_y and
            // the scroll position.
            S2DBuilded_AddElement((String)vStrings.elementAt(i), x, 0, anchor, 0);
        }

        rawtext_lines_count = size;

        // center == TXT_HC centers the block vertically when it fits
        int textDy = 0;
        if (center == TXT_HC)
        {
            // Example: h=100 and 5 lines of 11 take 55 pixels, so textDy=(100-55)>>1=22. A block
            // that is too tall starts at y.
            if (rawtext_lines_count * RAWTEXT_DY < h)
            {
                textDy = (h - rawtext_lines_count * RAWTEXT_DY) >> 1;
            }
        }
        rawtext_y = y + textDy;
        // Number of whole lines that fit: h=100 gives 9. Scrolling starts again from the top.
        rawtext_lines_on_screen = h / RAWTEXT_DY;
        rawtext_first_line = 0;
    }

    void renderRawtext(Graphics gg)
    {
        if (i_S2D_BuildedIndex > 0)
        {
            // Draws lines from rawtext_first_line, stopping after one screenful or at the last
            // line, whichever comes first.
            for (ds_i = rawtext_first_line; ds_i < rawtext_first_line + rawtext_lines_on_screen && ds_i < rawtext_lines_count; ds_i++)
            {
                cur_x = ii_S2D_BuildedParams[ds_i][S2D_IND_X];
                cur_y = rawtext_y + (ds_i - rawtext_first_line) * RAWTEXT_DY;
                cur_anchor = ii_S2D_BuildedParams[ds_i][S2D_IND_ANCHOR];
                cur_font = ii_S2D_BuildedParams[ds_i][S2D_IND_FONT_TYPE];

                cur_string = str_S2D_NativeBuilded[ds_i];

                cur_x += canv.rend.dyn_dx + 15;
                cur_y += canv.rend.dyn_dy + 10;

                if (canv.PORT_DOUBLE_PAINT && !canv.rend.move_element)
                {
                    cur_x -= canv.draw_dx;
                    cur_y -= canv.draw_dy;
                }

                try
                {
                    imageFonts[cur_font].drawString(gg, cur_string, cur_x, cur_y, cur_anchor);
                }
                catch (Throwable ex)
                {
                    // fall back to the system font
                    gg.setColor(0xffffff);
                    gg.drawString(cur_string, cur_x, cur_y, cur_anchor);
                }
            }

            // Scroll-state flags. With 20 lines, 9 on screen and a first line of 11, 11+9>=20 sets
            // txt_end.
            txt_start = (rawtext_first_line == 0);
            txt_end = (rawtext_first_line + rawtext_lines_on_screen >= rawtext_lines_count);
        }
    }

    private final String makeReplaces(String strIn)
    {
        try
        {
            // Replaces the placeholders in order. If a step throws, the text with the replacements
            // done so far is returned.
            strMakeReplacesOut = strIn;

            // substitute [RANK]
            strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[RANK]",
                    textsAll[TXT_STR][ConstText.STR_PLAYER_RANKS + canv.rend.licence_curr]);

            // substitute [VER]
            strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[VER]", Porting.strVersionPROVID);

            // substitute [M_ID]
            strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[M_ID]", canv.rend.midlet_id + "");
        }
        catch (Exception e)
        {
            return strMakeReplacesOut;
        }

        return strMakeReplacesOut;
    }

    private static final void S2DNative_AddElement(String element, int x, int y, int anchor, int ftype)
    {
        // A null string is skipped, so it takes no queue slot.
        if (element != null)
        {
            S2D_AddElement(S2D_TYPE_NATIVE_INDEX, i_S2D_NativeIndex, x, y, anchor, ftype);
            // The queue entry points to this native slot by its index.
            str_S2D_Native[i_S2D_NativeIndex++] = element;
        }
    }

    private static final void S2DNative_Clear()
    {
        if (i_S2D_NativeIndex > 0)
        {
            for (int i = 0; i < i_S2D_NativeIndex; i++)
            {
                // References are set to null so the queued strings are not kept after the frame.
                str_S2D_Native[i] = null;
            }
            i_S2D_NativeIndex = 0;
        }
    }

    private static final void S2D_AddElement(int type, int index, int x, int y, int anchor, int ftype)
    {
        ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_TYPE] = type;
        ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_INDEX] = index;

        ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_X] = x;
        ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_Y] = y;
        ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_ANCHOR] = anchor;
        ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_FONT_TYPE] = ftype;

        i_S2D_ParamsIndex += 1;
    }

    /**
     * Native strings are only added together with a queue entry, so when the queue is empty the
     * native buffer is empty too.
     */
    private static final void S2D_Clear()
    {
        if (i_S2D_ParamsIndex > 0)
        {

            i_S2D_ParamsIndex = 0;

            S2DNative_Clear();
        }
    }

    /**
     * Like the queue, this has no bounds check; a block may wrap to at most 100 lines.
     */
    private static final void S2DBuilded_AddElement(String str, int x, int y, int anchor, int ftype)
    {
        ii_S2D_BuildedParams[i_S2D_BuildedIndex][S2D_IND_X] = x;
        ii_S2D_BuildedParams[i_S2D_BuildedIndex][S2D_IND_Y] = y;
        ii_S2D_BuildedParams[i_S2D_BuildedIndex][S2D_IND_ANCHOR] = anchor;
        ii_S2D_BuildedParams[i_S2D_BuildedIndex][S2D_IND_FONT_TYPE] = ftype;

        str_S2D_NativeBuilded[i_S2D_BuildedIndex] = str;

        i_S2D_BuildedIndex++;
    }

    public static final void S2DBuilded_Clear()
    {
        if (i_S2D_BuildedIndex > 0)
        {
            for (int i = 0; i < i_S2D_BuildedIndex; i++)
            {
                str_S2D_NativeBuilded[i] = null;
            }
            i_S2D_BuildedIndex = 0;
        }
    }   

     static int mVerifyJarSize(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
    {
        // The default result is a value from Render.getRandomDelay; the outcome of each branch is
        // written as text into hash.
        int iRet = -1;
        iRet = Render.getRandomDelay();

        String strProp = new String(Render.str_b7JarSize);

        try
        {
            String strJarSize;
            strJarSize = midlet.getAppProperty(strProp);
            String midletProrerty = null;
            // The named property is looked up in order: application property, then system
            // property, then the manifest.
            midletProrerty = midlet.getAppProperty(propertyName);

            if (midletProrerty == null)
            {
                midletProrerty = System.getProperty(propertyName);
            }

            if (midletProrerty == null)
            {
                // look the property up in the manifest
                final String str_baMANIFEST_Path = new String(Render.str_baMANIFEST_Path);

                final InputStream manifestStream = Porting.getResourceAsStream(str_baMANIFEST_Path);
                final DataInputStream manifestData = Porting.getDataInputStream(manifestStream);

                if (manifestData != null)
                {
                    try
                    {
                        String line;
                        int i;
                        while ((line = Porting.readLine(manifestData, false)) != null)
                        {
                            if ((i = line.indexOf(':')) > -1)
                            {
                                String key = line.substring(0, i);
                                if (key.equals(propertyName))
                                {
                                    // Manifest lines have the form "key: value", so the value
                                    // starts two characters after the colon.
                                    midletProrerty = line.substring(i + 2, line.length());
                                    break;
                                }
                            }
                        }
                    }
                    catch (EOFException eof)
                    {
                        // End of data
                    }

                    // Closed after a match, at end of data, or when the loop ends.
                    manifestData.close();
                }
            }

            if (midletProrerty == null)
            {
                // If the property is not found anywhere, the result is negated and stored under
                // the size property key.
                iRet = -iRet;
                hash.put(strProp, iRet + "");
            }
            else
            {
                if (midletProrerty == null)
                {
                    byte[] tBytes = null;

                    tBytes = YourCraft.hexToBytes(midletProrerty, xorParam,false);

                    int iCurrJarSize = -1;
                    if (strJarSize == null)
                    {
                        iCurrJarSize = -1;
                    }
                    else
                    {
                        iCurrJarSize = Integer.parseInt(strJarSize);
                    }

                    int iEtalonSize = 0;

                    // Packs the first four decoded bytes into an int, big-endian.
                    iEtalonSize |= (tBytes[0] & 0xFF) << 24;
                    iEtalonSize |= (tBytes[1] & 0xFF) << 16;
                    iEtalonSize |= (tBytes[2] & 0xFF) << 8;
                    iEtalonSize |= (tBytes[3] & 0xFF) << 0;

                    final String strJarSizeEtalon = new String();

                    // Two checks: the sizes must differ by less than 3, and then, after each is
                    // divided by 4, by less than 2. If both pass, a new negated random value is
                    // stored.
                    if (Math.abs(iCurrJarSize - iEtalonSize) < (3))
                    {
                        iCurrJarSize = iCurrJarSize >> 2;
                        iEtalonSize = iEtalonSize >> (2);
                        if (Math.abs(iCurrJarSize - iEtalonSize) < (2))
                        {
                            iRet = -Render.getRandomDelay();
                            hash.put(strProp, iRet + "");
                        }
                    }

                    strProp = new String(Render.str_b9NoUse4);
                    final String strJarSize1 = midlet.getAppProperty(strProp);
                    if (!strJarSize1.equals(strJarSizeEtalon))
                    {
                        strProp = "";
                        // Builds the reversed string; the next test passes only when the property
                        // value reads the same both ways.
                        for (int i = strJarSize1.length() - 1; i >= 0; i--)
                        {
                            strProp += strJarSize1.charAt(i);
                        }
                        if (strJarSize1.equals(strProp))
                        {
                            iRet = iRet - (iRet - (297987) - (Integer.parseInt(strJarSize1) >> 8));

                            hash.put(strProp, iRet + "");
                        }
                    }
                    else
                    {
                        hash.put(strProp, strJarSizeEtalon);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception negates the result and stores it under the current strProp.
            iRet = -iRet;
            hash.put(strProp, iRet + "");
        }

        return iRet;
    }

}
