/*
 * Holds static renderer state: init records the surface size and raises bStateReady, destroy
 * lowers it, queueTextureToDelete collects texture IDs that endPaint empties, and beginPaint does
 * nothing. No drawing or transform call works on an instance; each one throws
 * UnsupportedOperationException.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import java.util.Vector;

/**
 * Stand-in for the OpenGL renderer, which is not part of this port: MidletAppConfig.ENABLE_OPENGL
 * is false, so nothing creates a MidletViewOGL or an ImageOGL. It holds the state those two
 * classes use and draws nothing; every drawing call throws UnsupportedOperationException.
 */
public class GraphicsOGL extends Graphics {

	/**
	 * Volatile so that flags written on one thread are seen by others without locking.
	 */
	public static volatile boolean bNeedReinitGL = false;
	public static volatile boolean bStateReady = false;
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Vector, so adding and removing from different threads is synchronized.
	 */
	public static final Vector activeTextures = new Vector();
	private static final Vector texturesToDelete = new Vector();

	/**
	 * Pairs a texture ID with the Bitmap it was made from.
	 */
	public static class TextureInfo {
		public int textureID;
		public Bitmap textureBitmap;

		public TextureInfo(int textureID, Bitmap bmp) {
			this.textureID = textureID;
			this.textureBitmap = bmp;
		}
	}

	public GraphicsOGL() {
	}

	/**
	 * The holder is not kept; only the size and the ready flag change.
	 */
	public static void init(SurfaceHolder holder, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		bStateReady = true;
	}

	public static void destroy() {
		bStateReady = false;
	}

	public static void beginPaint() {
	}

	public static void endPaint() {
		// Discards the queued IDs without acting on them.
		texturesToDelete.removeAllElements();
	}

	public static void queueTextureToDelete(int textureID) {
		texturesToDelete.addElement(Integer.valueOf(textureID));
	}

	/**
	 * Every override below throws, so code that holds this Graphics must not draw through it.
	 */
	public void setClip(int x, int y, int width, int height) {
		throw new UnsupportedOperationException();
	}

	public void translate(int x, int y) {
		throw new UnsupportedOperationException();
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		throw new UnsupportedOperationException();
	}

	public void fillRect(int x, int y, int width, int height) {
		throw new UnsupportedOperationException();
	}

	public void drawRect(int x, int y, int width, int height) {
		throw new UnsupportedOperationException();
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		throw new UnsupportedOperationException();
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		throw new UnsupportedOperationException();
	}

	public void drawString(String str, int x, int y, int anchor) {
		throw new UnsupportedOperationException();
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		throw new UnsupportedOperationException();
	}

	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		throw new UnsupportedOperationException();
	}
}
