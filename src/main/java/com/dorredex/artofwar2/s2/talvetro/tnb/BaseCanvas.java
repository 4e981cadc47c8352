/*
 * Canvas base class that maps device keys to soft keys and passes key presses and releases to
 * hooks that subclasses can override. Painting runs paintProc only after redraw has asked for it,
 * so a repaint without redraw draws nothing new.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AndroidCanvas;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class BaseCanvas extends AndroidCanvas
{
	private boolean bNeedRedraw = true;

	public BaseCanvas()
	{
		if (getDeviceType() == DEVICE_TYPE_ODROID)
			setKeyMap(new int[][] {{KEY_A, KEY_NUM5}, {KEY_X, KEY_RIGHT_SOFT}, {KEY_Y, KEY_LEFT_SOFT}, {KEY_BACK, KEY_RIGHT_SOFT}});
		else
			setKeyMap(new int[][] {{KEY_BACK, KEY_RIGHT_SOFT}});
	}

	@Override
	public void paint(Graphics g)
	{
		if (bNeedRedraw)
		{
			// Cleared before painting, so a redraw requested while paintProc runs still gets its
			// own pass.
			bNeedRedraw = false;
			paintProc(g);
		}	}

	protected void paintProc(Graphics g) {}

	public final void redraw()
	{
		bNeedRedraw = true;
		repaint();
		serviceRepaints();
	}

	protected void keyPressedProc(int keyCodeP)	{}
	protected void keyReleasedProc(int keyCodeP){}

	@Override
	protected void keyPressed(int keyCode)
	{
		keyPressedProc(keyCode);
	}

	@Override
	protected void keyReleased(int keyCode)
	{
		keyReleasedProc(keyCode);
	}

}
