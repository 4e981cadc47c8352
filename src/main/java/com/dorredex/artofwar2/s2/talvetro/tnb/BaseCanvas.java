package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AndroidCanvas;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class BaseCanvas extends AndroidCanvas
{
	private boolean bNeedRedraw = true;

	public BaseCanvas()
	{
		if (getDeviceType() == 1)
			setKeyMap(new int[][] {{1048562, 53}, {1048564, -7}, {1048565, -6}, {1048560, -7}});
		else
			setKeyMap(new int[][] {{1048560, -7}});
	}

	@Override
	public void paint(Graphics g)
	{
		// Only paints requested by redraw() reach paintProc; other repaints draw nothing new.
		if (bNeedRedraw)
		{
			bNeedRedraw = false;
			paintProc(g);
		}	}

	protected void paintProc(Graphics g) {}

	public final void redraw()
	{
		// The flag is set before repaint so the paint it triggers draws.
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
