/*
 * Canvas base that maps device keys onto game key codes and forwards painting and key events to
 * overridable Proc hooks; paint calls paintProc only after redraw has asked for it.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AndroidCanvas;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class BaseCanvas extends AndroidCanvas {
	private boolean bNeedRedraw = true;
	
	public BaseCanvas() {
		super();
		// map device-specific key codes onto game key codes
		if (getDeviceType() == DEVICE_TYPE_ODROID)	{
			setKeyMap(new int[][] {{KEY_A, KEY_NUM5}, {KEY_X, KEY_RIGHT_SOFT}, {KEY_Y, KEY_LEFT_SOFT}, {KEY_BACK, KEY_RIGHT_SOFT}});
		} else {
			setKeyMap(new int[][] {{KEY_BACK, KEY_RIGHT_SOFT}});
		}
	}

	@Override
	public void paint(final Graphics g)	{
		// Repaints not requested through redraw skip paintProc.
		if (bNeedRedraw) {
			bNeedRedraw = false;
			paintProc(g);
		}
	}
	
	protected void paintProc(Graphics g) {
	}
	
	/**
	 * Sets the flag before repaint, so the paint it queues and serviceRepaints then processes
	 * draws the frame.
	 */
	public final void redraw()	{
		bNeedRedraw = true;
		repaint();
		serviceRepaints();
	}
	
	protected void keyPressedProc(int keyCodeP) {}
	
	protected void keyReleasedProc(int keyCodeP) {}

	@Override
    protected void keyPressed(int keyCode) {
        keyPressedProc(keyCode);
    }
    
	@Override
    protected void keyReleased(int keyCode) {
        keyReleasedProc(keyCode);
    }
    
}
