/*
 * Checks the MIDP-style Graphics drawing into Image bitmaps, using native Robolectric graphics. It
 * covers the anchors of drawImage and drawString, setClip replacing the clip rather than
 * intersecting it, and GraphicsCanvas keeping its colour and clip when its Android canvas is
 * swapped. Pixels are read back through Image.getRGB and compared with W, K and R, which are
 * opaque white, black and red. The expected W values show that a new mutable Image starts out
 * white.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsCanvasTest {

	private static final int W = 0xFFFFFFFF;
	private static final int K = 0xFF000000;
	private static final int R = 0xFFFF0000;

	@Before
	public void setUp() {
		AppCtrl.context = RuntimeEnvironment.getApplication();
	}

	private static int px(Image img, int x, int y) {
		int[] p = new int[1];
		// Reads a one-pixel region with a scanlength of 1, so the single value lands in p[0].
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0];
	}

	private static Image black4() {
		int[] rgb = new int[16];
		java.util.Arrays.fill(rgb, K);
		// A fully opaque 4 by 4 black image; true means the alpha bytes are used.
		return Image.createRGBImage(rgb, 4, 4, true);
	}

	@Test
	public void drawImagePlacesTheAnchorPoint() {
		Image dst = Image.createImage(20, 20);
		Graphics g = dst.getGraphics();
		g.drawImage(black4(), 10, 10, Graphics.HCENTER | Graphics.VCENTER);
		// Centred on 10, 10, the image covers 8 to 11, so 7 and 12 stay white while 8 and 11 are
		// black.
		assertArrayEquals(new int[] {W, K, K, W}, new int[] {px(dst, 7, 7), px(dst, 8, 8), px(dst, 11, 11), px(dst, 12, 12)});

		dst = Image.createImage(20, 20);
		g = dst.getGraphics();
		// Anchor 0 acts as top-left and covers 0 to 3. BOTTOM | RIGHT at 20, 20 covers 16 to 19.
		g.drawImage(black4(), 0, 0, 0);
		g.drawImage(black4(), 20, 20, Graphics.BOTTOM | Graphics.RIGHT);
		assertArrayEquals(new int[] {K, W, W, K}, new int[] {px(dst, 3, 3), px(dst, 4, 4), px(dst, 15, 15), px(dst, 16, 16)});
	}

	@Test
	public void drawStringAnchorsUseTheFontMetrics() {
		Font f = Font.getDefaultFont();
		// The image is three string widths wide and three font heights tall, so a wrong anchor
		// would leave ink outside the bottom-right box.
		Image dst = Image.createImage(3 * f.stringWidth("HH"), 3 * f.getHeight());
		Graphics g = dst.getGraphics();
		g.drawString("HH", dst.getWidth(), dst.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		int[] all = new int[dst.getWidth() * dst.getHeight()];
		dst.getRGB(all, 0, dst.getWidth(), 0, 0, dst.getWidth(), dst.getHeight());
		int inked = 0;
		for (int i = 0; i < all.length; i++) {
			if (all[i] != W) {
				inked++;
				// Every inked pixel must lie in the last stringWidth columns and the last
				// getHeight rows.
				assertEquals(true, i % dst.getWidth() >= dst.getWidth() - f.stringWidth("HH"));
				assertEquals(true, i / dst.getWidth() >= dst.getHeight() - f.getHeight());
			}
		}
		assertEquals(true, inked > 0);
	}

	@Test
	public void setClipReplacesTheClip() {
		Image dst = Image.createImage(20, 20);
		Graphics g = dst.getGraphics();
		// A colour given without alpha draws as opaque red, R.
		g.setColor(0xFF0000);
		g.setClip(0, 0, 5, 5);
		// The second clip replaces the first; an intersection would be empty and leave 12, 12
		// white.
		g.setClip(10, 10, 5, 5);
		g.fillRect(0, 0, 20, 20);
		// 16, 16 is outside the 10 to 14 clip and stays white.
		assertArrayEquals(new int[] {W, R, W}, new int[] {px(dst, 2, 2), px(dst, 12, 12), px(dst, 16, 16)});
		assertArrayEquals(new int[] {10, 10, 5, 5}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});

		g.setClip(0, 0, 20, 20);
		g.fillRect(0, 0, 20, 20);
		assertEquals(R, px(dst, 2, 2));
	}

	@Test
	public void clipAndColourSurviveANewCanvas() {
		GraphicsCanvas g = new GraphicsCanvas();
		g.canvas = new android.graphics.Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		g.setColor(0xFF0000);
		g.setClip(0, 0, 5, 5);
		Bitmap next = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		g.canvas = new android.graphics.Canvas(next);
		g.fillRect(0, 0, 10, 10);
		// The new bitmap starts transparent (0). The fill must be red inside the old 5 by 5 clip
		// at 4, 4 and untouched at 5, 5.
		assertArrayEquals(new int[] {R, 0}, new int[] {next.getPixel(4, 4), next.getPixel(5, 5)});
	}
}
