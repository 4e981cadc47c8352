/*
 * Draws text with bitmap fonts: each font is an image strip of letters plus a data resource that
 * lists the letters and their pixel widths, and drawing clips the strip to one letter cell at a
 * time. createImageFont loads every strip and table. drawString and drawString_CH walk a string
 * letter by letter using those tables, and stringWidth adds up the same per-letter advances so
 * that anchoring lines up with what is drawn. When the static defaultFont flag is set, nothing is
 * loaded and the same calls go to the platform font instead. format and formatText fill numbered
 * {n} placeholders.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Font;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;

import java.io.DataInputStream;

public final class ImageFont {

	public static final int SPACE = -1;

	/**
	 * Per font, the x position of each letter in its strip, built as running sums of the widths;
	 * the extra last slot holds the total strip width.
	 */
	private int[][] fontLetterOffsetX;
	private byte[][] fontLetterWidth;
	public int maxLetterWidth = 0;

	/**
	 * Shared by every instance: when true, createImageFont loads nothing and all drawing and
	 * measuring use the platform default font, so the font arrays stay null.
	 */
	public static boolean defaultFont = false;

	private Image pImageFont[];

	/**
	 * Extra pixels added after every drawn letter, but not after a space.
	 */
	private int spaceInWords = 0;
	/**
	 * Extra advance after every letter and every space; read from the first font's data only.
	 */
	private int tracing = 0;
	private String[] sFont;

	/**
	 * Added to y after it is doubled, in both draw methods.
	 */
	public int y_shift = 0;
	/**
	 * Used only on the defaultFont path; the caller's colour is saved in tmp_color and put back
	 * after drawing.
	 */
	public int color = 0xffffff;
	private int tmp_color = 0;

	private ImageFont() {
	}

	public static ImageFont createImageFont(String resName, int space,
			int fontsNum) {

		ImageFont o = new ImageFont();
		o.spaceInWords = space;

		if (!defaultFont) {
			try {
				o.sFont = new String[fontsNum];
				o.pImageFont = new Image[fontsNum];
				o.fontLetterOffsetX = new int[fontsNum][];
				o.fontLetterWidth = new byte[fontsNum][];
				// Font j is the image resName_jp paired with the data resource resName_j; lookups
				// later try the fonts in index order.
				for (int j = 0; j < fontsNum; j++) {

					o.pImageFont[j] = Image.createImage(resName + "_" + j
							+ "p");
					StringBuffer sFromFile = new StringBuffer();

					DataInputStream fd = Porting
							.getDataInputStream(Porting.getResourceAsStream(resName + "_" + j));
					// A failed data read leaves sFont[j] null, and the draw and width loops skip
					// null entries, so that font just supplies no letters.
					try {
						// Data layout: a letter-count byte, a tracing byte, then per letter a UTF
						// string and a width byte.
						int letterCount = fd.readByte();
						// Only font 0 sets tracing; the byte is still read from the others to keep
						// the stream in step.
						if (j == 0)
							o.tracing = (int) fd.readByte();
						else
							fd.readByte();
						o.fontLetterOffsetX[j] = new int[letterCount + 1];
						o.fontLetterWidth[j] = new byte[letterCount + 1];
						for (int i = 0; i < letterCount; i++) {
							String str = fd.readUTF();
							// The strings are joined, and a character's position in sFont[j] is
							// later used as its letter index, which lines up only when every
							// stored string is one character long.
							sFromFile.append(str);
							o.fontLetterWidth[j][i] = fd.readByte();
							if (o.maxLetterWidth < o.fontLetterWidth[j][i]) {
								o.maxLetterWidth = o.fontLetterWidth[j][i];
							}
							// Running sum: widths 5, 7 and 4 give offsets 0, 5, 12 and 16.
							o.fontLetterOffsetX[j][i + 1] = o.fontLetterOffsetX[j][i]
									+ o.fontLetterWidth[j][i];
						}
						fd.close();
						o.sFont[j] = sFromFile.toString();
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// An image load failure ends the loop; the font is dropped only when the first
				// strip is missing, otherwise the fonts loaded so far are kept.
				if (null == o.pImageFont || null == o.pImageFont[0])
					o = null;
			}
		}

		// Runs once per process, on the first createImageFont call, and stores the result of
		// Porting.qVerifyURL in slot 3 of iDefenceParam.
		if (!bDefenceInited) {
			iDefenceParam[3] = Porting.qVerifyURL();
			bDefenceInited = true;
		}
		return o;
	}

	public void drawString_CH(Graphics g, String sString, int x, int y,
			int anchor) {
		// Incoming coordinates are doubled, so x=10 and y=5 with y_shift 3 draw at 20 and 13; font
		// widths and heights are not scaled.
		x = x << 1;
		y = (y << 1) + y_shift;
		if (defaultFont) {
			try {
				tmp_color = g.getColor();
				g.setColor(color);
				g.drawString(sString, x, y, anchor);
				g.setColor(tmp_color);
			} catch (Exception e) {
			}
		} else {
			// The caller's clip is saved because each letter narrows it.
			int x_clip = g.getClipX();
			int y_clip = g.getClipY();
			int w_clip = g.getClipWidth();
			int h_clip = g.getClipHeight();
			// Anchor bit 1 centres the text on x and bit 8 puts its right edge at x; otherwise x
			// is the left edge.
			if ((anchor & 1) == 1) {
				x -= (stringWidth(sString) >> 1);
			} else if ((anchor & 8) == 8) {
				x -= stringWidth(sString);
			}
			// Bits 0x40 and 2 centre the text vertically using getHeight, and bit 0x20 puts its
			// bottom at y.
			if (((anchor & 0x40) == 0x40)
					|| (anchor & 2) == 2) {
				y -= (getHeight() >> 1);
			} else if ((anchor & 0x20) == 0x20) {
				y -= getHeight();
			}
			// ind is reset by each lookup, so after the font loop it is -1 only when no loaded
			// font has the character, which is then reported and skipped without moving x.
			int ind = -1;
			for (int i = 0; i < sString.length(); i++) {
				if (sString.charAt(i) != ' ') {
					// The first font whose letter string holds the character wins.
					for (int j = 0; j < sFont.length; j++) {
						if (null!=sFont[j]){
							ind = sFont[j].indexOf(sString.charAt(i));
							if (ind != -1) {
								// Clipping to one letter cell, inside the caller's clip, stops the neighbouring letters in
								// the strip from showing. The caller's clip is restored after
								// every character.
								int cx = Math.max(x, x_clip), cy = Math.max(y, y_clip);
								int cr = Math.min(x + fontLetterWidth[j][ind], x_clip + w_clip);
								int cb = Math.min(y + pImageFont[j].getHeight(), y_clip + h_clip);
								g.setClip(cx, cy, Math.max(0, cr - cx), Math.max(0, cb - cy));
								// Shifting the strip left by the letter's offset lines that letter
								// up with x: with offset 12, width 4 and x=100, the strip is drawn
								// at 88 and the clip shows strip columns 12 to 15.
								g.drawImage(pImageFont[j], x
										- fontLetterOffsetX[j][ind], y,
										20);
								x += fontLetterWidth[j][ind] + spaceInWords;
								x += tracing;
								break;
							}
						}
					}
					g.setClip(x_clip, y_clip, w_clip, h_clip);
					if (ind == -1)
						System.out.println("Not_found: " + sString.charAt(i));
				} else {
					// A space advances by the width of font 0's first letter minus 2, plus
					// tracing, without spaceInWords; stringWidth uses the same rule.
					x += fontLetterWidth[0][0] - 2;
					x += tracing;
				}
			}

		}

	}

	/**
	 * Same steps as drawString_CH; stringWidth has to keep the same advance rules for right and
	 * centre anchoring to match.
	 */
	public void drawString(Graphics g, String sString, int x, int y, int anchor) {
		x = x << 1;
		y = (y << 1) + y_shift;
		if (defaultFont) {
			try {
				tmp_color = g.getColor();
				g.setColor(color);
				g.drawString(sString, x, y, anchor);
				g.setColor(tmp_color);
			} catch (Exception e) {
			}
		} else {
			int x_clip = g.getClipX();
			int y_clip = g.getClipY();
			int w_clip = g.getClipWidth();
			int h_clip = g.getClipHeight();
			if ((anchor & 1) == 1) {
				x -= (stringWidth(sString) >> 1);
			} else if ((anchor & 8) == 8) {
				x -= stringWidth(sString);
			}
			if (((anchor & 0x40) == 0x40)
					|| (anchor & 2) == 2) {
				y -= (getHeight() >> 1);
			} else if ((anchor & 0x20) == 0x20) {
				y -= getHeight();
			}
			int ind = -1;
			for (int i = 0; i < sString.length(); i++) {
				if (sString.charAt(i) != ' ') {
					for (int j = 0; j < sFont.length; j++) {
						if (null!=sFont[j]){
							ind = sFont[j].indexOf(sString.charAt(i));
							if (ind != -1) {
								int cx = Math.max(x, x_clip), cy = Math.max(y, y_clip);
								int cr = Math.min(x + fontLetterWidth[j][ind], x_clip + w_clip);
								int cb = Math.min(y + pImageFont[j].getHeight(), y_clip + h_clip);
								g.setClip(cx, cy, Math.max(0, cr - cx), Math.max(0, cb - cy));
								g.drawImage(pImageFont[j], x
										- fontLetterOffsetX[j][ind], y,
										20);
								x += fontLetterWidth[j][ind] + spaceInWords;
								x += tracing;
								break;
							}
						}
					}
					g.setClip(x_clip, y_clip, w_clip, h_clip);
					if (ind == -1)
						System.out.println("Not_found: " + sString.charAt(i));
				} else {
					x += fontLetterWidth[0][0] - 2;
					x += tracing;
				}
			}

		}

	}

	/**
	 * Height of the first font's strip only; the strip heights of the other fonts are not
	 * considered in anchoring.
	 */
	public int getHeight() {
		if (defaultFont) {
			return Font.getDefaultFont().getHeight();
		} else {
			return pImageFont[0].getHeight();
		}
	}

	/**
	 * Sums the same advances as the draw loop, including spaceInWords and tracing after the last
	 * letter. Characters that no font has add nothing.
	 */
	public int stringWidth(String sString) {
		int width = 0;
		if (defaultFont) {
			width = Font.getDefaultFont().stringWidth(sString);
		} else {
			for (int i = 0; i < sString.length(); i++) {
				if (sString.charAt(i) == ' ') {
					width += fontLetterWidth[0][0] - 2;
					width += tracing;
				} else {
					for (int j = 0; j < sFont.length; j++) {
						if (null!=sFont[j]){
							int ind = sFont[j].indexOf(sString.charAt(i));
							if (ind != -1) {
								width += fontLetterWidth[j][ind] + spaceInWords;
								width += tracing;
								break;
							}
						}
					}
				}
			}
		}
		return width;
	}

	/**
	 * Replaces {n} with Params[n]: with Params {"X"}, "a{0}b" gives "aXb". An index past the array
	 * drops the placeholder. A non-number such as {x} comes out unchanged, and a '{' followed by
	 * another '{' before the next '}' is copied as is.
	 */
	public static String format(String s, Object[] Params) {
		int i;
		boolean warning = false;
		StringBuffer res = new StringBuffer();
		int len = s.length();
		for (i = 0; i < len; i++) {
			if (warning) {
				warning = false;
				int close = s.indexOf('}', i);
				if (close > -1) {
					try {
						int index = Integer.parseInt(s.substring(i, close));
						if (index < Params.length)
							res.append(Params[index]);
						// On success i jumps to the '}', so the loop carries on after it.
						i = close;
					} catch (Exception e) {
						res.append('{').append(s.charAt(i));
					}
				} else
					res.append('{').append(s.charAt(i));
			} else {
				if (s.charAt(i) == '{') {
					int bracket2 = s.indexOf('{', i + 1);
					if ((bracket2 > -1) && (bracket2 < s.indexOf('}', i)))
						res.append(s.charAt(i));
					else
						warning = true;
				}
				else {
					res.append(s.charAt(i));
				}
			}
		}
		return res.toString();
	}

	/**
	 * Calls Porting.stringReplace once for each placeholder {n}, with n from 0 to the parameter
	 * count minus 1. Null text or parameters return the text unchanged, and a null parameter
	 * leaves its placeholder because the exception is swallowed.
	 */
	public static String formatText(String text, Object[] parameters) {
		String resText = text;
		if (text != null && parameters != null) {
			int len = parameters.length;
			String prefix;
			for (int n = 0; n < len; n++) {
				try {
					prefix = "{" + n + "}";
					resText = Porting.stringReplace(resText, prefix,
							parameters[n].toString());
				} catch (Exception e) {
				}
			}
		}
		return resText;
	}
	
    static int [] iDefenceParam = {199474, 155452, 183318, 99657, 150160};

    final static byte [] Vendor_DEFENCE_PARAM = { 0x5A, 0x4C, 0x50 };
    final static byte [] MEP_DEFENCE_PARAM = { 0x59, 0x55, 0x48 };
    final static byte [] JarSize_DEFENCE_PARAM = { 0x50, 0x5A, 0x44 };
    final static byte [] URL_DEFENCE_PARAM = { 0x41, 0x53, 0x53 };
    static private boolean bDefenceInited = false;
}
