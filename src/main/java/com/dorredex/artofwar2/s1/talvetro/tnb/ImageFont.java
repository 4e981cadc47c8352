/*
 * Draws text with bitmap fonts. Each font page is an image plus a data stream listing its
 * characters and pixel widths, and a glyph is drawn by clipping to its cell and shifting the page
 * image left by the glyph's offset. createImageFont loads the pages. drawString and stringWidth
 * look each character up across the pages in order and advance by its width plus spacing and
 * tracing, so centring and right alignment match what is drawn. Both fall back to the platform
 * Font when the static defaultFont flag is set. Two static helpers substitute {n} placeholders.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Font;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;
import com.dorredex.artofwar2.talvetro.tnb.Image;

import java.io.DataInputStream;

public final class ImageFont {

    public static final int SPACE = -1;
    public static boolean defaultFont = false;
    static int[] iDefenceParam = {199474, 155452, 183318, 99657, 150160};

    /**
     * Page i reads image fntPath_ip and data fntPath_i. The data is a count byte, a tracing byte
     * kept only from page 0, then a UTF string and a signed width byte per glyph. If a page's data
     * fails, its sFont entry stays null and lookups skip it. An image failure stops loading the
     * remaining pages.
     */
    public static ImageFont createImageFont(final String fntPath, final int lSpacing, final int maxFontItem) {
        ImageFont iRet = new ImageFont();
        iRet.spaceInWords = lSpacing;
        if (!defaultFont) {
            try {
                iRet.sFont = new String[maxFontItem];
                iRet.pImageFont = new Image[maxFontItem];
                iRet.fontLetterOffsetX = new int[maxFontItem][];
                iRet.fontLetterWidth = new byte[maxFontItem][];
                for (int i = 0; i < maxFontItem; i++) {
                    iRet.pImageFont[i] = Image.createImage(fntPath + "_" + i + "p");
                    StringBuffer str = new StringBuffer();
                    DataInputStream dInStream = Porting.getDataInputStream(Porting.getResourceAsStream(fntPath + "_" + i));
                    try {
                        int counter = dInStream.readByte();
                        if (i == 0) {
                            iRet.tracing = dInStream.readByte();
                        } else {
                            dInStream.readByte();
                        }
                        iRet.fontLetterOffsetX[i] = new int[counter + 1];
                        iRet.fontLetterWidth[i] = new byte[counter + 1];
                        for (int j = 0; j < counter; j++) {
                            String s = dInStream.readUTF();
                            str.append(s);
                            iRet.fontLetterWidth[i][j] = dInStream.readByte();
                            if (iRet.maxLetterWidth < iRet.fontLetterWidth[i][j])
                                iRet.maxLetterWidth = iRet.fontLetterWidth[i][j];
                            // Offsets are prefix sums of widths, so widths 5 and 7 give offsets 0,
                            // 5 and 12. The extra slot holds the page's total width.
                            iRet.fontLetterOffsetX[i][j + 1] = iRet.fontLetterOffsetX[i][j] + iRet.fontLetterWidth[i][j];
                        }
                        dInStream.close();
                        iRet.sFont[i] = str.toString();
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
                // The font is discarded only when the first page's image is missing. Later
                // failures leave a partial font.
                if (iRet.pImageFont == null || iRet.pImageFont[0] == null) {
                    iRet = null;
                }
            }
        }
        if (!bDefenceInited) {
            iDefenceParam[3] = Porting.qVerifyURL();
            System.out.println("ImageFont.iDefenceParam[3]=" + iDefenceParam[3]);
            bDefenceInited = true;
        }
        return iRet;
    }
    static final byte[] Vendor_DEFENCE_PARAM = {'Z', 'L', 'P'};
    static final byte[] MEP_DEFENCE_PARAM = {'Y', 'U', 'H'};
    static final byte[] JarSize_DEFENCE_PARAM = {'P', 'Z', 'D'};
    static final byte[] URL_DEFENCE_PARAM = {'A', 'S', 'S'};

    private ImageFont() {
    }

    /**
     * y_shift is added in both paths. The default-font path swaps in color for the call and
     * restores the caller's color afterwards.
     */
    public void drawString(final Graphics g, final String str, int x, int y, final int anchor) {
        y += y_shift;

        if (defaultFont) {
            try {
                tmp_color = g.getColor();
                g.setColor(color);
                g.drawString(str, x, y, anchor);
                g.setColor(tmp_color);
            } catch (Exception ex) {
            }
        } else {
            int drawOffcetX = x, drawOffcetY = y;


            int clipX, clipY, clipW, clipH;

            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();


            // 1 = horizontal center, 8 = right
            if ((anchor & 1) == 1)
                drawOffcetX -= stringWidth(str) >> 1;
            else if ((anchor & 8) == 8) {
                drawOffcetX -= stringWidth(str);
            }

            // 2 = vertical center, 64 = baseline, 32 = bottom
            if ((anchor & 2) == 2 || (anchor & 64) == 64) {
                // Baseline is handled like vertical centre, moving up half the height.
                drawOffcetY -= getHeight() >> 1;
            } else if ((anchor & 32) == 32) {
                drawOffcetY -= getHeight();
            }

            int num = -1;
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) != ' ') {
                    for (int j = 0; j < sFont.length; j++) {
                        if (sFont[j] != null) {
                            num = sFont[j].indexOf(str.charAt(i));
                            if (num != -1) {
                                // Intersects the glyph cell with the caller's clip, clamping width
                                // and height at zero so nothing is drawn outside either.
                                int gx = Math.max(drawOffcetX, clipX), gy = Math.max(drawOffcetY, clipY);
                                int gr = Math.min(drawOffcetX + fontLetterWidth[j][num], clipX + clipW);
                                int gb = Math.min(drawOffcetY + pImageFont[j].getHeight(), clipY + clipH);
                                g.setClip(gx, gy, Math.max(0, gr - gx), Math.max(0, gb - gy));
                                // 20 = top | left
                                g.drawImage(pImageFont[j], drawOffcetX - fontLetterOffsetX[j][num], drawOffcetY, 20);
                                // spaceInWords and tracing are added after every glyph, matching
                                // stringWidth.
                                drawOffcetX += (fontLetterWidth[j][num] + spaceInWords);
                                drawOffcetX += tracing;
                                break;
                            }
                        }
                    }

                    // Restores the caller's clip, which the glyph clip replaced.
                    g.setClip(clipX, clipY, clipW, clipH);
                    // num holds the lookup on the last page searched, so −1 here means no page had
                    // the character.
                    if (num == -1) {
                        System.out.println("Not_found: " + str.charAt(i));
                    }
                } else {
                    // A space advances by page 0's first glyph width minus 2, plus tracing,
                    // without spaceInWords.
                    drawOffcetX += fontLetterWidth[0][0] - 2;
                    drawOffcetX += tracing;
                }
            }
        }
    }

    public int getHeight() {
        // Uses page 0's image height as the line height.
        return ((defaultFont) ? Font.getDefaultFont().getHeight() : pImageFont[0].getHeight());
    }

    /**
     * Characters found on no page add nothing to the width.
     */
    public int stringWidth(final String str) {
        if (!defaultFont) {
            int wdth = 0;
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == ' ') {
                    wdth += fontLetterWidth[0][0] - 2;
                    wdth += tracing;
                } else {
                    for (int j = 0; j < sFont.length; j++) {
                        if (sFont[j] != null) {
                            int num = sFont[j].indexOf(str.charAt(i));
                            if (num != -1) {
                                wdth += fontLetterWidth[j][num];
                                wdth += spaceInWords;
                                wdth += tracing;

                                break;
                            }
                        }
                    }
                }
            }
            return wdth;
        }
        return Font.getDefaultFont().stringWidth(str);
    }

    /**
     * Replaces {n} with parameters[n], so format("a{1}b", {"x", "y"}) gives "ayb". An index past
     * the array drops the placeholder. Non-numeric content emits "{" and its first character, and
     * the rest is copied, so "{ab}" stays "{ab}". A '{' at the very end is dropped.
     */
    public final static String format(final String label, final Object[] parameters) {
        StringBuffer result = new StringBuffer();
        boolean wasOpenBracket = false;
        final int labelLen = label.length();
        for (int i = 0; i < labelLen; ++i) {
            if (wasOpenBracket) {
                wasOpenBracket = false;
                final int closeBreakerIndex = label.indexOf('}', i);
                if (closeBreakerIndex > -1) {
                    try {
                        final int objIndex = Integer.parseInt(label.substring(i, closeBreakerIndex));
                        if (objIndex < parameters.length) {
                            result.append(parameters[objIndex]);
                        }
                        // Skips to the '}' so the loop's ++i resumes after it.
                        i = closeBreakerIndex;
                    } catch (final Exception e) {
                        result.append('{').append(label.charAt(i));
                    }
                } else {
                    result.append('{').append(label.charAt(i));
                }
            } else {
                if (label.charAt(i) == '{') {
                    final int openBreakerIndex = label.indexOf('{', i + 1);
                    // A '{' followed by another '{' before the next '}' is copied literally, so
                    // "{{0}" yields "{" followed by parameters[0].
                    if (openBreakerIndex > -1 && openBreakerIndex < label.indexOf('}', i)) {
                        result.append(label.charAt(i));
                    } else {
                        wasOpenBracket = true;
                    }
                } else result.append(label.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Null label or parameters returns label unchanged. Placeholders are applied in index order,
     * each on the previous result. A replacement that throws, such as a null parameter, leaves
     * that placeholder in place.
     */
    public static String formatText(final String label, final Object[] parameters) {
        String ret = label;
        if (label != null && parameters != null) {
            int len = parameters.length;
            for (int i = 0; i < len; i++) {
                try {
                    ret = Porting.stringReplace(ret,new String("{") + i + new String("}"),parameters[i].toString());
                } catch (final Exception ex) {
                }

            }
        }
        return ret;
    }

    /**
     * One image per page, indexed like sFont.
     */
    private Image pImageFont[];
    /**
     * Characters of each page in glyph order, so indexOf gives the glyph number.
     */
    private String sFont[];
    private int fontLetterOffsetX[][];
    private byte fontLetterWidth[][];
    public int maxLetterWidth = 0;
    /**
     * Extra advance read from page 0's header.
     */
    private int tracing = 0;
    public int y_shift = 0;
    public int color = 0xffffff;
    /**
     * Extra advance after each glyph, but not after spaces.
     */
    private int spaceInWords = 0;
    private int tmp_color = 0;
    private static boolean bDefenceInited = false;
}
