/*
 * Draws MIDP calls onto an android.graphics.Canvas. Every drawing call first runs prepare(),
 * which, on a canvas not bound yet, saves its state, resets the per-frame offset and applies the
 * stored clip or derives it from the canvas size. setClip restores to that save and re-applies
 * this frame's offset before clipping, and translate updates both the lasting and the per-frame
 * offsets. Paints and rectangles are reused fields, so calls on one instance must not overlap.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Graphics over an android.graphics.Canvas. The screen's instance gets a new canvas every frame
 * through the canvas field, already moved by the translation kept here (MidletViewCanvas.draw);
 * colour and clip are kept here and put on each canvas the first time it is drawn on. The clip is
 * one save level above the canvas state found then, so setClip goes back to that level and clips
 * again instead of intersecting.
 */
public class GraphicsCanvas extends Graphics {

	public android.graphics.Canvas canvas = null;
	/**
	 * Total translation, kept across frames.
	 */
	public int iTranslateX = 0;
	public int iTranslateY = 0;

	/**
	 * The canvas prepare() last set up; any other canvas, or null after newFrame, triggers a fresh
	 * save and clip.
	 */
	private android.graphics.Canvas canvasBound = null;
	/**
	 * Save count before the clip; restoring to it drops the clip and this frame's translations.
	 */
	private int iSaveCount = 0;
	/**
	 * Translation applied to the bound canvas since it was bound, so setClip can redo it after a
	 * restore.
	 */
	private int iFrameTranslateX = 0;
	private int iFrameTranslateY = 0;
	/**
	 * False until setClip is first called; until then the clip follows the whole canvas.
	 */
	private boolean bClipSet = false;

	private final Paint paintFill = new Paint();
	private final Paint paintLine = new Paint();
	private final Paint paintImage = new Paint();
	/**
	 * Copied from the Font's Paint on first use, so colour changes never touch the shared Paint.
	 */
	private Paint paintText = null;
	private final Rect rectSrc = new Rect();
	private final Rect rectDst = new Rect();
	private final RectF rectArc = new RectF();

	public GraphicsCanvas() {
		paintFill.setStyle(Paint.Style.FILL);
		paintLine.setStyle(Paint.Style.STROKE);
		// Width 0 is Android's hairline, one pixel wide at any scale.
		paintLine.setStrokeWidth(0);
	}

	/**
	 * Graphics of a mutable image: the canvas stays, and the clip starts as the whole image.
	 */
	GraphicsCanvas(android.graphics.Canvas c) {
		this();
		canvas = c;
		// canvasBound is still null, so setClip goes through prepare(), which saves and clips to
		// the whole image.
		setClip(0, 0, c.getWidth(), c.getHeight());
	}

	/**
	 * Called before a frame is painted on the screen's instance, whose canvas may be the same
	 * object as in the last frame but has lost the state put on it.
	 */
	void newFrame() {
		canvasBound = null;
	}

	private android.graphics.Canvas prepare() {
		android.graphics.Canvas c = canvas;
		if (c == null) {
			return null;
		}
		if (c != canvasBound) {
			canvasBound = c;
			iFrameTranslateX = 0;
			iFrameTranslateY = 0;
			iSaveCount = c.save();
			if (bClipSet) {
				// The stored clip is in translated coordinates, and the frame's canvas arrives
				// already translated, so the rectangle is used as it stands.
				c.clipRect(iClipX, iClipY, iClipX + iClipWidth, iClipY + iClipHeight);
			} else {
				// Example: with translation (10, 20) on a 240x320 canvas, the clip reads (-10,
				// -20, 240, 320).
				iClipX = -iTranslateX;
				iClipY = -iTranslateY;
				iClipWidth = c.getWidth();
				iClipHeight = c.getHeight();
			}
		}
		return c;
	}

	public void setClip(int x, int y, int width, int height) {
		iClipX = x;
		iClipY = y;
		iClipWidth = width;
		iClipHeight = height;
		bClipSet = true;
		android.graphics.Canvas c = canvas;
		if (c == null) {
			return;
		}
		if (c != canvasBound) {
			prepare();
			return;
		}
		// restoreToCount also undoes this frame's translations, so they are reapplied before
		// clipping; a plain clipRect would only shrink the old clip.
		c.restoreToCount(iSaveCount);
		iSaveCount = c.save();
		c.translate(iFrameTranslateX, iFrameTranslateY);
		c.clipRect(x, y, x + width, y + height);
	}

	/**
	 * Moves the origin; the clip stays where it is on the surface.
	 */
	public void translate(int x, int y) {
		// prepare() runs first so that a new canvas is saved before it is translated, keeping the
		// translation above the restore point that setClip uses.
		android.graphics.Canvas c = prepare();
		iTranslateX += x;
		iTranslateY += y;
		// Example: a clip at x 0 reads -5 after translate(5, 0).
		iClipX -= x;
		iClipY -= y;
		if (c != null) {
			iFrameTranslateX += x;
			iFrameTranslateY += y;
			c.translate(x, y);
		}
	}

	private int argb() {
		return 0xFF000000 | iColor;
	}

	public void fillRect(int x, int y, int width, int height) {
		android.graphics.Canvas c = prepare();
		// Empty or negative sizes draw nothing.
		if (c == null || width <= 0 || height <= 0) {
			return;
		}
		paintFill.setColor(argb());
		c.drawRect(x, y, x + width, y + height, paintFill);
	}

	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		// Four bands one pixel thick: drawRect(0, 0, 3, 2) covers a 4x3 outline, and width 0 gives
		// a vertical line of height + 1 pixels.
		fillRect(x, y, width + 1, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y, 1, height + 1);
		fillRect(x + width, y, 1, height + 1);
	}

	/**
	 * Both end points are drawn.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		android.graphics.Canvas c = prepare();
		if (c == null) {
			return;
		}
		paintLine.setColor(argb());
		// The half-pixel offset centres the hairline on pixel centres; drawPoint makes sure the
		// end pixel is drawn.
		c.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paintLine);
		c.drawPoint(x2 + 0.5f, y2 + 0.5f, paintLine);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		android.graphics.Canvas c = prepare();
		if (c == null || width < 0 || height < 0) {
			return;
		}
		paintLine.setColor(argb());
		rectArc.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		// Android measures angles clockwise, so both are negated: a start of 90 becomes -90,
		// twelve o'clock.
		c.drawArc(rectArc, -startAngle, -arcAngle, false, paintLine);
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		android.graphics.Canvas c = prepare();
		if (c == null || width <= 0 || height <= 0) {
			return;
		}
		paintFill.setColor(argb());
		rectArc.set(x, y, x + width, y + height);
		// useCenter true fills a pie wedge; fills use pixel edges, without the half-pixel shift
		// used for outlines.
		c.drawArc(rectArc, -startAngle, -arcAngle, true, paintFill);
	}

	/**
	 * Drawn with the default Font. BASELINE puts the baseline at y; VCENTER centres the line
	 * height on y.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		if (str == null) {
			throw new NullPointerException();
		}
		android.graphics.Canvas c = prepare();
		if (c == null) {
			return;
		}
		Font font = Font.getDefaultFont();
		if (paintText == null) {
			paintText = new Paint(font.paint);
		}
		paintText.setColor(argb());
		int left = anchorX(x, font.stringWidth(str), anchor);
		int baseline;
		if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else {
			// Example: TOP at y 10 with baseline position 12 draws the baseline at 22; VCENTER
			// with height 16 puts it at y - 8 + 12.
			baseline = anchorY(y, font.getHeight(), anchor) + font.getBaselinePosition();
		}
		c.drawText(str, left, baseline, paintText);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		if (img == null) {
			throw new NullPointerException();
		}
		android.graphics.Canvas c = prepare();
		if (c == null) {
			return;
		}
		// The bitmap's own size positions it; BASELINE is treated like TOP.
		c.drawBitmap(img.bitmap, anchorX(x, img.bitmap.getWidth(), anchor), anchorY(y, img.bitmap.getHeight(), anchor), paintImage);
	}

	/**
	 * Only transform 0 (none) is drawn. A region that leaves the image is refused.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		if (src == null) {
			throw new NullPointerException();
		}
		// Example: an image 100 wide with x_src 90 and width 20 reaches 110 and is rejected; the
		// checks run even when no canvas is set.
		if (transform != 0 || x_src < 0 || y_src < 0 || width < 0 || height < 0
				|| x_src + width > src.bitmap.getWidth() || y_src + height > src.bitmap.getHeight()) {
			throw new IllegalArgumentException();
		}
		android.graphics.Canvas c = prepare();
		if (c == null) {
			return;
		}
		int left = anchorX(x_dest, width, anchor);
		int top = anchorY(y_dest, height, anchor);
		rectSrc.set(x_src, y_src, x_src + width, y_src + height);
		rectDst.set(left, top, left + width, top + height);
		// Source and destination have the same size, so the region is copied unscaled.
		c.drawBitmap(src.bitmap, rectSrc, rectDst, paintImage);
	}
}
