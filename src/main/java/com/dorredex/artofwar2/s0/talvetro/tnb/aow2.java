/*
 * MIDlet entry point: the first startApp initializes Porting, creates the GreatCanvas, makes it
 * current and starts it; later calls only show it again, pauseApp hides it and destroyApp stops
 * it.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

import com.dorredex.artofwar2.talvetro.tnb.Display;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

public class aow2 extends MIDlet {
	boolean enable_sound = false;
	GreatCanvas canv = null;
	Display display = null;
	
    @Override
	public void startApp() {
		if( canv != null ) {
			canv.show();
		} else {
			Porting.init( this );
			display = Display.getDisplay( this );
			canv = new GreatCanvas( this );
			display.setCurrent( canv );
			canv.start();
		}
    }
    
	@Override
	public void pauseApp() {
		if( canv != null ) 
			canv.hide();
    }
	@Override
	public void destroyApp( final boolean unconditional) {
		if( canv != null ) canv.stop( null );
    }
}
