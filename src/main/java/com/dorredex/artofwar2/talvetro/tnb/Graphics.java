/*
 * Base drawing API shared by the canvas and OpenGL back ends. It holds the colour and clip fields
 * that subclasses read and update, and anchorX and anchorY turn an anchor point plus a box size
 * into the box's top-left corner. Subclasses implement every drawing and transform call.
 */
package com.dorredex.artofwar2.talvetro.tnb;

/**
 * MIDP drawing state and operations. The colour is 0xRRGGBB and always opaque. The clip is kept
 * exactly as last set, in the coordinates of the current translation; setClip replaces it.
 * An anchor of 0 means TOP|LEFT.
 */
public abstract class Graphics {

	/**
	 * Anchor bits are combined with OR, e.g. HCENTER|TOP is 17.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	protected int iColor = 0;
	protected int iClipX = 0;
	protected int iClipY = 0;
	protected int iClipWidth = 0;
	protected int iClipHeight = 0;

	protected Graphics() {
	}

	public void setColor(int rgb) {
		// The alpha byte is dropped: 0x80FF0000 is stored as 0xFF0000.
		iColor = rgb & 0xFFFFFF;
	}

	public void setColor(int red, int green, int blue) {
		// The OR is negative when any channel is negative; 256 and above are rejected separately.
		if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
			throw new IllegalArgumentException();
		}
		// Example: (255, 128, 0) packs to 0xFF8000.
		setColor((red << 16) | (green << 8) | blue);
	}

	public int getColor() {
		return iColor;
	}

	public int getClipX() {
		return iClipX;
	}

	public int getClipY() {
		return iClipY;
	}

	public int getClipWidth() {
		return iClipWidth;
	}

	public int getClipHeight() {
		return iClipHeight;
	}

	public abstract void setClip(int x, int y, int width, int height);

	public abstract void translate(int x, int y);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void fillRect(int x, int y, int width, int height);

	/**
	 * Covers width + 1 by height + 1 pixels.
	 */
	public abstract void drawRect(int x, int y, int width, int height);

	/**
	 * Angles in degrees, counter-clockwise from three o'clock.
	 */
	public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void drawString(String str, int x, int y, int anchor);

	public abstract void drawImage(Image img, int x, int y, int anchor);

	public abstract void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor);

	/**
	 * Left edge of a box of the given width whose anchor point is at x.
	 */
	static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			// Example: width 11 at x 100 gives 100 - 5 = 95; when both HCENTER and RIGHT are set,
			// HCENTER wins.
			return x - (width >> 1);
		}
		if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	/**
	 * Top edge of a box of the given height whose anchor point is at y; BASELINE is the caller's.
	 */
	static int anchorY(int y, int height, int anchor) {
		// VCENTER wins over BOTTOM; TOP, BASELINE and 0 all return y as the top.
		if ((anchor & VCENTER) != 0) {
			return y - (height >> 1);
		}
		if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}
}
