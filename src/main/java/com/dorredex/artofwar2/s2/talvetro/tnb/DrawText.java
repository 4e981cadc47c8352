/*
 * Queues screen text into fixed-size static buffers and draws it in one pass each frame, and
 * separately word-wraps a long text into lines drawn as a scrollable window. The set methods
 * record an anchor point plus either a text-table reference or a queued string; renderString
 * resolves each entry, shifts it by the canvas render offsets, draws it with an image font
 * (falling back to the system font) and then empties the queue. buildIndexHC substitutes
 * placeholders, splits the text and stores the lines, after which renderRawtext draws the lines
 * from rawtext_first_line and updates txt_start and txt_end. All buffers are static, so every
 * instance shares them. A static helper looks up a size value from application properties, system
 * properties or the manifest, and records a sign-flipped random number in a table when the value
 * is absent or reading fails.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Font;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class DrawText {
	
	
    public static final String EMPTY_STRING	= "";
    
    /**
     * TXT_* values are the first index into textsAll; TXT_HC is also accepted as the center
     * argument of buildIndexHC, where it requests vertical centring.
     */
    public static final int  	TXT_STR	    = 0;
    public static final int  	TXT_TXT	    = 1;
    public static final int  	TXT_DLG	    = 2;
    public static final int  	TXT_HC	    = 3;

    static final byte IMAGE_DH 			= -1;
    static final byte IMAGE_W 			= 12;
    static final byte NUM_YELLOW_BIG 	= 0;
    static final byte NUM_BLUE_SMALL 	= 1;
    static final byte NUM_YELLOW_SMALL 	= 2;

    /**
     * Indexed as textsAll[TXT_* type][string index]; renderString resolves table entries here at
     * draw time, so a change to a table shows on the next frame.
     */
    public static String[][] textsAll = new String[4][];
    
    /**
     * Indexed by font type: font 0 draws fixed and wrapped text, and setString maps its ss_type to
     * ss_type + 1.
     */
    public static ImageFont imageFonts[] = new ImageFont[4];
    
    
    
//--- Canv ----------------------------------------------------------------------------------------
    
    GreatCanvas canv;
    
    /**
     * RAWTEXT_DY is static, so taking the line height from the default system font changes line
     * spacing for every instance, and the same value is copied into the touch drag speed.
     */
    public DrawText(GreatCanvas canv_) {
        canv = canv_;
        if (ImageFont.defaultFont) {
        	RAWTEXT_DY = (byte) Font.getDefaultFont().getHeight();
    		Render.TOUCH_DRAG_SPEED_TEXT = RAWTEXT_DY;
        }
    }
    
    
    
//--- Current draw element ------------------------------------------------------------------------
    
    int 	cur_anchor;
    /**
     * Scratch values for the entry being drawn, reused by both renderString and renderRawtext.
     */
    int 	cur_font;
    int 	cur_index;
    String 	cur_string;
    int 	cur_type;
    int 	cur_x;
    int 	cur_y;
    
    int 	ds_dx;
    int 	ds_dy;
    /**
     * ds_i is the line counter of renderRawtext.
     */
    int 	ds_i;
    int 	ds_j;
    int 	ds_k;
    int 	ds_noflow;
    int 	ds_off;
    int 	ds_w;
    int 	ds_w_prev;
    
    
    
//--- Alignment -----------------------------------------------------------------------------------
    
    public static final int 	TOP_CENTER	= 17;
    public static final int 	TOP_RIGHT 	= 24;
    public static final int 	TOP_LEFT	= 20;
    
    /**
     * Maps a center index of 0, 1 or 2 to left, centre or right top anchors; any other index
     * passed to the set methods throws ArrayIndexOutOfBoundsException.
     */
    public static final int CENTER_VALS[] = { TOP_LEFT, TOP_CENTER, TOP_RIGHT };

    

//--- S2D Native (one time draw strings array) ----------------------------------------------------    
    private static final int S2D_BUFF_SIZE = 100;
    /**
     * Column positions inside one row of ii_S2D_Params.
     */
    private static final int S2D_IND_X 		= 0, 
					   S2D_IND_Y 		= 1, 
					   S2D_IND_ANCHOR 	= 2,
					   S2D_IND_FONT_TYPE= 3,
					   S2D_IND_TYPE		= 4, 
					   S2D_IND_INDEX	= 5;
    /**
     * Marks a queued entry whose string is held in str_S2D_Native; it is one past TXT_HC, so it
     * cannot clash with a textsAll table type.
     */
    private static final int S2D_TYPE_NATIVE_INDEX = 4;
    
    /**
     * Holds at most 100 queued entries per frame; adding another before S2D_Clear runs throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[][] ii_S2D_Params = new int[S2D_BUFF_SIZE][6];
    public static int 	   i_S2D_ParamsIndex	= 0;
    
           
    /**
     * Half the queue size, so at most 50 queued strings fit between clears.
     */
    private static String[]	str_S2D_Native		= new String[S2D_BUFF_SIZE >> 1];
    private static int	   	i_S2D_NativeIndex	= 0;
    
    private static String[] str_S2D_NativeBuilded = new String[S2D_BUFF_SIZE];
	/**
	 * Columns 0 to 3 hold x, y, anchor and font, the same positions as S2D_IND_X through
	 * S2D_IND_FONT_TYPE.
	 */
	private static int[][]  ii_S2D_BuildedParams  = new int[S2D_BUFF_SIZE][4]; 
	private static int	    i_S2D_BuildedIndex	  = 0;
    
//--- Draw Class ----------------------------------------------------------------------------------------  
	
    void setString(int ss_x, int ss_y, int ss_center, 
    			   String ss_str, int ss_type) {
    	// A negative ss_type selects font 0; otherwise, for example, ss_type 0 selects
    	// imageFonts[1].
    	int font = 0;
    	if (ss_type >= 0) {
    		font = ss_type + 1;
    	}
    	// A null string is dropped here and takes no queue slot.
    	S2DNative_AddElement(ss_str, ss_x, ss_y, 
    			CENTER_VALS[ss_center], font);
    }
    
    /**
     * Only a reference to textsAll[TXT_HC][ss_pos] is queued, always with font 0.
     */
    final void setFixedStringHC(int ss_x, int ss_y, int ss_center, int ss_pos) {
    	S2D_AddElement(TXT_HC, ss_pos, ss_x, ss_y, 
    			CENTER_VALS[ss_center], 0);
    }
    
    void setFixedString(int ss_x, int ss_y, int ss_center, int ss_pos) {
    	S2D_AddElement(TXT_STR, ss_pos, ss_x, ss_y, 
    			CENTER_VALS[ss_center], 0);
    }
    
    
    
    /**
     * Draws every queued entry in insertion order, then empties the queue, so callers must queue
     * their text again for each frame.
     */
    void renderString(Graphics gg) {

    	if (i_S2D_ParamsIndex > 0) {
	    	for (int i = 0; i < i_S2D_ParamsIndex; i++) {
	    		
				cur_type  		= ii_S2D_Params[i][S2D_IND_TYPE];
				cur_index 		= ii_S2D_Params[i][S2D_IND_INDEX];
				cur_x			= ii_S2D_Params[i][S2D_IND_X];
				cur_y			= ii_S2D_Params[i][S2D_IND_Y];
				cur_anchor		= ii_S2D_Params[i][S2D_IND_ANCHOR];
				cur_font		= ii_S2D_Params[i][S2D_IND_FONT_TYPE];

				// Type 4 reads the per-frame string slot; any other type reads a text table.
				cur_string 		=  (cur_type == S2D_TYPE_NATIVE_INDEX) ? 
								   str_S2D_Native[cur_index] :
								   textsAll[cur_type][cur_index];
				
				//--- shift into editbox if need ---------------					
					cur_x += canv.rend.dyn_dx + 15;
					// Fixed margins of 15 and 10 are added after the render offsets: an entry
					// queued at (20, 30) with zero offsets is drawn at (35, 40).
					cur_y += canv.rend.dyn_dy + 10;
					
 					//--- shift ---
					if (canv.PORT_DOUBLE_PAINT && !canv.rend.move_element) {
						// In double-paint mode the canvas draw offset is removed, unless an
						// element is being moved.
						cur_x -= canv.draw_dx;
						cur_y -= canv.draw_dy;
					}
				//--- draw text ----------------------------------------------------------------------				
					try {
						// Any failure, such as a null or missing image font, falls through to a
						// white system-font string at the same anchor.
						imageFonts[cur_font].drawString(gg, cur_string, cur_x, cur_y, cur_anchor);
					} catch (Throwable e) {
						// fall back to the system font
						gg.setColor(0xffffff);
						gg.drawString(cur_string, cur_x, cur_y, cur_anchor);
					}
				//------------------------------------------------------------------------------------
	    	}
	    	// Also clears the queued strings so they are not held past the frame.
	    	S2D_Clear();
    	}
    }
    
    
    
//--- Rawtext -------------------------------------------------------------------------------------    
    int     rawtext_first_line;
    int 	rawtext_lines_on_screen;
    int		rawtext_lines_count;
    int	    rawtext_y;
    int 	rawtext_type;
    
    /**
     * Line height in pixels for wrapped text; the constructor may replace it.
     */
    static byte 	RAWTEXT_DY				= 11;
    
    boolean 	txt_start;
    boolean 	txt_end;

    
	void buildIndex(int x, int y, int w, int h, int type, int index, int center) {
		buildIndexHC(x, y, w, h, textsAll[type][index], center);
	}
	
	
	
    private static String 	str2Split_buildIndex = null;
    /**
     * Old lines are cleared first; if placeholder replacement yields null, no lines are stored and
     * renderRawtext draws nothing. The text is split at twice w, and each line becomes one stored
     * entry, so more than 100 lines overflow the buffer.
     */
    void buildIndexHC(int x, int y, int w, int h, String str2build, int center) {

    	int anchor = TOP_CENTER;
    	Vector vStrings;
        S2DBuilded_Clear();
        //--- make replaces if need ----------------------------------------------------------				
			str2Split_buildIndex = makeReplaces(str2build);
		//------------------------------------------------------------------------------------ 
		
		//--- if not null ---
    	if (str2Split_buildIndex != null) {
        //--- split text ----------------------------------------------------------------------				
    			vStrings = Porting.splitText(w << 1, str2Split_buildIndex, imageFonts[0]);
        //------------------------------------------------------------------------------------ 

        //--- not null only ------
    		if ((vStrings != null) && (vStrings.size() >= 1)) {
	    	
		    	// Center values 0 to 2 choose the anchor; TXT_HC or any higher value keeps
		    	// TOP_CENTER.
		    	if (center < 3) {
		    		anchor = CENTER_VALS[center];
		    	}
		    	
		    	// Moves x to the anchor point: with x 10 and w 100, centred lines use x 60 and
		    	// right-aligned lines use x 110.
		    	if (anchor == TOP_CENTER) {
		    		x += (w >> 1);
		    	} else if (anchor == TOP_RIGHT) {
		    		x += w;
		    	}
		//--- add elements to S2D ------------------------------------------------------------				
		    	final int size = vStrings.size();
		    	for (int i = 0; i < size; i++)  {
		    		// y is stored as 0 because renderRawtext derives each line's y from rawtext_y
		    		// and the line index.
		    		S2DBuilded_AddElement((String) vStrings.elementAt(i), x, 0, anchor, 0);
		    	}
		//------------------------------------------------------------------------------------
				rawtext_lines_count = size;
				// With 3 lines, a line height of 11 and h 60, the 33 pixels fit, so the text
				// starts (60 - 33) >> 1 = 13 pixels lower; text taller than h starts at y.
				rawtext_y  = y + (center == TXT_HC ?   // vertical centre
						     	 	 (rawtext_lines_count * RAWTEXT_DY < h ? (h - rawtext_lines_count * RAWTEXT_DY) >> 1 : 0) : 0);
				//--- set next vals for rawtext ---
				rawtext_lines_on_screen = h / RAWTEXT_DY;
				// A new text always starts scrolled to its first line.
				rawtext_first_line = 0;
    		}
    	}
    }
  
	
    
//--- Draw Class ----------------------------------------------------------------------------------------   
    
    void renderRawtext(Graphics gg) {
		
    	// Draws only the window of stored lines that starts at rawtext_first_line; callers scroll
    	// by changing that field.
    	if (i_S2D_BuildedIndex > 0) {
			// Stops at whichever comes first, the window end or the last line.
			for (ds_i = rawtext_first_line; ds_i < rawtext_first_line + rawtext_lines_on_screen && ds_i < rawtext_lines_count; ds_i++) {
					
				cur_x			= ii_S2D_BuildedParams[ds_i][S2D_IND_X];
				cur_y			= rawtext_y + (ds_i - rawtext_first_line) * RAWTEXT_DY;
				cur_anchor		= ii_S2D_BuildedParams[ds_i][S2D_IND_ANCHOR];
				cur_font		= ii_S2D_BuildedParams[ds_i][S2D_IND_FONT_TYPE];

				cur_string 		= str_S2D_NativeBuilded[ds_i];
				
				//--- shift into editbox if need ---------------					
					cur_x += canv.rend.dyn_dx + 15;
					cur_y += canv.rend.dyn_dy + 10;
					
					//--- shift ---
					if (canv.PORT_DOUBLE_PAINT && !canv.rend.move_element) {
						cur_x -= canv.draw_dx;
						cur_y -= canv.draw_dy;
					}
				//--- draw text ----------------------------------------------------------------------				
					try {
						imageFonts[cur_font].drawString(gg, cur_string, cur_x, cur_y, cur_anchor);
					} catch (Throwable e) {
						// fall back to the system font
						gg.setColor(0xffffff);
						gg.drawString(cur_string, cur_x, cur_y, cur_anchor);
					}
    		}
    		// With the first line at 5, 5 lines on screen and 10 lines in all, txt_start is false
    		// and txt_end is true.
    		txt_start 	= (rawtext_first_line == 0);
    		txt_end 	= (rawtext_first_line + rawtext_lines_on_screen >= rawtext_lines_count);
    	}
    }
    
    
//--- Made text replaces --------------------------------------------------------------------------
    private static String strMakeReplacesOut = null;
    /**
     * Replaces three placeholders in turn, [RANK] with a text from table 0 chosen by the current
     * licence. If a step throws, the result keeps the replacements already made.
     */
    private final String makeReplaces(String strIn) {
    	
    	try {
        	strMakeReplacesOut = strIn;
        	strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[RANK]", textsAll[0][canv.rend.licence_curr+94]);
        	strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[VER]", Porting.strVersionPROVID);
        	strMakeReplacesOut = Porting.stringReplace(strMakeReplacesOut, "[M_ID]", "" + canv.rend.midlet_id);
    	} catch (Exception e) {}

        return strMakeReplacesOut;
    }    

    
//--- S2D ---===============================================================================================================    
    //--- Native ---
    private final static void S2DNative_AddElement(String element, int x, int y, int anchor, int ftype) {
    	if (element != null) {
    		// The slot index is recorded before the post-increment, so the queue row points at the
    		// slot where the string is stored.
    		S2D_AddElement(S2D_TYPE_NATIVE_INDEX, i_S2D_NativeIndex, x, y, anchor, ftype);
    		str_S2D_Native[i_S2D_NativeIndex++] = element;
    	}
    }

    private final static void S2DNative_Clear() {
    	if (i_S2D_NativeIndex > 0) {
    		for (int i = 0; i < i_S2D_NativeIndex; i++) {
    			str_S2D_Native[i] = null;
    		}
    		i_S2D_NativeIndex = 0;
    	}
    }
 
    //--- S2D ---
	private final static void S2D_AddElement(int type, int index, int x, int y, int anchor, int ftype) {
		// Writes the row at the current count and then advances it; nothing checks the buffer
		// size.
		ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_TYPE]  = type;
		ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_INDEX] = index;
		ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_X]     = x;
		ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_Y]     = y;
		ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_ANCHOR]= anchor;
		ii_S2D_Params[i_S2D_ParamsIndex][S2D_IND_FONT_TYPE]= ftype;
		i_S2D_ParamsIndex++;
	}
    
    
	
    /**
     * Queued strings are only added together with queue rows, so clearing them only when rows
     * exist does not leave strings behind.
     */
    private final static void S2D_Clear() {
    	if (i_S2D_ParamsIndex > 0) {
    		i_S2D_ParamsIndex = 0;
    		S2DNative_Clear();
    	}
    }

    //--- Builded ---
    
	private static final void S2DBuilded_AddElement(String str, int x, int y, int anchor, int ftype) {
		ii_S2D_BuildedParams[i_S2D_BuildedIndex][0] = x;
		ii_S2D_BuildedParams[i_S2D_BuildedIndex][1] = y;
		ii_S2D_BuildedParams[i_S2D_BuildedIndex][2] = anchor;
		ii_S2D_BuildedParams[i_S2D_BuildedIndex][3] = ftype;
		str_S2D_NativeBuilded[i_S2D_BuildedIndex] = str;
		i_S2D_BuildedIndex++;
	}
	//--- clear
	public static final void S2DBuilded_Clear() {
    	// Public so other code can drop the wrapped text; renderRawtext then draws nothing until
    	// buildIndexHC runs again.
    	if (i_S2D_BuildedIndex > 0) {
    		for (int i = 0; i < i_S2D_BuildedIndex; i++) {
    			str_S2D_NativeBuilded[i] = null;
    		}
    		i_S2D_BuildedIndex = 0;
    	}
    }
//--- S2D ===============================================================================================================
	
	
	
//--- Verify JAR size -----------------------------------------------------------------------------
	
	static int mVerifyJarSize(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
	{
		String strJarSize;
		String strManifestSize;
		String strReady;
		String strKey;
		DataInputStream datainputstream;
		int iJarSize;
		int iEtalon;
		byte[] tBytes;

		// The return value starts as a random delay, and its sign is flipped on the failure paths.
		int iRet = Render.getRandomDelay();
		String strProp = new String(Render.str_b7JarSize);
		try {
			strJarSize = midlet.getAppProperty(strProp);
			strManifestSize = midlet.getAppProperty(propertyName);
			
			// The value is looked up in three places in turn: the application property, then the
			// system property, then the manifest.
			if (strManifestSize==null)
				strManifestSize = System.getProperty(propertyName);

			if (strManifestSize==null) {
				// Reads the manifest line by line until it finds a key equal to propertyName or
				// runs out of lines.
				InputStream inputstream = Porting.getResourceAsStream(new String(Render.str_baMANIFEST_Path));
				datainputstream = Porting.getDataInputStream(inputstream);	
				if (datainputstream!=null) {
					// Check manifest
					try {
						while (true) {
							strReady = Porting.readLine(datainputstream, false);
			
							if (strReady==null) 
								break;
							
							int ppos = strReady.indexOf(':');
							
							if (ppos > -1) {
								strKey = strReady.substring(0, ppos);
								if (strKey.equals(propertyName)) {
									// Skips the colon and the following character, so "Key: abc"
									// yields "abc".
									strManifestSize = strReady.substring(ppos +2, strReady.length()); 
									break;
								}						
							}
						}
					} catch (EOFException eofexception) {
						// Ok
					}
					
					// Close in stream
					datainputstream.close();
				}
			}
			
			// No value was found in any source: the negated delay is returned and also stored as
			// text under the property key.
			if (strManifestSize==null) {
				iRet = -iRet;
				hash.put(strProp, "" + iRet); 
			} else if (strManifestSize==null) {
				// Convert
				tBytes = YourCraft.hexToBytes(strManifestSize, xorParam, false);
 	
				if (strJarSize==null)
					iJarSize = -1;
				else			
					iJarSize = Integer.parseInt(strJarSize);

				iEtalon = ((0x0ff & tBytes[0]) << 24) |
							((0x0ff & tBytes[1]) << 16) |
							((0x0ff & tBytes[2]) << 8) |
							((0x0ff & tBytes[3]) << 0);		

				strReady = new String();
				if (Math.abs(iJarSize-iEtalon) < 3) { 
					// Delta is ok
					if (Math.abs((iJarSize>>2)-(iEtalon>>2)) < 2) { 
						iRet = -Render.getRandomDelay();
						hash.put(strProp, "" + iRet); 
					}	
				}
				strProp = new String(Render.str_b9NoUse4);
				strJarSize = midlet.getAppProperty(strProp);
				
				if (!strJarSize.equals(strReady))
				{
					// reversed value
					strProp = "";
					for (int i=strJarSize.length()-1;i>=0;i--)
					{
						strProp+=strJarSize.charAt(i);
					}
					
				
					if (strJarSize.equals(strProp)) 
					{
						iRet = iRet - (iRet - 297987 - (Integer.parseInt(strJarSize) >> 8));
						hash.put(strProp, "" + iRet); 
					}
				} else
					hash.put(strProp, strReady);
			}
		} catch (Exception exception) {
			// A failure anywhere in the lookup is recorded the same way as a missing value.
			iRet = -iRet;
			hash.put(strProp, "" + iRet);
		}
		return iRet;
	}
}
