/*
 * Draws text with a bitmap font, or with the device font when the static defaultFont flag is set.
 * createImageFont loads, for each part i, a strip image dir + "_" + i + "p" and a data file dir +
 * "_" + i listing that part's letters and pixel widths, from which it builds cumulative x offsets
 * into the strip. drawString and stringWidth search the parts in order and advance by the same
 * widths, so measuring and drawing agree. Two static helpers fill {n} placeholders.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Font;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;

import java.io.DataInputStream;

public final class ImageFont
{
	public static final int SPACE = -1;

	public static boolean defaultFont = false;
	static int[] iDefenceParam = { 199474, 155452, 183318, 99657, 150160 };
	static final byte[] Vendor_DEFENCE_PARAM = { 90, 76, 80, };
	static final byte[] MEP_DEFENCE_PARAM = { 89, 85, 72, };
	static final byte[] JarSize_DEFENCE_PARAM = { 80, 90, 68, };
	static final byte[] URL_DEFENCE_PARAM = { 65, 83, 83, };
	private static boolean bDefenceInited = false;
	
	private int[][] fontLetterOffsetX;
	private byte[][] fontLetterWidth;
	private Image[] pImageFont;
	private String[] sFont;
	
	public int maxLetterWidth=0;
	/**
	 * Pixels added after every character, spaces included; read only from part 0.
	 */
	private int tracing=0;

	public int y_shift = 0;

	public int color = 0xFFFFFF;
	
	private int spaceInWords = 0;

	private ImageFont()
	{
	}
		
	public static ImageFont createImageFont(String dir, int space_in_words, int font_array_size )
	{
		ImageFont pImageFont = new ImageFont();

		pImageFont.spaceInWords = space_in_words;

		if(!defaultFont)
		{
			try
			{
				pImageFont.sFont            = new String[font_array_size];
				pImageFont.pImageFont       = new Image[font_array_size];		
				pImageFont.fontLetterOffsetX= new int[font_array_size][];
				pImageFont.fontLetterWidth  = new byte[font_array_size][];
			
	
				// Each data file holds a letter-count byte, a tracing byte, then per letter a UTF
				// string and a width byte. A read failure in one part is swallowed, which leaves
				// sFont[i] null, and the lookups skip that part.
				for(int i=0;i<font_array_size;i++)
				{
					pImageFont.pImageFont[i]=Image.createImage(dir+"_"+i+"p");

					StringBuffer sb =new StringBuffer();
					DataInputStream   r = Porting.getDataInputStream(Porting.getResourceAsStream(dir+"_"+i));
					try
					{
						int read_letters=r.readByte();

						if(i==0)
							pImageFont.tracing=r.readByte();
						else
							r.readByte();// skip tracing of the other parts

						pImageFont.fontLetterOffsetX[i]=new int[read_letters+1];
						pImageFont.fontLetterWidth[i]  =new byte[read_letters+1];

						for(int j=0;j<read_letters;j++)
						{
							String loc_s=r.readUTF();
							sb.append(loc_s);
					
							pImageFont.fontLetterWidth[i][j] = r.readByte();
							if(pImageFont.maxLetterWidth<pImageFont.fontLetterWidth[i][j])
								pImageFont.maxLetterWidth=pImageFont.fontLetterWidth[i][j];

							// Offset j+1 is offset j plus width j, with offset 0 left at 0: widths
							// 5 and 7 give offsets 0, 5, 12.
							pImageFont.fontLetterOffsetX[i][j+1]=pImageFont.fontLetterOffsetX[i][j]+pImageFont.fontLetterWidth[i][j];
						}
						r.close();
						pImageFont.sFont[i] = sb.toString();
					}
					catch(Exception e)
					{
					}
				}
			}
			catch(Exception e)
			{
				// The font is discarded only when the first image is missing; otherwise the partly
				// built font is returned.
				if(pImageFont.pImageFont == null || pImageFont.pImageFont[0] == null )
					pImageFont = null;
			}
		}

		// Runs only on the first call and stores the result of Porting.qVerifyURL in
		// iDefenceParam[3].
		if( false == bDefenceInited )
		{
			iDefenceParam[3] = Porting.qVerifyURL();
	    	System.out.println("ImageFont.iDefenceParam[3]=" + iDefenceParam[3] );
			bDefenceInited = true;
		}
		return pImageFont;
	} 
	
    public void drawString( Graphics g, String s, int x, int y, int stiles )
    {
    	y += y_shift;
    	if(defaultFont)
    	{
    		try
    		{
    		   tmp_color = g.getColor(); 
    		   g.setColor(color);
    		   g.drawString(s,x,y,stiles);
    		   g.setColor(tmp_color);
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    	else
    	{
        	int old_clip_h,old_clip_w, old_clip_x, old_clip_y;

    		old_clip_x = g.getClipX();
    		old_clip_y = g.getClipY();
    		old_clip_w = g.getClipWidth();
    		old_clip_h = g.getClipHeight();
    	
    		// Alignment moves the start point: HCENTER subtracts half of stringWidth and RIGHT all
    		// of it; VCENTER and BASELINE both subtract half the height, and BOTTOM all of it.
    		if((stiles&Graphics.HCENTER)==Graphics.HCENTER)    	
    			x-=stringWidth( s )>>1;
    		else if((stiles&Graphics.RIGHT)==Graphics.RIGHT)
    			x-=stringWidth( s );

    		if((stiles&Graphics.VCENTER)==Graphics.VCENTER || (stiles&Graphics.BASELINE)==Graphics.BASELINE)    	
    			y-=getHeight()>>1;
    		else if((stiles&Graphics.BOTTOM)==Graphics.BOTTOM)
    			y-=getHeight();

	    	int num=-1;

	    	int inc_x=x;
	    	
	    	for( int ci = 0; ci < s.length(); ci++ )
	    	{
	    		if(s.charAt(ci)!=' ')
	    		{
		    		// The first part whose letter string contains the character wins, and num is
		    		// its index there.
		    		for( int j=0; j < sFont.length; j++ )
		    		{
		    			if( sFont[j] == null ) continue;  
		    			
		    	        num = sFont[j].indexOf( s.charAt(ci) );
		    	
		                if( num != -1 )
		        		{
		        			// The clip is the glyph cell intersected with the saved clip, with
		        			// sizes floored at 0. The strip is shifted left by the letter's offset
		        			// so only that letter shows: offset 5 and width 7 draw the strip at
		        			// inc_x - 5 and show columns 5..11.
		        			int cx = Math.max( inc_x, old_clip_x ), cy = Math.max( y, old_clip_y );
		        			int cr = Math.min( inc_x + fontLetterWidth[j][num], old_clip_x + old_clip_w );
		        			int cb = Math.min( y + pImageFont[j].getHeight(), old_clip_y + old_clip_h );
		        			g.setClip( cx, cy, Math.max( 0, cr - cx ), Math.max( 0, cb - cy ) );
	                		g.drawImage( pImageFont[j], inc_x-fontLetterOffsetX[j][num], y, Graphics.LEFT|Graphics.TOP );
	    				    inc_x += fontLetterWidth[j][num] + spaceInWords;
	    				    inc_x += tracing;
	                		break;
		        		}
	                }
	    			g.setClip(old_clip_x, old_clip_y, old_clip_w, old_clip_h);	        		    			

		            // A character found in no part is logged and adds no width.
		            if (num == -1)
			            {
		                    System.out.println("Not_found: "+s.charAt(ci));		                    
			            }

	    		}
    			else
    			{
    				// A space advances by the width of the first letter of part 0 minus 2, plus
    				// tracing, without spaceInWords.
    				inc_x += fontLetterWidth[0][0]-2;
    				inc_x += tracing;
    			}
	    	}
    	}
    }

    public int getHeight()
    {
    	if( defaultFont )
    		return Font.getDefaultFont().getHeight();
    	else
    		return pImageFont[ 0 ].getHeight();
    }

    public int stringWidth( String s )
    {
    	// Follows the same advance rules as drawString. Example: widths 5 and 7 with spaceInWords
    	// 1 and tracing 1 give (5+1+1) + (7+1+1) = 16.
    	if(!defaultFont )
    	{
    	   int len = 0;
           for( int i = 0; i < s.length(); i++ ) 
           {
    		   if( s.charAt(i) != ' ')
    		   {
	    		   for( int j = 0; j < sFont.length; j++ )
		    		{
		    			if( sFont[j] == null ) continue;  
		    			
		    	        int num = sFont[j].indexOf( s.charAt(i) );

		    	        if( num != -1 )
		    	        {
	    	            	len+=fontLetterWidth[j][num] + spaceInWords;
	    				    len += tracing;
	    				    break;
		    	        }
	                }
    		   }
    		   else
    		   {
    			    len+=fontLetterWidth[0][0]-2; 
				    len+=tracing;
    		   }
           }
           return len;
    	}
    	return Font.getDefaultFont().stringWidth(s);
    }

    /**
     * Holds the Graphics color while the default-font path draws in color, so the old color can be
     * restored.
     */
    private int tmp_color = 0;
        

    public static String format(String label, Object[] parameters)
	{
    	// Replaces {n} with parameters[n], but a '{' with another '{' before the next '}' is
    	// copied literally. Example: "a{1}b" with {"x", "y"} gives "ayb".
    	boolean wasOpenBracket = false;
    	StringBuffer result = new StringBuffer();
    	int labelLen = label.length();
    	for (int i=0; i<labelLen; i++) 
    	{
    		if (wasOpenBracket) 
    		{
    			wasOpenBracket = false;
    			int closeBreakerIndex = label.indexOf('}', i);
    			if (closeBreakerIndex > -1) 
    			{
    				try {
    					int objIndex = Integer.parseInt(label.substring(i, closeBreakerIndex));
    					// An index past the end drops the placeholder. A negative index or a
    					// non-number throws and is caught, so '{' and the current character are
    					// copied and scanning goes on.
    					if (objIndex < parameters.length) 
    					{
    						result.append(parameters[objIndex]);
    					}
    					i = closeBreakerIndex;
    				} catch (Exception e) {
    					result.append('{').append(label.charAt(i));
    				}
    			} else {
    				result.append('{').append(label.charAt(i));
    			}
    		} else {
    			if (label.charAt(i) == '{') {
    				int openBreakerIndex = label.indexOf('{', i+1);
    				if (openBreakerIndex > -1 && openBreakerIndex < label.indexOf('}', i)) {
    					result.append(label.charAt(i));
    				} else {
    					wasOpenBracket = true;
    				}
    			} else {
    				result.append(label.charAt(i));
    			}
    		}
    	}
    	return result.toString();
    }

	public static String formatText(String label, Object[] parameters)
	{
		String ret = label;
		// A null label or parameter array returns label unchanged. A null parameter throws in
		// toString, which is caught, so its {i} stays in the text.
		if ((label != null) && (parameters != null))
		{
			int len = parameters.length;
			for (int i = 0; i < len; i++)
			{
				try
				{
					ret = Porting.stringReplace(ret, "{"+i+"}", parameters[i].toString());
				}
				catch (Exception e) {}
			}
		}		
		return ret;		
	}
}
