/*
 * Application entry point: the first startApp calls Porting.init, then builds, shows and starts
 * the canvas, and later calls only show it again; pauseApp hides the canvas and destroyApp stops
 * it.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Display;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

public class aow2 extends MIDlet {

	boolean enable_sound = false;


	@Override
	public void startApp() {
		if (canv!=null) {
			canv.show();
		} else {
			Porting.init(this);
			display = Display.getDisplay(this);
			canv = new GreatCanvas(this);
			display.setCurrent(canv);
			canv.start();
		}

		
	}
    
	@Override
	public void pauseApp() {
		if (canv!=null) canv.hide();
	}


	GreatCanvas canv = null;
	Display display = null;

	@Override
	public void destroyApp(boolean unconditional) {
		if (canv!=null)	canv.stop(null);
	}
	
	

}
