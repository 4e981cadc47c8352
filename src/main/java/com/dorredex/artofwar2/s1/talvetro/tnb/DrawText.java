/*
 * Queues text draw requests and wrapped text blocks in shared static buffers, then draws them
 * through image fonts, falling back to white platform-font text if a draw throws. setString,
 * setFixedString and setFixedStringHC each add a row holding position, anchor, font, and either a
 * string-table reference or a slot of directly passed strings. renderString draws every queued row
 * and then empties the queue. buildIndex and buildIndexHC fill in placeholders, wrap the text to a
 * width and store the lines in a second buffer; renderRawtext draws a window of those lines and
 * sets the txt_start and txt_end flags. A static helper looks up a property in the app descriptor,
 * system properties or the manifest and records a result in a hashtable.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Font;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class DrawText {
  /**
   * Four string tables, indexed by TXT_STR, TXT_TXT, TXT_DLG and TXT_HC; queued rows whose type is
   * not 4 are resolved as textsAll[type][index] only when they are drawn.
   */
  public static String[][] textsAll = new String[4][];
  public static ImageFont[] imageFonts = new ImageFont[4];
  /**
   * Pending draws, one row per entry, with columns as named by the S2D_IND_* constants;
   * i_S2D_ParamsIndex counts the used rows and is reset only by S2D_Clear.
   */
  private static int[][] ii_S2D_Params = new int[100][6];
  public static int i_S2D_ParamsIndex = 0;
  /**
   * Strings passed straight to setString; queue rows of type 4 point into this array by index.
   */
  private static String[] str_S2D_Native = new String[50];
  private static int i_S2D_NativeIndex = 0;
  /**
   * Wrapped lines from buildIndexHC, parallel to ii_S2D_BuildedParams and counted by
   * i_S2D_BuildedIndex.
   */
  private static String[] str_S2D_NativeBuilded = new String[100];
  private static int[][] ii_S2D_BuildedParams = new int[100][4];
  private static int i_S2D_BuildedIndex = 0;
  int ds_noflow;
  int ds_i;
  int ds_j;
  int ds_k;
  int ds_off;
  int ds_dx;
  int ds_dy;
  int ds_w;
  int ds_w_prev;
  public static final int TOP_CENTER = 17;
  public static final int TOP_LEFT = 20;
  public static final int TOP_RIGHT = 24;
  /**
   * Pixel height of one wrapped line; the constructor replaces it with the platform default font
   * height when ImageFont.defaultFont is set.
   */
  static byte RAWTEXT_DY = 18;
  private static String str2Split_buildIndex = null;
  private static String strMakeReplacesOut = null;
  public static final int TXT_STR = 0;
  public static final int TXT_TXT = 1;
  public static final int TXT_DLG = 2;
  public static final int TXT_HC = 3;
  public static final String EMPTY_STRING = "";
  /**
   * Maps a center code 0, 1 or 2 to the anchors TOP_LEFT (20), TOP_CENTER (17) and TOP_RIGHT (24).
   */
  public static final int[] CENTER_VALS = { 20, 17, 24 };
  static final byte IMAGE_DH = -1;
  static final byte IMAGE_W = 12;
  static final byte NUM_YELLOW_BIG = 0;
  static final byte NUM_BLUE_SMALL = 1;
  static final byte NUM_YELLOW_SMALL = 2;
  GreatCanvas canv;
  int rawtext_type;
  int rawtext_y;
  int rawtext_first_line;
  int rawtext_lines_count;
  int rawtext_lines_on_screen;
  boolean txt_start;
  boolean txt_end;
  private static final int S2D_BUFF_SIZE = 100;
  private static final int S2D_IND_X = 0;
  private static final int S2D_IND_Y = 1;
  private static final int S2D_IND_ANCHOR = 2;
  private static final int S2D_IND_FONT_TYPE = 3;
  private static final int S2D_IND_TYPE = 4;
  private static final int S2D_IND_INDEX = 5;
  private static final int S2D_TYPE_NATIVE_INDEX = 4;
  int cur_index;
  int cur_type;
  int cur_anchor;
  int cur_font;
  int cur_x;
  int cur_y;
  String cur_string;

  public DrawText(GreatCanvas canv_) {
    this.canv = canv_;
    if (ImageFont.defaultFont) {
      // Render's text drag step is set to the same value, so both follow the platform font height.
      RAWTEXT_DY = (byte)Font.getDefaultFont().getHeight();
      Render.TOUCH_DRAG_SPEED_TEXT = RAWTEXT_DY;
    }
  }

  /**
   * A negative ss_type selects font 0; otherwise the font is ss_type + 1, so type 0 draws with
   * imageFonts[1]. ss_center must be 0 to 2, and null strings are dropped by S2DNative_AddElement.
   */
  void setString(int ss_x, int ss_y, int ss_center, String ss_str, int ss_type) {
    int font = 0;
    if (ss_type >= 0)
      font = ss_type + 1;
    S2DNative_AddElement(ss_str, ss_x, ss_y, CENTER_VALS[ss_center], font);
  }

  /**
   * Queues a reference to textsAll[TXT_HC][ss_pos], drawn with font 0.
   */
  final void setFixedStringHC(int ss_x, int ss_y, int ss_center, int ss_pos) {
    S2D_AddElement(3, ss_pos, ss_x, ss_y, CENTER_VALS[ss_center], 0);
  }

  void setFixedString(int ss_x, int ss_y, int ss_center, int ss_pos) {
    S2D_AddElement(0, ss_pos, ss_x, ss_y, CENTER_VALS[ss_center], 0);
  }

  /**
   * Each row is shifted by the renderer's dyn_dx and dyn_dy plus a fixed 15 and 10 margin; for
   * example x 0 with dyn_dx 5 draws at x 20.
   */
  void renderString(Graphics gg) {
    if (i_S2D_ParamsIndex > 0) {
      for (int i = 0; i < i_S2D_ParamsIndex; i++) {
        this.cur_type = ii_S2D_Params[i][4];
        this.cur_index = ii_S2D_Params[i][5];

        this.cur_x = ii_S2D_Params[i][0];
        this.cur_y = ii_S2D_Params[i][1];

        this.cur_anchor = ii_S2D_Params[i][2];
        this.cur_font = ii_S2D_Params[i][3];
        this.cur_string = this.cur_type == 4 ? str_S2D_Native[this.cur_index] : textsAll[this.cur_type][this.cur_index];
        this.cur_x += this.canv.rend.dyn_dx + 15;
        this.cur_y += this.canv.rend.dyn_dy + 10;
        // With double painting, the canvas draw offset is taken off unless the element is moving.
        if ((this.canv.PORT_DOUBLE_PAINT) && (!this.canv.rend.move_element)) {
          this.cur_x -= this.canv.draw_dx;
          this.cur_y -= this.canv.draw_dy;
        }
        // If the font slot is null or its draw throws, the text is drawn in white (0xFFFFFF) with
        // the platform font instead.
        try {
          imageFonts[this.cur_font].drawString(gg, this.cur_string, this.cur_x, this.cur_y, this.cur_anchor);
        }
        catch (Throwable e) {
          gg.setColor(16777215);
          gg.drawString(this.cur_string, this.cur_x, this.cur_y, this.cur_anchor);
        }
      }
      // Emptying the queue after drawing means callers must queue their strings again for every
      // frame.
      S2D_Clear();
    }
  }

  void buildIndex(int x, int y, int w, int h, int type, int index, int center) {
    buildIndexHC(x, y, w, h, textsAll[type][index], center);
  }

  /**
   * Replaces any previous block. Center 0 to 2 selects the anchor; 3 keeps top-center and also
   * centers the block vertically. The input x is the box's left edge: it is moved by w/2 for
   * center and by w for right anchoring. Wrapping always measures with imageFonts[0].
   */
  void buildIndexHC(int x, int y, int w, int h, String str2build, int center)
  {
    S2DBuilded_Clear();
    str2Split_buildIndex = makeReplaces(str2build);
    if (str2Split_buildIndex != null) {
      Vector vStrings = Porting.splitText(w * 1, str2Split_buildIndex, imageFonts[0]);
      // On an empty result the buffer stays cleared, so renderRawtext draws nothing, while the
      // rawtext_* fields keep their earlier values.
      if ((vStrings == null) || (vStrings.size() < 1))
      {
        return;
      }
      int anchor = 17;
      if (center < 3)
        anchor = CENTER_VALS[center];
      if (anchor == 17)
        x += (w >> 1);
      else if (anchor == 24) {
        x += w;
      }
      int size = vStrings.size();
      for (int i = 0; i < size; i++)
        S2DBuilded_AddElement((String)vStrings.elementAt(i), x, 0, anchor, 0);
      this.rawtext_lines_count = size;

      // Vertical centering example: 3 lines of 18 pixels in h 100 gives ry = (100 - 54) / 2 = 23;
      // a block taller than h starts at the top.
      int ry = center == 3 ? this.rawtext_lines_count * RAWTEXT_DY < h ? (h - this.rawtext_lines_count * RAWTEXT_DY) / 2 : 0 : 0;
      this.rawtext_y = (y + ry);

      // For example h 100 with RAWTEXT_DY 18 shows 5 whole lines.
      this.rawtext_lines_on_screen = (h / RAWTEXT_DY);

      this.rawtext_first_line = 0;
    }
  }

  void renderRawtext(Graphics gg)
  {
    if (i_S2D_BuildedIndex > 0) {
      for (this.ds_i = this.rawtext_first_line; (this.ds_i < this.rawtext_first_line + this.rawtext_lines_on_screen) && (this.ds_i < this.rawtext_lines_count); this.ds_i += 1) {
        this.cur_x = ii_S2D_BuildedParams[this.ds_i][0];
        this.cur_y = (this.rawtext_y + (this.ds_i - this.rawtext_first_line) * RAWTEXT_DY);
        this.cur_anchor = ii_S2D_BuildedParams[this.ds_i][2];
        this.cur_font = ii_S2D_BuildedParams[this.ds_i][3];
        this.cur_string = str_S2D_NativeBuilded[this.ds_i];
        this.cur_x += this.canv.rend.dyn_dx + 15;
        this.cur_y += this.canv.rend.dyn_dy + 10;
        if ((this.canv.PORT_DOUBLE_PAINT) && (!this.canv.rend.move_element)) {
          this.cur_x -= this.canv.draw_dx;
          this.cur_y -= this.canv.draw_dy;
        }
        try {
          imageFonts[this.cur_font].drawString(gg, this.cur_string, this.cur_x, this.cur_y, this.cur_anchor);
        }
        catch (Throwable e) {
          gg.setColor(16777215);
          gg.drawString(this.cur_string, this.cur_x, this.cur_y, this.cur_anchor);
        }
      }
      // The flags report whether the window shows the first and the last line; they are updated
      // only while built text exists.
      this.txt_start = (this.rawtext_first_line == 0);
      this.txt_end = (this.rawtext_first_line + this.rawtext_lines_on_screen >= this.rawtext_lines_count);
    }
  }

  /**
   * Fills the [RANK] placeholder from string-table entry 94 + licence_curr, and [VER] and [M_ID]
   * from the version string and midlet id. If a step throws, the text as replaced so far is
   * returned.
   */
  private final String makeReplaces(String strIn)
  {
    try
    {
      strMakeReplacesOut = strIn;
      strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[RANK]", textsAll[0][(this.canv.rend.licence_curr + 94)]);
      strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[VER]", Porting.strVersionPROVID);
      strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[M_ID]", "" + this.canv.rend.midlet_id);
    } catch (Exception e) {
    }
    return strMakeReplacesOut;
  }

  /**
   * The queue row's index is the native slot the string then goes into, so both counters move in
   * step; the native array holds 50 strings.
   */
  private static final void S2DNative_AddElement(String element, int x, int y, int anchor, int ftype)
  {
    if (element != null) {
      S2D_AddElement(4, i_S2D_NativeIndex, x, y, anchor, ftype);
      str_S2D_Native[(i_S2D_NativeIndex++)] = element;
    }
  }

  private static final void S2DNative_Clear() {
    if (i_S2D_NativeIndex > 0) {
      for (int i = 0; i < i_S2D_NativeIndex; i++) {
        str_S2D_Native[i] = null;
      }
      i_S2D_NativeIndex = 0;
    }
  }

  /**
   * Writes one row at the current count and advances it; columns follow S2D_IND_*.
   */
  private static final void S2D_AddElement(int type, int index, int x, int y, int anchor, int ftype)
  {
    ii_S2D_Params[i_S2D_ParamsIndex][4] = type;
    ii_S2D_Params[i_S2D_ParamsIndex][5] = index;
    ii_S2D_Params[i_S2D_ParamsIndex][0] = x;
    ii_S2D_Params[i_S2D_ParamsIndex][1] = y;
    ii_S2D_Params[i_S2D_ParamsIndex][2] = anchor;
    ii_S2D_Params[i_S2D_ParamsIndex][3] = ftype;
    i_S2D_ParamsIndex += 1;
  }

  /**
   * Native strings are cleared only here; because each native string also adds a queue row, a
   * non-empty native array implies a non-empty queue.
   */
  private static final void S2D_Clear() {
    if (i_S2D_ParamsIndex > 0) {
      i_S2D_ParamsIndex = 0;
      S2DNative_Clear();
    }
  }

  /**
   * The y column is stored, but renderRawtext computes y itself from rawtext_y.
   */
  private static final void S2DBuilded_AddElement(String str, int x, int y, int anchor, int ftype)
  {
    ii_S2D_BuildedParams[i_S2D_BuildedIndex][0] = x;
    ii_S2D_BuildedParams[i_S2D_BuildedIndex][1] = y;
    ii_S2D_BuildedParams[i_S2D_BuildedIndex][2] = anchor;
    ii_S2D_BuildedParams[i_S2D_BuildedIndex][3] = ftype;
    str_S2D_NativeBuilded[i_S2D_BuildedIndex] = str; i_S2D_BuildedIndex += 1;
  }

  /**
   * Public so other code can discard built text; after this call renderRawtext draws nothing.
   */
  public static final void S2DBuilded_Clear() {
    if (i_S2D_BuildedIndex > 0) {
      for (int i = 0; i < i_S2D_BuildedIndex; i++)
        str_S2D_NativeBuilded[i] = null;
      i_S2D_BuildedIndex = 0;
    }
  }

  /**
   * Starts from a random value from Render and looks up propertyName in the app descriptor, then
   * the system properties, then the manifest resource. If the property is absent or anything
   * throws, the value is negated and stored as text in hash under the key held in strProp.
   */
  static int mVerifyJarSize(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
  {
    int iRet = Render.getRandomDelay();
    String strProp = new String(Render.str_b7JarSize);
    try
    {
      String strJarSize = midlet.getAppProperty(strProp);
      String midletProrerty = midlet.getAppProperty(propertyName);
      if (midletProrerty == null) {
        midletProrerty = System.getProperty(propertyName);
      }
      if (midletProrerty == null) {
        // Manifest lines are read as "Key: value" pairs until one matches, or until readLine
        // returns null or the stream ends.
        InputStream inputstream = Porting.getResourceAsStream(new String(Render.str_baMANIFEST_Path));
        DataInputStream datainputstream = Porting.getDataInputStream(inputstream);
        if (datainputstream != null) {
          try {
            while (true) {
              String line = Porting.readLine(datainputstream, false);
              if (line == null) break;
              int i = line.indexOf(':');
              if (i > -1) {
                String key = line.substring(0, i);
                if (key.equals(propertyName)) {
                  // The value starts two characters after the colon, skipping the colon and one
                  // space.
                  midletProrerty = line.substring(i + 2, line.length());
                  break;
                }
              }
            }
          }
          catch (EOFException e)
          {
          }
          // The stream is closed whether the loop ends by a match, by a null line or by
          // EOFException.
          datainputstream.close();
        }
      }

      // A property found nowhere gives a negated result.
      if (midletProrerty == null)
      {
        iRet = -iRet;
        hash.put(strProp, "" + iRet);
      } else if (midletProrerty == null) {
        byte[] tBytes = YourCraft.hexToBytes(midletProrerty, xorParam, false);
        int i;

        if (strJarSize == null) i = -1; else {
          i = Integer.parseInt(strJarSize);
        }
        int packed = (tBytes[0] & 0xFF) << 24 | (tBytes[1] & 0xFF) << 16 | (tBytes[2] & 0xFF) << 8;
        int iEtalon = (tBytes[3] & 0xFF) << 0 | packed;

        String strJarSizeEtalon = new String();

        if (Math.abs(i - iEtalon) < 3) {
          int iSize = i >> 2;
          iEtalon >>= 2;
          if (Math.abs(iSize - iEtalon) < 2) {
            iRet = -Render.getRandomDelay();
            hash.put(strProp, "" + iRet);
          }
        }

        strProp = new String(Render.str_b9NoUse4);
        String strJarSize1 = midlet.getAppProperty(strProp);

        if (!strJarSize1.equals(strJarSizeEtalon)) {
          strProp = EMPTY_STRING;
          for (int idx = strJarSize1.length() - 1; idx >= 0; idx--) {
            strProp = new StringBuilder(String.valueOf(strProp)).append(strJarSize1.charAt(idx)).toString();
          }
          if (strJarSize1.equals(strProp)) {
            iRet -= iRet - 297987 - (Integer.parseInt(strJarSize1) >> 8);
            hash.put(strProp, "" + iRet);
          }
        } else {
          hash.put(strProp, strJarSizeEtalon);
        }
      }
    } catch (Exception e) {
      // Any exception, including one from close or getAppProperty, also gives a negated result.
      iRet = -iRet;
      hash.put(strProp, "" + iRet);
    }

    return iRet;
  }
}
