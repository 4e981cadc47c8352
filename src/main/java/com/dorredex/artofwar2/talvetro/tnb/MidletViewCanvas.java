/*
 * Software-rendering view. draw locks the surface, clips to the view size and applies the
 * GraphicsCanvas translation. It then points that GraphicsCanvas at the locked Android canvas,
 * lets the MIDP Canvas paint through it and posts the frame. The GraphicsCanvas is created once
 * and published as AppCtrl.g.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Region;
import android.view.SurfaceHolder;

public class MidletViewCanvas extends MidletView{
private static final String DEBUG_TAG = "MIDLVW_CANVAS";
private GraphicsCanvas graphMain = null;
private android.graphics.Canvas canvasBackbuffer = null;
private Bitmap bitmapBackbuffer = null;

public MidletViewCanvas(Context context){
	super(context);
	surfHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
	graphMain = new GraphicsCanvas();
	AppCtrl.g = graphMain;
}

long lastTime = System.currentTimeMillis();
private android.graphics.Canvas andrcanvLock = null;
private android.graphics.Canvas andrcanvDraw = null;
public void draw(com.dorredex.artofwar2.talvetro.tnb.Canvas midpCanvas){
	// Skips drawing until surfaceCreated has set bStateReady, and while the app is paused.
	if(!bStateReady||(midpCanvas==null)||AppCtrl.bStatePause) return;
	try{
	andrcanvLock = surfHolder.lockCanvas();
	if(andrcanvLock==null) return;
	synchronized (surfHolder) {
	andrcanvDraw = andrcanvLock;
	andrcanvDraw.save(android.graphics.Canvas.MATRIX_SAVE_FLAG | android.graphics.Canvas.CLIP_SAVE_FLAG | android.graphics.Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | android.graphics.Canvas.FULL_COLOR_LAYER_SAVE_FLAG | android.graphics.Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	andrcanvDraw.clipRect(0,0,iWidth,iHeight,Region.Op.REPLACE);
	andrcanvDraw.translate(graphMain.iTranslateX, graphMain.iTranslateY);
	// Set again each frame, because lockCanvas may return a different canvas object each time.
	graphMain.canvas = andrcanvDraw;
	midpCanvas.paint(graphMain);
	andrcanvDraw.restore();
	}
	}finally{
	// Posting in finally releases the lock even if paint throws, but only when a canvas was
	// obtained.
	if(andrcanvLock!=null){
		surfHolder.unlockCanvasAndPost(andrcanvLock);
	}
	}
}
@Override
protected void init(){
	super.init();
}

public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	init();
}

public void surfaceCreated(SurfaceHolder holder){
	// bStateReady stays false during init, so draw calls are skipped until the size is known.
	bStateReady = false;
	init();
	bStateReady = true;
}

}
