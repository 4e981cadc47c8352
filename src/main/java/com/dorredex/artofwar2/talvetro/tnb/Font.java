/*
 * Builds one shared anti-aliased Paint lazily and caches its line metrics. stringWidth measures
 * under a lock on that Paint, and GraphicsCanvas copies the Paint to draw with the same size.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.graphics.Paint;

/**
 * The one font of the port: Android's default typeface at the default Paint text size plus
 * MidletAppConfig.DEFAULT_FONT_SIZE_ADD. Graphics.drawString draws with the same metrics.
 */
public class Font {

	private static Font fontDefault = null;

	final Paint paint;
	private final int iHeight;
	private final int iBaseline;

	private Font() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Adds to the Paint's own default size, not to a fixed number.
		paint.setTextSize(paint.getTextSize() + MidletAppConfig.DEFAULT_FONT_SIZE_ADD);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Android gives ascent as a negative offset: ascent -12 and descent 4 yield baseline 12
		// and height 16.
		iBaseline = -fm.ascent;
		iHeight = fm.descent - fm.ascent;
	}

	public static synchronized Font getDefaultFont() {
		if (fontDefault == null) {
			fontDefault = new Font();
		}
		return fontDefault;
	}

	public int getHeight() {
		return iHeight;
	}

	/**
	 * Distance from the top of a line to its baseline.
	 */
	int getBaselinePosition() {
		return iBaseline;
	}

	public int stringWidth(String str) {
		// Synchronized because the one Paint is shared by every caller; widths are rounded up.
		synchronized (paint) {
			return (int)Math.ceil(paint.measureText(str));
		}
	}
}
