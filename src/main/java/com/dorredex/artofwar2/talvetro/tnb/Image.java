/*
 * Wraps an Android Bitmap behind a small image API. Each static factory makes a bitmap in its own
 * way: it decodes a resource or a byte range, copies raw ARGB pixels, or allocates a blank bitmap.
 * Every factory then goes through create, which picks the concrete class, fills the three fields
 * and calls init last. getGraphics wraps the same bitmap in a new Canvas on each call, so drawing
 * changes the image's own pixels.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image over a Bitmap. Only images from createImage(int, int) are mutable and give a
 * Graphics. With MidletAppConfig.ENABLE_OPENGL the factories make an ImageOGL instead.
 */
public class Image {

	protected Bitmap bitmap = null;
	protected String filename = null;
	protected boolean bMutable = false;

	protected Image() {
	}

	/**
	 * Runs once the bitmap (and for a resource the file name) is set.
	 */
	protected void init() {
		if (bitmap == null) {
			throw new IllegalArgumentException();
		}
	}

	private static Image create(Bitmap bmp, String name, boolean mutable) {
		// The fields are assigned before init, so an overriding init can rely on them; init itself
		// rejects a null bitmap.
		Image img = MidletAppConfig.ENABLE_OPENGL ? new ImageOGL() : new Image();
		img.bitmap = bmp;
		img.filename = name;
		img.bMutable = mutable;
		img.init();
		return img;
	}

	/**
	 * Decodes the resource the current variant holds under that name.
	 */
	public static Image createImage(String name) throws IOException {
		InputStream in = AppCtrl.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		Bitmap bmp;
		try {
			// decodeStream returns null instead of throwing for data it cannot decode, hence the
			// check after the stream is closed.
			bmp = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bmp == null) {
			throw new IOException("not an image: " + name);
		}
		return create(bmp, name, false);
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap bmp = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (bmp == null) {
			throw new IllegalArgumentException();
		}
		return create(bmp, null, false);
	}

	/**
	 * A mutable image, white all over.
	 */
	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFFFFFFFF);
		return create(bmp, null, true);
	}

	/**
	 * Pixels are 0xAARRGGBB; without processAlpha every pixel is opaque.
	 */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		// Only the total count is checked; for example, 4x3 needs at least 12 ints, and any
		// entries past that are ignored.
		if (rgb.length < width * height) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int[] px = rgb;
		if (!processAlpha) {
			px = new int[width * height];
			for (int i = 0; i < px.length; i++) {
				// Forces the top byte to 0xFF, so 0x00123456 becomes 0xFF123456; the pixels go
				// into a new array, so the caller's array is left unchanged.
				px[i] = rgb[i] | 0xFF000000;
			}
		}
		return create(Bitmap.createBitmap(px, 0, width, width, height, Bitmap.Config.ARGB_8888), null, false);
	}

	public Graphics getGraphics() {
		if (!bMutable) {
			throw new IllegalStateException();
		}
		return new GraphicsCanvas(new android.graphics.Canvas(bitmap));
	}

	/**
	 * Same argument order as Bitmap.getPixels; the pixels come as 0xAARRGGBB.
	 */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
