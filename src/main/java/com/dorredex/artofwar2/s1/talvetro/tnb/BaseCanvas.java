package com.dorredex.artofwar2.s1.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.AndroidCanvas;
import com.dorredex.artofwar2.talvetro.tnb.Graphics;

public class BaseCanvas extends AndroidCanvas {
	private boolean bNeedRedraw = true;
	
	public BaseCanvas() {
		super();
		// map device-specific key codes onto game key codes
		if (getDeviceType() == 1)	{
			setKeyMap(new int[][] {{1048562, 53}, {1048564, -7}, {1048565, -6}, {1048560, -7}});
		} else {
			setKeyMap(new int[][] {{1048560, -7}});
		}
	}

	@Override
	public void paint(final Graphics g)	{
		// paintProc runs only after redraw(); any other repaint leaves the screen untouched.
		if (bNeedRedraw) {
			bNeedRedraw = false;
			paintProc(g);
		}
	}
	
	protected void paintProc(Graphics g) {
	}
	
	public final void redraw()	{
		bNeedRedraw = true;
		repaint();
		// Makes redraw() return only after the pending paint has run.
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
