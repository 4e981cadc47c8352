/*
 * Base SurfaceView that passes Android input to the current Canvas given by AppCtrl. init takes
 * the view's size. bStateReady tracks whether the surface is usable and is cleared when the
 * surface is destroyed or destroy is called. Key events go through a fixed Android-to-canvas table
 * and then an optional keyRemap table before becoming keyPressed or keyReleased. Touch events
 * become pointerPressed, pointerDragged and pointerReleased, with a distance threshold on drags
 * and sleeps to slow delivery. Subclasses provide draw and the surface creation callbacks.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public abstract class MidletView extends SurfaceView implements SurfaceHolder.Callback  {
private static final String DEBUG_TAG = "ROOT_MIDLVW";


public int iWidth = 0;
public int iHeight = 0;

protected Paint paint = new Paint();
private int iPointerX;
private int iPointerY;

/**
 * MidletViewCanvas.draw returns without drawing while this is false.
 */
public boolean bStateReady = false;


public MidletView(Context context){
	super(context);
	setFocusable(true); 
	setFocusableInTouchMode(true);
	surfHolder = getHolder();
    surfHolder.addCallback(this);
}
public void surfaceDestroyed(SurfaceHolder holder) {
	bStateReady = false;
}

protected SurfaceHolder surfHolder;

/**
 * After taking the new size, asks the current canvas, if any, to repaint.
 */
protected void init(){
	iWidth = this.getWidth();
	iHeight = this.getHeight();
	Canvas amc = AppCtrl.getCurrentCanvas();
	if(amc!=null) amc.repaint();
}


public void destroy(){
	bStateReady = false;
}


/**
 * Optional pairs of {from, to} codes applied after the fixed table; volatile, so a replacement
 * table set on another thread is seen here.
 */
protected static volatile int[][] keyRemap = null;

/**
 * A result of 0 means the key is unmapped, and dispatchKeyEvent then passes the event on to
 * Android.
 */
private final int CANVAS_KEY_UNDEF = 0;
// Android key code -> MIDP canvas key code
private final int[][] CANVAS_KEY_MAP = {
	{KeyEvent.KEYCODE_0,Canvas.KEY_NUM0},
	{KeyEvent.KEYCODE_1,Canvas.KEY_NUM1},
	{KeyEvent.KEYCODE_2,Canvas.KEY_NUM2},
	{KeyEvent.KEYCODE_3,Canvas.KEY_NUM3},
	{KeyEvent.KEYCODE_4,Canvas.KEY_NUM4},
	{KeyEvent.KEYCODE_5,Canvas.KEY_NUM5},
	{KeyEvent.KEYCODE_6,Canvas.KEY_NUM6},
	{KeyEvent.KEYCODE_7,Canvas.KEY_NUM7},
	{KeyEvent.KEYCODE_8,Canvas.KEY_NUM8},
	{KeyEvent.KEYCODE_9,Canvas.KEY_NUM9},
	{KeyEvent.KEYCODE_STAR,Canvas.KEY_STAR},
	{KeyEvent.KEYCODE_POUND,Canvas.KEY_POUND},
	{KeyEvent.KEYCODE_DPAD_UP,19},
	{KeyEvent.KEYCODE_DPAD_DOWN,20},
	{KeyEvent.KEYCODE_DPAD_LEFT,21},
	{KeyEvent.KEYCODE_DPAD_RIGHT,22},
	{KeyEvent.KEYCODE_DPAD_CENTER,23},
	{KeyEvent.KEYCODE_BACK,AndroidCanvas.KEY_BACK},
	{KeyEvent.KEYCODE_MENU,AndroidCanvas.KEY_MENU},
	{KeyEvent.KEYCODE_A,AndroidCanvas.KEY_A},
	{KeyEvent.KEYCODE_B,AndroidCanvas.KEY_B},
	{KeyEvent.KEYCODE_X,AndroidCanvas.KEY_X},
	{KeyEvent.KEYCODE_Y,AndroidCanvas.KEY_Y},
};
private int keyRet = CANVAS_KEY_UNDEF;
private int keyCond = CANVAS_KEY_UNDEF;
/**
 * The fixed table is searched first; the remap then matches the mapped code, or the raw Android
 * code if the key is unmapped, so a remap can add keys the table lacks. The D-pad entries 19 to 23
 * are Android's own D-pad codes, so those keys arrive unchanged unless remapped. A remap target of
 * 0 sends the key back to Android.
 */
private final int getCanvasKey(int keyCode){
	keyRet = CANVAS_KEY_UNDEF;
	int i;
	for(i=0; i<CANVAS_KEY_MAP.length; i++){
		if(CANVAS_KEY_MAP[i][0]==keyCode){
			keyRet = CANVAS_KEY_MAP[i][1];
			break;
		}
	}
	
	if(keyRemap!=null){
	keyCond = (keyRet==CANVAS_KEY_UNDEF)?keyCode:keyRet;
	for(i=0; i<keyRemap.length; i++){
		if(keyRemap[i][0]==keyCond){
			keyRet = keyRemap[i][1];
			break;
		}
	}
	}
	return keyRet;
}

int keyCodeKeyEvent,actionKeyEvent;
public final boolean dispatchKeyEvent(KeyEvent event) {
	// Auto-repeats are consumed without reaching the canvas, so holding a key gives one press and
	// one release.
	if(event.getRepeatCount()>0) return true;
	keyCodeKeyEvent= event.getKeyCode();
	actionKeyEvent= event.getAction();
    if(((actionKeyEvent == KeyEvent.ACTION_DOWN)||(actionKeyEvent == KeyEvent.ACTION_UP))){
    	Canvas amc = AppCtrl.getCurrentCanvas();
    	if(amc!=null){
    		int keyCodeCanvas = getCanvasKey(keyCodeKeyEvent);
        	if(keyCodeCanvas!=CANVAS_KEY_UNDEF){
        	if(actionKeyEvent==KeyEvent.ACTION_DOWN){
        		amc.keyPressed(keyCodeCanvas);
        	}else{
        		amc.keyReleased(keyCodeCanvas);
        	}
        	// Every key event path sleeps 30 ms on the calling thread before returning.
        	try{Thread.sleep(30);}catch(Exception e){}
        	return true;
        	}
    	}        	
    }
    try{Thread.sleep(30);}catch(Exception e){}
	// Reached when the key is unmapped, the action is neither down nor up, or there is no current
	// canvas.
	return super.dispatchKeyEvent(event);
}



private int i_ACTION_MOVE_Counter = 0;
private final int ACTION_MOVE_SKIPS = 100;

public final boolean dispatchTouchEvent(MotionEvent event) {
	int action = event.getAction();

	if(action==MotionEvent.ACTION_MOVE){
		if(i_ACTION_MOVE_Counter++>ACTION_MOVE_SKIPS){
			SystemClock.sleep(60);
			return true;
		}
		else i_ACTION_MOVE_Counter = 0;
	}

boolean handled = false;
int cur_X,cur_Y;
Canvas amc = AppCtrl.getCurrentCanvas();
if(amc!=null){
switch(action) {

case MotionEvent.ACTION_DOWN:
	// The press point becomes the reference for the drag threshold.
	iPointerX = (int) event.getX();
	iPointerY = (int) event.getY();
	amc.pointerPressed(iPointerX, iPointerY);
	handled = true;
	break;
	
case MotionEvent.ACTION_MOVE:
	cur_X = (int) event.getX();
	cur_Y = (int) event.getY();
	// report a drag only after the pointer moved more than 20 pixels
	if ((Math.abs(cur_X-iPointerX)>20)||(Math.abs(cur_Y-iPointerY)>20)){
		// The reference point moves only when a drag is reported, so small moves add up. Example:
		// three 8-pixel moves give one drag at 24 pixels.
		iPointerX = cur_X;
		iPointerY = cur_Y;
		amc.pointerDragged(iPointerX, iPointerY);
	}
	handled = true;
	// Every move sleeps 50 ms on the thread delivering touch events.
	SystemClock.sleep(50);
	break;
	
case MotionEvent.ACTION_UP:
	// The release reports the event's own position and resets the reference point to 0.
	iPointerX = 0;
	iPointerY = 0;
	amc.pointerReleased((int) event.getX(), (int) event.getY());
	handled = true;
	break;

}
// With a canvas, each event ends with a 10 ms sleep; without one, the view sleeps 60 ms and falls
// back to default handling.
SystemClock.sleep(10);
}
else{
	SystemClock.sleep(60);
	return super.dispatchTouchEvent(event);
}
// Actions other than down, move and up reach the canvas with handled still false.
return handled;
}

/**
 * Renders the given canvas onto the surface; subclasses supply the drawing.
 */
public abstract void draw(Canvas midpCanvas);
}
